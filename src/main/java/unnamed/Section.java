/*
 * Decodes a section record from bytes: fixed header fields, then a counted list of named entries,
 * then a counted list of child items. One index advances past every field in order. The method
 * returns the total number of bytes consumed, so the caller can move on to the next record.
 */
package unnamed;

public final class Section {
    public Item2[] children;
    public String title;
    public byte flags;
    public int count;
    public int x;
    public int y;
    public byte code;
    public int weight;
    private Item2[] entries;

    public final int readFrom(byte[] bs, int i) {
        int start = i;
        this.count = TextUtil.readInt(bs, i, 2);
        i += 2;
        // Unsigned 1-byte title length, unlike the 2-byte label length below.
        int titleLen = bs[i++] & 255;
        this.title = TextUtil.decodeUtf16(bs, i, titleLen);
        i += titleLen;
        int labelLen = TextUtil.readInt(bs, i, 2);
        i += 2;
        // The label is decoded but not stored; its bytes are still skipped so that the following
        // fields stay aligned.
        TextUtil.decodeUtf16(bs, i, labelLen);
        i += labelLen;
        this.flags = bs[i++];
        this.x = TextUtil.readInt(bs, i, 2);
        i += 2;
        this.y = TextUtil.readInt(bs, i, 2);
        i += 2;
        this.code = bs[i++];
        this.weight = TextUtil.readInt(bs, i, 4);
        i += 4;
        byte entryCount;
        // The entry count is a signed byte, so a value above 127 reads as negative and no entries
        // are created.
        if ((entryCount = bs[i++]) > 0) {
            this.entries = new Item2[entryCount];
            // Entries are filled from the last index downward, so the first entry in the stream
            // ends up at the highest index.
            while (--entryCount >= 0) {
                this.entries[entryCount] = new Item2();
                this.entries[entryCount].uid = TextUtil.readInt(bs, i, 4);
                i += 4;
                int nameLen = bs[i++] & 255;
                this.entries[entryCount].name = TextUtil.decodeUtf16(bs, i, nameLen);
                i += nameLen;
                this.entries[entryCount].iconCode = (short) TextUtil.readInt(bs, i, 2);
                i += 2;
                this.entries[entryCount].count = (short) TextUtil.readInt(bs, i, 2);
                i += 2;
            }
        }
        byte childCount;
        // The child count uses the same signed-byte rule, but children are stored in stream order.
        if ((childCount = bs[i++]) > 0) {
            this.children = new Item2[childCount];
            for (int k = 0; k < childCount; k++) {
                this.children[k] = new Item2();
                int p4;
                // Each child reads its section 4 data, then section 2, then a 4-byte sell price.
                // readProperties returns the bytes it consumed.
                i = (p4 = i + this.children[k].readProperties(bs, i, (byte) 4, 0)) + this.children[k].readProperties(bs, p4, (byte) 2, 0);
                this.children[k].sellPrice = TextUtil.readInt(bs, i, 4);
                i += 4;
            }
        }
        return i - start;
    }
}
