/*
 * Pooled tree of on-screen panels. Each Widget holds its bounds, a nine-slice border layout, a
 * cursor slot and its children, and it hands per-frame input and drawing to GameCanvas according
 * to its integer type. initPool() must run before obtain(), because builders take their children
 * from the 32-entry static pool and recycle() returns a whole subtree to it. Each frame, tick()
 * follows activeChild links down to the widget that has focus. That widget runs update() to turn
 * key input into a movement state, then runs its type handler. paint() draws the widget itself,
 * then its popup subWidget, then its children in the order they were added.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对话框
 */
public final class Widget implements GameConstants {
    /**
     * Owner in the tree; it is null for a top-level panel. dismiss() and show() write to its
     * activeChild to hand focus back or to take it.
     */
    Widget parent;
    /**
     * Has a fixed capacity of eight, set in the constructor. addChild() does not grow it, so a
     * ninth child throws ArrayIndexOutOfBoundsException.
     */
    Widget[] children;
    /**
     * Single popup attached to this widget. It is painted after this widget and before the
     * children, and its visibility is driven by updateVisibility() from tick(). resetState()
     * resets its counters along with this one's, and recycle() returns it to the pool.
     */
    Widget subWidget;
    /**
     * Number of filled slots in children; entries at or above this count are unused.
     */
    int childCount;
    /**
     * 类型
     */
    int type;
    /**
     * 是否可见
     */
    boolean visible;
    /**
     * Index into GameCanvas.actionCosts of the slot that holds this widget's cursor value.
     * update() compares that slot before and after polling, and setType() zeroes it once building
     * is done. clearRefs() sets it back to 0.
     */
    int frameIndex;
    /**
     * Read only by dismiss() on a widget with no parent; when true, dismiss() calls
     * GameCanvas.releasePanel().
     */
    boolean needsReset;
    /**
     * 数据
     */
    int extra;
    /**
     * Result of the last update(): 0 means no move, 4 the cursor decreased, 5 it increased, 6 jump
     * to end, and -1 closing. The scrolling handlers branch on it, and scrollGrid() also sets 4
     * and 5 itself.
     */
    int state;
    /**
     * Index of the child that currently receives tick(); -1 means this widget processes input
     * itself.
     */
    int activeChild;
    /**
     * Toggled by applyCommand() kind 6. While it is true in mode 1 or 2, update() skips polling,
     * so the cursor cannot change.
     */
    boolean selected;

    /**
     * One-shot flag. When a focused widget finishes its tick, it clears this together with
     * confirmed and backPressed, so those two last only until the end of that tick.
     */
    static boolean actionPending = false;
    /**
     * 命令类型
     */
    static int commandKind = -1;
    /**
     * 命令参数
     */
    static int commandArg = -1;
    /**
     * Set by applyCommand() kind 2 and cleared by tick() once actionPending is seen.
     */
    static boolean confirmed = false;
    /**
     * Set by applyCommand() kind 3; in modes 1 and 2, update() uses it as its tap input.
     */
    static boolean backPressed = false;
    /**
     * 等待
     */
    static int waitFrames = 0;
    /**
     * Integer arguments for the type's draw and update code. They are filled either by
     * appendParam() or by index after allocParams(). Builders write slots 0 to 4 of type 14
     * children directly, which relies on buildInfoBox() having allocated eight.
     */
    int[] params;
    /**
     * Count of values added through appendParam(); writes by index do not change it.
     */
    int paramCount;
    /**
     * 剩余时间
     */
    int timer;
    /**
     * Position in the parent's children array; show() copies it into the parent's activeChild.
     */
    int indexInParent;
    /**
     * 区域
     */
    int[] bounds;
    /**
     * 9格图片参数
     */
    int[] layoutInfo;
    /**
     * 选项总数
     */
    int itemCount;
    /**
     * 可见选项数
     */
    int visibleRows;
    /**
     * Set to -1 by show() and setType(). update() copies GameCanvas.confirmedIndex into it while
     * the widget is not closing, and scrollGrid() ignores movement while it is not negative.
     */
    int pendingSelect;
    /**
     * Index of the first visible row. scrollStep() and scrollGrid() move it one row at a time so
     * that the cursor row stays within visibleRows of it.
     */
    int scrollOffset;
    /**
     * The three key masks from setCommand(), passed in that order to GameCanvas.updateCounter() in
     * mode 0; null means update() does no cursor polling.
     */
    int[] cmdArgs;
    /**
     * Passed to updateCounter() together with the masks.
     */
    boolean repeatable;
    /**
     * 计数器
     */
    int idleCounter;
    /**
     * Set through setTextId(), which also restarts the idle and repeat counters, or set directly
     * by a few builders.
     */
    int textId;
    /**
     * Counts updateVisibility() calls since the last resetState(); with config bit 4 set, the
     * popup stays hidden until this count exceeds 10.
     */
    int repeatCount;
    /**
     * Cells per grid row for type 58. scrollGrid() divides the cursor by it to get the row, and
     * moves head, tail and the cursor by it on row jumps.
     */
    int pageSize;
    /**
     * 背景图片
     */
    Image backBuffer;

    /**
     * 当前节点
     */
    PoolNode head = null;
    /**
     * 首个可见节点
     */
    PoolNode tail = null;
    /**
     * Free stack of reusable widgets, filled once by initPool(); entries at or below poolTop are
     * free.
     */
    private static Widget[] pool = null;
    /**
     * Index of the next free widget. obtain() decrements it and recycle() increments it, so it
     * reaches -1 when all 32 are out, and a further obtain() throws
     * ArrayIndexOutOfBoundsException.
     */
    static int poolTop = 0;
    /**
     * 模式
     */
    static byte mode = 0;
    /**
     * Up to three widgets that are ticked right after this one's handler while it holds focus, so
     * they follow the same input in the same frame. In each builder here the linked widgets are
     * also children of the building widget, and that is how they are painted and recycled.
     */
    Widget[] linked;
    /**
     * Number of filled linked slots; addLinked() does not grow the array past three.
     */
    int linkedCount = 0;
    /**
     * 边框图片资源
     */
    static Unit sheet;

    /**
     * Private, so within this class widgets are created only by initPool(). The arrays made here
     * survive recycle(), because clearRefs() drops only per-use references.
     */
    private Widget() {
        childCount = 0;
        children = new Widget[8];
        layoutInfo = new int[5];
        linked = new Widget[3];
        type = 0;
        state = 0;
        needsReset = false;
        indexInParent = 0;
    }

    /**
     * Gives focus back without hiding. A child clears its parent's activeChild so the parent
     * handles the next tick, while a top-level panel marked needsReset asks GameCanvas to release
     * it. In modes other than 0, the linked list is also emptied.
     */
    final void dismiss() {
        if (null != parent) {
            parent.activeChild = -1;
        } else if (needsReset) {
            GameCanvas.releasePanel();
        }
        if (linkedCount > 0 && mode != 0) {
            clearLinked();
        }
    }

    /**
     * Releases focus as dismiss() does and stops painting. Parents paint a child only when it is
     * visible, so this widget's own children and popup are skipped too.
     */
    final void hide() {
        dismiss();
        visible = false;
    }

    /**
     * Takes focus. The parent's activeChild points here, so the parent's tick() forwards to this
     * widget, and this widget's own children lose focus. The argument becomes timer: a positive
     * count sends update() to its closing branch once timer has counted down to 0, while -1 is
     * never decremented.
     */
    final void show(int kind) {
        if (null != parent) {
            parent.activeChild = indexInParent;
        }
        activeChild = -1;
        visible = true;
        pendingSelect = -1;
        state = 0;
        timer = kind;
    }

    /**
     * A timer of -1 never counts down, so the widget stays open until input closes it.
     */
    final void activate() {
        show(-1);
    }

    /**
     * Appends without a capacity check against the eight slots and records the slot in
     * indexInParent, which show() uses later.
     */
    final void addChild(Widget child) {
        child.parent = this;
        children[childCount] = child;
        children[childCount].indexInParent = childCount;
        childCount++;
    }

    /**
     * Recycles every child subtree into the pool and empties the slots; the popup and the linked
     * references stay.
     */
    final void clearChildren() {
        for (int i = 0; i < childCount; i++) {
            children[i].recycle();
            children[i] = null;
        }
        childCount = 0;
    }

    /**
     * Drops per-use references and counts so the pooled object keeps nothing from its last panel.
     * type, visible, layout values, timer and other plain fields remain until the next setType()
     * or init() overwrites them. Children must be recycled before this runs, since it only zeroes
     * childCount.
     */
    final void clearRefs() {
        paramCount = 0;
        childCount = 0;
        cmdArgs = null;
        parent = null;
        head = null;
        tail = null;
        backBuffer = null;
        clearLinked();
        bounds = null;
        params = null;
        frameIndex = 0;
    }

    /**
     * 创建对象池
     */
    static void initPool() {
        // Runs once; later calls keep the existing pool. Slot 31 is handed out first.
        if (pool == null) {
            pool = new Widget[32];
            poolTop = 31;
            for (int i = 0; i < 32; i++) {
                pool[i] = new Widget();
            }
        }
    }

    /**
     * Pops without clearing the slot or checking for exhaustion. initPool() must have run first;
     * otherwise pool is null and this throws NullPointerException.
     */
    static Widget obtain() {
        Widget w = pool[poolTop];
        poolTop--;
        return w;
    }

    /**
     * Works depth-first: children and the popup go back first, then this widget is cleared and
     * pushed on top of the free stack, so the next obtain() returns it. Each obtained widget must
     * be recycled exactly once, or the same object would sit in two pool slots.
     */
    final void recycle() {
        for (int i = 0; i < childCount; i++) {
            children[i].recycle();
            children[i] = null;
        }
        if (subWidget != null) {
            subWidget.recycle();
            subWidget = null;
        }
        clearRefs();
        poolTop++;
        pool[poolTop] = this;
    }

    /**
     * Keeps an existing array whatever its size, so the size applies only to a widget whose params
     * were cleared by recycle().
     */
    final void allocParams(int size) {
        if (params == null) {
            params = new int[size];
        }
    }

    /**
     * Grows by eight when full; for example, a 30-slot array becomes 38 on the 31st value. params
     * must already exist, so allocParams() has to come first.
     */
    final void appendParam(int value) {
        if (paramCount >= params.length) {
            int[] newArray = new int[params.length + 8];
            System.arraycopy(params, 0, newArray, 0, params.length);
            params = newArray;
        }
        params[paramCount] = value;
        paramCount++;
    }

    /**
     * Stores the sheet frame indices for the corners, the top and bottom edges and the left and
     * right sides, plus a 24-bit fill colour and whether the fill is a prebuilt image.
     * paintBackground() skips any part whose index or colour is negative.
     */
    final void setLayout(int cornerIdx, int edgeIdx, int sideIdx, int fillColor, int useImage) {
        layoutInfo[0] = cornerIdx;
        layoutInfo[1] = edgeIdx;
        layoutInfo[2] = sideIdx;
        layoutInfo[3] = fillColor;
        layoutInfo[4] = useImage;
        // The image is built only when bounds are already set, and it is not rebuilt if the colour
        // changes later while backBuffer exists.
        if (useImage == 1 && backBuffer == null) {
            int w1 = 0;
            int h1 = 0;
            if (layoutInfo[1] >= 0) {
                h1 = sheet.frameHeight(layoutInfo[1]);
            }
            if (layoutInfo[2] >= 0) {
                w1 = sheet.frameWidth(layoutInfo[2]);
            }
            // The interior size excludes one side width on the left and right and one edge height
            // at the top and bottom. For example, a 75x102 box with 6-pixel pieces gives a 63x90
            // image.
            int[] pixels = new int[(bounds[2] - (w1 << 1)) * (bounds[3] - (h1 << 1))];
            // Alpha 0xE0 (224 of 255) makes the fill mostly opaque; fillColor must fit in 24 bits
            // or it changes the alpha byte.
            int alpha = 0xe0000000 | fillColor;
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = alpha;
            }
            // The true flag makes the image keep the per-pixel alpha.
            backBuffer = Image.createRGBImage(pixels, bounds[2] - (w1 << 1),
                    bounds[3] - (h1 << 1), true);
        }
    }

    /**
     * Must be set before any widget with a border or sheet effect is built or painted, because
     * setLayout(), paintBackground() and buildSheetEffect() all read it.
     */
    static void setSheet(Unit unit) {
        sheet = unit;
    }

    /**
     * Turns on cursor polling in update(). frameIdx picks the actionCosts slot that holds the
     * cursor, and the masks and repeat flag go to updateCounter() in mode 0.
     */
    private void setCommand(int nextKeys, int prevKeys, int confirmKeys, boolean repeat, int frameIdx) {
        if (cmdArgs == null) {
            cmdArgs = new int[3];
        }
        cmdArgs[0] = nextKeys;
        cmdArgs[1] = prevKeys;
        cmdArgs[2] = confirmKeys;
        repeatable = repeat;
        frameIndex = frameIdx;
    }

    /**
     * Reads input once per tick and sets state by comparing the cursor slot before and after
     * polling. For example, a slot that goes from 2 to 3 gives state 5, and one that goes from 3
     * to 2 gives 4. GameCanvas.jumpToEnd wins over both and gives 6. Any of these outcomes
     * restarts the counters through resetState().
     */
    private void update() {
        // Cursor value before this tick's input; counter starts equal, so modes without polling
        // report no movement.
        int limit = GameCanvas.actionCosts[frameIndex];
        int counter = limit;
        boolean tapped = false;
        state = 0;
        if (cmdArgs != null) {
            // Mode 0 polls keys through updateCounter() and uses mask 524288 as its tap. Modes 1
            // and 2 first wait out waitFrames, then take the cursor from pollEvent() and use
            // backPressed as the tap, and do nothing while selected.
            switch (mode) {
            case 0:
                counter = GameCanvas.updateCounter(frameIndex, itemCount,
                        cmdArgs[0], cmdArgs[1], cmdArgs[2], repeatable);
                tapped = GameCanvas.isJustActivated(524288);
                break;
            case 1:
            case 2:
                if (!selected) {
                    if (waitFrames > 0) {
                        waitFrames--;
                        // Returning here also skips the pendingSelect and closing checks, so
                        // nothing closes during the wait.
                        return;
                    }
                    counter = GameCanvas.pollEvent(this);
                    tapped = backPressed;
                }
                break;
            }
            if (GameCanvas.jumpToEnd) {
                state = 6;
                resetState();
            } else if (counter > limit) {
                state = 5;
                resetState();
            } else if (counter < limit) {
                state = 4;
                resetState();
            }
        }
        // The widget stays open while there is no tap and its timer is not 0, copying the
        // confirmed index. Otherwise it starts the battle script when cursor target 0 is set, or
        // marks itself closing with state -1, which replaces any movement state.
        if (!tapped && timer != 0) {
            pendingSelect = GameCanvas.confirmedIndex;
        } else if (GameCanvas.cursorTargets[0] >= 0) {
            GameCanvas.startBattleScript();
        } else {
            state = -1;
            resetState();
        }
    }

    /**
     * No capacity check: a fourth link throws ArrayIndexOutOfBoundsException.
     */
    private void addLinked(Widget widget) {
        linked[linkedCount] = widget;
        linkedCount++;
    }

    /**
     * Only forgets the references; the widgets themselves are untouched.
     */
    final void clearLinked() {
        for (int i = 0; i < linkedCount; i++) {
            linked[i] = null;
        }
        linkedCount = 0;
    }

    /**
     * Also resets idleCounter and repeatCount here and in the popup, so counters tied to the
     * previous text start from zero.
     */
    final void setTextId(int arg) {
        textId = arg;
        resetState();
    }

    /**
     * Recurses down the popup chain.
     */
    private void resetState() {
        idleCounter = 0;
        repeatCount = 0;
        if (subWidget != null) {
            subWidget.resetState();
        }
    }

    /**
     * Drives the popup. With configFlags bit 4, it appears after a delay: starting from
     * repeatCount 0, it stays hidden for 11 calls and shows on the 12th. Without the bit, each
     * fresh press of mask 64 toggles it, and other ticks leave it unchanged.
     */
    private void updateVisibility() {
        boolean newVisible;
        if ((GameCanvas.configFlags & 4) != 0) {
            if (repeatCount > 10) {
                newVisible = true;
            } else {
                repeatCount++;
                newVisible = false;
            }
        } else {
            if (!GameCanvas.isJustActivated(64)) {
                return;
            }
            newVisible = !visible;
        }
        visible = newVisible;
    }

    /**
     * Delivers one frame to the focused widget of this subtree. If a child is active the call is
     * passed down; otherwise this widget polls input and runs its type handler. The timer counts
     * down on every widget along the path, including parents whose child holds focus.
     */
    final void tick() {
        if (activeChild < 0) {
            update();
            // Types 21, 28 and 55 are plain scrolling lists handled by scrollStep(), 58 is the
            // paged grid, and 61 and 62 wait for an animation. The rest go to GameCanvas, and
            // types without a case only run update().
            switch (type) {
            case 1:
                GameCanvas.updateTitle(this);
                break;
            case 2:
                GameCanvas.updateCamp(this);
                break;
            case 3:
                GameCanvas.updateJournal(this);
                break;
            case 4:
                GameCanvas.updateShop(this);
                break;
            case 5:
                GameCanvas.updateUnitSelection(this);
                break;
            case 6:
                GameCanvas.updateEquipment(this);
                break;
            case 7:
                GameCanvas.updateItems(this);
                break;
            case 8:
                GameCanvas.updateHire(this);
                break;
            case 9:
                GameCanvas.updateUpgradePanel(this);
                break;
            case 10:
                GameCanvas.updateSkills(this);
                break;
            case 11:
                GameCanvas.updateTown(this);
                break;
            case 12:
            case 13:
                GameCanvas.updateHeroChoice(this);
                break;
            case 14:
                GameCanvas.updateInfoBox(this);
                break;
            case 15:
                GameCanvas.closeWhenFinished(this);
                break;
            case 17:
                GameCanvas.updateEquipList(this);
                break;
            case 18:
                GameCanvas.updateChangeConfirm(this);
                break;
            case 20:
                GameCanvas.updateMemberStats(this);
                break;
            case 21:
                scrollStep();
                break;
            case 22:
                GameCanvas.updateMemberDetail(this);
                break;
            case 23:
                GameCanvas.updateMemberPage(this);
                break;
            case 25:
                GameCanvas.updateSkillDetail(this);
                break;
            case 26:
                GameCanvas.updateSell(this);
                break;
            case 27:
                GameCanvas.updateDim(this);
                break;
            case 28:
                scrollStep();
                break;
            case 29:
                GameCanvas.updateNote(this);
                break;
            case 30:
                GameCanvas.hideOnFireOrBack(this);
                break;
            case 31:
                GameCanvas.updateNames(this);
                break;
            case 32:
                GameCanvas.updateBuyOrCraft(this);
                break;
            case 33:
                GameCanvas.updateQuantity(this);
                break;
            case 34:
                GameCanvas.updateRewards(this);
                break;
            case 35:
                GameCanvas.updateOrders(this);
                break;
            case 36:
                GameCanvas.updateStatusBox(this);
                break;
            case 37:
                GameCanvas.updateLearn(this);
                break;
            case 38:
                GameCanvas.updateMissions(this);
                break;
            case 40:
                GameCanvas.updatePartyRows(this);
                break;
            case 41:
                GameCanvas.updateCommands(this);
                break;
            case 42:
                GameCanvas.updateTarget(this);
                break;
            case 43:
                GameCanvas.updateTurnHeader(this);
                break;
            case 46:
                GameCanvas.updateTutorial(this);
                break;
            case 47:
                GameCanvas.toggleOption(this);
                break;
            case 48:
                GameCanvas.updateBanner(this);
                break;
            case 49:
                GameCanvas.updateBattleResult(this);
                break;
            case 52:
                GameCanvas.updateResults(this);
                break;
            case 55:
                scrollStep();
                break;
            case 56:
                GameCanvas.updateYesNo(this);
                break;
            case 57:
            case 64:
                GameCanvas.handleFireKey(this);
                break;
            case 58:
                scrollGrid();
                break;
            case 60:
                GameCanvas.updateUsePanel(this);
                break;
            case 61:
                waitSheetEffect();
                break;
            case 62:
                waitHitEffect();
                break;
            case 63:
                GameCanvas.updateHelp(this);
                break;
            case 65:
                GameCanvas.updateRetry(this);
                break;
            case 66:
                GameCanvas.updateAbout(this);
                break;
            case 67:
                GameCanvas.handleUpKey(this);
                break;
            }
            // Linked widgets run their own tick() right after this one, so they react to the same
            // input in the same frame.
            for (int i = 0; i < linkedCount; i++) {
                linked[i].tick();
            }
            // Popup visibility is refreshed after the handler, so a move that called resetState()
            // this tick restarts the popup delay at once.
            if (subWidget != null) {
                subWidget.updateVisibility();
            }
            // Cleared after the handler and the linked widgets have read them, so these inputs
            // last for one handled tick.
            if (actionPending) {
                actionPending = false;
                confirmed = false;
                backPressed = false;
            }
        } else {
            children[activeChild].tick();
        }
        // Counts down to 0 and stops there; -1 stays -1.
        if (timer > 0) {
            timer--;
        }
    }

    /**
     * 按状态滚动列表
     */
    final void scrollStep() {
        // Cursor value after this tick's update(), which has already set state.
        int total = GameCanvas.actionCosts[frameIndex];
        // Jump to end: a cursor of 9 with 3 visible rows gives offset 7, so rows 7 to 9 show. The
        // node pointers are left as they are.
        if (state == 6) {
            if (total == 0) {
                scrollOffset = 0;
                return;
            }
            scrollOffset = Math.max(0, total - visibleRows + 1);
            return;
        } else if (state == 5) {
            if (head != null) {
                head = head.next;
            }
            if (total - scrollOffset >= visibleRows) {
                scrollOffset++;
                if (tail != null) {
                    tail = tail.next;
                }
                return;
            }
        } else if (state == 4){
            if (head != null) {
                head = head.prev;
            }
            if (total < scrollOffset) {
                scrollOffset--;
                if (tail != null) {
                    tail = tail.prev;
                }
                return;
            }
        }
    }

    /**
     * Paged grid with pageSize cells per row, where the cursor's row is cursor / pageSize.
     * Single-cell moves arrive from update() as states 4 and 5, and whole-row jumps are read here
     * from masks 16388 and 258, which write the cursor slot directly. Each handled move ends with
     * dismiss(), so focus returns to the parent.
     */
    private void scrollGrid() {
        int limit = GameCanvas.actionCosts[frameIndex];
        // Reset on every tick, before any branch runs.
        GameCanvas.bufferCount = 0;
        // Moves are ignored while closing or once a selection index is pending; in that case only
        // focus is handed back.
        if (state != -1 && pendingSelect < 0) {
            int i;
            if (state == 5) {
                if (head != null) {
                    head = head.next;
                }
                // Scrolls one row when the cursor's row reaches visibleRows past the offset; tail
                // then moves a full row of pageSize nodes.
                if (limit / pageSize - scrollOffset >= visibleRows) {
                    scrollOffset++;
                    for (i = 0; i < pageSize; i++) {
                        if (tail != null) {
                            tail = tail.next;
                        }
                    }
                }
                dismiss();
                return;
            } else if (state == 4) {
                if (head != null) {
                    head = head.prev;
                }
                // Scrolls back when the new row is above the first visible row; with pageSize 5,
                // cursor 4 is row 0, which is under offset 1.
                if (limit / pageSize < scrollOffset) {
                    scrollOffset--;
                    for (i = 0; i < pageSize; i++) {
                        if (tail != null) {
                            tail = tail.prev;
                        }
                    }
                }
                dismiss();
                return;
            } else if (GameCanvas.isJustActivated(16388)) {
                // A row jump needs at least one item after the cursor and more than one row. It
                // moves a full row or to the last item: with 12 items and pageSize 5, cursor 9
                // moves by 2 to 11, while cursor 3 moves by 5 to 8.
                if (itemCount - limit - 1 > 0 && itemCount > pageSize) {
                    i = itemCount - limit - 1 >= pageSize ? pageSize
                            : itemCount - limit - 1;
                    int j;
                    // Writing the slot here makes the next update() compare against the new cursor
                    // value.
                    GameCanvas.actionCosts[frameIndex] = GameCanvas.actionCosts[frameIndex]
                            + i;
                    if (head != null) {
                        for (j = 0; j < i; j++) {
                            // Stops at the last node, so head stays non-null when fewer nodes
                            // remain than the step.
                            if (head.next != null) {
                                head = head.next;
                            }
                        }
                    }
                    // Uses the row before the jump: with pageSize 5, 2 visible rows and offset 0,
                    // cursor 7 is row 1, and since 1 >= 1 the offset becomes 1.
                    if (limit / pageSize - scrollOffset >= visibleRows - 1) {
                        scrollOffset++;
                        if (tail != null) {
                            for (j = 0; j < pageSize; j++) {
                                if (tail.next != null) {
                                    tail = tail.next;
                                }
                            }
                        }
                    }
                    // Marked as state 5, so code that reads state sees the jump as a forward move.
                    state = 5;
                    resetState();
                    dismiss();
                    return;
                }
            } else if (GameCanvas.isJustActivated(258) && limit >= pageSize) {
                GameCanvas.actionCosts[frameIndex] = GameCanvas.actionCosts[frameIndex]
                        - pageSize;
                int j;
                if (head != null) {
                    for (j = 0; j < pageSize; j++) {
                        if (head.prev != null) {
                            head = head.prev;
                        }
                    }
                }
                // Uses the row before the jump: cursor 7 at offset 1 is row 1, and since 1 <= 1
                // the offset becomes 0.
                if (limit / pageSize <= scrollOffset) {
                    scrollOffset--;
                    if (tail != null) {
                        for (j = 0; j < pageSize; j++) {
                            if (tail.prev != null) {
                                tail = tail.prev;
                            }
                        }
                    }
                }
                state = 4;
                resetState();
                dismiss();
                return;
            }
        } else {
            // Hands focus back even though nothing moved.
            dismiss();
        }
    }

    /**
     * Steps the shared sheet, which also supplies the border pieces, until its animation finishes,
     * then closes and hides this widget. buildSheetEffect() turns looping off so that the
     * animation can finish.
     */
    private void waitSheetEffect() {
        if (!sheet.finished) {
            sheet.step();
        } else {
            state = -1;
            hide();
        }
    }

    /**
     * Same waiting scheme for GameCanvas.hitEffect, which buildHitEffect() also sets to play once.
     */
    private void waitHitEffect() {
        if (!GameCanvas.hitEffect.finished) {
            GameCanvas.hitEffect.step();
        } else {
            state = -1;
            hide();
        }
    }

    /**
     * Draws this widget when it is visible, then its popup and children even when this widget is
     * not, each only if that one is visible. Later children draw over earlier ones, so builders
     * that add the type 59 frame after other children get it on top of them.
     */
    final void paint(Graphics g) {
        if (visible) {
            paintBackground(g);
            // Types 28 and 55 have no draw case, so they show only their background; type 50 only
            // clears the screen.
            switch (type) {
            case 1:
                GameCanvas.drawSelectorStrip(g, this);
                break;
            case 2:
                GameCanvas.drawCamp(g, this);
                break;
            case 3:
                GameCanvas.drawJournal(g, this);
                break;
            case 4:
                GameCanvas.drawShop(g, this);
                break;
            case 5:
                GameCanvas.drawMemberPicker(g, this);
                break;
            case 6:
                GameCanvas.drawEquipment(g, this);
                break;
            case 7:
                GameCanvas.drawItems(g, this);
                break;
            case 8:
                GameCanvas.drawStatus(g, this);
                break;
            case 9:
                GameCanvas.drawSlotGroup(g, this);
                break;
            case 10:
                GameCanvas.drawSkills(g, this);
                break;
            case 11:
                GameCanvas.drawTown(g, this);
                break;
            case 12:
            case 13:
                GameCanvas.drawHeroChoice(g, this);
                break;
            case 14:
                GameCanvas.drawInfoBox(g, this);
                break;
            case 15:
                GameCanvas.drawMemberCard(g, this);
                break;
            case 16:
                GameCanvas.drawMemberStrip(g, this);
                break;
            case 17:
                GameCanvas.drawSlotGroup(g, this);
                break;
            case 18:
                GameCanvas.drawChangeConfirm(g, this);
                break;
            case 19:
                GameCanvas.drawComparePopup(g, this);
                break;
            case 20:
                GameCanvas.drawMemberStats(g, this);
                break;
            case 21:
                GameCanvas.drawRoster(g, this);
                break;
            case 22:
                GameCanvas.drawMemberDetail(g, this);
                break;
            case 23:
                GameCanvas.drawMemberPage(g, this);
                break;
            case 24:
                GameCanvas.drawMemberTabs(g, this);
                break;
            case 25:
                GameCanvas.drawSkillDetail(g, this);
                break;
            case 26:
                GameCanvas.drawSell(g, this);
                break;
            case 27:
                GameCanvas.drawDim(g, this);
                break;
            case 29:
                GameCanvas.drawNote(g, this);
                break;
            case 30:
                GameCanvas.drawEntryStatus(g, this);
                break;
            case 31:
                GameCanvas.drawUnitNames(g, this);
                break;
            case 32:
                GameCanvas.drawBuyOrCraft(g, this);
                break;
            case 33:
                GameCanvas.drawQuantity(g, this);
                break;
            case 34:
                GameCanvas.drawRewards(g, this);
                break;
            case 36:
                GameCanvas.drawStatusBox(g, this);
                break;
            case 37:
                GameCanvas.drawLearn(g, this);
                break;
            case 38:
                GameCanvas.drawMissions(g, this);
                break;
            case 39:
                GameCanvas.drawScrollingText(g, this);
                break;
            case 40:
                GameCanvas.drawPartyRows(g, this);
                break;
            case 41:
                GameCanvas.drawCommands(g, this);
                break;
            case 42:
                GameCanvas.drawFooter(g, this);
                break;
            case 43:
                GameCanvas.drawTurnHeader(g, this);
                break;
            case 45:
                GameCanvas.drawHeroCard(g, this);
                break;
            case 46:
                GameCanvas.drawTutorial(g, this);
                break;
            case 47:
                GameCanvas.drawSettingsPanel(g, this);
                break;
            case 48:
                GameCanvas.drawBanner(g, this);
                break;
            case 49:
                GameCanvas.drawBattleResult(g, this);
                break;
            case 50:
                GameCanvas.clearScreen(g);
                break;
            case 52:
                GameCanvas.drawResults(g, this);
                break;
            case 56:
                GameCanvas.drawYesNo(g, this);
                break;
            case 57:
                GameCanvas.drawHint(g, this);
                break;
            case 58:
                GameCanvas.drawScrollList(g, this);
                break;
            case 59:
                GameCanvas.drawPanelFrame(g, this);
                break;
            case 60:
                GameCanvas.drawUsePanel(g, this);
                break;
            case 61:
                GameCanvas.drawSheetEffect(g);
                break;
            case 62:
                GameCanvas.drawHitEffect(g);
                break;
            case 63:
                GameCanvas.drawHelp(g, this);
                break;
            case 64:
                GameCanvas.drawMessage(g, this);
                break;
            case 65:
                GameCanvas.drawRetry(g, this);
                break;
            case 66:
                GameCanvas.drawAbout(g, this);
                break;
            }
        }
        if (subWidget != null) {
            if (subWidget.visible) {
                subWidget.paint(g);
            }
        }
        for (int i = 0; i < childCount; i++) {
            if (children[i].visible) {
                children[i].paint(g);
            }
        }
    }

    /**
     * Reuses the array when present; init() calls this before setType() because several builders
     * read bounds.
     */
    final void setBounds(int x, int y, int w, int h) {
        if (bounds == null) {
            bounds = new int[4];
        }
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = w;
        bounds[3] = h;
    }

    /**
     * Draws a nine-slice border. The fill goes first, then tiled top and bottom edges, tiled
     * sides, and the four corners last so they cover the ends of the strips. The clip is set to
     * the bounds and left there, so the type's own drawing that follows is clipped to the box.
     */
    private void paintBackground(Graphics g) {
        // Widgets made with setType() alone have no bounds and draw no background.
        if (bounds == null || bounds[2] <= 0 || bounds[3] <= 0) {
            return;
        }
        int cx = layoutInfo[0];
        int cy = layoutInfo[1];
        int cSide = layoutInfo[2];
        int cFill = layoutInfo[3];
        int cornerW = 0;
        int cornerH = 0;
        int edgeW = 0;
        int edgeH = 0;
        int fillX = 0;
        int fillY = 0;
        int fillW = 0;
        int fillH = 0;

        if (cx >= 0) {
            cornerW = sheet.frameWidth(cx);
            cornerH = sheet.frameHeight(cx);
        }
        if (cy >= 0) {
            edgeH = sheet.frameHeight(cy);
        }
        if (cSide >= 0) {
            edgeW = sheet.frameWidth(cSide);
        }
        // The fill is inset by the side width horizontally and the edge height vertically, which
        // matches the backBuffer size from setLayout().
        fillX = bounds[0] + edgeW;
        fillY = bounds[1] + edgeH;
        fillW = bounds[2] - (edgeW << 1);
        fillH = bounds[3] - (edgeH << 1);

        g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);

        // A negative colour skips the fill, while 0 still fills in black, as buildEmptyBox() uses.
        if (cFill >= 0) {
            if (layoutInfo[4] == 1) {
                g.drawImage(backBuffer, fillX, fillY, 0);
            } else {
                g.setColor(cFill);
                g.fillRect(fillX, fillY, fillW, fillH);
            }
        }

        if (cy >= 0) {
            int dx = bounds[0] + cornerW;
            int dy = bounds[1];
            int pieceWidth = sheet.frameWidth(cy);
            // Tiles start after the corner and stop before a full piece would reach the right
            // corner. For example, x 72, width 176, 8-pixel corners and 16-pixel pieces give tiles
            // at 80 through 208.
            for (; dx < bounds[0] + bounds[2] - pieceWidth - cornerW; dx += pieceWidth) {
                sheet.drawPiece(g, cy, dx, dy, 0);
                sheet.drawPiece(g, cy, dx, fillY + fillH, 1);
            }
            // A final piece sits flush against the right corner and overlaps the last tile, so the
            // strip ends exactly there; in the example it is placed at 224 and ends at 240.
            if (bounds[2] > cornerW << 1) {
                sheet.drawPiece(g, cy, bounds[2] + bounds[0] - pieceWidth
                        - cornerW, dy, 0);
                sheet.drawPiece(g, cy, bounds[2] + bounds[0] - pieceWidth
                        - cornerW, fillY + fillH, 1);
            }
        }
        // Same scheme vertically for the left and right sides, with the right column at fillX +
        // fillW.
        if (cSide >= 0) {
            int dx = bounds[0];
            int dy = bounds[1] + cornerH;
            int pieceHeight = sheet.frameHeight(cSide);
            for (; dy < bounds[1] + bounds[3] - pieceHeight - cornerH; dy += pieceHeight) {
                sheet.drawPiece(g, cSide, dx, dy, 0);
                sheet.drawPiece(g, cSide, fillX + fillW, dy, 2);
            }
            if (bounds[3] > cornerH << 1) {
                sheet.drawPiece(g, cSide, dx, bounds[1] + bounds[3]
                        - pieceHeight - cornerH, 0);
                sheet.drawPiece(g, cSide, fillX + fillW, bounds[1]
                        + bounds[3] - pieceHeight - cornerH, 2);
            }
        }
        // Corners sit at the four box corners, each with its own variant argument to drawPiece.
        if (cx >= 0) {
            sheet.drawPiece(g, cx, bounds[0], bounds[1], 0);
            sheet.drawPiece(g, cx, bounds[0] + bounds[2] - cornerW, bounds[1],
                    2);
            sheet.drawPiece(g, cx, bounds[0], bounds[1] + bounds[3] - cornerH,
                    1);
            sheet.drawPiece(g, cx, bounds[0] + bounds[2] - cornerW, bounds[1]
                    + bounds[3] - cornerH, 3);
        }
    }

    /**
     * Carries out the pending static command on this widget; kinds outside 0 to 6 do nothing.
     */
    final void applyCommand() {
        switch (commandKind) {
        case 0:
            // Adds to the wait, so update() in modes 1 and 2 skips that many more ticks.
            waitFrames += commandArg;
            break;
        case 1:
            if (frameIndex >= 0) {
                // Sets the cursor directly when this widget has a non-negative cursor slot.
                GameCanvas.actionCosts[frameIndex] = commandArg;
            }
            break;
        case 2:
            confirmed = true;
            break;
        case 3:
            backPressed = true;
            break;
        case 4:
            if (frameIndex >= 0) {
                GameCanvas.actionCosts[frameIndex] = 0;
            }
            break;
        case 5:
            mode = (byte) commandArg;
            break;
        case 6:
            // -1 toggles this widget, an index at or past linkedCount toggles every linked widget,
            // and any other index toggles just that one. With two links, 5 toggles both and 1
            // toggles the second.
            if (commandArg == -1) {
                selected = !selected;
            } else if (commandArg >= linkedCount) {
                for (int i = 0; i < linkedCount; i++) {
                    linked[i].selected = !linked[i].selected;
                }
            } else {
                linked[commandArg].selected = !linked[commandArg].selected;
            }
            break;
        }
    }

    /**
     * Resets the per-type fields, runs the builder for t, then zeroes the cursor slot named by
     * frameIndex as it stands after building. frameIndex itself is not reset here, so builders
     * without setCommand() zero whatever slot the widget already points at, which is 0 after
     * recycle().
     */
    final void setType(int t) {
        type = t;
        itemCount = 0;
        state = 0;
        pendingSelect = -1;
        activeChild = -1;
        needsReset = false;
        timer = -1;
        scrollOffset = 0;
        idleCounter = 0;
        textId = 0;
        extra = 0;
        selected = false;
        // Types with no builder, such as 0 and 50, keep only the reset values above.
        switch (t) {
        case 1:
            buildSplash();
            break;
        case 2:
            buildCamp();
            break;
        case 3:
            buildJournal();
            break;
        case 4:
            buildShop();
            break;
        case 5:
            buildPartyList();
            break;
        case 6:
            buildEquipment();
            break;
        case 7:
            buildMenuItems();
            break;
        case 8:
            buildStatus();
            break;
        case 9:
            buildSmith();
            break;
        case 10:
            buildSkillList();
            break;
        case 11:
            buildTown();
            break;
        case 12:
        case 13:
            buildHeroChoice();
            break;
        case 14:
            buildInfoBox();
            break;
        case 15:
            buildMemberCard();
            break;
        case 16:
            buildMemberStrip();
            break;
        case 17:
            buildEquipList();
            break;
        case 18:
            buildChangeConfirm();
            break;
        case 19:
            buildComparePopup();
            break;
        case 20:
            buildMemberStats();
            break;
        case 21:
            buildRoster();
            break;
        case 22:
            buildMemberDetail();
            break;
        case 23:
            buildMemberPage();
            break;
        case 24:
            buildMemberTabs();
            break;
        case 25:
            buildSkillDetail();
            break;
        case 26:
            buildTrade();
            break;
        case 27:
            buildDim();
            break;
        case 28:
            buildJournalList();
            break;
        case 29:
            buildNote();
            break;
        case 30:
            buildEntryStatus();
            break;
        case 31:
            buildNames();
            break;
        case 32:
            buildItemPicker();
            break;
        case 33:
            buildQuantity();
            break;
        case 34:
            buildVictory();
            break;
        case 35:
            buildOrders();
            break;
        case 36:
            buildStatusBox();
            break;
        case 37:
            buildLearn();
            break;
        case 38:
            buildEncounter();
            break;
        case 39:
            buildCredits();
            break;
        case 40:
            buildParty();
            break;
        case 41:
            buildCommands();
            break;
        case 42:
            buildTarget();
            break;
        case 43:
            buildTurnHeader();
            break;
        case 45:
            setLayout(3, 4, 5, 14876594, 0);
            break;
        case 46:
            buildTutorial();
            break;
        case 47:
            buildSettings();
            break;
        case 48:
            buildBattle();
            break;
        case 49:
            buildBattleResult();
            break;
        case 51:
            buildEmptyBox();
            break;
        case 52:
            buildResults();
            break;
        case 55:
            buildEmpty();
            break;
        case 56:
            buildYesNo();
            break;
        case 57:
            buildHint();
            break;
        case 58:
            buildGrid();
            break;
        case 59:
            setLayout(-1, -1, -1, -1, 0);
            break;
        case 60:
            buildUsePanel();
            break;
        case 61:
            buildSheetEffect();
            break;
        case 62:
            buildHitEffect();
            break;
        case 63:
            buildHelp();
            break;
        case 64:
            buildMessage();
            break;
        case 65:
            buildRetry();
            break;
        case 66:
            buildAbout();
            break;
        }
        // Runs after building, so the cursor starts at 0 even when a builder read the slot.
        GameCanvas.actionCosts[frameIndex] = 0;
    }

    private void buildQuantity() {
        setLayout(3, 4, 5, 16770483, 0);
        setCommand(258, 16388, 264224, false, 26);
    }

    /**
     * Two-entry panel with a three-row list bound to GameCanvas.itemLists[6] and an info box for
     * the list's current node. Both are linked, so they respond to input while this panel holds
     * focus. The confirm mask passed here is 0.
     */
    private void buildTown() {
        itemCount = 2;
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(4112, 1032, 0, false, 13);
        Widget list = obtain();
        list.setType(55);
        list.setCommand(16388, 258, 0, false, 14);
        list.visibleRows = 3;
        GameCanvas.bindList(0, list, GameCanvas.itemLists[6]);
        addChild(list);
        Widget info = obtain();
        // Placed relative to this panel's bounds, which init() has already set.
        info.init(14, bounds[0] + 10, bounds[1] + 103, 156, 60, true);
        // Slot 1 holds the current node's key, or -1 for an empty list; the info text is built
        // only when a node exists.
        info.params[1] = list.head == null ? -1 : list.head.key;
        info.params[0] = 6;
        info.params[2] = 1;
        info.params[4] = 0;
        if (list.head != null) {
            // The text id is offset by the node key, so key 2 reads text 563, wrapped to 120
            // pixels.
            info.setTextId(GameCanvas.wrapText(GameCanvas.getText(561 + list.head.key), 120, 1));
        }
        addChild(info);
        addLinked(list);
        addLinked(info);
        Widget frame = obtain();
        // Full-panel frame added last, so it paints over the list and the info box.
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    /**
     * 设置区域和可见性，再按类型构建
     */
    final void init(int t, int x, int y, int w, int h, boolean visible) {
        // Bounds come first because builders read them. visible is set before setType(), so a
        // builder that calls show() or assigns visible overrides the argument.
        setBounds(x, y, w, h);
        this.visible = visible;
        setType(t);
    }

    /**
     * Six items with one visible row. The children are created hidden, and their order fixes each
     * one's indexInParent for later show() calls.
     */
    private void buildTutorial() {
        itemCount = 6;
        visibleRows = 1;
        setCommand(20500, 1290, 264224, true, 1);
        Widget spell = obtain();
        // A complete hero-choice panel with its own children, so building this one takes several
        // pool entries at once.
        spell.init(12, 72, 32, 176, 184, false);
        addChild(spell);
        Widget blank = obtain();
        blank.init(0, 72, 32, 176, 184, false);
        addChild(blank);
        Widget clear = obtain();
        // Type 50 has no builder and no bounds; paint() only clears the screen for it.
        clear.setType(50);
        clear.visible = false;
        addChild(clear);
        Widget row = obtain();
        row.init(56, 79, 90, 162, 60, false);
        addChild(row);
        Widget overlay = obtain();
        // Full 320x240 overlay of type 27.
        overlay.init(27, 0, 0, 320, 240, false);
        addChild(overlay);
    }

    /**
     * Two choices with cursor slot 21, shared with buildRetry(); textId starts at
     * GameConstants.LINE_HEIGHT instead of a wrapText() handle.
     */
    private void buildYesNo() {
        itemCount = 2;
        textId = GameConstants.LINE_HEIGHT;
        setLayout(3, 4, 5, 14543359, 0);
        setCommand(4112, 1032, 264224, false, 21);
    }

    private void buildRetry() {
        itemCount = 2;
        textId = GameConstants.LINE_HEIGHT;
        setLayout(3, 4, 5, 14543359, 0);
        setCommand(4112, 1032, 264224, false, 21);
    }

    private void buildHelp() {
        setLayout(3, 4, 5, 16770483, 0);
    }

    private void buildHint() {
        setLayout(3, 4, 5, 14543359, 0);
        textId = GameConstants.LINE_HEIGHT;
    }

    /**
     * Opens itself: show(20) makes it visible and focused whatever init() was given, and after 20
     * ticks update() reaches its closing branch. needsReset makes dismiss() release the panel when
     * the message has no parent.
     */
    private void buildMessage() {
        setLayout(3, 4, 5, 16777215, 0);
        timer = 20;
        needsReset = true;
        show(20);
        textId = GameConstants.LINE_HEIGHT;
    }

    /**
     * Bounds are fixed here, replacing any given to init(). The item count treats the first two
     * params as a header and each further three as one row, so 14 params give 4 rows.
     */
    private void buildParty() {
        setLayout(0, 1, 2, 6723007, 0);
        setBounds(72, 43, 176, 155);
        visibleRows = 4;
        allocParams(30);
        GameCanvas.fillPartyParams(this);
        itemCount = (paramCount - 2) / 3;
    }

    /**
     * Three params per command, so 9 params give 3 commands; the turn header child starts hidden.
     */
    private void buildCommands() {
        setLayout(0, 1, 2, 6723007, 0);
        setBounds(85, 35, 150, 170);
        allocParams(12);
        GameCanvas.fillCommandParams(this);
        itemCount = paramCount / 3;
        Widget header = obtain();
        header.init(43, 72, GameConstants.BAR_Y, 176, GameConstants.BAR_HEIGHT, false);
        addChild(header);
    }

    /**
     * Border and eight params only, with no key masks, so update() does no cursor polling.
     */
    private void buildTurnHeader() {
        setLayout(0, 1, 2, 6723007, 0);
        allocParams(8);
    }

    /**
     * Bounds come from GameConstants and replace the init() values; there are no key masks.
     */
    private void buildTarget() {
        setLayout(3, 4, 5, 14543359, 0);
        setBounds(72, GameConstants.DETAIL_Y, 176, GameConstants.DETAIL_HEIGHT);
    }

    /**
     * Seven entries with the repeat flag set, no border and a blank child;
     * GameCanvas.resetSplash() runs on each build.
     */
    private void buildSplash() {
        itemCount = 7;
        setLayout(-1, -1, -1, -1, 0);
        setCommand(4112, 1032, 264224, true, 2);
        Widget blank = obtain();
        blank.setType(0);
        addChild(blank);
        GameCanvas.resetSplash();
    }

    /**
     * Two cards stacked 71 pixels apart (y 52 and 123, each 70 tall), followed by hidden yes/no
     * and hint boxes and the frame.
     */
    private void buildHeroChoice() {
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(16388, 258, 264224, true, 15);
        itemCount = 2;
        for (int i = 0; i < itemCount; i++) {
            Widget card = obtain();
            card.init(45, 83, 52 + 71 * i, 154, 70, true);
            addChild(card);
        }
        Widget row = obtain();
        row.init(56, 79, 90, 162, 60, false);
        addChild(row);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    private void buildSettings() {
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(16388, 258, 264224, true, 29);
        itemCount = 3;
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    private void buildBattle() {
        setLayout(0, 1, 2, 6723007, 0);
        // Stored for the type 48 handlers to read.
        extra = 849;
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    private void buildBattleResult() {
        setLayout(0, 1, 2, 6723007, 0);
        extra = 870;
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    /**
     * The grid reads item list 3 from the node after its head, counting 0 items when it is empty.
     * It drives the two info boxes through links, and the quantity box stays hidden.
     */
    private void buildItemPicker() {
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(4112, 1032, 264224, true, 19);
        itemCount = 2;
        Widget grid = obtain();
        // Grid with 5 cells per row and 2 visible rows; init() has already given it slot 23
        // through buildGrid().
        grid.init(58, 102, 82, 25, 25, true);
        grid.visibleRows = 2;
        grid.pageSize = 5;
        grid.head = GameCanvas.itemLists[3].next;
        grid.tail = grid.head;
        grid.itemCount = grid.head == null ? 0 : grid.head.count();
        addChild(grid);
        Widget info = obtain();
        info.init(14, 78, 167, 164, 30, true);
        info.params[2] = 0;
        info.params[4] = 1;
        addChild(info);
        Widget desc = obtain();
        desc.init(14, 78, 127, 164, 40, true);
        desc.params[3] = 1;
        desc.params[4] = 1;
        addChild(desc);
        Widget counters = obtain();
        counters.init(33, 110, 80, 100, 80, false);
        addChild(counters);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        // Linked to the grid rather than to this panel, so they update while the grid holds focus.
        grid.addLinked(info);
        grid.addLinked(desc);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    private void buildMemberTabs() {
        allocParams(8);
        setLayout(-1, -1, -1, -1, 0);
        setCommand(4112, 1032, 264224, false, 25);
        // One tab per party member; the cursor is zeroed here and again by setType().
        itemCount = GameCanvas.partySize;
        GameCanvas.actionCosts[frameIndex] = 0;
    }

    private void buildSkillList() {
        allocParams(8);
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(16388, 258, 264224, false, 11);
        visibleRows = 3;
        // Lists the first party member's skills, starting after the list's head node.
        head = GameCanvas.units[GameCanvas.partyMembers[0]].skills.next;
        tail = head;
        itemCount = head == null ? 0 : head.count();
        Widget slots = obtain();
        slots.init(24, 84, 65, 0, 0, true);
        addChild(slots);
        Widget detail = obtain();
        detail.init(25, 72, 32, 176, 184, false);
        addChild(detail);
        Widget info = obtain();
        info.init(14, 78, 135, 164, 60, false);
        // Created hidden by init() and then made visible.
        info.visible = true;
        info.params[0] = 1;
        info.params[2] = 1;
        if (head != null) {
            info.params[1] = head.key;
        } else {
            info.params[1] = -1;
        }
        addChild(info);
        addLinked(slots);
        addLinked(info);
        if (head != null) {
            // Description of the first skill, wrapped to the info box width less 10, which is 154.
            info.setTextId(GameCanvas.wrapText(GameCanvas.getText(394 + head.key), info.bounds[2] - 10, 1));
        }
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
    }

    private void buildSkillDetail() {
        setLayout(0, 1, 2, 6723007, 0);
        // Both movement masks are 0, so only the confirm mask is passed on.
        setCommand(0, 0, 264224, false, 32);
        allocParams(18);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    private void buildInfoBox() {
        setLayout(3, 4, 5, 16777215, 0);
        allocParams(8);
    }

    private void buildStatusBox() {
        setLayout(3, 4, 5, 16777215, 0);
        allocParams(8);
    }

    /**
     * One 55-pixel card per party member, 56 pixels apart from x 76 (76, 132 and 188 for three).
     * Each card holds partyMembers[i] as param 0.
     */
    private void buildPartyList() {
        itemCount = GameCanvas.partySize;
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(4112, 1032, 264224, true, 3);
        allocParams(8);
        for (int i = 0; i < GameCanvas.partySize; i++) {
            Widget card = obtain();
            card.init(15, 76 + 56 * i, 50, 55, 146, true);
            card.appendParam(GameCanvas.partyMembers[i]);
            addChild(card);
        }
        Widget cost = obtain();
        cost.init(60, 72, 123, 176, 75, false);
        // Hidden panel with masks of -1 and cursor slot 3, the same slot this list uses.
        cost.setCommand(-1, -1, 264224, false, 3);
        addChild(cost);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    private void buildMemberCard() {
        setLayout(3, 4, 5, 16777215, 0);
        allocParams(8);
    }

    private void buildUsePanel() {
        setLayout(3, 4, 5, 14876594, 0);
        allocParams(8);
    }

    /**
     * Eight rows, all visible at once.
     */
    private void buildResults() {
        setLayout(3, 4, 5, 16777215, 0);
        allocParams(24);
        itemCount = 8;
        visibleRows = 8;
    }

    /**
     * One entry per group id. The member strip preview is linked so it reacts to input together
     * with this panel, and the two info boxes show data for the current member and slot.
     */
    private void buildEquipment() {
        itemCount = GameConstants.GROUP_IDS.length;
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(16388, 258, 264224, true, 5);
        Widget preview = obtain();
        preview.init(16, 72, 32, 176, 89, true);
        addChild(preview);
        addLinked(preview);
        Widget icons = obtain();
        // Placed relative to this panel's bounds, which init() set before building.
        icons.init(20, bounds[0] + 38, bounds[1] + 23, 52, 72, false);
        addChild(icons);
        Widget list = obtain();
        list.init(17, 72, 32, 176, 184, false);
        addChild(list);
        Widget build = obtain();
        build.init(18, 72, 32, 176, 184, false);
        addChild(build);
        Widget info = obtain();
        info.init(14, bounds[0] + 8, bounds[1] + 133, 106, 30, true);
        // Slot 2 is 1 when the unit picked by the preview's cursor has a non-negative equipped
        // value at this panel's cursor slot, otherwise 0.
        info.params[2] = GameCanvas.units[GameCanvas.partyMembers[GameCanvas.actionCosts[preview.frameIndex]]].equipped[GameCanvas.actionCosts[frameIndex]] >= 0 ? 1 : 0;
        info.params[0] = 2;
        info.params[1] = GameCanvas.units[GameCanvas.partyMembers[0]].equipped[0];
        info.params[4] = 1;
        addChild(info);
        addLinked(info);
        Widget desc = obtain();
        desc.init(14, bounds[0] + 8, bounds[1] + 55 + 48, 106, 30, true);
        desc.params[2] = GameCanvas.units[GameCanvas.partyMembers[GameCanvas.actionCosts[preview.frameIndex]]].equipped[GameCanvas.actionCosts[frameIndex]] >= 0 ? 1 : 0;
        desc.params[0] = 2;
        desc.params[1] = GameCanvas.units[GameCanvas.partyMembers[0]].equipped[0];
        desc.params[3] = 1;
        desc.params[4] = 1;
        addChild(desc);
        addLinked(desc);
        int member = GameCanvas.actionCosts[preview.frameIndex];
        int slot = GameCanvas.actionCosts[info.frameIndex];
        Unit unit = GameCanvas.units[GameCanvas.partyMembers[member]];
        // Text id is 207 plus the equipped value, wrapped to 106 pixels.
        info.setTextId(GameCanvas.wrapText(GameCanvas.getText(207 + unit.equipped[slot]), 106, 0));
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    /**
     * No border and one entry per member; a single param of -1 is appended, so paramCount is 1.
     */
    private void buildMemberStrip() {
        setLayout(-1, -1, -1, -1, 0);
        setCommand(4112, 1032, 264224, true, 4);
        itemCount = GameCanvas.partySize;
        allocParams(8);
        appendParam(-1);
    }

    /**
     * Five items with a grid of 4 cells per row and 3 rows. The grid gets a compare popup as its
     * subWidget, which updateVisibility() shows or hides while the grid holds focus.
     */
    private void buildEquipList() {
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(0, 0, 264224, false, 36);
        itemCount = 5;
        allocParams(8);
        Widget info = obtain();
        info.init(14, 78, 167, 164, 30, true);
        info.params[2] = 1;
        info.params[0] = 2;
        info.params[4] = 1;
        addChild(info);
        Widget desc = obtain();
        desc.init(14, 78, 137, 164, 30, true);
        desc.params[2] = 1;
        desc.params[0] = 2;
        desc.params[3] = 1;
        addChild(desc);
        Widget grid = obtain();
        grid.init(58, 136, 67, 25, 25, true);
        grid.pageSize = 4;
        grid.visibleRows = 3;
        grid.extra = 1;
        grid.subWidget = obtain();
        // Type 19 builds its fill as a prebuilt translucent image, so these bounds must exist
        // before setType(), which init() guarantees.
        grid.subWidget.init(19, 0, 0, 75, 102, false);
        addChild(grid);
        addLinked(info);
        addLinked(grid);
    }

    /**
     * Like buildEquipList(), but its grid is bound by id to the first group, a hidden
     * build-confirm panel is added, and the info boxes are linked to the grid.
     */
    private void buildSmith() {
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(16388, 258, 264224, true, 5);
        itemCount = 5;
        Widget info = obtain();
        info.init(14, 78, 167, 164, 30, true);
        info.params[0] = 2;
        info.params[4] = 1;
        addChild(info);
        Widget desc = obtain();
        desc.init(14, 78, 137, 164, 30, true);
        desc.params[0] = 2;
        desc.params[3] = 1;
        desc.params[4] = 1;
        desc.visible = true;
        addChild(desc);
        Widget grid = obtain();
        grid.init(58, 136, 67, 25, 25, true);
        grid.pageSize = 4;
        grid.visibleRows = 3;
        GameCanvas.bindListById(GameConstants.GROUP_IDS[0], grid, -1);
        addChild(grid);
        Widget build = obtain();
        build.init(18, 72, 32, 176, 184, false);
        addChild(build);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        grid.addLinked(info);
        grid.addLinked(desc);
        grid.subWidget = obtain();
        grid.subWidget.init(19, 0, 0, 75, 102, false);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    /**
     * With useImage 1, the interior is one alpha image built from the bounds given to init().
     */
    private void buildComparePopup() {
        setLayout(3, 4, 5, 14543359, 1);
        allocParams(22);
    }

    /**
     * Three rows with cursor slot 6 and no border.
     */
    private void buildMemberStats() {
        setLayout(-1, -1, -1, -1, 0);
        setCommand(16388, 258, 264224, true, 6);
        itemCount = 3;
    }

    private void buildChangeConfirm() {
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(0, 0, 264224, false, 32);
        allocParams(12);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    /**
     * Three entries over a grid of item list 0 (4 per row, 3 rows) whose info boxes are linked to
     * the grid. It also adds a hidden party picker, a hint and an eight-row results panel.
     */
    private void buildMenuItems() {
        itemCount = 3;
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(16388, 258, 264224, true, 7);
        allocParams(8);
        Widget info = obtain();
        info.init(14, 78, 165, 164, 30, true);
        info.params[2] = 0;
        info.params[0] = 0;
        info.params[4] = 1;
        addChild(info);
        Widget desc = obtain();
        desc.init(14, 78, 135, 164, 30, true);
        desc.params[2] = 0;
        desc.params[0] = 0;
        desc.params[3] = 1;
        desc.params[4] = 1;
        desc.visible = true;
        addChild(desc);
        Widget grid = obtain();
        grid.init(58, 136, 67, 25, 25, true);
        grid.visibleRows = 3;
        grid.pageSize = 4;
        GameCanvas.bindList(0, grid, GameCanvas.itemLists[0]);
        addChild(grid);
        grid.addLinked(info);
        grid.addLinked(desc);
        Widget unitInfo = obtain();
        unitInfo.init(5, 72, 32, 176, 184, false);
        addChild(unitInfo);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget scroll = obtain();
        scroll.init(52, 80, 50, 160, 140, false);
        addChild(scroll);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    /**
     * Six entries; the frame is created hidden here.
     */
    private void buildCamp() {
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(16388, 258, 264224, true, 9);
        itemCount = 6;
        Widget blank = obtain();
        blank.setType(0);
        addChild(blank);
        Widget row = obtain();
        row.init(56, 79, 90, 162, 60, false);
        addChild(row);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, false);
        addChild(frame);
    }

    /**
     * GameCanvas.fillList(12, -1) returns the size used for both counts, so the whole list shows
     * without scrolling. head and tail start after tempList's head node.
     */
    private void buildShop() {
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(16388, 258, 264224, false, 33);
        itemCount = GameCanvas.fillList(12, -1);
        visibleRows = itemCount;
        head = GameCanvas.tempList.next;
        tail = head;
        Widget list = obtain();
        list.init(32, 72, 32, 176, 184, false);
        list.allocParams(8);
        addChild(list);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    private void buildEmpty() {
        setLayout(-1, -1, -1, -1, 0);
    }

    /**
     * Defaults for every type 58 grid: no border, cell moves through masks 4112 and 1032, and
     * cursor slot 23. Grids built one after another therefore share that slot, and callers then
     * set pageSize, visibleRows and the nodes.
     */
    private void buildGrid() {
        setLayout(-1, -1, -1, -1, 0);
        setCommand(4112, 1032, 264224, false, 23);
    }

    /**
     * Five entries, all visible.
     */
    private void buildVictory() {
        itemCount = 5;
        visibleRows = 5;
        setCommand(4112, 1032, 264224, true, 17);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
    }

    private void buildOrders() {
        allocParams(8);
    }

    /**
     * Requires GameCanvas.learnableSkills() to return a node, since its count and key are read
     * without a null check. The list copies this panel's frameIndex before setType(55), so that
     * slot is zeroed, and setCommand() then moves the list to slot 11.
     */
    private void buildLearn() {
        setLayout(0, 1, 2, 6723007, 0);
        Widget list = obtain();
        list.frameIndex = frameIndex;
        list.setType(55);
        list.setCommand(16388, 258, 264224, false, 11);
        list.head = GameCanvas.learnableSkills();
        list.tail = list.head;
        list.itemCount = list.head.count();
        list.visibleRows = 3;
        addChild(list);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget status = obtain();
        status.init(36, bounds[0] + 8, bounds[1] + 100, 160, 64, true);
        status.params[0] = 1;
        status.params[1] = list.head.key;
        addChild(status);
        addLinked(list);
        addLinked(status);
        // The list's text uses 588 plus the key at width 90, and the status text uses 394 plus the
        // key at the status width less 10, which is 150.
        list.setTextId(GameCanvas.wrapText(GameCanvas.getText(588 + list.head.key), 90, 1));
        status.setTextId(GameCanvas.wrapText(GameCanvas.getText(394 + list.head.key), status.bounds[2] - 10, 1));
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    /**
     * Uses cursor slot 12 without key masks. Item list 5 must be non-empty because its first node
     * is read directly. The grid has 5 cells per row and 3 rows.
     */
    private void buildEncounter() {
        setLayout(0, 1, 2, 6723007, 0);
        frameIndex = 12;
        Widget grid = obtain();
        grid.init(58, bounds[0] + 35, bounds[1] + 36, 25, 23, true);
        grid.pageSize = 5;
        grid.visibleRows = 3;
        grid.head = GameCanvas.itemLists[5].next;
        grid.tail = grid.head;
        grid.itemCount = grid.head.count();
        grid.extra = 1;
        addChild(grid);
        Widget status = obtain();
        status.init(36, bounds[0] + 8, bounds[1] + 122, 160, 42, true);
        status.params[0] = 5;
        status.params[1] = grid.head.key;
        // Status text is 47 plus the key and the hint text is 394 plus the key, each wrapped to
        // its box width less 10.
        status.setTextId(GameCanvas.wrapText(GameCanvas.getText(47 + grid.head.key), status.bounds[2] - 10, 1));
        addChild(status);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        addLinked(grid);
        addLinked(status);
        hint.setTextId(GameCanvas.wrapText(GameCanvas.getText(394 + grid.head.key), hint.bounds[2] - 10, 0));
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    private void buildCredits() {
        setLayout(3, 4, 5, 16770483, 0);
        allocParams(8);
    }

    /**
     * Two entries with only a confirm mask and 3 visible rows, built around a roster child that
     * binds its own list.
     */
    private void buildStatus() {
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(0, 0, 264224, true, 34);
        itemCount = 2;
        visibleRows = 3;
        Widget roster = obtain();
        roster.init(21, 79, 60, 162, 66, true);
        addChild(roster);
        Widget info = obtain();
        info.init(14, 79, 126, 162, 68, true);
        info.params[0] = 10;
        // The roster's builder has already bound list 10, so its head can be read here.
        info.params[1] = roster.head == null ? -1 : roster.head.key;
        info.params[2] = 1;
        addChild(info);
        Widget guide = obtain();
        guide.init(22, 72, 32, 176, 184, false);
        addChild(guide);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        addLinked(roster);
        addLinked(info);
        if (roster.head != null) {
            info.params[1] = roster.head.key;
            info.setTextId(GameCanvas.wrapText(GameCanvas.getText(681 + roster.head.key), info.bounds[2] - 10, 1));
        }
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    /**
     * head.key is read only when itemCount is positive; an empty list falls back to offset 0,
     * giving text 672.
     */
    private void buildRoster() {
        setLayout(-1, -1, -1, -1, 0);
        visibleRows = 3;
        setCommand(16388, 258, 264224, false, 35);
        GameCanvas.bindList(0, this, GameCanvas.itemLists[10]);
        setTextId(GameCanvas.wrapText(GameCanvas.getText(672 + (itemCount > 0 ? head.key : 0)), 95, 0));
    }

    private void buildAbout() {
        setLayout(0, 1, 2, 6723007, 0);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget frame = obtain();
        frame.init(59, 72, 62, 176, GameConstants.DIALOG_HEIGHT, true);
        addChild(frame);
        Widget overlay = obtain();
        overlay.init(27, 0, 0, 320, 240, false);
        addChild(overlay);
    }

    /**
     * Cursor slot 0 with only the confirm mask. The hidden type 61 child centres the shared sheet
     * on its box, at (160, 120) for a 165x75 box at 78, 83.
     */
    private void buildMemberDetail() {
        setLayout(0, 1, 2, 6723007, 0);
        setCommand(0, 0, 264224, false, 0);
        allocParams(12);
        Widget actor = obtain();
        actor.init(23, 72, 62, 176, GameConstants.DIALOG_HEIGHT, false);
        addChild(actor);
        Widget background = obtain();
        background.init(61, 78, 83, 165, 75, false);
        addChild(background);
        Widget frame = obtain();
        frame.init(59, 78, 83, 165, 75, false);
        addChild(frame);
    }

    private void buildMemberPage() {
        setLayout(3, 4, 5, 16770483, 0);
        allocParams(12);
        Widget stats = obtain();
        stats.init(66, 72, 62, 176, GameConstants.DIALOG_HEIGHT, false);
        addChild(stats);
        Widget frame = obtain();
        frame.init(59, 72, 62, 176, GameConstants.DIALOG_HEIGHT, true);
        addChild(frame);
        Widget overlay = obtain();
        overlay.init(27, 0, 0, 320, 240, false);
        addChild(overlay);
    }

    private void buildSheetEffect() {
        setLayout(3, 4, 5, 14876594, 0);
        // The centre uses halved width and height, so x 78 with width 165 gives 160, and y 83 with
        // height 75 gives 120.
        sheet.setPosition(bounds[0] + (bounds[2] >> 1), bounds[1] + (bounds[3] >> 1));
        sheet.looping = false;
    }

    private void buildHitEffect() {
        setLayout(-1, -1, -1, -1, 0);
        // (160, 120) is the centre of the 320x240 area that the overlays cover.
        GameCanvas.hitEffect.setPosition(160, 120);
        GameCanvas.hitEffect.looping = false;
    }

    /**
     * Fill colour 0 with no border pieces gives a plain black box.
     */
    private void buildEmptyBox() {
        setLayout(-1, -1, -1, 0, 0);
    }

    /**
     * The icon list is made by setType(28) alone, so it has no bounds, and its visibleRows of 4 is
     * set after building, replacing what buildJournalList() computed. The note box shows the
     * current entry's text and is tied to the list through GameCanvas.linkDetail() only when the
     * list has a node.
     */
    private void buildJournal() {
        setLayout(0, 1, 2, 6723007, 0);
        itemCount = 4;
        setCommand(4112, 1032, 264224, true, 30);
        Widget icon = obtain();
        icon.setType(28);
        addChild(icon);
        icon.visibleRows = 4;
        Widget note = obtain();
        note.init(29, 80, 171, 160, 50, true);
        addChild(note);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget status = obtain();
        status.init(30, 72, 32, 176, 184, false);
        addChild(status);
        Widget names = obtain();
        names.init(31, 80, GameConstants.NAME_Y, 160, GameConstants.NAME_HEIGHT, false);
        addChild(names);
        addLinked(icon);
        addLinked(note);
        if (icon.head != null) {
            note.setTextId(GameCanvas.wrapText(GameCanvas.getText(670 + icon.head.key), 100, 1));
            GameCanvas.linkDetail(icon, note);
        }
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
    }

    private void buildJournalList() {
        setLayout(3, 4, 5, 14876594, 0);
        // Rows that fit in 101 pixels by integer division; a line height of 16 gives 6.
        visibleRows = 101 / GameConstants.LINE_HEIGHT;
        setCommand(16388, 258, 264224, false, 31);
        GameCanvas.bindList(0, this, GameCanvas.itemLists[9]);
        setTextId(GameCanvas.wrapText(GameCanvas.getText(671 + (itemCount > 0 ? head.key : 0)), 95, 0));
    }

    private void buildNote() {
        setLayout(3, 4, 5, 14876594, 0);
        allocParams(8);
    }

    private void buildEntryStatus() {
        setLayout(0, 1, 2, 16625779, 0);
        // All three masks are 0 and the slot is 0, so the widget polls with no key bits set.
        setCommand(0, 0, 0, false, 0);
        allocParams(18);
    }

    private void buildNames() {
        setLayout(3, 4, 5, 14876594, 0);
        allocParams(16);
    }

    /**
     * obtain() runs before setLayout(), which makes no difference here; dimLevel restarts at 0 on
     * each build.
     */
    private void buildDim() {
        Widget hint = obtain();
        setLayout(0, 1, 2, 6723007, 0);
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        GameCanvas.dimLevel = 0;
    }

    private void buildTrade() {
        setLayout(0, 1, 2, 6723007, 0);
        // Forced visible whatever init() was given.
        visible = true;
        setCommand(16388, 258, 264224, false, 28);
        extra = -1;
        // -1 is kept in extra and passed as fillList's second argument; the resulting size becomes
        // itemCount.
        itemCount = GameCanvas.fillList(7, extra);
        head = GameCanvas.tempList.next;
        tail = head;
        Widget blank = obtain();
        // type is assigned directly, so this pooled widget skips setType()'s resets and any
        // builder.
        blank.type = 0;
        addChild(blank);
        Widget hint = obtain();
        hint.init(57, 90, GameConstants.HINT_Y, 140, GameConstants.HINT_HEIGHT, false);
        addChild(hint);
        Widget frame = obtain();
        frame.init(59, 72, 32, 176, 184, true);
        addChild(frame);
        Widget info = obtain();
        info.init(14, 78, 129, 165, 70, true);
        info.params[0] = 7;
        info.params[2] = 1;
        info.head = GameCanvas.itemLists[7].next;
        // Item list 7 must be non-empty: its first node's key picks text 660 plus the key, wrapped
        // to the hint width of 140.
        info.setTextId(GameCanvas.wrapText(GameCanvas.getText(660 + info.head.key), hint.bounds[2], 1));
        addChild(info);
        addLinked(info);
    }
}
