package unnamed;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameTexts implements Runnable {
    public static int state = 0;
    public static String pendingRequest = "";
    public static String statusMessage = "";
    public static int subState = 0;
    public static String titleText;
    public static int resultCode = 0;
    public static byte[] buffer = null;
    public String wishSubmitted = null;
    public static Thread worker;
    public static short screenWidth;
    public static short screenHeight;
    private int padding = 5;
    public static int textBoxTextY = 25;
    public static String[] menuLabels = null;
    private static byte total = 5;
    public static SpriteSheet fonts;
    public static SpriteSheet images;
    public Item2 currentItem = null;
    public ListBox listBox = null;
    public int selectedIndex = 0;
    public static byte lastSelectedItem = 0;
    public int cursorIndex = 0;
    public int[] pageRowCounts = null;
    public int pageSize = 0;
    public boolean wishIsNew = false;
    public int scrollRow = 0;
    private int offset;
    private boolean judged = false;
    public static HeroUnit player;
    public Pack pack;
    private static int rowGap = 3;
    private static int rowSpacing = 5;
    public int score = 0;
    public PopupBox popup = null;
    public Item2 targetItem = null;
    public byte menuType = 0;
    public String inputText = null;
    public byte progress = 100;
    public byte stage = 0;
    public byte mode = 0;
    public String messageText = null;
    public String hintText = null;
    public int[] idList = null;
    public String[] nameList = null;
    public byte[] typeList = null;
    public byte[] levelList = null;
    public byte[] flagList = null;
    public short[] countList = null;
    public short[] iconList = null;
    public long[] priceList = null;
    public int[] valueList = null;
    public String[] textList = null;
    public byte[] stateList = null;
    public int entryCount = 0;
    DataList attrCache = null;
    DataList copyFlags = null;
    DataList listC = null;
    DataList copyMembers = null;
    public Selector selector = null;
    public int[] extraValues = null;
    private boolean touchEnabled;

    /**
     * Draws the character sheet for hero: title bar, stat bars, then one tabbed page of details
     * chosen by pageSize (0 general, 1 attributes, 2 combat values, 3 honor and kills). Any
     * pageSize outside 0 to 3 draws only the tabs.
     */
    private void CategoryMarket(Graphics g, TreeNode node, HeroUnit hero) {
        drawTitleBar(g, hero.name);
        this.MobInfo(node);
        int x = 10;
        int y = 30;
        int width = screenWidth - 20;
        int rowHeight = fonts.sprites[50].getHeight();
        int rows = 4;
        // Screens 176 pixels wide or narrower get 3 bar rows instead of 4.
        if(screenWidth <= 176) {
            rows = 3;
        }

        boolean sideBySide = false;
        // With rowHeight 12: 4 * (12 + 5) + 5 = 73 pixels for the bar block.
        int height = rows * (rowHeight + rowSpacing) + 5;
        // wide but short screens put the bars beside the details instead of above them
        if(screenWidth > screenHeight && (screenHeight - 30 - height) / rowHeight < 4) {
            height = screenHeight - 60;
            // Side by side the block is 4 bar columns wide, e.g. rowHeight 12 gives 4 * (12 + 3 +
            // 1) + 3 = 67.
            width = 4 * (rowHeight + rowGap + 1) + 3;
            sideBySide = true;
        }

        if(hero != null) {
            // Bars always start at (10, 30), so x and y are moved only after this call.
            this.cursorIndex = this.drawBars(g, node, hero, hero.barValues, this.cursorIndex, 10, 30, width, height);
            if(sideBySide) {
                // Details start 2 pixels right of the bars and take the rest of the width.
                x = 10 + (width + 2);
                width = screenWidth - width - 22;
            } else {
                // Stacked, details start 5 pixels below the bars and take the remaining height.
                y = 30 + (height + 5);
                height = screenHeight - height - 65;
            }

            // A tap inside the details area while no popup is open clears wishIsNew, so the scroll
            // handling below runs this frame.
            if(!this.judged && this.touchEnabled && IxviLix.GameCanvas.isTapIn(x, y, x + width, y + height)) {
                this.wishIsNew = false;
            }

            int previousPage = this.pageSize;
            int tabHeight = this.drawOptionList(g, x, y, width, height, petInfoTabs, null, true, true, false);
            // Switching tabs changes pageSize, so cursor and scroll restart at the top of the new
            // page.
            if(previousPage != this.pageSize) {
                this.cursorIndex = 0;
                this.scrollRow = 0;
            }

            int top = y + tabHeight;
            int visible;
            // Whole rows that fit under the tabs, e.g. 100 pixels at 25 per row gives 4; also kept
            // in the static total.
            total = (byte)(visible = (height - tabHeight) / textBoxTextY);
            if(!this.wishIsNew) {
                // pageRowCounts must be set and hold an entry for the current pageSize. A scroll
                // bar appears only when the page has more rows than fit; otherwise the page is
                // pinned to its first row.
                if(visible < this.pageRowCounts[this.pageSize]) {
                    this.cursorIndex = this.offset / textBoxTextY + 1;
                    this.updateScrollPosition(g, this.pageRowCounts[this.pageSize], textBoxTextY, x + width - 8, top + 4, visible * textBoxTextY - (this.padding << 1), width - 5);
                } else {
                    this.scrollRow = 0;
                }
            }

            g.setColor(16771883);
            int textX = x + 5;
            // Wide layouts indent the text 10 more pixels.
            if(width >= 240) {
                textX += 10;
            }

            // page 0: general info
            if(this.pageSize == 0) {
                int shownRows = (height - tabHeight) / textBoxTextY;
                // Clip to whole rows so a partly visible row is not drawn past the list; scrollRow
                // shifts the first line up by whole rows.
                g.setClip(0, top, screenWidth, textBoxTextY * shownRows);
                int textY = top - this.scrollRow * textBoxTextY;
                textY += ByteUtil.drawText(g, "名称：" + hero.name, textX, textY, 0);
                textY += ByteUtil.drawText(g, "职业：" + CategoryFound((byte)1, hero.profession, false), textX, textY, 0);
                textY += ByteUtil.drawText(g, "转生：" + hero.rebirthCount, textX, textY, 0);
                textY += ByteUtil.drawText(g, "等级：" + hero.level, textX, textY, 0);
                textY += ByteUtil.drawText(g, "阵营：" + CategoryFound((byte)2, hero.camp, false), textX, textY, 0);

                // Shown when the hero has no guild or the guild has no name.
                String guildName = "无帮会";
                if(hero.guild != null && hero.guild.name != null) {
                    guildName = hero.guild.name;
                }

                textY += ByteUtil.drawText(g, "帮会：" + guildName, textX, textY, 0);
                // gender 1 is shown as male, any other value as female.
                ByteUtil.drawText(g, "性别：" + (hero.gender == 1? "男" : "女"), textX, textY, 0);
            }

            // page 1: attributes
            if(this.pageSize == 1) {
                int shownRows = (height - tabHeight) / textBoxTextY;
                top += 3;
                g.setClip(0, top, screenWidth, textBoxTextY * shownRows);
                int textY = top - this.scrollRow * textBoxTextY;

                for(int i = 0; i < this.pageRowCounts[this.pageSize]; ++i) {
                    ByteUtil.drawText(g, Actor.getLabel(i) + ":" + hero.attributes[i], textX, textY, 0);
                    textY += textBoxTextY;
                }
            }

            // page 2: combat values
            if(this.pageSize == 2) {
                int shownRows = (height - tabHeight) / textBoxTextY;
                top += 3;
                g.setClip(0, top, screenWidth, textBoxTextY * shownRows);
                int textY = top - this.scrollRow * textBoxTextY;
                String hpLabel = "生命值：";
                ByteUtil.drawText(g, hpLabel, textX, textY, 0);
                int hpLabelWidth = ByteUtil.textWidth(hpLabel);
                // Anchor 6 is LEFT | VCENTER, so the value is centred on the middle of the row,
                // right after the label.
                ByteUtil.drawTextAligned(g, "" + hero.curHp + "/" + hero.hp, (short)76, textX + hpLabelWidth, textY + textBoxTextY / 2, 6);
                textY += textBoxTextY;
                String mpLabel = "内力值：";
                ByteUtil.drawText(g, mpLabel, textX, textY, 0);
                int mpLabelWidth = ByteUtil.textWidth(mpLabel);
                ByteUtil.drawTextAligned(g, "" + hero.curMp + "/" + hero.mp, (short)76, textX + mpLabelWidth, textY + textBoxTextY / 2, 6);
                textY += textBoxTextY;
                textY += ByteUtil.drawText(g, "外功攻击力：" + hero.attackStats[0], textX, textY, 0);
                textY += ByteUtil.drawText(g, "外功防御力：" + hero.attackStats[1], textX, textY, 0);
                textY += ByteUtil.drawText(g, "内功攻击力：" + hero.attackStats[2], textX, textY, 0);
                textY += ByteUtil.drawText(g, "内功防御力：" + hero.attackStats[3], textX, textY, 0);
                Math.abs(hero.rate16);
                // rate16 is kept in thousandths: 12345 is shown as "12.345%".
                int whole = hero.rate16 / 1000;
                int fraction = hero.rate16 % 1000;
                String rateText = whole + "." + fraction + "%";
                if(fraction < 10) {
                    rateText = whole + ".0" + fraction + "%";
                }

                textY += ByteUtil.drawText(g, Actor.getLabel(16) + "：" + rateText, textX, textY, 0);
                Math.abs(hero.rate17);
                whole = hero.rate17 / 1000;
                fraction = hero.rate17 % 1000;
                rateText = whole + "." + fraction + "%";
                if(fraction < 10) {
                    rateText = whole + ".0" + fraction + "%";
                }

                textY += ByteUtil.drawText(g, Actor.getLabel(17) + "：" + rateText, textX, textY, 0);
                Math.abs(hero.rate18);
                whole = hero.rate18 / 1000;
                fraction = hero.rate18 % 1000;
                rateText = whole + "." + fraction + "%";
                if(fraction < 10) {
                    rateText = whole + ".0" + fraction + "%";
                }

                textY += ByteUtil.drawText(g, Actor.getLabel(18) + "：" + rateText, textX, textY, 0);
                Math.abs(hero.rate95);
                whole = hero.rate95 / 1000;
                fraction = hero.rate95 % 1000;
                rateText = whole + "." + fraction + "%";
                if(fraction < 10) {
                    rateText = whole + ".0" + fraction + "%";
                }

                textY += ByteUtil.drawText(g, Actor.getLabel(95) + "：" + rateText, textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(63) + "：" + hero.msPlus + "%", textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(94) + "：" + hero.skillDamage + "%", textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(19) + "：" + hero.skillDragBar, textX, textY, 0);
                Math.abs(hero.rate62);
                // rate62 is kept in hundredths: 1234 is shown as "12.34%", 1205 as "12.05%" thanks
                // to the zero padding below.
                whole = hero.rate62 / 100;
                fraction = hero.rate62 % 100;
                rateText = whole + "." + fraction + "%";
                if(fraction < 10) {
                    rateText = whole + ".0" + fraction + "%";
                }

                textY += ByteUtil.drawText(g, Actor.getLabel(62) + "：" + rateText, textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(86) + "：" + hero.percent86 + "%", textX, textY, 0);
                Math.abs(hero.rate64);
                // Same hundredths format as rate62.
                whole = hero.rate64 / 100;
                fraction = hero.rate64 % 100;
                rateText = whole + "." + fraction + "%";
                if(fraction < 10) {
                    rateText = whole + ".0" + fraction + "%";
                }

                textY += ByteUtil.drawText(g, Actor.getLabel(64) + "：" + rateText, textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(67) + "：" + hero._hpCapRate + "%", textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(65) + "：" + hero.curExp, textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(66) + "：" + hero.gold, textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(42) + "：" + hero.elementBonus[1], textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(43) + "：" + hero.elementBonus[2], textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(44) + "：" + hero.elementBonus[3], textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(45) + "：" + hero.elementBonus[4], textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(46) + "：" + hero.elementBonus[5], textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(52) + "：" + hero.elementText[1], textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(53) + "：" + hero.elementText[2], textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(54) + "：" + hero.elementText[3], textX, textY, 0);
                textY += ByteUtil.drawText(g, Actor.getLabel(55) + "：" + hero.elementText[4], textX, textY, 0);
                ByteUtil.drawText(g, Actor.getLabel(56) + "：" + hero.elementText[5], textX, textY, 0);
            }

            // page 3: honor, office and kill statistics
            if(this.pageSize == 3) {
                int shownRows = (height - tabHeight) / textBoxTextY;
                top += 3;
                g.setClip(0, top, screenWidth, textBoxTextY * shownRows);
                int textY = top - this.scrollRow * textBoxTextY;
                String honorLabel = "荣誉值：";
                // hero.map must hold an Integer under key 2; a missing entry throws on unboxing.
                // The value is drawn first, after the label's width, and the label line then
                // advances textY.
                drawValue(g, textX + ByteUtil.textWidth("荣誉值："), textY, ((Integer)hero.map.get(new Integer(2))).intValue(), (byte)2, 4, false);
                textY += ByteUtil.drawText(g, honorLabel, textX, textY, 0);
                String officeText;
                // Office rank 0 means no office.
                if(hero.officeRank == 0) {
                    officeText = "官职：暂无";
                } else {
                    officeText = "官职：" + CategoryFound((byte)4, hero.officeRank, false);
                }

                textY += ByteUtil.drawText(g, officeText, textX, textY, 0);
                textY += ByteUtil.drawText(g, "总杀人次数：" + hero.killCount, textX, textY, 0);
                ByteUtil.drawText(g, "总死亡次数：" + hero.deathCount, textX, textY, 0);
            }

            // Restore the full-screen clip so the popup and later drawing are not cut to the list
            // area.
            g.setClip(0, 0, screenWidth, screenHeight);
            if(this.judged) {
                this.drawPopup(g);
            }
        }

        if(this.judged) {
            this.drawPopup(g);
        }

    }

    /**
     * Draws the trade screen: both parties' names, lock and confirm marks and money, the two
     * 8-slot offer grids, the bag below, and a select box for whichever item the cursor or a tap
     * picked. Draws only the title when no trade pane is open.
     */
    private void drawFleaInfo(Graphics g) {
        drawTitleBar(g, "交易");
        if(player.detailPane == null) {
            return;
        }

        int width = screenWidth - 20;
        int boxHeight = 130;
        // Screens under 320 pixels tall get a 100-pixel trade box.
        if(screenHeight < 320) {
            boxHeight = 100;
        }

        this.drawProgressBar(g, 10, 25, width, boxHeight, 1);
        this.drawTiledBarWithFlags(g, 10, 25, width, boxHeight, 0, 1);
        // Anchor 17 is TOP | HCENTER: our name is centred on the first quarter of the screen, the
        // partner's on the third.
        ByteUtil.drawTextAnchored(g, player.name + (player.detailPane.selfLocked? "锁" : "") + (player.detailPane.selfConfirmed? "确认" : ""), screenWidth >> 2, 25, 0, 17);
        int y = 25 + ByteUtil.drawTextAnchored(g, player.detailPane.partnerName + (player.detailPane.partnerLocked? "锁" : "") + (player.detailPane.partnerConfirmed? "确认" : ""), screenWidth - (screenWidth >> 2), 25, 0, 17);
        int innerWidth = width - 10;
        g.setColor(16777215);
        // Each money value is centred under its owner's name.
        int selfMoneyWidth = this.getNumberWidth((long)player.detailPane.selfMoney, (byte)0);
        drawGroupedValue(g, (screenWidth >> 2) - selfMoneyWidth / 2, y, (long)player.detailPane.selfMoney);
        int partnerMoneyWidth = this.getNumberWidth((long)player.detailPane.partnerMoney, (byte)0);
        drawGroupedValue(g, screenWidth - (screenWidth >> 2) - partnerMoneyWidth / 2, y, (long)player.detailPane.partnerMoney);
        innerWidth -= 5;
        y += 23;
        // both offer grids share one cursor: rows of 8, the first 4 columns are ours, the last 4 the partner's
        int selfCursor = 8;
        int partnerCursor = 8;
        // cursorIndex / 4 % 2 is 0 in columns 0 to 3 (our grid), 1 in columns 4 to 7. E.g.
        // cursorIndex 9 (row 1, column 1) gives selfCursor 4 + 1 = 5; cursorIndex 12 gives
        // partnerCursor 4 + 0 = 4. The grid without the cursor keeps 8.
        if(this.cursorIndex / 4 % 2 == 0) {
            selfCursor = (this.cursorIndex / 8 << 2) + this.cursorIndex % 8;
        } else {
            partnerCursor = ((this.cursorIndex - 4) / 8 << 2) + (this.cursorIndex - 4) % 8;
        }

        Item2[] selectedItems = null;
        int selectedX = 0;
        int selectedY = 0;
        int selectedSlot = 0;
        int selfHit;
        // A locked offer is drawn with different drawItemInfo arguments than an open one.
        if(!player.detailPane.selfLocked) {
            selfHit = this.drawItemInfo(g, selfCursor, 15, y, innerWidth / 2, 55, player.detailPane.selfItems, 8, 2058598, 2, player.bagSlots, this.wishIsNew, true, false);
        } else {
            selfHit = this.drawItemInfo(g, selfCursor, 15, y, innerWidth / 2, 55, player.detailPane.selfItems, 8, 1, 1, player.bagSlots, this.wishIsNew, true, false);
        }

        if(selfHit >= 0) {
            this.wishIsNew = true;
            // A hit in our grid maps back to the shared layout: slots 0 to 3 sit in row 0, slots 4
            // to 7 move to 8 to 11 in row 1.
            if(selfHit >= 4) {
                this.cursorIndex = selfHit + 4;
            } else {
                this.cursorIndex = selfHit;
            }

            int slot = (this.cursorIndex / 8 << 2) + this.cursorIndex % 8;
            // Our grid took the selection, so the partner grid is drawn with no cursor.
            partnerCursor = 8;
            selectedItems = player.detailPane.selfItems;
            selectedX = 15;
            selectedY = y;
            selectedSlot = slot;
        }

        int partnerHit;
        if(!player.detailPane.partnerLocked) {
            partnerHit = this.drawItemInfo(g, partnerCursor, 15 + innerWidth / 2 + 5, y, innerWidth / 2, 55, player.detailPane.partnerItems, 8, 2058598, 2, player.bagSlots, this.wishIsNew, true, false);
        } else {
            partnerHit = this.drawItemInfo(g, partnerCursor, 15 + innerWidth / 2 + 5, y, innerWidth / 2, 55, player.detailPane.partnerItems, 8, 1, 1, player.bagSlots, this.wishIsNew, true, false);
        }

        if(partnerHit >= 0) {
            this.wishIsNew = true;
            // Partner slots 0 to 3 map to 4 to 7, slots 4 to 7 to 12 to 15.
            if(partnerHit < 4) {
                this.cursorIndex = partnerHit + 4;
            } else {
                this.cursorIndex = partnerHit + 8;
            }

            int slot = ((this.cursorIndex - 4) / 8 << 2) + (this.cursorIndex - 4) % 8;
            selectedItems = player.detailPane.partnerItems;
            selectedX = 15;
            selectedY = y;
            selectedSlot = slot;
        }

        // The bag list sits 5 pixels below the trade box and leaves 30 pixels at the bottom for
        // the money line.
        int listY = 25 + (boxHeight + 5);
        int listHeight = screenHeight - (listY + 30);
        int tabHeight = this.drawOptionList(g, 10, listY, width, listHeight, itemCategories, null, true, false, false);
        int gridY = listY + tabHeight;
        Item2[] bagItems = this.drawInventory(g, 15, gridY + 2, width - 20, listHeight - tabHeight, player.bagSlots);
        // The bag supplies the select box only when neither offer grid was hit this frame.
        if(selectedItems == null && bagItems != null) {
            selectedItems = bagItems;
            selectedX = 10;
            selectedY = gridY;
            selectedSlot = this.cursorIndex;
        }

        g.setColor(16777215);
        drawGroupedValue(g, 60, screenHeight - 25, (long)player.money);
        this.drawSelectBox(g, selectedItems, selectedSlot, selectedX, selectedY, screenWidth - 20, screenHeight - 20, (byte)0, (byte)0, false, true);
        if(this.judged) {
            this.drawOptionRow(g, -1, -1);
        }

    }
}
