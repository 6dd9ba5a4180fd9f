/*
 * Holds a set of orders and an eight-slot formation, decoded from byte messages: readFrom loads
 * the full state and the other read methods each apply one smaller update to it. Slot targets take
 * items from the owner's inventory grid. Each one subtracts its amount from the inventory entry
 * and locks that entry. It also records the entry's row and column in slotKeys so that
 * releaseSlots can unlock the entry later and optionally give the amount back. The mode byte is
 * overwritten by every read method.
 */
package unnamed;

public final class Orders {
    boolean hasData;
    byte mode;
    boolean attack;
    boolean defend;
    boolean hold;
    boolean retreat;
    int formationId;
    /**
     * Packs an inventory position as row shifted left by 10 with the column in the low 10 bits;
     * for example, row 2, column 5 gives 2 << 10 | 5 = 2053.
     */
    private short[] slotKeys;
    int formationSeed;
    EquipItem[] slotUnits;
    EquipItem[] slotRefs;
    String formationName;
    private final GameWorld owner;

    public Orders(GameWorld owner) {
        this.owner = owner;
        this.slotKeys = new short[8];
        this.slotUnits = new EquipItem[8];
        this.slotRefs = new EquipItem[8];
    }

    public final boolean readFrom(byte[] bs, int i) {
        this.hasData = bs[i++] == 1;
        if (this.hasData) {
            this.mode = bs[i++];
            byte flags = bs[i++];
            this.attack = (flags & 1) != 0;
            this.hold = (flags & 2) != 0;
            this.defend = (flags & 4) != 0;
            this.retreat = (flags & 8) != 0;
            // Four bytes in this position are skipped without being read.
            i += 4;
            int nameLen = bs[i++] & 0xFF;
            formationName = ByteReader.decodeUtf16(bs, i, nameLen);
            int p2 = i + nameLen;
            formationId = ByteReader.readLittleEndianInt(bs, p2, 4);
            p2 += 4;
            int count;
            if ((count = bs[p2++] & 0xFF) > 0) {
                for (int k = 0; k < count; k++) {
                    byte b1 = bs[p2++];
                    byte b2 = bs[p2++];
                    byte b3 = bs[p2++];
                    // Entries with an out-of-range slot or a missing inventory item are ignored,
                    // but their three bytes were already consumed, so the following entries still
                    // line up.
                    if (!isSlot(slotRefs, b1) || !hasInventoryItem(b2, b3)) {
                        continue;
                    }
                    slotRefs[b1] = new EquipItem(owner.inventory[b2][b3]);
                    // The slot's amount is taken out of the inventory entry, which stays locked
                    // until releaseSlots or a zero amount in readSlotTarget unlocks it.
                    owner.inventory[b2][b3].amount -= slotRefs[b1].amount;
                    owner.inventory[b2][b3].locked = true;
                    slotKeys[b1] = (short) (b2 << 10 | b3);
                }
            }
            formationSeed = ByteReader.readLittleEndianInt(bs, p2, 4);
            p2 += 4;
            int unitCount;
            if ((unitCount = bs[p2++] & 0xFF) > 0) {
                // The unit array is replaced with one sized by the stream's count, so the valid
                // slot range for readSlotUnit and readSlotCount then follows that count rather
                // than 8.
                slotUnits = new EquipItem[unitCount];
                for (int k = 0; k < unitCount; k++) {
                    byte b1 = bs[p2++];
                    EquipItem unit = new EquipItem();
                    // A unit is decoded even when its slot index is invalid, because readData's
                    // returned length is needed to keep p2 aligned for the next unit.
                    p2 += unit.readData(bs, p2, (byte) 6, 0);
                    if (isSlot(slotUnits, b1)) {
                        slotUnits[b1] = unit;
                    }
                }
            }
        }
        return this.hasData;
    }

    public final void readFormation(byte[] bs, int i) {
        this.mode = bs[i++];
        this.formationId = ByteReader.readLittleEndianInt(bs, i, 4);
        i += 4;
        this.formationSeed = ByteReader.readLittleEndianInt(bs, i, 4);
    }

    public final void readSlotUnit(byte[] bs, int i) {
        this.mode = bs[i++];
        byte b = bs[i++];
        if (!isSlot(this.slotUnits, b)) {
            return;
        }
        this.slotUnits[b] = new EquipItem();
        this.slotUnits[b].readData(bs, i, (byte) 6, 0);
    }

    public final void readSlotTarget(byte[] bs, int i) {
        this.mode = bs[i++];
        byte slot = bs[i++];
        byte b1 = bs[i++];
        byte b2 = bs[i++];
        short amount;
        // The 2-byte amount is read before the slot and item are validated; invalid targets are
        // dropped without touching the inventory.
        amount = (short) ByteReader.readLittleEndianInt(bs, i, 2);
        if (!isSlot(slotRefs, slot) || !hasInventoryItem(b1, b2)) {
            return;
        }
        // A new slot takes the full amount from the inventory, while an existing slot only moves
        // the difference; for example, an old amount of 5 and a new amount of 3 give 2 back to the
        // inventory.
        if (slotRefs[slot] == null) {
            slotRefs[slot] = new EquipItem(owner.inventory[b1][b2]);
            slotRefs[slot].amount = amount;
            owner.inventory[b1][b2].locked = true;
            slotKeys[slot] = (short) (b1 << 10 | b2);
            owner.inventory[b1][b2].amount -= amount;
        } else {
            owner.inventory[b1][b2].amount += slotRefs[slot].amount - amount;
        }

        // A zero amount empties the slot and unlocks the entry; the branch above has already
        // returned the old amount, so nothing is lost.
        if (amount == 0) {
            slotRefs[slot] = null;
            slotKeys[slot] = 0;
            owner.inventory[b1][b2].locked = false;
            return;
        }
        slotRefs[slot].amount = amount;
    }

    public final void readSlotCount(byte[] bs, int i) {
        this.mode = bs[i++];
        byte slot = bs[i++];
        short count;
        if (!isSlot(this.slotUnits, slot)) {
            return;
        }
        // A zero count removes the unit, while a nonzero count only updates a unit that already
        // exists and never creates one.
        if ((count = (short) ByteReader.readLittleEndianInt(bs, i, 2)) == 0) {
            this.slotUnits[slot] = null;
            return;
        }
        if (this.slotUnits[slot] != null) {
            this.slotUnits[slot].amount = count;
        }
    }

    private static boolean isSlot(EquipItem[] slots, int slot) {
        // Slot bytes arrive signed, so values of 128 and above become negative and are rejected
        // here.
        return slots != null && slot >= 0 && slot < slots.length;
    }

    private boolean hasInventoryItem(int row, int col) {
        return row >= 0 && row < owner.inventory.length && owner.inventory[row] != null
                && col >= 0 && col < owner.inventory[row].length && owner.inventory[row][col] != null;
    }

    public final void readFlags(byte[] bs, int i) {
        this.mode = bs[i++];
        byte flags = bs[i];
        this.attack = (flags & 1) != 0;
        this.hold = (flags & 2) != 0;
        this.defend = (flags & 4) != 0;
        this.retreat = (flags & 8) != 0;
    }

    public final void releaseSlots(boolean keep) {
        for(int i = 0; i < 8; ++i) {
            if(this.slotRefs[i] != null) {
                // Unpacks the row and column stored by readFrom or readSlotTarget; with keep set,
                // entries are unlocked but their amounts are not returned.
                int i1 = this.slotKeys[i] >> 10;
                int i2 = this.slotKeys[i] & 1023;
                if(this.owner.inventory[i1][i2] != null) {
                    this.owner.inventory[i1][i2].locked = false;
                    if(this.slotRefs[i].amount > 0 && !keep) {
                        this.owner.inventory[i1][i2].amount += this.slotRefs[i].amount;
                    }
                }

                // The slot is cleared even when the inventory entry no longer exists.
                this.slotRefs[i] = null;
            }
        }

    }
}
