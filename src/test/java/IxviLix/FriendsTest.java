package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 31: friends. Adding a name nobody has is refused with the server's text; the other player
 * is added by name (1546) and removed again (1541) from the friends screen.
 */
public class FriendsTest
{
    @Test
    public void addsAndRemovesAFriend() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Social.enterWorld("friendly", "Hero");
        OtherPlayer mate = new OtherPlayer("friendmate", "Mate", 1);

        // Main menu, social (6), friends (2); the menu's "add friend" asks for a name.
        Social.open(6, 2, 1137);
        Social.menu(5);
        Emulator.submit(0, "Nobody");
        assertEquals("No player is named Nobody.", Social.tip("No player is named Nobody."));

        Social.menu(5);
        Emulator.submit(0, "Mate");
        assertTrue("Mate on the list", Social.waitFor(() -> MenuScreen.player.getPanel(0, 1) != null, 5000));
        assertEquals("Mate", Social.get(MenuScreen.player.getPanel(0, 1), "text"));

        // The friend's menu: "remove friend".
        Emulator.press(Emulator.DOWN);
        Social.menu(4);
        assertTrue("list empty", Social.waitFor(() -> MenuScreen.player.recordsAFront == 0
                && MenuScreen.player.recordsABack == MenuScreen.player.recordsA.length - 1, 5000));
        mate.close();
    }
}
