package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.MenuScreen;
import unnamed.Sorter;

/** Job 12: the stand-in's NPCs stand near the start; the centre key talks to one and its list shows. */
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
    }
}
