package IxviLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.OperationForm;

/**
 * Job 21: a skill put on key 3 (1165 -> 1171, →1610), the auto-combat order 1170 (→1736), the
 * auto-potion form 16 and the refill form 21 (→1857 ⇐1856); key 3 then uses the skill.
 */
public class ShortcutsTest
{
    @Test
    public void setsAKeyTheAutoCombatOrderAndAutoPotions() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("keys", "Keys");

        // Active skills, the third (Iron Skin): menu "set shortcut", cell 2 of row 0 (key 3), save.
        CharacterSteps.openMenu(3, 0, 1165);
        CharacterSteps.pressUntil(Emulator.DOWN, () -> Emulator.game().cursor3, 2, "skill");
        CharacterSteps.popup(1);
        assertTrue("key grid", Emulator.waitForState(1171, 5000));
        CharacterSteps.pressUntil(Emulator.RIGHT, () -> Emulator.game().cursor3, 2, "key cell");
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("save prompt", Emulator.waitForState(32, 5000));
        Emulator.press(Emulator.FIRE);
        CharacterSteps.waitFor(() -> CharacterSteps.hero().shortcuts.containsKey(2), "key 3 kept (1610)");
        assertArrayEquals(new int[] {1, 12}, CharacterSteps.hero().shortcuts.get(2));

        // Auto-combat 1170: order row 0 takes cell 2, saved (→1736).
        CharacterSteps.openMenu(3, 2, 1170);
        Emulator.press(Emulator.FIRE);
        CharacterSteps.pressUntil(Emulator.RIGHT, () -> Emulator.game().cursor3, 2, "key cell");
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("save prompt", Emulator.waitForState(32, 5000));
        Emulator.press(Emulator.FIRE);
        CharacterSteps.waitFor(() -> CharacterSteps.hero().autoOrder.length > 0 && CharacterSteps.hero().autoOrder[0] == 2, "auto-combat order (1736)");

        // Auto-potion form 16: drink for HP; refill form 21: refill HP after a fight (→1857, kept
        // by the settings part, SystemArea, and sent back as 1856).
        CharacterSteps.openMenu(3, 3, 0);
        choose("hpPotionChoice", 1);
        CharacterSteps.waitFor(() -> setting("vibrationLevel") == 1, "auto-potion kept (1856)");
        CharacterSteps.openMenu(3, 6, 0);
        choose("lifeRecoverChoice", 1);
        CharacterSteps.waitFor(() -> setting("musicVolume") == 1, "refill kept (1856)");

        // In the world, key 3 uses what was put on it.
        Emulator.backToWorld();
        Object ironSkin = MenuScreen.player.typeOneSkills.items[2];
        Emulator.press('3');
        CharacterSteps.waitFor(() -> (Integer) Emulator.field(ironSkin, "cooldownLeft") > 0, "Iron Skin cast (cooling down)");
    }

    /** Picks an answer of the open form's choice group and presses OK. */
    private static void choose(String group, int answer) throws Exception
    {
        Field field = OperationForm.class.getDeclaredField(group);
        field.setAccessible(true);
        CharacterSteps.waitFor(() -> Emulator.form(100) != null && field.get(Emulator.form(100)) != null, group);
        OperationForm form = Emulator.form(100);
        ChoiceGroup choice = (ChoiceGroup) field.get(form);
        Emulator.onEventThread(() -> choice.setSelectedIndex(answer, true));
        Emulator.command(form, Command.OK);
    }

    private static int setting(String name) throws Exception
    {
        Field field = Class.forName("unnamed.TextUtil").getDeclaredField(name);
        field.setAccessible(true);
        return field.getByte(null);
    }
}
