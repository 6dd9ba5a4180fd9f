package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.MenuScreen;

/**
 * Job 16: other players. The hero takes up another player's guild invitation (the server's
 * question, screen 1323); in the nearby-players list (1164, at his level) the hero inspects that player
 * (1757: faction, level, guild, the sword Mate wears and its detail by 1759; from the friends list: sex),
 * adds a friend (1541), invites into a team (1530) and whispers; a third player, chosen on the
 * map, gets the guild invitation from the player popup (1133, 1800).
 */
public class PlayerPopupTest
{
    @Test
    public void actsOnNearbyPlayers() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        // Mate fights up to level 2 before the hero sees him.
        OtherPlayer mate = new OtherPlayer("popmate", "Mate", 2);
        mate.fightToLevel2();
        Emulator.enterWorld("popular", "Hero");
        OtherPlayer kid = new OtherPlayer("popkid", "Kid", 1);
        // Mate wears its sword (1572: grid type, bag slot, uid, group)
        mate.send(1572, OtherPlayer.concat(new byte[] {0, 0}, OtherPlayer.int4(201), new byte[] {0}));
        mate.send(1794, OtherPlayer.concat(OtherPlayer.int4(mate.roleId), OtherPlayer.str("Mates")));
        mate.send(1800, OtherPlayer.int4(MenuScreen.player.id));
        assertTrue("the question", Emulator.waitForState(1323, 5000));
        Emulator.press(Emulator.FIRE);
        assertTrue("in Mates", Emulator.waitFor(() -> MenuScreen.player.playerState != null, 5000));

        // Main menu, map (8), nearby players (3): Mate's row and its menu.
        Social.open(8, 3, 1164);
        Actor[] near = (Actor[]) Emulator.field(Emulator.game(), "enemies");
        int row = near[0].id == mate.roleId ? 0 : 1;
        assertEquals(mate.roleId, near[row].id);
        assertTrue("his level", Emulator.texts().contains("Mate\n2\n"));
        Emulator.moveTo(row);
        Social.menu(2);
        assertTrue("friend", Emulator.waitFor(() -> MenuScreen.player.getPanel(0, 1) != null, 5000));
        Social.menu(5);
        mate.await(1528, "invites you into a team");
        Social.menu(1);
        Social.fill(Emulator.form(5000), 1, "psst");
        mate.await(1302, "psst");
        Social.menu(0);
        assertTrue("inspect", Emulator.waitForState(1132, 5000));
        Object shown = Emulator.field(Emulator.game(), "contacts");
        assertTrue(Emulator.waitFor(() -> ((Actor) shown).id == mate.roleId && "Mates".equals(Emulator.field(Emulator.field(shown, "playerState"), "name")), 5000));
        assertTrue("faction", Emulator.waitFor(() -> Emulator.texts().contains("\u9635\u8425\uff1aDusk\n"), 5000));
        assertTrue("level", Emulator.waitFor(() -> Emulator.texts().contains("\u7b49\u7ea7\uff1a2\n"), 5000));

        // From the friends list (1137: Mate's row, "inspect"), where no actor on the map lends the
        // profile its 性别 (sex) row: 1758 carries it (stat 40, the stance), Mate was made female (1614's first byte 2).
        Emulator.backToWorld();
        Social.open(6, 2, 1137);
        Social.menu(7);
        assertTrue("inspect", Emulator.waitForState(1132, 5000));
        assertTrue("sex: female", Emulator.waitFor(() -> Emulator.texts().contains("\u6027\u522b\uff1a\u5973"), 5000));
        // up into the cells, to the weapon cell (4: right wraps 3 to 0, down 0 to 4) with Mate's sword; "0" asks for
        // its detail (1759 -> 1565, screen 1129)
        for (int i = 0; i < 8 && !(Emulator.game().dirty2 && Emulator.game().cursor3 == 4); i++)
        {
            Emulator.key(!Emulator.game().dirty2 ? Emulator.UP : Emulator.game().cursor3 == 0 ? Emulator.DOWN : Emulator.RIGHT);
        }
        Emulator.key('0');
        assertTrue("the sword's detail", Emulator.waitForState(1129, 5000));
        assertEquals("Iron Sword", Items.name(Emulator.game().selectedItem));
        assertEquals((short) 100, Emulator.field(Emulator.game().selectedItem, "maxDurability"));

        // On the map: Kid targeted (*), the centre key opens the popup; "guild invitation".
        Emulator.backToWorld();
        for (int i = 0; i < 30 && MenuScreen.player.currentTarget != kid.roleId; i++)
        {
            Emulator.key('*');
        }
        Emulator.press(Emulator.FIRE);
        assertTrue("popup", Emulator.waitForState(1133, 5000));
        Emulator.moveTo(3);
        Emulator.press(Emulator.FIRE);
        kid.await(1528, "into the guild Mates");
        mate.close();
        kid.close();
    }
}
