package unnamed;
import javax.microedition.lcdui.Graphics;

// Part of the MenuScreen class: draws the social, rebirth, battlefield, paged text and mount
// screens, and handles their cursor and scrolling. setViewport, drawFooterBar and paintMenu
// are declared in other parts of the class.
public final class MenuScreen extends GameTexts implements Runnable {
   public static int pageIndex = 0;
   public static String statusText = "";
   public static boolean dirty = false;
   public static int frameCount = 0;
   public static byte[] flagTable = {0, 0, 0, 0, 1, 1, 1, 1};
   public static String prompt;
   public Meta[] packItems;
   public static int bufferSize = 256;
   public static int drawLimit = 10000;
   public static int trimLimit = 50000;
   public static short screenWidth;
   public static short screenHeight;
   public static short centerX;
   public static short centerY;
   public static int gap = 20;
   public static int rowHeight = 25;
   public static SpriteSheet fonts;
   public static SpriteSheet iconSheet;
   public static byte tabIndex = 0;
   public int cursor = 0;
   public int[] selections = null;
   public int[] itemCounts = null;
   public int page = 0;
   private boolean redrawNeeded = false;
   public int scrollOffset = 0;
   private int scrollPos;
   private boolean busy = false;
   public static HeroUnit player;
   public static long clockMillis;
   public Quest currentItem = null;
   public DataList currentList = null;
   private int descHeight = 0;
   public DataList breedList = null;
   private boolean touchEnabled;
   private int buttonRow;
   private int avatarX;
   private boolean needsScroll;
   public int visibleRows;

   private void drawSocialScreen(Graphics g) {
      this.drawHeaderBar(g, "社会关系");
      int width = screenWidth - 20;
      int height = screenHeight - 55;
      int tabsHeight = this.drawOptionList(g, 10, 30, width, height, relationTabs, null, true, false, false);
      int y = tabsHeight + 30;
      width -= 6;
      this.drawTiledBar(g, 13, y + 1, width, height - tabsHeight, 2058598);
      this.drawTiledBarWithFlags(g, 13, y, width, height - tabsHeight, 0, 2);
      int listHeight = height - tabsHeight;
      // One row of the list box goes to the column header. A listHeight of 200 with rowHeight 25
      // gives 8 - 1 = 7 data rows.
      this.buttonRow = listHeight / rowHeight - 1;
      width -= 3;
      y += 10;
      int nameX = 20;
      if (screenWidth < 200) {
         nameX -= 10;
      }

      // On screens narrower than 240 the job column is not drawn, so jobX moves back onto statusX.
      // With screenWidth 176 and gap 20, width is 147, statusX is 137, jobX becomes 137 and levelX
      // becomes 77.
      int statusX = width + 20 - gap - 10;
      int jobX = statusX - gap * 3;
      if (screenWidth < 240) {
         jobX += gap * 3;
      }

      int levelX = jobX - gap * 3;
      g.setColor(711157);
      g.drawString("姓名", nameX, y, 20);
      if (this.page == 2) {
         g.drawString("被杀", levelX, y, 17);
         if (screenWidth < 240) {
            g.drawString("杀死", statusX, y, 17);
         } else {
            g.drawString("杀死", jobX, y, 17);
         }
      } else {
         g.drawString("等级", levelX, y, 17);
      }

      // On narrow screens page 2 puts the kill count in the status column, so the status header is
      // left out there.
      if (this.page != 2 || screenWidth >= 240) {
         g.drawString("状态", statusX, y, 17);
      }

      if (screenWidth >= 240 && this.page < 2) {
         g.drawString("职业", jobX, y, 17);
      }

      g.setColor(16773793);
      int rowY = y + rowHeight;
      int rowsHeight = listHeight - rowHeight;
      // While the popup menu is open, the viewport is anchored at the top of the list rows.
      if (this.busy && this.redrawNeeded) {
         setViewport(20, rowY);
      }

      Record[] records = null;
      int split = 0;
      if (this.page == 0) {
         records = player.friends;
         split = player.friendSplit;
      } else if (this.page == 1) {
         records = player.enemies;
         split = player.enemySplit;
      }

      int total = this.itemCounts[this.page];
      // Rows shown are capped at buttonRow. Only when more records exist than fit is the scroll
      // bar drawn and the width reduced for it. Otherwise scrollOffset returns to 0 so a shorter
      // list is not left scrolled.
      int visible = total > this.buttonRow ? this.buttonRow : total;
      if (visible < total) {
         width -= 10;
         this.updateScrollPosition(g, total, rowHeight, width + 20 + 3, rowY, visible * rowHeight, width - 5);
      } else {
         this.scrollOffset = 0;
      }

      int prevCursor = this.cursor;
      // A drag inside the list clears the cursor. The loop then gives it to the first row whose
      // rectangle holds the drag point.
      if (!this.busy && this.touchEnabled && IxviLix.GameCanvas.isDragIn(20, rowY, 20 + width - 10, rowY + rowsHeight)) {
         this.cursor = -1;
      }

      for (int row = this.scrollOffset; visible > 0 && row < total && row < this.itemCounts[this.page]; row++, visible--) {
         if (this.cursor < 0 && IxviLix.GameCanvas.isDragIn(20, rowY, 20 + width - 10, rowY + rowHeight)) {
            this.cursor = row;
            // The choice is kept per page in selections. The marquee restarts from offset 0 only
            // when the stored selection really changes.
            if (row != prevCursor && this.page < this.selections.length) {
               this.selections[this.page] = this.cursor;
               if (prevCursor != this.selections[this.page]) {
                  ByteUtil.marqueeOffset = 0;
               }
            }
         }

         if (row == this.cursor) {
            this.drawSelectionMark(g, 15, rowY, width);
            if (this.busy) {
               setViewport(centerX, rowY);
            }

            // Only a tap on the row already under the cursor triggers setKeys(4096). The drag
            // check above runs first in the same frame and places the cursor.
            if (!this.busy && this.touchEnabled && IxviLix.GameCanvas.isTapIn(20, rowY, 20 + width - 10, rowY + rowHeight)) {
               IxviLix.GameCanvas.setKeys(4096);
            }
         }

         // rows past the split are taken from the end of the list
         int index;
         // With split 3 and ten records, row 3 reads index 9 and row 4 reads index 8. Rows below
         // the split read their own index.
         if (row >= split && this.page != 2) {
            index = records.length - 1 - (row - split);
         } else {
            index = row;
         }

         Record record;
         // Page 2 reads overflowStore directly by row, with no split remapping.
         if (this.page == 2) {
            record = (Record) player.overflowStore.items[index];
         } else {
            record = records[index];
         }

         if (record != null) {
            g.setColor(16773793);
            // Locked records keep the bright color set just above. All others are drawn dimmed.
            if (!record.locked) {
               g.setColor(10329501);
            }

            // drawMarquee gets the shared ByteUtil.marqueeOffset on every row, but only the cursor
            // row passes true and stores its offset back.
            ByteUtil.marqueeOffset = ByteUtil.drawMarquee(g, record.text, nameX, rowY, ByteUtil.marqueeOffset, levelX - 30 - nameX, row == this.cursor);
            String prefix = "";
            if (this.page == 2) {
               g.drawString(record.deathCount + "", levelX, rowY, 17);
               if (screenWidth < 240) {
                  String kills = record.killCount + "";
                  kills = record.killCount + "";
                  g.drawString(kills, statusX, rowY, 17);
               } else {
                  String status = record.locked ? onlineStatus[0] : onlineStatus[1];
                  g.drawString(record.killCount + "", jobX, rowY, 17);
                  g.drawString(status, statusX, rowY, 17);
               }
            } else {
               // A positive quality is shown before the slot, so quality 2 and slot 35 read
               // "2-35". Quality 0 shows the slot alone.
               if (record.quality > 0) {
                  prefix = record.quality + "-";
               }

               g.drawString(prefix + record.slot, levelX, rowY, 17);
               g.drawString(record.locked ? onlineStatus[0] : onlineStatus[1], statusX, rowY, 17);
            }

            if (screenWidth >= 240 && this.page < 2) {
               g.drawString(this.lookupText((byte) 1, record.flagsByte, true), jobX, rowY, 17);
            }
         }

         rowY += rowHeight;
      }

      if (this.busy) {
         this.paintMenu(g);
      }
   }

   private void drawRebirthScreen(Graphics g) {
      this.drawFooterBar(g, "转生");
      int width = screenWidth - 20;
      int height = screenHeight - 55;
      // The panel is centered: left and y are the center minus half the width and height.
      int left = centerX - (width >> 1);
      int y = centerY - (height >> 1);
      this.drawTiledBar(g, left, y, width, height, 2058598);
      this.drawTiledBarWithFlags(g, centerX, centerY, width, height, 3, 2);
      if (this.breedList != null && this.breedList.count != 0) {
         int total = this.breedList.count;
         int textX = left + 40;
         g.setColor(711157);
         g.drawString("职业", textX, y, 17);
         y += 20;
         height -= 20;
         int count = this.breedList.count;
         int visible;
         // visibleRows caps the row count. A list that fits resets scrollOffset to 0.
         if ((visible = this.visibleRows) >= count) {
            visible = count;
            this.scrollOffset = 0;
         } else {
            width -= 10;
            this.updateScrollPosition(g, count, rowHeight, left + width + 3, y, height - 14 - 5, width - 5);
         }

         int prevCursor = this.cursor;
         if (!this.busy && this.touchEnabled && IxviLix.GameCanvas.isDragIn(left, y, left + width, y + height - 20)) {
            this.cursor = -1;
         }

         // Each row moves y by the height drawTextAnchored returns, while the hit test uses
         // rowHeight.
         for (int row = this.scrollOffset; visible > 0 && row < total; row++, visible--) {
            if (this.cursor < 0 && IxviLix.GameCanvas.isDragIn(left + 3, y + 3, left + width, y + rowHeight)) {
               this.cursor = row;
            }

            if (row == this.cursor) {
               this.drawSelectionMark(g, left + 3, y + 3, width - 7);
               setViewport(centerX, y + 19);
               if (!this.busy && this.touchEnabled && IxviLix.GameCanvas.isTapIn(left + 3, y + 3, left + width, y + rowHeight)) {
                  IxviLix.GameCanvas.setKeys(4096);
               }
            }

            g.setColor(16773793);
            // Each breedList entry is a byte array. Its first byte is the key looked up in text
            // group 1.
            y += ByteUtil.drawTextAnchored(g, "" + this.lookupText((byte) 1, ((byte[]) this.breedList.items[row])[0], false), textX, y + 3, 0, 17);
         }

         // If the drag hit no row, the previous cursor is restored so it never stays at -1 after
         // drawing.
         if (this.cursor < 0) {
            this.cursor = prevCursor;
         }

         if (this.busy) {
            this.paintMenu(g);
         }
      }
   }

   private void drawBattleScreen(Graphics g) {
      this.drawHeaderBar(g, "战场");
      int y = 30;
      int width = screenWidth - 20;
      int height = screenHeight - 30;
      width -= 12;
      this.drawTiledBar(g, 16, 39, width, height - 42, 2058598);
      this.drawTiledBarWithFlags(g, 16, 38, width, height - 40, 0, 2);
      width -= 3;
      y += 10;
      g.setColor(711157);
      g.drawString("战场列表", 60, 40, 17);
      g.setColor(16773793);
      y += 20;
      // With no battlefield data nothing below is drawn, including the popup menu.
      if (player.battlefields == null) {
         return;
      }

      int prevCursor = this.cursor;
      if (!this.busy && this.touchEnabled && IxviLix.GameCanvas.isDragIn(20, 60, width + 20, height + 60 - 20)) {
         this.cursor = -1;
      }

      if (this.busy && this.redrawNeeded) {
         setViewport(20, 60);
      }

      // Only page 0 lists the rows. The detail box below always shows the entry at the cursor.
      if (this.page == 0) {
         for (int i = 0; i < player.battlefields.length; ++i) {
            if (this.cursor < 0 && IxviLix.GameCanvas.isDragIn(20, y, 20 + width, y + rowHeight)) {
               this.cursor = i;
            }

            if (i == this.cursor) {
               this.drawSelectionMark(g, 18, y, width);
               if (this.busy) {
                  setViewport(centerX, y);
               }

               if (!this.busy && this.touchEnabled && IxviLix.GameCanvas.isTapIn(20, y, 20 + width, y + rowHeight)) {
                  IxviLix.GameCanvas.setKeys(32768);
               }
            }

            y += ByteUtil.drawTextAnchored(g, player.battlefields[i].name, 20, y, width, 20);
         }
      }

      // The cursor must be restored before the detail box below indexes battlefields with it.
      if (this.cursor < 0) {
         this.cursor = prevCursor;
      }

      width -= 10;
      this.drawTiledBarWithFlags(g, 22, 170, width, 110, 0, 2);
      // this.cursor must be a valid index into battlefields here.
      if (player.battlefields[this.cursor] != null) {
         String state;
         if (player.battlefields[this.cursor].signupOpen) {
            state = "报名中";
         } else {
            state = "休战中";
         }

         int lineY = 173 + ByteUtil.drawText(g, "状态：" + state, 27, 173, width);
         String label = "报名时间：";
         int labelWidth = ByteUtil.textWidth("报名时间：");
         ByteUtil.drawText(g, label, 27, lineY, 0);
         String date = ByteUtil.formatDate(player.battlefields[this.cursor].signupDate, (byte) 0);
         // The minute count is reduced to a minute of the day and turned into seconds. For
         // example, 1500 gives 60 minutes, which is 3600 seconds. The date comes separately from
         // formatDate.
         ByteUtil.drawDigitText(g, date + " " + ByteUtil.formatTime(player.battlefields[this.cursor].signupMinute % 1440 * 60, (byte) 3, 2), (short) 76, labelWidth + 27, lineY + rowHeight / 2, 6);
         lineY += rowHeight;
         label = "报名费用：";
         labelWidth = ByteUtil.textWidth("报名费用：");
         ByteUtil.drawText(g, label, 27, lineY, width);
         this.drawGroupedValue(g, labelWidth + 27, lineY, (long) player.battlefields[this.cursor].fee);
         lineY += rowHeight;
         label = "开始时间：";
         labelWidth = ByteUtil.textWidth("开始时间：");
         ByteUtil.drawText(g, label, 27, lineY, 0);
         date = ByteUtil.formatDate(player.battlefields[this.cursor].startDate, (byte) 0);
         ByteUtil.drawDigitText(g, date + " " + ByteUtil.formatTime(player.battlefields[this.cursor].startMinute % 1440 * 60, (byte) 3, 2), (short) 76, labelWidth + 27, lineY + rowHeight / 2, 6);
      }

      if (this.busy) {
         this.paintMenu(g);
      }
   }

   private void drawListPanel(Graphics g, String title, String info) {
      this.drawHeaderBar(g, title);
      int w = screenWidth - 20;
      int h = screenHeight - 60;
      this.drawTiledBarWithFlags(g, 10, 30, w, h, 0, 2);
      w -= 14;
      h -= 14;
      this.drawTiledBar(g, 17, 37, w, h, 2058598);
      if (info != null) {
         if (!this.busy && this.touchEnabled && IxviLix.GameCanvas.isTapIn(17, 37, w + 17, h + 37)) {
            ++this.page;
            // The page wraps at itemCounts[0], so that count must be nonzero before the first tap.
            this.page %= this.itemCounts[0];
         }

         // The text window is rounded down to whole rows. For example, h = 200 gives 190 / 25 * 25
         // = 175.
         this.descHeight = (h - 10) / rowHeight * rowHeight;
         ByteUtil.textColor = 16773793;
         ByteUtil.textShadow = 0;
         ByteUtil.textBorder = 0;
         // Only the low 16 bits of the result are used, as the full text height.
         int textHeight = 65535 & ByteUtil.drawPagedText(g, info, 24, 44, w - 20, this.page * this.descHeight, this.descHeight, 20);
         if (this.descHeight < textHeight) {
            // This is a ceiling division. A text height of 400 in a 175 window needs 3 pages.
            this.itemCounts[0] = (textHeight + this.descHeight - 1) / this.descHeight;
            ByteUtil.drawTextAnchored(g, "<" + (this.page + 1) + "/" + this.itemCounts[0] + ">", centerX, screenHeight - 10, 0, 33);
         }
      } else {
         ByteUtil.drawTextAnchored(g, "正在获取数据……", centerX, centerY, -1, 3);
      }

   }

   private void drawRideList(Graphics graphics) {
      int len = player.mounts != null ? player.mounts.length : 0;
      this.drawHeaderBar(graphics, "坐骑栏(" + player.buffCount + "/" + len + ")");
      int w = screenWidth - 20;
      int h = screenHeight - 60;
      this.drawTiledBar(graphics, 10, 30, w, h, 2058598);
      this.drawTiledBarWithFlags(graphics, 10, 30, w, h, 0, 2);
      int xBase = screenWidth - 50;
      graphics.setColor(711157);
      graphics.drawString("名称", 20, 40, 20);
      graphics.drawString("饱食度", xBase, 40, 17);
      int yBase = 40 + rowHeight;
      graphics.setColor(16773793);
      if (player.mounts == null || player.mounts.length == 0) {
         return;
      }
      // buffCount sets how many rows are drawn. The loop indexes mounts directly, so buffCount
      // must not exceed mounts.length.
      byte count = player.buffCount;
      int size = count > this.visibleRows ? this.visibleRows : (int) count;
      if (size < count) {
         this.updateScrollPosition(graphics, count, rowHeight, w + 10 - 5, yBase + 3, size * rowHeight, w - 5);
      } else {
         this.scrollOffset = 0;
      }
      int prevCursor = this.cursor;
      if (!this.busy && this.touchEnabled && IxviLix.GameCanvas.isDragIn(10, yBase, 10 + w - 10, yBase + h)) {
         this.cursor = -1;
      }
      for (int i = this.scrollOffset; size > 0 && i < count; i++, size--) {
         int xOff = 20;
         if ((this.cursor < 0) && (IxviLix.GameCanvas.isDragIn(10, yBase, 10 + w - 10, yBase + rowHeight))) {
            this.cursor = i;
         }
         if (i == this.cursor) {
            this.drawSelectionMark(graphics, 12, yBase, w - 10);
            if (this.busy) {
               setViewport(screenWidth / 2, yBase);
            }
            if ((!this.busy) && (this.touchEnabled) && (IxviLix.GameCanvas.isTapIn(10, yBase, 10 + w - 10, yBase + rowHeight))) {
               IxviLix.GameCanvas.setKeys(4096);
            }
          }
          String riding = "";
          if (player.mounts[i].riding) {
             riding = "(骑乘)";
          }
          String name = player.mounts[i].name + riding;
          int rgb = ByteUtil.qualityColor(player.mounts[i].kind);
          // Integer.toHexString drops leading zeros, so 0x00ff00 becomes "0xff00" in the color
          // tag.
          String hex = "0x" + Integer.toHexString(rgb);
          String rich = "<w cl=\"" + hex + "\"" + ">" + name + "</w>";
          // A mount with an expiry time gets icon frame 3, and its name is shifted right by that
          // frame's width.
          if (player.mounts[i].expireTime != 0L) {
             iconSheet.drawFrame(graphics, 3, 15, yBase + 2, 20, 0);
             xOff = 20 + iconSheet.frames[3].getWidth();
          }
          ByteUtil.drawText(graphics, rich, xOff, yBase, 0);
          ByteUtil.drawTextAnchored(graphics, player.mounts[i].progressPercent + "%", xBase, yBase, 0, 17);
          yBase += rowHeight;
      }
      this.drawFooter(graphics, 0, 0, "按0查看");
      // The cursor is restored here when the drag hit no row.
      if (this.cursor < 0) {
        this.cursor = prevCursor;
      }
      if (this.busy) {
        this.paintMenu(graphics);
      }
   }

   private void drawRideAttributes(Graphics g) {
      this.drawHeaderBar(g, "坐骑属性");
      fonts.frames[99].getWidth();
      int ch = fonts.frames[99].getHeight();
      int halfW = screenWidth / 2 - 20;
      // The box holds two lines of the font height plus padding. A height of 16 gives 2 * 26 + 10
      // = 62.
      int detH = 2 * (ch + 10) + 10;
      this.drawTiledBar(g, 10, 50, screenWidth - 20, detH, 0);
      this.drawTiledBar(g, 10, 30, halfW, detH, 2058598);
      this.drawTiledBarWithFlags(g, 10, 30, halfW, detH, 0, 2);
      if (this.currentItem == null) {
         return;
      }
      // The clock is masked to 28 bits so the int stays positive. now / 100 advances the avatar
      // frame every 100 ms.
      int now = (int)(clockMillis & 268435455L);
      if (this.currentItem != null) {
         int avY = detH + 30 - 10;
         this.currentItem.animationLength();
         // Every 128 frames a new random value is picked. It is shifted left once, so it is always
         // even.
         if ((frameCount & 127) == 0) {
            this.avatarX = ByteUtil.randomInt(0, 3) << 1;
         }

         this.currentItem.drawAvatar(g, this.avatarX, now / 100, screenWidth / 4, avY);
         // A tap on the avatar box sets 2 or 6, depending on whether the frame count is even or
         // odd.
         if (!this.busy && IxviLix.GameCanvas.isTapIn(10, 30, halfW + 10, detH + 30)) {
            if ((frameCount & 1) == 0) {
               this.avatarX = 2;
            } else {
               this.avatarX = 6;
            }
         }
      }

      int tx = halfW + 10 + 3;
      int tw = halfW + 15;
      this.drawTiledBar(g, tx, 30, tw, detH, 1);
      this.drawTiledBarWithFlags(g, tx, 30, tw, detH, 0, 2);
      int ty = 33 + ByteUtil.drawText(g, "名称：", tx + 5, 33, 0);
      this.currentItem.drawLabel(g, tx + 5, ty, 20, tw - 5);
      int listTop = detH + 30 + 5;
      int dw = screenWidth - 20;
      int dh = screenHeight - listTop - 30;
      this.drawTiledBar(g, 10, listTop, dw, dh, 2058598);
      this.drawTiledBarWithFlags(g, 10, listTop, dw, dh, 0, 2);
      listTop += 3;
      dh -= 6;
      int listY = listTop + 3;
      int totalLines = this.itemCounts[0] + 1;
      if (this.currentItem.expireTime != 0L) {
         ++totalLines;
      }
      int listH = totalLines * rowHeight;
      // The scroll track is drawn only when the lines need more than the box height. Its width is
      // taken from the text area.
      this.needsScroll = listH > dh;
      if (this.needsScroll) {
         dw -= 10;
         // The new scroll position is kept as the low 16 bits, stored as a short.
         this.scrollPos = (short)(65535 & this.drawScrollTrack(g, this.scrollPos, this.scrollPos, listH, 1, dw + 10 + 3, listY, dh, dw - 5));
      }

      int y = listY - this.scrollPos;
      // The clip keeps scrolled lines inside the list box. It must be reset to the full screen at
      // the end, before paintMenu.
      g.setClip(0, listTop + 2, screenWidth, dh);
      String endTime = "";
      if (this.currentItem.expireTime != 0L) {
         // The remaining time is in whole seconds. Zero or less marks the mount as expired, and no
         // countdown is drawn.
         int leftSec = (int)((this.currentItem.expireTime - clockMillis) / 1000L);
         String txt = "有效时间：" + endTime;
         if (leftSec <= 0) {
            txt = txt + "<wcl=\"0xff0000\">已过期</w>";
         }

         ByteUtil.drawText(g, txt, 15, y, 0);
         int tlen = 15 + ByteUtil.textWidth(txt);
         if (leftSec > 0) {
            ByteUtil.drawDigitText(g, ByteUtil.formatTime(leftSec, (byte)0, 3), (short)98, tlen, y + (rowHeight >> 1), 6);
         }

         y += rowHeight;
      }

      String qcolor = Integer.toHexString(ByteUtil.qualityColor(this.currentItem.kind));
      ByteUtil.drawTextAnchored(g, "类型：" + this.lookupText((byte)6, this.currentItem.typeId, false), 15, y, 0, 0);
      y += rowHeight;
      ByteUtil.drawText(g, "阶段：" + this.currentItem.stage + "阶", 15, y, 0);
      ByteUtil.drawTextAnchored(g, "等级：%N(0," + this.currentItem.level + ")", dw + 10 - 5, y, 0, 24);
      y += rowHeight;
      // kind is used 1-based here. A kind of 0 would index qualityNames at -1.
      String txt = "品质：<w cl=\"0x" + qcolor + "\"" + ">" + Quest.qualityNames[this.currentItem.kind - 1] + "</w>";
      ByteUtil.drawText(g, txt, 15, y, 0);
      int tlen = ByteUtil.textWidth(txt);
      ByteUtil.drawDigitText(g, "" + this.currentItem.step + "/" + this.currentItem.stepCount, (short)76, tlen + 15, y + rowHeight / 2, 6);
      y += rowHeight;

      for (int i = 0; i < this.currentItem.attributes.length; ++i) {
         txt = Quest.attributeName(i) + "：";
         ByteUtil.drawText(g, txt, 15, y, 0);
         tlen = ByteUtil.textWidth(txt);
         // Stats are stored in hundredths of a percent. 1234 shows "12.34%", and 1205 gets the
         // zero pad and shows "12.05%".
         int intP = this.currentItem.stats[i] / 100;
         int decP = this.currentItem.stats[i] % 100;
         String perc = intP + "." + decP + "%";
         if (decP < 10) {
            perc = intP + "." + "0" + decP + "%";
         }

         ByteUtil.drawDigitText(g, this.currentItem.attributes[i] + " (" + perc + ")", (short)76, tlen + 15, y + rowHeight / 2, 6);
         y += rowHeight;
      }

      txt = Quest.attributeName(87) + "：";
      ByteUtil.drawText(g, txt, 15, y, 0);
      tlen = ByteUtil.textWidth(txt);
      // bonusRate uses the same hundredths scale, so 507 is drawn as "5.07%".
      int whole = this.currentItem.bonusRate / 100;
      int dec;
      if ((dec = this.currentItem.bonusRate % 100) < 10) {
         ByteUtil.drawDigitText(g, whole + ".0" + dec + "%", (short)76, tlen + 15, y + rowHeight / 2, 6);
      } else {
         ByteUtil.drawDigitText(g, whole + "." + dec + "%", (short)76, tlen + 15, y + rowHeight / 2, 6);
      }

      y += rowHeight;
      txt = Quest.attributeName(88) + "：";
      ByteUtil.drawText(g, txt, 15, y, 0);
      tlen = ByteUtil.textWidth(txt);
      ByteUtil.drawDigitText(g, this.currentItem.extraRate + ".00" + "%", (short)76, tlen + 15, y + rowHeight / 2, 6);
      y += rowHeight;
      txt = "饱食度：%N(1," + this.currentItem.progressPercent + ")";
      ByteUtil.drawText(g, txt, 15, y, 0);
      ByteUtil.drawDigitText(g, "%", (short)76, ByteUtil.textWidth(txt) + 15, y + rowHeight / 2, 6);
      y += rowHeight;
      txt = "经验：";
      ByteUtil.drawText(g, txt, 15, y, 0);
      tlen = 0 + ByteUtil.textWidth(txt);
      ByteUtil.drawDigitText(g, "" + this.currentItem.startTime + "/" + this.currentItem.endTime, (short)76, tlen + 15, y + rowHeight / 2, 6);
      // The full-screen clip is restored so the popup menu is not cut to the list box.
      g.setClip(0, 0, screenWidth, screenHeight);
      if (this.busy) {
         this.paintMenu(g);
      }
   }

}
