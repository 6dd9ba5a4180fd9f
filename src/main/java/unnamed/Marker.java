/*
 * Decodes one marker record from a byte array, reading its fields in a fixed order and returning
 * the number of bytes consumed so the caller can step to the next record.
 */
package unnamed;

public final class Marker {
    byte type;
    int code;
    String text;
    byte colour;
    byte shape;
    byte size;
    boolean visible;
    int x;
    int y;

    public final int readFrom(byte[] bs, int i) {
        int start = i;
        // The type byte is only present in the stream when type is still 0, so a marker whose type
        // was set beforehand starts directly at its 4-byte code.
        if (this.type == 0) {
            this.type = bs[i++];
        }
        this.code = ByteReader.readLittleEndianInt(bs, i, 4);
        i += 4;
        int textLen;
        // A zero length reads no text, which leaves any earlier text value in place rather than
        // clearing it.
        if ((textLen = bs[i++] & 255) > 0) {
            this.text = ByteReader.decodeUtf16(bs, i, textLen);
        }
        i += textLen;
        this.colour = bs[i++];
        this.shape = bs[i++];
        this.size = bs[i++];
        this.visible = bs[i++] == 1;
        // Only type 3 carries two extra 4-byte coordinates, so its records are 8 bytes longer.
        if (this.type == 3) {
            this.x = ByteReader.readLittleEndianInt(bs, i, 4);
            i += 4;
            this.y = ByteReader.readLittleEndianInt(bs, i, 4);
            i += 4;
        }
        return i - start;
    }

    public final void clearText() {
        this.text = null;
    }
}
