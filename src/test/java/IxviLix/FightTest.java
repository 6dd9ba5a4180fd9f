package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.MenuScreen;

/**
 * Job 11: * picks the stand-in's wolf, the centre key strikes it (1516) until it dies and the
 * hero's exp grows, the wolf striking back; then an ore vein is gathered with the life skill.
 */
public class FightTest
{
    @Test
    public void killsAWolfForExpAndGathersOre() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("fighter", "secret", "Brawl");
        int wolf = 0x20000002, ore = 0x20000006;
        Emulator.press(Emulator.DOWN);       // face the monsters south of the start
        assertTrue("* reaches the wolf", Emulator.targetActor(wolf));
        Actor target = MenuScreen.cameraView.findSpriteById(wolf);
        assertEquals("Grey Wolf", target.name);
        assertEquals(60, target.hp);

        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 100 && MenuScreen.player.attrStamp == 0; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("exp for the wolf", 20, MenuScreen.player.attrStamp);
        assertTrue("the wolf died", target.dead);
        assertTrue("the wolf struck back: " + MenuScreen.player.hp, MenuScreen.player.hp < 100);

        assertTrue("* reaches the ore vein", Emulator.targetActor(ore));
        Emulator.press(Emulator.FIRE);
        for (int i = 0; i < 150 && MenuScreen.player.attrStamp == 20; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("exp for the ore", 25, MenuScreen.player.attrStamp);
    }
}
