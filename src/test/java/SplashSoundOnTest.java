import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Splash, sound prompt, yes (select): the music starts; options and pause menu say sound on. */
public class SplashSoundOnTest {
    @Test
    public void yesStartsTheMusic() throws Exception {
        Host host = Host.splash(true);
        GameScreen g = host.screen();
        assertEquals(-98, g.state);
        assertEquals(Player.STARTED, g.music.getState());
        host.waitFor("page 3", 20000);
        host.keys(VK_ENTER, VK_DOWN, VK_DOWN, VK_DOWN, VK_DOWN, VK_ENTER);
        assertEquals(8, g.state);
        assertEquals(1, g.optionIndex); // the options' first row draws menuTexts[4][optionIndex]
        assertEquals(g.menuTexts[4][1], g.menuTexts[3][1]); // the pause menu's sound entry
    }
}
