/*
 * Runs the MIDlet lifecycle: the constructor publishes the instance and Display, startApp shows
 * the game canvas, and destroyApp closes networking. pauseApp sets MenuScreen.scrollStep to 8, and
 * startApp lowers it to 6 if it is larger. quitApp goes through destroyApp before notifyDestroyed.
 */
package IxviLix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MenuScreen;
import unnamed.PacketConnection;
import unnamed.TextUtil;

public class SwordMIDlet extends MIDlet
{
    public static SwordMIDlet instance;

    // The game canvas.
    public GameCanvas displayable;
    public static Display display;
    public static byte[][] testMem;

    public static long GameBeginTime;
    // Records the start time; bits 16 and 18 of it vary the value above 0x90000.
    public static int TestMinTime = (int)((GameBeginTime = TextUtil.nowMillis()) & 0x50000L) + 589824;

    public SwordMIDlet()
	{
        instance = this;
        TextUtil.setMidlet(this);
        display = Display.getDisplay(this);
	}

    public void startApp()
    {
        // The canvas is built only on the first start, so later resumes show the same object.
        if (displayable == null)
        {
            displayable = new GameCanvas();
        }
        display.setCurrent(displayable);

        if (MenuScreen.scrollStep > 6)
        {
            MenuScreen.scrollStep = 6;
        }
        // Resuming counts as user activity.
        GameCanvas.lastInputTime = TextUtil.currentTimeMillis();
        // The canvas is repainted here so the screen is redrawn when the app resumes.
        displayable.repaint();
    }

    public void pauseApp()
    {
        MenuScreen.scrollStep = 8;
    }

    public void destroyApp(boolean forced)
    {
        // Closes the connection and gives it a second before the threads are torn down.
        try
        {
            if (MenuScreen.network != null)
            {
                MenuScreen.network.shutdown();
                Thread.sleep(1000L);
            }
        }
        catch (Exception ignored) {}

        if (MenuScreen.avatars != null)
        {
            // Worker and poll thread references are dropped before avatars, all while holding the
            // avatars lock.
            synchronized (MenuScreen.avatars)
            {
                MenuScreen.worker = null;
                PacketConnection.pollThread = null;
                Thread.yield();

                MenuScreen.avatars = null;
                Thread.yield();
            }
        }
    }

    public static void quitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();

        // quitApp can run only once, because it clears instance and a second call would
        // dereference null.
        instance = null;
    }
}
