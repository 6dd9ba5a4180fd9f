package unnamed;

// A record read from a server packet; which parts are present depends on the flags.
public final class DataRecord
{
    int recordId;

    byte flagBits;

    String secondaryName;

    short shortValueA;

    short shortValueB;

    int timeValue;

    String primaryName;

    byte typeA;

    byte typeB;

    String label;

    int intValue;

    Item2 child;

    int extraValue;

    int trailerValue;

    // Set once the flag 4 block has been read.
    boolean complete;

    // Reads the record from data at offset and returns the number of bytes used.
    public final int deserialize(final byte[] data, int offset, final int count)
    {
        final int startOffset;
        startOffset = offset;

        // Layout:
        //   count <= 0: the record starts with its 4-byte id.
        //   count < 0:  a flags byte follows; otherwise the low byte of count is the flags.
        //   flags & 1:  state byte
        //   flags & 2:  time, primary name, two type bytes, secondary name, short value
        //   flags & 4:  short value, label, int value, child entries, extra value
        //               and, if the data is long enough, a trailing int
        if (count <= 0)
        {
            // startOffset still equals offset here.
            recordId = TextUtil.readInt(data, startOffset, 4);
            offset += 4;
        }
        // Examples: count 0 reads only the id and returns 4; count -1 reads the id and a flags
        // byte; count 6 skips the id and uses flags 2 and 4.
        byte selector;

        // A negative count means the flags byte is read from the data.
        if ((selector = (byte)count) < 0)
        {
            selector = data[offset++];
        }

        if ((selector & 0x01) != 0)
        {
            flagBits = (byte)(data[offset++]);

            // Without bit 2 in the state byte the flag 4 values are cleared; a flag 4 block later
            // in this call sets them again.
            if ((flagBits & 2) == 0)
            {
                intValue = 0;
                child = null;
                extraValue = 0;
            }
        }
        int strLen = 0;

        // Name lengths are unsigned bytes, 0 to 255, and count bytes of data.
        if ((selector & 0x02) != 0)
        {
            timeValue = TextUtil.readInt(data, offset, 4);
            offset += 4;

            // <byte> primaryName length, then name
            strLen = data[offset++] & 0xFF;
            primaryName = TextUtil.decodeUtf16(data, offset, strLen);
            offset += strLen;
            typeA = (byte)data[offset++];
            typeB = (byte)data[offset++];

            // <byte> secondaryName length, then name
            strLen = data[offset++] & 0xFF;
            secondaryName = TextUtil.decodeUtf16(data, offset, strLen);
            offset += strLen;

            // Only the low 16 bits are kept.
            shortValueA = (short)TextUtil.readInt(data, offset, 2);
            offset += 2;
        }

        if ((selector & 0x04) != 0)
        {
                intValue = 0;
                child = null;
                extraValue = 0;

                shortValueB = (short)TextUtil.readInt(data, offset, 2);
                offset += 2;

                // <short> label length, then label
                int labelLen;
                labelLen = TextUtil.readInt(data, offset, 2);
                offset += 2;

                label = TextUtil.decodeUtf16(data, offset, labelLen);
                offset += labelLen;

                intValue = TextUtil.readInt(data, offset, 4);
                offset += 4;

                int rawEquipByte;
                int slot;
                rawEquipByte = data[offset++] & 0xFF;

                // The counter drops by two on each pass.
                for (slot = rawEquipByte; slot > 0; slot--)
                {
                        // A count byte of 5 gives three passes (5, 3, 1), and 4 gives two. Each
                        // nonzero entry replaces child, so only the last one is kept.
                        slot--;

                        // Slot 0 means no entry follows.
                        int slotIndex;
                        slotIndex = data[offset++] & 0xFF;

                        if (slotIndex != 0)
                        {
                                child = new Item2();
                                offset += child.readProperties(data, offset, (byte)4, 0);
                                child.slot = (short)slotIndex;
                        }
                }

                extraValue = TextUtil.readInt(data, offset, 4);
                offset += 4;

                complete = true;

                // The trailing int is optional.
                if (data.length >= offset + 4)
                {
                    // Checked against the end of the whole array. When absent, trailerValue keeps
                    // its previous value.
                    trailerValue = TextUtil.readInt(data, offset, 4);
                    offset += 4;
                }
        }
        // Bytes consumed, including the id and flags byte when they were read.
        return offset - startOffset;
    }
}
