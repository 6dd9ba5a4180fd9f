package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.TileMap;
import unnamed.TreeNode;

/**
 * Job 18: the notice board 1117 from the function menu (1740/1741) with its notices and activity;
 * the stand-in's prompt (1528, screen 1323) to go to the activity is answered by 1529.
 */
public class NoticeTest
{
    @Test
    public void readsTheNoticeBoardAndAnswersAPrompt() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("reader", "Reader");
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("function menu", Emulator.waitForState(1324, 5000));
        Emulator.moveTo(entry("Notice board"));
        Emulator.press(Emulator.FIRE);
        assertTrue("notice board", Emulator.waitForState(1117, 10000));
        assertEquals("Stand-in notice board", MenuScreen.titleText);
        assertEquals("notices", 2, MenuScreen.listL.size);
        assertEquals("activities", 2, MenuScreen.listM.size);
        // The activity runs on another map: the stand-in asks whether to go there.
        assertTrue("server prompt", Emulator.waitForState(1323, 10000));
        Emulator.press(Emulator.FIRE);               // "Go": 1529
        for (int i = 0; i < 100 && !"Stand-in Hills".equals(TileMap.mapName); i++)
        {
            Thread.sleep(100);
        }
        assertEquals("Stand-in Hills", TileMap.mapName);
        assertTrue("on the hills", Emulator.waitForState(1100, 30000));
    }


    /** The index of the function menu's entry with the title. */
    static int entry(String title) throws Exception
    {
        TreeNode menu = MenuScreen.mainScreen;
        for (int i = 0; i < menu.children.size; i++)
        {
            if (((TreeNode) menu.children.items[i]).title.endsWith(title))
            {
                return i;
            }
        }
        StringBuffer titles = new StringBuffer();
        for (int i = 0; i < menu.children.size; i++)
        {
            titles.append(((TreeNode) menu.children.items[i]).title).append('/');
        }
        throw new AssertionError("no entry " + title + " in " + titles);
    }
}
