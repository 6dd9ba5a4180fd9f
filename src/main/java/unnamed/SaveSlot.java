package unnamed;

public final class SaveSlot extends LabelPart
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
        int start = offset;
        ownerId = ByteUtil.readInt(data, offset, 4);
        offset += 4;
        id = ByteUtil.readInt(data, offset, 4);
        offset += 4;
        int nameLength = data[offset++] & 0xff;
        name = ByteUtil.readString(data, offset, nameLength);
        offset += nameLength;
        iconId = (short)ByteUtil.readInt(data, offset, 2);
        offset += 2;
        category = data[offset++];
        quality = data[offset++];
        level = (short)ByteUtil.readInt(data, offset, 2);
        offset += 2;
        // One byte between level and index is skipped.
        offset++;
        index = ByteUtil.readInt(data, offset, 4);
        offset += 4;
        currentValue = ByteUtil.readInt(data, offset, 4);
        offset += 4;
        maxValue = ByteUtil.readInt(data, offset, 4);
        offset += 4;
        extraValue = ByteUtil.readInt(data, offset, 4);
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
