/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DirectUtils, which no registry serves:
 * only the members the game calls, doing the work through MIDP 2.0 Graphics and Image.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils
{
    private DirectUtils()
    {
    }

    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new Direct(g);
    }

    /** A mutable image filled with the colour; MIDP mutable images are opaque, so alpha is lost. */
    public static Image createImage(int width, int height, int argb)
    {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return image;
    }

    /**
     * The MIDP transform for a Nokia manipulation: flips first, then a counter-clockwise
     * rotation of 90, 180 or 270 degrees.
     */
    static int transform(int manipulation)
    {
        // MIDP transforms as (mirror, clockwise quarter turns)
        boolean mirror = false;
        int turns = 0;
        if ((manipulation & DirectGraphics.FLIP_VERTICAL) != 0)
        {
            mirror = true;
            turns = 2;
        }
        if ((manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0)
        {
            mirror = !mirror;
        }
        int rotation = manipulation & 0x1FF;
        int ccw = rotation == DirectGraphics.ROTATE_90 ? 1 : rotation == DirectGraphics.ROTATE_180 ? 2
                : rotation == DirectGraphics.ROTATE_270 ? 3 : 0;
        turns = (turns + 4 - ccw) & 3;
        switch (turns)
        {
            case 1:
                return mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
            case 2:
                return mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
            case 3:
                return mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
            default:
                return mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        }
    }

    private static final class Direct implements DirectGraphics
    {
        private final Graphics g;

        Direct(Graphics g)
        {
            this.g = g;
        }

        public void setARGBColor(int argbColor)
        {
            g.setColor(argbColor & 0xFFFFFF);
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation)
        {
            if (anchor == 0)
            {
                anchor = Graphics.TOP | Graphics.LEFT;
            }
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
        }
    }
}
