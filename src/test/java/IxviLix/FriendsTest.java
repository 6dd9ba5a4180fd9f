package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.MenuScreen;

/**
 * Job 31: friends. Adding a name nobody has is refused with the server's text; the other player,
 * who fought up to level 2, is added by name (1546; listed at his level) and removed again (1541)
 * from the friends screen, then blacklisted (his
 * lines stop) and taken off the blacklist; on the battlefield, where heroes fight, the hero strikes
 * him down with the keys (he has the hero on his enemies list), he strikes the hero down, the
 * hero stands up and walks again (1510), the enemies tab lists him (1935) and the hero removes him
 * (1937).
 */
public class FriendsTest
{
    @Test
    public void addsAndRemovesAFriend() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("friendly", "Hero");
        OtherPlayer mate = new OtherPlayer("friendmate", "Mate", 1);
        mate.fightToLevel2();

        // Main menu, social (6), friends (2); the menu's "add friend" asks for a name.
        Social.open(6, 2, 1137);
        Social.menu(5);
        Emulator.submit(0, "Nobody");
        assertEquals("No player is named Nobody.", Social.tip("No player is named Nobody."));

        Social.menu(5);
        Emulator.submit(0, "Mate");
        assertTrue("Mate on the list", Emulator.waitFor(() -> MenuScreen.player.getPanel(0, 1) != null && "Mate".equals(Emulator.field(MenuScreen.player.getPanel(0, 1), "text")), 5000));
        assertEquals("his level", (byte) 2, Emulator.field(MenuScreen.player.getPanel(0, 1), "slot"));

        // The friend's menu: "remove friend".
        Emulator.press(Emulator.DOWN);
        Social.menu(4);
        assertTrue("list empty", Emulator.waitFor(() -> MenuScreen.player.recordsAFront == 0
                && MenuScreen.player.recordsABack == MenuScreen.player.recordsA.length - 1, 5000));

        // Blacklist tab (right): "add" by name (1546, box 2); Mate's world lines no longer come.
        Emulator.key(Emulator.RIGHT);
        Social.menu(0);
        Emulator.submit(0, "Mate");
        assertTrue("blacklisted", Emulator.waitFor(() -> MenuScreen.player.getPanel(0, 2) != null, 5000));
        mate.say(1, "Can you hear me?");
        mate.say(1, "Hello?");
        mate.await(1302, "Hello?");
        assertFalse(Social.chat(0).contains("Hello?"));
        // Its menu: "remove" (1541, box 2).
        Emulator.press(Emulator.DOWN);
        Social.menu(1);
        assertTrue("off the blacklist", Emulator.waitFor(() -> MenuScreen.player.recordsBFront == 0
                && MenuScreen.player.recordsBBack == MenuScreen.player.recordsB.length - 1, 5000));

        // Both on the battlefield, where heroes fight: the hero strikes Mate down with * and the
        // centre key (1516), and Mate's enemies list (1935 -> 1936) names the hero.
        Emulator.backToWorld();
        mate.enterBattlefield(BattlefieldTest.MARSHAL);
        Emulator.talkTo(BattlefieldTest.MARSHAL);
        Emulator.press(Emulator.FIRE);
        assertTrue("battlefields 1175", Emulator.waitForState(1175, 5000));
        BattlefieldTest.signUpAndEnter();
        assertTrue("Mate on the field", Emulator.waitFor(() -> MenuScreen.cameraView.findSpriteById(mate.roleId) != null, 5000));
        Actor foe = MenuScreen.cameraView.findSpriteById(mate.roleId);
        assertTrue("Mate targeted", Emulator.targetActor(mate.roleId));
        for (int i = 0; i < 10 && foe.hp > 0; i++)
        {
            Emulator.press(Emulator.FIRE);
        }
        assertEquals("Mate struck down", 0, foe.hp);
        mate.send(1935, new byte[0]);
        assertTrue(mate.await(1936).holds("Hero"));

        // Mate, up again, strikes the hero down (five strikes of 20 hp).
        assertTrue("Mate up again", Emulator.waitFor(() -> MenuScreen.cameraView.findSpriteById(mate.roleId) != null
                && MenuScreen.cameraView.findSpriteById(mate.roleId).hp > 0, 8000));
        for (int i = 0; i < 5; i++)
        {
            mate.send(1516, OtherPlayer.concat(new byte[] {3}, new byte[8], OtherPlayer.int4(MenuScreen.player.id)));
        }
        assertTrue("struck down", Emulator.waitFor(() -> MenuScreen.player.hp == 0, 5000));
        // Up again 3 s later, the hero walks: it moves left, and Mate sees its step (1510) there.
        assertTrue("up again", Emulator.waitFor(() -> MenuScreen.player.hp > 0, 8000));
        int x = MenuScreen.player.posX;
        Emulator.press(TravelTest.LEFT);
        assertTrue("the hero walks", Emulator.waitFor(() -> MenuScreen.player.posX < x, 3000));
        OtherPlayer.Packet step = mate.await(1511);
        while (step.body.length < 17 || step.u32(2) != MenuScreen.player.id || step.body[6] != 2
                || ((step.body[15] & 0xFF) << 8 | step.body[16] & 0xFF) >= x)
        {
            step = mate.await(1511);
        }
        Social.open(6, 2, 1137);
        Emulator.key(Emulator.RIGHT);
        // Enemies tab: the list comes (1935 -> 1936) with Mate; its menu "remove" (1937 -> 1938).
        Emulator.key(Emulator.RIGHT);
        assertTrue("enemies", Emulator.waitFor(() -> MenuScreen.player.recordsC != null && MenuScreen.player.recordsC.size == 1
                && "Mate".equals(Emulator.field(MenuScreen.player.recordsC.items[0], "text")), 5000));
        Emulator.press(Emulator.DOWN);
        Social.menu(9);
        assertTrue("enemy removed", Emulator.waitFor(() -> MenuScreen.player.recordsC.size == 0, 5000));
        mate.close();
    }
}
