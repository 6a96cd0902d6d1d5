import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;

/**
 * Pause: the right soft key, or the canvas hidden (another screen set current, as a call does),
 * opens it; resume goes on with the clock where it stood, sound toggles, quit asks and leaves. A
 * loader at work is left to finish alone.
 */
public class PauseTest {
    @Test
    public void pauseResumeSoundAndQuit() throws Exception {
        Play p = Play.stage(1);
        Host host = p.host;
        GameScreen g = p.g;
        Thread.sleep(1500);
        host.key(VK_F2);
        host.waitFor("page 12");
        String clock = GameScreen.clockText;
        int seconds = g.clockSeconds;
        Thread.sleep(3000);
        assertEquals("the clock stands while paused", clock, GameScreen.clockText);
        host.key(VK_DOWN);
        host.key(VK_ENTER); // sound on
        assertEquals(g.menuTexts[4][1], g.menuTexts[3][1]);
        assertEquals(1, g.optionIndex);
        host.key(VK_ENTER); // and off again
        assertEquals(g.menuTexts[4][0], g.menuTexts[3][1]);
        host.key(VK_UP);
        host.key(VK_ENTER); // resume
        host.waitFor("page 0");
        assertTrue("no jump by the pause: " + seconds + " -> " + g.clockSeconds, g.clockSeconds <= seconds + 1);
        Thread.sleep(2100);
        assertTrue("the clock runs on", g.clockSeconds > seconds);

        Display display = Display.getDisplay(host.midlet());
        display.setCurrent(new Form("call"));
        assertNotSame(g, host.current());
        assertEquals("hidden during play: paused", 12, g.state);
        display.setCurrent(g);
        assertSame(g, host.current());
        assertEquals(12, g.state);

        host.key(VK_DOWN);
        host.key(VK_DOWN);
        host.key(VK_ENTER);
        assertEquals("quit asks", 16, g.state);
        host.key(VK_F2);
        assertEquals(12, g.state);
        host.key(VK_ENTER);
        assertEquals(16, g.state);
        host.key(VK_ENTER);
        host.waitFor("page 4");
        assertNull(TileMap.tiles);

        // Hidden and shown again while a loader is at work (state 100): that loader goes on alone.
        Runnable loading = () -> { };
        g.loaderThread = loading;
        g.state = 100;
        display.setCurrent(new Form("call"));
        host.current();
        display.setCurrent(g);
        host.current();
        assertSame("no second loader", loading, g.loaderThread);
        assertEquals(100, g.state);
    }
}
