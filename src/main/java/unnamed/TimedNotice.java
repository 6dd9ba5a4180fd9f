/*
 * Decodes a notice record: a 4-byte id, a 2-byte code, a 1-byte-length title, an active flag, a
 * duration in seconds and a 2-byte-length detail; returns the number of bytes consumed.
 */
package unnamed;

public final class TimedNotice {
  int id;
  short code;
  byte priority;
  boolean active = false;
  short[] durations = null;
  String title = null;
  String detail = null;
  long duration = 0L;

  public final int readFrom(byte[] data, int offset) {
    int p = offset;
    this.id = TextUtil.readInt(data, offset, 4);
    offset += 4;
    this.code = (short) TextUtil.readInt(data, offset, 2);
    offset += 2;
    int titleLen = data[offset++] & 0xFF;
    this.title = TextUtil.decodeUtf16(data, offset, titleLen);
    offset += titleLen;
    // Only a byte of exactly 1 counts as active.
    this.active = data[offset++] == 1;
    // Seconds become milliseconds, so 30 gives 30000.
    this.duration = TextUtil.readInt(data, offset, 4) * 1000L;
    offset += 4;
    int detailLen = TextUtil.readInt(data, offset, 2);
    offset += 2;
    this.detail = TextUtil.decodeUtf16(data, offset, detailLen);
    offset += detailLen;
    return offset - p;
  }
}
