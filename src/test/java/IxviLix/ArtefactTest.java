package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 24: the magic artefacts (function menu, 1907 -> 1908, screen 1221): wear one (→1911 ⇐1912),
 * raise a property on its upgrade screen 1223 (→1914 ⇐1917) for gold, see its detail 1222, restore
 * its levels (→1916) and let the other inherit from it (1224, →1913).
 */
public class ArtefactTest
{
    @Test
    public void wearsAnArtefactAndRaisesAProperty() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("relic", "Keeper");

        // After a talk with an NPC (the trainer), the right soft key: the server's function menu;
        // its entry of key 6 opens the artefacts.
        Emulator.talkTo(0x3000000B);
        Emulator.backToWorld();
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("function menu", Emulator.waitForState(1324, 5000));
        Emulator.press('6');
        assertTrue("artefacts", Emulator.waitForState(1221, 10000));
        assertEquals(2, MenuScreen.player.flags);
        Object seal = MenuScreen.player.statusEffects[0];
        assertEquals("Jade Seal", Emulator.field(seal, "title"));

        // The first one's menu: "wear".
        CharacterSteps.popup(2);
        CharacterSteps.waitFor(() -> (Boolean) Emulator.field(seal, "hasExtra"), "worn (1912)");
        assertTrue(CharacterSteps.hero().artefacts.get(0).worn);

        // Its menu: "upgrade properties" (1223); the first property, raised by one step.
        CharacterSteps.popup(4);
        assertTrue("upgrade screen", Emulator.waitForState(1223, 5000));
        Emulator.press(Emulator.FIRE);
        Object attack = ((Object[]) Emulator.field(seal, "records"))[0];
        CharacterSteps.waitFor(() -> (Long) Emulator.field(attack, "amount") == 12 && CharacterSteps.hero().artefacts.get(0).values[0] == 12, "raised (1917)");

        // Back in the list, its menu: "view", the detail 1222 (the effect ids from 1908), painted.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("artefacts again", Emulator.waitForState(1221, 5000));
        CharacterSteps.popup(1);
        assertTrue("detail", Emulator.waitForState(1222, 5000));
        Emulator.paintScreen(1222);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(1221, 5000));

        // "Level restore" (→1916 ⇐1906): the attack back at its first 10.
        CharacterSteps.popup(6);
        CharacterSteps.waitFor(() -> amount(seal, 0) == 10, "restored (1906)");

        // "Inheritance" (1224): the seal offered (row 0), the mirror inheriting (row 1), each chosen
        // in the list 1225; "confirm" (→1913): the seal is gone, the mirror has its attack of 10.
        CharacterSteps.popup(7);
        assertTrue("inheritance", Emulator.waitForState(1224, 5000));
        for (int row = 0; row < 2; row++)
        {
            CharacterSteps.pressUntil(Emulator.DOWN, () -> Emulator.game().cursor3, row, "row");
            CharacterSteps.popup(0);
            assertTrue("choice", Emulator.waitForState(1225, 5000));
            CharacterSteps.pressUntil(Emulator.DOWN, () -> Emulator.game().cursor3, row, "artefact");
            CharacterSteps.popup(0);
            assertTrue(Emulator.waitForState(1224, 5000));
        }
        CharacterSteps.popup(1);
        CharacterSteps.waitFor(() -> MenuScreen.player.flags == 1
            && "Bronze Mirror".equals(Emulator.field(MenuScreen.player.statusEffects[0], "title"))
            && amount(MenuScreen.player.statusEffects[0], 0) == 10, "inherited (1910, 1908)");
    }

    /** The value of the artefact's property (its record's amount) as the client holds it. */
    private static long amount(Object artefact, int property)
    {
        return (Long) Emulator.field(((Object[]) Emulator.field(artefact, "records"))[property], "amount");
    }
}
