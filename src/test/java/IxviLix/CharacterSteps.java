package IxviLix;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import unnamed.MenuScreen;

/** Steps the character tests share: the main menu, tabs, popup choices, the stand-in's state. */
final class CharacterSteps
{
    private CharacterSteps()
    {
    }

    /** A new account's hero in the world. */
    static void enterWorld(String account, String name) throws Exception
    {
        Emulator.enterWorldAsNewHero(account, "secret", name);
        toWorld();
    }

    /** Targets the NPC with * and talks to it (centre key): its function list 1119. */
    static void talkTo(int npc) throws Exception
    {
        if (!Emulator.targetActor(npc))
        {
            throw new AssertionError("* reaches NPC " + Integer.toHexString(npc));
        }
        Emulator.press(Emulator.FIRE);
        if (!Emulator.waitForState(1119, 10000))
        {
            throw new AssertionError("dialogue 1119 (state " + MenuScreen.phase + ")");
        }
    }

    /** Left soft key in the world: group, then its entry; waits for the screen (0: a form). */
    static void openMenu(int group, int entry, int screen) throws Exception
    {
        toWorld();
        Emulator.press(Emulator.LEFT_SOFT);
        if (!Emulator.waitForState(1102, 5000))
        {
            throw new AssertionError("main menu (state " + MenuScreen.phase + ")");
        }
        // A digit picks the menu entry of that order (its position + 1) at once.
        Emulator.press('1' + group);
        Emulator.press('1' + entry);
        if (screen != 0 && !Emulator.waitForState(screen, 10000))
        {
            throw new AssertionError("screen " + screen + " (state " + MenuScreen.phase + ")");
        }
    }

    /** Presses the key until the value reaches the target, each press seen before the next. */
    static void pressUntil(int key, Callable<Integer> value, int target, String what) throws Exception
    {
        for (int i = 0; i < 12 && value.call() != target; i++)
        {
            int before = value.call();
            Emulator.press(key);
            for (int wait = 0; wait < 30 && value.call() == before; wait++)
            {
                Thread.sleep(50);
            }
        }
        if (value.call() != target)
        {
            throw new AssertionError(what + " " + target + " (at " + value.call() + ", state " + MenuScreen.phase + ")");
        }
    }

    /** Backs out (right soft key) to the world screen. */
    static void toWorld() throws Exception
    {
        for (int i = 0; i < 6 && !Emulator.waitForState(1100, 300); i++)
        {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        if (MenuScreen.phase != 1100)
        {
            throw new AssertionError("back to the world (state " + MenuScreen.phase + ")");
        }
    }

    /** Presses RIGHT until the page shows the tab. */
    static void tab(int tab) throws Exception
    {
        pressUntil(Emulator.RIGHT, () -> Emulator.game().pageIndex3, tab, "tab");
    }

    /** Opens the screen's popup (left soft key) and picks its entry. */
    static void popup(int entry) throws Exception
    {
        Field busy = MenuScreen.class.getDeclaredField("busy");
        busy.setAccessible(true);
        for (int i = 0; i < 3 && !busy.getBoolean(Emulator.game()); i++)
        {
            Emulator.press(Emulator.LEFT_SOFT);
        }
        Field menuId = MenuScreen.class.getDeclaredField("menuId");
        menuId.setAccessible(true);
        pressUntil(Emulator.DOWN, () -> menuId.getInt(Emulator.game()), entry, "popup entry");
        Emulator.press(Emulator.FIRE);
    }

    static void waitFor(Callable<Boolean> condition, String what) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(condition.call()))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError(what + " (state " + MenuScreen.phase + ")");
            }
            Thread.sleep(50);
        }
    }

    /** A field of a client object that the test package can't name (e.g. Skill.name). */
    static Object field(Object target, String name) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The names of the skills in one of the hero's lists. */
    static String names(unnamed.ObjectList skills) throws Exception
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < skills.size; i++)
        {
            text.append(i == 0 ? "" : ", ").append(field(skills.items[i], "name"));
        }
        return text.toString();
    }

    /** The stand-in's character state of the hero in the world. */
    static server.CharacterArea.Hero hero()
    {
        return server.CharacterArea.byRole.get(MenuScreen.player.id);
    }
}
