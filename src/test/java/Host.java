import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.swing.SwingDeviceComponent;

/**
 * Starts GameMIDlet as the host does: MicroEmulator headless, the project's device descriptor,
 * in-memory record stores, the system class loader. Once per JVM (Surefire forks one per test
 * class). Captures System.out as lines; keys travel as keyboard events through the emulator's
 * device component, its input method and the display's event queue to the canvas.
 */
public final class Host {
    public static final String DEVICE = "org/microemu/device/default/game.xml";
    private static Host host;

    private final List<String> lines = new ArrayList<String>();
    private int seen; // lines before this index were passed by waitFor
    private SwingDeviceComponent keyboard;

    private Host() {
    }

    /** Starts the emulator and GameMIDlet; returns once startApp has returned. */
    public static synchronized Host launch() throws Exception {
        if (host != null) {
            throw new IllegalStateException("the emulator starts once per JVM; use relaunch()");
        }
        System.setProperty("java.awt.headless", "true");
        host = new Host();
        System.setOut(new PrintStream(host.new Lines(System.out), true, "UTF-8"));
        Headless.main(new String[] { "--device", DEVICE, "--rms", "memory",
                "--appclassloader", "system", "GameMIDlet" });
        return host;
    }

    /**
     * Launches GameMIDlet again in the same emulator, as a new start of the application: the
     * record stores stay, the game's classes are loaded afresh (their statics as in a new VM).
     * The midlet that runs is then of that fresh class, so reach it as MIDlet/Displayable.
     */
    public void relaunch() throws Exception {
        URL classes = Host.class.getClassLoader().getResource("GameMIDlet.class");
        URL root = new URL(classes, ".");
        ClassLoader fresh = new URLClassLoader(new URL[] { root }, Host.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c == null && findResource(name.replace('.', '/') + ".class") != null) {
                        c = findClass(name); // the game's own classes: child first
                    }
                    return c != null ? c : super.loadClass(name, resolve);
                }
            }
        };
        mark();
        Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(MIDletBridge.getMicroEmulator(), fresh.loadClass("GameMIDlet"),
                MIDletBridge.getMIDletAccess());
    }

    /**
     * Launches the game and goes through the splash (select: sound on, back: off), the first-run
     * loading and the logo to the main menu (4).
     */
    public static Host mainMenu(boolean sound) throws Exception {
        Host host = splash(sound);
        host.waitFor("page 3", 20000);
        host.key(KeyEvent.VK_ENTER);
        host.waitFor("page 4");
        return host;
    }

    /** Launches the game and answers the splash's sound prompt (select: on, back: off). */
    public static Host splash(boolean sound) throws Exception {
        Host host = launch();
        host.waitFor("page 1");
        while (host.screen().state == 1) { // keys count once the splash has run 40 frames
            host.key(sound ? KeyEvent.VK_ENTER : KeyEvent.VK_F2);
        }
        return host;
    }

    /** Presses the keys in turn and returns once the game has handled them. */
    public void keys(int... vks) throws InterruptedException {
        for (int vk : vks) {
            key(vk);
        }
        current();
    }

    /** The one record of a record store that the game wrote (fails if it holds another count). */
    public static byte[] record(String store) throws Exception {
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
        try {
            org.junit.Assert.assertEquals(store + " records", 1, rs.getNumRecords());
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** The game's canvas, as GameMIDlet holds it. */
    public GameScreen screen() {
        return ((GameMIDlet) midlet()).gameScreen;
    }

    /** The running midlet (MicroEmulator's launcher once GameMIDlet has ended). */
    public MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** What the midlet's display shows once the events queued so far (setCurrent too) ran. */
    public Displayable current() throws InterruptedException {
        Display display = Display.getDisplay(midlet());
        for (int i = 0; i < 2; i++) { // an Alert's setCurrent queues a second event
            CountDownLatch done = new CountDownLatch(1);
            display.callSerially(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
        return display.getCurrent();
    }

    /**
     * Waits up to 10 s for a printed line equal to {@code line}: one printed after the last line
     * waited for and after the start of the last key or relaunch (paint prints "page N" each
     * frame, so older frames are passed over).
     */
    public void waitFor(String line) throws InterruptedException {
        waitFor(line, 10000);
    }

    public void waitFor(String line, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (lines) {
            while (true) {
                for (; seen < lines.size(); seen++) {
                    if (lines.get(seen).equals(line)) {
                        seen++;
                        return;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("no line \"" + line + "\" in " + millis + " ms; last: "
                            + (lines.isEmpty() ? "none" : lines.get(lines.size() - 1)));
                }
                lines.wait(left);
            }
        }
    }

    /** Passes over every line printed so far; key() and relaunch() do this first. */
    public void mark() {
        synchronized (lines) {
            seen = lines.size();
        }
    }

    /** Every line printed since the start. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<String>(lines);
        }
    }

    /**
     * Presses and releases a keyboard key as the emulator's window receives it: KeyEvent.VK_F1 and
     * VK_F2 (soft keys), VK_ENTER (select), the arrows, VK_0..VK_9 (digits).
     */
    public void key(int vk) throws InterruptedException {
        press(vk);
        Thread.sleep(80);
        release(vk);
        Thread.sleep(80); // the emulator sends the release 50 ms late
    }

    public void press(int vk) {
        mark();
        keyboard().keyPressed(event(KeyEvent.KEY_PRESSED, vk));
    }

    public void release(int vk) {
        keyboard().keyReleased(event(KeyEvent.KEY_RELEASED, vk));
    }

    private synchronized SwingDeviceComponent keyboard() {
        if (keyboard == null) {
            keyboard = new SwingDeviceComponent();
        }
        return keyboard;
    }

    private KeyEvent event(int id, int vk) {
        char c = vk >= KeyEvent.VK_0 && vk <= KeyEvent.VK_9 ? (char) vk
                : vk == KeyEvent.VK_ENTER ? '\n' : KeyEvent.CHAR_UNDEFINED;
        return new KeyEvent(keyboard(), id, System.currentTimeMillis(), 0, vk, c);
    }

    /** Splits what is printed into lines; passes it on, "page" lines only when the page changes. */
    private final class Lines extends OutputStream {
        private final PrintStream out;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();
        private String page = "";

        Lines(PrintStream out) {
            this.out = out;
        }

        public synchronized void write(int b) {
            if (b != '\n') {
                line.write(b);
                return;
            }
            String s = new String(line.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
            line.reset();
            synchronized (lines) {
                lines.add(s);
                lines.notifyAll();
            }
            if (!s.startsWith("page ") || !s.equals(page)) {
                out.println(s);
            }
            if (s.startsWith("page ")) {
                page = s;
            }
        }
    }
}
