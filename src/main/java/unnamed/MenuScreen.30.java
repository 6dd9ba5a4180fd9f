package unnamed;

import IxviLix.GameCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Menu list, item grid, notice board, task panel and team panel drawing.
public final class MenuScreen extends GameTexts implements Runnable {
	public static int pageIndex = 0;
	public static String statusText = "";
	public static boolean dirty = false;
	public static int frameCount = 0;
	public static byte[] blinkPattern = {0, 0, 0, 0, 1, 1, 1, 1};
	public static byte state = 0;
	public static String caption;
	public static int mode = 0;
	public Meta[] items;
	static Font font;
	public static short screenWidth;
	public static short screenHeight;
	public static short centerX;
	public static short listBottom;
	public static int rowHeight = 25;
	public static String[] lineTexts = null;
	private static byte maxFriendRows = 4;
	private static int noticeHeight = 0;
	private byte maxVisibleRows = 12;
	public static short[] slotFlags = new short[MenuScreen.maxSlots * MenuScreen.cellSize];
	public static SpriteSheet fonts;
	public static SpriteSheet badgeIcons;
	private static SpriteSheet buttonSheet;
	public static SpriteSheet textSheet;
	public static SpriteSheet markSheet;
	public static SpriteSheet skipSheet;
	public static CursorSprite cursor;
	public QuestInfo focusQuest = null;
	public static byte pickMode = 0;
	public int selectedRow = 0;
	public int[] itemCounts = null;
	private int[] indexes = null;
	public int activeTab = 0;
	private byte[] menuFlags = null;
	private boolean MenuChange = false;
	private int[] lastCursors = null;
	public int scrollOffset = 0;
	private int bottomIndex = 0;
	private int scrollPos;
	private boolean busy = false;
	private boolean backPressed = false;
	private int hoverIndex = -1;
	public int tabCount = 0;
	public static Hud hud;
	public static HeroUnit player;
	public byte menu = 0;
	public String subCaption = null;
	public static DataList friendList;
	public static DataList activityList;
	public static String announcementText = null;
	private boolean touchEnabled;

	/**
	 * Draws a scrollable grid of two-half slot frames and returns the selected item index, or -1
	 * when items is null or the grid is not scrollable. A tap inside the grid can change the
	 * selection.
	 */
	private int drawItemGrid(Graphics gfx, int selectedIndex, int x, int y, int width, int height, Item2[] items, int itemCount, int bgStyle, int frameStyle, int columns, boolean scrollable, boolean showAmount, boolean showState) {
		int result = -1;
		drawTiledBar(gfx, x, y, width, height, bgStyle);
		drawTiledBarWithFlags(gfx, x, y, width, height, (int)0, frameStyle);
		int slotW = fonts.frames[46].getWidth() << 1;
		int slotH = fonts.frames[46].getHeight();
		int gap = 2;
		int rowHeight = slotH + 5;
		// Caps the column count to what fits, counting a 2px gap per column. For example, width
		// 200 and slotW 40 with 6 requested columns gives 200/42 = 4.
		if (columns > width / slotW) columns = width / (slotW + gap);
		// Column pitch spreads the spare width over columns-1 gaps. For example, width 200, slotW
		// 40 and 4 columns give 40 + (200-10-160)/3 = 50.
		int sx = slotW + (width - 10 - ((columns) * slotW)) / (columns - 1);
		int visibleRows;
		// Ceiling division. For example, 10 items in 4 columns need 3 rows.
		int totalRows = visibleRows = (itemCount + columns - 1) / (columns);
		if ((totalRows * rowHeight) > height) {
			visibleRows = ((height - 2) / rowHeight);
			if (scrollable) {
				this.scrollPos = drawScrollTrack(gfx, this.scrollPos, selectedIndex / columns, totalRows, rowHeight, x + width + 5, y, height - 2, width - 5);
				// 负值的高16位带回拖动后的选中行
				if (this.scrollPos < 0) {
					selectedIndex = selectedIndex % columns;
					// Keeps the column of the old selection and moves it to the dragged row. For
					// example, with 4 columns, index 9 and dragged row 3, the new index is 1 + 12
					// = 13.
					selectedIndex += (-(this.scrollPos >> 16) * columns);
					this.scrollPos = (short)(this.scrollPos & 65535);
				}
				// Rounds the pixel scroll up to whole rows. For example, scrollPos 30 with
				// rowHeight 25 gives offset 2.
				this.scrollOffset = (this.scrollPos + rowHeight - 1) / rowHeight;
			} else {
				drawScrollTrack(gfx, 0, selectedIndex / columns, totalRows, rowHeight, x + width + 5, y, height - 2, width - 5);
			}
		} else if (scrollable) {
			this.scrollOffset = 0;
		}
		int previousIndex = selectedIndex;
		// A tap inside the grid clears the selection so the per-cell test below can claim it. It
		// also forces scrollable, so rows come from scrollOffset and a result is returned.
		if (!this.busy && this.touchEnabled && GameCanvas.isTapIn(x, y, x + width, y + height)) {
			selectedIndex = -1;
			this.MenuChange = false;
			
			if (!scrollable) {
				this.scrollOffset = 0;
			}
			
			scrollable = true;
		}
		int firstRow;
		int lastRow;
		// Without scrolling, rows start at 0. No cursor is drawn, because the cursor check below
		// also needs scrollable.
		if (!scrollable) {
			firstRow = 0;
			lastRow = visibleRows;
			selectedIndex = 0; 
		} else {
			this.bottomIndex = this.scrollOffset + visibleRows;
			firstRow = this.scrollOffset;
			lastRow = this.bottomIndex; 
		}
		x += 5;
		int startX = x;
		y += 5;
		for (int row = firstRow; row < lastRow; row++) {
			int index = row * columns;
			int cellX = startX;
			for (int col = 0; col < columns && index < itemCount; col++, index++) {
				fonts.drawFrame(gfx, 46, cellX, y, 0);
				fonts.drawFrame(gfx, 46, cellX + slotW / 2, y, 4);
				if (items != null && index < items.length && items[index] != null) {
					items[index].drawIcon(gfx, cellX + 2, y + 2, 0, showAmount, showState);
					if ((index == this.hoverIndex && scrollable && this.backPressed) || items[index].selected) {
						cursor.draw(gfx, 15, MenuScreen.frameCount, cellX, y);
						badgeIcons.drawFrame(gfx, 7, cellX + 1, y + 1, 0);
					}
				}
			 /*触屏点击*/
				if (selectedIndex < 0 && !this.busy && this.touchEnabled && GameCanvas.isTapIn(cellX, y, cellX + sx, y + rowHeight)) {
					selectedIndex = index + 1;/*+1,下边-1*/
					selectedIndex--;
					// A second tap on the already selected cell raises key 4096.
					if (index == previousIndex && items != null && scrollable) { 
						GameCanvas.setKeys(4096); 
					}
				}
				if (index == selectedIndex && scrollable) { 
					if (this.backPressed) {
						cursor.draw(gfx, 14, MenuScreen.frameCount, cellX, y);
					} else {
						cursor.draw(gfx, 13, MenuScreen.frameCount, cellX, y);
					}
					// The viewport follows the selected cell unless MenuChange is set.
					if (!this.MenuChange) { 
						setViewport(cellX + slotW / 2, y + slotH);
					}
				}               
				cellX += sx;
			}
			y += rowHeight;
		}
		if (items != null && scrollable) {
			// If the tap hit no cell, the previous selection is kept.
			if (selectedIndex < 0) {
				result = previousIndex;
			} else if (selectedIndex < items.length) result = selectedIndex;
		}
		return result;
	}

/**
 * 根据选中的最上面的菜单tab , 创建下面的菜单项
 */
private void drawMenuList(Graphics gfx, int tab) {
	String[] titles = new String[] {"帮你做事", "进行任务", "更换装备", "所有活动", "可用礼包", "拍卖行"};

	int titleY = screenHeight / 5;
	int boxHeight = MenuScreen.listBottom;
	// On screens under 240px tall, the title moves up by half and the freed height goes to the
	// box.
	if (screenHeight < 240) {
		titleY >>= 1;
		boxHeight += titleY;
	}
 /*标题框 */
	int y = titleY + drawTitleBar(gfx, titles[tab], centerX, titleY, 150, 17);
	
/*选项外层框*/ 
	int boxWidth;	
	// The box is 4/5 of the screen width, capped at 240. For example, a width of 320 gives 256,
	// which is capped to 240.
	if ((boxWidth = (screenWidth << 2) / 5) > 240) {
		boxWidth = 240;
	}
	int x = centerX - (boxWidth >> 1);
	drawTiledBar(gfx, x, y, boxWidth, boxHeight, 9);  
	drawTiledBarWithFlags(gfx, x, y, boxWidth, boxHeight, (int)0, 7);
	drawStatusBarAt(gfx, x + 5, y + boxHeight - 5, x + boxWidth - 5);
	// A release outside the box (with 7px slack at the sides and 11px below) raises key 262144.
	if (GameCanvas.releaseX >= 0 && !this.busy && this.touchEnabled && !GameCanvas.isTapIn(x - 7, y, x + boxWidth + 7, y + boxHeight + 11)) {
		GameCanvas.setKeys(262144);
	}
	
	int listHeight = boxHeight - (fonts.frames[39].getHeight() + 15);
	int total = 0;
 /*取当前标签页的项目数*/
	if (this.indexes != null && this.indexes.length > this.activeTab) {
		total = this.indexes[this.activeTab];
	} else if (this.itemCounts != null && this.itemCounts.length > this.activeTab) {
		total = this.itemCounts[this.activeTab];
	}
	int savedRow = this.selectedRow;
	if (total > 0) {
		int rowStep = buttonSheet.frames[29].getHeight() + 5;
		int visibleRows;
		// If all rows fit, scrolling resets. Otherwise a scroll track is drawn and the box narrows
		// by 5.
		if ((visibleRows = (byte)(listHeight / rowStep)) >= total) {
			visibleRows = total;
			this.scrollOffset = 0;
		} else {
			boxWidth -= 5;
			this.scrollPos = drawScrollTrack(gfx, this.scrollPos, this.selectedRow, total, rowStep, x + boxWidth - 7, y + 10, listHeight, boxWidth - 5);
			// 负值的高16位带回拖动后的选中行
			if (this.scrollPos < 0) {
				this.selectedRow = -(this.scrollPos >> 16);
				if (this.menuFlags != null) {
					for (int i = 0; i < this.menuFlags.length; i++) {
						if (this.selectedRow == 0) {
							this.selectedRow = i;
							break;
						} else {
							--this.selectedRow;
						}
					}
				}
				savedRow = this.selectedRow;
				this.scrollPos = (short)(this.scrollPos & 65535);
			}
			this.scrollOffset = (this.scrollPos + rowStep - 1) / rowStep;
		}
		y += 15;
		int rowIndex = this.scrollOffset;
		x += 10;
		boxWidth -= 20;
		// A drag over the list clears the selection so a row hit can set it. If nothing is hit,
		// the selection is restored afterwards.
		if (!this.busy && this.touchEnabled && GameCanvas.isDragIn(x, y, x + boxWidth - 10, y + listHeight)) {
			this.selectedRow = -1;
		}
		while (visibleRows > 0) {
			// 标记为2的项不显示
			if (this.menuFlags != null && rowIndex < this.menuFlags.length && this.menuFlags[rowIndex] == 2) {
				rowIndex++;
				continue;
			}
			if (this.selectedRow < 0 && GameCanvas.isDragIn(x, y, x + boxWidth - 10, y + rowStep)) {
				this.selectedRow = rowIndex;
			}
			if (rowIndex == this.selectedRow) {
				drawHighlightBar(gfx, x, y, boxWidth);
				gfx.setColor(0xffffff);
				if (!this.busy && this.touchEnabled && GameCanvas.isTapIn(x, y, x + boxWidth - 10, y + rowStep)) {
					GameCanvas.setKeys(65536);
				}
			} else {
				drawButtonFrame(gfx, x, y, boxWidth);
				gfx.setColor(16773793);
			}
			// In tab 0, only rows 0, 1, 2, 7 and 8 get text. Any other row draws only its frame.
			if (tab == 0) {
				switch (rowIndex) {
				case 0:
					if (player.activeTasks.size + player.tasks.size > 1) {
						ByteUtil.drawText(gfx, "继续任务", x + 5, y, 0, 0);
					} else if (player.activeTasks.size + player.tasks.size == 1) {
						if (player.activeTasks.size == 1) {
							((QuestInfo)player.activeTasks.elements[0]).drawTitle(gfx, x + 5, y, boxWidth - 10, rowIndex == this.selectedRow, true, false);
						} else if (player.tasks.size == 1) {
							((QuestInfo)player.tasks.elements[0]).drawTitle(gfx, x + 5, y, boxWidth - 10, rowIndex == this.selectedRow, true, false);
						}
					}
					break;
				case 1:
					if (player.equipCount != 0) {
						if (player.equipCount == 1) {
							int equipId = ((Integer)player.equipIds.elements[0]).intValue();
							player.equipItems[0][equipId].drawName(gfx, x + 5, y, 0, 0, false);
						} else {
							ByteUtil.drawText(gfx, "更换装备", x + 5, y, 0, 0); 
						}
					}
					break;
				case 2:
					if (activityList.size > 1) {
						ByteUtil.drawText(gfx, "所有活动", x + 5, y, 0, 0);
					} else if (activityList.size == 1) {
						ByteUtil.drawText(gfx, ((NameEntry)activityList.elements[0]).title, x + 5, y, 0, 0);
					}
					break;
				case 7:
					if (player.mailCount > 0) {
						ByteUtil.drawText(gfx, "查看新邮件(" + player.mailCount + ")", x + 5, y, 0, 0);
					}
					break;
				case 8:
					if (player.gifts != null && player.gifts.size != 0) {
						if (player.gifts.size == 1) {
							((Item2)player.gifts.elements[0]).drawName(gfx, x + 5, y, 0, 0, true);
						} else {
							ByteUtil.drawText(gfx, "打开礼包", x + 5, y, 0, 0);
						}
					}
					break;
				default:
					break;
				}
			} else if (tab == 1) {
				QuestInfo quest = null;
				// Tab 1 lists active tasks first, then ordinary tasks with their index shifted by
				// the active count.
				if (rowIndex < player.activeTasks.size) {
					quest = (QuestInfo)player.activeTasks.elements[rowIndex];
				} else if (rowIndex < total) {
					quest = (QuestInfo)player.tasks.elements[rowIndex - player.activeTasks.size];
				}
				quest.drawTitle(gfx, x + 5, y, boxWidth - 10, rowIndex == this.selectedRow, true, false);
			} else if (tab == 2) {
				if (player.equipIds != null && rowIndex < player.equipIds.size) {
					int equipId = ((Integer)player.equipIds.elements[rowIndex]).intValue();
					player.equipItems[0][equipId].drawName(gfx, x + 5, y, 0, 0, false);
				}
			} else if (tab == 3) {
				ByteUtil.marqueeOffset = ByteUtil.drawMarquee(gfx, ((NameEntry)activityList.elements[rowIndex]).title, x + 12, y, ByteUtil.marqueeOffset, boxWidth - 20, rowIndex == this.selectedRow);
			} else if (tab == 4) {
				((Item2)player.gifts.elements[rowIndex]).drawName(gfx, x + 5, y, 0, 0, true);
			} else if (tab == 5) {
				gfx.drawString(auctionEntries[rowIndex], x + 5, y, 0);
			}
			y += rowStep;
			rowIndex++;
			--visibleRows;
		}
	}
	if (this.selectedRow < 0) {
		this.selectedRow = savedRow;
	}
	// While busy, the menu is painted over the list.
	if (this.busy) {
		paintMenu(gfx);
	}
}

/**
 * Draws the announcement box, then up to maxFriendRows friend names (tab 0), then the activity
 * panel (tab 1). Touch input can switch activeTab between the two lists.
 */
private void drawNoticeBoard(Graphics gfx) {
	int boxW = 200;
	// The width is 200, shrunk to fit narrow screens, or widened to width-40 on short wide
	// screens.
	if (screenWidth < 200) {
		boxW = screenWidth;
	} else if (screenHeight <= 240 && screenWidth > 240) {
		boxW = screenWidth - 40;
	}
	int noticeH = noticeHeight;
	int boxX = centerX - (boxW >> 1);
	// The notice sits above listBottom, raised by one slot height plus its own height.
	int noticeTop = listBottom - fonts.frames[46].getHeight() - noticeHeight;
	int listY = listBottom - fonts.frames[46].getHeight() + 5;

	String text = announcementText; 
	drawTiledBar(gfx, boxX, noticeTop, boxW, noticeH, 9);
	gfx.setColor(1059608);  //框线
	gfx.drawRect(boxX, noticeTop, boxW, noticeH);
	gfx.setColor(16773793);
	int textY = noticeTop + 5;
	int bodyY;
	// rowY ends below the heading and the wrapped announcement text. The friend list starts there.
	int rowY = (bodyY = textY + ByteUtil.drawText(gfx, "官方公告", (int)centerX, textY, 0, 17)) + ByteUtil.drawWrapped(gfx, text, boxX + 5 + 5, bodyY, boxW - 10);
	int friendCount;
	if ((friendCount = itemCounts[0]) > 0) { 
		int rows = friendCount > maxFriendRows ? (int)maxFriendRows : friendCount;
		int step = rowHeight + 5;
		int listH = rows * step;
		// Dragging over the friend area makes it the active list and resets its row and scroll.
		if (!this.busy && this.touchEnabled && GameCanvas.isDragIn(boxX, rowY, boxX + boxW, rowY + noticeH) && this.activeTab != 0) {
			this.activeTab = 0;
			this.selectedRow = 0;
			this.scrollPos = 0;
		}
		if (rows < friendCount) { 
			// Only the active list tracks scrolling. The other one shows a track at position 0 and
			// starts at entry 0.
			if (this.activeTab == 0) {
				this.scrollPos = drawScrollTrack(gfx, this.scrollPos, this.selectedRow, friendCount, step, boxX + boxW - 10 + 5, rowY, listH, boxW - 5);
				if (this.scrollPos < 0) {
					this.selectedRow = -(this.scrollPos >> 16);
					this.scrollPos = (short)(this.scrollPos & 65535);
				}
				// First visible entry, rounded up from pixels. For example, scrollPos 31 with step
				// 30 gives entry 2.
				this.lastCursors[0] = (this.scrollPos + step - 1) / step;
			} else {
				this.lastCursors[0] = 0;
				drawScrollTrack(gfx, 0, 0, friendCount, step, boxX + boxW - 10 + 5, rowY, listH, boxW - 5);
			}
		} else {
			this.lastCursors[0] = 0;
		}

		int savedRow = this.selectedRow;
		if (!this.busy && this.touchEnabled && GameCanvas.isDragIn(boxX, rowY, boxX + boxW - 10, rowY + listH)) {
			this.selectedRow = -1;
		}

		int entry = this.lastCursors[0];

		for (; rows > 0; rows--) {
			int textX = boxX + 10;
			// A drag hit selects this entry and also switches activeTab to 0.
			if (this.selectedRow < 0 && GameCanvas.isDragIn(boxX, rowY, boxX + boxW - 20 - 10, rowY + step)) {
				this.activeTab = 0;
				this.selectedRow = entry;
				this.scrollOffset = this.lastCursors[this.activeTab];
			}

			String nameStr;
			int txtW;
			if ((txtW = ByteUtil.textWidth(nameStr = ((NameEntry)friendList.elements[entry]).title)) > boxW - 20) {
				txtW = boxW - 20;
			}
			// 选中项加下划线
			if (entry == this.selectedRow && this.activeTab == 0) {
				gfx.setColor(0xffffff);
				gfx.drawLine(textX, rowY + rowHeight, textX + txtW, rowY + rowHeight);
				if (!this.busy && this.touchEnabled && GameCanvas.isTapIn(boxX, rowY, boxX + boxW - 20 - 10, rowY + step)) {
					GameCanvas.setKeys(4096);
				}
			} else {
				gfx.setColor(16773793);
			}

			ByteUtil.marqueeOffset = ByteUtil.drawMarquee(gfx, nameStr, textX, rowY, ByteUtil.marqueeOffset, txtW, entry == this.selectedRow && this.activeTab == 0);
			rowY += step;
			entry++;
		}

		if (this.selectedRow < 0) {
			this.selectedRow = savedRow;
		}
	}
  
/*写活动公告*/
	int activityCount = itemCounts[1];
	int y = listY;
	// The activity panel is drawn even when it has no entries.
	if (activityCount >= 0) {
		int rows = activityCount > maxVisibleRows ? (int)maxVisibleRows : activityCount;
		int step = buttonSheet.frames[29].getHeight();
		// Panel height is 20 above, rows plus 5px gaps, and 20 below. For example, 3 rows of
		// height 20 give 20+60+10+20 = 110.
		int panelH = 20 + rows * step + 5 * (rows - 1) + 20;
		// step gains the 5px gap only after panelH is computed, so panelH counts rows-1 gaps.
		step += 5;
		int listH = rows * step;
		drawTiledBar(gfx, boxX, y, boxW, panelH, 9);
		drawStatusBarAt(gfx, boxX, y + panelH - 4, boxX + boxW);
		drawTiledBarWithFlags(gfx, boxX, y, boxW, panelH, 20, 7);
		// The bottom 25px of the panel does not switch the active list.
		if (!this.busy && this.touchEnabled && GameCanvas.isDragIn(boxX, y, boxX + boxW, y + panelH - 25) && this.activeTab != 1) {
			this.activeTab = 1;
			this.selectedRow = 0;
			this.scrollPos = 0;
		}

		if (rows < activityCount) { 
			if (this.activeTab == 1) {
				this.scrollPos = drawScrollTrack(gfx, this.scrollPos, this.selectedRow, activityCount, step, boxX + boxW - 10 + 5, rowY + 10 + 5, listH, boxW - 5);
				if (this.scrollPos < 0) {
					this.selectedRow = -(this.scrollPos >> 16);
					this.scrollPos = (short)(this.scrollPos & 65535);
				}
				this.lastCursors[1] = (this.scrollPos + step - 1) / step;
			} else {
				drawScrollTrack(gfx, 0, 0, activityCount, step, boxX + boxW - 10 + 5, rowY + 10 + 5, listH, boxW - 5);
				this.lastCursors[1] = 0;
			}
		} else {
			this.lastCursors[1] = 0;
		}

		y += 10;
		int savedRow = this.selectedRow;
		if (!this.busy && this.touchEnabled && GameCanvas.isDragIn(boxX, y, boxX + boxW - 10, y + listH)) {
			this.selectedRow = -1;
		}

		int entry = this.lastCursors[1];

		for (; rows > 0; rows--) {
			if (this.selectedRow < 0 && GameCanvas.isDragIn(boxX, y, boxX + boxW - 20 - 10, y + step)) {
				this.activeTab = 1;
				this.selectedRow = entry;
				this.scrollOffset = this.lastCursors[this.activeTab];
			}

			if (entry == this.selectedRow && this.activeTab == 1) {
				drawHighlightBar(gfx, boxX + 10, y, boxW - 20);
				gfx.setColor(0xffffff);
				if (!this.busy && this.touchEnabled && GameCanvas.isTapIn(boxX, y, boxX + boxW - 20 - 10, y + step)) {
					GameCanvas.setKeys(4096);
				}
			} else {
				drawButtonFrame(gfx, boxX + 10, y, boxW - 20);
				gfx.setColor(16773793);
			}

			ByteUtil.marqueeOffset = ByteUtil.drawMarquee(gfx, ((NameEntry)activityList.elements[entry]).title, boxX + 12, y, ByteUtil.marqueeOffset, boxW - 20, entry == this.selectedRow && this.activeTab == 1);
			y += step;
			entry++;
		}

		if (this.selectedRow < 0) {
			this.selectedRow = savedRow;
		}
	}

}

/**
 * 绘制任务界面
 */
private void drawTaskPanel(Graphics gfx) {
	int var4 = player.tasks != null ? player.tasks.size : 0;
	drawHeaderBar(gfx, new StringBuffer("任务").append(var4).append("/").append(30).toString());
	int panelW = screenWidth - 20;
	int panelH = screenHeight - 60;
	drawTiledBar(gfx, 17, 37, panelW-14, panelH-14, 2058598);
	drawTiledBarWithFlags(gfx, 10, 30, panelW, panelH, (int)0, 2);
	int rowY = 41;
/*画任务条*/
	int listW = panelW - 14 - 2;
	int taskTotal = player.tasks.size;
	int visibleRows;
	// At most maxVisibleRows (12) rows. If all tasks fit, scrolling resets to the top.
	if ((visibleRows = maxVisibleRows) >= taskTotal) {
		visibleRows = taskTotal;
		this.scrollOffset = 0;
	} else {
		listW -= 10;
		updateScrollPosition(gfx, taskTotal, rowHeight, listW + 21 + 3, rowY, visibleRows * rowHeight, listW - 5);
	}

	// If a drag selects no row, the previous row is restored below.
	int savedCursor = this.selectedRow;
	if (!this.busy && this.touchEnabled && GameCanvas.isDragIn(20+1, rowY, 20+1 + listW - 10, rowY + panelH - 7)) {
		this.selectedRow = -1;
	}

	int taskIndex = this.scrollOffset;

	for(; visibleRows > 0; --visibleRows) {
		if (this.selectedRow < 0 && GameCanvas.isDragIn(19, rowY, 20+1 + listW - 10, rowY + 20)) {
			this.selectedRow = taskIndex;
		}

		if (taskIndex == this.selectedRow) {
			drawHighlightBar(gfx, 19, rowY, listW);
			// While busy, the viewport follows the selected task row.
			if (this.busy) {
				setViewport(centerX, rowY);
			}

			if (!this.busy && this.touchEnabled && GameCanvas.isTapIn(19, rowY, 20+1 + listW - 10, rowY + 20)) {
				GameCanvas.setKeys(4096);
			}
		}
		((QuestInfo)player.tasks.elements[taskIndex]).drawTitle(gfx, 20+1, rowY, listW-5, taskIndex == this.selectedRow, true, true);
		rowY += rowHeight;
		++taskIndex;
	}

	if (this.selectedRow < 0) {
		this.selectedRow = savedCursor;
	}

	if (this.busy) {
		paintMenu(gfx);
	}
}

/**
 * 绘制队伍面板
 */
private void drawTeamPanel(Graphics gfx) {
	drawHeaderBar(gfx, "队伍");
	int rowY = 30;
	int panelW = screenWidth - 20;
	int panelH = screenHeight - 60;
	drawTiledBar(gfx, 17, 37, panelW-14, panelH-14, 2058598);
	drawTiledBarWithFlags(gfx, 10, 30, panelW, panelH, (int)0, 2);
	rowY += 11;
	// On screens taller than 220px, the list moves down another 30px.
	if (screenHeight > 220) {
		rowY += 30;
	}
	int listW = panelW - 14 - 2;
	int savedCursor = this.selectedRow;
	if (!this.busy && this.touchEnabled && GameCanvas.isDragIn(21, rowY, 21 + listW, rowY + panelH)) {
		this.selectedRow = -1;
	}

	for(int member = 0; member < player.teamSize; ++member) {
		
		if (this.selectedRow < 0 && GameCanvas.isDragIn(21, rowY, 21 + listW, rowY + 20)) {
			this.selectedRow = member;
		}

		if (member == this.selectedRow) {
			drawHighlightBar(gfx, 19, rowY, listW);
			setViewport(centerX, rowY+5);
			if (!this.busy && this.touchEnabled && GameCanvas.isTapIn(21, rowY, 21 + listW, rowY + 20)) {
				GameCanvas.setKeys(4096);
			}
		}
	
		gfx.setColor(0xffffff);
		Actor actor = hud.findActor(player.resultStats[member]);
		// A member with no actor found shows an empty name.
		String label = "";
		if (actor != null) {
			label = actor.name;
		}

		// The member whose id equals player.cursor is marked as leader.
		if (player.cursor == player.resultStats[member]) {
			label = new StringBuffer(label).append("（队长）").toString();
		}

		gfx.drawString(label, 30, rowY, 0);
		rowY += 20;
	}

	if (this.selectedRow < 0) {
		this.selectedRow = savedCursor;
	}

	if (this.busy) {
		paintMenu(gfx);
	}
}
}
