package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 37: the sky mall's goods list, buying with the hero's sky currency (and a refusal when it
 * runs short), and a recharge that the billing stand-in answers unpaid. (The built-in wage mall,
 * 1202, is an entry the code leaves without a case: it stays so.)
 */
public class MallTest
{
    @Test
    public void buysInTheSkyMallAndARechargeStaysUnpaid() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("mall", "secret", "Buyer");
        assertEquals("sky currency from 1846", 500, MenuScreen.getCount((byte) 100));

        // Main menu, group 0 "sky mall", its entry 0: the category list 1111.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertTrue("mall categories", Emulator.waitForState(1111, 5000));
        // Category 0 asks for goods list primaryBase + 0 (→1560), shown in the shop screen.
        Emulator.press(Emulator.FIRE);
        assertTrue("goods list", Emulator.waitForState(1143, 10000));
        assertEquals("Sky Mall: best sellers", Emulator.game().caption);
        assertEquals(2, Emulator.game().itemList.length);
        assertEquals("goods id of the wings", 901, Emulator.game().buttonIds[0]);

        // The first goods: menu, "buy", amount 1 confirmed (→1561).
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue("sky currency paid", Market.waitForCount(100, 200));
        assertTrue("the wings in the bag", Market.waitForBag(901, 1));
        // Again: 200 left of 300 is refused with the server's tip.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals("Not enough money: 1 x Feather Wings cost 300.",
                Emulator.waitForTip("Not enough money: 1 x Feather Wings cost 300.", 5000));
        assertEquals(200, MenuScreen.getCount((byte) 100));

        // Entry 2 "recharge" (1319), card kind 0, amount 10: form 10 (→1843).
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("mall group", Emulator.waitForState(1102, 5000));
        Emulator.moveTo(2);
        Emulator.press(Emulator.FIRE);
        assertTrue("recharge kinds", Emulator.waitForState(1319, 5000));
        Emulator.press(Emulator.FIRE);
        assertTrue("recharge amounts", Emulator.waitForState(1320, 5000));
        Emulator.press(Emulator.FIRE);
        Emulator.submit(0, "1234567890", 1, "2468");
        String unpaid = "Recharge of 10 not paid: the billing service has no payment for card 1234567890.";
        assertEquals(unpaid, Emulator.waitForTip(unpaid, 5000));
        assertEquals(200, MenuScreen.getCount((byte) 100));
    }
}
