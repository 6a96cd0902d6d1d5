import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * Launch: the trial lets the first launch through, GameScreen shows and runs its splash. A
 * launch whose images fail to load still gets its map view.
 */
public class LaunchTest {
    @Test
    public void firstLaunchShowsTheSplash() throws Exception {
        Host host = Host.launch();
        host.waitFor("page 1");
        assertSame(((GameMIDlet) host.midlet()).gameScreen, host.current());

        File font = new File(Host.class.getResource("/font1").toURI());
        File away = new File(font.getPath() + ".away");
        assertTrue(font.renameTo(away));
        try {
            host.relaunch();
            host.waitFor("page 1");
        } finally {
            assertTrue(away.renameTo(font));
        }
        Object screen = host.current(); // the relaunch's GameScreen, of its own class loader
        assertNull(screen.getClass().getField("smallFontImage").get(screen));
        assertNotNull(screen.getClass().getField("renderer").get(screen));
    }
}
