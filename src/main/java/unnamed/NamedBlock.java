/*
 * Decodes a titled block of effect records. A full read builds the title, category, id list and
 * records, while a partial read refreshes the existing records of one category. drawLabel draws
 * the title colored by category.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NamedBlock {
  int blockId = 0;
  String title = null;
  byte category;
  short[] ids = null;
  Viewport[] entries = null;
  boolean hasExtra = false;
  EffectRecord[] records = null;

  public final int readFrom(byte[] data, int offset, boolean incr) {
    int p = offset;
    this.blockId = TextUtil.readInt(data, offset, 4);
    offset += 4;
    // Full form: after the id comes a 1-byte-length title, then a 2-byte-length string and a
    // 1-byte-length string that are read past but not kept.
    if (incr) {
      // 4 bytes not used here
      offset += 4;
      int nameLen = data[offset++] & 0xFF;
      this.title = TextUtil.decodeUtf16(data, offset, nameLen);
      offset += nameLen;
      nameLen = TextUtil.readInt(data, offset, 2);
      offset += 2;
      TextUtil.decodeUtf16(data, offset, nameLen);
      offset += nameLen;
      nameLen = data[offset++] & 0xFF;
      TextUtil.decodeUtf16(data, offset, nameLen);
      offset += nameLen;
      this.category = data[offset++];
      this.hasExtra = data[offset++] != 0;
      int idCount;
      if ((idCount = data[offset++] & 0xFF) > 0) {
        this.ids = new short[idCount];
      }
      for (int i = 0; i < idCount; ++i) {
        this.ids[i] = (short) TextUtil.readInt(data, offset, 2);
        offset += 2;
      }
      int recCount;
      if ((recCount = data[offset++] & 0xFF) > 0) {
        this.records = new EffectRecord[recCount];
      }
      for (int i = 0; i < recCount; ++i) {
        this.records[i] = new EffectRecord(this);
        offset += this.records[i].readFrom(data, offset);
      }
    } else {
      // Partial form: peeks at the category byte without consuming it and re-reads, in order, each
      // existing record of that category. The records must already exist from a full read.
      byte curCategory = data[offset];
      for (int i = 0; i < this.records.length; ++i) {
        if (this.records[i].category == curCategory) {
          offset += this.records[i].readFrom(data, offset);
        }
      }
    }
    return offset - p;
  }

  public final int drawLabel(Graphics g, int x, int y, int maxWidth) {
    int color = TextUtil.colorForLevel(this.category);
    String colorStr = Integer.toHexString(color);
    // Returns whatever drawTextWithColor returns.
    return TextUtil.drawTextWithColor(g, "<w cl=\"0x" + colorStr + "\"" + ">" + this.title + "</w>", x, y, 0, 20);
  }
}
