package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Runs in a JVM of its own (Surefire does not reuse forks): exit ends the game loop. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Play.boot();
        Play.open(1);
        // One LEFT from the title's first entry selects exit. Exit clears running, which ends the
        // loop for this whole JVM.
        Play.key(Play.LEFT, 1);
        Play.key(Play.FIRE, 1);
        assertFalse(GameCanvas.running);
    }
}
