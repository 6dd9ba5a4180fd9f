package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 20: the active, life and guild skill lists, a skill's detail (→1592 ⇐1593), forgetting a life skill (→1760 ⇐1761) and learning a
 * skill from the trainer (NPC function 3: →1596 ⇐1597, screen 1142, →1598 ⇐1589).
 */
public class SkillsTest
{
    @Test
    public void listsForgetsAndLearnsSkills() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("skills", "Sage");

        // Main menu, group 3 (skills and fight), entry 0: the active skills 1165.
        CharacterSteps.openMenu(3, 0, 1165);
        assertEquals("Strike, Flame Palm, Iron Skin", CharacterSteps.names(MenuScreen.player.typeOneSkills));

        // Entry 4: the life skills 1166; the second one's menu, "forget", confirmed.
        CharacterSteps.openMenu(3, 4, 1166);
        assertEquals("Gather, Herbalism", CharacterSteps.names(MenuScreen.player.typeTwoSkills));
        CharacterSteps.pressUntil(Emulator.DOWN, () -> Emulator.game().cursor3, 1, "skill");
        CharacterSteps.popup(2);
        assertTrue("forget prompt", Emulator.waitForState(32, 5000));
        CharacterSteps.pressUntil(Emulator.RIGHT, () -> Emulator.game().cursor3, 1, "answer");   // "confirm"
        Emulator.press(Emulator.FIRE);
        CharacterSteps.waitFor(() -> MenuScreen.player.typeTwoSkills.size == 1, "skill forgotten (1761)");
        assertFalse(CharacterSteps.hero().skills.contains(21));

        // The function menu's "guild skills" (key 7): the guild skill list 1218.
        Emulator.backToWorld();
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("function menu", Emulator.waitForState(1324, 5000));
        Emulator.press('7');
        assertTrue("guild skills", Emulator.waitForState(1218, 5000));
        assertEquals("Guild Banner", CharacterSteps.names(MenuScreen.player.typeThreeSkills));
        // its row is drawn: the header and footer alone give about 140 pixels of the text colour, its name about 100
        assertTrue("the guild skill's row", Emulator.shows(0xFFF2A1, 200, 5000));
        // its detail (→1592 ⇐1593, screen 1167): the effect line the stand-in tells
        CharacterSteps.popup(0);
        CharacterSteps.waitFor(() -> MenuScreen.phase == 1167 && Emulator.field(Emulator.game(), "currentList2") != null
                && java.util.Arrays.toString(((unnamed.ObjectList) Emulator.field(Emulator.game(), "currentList2")).items).contains("Given by the guild."), "the guild skill's detail (1593)");

        // Master Gao teaches Whirlwind (and Herbalism again): his row, the first skill, "learn".
        Emulator.backToWorld();
        Emulator.talkTo(0x3000000B);
        Emulator.press(Emulator.FIRE);
        assertTrue("the trainer's skills", Emulator.waitForState(1142, 10000));
        assertEquals(2, Emulator.game().dialog.size);
        CharacterSteps.popup(0);
        CharacterSteps.waitFor(() -> MenuScreen.player.typeOneSkills.size == 4 && "Strike, Flame Palm, Iron Skin, Whirlwind".equals(CharacterSteps.names(MenuScreen.player.typeOneSkills)), "Whirlwind learned (1589)");
        assertTrue(CharacterSteps.hero().skills.contains(13));
        assertEquals("the trainer's list drops it", "Herbalism", CharacterSteps.names(Emulator.game().dialog));
    }
}
