import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Training: each of the six steps plays its demonstration, select goes on, back leaves. */
public class TrainingTest {
    @Test
    public void sixStepsPlayAndBackLeaves() throws Exception {
        Host host = Host.mainMenu(false);
        GameScreen g = host.screen();
        host.key(VK_ENTER);
        host.waitFor("page 5");
        host.key(VK_DOWN); // no save yet: the cursor starts on new game, training is next
        host.key(VK_ENTER);
        host.waitFor("page 50");
        for (int step = 1; step <= 6; step++) {
            assertEquals(step, g.cursorStep);
            Set<String> poses = new HashSet<String>();
            for (int i = 0; i < 30; i++) { // 1.5 s
                poses.add(g.animFrame + "@" + (g.viewX + g.offsetX) + "," + (g.viewY + g.offsetY));
                Thread.sleep(50);
            }
            assertTrue("step " + step + " plays: " + poses, poses.size() > 2);
            host.key(VK_ENTER);
        }
        assertEquals("after the sixth step the first comes again", 1, g.cursorStep);
        assertEquals(50, g.state);
        host.key(VK_F2);
        host.waitFor("page 4");
        assertFalse(g.training);
        assertFalse("no step failed", host.lines().contains(" exp in trainin"));
    }
}
