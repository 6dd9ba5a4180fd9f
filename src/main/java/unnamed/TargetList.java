/*
 * Holds a target list whose unit identity is copied from an actor, together with three parallel
 * arrays: states, records and rows. sortTargets reorders the leading entries using shouldSwap and
 * then caches the top entry's rank byte and value byte.
 */
package unnamed;

public final class TargetList {
   public int unitId;
   public String unitName;
   public short posX;
   public short posY;
   public int size;
   public byte[][] rows;
   public byte[] states;
   public byte[][] records;
   public byte topRank = -1;
   public byte topValue = 10;
   public int score;
   public String label;

   TargetList(Actor actor) {
      if(actor != null) {
         this.unitId = actor.id;
         this.unitName = actor.name;
         this.posX = actor.posX;
         this.posY = actor.posY;
      }
   }

   public final void sortTargets() {
      int selectedCount = 0;

      int i;
      // Counts the entries whose state is 1; the sort below covers only that many leading
      // positions.
      for(i = 0; i < this.size; ++i) {
         if(this.states[i] == 1) {
            ++selectedCount;
         }
      }

      // These defaults remain when no selected entry ends up first.
      this.topRank = -1;
      this.topValue = 10;

      for(i = 0; i < selectedCount; ++i) {
         for(int j = i + 1; j < selectedCount; ++j) {
            // All three arrays are swapped together so that each index keeps describing one
            // target.
            if(shouldSwap(i, j, this)) {
               byte state = this.states[j];
               this.states[j] = this.states[i];
               this.states[i] = state;
               byte[] row = this.records[j];
               this.records[j] = this.records[i];
               this.records[i] = row;
               row = this.rows[j];
               this.rows[j] = this.rows[i];
               this.rows[i] = row;
            }
         }
      }

      if(selectedCount > 0 && this.states[0] == 1) {
         this.topRank = this.records[0][2];
         this.topValue = this.records[0][4];
      }

   }

   /**
    * Returns true when the second entry should come before the first. Record byte 2 sorts
    * descending, except that 6 always sorts last; on a tie, byte 4 sorts ascending, and after that
    * the 2-byte value at offset 0 sorts ascending. For example, ranks 3 and 6 stay in that order,
    * and ranks 2 and 5 are swapped.
    */
   private static boolean shouldSwap(int first, int second, TargetList list) {
      if(list.states[first] == 1 && list.states[second] == 1) {
         if(list.records[second][2] == list.records[first][2]) {
            if(list.records[second][4] < list.records[first][4]) {
               return true;
            }

            if(list.records[second][4] == list.records[first][4]) {
               if(ByteReader.readLittleEndianInt(list.records[second], 0, 2) < ByteReader.readLittleEndianInt(list.records[first], 0, 2)) {
                  return true;
               }
            }
         } else {
            if(list.records[second][2] > list.records[first][2]) {
               if(list.records[second][2] == 6) {
                  return false;
               }

               return true;
            }

            if(list.records[second][2] < list.records[first][2] && list.records[first][2] == 6) {
               return true;
            }
         }
      }

      return false;
   }
}
