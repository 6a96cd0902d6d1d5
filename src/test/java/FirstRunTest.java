/*
 * Launches to the main menu with sound off, then checks what the first run printed and stored: the
 * distinct pages in order, no printed line other than pages after the first page, both record
 * stores, and the loaded tables and images.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** First run: loading (-98) writes the default slot and score table once, loads, logo, menu. */
public class FirstRunTest {
    @Test
    public void firstRunWritesTheDefaultsLoadsThenLogoThenMenu() throws Exception {
        Host host = Host.mainMenu(false);
        GameScreen g = host.screen();
        List<String> pages = new ArrayList<String>();
        List<String> other = new ArrayList<String>(); // the game's own error lines
        // Runs of one page line merge into one because paint prints its page every frame; lines
        // before the first page line are skipped, and any non-page line after it counts as an
        // error.
        for (String line : host.lines()) {
            if (!line.startsWith("page ")) {
                if (!pages.isEmpty()) {
                    other.add(line);
                }
            } else if (pages.isEmpty() || !line.equals(pages.get(pages.size() - 1))) {
                pages.add(line);
            }
        }
        assertEquals(Arrays.asList("page 1", "page -98", "page 3", "page 4"), pages);
        assertEquals(new ArrayList<String>(), other);

        assertEquals(4246, Host.record("Slot").length);
        // The settings record must match the default table that OptionsTest builds.
        assertArrayEquals(OptionsTest.table(OptionsTest.NAMES, OptionsTest.SCORES), Host.record("settingData"));

        assertEquals(34, g.animSequences.length);
        assertEquals(43, g.weaponLines.length);
        assertEquals(26, g.figurePoses.length);
        assertNotNull(Level.stageData);
        assertEquals(156, TileMap.sprites.length);
        for (int i = 0; i < 5; i++) {
            assertNotNull(TileMap.images[i]);
        }
        assertNotNull(TileMap.tileSheet);
        assertNotNull(g.background);
    }
}
