package IxviLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/** Job 35: the ranking lists (1851) and one ranking page (1853), computed from the stand-in's roles. */
public class RankingTest
{
    @Test
    public void showsTheRolesRankedByWealth() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Social.enterWorld("ranked", "Hero");
        new OtherPlayer("rankmate", "Mate", 2).close();

        // Main menu, social (6), ranking (7): the rankings on offer; the first one opens its page.
        Social.open(6, 7, 1199);
        assertTrue("rankings", Social.waitFor(() -> Social.get(Emulator.game(), "optionIds") != null, 5000));
        Emulator.press(Emulator.FIRE);
        assertTrue("ranking page", Emulator.waitForState(1200, 5000));
        assertTrue(Social.waitFor(() -> Social.get(Emulator.game(), "nameList") != null, 5000));
        assertEquals("Wealth ranking", Social.get(Emulator.game(), "infoText"));
        assertArrayEquals(new String[] {"Hero", "Mate"}, (String[]) Social.get(Emulator.game(), "nameList"));
        assertEquals(100L, ((long[]) Social.get(Emulator.game(), "longValues"))[0]);
        assertEquals(1200, MenuScreen.phase);
    }
}
