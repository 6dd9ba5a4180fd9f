/*
 * Keeps one quest's state and updates it in place from byte messages; a flag byte in each message
 * says which sections follow, and fields from earlier messages persist when their section is
 * absent. drawHeader renders the quest as a coloured list row with state icons. drawDetails
 * renders the full page with conditions, rewards and item icons, and returns its height packed
 * together with the selected item. isPrioritized orders two quests against each other. A state
 * update also writes the new state into matching map entity rows and re-sorts them. changedIndex
 * reports the last step count that changed in the latest parse.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Quest {	
	public int id;
	public byte state;
	public byte type; // 任务类型
	public int rewardId;
	public String title;
	
	public short[] progress; // 进度
	
	private int level; // 级别
	private byte category; 
	private byte startCount;
	private byte currentCount;
	
	public String description; // 描述
	public int goal; // 目标
	
	public String[] names;
	public String[] descriptions;
	
	/* 任务条件 */
	
	/** 任务条件数值 */
	public short[] stepValues;
	/** 任务条件文本 */
	public byte[][] stepData;

	public byte[] tagBytes;
	public ObjectList tags; // tags
	
	private byte optionFlags;
	public long expReward; // 奖励：经验
	public int[] rewards; // 非道具奖励
	
	public Item2[] rewardItems; // 奖励物品
	public Item2 rewardItem;
	public Item2[] choiceItems; // 可选物品
	
	public int layoutWidth; // 布局：计算出来的布局宽度
	public String rewardText; // 布局：非道具奖励
	
	public byte changedIndex;  // 进度改变的下标
	public short timeLimit; 
	public long deadline;
	private long endTime; // 结束时间
	byte offsetX, offsetY;
	int extraTime;

	private final HeroUnit owner;
 
	/**
	 * changedIndex starts at -1, meaning no step count has changed yet.
	 */
	public Quest(HeroUnit owner) {
		this.owner = owner;
		this.changedIndex = -1;
		this.subLens = null;
	}
	
	/**
	   将byte[]转换为String[]
	   @param data byte[]数据
	   @return String[]
	 */
	private static String[] splitStrings(final byte[] data) {
		// Null or empty input returns null (decodeUtf16 gives null for an empty text); text without
		// a separator returns one element.
		String[] strings = null;
		
		if (data != null && data.length > 0) {
			// prepare data
			final String source = TextUtil.decodeUtf16(data, 0, -1);

			// count for "||" separators
			int count = 1;
			// Counts the "||" separators to size the array, then cuts the text between them. For
			// example, "a||b||c" gives three elements, and text with no separator gives one.
			int index = source.indexOf("||");
			while (index > 0) {
				++count;
				index = source.indexOf("||", index + 2);
			}

			// create string array
			strings = new String[count];
			index = source.indexOf("||");
			count = 0;
			int prev = 0;
			while (index > 0) {
				strings[count++] = source.substring(prev, index);
				prev = index + 2;
				index = source.indexOf("||", prev);
			}
			strings[count] = source.substring(prev);
		}
		return strings;
	}
	
	/** 解析任务数据 */
	public final int parse(byte[] data, int offset) {
		// Sections come in a fixed order whatever their bit values: a 2-byte id and a flag byte,
		// then header 0x02, text 0x04, steps 0x08, rewards 0x10, state 0x01 and extra 0x20. Each
		// section is present only when its bit is set. Returns the total number of bytes read.
		int tmp = offset;

		// quest id
		id = TextUtil.readInt(data, offset, 2);
		offset += 2;

		// update flags
		byte flags = data[offset++];

		// Reset on every call, so it reports only a count changed by this message.
		changedIndex = -1;

		// header
		if ((flags & 0x02) != 0) {
			// quest title
			int len = data[offset++]&0xFF;
			title = null;
			byte[] tmp1 = new byte[len];
			System.arraycopy(data, offset, tmp1, 0, len);
			title = TextUtil.decodeUtf16(tmp1, 0, -1);
			offset += len;
			
			// quest level
			level = data[offset++]&0xFF;
			
			// quest category
			category = data[offset++];
			
			rewardId = TextUtil.readInt(data, offset, 4);
			offset += 4;
			
			{
				int currLength = data[offset++]&0xFF;
				String tmp2 = TextUtil.decodeUtf16(data, offset, currLength);

				offset += currLength;
				description = tmp2;				
			}			

			{
				goal = TextUtil.readInt(data, offset, 4);
				offset += 4;

				// A second length-prefixed text follows the goal. It is decoded but the result is
				// discarded, so it only advances the offset.
				int currLength = data[offset++]&0xFF;
				TextUtil.decodeUtf16(data, offset, currLength);		
				
				offset += currLength;
			}

			// quest type
			type = data[offset++];

			// time limit
			timeLimit = (short)TextUtil.readInt(data, offset, 2);
			offset += 2;

			// quest title, formatted
			String rankLabel = "[" + level + "]";
			// A category from 1 to channelTags.length picks channelTags[category - 1], and other
			// values add nothing. For example, level 15 with category 2 gives "[15]" +
			// channelTags[1] + title. Category 12 with type 1 forces channelTags[1].
			String rankName = (category <= 0 || category > HeroUnit.channelTags.length) ? "" : HeroUnit.channelTags[category - 1];
			
			if (category == (byte)12 && type==1)rankName = HeroUnit.channelTags[1];
			title = rankLabel + rankName + title;
		}		
		// text data
		if ((flags & 0x04) != 0) {
			// Three blocks follow, each with a 2-byte length: names and descriptions, both split
			// on "||", and then the markup tags.
			int len = TextUtil.readInt(data, offset, 2);
			offset += 2;

			byte[] tmp1 = new byte[len];
			System.arraycopy(data, offset, tmp1, 0, len);
			offset += len;

			names = splitStrings(tmp1);

			len = TextUtil.readInt(data, offset, 2);
			offset += 2;

			tmp1 = new byte[len];
			System.arraycopy(data, offset, tmp1, 0, len);
			offset += len;

			descriptions = splitStrings(tmp1);
			
			len = TextUtil.readInt(data, offset, 2);
			offset += 2;

			tagBytes = null;
			tagBytes = new byte[len];
			System.arraycopy(data, offset, tagBytes, 0, len);
			offset += len;

			// parse tags
			if (tagBytes != null)
				tags = MarkupParser.parseTags(TextUtil.decodeUtf16(tagBytes, 0, -1));
			
			// type is the value from this header or from an earlier one. Type 3 adds start and
			// current count bytes before the 8-byte end time, and type 4 has only the end time.
			if (type == 3) {
				startCount = data[offset++];
				currentCount = data[offset++];
				
				endTime = TextUtil.readLong(data, offset, 8);
				offset += 8;
			}
			else if (type == 4) {
				endTime = TextUtil.readLong(data, offset, 8);
				offset += 8;
			}
		}
		// 任务条件
		if ((flags & 0x08) != 0) { // handle step data
			// Each step has a type byte, a length byte with that many text bytes, and a 2-byte
			// target. A count of 0 leaves empty step arrays.
			int len = data[offset++]&0xFF;
			
			steps     = null;
			stepValues = null;

			if (stepData != null) {
				for (int i = 0; i < stepData.length && stepData[i] != null; ++i) {
					stepData[i] = null;
				}
				stepData = null;
			}
			
			steps     = new byte[len];
			stepValues = new short[len];
			stepData   = new byte[len][];			
			
			// An existing progress array is kept across step updates and grown, keeping its old
			// counts, when shorter than len.
			if (progress == null) {
				this.progress = new short[len];
				for (int i = 0; i < len; ++i)
					this.progress[i] = 0;
			} else if (progress.length < len) {
				short[] grown = new short[len];
				System.arraycopy(progress, 0, grown, 0, progress.length);
				this.progress = grown;
			}

			for (int i = 0; i < len; ++i) {				
				// type of step
				steps[i] = data[offset++];
				int tmp1 = data[offset++]&0xFF;

				if (stepData[i] == null)
					stepData[i] = new byte[tmp1];

				System.arraycopy(data, offset, stepData[i], 0, tmp1);
				offset += tmp1;

				stepValues[i] = (short)TextUtil.readInt(data, offset, 2);
				offset += 2;
			}
		}

		// reward flags
		if ((flags & 0x10) != 0) {
			// The option bits choose which blocks follow: 0x01 an 8-byte exp reward, 0x02 a 4-byte
			// base amount, 0x04 reward items, 0x08 reward pairs, and 0x10 choice items. Each item
			// carries its readProperties data and a 2-byte count.
			optionFlags = data[offset++];
			
			// 经验
			if ((optionFlags & 0x01) != 0) {
				expReward = TextUtil.readLong(data, offset, 8);
				offset += 8;
			}
			int baseAmount = 0;
			if ((optionFlags & 2) != 0) { 
				baseAmount = TextUtil.readInt(data, offset, 4);
				offset += 4;
			}
			if ((optionFlags & 4) != 0) {
				int count = data[offset++]&0xFF;
				if (count > 0) { 
					rewardItems = new Item2[count];
				}
				for (int i = 0; i < count; i++) {
					this.rewardItems[i] = new Item2();
					offset += rewardItems[i].readProperties(data, offset, (byte) 4, (byte) 0);
					rewardItems[i].count = (short) TextUtil.readInt(data, offset, 2);
					offset += 2;
					rewardItems[i].refreshState();
				}
			}
			// rewards
			if ((optionFlags & 8) != 0) {
				int count = data[offset++]&0xFF;
				// Stores pairs of kind and amount, with pair 0 reserved for the base amount. A
				// count of 2 gives length 6, filled at indices 2–3 and 4–5.
				rewards = new int[(count + 1) << 1];
				for (int i = 1; i <= count; i++) {
					rewards[i << 1] = data[offset++];
					rewards[(i << 1) + 1] = TextUtil.readInt(data, offset, 4);
					offset += 4;
				}
			}
			if ((optionFlags & 0x10) != 0) {
				int count = data[offset++] & 0xFF;
				if (count > 0) { 
					choiceItems = new Item2[count];
				}
				for (int i = 0; i < count; i++) {
					this.choiceItems[i] = new Item2();
					offset += choiceItems[i].readProperties(data, offset, (byte) 4, (byte) 0);
					choiceItems[i].count = (short) TextUtil.readInt(data, offset, 2);
					offset += 2;
					choiceItems[i].refreshState();
				}
			}
		
			// create rewards
			if (rewards == null) {
				// Without bit 0x08, an earlier pairs array is kept and only pair 0 is rewritten.
				// Pair 0 gets kind 0 and the 0x02 amount, or 0 when that bit is absent.
				rewards = new int[2];
			}
			rewards[0] = 0;
			rewards[1] = baseAmount;

			// prepare layout structure, formatted rewards (non-items)
			this.layoutWidth = 0;
			this.rewardText = "";
			// The width sums each measured amount plus a comma width and 3. For example, pairs
			// {0,500,2,30} give the text "%G(0,500), %G(2,30)".
			for (int i = 0; i < (rewards.length / 2); i++) {
				this.layoutWidth += MenuScreen.measureValue(rewards[(i << 1) + 1], (byte) rewards[i << 1]);
				this.layoutWidth += + TextUtil.textWidth(",") + 3;
				
				this.rewardText = rewardText+"%G"+ "(" + rewards[i<<1] + "," + rewards[(i<<1)+1] + ")";
				if (i != (rewards.length / 2) - 1)
					this.rewardText = rewardText+", ";				
			}
		}
		
		// state
		if ((flags & 0x01) != 0) {
			state = data[offset++];
			// State 2 becomes 6 in two cases: for type 3 when the end time is still ahead of
			// MenuScreen.clockMillis and the current count has reached the start count, and for
			// type 4 once the end time has passed.
			if ((state == 2)) {
				if(type == 3)
				{
					if((endTime > MenuScreen.clockMillis)&&(currentCount >= startCount))
						state = 6;
				}
				else if(type == 4)
				{
					if(endTime < MenuScreen.clockMillis)
						state = 6;
				}
			}
			
			TileMap map;
			// Each entity row starts with a 2-byte quest id and holds the state at byte 2.
			// Matching rows get the new state, and every list is re-sorted.
			if ((map = Actor.getTerrain()) != null) {
				for (int i = map.entities.size; --i >= 0;) {
					Sorter list = (Sorter) map.entities.items[i];
					for (int j = 0; j < list.count && list.rows[j] != null; ++j) {
						int tmp1;
						if ((tmp1 = TextUtil.readInt(list.rows[j], 0, 2)) == id)
							list.rows[j][2] = state; // status switch
					}
					list.sortEntries();
				}
			}
			// Only states 1 and 3 carry counts: a length byte and then 2-byte values. progress
			// grows to fit, and changedIndex ends on the highest index whose count differed.
			if (state == (byte) 1 || state == (byte) 3) {
				int _len = data[offset++]&0xFF;
				if (progress == null) this.progress = new short[_len];
				else if (progress.length < _len) {
					short[] grown = new short[_len];
					System.arraycopy(progress, 0, grown, 0, progress.length);
					this.progress = grown;
				}
				for (int i = 0; i < _len; i++) {
					short _count = (short) TextUtil.readLong(data, offset, 2);
					offset += 2;

					if (progress[i] != _count) {
						progress[i] = _count; // set count (progress)
						changedIndex = (byte) i; // set index of changed count
					}
				}
				if (timeLimit > 0) {
					// Read only when the header gave a positive time limit; the 4-byte value is
					// multiplied by 1000.
					deadline = TextUtil.readInt(data, offset, 4) * 1000;
					offset += 4;
				}
			}
		}
		
		if ((flags & 0x20) != 0) {
			offsetX = data[offset++]; // offsetX
			offsetY = data[offset++]; // offsetY

			extraTime = TextUtil.readInt(data, offset, 4);
			offset += 4;
		}
		
		return offset - tmp;
	}
	
	/**
	 * Draws one row at x t and y up, within width down. The title colour comes from the level gap,
	 * and states 0 to 3 and 5 get a leading icon. With extraP, states 1, 3 and 5 also get a
	 * right-aligned icon that narrows the text. Returns one line height, or 0 when there is no
	 * title.
	 */
	public final int drawHeader(Graphics g, int t, int up, int down, boolean left, boolean right, boolean extraP) {
		int offset = 0;
		if (title != null) {
			String valueP = title;

			// The gap is quest level minus the owner's defense. For example, level 20 against 17
			// gives 3, drawn in 0xFF6400. A gap of 5 or more uses 0xEF0000, and -5 or less uses
			// 0x9D9D9D.
			int length = level - ((Actor) owner).defense;
			
			if (length >= 5)
				g.setColor(0xEF0000);
			else if (length >= 2 && length <= 4)
				g.setColor(0xFF6400);
			else if (length >= -1 && length <= 1)
				g.setColor(0xE8CF00);
			else if (length >= -4 && length <= -2)
				g.setColor(0x00FF00);
			else if (length <= -5)
				g.setColor(0x9D9D9D);

			int i = t;
			int spriteId = -1;

			switch (state) {
			case 3:
				spriteId = (type == 1) ? 2 : 0;
				break;
			case 0:
			case 2:
				spriteId = (type == 1) ? 8 : 6;
				break;
			case 1:
				spriteId = 4;
				break;
			case 5:
				spriteId = 4;
				break;
			}
			int k = 0;
			
			if (spriteId != -1) {
				MenuScreen.errorScreen.drawFrame(g, spriteId, t, up, 0);
				k = MenuScreen.errorScreen.frames[spriteId].getWidth();
				i = t + k;
			}
			
			length = down - k;
			
			if (extraP) {
				spriteId = 0;
				
				if (state == 1)
					spriteId = 158;
				else if (state == 3)
					spriteId = 159;
				else if (state == 5)
					spriteId = 163;		
				
				if (spriteId != 0) {
					MenuScreen.fonts.drawFrameAt(g, spriteId, t + length + k, up, 24, 0);
					length -= MenuScreen.fonts.frames[spriteId].getWidth();
				}
			}
			
			TextUtil.lastId = TextUtil.drawEllipsizedText(g, valueP, i, up - 1, TextUtil.lastId, length, left);
			offset += MenuScreen.lineHeight;
		}

		return offset; 
	}
	
	/**
	 * @return (高度 << 8) + 选中下标
	 */
	public final int drawDetails(Graphics g, int offset, boolean flag, int i) {
		// 宽度限制
		int w = MenuScreen.screenWidth - 50;

		// 任务标题
		int offset_base_title = offset + 40; // 任务标题起始位置
		int offset_tmp = offset_base_title; // 当前Y

		g.setColor(0xffffff); // 字体颜色
		if (title != null) {
			g.drawString(title, 20, offset_tmp, 0); // 任务标题
			offset_tmp += MenuScreen.lineHeight; // 下一行开始Y位置
	            
			String tmp = "Hoàn thành tình trạng:";
				
			if (state == 1) tmp += "\u00a0Chưa xong";
			else if (state == 3) tmp += "\u00a0Đã được hoàn thành";
			else if (state == 5) tmp += "\u00a0Đã thất bại";
			g.drawString(tmp, 20, offset_tmp, 0);
			offset_tmp += MenuScreen.lineHeight;
		}
		// 任务条件 - 标题
		if (MenuScreen.screenHeight >= 240) {
			g.drawString("Nhiệm vụ Mô tả:", 20, offset_tmp, 0);
			offset_tmp += MenuScreen.lineHeight;
		}
		// 任务条件 - 内容
		if (tagBytes != null) {
			offset_tmp += TextUtil.drawTextBasic(g, TextUtil.decodeUtf16(tagBytes, 0, -1), 20, offset_tmp,
					w);
		}
		
		final int x = 20; // 左边x固定位置
		
		g.setColor(0xffffff); // 字体颜色
		w += 10;
		
		// 高度计算
		int height = MenuScreen.lineHeight << 1;
		// The box height is two lines, plus one line per step plus one more (or two lines when
		// there are no steps), plus one icon row for each item list.
		height += MenuScreen.lineHeight * ((stepData == null || stepData.length <= 0) ? 2 : 1 + stepData.length);
		
		// 计算道具高度
		if (rewardItems != null) {
			height += MenuScreen.fontSet.frames[0].getHeight();
		}		
		if (choiceItems != null) {
			int h = MenuScreen.fontSet.frames[0].getHeight();
			if (MenuScreen.lineHeight > h) h = MenuScreen.lineHeight;
			height += h;
		}
		// The box is pushed down so it ends 40 above the screen bottom, unless the text already
		// reaches past that point.
		if (offset_tmp < MenuScreen.screenHeight - 40 - height) {
			offset_tmp = MenuScreen.screenHeight - 40 - height;
		}
		int offset_return_y = offset_tmp + height - offset_base_title;
		
		MenuScreen.drawTiledBar(g, x, offset_tmp, w, height, 0x20604D);
		MenuScreen.drawTiledBarWithFlags(g, MenuScreen.centerX, offset_tmp, w, height, 0x11, 0x07);
		offset_tmp += 5;
		
		// While a press is active, the incoming selection is dropped and picked again from the
		// drag position below.
		if (IxviLix.GameCanvas.pressActive) i = -1;
		// 任务条件
		int conditionHeight = TextUtil.drawTextBasic(g, "Điều kiện:", 30, offset_tmp, -1);
		int wordUseW = 30 + TextUtil.textWidth("Điều kiện:");

		String tmp;
		if (stepData == null || stepData.length <= 0) {
			TextUtil.drawTextBasic(g, "Không", wordUseW, offset_tmp, -1);
			offset_tmp += conditionHeight;
		} else {
			if (subLens == null || subLens.length < stepData.length) subLens = new int[stepData.length];
			
			for (int i2 = 0; i2 < stepData.length; ++i2) {
				tmp = TextUtil.decodeUtf16(stepData[i2], 0, -1);
				subLens[i2] = TextUtil.drawEllipsizedText(g, tmp + " " + progress[i2] + "/" + stepValues[i2], wordUseW, offset_tmp, subLens[i2], w - wordUseW, true);

				offset_tmp += MenuScreen.lineHeight;
			}
		}

		// 奖励 - 经验
		tmp = "Tiền thưởng:";
		int addu = 3;
			
		wordUseW = 30 + TextUtil.textWidth(tmp);
			
		
		// Exp that is a nonzero multiple of 10000 is shown divided, so 50000 becomes "5Wan kinh
		// nghiệm".
		if(expReward % 10000 ==  0&&expReward != 0l)
		{
		tmp += expReward/10000 + "Wan kinh nghiệm";
		}
		else
		tmp += expReward + "Kinh nghiệm";		
		
		addu += TextUtil.drawTextBasic(g, tmp, 30 , offset_tmp, -1);
		offset_tmp += addu;

		// 奖励内容
		TextUtil.lastId = TextUtil.drawEllipsizedText(g, rewardText, wordUseW, offset_tmp, TextUtil.lastId, w - wordUseW, true);
		offset_tmp += MenuScreen.lineHeight;
		int useItemY = offset_tmp; // 道具Y
		// 奖励
		int useItemX = 30 + TextUtil.textWidth("Tiền thưởng:"); // 道具X
		Item2[] array = null; // 道具
		int layout = 0; // 0:奖励物品 1:可选物品
		byte byr = 0; // 待绘制的列表
		if (rewardItems != null) byr |= 0x01;
		if (choiceItems != null) byr |= 0x02;
		
		// The reward row is drawn first, then the choice row one icon height plus 5 lower. Each
		// bit is cleared once its list is taken.
		while (byr > 0) {
			array = null;

			if ((byr & 0x01) != 0) {
				array = rewardItems;
				layout = 0;
				
				byr = (byte) (byr & ~0x01);
			} 
			else if ((byr & 0x02) != 0) { // 可选
				TextUtil.drawTextBasic(g, "Lựa chọn:", 30, useItemY, -1);
				array = choiceItems;
				layout = 1 ;
				
				byr = (byte) (byr & ~0x02);
			}
			if (array != null) {
				for (int i6 = 0; i6 < array.length; ++i6) {
					if (array[i6] != null) {
						array[i6].drawIcon(g, useItemX + i6 * 20, useItemY, 0, true, false);
						
						// Icons sit 20 apart with an 18-wide hit box. When flag is false and
						// nothing is selected, dragging onto an icon selects it. Key 65536 is set
						// when the selected icon equals the world's cursor3, or when the selected
						// icon is tapped.
						if ((!flag && i < 0) && (IxviLix.GameCanvas.isDragIn(useItemX + (i6 * 20), useItemY, useItemX + (i6 * 20) + 18, useItemY + 18)))
						{
							i = i6;
							if(owner.world.cursor3==i)
								IxviLix.GameCanvas.setKeys(65536);
						}
							if(!flag && i == i6 && (IxviLix.GameCanvas.isTapIn(useItemX + (i6 * 20), useItemY, useItemX + (i6 * 20) + 18, useItemY + 18)))
								IxviLix.GameCanvas.setKeys(65536);		
						
						// The highlight and sprite detail appear only for the list matching
						// pageIndex3, and only while the row is above screenHeight - 58.
						if (owner.world.pageIndex3 == layout && i == i6 && useItemY < MenuScreen.screenHeight - 58) {
							MenuScreen.cursor.draw(g, 13, MenuScreen.frameCount, useItemX - 2 + i6 * 20, useItemY - 2, null);

							MenuScreen.setViewport(useItemX + (i6 * 20) + 9, (useItemY + 18 + 2));
							owner.world.drawSprites(g, array, i6, useItemX, 0, w, useItemY, (byte) 0, (byte) 0, true, false);
						}
					}
				}
				useItemY += MenuScreen.fontSet.frames[0].getHeight() + 5;
			}
		}
		// Packs the height above the low byte and the selection into the low byte. For example,
		// height 120 with item 2 gives 30722, and no selection (-1) gives low byte 255.
		return (offset_return_y << 8) + (((i & 0xff)));
	}

	/**
	 * Higher state ranks first. With equal state, the lower category wins, except against a type 3
	 * quest when this one is neither type 3 nor category 1, and the same rule applies in reverse.
	 * Within one category, type 3 beats other types, then higher level wins. Full ties return
	 * false.
	 */
	public final boolean isPrioritized(Quest anotherQuest) {		
		// 1) 任务状态
		if (state > anotherQuest.state) return true;
		else if (state < anotherQuest.state) return false;

		// 2) 任务类别
		if (category < anotherQuest.category) {
			if(anotherQuest.type == 3)
			if((type != 3)&&(category != 1)) return false;
			return true;
		} else if (category > anotherQuest.category) {
			if(type == 3)
			if((anotherQuest.type != 3)&&(anotherQuest.category != 1)) return true;
			return false;
		} else
		{
			if(type == 3 && anotherQuest.type != 3) return true;
			if(type != 3 && anotherQuest.type == 3) return false;
			if (level > anotherQuest.level) return true;
		}
		
		return false; 
	}
	
	// 条件类型
	private byte[] steps;
	private int[] subLens;
}
