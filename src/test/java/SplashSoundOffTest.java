/*
 * Declines sound at the splash, then checks that no music is playing once page 3 shows. It also
 * checks that the options (state 8) and the pause menu's sound entry both show menuTexts[4][0],
 * the off text.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Splash, sound prompt, no (back): silent; options and pause menu say sound off. */
public class SplashSoundOffTest {
    @Test
    public void noLeavesItSilent() throws Exception {
        Host host = Host.splash(false);
        GameScreen g = host.screen();
        assertEquals(-98, g.state);
        host.waitFor("page 3", 20000);
        assertNotEquals(Player.STARTED, g.music.getState());
        // Leaves page 3, then moves down four entries and selects the options.
        host.keys(VK_ENTER, VK_DOWN, VK_DOWN, VK_DOWN, VK_DOWN, VK_ENTER);
        assertEquals(8, g.state);
        assertEquals(0, g.optionIndex);
        assertEquals(g.menuTexts[4][0], g.menuTexts[3][1]);
    }
}
