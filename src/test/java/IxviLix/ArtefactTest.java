package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 24: the magic artefacts (function menu, 1907 -> 1908, screen 1221): wear one (→1911 ⇐1912)
 * and raise a property on its upgrade screen 1223 (→1914 ⇐1917) for gold.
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
    }
}
