import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameScreen
    extends Canvas
    implements Runnable
{
    // Keys that confirm the entered name.
    private static final int            LEFT_KEY_CODE                  = 21;
    private static final int            LEFT_KEY_CODE2                 = -21;
    private static final int            DEL_KEY_CODE                   = 20;
    private static final int            SELECT_KEY_CODE2               = -20;
    private static final int            OK_KEY_CODE2                   = -6;

    // Keys that delete the last entered character.
    private static final int            RIGHT_KEY_CODE                 = 22;
    private static final int            RIGHT_KEY_CODE2                = -22;
    private static final int            DEL_KEY_CODE2                  = -7;

    // Marks that no key is being repeated.
    private static final int            SPECIAL_KEY_CODE               = 999;

    /**
     * These are the standard MIDP codes for the number keys 2 to 9.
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
     * Must equal the length of playerNames and highScores.
     */
    public static final byte            MAX_HIGHSCORES                 = 5;
    /**
     * The literal 5 in drawNameEntry must follow this value.
     */
    public static final byte            MAX_NAME_LENGTH                = 5;

    public GameMIDlet                   midlet;
    public int                          screenWidth;
    public int                          screenHeight;
    public byte                         state;
    public short                        delay                          = 10;
    public byte                         bonus;
    public byte                         playerFrame;
    public int                          playerAnimation;
    public int                          mapShift;
    public int                          mapShift2;
    public int                          bonusLevel;
    public int                          bonusPower                     = 0;
    public int                          bonusIndex                     = -1;
    public byte                         menuIndex;
    public byte                         lives;
    public byte                         menuSelection;
    public int                          frameCounter;
    public Level                        level;
    public int                          tickCount;
    public Player                       sound;
    public byte                         soundState                     = -1;
    public int                          soundId                        = -1;
    public int                          savedX;
    public int                          savedY;
    public byte                         stage                          = 4;
    public int                          playerState;
    public byte                         playerDirection;
    public byte                         ammo;
    public byte                         attackPhase;
    public int                          playerX;
    public int                          playerY;
    public TileMap                      tileMap;
    public int                          score;
    public int                          lastScore;
    /**
     * Set by insertScore and used by handleNameKey.
     */
    public byte                         insertIndex;
    public int                          bestTime                       = 9999;
    public int                          maxTime                        = 99;
    public long                         lastKeyTime;
    public byte                         deathCount;
    public String[][]                   dialogText;
    public Image                        iconImage;

    public String[]                     playerNames                    = {
                                                                               "Ace",
                                                                               "Blaze",
                                                                               "Comet",
                                                                               "Dash",
                                                                               "Echo" };

    public int[]                        highScores                     = { 2500,
                                                                               2000,
                                                                               1500,
                                                                               1000,
                                                                               500   };

    public String                       input                          = "";
    public char                         alphabet1                      = ' ';

    // Keeps track of the last key pressed by the user.
    public int                          lastKey                        = SPECIAL_KEY_CODE;
    public byte                         keyTapCount;
    public boolean                      blinkText;
    public boolean                      exec;
    // all the letters a name can hold
    public String                       alphabet                       = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public byte                         lineIndex                      = 0;
    public byte                         charIndex                      = 0;
    public byte                         saveDone                       = 0;
    public byte                         loadDone                       = 0;
    public short                        countdown                      = 0;
    public byte                         difficultyLevel                = 1;
    public String[][]                   credits                        = null;

    private void loadSettings()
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
                // The record is already copied into buf, so the store can close before parsing.
                rs.closeRecordStore();

                // Field order and widths here must match saveSettings2 exactly, since the record
                // has no tags. Coordinates are stored as ints but cut to short, so values outside
                // -32768..32767 wrap.
                playerX = savedX = (short)dis.readInt();
                playerY = savedY = (short)dis.readInt();
                stage = dis.readByte();
                bonus = dis.readByte();
                bonusLevel = dis.readByte();
                bonusIndex = dis.readByte();
                bonusPower = dis.readByte();
                mapShift = dis.readByte();
                mapShift2 = dis.readByte();
                playerDirection = dis.readByte();
                lives = dis.readByte();
                ammo = dis.readByte();
                score = dis.readInt();
                lastScore = dis.readInt();
                Level.levelId = dis.readByte();
                bestTime = dis.readInt();
                maxTime = dis.readInt();
                // deathCount only grows on load, keeping the larger of the stored and current
                // count.
                byte death = dis.readByte();
                if ( death > deathCount ) {
                    deathCount = death;
                }
                playerFrame = 0;
                playerAnimation = 0;
                // playerDirection was read above only to keep the stream aligned. It is reset here
                // like the other player fields.
                playerDirection = 0;
                playerState = 0;
                // resetLevel runs before the layers are read, so the saved layers assigned below
                // are not replaced by it.
                resetLevel();
                // load level details
                short size = dis.readShort();
                level.groundLayer = new short[size][];
                // The byte counters limit each layer to 127 rows and each row to 127 entries. The
                // same limit applies when saving.
                for ( byte i = 0; i < size; ++i ) {
                    short size2 = dis.readShort();
                    level.groundLayer[ i ] = new short[size2];
                    for ( byte j = 0; j < size2; ++j ) {
                        level.groundLayer[ i ][ j ] = dis.readShort();
                    }
                }

                size = dis.readShort();
                level.objectLayer = new short[size][];
                for ( byte i = 0; i < size; ++i ) {
                    short size2 = dis.readShort();
                    level.objectLayer[ i ] = new short[size2];
                    for ( byte j = 0; j < size2; ++j ) {
                        level.objectLayer[ i ][ j ] = dis.readShort();
                    }
                }

                size = dis.readShort();
                level.enemyLayer = new short[size][];
                for ( byte i = 0; i < size; ++i ) {
                    short size2 = dis.readShort();
                    level.enemyLayer[ i ] = new short[size2];
                    for ( byte j = 0; j < size2; ++j ) {
                        level.enemyLayer[ i ][ j ] = dis.readShort();
                    }
                }

                size = dis.readShort();
                level.itemLayer = new short[size][];
                for ( byte i = 0; i < size; ++i ) {
                    short size2 = dis.readShort();
                    level.itemLayer[ i ] = new short[size2];
                    for ( byte j = 0; j < size2; ++j ) {
                        level.itemLayer[ i ][ j ] = dis.readShort();
                    }
                }
                Level.enumerate[ 0 ] = dis.readByte();
                Level.enumerate[ 1 ] = dis.readByte();
                dis.close();
                dis = null;
                bis.close();
                bis = null;
                // loadDone is set only after every field and layer is read.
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

    public void saveSettings2()
    {
        ByteArrayOutputStream bos = null;
        try
        {
            bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( bos );
            dos.writeInt( savedX );

            // savedY is stored only when the tile at (0, 24) is in 320..422. Otherwise the offsets
            // 8, 12, 16, ... are tried, and the first one whose tile is in that range is added to
            // savedY. For example, a match at 24 + 12 stores savedY + 12.
            if (  getTile( 0 , 24 ) >= 320 &&  getTile( 0 , 24 ) <= 422 ) {
                dos.writeInt( savedY );
            }
            else {
                try {
                    int i = 8;
                    while ( true ) {
                        if (  getTile( 0 , 24 + i ) >= 320 &&  getTile( 0 , 24 + i ) <= 422 ) {
                            dos.writeInt( savedY + i );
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
            // The bonus slot always holds 80 on disk, whatever bonus is now, and loadSettings
            // restores bonus from it.
            dos.writeByte( 80 );
            dos.writeByte( bonusLevel );
            dos.writeByte( bonusIndex );
            dos.writeByte( bonusPower );
            dos.writeByte( mapShift );
            dos.writeByte( mapShift2 );
            dos.writeByte( playerDirection );
            dos.writeByte( lives );
            dos.writeByte( ammo );
            dos.writeInt( score );
            dos.writeInt( lastScore );
            dos.writeByte( Level.levelId );
            dos.writeInt( bestTime );
            dos.writeInt( maxTime );
            dos.writeByte( deathCount );
            if ( soundState >= 0 )
            {
                stopSound();
            }
            // write level structure
            dos.writeShort( (short)level.groundLayer.length );
            for ( byte i = 0; i < level.groundLayer.length; ++i )
            {
                dos.writeShort( (short)level.groundLayer[ i ].length );
                for ( byte j = 0; j < level.groundLayer[ i ].length; ++j )
                {
                    dos.writeShort( level.groundLayer[ i ][ j ] );
                }
            }
            dos.writeShort( (short)level.objectLayer.length );
            for ( byte i = 0; i < level.objectLayer.length; ++i )
            {
                dos.writeShort( (short)level.objectLayer[ i ].length );
                for ( byte j = 0; j < level.objectLayer[ i ].length; ++j )
                {
                    dos.writeShort( level.objectLayer[ i ][ j ] );
                }
            }

            dos.writeShort( (short)level.enemyLayer.length );
            for ( byte i = 0; i < level.enemyLayer.length; ++i )
            {
                dos.writeShort( (short)level.enemyLayer[ i ].length );
                for ( byte j = 0; j < level.enemyLayer[ i ].length; ++j )
                {
                    dos.writeShort( level.enemyLayer[ i ][ j ] );
                }
            }
            dos.writeShort( (short)level.itemLayer.length );
            for ( byte i = 0; i < level.itemLayer.length; ++i )
            {
                dos.writeShort( (short)level.itemLayer[ i ].length );
                for ( byte j = 0; j < level.itemLayer[ i ].length; ++j )
                {
                    dos.writeShort( level.itemLayer[ i ][ j ] );
                }
            }
            dos.writeByte( Level.enumerate[ 0 ] );
            dos.writeByte( Level.enumerate[ 1 ] );
            byte[] data = bos.toByteArray();

            // Deleting and recreating the store makes the single record get ID 1, which is the ID
            // loadSettings reads back.
            RecordStore.deleteRecordStore( "Slot" );
            RecordStore rs = RecordStore.openRecordStore( "Slot", true );
            if ( rs.getNumRecords() == 0 )
            {
                rs.addRecord( data, 0, data.length );
            }

            System.out.println( "what size " + rs.getSize() );
            System.out.println( "what version " + rs.getVersion() );
            rs.closeRecordStore();
            dos.close();
            dos = null;
            bos.close();
            bos = null;

            System.gc();
            // saveDone is set only after the record is written.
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
            // lastScore of 1800 gives i = 2 and {2500, 2000, 1500, 1500, 1000}. Slot 2 is filled
            // later by handleNameKey.
            if ( highScores[ i ] < lastScore && lastScore != 0 )
            {
                // Entries shift down from the end, so the lowest score and its name drop off.
                for ( byte j = (byte)( MAX_HIGHSCORES - 1 ); j > i; j-- )
                {
                    highScores[ j ] = highScores[ j - 1 ];
                    playerNames[ j ] = playerNames[ j - 1 ];
                }
                // handleNameKey writes the name and score at this index, so insertScore must run
                // first.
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
        g.setColor( 0x000000 );
        g.fillRect( 0, 0, screenWidth, screenHeight );
        // The frame lines are at fixed positions and span x 4 to 172.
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
        int j = 20;
        int x = j + 48;
        int y = 120;
        int width = 8;
        int temp = 8;

        drawFrame( g );

        drawText( g, dialogText[ 6 ][ 9 ], screenWidth / 2, 38, Graphics.HCENTER | Graphics.TOP );
        drawText( g, dialogText[ 6 ][ 10 ], screenWidth / 2, screenHeight / 2 - temp - 32, Graphics.HCENTER
                        | Graphics.TOP );
        drawText( g, dialogText[ 6 ][ 11 ], screenWidth / 2, screenHeight / 2 - temp - 12, Graphics.HCENTER
                        | Graphics.TOP );

        // The flag flips on every paint, so the cursor blinks at the repaint rate.
        blinkText = !blinkText;

        if ( input.length() < 5 )
            drawText( g, input + alphabet1, x, y - temp - 3, 30 );
        else
            drawText( g, input, x, y - temp - 3, 30 );

        // Each character is taken as 7 pixels wide (8 - 1). For example, with 3 characters the
        // cursor sits at x + 21.
        int rem = ( width * input.length() ) - input.length();
        if ( input.length() == 0 && blinkText == true )
            g.fillRect( x, y + 3, width, 2 );
        else if ( input.length() < 5 && blinkText == true )
            g.fillRect( x + rem, y + 3, width, 2 );
        g.setColor( 0x3248B8 );
        g.drawRect( ( x - j / 2 ), y - 18, 53, 30 );

        // Accept the pending letter once two seconds have passed since the
        // last key press.
        if ( System.currentTimeMillis() / 1000 - lastKeyTime / 1000 == 2 && alphabet1 != ' '
                        && input.length() < MAX_NAME_LENGTH )
        {
            exec = true;
            input += alphabet1;
            lastKey = SPECIAL_KEY_CODE;
            alphabet1 = ' ';
            lastKeyTime = System.currentTimeMillis();
            keyTapCount = 0;
        }
        else if ( input.length() >= MAX_NAME_LENGTH )
        {
            exec = true;
        }
        else if ( alphabet1 != ' ' )
            exec = false;

    }

    private void handleNameKey( int keyCode )
    {
        switch ( keyCode )
        {
        case LEFT_KEY_CODE:

        case LEFT_KEY_CODE2:

        case DEL_KEY_CODE:

        case SELECT_KEY_CODE2:

        // All confirm keys fall through to here. A pending letter is kept only if the name still
        // has room.
        case OK_KEY_CODE2:
            if ( alphabet1 != ' ' && input.length() < MAX_NAME_LENGTH )
                input += alphabet1;

            playerNames[ insertIndex ] = input;
            highScores[ insertIndex ] = lastScore;
            saveSettings();
            // Name and score go into the list before saving, so the save sees the new entry.
            state = 7;
            input = "";
            alphabet1 = ' ';

            resetLevel();

            TileMap.cache = null;
            System.gc();

            break;

        case RIGHT_KEY_CODE:
        case RIGHT_KEY_CODE2:
        case DEL_KEY_CODE2:
            // Deleting from an empty name also drops the pending letter.
            if ( input.length() > 0 )
            {
                if ( input.length() <= MAX_NAME_LENGTH )
                    input = new String( input.substring( 0, input.length() - 1 ) );
                keyTapCount = 0;
            }
            else
            {
                input = "";
                alphabet1 = ' ';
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
            // A full name ignores letter keys, so input never exceeds MAX_NAME_LENGTH.
            if ( input.length() >= MAX_NAME_LENGTH )
                return;
            if ( keyCode != KEY_NUM7_CODE && keyCode != KEY_NUM9_CODE )
            {
                // Three-letter keys wrap after three taps. Keys 7 and 9 wrap after four.
                if ( keyTapCount > 2 )
                    keyTapCount = 0;
                // Letter index is (key - 50) * 3 + tap. Key 7 holds four letters (PQRS), so keys 8
                // and 9 add 1. For example, key 8 starts at 6 * 3 + 1 = 19 (T), and key 9 starts
                // at 22 (W).
                if ( keyCode == KEY_NUM8_CODE )
                    alphabet1 = alphabet.charAt( ( ( keyCode - 50 ) * 3 ) + keyTapCount + 1 );
                else
                    alphabet1 = alphabet.charAt( ( ( keyCode - 50 ) * 3 ) + keyTapCount );
            }
            if ( keyCode == KEY_NUM7_CODE || keyCode == KEY_NUM9_CODE )
            {
                if ( keyTapCount > 3 )
                    keyTapCount = 0;
                if ( keyCode == KEY_NUM9_CODE )
                    alphabet1 = alphabet.charAt( ( ( keyCode - 50 ) * 3 ) + keyTapCount + 1 );
                else
                    alphabet1 = alphabet.charAt( ( ( keyCode - 50 ) * 3 ) + keyTapCount );
            }

            if ( ( lastKey != keyCode ) && lastKey != SPECIAL_KEY_CODE )
            {
                lastKey = keyCode;
                lastKeyTime = System.currentTimeMillis();
                keyTapCount = 0;
            }
            else
            {
                // The letter is picked with the count before this increment. For example, the
                // first press of key 2 shows A and the second shows B.
                keyTapCount++;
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
        DataInputStream dis = null;
        // The old text is dropped first so it can be reclaimed before the new text loads.
        credits = null;
        System.gc();

        try
        {
            // The name is stage followed by attackPhase. For example, stage 1 with phase 2 reads
            // "/cs012".
            String fileName = "/cs0" + stage + "" + attackPhase;

            dis = new DataInputStream( getClass().getResourceAsStream( fileName ) );

            // Layout: one byte for the number of dialogs, then for each dialog one byte for its
            // line count, followed by that many UTF strings.
            byte dialogs = dis.readByte();
            credits = new String[ dialogs ][];
            for ( byte i = 0; i < dialogs; i++ )
            {
                byte dialogLines = dis.readByte();
                credits[ i ] = new String[dialogLines];
                for ( byte j = 0; j < dialogLines; j++ )
                {
                    credits[ i ][ j ] = dis.readUTF();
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

        // At countdown 10, the lines of credits[0] before lineIndex are drawn whole, 19 pixels
        // apart. The current line gains one character per paint.
        if ( countdown == 10 ) {
            g.setColor( 0x000000 );
            // The clip and fill are fixed at 176 by 208 whatever the screen size.
            g.setClip( 0, 0, 176, 208 );
            g.fillRect( 0, 0, 176, 208 );
            g.setColor( 0x980000 );
            g.drawRect( 8, 16, 160, 164 );
            g.drawRect( 10, 18, 156, 160 );
            String text;

            // This stage and phase skips the text at countdown 10.
            if ( stage == 1 && attackPhase == 2 ) {
                countdown = 11;
            }
            else {
                for ( byte i = 0; i < lineIndex; i++ ) {
                    text = "" + credits[ 0 ][ i ];
                    drawText( g, text, 25, 30 + i * 19, 30 );
                }

                if ( credits[ 0 ][ lineIndex ] != null ) {
                    text = "" + credits[ 0 ][ lineIndex ].substring( 0, charIndex );
                    drawText( g, text, 25, 30 + lineIndex * 19, 30 );
                }

                if ( charIndex < credits[ 0 ][ lineIndex ].length() ) {
                    charIndex++;
                }

                // lineIndex stops at the last line, so the final line stays fully shown.
                if ( charIndex >= credits[ 0 ][ lineIndex ].length() && lineIndex < credits[ 0 ].length - 1 ) {
                    lineIndex++;
                    charIndex = 0;

                }
                drawText( g, dialogText[ 7 ][ 8 ], 10, screenHeight - 26, 30 );
                // Right-aligned text assumes 7 pixels per character. For example, a 4-character
                // string on a 176-wide screen starts at 176 - 10 - 28 - 8 = 130.
                drawText( g, dialogText[ 7 ][ 9 ], screenWidth - 10 - dialogText[ 7 ][ 9 ].length()
                                * 7 - 8, screenHeight - 26, 30 );
            }
        }
        if ( countdown > 10 && countdown < 400 ) {
            g.setColor( 0x000000 );
            g.setClip( 0, 0, 176, 208 );
            g.fillRect( 0, 0, 176, 208 );

            // Each pair of text blocks spans three difficultyLevel steps: the first block alone,
            // then it with the second, then both with countdown set to 150. That keeps the counter
            // inside the 11..399 range drawn here.
            if ( stage == 1 && attackPhase == 1 ) {

                if ( difficultyLevel <= 1 ) {
                    drawTypewriterBlock( g, (byte)1, (byte)15 );
                }
                if ( difficultyLevel > 1 && difficultyLevel <= 2 ) {
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawTypewriterBlock( g, (byte)2, (byte)115 );
                }
                if ( difficultyLevel > 2 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawStaticBlock( g, (byte)2, (byte)115 );
                    drawText( g, dialogText[ 6 ][ 1 ], screenWidth - 10
                                    - ( dialogText[ 6 ][ 1 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );

                }
                else {
                    drawText( g, dialogText[ 7 ][ 9 ], screenWidth - 10
                                    - ( dialogText[ 7 ][ 9 ].length()
                                            * 7 )
                                    - 8,
                            screenHeight - 26, 30 );
                }
            }
            else if ( stage == 1 && attackPhase == 2 ) {

                if ( difficultyLevel <= 1 ) {
                    drawTypewriterBlock( g, (byte)1, (byte)15 );
                }
                if ( difficultyLevel > 1 && difficultyLevel <= 2 ) {
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawTypewriterBlock( g, (byte)2, (byte)115 );
                }
                if ( difficultyLevel == 3 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawStaticBlock( g, (byte)2, (byte)115 );
                    drawText( g, dialogText[ 7 ][ 8 ], 10, screenHeight - 26, 30 );

                }
                // Each further group of three steps shows the next pair of blocks. Steps 3, 6 and
                // 9 also draw dialogText[7][8] on the left.
                if ( difficultyLevel > 3 && difficultyLevel <= 4 ) {
                    drawTypewriterBlock( g, (byte)3, (byte)15 );
                }
                if ( difficultyLevel > 4 && difficultyLevel <= 5 ) {
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawTypewriterBlock( g, (byte)4, (byte)115 );
                }
                if ( difficultyLevel == 6 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawStaticBlock( g, (byte)4, (byte)115 );
                    drawText( g, dialogText[ 7 ][ 8 ], 10, screenHeight - 26, 30 );

                }
                if ( difficultyLevel > 6 && difficultyLevel <= 7 ) {
                    drawTypewriterBlock( g, (byte)5, (byte)15 );
                }
                if ( difficultyLevel > 7 && difficultyLevel <= 8 ) {
                    drawStaticBlock( g, (byte)5, (byte)15 );
                    drawTypewriterBlock( g, (byte)6, (byte)115 );
                }
                if ( difficultyLevel == 9 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)5, (byte)15 );
                    drawStaticBlock( g, (byte)6, (byte)115 );
                    drawText( g, dialogText[ 7 ][ 8 ], 10, screenHeight - 26, 30 );
                }
                if ( difficultyLevel > 9 && difficultyLevel <= 10 ) {
                    drawTypewriterBlock( g, (byte)7, (byte)15 );
                }
                if ( difficultyLevel > 10 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)7, (byte)15 );
                    drawText( g, dialogText[ 7 ][ 8 ], screenWidth - 10
                                    - ( dialogText[ 7 ][ 8 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );

                }
                else {
                    drawText( g, dialogText[ 7 ][ 9 ], screenWidth - 10
                                    - ( dialogText[ 7 ][ 9 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );
                }
            }
            else if ( stage == 2 ) {
                if ( difficultyLevel <= 1 ) {
                    drawTypewriterBlock( g, (byte)1, (byte)15 );
                }
                if ( difficultyLevel > 1 && difficultyLevel <= 2 ) {
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawTypewriterBlock( g, (byte)2, (byte)115 );
                }
                if ( difficultyLevel == 3 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawStaticBlock( g, (byte)2, (byte)115 );
                    drawText( g, dialogText[ 7 ][ 8 ], 10, screenHeight - 26, 30 );

                }
                if ( difficultyLevel > 3 && difficultyLevel <= 4 ) {
                    drawTypewriterBlock( g, (byte)3, (byte)15 );
                }
                if ( difficultyLevel > 4 && difficultyLevel <= 5 ) {
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawTypewriterBlock( g, (byte)4, (byte)115 );
                }
                if ( difficultyLevel == 6 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawStaticBlock( g, (byte)4, (byte)115 );
                    drawText( g, dialogText[ 7 ][ 8 ], 10, screenHeight - 26, 30 );

                }
                if ( difficultyLevel > 6 && difficultyLevel <= 7 ) {
                    drawTypewriterBlock( g, (byte)5, (byte)15 );
                }

                // Every level above 7 shows the last block with dialogText[6][1] on the right.
                if ( difficultyLevel > 7 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)5, (byte)15 );
                    drawText( g, dialogText[ 6 ][ 1 ], screenWidth - 10
                                    - ( dialogText[ 6 ][ 1 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );

                }
                else {
                    drawText( g, dialogText[ 7 ][ 9 ], screenWidth - 10
                                    - ( dialogText[ 7 ][ 9 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );
                }
            }
            else if ( stage == 3 ) {
                if ( difficultyLevel <= 1 ) {
                    drawTypewriterBlock( g, (byte)1, (byte)15 );
                }
                if ( difficultyLevel > 1 && difficultyLevel <= 2 ) {
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawTypewriterBlock( g, (byte)2, (byte)115 );
                }
                if ( difficultyLevel == 3 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)1, (byte)15 );
                    drawStaticBlock( g, (byte)2, (byte)115 );
                    drawText( g, dialogText[ 7 ][ 8 ], 10, screenHeight - 26, 30 );

                }
                if ( difficultyLevel > 3 && difficultyLevel <= 4 ) {
                    drawTypewriterBlock( g, (byte)3, (byte)15 );
                }
                if ( difficultyLevel > 4 && difficultyLevel <= 5 ) {
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawTypewriterBlock( g, (byte)4, (byte)115 );
                }
                if ( difficultyLevel == 6 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)3, (byte)15 );
                    drawStaticBlock( g, (byte)4, (byte)115 );
                    drawText( g, dialogText[ 7 ][ 8 ], 10, screenHeight - 26, 30 );
                }
                if ( difficultyLevel > 6 && difficultyLevel <= 7 ) {
                    drawTypewriterBlock( g, (byte)5, (byte)15 );
                }
                if ( difficultyLevel > 7 ) {
                    countdown = 150;
                    drawStaticBlock( g, (byte)5, (byte)15 );
                    drawText( g, dialogText[ 6 ][ 1 ], screenWidth - 10
                                    - ( dialogText[ 6 ][ 1 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );

                }
                else {
                    drawText( g, dialogText[ 7 ][ 9 ], screenWidth - 10
                                    - ( dialogText[ 7 ][ 9 ].length() * 7 )
                                    - 8,
                            screenHeight - 26, 30 );
                }
            }
        }
    }

}
