/*
 * Paints one on-screen element, chosen by type, with MIDP Graphics and the shared GameScreen
 * sprites and TextUtil routines. Several types animate by moving their own screenX or screenY on
 * each paint call, so their speed follows the paint rate. Types without a case draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ElementPainter {

    public byte subKind;
    public int maxValue;
    public byte alignment;
    public byte flags;
    public byte priority;
    public byte border;
    public byte anchor;
    public byte extra;
    public byte[] data;
    public byte[] bytesB;
    public byte[][] grid;
    public String[] labels;
    public String caption;
    public boolean outlined;
    public short delay;
    public int tag;
    String text;
    byte type;
    int screenX;
    int screenY;
    int width, height;

    int color;

    public boolean visible = true;
    /**
     * Zero means not yet painted; the first paint sets it, and it times the 2000 ms delay of types
     * 36 and 37.
     */
    long startTime;
    int animTicks;

    public final void paint(Graphics g) {
        if (this.startTime == 0L) {
            this.startTime = GameScreen.currentTime;
        }
        switch (this.type) {


            // screenX and screenY are the panel centre; type 11 puts its text near the top, with
            // an animated button frame on the top edge.
            case 1, 2, 5, 6, 11 -> {
                GameScreen.fillTiledArea(g, this.screenX - this.width / 2, this.screenY - this.height / 2, this.width, this.height, 9);
                GameScreen.drawBorder(g, this.screenX, this.screenY, this.width, this.height + 5, 3, 7);
                g.setColor(16773793);
                if (this.type == 11) {
                    TextUtil.drawTextWithColor(g, this.text, this.screenX, this.screenY - this.height / 2 + 10, this.width - 15, 17);
                    GameScreen.buttonSprites.drawFrame(g, 11, GameScreen.frameCount, this.screenX, this.screenY - this.height / 2);
                } else {
                    TextUtil.drawTextWithColor(g, this.text, this.screenX + 5, this.screenY, this.width - 20, 3);
                }
            }
            case 36, 37, 43 -> {
                int textWidth = TextUtil.textWidth(this.text);
                int leftWidth = GameScreen.iconSprites.frames[94].getWidth();
                int fillWidth = GameScreen.iconSprites.frames[95].getWidth();
                // Frame 94 sits just left of the first frame-95 tile, so the background grows
                // leftward from screenX.
                GameScreen.iconSprites.drawFrame(g, 94, this.screenX - textWidth - leftWidth, this.screenY, 36, 0);
                GameScreen.iconSprites.drawFrame(g, 95, this.screenX - textWidth, this.screenY, 36, 0);

                // tile the background under the whole text
                for (int fillX = this.screenX - textWidth; textWidth > fillWidth; textWidth -= fillWidth) {
                    // Example: with text 50 wide and tiles 20 wide, tiles land at screenX-50, -30
                    // and -10, and the loop stops once 10 remains.
                    GameScreen.iconSprites.drawFrame(g, 95, fillX + fillWidth, this.screenY, 36, 0);
                    fillX += fillWidth;
                }

                g.setColor(12648254);
                TextUtil.drawTextWithColor(g, this.text, this.screenX, this.screenY, 0, 40);
                // Types 36 and 37 drift right 2 pixels per paint after 2000 ms; type 43 stays
                // still.
                if (this.type != 43) {
                    if (GameScreen.currentTime - this.startTime > 2000L) {
                        this.screenX += 2;
                    }
                }
            }
            case 38, 44 -> {
                if (this.type == 44) {
                    g.setColor(65280);
                } else {
                    g.setColor(65535);
                }

                TextUtil.drawTextStyled(g, this.text, this.screenX, this.screenY, 17, (byte) 2);
            }
            case 42 -> {
                g.setColor(this.color);
                TextUtil.drawTextWithColor(g, this.text, this.screenX, this.screenY, 0, 17);
                // Type 42 rises 2 pixels per paint.
                this.screenY -= 2;
            }
            case 4 -> {
                g.setColor(16711680);
                TextUtil.drawTextStyled(g, this.text, this.screenX, this.screenY, 20, (byte) 2);
                TextUtil.textWidth(this.text);
                // Type 4 moves left 5 pixels per paint; the short cast wraps screenX to 16 bits.
                this.screenX = (short) (this.screenX - 5);
            }
            case 40 -> {
                // Clips to a band two rows tall plus 5 pixels, starting at bannerY; resetting the
                // clip afterwards keeps later drawing from being cut off.
                g.setClip(0, GameScreen.bannerY, GameScreen.screenWidth, (GameScreen.rowHeight << 1) + 5);
                // TextUtil colour and style are shared statics, so these values stay set for later
                // text drawing.
                TextUtil.textColor = 16777215;
                TextUtil.textStyle = 0;
                // Above the band, the text is drawn at bannerY with bannerY - screenY passed as an
                // offset, e.g. 12 when screenY is 12 above the band. Inside the band it is drawn
                // at screenY; below the band it is not drawn.
                if (this.screenY <= GameScreen.bannerY) {
                    TextUtil.drawRichText(g, this.text, this.screenX + 5, GameScreen.bannerY, GameScreen.screenWidth - 10, GameScreen.bannerY - this.screenY, GameScreen.rowHeight << 1, 20);
                } else if (this.screenY < GameScreen.bannerY + (GameScreen.rowHeight << 1)) {
                    TextUtil.drawRichText(g, this.text, this.screenX + 5, this.screenY, GameScreen.screenWidth - 10, 0, GameScreen.rowHeight, 20);
                }

                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            }
            case 20 -> {
                TextUtil.textColor = 16777215;
                TextUtil.textStyle = 2;
                TextUtil.shadowColor = 0;
                TextUtil.drawRichText(g, this.text, this.screenX, this.screenY, GameScreen.screenWidth - 40, 0, 0, 3);
            }
            default -> {
            }
        }

    }
}
