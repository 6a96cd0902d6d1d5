import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Launch: the trial lets the first launch through, GameScreen shows and runs its splash. */
public class LaunchTest {
    @Test
    public void firstLaunchShowsTheSplash() throws Exception {
        Host host = Host.launch();
        host.waitFor("page 1");
        assertSame(((GameMIDlet) host.midlet()).gameScreen, host.current());
    }
}
