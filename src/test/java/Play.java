import static java.awt.event.KeyEvent.*;

/** Plays through the device's keys: starts a stage from the main menu, walks, climbs, fights. */
final class Play {
    final Host host;
    final GameScreen g;

    private Play(Host host) {
        this.host = host;
        this.g = host.screen();
    }

    /**
     * Main menu, new game, level select, stage n's intro, play. Level select offers stage n > 1
     * only once the stages before it were played to their end, which takes a minute a stage by
     * keys (StageEndTest does it): unlockedLevel is set instead.
     */
    static Play stage(int n) throws Exception {
        Play p = new Play(Host.mainMenu(false));
        p.host.key(VK_ENTER);
        p.host.waitFor("page 5");
        p.host.key(VK_ENTER);
        p.host.waitFor("page 11");
        p.g.unlockedLevel = (byte) Math.max(p.g.unlockedLevel, n - 1);
        for (int i = 1; i < n; i++) {
            p.host.key(VK_DOWN);
        }
        p.host.key(VK_ENTER);
        p.host.waitFor("page 50");
        p.host.key(VK_F2);
        p.host.waitFor("page 0", 20000);
        return p;
    }

    int x() {
        return g.viewX + g.offsetX;
    }

    int y() {
        return g.viewY + g.offsetY;
    }

    void hold(int vk, long ms) throws InterruptedException {
        host.press(vk);
        Thread.sleep(ms);
        host.release(vk);
        Thread.sleep(100);
    }

    /** Waits up to ms for the condition; returns it. */
    boolean until(java.util.function.BooleanSupplier c, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !c.getAsBoolean() && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
        }
        return c.getAsBoolean();
    }

    /** Walks to world x in play, beating each enemy that comes within 40 px on his level. */
    void go(int x) throws InterruptedException {
        int dir = x > x() ? 1 : -1, vk = dir > 0 ? VK_RIGHT : VK_LEFT;
        long end = System.currentTimeMillis() + 60000;
        while ((x - x()) * dir > 0 && g.state == 0 && System.currentTimeMillis() < end) {
            int foe = foe();
            if (foe >= 0) {
                beat(foe);
            } else if ((x - x()) * dir < 40) { // the last stretch in steps, not at a run
                hold(vk, 120);
            } else if (g.animIndex == 0) { // a step key pressed during a blow is not taken
                host.press(vk);
                until(() -> g.state != 0 || g.animIndex != 0, 1000); // the press is taken
                until(() -> (x - x()) * dir < 40 || foe() >= 0 || g.state != 0 || g.animIndex == 0, 3000);
                until(() -> (x - x()) * dir < 40 || foe() >= 0 || g.state != 0 || g.animIndex != 0, 3000);
                host.release(vk);
            }
            Thread.sleep(100);
        }
    }

    /** The row of a live enemy within 40 px of the player on his level, or -1. */
    int foe() {
        for (int i = 0; i < g.level.enemies.length; i++) {
            short[] e = g.level.enemies[i];
            if (e[1] != -1000 && Math.abs(e[1] - x()) < 40 && Math.abs(e[2] - y()) < 24) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Climbs the ladder whose middle column starts at world x cx (stepping up to it) until the
     * player stands at world y at most y.
     */
    void ladder(int cx, int y) throws InterruptedException {
        boolean left = x() < cx;
        go(left ? cx - 16 : cx + 24);
        while (left ? x() < cx - 4 : x() > cx + 10) {
            hold(left ? VK_RIGHT : VK_LEFT, 120);
        }
        host.press(VK_UP);
        until(() -> y() <= y, 10000);
        host.release(VK_UP);
        until(() -> g.animIndex == 0, 3000);
    }

    /**
     * Climbs down the ladder whose top the player stands on until he stands at world y at least
     * y: each press of down takes him a step, the last one off the ladder.
     */
    void down(int y) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while ((y() < y || g.animIndex == 14 || g.animIndex == 15) && System.currentTimeMillis() < end) {
            host.key(VK_DOWN);
            Thread.sleep(60);
        }
        if (!until(() -> g.animIndex == 0, 1000) && g.animIndex == 3) {
            host.key(VK_UP); // a press too many crouched him
            until(() -> g.animIndex == 0, 3000);
        }
    }

    /** Hits enemy row i with the select key, facing it, until it has left (x -1000). */
    void beat(int i) throws InterruptedException {
        short[] e = g.level.enemies[i];
        long end = System.currentTimeMillis() + 20000;
        while (e[1] != -1000 && g.state == 0 && System.currentTimeMillis() < end) {
            if ((e[1] < x()) != (g.facing == 4)) {
                host.key(e[1] < x() ? VK_LEFT : VK_RIGHT);
            }
            host.key(VK_ENTER);
            Thread.sleep(120);
        }
    }
}
