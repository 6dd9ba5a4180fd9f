package IxviLix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 39: at the auctioneer (after another player's popup, 1133), search the lots (→1661), read
 * one (→1672), bid (→1665), buy at the buyout (→1664), put an item up (→1663) and take it back
 * (→1667); gold and bag follow.
 */
public class AuctionTest
{
    static final int AUCTIONEER = 0x3000000C, IRON_SWORD = 201;

    @Test
    public void searchesBidsBuysSellsAndCancels() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("bidder", "secret", "Bidder");
        assertTrue("starting gold", Market.waitForCount(0, 100));

        // Another player steps aside (1510); tapped and the centre key: its popup (1133), left
        // with the back key first.
        OtherPlayer other = new OtherPlayer("passer", "Passer", 1);
        other.send(1510, new byte[] {440 >> 8, (byte) 440, 320 >> 8, 320 & 0xFF, 0, 0});   // x, y, facing, speed
        assertTrue(Emulator.waitFor(() -> MenuScreen.cameraView.findSpriteById(other.roleId) != null
                && MenuScreen.cameraView.findSpriteById(other.roleId).posX == 440, 5000));
        Emulator.tap(440, 320);
        assertTrue(Emulator.waitFor(() -> MenuScreen.player.currentTarget == other.roleId, 5000));
        Emulator.press(Emulator.FIRE);
        assertTrue("popup", Emulator.waitForState(1133, 5000));
        Emulator.press(Emulator.RIGHT_SOFT);
        other.close();

        for (int i = 0; i < 30 && MenuScreen.player.currentTarget != AUCTIONEER; i++)
        {
            Emulator.press('*');
        }
        Emulator.press(Emulator.FIRE);
        assertTrue("function list", Emulator.waitForState(1119, 10000));
        Emulator.press(Emulator.FIRE);
        assertTrue("auction menu", Emulator.waitForState(1160, 5000));
        assertTrue("its last row drawn", Emulator.waitFor(() -> Emulator.texts().contains("T\u00f4i \u0111\u00e3 b\u00e1n\n"), 5000));

        // "I want to buy": the search form 19, no conditions (→1661 ⇐1662): two lots on tab 0.
        Emulator.press(Emulator.FIRE);
        Emulator.submit();
        assertTrue("lots", Emulator.waitForState(1205, 5000));
        assertTrue("two lots listed", Market.waitForLots(0, 2));

        // The sword lot's detail (⇐1565 on screen 1129), then back.
        Emulator.press(Emulator.FIRE);
        Emulator.choose(2);
        assertTrue("detail", Emulator.waitForState(1129, 5000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("lots again", Emulator.waitForState(1205, 5000));

        // Bid on the potions (the start price, 10, is offered): the bid is held from the gold.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(1);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue("bid 10 held", Market.waitForCount(0, 90));

        // Buy the sword at its buyout of 50, confirmed: a second sword in the bag.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue("paid 50", Market.waitForCount(0, 40));
        assertTrue("two swords", Market.waitForBag(IRON_SWORD, 2));

        // "Items for sale": the bag; the first sword, "choose", form 20 (→1663): the fee is 1.
        Emulator.press(Emulator.FIRE);
        Emulator.choose(4);
        assertTrue("bag", Emulator.waitForState(1126, 5000));
        Emulator.press(Emulator.FIRE);
        Emulator.choose(2);
        Emulator.submit(2, "1", 6, "20", 7, "80");
        assertTrue("fee paid", Market.waitForCount(0, 39));
        assertTrue("one sword up for sale", Market.waitForBag(IRON_SWORD, 1));

        // The notice "lot added" (⇐1671) closes, then back to the lots; tab 2 (own sales):
        // take it back (→1667, confirmed).
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("lots", Emulator.waitForState(1205, 5000));
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        assertTrue("own sale listed", Market.waitForLots(2, 1));
        Emulator.press(Emulator.FIRE);
        Emulator.choose(5);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue("the sword is back", Market.waitForBag(IRON_SWORD, 2));
    }
}
