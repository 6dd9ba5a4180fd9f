package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 36: at the shop NPC, buy a potion (→1561), read a goods' detail (→1567), sell a potion back
 * (→1562) and sell all white equipment (→1860); gold and bag change on both sides. Selling white
 * equipment again, with none left, is refused with the server's tip. A skill book and a quest book
 * bought there are read from the bag (job 25: →1600 teaches its skill, →1601 starts its quest), each
 * used up. At the special-goods NPC
 * (1229), a draw (→1929), the prize's detail (→1673) and taking the prize (→1930).
 */
public class ShopTest
{
    static final int MERCHANT = 0x30000002, TRADER = 0x30000003;
    static final int HEALING_POTION = 101, CLOTH_ARMOUR = 202, LEATHER_CAP = 203, WINGS = 901;
    static final int SKILL_BOOK = 402, QUEST_BOOK = 403;

    @Test
    public void buysSellsAndSellsAllWhiteGearAtTheMerchant() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("shopper", "secret", "Hua");
        assertTrue("starting potions", Market.waitForBag(HEALING_POTION, 10));
        assertTrue("starting gold", Market.waitForCount(0, 100));

        // Target the merchant (*), talk (centre key), row 0 "buy and sell" (→1560 ⇐1563): 1143.
        for (int i = 0; i < 30 && MenuScreen.player.currentTarget != MERCHANT; i++)
        {
            Emulator.press('*');
        }
        Emulator.press(Emulator.FIRE);
        assertTrue("function list", Emulator.waitForState(1119, 10000));
        Emulator.press(Emulator.FIRE);
        assertTrue("shop", Emulator.waitForState(1143, 10000));
        assertEquals("General Store", Emulator.game().caption);

        // The first goods, a healing potion for 10 gold: menu, "buy", amount 1.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue("paid 10 of 100 gold", Market.waitForCount(0, 90));
        assertTrue("one more potion", Market.waitForBag(HEALING_POTION, 11));

        // "0" shows the goods' detail (⇐1565, screen 1129); back to the shop.
        Emulator.press('0');
        assertTrue("detail", Emulator.waitForState(1129, 5000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("shop again", Emulator.waitForState(1143, 5000));

        // Down past the goods (two rows: the bag opens at its tab 3), up to the tabs, left to the
        // potions (1), down to its first stack: menu, "sell", 1.
        for (int i = 0; i < 3 && Emulator.game().dirty2; i++)
        {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.UP);
        CharacterSteps.pressUntil(Emulator.LEFT, () -> (Integer) Emulator.field(Emulator.game(), "pageIndex3"), 1, "potions");
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(1);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue("sold for 5", Market.waitForCount(0, 95));
        assertTrue("one potion less", Market.waitForBag(HEALING_POTION, 10));

        // Menu, "sell all white equipment", confirm (32: right, "yes"): the cloth armour (30) and leather cap (20).
        Emulator.press(Emulator.FIRE);
        Emulator.choose(6);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue("sold for 50", Market.waitForCount(0, 145));
        assertEquals(0, Market.inBag(CLOTH_ARMOUR) + Market.inBag(LEATHER_CAP));

        // Again, with no white equipment left: the server's refusal.
        Emulator.press(Emulator.FIRE);
        Emulator.choose(6);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals("No white equipment to sell.", Emulator.waitForTip("No white equipment to sell.", 5000));
        assertEquals(145, MenuScreen.getCount((byte) 0));

        // The skill book (15) and the quest book (5) among the goods; read from the bag (page 3,
        // "use"): Whirlwind joins the active skills, Ore for the Smith the quests, both books used up.
        buy(SKILL_BOOK);
        buy(QUEST_BOOK);
        assertTrue("paid 20 for the books", Market.waitForCount(0, 125));
        Emulator.backToWorld();
        int skills = MenuScreen.player.typeOneSkills.size, quests = MenuScreen.player.questInfos.size;
        Items.openBag();
        Items.act(3, slotOf(SKILL_BOOK), 1);
        assertTrue("skill learned, book used up", Emulator.waitFor(() -> MenuScreen.player.typeOneSkills.size == skills + 1
                && Market.inBag(SKILL_BOOK) == 0, 5000));
        Items.act(3, slotOf(QUEST_BOOK), 1);
        assertTrue("quest started, book used up", Emulator.waitFor(() -> MenuScreen.player.questInfos.size == quests + 1
                && Market.inBag(QUEST_BOOK) == 0, 5000));

        // Trader Bo's special goods (1229, →1927 ⇐1928): a draw (→1929) for 50 sky currency wins
        // the feather wings, "take" (→1930) puts them in the bag.
        for (int i = 0; i < 4 && MenuScreen.phase != 1100; i++)
        {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        assertTrue("Bo targeted", Emulator.targetActor(TRADER));
        Emulator.press(Emulator.FIRE);
        assertTrue("function list", Emulator.waitForState(1119, 10000));
        Emulator.press(Emulator.FIRE);
        assertTrue("special goods", Emulator.waitForState(1229, 10000));
        Emulator.press(Emulator.FIRE);
        Emulator.choose(2);
        assertTrue("paid a draw", Market.waitForCount(100, 450));
        // The won wings' detail (→1673 ⇐1565 on screen 1129), then back.
        Emulator.press(Emulator.FIRE);
        Emulator.choose(3);
        assertTrue("detail", Emulator.waitForState(1129, 5000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("the stall again", Emulator.waitForState(1229, 5000));
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);
        assertTrue("the wings in the bag", Market.waitForBag(WINGS, 1));
    }

    /** In the shop: up to the goods, along to the goods of the kind, menu, "buy", amount 1. */
    static void buy(int uid) throws Exception
    {
        MenuScreen game = Emulator.game();
        int index = 0;
        while (index < game.itemList.length && (Integer) Emulator.field(game.itemList[index], "uid") != uid)
        {
            index++;
        }
        for (int i = 0; i < 3 && !game.dirty2; i++)
        {
            Emulator.key(Emulator.UP);
        }
        for (int i = 0; i < 12 && game.cursor3 != index; i++)
        {
            Emulator.key(game.cursor3 < index ? Emulator.RIGHT : Items.LEFT);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue("bought", Market.waitForBag(uid, 1));
    }

    /** The place in the bag's page 3 of the item of the kind. */
    static int slotOf(int uid)
    {
        int slot = 0;
        while (Items.item(3, slot) == null || (Integer) Emulator.field(Items.item(3, slot), "uid") != uid)
        {
            slot++;
        }
        return slot;
    }

}
