package IxviLix;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import unnamed.MenuScreen;
import unnamed.OperationForm;

/** Steps the social tests share: popup choices, open forms, the engine's own lists. */
final class Social
{
    /** Digit keys as the phone sends them. */
    static final int KEY_0 = 48;

    private Social()
    {
    }

    /** A field of the object (or of the class, for a static one), read the way the engine holds it. */
    static Object get(Object owner, String name) throws Exception
    {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (type != null)
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner instanceof Class ? null : owner);
            }
            catch (NoSuchFieldException e)
            {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A quick key press for stepping through lists: long enough for one turn of the main loop. */
    static void tap(int keyCode) throws InterruptedException
    {
        GameCanvas canvas = Emulator.canvas();
        canvas.keyPressed(keyCode);
        Thread.sleep(120);
        canvas.keyReleased(keyCode);
        Thread.sleep(120);
    }

    /** Moves the cursor of the list on screen down to the row. */
    static void row(int row) throws Exception
    {
        for (int i = 0; i < 12 && Emulator.game().cursor3 != row; i++)
        {
            tap(Emulator.DOWN);
        }
    }

    /** In the popup menu on screen: moves down to the option and picks it. */
    static void choose(int option) throws Exception
    {
        for (int i = 0; i < 14 && (Integer) get(Emulator.game(), "menuId") != option; i++)
        {
            tap(Emulator.DOWN);
        }
        if ((Integer) get(Emulator.game(), "menuId") != option)
        {
            throw new AssertionError("popup option " + option + " (state " + MenuScreen.phase + ", popup "
                    + get(Emulator.game(), "busy") + ", on " + get(Emulator.game(), "menuId") + ")");
        }
        tap(Emulator.FIRE);
    }

    /** Opens the popup of the screen (left soft key) and picks the option. */
    static void menu(int option) throws Exception
    {
        tap(Emulator.LEFT_SOFT);
        choose(option);
    }

    /** A new hero in the world (Emulator closes the welcome notice of a first arrival). */
    static void enterWorld(String account, String hero) throws Exception
    {
        Emulator.enterWorldAsNewHero(account, "secret", hero);
    }

    /** Main menu (left soft key in the world): the group and the entry by their digit keys. */
    static void open(int group, int entry, int state) throws Exception
    {
        tap(Emulator.LEFT_SOFT);
        tap(KEY_0 + group);
        tap(KEY_0 + entry);
        if (!Emulator.waitForState(state, 5000))
        {
            throw new AssertionError("screen " + state + " (state " + MenuScreen.phase + ")");
        }
    }

    /** Waits for the server's tip (a box shown for a while) and closes it with a key, as a player does. */
    static String tip(String text) throws Exception
    {
        return Emulator.waitForTip(text, 5000);
    }

    /** Back keys until the world shows. */
    static void toWorld() throws Exception
    {
        for (int i = 0; i < 5 && MenuScreen.phase != 1100; i++)
        {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        if (MenuScreen.phase != 1100)
        {
            throw new AssertionError("back in the world (state " + MenuScreen.phase + ")");
        }
    }

    /** Fills a text field of the form still open and presses its OK. */
    static void fill(OperationForm form, int item, String text) throws Exception
    {
        Emulator.onEventThread(() -> ((TextField) form.get(item)).setString(text));
        Emulator.command(form, Command.OK);
    }

    /** Waits until the condition holds. */
    static boolean waitFor(Check check, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }

    interface Check
    {
        boolean holds() throws Exception;
    }

    /** The lines of a chat tab (0 all), newest first, as the chat screen shows them. */
    static String chat(int tab) throws Exception
    {
        Object[] lists = (Object[]) get(MenuScreen.class, "itemLists");
        unnamed.ObjectList list = (unnamed.ObjectList) lists[tab];
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < list.size; i++)
        {
            lines.append(get(list.items[i], "text")).append('\n');
        }
        return lines.toString();
    }
}
