import static org.junit.Assert.*;

import org.junit.Test;

/** Messages: a type 16 object's message shows while the player is within its reach, then clears. */
public class MessagesTest {
    @Test
    public void messageShowsWithinReach() throws Exception {
        Play p = Play.stage(1);
        assertEquals(-1, GameScreen.messageIndex);
        short[] m = p.g.level.objects[17]; // x 88, reach 30: messages row 1
        p.go(70);
        assertTrue(p.until(() -> GameScreen.messageIndex == 17, 2000));
        assertEquals(1, m[5]);
        p.go(150);
        assertTrue(p.until(() -> GameScreen.messageIndex == -1, 2000));
        assertEquals(0, m[5]);
    }
}
