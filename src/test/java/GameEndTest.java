import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

/**
 * The end of the game: stage 3 played to its exit by keys (over the upper tier for the key that
 * opens the middle tier's door) goes straight to the results, then
 * to the end of the game (-51) and to name entry (21): letters by repeated digit presses, delete
 * takes one back, select writes the table.
 */
public class GameEndTest {
    @Test
    public void stageThreeEndsTheGame() throws Exception {
        Play p = Play.stage(3);
        p.ladder(328, 67); // up from the floor, before its first door, to the upper tier
        p.go(872); // the key at 868
        p.go(858); // back to the ladder's top
        p.down(139); // to the middle tier: its door at 1044 opens with the key
        p.ladder(1992, 51); // from the middle tier's end up the last ladder to the top tier
        p.go(2020);
        p.host.waitFor("page 51");
        assertTrue(p.g.enemiesBeaten > 0);
        p.host.key(VK_ENTER);
        p.host.key(VK_ENTER);
        p.host.waitFor("page -51");
        assertTrue(p.g.totalScore > 500); // beats the table's last entry
        p.host.key(VK_ENTER);
        p.host.waitFor("page 21");

        GameScreen g = p.g;
        p.host.key(VK_2);
        p.host.key(VK_2);
        assertEquals('B', g.inputChar);
        assertTrue(p.until(() -> g.inputName.equals("B"), 4000)); // taken after two seconds
        p.host.key(VK_6);
        assertTrue(p.until(() -> g.inputName.equals("BM"), 4000));
        p.host.key(VK_F2); // delete
        assertEquals("B", g.inputName);
        p.host.key(VK_3);
        p.host.key(VK_3);
        assertTrue(p.until(() -> g.inputName.equals("BE"), 4000));
        p.host.key(VK_4); // G waits; select takes it
        p.host.key(VK_ENTER);
        p.host.waitFor("page 7");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Host.record("settingData")));
        int found = 0;
        for (int i = 0; i < 5; i++) {
            String name = in.readUTF();
            if (in.readInt() == g.totalScore && name.equals("BEG")) {
                found++;
            }
        }
        assertEquals(1, found);
    }
}
