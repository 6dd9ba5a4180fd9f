package IxviLix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import unnamed.MenuScreen;
import unnamed.OperationForm;

/**
 * Starts the MIDlet the way MicroEmulator's headless host does (in-memory record stores, the
 * system class loader so the test sees the MIDlet's own classes) and drives its canvas keys.
 */
final class Emulator
{
    /** Device key codes GameCanvas maps to its key masks. */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Emulator()
    {
    }

    static void start()
    {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "IxviLix.SwordMIDlet"});
    }

    static Displayable current()
    {
        return Display.getDisplay(SwordMIDlet.instance).getCurrent();
    }

    static GameCanvas canvas()
    {
        return SwordMIDlet.instance.displayable;
    }

    /** Presses and releases a key, leaving the main loop time to see it. */
    static void press(int keyCode) throws InterruptedException
    {
        GameCanvas canvas = canvas();
        canvas.keyPressed(keyCode);
        Thread.sleep(250);
        canvas.keyReleased(keyCode);
        Thread.sleep(250);
    }

    /** Waits until the engine shows the given state (screen id). */
    static boolean waitForState(int state, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end)
        {
            if (MenuScreen.phase == state)
            {
                return true;
            }
            Thread.sleep(50);
        }
        return MenuScreen.phase == state;
    }

    /** Starts the server stand-in in this JVM on 127.0.0.1:8014, the address /host.txt names. */
    static void startServer()
    {
        Thread thread = new Thread(() -> {
            try
            {
                server.GameServerStub.main(new String[0]);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the stand-in and the MIDlet; true once the title menu shows. */
    static boolean startAll() throws InterruptedException
    {
        startServer();
        start();
        return waitForState(12, 20000);
    }

    /** The engine the canvas drives. */
    static MenuScreen game() throws Exception
    {
        Field field = GameCanvas.class.getDeclaredField("menuScreen");
        field.setAccessible(true);
        return (MenuScreen) field.get(null);
    }

    /** Presses DOWN until the cursor of the menu on screen stands on the entry. */
    static void moveTo(int entry) throws Exception
    {
        for (int i = 0; i < 12 && game().cursor3 != entry; i++)
        {
            press(DOWN);
        }
    }

    /** Waits until an input form is on the display. */
    static OperationForm form(long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!(current() instanceof OperationForm) && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        return current() instanceof OperationForm ? (OperationForm) current() : null;
    }

    /** Fills the open form's text fields (item index, text, ...) and presses its OK command. */
    static OperationForm submit(Object... indexAndText) throws Exception
    {
        OperationForm form = form(5000);
        if (form == null)
        {
            throw new AssertionError("no input form on screen (state " + MenuScreen.phase + ")");
        }
        onEventThread(() -> {
            for (int i = 0; i < indexAndText.length; i += 2)
            {
                ((TextField) form.get((Integer) indexAndText[i])).setString((String) indexAndText[i + 1]);
            }
        });
        command(form, Command.OK);
        return form;
    }

    /**
     * Runs the action on the host's event thread, where it delivers commands and repaints (its
     * paint queue is not safe against a second thread's repaint), and waits for it.
     */
    static void onEventThread(Runnable action) throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Display.getDisplay(SwordMIDlet.instance).callSerially(() -> {
            try
            {
                action.run();
            }
            catch (Throwable e)
            {
                failure[0] = e;
            }
            done.countDown();
        });
        if (!done.await(5, TimeUnit.SECONDS))
        {
            throw new AssertionError("host event thread busy");
        }
        if (failure[0] != null)
        {
            throw new AssertionError(failure[0]);
        }
    }

    /** Fires the form's command of the given type (Command.OK, Command.BACK) as the host does. */
    static void command(OperationForm form, int type) throws Exception
    {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector<?> list = (Vector<?>) commands.invoke(form);
        for (int i = 0; i < list.size(); i++)
        {
            Command command = (Command) list.elementAt(i);
            if (command.getCommandType() == type)
            {
                onEventThread(() -> form.commandAction(command, form));
                Thread.sleep(250);
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    /**
     * Waits until the engine holds the text of the server's last 1303 tip; the dialog that shows
     * it is then closed with FIRE, as a player does (see closeTip).
     */
    static String waitForTip(String text, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!text.equals(game().placeholder) && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        closeTip();
        return game().placeholder;
    }

    /** Title entry 0 of a fresh phone: form 9, whose OK goes to state 39 (sends 1017). */
    static void register(String account, String password) throws Exception
    {
        moveTo(0);
        press(FIRE);
        submit(1, account, 2, password, 3, password);
    }

    /** Title entry 2 opens the account screen 1001. */
    static void openAccountScreen() throws Exception
    {
        moveTo(2);
        press(FIRE);
        if (!waitForState(1001, 5000))
        {
            throw new AssertionError("account screen");
        }
    }

    /** Account screen: entry 1 fills form 8, then entry 2 logs in (state 40 sends 1005). */
    static void logIn(String account, String password) throws Exception
    {
        openAccountScreen();
        press(UP);
        press(FIRE);
        submit(0, account, 1, password);
        press(FIRE);
    }

    /**
     * Logs in, picks the server (4) and enters with the first hero of the role list (5): its menu,
     * entry 0 "enter" (1607, awaited as 1850).
     */
    static void logInAndEnter(String account, String password) throws Exception
    {
        logIn(account, password);
        if (!waitForState(4, 20000))
        {
            throw new AssertionError("server list");
        }
        press(FIRE);
        if (!waitForState(5, 20000))
        {
            throw new AssertionError("role list");
        }
        press(FIRE);
        press(FIRE);
    }

    /** Register, then the server list (screen 4) reached through 1012/1013/1010. */
    static void registerToServerList(String account, String password) throws Exception
    {
        register(account, password);
        if (!waitForState(4, 20000))
        {
            throw new AssertionError("server list");
        }
    }

    /** A new account's first hero: from the title menu through the server list into the world. */
    static void enterWorldAsNewHero(String account, String password, String name) throws Exception
    {
        registerToServerList(account, password);
        press(FIRE);
        if (!waitForState(1005, 20000))
        {
            throw new AssertionError("create screen");
        }
        createRole(name);
        if (!waitForState(1100, 30000))
        {
            throw new AssertionError("in the world");
        }
        closeWelcome();
    }

    /** A level-1 hero is greeted by a notice (MenuScreen.dialogElem) that takes the next key: closes it. */
    static void closeWelcome() throws Exception
    {
        Field notice = MenuScreen.class.getDeclaredField("dialogElem");
        notice.setAccessible(true);
        for (int i = 0; i < 30 && notice.get(game()) == null; i++)
        {
            Thread.sleep(100);
        }
        if (notice.get(game()) != null)
        {
            press(FIRE);
        }
    }

    /** Create screen 1005: the name row (4) opens form 1, the left soft key and confirm 32 send 1614. */
    static void createRole(String name) throws Exception
    {
        moveTo(4);
        press(FIRE);
        submit(0, name);
        press(LEFT_SOFT);
        if (!waitForState(32, 5000))
        {
            throw new AssertionError("create confirmation");
        }
        press(FIRE);
    }

    /** Main menu (left soft key in the world), group "system" (last), its first entry: change role (1616). */
    static void changeRole() throws Exception
    {
        press(LEFT_SOFT);
        press(UP);
        press(FIRE);
        press(FIRE);
    }

    /**
     * Paints the canvas into an image and counts the pixels of the colour (0xRRGGBB). The engine
     * draws a frame once per main-loop step (paints in between leave the image blank), so this
     * paints until a frame comes out.
     */
    static int pixels(int colour) throws Exception
    {
        GameCanvas canvas = canvas();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int[] rgb = new int[width * height];
        for (int attempt = 0; attempt < 100; attempt++)
        {
            Image image = Image.createImage(width, height);
            onEventThread(() -> canvas.paint(image.getGraphics()));
            image.getRGB(rgb, 0, width, 0, 0, width, height);
            int count = 0;
            boolean drawn = false;
            for (int i = 0; i < rgb.length; i++)
            {
                drawn |= (rgb[i] & 0xFFFFFF) != 0xFFFFFF;
                if ((rgb[i] & 0xFFFFFF) == colour)
                {
                    count++;
                }
            }
            if (drawn)
            {
                return count;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no frame drawn");
    }

    /**
     * Paints the engine's screen once as the canvas does, on the host's event thread, while it
     * shows the state. The canvas swallows what a paint throws (and after 20 such frames falls
     * back to the screen before); here it fails the test.
     */
    static void paintScreen(int state) throws Exception
    {
        MenuScreen game = game();
        Image image = Image.createImage(canvas().getWidth(), canvas().getHeight());
        onEventThread(() -> {
            synchronized (game)
            {
                if (MenuScreen.phase != state)
                {
                    throw new AssertionError("state " + MenuScreen.phase + ", not " + state);
                }
                game.paintScene(image.getGraphics(), MenuScreen.treeRoot);
            }
        });
    }

    /** Waits until a frame on screen holds more than min pixels of the colour. */
    static boolean shows(int colour, int min, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (pixels(colour) <= min)
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }

    /**
     * Paints the canvas once and returns the texts drawn with drawString, a line each (empty when
     * no frame came out; see pixels).
     */
    static String texts() throws Exception
    {
        StringBuilder texts = new StringBuilder();
        J2SEMutableImage image = new J2SEMutableImage(canvas().getWidth(), canvas().getHeight());
        java.awt.Graphics2D awt = (java.awt.Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, image.getWidth(), image.getHeight());
        Graphics g = new J2SEDisplayGraphics(awt, image)
        {
            @Override
            public void drawString(String text, int x, int y, int anchor)
            {
                texts.append(text).append('\n');
                super.drawString(text, x, y, anchor);
            }
        };
        onEventThread(() -> canvas().paint(g));
        return texts.toString();
    }

    /** Taps the canvas where the world point (x, y) is on screen (MenuScreen's camera). */
    static void tap(int x, int y) throws InterruptedException
    {
        GameCanvas canvas = canvas();
        canvas.pointerPressed(x - MenuScreen.cameraX, y - MenuScreen.cameraY);
        Thread.sleep(100);
        canvas.pointerReleased(x - MenuScreen.cameraX, y - MenuScreen.cameraY);
        Thread.sleep(250);
    }

    /** Presses * (the next target) until the hero's target is the actor; false if never. */
    static boolean targetActor(int id) throws InterruptedException
    {
        for (int i = 0; i < 40 && MenuScreen.player.currentTarget != id; i++)
        {
            press('*');
        }
        return MenuScreen.player.currentTarget == id;
    }


    /** Presses a digit key (0-9): in a menu it picks the entry of that number. */
    static void digit(int n) throws InterruptedException
    {
        press('0' + n);
    }

    /** Backs out with the right soft key until the world (screen 1100) shows again. */
    static void backToWorld() throws Exception
    {
        for (int i = 0; i < 6 && !waitForState(1100, 1000); i++)
        {
            press(RIGHT_SOFT);
        }
        if (MenuScreen.phase != 1100)
        {
            throw new AssertionError("not back in the world (state " + MenuScreen.phase + ")");
        }
    }

    /** A new account's first hero in the world, the welcome notice closed. */
    static void enterWorld(String account, String name) throws Exception
    {
        enterWorldAsNewHero(account, "secret", name);
        backToWorld();
    }

    /** Targets the NPC with * and talks to it (centre key): its function list 1119. */
    static void talkTo(int npcId) throws Exception
    {
        if (!waitFor(() -> MenuScreen.cameraView.findSpriteById(npcId) != null, 5000))
        {
            throw new AssertionError("NPC " + Integer.toHexString(npcId) + " on the map");
        }
        if (!targetActor(npcId))
        {
            throw new AssertionError("* reaches NPC " + Integer.toHexString(npcId));
        }
        press(FIRE);
        if (!waitForState(1119, 10000))
        {
            throw new AssertionError("function list 1119 (state " + MenuScreen.phase + ")");
        }
    }

    /** A shorter key press than press: the main loop sees it within its frame. */
    static void key(int keyCode) throws InterruptedException
    {
        GameCanvas canvas = canvas();
        canvas.keyPressed(keyCode);
        Thread.sleep(150);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** In the popup menu on screen: moves down to the option and picks it. */
    static void choose(int option) throws Exception
    {
        for (int i = 0; i < 16 && (Integer) field(game(), "menuId") != option; i++)
        {
            key(DOWN);
        }
        if ((Integer) field(game(), "menuId") != option)
        {
            throw new AssertionError("popup option " + option + " (state " + MenuScreen.phase + ", popup "
                    + field(game(), "busy") + ", on " + field(game(), "menuId") + ")");
        }
        key(FIRE);
    }

    interface Check
    {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds. */
    static boolean waitFor(Check check, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /** A field the tests can't name, of the object or its superclasses (of the class, for a static one). */
    static Object field(Object owner, String name)
    {
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); type != null;
                type = type.getSuperclass())
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner instanceof Class ? null : owner);
            }
            catch (NoSuchFieldException e)
            {
                continue;
            }
            catch (IllegalAccessException e)
            {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** From the world through the role list (5) and the server list (4) back to the title (12). */
    static void toTitle() throws Exception
    {
        changeRole();
        if (!waitForState(5, 10000))
        {
            throw new AssertionError("role list");
        }
        press(RIGHT_SOFT);
        if (!waitForState(4, 10000))
        {
            throw new AssertionError("server list");
        }
        press(RIGHT_SOFT);
        if (!waitForState(12, 5000))
        {
            throw new AssertionError("title");
        }
    }

    /** Main menu (left soft key), the system group (last row), its entry of that number. */
    static void systemMenu(int entry) throws Exception
    {
        press(LEFT_SOFT);
        press(UP);
        press(FIRE);
        digit(entry);
    }
    /**
     * Starts the MIDlet again in the same emulator, which keeps its record stores, as the phone
     * does when the player opens the game once more after quitting; true once its title menu shows.
     */
    static boolean restart() throws Exception
    {
        Field common = org.microemu.app.Common.class.getDeclaredField("instance");
        common.setAccessible(true);
        MenuScreen.phase = 0;                 // the state the quit MIDlet left
        ((org.microemu.app.Common) common.get(null)).initMIDlet(true);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            if (SwordMIDlet.instance != null && SwordMIDlet.instance.displayable != null && MenuScreen.phase == 12)
            {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * The stand-in's 1303 tips come in kind 2, a dialog panel that closes after 5 s or at FIRE, a
     * soft key or a digit key, which it takes. Closes it when it shows, so the next key reaches
     * the screen.
     */
    static boolean closeTip() throws Exception
    {
        long end = System.currentTimeMillis() + 2000;
        while (game().dialogElemB == null && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        if (game().dialogElemB == null)
        {
            return false;
        }
        press(FIRE);
        return true;
    }
}
