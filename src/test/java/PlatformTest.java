import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Platforms: a moving platform of stage 2 takes the player on and carries him up and down. */
public class PlatformTest {
    @Test
    public void platformCarriesThePlayer() throws Exception {
        Play p = Play.stage(2);
        short[] s = p.g.level.platforms[1]; // at x 464, top 180 + |[5]|, [5] from -125 to 125
        p.ladder(328, 227); // up to the tier that ends at x 447, by the platform
        p.go(436);
        assertTrue(p.until(() -> s[5] >= -58 && s[5] <= -52, 12000)); // rising to the tier
        p.host.press(VK_RIGHT);
        p.until(() -> p.x() >= 448, 2000);
        p.host.release(VK_RIGHT);
        assertTrue("on it", p.until(() -> p.g.platformIndex == 1 && s[6] == 1, 1000));
        assertTrue("carried up", p.until(() -> p.y() < 190, 3000));
        assertTrue("carried down", p.until(() -> p.y() > 280, 8000));
        assertEquals(1, p.g.platformIndex);
        assertEquals(0, p.g.state);
    }
}
