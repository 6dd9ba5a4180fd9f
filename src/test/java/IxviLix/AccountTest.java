package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.OperationForm;

public class AccountTest
{
    @Test
    public void registers() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.press(Emulator.FIRE);
        OperationForm form = Emulator.form(5000);
        Emulator.fill(form, 1, "tester", 2, "secret", 3, "secret");
        Emulator.command(form, Command.OK);
        assertTrue("server list", Emulator.waitForState(4, 20000));
        Emulator.press(Emulator.FIRE);
        assertTrue("create", Emulator.waitForState(1005, 20000));
        MenuScreen game = Emulator.game();
        Thread.sleep(500);
        System.out.println("DBG c3=" + game.cursor3 + " pk=" + MenuScreen.pendingKind + " err=" + MenuScreen.statusText2 + " " + MenuScreen.hintText);
        for (int i = 0; i < 8 && game.cursor3 != 4; i++) Emulator.press(Emulator.DOWN);
        System.out.println("DBG c3=" + game.cursor3 + " pk=" + MenuScreen.pendingKind + " err=" + MenuScreen.statusText2 + " " + MenuScreen.hintText);
        Emulator.press(Emulator.FIRE);
        form = Emulator.form(5000);
        Emulator.fill(form, 0, "Hero");
        Emulator.command(form, Command.OK);
        Emulator.press(Emulator.LEFT_SOFT);
        System.out.println("DBG phase=" + MenuScreen.phase + " c3=" + game.cursor3);
        Emulator.press(Emulator.FIRE);
        assertTrue("world", Emulator.waitForState(1100, 30000));
        Thread.sleep(3000);
        System.out.println("DBG map=" + unnamed.TileMap.mapName + " w=" + MenuScreen.mapData.mapPixelWidth + " h=" + MenuScreen.mapData.mapPixelHeight + " player=" + MenuScreen.player.name + " x=" + MenuScreen.player.posX + "," + MenuScreen.player.posY + " err=" + MenuScreen.statusText2 + " | " + MenuScreen.hintText);
    }
}
