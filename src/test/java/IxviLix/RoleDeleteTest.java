package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/** Job 6: delete the character from the role list (confirm 32, countdown 50, 1617/1618). */
public class RoleDeleteTest
{
    @Test
    public void deletesTheHeroAfterTheCountdown() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("tester", "secret", "Hero");
        Emulator.changeRole();
        assertTrue("role list", Emulator.waitForState(5, 10000));

        // The hero's menu, entry 1 "delete"; the confirmation's second button; then the 10 s
        // countdown that any key would cancel.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("confirmation", Emulator.waitForState(32, 5000));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue("countdown", Emulator.waitForState(50, 5000));
        assertTrue("back on the role list", Emulator.waitForState(5, 15000));
        long end = System.currentTimeMillis() + 10000;
        while (Emulator.game().accounts[0] != null && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertNull("1618 took the hero off the list", Emulator.game().accounts[0]);
        assertEquals(5, MenuScreen.phase);
    }
}
