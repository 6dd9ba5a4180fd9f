package IxviLix;

import unnamed.Item2;
import unnamed.MenuScreen;

/** Ways through the item screens for the item tests (jobs 25-29). */
final class Items
{
    static final int LEFT = -3;

    private Items()
    {
    }

    /** Main menu, second entry: the equipment screen 1127 with the bag below it. */
    static void openBag() throws Exception
    {
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        if (!Emulator.waitForState(1127, 5000))
        {
            throw new AssertionError("bag screen");
        }
    }

    /** Puts the bag cursor on page (bag) and slot: up to the page tabs and across when the page differs, then along. */
    static void pick(int page, int slot) throws Exception
    {
        MenuScreen game = Emulator.game();
        if (game.pageIndex3 != page || game.dirty2 || (Boolean) Emulator.field(game, "redrawNeeded"))
        {
            for (int i = 0; i < 6 && !(Boolean) Emulator.field(game, "redrawNeeded"); i++)
            {
                Emulator.key(game.dirty2 && MenuScreen.phase != 1144 ? Emulator.DOWN : Emulator.UP);
            }
            for (int i = 0; i < 6 && game.pageIndex3 != page; i++)
            {
                Emulator.key(game.pageIndex3 < page ? Emulator.RIGHT : LEFT);
            }
            Emulator.key(Emulator.DOWN);
        }
        for (int i = 0; i < 50 && game.cursor3 != slot; i++)
        {
            Emulator.key(game.cursor3 < slot ? Emulator.RIGHT : LEFT);
        }
    }

    /** Puts the cursor on an equipment cell (cell 4 is the weapon, slot 8): from the page tabs up into the cells. */
    static void pickWorn(int cell) throws Exception
    {
        MenuScreen game = Emulator.game();
        for (int i = 0; i < 6 && !game.dirty2; i++)
        {
            Emulator.key(Emulator.UP);
        }
        for (int i = 0; i < 6 && game.cursor3 != cell; i++)
        {
            Emulator.key(game.cursor3 > cell + 3 ? Emulator.UP : game.cursor3 > cell ? LEFT : Emulator.RIGHT);
        }
    }

    /** Opens the popup of the bag slot and selects the option (deviceLabels' index). */
    static void act(int page, int slot, int option) throws Exception
    {
        pick(page, slot);
        Emulator.key(Emulator.FIRE);
        Emulator.choose(option);
    }

    /** The count of a warehouse slot (0 when empty). */
    static int stored(int row, int slot)
    {
        Item2 item = MenuScreen.player.gridBackup[row][slot];
        return item == null ? 0 : (Short) Emulator.field(item, "count");
    }

    /** The warehouse screen's side ('*' switches): the warehouse's rows or the bag's. */
    static void side(boolean warehouse) throws Exception
    {
        for (int i = 0; i < 6 && Emulator.game().dirty2 != warehouse; i++)
        {
            Emulator.key('*');
            Thread.sleep(300);
        }
        if (Emulator.game().dirty2 != warehouse)
        {
            throw new AssertionError(warehouse ? "the warehouse side" : "the bag side");
        }
    }

    /** Types an amount into the client's number entry and confirms it (left soft key). */
    static void amount(String digits) throws Exception
    {
        if (!Emulator.waitFor(() -> (Byte) Emulator.field(Emulator.game(), "actionType") >= 50, 3000))
        {
            throw new AssertionError("no amount entry");
        }
        for (char digit : digits.toCharArray())
        {
            Emulator.key(digit);
        }
        Emulator.key(Emulator.LEFT_SOFT);
    }

    static Item2 item(int bag, int slot)
    {
        return MenuScreen.player.itemGrid[bag][slot];
    }

    static int count(int bag, int slot)
    {
        return item(bag, slot) == null ? 0 : (Short) Emulator.field(item(bag, slot), "count");
    }

    static String name(int bag, int slot)
    {
        return name(item(bag, slot));
    }

    static String name(Item2 item)
    {
        return item == null ? null : (String) Emulator.field(item, "name");
    }

    /** The form's own back command (the chat form has others of the same type: emoticons, ...). */
    static void cancel(unnamed.OperationForm form) throws Exception
    {
        javax.microedition.lcdui.Command back = (javax.microedition.lcdui.Command) Emulator.field(form, "backCommand");
        Emulator.onEventThread(() -> form.commandAction(back, form));
        Thread.sleep(250);
    }

    /** The text of a form's text field. */
    static String text(Object form, String field)
    {
        String text = ((javax.microedition.lcdui.TextField) Emulator.field(form, field)).getString();
        return text == null ? "" : text;
    }

}
