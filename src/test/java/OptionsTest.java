/*
 * Goes from the main menu to high scores and then to options, checking the table shown, the sound
 * label switching between its two texts and the two-entry cursor wrap. It then stores a different
 * score table. A declined reset must leave that table in place, and an accepted reset must restore
 * the defaults both in the record store and on screen.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** High scores (7) show the table; options (8): sound toggles, reset asks (15), writes defaults. */
public class OptionsTest {
    /**
     * The default score table, best first; table() of these two arrays gives the default settings
     * record.
     */
    static final String[] NAMES = { "Ronie", "Chris", "Scott", "Alice", "Tania" };
    static final int[] SCORES = { 2500, 2000, 1500, 1000, 500 };

    @Test
    public void soundTogglesAndResetWritesTheDefaultTable() throws Exception {
        Host host = Host.mainMenu(true);
        GameScreen g = host.screen();
        host.keys(VK_DOWN, VK_DOWN, VK_DOWN, VK_ENTER);
        host.waitFor("page 7");
        assertArrayEquals(NAMES, g.playerNames);
        assertArrayEquals(SCORES, g.highScores);
        host.keys(VK_F2, VK_DOWN, VK_ENTER);
        assertEquals(8, g.state);
        host.keys(VK_ENTER);
        assertEquals(0, g.optionIndex);
        assertEquals(g.menuTexts[4][0], g.menuTexts[3][1]);
        host.keys(VK_ENTER);
        assertEquals(1, g.optionIndex);
        assertEquals(g.menuTexts[4][1], g.menuTexts[3][1]);
        host.keys(VK_UP);
        assertEquals(1, g.cursor); // two entries: sound, reset
        host.keys(VK_DOWN);
        assertEquals(0, g.cursor);

        // Replacing record 1 in place keeps the store at one record, which Host.record requires.
        byte[] other = table(new String[] { "A", "B", "C", "D", "E" }, new int[] { 5, 4, 3, 2, 1 });
        RecordStore rs = RecordStore.openRecordStore("settingData", false);
        rs.setRecord(1, other, 0, other.length); // a table that differs from the defaults
        rs.closeRecordStore();
        host.keys(VK_DOWN, VK_ENTER);
        assertEquals(15, g.state);
        host.keys(VK_F2); // no
        assertEquals(8, g.state);
        assertArrayEquals(other, Host.record("settingData"));
        host.keys(VK_ENTER, VK_ENTER); // reset, yes
        host.waitFor("page 7");
        assertArrayEquals(table(NAMES, SCORES), Host.record("settingData"));
        assertArrayEquals(NAMES, g.playerNames);
        assertArrayEquals(SCORES, g.highScores);
    }

    /**
     * Builds a settingData record in the layout the tests expect: five pairs of a writeUTF name
     * and a writeInt score, then a zero short.
     */
    static byte[] table(String[] names, int[] scores) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 5; i++) {
            out.writeUTF(names[i]);
            out.writeInt(scores[i]);
        }
        out.writeShort(0); // unlockedLevel 0, hasSave 0
        return bytes.toByteArray();
    }
}
