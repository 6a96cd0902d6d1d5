import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

/**
 * This is the game canvas. handleKey works by state: state 50 has a countdown screen and a paused
 * text menu, and state 51 follows calculateScore. Starting play builds a loader that fills the
 * level on its own thread.
 */
public class GameScreen extends Canvas implements Runnable {

    public GameMIDlet midlet;

    /* width and height */
    public int screenWidth;
    public int screenHeight;

    public static int frameTick = 0;

    /**
     * This is static, so it is shared by every GameScreen and survives screen changes.
     */
    public static byte menuMode = 0;
    public byte state;

    public byte loadPhase = 0;

    public byte cursor;
    public byte hasSave = 0;

    public static short elapsedTicks;

    public boolean loaded;
    public short cellSize = 10;
    public short cellCount = 10;
    public byte lives = 0;
    public byte bonus;

    public int frame;
    public byte frameIndex;
    public int animFrame;

    public byte[][] levelData;

    public int offsetX;
    public int offsetY;
    public int levelBonus;
    public int bonusPoints;
    public int nextSpecial;
    public int bonusLevel;
    public int bonusPower = 0;
    public int bonusIndex = -1;

    public byte selectedItem = (byte) -1;
    public byte lives2;
    public byte mapShift;

    public Level level;

    public int cameraY;
    public int playerX;
    public int playerY;
    /**
     * The default of 4 is outside the 1 to 3 cases, so no start position or chunk size is chosen
     * for it and the bonusIndex override is skipped.
     */
    public byte stage = 4;
    public int animIndex;

    public byte facing;
    public byte ammo;

    public byte deathTimer;

    public byte attackPhase;
    public int savedX;
    public int savedY;
    public TileMap renderer;

    public int score;
    /**
     * These hold 9999 and 99 only until a fresh run sets both to 0.
     */
    public int bestTime = 9999;
    public int maxTime = 99;

    public int hitTimer;
    public int comboCount;

    public byte deathCount;

    /* text */
    public String extraText[][];
    public byte animCounter;

    public byte menuPhase = 0;
    public byte lineIndex = (byte) 0;
    public byte charIndex = (byte) 0;

    /* loader thread */
    public Runnable loaderThread = null;

    public byte loadMode = 0;

    public byte gameOverFlag = 0;
    public byte retryFlag = 0;
    public byte gameActive = 0;
    public boolean paused = false;

    public short countdown = 0;

    /**
     * handleKey keeps this between 1 and 15.
     */
    public byte difficultyLevel = 1;
    public byte cycles = 0;
    /**
     * This ranges from 1 to 6 and selects extraText[cursorStep - 1].
     */
    public byte cursorStep = 1;

    public void handleKey(int keyCode) {
        if (this.state == 50) {
            if (!paused) {
                // Countdown 10 waits for a key. A group A key (21, -21, -6, 20, -20) at exactly 10
                // takes the last else below, and a group B key (22, -22, -7) at 10 or above leaves
                // this state.
                if (keyCode != 21 && keyCode != -21 && keyCode != -6 && keyCode != 20 && keyCode != -20 || this.countdown != 10) {
                    if (keyCode != 22 && keyCode != -22 && keyCode != -7 || this.countdown != 10) {
                        if (keyCode != 22 && keyCode != -22 && keyCode != -7 || this.countdown <= 10) {
                            // Above 10, a group A key raises difficultyLevel, but only once
                            // countdown has reached 150 and never past 15. Each step puts
                            // countdown back to 11, so the next step needs it to reach 150 again.
                            if ((keyCode == 21 || keyCode == -21 || keyCode == -6 || keyCode == 20 || keyCode == -20)
                                    && this.countdown > 10 && this.difficultyLevel != 15) {
                                if (this.countdown < 150) {
                                    return;
                                }

                                this.difficultyLevel++;

                                this.countdown = 11;
                                GameScreen.elapsedTicks = -1;
                            }
                        } else {
                            // This branch is group B with countdown above 10: countdown becomes
                            // 410, and difficultyLevel is put back to 1 after the branch.
                            this.countdown = 410;
                            this.menuPhase = 1;
                            // Stage 1 with attackPhase 2 skips loading and goes straight to
                            // scoring and state 51.
                            if (this.stage == 1 && this.attackPhase == 2) {
                                this.offsetX = (short) (screenWidth >> 1);
                                this.offsetY = (short) (screenHeight >> 1);

                                this.menuPhase = 1;
                                this.frame = 0;

                                calculateScore();
                                this.state = 51;
                                GameScreen.elapsedTicks = -1;
                                this.frame = 0;
                            } else {
                                this.menuPhase = 1;
                                this.animCounter = (byte) 0;
                                this.retryFlag = 0;
                                // loadMode 0 makes run() take its first branch: level tables, map
                                // and, with no saved position, a fresh run.
                                this.loadMode = 0;
                                this.retryFlag = 0;

                                this.gameOverFlag = 0;
                                // the loader starts its own thread as soon as it is created
                                this.loaderThread = new Runnable() {
                                    public GameScreen game;

                                    {
                                        // game must be assigned before start(), because run()
                                        // reads it straight away on the new thread; start() makes
                                        // this earlier write visible to that thread.
                                        game = GameScreen.this;
                                        Thread t = new Thread(this);
                                        t.start();
                                    }

                                    public void run() {
                                        if (game.loadMode == 0) {
                                            try {
                                                game.loadLevelTables();
                                                game.loadMap();

                                                game.animCounter = (byte) 1;

                                                game.menuPhase = 1;
                                                GameScreen.elapsedTicks = -1;
                                                game.cameraY = -1;
                                                Level.checkpoint = -1;

                                                game.bonus = (byte) 80;

                                                game.frame = 0;
                                                game.frameIndex = 0;
                                                game.animFrame = 0;
                                                game.facing = 0;
                                                game.animIndex = 0;
                                                game.selectedItem = (byte) -1;

                                                game.loaded = true;
                                                Level.phase = 0;
                                                game.gameActive = 1;

                                                // no saved position yet: reset the run
                                                if (game.savedX == 0 && game.savedY == 0) {
                                                    game.bestTime = 0;
                                                    game.maxTime = 0;
                                                    game.hitTimer = 0;

                                                    game.comboCount = -1;
                                                    game.deathCount = 0;
                                                    game.lives2 = (byte) 0;

                                                    game.score = 0;
                                                    game.bonusLevel = 0;
                                                    game.bonusIndex = -1;
                                                    game.bonusPower = 0;

                                                    Level.flags[0] = 0;
                                                    Level.flags[1] = 0;
                                                    /* define initial level pos */
                                                    if (game.stage == 1) {
                                                        game.playerX = -64;
                                                        game.playerY = 115;
                                                    } else if (game.stage == 2) {
                                                        game.playerX = 300;
                                                        game.playerY = 245;
                                                        game.facing = 4;
                                                    } else if (game.stage == 3) {
                                                        game.playerX = 100;
                                                        game.playerY = 120;
                                                    }

                                                    game.hasSave = 1;
                                                    // Copying after the start position is set makes it
                                                    // the restart point, since the loadMode 1 path puts
                                                    // the player back at savedX, savedY. For a stage
                                                    // outside 1 to 3 the position is left as it was, and
                                                    // that is what gets saved.
                                                    game.savedX = game.playerX;
                                                    game.savedY = game.playerY;

                                                    // Pending bonus values become the active ones and
                                                    // are then cleared, so each pending value is applied
                                                    // once.
                                                    game.bonusLevel = game.levelBonus;
                                                    game.bonusPower = game.bonusPoints;
                                                    game.bonusIndex = game.nextSpecial;

                                                    game.levelBonus = 0;
                                                    game.bonusPoints = 0;
                                                    game.nextSpecial = -1;
                                                    // With a bonus level, bonusIndex becomes 9 plus that
                                                    // level instead of the pending special; bonus level
                                                    // 2 gives index 11. Stage 4 and above keep the
                                                    // pending special.
                                                    if (game.bonusLevel > 0 && game.stage < 4) {
                                                        game.bonusIndex = 9 + game.bonusLevel;
                                                    }
                                                }

                                                game.level.healthBar = 10;
                                                game.level.energyBar = 20;
                                                game.level.shield = 0;
                                                // 0xff0000 is pure red in 0xRRGGBB form.
                                                game.level.barColor = 0xff0000;

                                                game.gameOverFlag = 0;
                                                game.hasSave = 1;

                                                game.saveSettings2();
                                                game.saveSettings();
                                                game.paused = false;
                                                game.animCounter = 0;
                                                // gameOverFlag was cleared a few lines up, so here
                                                // only retryFlag can send the game to state -100.
                                                if (game.gameOverFlag == 1 || game.retryFlag == 1) {
                                                    game.state = -100;
                                                    game.retryFlag = 0;
                                                    game.gameOverFlag = 0;
                                                }
                                            } catch (Exception e) {
                                                System.out.println(" 1 Exception loader " + e);
                                            }

                                        }

                                        // This is a separate if, not an else, so it also runs
                                        // after the block above when loadMode is 1 by then.
                                        if (game.loadMode == 1) {
                                            game.loadSettings();
                                            try {
                                                if (game.stage == 1) {
                                                    // Chunk sizes are set per stage; any other stage
                                                    // keeps the values the renderer already had.
                                                    game.renderer.chunkWidth = 256;
                                                    game.renderer.chunkHeight = 32;
                                                } else if (game.stage == 2) {
                                                    game.renderer.chunkWidth = 256;
                                                    game.renderer.chunkHeight = 64;
                                                } else if (game.stage == 3) {
                                                    game.renderer.chunkWidth = 256;
                                                    game.renderer.chunkHeight = 32;
                                                }

                                                // The map is eight chunks each way: 256 << 3 = 2048
                                                // wide, and 32 << 3 = 256 or 64 << 3 = 512 high.
                                                game.renderer.mapWidth = game.renderer.chunkWidth << 3;
                                                game.renderer.mapHeight = game.renderer.chunkHeight << 3;
                                                DataInputStream dis = null;
                                                // menuPhase 0 always reads resource "/1"; otherwise
                                                // the resource is named by the stage number, such as
                                                // "/2".
                                                if (game.menuPhase == 0) {
                                                    // A missing resource gives a null stream, so the
                                                    // first read throws. The catch below takes it, and
                                                    // the state reset after the try still runs.
                                                    dis = new DataInputStream(getClass().getResourceAsStream("/" + "1"));
                                                } else {
                                                    dis = new DataInputStream(getClass().getResourceAsStream("/" + (game.stage)));
                                                }

                                                game.mapShift = (byte) dis.readUnsignedByte();
                                                // The first two bytes are shift amounts, so cols and
                                                // rows are powers of two. The short cast keeps them
                                                // positive only for shifts up to 14: a shift of 8
                                                // gives 256 columns, but a shift of 15 gives -32768.
                                                game.renderer.cols = (short) (1 << game.mapShift);
                                                game.renderer.rows = (short) (1 << dis.readUnsignedByte());

                                                // An existing tiles array is kept, and the loop
                                                // reads exactly its length in big-endian shorts. The
                                                // count therefore comes from the first allocation,
                                                // not from cols times rows of this file.
                                                if (game.renderer.tiles == null) {
                                                    game.renderer.tiles = new short[game.renderer.cols * game.renderer.rows];
                                                }
                                                for (int i = 0; i < game.renderer.tiles.length; i++) {
                                                    game.renderer.tiles[i] = dis.readShort();
                                                }
                                                dis.close();
                                                dis = null;
                                                System.gc();

                                            } catch (Exception e) {

                                            }

                                            game.menuPhase = 1;
                                            GameScreen.elapsedTicks = -1;
                                            game.cameraY = -1;

                                            Level.checkpoint = -1;

                                            game.bonus = (byte) 80;

                                            game.frame = 0;
                                            game.frameIndex = 0;
                                            game.animFrame = 0;
                                            game.facing = 0;
                                            game.animIndex = 0;
                                            game.selectedItem = (byte) -1;

                                            game.loaded = true;
                                            Level.phase = 0;
                                            game.gameActive = 1;

                                            System.gc();

                                            // Objects are placed only when retrying a stage below
                                            // 4.
                                            if (game.stage < 4 && game.retryFlag == 1) {
                                                game.placeObjects();
                                            }

                                            game.hitTimer = 0;
                                            game.gameActive = 1;

                                            // The player goes back to the saved position, not to
                                            // the stage start.
                                            game.playerX = game.savedX;
                                            game.playerY = game.savedY;

                                            game.level.healthBar = 10;
                                            game.level.energyBar = 20;
                                            game.level.shield = 0;
                                            game.level.barColor = 0xff0000;

                                            game.gameOverFlag = 0;
                                            game.hasSave = 1;

                                            game.saveSettings2();
                                            game.saveSettings();
                                            game.paused = false;
                                            game.animCounter = 0;
                                            if (game.gameOverFlag == 1 || game.retryFlag == 1) {
                                                game.state = -100;
                                                game.retryFlag = 0;
                                                game.gameOverFlag = 0;
                                            }
                                        }
                                    }
                                };

                                this.offsetX = (short) (screenWidth >> 1);
                                this.offsetY = (short) (screenHeight >> 1);
                                GameScreen.elapsedTicks = -1;
                                // State 100 is set on this thread after the loader thread has
                                // started, so the two run side by side.
                                this.state = 100;
                            }

                            this.frame = 0;

                            this.animCounter = (byte) 0;

                            this.difficultyLevel = (byte) 1;
                        }
                    } else {
                        // This is the same as the countdown-above-10 path, except that countdown
                        // and difficultyLevel are left unchanged.
                        if (this.stage == 1 && this.attackPhase == 2) {
                            this.offsetX = (short) (screenWidth >> 1);
                            this.offsetY = (short) (screenHeight >> 1);

                            this.menuPhase = 1;
                            this.frame = 0;

                            calculateScore();
                            this.state = 51;
                            GameScreen.elapsedTicks = -1;
                            this.frame = 0;
                        } else {
                            this.menuPhase = 1;
                            this.animCounter = (byte) 0;
                            this.loadMode = 0;
                            this.retryFlag = 0;
                            this.retryFlag = 0;

                            this.gameOverFlag = 0;
                            // the loader starts its own thread as soon as it is created
                            this.loaderThread = new Runnable() {
                                public GameScreen game;

                                {
                                    // game is set before start() for the same reason as in the
                                    // loader above.
                                    game = GameScreen.this;
                                    Thread t = new Thread(this);
                                    t.start();
                                }

                                public void run() {
                                    if (game.loadMode == 0) {
                                        try {
                                            game.loadLevelTables();
                                            game.loadMap();

                                            game.animCounter = (byte) 1;

                                            game.menuPhase = 1;
                                            GameScreen.elapsedTicks = -1;
                                            game.cameraY = -1;
                                            Level.checkpoint = -1;

                                            game.bonus = (byte) 80;

                                            game.frame = 0;
                                            game.frameIndex = 0;
                                            game.animFrame = 0;
                                            game.facing = 0;
                                            game.animIndex = 0;
                                            game.selectedItem = (byte) -1;

                                            game.loaded = true;
                                            Level.phase = 0;
                                            game.gameActive = 1;

                                            // no saved position yet: reset the run
                                            if (game.savedX == 0 && game.savedY == 0) {
                                                game.bestTime = 0;
                                                game.maxTime = 0;
                                                game.hitTimer = 0;

                                                game.comboCount = -1;
                                                game.deathCount = 0;
                                                game.lives2 = (byte) 0;

                                                game.score = 0;
                                                game.bonusLevel = 0;
                                                game.bonusIndex = -1;
                                                game.bonusPower = 0;

                                                Level.flags[0] = 0;
                                                Level.flags[1] = 0;
                                                /* define initial level pos */
                                                if (game.stage == 1) {
                                                    game.playerX = -64;
                                                    game.playerY = 115;
                                                } else if (game.stage == 2) {
                                                    game.playerX = 300;
                                                    game.playerY = 245;
                                                    game.facing = 4;
                                                } else if (game.stage == 3) {
                                                    game.playerX = 100;
                                                    game.playerY = 120;
                                                }

                                                game.hasSave = 1;
                                                game.savedX = game.playerX;
                                                game.savedY = game.playerY;

                                                game.bonusLevel = game.levelBonus;
                                                game.bonusPower = game.bonusPoints;
                                                game.bonusIndex = game.nextSpecial;

                                                game.levelBonus = 0;
                                                game.bonusPoints = 0;
                                                game.nextSpecial = -1;
                                                if (game.bonusLevel > 0 && game.stage < 4) {
                                                    game.bonusIndex = 9 + game.bonusLevel;
                                                }
                                            }

                                            game.level.healthBar = 10;
                                            game.level.energyBar = 20;
                                            game.level.shield = 0;
                                            game.level.barColor = 0xff0000;

                                            game.gameOverFlag = 0;
                                            game.hasSave = 1;

                                            game.saveSettings2();
                                            game.saveSettings();
                                            game.paused = false;
                                            game.animCounter = 0;
                                            if (game.gameOverFlag == 1 || game.retryFlag == 1) {
                                                game.state = -100;
                                                game.retryFlag = 0;
                                                game.gameOverFlag = 0;
                                            }
                                        } catch (Exception e) {
                                            System.out.println(" 1 Exception loader " + e);
                                        }

                                    }

                                    if (game.loadMode == 1) {
                                        game.loadSettings();
                                        try {
                                            if (game.stage == 1) {
                                                game.renderer.chunkWidth = 256;
                                                game.renderer.chunkHeight = 32;
                                            } else if (game.stage == 2) {
                                                game.renderer.chunkWidth = 256;
                                                game.renderer.chunkHeight = 64;
                                            } else if (game.stage == 3) {
                                                game.renderer.chunkWidth = 256;
                                                game.renderer.chunkHeight = 32;
                                            }

                                            game.renderer.mapWidth = game.renderer.chunkWidth << 3;
                                            game.renderer.mapHeight = game.renderer.chunkHeight << 3;
                                            DataInputStream dis = null;
                                            if (game.menuPhase == 0) {
                                                dis = new DataInputStream(getClass().getResourceAsStream("/" + "1"));
                                            } else {
                                                dis = new DataInputStream(getClass().getResourceAsStream("/" + (game.stage)));
                                            }

                                            game.mapShift = (byte) dis.readUnsignedByte();
                                            // Same shift rule as above: a shift of 8 gives 256,
                                            // and a shift above 14 no longer fits a positive
                                            // short.
                                            game.renderer.cols = (short) (1 << game.mapShift);
                                            game.renderer.rows = (short) (1 << dis.readUnsignedByte());

                                            // As above, a tiles array that already exists is
                                            // reused, and the read count follows its length.
                                            if (game.renderer.tiles == null) {
                                                game.renderer.tiles = new short[game.renderer.cols * game.renderer.rows];
                                            }
                                            for (int i = 0; i < game.renderer.tiles.length; i++) {
                                                game.renderer.tiles[i] = dis.readShort();
                                            }
                                            dis.close();
                                            dis = null;
                                            System.gc();

                                        } catch (Exception e) {

                                        }

                                        game.menuPhase = 1;
                                        GameScreen.elapsedTicks = -1;
                                        game.cameraY = -1;

                                        Level.checkpoint = -1;

                                        game.bonus = (byte) 80;

                                        game.frame = 0;
                                        game.frameIndex = 0;
                                        game.animFrame = 0;
                                        game.facing = 0;
                                        game.animIndex = 0;
                                        game.selectedItem = (byte) -1;

                                        game.loaded = true;
                                        Level.phase = 0;
                                        game.gameActive = 1;

                                        System.gc();

                                        if (game.stage < 4 && game.retryFlag == 1) {
                                            game.placeObjects();
                                        }

                                        game.hitTimer = 0;
                                        game.gameActive = 1;

                                        game.playerX = game.savedX;
                                        game.playerY = game.savedY;

                                        game.level.healthBar = 10;
                                        game.level.energyBar = 20;
                                        game.level.shield = 0;
                                        game.level.barColor = 0xff0000;

                                        game.gameOverFlag = 0;
                                        game.hasSave = 1;

                                        game.saveSettings2();
                                        game.saveSettings();
                                        game.paused = false;
                                        game.animCounter = 0;
                                        if (game.gameOverFlag == 1 || game.retryFlag == 1) {
                                            game.state = -100;
                                            game.retryFlag = 0;
                                            game.gameOverFlag = 0;
                                        }
                                    }
                                }
                            };

                            this.offsetX = (short) (screenWidth >> 1);
                            this.offsetY = (short) (screenHeight >> 1);
                            GameScreen.elapsedTicks = -1;
                            this.state = 100;
                        }

                        this.animCounter = (byte) 0;
                        this.frame = 0;
                    }
                } else {
                    // At exactly 10, group A moves countdown to 11 and restarts the text at
                    // lineIndex 3, character 0.
                    this.lineIndex = (byte) 3;
                    this.charIndex = (byte) 0;
                    this.countdown = 11;
                    GameScreen.elapsedTicks = -1;
                }
            } else if (keyCode != 21 && keyCode != -21 && keyCode != -6 && keyCode != 20 && keyCode != -20) {
                if (keyCode != 22 && keyCode != -22 && keyCode != -7) {
                    if (keyCode != 1 && keyCode != -1) {
                        if (keyCode == 6 || keyCode == -2) {
                            this.cursor++;
                            // extraText[cursorStep - 1] needs cursorStep from 1 to 6 and at least
                            // that many rows. The cursor stops three short of the row count: with
                            // 10 rows it stops at 7, and with 3 or fewer it stays at 0.
                            if (this.cursor + 3 > this.extraText[this.cursorStep - 1].length) {
                                this.cursor--;
                            }
                        }
                    } else {
                        this.cursor--;
                        if (this.cursor < 0) {
                            this.cursor = (byte) 0;
                        }
                    }
                } else {
                    this.paused = false;
                    this.state = 4;
                }
            } else {
                // Every block change resets the player to stage 1's start position (-64, 115) and
                // the offsets to 95 and 104.
                this.bonusLevel = 0;
                this.attackPhase = (byte) 0;
                this.countdown = 40;
                this.playerX = -64;
                this.playerY = 115;

                this.offsetY = 130 - 26;
                this.offsetX = 165 - 70;
                this.cursor = (byte) 0;

                // cursorStep cycles from 1 to 6. Wrapping from 6 back to 1 sets cycles to 1, and
                // nothing here clears it.
                if (this.cursorStep < 6) {
                    this.cursorStep++;
                } else {
                    this.cycles = 1;
                    this.cursorStep = 1;
                }

                this.frameIndex = 0;
                this.frame = 0;
                this.countdown = 40;

                this.frameIndex = 0;
                this.menuPhase = 1;
            }

            return;
        }

        if (this.state == 51) {
            // State 51 takes only group A keys. The first press only sets menuMode; since menuMode
            // is static and never cleared here, later visits advance on the first press.
            if (keyCode == 21 || keyCode == -21 || keyCode == 20 || keyCode == -20 || keyCode == -6) {
                if (GameScreen.menuMode == 0) {
                    GameScreen.menuMode = 1;
                } else {
                    // Stages run from 1 to 3. Below 3, the next stage is set up for state 20 with
                    // countdown 10; at stage 3 the game goes to state -51.
                    if (this.stage < 3) {
                        this.stage++;
                        this.attackPhase = 1;
                        this.animCounter = (byte) 0;
                        this.retryFlag = 0;
                        this.state = 20;
                        this.cursor = (byte) 0;
                        this.countdown = 10;
                    } else {
                        this.state = -51;
                    }

                }

            }
            return;
        }
    }

}
