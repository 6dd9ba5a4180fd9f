package IxviLix;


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

    /** Moves the cursor of the list on screen down to the row. */
    static void row(int row) throws Exception
    {
        for (int i = 0; i < 12 && Emulator.game().cursor3 != row; i++)
        {
            Emulator.key(Emulator.DOWN);
        }
    }

    /** Opens the popup of the screen (left soft key) and picks the option. */
    static void menu(int option) throws Exception
    {
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.choose(option);
    }

    /** Main menu (left soft key in the world): the group and the entry by their digit keys. */
    static void open(int group, int entry, int state) throws Exception
    {
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.key(KEY_0 + group);
        Emulator.key(KEY_0 + entry);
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

    /** Fills a text field of the form still open and presses its OK. */
    static void fill(OperationForm form, int item, String text) throws Exception
    {
        Emulator.onEventThread(() -> ((TextField) form.get(item)).setString(text));
        Emulator.command(form, Command.OK);
    }

    /** The lines of a chat tab (0 all), newest first, as the chat screen shows them. */
    static String chat(int tab) throws Exception
    {
        Object[] lists = (Object[]) Emulator.field(MenuScreen.class, "itemLists");
        unnamed.ObjectList list = (unnamed.ObjectList) lists[tab];
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < list.size; i++)
        {
            lines.append(Emulator.field(list.items[i], "text")).append('\n');
        }
        return lines.toString();
    }
}
