/*
 * Reads a description record made of a kind, name, description, numeric code, level and rarity.
 */
package unnamed;

public final class Meta {

   int kind;
   String name;
   String desc;
   String code;
   byte level;
   byte rarity;

   /**
    * Name and description each carry a 1-byte length, and the code is a 2-byte number kept as
    * decimal text. Returns the bytes used; for example, 4- and 6-byte texts give 17.
    */
   public final int readFrom(byte[] data, int offset) {
      int start = offset;
      this.kind = data[offset++] & 255;
      int length = data[offset++] & 255;
      this.name = TextUtil.decodeUtf16(data, offset, length);
      offset += length;
      length = data[offset++] & 255;
      this.desc = TextUtil.decodeUtf16(data, offset, length);
      offset += length;
      this.code = Integer.toString(TextUtil.readInt(data, offset, 2));
      offset += 2;
      this.level = data[offset++];
      this.rarity = data[offset++];
      return offset - start;
   }
}
