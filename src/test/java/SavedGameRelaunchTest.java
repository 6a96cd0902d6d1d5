import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A started game is saved (hasSave in the score table's record, the slot rewritten); on the next
 * launch the loading keeps both records and reads the table back: the game menu offers continue.
 */
public class SavedGameRelaunchTest {
    @Test
    public void continueIsOfferedOnTheNextLaunch() throws Exception {
        host = Host.mainMenu(false);
        host.keys(VK_ENTER, VK_ENTER, VK_ENTER); // game menu, new game, level 1
        host.waitFor("page 50");
        host.keys(VK_F2); // the intro's right soft key starts the stage
        host.waitFor("page 0", 20000);
        host.keys(VK_F2, VK_DOWN, VK_DOWN, VK_ENTER, VK_ENTER); // pause, quit, yes
        assertEquals(4, host.screen().state);
        byte[] slot = Host.record("Slot");
        byte[] table = Host.record("settingData");
        assertEquals(1, slot[8]); // the stage, after viewX and viewY: the slot holds the save
        assertEquals(1, table[table.length - 1]); // hasSave

        host.relaunch();
        host.waitFor("page 1");
        while (get("state") == 1) {
            host.key(VK_F2);
        }
        host.waitFor("page 3", 20000);
        host.keys(VK_ENTER, VK_ENTER);
        assertEquals(5, get("state"));
        assertEquals(0, get("cursor")); // continue
        host.keys(VK_UP);
        assertEquals(2, get("cursor"));
        host.keys(VK_DOWN);
        assertEquals(0, get("cursor"));
        assertArrayEquals(slot, Host.record("Slot"));
        assertArrayEquals(table, Host.record("settingData"));
    }

    private Host host;

    private int get(String field) throws Exception {
        Object midlet = host.midlet(); // of the relaunch's own GameMIDlet class
        Object screen = midlet.getClass().getField("gameScreen").get(midlet);
        return ((Number) screen.getClass().getField(field).get(screen)).intValue();
    }
}
