/*
 * Short-lived number or text shown over the game: the constructor records a start clock, update
 * moves it by its motion pattern each tick, and render draws the amount. Callers keep it while
 * update returns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FloatingText
{
    public FloatingText(GameView view, long amount, byte type, int x, int y, int duration, byte motion)
    {
        spawnTime = 0;
        this.amount = amount;
        this.type = type;
        this.x = x;
        this.y = y;
        this.duration = duration;
        this.motion = motion;
        age = 0;
        // Clock milliseconds divided by 1024 and masked to 28 bits; update compares against the
        // same formula.
        spawnTime = (int)((GameEngine.clockMillis >> 10) & 0xFFFFFFFL);
    }

    public final boolean update()
    {
        age++;
        // Motion runs only for ticks 1 to 19; motion 2 jumps left by duration at age 3 and back 2
        // px at age 6, motion 3 mirrors it, motion 4 bobs 2 px.
        if(age < 20)
            switch(motion)
            {
            case 1: 
                y -= 3;
                break;

            case 2: 
                if(age == 3)
                    x -= duration;
                if(age == 6)
                    x += 2;
                y--;
                break;

            case 3: 
                if(age == 3)
                    x += duration;
                if(age == 6)
                    x -= 2;
                y--;
                break;

            case 4: 
                if(age % 4 < 2)
                    y += 2;
                else
                    y -= 2;
                break;
            }
        int now = (int)((GameEngine.clockMillis >> 10) & 0xFFFFFFFL);
        byte expired = 0;
        if(now - spawnTime >= 3000)
            expired = 1;
        // age is a byte, so after 127 ticks it wraps negative and age < 25 holds again.
        return age < 25 || expired != 0;
    }

    public final void render(Graphics graphics, int offsetX, int offsetY)
    {
        if(type == 100)
        {
            String text = (new StringBuffer()).append("\u7ECF\u9A8C+").append(amount).toString();
            int left = x - (GameEngine.font.stringWidth(text) >> 1);
            ByteUtil.drawText(graphics, (new StringBuffer()).append("\u7ECF\u9A8C+").append(amount).toString(), left, y, 0xffff, 2, 0);
        } else
        {
            // Other types pass type through to drawNumber and subtract the offsets, while the type
            // 100 text above is drawn at x and y unshifted.
            ByteUtil.drawNumber(graphics, (new StringBuffer()).append("").append(Math.abs(amount)).toString(), (short)type, x - offsetX, y - offsetY, 3);
        }
    }

    private long amount;
    private int x;
    private int y;
    private int duration;
    private byte motion;
    private byte age;
    private byte type;
    private int spawnTime;
}
