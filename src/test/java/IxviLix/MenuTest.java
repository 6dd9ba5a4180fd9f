package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.OperationForm;
import unnamed.TreeNode;

/** Job 40: the built-in main menu (left soft key) and the server's function menu (right soft key, ⇐1867). */
public class MenuTest
{
    @Test
    public void eachMenuGroupOpensItsScreen() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("tester", "secret", "Hero");

        // Main menu: a digit picks the group, a second one its entry; the screen opened is checked.
        int[][] entries = {{1, 3, 1319}, {2, 1127}, {3, 1, 1131}, {4, 1, 1165}, {6, 1, 1138}, {7, 1122},
                {8, 1, 1308}, {9, 1141}};
        for (int[] entry : entries)
        {
            Emulator.press(Emulator.LEFT_SOFT);
            assertEquals(1102, MenuScreen.phase);
            for (int i = 0; i < entry.length - 1; i++)
            {
                Emulator.digit(entry[i]);
            }
            assertTrue("group " + entry[0] + " opens " + entry[entry.length - 1],
                    Emulator.waitForState(entry[entry.length - 1], 3000));
            Emulator.backToWorld();
        }
        // The system group (the last row): settings, entry 5.
        Emulator.systemMenu(5);
        assertTrue("settings", Emulator.waitForState(1198, 3000));
        Emulator.backToWorld();

        // The stand-in's function menu, read from 1867 during loading.
        assertNotNull("server menu", MenuScreen.mainScreen);
        assertEquals(8, MenuScreen.mainScreen.children.size);    // with the other parts' groups and entries
        assertEquals("1 Help centre", ((TreeNode) MenuScreen.mainScreen.children.items[0]).title);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(1324, MenuScreen.phase);
        Emulator.digit(1);
        assertTrue("help centre (1836 -> 1837)", Emulator.waitForState(1210, 5000));
        Emulator.backToWorld();
        // A group of the server's tree: Services, then Support opens form 12.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.digit(3);
        Emulator.digit(1);
        OperationForm form = Emulator.form(3000);
        assertNotNull("support form", form);
        Emulator.command(form, Command.BACK);
        Emulator.backToWorld();

        // The mount group's screen last (its own part leads back from it).
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.digit(5);
        Emulator.digit(1);
        assertTrue("mounts", Emulator.waitForState(1178, 3000));
    }
}
