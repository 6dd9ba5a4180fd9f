package IxviLix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.MenuScreen;

/**
 * Starts the MIDlet the way MicroEmulator's headless host does (in-memory record stores, the
 * system class loader so the test sees the MIDlet's own classes) and drives its canvas keys.
 */
final class Emulator
{
    /** Device key codes GameCanvas maps to its key masks. */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Emulator()
    {
    }

    static void start()
    {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "IxviLix.SwordMIDlet"});
    }

    static Displayable current()
    {
        return Display.getDisplay(SwordMIDlet.instance).getCurrent();
    }

    static GameCanvas canvas()
    {
        return SwordMIDlet.instance.displayable;
    }

    /** Presses and releases a key, leaving the main loop time to see it. */
    static void press(int keyCode) throws InterruptedException
    {
        GameCanvas canvas = canvas();
        canvas.keyPressed(keyCode);
        Thread.sleep(250);
        canvas.keyReleased(keyCode);
        Thread.sleep(250);
    }

    /** Waits until the engine shows the given state (screen id). */
    static boolean waitForState(int state, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            if (MenuScreen.phase == state)
            {
                return true;
            }
            Thread.sleep(50);
        }
        return MenuScreen.phase == state;
    }
}
