/*
 * Decodes one item record from little-endian bytes and returns the bytes read, so a caller can
 * step to the next record. Besides the fixed fields it reads equipment entries and id/value
 * bonuses, and it turns positive bonuses into description as %G(id,value) markers.
 */
package unnamed;

public final class ItemRecord {

    byte primary;
    byte secondary;
    long startTime;
    long endTime;
    int maxValue;
    int minValue;

    EquipItem[] entries;

    private byte[][] payloads;
    private int bonusValue;
    String description;

    public ItemRecord(LabeledSection section) {
    }

    /**
     * The fixed part is 26 bytes, so a record with no entries or bonuses takes 26+1+1+4 = 32. Each
     * entry adds 9 bytes plus its name length, and each bonus adds 5.
     */
    public final int parse(byte[] data, int off) {
        int byteCount = off;
        this.primary = data[off++];
        this.secondary = data[off++];
        this.startTime = TextUtil.readLittleEndianLong(data, off, 8);
        off += 8;
        this.endTime = TextUtil.readLittleEndianLong(data, off, 8);
        off += 8;
        this.minValue = TextUtil.readLittleEndianInt(data, off, 4);
        off += 4;
        this.maxValue = TextUtil.readLittleEndianInt(data, off, 4);
        off += 4;

        int entryCount;
        int nameLen;
        // A zero count leaves entries as it was.
        if ((entryCount = data[off++] & 255) > 0) {
            this.entries = new EquipItem[entryCount];

            for (int i = 0; i < entryCount; ++i) {
                this.entries[i] = new EquipItem();
                this.entries[i].id = TextUtil.readLittleEndianInt(data, off, 4);
                off += 4;
                nameLen = data[off++] & 255;
                this.entries[i].name = TextUtil.decodeUtf16(data, off, nameLen);
                off += nameLen;
                this.entries[i].typeFlags = (short) TextUtil.readLittleEndianInt(data, off, 2);
                off += 2;
                this.entries[i].quality = (short) TextUtil.readLittleEndianInt(data, off, 2);
                off += 2;
            }
        }

        int payloadCount = data[off++] & 255;
        this.description = null;
        if (payloadCount > 0) {
            this.payloads = new byte[payloadCount][];

            // each payload is one id byte followed by a 4-byte value
            while (payloadCount > 0) {
                // payloads fills from the last index down, while description is built in read
                // order.
                this.payloads[payloadCount - 1] = new byte[5];
                System.arraycopy(data, off, this.payloads[payloadCount - 1], 0, 5);
                // The id byte is signed, so ids from 128 up print as negatives.
                byte in = data[off++];
                int value = TextUtil.readLittleEndianInt(data, off, 4);
                off += 4;
                if (value > 0) {
                    if (this.description == null) {
                        this.description = "";
                    }

                    // Example: bonuses (3,20) and (5,0) with bonusValue 7 give '%G(3,20),
                    // %G(100,7)'. With bonusValue 0 the string would end in ', ', and with nothing
                    // positive it stays null.
                    this.description = new StringBuffer().append(this.description).append("%G(").append(in).append(",").append(value).append(")").toString();
                    this.description = new StringBuffer().append(this.description).append(", ").toString();
                }

                --payloadCount;
            }
        }

        this.bonusValue = TextUtil.readLittleEndianInt(data, off, 4);
        off += 4;
        if (this.bonusValue > 0) {
            if (this.description == null) {
                this.description = "";
            }

            // The final bonus uses id 100 and gets no separator.
            this.description = new StringBuffer().append(this.description).append("%G(100,").append(this.bonusValue).append(")").toString();
        }

        return off - byteCount;
    }
}
