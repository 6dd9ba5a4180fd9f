package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/** Job 6: leave the world (change role), log in again and pick the character. */
public class RoleTest
{
    @Test
    public void leavesLogsInAgainAndPicksTheHero() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("tester", "secret", "Hero");

        // Change role (1616): the role list comes back as 1606, screen 5.
        Emulator.changeRole();
        assertTrue("role list", Emulator.waitForState(5, 10000));
        assertEquals("Hero", Emulator.game().accounts[0].name);
        // Back: 1011 brings the server list, back again the title.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("server list", Emulator.waitForState(4, 10000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("title", Emulator.waitForState(12, 5000));

        // The hero's menu, entry 0 "enter": 1607, awaited as 1850, then loading and the world.
        Emulator.logInAndEnter("tester", "secret");
        assertTrue("in the world", Emulator.waitForState(1100, 30000));
        assertNotNull(MenuScreen.player);
        assertEquals("Hero", MenuScreen.player.name);
    }
}
