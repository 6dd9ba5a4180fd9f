package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Item2;
import unnamed.MenuScreen;

/**
 * Jobs 27, 25: enhance (NPC type 5: 1151-1154, 1655/1657) the worn sword and the armour in the bag, and refine
 * (type 6: 1155-1158, 1651/1653) the sword; the armour's step past +1 shatters it, mended from the result
 * screen (1750), while mending the whole armour from the bag is refused; inheritance (type 25: 1147,
 * 1791 -> 1792) passes the armour's +1 on to the cap.
 */
public class EnhanceTest
{
    static final int RUNESMITH = 0x30000008, REFINER = 0x30000009, TAILOR = 0x30000014;

    @Test(timeout = 120000)
    public void enhancesAndRefinesWithTheBagsMaterials() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("smithy", "Smithy");
        Items.openBag();
        // the bag's "mend" row (10) on the whole armour (bag 0, slot 1): refused (1750 -> tip)
        Items.act(0, 1, 10);
        assertEquals("Cloth Armour isn't shattered; only a shattered item needs mending.",
                Emulator.waitForTip("Cloth Armour isn't shattered; only a shattered item needs mending.", 5000));
        Items.act(0, 0, 0);
        assertTrue("sword worn", Emulator.waitFor(() -> MenuScreen.player.itemSlots[8] != null, 5000));
        Item2 sword = MenuScreen.player.itemSlots[8];
        Emulator.backToWorld();

        // enhance: what +1 takes (1655 -> 1656, screen 1152), then the step (1657 -> 1658, 1154)
        improve(RUNESMITH, 1152, 1154, -1, true);
        assertTrue("+1", Emulator.waitFor(() -> (Byte) Emulator.field(sword, "enhanceLevel") == 1 && Items.count(2, 0) == 9, 5000));
        Emulator.backToWorld();

        // the armour in the bag (bag 0, slot 1), picked on 1151
        Item2 armour = Items.item(0, 1);
        improve(RUNESMITH, 1152, 1154, 1, true);
        assertTrue("armour +1", Emulator.waitFor(() -> (Byte) Emulator.field(armour, "enhanceLevel") == 1 && Items.count(2, 0) == 8, 5000));
        Emulator.backToWorld();

        // refine: 1651 -> 1652 (1156), 1653 -> 1654 (1158)
        improve(REFINER, 1156, 1158, -1, true);
        assertTrue("refined", Emulator.waitFor(() -> (Byte) Emulator.field(sword, "refineLevel") == 1 && Items.count(2, 1) == 9, 5000));
        assertTrue("paid 10 + 10 + 10", Emulator.waitFor(() -> MenuScreen.player.value == 70, 5000));
        Emulator.backToWorld();

        // the armour's step to +2 (past +1) shatters it; "continue" on the result mends it (1750) for 15
        improve(RUNESMITH, 1152, 1154, 1, false);
        assertTrue("shattered, paid 20", Emulator.waitFor(() -> (Boolean) Emulator.field(Items.item(0, 1), "broken")
                && MenuScreen.player.value == 50, 5000));
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals("Cloth Armour is mended for 15 money.", Emulator.waitForTip("Cloth Armour is mended for 15 money.", 5000));
        assertTrue("mended for 15", Emulator.waitFor(() -> !(Boolean) Emulator.field(Items.item(0, 1), "broken")
                && MenuScreen.player.value == 35, 5000));
        Emulator.backToWorld();

        // inheritance: the armour (+1) gives, the cap takes; each chosen in the bag ("select") from the menu's first row
        Emulator.tap(560, 222);                      // up to the tailor
        assertTrue("near the tailor", Emulator.waitFor(() -> MenuScreen.player.posY < 250 && !MenuScreen.player.moving, 10000));
        Emulator.talkTo(TAILOR);
        Emulator.press(Emulator.FIRE);
        assertTrue("inheritance", Emulator.waitForState(1147, 5000));
        Item2 cap = Items.item(0, 2);
        for (int row = 0; row < 2; row++)
        {
            Emulator.moveTo(row);
            Emulator.key(Emulator.LEFT_SOFT);
            Emulator.choose(0);
            assertTrue("the bag", Emulator.waitForState(1126, 5000));
            Items.act(0, row + 1, 2);
            assertTrue("picked", Emulator.waitForState(1147, 5000));
        }
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.choose(1);
        assertTrue("the cap takes +1", Emulator.waitFor(() -> (Byte) Emulator.field(cap, "enhanceLevel") == 1
                && (Byte) Emulator.field(Items.item(0, 1), "enhanceLevel") == 0, 5000));
    }

    /** At the NPC: the worn weapon (slot -1) or the bag's gear in the slot, "select", then the step on the preview screen; the result says success or failure. */
    static void improve(int npc, int preview, int result, int slot, boolean success) throws Exception
    {
        Emulator.talkTo(npc);
        Emulator.press(Emulator.FIRE);
        if (slot < 0)
        {
            Items.pickWorn(4);
        }
        else
        {
            Items.pick(0, slot);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.choose(2);
        assertTrue("preview", Emulator.waitForState(preview, 5000));
        assertTrue("its cost", Emulator.waitFor(() -> Emulator.game().dialog2 != null, 5000));
        Emulator.press(Emulator.FIRE);
        assertTrue("result: " + (success ? "success" : "failure"), Emulator.waitFor(() -> MenuScreen.phase == result
                && (Boolean) Emulator.field(Emulator.game().enhancement, "blocking") == success, 5000));
    }
}
