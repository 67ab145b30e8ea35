/*
 * Runs the whole game from static state on one canvas. run() loops every 50 ms: step() takes the
 * keys the key callbacks gathered, swaps in the screen queued by open(), ticks the open Widget
 * tree (or the message panel over it) and advances the battle round, then the frame is painted.
 * Each screen type has static update and draw methods here that take the Widget they act on. They
 * share the cursor array actionCosts (indexed by each widget's frameIndex), the item lists, the
 * tempList scratch copy, the party and unit tables and gold. Text comes from numbered resource
 * lines, wrapped and cached by wrapText into slots that draw methods read by id. A mission builds
 * a BehaviorNode tree from the party's orders in startRound; step() updates it until it reports
 * done, and endRound then picks the win, the loss or the next orders.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏主循环: the full-screen canvas that runs every screen, the lists and the battle
 */
public final class GameCanvas extends Canvas implements Runnable, GameConstants {
    /**
     * When true, the loop skips step() but still repaints; run() clears it each time it is
     * entered.
     */
    static boolean isPaused;
    /**
     * Keeps run() from starting a second loop and ends the loop once cleared, which the title's
     * exit entry and an interrupted sleep both do.
     */
    static boolean running;
    /**
     * 光标 (cursor per Widget.frameIndex)
     */
    static int[] actionCosts = new int[40];
    /**
     * Option bits flipped by toggleOption: bit 1 makes showMessage and hit vibrate, and bit 2 lets
     * updateInfoBox advance the counter that scrolls long text.
     */
    static int configFlags;
    static boolean jumpToEnd;
    /**
     * Index confirmed this frame by updateCounter or pollEvent, or -1; step() resets it every
     * frame, so a confirm is visible for one frame only.
     */
    static int confirmedIndex = -1;
    /**
     * [0] is the party slot being given orders (-1 while no orders are taken), [1] the chosen
     * command index, [2] the chosen enemy slot.
     */
    static int[] cursorTargets = { -1, -1, -1 };
    static Unit hitEffect;
    static Unit splash;
    static int bufferCount;
    /**
     * One sentinel head per list kind (key -1); the entries hang off next, so an empty list has
     * next == null.
     */
    static PoolNode[] itemLists = new PoolNode[13];
    /**
     * Scratch sentinel refilled by fillList; any widget bound to it must be rebound after another
     * fillList call. It is also the lock that keyPressed and step() share for keysPending.
     */
    static PoolNode tempList;
    static int partySize;
    /**
     * Unit ids by party slot, four at most; slot 0 is the leader, whose skills the learning screen
     * changes.
     */
    static int[] partyMembers = new int[4];
    /**
     * Indexed by unit id; loadData stores each unit at units[nameId], so data ids must be below
     * 16.
     */
    static Unit[] units = new Unit[16];
    /**
     * Grows each frame the dim overlay updates; drawDim caps its effect at 8.
     */
    static int dimLevel;
    /**
     * Indexed by the number before '=' in each text line; getText turns a missing id into "".
     */
    static String[] texts = new String[1000];
    /**
     * Wrapped-line cache: slots 1 to 127 are used round robin and slot 0 is never written, so
     * textId 0 means no text.
     */
    static String[][] wraps = new String[128][];
    static String[] wrapKeys = new String[128];
    static int wrapTop;
    static Widget root;
    /**
     * A message shown over root; while set, step() ticks it instead of root.
     */
    static Widget panel;
    /**
     * Screen type queued by open(), applied at the start of the next step(); -1 means none.
     */
    static int nextType = -1;
    /**
     * Bits of the keys down now; keyReleased clears them.
     */
    static int keysHeld;
    /**
     * Bits that went down since the last frame, copied from keysPending at frame start.
     */
    static int keysNew;
    static int keysPending;
    static int frameCount;
    static int gold;
    /**
     * Any of three bits confirms: 32 is the FIRE game action, 2048 is what maskOf gives the 5 key
     * (1 << (5 + 6)), and 262144 is key code -6.
     */
    static final int FIRE = 32 | 2048 | 262144;
    /**
     * The bit maskOf gives key code -7.
     */
    static final int BACK = 524288;
    /**
     * Screen types opened by title entries 0 to 4; entries 5 and 6 are handled directly in
     * updateTitle.
     */
    static final int[] TITLE_TARGETS = { 13, 46, 47, 63, 66 };

    GameCanvas() {
        setFullScreenMode(true);
    }

    public void run() {
        // Cleared on every entry, so calling run() again while the loop is alive only unpauses it.
        isPaused = false;
        if (running) {
            return;
        }
        running = true;
        // Data loads only the first time; later calls reuse the loaded screens and lists.
        if (root == null) {
            load();
        }
        while (running) {
            // Frame pacing: it sleeps 50 ms minus the time the frame took, and never less than 1
            // ms. A 20 ms frame sleeps 30 ms; a 70 ms frame sleeps 1 ms.
            long t = System.currentTimeMillis();
            if (!isPaused) {
                step();
            }
            repaint();
            // Forces the paint to finish before the sleep, so each step is drawn once.
            serviceRepaints();
            try {
                Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - t)));
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /**
     * 载入: pools, text, data, sprites, then the title
     */
    static void load() {
        // The pools have to exist before the acquire calls below.
        PoolNode.initPool();
        Widget.initPool();
        BehaviorNode.initPool();
        tempList = PoolNode.acquire();
        tempList.key = -1;
        for (int i = 0; i < itemLists.length; i++) {
            itemLists[i] = PoolNode.acquire();
            itemLists[i].key = -1;
        }
        Widget.setSheet(new Unit("/UI"));
        hitEffect = new Unit("/EFF");
        splash = new Unit("/splashAnim");
        // Each line reads "id=text"; split has already trimmed lines and dropped blank and '#'
        // ones. eq > 0 needs a non-empty id, and only the first '=' splits, so "12=a=b" stores
        // "a=b" in texts[12].
        String[] lines = split(readResource("/text.txt"), '\n');
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                texts[Integer.parseInt(lines[i].substring(0, eq))] = lines[i].substring(eq + 1);
            }
        }
        // The title is only queued here; step() builds it on the first frame, and that first frame
        // needs the queued type because root is still null.
        loadData();
        open(1);
    }

    /**
     * 数据: the units and the lists, as a new game starts
     */
    static void loadData() {
        // Space-separated records: "U id sprite stats...", "S unit skill", "G gold" and "L kind
        // key amount extra extraTwo". Since split drops empty parts, repeated spaces do not make
        // empty fields.
        String[] lines = split(readResource("/data.txt"), '\n');
        gold = 0;
        // Returns every list's nodes to the pool and detaches them, so a new game starts only from
        // the data file.
        for (int i = 0; i < itemLists.length; i++) {
            itemLists[i].releaseChain();
            itemLists[i].next = null;
        }
        for (int i = 0; i < lines.length; i++) {
            String[] f = split(lines[i], ' ');
            if (f[0].equals("U")) {
                Unit u = new Unit(f[2]);
                for (int k = 3; k < f.length; k++) {
                    u.stats[k - 3] = Integer.parseInt(f[k]);
                }
                // Current HP and MP start at their maximums (stats[1] and stats[3]).
                u.stats[0] = u.stats[1];
                u.stats[2] = u.stats[3];
                u.nameId = Integer.parseInt(f[1]);
                // A unit loaded again, as by newGame, gives its old skill chain and head back to
                // the pool before it is replaced.
                if (units[u.nameId] != null) {
                    units[u.nameId].skills.releaseChain();
                    units[u.nameId].skills.release();
                }
                units[u.nameId] = u;
            } else if (f[0].equals("S")) {
                // Copies the cost (extra) and power (extraTwo) from the list 1 entry of that key,
                // so the skill's L line and the unit's U line must come earlier in the file.
                PoolNode s = itemLists[1].findByKey(Integer.parseInt(f[2]));
                PoolNode.addToChain(units[Integer.parseInt(f[1])].skills, s.key, 0, 1, s.extra, s.extraTwo);
            } else if (f[0].equals("G")) {
                gold = Integer.parseInt(f[1]);
            } else if (f[0].equals("L")) {
                PoolNode.addToChain(itemLists[Integer.parseInt(f[1])], Integer.parseInt(f[2]), 0,
                        Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]));
            }
        }
    }

    static String readResource(String name) {
        try {
            InputStream in = GameCanvas.class.getResourceAsStream(name);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads 1 KB blocks until read returns 0 or less, then decodes the whole resource as
            // UTF-8.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (java.io.IOException e) {
            // Any read failure becomes an unchecked exception whose message is the resource name.
            throw new RuntimeException(name);
        }
    }

    static String[] split(String s, char sep) {
        Vector v = new Vector();
        int from = 0;
        // Runs one index past the end so the part after the last separator is emitted too. Parts
        // are trimmed, and empty ones or ones starting with '#' are dropped: "a,,#x, b" split at
        // ',' gives "a" and "b".
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep) {
                String part = s.substring(from, i).trim();
                if (part.length() > 0 && part.charAt(0) != '#') {
                    v.addElement(part);
                }
                from = i + 1;
            }
        }
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    /**
     * 一帧: keys, the open screen (or the message over it), the battle
     */
    static void step() {
        // Copying and clearing under the lock that keyPressed holds means a press that arrives
        // during the swap still counts for the next frame.
        synchronized (tempList) {
            keysNew = keysPending;
            keysPending = 0;
        }
        confirmedIndex = -1;
        if (nextType >= 0) {
            if (root != null) {
                root.recycle();
            }
            root = Widget.obtain();
            int t = nextType;
            nextType = -1;
            // Types 1, 46 and 51 fill 320x240 at the origin, type 35 gets an empty box at the
            // origin, and every other type gets 176x184 at (72, 32).
            boolean full = t == 1 || t == 46 || t == 51;
            root.init(t, full || t == 35 ? 0 : 72, full || t == 35 ? 0 : 32, full ? 320 : t == 35 ? 0 : 176,
                    full ? 240 : t == 35 ? 0 : 184, true);
        }
        // A message panel takes the input, and root stays still until releasePanel clears it.
        if (panel != null) {
            panel.tick();
        } else {
            root.tick();
        }
        // On the ninth frame of a type 51 screen it queues type 48, which replaces the screen on
        // the following frame.
        if (root.type == 51 && ++root.idleCounter > 8) {
            open(48);
        }
        // Runs whatever screen is shown; once update() reports the tree finished, endRound
        // releases it.
        if (round != null && round.update()) {
            endRound();
        }
        frameCount++;
    }

    /**
     * 打开界面 (at the start of the next frame)
     */
    static void open(int type) {
        // Only queues the type: a later open in the same frame wins, and root stays in place until
        // the next step(), so code after the call still acts on the old screen.
        nextType = type;
    }

    /**
     * The handlers here treat a state of -1 as a back press; this queues the given screen on it
     * and reports whether it did.
     */
    static boolean back(Widget w, int type) {
        if (w.state == -1) {
            open(type);
            return true;
        }
        return false;
    }

    static void showMessage(int id) {
        panel = Widget.obtain();
        // A 200x48 box at (60, 96); the text wraps 10 px narrower than the box. Any panel already
        // shown is replaced.
        panel.init(64, 60, 96, 200, 48, true);
        panel.setTextId(wrapText(getText(id), 190, 1));
        if ((configFlags & 1) != 0) {
            javax.microedition.lcdui.Display.getDisplay(IMARPG24.instance).vibrate(200);
        }
    }

    static void releasePanel() {
        panel.recycle();
        // Clearing the field hands the ticks back to root.
        panel = null;
    }

    /**
     * 显示提示 (hint 57 or the overlay 27 with its hint)
     */
    static void showHint(Widget hint, int id) {
        // The overlay 27 holds its hint box as its first child, so the text goes there and both
        // are shown; the wrap width is the box width minus 10.
        Widget box = hint.type == 27 ? hint.children[0] : hint;
        box.setTextId(wrapText(getText(id), box.bounds[2] - 10, 1));
        hint.show(-1);
        if (box != hint) {
            box.show(-1);
        }
    }

    /**
     * 关闭的子窗口的选择, else -1
     */
    static int answer(Widget child) {
        // Gives the choice once the child has closed and then consumes it: a yes/no closed on yes
        // answers 0 on the next call and -1 after that. A visible child always answers -1.
        int a = child.visible ? -1 : child.pendingSelect;
        child.pendingSelect = -1;
        return a;
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        clearScreen(g);
        // In battle the field goes under the screen; this reads root.type before the null check
        // below, so root must exist when painting in battle.
        if (inBattle && root.type == 35) {
            drawField(g);
        }
        if (root != null) {
            root.paint(g);
        }
        if (panel != null) {
            panel.paint(g);
        }
    }

    protected void keyPressed(int code) {
        synchronized (tempList) {
            // Sets both sets of bits; since keyReleased clears only keysHeld, a press and release
            // between two frames still appears in keysNew.
            keysPending |= maskOf(code);
            keysHeld |= maskOf(code);
        }
    }

    protected void keyReleased(int code) {
        keysHeld &= ~maskOf(code);
    }

    /**
     * Key code -6, key code -7 and the star key return early with fixed bits. Number keys 1 to 9
     * give 1 << (digit + 6), so 2 is 256, 5 is 2048 and 8 is 16384, and 0 gives no bit. The game
     * action then adds UP 2, DOWN 4, LEFT 8, RIGHT 16 or FIRE 32.
     */
    int maskOf(int code) {
        if (code == -6) {
            return 262144;
        } else if (code == -7) {
            return BACK;
        } else if (code == KEY_STAR) {
            return 64;
        }
        int m = code > KEY_NUM0 && code <= KEY_NUM9 ? 1 << (code - KEY_NUM0 + 6) : 0;
        switch (getGameAction(code)) {
        case UP:
            return m | 2;
        case DOWN:
            return m | 4;
        case LEFT:
            return m | 8;
        case RIGHT:
            return m | 16;
        case Canvas.FIRE:
            return m | 32;
        }
        return m;
    }

    static boolean isJustActivated(int keyMask) {
        // True if any bit of the mask went down this frame; a mask of several bits accepts any of
        // those keys.
        return (keysNew & keyMask) != 0;
    }

    /**
     * 移动光标: next/prev keys, wraps when repeat, confirmedIndex on confirm
     */
    static int updateCounter(int frameIndex, int itemCount, int nextKeys, int prevKeys, int confirmKeys,
            boolean repeat) {
        // The next keys are checked first, so pressing next and prev together moves forward.
        int i = actionCosts[frameIndex];
        if (isJustActivated(nextKeys)) {
            i++;
        } else if (isJustActivated(prevKeys)) {
            i--;
        }
        // Past either end it wraps when repeat is set and clamps otherwise. With 3 items at index
        // 2, next gives 0 with repeat and 2 without. An empty list always ends at 0 with no
        // confirm.
        if (i >= itemCount) {
            i = repeat ? 0 : itemCount - 1;
        }
        if (i < 0) {
            i = repeat && itemCount > 0 ? itemCount - 1 : 0;
        }
        actionCosts[frameIndex] = i;
        confirmedIndex = isJustActivated(confirmKeys) && itemCount > 0 ? i : -1;
        return i;
    }

    static String getText(int id) {
        return texts[id] == null ? "" : texts[id];
    }

    /**
     * 分行: mode 0 keeps the first line, mode 1 wraps at width ('|' breaks); returns the slot for Widget.textId
     */
    static int wrapText(String text, int width, int mode) {
        // The cache key covers text, width and mode, so the same request returns the same slot;
        // callers rely on this to set a widget's text only when it really changes.
        String key = text + '/' + width + '/' + mode;
        for (int i = 1; i < 128; i++) {
            if (key.equals(wrapKeys[i])) {
                return i;
            }
        }
        Vector v = new Vector();
        int from = 0;
        int space = -1;
        // In mode 0 the loop stops once one line exists. A '|' ends the line and is dropped.
        for (int i = 0; i < text.length() && (mode == 1 || v.size() == 0); i++) {
            char c = text.charAt(i);
            if (c == '|') {
                v.addElement(text.substring(from, i));
                from = i + 1;
            } else if (font.substringWidth(text, from, i + 1 - from) > width && i > from) {
                int end = space > from ? space : i;
                v.addElement(text.substring(from, end));
                from = space > from ? end + 1 : end;
            } else if (c == ' ') {
                space = i;
            }
        }
        // The rest after the last break becomes the final line; empty text gives no lines.
        if (from < text.length() && (mode == 1 || v.size() == 0)) {
            v.addElement(text.substring(from));
        }
        // Cycles 1 to 127 and back to 1, so a slot id stays valid only until 127 newer wraps have
        // been cached.
        wrapTop = wrapTop % 127 + 1;
        wrapKeys[wrapTop] = key;
        wraps[wrapTop] = new String[v.size()];
        v.copyInto(wraps[wrapTop]);
        return wrapTop;
    }

    static void drawLines(Graphics g, int textId, int x, int y) {
        String[] l = wraps[textId];
        for (int i = 0; l != null && i < l.length; i++) {
            // Anchor 20 is TOP|LEFT; the lines are fontHeight + 2 apart, and an unused slot draws
            // nothing.
            g.drawString(l[i], x, y + i * (fontHeight + 2), 20);
        }
    }

    /**
     * 0 add, 1 subtract, 2 set
     */
    static int applyOperation(int amount, int op, int value) {
        switch (op) {
        case 0:
            return amount + value;
        case 1:
            return amount - value;
        }
        // Any op other than 0 or 1 sets the value.
        return value;
    }

    /**
     * 复制 itemLists[kind] 中 extra == filter (或 filter < 0) 的项到 tempList
     */
    static int fillList(int kind, int filter) {
        // The old copies go back to the pool first. It returns how many entries match: filter 1
        // keeps the entries whose extra is 1, and -1 keeps them all.
        tempList.releaseChain();
        tempList.next = null;
        PoolNode last = tempList;
        for (PoolNode p = itemLists[kind].next; p != null; p = p.next) {
            if (filter < 0 || p.extra == filter) {
                PoolNode n = PoolNode.acquire();
                n.copyFrom(p);
                last.append(n);
                last = n;
            }
        }
        return tempList.next == null ? 0 : tempList.next.count();
    }

    /**
     * 可学的技能: the skills (list 1) the leader does not know yet
     */
    static PoolNode learnableSkills() {
        fillList(1, -1);
        Unit u = units[partyMembers[0]];
        for (PoolNode p = tempList.next; p != null;) {
            PoolNode n = p.next;
            // A known skill is removed only while at least two entries remain, so the result never
            // becomes empty even if its one entry is already known; updateLearn answers such a
            // pick with a hint.
            if (u.skills.findByKey(p.key) != null && tempList.next.next != null) {
                p.unlink();
                p.release();
            }
            p = n;
        }
        return tempList.next;
    }

    /**
     * Binds a list widget to a list head: tail is the first entry and head is the cursor entry,
     * moved up to index steps but never past the last entry. With 5 entries and index 7 the cursor
     * ends on the fifth, at 4; index -1 stays on the first.
     */
    static void bindList(int index, Widget w, PoolNode head) {
        w.head = head.next;
        w.tail = w.head;
        w.itemCount = w.head == null ? 0 : w.head.count();
        w.scrollOffset = 0;
        actionCosts[w.frameIndex] = 0;
        for (int i = 0; i < index && w.head != null && w.head.next != null; i++) {
            w.head = w.head.next;
            actionCosts[w.frameIndex]++;
        }
    }

    static void bindListById(int group, Widget w, int index) {
        // Entries of list 2 whose extra equals the group; a negative index starts at the first.
        fillList(2, group);
        bindList(Math.max(0, index), w, tempList);
    }

    static void linkDetail(Widget list, Widget note) {
        // The note's params are kind 9, then the cursor entry's key (-1 if none) and its amount,
        // which drawNote turns into a bar.
        note.params[0] = 9;
        note.params[1] = list.head == null ? -1 : list.head.key;
        note.params[2] = list.head == null ? 0 : list.head.amount;
    }

    /**
     * [0] party size, [1] acting member, then per member: unit, hp, mp
     */
    static void fillPartyParams(Widget w) {
        // With two members it writes 8 values: 2, the acting slot, then id, HP and MP for each.
        w.paramCount = 0;
        w.appendParam(partySize);
        w.appendParam(cursorTargets[0]);
        for (int i = 0; i < partySize; i++) {
            Unit u = units[partyMembers[i]];
            w.appendParam(partyMembers[i]);
            w.appendParam(u.stats[0]);
            w.appendParam(u.stats[2]);
        }
    }

    /**
     * 行动者的指令: attack (-1), then its skills: id, mp cost, power
     */
    static void fillCommandParams(Widget w) {
        w.paramCount = 0;
        w.appendParam(-1);
        w.appendParam(0);
        // The first triple is the plain attack: id -1, cost 0 and the member's stats[4] as power.
        // A slot of -1 reads member 0 through Math.max.
        w.appendParam(units[partyMembers[Math.max(0, cursorTargets[0])]].stats[4]);
        for (PoolNode p = units[partyMembers[Math.max(0, cursorTargets[0])]].skills.next; p != null
                && w.paramCount < 12; p = p.next) {
            w.appendParam(p.key);
            w.appendParam(p.extra);
            w.appendParam(p.extraTwo);
        }
    }

    static void resetSplash() {
        splash.setPosition(160, 90);
        splash.looping = true;
    }

    // ---- title and the children every screen uses

    static void updateTitle(Widget w) {
        splash.step();
        Widget credits = w.children[0];
        // The credits scroll 2 px a frame. They close on fire, on back, or when the offset passes
        // 240 + 7 * LINE_HEIGHT, by which time all seven lines, starting at the bottom, have left
        // the top.
        if (credits.type == 39) {
            credits.params[0] += 2;
            if (isJustActivated(FIRE | BACK) || credits.params[0] > 240 + 7 * LINE_HEIGHT) {
                credits.setType(0);
                credits.visible = false;
            }
        } else if (w.pendingSelect == 5) {
            credits.setType(39);
            credits.params[0] = 0;
            credits.visible = true;
        } else if (w.pendingSelect == 6) {
            // Stopping the loop first keeps it from stepping again after destroyApp.
            running = false;
            IMARPG24.instance.destroyApp(true);
        } else if (w.pendingSelect >= 0) {
            open(TITLE_TARGETS[w.pendingSelect]);
        }
    }

    static void drawSelectorStrip(Graphics g, Widget w) {
        g.setClip(0, 0, 320, 240);
        g.setColor(0x203048);
        g.fillRect(0, 0, 320, 240);
        splash.draw(g);
        g.setColor(0xFFFFFF);
        g.drawString(getText(7), 160, 30, 17);
        int cur = actionCosts[w.frameIndex];
        for (int i = -1; i <= 1; i++) {
            g.setColor(i == 0 ? 0xFFFF00 : 0x808080);
            // Shows the previous, current and next entry names (text ids 0 to 6); the + 7 keeps
            // the index positive, so cursor 0 shows 6, 0 and 1. Anchor 17 is TOP|HCENTER.
            g.drawString(getText((cur + i + 7) % 7), 160 + i * 100, 190, 17);
        }
        g.setColor(0xFFFFFF);
        g.drawString("<", 100, 190, 17);
        g.drawString(">", 220, 190, 17);
    }

    static void clearScreen(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
    }

    /**
     * 信息框: scrolls a text taller than the box
     */
    static void updateInfoBox(Widget w) {
        if ((configFlags & 2) != 0) {
            // Only with option bit 2 does the counter move that drawInfoBox uses to scroll.
            w.idleCounter++;
        }
    }

    static void drawInfoBox(Graphics g, Widget w) {
        int x = w.bounds[0] + 5;
        g.setColor(0);
        // params: [0] list kind, [1] entry key (-1 none), [2] 1 draws the entry's icon and shifts
        // the text right, [3] and [4] choose the body and the name line.
        if (w.params[2] == 1 && w.params[1] >= 0) {
            Widget.sheet.drawPiece(g, w.params[1], x, w.bounds[1] + 4, 0);
            x += Widget.sheet.frameWidth(0) + 4;
        }
        int y = w.bounds[1] + 4;
        if (w.params[4] == 1 && w.params[1] >= 0) {
            // The name comes from nameBase of the kind plus the key: kind 2, key 3 gives text 210.
            g.drawString(getText(nameBase(w.params[0]) + w.params[1]), x, y, 20);
            y += fontHeight + 2;
        }
        String[] l = w.params[3] == 1 || w.params[4] == 0 ? wraps[w.textId] : null;
        int rows = Math.max(1, (w.bounds[1] + w.bounds[3] - y) / (fontHeight + 2));
        int first = l == null || l.length <= rows ? 0 : (w.idleCounter / 20) % (l.length - rows + 1);
        for (int i = first; l != null && i < l.length && i < first + rows; i++) {
            g.drawString(l[i], x, y + (i - first) * (fontHeight + 2), 20);
        }
    }

    /**
     * Base text id of the names in each list kind; any other kind uses 100, the base of the unit
     * names.
     */
    static int nameBase(int kind) {
        switch (kind) {
        case 0:
            return 110;
        case 4:
            return 150;
        case 1:
            return 588;
        case 2:
            return 207;
        case 5:
            return 47;
        case 6:
            return 561;
        case 7:
            return 660;
        case 9:
            return 670;
        case 10:
            return 672;
        }
        return 100;
    }

    /**
     * 遮罩: fades in, closes when its hint is closed
     */
    static void updateDim(Widget w) {
        dimLevel++;
        // The overlay closes once its first child, the hint, closes, or on back.
        if (!w.children[0].visible || w.state == -1) {
            w.hide();
        }
    }

    static int[] dim;

    static void drawDim(Graphics g, Widget w) {
        if (dim == null) {
            dim = new int[320];
        }
        for (int i = 0; i < 320; i++) {
            // The alpha byte is min(8, dimLevel) << 27, so level 1 gives alpha 8 and level 8 or
            // more gives 0x40, about a quarter-opaque black.
            dim[i] = Math.min(8, dimLevel) << 27;
        }
        g.setClip(0, 0, 320, 240);
        for (int y = 0; y < 240; y++) {
            // One 320-pixel row buffer, drawn once for each of the 240 rows with alpha processing
            // on.
            g.drawRGB(dim, 0, 320, 0, y, 320, 1, true);
        }
    }

    /**
     * 是/否: closes on a choice or back (as do 20, 25 and 33)
     */
    static void updateYesNo(Widget w) {
        // It closes on a choice or a back; the opener reads the result with answer().
        if (w.pendingSelect >= 0 || w.state == -1) {
            w.hide();
        }
    }

    static void drawYesNo(Graphics g, Widget w) {
        g.setColor(0);
        drawLines(g, w.textId, w.bounds[0] + 8, w.bounds[1] + 6);
        for (int i = 0; i < 2; i++) {
            g.setColor(actionCosts[w.frameIndex] == i ? 0xC00000 : 0);
            // Text 8 is the first option and text 9 the second, 80 px apart, with the cursor's
            // option in red; anchor 33 is BOTTOM|HCENTER.
            g.drawString(getText(8 + i), w.bounds[0] + 40 + i * 80, w.bounds[1] + w.bounds[3] - 6, 33);
        }
    }

    static void handleFireKey(Widget w) {
        if (w.state == -1 || isJustActivated(FIRE)) {
            w.hide();
        }
    }

    static void drawHint(Graphics g, Widget w) {
        g.setColor(0);
        drawLines(g, w.textId, w.bounds[0] + 10, w.bounds[1] + 9);
    }

    static void drawMessage(Graphics g, Widget w) {
        drawHint(g, w);
    }

    static void drawScrollList(Graphics g, Widget w) {
        int cell = w.bounds[2];
        g.setClip(w.bounds[0], w.bounds[1], cell * w.pageSize, w.bounds[3] * w.visibleRows);
        // The cursor's position among the drawn cells: with 4 columns, scrollOffset 1 and cursor
        // 6, cell 2 is highlighted, column 2 of the first row.
        int cur = actionCosts[w.frameIndex] - w.scrollOffset * w.pageSize;
        PoolNode p = w.tail;
        // Draws pageSize columns by visibleRows rows from tail (the first entry shown), each cell
        // bounds[2] wide and bounds[3] high, with the amount at the bottom right (anchor 40).
        for (int i = 0; p != null && i < w.pageSize * w.visibleRows; i++, p = p.next) {
            int x = w.bounds[0] + (i % w.pageSize) * cell;
            int y = w.bounds[1] + (i / w.pageSize) * w.bounds[3];
            Widget.sheet.drawPiece(g, p.key, x + 2, y + 2, 0);
            g.setColor(i == cur ? 0xC00000 : 0x404040);
            g.drawRect(x, y, cell - 1, w.bounds[3] - 1);
            g.drawString(String.valueOf(p.amount), x + cell - 2, y + w.bounds[3] - 1, 40);
        }
    }

    /**
     * 边框: only a root screen's frame prints its title, so a child screen over it adds none
     */
    static void drawPanelFrame(Graphics g, Widget w) {
        g.setColor(0xFFFFFF);
        g.drawRect(w.bounds[0], w.bounds[1], w.bounds[2] - 1, w.bounds[3] - 1);
        if (w.parent == null || w.parent.parent == null) {
            // A child of a root shows the root's title, so a child of type 2 prints text 902.
            g.drawString(getText(900 + (w.parent == null ? w.type : w.parent.type)), w.bounds[0] + (w.bounds[2] >> 1),
                    w.bounds[1] + 3, 17);
        }
    }

    static void drawSheetEffect(Graphics g) {
        Widget.sheet.draw(g);
    }

    static void drawHitEffect(Graphics g) {
        hitEffect.draw(g);
    }

    static void handleUpKey(Widget w) {
        // Mask 258 is UP or the 2 key; it stops at 0 with no wrap.
        if (isJustActivated(258) && actionCosts[w.frameIndex] > 0) {
            actionCosts[w.frameIndex]--;
        }
    }

    // ---- title entries: settings, help, credits, about, tutorial

    /**
     * 设置: bit 1 vibration, bit 2 scrolling text, bit 4 compare popups by themselves
     */
    static void toggleOption(Widget w) {
        if (w.pendingSelect >= 0) {
            // Row 0 toggles bit 1, row 1 bit 2 and row 2 bit 4. The message is 21 + row when the
            // option comes on and 24 + row when it goes off.
            configFlags ^= 1 << w.pendingSelect;
            showMessage(21 + w.pendingSelect + ((configFlags >> w.pendingSelect & 1) == 0 ? 3 : 0));
        }
        back(w, 1);
    }

    static void drawSettingsPanel(Graphics g, Widget w) {
        for (int i = 0; i < 3; i++) {
            g.setColor(actionCosts[w.frameIndex] == i ? 0xFFFF00 : 0xFFFFFF);
            // Each row shows text 8 when on and 9 when off, the same texts as the yes/no options.
            g.drawString(getText(27 + i) + ": " + getText((configFlags >> i & 1) == 0 ? 9 : 8), w.bounds[0] + 20,
                    w.bounds[1] + 40 + i * LINE_HEIGHT, 20);
        }
    }

    /**
     * 帮助: left/up back a page, right/down/fire on, back to the title
     */
    static void updateHelp(Widget w) {
        // The fire test on the last page comes first, so FIRE never moves the page past 4. Mask
        // 1290 is UP, LEFT and keys 2 and 4; mask 20500 is DOWN, RIGHT and keys 6 and 8.
        if (isJustActivated(BACK) || w.extra == 4 && isJustActivated(FIRE)) {
            open(1);
        } else if (isJustActivated(1290) && w.extra > 0) {
            w.extra--;
        } else if (isJustActivated(20500 | FIRE) && w.extra < 4) {
            w.extra++;
        } else {
            // Without a page change there is nothing to wrap again.
            return;
        }
        w.setTextId(wrapText(getText(30 + w.extra), w.bounds[2] - 16, 1));
    }

    static void drawHelp(Graphics g, Widget w) {
        // textId 0 means no text has been wrapped yet, so the first page (text 30) is wrapped on
        // the first paint.
        if (w.textId == 0) {
            w.setTextId(wrapText(getText(30), w.bounds[2] - 16, 1));
        }
        g.setColor(0);
        g.drawString(getText(3) + " " + (w.extra + 1) + "/5", w.bounds[0] + 8, w.bounds[1] + 8, 20);
        drawLines(g, w.textId, w.bounds[0] + 8, w.bounds[1] + 14 + fontHeight);
    }

    /**
     * 滚动字幕: params[0] is the offset, moved by the title while the credits show
     */
    static void drawScrollingText(Graphics g, Widget w) {
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 7; i++) {
            // Texts 40 to 46 start at the bottom edge and rise as the title raises params[0].
            g.drawString(getText(40 + i), 160, 240 - w.params[0] + i * LINE_HEIGHT, 17);
        }
    }

    /**
     * 关于 (a root), or the member's numbers (a child of 23)
     */
    static void updateAbout(Widget w) {
        if (w.parent == null && isJustActivated(FIRE | BACK)) {
            open(1);
        }
    }

    static void drawAbout(Graphics g, Widget w) {
        g.setColor(0);
        if (w.parent == null) {
            if (w.textId == 0) {
                w.setTextId(wrapText(getText(11), w.bounds[2] - 16, 1));
            }
            drawLines(g, w.textId, w.bounds[0] + 8, w.bounds[1] + 36 + fontHeight);
            return;
        }
        // As a child it shows the unit whose id its parent keeps in params[0].
        drawStats(g, units[w.parent.params[0]], w.bounds[0] + 8, w.bounds[1] + 8);
    }

    static void drawStats(Graphics g, Unit u, int x, int y) {
        g.drawString(getText(100 + u.nameId), x, y, 20);
        for (int i = 0; i < 4; i++) {
            // Four cells in a 2x2 grid: text 14 with stats[0]/stats[1], text 15 with
            // stats[2]/stats[3], text 16 with stats[4] and text 17 with stats[5].
            g.drawString(getText(14 + i) + " " + (i < 2 ? u.stats[i * 2] + "/" + u.stats[i * 2 + 1] : "" + u.stats[i + 2]),
                    x + (i & 1) * 70, y + fontHeight + 2 + (i >> 1) * (fontHeight + 2), 20);
        }
    }

    /**
     * 教程脚本 (kind, arg): 0 wait, 1 cursor, 2 confirm, 3 back, 4 cursor to 0, 5 mode
     */
    static final int[] TUTORIAL = { 5, 1, 0, 10, 4, 0, 2, 0, 0, 20, 1, 1, 0, 20, 2, 0, 0, 20, 1, 0, 2, 0, 0, 10, 1,
            1, 2, 0, 0, 10, 1, 2, 2, 0, 0, 20, 1, 1, 0, 10, 3, 0, 0, 10, 1, 3, 2, 0, 0, 10, 1, 4, 2, 0, 0, 30, 1, 5,
            2, 0 };
    /**
     * Index into TUTORIAL; pollEvent moves it two values per call, and updateTutorial resets it.
     */
    static int scriptPos;

    static int pollEvent(Widget w) {
        // Each call feeds the next (kind, arg) pair to the widget; after the 30 pairs it feeds
        // nothing more.
        if (scriptPos < TUTORIAL.length) {
            Widget.commandKind = TUTORIAL[scriptPos++];
            Widget.commandArg = TUTORIAL[scriptPos++];
            w.applyCommand();
            Widget.actionPending = true;
        }
        // The confirm comes from Widget.confirmed rather than from the keys.
        confirmedIndex = Widget.confirmed ? actionCosts[w.frameIndex] : -1;
        return actionCosts[w.frameIndex];
    }

    /**
     * 教程: each step the script confirms opens a child: 0 the hero choice, 1 a hint, 2 yes/no, 3 a hint,
     * 4 the screen clears, 5 back to the title
     */
    static void updateTutorial(Widget w) {
        // The first update resets the script and switches Widget.mode to 1; case 5 below sets it
        // back to 0.
        if (w.extra == 0) {
            w.extra = 1;
            scriptPos = 0;
            Widget.mode = 1;
            w.pendingSelect = -1;
        }
        switch (w.pendingSelect) {
        case 0:
            w.children[0].show(-1);
            break;
        case 1:
        case 3:
            // Pick 1 shows hint text 18 and pick 3 shows text 20.
            showHint(w.children[4], 17 + w.pendingSelect);
            break;
        case 2:
            w.children[3].setTextId(wrapText(getText(19), 150, 1));
            w.children[3].show(-1);
            break;
        case 4:
            w.children[2].visible = true;
            break;
        case 5:
            Widget.mode = 0;
            open(1);
        }
        // Cleared every update so each scripted pick acts once.
        w.pendingSelect = -1;
    }

    static void drawTutorial(Graphics g, Widget w) {
        g.setColor(0x6090D0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xFFFFFF);
        g.drawString(getText(912) + " " + (actionCosts[w.frameIndex] + 1) + "/6", 160, 8, 17);
        g.drawString(getText(10), 160, 220, 17);
    }

    // ---- new game

    /**
     * 选英雄 (13 new game, 12 played by the tutorial): a card asks yes/no, yes sets the leader
     */
    static void updateHeroChoice(Widget w) {
        int a = answer(w.children[2]);
        // A yes on the new-game screen starts the game with the cursor's card as the hero; on the
        // tutorial's screen it only closes.
        if (a == 0 && w.type == 13) {
            newGame(actionCosts[w.frameIndex]);
            open(2);
        } else if (a == 0) {
            w.hide();
        } else if (w.pendingSelect >= 0) {
            // A pick opens the card's yes/no with text 12 instead of acting at once.
            w.children[2].setTextId(wrapText(getText(12), 150, 1));
            w.children[2].show(-1);
            w.pendingSelect = -1;
        } else if (w.state == -1 && w.type == 13) {
            open(1);
        }
    }

    static void drawHeroChoice(Graphics g, Widget w) {
        g.setColor(0xFFFF00);
        // The cards are 71 px apart: cursor 1 frames the card at y 121.
        g.drawRect(81, 50 + 71 * actionCosts[w.frameIndex], 157, 73);
    }

    static void drawHeroCard(Graphics g, Widget w) {
        // The card's position among its siblings is used as the unit id.
        Unit u = units[w.indexInParent];
        u.setPosition(w.bounds[0] + 24, w.bounds[1] + 24);
        u.draw(g);
        g.setColor(0);
        drawStats(g, u, w.bounds[0] + 46, w.bounds[1] + 8);
    }

    static void newGame(int hero) {
        // Reloads gold, the lists and the units from the data file. The party is the hero and the
        // other of units 0 and 1: hero 0 gives 0 and 1, hero 1 gives 1 and 0, so the hero must be
        // 0 or 1.
        loadData();
        partySize = 2;
        partyMembers[0] = hero;
        partyMembers[1] = 1 - hero;
        open(2);
    }

    // ---- camp: items, equipment, skills, status, journal

    static final int[] CAMP_TARGETS = { 7, 6, 10, 8, 11, 3 };

    /**
     * 营地: six entries; back asks yes/no for the title
     */
    static void updateCamp(Widget w) {
        Widget row = w.children[1];
        // The quit question (text 13) is checked first, so a yes returns to the title before any
        // other input counts.
        if (answer(row) == 0) {
            open(1);
        } else if (w.pendingSelect >= 0) {
            open(CAMP_TARGETS[w.pendingSelect]);
        } else if (w.state == -1) {
            row.setTextId(wrapText(getText(13), 150, 1));
            row.show(-1);
        }
    }

    static void drawCamp(Graphics g, Widget w) {
        for (int i = 0; i < 6; i++) {
            g.setColor(actionCosts[w.frameIndex] == i ? 0xFFFF00 : 0xFFFFFF);
            // Each entry's label is the title text of its target screen (900 + type).
            g.drawString(getText(900 + CAMP_TARGETS[i]), 160, 50 + i * 22, 17);
        }
        g.setColor(0xFFFFFF);
        g.drawString(getText(35) + " " + gold, 160, 190, 17);
    }

    /**
     * 列表子窗口交还控制: 1 picked, -1 back, 0 moved (then it is shown again)
     */
    static int listResult(Widget list) {
        // On a pick or a plain move the list is made active again; after a back it stays inactive,
        // so the parent keeps control.
        int r = list.pendingSelect >= 0 ? 1 : list.state == -1 ? -1 : 0;
        if (r >= 0) {
            list.activate();
        }
        return r;
    }

    /**
     * 信息框 shows an entry: its list kind, id and text (set anew only when it changes, so that it scrolls)
     */
    static void showEntry(Widget info, int kind, PoolNode e, int base) {
        info.params[0] = kind;
        info.params[1] = e == null ? -1 : e.key;
        // The text id is the base plus the key: kind 0, base 110, key 3 gives text 113; no entry
        // wraps "".
        int text = wrapText(e == null ? "" : getText(base + e.key), info.bounds[2] - 10, 1);
        if (info.textId != text) {
            info.setTextId(text);
        }
    }

    static void drawRows(Graphics g, PoolNode p, int cursor, int rows, int x, int y, int base) {
        // Keeps the cursor on the last row once past the window: with 3 rows and cursor 4, entries
        // 2 to 4 are drawn.
        int first = Math.max(0, cursor - rows + 1);
        for (int i = 0; p != null && i < first + rows; i++, p = p.next) {
            if (i >= first) {
                g.setColor(i == cursor ? 0xC00000 : 0);
                g.drawString(getText(base + p.key), x, y + (i - first) * (fontHeight + 4), 20);
                // The amount is right-aligned 150 px to the right (anchor 24, TOP|RIGHT); rows are
                // fontHeight + 4 apart.
                g.drawString(String.valueOf(p.amount), x + 150, y + (i - first) * (fontHeight + 4), 24);
            }
        }
    }

    /**
     * Category 0, 1 and 2 show lists 0, 2 and 4.
     */
    static final int[] ITEM_LISTS = { 0, 2, 4 };

    /**
     * 物品: up/down a category, fire enters its grid; a consumable picked is used on a member (5, 60)
     */
    static void updateItems(Widget w) {
        Widget grid = w.children[2];
        int cat = actionCosts[w.frameIndex];
        // extra 1 means the grid has the input. A back there returns to the categories; a pick in
        // category 0 opens the member picker, and in the others it shows hint 36.
        if (w.extra == 1) {
            int r = listResult(grid);
            if (r < 0) {
                w.extra = 0;
            } else if (r > 0 && cat == 0) {
                w.children[3].show(-1);
            } else if (r > 0) {
                showHint(w.children[4], 36);
            }
        } else if (w.pendingSelect >= 0 && grid.itemCount > 0) {
            w.extra = 1;
            grid.activate();
        } else if (back(w, 2)) {
            return;
        } else if (w.state == 0 && grid.head != null) {
            return;
        } else {
            bindList(0, grid, itemLists[ITEM_LISTS[cat]]);
        }
        // The first info box shows names at the category's base, the second descriptions at base +
        // 20.
        showEntry(w.children[0], ITEM_LISTS[cat], grid.head, nameBase(ITEM_LISTS[cat]));
        showEntry(w.children[1], ITEM_LISTS[cat], grid.head, nameBase(ITEM_LISTS[cat]) + 20);
    }

    static void drawItems(Graphics g, Widget w) {
        for (int i = 0; i < 3; i++) {
            g.setColor(actionCosts[w.frameIndex] == i ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(getText(37 + i), 78, 70 + i * 22, 20);
        }
    }

    /**
     * 选成员: the cost panel asks for the chosen member
     */
    static void updateUnitSelection(Widget w) {
        if (w.pendingSelect >= 0) {
            // The cost panel follows the member cards, at child index partySize; it gets the
            // chosen unit id.
            Widget cost = w.children[partySize];
            cost.params[0] = partyMembers[w.pendingSelect];
            cost.itemCount = 1;
            cost.show(-1);
        } else if (w.state == -1) {
            w.hide();
        }
    }

    static void drawMemberPicker(Graphics g, Widget w) {
        g.setColor(0xFFFF00);
        g.drawRect(75 + 56 * actionCosts[w.frameIndex], 49, 56, 147);
    }

    static void closeWhenFinished(Widget w) {
        // Closes when the widget's timer reaches 0, or on back.
        if (w.timer == 0 || w.state == -1) {
            w.hide();
        }
    }

    static void drawMemberCard(Graphics g, Widget w) {
        Unit u = units[w.params[0]];
        u.setPosition(w.bounds[0] + 27, w.bounds[1] + 28);
        u.draw(g);
        g.setColor(0);
        g.drawString(getText(100 + u.nameId), w.bounds[0] + 4, w.bounds[1] + 50, 20);
        for (int i = 0; i < 2; i++) {
            // Current HP and MP, stats[0] and stats[2], under texts 14 and 15.
            g.drawString(getText(14 + i) + " " + u.stats[i * 2], w.bounds[0] + 4, w.bounds[1] + 52 + (i + 1) * (fontHeight + 2), 20);
        }
    }

    /**
     * 使用物品: the count drops (the entry leaves at 0), the member's numbers change, shown in 52
     */
    static void updateUsePanel(Widget w) {
        if (w.pendingSelect == 0) {
            // The items screen is the grandparent, its child 2 the grid whose cursor entry is
            // being used, and child 5 shows the result.
            Widget items = w.parent.parent;
            Widget result = items.children[5];
            PoolNode e = items.children[2].head;
            Unit u = units[w.params[0]];
            // Keys below 5 restore HP (stats[0]), the rest MP (stats[2]), capped at the matching
            // maximum. With HP 30/50 and power 40 it ends at 50, and the result row reads 30 > 50.
            int stat = e.key < 5 ? 0 : 2;
            result.paramCount = 0;
            result.appendParam(14 + (stat >> 1));
            result.appendParam(u.stats[stat]);
            u.stats[stat] = Math.min(u.stats[stat + 1], u.stats[stat] + e.extraTwo);
            result.appendParam(u.stats[stat]);
            // Takes one from the entry, which leaves the list at 0, so the grid is rebound from
            // its start.
            PoolNode.addToChain(itemLists[0], e.key, 1, 1, 0, 0);
            bindList(0, items.children[2], itemLists[0]);
            w.hide();
            w.parent.hide();
            result.show(-1);
        } else if (w.state == -1) {
            w.hide();
        }
    }

    static void drawUsePanel(Graphics g, Widget w) {
        Widget items = w.parent.parent;
        PoolNode e = items.children[2].head;
        g.setColor(0);
        g.drawString(getText(110 + e.key) + " > " + getText(100 + w.params[0]), w.bounds[0] + 10, w.bounds[1] + 10, 20);
        // Text 14 or 15 with the power, then "(1 / count)".
        g.drawString(getText(14 + (e.key < 5 ? 0 : 1)) + " +" + e.extraTwo + "  (1 / " + e.amount + ")", w.bounds[0] + 10,
                w.bounds[1] + 14 + fontHeight, 20);
        g.drawString(getText(10), w.bounds[0] + 10, w.bounds[1] + 18 + 2 * fontHeight, 20);
    }

    /**
     * 结果: rows of (label, before, after), closed with fire or back
     */

    static void drawResults(Graphics g, Widget w) {
        g.setColor(0);
        // Reads whole triples only: paramCount 6 gives two rows, at most visibleRows of them.
        for (int i = 0; i * 3 < w.paramCount && i < w.visibleRows; i++) {
            g.drawString(getText(w.params[i * 3]) + "  " + w.params[i * 3 + 1] + " > " + w.params[i * 3 + 2],
                    w.bounds[0] + 10, w.bounds[1] + 10 + i * (fontHeight + 2), 20);
        }
    }

    /**
     * 装备: member strip 16 (left/right), slots (up/down); fire opens the entries that fit (17)
     */
    static void updateEquipment(Widget w) {
        // The member comes from the strip's cursor and the slot from this widget's cursor.
        Unit u = units[partyMembers[actionCosts[w.children[0].frameIndex]]];
        int slot = actionCosts[w.frameIndex];
        w.children[1].visible = true;
        for (int i = 4; i < 6; i++) {
            w.children[i].visible = w.pendingSelect < 0;
            w.children[i].params[1] = u.equipped[slot];
            w.children[i].params[2] = u.equipped[slot] >= 0 ? 1 : 0;
            // Child 4 gets the equipped entry's name as one line (mode 0) and child 5 its
            // description (mode 1), texts 207 and 227 plus the key, both hidden while a pick is
            // pending. An empty slot (-1) shows no icon.
            w.children[i].setTextId(wrapText(getText(207 + u.equipped[slot] + (i - 4) * 20), 100, i - 4));
        }
        if (w.pendingSelect >= 0) {
            Widget list = w.children[2];
            // The list's own grid (its child 2) gets the list 2 entries of the slot's group, and
            // the list records the slot in params[0].
            bindListById(GROUP_IDS[slot], list.children[2], -1);
            list.params[0] = slot;
            list.show(-1);
        } else {
            back(w, 2);
        }
    }

    static void drawEquipment(Graphics g, Widget w) {
        for (int i = 0; i < GROUP_IDS.length; i++) {
            g.setColor(actionCosts[w.frameIndex] == i ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(getText(200 + i), 192, 124 + i * (fontHeight + 4), 20);
        }
    }

    static void drawMemberStrip(Graphics g, Widget w) {
        for (int i = 0; i < partySize; i++) {
            Unit u = units[partyMembers[i]];
            u.setPosition(96 + i * 44, 70);
            u.draw(g);
            if (actionCosts[w.frameIndex] == i) {
                g.setColor(0xFFFF00);
                g.drawRect(u.x - 18, u.y - 18, 35, 35);
            }
        }
    }

    static void updateMemberStats(Widget w) {
        updateYesNo(w);
    }

    static void drawMemberStats(Graphics g, Widget w) {
        // Text 14 with max HP (stats[1]), then text 16 with stats[4] and text 17 with stats[5].
        int[] st = units[partyMembers[actionCosts[w.parent.children[0].frameIndex]]].stats;
        g.setColor(0xFFFFFF);
        for (int i = 0; i < 3; i++) {
            g.drawString(getText(14 + (i == 0 ? 0 : i + 1)) + " " + st[i == 0 ? 1 : i + 3], w.bounds[0] + 70,
                    w.bounds[1] + 5 + i * (fontHeight + 2), 20);
        }
    }

    /**
     * 可装备的: grid 58 of the slot's entries with the compare popup 19; a pick asks 18
     */
    static void updateEquipList(Widget w) {
        Widget grid = w.children[2];
        showEntry(w.children[0], 2, grid.head, 207);
        showEntry(w.children[1], 2, grid.head, 227);
        // Pins subWidget's position to (78, 40) on every update.
        grid.subWidget.bounds[0] = 78;
        grid.subWidget.bounds[1] = 40;
        if (grid.pendingSelect >= 0 && grid.head != null) {
            grid.pendingSelect = -1;
            // The confirm is the equipment screen's child 3, with params key, slot and bonus.
            Widget confirm = w.parent.children[3];
            confirm.params[0] = grid.head.key;
            confirm.params[1] = w.params[0];
            confirm.params[2] = grid.head.extraTwo;
            confirm.itemCount = 1;
            confirm.show(-1);
        } else if (w.state == -1 || grid.state == -1) {
            w.hide();
        }
    }

    static void drawSlotGroup(Graphics g, Widget w) {
        g.setColor(0xFFFFFF);
        // The smith (type 9) names its cursor's group and shows gold; the equipment list names the
        // slot in params[0].
        g.drawString(getText(200 + (w.type == 9 ? actionCosts[w.frameIndex] : w.params[0])), 160, 48, 17);
        if (w.type == 9) {
            g.drawString(getText(35) + " " + gold, 160, 110, 17);
        }
    }

    /**
     * 确认: equip (6) or upgrade (9) the entry in params: key, slot group, bonus
     */
    static void updateChangeConfirm(Widget w) {
        if (w.pendingSelect >= 0) {
            if (w.parent.type == 6) {
                // Equips on the strip's member and closes the list; otherwise it upgrades and
                // copies the list 2 entry back into the grid so the new bonus shows.
                equip(units[partyMembers[actionCosts[w.parent.children[0].frameIndex]]], w.params[1], w.params[0]);
                w.parent.children[2].hide();
            } else {
                upgrade(w.params[0]);
                w.parent.children[2].head.copyFrom(itemLists[2].findByKey(w.params[0]));
            }
            w.hide();
        } else if (w.state == -1) {
            w.hide();
        }
    }

    /**
     * The stat each slot changes, indexed by slot 0 to 4.
     */
    static final int[] SLOT_STATS = { 4, 5, 1, 5, 4 };

    static void equip(Unit u, int slot, int key) {
        int old = u.equipped[slot];
        // The old piece goes back to list 2 with the slot as its extra and its recorded bonus, and
        // that bonus comes off the stat.
        if (old >= 0) {
            PoolNode.addToChain(itemLists[2], old, 0, 1, slot, bonuses[old]);
            u.stats[SLOT_STATS[slot]] -= bonuses[old];
        }
        // The new piece's bonus is recorded by key for the next unequip, and one of it leaves list
        // 2.
        u.stats[SLOT_STATS[slot]] += itemLists[2].findByKey(key).extraTwo;
        bonuses[key] = itemLists[2].findByKey(key).extraTwo;
        u.equipped[slot] = key;
        PoolNode.addToChain(itemLists[2], key, 1, 1, 0, 0);
        // Slot 2 changes max HP (stats[1]), so current HP is clamped. Max 60 with old bonus 10 and
        // new 6 becomes 56, and current HP 58 drops to 56.
        u.stats[0] = Math.min(u.stats[0], u.stats[1]);
    }

    /**
     * 装备中的加成 (by entry key)
     */
    static int[] bonuses = new int[20];

    static int upgradeCost(int bonus) {
        // Bonus 0 costs 20 and bonus 4 costs 100.
        return 20 * (bonus + 1);
    }

    /**
     * 强化: +2 for gold, or a hint that the gold is short
     */
    static void upgrade(int key) {
        PoolNode e = itemLists[2].findByKey(key);
        // Short of gold it shows message 61 and changes nothing; otherwise it pays and raises the
        // list entry's bonus by 2.
        if (gold < upgradeCost(e.extraTwo)) {
            showMessage(61);
        } else {
            gold -= upgradeCost(e.extraTwo);
            e.extraTwo += 2;
            showMessage(65);
        }
    }

    static void drawChangeConfirm(Graphics g, Widget w) {
        g.setColor(0xFFFFFF);
        g.drawString(getText(207 + w.params[0]), 160, 80, 17);
        // Equipping shows the slot and the bonus; upgrading shows "+b > +b+2" and the cost.
        g.drawString(w.parent.type == 6 ? getText(200 + w.params[1]) + " +" + w.params[2]
                : "+" + w.params[2] + " > +" + (w.params[2] + 2) + "  " + getText(35) + " " + upgradeCost(w.params[2]), 160,
                84 + fontHeight, 17);
        g.drawString(getText(10), 160, 150, 17);
    }

    /**
     * 比较: the member's numbers before and after the grid's entry is equipped
     */
    static void drawComparePopup(Graphics g, Widget w) {
        // On the equipment screen the grid sits inside the list child; elsewhere it is root's
        // child 2.
        Widget grid = root.type == 6 ? root.children[2].children[2] : root.children[2];
        g.setColor(0);
        // At the smith, or with no entry, it shows only the upgrade step.
        if (grid.head == null || root.type == 9) {
            g.drawString(grid.head == null ? "" : "+" + grid.head.extraTwo + " > +" + (grid.head.extraTwo + 2), w.bounds[0] + 10,
                    w.bounds[1] + 10, 20);
            return;
        }
        Unit u = units[partyMembers[actionCosts[root.children[0].frameIndex]]];
        int slot = root.children[2].params[0];
        int st = SLOT_STATS[slot];
        // After = current stat minus the equipped bonus plus the candidate's. Stat 12 with bonus 3
        // and candidate 5 gives "12 > 14"; the label is text 14 for max HP and 12 + stat
        // otherwise, matching drawStats.
        int after = u.stats[st] - (u.equipped[slot] >= 0 ? bonuses[u.equipped[slot]] : 0) + grid.head.extraTwo;
        g.drawString(getText(st == 1 ? 14 : 12 + st), w.bounds[0] + 10, w.bounds[1] + 10, 20);
        g.drawString(u.stats[st] + " > " + after, w.bounds[0] + 10, w.bounds[1] + 12 + fontHeight, 20);
    }

    /**
     * 技能: member tabs 24 (left/right), the member's own list (up/down), fire shows the detail 25
     */
    static void updateSkills(Widget w) {
        Widget tabs = w.children[0];
        // It reloads when the tabs move (state 4 or 5) or on the first update, then sets extra so
        // an empty skill list is not reloaded every frame.
        if (tabs.state == 4 || tabs.state == 5 || w.head == null && w.extra == 0) {
            w.head = units[partyMembers[actionCosts[tabs.frameIndex]]].skills.next;
            w.itemCount = w.head == null ? 0 : w.head.count();
            actionCosts[w.frameIndex] = 0;
            w.extra = 1;
        } else if (w.state == 5) {
            // The head entry follows the cursor: state 5 moves it forward and state 4 back.
            w.head = w.head.next;
        } else if (w.state == 4) {
            w.head = w.head.prev;
        } else if (w.pendingSelect >= 0 && w.head != null) {
            // The detail gets the skill key and its text 394 + key.
            w.children[1].params[0] = w.head.key;
            w.children[1].itemCount = 1;
            w.children[1].setTextId(wrapText(getText(394 + w.head.key), 150, 1));
            w.children[1].show(-1);
        } else if (back(w, 2)) {
            return;
        }
        showEntry(w.children[2], 1, w.head, 394);
    }

    static void drawSkills(Graphics g, Widget w) {
        // Always drawn from the member's first skill, with the cursor, three rows, names at 588.
        drawRows(g, units[partyMembers[actionCosts[w.children[0].frameIndex]]].skills.next, actionCosts[w.frameIndex], 3,
                84, 84, 588);
    }

    static void drawMemberTabs(Graphics g, Widget w) {
        for (int i = 0; i < partySize; i++) {
            g.setColor(actionCosts[w.frameIndex] == i ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(getText(100 + partyMembers[i]), w.bounds[0] + i * 52, w.bounds[1], 20);
        }
    }

    static void updateSkillDetail(Widget w) {
        updateYesNo(w);
    }

    static void drawSkillDetail(Graphics g, Widget w) {
        // Cost (extra) under text 15 and power (extraTwo) under text 16, read from list 1.
        PoolNode s = itemLists[1].findByKey(w.params[0]);
        g.setColor(0xFFFFFF);
        g.drawString(getText(588 + w.params[0]), 160, 50, 17);
        g.drawString(getText(15) + " " + s.extra + "   " + getText(16) + " " + s.extraTwo, 160, 54 + fontHeight, 17);
        drawLines(g, w.textId, 84, 60 + 2 * fontHeight);
    }

    /**
     * 状态: roster 21 (list 10) with bios; fire shows the member's detail 22
     */
    static void updateHire(Widget w) {
        Widget roster = w.children[0];
        showEntry(w.children[1], 10, roster.head, 681);
        // extra 3 is the detail's report that a member was hired; the roster then rebinds to list
        // 10 from its start.
        if (w.children[2].extra == 3) {
            w.children[2].extra = 0;
            bindList(0, roster, itemLists[10]);
        } else if (roster.pendingSelect >= 0 && roster.head != null) {
            roster.pendingSelect = -1;
            // The detail gets the picked key and restarts from its first stage.
            w.children[2].params[0] = roster.head.key;
            w.children[2].extra = 0;
            w.children[2].show(-1);
        } else {
            back(w, 2);
        }
    }

    static void drawStatus(Graphics g, Widget w) {
        g.setColor(0xFFFFFF);
        // Names the first three members; a fourth is not listed.
        g.drawString(getText(100 + partyMembers[0]) + (partySize > 1 ? ", " + getText(100 + partyMembers[1]) : "")
                + (partySize > 2 ? ", " + getText(100 + partyMembers[2]) : ""), 160, 45, 17);
    }

    static void drawRoster(Graphics g, Widget w) {
        drawRows(g, itemLists[10].next, actionCosts[w.frameIndex], w.visibleRows, w.bounds[0] + 4, w.bounds[1] + 4, 672);
    }

    /**
     * 详情: the effect 61 plays, then the page 23; a member hired there joins the party
     */
    static void updateMemberDetail(Widget w) {
        // Three stages, one per update: show the effect, then the member page with the unit id,
        // then close.
        if (w.extra == 0) {
            w.extra = 1;
            w.children[1].show(-1);
        } else if (w.extra == 1) {
            w.extra = 2;
            w.children[0].params[0] = w.params[0];
            w.children[0].children[0].visible = true;
            w.children[0].show(-1);
        } else {
            w.hide();
        }
    }

    static void drawMemberDetail(Graphics g, Widget w) {
        g.setColor(0xFFFFFF);
        g.drawString(getText(672 + w.params[0]), 160, 36 + fontHeight, 17);
    }

    static void updateMemberPage(Widget w) {
        Widget note = w.children[2];
        // note.extra 1 marks the hire hint as shown; once it closes, the page closes too.
        if (note.extra == 1 && !note.visible) {
            note.extra = 0;
            w.hide();
        } else if (isJustActivated(FIRE) && partySize < partyMembers.length) {
            partyMembers[partySize++] = w.params[0];
            PoolNode.addToChain(itemLists[10], w.params[0], 1, 1, 0, 0);
            w.parent.extra = 3;
            note.extra = 1;
            showHint(note, 60);
        } else if (isJustActivated(BACK)) {
            w.hide();
        }
    }

    static void drawMemberPage(Graphics g, Widget w) {
        Unit u = units[w.params[0]];
        u.setPosition(w.bounds[0] + 30, w.bounds[1] + 30);
        u.draw(g);
    }

    /**
     * 日志: tabs all / open / done / names; list 28 with its note 29; fire shows the entry's status 30
     */
    static void updateJournal(Widget w) {
        Widget list = w.children[0];
        int tab = actionCosts[w.frameIndex];
        w.children[4].visible = tab == 3;
        if (w.state == 4 || w.state == 5) {
            // Tab changes refill the list with list 9 entries whose extra is tab - 1, so tab 0
            // (filter -1) shows all of them.
            fillList(9, tab - 1);
            bindList(0, list, tempList);
        } else if (w.pendingSelect == 3) {
            w.children[4].show(-1);
        } else if (w.pendingSelect >= 0 && list.head != null) {
            w.children[3].params[0] = list.head.key;
            w.children[3].params[1] = list.head.extra;
            w.children[3].show(-1);
        } else if (back(w, 2)) {
            return;
        }
        // The note is set only when the wrapped text changes, and linkDetail feeds its progress
        // bar.
        int text = wrapText(list.head == null ? "" : getText(670 + list.head.key), 100, 1);
        if (w.children[1].textId != text) {
            w.children[1].setTextId(text);
        }
        linkDetail(list, w.children[1]);
    }

    static void drawJournal(Graphics g, Widget w) {
        for (int i = 0; i < 4; i++) {
            g.setColor(actionCosts[w.frameIndex] == i ? 0xFFFF00 : 0xFFFFFF);
            // Tab labels are texts 68 to 71, 40 px apart; the rows use text 671 + key.
            g.drawString(getText(68 + i), 84 + i * 40, 48, 20);
        }
        Widget list = w.children[0];
        drawRows(g, list.tail, actionCosts[list.frameIndex] - list.scrollOffset, list.visibleRows, 84, 70, 671);
    }

    /**
     * 记事: a bar fills to the entry's progress (amount, of 2)
     */
    static void updateNote(Widget w) {
        // Capped at 50, so the bar grows 1 px per update up to its width.
        if (w.idleCounter < 50) {
            w.idleCounter++;
        }
    }

    static void drawNote(Graphics g, Widget w) {
        g.setColor(0);
        drawLines(g, w.textId, w.bounds[0] + 6, w.bounds[1] + 6);
        g.setColor(w.params[2] >= 2 ? 0x00A000 : 0xC08000);
        // Width is min(counter, amount * 20): amount 2 gives 40 px, in green once it reaches 2; no
        // entry gives 0.
        g.fillRect(w.bounds[0] + 110, w.bounds[1] + 8, Math.min(w.idleCounter, w.params[1] < 0 ? 0 : w.params[2] * 20), 6);
    }

    static void hideOnFireOrBack(Widget w) {
        if (isJustActivated(FIRE | BACK)) {
            w.hide();
        }
    }

    static void drawEntryStatus(Graphics g, Widget w) {
        g.setColor(0);
        g.drawString(getText(671 + w.params[0]), 90, 50, 20);
        g.drawString(getText(72 + w.params[1]), 90, 54 + fontHeight, 20);
        // Wrapped again on every paint; the cache returns the same slot after the first time.
        drawLines(g, wrapText(getText(670 + w.params[0]), 140, 1), 90, 60 + 2 * fontHeight);
    }

    static void updateNames(Widget w) {
        // Needs the key still held as well as newly pressed, so a press released before the frame
        // does not close it.
        if ((keysHeld & (FIRE | BACK)) != 0 && isJustActivated(FIRE | BACK)) {
            w.hide();
        }
    }

    static void drawUnitNames(Graphics g, Widget w) {
        g.setColor(0);
        for (int i = 0; i < partySize; i++) {
            // Two columns 76 px apart, one row per pair of members.
            g.drawString(getText(100 + partyMembers[i]), w.bounds[0] + 6 + (i & 1) * 76, w.bounds[1] + 6 + (i >> 1)
                    * (fontHeight + 2), 20);
        }
    }

    // ---- town: places, shop, sell, learn, smith, workshop

    static final int[] PLACE_TARGETS = { 4, 26, 37, 9, 32, 38 };

    /**
     * 城镇: two tabs of places (list 6 by extra); fire opens the place
     */
    static void updateTown(Widget w) {
        Widget list = w.children[0];
        // The first update, or a tab change, fills the list with list 6 entries whose extra is the
        // tab.
        if (w.extra == 0 || w.state == 4 || w.state == 5) {
            w.extra = 1;
            fillList(6, actionCosts[w.frameIndex]);
            bindList(0, list, tempList);
        }
        showEntry(w.children[1], 6, list.head, 561);
        if (isJustActivated(FIRE) && list.head != null) {
            // The place that opens type 26 is refused with message 90 while list 7 is empty.
            if (PLACE_TARGETS[list.head.key] == 26 && itemLists[7].next == null) {
                showMessage(90);
            } else {
                open(PLACE_TARGETS[list.head.key]);
            }
        } else {
            back(w, 2);
        }
    }

    static void drawTown(Graphics g, Widget w) {
        Widget list = w.children[0];
        for (int i = 0; i < 2; i++) {
            g.setColor(actionCosts[w.frameIndex] == i ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(getText(74 + i), 100 + i * 70, 50, 20);
        }
        drawRows(g, list.tail, actionCosts[list.frameIndex] - list.scrollOffset, 3, 90, 70, 77);
    }

    static void moveHead(Widget w) {
        // Keeps head on the cursor's entry: state 5 moves forward, state 4 back.
        if (w.state == 5) {
            w.head = w.head.next;
        } else if (w.state == 4) {
            w.head = w.head.prev;
        }
    }

    /**
     * 商店: the stock (list 12); a pick opens the buy panel 32
     */
    static void updateShop(Widget w) {
        moveHead(w);
        if (w.pendingSelect >= 0) {
            // extra 0 makes the buy panel start over.
            w.children[0].extra = 0;
            w.children[0].show(-1);
        } else {
            back(w, 11);
        }
    }

    static void drawShop(Graphics g, Widget w) {
        // Draws tempList as fillList last left it; the price is the head entry's extra under text
        // 76.
        drawRows(g, tempList.next, actionCosts[w.frameIndex], 6, 84, 56, 110);
        g.setColor(0xFFFFFF);
        g.drawString(getText(35) + " " + gold + "   " + getText(76) + " " + w.head.extra, 160, 190, 17);
    }

    /**
     * 购买 (a child of the shop) or 工坊 (a root): the quantity 33 buys or makes N
     */
    static void updateBuyOrCraft(Widget w) {
        Widget grid = w.children[0];
        Widget qty = w.children[3];
        // As a child of the shop it buys the shop's head entry; as a root it crafts the grid's
        // entry.
        boolean buy = w.parent != null;
        PoolNode e = buy ? w.parent.head : grid.head;
        showEntry(w.children[1], 0, e, 110);
        showEntry(w.children[2], 0, e, 130);
        // extra 0 is fresh, 1 is working, 2 is a failed purchase waiting to close.
        if (w.extra == 0) {
            w.extra = 1;
            if (!buy) {
                grid.activate();
                return;
            }
        } else if (w.extra == 2 || buy && answer(qty) < 0) {
            w.extra = 0;
            w.hide();
            return;
        } else if (!buy) {
            // Crafting: a choice made in the quantity panel makes index + 1 items (message 66), or
            // shows hint 67 when materials are short.
            int q = answer(qty);
            if (q >= 0) {
                grid.activate();
                if (trade(e, q + 1, false)) {
                    showMessage(66);
                } else {
                    showHint(w.children[4], 67);
                }
                return;
            }
            // With no choice, the grid decides: back goes to the town, a move waits, and a pick
            // falls through to ask for a quantity.
            int r = listResult(grid);
            if (r < 0) {
                open(11);
            }
            if (r <= 0) {
                return;
            }
        } else {
            // Buying uses the quantity cursor, because answer above already consumed the choice; a
            // failure shows hint 61 and sets extra 2 so the next update closes.
            if (trade(e, actionCosts[qty.frameIndex] + 1, true)) {
                showMessage(62);
                w.extra = 0;
                w.hide();
            } else {
                showHint(w.children[4], 61);
                w.extra = 2;
            }
            return;
        }
        // Each unit costs the price (extra) when buying and extraTwo materials when crafting; nine
        // choices mean 1 to 9.
        qty.extra = buy ? e.extra : e.extraTwo;
        qty.itemCount = 9;
        qty.show(-1);
    }

    /**
     * 买 N (gold) or 做 N (materials): false, and nothing changes, when short
     */
    static boolean trade(PoolNode e, int n, boolean buy) {
        // The list 12 entry of the key supplies the new item's extra and extraTwo, so it must
        // exist. When crafting, e.extra names the material in list 4 instead of a price.
        PoolNode stock = itemLists[12].findByKey(e.key);
        PoolNode parts = itemLists[4].findByKey(e.extra);
        // Buying 3 at 15 with 40 gold needs 45 and fails; crafting 2 needs 2 * extraTwo of the
        // material.
        if (buy ? gold < n * e.extra : parts == null || parts.amount < n * e.extraTwo) {
            return false;
        }
        if (buy) {
            gold -= n * e.extra;
        } else {
            PoolNode.addToChain(itemLists[4], e.extra, 1, n * e.extraTwo, 0, 0);
        }
        PoolNode.addToChain(itemLists[0], e.key, 0, n, stock.extra, stock.extraTwo);
        return true;
    }

    static void drawBuyOrCraft(Graphics g, Widget w) {
        if (w.parent == null) {
            g.setColor(0xFFFFFF);
            // Shows the count of list 4's first entry under text 150.
            g.drawString(getText(150) + " " + (itemLists[4].next == null ? 0 : itemLists[4].next.amount), 160, 160, 17);
        }
    }

    static void updateQuantity(Widget w) {
        updateYesNo(w);
    }

    static void drawQuantity(Graphics g, Widget w) {
        int n = actionCosts[w.frameIndex] + 1;
        g.setColor(0);
        g.drawString("x " + n, w.bounds[0] + 50, w.bounds[1] + 12, 17);
        // n runs 1 to 9: cursor 2 at price 15 shows "x 3" and 45. The label is gold when the
        // grandparent exists (the shop), materials otherwise.
        g.drawString((w.parent.parent != null ? getText(35) : getText(150)) + " " + n * w.extra, w.bounds[0] + 50,
                w.bounds[1] + 16 + fontHeight, 17);
        g.drawString(getText(35) + " " + gold, w.bounds[0] + 50, w.bounds[1] + 20 + 2 * fontHeight, 17);
    }

    /**
     * 卖: gold in, the entry's count down (it leaves at 0)
     */
    static void updateSell(Widget w) {
        moveHead(w);
        Widget info = w.children[3];
        showEntry(info, 7, w.head, 660);
        if (w.pendingSelect >= 0 && w.head != null) {
            // The sale pays the entry's extra; the count drops, the list is refilled with the
            // entries whose extra matches this screen's extra, and the cursor returns to the
            // start.
            gold += w.head.extra;
            PoolNode.addToChain(itemLists[7], w.head.key, 1, 1, 0, 0);
            w.itemCount = fillList(7, w.extra);
            w.head = tempList.next;
            actionCosts[w.frameIndex] = 0;
            showMessage(63);
        } else {
            back(w, 11);
        }
    }

    static void drawSell(Graphics g, Widget w) {
        drawRows(g, tempList.next, actionCosts[w.frameIndex], 3, 84, 56, 660);
        g.setColor(0xFFFFFF);
        g.drawString(getText(35) + " " + gold, 160, 110, 17);
    }

    /**
     * 学习: the leader learns the chosen skill for its price
     */
    static void updateLearn(Widget w) {
        Widget list = w.children[0];
        showEntry(w.children[2], 1, list.head, 394);
        if (list.pendingSelect >= 0) {
            list.pendingSelect = -1;
            Unit u = units[partyMembers[0]];
            // A known skill gets hint 59 and too little gold hint 61. The price is twice the
            // power: power 5 costs 10.
            if (u.skills.findByKey(list.head.key) != null) {
                showHint(w.children[1], 59);
            } else if (gold < list.head.extraTwo * 2) {
                showHint(w.children[1], 61);
            } else {
                gold -= list.head.extraTwo * 2;
                // The leader gets the skill with its cost and power; the list is rebuilt and
                // starts again at its first entry.
                PoolNode.addToChain(u.skills, list.head.key, 0, 1, list.head.extra, list.head.extraTwo);
                list.head = learnableSkills();
                list.tail = list.head;
                list.itemCount = list.head.count();
                actionCosts[list.frameIndex] = 0;
                showMessage(64);
            }
        } else if (list.state == -1) {
            open(11);
        }
    }

    static void drawLearn(Graphics g, Widget w) {
        Widget list = w.children[0];
        drawRows(g, list.tail, actionCosts[list.frameIndex] - list.scrollOffset, 3, 84, 56, 588);
        g.setColor(0xFFFFFF);
        g.drawString(getText(35) + " " + gold + "   " + getText(76) + " " + list.head.extraTwo * 2, 160, 116, 17);
    }

    static void updateStatusBox(Widget w) {
        updateInfoBox(w);
    }

    static void drawStatusBox(Graphics g, Widget w) {
        drawInfoBox(g, w);
    }

    /**
     * 铁匠: up/down a slot group, fire enters its grid; a pick is upgraded after the confirm 18
     */
    static void updateUpgradePanel(Widget w) {
        Widget grid = w.children[2];
        if (w.extra == 1) {
            // Same two modes as the items screen. A pick passes key and bonus to the confirm, and
            // params[1] is left as it was.
            int r = listResult(grid);
            if (r < 0) {
                w.extra = 0;
            } else if (r > 0 && grid.head != null) {
                w.children[3].params[0] = grid.head.key;
                w.children[3].params[2] = grid.head.extraTwo;
                w.children[3].itemCount = 1;
                w.children[3].show(-1);
            }
        } else if (w.pendingSelect >= 0 && grid.itemCount > 0) {
            w.extra = 1;
            grid.activate();
        } else if (w.state == 4 || w.state == 5) {
            // A group change rebinds the grid to list 2 entries of that group.
            bindListById(GROUP_IDS[actionCosts[w.frameIndex]], grid, -1);
        } else {
            back(w, 11);
        }
        showEntry(w.children[0], 2, grid.head, 207);
        showEntry(w.children[1], 2, grid.head, 227);
    }

    // ---- missions and battle

    static int[] foes = new int[3];
    static int foeCount;
    /**
     * By enemy slot, the party unit id that enemy attacks.
     */
    static int[] foeTargets = new int[3];
    static int mission;
    static boolean inBattle;
    static BehaviorNode round;
    /**
     * Two values per party slot: command (-1 attack, else a skill key) and target unit id.
     */
    static int[] orders = new int[8];
    /**
     * Unit id drawn highlighted on the field, or -1.
     */
    static int actor = -1;
    /**
     * Actions taken this round, shown as "index/partySize".
     */
    static int battleIndex;
    static int battleTimer;
    static int battleText;
    static int turn;
    /**
     * HP of each member when the mission started, shown by the loss summary.
     */
    static int[] before = new int[4];

    /**
     * 任务: grid of list 5 with its status; a pick sets up the enemies and shows the banner
     */
    static void updateMissions(Widget w) {
        Widget grid = w.children[0];
        showEntry(w.children[1], 5, grid.head, 47);
        if (grid.pendingSelect >= 0 && grid.head != null) {
            startMission(grid.head);
        } else if (grid.state == -1 || isJustActivated(BACK)) {
            open(11);
        }
    }

    static void startMission(PoolNode m) {
        mission = m.key;
        // The amount is the enemy count and the enemies are consecutive ids from extra: extra 8
        // with amount 3 gives units 8, 9 and 10, each restored to max HP.
        foeCount = m.amount;
        for (int i = 0; i < partySize; i++) {
            // The party keeps its current HP; only the enemies are healed.
            before[i] = units[partyMembers[i]].stats[0];
        }
        for (int j = 0; j < foeCount; j++) {
            foes[j] = m.extra + j;
            units[foes[j]].stats[0] = units[foes[j]].stats[1];
        }
        turn = 0;
        battleIndex = 0;
        inBattle = true;
        placeUnits(null);
        open(51);
    }

    static void drawMissions(Graphics g, Widget w) {
        PoolNode m = w.children[0].head;
        g.setColor(0xFFFFFF);
        g.drawString(getText(35) + " +" + (m == null ? 0 : m.extraTwo), 160, 52, 17);
    }

    static boolean dead(int unit) {
        return units[unit].stats[0] <= 0;
    }

    static int living(int[] side, int n) {
        int c = 0;
        for (int i = 0; i < n; i++) {
            c += dead(side[i]) ? 0 : 1;
        }
        return c;
    }

    static int firstLiving(int[] side, int n) {
        for (int i = 0; i < n; i++) {
            if (!dead(side[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 战场: party on the left, enemies on the right, their HP; the acting unit marked
     */
    static void drawField(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setColor(0x305030);
        g.fillRect(0, 0, 320, 240);
        // Party then enemies, drawn at their unit positions; a unit with HP at 0 or below is not
        // drawn.
        for (int i = 0; i < partySize + foeCount; i++) {
            int id = i < partySize ? partyMembers[i] : foes[i - partySize];
            Unit u = units[id];
            if (!dead(id)) {
                u.draw(g);
                g.setColor(id == actor ? 0xFFFF00 : 0xFFFFFF);
                g.drawString(getText(100 + id) + " " + u.stats[0], u.x, u.y + 18, 17);
            }
        }
        g.setColor(0xFFFFFF);
        // A battle text overrides the line "text 89 turn index/partySize".
        g.drawString(battleText > 0 ? getText(battleText) : getText(89) + " " + (turn + 1) + "  " + battleIndex + "/"
                + partySize, 160, 8, 17);
    }

    static void updateBanner(Widget w) {
        // After 31 updates, or on fire, the first living member gets orders.
        if (++w.idleCounter > 30 || isJustActivated(FIRE)) {
            cursorTargets[0] = firstLiving(partyMembers, partySize);
            open(35);
        }
    }

    static void drawBanner(Graphics g, Widget w) {
        drawField(g);
        g.setColor(0xFFFFFF);
        g.drawString(getText(w.extra), 160, 100, 17);
        // The mission name uses base 47, the same as nameBase(5).
        g.drawString(getText(47 + mission), 160, 104 + fontHeight, 17);
    }

    /**
     * 下令: member by member, a command (41) then a target (42); the last order starts the round
     */
    static void updateOrders(Widget w) {
        // Builds its four children once: party rows 40, commands 41, target 42 and effect 62.
        // hit() shows child 3 as the effect, and only the first child starts active.
        if (w.childCount == 0) {
            int[] types = { 40, 41, 42, 62 };
            for (int i = 0; i < 4; i++) {
                Widget c = Widget.obtain();
                c.init(types[i], 72, GameConstants.DETAIL_Y, 176, GameConstants.DETAIL_HEIGHT, i == 0);
                w.addChild(c);
            }
            w.children[0].setBounds(40, 150, 240, 80);
            w.children[1].setBounds(85, 20, 150, 120);
            orderMember(w, cursorTargets[0]);
        }
    }

    static void orderMember(Widget w, int m) {
        cursorTargets[0] = m;
        Widget cmd = w.children[1];
        w.children[0].paramCount = 0;
        fillPartyParams(w.children[0]);
        fillCommandParams(cmd);
        // One command per triple: the attack plus up to three skills.
        cmd.itemCount = cmd.paramCount / 3;
        cmd.extra = 0;
        cmd.show(300);
        // Resetting the header's counter lets it show again for each member.
        cmd.children[0].idleCounter = 0;
        cmd.children[0].show(-1);
    }

    /**
     * 默认命令: the members still without orders attack the first enemy standing
     */
    static void startBattleScript() {
        // Members from the current one onward attack the first enemy standing; earlier members
        // keep the orders they gave.
        for (int m = Math.max(0, cursorTargets[0]); m < partySize; m++) {
            orders[m * 2] = -1;
            orders[m * 2 + 1] = foes[Math.max(0, firstLiving(foes, foeCount))];
        }
        // -1 stops updateCommands taking input once the round starts.
        cursorTargets[0] = -1;
        root.children[1].hide();
        startRound();
    }

    static void updatePartyRows(Widget w) {
        hideOnFireOrBack(w);
    }

    static void drawPartyRows(Graphics g, Widget w) {
        g.setColor(0);
        // Reads fillPartyParams' layout: count, acting slot, then id, HP and MP triples.
        for (int i = 0; i < w.params[0]; i++) {
            g.setColor(i == w.params[1] ? 0xC00000 : 0);
            g.drawString(getText(100 + w.params[2 + i * 3]) + "  " + getText(14) + " " + w.params[3 + i * 3] + "  "
                    + getText(15) + " " + w.params[4 + i * 3], w.bounds[0] + 8, w.bounds[1] + 8 + i * (fontHeight + 2), 20);
        }
    }

    /**
     * 指令: up/down, fire picks (a skill needs its MP), back returns to the member before
     */
    static void updateCommands(Widget w) {
        int m = cursorTargets[0];
        if (m < 0) {
            // the timer ran out in update() this frame and its default orders started the round
            return;
        }
        // UP or key 2 moves back, DOWN or key 8 forward, both wrapping: with 4 commands, back from
        // 0 gives 3.
        if (isJustActivated(2 | 256 | 4 | 16384)) {
            w.extra = (w.extra + (isJustActivated(2 | 256) ? w.itemCount - 1 : 1)) % w.itemCount;
        } else if (isJustActivated(FIRE) && w.params[w.extra * 3 + 1] <= units[partyMembers[m]].stats[2]) {
            cursorTargets[1] = w.extra;
            cursorTargets[2] = firstLiving(foes, foeCount);
            w.parent.children[2].show(-1);
        } else if (isJustActivated(BACK) && m > 0) {
            orderMember(w.parent, m - 1);
        } else if (isJustActivated(BACK)) {
            startBattleScript();
        }
    }

    static void drawCommands(Graphics g, Widget w) {
        for (int i = 0; i < w.itemCount; i++) {
            g.setColor(i == w.extra ? 0xFFFF00 : 0xFFFFFF);
            int id = w.params[i * 3];
            // Command -1 is the attack (text 83); skills show their name at 588 and their cost.
            g.drawString((id < 0 ? getText(83) : getText(588 + id) + "  " + getText(15) + " " + w.params[i * 3 + 1]),
                    w.bounds[0] + 20, w.bounds[1] + 50 + i * (fontHeight + 4), 20);
        }
        g.setColor(0xFFFFFF);
        // At 50 ms frames, timer / 20 is roughly seconds.
        g.drawString(String.valueOf(w.timer / 20), w.bounds[0] + w.bounds[2] - 10, w.bounds[1] + 30, 24);
    }

    static void updateTurnHeader(Widget w) {
        // Closes after 16 updates, or on fire.
        if (++w.idleCounter > 15 || isJustActivated(FIRE)) {
            w.hide();
        }
    }

    static void drawTurnHeader(Graphics g, Widget w) {
        g.setColor(0xFFFFFF);
        g.drawString(getText(100 + partyMembers[cursorTargets[0]]) + getText(84), 160, w.bounds[1] + 10, 17);
    }

    /**
     * 目标: up/down through the enemies standing, fire gives the order, back returns to the commands
     */
    static void updateTarget(Widget w) {
        int m = cursorTargets[0];
        // Any up or down key moves forward to the next enemy standing, skipping the fallen; at
        // least one enemy must be standing.
        if (isJustActivated(2 | 256 | 4 | 16384)) {
            do {
                cursorTargets[2] = (cursorTargets[2] + 1) % foeCount;
            } while (dead(foes[cursorTargets[2]]));
        } else if (isJustActivated(FIRE)) {
            Widget cmd = w.parent.children[1];
            // The order stores the command id from the commands' triples and the target's unit id.
            orders[m * 2] = cmd.params[cursorTargets[1] * 3];
            orders[m * 2 + 1] = foes[cursorTargets[2]];
            w.hide();
            // Skips fallen members; once none are left the round starts.
            do {
                m++;
            } while (m < partySize && dead(partyMembers[m]));
            if (m < partySize) {
                orderMember(w.parent, m);
            } else {
                cursorTargets[0] = -1;
                cmd.hide();
                startRound();
            }
        } else if (isJustActivated(BACK)) {
            w.hide();
            // Back hands the input to the commands again.
            w.parent.activeChild = 1;
        }
    }

    static void drawFooter(Graphics g, Widget w) {
        Unit u = units[foes[cursorTargets[2]]];
        g.setColor(0);
        g.drawString(getText(100 + u.nameId) + "  " + getText(14) + " " + u.stats[0] + "/" + u.stats[1],
                w.bounds[0] + 10, w.bounds[1] + 8, 20);
    }

    /**
     * 回合: a BehaviorNode tree of the orders, updated each frame by step()
     */
    static BehaviorNode node(BehaviorNode parent, int type, int param, int a, int b, int c) {
        // Takes a node from the pool and attaches it under parent when one is given.
        BehaviorNode n = BehaviorNode.acquire();
        n.init(type, param);
        n.setParams(a, b, c, 0, 0);
        if (parent != null) {
            parent.addChild(n);
        }
        return n;
    }

    static void startRound() {
        // The root holds two type 2 groups: the party's actions, then the enemies'.
        round = node(null, 1, 0, 0, 0, 0);
        BehaviorNode party = node(round, 2, 0, 0, 0, 0);
        node(party, 11, 1, 0, 0, 0);
        node(party, 15, 1, 0, 0, 0);
        node(party, 0, 1, 0, 0, 0);
        node(party, 12, 1, 0, 0, 0);
        // Party members act by stats[6], highest first, with ties going to the earlier slot. A
        // member's rank counts those ahead of it, and pass k picks the member of rank k: values 5,
        // 9 and 5 give the order 1, 0, 2.
        for (int k = 0; k < partySize; k++) {
            int m = k;
            for (int j = 0; j < partySize; j++) {
                int rank = 0;
                for (int i = 0; i < partySize; i++) {
                    rank += units[partyMembers[i]].stats[6] > units[partyMembers[j]].stats[6]
                            || units[partyMembers[i]].stats[6] == units[partyMembers[j]].stats[6] && i < j ? 1 : 0;
                }
                m = rank == k ? j : m;
            }
            BehaviorNode act = node(party, 2, 1, 0, 0, 0);
            node(act, 8, 1, partyMembers[m], 0, 0);
            // Parameters are actor, target and command, taken from the orders of the member's
            // slot.
            node(act, 3, 1, partyMembers[m], orders[m * 2 + 1], orders[m * 2]);
            node(act, 16, 1, 0, 0, 0);
            node(act, 10, 1, 0, 0, 0);
        }
        node(party, 4, 1, 0, 0, 0);
        BehaviorNode enemies = node(round, 2, 1, 0, 0, 0);
        node(enemies, 13, 1, 85, 0, 0);
        // Lists every enemy slot as an argument, and one node per enemy slot follows.
        BehaviorNode targets = node(enemies, 7, 1, 0, 0, 0);
        for (int j = 0; j < foeCount; j++) {
            targets.addArg(j);
            node(enemies, 5, 1, j, 0, 0);
        }
        node(enemies, 14, 1, 0, 0, 0);
        node(enemies, 9, 1, 0, 0, 0);
        node(enemies, 6, 1, 0, 0, 0);
    }

    /**
     * 回合结束: the next orders, or the win (49) or the loss (52)
     */
    static void endRound() {
        round.release();
        round = null;
        actor = -1;
        battleText = 0;
        // Win: experience is each enemy's max HP / 4 summed, so 40 and 60 give 25. Gold grows by
        // the mission's extraTwo, list 7 gains one of the mission key with sale value 8 + 7 *
        // mission, and only members standing gain the experience.
        if (living(foes, foeCount) == 0) {
            PoolNode m = itemLists[5].findByKey(mission);
            int exp = 0;
            for (int j = 0; j < foeCount; j++) {
                exp += units[foes[j]].stats[1] / 4;
            }
            // [0] experience, [1] gold, [2] mission key, shown as text 660 + key.
            rewards[0] = exp;
            rewards[1] = m.extraTwo;
            rewards[2] = mission;
            gold += m.extraTwo;
            PoolNode.addToChain(itemLists[7], mission, 0, 1, 8 + 7 * mission, 0);
            for (int i = 0; i < partySize; i++) {
                units[partyMembers[i]].stats[7] += dead(partyMembers[i]) ? 0 : exp;
            }
            open(49);
        } else if (living(partyMembers, partySize) == 0) {
            open(52);
        } else {
            cursorTargets[0] = firstLiving(partyMembers, partySize);
            open(35);
        }
    }

    static int[] rewards = new int[3];

    static void updateBattleResult(Widget w) {
        if (isJustActivated(FIRE)) {
            open(34);
        }
    }

    static void drawBattleResult(Graphics g, Widget w) {
        drawBanner(g, w);
    }

    static void updateRewards(Widget w) {
        if (w.pendingSelect >= 0 || w.state == -1) {
            // Leaving the rewards ends the battle.
            inBattle = false;
            open(2);
        }
    }

    static void drawRewards(Graphics g, Widget w) {
        g.setColor(0xFFFFFF);
        g.drawString(getText(949), 160, 40, 17);
        for (int i = 0; i < 3; i++) {
            g.drawString(getText(86 + i) + " " + (i < 2 ? "+" + rewards[i] : getText(660 + rewards[2])), 160,
                    70 + i * (fontHeight + 6), 17);
        }
    }

    /**
     * 战败: the summary rows (HP before > after), then 65
     */
    static void updateResults(Widget w) {
        // As a root it fills the rows once: name, HP at the start of the mission, HP now.
        if (w.parent == null && w.paramCount == 0) {
            for (int i = 0; i < partySize; i++) {
                w.appendParam(100 + partyMembers[i]);
                w.appendParam(before[i]);
                w.appendParam(units[partyMembers[i]].stats[0]);
            }
        }
        if (isJustActivated(FIRE | BACK)) {
            if (w.parent == null) {
                open(65);
            } else {
                w.hide();
            }
        }
    }

    static void updateRetry(Widget w) {
        if (w.pendingSelect >= 0 || w.state == -1) {
            // Either choice restores the party's HP; yes restarts the same mission, which records
            // the full HP as its starting values.
            for (int i = 0; i < partySize; i++) {
                units[partyMembers[i]].stats[0] = units[partyMembers[i]].stats[1];
            }
            if (w.pendingSelect == 0) {
                startMission(itemLists[5].findByKey(mission));
            } else {
                inBattle = false;
                open(2);
            }
        }
    }

    static void drawRetry(Graphics g, Widget w) {
        // Wrapped on every paint; the cache returns the same slot each time.
        w.textId = wrapText(getText(58), 150, 1);
        drawYesNo(g, w);
    }

    // ---- the round's steps: a start and a running handler per action type

    static void handleMoveStep(BehaviorNode n) {
        for (int i = 0; i < partySize; i++) {
            // Moves every member 10 px right on each call.
            units[partyMembers[i]].x += 10;
        }
    }

    static void holdSecondChild(BehaviorNode n) {
        // Status 3 is the value the handlers here set to mark a node done.
        n.children[1].status = 3;
    }

    static void startSequence(BehaviorNode n) {
        n.phase = 0;
        n.children[0].restart();
    }

    static void runSequence(BehaviorNode n) {
        // When the current child is done it restarts the next one; once past the last it is done
        // in the same call. With 2 children and phase 1 done, phase becomes 2 and the node
        // finishes.
        if (n.children[n.phase].status == 3 && ++n.phase < n.childCount) {
            n.children[n.phase].restart();
        } else if (n.phase >= n.childCount) {
            n.status = 3;
        }
    }

    /**
     * 攻击: a dead attacker takes no turn; a dead target is replaced; a skill costs its MP
     */
    static void startAttackStep(BehaviorNode n) {
        Unit a = units[n.paramA];
        // paramA is the attacker, paramB the target, paramC the command.
        if (dead(n.paramA) || living(foes, foeCount) == 0) {
            n.status = 3;
            return;
        }
        if (dead(n.paramB)) {
            n.paramB = foes[firstLiving(foes, foeCount)];
        }
        // Command -1 matches no skill, so a plain attack has power 0 and costs no MP.
        PoolNode s = a.skills.findByKey(n.paramC);
        int power = s == null ? 0 : s.extraTwo;
        a.stats[2] -= s == null ? 0 : s.extra;
        a.x += 30;
        hit(n.paramA, n.paramB, power);
    }

    static void hit(int from, int to, int power) {
        Unit u = units[to];
        // Damage is at least 1: power 5 plus stats[4] 10 minus half of stats[5] 7 (3) gives 12. HP
        // never goes below 0.
        u.stats[0] = Math.max(0, u.stats[0] - Math.max(1, power + units[from].stats[4] - u.stats[5] / 2));
        // The effect is root's child 3, which updateOrders creates, so root must be the orders
        // screen.
        Widget fx = root.children[3];
        fx.setType(62);
        fx.show(-1);
        if ((configFlags & 1) != 0) {
            javax.microedition.lcdui.Display.getDisplay(IMARPG24.instance).vibrate(100);
        }
    }

    static void checkDone(BehaviorNode n) {
        // Done after 6 ticks.
        if (n.tick >= 6) {
            n.status = 3;
        }
    }

    static void clearBattleText(BehaviorNode n) {
        battleText = 0;
    }

    /**
     * 归位: every unit walks back to its place; done when all are there
     */
    static void walkPartyBack(BehaviorNode n) {
        boolean ready = true;
        for (int i = 0; i < partySize; i++) {
            Unit u = units[partyMembers[i]];
            // Moves back at most 5 px a call toward x 60: from 90 it takes 6 calls. A unit left of
            // 60 jumps straight to 60.
            u.x -= Math.min(5, u.x - 60);
            ready &= u.x == 60;
        }
        if (ready) {
            n.status = 3;
        }
    }

    /**
     * 敌人攻击: a dead enemy takes no turn; its target, if down, is replaced
     */
    static void startEnemyAttack(BehaviorNode n) {
        // paramA is the enemy's slot, not its unit id.
        int foe = foes[n.paramA];
        if (dead(foe) || living(partyMembers, partySize) == 0) {
            n.status = 3;
            return;
        }
        if (dead(foeTargets[n.paramA])) {
            foeTargets[n.paramA] = partyMembers[firstLiving(partyMembers, partySize)];
        }
        actor = foe;
        units[foe].x -= 30;
        // Power 0, so the damage is the enemy's stats[4] minus half the target's stats[5], at
        // least 1.
        hit(foe, foeTargets[n.paramA], 0);
    }

    static void updateAttack(BehaviorNode n) {
        // After 8 ticks, once the effect has finished, the enemy steps back the 30 px it came
        // forward.
        if (n.tick >= 8 && hitEffect.finished) {
            units[foes[n.paramA]].x += 30;
            n.status = 3;
        }
    }

    static void advanceTurn(BehaviorNode n) {
        turn++;
    }

    static void finishRunning(BehaviorNode n) {
        n.status = 3;
    }

    /**
     * 敌人选目标: each enemy goes for the member with the least HP
     */
    static void chooseEnemyTargets(BehaviorNode n) {
        for (int k = 0; k < n.argCount; k++) {
            int best = -1;
            for (int i = 0; i < partySize; i++) {
                int id = partyMembers[i];
                // Picks the member with the lowest current HP, with ties going to the earlier
                // slot, so all enemies get the same target; with no one standing it is -1.
                if (!dead(id) && (best < 0 || units[id].stats[0] < units[best].stats[0])) {
                    best = id;
                }
            }
            foeTargets[n.args[k]] = best;
        }
    }

    static void updateFighterStep(BehaviorNode n) {
        actor = n.paramA;
        battleIndex++;
    }

    /**
     * 回合奖励: the members standing regain 2 MP
     */
    static void applyBonusStep(BehaviorNode n) {
        for (int i = 0; i < partySize; i++) {
            Unit u = units[partyMembers[i]];
            // Members standing gain 2 MP, capped at their maximum.
            u.stats[2] = dead(partyMembers[i]) ? u.stats[2] : Math.min(u.stats[3], u.stats[2] + 2);
        }
    }

    static void finishAttackStep(BehaviorNode n) {
        actor = -1;
    }

    /**
     * 布阵: every unit to its place on the field
     */
    static void placeUnits(BehaviorNode n) {
        for (int i = 0; i < partySize + foeCount; i++) {
            int id = i < partySize ? partyMembers[i] : foes[i - partySize];
            // Party at x 60 and enemies at x 250, rows 50 px apart from y 60: slot 1 of either
            // side stands at y 110.
            units[id].setPosition(i < partySize ? 60 : 250, 60 + (i < partySize ? i : i - partySize) * 50);
        }
    }

    static void resetTimerStep() {
        battleTimer = 8;
    }

    static void updateCountdownStep(BehaviorNode n) {
        // Done after 8 calls following resetTimerStep.
        if (--battleTimer <= 0) {
            n.status = 3;
        }
    }

    static void showBattleText(BehaviorNode n) {
        battleText = n.paramA;
    }

    static void hideBattleText(BehaviorNode n) {
        // Clears the text after 15 ticks.
        if (n.tick >= 15) {
            battleText = 0;
            n.status = 3;
        }
    }

    /**
     * 退场: the enemies down sink out of the field
     */
    static void startSinking(BehaviorNode n) {
        n.resultCount = 0;
    }

    static void sinkDeadEnemies(BehaviorNode n) {
        for (int j = 0; j < foeCount; j++) {
            // Fallen enemies drop 20 px a call until they are below the field; the node is done
            // after 6 calls.
            units[foes[j]].y += dead(foes[j]) && units[foes[j]].y < 240 ? 20 : 0;
        }
        if (++n.resultCount > 5) {
            n.status = 3;
        }
    }

    static void resetIndexStep(BehaviorNode n) {
        battleIndex = 0;
    }

    static void updateWaitStep(BehaviorNode n) {
        // Holds the tick at 0, so tick-based checks never finish this node.
        n.tick = 0;
    }

    static void waitHitEnd(BehaviorNode n) {
        // Done once the effect finishes or its widget is hidden.
        if (hitEffect.finished || !root.children[3].visible) {
            n.status = 3;
        }
    }
}
