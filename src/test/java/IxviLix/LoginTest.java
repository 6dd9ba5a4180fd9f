/*
 * Walks the client from the title menu through login: after registering an account, an empty
 * account name must reopen form 8 without connecting, a wrong password must bring back the
 * server's tip and the title (state 12), and the right password must reach the server list (state
 * 4).
 */
package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/** Job 2: log in through form 8; an empty account and a wrong password are refused. */
public class LoginTest
{
    @Test
    public void logsInAfterAnEmptyAccountAndAWrongPassword() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.registerToServerList("tester", "secret");
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back at the title", Emulator.waitForState(12, 5000));

        // No account: "log in" opens form 8 again instead of connecting.
        Emulator.logIn("", "secret");
        assertNotNull("form 8 again", Emulator.form(3000));
        assertEquals(1001, MenuScreen.phase);
        // A null network shows the empty account was refused before any connection was opened.
        assertNull("no connection", MenuScreen.network);

        // Fields 0 and 1 of the reopened form take the account and password, and FIRE sends them.
        Emulator.submit(0, "tester", 1, "wrong");
        Emulator.press(Emulator.FIRE);
        assertEquals("Wrong password.", Emulator.waitForTip("Wrong password.", 20000));
        assertTrue("back at the title", Emulator.waitForState(12, 5000));

        Emulator.logIn("tester", "secret");
        assertTrue("server list", Emulator.waitForState(4, 20000));
    }
}
