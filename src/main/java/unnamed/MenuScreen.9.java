package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * Screen logic for several menus, driven by the static step counter. Step 0 sets up the lists and
 * counters, and step 1 handles input every frame. While dirty is set a popup is open, so step 1
 * skips the list handling and passes input to handlePopup instead.
 */
public final class MenuScreen extends GameTexts implements Runnable {
    public static int menuId = 0;
    public static String hintText = "";
    public static String statusText = "";
    public static boolean busy = false;
    public static boolean running = true;
    public static int frameCount = 0;
    public static String titleText;
    public static short screenWidth;         // 屏幕宽度
    public static short screenHeight;         // 屏幕高度
    public static short centerX;        // 中点x坐标
    public static short itemSpan;
    public static int headerHeight = 20;
    public static int rowHeight = 25;
    public static byte[] rawData = null;
    public HoverItem hoverItem = null;
    public static byte step = 0;         // 步骤
    public static int extraId = 0;
    private int focusIndex = -1;
    public int cursor3 = 0;
    public int[] itemCounts = null;
    public int pageIndex3 = 0;
    private String[] altLabels = null;
    public int scrollOffset = 0;
    private int targetId = 0;
    private boolean dirty = false;
    public static byte[] cachedData = null;
    public static PacketSender network;
    public boolean isOnline = false;
    public ChatState hint = null;
    public int[] itemIds = null;
    public String[] names = null;
    public String[] nameDescs = null;
    public long[] prices = null;
    public String helpText = null;
    public byte sortMode = 0;
    public int[] entryIds = null;
    public String[] itemNames = null;
    public String[] itemDescs = null;
    public byte[] levelCur = null;
    public byte[] levelMax = null;
    public byte[] countCur = null;
    public byte[] countMax = null;
    public byte[] availability = null;
    public DetailItem selectedItem = null;
    private boolean touchEnabled;
    public int visibleRows2;
    public static RecordHeader[] classTemplates = null;
    public static byte[] classSelection = null;
    public static String settingsTitle = null;

    /**
     * Draws the help screen: a panel with one selectable row per child of hint. It shows a loading
     * line until isOnline is set.
     */
    private void drawInfo(Graphics g) {
        String title = "帮助";
        if (hint != null) {
            title = hint.title;
        }

        drawHeaderBar(g, title);
        int itemY = 30;
        int rectW = screenWidth - 20;
        int rectH = screenHeight - 60;
        drawTiledBar(g, 10, 30, rectW, rectH, 2058598);
        drawTiledBarWithFlags(g, 10, 30, rectW, rectH, 0, 2);
        itemY += 10;
        rectH -= 10;
        // Each entry is two text rows plus padding. With rowHeight 25 that is 65 pixels, so a
        // 320-pixel screen (panel 260, minus 10) fits 250 / 65 = 3 rows.
        int rowH = 2 * rowHeight + 15;
        int visibleRows = rectH / rowH;
        if (hint != null) {
            itemCounts[0] = hint.childCount;
            // A scrollbar appears only when there are more children than fit. It takes 8 pixels
            // off the row width, and without it the offset is pinned to 0.
            if (visibleRows < itemCounts[0]) {
                rectW -= 8;
                this.updateScrollPosition(g, itemCounts[0], rowH, rectW + 10 + 4, 40, rectH, rectW - 5);
            } else {
                scrollOffset = 0;
            }
        }

        // Touch selection works like this. A drag inside the list clears cursor3 to -1, the row
        // under the drag claims it during the loop, and if no row claims it the saved value is
        // restored below.
        int tmp = cursor3;
        if (!dirty && IxviLix.canvas.isDragIn(10, 40, rectW + 10, rectH + 40)) {
            cursor3 = -1;
        }

        if (!isOnline) {
            g.setColor(16777215);
            ByteUtil.drawStyledText(g, "正在获取信息……", centerX, 40, 17, (byte) 2);
        } else {
            for (int i = scrollOffset; i < itemCounts[0] && i - scrollOffset < visibleRows; i++) {
                int itemH = rowH;
                drawTiledBar(g, 10, itemY, rectW, itemH, 1394498);
                drawTiledBarWithFlags(g, 10, itemY, rectW, itemH, 0, 7);
                if (cursor3 < 0 && IxviLix.canvas.isDragIn(10, itemY, 10 + rectW, itemY + itemH)) {
                    cursor3 = i;
                }

                ChatState item = (ChatState) hint.children().items[i];
                // textScroll holds one scroll position per item, indexed by item index. It must be
                // sized to itemCounts[0] before any row is drawn.
                if (ByteUtil.textScroll != null && ByteUtil.textScroll.length != 0) {
                    ByteUtil.textScroll[i] = ByteUtil.drawScrollingText(g, item.title, ByteUtil.textScroll[i], centerX,
                            itemY + (itemH >> 1), rectW - 15, itemH - 5, i == cursor3, 3, 16773793,
                            (byte) 0, 0);
                }

                if (i == cursor3) {
                    drawBlinkRect(g, 10, itemY, rectW, itemH, 16777215);
                    // A tap on the row that is already selected is turned into key code 4096, so
                    // the update step handles it like a key press.
                    if (!dirty && IxviLix.canvas.isTapIn(10, itemY, 10 + rectW, itemY + itemH)) {
                        IxviLix.canvas.setKeys(4096);
                    }
                }

                itemY += itemH;
            }
        }

        // When the selection has moved, every per-item scroll position and the scroll timer
        // restart, so the newly selected title starts scrolling from its beginning.
        if (cursor3 < 0) {
            cursor3 = tmp;
        } else if (tmp != cursor3) {
            ByteUtil.textScroll = new int[itemCounts[0]];
            ByteUtil.scrollTime = 0L;
        }
    }

    /**
     * Input for the four trade lists. Types 1212 and 1213 use names and prices, and 1214 and 1215
     * use itemNames with level or count columns.
     */
    private void updateTradeList(int menuType) {
        switch (step) {
            case 0:
                {
                    itemCounts = new int[1];
                    // Any other menu type, or a list that has not arrived yet, leaves the count at
                    // 0, and textScroll becomes an empty array.
                    if ((menuType == 1212 || menuType == 1213) && names != null) {
                        itemCounts[0] = names.length;
                    }
                    if ((menuType == 1214 || menuType == 1215) && itemNames != null) {
                        itemCounts[0] = itemNames.length;
                    }
                    ByteUtil.textScroll = new int[itemCounts[0]];
                    ByteUtil.scrollTime = 0L;
                    setCursor(cursor3, 0);
                    setSoftKeys("\u83dc\u5355", "\u8fd4\u56de");
                    int listH;
                    // This must agree with the list height that drawPriceList and drawLevelList
                    // compute: screen height minus 67 minus (shown rows + 1) * rowHeight. For
                    // example, 240 - 60 - 7 - 4 * 25 = 73, giving 2 visible rows.
                    if (screenHeight <= 250) {
                        listH = screenHeight - 60 - 7 - 4 * rowHeight;
                    } else if (screenHeight < 320) {
                        listH = screenHeight - 60 - 7 - 6 * rowHeight;
                    } else {
                        listH = screenHeight - 60 - 7 - 7 * rowHeight;
                    }
                    visibleRows2 = listH / rowHeight;
                    step++;
                    return;
                }
            case 1:
                if (!dirty) {
                    int tmp = cursor3;
                    cursor3 = moveListCursor(cursor3, itemCounts[0], itemCounts[0], visibleRows2, null, (byte) 1, true, false, false);
                    if (tmp != cursor3) {
                        ByteUtil.scrollTime = 0L;
                        // Leaving a row resets its own scroll position, so it starts from the
                        // beginning when selected again.
                        ByteUtil.textScroll[tmp] = 0;
                    }
                    // Back drops every list array of both list kinds and the scroll state, and
                    // sets step to 2 so no later step-1 pass reads the cleared arrays.
                    if (IxviLix.canvas.isKeyPressed(262144)) {
                        ByteUtil.textScroll = null;
                        ByteUtil.scrollTime = 0L;
                        entryIds = null;
                        itemNames = null;
                        itemDescs = null;
                        levelCur = null;
                        levelMax = null;
                        countCur = null;
                        countMax = null;
                        availability = null;
                        itemIds = null;
                        names = null;
                        nameDescs = null;
                        prices = null;
                        step = 2;
                        returnToPrevious();
                    }
                    // Confirm opens the popup only when the cursor is on a real entry. dirty is
                    // set even when no popup opens.
                    if (IxviLix.canvas.isKeyPressed(69632)) {
                        dirty = true;
                        if ((menuType == 1212 || menuType == 1213) && names != null && names.length != 0 && cursor3 < names.length) {
                            // In the popup flags, value 2 is put on the first or second item
                            // depending on the menu type, or on the sort mode for the level and
                            // count lists. Every other item keeps 0.
                            byte[] flags = new byte[priceMenuItems.length];
                            if (menuType == 1212) {
                                flags[1] = 2;
                            } else if (menuType == 1213) {
                                flags[0] = 2;
                            }
                            openSubMenu(targetId, priceMenuItems, flags);
                        }
                        if ((menuType == 1214 || menuType == 1215) && itemNames != null && itemNames.length != 0 && cursor3 < itemNames.length) {
                            byte[] flags = new byte[listMenuItems.length];
                            if (sortMode == 1) {
                                flags[0] = 2;
                            } else if (sortMode == 2) {
                                flags[1] = 2;
                            }
                            openSubMenu(targetId, listMenuItems, flags);
                        }
                    }
                    return;
                }
                // Reached only while dirty is set, because the non-dirty branch always returns.
                handlePopup();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the name and price list, with a scrolling text area below a separator for the selected
     * entry.
     */
    private void drawPriceList(Graphics g, int menuType) {
        String text = "";
        if (menuType == 1212) {
            text = "";
        } else if (menuType == 1213) {
            text = "";
        }

        drawFooterBar(g, text);
        int rectW = screenWidth - 20;
        int rectH = screenHeight - 60;
        drawTiledBar(g, 10, 30, rectW, rectH, 2058598);
        drawTiledBarWithFlags(g, 10, 30, rectW, rectH, 0, 2);
        rectH -= 7;
        // The list width leaves 14 pixels of margin and 2 of border. It shrinks by 10 more when a
        // scrollbar is needed.
        int listW = rectW - 14 - 2;
        int visibleRows;
        if (screenHeight <= 250) {
            visibleRows = 3;
        } else if (screenHeight < 320) {
            visibleRows = 5;
        } else {
            visibleRows = 6;
        }

        int hintH;
        // The area under the separator keeps visibleRows text rows plus one header row. With
        // screen height 320 this gives rectH = 253, list height 253 - 7 * 25 = 78, and 3 visible
        // list rows.
        int lineOffset = hintH = rectH - (visibleRows + 1) * rowHeight;
        this.visibleRows2 = hintH / rowHeight;
        int totalCnt = 0;
        if (names != null) {
            totalCnt = names.length;
        }

        int visibleCnt = totalCnt > this.visibleRows2 ? this.visibleRows2 : totalCnt;
        if (totalCnt > this.visibleRows2) {
            listW -= 10;
        }

        // Column: price (right aligned)
        int priceCol = listW + 17;
        g.setColor(711157);
        // Anchor 20 is TOP|LEFT and anchor 24 is TOP|RIGHT, so names start at x 17 and prices end
        // at the price column.
        g.drawString("\u540d\u79f0", 17, 37, 20);
        g.drawString("\u4ef7\u683c", priceCol, 37, 24);
        int currentRow = 37 + rowHeight;
        g.setColor(16773793);
        if (totalCnt > this.visibleRows2) {
            this.updateScrollPosition(g, itemCounts[0], rowHeight, listW + 17 + 10,
                    currentRow + 8, hintH - 15,
                    listW - 5);
        } else {
            scrollOffset = 0;
        }

        // The separator is drawn one list height below the first row, where the scrolling text for
        // the selection begins.
        g.drawLine(17, currentRow + lineOffset, listW + 17, currentRow + lineOffset);
        String hintText = null;
        if (names != null) {
            // cursor3 must be a valid index into names whenever names is set.
            hintText = names[cursor3];
        }

        if (ByteUtil.textScroll != null && ByteUtil.textScroll.length != 0) {
            ByteUtil.textScroll[cursor3] = ByteUtil.drawScrollingText(g, hintText, ByteUtil.textScroll[cursor3],
                    22, currentRow + lineOffset + 3, listW - 10,
                    rowHeight * visibleRows, true, 20, 16773793,
                    (byte) 0, 0);
        }

        int tmp = cursor3;
        if (!dirty && touchEnabled && IxviLix.canvas.isDragIn(17, currentRow, 17 + listW - 10, currentRow + hintH)) {
            cursor3 = -1;
        }

        int itemIndex = scrollOffset;
        for (int cnt = visibleCnt; cnt > 0 && names != null && itemIndex < names.length; --cnt) {
            if (cursor3 < 0 && IxviLix.canvas.isDragIn(17, currentRow, 17 + listW - 10, currentRow + rowHeight)) {
                cursor3 = itemIndex;
                ByteUtil.scrollTime = 0L;
                // A drag that moves the selection resets the scroll position of the row that was
                // selected before.
                ByteUtil.textScroll[tmp] = 0;
            }

            if (itemIndex == cursor3) {
                if (!dirty && touchEnabled && IxviLix.canvas.isTapIn(17, currentRow, 17 + listW - 10, currentRow + rowHeight)) {
                    IxviLix.canvas.setKeys(4096);
                }

                drawSelectionBar(g, 15, currentRow, listW + 5);
                // While the popup is open, it is anchored at the selected row.
                if (dirty) {
                    setViewport(centerX, currentRow);
                }
            }

            ByteUtil.drawText(g, names[itemIndex], 17, currentRow, 0, 20);
            drawValue(g, priceCol, currentRow, prices[itemIndex], (byte) 0, 8, false);
            currentRow += rowHeight;
            ++itemIndex;
        }

        if (cursor3 < 0) {
            cursor3 = tmp;
        }

        // The scroll positions are rebuilt from itemCounts[pageIndex3], not from names.length.
        if (tmp != this.cursor3) {
            ByteUtil.textScroll = new int[itemCounts[pageIndex3]];
            ByteUtil.scrollTime = 0L;
        }

        if (dirty) {
            drawOptionsMenu(g, -1, -1);
        }

    }


    /**
     * Draws the item list with either a level or a count column, chosen by sortMode (1 or 2). Any
     * other sortMode draws names only. The selected item's description scrolls below the
     * separator.
     */
    private void drawLevelList(Graphics g) {
        drawFooterBar(g, helpText);
        int rectW = screenWidth - 20;
        int rectH = screenHeight - 60;
        drawTiledBar(g, 10, 30, rectW, rectH, 2);
        drawTiledBarWithFlags(g, 10, 30, rectW, rectH, 0, 2);
        rectH -= 7;
        int listW = rectW - 14 - 2;
        int visibleRows;
        if (screenHeight <= 250) {
            visibleRows = 3;
        } else if (screenHeight < 320) {
            visibleRows = 5;
        } else {
            visibleRows = 6;
        }

        int descHeight;
        // Uses the same layout arithmetic as drawPriceList, so the row count matches the one set
        // in updateTradeList.
        int descOffset = descHeight = rectH - (visibleRows + 1) * rowHeight;
        visibleRows2 = descHeight / rowHeight;
        int totalCnt = 0;
        if (itemNames != null) {
            totalCnt = itemNames.length;
        }

        int visibleCnt = totalCnt > visibleRows2 ? visibleRows2 : totalCnt;
        if (totalCnt > visibleRows2) {
            listW -= 10;
        }

        // Column: level or count (right aligned)
        int labelX = listW + 17;
        g.setColor(711157);
        g.drawString("名称", 17, 37, 20);
        if (sortMode == 1) {
            g.drawString("等级", labelX, 37, 24);
        } else if (sortMode == 2) {
            g.drawString("数量", labelX, 37, 24);
        }

        int currentRow = 37 + rowHeight;
        g.setColor(16773793);
        if (totalCnt > visibleRows2) {
            this.updateScrollPosition(g, itemCounts[0], rowHeight, listW + 17 + 10, currentRow + 8, descHeight - 15, listW - 5);
        } else {
            scrollOffset = 0;
        }

        g.drawLine(17, currentRow + descOffset, listW + 17, currentRow + descOffset);
        String desc = null;
        if (itemDescs != null) {
            desc = itemDescs[cursor3];
        }

        if (ByteUtil.textScroll != null && ByteUtil.textScroll.length != 0) {
            ByteUtil.textScroll[cursor3] = ByteUtil.drawScrollingText(g, desc, ByteUtil.textScroll[cursor3], 22, currentRow + descOffset + 3, listW - 10, rowHeight * visibleRows, true, 20, 16773793, (byte) 0, 0);
        }

        int tmp = cursor3;
        if (!dirty && touchEnabled && IxviLix.canvas.isDragIn(17, currentRow, 17 + listW - 10, currentRow + descHeight)) {
            cursor3 = -1;
        }

        int itemIndex = scrollOffset;
        for (int cnt = visibleCnt; cnt > 0 && itemNames != null && itemIndex < itemNames.length; --cnt) {
            if (cursor3 < 0 && IxviLix.canvas.isDragIn(17, currentRow, 17 + listW - 10, currentRow + rowHeight)) {
                cursor3 = itemIndex;
                ByteUtil.scrollTime = 0L;
                ByteUtil.textScroll[tmp] = 0;
            }

            if (itemIndex == cursor3) {
                if (!dirty && touchEnabled && IxviLix.canvas.isTapIn(17, currentRow, 17 + listW - 10, currentRow + rowHeight)) {
                    IxviLix.canvas.setKeys(4096);
                }

                drawSelectionBar(g, 15, currentRow, listW + 5);
                if (dirty) {
                    setViewport(centerX, currentRow);
                }
            }

            // Entries whose availability is 0 are drawn in the dimmer colour.
            if (availability[itemIndex] == 0) {
                g.setColor(10329501);
            }

            ByteUtil.drawText(g, itemNames[itemIndex], 17, currentRow, 0, 20);
            if (sortMode == 1) {
                // The bytes are masked with 255 so values from 128 to 255 print as unsigned
                // numbers; a stored -1 shows as 255.
                ByteUtil.drawText(g, String.valueOf(levelCur[itemIndex] & 255) + '/' + (levelMax[itemIndex] & 255), labelX, currentRow, 0, 24);
            } else if (sortMode == 2) {
                ByteUtil.drawText(g, String.valueOf(countCur[itemIndex] & 255) + '/' + (countMax[itemIndex] & 255), labelX, currentRow, 0, 24);
            }

            currentRow += rowHeight;
            ++itemIndex;
        }

        if (cursor3 < 0) {
            cursor3 = tmp;
        }

        if (dirty) {
            paintMenu(g);
        }

    }

    /**
     * Input for the settings list. Choices are staged in classSelection and only compared with
     * each template's currentIndex when confirm is pressed.
     */
    private void updateConfig() {
        switch (step) {
            case 0:
                setSoftKeys("\u4fdd\u5b58", "\u8fd4\u56de");
                itemCounts = new int[1];
                itemCounts[0] = classTemplates.length;
                // Each entry starts at its current choice, so a save with no edits counts as
                // unchanged.
                classSelection = new byte[classTemplates.length];
                for (int i = 0; i < classTemplates.length; i++) {
                    classSelection[i] = classTemplates[i].currentIndex;
                }
                setCursor(0, 0);
                // Each entry takes two rows, a name row and an option row. For example, (320 - 70)
                // / 25 / 2 = 5 entries.
                visibleRows2 = (byte) ((screenHeight - 70) / rowHeight / 2);
                step++;
                return;
            case 1:
                if (!dirty) {
                    cursor3 = moveListCursor(cursor3, itemCounts[0], itemCounts[0], visibleRows2, null, (byte) 1, true, false, false);
                    if (IxviLix.canvas.isKeyPressed(32768) && classTemplates != null) {
                        // Stepping left stops at option 0 and stepping right stops at optionCount
                        // - 1, so the staged index always stays inside values and optionLabels.
                        classSelection[cursor3]--;
                        if (classSelection[cursor3] < 0) {
                            classSelection[cursor3] = 0;
                        }
                    }
                    if (IxviLix.canvas.isKeyPressed(8192) && classTemplates != null) {
                        classSelection[cursor3]++;
                        if (classSelection[cursor3] >= classTemplates[cursor3].optionCount) {
                            classSelection[cursor3] = (byte) (classTemplates[cursor3].optionCount - 1);
                        }
                    }
                    if (IxviLix.canvas.isKeyPressed(69632)) {
                        // 数据包: 改动数量, 然后每项 (编号, 值)
                        byte[] packet = new byte[1 + 2 * classTemplates.length];
                        // The packet is sized for every entry changing, but only (changed * 2 + 1)
                        // bytes are sent; two changes send 5 bytes.
                        int changed = 0;
                        int localCount = 0;
                        for (int i = 0; classTemplates != null && i < classTemplates.length; i++) {
                            if (classSelection[i] != classTemplates[i].currentIndex) {
                                // Pairs are packed by change count, not by entry index, so
                                // unchanged entries leave no gaps.
                                packet[(changed << 1) + 1] = (byte) classTemplates[i].id;
                                packet[(changed << 1) + 2] = classTemplates[i].values[classSelection[i]];
                                changed++;
                                // Entries with flag bit 1 are also applied at once to the matching
                                // ByteUtil field and counted as local. They are still written into
                                // the packet.
                                if ((classTemplates[i].flags & 1) == 1) {
                                    switch (classTemplates[i].id) {
                                        case 1:
                                            ByteUtil.recommendedConfig = classTemplates[i].values[classSelection[i]];
                                            break;
                                        case 2:
                                            ByteUtil.secondOptionOff = classTemplates[i].values[classSelection[i]];
                                            break;
                                        case 3:
                                            // Option 3 is kept as a pair of fields that always
                                            // hold opposite values.
                                            if (classTemplates[i].values[classSelection[i]] == 1) {
                                                ByteUtil.thirdOptionOff = 0;
                                                ByteUtil.thirdOptionOn = 1;
                                                break;
                                            }
                                            ByteUtil.thirdOptionOff = 1;
                                            ByteUtil.thirdOptionOn = 0;
                                            break;
                                        case 4:
                                            ByteUtil.fourthOption = classTemplates[i].values[classSelection[i]];
                                            break;
                                        case 5:
                                            ByteUtil.fifthOption = classTemplates[i].values[classSelection[i]];
                                            break;
                                        case 6:
                                            ByteUtil.sixthOption = classTemplates[i].values[classSelection[i]];
                                            break;
                                        default:
                                            break;
                                    }
                                    localCount++;
                                }
                            }
                        }
                        packet[0] = (byte) changed;
                        // The packet is sent only when at least one changed entry is not local. If
                        // every change was local, only the saved message is shown.
                        if (changed > localCount) {
                            network.sendBytes(1857, packet, 0, (changed << 1) + 1);
                        } else if (changed > 0) {
                            showMessage("\u914d\u7f6e\u5df2\u4fdd\u5b58", (byte) 2, 0);
                        } else {
                            showMessage("\u914d\u7f6e\u6ca1\u6709\u6539\u52a8\uff0c\u4e0d\u9700\u8981\u4fdd\u5b58", (byte) 2, 0);
                        }
                    }
                    // Back discards the staged choices without saving.
                    if (IxviLix.canvas.isKeyPressed(262144)) {
                        classSelection = null;
                        returnToPrevious();
                        return;
                    }
                    break;
                }
                handlePopup();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the settings entries as a name line with its options laid out side by side on the line
     * below.
     */
    private void drawConfig(Graphics g) {
        drawHeaderBar(g, settingsTitle);
        int rowY = 30;
        int rectW = screenWidth - 20;
        int rectH = screenHeight - 60;
        drawTiledBar(g, 10, 30, rectW, rectH, 2058598);
        drawTiledBarWithFlags(g, 10, 30, rectW, rectH, 0, 2);
        int total = itemCounts[0];
        int rows = this.visibleRows2;
        rowY += 5;
        // When everything fits there is no scrollbar and the offset resets. Otherwise the
        // scrollbar takes 10 pixels of width, and each scroll step is one two-row entry.
        if (rows >= total) {
            rows = total;
            scrollOffset = 0;
        } else {
            rectW -= 10;
            this.updateScrollPosition(g, total, rowHeight << 1, rectW + 10 + 3, 35, rectH - 14 - 5, rectW - 5);
        }
        int tmp = cursor3;
        if (!dirty && touchEnabled && IxviLix.canvas.isDragIn(10, 35, rectW + 10 - 10, rectH + 35 - 7)) {
            cursor3 = -1;
        }
        int index = scrollOffset;
        for (; rows > 0; rows--) {
            if (cursor3 < 0 && IxviLix.canvas.isDragIn(8, rowY, 10 + rectW - 10, rowY + (rowHeight << 1))) {
                cursor3 = index;
            }
            if (index == cursor3) {
                if (dirty) {
                    setViewport(centerX, rowY);
                }
                drawHighlight(g, 13, rowY, rectW - 6, rowHeight << 1);
                g.setColor(16777215);
            } else {
                g.setColor(16773793);
            }
            g.drawString(classTemplates[index].name, 20, rowY, 0);
            int optionY = rowY + rowHeight;
            int optionX = 30;
            int tapY = optionY;
            // Each option box is its label width plus 6 pixels, with 10 pixels between boxes,
            // starting at x 30. Labels do not wrap.
            for (int option = 0; option < classTemplates[index].optionCount; option++) {
                int optionW = ByteUtil.stringWidth(classTemplates[index].optionLabels[option]) + 6;
                // Tapping an option selects it directly, with no step key needed.
                if (!dirty && touchEnabled && IxviLix.canvas.isTapIn(optionX, tapY, optionX + optionW, tapY + rowHeight)) {
                    classSelection[index] = (byte) option;
                }
                if (classSelection[index] == option) {
                    drawSelectionBar(g, optionX, tapY, optionW);
                }
                g.drawString(classTemplates[index].optionLabels[option], optionX + 3, optionY, 0);
                optionX += optionW + 10;
            }
            rowY = optionY + rowHeight;
            index++;
        }
        // No row took the drag, so the previous selection is kept.
        if (cursor3 == -1) {
            cursor3 = tmp;
        }
    }

    /**
     * An entry whose details are already loaded opens screen 1167 at once. Otherwise screen 1167
     * is requested with id 1593 before the entry id is sent under 1592.
     */
    private void showEntryDetail(DetailEntry entry) {
        if (entry == null) {
            return;
        }
        if (entry.loaded) {
            pushScreen(1167, true);
            return;
        }
        requestScreen(1593, 1167, extraId, true);
        network.sendInt(1592, entry.id);
    }

    /**
     * Same pattern for items: loaded items open screen 1129, and the rest request it before the
     * item id is sent under 1673.
     */
    private void showItemDetail(DetailItem item) {
        if (item == null) {
            return;
        }
        if (item.loaded) {
            pushScreen(1129, true);
            return;
        }
        requestScreen(1565, 1129, extraId, true);
        network.sendInt(1673, item.id);
    }

    /**
     * Input for the toggle list. The labels are rebuilt every frame from the ByteUtil fields, so
     * they follow changes made elsewhere as well as here.
     */
    private void updateOptions() {
        switch (step) {
            case 0:
                itemCounts = new int[1];
                itemCounts[0] = altLabels.length;
                setCursor(cursor3, 0);
                step++;
                break;
            case 1:
                cursor3 = moveCursor(cursor3, itemCounts[0], (byte) 1, true);

                if (focusIndex == -1 && IxviLix.canvas.isKeyPressed(262144)) {
                    returnToPrevious();
                }
                if (ByteUtil.recommendedConfig != 0) {
                    altLabels[0] = new StringBuffer()
                            .append(settingOptions[0])
                            .append(" \u662f")
                            .toString();
                } else {
                    altLabels[0] = new StringBuffer()
                            .append(settingOptions[0])
                            .append(" \u5426")
                            .toString();
                }

                // receiveOff and secondOptionOff are inverted: a nonzero value shows the suffix
                // that the other flags show for 0.
                if (ByteUtil.receiveOff != 0) {
                    altLabels[1] = new StringBuffer()
                            .append(settingOptions[1])
                            .append(" \u5426")
                            .toString();
                } else {
                    altLabels[1] = new StringBuffer()
                            .append(settingOptions[1])
                            .append(" \u662f")
                            .toString();
                }

                if (ByteUtil.secondOptionOff != 0) {
                    altLabels[2] = new StringBuffer()
                            .append(settingOptions[2])
                            .append(" \u5426")
                            .toString();
                } else {
                    altLabels[2] = new StringBuffer()
                            .append(settingOptions[2])
                            .append(" \u662f")
                            .toString();
                }

                int digit;
                // Option 3 gets its first suffix only when the On field is set and the Off field
                // is clear. Any other combination shows the second suffix.
                if (ByteUtil.thirdOptionOn != 0 && ByteUtil.thirdOptionOff == 0) {
                    altLabels[3] = new StringBuffer()
                            .append(settingOptions[3])
                            .append(" \u5426")
                            .toString();
                } else {
                    altLabels[3] = new StringBuffer()
                            .append(settingOptions[3])
                            .append(" \u662f")
                            .toString();
                }

                if (ByteUtil.fourthOption != 0) {
                    altLabels[4] = new StringBuffer()
                            .append(settingOptions[4])
                            .append(" \u662f")
                            .toString();
                } else {
                    altLabels[4] = new StringBuffer()
                            .append(settingOptions[4])
                            .append(" \u5426")
                            .toString();
                }

                if (ByteUtil.fifthOption != 0) {
                    altLabels[5] = new StringBuffer()
                            .append(settingOptions[5])
                            .append(" \u662f")
                            .toString();
                } else {
                    altLabels[5] = new StringBuffer()
                            .append(settingOptions[5])
                            .append(" \u5426")
                            .toString();
                }

                // Label 7 is updated only when bit 0 of optionMask is set.
                if ((ByteUtil.optionMask & 1) != 0) {
                    if (ByteUtil.seventhOption != 0) {
                        altLabels[7] = new StringBuffer()
                                .append(settingOptions[7])
                                .append(" \u5f00")
                                .toString();
                    } else {
                        altLabels[7] = new StringBuffer()
                                .append(settingOptions[7])
                                .append(" \u5173")
                                .toString();
                    }
                }

                if (ByteUtil.sixthOption != 0) {
                    altLabels[6] = new StringBuffer()
                            .append(settingOptions[6])
                            .append(" \u5f00")
                            .toString();
                } else {
                    altLabels[6] = new StringBuffer()
                            .append(settingOptions[6])
                            .append(" \u5173")
                            .toString();
                }


                // Confirm toggles the entry under the cursor. A number key picks the entry first
                // and then toggles it.
                if (IxviLix.canvas.isKeyPressed(69632) || IxviLix.canvas.isKeyPressed(1023)) {
                    if (IxviLix.canvas.isKeyPressed(1023)) {
                        digit = ByteUtil.keyDigit(IxviLix.canvas.pressedKeys);
                        // Key 0 stands for the tenth entry. After subtracting 1, key 3 selects
                        // index 2 and key 0 selects index 9.
                        if (digit == 0) {
                            digit = 10;
                        }

                        // Digits beyond the entry count are ignored, and nothing is toggled.
                        if (digit < 0 || digit > itemCounts[pageIndex3]) {
                            return;
                        }

                        --digit;
                        cursor3 = digit;
                    }

                    switch (cursor3) {
                        case 0:
                            // Turning the recommended setup on asks for confirmation and pushes
                            // screen 18. Turning it off does neither.
                            ByteUtil.recommendedConfig = (byte) (ByteUtil.recommendedConfig ^ 1);
                            if (ByteUtil.recommendedConfig != 0) {
                                showConfirm("\u60a8\u5df2\u7ecf\u9009\u62e9\u4e86\u63a8\u8350\u914d\u7f6e,\u9700\u8981\u91cd\u542f\u6e38\u620f\u65b9\u80fd\u751f\u6548.\u662f\u5426\u73b0\u5728\u9000\u51fa\u6e38\u620f\uff1f\uff08\u9000\u51fa\u6e38\u620f\u540e\u8bf7\u518d\u6b21\u542f\u52a8\u6e38\u620f\uff09", cancelButtons, true);
                                this.pushScreen(18, true);
                            }
                            break;
                        case 1:
                            // receiveOff is not flipped here. Only the inverted value is sent
                            // through network.
                            network.sendReceiveFlag((byte) (ByteUtil.receiveOff ^ 1));
                            break;
                        case 2:
                            ByteUtil.secondOptionOff = (byte) (ByteUtil.secondOptionOff ^ 1);
                            break;
                        case 3:
                            if (ByteUtil.thirdOptionOff != 0) {
                                ByteUtil.thirdOptionOff = 0;
                                ByteUtil.thirdOptionOn = 1;
                            } else {
                                ByteUtil.thirdOptionOff = 1;
                                ByteUtil.thirdOptionOn = 0;
                            }
                            break;
                        case 4:
                            ByteUtil.fourthOption = (byte) (ByteUtil.fourthOption ^ 1);
                            break;
                        case 5:
                            ByteUtil.fifthOption = (byte) (ByteUtil.fifthOption ^ 1);
                            break;
                        case 6:
                            ByteUtil.sixthOption = (byte) (ByteUtil.sixthOption ^ 1);
                            break;
                        case 7:
                            ByteUtil.seventhOption = (byte) (ByteUtil.seventhOption ^ 1);
                    }

                    // Called after every activation, including option 1, which changes no local
                    // field here.
                    ByteUtil.run();
                }
        }
    }

}
