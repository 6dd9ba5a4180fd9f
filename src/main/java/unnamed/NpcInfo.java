/*
 * Parses one NPC record from a little-endian buffer and returns the bytes consumed.
 */
package unnamed;

public final class NpcInfo {
	int npcId;

	String npcName;

	String dialogText;

	byte kind;

	byte sub;

	int rewardId;

	byte[] extra;

	/**
	 * Layout: id(2), name with a one-byte length, dialog with a two-byte length, kind, sub,
	 * rewardId(4), 4 skipped bytes, and extra with a two-byte length.
	 */
	public final int readNpc(byte[] data, int pos) {
		int start = pos;

		npcId = TextUtil.readLittleEndianInt(data, pos, 2);
		pos += 2;

		int len = (int)data[pos++] & 255;
		npcName = TextUtil.decodeUtf16(data, pos, len);
		pos += len;

		len = TextUtil.readLittleEndianInt(data, pos, 2);
		pos += 2;
		dialogText = TextUtil.decodeUtf16(data, pos, len);
		pos += len;

		kind = data[pos++];
		sub = data[pos++];

		rewardId = TextUtil.readLittleEndianInt(data, pos, 4);
		pos += 4;

		// Four bytes skipped.
		pos += 4;

		len = TextUtil.readLittleEndianInt(data, pos, 2);
		pos += 2;

		// A zero length leaves extra unchanged.
		if (len > 0) {
			extra = new byte[len];
			System.arraycopy(data, pos, extra, 0, len);
			pos += len;
		}

		return pos - start;
	}

}
