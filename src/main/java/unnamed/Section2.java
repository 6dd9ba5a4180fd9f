/*
 * Parses a run of typed entries from a byte array into a list of HeaderBlock records and a list of
 * decoded names. A type 2 block can also push an attribute onto MenuScreen.player and fills a
 * six-slot id table. Types 14, 15 and 16 carry a 4-byte payload that is skipped.
 */
package unnamed;

public final class Section2
{
    int[] slotIds;
    ObjectList primary;
    ObjectList names;

    /**
     * Reads count entries from pos and returns the bytes consumed. primary is replaced on every
     * call, while names and slotIds are created only when first needed and otherwise stay null.
     */
    public final int parseEntries(int count, byte[] data, int pos) {
        int start = pos;
        this.primary = new ObjectList();

        while(count > 0) {
            byte type;
            if ((type = data[pos++]) == 2) {
                HeaderBlock block;
                // After the type byte a type 2 entry holds an apply flag, an unsigned id byte, a
                // 4-byte value and a tag byte, 7 bytes in all.
                int apply = (data[pos++] == 1) ? 1 : 0;
                (block = new HeaderBlock()).shortValue = data[pos++] & 255;
                block.tailValue = TextUtil.readInt(data, pos, 4);
                pos += 4;
                block.tag = data[pos++];
                if (apply != 0) {
                    MenuScreen.player.setAttribute(block.shortValue, block.tailValue, false);
                }

                this.primary.add(block);
                if (this.slotIds == null) {
                    this.slotIds = new int[6];
                }

                // Only ids 0 to 5 have a slot; a larger id is kept in primary alone.
                if (block.shortValue < 6) {
                    this.slotIds[block.shortValue] = block.tailValue;
                }
            } else if (type != 7 && type != 10 && type != 12) {
                if (type != 14 && type != 15 && type != 16) {
                    // Every other type is a length byte (0 to 255) followed by that many bytes of
                    // UTF-16 text. A null decode result is skipped, but its bytes are still
                    // consumed.
                    int length = data[pos++] & 255;
                    String name = TextUtil.decodeUtf16(data, pos, length);
                    pos += length;
                    if (name != null) {
                        if (this.names == null) {
                            this.names = new ObjectList();
                        }

                        this.names.add(name);
                    }
                } else {
                    pos += 4;
                }
            } else {
                // Types 7, 10 and 12 use the same length-prefixed name layout as the default case.
                int length = data[pos++] & 255;
                String name = TextUtil.decodeUtf16(data, pos, length);
                pos += length;
                if (name != null) {
                    if (this.names == null) {
                        this.names = new ObjectList();
                    }

                    this.names.add(name);
                }
            }

            --count;
        }

        return pos - start;
    }
}
