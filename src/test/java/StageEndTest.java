import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Stage end: stage 1 played to its exit by keys; its closing scene, the results' two pages, then
 * stage 2's intro and play with the weapon carried over. A death there, and no to the retry,
 * ends the run: stage 1's score makes the table, so name entry follows (21).
 */
public class StageEndTest {
    @Test
    public void stageOneEndsAndStageTwoStartsArmed() throws Exception {
        Play p = Play.stage(1);
        p.go(1140); // the bearer at 1111 leaves the weapon on the way
        assertEquals("armed", 1, p.g.weaponType);
        p.ladder(1952, 43); // up to the top tier, the exit at its right end
        p.go(2030);
        p.host.waitFor("page 50");
        assertEquals(2, p.g.cutscenePhase);
        assertEquals(1, p.g.unlockedLevel); // level select offers level 2
        p.host.key(VK_F2);
        p.host.waitFor("page 51");
        assertTrue(p.g.enemiesBeaten >= 5); // the beaten enemies
        p.host.key(VK_ENTER);
        assertEquals(1, GameScreen.resultsPage); // the second page
        p.host.key(VK_ENTER);
        p.host.waitFor("page 50");
        assertEquals(2, p.g.stage);
        assertEquals(1, p.g.cutscenePhase);
        p.host.key(VK_F2);
        p.host.waitFor("page 0", 20000);
        assertEquals(1, p.g.weaponType);
        assertEquals(10, p.g.weaponIndex);
        int score = p.g.totalScore;
        assertTrue(score > 500);
        p.host.press(VK_LEFT); // off the start tier, to the enemy below, and no blow back
        p.host.waitFor("page 111", 60000);
        p.host.release(VK_LEFT);
        p.host.key(VK_F2);
        p.host.waitFor("page 21");
        assertEquals(score - 100, p.g.totalScore);
    }
}
