/*
 * Holds one member record parsed from byte buffers. readFlagged reads only the sections selected
 * by mask bits, in a fixed bit order, filling scalar fields and several groups of parallel
 * ObjectLists that share indexes; readHeader and readRefs read other record shapes and reuse those
 * fields. indexOfId and removeEntry find and delete entries across a group by id, and clearLists
 * drops every list.
 */
package unnamed;

public final class PlayerState
{
    public PlayerState()
    {
        name = null;
        description = null;
        detailName = null;
        isPrivate = false;
        slot = 0;
        timestamp = 0L;
        rank = 0;
        totalPoints = 0L;
        // Both arrays get one slot per rankNames entry except the first, six with the current
        // seven names; section 0x80 of readFlagged writes them by position 1 to 6.
        primaryValues = new short[rankNames.length - 1];
        secondaryValues = new short[rankNames.length - 1];
        ids = null;
        nameList = null;
        blocks4 = null;
        labelList = null;
        blocks2 = null;
        extraBlocks = null;
        altIds = null;
        altNames = null;
        altBlocks2 = null;
        flagBits = 0L;
        timers = null;
        tagIds = null;
        tagNameList = null;
        tagBlocks = null;
        flagged = false;
    }

    // each bit of mask selects one section of the record to read
    public final int readFlagged(byte data[], int offset, int mask)
    {
        // Sections must appear in the buffer in ascending bit order, since each block advances
        // offset only when its bit is set; the return value is the number of bytes consumed.
        int start = offset;
        if((mask & 1) != 0)
        {
            recordId = TextUtil.readInt(data, offset, 4);
            offset += 4;
            int length = data[offset++] & 0xff;
            name = TextUtil.decodeUtf16(data, offset, length);
            offset += length;
            kind = data[offset++];
            offset++;
            count = TextUtil.readInt(data, offset, 2);
            offset += 2;
            sortOrder = TextUtil.readInt(data, offset, 2);
            offset += 2;
            // Resets the member and alt lists so entries of an earlier record don't linger;
            // extraBlocks and the tag lists are not touched here.
            ids = null;
            nameList = null;
            blocks4 = null;
            labelList = null;
            blocks2 = null;
            altIds = null;
            altNames = null;
            altBlocks2 = null;
        }
        if((mask & 2) != 0)
        {
            rank = data[offset++];
            int length = data[offset++] & 0xff;
            // The string after the rank byte is decoded and dropped; only its length matters, for
            // advancing offset.
            TextUtil.decodeUtf16(data, offset, length);
            offset += length;
        }
        if((mask & 4) != 0)
        {
            // Four unread bytes precede the title.
            offset += 4;
            int length = data[offset++] & 0xff;
            title = TextUtil.decodeUtf16(data, offset, length);
            offset += length;
        }
        if((mask & 8) != 0)
        {
            // Unlike name and title, the detail and description strings use a two-byte length.
            int length = TextUtil.readInt(data, offset, 2);
            offset += 2;
            detailName = TextUtil.decodeUtf16(data, offset, length);
            offset += length;
        }
        if((mask & 0x10) != 0)
        {
            int length = TextUtil.readInt(data, offset, 2);
            offset += 2;
            description = TextUtil.decodeUtf16(data, offset, length);
            offset += length;
        }
        // Bit 0x1000 reads the same member list as 0x20 with an 8-byte block added to each entry;
        // an entry with a 4-byte name and a 6-byte label takes 4+1+4+4+1+6+2 = 22 bytes, or 30
        // with 0x1000.
        if((mask & 0x20) != 0 || (mask & 0x1000) != 0)
        {
            ids = new ObjectList();
            nameList = new ObjectList();
            blocks4 = new ObjectList();
            labelList = new ObjectList();
            blocks2 = new ObjectList();
            // Without 0x1000 extraBlocks keeps whatever list it had, so it may not line up with
            // the new ids; removeEntry allows for this with its size check.
            if((mask & 0x1000) != 0)
                extraBlocks = new ObjectList();
            // The count is one unsigned byte, so at most 255 entries per section; zero leaves the
            // new lists empty.
            for(int remaining = data[offset++] & 0xff; remaining > 0; remaining--)
            {
                int id = TextUtil.readInt(data, offset, 4);
                offset += 4;
                ids.add(new Integer(id));
                int nameLength = data[offset++] & 0xff;
                String entryName = TextUtil.decodeUtf16(data, offset, nameLength);
                offset += nameLength;
                nameList.add(entryName);
                byte block4[] = new byte[4];
                System.arraycopy(data, offset, block4, 0, 4);
                offset += 4;
                blocks4.add(block4);
                int labelLength = data[offset++] & 0xff;
                String label = TextUtil.decodeUtf16(data, offset, labelLength);
                offset += labelLength;
                labelList.add(label);
                byte block2[] = new byte[2];
                System.arraycopy(data, offset, block2, 0, 2);
                offset += 2;
                blocks2.add(block2);
                if((mask & 0x1000) != 0)
                {
                    byte block8[] = new byte[8];
                    System.arraycopy(data, offset, block8, 0, 8);
                    offset += 8;
                    extraBlocks.add(block8);
                }
            }

        }
        if((mask & 0x40) != 0)
        {
            // Alt entries carry only an id, a name and a 2-byte block.
            altIds = new ObjectList();
            altNames = new ObjectList();
            altBlocks2 = new ObjectList();
            for(int remaining = data[offset++] & 0xff; remaining > 0; remaining--)
            {
                int id = TextUtil.readInt(data, offset, 4);
                offset += 4;
                altIds.add(new Integer(id));
                int nameLength = data[offset++] & 0xff;
                String entryName = TextUtil.decodeUtf16(data, offset, nameLength);
                offset += nameLength;
                altNames.add(entryName);
                byte block2[] = new byte[2];
                System.arraycopy(data, offset, block2, 0, 2);
                offset += 2;
                altBlocks2.add(block2);
            }

        }
        if((mask & 0x80) != 0)
        {
            for(int remaining = data[offset++] & 0xff; remaining > 0; remaining--)
            {
                // position is 1-based: 1 writes index 0 and 6 writes index 5; a position of 0, a
                // negative byte or one past the array length throws
                // ArrayIndexOutOfBoundsException.
                byte position = data[offset++];
                primaryValues[position - 1] = (short)TextUtil.readInt(data, offset, 2);
                offset += 2;
                secondaryValues[position - 1] = (short)TextUtil.readInt(data, offset, 2);
                offset += 2;
            }

        }
        // Bit 0x200 widens each tag block from 7 to 11 bytes; if both bits are set the 11-byte
        // form wins.
        if((mask & 0x100) != 0 || (mask & 0x200) != 0)
        {
            tagIds = new ObjectList();
            tagNameList = new ObjectList();
            tagBlocks = new ObjectList();
            for(int remaining = data[offset++] & 0xff; remaining > 0; remaining--)
            {
                int id = TextUtil.readInt(data, offset, 4);
                offset += 4;
                tagIds.add(new Integer(id));
                int nameLength = data[offset++] & 0xff;
                String entryName = TextUtil.decodeUtf16(data, offset, nameLength);
                offset += nameLength;
                tagNameList.add(entryName);
                int blockLength = 7;
                if((mask & 0x200) != 0)
                    blockLength = 11;
                byte block[] = new byte[blockLength];
                System.arraycopy(data, offset, block, 0, blockLength);
                offset += blockLength;
                tagBlocks.add(block);
            }

        }
        if((mask & 0x400) != 0)
        {
            // This section is a fixed 48 bytes: flagBits, then five 8-byte timers.
            timers = new long[5];
            flagBits = TextUtil.readLong(data, offset, 8);
            offset += 8;
            for(int index = 0; index < timers.length; index++)
            {
                timers[index] = TextUtil.readLong(data, offset, 8);
                offset += 8;
            }

        }
        if((mask & 0x800) != 0)
        {
            totalPoints = TextUtil.readLong(data, offset, 8);
            offset += 8;
        }
        return offset - start;
    }

    public final int readHeader(byte data[], int offset)
    {
        // Layout: kind (1), sortOrder (2), private flag (1); a private record ends there, 4 bytes
        // in all. Otherwise one skipped byte, slot (2), timestamp (8) and flagBits (8) follow, 23
        // bytes so far, then the tag list.
        int start = offset;
        kind = data[offset++];
        sortOrder = TextUtil.readInt(data, offset, 2);
        offset += 2;
        isPrivate = data[offset++] != 0;
        if(!isPrivate)
        {
            offset++;
            slot = TextUtil.readInt(data, offset, 2);
            offset += 2;
            timestamp = TextUtil.readLong(data, offset, 8);
            offset += 8;
            flagBits = TextUtil.readLong(data, offset, 8);
            offset += 8;
            // 512 is bit 0x200 alone, so only the tag list is read, with 11-byte blocks, and it
            // replaces tagIds, tagNameList and tagBlocks.
            offset += readFlagged(data, offset, 512);
        }
        return offset - start;
    }

    public final int readRefs(byte data[], int offset, int mask)
    {
        int start = offset;
        // Bit 1 skips eight bytes and then overwrites flagBits, 16 bytes in all.
        if((mask & 1) != 0)
        {
            offset += 8;
            flagBits = TextUtil.readLong(data, offset, 8);
            offset += 8;
        }
        if((mask & 2) != 0)
        {
            // Each ref entry is 12 bytes: id, four skipped bytes, then the value; ids with no tag
            // entry are still consumed but change nothing.
            int remaining = data[offset++] & 0xff;
            while(remaining > 0) 
            {
                int id = TextUtil.readInt(data, offset, 4);
                offset += 4;
                offset += 4;
                int value = TextUtil.readInt(data, offset, 4);
                offset += 4;
                int index;
                // store the new value into the matching tag block
                if((index = indexOfId(id, (byte)3)) != -1)
                    TextUtil.writeInt(value, 4, (byte[])tagBlocks.items[index], 3);
                remaining--;
            }
        }
        return offset - start;
    }

    final int indexOfId(int id, byte listType)
    {
        // listType 1 searches ids, 2 altIds and 3 tagIds; any other type, or a list that is still
        // null, yields -1. The scan runs from the end, so with duplicate ids the last match wins,
        // and the lists must hold Integer objects.
        ObjectList list = null;
        if(listType == 1)
            list = ids;
        else
        if(listType == 2)
            list = altIds;
        else
        if(listType == 3)
            list = tagIds;
        if(list != null)
        {
            int index = list.size;
            int value;
            while(--index >= 0) 
                if((value = ((Integer)list.items[index]).intValue()) == id)
                    return index;
        }
        return -1;
    }

    final void removeEntry(int id, byte listType)
    {
        // Deletes the same index from every parallel list of the chosen group so the lists stay
        // aligned; an unknown id does nothing. Only listType 1 also lowers count.
        int index;
        if((index = indexOfId(id, listType)) != -1)
            if(listType == 1)
            {
                ids.removeAt(index);
                nameList.removeAt(index);
                blocks4.removeAt(index);
                labelList.removeAt(index);
                blocks2.removeAt(index);
                // extraBlocks may be null or shorter than ids when the member section was read
                // without bit 0x1000.
                if(extraBlocks != null && index < extraBlocks.size)
                    extraBlocks.removeAt(index);
                count--;
            } else
            if(listType == 2)
            {
                altIds.removeAt(index);
                altNames.removeAt(index);
                altBlocks2.removeAt(index);
            } else
            if(listType == 3)
            {
                tagIds.removeAt(index);
                tagNameList.removeAt(index);
                tagBlocks.removeAt(index);
            }
    }

    final void clearLists()
    {
        // Drops every list and timers; scalars, flagBits and the two value arrays are kept, so
        // indexOfId returns -1 until the lists are read again.
        if(ids != null)
            ids = null;
        if(nameList != null)
            nameList = null;
        if(blocks4 != null)
            blocks4 = null;
        if(labelList != null)
            labelList = null;
        if(blocks2 != null)
            blocks2 = null;
        if(extraBlocks != null)
            extraBlocks = null;
        if(altIds != null)
            altIds = null;
        if(altNames != null)
            altNames = null;
        if(altBlocks2 != null)
            altBlocks2 = null;
        if(timers != null)
            timers = null;
        if(tagIds != null)
            tagIds = null;
        if(tagNameList != null)
            tagNameList = null;
        if(tagBlocks != null)
            tagBlocks = null;
    }

    int recordId;
    String name;
    byte kind;
    int count;
    int sortOrder;
    String description;
    String detailName;
    private boolean isPrivate;
    int slot;
    long timestamp;
    String title;
    int rank;
    long totalPoints;
    byte mode;
    short primaryValues[];
    short secondaryValues[];
    /**
     * ids, nameList, blocks4, labelList, blocks2 and extraBlocks are parallel: index i in each
     * describes the same member.
     */
    ObjectList ids;
    ObjectList nameList;
    ObjectList blocks4;
    private ObjectList labelList;
    ObjectList blocks2;
    ObjectList extraBlocks;
    /**
     * altIds, altNames and altBlocks2 form a second parallel group.
     */
    ObjectList altIds;
    ObjectList altNames;
    ObjectList altBlocks2;
    long flagBits;
    long timers[];
    /**
     * tagIds, tagNameList and tagBlocks form a third parallel group; each block is 7 or 11 bytes.
     */
    ObjectList tagIds;
    ObjectList tagNameList;
    ObjectList tagBlocks;
    boolean flagged;
    /**
     * Seven names; their count minus one sizes primaryValues and secondaryValues.
     */
    public static final String rankNames[] = {
        "\u6682\u65E0", "\u5E2E\u4F17", "\u638C\u4EE4\u4F7F", "\u62A4\u6CD5", "\u957F\u8001", "\u526F\u5E2E\u4E3B", "\u5E2E\u4E3B"
    };

    static
    {
        String labelNames[] = {
            "\u7B49\u7EA7", "\u6E38\u620F\u5E01", "\u5DE5\u8D44", "\u5E2E\u8D21", "\u6218\u4E89\u79EF\u5206", "\u5E2E\u4F1A\u603B\u79EF\u5206"
        };
    }

}
