package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 22: rebirth at the sage (NPC function 15, →1686 ⇐1687, screen 1146): a hero below the level
 * it needs is refused with the server's text (→1688).
 */
public class RebirthTest
{
    @Test
    public void theSageRefusesAHeroBelowTheLevel() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        CharacterSteps.enterWorld("rebirth", "Reborn");

        CharacterSteps.talkTo(0x3000000D);            // Sage Rui: "Rebirth"
        Emulator.press(Emulator.FIRE);
        assertTrue("rebirth screen", Emulator.waitForState(1146, 10000));
        assertEquals("Rebirth", Emulator.game().caption);

        Emulator.press(Emulator.FIRE);                // the first way of rebirth (→1688)
        String refused = "Rebirth needs level 30; Reborn is level 1.";
        assertEquals(refused, Emulator.waitForTip(refused, 5000));
        assertEquals(0, CharacterSteps.hero().rebirths);
    }
}
