package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Item2;
import unnamed.MenuScreen;

/** Job 26: the equipment screen 1127 (view, take off) and repair at the smith (NPC type 4, 1128). */
public class EquipmentTest
{
    static final int SMITH = 0x30000005;

    @Test(timeout = 120000)
    public void viewsRepairsAndTakesOffEquipment() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("wearer", "Wearer");
        Items.openBag();
        Items.act(0, 0, 0);
        assertTrue("sword worn", Emulator.waitFor(() -> MenuScreen.player.itemSlots[8] != null, 5000));

        // view the worn sword (weapon cell 4): 1568 -> 1565, screen 1129 with its durability
        Items.pickWorn(4);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);
        assertTrue("detail", Emulator.waitForState(1129, 5000));
        Item2 sword = MenuScreen.player.itemSlots[8];
        assertEquals((short) 100, Emulator.field(sword, "durability"));
        Emulator.backToWorld();

        // fights wear it (1603), the smith repairs it for money (1604 -> 1583, 1603)
        Items.serverFor("Wearer", "wear", 30);
        assertTrue("worn down", Emulator.waitFor(() -> (Short) Emulator.field(sword, "durability") == 70, 5000));
        Emulator.talkTo(SMITH);
        Emulator.press(Emulator.FIRE);
        assertTrue("repair screen", Emulator.waitForState(1128, 5000));
        Items.pickWorn(4);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);
        assertTrue("repaired", Emulator.waitFor(() -> (Short) Emulator.field(sword, "durability") == 100, 5000));
        assertTrue("paid 30 of 100", Emulator.waitFor(() -> MenuScreen.player.value == 70, 5000));
        Emulator.backToWorld();

        // take it off (1573 -> 1574): back in bag 0
        Items.openBag();
        Items.pickWorn(4);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(1);
        assertTrue("taken off", Emulator.waitFor(() -> MenuScreen.player.itemSlots[8] == null && "Iron Sword".equals(Items.name(0, 0)), 5000));
    }
}
