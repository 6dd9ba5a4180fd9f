/*
 * Reads one fixed-order record from a byte buffer into an Item2, filling both inherited item
 * fields and its own owner, index and value fields.
 */
package unnamed;

public final class SaveSlot extends Item2
{

    public SaveSlot()
    {
        ownerId = 0;
        index = 0;
        currentValue = 0;
        maxValue = 0;
        extraValue = 0;
        flags = 0;
    }

    public final int readRecord(byte data[], int offset)
    {
        // Layout: ownerId, uid, name with one-byte length, iconCode, type, rarity, count, one
        // skipped byte, index, currentValue, maxValue, extraValue, flags; 33 bytes plus the name,
        // so a 6-byte name gives 39, which is returned.
        int start = offset;
        ownerId = TextUtil.readInt(data, offset, 4);
        offset += 4;
        uid = TextUtil.readInt(data, offset, 4);
        offset += 4;
        int nameLength = data[offset++] & 0xff;
        name = TextUtil.decodeUtf16(data, offset, nameLength);
        offset += nameLength;
        iconCode = (short)TextUtil.readInt(data, offset, 2);
        offset += 2;
        type = data[offset++];
        rarity = data[offset++];
        count = (short)TextUtil.readInt(data, offset, 2);
        offset += 2;
        offset++;
        index = TextUtil.readInt(data, offset, 4);
        offset += 4;
        currentValue = TextUtil.readInt(data, offset, 4);
        offset += 4;
        maxValue = TextUtil.readInt(data, offset, 4);
        offset += 4;
        extraValue = TextUtil.readInt(data, offset, 4);
        offset += 4;
        flags = data[offset++];
        return offset - start;
    }

    int ownerId;
    int index;
    int currentValue;
    int maxValue;
    int extraValue;
    byte flags;
}
