/*
 * Drives whole battles through the Play helpers, pressing keys and stepping frames on the shared
 * static game state, then checks rewards, loss handling, targeting and the behaviour-node
 * statuses. Each test starts from a fresh game opened on screen type 38, where FIRE held for 13
 * frames reaches battle screen type 48.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class BattleTest {
    @Before
    public void newGameToMissions() throws Exception {
        Play.newGame(0, 38);
    }

    /** Gives orders with fire and lets the rounds play until the battle ends. */
    static int play() {
        // Capped at 3000 iterations so a stuck battle cannot hang the run. It stops on root type
        // 49 or 52, the types the won and lost tests expect, and returns the last type for the
        // assertion.
        for (int i = 0; i < 3000 && Play.root().type != 49 && Play.root().type != 52; i++) {
            // Keys go in only while no round is running and no screen change is pending; during a
            // round only frames advance.
            if (GameCanvas.round == null && GameCanvas.nextType < 0) {
                Play.key(Play.FIRE, 1);
            } else {
                Play.frames(1);
            }
        }
        return Play.root().type;
    }

    @Test
    public void aBattleIsWonWithTheKeysAndPaysItsRewards() {
        Play.key(Play.FIRE, 13);
        assertEquals(48, Play.root().type);
        assertEquals(3, GameCanvas.foes[0]);
        // Confirms the first order, waits 20 frames, then backs out; the next lines expect a round
        // to have started with orders[2] still -1.
        Play.key(Play.FIRE, 2);
        Play.frames(20);
        Play.key(Play.BACK, 1);
        assertNotNull(GameCanvas.round);
        assertEquals(-1, GameCanvas.orders[2]);
        assertEquals(49, play());
        // stats[0] is hit points, so the foe in unit slot 3 must have been brought to zero.
        assertEquals(0, GameCanvas.units[3].stats[0]);
        Play.key(Play.FIRE, 2);
        assertEquals(34, Play.root().type);
        // Rewards are checked after the result screen closes: gold, three of item key 0 in list 7,
        // and 10 in the leader's stats[7].
        assertEquals(130, GameCanvas.gold);
        assertEquals(3, GameCanvas.itemLists[7].findByKey(0).amount);
        assertEquals(10, GameCanvas.units[0].stats[7]);
        Play.key(Play.FIRE, 2);
        assertEquals(2, Play.root().type);
    }

    @Test
    public void aBattleIsLostThenRetriedOrLeft() {
        Play.key(Play.FIRE, 13);
        // Both members are left with 1 hit point so the enemy's round ends the battle as a loss.
        GameCanvas.units[0].stats[0] = 1;
        GameCanvas.units[1].stats[0] = 1;
        // No key is pressed; 340 frames let the orders timer run out, so a round must start on its
        // own.
        Play.frames(340);
        assertNotNull(GameCanvas.round);
        assertEquals(52, play());
        Play.frames(1);
        assertEquals(6, Play.root().paramCount);
        assertEquals(0, Play.root().params[2]);
        Play.key(Play.FIRE, 2);
        assertEquals(65, Play.root().type);
        // Retrying returns to battle type 48 with the leader healed back to 120 and the battle
        // index unchanged.
        Play.key(Play.FIRE, 12);
        assertEquals(48, Play.root().type);
        assertEquals(120, GameCanvas.units[0].stats[0]);
        assertEquals(0, GameCanvas.battleIndex);
        GameCanvas.units[0].stats[0] = 1;
        GameCanvas.units[1].stats[0] = 1;
        assertEquals(52, play());
        Play.key(Play.FIRE, 2);
        // On the second loss, moving right before confirming picks leaving, which ends at the camp
        // with inBattle cleared.
        Play.key(Play.RIGHT, 1);
        Play.key(Play.FIRE, 2);
        assertEquals(2, Play.root().type);
        assertFalse(GameCanvas.inBattle);
    }

    @Test
    public void backFromTheTargetReturnsToTheCommands() {
        Play.key(Play.FIRE, 13);
        Play.key(Play.FIRE, 2);
        Play.frames(20);
        Play.key(Play.FIRE, 1);
        assertEquals(2, Play.root().activeChild);
        Play.key(Play.BACK, 1);
        Play.key(Play.FIRE, 1);
        assertTrue(Play.root().children[2].visible);
    }

    /** Fire or back on the frame the orders timer runs out: its default orders start one round, played to the end. */
    @Test
    public void aKeyOnTheFrameTheOrdersTimerRunsOutStartsOneRound() throws Exception {
        // The same scenario runs once for FIRE and once for BACK, each on a new game.
        for (int code : new int[] { Play.FIRE, Play.BACK }) {
            Play.newGame(0, 38);
            Play.key(Play.FIRE, 13);
            Play.key(Play.FIRE, 2);
            // Steps frame by frame so the key lands exactly on the frame where the orders timer
            // reaches zero.
            while (Play.root().children[1].timer != 0) {
                Play.frames(1);
            }
            Play.key(code, 1);
            assertNotNull(GameCanvas.round);
            assertEquals(49, play());
        }
    }

    @Test
    public void aNodeRunsItsStatusesAndASequenceWaitsOnItsChildren() {
        // Builds a sequence node of type 2 with two children of types 12 and 6, all unattached to
        // a screen.
        BehaviorNode seq = GameCanvas.node(null, 2, 0, 0, 0, 0);
        BehaviorNode first = GameCanvas.node(seq, 12, 1, 0, 0, 0);
        BehaviorNode second = GameCanvas.node(seq, 6, 1, 0, 0, 0);
        assertEquals(0, seq.status);
        // Status goes 0, then 1 on the first update, then 2 with the first child also at 2.
        seq.update();
        assertEquals(1, seq.status);
        seq.update();
        assertEquals(2, seq.status);
        assertEquals(2, first.status);
        // For eight updates the sequence reports not done and the second child stays at status 0,
        // so it waits until the first child reaches 3.
        for (int i = 0; i < 8; i++) {
            assertFalse(seq.update());
            assertEquals(0, second.status);
        }
        assertEquals(3, first.status);
        boolean done = false;
        // At most six more updates are allowed for the second child to finish and the sequence to
        // report done.
        for (int i = 0; i < 6 && !done; i++) {
            done = seq.update();
        }
        assertTrue(done);
        assertEquals(3, second.status);
        seq.release();
    }

    @Test
    public void aDeadMemberTakesNoTurnAndAnEnemyDownIsNotTargeted() {
        Play.key(Play.FIRE, 13);
        // Member 1 starts dead, so only the leader should act in the round.
        GameCanvas.units[1].stats[0] = 0;
        // Confirms in steps of 2 frames, at most ten times, until a round begins.
        for (int i = 0; i < 10 && GameCanvas.round == null; i++) {
            Play.key(Play.FIRE, 2);
        }
        assertEquals(-1, GameCanvas.cursorTargets[0]);
        while (GameCanvas.round != null) {
            Play.frames(1);
        }
        // A single 13-point loss from 40 leaves 27, showing that only one attacker struck.
        assertEquals(40 - (14 - 1), GameCanvas.units[3].stats[0]);
        assertEquals(114, GameCanvas.units[0].stats[0]);
    }
}
