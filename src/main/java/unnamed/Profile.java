/*
 * Decodes a profile record: a 1-byte id, two length-prefixed UTF-16 names, a 2-byte level stored
 * as decimal text, and then the rank and mode bytes. It returns the number of bytes consumed.
 */
package unnamed;

public final class Profile {
    int id;
    String firstName;
    String lastName;
    String level;
    byte rank;
    byte mode;

    public final int readFrom(byte[] bs, int i) {
        int start = i;
        this.id = bs[i++] & 255;
        int firstLen = bs[i++] & 255;
        this.firstName = ByteReader.decodeUtf16(bs, i, firstLen);
        i += firstLen;
        int lastLen = bs[i++] & 255;
        this.lastName = ByteReader.decodeUtf16(bs, i, lastLen);
        i += lastLen;
        this.level = Integer.toString(ByteReader.readLittleEndianInt(bs, i, 2));
        i += 2;
        this.rank = bs[i++];
        this.mode = bs[i++];
        return i - start;
    }
}
