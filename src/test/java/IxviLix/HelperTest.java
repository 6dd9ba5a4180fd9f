package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 15: the helper (key 1, screen 1112) from the stand-in's state: the pending quests (1747,
 * screen 1113) lead the hero to their giver, the new gear of the starting bag (screen 1114), the
 * activities (1744, screens 1116/1118) teleport the hero to the hills.
 */
public class HelperTest
{
    static final int KEY_1 = 49;

    @Test
    public void helperListsQuestsGearAndActivities() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("helped", "Helped");

        // Pending quests: wayfinding to the first one's giver, who talks on arrival.
        openHelperRow(0);
        assertTrue("quests 1113", Emulator.waitForState(1113, 5000));
        assertEquals("pending quests", 3, MenuScreen.player.skipList.size);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);                           // wayfinding: the quest's places
        Emulator.choose(0);                           // its giver
        assertTrue("the giver's list on arrival", Emulator.waitForState(1119, 20000));
        assertEquals(QuestTest.GIVER, MenuScreen.player.resultCode);
        Emulator.backToWorld();

        // New gear: the sword, armour and cap of the starting bag beat the empty slots.
        openHelperRow(1);
        assertTrue("new gear 1114", Emulator.waitForState(1114, 5000));
        assertEquals(3, MenuScreen.player.hitSlotCount);
        Emulator.backToWorld();

        // Activities: the list, the hunt's page, its teleport.
        openHelperRow(2);
        assertTrue("activities 1116", Emulator.waitForState(1116, 5000));
        Emulator.press(Emulator.FIRE);
        assertTrue("activity 1118", Emulator.waitForState(1118, 5000));
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);                           // teleport: 1748
        TravelTest.arriveAt("Stand-in Hills");
    }

    /** Key 1 opens the helper; confirm on its row. */
    static void openHelperRow(int row) throws Exception
    {
        Emulator.press(KEY_1);
        assertTrue("helper 1112", Emulator.waitForState(1112, 5000));
        Thread.sleep(300);                           // the screen lays out its rows
        Emulator.moveTo(row);
        assertEquals(row, Emulator.game().cursor3);
        Emulator.press(Emulator.FIRE);
    }
}
