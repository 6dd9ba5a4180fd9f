package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;


/**
 * Job 41: settings 1198 (a local toggle kept in RMS, one synced →1857) and server options 1209;
 * the synced ones come back from the server (1856) when the hero enters the world again.
 */
public class SettingsTest
{
    @Test
    public void togglesAreSavedSyncedAndReadBack() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("tester", "secret", "Hero");

        // System group, entry 5: settings. Key 3 toggles the third (local) setting, key 2 the
        // second, which the server keeps (→1857 type 0) and confirms (1856).
        Emulator.systemMenu(5);
        assertTrue("settings", Emulator.waitForState(1198, 3000));
        assertEquals(0, util("soundVolume"));
        Emulator.digit(3);
        assertEquals(1, util("soundVolume"));
        Emulator.digit(2);
        for (int i = 0; i < 40 && util("receiveOff") == 0; i++)
        {
            Thread.sleep(50);
        }
        assertEquals("confirmed by the server", 1, util("receiveOff"));
        assertEquals(Integer.valueOf(-1), settings().get(0));
        Emulator.backToWorld();

        // Function menu, entry 2: server options (→1886 ⇐1887). The second option one step right, saved.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.digit(2);
        assertTrue("server options", Emulator.waitForState(1209, 5000));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 40 && settings().get(10) == null; i++)
        {
            Thread.sleep(50);
        }
        assertEquals(Integer.valueOf(1), settings().get(10));
        Thread.sleep(300);
        assertEquals("jade reserve confirmed", 100, util("jadeMoney"));
        Emulator.backToWorld();

        // Leave for the title menu and quit; a new start reads the local toggle back from RMS.
        Emulator.toTitle();
        Emulator.moveTo(8);
        Emulator.press(Emulator.FIRE);
        assertNull("quit", SwordMIDlet.instance);
        setUtil("soundVolume", (byte) 0);           // what a new process starts with
        setUtil("receiveOff", (byte) 0);
        setUtil("jadeMoney", (byte) 0);
        assertTrue("started again", Emulator.restart());
        assertEquals("read back from RMS", 1, util("soundVolume"));

        // Log in again and enter with the hero: the server's kept settings show.
        Emulator.logInAndEnter("tester", "secret");
        assertTrue("kept settings", Emulator.waitFor(() -> util("receiveOff") == 1 && util("jadeMoney") == 100, 30000));
    }

    /** A static setting of unnamed.TextUtil. */
    static int util(String name) throws Exception
    {
        return ((Number) utilField(name).get(null)).intValue();
    }

    static void setUtil(String name, byte value) throws Exception
    {
        utilField(name).set(null, value);
    }

    static Field utilField(String name) throws Exception
    {
        Field f = Class.forName("unnamed.TextUtil").getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The settings the stand-in keeps for the only role (SystemArea.byRole). */
    static Map<?, ?> settings() throws Exception
    {
        Field byRole = Class.forName("server.SystemArea").getDeclaredField("byRole");
        byRole.setAccessible(true);
        Object desk = ((Map<?, ?>) byRole.get(null)).values().iterator().next();
        Field settings = desk.getClass().getDeclaredField("settings");
        settings.setAccessible(true);
        return (Map<?, ?>) settings.get(desk);
    }
}
