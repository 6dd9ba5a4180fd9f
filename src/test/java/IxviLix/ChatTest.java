package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.OperationForm;

/**
 * Job 30: chat. A line on the world channel reaches the other player and comes back to the
 * sender; the other player's line and whisper show in the chat screen; a whisper goes back to the
 * other player by the chat menu; the chat settings open; an item linked from the bag shows its
 * detail from the chat line. An empty line is refused by the form.
 */
public class ChatTest
{
    @Test
    public void linesReachTheOtherPlayerAndBack() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("chatter", "Hero");
        OtherPlayer mate = new OtherPlayer("chatmate", "Mate", 1);

        // Key 0: the chat screen; 0 again on the first tab: the chat form (world channel preset).
        Emulator.press(Social.KEY_0);
        assertTrue("chat screen", Emulator.waitForState(1141, 5000));
        Emulator.press(Social.KEY_0);
        OperationForm form = Emulator.submit(0, "");
        assertFalse("an empty line is not sent", Emulator.current() instanceof GameCanvas);
        Social.fill(form, 0, "Hello all /01");
        assertTrue(mate.await(1302, "Hello all %A(").holds("Hero"));
        assertTrue("own line back", Emulator.waitFor(() -> Social.chat(1).contains("Hero:Hello all"), 5000));

        mate.say(1, "Hi Hero");
        assertTrue("other's line, his faction's label", Emulator.waitFor(() -> Social.chat(1).contains("[Dawn camp]Mate:Hi Hero"), 5000));
        mate.send(1201, OtherPlayer.concat(new byte[] {5, 2}, OtherPlayer.str("Hero"), OtherPlayer.str2("psst")));
        assertTrue("whisper: " + Social.chat(0), Emulator.waitFor(() -> Social.chat(0).contains("Mate对你说:psst"), 5000));

        // The newest line (the whisper), its menu, "whisper": form 4 names Mate; the answer goes to Mate alone.
        Emulator.press(Emulator.DOWN);
        Social.menu(3);
        form = Emulator.form(5000);
        Social.fill(form, 1, "hush");
        mate.await(1302, "hush");
        assertTrue("own whisper shown", Emulator.waitFor(() -> Social.chat(0).contains("你对Mate说:hush"), 5000));
        assertTrue(MenuScreen.phase == 1141);

        // The chat menu's "chat settings" (11): the stand-in's channel options (1886 -> 1887).
        Social.menu(11);
        assertTrue("chat settings", Emulator.waitForState(1209, 5000));
        assertEquals("Chat settings", MenuScreen.title);

        // The sword linked from the bag to a world line; in the chat the line's "view item" (1673).
        Emulator.backToWorld();
        Items.openBag();
        Items.act(0, 0, 9);
        Social.fill(Emulator.form(5000), 0, Items.text(Emulator.form(5000), "contentField") + " for sale");
        assertTrue(mate.await(1302, "for sale").holds("Iron Sword"));
        Emulator.backToWorld();
        Emulator.press(Social.KEY_0);
        assertTrue("chat", Emulator.waitForState(1141, 5000));
        Emulator.press(Social.KEY_0 + 2);
        Emulator.press(Emulator.DOWN);
        Social.menu(1);
        assertTrue("item detail", Emulator.waitForState(1129, 5000));
        assertTrue(Emulator.waitFor(() -> Emulator.game().selectedItem != null
                && "Iron Sword".equals(Items.name(Emulator.game().selectedItem)), 5000));
        mate.close();
    }
}
