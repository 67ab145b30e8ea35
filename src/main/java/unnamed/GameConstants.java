/*
 * Shared constants for every implementing class: a small system font with measurements taken from
 * it, resource paths, frame counts, colour triples and screen layout values. Most layout values
 * are built from the font's line height or from the width of one wide character, so they follow
 * the device font. Several names near the end only rename earlier values. Interface fields
 * initialize in textual order, so each derived value can safely read fontHeight and cjkCharWidth,
 * which are declared above it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

interface GameConstants {
    
    /**
     * Font.getFont(0, 0, 8) asks for the system face in plain style at the small size.
     */
    static final Font font = Font.getFont(0, 0, 8);
    static final int fontHeight = font.getHeight();
    static final int cjkCharWidth = font.stringWidth("\u5bbd"); // 宽 - character for measuring
    
    /**
     * Each entry is an absolute resource path that begins with '/'.
     */
    static final String[] resourcePaths={"/HERO_00","/HERO_01","/HERO_02","/HERO_03",
        "/HERO_04","/EFF","/UI","/number","/icons","/loading","/splashAnim",
        "/BATTLE_PORTRAIT","/mission_node","/OBJECT_00_deng","/OBJECT_01_diaoyudian",
        "/OBJECT_02_honghua","/OBJECT_03_hua","/OBJECT_04_pubu","/OBJECT_05_shiban",
        "/OBJECT_06_shikuai","/OBJECT_07_shimen","/OBJECT_08_shizhu","/OBJECT_09_shu",
        "/OBJECT_10_wanmu","/OBJECT_11_yinying","/OBJECT_12_shandong","/OBJECT_13_daocaoren",
        "/OBJECT_14_nongzuowu","/OBJECT_15_nongzuowu2","/OBJECT_16_nongzuowu3",
        "/OBJECT_17_nongzuowu4","/OBJECT_18_nvshenxiang","/OBJECT_19_xuyuanchi",
        "/OBJECT_20_huoche","/OBJECT_21_guanzi","/OBJECT_22_xiangzi","/OBJECT_23_wupindui",
        "/OBJECT_24_mudui","/OBJECT_25_guolan","/OBJECT_26_mutong","/OBJECT_27_tengman",
        "/OBJECT_28_fangwu","/OBJECT_29_luoye","/OBJECT_30_Transport","/OBJECT_31_jiantou",
        "/OBJECT_32_shinei","/OBJECT_33_yanwu","/OBJECT_34_digong","/OBJECT_35_lingxianshu",
        "/OBJECT_36_Chest","/OBJECT_37_Shining","/OBJECT_38_Enemy","/OBJECT_39_mubei",
        "/OBJECT_41_shandong","/OBJECT_42_shihuntao","/OBJECT_43","/NPC_01_wulao",
        "/NPC_02_kuang","/NPC_03_mei","/NPC_04_leng","/NPC_05_buzhang","/NPC_06_ming",
        "/NPC_07_hong","/NPC_08_cunzhang","/NPC_09_jiejie","/NPC_10_yuxian",
        "/NPC_11_keaidiaoyuzhe","/NPC_12_diaoyulao","/NPC_13_diaoyushaonian",
        "/NPC_14_diaoyushaonv","/NPC_15_shaonian","/NPC_16_shaonv","/NPC_17_funv",
        "/NPC_18_nainai","/NPC_19_xiaonvhai","/NPC_20_xiaonanhai","/NPC_21_shihunjian",
        "/CG1","/CG2","/emotion","/BA_00","/BA_01","/BA_02","/BA_03","/BA_04",
        "/ENEMY_00_ruanni","/ENEMY_01_shuyao","/ENEMY_02_gebulin","/ENEMY_03_dagebulin",
        "/ENEMY_04_yanshiguai","/ENEMY_05_dayanshiguai","/ENEMY_06_bianfu",
        "/ENEMY_07_dabianfu","/ENEMY_08_youminghu","/ENEMY_09_kuang","/ENEMY_10_kuang2",
        "/ENEMY_11_mei","/ENEMY_12_leng","/ENEMY_13_buzhang","/ENEMY_14_ming",
        "/ENEMY_15_fish","/ENEMY_16_shouhuzhe","/ENEMY_17","/shadow","/battle0",
        "/PORTRAIT_00","/PORTRAIT_01","/PORTRAIT_02","/PORTRAIT_03","/PORTRAIT_04",
        "/PORTRAIT_05","/PORTRAIT_06","/PORTRAIT_07"};
    static final int[] frameCounts={7,0,0,5,4,3,2,6,3,1,3,2,4,4,1,0,8,3,3,2,3,3,0,0,2,2,4,4,
        1,3,6,5,2,5,3,3,1,3,3,3,2,7,7,5,7,7,0,1,3,4,3,3,2,5,3,2,1,3,2,2,5,1,5,4,1,2,5,2,2,1,0,
        2,3,5,0,1,11};
    /**
     * Set once, when the interface is initialized, from initFrameOffsets.
     */
    static final int[] frameOffsets=initFrameOffsets();
    
    /**
     * Each colour table holds three 0xRRGGBB values.
     */
    static final int[] colorsPrimary={0x9C0E0C,0x0794A3,0x3F7A39};
    static final int[] colorsSecondary={0xF28F86,0x84FEFB,0xCAFE92};
    static final int[] colorsAccent={0x000000,0xFFFFFF,0xFF0000};
    /**
     * Six widths, matching in length the six panelHeights entries: three narrow and three wide,
     * each paired with the same three heights.
     */
    static final int[] panelWidths={22,22,22,102,102,102};
    static final int[] panelHeights={34,58,82,34,58,82};
    /**
     * With a 16-pixel font, rows are 40 pixels tall; rowSpacing takes the same value.
     */
    static final int rowHeight=GameConstants.fontHeight+24;
    static final int rowSpacing=GameConstants.rowHeight;
    static final int panelHeightLarge=GameConstants.fontHeight+25+12;
    /**
     * Fits five wide characters plus 16 pixels of padding, for example 96 with 16-pixel
     * characters.
     */
    static final int panelWidth=GameConstants.cjkCharWidth*5+16;
    static final int barHeight=GameConstants.fontHeight*5+20;
    static final int labelY=GameConstants.fontHeight+10;
    static final int gapSmall=GameConstants.fontHeight+8+2;
    static final int gapLarge=GameConstants.fontHeight+8+6;
    static final int menuX=GameConstants.gapSmall+13;
    static final int textY=GameConstants.fontHeight+15;
    static final int iconY=GameConstants.fontHeight+GameConstants.textY;
    static final int iconX=GameConstants.iconY+6;
    static final int boxHeight=GameConstants.fontHeight+20;
    /**
     * Subtracts half of boxHeight from 160 to centre the box there: with fontHeight 16, boxHeight
     * is 36 and centerX is 142.
     */
    static final int centerX=160-(GameConstants.boxHeight>>1);
    static final int menuY=GameConstants.fontHeight+10;
    static final int menuItemY=GameConstants.fontHeight+GameConstants.menuY;
    static final int buttonY=GameConstants.fontHeight+10;
    /**
     * Uses the same centring around 120: with fontHeight 16, buttonY is 26 and dialogY is 107.
     */
    static final int dialogY=120-(GameConstants.buttonY>>1);
    static final int shadowY=GameConstants.fontHeight+4;
    /**
     * Centres a box one wide character plus 2 pixels wide (tipWidth) on x 40: with 16-pixel
     * characters tipX is 31, so the box spans 31 up to 49.
     */
    static final int tipX=40-(GameConstants.cjkCharWidth>>1)-1;
    static final int tipWidth=GameConstants.cjkCharWidth+2;
    static final int tipHeight=GameConstants.fontHeight+2;
    static final int hpBarY=(GameConstants.fontHeight<<1)+10;
    static final int toolbarHeight=GameConstants.fontHeight*3+12;
    /**
     * Centres the toolbar height on 120: with fontHeight 16, toolbarHeight is 60 and toolbarX is
     * 90.
     */
    static final int toolbarX=120-(GameConstants.toolbarHeight>>1);
    static final int slotY=(GameConstants.fontHeight<<1)+10;
    static final int slotX=120-(GameConstants.slotY>>1);
    /**
     * The names from here to DIALOG_HEIGHT only rename earlier values.
     */
    static final int HINT_Y=GameConstants.dialogY;
    static final int HINT_HEIGHT=GameConstants.buttonY;
    static final int BAR_Y=GameConstants.toolbarX;
    static final int BAR_HEIGHT=GameConstants.toolbarHeight;
    static final int DETAIL_Y=GameConstants.slotX;
    static final int DETAIL_HEIGHT=GameConstants.slotY;
    static final int NAME_Y=GameConstants.toolbarX;
    static final int NAME_HEIGHT=GameConstants.toolbarHeight;
    static final int DIALOG_HEIGHT=GameConstants.barHeight;
    static final int[] GROUP_IDS={0,1,2,3,4};
    
    static final short[] tintHigh=new short[]{250,230,250};
    static final short[] tintMid=new short[]{105,140,175};
    static final short[] edgeOffsets=new short[]{30,55,30,100,100};
    static final short[] edgePositions=new short[]{110,135,160,125,165};
    static final int[] cardWidths={160,160,160,160,160};
    static final int[] panelOffsets={85,103,121,139,157};
    /**
     * Evaluated after fontHeight, which is declared earlier, so the doubling inside
     * initLineSpacing reads a set value.
     */
    static final int lineSpacing=initLineSpacing();
    static final int LINE_HEIGHT=GameConstants.lineSpacing;
    /**
     * With a 16-pixel font, lineSpacing is 32 and lineAdvance is 46.
     */
    static final int lineAdvance=GameConstants.lineSpacing+14;
    static final int subtitleY=GameConstants.fontHeight+12;
    static final int captionY=GameConstants.fontHeight*2+12;
    /**
     * Leaves one font line above 240, for example 224 with fontHeight 16.
     */
    static final int footerY=240-GameConstants.fontHeight;
    static final int[] cursorSteps={0,1,2,3,4,5};
    
    /**
     * Returns a new three-element array with the same fixed values on every call.
     */
    static int[] initFrameOffsets() {
        // the chunk table is not used; the returned offsets are fixed
        long[] chunkEntries=new long[]{0,6707,8667,10020,12011,14440,26654,
            33436,35374,37671,37841,38520,38594,38636,38855,38903,38944,38985,41090,
            41131,41172,41235,41276,41794,41835,41892,41919,41954,41995,42036,42077,
            42118,42273,42422,42463,42490,42609,42650,42677,42704,42731,42758,43651,
            43764,43944,44505,45484,45621,49122,50049,50174,50798,50986,51013,51789,
            52646,52736,53645,55000,55333,55666,56372,56710,57079,58480,59767,60532,
            60945,62168,62869,63570,63871,64172,64473,64774,65075,65376,70578,70717,
            70856,73137,77141,82838,87079,91180,91267,91555,92289,92840,93455,94070,
            94776,95823,97671,100107,101058,102138,103965,106756,107587,108654,109743,
            110661,112947,112969,113076,113493,113822,114151,114768,115449,115954,116459};
        return new int[]{5905164, 1331051, 1658385};
    }
    
    /**
     * Returns twice fontHeight and depends on nothing else.
     */
    static int initLineSpacing() {
        // the tile tables are not used
        int[] tileWidths=new int[]{130,105,155,130,130};
        int[] tileHeights=new int[]{170,170,170,145,195};
        return GameConstants.fontHeight*2;
    }
}
