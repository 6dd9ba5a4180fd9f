package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 32: mail. A mail to a name nobody has is refused with the server's text; the other player's
 * mail with money and a cap arrives, is read (1550), the cap looked at (1566), its money taken
 * (1552), answered with an item that the other player takes (1558, 1552) and deleted
 * (1553); a second one is kept and let go (1556, 1557), then returned to its sender with its
 * money (1559).
 */
public class MailTest
{
    @Test
    public void readsTakesAnswersDeletesAndReturnsMail() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("mailer", "Hero");
        OtherPlayer mate = new OtherPlayer("mailmate", "Mate", 1);

        // Main menu, social (6), mail (1); "write new" opens the compose screen.
        Social.open(6, 1, 1138);
        Social.menu(3);
        assertTrue("compose", Emulator.waitForState(1140, 5000));
        compose("Nobody", "Hello", "Are you there?");
        assertEquals("No player is named Nobody.", Social.tip("No player is named Nobody."));

        // Mate mails 30 money and the cap (bag 0, slot 2, uid 203, one), then lends 20.
        mate.send(1558, OtherPlayer.concat(OtherPlayer.str("Hero"), OtherPlayer.str("Gift"), OtherPlayer.str2("Buy a sword"), new byte[] {3}, OtherPlayer.int4(30),
                new byte[] {0, 2}, OtherPlayer.int4(203), new byte[] {1, 0}));
        mate.send(1558, OtherPlayer.concat(OtherPlayer.str("Hero"), OtherPlayer.str("Loan"), OtherPlayer.str2("Pay back"), new byte[] {1}, OtherPlayer.int4(20)));
        assertTrue("mail list", Emulator.waitForState(1138, 5000));
        assertTrue("two mails", Emulator.waitFor(() -> MenuScreen.player.objectives.size == 2, 5000));

        // The gift (second row: the newest comes first): read, take the money, answer.
        Emulator.press(Emulator.DOWN);
        Social.menu(0);
        assertTrue("mail shown", Emulator.waitForState(1139, 5000));
        assertEquals("Buy a sword", Emulator.field(Emulator.field(Emulator.game(), "equipItem"), "label"));
        // View the attachment (1566 -> 1565): the cap's detail with its durability.
        Social.menu(5);
        assertTrue("attachment", Emulator.waitForState(1129, 5000));
        assertEquals((short) 60, Emulator.field(Emulator.game().selectedItem, "maxDurability"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back to the mail", Emulator.waitForState(1139, 5000));
        Social.menu(4);
        assertTrue("money taken", Emulator.waitFor(() -> MenuScreen.player.getAttribute(191) == 130, 5000));
        Social.menu(1);
        assertTrue("answer", Emulator.waitForState(1140, 5000));
        // The answer carries the hero's sword: the compose screen's row 3 opens the bag, "choose".
        Emulator.moveTo(3);
        Emulator.press(Emulator.FIRE);
        assertTrue("bag", Emulator.waitForState(1126, 5000));
        Emulator.press(Emulator.FIRE);
        Emulator.choose(2);
        assertTrue("back to the mail", Emulator.waitForState(1140, 5000));
        compose(null, "Thanks", "Got it");
        OtherPlayer.Packet answer = mate.await(1551, "Thanks");
        assertTrue(answer.holds("Hero"));
        assertTrue("the sword left the bag", Emulator.waitFor(() -> MenuScreen.player.itemGrid[0][0] == null, 5000));
        // Mate reads it and takes the sword.
        mate.send(1550, OtherPlayer.int4(answer.u32(0)));
        assertTrue(mate.await(1551, "Got it").holds("Iron Sword"));
        mate.send(1552, OtherPlayer.int4(answer.u32(0)));
        mate.await(1570, "Iron Sword");

        // Back on the list: delete the gift, return the loan.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("mail list", Emulator.waitForState(1138, 5000));
        Emulator.moveTo(1);
        Social.menu(7);
        assertTrue("deleted", Emulator.waitFor(() -> MenuScreen.player.objectives.size == 1, 5000));
        // Keep the loan (1556: the state's bit 8 hides delete), let it go (1557), then return it.
        // Each is the last row the popup shows, one up from its first.
        Emulator.moveTo(0);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.key(Emulator.UP);
        Emulator.choose(9);
        assertTrue("kept", Emulator.waitFor(() -> ((Byte) Emulator.field(MenuScreen.player.objectives.items[0], "flagBits") & 8) != 0, 5000));
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.key(Emulator.UP);
        Emulator.choose(10);
        assertTrue("let go", Emulator.waitFor(() -> ((Byte) Emulator.field(MenuScreen.player.objectives.items[0], "flagBits") & 8) == 0, 5000));
        Social.menu(6);
        assertTrue("returned", Emulator.waitFor(() -> MenuScreen.player.objectives.size == 0, 5000));
        mate.await(1551, "Returned: Loan");
        mate.close();
    }

    /** On the compose screen: the rows recipient (unless given), title, text, then "send". */
    private static void compose(String to, String title, String text) throws Exception
    {
        String[] rows = {to, title, text};
        for (int row = 0; row < 3; row++)
        {
            if (rows[row] != null)
            {
                Emulator.moveTo(row);
                Emulator.press(Emulator.FIRE);
                Emulator.submit(0, rows[row]);
            }
        }
        Social.menu(0);
    }
}
