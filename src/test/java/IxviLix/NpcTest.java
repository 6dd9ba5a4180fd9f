package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.MenuScreen;
import unnamed.Sorter;

/**
 * Job 12: the stand-in's NPCs stand near the start; the centre key talks to one and its list shows.
 * Three functions of theirs: the herald's land for sale (35: →1889 ⇐1890, list 1212, "buy" →1891),
 * the chronicler's buildings on it (36: →1892 ⇐1893, list 1214, "build" and "upgrade" →1894), and
 * the warden's return place (19: →1693 ⇐1694), where unstuck (→1692) then takes the hero.
 */
public class NpcTest
{
    @Test
    public void talksToAnNpcAndSeesItsFunctionList() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("npcfan", "secret", "Talker");
        int keeper = 0x30000004;
        Actor npc = null;
        for (int i = 0; i < 100 && npc == null; i++)
        {
            npc = MenuScreen.cameraView.findSpriteById(keeper);
            Thread.sleep(50);
        }
        assertNotNull("the warehouse keeper stands on the map", npc);
        assertEquals("Keeper Lin", npc.name);
        for (int i = 0; i < 30 && MenuScreen.player.currentTarget != keeper; i++)
        {
            Emulator.press('*');
        }
        assertEquals("* reaches the keeper", keeper, MenuScreen.player.currentTarget);
        Emulator.press(Emulator.FIRE);
        assertTrue("dialogue 1119", Emulator.waitForState(1119, 10000));
        Sorter list = MenuScreen.mapData.findEntityById(keeper);
        assertEquals(1, list.count);
        assertEquals(11, list.keys[0]);
        Emulator.backToWorld();

        // The warden sets the hero's return place beside him (1694); unstuck takes the hero there.
        Emulator.talkTo(0x30000013);
        Emulator.press(Emulator.FIRE);
        assertTrue("set (1694)", Emulator.waitFor(() -> Emulator.game().dialogElemB != null && "\u8bbe\u7f6e\u6210\u529f\uff01".equals(Emulator.field(Emulator.game().dialogElemB, "text")), 5000));
        Emulator.closeTip();
        Emulator.backToWorld();
        Emulator.systemMenu(2);
        assertTrue("unstuck to the warden", Emulator.waitFor(() -> MenuScreen.player.posX == 520 && MenuScreen.player.posY == 224, 5000));
        Emulator.backToWorld();

        // The herald's land (1212): the third plot costs more than the hero's 100 gold and is
        // refused; the first is bought (40 gold) and marked as the hero's.
        talk(0x30000015);
        Emulator.press(Emulator.FIRE);
        assertTrue("land for sale", Emulator.waitForState(1212, 10000));
        Emulator.paintScreen(1212);
        MenuScreen game = Emulator.game();
        assertEquals("Market Lot", game.names[2]);
        CharacterSteps.pressUntil(Emulator.DOWN, () -> game.cursor3, 2, "third plot");
        CharacterSteps.popup(0);
        assertEquals("Market Lot costs 120 gold; you have 100.", Emulator.waitForTip("Market Lot costs 120 gold; you have 100.", 5000));
        CharacterSteps.pressUntil(Emulator.UP, () -> game.cursor3, 0, "first plot");
        CharacterSteps.popup(0);
        assertTrue("bought (1890)", Emulator.waitFor(() -> "Riverside Field (yours)".equals(game.names[0]), 5000));
        assertTrue("paid", Market.waitForCount(0, 60));
        Emulator.closeTip();
        Emulator.backToWorld();

        // The chronicler (1214): on the free plot, "build" a farm (20 gold); the land is then all
        // built on and the list turns to levels: "upgrade" it (20 gold) to level 2.
        talk(0x30000016);
        Emulator.press(Emulator.FIRE);
        assertTrue("buildings", Emulator.waitForState(1214, 10000));
        assertEquals("count column", 2, game.sortMode);
        CharacterSteps.popup(0);
        assertTrue("built (1893)", Emulator.waitFor(() -> game.sortMode == 1 && game.countCur[0] == 1, 5000));
        Emulator.closeTip();
        Emulator.paintScreen(1214);
        CharacterSteps.popup(1);
        assertTrue("upgraded (1893)", Emulator.waitFor(() -> game.levelCur[0] == 2, 5000));
        assertTrue("paid", Market.waitForCount(0, 20));
        Emulator.closeTip();
    }

    /**
     * Taps the NPC on screen, just above where it stands (below, the NPC of the next row stands
     * taller): it is the target then, and the list 1119 opens.
     */
    private static void talk(int id) throws Exception
    {
        Actor npc = MenuScreen.cameraView.findSpriteById(id);
        Emulator.tap(npc.posX, npc.posY - 7);
        assertTrue("tapped", Emulator.waitFor(() -> MenuScreen.player.currentTarget == id, 3000));
        assertTrue("function list 1119", Emulator.waitForState(1119, 10000));
    }
}
