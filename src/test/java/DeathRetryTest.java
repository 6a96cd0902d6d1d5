import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Death and retry (111): health gone, a fatal fall and a deadly tile each ask to retry; yes
 * reloads the slot saved at the stage's start, no ends the run, 100 less a death.
 */
public class DeathRetryTest {
    @Test
    public void deathsAskToRetry() throws Exception {
        Play p = Play.stage(1);
        short[] e = p.g.level.enemies[1];
        p.host.press(VK_RIGHT); // up to the first enemy, and no blow back
        assertTrue(p.until(() -> e[13] == 1, 10000));
        p.host.release(VK_RIGHT);
        p.host.waitFor("page 111", 60000);
        retry(p);
        p.host.press(VK_LEFT); // into the pit left of the start
        p.host.waitFor("page 111", 5000);
        p.host.release(VK_LEFT);
        retry(p);
        p.ladder(320, 91);
        p.go(170); // tier A's left end: a deadly tile
        p.host.waitFor("page 111", 5000);
        assertEquals(3, p.g.deathCount);
        p.host.key(VK_F2);
        p.host.waitFor("page 4"); // -300 does not make the table
        assertEquals(-300, p.g.totalScore);
    }

    private static void retry(Play p) throws Exception {
        p.host.key(VK_F1);
        p.host.waitFor("page 0");
        assertEquals(24, p.x());
        assertEquals(219, p.y());
        assertEquals(80, p.g.health);
        assertEquals(640, p.g.level.enemies[1][1]);
    }
}
