package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.OperationForm;

/**
 * Job 25: the bag: use, use all, move, equip, detail, drop, sort, link to chat, expand; left with
 * its cursor on its second row, an NPC's list still opens and takes a choice.
 */
public class BagTest
{
    @Test(timeout = 120000)
    public void usesEquipsDropsSortsLinksAndExpandsTheBag() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("bagger", "Bagger");
        // a fight with the wolf south of the start leaves the hero hurt
        int wolf = 0x20000002;
        Emulator.press(Emulator.DOWN);
        assertTrue("* reaches the wolf", Emulator.targetActor(wolf));
        Emulator.press(Emulator.FIRE);
        assertTrue("the wolf died", Emulator.waitFor(() -> MenuScreen.cameraView.findSpriteById(wolf).dead, 15000));
        int hurt = MenuScreen.player.hp;
        assertTrue("hurt: " + hurt, hurt < MenuScreen.player.maxHp);

        // use: one healing potion (bag 1, slot 0) restores 50 hp (1516 kind 2)
        Items.openBag();
        assertEquals("a new hero's potions", "Healing Potion", Items.name(1, 0));
        Items.act(1, 0, 1);
        int healed = Math.min(MenuScreen.player.maxHp, hurt + 50);
        assertTrue("healed", Emulator.waitFor(() -> MenuScreen.player.hp == healed && Items.count(1, 0) == 9, 5000));

        // use all: the five mana potions at once (1898): mana 50 -> 100, the stack is gone
        Items.act(1, 1, 5);
        assertTrue("mana potions used", Emulator.waitFor(() -> Items.item(1, 1) == null && MenuScreen.player.mana == 100, 5000));

        // move the healing potions to slot 2: "move", then "put down" on that place (1575 -> 1576)
        Items.act(1, 0, 11);
        Items.pick(1, 2);
        Emulator.key(Emulator.FIRE);
        Emulator.choose(0);
        assertTrue("potions moved", Emulator.waitFor(() -> Items.count(1, 2) == 9 && Items.item(1, 0) == null, 5000));

        // equip the sword (bag 0, slot 0): it goes to the weapon slot 8 (1572 -> 1574)
        Items.act(0, 0, 0);
        assertTrue("sword worn", Emulator.waitFor(() -> MenuScreen.player.itemSlots[8] != null && "Iron Sword".equals(Items.name(MenuScreen.player.itemSlots[8])), 5000));
        assertNull(Items.item(0, 0));

        // detail of the armour (1569 -> 1565, screen 1129): durability and text arrive
        Items.act(0, 1, 3);
        assertTrue("detail", Emulator.waitForState(1129, 5000));
        assertEquals((short) 80, Emulator.field(Emulator.game().selectedItem, "maxDurability"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(1127, 5000));

        // drop the cap (1571 -> 1570), then sort bag 0 (1581 -> 1579): the armour moves to slot 0
        Items.act(0, 2, 4);
        assertTrue("cap dropped", Emulator.waitFor(() -> Items.item(0, 2) == null, 5000));
        Items.act(0, 1, 7);
        assertTrue("sorted", Emulator.waitFor(() -> "Cloth Armour".equals(Items.name(0, 0)) && Items.item(0, 1) == null, 5000));
        // drop part of a stack: 3 of the Hides (bag 2, slot 2; 10 and the wolf's), the amount typed in
        int hides = Items.count(2, 2);
        Items.act(2, 2, 4);
        Items.amount("3");
        assertTrue("3 Hides dropped", Emulator.waitFor(() -> Items.count(2, 2) == hides - 3, 5000));

        // link the armour to chat: the chat form holds its link
        Items.act(0, 0, 9);
        assertTrue("link in chat", Emulator.waitFor(() -> Emulator.current() instanceof OperationForm
                && Items.text(Emulator.current(), "contentField").contains("/iCloth Armouri/"), 5000));
        OperationForm chat = (OperationForm) Emulator.current();
        Items.cancel(chat);

        // expand with a bag expander (1695 -> 1697): every bag grows from 24 to 30 places
        assertTrue("back in the bag", Emulator.waitForState(1127, 5000));
        Items.act(3, 0, 13);
        assertTrue("bags expanded", Emulator.waitFor(() -> MenuScreen.player.itemGrid[0].length == 30 && Items.count(3, 0) == 1, 5000));

        // the cursor one row down, then out to the world: the quest giver's list (1119) opens, is
        // drawn, and its first row, a quest, is chosen (1519 -> 1520, the quest dialogue 1120)
        Emulator.key(Emulator.DOWN);
        assertEquals("second row", 1, Emulator.field(Emulator.game(), "currentPage"));
        Emulator.backToWorld();
        Emulator.talkTo(QuestTest.GIVER);
        assertTrue("its rows", Emulator.waitFor(() -> Emulator.field(Emulator.game(), "altBuffer") != null, 5000));
        Emulator.paintScreen(1119);
        Emulator.press(Emulator.FIRE);
        assertTrue("the row chosen", Emulator.waitForState(1120, 5000));
    }
}
