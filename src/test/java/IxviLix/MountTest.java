package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 23: the hero's mount (1763) is ridden (→1766), shown (properties 1180), fed with hay (1184,
 * →1775) and with two spirit oats (material feed 1185, an amount, →1775), left (→1768) and taught
 * a skill (its skill page 1181: →1769 ⇐1770, "learn" →1920 ⇐1921, screen 1142, →1922 ⇐1919), which
 * then rises a level ("upgrade" →1918 ⇐1919); two mount souls, a soul stone and the oats are bought
 * at the merchant (→1561): a soul grows on the stone (1187, →1789 ⇐1790) and goes into the mount's
 * soul slot (its page's bag pane, →1771 ⇐1773); the other soul used from the bag (→1786 ⇐1787, its
 * soul slots 1780) is a second mount, whose skill page leads down to its soul slots.
 */
public class MountTest
{
    @Test
    public void ridesFeedsLeavesAndTeachesTheMount() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("mount", "Rider");
        assertEquals("one mount", 1, MenuScreen.player.buffCount);

        // The merchant's shop (1143): two mount souls, a soul stone and two spirit oats, the goods
        // after the potions and the ore (→1561).
        Emulator.talkTo(0x30000002);
        Emulator.press(Emulator.FIRE);
        assertTrue("shop", Emulator.waitForState(1143, 10000));
        buy(3, "2");
        buy(4, "1");
        buy(5, "2");
        assertTrue("souls, stone and oats bought", Market.waitForBag(502, 2) && Market.waitForBag(503, 1) && Market.waitForBag(504, 2));
        Emulator.backToWorld();

        // The soul's menu, "grow the soul" (screen 1187), the stone's menu, "use" (→1789 ⇐1790):
        // the stone is gone, the soul has 10 points.
        Items.openBag();
        int soul = 0;
        while (!"Horse Soul".equals(Items.name(4, soul)))
        {
            soul++;
        }
        int stone = 0;
        while (!"Soul Stone".equals(Items.name(2, stone)))
        {
            stone++;
        }
        Items.act(4, soul, 12);
        assertTrue("soul screen (" + MenuScreen.phase + ")", Emulator.waitForState(1187, 5000));
        Emulator.key(Emulator.FIRE);
        Emulator.choose(1);
        final int at = soul;
        final int used = stone;
        CharacterSteps.waitFor(() -> Long.valueOf(10).equals(Emulator.field(Items.item(4, at), "timeA")) && Items.count(2, used) == 0, "soul grown (1790)");
        Emulator.backToWorld();

        // Main menu, group 4 (mounts), entry 0: the mount list 1178; its menu, "ride".
        CharacterSteps.openMenu(4, 0, 1178);
        CharacterSteps.popup(4);
        CharacterSteps.waitFor(() -> MenuScreen.player.quests[0].equipped, "riding (1777)");

        // Its menu, "raise", then "feed": the properties (1764 -> 1765), then the feed list 1184;
        // the hay's menu, "use" (→1775): one hay less, 20 stamina more.
        CharacterSteps.popup(6);
        CharacterSteps.popup(14);
        assertTrue("feed list", Emulator.waitForState(1184, 5000));
        assertEquals("quality (1777)", 2, MenuScreen.player.quests[0].currency);
        Emulator.paintScreen(1184);
        CharacterSteps.popup(1);
        CharacterSteps.waitFor(() -> MenuScreen.player.quests[0].durability == 80, "fed (1777)");
        assertEquals("hay left in the bag", 4, hay());

        // Back in the list, "raise", then "material feed": the list 1185 shows the oats (a material
        // as rare as the mount's quality); their menu, "use", the amount 2 (→1775): 20 stamina more.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(1178, 5000));
        CharacterSteps.popup(6);
        CharacterSteps.popup(13);
        assertTrue("material feed list", Emulator.waitForState(1185, 5000));
        CharacterSteps.waitFor(() -> "Spirit Oats".equals(Items.name(Emulator.game().itemList[0])), "oats listed");
        CharacterSteps.popup(1);
        Items.amount("2");
        CharacterSteps.waitFor(() -> MenuScreen.player.quests[0].durability == 100, "fed with oats (1777)");

        // Back in the list, "dismount" (→1768).
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(1178, 5000));
        // Its menu, "properties": screen 1180, then back.
        CharacterSteps.popup(1);
        assertTrue("properties", Emulator.waitForState(1180, 5000));
        Emulator.paintScreen(1180);
        assertTrue("type (1642 list 6)", Emulator.waitFor(() -> Emulator.texts().contains("\u7c7b\u578b\uff1aHorse\n"), 5000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForState(1178, 5000));
        CharacterSteps.popup(5);
        CharacterSteps.waitFor(() -> !MenuScreen.player.quests[0].equipped, "off the mount (1777)");

        // Its menu, "skills": the skill page; the first place's menu, "learn", the first skill.
        CharacterSteps.popup(2);
        assertTrue("skill page", Emulator.waitForState(1181, 5000));
        CharacterSteps.popup(17);
        assertTrue("what it can learn", Emulator.waitForState(1142, 5000));
        CharacterSteps.popup(0);
        CharacterSteps.waitFor(() -> MenuScreen.player.quests[0].units[0] != null && "Gallop".equals(Emulator.field(MenuScreen.player.quests[0].units[0], "name")), "skill learned (1919)");

        // Back on the skill page, the first place's menu, "upgrade" (→1918 ⇐1919): level 2.
        Emulator.closeTip();                          // "skill upgraded" (1919)
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("skill page again (" + MenuScreen.phase + ")", Emulator.waitForState(1181, 5000));
        CharacterSteps.popup(16);
        CharacterSteps.waitFor(() -> ((Number) Emulator.field(MenuScreen.player.quests[0].units[0], "tier")).intValue() == 2,
            "skill upgraded (1919)");

        // Down through the skill grid (its second row of four places paints) to the options row,
        // down again into the bag the page shows (4); the soul's menu, "use" (→1771 ⇐1773): the
        // soul sits in the mount's first soul slot.
        Field options = MenuScreen.class.getDeclaredField("redrawNeeded");
        options.setAccessible(true);
        Emulator.closeTip();                          // "skill upgraded" (1919)
        Emulator.key(Emulator.DOWN);
        assertEquals("the grid's second row", 4, Emulator.game().cursor3);
        Emulator.paintScreen(1181);
        for (int i = 0; i < 4 && Emulator.game().dirty2; i++)
        {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.DOWN);
        CharacterSteps.waitFor(() -> !options.getBoolean(Emulator.game()) && !Emulator.game().dirty2, "bag pane");
        CharacterSteps.pressUntil(Emulator.RIGHT, () -> Emulator.game().cursor3, at, "bag slot");
        CharacterSteps.popup(0);
        CharacterSteps.waitFor(() -> ((unnamed.Item2[]) Emulator.field(MenuScreen.player.quests[0], "slots"))[0] != null,
            "soul in its slot (1773)");
        assertEquals("Horse Soul", Items.name(((unnamed.Item2[]) Emulator.field(MenuScreen.player.quests[0], "slots"))[0]));
        assertEquals(null, Items.item(4, at));

        // The other soul, in the bag: its menu, "use" (→1786 ⇐1787): it becomes a second mount.
        Emulator.backToWorld();
        Items.openBag();
        soul = 0;
        while (!"Horse Soul".equals(Items.name(4, soul)))
        {
            soul++;
        }
        Items.act(4, soul, 1);
        CharacterSteps.waitFor(() -> MenuScreen.player.buffCount == 2 && "Soul Horse".equals(MenuScreen.player.quests[1].name), "new mount (1787)");
        assertEquals(null, Items.item(4, soul));

        // The new mount in the list, its menu, "skills": down through its skill grid to the row of
        // its seven soul slots (1780), which the page paints.
        CharacterSteps.openMenu(4, 0, 1178);
        CharacterSteps.pressUntil(Emulator.DOWN, () -> Emulator.game().cursor3, 1, "the new mount");
        CharacterSteps.popup(2);
        assertTrue("its skill page", Emulator.waitForState(1181, 5000));
        for (int i = 0; i < 3 && Emulator.game().dirty2; i++)
        {
            Emulator.key(Emulator.DOWN);
        }
        assertTrue("soul slot row", options.getBoolean(Emulator.game()) && !Emulator.game().dirty2);
        Emulator.paintScreen(1181);
        assertEquals(7, ((unnamed.Item2[]) Emulator.field(MenuScreen.player.quests[1], "slots")).length);
    }

    /** In the shop, the goods' menu, "buy", the amount. */
    private static void buy(int goods, String amount) throws Exception
    {
        CharacterSteps.pressUntil(Emulator.RIGHT, () -> Emulator.game().cursor3, goods, "goods");
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Items.amount(amount);
    }

    /** The hay in the client's bag 3. */
    private static int hay()
    {
        int n = 0;
        for (int slot = 0; slot < MenuScreen.player.itemGrid[3].length; slot++)
        {
            if ("Hay Bundle".equals(Items.name(3, slot)))
            {
                n += Items.count(3, slot);
            }
        }
        return n;
    }
}
