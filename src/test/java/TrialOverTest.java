/*
 * Uses up the five launches the trial allows and checks that each one reaches page 1 with a
 * GameScreen current. It then checks that a sixth launch shows something else.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Trial over: once the trial's launches are used, startApp shows no GameScreen. */
public class TrialOverTest {
    @Test
    public void launchAfterTheTrialShowsNoGame() throws Exception {
        Host host = Host.launch();
        host.waitFor("page 1");
        for (int launch = 2; launch <= 5; launch++) {
            host.relaunch();
            host.waitFor("page 1");
            assertEquals("GameScreen", host.current().getClass().getName());
        }
        host.relaunch();
        assertNotEquals("GameScreen", host.current().getClass().getName());
    }
}
