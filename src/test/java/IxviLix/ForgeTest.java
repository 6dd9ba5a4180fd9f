package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/** Job 28: forge (NPC type 9) and synthesis (type 10): the recipes (1631 -> 1632, 1148), the materials (1149), make (1633 -> 1634). */
public class ForgeTest
{
    static final int FORGEMASTER = 0x30000006, ALCHEMIST = 0x30000007;

    @Test(timeout = 120000)
    public void forgesASwordAndSynthesisesAStone() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Items.enterWorld("forger", "Forger");

        // forge: an iron sword from 3 iron ore and 2 hides
        make(FORGEMASTER);
        assertTrue("a second sword", Items.waitFor(() -> "Iron Sword".equals(Items.name(0, 3)) && Items.count(2, 0) == 7, 5000));
        assertEquals("hides left", 8, Items.count(2, 2));
        assertTrue("made", (Boolean) Items.field(Emulator.game(), "craftDone"));
        Items.backToWorld();

        // synthesis: a refining stone from 2 iron ore
        make(ALCHEMIST);
        assertTrue("refining stones", Items.waitFor(() -> Items.count(2, 1) == 11 && Items.count(2, 0) == 5, 5000));
    }

    /** At the NPC: its recipes, the first one, "make" (1149), "make" again (1633). */
    static void make(int npc) throws Exception
    {
        QuestTest.talkTo(npc);
        Emulator.press(Emulator.FIRE);
        assertTrue("recipes", Emulator.waitForState(1148, 5000));
        assertEquals(0, Emulator.game().cursor3);
        Items.key(Emulator.FIRE);
        Items.choose(0);
        assertTrue("materials", Emulator.waitForState(1149, 5000));
        // its notice on the materials (bound or not) first
        assertTrue(Items.waitFor(() -> Items.game().dialogElemB != null, 3000));
        Items.key(Emulator.FIRE);
        Items.key(Emulator.FIRE);
        Items.choose(0);
    }
}
