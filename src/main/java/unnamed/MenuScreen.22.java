package unnamed;
import javax.microedition.lcdui.Font;

// Concrete screen object for game menus
public final class MenuScreen extends GameTexts implements Runnable
{
    public static int SOUND = 0;
    public static String statusText = "";
    public static String messageText = "";
    public static boolean statusFlag = false;
    public static boolean enabledFlag = true;
    public static String currentText;
    public static short screenHeight;
    public static Font font = null;
    public static int fontHeight = 20;
    public static int rowHeight = 25;
    public static String[] textLines = null;
    public static byte[] dataBytes = null;
    private static byte rowsVisible = 5;
    private byte choresize = 12;
    public int totalSize;
    /**
     * Shared by every menu. 0 sets the screen up and advances to 1, 1 handles input on each frame,
     * and 2 is set when leaving; any other value does nothing.
     */
    public static byte state = 0;
    public static int returnCode = 0;
    public static int slotLimit = 61;

    public int cursor3 = 0;
    public int[] cellIndices = null;
    public int[] itemCounts = null;
    public int pageIndex3 = 0;
    private long amount = 0;
    public boolean dirty2 = false;

    private boolean redrawNeeded = false;

    public int scrollOffset = 0;
    private int bottomIndex = 0;
    private int scrollPos;

    private int menuId = 0;

    private int actionCode = 0;
    private String[] options = null;

    /**
     * While set, each update hands input to updateSelection2 instead of the list. It is raised
     * whenever an action menu is opened.
     */
    private boolean busy = false;
    private boolean backPressed = false;

    public static boolean sendPending = false;
    public static PacketSender network;
    public static Hud cameraView;
    public static DataStore mapData;
    public static HeroUnit player;
    private Actor[] enemies = null;

    public NamedBlock namedBlock = null;
    private NamedBlock inheritedItem = null;
    public NamedBlock detailPane = null;

    public Quest currentItem = null;
    public Item2 selectedItem = null;
    public Skill selectedMember = null;

    private Item2 cursorSprite = null;

    public byte entryType = 0;
    public Item2[] itemList = null;
    public Item2 hoverItem = null;

    private int buttonRow;
    private boolean needsScroll;
    private int[] rowOffsets2;
    public int visibleRows2;


private void updateItemMenu()
{
    switch (state) {
    case 0:
        this.itemCounts = new int[1];
        this.itemCounts[0] = mapData.markers.count;
        this.itemCounts[0] += mapData.waypoints.length;
        // Rows that fit below the 70-pixel header, with 2 pixels of spacing per row. With a height
        // of 320 and rowHeight 25 that is 250 / 27 = 9 rows, so bottomIndex is 8.
        this.choresize = (byte) ((screenHeight - 70) / (rowHeight + 2));
        this.scrollOffset = 0;
        this.bottomIndex = (choresize - 1);
        state++;
        setSoftKeyLabels("菜单", "返回");
        break;
    case 1:
        if (!this.busy) {
            this.cursor3 =
                scrollCursor(this.cursor3, this.itemCounts[0], this.itemCounts[0],
                    this.choresize, null, (byte) 1, true, false, false);

            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                state = 2;
                returnToPrevious();
            }
            if (IxviLix.GameCanvas.isKeyPressed(65568)) {
                Sorter sorter = null;
                // The list shows markers first and waypoints after them, so a cursor at or past
                // markers.count maps to waypoints[cursor3 - markers.count]. With 3 markers, cursor
                // 4 selects waypoints[1].
                if (cursor3 < mapData.markers.count) {
                    sorter = (Sorter) mapData.markers.items[cursor3];
                }
                if (player.inTrade) {
                    player.cancelTrade();
                }
                if (sorter != null) {
                    short x = sorter.x;
                    short y = sorter.y;
                    // An existing path is kept unless it leads to another map id or has length 0.
                    // Only then is the target cleared and the path reset before a new search.
                    if (!player.pathFound) {
                        player.pathFound = player.findPath(
                            x, y, 30, 0);
                        player.pathTargetId = sorter.mapId;
                    } else if (player.pathTargetId != sorter.mapId
                        || player.pathLength == 0) {
                        player.clearTarget();
                        player.resetPath(true);
                        player.pathFound = player.findPath(
                            x, y, 30, 0);
                        player.pathTargetId = sorter.mapId;
                    }
                } else {
                    int posX =
                        mapData.waypoints[this.cursor3
                            - mapData.markers.count].x;
                    int posY =
                        mapData.waypoints[this.cursor3
                            - mapData.markers.count].y;
                    if (!player.pathFound) {
                        player.pathFound = player.findPath(
                            (short) posX, (short) posY, 0, 0);
                        player.pathTargetId =
                            mapData.waypoints[this.cursor3
                                - mapData.markers.count].mapId;
                    } else if (player.pathTargetId != mapData.waypoints[this.cursor3
                        - mapData.markers.count].mapId
                        || player.pathLength == 0) {
                        player.clearTarget();
                        player.resetPath(true);
                        player.pathFound = player.findPath(
                            (short) posX, (short) posY, 0, 0);
                        player.pathTargetId =
                            mapData.waypoints[this.cursor3
                                - mapData.markers.count].mapId;
                    }
                }
                // Once a path is set, the current target is cleared and screen 1100 is requested.
                player.currentTarget = -1;
                requestScreen(1100);
            }
            if (IxviLix.GameCanvas.isKeyPressed(4096)) {
                this.busy = true;
                setItems(menuId, seekReturnActions);
                break;
            }
        } else {

            updateSelection2();
        }
        break;
    default:
        break;
    }
}

private void updateSkillMenu() {
    switch (state) {
    case 0:
        this.itemCounts = new int[1];
        this.enemies = cameraView.getActors();
        this.itemCounts[0] = this.enemies.length;
        // With a height of 320 and rowHeight 25 this is 230 / 25 - 1 = 8.
        this.buttonRow = ((screenHeight - 90) / rowHeight) - 1;
        state++;
        setSoftKeyLabels("菜单", "返回");
        break;
    case 1:
        if (!this.busy) {
            this.cursor3 =
                scrollCursor(this.cursor3, this.itemCounts[0], this.itemCounts[0],
                    this.buttonRow, null, (byte) 1, true, false, false);

            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                state = 2;
                returnToPrevious();
            }
            // The emptiness check keeps enemies[cursor3] from being read on an empty list.
            if ((IxviLix.GameCanvas.isKeyPressed(69632)) && this.enemies != null && this.enemies.length > 0) {
                // The chosen actor is stored on the player before the menu opens, so the social
                // action can read it later.
                player.resultCode = this.enemies[this.cursor3].id;
                player.resultText = this.enemies[this.cursor3].name;
                player.selectedActor = this.enemies[this.cursor3];
                this.busy = true;
                byte[] flags;
                (flags = new byte[socialActions.length])[4] = 2;
                flags[6] = 2;
                if (player.team == null) {
                    flags[3] = 2;
                }
                flags[8] = 2;

                setItemsStyled(menuId, socialActions, flags);
                break;
            }
        } else {

            updateSelection2();
        }
        break;
    default:
        break;
    }
}

private void updateSlotMenu() {
    switch (state) {
    case 0:
        state++;
        setSoftKeyLabels("菜单", "返回");
        this.itemCounts = new int[1];
        this.itemCounts[0] = player.questCount;
        // With a height of 320 and rowHeight 25 this is 236 / 25 - 1 = 8 rows.
        this.visibleRows2 = ((this.screenHeight - 70 - 14) / this.rowHeight) - 1;
        break;
    case 1:
        if (!this.busy) {
            this.cursor3 =
                scrollCursor(this.cursor3, this.itemCounts[0], this.itemCounts[0],
                    this.visibleRows2, null, (byte) 1, true, false, false);

            // When the quest array exists and the cursor points past its end, the frame ends here
            // before the array is indexed.
            if (player.quests != null && this.cursor3 > player.quests.length - 1) {
                return;
            }
            currentItem = player.quests[this.cursor3];
            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                currentItem = null;
                this.state = 2;
                returnToPrevious();
            }
            if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                this.busy = true;
                int i;
                // Every entry starts at 2, and the ones that apply to the chosen quest are then
                // cleared to 0. Entry 11 is always 0.
                byte[] flags = new byte[petActions.length];
                for (i = 0; i < flags.length; i++) {
                    flags[i] = 2;
                }
                flags[11] = 0;
                if (currentItem != null) {
                    if (currentItem.progressValue == 0) {
                        flags[0] = 0;
                    }
                    flags[1] = 0;
                    flags[2] = 0;
                    flags[3] = 0;
                    flags[6] = 0;
                    if (currentItem.progressValue != 0) {
                        flags[7] = 0;
                    }
                    flags[8] = 0;
                    flags[9] = 0;
                    flags[10] = 0;
                    // This runs after the assignments above, so for a completed quest entries 7
                    // and 8 end at 1 even if they were cleared to 0 earlier.
                    if (currentItem.completed) {
                        flags[5] = 0;
                        flags[7] = 1;
                        flags[8] = 1;
                    } else {
                        flags[4] = 0;
                    }
                }
                setItemsStyled(menuId, petActions, flags);
            }
            // An unchecked quest first shows dialog 1765 and then sends its id with 1764. A
            // checked quest opens screen 1180 directly.
            if (IxviLix.GameCanvas.isKeyPressed(1) && currentItem != null) {
                if (!currentItem.checked) {
                    showDialog(1765, 1180, returnCode);
                    network.sendInt(1764, currentItem.id);
                    break;
                }
                openScreen(1180);
                break;
            }
        } else {

            updateSelection2();
        }
        break;
    default:
        break;
    }
}

private void updateActionMenu(int action) {
    switch (state) {
    case 0:
        this.itemCounts = new int[1];
        this.itemCounts[0] = 16;
        setCursor(this.cursor3, this.pageIndex3);

        setSoftKeyLabels("菜单", "返回");
        this.redrawNeeded = false;
        this.scrollOffset = 0;
        this.bottomIndex = (this.rowsVisible - 1);
        state++;
        break;
    case 1:
        if (!this.busy) {
            if (this.needsScroll == true) {
                // Here the scroll position moves in whole rows of rowHeight, while
                // updateTargetMenu moves the cursor by 1.
                this.scrollPos = adjustByKeyState(this.scrollPos, this.rowHeight);
            }

            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                returnToPrevious();
                currentItem = null;
                state = 2;
                break;
            }
            // Only action 1180 opens a menu on confirm. Every other action ignores the key.
            if (IxviLix.GameCanvas.isKeyPressed(69632) && action == 1180) {
                byte[] flags = new byte[petActions.length];
                int i, j = 0;
                for (i = 0; i < flags.length; j++, i++) {
                    flags[j] = 2;
                }
                flags[2] = 0;
                flags[13] = 0;
                flags[12] = 2;
                flags[14] = 0;
                flags[15] = 0;
                flags[3] = 0;
                flags[9] = 0;
                flags[10] = 0;

                setItemsStyled(menuId, petActions, flags);
                this.busy = true;
                break;
            }
        } else {

            updateSelection2();
        }
        break;
    default:
        break;
    }
}

private void updateBagMenu() {
    switch (state) {
    case 0:

        // Every bag item is rebound to currentItem on each entry to state 0, before the cursor is
        // restored.
        for (int i = 0; i < player.inventory[4].length; i++) {
            if (player.inventory[4][i] != null) {
                player.inventory[4][i].setQuest(currentItem);
            }
        }
        // Only the first entry after a pet action menu reacts. Action 2 turns both panes on and
        // action 3 turns both off. Clearing options afterwards stops the same result from being
        // applied twice.
        if (this.options == petActions) {
            if (this.actionCode == 2) {
                this.dirty2 = true;
                this.redrawNeeded = true;
            } else if (this.actionCode == 3) {
                this.dirty2 = false;
                this.redrawNeeded = false;
            }
            this.options = null;
        }
        setCursor(this.cursor3, this.pageIndex3);

        setSoftKeyLabels("菜单", "返回");
        this.state++;
        break;
    case 1:
        if (!this.busy) {
            // Three panes share this state. With neither flag set the bag grid is active, with
            // only redrawNeeded the 7-entry options row is active, and with dirty2 the 4-column
            // skill grid is active.
            if ((!this.redrawNeeded) && (!this.dirty2)) {
                // backPressed switches the grid navigation mode from 2 to 0, and confirm then
                // opens putDownActions instead of the item actions.
                if (this.backPressed) {
                    this.cursor3 =
                        navigateCursor(this.cursor3, player.inventory[4].length,
                            player.gridColumns, 0);
                } else {
                    this.cursor3 =
                        navigateCursor(this.cursor3, player.inventory[4].length,
                            player.gridColumns, 2);
                }
                if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                    if (this.backPressed) {
                        this.busy = true;
                        setItems(menuId, putDownActions);
                    } else {
                        this.selectedItem = player.inventory[4][this.cursor3];
                        byte[] flags = new byte[bagActions.length];
                        for (int i = 0; i < flags.length; i++) {
                            flags[i] = 2;
                        }
                        if (this.selectedItem != null) {
                            flags[3] = 0;
                            flags[0] = 0;
                            flags[9] = 0;
                            flags[7] = 0;
                            flags[11] = 0;
                            // Split, drop and entry 6 are opened only when the item allows them.
                            // Entry 7 stays open even for an empty slot.
                            if (this.selectedItem.splittable) {
                                flags[10] = 0;
                            }
                            if (this.selectedItem.droppable) {
                                flags[4] = 0;
                            }
                            if (!this.selectedItem.bound) {
                                flags[6] = 0;
                            }
                        } else {
                            flags[7] = 0;
                        }
                        setItemsStyled(menuId, bagActions, flags);
                        this.busy = true;
                    }
                }
            } else if (!this.dirty2) {
                // The options row has 7 entries.
                this.cursor3 = moveCursor(this.cursor3, 7, (byte) 2, false);

                if (IxviLix.GameCanvas.isKeyPressed(131072)) {
                    this.redrawNeeded = false;

                    this.cursor3 = 0;
                }
                if (IxviLix.GameCanvas.isKeyPressed(16384)) {
                    this.dirty2 = true;

                    this.cursor3 = 0;
                }

                if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                    this.selectedItem = this.currentItem.options[this.cursor3];
                    if (this.selectedItem != null) {
                        byte[] flags = new byte[equippedItemActions.length];
                        int i, j = 0;
                        for (i = 0; i < flags.length; j++, i++) {
                            flags[j] = 2;
                        }
                        flags[0] = 0;
                        flags[1] = 0;
                        setItemsStyled(this.menuId, equippedItemActions, flags);
                        this.busy = true;
                    }
                }
            } else if (this.dirty2) {
                int i = 0;
                if (this.currentItem.skills != null) {
                    i = this.currentItem.skills.length;
                }
                this.cursor3 =
                    navigateCursor(this.cursor3, i, 4, 1);
                // Moving the cursor to 8 or beyond leaves the skill grid and returns to the
                // options row, starting at entry 0.
                if (this.cursor3 >= 8) {
                    this.cursor3 = 0;
                    this.dirty2 = false;
                    this.redrawNeeded = true;
                }
                if (IxviLix.GameCanvas.isKeyPressed(1)) {
                    this.selectedMember =
                        this.currentItem.skills[this.cursor3];
                    if (this.selectedMember != null) {
                        if (this.selectedMember.hasLabel) {
                            pushScreen(1167, true);
                        } else {
                            showConfirmDialog(1593,
                                1167, returnCode, true);
                            network.sendInt(1592,
                                this.selectedMember.ownerId);
                        }
                    }
                }
                if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                    byte[] flags = new byte[petActions.length];
                    for (int j = 0; j < flags.length; j++) {
                        flags[j] = 2;
                    }
                    // Entries 16 and 18 open only when a skill sits under the cursor. Entry 17 is
                    // always open.
                    if (this.currentItem.skills != null && this.currentItem.skills[this.cursor3] != null) {
                        flags[18] = 0;
                        flags[16] = 0;
                    }
                    flags[17] = 0;
                    setItemsStyled(menuId, petActions, flags);
                    this.busy = true;
                }
            }
            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                returnToPrevious();
            }
            // A loaded detail is shown at once. Otherwise the info request is sent and a confirm
            // dialog waits for screen 1129.
            if (IxviLix.GameCanvas.isKeyPressed(1)) {
                if ((!this.redrawNeeded) && (!this.dirty2)) {
                    this.selectedItem = player.inventory[4][this.cursor3];
                    // empty bag slot: nothing to look up
                    if (this.selectedItem == null) {
                        return;
                    }
                    if (this.selectedItem.detailLoaded) {
                        pushScreen(1129, true);
                        return;
                    }
                    // typeId counts from 1, so it is shifted down to index gridTypes. An item with
                    // typeId 1 uses gridTypes[0].
                    int typeIndex = this.selectedItem.typeId - 1;
                    int slot = this.selectedItem.slot;
                    network.requestItemInfo(typeIndex,
                        player.gridTypes[typeIndex], slot);
                    showConfirmDialog(1565, 1129, returnCode, true);
                } else if ((this.redrawNeeded) && (!this.dirty2))
                {
                    this.selectedItem = this.currentItem.options[this.cursor3];
                    // empty slot: nothing to look up
                    if (this.selectedItem == null) {
                        break;
                    }
                    if (this.selectedItem.detailLoaded) {
                        pushScreen(1129, true);
                        break;
                    }
                    showConfirmDialog(1565, 1129, returnCode, true);
                    network.requestQuestItem(this.currentItem,
                        this.cursor3, 1774);
                    break;
                }
            }
        } else {

            updateSelection2();
        }
        break;
    default:
        break;
    }
}

private void handleKeyAction(int keyCode) {
    // The filtered list is rebuilt on every call, sized to itemCapacity and filled from index 0.
    // Slots after the last match stay null, and each matching item gets refreshState once per
    // frame.
    this.itemList = new Item2[player.itemCapacity];
    int k = 0;
    if (keyCode == 1184 || keyCode == 1183 || keyCode == 1186) {

        for (int i = 0;(this.currentItem != null) && i < player.inventory[3].length; i++) {
            Item2 item;
            if ((item = player.inventory[3][i]) != null) {
                // Codes 1183 and 1184 collect category 17. Code 1186 collects category 18 only
                // when its rarity is at least currentItem.kind. The loop runs only while
                // currentItem is set.
                if (((keyCode == 1184) || (keyCode == 1183))
                    && ((item.category == 17))) {
                    item.refreshState();
                    this.itemList[k++] = item;
                }
                if ((keyCode == 1186)
                    && ((item.category == 18))
                    && (item.rarity >= this.currentItem.kind))
                {
                    item.refreshState();
                    this.itemList[k++] = item;
                }
            }
        }
    } else if (keyCode == 1187 || keyCode == 1185) {

        for (int i = 0; i < player.inventory[2].length; i++) {
            Item2 item;
            if ((item = player.inventory[2][i]) != null) {
                if (item.category == 9) {
                    // A category 9 item qualifies if it is at least as rare as cursorSprite, or if
                    // its rarity reaches currentItem.kind.
                    if (((this.cursorSprite != null && item.rarity >= this.cursorSprite.rarity))
                        || (this.currentItem != null && item.rarity >= this.currentItem.kind)) {
                        item.refreshState();
                        this.itemList[k++] = item;
                    }
                }
            }
        }
    }
    switch (state) {
    case 0:
        this.itemCounts = new int[1];
        setCursor(this.cursor3, this.pageIndex3);

        setSoftKeyLabels("菜单", "返回");
        state++;
        break;
    case 1:
        // A pending send goes out before any key handling this frame. currentItem takes precedence
        // over cursorSprite, and sendPending stays set if neither exists.
        if (sendPending) {
            if (currentItem != null) {
                // Payload is 12 bytes: 0 to 3 carry currentItem.id, 4 the zero-based type index, 5
                // its grid type, 6 the slot, 7 to 10 the uid and 11 the amount. The (byte) cast
                // keeps only the low 8 bits of amount, so 300 is sent as 44.
                byte[] flags = new byte[12];

                ByteUtil.putInt(this.currentItem.id, 4, flags, 0);
                flags[4] = (byte) (selectedItem.typeId - 1);

                flags[5] = player.gridTypes[selectedItem.typeId - 1];
                flags[6] = (byte) selectedItem.slot;
                ByteUtil.putInt(this.selectedItem.uid, 4, flags, 7);
                flags[11] = (byte) this.amount;

                network.sendBytes(1775, flags);
                sendPending = false;
                resetAll();
            } else if (cursorSprite != null) {
                // Payload is 15 bytes, two 7-byte item records and then the amount: 0 to 6 hold
                // cursorSprite (type index, grid type, slot, uid in 3 to 6), 7 to 13 hold
                // selectedItem the same way, and 14 holds the low byte of amount.
                byte[] flags = new byte[15];

                flags[0] = (byte) (cursorSprite.typeId - 1);
                flags[1] = player.gridTypes[cursorSprite.typeId - 1];
                flags[2] = (byte) this.cursorSprite.slot;
                ByteUtil.putInt(this.cursorSprite.uid, 4, flags, 3);

                flags[7] = (byte) (selectedItem.typeId - 1);
                flags[8] = player.gridTypes[selectedItem.typeId - 1];
                flags[9] = (byte) this.selectedItem.slot;
                ByteUtil.putInt(this.selectedItem.uid, 4, flags, 10);

                flags[14] = (byte) this.amount;
                network.sendBytes(1789, flags);
                sendPending = false;
                resetAll();
            }
        }
        if (!this.busy) {
            if (!this.redrawNeeded) {
                // Codes 1183 and 1184 navigate in mode 2, and all other codes use mode 0.
                if (keyCode != 1183 && keyCode != 1184) {
                    this.cursor3 = navigateCursor(
                            this.cursor3, this.itemList.length, player.gridColumns,
                            0);
                } else {
                    this.cursor3 = navigateCursor(
                            this.cursor3, this.itemList.length, player.gridColumns,
                            2);
                }
                // Slots past the filled part of itemList are null, so selectedItem can be null
                // here. The confirm and detail handlers below both test for it.
                this.selectedItem = this.itemList[this.cursor3];
            } else {
                // In the reward pane the selection is always the quest reward. Key 131072 switches
                // back to the list.
                this.selectedItem = this.currentItem.reward;
                if (IxviLix.GameCanvas.isKeyPressed(131072)) {
                    this.redrawNeeded = false;

                }
            }
            if (IxviLix.GameCanvas.isKeyPressed(69632) && this.selectedItem != null) {
                this.busy = true;
                byte[] flags = new byte[bagActions.length];
                int k1 = 0;
                for (int i = 0; i < flags.length; k1++, i++) {
                    flags[k1] = 2;
                }
                // Entry 2 opens for code 1183 and entry 1 for the other codes, and only in list
                // mode. Entry 3 is always open.
                if (!this.redrawNeeded) {
                    if (keyCode == 1183) {
                        flags[2] = 0;
                    } else {
                        flags[1] = 0;
                    }
                }
                flags[3] = 0;
                setItemsStyled(0, bagActions, flags);
                break;
            }
            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                this.cursorSprite = null;
                this.selectedItem = null;
                this.itemList = null;
                returnToPrevious();

                state = 2;
                break;
            }

            if (IxviLix.GameCanvas.isKeyPressed(1)) {
                // empty entry: nothing to look up
                if (this.selectedItem == null) {
                    break;
                }
                if (this.selectedItem.detailLoaded) {
                    pushScreen(1129, true);
                    break;
                }
                {
                    int typeIndex = this.selectedItem.typeId - 1;
                    int slot = this.selectedItem.slot;
                    network.requestItemInfo(typeIndex,
                        player.gridTypes[typeIndex], slot);
                    showConfirmDialog(1565, 1129, returnCode, true);
                    break;
                }
            }
        } else {

            updateSelection2();
        }
        break;
    default:
        break;
    }
}

private final void updateUseMenu(int action) {
    switch (state) {
    case 0:

        state++;
        setSoftKeyLabels("菜单", "返回");
        this.itemCounts = new int[1];
        this.itemCounts[0] = player.blockCount;
        this.visibleRows2 = ((this.screenHeight - 70 - 14) / this.rowHeight) - 1;
        break;
    case 1:
        // The count is read again on every frame so the list follows blocks being added or
        // removed.
        this.itemCounts[0] = player.blockCount;
        if (!this.busy) {
            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                this.detailPane = null;
                this.state = 2;
                returnToPrevious();
            }

            this.cursor3 =
                scrollCursor(this.cursor3, this.itemCounts[0], this.itemCounts[0],
                    this.visibleRows2, null, (byte) 1, true, false, false);

            // If the block count shrank below the cursor, the cursor is clamped to the last block.
            // With no blocks the frame ends before blocks is indexed.
            if (player.blocks != null && this.cursor3 > player.blockCount - 1) {
                if (player.blockCount <= 0) {
                    return;
                }

                this.cursor3 = player.blockCount - 1;
            }

            detailPane = player.blocks[this.cursor3];
            if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                this.busy = true;
                byte[] flags = new byte[itemActions.length];
                // The two branches use opposite defaults. For 1221 all entries start at 0 and only
                // the listed ones become 2, while the other action starts at 2 and opens entries 0
                // and 1.
                if (action == 1221) {
                    flags[0] = 2;
                    if (this.detailPane.hasExtra) {
                        flags[2] = 2;
                    } else {
                        flags[3] = 2;
                    }
                } else {
                    for (int i = 0; i < flags.length; i++) {
                        flags[i] = 2;
                    }
                    flags[0] = 0;
                    flags[1] = 0;
                }

                setItemsStyled(this.menuId, itemActions, flags);
            }
            // A block that has records first shows dialog 1906 and sends its id with 1905. A block
            // without records opens 1222 directly.
            if (IxviLix.GameCanvas.isKeyPressed(1) && this.detailPane != null) {
                if (this.detailPane.records != null) {
                    showDialog(1906, 1222, returnCode);
                    network.sendInt(1905,
                        this.detailPane.blockId);
                    break;
                }
                openScreen(1222);
                break;
            }
        } else {

            updateSelection2();
        }
        break;
    default:
        break;
    }
}

private void updateTargetMenu(int action) {
    switch (state) {
    case 0:
        this.itemCounts = new int[1];
        this.itemCounts[0] = 11;
        // One offset per row, matching the 11 entries counted above.
        this.rowOffsets2 = new int[11];
        setCursor(this.cursor3, this.pageIndex3);

        if (action == 1222)
            setSoftKeyLabels("菜单", "返回");
        else {
            // Only action 1222 gets a left soft key label, which matches the check on confirm
            // below.
            setSoftKeyLabels((String) null, "返回");
        }
        this.redrawNeeded = false;
        this.scrollOffset = 0;
        this.bottomIndex = (this.rowsVisible - 1);
        state++;
        break;
    case 1:
        if (!this.busy) {
            if (this.needsScroll == true) {
                this.cursor3 = adjustByKeyState(this.cursor3, 1);
            }
            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                returnToPrevious();
                detailPane = null;
                state = 2;
                break;
            }
            if (IxviLix.GameCanvas.isKeyPressed(69632) && action == 1222) {
                byte[] flags = new byte[itemActions.length];
                int i, j = 0;
                for (i = 0; i < flags.length; j++, i++) {
                    flags[j] = 2;
                }
                if (detailPane.hasExtra) {
                    flags[3] = 0;
                } else {
                    flags[2] = 0;
                }
                flags[4] = 0;
                flags[6] = 0;
                setItemsStyled(this.menuId, itemActions, flags);
                this.busy = true;
                break;
            }
        } else {

            updateSelection2();
        }
        break;
    default:
        break;
    }
}

private void updateGridMenu() {
    switch (state) {
    case 0:
        this.itemCounts = new int[1];
        this.itemCounts[0] = 8;
        setCursor(this.cursor3, 0);

        setSoftKeyLabels("菜单", "返回");
        this.redrawNeeded = false;
        this.scrollOffset = 0;
        this.visibleRows2 = 4;
        // Screens taller than 320 show 5 rows and screens taller than 380 show 6, so a 400-pixel
        // screen shows 6.
        if (this.screenHeight > 320) {
            this.visibleRows2 = 5;
        }
        if (this.screenHeight > 380) {
            this.visibleRows2 = 6;
        }
        state++;
        break;
    case 1:
        if (!this.busy) {
            // itemCounts holds a single entry here, so pageIndex3 has to be 0.
            this.cursor3 =
                scrollCursor(this.cursor3, this.itemCounts[this.pageIndex3],
                    this.itemCounts[this.pageIndex3], this.visibleRows2, null,
                    (byte) 1, false, false, false);
            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                returnToPrevious();
            }
            if (IxviLix.GameCanvas.isKeyPressed(4096)) {
                setItems(this.menuId, cropActions);
                this.busy = true;
            }
            if (IxviLix.GameCanvas.isKeyPressed(65536)) {
                // Payload is 5 bytes: the block id in 0 to 3, then the record id at the cursor in
                // byte 4.
                byte[] dataBuffer = new byte[5];
                ByteUtil.putInt(
                    this.detailPane.blockId, 4, dataBuffer, 0);
                dataBuffer[4] =
                    this.detailPane.records[this.cursor3].id;
                network.sendBytes(1914, dataBuffer);
                break;
            }
        } else {

            updateSelection2();
        }
        break;
    default:
        break;
    }
}

private void updateCraftMenu() {
    switch (state) {
    case 0:
        this.itemCounts = new int[1];
        this.itemCounts[0] = 2;
        setCursor(this.cursor3, 0);

        setSoftKeyLabels("菜单", "返回");
        state++;
        break;
    case 1:
        if (!this.busy) {
            this.cursor3 =
                moveCursor(this.cursor3, this.itemCounts[this.pageIndex3],
                    (byte) 1, false);
            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                this.namedBlock = null;
                this.inheritedItem = null;
                returnToPrevious();
            }
            if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                byte[] flags = new byte[inheritActions.length];
                // Entries default to 0. Entry 1 becomes 1 unless both namedBlock and inheritedItem
                // are set.
                if ((this.namedBlock == null) || (this.inheritedItem == null)) {
                    flags[1] = 1;
                }
                setItemsStyled(this.menuId, inheritActions, flags);
                this.busy = true;
                break;
            }
        } else {

            updateSelection2();
        }
        break;
    default:
        break;
    }
}
}
