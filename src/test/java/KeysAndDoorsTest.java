import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Keys and doors: a shut door holds the player back while he has no key; met with one, it opens
 * with the doors of its group, the key is spent, and he walks through.
 */
public class KeysAndDoorsTest {
    @Test
    public void doorHoldsUntilAKeyOpensIt() throws Exception {
        Play p = Play.stage(1);
        short[][] b = p.g.level.keyDoors;
        p.ladder(1120, 123); // up to the tier with the door at 1052 (two rows of group 0)
        p.hold(VK_LEFT, 2500);
        assertTrue("held back at " + p.x(), p.x() > 1063); // its shut tiles span 1040..1063
        assertEquals(1052, b[0][0]);
        p.go(1116); // back to the ladder's top
        p.down(219);
        p.go(1180); // past the key at 1168
        assertEquals(1, Level.keyCounts[0]);
        assertEquals(-1000, p.g.level.objects[6][1]);
        p.ladder(1120, 123);
        p.go(1036);
        assertTrue("walked through", p.x() <= 1036);
        assertEquals(-1000 - 1052, b[0][0]);
        assertEquals(-1000 - 1052, b[1][0]);
        assertEquals(0, Level.keyCounts[0]);
        assertEquals(14, TileMap.tiles[(122 >> 3 << 8) + (1044 >> 3)]); // its open tiles
        assertTrue(b[2][0] > 0); // another group's door stays shut
    }
}
