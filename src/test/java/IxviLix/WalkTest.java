package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Job 10: a tap beyond the stand-in's wall walks the hero around it (the client's own path
 * finding, sent as 1648); the stand-in keeps where it stopped, and after a change of role the hero
 * stands there again.
 */
public class WalkTest
{
    @Test
    public void walksAroundTheWallAndIsBackThereAfterAChangeOfRole() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("walker", "secret", "Walker");
        assertEquals(480, MenuScreen.player.posX);
        Thread.sleep(1000);                  // the camera settles on the hero

        // The wall stands at x 416-431, y 288-383, across the straight line to (400, 330).
        Emulator.tap(400, 330);
        int top = MenuScreen.player.posY, bottom = top;
        for (int i = 0; i < 100 && (MenuScreen.player.posX > 410 || MenuScreen.player.moving); i++)
        {
            Thread.sleep(100);
            top = Math.min(top, MenuScreen.player.posY);
            bottom = Math.max(bottom, MenuScreen.player.posY);
        }
        int x = MenuScreen.player.posX, y = MenuScreen.player.posY;
        assertTrue("past the wall: " + x, x < 416);
        assertTrue("around its end: " + top + ".." + bottom, top < 288 || bottom > 383);

        Emulator.changeRole();
        assertTrue("role list", Emulator.waitForState(5, 10000));
        assertTrue("role list", Emulator.waitForState(5, 5000));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertTrue("in the world again", Emulator.waitForState(1100, 30000));
        assertEquals("x kept", x, MenuScreen.player.posX);
        assertEquals("y kept", y, MenuScreen.player.posY);
    }
}
