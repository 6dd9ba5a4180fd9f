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

   Sorter(Actor actor) {
      if(actor != null) {
         this.mapId = actor.id;
         this.zoneName = actor.name;
         this.x = actor.posX;
         this.y = actor.posY;
      }

   }

   public final void sortEntries() {
      this.topType = -1;
      this.topLevel = 10;

      for(int outer = 0; outer < this.count; ++outer) {
         for(int inner = outer + 1; inner < this.count; ++inner) {
            int first = outer;
            int second = inner;
            Sorter sorter = this;
            int swap = 0;
            if(sorter.keys[second] < sorter.keys[first]) {
               swap = 1;
            } else if(sorter.keys[second] == sorter.keys[first] && sorter.keys[second] == 1) {
               if(sorter.rows[second][2] == sorter.rows[first][2]) {
                  if(sorter.rows[second][4] < sorter.rows[first][4]) {
                     swap = 1;
                  } else if(sorter.rows[second][4] == sorter.rows[first][4] && TextUtil.readInt(sorter.rows[second], 0, 2) < TextUtil.readInt(sorter.rows[first], 0, 2)) {
                     swap = 1;
                  }
               } else if(sorter.rows[second][2] > sorter.rows[first][2]) {
                  swap = 1;
                  if(sorter.rows[second][2] == 6) {
                     swap = 0;
                  }
               } else if(sorter.rows[second][2] < sorter.rows[first][2] && sorter.rows[first][2] == 6) {
                  swap = 1;
               }
            }

            if(swap != 0) {
               first = outer;
               second = inner;
               sorter = this;
               byte key = sorter.keys[second];
               sorter.keys[second] = sorter.keys[first];
               sorter.keys[first] = key;
               byte[] row = sorter.entries[second];
               sorter.entries[second] = sorter.entries[first];
               sorter.entries[first] = row;
               row = sorter.rows[second];
               sorter.rows[second] = sorter.rows[first];
               sorter.rows[first] = row;
            }
         }
      }

      if(this.count > 0 && this.keys[0] == 1) {
         this.topType = this.rows[0][2];
         this.topLevel = this.rows[0][4];
      }

   }
}
