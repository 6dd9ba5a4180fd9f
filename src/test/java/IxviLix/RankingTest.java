package IxviLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 35: the ranking lists (1851), their names drawn, and one ranking page (1853), computed from
 * the stand-in's roles; the guild ranking from the function menu (1871).
 */
public class RankingTest
{
    @Test
    public void showsTheRolesRankedByWealth() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("ranked", "Hero");
        OtherPlayer mate = new OtherPlayer("rankmate", "Mate", 2);
        mate.send(1794, OtherPlayer.concat(OtherPlayer.int4(mate.roleId), OtherPlayer.str("Mates")));
        mate.await(1795);
        mate.close();

        // Main menu, social (6), ranking (7): the rankings on offer; the first one opens its page.
        Social.open(6, 7, 1199);
        assertTrue("rankings", Emulator.waitFor(() -> Emulator.field(Emulator.game(), "optionIds") != null, 5000));
        // The rows of the list: the one not under the cursor in 0xFFF2A1 (the header alone has a few).
        assertTrue("a ranking's name drawn", Emulator.shows(0xFFF2A1, 20, 5000));
        Emulator.press(Emulator.FIRE);
        assertTrue("ranking page", Emulator.waitForState(1200, 5000));
        assertTrue(Emulator.waitFor(() -> Emulator.field(Emulator.game(), "nameList") != null && "Wealth ranking".equals(Emulator.field(Emulator.game(), "infoText")), 5000));
        assertArrayEquals(new String[] {"Hero", "Mate"}, (String[]) Emulator.field(Emulator.game(), "nameList"));
        assertEquals(100L, ((long[]) Emulator.field(Emulator.game(), "longValues"))[0]);
        assertEquals(50L, ((long[]) Emulator.field(Emulator.game(), "longValues"))[1]);

        // The function menu (right soft key): rankings (5), guilds (2): 1871 -> 1872.
        Emulator.backToWorld();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.digit(5);
        Emulator.digit(2);
        assertTrue("guild ranking", Emulator.waitFor(() -> "Guild ranking".equals(Emulator.field(Emulator.game(), "infoText")), 5000));
        assertEquals(1200, MenuScreen.phase);
        assertArrayEquals(new String[] {"Mates"}, (String[]) Emulator.field(Emulator.game(), "nameList"));
    }
}
