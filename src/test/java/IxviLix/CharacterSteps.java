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

    /** Left soft key in the world: group, then its entry; waits for the screen (0: a form). */
    static void openMenu(int group, int entry, int screen) throws Exception
    {
        Emulator.backToWorld();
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

    static void waitFor(Emulator.Check condition, String what) throws Exception
    {
        if (!Emulator.waitFor(condition, 10000))
        {
            throw new AssertionError(what + " (state " + MenuScreen.phase + ")");
        }
    }

    /** The names of the skills in one of the hero's lists. */
    static String names(unnamed.ObjectList skills) throws Exception
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < skills.size; i++)
        {
            text.append(i == 0 ? "" : ", ").append(Emulator.field(skills.items[i], "name"));
        }
        return text.toString();
    }

    /** The stand-in's character state of the hero in the world. */
    static server.CharacterArea.Hero hero()
    {
        return server.CharacterArea.byRole.get(MenuScreen.player.id);
    }
}
