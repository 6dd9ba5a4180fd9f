package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends ScreenBase implements Runnable {
    public static int screenMode = 0;
    public static String statusText = "";
    public static String promptText = "";
    public static boolean pending = false;
    public static int animFrame = 0;
    public static byte[] frameSequence = {0, 0, 0, 0, 1, 1, 1, 1};
    public static String lastMessage;
    public static int counter = 0;
    public static short ScreenWidth;
    public static short ScreenHeight;
    public static short centerX;
    public static int marginSize = 20;
    public static int rowHeight = 25;
    public static String[] menuLabels = null;
    public static String[] menuValues = null;
    public static SpriteFont font;
    public static CursorSprite cursor;
    public ListEntry selectedEntry = null;
    public DialogBox activeDialog = null;
    public int cursor3 = 0;
    public int[] itemCounts = null;
    public int pageIndex3 = 0;
    public int scrollOffset = 0;
    private int scrollPos;
    private boolean busy = false;
    public byte actionType = 0;
    public static boolean refreshNeeded = false;
    public static int requestId = 0;
    public static short selectedSlot = 0;
    public static Player player;
    private Mail currentMail = null;
    public byte visibleRows = 3;
    public byte fixedPageCount = 0;
    public byte pageSize2 = 0;
    public int pageIndex2 = 1;
    public boolean dataReady = false;
    public String infoText = null;
    public int mailType = 0;
    public String moreText = null;
    public String[] nameList = null;
    public short[] memberCounts = null;
    public long[] longValues = null;
    public ListEntry detailEntry = null;
    private boolean touchEnabled;
    public int visibleRows2;

    private void drawMail(Graphics graphics) {
        this.drawHeaderBar(graphics, "帮会仓库");
        int listWidth = ScreenWidth - 20;
        int listHeight = ScreenHeight - 60;
        this.drawTiledBar(graphics, 10, 30, listWidth, listHeight, 2058598);
        this.drawTiledBarWithFlags(graphics, 10, 30, listWidth, listHeight, 0, 2);
        int rightX = listWidth + 10 - 5;
        graphics.setColor(711157);
        graphics.drawString("名称", 15, 35, 20);
        graphics.drawString("数量", rightX, 35, 24);
        int rowY = 35 + rowHeight;
        // Two rows are kept out of the page: the column header and the gold line. With
        // ScreenHeight 320 and rowHeight 25, that gives 260 / 25 - 2 = 8 rows.
        this.visibleRows2 = (byte) ((ScreenHeight - 60) / rowHeight - 2);
        int itemCount;
        // rowsLeft caps the rows drawn at one page, and the loop also stops at the end of the
        // list.
        int rowsLeft = (itemCount = this.itemCounts[0]) > this.visibleRows2 ? this.visibleRows2 : itemCount;

        if (player.guildWarehouse.slots != null && this.dataReady) {
            graphics.setColor(16773793);
            // Kept so that a tap on the row that was already selected sends the confirm key, while
            // a first tap only moves the cursor.
            int previousCursor = this.cursor3;
            int index = this.pageIndex3 * this.visibleRows2;
            // pages after the fixed ones on the first tab are shifted back by the five material rows
            if (this.pageIndex2 == 1 && this.pageIndex3 >= this.fixedPageCount) {
                // Because % binds tighter than -, the shift is visibleRows2 - (5 % visibleRows2).
                // With 6 rows per page and pageIndex3 = 2, index starts at 12 and is shifted back
                // by 6 - 5 = 1, to 11.
                index -= this.visibleRows2 - 5 % this.visibleRows2;
            }

            long amount = 0L;

            for (; rowsLeft > 0 && index < itemCount
                    && (this.pageIndex2 != 1 || index < 5 || this.cursor3 < 0 || this.cursor3 >= 5); index++, rowsLeft--) {
                if (IxviLix.canvas.isTapIn(10, rowY, 10 + listWidth, rowY + rowHeight)) {
                    this.cursor3 = index;
                    if (index == previousCursor) {
                        IxviLix.canvas.setKeys(4096);
                    }
                }

                if (index == this.cursor3) {
                    this.drawSelectionBar(graphics, 10, rowY, listWidth);
                    if (this.busy) {
                        setViewport(centerX, rowY);
                    }
                }

                if (this.pageIndex2 == 1 && this.cursor3 >= 0 && this.cursor3 < 5) {
                    // This branch always runs with index below 5, because the loop condition above
                    // stops at index 5 whenever the cursor is in the material rows.
                    String label = materialPointLabels[index];
                    amount = player.guildWarehouse.values[index];
                    ByteUtil.drawText(graphics, label, 15, rowY, 0);
                } else if (this.cursor3 >= 0) {
                    int slot = index;
                    // The first five list positions of tab 1 are material rows, so positions past
                    // them map to warehouse slot index - 5.
                    if (this.pageIndex2 == 1 && this.pageIndex3 >= this.fixedPageCount) {
                        slot = index - 5;
                    }

                    String name = (String) player.guildWarehouse.names.items[slot];
                    byte[] code;
                    // Each code array holds the quality at byte 0, then the icon id read from
                    // offset 1 and the amount read from offset 3.
                    byte quality = (code = (byte[]) player.guildWarehouse.codes.items[slot])[0];
                    int iconId = ByteUtil.readBytesAsInt(code, 1, 2);
                    amount = ByteUtil.readBytesAsInt(code, 3, 4);
                    this.drawLabeledIcon(graphics, iconId, 15, rowY, 20);
                    graphics.setColor(ByteUtil.getQualityColor(quality));
                    ByteUtil.drawText(graphics, name, 40, rowY, 0);
                    graphics.setColor(16773793);
                }

                ByteUtil.drawTextAligned(graphics, "" + amount, (short) 76, rightX, rowY + rowHeight / 2, 10);
                rowY += rowHeight;
            }

            // The gold line sits one row below the last list row: with 8 rows and rowHeight 25 it
            // is drawn at 30 + 25 * 9 = 255.
            int goldY = 30 + rowHeight * (this.visibleRows2 + 1);
            graphics.drawString("帮会金币:", 15, goldY, 0);
            this.drawValue(graphics, 15 + ByteUtil.measureText("帮会金币:"), goldY, player.guildWarehouse.total, (byte) 0, 4, false);
            // Pages are numbered across tabs. With pageIndex2 = 2, pageSize2 = 3 and pageIndex3 =
            // 0, the footer shows page 4.
            this.drawFooter(graphics, (this.pageIndex2 - 1) * this.pageSize2 + this.pageIndex3 + 1, this.visibleRows, null);
            // A negative cursor means no row claimed the input this frame, so the previous
            // selection is kept.
            if (this.cursor3 < 0) {
                this.cursor3 = previousCursor;
            }

            if (this.cursor3 < 0) {
                this.cursor3 = previousCursor;
            }

            if (this.busy) {
                this.paintMenu(graphics);
            }

        } else {
            graphics.setColor(16777215);
            ByteUtil.drawCenteredText(graphics, "正在获取信息……", (int) centerX, 80, 17, (byte) 2);
        }
    }

    private void drawItemList(Graphics graphics) {
        this.drawHeaderBar(graphics, this.infoText);
        int listWidth = ScreenWidth - 20;
        int listHeight = ScreenHeight - 60;
        this.drawTiledBar(graphics, 10, 30, listWidth, listHeight, 2058598);
        this.drawTiledBarWithFlags(graphics, 10, 30, listWidth, listHeight, 0, 2);
        int rightX = listWidth + 10 - 5;
        if (!this.dataReady) {
            graphics.setColor(16777215);
            ByteUtil.drawCenteredText(graphics, "正在获取信息……", (int) centerX, 80, 17, (byte) 2);
            return;
        }

        graphics.setColor(711157);
        // When memberCounts is set, valueMode becomes 2 and the thousands split below never
        // applies.
        int valueMode = 1;
        if (this.memberCounts != null) {
            valueMode = 2;
        }

        String valueHeader = this.moreText;
        graphics.drawString("名称", 15, 35, 20);
        graphics.drawString(valueHeader, rightX, 35, 24);
        int rowY = 35 + rowHeight;
        int areaHeight = listHeight - rowHeight;
        graphics.setColor(16773793);
        // Only the header row is reserved here, so this list shows one more row than the warehouse
        // list.
        this.visibleRows2 = (byte) ((ScreenHeight - 60) / rowHeight - 1);
        int itemCount;
        int rowsLeft = (itemCount = this.itemCounts[0]) > this.visibleRows2 ? this.visibleRows2 : itemCount;
        int previousCursor = this.cursor3;
        // A drag inside the list area clears the cursor so the row under the drag can claim it in
        // the loop. If no row does, the old cursor is restored after the loop.
        if (!this.busy && this.touchEnabled && IxviLix.canvas.isDragIn(10, rowY, 10 + listWidth, rowY + areaHeight)) {
            this.cursor3 = -1;
        }

        int index = this.pageIndex3 * this.visibleRows2;
        // prefix is declared outside the loop. It is reassigned on every row whenever the split
        // condition holds, and that condition does not change inside the loop.
        int prefix = 0;

        for (; rowsLeft > 0 && index < itemCount; index++, rowsLeft--) {
            if (this.cursor3 < 0 && IxviLix.canvas.isDragIn(10, rowY, 10 + listWidth, rowY + rowHeight)) {
                this.cursor3 = index;
            }

            if (index == this.cursor3) {
                this.drawSelectionBar(graphics, 10, rowY, listWidth);
                if (this.busy) {
                    setViewport(centerX, rowY);
                }

                if (!this.busy && this.touchEnabled && IxviLix.canvas.isTapIn(10, rowY, 10 + listWidth, rowY + rowHeight)) {
                    IxviLix.canvas.setKeys(4096);
                }
            }

            String name = this.nameList[index];
            long amount = this.longValues[index];
            // this list type packs a leading number in the thousands
            if (valueMode == 1 && (this.mailType == 194 || this.mailType == 194)) {
                // For example, a stored value of 12345 splits into prefix 12 and amount 345, and
                // is drawn right-aligned as "12-345".
                prefix = (int) (amount / 1000L);
                amount = (int) (amount % 1000L);
            }

            ByteUtil.drawTextBlock(graphics, name, 15, rowY, 0, 20);
            // drawTextAligned returns the drawn width, so the dash and then the prefix are placed
            // further left of the amount.
            int textX = rightX - ByteUtil.drawTextAligned(graphics, "" + amount, (short) 76, rightX, rowY + rowHeight / 2, 10);
            if (prefix > 0) {
                int dashX = textX - ByteUtil.drawTextAligned(graphics, "-", (short) 76, textX, rowY + rowHeight / 2, 10);
                ByteUtil.drawTextAligned(graphics, "" + prefix, (short) 120, dashX, rowY + rowHeight / 2, 10);
            }

            rowY += rowHeight;
        }

        this.drawFooter(graphics, (this.pageIndex2 - 1) * this.pageSize2 + this.pageIndex3 + 1, this.visibleRows, "按0查看");
        if (this.cursor3 < 0) {
            this.cursor3 = previousCursor;
        }

        if (this.busy) {
            this.paintMenu(graphics);
        }
    }

    private void drawFooter(Graphics graphics, int page, int pageCount, String hint) {
        // sideWidth is reserved at both screen edges for the side sprite plus a 10 pixel gap.
        int sideWidth = font.images[39].getWidth() + 10;
        int hintX = 0;
        int hintWidth = ByteUtil.measureText(hint);
        // A page of 0 with a page count of 0 means no page marker: the hint is centered alone, and
        // its width is clamped between the two side areas.
        if (page == 0 && pageCount == 0) {
            if (hintWidth > ScreenWidth - (sideWidth << 1) - 10) {
                hintWidth = ScreenWidth - (sideWidth << 1) - 10;
            }

            hintX = centerX - hintWidth / 2;
        } else {
            String pageText = "<" + page + "/" + pageCount + ">";
            int pageWidth = ByteUtil.measureText(pageText);
            int pageX = centerX - pageWidth / 2;
            if (hint != null) {
                pageX = centerX - pageWidth;
                hintX = centerX + 5;
                // If the marker would run into the left side area, the marker and the hint are
                // moved right to start at sideWidth.
                if (sideWidth + pageWidth > centerX) {
                    pageX = sideWidth;
                    hintX = sideWidth + pageWidth + 5;
                }

                // The hint is dropped when there is no room left for it before the right side
                // area.
                if (hintX > ScreenWidth - sideWidth - 10) {
                    hint = null;
                }
            }

            ByteUtil.drawTextBlock(graphics, pageText, pageX, ScreenHeight - 10, 0, 36);
            // The hint gets whatever width is left between hintX and the right side area, minus 5.
            hintWidth = ScreenWidth - sideWidth - hintX - 5;
            // left half of the page marker pages back, right half pages forward
            if (!this.busy && this.touchEnabled && IxviLix.canvas.isTapIn(pageX, ScreenHeight - 10 - rowHeight, pageX + pageWidth / 2, ScreenHeight - 10)) {
                IxviLix.canvas.setKeys(32768);
            }

            if (!this.busy && this.touchEnabled && IxviLix.canvas.isTapIn(pageX + pageWidth / 2, ScreenHeight - 10 - rowHeight, pageX + pageWidth, ScreenHeight - 10)) {
                IxviLix.canvas.setKeys(8192);
            }
        }

        if (hint != null) {
            // The value returned is stored back into ByteUtil.lastWidth so the next frame
            // continues from it. drawMailList resets it to 0 when the selection changes.
            ByteUtil.lastWidth = ByteUtil.drawWrappedText(graphics, hint, hintX, ScreenHeight - 10, ByteUtil.lastWidth, hintWidth, true, 36, 16773793, (byte) 0, 0);
            if (!this.busy && this.touchEnabled && IxviLix.canvas.isTapIn(hintX, ScreenHeight - 10 - rowHeight, hintX + hintWidth, ScreenHeight - 10)) {
                IxviLix.canvas.setKeys(1);
            }
        }

    }

    private void drawMailList(Graphics graphics) {
        this.drawHeaderBar(graphics, "邮箱" + "(" + player.mailCount + "/" + player.mailLimit + ")");
        int listWidth = ScreenWidth - 20;
        int listHeight = ScreenHeight - 60;
        this.drawTiledBar(graphics, 17, 37, listWidth - 14, listHeight - 14, 2058598);
        this.drawTiledBarWithFlags(graphics, 10, 30, listWidth, listHeight, 0, 2);
        // The list area excludes the 14 pixel inner inset and the column header row.
        int areaHeight = listHeight - (14 + rowHeight);
        int innerWidth = listWidth - 14 - 2;
        int senderX = 106;
        int attachmentX = innerWidth + 21 - 50;
        int statusX = innerWidth + 21 - 17;
        graphics.setColor(711157);
        // Screens 200 wide or narrower drop the time column and pull the sender column left to 56.
        // Screens wider than 280 push it to 136; all others use 106.
        if (ScreenWidth <= 200) {
            senderX = 56;
        } else {
            graphics.drawString("时间", 36, 37, 17);
        }

        if (ScreenWidth > 280) {
            senderX = 136;
        }

        graphics.drawString("来信人", senderX, 37, 17);
        graphics.drawString("附件", attachmentX, 37, 17);
        graphics.drawString("状态", statusX, 37, 17);
        int rowY = 37 + rowHeight;
        if (player.mails == null) {
            graphics.setColor(16777215);
            ByteUtil.drawCenteredText(graphics, "正在获取信息……", (int) centerX, 100, 17, (byte) 2);
            return;
        }

        graphics.setColor(16773793);
        this.visibleRows2 = areaHeight / rowHeight;
        int total;
        int rowsLeft;
        // The scroll bar is drawn, and scrollOffset updated, only when there are more mails than
        // rows. Otherwise the offset is reset so the list starts at the first mail.
        if ((rowsLeft = (total = player.mails.count) > this.visibleRows2 ? this.visibleRows2 : total) < total) {
            this.updateScrollPosition(graphics, total, rowHeight, innerWidth + 21 - 5, rowY, areaHeight, innerWidth - 5);
        } else {
            this.scrollOffset = 0;
        }

        int previousCursor = this.cursor3;
        if (!this.busy && this.touchEnabled && IxviLix.canvas.isDragIn(21, rowY, 21 + innerWidth - 10, rowY + areaHeight)) {
            this.cursor3 = -1;
        }

        for (int index = this.scrollOffset; rowsLeft > 0 && index < total; index++, rowsLeft--) {
            if (this.cursor3 < 0 && IxviLix.canvas.isDragIn(21, rowY, 21 + innerWidth - 10, rowY + rowHeight)) {
                this.cursor3 = index;
                if (previousCursor != this.cursor3) {
                    // Moving the selection to another row restarts the stored text state for the
                    // newly selected sender.
                    ByteUtil.lastWidth = 0;
                }
            }

            if (index == this.cursor3) {
                this.drawSelectionBar(graphics, 19, rowY, innerWidth - 5);
                if (this.busy) {
                    setViewport(centerX, rowY);
                }

                if (!this.busy && this.touchEnabled && IxviLix.canvas.isTapIn(21, rowY, 21 + innerWidth - 10, rowY + rowHeight)) {
                    IxviLix.canvas.setKeys(4096);
                }
            }

            Mail mail;
            if ((mail = (Mail) player.mails.items[index]).unread) {
                graphics.setColor(16290847);
            } else {
                graphics.setColor(16773793);
            }

            if (ScreenWidth > 200) {
                graphics.drawString(ByteUtil.formatTime(mail.sentTime, (byte) 2), 36, rowY, 17);
            }

            // The sender column is six glyph widths wide, or four on screens 240 wide or narrower.
            int senderWidth = ByteUtil.measureText("宽") * 6;
            if (ScreenWidth <= 240) {
                senderWidth = ByteUtil.measureText("宽") << 2;
            }

            String sender = mail.senderName;
            if (mail.senderRebirth != 0) {
                sender = sender + "(" + mail.senderRank + "-" + mail.senderRebirth + ")";
            }

            // Only the cursor row passes true here, so only the selected sender is drawn in its
            // selected form.
            ByteUtil.lastWidth = ByteUtil.drawWrappedText(graphics, sender, senderX, rowY, ByteUtil.lastWidth, senderWidth, index == this.cursor3, 17, 16773793, (byte) 0, 0);
            String attachmentMark = "";
            if (mail.hasAttachment) {
                attachmentMark = "有";
            }

            ByteUtil.drawTextBlock(graphics, attachmentMark, attachmentX, rowY, 0, 17);
            int statusIcon;
            if (mail.opened) {
                statusIcon = 55;
            } else {
                statusIcon = 56;
            }

            font.drawFrame(graphics, statusIcon, statusX, rowY + 8, 3, 0);
            rowY += rowHeight;
        }

        if (this.cursor3 < 0) {
            this.cursor3 = previousCursor;
        }

        if (this.busy) {
            this.paintMenu(graphics);
        }
    }

    private void drawMailCompose(Graphics graphics) {
        this.drawHeaderBar(graphics, "写邮件");
        int left = 10;
        int boxWidth = ScreenWidth - 20;
        int boxHeight = ScreenHeight - 60;
        this.drawTiledBar(graphics, 10, 30, boxWidth, boxHeight, 2058598);
        this.drawTiledBarWithFlags(graphics, 10, 30, boxWidth, boxHeight, 0, 2);
        int previousCursor = this.cursor3;
        // Taps reset the field cursor only when actionType is below 50.
        if (this.actionType < 50 && !this.busy && this.touchEnabled && IxviLix.canvas.isTapIn(10, 30, boxWidth + 10, boxHeight + 30)) {
            this.cursor3 = -1;
        }

        if (ScreenWidth < 200) {
            left += 5;
        } else {
            left += 10;
        }

        int fieldWidth = boxWidth - left;
        graphics.setColor(16771883);
        ByteUtil.drawText(graphics, "收件人:", left, 35, 0);
        graphics.setColor(16777215);
        int receiverLabelWidth = ByteUtil.measureText("收件人:");
        graphics.fillRect(left + receiverLabelWidth, 35, fieldWidth - receiverLabelWidth, rowHeight);
        graphics.setColor(0);
        // Field indices are 0 receiver, 1 title, 2 body, 3 attachment, 4 gold and 5 price. A tap
        // on the field that already has focus sends the edit key.
        if (this.cursor3 < 0 && IxviLix.canvas.isTapIn(left, 35, left + fieldWidth, 35 + rowHeight)) {
            this.cursor3 = 0;
            if (previousCursor == 0) {
                IxviLix.canvas.setKeys(65568);
            }
        }

        ByteUtil.lastWidth = ByteUtil.drawTextBox(graphics, OperationForm.pendingText, left + receiverLabelWidth + 2, 35, ByteUtil.lastWidth, fieldWidth - receiverLabelWidth - 4, this.cursor3 == 0);
        if (this.cursor3 == 0 && !this.busy) {
            this.drawOutline(graphics, left + receiverLabelWidth, 35, fieldWidth - receiverLabelWidth, rowHeight);
        }

        int titleY = 35 + (rowHeight + 5);
        graphics.setColor(16771883);
        ByteUtil.drawText(graphics, "标题:", left, titleY, 0);
        graphics.setColor(16777215);
        int titleLabelWidth = ByteUtil.measureText("标题:");
        graphics.fillRect(left + titleLabelWidth, titleY, fieldWidth - titleLabelWidth, rowHeight);
        graphics.setColor(0);
        if (this.cursor3 < 0 && IxviLix.canvas.isTapIn(left, titleY, left + fieldWidth, titleY + rowHeight)) {
            this.cursor3 = 1;
            if (previousCursor == 1) {
                IxviLix.canvas.setKeys(65568);
            }
        }

        ByteUtil.lastWidth = ByteUtil.drawTextBox(graphics, OperationForm.pendingTextAlt, left + titleLabelWidth + 2, titleY, ByteUtil.lastWidth, fieldWidth - titleLabelWidth - 4, this.cursor3 == 1);
        if (this.cursor3 == 1 && !this.busy) {
            this.drawOutline(graphics, left + titleLabelWidth, titleY, fieldWidth - titleLabelWidth, rowHeight);
        }

        int bodyY = titleY + (rowHeight + 5);
        int bodyHeight;
        // The body box fills the remaining height, but never more than six rows.
        if ((bodyHeight = boxHeight - (bodyY + rowHeight + 10)) > rowHeight * 6) {
            bodyHeight = rowHeight * 6;
        }

        graphics.setColor(16777215);
        // The clip keeps body text inside the box. It must be restored to the full screen (below)
        // before the other fields are drawn.
        graphics.setClip(left, bodyY, fieldWidth + 1, bodyHeight + 1);
        graphics.fillRect(left, bodyY, fieldWidth, bodyHeight);
        graphics.setColor(0);
        if (this.cursor3 < 0 && IxviLix.canvas.isTapIn(left, bodyY, left + fieldWidth, bodyY + bodyHeight)) {
            this.cursor3 = 2;
            if (previousCursor == 2) {
                IxviLix.canvas.setKeys(65568);
            }
        }

        ByteUtil.drawTextBlock(graphics, OperationForm.pendingValue, left + 5, bodyY, fieldWidth - 10, 20);
        graphics.setClip(0, 0, ScreenWidth, ScreenHeight);
        if (this.cursor3 == 2 && !this.busy) {
            this.drawOutline(graphics, left, bodyY, fieldWidth, bodyHeight);
        }

        int attachmentY = bodyY + (bodyHeight + 5);
        graphics.setColor(16771883);
        String attachmentLabel = "附件:";
        if (ScreenWidth < 200) {
            attachmentLabel = "附:";
        }

        ByteUtil.drawText(graphics, attachmentLabel, left, attachmentY, 0);
        graphics.setColor(16777215);
        int offset = ByteUtil.measureText(attachmentLabel);
        if (this.cursor3 < 0 && IxviLix.canvas.isTapIn(left, attachmentY, left + offset + 30, attachmentY + rowHeight)) {
            this.cursor3 = 3;
            if (previousCursor == 3) {
                IxviLix.canvas.setKeys(65568);
            }
        }

        if (player.attachmentItem != null) {
            font.drawSprite(graphics, 46, left + offset + 5, attachmentY, 0);
            int width = font.images[46].getWidth();
            font.drawSprite(graphics, 46, left + offset + 5 + width, attachmentY, 4);
            player.attachmentItem.drawIcon(graphics, left + offset + 5 + 2, attachmentY + 2, 20, true, false);
        } else {
            this.drawLabeledIcon(graphics, -1, left + offset + 5, attachmentY, 0);
        }

        if (this.cursor3 == 3 && !this.busy) {
            cursor.drawCursor(graphics, 13, animFrame, left + offset + 5, attachmentY);
            if (player.attachmentItem != null) {
                player.attachmentItem.drawTooltip(graphics, left + offset + 20, attachmentY + 20, 0, 0, fieldWidth, bodyHeight, (byte) 0, (byte) 0, false);
            }
        }

        graphics.setColor(16771883);
        if (ScreenWidth < 200) {
            // Narrow screens leave out the gold label and keep only a 30 pixel gap before the
            // value.
            offset += 30;
        } else {
            offset += 40;
            ByteUtil.drawText(graphics, "金钱:", left + offset, attachmentY, 0);
            offset += ByteUtil.measureText("金钱:");
        }

        if (this.cursor3 < 0 && IxviLix.canvas.isTapIn(left + offset, attachmentY, left + fieldWidth, attachmentY + rowHeight)) {
            this.cursor3 = 4;
            if (previousCursor == 4) {
                IxviLix.canvas.setKeys(65568);
            }
        }

        if (this.cursor3 == 4 && !this.busy) {
            this.drawOutline(graphics, left + offset - 5, attachmentY, fieldWidth - offset + 10, rowHeight);
        }

        this.drawGroupedValue(graphics, left + offset, attachmentY, (long) player.goldAmount);
        int priceY = attachmentY + rowHeight;
        if (this.cursor3 < 0 && IxviLix.canvas.isTapIn(left, priceY, left + fieldWidth, priceY + rowHeight)) {
            this.cursor3 = 5;
            if (previousCursor == 5) {
                IxviLix.canvas.setKeys(65568);
            }
        }

        graphics.setColor(16771883);
        ByteUtil.drawText(graphics, "价格:", left, priceY, 0);
        graphics.setColor(16777215);
        int priceLabelWidth = ByteUtil.measureText("价格:");
        this.drawGroupedValue(graphics, left + priceLabelWidth, priceY, (long) player.priceAmount);
        if (this.cursor3 == 5 && !this.busy) {
            this.drawOutline(graphics, left + priceLabelWidth - 5, priceY, fieldWidth - priceLabelWidth + 5, rowHeight);
        }

        if (this.busy) {
            this.drawFocusItem(graphics, -1, -1);
        }

    }

    private void drawMailDetail(Graphics graphics) {
        this.drawHeaderBar(graphics, "查看邮件");
        Mail mail;
        if ((mail = this.currentMail) == null) {
            return;
        }

        int panelWidth = ScreenWidth - 20;
        int panelHeight = ScreenHeight - 60;
        this.drawTiledBar(graphics, 17, 37, panelWidth - 14, panelHeight - 14, 2058598);
        this.drawTiledBarWithFlags(graphics, 10, 30, panelWidth, panelHeight, 0, 2);
        // The panel is shrunk by 10 in each direction for the inner frame, and all later layout
        // uses the inner size.
        panelWidth -= 10;
        panelHeight -= 10;
        this.drawTiledBarWithFlags(graphics, 15, 35, panelWidth, panelHeight, 0, 2);
        // Scrolling is used only when the content rows outnumber the rows that fit in the panel.
        // Otherwise the view stays at row 0.
        if (panelHeight / rowHeight < this.itemCounts[0]) {
            // The track position is kept to its low 16 bits.
            this.scrollPos = (short) (0xffff & this.drawScrollTrack(graphics, this.scrollPos, this.scrollPos, this.itemCounts[0] * rowHeight, 1, panelWidth + 15 - 5, 38, panelHeight, panelWidth - 5));
            // The scroll position is rounded to the nearest row: scrollPos 37 with rowHeight 25
            // gives (37 + 12) / 25 = 1.
            this.cursor3 = (this.scrollPos + (rowHeight >> 1)) / rowHeight;
        } else {
            this.cursor3 = 0;
        }

        graphics.setClip(15, 35, panelWidth, panelHeight);
        String text = "发信人：" + mail.senderName;
        if (mail.senderRebirth != 0) {
            text = text + "\n发信人等级：" + mail.senderRank + "转" + mail.senderRebirth + "级";
        }

        text = text + "\n时间：" + ByteUtil.formatTime(mail.sentTime, (byte) 1) + " " + ByteUtil.formatDuration(mail.remainingMinutes * 60, (byte) 1, 2);
        text = text + "\n标题：" + (mail.title == null ? "无" : mail.title);
        text = text + "\n\n内容：" + (mail.content == null ? "无" : mail.content);
        ByteUtil.textColor = 16773793;
        ByteUtil.textFlags = 0;
        ByteUtil.textStyle = 0;
        // the returned text height is reduced by the scrolled-off part
        int textY = 40 + ((0xffff & ByteUtil.drawScrollableText(graphics, text, 20, 40, ScreenWidth - 30 - 10, this.cursor3 * rowHeight, panelHeight, 20)) - this.cursor3 * rowHeight);
        // The attachment line appears when there is gold or an item. With gold only, an empty icon
        // frame is drawn.
        if (mail.gold > 0 || mail.attachment != null) {
            ByteUtil.drawText(graphics, "附件：", 20, textY, 0);
            int labelWidth = ByteUtil.measureText("附件：");
            if (mail.attachment != null) {
                font.drawSprite(graphics, 46, labelWidth + 20 + 5, textY, 0);
                int width = font.images[46].getWidth();
                font.drawSprite(graphics, 46, labelWidth + 20 + 5 + width, textY, 4);
                // drawIcon returns the height it used, so the lines below start under the icon.
                textY += mail.attachment.drawIcon(graphics, labelWidth + 20 + 5 + 2, textY + 2, 20, true, false);
            } else {
                textY += this.drawLabeledIcon(graphics, -1, labelWidth + 20 + 5, textY, 0);
            }
        }

        if (mail.gold > 0) {
            ByteUtil.drawText(graphics, "金钱：", 20, textY, 0);
            this.drawGroupedValue(graphics, 0 + ByteUtil.measureText("金钱：") + 20, textY, (long) mail.gold);
            textY += rowHeight;
        }

        if (mail.price > 0) {
            ByteUtil.drawText(graphics, "价格：", 20, textY, 0);
            this.drawGroupedValue(graphics, ByteUtil.measureText("价格：") + 20, textY, (long) mail.price);
        }

        graphics.setClip(0, 0, ScreenWidth, ScreenHeight);
        if (this.busy) {
            this.paintMenu(graphics);
        }
    }

}
