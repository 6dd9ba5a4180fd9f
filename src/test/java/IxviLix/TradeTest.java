package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 38: the hero asks another player (a second connection) to trade (→1401, ⇐1405), offers
 * its sword (→1406), locks (→1412), unlocks (→1413), locks again and confirms (→1414); the other
 * side offers three potions, takes one back (1409) and offers 20 gold. The hero also takes its
 * sword back (→1409) and offers it again. Items and gold change hands on both sides.
 */
public class TradeTest
{
    static final int IRON_SWORD = 201, HEALING_POTION = 101;

    @Test
    public void tradesASwordForPotionsAndGold() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("trader", "secret", "Trader");
        assertTrue("starting gold", Market.waitForCount(0, 100));
        OtherPlayer partner = new OtherPlayer("partner", "Bo", 1);

        // Target Bo (*), centre key: the player popup 1133, entry 4 "trade" (→1401).
        assertTrue("Bo targeted", Emulator.targetActor(partner.roleId));
        Emulator.press(Emulator.FIRE);
        assertTrue("player popup", Emulator.waitForState(1133, 5000));
        Emulator.moveTo(4);
        Emulator.press(Emulator.FIRE);
        // Bo is asked (1528) and asks back: the trade opens on both sides (1405).
        partner.await(1528, "Trader wants to trade");
        partner.send(1401, OtherPlayer.int4(MenuScreen.player.id));
        OtherPlayer.Packet open = partner.await(1405);
        byte number = open.body[1];
        assertTrue("trade screen", Emulator.waitForState(1134, 5000));

        // The bag's first cell, the sword: "put in" (→1406 ⇐1410); Bo sees it (1408).
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);
        assertTrue(partner.await(1408).holds("Iron Sword"));
        // The hero takes it back: up to the page tabs, up into the offer grid (cell 8), up and left
        // to the sword (cell 0), "take back" (→1409: Bo sees 1411 with none left); down out of
        // the grid to the bag and in again.
        for (int i = 0; i < 6 && !(Boolean) Emulator.field(Emulator.game(), "redrawNeeded"); i++)
        {
            Emulator.press(Emulator.UP);
        }
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        for (int i = 0; i < 4 && Emulator.game().cursor3 > 0; i++)
        {
            Emulator.press(Items.LEFT);
        }
        assertEquals("on the sword in the own offer", 0, Emulator.game().cursor3);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(1);
        assertEquals("the sword taken back", 0, partner.await(1411).body[3]);
        for (int i = 0; i < 4 && Emulator.game().dirty2; i++)
        {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.choose(0);
        assertTrue(partner.await(1408).holds("Iron Sword"));
        // Bo offers three healing potions (bag 1, cell 0), takes one back (→1409: the hero sees
        // 1411) and offers 20 gold (→1403).
        partner.send(1406, new byte[] {number, 1, 0, 0, 0, 3});
        partner.await(1410);
        partner.send(1409, new byte[] {number, 0, 0, 1});
        assertEquals("two potions left on offer", 2, partner.await(1410).body[5]);
        assertTrue("the hero sees Bo's two potions (1408, 1411)", Emulator.waitFor(() -> offered(0) == 2, 5000));
        partner.send(1403, OtherPlayer.concat(new byte[] {number}, OtherPlayer.int4(20)));
        partner.await(1404);

        // Lock, unlock, lock; Bo locks; confirm; Bo confirms.
        Emulator.press(Emulator.FIRE);
        Emulator.choose(4);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(5);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(4);
        partner.send(1412, new byte[] {number});
        Thread.sleep(500);
        Emulator.press(Emulator.FIRE);
        Emulator.choose(6);
        partner.send(1414, new byte[] {number});

        assertTrue("the trade closes", Emulator.waitForState(1100, 5000));
        assertTrue("the sword is gone", Market.waitForBag(IRON_SWORD, 0));
        assertTrue("two potions more", Market.waitForBag(HEALING_POTION, 12));
        assertTrue("20 gold more", Market.waitForCount(0, 120));
        assertTrue("Bo gets the sword", partner.await(1570, "Iron Sword").body[4] == 1);
        partner.close();
    }

    /** How many items the hero's trade screen shows in the partner's offer place (0: none). */
    static int offered(int place)
    {
        Object[] offer = (Object[]) Emulator.field(Emulator.field(MenuScreen.player, "activeGroup"), "slotsA");
        return place < offer.length && offer[place] != null ? (Short) Emulator.field(offer[place], "count") : 0;
    }
}
