import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Canvas whose behaviour is driven by the state byte. hideNotify and showNotify pause or reset
 * play, and GameLoader does loading on its own thread.
 */
public class GameScreen extends Canvas implements Runnable {

    public GameMIDlet midlet;
    public int counter;
    public static int pressedKey = 0;
    public byte state;/* Current game state */
    public byte loadPhase  = 0;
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
    public byte[][] grid;
    public int levelBonus;
    public int bonusPoints;
    public int nextSpecial;
    public int bonusLevel;
    public int bonusPower = 0;
    public int bonusIndex = -1;
    public byte ammo;
    public byte selectedItem = -1;
    public byte lives2;
    public byte mapShift;
    public Level level;
    public int holdTime;
    public int cameraY;
    public Player music;
    public int playerX;
    public int playerY;
    public  byte stage = 4;
    public int animIndex;
    public byte facing;
    public byte moveDirection;
    public byte shotDelay;
    public byte rapidFire;
    public int savedX;
    public int savedY;
    public TileMap renderer;
    public int score,bestTime = 9999,maxTime = 99;
    public long lastKeyTime;
    public int hitTimer;
    public int comboCount;
    public byte deathCount;
    public byte initialized = 0;
    public String[] menuItems;
    public String[] dialogs;
    public String[] helpLines;
    public String[][] dialogText;
    public String[][] credits2;
    public String[][] extraText;
    public String[] soundNames;
    public byte animCounter;
    public byte menuPhase = 0;
    public GameLoader loaderThread = null;/*
                         * Background loader thread
                         */
    public byte loadMode = 0;/* 0 = start a new game,
                    * 1 = load a level
                    */
    public byte gameOverFlag = 0;
    public byte retryFlag = 0;
    public static long lastFrameTime = 0L;
    public byte gameActive = 0;
    public boolean paused = false;
    public short countdown = 0;
    public byte pauseState = 0;

    /**
     * In states 0 to 25 a held key repeats the same action as a fresh press. Repeats in any other
     * state are ignored.
     */
    public void keyRepeated(int keyCode) {
     // key held down: still do your moves/jump while holding

     if (state >= 0 && state <= 25) {

         keyPressed(keyCode);

         return;

     }

    }


    /* Clears the held-key state when a key is released */
    public void keyReleased(int keyCode) {

        // The flag is cleared first, so a second release does nothing until something sets it to 1
        // again.
        if (initialized == 1) {

            initialized = 0;

            // Only animations 0 to 2 are rewound on release. Other animations keep playing.
            if (animIndex >= 0 && animIndex < 3) {

                animIndex = 0;

                frame = 0;

                frameIndex = 0;

            }

            moveDirection = 0;

            pressedKey = 0;

            holdTime = 0;

        }

    }

      

    /**

     * Plays the background music.

     */

    public void playMusic() {

        try {

            // A loop count of -1 loops the track without end. Failures, including a null or
            // unprepared player, are swallowed and leave the game silent.
            music.setLoopCount(-1);

            music.start();

        } catch (Exception e) {}

    }


    /* Called when the canvas is hidden (e.g. phone call or app switch) */

    public void hideNotify() {

        switch (state) {

           

            case 0:

                lastFrameTime = lastKeyTime;state = 12;cursor = 0;loadPhase = 1;

                break;

                     

               

            // The first hide during play opens the pause menu. A hide while already paused with
            // pauseState 0 drops back to the title map in state 50.
            case 20: /* Active gameplay */

                if (!paused)

                {

                    menuPhase = 1;openPauseMenu();

                    break;

                }

                if (pauseState == 0 && paused)

                {

                    // menuPhase must be 0 before loadMap so that it loads the title tiles "/T1"
                    // and map "/1".
                    loadImages();menuPhase = 0;loadMap();playerX = -64;playerY = 115;state = 50;TileMap.scrollOffset = 0;countdown = 10;animCounter = 0;

                }

                break;

               

            case 100:

                if (loaderThread != null) {loaderThread = null;}

                // A new GameLoader is always started here, with both end flags cleared so the
                // loader does not jump straight to state -100.
                System.gc();retryFlag = 0;gameOverFlag = 0;if (loaderThread == null) {loaderThread = new GameLoader();}

                break;

            default:

                break;

        }

        // serviceRepaints blocks until the queued paint has run, so the new state is drawn before
        // the canvas is hidden.
        repaint();

        serviceRepaints();

    }


    /* Called when the canvas becomes visible again */

    public void showNotify() {

        // This repeats the state 100 and state 20 handling of hideNotify. State 0 is not handled
        // and no repaint is forced.
        if (state == 100) {

            if (loaderThread != null) {loaderThread = null;}

            retryFlag = 0;gameOverFlag = 0;if (loaderThread == null) {loaderThread = new GameLoader();}

        } else if (state == 20) { /* Active gameplay */

            if (!paused)

            {

                menuPhase = 1;openPauseMenu();

            } else

            if (pauseState == 0 && paused) {

                loadImages();menuPhase = 0;loadMap();playerX = -64;playerY = 115;state = 50;TileMap.scrollOffset = 0;countdown = 10;animCounter = 0;

            }

        }

    }


            /**
     * Loads all the text strings from the data file.
     */
    private void loadStrings(int index) {
        try {
            // The file layout is a UTF header, then for each group a signed byte count followed by
            // that many UTF strings. Nested groups store an outer count, then a count per row. The
            // read order must match the file exactly.
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/st0"));
            
            // 首先读取并跳过资源标识名称
            in.readUTF(); 

            soundNames = new String[in.readByte()];
            for (int i = 0; i < soundNames.length; i++) {
                soundNames[i] = in.readUTF();
            }
            menuItems = new String[in.readByte()];
            for (int i = 0; i < menuItems.length; i++) {
                menuItems[i] = in.readUTF();
            }
            dialogs = new String[in.readByte()];
            for (int i = 0; i < dialogs.length; i++) {
                dialogs[i] = in.readUTF();
            }
            helpLines = new String[in.readByte()];
            for (int i = 0; i < helpLines.length; i++) {
                helpLines[i] = in.readUTF();
            }
            this.dialogText = new String[in.readByte()][];
            for (int i = 0; i < dialogText.length; i++) {
                dialogText[i] = new String[in.readByte()];
                for (int j = 0; j < this.dialogText[i].length; j++) {
                    dialogText[i][j] = in.readUTF();
                }
            }
            this.credits2 = new String[in.readByte()][];
            for (int i = 0; i < credits2.length; i++) {
                credits2[i] = new String[in.readByte()];
                for (int j = 0; j < this.credits2[i].length; j++) {
                    credits2[i][j] = in.readUTF();
                }
            }
            this.extraText = new String[in.readByte()][];
            for (int i = 0; i < extraText.length; i++) {
                extraText[i] = new String[in.readByte()];
                for (int j = 0; j < this.extraText[i].length; j++) {
                    extraText[i][j] = in.readUTF();
                }
            }
            in.close(); 
            in = null; 
            // On any exception the arrays read so far stay filled, later ones keep their old
            // values, and cursor is not reset.
            System.gc();

            cursor = 0; 
        } catch (Exception e) {
        }
    }



    /**
     * The static TileMap.tiles is cleared first, so the tile array is always reallocated to the
     * new map's size. A stage outside 1 to 3 keeps the previous width and height.
     */
    private void loadMap() {try {TileMap.tiles = null;System.gc();if (stage == 1) {renderer.mapWidth = 256;renderer.mapHeight = 32;} else if (stage == 2) {renderer.mapWidth = 256;renderer.mapHeight = 64;} else if (stage == 3) {renderer.mapWidth = 256;renderer.mapHeight = 32;}

    // Calculate pixel width and pixel height

    renderer.pixelWidth = renderer.mapWidth << 3;

    // Tiles are 8 pixels, so 256 by 64 tiles gives 2048 by 512 pixels.
    renderer.pixelHeight = renderer.mapHeight << 3;

    // The map header is two unsigned bytes, each the log2 of a grid side. For example, 8 and 5
    // give a 256 by 32 grid of shorts. Any exception prints the stage number and leaves the map
    // partly read.
    DataInputStream in;if (menuPhase == 0) { // Title screen map

        // 如果是main menu，加载资源图片和图块地图

        renderer.tileImage = Image.createImage("/T1");in = new DataInputStream(getClass().getResourceAsStream("/1"));} else { // Normal levels

        in = new DataInputStream(getClass().getResourceAsStream("/" + stage));}/* 读取图块地图 */mapShift = (byte)in.readUnsignedByte();renderer.gridCols = (short)(1 << mapShift);renderer.gridRows = (short)(1 << in.readUnsignedByte());if (renderer.tiles == null) {renderer.tiles = new short[renderer.gridCols * renderer.gridRows];}for (int c = 0; c < renderer.tiles.length; c++ ) {renderer.tiles[c] = in.readShort();}in.close();in = null;System.gc();return;} catch (Exception m) {System.out.println("Map exception " + m + "which map " + stage );}}

    /**
     * Runs on its own thread: loadMode 0 starts a new game,
     * loadMode 1 loads the level map.
     */
    class GameLoader implements Runnable {

        public GameScreen game;

        /**
         * Building a loader starts its thread at once. game is the same object as the outer
         * GameScreen.
         */
        GameLoader() {
            game = GameScreen.this;new Thread(this).start();
        }

        public void run() {
            if (game.loadMode == 0) { /* Start a new game */
                try {
                    GameScreen.startLoading(game);
                    GameScreen.resetLevelState(game);
                    game.animCounter = 1;
                    menuPhase = 1;
                    GameScreen.elapsedTicks = -1;
                    cameraY = -1;
                    Level.checkpointIndex = -1;
                    bonus = 80;
                    frame = 0;
                    frameIndex = 0;
                    animFrame = 0;
                    facing = 0;
                    animIndex = 0;
                    selectedItem = -1;
                    loaded = true;
                    Level.collected = 0;
                    gameActive = 1;
                    // A saved position of (0, 0) is taken to mean no checkpoint. This fully resets
                    // score and bonuses and places the player at the stage's start.
                    if (savedX == 0 && savedY == 0) {
                        bestTime = 0;
                        maxTime = 0;
                        hitTimer = 0;
                        comboCount = -1;
                        deathCount = 0;
                        lives2 = 0;
                        score = 0;
                        bonusLevel = 0;
                        bonusIndex = -1;
                        bonusPower = 0;
                        Level.slots[0] = 0;
                        Level.slots[1] = 0;
                        if (stage == 1) {
                            playerX = -64;
                            playerY = 115;
                        } else if (stage == 2) {
                            playerX = 300;
                            playerY = 245;
                            facing = 4;
                        } else if (stage == 3) {
                            playerX = 100;
                            playerY = 120;
                        }
                        hasSave = 1;
                        savedX = playerX;
                        savedY = playerY;
                        // Pending bonus values become active and the pending ones are reset to 0
                        // and -1.
                        bonusLevel = levelBonus;
                        bonusPower = bonusPoints;
                        bonusIndex = nextSpecial;
                        levelBonus = 0;
                        bonusPoints = 0;
                        nextSpecial = -1;
                        // Before stage 4, an active bonus level overrides the index. For example,
                        // bonusLevel 2 gives index 11.
                        if (bonusLevel > 0 && stage < 4) {
                            bonusIndex = 9 + bonusLevel;
                        }
                    }
                    level.energy = 10;
                    level.energyMax = 20;
                    level.shake = 0;
                    level.barColor = 0xff0000;
                    // The flag is cleared here, so the check below fires only if saveSettings2 or
                    // spawnPlayer sets it again, or a retry was pending.
                    gameOverFlag = 0;
                    hasSave = 1;
                    saveSettings2();
                    GameScreen.spawnPlayer(GameScreen.this);
                    paused = false;
                    animCounter = 0;
                    if (gameOverFlag == 1 || retryFlag == 1) {
                        state = -100;
                        retryFlag = 0;
                        gameOverFlag = 0;
                    }
                } catch (Exception e) {
                    System.out.println(" 1 Exception loader " + e);
                }
            }
            if (game.loadMode == 1) { /* Load the level map */
                GameScreen.loadLevelData(game);
                /* Set up the map's dimensions */
                try {
                    if (stage == 1) {
                        renderer.mapWidth = 256;
                        renderer.mapHeight = 32;
                    } else if (stage == 2) {
                        renderer.mapWidth = 256;
                        renderer.mapHeight = 64;
                    } else if (stage == 3) {
                        renderer.mapWidth = 256;
                        renderer.mapHeight = 32;
                    }
                    /* Calculate pixel size */
                    renderer.pixelWidth = renderer.mapWidth << 3;
                    renderer.pixelHeight = renderer.mapHeight << 3;
                    DataInputStream in;
                    // Unlike loadMap, this reads the title map without loading the "/T1" image.
                    // Because tiles is not cleared first, an existing array is reused and its
                    // length decides how many tiles are read.
                    if (menuPhase == 0) {
                        in = new DataInputStream(this.getClass().getResourceAsStream("/1"));
                    } else {
                        in = new DataInputStream(this.getClass().getResourceAsStream("/" + stage));
                    }
                    /* Load the actual map layout */
                    mapShift = (byte) in.readUnsignedByte();
                    renderer.gridCols = (short) (1 << mapShift);
                    renderer.gridRows = (short) (1 << in.readUnsignedByte());
                    if (renderer.tiles == null) {
                        renderer.tiles = new short[renderer.gridCols * renderer.gridRows];
                    }
                    for (int n = 0; n < renderer.tiles.length; n++) {
                        renderer.tiles[n] = in.readShort();
                    }
                    in.close();
                    in = null;
                    System.gc();
                } catch (Exception e) {}
                // This must follow the map read, because menuPhase chose which map file to open.
                menuPhase = 1;
                GameScreen.elapsedTicks = -1;
                cameraY = -1;
                Level.checkpointIndex = -1;
                bonus = 80;
                frame = 0;
                frameIndex = 0;
                animFrame = 0;
                facing = 0;
                animIndex = 0;
                selectedItem = -1;
                loaded = true;
                Level.collected = 0;
                gameActive = 1;
                System.gc();
                // The checkpoint is reloaded before the player is moved to savedX and savedY
                // below.
                if (game.stage < 4 && game.retryFlag == 1) {
                    GameScreen.reloadCheckpoint(game);
                }
                game.hitTimer = 0;
                game.gameActive = 1;
                game.playerX = game.savedX;
                game.playerY = game.savedY;
                game.level.energy = 10;
                game.level.energyMax = 20;
                game.level.shake = 0;
                game.level.barColor = 0xff0000;
                game.gameOverFlag = 0;
                game.hasSave = 1;
                game.saveSettings2();
                GameScreen.spawnPlayer(game);
                game.paused = false;
                game.animCounter = 0;
                if (game.gameOverFlag == 1 || game.retryFlag == 1) {
                    game.state = -100;
                    game.retryFlag = 0;
                    game.gameOverFlag = 0;
                }
            }
        }
    }

}
