package IxviLix;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameEngine;
import unnamed.RmsCache;
import unnamed.SpriteBank;
import unnamed.TextUtil;

// FullCanvas subclass. Owns touch/keyboard input buffers and the
// per-frame paint loop. The input state is written by the key and pointer
// handlers and read by the game loop through the static query methods.
public final class GameScreen extends FullCanvas
{
    /**
     * Created by the constructor; also the lock that paint and the key and pointer handlers share.
     */
    private static GameEngine game;
    private static long currentTime;
    private static byte frameCounter;
    public static long lastInputTime;
    // Ten times the frames per second; recalculated in paint().
    public static int frameRate = 100;
    private static int accumTime;
    public static Image logoImage;
    private int paintCount = 0;
    public static int keyState;
    /**
     * Mask of the most recent mapped key press, or 0; keyState holds the OR of all keys still
     * down.
     */
    public static int lastKeyMask;

    // -1 means "no pointer position".
    public static short pointerX;
    public static short pointerY;
    public static short pressX;
    public static short pressY;
    private static short dragStartX;
    private static short dragStartY;
    public static short releaseX;
    public static short releaseY;

    /**
     * pointerHeld is set on press and cleared by updatePointerTrail once the touch is read;
     * pointerActive is true only between press and release.
     */
    public static boolean pointerHeld;
    public static boolean pointerActive;
    /**
     * Set when touch state has been read; the next reset pass then clears the release and, after
     * release, the drag.
     */
    public static boolean consumed;
    private static boolean dragging;

    private static boolean inputEnabled;

    // Maps raw key codes to bit masks: {keyCode, mask}
    private static final int[][] keyMap;

    public GameScreen()
	{
        super();

        {
            TextUtil.setScreenSize(this.getWidth(), this.getHeight());
            if (this.hasPointerEvents())
            {
                // Capability bit 1 records pointer support.
                TextUtil.capabilities |= 1;
            }

            game = new GameEngine();
            lastInputTime = TextUtil.currentTimeMillis();
        }
	}

	public final void paint(Graphics canvas)
	{
        try
        {
            // Measures the render rate over 128 frames while in game.
            if (GameEngine.activeMenu.id >= 1100)
            {
                if (currentTime == 0L)
                {
                    currentTime = TextUtil.currentTimeMillis();
                }
                else if (++frameCounter >= 0)
                {
                }
                else
                {
                    // frameCounter is a byte, so this runs only when the 128th increment wraps 127
                    // to -128. For example, 128 frames in 2560 ms give a frameRate of 500, i.e. 50
                    // fps.
                    accumTime += (int)(TextUtil.currentTimeMillis() - currentTime);
                    currentTime = TextUtil.currentTimeMillis();
                    // 128 frames in accumTime ms, as ten times the frames per second
                    frameRate = 1280000 / accumTime;
                    frameCounter = 0;
                    accumTime = 0;
                }
            }
            else
            {
                // Outside the game the measurement restarts and currentTime stays 0, which also
                // keeps the input handlers from dropping the first key or press.
                currentTime = 0L;
                frameCounter = 0;
                accumTime = 0;
            }
            // Counts paints since the last completed render. Splash and idle paints return before
            // the reset below, so they add to it too.
            ++paintCount;

            // SPLASH: render logo during early startup.
            if (GameEngine.resources == null)
            {
                if (logoImage == null)
                {
                    // If the image can't be loaded, the Throwable handler reports it and the load
                    // is retried on the next paint.
                    logoImage = Image.createImage("/logo.png");
                }
                if (logoImage != null)
                {
                    canvas.setColor(16777215);
                    canvas.fillRect(0, 0, this.getWidth(), this.getHeight());
                    // Anchor 3 is HCENTER | VCENTER, so the logo is centred.
                    canvas.drawImage(logoImage, this.getWidth() >> 1, this.getHeight() >> 1, 3);
                }
                return;
            }
            else
            {
                // After five minutes without input, show a notice instead of the game.
                if (currentTime - lastInputTime > 300000L && GameEngine.activeMenu.id >= 1100)
                {
                    // currentTime is refreshed only every 128 frames, so the idle check can fire
                    // that many frames late. With no connection or game data, or while gameData is
                    // busy, the idle timer restarts and nothing is drawn this frame.
                    if (GameEngine.connection == null || GameEngine.gameData == null || GameEngine.gameData.isBusy())
                    {
                        lastInputTime = currentTime;
                        return;
                    }
                    else
                    {
                        canvas.setColor(0);
                        canvas.fillRect(0, 0, this.getWidth(), this.getHeight());
                        canvas.setColor(65280);
                        TextUtil.drawTextWithColor(canvas, "Bởi vì bạn không hoạt động trong một thời gian dài, hệ thống cho bạn tự động chuyển sang tiết kiệm mô hình giao thông, nhấn phím bất kỳ để phục hồi", this.getWidth() >> 1, this.getHeight() >> 1, this.getWidth() - 40, 3);
                        // Don't render further while idle-paused.
                        return;
                    }
                }

                // Sprite budget depends on the measured rate and on movement.
                if (frameRate >= 50 && (GameEngine.gameData == null || GameEngine.gameData.moveCounter == 0))
                {
                    // frameRate 50 is 5 fps. This limit applies only during the render; it is
                    // overwritten after it.
                    SpriteBank.busyLimit = 1;
                }
                else
                {
                    SpriteBank.busyLimit = 2;
                }

                // REFLOW: screen was resized.
                if (GameEngine.screenHeight != this.getHeight() || GameEngine.screenWidth != this.getWidth())
                {
                    TextUtil.setScreenSize(this.getWidth(), this.getHeight());
                }

                // CORE RENDER: synchronized so the input handlers don't race with it.
                // A throw here is reported below; after more than 20 failed
                // paints in a row the game goes back one state.
                synchronized (game)
                {
                    game.renderScreen(canvas, GameEngine.activeMenu);
                    game.drawScene(canvas);
                }
                // Reached only when both draw calls return normally.
                paintCount = 0;
            }
        }
        catch (OutOfMemoryError e)
        {
            // MEMORY RECOVERY: shrink caches & nudge GC.
            if (GameEngine.menuManager != null)
            {
                GameEngine.menuManager.releaseCache(50000, 0);
                GameEngine.menuManager.releaseCache(2000, 10);

                // Each out-of-memory paint lowers the cache limit by another 1000.
                RmsCache.setMaxMemory(RmsCache.maxMemory - 1000);
            }
            System.gc();
            TextUtil.reportEvent(61, new StringBuffer().append(GameEngine.activeMenu.id).append(",").append(RmsCache.getUsedBytes()).append(",").append(e.toString()).toString());
        }
        catch (Throwable e)
        {
            TextUtil.reportEvent(62, new StringBuffer().append(GameEngine.resources).append(",").append(GameEngine.activeMenu.id).append(",").append(this.paintCount).append(",").append(e.toString()).toString());
            if (this.paintCount > 20)
            {
                paintCount = 0;
                // STATE RECOVERY: if we're beyond the menu level,
                // pop back one state so the UI doesn't stay stuck.
                if (GameEngine.activeMenu.id > 1100)
                {
                    // Only above 1100; at exactly 1100 the counter is just reset.
                    game.goBack();
                }
            }
        }

        // Between paints the limit is 1 while gameData reports movement and 0 otherwise.
        if (GameEngine.gameData != null && GameEngine.gameData.moveCounter != 0)
        {
            SpriteBank.busyLimit = 1;
        }
        else
        {
            SpriteBank.busyLimit = 0;
        }
	}

    // Maps a raw key code to its bit mask, or 0 if unmapped.
    private static int keyToMask(int code)
    {
        // Each code appears once in keyMap, so scan order doesn't matter.
        int i = keyMap.length;
        while (--i >= 0)
        {
            if (code == keyMap[i][0])
            {
                return keyMap[i][1];
            }
        }
        return 0;
    }

    // Flushes transient UI events at the top of each game frame.
    public static void resetInputState()
    {
        // Flush held keys.
        keyState = 0;
        lastKeyMask = 0;
        // A release is kept until wasReleasedIn or getDragOffset has read it, and a drag ends only
        // once the pointer is also up.
        if (consumed)
        {
            releaseX = -1;
            releaseY = -1;
            if (!pointerActive)
            {
                // Reset dragging state only when pointer is fully released.
                dragging = false;
            }
        }
        // Always cleared, so updatePointerTrail does nothing until the next press or drag sets a
        // position.
        pointerX = -1;
        pointerY = -1;
    }

    // Moves the drag start toward the pointer, at most 16 pixels per call
    // once the pointer is released.
    public static void updatePointerTrail()
    {
        lastKeyMask = 0;

        if (consumed)
        {
            releaseX = -1;
            releaseY = -1;
            pointerHeld = false;
            consumed = false;
            // While still held, the drag start jumps to the pointer, so each getDragOffset read
            // reports only the movement since the previous read. A pointer cleared by
            // resetInputState leaves the drag start where it was.
            if (pointerActive && pointerX >= 0)
            {
                dragStartX = pointerX;
                dragStartY = pointerY;
            }
        }

        // After release, the drag start glides toward the last pointer position.
        if (!pointerActive && pointerX >= 0)
        {
			int dist;
            if ((dist = TextUtil.approxMagnitude(pointerX - dragStartX, pointerY - dragStartY)) >= 24)
            {
                // Shift binds looser than minus, so this is the axis difference times 16 over
                // dist. If dist is 48 for a difference of 48 on x only, the x step is 16.
                dragStartX += (pointerX - dragStartX << 4) / dist;
                dragStartY += (pointerY - dragStartY << 4) / dist;
            }
            else
            {
                dragStartX = pointerX;
                dragStartY = pointerY;
            }
        }
        else
		{
			return;
		}
    }

    public static boolean isInputEnabled()
    {
        return inputEnabled;
    }

	// Suspends user input.
    public static void disableInput()
    {
        inputEnabled = false;
    }

    // Resumes user input.
    public static void enableInput()
    {
        inputEnabled = true;
    }

    /**
     * True when a key press or an unread release is waiting and input is enabled.
     */
    public static boolean hasPendingInput()
    {
        if ((lastKeyMask == 0 && releaseX < 0) || 
			!inputEnabled)
		{
            return false;
		}
        return true;
    }

    // Returns whether a key is currently held.
    public static boolean isKeyDown(int mask)
    {
        if ((keyState & mask) != 0 && inputEnabled)
        {
            return true;
        }
        return false;
    }

    /**
     * lastKeyMask holds only the latest press and is cleared by resetInputState and
     * updatePointerTrail, so this reports a press once.
     */
    public static boolean isKeyJustPressed(int mask)
    {
        if ((lastKeyMask & mask) != 0 && inputEnabled)
        {
            return true;
        }
        return false;
    }

    // True while any direction key is held or was just pressed; the argument is not used.
    public static boolean isNavKeyDown(int mask)
    {
        // 0x1e000 is the OR of the four direction masks 8192, 16384, 32768 and 65536.
        if (((keyState | lastKeyMask) & 0x1e000) != 0 && inputEnabled)
        {
            return true;
        }
        return false;
    }

    // True when no input has arrived for over a second.
    public static boolean isInputStale()
    {
        if (TextUtil.currentTimeMillis() - lastInputTime > 1000L)
        {
            return true;
        }
        return false;
    }

    protected final void keyPressed(int key)
    {
        // lastInputTime is refreshed even when the key is dropped below.
        long lastTime = lastInputTime;
        lastInputTime = TextUtil.currentTimeMillis();

        // The first key after a long idle only wakes the screen.
        if (currentTime - lastTime > 300000L)
        {
            return;
        }

        synchronized (game)
        {
            // Replaced, not ORed: only the latest press counts as just pressed. An unmapped key
            // gives 0.
            lastKeyMask = keyToMask(key);
            keyState |= lastKeyMask;
        }
    }

    protected final void keyReleased(int key)
    {
        // Clear the key bit in the current key state.
        int mask = keyToMask(key);
        // An unmapped key clears nothing.
        keyState &= ~mask;
    }

    /**
     * Sets the just-pressed mask without touching keyState; ignored while input is disabled.
     */
    public static void setLastKey(int key)
    {
        if (inputEnabled)
		{
            GameScreen.lastKeyMask = key;
		}
    }

    public static boolean wasReleasedIn(int x0, int y0, int x1, int y1)
    {
        // Marks the touch as read even when the test fails or input is disabled. Bounds are
        // inclusive.
        consumed = true;
		
        // A cleared release of -1 matches only a rectangle that includes -1.
        if (releaseY >= y0 && releaseY <= y1 && 
			releaseX >= x0 && releaseX <= x1 && 
			inputEnabled)
		{
            return true;
		}
        return false;
    }

    // Whether the pointer is held, without dragging, after a press inside the rect.
    public static boolean isTappedIn(int x0, int y0, int x1, int y1)
    {
        if (pointerHeld && !dragging && pressY >= y0 && pressY <= y1 && pressX >= x0 && pressX <= x1 && inputEnabled)
        {
            return true;
        }
        return false;
    }

    // Returns the current drag delta for a drag that started in the rect,
    // packed into a single int: high 16 bits = dx, low 16 bits = dy. Callers can
    // unpack with  dx = v >> 16;  dy = (v << 16) >> 16;
    // returns 0 if no drag is active in the rect.
    public static int getDragOffset(int x0, int y0, int x1, int y1)
    {
        consumed = true;
        // Example: dx -3 and dy 5 pack to 0xFFFD0005. The dy mask keeps its sign bits out of the
        // high half. A drag with no movement, or no new position since resetInputState, also
        // returns 0.
        if (dragging && pointerX >= 0 && inputEnabled && pressY >= y0 && pressY <= y1 && pressX >= x0 && pressX <= x1)
        {
			// Pack dx into the high 16 bits and dy into the low 16 bits.
            return (short)(pointerX - dragStartX) << 16 | (pointerY - dragStartY & '\uffff');
        }
        return 0;
    }

    // Reset all touch state in one shot.
    public static void resetAllInput()
    {
        // Marked read so the next reset pass leaves nothing pending.
        releaseX = releaseY = pressY = pressX = pointerY = pointerX = -1;
        pointerHeld = pointerActive = dragging = false;
        consumed = true;
    }

    protected final void pointerPressed(int x, int y)
    {
		long last = lastInputTime;
        lastInputTime = TextUtil.currentTimeMillis();

        // The first press after a long idle only wakes the screen.
        if (currentTime - last > 300000L)
        {
            return;
        }

        synchronized (game)
        {
            // A new press starts a fresh gesture: not dragging and not yet read.
            consumed = false;
            dragging = false;
            pointerHeld = true;
            pointerActive = true;
			
            // Press, pointer and drag start all begin at the same point; coordinates are narrowed
            // to short.
            pointerX = pressX = dragStartX = (short)x;
            pointerY = pressY = dragStartY = (short)y;
        }
    }

    protected final void pointerDragged(int x, int y)
    {
        if (pointerActive)
        {
            // Moves after release are ignored. Once set, dragging stays true until it is cleared
            // after release.
            synchronized (game)
            {
                // Moving more than 20 pixels from the press makes the gesture a drag.
                dragging |= TextUtil.approxMagnitude(x - pressX, y - pressY) > 20;
                consumed = false;
                pointerY = (short)y;
                pointerX = (short)x;
            }
        }
        else
		{
			return;
		}
    }

	// Tap recognition: a release position is only recorded when there was no
	// drag in the press cycle, so a swipe isn't mistaken for a tap.
    protected final void pointerReleased(int x, int y)
    {
        if (pointerActive)
        {
            synchronized (game)
            {
                if (!dragging)
                {
                    consumed = false;
                    releaseX = (short)x;
                    releaseY = (short)y;
                }
                // consumed can be true here only for a drag whose offset was already read; that
                // drag ends now, otherwise resetInputState ends it after the read.
                if (consumed)
                {
                    dragging = false;
                }
                pointerActive = false;
            }
        }
        else
		{
			return;
		}
    }

    static
	{
        // The initial touch state matches resetAllInput: no positions and nothing pending.
        logoImage = null;
        keyState = 0;
        lastKeyMask = 0;
        pointerX = -1;
        pointerY = -1;
        pressX = -1;
        pressY = -1;
        dragStartX = -1;
        dragStartY = -1;
        releaseX = -1;
        releaseY = -1;
        pointerHeld = false;
        pointerActive = false;
        consumed = true;
        dragging = false;
        inputEnabled = true;

        // Each key code appears once; digit keys, letters and platform codes can share a mask.
        keyMap = new int[][]{
            {  48,      1}, // '0'
            { 109,      1}, // 'm'
            {  49,      2}, // '1'
            { 114,      2}, // 'r'
            {  50,      4}, // '2'
            { 116,      4}, // 't'
            {  51,      8}, // '3'
            { 121,      8}, // 'y'
            {  52,     16}, // '4'
            { 102,     16}, // 'f'
            {  53,     32}, // '5'
            { 103,     32}, // 'g'
            {  54,     64}, // '6'
            { 104,     64}, // 'h'
            {  55,    128}, // '7'
            { 118,    128}, // 'v'
            {  56,    256}, // '8'
            {  98,    256}, // 'b'
            {  57,    512}, // '9'
            { 110,    512}, // 'n'
            {  -3,  32768}, // left
            {  -4,   8192}, // right
            {  -1,  16384}, // up
            {  -2,  65536}, // down
            {  20, 131072}, // select
            { -20, 131072},
            {  -5, 131072},
            {  21,   4096}, // left soft key
            { -21,   4096},
            { -16,   4096},
            {  -6,   4096},
            {  22, 262144}, // right soft key
            { -22, 262144},
            { -18, 262144},
            {  -7, 262144},
            {  42,   2048}, // '*'
            { 117,   2048}, // 'u'
            {  35,   1024}, // '#'
            { 106,   1024}, // 'j'
        };
	}
}
