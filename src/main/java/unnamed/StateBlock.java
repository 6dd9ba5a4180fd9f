/*
 * Decodes item state from bytes into its fields and the player's grids. parse reads a full block:
 * three codes, a 4-byte timeout, Item2 entries, a text, then primary and tail lists filled by
 * Item2.readAffix. parseState reads a shorter update that first writes into MenuScreen.player's
 * gridTypes and itemGrid, then reads its own codes and affix lists. Neither method returns a
 * length.
 */
package unnamed;

public final class StateBlock {

    boolean blocking;
    boolean hasTail;
    byte typeCode, subType, extraCode;
    int timeout;
    Item2[] entries;
    String text;
    Item2 primary;
    Item2 tail;

    public final void parse(byte[] data, int off) {
        this.typeCode = data[off++];
        this.subType = data[off++];
        this.extraCode = data[off++];
        this.timeout = TextUtil.readInt(data, off, 4);
        off += 4;
        int count;
        if ((count = data[off++] & 255) > 0) {
            this.entries = new Item2[count];
        }

        int nameLen;
        // Each entry is a 4-byte uid, a 1-byte-length name, an unsigned 1-byte count and a signed
        // 2-byte icon code; a zero count leaves entries as before.
        for (int i = 0; i < count; ++i) {
            this.entries[i] = new Item2();
            this.entries[i].uid = TextUtil.readInt(data, off, 4);
            off += 4;
            nameLen = data[off++] & 255;
            this.entries[i].name = TextUtil.decodeUtf16(data, off, nameLen);
            off += nameLen;
            this.entries[i].count = (short) (data[off++] & 255);
            this.entries[i].iconCode = (short) TextUtil.readInt(data, off, 2);
            off += 2;
        }

        nameLen = data[off++] & 255;
        this.text = TextUtil.decodeUtf16(data, off, nameLen);
        off += nameLen;
        // A zero count skips creating primary. readAffix returns the bytes each record consumed.
        if ((count = data[off++] & 255) > 0) {
            this.primary = new Item2();
            this.primary.bindings = new ObjectList();
            for (int i = 0; i < count; ++i) {
                off += this.primary.readAffix(data, off);
            }
        }

        // As with primary, a zero count leaves tail as before.
        if ((count = data[off++] & 255) > 0) {
            this.tail = new Item2();
            this.tail.bindings = new ObjectList();
            for (int i = 0; i < count; ++i) {
                off += this.tail.readAffix(data, off);
            }
        }

    }

    public final void parseState(byte[] data, int off) {
        // Only 1 means blocking.
        if (data[off++] == 1) {
            this.blocking = true;
        } else {
            this.blocking = false;
        }

        int idx = data[off++] & 255;
        // idx must lie inside gridTypes; the itemGrid write below checks both indexes and an empty
        // slot itself.
        MenuScreen.player.gridTypes[idx] = data[off++];
        int slotIdx = data[off++] & 255;
        // Any nonzero byte sets the bound flag.
        boolean flag = data[off++] != 0;

        int count;
        if (idx < MenuScreen.player.itemGrid.length && slotIdx < MenuScreen.player.itemGrid[idx].length && MenuScreen.player.itemGrid[idx][slotIdx] != null) {
            MenuScreen.player.itemGrid[idx][slotIdx].bound = flag;
        }

        this.typeCode = data[off++];
        this.subType = data[off++];
        if ((count = data[off++] & 255) > 0) {
            this.primary = new Item2();
            this.primary.bindings = new ObjectList();
            for (int i = 0; i < count; ++i) {
                off += this.primary.readAffix(data, off);
            }
        }

        if ((count = data[off++] & 255) > 0) {
            this.tail = new Item2();
            this.tail.bindings = new ObjectList();
            for (int i = 0; i < count; ++i) {
                off += this.tail.readAffix(data, off);
            }
        }

        // optional trailing flag byte
        if (!this.blocking && off <= data.length - 1) {
            // Read only for non-blocking updates with a byte left; otherwise hasTail keeps its
            // earlier value.
            this.hasTail = data[off] == 1;
        }

    }
}
