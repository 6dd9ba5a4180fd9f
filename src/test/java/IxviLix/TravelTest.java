package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.Sorter;
import unnamed.TileMap;

/**
 * Job 14: the scene list 1163 auto-paths the hero to the ferryman; his teleporter 1145
 * (1636/1638, 1637) takes the hero to the hills for a fee; the world map 1308 tells of the plain
 * (1703, page 1217) and teleports back there (1748); walking into the plain's zone (1526) leads to
 * the hills.
 */
public class TravelTest
{
    static final int FERRYMAN = 0x3000000A, LEFT = -3;

    @Test
    public void walksToTheFerrymanTeleportsAndComesBackByTheWorldMap() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("travel", "Rover");
        zonesLoaded("East meadow");

        // Scene list: the ferryman's row, confirm: the hero walks there by itself and talks to him.
        openMapGroupEntry(1);
        assertTrue("scene list", Emulator.waitForState(1163, 5000));
        Emulator.moveTo(sceneRow(FERRYMAN));
        Emulator.press(Emulator.FIRE);
        assertTrue("his function list on arrival", Emulator.waitForState(1119, 20000));
        assertEquals(FERRYMAN, MenuScreen.player.resultCode);
        assertTrue("near the ferryman", distance(MenuScreen.mapData.findEntityById(FERRYMAN)) <= 60);

        // His teleporter: the hills, for 10 gold.
        Emulator.press(Emulator.FIRE);               // the teleport row: 1636 -> 1638
        assertTrue("teleporter 1145", Emulator.waitForState(1145, 5000));
        Emulator.moveTo(1);                          // the hills
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);                           // 1637
        arriveAt("Stand-in Hills");
        assertEquals("the fee, from a new hero's 100 gold", 90, MenuScreen.player.value);

        // World map: the plain's details, then back there.
        openMapGroupEntry(0);
        assertTrue("world map", Emulator.waitForState(1308, 5000));
        mapReady();
        Emulator.press(LEFT);               // from the hills to the plain
        Emulator.press(Emulator.FIRE);
        Emulator.choose(3);                           // details: 1703 -> 1704
        assertTrue("details 1217", Emulator.waitForState(1217, 5000));
        assertTrue(Emulator.game().detailText, Emulator.game().detailText.startsWith("Stand-in Plain"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(1308, 5000));
        Emulator.press(Emulator.FIRE);
        Emulator.choose(1);                           // teleport: 1748
        arriveAt("Stand-in Plain");

        // Main menu 8 2, the scene list, its last row (up from the first): the plain's zone. The
        // hero walks into it, which sends the zone (1526); it leads to the hills.
        zonesLoaded("East meadow");
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.digit(8);
        Emulator.digit(2);
        assertTrue("scene list", Emulator.waitForState(1163, 5000));
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        arriveAt("Stand-in Hills");
    }

    /** Main menu, the map group (row 7), its entry. */
    static void openMapGroupEntry(int entry) throws Exception
    {
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.moveTo(7);
        Emulator.press(Emulator.FIRE);
        Emulator.moveTo(entry);
        Emulator.press(Emulator.FIRE);
    }

    /** Waits until the map's zones (1527, the end of its load) name the zone, so the menu takes keys. */
    static void zonesLoaded(String zone) throws Exception
    {
        assertTrue(zone, Emulator.waitFor(() -> MenuScreen.mapData.activeZones != null
                && zone.equals(Emulator.field(MenuScreen.mapData.activeZones[0], "label")), 5000));
    }

    /** Waits until the world map has loaded its image (its soft keys show). */
    static void mapReady() throws Exception
    {
        java.lang.reflect.Field keys = MenuScreen.class.getDeclaredField("keyName");
        keys.setAccessible(true);
        for (int i = 0; i < 100 && keys.get(null) == null; i++)
        {
            Thread.sleep(100);
        }
        assertTrue("world map ready", keys.get(null) != null);
    }

    static int sceneRow(int npcId)
    {
        for (int i = 0; i < MenuScreen.mapData.entities.size; i++)
        {
            if (((Sorter) MenuScreen.mapData.entities.items[i]).zoneId == npcId)
            {
                return i;
            }
        }
        throw new AssertionError("not in the scene list");
    }

    static int distance(Sorter place)
    {
        return Math.abs(MenuScreen.player.posX - place.x) + Math.abs(MenuScreen.player.posY - place.y);
    }

    static void arriveAt(String map) throws Exception
    {
        for (int i = 0; i < 100 && !map.equals(TileMap.mapName); i++)
        {
            Thread.sleep(100);
        }
        assertEquals(map, TileMap.mapName);
        assertTrue("in the world again", Emulator.waitForState(1100, 30000));
    }
}
