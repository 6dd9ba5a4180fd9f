package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.Quest;
import unnamed.Sorter;

/**
 * Job 13: quests at the stand-in's quest giver: query (1519/1520), accept (1521), the list 1122
 * and detail 1124, abandon (1522), a kill counted (1520), hand in (1523) with the money reward.
 * The harmless mistake: choosing in an empty quest list does nothing.
 */
public class QuestTest
{
    static final int GIVER = 0x30000001;

    @Test
    public void takesListsAbandonsAndHandsInQuests() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("quests", "Quest");

        // An empty quest list: choosing opens nothing.
        openQuestList();
        Emulator.press(Emulator.FIRE);
        assertEquals(1122, MenuScreen.phase);
        Emulator.backToWorld();

        // Take the kill quest (101) and the errand (102) at the giver.
        accept(101);
        accept(102);
        assertEquals("two quests held", 2, MenuScreen.player.questInfos.size);
        assertEquals("nothing to do: done at once", 3, held(102).state);

        // The list and the detail of a quest; then abandon the errand from its popup.
        openQuestList();
        Emulator.moveTo(index(101));
        Emulator.press(Emulator.LEFT_SOFT);          // popup: (choose) / detail / abandon
        Emulator.choose(1);
        assertTrue("detail 1124", Emulator.waitForState(1124, 5000));
        assertEquals(101, Emulator.game().applyTarget.id);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(1122, 5000));
        Emulator.moveTo(index(102));
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(2);                                     // abandon: confirm 32
        assertTrue("confirm", Emulator.waitForState(32, 5000));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 50 && held(102) != null; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("abandoned (1522)", null, held(102));
        Emulator.backToWorld();

        // Kill the wolf south of the start: the quest is done (1520 progress).
        Emulator.press(Emulator.DOWN);
        assertTrue("* reaches the wolf", Emulator.targetActor(0x20000002));
        int gold = MenuScreen.player.value;
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 100 && held(101).state != 3; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("wolf slain", 1, held(101).progress[0]);
        assertEquals("done", 3, held(101).state);

        for (int i = 0; i < 50 && MenuScreen.player.value == gold; i++)
        {
            Thread.sleep(100);                       // the wolf's own gold
        }

        // Hand it in at the giver, whose talk opens on the done quest: the reward's money arrives.
        gold = MenuScreen.player.value;
        assertTrue("* reaches the giver", Emulator.targetActor(GIVER));
        Emulator.press(Emulator.FIRE);
        assertTrue("quest dialogue", Emulator.waitForState(1120, 10000));
        assertEquals(101, Emulator.game().applyTarget.id);
        Emulator.press(Emulator.LEFT_SOFT);          // "done": 1523
        for (int i = 0; i < 50 && held(101) != null; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("handed in", null, held(101));
        for (int i = 0; i < 50 && MenuScreen.player.value == gold; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("reward", gold + 50, MenuScreen.player.value);
    }

    /** Main menu (left soft key), entry 7: the quest list 1122. */
    static void openQuestList() throws Exception
    {
        Emulator.press(Emulator.LEFT_SOFT);
        // the main menu opens a moment later; keys before it reach the world
        assertTrue("main menu", Emulator.waitForState(1102, 5000));
        Emulator.moveTo(6);
        Emulator.press(Emulator.FIRE);
        assertTrue("quest list", Emulator.waitForState(1122, 5000));
    }

    /** Talks to the giver, picks the quest's row, accepts it in the quest dialogue 1120. */
    static void accept(int quest) throws Exception
    {
        Emulator.talkTo(GIVER);
        Emulator.moveTo(row(quest));
        Emulator.press(Emulator.FIRE);               // 1519 -> 1520
        assertTrue("quest dialogue", Emulator.waitForState(1120, 5000));
        assertEquals(quest, Emulator.game().applyTarget.id);
        Emulator.press(Emulator.LEFT_SOFT);          // accept: 1521
        for (int i = 0; i < 50 && held(quest) == null; i++)
        {
            Thread.sleep(100);
        }
        assertNotNull("accepted", held(quest));
        assertTrue(Emulator.waitForState(1100, 5000));
    }

    /** The row of the quest in the talked-to NPC's list (type 1, key = quest id). */
    static int row(int quest)
    {
        Sorter list = MenuScreen.mapData.findEntityById(MenuScreen.player.resultCode);
        for (int i = 0; i < list.count; i++)
        {
            if (list.keys[i] == 1 && ((list.rows[i][0] & 0xFF) << 8 | list.rows[i][1] & 0xFF) == quest)
            {
                return i;
            }
        }
        throw new AssertionError("no row for quest " + quest);
    }

    static Quest held(int quest)
    {
        int i = index(quest);
        return i < 0 ? null : (Quest) MenuScreen.player.questInfos.items[i];
    }

    static int index(int quest)
    {
        for (int i = 0; i < MenuScreen.player.questInfos.size; i++)
        {
            if (((Quest) MenuScreen.player.questInfos.items[i]).id == quest)
            {
                return i;
            }
        }
        return -1;
    }
}
