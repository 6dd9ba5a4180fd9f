package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import unnamed.MenuScreen;

/** Job 43: unstuck (→1692) puts the hero on the map's start point; exit: confirm 18, countdown 50, socket closed, quit. */
public class UnstuckExitTest
{
    /** The start point of the stand-in's map (its world table): the middle of 60 x 40 tiles of 16 px. */
    static final int START_X = 480, START_Y = 320;

    @Test
    public void unstuckThenExit() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("tester", "secret", "Hero");

        // Walk right for a while; the stand-in follows the hero's position (1510).
        Emulator.canvas().keyPressed(Emulator.RIGHT);
        Thread.sleep(1500);
        Emulator.canvas().keyReleased(Emulator.RIGHT);
        Thread.sleep(1500);
        assertTrue("walked", MenuScreen.player.posX > START_X);
        assertEquals(MenuScreen.player.posX, role("x"));

        // System group, entry 2: unstuck. The stand-in moves the hero and sends the map again (1503).
        Emulator.systemMenu(2);
        for (int i = 0; i < 40 && MenuScreen.player.posX != START_X; i++)
        {
            Thread.sleep(50);
        }
        assertEquals(START_X, MenuScreen.player.posX);
        assertEquals(START_Y, MenuScreen.player.posY);
        assertEquals(START_X, role("x"));
        Emulator.backToWorld();

        // System group, entry 6: exit. Confirm (18), the second choice: the countdown (50) starts and
        // the link is closed.
        Emulator.systemMenu(6);
        assertTrue("confirm", Emulator.waitForState(18, 3000));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue("countdown", Emulator.waitForState(50, 3000));
        Thread.sleep(1000);
        assertEquals("no connection left", 0, ((List<?>) staticField("connections")).size());
        // When the countdown ends the game leaves the world for the title menu, whose last entry quits.
        assertTrue("title", Emulator.waitForState(12, 15000));
        Emulator.moveTo(8);
        Emulator.press(Emulator.FIRE);
        assertNull("MIDlet destroyed", SwordMIDlet.instance);
    }

    /** A field of the stand-in's only role. */
    static int role(String name) throws Exception
    {
        Object account = ((Map<?, ?>) staticField("accounts")).get("tester");
        Object role = ((List<?>) Emulator.field(account, "roles")).get(0);
        return (Integer) Emulator.field(role, name);
    }

    static Object staticField(String name) throws Exception
    {
        Field f = Class.forName("server.GameServerStub").getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

}
