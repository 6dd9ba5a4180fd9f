package IxviLix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

/**
 * Harmless mistake of jobs 10-12: a tap on the wall itself. The client looks around the tapped
 * point for a free cell and walks there instead; the hero never stands inside the wall.
 */
public class WallTapTest
{
    @Test
    public void aTapOnTheWallWalksToAFreeSpotBesideIt() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("tapper", "secret", "Tapper");
        Thread.sleep(1000);                  // the camera settles on the hero
        Emulator.tap(424, 330);              // inside the wall (x 416-431, y 288-383)
        for (int i = 0; i < 100 && (MenuScreen.player.posX == 480 || MenuScreen.player.moving); i++)
        {
            Thread.sleep(100);
        }
        int x = MenuScreen.player.posX, y = MenuScreen.player.posY;
        assertTrue("moved: " + x + "," + y, x != 480);
        assertTrue("on a free cell", MenuScreen.mapData.isFree(x >> 3, y >> 3));
        assertTrue("beside the wall: " + x + "," + y, Math.abs(x - 424) <= 16 && Math.abs(y - 330) <= 16);
    }
}
