import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Weapon and stars: the weapon that a beaten bearer leaves arms the player, key 0 drops it where
 * he stands, key 1 throws a star that holds the enemy it meets.
 */
public class WeaponAndStarsTest {
    @Test
    public void weaponIsTakenAndDroppedAndAStarHoldsAnEnemy() throws Exception {
        Play p = Play.stage(1);
        short[] weapon = p.g.level.objects[1]; // a 90, off the map until the bearer at 1111 falls
        p.go(1140); // beats the enemies at 640, 830 and 1111; gathers the stars at 1128
        assertEquals("armed", 1, p.g.weaponType);
        assertEquals(1, p.g.weaponIndex);
        assertEquals(-1000, weapon[1]);
        assertTrue(p.g.stars > 0);
        p.host.key(VK_0);
        assertTrue("dropped", p.until(() -> p.g.weaponType == 0, 2000));
        assertEquals(p.x(), weapon[1]);
        assertEquals(-1, p.g.weaponIndex);
        p.go(1230); // the enemy at 1328 sees him and comes
        short[] e = p.g.level.enemies[3];
        p.host.key(VK_1);
        assertTrue("held by the star", p.until(() -> Level.activeActor == 3, 3000));
        assertEquals(1, e[e.length - 1]);
    }
}
