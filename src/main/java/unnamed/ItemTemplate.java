/*
 * Parses item records from little-endian byte buffers into scalar fields and three groups of
 * parallel ObjectLists. readFields reads only the sections whose mask bits are set and returns the
 * byte count consumed, so callers can advance their own position. readHeader reads a short header
 * and, unless its compact flag is set, more values followed by a readFields pass with bit 512.
 * readUpdate patches stored group-3 entries in place through findIndex. findIndex and removeEntry
 * address the groups by kind 1, 2 or 3, and the lists within a group are kept index-aligned.
 */
package unnamed;

public final class ItemTemplate {
	int code;

	String label;

	byte level;

	byte rarity;

	int slotCount;

	int weight;

	String description;

	String iconName;

	private boolean compact;

	int packedId;

	long seed;

	String tag;

	int reserved;

	long bonus;

	byte flags;

	/**
	 * NAMES has seven entries, so each stat array has six slots, for stat indexes 1 to 6.
	 */
	short[] minStats = new short[NAMES.length - 1];

	short[] maxStats = new short[NAMES.length - 1];

	ObjectList ids;

	ObjectList nameList;

	ObjectList dataList;

	private ObjectList extraNames;

	ObjectList extraData;

	ObjectList longList;

	ObjectList codeList2;

	ObjectList nameList2;

	ObjectList dataList2;

	long valueA;

	long[] values;

	ObjectList ids3;

	ObjectList nameGroup;

	ObjectList dataGroup;

	boolean ready;

	// Each bit set in mask selects one section of the record to read.
	public final int readFields(byte[] data, int pos, int mask) {
		// The function reads strings as a length followed by that many bytes given to decodeUtf16,
		// because pos advances by the length itself.
		int start = pos, len, count;
		// Bit 1 also nulls the kind-1 and kind-2 lists, so those stay null unless bit 32, 4096 or
		// 64 is set in the same mask.
		if ((mask & 1) != 0) {
			code = TextUtil.readLittleEndianInt(data, pos, 4);
			pos += 4;
			len = (int)data[pos++] & 255;
			label = TextUtil.decodeUtf16(data, pos, len);
			pos += len;
			level = data[pos++];
			rarity = data[pos++];
			slotCount = TextUtil.readLittleEndianInt(data, pos, 2);
			pos += 2;
			weight = TextUtil.readLittleEndianInt(data, pos, 2);
			pos += 2;
			ids = null;
			nameList = null;
			dataList = null;
			extraNames = null;
			extraData = null;
			codeList2 = null;
			nameList2 = null;
			dataList2 = null;
		}
		if ((mask & 2) != 0) {
			flags = data[pos++];
			len = (int)data[pos++] & 255;
			// The decoded string is discarded; the call only steps over it.
			TextUtil.decodeUtf16(data, pos, len);
			pos += len;
		}
		if ((mask & 4) != 0) {
			// Four bytes before the tag are skipped unread.
			pos += 4;
			len = (int)data[pos++] & 255;
			tag = TextUtil.decodeUtf16(data, pos, len);
			pos += len;
		}
		if ((mask & 8) != 0) {
			// A two-byte length allows strings up to 65535 bytes.
			len = TextUtil.readLittleEndianInt(data, pos, 2);
			pos += 2;
			iconName = TextUtil.decodeUtf16(data, pos, len);
			pos += len;
		}
		if ((mask & 16) != 0) {
			len = TextUtil.readLittleEndianInt(data, pos, 2);
			pos += 2;
			description = TextUtil.decodeUtf16(data, pos, len);
			pos += len;
		}
		// Each kind-1 entry is id(4), name, 4 bytes, name, 2 bytes, plus 8 more bytes with bit
		// 4096. For example, names of 10 and 6 bytes give 28 bytes, or 36 bytes with bit 4096.
		// longList is created only with bit 4096.
		if ((mask & 32) != 0 || (mask & 4096) != 0) {
			ids = new ObjectList();
			nameList = new ObjectList();
			dataList = new ObjectList();
			extraNames = new ObjectList();
			extraData = new ObjectList();
			if ((mask & 4096) != 0) {
				longList = new ObjectList();
			}
			// The entry count is one unsigned byte (0 to 255); zero leaves the new lists empty.
			for (count = (int)data[pos++] & 255; count > 0; --count) {
				int id = TextUtil.readLittleEndianInt(data, pos, 4);
				pos += 4;
				ids.add(new Integer(id));
				len = (int)data[pos++] & 255;
				String name = TextUtil.decodeUtf16(data, pos, len);
				pos += len;
				nameList.add(name);
				byte[] bytes4 = new byte[4];
				System.arraycopy(data, pos, bytes4, 0, 4);
				pos += 4;
				dataList.add(bytes4);
				len = (int)data[pos++] & 255;
				name = TextUtil.decodeUtf16(data, pos, len);
				pos += len;
				extraNames.add(name);
				byte[] bytes2 = new byte[2];
				System.arraycopy(data, pos, bytes2, 0, 2);
				pos += 2;
				extraData.add(bytes2);
				if ((mask & 4096) != 0) {
					byte[] bytes8 = new byte[8];
					System.arraycopy(data, pos, bytes8, 0, 8);
					pos += 8;
					longList.add(bytes8);
				}
			}
		}
		// '@' is 64. Each kind-2 entry is id(4), name, 2 bytes.
		if ((mask & '@') != 0) {
			codeList2 = new ObjectList();
			nameList2 = new ObjectList();
			dataList2 = new ObjectList();
			for (count = (int)data[pos++] & 255; count > 0; --count) {
				int id = TextUtil.readLittleEndianInt(data, pos, 4);
				pos += 4;
				codeList2.add(new Integer(id));
				len = (int)data[pos++] & 255;
				String name = TextUtil.decodeUtf16(data, pos, len);
				pos += len;
				nameList2.add(name);
				byte[] bytes2 = new byte[2];
				System.arraycopy(data, pos, bytes2, 0, 2);
				pos += 2;
				dataList2.add(bytes2);
			}
		}
		if ((mask & 128) != 0) {
			for (count = (int)data[pos++] & 255; count > 0; --count) {
				byte statIndex = data[pos++];
				short minValue = (short)TextUtil.readLittleEndianInt(data, pos, 2);
				pos += 2;
				short maxValue = (short)TextUtil.readLittleEndianInt(data, pos, 2);
				pos += 2;
				// Indexes outside 1 to 6 are still read and then dropped, which keeps the stream
				// aligned.
				if (statIndex >= 1 && statIndex <= minStats.length && statIndex <= maxStats.length) {
					minStats[statIndex - 1] = minValue;
					maxStats[statIndex - 1] = maxValue;
				}
			}
		}
		// Each kind-3 entry is id(4), name, and a 7- or 11-byte payload; readUpdate later
		// overwrites payload bytes 3 to 6.
		if ((mask & 256) != 0 || (mask & 512) != 0) {
			ids3 = new ObjectList();
			nameGroup = new ObjectList();
			dataGroup = new ObjectList();
			for (count = (int)data[pos++] & 255; count > 0; --count) {
				int id = TextUtil.readLittleEndianInt(data, pos, 4);
				pos += 4;
				ids3.add(new Integer(id));
				len = (int)data[pos++] & 255;
				String name = TextUtil.decodeUtf16(data, pos, len);
				pos += len;
				nameGroup.add(name);
				// Entries carry 4 extra bytes when bit 512 is set.
				int size = 7;
				if ((mask & 512) != 0) {
					size = 11;
				}
				byte[] bytes = new byte[size];
				System.arraycopy(data, pos, bytes, 0, size);
				pos += size;
				dataGroup.add(bytes);
			}
		}
		if ((mask & 1024) != 0) {
			// Bit 1024 consumes 48 bytes: valueA, then five longs.
			values = new long[5];
			valueA = TextUtil.readLittleEndianLong(data, pos, 8);
			pos += 8;
			for (int k = 0; k < values.length; ++k) {
				values[k] = TextUtil.readLittleEndianLong(data, pos, 8);
				pos += 8;
			}
		}
		if ((mask & 2048) != 0) {
			bonus = TextUtil.readLittleEndianLong(data, pos, 8);
			pos += 8;
		}
		return pos - start;
	}

	/**
	 * The compact case reads 4 bytes: level, weight(2), flag. The non-compact case adds a skipped
	 * byte, packedId(2), seed(8) and valueA(8), then kind-3 entries with 11-byte payloads.
	 */
	public final int readHeader(byte[] data, int pos) {
		int start = pos;
		level = data[pos++];
		weight = TextUtil.readLittleEndianInt(data, pos, 2);
		pos += 2;
		compact = data[pos++] != 0;
		if (!compact) {
			pos++;
			packedId = TextUtil.readLittleEndianInt(data, pos, 2);
			pos += 2;
			seed = TextUtil.readLittleEndianLong(data, pos, 8);
			pos += 8;
			valueA = TextUtil.readLittleEndianLong(data, pos, 8);
			pos += 8;
			int size = readFields(data, pos, 512);
			pos += size;
		}
		return pos - start;
	}

	/**
	 * Bit 1 skips 8 bytes and then reads valueA. Each bit-2 entry takes 12 bytes: id, 4 skipped
	 * bytes, value. Ids not found in the kind-3 group are ignored.
	 */
	public final int readUpdate(byte[] data, int pos, int mask) {
		int start = pos;
		if ((mask & 1) != 0) {
			pos += 8;
			valueA = TextUtil.readLittleEndianLong(data, pos, 8);
			pos += 8;
		}
		if ((mask & 2) != 0) {
			int count;
			for (count = (int)data[pos++] & 255; count > 0; --count) {
				int id = TextUtil.readLittleEndianInt(data, pos, 4);
				pos += 4;
				pos += 4;
				int value = TextUtil.readLittleEndianInt(data, pos, 4);
				pos += 4;

				// Writes the new value into the stored entry bytes at offset 3.
				int index;
				if ((index = findIndex(id, (byte)3)) != -1) {
					TextUtil.writeLittleEndianInt(value, 4, (byte[]) dataGroup.items[index], 3);
				}
			}
		}

		return pos - start;
	}

	/**
	 * The search runs from the end, so with duplicate ids the last match is returned. An unknown
	 * kind or a null list gives -1.
	 */
	final int findIndex(int id, byte kind) {
		ObjectList list = null;
		if (kind == 1) {
			list = ids;
		} else if (kind == 2) {
			list = codeList2;
		} else if (kind == 3) {
			list = ids3;
		}

		if (list != null) {
			int count = list.size;
			while (--count >= 0) {
				Integer boxed;
				if ((boxed = (Integer)list.items[count]).intValue() == id) {
					return count;
				}
			}
		}

		return -1;
	}

	/**
	 * The same index is removed from every list in the group, which keeps them aligned. The kind-1
	 * case also lowers slotCount, and longList is guarded because it may be absent or shorter. An
	 * unknown id changes nothing.
	 */
	final void removeEntry(int id, byte kind) {
		int index;
		if ((index = findIndex(id, kind)) != -1) {
			if (kind == 1) {
				ids.removeAt(index);
				nameList.removeAt(index);
				dataList.removeAt(index);
				extraNames.removeAt(index);
				extraData.removeAt(index);
				if (longList != null && index < longList.size) {
					longList.removeAt(index);
				}
				--slotCount;
			} else if (kind == 2) {
				codeList2.removeAt(index);
				nameList2.removeAt(index);
				dataList2.removeAt(index);
			} else if (kind == 3) {
				ids3.removeAt(index);
				nameGroup.removeAt(index);
				dataGroup.removeAt(index);
			}
		}
	}

	/**
	 * Only list groups and values are dropped; scalar fields stay, and readFields with the
	 * matching bits rebuilds the lists.
	 */
	final void clearLists() {
		if (ids != null) {
			ids = null;
		}

		if (nameList != null) {
			nameList = null;
		}

		if (dataList != null) {
			dataList = null;
		}

		if (extraNames != null) {
			extraNames = null;
		}

		if (extraData != null) {
			extraData = null;
		}

		if (longList != null) {
			longList = null;
		}

		if (codeList2 != null) {
			codeList2 = null;
		}

		if (nameList2 != null) {
			nameList2 = null;
		}

		if (dataList2 != null) {
			dataList2 = null;
		}

		if (values != null) {
			values = null;
		}

		if (ids3 != null) {
			ids3 = null;
		}

		if (nameGroup != null) {
			nameGroup = null;
		}

		if (dataGroup != null) {
			dataGroup = null;
		}

	}

	static {
		String[] texts = new String[]{"Đánh giá", "Trò chơi đồng xu", "Tiền lương", "Trợ giúp cống", "Tích chiến tranh", "Gang tổng số điểm"};
	}

	/**
	 * As a static field, NAMES is set at class initialisation, before instance initialisers use
	 * its length.
	 */
	public static final String[] NAMES = new String[]{"Không", "Bangzhong", "Từ metacarpal thứ tự là", "Thực thi pháp luật", "Anh Cả", "Phó Bangzhu", "Bangzhu"};
}
