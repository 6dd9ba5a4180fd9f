/*
 * Decodes a scheduled event and returns the bytes consumed. The layout is a 4-byte serial, a
 * 2-byte level, a length-prefixed title, an active byte (only 1 means true), a duration and a body
 * with a 2-byte length, 14 bytes plus both texts.
 */
package unnamed;

public final class ScheduledEvent {

    short level;
    short[] slots;
    boolean active;
    long durationMillis;
    String title, body;
    byte kind;
    int serial;


    public final int parse(byte[] data, int off) {
        int byteCount = off;
        serial = TextUtil.readLittleEndianInt(data, off, 4);
        off += 4;
        level = (short) TextUtil.readLittleEndianInt(data, off, 2);
        off += 2;
        int nameLen = data[off++] & 255;


        title = TextUtil.decodeUtf16(data, off, nameLen);
        off += nameLen;
        active = data[off++] == 1;
        // duration is sent in seconds
        durationMillis = (long) TextUtil.readLittleEndianInt(data, off, 4) * 1000L;
        off += 4;

        int bodyLen = TextUtil.readLittleEndianInt(data, off, 2);
        off += 2;
        body = TextUtil.decodeUtf16(data, off, bodyLen);
        off += bodyLen;
        return off - byteCount;
    }
}
