package IxviLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import unnamed.OperationForm;
import unnamed.Player;

/** Job 42: a support question (form 12, →1841) is kept by the stand-in and answered in the help centre (→1836, →1838). */
public class SupportTest
{
    @Test
    public void questionIsKeptAndItsAnswerListed() throws Exception
    {
        assertTrue("title menu", Emulator.startAll());
        Emulator.enterWorldAsNewHero("tester", "secret", "Hero");

        // Main menu, system group (last row), entry 3: support, form 12.
        Emulator.systemMenu(3);
        // An empty question: the form stays and nothing is sent.
        OperationForm form = Emulator.submit(1, "");
        assertSame("form 12 stays", form, Emulator.current());
        assertTrue(questions().isEmpty());
        Emulator.submit(1, "My horse ran off");
        assertEquals("Question No. 1 sent. Its answer is in the help centre.",
                Emulator.waitForTip("Question No. 1 sent. Its answer is in the help centre.", 5000));
        assertEquals("My horse ran off", questions().get(0));
        Emulator.backToWorld();

        // Function menu (right soft key), help centre: the stand-in's page, then the question.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.digit(1);
        assertTrue("help centre", Emulator.waitForState(1210, 5000));
        Player list = Emulator.game().config;
        assertEquals(2, list.getChildren().size);
        assertEquals("My horse ran off", text(list.getChildren().items[1], "name"));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("the question's page", Emulator.waitForState(1211, 5000));
        String answer = text(Emulator.game().config, "value");
        assertTrue(answer, answer.startsWith("Question No. 1 (Recharge) from Hero was received at "));
    }

    /** The question texts the stand-in keeps (SystemArea.byRole), read through reflection. */
    static List<String> questions() throws Exception
    {
        List<String> texts = new ArrayList<String>();
        for (Object desk : ((Map<?, ?>) Emulator.field(Class.forName("server.SystemArea"), "byRole")).values())
        {
            for (Object question : (List<?>) Emulator.field(desk, "questions"))
            {
                texts.add((String) Emulator.field(question, "text"));
            }
        }
        return texts;
    }

    static String text(Object node, String field) throws Exception
    {
        Field f = Player.class.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(node);
    }
}
