import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Fight: the first enemy of stage 1 comes, strikes, takes blows and is counted as beaten. */
public class FightTest {
    @Test
    public void enemyHurtsAndIsBeaten() throws Exception {
        Play p = Play.stage(1);
        short[] e = p.g.level.enemies[1]; // on the ground at x 640
        p.host.press(VK_RIGHT);
        assertTrue("held by the enemy", p.until(() -> e[13] == 1, 10000));
        p.host.release(VK_RIGHT);
        assertTrue(e[1] < 640); // it came at him
        assertTrue("hurt", p.until(() -> p.g.health < 80, 10000));
        p.beat(1);
        assertEquals(-1000, e[1]);
        assertTrue(Level.hitCount >= 5); // 50 health, 10 a blow
        assertEquals(0, p.g.state);
    }
}
