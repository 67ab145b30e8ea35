package unnamed;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏主循环: the full-screen canvas that runs every screen, the lists and the battle
 */
public final class GameCanvas extends Canvas implements Runnable, GameConstants {
    static boolean isPaused;
    static boolean running;
    /**
     * 光标 (cursor per Widget.frameIndex)
     */
    static int[] actionCosts = new int[40];
    static int configFlags;
    static boolean flagI;
    static int expIndex = -1;
    static int[] cursorTargets = { -1, -1, -1 };
    static Unit cursorSpriteC;
    static Unit splash;
    static int bufferCount;
    static PoolNode[] itemLists = new PoolNode[13];
    static PoolNode tempList;
    static int partySize;
    static int[] partyMembers = new int[4];
    static Unit[] units = new Unit[16];
    static int scrollIndex;
    static String[] texts = new String[1000];
    static String[][] wraps = new String[128][];
    static int wrapTop;
    static Widget root;
    static Widget panel;
    static int nextType = -1;
    static int keysHeld;
    static int keysNew;
    static int keysPending;
    static int frameCount;
    static int gold;
    static final int FIRE = 32 | 2048 | 262144;
    static final int BACK = 524288;
    static final int[] TITLE_TARGETS = { 13, 46, 47, 63, 66 };

    GameCanvas() {
        setFullScreenMode(true);
    }

    public void run() {
        isPaused = false;
        if (running) {
            return;
        }
        running = true;
        if (root == null) {
            load();
        }
        while (running) {
            long t = System.currentTimeMillis();
            if (!isPaused) {
                step();
            }
            repaint();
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
        cursorSpriteC = new Unit("/EFF");
        splash = new Unit("/splashAnim");
        String[] lines = split(readResource("/text.txt"), '\n');
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                texts[Integer.parseInt(lines[i].substring(0, eq))] = lines[i].substring(eq + 1);
            }
        }
        loadData();
        open(1);
    }

    /**
     * 数据: the units and the lists, as a new game starts
     */
    static void loadData() {
        String[] lines = split(readResource("/data.txt"), '\n');
        gold = 0;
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
                u.stats[0] = u.stats[1];
                u.stats[2] = u.stats[3];
                u.nameId = Integer.parseInt(f[1]);
                units[u.nameId] = u;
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
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (java.io.IOException e) {
            throw new RuntimeException(name);
        }
    }

    static String[] split(String s, char sep) {
        Vector v = new Vector();
        int from = 0;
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
        synchronized (tempList) {
            keysNew = keysPending;
            keysPending = 0;
        }
        expIndex = -1;
        if (nextType >= 0) {
            if (root != null) {
                root.recycle();
            }
            root = Widget.obtain();
            int t = nextType;
            nextType = -1;
            if (t == 1 || t == 46 || t == 51) {
                root.init(t, 0, 0, 320, 240, true);
            } else {
                root.init(t, 72, 32, 176, 184, true);
            }
        }
        if (panel != null) {
            panel.tick();
        } else {
            root.tick();
        }
        frameCount++;
    }

    /**
     * 打开界面 (at the start of the next frame)
     */
    static void open(int type) {
        nextType = type;
    }

    static boolean back(Widget w, int type) {
        if (w.state == -1) {
            open(type);
            return true;
        }
        return false;
    }

    static void showMessage(int id) {
        panel = Widget.obtain();
        panel.init(64, 60, 96, 200, 48, true);
        panel.setTextId(wrapText(getText(id), 190, 1));
        if ((configFlags & 1) != 0) {
            javax.microedition.lcdui.Display.getDisplay(IMARPG24.instance).vibrate(200);
        }
    }

    static void releasePanel() {
        panel.recycle();
        panel = null;
    }

    /**
     * 显示提示 (hint 57 or the overlay 27 with its hint)
     */
    static void showHint(Widget hint, int id) {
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
        int a = child.visible ? -1 : child.pendingSelect;
        child.pendingSelect = -1;
        return a;
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        clearScreen(g);
        if (root != null) {
            root.paint(g);
        }
        if (panel != null) {
            panel.paint(g);
        }
    }

    protected void keyPressed(int code) {
        synchronized (tempList) {
            keysPending |= maskOf(code);
            keysHeld |= maskOf(code);
        }
    }

    protected void keyReleased(int code) {
        keysHeld &= ~maskOf(code);
    }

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
        return (keysNew & keyMask) != 0;
    }

    /**
     * 移动光标: next/prev keys, wraps when repeat, expIndex on confirm
     */
    static int updateCounter(int frameIndex, int itemCount, int nextKeys, int prevKeys, int confirmKeys,
            boolean repeat) {
        int i = actionCosts[frameIndex];
        if (isJustActivated(nextKeys)) {
            i++;
        } else if (isJustActivated(prevKeys)) {
            i--;
        }
        if (i >= itemCount) {
            i = repeat ? 0 : itemCount - 1;
        }
        if (i < 0) {
            i = repeat && itemCount > 0 ? itemCount - 1 : 0;
        }
        actionCosts[frameIndex] = i;
        expIndex = itemCount > 0 && isJustActivated(confirmKeys) ? i : -1;
        return i;
    }

    static String getText(int id) {
        return texts[id] == null ? "" : texts[id];
    }

    /**
     * 分行: mode 0 keeps the first line, mode 1 wraps at width ('|' breaks); returns the slot for Widget.textId
     */
    static int wrapText(String text, int width, int mode) {
        Vector v = new Vector();
        int from = 0;
        int space = -1;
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
        if (from < text.length() && (mode == 1 || v.size() == 0)) {
            v.addElement(text.substring(from));
        }
        wrapTop = (wrapTop + 1) & 127;
        wraps[wrapTop] = new String[v.size()];
        v.copyInto(wraps[wrapTop]);
        return wrapTop;
    }

    static void drawLines(Graphics g, int textId, int x, int y) {
        String[] l = wraps[textId];
        for (int i = 0; l != null && i < l.length; i++) {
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
        return value;
    }

    /**
     * 复制 itemLists[kind] 中 extra == filter (或 filter < 0) 的项到 tempList
     */
    static int fillList(int kind, int filter) {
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
    static PoolNode collectItems() {
        fillList(1, -1);
        Unit u = units[partyMembers[0]];
        for (PoolNode p = tempList.next; p != null;) {
            PoolNode n = p.next;
            if (u.inventory.findByKey(p.key) != null && tempList.next.next != null) {
                p.unlink();
                p.release();
                if (tempList.next == null) {
                    tempList.next = n;
                    n.prev = tempList;
                }
            }
            p = n;
        }
        return tempList.next;
    }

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
        fillList(2, group);
        bindList(Math.max(0, index), w, tempList);
    }

    static void linkDetail(Widget list, Widget note) {
        note.params[0] = 9;
        note.params[1] = list.head == null ? -1 : list.head.key;
        note.params[2] = list.head == null ? 0 : list.head.amount;
    }

    /**
     * [0] party size, [1] acting member, then per member: unit, hp, mp
     */
    static void fillPartyParams(Widget w) {
        w.paramCount = 0;
        w.appendParam(partySize);
        w.appendParam(cursorTargets[1]);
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
    static void fillEquipParams(Widget w) {
        w.paramCount = 0;
        w.appendParam(-1);
        w.appendParam(0);
        w.appendParam(units[partyMembers[Math.max(0, cursorTargets[1])]].stats[4]);
        for (PoolNode p = units[partyMembers[Math.max(0, cursorTargets[1])]].inventory.next; p != null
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

    static void updateSlidePanel(Widget w) {
        splash.step();
        Widget credits = w.children[0];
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
    static void updateTimerPanel(Widget w) {
        if ((configFlags & 2) != 0) {
            w.idleCounter++;
        }
    }

    static void drawSpriteEntry(Graphics g, Widget w) {
        int x = w.bounds[0] + 5;
        g.setColor(0);
        if (w.params[2] == 1 && w.params[1] >= 0) {
            Widget.sheet.drawPiece(g, w.params[1], x, w.bounds[1] + 4, 0);
            x += Widget.sheet.frameWidth(0) + 4;
        }
        int y = w.bounds[1] + 4;
        if (w.params[4] == 1 && w.params[1] >= 0) {
            g.drawString(getText(nameBase(w.params[0]) + w.params[1]), x, y, 20);
            y += fontHeight + 2;
        }
        String[] l = wraps[w.textId];
        int rows = Math.max(1, (w.bounds[1] + w.bounds[3] - y) / (fontHeight + 2));
        int first = l == null || l.length <= rows ? 0 : (w.idleCounter / 20) % (l.length - rows + 1);
        for (int i = first; l != null && i < l.length && i < first + rows; i++) {
            g.drawString(l[i], x, y + (i - first) * (fontHeight + 2), 20);
        }
    }

    static int nameBase(int kind) {
        switch (kind) {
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
    static void updateCooldown(Widget w) {
        scrollIndex++;
        if (!w.children[0].visible || w.state == -1) {
            w.hide();
        }
    }

    static int[] dim;

    static void drawMenuPanel(Graphics g, Widget w) {
        if (dim == null) {
            dim = new int[320];
        }
        for (int i = 0; i < 320; i++) {
            dim[i] = Math.min(8, scrollIndex) << 27;
        }
        g.setClip(0, 0, 320, 240);
        for (int y = 0; y < 240; y++) {
            g.drawRGB(dim, 0, 320, 0, y, 320, 1, true);
        }
    }

    /**
     * 是/否
     */
    static void updateStatusPanel(Widget w) {
        if (w.pendingSelect >= 0 || w.state == -1) {
            w.hide();
        }
    }

    static void drawItemRow(Graphics g, Widget w) {
        g.setColor(0);
        drawLines(g, w.textId, w.bounds[0] + 8, w.bounds[1] + 6);
        for (int i = 0; i < 2; i++) {
            g.setColor(actionCosts[w.frameIndex] == i ? 0xC00000 : 0);
            g.drawString(getText(8 + i), w.bounds[0] + 40 + i * 80, w.bounds[1] + w.bounds[3] - 6, 33);
        }
    }

    static void handleFireKey(Widget w) {
        if (w.state == -1 || isJustActivated(FIRE)) {
            w.hide();
        }
    }

    static void drawPanelA(Graphics g, Widget w) {
        g.setColor(0);
        drawLines(g, w.textId, w.bounds[0] + 10, w.bounds[1] + 9);
    }

    static void drawPanelB(Graphics g, Widget w) {
        drawPanelA(g, w);
    }

    static void drawScrollList(Graphics g, Widget w) {
        int cell = w.bounds[2];
        int cur = actionCosts[w.frameIndex] - w.scrollOffset * w.pageSize;
        PoolNode p = w.tail;
        for (int i = 0; p != null && i < w.pageSize * w.visibleRows; i++, p = p.next) {
            int x = w.bounds[0] + (i % w.pageSize) * cell;
            int y = w.bounds[1] + (i / w.pageSize) * w.bounds[3];
            Widget.sheet.drawPiece(g, p.key, x + 2, y + 2, 0);
            g.setColor(i == cur ? 0xC00000 : 0x404040);
            g.drawRect(x, y, cell - 1, w.bounds[3] - 1);
            g.drawString(String.valueOf(p.amount), x + cell - 2, y + w.bounds[3] - 1, 40);
        }
    }

    static void drawPanelFrame(Graphics g, Widget w) {
        g.setColor(0xFFFFFF);
        g.drawRect(w.bounds[0], w.bounds[1], w.bounds[2] - 1, w.bounds[3] - 1);
        g.drawString(getText(900 + (w.parent == null ? w.type : w.parent.type)), w.bounds[0] + (w.bounds[2] >> 1),
                w.bounds[1] + 3, 17);
    }

    static void drawBackground(Graphics g) {
        Widget.sheet.draw(g);
    }

    static void drawOverlay(Graphics g) {
        cursorSpriteC.draw(g);
    }

    static void handleUpKey(Widget w) {
        if (isJustActivated(258) && actionCosts[w.frameIndex] > 0) {
            actionCosts[w.frameIndex]--;
        }
    }

    // ---- TODO per issue


    static void startBattleScript() {
    }

    static void updateMenuOption(Widget w) {
        back(w, 2);
    }

    static void updateUnit(Widget w) {
        back(w, 2);
    }

    static void refreshItemList(Widget w) {
        back(w, 2);
    }

    static void updateUnitSelection(Widget w) {
        back(w, 2);
    }

    static void updateEquipMenu(Widget w) {
        back(w, 2);
    }

    static void updateBattle(Widget w) {
        back(w, 2);
    }

    static void updateHire(Widget w) {
        back(w, 2);
    }

    static void updateUpgradePanel(Widget w) {
        back(w, 2);
    }

    static void updateShop(Widget w) {
        back(w, 2);
    }

    static void updateSelection(Widget w) {
        back(w, 2);
    }

    static void closeWhenFinished(Widget w) {
        back(w, 2);
    }

    static void updateTradePanel(Widget w) {
        back(w, 2);
    }

    static void updateBuildPanel(Widget w) {
        back(w, 2);
    }

    static void updateSimplePanel(Widget w) {
        back(w, 2);
    }

    static void updateSetup(Widget w) {
        back(w, 2);
    }

    static void updateRewards(Widget w) {
        back(w, 2);
    }

    static void updateTitleMenu(Widget w) {
        back(w, 2);
    }

    static void updateCostPanel(Widget w) {
        back(w, 2);
    }

    static void drawUnitBar(Widget w) {
        back(w, 2);
    }

    static void clearUnitIfDone(Widget w) {
        back(w, 2);
    }

    static void clearUnitIfKeyHeld(Widget w) {
        back(w, 2);
    }

    static void updateBattle2(Widget w) {
        back(w, 2);
    }

    static void updateCount(Widget w) {
        back(w, 2);
    }

    static void handleMenuInput(Widget w) {
        back(w, 2);
    }

    static void handleTurnInput(Widget w) {
        back(w, 2);
    }

    static void updateMainMenu(Widget w) {
        back(w, 2);
    }

    static void updateMainMenu(BehaviorNode n) {
        n.status = 3;
    }

    static void handleSelection(Widget w) {
        back(w, 2);
    }

    static void handleTargetSelection(Widget w) {
        back(w, 2);
    }

    static void handleLeftRight(Widget w) {
        back(w, 2);
    }

    static void updateSpriteMenu(Widget w) {
        back(w, 2);
    }

    static void handleDownKey(Widget w) {
        back(w, 2);
    }

    static void handleAdvance(Widget w) {
        back(w, 2);
    }

    static void handleBack(Widget w) {
        back(w, 2);
    }

    static void handleSelect(Widget w) {
        back(w, 2);
    }

    static void handleKeyScroll(Widget w) {
        back(w, 2);
    }

    static void updateIdlePanel(Widget w) {
        back(w, 2);
    }

    static void updateResultPanel(Widget w) {
        back(w, 2);
    }

    static void drawSelectionList(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawInventory(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawItemDetail(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawUnitInfo(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawUnitStatsPage(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawShop(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawRewardPanel(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawUnitList(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawBattleInfo(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawShopList(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawUnitPanel(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawUnitPreview(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawBuildPanel(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawUpgradeCosts(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawUnitIcons(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawScrollList2(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawInfo(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawActorInfo(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawItemSlots(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawDetail(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawBattlePanel(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawUnitIcon(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawUnitStatus(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawUnitNames(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawDetail2(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawCounters(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawItemPanel(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawStatusIcon(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawStatusPanel(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawHeader2(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawList(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawSlots(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawFooter(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawHeader(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawInfoPanel(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawItemList(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawScrollList3(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawSelectedFrame(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void drawItemRowAlt(Graphics g, Widget w) {
        drawPanelFrame(g, w);
    }

    static void handleMoveStep(BehaviorNode n) {
        n.status = 3;
    }

    static void queueAttackCommands(BehaviorNode n) {
        n.status = 3;
    }

    static void queueMoveCommands(BehaviorNode n) {
        n.status = 3;
    }

    static void startAttackStep(BehaviorNode n) {
        n.status = 3;
    }

    static void updateIdleState(BehaviorNode n) {
        n.status = 3;
    }

    static void queueAttackSequence(BehaviorNode n) {
        n.status = 3;
    }

    static void advanceTurn(BehaviorNode n) {
        n.status = 3;
    }

    static void updateTargetStep(BehaviorNode n) {
        n.status = 3;
    }

    static void updateFighterStep(BehaviorNode n) {
        n.status = 3;
    }

    static void applyBonusStep(BehaviorNode n) {
        n.status = 3;
    }

    static void finishAttackStep(BehaviorNode n) {
        n.status = 3;
    }

    static void setupSceneCell(BehaviorNode n) {
        n.status = 3;
    }

    static void resetTimerStep() {
    }

    static void applyGroupStep(BehaviorNode n) {
        n.status = 3;
    }

    static void resetIndexStep(BehaviorNode n) {
        n.status = 3;
    }

    static void updateWaitStep(BehaviorNode n) {
        n.status = 3;
    }

    static void startRunning(BehaviorNode n) {
        n.status = 3;
    }

    static void checkDone(BehaviorNode n) {
        n.status = 3;
    }

    static void checkAllUnitsReady(BehaviorNode n) {
        n.status = 3;
    }

    static void updateAttack(BehaviorNode n) {
        n.status = 3;
    }

    static void finishRunning(BehaviorNode n) {
        n.status = 3;
    }

    static void checkAllReady(BehaviorNode n) {
        n.status = 3;
    }

    static void resumeRunning(BehaviorNode n) {
        n.status = 3;
    }

    static void finishSequence(BehaviorNode n) {
        n.status = 3;
    }

    static void updateCountdownStep(BehaviorNode n) {
        n.status = 3;
    }

    static void tickRunning(BehaviorNode n) {
        n.status = 3;
    }

    static void closeRunning(BehaviorNode n) {
        n.status = 3;
    }

    static void finalizeRunning(BehaviorNode n) {
        n.status = 3;
    }

    static void endRunning(BehaviorNode n) {
        n.status = 3;
    }


    // ---- title entries: settings, help, credits, about, tutorial

    /**
     * 设置: bit 1 vibration, bit 2 scrolling text, bit 4 compare popups by themselves
     */
    static void toggleOption(Widget w) {
        if (w.pendingSelect >= 0) {
            configFlags ^= 1 << w.pendingSelect;
            showMessage(21 + w.pendingSelect + ((configFlags >> w.pendingSelect & 1) == 0 ? 3 : 0));
        }
        back(w, 1);
    }

    static void drawSettingsPanel(Graphics g, Widget w) {
        for (int i = 0; i < 3; i++) {
            g.setColor(actionCosts[w.frameIndex] == i ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(getText(27 + i) + ": " + getText((configFlags >> i & 1) == 0 ? 9 : 8), w.bounds[0] + 20,
                    w.bounds[1] + 40 + i * LINE_HEIGHT, 20);
        }
    }

    /**
     * 帮助: left/up back a page, right/down/fire on, back to the title
     */
    static void handleSelectKeys(Widget w) {
        if (isJustActivated(BACK) || w.extra == 4 && isJustActivated(FIRE)) {
            open(1);
        } else if (isJustActivated(1290) && w.extra > 0) {
            w.extra--;
        } else if (isJustActivated(20500 | FIRE) && w.extra < 4) {
            w.extra++;
        } else {
            return;
        }
        w.setTextId(wrapText(getText(30 + w.extra), w.bounds[2] - 16, 1));
    }

    static void drawHeaderBar(Graphics g, Widget w) {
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
            g.drawString(getText(40 + i), 160, 240 - w.params[0] + i * LINE_HEIGHT, 17);
        }
    }

    /**
     * 关于 (a root), or the member's numbers (a child of 23)
     */
    static void updateMenu(Widget w) {
        if (w.parent == null && isJustActivated(FIRE | BACK)) {
            open(1);
        }
    }

    static void drawActorStats(Graphics g, Widget w) {
        g.setColor(0);
        if (w.parent == null) {
            if (w.textId == 0) {
                w.setTextId(wrapText(getText(11), w.bounds[2] - 16, 1));
            }
            drawLines(g, w.textId, w.bounds[0] + 8, w.bounds[1] + 36 + fontHeight);
            return;
        }
        drawStats(g, units[w.parent.params[0]], w.bounds[0] + 8, w.bounds[1] + 8);
    }

    static void drawStats(Graphics g, Unit u, int x, int y) {
        g.drawString(getText(100 + u.nameId), x, y, 20);
        for (int i = 0; i < 4; i++) {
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
    static int scriptPos;

    static int pollEvent(Widget w) {
        if (scriptPos < TUTORIAL.length) {
            Widget.commandKind = TUTORIAL[scriptPos++];
            Widget.commandArg = TUTORIAL[scriptPos++];
            w.applyCommand();
            Widget.actionPending = true;
        }
        expIndex = Widget.confirmed ? actionCosts[w.frameIndex] : -1;
        return actionCosts[w.frameIndex];
    }

    /**
     * 教程: each step the script confirms opens a child: 0 the hero choice, 1 a hint, 2 yes/no, 3 a hint,
     * 4 the screen clears, 5 back to the title
     */
    static void updateSkyScene(Widget w) {
        if (w.extra == 0) {
            w.extra = 1;
            scriptPos = 0;
            Widget.mode = 1;
        }
        switch (w.pendingSelect) {
        case 0:
            w.children[0].show(-1);
            break;
        case 1:
        case 3:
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
        w.pendingSelect = -1;
    }

    static void drawSkyScene(Graphics g, Widget w) {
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
    static void updateSpellMenu(Widget w) {
        int a = answer(w.children[2]);
        if (a == 0 && w.type == 13) {
            newGame(actionCosts[w.frameIndex]);
            open(2);
        } else if (a == 0) {
            w.hide();
        } else if (w.pendingSelect >= 0) {
            w.children[2].setTextId(wrapText(getText(12), 150, 1));
            w.children[2].show(-1);
            w.pendingSelect = -1;
        } else if (w.state == -1 && w.type == 13) {
            open(1);
        }
    }

    static void drawFramedTitle(Graphics g, Widget w) {
        g.setColor(0xFFFF00);
        g.drawRect(81, 50 + 71 * actionCosts[w.frameIndex], 157, 73);
    }

    static void drawHeroCard(Graphics g, Widget w) {
        Unit u = units[w.indexInParent];
        u.setPosition(w.bounds[0] + 24, w.bounds[1] + 24);
        u.draw(g);
        g.setColor(0);
        drawStats(g, u, w.bounds[0] + 46, w.bounds[1] + 8);
    }

    static void newGame(int hero) {
        loadData();
        partySize = 2;
        partyMembers[0] = hero;
        partyMembers[1] = 1 - hero;
        open(2);
    }
}
