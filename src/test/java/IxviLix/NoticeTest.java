package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/** Job 18: a server prompt (1528, screen 1323, answered by 1529) opens the notice board 1117. */
public class NoticeTest
{
    @Test
    public void aPromptOpensTheNoticeBoard() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("reader", "secret", "Reader");
        // The stand-in asks once whether to read its notices.
        assertTrue("server prompt", Emulator.waitForState(1323, 10000));
        Emulator.press(Emulator.FIRE);
        // "Read" (1529) brings the board (1741), which the client opens by itself.
        assertTrue("notice board", Emulator.waitForState(1117, 10000));
        assertEquals("Stand-in notice board", MenuScreen.titleText);
        assertEquals("notices", 2, MenuScreen.listL.size);
        assertEquals("activities", 1, MenuScreen.listM.size);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back in the world", Emulator.waitForState(1100, 5000));
    }
}
