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

    /** Puts the bag cursor on page (bag) and slot: up to the page tabs, across, down, across. */
    static void pick(int page, int slot) throws Exception
    {
        MenuScreen game = Emulator.game();
        for (int i = 0; i < 6 && !(Boolean) field(game, "redrawNeeded"); i++)
        {
            Emulator.press(Emulator.UP);
        }
        for (int i = 0; i < 6 && game.pageIndex3 != page; i++)
        {
            Emulator.press(game.pageIndex3 < page ? Emulator.RIGHT : LEFT);
        }
        Emulator.press(Emulator.DOWN);
        for (int i = 0; i < 50 && game.cursor3 != slot; i++)
        {
            Emulator.press(Emulator.RIGHT);
        }
    }

    /** Moves the open popup's cursor to the option and selects it. */
    static void choose(int option) throws Exception
    {
        MenuScreen game = Emulator.game();
        for (int i = 0; i < 16 && (Integer) field(game, "menuId") != option; i++)
        {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
    }

    /** Opens the popup of the bag slot and selects the option (deviceLabels' index). */
    static void act(int page, int slot, int option) throws Exception
    {
        pick(page, slot);
        Emulator.press(Emulator.FIRE);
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

    /** Back on the bag screen after a form: waits for it, opening it again when the form left it. */
    static void openBagAgain() throws Exception
    {
        if (!Emulator.waitForState(1127, 3000))
        {
            openBag();
        }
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
