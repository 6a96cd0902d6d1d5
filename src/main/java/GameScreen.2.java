import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameScreen extends Canvas implements Runnable {

    /** Handle to parent MIDlet */
    public GameMIDlet midlet;
    public int width;
    /** last key code or game action that was pressed */
    public static int tick = 0;
    public byte state;
    public byte status = 0;
    public byte cur;
    public byte gameStarted = 0;
    public static short time;
    public boolean levelActive;
    public short gridSize = 10;
    public short hs = 10;
    public byte iFloor = 0;
    public byte energy;
    public int frame;
    public byte frameStep;
    public int moveCount;
    public byte[][] m2;
    public int fa;
    public int pendingBonus;
    public int pendingScore;
    public int pendingItem;
    public int bonus;
    public int bonusScore = 0;
    public int bonusItem = -1;
    public byte dTimer;
    /**
     * While 0 or more, keys other than pause are dropped during play.
     */
    public byte sel = -1;
    public byte dLife;
    public byte tp;
    public int mvX;
    public Level level;
    public int lastKey;
    public int markIndex;
    public Player music;
    /**
     * While negative, no checkpoint is saved when the run ends or restarts.
     */
    public byte checkpoint = -1;
    public int cond = -1;
    public int xLevel;
    public int yLevel;
    public byte levelNumber = 4;
    public int playerState;
    public byte facing;
    public byte stepCount;
    public byte viewOffsetX;
    public byte collected;
    public byte jumpState;
    public byte maxLevel;
    public byte sceneFlag;
    public byte soundOn = 1;
    public int oSX;
    public int oSY;
    public TileMap renderer;
    public int score;
    public int totalScore;
    public int clock = 9999;
    public int stock = 99;
    public long gameTime;
    public int timer;
    public int lastTarget;
    public byte penalties;
    public int FIRE = 20;
    public byte keyHeld = 0;
    public String[] m7;
    public String[] m4;
    public String[] m6;
    public String[][] m3;
    public String[] m5;
    public byte waitCount;
    public Image img;
    public Image imgME;
    /**
     * Default high-score table. The reset in keyPressed writes the same values back, so change
     * both together.
     */
    public String[] names = {"Milo", "Nora", "Owen", "Pia", "Quinn"};
    /** used for holding the high scores */
    public int[] scores = {2500, 2000, 1500, 1000, 500};
    public byte loadMode = 0;
    /** name typed in on the high score entry */
    public String nk = "";
    /** character currently selected on the high score entry */
    public char nkC = ' ';
    /** thread for loading the game threaded ! */
    public GameLoader gl = null;
    public byte loaderMode = 0;
    public byte loadFailed = 0;
    public byte reloadFlag = 0;
    /**
     * Static. Holds gameTime while the pause menu is open and is cleared on resume.
     */
    public static long pausedTime = 0L;
    public byte refresh = 0;
    public boolean canScrollUp;
    public boolean canScrollDown;
    public boolean sceneActive = false;
    public short sceneTimer = 0;
    public byte scenePage = 0;
    public byte sceneStep = 1;

    /**
     * Routes a key press by the screen held in state. Menus share key groups: 21, -21, 20, -20
     * select; 22, -22, -7 go back (scrolling screens also go back on 20 and -20); -1 and 1 move
     * the cursor back, -6 and 6 move it forward, wrapping at both ends.
     */
    public void keyPressed(int keyCode) {
        switch (this.state) {
            // In these states keys are ignored and tick is cleared.
            case -99:
            case -98:
            case -2:
            case 20:
            case 100:
                tick = 0;
                return;
            // Only the select keys leave this screen: to name entry when the score makes the
            // table, otherwise to the main menu.
            case -51:
                if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                    break;
                }
                if (this.isHighScore()) {
                    this.nk = "";
                    this.nkC = ' ';
                    this.state = 21;
                    tick = 0;
                    break;
                }
                this.state = 4;
                break;
            case 0:
                // map directional keys onto the numeric keys 4, 5 and 6
                if (keyCode != 2 && keyCode != -3) {
                    if (keyCode != 5 && keyCode != -4) {
                        if (keyCode == -20 || keyCode == 5) {
                            keyCode = 53;
                        }
                    } else {
                        keyCode = 54;
                    }
                } else {
                    keyCode = 52;
                }
                // A pausing key stores gameTime in pausedTime and opens the pause menu. It does
                // not return, so it still passes through the key handling below.
                if (keyCode != 22 && keyCode != -22 && keyCode != -7) {
                    // While a selection is open, or while playerState 4 is within its first 13
                    // frames, other keys are dropped.
                    if (this.sel >= 0 || this.playerState == 4 && this.frame < 13) {
                        tick = 0;
                        return;
                    }
                } else {
                    pausedTime = this.gameTime;
                    tick = 0;
                    this.state = 12;
                    this.cur = 0;
                    this.status = 1;
                }
                // A press is acted on only while keyHeld is 0. It is set to 1 here, and this
                // method never clears it.
                if (this.keyHeld == 0) {
                    this.keyHeld = 1;
                    switch (this.playerState) {
                        // In these player states keys are ignored.
                        case -9:
                        case -8:
                        case -7:
                        case -6:
                        case -4:
                        case -3:
                        case -2:
                        case 9:
                        case 13:
                        case 14:
                        case 21:
                        case 23:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                            tick = 0;
                            return;
                        // These states accept only 53, FIRE or -20, and then fall through to the
                        // movement check below.
                        case -1:
                        case 24:
                            if (keyCode != 53 && keyCode != this.FIRE && keyCode != -20) {
                                tick = 0;
                                return;
                            }
                            // falls through
                        case 0:
                        case 1:
                        case 2:
                            if (keyCode == 52 || keyCode == 54 || keyCode == 2 || (keyCode == 5 | keyCode == -2)
                                    || keyCode == -5) {
                                this.stepCount = 0;
                                this.playerState = 1;
                                this.frame = 0;
                                this.frameStep = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // Digit, star and hash key codes (48 to 57, 42, 35) and 8 are stored as they
                    // are. Any other code is turned into a game action, so tick may hold either
                    // kind of value.
                    switch (keyCode) {
                        case 8:
                        case 35:
                        case 42:
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                            tick = keyCode;
                            this.lastKey = tick;
                            return;
                        default:
                            tick = this.getGameAction(keyCode);
                            this.lastKey = tick;
                            return;
                    }
                }
                return;
            case 1:
                // Keys are ignored until waitCount reaches 40.
                if (this.waitCount >= 40) {
                    // Sound off copies m3[4][0] into m3[3][1], sound on copies m3[4][1]. A failed
                    // image load is ignored and leaves img and imgME as they were. Only the
                    // sound-on choice starts music.
                    if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                        if (keyCode != 22 && keyCode != -22 && keyCode != -7) {
                            break;
                        }
                        this.soundOn = 0;
                        this.m3[3][1] = this.m3[4][0];
                        try {
                            this.img = Image.createImage("/t");
                            this.imgME = Image.createImage("/me");
                        } catch (Exception e) {
                        }
                        this.state = -98;
                        this.waitCount = 0;
                        break;
                    }
                    this.soundOn = 1;
                    this.m3[3][1] = this.m3[4][1];
                    try {
                        this.img = Image.createImage("/t");
                        this.imgME = Image.createImage("/me");
                    } catch (Exception e) {
                    }
                    this.state = -98;
                    this.waitCount = 0;
                    this.playMusic();
                }
                break;
            case 3:
                System.gc();
                try {
                    // If music is already null, the exception is swallowed after m5 has been
                    // cleared, and the menu still opens.
                    this.m5 = null;
                    this.music.stop();
                    this.music.deallocate();
                    this.music = null;
                    System.gc();
                } catch (Exception e) {
                }
                this.state = 4;
                tick = 0;
                return;
            case 4:
                if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                    if (keyCode != -1 && keyCode != 1) {
                        if (keyCode == -6 || keyCode == 6) {
                            this.cur++;
                            if (this.cur >= this.m3[0].length) {
                                this.cur = 0;
                            }
                        }
                    } else {
                        this.cur--;
                        if (this.cur < 0) {
                            this.cur = (byte) (this.m3[0].length - 1);
                        }
                    }
                } else if (this.cur == 0) {
                    this.state = 5;
                    // Entering the game menu with no started game puts the cursor on entry 1,
                    // skipping entry 0.
                    if (this.gameStarted > 0) {
                        this.cur = 0;
                    } else {
                        this.cur = 1;
                    }
                } else if (this.cur == 1) {
                    this.cur = 0;
                    this.state = 14;
                    this.canScrollDown = true;
                    this.canScrollUp = false;
                } else if (this.cur == 2) {
                    this.cur = 0;
                    this.state = 6;
                    this.canScrollDown = true;
                    this.canScrollUp = false;
                } else if (this.cur == 3) {
                    this.state = 7;
                } else if (this.cur == 4) {
                    this.state = 8;
                    this.cur = 0;
                } else if (this.cur == 5) {
                    this.cur = 0;
                    this.state = 9;
                    this.canScrollDown = true;
                    this.canScrollUp = false;
                } else if (this.cur == 6) {
                    this.state = 13;
                }
                return;
            case 5:
                if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                    if (keyCode != 22 && keyCode != -22 && keyCode != -7) {
                        if (keyCode != -1 && keyCode != 1) {
                            if (keyCode == -6 || keyCode == 6) {
                                this.cur++;
                                if (this.cur >= this.m3[1].length) {
                                    if (this.gameStarted > 0) {
                                        this.cur = 0;
                                    } else {
                                        this.cur = 1;
                                    }
                                }
                            }
                        } else {
                            this.cur--;
                            // "continue" is only selectable once a game was started
                            if (this.cur < (this.gameStarted ^ 1)) {
                                this.cur = (byte) (this.m3[1].length - 1);
                            }
                        }
                    } else {
                        this.cur = 0;
                        this.state = 4;
                    }
                } else if (this.cur == 0) {
                    // loaderMode 1 makes the loader read the tile map and place the player at oSX,
                    // oSY.
                    this.timer = 0;
                    this.oSX = 1;
                    this.oSY = 1;
                    this.loaderMode = 1;
                    this.loadMode = 1;
                    this.waitCount = 0;
                    this.state = 100;
                    // A loader, and with it a loading thread, is only created while gl is null.
                    // When a loader is already held, no new thread is started here.
                    if (this.gl == null) {
                        this.reloadFlag = 0;
                        this.loadFailed = 0;
                        this.gl = new GameLoader();
                    }
                    time = -1;
                    this.refresh = 1;
                } else if (this.cur == 1) {
                    this.state = 11;
                    this.cur = 0;
                } else if (this.cur == 2) {
                    this.cur = 0;
                    this.loadMode = 0;
                    this.sceneActive = true;
                    this.sceneStep = 1;
                    this.scenePage = 0;
                    this.sceneFlag = 1;
                    this.sceneTimer = 0;
                    this.waitCount = 0;
                    this.state = 20;
                    this.reloadFlag = 0;
                }
                return;
            case 6:
                if (keyCode != 22 && keyCode != -22 && keyCode != 20 && keyCode != -20) {
                    if (keyCode != 1 && keyCode != -1) {
                        if (keyCode == -6 || keyCode == 6) {
                            this.cur++;
                            this.canScrollUp = true;
                            // Six lines are shown from cur downwards. With 10 entries cur stops at
                            // 4: at 4, 4 + 6 > 9 clears canScrollDown, and a step to 5 gives 11 >
                            // 10 and is undone.
                            if (this.cur + 6 > this.m6.length - 1) {
                                this.canScrollDown = false;
                            }
                            if (this.cur + 6 > this.m6.length) {
                                this.cur--;
                            }
                        }
                    } else {
                        this.cur--;
                        this.canScrollDown = true;
                        if (this.cur < 1) {
                            this.canScrollUp = false;
                        }
                        if (this.cur < 0) {
                            this.cur = 0;
                        }
                    }
                } else {
                    this.state = 4;
                    this.cur = 2;
                }
                return;
            case 7:
                if (keyCode == 22 || keyCode == -22 || keyCode == 20 || keyCode == -20) {
                    this.state = 4;
                    this.cur = 3;
                }
                return;
            case 8:
                if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                    if (keyCode != 22 && keyCode != -22 && keyCode != -7) {
                        if (keyCode != 1 && keyCode != -1) {
                            if (keyCode == -6 || keyCode == 6) {
                                this.cur++;
                                // The cursor covers 0 to m3[4].length - 3. Entries 0 and 1 of
                                // m3[4] are what gets copied into m3[3][1] for sound off and on.
                                if (this.cur >= this.m3[4].length - 2) {
                                    this.cur = 0;
                                }
                            }
                        } else {
                            this.cur--;
                            if (this.cur < 0) {
                                this.cur = (byte) (this.m3[4].length - 3);
                            }
                        }
                    } else {
                        this.state = 4;
                        this.cur = 4;
                    }
                } else if (this.cur == 0) {
                    // soundOn toggles between 0 and 1, and the choice is mirrored into the pause
                    // menu's second entry.
                    this.soundOn ^= 1;
                    if (this.soundOn == 1) {
                        this.m3[3][1] = this.m3[4][1];
                    } else {
                        this.m3[3][1] = this.m3[4][0];
                    }
                } else if (this.cur == 1) {
                    this.state = 15;
                }
                return;
            case 9:
                if (keyCode != 22 && keyCode != -22 && keyCode != 20 && keyCode != -20) {
                    if (keyCode != 1 && keyCode != -1) {
                        if (keyCode == -6 || keyCode == 6) {
                            this.cur++;
                            this.canScrollUp = true;
                            if (this.cur + 6 > this.m7.length - 1) {
                                this.canScrollDown = false;
                            }
                            if (this.cur + 6 > this.m7.length) {
                                this.cur--;
                            }
                        }
                    } else {
                        this.cur--;
                        this.canScrollDown = true;
                        if (this.cur < 1) {
                            this.canScrollUp = false;
                        }
                        if (this.cur < 0) {
                            this.cur = 0;
                        }
                    }
                } else {
                    this.cur = 5;
                    this.state = 4;
                }
                return;
            case 11:
                if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                    if (keyCode != 22 && keyCode != -22 && keyCode != -7) {
                        if (keyCode != 1 && keyCode != -1) {
                            if (keyCode == -6 || keyCode == 6) {
                                this.cur++;
                                // The cursor ranges over 0 to maxLevel, one entry per level from 1
                                // to maxLevel + 1.
                                if (this.cur >= this.maxLevel + 1) {
                                    this.cur = 0;
                                }
                            }
                        } else {
                            this.cur--;
                            if (this.cur < 0) {
                                this.cur = this.maxLevel;
                            }
                        }
                    } else {
                        this.cur = 1;
                        this.state = 5;
                    }
                } else {
                    this.sceneFlag = 1;
                    this.sceneTimer = 0;
                    this.sceneActive = false;
                    this.waitCount = 0;
                    this.collected = 0;
                    this.totalScore = 0;
                    this.loadMode = 1;
                    this.reloadFlag = 0;
                    this.state = 20;
                    // Levels are numbered from 1 while the cursor counts from 0.
                    this.levelNumber = (byte) (this.cur + 1);
                    // oSX and oSY both 0 is the test GameLoader uses to reset the counters and
                    // place the player at the level's start. Continuing from the game menu sets 1
                    // and 1, which fails that test.
                    this.oSX = 0;
                    this.oSY = 0;
                }
                return;
            case 12:
                if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                    if (keyCode != 1 && keyCode != -1) {
                        if (keyCode == -6 || keyCode == 6) {
                            this.cur++;
                            if (this.cur >= this.m3[3].length) {
                                this.cur = 0;
                            }
                        }
                    } else {
                        this.cur--;
                        if (this.cur < 0) {
                            this.cur = (byte) (this.m3[3].length - 1);
                        }
                    }
                } else if (this.cur == 0) {
                    // Resuming restores the clock value saved when the pause menu opened.
                    this.gameTime = pausedTime;
                    pausedTime = 0L;
                    this.state = 0;
                } else if (this.cur == 1) {
                    this.soundOn ^= 1;
                    if (this.soundOn == 1) {
                        this.m3[3][1] = this.m3[4][1];
                    } else {
                        this.m3[3][1] = this.m3[4][0];
                    }
                } else if (this.cur == 2) {
                    this.state = 16;
                }
                return;
            case 13:
                if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                    if (keyCode == 22 || keyCode == -22 || keyCode == -7) {
                        this.state = 4;
                    }
                } else {
                    this.midlet.exit();
                }
                return;
            case 14:
                if (keyCode != 22 && keyCode != -22 && keyCode != 20 && keyCode != -20) {
                    if (keyCode != 1 && keyCode != -1) {
                        if (keyCode == -6 || keyCode == 6) {
                            this.cur++;
                            this.canScrollUp = true;
                            if (this.cur + 6 > this.m4.length - 1) {
                                this.canScrollDown = false;
                            }
                            if (this.cur + 6 > this.m4.length) {
                                this.cur--;
                            }
                        }
                    } else {
                        this.cur--;
                        this.canScrollDown = true;
                        if (this.cur < 1) {
                            this.canScrollUp = false;
                        }
                        if (this.cur < 0) {
                            this.cur = 0;
                        }
                    }
                } else {
                    this.state = 4;
                    this.cur = 1;
                }
                return;
            case 15:
                if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                    if (keyCode == 22 || keyCode == -22 || keyCode == -7) {
                        this.state = 8;
                        this.cur = 1;
                    }
                } else {
                    // These must match the field initializers of names and scores.
                    this.names[0] = "Milo";
                    this.names[1] = "Nora";
                    this.names[2] = "Owen";
                    this.names[3] = "Pia";
                    this.names[4] = "Quinn";
                    this.scores[0] = 2500;
                    this.scores[1] = 2000;
                    this.scores[2] = 1500;
                    this.scores[3] = 1000;
                    this.scores[4] = 500;
                    this.saveSettings();
                    this.state = 7;
                }
                return;
            case 16:
                if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                    if (keyCode == 22 || keyCode == -22 || keyCode == -7) {
                        this.state = 12;
                    }
                } else {
                    // The loader allocates tiles only when it is null, so clearing it lets the
                    // next level get an array of its own size.
                    TileMap.tiles = null;
                    this.unloadLevel();
                    System.gc();
                    this.cond = -2;
                    this.loadMode = 0;
                    this.cur = 0;
                    this.state = 4;
                    this.status = 0;
                }
                return;
            case 21:
                this.handleNameKey(keyCode);
                return;
            case 50:
            case 51:
                this.handleKey(keyCode);
                return;
            case 111:
                // These resets happen for every key, including keys that choose neither option.
                this.status = 0;
                this.frame = 0;
                this.cur = 0;
                if (keyCode != 21 && keyCode != -21 && keyCode != 20 && keyCode != -20) {
                    if (keyCode == 22 || keyCode == -22 || keyCode == -7) {
                        // Ending the run saves the checkpoint only below level 4. Then 100 points
                        // per penalty come off the score before it is added to totalScore: score
                        // 1200 with 3 penalties adds 900.
                        if (this.checkpoint >= 0 && this.levelNumber < 4) {
                            this.saveCheckpoint();
                        }
                        this.cond = -2;
                        this.jumpState = 0;
                        this.score -= this.penalties * 100;
                        this.totalScore += this.score;
                        if (this.isHighScore()) {
                            this.nk = "";
                            this.nkC = ' ';
                            this.state = 21;
                            tick = 0;
                        } else {
                            this.state = 4;
                        }
                    }
                } else {
                    this.sel = -1;
                    this.markIndex = -1;
                    time = -1;
                    this.jumpState = 0;
                    this.oSY = 1;
                    this.oSX = 1;
                    // reloadFlag is cleared here, so restoreSave runs and play resumes in state 0
                    // only if one of the calls below sets it back to 1.
                    this.reloadFlag = 0;
                    if (this.checkpoint >= 0 && this.levelNumber < 4) {
                        this.saveCheckpoint();
                    }
                    this.cond = -2;
                    this.resetLevel();
                    this.resetObjects();
                    // Set again after the calls, so oSX and oSY are 1 whatever those calls
                    // assigned.
                    this.oSY = 1;
                    this.oSX = 1;
                    if (this.levelNumber < 4 && this.reloadFlag == 1) {
                        this.restoreSave();
                    }
                    this.gameTime = pausedTime;
                    this.refresh = -1;
                    if (this.reloadFlag == 1) {
                        this.state = 0;
                    }
                    TileMap.scroll = 0;
                    // The view is placed at xLevel + viewOffsetX and two units above yLevel.
                    this.renderer.setView((short) (this.xLevel + this.viewOffsetX), (short) (this.yLevel - 2));
                    this.energy = 80;
                    this.waitCount = 0;
                }
                return;
            default:
                break;
        }
    }

    /** Loads a level on its own thread; it starts itself when created. */
    class GameLoader implements Runnable {

        public GameScreen game;

        /**
         * The thread starts inside the constructor and reads loaderMode, levelNumber, oSX and oSY
         * at once, so callers must set those before creating the loader.
         */
        GameLoader() {
            this.game = GameScreen.this;
            new Thread(this).start();
        }

        public void run() {
            if (this.game.loaderMode == 0) {
                try {
                    GameScreen.startLoading(this.game);
                    GameScreen.resetLevelState(this.game);
                    this.game.waitCount = 1;
                    GameScreen.this.loadMode = 1;
                    GameScreen.time = -1;
                    GameScreen.this.markIndex = -1;
                    Level.lastIndex = -1;
                    GameScreen.this.energy = 80;
                    GameScreen.this.frame = 0;
                    GameScreen.this.frameStep = 0;
                    GameScreen.this.moveCount = 0;
                    GameScreen.this.facing = 0;
                    GameScreen.this.playerState = 0;
                    GameScreen.this.sel = -1;
                    GameScreen.this.levelActive = true;
                    Level.startTile = 0;
                    GameScreen.this.refresh = 1;
                    // a fresh game: reset the counters and place the player at the level's start
                    if (GameScreen.this.oSX == 0 && GameScreen.this.oSY == 0) {
                        GameScreen.this.clock = 0;
                        GameScreen.this.stock = 0;
                        GameScreen.this.timer = 0;
                        GameScreen.this.lastTarget = -1;
                        GameScreen.this.penalties = 0;
                        GameScreen.this.dLife = 0;
                        GameScreen.this.score = 0;
                        GameScreen.this.bonus = 0;
                        GameScreen.this.bonusItem = -1;
                        GameScreen.this.bonusScore = 0;
                        Level.counters[0] = 0;
                        Level.counters[1] = 0;
                        // Levels other than 1 to 3 keep the current xLevel and yLevel.
                        if (GameScreen.this.levelNumber == 1) {
                            GameScreen.this.xLevel = -64;
                            GameScreen.this.yLevel = 115;
                        } else if (GameScreen.this.levelNumber == 2) {
                            GameScreen.this.xLevel = 300;
                            GameScreen.this.yLevel = 245;
                            GameScreen.this.facing = 4;
                        } else if (GameScreen.this.levelNumber == 3) {
                            GameScreen.this.xLevel = 100;
                            GameScreen.this.yLevel = 120;
                        }
                        GameScreen.this.gameStarted = 1;
                        // Storing the start position in oSX and oSY lets a later loaderMode 1 load
                        // put the player back here.
                        GameScreen.this.oSX = GameScreen.this.xLevel;
                        GameScreen.this.oSY = GameScreen.this.yLevel;
                        // The pending bonus becomes active once, and the pending values are
                        // cleared so it does not carry into another start.
                        GameScreen.this.bonus = GameScreen.this.pendingBonus;
                        GameScreen.this.bonusScore = GameScreen.this.pendingScore;
                        GameScreen.this.bonusItem = GameScreen.this.pendingItem;
                        GameScreen.this.pendingBonus = 0;
                        GameScreen.this.pendingScore = 0;
                        GameScreen.this.pendingItem = -1;
                        // Below level 4 the item follows from the bonus and replaces pendingItem:
                        // bonus 2 gives bonusItem 11.
                        if (GameScreen.this.bonus > 0 && GameScreen.this.levelNumber < 4) {
                            GameScreen.this.bonusItem = 9 + GameScreen.this.bonus;
                        }
                    }
                    GameScreen.this.level.posX = 10;
                    GameScreen.this.level.posY = 20;
                    GameScreen.this.level.frame = 0;
                    GameScreen.this.level.color = 16711680;
                    GameScreen.this.loadFailed = 0;
                    GameScreen.this.gameStarted = 1;
                    GameScreen.this.startLevel();
                    GameScreen.spawnPlayer(GameScreen.this);
                    GameScreen.this.sceneActive = false;
                    GameScreen.this.waitCount = 0;
                    // A failed load or a requested reload ends in state -100 with both flags
                    // cleared.
                    if (GameScreen.this.loadFailed == 1 || GameScreen.this.reloadFlag == 1) {
                        GameScreen.this.state = -100;
                        GameScreen.this.reloadFlag = 0;
                        GameScreen.this.loadFailed = 0;
                    }
                } catch (Exception e) {
                    // The exception is only printed, and state is left as it was.
                    System.out.println(" 1 Exception loader " + e);
                }
            }
            if (this.game.loaderMode == 1) {
                GameScreen.loadLevelData(this.game);
                try {
                    // Levels outside 1 to 3 keep the tile sizes of the previous load.
                    if (GameScreen.this.levelNumber == 1) {
                        TileMap.tileWidth = 256;
                        TileMap.tileHeight = 32;
                    } else if (GameScreen.this.levelNumber == 2) {
                        TileMap.tileWidth = 256;
                        TileMap.tileHeight = 64;
                    } else if (GameScreen.this.levelNumber == 3) {
                        TileMap.tileWidth = 256;
                        TileMap.tileHeight = 32;
                    }
                    // Shifting by 3 multiplies by 8: tileWidth 256 and tileHeight 64 give a 2048
                    // by 512 map.
                    TileMap.mapWidth = TileMap.tileWidth << 3;
                    TileMap.mapHeight = TileMap.tileHeight << 3;
                    DataInputStream dataInputStream;
                    // loadMode 0 reads the resource "/1". Otherwise the resource is named by the
                    // level number, such as "/2".
                    if (GameScreen.this.loadMode == 0) {
                        dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/1"));
                    } else {
                        dataInputStream = new DataInputStream(
                                this.getClass().getResourceAsStream("/" + GameScreen.this.levelNumber));
                    }
                    // The header holds two unsigned bytes, each an exponent of two. Bytes 7 and 5
                    // give 128 columns by 32 rows, which is 4096 tile shorts. tp keeps the column
                    // exponent.
                    GameScreen.this.tp = (byte) dataInputStream.readUnsignedByte();
                    TileMap.columns = (short) (1 << GameScreen.this.tp);
                    TileMap.rows = (short) (1 << dataInputStream.readUnsignedByte());
                    if (TileMap.tiles == null) {
                        TileMap.tiles = new short[TileMap.columns * TileMap.rows];
                    }
                    // tiles is allocated only when it is null, so an array already in place
                    // decides how many shorts are read, whatever the header says. That is why
                    // leaving the game sets TileMap.tiles to null before another level loads.
                    for (int i = 0; i < TileMap.tiles.length; ++i) {
                        TileMap.tiles[i] = dataInputStream.readShort();
                    }
                    dataInputStream.close();
                    dataInputStream = null;
                    System.gc();
                } catch (Exception exception) {
                }
                // Any read error above is swallowed, and the setup below still runs with whatever
                // tiles were read.
                GameScreen.this.loadMode = 1;
                GameScreen.time = -1;
                GameScreen.this.markIndex = -1;
                Level.lastIndex = -1;
                GameScreen.this.energy = 80;
                GameScreen.this.frame = 0;
                GameScreen.this.frameStep = 0;
                GameScreen.this.moveCount = 0;
                GameScreen.this.facing = 0;
                GameScreen.this.playerState = 0;
                GameScreen.this.sel = -1;
                GameScreen.this.levelActive = true;
                Level.startTile = 0;
                GameScreen.this.refresh = 1;
                System.gc();
                // A checkpoint is reloaded only below level 4 and only when reloadFlag is 1.
                if (this.game.levelNumber < 4 && this.game.reloadFlag == 1) {
                    GameScreen.reloadCheckpoint(this.game);
                }
                this.game.timer = 0;
                this.game.refresh = 1;
                // The player is placed at oSX, oSY after any checkpoint reload.
                this.game.xLevel = this.game.oSX;
                this.game.yLevel = this.game.oSY;
                this.game.level.posX = 10;
                this.game.level.posY = 20;
                this.game.level.frame = 0;
                this.game.level.color = 16711680;
                this.game.loadFailed = 0;
                this.game.gameStarted = 1;
                this.game.startLevel();
                GameScreen.spawnPlayer(this.game);
                this.game.sceneActive = false;
                this.game.waitCount = 0;
                if (this.game.loadFailed == 1 || this.game.reloadFlag == 1) {
                    this.game.state = -100;
                    this.game.reloadFlag = 0;
                    this.game.loadFailed = 0;
                }
            }
        }
    }
}
