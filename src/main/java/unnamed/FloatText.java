/*
 * Holds one floating number or label that drifts according to an effect type and is drawn each
 * frame until it expires. Callers are expected to call update once per frame and drop the object
 * when it returns false, and to call draw with the current camera offset. The clock stamp taken at
 * construction is compared with later stamps from the same shared clock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FloatText {
    private long amount;
    private byte kind;
    private int baseX;
    private int baseY;
    private int moveRange;
    private byte effectType;
    private byte frameCount;
    private int startStamp;

    public FloatText(Actor actor, long amountIn, byte kindIn,
                     int baseXIn, int baseYIn, int moveRangeIn, byte effectTypeIn) {
        amount = amountIn;
        kind = kindIn;
        baseX = baseXIn;
        baseY = baseYIn;
        moveRange = moveRangeIn;
        effectType = effectTypeIn;
        frameCount = 0;
        // The clock is shifted right by 10 (units of 1024 ms) and masked to 28 bits, so the stamp
        // fits a non-negative int.
        startStamp = (int)(MenuScreen.clockMillis >> 10 & 0xfffffffL);
    }

    // Returns false once the text has finished its animation.
    public final boolean update() {
        frameCount++;
        // Movement happens only on frames 1 to 19, so frames 20 to 24 hold the text still before
        // it ends.
        if (frameCount < 20) {
            switch (effectType) {
                case 1:
                    baseY -= 3;
                break;
                case 2:
                    if (frameCount == 3) {
                        baseX -= moveRange;
                    }
                    if (frameCount == 6) {
                        baseX += 2;
                    }
                    baseY -= 1;
                break;
                case 3:
                    if (frameCount == 3) {
                        baseX += moveRange;
                    }
                    if (frameCount == 6) {
                        baseX -= 2;
                    }
                    baseY -= 1;
                break;
                case 4:
                    // This bobs the text: frame 1 (1%4=1) moves down 2, frames 2 and 3 move up 2,
                    // frames 4 and 5 move down 2, and so on.
                    if (frameCount % 4 < 2) {
                        baseY += 2;
                    } else {
                        baseY -= 2;
                    }
                break;
                default:
            }
        }
        int stamp = (int)(MenuScreen.clockMillis >> 10 & 0xfffffffL);
        boolean timedOut = false;
        // Stamps are in 1024 ms units, so a difference of 3000 means about 3,072 seconds since
        // construction.
        if (stamp - startStamp >= 3000) {
            timedOut = true;
        }
        // The text ends when frame 25 is reached and the stamp difference is still below 3000; in
        // every other case update returns true.
        if (frameCount >= 25 && !timedOut) {
            return false;
        }
        return true;
    }

    public final void draw(Graphics graphics, int cameraX, int cameraY) {
        // Kind 100 draws a fixed label plus the amount, centred on baseX, with no camera offset.
        // Every other kind is drawn relative to the camera, using kind as the number style.
        if (kind == 100) {
            String text = new StringBuffer().append("Kinh nghiệm+").append(amount).toString();
            // Centring subtracts half the text width: a 60-pixel string at baseX 100 starts at x
            // 70.
            int x = baseX - (MenuScreen.defaultFont.stringWidth(text) >> 1);
            int y = baseY;
            TextUtil.drawTextBasic2(graphics,
                    new StringBuffer().append("Kinh nghiệm+").append(amount).toString(),
                    x, y, 65535, 2, 0);
        } else {
            int x = baseX - cameraX;
            int y = baseY - cameraY;
            // Math.abs drops the sign, so -25 and 25 draw the same digits.
            TextUtil.drawNumberText(graphics, new StringBuffer().append("").append(Math.abs(amount)).toString(),
                    (short)kind, x, y, 3);
        }
    }
}
