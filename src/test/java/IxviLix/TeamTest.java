package IxviLix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 33: team. The hero invites the other player from a chat line (1530), who accepts; the
 * member's team line reaches the hero; on the team screen the hero puts the member out (1535),
 * hands over the lead (1537) and leaves (1538), and ends a team (1536). The member stays a target
 * of * in the team and after it.
 */
public class TeamTest
{
    private OtherPlayer mate;

    @Test
    public void invitesKicksHandsOverLeavesAndDisbands() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("leader", "Hero");
        mate = new OtherPlayer("teammate", "Mate", 1);
        mate.say(1, "Team?");

        invite();
        assertTrue("* reaches the member", Emulator.targetActor(mate.roleId));
        // A line on the team channel reaches the team's chat tab.
        mate.say(4, "Ready");
        assertTrue("team line", Emulator.waitFor(() -> Social.chat(4).contains("Mate:Ready"), 5000));
        Social.open(6, 5, 1135);
        Emulator.moveTo(1);
        Social.menu(0);
        assertTrue("put out", Emulator.waitFor(() -> MenuScreen.player.extraCount == 0, 5000));
        mate.await(1533);

        Emulator.backToWorld();
        invite();
        Social.open(6, 5, 1135);
        Emulator.moveTo(1);
        Social.menu(1);
        assertTrue("new leader", Emulator.waitFor(() -> MenuScreen.player.extraValue == mate.roleId, 5000));
        Social.menu(3);
        assertTrue("left", Emulator.waitFor(() -> MenuScreen.player.extraCount == 0, 5000));

        Emulator.backToWorld();
        assertTrue("* reaches the former member", Emulator.targetActor(mate.roleId));
        invite();
        Social.open(6, 5, 1135);
        Social.menu(4);
        assertTrue("ended", Emulator.waitFor(() -> MenuScreen.player.extraCount == 0, 5000));
        mate.close();
    }

    /** Chat screen, world tab (key 2), Mate's line, menu "team"; Mate accepts the question (1529). */
    private void invite() throws Exception
    {
        Emulator.press(Social.KEY_0);
        assertTrue("chat", Emulator.waitForState(1141, 5000));
        Emulator.press(Social.KEY_0 + 2);
        Emulator.press(Emulator.DOWN);
        Social.menu(6);
        OtherPlayer.Packet question = mate.await(1528, "invites you");
        assertTrue(question.holds("Hero"));
        mate.send(1529, OtherPlayer.concat(new byte[] {1530 >> 8, (byte) 1530, 4}, OtherPlayer.int4(MenuScreen.player.id),
                new byte[] {1, 0}));
        assertTrue("team", Emulator.waitFor(() -> MenuScreen.player.extraCount == 2 && MenuScreen.player.extraValue == MenuScreen.player.id, 5000));
        Emulator.backToWorld();
    }
}
