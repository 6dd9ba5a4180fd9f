package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Item2;
import unnamed.MenuScreen;

/** Job 26: the equipment screen 1127 (view, take off), wear in a fight and repair at the smith (NPC type 4, 1128). */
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

        // three strikes kill a wolf (1516), each wearing the sword by 10 (1603) and the wolf gives 5
        // gold; the smith repairs it for money (1604 -> 1583, 1603)
        Emulator.press(Emulator.DOWN);
        assertTrue("* reaches the wolf", Emulator.targetActor(0x20000002));
        Emulator.press(Emulator.FIRE);
        assertTrue("worn down", Emulator.waitFor(() -> (Short) Emulator.field(sword, "durability") == 70 && MenuScreen.player.value == 105, 10000));
        Emulator.talkTo(SMITH);
        Emulator.press(Emulator.FIRE);
        assertTrue("repair screen", Emulator.waitForState(1128, 5000));
        Items.pickWorn(4);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);
        assertTrue("repaired for 30 of 105", Emulator.waitFor(() -> (Short) Emulator.field(sword, "durability") == 100 && MenuScreen.player.value == 75, 5000));
        Emulator.backToWorld();

        // take it off (1573 -> 1574): back in bag 0
        Items.openBag();
        Items.pickWorn(4);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(1);
        assertTrue("taken off", Emulator.waitFor(() -> MenuScreen.player.itemSlots[8] == null && "Iron Sword".equals(Items.name(0, 0)), 5000));
    }
}
