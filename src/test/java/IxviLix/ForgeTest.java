package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;


/** Job 28: forge (NPC type 9) and synthesis (type 10): the recipes (1631 -> 1632, 1148), the materials (1149), make (1633 -> 1634). */
public class ForgeTest
{
    static final int FORGEMASTER = 0x30000006, ALCHEMIST = 0x30000007;

    @Test(timeout = 120000)
    public void forgesASwordAndSynthesisesAStone() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("forger", "Forger");

        // forge: an iron sword from 3 iron ore and 2 hides
        make(FORGEMASTER);
        assertTrue("a second sword", Emulator.waitFor(() -> "Iron Sword".equals(Items.name(0, 3)) && Items.count(2, 0) == 7, 5000));
        assertEquals("hides left", 8, Items.count(2, 2));
        assertTrue("made", (Boolean) Emulator.field(Emulator.game(), "craftDone"));
        Emulator.backToWorld();

        // synthesis: a refining stone from 2 iron ore
        make(ALCHEMIST);
        assertTrue("refining stones", Emulator.waitFor(() -> Items.count(2, 1) == 11 && Items.count(2, 0) == 5, 5000));
    }

    /** At the NPC: its recipes, the first one, "make" (1149), "make" again (1633). */
    static void make(int npc) throws Exception
    {
        Emulator.talkTo(npc);
        Emulator.press(Emulator.FIRE);
        assertTrue("recipes", Emulator.waitForState(1148, 5000));
        assertEquals(0, Emulator.game().cursor3);
        Emulator.key(Emulator.FIRE);
        Emulator.choose(0);
        assertTrue("materials", Emulator.waitForState(1149, 5000));
        // its notice on the materials (bound or not) first
        assertTrue(Emulator.waitFor(() -> Emulator.game().dialogElemB != null, 3000));
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.choose(0);
    }
}
