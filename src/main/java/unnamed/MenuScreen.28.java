package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * Frame painters for menu screens. Touch selection works the same way throughout: clear the cursor
 * to -1, let the first row whose hit box holds the touch claim it, and restore the old value if no
 * row does.
 */
public final class MenuScreen extends GameTexts implements Runnable {

    public static int pageIndex = 0;
    public static String statusText2 = "";
    public static String hintText = "";
    public static boolean dirty = false;
    public static int frameCount = 0;        //当前帧数计数
    public static byte[] flagTable = {0, 0, 0, 0, 1, 1, 1, 1};
    public static byte[] entries = {1, 2, 0};
    public static byte mode2 = 0;
    public static String emptyText;
    public static int pendingCount = 0;
    public String pendingText = null;
    public static String errorText = null;

    public int[] appearance;//职业、性别、发型、发色
    private String roleName = null;

    public static short screenWidth;
    public static short screenHeight;
    public static short centerX;
    public static short maxLength;
    public static int rowHeight = 25;    //菜单项高度
    private byte maxVisibleRows = 12;    //最大可视行数
    private static byte maxSlots = 6;
    public static byte cellSize = 5;
    public static short[] cellIndices = new short[MenuScreen.maxSlots * MenuScreen.cellSize];//发型图片索引表
    public static SpriteSheet fonts;
    private static SpriteSheet buttonSheet;
    public static SpriteSheet frameSheet;
    public static SpriteSheet iconSheet;
    public Item2 activeLabel = null;
    public QuestInfo questInfo = null;
    public static byte avatarMode = 0;
    public int cursor3 = 0;
    public int[] itemCounts = null;
    public int pageIndex3 = 0;
    public int scrollOffset = 0;
    private byte direction = 1;    //滚动方向, 1为从队首向下排列, 2为从队尾向上排列
    private boolean busy = false;
    private byte[] flagBits2 = new byte[8];
    private static DataList[] itemLists;
    private int[] tabScrollLimits;
    private byte[] pageMarks;
    private byte[] pageLimits;
    public static AvatarSet avatars;
    public static DataStore mapData;
    public HeroUnit[] accounts;
    public byte activeSlot = 0;
    public static long clockMillis;
    private Actor[] enemies = null;
    public byte entryType = 0;
    public String[] nameList = null;

    private boolean touchEnabled;
    private int scrollAccumulator;
    private int buttonRow;
    private int avatarX;

    private void drawCreateRole(Graphics graphics) {
        drawFooterBar(graphics, "\u521b\u5efa\u89d2\u8272");
        int left = 10;
        // Masking to the low 28 bits keeps the int cast non-negative, so clock / 100 advances once
        // every 100 ms.
        int clock = (int) (clockMillis & 0xfffffffL);
        int height = buttonSheet.frames[29].getHeight();
        int itemHeight = rowHeight > height + 2 ? rowHeight : height + 2;    //item高度
        int prevCursor = this.cursor3;
        // A touch release clears the cursor so the tap tests below can claim it. cursor3 < 0 means
        // no row has claimed it this frame, and the end of the method puts prevCursor back if none
        // did.
        if (IxviLix.GameCanvas.releaseX >= 0 && touchEnabled && IxviLix.GameCanvas.isInputEnabled()) {
            this.cursor3 = -1;
        }
        int tabWidth = fonts.frames[85].getWidth();    //选项卡图宽度
        int bgHeight = itemHeight << 2;    //背景图高度
        int bgWidth;    //背景图宽度
        if (screenWidth < 220) {
            bgWidth = screenWidth - 20;
        } else {
            // Every 16 frames a new avatar frame is picked. A roll of 0 keeps frame 3; otherwise
            // frame = 11 + ((roll - 1) << 2), because + binds tighter than <<. So roll 1 gives 11
            // and roll 2 gives 15.
            if ((frameCount & 0xf) == 0) {//每16帧
                int frame = 3;
                int roll;
                if ((roll = ByteUtil.randomInt(0, 3)) > 0) {
                    frame = 11 + (roll - 1 << 2);
                }
                avatarX = frame;
            }
            // On screens at least 320 wide and 240-270 high, the panel starts at centerX and the
            // avatar sits in the left quarter. Otherwise the panel starts 25 px left of centre.
            if (screenWidth >= 320 && screenHeight <= 270 && screenHeight >= 240) {//大屏特殊处理
                bgWidth = (left = centerX) - 10;
                accounts[activeSlot].drawAvatar(graphics, avatarX, clock / 100, screenWidth >> 2,
                        35 + (bgHeight >> 1) + 20);
            } else {
                left = screenWidth / 2 - 25;
                bgWidth = screenWidth / 2 + 13;
                accounts[activeSlot].drawAvatar(graphics, avatarX, clock / 100, left >> 1,
                        35 + (bgHeight >> 1) + 20);
            }
        }
        drawTiledBar(graphics, left, 35, bgWidth, bgHeight, 1);
        drawTiledBarWithFlags(graphics, left, 33, bgWidth, bgHeight, 0, 1);
        left += 5;
        int optionX = left + ByteUtil.measureText("\u804c\u4e1a") + 5;
        // The two options are each two tabs wide with a 6 px gap. With tabWidth 20 the span is 86
        // and the second option starts at optionX + 46 (see underlineX below).
        int optionSpan = (tabWidth << 2) + 6;

        //职业item
        if (this.cursor3 < 0 && IxviLix.GameCanvas.isTapIn(left, 35, screenWidth, itemHeight + 35)) {
            this.cursor3 = 0;
            // Only the outer 40 px at each end of the span pick an option. A tap between them
            // selects the row but leaves the value as it is.
            if (IxviLix.GameCanvas.isTapIn(optionX, 35, optionX + 40, itemHeight + 35)) {
                this.appearance[0] = 0;
            } else if (IxviLix.GameCanvas.isTapIn(optionX + optionSpan - 40, 35, optionX + optionSpan, itemHeight + 35)) {
                this.appearance[0] = 1;
            }
        }
        //当前选中项光标的位置
        int markX = 0;
        int markY = 0;
        int markWidth = 0;
        int underlineX = 0;
        if (this.appearance[0] == 0) {
            fonts.drawSprite(graphics, 85, optionX, 35, 0);
            fonts.drawSprite(graphics, 85, optionX + tabWidth, 35, 4);
            fonts.drawSpriteClipped(graphics, 84, optionX + optionSpan, 35, 24, 4);
            fonts.drawSpriteClipped(graphics, 84, optionX + optionSpan - tabWidth, 35, 24, 0);
            underlineX = optionX;
        } else if (this.appearance[0] == 1) {
            fonts.drawSprite(graphics, 84, optionX, 35, 0);
            fonts.drawSprite(graphics, 84, optionX + tabWidth, 35, 4);
            fonts.drawSpriteClipped(graphics, 85, optionX + optionSpan, 35, 24, 4);
            fonts.drawSpriteClipped(graphics, 85, optionX + optionSpan - tabWidth, 35, 24, 0);
            underlineX = optionX + (tabWidth << 1) + 6;
        }
        graphics.setColor(16773793);
        if (this.appearance[0] == 0) {
            graphics.setColor(16773793);
        } else {
            graphics.setColor(0);
        }
        ByteUtil.drawTextAligned(graphics, appearanceOptions[0][0], optionX + tabWidth, 35, 0, 17);
        if (this.appearance[0] == 1) {
            graphics.setColor(16773793);
        } else {
            graphics.setColor(0);
        }
        ByteUtil.drawTextAligned(graphics, appearanceOptions[0][1], optionX + optionSpan - tabWidth, 35, 0, 17);
        graphics.setColor(16777215);
        drawSeparator(graphics, underlineX, 35, tabWidth << 1, this.cursor3 == 0);
        ByteUtil.drawText(graphics, "\u804c\u4e1a", left, 35, 0, (byte) 2);
        if (this.cursor3 == 0) {
            markX = left - 3;
            markY = 38;
            markWidth = bgWidth - 3;
        }

        //性别item
        int genderY = itemHeight + 35;
        if (this.cursor3 < 0 && IxviLix.GameCanvas.isTapIn(left, genderY, screenWidth, genderY + itemHeight)) {
            this.cursor3 = 1;
            if (IxviLix.GameCanvas.isTapIn(optionX, genderY, optionX + 40, genderY + itemHeight)) {
                this.appearance[1] = 0;
            } else if (IxviLix.GameCanvas.isTapIn(optionX + optionSpan - 40, genderY, optionX + optionSpan, genderY + itemHeight)) {
                this.appearance[1] = 1;
            }
        }
        if (this.appearance[1] == 0) {
            fonts.drawSprite(graphics, 85, optionX, genderY, 0);
            fonts.drawSprite(graphics, 85, optionX + tabWidth, genderY, 4);
            fonts.drawSpriteClipped(graphics, 84, optionX + optionSpan, genderY, 24, 4);
            fonts.drawSpriteClipped(graphics, 84, optionX + optionSpan - tabWidth, genderY, 24, 0);
            underlineX = optionX;
        } else if (this.appearance[1] == 1) {
            fonts.drawSprite(graphics, 84, optionX, genderY, 0);
            fonts.drawSprite(graphics, 84, optionX + tabWidth, genderY, 4);
            fonts.drawSpriteClipped(graphics, 85, optionX + optionSpan, genderY, 24, 4);
            fonts.drawSpriteClipped(graphics, 85, optionX + optionSpan - tabWidth, genderY, 24, 0);
            underlineX = optionX + (tabWidth << 1) + 6;
        }
        if (this.appearance[1] == 0) {
            graphics.setColor(16773793);
        } else {
            graphics.setColor(0);
        }
        ByteUtil.drawTextAligned(graphics, appearanceOptions[1][0], optionX + tabWidth, genderY, 0, 17);
        if (this.appearance[1] == 1) {
            graphics.setColor(16773793);
        } else {
            graphics.setColor(0);
        }
        ByteUtil.drawTextAligned(graphics, appearanceOptions[1][1], optionX + optionSpan - tabWidth, genderY, 0, 17);
        graphics.setColor(16777215);
        drawSeparator(graphics, underlineX, genderY, tabWidth << 1, this.cursor3 == 1);
        ByteUtil.drawText(graphics, "\u6027\u522b", left, genderY, 0, (byte) 2);
        if (this.cursor3 == 1) {
            markX = left - 3;
            markY = genderY + 3;
            markWidth = bgWidth - 3;
        }

        //发型item
        int hairY = genderY + itemHeight;
        // maxSlots / 2 gives 3 hair slots, 28 px apart. This loop must run before the row test
        // below, which sets cursor3 and would block its tap checks.
        for (int slot = 0; slot < maxSlots / 2; slot++) {
            if (this.cursor3 < 0
                    && IxviLix.GameCanvas.isTapIn(optionX + slot * 28, hairY, optionX + 28 * (slot + 1), hairY + itemHeight)) {
                this.appearance[2] = slot;
            }
            this.accounts[activeSlot].drawBackdrop(graphics, optionX + 2 + slot * 28, hairY + 1);
            if (avatarMode != 0) {
                // Index = cellSize * slot + colour + gender * 15, where 15 is 3 slots of 5
                // colours. Slot 2, colour 4, gender 1 gives 10 + 4 + 15 = 29, the last of the 30
                // entries.
                avatars.parts[cellIndices[cellSize * slot + this.appearance[3] + this.appearance[1] * 15]]
                        .drawPart(graphics, 0, optionX - 6 + slot * 28, hairY - 10, 0);
            }
        }
        if (this.cursor3 < 0 && IxviLix.GameCanvas.isTapIn(left, hairY, screenWidth, hairY + itemHeight)) {
            this.cursor3 = 2;
        }
        boolean hairSelected = this.cursor3 == 2;
        drawSeparator(graphics, optionX + 28 * this.appearance[2], hairY, 25, hairSelected);
        ByteUtil.drawText(graphics, "\u53d1\u578b", left, hairY, 0, (byte) 2);
        if (this.cursor3 == 2) {
            markX = left - 3;
            markY = hairY + 3;
            markWidth = bgWidth - 3;
        }

        //发色item
        int colorY = hairY + itemHeight;
        int swatchWidth;
        // Five colour swatches use sprites 148 to 152, each 3 px wider than the sprite. Like the
        // hair loop, this must run before the row test at line 235.
        int swatchStep = (swatchWidth = fonts.frames[148].getWidth()) + 3;
        for (int color = 0; color < 5; color++) {
            if (this.cursor3 < 0
                    && IxviLix.GameCanvas.isTapIn(optionX + (swatchWidth + 3) * color, colorY,
                    optionX + (swatchWidth + 3) * (color + 1), colorY + itemHeight)) {
                this.appearance[3] = color;
            }
            fonts.drawSprite(graphics, color + 148, optionX + (swatchWidth + 3) * color, colorY + 3, 4);
        }
        if (this.cursor3 < 0 && IxviLix.GameCanvas.isTapIn(left, colorY, screenWidth, colorY + itemHeight)) {
            this.cursor3 = 3;
        }
        boolean colorSelected = this.cursor3 == 3;
        drawSeparator(graphics, optionX - 2 + swatchStep * this.appearance[3], colorY, swatchStep, colorSelected);
        ByteUtil.drawText(graphics, "\u53d1\u8272", left, colorY, 0, (byte) 2);
        if (this.cursor3 == 3) {
            markX = left - 3;
            markY = colorY + 3;
            markWidth = bgWidth - 3;
        }

        //角色名item
        int nameY = 30 + (bgHeight + 10);
        int nameWidth = 0;
        // On screens 240-270 high the name row is drawn only when the width is at least 320, and
        // it is moved up by one button height. On narrower screens of that height nameWidth stays
        // 0 and the row is skipped.
        if (screenHeight >= 240 && screenHeight <= 270) {//大屏特殊处理
            if (screenWidth >= 320) {
                nameWidth = centerX - 10;
                nameY -= buttonSheet.frames[29].getHeight() + 5;
            }
        } else {
            nameWidth = screenWidth - 20;
        }
        if (nameWidth > 0) {
            if (this.cursor3 < 0 && IxviLix.GameCanvas.isTapIn(10, nameY, 10 + nameWidth, nameY + itemHeight)) {
                this.cursor3 = 4;
                // The first tap only selects the name row. A tap while it is already selected
                // sends key code 65568.
                if (prevCursor == 4) {
                    IxviLix.GameCanvas.setKeys(65568);
                }
            }
            drawRowBar(graphics, 10, nameY, nameWidth);
            graphics.setColor(16773793);
            if (this.roleName == null) {
                ByteUtil.drawTextAligned(graphics, "\u8bf7\u8f93\u5165\u89d2\u8272\u540d\uff01", 10 + (nameWidth >> 1), nameY, 0, 17);
            } else {
                ByteUtil.drawTextAligned(graphics, this.roleName, 10 + (nameWidth >> 1), nameY, 0, 17);
            }
            if (this.cursor3 == 4) {
                markX = 10;
                markY = nameY + 1;
                markWidth = nameWidth;
            }
            if (this.cursor3 == 4) {
                drawSeparator(graphics, 10, nameY, nameWidth, true);
            }
            // Moves nameY past the name row so the description panel starts below it.
            nameY += buttonSheet.frames[29].getHeight() + 5;
        }

        //选中项两侧的闪烁光标
        int blink = 2;
        // The side cursors sit 2 px further out for frames 0-5 of every 10 and 0 px for frames
        // 6-9.
        if (frameCount % 10 > 5) {
            blink = 0;
        }
        fonts.drawSpriteClipped(graphics, 60, markX - 5 - blink, markY + 2, 0);
        fonts.drawSpriteClipped(graphics, 60, markX + markWidth - 3 + blink, markY + 2, 4);

        //职业介绍
        int infoWidth = screenWidth - 20;
        int infoHeight = screenHeight - 10 - nameY;
        // The description panel is drawn only on screens at least 240 high. appearance[0] must be
        // 0 or 1 for the lookups below.
        if (screenHeight >= 240) {
            drawTiledBar(graphics, 10, nameY, infoWidth, infoHeight, 1);
            drawTiledBarWithFlags(graphics, 10, nameY - 2, infoWidth, infoHeight, 0, 1);
            graphics.drawString("\u804c\u4e1a\uff1a" + appearanceOptions[0][this.appearance[0]], 15, nameY, 0);
            ByteUtil.drawParagraph(graphics, classDescriptions[this.appearance[0]], 15, nameY + 25, infoWidth);
        }
        if (this.cursor3 < 0) {
            this.cursor3 = prevCursor;
        }
    }

    private void drawChatBar(Graphics graphics) {
        graphics.setColor(5570560);    //0x550000
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int width = screenWidth;
        short height = screenHeight;
        // Tab labels get a prefix carrying the 1-based tab number.
        String[] tabs = new String[factionChars.length];
        for (int tab = 0; tab < tabs.length; tab++) {
            tabs[tab] = "%N(1," + (tab + 1) + ")" + factionChars[tab];
        }
        int prevPage = this.pageIndex3;
        int top = drawOptionList(graphics, 0, 0, width, height, tabs, this.flagBits2, true, false, false);
        // Switching tabs resets that tab's scroll state: no selection, top-down from message 0.
        if (prevPage != this.pageIndex3) {
            this.cursor3 = -1;
            this.pageMarks[this.pageIndex3] = 0;
            this.pageLimits[this.pageIndex3] = -1;
            this.direction = 1;
            this.scrollAccumulator = 0;
        }
        int dragDelta = IxviLix.GameCanvas.getDragDelta(0, 0, width, height);//触屏上下拖动的y偏移量
        // The drag delta is cut to 16 bits before it is added.
        this.scrollAccumulator += (short) dragDelta;
        top += 2;
        width -= 20;
        int boxHeight = height - (top + 20);
        drawTiledBar(graphics, 5, top, width, boxHeight, 2058598);
        drawTiledBarWithFlags(graphics, 5, top, width, boxHeight, 0, 2);
        // Clips rows to the box so partly visible messages do not overflow it. The clip is reset
        // before the menu and scroll bar are drawn.
        graphics.setClip(5, top, width, boxHeight);
        int selected = this.cursor3;
        if (this.itemCounts[this.pageIndex3] > 0) {
            // The selection and scroll anchor are kept only if this tab's scroll limit is at least
            // the box height. Otherwise the list is laid out from the top again.
            if (this.cursor3 >= 0 && this.tabScrollLimits[this.pageIndex3] >= boxHeight) {
                selected = this.cursor3;
            } else {
                this.direction = 1;
                this.pageMarks[this.pageIndex3] = 0;
            }
            int rowY;
            byte index;
            int step;
            // Direction 2 anchors the last message at the box bottom and walks back from
            // pageLimits. Direction 1 walks forward from pageMarks at the top.
            if (this.direction == 2) {
                rowY = top + boxHeight - 5;
                index = this.pageLimits[this.pageIndex3];
                step = -1;
            } else {
                rowY = top + 5;
                index = this.pageMarks[this.pageIndex3];
                step = 1;
            }
            // A drag inside the box drops the selection so the message under the finger can claim
            // it.
            if (!this.busy && this.touchEnabled && IxviLix.GameCanvas.isDragIn(5, top, 5 + width, top + boxHeight)) {
                selected = -1;
            }
            byte lastVisible = index;
            for (; rowY > top && rowY < top + boxHeight && index >= 0 && index < this.itemCounts[this.pageIndex3]; index += step) {
                ChatMessage message;
                if ((message = (ChatMessage) itemLists[this.pageIndex3].items[index]) != null) {
                    // When walking upward, each message is moved up before it is drawn. pageMarks
                    // records the topmost one reached, so switching to direction 1 starts from
                    // there.
                    if (this.direction == 2) {
                        rowY -= message.height;
                        this.pageMarks[this.pageIndex3] = index;
                        if (rowY >= top) {
                            lastVisible = index;
                        }
                    }
                    if (selected < 0 && IxviLix.GameCanvas.isDragIn(5, rowY, 5 + width, rowY + message.height)) {
                        selected = index;
                        this.cursor3 = selected;
                    }
                    if (index == selected) {
                        if (!this.busy && this.touchEnabled
                                && IxviLix.GameCanvas.isTapIn(5, rowY, 5 + width, rowY + message.height)) {
                            IxviLix.GameCanvas.setKeys(4096);
                        }
                        fillBlock(graphics, 8, rowY, width - 6, message.height);
                        if (this.busy) {
                            setViewport(centerX, rowY);
                        }
                    }
                    graphics.setColor(16777215);
                    // Heights are measured again on every draw. The upward walk uses the height
                    // stored from the previous frame.
                    message.height = ByteUtil.drawTextBytes(graphics, message.text, 8, rowY, width - 10);
                    if (this.direction == 1) {
                        rowY += message.height;
                        // pageLimits records the last message drawn, so switching to direction 2
                        // anchors from there.
                        this.pageLimits[this.pageIndex3] = index;
                        if (rowY < top + boxHeight) {
                            lastVisible = index;
                        }
                    }
                }
            }
            // Each rowHeight of drag (25 px by default) is one scroll step and the rest is carried
            // over. The first step toward the top only flips the direction, which re-anchors the
            // view at pageMarks. The cursor is then clamped to the last visible message.
            if (this.scrollAccumulator > rowHeight) {
                if (this.direction != 1) {
                    this.direction = 1;
                } else {
                    this.pageMarks[this.pageIndex3]--;
                    if (this.pageMarks[this.pageIndex3] < 0) {
                        this.pageMarks[this.pageIndex3] = 0;
                    }
                }
                this.scrollAccumulator -= rowHeight;
                if (this.cursor3 > lastVisible) {
                    this.cursor3 = lastVisible;
                }
            } else if (this.scrollAccumulator < -rowHeight) {
                // The same logic mirrored: the first step flips to bottom anchoring, and later
                // steps advance pageLimits up to itemCount - 1.
                if (this.direction != 2) {
                    this.direction = 2;
                } else {
                    this.pageLimits[this.pageIndex3]++;
                    if (this.pageLimits[this.pageIndex3] >= this.itemCounts[this.pageIndex3]) {
                        this.pageLimits[this.pageIndex3] = (byte) (this.itemCounts[this.pageIndex3] - 1);
                    }
                }
                this.scrollAccumulator += rowHeight;
                if (this.cursor3 < lastVisible) {
                    this.cursor3 = lastVisible;
                }
            }
        }

        //重置对话框视口
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (this.busy) {
            paintMenu(graphics);
        }

        //绘制滚动条
        int position;
        // With no selection the scroll bar shows position 0. It is drawn only for more than one
        // message.
        if (this.cursor3 < 0) {
            position = 0;
        } else {
            position = this.cursor3;
        }
        if (this.itemCounts[this.pageIndex3] > 1) {
            drawSlider(graphics, position, this.itemCounts[this.pageIndex3], width + 5 + 6, top + 6, boxHeight - 14, 0);
        }

        String s = "\u63090\u804a\u5929";
        int hintWidth = ByteUtil.measureText("\u63090\u804a\u5929");
        // A tap on the hint text at the bottom sends key code 1.
        if (!this.busy && this.touchEnabled
                && IxviLix.GameCanvas.isTapIn(centerX - hintWidth / 2, screenHeight - 10 - rowHeight, centerX + hintWidth / 2, screenHeight - 3)) {
            IxviLix.GameCanvas.setKeys(1);
        }
        // Anchor 33 is HCENTER | BOTTOM.
        ByteUtil.drawTextAligned(graphics, s, (int) centerX, screenHeight - 3, 0, 33);
    }

    private void drawNpcList(Graphics graphics) {
        drawHeaderBar(graphics, "\u573a\u666fNPC\u5217\u8868");
        int rowY = 30;
        int listWidth = screenWidth - 20;
        int listHeight = screenHeight - 60;
        drawTiledBar(graphics, 17, 37, listWidth - 14, listHeight - 14, 2058598);
        drawTiledBarWithFlags(graphics, 10, 30, listWidth, listHeight, 0, 2);
        rowY += 5;
        int textX = iconSheet.frames[0].getWidth() + 20;
        int total;
        int visible;
        // visible = min(total, maxVisibleRows). Only when rows overflow is a scroll bar drawn,
        // narrowing the list by 10 px. Rows are rowHeight + 2 apart.
        if ((visible = (total = itemCounts[pageIndex3]) > maxVisibleRows ? (int) maxVisibleRows : total) < total) {
            listWidth -= 10;
            updateScrollPosition(graphics, total, rowHeight + 2, listWidth + 10 + 3, 35, visible * (rowHeight + 2), listWidth - 5);
        } else {
            scrollOffset = 0;
        }
        rowY += 5;
        listWidth -= 5;
        int prevCursor = cursor3;
        if (!busy && touchEnabled
                && IxviLix.GameCanvas.isDragIn(15, 40, listWidth + 15 - 10, listHeight + 40)) {
            cursor3 = -1;
        }
        // Rows cover list items first and then entries. With 3 list items, row 4 shows entries[1].
        for (int row = scrollOffset; visible > 0 && row < mapData.list.count + mapData.entries.length; row++, visible--) {
            if (cursor3 < 0
                    && IxviLix.GameCanvas.isDragIn(15, rowY, 15 + listWidth - 10, rowY + rowHeight + 2)) {
                cursor3 = row;
            }
            // A tap on the row already selected sends key code 4096, as the other lists do.
            if (row == cursor3) {
                if (!busy && touchEnabled
                        && IxviLix.GameCanvas.isTapIn(15, rowY, 15 + listWidth - 10, rowY + rowHeight + 2)) {
                    IxviLix.GameCanvas.setKeys(4096);
                }
                drawRowBar(graphics, 15, rowY, listWidth);
            }
            if (row < mapData.list.count) {
                Sorter localSorter;
                if ((localSorter = (Sorter) mapData.list.items[row]) != null) {
                    byte type = localSorter.topType;
                    int icon = -1;
                    //按类型选择图标
                    switch (type) {
                        case 1:
                            icon = 4;
                            break;
                        case 2:
                            if (localSorter.subtype == 1) {
                                icon = 8;
                                break;
                            }
                            icon = 6;
                            break;
                        case 3:
                            if (localSorter.subtype == 1) {
                                icon = 2;
                                break;
                            }
                            icon = 0;
                            break;
                        default:
                            break;
                    }
                    if (icon != -1) {
                        iconSheet.drawSprite(graphics, icon, 20, rowY, 0);
                    }
                    rowY += ByteUtil.drawParagraph(graphics, localSorter.zoneName, textX, rowY, 0) + 2;
                }
            } else {
                rowY += ByteUtil.drawParagraph(graphics, mapData.entries[row - mapData.list.count].label, textX, rowY, 0) + 2;
            }
        }
        // If the drag hit no row, the previous selection is kept.
        if (cursor3 < 0) {
            cursor3 = prevCursor;
        }
        if (busy) {
            drawMenuAt(graphics, -1, -1);
        }
    }

    private void drawNearbyPlayers(Graphics graphics) {
        drawHeaderBar(graphics, "\u5468\u56f4\u73a9\u5bb6");
        int listWidth = screenWidth - 20;
        int listHeight = screenHeight - 60;
        drawTiledBar(graphics, 17, 37, listWidth - 14, listHeight - 14, 2058598);
        drawTiledBarWithFlags(graphics, 10, 30, listWidth, listHeight, 0, 2);
        // This is the number of rows that fit, less one for the header. A list height of 260 with
        // rowHeight 25 gives 10 - 1 = 9.
        buttonRow = listHeight / rowHeight - 1;
        int classX;
        // The class column sits 15 px inside the right edge of the list width, and the level
        // column 38 px left of it.
        int levelX = (classX = listWidth + 10 - 25) - 38;
        graphics.setColor(711157);
        // Anchor 17 is HCENTER | TOP, so headers and cells are centred on their column x.
        graphics.drawString("\u59d3\u540d", 53, 35, 17);
        graphics.drawString("\u7b49\u7ea7", levelX, 35, 17);
        graphics.drawString("\u804c\u4e1a", classX, 35, 17);

        graphics.setColor(16773793);
        int rowY = 35 + rowHeight;
        int total;
        int visible;
        if ((visible = (total = itemCounts[pageIndex3]) > buttonRow ? buttonRow : total) < total) {
            listWidth -= 10;
            updateScrollPosition(graphics, total, rowHeight, listWidth + 10 + 3, rowY, visible * rowHeight, listWidth - 5);
        } else {
            scrollOffset = 0;
        }
        if (!busy && touchEnabled
                && IxviLix.GameCanvas.isDragIn(10, rowY, 10 + listWidth - 10, rowY + listHeight)) {
            cursor3 = -1;
        }
        rowY += 5;
        for (int row = scrollOffset; visible > 0 && enemies != null && row < enemies.length; row++, visible--) {
            Actor localUnit = enemies[row];
            if (cursor3 < 0
                    && IxviLix.GameCanvas.isDragIn(10, rowY, 10 + listWidth - 10, rowY + rowHeight)) {
                cursor3 = row;
            }
            if (row == cursor3) {
                drawRowBar(graphics, 15, rowY, listWidth - 10);
                if (!busy && touchEnabled
                        && IxviLix.GameCanvas.isTapIn(10, rowY, 10 + listWidth - 10, rowY + rowHeight)) {
                    IxviLix.GameCanvas.setKeys(4096);
                }
            }
            if (localUnit != null) {
                // Actors with side 3 are drawn in red.
                if (localUnit.side == 3) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(16773793);
                }
                graphics.drawString(localUnit.name, 53, rowY, 17);
                graphics.drawString(localUnit.rank + "", levelX, rowY, 17);
                graphics.drawString(lookupText((byte) 1, localUnit.score, true), classX, rowY, 17);
                rowY += rowHeight;
            }
        }
        if (busy) {
            paintMenu(graphics);
        }
    }
}
