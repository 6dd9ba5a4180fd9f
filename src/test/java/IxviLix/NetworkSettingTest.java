package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.OperationForm;
import unnamed.PacketConnection;

/**
 * Job 4: the account screen's network setting (form 17) saves the chosen network type to RMS
 * "set" (UNINET: no proxy), and the next start reads it back; with CMNET (no proxy either) the
 * player logs in.
 */
public class NetworkSettingTest
{
    /** Byte 28 of RMS "set": the settings flags, bit 0 the proxy (TextUtil.saveSettings). */
    static int savedFlags() throws Exception
    {
        int[] flags = new int[1];
        Emulator.onEventThread(() -> {
            try
            {
                RecordStore store = RecordStore.openRecordStore("set", false);
                flags[0] = store.getRecord(1)[28];
                store.closeRecordStore();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        return flags[0];
    }

    @Test
    public void networkTypeIsSavedAndReadBack() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        assertTrue("proxy on by default", PacketConnection.useProxy);
        assertEquals(1, savedFlags() & 1);

        // Account screen, lower left (entry 4): network setting, form 17. A fresh phone's cursor
        // stands on entry 3: left, then down.
        Emulator.openAccountScreen();
        Emulator.press(-3);
        Emulator.press(Emulator.DOWN);
        assertEquals(4, Emulator.game().cursor3);
        Emulator.press(Emulator.FIRE);
        OperationForm form = Emulator.form(5000);
        ChoiceGroup types = (ChoiceGroup) form.get(0);
        assertEquals("CMNET(当前)", types.getString(0));
        Emulator.onEventThread(() -> types.setSelectedIndex(2, true));
        Emulator.command(form, Command.OK);
        assertFalse("UNINET goes without the proxy", PacketConnection.useProxy);
        assertEquals("saved", 0, savedFlags() & 1);

        // Quit and start again; the setting comes back from RMS.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("title", Emulator.waitForState(12, 5000));
        Emulator.moveTo(8);
        Emulator.press(Emulator.FIRE);
        assertNull("quit", SwordMIDlet.instance);
        PacketConnection.useProxy = true;           // what a new process starts with
        assertTrue("started again", Emulator.restart());
        assertFalse("read back from RMS", PacketConnection.useProxy);

        // CMNET also goes without the proxy, straight to the server address /server.txt names.
        Emulator.openAccountScreen();
        Emulator.press(-3);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        OperationForm cmnet = Emulator.form(5000);
        Emulator.onEventThread(() -> ((ChoiceGroup) cmnet.get(0)).setSelectedIndex(0, true));
        Emulator.command(cmnet, Command.OK);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("title", Emulator.waitForState(12, 5000));
        Emulator.registerToServerList("direct", "secret");
        assertFalse("reached directly, not through the relay", PacketConnection.useProxy);
    }
}
