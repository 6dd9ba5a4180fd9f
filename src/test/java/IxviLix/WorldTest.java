package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.OperationForm;
import unnamed.TileMap;

/** Jobs 3-5: choose the server, create a character (an empty name is caught), enter the world. */
public class WorldTest
{
    @Test
    public void choosesTheServerCreatesAHeroAndShowsItOnTheMap() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.registerToServerList("tester", "secret");
        Emulator.press(Emulator.FIRE);
        assertTrue("loading screen", Emulator.waitForState(41, 5000));
        // 1606 lists no role yet: the create screen.
        assertTrue("create screen", Emulator.waitForState(1005, 20000));

        // An empty name: form 1 keeps itself open, and "create" without a name stays here.
        Emulator.moveTo(4);
        Emulator.press(Emulator.FIRE);
        OperationForm form = Emulator.submit(0, "");
        assertSame("form 1 stays", form, Emulator.current());
        Emulator.command(form, Command.BACK);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(1005, MenuScreen.phase);
        assertNotNull("\"enter a name\" message", Emulator.game().dialogElemB);
        Emulator.press(Emulator.FIRE);

        Emulator.createRole("Hero");
        assertTrue("in the world", Emulator.waitForState(1100, 30000));
        assertEquals("Stand-in Plain", TileMap.mapName);
        assertEquals("Hero", MenuScreen.player.name);
        assertSame("hero among the map's sprites", MenuScreen.player,
                MenuScreen.cameraView.findSpriteById(MenuScreen.player.id));
        // On screen: the ground and the road the stand-in's map fills, and the hero's name label
        // (yellow for the own hero; the art itself is blank).
        assertTrue("ground", Emulator.shows(0x4A6B3A, 1000, 5000));
        assertTrue("road", Emulator.shows(0x9C8A62, 100, 5000));
        assertTrue("hero's name", Emulator.shows(0xFFFF00, 0, 5000));
    }
}
