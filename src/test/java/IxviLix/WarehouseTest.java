package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 29: the warehouse at the keeper (NPC type 11: 1621 -> 1622, screen 1144): deposit (1623),
 * withdraw (1624), detail (1674), sort (1626), move (1627), discard (1629), expand (1696); money
 * kept there (1900, 1901); expanding with no expander left is caught by the client.
 */
public class WarehouseTest
{
    static final int KEEPER = 0x30000004;

    @Test(timeout = 120000)
    public void storesTakesSortsDiscardsAndExpands() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("keeper", "Keeper");
        Emulator.talkTo(KEEPER);
        Emulator.press(Emulator.FIRE);
        assertTrue("warehouse", Emulator.waitForState(1144, 5000));
        assertEquals("twelve places a row", 12, MenuScreen.player.gridBackup[2].length);

        // money: none kept yet (1622's last 8 bytes); deposit 60 of the hero's 100, take 25 back (-> 1902)
        assertEquals(0L, MenuScreen.player.syncStamp);
        Items.side(true);
        Emulator.key(Emulator.FIRE);
        Emulator.choose(2);
        Items.amount("60");
        assertTrue("60 deposited", Emulator.waitFor(() -> MenuScreen.player.syncStamp == 60 && MenuScreen.player.value == 40, 5000));
        Emulator.key(Emulator.FIRE);
        Emulator.choose(3);
        Items.amount("25");
        assertTrue("25 withdrawn", Emulator.waitFor(() -> MenuScreen.player.syncStamp == 35 && MenuScreen.player.value == 65, 5000));

        // the bag side ('*'): store 4 of the 10 hides (amount entry), then the cap
        Items.side(false);
        Items.act(2, 2, 1);
        Items.amount("4");
        assertTrue("hides stored", Emulator.waitFor(() -> Items.stored(2, 0) == 4 && Items.count(2, 2) == 6, 5000));
        Items.act(0, 2, 1);
        assertTrue("cap stored", Emulator.waitFor(() -> Items.stored(0, 0) == 1 && Items.item(0, 2) == null, 5000));
        Items.act(2, 0, 1);
        Items.amount("3");
        assertTrue("ore stored", Emulator.waitFor(() -> Items.stored(2, 1) == 3, 5000));

        // the warehouse side: take 1 hide back, look at it, sort the row (ore before hide)
        Items.side(true);
        Items.act(2, 0, 0);
        Items.amount("1");
        assertTrue("a hide back", Emulator.waitFor(() -> Items.count(2, 2) == 7 && Items.stored(2, 0) == 3, 5000));
        Items.side(true);
        Items.act(2, 0, 4);
        assertTrue("detail", Emulator.waitForState(1129, 5000));
        Emulator.key(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(1144, 5000));
        Items.side(true);
        Items.act(2, 0, 6);
        assertTrue("sorted", Emulator.waitFor(() -> "Iron Ore".equals(Items.name(MenuScreen.player.gridBackup[2][0])), 5000));
        // move the ore two places on: "move", then "put down" there (1627 -> 1628)
        Items.act(2, 0, 5);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.choose(0);
        assertTrue("ore moved", Emulator.waitFor(() -> "Iron Ore".equals(Items.name(MenuScreen.player.gridBackup[2][2]))
                && MenuScreen.player.gridBackup[2][0] == null, 5000));

        // throw the cap away, then grow the warehouse with both expanders
        Items.side(true);
        Items.act(0, 0, 8);
        assertTrue("cap gone", Emulator.waitFor(() -> MenuScreen.player.gridBackup[0][0] == null, 5000));
        Items.act(0, 0, 9);
        assertTrue("18 places", Emulator.waitFor(() -> MenuScreen.player.gridBackup[0].length == 18, 5000));
        Items.act(0, 0, 9);
        assertTrue("24 places", Emulator.waitFor(() -> MenuScreen.player.gridBackup[0].length == 24, 5000));

        // no expander left: the client says so and sends nothing
        Items.act(0, 0, 9);
        assertTrue("no expander", Emulator.waitFor(() -> Emulator.game().dialogElemB != null
                && ((String) Emulator.field(Emulator.game().dialogElemB, "text")).startsWith("\u60a8\u6ca1\u6709\u6269\u5bb9\u9053\u5177"), 3000));
        assertEquals(24, MenuScreen.player.gridBackup[0].length);
    }
}
