import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Main menu (4): up and down wrap over its seven entries; select opens each screen, back returns. */
public class MainMenuTest {
    @Test
    public void wrapsOpensEachScreenAndComesBack() throws Exception {
        Host host = Host.mainMenu(false);
        GameScreen g = host.screen();
        assertEquals(7, g.menuTexts[0].length);
        host.keys(VK_UP);
        assertEquals(6, g.cursor);
        host.keys(VK_DOWN);
        assertEquals(0, g.cursor);
        int[] screens = { 5, 14, 6, 7, 8, 9, 13 }; // game menu, story, help, scores, options, about, exit
        for (int entry = 0; entry < 7; entry++) {
            host.keys(VK_ENTER);
            host.waitFor("page " + screens[entry]);
            host.keys(VK_F2);
            host.waitFor("page 4");
            assertEquals(entry, g.cursor); // back to the entry it opened
            host.keys(VK_DOWN);
        }
        assertEquals(0, g.cursor);
        for (String line : host.lines()) {
            assertEquals(false, line.startsWith(" 1 Exception paint"));
        }
    }
}
