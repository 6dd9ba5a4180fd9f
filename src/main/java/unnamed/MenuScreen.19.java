package unnamed;
import javax.microedition.midlet.MIDlet;

/**
 * Screen handler for the market, storage, selection, event-list and confirm views. Most state is
 * static, so it is shared by every instance and survives a screen change.
 */
public final class MenuScreen extends GameTexts implements Runnable {
    public static int currentState = 0;
    public static String statusText = "";
    public static String promptText = "";
    public static boolean enabled = false;
    public static boolean visible = true;
    public static int counter = 0;
    public static byte[] slotFlags = {0, 0, 0, 0, 1, 1, 1, 1};
    public static String titleText;
    public Meta[] items;
    public static short statsX;
    public static MIDlet midlet;
    public static int lineHeight = 25;
    public static String[] optionLabels = null;
    public static String[] labelNames = null;
    public static byte[] typeCodes = null;
    public static byte[] valueCodes = null;
    public static int panelHeight = 290;
    public static SpriteSheet spriteSheet;
    public FormPanel panel = null;
    public int highlightIndex = -1;
    /**
     * Phase shared by all handlers: 0 builds the view and advances, 1 handles input each tick, and
     * any other value matches no case, so the handler does nothing.
     */
    public static byte step = 0;
    public static int defaultParam = 0;
    public int cursorPos = 0;
    public int[] itemCounts = null;
    public int startRow = 0;
    private long amount = 0L;
    public boolean showingList = false;
    private boolean redrawNeeded = false;
    private int focusIndex = 0;
    public int scrollOffset = 0;
    private int bottomIndex = 0;
    private byte direction = 1;
    private int menuId = 0;
    private int lastSoftkey = 0;
    private boolean menuOpen = false;
    private boolean dirty = false;
    public static boolean confirmed = false;
    public static PacketSender pSender;
    public static HeroUnit player;
    public static long clockMillis;
    public Item2 selectedItem = null;
    private String descText = null;
    public Bundle cursor2 = null;
    public int[] buttonIds = null;
    public Item2[] itemInfo = null;
    public String caption = null;
    public byte fadeMode = 0;
    public static byte borderStyle = 0;
    public int targetId = 0;
    public Item2 cursorIcon = null;
    public Item2 hoverItem = null;
    public Item2 iconB = null;
    boolean flagB = false;
    public Item2 targetItem = null;
    public int successCount = 0;
    public int attachCount = 0;
    public StateBlock enhancement = null;
    public StateBlock enhancementResult = null;
    private long gameTime = 0L;
    private int textScroll;
    private int pageCount;
    private int pageIndex;

    private void handleMarket(int softkeyType) {
        // 1229 reloads the item list from cursor2
        if (softkeyType == 1229) {
            // The old list is kept only to tell a first load from a reload and to compare lengths.
            Item2[] prevMarketItems = this.itemInfo;
            this.itemInfo = cursor2.itemList;
            caption     = cursor2.caption;
            targetId    = cursor2.targetId;
            borderStyle = cursor2.borderStyle;

            if (this.itemInfo == null || this.itemInfo.length == 0) {
                showingList = false;
            }
            if (this.itemInfo != null) {
                if (prevMarketItems == null) {
                    showingList = true;
                    cursorPos = 0;
                } else if (prevMarketItems.length != this.itemInfo.length && cursorPos >= this.itemInfo.length) {
                    cursorPos = this.itemInfo.length - 1;
                }
            }
        }
        switch (step) {
            case 0:
                /* per-category item counts for the tabs */
                itemCounts  = new int[categoryTabs.length];
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = player.categoryCounts[i];
                }
                // A null first entry counts as an empty list. Only list 1143 adds the out-of-stock
                // line.
                if (this.itemInfo == null || this.itemInfo.length == 0 || this.itemInfo[0] == null) {
                    if (softkeyType == 1143) {
                        this.addMenuItem("暂时缺货，敬请期待！", (byte) 1, 0);
                    }
                    showingList = false;
                }
                this.setSoftKeyLabels("菜单", "返回");
                this.setCursor(cursorPos, startRow);
                step++;
                break;
            case 1:
                if (!menuOpen) {
                    if (showingList) {
                        cursorPos = this.navigateCursor(cursorPos, this.itemInfo.length, player.activeLevel, 1);
                        redrawNeeded = false;
                        // A cursor at or past the end of the list leaves the list view and returns
                        // to the grid at column 0 of the current row.
                        if (cursorPos >= this.itemInfo.length) {
                            showingList = false;
                            scrollOffset = 0;
                            IxviLix.GameCanvas.clearInput();
                            this.setCursor(0, startRow);
                        }
                        if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                            if (this.itemInfo[cursorPos] != null) {
                                menuOpen = true;
                                // Entries start at 0 and the ones set to 2 are styled differently.
                                // Entry 2 is marked except on list 1229, and entries 6 to 8 are
                                // marked only on it.
                                byte[] flags = new byte[marketItemActions.length];
                                if (softkeyType != 1229) {
                                    flags[2] = 2;
                                }
                                flags[4] = 2;
                                flags[5] = 2;
                                flags[1] = 2;
                                if (softkeyType == 1229) {
                                    flags[6] = 2;
                                    flags[7] = 2;
                                    flags[8] = 2;
                                }
                                this.setItemsStyled(menuId, marketItemActions, flags);
                            } else if (softkeyType == 1229) {
                                menuOpen = true;
                                byte[] flags = new byte[marketItemActions.length];
                                // An empty slot on list 1229 marks every action except entry 2.
                                for (int i = 0; i < flags.length; i++) {
                                    flags[i] = 2;
                                }
                                flags[2] = 0;
                                this.setItemsStyled(menuId, marketItemActions, flags);
                            }
                        }
                        if (IxviLix.GameCanvas.isKeyPressed(1)) {
                            // selectedItem is kept for the confirmed branch below, which reads its
                            // uid.
                            selectedItem = this.itemInfo[cursorPos];
                            if (selectedItem != null) {
                                if (selectedItem.isCategory) {
                                    this.pushScreen(1129, true);
                                } else {
                                    this.showConfirmDialog(1565, 1129, defaultParam, true);
                                    if (softkeyType == 1229) {
                                        pSender.sendItemRequest(1673, selectedItem.uid);
                                    } else {
                                        pSender.sendBuyRequest(targetId, player.resultCode, buttonIds[cursorPos]);
                                    }
                                }
                            }
                        }
                        if (confirmed) {
                            if (softkeyType == 1143) {
                                // The cast keeps only the low 8 bits of amount, so 300 is sent as
                                // 44.
                                pSender.sendBuyWithAmount(targetId, player.resultCode, buttonIds[cursorPos], (byte) (int) amount);
                            } else {
                                // Layout: uid in 4 bytes at offset 0, then amount in 2 bytes at
                                // offset 4, for 6 bytes in all.
                                byte[] buyData = new byte[6];
                                ByteUtil.putBytes(selectedItem.uid, 4, buyData, 0);
                                ByteUtil.putBytes(amount, 2, buyData, 4);
                                pSender.sendTradeData(targetId, player.resultCode, 1930, buyData);
                            }
                            this.resetAll();
                        }
                    } else if (!redrawNeeded) {
                        if (dirty) {
                            // dirty switches both the navigation mode passed here and the action
                            // menu opened below (putDownActions).
                            cursorPos = this.navigateCursor(cursorPos, player.itemGrid[startRow].length, player.activeLevel, 0);
                        } else {
                            cursorPos = this.navigateCursor(cursorPos, player.itemGrid[startRow].length, player.activeLevel, 2);
                        }
                        if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                            if (dirty) {
                                menuOpen = true;
                                this.setItems(menuId, putDownActions);
                            } else {
                                menuOpen = true;
                                byte[] flags = new byte[marketItemActions.length];
                                if (softkeyType != 1229) {
                                    flags[2] = 2;
                                } else {
                                    flags[6] = 2;
                                    flags[7] = 2;
                                    flags[8] = 2;
                                }
                                if (player.itemGrid[startRow][cursorPos] != null) {
                                    flags[0] = 2;
                                    // Entry 1 is marked when the item is not sellable or bit 0 of
                                    // fadeMode is clear.
                                    if (!player.itemGrid[startRow][cursorPos].sellable || (this.fadeMode & 1) == 0) {
                                        flags[1] = 2;
                                    }
                                    this.setItemsStyled(menuId, marketItemActions, flags);
                                } else {
                                    flags[3] = 2;
                                    flags[0] = 2;
                                    flags[1] = 2;
                                    flags[4] = 2;
                                    this.setItemsStyled(menuId, marketItemActions, flags);
                                }
                            }
                        }
                        if (IxviLix.GameCanvas.isKeyPressed(1)) {
                            selectedItem = player.itemGrid[startRow][cursorPos];
                            if (selectedItem != null) {
                                if (selectedItem.isCategory) {
                                    this.pushScreen(1129, true);
                                } else {
                                    this.showConfirmDialog(1565, 1129, defaultParam, true);
                                    pSender.sendItemInfoRequest(startRow, player.gridTypes[startRow], cursorPos);
                                }
                            }
                        }
                        if (confirmed) {
                            // Layout: [0]=1, [1]=row, [2]=grid type, [3]=1, [4]=slot, [5..8]=uid
                            // in 4 bytes, [9]=low byte of amount.
                            byte[] equipData = new byte[10];
                            equipData[0] = 1;
                            equipData[1] = (byte) startRow;
                            equipData[2] = player.gridTypes[startRow];
                            equipData[3] = 1;
                            equipData[4] = (byte) cursorPos;
                            ByteUtil.putBytes(player.itemGrid[startRow][cursorPos].uid, 4, equipData, 5);
                            equipData[9] = (byte) (int) amount;
                            pSender.sendSellData(targetId, player.resultCode, equipData);
                            this.resetAll();
                        }
                    } else {
                        /* move between the category tabs */
                        int count = itemCounts.length;
                        int last = count - 1;
                        int tab = startRow;
                        // mode is fixed at 2 here, so the next and previous keys are 8192 and
                        // 32768.
                        int mode = 2;
                        boolean wrap = false;
                        int nextKey = 0;
                        int prevKey = 0;
                        boolean movedBack = false;
                        boolean movedForward = false;
                        boolean atTop = false;
                        boolean atBottom = false;
                        if (mode == 3) {
                            if (IxviLix.GameCanvas.isKeyPressed(8192) || IxviLix.GameCanvas.isKeyHeld(8192) && IxviLix.GameCanvas.isRepeatTick()) {
                                startRow++;
                            }
                            if (IxviLix.GameCanvas.isKeyPressed(32768) || IxviLix.GameCanvas.isKeyHeld(32768) && IxviLix.GameCanvas.isRepeatTick()) {
                                startRow--;
                            }
                            if (startRow >= itemCounts.length) {
                                startRow = itemCounts.length - 1;
                            }
                            if (startRow < 0) {
                                startRow = 0;
                            }
                        }
                        int newTab;
                        // With no tabs, startRow becomes -1 below.
                        if (count == 0) {
                            newTab = -1;
                        } else {
                            // true when not every tab fits between scrollOffset and bottomIndex
                            boolean scrolling = count != (bottomIndex - scrollOffset + count) % count + 1;
                            // A window whose top and bottom are the same tab never scrolls.
                            if (bottomIndex == scrollOffset) {
                                scrolling = false;
                            }
                            // atTop and atBottom are taken from the tab before this tick's move.
                            // The window shifts only when the move starts at an edge.
                            if (tab == scrollOffset) {
                                atTop = true;
                            }
                            if (tab == bottomIndex) {
                                atBottom = true;
                            }
                            switch (mode) {
                                case 1:
                                case 4:
                                    nextKey = 131072;
                                    prevKey = 16384;
                                    break;
                                case 2:
                                    nextKey = 8192;
                                    prevKey = 32768;
                                    break;
                                case 3:
                                    nextKey = 131072;
                                    prevKey = 16384;
                                    break;
                                default:
                                    break;
                            }
                            if (IxviLix.GameCanvas.isKeyPressed(nextKey) || IxviLix.GameCanvas.isKeyHeld(nextKey) && IxviLix.GameCanvas.isRepeatTick()) {
                                tab++;
                                movedForward = true;
                            }
                            if (IxviLix.GameCanvas.isKeyPressed(prevKey) || IxviLix.GameCanvas.isKeyHeld(prevKey) && IxviLix.GameCanvas.isRepeatTick()) {
                                tab--;
                                movedBack = true;
                            }
                            if (wrap) {
                                if (tab >= count) {
                                    tab = 0;
                                }
                                if (tab < 0) {
                                    tab = count - 1;
                                }
                            } else {
                                // When not wrapping, a clamped move clears the moved flags so the
                                // window does not scroll past either end.
                                if (tab >= count) {
                                    tab = count - 1;
                                    movedBack = false;
                                    movedForward = false;
                                }
                                if (tab < 0) {
                                    movedBack = false;
                                    movedForward = false;
                                    tab = 0;
                                    if (mode == 4) {
                                        redrawNeeded = true;
                                    }
                                }
                            }
                            if (scrolling && wrap) {
                                if (tab == 0) {
                                    scrollOffset = tab;
                                    direction = 1;
                                    movedBack = false;
                                    movedForward = false;
                                }
                                if (tab == last) {
                                    bottomIndex = tab;
                                    direction = 2;
                                    movedBack = false;
                                    movedForward = false;
                                }
                            }
                            if (!menuOpen && (mode == 1 || mode == 3 || mode == 4)) {
                                focusIndex = tab;
                                if (scrolling) {
                                    if (movedForward && atBottom) {
                                        direction = 2;
                                        // Both edges advance together modulo count, keeping the
                                        // window size fixed. With count 5, a window 3..1 becomes
                                        // 4..2.
                                        bottomIndex = (bottomIndex + 1) % count;
                                        scrollOffset = (scrollOffset + 1) % count;
                                    }
                                    if (movedBack && atTop) {
                                        direction = 1;
                                        // Stepping back from 0 wraps to count-1 on both edges.
                                        scrollOffset = scrollOffset - 1 < 0 ? count - 1 : scrollOffset - 1;
                                        bottomIndex = bottomIndex - 1 < 0 ? count - 1 : bottomIndex - 1;
                                    }
                                }
                            }
                            newTab = tab;
                        }
                        startRow = newTab;
                        // redrawNeeded true means the cursor is on the category tabs. This key
                        // returns it to the grid.
                        if (IxviLix.GameCanvas.isKeyPressed(131072)) {
                            redrawNeeded = false;
                        }
                        // The list is entered only when there are items to show.
                        if (IxviLix.GameCanvas.isKeyPressed(16384) && this.itemInfo != null && this.itemInfo.length != 0) {
                            showingList = true;
                            redrawNeeded = false;
                        }
                        if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                            menuOpen = true;
                            byte[] flags = new byte[marketItemActions.length];
                            for (int i = 0; i < flags.length; i++) {
                                flags[i] = 2;
                            }
                            flags[2] = 0;
                            this.setItemsStyled(menuId, marketItemActions, flags);
                        }
                    }
                    if (showingList) {
                        if (this.itemInfo != null && this.itemInfo[cursorPos] != null) {
                            // categoryId is 1-based, so the highlighted item's category picks row
                            // categoryId-1.
                            startRow = this.itemInfo[cursorPos].categoryId - 1;
                        }
                    }
                    if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                        // While dirty, the first back press only clears dirty and stays on this
                        // screen.
                        if (dirty) {
                            dirty = false;
                            return;
                        }
                        dirty = false;
                        showingList = false;
                        caption     = null;
                        this.itemInfo = null;
                        // Step 2 matches no case, so this handler stays idle after leaving until
                        // step is reset.
                        step        = 2;
                        this.returnToPrevious();
                        return;
                    }
                } else {
                    this.updateSelection2();
                }
                break;
            default:
                break;
        }
    }

    private void handleOptionState() {
        switch (step) {
            case 0:
                /* per-category item counts for the tabs */
                itemCounts = new int[categoryTabs.length];
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = player.closeCounts[i];
                }
                this.setCursor(cursorPos, startRow);
                this.setSoftKeyLabels("菜单", "返回");
                step++;
                break;
            case 1:
                // Layout for actions 0 and 8: [0]=row, [1]=grid flags, [2]=slot, [3..4]=amount in
                // 2 bytes.
                byte[] flags = new byte[5];
                if (!menuOpen) {
                    if (confirmed) {
                        if (lastSoftkey == 0 || lastSoftkey == 8) {
                            flags[0] = (byte) startRow;
                            flags[1] = player.gridFlags[startRow];
                            flags[2] = (byte) cursorPos;
                            ByteUtil.putBytes(amount, 2, flags, 3);
                            if (lastSoftkey == 0) {
                                this.showDialog(1625, defaultParam, defaultParam);
                                pSender.sendStorageData(player.resultCode, flags, 1624);
                            } else if (lastSoftkey == 8) {
                                // With the list view, action 8 sends request 1629. Otherwise it
                                // splits the stack at the grid slot, passing the full int amount.
                                if (showingList) {
                                    pSender.sendStorageData(player.resultCode, flags, 1629);
                                } else {
                                    pSender.sendSplitStack((byte) startRow, player.gridTypes[startRow],
                                                         (byte) cursorPos, player.itemGrid[startRow][cursorPos].uid,
                                                         (int) amount);
                                }
                            }
                        } else if (lastSoftkey == 2 || lastSoftkey == 3) {
                            // Layout: resultCode in 4 bytes, then amount in 8 bytes. 1901 is sent
                            // for action 3 and 1900 for action 2.
                            byte[] itemData = new byte[12];
                            ByteUtil.putBytes(player.resultCode, 4, itemData, 0);
                            ByteUtil.putBytes(amount, 8, itemData, 4);
                            if (lastSoftkey == 3) {
                                pSender.sendMoneyData(1901, itemData);
                            } else if (lastSoftkey == 2) {
                                pSender.sendMoneyData(1900, itemData);
                            }
                        } else if (lastSoftkey == 1) {
                            // Layout: [0]=row, [1]=grid type, [2]=slot, [3..6]=uid, [7..8]=amount
                            // in 2 bytes.
                            byte[] storeData = new byte[9];
                            storeData[0] = (byte) startRow;
                            storeData[1] = player.gridTypes[startRow];
                            storeData[2] = (byte) cursorPos;
                            ByteUtil.putBytes(player.itemGrid[startRow][cursorPos].uid, 4, storeData, 3);
                            ByteUtil.putBytes(amount, 2, storeData, 7);
                            this.showDialog(1570, defaultParam, defaultParam);
                            pSender.sendStorageData(player.resultCode, storeData, 1623);
                        }
                        // Runs after whichever request matched, and also when lastSoftkey matched
                        // none.
                        this.resetAll();
                    }
                    // In this handler the list view navigates player.gridBackup, and the other
                    // branch navigates player.itemGrid.
                    if (showingList) {
                        if (!redrawNeeded) {
                            if (this.dirty) {
                                cursorPos = this.navigateCursor(cursorPos, player.gridBackup[startRow].length, player.activeLevel, 0);
                            } else {
                                cursorPos = this.navigateCursor(cursorPos, player.gridBackup[startRow].length, player.activeLevel, 2);
                            }

                            if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                                if (this.dirty) {
                                    menuOpen = true;
                                    this.setItems(menuId, putDownActions);
                                } else {
                                    menuOpen = true;
                                    // The gridBackup view always marks entries 1 and 7, and an
                                    // empty slot also marks 0, 4, 5 and 8. The itemGrid view below
                                    // mirrors this with 0 and 6.
                                    byte[] menuFlags = new byte[warehouseActions.length];
                                    menuFlags[1] = 2;
                                    menuFlags[7] = 2;
                                    if (player.gridBackup[startRow][cursorPos] == null) {
                                        menuFlags[0] = 2;
                                        menuFlags[4] = 2;
                                        menuFlags[5] = 2;
                                        menuFlags[8] = 2;
                                    }
                                    this.setItemsStyled(menuId, warehouseActions, menuFlags);
                                }
                            }
                        } else {
                            startRow = this.moveCursor(startRow, itemCounts.length, (byte) 2, false);

                            if (IxviLix.GameCanvas.isKeyPressed(131072)) {
                                redrawNeeded = false;
                            }

                            if (IxviLix.GameCanvas.isKeyPressed(16384)) {
                                showingList = true;
                                redrawNeeded = false;
                            }
                        }

                        // This key switches views. Tab counts are reloaded from categoryCounts for
                        // the grid and from closeCounts for the list, and the cursor and scroll
                        // window are reset so they stay inside the new view.
                        if (IxviLix.GameCanvas.isKeyPressed(2048)) {
                            showingList = false;
                            scrollOffset = 0;
                            redrawNeeded = false;

                            this.itemCounts = new int[categoryTabs.length];
                            for (int i = 0; i < itemCounts.length; i++) {
                                this.itemCounts[i] = player.categoryCounts[i];
                            }
                            this.setCursor(0, startRow);
                            bottomIndex  = 0;
                            scrollOffset = 0;
                        }
                    } else {
                        if (!redrawNeeded) {
                            if (this.dirty) {
                                cursorPos = this.navigateCursor(cursorPos, player.itemGrid[startRow].length, player.activeLevel, 0);
                            } else {
                                cursorPos = this.navigateCursor(cursorPos, player.itemGrid[startRow].length, player.activeLevel, 2);
                            }

                            if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                                if (this.dirty) {
                                    menuOpen = true;
                                    this.setItems(menuId, putDownActions);
                                } else {
                                    menuOpen = true;
                                    byte[] menuFlags = new byte[warehouseActions.length];
                                    menuFlags[0] = 2;
                                    menuFlags[6] = 2;
                                    if (player.itemGrid[startRow][cursorPos] == null) {
                                        menuFlags[1] = 2;
                                        menuFlags[4] = 2;
                                        menuFlags[5] = 2;
                                        menuFlags[8] = 2;
                                    }
                                    this.setItemsStyled(menuId, warehouseActions, menuFlags);
                                }
                            }
                        } else {
                            startRow = this.moveCursor(startRow, itemCounts.length, (byte) 2, false);
                            if (IxviLix.GameCanvas.isKeyPressed(131072)) {
                                redrawNeeded = false;
                            }
                        }

                        if (IxviLix.GameCanvas.isKeyPressed(2048)) {
                            showingList = true;
                            redrawNeeded = false;
                            itemCounts = new int[categoryTabs.length];
                            for (int i = 0; i < itemCounts.length; i++) {
                                this.itemCounts[i] = player.closeCounts[i];
                            }
                            this.setCursor(0, startRow);
                            bottomIndex  = 0;
                            scrollOffset = 0;
                        }
                    }
                    if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                        dirty = false;
                        showingList = false;
                        this.requestScreen(1100);
                        return;
                    }
                } else {
                    this.updateSelection2();
                }
                break;
            default:
                break;
        }
    }

    private void handleSelection() {
        switch (step) {
            case 0:
                itemCounts = new int[1];
                // Two fixed rows, and the cursor wraps between them.
                itemCounts[0] = 2;
                this.setSoftKeyLabels("菜单", "返回");
                step++;
                break;
            case 1:
                if (!menuOpen) {
                    cursorPos = this.moveCursor(cursorPos, itemCounts[0], (byte) 1, true);
                    if (IxviLix.GameCanvas.isKeyPressed(65568)) {
                        this.switchScreen(1126);
                    }
                    if (IxviLix.GameCanvas.isKeyPressed(4096)) {
                        menuOpen = true;
                        byte[] selectSlot = new byte[selectEquipActions.length];
                        // Entry 1 is flagged unless both cursorIcon and hoverItem are set.
                        if (cursorIcon == null || hoverItem == null) {
                            selectSlot[1] = 1;
                        }
                        this.setItemsStyled(0, selectEquipActions, selectSlot);
                    }
                    if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                        // Both picks are dropped on leaving, so returning starts with nothing
                        // selected.
                        cursorIcon = null;
                        hoverItem = null;
                        this.returnToPrevious();
                        return;
                    }
                } else {
                    this.updateSelection2();
                }
                break;
            default:
                break;
        }
    }

    private void handleEventList(int softkeyType) {
        switch (step) {
            case 0:
                this.setSoftKeyLabels("菜单", "返回");
                itemCounts = new int[1];
                itemCounts[0] = 1;
                step++;
                pageIndex = 0;
                break;
            case 1:
                // attachCount holds a uid. Each tick the matching stacks in targetItem's category
                // row are totalled into successCount.
                if (attachCount != 0) {
                    if (targetItem == null) {
                        attachCount = 0;
                        String fadeMessage = "几率宝石已经用完。是否继续？\n";
                        this.showListDialog("几率宝石已经用完。是否继续？\n", GameTexts.cancelButtons, false);
                    } else {
                        int availableCount = 0;
                        Item2 firstSurvivor = null;
                        int catIdx = targetItem.categoryId - 1;
                        // Only the first categoryCounts[catIdx] slots of the row are scanned.
                        for (int j = 0; j < player.categoryCounts[catIdx]; j++) {
                            if (player.itemGrid[catIdx][j] != null && player.itemGrid[catIdx][j].uid == attachCount) {
                                // The loop keeps overwriting this, so it ends holding the last
                                // matching stack, not the first.
                                firstSurvivor = player.itemGrid[catIdx][j];
                                availableCount += player.itemGrid[catIdx][j].count;
                            }
                        }
                        successCount = availableCount;
                        if (targetItem == null || targetItem.count == 0) {
                            // An emptied target stack is replaced by a remaining stack with the
                            // same uid. When none is left, the attachment is cleared and the
                            // prompt is shown.
                            targetItem = firstSurvivor;
                        }
                        if (targetItem == null) {
                            attachCount = 0;
                            String fadeMessage = "几率宝石已经用完。是否继续？\n";
                            this.showListDialog("几率宝石已经用完。是否继续？\n", GameTexts.cancelButtons, false);
                        }
                    }
                }

                if (enhancement != null && enhancement.headerPart != null) {
                    descText = enhancement.headerPart.getAffixText();
                    if (pageCount > 0) {
                        if (IxviLix.GameCanvas.isKeyPressed(16384)) {
                            if (pageIndex > 0) {
                                textScroll += lineHeight;
                                pageIndex--;
                            } else {
                                // Stepping back from page 0 wraps to the last page. With pageCount
                                // 4 and lineHeight 25, textScroll drops by 75.
                                pageIndex = pageCount - 1;
                                textScroll -= pageIndex * lineHeight;
                            }
                        } else if (IxviLix.GameCanvas.isKeyPressed(131072)) {
                            if (pageIndex < pageCount - 1) {
                                textScroll -= lineHeight;
                                pageIndex++;
                            } else {
                                pageIndex = 0;
                            }
                        }
                    }
                }

                if (!menuOpen) {
                    cursorPos = this.moveCursor(cursorPos, itemCounts[0], (byte) 1, false);
                    if (IxviLix.GameCanvas.isKeyPressed(65568)) {
                        Item2 equipItem = null;
                        boolean equipping = false;
                        byte equipIdx = 0;
                        if (targetItem != null) {
                            equipItem = targetItem;
                            equipping = true;
                            // categoryId is 1-based, and the request takes the 0-based row.
                            equipIdx = (byte) (targetItem.categoryId - 1);
                        }
                        // 1156 and 1152 each send their own request code (1653 or 1657). The
                        // second dialog argument, 1158 or 1154, is a softkeyType that
                        // handleConfirm branches on.
                        if (softkeyType == 1156) {
                            this.showDialog(1654, 1158, defaultParam);
                            pSender.sendEnhance(player.resultCode, player.gridTypes[startRow], iconB, flagB, true, equipping, (byte) 0, equipIdx, equipItem, 1653);
                        } else if (softkeyType == 1152) {
                            this.showDialog(1658, 1154, defaultParam);
                            pSender.sendEnhance(player.resultCode, player.gridTypes[startRow], iconB, flagB, true, equipping, (byte) 0, equipIdx, equipItem, 1657);
                        }
                    }
                    if (IxviLix.GameCanvas.isKeyPressed(4096)) {
                        menuOpen = true;
                        byte[] slotOpts = new byte[enhanceActions.length];
                        // Every action is flagged except entry 4, the one matching this screen (1
                        // for 1156, 0 for 1152), and entry 5 when a target item is attached.
                        for (int j = 0; j < slotOpts.length; j++) {
                            slotOpts[j] = 2;
                        }
                        slotOpts[4] = 0;
                        if (softkeyType == 1156) {
                            slotOpts[1] = 0;
                        } else if (softkeyType == 1152) {
                            slotOpts[0] = 0;
                        }
                        if (targetItem != null) {
                            slotOpts[5] = 0;
                        }
                        this.setItemsStyled(0, enhanceActions, slotOpts);
                    }
                    if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                        itemInfo = null;
                        this.returnToPrevious();
                        return;
                    }
                } else {
                    this.updateSelection2();
                }
                break;
            default:
                break;
        }
    }

    private void handleConfirm(int softkeyType) {
        switch (step) {
            case 0:
                this.setSoftKeyLabels("继续", "返回");
                this.itemCounts = new int[1];
                itemCounts[0] = 1;
                // The clock is sampled once on entry to this view.
                gameTime = clockMillis;
                step++;
                break;
            case 1:
                if (enhancementResult != null && enhancementResult.resultPart != null) {
                    descText = enhancementResult.resultPart.getAffixText();
                }
                cursorPos = this.moveCursor(cursorPos, itemCounts[0], (byte) 1, false);
                // No return follows, so the key check below still runs in the same tick. The two
                // returnToPrevious calls step back two levels, with applyPendingScreen between
                // them.
                if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                    itemInfo = null;
                    this.returnToPrevious();
                    this.applyPendingScreen();
                    this.returnToPrevious();
                }
                if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                    boolean equipping = false;
                    byte equipIdx = 0;
                    if (targetItem != null) {
                        equipping = true;
                        equipIdx = (byte) (targetItem.categoryId - 1);
                    }
                    if (softkeyType == 1154) {
                        // Clearing enhancement stops handleEventList from reading its header affix
                        // text.
                        enhancement = null;
                        // When flagSet is clear, request 1655 is sent and the screen steps back.
                        // When it is set, only the check is sent and the screen stays. A null
                        // result sends nothing.
                        if (enhancementResult != null && !enhancementResult.flagSet) {
                            pSender.sendEnhance(player.resultCode, player.gridTypes[startRow], iconB, flagB, true, equipping, (byte) 0, equipIdx, targetItem, 1655);
                            this.returnToPrevious();
                            return;
                        }
                        if (enhancementResult != null && enhancementResult.flagSet) {
                            // The grid type here comes from iconB's category row, not from
                            // startRow.
                            pSender.sendEnhanceCheck(iconB, player.gridTypes[iconB.categoryId - 1], flagB);
                            return;
                        }
                        break;
                    }
                    if (softkeyType == 1158) {
                        enhancement = null;
                        // 1158 always sends 1651 and steps back, whatever the result holds.
                        pSender.sendEnhance(player.resultCode, player.gridTypes[startRow], iconB, flagB, true, equipping, (byte) 0, equipIdx, targetItem, 1651);
                        this.returnToPrevious();
                    }
                }
                break;
            default:
                break;
        }
    }
}
