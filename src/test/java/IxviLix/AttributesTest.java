package IxviLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 19: the attribute page 1131 names the hero's faction, spends the hero's free points (more presses than points are
 * held back by the page), wears a title, shows a title's text and the buffs, and the title list 1317.
 */
public class AttributesTest
{
    @Test
    public void spendsPointsWearsATitleAndShowsBuffsAndTitles() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("attr", "Attr");
        assertEquals("free points from 1584", 5, MenuScreen.player.freePoints);
        int strength = MenuScreen.player.baseStats[0];

        // Main menu, group 2 (character), entry 0: the attribute page; its tab 2 holds the points.
        CharacterSteps.openMenu(2, 0, 1131);
        assertTrue("faction (1642 list 2)", Emulator.waitFor(() -> Emulator.texts().contains("\u9635\u8425\uff1aDawn\n"), 5000));
        CharacterSteps.tab(2);
        for (int i = 0; i < 7; i++)
        {
            Emulator.press('#');                     // seven presses, five points: two held back
        }
        assertEquals(5, MenuScreen.player.pendingPoints[0]);
        Emulator.press(Emulator.RIGHT_SOFT);         // leave: "save the changes?" -> yes
        assertTrue("save prompt", Emulator.waitForState(32, 5000));
        Emulator.press(Emulator.FIRE);
        CharacterSteps.waitFor(() -> MenuScreen.player.freePoints == 0 && MenuScreen.player.baseStats[0] == strength + 5, "points spent (1888 -> 1584)");
        assertEquals(strength + 5, CharacterSteps.hero().stats[0]);

        // Tab 4, the titles (1873 -> 1874): wear the second one (line 2) and save (1875 -> 1876).
        CharacterSteps.openMenu(2, 0, 1131);
        CharacterSteps.tab(4);
        CharacterSteps.waitFor(() -> Emulator.game().iconIds != null, "title page");
        CharacterSteps.pressUntil(Emulator.DOWN, () -> Emulator.game().cursor3, 1, "title");
        CharacterSteps.popup(0);
        CharacterSteps.popup(3);                           // save
        CharacterSteps.waitFor(() -> MenuScreen.player.cooldowns[1] == 2, "title worn");
        assertArrayEquals(new int[] {1, 2, 0}, CharacterSteps.hero().worn);
        CharacterSteps.popup(2);                           // detail: 1877 -> 1878, screen 1206
        assertTrue("title text", Emulator.waitForState(1206, 5000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(1131, 5000));

        // Tab 6, the buffs (1755 -> 1756).
        CharacterSteps.tab(6);
        CharacterSteps.waitFor(() -> MenuScreen.player.pendingSkills != null, "buffs");
        assertEquals(1, MenuScreen.player.pendingSkills.length);

        // The title list of the main menu: group 2, entry 1 (1873 -> 1874, screen 1317).
        CharacterSteps.openMenu(2, 1, 1317);
        assertNotNull(Emulator.game().iconIds);
        assertEquals("Herb Picker", Emulator.game().cardNames[2]);
    }
}
