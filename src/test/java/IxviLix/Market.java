package IxviLix;

import java.lang.reflect.Field;

import unnamed.Item2;
import unnamed.MenuScreen;

/** What the economy tests read of the client: the hero's currencies and the items in its bag. */
final class Market
{
    private Market()
    {
    }

    /** Waits until the hero holds value of the currency (0 gold, 100 sky currency). */
    static boolean waitForCount(int currency, long value) throws Exception
    {
        return Emulator.waitFor(() -> MenuScreen.getCount((byte) currency) == value, 5000);
    }

    /** How many items of the kind (uid, the stand-in's template id) the client's bag shows. */
    static int inBag(int uid) throws Exception
    {
        Field uidField = Item2.class.getDeclaredField("uid");
        Field countField = Item2.class.getDeclaredField("count");
        uidField.setAccessible(true);
        countField.setAccessible(true);
        int n = 0;
        for (Item2[] row : MenuScreen.player.itemGrid)
        {
            for (int i = 0; row != null && i < row.length; i++)
            {
                if (row[i] != null && uidField.getInt(row[i]) == uid)
                {
                    n += countField.getShort(row[i]);
                }
            }
        }
        return n;
    }

    /** Waits until the client's bag shows n items of the kind. */
    static boolean waitForBag(int uid, int n) throws Exception
    {
        return Emulator.waitFor(() -> inBag(uid) == n, 5000);
    }

    /** Waits until the client's auction tab (0 search, 1 bids, 2 own sales) counts n lots. */
    static boolean waitForLots(int tab, int n) throws Exception
    {
        return Emulator.waitFor(() -> MenuScreen.player.auction != null
                && ((int[]) Emulator.field(MenuScreen.player.auction, "levels"))[tab] == n, 5000);
    }
}
