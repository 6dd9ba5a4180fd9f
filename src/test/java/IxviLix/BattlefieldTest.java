package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 17: an instance made at the gatekeeper (1676/1677, screen 1203, 1899) takes the hero onto
 * its placeholder map, left by the world map; the marshal's battlefields (1716/1717, screen 1175):
 * sign up (1720, the fee), enter on the stand-in's prompt (1528/1529), the battle report (1718).
 */
public class BattlefieldTest
{
    static final int GATEKEEPER = 0x3000000E, MARSHAL = 0x3000000F;

    @Test
    public void entersAnInstanceAndTheBattlefield() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("fields", "Field");

        // Instances: none yet; the create row makes one and enters it.
        Emulator.talkTo(GATEKEEPER);
        Emulator.press(Emulator.FIRE);
        assertTrue("instances 1203", Emulator.waitForState(1203, 5000));
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);                           // create: 1899
        TravelTest.arriveAt("Stand-in Depths");
        // Leave by the world map: teleport to the plain.
        TravelTest.openMapGroupEntry(0);
        assertTrue("world map", Emulator.waitForState(1308, 5000));
        TravelTest.mapReady();
        Emulator.press(Emulator.RIGHT);              // the depths are not on it: a map, then the plain
        Emulator.press(TravelTest.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(1);
        TravelTest.arriveAt("Stand-in Plain");

        // Battlefields: sign up for the open one; the stand-in asks whether to enter now.
        Emulator.talkTo(MARSHAL);
        Emulator.press(Emulator.FIRE);
        assertTrue("battlefields 1175", Emulator.waitForState(1175, 5000));
        assertEquals("battlefields", 2, ((Object[]) hero("senders")).length);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(1);                           // the battle report: 1718 -> 1719
        assertTrue("report 1177", Emulator.waitForState(1177, 5000));
        for (int i = 0; i < 50 && hero("firstText") == null; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("No battle yet.", hero("firstText"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(1175, 5000));
        Emulator.press(Emulator.FIRE);
        Emulator.choose(2);                           // field info: 1723 -> a tip
        String info = "Plain skirmish: open for sign-up; 0 hero(es) signed up.";
        assertEquals(info, Emulator.waitForTip(info, 5000));
        signUpAndEnter();
        assertEquals("the fee, from a new hero's 100 gold", 90, MenuScreen.player.value);
    }

    /** On the battlefields 1175: the open one's menu, "sign up" (1720), then "enter" on the prompt (1529). */
    static void signUpAndEnter() throws Exception
    {
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);                           // sign up: 1720
        assertTrue("prompt", Emulator.waitForState(1323, 5000));
        Emulator.press(Emulator.FIRE);               // enter: 1529
        TravelTest.arriveAt("Stand-in Battlefield");
    }

    /** A field of the hero the screens read (package-private in the client). */
    static Object hero(String name) throws Exception
    {
        java.lang.reflect.Field field = unnamed.HeroUnit.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(MenuScreen.player);
    }
}
