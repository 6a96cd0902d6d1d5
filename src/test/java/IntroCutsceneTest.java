import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import org.junit.Test;

/** Stage 1's intro: the text types in, select moves on, the right soft key loads and starts play. */
public class IntroCutsceneTest {
    @Test
    public void introTypesInThenStartsStageOne() throws Exception {
        Host host = Host.mainMenu(false);
        GameScreen g = host.screen();
        byte[] first = Host.record("Slot");
        host.key(VK_ENTER); // game menu
        host.waitFor("page 5");
        host.key(VK_ENTER); // new game
        host.waitFor("page 11");
        host.key(VK_ENTER); // level 1
        host.waitFor("page 50");
        int typed = g.lineIndex * 100 + g.charIndex;
        Thread.sleep(400);
        assertTrue("the page types in", g.lineIndex * 100 + g.charIndex > typed);
        host.key(VK_ENTER); // on to the speakers
        assertEquals(11, g.countdown);
        Thread.sleep(400);
        assertTrue("the speaker's lines type in", g.lineIndex > 3 || g.charIndex > 0 || g.sceneStep > 1);
        host.key(VK_F2);
        // loading: 100 while the loader runs (often shorter than a frame), then -100; both show
        // the loading text
        host.waitFor("page -100", 20000);
        host.waitFor("page 0");
        byte[] slot = Host.record("Slot");
        assertFalse("the slot was rewritten", java.util.Arrays.equals(first, slot));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(slot));
        assertEquals("saved: x", -64, in.readInt());
        assertEquals("saved: y", 115, in.readInt());
        assertEquals("saved: stage", 1, in.readByte());
        assertEquals(1, g.stage);
        assertEquals(-64, g.viewX);
        assertEquals(115, g.viewY);
        // the map is stage 1's: the tiles of "/1" after its two-byte header
        DataInputStream map = new DataInputStream(GameScreen.class.getResourceAsStream("/1"));
        map.skipBytes(2);
        short[] tiles = new short[256 * 32];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = map.readShort();
        }
        assertArrayEquals(tiles, TileMap.tiles);
        String clock = GameScreen.clockText;
        Thread.sleep(2200);
        assertEquals(0, g.state);
        assertTrue("the HUD shows", g.hudShown);
        assertNotEquals("the clock runs", clock, GameScreen.clockText);
    }
}
