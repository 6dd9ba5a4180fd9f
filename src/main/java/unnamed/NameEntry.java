/*
 * Parses one fixed-order entry from a byte buffer and returns its size so callers can step to the
 * next entry.
 */
package unnamed;

public final class NameEntry
{

    public NameEntry() {
    }

    public final int readEntry(byte data[], int offset) {
        // Layout: code (2), title with one-byte length, description with two-byte length, tier,
        // subtype, expireTime (4), four skipped bytes, then a two-byte length and that many raw
        // extra bytes.
        int start = offset;
        code = TextUtil.readInt(data, offset, 2);
        offset += 2;
        int titleLength = data[offset++] & 0xff;
        title = TextUtil.decodeUtf16(data, offset, titleLength);
        offset += titleLength;
        int descriptionLength = TextUtil.readInt(data, offset, 2);
        offset += 2;
        description = TextUtil.decodeUtf16(data, offset, descriptionLength);
        offset += descriptionLength;
        tier = data[offset++];
        subtype = data[offset++];
        expireTime = TextUtil.readInt(data, offset, 4);
        offset += 4;
        offset += 4;
        int extraLength = TextUtil.readInt(data, offset, 2);
        offset += 2;
        // A zero extra length leaves extra as it was, null for a fresh entry.
        if(extraLength > 0) {
            extra = new byte[extraLength];
            System.arraycopy(data, offset, extra, 0, extraLength);
            offset += extraLength;
        }
        return offset - start;
    }

    int code;
    String title;
    String description;
    byte tier;
    byte subtype;
    int expireTime;
    byte extra[];
}
