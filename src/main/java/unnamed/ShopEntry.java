/*
 * Reads one shop listing into inherited Equipment2 fields plus its own stock and price fields.
 */
package unnamed;

public final class ShopEntry extends Equipment2 {
	int shopId;

	int parentIndex;

	int slotIndex;

	int stock;

	int price;

	byte restockFlag;

	/**
	 * A record is 33 fixed bytes plus the name length. A 12-byte name, for example, gives a return
	 * value of 45. The id, index, stock and price fields are four-byte little-endian ints, and
	 * iconId and typeFlags are two-byte values cast to short.
	 */
	public final int readRecord(byte[] data, int pos) {
		int start = pos;

		shopId = TextUtil.readLittleEndianInt(data, pos, 4);
		pos += 4;

		id2 = TextUtil.readLittleEndianInt(data, pos, 4);
		pos += 4;

		int len = (int)data[pos++] & 255;
		name = TextUtil.decodeUtf16(data, pos, len);
		pos += len;

		iconId = (short)TextUtil.readLittleEndianInt(data, pos, 2);
		pos += 2;

		level = data[pos++];
		tradeable = data[pos++];

		typeFlags = (short)TextUtil.readLittleEndianInt(data, pos, 2);
		pos += 2;

		// One unused byte.
		pos += 1;

		parentIndex = TextUtil.readLittleEndianInt(data, pos, 4);
		pos += 4;

		slotIndex = TextUtil.readLittleEndianInt(data, pos, 4);
		pos += 4;

		stock = TextUtil.readLittleEndianInt(data, pos, 4);
		pos += 4;

		price = TextUtil.readLittleEndianInt(data, pos, 4);
		pos += 4;

		restockFlag = data[pos++];
		return pos - start;
	}

}
