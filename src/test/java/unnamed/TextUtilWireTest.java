package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The wire's numbers and texts: big-endian ints, UTF-16 with a byte order mark. */
public class TextUtilWireTest
{
    @Test
    public void intsAreBigEndianAndTruncatedToTheirLength()
    {
        byte[] data = new byte[4];
        TextUtil.writeInt(0x10203, 2, data, 1);
        assertArrayEquals(new byte[] {0, 2, 3, 0}, data);
        assertEquals(0x0203, TextUtil.readInt(data, 1, 2));
        assertEquals(-2, TextUtil.readInt(new byte[] {-1, -1, -1, -2}, 0, 4));
    }

    @Test
    public void textsRoundTripThroughUtf16WithAByteOrderMark()
    {
        String text = "H\u00e9\u4e2d";
        byte[] utf16 = TextUtil.encodeUtf16(TextUtil.encodeUtf8(text), 0, -1);
        assertArrayEquals(new byte[] {-2, -1, 0, 'H', 0, (byte) 0xE9, 0x4E, 0x2D}, utf16);
        assertEquals(text, TextUtil.decodeUtf16(utf16, 0, utf16.length));
        // Any other mark reads little-endian; an empty range is no text at all.
        assertEquals("Hi", TextUtil.decodeUtf16(new byte[] {-1, -2, 'H', 0, 'i', 0}, 0, 6));
        assertNull(TextUtil.decodeUtf16(utf16, 0, 0));
    }
}
