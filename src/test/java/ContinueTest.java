import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

/** Continue: once a stage was started, the game menu's first entry loads the saved slot. */
public class ContinueTest {
    @Test
    public void continuePlaysOnFromTheSavedSlot() throws Exception {
        Play p = Play.stage(1);
        Host host = p.host;
        GameScreen g = p.g;
        byte[] record = Host.record("Slot");
        int[] saved = slot();
        host.press(VK_RIGHT);
        Thread.sleep(1000);
        host.release(VK_RIGHT);
        assertNotEquals("walked off the saved place", saved[0], g.viewX);
        quit(host);
        host.key(VK_ENTER);
        host.waitFor("page 5");
        assertEquals("continue is offered", 0, g.cursor);
        host.key(VK_ENTER);
        host.waitFor("page 0", 20000);
        assertArrayEquals(saved, new int[] { g.viewX, g.viewY, g.stage });
        assertArrayEquals("saved again as it was loaded", record, Host.record("Slot"));
        quit(host);

        host.relaunch(); // a new start: the record stores stay
        host.waitFor("page 1");
        int n = host.lines().size();
        do {
            host.key(VK_F2); // sound off, once the splash takes keys
        } while (!host.lines().subList(n, host.lines().size()).contains("page -98"));
        host.waitFor("page 3", 20000);
        for (String page : new String[] { "page 4", "page 5", "page 0" }) {
            host.key(VK_ENTER);
            host.waitFor(page, 20000);
        }
        Object s = host.current(); // the new launch's GameScreen, of its own class loader
        int[] now = new int[3];
        String[] names = { "viewX", "viewY", "stage" };
        for (int i = 0; i < 3; i++) {
            now[i] = ((Number) s.getClass().getField(names[i]).get(s)).intValue();
        }
        assertArrayEquals("the save survives a new launch", saved, now);
    }

    /** Pause, quit, yes: back to the main menu. */
    private static void quit(Host host) throws Exception {
        host.key(VK_F2);
        host.waitFor("page 12");
        host.key(VK_UP); // the cursor wraps to quit
        host.key(VK_ENTER);
        host.key(VK_ENTER);
        host.waitFor("page 4");
    }

    /** x, y and stage as the Slot record holds them. */
    private static int[] slot() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Host.record("Slot")));
        return new int[] { in.readInt(), in.readInt(), in.readByte() };
    }
}
