/*
 * Opens the story, help and about screens from the main menu in turn and scrolls each one down
 * past its end and back up past its start. At each step it checks the cursor and that the up and
 * down arrows show only where more lines lie that way. It then checks that the right soft key
 * returns to the menu (state 4) with the cursor still on the entry that opened the screen.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Story (14), help (6), about (9): scroll within their lines, arrows only where more lines are. */
public class ScrollingTextTest {
    @Test
    public void scrollsWithinTheLines() throws Exception {
        Host host = Host.mainMenu(false);
        GameScreen g = host.screen();
        int[] entries = { 1, 2, 5 };
        int[] screens = { 14, 6, 9 };
        String[][] texts = { g.storyText, g.helpLines, g.aboutText };
        for (int t = 0; t < 3; t++) {
            while (g.cursor != entries[t]) {
                host.keys(VK_DOWN);
            }
            host.keys(VK_ENTER);
            host.waitFor("page " + screens[t]);
            int last = texts[t].length - 6; // five lines show from the cursor
            host.keys(VK_UP);
            assertArrows(g, 0, last);
            // The loop runs one press past last to check that the cursor stays at last.
            for (int i = 1; i <= last + 1; i++) {
                host.keys(VK_DOWN);
                assertArrows(g, Math.min(i, last), last);
            }
            int lastShown = g.cursor + 4;
            for (int i = lastShown + 1; i < texts[t].length; i++) {
                assertEquals("line " + i + " is never shown", "", texts[t][i]);
            }
            // Going down to -1 presses once more than needed, to check that the cursor stays at 0.
            for (int i = last - 1; i >= -1; i--) {
                host.keys(VK_UP);
                assertArrows(g, Math.max(i, 0), last);
            }
            host.keys(VK_F2);
            assertEquals(4, g.state);
            assertEquals(entries[t], g.cursor);
        }
    }

    private static void assertArrows(GameScreen g, int cursor, int last) {
        assertTrue(last > 0);
        assertEquals(cursor, g.cursor);
        assertEquals(cursor > 0, g.canScrollUp);
        assertEquals(cursor < last, g.canScrollDown);
    }
}
