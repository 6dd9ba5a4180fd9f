/*
 * Decodes one effect record. It reads fixed numeric fields and a list of item parts, then
 * requirement pairs and an extra cost, which are also rendered into a %G(...) description string.
 */
package unnamed;

public final class EffectRecord {
  byte category;
  byte subcategory;
  long amount;
  long limit;
  int baseCost;
  int bonus;
  Item2[] parts;
  private byte[][] requirements;
  private int extraCost;
  String description;

  public EffectRecord(NamedBlock block) {
  }

  public final int readFrom(byte[] data, int offset) {
    int p = offset;
    this.category = data[offset++];
    this.subcategory = data[offset++];
    this.amount = TextUtil.readLong(data, offset, 8);
    offset += 8;
    this.limit = TextUtil.readLong(data, offset, 8);
    offset += 8;
    this.baseCost = TextUtil.readInt(data, offset, 4);
    offset += 4;
    this.bonus = TextUtil.readInt(data, offset, 4);
    offset += 4;
    int itemCount;
    // Each part is a 4-byte uid, a 1-byte name length and name, a 2-byte icon code and a 2-byte
    // count; a zero part count leaves parts untouched.
    if ((itemCount = data[offset++] & 0xFF) > 0) {
      this.parts = new Item2[itemCount];
      for (int i = 0; i < itemCount; ++i) {
        this.parts[i] = new Item2();
        this.parts[i].uid = TextUtil.readInt(data, offset, 4);
        offset += 4;
        int nameLen = data[offset++] & 0xFF;
        this.parts[i].name = TextUtil.decodeUtf16(data, offset, nameLen);
        offset += nameLen;
        this.parts[i].iconCode = (short) TextUtil.readInt(data, offset, 2);
        offset += 2;
        this.parts[i].count = (short) TextUtil.readInt(data, offset, 2);
        offset += 2;
      }
    }
    itemCount = data[offset++] & 0xFF;
    this.description = null;
    if (itemCount > 0) {
      this.requirements = new byte[itemCount][];
    }
    // Fills from the last slot back, so the requirements end up in reverse read order.
    for (int i = itemCount; i > 0; --i) {
      // each requirement is 5 raw bytes: a type byte and a 4-byte amount
      this.requirements[i - 1] = new byte[5];
      System.arraycopy(data, offset, this.requirements[i - 1], 0, 5);
      int pet = data[offset++];
      int count = TextUtil.readInt(data, offset, 4);
      offset += 4;
      // Only positive amounts reach the description, each followed by ", "; e.g. (3,50) and then
      // extraCost 20 give "%G(3,50), %G(100,20)".
      if (count > 0) {
        if (this.description == null) {
          this.description = "";
        }
        this.description += "%G(" + pet + "," + count + ")";
        this.description += ", ";
      }
    }
    this.extraCost = TextUtil.readInt(data, offset, 4);
    offset += 4;
    // The extra cost is appended with the fixed first value 100 and no trailing separator.
    if (this.extraCost > 0) {
      if (this.description == null) {
        this.description = "";
      }
      this.description += "%G(100," + this.extraCost + ")";
    }
    return offset - p;
  }
}
