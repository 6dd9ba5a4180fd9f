/*
 * Holds one equipment entry that is filled piecemeal from byte buffers and drawn as a name label.
 * readHeader reads the fixed header and, if bytes remain, passes the tail to readExtraItem.
 * readEnchants, readSlots and readUpdate each parse their own block, and each reader returns the
 * bytes it consumed so the caller can advance its offset. setAttribute routes numbered attribute
 * types into fields, into the baseStats and attributes arrays, or up to Actor for types above 40.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 
 * 装备
 */
public final class Equipment extends Actor {
	public int durability; // 耐久
	private int maxDurability; // 最大耐久
	public int durabilityPercent; // 耐久百分比
	public byte currency;
	public int speed;
	public int cooldown;
	public boolean equipped;
	public boolean flag;
	public long price; // 售价
	public long timeStamp;
	public long lastUse;

	public byte slot;
	public byte grade;
	public byte quality;
	public int linkedId;
	
	byte layout;
	Item2[] slots;
	Item2 extraItem;
	int allStats;

	public Skill[] units;
	public ObjectList contents;
	public int[] attributes;
	
	public static final String[] colorNames = { "Trắng", "Xanh", "Màu tím", "Vàng", "Red" };
	public static Player owner;
	public static int panelWidth = 198;

	Equipment(String title, int kind) {
		super(title, 0, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1);
		ensureStats();
		attributes = new int[9];
	}
	
	/** flag - 是否增加原值 */
	public final void setAttribute(int type, long value, boolean flag) {
		// With flag set, the current getAttribute(type) result is added before anything is stored.
		if (flag)
			value += getAttribute(type);
		if (type <= 8)
			baseStats[type] = (int) value;
		if (type >= 32 && type <= 40)
			attributes[type - 32] = (int) value;			
		
		switch (type) {
			case 10: maxHp = (int) value; return;
			case 11: armor = (int) value; return;
			// Types 12 to 15 write bonusStats[type - 12] and type 16 writes nothing here. Both
			// fall through to the allStats assignment after the switch.
			case 12:
			case 13:
			case 14:
			case 15:
				bonusStats[type - 12] = (int) value;
				break;

			case 16:
				break;

			case 17: shield = (int) value; return;
			case 18: reflect = (int) value; return;
			case 19:
				elementMask = (short) value;
				return;
				
			// The percent uses integer division, so durability 3 of 400 gives 300 / 400 = 0, which
			// is bumped to 1 so that nonzero durability never shows 0. A zero maximum leaves the
			// percent at 0, or at 1 when durability is nonzero.
			case 21: // 耐久
				durability = (int) value;
				durabilityPercent = 0;
				if (maxDurability != 0)
					durabilityPercent = durability * 100 / maxDurability;
				if (durabilityPercent == 0 && durability != 0) // 百分比取整为0但耐久不为0时记为1
					durabilityPercent = 1;
				return;
			case 22: // 最大耐久
				maxDurability = (int) value;
				durabilityPercent = 0;
				if (maxDurability != 0)
					durabilityPercent = durability * 100 / maxDurability;
				if (durabilityPercent == 0 && durability != 0) // 百分比取整为0但耐久不为0时记为1
					durabilityPercent = 1;
				return;			
			case 23:
				defense = (byte) value;
				return;
					
			case 24:
				timeStamp = value;
				return;
			case 25:
				lastUse = value;
				return;
			case 26:
				currency = (byte) value;
				return;
			case 27:
				speed = (int) value;
				return;
			case 28:
				cooldown = (int) value;
				return;
			case 29:
				// The riding flag: 1763 and 1777 pick the mount in use by it.
				this.equipped = (value != 0);
				return;
			case 30:
				price = value;
				return;
			case 31:
				return;
			case 95:
				absorb = (int) value;
				return;
			
			// Unlisted types of 40 or less, such as 9 or 20, are dropped.
			default:
				if (type > 40)
					super.setAttribute(type, value, flag);
				return;
		}
		// 12 ~ 16
		allStats = (int) value;
	}

	/**
	 * Layout is a 4-byte id, a length byte and that many name bytes, a stance byte, two skipped
	 * bytes, slot, grade and quality bytes, and a 4-byte linked id. A 10-byte name gives 4 + 1 +
	 * 10 + 1 + 2 + 3 + 4 = 25 bytes before any extra item.
	 */
	public final int readHeader(byte[] data, int offset) {
		int tmp;

		tmp = offset;
		
		id = TextUtil.readInt(data, offset, 4);
		offset += 4;

		// Read name.
		int nameLength = data[offset++] & 0xFF;
		name = TextUtil.decodeUtf16(data, offset, nameLength);
		offset += nameLength;

		stance = data[offset++];
		
		offset += 2;  // 跳过两个字节

		slot = data[offset++];
		grade = data[offset++];
		quality = data[offset++];
		
		linkedId = TextUtil.readInt(data, offset, 4);
		offset += 4;
		
		if (linkedId != 0) {
			setAnimSet(linkedId);
		}
		// When no bytes remain, extraItem keeps whatever an earlier read left there.
		if (offset < data.length)
			offset += readExtraItem(data, offset);

		return offset - tmp;
	}
	
	/**
	 * The block is a count byte, then an index byte and a presence byte for each entry. Only a
	 * present entry with an in-range index adds a 4-byte owner id and the Skill payload. A zero
	 * count leaves the previous units array in place.
	 */
	public final int readEnchants(byte[] data, int offset) {
		int tmp = offset;
		int count = data[offset++] & 0xFF;
		
		if (count > 0) {
			units = new Skill[count];

			while (count > 0) {
				int index = data[offset++] & 0xFF;
				boolean empty = (data[offset++] == 0);

	            if (!empty && (index < units.length)) {
	            	units[index] = new Skill();
	                units[index].ownerId = TextUtil.readInt(data, offset, 4);
	                offset += 4;

	                offset += units[index].readFrom(data, offset, (byte) 3);
	            }
	            --count;
			}
		}
		
		return offset - tmp;
	}
	
	public final int readSlots(byte[] data, int offset) {
		int tmp = offset;
		
		layout = data[offset++];
		slots = new Item2[data[offset++] & 0xFF];

		int count = data[offset++] & 0xFF;

		while (count > 0) {
			int slot = data[offset++] & 0xFF;
			// Out-of-range slots clamp to the last one: with 3 slots, slot byte 7 lands in index
			// 2. With 0 slots the clamp gives -1, and the entry is read into a throwaway Item2 so
			// the offset still advances.
			if (slot >= slots.length)
				slot = slots.length - 1;
			
			Item2 item;
			if (slot < 0) {
				slot = 0;
				item = new Item2();
			} else {
				if (slots[slot] == null) 
					slots[slot] = new Item2();
				item = slots[slot];
			}
			
			offset += item.readProperties(data, offset, (byte) 4, (byte) slot);
			--count;		
		}
		return offset - tmp;
	}
	
	/**
	 * A nonzero flag byte is followed by a uid, a length-prefixed name, a rarity byte and a 2-byte
	 * icon code. A zero flag clears extraItem and consumes only that one byte.
	 */
	public final int readExtraItem(byte[] data, int offset) {
		int tmp = offset;
		boolean flag = (data[offset++] != 0);
		if (flag) {
			extraItem = new Item2();
			
			// item id
			extraItem.uid = TextUtil.readInt(data, offset, 4);
			offset += 4;
			
			// item name
			int len = data[offset++]&0xFF;
			extraItem.name = TextUtil.decodeUtf16(data, offset, len);
			offset += len;
			
			extraItem.rarity = data[offset++];
			
			extraItem.iconCode = (short) TextUtil.readInt(data, offset, 2);
			offset += 2;
		}
		else {
			extraItem = null;
		}
		return offset - tmp;
	}
	
	/**
	 * Draws the name in a colour chosen from currency, restores the caller's colour afterwards,
	 * and returns one row height.
	 */
	public final int drawLabel(Graphics g, int x, int y, int limit, int width) {
		int color = g.getColor();
		
		final int nameColor = TextUtil.colorForLevel(currency);
		TextUtil.lastId = TextUtil.drawEllipsizedText(g, name, x, y, TextUtil.lastId, width, true, limit, nameColor, (byte) 0, 0);
		
		g.setColor(color);
		
		return MenuScreen.lineHeight;
	}

	/**
	 * Scans backwards, so among duplicate owner ids the highest index wins. Returns null when
	 * units is unset or when nothing matches.
	 */
	public final Skill findUnit(final int id) {
		if (units == null)
			return null;
		int count = units.length;
		Skill unit;

		while (--count >= 0) {
			unit = units[count];
            if (unit != null && (id == unit.ownerId)) {
                return unit;
            }
        }
		return null;
	}

	/**
	 * Growth rate of each entry of attributes, in hundredths of a percent (1234 is 12.34%). Null
	 * until the mount's detail (1770, asked for with 1769) has been read; the attribute screen
	 * 1181 is opened only after that.
	 */
	int[] stats;

	/**
	 * Growth rates of the attributes (1770, asked for with 1769): a count byte, then that many
	 * 4-byte values in hundredths of a percent, one per entry of attributes in order. Returns the
	 * bytes consumed.
	 */
	public final int readUpdate(byte[] data, int offset) {
		int start = offset;
		stats = new int[attributes.length];
		for (int i = 0, count = data[offset++] & 0xFF; i < count; i++) {
			int value = TextUtil.readInt(data, offset, 4);
			offset += 4;
			if (i < stats.length)
				stats[i] = value;
		}
		return offset - start;
	}
}
