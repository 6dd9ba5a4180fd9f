package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen menu canvas. Each draw method here paints one page from shared static layout values,
 * and reads and updates the per-tab cursor state in selectedIndices, itemCounts, pageIndex3 and
 * cursor3.
 */
public final class MenuScreen extends BaseCanvas implements Runnable {

    public static int pageIndex = 0;

    public static String statusText2 = "";

    public static String hintText = "";

    public static boolean dirty = false;

    public static boolean running = true;

    public static int frameCount = 0;

    public static byte[] flagTable = {0, 0, 0, 0, 1, 1, 1, 1};

    public static byte[] stepOrder = {1, 2, 0};

    public static byte mode2 = 0;

    public static String captionText;

    public static int tickCount = 0;

    // Screen dimensions
    public static short screenWidth;
    public static short screenHeight;

    public static short centerX;
    public static short bottomY;
    private int padding = 5;
    public static int rowHeight = 25;

    public static String[] labels = null;
    public static byte[] labelBytes = null;
    public static String[] titles = null;
    public static byte[] dataBytes = null;

    // Sprite sheets
    public static SpriteSheet fonts;
    public static SpriteSheet badgeIcons;
    public static SpriteSheet fontSet;

    // Selection cursor panel
    public static Panel cursor;

    public QuestInfo selectedQuest = null;

    public int cursorX = 0;
    public int cursor3 = 0;

    // Selected entry per tab
    public int[] selectedIndices = null;

    // Entry count per tab
    public int[] itemCounts = null;

    public int pageIndex3 = 0;

    // Scroll offset
    public int scrollOffset = 0;

    // While set, a popup menu is drawn and list input is ignored
    private boolean busy = false;

    public byte activeMode = 0;

    public static HeroUnit player;

    public String detailText = null;

    public byte pageSize2 = 0;

    private String pendingText = null;

    // Data for copy-instance list
    DataList attrCache = null;
    DataList copyFlags = null;
    DataList copyMembers = null;

    public QuestInfo applyTarget = null;

    // Scene list
    public LabeledCode[] objects = null;

    public Item2 hoverItem = null;

    // Touch enabled
    private boolean touchEnabled;

    public int visibleRows2;

    /**
     * Draws the auction item list for tab pageIndex3, a scroll bar when the rows overflow, and the
     * selected item's prices at the bottom.
     */
    private void drawItemList(Graphics g) {
        drawFooterBar(g, "\u62cd\u5356\u884c");

        int row = screenWidth - 20;
        int height0 = screenHeight - 60;
        // drawOptionList can switch the tab, so the tab index is saved first to detect a change.
        int prevSelIndex = pageIndex3;
        int y0 = drawOptionList(g, 10, 30, row, height0, tabSheet, null, true, true, false) - 2;
        // On a tab change, restore that tab's cursor and scroll to the start of its page. For
        // example, cursor3 = 13 with visibleRows2 = 5 gives scrollOffset 10. This uses
        // visibleRows2 from the previous frame, because it is recomputed further down.
        if (prevSelIndex != pageIndex3) {
            this.cursor3 = selectedIndices[pageIndex3];
            scrollOffset = this.cursor3 / this.visibleRows2 * this.visibleRows2;
        }
        int headerY = y0 + 30;
        int listArea = height0 - (y0 + 2);
        g.setColor(16777215);
        if (player.market != null) {
            // Until the list for the current tab has arrived, only the loading text is drawn.
            if (pageIndex3 == 0 && player.market.firstTabList == null
                    || pageIndex3 == 1 && player.market.secondTabList == null
                    || pageIndex3 == 2 && player.market.thirdTabList == null) {
                TextUtil.drawStyledText(g,
                        "\u6b63\u5728\u83b7\u53d6\u4fe1\u606f\u2026\u2026",
                        centerX, 80, 17, (byte) 2);
                return;
            }

            // An empty tab shows the message but still draws the column headers below it.
            if (player.market.tabCounts[pageIndex3] == 0) {
                TextUtil.drawStyledText(g,
                        "\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u7269\u54c1\uff01",
                        centerX, 80, 17, (byte) 2);
            }

            headerY += 5;

            int xRight = screenWidth - 15;

            g.setColor(711157);
            g.drawString("\u7269\u54c1", 15, headerY, 20);
            g.drawString("\u5269\u4f59\u65f6\u95f4", xRight, headerY, 24);

            int rowY = headerY + rowHeight;

            int iconH = fontSet.frames[0].getHeight() + 2;
            // A row is as tall as rowHeight or the icon height plus 2, whichever is larger.
            int rH = rowHeight > iconH ? rowHeight : iconH;
            // how many items fit in the visible area
            int cntHeight = listArea - 4 * rowHeight;

            g.setColor(16773793);

            int drawCount = itemCounts[pageIndex3];
            // Number of whole rows that fit once four rowHeight bands are reserved for the price
            // lines below the list.
            this.visibleRows2 = (byte) (cntHeight / rH);

            int rowsLeft;
            // whether to show the scroll bar
            if ((rowsLeft = this.visibleRows2) >= drawCount) {
                rowsLeft = drawCount;
                scrollOffset = 0;
            } else {
                row -= 10;
                xRight -= 10;
                updateScrollPosition(g, drawCount, rH, row + 10 + 3, rowY + 3, rowsLeft * rH, row - 5);
            }

            int tempIndex = this.cursor3;

            // A cursor of -1 means the pointer is over the list, and the row under it becomes the
            // selection. If no row is hit, the old cursor is restored after the loop.
            if (!busy && touchEnabled
                    && IxviLix.input.isPointerIn(10, rowY, 10 + row - 10, rowY + cntHeight)) {
                this.cursor3 = -1;
            }

            int k = scrollOffset;
            DataList dl = null;
            if (pageIndex3 == 0) {
                dl = player.market.firstTabList;
            } else if (pageIndex3 == 1) {
                dl = player.market.secondTabList;
            } else if (pageIndex3 == 2) {
                dl = player.market.thirdTabList;
            }
            int count = drawCount;

            while (rowsLeft > 0 && k < count) {
                // k is an index over the whole tab, while dl only holds pageSize2 * visibleRows2
                // entries, so k is folded in by modulo. With pageSize2 = 2 and visibleRows2 = 5, k
                // = 23 reads slot 3. Slots past dl.size are skipped, but they still advance k.
                if (k % (pageSize2 * this.visibleRows2) >= dl.size) {
                    k++;
                    continue;
                }

                SaveSlot item = (SaveSlot) dl.items[k % (pageSize2 * this.visibleRows2)];

                if (this.cursor3 < 0 && IxviLix.input.isPointerIn(10, rowY, 10 + row - 10, rowY + rH)) {
                    this.cursor3 = k;
                    selectedIndices[pageIndex3] = this.cursor3;
                }

                if (k == this.cursor3) {
                    drawSelectionBar(g, 12, rowY + (rH - rowHeight >> 1), row - 5);
                    setViewport(centerX, rowY + 19);
                    // Clicking the row that is already selected posts key 4096.
                    if (!busy && touchEnabled
                            && IxviLix.input.isClickedIn(10, rowY, 10 + row - 10, rowY + rH)) {
                        IxviLix.input.postKey(4096);
                    }
                }

                int imgWidth = 0;

                if (item.mark == 1) {
                    TextUtil.drawText(g, "*", 15, rowY + rH / 2, 0, 6);
                    imgWidth = TextUtil.textWidth("*");
                } else if (item.mark == 2) {
                    TextUtil.drawText(g, "#", 15, rowY + rH / 2, 0, 6);
                    imgWidth = TextUtil.textWidth("#");
                }

                item.drawIcon(g, imgWidth + 15, rowY + rH / 2, 6, true, false);

                if (item.mark == 1) {
                    TextUtil.drawText(g, item.name, imgWidth + 15 + iconH + 5, rowY + rH / 2, 0, 6);
                } else if (item.mark == 2) {
                    TextUtil.drawText(g, item.name, imgWidth + 15 + iconH + 5, rowY + rH / 2, 0, 6);
                } else {
                    TextUtil.drawText(g, item.name, imgWidth + 15 + iconH + 5, rowY + rH / 2, 0, 6);
                }

                TextUtil.drawPaletteText(g, TextUtil.formatTime(item.timeLeft, (byte) 0, 1), (short) 76, xRight,
                        rowY + rH / 2, 10);

                rowY += rH;
                k++;
                rowsLeft--;
            }

            if (this.cursor3 < 0) {
                this.cursor3 = tempIndex;
            }

            if (dl != null && dl.size != 0) {
                // The selected entry is found with the same modulo as the rows above.
                SaveSlot item = (SaveSlot) dl.items[this.cursor3 % (pageSize2 * this.visibleRows2)];

                // The price lines are drawn upward from the bottom of the list area: first the
                // amount the player holds, then the buyout price, then the bid.
                int innerY = 30 + screenHeight - 60 - rowHeight;

                String msg = "\u73b0\u6709\uff1a";
                g.drawString(msg, 15, innerY, 0);
                drawValue(g, 15 + TextUtil.textWidth(msg), innerY, 0L, player.market.currencyTypes[0], 4, true);

                innerY -= rowHeight;

                msg = "\u4e00\u53e3\uff1a";
                g.drawString(msg, 15, innerY, 0);
                drawValue(g, 15 + TextUtil.textWidth(msg), innerY, item.buyoutPrice,
                        player.market.currencyTypes[0], 4, false);

                innerY -= rowHeight;

                msg = "\u7ade\u4ef7\uff1a";
                g.drawString(msg, 15, innerY, 0);

                // With no bid yet, the start price is shown, followed by a suffix placed after the
                // measured width of that price.
                if (item.currentBid == 0) {
                    int t = TextUtil.textWidth(msg);
                    drawValue(g, t + 15, innerY, item.startPrice, player.market.currencyTypes[0], 4, false);
                    g.drawString("(\u65e0\u4eba)",
                            t + 15 + measureValue((long) item.startPrice, player.market.currencyTypes[0]),
                            innerY, 0);
                } else {
                    drawValue(g, 15 + TextUtil.textWidth(msg), innerY, item.currentBid,
                            player.market.currencyTypes[0], 4, false);
                }

                g.drawLine(15, innerY, 15 + row - 10, innerY);
            }

            if (this.cursor3 < 0) {
                this.cursor3 = tempIndex;
            }

            if (busy) {
                drawMenuAt(g, -1, -1);
            }

            return;
        }
        // With no market data at all, only the loading text is drawn.
        TextUtil.drawStyledText(g,
                "\u6b63\u5728\u83b7\u53d6\u4fe1\u606f\u2026\u2026",
                centerX, 80, 17, (byte) 2);
    }

    /**
     * Draws the quest text panel just above bottomY and the reward box just below it. Long text is
     * paged, and the reward line and item icons are selectable by touch.
     */
    private void drawTaskPanel(Graphics g, TreeNode node) {
        Actor actor = player.npc;
        restoreState(node);

        int width0 = 200;
        int height0 = 0;

        // Panel width is 200, or the full width on screens narrower than 200, or the width minus
        // 40 on short, wide screens.
        if (screenWidth < 200) {
            width0 = screenWidth;
        } else if (screenHeight <= 240 && screenWidth > 240) {
            width0 = screenWidth - 40;
        }

        int branchH = 0;
        int branchW = 0;

        // The header is as tall as the actor sprite or its wrapped name, whichever is larger, plus
        // 5.
        if (actor != null) {
            branchH = actor.getSize(true, true);
            branchW = actor.getSize(false, true);

            int titleH = TextUtil.textHeight(actor.name, screenWidth);

            if (branchH < titleH) {
                branchH = titleH;
            }

            branchH += 5;
        }

        String caption = null;
        int captionHeight = 0;
        byte pageLines = 0;

        if (applyTarget != null) {
            // Status 2 or 6 with start text shows the start text. Otherwise status 3 shows the
            // finish text and status 1 shows the description. Any other case leaves caption null.
            if (applyTarget.status != 2 && applyTarget.status != 6 || applyTarget.startText == null) {
                if (applyTarget.status == 3 && applyTarget.finishText != null) {
                    caption = TextUtil.decodeText(applyTarget.finishText, 0, -1);
                } else if (applyTarget.status == 1 && applyTarget.descData != null) {
                    caption = TextUtil.decodeText(applyTarget.descData, 0, -1);
                }
            } else {
                caption = TextUtil.decodeText(applyTarget.startText, 0, -1);
            }

            height0 = (captionHeight = TextUtil.textHeight(caption, width0 - 20)) + branchH + padding * 3;

            // Lines needed, rounded up. A captionHeight of 60 with rowHeight 25 gives 3.
            pageLines = (byte) ((captionHeight + rowHeight - 1) / rowHeight);

            // For example, bottomY = 200, branchH = 30, padding = 5 and rowHeight = 25 give (200 -
            // 70) / 25 = 5 lines per page, and one rowHeight is kept free for the page counter.
            if (height0 > bottomY) {
                // Text does not fit: page through it
                pageLines = (byte) (((height0 = bottomY) - (branchH + padding * 3 + rowHeight)) / rowHeight);
            }
        }

        int left = centerX - (width0 >> 1);
        // The panel grows upward from bottomY, so its bottom edge stays fixed.
        int y0 = bottomY - height0;

        drawTiledBar(g, left, y0, width0, height0, 9);
        drawTiledBarWithFlags(g, centerX, bottomY, width0, height0, 33, 7);

        g.setColor(16773793);

        int panelTop = y0;
        int nameY = y0 + 5;

        if (actor != null) {
            actor.draw(g, left + 5 + branchW / 2, nameY + 2 + branchH / 2);
            TextUtil.drawWrapped(g, actor.name, left + 10 + branchW, nameY, width0 - 20);
        }

        int textY = nameY + (branchH + padding);

        if (applyTarget != null && captionHeight != 0) {
            // A tap on the panel moves to the next text page and wraps to the first. The
            // itemCounts[0] > 0 check keeps the modulo off zero.
            if (itemCounts[0] > 0 && !busy && touchEnabled
                    && IxviLix.input.isClickedIn(left, y0, left + width0, y0 + height0)) {
                selectedIndices[0]++;
                selectedIndices[0] %= itemCounts[0];
            }

            TextUtil.textColor = 16773793;

            // The page is chosen by skipping selectedIndices[0] * pageLines * rowHeight pixels of
            // the wrapped text.
            TextUtil.drawWrappedRange(g, caption, left + 10, textY, width0 - 20,
                    selectedIndices[0] * pageLines * rowHeight, pageLines * rowHeight, 0);

            g.setColor(16777215);

            // The page counter only appears when the text is taller than one page.
            if (captionHeight > pageLines * rowHeight) {
                TextUtil.drawText(g,
                        new StringBuffer().append("<").append(selectedIndices[0] + 1).append("/")
                                .append(itemCounts[0]).append(">").toString(),
                        centerX, y0 + height0 - 2, -1, 33);
            }
        }

        g.setColor(16777215);

        int boxY = bottomY + 5;
        // Each item row adds 28, which matches the rowY step in the item loop below.
        int boxHeight = (rowHeight << 1) + (padding << 1) + 25;

        if (applyTarget != null) {
            if (applyTarget.rewardItems != null) {
                boxHeight += 28;
            }
            if (applyTarget.optionalItems != null) {
                boxHeight += 28;
            }
        }

        drawTiledBar(g, left, boxY, width0, boxHeight, 9);
        drawTiledBarWithFlags(g, centerX, boxY, width0, boxHeight, 17, 7);

        // Any pointer action outside both panels, with a 2 or 6 pixel margin, posts key 262144.
        if (IxviLix.input.pointerAction >= 0 && touchEnabled
                && !IxviLix.input.isClickedIn(left - 2, panelTop, left + width0 + 2, boxY + boxHeight + 6)) {
            IxviLix.input.postKey(262144);
        }

        int boxTop = boxY;

        if (applyTarget != null) {
            String msg;

            int x0 = left + 10;

            boxY += 5;

            int labelW = TextUtil.textWidth("\u4efb\u52a1\u5956\u52b1\uff1a");

            // -1 in itemCounts[1] means the number of reward scroll steps is not yet known. It is
            // computed once, and only when the reward text runs past the right edge: 45 pixels of
            // overflow gives 45 / 20 + 2 = 4 steps. Without overflow it stays -1, and the arrow
            // checks that need a value above 0 stay off.
            if (itemCounts != null && itemCounts[1] == -1
                    && x0 + labelW + applyTarget.rewardWidth > left + width0) {
                itemCounts[1] = (x0 + labelW + applyTarget.rewardWidth - (left + width0)) / 20 + 2;
            }

            int arrowOff = 2;

            if (pageIndex3 == 1) {
                drawSelectionBar(g, x0 - 5, boxY, left + width0 - x0);
                // While the reward line has focus, the arrows shift by 2 pixels for part of every
                // 10 frames so they blink.
                if (frameCount % 10 > 5) {
                    arrowOff = 0;
                }
                g.setColor(16777215);
            }

            if (itemCounts[1] > 0 && IxviLix.input.isClickedIn(x0, boxY - 2, left + width0 - 10, boxY + rowHeight)) {
                pageIndex3 = 1;
            }

            if (itemCounts[1] > 0 && selectedIndices[1] > 0) {
                if (IxviLix.input.isClickedIn(x0 + labelW - 10 + arrowOff, boxY - 2,
                        x0 + labelW - 10 + arrowOff + 20, boxY + 20)) {
                    if (pageIndex3 == 1) {
                        // The left arrow steps back with wraparound, and adding itemCounts[1]
                        // keeps the modulo operand non-negative.
                        selectedIndices[1] = (selectedIndices[1] - 1 + itemCounts[1]) % itemCounts[1];
                    }
                    pageIndex3 = 1;
                } else {
                    fonts.drawRegion(g, 60, x0 + labelW - 10 + arrowOff, boxY + 2, 4);
                }
            }

            if (itemCounts[1] > 0 && selectedIndices[1] < itemCounts[1] - 1) {
                if (IxviLix.input.isClickedIn(left + width0 - 10 - arrowOff - 3, boxY - 2,
                        left + width0 - 10 - arrowOff - 3 - arrowOff + 20, boxY + 20)) {
                    if (pageIndex3 == 1) {
                        selectedIndices[1] = (selectedIndices[1] + 1) % itemCounts[1];
                    }
                    pageIndex3 = 1;
                } else {
                    fonts.drawRegion(g, 60, left + width0 - 10 - arrowOff, boxY + 2, 0);
                }
            }

            TextUtil.drawWrapped(g, "\u4efb\u52a1\u5956\u52b1\uff1a", x0, boxY, width0 - 20);
            // The clip keeps the reward text to the right of its label. The text is shifted left
            // 20 pixels per scroll step, and the full-screen clip is restored straight after.
            g.setClip(x0 + labelW, boxY, left + width0 - (x0 + labelW) - 10, boxY);

            TextUtil.drawWrapped(g, applyTarget.rewardText, x0 + labelW - selectedIndices[1] * 20, boxY, 0);
            g.setClip(0, 0, screenWidth, screenHeight);

            int lineY = boxY + rowHeight;

            msg = new StringBuffer().append("\u7ecf\u9a8c\uff1a").append(applyTarget.exp).toString();

            int rowY = lineY + TextUtil.drawWrapped(g, msg, x0, lineY, width0 - 20);
            int itemsX = left + 10;

            // Bit 1: reward items, bit 2: optional items
            byte nextType = 0;

            if (applyTarget.rewardItems != null) {
                nextType = 1;
            }
            if (applyTarget.optionalItems != null) {
                nextType |= 2;
            }

            // Each pass clears one bit, so reward items are always drawn before optional items.
            // The loop ends when both bits are clear.
            while (nextType > 0) {
                int groupX = itemsX;
                Item2[] nextData = null;

                // stop is both the selectedIndices slot and the pageIndex3 value for the group: 2
                // for reward items, 3 for optional items.
                int stop = 2;

                if ((nextType & 1) != 0) {
                    msg = "\u7269\u54c1\uff1a";
                    nextData = applyTarget.rewardItems;
                    stop = 2;
                    nextType &= 0xfe;
                } else if ((nextType & 2) != 0) {
                    msg = "\u9009\u62e9\uff1a";
                    nextData = applyTarget.optionalItems;
                    stop = 3;
                    nextType &= 0xfd;
                }

                if (nextData != null) {
                    TextUtil.drawWrapped(g, msg, groupX, rowY, width0 - 20);

                    int px = groupX + TextUtil.textWidth(msg);

                    int step2 = selectedIndices[stop];

                    for (int i = 0; i < nextData.length; i++) {
                        if (nextData[i] != null) {
                            nextData[i].drawIcon(g, px + i * 20, rowY, 0, true, false);

                            if (nextData[i].selected) {
                                cursor.drawFrame(g, 15, frameCount, px + i * 20 - 2, rowY - 2);
                                badgeIcons.drawTile(g, 7, px + i * 20 - 1, rowY - 1, 0);
                            }

                            // Icons sit 20 pixels apart, and each hit box is 18 pixels square.
                            if (!busy && IxviLix.input.isClickedIn(px + i * 20, rowY, px + i * 20 + 18, rowY + 18)) {
                                selectedIndices[stop] = i;

                                // A second tap on the icon that already has focus posts key 65568.
                                if (step2 == i && stop == pageIndex3) {
                                    IxviLix.input.postKey(65568);
                                }

                                pageIndex3 = stop;
                            }

                            if (pageIndex3 == stop && selectedIndices[stop] == i) {
                                cursor.drawFrame(g, 13, frameCount, px - 2 + i * 20, rowY - 2);
                                setViewport(px + i * 20 + 9, rowY + 18 + 2);
                            }
                        }
                    }
                }

                rowY += 28;
            }

            // When an item group has focus and no popup is open, the selected item's sprites are
            // drawn over the reward box.
            if (!busy && (pageIndex3 == 2 || pageIndex3 == 3)) {
                Item2[] tempData = null;

                if (pageIndex3 == 2) {
                    tempData = applyTarget.rewardItems;
                } else if (pageIndex3 == 3) {
                    tempData = applyTarget.optionalItems;
                }

                drawSprites(g, tempData, selectedIndices[pageIndex3], itemsX, boxTop, width0, boxHeight - 30,
                        (byte) 0, (byte) 0, true, false);
            }
        }

        drawStatusBarAt(g, left + 5, bottomY + boxHeight, left + width0 - 5);

        if (busy) {
            paintMenu(g);
        }
    }

    /**
     * Draws the list of scene objects with their cost, using the same touch selection as the other
     * lists.
     */
    private void drawSceneList(Graphics g) {
        drawHeaderBar(g, "\u4f20\u9001");

        int width = screenWidth - 20;
        int height = screenHeight - 60;

        int left = centerX - (width >> 1);
        int top = MenuScreen.bottomY - (height >> 1);

        drawTiledBar(g, left, top, width, height, 2058598);
        drawTiledBarWithFlags(g, centerX, MenuScreen.bottomY, width, height, 3, 2);

        // Without objects only the frame and header are drawn.
        if (objects == null) {
            return;
        }

        int count = objects.length;

        int xLeft = left + 40;
        int xRight = left + width - 40;
        int y0 = top;

        g.setColor(16773793);

        g.drawString("\u573a\u666f", xLeft, y0, 17);

        g.drawString("\u9700\u8981\u91d1\u94b1", xRight, y0, 17);

        y0 += 20;

        int tempIndex = cursor3;

        // cursor3 = -1 lets the row under the pointer become the selection. The old value is
        // restored if no row is hit.
        if (!busy && touchEnabled
                && IxviLix.input.isPointerIn(left, y0, left + width, y0 + height - 20)) {
            cursor3 = -1;
        }

        for (int i = 0; i < count; i++) {
            if (cursor3 < 0 && IxviLix.input.isPointerIn(left, y0, left + width, y0 + rowHeight)) {
                cursor3 = i;
            }
            if (i == cursor3) {
                drawSelectionBar(g, left + 3, y0 + 3, width - 7);

                setViewport(centerX, y0 + 19);

                if (!busy && touchEnabled
                        && IxviLix.input.isClickedIn(left, y0, left + width, y0 + rowHeight)) {
                    IxviLix.input.postKey(4096);
                }
            }

            g.setColor(16773793);

            TextUtil.drawText(g, objects[i].label, xLeft, y0 + 3, 0, 17);

            drawValue(g, xRight, y0 + 3, objects[i].weight, (byte) 0, 17, false);

            y0 += rowHeight;
        }

        if (cursor3 < 0) {
            cursor3 = tempIndex;
        }

        if (busy) {
            drawMenuAt(g, -1, -1);
        }
    }

    /**
     * Draws one 70-pixel card per entry in the copy lists, followed by a final card for creating a
     * new one. attrCache, copyFlags and copyMembers are read with the same index.
     */
    private void drawCopyList(Graphics g) {
        drawHeaderBar(g, pendingText);

        int y0 = 30;
        int width = screenWidth - 20;
        int height = screenHeight - 60;

        drawTiledBar(g, 10, 30, width, height, 2058598);
        drawTiledBarWithFlags(g, 10, 30, width, height, 0, 2);

        // One extra row for the "create" entry
        int cnt = attrCache.size + 1;

        g.setColor(16773793);

        int tempIndex = cursor3;

        if (!busy && touchEnabled
                && IxviLix.input.isPointerIn(10, 30, width + 10, height + 30 - 20)) {
            cursor3 = -1;
        }

        for (int i = 0; i < cnt; i++) {
            String msg = "\u521b\u5efa\u526f\u672c";
            drawTiledBar(g, 10, y0, width, 70, 1394498);
            drawTiledBarWithFlags(g, 10, y0, width, 70, 0, 7);
            if (cursor3 < 0 && IxviLix.input.isPointerIn(10, y0, 10 + width, y0 + 70)) {
                cursor3 = i;
            }

            // Only the last card, at cnt - 1, is the create entry.
            if (i < cnt - 1) {
                byte[] attr = (byte[]) attrCache.items[i];
                byte[] attr2 = (byte[]) copyFlags.items[i];
                String[] names = (String[]) copyMembers.items[i];

                // Bytes from offset 13 to the end of attr hold the creator text.
                String creator = TextUtil.decodeText(attr, 13, attr.length - 13);

                // The four bytes at offset 4 hold the time passed to formatTime.
                int ti = TextUtil.readInt(attr, 4, 4);

                creator = "\u521b\u5efa\u4eba\uff1a" + creator;

                String tMsg2 = "\u5173\u95ed\u65f6\u95f4\uff1a";
                tMsg2 += TextUtil.formatTime(ti, (byte) 2, 2);

                String tMsg3 = "\u6027\u8d28\uff1a";

                // A value of 1 in attr2[0] picks the first kind label, and any other value picks
                // the second.
                if (attr2[0] == 1) {
                    tMsg3 += "\u5206\u4eab";
                } else {
                    tMsg3 += "\u81ea\u8d39";
                }

                int y1 = y0 + TextUtil.drawWrapped(g, creator, 20, y0 + 3, width);
                TextUtil.drawWrapped(g, tMsg3, 20, y1 + TextUtil.drawWrapped(g, tMsg2, 20, y1 + 3, width) + 3, width);

                String details = pendingText + "\n";
                details += creator + "\n";
                details += tMsg3 + "\n";
                details += tMsg2 + "\n";
                details += "boss\u6570\u91cf" + attr2[2] + "/" + attr2[1] + "\n";
                details += "\u526f\u672c\u6210\u5458\uff1a\n";

                if (names != null && names.length != 0) {
                    for (int j = 0; j < names.length; j++) {
                        details += names[j] + "\n";
                    }
                }
            } else {
                TextUtil.drawText(g, msg, centerX, y0 + 15, 0, 17);
            }

            if (i == cursor3) {
                drawBlinkRect(g, 10, y0, width, 70, 16777215);

                if (!busy && touchEnabled
                        && IxviLix.input.isClickedIn(10, y0, 10 + width, y0 + 70)) {
                    IxviLix.input.postKey(4096);
                }
            }

            y0 += 70;
        }

        if (cursor3 < 0) {
            cursor3 = tempIndex;
        }

        if (busy) {
            paintMenu(g);
        }
    }

    /**
     * Draws a fixed 200 by 150 text panel above bottomY and a reward box below it, showing
     * experience and money.
     */
    private void drawRewardDialog(Graphics g) {
        int xLeft = centerX - 100;
        int yTop = bottomY - 150;

        drawTiledBar(g, xLeft, yTop, 200, 150, 2);

        drawTiledBarWithFlags(g, centerX, bottomY, 200, 150, 33, 2);

        g.setColor(16777215);

        yTop += 5;
        yTop += 10;

        String tMsg = null;

        if (applyTarget != null) {
            // The start text takes precedence over the finish text. If neither is set, tMsg stays
            // null.
            if (applyTarget.startText != null) {
                tMsg = TextUtil.decodeText(applyTarget.startText, 0, -1);
            } else if (applyTarget.finishText != null) {
                tMsg = TextUtil.decodeText(applyTarget.finishText, 0, -1);
            }

            TextUtil.drawWrapped(g, tMsg, xLeft + 5, yTop, 195);
        }

        yTop = bottomY + 5;

        int height;

        // The box is 100 pixels tall when reward items exist and 80 otherwise. The status bar sits
        // at its lower edge.
        if (applyTarget != null && applyTarget.rewardItems != null) {
            height = 100;
        } else {
            height = 80;
        }

        drawTiledBar(g, xLeft, yTop, 200, height, 2);
        drawTiledBarWithFlags(g, centerX, yTop, 200, height, 17, 0);
        if (applyTarget != null) {
            yTop += 5;
            int x0 = xLeft + 10;

            tMsg = "\u4efb\u52a1\u5956\u52b1\uff1a";
            yTop += TextUtil.drawWrapped(g, tMsg, x0, yTop, 180);
            tMsg = "\u7ecf\u9a8c\uff1a" + applyTarget.exp
            + "  \u91d1\u94b1\uff1a" + applyTarget.money;
            TextUtil.drawWrapped(g, tMsg, x0, yTop, 180);
        }

        drawStatusBarAt(g, xLeft + 5, bottomY + height, xLeft + 200 - 5);
    }

}
