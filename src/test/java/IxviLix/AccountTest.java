package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/** Job 1: register an account with the stand-in; a taken name is refused with the server's text. */
public class AccountTest
{
    @Test
    public void registersAndIsRefusedATakenName() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.registerToServerList("tester", "secret");
        // 1013 named the account, 1010 listed the stand-in's one server.
        assertEquals("tester", MenuScreen.token);
        assertEquals(1, Emulator.game().looks.length);

        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back at the title", Emulator.waitForState(12, 5000));
        // The saved login hides "register" on the title: the account screen's entry 3 (right of
        // "log in") opens form 9.
        Emulator.openAccountScreen();
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.submit(1, "tester", 2, "other1", 3, "other1");
        assertEquals("The account name tester is taken.",
                Emulator.waitForTip("The account name tester is taken.", 20000));
        assertNotEquals(4, MenuScreen.phase);
    }
}
