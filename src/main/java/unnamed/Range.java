/*
 * Reads a low and a high 2-byte value separated by a length-prefixed text that is skipped.
 */
package unnamed;

public final class Range {

   short low;
   short high;

   /**
    * Returns 7 plus the text length; for example, a 5-byte text gives 12.
    */
   public final int readFrom(byte[] data, int offset) {
      int start;
      int pos = start = offset;
      int skipLength = 0;
      this.low = (short)ByteUtil.readInt(data, pos, 2);
      pos += 2;
      skipLength = data[pos++] & 255;
      ByteUtil.readString(data, pos, skipLength);
      pos += skipLength;
      ++pos;
      ++pos;
      this.high = (short)ByteUtil.readInt(data, pos, 2);
      pos += 2;
      return pos - start;
   }
}
