import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** Exit (13): no (back) returns to the main menu; yes (select) ends the midlet. */
public class ExitTest {
    @Test
    public void noReturnsYesEndsTheMidlet() throws Exception {
        Host host = Host.mainMenu(false);
        GameScreen g = host.screen();
        host.keys(VK_UP, VK_ENTER);
        assertEquals(13, g.state);
        host.keys(VK_F2);
        assertEquals(4, g.state);
        host.keys(VK_ENTER);
        assertEquals(13, g.state);
        host.keys(VK_ENTER);
        assertFalse(host.midlet() instanceof GameMIDlet); // the emulator's launcher runs again
        assertNotSame(g, host.current());
        int shown = host.lines().size();
        Thread.sleep(400);
        assertEquals("the game paints no more", shown, host.lines().size());
    }
}
