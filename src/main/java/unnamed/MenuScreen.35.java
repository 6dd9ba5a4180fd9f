package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseCanvas implements Runnable {

    public static int rowHeight = 25;
    public static boolean dirty = false;
    public static String sharedText;
    public static short centerX;
    public static short screenWidth;
    public static short screenHeight;
    public static short maxLength;
    public static SpriteSheet fonts;
    public static SpriteSheet iconSheet;
    private static SpriteSheet iconImages;
    public static HeroUnit player;
    public static String statusText = "";
    public static int pageIndex = 0;
    public static int frameCount = 0;
    public int cursorX = 0;
    public int cursor3 = 0;
    public int[] itemCounts = null;
    public int pageIndex3 = 0;
    public int scrollOffset = 0;
    public byte columns = 0;
    private boolean busy = false;
    public short[] iconIds;
    public String[] cardNames;
    public byte[] byteData;
    public boolean dataReady = false;
    private boolean touchEnabled;
    public int visibleRows2;

    public Item2 hoverItem = null;


    /**
     * Draws the tabbed attribute panel. pageIndex3 is the tab (0 to 6), cursor3 the selected row
     * in it, and scrollOffset the rows scrolled off the top.
     */
    private void drawDetailPanel(Graphics g, TreeNode panel) {
        drawFooterBar(g, "属性");
        restoreState(panel);
        int innerWidth = screenWidth - 20;
        // Leaves 30 px above and below for header and footer.
        int innerHeight = screenHeight - 30 - 30;
        boolean redraw = true;

        // pageIndex3 is read before drawOptionList because that call can switch tabs. The
        // comparison after it detects a switch made this frame.
        int prevTab = pageIndex3;
        //标签栏下方留出三行说明文字的高度
        int tabPanelHeight2 = innerHeight - (rowHeight * 3 + 10);
        int tabHeight = drawOptionList(g, 10, 30,
                innerWidth, innerHeight, tabOptions, null,
                true, redraw, false);
        //绘制完成后tabHeight为实际高度
        int contentY = 30 + tabHeight;
        int contentHeight = tabPanelHeight2 - tabHeight;
        if (prevTab != pageIndex3) {
            this.cursor3 = 0;
            scrollOffset = 0;
            // On a tab switch the per-item text scroll offsets are rebuilt to the new tab's item
            // count, so they stay indexed by cursor3 for that tab.
            ByteUtil.textOffsets = new int[itemCounts[pageIndex3]];
            ByteUtil.textScrollTime = 0L;
        }

        //绘制光标和说明文字,Buff页不绘制
        if (itemCounts[pageIndex3] > 0 && pageIndex3 != 6) {
            //称号页在下面自行绘制光标
            if (pageIndex3 != 4) {
                //内容超出时显示滚动条
                if (itemCounts[pageIndex3] * rowHeight > contentHeight) {
                    // Tab 2 keeps its bottom row for the free points line, so its scroll area is
                    // one row shorter. This matches count3 - 1 further down.
                    if (pageIndex3 == 2) {
                        updateScrollPosition(g, itemCounts[pageIndex3], rowHeight, innerWidth + 10 - 5, contentY + 3, contentHeight - rowHeight, innerWidth - 5);
                    } else {
                        updateScrollPosition(g, itemCounts[pageIndex3], rowHeight, innerWidth + 10 - 5, contentY + 3, contentHeight, innerWidth - 5);
                    }
                } else {
                    scrollOffset = 0;
                }
                drawTiledBar(g, 15, contentY + 3 + (this.cursor3 - scrollOffset) * rowHeight, innerWidth - 15);
                int prevCursor = this.cursor3;
                if (!busy && touchEnabled &&
                        IxviLix.GameCanvas.isDragIn(15, contentY, 15 + innerWidth - 15, contentY + contentHeight)) {
                    // Setting cursor3 to -1 marks the list as open to a new pick this frame; if no
                    // touch picks a row below, it is put back to prevCursor, so the old selection
                    // survives a touch that misses.
                    this.cursor3 = -1;
                }
                if (this.cursor3 < 0 &&
                        IxviLix.GameCanvas.isDragIn(15, contentY, 15 + innerWidth - 15, contentY + contentHeight)) {
                    // Maps the pointer to a row index. With rowHeight 25, contentY 60 and pointerY
                    // 113, (113 - 60 - 3) / 25 = 2, plus scrollOffset rows hidden above.
                    this.cursor3 = (IxviLix.GameCanvas.pointerY - contentY - 3) / rowHeight + scrollOffset;
                    // A touch below the last item selects the last item instead of an index past
                    // the end of the per-tab arrays.
                    if (this.cursor3 >= itemCounts[pageIndex3]) {
                        this.cursor3 = itemCounts[pageIndex3] - 1;
                    }
                    //再次点中同一行视为确认
                    if (prevCursor == this.cursor3) {
                        IxviLix.GameCanvas.setKeys(4096);
                    }
                }
                if (this.cursor3 == -1) {
                    this.cursor3 = prevCursor;
                }
                // A new selection restarts the help text scroll from its beginning.
                if (prevCursor != this.cursor3) {
                    ByteUtil.textOffsets = new int[itemCounts[pageIndex3]];
                    ByteUtil.textScrollTime = 0L;
                }
            }
            g.setColor(16773793);
            g.drawLine(10, contentY + contentHeight, innerWidth + 10 - 10, contentY + contentHeight);
            //当前选中项的说明文字
            String hintText = null;
            // Each help array is indexed by cursor3, so it needs at least itemCounts entries for
            // its tab. Tab 4 uses one fixed text for every row.
            if (pageIndex3 == 0) {
                hintText = BaseCanvas.characterHelpTexts[this.cursor3];
            } else if (pageIndex3 == 1) {
                hintText = BaseCanvas.currencyHelpTexts[this.cursor3];
            } else if (pageIndex3 == 2) {
                hintText = BaseCanvas.attributeHelpTexts[this.cursor3];
            } else if (pageIndex3 == 3) {
                hintText = BaseCanvas.combatHelpTexts[this.cursor3];
            } else if (pageIndex3 == 4) {
                hintText = "装配的称号可以在头顶显示,三种类型可以自由搭配组合.";
            } else if (pageIndex3 == 5) {
                hintText = BaseCanvas.honorHelpTexts[this.cursor3];
            }
            if (ByteUtil.textOffsets != null && ByteUtil.textOffsets.length != 0) {
                // drawWrappedText returns the advanced offset for the selected item. Storing it
                // back keeps long help text scrolling across frames.
                ByteUtil.textOffsets[this.cursor3] = ByteUtil.drawWrappedText(g, hintText, ByteUtil.textOffsets[this.cursor3],
                        15, contentY + contentHeight + 3, innerWidth - 10, rowHeight * 3, true, 20, 16773793, (byte) 0, 0);
            }
        }
        // The number of whole rows that fit in the list area.
        int count3 = contentHeight / rowHeight;

        if (pageIndex3 == 0) {
            //计算经验百分比
            int exptMax = 0;
            int exptPer = 0;
            if (player.endTime != 0L) {
                // Experience as hundredths of a percent. The long multiply keeps experience *
                // 10000 from overflowing int. For example, 1234 of 5000 gives 2468, shown as
                // "24.68%".
                exptPer = (int) (player.experience * 10000L / player.endTime);
                exptMax = exptPer % 100;
                exptPer /= 100;
            }
            String rate = "";
            // Pads a one-digit fraction: 2405 becomes "24.05%" rather than "24.5%".
            if (exptMax < 10) {
                rate = rate + exptPer + ".0" + exptMax + "%";
            } else {
                rate = rate + exptPer + "." + exptMax + "%";
            }
            contentY += 3;
            // The clip covers only whole visible rows, so a partly scrolled line never draws over
            // the rule or help text below.
            g.setClip(0, contentY, screenWidth, rowHeight * count3);
            int offsetY = 0;
            // Rows start scrollOffset rows above the clip top, so the clip hides scrolled-out
            // lines.
            offsetY = contentY - scrollOffset * rowHeight; //内容Y
            int x = 25;
            if (screenWidth < 200) {
                x = 18;
            }
            offsetY += ByteUtil.drawTextLine(g, "名称：" + player.playerName, x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "职业：" + lookupText2((byte) 1, player.professionId, false), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "转生：" + player.rebirthCount, x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "等级：" + player.level, x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "经验：" + rate, x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "阵营：" + lookupText2((byte) 2, player.campId, false), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "帮会：" + (player.guild == null ? "无帮会" : player.guild.name), x, offsetY, 0);

            offsetY += ByteUtil.drawTextLine(g, "职务：" + (player.guild == null ? "无" : lookupText2((byte) 5, player.guild.positionId, false)), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "性别：" + (player.gender == 1 ? "男" : "女"), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "配偶：" + player.emptyText, x, offsetY, 0);
        } else if (pageIndex3 == 1) {
            contentY += 3;
            int offsetY = 0;
            offsetY = contentY - scrollOffset * rowHeight; //内容Y
            g.setClip(0, contentY, screenWidth, rowHeight * count3);
            //货币
            String stringResources1[] = {"天空币：", "工资：", "金币：", "金币携带上限：", "魔晶：", "灵魄：", "荣誉值：", "修仙值：", "侠义值：", "帮会贡献度："};
            // Codes are passed to drawValue by row. The entries at 2 and 3 are never read because
            // those rows take the gold and cap branches.
            byte money[] = {100, 5, 0, 0, 8, 9, 2, 3, 1, 6};
            int offsetX = 0;
            for (int loop = 0; loop < stringResources1.length; loop++) {
                String detail = stringResources1[loop];
                offsetX = ByteUtil.stringWidth(detail);
                if (loop == 2) {
                    // The value is drawn first at the label's width plus the 25 px margin.
                    // drawTextLine then draws the label and returns the line height used to
                    // advance.
                    drawGroupedValue(g, offsetX + 25, offsetY, (long) player.gold);
                } else if (loop == 3) {
                    drawGroupedValue(g, offsetX + 25, offsetY, 2000000000L);
                } else {
                    drawValue(g, offsetX + 25, offsetY, 0L, money[loop], 4, true);
                }
                offsetY += ByteUtil.drawTextLine(g, detail, 25, offsetY, 0);
            }
        } else if (pageIndex3 == 2) {
            contentY += 3;
            int offsetY = 0;
            offsetY = contentY - scrollOffset * rowHeight; //内容Y
            //属性加点
            int w = iconSheet.frames[51].getWidth();
            int h = iconSheet.frames[51].getHeight();
            //最后一行留给剩余点数
            count3 = count3 - 1;
            g.setClip(0, contentY, screenWidth, rowHeight * count3);
            int prevCursor2 = this.cursor3;
            for (int i = 0; i < itemCounts[pageIndex3]; i++) {
                String stringResources5 = Actor.attributeName(i) + ":";
                ByteUtil.drawTextLine(g, stringResources5, 25, offsetY, 0);
                int offsetX = ByteUtil.stringWidth(stringResources5);
                // Only the first iteration can take a pick, because cursor3 is no longer negative
                // after that.
                if (this.cursor3 < 0 &&
                        IxviLix.GameCanvas.isDragIn(15, contentY, 15 + innerWidth - 15, contentY + tabPanelHeight2)) {
                    this.cursor3 = (IxviLix.GameCanvas.pointerY - contentY - 3) / rowHeight + scrollOffset;
                    if (this.cursor3 >= itemCounts[pageIndex3]) {
                        this.cursor3 = itemCounts[pageIndex3] - 1;
                    }
                    if (prevCursor2 == this.cursor3) {
                        IxviLix.GameCanvas.setKeys(4096);
                    }
                }
                //左侧减点按钮
                if (IxviLix.GameCanvas.isDragIn(offsetX + 25, offsetY + rowHeight / 2 - h / 2, offsetX + 25 + w, offsetY + rowHeight / 2 + h / 2)) {
                    iconSheet.drawFrame(g, 53, 25 + offsetX, offsetY + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER, 0);
                    IxviLix.GameCanvas.setKeys(2048);
                } else {
                    iconSheet.drawFrame(g, 51, 25 + offsetX, offsetY + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER, 0);
                }
                //右侧加点按钮
                if (IxviLix.GameCanvas.isDragIn(innerWidth + 10 - 13 - w, offsetY + rowHeight / 2 - h / 2, innerWidth + 10 - 13, offsetY + rowHeight / 2 + h / 2)) {
                    iconSheet.drawFrame(g, 54, innerWidth + 10 - 13, offsetY + rowHeight / 2, Graphics.RIGHT | Graphics.VCENTER, 0);
                    IxviLix.GameCanvas.setKeys(1024);
                } else {
                    iconSheet.drawFrame(g, 52, innerWidth + 10 - 13, offsetY + rowHeight / 2, Graphics.RIGHT | Graphics.VCENTER, 0);
                }
                //两个按钮之间的中点
                int drawX = 25 + offsetX + w + (innerWidth + 10 - 13 - w - 25 - offsetX - w) / 2;
                // With no bonus array, or a zero bonus, only the base value is shown, centred.
                if (player.bonusPoints != null && player.bonusPoints[i] > 0) {
                    String text = "%N(2," + (player.basePoints[i] + player.bonusPoints[i]) + ")";
                    int len2 = ByteUtil.stringWidth(text);
                    int w2 = fonts.frames[136].getWidth();
                    int w3 = fonts.frames[138].getWidth();
                    int w4 = fonts.frames[139].getWidth();
                    String text2 = "%N(2," + (player.bonusPoints[i]) + ")";
                    int len3 = ByteUtil.stringWidth(text2);
                    //整段文字以drawX为中心
                    int drawX2 = drawX - (len2 + w2 + w3 + w4 + len3) / 2;
                    //总值(+加成)
                    ByteUtil.drawTextAt(g, text, drawX2, offsetY + rowHeight / 2, 0, Graphics.LEFT | Graphics.VCENTER);
                    drawX2 = drawX2 + len2;
                    drawX2 = drawX2 + ByteUtil.drawColoredText(g, "(+", (short) 120, drawX2, offsetY + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                    String text3 = "%N(2," + (player.bonusPoints[i]) + ")";
                    ByteUtil.drawTextAt(g, text3, drawX2, offsetY + rowHeight / 2, 0, Graphics.LEFT | Graphics.VCENTER);
                    drawX2 = drawX2 + ByteUtil.stringWidth(text3);
                    ByteUtil.drawColoredText(g, ")", (short) 120, drawX2, offsetY + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                } else {
                    String text = "%N(1," + (player.basePoints[i]) + ")";
                    ByteUtil.drawTextAt(g, text, drawX, offsetY + rowHeight / 2, 0, Graphics.HCENTER | Graphics.VCENTER);
                }
                offsetY += rowHeight;

            }
            // The clip is reset first because the free points line sits on the row excluded from
            // the scrolled area.
            g.setClip(0, 0, screenWidth, screenHeight);
            ByteUtil.drawTextAt(g, "剩余点数：" + player.freePoints, 25, contentY + contentHeight, 0, Graphics.LEFT | Graphics.BOTTOM);
            ByteUtil.drawTextAt(g, "*#加点", (int) centerX, screenHeight - 10, 0, Graphics.HCENTER | Graphics.BOTTOM);
        } else if (pageIndex3 == 3) {
            contentY += 3;
            g.setClip(0, contentY, screenWidth, rowHeight * count3);
            int offsetY = contentY - scrollOffset * rowHeight;
            int x = 25;
            if (screenWidth < 200) {
                x = 18;
            }
            //战斗属性
            String HP = "生命值：";
            ByteUtil.drawTextLine(g, HP, x, offsetY, 0);
            int w1 = ByteUtil.stringWidth(HP);
            String HPText = "" + player.hp + "/" + player.maxHp;
            ByteUtil.drawColoredText(g, HPText, (short) 76, x + w1, offsetY + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            offsetY += rowHeight;


            String MP = "内力值：";
            ByteUtil.drawTextLine(g, MP, x, offsetY, 0);
            int w2 = ByteUtil.stringWidth(MP);
            String MPText = "" + player.mp + "/" + player.maxMp;
            ByteUtil.drawColoredText(g, MPText, (short) 76, x + w2, offsetY + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);

            offsetY += rowHeight;

            offsetY += ByteUtil.drawTextLine(g, "外功攻击力：" + player.combatStats[0], x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "外功防御力：" + player.combatStats[1], x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "内功攻击力：" + player.combatStats[2], x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "内功防御力：" + player.combatStats[3], x, offsetY, 0);
            //以千分比保存,显示为百分比
            Math.abs(player.ratePermille16);
            // Stored in thousandths: 12345 is shown as "12.345%".
            int xxx = player.ratePermille16 / 1000;
            int yyy = player.ratePermille16 % 1000;
            String string = xxx + "." + yyy + "%";
            if (yyy < 10) {
                string = xxx + ".0" + yyy + "%";
            }
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(16) + "：" + string, x, offsetY, 0);

            Math.abs(player.ratePermille17);
            xxx = player.ratePermille17 / 1000;
            yyy = player.ratePermille17 % 1000;
            string = xxx + "." + yyy + "%";
            if (yyy < 10) {
                string = xxx + ".0" + yyy + "%";
            }
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(17) + "：" + string, x, offsetY, 0);

            Math.abs(player.ratePermille18);
            xxx = player.ratePermille18 / 1000;
            yyy = player.ratePermille18 % 1000;
            string = xxx + "." + yyy + "%";
            if (yyy < 10) {
                string = xxx + ".0" + yyy + "%";
            }
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(18) + "：" + string, x, offsetY, 0);

            Math.abs(player.ratePermille95);
            xxx = player.ratePermille95 / 1000;
            yyy = player.ratePermille95 % 1000;
            string = xxx + "." + yyy + "%";
            if (yyy < 10) {
                string = xxx + ".0" + yyy + "%";
            }
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(95) + "：" + string, x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(63) + "：" + player.percent63 + "%", x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(94) + "：" + player.percent94 + "%", x, offsetY, 0);


            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(19) + "：" + player.value19, x, offsetY, 0);

            //以万分比保存,显示为百分比
            Math.abs(player.rateCenti62);
            // Stored in hundredths: 1234 is shown as "12.34%", and 1205 with the pad as "12.05%".
            xxx = player.rateCenti62 / 100;
            yyy = player.rateCenti62 % 100;
            string = xxx + "." + yyy + "%";
            if (yyy < 10) {
                string = xxx + ".0" + yyy + "%";
            }

            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(62) + "：" + string, x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(86) + "：" + player.percent86 + "%", x, offsetY, 0);


            Math.abs(player.rateCenti64);
            xxx = player.rateCenti64 / 100;
            yyy = player.rateCenti64 % 100;
            string = xxx + "." + yyy + "%";
            if (yyy < 10) {
                string = xxx + ".0" + yyy + "%";
            }

            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(64) + "：" + string, x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(67) + "：" + player.percent67 + "%", x, offsetY, 0);


            xxx = player.rateCenti87 / 100;
            yyy = player.rateCenti87 % 100;
            string = xxx + "." + yyy + "%";
            if (yyy < 10) {
                string = xxx + ".0" + yyy + "%";
            }

            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(87) + "：" + string, x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(88) + "：" + player.percent88 + "%", x, offsetY, 0);


            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(65) + "：" + player.value65, x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(66) + "：" + player.value66, x, offsetY, 0);

            // Only indices 1 to 5 of these rows are shown.
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(42) + "：" + (player.statRow42[1]), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(43) + "：" + (player.statRow42[2]), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(44) + "：" + (player.statRow42[3]), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(45) + "：" + (player.statRow42[4]), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(46) + "：" + (player.statRow42[5]), x, offsetY, 0);

            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(52) + "：" + (player.statRow52[1]), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(53) + "：" + (player.statRow52[2]), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(54) + "：" + (player.statRow52[3]), x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, Actor.attributeName(55) + "：" + (player.statRow52[4]), x, offsetY, 0);
            ByteUtil.drawTextLine(g, Actor.attributeName(56) + "：" + (player.statRow52[5]), x, offsetY, 0);
        } else if (pageIndex3 == 4) {
            //称号列表
            int x = innerWidth + 10 - 5;
            // With no title data, the panel shows a loading text until dataReady, then an empty
            // text. These early returns change no clip.
            if (iconIds == null) {
                g.setColor(0xffffff);
                if (!dataReady) {
                    ByteUtil.drawStyledText(g, "正在获取信息……", (int) centerX, 80, Graphics.TOP | Graphics.HCENTER, (byte) 2);
                    return;
                }
                ByteUtil.drawStyledText(g, "暂时还没有获得任何称号", (int) centerX, 80, Graphics.TOP | Graphics.HCENTER, (byte) 2);
                return;
            }
            g.setColor(711157);
            contentY += 5;
            g.drawString("称号", 35, contentY, Graphics.TOP | Graphics.LEFT);
            g.drawString("类型", x, contentY, Graphics.TOP | Graphics.RIGHT);
            int rowY = contentY + rowHeight;
            int listHeight = contentHeight - 5 - rowHeight;
            g.setColor(16773793);
            // visibleRows2 is kept on the instance and also sizes the index wrap below.
            visibleRows2 = listHeight / rowHeight;
            int pageSize = itemCounts[pageIndex3];
            int count4 = pageSize > visibleRows2 ? visibleRows2 : pageSize;
            //称号超出一页时显示滚动条
            if (count4 < pageSize) {
                // Narrows the list and the type column by 10 px to make room for the scroll bar.
                innerWidth -= 10;
                x -= 10;
                updateScrollPosition(g, pageSize, rowHeight, innerWidth + 10 + 3, rowY + 3, contentHeight, innerWidth - 5);
            } else {
                scrollOffset = 0;
            }
            int prevCursor = this.cursor3;
            if (!busy && touchEnabled && IxviLix.GameCanvas.isTapIn(10, rowY, 10 + innerWidth - 10, rowY + contentHeight)) {
                this.cursor3 = -1;
            }
            for (int i = scrollOffset; count4 > 0 && i < pageSize; i++, count4--) {
                if (this.cursor3 < 0 && IxviLix.GameCanvas.isTapIn(10, rowY, 10 + innerWidth, rowY + rowHeight)) {
                    this.cursor3 = i;
                }
                if (i == this.cursor3) {
                    drawTiledBar(g, 10, rowY, innerWidth);
                    if (busy) {
                        setViewport(centerX, rowY);
                    }
                    if (!busy && touchEnabled && IxviLix.GameCanvas.isDragIn(10, rowY, 10 + innerWidth, rowY + rowHeight)) {
                        IxviLix.GameCanvas.setKeys(4096);
                    }
                }
                // Wraps the list index into the name, id and type arrays. With columns 1 and
                // visibleRows2 6, i = 8 reads entry 2.
                int idx = i % (columns * visibleRows2);
                String title = cardNames[idx];

                // 如果该称号已装备，绘制“装备”图标
                if (player.equippedTitles != null && player.equippedTitles[byteData[idx] - 1] == iconIds[idx]) {
                    iconSheet.drawImage(g, 168, 15, rowY + 2, 0);
                }

                // 绘制称号名称
                ByteUtil.drawTextAt(g, title, 35, rowY, 0, Graphics.TOP | Graphics.LEFT);
                String type = null;
                // Types other than 1, 2 and 3 leave type null.
                if (byteData[idx] == 1) {
                    type = "团体";
                } else if (byteData[idx] == 2) {
                    type = "身份";
                } else if (byteData[idx] == 3) {
                    type = "头衔";
                }
                ByteUtil.drawTextAt(g, type, x, rowY, 0, Graphics.TOP | Graphics.RIGHT);
                rowY += rowHeight;
            }
            if (this.cursor3 < 0) {
                this.cursor3 = prevCursor;
            }
            if (busy) {
                paintMenu(g);
            }
        } else if (pageIndex3 == 5) {
            contentY += 3;
            g.setClip(0, contentY, screenWidth, rowHeight * count3);
            int x = 25;
            int offsetY = contentY - scrollOffset * rowHeight;
            String HonorText = "荣誉值：";
            drawValue(g, ByteUtil.stringWidth("荣誉值：") + x, offsetY, 0L, (byte) 2, 4, true);
            offsetY += ByteUtil.drawTextLine(g, HonorText, x, offsetY, 0);
            String text3 = "";
            if (player.officialRank == 0) {
                text3 = "官职：暂无";
            } else {
                text3 = "官职：" + lookupText2((byte) 4, player.officialRank, false);
            }
            offsetY += ByteUtil.drawTextLine(g, text3, x, offsetY, 0);
            offsetY += ByteUtil.drawTextLine(g, "总杀人次数：" + player.killCount, x, offsetY, 0);
            ByteUtil.drawTextLine(g, "总被杀次数：" + player.killedCount, x, offsetY, 0);
        } else if (pageIndex3 == 6) {
            //状态列表
            if (player.notices == null) {
                g.setColor(0xffffff);
                ByteUtil.drawStyledText(g, "正在获取信息……", (int) centerX, 80, Graphics.TOP | Graphics.HCENTER, (byte) 2);
                return;
            }
            int prevCursor = this.cursor3;
            if (!busy && touchEnabled &&
                    IxviLix.GameCanvas.isDragIn(15, contentY, 15 + innerWidth - 15, contentY + contentHeight)) {
                this.cursor3 = -1;
            }
            if (this.cursor3 < 0 &&
                    IxviLix.GameCanvas.isDragIn(15, contentY, 15 + innerWidth - 15, contentY + contentHeight)) {
                this.cursor3 = (IxviLix.GameCanvas.pointerY - contentY - 3) / rowHeight + scrollOffset;
                if (this.cursor3 >= itemCounts[pageIndex3]) {
                    this.cursor3 = itemCounts[pageIndex3] - 1;
                }
                if (prevCursor == this.cursor3) {
                    IxviLix.GameCanvas.setKeys(4096);
                }
            }
            contentY += 5;
            // Timed notices come first, then extra notices. Indices past notices.length map into
            // the extra arrays by subtracting that length.
            int messageCount = player.notices.length;
            if (player.extraNotices != null) {
                messageCount += player.extraNotices.length;
            }
            int lineCount4 = messageCount > count3 ? count3 : messageCount;
            if (lineCount4 < messageCount) {
                innerWidth -= 10;
                updateScrollPosition(g, messageCount, rowHeight, innerWidth + 10 + 3, contentY, contentHeight, innerWidth - 5);
            } else {
                scrollOffset = 0;
            }
            for (int i = scrollOffset; lineCount4 > 0 && i < messageCount; i++, lineCount4--) {
                if (i == this.cursor3) {
                    drawTiledBar(g, 13, contentY + 1, innerWidth - 7);
                    setViewport(centerX, contentY + 19);
                }
                TimedNotice status = null;
                if (i < player.notices.length) {
                    status = player.notices[i];
                }
                // A code of -1 means no timed entry for this index: past the end of notices, or a
                // null slot.
                short code = -1;
                if (status != null) {
                    code = status.code;
                }
                if (code != -1) {
                    //低7位为图标序号
                    int icoKind = code & 127;
                    int h = iconImages.frames[icoKind].getHeight();
                    iconImages.drawImage(g, icoKind, 25, contentY + (rowHeight - h) / 2, 0);
                    // remainingTime is divided by 1000 with truncation, so 2999 shows as 2.
                    ByteUtil.drawTextAt(g, status.remainingTime / 1000L + "'", innerWidth + 10 - 10, contentY, 0, Graphics.TOP | Graphics.RIGHT);
                    // The extra pixel separates notice rows, so their spacing is one pixel more
                    // than rowHeight.
                    contentY += ByteUtil.drawTextLine(g, status.title, 40, contentY, 0) + 1;
                } else if (status == null && player.extraNotices != null) {
                    int index = i - player.notices.length;
                    // extraNoticeTimes is read at the same index as extraNotices, so it must be at
                    // least as long.
                    ByteUtil.drawTextAt(g, player.extraNoticeTimes[index], innerWidth + 10 - 10, contentY, 0, Graphics.TOP | Graphics.RIGHT);
                    contentY += ByteUtil.drawTextLine(g, player.extraNotices[index], 20, contentY, 0) + 1;
                }
            }
            drawFooter(g, 0, 0, "按0查看");
        }
        // Restores the full-screen clip so the menu overlay and later drawing are not cut to the
        // last tab's rows.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (busy) {
            paintMenu(g);
        }
    }

}
