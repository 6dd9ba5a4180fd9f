package unnamed;

public final class MenuScreen
        extends GameTexts implements Runnable
{

    public static SpriteSheet confirmDialog;
    public static byte step = 0;
    public static boolean running = true;
    public static byte[] buffer = null;

    public static Thread gameThread;

    public static int rowHeight = 25;

    public static String[] labelList = null;
    public static String[] itemNames2 = null;

    public static int pageIndex = 0;
    public static String statusText = "";
    public static String inputText = "";
    public static boolean loaded = false;
    public static int frameCount = 0;
    public static byte[] layoutFlags = {0, 0, 0, 0, 1, 1, 1, 1};
    public static byte phase = 0;
    public String title = null;
    public int selection;
    public ListEntry[] listEntries;
    public static int bufferSize = 256;
    public static int shortTimeout = 10000;
    public static int longTimeout = 50000;
    public static byte[] itemFlags = null;
    public static byte[] itemStyles = null;
    public static String[] optionNames = null;
    public static byte[] optionStyles = null;
    public static int panelHeight = 290;
    public static byte rowCount = 5;
    /**
     * rowCount must stay declared above this line. Static fields are set in textual order, so a
     * later declaration would still read 0 here and the array would get no cells. columnCount
     * comes from GameTexts, whose statics are set up first.
     */
    public static short[] cellValues = new short[MenuScreen.columnCount * MenuScreen.rowCount];

    public int cursor = 0;
    public static int putIndex = 0;
    public static int removeCode = 61;
    private boolean inputActive = false;
    private long amount = 0L;

    public static boolean sendPending = false;

    private boolean busy = false;
    public static short screenWidth2;
    public static short screenWidth;
    public static short screenHeight;
    private int lastSelected = 0;
    // 上一次选择的位置

    public static String label;
    public byte actionType = 0;
    // 操作类型
    public static boolean paused2 = false;

    public static PacketSender network;
    public static HeroUnit player;

    public short[] slotValues = null;
    public String caption = null;
    public Item2[] itemList = null;
    public QuestInfo applyTarget = null;
    public Item2 selectedItem = null;
    public Item2 targetItem = null;
    public static StateNode currentState = null;
    private int menuId = 0;
    private boolean backPressed = false;


    // 按方向键在网格中移动索引
    private int moveCursor(boolean wrap, int index)
    {
        // Maps a key press to a new grid index from 0 to 11. Each key check runs on its own, so
        // two keys in one frame both apply, in the order written. The small-layout rules need
        // height under 260 and width under 240, while the large-layout rules need either one over.
        // A screen exactly 260 by 240 matches neither and takes only the general rules.
        if (IxviLix.input.isKeyPressed(8192))
        {
            // On the large layout, 5 and 7 step back by one here, so there 7 never reaches the
            // wrap rule below.
            if (((screenHeight > 260) || (screenWidth > 240)) && ((index == 5) || (index == 7)))
            {
                --index;
            } else if ((index == 3) || (index == 11) || (index == 7))
            {
                // Wraps to the first index of its group of four: 3 to 0, 7 to 4, 11 to 8.
                index -= 3;
            } else
            {
                ++index;
            }
        }
        if (IxviLix.input.isKeyPressed(32768))
        {
            if (((screenHeight > 260) || (screenWidth > 240)) && ((index == 4) || (index == 6)))
            {
                ++index;
            } else if ((index == 0) || (index == 8) || (index == 4))
            {
                // Wraps to the last index of its group of four: 0 to 3, 4 to 7, 8 to 11.
                index += 3;
            } else
            {
                --index;
            }
        }
        if (IxviLix.input.isKeyPressed(131072))
        {
            // On the small layout every index below 8 gains 4, e.g. 2 becomes 6. Indexes 8 to 11
            // fall through to the rules below.
            if (((screenHeight < 260) && (screenWidth < 240)) && (index < 8))
            {
                index += 4;
            } else if ((index == 0) || (index == 7))
            {
                index += 4;
            } else if ((index != 1) && (index != 2))
            {
                // 3 to 6 gain 2 (4 becomes 6). 8 to 11 stay put when wrap is set. Without wrap
                // they reset to 0 and set redrawNeeded.
                if ((index >= 3) && (index <= 6))
                {
                    index += 2;
                } else if (!wrap)
                {
                    dirty2 = false;
                    redrawNeeded = true;
                    index = 0;
                }
            } else
            {
                // 1 becomes 9 and 2 becomes 10. The 16384 branch undoes this with -8.
                index += 8;
            }
        }
        if (IxviLix.input.isKeyPressed(16384))
        {
            // Mirrors the 131072 rules: 11 back to 7, 9 and 10 back by 8, 5 to 8 back by 2.
            // Indexes with no rule are left unchanged.
            if (((screenHeight < 260) && (screenWidth < 240)) && (index >= 4))
            {
                index -= 4;
            } else if ((index == 4) || (index == 11))
            {
                index -= 4;
            } else if ((index != 9) && (index != 10))
            {
                if ((index >= 5) && (index <= 8))
                {
                    index -= 2;
                }
            } else
            {
                index -= 8;
            }
        }
        return index;
    }


    private static void enableFocusMode()
    {
        exitRequested = true;
    }

    private static void resetFocusFlags()
    {
        isFocusLocked = false;
        exitRequested = false;
    }

    private void setFocusIndex(int index)
    {
        this.focusIndex = index;
    }


    private void setFocusSlot(int slot)
    {
        this.focusIndex2 = slot;
    }


    private void clearFocusSlot()
    {
        focusIndex2 = -1;
    }


    /**
     * Removes one entry from a page's count. When the cursor is on the last entry it moves back
     * first, and the saved cursor for that page follows. Example: count 5, cursor 4 becomes count
     * 4, cursor 3. With count 1 the cursor ends at -1.
     */
    public final void decrementLevel(int page)
    {
        if (cursor == (itemCounts[page] - 1))
        {
            --cursor;
            if (savedCursors != null)
            {
                savedCursors[page] = cursor;
            }
        }
        --itemCounts[page];
        // An emptied page sets redrawNeeded only when other pages exist. A single-page list just
        // stays empty.
        if (itemCounts[page] == 0 && itemCounts.length != 1)
        {
            redrawNeeded = true;
        }

    }// 减少当前标题的项目计数。


    private static boolean isFocusLocked = false;
    private static boolean exitRequested = false;
    private int focusIndex = -1;
    private int focusIndex2 = -1;

    /**
     * Quest list handler. Step 0 sets up counts and layout once, step 1 runs every frame, and step
     * 2 does nothing.
     */
    private void handleSelect(int screenId)
    {

        int previousCursor;
        switch (step)
        {
            case 0:
                if (player.quests.size != 0)
                {
                    itemCounts = new int[1];
                    itemCounts[0] = player.quests.size;
                    if ((cursor > 0) && (cursor >= itemCounts[0]))
                    {
                        --cursor;
                    }
                    setCursor(cursor, 0);
                    setSoftKeyLabels("菜单", "返回");
                } else
                {
                    setSoftKeyLabels(null, "返回");
                }
                // Rows that fit below a 70-high margin: a 320-high screen gives (320 - 70) / 25 =
                // 10 rows, and bottomIndex 9.
                maxVisibleRows = (byte) ((screenHeight - 70) / rowHeight);
                scrollOffset = 0;
                bottomIndex = maxVisibleRows - 1;
                step++;
                return;
            case 1:
                // While a popup menu is open it takes all input and nothing else in this step
                // runs.
                if (this.busy)
                {
                    updateSelection2();
                    return;
                } else
                {
                    if ((itemCounts != null)
                            && (pageIndex3 <= itemCounts.length))
                    {
                        // The quest list can change while this screen is open, so its count is
                        // resynced every frame before the cursor moves.
                        if (itemCounts[pageIndex3] != player.quests.size)
                        {
                            itemCounts[pageIndex3] = player.quests.size;
                        }
                        previousCursor = cursor;
                        cursor = scrollCursor(cursor,
                                itemCounts[pageIndex3],
                                itemCounts[pageIndex3],
                                maxVisibleRows,
                                null,
                                (byte) 1,
                                true,
                                false,
                                false);

                        if (previousCursor != cursor)
                        {
                            ByteUtil.tick = 0;
                        }
                    }
                    // The back key is ignored while exitRequested is set; resetFocusFlags clears
                    // it.
                    if (!exitRequested
                            && IxviLix.input
                            .isKeyPressed(262144))
                    {
                        // Action types 3 to 5 leave with inputActive and paused2 set. Step 2 stops
                        // any further handling after returnToPrevious.
                        if ((actionType == 3) || (actionType == 4)
                                || (actionType == 5))
                        {
                            inputActive = true;
                            paused2 = true;
                        }
                        applyTarget = null;
                        step = 2;
                        returnToPrevious();
                    }
                    if (IxviLix.input
                            .isKeyPressed(65568))
                    {
                        if (player.quests.size == 0)
                        {
                            return;
                        }
                        // cursor indexes the quest list directly. The size check above keeps an
                        // empty list from reaching here.
                        applyTarget = ((QuestInfo) player.quests.items[cursor]);
                        DataList options;
                        if ((options = applyTarget.template).size != 0)
                        {
                            labels2 = new String[options.size];
                            optionFlags = new byte[options.size];
                            int grayedCount = 0;
                            int optionIndex = options.size;
                            while (--optionIndex >= 0)
                            {
                                MarkupParser tag = (MarkupParser) options.items[optionIndex];
                                labels2[optionIndex] = tag.tagText;
                                // Status 3 leaves only the option whose tagValue equals npcId
                                // enabled. Status 1 grays that matching option unless it is the
                                // only one. Example: three options with one match give two grayed
                                // under status 3 and one under status 1.
                                if ((applyTarget.status == 3)
                                        && (tag.tagValue != applyTarget.npcId))
                                {
                                    optionFlags[optionIndex] = 2;
                                    grayedCount++;
                                }
                                if ((applyTarget.status == 1) && (tag.tagValue == applyTarget.npcId)
                                        && (options.size > 1))
                                {
                                    optionFlags[optionIndex] = 2;
                                    grayedCount++;
                                }
                            }
                            // If every option is grayed there is nothing to offer. The list is
                            // dropped and no option menu opens.
                            if (grayedCount == labels2.length)
                            {
                                labels2 = null;
                                optionFlags = null;
                            }
                        } else
                        {
                            labels2 = null;
                        }
                        // Without options, or on any other screen, the press is passed on as key
                        // 4096 so the detail menu check below handles it.
                        if ((screenId == 1122)
                                && (labels2 != null))
                        {
                            if (removeCode == 55) {
                                focusIndex2 = 0;
                            }
                            busy = true;
                            setItemsStyled(0, labels2, optionFlags);
                        } else
                        {
                            IxviLix.input
                                    .setKeys(4096);
                        }
                    }
                    if (IxviLix.input.isKeyPressed(4096)
                            && (player.quests.size != 0))
                    {
                        busy = true;
                        // On screen 1122 detail action 0 is grayed, elsewhere action 2.
                        // lastSelected keeps the row the menu was opened on.
                        byte[] grayed = new byte[selectDetailActions.length];
                        if (screenId == 1122)
                        {
                            grayed[0] = 2;
                        } else
                        {
                            grayed[2] = 2;
                        }
                        setItemsStyled(menuId, selectDetailActions, grayed);
                        lastSelected = cursor;
                        if (exitRequested) {
                            resetFocusFlags();
                            focusIndex2 = 0;
                        }
                        return;
                    }
                    return;
                }
            case 2:
        }
    }

    private byte maxVisibleRows = 12;
    public int[] savedCursors = null;
    public int[] itemCounts = null;
    public int pageIndex3 = 0;

    public boolean dirty2 = false;
    private boolean redrawNeeded = false;
    // 是否重绘
    public int scrollOffset = 0;
    private int bottomIndex = 0;

    private String[] labels2 = null;

    private byte[] optionFlags = null;
    private int scrollPos;
    private int listLength;

    /**
     * Detail view for applyTarget. Page 0 lists required items, page 1 optional items, and
     * pageIndex3 = -1 stands for the scrollable text.
     */
    private void updateOptions()
    {
        switch (step)
        {
            default:
                return;
            case 0:
                if (currentState.child.value == 1123)
                {
                    setSoftKeyLabels(null, "返回");
                } else
                {
                    setSoftKeyLabels("菜单", "返回");
                }
                DataList options = applyTarget.template;

                if ((applyTarget != null) && (applyTarget.template.size != 0))
                {
                    labels2 = new String[options.size];
                    optionFlags = new byte[options.size];
                    int grayedCount = 0;
                    int optionIndex = options.size;
                    while (--optionIndex >= 0)
                    {
                        MarkupParser tag = (MarkupParser) options.items[optionIndex];
                        labels2[optionIndex] = tag.tagText;
                        if ((applyTarget.status == 3)
                                && (tag.tagValue != applyTarget.npcId))
                        {
                            optionFlags[optionIndex] = 2;
                            grayedCount++;
                        }
                        if ((applyTarget.status == 1)
                                && (tag.tagValue == applyTarget.npcId)
                                && (options.size > 1))
                        {
                            optionFlags[optionIndex] = 2;
                            grayedCount++;
                        }
                    }
                    if (grayedCount == labels2.length)
                    {
                        labels2 = null;
                        optionFlags = null;
                    }
                }

                // A count of -1 marks a page with no item list. Page 1 at -1 is grayed in page
                // navigation below.
                itemCounts = new int[2];
                savedCursors = new int[2];

                if (applyTarget.requiredItems != null)
                {
                    itemCounts[0] = applyTarget.requiredItems.length;
                } else
                {
                    itemCounts[0] = -1;
                }
                if (applyTarget.optionalItems != null)
                {
                    itemCounts[1] = applyTarget.optionalItems.length;
                } else
                {
                    itemCounts[1] = -1;
                }

                listLength = 0;
                step++;
                return;
            case 1:
                if (busy)
                {
                    updateSelection2();
                    return;
                } else
                {

                    // Key 16384 on the first page moves focus to the text (pageIndex3 = -1) and
                    // scrolls it back by 20 per press, never below 0.
                    if ((IxviLix.input.isKeyPressed(16384))
                            && (pageIndex3 <= 0))
                    {
                        pageIndex3 = -1;

                        if (scrollPos > 0)
                        {
                            scrollPos -= 20;
                        }
                        if (scrollPos < 0)
                        {
                            scrollPos = 0;
                        }
                    } else if (IxviLix.input.isKeyPressed(131072))
                    {

                        // Visible text height is screenHeight - 80. When the rest fits, scrollPos
                        // snaps to the end and focus returns to page 0. Example: listLength 400 on
                        // a 320-high screen leaves 240 visible. From 140 it steps to 160, then
                        // stays at 160 (400 - 160 = 240) and focus moves to page 0. Text shorter
                        // than the view clamps to 0.
                        if (listLength - scrollPos <= screenHeight - 80)
                        {
                            scrollPos = (listLength - (screenHeight - 80));
                            if (pageIndex3 == -1)
                            {
                                pageIndex3 = 0;
                            }

                            if (scrollPos < 0)
                            {
                                scrollPos = 0;
                            }
                        } else
                        {
                            scrollPos += 20;
                        }
                    }

                    // Pages are navigated only while focus is on a page, not on the text.
                    // Switching pages starts the new page at row 0. cursor always mirrors the
                    // saved cursor of the current page.
                    if ((savedCursors != null) && (pageIndex3 != -1))
                    {
                        savedCursors[pageIndex3] = stepCursor(savedCursors[pageIndex3],
                                itemCounts[pageIndex3],
                                (byte) 2,
                                false);

                        byte[] grayed = new byte[itemCounts.length];
                        if (itemCounts[1] == -1)
                        {
                            grayed[1] = 2;
                        }
                        int previousPage = pageIndex3;
                        pageIndex3 = scrollCursor(pageIndex3,
                                itemCounts.length,
                                itemCounts.length,
                                itemCounts.length,
                                grayed,
                                (byte) 1,
                                false,
                                false,
                                false);
                        if (pageIndex3 != previousPage)
                        {
                            savedCursors[pageIndex3] = 0;
                        }
                        cursor = savedCursors[pageIndex3];
                    }

                    if (!exitRequested
                            && IxviLix.input
                            .isKeyPressed(262144))
                    {
                        applyTarget = null;
                        step = 2;
                        returnToPrevious();
                    }

                    if ((IxviLix.input
                            .isKeyPressed(4096))
                            && (currentState.child.value != 1123))
                    {
                        busy = true;
                        byte[] grayed;
                        (grayed = new byte[detailActions.length])[2] = 2;
                        if (labels2 == null)
                        {
                            grayed[1] = 2;
                            grayed[0] = 2;
                        }
                        setItemsStyled(menuId,
                                detailActions, grayed);
                        if (exitRequested) {
                            resetFocusFlags();
                            focusIndex2 = 1;
                        }
                    }

                    if ((IxviLix.input
                            .isKeyPressed(65568))
                            && (currentState.child.value != 1123))
                    {
                        selectedItem = null;
                        // A page with a null list has nothing to send; otherwise the saved cursor
                        // picks the item.
                        if (((pageIndex3 == 0)
                                && (applyTarget.requiredItems != null))
                                || ((pageIndex3 == 1)
                                && (applyTarget.optionalItems != null)))
                        {
                            cursor = savedCursors[pageIndex3];
                            if (pageIndex3 == 0)
                            {
                                selectedItem = applyTarget.requiredItems[cursor];
                            } else
                            {
                                selectedItem = applyTarget.optionalItems[cursor];
                            }
                            sendGoods(selectedItem);
                        }
                    }

                    return;
                }
            case 2:
        }
    }

    /**
     * itemList is rebuilt on every call, before the step switch, so bag changes show each frame.
     * Other screen ids keep the previous itemList.
     */
    private void handleItemList(int screenId)
    {
        int j = 0;
        if ((screenId == 1157) || (screenId == 1153))
        {
            // Room for bags 2 and 3 at bagSize each. Only category 15 (screen 1157) or 13 (screen
            // 1153) is kept, and unused cells stay null.
            itemList = new Item2[player.bagSize << 1];
            for (int k = 2; k < 4; k++)
            {
                for (int index = 0; index < player.bags[k].length; index++)
                {
                    Item2 item;
                    if ((item = player.bags[k][index]) != null)
                    {
                        if (screenId == 1157)
                        {
                            if ((item.category == 15))
                            {
                                itemList[(j++)] = item;
                            }
                        } else if ((screenId == 1153)
                                && (item.category == 13))
                        {
                            itemList[(j++)] = item;
                        }
                    }
                }
            }
        } else if (screenId == 1231)
        {
            Item2[] allSkills = new Item2[player.bagSize
                    * player.bags.length];

            for (int k = 0; k < player.bags.length; k++)
            {
                for (int index = 0; index < player.bags[k].length; index++)
                {
                    Item2 item;
                    // Only present, tradable, unbound items from every bag qualify.
                    if (((item = player.bags[k][index]) != null)
                            && (item.present)
                            && (item.tradable)
                            && (!item.bound))
                    {
                        allSkills[(j++)] = item;
                    }
                }
            }
            int k = j;
            // Padded to at least bagSize so the grid always shows a full bag. Example: 7 matches
            // with bagSize 20 give 20 cells, 13 of them null.
            if (j < player.bagSize)
            {
                k = player.bagSize;
            }
            itemList = new Item2[k];
            System.arraycopy(allSkills, 0,
                    itemList, 0, j);
        }
        switch (step)
        {
            default:
                return;
            case 0:
                itemCounts = new int[1];
                setCursor(cursor, pageIndex3);
                setSoftKeyLabels("菜单", "返回");
                step++;
                return;
            case 1:
                if (busy)
                {
                    updateSelection2();
                    return;
                }
                cursor = navigateCursor(cursor,
                        itemList.length,
                        player.gridColumns,
                        0);
                // selectedItem is null on an empty cell; the menu and key 1 handlers check for
                // that.
                selectedItem = itemList[cursor];

                if ((IxviLix.input
                        .isKeyPressed(69632))
                        && (selectedItem != null))
                {
                    busy = true;
                    byte[] grayed = new byte[bagActions.length];
                    for (int k = 0; k < grayed.length; k++)
                    {
                        grayed[k] = 2;
                    }
                    grayed[2] = 0;
                    grayed[3] = 0;
                    setItemsStyled(0, bagActions, grayed);
                }

                if (IxviLix.input
                        .isKeyPressed(262144))
                {
                    selectedItem = null;
                    returnToPrevious();
                    step = 2;
                    return;
                }
                if (IxviLix.input
                        .isKeyPressed(1)
                        && (selectedItem != null))
                {
                    if (selectedItem.special)
                    {
                        pushScreen(1129, true);
                    } else
                    {
                        // bagIndex is one-based, so 1 is subtracted to get the bag for gridTypes
                        // and the request.
                        int bag = selectedItem.bagIndex - 1;
                        int slot = selectedItem.slot;
                        network.requestItem(bag,
                                player.gridTypes[bag],
                                slot);
                        showConfirmDialog(1565,
                                1129, putIndex, true);
                        return;
                    }
                }
            case 2:
        }
    }

    /**
     * Bag view with one page per item category. redrawNeeded switches step 1 between moving inside
     * a page (false) and choosing a page (true). Key 131072 returns from page choice to the page.
     */
    private void handleGroupList(int screenId)
    {
        switch (step)
        {
            default:
                return;
            case 0:
                int bag;
                setSoftKeyLabels("菜单", "返回");
                savedCursors = new int[itemCategories.length];
                itemCounts = new int[itemCategories.length];
                bag = itemCounts.length;
                // Counts come from player.bagCounts, and every non-null item is refreshed once on
                // entry.
                while (--bag >= 0)
                {
                    itemCounts[bag] = player.bagCounts[bag];
                    int slot = player.bags[bag].length;
                    while (--slot >= 0)
                    {
                        if (player.bags[bag][slot] != null)
                        {
                            player.bags[bag][slot].refresh();
                        }
                    }
                }
                if ((screenId == 1153) || (screenId == 1157))
                {
                    pageIndex3 = 2;
                }
                setCursor(cursor, pageIndex3);
                savedCursors[pageIndex3] = cursor;

                redrawNeeded = false;
                step++;
                return;
            case 1:
                if (busy)
                {
                    updateSelection2();
                    return;
                }
                if (!redrawNeeded)
                {
                    // While exitRequested is set and removeCode is 59, the cursor stays still
                    // until key 69632 is pressed.
                    if ((!exitRequested)
                            || (removeCode != 59))
                    {
                        if ((!backPressed)
                                && (screenId != 1153)
                                && (screenId != 1157))
                        {
                            savedCursors[pageIndex3] = navigateCursor(savedCursors[pageIndex3], itemCounts[pageIndex3], player.gridColumns, 2);
                        } else
                        {
                            savedCursors[pageIndex3] = navigateCursor(savedCursors[pageIndex3], itemCounts[pageIndex3], player.gridColumns, 0);
                        }
                        cursor = savedCursors[pageIndex3];
                    }

                    if (IxviLix.input
                            .isKeyPressed(69632))
                    {
                        // Runs once: removeCode moves from 59 to 60, ending both this branch and
                        // the freeze above.
                        if ((exitRequested) && (removeCode == 59))
                        {
                            resetFocusFlags();
                            focusIndex2 = 1;
                            removeCode += 1;
                        }
                        if (backPressed)
                        {
                            busy = true;
                            setItems(menuId, groupActions);
                        } else
                        {
                            selectedItem = player.bags[pageIndex3][cursor];
                            if (screenId == 1125)
                            {
                                byte[] grayed;
                                (grayed = new byte[bagActions.length])[12] = 2;
                                busy = true;
                                if (player.bags[pageIndex3][cursor] == null)
                                {
                                    grayed[0] = 2;
                                    grayed[1] = 2;
                                    grayed[3] = 2;
                                    grayed[4] = 2;
                                    grayed[6] = 2;
                                    grayed[8] = 2;
                                    grayed[11] = 2;
                                } else if (pageIndex3 == 0)
                                {
                                    grayed[1] = 2;
                                    grayed[8] = 2;
                                } else if (pageIndex3 == 1)
                                {
                                    grayed[0] = 2;
                                } else if ((pageIndex3 == 2) || (pageIndex3 == 3))
                                {
                                    grayed[0] = 2;
                                    if (!player.bags[pageIndex3][cursor].enabled)
                                    {
                                        grayed[1] = 2;
                                    }
                                    grayed[8] = 2;
                                }
                                setItemsStyled(menuId,
                                        bagActions, grayed);
                            } else if (((screenId == 1126) || (screenId == 1153)
                                    || (screenId == 1157))
                                    && (player.bags[pageIndex3][cursor] != null))
                            {
                                byte[] grayed = new byte[bagActions.length];
                                for (int k = 0; k < grayed.length; k++)
                                {
                                    grayed[k] = 2;
                                }
                                // Only actions 2 and 3 stay live. Under child states 1140, 1160
                                // and 1205, a bound or untradable item gets style 1 on action 2
                                // instead of 0.
                                if ((screenId == 1126)
                                        && ((currentState.child.value == 1140) || (currentState.child.value == 1160)
                                        || (currentState.child.value == 1205))
                                        && (player.bags[pageIndex3][cursor].bound
                                        || !player.bags[pageIndex3][cursor].tradable))
                                {
                                    grayed[2] = 1;
                                } else
                                {
                                    grayed[2] = 0;
                                }
                                grayed[3] = 0;

                                busy = true;
                                setItemsStyled(menuId,
                                        bagActions, grayed);
                            }
                        }
                    }
                    if (sendPending)
                    {
                        if (currentState.child.value == 1195)
                        {
                            // Request layout, 13 bytes: 0-3 resultCode, 4 bag (bagIndex - 1), 5
                            // that bag's grid type, 6 slot, 7-10 item uid, 11-12 amount. It is
                            // sent as message 1830.
                            byte[] request = new byte[13];
                            ByteUtil.writeBytes(player.resultCode,
                                    4, request, 0);
                            request[4] = ((byte) (selectedItem.bagIndex - 1));
                            request[5] = player.gridTypes[(selectedItem.bagIndex - 1)];
                            request[6] = ((byte) selectedItem.slot);
                            ByteUtil.writeBytes(selectedItem.uid, 4,
                                    request, 7);
                            ByteUtil.writeBytes(amount,
                                    2, request, 11);
                            network.send(1830, request);
                            resetAll();
                        } else if (currentState.child.value == 1140)
                        {
                            if (player.offeredItem == null)
                            {
                                player.offeredItem = new Item2(selectedItem);
                                // (short)(int) keeps only the low 16 bits, so an amount above
                                // 32767 wraps. The offered amount comes off the bag stack at once,
                                // and the stack is marked selected.
                                player.offeredItem.count = ((short) (int) amount);
                                selectedItem.count -= (short) (int) amount;
                                selectedItem.selected = true;
                            } else if (player.offeredItem.slot != selectedItem.slot)
                            {
                                // Offering from another slot first gives the old offer's count
                                // back to its bag slot and unmarks it, then replaces the offer.
                                bag = player.offeredItem.bagIndex - 1;
                                int slot = player.offeredItem.slot;
                                player.bags[bag][slot].count += player.offeredItem.count;
                                player.bags[bag][slot].selected = false;
                                player.offeredItem = new Item2(selectedItem);
                                player.offeredItem.count = ((short) (int) amount);
                                selectedItem.count -= (short) (int) amount;
                                selectedItem.selected = true;
                            } else
                            {
                                // Same slot: the amount is added to the existing offer.
                                player.offeredItem.count += (short) (int) amount;
                                selectedItem.count -= (short) (int) amount;
                            }
                            amount = 0L;
                            actionType = 2;
                            sendPending = false;
                            returnToPrevious();
                        } else if (currentState.child.value == 1160)
                        {
                            resetAll();
                        }
                    }

                    // Here the page index serves as the bag index and the cursor as the slot,
                    // unlike the bagIndex - 1 used above.
                    if (IxviLix.input.isKeyPressed(1))
                    {
                        if ((selectedItem = player.bags[pageIndex3][cursor]) != null)
                        {
                            if (selectedItem.special)
                            {
                                pushScreen(1129, true);
                            } else
                            {
                                showConfirmDialog(1565, 1129, putIndex, true);

                                network.requestItem(pageIndex3, player.gridTypes[pageIndex3], cursor);
                            }

                        }
                    }
                } else
                {
                    pageIndex3 = stepCursor(pageIndex3, itemCounts.length, (byte) 2, false);
                    // On screen 1126 under child state 1147, page 1 is replaced by 4 and page 3 by
                    // 0, so pages 1 and 3 are never kept.
                    if ((screenId == 1126) && (currentState.child.value == 1147))
                    {
                        if (pageIndex3 == 1)
                        {
                            pageIndex3 = 4;
                        }
                        if (pageIndex3 == 3)
                        {
                            pageIndex3 = 0;
                        }
                    }

                    if (IxviLix.input.isKeyPressed(131072))
                    {
                        redrawNeeded = false;
                    }
                }

                // Screens 1157 and 1153 switch to 1156 and 1152 instead of going back.
                if ((exitRequested)
                        || (!IxviLix.input
                        .isKeyPressed(262144)))
                    return;
                if (screenId == 1157)
                {
                    switchScreen(1156);
                    return;
                }
                if (screenId == 1153)
                {
                    switchScreen(1152);
                    return;
                }
                // Other action types clear backPressed and scrolling before going back. Types 3 to
                // 5 also set inputActive and paused2 and move to step 2.
                if ((actionType != 3) && (actionType != 4) && (actionType != 5))
                {
                    backPressed = false;
                    bottomIndex = 0;
                    scrollOffset = 0;
                    returnToPrevious();
                    return;
                }
                inputActive = true;
                step = 2;
                returnToPrevious();
                paused2 = true;
            case 2:
        }
    }


}
