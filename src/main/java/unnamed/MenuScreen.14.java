package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;

public final class MenuScreen extends GameTexts implements Runnable {
    public static int gameState = 0;
    public static String statusText = "";
    public static String inputText = "";
    public static boolean waiting = false;
    public static boolean soundOn = true;
    public static int frameCount = 0;
    public static byte[] blinkPattern = {0, 0, 0, 0, 1, 1, 1, 1};
    public static byte[] tabOrder = {1, 2, 0};
    public static byte tabState = 0;
    public static String titleText;
    public static int selectedTab = 0;
    public static byte[] flagBytes = null;
    public String bannerText = null;
    public int tabIndex;
    public static int canvasWidth = 256;
    public static int canvasHeight = 256;
    public static short seqNo;
    public static int rowHeight = 25;
    public static String[] itemTitles = null;
    public static String[] itemDescriptions = null;
    public static byte[] itemFlags = null;
    public static SpriteSheet iconSheet;
    public static SpriteSheet iconSheetB;
    public static SpriteSheet iconSheetC;
    private OperationForm inputForm;
    private boolean inputActive = false;
    public Item2 clipItem = null;
    public static byte inputMode = 0;
    public static int pendingCode = 0;
    private int focusIndex2 = -1;
    public int cursor3 = 0;
    public int pageIndex3 = 0;
    public boolean dirty2 = false;
    private boolean redrawNeeded = false;
    private int currentPage = 0;
    private int cursorB = 0;
    public int scrollOffset = 0;
    private int cursorA = 0;
    private int bottomIndex = 0;
    private boolean backPressed = false;
    private int hoverIndex = -1;
    public byte actionType = 0;
    public static boolean paused2 = false;
    public static PacketSender sender;
    public static CameraView cameraView;
    public static HeroUnit player;
    public HeroUnit contacts;
    public Quest camera;
    public int gems = 0;
    public Quest currentItem = null;
    public Item2 selectedItem = null;
    public Skill selectedMember = null;
    private Item2 cursorSprite = null;
    public DataList currentList = null;
    public Hashtable memberLevels = null;
    private Hashtable editedSettings = null;
    private int guildPoints = 0;
    private Item2 cfgPanel = null;
    public Item2 cursorIcon = null;
    public Item2 hoverItem = null;
    public Item2 iconB = null;
    boolean flagB = false;
    public Item2 targetItem = null;
    public int successCount = 0;
    public int attachCount = 0;
    public StateBlock dialog2 = null;
    public static TreeNode currentState = null;
    
    private void useItemAction(int op, int code, Item2[] items, int fallback) {
        if (focusIndex2 != -1) focusIndex2 = -1;
        int type = fallback;
        // With no array, the item comes from the player's grid at pageIndex3 and cursor3, and type
        // defaults to that page. Otherwise type starts at fallback.
        if (items == null) {
            selectedItem = player.items[pageIndex3][cursor3];
            type = pageIndex3;
        } else {
            selectedItem = items[cursor3];
        }
        // A present item overrides type with its own bag. bagNo is 1-based, so bag index = bagNo -
        // 1.
        if (selectedItem != null) {
            type = selectedItem.bagNo - 1;
        }
        switch (op) {
            case 0: {
                // In state 1181, the item is used on currentItem's target, addressed by the item's
                // own bag and slot rather than the cursor.
                if (currentState.value == 1181) {
                    int idx = selectedItem.bagNo - 1;
                    int slot = selectedItem.slot;
                    sender.sendUseOn(false, player.gridTypes[idx],
                            (byte) slot, selectedItem.uid, currentItem.targetType, currentItem.targetId, (byte) idx);
                } else {
                    sender.sendUse(player.gridTypes[pageIndex3],
                            (byte) cursor3, selectedItem.uid, player.slotMode);
                }
                return;
            }
            case 1:
                if (selectedItem.kind == 1) {
                    player.useItem(cameraView.resolve(player.currentTarget), pageIndex3, cursor3);
                }
                if (selectedItem.kind == 7 || selectedItem.kind == 8 || selectedItem.kind == 18) {
                    // The 7-byte layout is page, grid type, slot, then a 4-byte uid at offset 3.
                    byte[] bs = new byte[7];
                    bs[0] = (byte) pageIndex3;
                    bs[1] = player.gridTypes[pageIndex3];
                    bs[2] = (byte) cursor3;
                    ByteUtil.putNumber(selectedItem.uid, 4, bs, 3);
                    int cmd = 0;
                    if (selectedItem.kind == 7) {
                        cmd = 1600;
                    } else if (selectedItem.kind == 8) {
                        cmd = 1601;
                    } else if (selectedItem.kind == 18) {
                        cmd = 1786;
                    }
                    sender.send(cmd, bs);
                }
                if (selectedItem.kind == 17 || selectedItem.kind == 9) {
                    // Kind 9 stacks of more than one open showPagedMessage mode 52 instead of
                    // sending.
                    if (selectedItem.count > 1 && selectedItem.kind == 9) {
                        showPagedMessage("\u8f93\u5165\u6570\u91cf", (byte) 52, 4);
                        return;
                    }
                    // currentItem takes precedence over cursorSprite. Each branch returns after
                    // its single send.
                    if (currentItem != null) {
                        // The 12-byte layout is a 4-byte target id, bag, grid type, slot, a 4-byte
                        // uid at 7, and a 1 at 11.
                        byte[] bs = new byte[12];
                        ByteUtil.putNumber(currentItem.targetId, 4, bs, 0);
                        bs[4] = (byte) (selectedItem.bagNo - 1);
                        bs[5] = player.gridTypes[selectedItem.bagNo - 1];
                        bs[6] = (byte) selectedItem.slot;
                        ByteUtil.putNumber(selectedItem.uid, 4, bs, 7);
                        bs[11] = (byte) 1;
                        sender.send(1775, bs);
                        return;
                    }
                    if (cursorSprite != null) {
                        // The 15-byte layout holds cursorSprite's bag, type, slot and uid, then
                        // the same four for selectedItem, then a 1 at 14.
                        byte[] bs = new byte[15];
                        bs[0] = (byte) (cursorSprite.bagNo - 1);
                        bs[1] = player.gridTypes[cursorSprite.bagNo - 1];
                        bs[2] = (byte) cursorSprite.slot;
                        ByteUtil.putNumber(cursorSprite.uid, 4, bs, 3);
                        bs[7] = (byte) (selectedItem.bagNo - 1);
                        bs[8] = player.gridTypes[selectedItem.bagNo - 1];
                        bs[9] = (byte) selectedItem.slot;
                        ByteUtil.putNumber(selectedItem.uid, 4, bs, 10);
                        bs[14] = (byte) 1;
                        sender.send(1789, bs);
                        return;
                    }
                }
                break;
            case 2: {
                boolean hasTarget = false;
                byte targetType = 0;
                if (targetItem != null) {
                    hasTarget = true;
                    targetType = (byte) (targetItem.bagNo - 1);
                }
                // Codes 1151 and 1155 differ only in the compose command and the next screen.
                if (code == 1151) {
                    flagB = false;
                    iconB = selectedItem;
                    dialog2 = null;
                    sender.sendCompose(player.resultCode, player.gridTypes[iconB.bagNo - 1],
                            iconB, flagB, true, hasTarget, (byte) 0, targetType, targetItem, 1655);
                    switchScreen(1152);
                } else if (code == 1155) {
                    flagB = false;
                    iconB = selectedItem;
                    dialog2 = null;
                    sender.sendCompose(player.resultCode, player.gridTypes[iconB.bagNo - 1],
                            iconB, flagB, true, hasTarget, (byte) 0, targetType, targetItem, 1651);
                    switchScreen(1156);
                } else if (code == 1153) {
                    targetItem = selectedItem;
                    if (targetItem != null) {
                        attachCount = targetItem.uid;
                        int cnt = 0;
                        int slotType = targetItem.bagNo - 1;
                        // This sums the counts of every slot in the same bag holding the same uid,
                        // which gives the total held.
                        for (int j = 0; j < player.slotCounts[slotType]; j++) {
                            if (player.items[slotType][j] != null
                                    && player.items[slotType][j].uid == attachCount) {
                                cnt += player.items[slotType][j].count;
                            }
                        }
                        successCount = cnt;
                    }
                    byte b2 = (byte) (targetItem.bagNo - 1);
                    if (selectedItem != null) {
                        sender.sendCompose(player.resultCode, player.gridTypes[pageIndex3],
                                iconB, flagB, true, true, (byte) 0, b2, targetItem, 1655);
                    }
                    returnToPrevious();
                } else if (code == 1157) {
                    targetItem = selectedItem;
                    if (targetItem != null) {
                        attachCount = targetItem.uid;
                        int cnt = 0;
                        int slotType = targetItem.bagNo - 1;
                        for (int j = 0; j < player.slotCounts[slotType]; j++) {
                            if (player.items[slotType][j] != null
                                    && player.items[slotType][j].uid == attachCount) {
                                cnt += player.items[slotType][j].count;
                            }
                        }
                        successCount = cnt;
                    }
                    byte b2 = (byte) (targetItem.bagNo - 1);
                    if (selectedItem != null) {
                        sender.sendCompose(player.resultCode, player.gridTypes[pageIndex3],
                                iconB, flagB, true, true, (byte) 0, b2, targetItem, 1651);
                    }
                    returnToPrevious();
                } else if (code == 1231) {
                    int num = 20;
                    String text = "\u51fa\u552e\u7269\u54c1";
                    
                    setMessage(text, (byte) num, null);
                } else if (code == 1126) {
                    if (actionType == 3 || actionType == 4 || actionType == 5) {
                        // Insert an item link tag into the chat input
                        clipItem = selectedItem;
                        String current;
                        if ((current = inputForm.contentField.getString()) == null) {
                            current = "";
                        }
                        String composed;
                        if ((composed = new StringBuffer().append(current).append("/i").append(clipItem.name).append("i/").toString())
                                .length() > 40) {
                            composed = composed.substring(0, 40);
                        }
                        inputForm.contentField.setString(composed);
                        inputActive = true;
                        inputMode = 2;
                        returnToPrevious();
                        paused2 = true;
                        return;
                    }
                    if (currentState.child.value == 1140) {
                        if (selectedItem.count > 1) {
                            showPagedMessage("\u8f93\u5165\u6570\u91cf", (byte) 52, 4);
                        }
                        if (selectedItem.count == 1) {
                            // The first pick copies the item with count 1, takes one unit from the
                            // source and marks it selected.
                            if (player.pendingItem == null) {
                                player.pendingItem = new Item2(selectedItem);
                                player.pendingItem.count = 1;
                                selectedItem.count--;
                                selectedItem.selected = true;
                                returnToPrevious();
                                return;
                            }
                            // Picking a different slot returns the previous pending units to their
                            // source slot and unmarks it before starting over.
                            if (player.pendingItem.slot != selectedItem.slot) {
                                int idx = player.pendingItem.bagNo - 1;
                                int slot = player.pendingItem.slot;
                                player.items[idx][slot].count += player.pendingItem.count;
                                player.items[idx][slot].selected = false;
                                player.pendingItem = new Item2(selectedItem);
                                player.pendingItem.count = 1;
                                selectedItem.count--;
                                selectedItem.selected = true;
                                returnToPrevious();
                            } else {
                                // Picking the same slot moves one more unit into the pending item.
                                player.pendingItem.count++;
                                selectedItem.count--;
                                returnToPrevious();
                            }
                        }
                    } else if (currentState.child.value == 1147) {
                        if (currentState.child.variant == 0) {
                            cursorIcon = selectedItem;
                        } else if (currentState.child.variant == 1) {
                            this.hoverItem = selectedItem;
                        }
                        returnToPrevious();
                    } else if (currentState.child.value == 1195) {
                        if (selectedItem.count > 1) {
                            showPagedMessage("\u8f93\u5165\u6570\u91cf", (byte) 52, 4);
                        }
                        if (selectedItem.count == 1) {
                            // The 13-byte layout is resultCode, bag, grid type, slot, a 4-byte uid
                            // at 7, and a 2-byte quantity of 1 at 11.
                            byte[] bs = new byte[13];
                            ByteUtil.putNumber(player.resultCode, 4, bs, 0);
                            bs[4] = (byte) (selectedItem.bagNo - 1);
                            bs[5] = player.gridTypes[selectedItem.bagNo - 1];
                            bs[6] = (byte) selectedItem.slot;
                            ByteUtil.putNumber(selectedItem.uid, 4, bs, 7);
                            ByteUtil.putNumber(1L, 2, bs, 11);
                            sender.send(1830, bs);
                        }
                    } else if (currentState.child.value == 1160 || currentState.child.value == 1205) {
                        int num = 20;
                        String text = "\u51fa\u552e\u7269\u54c1";
                        
                        setMessage(text, (byte) num, null);
                    }
                } else if (code == 1183) {
                    byte[] bs = new byte[8];
                    ByteUtil.putNumber(currentItem.targetId, 4, bs, 0);
                    ByteUtil.putNumber(selectedItem.uid, 4, bs, 4);
                    sender.send(1779, bs);
                }
                break;
            }
            case 3: {
                // Loaded info opens 1129 directly. Otherwise a waiting dialog is shown and the
                // info is requested.
                if (selectedItem.infoLoaded) {
                    pushScreen(1129, true);
                    return;
                }
                showConfirmDialog(1565, 1129, pendingCode, true);
                int idx = selectedItem.bagNo - 1;
                int slot = selectedItem.slot;
                sender.requestItemInfo(idx, player.gridTypes[idx], slot);
                return;
            }
            case 4: {
                if (selectedItem.count > 1) {
                    showPagedMessage("\u8f93\u5165\u6570\u91cf", (byte) 52, 4);
                    return;
                }
                // Rarity above 2 asks for confirmation with the rarity colour in hex before screen
                // 32.
                if (selectedItem.rarity > 2) {
                    int rarityCode = ByteUtil.colorOf(selectedItem.rarity);
                    String message;
                    showListDialog(message = new StringBuffer().append("\u786e\u5b9a\u4e22\u5f03\u7269\u54c1\uff1f\n<wcl=\"0x").append(Integer.toHexString(rarityCode)).append("\">").append(selectedItem.name).append("</w>")
                            .append("X").append(1).toString(),
                            cancelButtons, false);
                    pushScreen(32, true);
                    return;
                }
                int idx = selectedItem.bagNo - 1;
                
                // The drop uses cursor3 as the slot, not selectedItem.slot.
                sender.sendDrop(
                        (byte) idx,
                        player.gridTypes[idx],
                        (byte) cursor3,
                        selectedItem.uid,
                        selectedItem.count
                        );
                return;
            }
            case 5:
                if (selectedItem.kind == 1) {
                    if (selectedItem.attachment != null && selectedItem.attachment.status == 0) {
                        int price;
                        // The table value times 100 is computed, and the request is sent only when
                        // that product is 0. Unboxing throws NullPointerException if reqLevel has
                        // no table entry.
                        if ((price = ((Integer) Skill.cooldownById.get(new Integer(selectedItem.attachment.reqLevel))).intValue() * 100) == 0) {
                            byte[] bs = new byte[7];
                            bs[0] = (byte) pageIndex3;
                            bs[1] = player.gridTypes[pageIndex3];
                            bs[2] = (byte) cursor3;
                            ByteUtil.putNumber(selectedItem.uid, 4, bs, 3);
                            sender.send(1898, bs);
                        }
                    }
                }
                break;
            case 6:
                if (selectedItem.count > 1) {
                    showPagedMessage("\u8f93\u5165\u6570\u91cf", (byte) 52, 4);
                    return;
                }
                // One unit is split into pendingItem before switching to 1140, matching the pick
                // flow under state 1140.
                player.pendingItem = new Item2(selectedItem);
                player.pendingItem.count = 1;
                selectedItem.count--;
                selectedItem.selected = true;
                switchScreen(1140);
                break;
            case 7:
                sender.sendSort(1581, (byte) type);
                break;
            case 8:
                cfgPanel = selectedItem;
                switchScreen(1171);
                break;
            case 9: {
                clipItem = selectedItem;
                int num = 3;
                String text = "\u53d1\u9001\u804a\u5929";
                
                setMessage(text, (byte) num, null);
                break;
            }
            case 10:
                sender.sendShowItem(player.items[type][cursor3], player.gridTypes[type], false);
                break;
            case 11:
                // This only records the back press and the hovered index. Nothing is sent.
                backPressed = true;
                hoverIndex = cursor3;
                return;
            case 12:
                cursorSprite = selectedItem;
                if (!cursorSprite.infoLoaded) {
                    int idx = selectedItem.bagNo - 1;
                    int slot = selectedItem.slot;
                    sender.requestItemInfo(idx, player.gridTypes[idx], slot);
                    showDialog(1565, 1187, pendingCode);
                    return;
                }
                switchScreen(1187);
                break;
            case 13: {
                // Look for an expansion item (kind 16) in bags 2 and 3
                Item2 candidate = null;
                boolean found = false;
                // Only rows 2 and 3 are searched. The first kind 16 match ends both loops.
                for (int row = 2; row < 4; row++) {
                    for (int col = 0; col < player.items[row].length; col++) {
                        if ((candidate = player.items[row][col]) != null && candidate.kind == 16) {
                            found = true;
                            break;
                        }
                    }
                    if (found) break;
                }
                if (found && candidate != null) {
                    byte[] bs = new byte[7];
                    bs[0] = (byte) (candidate.bagNo - 1);
                    bs[1] = player.gridTypes[candidate.bagNo - 1];
                    bs[2] = (byte) candidate.slot;
                    ByteUtil.putNumber(candidate.uid, 4, bs, 3);
                    sender.send(1695, bs);
                } else {
                    addMenuItem("\u60a8\u6ca1\u6709\u6269\u5bb9\u9053\u5177\uff0c\u8bf7\u5230\u5546\u5e97\u8d2d\u4e70\uff01", (byte) 1, 0);
                }
                break;
            }
        }
    }
    
    private void handleChatMenu(int op, Record rec) {
        switch (op) {
            case 0:
                if (cursor3 == -1) {
                    
                    // With no cursor, this behaves like op 5.
                    int kind = 1;
                    String text = "\u6dfb\u52a0\u597d\u53cb";
                    
                    setMessage(text, (byte) kind, null);
                } else addMenuItem("\u79c1\u804a", (byte) 4, ByteUtil.slice(ByteUtil.encode(rec.text), 0, -1));
                break;
            case 1:
                OperationForm.pendingText = rec.text;
                switchScreen(1140);
                break;
            case 2:
                sender.send(1530, rec.amount);
                break;
            case 3:
                sender.send(1800, rec.amount);
                break;
            case 4:
                sender.sendFriendOp(rec.amount, (byte) 1);
                break;
            case 5:
                
                int kind = 1;
                String text = "\u6dfb\u52a0\u597d\u53cb";
                
                setMessage(text, (byte) kind, null);
                break;
            case 6:
                sender.sendBlockOp(rec.amount, (byte) 1);
                break;
            case 7:
                sender.send(1757, rec.amount);
                // contacts and camera are replaced with fresh objects holding rec's name and flags
                // before the screen switch.
                contacts = new HeroUnit(0);
                camera = new Quest(null, 0);
                contacts.name = rec.text;
                contacts.flags = rec.flagsByte;
                switchScreen(1132);
                dirty2 = true;
                redrawNeeded = true;
                break;
            case 8:
                sender.sendFriendOp(rec.amount, (byte) 1);
                sender.sendBlockOp(rec.amount, (byte) 2);
                break;
            case 9:
                sender.send(1937, rec.amount);
                break;
        }
    }
    
    private void handleBlacklistMenu(int op, Record rec) {
        switch (op) {
            case 0:
                
                int kind = 1;
                String text = "\u6dfb\u52a0\u9ed1\u540d\u5355";
                
                setMessage(text, (byte) kind, null);
                break;
            case 1:
                // A null record sends nothing.
                if (rec != null) sender.sendFriendOp(rec.amount, (byte) 2);
                break;
        }
    }
    
    private void skillAction(int code) {
        int pos = this.cursor3;
        Skill skill = (Skill) currentList.entries[pos];
        if (code == 0) {
            // Carrying is limited: the stackLimit sum of carried skills plus this one may not
            // exceed attribute 193.
            if (guildPoints + skill.stackLimit > (int) player.getAttribute(193)) {
                addMenuItem("\u8d1f\u91cd\u5df2\u8d85\u8fc7\u4e0a\u9650\uff0c\u4e0d\u80fd\u643a\u5e26\u8be5\u6280\u80fd", (byte) 2, 0);
            } else {
                skill.hasIcon = true;
                // guildPoints is a running sum of stackLimit over entries in memberLevels. Adds
                // and removes must stay paired or the sum drifts.
                memberLevels.put(new Integer(skill.ownerId), new Integer(skill.group));
                guildPoints += skill.stackLimit;
            }
        } else if (code == 1) {
            skill.hasIcon = false;
            memberLevels.remove(new Integer(skill.ownerId));
            guildPoints -= skill.stackLimit;
        } else if (code == 2) {
            selectedMember = skill;
            sendItem(selectedMember);
        } else if (code == 3) {
            // Packet: 4-byte id, entry count, then a 2-byte value per entry
            byte[] bs = new byte[5 + (memberLevels.size() << 1)];
            int offset;
            ByteUtil.putNumber(player.resultCode, 4, bs, offset = 0);
            offset += 4;
            // Only the low 8 bits of the entry count are kept.
            bs[offset] = (byte) memberLevels.size();
            offset++;
            // editedSettings is rebuilt as a copy of memberLevels at the moment of sending.
            editedSettings.clear();
            Enumeration enumeration = memberLevels.keys();
            while (enumeration.hasMoreElements()) {
                Integer integer = (Integer) enumeration.nextElement();
                // Only the values go on the wire, not the ownerId keys, in Hashtable enumeration
                // order. Three entries give 5 + 3*2 = 11 bytes.
                int intValue = ((Integer) memberLevels.get(integer)).intValue();
                editedSettings.put(integer, memberLevels.get(integer));
                ByteUtil.putNumber(intValue, 2, bs, offset);
                offset += 2;
            }
            sender.send(1881, bs);
        }
    }
    
    /**
     * This returns 0 unless the first flag is 2. In that case it takes the first selectable entry
     * searching forward from 0, and wrapping only when forward is set.
     */
    private int resolveNextCursor(int key, int count, int extra, byte[] flags, boolean forward, boolean wrap) {
        if (flags == null) return 0;
        if (flags[0] == 2) return wrapCursor(0, count, flags, true, forward);
        return 0;
    }
    
    // Position of an index among the entries whose flag is not 2
    private static int toVisibleIndex(int index, byte[] flags) {
        if (flags == null) return index;
        int visible = 0;
        // This counts the entries before index whose flag is not 2. For example, flags {0,2,0,0}
        // with index 3 give 2. An index past the array is returned unchanged.
        for (int j = 0; j < flags.length; j++) {
            if (j == index) return visible;
            if (flags[j] != 2) visible++;
        }
        return index;
    }
    
    // Steps until an entry with flag 0 is reached; without wrap it stays put at either end
    private static int wrapCursor(int index, int count, byte[] flags, boolean forward, boolean wrap) {
        int step = forward ? 1 : -1;
        int cur = index;
        // The loop is bounded by count. If no entry has flag 0, it stops after one full round and
        // returns the last position visited instead of spinning.
        for (int k = 0; k < count; k++) {
            // Without wrap, hitting either end returns the starting index, not the last position
            // reached. A search that finds nothing selectable before the end leaves the cursor
            // where it began.
            if (forward && !wrap && cur == count - 1)
                return index;
            if (!forward && !wrap && cur == 0)
                return index;
            // Adding count before the modulo keeps the result non-negative when stepping back. For
            // example, count 5, cur 0 and step -1 give (0 - 1 + 5) % 5 = 4.
            cur = (cur + step + count) % count;
            // A null flags array makes every entry selectable. Positions at or past flags.length
            // are treated as not selectable, so the search passes over them.
            if (flags == null || (cur < flags.length && flags[cur] == 0)) {
                break;
            }
        }
        return cur;
    }
    
    /**
     * This is a plain cursor move with no flags and no scrolling, since page and step both equal
     * count.
     */
    private int moveCursor(int index, int count, byte moveType, boolean wrap) {
        return scrollCursor(index, count, count, count, null, moveType, wrap, false, false);
    }
    
    /**
     * This moves index by the move keys over entries whose flag is 0, then scrolls the stored
     * window offset so index stays within page visible rows. A zero count or step returns 0.
     */
    private int scrollCursor(int index, int count, int step, int page, byte[] flags, byte moveType, boolean wrap, boolean lockStep, boolean useCursorA) {
        if (count == 0 || step == 0) return 0;
        if (flags != null && index >= flags.length) index = flags.length - 1;
        // An index that starts on a flagged entry (flag above 0) is moved forward to the next
        // entry with flag 0 before any key is handled.
        if (flags != null && index >= 0 && flags[index] > 0)
            index = wrapCursor(index, count, flags, true, wrap);
        // A page of 0 means the whole list is visible.
        if (page == 0) page = count;
        // Key bits that move forward and backward for this move type
        int bitA = 0;
        int bitB = 0;
        int off = scrollOffset;
        // Move type 1 scrolls scrollOffset, or cursorA when useCursorA is set. Types 2 and 3
        // scroll cursorB. Any other type leaves both key bits at 0.
        switch (moveType) {
            case 1:
                bitA = 131072;
                bitB = 16384;
                if (useCursorA) off = cursorA;
                break;
            case 2:
                bitA = 8192;
                bitB = 32768;
                off = cursorB;
                break;
            case 3:
                bitA = 1024;
                bitB = 2048;
                off = cursorB;
                break;
        }
        // A move happens on a fresh press, or on a held key while the input reports idle, which
        // gives key repeat.
        if (IxviLix.KeyInput.isKeyPressed(bitA) || (IxviLix.KeyInput.isKeyHeld(bitA) && IxviLix.KeyInput.isIdle()))
            index = wrapCursor(index, count, flags, true, wrap);
        if (IxviLix.KeyInput.isKeyPressed(bitB) || (IxviLix.KeyInput.isKeyHeld(bitB) && IxviLix.KeyInput.isIdle()))
            index = wrapCursor(index, count, flags, false, wrap);
        // When page is at least step, the offsets are left untouched. moveCursor passes page equal
        // to step, so it never scrolls.
        if (page >= step) return index;
        int n1 = 0;
        // This slides the window start forward until the index fits among the page visible rows.
        // For example, page 4, off at visible 0 and index at visible 5 move off to visible 2, so
        // the window covers 2 to 5.
        while (toVisibleIndex(off, flags) + page <= toVisibleIndex(index, flags)) {
            off = wrapCursor(off, count, flags, true, wrap);
            // The step cap stops the loop when the window cannot catch up, for instance when wrap
            // is off and wrapCursor keeps returning the same offset.
            if (++n1 > count) break;
        }
        int n2 = 0;
        // The window moves back when the index sits above its first visible row.
        while (toVisibleIndex(off, flags) > toVisibleIndex(index, flags)) {
            off = wrapCursor(off, count, flags, false, wrap);
            if (++n2 > count) break;
        }
        // The offset is written back to the field this move type read from. Every type other than
        // 1 writes cursorB unless useCursorA is set.
        if (useCursorA) cursorA = off;
        else if (moveType == 1) scrollOffset = off;
        else cursorB = off;
        return index;
    }
    
    /**
     * This is grid navigation where step is the row width and page selects how the edges behave. A
     * negative index is returned as is so the caller can leave the grid.
     */
    private int navigateCursor(int index, int count, int step, int page) {
        if (adjustByKeyState(0, 1) < 0) {
            // Moving up a row happens only if it stays in range, unless page is above 1, where the
            // index may go negative.
            if (index - step >= 0 || page > 1) {
                index -= step;
            }
            // Leaving the top with page below 4 sets redrawNeeded and returns 8 for page 3, or 0
            // otherwise. With page 4 or more, the negative index falls through to the return at
            // 649.
            if (index < 0 && page < 4) {
                redrawNeeded = true;
                if (page == 3) return 8;
                return 0;
            }
        }
        if (adjustByKeyState(0, 1) > 0) {
            if (index >= count - step) {
                // From a row above the last partial row, this jumps to that row's start. For
                // example, count 10, step 4 and index 7 become 8.
                if (index < count - 1 && index / step != (count - 1) / step) {
                    index = (index / step + 1) * step;
                } else if (page == 1 || page == 4) {
                    index += step;
                }
            } else {
                index += step;
            }
        }
        // Left and right move by one and wrap around the whole list, not within the row.
        if (IxviLix.KeyInput.isKeyPressed(32768) || (IxviLix.KeyInput.isKeyHeld(32768) && IxviLix.KeyInput.isIdle())) {
            if (index > 0) index--;
            else index = count - 1;
        }
        if (IxviLix.KeyInput.isKeyPressed(8192) || (IxviLix.KeyInput.isKeyHeld(8192) && IxviLix.KeyInput.isIdle())) {
            if (index < count - 1) index++;
            else index = 0;
        }
        if (index < 0) return index;
        currentPage = index / step;
        if (index < count) {
            // The visible row window shifts by only one row per call. scrollOffset and bottomIndex
            // always move together, so their gap stays fixed.
            if (currentPage > bottomIndex - 1) {
                bottomIndex++;
                scrollOffset++;
            }
            if (currentPage < scrollOffset) {
                scrollOffset--;
                bottomIndex--;
            }
        }
        return index;
    }
    
}
