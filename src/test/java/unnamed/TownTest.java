/*
 * These tests drive the town screens with simulated key presses through Play, then check the
 * widget tree under Play.root() and the static GameCanvas fields such as gold, item lists, units
 * and panel. Each test reaches a place with the enter helper and compares gold and list entries
 * before and after an action. Several tests set gold or clear an item list first, so the outcome
 * depends on that setup.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class TownTest {
    @Before
    public void newGameToTown() throws Exception {
        // JUnit runs this before every test, so each test begins with its own Play.newGame call
        // rather than with what an earlier test left.
        Play.newGame(0, 11);
    }

    /** Walks to place p of the town (tab, then row) and enters it. */
    static void enter(int tab, int row) {
        // Tab moves come before row moves, so the row index counts within the tab reached;
        // enter(1, 1) presses RIGHT once and DOWN once, then FIRE.
        for (int i = 0; i < tab; i++) {
            Play.key(Play.RIGHT, 1);
        }
        for (int i = 0; i < row; i++) {
            Play.key(Play.DOWN, 1);
        }
        Play.key(Play.FIRE, 2);
    }

    @Test
    public void townTabsListThePlacesAndBackGoesToTheCamp() {
        assertEquals(3, Play.root().children[0].itemCount);
        assertEquals(0, Play.root().children[1].params[1]);
        Play.key(Play.RIGHT, 1);
        Play.key(Play.DOWN, 2);
        assertEquals(4, Play.root().children[0].head.key);
        assertEquals(4, Play.root().children[1].params[1]);
        Play.key(Play.BACK, 2);
        assertEquals(2, Play.root().type);
    }

    @Test
    public void buyingTakesGoldAndAddsTheEntriesUnlessTheGoldIsShort() {
        enter(0, 0);
        assertEquals(4, Play.root().type);
        Play.key(Play.FIRE, 2);
        Widget buy = Play.root().children[0];
        assertEquals(3, buy.activeChild);
        Play.key(Play.UP, 1);
        Play.key(Play.FIRE, 2);
        assertEquals(60, GameCanvas.gold);
        assertEquals(5, GameCanvas.itemLists[0].findByKey(0).amount);
        assertEquals(64, GameCanvas.panel.type);
        Play.frames(22);
        Play.key(Play.FIRE, 2);
        // Ten UP presses move the cursor to an entry whose cost is 8; this purchase is expected to
        // change nothing, so gold stays 60 and the amount stays 5.
        for (int i = 0; i < 10; i++) {
            Play.key(Play.UP, 1);
        }
        assertEquals(8, GameCanvas.actionCosts[buy.children[3].frameIndex]);
        Play.key(Play.FIRE, 2);
        assertEquals(60, GameCanvas.gold);
        assertEquals(4, buy.activeChild);
        Play.key(Play.FIRE, 2);
        // The FIRE after the failed purchase hides the buy widget.
        assertFalse(buy.visible);
        assertEquals(5, GameCanvas.itemLists[0].findByKey(0).amount);
    }

    @Test
    public void sellingAddsGoldAndTheLastOneLeavesTheList() {
        enter(0, 1);
        assertEquals(26, Play.root().type);
        Play.key(Play.DOWN, 1);
        Play.key(Play.FIRE, 1);
        assertEquals(115, GameCanvas.gold);
        assertNull(GameCanvas.itemLists[7].findByKey(1));
        assertEquals(1, Play.root().itemCount);
        // Clears the panel left by the sale before the next key press.
        GameCanvas.panel = null;
        Play.key(Play.FIRE, 1);
        assertEquals(1, GameCanvas.itemLists[7].findByKey(0).amount);
    }

    @Test
    public void learningAddsTheSkillToTheLeaderForItsPrice() {
        // Gold is set to 150, and 30 remains after learning, so the skill picked with DOWN then
        // FIRE costs 120.
        GameCanvas.gold = 150;
        enter(0, 2);
        assertEquals(37, Play.root().type);
        Widget list = Play.root().children[0];
        assertEquals(2, list.itemCount);
        Play.key(Play.DOWN, 1);
        Play.key(Play.FIRE, 2);
        assertEquals(30, GameCanvas.gold);
        assertNotNull(GameCanvas.units[0].skills.findByKey(2));
        // The learned skill leaves the list, dropping the count from 2 to 1; the FIRE after that
        // changes no gold.
        assertEquals(1, list.itemCount);
        GameCanvas.panel = null;
        Play.key(Play.FIRE, 2);
        assertEquals(30, GameCanvas.gold);
        assertEquals(1, Play.root().activeChild);
    }

    @Test
    public void theMarketWithNothingToSellIsNotOpened() {
        // Drops list 7's chain and unlinks it from its head, so the market at row 1 has nothing to
        // sell and entering it leaves screen type 11 in place.
        GameCanvas.itemLists[7].releaseChain();
        GameCanvas.itemLists[7].next = null;
        enter(0, 1);
        assertEquals(11, Play.root().type);
        assertEquals(64, GameCanvas.panel.type);
    }

    @Test
    public void theSmithListsEverySlotGroupAndEquipmentOpensAfterIt() {
        enter(1, 0);
        for (int i = 0; i < 4; i++) {
            Play.key(Play.DOWN, 1);
        }
        assertEquals(5, Play.root().children[2].head.key);
        Play.key(Play.BACK, 2);
        Play.key(Play.BACK, 2);
        Play.key(Play.DOWN, 1);
        Play.key(Play.FIRE, 2);
        assertEquals(6, Play.root().type);
    }

    @Test
    public void smithUpgradesAfterTheConfirmForThePriceItShows() {
        GameCanvas.gold = 500;
        enter(1, 0);
        assertEquals(9, Play.root().type);
        Play.key(Play.FIRE, 1);
        Play.key(Play.RIGHT, 2);
        Play.key(Play.FIRE, 2);
        assertTrue(Play.root().children[3].visible);
        Play.key(Play.FIRE, 1);
        assertEquals(10, GameCanvas.itemLists[2].findByKey(1).extraTwo);
        // From 500 gold the first upgrade leaves 320, so it cost 180.
        assertEquals(320, GameCanvas.gold);
        Play.key(Play.FIRE, 2);
        Play.key(Play.FIRE, 2);
        // The price is read from the confirm widget's third param before confirming, so the check
        // follows whatever cost is shown rather than a fixed number.
        int shown = GameCanvas.upgradeCost(Play.root().children[3].params[2]);
        Play.key(Play.FIRE, 1);
        assertEquals(320 - shown, GameCanvas.gold);
    }

    @Test
    public void workshopMakesNFromItsParts() {
        enter(1, 1);
        assertEquals(32, Play.root().type);
        Play.key(Play.FIRE, 2);
        Play.key(Play.UP, 1);
        Play.key(Play.FIRE, 2);
        assertEquals(1, GameCanvas.itemLists[4].findByKey(0).amount);
        assertEquals(5, GameCanvas.itemLists[0].findByKey(0).amount);
        GameCanvas.panel = null;
        Play.key(Play.FIRE, 2);
        Play.key(Play.FIRE, 2);
        assertEquals(4, Play.root().activeChild);
        assertEquals(1, GameCanvas.itemLists[4].findByKey(0).amount);
    }

    @Test
    public void aMessageLeavesTheCursorOfTheScreenUnderIt() {
        for (int i = 0; i < 2; i++) {
            Play.open(6);
            Play.key(Play.BACK, 40);
        }
        Play.open(11);
        enter(1, 1);
        Play.key(Play.RIGHT, 3);
        Play.key(Play.FIRE, 3);
        Play.key(Play.FIRE, 45);
        // After the message closes, the grid under it still holds its own cursor: its frame maps
        // to cost 1 and its head is the node two links past list 3's start.
        Widget grid = Play.root().children[0];
        assertEquals(1, GameCanvas.actionCosts[grid.frameIndex]);
        assertSame(GameCanvas.itemLists[3].next.next, grid.head);
    }
}
