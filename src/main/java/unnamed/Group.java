/*
 * Parses and keeps one owner's grouped item state from byte messages. readFrom loads the whole
 * state, while readStats, readItemA, readSlotB, readCount and readFlags each apply a single update
 * and each begins with a mode byte. slotsA holds items decoded straight from the data. slotsB
 * holds copies of cells in the owner's itemGrid: taking a copy subtracts its count from the cell
 * and marks the cell selected. slotKeys remembers which cell each copy came from, so clearSlots
 * can unselect it and, unless told to keep counts, give the count back.
 */
package unnamed;

public final class Group {

   boolean enabled;
   int total;
   byte mode;
   String label;
   private final HeroUnit owner;
   Item2[] slotsA;
   Item2[] slotsB;
   boolean showHealth;
   boolean showBuff;
   /**
    * Packed grid position of each slotsB entry as row << 10 | col; for example, row 2 and col 5
    * give 2053. readSlotB resets it to 0 when the slot is released.
    */
   private short[] slotKeys;
   boolean showDebuff;
   int timer;
   boolean showMana;

   public Group(HeroUnit owner) {
      this.owner = owner;
      this.enabled = false;
      this.showHealth = false;
      this.showBuff = false;
      this.showMana = false;
      this.showDebuff = false;
      this.slotKeys = new short[8];
      this.slotsA = new Item2[8];
      this.slotsB = new Item2[8];
   }

   /**
    * Returns whether the group is enabled. A disabled record is only its first byte and leaves
    * every other field as it was.
    */
   public final boolean readFrom(byte[] data, int offset) {
      this.enabled = data[offset++] == 1;
      if(this.enabled) {
         this.mode = data[offset++];
         byte flags = data[offset++];
         this.showHealth = (flags & 1) != 0;
         this.showMana = (flags & 2) != 0;
         this.showBuff = (flags & 4) != 0;
         this.showDebuff = (flags & 8) != 0;
         offset += 4;
         int labelLength = data[offset++] & 255;
         this.label = TextUtil.decodeUtf16(data, offset, labelLength);
         offset += labelLength;
         this.total = TextUtil.readInt(data, offset, 4);
         offset += 4;
         int slotCount;
         // Each slotsB entry takes three bytes (slot, row, col). Entries that fail the bounds
         // checks are still consumed, so the later fields stay aligned.
         if((slotCount = data[offset++] & 255) > 0) {
            for(int index = 0; index < slotCount; ++index) {
               int slot = data[offset++];
               int gridRow = data[offset++];
               int gridCol = data[offset++];
               if(this.isSlotIndex(slot) && this.isGridCell(gridRow, gridCol)) {
                  this.slotsB[slot] = new Item2(this.owner.itemGrid[gridRow][gridCol]);
                  // Whatever count the copy carries is taken out of the grid cell, and the cell is
                  // flagged selected until clearSlots or a zero count in readSlotB releases it.
                  this.owner.itemGrid[gridRow][gridCol].count -= this.slotsB[slot].count;
                  this.owner.itemGrid[gridRow][gridCol].selected = true;
                  this.slotKeys[slot] = (short)(gridRow << 10 | gridCol);
               }
            }
         }

         this.timer = TextUtil.readInt(data, offset, 4);
         offset += 4;
         int itemCount = data[offset++] & 255;
         // The array is resized to the transmitted count, or back to 8 when none are sent, which
         // drops all earlier slotsA entries.
         this.slotsA = new Item2[itemCount > 0 ? itemCount : 8];
         if(itemCount > 0) {

            for(int index = 0; index < itemCount; ++index) {
               int slot = data[offset++];
               Item2 item = new Item2();
               // readProperties reports how many bytes it used, so the cursor follows
               // variable-length items. An item whose slot is out of range is still parsed and
               // then discarded.
               offset += item.readProperties(data, offset, (byte)6, 0);
               if(slot >= 0 && slot < itemCount) {
                  this.slotsA[slot] = item;
               }
            }
         }
      }

      return this.enabled;
   }

   public final void readStats(byte[] data, int offset) {
      this.mode = data[offset++];
      this.total = TextUtil.readInt(data, offset, 4);
      offset += 4;
      this.timer = TextUtil.readInt(data, offset, 4);
   }

   /**
    * Replaces one slotsA entry with an item parsed at the offset. A slot outside the current array
    * is ignored.
    */
   public final void readItemA(byte[] data, int offset) {
      this.mode = data[offset++];
      int slot = data[offset++];
      if(slot < 0 || slot >= this.slotsA.length) {
         return;
      }

      this.slotsA[slot] = new Item2();
      this.slotsA[slot].readProperties(data, offset, (byte)6, 0);
   }

   /**
    * Sets how many of a grid cell a slot holds. A new slot copies the cell and takes newCount from
    * it, and an existing slot gives back or takes the difference. A newCount of 0 releases the
    * slot. For example, a slot holding 5 updated to 2 returns 3 to the cell, and updated to 0 it
    * returns all 5 and unselects the cell.
    */
   public final void readSlotB(byte[] data, int offset) {
      this.mode = data[offset++];
      int slot = data[offset++];
      byte gridRow = data[offset++];
      int gridCol = data[offset++];
      short newCount = (short)TextUtil.readInt(data, offset, 2);
      if(!this.isSlotIndex(slot) || !this.isGridCell(gridRow, gridCol)) {
         return;
      }

      if(this.slotsB[slot] == null) {
         this.slotsB[slot] = new Item2(this.owner.itemGrid[gridRow][gridCol]);
         this.slotsB[slot].count = newCount;
         this.owner.itemGrid[gridRow][gridCol].selected = true;
         this.slotKeys[slot] = (short)(gridRow << 10 | gridCol);
         this.owner.itemGrid[gridRow][gridCol].count -= newCount;
      } else {
         // Uses the row and column sent in this message, not the position stored in slotKeys.
         this.owner.itemGrid[gridRow][gridCol].count += this.slotsB[slot].count - newCount;
      }

      if(newCount == 0) {
         this.slotsB[slot] = null;
         this.slotKeys[slot] = 0;
         this.owner.itemGrid[gridRow][gridCol].selected = false;
      } else {
         this.slotsB[slot].count = newCount;
      }
   }

   /**
    * A count of 0 empties the slotsA entry. Any other count updates only an entry that already
    * exists.
    */
   public final void readCount(byte[] data, int offset) {
      this.mode = data[offset++];
      int slot = data[offset++];
      if(slot < 0 || slot >= this.slotsA.length) {
         return;
      }

      short newCount;
      if((newCount = (short)TextUtil.readInt(data, offset, 2)) == 0) {
         this.slotsA[slot] = null;
      } else if(this.slotsA[slot] != null) {
         this.slotsA[slot].count = newCount;
      }
   }

   /**
    * Uses the same flag bits as readFrom: 1 health, 2 mana, 4 buff, 8 debuff.
    */
   public final void readFlags(byte[] data, int offset) {
      this.mode = data[offset++];
      byte flags = data[offset];
      this.showHealth = (flags & 1) != 0;
      this.showMana = (flags & 2) != 0;
      this.showBuff = (flags & 4) != 0;
      this.showDebuff = (flags & 8) != 0;
   }

   private boolean isSlotIndex(int slot) {
      return slot >= 0 && slot < this.slotsB.length && slot < this.slotKeys.length;
   }

   /**
    * Guards every itemGrid access in the readers. Row and column must be in range, and both the
    * row array and the cell must be non-null.
    */
   private boolean isGridCell(int gridRow, int gridCol) {
      return gridRow >= 0 && gridRow < this.owner.itemGrid.length && this.owner.itemGrid[gridRow] != null && gridCol >= 0 && gridCol < this.owner.itemGrid[gridRow].length && this.owner.itemGrid[gridRow][gridCol] != null;
   }

   /**
    * Walks all 8 slots. Each held cell is unselected and, unless keepCounts is set, gets back the
    * positive count of its copy before the slot is emptied. slotKeys entries are left unchanged.
    */
   public final void clearSlots(boolean keepCounts) {
      for(int slot = 0; slot < 8; ++slot) {
         if(this.slotsB[slot] != null) {
            // Unpacks the key written as row << 10 | col, so 2053 gives row 2 and col 5.
            int gridRow = this.slotKeys[slot] >> 10;
            int gridCol = this.slotKeys[slot] & 1023;
            if(this.owner.itemGrid[gridRow][gridCol] != null) {
               this.owner.itemGrid[gridRow][gridCol].selected = false;
               if(this.slotsB[slot].count > 0 && !keepCounts) {
                  this.owner.itemGrid[gridRow][gridCol].count += this.slotsB[slot].count;
               }
            }

            this.slotsB[slot] = null;
         }
      }

   }
}
