package unnamed;

public final class MenuScreen extends GameTexts implements Runnable
{
	public static int pageIndex = 0;
	public static String statusText2 = "";
	public static String hintText = "";
	public static boolean dirty = false;
	public static boolean running = true;
	public static int frameCount = 0;
	public static byte[] flagTable = {0, 0, 0, 0, 1, 1, 1, 1};
	public static byte[] tabOrder = {1, 2, 0};
	public static byte mode2 = 0;
	public static String lastMessage;
	public static int resultCount = 0;
	public int selection = 0;
	public static byte[] sharedBuffer = null;
	public int switchValue;
	public Meta[] items;
	public Meta backItem;
	public static int longDelay = 1000000;
	public static Thread worker;
	public static short screenWidth;
	public static short screenHeight;
	public static short panelLimit;
	private int padding = 5;
	public static int charWidth = 20;
	public static int lineHeight = 25;
	public static byte[] cachedData = null;
	public static byte[] iconBytes = null;
	public static byte cellSize = 5;
	public static short[] cellValues = new short[MenuScreen.cellCount * MenuScreen.cellSize];
	public static SpriteSheet iconSheet;
	public static SpriteSheet confirmDialog;
	public static CursorSprite cursorSprite;
	public Item2 clipTag = null;
	public QuestInfo questTag = null;
	public int actionId = 0;
	public int fontSize;
	public int fontHeight;
	public static byte state = 0;
	private static int tickCount = 0;
	private static boolean guided = false;
	private static int confirmKey = 0;
	private static int flagGroup = 0;
	public static int phase = 61; // 0x3d
	private static boolean exitRequested = false;
	private int lastSelected = 0;
	public int cursor3 = 0;
	public int[] cursorPositions = null;
	public int[] itemCounts = null;
	public int pageIndex3 = 0;
	private boolean redrawNeeded = false;
	private byte direction = 1;
	private int menuId = 0;
	private int actionCode = 0;
	private boolean busy = false;
	public short[] valueTable = null;
	private byte[] flagBits2 = new byte[8];
	private static DataList[] itemLists;
	private byte[] pageMarks;
	private byte[] pageLimits;
	public static PacketSender network;
	public static AvatarSet avatars;
	public static DataStore mapData;
	public static HeroUnit player;
	public HeroUnit contacts;
	public Quest camera;
	public Item2 selectedItem = null;
	public byte entryType = 0;
	public String caption2 = null;
	public String[] nameList = null;
	private DataList currentList2 = null;
	public QuestInfo applyTarget = null;
	public Item2 hoverItem = null;
	private String[] labels2 = null;
	private byte[] optionFlags = null;
	private HudElement activeDialog2 = null;
	private boolean hasSubMenu = false;
	private final String[] labelTags = {"色", "se", "流泪", "ll", "呲牙", "cy", "流汗", "lh"};
	/**
	 * Same index as labelTags. Each pair of spellings maps to one shared code.
	 */
	private final byte[] labelLevels = {2, 2, 0, 0, 10, 10, 12, 12};
	private int scrollAccumulator;

	private void getCursorPosition()
	{
		// State 0 lays out the screen once; state 1 handles input every tick.
		switch(state)
		{
		case 0:
			hasSubMenu = false;
			if(applyTarget != null)
			{
				Sorter npc = mapData.findNpc(player.resultCode);
				if(npc == null)
				{
					// Soft-key labels depend on the quest status. hasSubMenu decides whether
					// confirm opens a menu or acts at once.
					setSoftKeyLabels("接受", "返回");
				}
				else if(applyTarget.status == 1)
				{
					if(applyTarget.template != null && applyTarget.template.size != 0)
					{
						setSoftKeyLabels("菜单", "返回");
						hasSubMenu = true;
					}
					else
					{
						setSoftKeyLabels(null, "返回");
					}
				}
				else if(applyTarget.status == 2 || applyTarget.status == 6)
				{
					if(applyTarget.template != null && applyTarget.template.size > 1)
					{
						setSoftKeyLabels("菜单", "返回");
						hasSubMenu = true;
					}
					else
					if(phase != 28 && applyTarget.template != null && applyTarget.template.size == 1)
					{
						MarkupParser markup = (MarkupParser)applyTarget.template.entries[0];
						if(markup.tagValue != npc.expectedValue)
						{
							setSoftKeyLabels("菜单", "返回");
							hasSubMenu = true;
						} else
						{
							setSoftKeyLabels("接受", "返回");
						}
					} else
					{
						setSoftKeyLabels("接受", "返回");
					}
					// Bonus 3 or 4 overrides the choice made above and always removes the submenu.
					if(applyTarget.bonus == 4 || applyTarget.bonus == 3)
					{
						setSoftKeyLabels("接受", "返回");
						hasSubMenu = false;
					}
				}
				else if(applyTarget.status == 3)
				{
					if(applyTarget.optionalItems != null)
					{
						setSoftKeyLabels("菜单", "返回");
						hasSubMenu = true;
					} else
					{
						setSoftKeyLabels("完成", "返回");
					}
				}
				else
				if(applyTarget.status == 5)
				{
					setSoftKeyLabels(null, "返回");
				}
			}
			if(phase == 11 && cursor3 == 0)
			{
				exitRequested = true;
			}
			Actor actor = player.actor;
			int maxW = 200;
			if(screenWidth < 200)
				maxW = screenWidth;
			else
			if(screenHeight <= 240 && screenWidth > 240)
				maxW = screenWidth - 40;
			int healthBarLen = 0;
			if(actor != null)
			{
				healthBarLen = actor.measureHeight(true, true);
				int npcNameLen = ByteUtil.wrappedHeight(actor.name, screenWidth);
				if(healthBarLen < npcNameLen)
					healthBarLen = npcNameLen;
				healthBarLen += 5;
			}
			String desc = null;
			redrawNeeded = true;
			if(applyTarget != null)
			{
				if(applyTarget.status == 2 || applyTarget.status == 6)
				{
					if(applyTarget.summary != null)
					{
						desc = ByteUtil.decodeText(applyTarget.summary, 0, -1);
					}
				} else
				if(applyTarget.status == 3)
				{
					if(applyTarget.altText != null)
					{
						desc = ByteUtil.decodeText(applyTarget.altText, 0, -1);
					}
				} else
				if(applyTarget.status == 1 && applyTarget.descData != null)
				{
					desc = ByteUtil.decodeText(applyTarget.descData, 0, -1);
				}
				int descWidth = ByteUtil.wrappedHeight(desc, maxW - 20);
				int contentWidth = descWidth + healthBarLen + padding * 3;
				// Lines of description per page, rounded up. For example, height 130 with
				// lineHeight 25 gives 6.
				byte descRatio = (byte)((descWidth + lineHeight - 1) / lineHeight);
				if(contentWidth > panelLimit)
				{
					// When everything would overflow panelLimit, the page shrinks to the lines
					// left after the header, the padding and one spare line.
					descRatio = (byte)((panelLimit - (healthBarLen + padding * 3 + lineHeight)) / lineHeight);
				}
				// Tabs: 0 is description pages, 1 is fixed at -1 so it is always disabled, 2 is
				// subItems, 3 is optionalItems.
				itemCounts = new int[4];
				cursorPositions = new int[4];
				itemCounts[1] = -1;
				if(descWidth > descRatio * lineHeight)
				{
					// Pages needed for the description. With 6 lines and 4 per page, (6 + 3) / 4
					// gives 2.
					int pages = ((descWidth + lineHeight - 1) / lineHeight + descRatio - 1) / descRatio;
					itemCounts[0] = pages;
				}
				if(applyTarget.subItems != null)
				{
					itemCounts[2] = applyTarget.subItems.length;
				}
				if(applyTarget.optionalItems != null)
				{
					itemCounts[3] = applyTarget.optionalItems.length;
				}
			} else
			{
				requestScreen(1100);
			}
			setCursor(cursor3, pageIndex3);
			state++;
			break;

		case 1:
			if(applyTarget == null)
			{
				requestScreen(1100);
				busy = false;
				break;
			}
			if(!busy)
			{
				if(itemCounts != null)
				{
					cursorPositions[pageIndex3] = moveCursor(cursorPositions[pageIndex3], itemCounts[pageIndex3], (byte)2, false);
					byte disables[] = new byte[itemCounts.length];
					// Flag 2 makes scrollCursor skip tabs that have nothing to show.
					if(itemCounts[1] == -1)
					{
						disables[1] = 2;
					}
					if(itemCounts[2] == 0)
					{
						disables[2] = 2;
					}
					if(itemCounts[3] == 0)
					{
						disables[3] = 2;
					}
					int oldIndex = pageIndex3;
					pageIndex3 = scrollCursor(pageIndex3, itemCounts.length, itemCounts.length, itemCounts.length, disables, (byte)1, false, false, false);
					if(pageIndex3 != oldIndex)
					{
						cursorPositions[pageIndex3] = 0;
					}
				}
				// In guided mode a key counts only while the flagGroup key is also held.
				if((!guided || IxviLix.GameCanvas.isKeyPressed(flagGroup)) && IxviLix.GameCanvas.isKeyPressed(0x40000))
				{
					// The claim on backItem is released before applyTarget is dropped, so the item
					// is not left held.
					if(applyTarget.backItem != null)
					{
						applyTarget.backItem.claimed = false;
						applyTarget.backItem = null;
					}
					state = 2;
					applyTarget = null;
					// state is set to 2 before leaving, so this handler does no more work.
					returnToPrevious();
					currentList2 = null;
				}
				if((!guided || IxviLix.GameCanvas.isKeyPressed(flagGroup)) && IxviLix.GameCanvas.isKeyPressed(4096))
				{
					if(hasSubMenu)
					{
						if(applyTarget.template.size != 0)
						{
							labels2 = new String[applyTarget.template.size];
							optionFlags = new byte[applyTarget.template.size];
							int flagCount = 0;
							for(int i = 0; i < applyTarget.template.size; i++)
							{
								MarkupParser markup = (MarkupParser)applyTarget.template.entries[i];
								labels2[i] = markup.tagText;
								// Options are flagged 2 when their tagValue does not fit the
								// current status. If every option is flagged, the option lists are
								// dropped.
								if(applyTarget.status == 3 && markup.tagValue != applyTarget.npcId)
								{
									optionFlags[i] = 2;
									flagCount++;
								}
								if((applyTarget.status == 1 ||
								applyTarget.status == 2 ||
								applyTarget.status == 6) && markup.tagValue == applyTarget.npcId && applyTarget.template.size > 1)
								{
									optionFlags[i] = 2;
									flagCount++;
								}
							}
							if(flagCount == labels2.length)
							{
								labels2 = null;
								optionFlags = null;
							}
						} else
						{
							labels2 = null;
							optionFlags = null;
						}
						busy = true;
						if(applyTarget.status == 3)
						{
							byte flags[] = new byte[itemSelectActions.length];
							if(pageIndex3 == 2)
								flags[1] = 2;
							else
							if(pageIndex3 != 3)
							{
								flags[0] = 2;
								flags[1] = 2;
							}
							setItemsStyled(menuId, itemSelectActions, flags);
						} else
						if(player.flag == 0 && player.stage < stageLimit)
						{
							setItems(menuId, acceptSeekActions);
						} else
						{
							setItems(menuId, acceptTeleportActions);
						}
					} else
					{
						if(phase != 62 && player.stage == 1 && player.selectedSlot.count == 0)
						{
							phase = 11;
						}
						if(phase == 11 && lastSelected == 1)
						{
							phase = 62;
							avatars.update((byte)2, -1, true);
							activeDialog2 = null;
						}
						if(exitRequested)
						{
							resetFocusFlags();
						}
						// Each accept advances phase 49 to 50, or 50 to 51, by one step only.
						if(phase == 49)
							phase++;
						else
						if(phase == 50)
							phase++;
						byte taskBytes[] = ByteUtil.toBytes((long)applyTarget.taskId, 2);
						byte status = applyTarget.status;
						if(status == 2 || status == 6)
						{
							sendRecord(applyTarget);
						} else
						if(status == 3)
						{
							network.sendRequest(taskBytes, player.resultCode, 1523, applyTarget.backItem);
						}
						requestScreen(1100);
						currentList2 = null;
					}
				}
				if((!guided || IxviLix.GameCanvas.isKeyPressed(flagGroup)) && IxviLix.GameCanvas.isKeyPressed(0x10020))
				{
					boolean done = false;
					if(pageIndex3 == 2 && applyTarget.subItems != null || pageIndex3 == 3 && applyTarget.optionalItems != null)
					{
						cursor3 = cursorPositions[pageIndex3];
						if(pageIndex3 == 2)
							selectedItem = applyTarget.subItems[cursor3];
						else
							selectedItem = applyTarget.optionalItems[cursor3];
						sendGoods(selectedItem);
					} else
					if(pageIndex3 == 0)
					{
						// On the description tab the select key turns pages. It finishes only on
						// the last page, or when there is a single page.
						if(itemCounts == null || itemCounts[0] <= 1 || cursorPositions[0] >= itemCounts[0] - 1)
							done = true;
						else
							cursorPositions[0]++;
					} else
					if(pageIndex3 == 1)
						done = true;
					if(done)
					{
						byte taskBytes[] = ByteUtil.toBytes((long)applyTarget.taskId, 2);
						byte status = applyTarget.status;
						if(status == 2 || status == 6)
						{
							sendRecord(applyTarget);
						} else
						if(status == 3)
						{
							network.sendRequest(taskBytes, player.resultCode, 1523, applyTarget.backItem);
						}
						requestScreen(1100);
					}
				}
				if(guided && IxviLix.GameCanvas.isKeyPressed(confirmKey))
				{
					tickCount++;
				}
			} else
			{
				// While the submenu is open, input goes to it instead of the tabs.
				updateSelection2();
			}
			break;
		}
	}

	private static void sendRecord(QuestInfo npcSel)
	{
		if(npcSel.rewardId != 0)
		{
			// Nine-byte record: task id in bytes 0-1, drawIndex, grid type, trimValue, then
			// rewardId in bytes 5-8.
			byte taskBytes[] = new byte[9];
			ByteUtil.writeBytes(npcSel.taskId, 2, taskBytes, 0);
			taskBytes[2] = npcSel.drawIndex;
			taskBytes[3] = player.gridTypes[npcSel.drawIndex];
			taskBytes[4] = npcSel.trimValue;
			ByteUtil.writeBytes(npcSel.rewardId, 4, taskBytes, 5);
			network.send(1602, taskBytes);
		} else
		{
			// With no reward, only the two-byte task id is sent.
			byte taskBytes[] = ByteUtil.toBytes((long)npcSel.taskId, 2);
			network.sendRequest(taskBytes, player.resultCode, 1521, null);
		}
	}

	private void tickReturn()
	{
		switch(state)
		{
		case 0:
			setSoftKeyLabels("接受", "返回");
			state++;
			break;

		case 1:
			// The back key clears applyTarget; the accept key sends the two-byte task id with code
			// 1521.
			if(IxviLix.GameCanvas.isKeyPressed(0x40000))
			{
				state = 2;
				applyTarget = null;
				requestScreen(1100);
			}
			if(IxviLix.GameCanvas.isKeyPressed(69632))
			{
				byte taskBytes[] = ByteUtil.toBytes((long)applyTarget.taskId, 2);
				network.sendRequest(taskBytes, player.resultCode, 1521, null);
				requestScreen(1100);
			}
			break;
		}
	}

	// Turns "/tag" or "/NN" emoticon markers into "%A(...)" codes, then sends the message.
	public final void sendChat(byte kind, int target, String tag, String message)
	{
		if (message != null && network != null && network.getState() != 2) {
			// The search resumes after the slash in the rewritten message; inserted "%A(" codes
			// contain no slash, so they are not rescanned.
			for (int slashPos = message.indexOf("/"); slashPos >= 0; slashPos = message.indexOf("/", slashPos + 1)) {
				// keyOffset must be at least 1, since it indexes encodedKeys 0-based.
				int tokenIndex = player.keyOffset - 1;
				int programKey = 0;

				// Each "/" opens a window of at most four characters. A known tag wins over a
				// number; tags are tried from the end of labelTags and the first prefix match is
				// used.
				int segmentEnd = slashPos + 5;
				if (segmentEnd > message.length()) {
					segmentEnd = message.length();
				}
				if (segmentEnd <= 0) {
					break;
				}

				String chunk = message.substring(slashPos + 1, segmentEnd);

				int tagIndex = -1;
				int i = this.labelTags.length;
				while (--i >= 0) {
					if (chunk.startsWith(this.labelTags[i])) {
						tagIndex = i;
						if (chunk.startsWith(this.labelTags[i] + 'f')) {
							programKey = 128;
						}
						break;
					}
				}

				String tail = "";

				if (tagIndex < 0) {
					// chunk.length() 最多 4
					if (chunk.length() > 2) {
						tail = chunk.substring(2, 3);
						chunk = chunk.substring(0, 2);
					}

					try {
						tagIndex = Integer.parseInt(chunk);
						// Numbers are 1-based, so "/00" gives -1 and is left unreplaced. A parse
						// failure also leaves tagIndex at -1.
						tagIndex--;

						if (tail.equals("f")) {
							programKey = 128;
						}

						// A number typed at the very end of the message makes this substring
						// throw. The catch then keeps tagIndex with an empty tail, so the marker
						// is still replaced.
						tail = message.substring(slashPos + 3 + (programKey >> 7));
					} catch (Exception e) {
						// ignore, 保持与后续逻辑一致：tagIndex 可能仍为 -1 -> 不替换
					}
				} else {
					// A trailing 'f' after the tag sets programKey to 128, and programKey >> 7
					// skips that extra character. For example, "/sef" skips four characters and
					// encodes 128 + labelLevels[1] = 130.
					tail = message.substring((slashPos + this.labelTags[tagIndex].length() + 1) + (programKey >> 7));
					tagIndex = this.labelLevels[tagIndex];
				}

				if (tagIndex >= 0) {
					String prefix = message.substring(0, slashPos);
					prefix = prefix
						+ ("%A(" + encodedKeys[tokenIndex] + "," + (programKey + tagIndex) + ",1)");
					message = prefix + tail;
				}
			}

			String formatted = formatTitleLinks(formatItemLinks(message));

			network.sendChat(kind, target, tag, formatted);

			ChatMessage chat = new ChatMessage();
			// Only kind 5 is echoed into the local chat list. Every sent message still clears the
			// input through resetAll.
			if (kind == 5) {
				chat.setMessage(formatted, kind, player.selfId, player.selfName,
					player.selfGuild, tag);
				addChatMessage(chat);
			}
			resetAll();
			return;
		}
	}

	public final String formatItemLinks(String message) {
		if (message == null || clipTag == null) {
			return message;
		}

		int p = 0;
		while (p < message.length()) {
			int open = message.indexOf("/i", p);
			if (open != -1) {
				String prefix = message.substring(0, open);

				// The closing "i/" is searched from the opener, so the name is whatever lies
				// between the two.
				int close = message.indexOf("i/", open);
				if (close != -1) {
					String name = message.substring(open + 2, close);
					String tail = message.substring(close + 2);

					// Only the first pair whose name matches clipTag is rewritten, and the loop
					// then ends. A non-matching pair is skipped and the search continues after it.
					if (name.equals(clipTag.name)) {
						if (prefix == null) {
							prefix = "";
						}

						String s = prefix;
						s = s + ("%I(" + clipTag.iconCode + ")");
						int rarity = ByteUtil.colorOf(clipTag.rarity);
						String hexColor = Integer.toHexString(rarity);

						// 注意：这里只是拼字符串，不做格式校验
						s = s + ("<wit=\"" + clipTag.uid + "\"");
						s = s + ("cl=\"0x" + hexColor + "\"");
						s = s + ">";
						s = s + (clipTag.name + "</w>");
						s = s + tail;

						message = s;
						p = message.length();
					} else {
						p = open + 2;
					}
				} else {
					// When no complete pair is left, clipTag is cleared, so the link is not
					// applied to a later message.
					clipTag = null;
					p = message.length();
				}
			} else {
				clipTag = null;
				p = message.length();
			}
		}

		return message;
	}

	public final String formatTitleLinks(String message) {
		if (message == null || questTag == null) {
			return message;
		}

		int p = 0;
		while (p < message.length()) {
			int open = message.indexOf("/t", p);
			if (open != -1) {
				String prefix = message.substring(0, open);

				int close = message.indexOf("t/", open);
				if (close != -1) {
					String name = message.substring(open + 2, close);
					String tail = message.substring(close + 2);

					// Same scheme as formatItemLinks, using "/t" ... "t/" and questTag.title.
					if (name.equals(questTag.title)) {
						if (prefix == null) {
							prefix = "";
						}

						String s = prefix;
						s = s + ("<wts=\"" + questTag.taskId + "\"");
						s = s + ">";
						s = s + (questTag.title + "</w>");
						s = s + tail;

						message = s;
						p = message.length();
					} else {
						p = open + 2;
					}
				} else {
					// When no complete pair remains, questTag is cleared.
					questTag = null;
					p = message.length();
				}
			} else {
				questTag = null;
				p = message.length();
			}
		}

		return message;
	}

	private void tickTargetMenu()
	{
			switch (state) {
		case 0: {
			itemCounts = new int[factionChars.length];
			// One tab per faction label; each tab's count comes from the matching itemLists entry.
			for (int i = itemCounts.length; --i >= 0;) {
				itemCounts[i] = itemLists[i].size;
			}
			// Restores the tab saved when the screen was last left with the back key, then
			// consumes it.
			if (player.lastHitSlot != -1) {
				pageIndex3 = player.lastHitSlot;
				cursor3 = -1;
				pageMarks[pageIndex3] = 0;
				pageLimits[pageIndex3] = -1;
				direction = 1;
				player.lastHitSlot = -1;
			}
			if (itemLists[pageIndex3].size == 0) {
				cursor3 = -1;
			}

			scrollAccumulator = 0;
			setCursor(cursor3, pageIndex3);
			setSoftKeyLabels("菜单", "返回");
			++state;
			return;
		}

		case 1: {
			// Counts are refreshed every tick because the lists can grow while the screen is open.
			for (int i = itemCounts.length; --i >= 0;) {
				itemCounts[i] = itemLists[i].size;
			}

			int idx = cursor3;
			ChatMessage ct = null;
			if (idx >= 0 && idx < itemLists[pageIndex3].size) {
				ct = (ChatMessage) itemLists[pageIndex3].entries[idx];
			}

			if (busy) {
				updateSelection2();
			} else {
				byte[] flags;

				if (IxviLix.GameCanvas.isKeyPressed(1)) {
					actionCode = 0;
					if (pageIndex3 == 0) {
						String prompt = "发送聊天";
						MenuScreen screen = this;
						setMessage(prompt, (byte) 3, null);
					} else if (pageIndex3 == 6) {
						if (ct != null) {
							if (ct.channel == player.selfId) {
								byte[] tagBytes = ByteUtil.encodeText(ByteUtil.toText(ct.target), 0, -1);
								setMessage("发送聊天", (byte) 4, tagBytes);
							} else {
								byte[] tagBytes = ByteUtil.encodeText(ByteUtil.toText(ct.sender), 0, -1);
								setMessage("发送聊天", (byte) 4, tagBytes);
							}
						} else {
							setMessage("发送聊天", (byte) 4, null);
						}
					} else if (pageIndex3 == 7) {
					} else {
						String prompt = "发送聊天";
						MenuScreen screen = this;
						setMessage(prompt, (byte) 5, null);
					}
				}

				// Tab width is label length times charWidth plus 20. For example, two characters
				// at width 20 give 60, so a 240-wide screen fits 230 / 60 = 3 tabs.
				int channelWidth = charWidth * factionChars[0].length() + 20;
				int maxItemPerRow = (screenWidth - 10) / channelWidth;

				int visibleItems = itemCounts.length;
				if (visibleItems > maxItemPerRow) {
					visibleItems = maxItemPerRow;
				}
				int scrollKey = pageIndex3;
				pageIndex3 = scrollCursor(pageIndex3, itemCounts.length, itemCounts.length,
					visibleItems, null, (byte) 2, false, false, false);

				if (IxviLix.GameCanvas.isKeyPressed(1023)) {
					if (IxviLix.GameCanvas.isInputEnabled()) {
						int scrollDelta = ByteUtil.toNumber(IxviLix.GameCanvas.pressedKeys);
						// Number keys 1..n jump straight to tab n - 1; other numbers are ignored.
						if (scrollDelta > 0 && scrollDelta <= itemCounts.length) {
							pageIndex3 = scrollDelta - 1;
						}
					}
				}

				// Changing tab drops the row cursor back to the tab bar and resets that tab's
				// scroll window.
				if (scrollKey != pageIndex3) {
					cursor3 = -1;
					pageMarks[pageIndex3] = 0;
					pageLimits[pageIndex3] = -1;
					direction = 1;
					scrollAccumulator = 0;
				}
				flagBits2[pageIndex3] = 0;
				if (pageIndex3 == 0) {
					flagBits2 = new byte[8];
				}

				// A cursor of -1 means focus is on the tab bar. The key 16384 on row 0 returns
				// there, and 131072 enters a non-empty list.
				if (cursor3 == 0 && IxviLix.GameCanvas.isKeyPressed(16384)) {
					cursor3 = -1;
				}

				if (cursor3 >= 0) {
					int maxSel = itemCounts[pageIndex3];
					int rows = itemCounts[pageIndex3];
					int displayCount = itemCounts[pageIndex3];

					cursor3 = scrollCursor(cursor3, maxSel, rows, displayCount, null, (byte) 1, false,
						false, false);
				} else if (itemCounts[pageIndex3] > 0 && IxviLix.GameCanvas.isKeyPressed(131072)) {
					cursor3 = 0;
					pageMarks[pageIndex3] = 0;
					pageLimits[pageIndex3] = -1;
				}

				if (IxviLix.GameCanvas.isKeyPressed(262144)) {
					player.lastHitSlot = (byte) pageIndex3;
					pageMarks[pageIndex3] = -1;
					pageLimits[pageIndex3] = -1;
					state = 2;
					returnToPrevious();
				}

				if (IxviLix.GameCanvas.isKeyPressed(69632)) {
					// All actions start disabled (2) and are enabled (0) by context. Index 11 is
					// always enabled.
					flags = new byte[MenuScreen.chatActions.length];
					for (int i = 0; i < flags.length; ++i) {
						flags[i] = 2;
					}

					flags[11] = 0;
					if (idx >= 0 && idx < itemCounts[pageIndex3]) {
						if (ct.hidden != 0) {
							flags[1] = 0;
						}
						if (ct.timestampTag != 0) {
							flags[2] = 0;
						}
						if ((ct.channel == player.selfId && ct.target != null)
							|| (ct.channel != 0 && ct.channel != player.selfId)) {
							if (ct.channel != 0 && ct.channel != player.selfId && player.guild != null) {
								flags[8] = 0;
							}
							flags[3] = 0;
							flags[5] = 0;
							flags[7] = 0;
							flags[9] = 0;
							if (ct.channel != player.selfId) {
								flags[6] = 0;
							}
						}
					}

					busy = true;
					String[] actions = MenuScreen.chatActions;
					if (pageIndex3 == 3) {
						// The guild tab without a guild shows a notice instead of the menu and
						// leaves the screen.
						if (player.guild == null) {
							busy = false;
							showListDialog("你还没有加入帮会", null, false);
							pushScreen(32, true);
							return;
						}
						flags[0] = 0;
					} else if (pageIndex3 != 2 && pageIndex3 != 1) {
						if (pageIndex3 == 4) {
							if (player.guildRole != 0) {
								flags[0] = 0;
							}
						} else if (pageIndex3 == 6) {
							flags[3] = 0;
						} else if (pageIndex3 == 7) {
							flags[0] = 2;
						} else if (pageIndex3 == 0 || pageIndex3 == 5) {
							flags[0] = 0;
						}
					} else {
						flags[0] = 0;
					}

					if (ct != null) {
						if (ct.channel != 0 && ct.channel != player.selfId) {
							flags[4] = 0;
						}
					}

					setItemsStyled(menuId, actions, flags);
				}
			}

			// pageMarks and pageLimits bound the visible window of the current tab. direction
			// records which edge the cursor last pushed.
			if (pageLimits[pageIndex3] > 0 && cursor3 >= pageLimits[pageIndex3]) {
				pageLimits[pageIndex3] = (byte) cursor3;
				direction = 2;
			}
			if (cursor3 <= pageMarks[pageIndex3]) {
				pageMarks[pageIndex3] = (byte) cursor3;
				direction = 1;
			}
			break;
		}
	}
	}
}
