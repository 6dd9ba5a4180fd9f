package IxviLix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import unnamed.MenuScreen;
import unnamed.OperationForm;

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

    /** Starts the server stand-in on 127.0.0.1:8014 (the address /host.txt names). */
    static void startServer()
    {
        Thread thread = new Thread(() -> {
            try
            {
                server.GameServerStub.main(new String[0]);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the stand-in and the MIDlet and waits for the title menu. */
    static boolean startAll() throws InterruptedException
    {
        startServer();
        start();
        return waitForState(12, 20000);
    }

    /** The engine the canvas drives. */
    static MenuScreen game() throws Exception
    {
        Field field = GameCanvas.class.getDeclaredField("menuScreen");
        field.setAccessible(true);
        return (MenuScreen) field.get(null);
    }

    /** Waits until an input form is on the display. */
    static OperationForm form(long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!(current() instanceof OperationForm) && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        return current() instanceof OperationForm ? (OperationForm) current() : null;
    }

    /** Fills the form's text fields at the given item indexes (field, text, field, text, ...). */
    static void fill(OperationForm form, Object... indexAndText)
    {
        for (int i = 0; i < indexAndText.length; i += 2)
        {
            ((TextField) form.get((Integer) indexAndText[i])).setString((String) indexAndText[i + 1]);
        }
    }

    /** Fires the form's command of the given type (Command.OK, Command.BACK) as the host does. */
    static void command(OperationForm form, int type) throws Exception
    {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector<?> list = (Vector<?>) commands.invoke(form);
        for (int i = 0; i < list.size(); i++)
        {
            Command command = (Command) list.elementAt(i);
            if (command.getCommandType() == type)
            {
                form.commandAction(command, form);
                Thread.sleep(250);
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }
}
