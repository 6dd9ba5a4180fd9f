/*
 * Checks ObjectList's insert, removeAt and removeObject against its items array and size: an
 * insert past the end is dropped, a removal past the end gives null, and emptying the list leaves
 * items null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ObjectListTest
{
    /**
     * Joins only the first size entries of items, in order.
     */
    private static String join(ObjectList list)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size; i++)
        {
            sb.append(list.items[i]);
        }
        return sb.toString();
    }

    @Test
    public void insertAndRemoveKeepOrderInBothHalves()
    {
        ObjectList list = new ObjectList();
        for (int i = 0; i < 6; i++)
        {
            list.add(String.valueOf(i));
        }
        list.insert("a", 1);
        list.insert("b", 6);
        // With eight entries, index 99 is past the end, and the expected string shows nothing was
        // added.
        list.insert("c", 99);
        assertEquals("0a1234b5", join(list));
        assertEquals("a", list.removeAt(1));
        assertEquals("b", list.removeAt(5));
        // After the two removals six entries remain, so index 6 is one past the end.
        assertNull(list.removeAt(6));
        list.removeObject("3");
        assertEquals("01245", join(list));
        while (list.size > 0)
        {
            list.removeAt(0);
        }
        assertNull(list.items);
    }
}
