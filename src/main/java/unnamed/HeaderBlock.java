/*
 * Reads a signed 16-bit value, skips a block sized by a length byte plus two, reads a 16-bit tail
 * and returns the bytes consumed, so a length byte of 3 gives 2+1+5+2 = 10.
 */
package unnamed;

public final class HeaderBlock {
    byte tag;
    int shortValue;
    int tailValue;

    public final int parse(byte[] data, int off) {
        int startByte = off;
        this.shortValue = (short) TextUtil.readInt(data, off, 2);
        off += 2;
        // skipped block: length byte plus two extra bytes
        int len = 2 + (data[off++] & 0xFF);
        off += len;
        this.tailValue = TextUtil.readInt(data, off, 2);
        off += 2;
        return off - startByte;
    }
}
