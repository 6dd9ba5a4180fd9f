package unnamed;
import java.util.Hashtable;
import javax.microedition.midlet.MIDlet;

/**
 * Menu screen that drives its list sub-screens with a small state machine in stage: stage 0 builds
 * the list and layout, stage 1 handles input each frame. Most state is static, so all instances
 * share it.
 */
public final class MenuScreen extends GameTexts implements Runnable {
    public static int state = 0;
    public static String title = "";
    public static String subtitle = "";
    public static boolean suspended = false;
    public static boolean firstRun = true;
    public static int tick = 0;
    public static byte[] layoutFlags = {0, 0, 0, 0, 1, 1, 1, 1};
    public static byte[] tabOrder = {1, 2, 0};
    public static byte tabIndex = 0;
    public static String text;
    public static int counter = 0;
    public static Thread worker;
    public static short screenHeight;
    public static short viewHeight;
    public static MIDlet midlet;
    private int padding = 5;
    public static int itemSpacing = 25;
    public static byte[] scratch = null;
    private static byte maxVisibleRows = 4;
    private byte visibleRows3 = 12;
    public static short[] slotData = new short[MenuScreen.maxSlots * MenuScreen.cellSize];
    public static ImageSet uiImages;
    private static ImageSet listImages;
    public static ImageSet imageCache;
    public static Effects effects;
    private OperationForm inputForm;
    public Panel overlay = null;
    public static byte stage = 0;
    public static int pendingId = 0;
    private static int tickCount = 0;
    private static boolean guided = false;
    private static int lastIndex = -1;
    private static int confirmKey = 0;
    private static int flagGroup = 0;
    public static int variant = 61;
    private int lastSelected = 0;
    public int cursor3 = 0;
    public int[] itemCounts = null;
    private int[] indexes = null;
    public int pageIndex3 = 0;
    private String[] entryLabels = null;
    public boolean dirty2 = false;
    private boolean redrawNeeded = false;
    public int scrollOffset = 0;
    private int bottomIndex = 0;
    private int menuId = 0;
    private boolean busy = false;
    public static boolean sendPending = false;
    public byte actionType = 0;
    public static byte[] buffer = null;
    public static PacketSender network;
    public static MapData mapData;
    public static HeroUnit player;
    public DataList dialog = null;
    public int gems = 0;
    public Inventory currentItem = null;
    public Skill member = null;
    public byte maxEntries = 100;
    public byte pageSize = 0;
    public int pageIndex = 1;
    public boolean dataReady = false;
    public byte listMode = 0;
    public Hashtable memberLevels = null;
    private Hashtable editedSettings = null;
    private int guildPoints = 0;
    public String caption2 = null;
    private String pendingText = null;
    private short guildId = 0;
    public String caption = null;
    public int targetId = 0;
    public QuestInfo applyTarget = null;
    private ChatState pendingPacket = null;
    public ChatState config = null;
    public ChatState activeDialog = null;
    public Panel panel = null;
    public static TreeNode currentState = null;
    public int rowsPerPage;

    /**
     * Per-frame handler for the player's main entry list. Stage 0 sizes the list and stage 1
     * handles sending, cursor movement and selection. updateNode(currentState) always runs at the
     * end, including after an early break out of stage 1.
     */
    private void refreshMenu() {
        Sorter list;
        // With no list for this player, stage becomes 2, which falls to the default case, so later
        // frames do nothing until screen 1100 takes over.
        if ((list = mapData.lookup(player.playerId)) == null) {
            stage = 2;
            requestScreen(1100);
            return;
        }
        switch (stage) {
            case 0:
                {
                    itemCounts = new int[1];
                    itemCounts[0] = 0;
                    if (list != null && list.rows != null) {
                        itemCounts[0] = list.rows.length;
                        list.sortEntries();
                    }
                    // itemCounts has a single element, so pageIndex3 must be 0 wherever it indexes
                    // itemCounts.
                    setCursor(cursor3, pageIndex3);
                    // With variant 11 only the left soft key gets a label. The back key handling
                    // below also skips requestScreen for this variant.
                    if (variant == 11) {
                        setSoftKeyLabels("\u786e\u5b9a", null);
                    } else {
                        setSoftKeyLabels("\u786e\u5b9a", "\u53d6\u6d88");
                    }
                    // Visible rows are the body height divided by the row height plus a 5 px gap.
                    // Example: viewHeight 300 and padding 5 give 295. A 20 px header gives 295 -
                    // 35 = 260, and 20 px rows give 260 / 25 = 10 rows, so bottomIndex = 9.
                    int listHeight = viewHeight - padding;
                    int bodyHeight = listHeight - (uiImages.images[39].getHeight() + 15);
                    maxVisibleRows = (byte) (bodyHeight / (listImages.images[29].getHeight() + 5));
                    scrollOffset = 0;
                    bottomIndex = maxVisibleRows - 1;
                    stage++;
                    break;
                }
            case 1:
                {
                    // A queued send is flushed before input is read. actionType 22 sends the title
                    // field as request 1880; anything else sends the content field as request
                    // 1794.
                    if (sendPending) {
                        if (actionType == 22) {
                            byte[] textBytes = ByteUtil.slice(ByteUtil.toBytes(inputForm.titleField.getString()), 0, -1);
                            // Layout for 1880: player id in bytes 0-3, the entry's 2-byte key in
                            // bytes 4-5, the text length in byte 6, and the text from byte 7. A
                            // 10-byte text gives a 17-byte packet.
                            byte[] packet = new byte[6 + textBytes.length + 1];
                            ByteUtil.putInt(player.playerId, 4, packet, 0);
                            System.arraycopy(list.payloads[cursor3], 0, packet, 4, 2);
                            // The length is a single byte, so only its low 8 bits reach the
                            // packet.
                            packet[6] = (byte) textBytes.length;
                            System.arraycopy(textBytes, 0, packet, 7, textBytes.length);
                            network.send(1880, packet);
                        } else {
                            byte[] textBytes = ByteUtil.slice(ByteUtil.toBytes(inputForm.contentField.getString()), 0, -1);
                            // Layout for 1794: player id in bytes 0-3, length in byte 4, text from
                            // byte 5. Null text gives a 5-byte packet with length 0.
                            int packetLength = 5;
                            if (textBytes != null) {
                                packetLength = 5 + textBytes.length;
                            }
                            byte[] packet = new byte[packetLength];
                            ByteUtil.putInt(player.playerId, 4, packet, 0);
                            if (packetLength == 5) {
                                packet[4] = 0;
                            } else if (packetLength > 5) {
                                packet[4] = (byte) textBytes.length;
                                System.arraycopy(textBytes, 0, packet, 5, textBytes.length);
                            }
                            network.send(1794, packet);
                        }
                        resetAll();
                    }
                    // The list is recounted and re-sorted every frame, so the count follows any
                    // change to the looked-up list.
                    if (list != null && list.rows != null) {
                        itemCounts[0] = list.rows.length;
                        list.sortEntries();
                    } else {
                        itemCounts[0] = 0;
                    }
                    int previousCursor = cursor3;
                    cursor3 = scrollCursor(cursor3, itemCounts[pageIndex3], itemCounts[pageIndex3], maxVisibleRows, null, (byte) 1, true, false, false);
                    // A new row is selected, so its scrolling text restarts from the beginning.
                    if (previousCursor != cursor3) {
                        ByteUtil.marqueeOffset = 0;
                    }
                    boolean allowed = true;
                    // In guided mode a key counts only while the flagGroup mask is also pressed.
                    if ((!guided || IxviLix.GameCanvas.isKeyPressed(flagGroup)) && IxviLix.GameCanvas.isKeyPressed(262144)) {
                        applyTarget = null;
                        if (variant != 11) {
                            requestScreen(1100);
                        }
                    }
                    if ((!guided || IxviLix.GameCanvas.isKeyPressed(flagGroup)) && IxviLix.GameCanvas.isKeyPressed(69632)) {
                        if (list != null && list.payloads != null) {
                            byte[] entryKey = list.payloads[cursor3];
                            byte entryType = list.keys[cursor3];
                            // in guided mode only the expected entry may be chosen
                            if (guided) {
                                // Guided selection: type-1 entries must carry lastIndex as their
                                // 2-byte id, and other entries must have lastIndex as their type.
                                // Anything else is rejected.
                                allowed = false;
                                if (entryType == 1) {
                                    if (lastIndex == ByteUtil.readInt(entryKey, 0, 2)) {
                                        allowed = true;
                                    }
                                } else if (lastIndex == entryType) {
                                    allowed = true;
                                }
                            }
                            if (!allowed) {
                                // This leaves the switch, so the confirmKey tick count below is
                                // skipped for a rejected entry.
                                break;
                            }
                            lastSelected = cursor3;
                            // Type 1 opens the quest if the player already holds it. Otherwise a
                            // new QuestInfo is created with the entry's task id and the details
                            // are queried.
                            if (entryType == 1) {
                                int questIndex;
                                if ((questIndex = player.findModifierIndex(ByteUtil.readInt(entryKey, 0, 2))) != -1) {
                                    applyTarget = (QuestInfo) player.quests.items[questIndex];
                                    pushScreenTimed(1120, 1100);
                                    redrawNeeded = true;
                                } else {
                                    applyTarget = new QuestInfo(player);
                                    applyTarget.taskId = ByteUtil.readInt(entryKey, 0, 2);
                                    showDialog(1520, 1120, 1119);
                                    network.sendQuery(entryKey, player.playerId, 1519, null);
                                    redrawNeeded = true;
                                }
                            } else if (entryType != 2 && entryType != 38) {
                                if (entryType == 3) {
                                    showDialog(1597, 1142, 1119);
                                    network.sendDetailRequest(entryKey, player.playerId);
                                } else if (entryType == 11) {
                                    // The list is reset to its top before the new list is
                                    // requested.
                                    scrollOffset = 0;
                                    showDialog(1622, 1144, 1119);
                                    network.requestList(player.playerId, -1);
                                    dirty2 = true;
                                } else if (entryType == 12) {
                                    // Types 12, 14 and 15 share sendLookup and differ only in
                                    // dialog and request code. Type 14 also keeps the row text and
                                    // the 2-byte id for later use.
                                    showDialog(1638, 1145, 1119);
                                    network.sendLookup(entryKey, player.playerId, 1636);
                                } else if (entryType == 14) {
                                    pendingText = ByteUtil.toText(list.rows[cursor3], 0, -1);
                                    guildId = (short) ByteUtil.readInt(entryKey, 0, 2);
                                    showDialog(1677, 1203, 1119);
                                    network.sendLookup(entryKey, player.playerId, 1676);
                                } else if (entryType != 9 && entryType != 10) {
                                    if (entryType == 21) {
                                        showDialog(1717, 1175, 1119);
                                        network.sendRecordRequest(entryKey, player.playerId);
                                    } else if (entryType == 13) {
                                        targetId = ByteUtil.readInt(entryKey, 0, 2);
                                        pushScreenTimed(1160, 1100);
                                    } else if (entryType == 4) {
                                        dirty2 = false;
                                        redrawNeeded = false;
                                        scrollOffset = 0;
                                        switchScreen(1128);
                                    } else if (entryType == 19) {
                                        showDialog(1694, 1100, 1100);
                                        network.sendForId(1693, player.playerId);
                                    } else if (entryType == 5) {
                                        dirty2 = false;
                                        redrawNeeded = false;
                                        scrollOffset = 0;
                                        switchScreen(1151);
                                    } else if (entryType == 6) {
                                        dirty2 = false;
                                        redrawNeeded = false;
                                        scrollOffset = 0;
                                        switchScreen(1155);
                                    } else if (entryType == 15) {
                                        showDialog(1687, 1146, 1119);
                                        network.sendLookup(entryKey, player.playerId, 1686);
                                    } else if (entryType == 25) {
                                        switchScreen(1147);
                                    } else if (entryType == 27) {
                                        // Rows that fit below a 60 px margin, minus one. Example:
                                        // screenHeight 320 and itemSpacing 25 give 260 / 25 - 1 =
                                        // 9 rows, pageSize = 100 / 9 = 11, and a count of 99 in
                                        // byte 9. rowsPerPage must be nonzero or the division
                                        // throws.
                                        rowsPerPage = (byte) ((screenHeight - 60) / itemSpacing - 1);
                                        byte[] packet = new byte[10];
                                        ByteUtil.putInt(player.playerId, 4, packet, 0);
                                        pageSize = (byte) (maxEntries / rowsPerPage);
                                        // The page number goes in bytes 7-8 of this 10-byte
                                        // packet, and bytes 4-6 stay zero.
                                        ByteUtil.putInt(pageIndex, 2, packet, 7);
                                        packet[9] = (byte) (pageSize * rowsPerPage);
                                        network.send(1801, packet);
                                        dataReady = false;
                                        switchScreen(1189);
                                    } else if (entryType == 28) {
                                        if (player.guild != null) {
                                            // One row fewer than type 27. With the same numbers, 8
                                            // rows give pageSize 12 and a requested count of 96.
                                            rowsPerPage = (byte) ((screenHeight - 60) / itemSpacing - 2);
                                            byte[] packet = new byte[7];
                                            ByteUtil.putInt(player.playerId, 4, packet, 0);
                                            pageSize = (byte) (maxEntries / rowsPerPage);
                                            ByteUtil.putInt(pageIndex, 2, packet, 4);
                                            packet[6] = (byte) (pageSize * rowsPerPage);
                                            network.send(1818, packet);
                                            dataReady = false;
                                            switchScreen(1195);
                                        } else {
                                            showNotice("\u8bf7\u5148\u52a0\u5165\u5e2e\u4f1a\uff01", (byte) 1, 0);
                                        }
                                    } else if (entryType == 30) {
                                        if (player.guild != null) {
                                            network.sendCode(1862);
                                            showDialog(1821, 1197, 1119);
                                        } else {
                                            showNotice("\u8bf7\u5148\u52a0\u5165\u5e2e\u4f1a\uff01", (byte) 1, 0);
                                        }
                                    } else if (entryType == 26) {
                                        int inputMode = 1;
                                        String prompt = "\u5e2e\u4f1a\u540d\u79f0";
                                        MenuScreen self = this;
                                        openInput(prompt, (byte) inputMode, null);
                                    } else if (entryType == 29) {
                                        if (player.guild == null) {
                                            showNotice("\u8bf7\u5148\u52a0\u5165\u5e2e\u4f1a\uff01", (byte) 1, 0);
                                        }
                                    } else if (entryType == 30) {
                                        if (player.guild == null) {
                                            showNotice("\u8bf7\u5148\u52a0\u5165\u5e2e\u4f1a\uff01", (byte) 1, 0);
                                        }
                                    } else if (entryType == 33) {
                                        byte option;
                                        // The third key byte picks the path: 1 opens text input
                                        // for the entry, and anything else sends its 2-byte key
                                        // straight away.
                                        if ((option = entryKey[2]) == 1) {
                                            openInput(ByteUtil.toText(list.rows[cursor3], 0, -1), (byte) 22, entryKey);
                                        } else {
                                            byte[] packet = new byte[7];
                                            ByteUtil.putInt(player.playerId, 4, packet, 0);
                                            System.arraycopy(entryKey, 0, packet, 4, 2);
                                            network.send(1880, packet);
                                        }
                                    } else if (entryType == 34) {
                                        int height = uiImages.images[46].getHeight();
                                        // Rows are sized from the image height plus 2 px after two
                                        // spacings are removed. Example: 320 - 60 - 50 = 210, and
                                        // with 18 px images 210 / 20 gives 10 rows.
                                        rowsPerPage = (byte) ((screenHeight - 60 - (itemSpacing << 1)) / (height + 2));
                                        byte[] packet = new byte[7];
                                        ByteUtil.putInt(player.playerId, 4, packet, 0);
                                        pageSize = (byte) (maxEntries / rowsPerPage);
                                        ByteUtil.putInt(pageIndex, 2, packet, 4);
                                        packet[6] = (byte) (pageSize * rowsPerPage);
                                        network.send(1883, packet);
                                        dataReady = false;
                                        // Both tables start with the same group for each member.
                                        // The player's own entry (memberId) is left out.
                                        editedSettings = new Hashtable();
                                        memberLevels = new Hashtable();
                                        guildPoints = (int) player.getAttribute(192);
                                        int memberIndex = player.members.size;
                                        // remember every other member's current group
                                        while (--memberIndex >= 0) {
                                            Skill guildMember;
                                            if ((guildMember = (Skill) player.members.items[memberIndex]).ownerId != player.memberId) {
                                                editedSettings.put(new Integer(guildMember.ownerId), new Integer(guildMember.group));
                                                memberLevels.put(new Integer(guildMember.ownerId), new Integer(guildMember.group));
                                            }
                                        }
                                        switchScreen(1208);
                                    } else if (entryType == 35) {
                                        showDialog(1890, 1212, pendingId);
                                        network.sendForId(1889, player.playerId);
                                    } else if (entryType == 36) {
                                        showDialog(1893, 1214, pendingId);
                                        network.sendForId(1892, player.playerId);
                                    } else if (entryType == 32) {
                                        pendingPacket = new ChatState(1);
                                        pendingPacket.ownerId = ByteUtil.readInt(entryKey, 0, 2);
                                        config = pendingPacket;
                                        byte[] packet = new byte[7];
                                        ByteUtil.putInt(config.ownerId, 4, packet, 0);
                                        // A fixed 3 rows gives pageSize 33 and a count of 99. The
                                        // packet starts with config.ownerId rather than the player
                                        // id.
                                        rowsPerPage = 3;
                                        pageSize = (byte) (maxEntries / rowsPerPage);
                                        ByteUtil.putInt(config.page, 2, packet, 4);
                                        packet[6] = (byte) (pageSize * rowsPerPage);
                                        network.send(1836, packet);
                                        dataReady = false;
                                        activeDialog = pendingPacket;
                                        showDialog(1837, 1210, pendingId);
                                    }
                                } else {
                                    showDialog(1632, 1148, 1119);
                                    network.sendLookup(entryKey, player.playerId, 1631);
                                }
                            } else {
                                scrollOffset = 0;
                                int requestCode;
                                if (entryType == 2) {
                                    requestCode = 1560;
                                    showDialog(1563, 1143, 1119);
                                } else {
                                    requestCode = 1927;
                                    showDialog(1928, 1229, 1119);
                                }
                                network.sendLookup(entryKey, player.playerId, requestCode);
                            }
                        } else {
                            requestScreen(1100);
                        }
                    }
                    if (guided && IxviLix.GameCanvas.isKeyPressed(confirmKey)) {
                        tickCount++;
                    }
                    break;
                }
            default:
                break;
        }
        updateNode(currentState);
    }

    /**
     * Per-frame handler for a list of gems entries held in dialog. While busy is set, input is
     * ignored and updateSelection2 runs instead.
     */
    private void updateListMenu() {
        switch (stage) {
            case 0:
                itemCounts = new int[1];
                indexes = new int[1];
                itemCounts[0] = gems;
                // Rows that fit below a 70 px margin, minus two. Example: (320 - 70) / 25 - 2 = 8.
                visibleRows3 = (byte) ((screenHeight - 70) / itemSpacing - 2);
                setCursor(cursor3, 0);
                setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
                stage++;
                return;
            case 1:
                if (dialog != null) {
                    int index = dialog.size;
                    // drop entries that are already owned
                    while (--index >= 0) {
                        Skill entry = (Skill) dialog.items[index];
                        Skill owned;
                        // Under screen 1180 ownership is checked against currentItem's slots, and
                        // under any other screen against the player's actions.
                        if (currentState.child.value == 1180) {
                            owned = currentItem.findSlot(entry.ownerId);
                        } else {
                            owned = player.findActionAny(entry.ownerId);
                        }
                        if (owned != null) {
                            dialog.removeAt(index);
                            gems--;
                        }
                    }
                }
                itemCounts[0] = gems;
                if (!busy) {
                    cursor3 = scrollCursor(cursor3, itemCounts[0], itemCounts[0], visibleRows3, null, (byte) 1, true, false, false);
                    if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                        dialog = null;
                        caption = null;
                        returnToPrevious();
                    }
                    // Selection needs a non-empty list with the cursor inside it.
                    if (IxviLix.GameCanvas.isKeyPressed(69632) && itemCounts[0] > 0 && cursor3 < itemCounts[0]) {
                        busy = true;
                        pushScreenTimed(menuId, studyActions);
                    }
                    if (IxviLix.GameCanvas.isKeyPressed(1)) {
                        member = (Skill) dialog.items[cursor3];
                        sendItem(member);
                        return;
                    }
                    break;
                }
                updateSelection2();
                break;
            default:
                break;
        }
    }

    /**
     * Per-frame handler for a list of entryLabels. A choice is sent as a lookup of a 2-byte id,
     * base plus cursor.
     */
    private void updateCategoryMenu(int screenId) {
        switch (stage) {
            case 0:
                itemCounts = new int[1];
                itemCounts[0] = entryLabels.length;
                setCursor(cursor3, 0);
                stage++;
                return;
            case 1:
                cursor3 = moveCursor(cursor3, itemCounts[0], (byte) 1, true);
                if (IxviLix.GameCanvas.isKeyPressed(69632) || IxviLix.GameCanvas.isKeyPressed(1023)) {
                    if (IxviLix.GameCanvas.isKeyPressed(1023)) {
                        int digit;
                        // Digit keys pick an entry directly. A digit above the entry count is
                        // ignored for this frame.
                        if ((digit = ByteUtil.parseDigit(IxviLix.GameCanvas.pressedKeys)) < 0 || digit > itemCounts[pageIndex3]) {
                            return;
                        }
                        // key 0 selects the tenth entry
                        cursor3 = digit - 1;
                        // Digits 1-9 map to indexes 0-8, and digit 0 maps to index 9.
                        if (cursor3 == -1) {
                            cursor3 = 9;
                        }
                    }
                    int entryId = 0;
                    // Example: with primaryBase 100 and the cursor on 3, id 103 is sent. Screen
                    // ids other than 1111 and 1202 send id 0.
                    if (screenId == 1111) {
                        entryId = primaryBase + cursor3;
                    } else if (screenId == 1202) {
                        entryId = secondaryBase + cursor3;
                    }
                    byte[] packet = new byte[2];
                    ByteUtil.putInt(entryId, 2, packet, 0);
                    showDialog(1563, 1143, pendingId);
                    network.sendLookup(packet, player.playerId, 1560);
                    dirty2 = true;
                    scrollOffset = 0;
                }
                if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                    // The labels revert to the defaults before leaving, so the next open starts
                    // from them.
                    entryLabels = defaultLabels;
                    returnToPrevious();
                }
                break;
            default:
                break;
        }
    }
}
