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

    /** A new hero in the world. */
    static void enterWorld(String account, String hero) throws Exception
    {
        Emulator.enterWorldAsNewHero(account, "secret", hero);
        backToWorld();
    }

    /** Back keys until the world screen shows. */
    static void backToWorld() throws Exception
    {
        for (int i = 0; i < 5 && MenuScreen.phase != 1100; i++)
        {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        if (!Emulator.waitForState(1100, 3000))
        {
            throw new AssertionError("back in the world (state " + MenuScreen.phase + ")");
        }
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
        if (game.pageIndex3 != page || game.dirty2 || (Boolean) field(game, "redrawNeeded"))
        {
            for (int i = 0; i < 6 && !(Boolean) field(game, "redrawNeeded"); i++)
            {
                key(game.dirty2 && MenuScreen.phase != 1144 ? Emulator.DOWN : Emulator.UP);
            }
            for (int i = 0; i < 6 && game.pageIndex3 != page; i++)
            {
                key(game.pageIndex3 < page ? Emulator.RIGHT : LEFT);
            }
            key(Emulator.DOWN);
        }
        for (int i = 0; i < 50 && game.cursor3 != slot; i++)
        {
            key(game.cursor3 < slot ? Emulator.RIGHT : LEFT);
        }
    }

    /** A shorter key press than Emulator.press: the main loop sees it within its frame. */
    static void key(int keyCode) throws InterruptedException
    {
        GameCanvas canvas = Emulator.canvas();
        canvas.keyPressed(keyCode);
        Thread.sleep(150);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Puts the cursor on an equipment cell (cell 4 is the weapon, slot 8): from the page tabs up into the cells. */
    static void pickWorn(int cell) throws Exception
    {
        MenuScreen game = Emulator.game();
        for (int i = 0; i < 6 && !game.dirty2; i++)
        {
            key(Emulator.UP);
        }
        for (int i = 0; i < 6 && game.cursor3 != cell; i++)
        {
            key(game.cursor3 > cell + 3 ? Emulator.UP : game.cursor3 > cell ? LEFT : Emulator.RIGHT);
        }
    }

    /** Moves the open popup's cursor to the option and selects it. */
    static void choose(int option) throws Exception
    {
        MenuScreen game = Emulator.game();
        for (int i = 0; i < 16 && (Integer) field(game, "menuId") != option; i++)
        {
            key(Emulator.DOWN);
        }
        key(Emulator.FIRE);
    }

    /** Opens the popup of the bag slot and selects the option (deviceLabels' index). */
    static void act(int page, int slot, int option) throws Exception
    {
        pick(page, slot);
        key(Emulator.FIRE);
        choose(option);
    }

    /** Waits until the condition holds. */
    static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /** Calls a static method of the stand-in's item part (package-private in package server). */
    static Object server(String method, Object... args) throws Exception
    {
        Class<?> area = Class.forName("server.ItemArea");
        for (java.lang.reflect.Method m : area.getDeclaredMethods())
        {
            if (m.getName().equals(method) && m.getParameterCount() == args.length)
            {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new AssertionError("no ItemArea." + method);
    }

    /** Calls ItemArea.method(connection, role, args...) for the stand-in's connection of the named hero. */
    static Object serverFor(String hero, String method, Object... args) throws Exception
    {
        Class<?> core = Class.forName("server.GameServerStub");
        java.lang.reflect.Method inWorld = core.getDeclaredMethod("inWorld");
        inWorld.setAccessible(true);
        for (Object c : (java.util.List<?>) inWorld.invoke(null))
        {
            Object role = field(field(c, "session"), "role");
            if (hero.equals(field(role, "name")))
            {
                Object[] all = new Object[args.length + 2];
                all[0] = c;
                all[1] = role;
                System.arraycopy(args, 0, all, 2, args.length);
                return server(method, all);
            }
        }
        throw new AssertionError("no connection of " + hero);
    }

    /** The engine, for conditions (Emulator.game without its checked exception). */
    static MenuScreen game()
    {
        try
        {
            return Emulator.game();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /** The count of a warehouse slot (0 when empty). */
    static int stored(int row, int slot)
    {
        Item2 item = MenuScreen.player.gridBackup[row][slot];
        return item == null ? 0 : (Short) field(item, "count");
    }

    /** The warehouse screen's side ('*' switches): the warehouse's rows or the bag's. */
    static void side(boolean warehouse) throws Exception
    {
        for (int i = 0; i < 6 && game().dirty2 != warehouse; i++)
        {
            key('*');
            Thread.sleep(300);
        }
        if (game().dirty2 != warehouse)
        {
            throw new AssertionError(warehouse ? "the warehouse side" : "the bag side");
        }
    }

    /** Types an amount into the client's number entry and confirms it (left soft key). */
    static void amount(String digits) throws Exception
    {
        if (!waitFor(() -> (Byte) field(game(), "actionType") >= 50, 3000))
        {
            throw new AssertionError("no amount entry");
        }
        for (char digit : digits.toCharArray())
        {
            key(digit);
        }
        key(Emulator.LEFT_SOFT);
    }

    static Item2 item(int bag, int slot)
    {
        return MenuScreen.player.itemGrid[bag][slot];
    }

    static int count(int bag, int slot)
    {
        return item(bag, slot) == null ? 0 : (Short) field(item(bag, slot), "count");
    }

    static String name(int bag, int slot)
    {
        return name(item(bag, slot));
    }

    static String name(Item2 item)
    {
        return item == null ? null : (String) field(item, "name");
    }

    /** The form's own back command (the chat form has others of the same type: emoticons, ...). */
    static void cancel(unnamed.OperationForm form) throws Exception
    {
        javax.microedition.lcdui.Command back = (javax.microedition.lcdui.Command) field(form, "backCommand");
        Emulator.onEventThread(() -> form.commandAction(back, form));
        Thread.sleep(250);
    }

    /** A field of the client's objects that its tests can't name (package-private or private). */
    static Object field(Object o, String name)
    {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch (NoSuchFieldException e)
            {
                continue;
            }
            catch (IllegalAccessException e)
            {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The text of a form's text field. */
    static String text(Object form, String field)
    {
        String text = ((javax.microedition.lcdui.TextField) field(form, field)).getString();
        return text == null ? "" : text;
    }

    static void dump() throws Exception
    {
        for (int b = 0; b < 5; b++) {
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < MenuScreen.player.itemGrid[b].length; i++) {
                Object it = MenuScreen.player.itemGrid[b][i];
                if (it != null) s.append(i).append(':').append(field(it, "name")).append('*').append(field(it, "count")).append(' ');
            }
            System.out.println("BAG " + b + " (" + MenuScreen.player.itemGrid[b].length + ") " + s);
        }
        for (int i = 0; i < MenuScreen.player.itemSlots.length; i++) {
            Object it = MenuScreen.player.itemSlots[i];
            if (it != null) System.out.println("WORN " + i + " " + field(it, "name") + " dur " + field(it, "durability") + "/" + field(it, "maxDurability"));
        }
    }
}
