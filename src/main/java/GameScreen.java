/*
 * Runs a canvas game whose constructor starts a thread that calls run every 40 ms. run nudges a
 * few states and requests repaints, and paint switches on state to draw every screen, passing
 * plain menus to paintState. Key events also switch on state: menu keys change cursor or state at
 * once, while play keys wait in pendingKey until updatePlayer runs inside the next paint. Level
 * tables sit in level and the tile grid in static TileMap fields; loader runnables on their own
 * threads fill both, then hand over through state -100. Progress is kept in two record stores,
 * Slot and settingData, each holding one record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen extends Canvas implements Runnable {
    /**
     * Owning MIDlet. The exit question screen calls its exit method, and this class uses it for
     * nothing else.
     */
    public GameMIDlet midlet;
    /**
     * Fixed to 176 by the constructor rather than read from the canvas, so every layout position
     * below assumes a 176 by 208 screen.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Static key slot for play. keyPressed stores a raw digit, star or pound code, or else a MIDP
     * game action, and updatePlayer reads it on the next paint. 0 means no key, and many animation
     * states set it back to 0 once they have used it.
     */
    public static int pendingKey = 0;
    /**
     * Page of the results screen, 0 or 1. It is static, so its value carries from one visit of
     * that screen to the next.
     */
    public static byte resultsPage = 0;
    /**
     * Screen state that run, paint, keyPressed, hideNotify and showNotify all switch on. For
     * example 0 is play, 4 the main menu, 20 and 50 the cutscene or training, 51 the results, 100
     * and -100 the loading hand-over, and 111 the question shown after a death.
     */
    public byte state;
    /**
     * Set to 1 when play is paused, and to 0 when quitting to the main menu or answering the
     * question after a death.
     */
    public byte loadPhase = 0;
    /**
     * Shared selection index: the highlighted row in menus, the first visible line in scrolling
     * text and training text, and the level index in level select. Each screen resets or sets it
     * when it is entered, so its value does not carry meaning across screens.
     */
    public byte cursor;
    /**
     * 1 once a level has been started. It is stored in settingData, and while it is 0 the game
     * menu skips its first entry.
     */
    public byte hasSave = 0;
    /**
     * Row of level.objects whose text the bottom panel shows, or -1 for none. Paint shows it only
     * for a type 16 row whose column 5 is 1, so setting it alone does not show anything.
     */
    public static short messageIndex;
    /**
     * Play time as MM:SS, rebuilt by updateClock and shown in the HUD and on the first results
     * page.
     */
    public static String clockText;
    /**
     * Set true by the loaders once a level is in place; handleFloorTile runs only after that.
     */
    public boolean loaded;
    /**
     * Paints that each scroll position of a long message is held; it is copied into scrollTimer
     * after every step.
     */
    public short scrollDelay = 10;
    public short scrollTimer = 10;
    /**
     * First message line shown in the panel; it wraps to 0 once the window passes the last line.
     */
    public byte messageLine = 0;
    /**
     * Number of message lines the panel shows at once.
     */
    public byte visibleLines = 1;
    /**
     * Hit points from 0 to 80. The loaders and the retry path refill it to 80, falls and floor
     * hazards subtract, and the HUD draws a black strip 80 - health pixels wide over its bar.
     */
    public byte health;
    /**
     * Tick counter of the current animation state. updatePlayer and its helpers compare it with
     * fixed numbers to pick sprites, and many states set it to 0 or -1 when they end. The splash
     * and calculateScore reuse it too.
     */
    public int frame;
    /**
     * Position inside animSequences[animIndex] that updateAnimation has reached.
     */
    public byte frameIndex;
    /**
     * Sprite id passed to drawTile for the player. drawWeaponLines and drawFigure also map it to
     * their overlay rows, so a sprite with no entry there draws no weapon.
     */
    public int animFrame;
    /**
     * Per-state frame lists loaded from /ossb. The last byte of each row is the tick delay, so a
     * row of n bytes holds n - 1 sprites.
     */
    public byte[][] animSequences;
    /**
     * Line segments loaded from /ossb, four bytes each: x1, y1, x2, y2, with x mirrored about 24
     * when facing 4.
     */
    public byte[][] weaponLines;
    /**
     * Stick figure poses loaded from /ossb; drawFigure reads up to 32 bytes of a row as eight line
     * segments.
     */
    public byte[][] figurePoses;
    /**
     * Player offset within the view. getTile and every player draw call add it to viewX, so viewX
     * + offsetX is the player's map x.
     */
    public int offsetX;
    /**
     * Vertical counterpart: viewY + offsetY is the player's map y, and the ground probes look 24
     * pixels below that point.
     */
    public int offsetY;
    /**
     * Weapon to equip on the next fresh level start. The loaders copy these three into the active
     * weapon fields and then clear them.
     */
    public int pendingWeapon;
    public int pendingWeaponPower;
    public int pendingWeaponIndex;
    /**
     * Carried weapon: 0 for none, 1 or 2 for the two kinds, which choose attack states and which
     * overlay drawPlayer adds.
     */
    public int weaponType;
    /**
     * Width in pixels of the red weapon bar in the HUD.
     */
    public int weaponPower = 0;
    /**
     * Row of level.objects holding the carried weapon, or -1. Dropping it writes the player's
     * position and facing into that row.
     */
    public int weaponIndex = -1;
    /**
     * Selector for drawEffect, 0 for none. drawEffect clears it after drawing, so an effect shows
     * for one frame per setting.
     */
    public byte effectType = 0;
    /**
     * Jump modifier: 8 marks a jump started with no stars, 20 to 22 a kick in the air, and 19 a
     * finished kick; landing sets it to 0. State 29 reuses it as a 0 or 1 probe result.
     */
    public byte actionTimer;
    /**
     * Sprite drawn in the previous tick of states 26 and 27; it is drawn again before the new one,
     * and 0 means none.
     */
    public int lastSprite;
    /**
     * Open selection index, -1 for none; while it is 0 or more, keys during play are dropped.
     */
    public byte selectedItem = -1;
    /**
     * Stars held. The key 1 action spends one through state 28, and with none left it starts a
     * jump with actionTimer 8 instead.
     */
    public byte stars;
    /**
     * Flag read by state 17: when it is 1, that state ends at frame 21 and the flag goes back to
     * 0.
     */
    public byte levelNumber;
    /**
     * Log2 of the map's column count, from the map header. A tile index is (y >> 3 << mapShift) +
     * (x >> 3).
     */
    public byte mapShift;
    /**
     * Facing at the last sideways key. In state 3 a sideways key moves on to state 33 only when it
     * matches the new facing.
     */
    public byte pose;
    /**
     * Pixels still to slide sideways during state 14; each tick moves a third of it plus one.
     */
    public int pushVelocity;
    /**
     * Level tables (platforms, objects, enemies, keyDoors) and the per-tick level updates.
     * loadLevelTables fills them from fixed data and loadGame from the save.
     */
    public Level level;
    /**
     * Copy of pendingKey during play, cleared on key release. Cutscene blocks reuse it to hold the
     * speaker icon's sprite id.
     */
    public int cameraX;
    /**
     * Row of level.platforms the player rides, or -1; checkGround, findGap and the gravity check
     * read it only when it is 0 or more.
     */
    public int platformIndex;
    /**
     * MIDI player realized in the constructor. It starts only when sound is chosen, and the logo
     * screen stops and releases it.
     */
    public Player music;
    /**
     * Red steps drawn on the round timer, -1 while idle; at 45 the circle is full.
     */
    public byte arcStep = -1;
    /**
     * Round timer ticks: negative is idle, 0 to 19 slides the disc in, 20 and up runs the timer,
     * and 8000 and up is the wait after it fills.
     */
    public int roundTicks = -1;
    /**
     * Ticks per red step of the round timer.
     */
    public int arcInterval = 15;
    /**
     * HUD strip image (/h) drawn by drawKeyControls.
     */
    public Image background;
    /**
     * Map x origin of the player; the map is rendered at viewX + lookAhead. The splash reuses it
     * as the step counter of drawArrows.
     */
    public int viewX;
    /**
     * Map y origin of the player; the map is rendered at viewY - 2.
     */
    public int viewY;
    /**
     * Current level. It starts at 4; 1 to 3 pick the tables, map size, start position and cutscene
     * file, and several checks apply only below 4.
     */
    public byte stage = 4;
    /**
     * Player animation state; updatePlayer switches on it every tick. Negative values cover jumps,
     * falls and special moves, and updateAnimation sends finished states back to 0 or 3.
     */
    public int animIndex;
    /**
     * 0 for facing +x and 4 for -x. 1 - (facing >> 1) turns it into the direction 1 or -1, and
     * facing ^ 4 flips it.
     */
    public byte facing;
    /**
     * Walk counter, +2 per tick in states 1 and 33. At 18 a walk becomes the run state 2, and at 6
     * state 33 becomes 5.
     */
    public byte hitFlag;
    public byte speed = 1;
    /**
     * Horizontal view shift added to viewX when rendering; state -2 keeps it between -32 and 32.
     */
    public byte lookAhead;
    /**
     * Charge built while holding down in state 3, +4 per tick while under 50. updatePhysics drains
     * it by 4 whenever pendingKey is neither 6 nor 56.
     */
    public byte attackCharge;
    /**
     * Ticks spent falling. Long falls switch to sprite 39 and cost health on landing.
     */
    public byte airTime;
    /**
     * Highest selectable index in level select; stored in settingData.
     */
    public byte unlockedLevel;
    /**
     * Cutscene part within a stage, used in the cutscene file name. Level starts set it to 1;
     * stage 1 with phase 2 leads straight to scoring.
     */
    public byte cutscenePhase;
    /**
     * Sound option, 0 or 1. It picks which of menuTexts[4][0] and [4][1] appears as the pause
     * menu's second entry.
     */
    public byte optionIndex = 1;
    /**
     * Restart position. Both 0 tells a loader to start the level fresh; the loaders then store the
     * start point here, and loadGame fills it from the save.
     */
    public int savedX;
    public int savedY;
    /**
     * Tile map view sized to the screen minus the 40-pixel panel. Many TileMap members are static
     * and are reached both through this reference and through the class.
     */
    public TileMap renderer;
    /**
     * Score of the current level; calculateScore adds its bonuses and folds it into totalScore.
     */
    public int score;
    public int totalScore;
    /**
     * High score slot opened by insertScore and later filled by handleNameKey.
     */
    public byte insertIndex;
    /**
     * Play clock. The defaults 9999 and 99 are what the loading screen writes into the first save
     * record; loaders set both to 0 on a fresh start.
     */
    public int clockSeconds = 9999;
    public int clockMinutes = 99;
    /**
     * Millisecond timestamp: in play the last clock tick, in name entry the last key press.
     * Pausing parks it in lastFrameTime.
     */
    public long lastKeyTime;
    /**
     * Score already shown; the popup displays score - popupScore.
     */
    public int popupScore;
    /**
     * Popup age in calls, -1 while idle.
     */
    public int comboCount;
    /**
     * True when the HUD, not a message, filled the panel on the last play paint.
     */
    public boolean hudShown;
    /**
     * Deaths this run; each costs 100 points when scored.
     */
    public byte deathCount;
    /**
     * Extra fire code accepted in states -1 and 24; 20 equals SELECT_KEY_CODE.
     */
    public int FIRE = 20;
    /**
     * 1 from a key press in play until its release, so a held key acts once.
     */
    public byte keyHeld = 0;
    /**
     * Text tables read from /st0 by loadStrings. soundNames is shown on the loading screen and
     * dropped when the logo is dismissed.
     */
    public String[] aboutText;
    public String[] storyText;
    public String[] helpLines;
    public String[][] menuTexts;
    public String[][] messages;
    public String[][] trainingText;
    public String[] soundNames;
    /**
     * General counter: splash progress, loading progress up to 60, cutscene reset, and the values
     * the loaders leave behind.
     */
    public byte animCounter;
    public Image overlayImage;
    public Image fontImage;
    public Image smallFontImage;
    /**
     * Splash art (/ig) at first, replaced by the logo (/t) once sound is chosen.
     */
    public Image backgroundImage;
    /**
     * Header icon (/me) drawn by drawFrame at the top of every framed screen.
     */
    public Image iconImage;
    public Image arrowImage;
    public Image buttonImage;
    /**
     * First splash image, dropped at splash count 30 so it can be collected.
     */
    public Image heroImage;
    /**
     * Default high score table. loadScores replaces it from settingData, and insertScore shifts
     * entries down to open a slot.
     */
    public String[] playerNames = new String[]{"Ronie", "Chris", "Scott", "Alice", "Tania"};
    public int[] highScores = new int[]{2500, 2000, 1500, 1000, 500};
    /**
     * 0 loads the title map /1 with its tile sheet, 1 loads the stage's own map; the loaders leave
     * it at 1.
     */
    public byte menuPhase = 0;
    /**
     * Name typed so far, at most MAX_NAME_LENGTH letters.
     */
    public String inputName = "";
    /**
     * Letter shown but not yet accepted; a space means none.
     */
    public char inputChar = ' ';
    /**
     * Compared with each letter key; set to 999 (SPECIAL_KEY_CODE) whenever a letter is accepted.
     */
    public int lastKey = 999;
    /**
     * Press count that picks which of a key's letters shows; it wraps to 0 past the key's last
     * letter.
     */
    public byte actionType;
    /**
     * Toggled every name entry paint to blink the underline.
     */
    public boolean cursorBlink;
    public boolean letterTaken;
    /**
     * Letters for name entry. Keys 2 to 9 each take three, except 7 and 9, which take four.
     */
    public String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Typewriter position: the current line, and with charIndex the number of its characters
     * shown.
     */
    public byte lineIndex = 0;
    public byte charIndex = 0;
    public byte equipped = 0;
    /**
     * Bonus for a fast level, set by calculateScore from clockMinutes.
     */
    public short timeBonus = 0;
    /**
     * Enemies counted as beaten at scoring.
     */
    public byte enemiesBeaten = 0;
    /**
     * Keeps the loop in run going.
     */
    public boolean running = true;
    public Thread gameThread = null;
    /**
     * Last loader started. While it is set, hideNotify and showNotify in state 100 do not start
     * another.
     */
    public Runnable loaderThread = null;
    /**
     * 0 builds a level from its tables, 1 resumes from the Slot record.
     */
    public byte loadMode = 0;
    /**
     * Set to 1 by saveGame and loadGame when they finish; the loaders and the -100 hand-over test
     * them.
     */
    public byte saveDone = 0;
    public byte loadDone = 0;
    /**
     * Holds lastKeyTime while paused so resuming restores it.
     */
    public static long lastFrameTime = 0L;
    /**
     * Score popup mode: 1 off, 0 shows the gain, -1 shows -100.
     */
    public byte popupMode = 0;
    /**
     * 1 while moveToStart is still shifting the view, 0 once it is done.
     */
    public byte isMoving = 0;
    /**
     * Whether the down and up arrows show on scrolling text screens.
     */
    public boolean canScrollDown;
    public boolean canScrollUp;
    /**
     * True during the training lessons; paint state 50 then draws training instead of the
     * cutscene.
     */
    public boolean training = false;
    /**
     * Cutscene and training phase counter: 10 is the intro page, 11 to 399 the text blocks, 150 a
     * finished pair and 410 a skip. Training lessons use 40 to 59.
     */
    public short countdown = 0;
    /**
     * Cutscene step; which text blocks show, and whether they type or show whole, is keyed to its
     * value.
     */
    public byte sceneStep = 1;
    /**
     * 0 before training starts, 1 and up once the lesson view is set up.
     */
    public byte trainingStep = 0;
    /**
     * Training lesson number, 1 to 6.
     */
    public byte cursorStep = 1;
    /**
     * Cutscene text from /cs0 plus stage and phase. Block 0 is the intro page; later blocks hold a
     * speaker letter in row 0 and text from row 3.
     */
    public String[][] sceneText = null;
    /**
     * Paints counted during the -100 hand-over.
     */
    public byte transitionTimer = 0;
    public int menuOffset = 0;

    /**
     * Builds the view and text, loads images and music, and starts the game thread last, so run
     * only sees a finished object.
     */
    public GameScreen(GameMIDlet midlet) {
        // Full-screen mode makes the soft key area part of the canvas.
        super.setFullScreenMode(true);
        this.midlet = midlet;
        this.screenWidth = 176;
        this.screenHeight = 208;
        this.canScrollDown = true;
        this.canScrollUp = true;
        this.cursor = 0;

        // The map area is the screen minus the 40-pixel bottom panel: 208 - 40 = 168 pixels
        // high. The view is made before the resources, so a resource that fails to load leaves
        // it in place.
        this.renderer = new TileMap((short) this.screenWidth, (short) (this.screenHeight - 40));
        // TileMap's statics are set up before any map loads. The loaders later replace these two
        // sizes, which count tiles, since mapWidth is derived as tileWidth << 3.
        TileMap.init();
        TileMap.tileWidth = 24;
        TileMap.tileHeight = 22;
        try {
            // The images and the music load inside one try, so if one throws, the loads after it
            // are skipped and those fields stay null; the rest of the constructor still runs.
            this.heroImage = Image.createImage("/Tom.png");
            this.backgroundImage = Image.createImage("/ig");
            this.arrowImage = Image.createImage("/arr");
            this.buttonImage = Image.createImage("/btt");
            this.overlayImage = Image.createImage("/fo");
            this.fontImage = Image.createImage("/font");
            this.smallFontImage = Image.createImage("/font1");
            this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/audio/Brucelee.mid"), "audio/midi");
            this.music.realize();
        } catch (Exception e) {
        }

        this.frame = 0;
        this.animCounter = 0;
        // The first screen is the splash with the sound question.
        this.state = 1;
        this.level = new Level(this);
        // Strings load before the thread starts because later screens index menuTexts and
        // messages.
        this.loadStrings(0);
        this.loaded = false;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Tick loop on the game thread. For most states it only asks for a repaint and waits for it,
     * and since game logic lives in paint, each pass is one game tick.
     */
    public void run() {
        while (this.running) {
            switch (this.state) {
                case -2:
                    if (this.countdown < 1) {
                        // Once countdown has run out, lookAhead is pushed in steps of 4 toward +32
                        // for facing 0 or toward -32 for facing 4; otherwise it eases back toward
                        // 0. Paint adds lookAhead to viewX as the render x, so this shifts the view
                        // sideways. Starting from 0 the value stays a multiple of 4, so 32, -32 and
                        // 0 are hit exactly; 8 steps reach a limit.
                        if (this.facing == 0) {
                            if (this.lookAhead < 32) {
                                this.lookAhead = (byte) (this.lookAhead + 4);
                            }
                        } else if (this.facing == 4 && this.lookAhead > -32) {
                            this.lookAhead = (byte) (this.lookAhead - 4);
                        }
                    } else if (this.facing == 0) {
                        if (this.lookAhead > 0) {
                            this.lookAhead = (byte) (this.lookAhead - 4);
                        }
                    } else if (this.facing == 4 && this.lookAhead < 0) {
                        this.lookAhead = (byte) (this.lookAhead + 4);
                    }
                    // The lookAhead state waits for its paint like the default case.
                    this.repaint();
                    this.serviceRepaints();
                    break;
                case 20:
                    // When not in training, the scene is reset and the enemiesBeaten and timeBonus
                    // totals are zeroed on every pass, which calculateScore depends on because it
                    // only adds to enemiesBeaten.
                    if (!this.training) {
                        this.menuPhase = 1;
                        this.resetScene();
                        this.enemiesBeaten = 0;
                        this.timeBonus = 0;
                    } else if (this.trainingStep == 0 && this.training) {
                        this.menuPhase = 0;
                        this.loadMap();
                        this.repaint();
                        this.serviceRepaints();
                        this.viewX = -64;
                        this.viewY = 115;
                        this.state = 50;
                        TileMap.scrollOffset = 0;
                        this.countdown = 10;
                        this.animCounter = 0;
                        this.trainingStep = 1;
                    }
                    this.repaint();
                    // State 20 asks for a repaint without waiting for it.
                    break;
                default:
                    // serviceRepaints blocks until paint has run, so the sleep below starts after
                    // the frame is done.
                    this.repaint();
                    this.serviceRepaints();
            }
            // The host paints as fast as it can, so each pass rests 40 ms: about 25 frames a
            // second, as on a phone.
            try {
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Draws the screen for the current state. Play logic also runs here, so each paint is one game
     * tick. Exceptions are caught and logged, so a bad frame does not stop later paints.
     */
    public void paint(Graphics g) {
        // Logs the state on every paint.
        System.out.println("page " + this.state);

        try {
            switch (this.state) {
                // Hand-over after a loader. For transitionTimer 0 to 19 the loading message shows,
                // at 20 nothing new is drawn, and at 21 the level is saved, rendered and play
                // begins. The timer is set to -1, and the increment below leaves it at 0 for the
                // next hand-over.
                case -100:
                    if (this.transitionTimer > 19 || this.transitionTimer == -1) {
                        if (this.transitionTimer > 20) {
                            this.drawFrame(g);
                            this.animCounter = 0;
                            this.transitionTimer = -1;
                            // saveGame sets saveDone to 1 when it writes the record, which is what
                            // lets the loader reference be dropped a few lines below.
                            this.saveGame();
                            TileMap.scrollOffset = 0;
                            this.renderer.render((short) (this.viewX + this.lookAhead), (short) (this.viewY - 2));
                            // loadMode returns to 0, so a later loader builds a fresh level unless
                            // a caller sets 1 again.
                            this.state = 0;
                            this.loadMode = 0;
                            if (this.loadDone == 1 || this.saveDone == 1) {
                                this.loaderThread = null;
                            }

                            System.gc();
                        }
                    } else {
                        this.drawFrame(g);
                        if (this.menuTexts[6][14] != null) {
                            this.drawText(g, this.menuTexts[6][14], this.screenWidth >> 1, this.screenHeight >> 1, 20);
                        }
                    }

                    ++this.transitionTimer;
                    return;
                // Loading screen: lists soundNames, creates default records at counts 0 and 15,
                // loads data and images at 15, and at 60 reads scores and moves to the logo.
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
                            // bytes, three bytes, two ints, a byte, clockSeconds and clockMinutes
                            // as ints, a byte, then four tables and two trailing bytes. Each table
                            // is a short row count followed by rows, each row a short length of 20
                            // and then 20 shorts. With 10, 50, 20 and 20 rows this is 36 + 4208 + 2
                            // = 4246 bytes, and any reader must consume the fields in exactly this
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
                            out.writeInt(this.clockSeconds);
                            out.writeInt(this.clockMinutes);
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
                            // An existing save is kept; the default record is added only to an
                            // empty store.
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
                            ByteArrayOutputStream byte2 = new ByteArrayOutputStream();
                            DataOutputStream out = new DataOutputStream(byte2);

                            // Same layout saveScores writes: five name and score pairs, then
                            // unlockedLevel and hasSave, here both 0.
                            for (byte entry = 0; entry < MAX_HIGHSCORES; ++entry) {
                                out.writeUTF(this.playerNames[entry]);
                                out.writeInt(this.highScores[entry]);
                            }

                            out.writeByte(0);
                            out.writeByte(0);
                            out.flush();
                            byte[] slot0 = byte2.toByteArray();
                            RecordStore settingData = RecordStore.openRecordStore("settingData", true);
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

                        // Data and images load at count 15, part way through the bar, so the
                        // loading screen is already showing while they load.
                        this.loadData();
                        this.loadImages();
                    }

                    ++this.animCounter;
                    // At 60 the high scores are read, a new Level is made and the logo screen
                    // opens.
                    if (this.animCounter >= 60) {
                        this.offsetX = this.screenWidth >> 1;
                        this.offsetY = this.screenHeight >> 1;
                        this.loadScores();
                        this.level = new Level(this);
                        this.state = 3;
                        this.animCounter = -1;
                    }

                    // Red progress bar at y 160 and 161, 2 * animCounter wide around the centre;
                    // at count 59 it is 118 pixels.
                    g.setColor(16711680);
                    g.drawLine(this.screenWidth / 2 - this.animCounter, 160, this.screenWidth / 2 + this.animCounter, 160);
                    g.drawLine(this.screenWidth / 2 - this.animCounter, 161, this.screenWidth / 2 + this.animCounter, 161);
                    return;
                // Final screen after the last stage's results; its key handler checks the total
                // for a high score.
                case -51:
                    this.drawFrame(g);
                    this.drawText(g, "\u6e38\u620f\u7ed3\u675f", this.screenWidth >> 1, this.screenHeight >> 1, 20);
                    this.drawText(g, "\u5b8c\u6210", 10, this.screenHeight - 26, 30);
                    return;
                // Map view with the message or HUD panel, but no player update.
                case -1:
                    TileMap.graphics = g;
                    this.renderer.render((short) (this.viewX + this.lookAhead), (short) (this.viewY - 2));
                    g.setColor(0);
                    g.fillRect(0, this.screenHeight - 40, this.screenWidth, 40);
                    g.setColor(210, 123, 78);
                    g.drawRect(1, this.screenHeight - 40, this.screenWidth - 3, 38);
                    // A non-negative messageIndex selects a level object; when that object has
                    // type 16 and 1 in slot 5, its messages text, chosen by slot 4, fills the
                    // panel at 9-pixel spacing. Otherwise the HUD is drawn, but only on screens
                    // wider than 128 pixels.
                    if (messageIndex >= 0 && this.level.objects[messageIndex][0] == 16 && this.level.objects[messageIndex][5] == 1) {
                        for (int line = 0; line < this.messages[this.level.objects[messageIndex][4]].length; ++line) {
                            this.drawText(g, this.messages[this.level.objects[messageIndex][4]][line], this.screenWidth >> 1, this.screenHeight - 38 + line * 9, 20);
                        }
                    } else if (this.screenWidth > 128) {
                        this.drawKeyControls(g);
                    }

                    return;
                // Play: render the map, run one tick of the player and level, then draw the bottom
                // panel.
                case 0:
                    TileMap.graphics = g;
                    this.renderer.render((short) (this.viewX + this.lookAhead), (short) (this.viewY - 2));
                    // -7 and -6 draw the dying and attack sequences, -4 only updates the level,
                    // and -3 draws the level without updating it; any other state runs the full
                    // tick.
                    switch (this.animIndex) {
                        case -7:
                            this.updatePhysics();
                            this.drawDying();
                            break;
                        case -6:
                            this.updatePhysics();
                            this.drawAttack();
                            break;
                        case -4:
                            this.updatePhysics();
                            break;
                        case -3:
                            this.level.drawPlatforms();
                            this.level.drawObjects();
                            this.level.drawEnemies();
                            this.level.drawStar();
                            break;
                        default:
                            this.updatePhysics();
                            this.updatePlayer();
                            this.drawPlayer();
                            this.updateClock();
                            this.updateScorePopup();
                    }

                    // The panel here is 45 pixels high, 5 more than in state -1.
                    g.setColor(0);
                    g.fillRect(0, this.screenHeight - 45, this.screenWidth, 45);
                    g.setColor(210, 123, 78);
                    g.drawRect(1, this.screenHeight - 43, this.screenWidth - 3, 37);
                    int textOffset = 38;
                    if (messageIndex >= 0 && this.level.objects[messageIndex][0] == 16 && this.level.objects[messageIndex][5] == 1) {
                        int row = 0;
                        // Short messages sit lower: one line uses 25, two use 30, longer ones 38.
                        // With one line at height 208 the text y is 208 - 25 - 10 = 173, and lines
                        // are 16 apart.
                        if (this.messages[this.level.objects[messageIndex][4]].length <= 2) {
                            textOffset = this.messages[this.level.objects[messageIndex][4]].length == 1 ? 25 : 30;
                        }

                        // messageLine holds the first visible message line and visibleLines the
                        // window size.
                        int line = this.messageLine;

                        while (line < this.messages[this.level.objects[messageIndex][4]].length && line < this.messageLine + this.visibleLines) {
                            this.drawText(g, this.messages[this.level.objects[messageIndex][4]][line], this.screenWidth >> 1, this.screenHeight - textOffset + row * 16 - 10, 20);
                            ++line;
                            ++row;
                        }

                        this.hudShown = false;
                    } else if (this.screenWidth > 128) {
                        this.drawKeyControls(g);
                        this.hudShown = true;
                    }

                    // Scroll the message text when it has more lines than fit
                    if (messageIndex >= 0 && this.level.objects[messageIndex][0] == 16 && this.level.objects[messageIndex][5] == 1 && this.messages[this.level.objects[messageIndex][4]].length > this.visibleLines) {
                        // scrollTimer counts paints down to 0; on the next paint the window moves
                        // one line and the count restarts at scrollDelay. With scrollDelay 10 each
                        // position is held 11 paints. When the window would run past the last line
                        // it wraps to 0, so 3 lines with a window of 1 start at 0, 1, 2, 0.
                        if (this.scrollTimer > 0) {
                            --this.scrollTimer;
                        } else {
                            ++this.messageLine;
                            if (this.messageLine + this.visibleLines > this.messages[this.level.objects[messageIndex][4]].length) {
                                this.messageLine = 0;
                            }

                            this.scrollTimer = this.scrollDelay;
                        }
                    }

                    // The player name shows only with the HUD, not with a message, and only while
                    // clockMinutes is under 60.
                    if (this.hudShown && this.clockMinutes < 60) {
                        // updateClock refreshed clockText earlier in this paint only in the
                        // default animation branch; in the other branches the last value shows.
                        this.drawText(g, clockText, 5, this.screenHeight - 24, 30);
                    }

                    return;
                // Splash and sound question. Counts 0 to 29 show the first image on white, 30 to
                // 49 the art with the arrow animation, and 50 and up the question with its soft
                // keys.
                case 1:
                    int limit = 60;
                    int begin = (this.screenWidth >> 1) - (limit >> 1);
                    g.setColor(0);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    if (this.animCounter >= 0 && this.animCounter < 30) {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        g.drawImage(this.heroImage, this.screenWidth >> 1, this.screenHeight >> 1, 1 | 2);
                    }

                    if (this.animCounter >= 30 && this.animCounter < 50) {
                        if (this.animCounter == 30) {
                            // Dropped once so the image can be collected.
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
                    // frame increases every paint and bit 1 is clear on two of every four values,
                    // so the counter gains 2 twice per four paints, about 1 per paint. From 0 it
                    // reaches 40, when keys start to count, after about 40 paints, and stops at
                    // 60.
                    if ((this.frame & 2) == 0) {
                        if (this.animCounter < limit) {
                            this.animCounter = (byte) (this.animCounter + 2);
                        } else {
                            this.animCounter = (byte) limit;
                        }
                    }
                    break;
                case 20:
                // Loading message while a loader runs.
                case 100:
                    // resultsPage is cleared here, so state 51 starts on its first results page.
                    resultsPage = 0;
                    this.drawFrame(g);
                    if (this.menuTexts[6][14] != null) {
                        this.drawText(g, this.menuTexts[6][14], this.screenWidth >> 1, this.screenHeight >> 1, 20);
                    }
                    break;
                case 50:
                    // The map is drawn 30 pixels higher. The cutscene draws at the normal origin,
                    // and the final translate restores it for the next paint.
                    g.translate(0, -30);
                    TileMap.graphics = g;
                    this.renderer.render((short) this.viewX, (short) (this.viewY - 2));
                    if (this.training) {
                        this.renderTraining(g);
                    } else {
                        g.translate(0, 30);
                        this.drawCutscene(g);
                        g.translate(0, -30);
                    }

                    g.translate(0, 30);
                    return;
                case 51:
                    // Page 0 shows clockText, enemiesBeaten, Level.hitCount and health times 10, the
                    // same amount calculateScore adds; page 1 shows deathCount, timeBonus and
                    // totalScore.
                    if (resultsPage == 0) {
                        this.drawFrame(g);
                        this.drawText(g, this.menuTexts[7][0], this.screenWidth / 2, 30, 20);
                        this.drawText(g, this.menuTexts[7][1] + clockText, this.screenWidth / 2, 55, 20);
                        this.drawText(g, this.menuTexts[7][2] + Integer.toString(this.enemiesBeaten), this.screenWidth / 2, 75, 20);
                        this.drawText(g, this.menuTexts[7][3] + Integer.toString(Level.hitCount), this.screenWidth / 2, 95, 20);
                        this.drawText(g, this.menuTexts[7][4] + Integer.toString(this.health * 10), this.screenWidth / 2, 115, 20);
                        this.drawText(g, this.menuTexts[7][8], 5, this.screenHeight - 26, 30);
                    } else if (resultsPage == 1) {
                        this.drawFrame(g);
                        this.drawText(g, this.menuTexts[7][0], this.screenWidth / 2, 30, 20);
                        this.drawText(g, this.menuTexts[7][5] + Integer.toString(this.deathCount), this.screenWidth / 2, 55, 20);
                        this.drawText(g, this.menuTexts[7][6] + Integer.toString(this.timeBonus), this.screenWidth / 2, 75, 20);
                        this.drawText(g, this.menuTexts[7][7] + Integer.toString(this.totalScore), this.screenWidth / 2, 95, 20);
                        this.drawText(g, this.menuTexts[7][8], 5, this.screenHeight - 26, 30);
                    }

                    return;
                case 111:
                    // Question after a death: the lines of messages[32], then menuTexts[3][0] with
                    // a question mark, with soft keys from menuTexts[6].
                    this.drawFrame(g);

                    int line;
                    // line is kept after the loop so the question lands one row below the last
                    // messages[32] line.
                    for (line = 0; line < this.messages[32].length; ++line) {
                        this.drawText(g, this.messages[32][line], this.screenWidth / 2, this.screenHeight / 2 - 20 + line * 20, 17);
                    }

                    this.drawText(g, this.menuTexts[3][0] + " ?", this.screenWidth / 2, this.screenHeight / 2 - 20 + line * 20, 17);
                    this.drawText(g, this.menuTexts[6][7], 10, this.screenHeight - 26, 30);
                    // Right soft key x assumes 7 pixels per character.
                    this.drawText(g, this.menuTexts[6][8], this.screenWidth - 10 - 7 * this.menuTexts[6][8].length(), this.screenHeight - 26, 30);
                    return;
                default:
                    this.paintState(g);
            }
        } catch (Exception e) {
            // The exception is only logged; the state stays as it was.
            System.out.println(" 1 Exception paint " + this.state + " " + e);
        }

    }

    /**
     * Adds the level result to score, then adds the whole new score to totalScore. enemiesBeaten is
     * only added to here, so it must be zeroed beforehand, as state 20 does. Example: health 12,
     * clockMinutes 2, deathCount 1 adds 120 + 400 - 100 = 420 to score.
     */
    public void calculateScore() {
        // Rows whose column 1 was set to -1000 count as beaten.
        for (int i = 0; i < this.level.enemies.length; ++i) {
            if (this.level.enemies[i][1] == -1000) {
                ++this.enemiesBeaten;
            }
        }

        // clockMinutes below 2 gives 500, 2 gives 400, 3 gives 200, 4 gives 100; 5 and above leave
        // timeBonus unchanged.
        if (this.clockMinutes < 6) {
            if (this.clockMinutes < 2) {
                this.timeBonus = 500;
            } else if (this.clockMinutes < 3) {
                this.timeBonus = 400;
            } else if (this.clockMinutes < 4) {
                this.timeBonus = 200;
            } else if (this.clockMinutes < 5) {
                this.timeBonus = 100;
            }
        }

        // Ten points per hit point left.
        this.score += this.health * 10;
        this.score += this.timeBonus;
        this.score -= this.deathCount * 100;
        this.totalScore += this.score;
        // frame is set to 2 after scoring.
        this.frame = 2;
    }

    /**
     * One step of the splash arrow animation. viewX is the step counter; viewY, offsetX,
     * offsetY and score hold the x positions of the four pieces. Drawing happens before the
     * switch, so a position set at step n is first used at step n+1, and steps past 20 change
     * nothing further.
     */
    private void drawArrows(Graphics g) {
        try {
            // A 10 ms pause per step on top of the 40 ms tick slows the animation.
            Thread.sleep(10L);
        } catch (Exception e) {
        }

        g.setColor(0);
        // Clears the strip below y 157 so earlier positions disappear.
        g.fillRect(0, 157, this.screenWidth, this.screenHeight - 157);
        if (this.viewX >= 0) {
            // The clip of 55 by 11 lets only the first button piece of the sheet show.
            g.setClip(this.viewY, 163, 55, 11);
            g.drawImage(this.buttonImage, this.viewY, 163, 20);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        if (this.viewX > 3) {
            g.setClip(this.offsetX, 177, 34, 15);
            g.drawImage(this.arrowImage, this.offsetX, 177, 20);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        if (this.viewX > 9) {
            g.setClip(this.offsetY, 163, 55, 11);
            // Drawn 55 pixels left of its clip, so the sheet's second 55-pixel piece shows in the
            // window.
            g.drawImage(this.buttonImage, this.offsetY - 55, 163, 20);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        if (this.viewX > 14) {
            g.setClip(this.score, 177, 34, 15);
            // Same method with the arrow sheet: shifted 33 pixels left inside a 34-wide clip to
            // show its second piece.
            g.drawImage(this.arrowImage, this.score - 33, 177, 20);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        // Each step sets one position. offsetY steps 148, 128, 108, 98, 88 and 98, passing its
        // rest point and coming back.
        switch (this.viewX) {
            case 0:
                this.viewY = 0;
                break;
            case 1:
                this.viewY = 16;
                break;
            case 2:
                this.viewY = 32;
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

        ++this.viewX;
    }

    /**
     * Routes a key by state. Menu states change cursor and state here; play parks the key for
     * updatePlayer; name entry, cutscene and results use helpers.
     */
    public void keyPressed(int keyCode) {
        switch (this.state) {
            // Keys are ignored during loading, the lookAhead state, the cutscene start and the
            // loading message, and any parked key is dropped.
            case -99:
            case -98:
            case -2:
            case 20:
            case 100:
                pendingKey = 0;
                return;
            case -51:
                // Only the left or select keys leave the final screen.
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    break;
                }
                // A qualifying total goes to name entry with an empty name; otherwise the main
                // menu opens.
                if (this.insertScore()) {
                    this.inputName = "";
                    this.inputChar = ' ';
                    this.state = 21;
                    pendingKey = 0;
                    break;
                }
                this.state = 4;
                break;
            case 0:
                // map directional keys onto the numeric keys 4, 5 and 6
                if (keyCode != 2 && keyCode != -3) {
                    if (keyCode != 5 && keyCode != -4) {
                        if (keyCode == SELECT_KEY_CODE2 || keyCode == 5) {
                            keyCode = KEY_NUM5_CODE;
                        }
                    } else {
                        keyCode = KEY_NUM6_CODE;
                    }
                } else {
                    keyCode = KEY_NUM4_CODE;
                }
                // A pausing key stores lastKeyTime in lastFrameTime and opens the pause menu. It does
                // not return, so it still passes through the key handling below.
                if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != DEL_KEY_CODE2) {
                    // While a selection is open, or while animIndex 4 is within its first 13
                    // frames, other keys are dropped.
                    if (this.selectedItem >= 0 || this.animIndex == 4 && this.frame < 13) {
                        pendingKey = 0;
                        return;
                    }
                } else {
                    lastFrameTime = this.lastKeyTime;
                    pendingKey = 0;
                    this.state = 12;
                    this.cursor = 0;
                    this.loadPhase = 1;
                }
                // A press is acted on only while keyHeld is 0. It is set to 1 here, and
                // keyReleased clears it.
                if (this.keyHeld == 0) {
                    this.keyHeld = 1;
                    // Busy states drop the key. States -1 and 24 accept only the fire-like codes,
                    // and idle, walk and run restart a walk on a move key.
                    switch (this.animIndex) {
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
                            pendingKey = 0;
                            return;
                        // These states accept only KEY_NUM5_CODE, FIRE or SELECT_KEY_CODE2, and then
                        // fall through to the movement check below.
                        case -1:
                        case 24:
                            if (keyCode != KEY_NUM5_CODE && keyCode != this.FIRE && keyCode != SELECT_KEY_CODE2) {
                                pendingKey = 0;
                                return;
                            }
                            // falls through
                        case 0:
                        case 1:
                        case 2:
                            // A move key restarts state 1 from frame 0, so each fresh press begins
                            // a walk rather than continuing a run.
                            if (keyCode == KEY_NUM4_CODE || keyCode == KEY_NUM6_CODE || keyCode == 2 || (keyCode == 5 | keyCode == -2)
                                    || keyCode == -5) {
                                this.hitFlag = 0;
                                this.animIndex = 1;
                                this.frame = 0;
                                this.frameIndex = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // Digit, star and pound codes (48 to 57, 42, 35, MIDP's KEY_ values) and 8 are
                    // kept raw; anything else becomes its MIDP game action, such as UP 1, LEFT 2,
                    // RIGHT 5, DOWN 6 or FIRE 8.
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
                            pendingKey = keyCode;
                            this.cameraX = pendingKey;
                            return;
                        default:
                            pendingKey = this.getGameAction(keyCode);
                            this.cameraX = pendingKey;
                            return;
                    }
                }
                return;
            case 1:
                // Keys are ignored until animCounter reaches 40.
                if (this.animCounter >= 40) {
                    // Sound off copies menuTexts[4][0] into menuTexts[3][1], sound on copies menuTexts[4][1]. A failed
                    // image load is ignored and leaves img and iconImage as they were. Only the
                    // sound-on choice starts music.
                    if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                        if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != DEL_KEY_CODE2) {
                            break;
                        }
                        this.optionIndex = 0;
                        this.menuTexts[3][1] = this.menuTexts[4][0];
                        try {
                            this.backgroundImage = Image.createImage("/t");
                            this.iconImage = Image.createImage("/me");
                        } catch (Exception e) {
                        }
                        this.state = -98;
                        this.animCounter = 0;
                        break;
                    }
                    this.optionIndex = 1;
                    this.menuTexts[3][1] = this.menuTexts[4][1];
                    try {
                        this.backgroundImage = Image.createImage("/t");
                        this.iconImage = Image.createImage("/me");
                    } catch (Exception e) {
                    }
                    this.state = -98;
                    this.animCounter = 0;
                    this.playMusic();
                }
                break;
            // Any key on the logo stops and releases the music and opens the main menu.
            case 3:
                System.gc();
                try {
                    // If music is already null, the exception is swallowed after soundNames has been
                    // cleared, and the menu still opens.
                    this.soundNames = null;
                    this.music.stop();
                    this.music.deallocate();
                    this.music = null;
                    System.gc();
                } catch (Exception e) {
                }
                this.state = 4;
                pendingKey = 0;
                return;
            // Main menu: left or select opens the entry, codes -1 and 1 move up and -6 and 6 move
            // down, both wrapping.
            case 4:
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode != -1 && keyCode != 1) {
                        if (keyCode == -6 || keyCode == 6) {
                            this.cursor++;
                            if (this.cursor >= this.menuTexts[0].length) {
                                this.cursor = 0;
                            }
                        }
                    } else {
                        this.cursor--;
                        if (this.cursor < 0) {
                            this.cursor = (byte) (this.menuTexts[0].length - 1);
                        }
                    }
                } else if (this.cursor == 0) {
                    this.state = 5;
                    // Without a save the game menu cursor starts on entry 1, since entry 0 is
                    // skipped.
                    if (this.hasSave > 0) {
                        this.cursor = 0;
                    } else {
                        this.cursor = 1;
                    }
                } else if (this.cursor == 1) {
                    this.cursor = 0;
                    this.state = 14;
                    this.canScrollDown = true;
                    this.canScrollUp = false;
                } else if (this.cursor == 2) {
                    this.cursor = 0;
                    this.state = 6;
                    this.canScrollDown = true;
                    this.canScrollUp = false;
                } else if (this.cursor == 3) {
                    this.state = 7;
                } else if (this.cursor == 4) {
                    this.state = 8;
                    this.cursor = 0;
                } else if (this.cursor == 5) {
                    this.cursor = 0;
                    this.state = 9;
                    this.canScrollDown = true;
                    this.canScrollUp = false;
                } else if (this.cursor == 6) {
                    this.state = 13;
                }
                return;
            // Game menu: entry 0 resumes from the save, 1 opens level select, 2 starts training;
            // right returns to the main menu.
            case 5:
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != DEL_KEY_CODE2) {
                        if (keyCode != -1 && keyCode != 1) {
                            if (keyCode == -6 || keyCode == 6) {
                                this.cursor++;
                                if (this.cursor >= this.menuTexts[1].length) {
                                    if (this.hasSave > 0) {
                                        this.cursor = 0;
                                    } else {
                                        this.cursor = 1;
                                    }
                                }
                            }
                        } else {
                            this.cursor--;
                            // "continue" is only selectable once a game was started
                            if (this.cursor < (this.hasSave ^ 1)) {
                                // With hasSave 0 the floor is 1, so moving up from entry 1 wraps
                                // to the last entry.
                                this.cursor = (byte) (this.menuTexts[1].length - 1);
                            }
                        }
                    } else {
                        this.cursor = 0;
                        this.state = 4;
                    }
                } else if (this.cursor == 0) {
                    // loadMode 1 makes the loader read the tile map and place the player at savedX,
                    // savedY.
                    this.popupScore = 0;
                    this.savedX = 1;
                    this.savedY = 1;
                    this.loadMode = 1;
                    this.menuPhase = 1;
                    this.animCounter = 0;
                    // State 100 shows the loading message while the loader thread works; the
                    // loader ends in state -100.
                    this.state = 100;
                    if (this.loaderThread == null) {
                        this.loadDone = 0;
                        this.saveDone = 0;
                        // Creating the loader starts its thread at once, so the fields above must
                        // already be set.
                        this.loaderThread = new GameLoader();
                    }
                    messageIndex = -1;
                    this.popupMode = 1;
                } else if (this.cursor == 1) {
                    this.state = 11;
                    this.cursor = 0;
                } else if (this.cursor == 2) {
                    // Training goes through state 20 with trainingStep 0, which run turns into the
                    // title map in state 50.
                    this.cursor = 0;
                    this.menuPhase = 0;
                    this.training = true;
                    this.cursorStep = 1;
                    this.trainingStep = 0;
                    this.cutscenePhase = 1;
                    this.countdown = 0;
                    this.animCounter = 0;
                    this.state = 20;
                    this.loadDone = 0;
                }
                return;
            // Help text: up and down move the first visible line, and right or select returns to
            // main menu entry 2.
            case 6:
                if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode != 1 && keyCode != -1) {
                        if (keyCode == -6 || keyCode == 6) {
                            this.cursor++;
                            this.canScrollUp = true;
                            // The cursor stops once six lines past it would run beyond the end.
                            // With 10 lines it goes up to 4, and at 4 the down arrow hides because
                            // 4 + 6 > 9.
                            if (this.cursor + 6 > this.helpLines.length - 1) {
                                this.canScrollDown = false;
                            }
                            if (this.cursor + 6 > this.helpLines.length) {
                                this.cursor--;
                            }
                        }
                    } else {
                        this.cursor--;
                        this.canScrollDown = true;
                        if (this.cursor < 1) {
                            this.canScrollUp = false;
                        }
                        if (this.cursor < 0) {
                            this.cursor = 0;
                        }
                    }
                } else {
                    this.state = 4;
                    this.cursor = 2;
                }
                return;
            // High scores: right or select returns to main menu entry 3.
            case 7:
                if (keyCode == RIGHT_KEY_CODE || keyCode == RIGHT_KEY_CODE2 || keyCode == SELECT_KEY_CODE || keyCode == SELECT_KEY_CODE2) {
                    this.state = 4;
                    this.cursor = 3;
                }
                return;
            // Options: entry 0 toggles the sound label, entry 1 opens the score reset question;
            // right returns to main menu entry 4.
            case 8:
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != DEL_KEY_CODE2) {
                        if (keyCode != 1 && keyCode != -1) {
                            if (keyCode == -6 || keyCode == 6) {
                                this.cursor++;
                                // The cursor covers 0 to menuTexts[4].length - 3. Entries 0 and 1 of
                                // menuTexts[4] are what gets copied into menuTexts[3][1] for sound off and on.
                                if (this.cursor >= this.menuTexts[4].length - 2) {
                                    this.cursor = 0;
                                }
                            }
                        } else {
                            this.cursor--;
                            if (this.cursor < 0) {
                                this.cursor = (byte) (this.menuTexts[4].length - 3);
                            }
                        }
                    } else {
                        this.state = 4;
                        this.cursor = 4;
                    }
                } else if (this.cursor == 0) {
                    // optionIndex toggles between 0 and 1, and the choice is mirrored into the pause
                    // menu's second entry.
                    this.optionIndex ^= 1;
                    if (this.optionIndex == 1) {
                        this.menuTexts[3][1] = this.menuTexts[4][1];
                    } else {
                        this.menuTexts[3][1] = this.menuTexts[4][0];
                    }
                } else if (this.cursor == 1) {
                    this.state = 15;
                }
                return;
            // About text scrolls like the help text and returns to main menu entry 5.
            case 9:
                if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode != 1 && keyCode != -1) {
                        if (keyCode == -6 || keyCode == 6) {
                            this.cursor++;
                            this.canScrollUp = true;
                            if (this.cursor + 6 > this.aboutText.length - 1) {
                                this.canScrollDown = false;
                            }
                            if (this.cursor + 6 > this.aboutText.length) {
                                this.cursor--;
                            }
                        }
                    } else {
                        this.cursor--;
                        this.canScrollDown = true;
                        if (this.cursor < 1) {
                            this.canScrollUp = false;
                        }
                        if (this.cursor < 0) {
                            this.cursor = 0;
                        }
                    }
                } else {
                    this.cursor = 5;
                    this.state = 4;
                }
                return;
            case 11:
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != DEL_KEY_CODE2) {
                        if (keyCode != 1 && keyCode != -1) {
                            if (keyCode == -6 || keyCode == 6) {
                                this.cursor++;
                                // The cursor ranges over 0 to unlockedLevel, one entry per level
                                // from 1 to unlockedLevel + 1.
                                if (this.cursor >= this.unlockedLevel + 1) {
                                    this.cursor = 0;
                                }
                            }
                        } else {
                            this.cursor--;
                            if (this.cursor < 0) {
                                this.cursor = this.unlockedLevel;
                            }
                        }
                    } else {
                        this.cursor = 1;
                        this.state = 5;
                    }
                } else {
                    // Level start from level select: the cutscene first through state 20, then a
                    // fresh start of stage cursor + 1 with totalScore set to 0.
                    this.cutscenePhase = 1;
                    this.countdown = 0;
                    this.training = false;
                    this.animCounter = 0;
                    this.attackCharge = 0;
                    this.totalScore = 0;
                    this.menuPhase = 1;
                    this.loadDone = 0;
                    this.state = 20;
                    this.stage = (byte) (this.cursor + 1);
                    // savedX and savedY both 0 is the test GameLoader uses to reset the counters and
                    // place the player at the level's start. Continuing from the game menu sets 1
                    // and 1, which fails that test.
                    this.savedX = 0;
                    this.savedY = 0;
                }
                return;
            // Pause menu: entry 0 resumes, 1 toggles the sound label, 2 asks whether to quit.
            case 12:
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode != 1 && keyCode != -1) {
                        if (keyCode == -6 || keyCode == 6) {
                            this.cursor++;
                            if (this.cursor >= this.menuTexts[3].length) {
                                this.cursor = 0;
                            }
                        }
                    } else {
                        this.cursor--;
                        if (this.cursor < 0) {
                            this.cursor = (byte) (this.menuTexts[3].length - 1);
                        }
                    }
                } else if (this.cursor == 0) {
                    // lastKeyTime gets its value from before the pause, so updateClock sees the
                    // whole pause as one gap and adds a single second.
                    this.lastKeyTime = lastFrameTime;
                    lastFrameTime = 0L;
                    this.state = 0;
                } else if (this.cursor == 1) {
                    this.optionIndex ^= 1;
                    if (this.optionIndex == 1) {
                        this.menuTexts[3][1] = this.menuTexts[4][1];
                    } else {
                        this.menuTexts[3][1] = this.menuTexts[4][0];
                    }
                } else if (this.cursor == 2) {
                    this.state = 16;
                }
                return;
            // Exit question: left or select ends the MIDlet, right returns to the main menu.
            case 13:
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode == RIGHT_KEY_CODE || keyCode == RIGHT_KEY_CODE2 || keyCode == DEL_KEY_CODE2) {
                        this.state = 4;
                    }
                } else {
                    this.midlet.exit();
                }
                return;
            // Story text scrolls like the help text and returns to main menu entry 1.
            case 14:
                if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode != 1 && keyCode != -1) {
                        if (keyCode == -6 || keyCode == 6) {
                            this.cursor++;
                            this.canScrollUp = true;
                            if (this.cursor + 6 > this.storyText.length - 1) {
                                this.canScrollDown = false;
                            }
                            if (this.cursor + 6 > this.storyText.length) {
                                this.cursor--;
                            }
                        }
                    } else {
                        this.cursor--;
                        this.canScrollDown = true;
                        if (this.cursor < 1) {
                            this.canScrollUp = false;
                        }
                        if (this.cursor < 0) {
                            this.cursor = 0;
                        }
                    }
                } else {
                    this.state = 4;
                    this.cursor = 1;
                }
                return;
            // Score reset question: confirming restores the default table, saves it and shows the
            // high scores.
            case 15:
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode == RIGHT_KEY_CODE || keyCode == RIGHT_KEY_CODE2 || keyCode == DEL_KEY_CODE2) {
                        this.state = 8;
                        this.cursor = 1;
                    }
                } else {
                    this.playerNames[0] = "Ronie";
                    this.playerNames[1] = "Chris";
                    this.playerNames[2] = "Scott";
                    this.playerNames[3] = "Alice";
                    this.playerNames[4] = "Tania";
                    this.highScores[0] = 2500;
                    this.highScores[1] = 2000;
                    this.highScores[2] = 1500;
                    this.highScores[3] = 1000;
                    this.highScores[4] = 500;
                    this.saveScores();
                    this.state = 7;
                }
                return;
            // Quit question from the pause menu; right goes back to the pause menu.
            case 16:
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode == RIGHT_KEY_CODE || keyCode == RIGHT_KEY_CODE2 || keyCode == DEL_KEY_CODE2) {
                        this.state = 12;
                    }
                } else {
                    // Clearing tiles drops the map before the next level loads its own.
                    TileMap.tiles = null;
                    // The level tables are dropped; the next start rebuilds them.
                    this.unloadLevel();
                    System.gc();
                    // Puts the round timer in its idle range.
                    this.roundTicks = -2;
                    this.menuPhase = 0;
                    this.cursor = 0;
                    this.state = 4;
                    this.loadPhase = 0;
                }
                return;
            case 21:
                this.handleNameKey(keyCode);
                return;
            case 50:
            case 51:
                this.handleKey(keyCode);
                return;
            // Question after a death: every key first resets loadPhase, frame and cursor.
            case 111:
                this.loadPhase = 0;
                this.frame = 0;
                this.cursor = 0;
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                    if (keyCode == RIGHT_KEY_CODE || keyCode == RIGHT_KEY_CODE2 || keyCode == DEL_KEY_CODE2) {
                        // A running timer's doors are reset before giving up.
                        if (this.arcStep >= 0 && this.stage < 4) {
                            this.resetSwitchDoors();
                        }
                        this.roundTicks = -2;
                        this.airTime = 0;
                        // Giving up charges the deaths here, since calculateScore does not run on
                        // this path.
                        this.score -= this.deathCount * 100;
                        this.totalScore += this.score;
                        if (this.insertScore()) {
                            this.inputName = "";
                            this.inputChar = ' ';
                            this.state = 21;
                            pendingKey = 0;
                        } else {
                            this.state = 4;
                        }
                    }
                } else {
                    this.selectedItem = -1;
                    this.platformIndex = -1;
                    messageIndex = -1;
                    this.airTime = 0;
                    this.savedY = 1;
                    this.savedX = 1;
                    // loadDone is cleared here, so placeObjects runs and play resumes in state 0
                    // only if one of the calls below sets it back to 1.
                    this.loadDone = 0;
                    if (this.arcStep >= 0 && this.stage < 4) {
                        this.resetSwitchDoors();
                    }
                    this.roundTicks = -2;
                    // Stage defaults first; the saved record then overwrites them. If loadGame
                    // fails, the defaults stay and loadDone stays 0, so play does not resume.
                    this.loadLevelTables();
                    this.loadGame();
                    // Set again after the calls, so savedX and savedY are 1 whatever those calls
                    // assigned.
                    this.savedY = 1;
                    this.savedX = 1;
                    if (this.stage < 4 && this.loadDone == 1) {
                        this.placeObjects();
                    }
                    this.lastKeyTime = lastFrameTime;
                    this.popupMode = -1;
                    if (this.loadDone == 1) {
                        this.state = 0;
                    }
                    TileMap.scrollOffset = 0;
                    // The view is placed at viewX + lookAhead and two units above viewY.
                    this.renderer.render((short) (this.viewX + this.lookAhead), (short) (this.viewY - 2));
                    this.health = 80;
                    this.animCounter = 0;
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
         * The thread starts inside the constructor and reads loadMode, stage, savedX and savedY
         * at once, so callers must set those before creating the loader.
         */
        GameLoader() {
            this.game = GameScreen.this;
            new Thread(this).start();
        }

        /**
         * Runs once on the loader thread. loadMode 0 builds the stage from its tables and map,
         * loadMode 1 resumes from Slot; both reset the player, save, and on a successful save
         * switch to state -100.
         */
        public void run() {
            if (this.game.loadMode == 0) {
                try {
                    // loadMap reads stage and menuPhase, which callers set before creating the
                    // loader.
                    this.game.loadLevelTables();
                    this.game.loadMap();
                    this.game.animCounter = 1;
                    GameScreen.this.menuPhase = 1;
                    GameScreen.messageIndex = -1;
                    GameScreen.this.platformIndex = -1;
                    Level.checkpointIndex = -1;
                    GameScreen.this.health = 80;
                    GameScreen.this.frame = 0;
                    GameScreen.this.frameIndex = 0;
                    GameScreen.this.animFrame = 0;
                    GameScreen.this.facing = 0;
                    GameScreen.this.animIndex = 0;
                    GameScreen.this.selectedItem = -1;
                    GameScreen.this.loaded = true;
                    Level.collected = 0;
                    GameScreen.this.popupMode = 1;
                    // a fresh game: reset the counters and place the player at the level's start
                    if (GameScreen.this.savedX == 0 && GameScreen.this.savedY == 0) {
                        GameScreen.this.clockSeconds = 0;
                        GameScreen.this.clockMinutes = 0;
                        GameScreen.this.popupScore = 0;
                        GameScreen.this.comboCount = -1;
                        GameScreen.this.deathCount = 0;
                        GameScreen.this.stars = 0;
                        GameScreen.this.score = 0;
                        GameScreen.this.weaponType = 0;
                        GameScreen.this.weaponIndex = -1;
                        GameScreen.this.weaponPower = 0;
                        Level.keyCounts[0] = 0;
                        Level.keyCounts[1] = 0;
                        // Levels other than 1 to 3 keep the current viewX and viewY.
                        if (GameScreen.this.stage == 1) {
                            GameScreen.this.viewX = -64;
                            GameScreen.this.viewY = 115;
                        } else if (GameScreen.this.stage == 2) {
                            GameScreen.this.viewX = 300;
                            GameScreen.this.viewY = 245;
                            GameScreen.this.facing = 4;
                        } else if (GameScreen.this.stage == 3) {
                            GameScreen.this.viewX = 100;
                            GameScreen.this.viewY = 120;
                        }
                        GameScreen.this.hasSave = 1;
                        // Storing the start position in savedX and savedY lets a later loadMode 1 load
                        // put the player back here.
                        GameScreen.this.savedX = GameScreen.this.viewX;
                        GameScreen.this.savedY = GameScreen.this.viewY;
                        // The pending weapon becomes active once, and the pending values are
                        // cleared so it does not carry into another start.
                        GameScreen.this.weaponType = GameScreen.this.pendingWeapon;
                        GameScreen.this.weaponPower = GameScreen.this.pendingWeaponPower;
                        GameScreen.this.weaponIndex = GameScreen.this.pendingWeaponIndex;
                        GameScreen.this.pendingWeapon = 0;
                        GameScreen.this.pendingWeaponPower = 0;
                        GameScreen.this.pendingWeaponIndex = -1;
                        // Below level 4 the item follows from the weapon and replaces
                        // pendingWeaponIndex: weaponType 2 gives weaponIndex 11.
                        if (GameScreen.this.weaponType > 0 && GameScreen.this.stage < 4) {
                            GameScreen.this.weaponIndex = 9 + GameScreen.this.weaponType;
                        }
                    }
                    // Level meter values are reset on every start.
                    GameScreen.this.level.energy = 10;
                    GameScreen.this.level.energyMax = 20;
                    GameScreen.this.level.shake = 0;
                    GameScreen.this.level.barColor = 16711680;
                    GameScreen.this.saveDone = 0;
                    GameScreen.this.hasSave = 1;
                    // Saving makes this start the resume point; saveScores then stores hasSave 1.
                    GameScreen.this.saveGame();
                    GameScreen.this.saveScores();
                    GameScreen.this.training = false;
                    GameScreen.this.animCounter = 0;
                    // saveGame sets saveDone to 1 when the record is written, so a successful save
                    // hands over to state -100, and both flags are cleared for the next loader.
                    if (GameScreen.this.saveDone == 1 || GameScreen.this.loadDone == 1) {
                        GameScreen.this.state = -100;
                        GameScreen.this.loadDone = 0;
                        GameScreen.this.saveDone = 0;
                    }
                } catch (Exception e) {
                    System.out.println(" 1 Exception loader " + e);
                }
            }
            if (this.game.loadMode == 1) {
                // loadGame sets stage, position and tables from Slot, and sets loadDone to 1 only
                // if the whole record was read.
                this.game.loadGame();
                try {
                    if (GameScreen.this.stage == 1) {
                        // Map size per stage in tiles; these fields are static, so
                        // renderer.tileWidth is the same value. Stage 1 gives a 2048 by 256 pixel
                        // map.
                        TileMap.tileWidth = 256;
                        TileMap.tileHeight = 32;
                    } else if (GameScreen.this.stage == 2) {
                        TileMap.tileWidth = 256;
                        TileMap.tileHeight = 64;
                    } else if (GameScreen.this.stage == 3) {
                        TileMap.tileWidth = 256;
                        TileMap.tileHeight = 32;
                    }
                    TileMap.mapWidth = TileMap.tileWidth << 3;
                    TileMap.mapHeight = TileMap.tileHeight << 3;
                    DataInputStream dataInputStream;
                    // menuPhase 0 reads the resource "/1". Otherwise the resource is named by the
                    // level number, such as "/2".
                    if (GameScreen.this.menuPhase == 0) {
                        dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/1"));
                    } else {
                        dataInputStream = new DataInputStream(
                                this.getClass().getResourceAsStream("/" + GameScreen.this.stage));
                    }
                    // Header: two unsigned bytes, each the log2 of the column and row counts.
                    // Bytes 8 and 5 give 256 columns and 32 rows, 8192 shorts to read.
                    GameScreen.this.mapShift = (byte) dataInputStream.readUnsignedByte();
                    TileMap.columns = (short) (1 << GameScreen.this.mapShift);
                    TileMap.rows = (short) (1 << dataInputStream.readUnsignedByte());
                    if (TileMap.tiles == null || TileMap.tiles.length != TileMap.columns * TileMap.rows) {
                        TileMap.tiles = new short[TileMap.columns * TileMap.rows];
                    }
                    // An array already in place is kept only when it has the header's size, so
                    // the count read always follows this map.
                    for (int i = 0; i < TileMap.tiles.length; ++i) {
                        TileMap.tiles[i] = dataInputStream.readShort();
                    }
                    dataInputStream.close();
                    dataInputStream = null;
                    System.gc();
                } catch (Exception exception) {
                }
                // Player reset, the same as on the fresh path.
                GameScreen.this.menuPhase = 1;
                GameScreen.messageIndex = -1;
                GameScreen.this.platformIndex = -1;
                Level.checkpointIndex = -1;
                GameScreen.this.health = 80;
                GameScreen.this.frame = 0;
                GameScreen.this.frameIndex = 0;
                GameScreen.this.animFrame = 0;
                GameScreen.this.facing = 0;
                GameScreen.this.animIndex = 0;
                GameScreen.this.selectedItem = -1;
                GameScreen.this.loaded = true;
                Level.collected = 0;
                GameScreen.this.popupMode = 1;
                System.gc();
                // A checkpoint is reloaded only below level 4 and only when loadDone is 1.
                if (this.game.stage < 4 && this.game.loadDone == 1) {
                    this.game.placeObjects();
                }
                this.game.popupScore = 0;
                this.game.popupMode = 1;
                // The player is placed at savedX, savedY after any checkpoint reload.
                this.game.viewX = this.game.savedX;
                this.game.viewY = this.game.savedY;
                this.game.level.energy = 10;
                this.game.level.energyMax = 20;
                this.game.level.shake = 0;
                this.game.level.barColor = 16711680;
                this.game.saveDone = 0;
                this.game.hasSave = 1;
                this.game.saveGame();
                this.game.saveScores();
                this.game.training = false;
                this.game.animCounter = 0;
                if (this.game.saveDone == 1 || this.game.loadDone == 1) {
                    this.game.state = -100;
                    this.game.loadDone = 0;
                    this.game.saveDone = 0;
                }
            }
        }
    }

    /**
     * Held keys repeat for states 0 to 25. In play keyHeld stays 1 until release, so repeats pass
     * the pause check but skip the action block; in menus each repeat moves the cursor again.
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

        if (keyHeld == 1) {

            keyHeld = 0;

            // Walk and run states (0 to 2) drop back to idle on release, so movement lasts only
            // while a key is held.
            if (animIndex >= 0 && animIndex < 3) {

                animIndex = 0;

                frame = 0;

                frameIndex = 0;

            }

            // pendingKey and its copy are cleared, so updatePlayer sees no key on the next tick.
            hitFlag = 0;

            pendingKey = 0;

            cameraX = 0;

        }

    }

    /**

     * Plays the background music.

     */

    public void playMusic() {

        try {

            // A loop count of -1 plays the music without end; a null or failing player is ignored.
            music.setLoopCount(-1);

            music.start();

        } catch (Exception e) {}

    }

    /* Called when the canvas is hidden (e.g. phone call or app switch) */

    public void hideNotify() {

        // In play, hiding the canvas opens the pause menu and parks lastKeyTime, as the pause keys
        // do.
        switch (state) {

            case 0:

                lastFrameTime = lastKeyTime;state = 12;cursor = 0;loadPhase = 1;

                break;

            // The first hide during play opens the pause menu. A hide in training with
            // trainingStep 0 drops back to the title map in state 50.
            case 20: /* A stage's cut-scene or training starts */

                if (!training)

                {

                    menuPhase = 1;resetScene();

                    break;

                }

                if (trainingStep == 0 && training)

                {

                    loadImages();menuPhase = 0;loadMap();viewX = -64;viewY = 115;state = 50;TileMap.scrollOffset = 0;countdown = 10;animCounter = 0;

                }

                break;

            case 100:

                // A loader that is still held goes on alone. Otherwise a new GameLoader is started
                // here, with both end flags cleared so the loader does not jump straight to state
                // -100.
                if (loaderThread != null) {break;}

                System.gc();loadDone = 0;saveDone = 0;if (loaderThread == null) {loaderThread = new GameLoader();}

                break;

            default:

                break;

        }

        // A repaint is forced after any change.
        repaint();

        serviceRepaints();

    }

    /* Called when the canvas becomes visible again */

    public void showNotify() {

        // Mirrors hideNotify for the loading and cutscene start states, so a load is restarted
        // when the canvas returns if no loader is held.
        if (state == 100) {

            if (loaderThread != null) {return;}

            loadDone = 0;saveDone = 0;if (loaderThread == null) {loaderThread = new GameLoader();}

        } else if (state == 20) { /* A stage's cut-scene or training starts */

            if (!training)

            {

                menuPhase = 1;resetScene();

            } else

            if (trainingStep == 0 && training) {

                loadImages();menuPhase = 0;loadMap();viewX = -64;viewY = 115;state = 50;TileMap.scrollOffset = 0;countdown = 10;animCounter = 0;

            }

        }

    }

            /**
     * Loads all the text strings from the data file.
     */
    private void loadStrings(int index) {
        // Layout of /st0: a UTF name that is skipped, four string lists each led by a signed byte
        // count, then three tables led by a row count with each row led by its own count. A
        // failure part way leaves the later tables null.
        try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/st0"));
            
            // 首先读取并跳过资源标识名称
            in.readUTF(); 

            soundNames = new String[in.readByte()];
            for (int i = 0; i < soundNames.length; i++) {
                soundNames[i] = in.readUTF();
            }
            aboutText = new String[in.readByte()];
            for (int i = 0; i < aboutText.length; i++) {
                aboutText[i] = in.readUTF();
            }
            storyText = new String[in.readByte()];
            for (int i = 0; i < storyText.length; i++) {
                storyText[i] = in.readUTF();
            }
            helpLines = new String[in.readByte()];
            for (int i = 0; i < helpLines.length; i++) {
                helpLines[i] = in.readUTF();
            }
            this.menuTexts = new String[in.readByte()][];
            for (int i = 0; i < menuTexts.length; i++) {
                menuTexts[i] = new String[in.readByte()];
                for (int j = 0; j < this.menuTexts[i].length; j++) {
                    menuTexts[i][j] = in.readUTF();
                }
            }
            this.messages = new String[in.readByte()][];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = new String[in.readByte()];
                for (int j = 0; j < this.messages[i].length; j++) {
                    messages[i][j] = in.readUTF();
                }
            }
            this.trainingText = new String[in.readByte()][];
            for (int i = 0; i < trainingText.length; i++) {
                trainingText[i] = new String[in.readByte()];
                for (int j = 0; j < this.trainingText[i].length; j++) {
                    trainingText[i][j] = in.readUTF();
                }
            }
            in.close(); 
            in = null; 
            System.gc();

            // The menu cursor starts at the top once the text is in place.
            cursor = 0; 
        } catch (Exception e) {
        }
    }

    /**
     * tiles is a static field, so renderer.tiles and TileMap.tiles are the same array; clearing it
     * first makes the check below allocate one of the header's size.
     */
    private void loadMap() {try {TileMap.tiles = null;System.gc();if (stage == 1) {renderer.tileWidth = 256;renderer.tileHeight = 32;} else if (stage == 2) {renderer.tileWidth = 256;renderer.tileHeight = 64;} else if (stage == 3) {renderer.tileWidth = 256;renderer.tileHeight = 32;}

    // Calculate pixel width and pixel height

    renderer.mapWidth = renderer.tileWidth << 3;

    // Pixel size is 8 per tile, so 256 tiles give a width of 2048.
    renderer.mapHeight = renderer.tileHeight << 3;

    // menuPhase 0 reads the title map /1 with tile sheet /T1; otherwise the stage's map. Header
    // and tile reading match the loaders.
    DataInputStream in;if (menuPhase == 0) { // Title screen map

        // 如果是main menu，加载资源图片和图块地图

        renderer.tileSheet = Image.createImage("/T1");in = new DataInputStream(getClass().getResourceAsStream("/1"));} else { // Normal levels

        in = new DataInputStream(getClass().getResourceAsStream("/" + stage));}/* 读取图块地图 */mapShift = (byte)in.readUnsignedByte();renderer.columns = (short)(1 << mapShift);renderer.rows = (short)(1 << in.readUnsignedByte());if (renderer.tiles == null) {renderer.tiles = new short[renderer.columns * renderer.rows];}for (int c = 0; c < renderer.tiles.length; c++ ) {renderer.tiles[c] = in.readShort();}in.close();in = null;System.gc();return;} catch (Exception m) {System.out.println("Map exception " + m + "which map " + stage );}}

/**
 * Loads animation tables from /ossb and sprite frames from /spr. Each part loads once, since its
 * field stays set after the first call.
 */
private void loadData() {
		try {
			if (animSequences == null) {
				DataInputStream dataInputStream = new DataInputStream(
						getClass().getResourceAsStream("/ossb"));
				// read() returns an unsigned byte, so each table and row may hold up to 255
				// entries.
				animSequences = new byte[dataInputStream.read()][];
				for (int i = 0; i < animSequences.length; i++) {
					animSequences[i] = new byte[dataInputStream.read()];
					dataInputStream.readFully(animSequences[i]);
				}
				weaponLines = new byte[dataInputStream.read()][];
				for (int i = 0; i < weaponLines.length; i++) {
					weaponLines[i] = new byte[dataInputStream.read()];
					dataInputStream.readFully(weaponLines[i]);
				}
				Level.stageData = new byte[dataInputStream.read()][];
				for (int i = 0; i < Level.stageData.length; i++) {
					Level.stageData[i] = new byte[dataInputStream.read()];
					dataInputStream.readFully(Level.stageData[i]);
				}
				figurePoses = new byte[dataInputStream.read()][];
				for (int i = 0; i < figurePoses.length; i++) {
					figurePoses[i] = new byte[dataInputStream.read()];
					dataInputStream.readFully(figurePoses[i]);
				}
				dataInputStream.close();
				dataInputStream = null;
				System.gc();
			}
			// 156 sprites, each a signed count byte followed by that many rows of six shorts.
			if (TileMap.sprites == null) {
				TileMap.sprites = new short[156][][];
				DataInputStream dataInputStream = new DataInputStream(
						getClass().getResourceAsStream("/spr"));
				for (short i = 0; i < 156; i++) {
					byte b = dataInputStream.readByte();
					TileMap.sprites[i] = new short[b][];
					for (short j = 0; j < b; j++) {
						TileMap.sprites[i][j] = new short[6];
						for (short m = 0; m < 6; m++) {
							TileMap.sprites[i][j][m] = dataInputStream
									.readShort();
						}
					}
				}
				dataInputStream.close();
				dataInputStream = null;
				System.gc();
			}
		} catch (Exception e) {
			System.out.println("b data " + e + "which map " + stage);
		}
	}

/**
 * Fills level.platforms, objects, enemies and keyDoors with the starting tables of stage 1, 2 or
 * 3; any other stage leaves them as they were. Rows differ in length, and code elsewhere reads
 * fixed columns.
 */
private void loadLevelTables() {
		if (stage == 1) {
			// findGap reads a platform's top from columns 2 and 5, and checkGround returns column
			// 6 for a ridden platform.
			level.platforms = new short[][] { { 1, -1000, 216, 0, 232, 0, 0, 0 },
					{ 1, -1000, 176, 0, 128, 0, 0, 1 } };
		} else if (stage == 2) {
			level.platforms = new short[][] { { 8, 984, 196, 0, 0, 0, 0, 0 },
					{ 7, 464, 184, 0, 125, 100, 0, 0 },
					{ 7, 528, 56, 0, 225, 0, 0, 0 },
					{ 7, 600, 56, 0, 150, 100, 0, 0 } };
		} else if (stage == 3) {
			level.platforms = new short[0][];
		}
		if (stage == 1) {
			// Object rows start with a type. Type 16 rows carry a message number in column 4,
			// shown while column 5 is 1, and types 10, 13 and 3 can stamp tiles in placeObjects.
			// The second to last row has nine columns because updatePhysics counts its column 8
			// down while the round timer runs.
			level.objects = new short[][] { { 4, -1000, 0, 4 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 131, -1000, 224, 0, 0, 0, 0, 0 },
					{ 101, -1000, 224 },
					{ 131, -1000, 224 },
					{ 101, 1600, 224, 0 },
					{ 101, 1168, 224, 0 },
					{ 5, 764, 147, 0, 0 },
					{ 5, 828, 147, 0, 0 },
					{ 5, 892, 147, 0, 0 },
					{ 10, 744, 200, 0, 0 },
					{ 10, 1016, 200, 0, 0 },
					{ 10, 1520, 24, 0, 4 },
					{ 15, 752, 88, 2 },
					{ 15, 1128, 216, 3 },
					{ 15, 1624, 40, 4 },
					{ 9, 2020, 16, 50, 50 },
					{ 16, 88, 194, 30, 1, 0, 1, 48 },
					{ 16, 900, 144, 74, 2, 0, 1, 10 },
					{ 16, 200, 92, 70, 3, 0, 11, 48 },
					{ 16, 680, 144, 30, 4, 0, 10, 10 },
					{ 16, 1224, 120, 50, 6, 0, 131, 10 },
					{ 16, 1140, 216, 80, 24, 0, 132, 10 },
					{ 16, 1232, 216, 124, 23, 0, 1, 10 },
					{ 16, 752, 88, 50, 25, 0, 0, 10 },
					{ 16, 568, 88, 100, 7, 0, 1, 10 },
					{ 16, 1824, 224, 24, 8, 0, 1, 10 },
					{ 16, 768, 216, 100, 26, 0, -1, 10, 75 },
					{ 16, 608, 216, 50, 29, 0, -1, 10, 75 },
					{ 16, 138, 134, 30, 5, 0, 1, 48},
					{ 16, 444, 88, 32, 1, 0, 1, 10 },
					{ 16, -1000, 188, 60, 30, 2, 1, 48 },
					{ 12, 1290, 236, 1, 0, 0, 12, 0 },
					{ 16, -1000, -1000, 150, 15, 0, 4, 10, 75 },

					{ 16, -1000, -1000, 50, 31, 0, 1, 10 },
					{ 16, -1000, -1000, 50, 27, 0, 1, 10, 50 },
					{ 16, -1000, -1000, 50, 19, 0, 1, 10, -1 },

			};
		} else if (stage == 2) {
			// In stage 2, row 0 is the type 8 row whose column 3 resetSwitchDoors clears.
			level.objects = new short[][] { { 8, 710, 193, 0, 0, 1866, 83, 0, 0,
					0, 0, 0, 0, 6 },

			{ 4, -1000, 0, 1 }, { 4, -1000, 0, 3 }, { 4, 440, 120, 2 },
					{ 4, -1000, 0, 4 },
					{ 131, -1000, 224 },
					{ 101, 872, 192, 0, 0, 0, 0, 0 },
					{ 101, 680, 432, 0, 0, 0, 0, 0 },
					{ 101, 32, 384, 0, 0, 0, 0, 0 },
					{ 91, -1000, 224, 0, 0, 0, 0, 0 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 91, -1000, 224, 0, 0, 0, 0, 0 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 5, 356, 108, 0, 0 }, { 5, 404, 108, 0, 0 },

					{ 10, 144, 210, 0, 4 }, { 10, 328, 208, 0, 2 },
					{ 10, 820, 290, 0, 3 }, { 10, 992, 410, 0, 1 },

					{ 15, 384, 224, 1 }, { 15, 696, 184, 1 },
					{ 15, 768, 304, 1 },

					{ 9, 1004, 400, 50, 50 },
					{ 16, 434, 184, 44, 9, 0, 35, 160 },
					{ 16, -1000, -1000, 50, 13, 0, 1, 10 },
					{ 16, -1000, -1000, 100, 7, 0, 4, 10, 75 },

					{ 16, -1000, -1000, 50, 31, 0, 1, 10 },
					{ 16, -1000, -1000, 50, 27, 0, 1, 10, 50 },
					{ 16, -1000, -1000, 50, 22, 0, 1, 10, -1 }, };
		} else if (stage == 3) {
			// In stage 3, resetSwitchDoors works on rows 21 and 24 (type 13) and their partners,
			// rows 0 and 23 (type 8).
			level.objects = new short[][] { { 8, 1900, 56, 0, 0, 1660, 56, 0, 0,
					0, 0, 21, 0, 7 }, { 4, -1000, 0, 1 }, { 4, -1000, 0, 2 },
					{ 4, -1000, 0, 3 }, { 4, -1000, 0, 4 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 91, -1000, 224, 0, 0, 0, 0, 0 },
					{ 101, 868, 66 },
					{ 131, -1000, 240 },
					{ 101, 1912, 144 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 91, -1000, 224, 0, 0, 0, 0, 0 },
					{ 91, -1000, 224, 0, 0, 0, 0, 0 },
					{ 90, -1000, 224, 0, 0, 0, 0, 0 },
					{ 10, 578, 208, 0, 1 }, { 10, 1016, 208, 0, 2 },
					{ 10, 1352, 120, 0, 4 }, { 10, 860, 208, 0, 3 },
					{ 15, 520, 224, 2 }, { 15, 1384, 136, 3 },
					{ 15, 1888, 224, 4 },
					{ 13, 1780, 140, 0, 1, 0, 0, 0 },
					{ 9, 2012, 8, 20, 50 },
					{ 8, 1970, 232, 0, 0, 1940, 0, 0, 0, 0, 0, 24, 0, 15 },
					{ 13, 1965, 52, 0, 1, 0, 0, 23 },
					{ 5, 1756, 52, 0, 0 },
					{ 5, 1804, 52, 0, 0 },
					{ 16, -1000, -1000, 100, 7, 0, 4, 10, 50 },

					{ 16, -1000, -1000, 50, 31, 0, 1, 10, 50 },
					{ 16, -1000, -1000, 50, 27, 0, 1, 10, 50 },
					{ 16, -1000, -1000, 50, 5, 0, 1, 10, 50, -1 }, };
		}
		if (stage == 1) {
			// Enemy rows: calculateScore counts a row as beaten when column 1 is -1000, and
			// isGoalReached looks for 1 in column 13. Every row starts at 0 there.
			level.enemies = new short[][] { { 0, 354, 96, 0, 30, 0, 0, 0, 0, 1,
					0, 0, 15, 0, 0 }, { 0, 640, 224, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 0, 830, 224, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 }, { 0, 1328, 224, 0, 100, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 }, { 0, 1854, 224, 0, 30, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 0, 1600, 48, 0, 50, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 }, { 0, 1680, 128, 0, 40, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 }, { 0, 800, 96, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 2, 1111, 224, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 } };
		} else if (stage == 2) {
			level.enemies = new short[][] { { 0, 104, 104, 0, 50, 0, 0, 0, 0, 1,
					0, 0, 7, 0, 0 }, { 0, 284, 104, 0, 30, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 }, { 0, 896, 432, 0, 30, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },  { 0, 88, 224, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 3, 176, 422, 0, 50, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0, 0 }, { 2, 720, 312, 0, 30, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 }, { 2, 256, 232, 0, 40, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 }, { 2, 840, 190, 0, 20, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 }, 
					{ 2, 696, 431, 0, 30, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 }, 
					{ 3, 872, 312, 0, 30, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0, 0 } };
		} else if (stage == 3) {
			level.enemies = new short[][] { { 0, 525, 224, 0, 30, 0, 0, 0, 0, 1,
					0, 0, 7, 0, 0 },
					{ 0, 1100, 144, 0, 40, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 },
					{ 0, 1440, 144, 0, 40, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 0, 1364, 54, 0, 40, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 },
					{ 0, 777, 144, 0, 80, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 0, 1336, 232, 0, 40, 0, 0, 0, 0, 1, 0, 0, 3, 0, 0 },
					{ 0, 280, 232, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 3, 500, 64, 0, 40, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0, 0 },
					{ 3, 1300, 144, 0, 40, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0 },
					{ 3, 1590, 54, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0 },
					{ 3, 1552, 144, 0, 30, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0 },
					{ 3, 1172, 54, 0, 40, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0 },
					{ 3, 485, 160, 0, 40, 0, 0, 0, 0, 1, 0, 0, 15, 0, 0, 0 },
					{ 2, 1520, 232, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 },
					{ 2, 700, 72, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 },
					{ 2, 952, 232, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 },
					{ 2, 1920, 144, 0, 50, 0, 0, 0, 0, 1, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0}
					};
		}

		if (stage == 1) {
			// placeObjects reads key door rows as follows: [0] is x, [14] is the tile row's y, [1] is
			// the box y, and [6..10] and [12..13] are tile ids. It stamps a block only when [0] is
			// negative.
			level.keyDoors = new short[][] { { 1052, 122, 0, 0, 0, 1, 14, 14, 14, 14, 14, 0, 14, 14, 122 }, { 1052, 98, 0, 0, 0, 0, 14, 14, 14, 14, 14, 0, 14, 14, 98 },
			{ 676, 146, 1, 0, 0, 3, 70, 106, 70, 106, 106, 0, 70, 70, 146 }, { 676, 122, 1, 0, 0, 2, 70, 106, 70, 106, 106, 0, 70, 70, 122 }, { 1236, 122, 4, 0, 0, 4, 14, 14, 14, 14, 14, 0, 14, 14, 122 },
{ 1812, 186, 4, 0, 0, 5, 64, 64, 64, 64, 64, 0, 64, 64, 186 }, { 260, 122, -1, 0, 0, 6, 14, 14, 14, 14, 14, 0, 14, 14, 122 } };
		} else if (stage == 2) {
			// Every row here starts with a positive x, so placeObjects stamps none of them until
			// column 0 is made negative.
			level.keyDoors = new short[][] { { 20, 106, 4, 0, 0, 0, 129, 97, 129, 129, 129, 0, 129, 129, 106 },
					{ 108, 410, 12, 0, 0, 1, 97, 129, 97, 97, 97, 0, 97, 97, 410 }, { 220, 106, 5, 0, 0, 2, 97, 129, 97, 97, 97, 0, 97, 97, 106 }, { 924, 306, 11, 0, 0, 3, 487, 487, 487, 98, 99, 0, 130, 131, 306 },
			{ 692, 306, 1, 0, 0, 4, 36, 36, 36, 36, 36, 0, 36, 36, 306 }, };
		} else if (stage == 3) {
			level.keyDoors = new short[][] { { 20, 226, 8, 0, 0, 0, 239, 239, 239, 239, 98, 0, 239, 130, 226 },
					{ 468, 226, 2, 0, 0, 1, 2, 2, 2, 2, 2, 0, 2, 2, 226 }, { 444, 154, 13, 0, 0, 2, 293, 293, 293, 293, 293, 0, 293, 293, 154 }, { 676, 226, 1, 0, 0, 3, 235, 235, 235, 235, 235, 0, 235, 235, 226 }, { 764, 226, 4, 0, 0, 4, 236, 236, 2, 2, 2, 0, 2, 2, 226 },
					{ 1044, 50, 6, 0, 0, 5, 6, 6, 6, 79, 79, 0, 79, 79, 50 }, { 1044, 138, 5, 0, 0, 6, 6, 6, 6, 79, 79, 0, 79, 79, 138 },
					{ 1420, 226, 3, 0, 0, 7, 239, 239, 239, 239, 239, 0, 239, 239, 226 }, { 1820, 226, 12, 0, 0, 8, 239, 239, 239, 239, 239, 0, 239, 239, 226 }, };
		}
	}

	// Stamps object and block tiles into the tile map and registers their boxes.
private void placeObjects() {
		// All rows share one try, so an index outside the map stops the remaining rows without
		// notice.
		int i = level.objects.length;
		try {
			for (int j = 0; j < i; j++) {
				short[] tt = level.objects[j];
				// Type 10 with column 3 equal to 2 stamps a block three tiles wide and five high
				// at (x - 8 + column 4, y), then asks the renderer to redraw 24 by 40 pixels.
				if (tt[0] == 10) {
					if (tt[3] == 2) {
						TileMap.tiles[((tt[2] >> 3) << mapShift)
								+ ((tt[1] - 8 + tt[4]) >> 3)] = 65;
						TileMap.tiles[((tt[2] >> 3) << mapShift)
								+ ((tt[1] + tt[4]) >> 3)] = 66;
						TileMap.tiles[((tt[2] >> 3) << mapShift)
								+ ((tt[1] + 8 + tt[4]) >> 3)] = 67;

						for (int z = 1; z <= 3; z++) {
							TileMap.tiles[(((tt[2] + 8 * z) >> 3) << mapShift)
									+ ((tt[1] - 8 + tt[4]) >> 3)] = 74;
							TileMap.tiles[(((tt[2] + 8 * z) >> 3) << mapShift)
									+ ((tt[1] + tt[4]) >> 3)] = 75;
							// In the middle rows the right column gets 288 at row 2 when column 4
							// is positive, and 238 otherwise.
							if ((z == 2 && tt[4] > 0)) {
								TileMap.tiles[(((tt[2] + 8 * z) >> 3) << mapShift)
										+ ((tt[1] + 8 + tt[4]) >> 3)] = 288;
							} else {
								TileMap.tiles[(((tt[2] + 8 * z) >> 3) << mapShift)
										+ ((tt[1] + 8 + tt[4]) >> 3)] = 238;
							}
						}
						TileMap.tiles[(((tt[2] + 8 * 4) >> 3) << mapShift)
								+ ((tt[1] - 8 + tt[4]) >> 3)] = 32;
						TileMap.tiles[(((tt[2] + 8 * 4) >> 3) << mapShift)
								+ ((tt[1] + tt[4]) >> 3)] = 33;
						TileMap.tiles[(((tt[2] + 8 * 4) >> 3) << mapShift)
								+ ((tt[1] + 8 + tt[4]) >> 3)] = 34;
						renderer.refreshArea(tt[1] - 8 + tt[4], tt[2], 24,
								10 + 10 + 12 + 8);
					}
				} else if (tt[0] == 13) {
					// Type 13 with column 3 equal to 6 stamps tile 139 in one column from y - 16
					// to y + 16.
					if (tt[3] == 6) {
						for (int z = -2; z < 3; z++) {
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ (tt[1] >> 3)] = 139;
						}
					}
				} else if (tt[0] == 3 && tt[6] == 3) {

					// Type 3 rows with column 6 equal to 3 stamp three columns seven rows deep,
					// with a different top row.
					for (byte z = 0; z <= 6; z++) {
						if (z == 0) {

							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1] - 8) >> 3)] = 455;
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1]) >> 3)] = 461;
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1] + 8) >> 3)] = 457;
						} else {
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1] - 8) >> 3)] = 453;
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1]) >> 3)] = 456;
							TileMap.tiles[(((tt[2] + z * 8) >> 3) << mapShift)
									+ ((tt[1] + 8) >> 3)] = 454;
						}
					}
					renderer
							.refreshArea(tt[1] - 16, tt[2] - 8, 24, (tt[4] + 1) * 8);
				}
			}
			for (int j = 0; j < level.keyDoors.length; j++) {
				// A negative x marks a door to stamp, stored as -x - 1000. For a door at 1052 the
				// stored -2052 decodes to 1052, and afterwards it is encoded back to -2052 so the
				// row stays marked.
				if (level.keyDoors[j][0] < 0) {
					level.keyDoors[j][0] = (short) (-level.keyDoors[j][0] - 1000);
					TileMap.tiles[(((level.keyDoors[j][14]) >> 3) << mapShift)
							+ ((level.keyDoors[j][0] - 8) >> 3)] = level.keyDoors[j][6];
					TileMap.tiles[(((level.keyDoors[j][14]) >> 3) << mapShift)
							+ ((level.keyDoors[j][0]) >> 3)] = level.keyDoors[j][7];
					TileMap.tiles[(((level.keyDoors[j][14]) >> 3) << mapShift)
							+ ((level.keyDoors[j][0] + 8) >> 3)] = level.keyDoors[j][8];

					// Rows 1 and 2 write only the outer columns; the middle tile keeps what the
					// map had.
					TileMap.tiles[(((level.keyDoors[j][14] + 8) >> 3) << mapShift)
							+ ((level.keyDoors[j][0] - 8) >> 3)] = level.keyDoors[j][9];
					TileMap.tiles[(((level.keyDoors[j][14] + 8) >> 3) << mapShift)
							+ ((level.keyDoors[j][0] + 8) >> 3)] = level.keyDoors[j][10];

					TileMap.tiles[(((level.keyDoors[j][14] + 16) >> 3) << mapShift)
							+ ((level.keyDoors[j][0] - 8) >> 3)] = level.keyDoors[j][12];
					TileMap.tiles[(((level.keyDoors[j][14] + 16) >> 3) << mapShift)
							+ ((level.keyDoors[j][0] + 8) >> 3)] = level.keyDoors[j][13];
					renderer.refreshArea(
							level.keyDoors[j][0] - TileMap.metrics[94][2],
							level.keyDoors[j][1] - TileMap.metrics[94][3],
							TileMap.metrics[94][0], 24);
					level.keyDoors[j][0] = (short) (-1000 - level.keyDoors[j][0]);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the player and enemy sheets into TileMap.images, plus the HUD strip and tile sheet; a
	 * failure leaves the later ones unset.
	 */
	private void loadImages() {
		try {

			TileMap.images = new Image[5];

			TileMap.images[0] = Image.createImage("/lee");
			TileMap.images[1] = Image.createImage("/lee_f");
			TileMap.images[2] = Image.createImage("/el");
		
			TileMap.images[3] = Image.createImage("/E");
			TileMap.images[4] = Image.createImage("/E_f");
			background = Image.createImage("/h");
			TileMap.tileSheet = Image.createImage("/T1");
		} catch (Exception e) {
			System.out.println("error creating images in load Engine data " + e);
		}
	}

	/**
	 * Drops the four level tables so the next loader or loadLevelTables builds them again.
	 */
	public void unloadLevel() {
		System.gc();
		if (level.objects != null) {
			level.objects = null;
		}
		if (level.platforms != null) {
			level.platforms = null;
		}
		if (level.enemies != null) {
			level.enemies = null;
		}
		if (level.keyDoors != null) {
			level.keyDoors = null;
		}
		System.gc();
		System.gc();
	}

/**  Applies the pending key, then advances the current animation state */
  private void updatePlayer() {
    // One play tick: the parked key first, then health, gravity and floor checks, then the state's
    // own step. An out-of-range probe is handled as leaving the map.
    try {
      if (pendingKey != 0) {
        switch (pendingKey) {
          // Down: game action DOWN or the 8 key.
          case -6:
          case 6:
          case 56:
            if (animIndex == 33 || animIndex == 22) {
              pendingKey = 0;
              return;
            }
            // Outside idle and state 3, down lets go of state 4, steps down a climb in state 15,
            // or lands an airborne state on ground.
            if (animIndex != 0 && animIndex != 3) {
              if (animIndex == 4 && frame >= 13) {
                // Steps 4 pixels away from the facing side: -4 when facing 0, +4 when facing 4.
                viewX += (1 - (facing >> 1)) * -4;
                animIndex = -2;
                frame = frameIndex = 0;
                break;
              }
              if (animIndex == 15) {
                if (checkGround((byte)0) == 1) {
                  animIndex = 0;
                  frame = frameIndex = 0;
                } else {
                  short tile = getTile(0, 28);
                  // Tiles 448 to 457 under the feet continue the climb 8 pixels down.
                  if (tile >= 448 && tile < 458) {
                    animFrame = 9;
                    viewY += 8;
                  } else {
                    animIndex = -2;
                    frame = 0;
                  }
                }
                break;
              }
              if (animIndex == 3 || animIndex == 5 || animIndex == -2 || animIndex == 19 || animIndex == 20 || animIndex == 22) break;
              short tile = getTile(0, 20);
              if (checkGround((byte)0) == 1) {
                animIndex = 0;
                frameIndex = 0;
                frame = 0;
                break;
              }
              if (tile < 448 || tile >= 458) break;
              animIndex = 15;
              break;
            }
            // From idle or state 3, probes 6, 4, 2 and 0 pixels ahead at foot level look for tile
            // 459 or 461 and start state 14 towards it.
            short tile = 0;
            int direction = 1 - (facing >> 1);
            for (int step = 6; step >= 0; step -= 2) {
              tile = getTile(direction * step, 24);
              if (tile == 459 || tile == 461) {
                // Row-major index of the probed tile. With offsetX 0, viewX 37, direction 1 and
                // step 6, the column is 43 / 8 = 5. The modulo on the next line turns it back into
                // the column's left pixel, 40.
                int tileIndex = (this.offsetY + this.viewY) / 8 * TileMap.columns + (this.offsetX + this.viewX + direction * step) / 8;
                this.pushVelocity = tileIndex % TileMap.columns * 8 - this.offsetX + (5 - (this.facing >> 2)) - this.viewX;
                pendingKey = 0;
                break;
              }
            }
            if (tile == 459 || tile == 461) {
              if (animIndex != 14) {
                frame = frameIndex = 0;
                animIndex = 14;
                pendingKey = 0;
              }
              break;
            }
            // Holding down in state 3 builds attackCharge by 4 per tick; from 0 it stops at 52.
            if (animIndex == 3) {
              if (this.attackCharge < 50) {
                this.attackCharge = (byte)(this.attackCharge + 4);
              }
              break;
            }
            animIndex = 3;
            break;
          // Right: game action RIGHT or the 6 key; facing becomes 0.
          case -5:
          case 5:
          case 54:
            if (animIndex == 19 || animIndex == 20) {
              pendingKey = 0;
              return;
            }
            if (animIndex == 4 || animIndex == -5 || animIndex == -8 || animIndex == 29 || animIndex == 22) {
              if (animIndex != -1) {
                pendingKey = 0;
              }
              break;
            }
            this.facing = 0; 
            // A wall 16 pixels ahead or a reached goal stops the move.
            if ((checkWall(8) == 0) && (!isGoalReached())) {
              if (animIndex == 1) {
                if (frame >= 2) {
                  this.viewX += 4;
                } else if (findWallOffset() < 0) {
                    this.viewX += (1 - (this.facing >> 1)) * (18 - -findWallOffset());
                }
              } else if (animIndex != 2) {
                if (animIndex == 3) {
                  if (this.pose == 0) {
                    frame = frameIndex = 0;
                    animIndex = 33;
                  } else {
                    pendingKey = 0;
                  }
                } else if (animIndex == 15) {
                  animIndex = 0;
                  frame = 0;
                }
              } else {
                this.viewX += 8;
              }
              // hitFlag grows by 2 per tick, so state 1 turns into the run state 2 after 9 ticks
              // and state 33 into 5 after 3.
              if (hitFlag >= (animIndex == 33 ? 6 : 18)) {
                if (animIndex == 33) {
                  animIndex = 5;
                  frame = frameIndex = 0;
                } else if (animIndex == 1) {
                  animIndex = 2;
                  frame = frameIndex = 0;
                }
              } else if (animIndex == 1 || animIndex == 33) {
                hitFlag = (byte) (hitFlag + 2);
              }
            } else if (animIndex != -1 && animIndex != 4 && animIndex != 3 && animIndex != 33 && animIndex != 5 && animIndex != 15 && checkWall(0) == 0) {
              animIndex = 0;
              frame = frameIndex = hitFlag = 0;
              pendingKey = 0;
            }
            this.pose = this.facing;
            break;
          // Left mirrors right with facing 4, except that state 1 has no wall push and state 15
          // falls (-2) instead of going idle.
          case -2:
          case 2:
          case 52:
            if (animIndex == 19 || animIndex == 20) {
              pendingKey = 0;
              return;
            }
            if (animIndex == 4 || animIndex == -5 || animIndex == -8 || animIndex == 29 || animIndex == 22) {
              if (animIndex != -1) {
                pendingKey = 0;
              }
              break;
            }
            this.facing = 4;
            if ((checkWall(8) == 0) && (!isGoalReached())) {
              if (animIndex == 1) {
                if (frame >= 2) {
                  this.viewX -= 4;
                }
              } else if (animIndex == 2) {
                this.viewX -= 8;
              } else if (animIndex == 3) {
                if (this.pose == 4) {
                  frame = frameIndex = 0;
                  animIndex = 33;
                } else {
                  pendingKey = 0;
                }
              } else if (animIndex == 15) {
                animIndex = -2;
                frame = 0;
              }
              if (hitFlag >= (animIndex == 33 ? 6 : 18)) {
                if (animIndex == 33) {
                  animIndex = 5;
                  frame = frameIndex = 0;
                } else if (animIndex == 1) {
                  animIndex = 2;
                  frame = frameIndex = 0;
                }
              } else if ((animIndex == 1) || (animIndex == 33)) {
                hitFlag = (byte) (hitFlag + 2);
              }
            } else if (animIndex != -1 && animIndex != 4 && animIndex != 3 && animIndex != 33 && animIndex != 5 && animIndex != 15 && checkWall(0) == 0) {
              animIndex = 0;
              frame = frameIndex = hitFlag = 0;
              pendingKey = 0;
            }
            this.pose = this.facing;
            break;
          // Up: game action UP or the 2 key.
          case -1:
          case 1:
          case 50:
            // In states 3, 5 and 33, up stands the player up only when nothing solid is overhead.
            if (animIndex == 3 || animIndex == 5 || animIndex == 33) {
              if (checkGroundBelow() == 0) {
                if (animIndex == 3) {
                  animIndex = 0;
                  this.animFrame = 9;
                  frame = 0;
                  pendingKey = 0;
                  break;
                } else if (animIndex == 5) {
                  animIndex = 3;
                  pendingKey = 0;
                }
              } break;
            } 
            int hitWall = 0;
            int ahead = 1 - (this.facing >> 1);
            for (int step = 6; step >= 0; step -= 2) {
              // Tiles 449 and 456 ahead at y - 6 start or continue a climb (state 15), with viewX
              // snapped to the tile's column.
              short tileId = getTile(ahead * step, -6);
              if ((tileId == 449) || (tileId == 456)) {
                hitWall = 1;
              }
              if (hitWall != 0) {
                int tileIndex = (this.offsetY + this.viewY) / 8 * TileMap.columns + (this.offsetX + this.viewX + ahead * step) / 8;
                // Snaps viewX to the left edge of the found tile's column plus 4.
                this.viewX = tileIndex % TileMap.columns * 8 - this.offsetX + 4;
                break;
              }
            }
            if (hitWall != 0) {
              if (animIndex == 15) {
                this.viewY -= 6;
                break;
              } else {
                if (animIndex != 15) {
                  animIndex = 15;
                  frame = frameIndex = 0;
                }
                break;
              }
            } else if ((animIndex >= 0 && animIndex <= 4) || animIndex == 15) {
              boolean isImpale = false;
              if (animIndex != 4 || frame < 13) {
                if (animIndex != 21 && animIndex != -9) {
                  // A jump starts at frame 6, skipping the wind-up frames, and only when nothing
                  // solid is overhead.
                  this.frame = (byte)((animIndex == -1) ? 0 : 6);

                  if (checkGroundBelow() == 0) {
                    animIndex = -1;
                  }
                  pendingKey = 0;
                }
              } else {
                if (animFrame == 46) {
                  for (int i = 0; i <= 6; i ++) {
                    // (animFrame >> 7) is 0 for any frame below 128, so the probe height here is
                    // -15. (ahead * i) << 3 probes 0, 8, ... 48 pixels ahead.
                    if (((getTile(ahead * i << 3, -(15 + (this.animFrame >> 7) * 15)) >= 320) && (getTile(ahead * i << 3, -(15 + (this.animFrame >> 7) * 15)) <= 422)) || (checkGroundBelow() == 1)) {
                      isImpale = true;
                      animIndex = -1;
                      frame = 6;
                      pendingKey = 0;
                      break;
                    }
                  }
                  if (isImpale == false) {
                    animIndex = 21;
                  }
                } else {
                  // Other sprites in state 4 climb up through state -9.
                  animIndex = -9;
                }
                if (isImpale == false) {
                  frame = frameIndex = 0;
                  pendingKey = 0;
                }
              }
            }
            break;
          // Fire: game action FIRE or the 5 key.
          case 8:
          case 53:
            if (animIndex == 33 || animIndex == 5 || animIndex == 22) {
              pendingKey = 0;
              return;
            }
            if (animIndex != -4) {
              switch (animIndex) {
                case -8:
                case 5:
                case 7:
                case 8:
                case 10:
                case 11:
                case 12:
                case 18:
                case 19:
                case 20:
                case 32:
                case 33:
                  break;
                // In a jump, fire starts a kick only while actionTimer is 0, so once per jump.
                case -1:
                  if (actionTimer == 0) {
                    actionTimer = 20;
                  }
                  break;
                case 3:
                  // The two masks leave 0 or 1, so without a weapon the state becomes 19 or 20 at
                  // random; with one it is always 19.
                  animIndex = 19 + (weaponType > 0 ? 0 : level.random.nextInt() & 255 & 1);
                  break;
                // A second press during a weapon swing chains on: 6 or 30 to 17 or 31, then 17 or
                // 31 to 18 or 32.
                case 6:
                case 30:
                  if (weaponType > 0) {
                    animIndex = weaponType == 1 ? 17 : 31;
                  }
                  break;
                case 17:
                case 31:
                  if (weaponType > 0) {
                    animIndex = weaponType == 1 ? 18 : 32;
                  }
                  break;
                case 24:
                  if (getTile(0, 26) == 355) {
                    animIndex = -8;
                    frame = 0;
                  }
                  break;
                default:
                  // With no wall within 12 pixels: weapon 1 starts state 17 at frame 9, weapon 2
                  // state 30, and with no weapon 6, 7, 8, 10, 11 or 12 at random. For rnd 5: 5 % 3
                  // + 6 = 8, plus (5 & 1) * 4 gives 12.
                  if (checkWall(4) == 0) {
                    if (weaponType == 1) {
                      animIndex = 17;
                      frame = 9;
                      frameIndex = 3;
                    } else if (weaponType == 2) {
                      animIndex = 30;
                      frame = frameIndex = 0;
                    } else {
                      int rnd = level.random.nextInt() & 255;
                      animIndex = rnd % 3 + 6 + (rnd & 1) * 4;
                      frame = frameIndex = 0;
                    }
                  }
                  break;
              }
              pendingKey = 0;
            }
            break;
          // Key 0 drops the carried weapon at the player's map position with the current facing,
          // costs 50 points and shows the popup.
          case 48:
            if (animIndex >= 0 && animIndex <= 2 && weaponIndex >= 0 && weaponType != 0) {
              this.level.objects[weaponIndex][1] = (short)(this.viewX + this.offsetX);
              this.level.objects[weaponIndex][2] = (short)(this.viewY + this.offsetY);
              this.level.objects[weaponIndex][3] = 1;
              this.level.objects[weaponIndex][4] = (short)weaponPower;
              this.level.objects[weaponIndex][5] = 0;
              this.level.objects[weaponIndex][6] = this.facing;
            
              this.weaponType = 0;
              this.weaponIndex = -1;
              Level.itemCount--;
              score -= 50;
              popupMode = 0;
            
              pendingKey = 0;
            }
            break;
          // Key 1: most moving states ignore it. Otherwise a star starts state 28, or with no
          // stars a jump with actionTimer 8.
          case 49:
            if (animIndex == -1 || animIndex == 3 || animIndex == 33 || animIndex == 5 || animIndex == 15 || animIndex == 4 || animIndex == 5 || (animIndex >= 19 && animIndex <= 22)) {
              pendingKey = 0;
              return;
            }
            // With no stars left the key is not cleared here. On the next tick state -1 hits the
            // early return above, which clears it.
            if (stars == 0) {
              if (animIndex == -1 && animIndex == 3 && animIndex == 15) {
                break;
              }
              animIndex = -1;
              frame = 0;
              actionTimer = 8;
              break;
            }
            if (animIndex >= 26 && animIndex <= 28) {
              break;
            }
            animIndex = 28;
            frame = frameIndex = 0;
            pendingKey = 0;
            break;
          // Key 3 starts state 29 from idle, walk or run when no wall is within 24 pixels.
          case 51:
            if (animIndex == 33 || animIndex == 3 || animIndex == 19 || animIndex == 20 || animIndex == 22 || animIndex == 5) {
              pendingKey = 0;
              return;
            }
            if (animIndex >= 0 && animIndex <= 2) {
              if (checkWall(16) == 0) {
                animIndex = 29;
                frame = frameIndex = 0;
              } 
            }
            pendingKey = 0;
            break;
          default:
            break;
        }
      }
      // An empty health forces state 9 once. State 9 then, at frame 18 with stage below 4, sets
      // state 111, increments deathCount and refills health to 80.
      if (health <= 0 && animIndex != 9) {
        frame = 0;
        animFrame = 40;
        animIndex = 9;
        frameIndex = 0;
      }
      if (animIndex != 15 && animIndex != 21 && animIndex != 26 && animIndex != -9 && animIndex != -11 && animIndex != 29
         && animIndex != -1 && animIndex != 4) {
        if (checkGround((byte)0) == 0) {
          boolean onPlatform = false;
          // platformIndex is used as a row of level.platforms only when non-negative. A row whose
          // column 6 is 1 keeps the player from falling even though checkGround returned 0.
          if (this.platformIndex >= 0) {
            if (this.level.platforms[platformIndex][6] == 1) {
              onPlatform = true;
            }
          }
          if (onPlatform == false) {
            if (animIndex != -1 && animIndex != 4 
            && animIndex != 14 && animIndex != 16 && animIndex != -2) {
              animIndex = -2;
              frame = frameIndex = 0;
            }
          }
        } else if (loaded) { 
          // The tile underfoot is checked only while standing on ground and after loading.
          handleFloorTile(); 
        }
      }
      // The state's own step runs every tick, whether or not a key came in.
      switch (animIndex) {
        // Sinks 6 pixels per tick until ground, then costs 5 health and joins state 9 at frame 6.
        case  - 11:
          if (checkGround((byte)0) == 0) {
            this.animFrame = 39;
            this.viewY += 6;
          } else {
            health -= 5;
            animIndex = 9;
            frame = 6;
            frameIndex = 2;
          } break;
        // Frames 0 to 2 reach, 3 to 5 shift the sprite up and forward, and from 6 it looks for
        // tiles 357 to 389 ahead, landing in state -1 or going on to state 21.
        case  - 9:
          if (this.frame < 3) {
              this.animFrame = 28;
            } else if (this.frame < 6) {
              if (this.frame == 3) {
                int direction = 1 - (this.facing >> 1);
                this.offsetX -= direction * (12 - (this.facing >> 1));
                this.offsetX += direction << 2;
                this.offsetY -= 12;
              }
              this.animFrame = 46;
            } else if (this.frame >= 6) {
              boolean isImpale = false;
              int direction = 1 - (facing >> 1);
              for (int i = 0; i <= 6; i ++) {
                  if ((getTile(direction * i << 3, -(15 + (animFrame >> 7) * 15)) >= 357) && (getTile(direction * i << 3, -(15 + (this.animFrame >> 7) * 15)) <= 389)) {
                    isImpale = true;
                    break;
                  }
                }
              if (isImpale == true) {
                animIndex = -1;
                frame = 5;
              } else {
                animIndex = 21;
                frame = -1;
                frameIndex = 0;
              }
            }
            frame++;
            return;
          // On tile 355 frames alternate between 3 and 4, moving 8 pixels a tick with effect 7 on
          // one of them. Off the tile it recovers over frames 6 to 9, then goes idle.
          case  - 8:
            if (this.frame < 2) {
              this.animFrame = 15;
              this.frame++;
              return;
            }
            if (this.frame < 6) {
              if (getTile(0, 26) == 355) {
                this.animFrame = 27;
                this.viewX += (1 - (this.facing >> 1)) * 8;
                if (this.frame == 3) {
                  this.frame = 4;
                  this.effectType = 7;
                } else {
                  this.frame = 3;
                  this.effectType = 0;
                }
              } else {
                this.frame = 6;
              }
              return;
            }
            if (this.frame < 8) {
              this.animFrame = 12;
              this.frame++;
              return;
            }
            if (this.frame < 10) {
              this.animFrame = 4;
              this.frame++;
              return;
            }
            if (this.frame >= 10) {
              this.frame = 0;
              this.frameIndex = 0;
              this.animFrame = 0;
              this.animIndex = 0;
            }
            return;
          case  - 7:
          case  - 6:
            return;
          case  - 4:
          case  - 3:
            return;
          case  - 2:
            updateFall();
            return;
          case  - 1:
            updateJump();
            return;
          // Idle cycle: sprite 0 early, 1 from frame 4, wrapping after 9.
          case 0:
            if (this.frame == 0) {
              this.animFrame = 0;
            } else if (this.frame == 2) {
              this.animFrame = 0;
            } else if (this.frame == 4) {
              this.animFrame = 1;
            } else if (this.frame == 6) {
              this.animFrame = 1;
            } else if (this.frame == 8) {
              this.animFrame = 1;
            } else if (this.frame > 8) {
              this.frame = 0;
            }
            this.frame++;
            return;
          // Walk start: sprites 1 to 4, then the run state 2.
          case 1:
            if (this.frame == 0) {
              this.animFrame = 1;
            } else if (this.frame == 2) {
              this.animFrame = 2;
            } else if (this.frame == 4) {
              this.animFrame = 3;
            } else if (this.frame == 6) {
              this.animFrame = 4;
            } else if (this.frame == 8) {
              this.animFrame = 3;
            } else if (this.frame > 8) {
              this.frame = 0;
              this.animIndex = 2;
            }
            this.frame++;
            return;
          // Run cycle of sprites 5 to 8.
          case 2:
            if (this.frame == 0) {
              this.animFrame = 5;
            } else if (this.frame == 2) {
              this.animFrame = 6;
            } else if (this.frame == 4) {
              this.animFrame = 7;
            } else if (this.frame == 6) {
              this.animFrame = 8;
            } else if (this.frame == 8) {
              this.animFrame = 5;
            } else if (this.frame > 8) {
              this.frame = 0;
            }
            this.frame++;
            return;
          case 4:
            moveToStart();
            return;
          // Frames 2 to 5 move 8 pixels a tick unless a wall or hazard is ahead.
          case 5:
            if (frame >= 2 && frame < 6) {
              if (checkWall(6) == 0 && (checkHazard(6) == 0 || !isGoalReached())) {
                int direction = 1 - (this.facing >> 1);
                this.viewX += direction * 8;
              } else {
                animIndex = 3;
              }
            }
            updateAnimation();
            return;
          // States 6, 7, 8, 10 and 11 are fixed sprite sequences that go idle and clear the key
          // once their last frame passes.
          case 6:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 14;
            } else if (frame == 4) {
              animFrame = 14;
            } else if (frame == 6) {
              animFrame = 1;
            } else if (frame == 8) {
              animFrame = 1;
            } else if (frame > 8) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 7:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 15;
            } else if (frame == 4) {
              animFrame = 16;
            } else if (frame == 6) {
              animFrame = 17;
            } else if (frame == 8) {
              animFrame = 1;
            } else if (frame == 10) {
              animFrame = 1;
            } else if (frame > 10) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 8:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 15;
            } else if (frame == 4) {
              animFrame = 18;
            } else if (frame == 6) {
              animFrame = 19;
            } else if (frame == 8) {
              animFrame = 17;
            } else if (frame == 10) {
              animFrame = 1;
            } else if (frame > 10) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          // A death ends only at frame 18 with no health left, and only below stage 4.
          case 9:
            if (frame == 18 && health <= 0 && stage < 4) {
              deathCount++;
              frame = 0;
              state = 111;
              health = 80;
              animFrame = 0;
            }
            if (loaded) {
              handleFloorTile();
            }
            updateAnimation();
            return;
          case 10:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 20;
            } else if (frame == 4) {
              animFrame = 21;
            } else if (frame == 6) {
              animFrame = 22;
            } else if (frame == 8) {
              animFrame = 1;
            } else if (frame > 8) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 11:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 20;
            } else if (frame == 4) {
              animFrame = 23;
            } else if (frame == 6) {
              animFrame = 22;
            } else if (frame == 8) {
              animFrame = 1;
            } else if (frame > 8) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          // frame advances by 2 here, so the even frames 0 to 12 set sprites and 14 ends the
          // state.
          case 12:
            if ((frame == 9 || frame == 12) && checkWall(4) == 0) {
              int direction = 1 - (this.facing >> 1);
              this.viewX += direction << 2;
            }
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 5;
            } else if (frame == 4) {
              animFrame = 24;
            } else if (frame == 6) {
              animFrame = 24;
            } else if (frame == 8) {
              animFrame = 25;
            } else if (frame == 10) {
              animFrame = 26;
            } else if (frame == 12) {
              animFrame = 26;
            } else if (frame > 12) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame += 2;
            return;
          case 14:
          case 16:
            updateSpecialAnimation();
            return;
          // The climb animates only while pendingKey is 1 or '2' (50), the two up codes.
          case 15:
            if (pendingKey == 1 || pendingKey == '2') {
              updateAnimation();
            }
            return;
          // State 17 is entered with weapon 1; levelNumber 1 cuts it short at frame 21.
          case 17:
            if (levelNumber == 1 && frame == 21) {
              animIndex = 0;
              frameIndex = 0;
              frame = 0;
              levelNumber = 0;
            }
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 14;
            } else if (frame == 4) {
              animFrame = 1;
            } else if (frame == 6) {
              animFrame = 15;
            } else if (frame == 8) {
              animFrame = 44;
            } else if (frame == 10) {
              animFrame = 45;
            } else if (frame == 12) {
              animFrame = 16;
            } else if (frame == 14) {
              animFrame = 17;
            } else if (frame == 16) {
              animFrame = 1;
            } else if (frame > 16) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 18:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 14;
            } else if (frame == 4) {
              animFrame = 15;
            } else if (frame == 6) {
              animFrame = 44;
            } else if (frame == 8) {
              animFrame = 45;
            } else if (frame == 10) {
              animFrame = 16;
            } else if (frame == 12) {
              animFrame = 17;
            } else if (frame == 14) {
              animFrame = 15;
            } else if (frame == 16) {
              animFrame = 19;
            } else if (frame == 18) {
              animFrame = 18;
            } else if (frame == 20) {
              animFrame = 17;
            } else if (frame == 22) {
              animFrame = 1;
            } else if (frame > 22) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          // States 19 and 20 both go back to state 3.
          case 19:
            if (frame == 0) {
              animFrame = 29;
            } else if (frame == 2) {
              animFrame = 30;
            } else if (frame == 4) {
              animFrame = 31;
            } else if (frame == 6) {
              animFrame = 32;
            } else if (frame > 6) {
              frame = 0;
              animIndex = 3;
              pendingKey = 0;
            }
            frame++;
            return;
          case 20:
            if (frame == 0) {
              animFrame = 29;
            } else if (frame == 2) {
              animFrame = 33;
            } else if (frame == 4) {
              animFrame = 34;
            } else if (frame == 6) {
              animFrame = 33;
            } else if (frame > 6) {
              frame = 0;
              animIndex = 3;
              pendingKey = 0;
            }
            frame++;
            return;
          // Over 10 frames offsets move the sprite up and forward; from frame 8 that motion is
          // moved into viewX and viewY.
          case 21:
            pendingKey = 0;
            if (frame < 2) {
              this.frameIndex = 0;
              if (this.frame == 0) {
                this.offsetX += (1 - (this.facing >> 1)) << 3;
                this.offsetY -= 32;
              }
            } else if (frame < 4) {
              this.frameIndex = 1;
              if (this.frame == 2) {
                this.offsetX += (1 - (this.facing >> 1)) << 3;
              }
            } else if (frame < 6) {
              if (this.frame == 4) {
                this.offsetX += (1 - (this.facing >> 1)) << 3;
              }
              this.frameIndex = 2;
            } else if (frame < 8) {
              this.frameIndex = 3;
              this.offsetX += 1 - (this.facing >> 1);
            }
            if (frame == 6) {
              // Snaps viewY to its 8-pixel row plus 3: 45 becomes 40 + 3 = 43.
              this.viewY = ((this.viewY >> 3 << 3) + 3);
              this.offsetY += (checkGround((byte)0) ^ 1) << 2;
            }
            if (frame >= 8 && frame < 10) {
              this.frameIndex = (byte)(4 - checkGroundBelow());
              // offsetY and viewY move by opposite amounts, so the drawn y, viewY + offsetY,
              // stays put.
              this.offsetY += 8;
              this.viewY -= 8;
              if (this.frame > 8) {
                // Same pattern horizontally: 9 pixels move from offsetX into viewX without
                // changing the on-screen x.
                int tmpJump = (1 - (this.facing >> 1)) * 9;
                this.viewX += tmpJump;
                this.offsetX -= tmpJump;
              }
            } 
            this.animFrame = animSequences[animIndex][frameIndex];
            if (this.frame >= 10) {
              this.frameIndex = 4;
              this.frame = 0;
              this.animIndex = 3;
              if (checkGroundBelow() == 0) {
                this.animIndex = 0;
              }
            }
            this.frame++;
            return;
          // After a deadly floor tile, frame 27 opens the question after a death and counts it.
          case 25:
            if (frame >= 27) {
              this.animFrame = 40;
              this.state = 111;
              this.frame = 0;
              this.deathCount++;
            }
            updateAnimation();
            return;
          // At frame 36 (56 in state 27) the active enemy gets actorValue in column 11 and its
          // last column cleared.
          case 26:
            if (this.animFrame == 34) {
              if (this.frame == 16) {
                this.offsetY -= 10;
              } else if (this.frame == 17) {
                this.offsetY -= 2;
              } else if (this.frame == 18) {
                this.offsetY += 12;
              }
            }
            if (Level.activeActor >= 0 && this.frame == 36) {
              this.level.enemies[Level.activeActor][11] = (short) this.level.actorValue;
              this.level.enemies[Level.activeActor][this.level.enemies[Level.activeActor].length - 1] = 0;
              this.animCounter = 0;
              Level.activeActor = -1;
              this.lastSprite = 0;
            }
            if (this.lastSprite != 0) {
              TileMap.drawTile(this.viewX + this.offsetX, this.viewY + this.offsetY, this.lastSprite, 0, this.facing);
            }
            this.lastSprite = this.animFrame;
            updateAnimation();
            return;
          case 27:
            if (Level.activeActor >= 0 && this.frame == 56) {
              this.level.enemies[Level.activeActor][11] = (short) this.level.actorValue;
              this.level.enemies[Level.activeActor][this.level.enemies[Level.activeActor].length - 1] = 0;
              this.animCounter = 0;
              Level.activeActor = -1;
              this.lastSprite = 0;
            }
            if (this.lastSprite != 0) {
              TileMap.drawTile(this.viewX + this.offsetX, this.viewY + this.offsetY, this.lastSprite, 0, this.facing);
            }
            this.lastSprite = this.animFrame;
            updateAnimation();
            return;
          // Frame 9 picks state 26 or 27 at random and spends a star.
          case 28:
            TileMap.drawTile(this.viewX + this.offsetX, this.viewY + this.offsetY, 0, 0, this.facing);
            if (frame == 9 && animIndex != 26 && animIndex != 27) {
              this.animIndex = (short) (26 + (level.random.nextInt() & 1));
              this.frameIndex = 0;
              this.frame = 0;
              pendingKey = 0;
              // stars never goes below 0.
              if (stars > 0) {
                stars--;
              }
            }
            updateAnimation();
            return;
          // With weapon 1, frame 0 probes ahead at 2, 4, 8, 16, 32 and 64 pixels for a non-solid
          // tile to set actionTimer.
          case 29:
            if (weaponType == 1) {
              if (frame == 0) {
                actionTimer = 0;
                for (int tmpJump = 1; tmpJump < 7; tmpJump ++) {
                  if (getTile((1 - (facing >> 1)) << tmpJump, 26) < 320) {
                    actionTimer = 1;
                    break;
                  }
                }
              }
            } 
            // Frames 4 to 7 lift 6 pixels a tick, since findGap with a negative limit returns it
            // unchanged; 8 to 13 sink up to 8 when off ground.
            if (frame > 3 && frame < 6) {
              this.viewY += findGap(-6);
            } else if (frame >= 6 && frame < 8) {
              this.viewY += findGap(-6);
            } else if (this.frame >= 8 && this.frame <= 13) {
              if (checkGround((byte)0) == 0) {
                this.viewY += findGap(8);
              }
            } 
            if (frame >= 14 && checkGround((byte)0) == 0) {
              animIndex = -2;
              frame = 0;
              frameIndex = 0;
              actionTimer = 0;
              return;
            }
            // Frames 3 to 11 move 8 pixels a tick when the way is clear.
            if ((checkWall(8) == 0) && (!isGoalReached()) && frame >= 3 && frame < 12) {
              this.viewX += (1 - (this.facing >> 1)) << 3;
            }
            // Frames 6 to 9 hold sprite 27 and count frames here instead of through
            // updateAnimation; frame 9 ends in a fall. With weaponType 1 with actionTimer 0, the
            // normal animation runs instead.
            if (frame >= 6 && frame <= 9 && !training) {
              if (weaponType == 1 && actionTimer == 0) {
                updateAnimation();
                return;
              }
              this.animFrame = 27;
              if (frame == 9) {
                animIndex = -2;
                frame = 0;
                frameIndex = 0;
                actionTimer = 0;
              } else {
                  frame++;
                }
              return;
            } 
            updateAnimation();
            if (frame == 12) {
              actionTimer = 0;
            }
            return;
          case 30:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 45;
            } else if (frame == 4) {
              animFrame = 18;
            } else if (frame == 6) {
              animFrame = 17;
            } else if (frame > 6) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 31:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 45;
            } else if (frame == 4) {
              animFrame = 18;
            } else if (frame == 6) {
              animFrame = 17;
            } else if (frame == 8) {
              animFrame = 44;
            } else if (frame == 10) {
              animFrame = 14;
            } else if (frame == 12) {
              animFrame = 42;
            } else if (frame == 14) {
              animFrame = 43;
            } else if (frame == 16) {
              animFrame = 1;
            } else if (frame > 16) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 32:
            if (frame == 0) {
              animFrame = 1;
            } else if (frame == 2) {
              animFrame = 45;
            } else if (frame == 4) {
              animFrame = 18;
            } else if (frame == 6) {
              animFrame = 17;
            } else if (frame == 8) {
              animFrame = 44;
            } else if (frame == 10) {
              animFrame = 14;
            } else if (frame == 12) {
              animFrame = 42;
            } else if (frame == 14) {
              animFrame = 43;
            } else if (frame == 16) {
              animFrame = 16;
            } else if (frame == 18) {
              animFrame = 19;
            } else if (frame == 20) {
              animFrame = 17;
            } else if (frame == 22) {
              animFrame = 1;
            } else if (frame > 22) {
              frame = 0;
              animIndex = 0;
              pendingKey = 0;
            }
            frame++;
            return;
          case 33:
            {
              int tmpJump2 = 1 - (this.facing >> 1);
              updateAnimation();
              if (frame < 3 && checkWall(4) == 0) {
                this.viewX += tmpJump2 << 2;
              }
              return;
            }
          // States without a case here, such as 3, 22 and 24, step through animSequences.
          default:
          if ((animIndex >= 5 && animIndex <= 8) || (animIndex >= 10 && animIndex <= 12) || (animIndex >= 17 && animIndex <= 20)) {
            return;
          }
          updateAnimation();
          return;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      this.viewY += 8;
      if (this.viewY + this.offsetY >= TileMap.mapHeight + 48) {
        this.state = 111;
        this.frame = 0;
        this.deathCount++;
      }
      System.out.println("error in update arrayindex " + e);
    }
    catch (Exception e) {
      System.out.println("error in update " + e);
    }
  }

	/**
	 * Looks down for up to maxDistance pixels below the probe at 22 and returns the first step
	 * that meets a solid tile (320 to 422) or a ridden platform's top; otherwise maxDistance. A
	 * negative limit skips the loop, so findGap(-6) returns -6 and callers rise 6 pixels.
	 */
	private int findGap(int maxDistance) {
		int footY = 0;
		short[] platform = null;
		System.gc();
		// A negative platformIndex skips the sprite check and leaves only the tile test.
		if(this.platformIndex >= 0) {
			platform = this.level.platforms[this.platformIndex];
		}

		for(int step = 1; step <= maxDistance; ++step) {
			if(this.getTile(0, 22 + step) >= 320 && this.getTile(0, 22 + step) <= 422) {
				return step;
			}

			if(platform != null && (platform[6] == 2 || platform[6] == 1)) {
				footY = this.viewY + this.offsetY + step;
				// Platform top is column 2 plus the size of column 5, less 4; a foot within the 9
				// pixels below that counts.
				int platformTop = platform[2] + Math.abs(platform[5]) - 4;
				if(footY > platformTop && footY < platformTop + 10) {
					return step;
				}
			}
		}

		return maxDistance;
	}
	
    private boolean isGoalReached() {
        if (!training) {
            for (int i = 0; i < level.enemies.length; i++) {
        		// Any item whose column 13 is 1 ends the search. In training this always returns
        		// false.
        		if (level.enemies[i][13] == 1) {
                    pendingKey = 0;
                    return true;
                }
            }
        }
        return false;
	}
	
	 /**
	  * Reacts to the tile 26 pixels below: 352 or 353 set health to 1 and start state 25, 355
	  * starts or keeps state 24, and leaving 355 from state 24 ends in state 9 at frame 6.
	  */
	 public void handleFloorTile() {
        // checks the tile the hero is standing on
        short tileCode = getTile(0, 26);

        if (tileCode == 353 || tileCode == 352) {
            if (animIndex != 25) {
                health = 1;
                animIndex = 25;
                frame = 0;
                frameIndex = 0;
                pendingKey = 0;
            }
        } else if (tileCode == 355) {
            if (animIndex != -8) {
                if (animIndex == -12) {
                    animIndex = -8;
                } else if (animIndex != 24) {
                    animIndex = 24;
                    frame = 0;
                    frameIndex = 0;
                }

                if (animIndex == 24) {
                    // State 24 drifts 2 pixels a tick in the facing direction.
                    viewX += (1 - (facing >> 1)) << 1;
                }
            }

            pendingKey = 0;

        } else if (animIndex == 24)
        {
            animIndex = 9;
            frame = 6;
            frameIndex = 2;

            pendingKey = 0;
        }
    }
	
	/**
	 * Per-tick world update: eases lookAhead, drains attackCharge, updates enemies, stars, items
	 * and doors, and below stage 4 drives the round timer.
	 */
	private void updatePhysics() {
		// Adjust the horizontal speed towards the facing direction
		if (facing == 0) {
			// In state 4 lookAhead creeps by 1 towards 40; otherwise it steps by 4 to 32, and a
			// value past 32 eases back by 1, so from 40 it takes 8 ticks.
			if (animIndex == 4) {
				if (lookAhead < 40) lookAhead++;
			} else if (lookAhead < 32) lookAhead += 4;
			else if (lookAhead > 32) lookAhead--;
	    } else if (facing == 4) {
			if (animIndex == 4) {
				if (lookAhead > -40) lookAhead--;
			} else if (lookAhead > -32)  lookAhead -= 4;
			else if (lookAhead < -32) lookAhead++;
	     }

		if (pendingKey != 56 && pendingKey != 6) {
			// knockback decays by 4 per tick but is held while pendingKey is 56 or 6. A leftover
			// such as 2 goes to -2 and is zeroed on the next tick.
			if (attackCharge > 0) attackCharge -= 4;
			else attackCharge = 0;
		}
		
		level.updateEnemies();
		level.updateStar();
		level.updateItems();
		level.updateDoors();
		
		if (stage < 4) {
			if (roundTicks >= 0) {
				updateArcTimer();
				
				// While the timer runs, the second to last object row counts column 8 down and
				// then clears column 5, hiding its message; while idle the row is cleared and
				// column 8 set back to 50.
				if (level.objects[level.objects.length - 2][8] > 0) {
					level.objects[level.objects.length - 2][8]--;
				} else {
					level.objects[level.objects.length - 2][5] = 0;
				}
			} else if (level.objects[level.objects.length - 2][5] == 1 || roundTicks < 0) { 
				level.objects[level.objects.length - 2][5] = 0;
				level.objects[level.objects.length - 2][8] = 50;
			}
		}
    }
	
	/**
	 * Draws the player sprite, then the weapon overlay (lines for weapon 1, the figure for weapon
	 * 2), then any one-frame effect.
	 */
	private void drawPlayer() {
		renderer.drawTile(viewX + offsetX, viewY + offsetY, animFrame, 0, facing);
		
		if (weaponType == 1) drawWeaponLines(renderer.graphics);
		else if (weaponType == 2) drawFigure(renderer.graphics);
	     
		if (effectType > 0) drawEffect();
    }
    
    /**
     * Sequence for animIndex -6: a front piece, the player and a back piece per frame, placed by
     * facing; at frame 11 it ends and picks the weapon and the next state.
     */
    private void drawAttack() {
        int heroDrawS = 0;
        int frontTile = 0;
        int osx1 = 0;
        int osy1 = 0;
        int osx2 = 0;
        int osy2 = 0;
        byte lastDir = facing;

        if (frame < 3) {
            animFrame = 29;
            frontTile = 134;
            heroDrawS = 133;

            // facing 0 or 4 gives -10 or +10.
            osx1 = -10 + facing * 5;
            osy1 = 15;

            osx2 = 4 - (facing << 1);
            osy2 = 15;
        } else if (frame < 6) {
            if (checkGroundBelow() == 0) {
                animFrame = 0;
            }

            frontTile = 140;
            heroDrawS = 135;

            osx1 = 0;
            osy1 = 2;

            osx2 = -6 + facing * 3;
            osy2 = 10;
        } else if (frame < 9) {
            frontTile = 134;
            heroDrawS = 133;

            osx1 = -10 + facing * 5;
            osy1 = -10;

            osx2 = 4 - (facing << 1);
            osy2 = -2;
        } else if (frame < 11) {
            frontTile = 140;
            heroDrawS = 135;

            osx1 = 0 + facing;
            osy1 = -20;

            osx2 = -2 + facing;
            osy2 = -16;

            int dirPixel = 1 + (1 << (facing >> 1));
        } else if (frame >= 11) { // attack finished, pick the next state
            frontTile = 140;
            heroDrawS = 135;

            osx1 = 0 + facing;
            osy1 = -20;

            osx2 = -2 + facing;
            osy2 = -16;

            int dirPixel = 1 + (1 << (facing >> 1));

            // Back to the play state once the sequence ends.
            state = 0;
            frame = 0;
            frameIndex = 0;

            // weaponIndex starts at -1, so it has to point at a valid actor before an attack
            // reaches frame 11. The low bit of that actor's first column picks weaponType 1 or 2.
            weaponType = 1 + (level.objects[weaponIndex][0] & 1);
            if (weaponType > 2) {
                weaponType = 1;
            }

            if (checkGroundBelow() == 1) {
                animIndex = 19;
            } else {
                // weaponType 1 gives state 17 (17 - 0) and weaponType 2 gives state 31 (34 - 3).
                animIndex = (short) (weaponType * 17 - (weaponType ^ 1));
            }
        }

        frame++;
        
        renderer.drawTile(viewX + offsetX + osx1, viewY + offsetY + osy1, frontTile, 2, 0);
        renderer.drawTile(viewX + offsetX, viewY + offsetY, animFrame, 0, facing);
        renderer.drawTile(viewX + offsetX + osx2, viewY + offsetY + osy2, heroDrawS, 2, 0);
    }
    
	/**
	 * Sequence for animIndex -7: pieces move over the player for 12 frames, a row of star sprites
	 * grows to length 3 and shrinks, and at 26 health is restored and the player goes idle.
	 */
	private void drawDying() {
        int heroDrawS = -1;
        int frontTile = -1;
        int osx1 = 0;
        int osy1 = 0;
        int osx2 = 0;
        int osy2 = 0;
        int length = -1;
        int lastDir = facing;

        if (frame < 3) {
            frontTile = 140;
            heroDrawS = 135;

            osx1 = 0;
            osy1 = -16;

            osx2 = -2;
            osy2 = -16;

            // 1 + (1 << ((facing ^ 4) >> 1)) gives 5 when facing 0 and 2 when facing 4.
            lastDir = 1 + (1 << ((facing ^ 4) >> 1));
        } else if (frame < 6) {
            frontTile = 134;
            heroDrawS = 133;

            osx1 = -10 + facing * 5;
            osy1 = -4;

            osx2 = 4 - (facing << 1);
            osy2 = -6;

            length = 0;

            lastDir = 1 + (1 << ((facing ^ 4) >> 1));
        } else if (frame < 9) {
            frontTile = 140;
            heroDrawS = 133;

            osx1 = 4 - (facing << 1);
            osy1 = 2;

            osx2 = -6 + facing * 3;
            osy2 = 0;

            length = 1;

            lastDir = 1 + (1 << ((facing ^ 4) >> 1));
        } else if (frame < 12) {
            frontTile = 134;
            heroDrawS = 133;

            osx1 = -12 + facing * 6;
            osy1 = 12;

            osx2 = 6 - facing * 3;
            osy2 = 10;

            length = 2;

            lastDir = 1 + (1 << ((facing ^ 4) >> 1));
        } else if (frame < 18) {
            length = 3;
        } else if (frame < 21) {
            length = 2;
        } else if (frame < 24) {
            length = 1;
        } else if (frame < 26) {
            length = 0;
        } else { // animation finished, reset state
            length = 0;
            state = 0;
            pendingKey = 0;
            // -1 becomes 0 after the increment below.
            frame = -1;

            // Adds 16 up to a cap of 80: 50 becomes 66, 70 becomes 80.
            if (health <= 64) {
                health += 16;
            } else {
                health = 80;
            }
            animIndex = 0;
        }

        frame++;

        if (frontTile != -1) {
            renderer.drawTile(viewX + offsetX + osx1, viewY + offsetY + osy1, frontTile, 2, lastDir);
        }

        // drawing stars 
        for (int wheel = 0; wheel <= length; wheel++) {

            // Length n draws n + 1 pairs, each pair 2 pixels further apart.
            renderer.drawTile(viewX + offsetX - wheel * 2, viewY + offsetY - 3, 49, 0, facing);
            renderer.drawTile(viewX + offsetX + wheel * 2, viewY + offsetY - 3, 49, 0, facing);
        }

        renderer.drawTile(viewX + offsetX, viewY + offsetY, 1, 0, facing);

        if (heroDrawS != -1) {
            renderer.drawTile(viewX + offsetX + osx2, viewY + offsetY + osy2, heroDrawS, 2, 0);
        }
    }
	
	/**
	 * Cases 1 to 6 choose an offset, mirrored by facing, for sprite 114 or 115; case 7 draws
	 * sprite 123 or 124 instead and returns.
	 */
	private void drawEffect() {
    	int osx = 0;
    	int osy = 0;
    	
    	int effectDir = facing;
    	
    	switch (effectType) {
    		case 1:
    			osx = 16;
    			osy = -4;
    			effectDir = facing ^ 4;
    		break;
    		
    		case 2:
    			osx = 14;
    			osy = 12;
    			effectDir = facing ^ 4;
    		break;
    		
    		case 3:
    			osx = 16;
    			osy = 2;
    			effectDir = facing ^ 4;
    		break;
    		
    		case 4:
    			osx = 16;
    			osy = 16;
    			effectDir = facing ^ 4;
    		break;
    		
    		case 5:
    			osx = 4;
    			osy = -8;
    		break;
    		
    		case 6:
    			osx = 0;
    			osy = 16;
    		break;
    		
    		case 7:
    			osx = 6;
    			osy = 12;
    			
    			effectDir = effectDir + 3;
    			
    			if (facing == 4) {
    				renderer.drawTile(viewX + offsetX + (1 - (facing >> 1)) * osx + 6, viewY + offsetY + osy + 8, 124, 2, 0);
    		    } else {
    		    	renderer.drawTile(viewX + offsetX + (1 - (facing >> 1)) * osx + 4, viewY + offsetY + osy + 8, 123, 2, 0);
    		    }
    			
    			// Clearing effectType makes each effect show for a single frame until it is set
    			// again.
    			effectType = 0;
    			return;

    		default:
    		break;
    	}
		
    	if (facing == 4) {
	        // Facing 4 draws sprite 114 at the mirrored offset; facing 0 draws 115 shifted 12
	        // pixels right.
	        renderer.drawTile(viewX + offsetX + (1 - (facing >> 1)) * osx, viewY + offsetY + osy, 114, 2, 0);
	    } else {
	    	renderer.drawTile(viewX + offsetX + (1 - (facing >> 1)) * osx + 12, viewY + offsetY + osy, 115, 2, 0);
	    }
                                     
        effectType = 0;
    }
	
	/**
	 * Draws weapon 1 as one line, or four for sprites 19, 31 and 45, from the weaponLines row that
	 * animFrame maps to; other sprites draw nothing.
	 */
	private void drawWeaponLines(Graphics g) {
        g.setColor(0xB08800);

        int dir = 1 - (facing >> 1); // 1 when facing right, -1 when facing left
        int firstRow = 0;

        int row = 0;

        // Screen position: map position less the scroll, 23 pixels above the player's y.
        int osx = viewX - TileMap.scrollX + offsetX;
        int osy = viewY - TileMap.scrollY + offsetY - 23;

        switch (animFrame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                row = animFrame;
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                row = animFrame + 24;
                break;

            case 10:
            case 11:
            case 12:
                row = animFrame + 16;
                break;

            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                row = animFrame - 9;
                break;

            // Falls through: 19 uses rows 10 to 13, 31 rows 16 to 19, 45 rows 22 to 25.
            case 19:
                firstRow = 10;

            case 31:
                if (firstRow == 0) {
                    firstRow = 16;
                }

            case 45:
                // these frames draw four consecutive line entries
                if (firstRow == 0) {
                    firstRow = 22;
                }

                for (int segment = 0; segment < 4; segment++) {
                    g.drawLine(
                            (dir * (weaponLines[(firstRow + segment)][0] - 24)) + osx,
                            weaponLines[(firstRow + segment)][1] + osy,
                            (dir * (weaponLines[(firstRow + segment)][2] - 24)) + osx,
                            weaponLines[(firstRow + segment)][3] + osy);
                }

                return;

            case 22:
                row = 33;
                break;

            case 24:
                row = 36;
                break;

            case 25:
                row = 37;
                break;

            case 29:
            case 30:
                row = animFrame - 15;
                break;

            case 32:
                row = 20;
                break;

            case 33:
                row = 34;
                break;

            case 34:
                row = 35;
                break;

            case 38:
                row = 38;
                break;

            case 39:
                row = 39;
                break;

            case 44:
                row = 21;
                break;

            case 55:
                row = 40;
                break;

            case 56:
                row = 41;
                break;

            case 58:
                row = 42;
                break;

            default:
                // nothing to draw
                return;
        }

        byte[] line = weaponLines[row];
        // x is mirrored about 24: an x of 30 is drawn 6 pixels right of osx facing 0 and 6 left
        // facing 4.
        g.drawLine(
                (dir * (line[0] - 24)) + osx,
                line[1] + osy,
                (dir * (line[2] - 24)) + osx,
                (line[3] + osy));
    }
    
    /**
     * Draws weapon 2 as up to eight lines from figurePoses in three colours, with the pose row
     * chosen from animFrame.
     */
    private void drawFigure(Graphics g) {

        int hasPose = 1;

        int dart = 0;
        int mFigure = 0;

        int dir = 0;

        int osx = viewX - TileMap.scrollX + offsetX;
        int osy = viewY - TileMap.scrollY + offsetY - 23;
        dir = 1 - (facing >> 1); // 1 when facing right, -1 when facing left

        // Solid lines.
        g.setStrokeStyle(0);
        
        // Sprites 0 to 19 except 9 and 13 use their own row, 29 to 32 rows 20 to 23, 44 and 45
        // rows 24 and 25; other sprites draw nothing.
        if (animFrame <= 19 && animFrame != 13 && animFrame != 9) {
            mFigure = animFrame;
        } else {
            switch (animFrame) {
                case 29:
                case 30:
                case 31:
                case 32:
                    mFigure = animFrame - 9;
                    break;

                case 44:
                case 45:
                    mFigure = animFrame - 20;
                    break;

                default:
                    hasPose = 0;
                    break;
            }
        }

        // figurePoses[0] is read even when no pose applies, so the table must not be empty. Every
        // pose needs 20 bytes, a row longer than 21 must hold 28, and one longer than 29 must hold
        // 32.
        byte[] mPose = figurePoses[mFigure];

        if (hasPose != 0) {
            g.setColor(0x00B18902);
            g.drawLine(osx + dir * (mPose[dart + 0] - 24), osy + mPose[dart + 1], osx + dir * (mPose[dart + 2] - 24), osy + mPose[dart + 3]);
            g.drawLine(osx + dir * (mPose[dart + 12] - 24), osy + mPose[dart + 13], osx + dir * (mPose[dart + 14] - 24), osy + mPose[dart + 15]);

            if (mPose.length > 21) {
                g.drawLine(osx + dir * (mPose[dart + 20] - 24), osy + mPose[dart + 21], osx + dir * (mPose[dart + 22] - 24), osy + mPose[dart + 23]);
                g.drawLine(osx + dir * (mPose[dart + 24] - 24), osy + mPose[dart + 25], osx + dir * (mPose[dart + 26] - 24), osy + mPose[dart + 27]);

                if (mPose.length > 29) {
                    g.drawLine(osx + dir * (mPose[dart + 28] - 24), osy + mPose[dart + 29], osx + dir * (mPose[dart + 30] - 24), osy + mPose[dart + 31]);
                }
            }

            g.setColor(0x007D6100);
            g.drawLine(osx + dir * (mPose[dart + 4] - 24), osy + mPose[dart + 5], osx + dir * (mPose[dart + 6] - 24), osy + mPose[dart + 7]);
            g.drawLine(osx + dir * (mPose[dart + 16] - 24), osy + mPose[dart + 17], osx + dir * (mPose[dart + 18] - 24), osy + mPose[dart + 19]);
            g.setColor(0x00000000);

            g.drawLine(osx + dir * (mPose[dart + 8] - 24), osy + mPose[dart + 9], osx + dir * (mPose[dart + 10] - 24), osy + mPose[dart + 11]);
        }
    }
	
	/**
	 * HUD in the bottom panel: the strip image, a black cover over the lost part of the health
	 * bar, the weapon bar and icon, key counts and stars.
	 */
	private void drawKeyControls(Graphics g) {
		g.setColor(0);
		g.drawImage(background, 0, screenHeight - 40 - 8, Graphics.TOP | Graphics.LEFT);
		
		// The cover grows leftwards from x 124: health 60 hides 20 pixels, x 104 to 123.
		int hBarWidth = 80 - health;
        g.fillRect(124 - hBarWidth, screenHeight - 30 - 3, hBarWidth, 5);

        if (weaponType != 0) {
            // Draw bar
            g.setColor(0xCC9900);
            g.fillRect(screenWidth - 25, screenHeight - 20, 12, 5);
            
            g.setColor(0xFF0000);
            // weaponPower is drawn over a 12 px track, so values above 12 spill past the outline.
            g.fillRect(screenWidth - 25, screenHeight - 20, weaponPower, 5); 
            
            g.setColor(0x6AF9D6);
            g.drawRect(screenWidth - 25, screenHeight - 20, 12, 5);
            
            // Weapon 1 shows sprite 90, weapon 2 sprite 91.
            int bonusIcon = 89 + weaponType;
            int iconX = TileMap.scrollX + 158;
        	renderer.drawTile(iconX, TileMap.scrollY + screenHeight - 32, bonusIcon, 2, 0);
        }
   
		//Draw the key count
		if (Level.keyCounts[0] > 0) {
			// A key count n shows sprite 101 + n.
			renderer.drawTile(TileMap.scrollX + 58, TileMap.scrollY + (screenHeight - 40 + 27), Level.keyCounts[0] + 101, 2, 0);
		}
		 
		if (Level.keyCounts[1] > 0) {
			renderer.drawTile(TileMap.scrollX + 69, TileMap.scrollY + (screenHeight - 40 + 27), Level.keyCounts[1] + 101, 2, 0);
		}
		
		if (stars > 0) {
			renderer.drawTile(TileMap.scrollX + 100, TileMap.scrollY + (screenHeight - 40 + 28), 132, 2, 0);
			g.setColor(0xFFFFFF);
	        g.drawString(Integer.toString(stars), 110, screenHeight - 50 + 28, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Draws the round timer disc and advances roundTicks; updatePhysics calls it each play tick
	 * while roundTicks is 0 or more.
	 */
	private void updateArcTimer() {
			if (roundTicks < 20) {
				renderer.graphics.setColor(0xF8F800);
				// Slides in 2 pixels a tick: x is 184 at tick 0 and 146 at tick 19, then stays at
				// 144.
				renderer.graphics.fillArc(screenWidth - 32 + 40 - (roundTicks << 1), 9, 23, 23, 0, 360);
			} else if (roundTicks < 8000) {
				// With arcInterval 15 the counter advances at ticks 30, 45 and so on, reaching 0 on
				// the first step from its start of -1.
				if (roundTicks % arcInterval == 0) arcStep++;
				
				renderer.graphics.setColor(0xF8F800);
				renderer.graphics.fillArc(screenWidth - 32, 9, 23, 23, 0, 360);
				
				renderer.graphics.setColor(0xF85040);
				// The red sector starts at 90 degrees and sweeps clockwise 8 degrees per step, so
				// a arcStep of 45 covers the full 360.
				renderer.graphics.fillArc(screenWidth - 32, 9, 23, 23, 90, -(arcStep << 3));
				
				// full circle reached
				if (arcStep == 45) {
					resetSwitchDoors();
					arcStep = -1;
					// Jumping to 8000 leaves the drawing range. The last branch then waits 20 more
					// ticks and sets -2, which the increment turns into -1, the idle value that
					// callers test with roundTicks >= 0.
					roundTicks = 8000;
				}
			} else if (roundTicks >= 8000 && arcStep == -1 && (roundTicks - 8000) >= 20) { 
				arcInterval = 15;
				roundTicks = -2;
			}
		
		roundTicks++;
	}
	
	/**
	 * Puts switch objects back: in stage 2 it clears object 0's column 3 and sets platform 0's
	 * column 3 to 24; in stage 3 rows 21 and 24 clear their partner rows 0 and 23, unless their
	 * own column 3 is 6.
	 */
	private void resetSwitchDoors() {
		if (stage == 2) {
 			if (level.objects[0][3] != 0) {
				level.objects[0][3] = 0;

				if (level.platforms[0][3] != 24) {
					level.platforms[0][3] = 24;
				}
			}
		} else if (stage == 3) {
			int start = 21;
			for(int i=0; i < 2; i++) { 
			
				if(level.objects[start][3] != 6) { 

					if(level.objects[start][3] != 4) { 
						level.objects[start][4] = 0;
					} else { 
						level.objects[start][3] = 4;
					}

					int check = 0;
 
					if(start == 21) { 
						check = 0;
					} else { 
						check = 23;
					}
					
					if(level.objects[check][3] != 0) { 
						level.objects[check][3] = 0;
					}
				}
				
				start = 24; // index of the second entry to check
		   }
		}
	}
    
    /**
     * Adds one second when at least a second has passed since lastKeyTime, whatever the gap, so a
     * long pause adds only one. It then formats MM:SS with zero padding, so 3 minutes 7 seconds
     * gives 03:07.
     */
    private void updateClock() {
    	long diffMS = System.currentTimeMillis() - lastKeyTime; // milliseconds since the last clock update
    	long diffS = diffMS / 1000;
    	
    	if(diffS >= 1) {
			lastKeyTime = System.currentTimeMillis();
			
			clockSeconds++;
			
			// Seconds wrap at 60 into minutes: after 59, the count reaches 60, becomes 0, and
			// clockMinutes goes up.
			if (clockSeconds % 60 == 0) {
				clockSeconds = 0;
				clockMinutes++;
			}
    	}

        StringBuffer str = new StringBuffer();

        if (clockMinutes < 10) {
        	str.append(Integer.toString(0));
        }
        
        str.append(Integer.toString(clockMinutes));
        
        str.append(":");

        if (clockSeconds < 10) {
        	str.append(Integer.toString(0));
        }
        
        str.append(Integer.toString(clockSeconds));
        
        clockText = str.toString();
    }
    
    /**
     * Shows score changes as rising text over the player; popupMode 1 turns it off.
     */
    private void updateScorePopup() {
        // shows the score gained as a rising pop up above the hero
        String text = "";

        if (popupMode != 1) {
        	
        	// comboCount is -1 while idle, and a score change restarts it at 0.
        	if (score != popupScore && comboCount < 0) comboCount = 0; 
        	
        	// For 10 calls the gain over popupScore rises 2 px per call. A popupMode of -1 shows
        	// -100 instead.
        	if (comboCount >= 0 && comboCount < 10 && popupMode != 1) {
        		comboCount++;
        		
        		String gained = Integer.toString(score - popupScore);
        		text = popupMode == -1 ? Integer.toString(-100) : gained;
	        	
	        	renderer.graphics.setColor(0xFFFFFF);
				// Centred assuming 7 pixels a character, so "50" starts 7 pixels left of the
				// player x.
				renderer.graphics.drawString("" + text, ((viewX + offsetX) - TileMap.scrollX) - ((text.length() * (6+1))>>1), (viewY + offsetY - 24) - TileMap.scrollY - (comboCount << 1), Graphics.TOP | Graphics.LEFT);
        	} else if (comboCount >= 10) {
        		// popupScore catches up only once the popup ends, so gains made during the popup
        		// add to the same number.
        		comboCount = -1;
        		popupScore = score;
        	}
		}
    }
    
    /**
     * Steps the current animSequences row: every delay ticks the next sprite shows, and after
     * steps times delay ticks the state loops or ends. Row {3, 4, 5, 2} shows 3, 4 and 5 at frames
     * 0, 2 and 4 and ends at 6. The & 0xff lets stored bytes name sprites up to 255.
     */
    private void updateAnimation() {
        // last entry of a sequence holds the delay between frames
		byte maxFramesArr = (byte) (animSequences[animIndex].length - 1); 
  
		byte maxFrames = (byte) (maxFramesArr * animSequences[animIndex][maxFramesArr]); 

		if (frameIndex < maxFramesArr) {
			if (frame % animSequences[animIndex][maxFramesArr] == 0) {
				animFrame = animSequences[animIndex][frameIndex] & 0xff;
				frameIndex++;
			}
		} else {
			if (frame >= maxFrames) {
				// States 0 to 4, 15 and 24 loop; 5, 19, 20, 22 and 33 return to state 3; the rest
				// go idle.
				switch (animIndex) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 15:
					case 24:
					break;
					case 5:
					case 19:
					case 20:
					case 22:
					case 33:
						animIndex = 3;
					break;
					
					default:
						animIndex = 0;
					break;
				}
				
				frameIndex = 0;
				animFrame = animSequences[animIndex][frameIndex] & 0xff;
				
				// -1 becomes 0 after the increment.
				frame = -1;
			}                        
		}

		frame++;
	}

    /**
     * Steps the jump and fall sequence keyed on frame: 0..5 wind-up, 6..11 rise, 12..20
     * apex, 21..26 falling, 30..32 landing, 33 and up settle back to action 0. No branch handles
     * 27..29.
     */
    private void updateJump() {
        if (frame >= 0 && frame < 3) {
            animFrame = 1;
            frame++;
        } else if (frame >= 3 && frame < 6) {
            animFrame = 10;
            frame++;
        } else if (frame >= 6 && frame < 9) {
            airTime = 0;
            animFrame = 11;
            if (frame >= 7 && actionTimer == 8) {
                animFrame = 152;
            }
            if (checkGroundBelow() == 1) {
                frame = 21;
            } else {
                // findGap(-8) skips its probe and returns -8, so the player rises 8 a tick unless
                // blocked overhead, which jumps to the fall at 21.
                viewY += findGap(-8);
            }
            frame++;
        } else if (frame >= 9 && frame < 12) {
            airTime = 0;
            animFrame = 11;
            if (checkGroundBelow() == 1) {
                frame = 21;
            } else {
                // The rise slows: frame 9 lifts 9 - 3 = 6, frame 10 lifts 4, frame 11 lifts 2.
                viewY += findGap(-(frame - (frame & 3) * 3));
            }
            animFrame = 11;
            // A starless jump (actionTimer 8) shows sprite 152 and cuts the rise short.
            if (frame == 9 && actionTimer == 8) {
                animFrame = 152;
                frame = 12;
            }
            frame++;
        } else if (frame >= 12 && frame < 15) {
            animFrame = 12;
            if (frame == 12) {
                // At the top viewY snaps to an 8-pixel row.
                viewY = viewY >> 3 << 3;
                airTime = 0;
            }
            if (checkGroundBelow() == 1) {
                frame = 21;
            } else {
                // frame += 3 passes 12, 15 and 18 on to 21, about three ticks at the top.
                frame += 3;
            }
        } else if (frame >= 15 && frame < 21) {
            animFrame = 12;
            frame += 3;
        } else if (frame >= 24 && frame < 27) {
            // frame is not advanced here, so it stays in 24..26 until ground is found.
            // Meanwhile airTime counts the frames of the fall, and 18 or more switches to
            // animation 39.
            if (checkGround((byte) 0) == 1) {
                // on ground
                frame = 30;
            } else {
                airTime++;
                if (airTime >= 18) {
                    animFrame = 39;
                } else {
                    animFrame = 12;
                }
                viewY += findGap(6);
                // 48 pixels below the map bottom counts as a death outside training.
                if (viewY + offsetY - 48 >= TileMap.mapHeight && !training) {
                    state = 111;
                    frame = 0;
                    deathCount++;
                }
            }
            // A wall behind pushes 4 pixels forward.
            if (findWallOffset() < 0) {
                viewX += 1 - (facing >> 1) << 2;
            }
        } else if (frame >= 33) {
            if (checkGround((byte) 0) == 1) {
                // on ground
                animFrame = 1;
                frame = 0;
                animIndex = 0;
                if (findWallOffset() < 0) {
                    int offset = -findWallOffset();
                    viewX += (1 - (facing >> 1)) * (18 - offset);
                }
            } else {
                animFrame = 12;
                viewY += findGap(6);
            }
        }

        if (frame >= 21 && frame < 24) {
            if (checkGround((byte) 0) == 1) {
                // on ground
                frame = 30;
            } else {
                animFrame = 12;
                viewY += findGap(6);
                if (viewY + offsetY - 48 >= TileMap.mapHeight && !training) {
                    state = 111;
                    deathCount++;
                }
            }
            frame++;
        }

        if (frame >= 30 && frame < 33) {
            // A fall of 18 frames or more deducts airTime itself from health, so 20 frames cost
            // 20. Health is clamped at 0, which shows animation 40.
            if (airTime >= 18) {
                // landing after a long fall costs health
                animIndex = 9;
                frame = 6;
                frameIndex = 2;
                animFrame = animSequences[animIndex][frameIndex];
                health -= airTime;
                if (health < 0) {
                    health = 0;
                    animFrame = 40;
                }
                airTime = 0;
                frame = 0;
            } else {
                animFrame = 10;
                frame++;
            }
            airTime = 0;
            actionTimer = 0;
        }

        // A kick shows sprite 27 for actionTimer 20 to 22; at 23 it drops to 18, then 19, below
        // 20, so one kick plays until landing or a grab sets it to 0.
        if (actionTimer >= 20) {
            if (actionTimer >= 20 && actionTimer < 23) {
                animFrame = 27;
            } else {
                actionTimer = 18;
            }
            actionTimer++;
        } else if (frame >= 12 && frame < 30) {
            int platform = checkPlatform();
            if (platform > 0 && animFrame != 39 && actionTimer != 8) {
                airTime = 0;
                // checkPlatform 1 gives sprite 46, 2 gives 46 + 128 = 174, which is swapped for
                // 154; both start state 4.
                animFrame = 46 + (platform >> 1 << 7);
                if (animFrame == 174) {
                    animFrame = 154;
                }
                frame = 0;
                animIndex = 4;
                pendingKey = 0;
                actionTimer = 0;
            } else if (actionTimer != 8) {
                // grab onto a wall tile in front of the player
                int direction = 1 - (facing >> 1);
                boolean grabbed = false;
                for (int offset = 6; offset >= 0; offset -= 2) {
                    short tile = getTile(direction * offset, -6);
                    if ((tile == 456 || tile == 449) && checkGround((byte) 0) != 1) {
                        grabbed = true;
                    }
                    if (grabbed) {
                        int row = (offsetY + viewY) / 8;
                        int cell = row * TileMap.columns + (offsetX + viewX + direction * offset) / 8;
                        // Sets viewX to the screen x of the grabbed tile column's left edge
                        // (column * 8 - offsetX), plus 6 - (facing >> 1).
                        viewX = cell % TileMap.columns * 8 - offsetX + (6 - (facing >> 1));
                        if (animIndex != 15) {
                            actionTimer = 0;
                            animIndex = 15;
                            frame = 0;
                            frameIndex = 0;
                            animFrame = animSequences[animIndex][frameIndex];
                        }
                        return;
                    }
                }
            }
        }

        // A wall 12 pixels ahead pushes 2 pixels back.
        if (checkWall(4) == 1) {
            viewX -= 1 - (facing >> 1) << 1;
        }
        // The forward drift of 4 pixels applies only during action -1 with a short fall (airTime
        // at most 10).
        if (actionTimer == 0 && airTime <= 10 && frame >= 12 && frame < 30 && checkWall(6) == 0
                && !isGoalReached() && animIndex == -1) {
            viewX += 1 - (facing >> 1) << 2;
        }
    }

    /**
     * State 14 animates, rises 4 a tick while sliding by pushVelocity, drops 16 a tick, then at
     * frame 15 becomes state 15. State 16 rises over 12 frames and ends falling.
     */
    private void updateSpecialAnimation() {
        if (animIndex == 14) {
            if (frame <= 6) {
                updateAnimation();
            } else if (frame <= 9) {
                if (pushVelocity != 0) {
                    // Moves a third plus one: 10 moves 4, 3, 2 and 1 over four ticks.
                    viewX += pushVelocity > 0 ? pushVelocity / 3 + 1 : pushVelocity / 3 - 1;
                    pushVelocity += pushVelocity > 0 ? -(pushVelocity / 3 + 1) : -(pushVelocity / 3 - 1);
                }
                viewY -= 4;
                animFrame = animSequences[animIndex][frameIndex];
                frame++;
            } else if (frame <= 12) {
                if (pushVelocity != 0) {
                    viewX += pushVelocity > 0 ? pushVelocity / 3 + 1 : pushVelocity / 3 - 1;
                    pushVelocity += pushVelocity > 0 ? -(pushVelocity / 3 + 1) : -(pushVelocity / 3 - 1);
                }
                frameIndex = 4;
                viewY += 16;
                animFrame = animSequences[animIndex][frameIndex];
                frame++;
            } else {
                animFrame = animSequences[animIndex][frameIndex];
                if (frame == 15) {
                    animIndex = 15;
                    frame = -1;
                    frameIndex = 0;
                }
                frame++;
            }
        } else if (animIndex == 16) {
            if (frame <= 3) {
                frameIndex = 0;
            } else if (frame <= 6) {
                frameIndex = 1;
                viewY--;
            } else if (frame <= 9) {
                frameIndex = 2;
                viewY--;
            } else if (frame <= 12) {
                frameIndex = 3;
                viewY -= 8;
            } else if (frame > 12) {
                // frame 29 becomes 30 below.
                frame = 29;
                animIndex = -2;
            }
            frame++;
            animFrame = animSequences[animIndex][frameIndex];
        }
    }

    /**
     * Returns 1 for solid tiles at the feet (24 + offset below): 320 to 422, 455 and 457 to 461;
     * otherwise column 6 of a ridden platform, or 0.
     */
    public int checkGround(byte offset) {
        short tile = getTile(0, 24 + offset);
        if (tile >= 320 && tile <= 422 || tile >= 457 && tile <= 461 || tile == 455 && tile != 359) {
            // A hit snaps viewY to the tile row plus 3, so calling this can move the player.
            viewY = (viewY >> 3 << 3) + 3;
            return 1;
        }
        if (platformIndex >= 0) {
            return level.platforms[platformIndex][6];
        }
        return 0;
    }

    /**
     * Sums are shifted, so the index is (worldY >> 3 << mapShift) + (worldX >> 3). With
     * mapShift 6 and world point (20, 100) that is 12 * 64 + 2 = 770. Probes must stay inside
     * the map, or the array index throws. The 0x7fff mask strips the top bit so callers compare
     * plain tile ids.
     */
    public short getTile(int offsetX, int offsetY) {
        // the map row is shifted by the log2 of the map's column count
        return (short) (TileMap.tiles[(viewY + offsetY + this.offsetY >> 3 << mapShift) + (this.offsetX + viewX + offsetX >> 3)] & 0x7fff);
    }

    /**
     * Falling state -2. On ground, a fall of 14 or more ticks costs that much health and starts
     * state 9, while shorter ones land through the jump's frame 30. In the air it sinks up to 5
     * pixels a tick.
     */
    private void updateFall() {
        if (checkGround((byte) 0) == 1) {
            // on ground
            if (airTime >= 14) {
                health -= airTime;
                if (health < 0) {
                    health = 0;
                    frame = 0;
                }
                animIndex = 9;
                frame = 6;
                frameIndex = 2;
            } else {
                animIndex = -1;
                frame = 30;
            }
            airTime = 0;
            return;
        }
        airTime++;
        if (airTime >= 14) {
            animFrame = 39;
        } else if (animFrame != 12) {
            animFrame = 12;
            airTime = 0;
        }
        viewY += findGap(5);
        if (viewY + offsetY - 48 >= TileMap.mapHeight) {
            state = 111;
            frame = 0;
            deathCount++;
        }
        if (checkWall(2) == 1) {
            int direction = 1 - (facing >> 1);
            viewX -= direction << 1;
        }
        if (findWallOffset() < 0) {
            int direction = 1 - (facing >> 1);
            viewX += direction << 2;
        }
        int platform = checkPlatform();
        if (platform > 0 && frame >= 21 && animFrame != 39) {
            airTime = 0;
            animFrame = 46 + (platform >> 1 << 7);
            frame = 0;
            animIndex = 4;
        }
    }

    // Scrolls the map step by step until the player sits at the fixed screen position.
    private void moveToStart() {
        // Scrolls the map until offsetY is 104 and offsetX is 88. viewX and viewY shift the opposite
        // way, so the player's map position stays fixed.
        int targetMapY = 104;
        int targetMapX = 88;
        // First tick: snaps viewY to its row plus 2 and moves offsetX by 12 pixels for sprite 154,
        // or 4 otherwise.
        if (frame == 0) {
            isMoving = 1;
            pendingKey = 0;
            int direction = 1 - (facing >> 1);
            viewY = (viewY >> 3 << 3) + 2;
            if (animFrame == 154) {
                offsetX += direction * (12 - (facing >> 1));
                offsetY += 12;
            } else {
                offsetX += direction << 2;
            }
            frame++;
            if (animIndex == 4 && lookAhead > direction * 40) {
                lookAhead -= direction;
            }
            updateAnimation();
        } else {
            pendingKey = 0;
            // Sprites 154 and 28 alternate over frames 0 to 9.
            if ((animFrame == 154 || animFrame == 28) && frame < 12) {
                if (frame < 4) {
                    animFrame = 154;
                } else if (frame < 7) {
                    animFrame = 28;
                } else if (frame < 10) {
                    animFrame = 154;
                }
            }
            if (frame <= 10) {
                frame++;
            }
            if (offsetY != targetMapY) {
                isMoving = 1;
                pendingKey = 0;
                if (offsetY > targetMapY) {
                    // offsetY moves 2 per frame, so it only settles when its distance from 104 is
                    // even.
                    offsetY -= 2;
                    viewY += 2;
                } else {
                    offsetY += 2;
                    viewY -= 2;
                }
            } else if (frame > 10) {
                frame = 12;
                isMoving = 0;
            }
            if (offsetX != targetMapX) {
                isMoving = 1;
                pendingKey = 0;
                if (offsetX > targetMapX) {
                    offsetX--;
                    viewX++;
                } else {
                    offsetX++;
                    viewX--;
                }
            } else if (frame == 12) {
                frame = 13;
                isMoving = 0;
            }
        }
    }

    /**
     * Returns 1 if a solid tile (320 to 422) lies 8 + offsetX pixels ahead anywhere from 16 above
     * to 20 below (0 to 20 in states 3, 5 and 33), probing every 4 pixels; checkWall(8) checks 16
     * pixels ahead.
     */
    public int checkWall(int offsetX) {
        int offsetY = animIndex != 3 && animIndex != 5 && animIndex != 33 ? -16 : 0;
        int direction = 1 - (facing >> 1);
        for (; offsetY <= 20; offsetY += 4) {
            if (getTile(direction * (8 + offsetX), offsetY) >= 320 && getTile(direction * (8 + offsetX), offsetY) <= 422) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns 1 if tiles 419 to 422 lie from 12 to 10 + offsetX pixels ahead, every 2 pixels, from
     * 16 above to 20 below; checkHazard(6) probes 12, 14 and 16.
     */
    public byte checkHazard(int offsetX) {
        int direction = 1 - (facing >> 1);
        for (byte i = -16; i <= 20; i++) {
            for (byte j = 12; j < 12 + offsetX; j += 2) {
                short tile = getTile(direction * j, i);
                if (tile == 419 || tile == 420 || tile == 421 || tile == 422) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Looks behind the player, 2 to 16 pixels, from 16 above to 16 below, and returns the first
     * negative offset with a solid tile, or 0.
     */
    public byte findWallOffset() {
        int direction = 1 - (facing >> 1);
        for (byte offsetY = -16; offsetY <= 18; offsetY += 4) {
            for (byte offsetX = -2; offsetX > -18; offsetX -= 2) {
                if (getTile(direction * offsetX, offsetY) >= 320 && getTile(direction * offsetX, offsetY) <= 422) {
                    return offsetX;
                }
            }
        }
        return 0;
    }

    /**
     * Test at 12 and 14 pixels ahead, 8 above: a solid tile other than 362 and 363 with open space
     * at -16 and at 8 ahead, while off ground. Returns 1 if that column is also solid at height 0,
     * else 2, and 0 when nothing matches.
     */
    public int checkPlatform() {
        int offsetY = 8;
        for (byte i = 12; i <= 14; i += 2) {
            int direction = 1 - (facing >> 1);
            if (getTile(i * direction, -offsetY) >= 320 && getTile(i * direction, -offsetY) <= 422
                    && (getTile(i * direction, -offsetY) < 362 || getTile(i * direction, -offsetY) > 363)
                    && (getTile(8 * direction, -8) < 320 || getTile(8 * direction, -8) > 422)
                    && (getTile(i * direction, -16) < 320 || getTile(i * direction, -16) > 422)
                    && checkGround((byte) 0) == 0 && getTile(i * direction, -16) != 359
                    && getTile(i * direction, -16) != 352 && getTile(i * direction, -16) != 353) {
                if (getTile(i * direction, 0) >= 320 && getTile(i * direction, 0) <= 422
                        && getTile(i * direction, -16) != 352 && getTile(i * direction, -16) != 353) {
                    return 1;
                }
                return 2;
            }
        }
        return 0;
    }

    /**
     * Every probe here has a negative y offset, so this looks for solid tiles above the player. A
     * result of 1 sends updateJump to the falling phase 21.
     */
    public byte checkGroundBelow() {
        // States 3, 5, 21 and -6 probe a grid 6 left, centre and 6 right, from 15 to 3 pixels
        // above.
        if (animIndex == 3 || animIndex == 5 || animIndex == 21 || animIndex == -6) {
            for (int offsetY = -15; offsetY < 0; offsetY += 4) {
                for (int offsetX = -6; offsetX <= 6; offsetX += 6) {
                    if (getTile(offsetX, offsetY) >= 320 && getTile(offsetX, offsetY) <= 422) {
                        return 1;
                    }
                }
            }
            return 0;
        }
        // Idle and state 4 probe straight up from 24 to 34 pixels.
        if (animIndex == 0 || animIndex == 4) {
            for (int offset = 0; offset <= 10; offset += 2) {
                if (getTile(0, -24 - offset) >= 320 && getTile(0, -24 - offset) <= 422) {
                    return 1;
                }
            }
            return 0;
        }
        if (getTile(0, -24) >= 320 && getTile(0, -24) <= 422) {
            return 1;
        }
        return 0;
    }

    /**
     * Draws the screens that have no logic of their own: logo, menus, text pages, questions and
     * name entry.
     */
    private void paintState(Graphics g) {
        switch (state) {
            case 3:
                // logo
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                // footer lines
                for (int i = 0; i < messages[33].length; i++) {
                    drawText(g, messages[33][i], screenWidth / 2, 180 + i * 15, 20);
                }
                return;
            case 4:
                paintMenu(g, (byte) 0, "", 0);
                g.setColor(255, 255, 255);
                drawText(g, menuTexts[5][3], 10, screenHeight - 26, 30);
                return;
            case 5:
                paintMenu(g, (byte) 1, "", 20);
                drawText(g, menuTexts[5][3], 10, screenHeight - 26, 30);
                // The right soft key is placed assuming 7 pixels a character.
                drawText(g, menuTexts[5][4], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 6:
                paintScrollableButtons(g, helpLines);
                drawText(g, menuTexts[0][2], screenWidth / 2, 30, 17);
                drawText(g, menuTexts[5][0], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 7: {
                int nameX = 30;
                short rowY = (short) (screenHeight / 2 - 60);
                drawFrame(g);
                drawText(g, menuTexts[0][3], screenWidth / 2, rowY - 16, 17);
                for (byte i = 0; i < playerNames.length; i++) {
                    rowY += 20;
                    drawText(g, playerNames[i], nameX, rowY, 30);
                    drawText(g, highScores[i] + "", nameX + 100, rowY, 30);
                }
                drawText(g, menuTexts[5][0], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            }
            case 8:
                paintMenu(g, (byte) 4, menuTexts[0][4], 30);
                drawText(g, menuTexts[5][3], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[5][4], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 9:
                paintScrollableButtons(g, aboutText);
                drawText(g, menuTexts[0][5], screenWidth / 2, 30, 17);
                drawText(g, menuTexts[5][0], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 11:
                paintMenu(g, (byte) 2, "", 0);
                drawText(g, menuTexts[5][3], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[5][4], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 12:
                paintMenu(g, (byte) 3, "", 15);
                drawText(g, menuTexts[5][3], 10, screenHeight - 26, 30);
                return;
            case 13:
                drawFrame(g);
                drawText(g, "\u4f60\u60f3\u9000\u51fa\u5417\uff1f", screenWidth / 2, 110, 17);
                g.setColor(255, 153, 51);
                drawText(g, menuTexts[6][7], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[6][8], screenWidth - 10 - 7 * menuTexts[6][8].length() - 10, screenHeight - 26, 30);
                return;
            case 14:
                paintScrollableButtons(g, storyText);
                drawText(g, menuTexts[0][1], screenWidth / 2, 29, 17);
                drawText(g, menuTexts[5][0], screenWidth - 10 - 7 * menuTexts[5][4].length() - 10, screenHeight - 26, 30);
                return;
            case 15:
                drawFrame(g);
                drawText(g, menuTexts[4][2], screenWidth / 2, 84, 17);
                drawText(g, menuTexts[6][4], screenWidth / 2, 110, 17);
                drawText(g, menuTexts[6][7], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[6][8], screenWidth - 10 - 7 * menuTexts[6][8].length() - 10, screenHeight - 26, 30);
                return;
            case 16:
                drawFrame(g);
                drawText(g, menuTexts[6][5], screenWidth / 2, (screenHeight >> 1) - 20, 17);
                drawText(g, menuTexts[6][6], screenWidth / 2, screenHeight >> 1, 17);
                drawText(g, menuTexts[6][7], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[6][8], screenWidth - 10 - 7 * menuTexts[6][8].length() - 10, screenHeight - 26, 30);
                return;
            case 21:
                drawNameEntry(g);
                drawText(g, menuTexts[5][5], 10, screenHeight - 26, 30);
                drawText(g, menuTexts[6][0], screenWidth - 10 - 7 * menuTexts[6][0].length() - 10, screenHeight - 26, 30);
                return;
            default:
                return;
        }
    }

    /**
     * Draws menu menuIndex in a frame. Menus 0 to 3 show up to seven rows with the cursor row in
     * flag 17; menu 4 shows the options.
     */
    private void paintMenu(Graphics g, byte menuIndex, String title, int offsetY) {
        int x = 88;
        short top = (short) (screenHeight / 2 - 76);
        int pageSize = 7;
        drawFrame(g);
        drawText(g, title, x, top + 15, 20);
        short y = (short) (top + offsetY);
        if (menuIndex < 4) {
            int first;
            if (menuIndex == 1) {
                // without a saved game the first entry is skipped
                if (hasSave > 0) {
                    first = 0;
                } else {
                    first = 1;
                }
            } else {
                first = 0;
            }
            byte drawn = 0;
            // With the cursor below 7 the window starts at first; otherwise at cursor - 6, so
            // cursor 9 shows rows 3 to 9 with the cursor last.
            for (byte row = (byte) (cursor < pageSize ? first : cursor - pageSize + 1); row < menuTexts[menuIndex].length && drawn < pageSize; row++, drawn++) {
                if (row == cursor) {
                    drawText(g, menuTexts[menuIndex][row], x, y, 17);
                } else if (menuIndex == 2 && row <= unlockedLevel) {
                    drawText(g, menuTexts[menuIndex][row], x, y, 20);
                } else {
                    drawText(g, menuTexts[menuIndex][row], x, y, 99);
                }
                y += 20;
            }
        } else if (menuIndex == 4) {
            byte row = 0;
            // Options show length - 1 rows: row 0 is menuTexts[4][optionIndex], and each later row
            // shows entry row + 1. With four entries that is [optionIndex], [2] and [3].
            while (row < menuTexts[menuIndex].length - 1) {
                if (row == 0) {
                    // the first line shows the current option value
                    if (cursor == 0) {
                        drawText(g, menuTexts[menuIndex][optionIndex], x, y + 15, 17);
                    } else {
                        drawText(g, menuTexts[menuIndex][optionIndex], x, y + 15, 99);
                    }
                } else if (cursor == row) {
                    drawText(g, menuTexts[menuIndex][row + 1], x, y + 15, 17);
                } else {
                    drawText(g, menuTexts[menuIndex][row + 1], x, y + 15, 99);
                }
                row++;
                y += 20;
            }
        }
    }

    /**
     * Draws lines from the cursor while y < 120, five lines at 58 to 138, plus up and down arrows
     * as canScrollUp and canScrollDown say.
     */
    private void paintScrollableButtons(Graphics g, String[] lines) {
        short y = 20;
        int top = 38;
        drawFrame(g);
        for (byte i = cursor; i < lines.length && y < 120; i++, y += 20) {
            drawText(g, lines[i], screenWidth / 2, top + y, 20);
        }
        int arrowSize = 5;
        short centerX = (short) (screenWidth / 2);
        short arrowY = (short) (screenHeight - 34);
        g.setColor(225, 130, 0);
        if (canScrollUp) {
            for (short i = (short) arrowSize; i >= 0; i--) {
                g.drawLine(centerX - i - arrowSize, arrowY + i - 6, centerX + i - arrowSize, arrowY + i - 6);
            }
        }
        if (canScrollDown) {
            for (short i = (short) arrowSize; i >= 0; i--) {
                g.drawLine(centerX - i + arrowSize, arrowY - i + 0, centerX + i + arrowSize, arrowY - i + 0);
            }
        }
    }

    /**
     * flags is not a Graphics anchor: 99 draws red centred, 17 orange centred, 30 red from the
     * left, and any other value red centred. The small system font is set on every call.
     */
    private void drawText(Graphics g, String text, int x, int y, int flags) {
        g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
        switch (flags) {
            case 99:
                g.setColor(255, 0, 0);
                g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
                break;
            case 17:
                g.setColor(0xFF9900);
                g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
                break;
            default:
                g.setColor(255, 0, 0);
                if (flags == 30) {
                    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
                }
                break;
        }
    }

    /**
     * Writes the high score table, unlockedLevel and hasSave as the only record of settingData;
     * failures are ignored.
     */
    private void saveScores() {
        ByteArrayOutputStream buffer = null;
        DataOutputStream out = null;
        try {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            // Record layout: five pairs of (UTF name, int score), then unlockedLevel and hasSave
            // as bytes. loadScores reads in this exact order.
            for (byte i = 0; i < MAX_HIGHSCORES; i++) {
                out.writeUTF(playerNames[i]);
                out.writeInt(highScores[i]);
            }
            out.writeByte(unlockedLevel);
            out.writeByte(hasSave);
            out.flush();
            byte[] data = buffer.toByteArray();
            // Recreating the store leaves a single record. A new store's first record id is 1,
            // which loadScores reads.
            RecordStore.deleteRecordStore("settingData");
            RecordStore rs = RecordStore.openRecordStore("settingData", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            out.close();
            out = null;
            buffer.close();
            buffer = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Reads record 1 of settingData in saveScores' order; an empty store leaves the table as it
     * was.
     */
    private void loadScores() {
        ByteArrayInputStream buffer = null;
        DataInputStream in = null;
        try {
            RecordStore rs = RecordStore.openRecordStore("settingData", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                if (data != null) {
                    buffer = new ByteArrayInputStream(data);
                    in = new DataInputStream(buffer);
                    // getRecord returns a copy of the data, so the store can close before parsing.
                    rs.closeRecordStore();
                    for (byte i = 0; i < MAX_HIGHSCORES; i++) {
                        playerNames[i] = in.readUTF();
                        highScores[i] = in.readInt();
                    }
                    unlockedLevel = in.readByte();
                    hasSave = in.readByte();
                    in.close();
                    in = null;
                    buffer.close();
                    buffer = null;
                } else {
                    playerNames[0] = "Nova";
                    playerNames[1] = "Rex";
                    playerNames[2] = "Juno";
                    playerNames[3] = "Kai";
                    playerNames[4] = "Zed";
                    highScores[0] = 2500;
                    highScores[1] = 2000;
                    highScores[2] = 1500;
                    highScores[3] = 1000;
                    highScores[4] = 500;
                    unlockedLevel = 1;
                }
            }
            System.gc();
        } catch (Exception e) {
        }
    }

    // Keys that choose a menu entry and confirm the entered name; some screens also take
    // OK_KEY_CODE2.
    private static final int            LEFT_KEY_CODE                  = 21;
    private static final int            LEFT_KEY_CODE2                 = -21;
    private static final int            SELECT_KEY_CODE                = 20;
    private static final int            SELECT_KEY_CODE2               = -20;
    private static final int            OK_KEY_CODE2                   = -6;

    // Keys that leave a screen and delete the last entered character.
    private static final int            RIGHT_KEY_CODE                 = 22;
    private static final int            RIGHT_KEY_CODE2                = -22;
    private static final int            DEL_KEY_CODE2                  = -7;

    // Marks that no key is being repeated.
    private static final int            SPECIAL_KEY_CODE               = 999;

    /**
     * Codes of keys 2 to 9, equal to MIDP's KEY_NUM2 to KEY_NUM9 ('2' to '9').
     */
    private static final int            KEY_NUM2_CODE                  = 50;
    private static final int            KEY_NUM3_CODE                  = 51;
    private static final int            KEY_NUM4_CODE                  = 52;
    private static final int            KEY_NUM5_CODE                  = 53;
    private static final int            KEY_NUM6_CODE                  = 54;
    private static final int            KEY_NUM7_CODE                  = 55;
    private static final int            KEY_NUM8_CODE                  = 56;
    private static final int            KEY_NUM9_CODE                  = 57;

    /**
     * Size of the high score table and the longest name.
     */
    public static final byte            MAX_HIGHSCORES                 = 5;
    public static final byte            MAX_NAME_LENGTH                = 5;

    /**
     * Restores the game from record 1 of Slot: fields in saveGame's order, then the four level
     * tables with per-row lengths, then both key counts. loadDone becomes 1 only if all of it was
     * read.
     */
    private void loadGame()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore( "Slot", true );
            if ( rs.getNumRecords() > 0 )
            {
                byte[] buf = rs.getRecord( 1 );
                if ( buf == null ) {
                    return;
                }
                ByteArrayInputStream bis = new ByteArrayInputStream( buf );
                DataInputStream dis = new DataInputStream( bis );
                rs.closeRecordStore();

                // Field order and widths here must match saveGame exactly, since the record
                // has no tags. Coordinates are stored as ints but cut to short, so values outside
                // -32768..32767 wrap.
                savedX = viewX = (short)dis.readInt();
                savedY = viewY = (short)dis.readInt();
                stage = dis.readByte();
                health = dis.readByte();
                weaponType = dis.readByte();
                weaponIndex = dis.readByte();
                weaponPower = dis.readByte();
                offsetX = dis.readByte();
                offsetY = dis.readByte();
                facing = dis.readByte();
                stars = dis.readByte();
                lookAhead = dis.readByte();
                score = dis.readInt();
                totalScore = dis.readInt();
                Level.levelId = dis.readByte();
                clockSeconds = dis.readInt();
                clockMinutes = dis.readInt();
                byte death = dis.readByte();
                // The death count never drops on reload; a higher count in memory is kept.
                if ( death > deathCount ) {
                    deathCount = death;
                }
                frameIndex = 0;
                animFrame = 0;
                // facing was read above only to keep the stream aligned. It is reset here
                // like the other player fields.
                facing = 0;
                animIndex = 0;
                // Stage defaults first; the saved tables replace them, so only a read that fails
                // part way leaves some defaults.
                loadLevelTables();
                // load level details
                short size = dis.readShort();
                level.platforms = new short[size][];
                for ( byte i = 0; i < size; ++i ) {
                    short size2 = dis.readShort();
                    level.platforms[ i ] = new short[size2];
                    for ( byte j = 0; j < size2; ++j ) {
                        level.platforms[ i ][ j ] = dis.readShort();
                    }
                }

                size = dis.readShort();
                level.objects = new short[size][];
                for ( byte i = 0; i < size; ++i ) {
                    short size2 = dis.readShort();
                    level.objects[ i ] = new short[size2];
                    for ( byte j = 0; j < size2; ++j ) {
                        level.objects[ i ][ j ] = dis.readShort();
                    }
                }

                size = dis.readShort();
                level.enemies = new short[size][];
                for ( byte i = 0; i < size; ++i ) {
                    short size2 = dis.readShort();
                    level.enemies[ i ] = new short[size2];
                    for ( byte j = 0; j < size2; ++j ) {
                        level.enemies[ i ][ j ] = dis.readShort();
                    }
                }

                size = dis.readShort();
                level.keyDoors = new short[size][];
                for ( byte i = 0; i < size; ++i ) {
                    short size2 = dis.readShort();
                    level.keyDoors[ i ] = new short[size2];
                    for ( byte j = 0; j < size2; ++j ) {
                        level.keyDoors[ i ][ j ] = dis.readShort();
                    }
                }
                Level.keyCounts[ 0 ] = dis.readByte();
                Level.keyCounts[ 1 ] = dis.readByte();
                dis.close();
                dis = null;
                bis.close();
                bis = null;
                loadDone = 1;
                System.gc();
            }
        }
        catch ( Exception e )
        {
            System.out
                    .println( "Exception in Read Settings in Record source: "
                                    + e.toString() );
        }
    }

    /**
     * Writes position, player fields, scores, clock, deaths, the four level tables and key counts
     * as the only Slot record, replacing any older one; saveDone becomes 1 on success.
     */
    public void saveGame()
    {
        ByteArrayOutputStream bos = null;
        try
        {
            bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( bos );
            dos.writeInt( viewX );

            // viewY is stored only when the tile at (0, 24) is in 320..422. Otherwise the offsets
            // 8, 12, 16, ... are tried, and the first one whose tile is in that range is added to
            // viewY. For example, a match at 24 + 12 stores viewY + 12.
            if (  getTile( 0 , 24 ) >= 320 &&  getTile( 0 , 24 ) <= 422 ) {
                dos.writeInt( viewY );
            }
            else {
                try {
                    int i = 8;
                    while ( true ) {
                        if (  getTile( 0 , 24 + i ) >= 320 &&  getTile( 0 , 24 + i ) <= 422 ) {
                            dos.writeInt( viewY + i );
                            break;
                        }
                        i += 4;
                    }
                }
                catch ( Exception e1 ) {
                    System.out.println( "here to check tile in save " + e1 );
                }

            }
            dos.writeByte( stage );
            // The health slot always holds 80 on disk, whatever health is now, and loadGame
            // restores health from it.
            dos.writeByte( 80 );
            dos.writeByte( weaponType );
            dos.writeByte( weaponIndex );
            dos.writeByte( weaponPower );
            dos.writeByte( offsetX );
            dos.writeByte( offsetY );
            dos.writeByte( facing );
            dos.writeByte( stars );
            dos.writeByte( lookAhead );
            dos.writeInt( score );
            dos.writeInt( totalScore );
            dos.writeByte( Level.levelId );
            dos.writeInt( clockSeconds );
            dos.writeInt( clockMinutes );
            dos.writeByte( deathCount );
            // A running timer's doors are reset first, so the saved tables hold them reset.
            if ( arcStep >= 0 )
            {
                resetSwitchDoors();
            }
            // write level structure
            dos.writeShort( (short)level.platforms.length );
            for ( byte i = 0; i < level.platforms.length; ++i )
            {
                dos.writeShort( (short)level.platforms[ i ].length );
                for ( byte j = 0; j < level.platforms[ i ].length; ++j )
                {
                    dos.writeShort( level.platforms[ i ][ j ] );
                }
            }
            dos.writeShort( (short)level.objects.length );
            for ( byte i = 0; i < level.objects.length; ++i )
            {
                dos.writeShort( (short)level.objects[ i ].length );
                for ( byte j = 0; j < level.objects[ i ].length; ++j )
                {
                    dos.writeShort( level.objects[ i ][ j ] );
                }
            }

            dos.writeShort( (short)level.enemies.length );
            for ( byte i = 0; i < level.enemies.length; ++i )
            {
                dos.writeShort( (short)level.enemies[ i ].length );
                for ( byte j = 0; j < level.enemies[ i ].length; ++j )
                {
                    dos.writeShort( level.enemies[ i ][ j ] );
                }
            }
            dos.writeShort( (short)level.keyDoors.length );
            for ( byte i = 0; i < level.keyDoors.length; ++i )
            {
                dos.writeShort( (short)level.keyDoors[ i ].length );
                for ( byte j = 0; j < level.keyDoors[ i ].length; ++j )
                {
                    dos.writeShort( level.keyDoors[ i ][ j ] );
                }
            }
            dos.writeByte( Level.keyCounts[ 0 ] );
            dos.writeByte( Level.keyCounts[ 1 ] );
            byte[] data = bos.toByteArray();

            // Deleting and recreating the store makes the single record get ID 1, which is the ID
            // loadGame reads back.
            RecordStore.deleteRecordStore( "Slot" );
            RecordStore rs = RecordStore.openRecordStore( "Slot", true );
            if ( rs.getNumRecords() == 0 )
            {
                rs.addRecord( data, 0, data.length );
            }

            // Logs the store size and version.
            System.out.println( "what size " + rs.getSize() );
            System.out.println( "what version " + rs.getVersion() );
            rs.closeRecordStore();
            dos.close();
            dos = null;
            bos.close();
            bos = null;

            System.gc();
            saveDone = 1;

        }
        catch ( Exception e )
        {
            System.out
                    .println( "Exception in save SAVEPOINT in Record source: "
                                    + e.toString() );
        }
    }

    /*
     * Makes room in the highscore list for the last score and remembers its
     * position; returns true if the score qualifies.
     */
    private boolean insertScore()
    {
        for ( byte i = 0; i < MAX_HIGHSCORES; i++ )
        {
            // The comparison is strict, so an equal score does not displace an existing entry, and
            // a score of 0 never qualifies. For example, with {2500, 2000, 1500, 1000, 500}, a
            // totalScore of 1800 gives i = 2 and {2500, 2000, 1500, 1500, 1000}. Slot 2 is filled
            // later by handleNameKey.
            if ( highScores[ i ] < totalScore && totalScore != 0 )
            {
                for ( byte j = (byte)( MAX_HIGHSCORES - 1 ); j > i; j-- )
                {
                    highScores[ j ] = highScores[ j - 1 ];
                    playerNames[ j ] = playerNames[ j - 1 ];
                }
                insertIndex = i;

                return true;
            }
        }
        return false;
    }

    /*
     * Draws the frame around the name entry screen.
     */
    private void drawFrame( Graphics g )
    {
        // Black screen, header icon at top centre, and two red rectangles inset 4 and 6 pixels.
        g.setColor( 0x000000 );
        g.fillRect( 0, 0, screenWidth, screenHeight );
        g.drawImage( iconImage, screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER );
        g.setColor( 0x980000 );
        g.drawRect( 4, 24, 168, 156 );
        g.drawRect( 6, 26, 164, 152 );
    }

    /*
     * This method is used to draw the name entry screen of the game.
     * 
     * @param g - The graphics object used to draw the name entry screen.
     */

    private void drawNameEntry( Graphics g )
    {
        // x 68 and y 120 anchor the name text, its underline and its box.
        int j = 20;
        int x = j + 48;
        int y = 120;
        int width = 8;
        int temp = 8;

        drawFrame( g );

        // Graphics.HCENTER | Graphics.TOP is 17, which drawText draws orange and centred.
        drawText( g, menuTexts[ 6 ][ 9 ], screenWidth / 2, 38, Graphics.HCENTER | Graphics.TOP );
        drawText( g, menuTexts[ 6 ][ 10 ], screenWidth / 2, screenHeight / 2 - temp - 32, Graphics.HCENTER
                        | Graphics.TOP );
        drawText( g, menuTexts[ 6 ][ 11 ], screenWidth / 2, screenHeight / 2 - temp - 12, Graphics.HCENTER
                        | Graphics.TOP );

        cursorBlink = !cursorBlink;

        // The pending letter shows after the name until the name is full.
        if ( inputName.length() < MAX_NAME_LENGTH )
            drawText( g, inputName + inputChar, x, y - temp - 3, 30 );
        else
            drawText( g, inputName, x, y - temp - 3, 30 );

        // rem is 7 pixels per letter, so the underline sits under the next letter: after two
        // letters at x 82.
        int rem = ( width * inputName.length() ) - inputName.length();
        if ( inputName.length() == 0 && cursorBlink == true )
            g.fillRect( x, y + 3, width, 2 );
        else if ( inputName.length() < MAX_NAME_LENGTH && cursorBlink == true )
            g.fillRect( x + rem, y + 3, width, 2 );
        g.setColor( 0x3248B8 );
        g.drawRect( ( x - j / 2 ), y - 18, 53, 30 );

        // Accept the pending letter once two seconds have passed since the
        // last key press.
        if ( System.currentTimeMillis() / 1000 - lastKeyTime / 1000 == 2 && inputChar != ' '
                        && inputName.length() < MAX_NAME_LENGTH )
        {
            // The test compares whole seconds: a press at 10.9 s is taken at 12.0 s, and one at
            // 10.0 s also at 12.0 s.
            letterTaken = true;
            inputName += inputChar;
            lastKey = SPECIAL_KEY_CODE;
            inputChar = ' ';
            lastKeyTime = System.currentTimeMillis();
            actionType = 0;
        }
        else if ( inputName.length() >= MAX_NAME_LENGTH )
        {
            letterTaken = true;
        }
        else if ( inputChar != ' ' )
            letterTaken = false;

    }

    /**
     * Name entry keys: confirm stores the name and total in the opened slot and saves, delete
     * removes the last letter, and keys 2 to 9 cycle letters as on a phone keypad.
     */
    private void handleNameKey( int keyCode )
    {
        switch ( keyCode )
        {
        case LEFT_KEY_CODE:

        case LEFT_KEY_CODE2:

        case SELECT_KEY_CODE:

        case SELECT_KEY_CODE2:

        case OK_KEY_CODE2:
            if ( inputChar != ' ' && inputName.length() < MAX_NAME_LENGTH )
                inputName += inputChar;

            // The slot was opened by insertScore; totalScore fills it.
            playerNames[ insertIndex ] = inputName;
            highScores[ insertIndex ] = totalScore;
            saveScores();
            state = 7;
            inputName = "";
            inputChar = ' ';

            // Stage tables are rebuilt once the run ends.
            loadLevelTables();

            TileMap.cache = null;
            System.gc();

            break;

        case RIGHT_KEY_CODE:
        case RIGHT_KEY_CODE2:
        case DEL_KEY_CODE2:
            if ( inputName.length() > 0 )
            {
                if ( inputName.length() <= MAX_NAME_LENGTH )
                    inputName = new String( inputName.substring( 0, inputName.length() - 1 ) );
                actionType = 0;
            }
            else
            {
                inputName = "";
                inputChar = ' ';
            }

            break;

        case KEY_NUM2_CODE:
        case KEY_NUM3_CODE:
        case KEY_NUM4_CODE:
        case KEY_NUM5_CODE:
        case KEY_NUM6_CODE:
        case KEY_NUM7_CODE:
        case KEY_NUM8_CODE:
        case KEY_NUM9_CODE:
            if ( inputName.length() >= MAX_NAME_LENGTH )
                return;
            // Three-letter keys: (key - 50) * 3 + count, with key 8 shifted by one because key 7
            // holds four. Key 2 gives A, B, C; key 8 with count 0 gives index 19, T.
            if ( keyCode != KEY_NUM7_CODE && keyCode != KEY_NUM9_CODE )
            {
                if ( actionType > 2 )
                    actionType = 0;
                if ( keyCode == KEY_NUM8_CODE )
                    inputChar = alphabet.charAt( ( ( keyCode - 50 ) * 3 ) + actionType + 1 );
                else
                    inputChar = alphabet.charAt( ( ( keyCode - 50 ) * 3 ) + actionType );
            }
            // Key 7 gives P to S (15 to 18); key 9 with its shift gives W to Z (22 to 25).
            if ( keyCode == KEY_NUM7_CODE || keyCode == KEY_NUM9_CODE )
            {
                if ( actionType > 3 )
                    actionType = 0;
                if ( keyCode == KEY_NUM9_CODE )
                    inputChar = alphabet.charAt( ( ( keyCode - 50 ) * 3 ) + actionType + 1 );
                else
                    inputChar = alphabet.charAt( ( ( keyCode - 50 ) * 3 ) + actionType );
            }

            // Every press restarts the wait in lastKeyTime; actionType is either set to 0 or moved
            // on, and the code above wraps it past the key's last letter.
            if ( ( lastKey != keyCode ) && lastKey != SPECIAL_KEY_CODE )
            {
                lastKey = keyCode;
                lastKeyTime = System.currentTimeMillis();
                actionType = 0;
            }
            else
            {
                actionType++;
                lastKeyTime = System.currentTimeMillis();
            }
            break;

        default:
        }
    }

    /*
     * This method loads the cutscene text for the current stage and phase
     * from a resource file.
     */

    private void loadDialogText()
    {
        // Reads the block count, then for each block a byte line count and its UTF lines; if the
        // resource cannot be read, sceneText stays null.
        DataInputStream dis = null;
        sceneText = null;
        System.gc();

        try
        {
            // The name is stage followed by cutscenePhase. For example, stage 1 with phase 2 reads
            // "/cs012".
            String fileName = "/cs0" + stage + "" + cutscenePhase;

            dis = new DataInputStream( getClass().getResourceAsStream( fileName ) );

            byte dialogs = dis.readByte();
            sceneText = new String[ dialogs ][];
            for ( byte i = 0; i < dialogs; i++ )
            {
                byte dialogLines = dis.readByte();
                sceneText[ i ] = new String[dialogLines];
                for ( byte j = 0; j < dialogLines; j++ )
                {
                    sceneText[ i ][ j ] = dis.readUTF();
                }
            }

            dis.close();
            dis = null;
            System.gc();
        }
        catch ( Exception e )
        {
        }
    }

    /*
     * This function draws the cutscene text screens of the game.
     */
    private void drawCutscene( Graphics g )
    {

        // At countdown 10, the lines of sceneText[0] before lineIndex are drawn whole, 19 pixels
        // apart. The current line gains one character per paint.
        if ( countdown == 10 ) {
            // Intro page: black screen with a double red frame.
            g.setColor( 0x000000 );
            g.setClip( 0, 0, 176, 208 );
            g.fillRect( 0, 0, 176, 208 );
            g.setColor( 0x980000 );
            g.drawRect( 8, 16, 160, 164 );
            g.drawRect( 10, 18, 156, 160 );
            String text;

            // Stage 1 phase 2 has no intro page and goes straight to the blocks.
            if ( stage == 1 && cutscenePhase == 2 ) {
                countdown = 11;
            }
            else {
                for ( byte i = 0; i < lineIndex; i++ ) {
                    text = "" + sceneText[ 0 ][ i ];
                    drawText( g, text, 25, 30 + i * 19, 30 );
                }

                if ( sceneText[ 0 ][ lineIndex ] != null ) {
                    text = "" + sceneText[ 0 ][ lineIndex ].substring( 0, charIndex );
                    drawText( g, text, 25, 30 + lineIndex * 19, 30 );
                }

                // One more character each paint until the line is whole, then the next line
                // starts.
                if ( charIndex < sceneText[ 0 ][ lineIndex ].length() ) {
                    charIndex++;
                }

                if ( charIndex >= sceneText[ 0 ][ lineIndex ].length() && lineIndex < sceneText[ 0 ].length - 1 ) {
                    lineIndex++;
                    charIndex = 0;

                }
                drawText( g, menuTexts[ 7 ][ 8 ], 10, screenHeight - 26, 30 );
                drawText( g, menuTexts[ 7 ][ 9 ], screenWidth - 10 - menuTexts[ 7 ][ 9 ].length()
                                * 7 - 8, screenHeight - 26, 30 );
            }
        }
        // Blocks page. Each stage lists its blocks by sceneStep; the typing block moves sceneStep
        // on when its last line is complete.
        if ( countdown > 10 && countdown < 400 ) {
            g.setColor( 0x000000 );
            g.setClip( 0, 0, 176, 208 );
            g.fillRect( 0, 0, 176, 208 );

            // Each pair of text blocks spans three sceneStep steps: the first block alone,
            // then it with the second, then both with countdown set to 150. That keeps the counter
            // inside the 11..399 range drawn here.
            if ( stage == 1 && cutscenePhase == 1 ) {

                if ( sceneStep <= 1 ) {
                    drawTypewriterBlock( g, (byte)1, (byte)15 );
                }
                if ( sceneStep > 1 && sceneStep <= 2 ) {
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawTypewriterBlock( g, (byte)2, (byte)115 );
                }
                if ( sceneStep > 2 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawStaticBlock( g, (byte)2, (byte)115 );
                    drawText( g, menuTexts[ 6 ][ 1 ], screenWidth - 10
                                    - ( menuTexts[ 6 ][ 1 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );

                }
                else {
                    drawText( g, menuTexts[ 7 ][ 9 ], screenWidth - 10
                                    - ( menuTexts[ 7 ][ 9 ].length()
                                            * 7 )
                                    - 8,
                            screenHeight - 26, 30 );
                }
            }
            else if ( stage == 1 && cutscenePhase == 2 ) {

                if ( sceneStep <= 1 ) {
                    drawTypewriterBlock( g, (byte)1, (byte)15 );
                }
                if ( sceneStep > 1 && sceneStep <= 2 ) {
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawTypewriterBlock( g, (byte)2, (byte)115 );
                }
                if ( sceneStep == 3 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawStaticBlock( g, (byte)2, (byte)115 );
                    drawText( g, menuTexts[ 7 ][ 8 ], 10, screenHeight - 26, 30 );

                }
                // Each further group of three steps shows the next pair of blocks. Steps 3, 6 and
                // 9 also draw menuTexts[7][8] on the left.
                if ( sceneStep > 3 && sceneStep <= 4 ) {
                    drawTypewriterBlock( g, (byte)3, (byte)15 );
                }
                if ( sceneStep > 4 && sceneStep <= 5 ) {
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawTypewriterBlock( g, (byte)4, (byte)115 );
                }
                if ( sceneStep == 6 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawStaticBlock( g, (byte)4, (byte)115 );
                    drawText( g, menuTexts[ 7 ][ 8 ], 10, screenHeight - 26, 30 );

                }
                if ( sceneStep > 6 && sceneStep <= 7 ) {
                    drawTypewriterBlock( g, (byte)5, (byte)15 );
                }
                if ( sceneStep > 7 && sceneStep <= 8 ) {
                    drawStaticBlock( g, (byte)5, (byte)15 );
                    drawTypewriterBlock( g, (byte)6, (byte)115 );
                }
                if ( sceneStep == 9 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)5, (byte)15 );
                    drawStaticBlock( g, (byte)6, (byte)115 );
                    drawText( g, menuTexts[ 7 ][ 8 ], 10, screenHeight - 26, 30 );
                }
                if ( sceneStep > 9 && sceneStep <= 10 ) {
                    drawTypewriterBlock( g, (byte)7, (byte)15 );
                }
                if ( sceneStep > 10 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)7, (byte)15 );
                    drawText( g, menuTexts[ 7 ][ 8 ], screenWidth - 10
                                    - ( menuTexts[ 7 ][ 8 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );

                }
                else {
                    drawText( g, menuTexts[ 7 ][ 9 ], screenWidth - 10
                                    - ( menuTexts[ 7 ][ 9 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );
                }
            }
            else if ( stage == 2 ) {
                if ( sceneStep <= 1 ) {
                    drawTypewriterBlock( g, (byte)1, (byte)15 );
                }
                if ( sceneStep > 1 && sceneStep <= 2 ) {
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawTypewriterBlock( g, (byte)2, (byte)115 );
                }
                if ( sceneStep == 3 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawStaticBlock( g, (byte)2, (byte)115 );
                    drawText( g, menuTexts[ 7 ][ 8 ], 10, screenHeight - 26, 30 );

                }
                if ( sceneStep > 3 && sceneStep <= 4 ) {
                    drawTypewriterBlock( g, (byte)3, (byte)15 );
                }
                if ( sceneStep > 4 && sceneStep <= 5 ) {
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawTypewriterBlock( g, (byte)4, (byte)115 );
                }
                if ( sceneStep == 6 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawStaticBlock( g, (byte)4, (byte)115 );
                    drawText( g, menuTexts[ 7 ][ 8 ], 10, screenHeight - 26, 30 );

                }
                if ( sceneStep > 6 && sceneStep <= 7 ) {
                    drawTypewriterBlock( g, (byte)5, (byte)15 );
                }

                // Every level above 7 shows the last block with menuTexts[6][1] on the right.
                if ( sceneStep > 7 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)5, (byte)15 );
                    drawText( g, menuTexts[ 6 ][ 1 ], screenWidth - 10
                                    - ( menuTexts[ 6 ][ 1 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );

                }
                else {
                    drawText( g, menuTexts[ 7 ][ 9 ], screenWidth - 10
                                    - ( menuTexts[ 7 ][ 9 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );
                }
            }
            else if ( stage == 3 ) {
                if ( sceneStep <= 1 ) {
                    drawTypewriterBlock( g, (byte)1, (byte)15 );
                }
                if ( sceneStep > 1 && sceneStep <= 2 ) {
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawTypewriterBlock( g, (byte)2, (byte)115 );
                }
                if ( sceneStep == 3 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawStaticBlock( g, (byte)2, (byte)115 );
                    drawText( g, menuTexts[ 7 ][ 8 ], 10, screenHeight - 26, 30 );

                }
                if ( sceneStep > 3 && sceneStep <= 4 ) {
                    drawTypewriterBlock( g, (byte)3, (byte)15 );
                }
                if ( sceneStep > 4 && sceneStep <= 5 ) {
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawTypewriterBlock( g, (byte)4, (byte)115 );
                }
                if ( sceneStep == 6 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawStaticBlock( g, (byte)4, (byte)115 );
                    drawText( g, menuTexts[ 7 ][ 8 ], 10, screenHeight - 26, 30 );
                }
                if ( sceneStep > 6 && sceneStep <= 7 ) {
                    drawTypewriterBlock( g, (byte)5, (byte)15 );
                }
                if ( sceneStep > 7 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)5, (byte)15 );
                    drawText( g, menuTexts[ 6 ][ 1 ], screenWidth - 10
                                    - ( menuTexts[ 6 ][ 1 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );

                }
                else {
                    drawText( g, menuTexts[ 7 ][ 9 ], screenWidth - 10
                                    - ( menuTexts[ 7 ][ 9 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );
                }
            }
        }
    }

    /**
     * Keys for state 50, the cutscene or, in training, the lessons, and for the results in state
     * 51. Group A means the left, select or OK codes, group B the right or delete codes.
     */
    public void handleKey(int keyCode) {
        if (this.state == 50) {
            if (!training) {
                // Group A on the intro page (countdown 10) jumps to the blocks; that case is the
                // last else of this branch.
                if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != OK_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2 || this.countdown != 10) {
                    // Group B on the intro page skips the whole cutscene.
                    if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != DEL_KEY_CODE2 || this.countdown != 10) {
                        if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != DEL_KEY_CODE2 || this.countdown <= 10) {
                            // Above 10, a group A key raises sceneStep, but only once
                            // countdown has reached 150 and never past 15. Each step puts
                            // countdown back to 11, so the next step needs it to reach 150 again.
                            if ((keyCode == LEFT_KEY_CODE || keyCode == LEFT_KEY_CODE2 || keyCode == OK_KEY_CODE2 || keyCode == SELECT_KEY_CODE || keyCode == SELECT_KEY_CODE2)
                                    && this.countdown > 10 && this.sceneStep != 15) {
                                if (this.countdown < 150) {
                                    return;
                                }

                                this.sceneStep++;

                                this.countdown = 11;
                                GameScreen.messageIndex = -1;
                            }
                        } else {
                            // This branch is group B with countdown above 10: countdown becomes
                            // 410, and sceneStep is put back to 1 after the branch.
                            this.countdown = 410;
                            this.menuPhase = 1;
                            // Stage 1 with cutscenePhase 2 skips loading and goes straight to
                            // scoring and state 51.
                            if (this.stage == 1 && this.cutscenePhase == 2) {
                                this.offsetX = (short) (screenWidth >> 1);
                                this.offsetY = (short) (screenHeight >> 1);

                                this.menuPhase = 1;
                                this.frame = 0;

                                calculateScore();
                                this.state = 51;
                                GameScreen.messageIndex = -1;
                                this.frame = 0;
                            } else {
                                this.menuPhase = 1;
                                this.animCounter = 0;
                                this.loadDone = 0;
                                this.loadMode = 0;
                                this.loadDone = 0;

                                this.saveDone = 0;
                                // the loader starts its own thread as soon as it is created
                                this.loaderThread = new Runnable() {
                                    public GameScreen game;

                                    {
                                        game = GameScreen.this;
                                        Thread t = new Thread(this);
                                        t.start();
                                    }

                                    public void run() {
                                        if (game.loadMode == 0) {
                                            try {
                                                game.loadLevelTables();
                                                game.loadMap();

                                                game.animCounter = 1;

                                                game.menuPhase = 1;
                                                GameScreen.messageIndex = -1;
                                                game.platformIndex = -1;
                                                Level.checkpointIndex = -1;

                                                game.health = 80;

                                                game.frame = 0;
                                                game.frameIndex = 0;
                                                game.animFrame = 0;
                                                game.facing = 0;
                                                game.animIndex = 0;
                                                game.selectedItem = -1;

                                                game.loaded = true;
                                                Level.collected = 0;
                                                game.popupMode = 1;

                                                // no saved position yet: reset the run
                                                if (game.savedX == 0 && game.savedY == 0) {
                                                    game.clockSeconds = 0;
                                                    game.clockMinutes = 0;
                                                    game.popupScore = 0;

                                                    game.comboCount = -1;
                                                    game.deathCount = 0;
                                                    game.stars = 0;

                                                    game.score = 0;
                                                    game.weaponType = 0;
                                                    game.weaponIndex = -1;
                                                    game.weaponPower = 0;

                                                    Level.keyCounts[0] = 0;
                                                    Level.keyCounts[1] = 0;
                                                    /* define initial level pos */
                                                    if (game.stage == 1) {
                                                        game.viewX = -64;
                                                        game.viewY = 115;
                                                    } else if (game.stage == 2) {
                                                        game.viewX = 300;
                                                        game.viewY = 245;
                                                        game.facing = 4;
                                                    } else if (game.stage == 3) {
                                                        game.viewX = 100;
                                                        game.viewY = 120;
                                                    }

                                                    game.hasSave = 1;
                                                    game.savedX = game.viewX;
                                                    game.savedY = game.viewY;

                                                    // Pending weapon values become the active ones and
                                                    // are then cleared, so each pending value is applied
                                                    // once.
                                                    game.weaponType = game.pendingWeapon;
                                                    game.weaponPower = game.pendingWeaponPower;
                                                    game.weaponIndex = game.pendingWeaponIndex;

                                                    game.pendingWeapon = 0;
                                                    game.pendingWeaponPower = 0;
                                                    game.pendingWeaponIndex = -1;
                                                    // With a weaponType, weaponIndex becomes 9 plus
                                                    // that weaponType instead of the pending
                                                    // special; weaponType 2 gives index 11. Stage 4
                                                    // and above keep the pending special.
                                                    if (game.weaponType > 0 && game.stage < 4) {
                                                        game.weaponIndex = 9 + game.weaponType;
                                                    }
                                                }

                                                game.level.energy = 10;
                                                game.level.energyMax = 20;
                                                game.level.shake = 0;
                                                game.level.barColor = 0xff0000;

                                                game.saveDone = 0;
                                                game.hasSave = 1;

                                                game.saveGame();
                                                game.saveScores();
                                                game.training = false;
                                                game.animCounter = 0;
                                                // saveDone was cleared a few lines up, so here
                                                // only loadDone can send the game to state -100.
                                                if (game.saveDone == 1 || game.loadDone == 1) {
                                                    game.state = -100;
                                                    game.loadDone = 0;
                                                    game.saveDone = 0;
                                                }
                                            } catch (Exception e) {
                                                System.out.println(" 1 Exception loader " + e);
                                            }

                                        }

                                        if (game.loadMode == 1) {
                                            game.loadGame();
                                            try {
                                                if (game.stage == 1) {
                                                    game.renderer.tileWidth = 256;
                                                    game.renderer.tileHeight = 32;
                                                } else if (game.stage == 2) {
                                                    game.renderer.tileWidth = 256;
                                                    game.renderer.tileHeight = 64;
                                                } else if (game.stage == 3) {
                                                    game.renderer.tileWidth = 256;
                                                    game.renderer.tileHeight = 32;
                                                }

                                                game.renderer.mapWidth = game.renderer.tileWidth << 3;
                                                game.renderer.mapHeight = game.renderer.tileHeight << 3;
                                                DataInputStream dis = null;
                                                if (game.menuPhase == 0) {
                                                    dis = new DataInputStream(getClass().getResourceAsStream("/" + "1"));
                                                } else {
                                                    dis = new DataInputStream(getClass().getResourceAsStream("/" + (game.stage)));
                                                }

                                                game.mapShift = (byte) dis.readUnsignedByte();
                                                game.renderer.columns = (short) (1 << game.mapShift);
                                                game.renderer.rows = (short) (1 << dis.readUnsignedByte());

                                                // An existing tiles array is kept only when it has
                                                // cols times rows of this file, and the loop reads
                                                // exactly its length in big-endian shorts.
                                                if (game.renderer.tiles == null || game.renderer.tiles.length != game.renderer.columns * game.renderer.rows) {
                                                    game.renderer.tiles = new short[game.renderer.columns * game.renderer.rows];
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
                                            GameScreen.messageIndex = -1;
                                            game.platformIndex = -1;

                                            Level.checkpointIndex = -1;

                                            game.health = 80;

                                            game.frame = 0;
                                            game.frameIndex = 0;
                                            game.animFrame = 0;
                                            game.facing = 0;
                                            game.animIndex = 0;
                                            game.selectedItem = -1;

                                            game.loaded = true;
                                            Level.collected = 0;
                                            game.popupMode = 1;

                                            System.gc();

                                            if (game.stage < 4 && game.loadDone == 1) {
                                                game.placeObjects();
                                            }

                                            game.popupScore = 0;
                                            game.popupMode = 1;

                                            game.viewX = game.savedX;
                                            game.viewY = game.savedY;

                                            game.level.energy = 10;
                                            game.level.energyMax = 20;
                                            game.level.shake = 0;
                                            game.level.barColor = 0xff0000;

                                            game.saveDone = 0;
                                            game.hasSave = 1;

                                            game.saveGame();
                                            game.saveScores();
                                            game.training = false;
                                            game.animCounter = 0;
                                            if (game.saveDone == 1 || game.loadDone == 1) {
                                                game.state = -100;
                                                game.loadDone = 0;
                                                game.saveDone = 0;
                                            }
                                        }
                                    }
                                };

                                this.offsetX = (short) (screenWidth >> 1);
                                this.offsetY = (short) (screenHeight >> 1);
                                GameScreen.messageIndex = -1;
                                this.state = 100;
                            }

                            this.frame = 0;

                            this.animCounter = 0;

                            this.sceneStep = 1;
                        }
                    } else {
                        // This is the same as the countdown-above-10 path, except that countdown
                        // and sceneStep are left unchanged.
                        if (this.stage == 1 && this.cutscenePhase == 2) {
                            this.offsetX = (short) (screenWidth >> 1);
                            this.offsetY = (short) (screenHeight >> 1);

                            this.menuPhase = 1;
                            this.frame = 0;

                            calculateScore();
                            this.state = 51;
                            GameScreen.messageIndex = -1;
                            this.frame = 0;
                        } else {
                            this.menuPhase = 1;
                            this.animCounter = 0;
                            this.loadMode = 0;
                            this.loadDone = 0;
                            this.loadDone = 0;

                            this.saveDone = 0;
                            // the loader starts its own thread as soon as it is created
                            this.loaderThread = new Runnable() {
                                public GameScreen game;

                                {
                                    game = GameScreen.this;
                                    Thread t = new Thread(this);
                                    t.start();
                                }

                                public void run() {
                                    if (game.loadMode == 0) {
                                        try {
                                            game.loadLevelTables();
                                            game.loadMap();

                                            game.animCounter = 1;

                                            game.menuPhase = 1;
                                            GameScreen.messageIndex = -1;
                                            game.platformIndex = -1;
                                            Level.checkpointIndex = -1;

                                            game.health = 80;

                                            game.frame = 0;
                                            game.frameIndex = 0;
                                            game.animFrame = 0;
                                            game.facing = 0;
                                            game.animIndex = 0;
                                            game.selectedItem = -1;

                                            game.loaded = true;
                                            Level.collected = 0;
                                            game.popupMode = 1;

                                            // no saved position yet: reset the run
                                            if (game.savedX == 0 && game.savedY == 0) {
                                                game.clockSeconds = 0;
                                                game.clockMinutes = 0;
                                                game.popupScore = 0;

                                                game.comboCount = -1;
                                                game.deathCount = 0;
                                                game.stars = 0;

                                                game.score = 0;
                                                game.weaponType = 0;
                                                game.weaponIndex = -1;
                                                game.weaponPower = 0;

                                                Level.keyCounts[0] = 0;
                                                Level.keyCounts[1] = 0;
                                                /* define initial level pos */
                                                if (game.stage == 1) {
                                                    game.viewX = -64;
                                                    game.viewY = 115;
                                                } else if (game.stage == 2) {
                                                    game.viewX = 300;
                                                    game.viewY = 245;
                                                    game.facing = 4;
                                                } else if (game.stage == 3) {
                                                    game.viewX = 100;
                                                    game.viewY = 120;
                                                }

                                                game.hasSave = 1;
                                                game.savedX = game.viewX;
                                                game.savedY = game.viewY;

                                                game.weaponType = game.pendingWeapon;
                                                game.weaponPower = game.pendingWeaponPower;
                                                game.weaponIndex = game.pendingWeaponIndex;

                                                game.pendingWeapon = 0;
                                                game.pendingWeaponPower = 0;
                                                game.pendingWeaponIndex = -1;
                                                if (game.weaponType > 0 && game.stage < 4) {
                                                    game.weaponIndex = 9 + game.weaponType;
                                                }
                                            }

                                            game.level.energy = 10;
                                            game.level.energyMax = 20;
                                            game.level.shake = 0;
                                            game.level.barColor = 0xff0000;

                                            game.saveDone = 0;
                                            game.hasSave = 1;

                                            game.saveGame();
                                            game.saveScores();
                                            game.training = false;
                                            game.animCounter = 0;
                                            if (game.saveDone == 1 || game.loadDone == 1) {
                                                game.state = -100;
                                                game.loadDone = 0;
                                                game.saveDone = 0;
                                            }
                                        } catch (Exception e) {
                                            System.out.println(" 1 Exception loader " + e);
                                        }

                                    }

                                    if (game.loadMode == 1) {
                                        game.loadGame();
                                        try {
                                            if (game.stage == 1) {
                                                game.renderer.tileWidth = 256;
                                                game.renderer.tileHeight = 32;
                                            } else if (game.stage == 2) {
                                                game.renderer.tileWidth = 256;
                                                game.renderer.tileHeight = 64;
                                            } else if (game.stage == 3) {
                                                game.renderer.tileWidth = 256;
                                                game.renderer.tileHeight = 32;
                                            }

                                            game.renderer.mapWidth = game.renderer.tileWidth << 3;
                                            game.renderer.mapHeight = game.renderer.tileHeight << 3;
                                            DataInputStream dis = null;
                                            if (game.menuPhase == 0) {
                                                dis = new DataInputStream(getClass().getResourceAsStream("/" + "1"));
                                            } else {
                                                dis = new DataInputStream(getClass().getResourceAsStream("/" + (game.stage)));
                                            }

                                            game.mapShift = (byte) dis.readUnsignedByte();
                                            game.renderer.columns = (short) (1 << game.mapShift);
                                            game.renderer.rows = (short) (1 << dis.readUnsignedByte());

                                            // As above, a tiles array that already exists is
                                            // reused only when it has this map's size.
                                            if (game.renderer.tiles == null || game.renderer.tiles.length != game.renderer.columns * game.renderer.rows) {
                                                game.renderer.tiles = new short[game.renderer.columns * game.renderer.rows];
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
                                        GameScreen.messageIndex = -1;
                                        game.platformIndex = -1;

                                        Level.checkpointIndex = -1;

                                        game.health = 80;

                                        game.frame = 0;
                                        game.frameIndex = 0;
                                        game.animFrame = 0;
                                        game.facing = 0;
                                        game.animIndex = 0;
                                        game.selectedItem = -1;

                                        game.loaded = true;
                                        Level.collected = 0;
                                        game.popupMode = 1;

                                        System.gc();

                                        if (game.stage < 4 && game.loadDone == 1) {
                                            game.placeObjects();
                                        }

                                        game.popupScore = 0;
                                        game.popupMode = 1;

                                        game.viewX = game.savedX;
                                        game.viewY = game.savedY;

                                        game.level.energy = 10;
                                        game.level.energyMax = 20;
                                        game.level.shake = 0;
                                        game.level.barColor = 0xff0000;

                                        game.saveDone = 0;
                                        game.hasSave = 1;

                                        game.saveGame();
                                        game.saveScores();
                                        game.training = false;
                                        game.animCounter = 0;
                                        if (game.saveDone == 1 || game.loadDone == 1) {
                                            game.state = -100;
                                            game.loadDone = 0;
                                            game.saveDone = 0;
                                        }
                                    }
                                }
                            };

                            this.offsetX = (short) (screenWidth >> 1);
                            this.offsetY = (short) (screenHeight >> 1);
                            GameScreen.messageIndex = -1;
                            this.state = 100;
                        }

                        this.animCounter = 0;
                        this.frame = 0;
                    }
                } else {
                    this.lineIndex = 3;
                    this.charIndex = 0;
                    this.countdown = 11;
                    GameScreen.messageIndex = -1;
                }
            } else if (keyCode != LEFT_KEY_CODE && keyCode != LEFT_KEY_CODE2 && keyCode != OK_KEY_CODE2 && keyCode != SELECT_KEY_CODE && keyCode != SELECT_KEY_CODE2) {
                if (keyCode != RIGHT_KEY_CODE && keyCode != RIGHT_KEY_CODE2 && keyCode != DEL_KEY_CODE2) {
                    if (keyCode != 1 && keyCode != -1) {
                        // Codes 6 and -2 scroll down.
                        if (keyCode == 6 || keyCode == -2) {
                            this.cursor++;
                            // trainingText[cursorStep - 1] needs cursorStep from 1 to 6 and at least
                            // that many rows. The cursor stops three short of the row count: with
                            // 10 rows it stops at 7, and with 3 or fewer it stays at 0.
                            if (this.cursor + 3 > this.trainingText[this.cursorStep - 1].length) {
                                this.cursor--;
                            }
                        }
                    } else {
                        this.cursor--;
                        if (this.cursor < 0) {
                            this.cursor = 0;
                        }
                    }
                } else {
                    this.training = false;
                    this.state = 4;
                }
            } else {
                // Next lesson: the demo player goes back to the stage 1 start with offsets 95 and
                // 104, and after lesson 6 it returns to 1.
                this.weaponType = 0;
                this.cutscenePhase = 0;
                this.countdown = 40;
                this.viewX = -64;
                this.viewY = 115;

                this.offsetY = 130 - 26;
                this.offsetX = 165 - 70;
                this.cursor = 0;

                if (this.cursorStep < 6) {
                    this.cursorStep++;
                } else {
                    this.trainingStep = 1;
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
            // State 51 takes only group A keys. The first press only sets resultsPage; since
            // resultsPage is static and never cleared here, later visits advance on the first
            // press.
            if (keyCode == LEFT_KEY_CODE || keyCode == LEFT_KEY_CODE2 || keyCode == SELECT_KEY_CODE || keyCode == SELECT_KEY_CODE2 || keyCode == OK_KEY_CODE2) {
                if (GameScreen.resultsPage == 0) {
                    GameScreen.resultsPage = 1;
                } else {
                    // Stages 1 and 2 go on to the next stage's cutscene; after stage 3 the final
                    // screen shows.
                    if (this.stage < 3) {
                        this.stage++;
                        this.cutscenePhase = 1;
                        this.animCounter = 0;
                        this.loadDone = 0;
                        this.state = 20;
                        this.cursor = 0;
                        this.countdown = 10;
                    } else {
                        this.state = -51;
                    }

                }

            }
            return;
        }
    }

   // Draws a text block with its icon, revealing the current line one character per call.
   private void drawTypewriterBlock(Graphics g, byte block, byte yOffset) {
      // Row 0 names the speaker and picks its icon sprite; a letter not listed keeps the previous
      // icon.
      if(sceneText[block][0].equals("B")) {
         cameraX = 138;
      } else if(sceneText[block][0].equals("S")) {
         cameraX = 142;
      } else if(sceneText[block][0].equals("M")) {
         cameraX = 139;
      } else if(sceneText[block][0].equals("F")) {
         cameraX = 141;
      } else if(sceneText[block][0].equals("G")) {
         cameraX = 142;
      }

      TileMap.drawTile(TileMap.scrollX + 9, TileMap.scrollY + yOffset + 5, cameraX, 2, 0);
      if(sceneText[block][0] != null) {
         for(byte line = 3; line < lineIndex; ++line) {
            drawText(g, "" + sceneText[block][line], 23, 20 * (line - 3) + yOffset - 2, 30);
         }

         if(sceneText[block][lineIndex] != null) {
            drawText(g, "" + sceneText[block][lineIndex].substring(0, charIndex), 23, 20 * (lineIndex - 3) + yOffset - 2, 30);
         }

         if(charIndex < sceneText[block][lineIndex].length()) {
            ++charIndex;
         }

         // Finishing the last line moves sceneStep on, which drawCutscene uses to choose the next
         // layout.
         if(charIndex >= sceneText[block][lineIndex].length()) {
            if(lineIndex < sceneText[block].length - 1) {
               ++lineIndex;
               charIndex = 0;
            } else {
               lineIndex = 3;
               charIndex = 0;
               ++sceneStep;
            }
         }

      }
   }

   /**
    * Same icon choice, but all text lines from 3 drawn at once.
    */
   private void drawStaticBlock(Graphics g, byte block, byte yOffset) {
      if(sceneText[block][0].equals("B")) {
         cameraX = 138;
      } else if(sceneText[block][0].equals("S")) {
         cameraX = 142;
      } else if(sceneText[block][0].equals("M")) {
         cameraX = 139;
      } else if(sceneText[block][0].equals("F")) {
         cameraX = 141;
      } else if(sceneText[block][0].equals("G")) {
         cameraX = 142;
      }

      TileMap.drawTile(TileMap.scrollX + 9, TileMap.scrollY + yOffset + 5, cameraX, 2, 0);
      if(sceneText[block][0] != null) {
         for(byte line = 3; line <= sceneText[block].length - 1; ++line) {
            drawText(g, "" + sceneText[block][line], 23, 20 * (line - 3) + yOffset - 2, 30);
         }
      }

   }

   /**
    * Loads the cutscene text and opens its intro page in state 50.
    */
   private void resetScene() {
      loadDialogText();
      lineIndex = 0;
      charIndex = 0;
      state = 50;
      countdown = 10;
      animCounter = 0;
   }

   // Draws up to two lines starting at the cursor, plus up/down scroll arrows.
   private void drawDialogLines(Graphics g, String[] dialog) {
      short lineY = 10;
      short textTop = (short)(screenHeight - 57);
      int size = 5;
      short centerX = (short)(screenWidth / 2);
      short arrowY = (short)(screenHeight - 6);

      // Two lines at most, at lineY 10 and 30.
      for(int row = cursor; row < dialog.length && lineY <= 30; row++, lineY += 20) {
         drawText(g, dialog[row], 88, textTop + lineY, 99);
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(225, 130, 0);
      if(cursor > 0) {
         for(short step = (short)size; step >= 0; --step) {
            g.drawLine(centerX - step - size, arrowY + step - 6, centerX + step - size, arrowY + step - 6);
         }
      }

      // The down arrow shows while cursor + 3 is below the line count, so with 5 lines it shows
      // for cursor 0 and 1.
      if(cursor + 3 < dialog.length) {
         for(short step = (short)size; step >= 0; --step) {
            g.drawLine(centerX - step + size, arrowY - step + 0, centerX + step + size, arrowY - step + 0);
         }
      }

   }

   // Training screen: draws the tutorial text for the current step and plays its
   // demonstration animation.
   private void renderTraining(Graphics g) {
      // Runs a lesson each paint: text at the bottom and a demonstration by the player sprite.
      // Paint has translated by -30, so y 157 to 208 here shows at 127 to 178.
      try {
         // The first call only places the demo player.
         if(trainingStep == 0) {
            trainingStep = 1;
            animIndex = 6;
            weaponType = 0;
            animFrame = 0;
            facing = 0;
            offsetY = 104;
            offsetX = 95;
         } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 157, screenWidth, screenHeight);
            g.setColor(255, 0, 0);
            g.drawRect(1, 157, screenWidth - 2, screenHeight - 138);
            drawText(g, menuTexts[5][6], 5, screenHeight, 30);
            drawText(g, menuTexts[5][0], screenWidth - 10 - 7 * menuTexts[5][0].length() - 10, screenHeight, 30);
            if(cursorStep == 1) {
               // The start sequence is set only on entry to this step. Advancing trainingStep keeps
               // the cycle below from being reset every frame.
               if(trainingStep == 1) {
                  animIndex = 6;
               }

               trainingStep = 2;
               drawDialogLines(g, trainingText[cursorStep - 1]);
            } else if(cursorStep == 2) {
               if(trainingStep == 2) {
                  animIndex = 19;
               }

               trainingStep = 3;
               drawDialogLines(g, trainingText[cursorStep - 1]);
            } else if(cursorStep == 3) {
               drawDialogLines(g, trainingText[2]);
               // Lesson 3: countdown 40 runs state 29 until frame 12, then counts 41 to 58 idle;
               // at 59 the player is put back and it repeats.
               if(countdown == 40) {
                  health = 80;
                  platformIndex = -1;
                  animIndex = 29;
                  updatePlayer();
                  if(frame >= 12) {
                     countdown = 41;
                     animIndex = 0;
                     frameIndex = 0;
                     animFrame = 0;
                     frame = 0;
                  }
               } else {
                  ++countdown;
                  animIndex = 0;
                  updateAnimation();
                  if(countdown == 59) {
                     countdown = 40;
                     viewX = -64;
                     viewY = 115;
                     offsetY = 104;
                     offsetX = 95;
                     frame = 0;
                     frameIndex = 0;
                  }
               }
            } else if(cursorStep == 4) {
               platformIndex = -1;
               drawDialogLines(g, trainingText[3]);
               // Lesson 4: a jump with a kick during frames 15 to 19, repeated as in lesson 3.
               if(countdown == 40) {
                  animIndex = -1;
                  updateJump();
                  if(frame >= 15 && frame < 20) {
                     actionTimer = 20;
                  }

                  if(frame == 33) {
                     countdown = 41;
                     frame = 0;
                     frameIndex = 0;
                  }
               } else {
                  ++countdown;
                  animIndex = 0;
                  updateAnimation();
                  if(countdown == 59) {
                     countdown = 40;
                     viewX = -64;
                     viewY = 115;
                     offsetY = 104;
                     offsetX = 95;
                     frame = 0;
                     frameIndex = 0;
                  }
               }
            } else if(cursorStep == 5) {
               platformIndex = -1;
               drawDialogLines(g, trainingText[4]);
               int base = 7687;

               // Writes tile 355 into TileMap.tiles 7689 to 7696. refreshArea must follow so the
               // changed tiles show.
               for(int col = 2; col < 10; ++col) {
                  TileMap.tiles[base + col] = 355;
               }

               renderer.refreshArea(56, 232, 64, 8);
               // Walks for 55 counts, 6 pixels on even counts, then state -8 on the tiles until
               // count 80, then resets.
               if(countdown < 55) {
                  animIndex = 2;
                  if(countdown % 2 == 0 && animFrame > 1) {
                     offsetX += 6;
                  }

                  updateAnimation();
                  ++countdown;
                  if(countdown == 55) {
                     frame = 0;
                     frameIndex = 0;
                     animIndex = -8;
                  }
               } else {
                  pendingKey = 0;
                  updatePlayer();
                  if(countdown < 80) {
                     ++countdown;
                  } else {
                     cutscenePhase = 0;
                     countdown = 40;
                     frameIndex = 0;
                     viewX = -64;
                     viewY = 115;
                     offsetX = 95;
                     offsetY = 104;
                     frame = 17;
                     animFrame = 1;
                     animIndex = 0;
                  }
               }
            } else if(cursorStep == 6) {
               drawDialogLines(g, trainingText[5]);

               // Lesson 6 writes solid tile 320 over 7687 to 7712 and shows a starless jump
               // (actionTimer 8).
               for(int tile = 7687; tile <= 7712; ++tile) {
                  TileMap.tiles[tile] = 320;
               }

               renderer.refreshArea(56, 232, 64, 8);
               if(countdown == 40) {
                  animIndex = -1;
                  updateJump();
                  if(frame >= 6 && frame < 9) {
                     actionTimer = 8;
                  }

                  if(frame == 33) {
                     countdown = 41;
                     frame = 0;
                     frameIndex = 0;
                  }
               } else {
                  ++countdown;
                  animIndex = 0;
                  updateAnimation();
                  if(countdown == 59) {
                     countdown = 40;
                     frame = 0;
                     frameIndex = 0;
                  }
               }
            }

            // Lessons 1 and 2 move to the next demo state each time a sequence ends: 6, 7, 8, 10,
            // 11, 12, then 7 again; or 19 and 20 in turn.
            if(cursorStep < 3 && animIndex >= 0 && frameIndex == animSequences[animIndex].length - 1 && countdown == 40) {
               if(cursorStep == 1) {
                  if(animIndex == 6) {
                     animIndex = 7;
                  } else if(animIndex == 7) {
                     animIndex = 8;
                  } else if(animIndex == 8) {
                     animIndex = 10;
                  } else if(animIndex == 10) {
                     animIndex = 11;
                  } else if(animIndex == 11) {
                     animIndex = 12;
                  } else {
                     animIndex = 7;
                  }
               } else if(cursorStep == 2) {
                  if(animIndex == 19) {
                     animIndex = 20;
                  } else {
                     animIndex = 19;
                  }
               }

               frame = 0;
               frameIndex = 0;
            }

            // From 10, set when training starts, it takes 30 paints to reach 40, when the lesson
            // logic begins.
            if(countdown < 40) {
               ++countdown;
            }

            if(cursorStep < 3) {
               updateAnimation();
            }

            drawPlayer();
         }
      } catch (Exception e) {
         System.out.println(" exp in trainin");
      }
   }
}
