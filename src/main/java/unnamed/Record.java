/*
 * Parses one record entry holding a kind, an amount, optional text, a slot, a quality, a flag
 * byte, a lock flag and, for kind 3, two extra numbers.
 */
package unnamed;

public final class Record {

   byte kind = 0;
   int amount = 0;
   String text = null;
   byte slot = 0;
   byte quality = 0;
   byte flagsByte = 0;
   boolean locked = false;
   int extra1 = 0;
   int extra2 = 0;

   /**
    * If kind is already set before the call, its byte is not read. An empty text keeps the
    * previous text. For example, a 4-byte text read together with kind 3 and its two extras
    * consumes 22 bytes.
    */
   public final int readFrom(byte[] data, int offset) {
      int pos;
      int start = pos = offset;
      short textLength = 0;
      if(this.kind == 0) {
         this.kind = data[pos++];
      }

      this.amount = TextUtil.readInt(data, pos, 4);
      pos += 4;
      if((textLength = (short)(data[pos++] & 255)) > 0) {
         this.text = TextUtil.decodeUtf16(data, pos, textLength);
      }

      pos += textLength;
      this.slot = data[pos++];
      this.quality = data[pos++];
      this.flagsByte = data[pos++];
      this.locked = data[pos++] == 1;
      if(this.kind == 3) {
         this.extra1 = TextUtil.readInt(data, pos, 4);
         pos += 4;
         this.extra2 = TextUtil.readInt(data, pos, 4);
         pos += 4;
      }

      return pos - start;
   }

   public final void clearText() {
      this.text = null;
   }
}
