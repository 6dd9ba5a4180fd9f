package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

public class TitleMenuTest
{
    @Test
    public void startsAtTitleMenuWhoseEntriesOpenAndClose() throws Exception
    {
        Emulator.start();
        assertTrue("title menu", Emulator.waitForState(12, 20000));
        // A fresh phone has no saved login: the cursor starts on "register", "continue" and
        // entry 3 are hidden, so two steps down reach Help.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("help", Emulator.waitForState(14, 5000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back from help", Emulator.waitForState(12, 5000));
        // Help, repair, account security, then About.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("about", Emulator.waitForState(13, 5000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back from about", Emulator.waitForState(12, 5000));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Thread.sleep(1500);
        assertNull("exit leaves through quitApp", SwordMIDlet.instance);
        assertEquals(12, MenuScreen.phase);
    }
}
