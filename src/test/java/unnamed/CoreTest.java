/*
 * Checks the title screen, the shared menu key protocol, the ordered item chain and text wrapping.
 * Each test boots the game once per JVM and reopens the title.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CoreTest {
    @Before
    public void setUp() throws Exception {
        Play.boot();
        Play.open(1);
    }

    @Test
    public void startsOnTheTitle() throws Exception {
        assertEquals(1, GameCanvas.root.type);
        assertEquals(7, GameCanvas.root.itemCount);
        assertEquals("New game", GameCanvas.getText(0));
    }

    @Test
    public void menuProtocolMovesWrapsConfirmsAndGoesBack() {
        Widget t = GameCanvas.root;
        Play.key(Play.RIGHT, 1);
        // RIGHT moves to the frame whose cost is 1 and sets state 5; two LEFT presses wrap the
        // other way to the frame with cost 6.
        assertEquals(1, GameCanvas.actionCosts[t.frameIndex]);
        assertEquals(5, t.state);
        Play.key(Play.LEFT, 1);
        Play.key(Play.LEFT, 1);
        assertEquals(6, GameCanvas.actionCosts[t.frameIndex]);
        Play.key(Play.LEFT, 1);
        assertEquals(4, t.state);
        Play.key(Play.LEFT, 1);
        Play.key(Play.LEFT, 1);
        Play.key(Play.LEFT, 1);
        // FIRE only records pendingSelect 2; the screen changes to type 47 on the next frame, and
        // BACK then sets state -1.
        Play.key(Play.FIRE, 1);
        assertEquals(2, t.pendingSelect);
        Play.frames(1);
        assertEquals(47, GameCanvas.root.type);
        Play.key(Play.BACK, 1);
        assertEquals(-1, GameCanvas.root.state);
    }

    @Test
    public void addToChainKeepsKeyOrderAndDropsEmptyEntries() {
        PoolNode head = PoolNode.acquire();
        head.key = -1;
        PoolNode.addToChain(head, 5, 0, 2, 0, 0);
        PoolNode.addToChain(head, 1, 0, 1, 0, 0);
        // Adding 3 more of key 5 merges into the existing entry (2+3=5) instead of making a second
        // one, while key 1 stays ahead in ascending order.
        PoolNode.addToChain(head, 5, 0, 3, 0, 0);
        assertEquals(1, head.next.key);
        assertEquals(5, head.next.next.key);
        assertEquals(5, head.next.next.amount);
        // Flag 1 subtracts, so key 1 drops from 1 to 0 and its entry is unlinked.
        PoolNode.addToChain(head, 1, 1, 1, 0, 0);
        assertEquals(5, head.next.key);
        assertNull(head.next.next);
        PoolNode.addToChain(head, 7, 1, 4, 0, 0);
        assertEquals(2, head.next.count());
    }

    @Test
    public void wrapTextBreaksALongTextWithinTheWidth() {
        String s = "The road to the old mill is long and the river runs fast beside it";
        String[] lines = GameCanvas.wraps[GameCanvas.wrapText(s, 100, 1)];
        assertTrue(lines.length > 2);
        for (int i = 0; i < lines.length; i++) {
            // The line text is the failure message, so a line that is too wide shows which one.
            assertTrue(lines[i], GameConstants.font.stringWidth(lines[i]) <= 100);
        }
        // Mode 0 keeps the whole text on a single line.
        assertEquals(1, GameCanvas.wraps[GameCanvas.wrapText(s, 100, 0)].length);
    }
}
