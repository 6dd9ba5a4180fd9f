package unnamed;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameTexts implements Runnable {
	public static int state = 0;
	public static String message = "";
	public static String subMessage = "";
	public static boolean showing = false;
	public static boolean enabled = true;
	public static int frameCount = 0;
	public static byte[] slotGroups = {0, 0, 0, 0, 1, 1, 1, 1};
	public static byte[] tabOrder = {1, 2, 0};
	public static String statusText;
	public static int counter = 0;
	public String pendingText = null;
	public int selection;
	public static short screenWidth;
	public static short screenHeight;
	public static short centerX;
	public static short centerY;
	public static int rowHeight = 25;
	public static String[] menuItems = null;
	public static int layoutSize = 290;
	private byte maxVisibleRows = 12;
	public static SpriteSheet fonts;
	public static SpriteSheet icons;
	public static Animation cursor;
	public int itemIndex = 0;
	private static boolean selectionLocked = false;
	public int cursor3 = 0;
	public int[] savedCursors = null;
	public int[] itemCounts = null;
	public int pageIndex3 = 0;
	private byte[] menuFlags = null;
	public boolean dirty2 = false;
	private boolean redrawNeeded = false;
	public int scrollOffset = 0;
	private static short clipX = 0;
	private static short clipY = 0;
	private boolean busy = false;
	public static HeroUnit player;
	private static int columnGap = 3;
	private static int rowGap = 5;
	private String headerText;
	public byte totalPages = 3;
	public byte pageSize2 = 0;
	public int pageIndex2 = 1;
	public int skillItemCount = 0;
	public boolean dataReady = false;
	public DataList currentList = null;
	private int guildPoints = 0;
	public String detailText = null;
	private boolean touchEnabled;
	private ShortcutSlot[] savedSlots = null;
	private byte[] slotOrder = null;
	private int firstSlot = -1;
	public int visibleRows2;

	private void drawSkillPanel(Graphics g, DataList list, int skillListType)
	{
		// 绘制标题栏
		String title = this.headerText;

		if (skillListType == 1208)
		{
			title = "\u6280\u80fd\u4ed3\u5e93";
		}
		else if (skillListType == 1235)
		{
			title = "\u5e2e\u4f1a\u6280\u80fd";
		}

		this.drawHeaderBar(g, title);

		// 绘制条目分列表框背景
		int y = 30;
		int width = MenuScreen.screenWidth - 20;
		int height = MenuScreen.screenHeight - 60;

		this.drawTiledBar(g, 10, 30, width, height, 2058598);
		this.drawTiledBarWithFlags(g, 10, 30, width, height, 0, 2);

		// 绘制列标题与负重条
		y += 5;
		int x2 = width;
		if ((MenuScreen.player.rebirthLevel >= 2) &&
				((skillListType == 1208) || (skillListType == 1165)))
		{
			g.setColor(711157);
			g.drawString("\u6280\u80fd", 20, 35, 20);
			g.drawString("\u8d1f\u91cd", x2, 35, 24);
			if ((skillListType == 1208) && ((this.currentList == null) || !this.dataReady))
			{
				g.setColor(16777215);
				ByteUtil.drawShadowText(g, "\u6b63\u5728\u83b7\u53d6\u4fe1\u606f\u2026\u2026", (int)MenuScreen.centerX, 80, 17, (byte)2);
				return;
			}

			g.setColor(16773793);
			g.drawLine(10, height + 30 - rowHeight - 4, MenuScreen.screenWidth - 10, height + 30 - rowHeight - 4);

			// 绘制条目下边信息
			g.setColor(711157);
			g.drawString("\u603b\u8d1f\u91cd", 20, height + 30 - 2, 36);
			g.setColor(16773793);
			int x1 = 20 + ByteUtil.stringWidth("\u603b\u8d1f\u91cd");
			int y1 = height + 30 - 2 - rowHeight / 2;
			g.fillRect(x1, y1 - 2, width - (x1 - 10) - 8, 5);
			g.setColor(0);
			int value = (int)MenuScreen.player.getAttribute(192);
			int maxValue = (int)MenuScreen.player.getAttribute(193);
			if (skillListType == 1208)
			{
				value = this.guildPoints;
			}

			// A zero maximum is raised to 1 so the fill-width division on line 123 cannot divide
			// by zero.
			if (maxValue == 0)
			{
				maxValue = 1;
			}

			// Fill width scales to value/maxValue. For example, a 100 px inner bar with value 30
			// and maximum 60 fills 50 px.
			g.fillRect(x1 + 1, y1 - 1, (width - (x1 - 10) - 10) * value / maxValue, 3);
			g.setColor(16773793);
			x1 += 5;
			ByteUtil.drawColoredText(g, "" + value + "/" + maxValue, (short)76, x1, y1, 6);
			y = 35 + rowHeight;
			// Two row heights are taken off the list area, one for the column header and one for
			// the total bar below.
			height -= rowHeight << 1;
		}
		else if ((skillListType == 1208) && (MenuScreen.player.rebirthLevel < 2))
		{
			g.setColor(16777215);
			ByteUtil.drawShadowText(g, "\u8bf7\u8fbe\u52302\u8f6c\u540e\u518d\u6765\u4f7f\u7528\u8be5\u529f\u80fd\uff01", (int)MenuScreen.centerX, 80, 17, (byte)2);
			return;
		}

		// 绘制列表条目
		int pageTotal = this.itemCounts[0];
		if (skillListType == 1208)
		{
			pageTotal = this.skillItemCount;
		}

		int rowsToDraw = this.visibleRows2 > pageTotal ? pageTotal : this.visibleRows2;
		int idleSelect = this.cursor3;
		// During a drag the cursor is cleared to -1, so the first row under the drag claims it
		// below. Line 217 puts the old value back if no row did.
		if ((!this.busy) && (this.touchEnabled) &&
				(IxviLix.GameCanvas.isDragIn(10, y, 10 + width, y + height)))
		{
			this.cursor3 = -1;
		}

		int starty = y;
		int j = this.pageIndex3 * this.visibleRows2;
		while ((rowsToDraw > 0) && (j < list.size))
		{
			// Entries flagged 2 are skipped without using up a visible row.
			if ((this.menuFlags != null) && (j < this.menuFlags.length) && (this.menuFlags[j] == 2))
			{
				j++;
			}
			else
			{
				Skill skill = (Skill)list.items[j];
				{
					if ((this.cursor3 < 0) && (IxviLix.GameCanvas.isDragIn(10, starty, 10 + width - 10, starty + skill.lineHeight)))
					{
						this.cursor3 = j;
					}

					if (j == this.cursor3)
					{
						// Bar offset is (lineHeight - rowHeight) >> 1, because subtraction binds
						// tighter than the shift. For example, lineHeight 31 and rowHeight 25 put
						// the bar 3 px down, centred in the row.
						this.drawSelectionBar(g, 12, starty + (skill.lineHeight - rowHeight >> 1), width - 3);
						MenuScreen.setViewport(MenuScreen.centerX, starty + 19);
						if ((!this.busy) && (this.touchEnabled) &&
								(IxviLix.GameCanvas.isTapIn(10, starty, 10 + width - 10, starty + skill.lineHeight))) {
							// A tap on the row that is already highlighted posts key 4096 to the
							// canvas, as a key press would.
							IxviLix.GameCanvas.setKeys(4096);
						}
					}

					skill.drawIcon(g, 25, starty + 1);
					g.setColor(16773793);
					if ((skill.hasIcon) && (skillListType == 1208)) {
						MenuScreen.fonts.drawFrame(g, 156, 12, starty, 0);
					}

					ByteUtil.drawText(g, skill.name, 30 + skill.iconWidth, starty + (skill.lineHeight - rowHeight >> 1), 0);
					if (MenuScreen.player.rebirthLevel >= 2)
					{
						ByteUtil.drawColoredText(g, "" + skill.stackLimit, (short)76, x2 - 3, starty + rowHeight / 2, 10);
					}

					starty += skill.lineHeight + 1;
					j++;
					rowsToDraw--;
				}
			}
		}

		int total = 1;
		int cur;
		if (skillListType != 1208)
		{
			if ((list != null) && (list.size != 0))
			{
				// Page count rounds up. For example, 25 entries at 10 rows give 3 pages. An empty
				// or null list keeps total at 1.
				total = (list.size - 1) / this.visibleRows2 + 1;
			}

			cur = this.pageIndex3 + 1;
		}
		else
		{
			// For type 1208 the page shown counts across fetched chunks. For example, pageIndex2
			// 2, pageSize2 5 and pageIndex3 1 give page 7.
			cur = (this.pageIndex2 - 1) * this.pageSize2 + this.pageIndex3 + 1;
			total = this.totalPages;
		}

		this.drawFooter(g, cur, total, "\u63090\u67e5\u770b");

		if (this.cursor3 < 0)
		{
			this.cursor3 = idleSelect;
		}

		// The popup menu is painted last so it covers the list.
		if (this.busy)
		{
			this.paintMenu(g);
		}
	}

	/**
	 * One continuous index runs over skills, then class entries, then items. total from itemCounts
	 * must equal the sum of all three, because each loop subtracts the counts before it.
	 */
	private void drawChooseList(Graphics g)
	{
		this.drawFooterBar(g, "\u8bf7\u9009\u62e9");

		int width, height, selCount, total, idleSelect;

		int y = 30;
		int x1 = MenuScreen.screenWidth - 20;
		width = MenuScreen.fonts.images[46].getWidth() << 1;
		height = MenuScreen.fonts.images[46].getHeight();
		total = this.itemCounts[this.pageIndex3];
		selCount = total;

		if (selCount > this.maxVisibleRows)
		{
			selCount = this.maxVisibleRows;
		}

		y += 5;

		if (selCount < total)
		{
			x1 -= 5;
			// A scroll bar appears only when entries overflow. Otherwise the offset is reset so
			// the list starts at the top.
			this.drawScrollBar(g, total, height + 1, x1 + 10 + 3, 35, selCount * (height + 1), x1 - 5);
		}
		else
		{
			this.scrollOffset = 0;
		}

		x1 -= 7;

		idleSelect = this.scrollOffset;

		int idcl = this.cursor3;
		if ((this.touchEnabled) &&
				(IxviLix.GameCanvas.isDragIn(10, 35, x1 + 10 - 10, 35 + selCount * height)))
		{
			this.cursor3 = -1;
		}

		// 技能条目
		while ((selCount > 0) && (idleSelect < MenuScreen.player.skills.size))
		{
			if ((this.menuFlags != null) && (this.menuFlags[idleSelect] == 2))
			{
				idleSelect++;
			}
			else
			{
				Skill skill = (Skill)MenuScreen.player.skills.items[idleSelect];
				{
					if ((this.cursor3 < 0) && (IxviLix.GameCanvas.isDragIn(10, y, 10 + x1 - 10, y + skill.lineHeight)))
					{
						this.cursor3 = idleSelect;
					}

					if (idleSelect == this.cursor3)
					{
						this.drawSelectionBar(g, 13, y + (skill.lineHeight - rowHeight >> 1) + 2, x1);

						MenuScreen.setViewport(MenuScreen.centerX, y + 19);

						if ((!this.busy) && (this.touchEnabled) &&
								(IxviLix.GameCanvas.isTapIn(10, y, 10 + x1 - 10, y + skill.lineHeight))) {
							IxviLix.GameCanvas.setKeys(4096);
						}
					}

					skill.drawIcon(g, 20, y + 1);
					ByteUtil.drawText(g, skill.name, 20 + skill.iconWidth, y + (skill.lineHeight - rowHeight >> 1), 0);

					y += skill.lineHeight + 1;
					idleSelect++;
					selCount--;
				}
			}
		}

		int l0 = MenuScreen.player.skills.size;
		if (MenuScreen.player.classEntries != null)
		{
			l0 += MenuScreen.player.classEntries.length;
		}

		// 门派条目
		while ((selCount > 0) && (idleSelect < l0))
		{
			// Class entries are indexed after all skills.
			ClassEntry cl = MenuScreen.player.classEntries[idleSelect - MenuScreen.player.skills.size];
			{
				if ((this.cursor3 < 0) && (IxviLix.GameCanvas.isDragIn(10, y, 10 + x1, y + height)))
				{
					this.cursor3 = idleSelect;
				}

				if (idleSelect == this.cursor3)
				{
					this.drawSelectionBar(g, 13, y + (height - rowHeight >> 1) + 2, x1);
					MenuScreen.setViewport(MenuScreen.centerX, y + 19);

					if ((!this.busy) && (this.touchEnabled) &&
							(IxviLix.GameCanvas.isTapIn(10, y, 10 + x1, y + height))) {
						IxviLix.GameCanvas.setKeys(4096);
					}
				}

				if (cl.kind == 1)
				{
					MenuScreen.icons.drawFrame(g, 21, 20, y + 3, 0);
				}
				else if (cl.kind == 2)
				{
					MenuScreen.icons.drawFrame(g, 14, 20, y + 3, 0);
				}
				else
				{
					this.drawLabeledIcon(g, cl.icon, 20, y + 3, 0);
				}

				ByteUtil.drawText(g, cl.name, width + 32, y + (height - rowHeight >> 1), 0);

				y += height + 1;
				idleSelect++;
				selCount--;
			}
		}

		// 物品条目
		while ((selCount > 0) && (idleSelect < total))
		{
			// Items are indexed after skills plus class entries (l0).
			Skill skill = (Skill)MenuScreen.player.items.items[idleSelect - l0];
			{
				if ((this.cursor3 < 0) && (IxviLix.GameCanvas.isDragIn(10, y, 10 + x1, y + height)))
				{
					this.cursor3 = idleSelect;
				}

				if (idleSelect == this.cursor3)
				{
					this.drawSelectionBar(g, 13, y + (height - rowHeight >> 1) + 2, x1);
					MenuScreen.setViewport(MenuScreen.centerX, y + 19);
					if ((!this.busy) && (this.touchEnabled) &&
							(IxviLix.GameCanvas.isTapIn(10, y, 10 + x1, y + height))) {
						IxviLix.GameCanvas.setKeys(4096);
					}
				}

				skill.drawIcon(g, 20, y + 1);
				ByteUtil.drawText(g, skill.name, height + 20, y + (height - rowHeight >> 1), 0);

				y += height + 1;
				idleSelect++;
				selCount--;
			}
		}

		if (this.cursor3 < 0)
		{
			this.cursor3 = idcl;
		}
	}

	/**
	 * Grid slots fill savedSlots from 0 to slotsPerRow*slotRows-1. Sequence cursor positions start
	 * after that count and map to a grid slot through slotOrder.
	 */
	private void drawShortcutConfig(Graphics g, int selectedCount)
	{
		if (selectedCount == 1170)
		{
			this.drawFooterBar(g, "\u914d\u7f6e\u667a\u80fd\u6218\u6597");
		}
		else
		{
			this.drawFooterBar(g, "\u914d\u7f6e\u6309\u952e");
		}

		int idleSelect = this.cursor3;
		int width = MenuScreen.fonts.images[99].getWidth();
		int height = MenuScreen.fonts.images[99].getHeight();
		int tmpX = MenuScreen.screenWidth - width * 2;
		int startX = 25;
		int y = 30;
		// If nine cells plus 8 px do not fit inside 25 px margins, the row is packed and centred.
		// For example, 24 px cells on a 240 px screen give 224, so startX becomes 8.
		int tmpY = width * 9 + 8;
		if (tmpY + 25 > MenuScreen.screenWidth - 25)
		{
			tmpX = tmpY + 2;
			startX = MenuScreen.screenWidth - tmpY >> 1;
		}

		// Spare width is shared evenly between columns. For example, with 9 slots per row and tmpX
		// 226, a 24 px cell gets a 25 px pitch.
		int cellWidth = width + (tmpX - HeroUnit.slotsPerRow * width) / HeroUnit.slotsPerRow;
		int slot = 0;

		// 按键格子
		for (int row = 0; row < HeroUnit.slotRows; row++)
		{
			int colX = startX;
			for (int col = 0; col < HeroUnit.slotsPerRow; col++)
			{
				ShortcutSlot sk = this.savedSlots[slot];
				{
					if (sk != null)
					{
						sk.paintDetail(g, colX, y, width, height);
					}
					else
					{
						MenuScreen.fonts.drawImage(g, 99, colX, y, 0);
					}

					MenuScreen.fonts.drawFrame(g, col + 103, colX + 1, y + 1, 0);

					if (slot == idleSelect)
					{
						MenuScreen.setViewport(colX - 1 + width - 5, y - 1 + height);
						MenuScreen.cursor.draw(g, 13, MenuScreen.frameCount, colX - 1, y - 1);
					}

					// In mode 1170, grid taps count only after a sequence entry is picked
					// (firstSlot >= 0), and only on the first row.
					if ((((selectedCount != 1170) || (this.firstSlot >= 0)) && ((selectedCount != 1170) || (slot < HeroUnit.slotsPerRow))) && (!this.busy) && (this.touchEnabled) &&
							(IxviLix.GameCanvas.isTapIn(colX, y, colX + width, y + height)))
					{
						this.cursor3 = slot;

						if (this.cursor3 == idleSelect) {
							IxviLix.GameCanvas.setKeys(4096);
						}
					}

					colX += cellWidth;
					slot++;
				}
			}

			y += height + 5;
		}

		if (MenuScreen.screenHeight <= 220)
		{
			y += 10;
		}
		else
		{
			y += 30;
		}

		y += ByteUtil.drawTextBlock(g, "\u667a\u80fd\u6218\u6597\u5e8f\u5217", (int)MenuScreen.centerX, y, 0, 17);

		// 智能战斗序列
		int x = startX;
		for (int i = 0; i < HeroUnit.buffSlots; i++)
		{
			// A slotOrder value of 0 marks an empty sequence entry.
			if ((i < this.slotOrder.length) && (this.slotOrder[i] != 0))
			{
				ShortcutSlot sk = this.savedSlots[this.slotOrder[i]];

				if (sk != null)
				{
					sk.paintDetail(g, x, y, width, height);
				}
				else
				{
					MenuScreen.fonts.drawFrame(g, 99, x, y, 0);
				}

				// The label repeats the grid column label from line 434, so each sequence entry
				// shows which slot it points to.
				MenuScreen.fonts.drawFrame(g, 103 + this.slotOrder[i] % 9, x + 1, y + 1, 0);
			}
			else
			{
				MenuScreen.fonts.drawFrame(g, 99, x, y, 0);
			}

			if (i == idleSelect - HeroUnit.slotsPerRow * HeroUnit.slotRows)
			{
				MenuScreen.setViewport(x - 1 + width - 5, y - 1 + height);
				MenuScreen.cursor.draw(g, 13, MenuScreen.frameCount, x - 1, y - 1);
			}
			else if (i == this.firstSlot - HeroUnit.slotsPerRow * HeroUnit.slotRows)
			{
				MenuScreen.cursor.draw(g, 14, MenuScreen.frameCount, x - 1, y - 1);
			}

			// In mode 1170, sequence taps count only while no sequence entry is picked.
			if ((selectedCount == 1170) && (this.firstSlot < 0) && (!this.busy) && (this.touchEnabled) &&
					(IxviLix.GameCanvas.isTapIn(x, y, x + width, y + height)))
			{
				this.cursor3 = HeroUnit.slotsPerRow * HeroUnit.slotRows + i;

				if (this.cursor3 == idleSelect) {
					IxviLix.GameCanvas.setKeys(4096);
				}
			}

			x += cellWidth;
		}

		int cy;

		if (MenuScreen.screenWidth < 240)
		{
			cy = MenuScreen.screenHeight - 30;
		}
		else
		{
			cy = MenuScreen.screenHeight - 10;
		}

		ByteUtil.drawTextBlock(g, "\"0\"\u952e\u67e5\u770b\u8be6\u60c5", (int)MenuScreen.centerX, cy, 0, 33);

		if ((!this.busy) && (this.touchEnabled) &&
				(IxviLix.GameCanvas.isTapIn(MenuScreen.centerX - 70, cy - 20, MenuScreen.centerX + 70, cy)))
		{
			IxviLix.GameCanvas.setKeys(1);
		}

		ShortcutSlot sk;

		// Details follow the cursor as it was at the start of this frame, not any tap handled
		// above.
		if (idleSelect < HeroUnit.slotsPerRow * HeroUnit.slotRows)
		{
			sk = this.savedSlots[idleSelect];
		}
		else
		{
			sk = this.savedSlots[this.slotOrder[idleSelect - HeroUnit.slotsPerRow * HeroUnit.slotRows]];
		}

		if (sk != null)
		{
			this.drawBorderedBox(g, sk.imageId, MenuScreen.clipX, MenuScreen.clipY, 0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
		}

		if (this.busy)
		{
			this.paintItems(g, -1, -1);
		}
	}

	private void drawBagPanel(Graphics g, int x, int y, int width, int height, int capacity)
	{
		int h = this.drawTabBar(g, x, y, width, height, itemCategories, null, true, false, true) - 2;
		y += h;
		height -= h;
		// The per-page cursor is stored only when drawing moved it, so switching pages can bring
		// each page's position back.
		int idlcl = this.cursor3;
		Item2[] is = this.drawBagItems(g, x, y, width - 10, height, capacity);
		if (idlcl != this.cursor3)
		{
			// 记住每页的光标位置
			if ((this.savedCursors != null) && (this.pageIndex3 < this.savedCursors.length))
			{
				this.savedCursors[this.pageIndex3] = this.cursor3;
			}
		}
		this.drawSprites(g, is, this.cursor3, x, y, width, height, (byte)0, (byte)0, false, false);
		if (this.busy)
		{
			this.paintItems(g, -1, -1);
		}
	}

	private void drawEquipmentPanel(Graphics g, TreeNode t)
	{
		int type, x, y, height, width, cellHeight, cellWidth, tmp;
		boolean isSmallMenu;
		type = t.value;

		if (type == 1127)
		{
			this.drawHeaderBar(g, "\u80cc\u5305\u88c5\u5907");
		}
		else if (type == 1128)
		{
			this.drawHeaderBar(g, "\u4fee\u7406\u88c5\u5907");
		}
		else if (type == 1151)
		{
			this.drawHeaderBar(g, "\u9009\u62e9\u5f3a\u5316\u88c5\u5907");
		}
		else if (type == 1155)
		{
			this.drawHeaderBar(g, "\u9009\u62e9\u70bc\u5316\u88c5\u5907");
		}

		x = 10;
		y = 30;
		width = MenuScreen.screenWidth - 20;

		cellHeight = MenuScreen.fonts.images[50].getHeight();
		cellWidth = MenuScreen.fonts.images[50].getWidth();
		int page = 4;

		// Small screens show three rows of equipment cells instead of four.
		if ((MenuScreen.screenHeight < 260) && (MenuScreen.screenWidth < 240))
		{
			page = 3;
		}

		isSmallMenu = false;
		height = page * (cellHeight + rowGap);

		// 横屏时装备栏与背包并排显示
		if ((MenuScreen.screenWidth > MenuScreen.screenHeight) && ((MenuScreen.screenHeight - 30 - height) / cellHeight < 4))
		{
			height = MenuScreen.screenHeight - 60;
			width = 4 * (cellWidth + columnGap + 1) + 3;
			isSmallMenu = true;
			this.drawTiledBar(g, width + 10, 30, 10, height, 0);
		}
		else
		{
			this.drawTiledBar(g, 10, height + 30, width, 35, 0);
		}

		this.drawTiledBar(g, 10, 30, width, height, 1);
		this.drawTiledBarWithFlags(g, 10, 30, width, height, 0, 1);

		// drawEquipGrid returns the cursor to keep, so taps inside the grid land in cursor3.
		this.cursor3 = this.drawEquipGrid(g, t, MenuScreen.player, MenuScreen.player.equippedItems, this.cursor3, 10, 32, width, height - 2);
		if (isSmallMenu)
		{
			x = 10 + (width + 5);
			width = MenuScreen.screenWidth - x - 10;
		}
		else
		{
			y = 30 + (height + 3);
			height = MenuScreen.screenHeight - y - 27;
		}

		tmp = this.pageIndex3;
		this.drawBagPanel(g, x, y, width, height, MenuScreen.player.bagSize);

		// For types 1151 and 1155 only bag pages 0 and 4 can be chosen. Any other page picked
		// during drawBagPanel is undone.
		if (((type == 1151) || (type == 1155)) && (this.pageIndex3 != 0) && (this.pageIndex3 != 4))
		{
			this.pageIndex3 = tmp;
		}

		y += height;
		if ((type == 1127) || (type == 1128))
		{
			if (!isSmallMenu)
			{
				x += 50;
			}

			this.drawGroupedValue(g, x, y, (long)MenuScreen.player.money);
		}

		if (this.busy)
		{
			this.paintItems(g, -1, -1);
		}
	}

	/**
	 * Draws a 3x4 grid of equipment cells. Cell index (j << 2) + i goes through getMappedTypeB to
	 * reach the equipment array. The return value is the selection to keep.
	 */
	private int drawEquipGrid(Graphics g, TreeNode t, Unit p, Item2[] is, int idcl, int x, int y, int width, int height)
	{
		int slot, page;
		boolean idled, isInTap;
		slot = t.slot;
		page = t.page;
		idled = t.hideCompare;
		isInTap = t.showDetail;

		int len = MenuScreen.fonts.images[50].getWidth();
		int height_1 = MenuScreen.fonts.images[50].getHeight();

		if ((MenuScreen.screenHeight < 260) && (MenuScreen.screenWidth < 240))
		{
			// These gaps are static, so after one small-screen call they stay at 1 for every later
			// layout, including the height in drawEquipmentPanel.
			columnGap = 1;
			rowGap = 1;
		}

		int deltaX2 = 15;
		int deltaY = y;
		int idcl_1 = idcl;

		// A tap inside the grid turns on detail mode (dirty2) and restarts the search for a tapped
		// cell. The first such tap treats cell 0 as the previous selection.
		if (!this.busy && (this.touchEnabled) &&
				(IxviLix.GameCanvas.isTapIn(10, y, 10 + width, y + height)))
		{
			idcl = -1;

			if (!this.dirty2)
			{
				idcl_1 = 0;
			}

			this.dirty2 = true;
			this.redrawNeeded = false;
			idled = this.redrawNeeded;
			isInTap = this.dirty2;
		}

		for (int j = 0; j < 3; j++)
		{
			for (int i = 0; i < 4; i++)
			{
				byte index = getMappedTypeB((j << 2) + i);
				int deltaX = 15 + i * (columnGap + len);

				if ((MenuScreen.screenHeight >= 260) || (MenuScreen.screenWidth >= 240))
				{
					// On larger screens the middle row is split. Cell (1,1) moves to column 3 and
					// the cells from (1,2) on wrap to a new line, so every later row moves down
					// one cell height.
					if ((j == 1) && (i == 1))
					{
						deltaX = 15 + 3 * (columnGap + len);
					}

					if ((j == 1) && (i == 2))
					{
						deltaX = 15;
						deltaY += rowGap + height_1;
					}
				}

				MenuScreen.fonts.drawFrame(g, 50, deltaX, deltaY, 0);
				MenuScreen.fonts.drawFrame(g, 115, deltaX + 4, deltaY + 4, 0);

				if ((is != null) && (is[index] != null))
				{
					is[index].drawIcon(g, deltaX + 3 + 1, deltaY + 3 + 1, 0, false, false);
				}

				if ((idcl < 0) && IxviLix.GameCanvas.isTapIn(deltaX, deltaY, deltaX + len, deltaY + height_1))
				{
					idcl = (j << 2) + i;
					if (idcl == idcl_1)
					{
						IxviLix.GameCanvas.setKeys(4096);
					}
				}

				// The row is idcl >> 2 and the column is idcl & 3, matching the index built on
				// line 742.
				if ((idcl >> 2 == j) && ((idcl & 3) == i))
				{
					if (isInTap)
					{
						MenuScreen.cursor.draw(g, 12, MenuScreen.frameCount, deltaX, deltaY);
					}
					else if (t.value == 1148)
					{
						MenuScreen.cursor.draw(g, 12, 1, deltaX, deltaY);
					}

					MenuScreen.setViewport(deltaX + len / 2, deltaY + len);
				}
			}

			deltaY += rowGap + height_1;
		}

		if ((MenuScreen.screenHeight < 260) && (MenuScreen.screenWidth < 240))
		{
			deltaX2 = 15 + len * 3;
		}

		p.drawFigure(g, 3, 0, deltaX2 + columnGap + (len << 1), y + (height_1 + rowGap << 1) + 20);
		p.nextFrame();

		// A new selection is kept unless selectionLocked is set. Otherwise the previous one is
		// restored.
		if ((idcl >= 0) && (!selectionLocked))
		{
			idcl_1 = idcl;
		}
		else
		{
			idcl = idcl_1;
		}

		// 属性列表
		if (MenuScreen.screenWidth >= 240)
		{
			int rowY = y + 5;
			if (width - len * 4 < 120)
			{
				// If less than 120 px is left beside the grid, the attributes go below it.
				// Addition binds before the shift, so this skips four cell rows.
				rowY += rowGap + height_1 << 2;
			}

			for (int j = 0; j < 4; j++)
			{
				int deltaX;
				if (width - len * 4 < 120)
				{
					deltaX = 15;
				}
				else
				{
					deltaX = 15 + 4 * (len + columnGap);
				}

				// Rows that would pass the panel's bottom edge are not drawn.
				if (rowY + 25 > y + height)
				{
					break;
				}

				this.drawSelectionBar(g, deltaX, rowY, width - deltaX + 5);

				deltaX += 2;

				ByteUtil.drawText(g, attributeNames[j + 2], deltaX, rowY, 0);

				int valueX = deltaX + ByteUtil.stringWidth(attributeNames[j + 2]);
				int signX = valueX + ByteUtil.drawColoredText(g, "" + p.attributes[j + 2], (short)76, valueX, rowY + rowHeight / 2, 6);

				// 与当前已穿戴装备的属性差值
				if ((p.unitId == MenuScreen.player.unitId) && (!idled) && ((t.value == 1127) || (t.value == 1128)) && (page == 0))
				{
					Item2 item = MenuScreen.player.itemPages[page][slot];

					if (((t.value == 1127) || (t.value == 1128)) && (item != null) && (!isInTap) && (item.stats != null))
					{
						int signWidth = 0;
						int diff = MenuScreen.player.itemPages[page][slot].stats[j + 2];
						// The compared equipped item sits at the bag item's own slot index.
						Item2 worn = is[item.slot];

						if ((worn != null) && (worn.stats != null))
						{
							diff -= worn.stats[j + 2];
						}

						if (diff != 0)
						{
							if (diff < 0)
							{
								signWidth = ByteUtil.drawColoredText(g, "-", (short)98, signX, rowY + rowHeight / 2, 6);
							}
							else if (diff > 0)
							{
								signWidth = ByteUtil.drawColoredText(g, "+", (short)120, signX, rowY + rowHeight / 2, 6);
							}

							ByteUtil.drawColoredText(g, "" + Math.abs(diff), (short)76, signX + signWidth, rowY + rowHeight / 2, 6);
						}
					}
				}

				rowY += 25;
			}
		}

		if (isInTap)
		{
			byte index = getMappedTypeB(idcl);
			if ((is != null) && (is[index] != null))
			{
				is[index].drawTooltip(g, MenuScreen.clipX, MenuScreen.clipY, 10, y, width, height, (byte)0, (byte)0, false);
				return idcl_1;
			}

			this.drawBorderedBox(g, equipSlotNames[idcl], MenuScreen.clipX, MenuScreen.clipY, 10, y, width, height);
		}

		return idcl_1;
	}

	/**
	 * The grid takes input only while neither dirty2 nor redrawNeeded is set. A valid selection
	 * clears dirty2 and returns the page. Otherwise null is returned.
	 */
	private Item2[] drawBagItems(Graphics g, int x, int y, int width, int height, int capacity)
	{
		int i = this.drawItemGrid(g, this.cursor3, x, y, width, height,
				MenuScreen.player.itemPages[this.pageIndex3], MenuScreen.player.itemPages[this.pageIndex3].length, 1, 1, capacity, (!this.dirty2) && (!this.redrawNeeded), true, true);

		if (i >= 0)
		{
			this.dirty2 = false;
			this.cursor3 = i;
			return MenuScreen.player.itemPages[this.pageIndex3];
		}
		else
		{
			return null;
		}
	}
}
