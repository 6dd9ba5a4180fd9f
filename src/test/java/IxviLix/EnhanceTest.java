package IxviLix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Item2;
import unnamed.MenuScreen;

/** Job 27: enhance (NPC type 5: 1151-1154, 1655/1657) and refine (type 6: 1155-1158, 1651/1653) the worn sword. */
public class EnhanceTest
{
    static final int RUNESMITH = 0x30000008, REFINER = 0x30000009;

    @Test(timeout = 120000)
    public void enhancesAndRefinesWithTheBagsMaterials() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("smithy", "Smithy");
        Items.openBag();
        Items.act(0, 0, 0);
        assertTrue("sword worn", Emulator.waitFor(() -> MenuScreen.player.itemSlots[8] != null, 5000));
        Item2 sword = MenuScreen.player.itemSlots[8];
        Emulator.backToWorld();

        // enhance: what +1 takes (1655 -> 1656, screen 1152), then the step (1657 -> 1658, 1154)
        improve(RUNESMITH, 1152, 1154);
        assertTrue("+1", Emulator.waitFor(() -> (Byte) Emulator.field(sword, "enhanceLevel") == 1 && Items.count(2, 0) == 9, 5000));
        Emulator.backToWorld();

        // refine: 1651 -> 1652 (1156), 1653 -> 1654 (1158)
        improve(REFINER, 1156, 1158);
        assertTrue("refined", Emulator.waitFor(() -> (Byte) Emulator.field(sword, "refineLevel") == 1 && Items.count(2, 1) == 9, 5000));
        assertTrue("paid 10 + 10", Emulator.waitFor(() -> MenuScreen.player.value == 80, 5000));
    }

    /** At the NPC: the worn weapon, "select", then the step on the preview screen. */
    static void improve(int npc, int preview, int result) throws Exception
    {
        Emulator.talkTo(npc);
        Emulator.press(Emulator.FIRE);
        Items.pickWorn(4);
        Emulator.key(Emulator.FIRE);
        Emulator.choose(2);
        assertTrue("preview", Emulator.waitForState(preview, 5000));
        assertTrue("its cost", Emulator.waitFor(() -> Emulator.game().dialog2 != null, 5000));
        Emulator.press(Emulator.FIRE);
        assertTrue("result", Emulator.waitForState(result, 5000));
    }
}
