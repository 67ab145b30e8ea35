/*
 * Pooled tree of action nodes ticked by update, each node moving from waiting (status 0) through
 * starting (1) and running (2) to finished (3). The start work and the per-tick work go to
 * GameCanvas routines chosen by actionType. initPool must run before acquire, which pops a node
 * from a fixed 32-slot stack. init, setParams and addArg configure a node, addChild builds the
 * tree, and release returns a whole subtree to the stack. The static allSucceeded flag is cleared
 * by every acquire and by any update that returns false.
 */
package unnamed;

public final class BehaviorNode
implements GameConstants {
    int index;
    /**
     * Holds at most eight children. addChild has no bound check, so a ninth child throws
     * ArrayIndexOutOfBoundsException.
     */
    BehaviorNode[] children=new BehaviorNode[8];
    /**
     * Created with 74 entries by allocData and set back to null by clearState on release.
     */
    int[] data;
    int childCount=0;
    /**
     * Read by activate: only 0 moves the node out of status 0, and any other value leaves it
     * waiting on every update.
     */
    int param;
    int actionType;
    int paramA;
    int paramB;
    int paramC;
    /**
     * Stage of the two-step wait used by actionType 1.
     */
    int phase;
    /**
     * Set to 0 by init and restart, and incremented once per running tick.
     */
    int tick;
    /**
     * Read by update: 0 waiting to activate, 1 ready to start, 2 running, 3 finished.
     */
    int status;
    /**
     * setParams writes only slot 0, and addArg appends at argCount.
     */
    int[] args=new int[8];
    int argCount;
    int resultCount=0;
    /**
     * Slots 0 through poolTop hold the free nodes; the array stays null until initPool runs.
     */
    private static BehaviorNode[] pool=null;
    static int poolTop=0;
    static boolean allSucceeded;
    static int lastResult;
    
    private BehaviorNode() {
    }
    
    /**
     * Only the tree and argument bookkeeping are reset here; status, tick, phase and the params
     * keep their values until init.
     */
    private void clearState() {
        this.childCount=0;
        this.argCount=0;
        this.data=null;
    }
    
    /**
     * Follows children[0] down to a node without children, so it returns the leftmost leaf; a
     * childless node returns itself.
     */
    final BehaviorNode root() {
        BehaviorNode n=this;
        if (this.childCount>0) {
            for (n=this.children[0];n.childCount>0;n=n.children[0]) {
            }
        }
        return n;
    }
    
    /**
     * Runs its body once. poolTop 31 marks all 32 nodes as free.
     */
    static void initPool() {
        if (pool==null) {
            pool=new BehaviorNode[32];
            poolTop=31;
            for (int i=0;i<32;i++) {
                pool[i]=new BehaviorNode();
            }
        }
    }
    
    /**
     * Reads the slot before decrementing, so with poolTop at 0 the last free node is handed out
     * and poolTop becomes -1; the next call then throws. The node keeps its old state, so init
     * must follow.
     */
    static BehaviorNode acquire() {
        BehaviorNode node=pool[poolTop];
        poolTop--;
        BehaviorNode.allSucceeded=false;
        return node;
    }
    
    /**
     * Children go back depth-first before this node, and their slots are nulled. A node must not
     * be released twice, or the stack would hold it twice.
     */
    final void release() {
        for (int i=0;i<this.childCount;i++) {
            this.children[i].release();
            this.children[i]=null;
        }
        this.clearState();
        poolTop++;
        pool[poolTop]=this;
    }
    
    /**
     * Also true when there are no children.
     */
    final boolean allChildrenSucceeded() {
        boolean allDone=true;
        for (int i=0;i<this.childCount;i++) {
            if (this.children[i].status!=3) {
                allDone=false;
                break;
            }
        }
        return allDone;
    }
    
    final void addChild(BehaviorNode child) {
        this.children[this.childCount]=child;
        this.childCount++;
    }
    
    /**
     * Returns true only when this node has finished and every child's update also returned true.
     * The &= operator does not short-circuit, so all children are ticked even after one returns
     * false. A node moves at most one status step per call: a childless node with actionType 0 and
     * param 0 first returns true on the fourth call.
     */
    final boolean update() {
        boolean act=false;
        switch (this.status) {
            case 0: {
                this.activate();
                break;
            }
            case 1: {
                this.dispatchAction();
                break;
            }
            case 2: {
                this.dispatchRunning();
                break;
            }
            case 3: {
                act=true;
            }
        }
        for (int i=0;i<this.childCount;i++) {
            act&=this.children[i].update();
        }
        if (!act) {
            BehaviorNode.allSucceeded=false;
        }
        return act;
    }
    
    private void activate() {
        switch (this.param) {
            case 0: {
                this.status=1;
            }
        }
    }
    
    private void dispatchAction() {
        // status is set before the handler runs, so a handler that sets status itself has the
        // final say. The line after prints the action type on every start.
        this.status=2;
        System.out.println(new StringBuffer().append("m_type").append(this.actionType).toString());
        switch (this.actionType) {
            case 0: {
                GameCanvas.handleMoveStep(this);
                break;
            }
            case 1: {
                GameCanvas.holdSecondChild(this);
                break;
            }
            case 2: {
                GameCanvas.startSequence(this);
                break;
            }
            case 3: {
                GameCanvas.startAttackStep(this);
                break;
            }
            case 4: {
                GameCanvas.clearBattleText(this);
                break;
            }
            case 5: {
                GameCanvas.startEnemyAttack(this);
                break;
            }
            case 6: {
                GameCanvas.advanceTurn(this);
                break;
            }
            case 7: {
                GameCanvas.chooseEnemyTargets(this);
                break;
            }
            case 8: {
                GameCanvas.updateFighterStep(this);
                break;
            }
            case 9: {
                GameCanvas.applyBonusStep(this);
                break;
            }
            case 10: {
                GameCanvas.finishAttackStep(this);
                break;
            }
            case 11: {
                GameCanvas.placeUnits(this);
                break;
            }
            case 12: {
                GameCanvas.resetTimerStep();
                break;
            }
            case 13: {
                GameCanvas.showBattleText(this);
                break;
            }
            case 14: {
                GameCanvas.startSinking(this);
                break;
            }
            case 15: {
                GameCanvas.resetIndexStep(this);
                break;
            }
            case 16: {
                GameCanvas.updateWaitStep(this);
            }
        }
    }
    
    /**
     * actionTypes 0 and 8 finish on their first running tick; for the other types the GameCanvas
     * routine decides.
     */
    private void dispatchRunning() {
        switch (this.actionType) {
            case 0: {
                this.status=3;
                break;
            }
            case 1: {
                // Once every child has finished, child 1 is restarted. The node finishes only when
                // all children have finished again. The early returns keep tick from being counted
                // twice.
                switch (this.phase) {
                    case 0: {
                        if (this.allChildrenSucceeded()) {
                            this.children[1].restart();
                            this.phase=1;
                        }
                        this.tick++;
                        return;
                    }
                    case 1: {
                        if (this.allChildrenSucceeded()) {
                            this.status=3;
                        }
                        this.tick++;
                        return;
                    }
                }
                break;
            }
            case 2: {
                GameCanvas.runSequence(this);
                break;
            }
            case 3: {
                GameCanvas.checkDone(this);
                break;
            }
            case 4: {
                GameCanvas.walkPartyBack(this);
                break;
            }
            case 5: {
                GameCanvas.updateAttack(this);
                break;
            }
            case 6: {
                GameCanvas.finishRunning(this);
                break;
            }
            case 7: {
                GameCanvas.finishRunning(this);
                break;
            }
            case 8: {
                this.status=3;
                break;
            }
            case 9: {
                GameCanvas.finishRunning(this);
                break;
            }
            case 10: {
                GameCanvas.walkPartyBack(this);
                break;
            }
            case 11: {
                GameCanvas.finishRunning(this);
                break;
            }
            case 12: {
                GameCanvas.updateCountdownStep(this);
                break;
            }
            case 13: {
                GameCanvas.hideBattleText(this);
                break;
            }
            case 14: {
                GameCanvas.sinkDeadEnemies(this);
                break;
            }
            case 15: {
                GameCanvas.finishRunning(this);
                break;
            }
            case 16: {
                GameCanvas.waitHitEnd(this);
            }
        }
        // Runs after the handler, so a handler sees tick 0 on its first running tick.
        ++this.tick;
    }
    
    /**
     * Slots past 0 keep their earlier contents, and a later addArg writes at the given argCount.
     */
    final void setParams(int paramA,int paramB,int paramC,int firstArg,int argCount) {
        this.paramA=paramA;
        this.paramB=paramB;
        this.paramC=paramC;
        this.args[0]=firstArg;
        this.argCount=argCount;
    }
    
    /**
     * Must follow acquire, because release does not reset these fields.
     */
    final void init(int actionType,int param) {
        this.actionType=actionType;
        this.param=param;
        this.status=0;
        this.resultCount=0;
        this.tick=0;
        this.phase=0;
    }
    
    final void allocData() {
        this.data=new int[74];
    }
    
    /**
     * Status 1 makes the next update run the start handler again through dispatchAction.
     */
    final void restart() {
        this.status=1;
        this.tick=0;
    }
    
    final void addArg(int arg) {
        this.args[this.argCount]=arg;
        this.argCount++;
    }
}
