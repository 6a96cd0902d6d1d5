import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Hang: a standing jump at stage 1's ledge (x 128..159, its top at y 168) catches it (4); down
 * lets go, up climbs on top.
 */
public class HangTest {
    @Test
    public void jumpCatchesTheLedge() throws Exception {
        Play p = Play.stage(1);
        p.go(108);
        hang(p);
        p.host.key(VK_DOWN);
        assertTrue("let go", p.until(() -> p.g.animIndex == -2, 1000));
        assertTrue(p.until(() -> p.g.animIndex == 0 && p.y() == 219, 3000));
        p.go(96);
        p.go(108);
        hang(p);
        p.host.key(VK_UP);
        assertTrue("climbed on", p.until(() -> p.g.animIndex == 0 && p.y() == 147, 3000));
        assertTrue(p.x() >= 128);
    }

    private static void hang(Play p) throws Exception {
        p.host.key(VK_UP);
        assertTrue("hangs", p.until(() -> p.g.animIndex == 4, 2000));
        assertTrue(p.y() < 219);
        p.until(() -> p.g.frame >= 13, 2000); // settled: keys act from here
    }
}
