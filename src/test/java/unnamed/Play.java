package unnamed;

import org.microemu.app.Headless;

/** Starts the MIDlet once in MicroEmulator's headless host, then drives its frames from the test. */
final class Play {
    static void boot() throws Exception {
        // The MIDlet starts only once per JVM; later calls only pause it again.
        if (GameCanvas.root == null) {
            Thread t = new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "unnamed.IMARPG24" }));
            // A daemon thread, so the emulator does not keep the JVM alive after the tests.
            t.setDaemon(true);
            t.start();
            // Waits at most 200 * 50 ms = 10 s for two frames to prove the loop runs.
            for (int i = 0; i < 200 && GameCanvas.frameCount < 2; i++) {
                Thread.sleep(50);
            }
        }
        // Pauses the MIDlet's own loop so only step() calls from the test advance frames. The
        // sleep lets a frame in flight finish.
        GameCanvas.isPaused = true;
        Thread.sleep(120);
        Widget.mode = 0;
    }

    /** Starts a new game with the given hero from the hero choice, then opens a screen. */
    static void newGame(int hero, int type) throws Exception {
        boot();
        open(13);
        if (hero == 1) {
            key(DOWN, 1);
        }
        key(FIRE, 2);
        key(FIRE, 3);
        if (type != 2) {
            open(type);
            frames(1);
        }
    }

    static Widget root() {
        return GameCanvas.root;
    }

    /** Opens a screen as its opener does, and runs the frame that builds it. */
    static void open(int type) {
        // Drops any open panel so it does not take the keys meant for the new screen.
        GameCanvas.panel = null;
        GameCanvas.open(type);
        GameCanvas.step();
    }

    /** Presses a key (MIDP key code) and runs n frames. */
    static void key(int code, int n) {
        IMARPG24.gameCanvas.keyPressed(code);
        frames(n);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameCanvas.step();
        }
    }

    /**
     * Game-key codes as the emulator reports them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
}
