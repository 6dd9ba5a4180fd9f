package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 2: "repair game" on the title menu clears the resource cache (RMS aodata_*). After the game
 * is started again, as the repair message asks, the world's resources come from the server once
 * more and are cached again.
 */
public class RepairTest
{
    /** The resource cache's stores (aodata_id, aodata_0 …) on the phone. */
    static List<String> cacheStores() throws Exception
    {
        List<String> found = new ArrayList<String>();
        Emulator.onEventThread(() -> {
            String[] names = RecordStore.listRecordStores();
            for (int i = 0; names != null && i < names.length; i++)
            {
                if (names[i].startsWith("aodata_"))
                {
                    found.add(names[i]);
                }
            }
        });
        return found;
    }

    /** From the world through the role and server lists to the title; true once the map is cached. */
    static boolean toTitleWithCachedMap() throws Exception
    {
        Emulator.toTitle();
        // Out of the world the loader writes the fetched resources to a data store.
        long end = System.currentTimeMillis() + 10000;
        while (!cacheStores().contains("aodata_0") && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        return cacheStores().contains("aodata_0");
    }

    @Test
    public void repairClearsTheCacheAndResourcesLoadAgain() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("fixer", "secret", "Fixer");
        assertTrue("map cached", toTitleWithCachedMap());

        // Title entry 5: repair, then its message (confirm 32).
        Emulator.moveTo(5);
        Emulator.press(Emulator.FIRE);
        assertTrue("repair message", Emulator.waitForState(32, 5000));
        assertEquals("cache cleared", Arrays.asList(), cacheStores());
        Emulator.press(Emulator.FIRE);
        assertTrue("title", Emulator.waitForState(12, 5000));

        // Quit and start again: the empty cache is rebuilt, the map is fetched and cached anew.
        Emulator.moveTo(8);
        Emulator.press(Emulator.FIRE);
        assertNull("quit", SwordMIDlet.instance);
        assertTrue("started again", Emulator.restart());
        assertEquals(Arrays.asList("aodata_id"), cacheStores());
        Emulator.moveTo(1);
        Emulator.press(Emulator.FIRE);
        assertTrue("in the world again", Emulator.waitForState(1100, 30000));
        assertTrue("map cached again", toTitleWithCachedMap());
    }
}
