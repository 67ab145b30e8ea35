/*
 * Loads a PNG strip of square frames and advances through them one frame per step() call, drawing
 * the current frame centred on x,y. It also holds a party member's or enemy's skill list,
 * equipment slots and stat block. setPosition moves the sprite and restarts playback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵/角色: an animated sprite (a strip of square frames) that is also a party member or enemy
 */
public final class Unit implements GameConstants {
    Image image;
    int frame;
    boolean finished;
    boolean looping = true;
    int x;
    int y;
    /**
     * 自己的列表 (sentinel head)
     */
    PoolNode skills;
    /**
     * 每个装备栏的物品, -1 为空
     */
    int[] equipped = new int[GameConstants.GROUP_IDS.length];
    /**
     * hp, maxHp, mp, maxMp, atk, def, spd, exp
     */
    int[] stats = new int[8];
    int nameId;

    Unit(String path) {
        try {
            image = Image.createImage(path + ".png");
        } catch (java.io.IOException e) {
            // A failed load becomes an unchecked exception carrying the path, so no Unit is built
            // without its image.
            throw new RuntimeException(path);
        }
        skills = PoolNode.acquire();
        skills.key = -1;
        for (int i = 0; i < equipped.length; i++) {
            equipped[i] = -1;
        }
    }

    /**
     * Frames are square, so the width is the strip height whatever f is.
     */
    final int frameWidth(int f) {
        return image.getHeight();
    }

    final int frameHeight(int f) {
        return image.getHeight();
    }

    final void drawPiece(Graphics g, int f, int px, int py, int transform) {
        int s = image.getHeight();
        // The frame count is strip width over height and f wraps by it: a 96x32 strip has 3
        // frames, so f=4 reads from x=32. Anchor 20 is TOP|LEFT.
        g.drawRegion(image, (f % (image.getWidth() / s)) * s, 0, s, s, transform, px, py, 20);
    }

    final void draw(Graphics g) {
        int s = image.getHeight();
        drawPiece(g, frame, x - (s >> 1), y - (s >> 1), 0);
    }

    final void step() {
        // A non-looping strip stays on its last frame and sets finished instead of wrapping to 0.
        if (frame + 1 < image.getWidth() / image.getHeight()) {
            frame++;
        } else if (looping) {
            frame = 0;
        } else {
            finished = true;
        }
    }

    /**
     * 放置并重新播放
     */
    final void setPosition(int px, int py) {
        x = px;
        y = py;
        frame = 0;
        finished = false;
    }
}
