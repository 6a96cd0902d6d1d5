import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Canvas with its own thread: run() drives a few states and requests repaints, paint() draws and
 * advances most states, and unlisted states fall through to paintState.
 */
public class GameScreen extends Canvas implements Runnable {
    public GameMIDlet midlet;
    public int screenWidth;
    public int screenHeight;
    public static int frameTick = 0;
    public static byte menuMode = 0;
    public byte state;
    public byte loadPhase = 0;
    public byte cursor;
    public byte hasSave = 0;
    public static short elapsedTicks;
    public static String playerName;
    public boolean loaded;
    public short cellSize = 10;
    public short cellCount = 10;
    public byte lives = 0;
    public byte visibleLines = 1;
    public byte bonus;
    public int frame;
    public byte frameIndex;
    public int animFrame;
    public byte[][] animSequences;
    public byte[][] chunkTableB;
    public byte[][] tileData;
    public int offsetX;
    public int offsetY;
    public int auxCounter;
    public int bonusPoints;
    public int nextSpecial;
    public int bonusLevel;
    public int bonusPower = 0;
    public int bonusIndex = -1;
    public byte animDelay = 0;
    public byte actionTimer;
    public int lastSprite;
    public byte selectedItem = -1;
    public byte lives2;
    public byte levelNumber;
    public byte mapShift;
    public byte pose;
    public int ammo2;
    public Level level;
    public int cameraX;
    public int cameraY;
    public Player music;
    public byte arcStep = -1;
    public int menuIndex = -1;
    public int arcInterval = 15;
    public Image background;
    public int playerX;
    public int playerY;
    public byte stage = 4;
    public int animIndex;
    public byte facing;
    public byte hitFlag;
    public byte speed = 1;
    /**
     * Horizontal view shift added to playerX when rendering; state -2 keeps it between -32 and 32.
     */
    public byte ammo;
    public byte attackCharge;
    public byte airTime;
    public byte deathTimer;
    public byte attackPhase;
    public byte optionIndex = 1;
    public int savedX;
    public int savedY;
    public TileMap renderer;
    public int score;
    public int lastScore;
    public byte insertIndex;
    public int bestTime = 9999;
    public int maxTime = 99;
    public long lastKeyTime;
    public int hitTimer;
    public int comboCount;
    public boolean hasDialog;
    public byte deathCount;
    public int FIRE = 20;
    public byte initialized = 0;
    public String[] menuItems;
    public String[] dialogs;
    public String[] helpLines;
    public String[][] dialogText;
    public String[][] credits2;
    public String[][] extraText;
    public String[] soundNames;
    public byte animCounter;
    public Image overlayImage;
    public Image fontImage;
    public Image smallFontImage;
    public Image backgroundImage;
    public Image iconImage;
    public Image arrowImage;
    public Image buttonImage;
    public Image heroImage;
    public String[] playerNames = new String[]{"Ronie", "Chris", "Scott", "Alice", "Tania"};
    public int[] highScores = new int[]{2500, 2000, 1500, 1000, 500};
    public byte menuPhase = 0;
    public String inputName = "";
    public char inputChar = ' ';
    public int lastKey = 999;
    public byte actionType;
    public boolean cursorBlink;
    public boolean isGameOver;
    public String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public byte lineIndex = 0;
    public byte charIndex = 0;
    public byte equipped = 0;
    public short timeBonus = 0;
    public byte enemiesLeft = 0;
    public boolean running = true;
    public Thread gameThread = null;
    public GameLoader loaderThread = null;
    public byte loadMode = 0;
    public byte gameOverFlag = 0;
    public byte retryFlag = 0;
    public static long lastFrameTime = 0L;
    public byte gameActive = 0;
    public byte isMoving = 0;
    public boolean canScrollDown;
    public boolean canScrollUp;
    public boolean paused = false;
    public short countdown = 0;
    public byte difficultyLevel = 1;
    public byte pausePhase = 0;
    public byte cursorStep = 1;
    public String[][] credits = (String[][]) null;
    public byte transitionTimer = 0;
    public int menuOffset = 0;

    public GameScreen(GameMIDlet midlet) {
        // Full screen is set first; the size below is fixed at 176 by 208 rather than read from
        // the canvas.
        super.setFullScreenMode(true);
        this.midlet = midlet;
        this.screenWidth = 176;
        this.screenHeight = 208;
        this.canScrollDown = true;
        this.canScrollUp = true;
        this.cursor = 0;

        try {
            // All resources load inside one try, so if one throws, the loads after it are skipped
            // and those fields stay null; the rest of the constructor still runs.
            this.heroImage = Image.createImage("/Tom.png");
            this.backgroundImage = Image.createImage("/ig");
            this.arrowImage = Image.createImage("/arr");
            this.buttonImage = Image.createImage("/btt");
            this.overlayImage = Image.createImage("/fo");
            this.fontImage = Image.createImage("/font");
            this.smallFontImage = Image.createImage("/font1");
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/audio/Brucelee.mid"), "audio/midi");
            this.music.realize();
            // The map area is the screen minus the 40-pixel bottom panel: 208 - 40 = 168 pixels
            // high.
            this.renderer = new TileMap((short) this.screenWidth, (short) (this.screenHeight - 40));
            TileMap.init();
            TileMap.tileWidth = 24;
            TileMap.tileHeight = 22;
        } catch (Exception e) {
        }

        this.frame = 0;
        this.animCounter = 0;
        this.state = 1;
        this.level = new Level(this);
        this.loadStrings(0);
        this.loaded = false;
        // The thread starts last, after state, level and strings are set, because run() reads them
        // at once.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public void run() {
        while (this.running) {
            switch (this.state) {
                case -2:
                    if (this.countdown < 1) {
                        // Once countdown has run out, ammo is pushed in steps of 4 toward +32 for
                        // facing 0 or toward -32 for facing 4; otherwise it eases back toward 0.
                        // Paint adds ammo to playerX as the render x, so this shifts the view
                        // sideways. Starting from 0 the value stays a multiple of 4, so 32, -32
                        // and 0 are hit exactly; 8 steps reach a limit.
                        if (this.facing == 0) {
                            if (this.ammo < 32) {
                                this.ammo = (byte) (this.ammo + 4);
                            }
                        } else if (this.facing == 4 && this.ammo > -32) {
                            this.ammo = (byte) (this.ammo - 4);
                        }
                    } else if (this.facing == 0) {
                        if (this.ammo > 0) {
                            this.ammo = (byte) (this.ammo - 4);
                        }
                    } else if (this.facing == 4 && this.ammo < 0) {
                        this.ammo = (byte) (this.ammo + 4);
                    }
                    this.repaint();
                    // serviceRepaints blocks until paint has run, so each loop pass matches one
                    // painted frame; most per-state logic runs inside paint.
                    this.serviceRepaints();
                    break;
                case 20:
                    // When not paused, the scene is reset and the enemiesLeft and timeBonus totals
                    // are zeroed on every pass, which calculateScore depends on because it only
                    // adds to enemiesLeft.
                    if (!this.paused) {
                        this.menuPhase = 1;
                        this.resetScene();
                        this.enemiesLeft = 0;
                        this.timeBonus = 0;
                    } else if (this.pausePhase == 0 && this.paused) {
                        this.menuPhase = 0;
                        this.loadMap();
                        this.repaint();
                        this.serviceRepaints();
                        this.playerX = -64;
                        this.playerY = 115;
                        this.state = 50;
                        TileMap.scrollOffset = 0;
                        this.countdown = 10;
                        this.animCounter = 0;
                        this.pausePhase = 1;
                    }
                    this.repaint();
                    break;
                default:
                    this.repaint();
                    this.serviceRepaints();
            }
        }

    }

    /**
     * Each state both draws and advances its own counters and state, so the paint rate sets the
     * game speed. Any exception is caught and logged for that frame, and the next paint runs the
     * same state again.
     */
    public void paint(Graphics g) {
        System.out.println("page " + this.state);

        try {
            switch (this.state) {
                case -100:
                    // transitionTimer goes up once per paint. Values 0 to 19 show the loading
                    // message, 20 draws nothing, and 21 finishes: state 0 is entered with the
                    // timer at -1, which the increment below turns into 0.
                    if (this.transitionTimer > 19 || this.transitionTimer == -1) {
                        if (this.transitionTimer > 20) {
                            this.drawFrame(g);
                            this.animCounter = 0;
                            this.transitionTimer = -1;
                            this.saveSettings2();
                            TileMap.scrollOffset = 0;
                            this.renderer.render((short) (this.playerX + this.ammo), (short) (this.playerY - 2));
                            this.state = 0;
                            this.loadMode = 0;
                            // The loader thread reference is dropped only after a retry or a game
                            // over, before the collector runs.
                            if (this.retryFlag == 1 || this.gameOverFlag == 1) {
                                this.loaderThread = null;
                            }

                            System.gc();
                        }
                    } else {
                        this.drawFrame(g);
                        if (this.dialogText[6][14] != null) {
                            this.drawText(g, this.dialogText[6][14], this.screenWidth >> 1, this.screenHeight >> 1, 20);
                        }
                    }

                    ++this.transitionTimer;
                    return;
                case -98:
                    g.setColor(0);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);

                    for (int line = 0; line < this.soundNames.length; ++line) {
                        this.drawText(g, this.soundNames[line], this.screenWidth >> 1, 15 + line * 19, 20);
                    }

                    // Create the default save slot if none exists yet
                    if (this.animCounter == 0) {
                        try {
                            // Builds the default save record. Write order: a byte, two ints, six
                            // bytes, three bytes, two ints, a byte, bestTime and maxTime as ints,
                            // a byte, then four tables and two trailing bytes. Each table is a
                            // short row count followed by rows, each row a short length of 20 and
                            // then 20 shorts. With 10, 50, 20 and 20 rows this is 36 + 4208 + 2 =
                            // 4246 bytes, and any reader must consume the fields in exactly this
                            // order.
                            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                            DataOutputStream out = new DataOutputStream(byteStream);
                            RecordStore slotStore = RecordStore.openRecordStore("Slot", true);
                            out.writeByte(7);
                            out.writeInt(5000);
                            out.writeInt(5000);

                            for (int k = 0; k < 6; ++k) {
                                out.writeByte(-120);
                            }

                            out.writeByte(0);
                            out.writeByte(-10);
                            out.writeByte(-120);
                            out.writeInt(99999999);
                            out.writeInt(99999999);
                            out.writeByte(-100);
                            out.writeInt(this.bestTime);
                            out.writeInt(this.maxTime);
                            out.writeByte(-100);
                            out.writeShort(10);

                            for (int row = 0; row < 10; ++row) {
                                out.writeShort(20);
                                for (int col = 0; col < 20; ++col) {
                                    out.writeShort(9999);
                                }
                            }

                            out.writeShort(50);

                            for (int row = 0; row < 50; ++row) {
                                out.writeShort(20);
                                for (int col = 0; col < 20; ++col) {
                                    out.writeShort(9999);
                                }
                            }

                            out.writeShort(20);

                            for (int row = 0; row < 20; ++row) {
                                out.writeShort(20);
                                for (int col = 0; col < 20; ++col) {
                                    out.writeShort(9999);
                                }
                            }

                            out.writeShort(20);

                            for (int row = 0; row < 20; ++row) {
                                out.writeShort(20);
                                for (int col = 0; col < 20; ++col) {
                                    out.writeShort(9999);
                                }
                            }

                            out.writeByte(-120);
                            out.writeByte(-120);
                            out.flush();
                            byte[] data = byteStream.toByteArray();
                            // The record is added only when the store is empty, so an existing
                            // save is never replaced by these defaults.
                            if (slotStore.getNumRecords() == 0) {
                                slotStore.addRecord(data, 0, data.length);
                            }

                            slotStore.closeRecordStore();
                            out.close();
                            out = null;
                            byteStream.close();
                            byteStream = null;
                            System.gc();
                        } catch (Exception e) {
                            System.out.println("here craeting dummy " + e);
                        }
                    }

                    // Create the default high score table if none exists yet
                    if (this.animCounter == 15) {
                        try {
                            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                            new DataOutputStream(byteStream);
                            ByteArrayOutputStream byte2 = new ByteArrayOutputStream();
                            DataOutputStream out = new DataOutputStream(byte2);

                            // Five name and score pairs, written in the order of the default
                            // arrays, which run from highest to lowest score; both arrays must
                            // hold at least five entries.
                            for (byte entry = 0; entry < 5; ++entry) {
                                out.writeUTF(this.playerNames[entry]);
                                out.writeInt(this.highScores[entry]);
                            }

                            out.writeByte(0);
                            out.writeByte(0);
                            out.flush();
                            byte[] slot0 = byte2.toByteArray();
                            RecordStore settingData = RecordStore.openRecordStore("settingData", true);
                            // Added only when the store is empty, so an existing score table is
                            // kept.
                            if (settingData.getNumRecords() == 0) {
                                settingData.addRecord(slot0, 0, slot0.length);
                            }

                            settingData.closeRecordStore();
                            out.close();
                            out = null;
                            byte2.close();
                            byte2 = null;
                        } catch (Exception e) {
                        }

                        // Runs after both default records have had their chance to be written,
                        // even when writing threw, since it sits outside the try.
                        this.loadData();
                        this.loadImages();
                    }

                    // animCounter rises by one per paint, so this screen lasts 60 paints; the two
                    // store writes happen at counts 0 and 15, on separate frames.
                    ++this.animCounter;
                    if (this.animCounter >= 60) {
                        // offsetX and offsetY, used as arrow positions during the splash, are
                        // reset to the screen centre before state 3.
                        this.offsetX = this.screenWidth >> 1;
                        this.offsetY = this.screenHeight >> 1;
                        this.loadSettings2();
                        this.level = new Level(this);
                        this.state = 3;
                        this.animCounter = -1;
                    }

                    g.setColor(16711680);
                    // The red bar grows one pixel on each side per paint; at count 59 it spans 118
                    // pixels centred on the screen.
                    g.drawLine(this.screenWidth / 2 - this.animCounter, 160, this.screenWidth / 2 + this.animCounter, 160);
                    g.drawLine(this.screenWidth / 2 - this.animCounter, 161, this.screenWidth / 2 + this.animCounter, 161);
                    return;
                case -51:
                    this.drawFrame(g);
                    this.drawText(g, "\u6e38\u620f\u7ed3\u675f", this.screenWidth >> 1, this.screenHeight >> 1, 20);
                    this.drawText(g, "\u5b8c\u6210", 10, this.screenHeight - 26, 30);
                    return;
                case -1:
                    TileMap.graphics = g;
                    this.renderer.render((short) (this.playerX + this.ammo), (short) (this.playerY - 2));
                    g.setColor(0);
                    g.fillRect(0, this.screenHeight - 40, this.screenWidth, 40);
                    g.setColor(210, 123, 78);
                    g.drawRect(1, this.screenHeight - 40, this.screenWidth - 3, 38);
                    // A non-negative elapsedTicks selects a level object; when that object has
                    // type 16 and 1 in slot 5, its credits2 text, chosen by slot 4, fills the
                    // panel at 9-pixel spacing. Otherwise the HUD is drawn, but only on screens
                    // wider than 128 pixels.
                    if (elapsedTicks >= 0 && this.level.objects[elapsedTicks][0] == 16 && this.level.objects[elapsedTicks][5] == 1) {
                        for (int line = 0; line < this.credits2[this.level.objects[elapsedTicks][4]].length; ++line) {
                            this.drawText(g, this.credits2[this.level.objects[elapsedTicks][4]][line], this.screenWidth >> 1, this.screenHeight - 38 + line * 9, 20);
                        }
                    } else if (this.screenWidth > 128) {
                        this.drawHud(g);
                    }

                    return;
                case 0:
                    TileMap.graphics = g;
                    this.renderer.render((short) (this.playerX + this.ammo), (short) (this.playerY - 2));
                    // animIndex chooses the update set: -7 dying, -6 attack, -4 actors only with
                    // no player update, -3 only the level layers with no actor updates; any other
                    // value runs the full player, clock and score-popup update.
                    switch (this.animIndex) {
                        case -7:
                            this.updateActors();
                            this.drawDying();
                            break;
                        case -6:
                            this.updateActors();
                            this.drawAttack();
                            break;
                        case -4:
                            this.updateActors();
                            break;
                        case -3:
                            this.level.drawBackground();
                            this.level.drawObjects();
                            this.level.drawEnemies();
                            this.level.drawEffects();
                            break;
                        default:
                            this.updateActors();
                            this.updatePlayer();
                            this.drawPlayer();
                            this.updateClock();
                            this.updateScorePopup();
                    }

                    g.setColor(0);
                    // The panel here is 45 pixels tall, 5 more than in state -1.
                    g.fillRect(0, this.screenHeight - 45, this.screenWidth, 45);
                    g.setColor(210, 123, 78);
                    g.drawRect(1, this.screenHeight - 43, this.screenWidth - 3, 37);
                    int textOffset = 38;
                    if (elapsedTicks >= 0 && this.level.objects[elapsedTicks][0] == 16 && this.level.objects[elapsedTicks][5] == 1) {
                        int row = 0;
                        if (this.credits2[this.level.objects[elapsedTicks][4]].length <= 2) {
                            textOffset = this.credits2[this.level.objects[elapsedTicks][4]].length == 1 ? 25 : 30;
                        }

                        // lives holds the first visible message line and visibleLines the window
                        // size.
                        int line = this.lives;

                        while (line < this.credits2[this.level.objects[elapsedTicks][4]].length && line < this.lives + this.visibleLines) {
                            this.drawText(g, this.credits2[this.level.objects[elapsedTicks][4]][line], this.screenWidth >> 1, this.screenHeight - textOffset + row * 16 - 10, 20);
                            ++line;
                            ++row;
                        }

                        this.hasDialog = false;
                    } else if (this.screenWidth > 128) {
                        this.drawHud(g);
                        this.hasDialog = true;
                    }

                    // Scroll the message text when it has more lines than fit
                    if (elapsedTicks >= 0 && this.level.objects[elapsedTicks][0] == 16 && this.level.objects[elapsedTicks][5] == 1 && this.credits2[this.level.objects[elapsedTicks][4]].length > this.visibleLines) {
                        // cellCount counts paints down to 0; on the next paint the window moves
                        // one line and the count restarts at cellSize. With cellSize 10 each
                        // position is held 11 paints. When the window would run past the last line
                        // it wraps to 0, so 3 lines with a window of 1 start at 0, 1, 2, 0.
                        if (this.cellCount > 0) {
                            --this.cellCount;
                        } else {
                            ++this.lives;
                            if (this.lives + this.visibleLines > this.credits2[this.level.objects[elapsedTicks][4]].length) {
                                this.lives = 0;
                            }

                            this.cellCount = this.cellSize;
                        }
                    }

                    // The player name shows only with the HUD, not with a message, and only while
                    // maxTime is under 60.
                    if (this.hasDialog && this.maxTime < 60) {
                        this.drawText(g, playerName, 5, this.screenHeight - 24, 30);
                    }

                    return;
                case 1:
                    int limit = 60;
                    int begin = (this.screenWidth >> 1) - (limit >> 1);
                    g.setColor(0);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // Splash timeline on animCounter: 0 to 29 the hero image on white, 30 to 49
                    // the background with the arrow animation, 50 and up the two-choice prompt.
                    if (this.animCounter >= 0 && this.animCounter < 30) {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        g.drawImage(this.heroImage, this.screenWidth >> 1, this.screenHeight >> 1, 1 | 2);
                    }

                    if (this.animCounter >= 30 && this.animCounter < 50) {
                        if (this.animCounter == 30) {
                            // The hero image is released at 30 and not drawn again; animCounter
                            // moves in even steps from 0, so this exact test is reached.
                            this.heroImage = null;
                        }

                        System.gc();
                        g.drawImage(this.backgroundImage, this.screenWidth >> 1, this.screenHeight >> 1, 1 | 2);
                        this.drawArrows(g);
                    } else if (this.animCounter >= 50) {
                        this.drawText(g, "\u662f\u5426\u8981", this.screenWidth >> 1, (this.screenHeight >> 1) - 20, 17);
                        this.drawText(g, "\u5f00\u542f\u58f0\u97f3\uff1f", this.screenWidth >> 1, this.screenHeight >> 1, 17);
                        this.drawText(g, "\u662f\u7684", 10, this.screenHeight - 26, 30);
                        this.drawText(g, "\u4e0d", this.screenWidth - 20, this.screenHeight - 26, 30);
                    }

                    ++this.frame;
                    // The counter advances only on paints where bit 1 of frame is clear, two of
                    // every four, so 30 steps to the cap of 60 take about 60 paints.
                    if ((this.frame & 2) == 0) {
                        if (this.animCounter < limit) {
                            this.animCounter = (byte) (this.animCounter + 2);
                        } else {
                            this.animCounter = (byte) limit;
                        }
                    }
                    break;
                case 20:
                case 100:
                    // menuMode is cleared here, so state 51 starts on its first results page.
                    menuMode = 0;
                    this.drawFrame(g);
                    if (this.dialogText[6][14] != null) {
                        this.drawText(g, this.dialogText[6][14], this.screenWidth >> 1, this.screenHeight >> 1, 20);
                    }
                    break;
                case 50:
                    // The map is drawn 30 pixels higher; the cutscene is drawn with the shift
                    // undone, and the last translate leaves the net translation at zero.
                    g.translate(0, -30);
                    TileMap.graphics = g;
                    this.renderer.render((short) this.playerX, (short) (this.playerY - 2));
                    if (this.paused) {
                        this.renderTraining(g);
                    } else {
                        g.translate(0, 30);
                        this.drawCutscene(g);
                        g.translate(0, -30);
                    }

                    g.translate(0, 30);
                    return;
                case 51:
                    // Page 0 shows playerName, enemiesLeft, Level.hitCount and bonus times 10, the
                    // same amount calculateScore adds; page 1 shows deathCount, timeBonus and
                    // lastScore.
                    if (menuMode == 0) {
                        this.drawFrame(g);
                        this.drawText(g, this.dialogText[7][0], this.screenWidth / 2, 30, 20);
                        this.drawText(g, this.dialogText[7][1] + playerName, this.screenWidth / 2, 55, 20);
                        this.drawText(g, this.dialogText[7][2] + Integer.toString(this.enemiesLeft), this.screenWidth / 2, 75, 20);
                        this.drawText(g, this.dialogText[7][3] + Integer.toString(Level.hitCount), this.screenWidth / 2, 95, 20);
                        this.drawText(g, this.dialogText[7][4] + Integer.toString(this.bonus * 10), this.screenWidth / 2, 115, 20);
                        this.drawText(g, this.dialogText[7][8], 5, this.screenHeight - 26, 30);
                    } else if (menuMode == 1) {
                        this.drawFrame(g);
                        this.drawText(g, this.dialogText[7][0], this.screenWidth / 2, 30, 20);
                        this.drawText(g, this.dialogText[7][5] + Integer.toString(this.deathCount), this.screenWidth / 2, 55, 20);
                        this.drawText(g, this.dialogText[7][6] + Integer.toString(this.timeBonus), this.screenWidth / 2, 75, 20);
                        this.drawText(g, this.dialogText[7][7] + Integer.toString(this.lastScore), this.screenWidth / 2, 95, 20);
                        this.drawText(g, this.dialogText[7][8], 5, this.screenHeight - 26, 30);
                    }

                    return;
                case 111:
                    this.drawFrame(g);

                    int line;
                    // line is kept after the loop so the question lands one row below the last
                    // credits2[32] line.
                    for (line = 0; line < this.credits2[32].length; ++line) {
                        this.drawText(g, this.credits2[32][line], this.screenWidth / 2, this.screenHeight / 2 - 20 + line * 20, 17);
                    }

                    this.drawText(g, this.dialogText[3][0] + " ?", this.screenWidth / 2, this.screenHeight / 2 - 20 + line * 20, 17);
                    this.drawText(g, this.dialogText[6][7], 10, this.screenHeight - 26, 30);
                    // Right-aligns the label by taking about 7 pixels per character, ending 10
                    // pixels from the right edge.
                    this.drawText(g, this.dialogText[6][8], this.screenWidth - 10 - 7 * this.dialogText[6][8].length(), this.screenHeight - 26, 30);
                    return;
                default:
                    this.paintState(g);
            }
        } catch (Exception e) {
            System.out.println(" 1 Exception paint " + this.state + " " + e);
        }

    }

    /**
     * Adds the level result to score, then adds the whole new score to lastScore. enemiesLeft is
     * only added to here, so it must be zeroed beforehand, as state 20 does. Example: bonus 12,
     * maxTime 2, deathCount 1 adds 120 + 400 - 100 = 420 to score.
     */
    public void calculateScore() {
        for (int i = 0; i < this.level.enemies.length; ++i) {
            // An enemy whose slot 1 holds -1000 is counted.
            if (this.level.enemies[i][1] == -1000) {
                ++this.enemiesLeft;
            }
        }

        // maxTime below 2 gives 500, 2 gives 400, 3 gives 200, 4 gives 100; 5 and above leave
        // timeBonus unchanged.
        if (this.maxTime < 6) {
            if (this.maxTime < 2) {
                this.timeBonus = 500;
            } else if (this.maxTime < 3) {
                this.timeBonus = 400;
            } else if (this.maxTime < 4) {
                this.timeBonus = 200;
            } else if (this.maxTime < 5) {
                this.timeBonus = 100;
            }
        }

        this.score += this.bonus * 10;
        this.score += this.timeBonus;
        this.score -= this.deathCount * 100;
        this.lastScore += this.score;
        this.frame = 2;
    }

    /**
     * One step of the splash arrow animation. playerX is the step counter; playerY, offsetX,
     * offsetY and score hold the x positions of the four pieces. Drawing happens before the
     * switch, so a position set at step n is first used at step n+1, and steps past 20 change
     * nothing further.
     */
    private void drawArrows(Graphics g) {
        try {
            Thread.sleep(10L);
        } catch (Exception e) {
        }

        g.setColor(0);
        // Clears the strip from y 157 to the bottom before drawing the pieces.
        g.fillRect(0, 157, this.screenWidth, this.screenHeight - 157);
        // Pieces appear in turn: the first from step 0, the second after step 3, the third after
        // 9, the fourth after 14.
        if (this.playerX >= 0) {
            // Each piece is drawn through a clip of its own size, and the clip is reset to the
            // full screen afterwards so later drawing is not cut off.
            g.setClip(this.playerY, 163, 55, 11);
            g.drawImage(this.buttonImage, this.playerY, 163, 20);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        if (this.playerX > 3) {
            g.setClip(this.offsetX, 177, 34, 15);
            g.drawImage(this.arrowImage, this.offsetX, 177, 20);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        if (this.playerX > 9) {
            g.setClip(this.offsetY, 163, 55, 11);
            g.drawImage(this.buttonImage, this.offsetY - 55, 163, 20);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        if (this.playerX > 14) {
            g.setClip(this.score, 177, 34, 15);
            g.drawImage(this.arrowImage, this.score - 33, 177, 20);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        switch (this.playerX) {
            case 0:
                this.playerY = 0;
                break;
            case 1:
                this.playerY = 16;
                break;
            case 2:
                this.playerY = 32;
                break;
            case 3:
                this.offsetX = 0;
                break;
            case 4:
                this.offsetX = 23;
                break;
            case 5:
                this.offsetX = 63;
                break;
            case 6:
                this.offsetX = 103;
                break;
            case 7:
                this.offsetX = 123;
                break;
            case 8:
                this.offsetY = 148;
                break;
            case 9:
                this.offsetY = 128;
                break;
            case 10:
                this.offsetY = 108;
                break;
            case 11:
                this.offsetY = 98;
                break;
            case 12:
                this.offsetY = 88;
                break;
            case 13:
                this.offsetY = 98;
                break;
            case 14:
                this.score = 0;
                break;
            case 15:
                this.score = 19;
                break;
            case 16:
                this.score = 49;
                break;
            case 17:
                this.score = 99;
                break;
            case 18:
                this.score = 119;
                break;
            case 19:
                this.score = 122;
                break;
            case 20:
                this.score = 119;
        }

        ++this.playerX;
    }
}
