package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.MenuScreen;

/**
 * Job 22: rebirth at the sage (NPC function 15, →1686 ⇐1687, screen 1146, →1688): a hero below
 * the level it needs (the stand-in's rule: 2) is refused with the server's text; having levelled
 * up by fighting (the exp bar full: 1611, 1584), it is reborn at level 1 with 10 free points and
 * the client counts the rebirth (stat 33), also after the next strike it takes (1511).
 */
public class RebirthTest
{
    @Test
    public void theSageRebirthsAHeroOnlyAtTheLevelItNeeds() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorld("rebirth", "Reborn");

        askForRebirth();
        String refused = "Rebirth needs level 2; Reborn is level 1.";
        assertEquals(refused, Emulator.waitForTip(refused, 5000));
        assertEquals(0, CharacterSteps.hero().rebirths);

        // Three wolves (20 exp each), a boar (35) and the ore vein (5) fill the 100 exp bar.
        Emulator.backToWorld();
        Thread.sleep(500);
        Emulator.tap(480, 350);                      // walk down to the monsters
        CharacterSteps.waitFor(() -> MenuScreen.player.posY > 330 && !MenuScreen.player.moving, "near the monsters");
        int[] targets = {0x20000001, 0x20000002, 0x20000003, 0x20000004, 0x20000006, 0x20000005};
        for (int i = 0; i < targets.length && ((Actor) MenuScreen.player).defense < 2; i++)
        {
            final int id = targets[i];
            Emulator.press(Emulator.DOWN);
            assertTrue("* reaches " + Integer.toHexString(id), Emulator.targetActor(id));
            final Actor target = MenuScreen.cameraView.findSpriteById(id);
            Emulator.press(Emulator.FIRE);
            CharacterSteps.waitFor(() -> target.dead || target.hp == 0, "down: " + Integer.toHexString(id));
        }
        CharacterSteps.waitFor(() -> ((Actor) MenuScreen.player).defense == 2, "level 2 on the client");
        int points = MenuScreen.player.freePoints;
        assertEquals(5 + 5, points);

        Emulator.tap(560, 262);                      // back to the sage
        CharacterSteps.waitFor(() -> MenuScreen.player.posY < 290 && !MenuScreen.player.moving, "near the sage");
        askForRebirth();
        CharacterSteps.waitFor(() -> ((Actor) MenuScreen.player).defense == 1 && MenuScreen.player.freePoints == points + 10
                && MenuScreen.player.stealth == 1, "level 1 again and one rebirth on the client");
        assertEquals(1, CharacterSteps.hero().rebirths);

        // The boar left standing strikes back: the hero's hp record keeps the count.
        Emulator.backToWorld();
        Emulator.tap(560, 400);
        CharacterSteps.waitFor(() -> MenuScreen.player.posY > 370 && !MenuScreen.player.moving, "near the boar");
        assertTrue("* reaches the boar", Emulator.targetActor(0x20000005));
        int hp = MenuScreen.player.hp;
        Emulator.press(Emulator.FIRE);
        CharacterSteps.waitFor(() -> MenuScreen.player.hp < hp && MenuScreen.player.stealth == 1, "struck, still one rebirth");
    }

    /** Sage Rui's "Rebirth" row, then the first way of rebirth (→1688). */
    private static void askForRebirth() throws Exception
    {
        Emulator.talkTo(0x3000000D);
        Emulator.press(Emulator.FIRE);
        assertTrue("rebirth screen", Emulator.waitForState(1146, 10000));
        assertEquals("Rebirth", Emulator.game().caption);
        Emulator.press(Emulator.FIRE);
    }
}
