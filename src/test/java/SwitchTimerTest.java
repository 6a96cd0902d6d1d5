import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Switch and round timer: stepping on stage 2's switch opens its door, shows the timer's message
 * and starts the round timer; when the round runs out the door shuts and the timer idles.
 */
public class SwitchTimerTest {
    @Test
    public void switchOpensDoorUntilTheRoundEnds() throws Exception {
        Play p = Play.stage(2);
        short[] door = p.g.level.objects[0]; // type 8 at x 710 on the high tier
        p.go(600); // off the start tier, down to the bottom
        p.ladder(880, 307);
        p.ladder(808, 187);
        p.go(984); // onto the switch platform
        assertTrue(p.until(() -> p.g.platformIndex == 0, 2000));
        assertEquals(1, door[3]);
        assertTrue(p.g.roundTicks >= 0);
        assertEquals(p.g.level.objects.length - 2, GameScreen.messageIndex);
        p.go(950); // off the switch again
        assertTrue("round over", p.until(() -> door[3] == 0, 40000));
        assertTrue(p.until(() -> p.g.roundTicks < 0, 3000));
    }
}
