package unnamed;

import IxviLix.KeyInput;

// Menu screen state and the step-driven update handlers for its crafting, market,
// teleport and member sub-menus.
public final class MenuScreen extends GameTexts implements Runnable {

    public static int tickCount = 0;

    public static String inputText = "";

    public static String statusText2 = "";

    public static boolean paused = false;

    public static boolean firstRun = true;

    public static int loadStep = 0;

    public static byte[] tabFlags = {0, 0, 0, 0, 1, 1, 1, 1};

    public static String noticeText;

    public static int errorCode = 0;

    public static Thread worker;

    public static short screenHeight;

    public static short screenWidth;

    public static int minRowHeight = 25;

    public static String[] messageLines = null;

    public static byte[] resourceData = null;

    public static int panelWidth = 290;

    public static SpriteSheet fonts;
    public static SpriteSheet fontSet;
    public static SpriteSheet iconSheet;

    public int cursorX = 0;

    public String statusText = null;

    public int cursorY = 0;

    public short flagBits = 0;

    public static boolean connected = false;

    public byte mode = 0;

    public int posX = 0;

    // current step of the active sub-menu's update handler
    public static byte step = 0;

    public static int slotDialogBase = 0;

    private int lastSelected = 0;

    public int cursor3 = 0;

    public int[] offsets = null;

    public int[] itemCounts = null;

    private int[] indexes = null;

    public int pageIndex3 = 0;

    private long amount = 0L;

    public boolean dirty2 = false;

    private boolean redrawNeeded = false;

    private int currentPage = 0;

    public int scrollOffset = 0;

    private int menuId = 0;

    private int actionCode = 0;

    private boolean busy = false;

    public static boolean confirmed = false;

    public byte activeMode = 0;
    public byte actionType = 0;

    public static PacketSender network;
    public static HeroUnit player;

    public DataList dialog = null;

    public Item2 selectedItem = null;

    public String title = null;

    public byte pageSize = 100;

    public byte pageSize2 = 0;

    public boolean listReady = false;

    public byte[] cachedPacket = null;

    private String pendingText = null;

    private short guildId = 0;

    DataList memberList = null;

    DataList copyFlags = null;
    DataList copyRequesters = null;

    DataList copyMembers = null;

    public int targetId = 0;

    public LabeledCode[] objects = null;

    public Item2 shownItem = null;

    public byte menuKind = 0;

    public EntryGroup[] categories;

    public byte columns = 0;

    public byte categoryIndex = 0;

    private byte maxVisibleRows2 = 0;

    private short firstVisibleRow;

    public byte[] rowOffsets = null;

    private byte focusCategory = 0;

    public Recipe craftRecipe = null;

    private boolean canCraft = false;

    private boolean craftFlag = false;

    public static TreeNode currentState = null;

    private byte pendingAction = -1;

    public int visibleRows2;

    boolean craftDone;
    boolean crafting;
    String craftText;

    /**
     * Runs one tick of the recipe list. When menuKind is 1 it is a grid paged by category and
     * returns early; any other kind uses a category tab bar over an entry list. Step 0 builds the
     * counts and step 1 handles keys.
     */
    private void updateState() {
        if (this.menuKind == 1) {
            MenuScreen menu = this;
            switch (step) {
            case 0:
                // One count per category, so itemCounts[pageIndex3] always bounds cursor3 inside
                // the current category.
                menu.itemCounts = new int[menu.categories.length];
                for (int idx = 0; idx < menu.itemCounts.length; idx++) {
                    menu.itemCounts[idx] = menu.categories[idx].count;
                }

                menu.setCursor(menu.cursor3, menu.pageIndex3);
                setSoftKeyLabels("菜单", "返回");
                step ++;
                break;
            case 1:
                if (menu.busy) {
                    menu.updateSelection2();
                    break;
                }

                int previousCursor = menu.cursor3;
                menu.cursor3 = menu.navigateCursor(menu.cursor3, menu.itemCounts[menu.pageIndex3], menu.columns, 4);

                // Moving past the last cell goes to cell 0 of the next category. At the last
                // category the move is undone.
                if (menu.cursor3 >= menu.itemCounts[menu.pageIndex3]) {
                    if (menu.pageIndex3 < menu.itemCounts.length - 1) {
                        menu.pageIndex3 ++;
                        menu.cursor3 = 0;
                    } else {
                        menu.cursor3 = previousCursor;
                    }
                } else if (menu.cursor3 < 0) {
                    if (menu.pageIndex3 > 0) {
                        menu.pageIndex3 --;
                        // Moving back lands on the first cell of the last row of the previous
                        // category. With 7 entries and 3 columns that is (7-1)/3*3 = 6.
                        menu.cursor3 = (menu.itemCounts[menu.pageIndex3] - 1) / menu.columns * menu.columns;
                    } else {
                        menu.cursor3 = previousCursor;
                    }
                }
                // Row of the cursor within its category.
                menu.currentPage = menu.cursor3 / menu.columns;


                // rowOffsets[pageIndex3] is the category's first row in the combined list, so the
                // sum is an absolute row. The window scrolls one row at a time to keep it visible.
                // With offset 4, row 2, firstVisibleRow 3 and 3 visible rows: 6-3 = 3 >= 3, so
                // firstVisibleRow becomes 4.
                if (menu.currentPage + menu.rowOffsets[menu.pageIndex3] - menu.firstVisibleRow >= menu.maxVisibleRows2) {
                    menu.firstVisibleRow ++;
                }
                if (menu.currentPage +
                    menu.rowOffsets[menu.pageIndex3] < menu.firstVisibleRow) {
                    menu.firstVisibleRow --;
                }

                // Cells can be null, so only a filled cell passes its head item to sendGoods.
                if (KeyInput.isKeyPressed(1) &&
                    menu.categories[menu.pageIndex3].entries[menu.cursor3] != null) {
                    menu.selectedItem = (menu.categories[menu.pageIndex3].entries[menu.cursor3]).head;

                    menu.sendGoods(menu.selectedItem);
                }
                if (KeyInput.isKeyPressed(69632)) {
                    menu.craftRecipe = menu.categories[menu.pageIndex3].entries[menu.cursor3];
                    menu.setItems(menu.menuId, craftActions);
                    // While busy is set, step 1 only forwards to updateSelection2 and skips
                    // navigation.
                    menu.busy = true;
                }

                if (KeyInput.isKeyPressed(262144)) {
                    // Both scroll values are reset so the list starts at the top on the next
                    // entry.
                    ByteUtil.scrollTick = 0;
                    menu.firstVisibleRow = 0;

                    menu.returnToPrevious();

                }
                break;
            }
            return;
        }
        switch (step) {
        case 0: {
            // dirty2 set means the focus is on the category tab bar, not on the entries.
            // redrawNeeded follows it.
            this.dirty2 = true;
            this.redrawNeeded = true;

            byte mappedType = getMappedTypeB(this.pageIndex3);

            this.focusCategory = -1;
            if (this.menuKind == 1) {
                for (int idx = 0; idx < this.categories.length; idx++) {
                    if (this.categories[idx].kind == mappedType) {
                        this.focusCategory = (byte) idx;
                        break;
                    }
                }
            } else {
                this.focusCategory = (byte) this.pageIndex3;
            }
            setCursor(this.cursor3, this.pageIndex3);
            // The state is saved after the set-up and again at the end of every tick, so the
            // cursor and tab survive leaving this screen.
            saveState(MenuScreen.currentState);

            setSoftKeyLabels("确定", "返回");
            step ++;
        }
        break;
        case 1: {
            if (this.busy) {
                updateSelection2();
                break;
            }
            // With focus on the tab bar the keys move pageIndex3; otherwise they move cursor3
            // within the focused category.
            if (!this.dirty2) {
                int entryCount = this.categories[this.focusCategory].entries.length;
                if (this.menuKind == 1) {
                    this.cursor3 = navigateCursor(this.cursor3, entryCount, player.activeLevel, 3);
                } else {
                    this.cursor3 = navigateCursor(this.cursor3, entryCount, player.activeLevel, 0);
                }
            } else {
                if (this.menuKind == 1) {
                    this.pageIndex3 = moveCursor(true, this.pageIndex3);
                } else {
                    this.pageIndex3 = moveCursor(this.pageIndex3, this.categories.length, (byte) 1, true);
                }
            }

            int count = 0;
            this.focusCategory = -1;

            if (this.menuKind == 1) {
                byte mappedType = getMappedTypeB(this.pageIndex3);

                for (int idx = 0; idx < this.categories.length; idx++) {
                    if (this.categories[idx].kind == mappedType) {
                        count = this.categories[idx].count;
                        this.focusCategory = (byte) idx;
                        break;
                    }
                }
            } else {
                count = this.categories[this.pageIndex3].count;
                this.focusCategory = (byte) this.pageIndex3;
            }

            if (KeyInput.isKeyPressed(1) &&
                this.categories[this.focusCategory].entries[this.cursor3] != null) {
                this.selectedItem = (this.categories[this.focusCategory].entries[this.cursor3]).head;

                sendGoods(this.selectedItem);
            }

            // Confirm opens the craft actions only for an entry inside the category's count. On
            // the tab bar it moves focus into a non-empty category.
            if (KeyInput.isKeyPressed(69632)) {
                if (!this.dirty2 && this.cursor3 < count) {
                    if (this.menuKind == 1) {
                        setItems(this.menuId, craftActions);
                    } else {
                        setItems(this.menuId, startCraftActions);
                    }

                    this.busy = true;
                    this.craftRecipe = (this.categories[this.focusCategory].entries[this.cursor3]);
                } else if (this.dirty2 && count != 0) {
                    // Entering the list leaves a single count, taken from player.labels, and puts
                    // the cursor at 0.
                    this.redrawNeeded = false;
                    this.dirty2 = false;
                    this.itemCounts = new int[1];
                    this.itemCounts[0] = player.labels;
                    setCursor(0, this.pageIndex3);
                }
            }
            if (KeyInput.isKeyPressed(262144)) {
                // Back from the list returns to the tab bar with the cursor on the current tab.
                // Back from the tab bar leaves the screen.
                if (!this.dirty2) {
                    this.redrawNeeded = true;
                    this.dirty2 = true;
                    this.cursor3 = this.pageIndex3;
                    break;
                }
                this.categoryIndex = 0;

                returnToPrevious();

            }
            break;
        }
        }
        saveState(MenuScreen.currentState);
    }

    /**
     * Works out whether the player's bags hold every material of craftRecipe. memberIds[i]
     * collects the usable count of members[i], and any shortfall clears canCraft.
     */
    private void checkMaterials() {
        switch (step) {
        case 0: {
            this.craftText = "";
            this.craftDone = false;
            this.canCraft = true;

            int memberCount = this.craftRecipe.members.length;

            // Tallies are zeroed first because the loop below only adds to them.
            for (int idx = 0; idx < this.craftRecipe.memberIds.length; idx++) {
                this.craftRecipe.memberIds[idx] = 0;
            }

            for (int idx = 0; idx < memberCount; idx++) {
                int groupIdx;

                // bagType is 1-based. A value of 0 or one past the bag groups clears canCraft and
                // leaves the tally at 0.
                if ((groupIdx = this.craftRecipe.members[idx].bagType - 1) < 0 || groupIdx >= player.bags.length) {
                    this.canCraft = false;
                } else {
                    for (int slotIdx = 0; slotIdx < player.bagSizes[groupIdx]; slotIdx++) {
                        if (player.bags[groupIdx][slotIdx] != null &&
                            (player.bags[groupIdx][slotIdx]).itemId == (this.craftRecipe.members[idx]).itemId) {
                            // With craftFlag set, bound and unbound stacks both count. Otherwise
                            // only unbound stacks do.
                            if (this.craftFlag) {
                                this.craftRecipe.memberIds[idx] += player.bags[groupIdx][slotIdx].count;
                            } else if (!player.bags[groupIdx][slotIdx].bound) {
                                this.craftRecipe.memberIds[idx] += player.bags[groupIdx][slotIdx].count;
                            }
                        }
                    }
                }
                // Stacks of 3 and 1 against a need of 5 give 4 < 5, so crafting is refused.
                if (this.craftRecipe.memberIds[idx] < this.craftRecipe.members[idx].count) {
                    this.canCraft = false;
                }
            }
            // The notice shown depends on craftFlag, the same rule the tally used.
            if (this.craftFlag) {
                addMenuItem("优先使用绑定材料打造装备，绑定装备将无法交易！",
                              (byte) 1, 0);
            } else {
                addMenuItem("只使用非绑定材料打造装备，装备可以交易，若无非绑定材料则无法打造！",
                              (byte) 1, 0);
            }
            setSoftKeyLabels("菜单", "返回");
            this.crafting = false;
            step ++;
            return;
        }
        case 1: {
            if (this.busy) {
                updateSelection2();
                return;
            }
            // While redrawNeeded is set the cursor does not move until key 131072 releases it at
            // 0.
            if (this.redrawNeeded) {

                if (KeyInput.isKeyPressed(131072)) {
                    this.redrawNeeded = false;
                    this.cursor3 = 0;
                }
            } else {
                // Six cells in rows of three.
                this.cursor3 = navigateCursor(this.cursor3, 6, 3, 3);
            }

            if (KeyInput.isKeyPressed(69632) && !this.crafting) {
                if (this.menuKind == 1) {
                    setItems(this.menuId, synthActions);
                } else {
                    setItems(this.menuId, startSynthActions);
                }

                this.busy = true;
            }
            if (KeyInput.isKeyPressed(1)) {
                // Cells past the material list select the recipe's head item.
                if (this.cursor3 >= this.craftRecipe.members.length) {
                    this.selectedItem = this.craftRecipe.head;
                } else {
                    this.selectedItem = this.craftRecipe.members[this.cursor3];
                }
                sendGoods(this.selectedItem);
            }
            if (KeyInput.isKeyPressed(262144)) {
                // There is no case 2 here, so this handler does nothing more after going back.
                step = 2;

                returnToPrevious();
            }
            break;
        }
        }
    }

    private void searchItems() {
        switch (step) {
        case 0: {
            // A single list holding one entry per tradeActions item.
            this.itemCounts = new int[1];
            this.indexes = new int[1];
            this.itemCounts[0] = tradeActions.length;
            this.indexes[0] = tradeActions.length;
            step ++;
            return;
        }
        case 1: {
            // The cursor is clamped to the list. Any move restarts ByteUtil.scrollTick.
            int previousCursor = this.cursor3;
            this.cursor3 = adjustByKeyState(this.cursor3, 1);
            if (this.cursor3 < 0) {
                this.cursor3 = 0;
            }
            if (this.cursor3 >= this.itemCounts[0]) {
                this.cursor3 = this.itemCounts[0] - 1;
            }
            if (previousCursor != this.cursor3) {
                ByteUtil.scrollTick = 0;
            }
            if (KeyInput.isKeyPressed(262144)) {
                // Leaving discards the market data and sets every request id to -1, the value
                // later checks read as no request pending.
                player.market = null;
                for (int idx = 0; idx < player.requestIds.length; idx++) {
                    player.requestIds[idx] = -1;
                }
                returnToPrevious();
            }
            if (KeyInput.isKeyPressed(69632)) {
                switch (this.cursor3) {
                case 0: {
                    int inputType = 19;
                    String searchLabel = "搜索物品";
                    openInput(searchLabel, (byte) inputType, null);
                    return;
                }
                case 1: {
                    // The first market status value decides which screen opens.
                    int screenCode = 1126;
                    if (player.market != null && player.market.status[0] == 100) {
                        screenCode = 1231;
                    }

                    // With no market data yet, the dialog is shown and the first page is
                    // requested. The reply id is kept in slot cursor3-1, which is 0 here.
                    if (player.market == null) {
                        showDialog(1662, screenCode, 1160);

                        byte[] reqData = new byte[4];
                        reqData[1] = 1;
                        reqData[2] = 1;
                        byte[] response = network.sendRequest((short) this.targetId, player.resultCode, reqData, 1661);
                        player.requestIds[this.cursor3 - 1] = response[5];

                        return;
                    }
                    switchScreen(screenCode);
                    return;
                }
                case 2:
                case 3:
                    // Cursor rows 2 and 3 stand for market tabs 1 and 2. A tab that already has a
                    // count opens directly; otherwise its first page is fetched and awaited.
                    if (player.market != null && (player.market.totals[this.cursor3 - 1]) != 0) {
                        changeScreen(1205, false, 0, 0, this.cursor3 - 1, false, false, false);
                        return;
                    } else {

                        byte[] reqData = new byte[10];
                        int textHeight = fonts.images[46].getHeight();

                        int row1Height = (MenuScreen.minRowHeight > textHeight) ? MenuScreen.minRowHeight : textHeight;

                        int searchBarHeight = fonts.images[143].getHeight();
                        // Rows that fit below the header and four fixed rows. With height 320, a
                        // 20-pixel bar and 25-pixel rows: (320-60-22-100)/25 = 5. pageSize2 is
                        // then 100/5 = 20.
                        this.visibleRows2 = (byte) ((screenHeight - 60 - (searchBarHeight + 2) - row1Height * 4) / row1Height);
                        this.pageSize2 = (byte) (this.pageSize / this.visibleRows2);
                        if (player.market != null) {
                            // Bytes 0-1 carry the page number. Without market data only byte 1 is
                            // set to 1.
                            ByteUtil.writeInt((player.market.pages[this.cursor3 - 1]),
                                         2, reqData, 0);
                        } else {
                            reqData[1] = 1;
                        }


                        // Items per request, pageSize2*visibleRows2, for example 20*5 = 100. It
                        // must stay within a byte.
                        reqData[2] = (byte) (this.pageSize2 * this.visibleRows2);
                        reqData[3] = 1;

                        // Byte 9 marks tab 1 and byte 8 marks tab 2. The reload in manageItemSlots
                        // builds the same layout.
                        if (this.cursor3 == 2) {
                            reqData[9] = 1;
                        } else if (this.cursor3 == 3) {
                            reqData[8] = 1;
                        }
                        byte[] response = network.sendRequest((short) this.targetId, player.resultCode, reqData, 1661);
                        network.waitResponse(1661, response[5], response, 30000);
                        player.requestIds[this.cursor3 - 1] = response[5];
                        changeScreen(1205, false, 0, 0, this.cursor3 - 1, false, false, false);
                    }
                    break;
                }
            }
            break;
        }
        }
    }

    private void manageItemSlots() {
        switch (step) {
        case 0: {
            this.itemCounts = new int[marketActions.length];
            // offsets is kept across entries, so each tab remembers its cursor. itemCounts is
            // rebuilt every time.
            if (this.offsets == null) {
                this.offsets = new int[marketActions.length];
            }

            this.lastSelected = this.cursor3;
            setCursor(this.cursor3, this.pageIndex3);
            int rowHeight = fontSet.images[0].getHeight() + 2;
            int row1Height = (minRowHeight > rowHeight) ? minRowHeight : rowHeight;

            int searchBarHeight = fonts.images[143].getHeight();
            this.visibleRows2 = (byte) ((screenHeight - 60 - (searchBarHeight + 2) - 4 * minRowHeight) / row1Height);

            if (player.market != null) {
                for (int idx = 0; idx < this.offsets.length; idx++) {
                    this.itemCounts[idx] = player.market.totals[idx];
                    // A tab opened on a later page starts its cursor at that page's first item.
                    // Page 3 with 5 rows and 20 screens per page gives (3-1)*5*20 = 200.
                    if (this.offsets[idx] == 0 && player.market.pages[idx] > 1) {
                        this.offsets[idx] = (player.market.pages[idx] - 1) * this.visibleRows2 * this.pageSize2;
                    }
                    if (idx == this.pageIndex3) {
                        // The scroll is aligned to a whole screen: offset 203 with 5 rows gives
                        // 200.
                        this.scrollOffset = this.offsets[idx] / this.visibleRows2 * this.visibleRows2;
                    }
                }
            }
            setSoftKeyLabels("菜单", "返回");
            step ++;
            return;
        }
        case 1: {
            if (player.market != null) {
                System.arraycopy(player.market.totals, 0, this.itemCounts, 0, this.offsets.length);
            }

            DataList slotList = null;


            SaveSlot selectedSlot = null;


            if (player.market != null) {

                // Tabs 0, 1 and 2 show the own, search and watch lists. A null list has not been
                // loaded yet.
                if (this.pageIndex3 == 0) {
                    slotList = player.market.ownList;
                } else if (this.pageIndex3 == 1) {
                    slotList = player.market.searchList;
                } else if (this.pageIndex3 == 2) {
                    slotList = player.market.watchList;
                }
                if (slotList != null && slotList.size != 0) {

                    // A list holds only the loaded page, so the cursor is taken modulo the page
                    // size. Cursor 203 with 100 items per page selects item 3.
                    selectedSlot = (SaveSlot) slotList.items[this.cursor3 %
                                               (this.pageSize2 * this.visibleRows2)];
                }
            }

            // A confirmed action 55 sends the slot's owner id and amount as two 4-byte values
            // before everything is reset.
            if (MenuScreen.confirmed) {

                if (this.actionType == 55) {
                    byte[] reqData = new byte[8];
                    ByteUtil.writeInt((selectedSlot.ownerId),
                                 4, reqData, 0);
                    ByteUtil.writeInt(this.amount, 4, reqData, 4);

                    network.sendRequest((short) this.targetId, player.resultCode, reqData, 1665);
                }


                resetAll();
            }
            // A pending action is sent at most once and cleared on this same tick.
            if (this.pendingAction != -1) {
                if (this.pendingAction == 1) {

                    byte[] reqData = new byte[4];
                    ByteUtil.writeInt(selectedSlot.ownerId, 4, reqData, 0);

                    if (this.actionCode == 0) {
                        network.sendRequest((short) this.targetId, player.resultCode, reqData, 1664);
                    } else if (this.actionCode == 5) {
                        network.sendRequest((short) this.targetId, player.resultCode, reqData, 1667);
                    }

                }

                this.pendingAction = -1;
            }

            if (player.market != null) {
                this.itemCounts[this.pageIndex3] = player.market.totals[this.pageIndex3];
            }

            // The sends above run before this check, so they still go out while a sub-menu is
            // open.
            if (this.busy) {
                updateSelection2();
                break;
            }
            if (KeyInput.isKeyPressed(262144)) {
                this.scrollOffset = 0;
                returnToPrevious();
            }
            // Without market data only the back key works.
            if (player.market == null) {
                break;
            }
            this.pageSize2 = (byte) (this.pageSize / this.visibleRows2);
            int changedIdx = -1;

            int previousPage = this.pageIndex3;
            this.pageIndex3 = moveCursor(this.pageIndex3, this.itemCounts.length, (byte) 2, true);

            // Switching tabs restores the cursor saved for that tab.
            this.cursor3 = this.offsets[this.pageIndex3];

            if (previousPage != this.pageIndex3) {
                this.scrollOffset = this.cursor3 / this.visibleRows2 * this.visibleRows2;
            }

            // no list loaded and no request pending for this tab: request its page
            if (slotList == null && (player.requestIds[this.pageIndex3]) == -1) {
                changedIdx = this.pageIndex3;
            }

            if (changedIdx == -1) {
                scrollCursor(this.cursor3, this.itemCounts[this.pageIndex3], this.itemCounts[this.pageIndex3], this.visibleRows2, null, (byte) 1, false, false, false);


                // Stepping back across a page start loads the previous page. With 100 items per
                // page, 100 to 99 gives 99 % 100 = 99.
                if (adjustByKeyState(0, 1) < 0 && this.cursor3 > 0) {
                    this.offsets[this.pageIndex3] = --this.cursor3;
                    if (this.cursor3 % (this.visibleRows2 * this.pageSize2) == this.visibleRows2 * this.pageSize2 - 1) {

                        player.market.pages[this.pageIndex3]--;
                        changedIdx = this.pageIndex3;
                    }
                }
                // Stepping forward onto a page start, such as 99 to 100, loads the next page.
                if (adjustByKeyState(0, 1) > 0 && this.cursor3 < this.itemCounts[this.pageIndex3] - 1) {
                    this.offsets[this.pageIndex3] = ++this.cursor3;
                    if (this.cursor3 % (this.visibleRows2 * this.pageSize2) == 0) {

                        (player.market.pages[this.pageIndex3])++;
                        changedIdx = this.pageIndex3;
                    }
                }
                // Key 2048 jumps back one screen. Landing before the current page start loads the
                // previous page.
                if (KeyInput.isKeyPressed(2048) && this.cursor3 / this.visibleRows2 > 0) {
                    this.offsets[this.pageIndex3] = this.cursor3 -= this.visibleRows2;
                    if (this.cursor3 < this.visibleRows2 * this.pageSize2 *
                        (player.market.pages[this.pageIndex3] - 1)) {

                        player.market.pages[this.pageIndex3]--;
                        changedIdx = this.pageIndex3;
                    }
                }
                // Key 1024 jumps forward one screen, clamped to the last item.
                if (KeyInput.isKeyPressed(1024) && this.cursor3 / this.visibleRows2 < (this.itemCounts[this.pageIndex3] - 1) / this.visibleRows2) {
                    this.cursor3 += this.visibleRows2;
                    if (this.cursor3 > this.itemCounts[this.pageIndex3] - 1) {
                        this.cursor3 = this.itemCounts[this.pageIndex3] - 1;
                    }
                    this.offsets[this.pageIndex3] = this.cursor3;
                    if (this.cursor3 > this.visibleRows2 * this.pageSize2 * player.market.pages[this.pageIndex3]) {

                        player.market.pages[this.pageIndex3]++;
                        changedIdx = this.pageIndex3;
                    }
                }

                this.scrollOffset = this.cursor3 / this.visibleRows2 * this.visibleRows2;

                if (KeyInput.isKeyPressed(1)) {
                    this.selectedItem = selectedSlot;
                    // Details not loaded yet are requested by owner id behind a dialog. Otherwise
                    // the detail screen opens at once.
                    if (!this.selectedItem.detailLoaded) {

                        byte[] slotData = ByteUtil.toBytes((long) selectedSlot.ownerId, 4);
                        showConfirmDialog(1565, 1129, slotDialogBase, true);
                        network.sendRequest((short) this.targetId, player.resultCode, slotData, 1672);
                    } else {

                        pushScreen(1129, true);
                    }
                }
            }
            // A page change clears that tab's list so it shows as unloaded until the reply
            // arrives. Tab 0 uses a 4-byte request and reuses cachedPacket when set; tabs 1 and 2
            // use the 10-byte form.
            if (changedIdx != -1) {
                byte[] reqData = null;
                if (changedIdx == 0) {
                    if (this.cachedPacket == null) {
                        reqData = new byte[4];

                    } else {
                        reqData = this.cachedPacket;
                    }

                    ByteUtil.writeInt((player.market.pages[changedIdx]), 2, reqData, 0);
                    reqData[2] = (byte) (this.pageSize2 * this.visibleRows2);
                    player.market.ownList = null;
                } else if (changedIdx == 1 || changedIdx == 2) {
                    reqData = new byte[10];
                    this.pageSize2 = (byte) (this.pageSize / this.visibleRows2);
                    ByteUtil.writeInt((player.market.pages[changedIdx]),
                                 2, reqData, 0);
                    reqData[2] = (byte) (this.pageSize2 * this.visibleRows2);
                    reqData[3] = 1;

                    if (changedIdx == 1) {
                        reqData[9] = 1;
                        player.market.searchList = null;
                    } else if (changedIdx == 2) {
                        reqData[8] = 1;
                        player.market.watchList = null;
                    }
                }
                // Only one request per tab at a time. The reply id stays in requestIds until it is
                // reset to -1.
                if ((player.requestIds[changedIdx]) == -1) {
                    byte[] response = network.sendRequest((short) this.targetId, player.resultCode, reqData, 1661);
                    network.waitResponse(1661, response[5], response, 30000);
                    player.requestIds[changedIdx] = response[5];
                    this.listReady = false;
                }
            }
            if (KeyInput.isKeyPressed(69632)) {
                this.busy = true;

                // Entries set to 2 are styled apart by setItemsStyled. The set depends on the tab,
                // and an empty own list also marks the first three.
                byte[] mask = new byte[auctionActions.length];
                if (this.pageIndex3 == 0) {
                    mask[5] = 2;
                    if (player.market.totals[this.pageIndex3] == 0) {
                        mask[0] = mask[1] = 2;
                        mask[2] = 2;
                    }
                } else if (this.pageIndex3 == 1) {
                    mask[0] = mask[1] = 2;
                    mask[3] = 2;
                    mask[5] = 2;
                } else if (this.pageIndex3 == 2) {
                    mask[0] = mask[1] = 2;
                    mask[3] = 2;
                }

                setItemsStyled(0, auctionActions, mask);
            }
        }
        }
    }

    private void updateTeleport() {
        switch (step) {
        case 0: {
            this.itemCounts = new int[1];
            this.itemCounts[0] = this.objects.length;
            this.lastSelected = this.cursor3;
            setCursor(0, 0);
            setSoftKeyLabels("传送", "返回");
            step ++;
            return;
        }
        case 1: {
            if (this.busy) {
                updateSelection2();
                break;
            }

            // One list covering all teleport objects.
            this.cursor3 = moveCursor(this.cursor3, this.itemCounts[this.pageIndex3], (byte) 1, true);

            if (KeyInput.isKeyPressed(262144)) {

                this.dialog = null;
                requestScreen(1100);
            }

            if (KeyInput.isKeyPressed(69632)) {

                this.busy = true;
                setItems(this.menuId, teleportActions);
                return;
            }
            break;
        }
        }
    }

    /**
     * Drops every member-list reference so the next entry starts with no selection.
     */
    private void resetSelection() {
        this.pendingText = null;
        this.guildId = 0;
        this.memberList = null;
        this.copyFlags = null;
        this.copyRequesters = null;
        this.copyMembers = null;
    }

    private void updateSlotMenu() {
        switch (step) {
        case 0: {
            this.itemCounts = new int[1];
            // One row past the members. The mask below treats it apart from member rows.
            this.itemCounts[0] = this.memberList.size + 1;
            this.lastSelected = this.cursor3;
            setCursor(0, 0);
            setSoftKeyLabels("菜单", "返回");
            step ++;
            return;
        }
        case 1: {
            if (this.busy) {
                updateSelection2();
                break;
            }

            this.cursor3 = moveCursor(this.cursor3, this.itemCounts[this.pageIndex3], (byte) 1, true);

            if (KeyInput.isKeyPressed(262144)) {
                resetSelection();
                // There is no case 2 here, so the handler stays idle until step is reset.
                step = 2;
                requestScreen(1100);
            }
            if (KeyInput.isKeyPressed(69632)) {
                this.busy = true;

                byte[] mask = new byte[copyActions.length];
                if (this.cursor3 == this.itemCounts[0] - 1) {
                    mask[1] = mask[2] = 2;
                } else {
                    mask[0] = 2;
                }

                setItemsStyled(this.menuId, copyActions, mask);
                return;
            }
            break;
        }
        }
    }

}
