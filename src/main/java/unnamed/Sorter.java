/*
 * Keeps count entries as three parallel arrays (keys, entries and rows) and reorders them
 * together. sortEntries puts the entries in key order, ranks the key-1 rows by their bytes, and
 * records the type and level of the first row as topType and topLevel.
 */
package unnamed;

public final class Sorter {

   public byte[] keys = null;
   public int zoneId = 0;
   public byte topType = -1;
   public int count = 0;
   public String owner = null;
   public short y = 0;
   public int mapId = 0;
   public String zoneName = null;
   public byte topLevel = 10;
   public byte[][] entries = null;
   public byte[][] rows = null;
   public short x = 0;

   /**
    * Copies the id, name and position from actor. With a null actor the defaults stay.
    */
   Sorter(Actor actor) {
      if(actor != null) {
         this.mapId = actor.id;
         this.zoneName = actor.name;
         this.x = actor.posX;
         this.y = actor.posY;
      }

   }

   /**
    * Compares each pair with outer < inner and swaps when inner belongs first, keeping all three
    * arrays aligned. Lower keys come first. Among key-1 rows, a higher byte 2 comes first except
    * that value 6 goes after all others, and ties go to the lower byte 4 and then the lower 2-byte
    * number at the row's start. For example, keys 2, 1 become 1, 2.
    */
   public final void sortEntries() {
      // topType -1 and topLevel 10 remain unless a key-1 row ends up first.
      this.topType = -1;
      this.topLevel = 10;

      for(int outer = 0; outer < this.count; ++outer) {
         for(int inner = outer + 1; inner < this.count; ++inner) {
            int first = outer;
            int second = inner;
            int swap = 0;
            if(this.keys[second] < this.keys[first]) {
               swap = 1;
            } else if(this.keys[second] == this.keys[first] && this.keys[second] == 1) {
               if(this.rows[second][2] == this.rows[first][2]) {
                  if(this.rows[second][4] < this.rows[first][4]) {
                     swap = 1;
                  } else if(this.rows[second][4] == this.rows[first][4] && TextUtil.readInt(this.rows[second], 0, 2) < TextUtil.readInt(this.rows[first], 0, 2)) {
                     swap = 1;
                  }
               } else if(this.rows[second][2] > this.rows[first][2]) {
                  swap = 1;
                  if(this.rows[second][2] == 6) {
                     swap = 0;
                  }
               } else if(this.rows[second][2] < this.rows[first][2] && this.rows[first][2] == 6) {
                  swap = 1;
               }
            }

            if(swap != 0) {
               first = outer;
               second = inner;
               byte key = this.keys[second];
               this.keys[second] = this.keys[first];
               this.keys[first] = key;
               byte[] row = this.entries[second];
               this.entries[second] = this.entries[first];
               this.entries[first] = row;
               row = this.rows[second];
               this.rows[second] = this.rows[first];
               this.rows[first] = row;
            }
         }
      }

      if(this.count > 0 && this.keys[0] == 1) {
         this.topType = this.rows[0][2];
         this.topLevel = this.rows[0][4];
      }

   }
}
