/*
 * Decodes a titled section with its ItemRecords and draws its name coloured by kind. In extended
 * mode parse reads the whole section and builds the records; otherwise it re-parses an existing
 * record in place, so an extended parse must come first. Both modes return the bytes consumed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabeledSection {

    int timestamp;
    String name;
    byte kind;
    short[] values;
    boolean hasExtra;
    ItemRecord[] records;
    Sprite[] entries;

    public final int parse(byte[] data, int off, boolean extended) {
        int byteCount = off;
        this.timestamp = TextUtil.readLittleEndianInt(data, off, 4);
        off += 4;
        if (extended) {
            // skips an unused 4-byte field
            off += 4;
            // The name has a 1-byte length; the next two strings, with 2-byte and 1-byte lengths,
            // are stepped over.
            int nameLen = data[off++] & 255;
            this.name = TextUtil.decodeUtf16(data, off, nameLen);
            off += nameLen;

            nameLen = TextUtil.readLittleEndianInt(data, off, 2);
            off += 2;

            TextUtil.decodeUtf16(data, off, nameLen);
            off += nameLen;
            nameLen = data[off++] & 255;
            TextUtil.decodeUtf16(data, off, nameLen);
            off += nameLen;
            this.kind = data[off++];
            this.hasExtra = data[off++] != 0;

            int count;
            if ((count = data[off++] & 255) > 0) {
                this.values = new short[count];

                for (int i = 0; i < count; ++i) {
                    this.values[i] = (short) TextUtil.readLittleEndianInt(data, off, 2);
                    off += 2;
                }
            }

            // records is replaced only when the count is positive.
            if ((count = data[off++] & 255) > 0) {
                this.records = new ItemRecord[count];
            }

            int i;
            for (i = 0; i < count; ++i) {
                this.records[i] = new ItemRecord(this);
                off += this.records[i].parse(data, off);
            }
        } else {
            // update only the record whose id matches
            byte slot = data[off];

            // slot is peeked without advancing off, because ItemRecord.parse reads the same byte
            // as primary; with no match this form reports 4 bytes.
            for (int i = 0; i < this.records.length; ++i) {
                if (this.records[i].primary == slot) {
                    off += this.records[i].parse(data, off);
                }
            }
        }

        return off - byteCount;
    }

    public final int drawLabel(Graphics g, int x, int y, int w) {
        int color = TextUtil.colorForLevel(this.kind);
        String c = Integer.toHexString(color);
        // Wraps name in a colour tag from colorForLevel and returns the drawn width.
        int width = TextUtil.drawTextWithColor(g, new StringBuffer().append("<w cl=\"0x").append(c).append("\"").append(">").append(this.name).append("</w>").toString(), x, y, 0, 20);
        return width;
    }
}
