import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Continue after training: training leaves stage 1's map (256 x 32) in place, and continuing a
 * stage 2 save reads stage 2's whole map (256 x 64) all the same.
 */
public class ContinueAfterTrainingTest {
    @Test
    public void continueReadsTheSavedStagesWholeMap() throws Exception {
        Play p = Play.stage(2);
        Host host = p.host;
        host.keys(VK_F2, VK_UP, VK_ENTER, VK_ENTER); // pause, quit, yes
        host.waitFor("page 4");
        host.keys(VK_ENTER, VK_DOWN, VK_DOWN, VK_ENTER); // game menu: continue, new game, training
        host.waitFor("page 50");
        assertEquals(256 * 32, TileMap.tiles.length);
        host.key(VK_F2);
        host.waitFor("page 4");
        host.keys(VK_ENTER, VK_ENTER); // continue
        host.waitFor("page 0", 20000);
        assertEquals(2, p.g.stage);
        assertEquals(256 * 64, TileMap.tiles.length);
        Thread.sleep(500); // he is placed 2 px above the floor and lands on the first tick
        int y = p.y();
        Thread.sleep(1000);
        assertEquals("he stands on stage 2's floor", y, p.y());
        assertEquals(0, p.g.state);
    }
}
