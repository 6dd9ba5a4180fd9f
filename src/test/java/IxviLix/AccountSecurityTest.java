package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.OperationForm;

/**
 * Job 5: account security screen 1003 from the title. Two different new passwords are refused by
 * the form; the changed password is saved; an advanced password, a bound document, a frozen
 * account refused at log-in with a dialog on the title, unfreezing, and a reset password that the
 * next log-in takes; in the world, the safety lock turned on, lifted and turned off.
 */
public class AccountSecurityTest
{
    /** Title entry 6 opens screen 1003; its row opens that row's form. */
    private static void securityForm(int row) throws Exception
    {
        if (MenuScreen.phase != 1003)
        {
            Emulator.moveTo(6);
            Emulator.press(Emulator.FIRE);
            assertTrue("account security", Emulator.waitForState(1003, 5000));
        }
        Emulator.moveTo(row);
        Emulator.press(Emulator.FIRE);
    }

    /** Function menu (right soft key), safety lock group, its entry of that number. */
    private static void lockForm(int entry) throws Exception
    {
        Emulator.backToWorld();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.digit(4);
        Emulator.digit(entry);
    }

    @Test
    public void changesPasswordsFreezesAndResets() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.registerToServerList("keeper", "secret1");
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back at the title", Emulator.waitForState(12, 5000));

        // Change password (row 0, form 24 with the saved account): two different new passwords
        // stay on the phone.
        securityForm(0);
        OperationForm form = Emulator.submit(1, "secret1", 2, "newpass1", 3, "newpass2");
        assertTrue("refused by the form", Emulator.current() instanceof Alert);
        assertEquals("两次输入的密码不一致。", ((Alert) Emulator.current()).getString());
        Emulator.onEventThread(() -> Display.getDisplay(SwordMIDlet.instance).setCurrent(form));
        Emulator.submit(1, "secret1", 2, "newpass1", 3, "newpass1");
        assertEquals("The password was changed.", Emulator.waitForTip("The password was changed.", 20000));
        assertEquals("saved for the next log-in", "newpass1", MenuScreen.defaultName);
        assertTrue("back at the title", Emulator.waitForState(12, 5000));

        // Advanced password (row 2), a bound document (row 3), then freeze (row 4).
        securityForm(2);
        Emulator.submit(1, "newpass1", 2, "advanced1", 3, "advanced1");
        Emulator.waitForTip("The advanced password was set.", 20000);
        securityForm(3);
        Emulator.submit(1, "advanced1", 2, "Keeper", 4, "ID123456", 5, "ID123456");
        Emulator.waitForTip("The document was bound to the account.", 20000);
        securityForm(4);
        Emulator.submit(1, "advanced1", 2, "ID123456");
        assertEquals("The account is frozen.", Emulator.waitForTip("The account is frozen.", 20000));

        // The frozen account is refused at "continue game", with the refusal shown on the title.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back at the title", Emulator.waitForState(12, 5000));
        Emulator.moveTo(1);
        Emulator.press(Emulator.FIRE);
        long end = System.currentTimeMillis() + 20000;
        while (!"The account keeper is frozen.".equals(Emulator.game().placeholder) && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        assertTrue("refused on the title", Emulator.waitForState(12, 5000));
        assertNotNull("shown as a dialog", Emulator.game().dialogElemB);
        assertEquals("The account keeper is frozen.", Emulator.waitForTip("The account keeper is frozen.", 1000));

        // Unfreeze (row 5), reset the password with the advanced one (row 1), log in with it.
        securityForm(5);
        Emulator.submit(1, "advanced1", 2, "ID123456");
        Emulator.waitForTip("The account is unfrozen.", 20000);
        securityForm(1);
        Emulator.submit(1, "advanced1", 2, "reset123", 3, "reset123");
        Emulator.waitForTip("The account password was reset.", 20000);
        assertTrue("back at the title", Emulator.waitForState(12, 5000));
        Emulator.moveTo(1);
        Emulator.press(Emulator.FIRE);
        // "Continue game" goes on past the server list to the role list: a new account's is empty.
        assertTrue("logged in with the reset password", Emulator.waitForState(1005, 20000));

        // In the world, the function menu's safety lock group (4): turn on with the advanced
        // password (forms 30, 31), lift for this session (form 32), turn off (forms 33, 34).
        Emulator.createRole("Keeper");
        assertTrue("in the world", Emulator.waitForState(1100, 30000));
        Emulator.closeWelcome();
        lockForm(1);
        Emulator.command(Emulator.form(5000), Command.OK);
        Emulator.submit(1, "advanced1", 2, "lock1234", 3, "lock1234");
        assertEquals("The safety lock is on.", Emulator.waitForTip("The safety lock is on.", 20000));
        lockForm(2);
        Emulator.submit(1, "lock1234");
        Emulator.waitForTip("The safety lock is lifted until you log in again.", 20000);
        lockForm(3);
        Emulator.command(Emulator.form(5000), Command.OK);
        Emulator.submit(1, "lock1234");
        assertEquals("The safety lock is off.", Emulator.waitForTip("The safety lock is off.", 20000));
    }
}
