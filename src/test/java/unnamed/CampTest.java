/*
 * Walks the camp screens of a fresh game led by hero 1: the entry list, items, equipment, skills,
 * hiring and the journal. Each test presses keys through Play and reads widget trees, item lists
 * and party arrays from the shared static state, so it relies on the new game rebuilding that
 * state before each test.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class CampTest {
    @Before
    public void newGame() throws Exception {
        Play.newGame(1, 2);
    }

    @Test
    public void newGameSetsTheLeaderAndOpensTheCamp() {
        // Hero 1 leads the party and hero 0 follows, two members in all.
        assertEquals(2, Play.root().type);
        assertEquals(2, GameCanvas.partySize);
        assertEquals(1, GameCanvas.partyMembers[0]);
        assertEquals(0, GameCanvas.partyMembers[1]);
    }

    @Test
    public void campEntriesOpenAndBackReturnsThenAsksForTheTitle() {
        // Screen types of the six camp entries, in list order from the top.
        int[] types = { 7, 6, 10, 8, 11, 3 };
        for (int i = 0; i < 6; i++) {
            // Moves down i times from the first entry, so the camp must come back with its cursor
            // on top after each BACK.
            for (int k = 0; k < i; k++) {
                Play.key(Play.DOWN, 1);
            }
            Play.key(Play.FIRE, 2);
            assertEquals(types[i], Play.root().type);
            Play.key(Play.BACK, 2);
            assertEquals(2, Play.root().type);
        }
        // BACK on the camp shows the confirm in child 1; confirming it leads to the title, type 1.
        Play.key(Play.BACK, 1);
        assertTrue(Play.root().children[1].visible);
        Play.key(Play.FIRE, 3);
        assertEquals(1, Play.root().type);
    }

    @Test
    public void usingAnItemHealsAndTheEmptyEntryLeavesTheList() {
        Unit mira = GameCanvas.units[1];
        // Starts at 10 hit points so the three heals below can be traced to the cap.
        mira.stats[0] = 10;
        Play.key(Play.FIRE, 2);
        for (int n = 3; n > 0; n--) {
            Play.key(Play.FIRE, 1);
            Play.key(Play.FIRE, 2);
            assertEquals(3, Play.root().activeChild);
            Play.key(Play.FIRE, 1);
            Play.key(Play.FIRE, 1);
            Widget result = Play.root().children[5];
            assertTrue(result.visible);
            assertEquals(14, result.params[0]);
            // Each use adds 50 up to the 90 maximum: n=3 gives 60, then n=2 gives 110, capped at
            // 90, and n=1 stays at 90.
            assertEquals(Math.min(90, 10 + 50 * (4 - n)), result.params[2]);
            Play.key(Play.FIRE, 2);
        }
        assertEquals(90, mira.stats[0]);
        // After the third use, item key 0 is gone from the list and key 5 becomes the first entry.
        assertNull(GameCanvas.itemLists[0].findByKey(0));
        assertEquals(5, GameCanvas.itemLists[0].next.key);
    }

    @Test
    public void anEmptiedGridConfirmsNothing() {
        // Flag 1 subtracts, as CoreTest shows, so two each of keys 0 and 5 are taken out before
        // the grid opens.
        PoolNode.addToChain(GameCanvas.itemLists[0], 0, 1, 2, 0, 0);
        PoolNode.addToChain(GameCanvas.itemLists[0], 5, 1, 2, 0, 0);
        Play.key(Play.FIRE, 2);
        Play.key(Play.FIRE, 1);
        Play.key(Play.FIRE, 2);
        Play.key(Play.FIRE, 1);
        Play.key(Play.FIRE, 1);
        Play.key(Play.FIRE, 2);
        assertEquals(0, Play.root().children[2].itemCount);
        Play.key(Play.FIRE, 1);
        Play.key(Play.FIRE, 2);
        // With the grid empty, the confirm in child 3 must not appear.
        assertFalse(Play.root().children[3].visible);
    }

    @Test
    public void aChildScreenAddsNoTitleOverItsParents() {
        Play.key(Play.FIRE, 2);
        int[] alone = titleStrip();
        Play.key(Play.FIRE, 1);
        Play.key(Play.FIRE, 2);
        assertEquals(3, Play.root().activeChild);
        assertArrayEquals(alone, titleStrip());
    }

    /**
     * Paints the root onto a 320x240 image and reads the 176x14 pixel band at (72,34), where a
     * screen title would be drawn.
     */
    static int[] titleStrip() {
        Image img = Image.createImage(320, 240);
        Play.root().paint(img.getGraphics());
        int[] px = new int[176 * 14];
        img.getRGB(px, 0, 176, 72, 34, 176, 14);
        return px;
    }

    @Test
    public void equippingChangesTheNumbersAndSwapsTheEntries() {
        Unit mira = GameCanvas.units[1];
        Play.key(Play.DOWN, 1);
        Play.key(Play.FIRE, 2);
        Play.key(Play.FIRE, 1);
        // The nested list for the first slot holds two entries.
        assertEquals(2, Play.root().children[2].children[2].itemCount);
        // Key code 42 is the MIDP star key; each press toggles the detail sub-widget.
        Play.key(42, 1);
        assertTrue(Play.root().children[2].children[2].subWidget.visible);
        Play.key(42, 1);
        assertFalse(Play.root().children[2].children[2].subWidget.visible);
        // With config bit 4 set, the detail shows again on its own within 12 frames; the bit is
        // cleared afterwards so later tests see the default.
        GameCanvas.configFlags |= 4;
        Play.frames(12);
        assertTrue(Play.root().children[2].children[2].subWidget.visible);
        GameCanvas.configFlags &= ~4;
        Play.key(Play.RIGHT, 1);
        Play.key(Play.FIRE, 2);
        assertTrue(Play.root().children[3].visible);
        Play.key(Play.FIRE, 2);
        assertEquals(1, mira.equipped[0]);
        // Equipping item 1 raises attack (stats[4]) to 18 and takes the item out of list 2;
        // equipping item 0 returns it to 14 and puts item 1 back.
        assertEquals(18, mira.stats[4]);
        assertNull(GameCanvas.itemLists[2].findByKey(1));
        Play.key(Play.FIRE, 1);
        Play.key(Play.FIRE, 2);
        Play.key(Play.FIRE, 2);
        assertEquals(0, mira.equipped[0]);
        assertEquals(14, mira.stats[4]);
        assertNotNull(GameCanvas.itemLists[2].findByKey(1));
        assertEquals("Bronze sword", GameCanvas.wraps[Play.root().children[4].textId][0]);
    }

    @Test
    public void skillsFollowTheMemberTabAndShowTheDetail() {
        Play.key(Play.DOWN, 1);
        Play.key(Play.DOWN, 1);
        Play.key(Play.FIRE, 2);
        // The list opens on the leader, key 1, and RIGHT moves it to member 0.
        assertEquals(1, Play.root().head.key);
        Play.key(Play.RIGHT, 2);
        assertEquals(0, Play.root().head.key);
        assertEquals(0, Play.root().children[2].params[1]);
        Play.key(Play.FIRE, 1);
        assertEquals(1, Play.root().activeChild);
        Play.key(Play.FIRE, 1);
        assertEquals(-1, Play.root().activeChild);
    }

    @Test
    public void hiringMovesARosterMemberIntoTheParty() {
        for (int i = 0; i < 3; i++) {
            Play.key(Play.DOWN, 1);
        }
        Play.key(Play.FIRE, 2);
        // The roster's first entry is member 2, the one hired below.
        assertEquals(2, Play.root().children[0].head.key);
        Play.key(Play.FIRE, 2);
        assertEquals(2, Play.root().activeChild);
        Play.frames(10);
        Widget page = Play.root().children[2].children[0];
        assertTrue(page.visible);
        Play.key(Play.FIRE, 1);
        // Hiring appends to the party: size 3 with member 2 in the third slot, and the roster list
        // ends up empty.
        assertEquals(3, GameCanvas.partySize);
        assertEquals(2, GameCanvas.partyMembers[2]);
        Play.key(Play.FIRE, 5);
        assertEquals(-1, Play.root().activeChild);
        assertEquals(0, Play.root().children[0].itemCount);
    }

    @Test
    public void aMemberInThePartyIsNotHiredAgain() {
        Play.open(8);
        // The keys and the frames after each are paired by index; the sequence tries to hire again
        // through the roster after a first hire.
        int[] keys = { Play.FIRE, Play.FIRE, Play.LEFT, Play.LEFT, Play.UP, -6, Play.FIRE, Play.DOWN, Play.LEFT, Play.RIGHT, Play.FIRE };
        int[] frames = { 1, 2, 2, 3, 3, 3, 3, 2, 2, 1, 3 };
        for (int i = 0; i < keys.length; i++) {
            Play.key(keys[i], frames[i]);
        }
        // Three, not four, so the same member was not added twice.
        assertEquals(3, GameCanvas.partySize);
    }

    @Test
    public void aPickAsTheMemberTabChangesIsDroppedWithTheList() {
        Play.open(8);
        Play.key(Play.FIRE, 12);
        Play.key(Play.FIRE, 6);
        Play.open(10);
        // Presses RIGHT while the member tab changes, then confirms and backs out; reaching the
        // camp again shows the dropped pick left nothing pending.
        Play.key(Play.RIGHT, 40);
        Play.key(Play.RIGHT, 1);
        Play.key(Play.FIRE, 1);
        Play.key(Play.BACK, 3);
        assertEquals(2, Play.root().type);
    }

    @Test
    public void aNewGameGivesBackWhatTheLastOneTook() {
        // Pool top before the game is left; starting another new game must bring it back to the
        // same value.
        int free = PoolNode.poolTop;
        Play.key(Play.BACK, 1);
        Play.key(Play.FIRE, 3);
        Play.key(Play.FIRE, 3);
        Play.key(Play.FIRE, 2);
        Play.key(Play.FIRE, 3);
        assertEquals(2, Play.root().type);
        assertEquals(free, PoolNode.poolTop);
    }

    @Test
    public void journalTabsFilterAndOpenTheStatusAndNames() {
        for (int i = 0; i < 5; i++) {
            Play.key(Play.DOWN, 1);
        }
        Play.key(Play.FIRE, 2);
        Widget list = Play.root().children[0];
        // Two entries on the first tab, one with key 2 on the next, and the status panel follows
        // it with params[1] 2.
        assertEquals(2, list.itemCount);
        Play.key(Play.RIGHT, 1);
        assertEquals(1, list.itemCount);
        assertEquals(2, list.head.key);
        assertEquals(2, Play.root().children[1].params[1]);
        Play.key(Play.FIRE, 1);
        assertEquals(3, Play.root().activeChild);
        Play.key(Play.FIRE, 1);
        Play.key(Play.RIGHT, 1);
        Play.key(Play.RIGHT, 1);
        assertTrue(Play.root().children[4].visible);
        Play.key(Play.FIRE, 1);
        assertEquals(4, Play.root().activeChild);
    }
}
