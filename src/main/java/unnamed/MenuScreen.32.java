package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen menu canvas. Each draw method here lays out its panels from screenWidth,
 * screenHeight and rowHeight, and handles taps in the same pass. While busy is set, tap handling
 * is skipped and paintMenu is drawn last, on top.
 */
public final class MenuScreen extends BaseCanvas implements Runnable {

	public static int pageIndex = 0;
	public static String statusText2 = "";
	public static String hintText = "";

	public static boolean dirty = false;
	public static boolean running = true;
	public static int frameCount = 0;
	public static byte[] flagTable = {0, 0, 0, 0, 1, 1, 1, 1};
	public static byte[] typeCodes = {1, 2, 0};
	public static String label;

	public static int tickCounter = 0;
	public Meta[] items;

	static Font font;

	public static Thread worker;

	public static short screenWidth; // 屏幕宽度
	public static short screenHeight; // 屏幕高度
	public static short centerX;
	public static short centerY;

	public static int rowHeight = 25; // 列表行高
	public static String[] tabLabels = null;

	public static int screenHeight2 = 290;
	public static SpriteSheet fonts;
	public static SpriteSheet iconSheet;
	public static SpriteSheet fontSet;

	public static Panel panel;

	public static byte mode = 0;

	public int cursor3 = 0;
	public int[] itemCounts = null;
	public int pageIndex3 = 0;

	public boolean dirty2 = false;
	private boolean redrawNeeded = false;

	public int scrollOffset = 0; // 列表的起始项

	private static short clipX = 0;
	private static short clipY = 0;

	private boolean busy = false;

	public boolean active = false;
	public static HeroUnit player;
	public Quest camera;
	public static long clockMillis; // 当前时间
	private static int columnGap = 3;
	public NamedBlock detailPane = null;
	public Quest currentItem = null;
	private Item2 cursorSprite = null;
	public Item2[] itemList = null;
	private boolean touchEnabled;
	private int avatarX;
	private boolean needsScroll;
	private int[] rowOffsets2;
	public int visibleRows2;

	private void drawSoulPanel(Graphics g) {
			drawHeaderBar(g, "\u5143\u9b42\u57f9\u517b");
			drawTiledBar(g, 10, 50, screenWidth - 10 * 2, 56, 0);
			// Hex colour for the rich-text tag. Rarity is 1-based, since colorNames is indexed
			// with rarity - 1.
			String s = Integer.toHexString(ByteUtil.qualityColor(cursorSprite.rarity));
			int yPos = 33;
			yPos += ByteUtil.drawRichText(g,
					"\u540d\u79f0\uff1a<w cl=\"0x" + s + "\">" + cursorSprite.name
							+ "</w>", 15, yPos, 0);
			String bindStr = "\u975e\u7ed1\u5b9a";
			if (cursorSprite.bound) {
				bindStr = "\u5df2\u7ed1\u5b9a";
			}
			String bindLabel = "\u7ed1\u5b9a\u72b6\u6001\uff1a";
			yPos += ByteUtil.drawRichText(g, bindLabel + bindStr,
					15, yPos, 0);
			int qualityRight = 0;
			// The quality line is drawn only on screens at least 240 wide. Otherwise qualityRight
			// stays 0 and the progress text starts at x = 15.
			if (screenWidth >= 240) {
				String qualityLabel = "\u54c1\u8d28\uff1a<w cl=\"0x" + s + "\">"
						+ Quest.colorNames[cursorSprite.rarity - 1] + "</w>";
				ByteUtil.drawRichText(g, qualityLabel, 15, yPos, 0);
				qualityRight = ByteUtil.textWidth(qualityLabel);
			}
			ByteUtil.drawStyledText(
					g,
					"" + cursorSprite.progress + "/"
							+ cursorSprite.progressMax,
					(short) 76, qualityRight + 15,
					yPos + rowHeight / 2, 6);
			int y = yPos + rowHeight;
			y += 5;
			int panelX = 10;
			int panelW = screenWidth - panelX * 2;
			int canvasH = screenHeight - 30;
			int panelH = canvasH - y;
			int r = drawItemGrid(g, this.cursor3, panelX, y,
					panelW, panelH, this.itemList,
					this.itemList.length, 2058598, 2,
					player.screenHeight2, true, true, true);
			// Only a non-negative result from drawItemGrid replaces the cursor.
			if (r >= 0) {
				this.cursor3 = r;
			}
			drawSprites(g, this.itemList,
					this.cursor3, panelX, y, panelW,
					panelH, (byte) 0, (byte) 0, false, false);
			if (this.busy) {
				this.paintMenu(g);
			}
	}

	private void drawSpiritSkills(Graphics g) {
		drawFooterBar(g, "\u7075\u7a74\u6280\u80fd");
		int slotW = fonts.frames[99].getWidth();
		int slotH = fonts.frames[99].getHeight();
		// Fits two rows of slots with a 10 px gap each, plus a 10 px margin. For example, slotH 30
		// gives 2 * 40 + 10 = 90.
		int paneH = 2 * (slotH + 10) + 10;
		int titleY = 30;
		// 标题
		int nameLen = ByteUtil.textWidth(this.currentItem.label);
		int tileW = fonts.frames[95].getWidth();
		for (int tx = centerX - nameLen / 2; tx < centerX + nameLen / 2; tx
				+= tileW) {
			fonts.drawFrame(g, 95, tx,
					titleY, 20, 0);
		}
		fonts.drawFrame(g, 94, centerX - nameLen / 2,
				titleY, 24, 0);
		fonts.drawFrame(g, 94, centerX + nameLen / 2,
				titleY, 20, 4);
		titleY += this.currentItem.drawName(g, centerX, titleY, 17,
				screenWidth);
		// 左边角色部分
		int paneX = 10;
		int paneY = titleY;
		int paneW = screenWidth / 2;
		paneW -= 10 * 2;
		drawTiledBar(g, paneX, paneY, paneW, paneH, 2058598);
		drawTiledBarWithFlags(g, paneX, paneY, paneW, paneH, 0, 2);
		// Masking to 28 bits keeps the int cast non-negative. The same 0xFFFFFFF mask is used for
		// the effect animations.
		int timeSlice = (int) (MenuScreen.clockMillis
				& 0xFFFFFFFL);
		if (this.currentItem != null) {
			int charY = paneY + paneH;
			charY -= 10;
			this.currentItem.updateAnimation();
			// Every 128 frames, a new random avatar pose is picked. The left shift makes it even.
			if ((MenuScreen.frameCount & 0x7F) == 0) {
				this.avatarX = ByteUtil.randomInt(0, 3) << 1;
			}
			this.currentItem.drawAvatar(g, this.avatarX, timeSlice / 100,
					screenWidth / 4, charY);
			if (!this.busy) {
				if (IxviLix.canvas.isTapped(paneX, paneY, paneX
						+ paneW, paneY + paneH)) {
					// A tap on the avatar picks 2 or 6, depending on whether the frame count is
					// even or odd.
					int key = (MenuScreen.frameCount & 1) == 0 ? 2 : 6;
					this.avatarX = key;
				}
			}
		}
		// 右边技能面板
		int btnX = paneX + paneW + 3;
		int btnW = paneW + 15;
		// dirty2 switches between the skill grid (true) and the equipment slots (false). Tapping
		// the lower area clears it, and tapping the right pane sets it.
		if (this.dirty2) {
			drawTiledBar(g, btnX, paneY, btnW, paneH, 1);
			drawTiledBarWithFlags(g, btnX, paneY, btnW, paneH, 0, 2);
			if (!this.busy) {
				if (this.touchEnabled) {
					if (IxviLix.canvas.isTapped(10, paneY + paneH, screenWidth - 10, screenHeight - 30))
					{
						this.dirty2 = false;
						this.cursor3 = 0;
						IxviLix.canvas.run();
					}
				}
			}
		} else {
			drawTiledBar(g, btnX, paneY, btnW, paneH, 2058598);
			drawTiledBarWithFlags(g, btnX, paneY, btnW, paneH, 0, 2);
			if (!this.busy) {
				if (this.touchEnabled) {
					if (IxviLix.canvas.isTapped(btnX, paneY, btnX + btnW, paneY + paneH)) {
						this.dirty2 = true;
						this.redrawNeeded = true;
						this.cursor3 = 0;
						IxviLix.canvas.run();
					}
				}
			}
		}
		// 技能格子，2行4列
		int colGap = (btnW - slotW * 4) / 4;
		if (colGap > 5) {
			btnX += colGap / 2;
		}
		btnX += 3;
		int btnY = paneY + 10;
		int oldCursor3 = this.cursor3;
		if (!this.busy && this.touchEnabled && IxviLix.canvas.isTapped(btnX, btnY, btnX
				+ btnW, btnY + paneH)) {
			// -1 marks a tap inside the grid that has not yet hit a slot. If no slot claims it,
			// the old cursor is restored after the loop.
			this.cursor3 = -1;
		}
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 4; col++) {
				int tileX = btnX + (slotW + colGap) * col;
				int tileY = btnY;
				fonts.drawFrame(g, 99, tileX,
						tileY, 20, 0);
				// Slot index is row * 4 + col, from 0 to 7. Slots at or past mountSkills.length
				// get the fallback frames instead of an icon.
				if (this.currentItem.mountSkills != null && (row << 2) + col < this.currentItem.mountSkills.length) {
					if (this.currentItem.mountSkills[(row << 2) + col] != null) {
						this.currentItem.mountSkills[(row << 2) + col].drawIcon(g, tileX,
								tileY);
					}
				} else {
					fontSet.drawFrameAt(g, 4, tileX + 1,
							tileY + 1, 0);
					iconSheet.drawFrame(g, 0, tileX + slotW
							+ 2, tileY - 2, 24, 0);
				}
				if (!this.busy && this.touchEnabled && IxviLix.canvas.isPressed(tileX, tileY, tileX
						+ slotW, tileY + slotH)) {
					// A second tap on the already-selected slot raises key code 4096.
					if (oldCursor3 == (row << 2) + col) {
						IxviLix.canvas.setKeys(4096);
					}
					this.cursor3 = (row << 2) + col;
					// A tap on a slot with no skill entry leaves the cursor at -1, so the old
					// cursor comes back below.
					if (this.cursor3 >= this.currentItem.mountSkills.length) {
						this.cursor3 = -1;
					}
				}
				if (this.dirty2 && this.cursor3 == (row << 2) + col) {
					panel.drawSelectionFrame(g, 13, MenuScreen.frameCount, tileX
							- 1, tileY - 1);
					MenuScreen.setViewport(tileX + slotW / 2, tileY
							+ slotW);
				}
			}
			btnY += slotH + 10;
		}
		if (this.dirty2 && this.cursor3 < 0) {
			this.cursor3 = oldCursor3;
		}
		// 7个装备格子
		int itemPanelY = paneY + paneH + 3;
		int slotX = 10 + 10;
		int slotY = itemPanelY;
		int slotW2 = fonts.frames[50].getWidth();
		int slotH2 = fonts.frames[50].getHeight();
		for (int idx = 0; idx < 7; idx++) {
			fonts.drawFrameAt(g, 50, slotX, slotY, 0);
			fonts.drawFrameAt(g, 115, slotX + 4,
					slotY + 4, 0);
			if (this.currentItem.options != null && this.currentItem.options[idx] != null) {
				this.currentItem.options[idx].drawIcon(g, slotX + 3 + 1,
						slotY + 3 + 1, 0, false, false);
			}
			oldCursor3 = this.cursor3;
			if ((!this.busy && this.touchEnabled && IxviLix.canvas.isPressed(slotX, slotY, slotX
					+ slotW2, slotY + slotH2))) {
				this.cursor3 = idx;
				// A repeat tap on the same equipment slot raises key 4096 only once a slot is
				// already selected, which is when redrawNeeded is set.
				if (this.cursor3 == oldCursor3 && this.redrawNeeded) {
					IxviLix.canvas.setKeys(4096);
				}
				this.redrawNeeded = true;
			}
			if (!this.dirty2) {
				if (this.redrawNeeded) {
					if (this.cursor3 == idx) {
						panel.drawSelectionFrame(g, 12, MenuScreen.frameCount,
								slotX, slotY);
						MenuScreen.setViewport(slotX + slotW2 / 2, slotY
								+ slotW2);
					}
				}
			}
			// Slots advance by their width plus columnGap.
			slotX += MenuScreen.columnGap + slotW2;
		}
		// 道具列表
		itemPanelY += slotH2 + 3;
		int rightPanelW = screenWidth - 10 - 10;
		int rightPanelH = screenHeight - itemPanelY - 30;
		int r = drawItemGrid(g, this.cursor3, 10,
				itemPanelY, rightPanelW, rightPanelH,
				player.itemGroups[4], player.itemGroups[4].length, 1, 1,
				player.screenHeight2, !this.redrawNeeded, true,
				false);
		if (r >= 0) {
			this.cursor3 = r;
		}
		// With no slot selected, the inventory sprites are shown. With a slot selected, the panel
		// shows that slot's item details, or its star-name tooltip if the slot is empty.
		if (!this.dirty2 && (!this.redrawNeeded)) {
			drawSprites(g, player.itemGroups[4],
					this.cursor3, 10, itemPanelY,
					rightPanelW, rightPanelH, (byte) 0,
					(byte) 0, false, false);
		} else if (!this.dirty2) {
			if (this.currentItem.options[this.cursor3] != null) {
				final Item2 jewel = this.currentItem.options[this.cursor3];
				jewel.drawDetails(g, MenuScreen.clipX,
						MenuScreen.clipY, 0, 0, screenWidth, screenHeight,
						(byte) 0, (byte) 0, false);
			} else {
				drawTooltip(g, Item2.starNames[this.cursor3],
						MenuScreen.clipX, MenuScreen.clipY, 0, 0, screenWidth,
						screenHeight);
			}
		}
		if (this.dirty2 && this.currentItem.mountSkills != null) {
			if (this.currentItem.mountSkills[this.cursor3] != null) {
				drawTooltip(g,
						this.currentItem.mountSkills[this.cursor3].description, MenuScreen.clipX,
						MenuScreen.clipY, 0, 0,
						screenWidth, screenHeight);
			} else {
				drawTooltip(g, "\u5750\u9a91\u6280\u80fd",
						MenuScreen.clipX, MenuScreen.clipY, 0, 0, screenWidth,
						screenHeight);
			}
		}
		if (this.busy) {
			drawCursor(g, -1, -1);
		}
	}

	private void drawFabaoList(Graphics g, int activateCallback) {
		int total = player.treasures != null ? player.treasures.length
				: 0;
		// 1221 picks the first header wording. Any other value picks the second.
		if (activateCallback == 1221) {
			drawHeaderBar(g, "\u6cd5\u5b9d\u7ba1\u7406("
					+ player.flags + "/" + total + ")");
		} else {
			drawHeaderBar(g, "\u6cd5\u5b9d\u9009\u62e9("
					+ player.flags + "/" + total + ")");
		}
		int panelW = screenWidth - 10 * 2;
		int panelH = screenHeight - 30 * 2;
		drawTiledBar(g, 10, 30, panelW, panelH, 2058598);
		drawTiledBarWithFlags(g, 10, 30, panelW, panelH, 0, 2);
		// 标题
		g.setColor(711157);
		int y = 40;
		int itemX = 10 + 10;
		g.drawString("\u540d\u79f0", itemX, y, 20);
		y += rowHeight;
		g.setColor(16773793);
		if ((player.treasures == null) || (player.treasures.length == 0)) {
			return;
		}
		// The row count comes from player.flags, not from treasures.length. Every index below it
		// is read from treasures.
		byte count = player.flags;
		int visible = count > this.visibleRows2 ? this.visibleRows2
				: count;
		// The scroll bar appears only when rows overflow. Otherwise scrollOffset is reset to 0, so
		// a list that has shrunk starts from its top.
		if (visible < count) {
			this.updateScrollPosition(g, count, rowHeight,
					panelW + 10 - 5, y + 3, visible
							* rowHeight, panelW - 5);
		} else {
			this.scrollOffset = 0;
		}
		// 遍历所有的法宝
		int oldCursor = this.cursor3;
		// As in the skill grid, -1 means a pending tap. Rows are tested only while the cursor is
		// still -1, so the first row hit wins.
		if (!this.busy && this.touchEnabled && IxviLix.canvas.isPressed(10, y, 10 + panelW - 10, y
				+ panelH)) {
			this.cursor3 = -1;
		}
		// The loop stops after the visible rows or at the end of the list, whichever comes first.
		for (int flag = this.scrollOffset; visible > 0 && flag < count; flag++, visible--) {
			if (this.cursor3 < 0) {
				if (IxviLix.canvas.isPressed(10, y, 10 + panelW - 10, y
						+ rowHeight)) {
					this.cursor3 = flag;
					if (oldCursor == this.cursor3) {
						IxviLix.canvas.setKeys(4096);
					}
				}
			}
			if (flag == this.cursor3) {
				this.drawHighlightRow(g, 12, y, panelW - 10);
				if (this.busy) {
					MenuScreen.setViewport(screenWidth / 2,
							y);
				}
			}
			String label = "";
			if (player.treasures[flag].equipped) {
				label = "(\u88c5\u914d)";
			}
			label = player.treasures[flag].name
					+ label;
			String rgb = Integer
					.toHexString(ByteUtil.qualityColor(
							player.treasures[flag].quality));
			y += ByteUtil.drawRichText(g, "<w cl=\"0x" + rgb
					+ "\">" + label + "</w>", itemX, y, 0);
		}
		this.drawSoftKeyHint(g, 0, 0, "\u63090\u67e5\u770b");
		if (this.cursor3 < 0) {
			this.cursor3 = oldCursor;
		}
		if (this.busy) {
			this.paintMenu(g);
		}
	}

	private void drawFabaoDetail(Graphics g) {
		drawHeaderBar(g, "\u6cd5\u5b9d\u8be6\u60c5");
		fonts.frames[99].getWidth();
		int slotH = fonts.frames[99].getHeight();
		int sideW = screenWidth / 2;
		sideW -= 10 * 2;
		int sideH = slotH + 10;
		sideH = 2 * sideH + 10;
		int startX = 10;
		int y = 50;
		drawTiledBar(g, startX, y, screenWidth - startX * 2, sideH, 0);
		startX = 10;
		y = 30;
		drawTiledBar(g, startX, y, sideW, sideH, 2058598);
		drawTiledBarWithFlags(g, startX, y, sideW, sideH, 0, 2);
		// 法宝特效动画
		if (this.detailPane != null) {
			NamedBlock block = this.detailPane;
			int centerAnimX = startX + sideW / 2;
			int centerAnimY = 30 + sideH / 2 + 30;
			// Animations are built once per block, one for each animationData entry, and started
			// at the current clock. Later frames only update them.
			if (block.animations == null) {
				block.animations = new EffectAnimation[block.animationData.length];
				for (int n = 0; n < block.animations.length; n++) {
					block.animations[n] = new EffectAnimation();
					block.animations[n].start(block.animationData[n], null, false,
							(short) centerAnimX, (short) centerAnimY,
							(int) MenuScreen.clockMillis & 0xfffffff, 268435455);
				}
			}
			for (int n = 0; n < block.animations.length; n++) {
				block.animations[n].update((int) MenuScreen.clockMillis & 0xfffffff, 0, 0, (byte) 8);
				// Layers are drawn in the order 2, 1, 5, so a later layer covers an earlier one.
				block.animations[n].drawLayer(g, (byte) 2);
				block.animations[n].drawLayer(g, (byte) 1);
				block.animations[n].drawLayer(g, (byte) 5);
			}
		}
		startX += sideW;
		startX += 3;
		sideW += 10;
		sideW += 5;
		drawTiledBar(g, startX, y, sideW, sideH, 1);
		drawTiledBarWithFlags(g, startX, y, sideW, sideH, 0, 2);
		int yPos = 33;
		startX += 5;
		int nameRight = ByteUtil.drawRichText(g, "\u540d\u79f0\uff1a",
				startX, yPos, 0);
		this.detailPane.drawLabel(g, startX, yPos
				+ nameRight, 20);
		y += sideH;
		y += 5;
		startX = 10;
		sideW = screenWidth - startX * 2;
		sideH = screenHeight - y - 30;
		drawTiledBar(g, startX, y, sideW, sideH, 1);
		drawTiledBarWithFlags(g, startX, y, sideW, sideH, 0, 2);
		int top = y + 3;
		sideH -= 6;
		int len = sideH / rowHeight;
		// The attribute list is scrolled as a fixed 16 rows. Here cursor3 is the first visible
		// row, not a selection.
		int totalHeight = 16 * rowHeight;
		this.needsScroll = totalHeight > sideH;
		// 可滚动到的最大起始行 + 1
		int rowsVisible = 16 - len + 1;
		if (this.cursor3 < 0) {
			this.cursor3 = 0;
		}
		if (totalHeight > sideH && this.cursor3 > rowsVisible - 1) {
			this.cursor3 = rowsVisible - 1;
		}
		int recordY = top - this.cursor3 * rowHeight;
		// 滚动箭头
		if (this.cursor3 != rowsVisible - 1) {
			if (this.needsScroll) {
				if (!this.busy && IxviLix.canvas.isTapped(centerX - 5, y
						+ sideH - 2 * 5, centerX + 5, y
						+ sideH + 5)) {
					this.cursor3++;
				} else {
					fonts.drawFrame(g, 57,
							centerX, y + sideH
							+ 5, 33,
							2);
				}
			}
		}
		if (this.cursor3 != 0) {
			if (this.needsScroll) {
				if (!this.busy && IxviLix.canvas.isTapped(centerX - 5, y - 5,
						centerX + 5, y + 5)) {
					this.cursor3--;
				} else {
					fonts.drawFrame(g, 57,
							centerX, y - 5, 17,
							0);
				}
			}
		}
		// Limits drawing to len whole rows. The full-screen clip is restored before paintMenu.
		g.setClip(0, top, screenWidth, rowHeight * len);
		if (this.detailPane == null) {
			return;
		}
		// 属性列表
		for (int n = 0; this.rowOffsets2 != null && n < this.detailPane.records.length; n++) {
			final EffectRecord se = this.detailPane.records[n];
			String segs1 = "<wcl=\"0x0000ff\">"
					+ Actor.attrName(se.category)
					+ se.subcategory + "\u7ea7"
					+ "</w>";
			startX = 20;
			String segments = segs1 + "  \u7ecf\u9a8c"
					+ se.amount + "/" + se.limit;
			recordY += ByteUtil.drawRichText(g, segments, 15,
					recordY, 0);
			if (se.category == 65) {
				segs1 = "\u589e\u52a0\u5ffd\u89c6\u5916\u529f\u9632\u5fa1"
						+ se.baseCost + " \u70b9";
			} else if (se.category == 66) {
				segs1 = "\u589e\u52a0\u5ffd\u89c6\u5185\u529f\u9632\u5fa1"
						+ se.baseCost + " \u70b9";
			} else if (se.category == 63) {
				segs1 = "\u66b4\u51fb\u6240\u4ea7\u751f\u7684\u4f24\u5bb3\u589e\u52a0"
						+ se.baseCost + "%";
			} else if (se.category == 94) {
				segs1 = "\u6240\u53d7\u5230\u66b4\u51fb\u4f24\u5bb3\u51cf\u5c11"
						+ se.baseCost + "%";
			}
			// 概率值格式化为两位小数的百分比
			else if (se.category == 95) {
				// Shows |baseCost| / 1000 with two decimals. For example, 12345 gives tscale /
				// 100000 = 1234, so tn 12 and tt 34 make "12.34%".
				long tscale = Math.abs(se.baseCost) * 10000L;
				int tn = (int) (tscale / 100000L / 100L);
				int tt = (int) (tscale / 100000L % 100L);
				String mst = tn + "." + tt + "%";
				// Pads a single-digit fraction. For example, 1005 gives tn 1 and tt 0, which makes
				// "1.00%" rather than "1.0%".
				if (tt < 10) {
					mst = tn + "." + "0" + tt
							+ "%";
				}
				segs1 = "\u51cf\u5c11\u53d7\u5230\u66b4\u51fb\u6982\u7387"
						+ mst;
			} else {
				segs1 = "\u589e\u52a0"
						+ Actor.attrName(se.category)
						+ se.baseCost + " \u70b9";
			}
			startX += ByteUtil.drawStyledText(g, "*", (short) 21, startX,
					recordY + rowHeight / 2, 6);
			this.rowOffsets2[n] = ByteUtil.drawMarqueeText(
					g, segs1, startX, recordY,
					this.rowOffsets2[n], sideW
							- startX, true);
			recordY += rowHeight;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		if (this.busy) {
			this.paintMenu(g);
		}
	}

	private void drawAttrUpgrade(Graphics g) {
		drawFooterBar(g, "\u5c5e\u6027\u5347\u7ea7");
		if (this.detailPane == null) {
			return;
		}
		int x = 10 + 5;
		int y = 30;
		int sideW = screenWidth - 10 * 2;
		// One extra row for the label, plus 10 px. For example, visibleRows2 4 with rowHeight 25
		// gives 135.
		int sideH = (this.visibleRows2 + 1) * rowHeight;
		sideH += 10;
		drawTiledBar(g, 10, y, sideW, sideH, 1);
		drawTiledBarWithFlags(g, 10, y, sideW, sideH, 0, 1);
		int startY = y + this.detailPane.drawLabel(g, x, y, 20);
		g.setClip(0, startY, screenWidth, rowHeight
				* this.visibleRows2 + 1);
		int displayCount = this.itemCounts[0];
		int visible = displayCount > this.visibleRows2 ? this.visibleRows2
				: displayCount;
		int oldIndex = this.cursor3;
		if ((this.busy) || (!this.touchEnabled)) {
		} else if (IxviLix.canvas.isTapped(x, y, x + sideW
				- 10, y + sideH)) {
			this.cursor3 = -1;
		}
		EffectRecord se = null;
		int recordY = startY;
		for (int n = this.scrollOffset; visible > 0 && n < displayCount; n++) {
			EffectRecord row = this.detailPane.records[n];
			String segs1;
			// The selected row (with pageIndex3 0) has no colour tag, so it takes the green set
			// below and is underlined. Other rows are forced to white by the tag.
			if (n == oldIndex && this.pageIndex3 == 0) {
				segs1 = Actor.attrName(row.category)
						+ row.subcategory + "\u7ea7";
			} else {
				segs1 = "<wcl=\"0xffffff\" >"
						+ Actor.attrName(row.category)
						+ row.subcategory + "\u7ea7"
						+ "</w>";
			}
			String segments = segs1 + "  \u7ecf\u9a8c"
					+ row.amount + "/" + row.limit;
			int levelTextW = ByteUtil.textWidth(segments);
			if (n == oldIndex && this.pageIndex3 == 0) {
				// The selected record feeds the material and upgrade-effect sections below.
				se = row;
				g.setColor(65280);
				g.drawLine(x, recordY
						+ rowHeight, levelTextW + x, recordY
						+ rowHeight);
			} else {
				g.setColor(16773793);
			}
			if (this.busy) {
			} else if (this.touchEnabled) {
				if (IxviLix.canvas.isPressed(x, recordY, x
						+ sideW - 10, recordY + rowHeight)) {
					if (oldIndex == n) {
						IxviLix.canvas.setKeys(4096);
					}
					this.cursor3 = n;
				}
			}
			recordY += ByteUtil.drawRichText(g, segments, x,
					recordY, 0);
		}
		if (this.cursor3 == -1) {
			this.cursor3 = oldIndex;
		}
		g.setColor(16773793);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (this.cursor3 < 0) {
			this.cursor3 = oldIndex;
		}
		if (visible < displayCount) {
			updateScrollPosition(g, this.itemCounts[0],
					rowHeight, sideW + x - 5, y
							+ rowHeight, visible
							* rowHeight, sideW - 5);
		}
		// 消耗材料列表
		y = y + sideH + 3;
		int rx = 10;
		int rw = screenWidth - rx * 2;
		int iconW = fontSet.frames[0]
				.getWidth();
		fontSet.frames[0].getHeight();
		int dropH = 3 * rowHeight + 5;
		// 绘制背景
		drawTiledBar(g, rx, y, rw, dropH, 1);
		drawTiledBarWithFlags(g, rx, y, rw, dropH, 0, 1);
		int y1 = y;
		String segs = "\u9700\u8981\uff1a";
		g.drawString(segs, x, y1, 0);
		int x1 = x + (ByteUtil.textWidth(segs) + 20);
		if (se.text != null) {
			ByteUtil.marqueeOffset = ByteUtil.drawMarqueeText(g, se.text, x1,
					y1, ByteUtil.marqueeOffset, rw - x1, true);
		}
		y1 += rowHeight;
		for (int n = 0; se.parts != null && n < se.parts.length; n++) {
			se.parts[n].drawIcon(g, x,
					y1, 20, false, false);
			int x2 = iconW + x;
			se.parts[n].drawName(g, x2, y1, 0, 20, false);
			// 显示这个项目的数量
			int flags = player.countSlotsOfType(se.parts[n]);
			int pW = ByteUtil.textWidth(se.parts[n].name);
			ByteUtil.drawRichText(g, flags + "/"
					+ se.parts[n].count, x2 + pW,
					y1, 0);
			y1 += rowHeight;
		}
		// 升级效果
		y += dropH + 3;
		rw = screenWidth - rx * 2;
		int rh = screenHeight - y - 30;
		drawTiledBar(g, rx, y, rw, rh, 1);
		drawTiledBarWithFlags(g, rx, y, rw, rh, 0, 1);
		segs = "\u5347\u7ea7\u6548\u679c\uff1a";
		g.drawString(segs, x, y, 0);
		y += rowHeight;
		segs = "\u6cd5\u5b9d<wcl=\"0x0000ff\">"
				+ Actor.attrName(se.category)
				+ "</w>" + "\u5c5e\u6027\u7531" + se.baseCost
				+ "\u63d0\u5347\u5230" + se.bonus;
		ByteUtil.drawRichText(g, segs, x, y, rw - 5);
		this.drawSoftKeyHint(g, 0, 0, "\u4e2d\u952e\u76f4\u63a5\u5347\u7ea7");
		if (this.busy) {
			this.paintMenu(g);
		}
	}

}
