import static org.junit.Assert.*;

import org.junit.Test;

/** Keys and doors: a key is gathered; a door met with a key opens, with the doors of its group. */
public class KeysAndDoorsTest {
    @Test
    public void keyOpensDoor() throws Exception {
        Play p = Play.stage(1);
        short[][] b = p.g.level.blocks;
        p.go(1180); // past the key at 1168
        assertEquals(1, Level.keyCounts[0]);
        assertEquals(-1000, p.g.level.objects[6][1]);
        p.ladder(1120, 123); // up to the tier with the door at 1052 (two rows of group 0)
        p.go(1070);
        assertTrue("opened", p.until(() -> b[0][0] < 0, 2000));
        assertEquals(-1000 - 1052, b[0][0]);
        assertEquals(-1000 - 1052, b[1][0]);
        assertEquals(0, Level.keyCounts[0]);
        assertEquals(14, TileMap.tiles[(122 >> 3 << 8) + (1044 >> 3)]); // its open tiles
        assertTrue(b[2][0] > 0); // another group's door stays shut
    }
}
