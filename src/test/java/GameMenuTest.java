/*
 * Checks the game menu and level select on a first run, one key at a time. With no save, up from
 * the first entry offered lands on the last one. Level select keeps its cursor on level 0. Back
 * returns to the game menu and then to the main menu.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Game menu (5) on a first run: no continue; level select (11) offers level 1 only. */
public class GameMenuTest {
    @Test
    public void noContinueBeforeASaveAndOnlyTheUnlockedLevels() throws Exception {
        Host host = Host.mainMenu(false);
        GameScreen g = host.screen();
        host.keys(VK_ENTER);
        assertEquals(5, g.state);
        assertEquals(1, g.cursor); // continue (0) is passed over
        host.keys(VK_UP);
        assertEquals(2, g.cursor);
        host.keys(VK_DOWN);
        assertEquals(1, g.cursor);
        host.keys(VK_ENTER);
        assertEquals(11, g.state);
        assertEquals(0, g.unlockedLevel);
        assertEquals(0, g.cursor);
        host.keys(VK_DOWN);
        assertEquals(0, g.cursor);
        host.keys(VK_UP);
        assertEquals(0, g.cursor);
        host.keys(VK_F2);
        assertEquals(5, g.state);
        assertEquals(1, g.cursor);
        host.keys(VK_F2);
        assertEquals(4, g.state);
    }
}
