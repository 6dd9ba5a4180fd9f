package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MenuScreen extends GameTexts implements Runnable {
	public static int screenId = 0;
	public static String statusText = "";
	public static String hintText = "";
	public static boolean dirty = false;
	private static boolean blink = false;
	public static boolean running = true; // 主循环是否继续跑
	public static byte[] flagTable = { 0, 0, 0, 0, 1, 1, 1, 1 };
	public static String label;
	public static byte[] buffer = null;
	private static int savedRoleId = 0; // 写入 "login" 存档的角色编号
	public static String inputText = null; // 用户输入的原始文本
	public static String defaultName = null;
	static Font mainFont;
	public static int drawLimit = 10000;
	public static int trimLimit = 50000;
	public static Thread worker;
	public static short screenWidth;
	public static short screenHeight;
	public static short centerX;
	public static short maxLength;
	public static MIDlet midlet;
	public static Font smallFont = null;
	public static int rowHeight = 25; // 行高
	public static byte[] nameBuffer = null;
	public static SpriteSheet fonts;
	public static SpriteSheet sheet;
	public QuestInfo quest = null;
	public byte mode = 0; // 1..5 逐帧递增，到 5 时自动打开 1117 界面
	public int posX = 0;
	public int animFrame = 0;
	public int phase;
	public static byte step = 0; // 当前界面方法执行到第几步
	public static int putValue = 0;
	private static int tickCount = 0;
	private static boolean guided = false; // 引导模式：只放行 flagGroup 中的按键
	private static int confirmKey = 0;
	private static int flagGroup = 0;
	private static boolean exitRequested = false;
	private int lastSelected = 0;
	public int cursor = 0; // 当前选中项下标
	public int[] itemCounts = null; // itemCounts[0] = 列表总条目数
	public int listIndex = 0;
	private Screen currentMenu = null;
	public int scrollOffset = 0; // 列表滚动起始行
	private int menuId = 0;
	private boolean busy = false; // 弹出菜单打开中
	public byte loadStage = 0; // 登录后数据加载进度
	/**
	 * Bit i is set once targetIds[i] reports status bit 4, so with 16 targets the full mask is
	 * 65535.
	 */
	private int loadedMask = 0; // 已到齐的数据位
	public long animTime = 0L;
	public byte actionType = 0;
	public static byte[] dataBuffer = null;
	public static PacketSender sender;
	public static AvatarSet avatars;
	public static Hud cameraView;
	public static DataStore mapData;
	private SpriteSheet cachedFont = null;
	public static HeroUnit player;
	public HeroUnit hero;
	public HeroUnit[] accounts; // 角色列表
	public byte totalCount = 3;
	public byte pageSize = 100;
	public byte rowsPerPage = 0;
	public boolean listReady = false;
	public byte choice = 0; // 选中的充值卡类型
	public int rechargeAmount = 0;
	public ChatState currentNode = null;
	public ChatState selectedNode = null;
	public Item2 hoverItem = null;
	private Mover[] movers = null;
	private static boolean pendingSwitch = false;
	private HudElement activeElement = null;
	private boolean touchEnabled;
	private byte pendingCommand = -1;
	// 登录时按下标把 sourceIds 的数据转发到 targetIds
	private short[] sourceIds = {1577, 1864, 1588, 1641, 1646, 1587, 1762, 1586, 1840, 1845, 1548, 1879, 1866, 1868, 1608,
	        1738, 1734, 1612};
	/**
	 * Only 16 targets for 18 sources. Indices 0..11 pair one to one, sources 12 and 13 are written
	 * with no request, and sources 14..17 feed targets 12..15. The length also fixes the loop
	 * bound and the 65535 check in updateLoading.
	 */
	private short[] targetIds = {1579, 1865, 1589, 1642, 1647, 1585, 1763, 1584, 1795, 1846, 1549, 1876, 1609, 1739, 1735,
	        1613};
	private byte hintStep;
	public int visibleRowCount; // 每页可见行数
	public static Screen mainScreen = null;
	public static Screen homeScreen = null;
	public long recordStamp;
	public long languageStamp;

	// 角色选择界面
	private void updateRoleSelect() {
		switch (step) {
			case 0:
				{
					itemCounts = new int[1];
					itemCounts[0] = accounts.length;
					setCursor(cursor, 0);
					animTime = 0L;
					loadStage = 0;
					currentMenu = homeScreen;
					if (sender != null) {
						sender.reset();
					}
					AvatarSet.releaseAll();
					if (mapData != null) {
						mapData.releaseSprite();
					}
					phase = 0;
					posX = 0;
					animFrame = 0;
					cachedFont = null;
					if (avatars != null) {
						clearCaches();
						avatars.refresh((byte) 3, -1, false);
					}
					if (cameraView != null) {
						cameraView.reset(true);
					}
					if (player != null) {
						player.stopActions();
						player.moving = false;
						player.attacking = false;
						player.target = null;
						player.reset(true);
						player = null;
					}
					scrollOffset = 0;
					step++;
					return;
				}
			case 1:
				// 删除角色确认后发包
				if (pendingCommand != -1) {
					showDialog(1618, putValue, putValue);
					sender.putInt(1617, accounts[cursor].roleId);
					pendingCommand = -1;
					return;
				}
				if (!busy) {
					cursor = moveCursor(cursor, itemCounts[listIndex], (byte) 1, false);
					if (accounts[cursor] != null) {
						setSoftKeyLabels("菜单", "返回");
					} else {
						setSoftKeyLabels("创建", "返回");
					}
					if (IxviLix.input.isPressed(69632)) {
						if (accounts[cursor] != null) {
							busy = true;
							openMenu(menuId, roleMenuId);
						} else {
							switchScreen(1005);
						}
					}
					if (IxviLix.input.isPressed(262144)) {
						step = 2;
						resetState();
						return;
					}
					break;
				}
				updatePopupMenu();
				break;
			default:
				break;
		}
	}

	private void copyRecords(boolean full) {
		if (full) {
			for (int i = 0; i < 11; i++) {
				byte[] data;
				// Sources 0 and 7 are read with getRaw(-1); every other source uses getBytes.
				if (i != 0 && i != 7) {
					data = sender.getBytes(sourceIds[i]);
				} else {
					data = sender.getRaw(sourceIds[i], (byte) -1);
				}
				sender.request((int) targetIds[i], (byte) 0, data, 300000);
			}
			// Target 11 is requested with no payload after the current role id is written to its
			// source.
			sender.putInt(sourceIds[11], player.roleId);
			sender.request((int) targetIds[11], (byte) 0, (byte[]) null, 300000);
			sender.putBytes(sourceIds[12], ByteUtil.toBytes(recordStamp, 8));
			sender.putBytes(sourceIds[13], ByteUtil.toBytes(languageStamp, 8));
			return;
		}
		// The partial copy runs only after the first three targets have arrived. For example, i =
		// 14 requests targetIds[12].
		for (int i = 14; i < 18; i++) {
			byte[] data = sender.getBytes(sourceIds[i]);
			sender.request((int) targetIds[i - 2], (byte) 0, data, 300000);
		}
	}

	// 进入游戏前的数据加载
	private void updateLoading() {
		// Back cancels loading only once connectionState is above 1.
		if (sender != null && sender.connectionState > 1 && IxviLix.input.isPressed(262144)) {
			cancelLoading();
			return;
		}
		hintStep = 5;
		if (loadStage < 2) {
			// The mask is cleared every frame until 1850 reports status bit 4, so arrivals before
			// that point are not counted.
			this.loadedMask = 0;
			if ((sender.getStatus(1850, (byte) 0) & 4) != 0) {
				loadStage = 2;
			}
		}
		// Stage 2 is handled for a single frame only, because the increment below moves it to 3.
		if (loadStage == 2) {
			copyRecords(true);
			movers = null;
			avatars.refresh((byte) 4, -1, false);
			avatars.refresh((byte) 5, -1, false);
			savedRoleId = player.roleId;
			try {
				RecordStore store = RecordStore.openRecordStore("login", true);
				byte[] data = ByteUtil.toBytes((long) savedRoleId, 4);
				// With exactly three records the role id is appended as a new record. Otherwise
				// record 4 is overwritten. Any RecordStore failure is ignored and loading
				// continues.
				if (store.getNumRecords() == 3) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(4, data, 0, data.length);
				}
				store.closeRecordStore();
			} catch (Exception e) {}
		}
		// Stages 2..7 advance one per frame and stop at 8 until targets start arriving.
		if (loadStage >= 2 && loadStage < 8) {
			loadStage++;
		}
		// Bits 0..2 are the first three targets. Once all three are in, stage 9 starts the second
		// copy.
		if (loadStage <= 8 && (this.loadedMask & 7) == 7) {
			loadStage = 9;
			copyRecords(false);
		} else if (this.loadedMask == 65535 && loadStage <= 18) {
			loadStage = 19;
			byte[] data = sender.getBytes(1515);
			sender.request(1503, (byte) 0, data, 60000);
			try {
				String saved;
				// The saved string from record 3 is sent under 108 only when it is non-empty.
				if ((saved = ByteUtil.decodeString(ByteUtil.readRecord((byte) 3), -1, 0)) != null && saved.length() > 0) {
					ByteUtil.putString(108, saved);
					sender.commit();
					ByteUtil.pendingCount = 0;
				}
			} catch (Exception e) {}
		}
		int index = targetIds.length;
		while (--index >= 0) {
			int previousMask = this.loadedMask;
			if ((sender.getStatus(targetIds[index], (byte) 0) & 4) != 0) {
				this.loadedMask |= 1 << index;
			}
			// Each newly arrived target moves the stage one step, but only while it is between 9
			// and 17.
			if (previousMask != this.loadedMask && loadStage >= 9 && loadStage < 18) {
				loadStage++;
			}
		}
	}

	// 游戏主界面
	private void updateMain() {
		switch (step) {
			case 0:
				releaseScreens();
				if (pendingSwitch) {
					loadStage = 22;
					switchScreen(6);
					pendingSwitch = false;
				}
				cursor = 0;
				lastSelected = 0;
				step++;
				// step is already advanced, so this early return still leaves the next frame in
				// case 1.
				if (!player.targetLocked && player.pendingTargets != null && player.pendingTargets.size > 0) {
					player.targetLocked = true;
					player.currentTarget = (Integer) player.pendingTargets.items[0];
					return;
				}
				break;
			case 1:
				if (activeElement == null) {
					player.updateInput();
				}
				if (mode > 0 && mode < 5) {
					mode++;
				}
				// mode 0 never starts the count. Once started it reaches 5 in four frames, opens
				// 1117, and then sits at 6 so the screen is not opened again.
				if (mode == 5) {
					pushScreen(1117, true);
					mode++;
					return;
				}
				// In guided mode a key only works if flagGroup has the bit equal to that key's
				// mask.
				if ((!guided || (flagGroup & 0x1000) != 0) && IxviLix.input.isPressed(4096)) {
					pushScreen(1102, true);
					currentMenu = homeScreen;
				}
				if ((!guided || (flagGroup & 0x40000) != 0) && IxviLix.input.isPressed(262144) && mainScreen != null) {
					pushScreen(1324, true);
					currentMenu = mainScreen;
				}
				if (IxviLix.input.isPressed(1024)) {
					blink = !blink;
				}
				if ((!guided || (flagGroup & 1) != 0) && IxviLix.input.isPressed(1)) {
					switchScreen(1141);
					if (player.lastHitSlot == -1) {
						player.lastHitSlot = 0;
					}
				}
				// confirmKey presses are counted only in guided mode.
				if (guided && IxviLix.input.isPressed(confirmKey)) {
					tickCount++;
				}
				break;
			default:
				break;
		}
	}

	private void paintRechargeTypes(Graphics graphics) {
		drawHeaderBar(graphics, "选择充值卡类型");
		int width = screenWidth - 20;
		int height = screenHeight - 60;
		drawTiledBar(graphics, 10, 30, width, height, 2058598);
		drawTiledBarWithFlags(graphics, 10, 30, width, height, 0, 2);
		int y = 50;
		int buttonWidth = 5 * ByteUtil.stringWidth("宽");
		int buttonHeight = fonts.images[143].getHeight();
		for (int i = 0; i < 4; i++) {
			// A tap on a button selects it and injects key 4096, which the update step reads as a
			// confirm.
			if (!busy && IxviLix.input.isTapped(screenWidth / 2 - buttonWidth / 2, y, screenWidth / 2 - buttonWidth / 2 + buttonWidth, y + buttonHeight)) {
				cursor = i;
				IxviLix.input.press(4096);
			}
			int style;
			if (cursor == i) {
				graphics.setColor(16773793);
				style = 2;
			} else {
				graphics.setColor(16773793);
				style = 1;
			}
			drawButton(graphics, (byte) style, screenWidth / 2 - buttonWidth / 2, y);
			if (i == 0) {
				graphics.drawString("移动卡", screenWidth / 2, y + 2, 17);
			} else if (i == 1) {
				graphics.drawString("联通卡", screenWidth / 2, y + 2, 17);
			} else if (i == 2) {
				graphics.drawString("支付宝", screenWidth / 2, y + 2, 17);
			} else if (i == 3) {
				graphics.drawString("银行汇款", screenWidth / 2, y + 2, 17);
			}
			y += 40;
		}
	}

	private void paintRechargeAmounts(Graphics graphics, byte cardType) {
		String title = "";
		if (cardType == 1) {
			title = "移动卡";
		} else if (cardType == 2) {
			title = "联通卡";
		}
		drawHeaderBar(graphics, title);
		int y = 30;
		int width = screenWidth - 20;
		int height = screenHeight - 60;
		drawTiledBar(graphics, 10, 30, width, height, 2058598);
		drawTiledBarWithFlags(graphics, 10, 30, width, height, 0, 2);
		y += 10;
		height -= 10;
		// With rowHeight 25 each entry is 90 px high. A 320 px screen leaves 250 px, so 2 entries
		// are visible.
		int itemHeight = 3 * rowHeight + 15;
		int visible;
		if ((visible = height / itemHeight) < itemCounts[0]) {
			width -= 8;
			drawScrollBar(graphics, itemCounts[0], itemHeight, width + 10 + 4, 40, height, width - 5);
		} else {
			scrollOffset = 0;
		}
		int previous = this.cursor;
		// -1 marks a touch inside the list that has not yet landed on a row. If no row claims it,
		// the old cursor is restored below.
		if (!busy && IxviLix.input.isTouched(10, 40, width + 10, height + 40)) {
			this.cursor = -1;
		}
		for (int row = scrollOffset; row < itemCounts[0] && row - scrollOffset < visible; row++) {
			drawTiledBar(graphics, 10, y, width, itemHeight, 1394498);
			drawTiledBarWithFlags(graphics, 10, y, width, itemHeight, 0, 7);
			if (this.cursor < 0 && IxviLix.input.isTouched(10, y, 10 + width, y + itemHeight)) {
				this.cursor = row;
			}
			if (ByteUtil.scrollOffsets != null && ByteUtil.scrollOffsets.length != 0) {
				// scrollOffsets is indexed by row, so it must hold at least itemCounts[0] entries.
				ByteUtil.scrollOffsets[row] = ByteUtil.drawScrollingText(graphics, GameTexts.rechargeLabels[row], ByteUtil.scrollOffsets[row], 20, y + (itemHeight >> 1), width - 15, itemHeight - 5, row == this.cursor, 6,
						16773793, (byte) 0, 0);
			}
			if (row == this.cursor) {
				drawSelectionFrame(graphics, 10, y, width, itemHeight, 16777215);
				if (!busy && IxviLix.input.isTapped(10, y, 10 + width, y + itemHeight)) {
					IxviLix.input.press(4096);
				}
			}
			y += itemHeight;
		}
		if (this.cursor < 0) {
			this.cursor = previous;
			return;
		}
		// A new selection restarts the scrolling text of every row.
		if (previous != this.cursor) {
			ByteUtil.scrollOffsets = new int[itemCounts[0]];
			ByteUtil.scrollTime = 0L;
		}
	}

	// 选择充值方式
	private void updateRechargeType() {
		switch (step) {
			case 0:
				setSoftKeyLabels("选择", "返回");
				itemCounts = new int[1];
				itemCounts[0] = 4;
				setCursor(cursor, 0);
				step++;
				return;
			case 1:
				cursor = moveCursor(cursor, itemCounts[0], (byte) 1, false);
				if (IxviLix.input.isPressed(69632)) {
					// Cards 0 and 1 store choice 1 or 2, which paintRechargeAmounts maps to its
					// titles.
					if (cursor != 0 && cursor != 1) {
						if (cursor == 2) {
							// 7 bytes: the 4-byte user id, then the 2-byte value 26. The last byte
							// is left at 0.
							byte[] data = new byte[7];
							ByteUtil.writeBytes(player.userId, 4, data, 0);
							ByteUtil.writeBytes(26L, 2, data, 4);
							sender.putBytes(1880, data);
						} else if (cursor == 3) {
							switchScreen(1322);
						}
					} else {
						choice = (byte) (cursor + 1);
						switchScreen(1320);
					}
				}
				if (IxviLix.input.isPressed(262144)) {
					returnToPrevious();
				}
				break;
			default:
				break;
		}
	}

	// 选择充值金额
	private void handleAmountSelect() {
		switch (step) {
			case 0:
				setSoftKeyLabels("选择", "返回");
				itemCounts = new int[1];
				itemCounts[0] = rechargeAmounts.length;
				setCursor(0, 0);
				ByteUtil.scrollOffsets = new int[itemCounts[0]];
				step++;
				return;
			case 1:
				{
					int previous = this.cursor;
					this.cursor = moveCursor(this.cursor, itemCounts[0], (byte) 1, false);
					if (previous != this.cursor) {
						ByteUtil.scrollTime = 0L;
						// The row being left goes back to the start of its scrolling text.
						ByteUtil.scrollOffsets[previous] = 0;
					}
					if (IxviLix.input.isPressed(69632)) {
						rechargeAmount = rechargeAmounts[this.cursor];
						openInput("充值", (byte) 10, null);
					}
					if (IxviLix.input.isPressed(262144)) {
						// A null array stops the paint code from drawing scrolling text.
						ByteUtil.scrollOffsets = null;
						ByteUtil.scrollTime = 0L;
						returnToPrevious();
					}
					break;
				}
			default:
				break;
		}
	}

	private void updateInfoView() {
		setSoftKeyLabels((String) null, "返回");
		updateTextScroll();
	}

	// 账号安全操作列表
	private void updateSecurityList() {
		switch (step) {
			case 0:
				{
					itemCounts = new int[1];
					itemCounts[0] = securityActions.length;
					ByteUtil.scrollOffsets = new int[itemCounts[0]];
					ByteUtil.scrollTime = 0L;
					setSoftKeyLabels("确定", "返回");
					// 说明文字占的行数随屏幕高度变化
					int helpRows;
					// These thresholds must match paintEditableList, or the rows counted here
					// would not match the rows drawn.
					if (screenHeight <= 250) {
						helpRows = 3;
					} else if (screenHeight <= 320) {
						helpRows = 5;
					} else {
						helpRows = 6;
					}
					// For example, a 320 px screen gives helpRows 5 and (320 - 67 - 125) / 25 = 5
					// visible rows.
					visibleRowCount = (screenHeight - 60 - 7 - helpRows * rowHeight) / rowHeight;
					step++;
					return;
				}
			case 1:
				{
					int previous = this.cursor;
					this.cursor = moveListCursor(this.cursor, itemCounts[listIndex], itemCounts[listIndex], visibleRowCount, null, (byte) 1, true, false, false);
					if (previous != this.cursor) {
						ByteUtil.scrollTime = 0L;
						ByteUtil.scrollOffsets[previous] = 0;
					}
					// While exitRequested is set, back is ignored on this list.
					if (!exitRequested && IxviLix.input.isPressed(262144)) {
						step = 2;
						returnToPrevious();
					}
					if (IxviLix.input.isPressed(69632)) {
						// Security action i opens input type 24 + i, so the order of
						// securityActions fixes the type numbers.
						int inputType = 24 + this.cursor;
						byte[] data = ByteUtil.pack(ByteUtil.getBytes(inputText), 0, -1);
						openInput(securityActions[this.cursor], (byte) inputType, data);
					}
					break;
				}
			default:
				break;
		}
	}

	private void paintEditableList(Graphics graphics, String title) {
		drawHeaderBar(graphics, title);
		int y = 30;
		int width = screenWidth - 20;
		int height = screenHeight - 60;
		drawTiledBar(graphics, 10, 30, width, height, 2058598);
		drawTiledBarWithFlags(graphics, 10, 30, width, height, 0, 2);
		int helpRows;
		if (screenHeight <= 250) {
			helpRows = 3;
		} else if (screenHeight <= 320) {
			helpRows = 5;
		} else {
			helpRows = 6;
		}
		int listHeight = height - (helpRows * rowHeight + 5);
		listHeight -= 7;
		y += 7;
		int listWidth = width - 14 - 2;
		int total = itemCounts[0];
		int rows;
		if ((rows = this.visibleRowCount) >= total) {
			rows = total;
			scrollOffset = 0;
		} else {
			listWidth -= 10;
			drawScrollBar(graphics, total, rowHeight, listWidth + 17 + 3, 42, listHeight - 14 - 5, listWidth - 5);
		}
		// 列表下方的分隔线与说明文字
		graphics.setColor(16773793);
		graphics.drawLine(17, listHeight + 37, listWidth + 17, listHeight + 37);
		String help = securityHelpTexts[this.cursor];
		if (ByteUtil.scrollOffsets != null && ByteUtil.scrollOffsets.length != 0) {
			ByteUtil.scrollOffsets[this.cursor] = ByteUtil.drawScrollingText(graphics, help, ByteUtil.scrollOffsets[this.cursor], 22, listHeight + 37 + 3, listWidth - 10, rowHeight * helpRows, true, 20, 16773793,
					(byte) 0, 0);
		}
		int previous = this.cursor;
		// Same -1 marker as in paintRechargeAmounts. Tapping the row that is already selected
		// confirms it, and tapping a different row restarts the scrolling text.
		if (!busy && touchEnabled && IxviLix.input.isTapped(17, 37, listWidth + 17 - 10, listHeight + 37 - 7)) {
			this.cursor = -1;
		}
		int row = scrollOffset;
		for (; rows > 0; rows--) {
			if (this.cursor < 0 && IxviLix.input.isTapped(15, y, 17 + listWidth - 10, y + 20)) {
				this.cursor = row;
				if (row == previous) {
					IxviLix.input.press(4096);
				} else {
					ByteUtil.scrollOffsets = new int[itemCounts[listIndex]];
					ByteUtil.scrollTime = 0L;
				}
			}
			if (row == this.cursor) {
				drawCursorBar(graphics, 15, y, listWidth);
				if (busy) {
					setViewport(centerX, y);
				}
			}
			graphics.drawString(securityActions[row], 17, y, 20);
			y += rowHeight;
			row++;
		}
		if (this.cursor < 0) {
			this.cursor = previous;
		}
		if (busy) {
			drawPopupMenu(graphics, -1, -1);
		}
	}

	// 分页浏览的节点列表
	private void updateViewList() {
		switch (step) {
			case 0:
				currentNode = selectedNode;
				setSoftKeyLabels("查看", "返回");
				itemCounts = new int[1];
				if (currentNode != null) {
					itemCounts[0] = currentNode.childCount;
				}
				setCursor(this.cursor, 0);
				ByteUtil.scrollOffsets = new int[itemCounts[0]];
				ByteUtil.scrollTime = 0L;
				// Each entry takes 2 rows plus 15 px, so a 320 px screen shows 260 / 65 = 4
				// entries.
				visibleRowCount = (screenHeight - 60) / (2 * rowHeight + 15);
				step++;
				return;
			case 1:
				{
					if (currentNode != null) {
						itemCounts[0] = currentNode.childCount;
					}
					int previous = this.cursor;
					if (currentNode != null && adjustByKeyState(0, 1) < 0 && this.cursor + (currentNode.page - 1) * visibleRowCount > 0) {
						this.cursor--;
					}
					if (currentNode != null && adjustByKeyState(0, 1) > 0 && this.cursor + (currentNode.page - 1) * rowsPerPage < currentNode.childCount - 1) {
						this.cursor++;
					}
					if (previous != this.cursor) {
						ByteUtil.scrollTime = 0L;
						ByteUtil.scrollOffsets[previous] = 0;
					}
					boolean pageChanged = false;
					// Moving past the top wraps into the previous page, unless the page is already
					// 0.
					if (currentNode != null && this.cursor < 0) {
						// 越过顶部：翻到上一页
						this.cursor += visibleRowCount * rowsPerPage;
						if (currentNode.page != 0) {
							currentNode.page--;
							pageChanged = true;
						}
					} else if (currentNode != null && itemCounts[0] > 0 && this.cursor >= itemCounts[0]) {
						// 越过底部：还有下一页就翻页，否则停在最后一项
						int lastPage = totalCount / rowsPerPage;
						if (totalCount % rowsPerPage == 0) {
							lastPage--;
						}
						if ((currentNode.page - 1) * rowsPerPage + listIndex < lastPage * rowsPerPage) {
							this.cursor -= visibleRowCount * rowsPerPage;
							currentNode.page++;
							pageChanged = true;
						} else {
							this.cursor = itemCounts[0] - 1;
						}
					}
					if (pageChanged) {
						selectedNode = currentNode;
						// The request size is pageSize rounded down to a whole number of visible
						// rows, e.g. 100 with 3 rows requests 99.
						byte count = (byte) (pageSize / visibleRowCount * visibleRowCount);
						sender.requestPage(currentNode, count);
						listReady = false;
					}
					if (IxviLix.input.isPressed(262144)) {
						returnToPrevious();
						// Back moves up to the parent. At the root both nodes are cleared.
						if (currentNode != null && currentNode.parent() != null) {
							selectedNode = currentNode.parent();
						} else {
							selectedNode = null;
							currentNode = null;
						}
						listReady = true;
						return;
					}
					if (IxviLix.input.isPressed(69632)) {
						ChatState node = null;
						if (currentNode != null) {
							node = (ChatState) currentNode.children().items[this.cursor];
						}
						selectedNode = node;
						if (node == null) {
							return;
						}
						int nodeId = node.id;
						// Type 1 is a directory. Its children are fetched first, and the screen
						// changes only once they exist.
						if (node.type == 1) {
							// 目录：子项未加载时先请求
							if (node.children() == null) {
								byte count = (byte) (pageSize / visibleRowCount * visibleRowCount);
								sender.requestPage(node, count);
								listReady = false;
								return;
							}
							changeScreen(1210, false, 0, 0, 0, false, false, true);
							return;
						}
						// Content that has not been loaded is requested under 1838, and a dialog
						// stays up until 1211 can be shown.
						if (node.content == null) {
							sender.putInt(1838, nodeId);
							showDialog(1839, 1211, putValue);
							return;
						}
						switchScreen(1211);
					}
					break;
				}
			default:
				break;
		}
	}

	private void returnFromView() {
		currentNode = selectedNode;
		setSoftKeyLabels((String) null, "返回");
		updateTextScroll();
		// currentNode comes from selectedNode, so this screen expects a node to be selected when
		// back is pressed.
		if (IxviLix.input.isPressed(262144)) {
			selectedNode = currentNode.parent();
		}
	}
}
