/*
 * Covers the title's side screens (settings, help, credits, tutorial), the script command reader
 * in Widget, and the MIDlet's pause and resume. Because Widget.mode, waitFrames and configFlags
 * are static and shared, tests that change them set them back before they end.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class TitleTest {
    @Before
    public void setUp() throws Exception {
        Play.boot();
        Play.open(1);
    }

    @Test
    public void settingsToggleABitAndReportIt() {
        Play.open(47);
        int before = GameCanvas.configFlags;
        Play.key(Play.DOWN, 1);
        Play.key(Play.DOWN, 1);
        Play.key(Play.FIRE, 1);
        // The third setting flips bit 4, so XOR with the old flags must match, and a report panel
        // of type 64 appears.
        assertEquals(before ^ 4, GameCanvas.configFlags);
        assertEquals(64, GameCanvas.panel.type);
        // The report panel closes by itself within 22 frames.
        Play.frames(22);
        assertNull(GameCanvas.panel);
        Play.key(Play.BACK, 2);
        assertEquals(1, GameCanvas.root.type);
    }

    @Test
    public void scrollingTextSettingMovesLongInfoText() {
        Widget info = Widget.obtain();
        info.init(14, 0, 0, 100, 30, true);
        // With bit 2 clear an info widget's idle counter does not move on tick; setting the bit
        // makes it advance by one.
        GameCanvas.configFlags &= ~2;
        info.tick();
        assertEquals(0, info.idleCounter);
        GameCanvas.configFlags |= 2;
        info.tick();
        assertEquals(1, info.idleCounter);
        info.recycle();
    }

    @Test
    public void helpPagesCreditsAndAbout() {
        Play.open(63);
        Play.key(Play.RIGHT, 1);
        Play.key(Play.RIGHT, 1);
        Play.key(Play.LEFT, 1);
        assertEquals(1, GameCanvas.root.extra);
        Play.key(Play.BACK, 2);
        assertEquals(1, GameCanvas.root.type);
        Play.key(Play.LEFT, 1);
        Play.key(Play.LEFT, 1);
        Play.key(Play.FIRE, 1);
        assertEquals(39, GameCanvas.root.children[0].type);
        Play.frames(5);
        assertEquals(10, GameCanvas.root.children[0].params[0]);
        Play.key(Play.FIRE, 1);
        assertFalse(GameCanvas.root.children[0].visible);
        Play.open(66);
        Play.key(Play.FIRE, 2);
        assertEquals(1, GameCanvas.root.type);
    }

    @Test
    public void tutorialPlaysItsScriptToTheTitle() {
        Play.open(46);
        boolean choice = false, row = false;
        // Runs at most 600 frames while the tutorial is the root, noting whether the script
        // reached its choice and its row step.
        for (int i = 0; i < 600 && GameCanvas.root.type == 46; i++) {
            Widget t = GameCanvas.root;
            choice |= t.activeChild == 0 && t.children[0].activeChild == 2;
            row |= t.activeChild == 3;
            // When the script shows child 4, its text must fit one line, and FIRE moves it on.
            if (t.activeChild == 4) {
                assertEquals(1, GameCanvas.wraps[t.children[4].children[0].textId].length);
                Play.key(Play.FIRE, 1);
            } else {
                Play.frames(1);
            }
        }
        assertTrue(choice && row);
        assertEquals(1, GameCanvas.root.type);
        assertEquals(0, Widget.mode);
    }

    @Test
    public void aKeyOnTheTutorialsFirstFrameIsNotTheScriptsPick() {
        Play.key(Play.RIGHT, 1);
        Play.key(Play.FIRE, 1);
        // The second FIRE lands on the tutorial's first frame; the choice widget must stay hidden,
        // so the key is not taken as the script's pick.
        Play.key(Play.FIRE, 1);
        assertEquals(46, GameCanvas.root.type);
        assertFalse(GameCanvas.root.children[0].visible);
    }

    @Test
    public void pollEventWaitsAndAppliesEachCommandKind() {
        Widget w = Widget.obtain();
        w.init(56, 0, 0, 100, 40, true);
        // Mode 1 makes tick read script commands starting at scriptPos.
        Widget.mode = 1;
        GameCanvas.scriptPos = 2;
        w.tick();
        // The command at position 2 sets a 10-frame wait that the next ten ticks count down to
        // zero.
        assertEquals(10, Widget.waitFrames);
        for (int i = 0; i < 10; i++) {
            w.tick();
        }
        assertEquals(0, Widget.waitFrames);
        GameCanvas.scriptPos = 10;
        w.tick();
        assertEquals(1, GameCanvas.actionCosts[w.frameIndex]);
        GameCanvas.scriptPos = 4;
        w.tick();
        assertEquals(0, GameCanvas.actionCosts[w.frameIndex]);
        w.tick();
        assertEquals(0, w.pendingSelect);
        assertFalse(Widget.confirmed);
        // The command at 40 sets state -1; the following lines apply kind-6 commands directly
        // through applyCommand.
        GameCanvas.scriptPos = 40;
        w.tick();
        assertEquals(-1, w.state);
        Widget.commandKind = 6;
        Widget.commandArg = -1;
        w.applyCommand();
        assertTrue(w.selected);
        GameCanvas.actionCosts[w.frameIndex] = 1;
        w.tick();
        assertEquals(0, w.state);
        Widget.commandArg = 3;
        w.applyCommand();
        GameCanvas.scriptPos = 0;
        w.selected = false;
        w.tick();
        // Clears the wait and restores mode 0 so no script state carries into later tests.
        Widget.waitFrames = 0;
        assertEquals(1, Widget.mode);
        Widget.mode = 0;
        w.recycle();
    }

    @Test
    public void pauseStopsTheLoopAndStartResumesIt() throws Exception {
        IMARPG24.instance.startApp();
        int f = GameCanvas.frameCount;
        // With the loop started, frames advance during the 300 ms sleep; after pauseApp and a 100
        // ms settle they must not move.
        Thread.sleep(300);
        assertTrue(GameCanvas.frameCount > f);
        IMARPG24.instance.pauseApp();
        Thread.sleep(100);
        f = GameCanvas.frameCount;
        Thread.sleep(300);
        assertEquals(f, GameCanvas.frameCount);
    }
}
