package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that draws the enhance/refine result panel, the forge and craft list panels and the
 * material panel; layout is in pixels derived from screenWidth, screenHeight and sprite frame
 * sizes.
 */
public final class MenuScreen extends BaseCanvas
  implements Runnable
{
  public static int pageIndex = 0;
  public static String statusText2 = "";
  public static String hintText = "";

  public static boolean dirty = false;

  public static boolean running = true;

  public static int frameCount = 0;

  public static byte[] flagTable = { 0, 0, 0, 0, 1, 1, 1, 1 };

  public static byte[] sortOrder = { 1, 2, 0 };
  public static String titleText;

  public static int tickCounter = 0;

  public static byte[] buffer = null;

  public static short screenWidth;
  public static short screenHeight;
  public static short centerX;
  public static short screenRight;
  public static int rowHeight = 25;

  public static String[] labels = null;
  public static int panelWidth = 290;

  public static SpriteSheet sprites;
  public static SpriteSheet iconSheet;
  public static Panel selectPanel;
  private static Panel countdownPanel;
  public Item2 previewItem = null;
  public QuestInfo selectedQuest = null;

  public int cursorX = 0;

  public int cursor3 = 0;

  public int[] itemCounts = null;

  public int pageIndex3 = 0;

  public boolean dirty2 = false;

  private boolean redrawNeeded = false;
  private static short clipX = 0; private static short clipY = 0; 
  private boolean busy = false;

  public static HeroUnit player;

  public static long clockMillis;

  private static int rowGap = 5;
  public byte pageSize = 100;
  private int descHeight = 0;
  private String descText = null;
  public Item2 iconB = null;
  public StateBlock enhancement = null;
  public byte menuKind = 0;
  public EntryGroup[] categories;
  public byte columns = 0;
  public byte maxScroll = 0;
  private byte maxVisibleRows2 = 0;
  private short firstVisibleRow;
  private byte focusCategory = 0;
  public ItemBundle craftRecipe = null;
  private boolean touchEnabled;
  private long startTime2 = 0L;
  long craftTimer;
  boolean craftDone;
  String craftText;
  /**
   * Maps a category kind byte to an index into equipSlotNames, so a kind must lie in 0..13.
   */
  private static byte[] categoryIndex = { 100, 1, 0, 5, 2, 7, 10, 10, 4, 9, 6, 8, 3, 11 };

  /**
   * opCode 1154 and 1158 choose the title and the label text; the money line at the bottom also
   * depends on it.
   */
  private void drawEnhancePanel(Graphics graphics, int opCode)
  {
    if (opCode == 1154)
      drawFooterBar(graphics, "强化结果");
    else if (opCode == 1158)
      drawFooterBar(graphics, "炼化结果");
    int width = sprites.frames[94].getWidth();
    int width1 = sprites.frames[95].getWidth();
    // The name plate is at least two end caps plus one middle tile, and is widened to fit the item
    // name plus both caps.
    int totalWidth = (width << 1) + width1;
    int height = sprites.frames[95].getHeight();
    int textWidth = 0;
    if (iconB != null)
      textWidth = TextUtil.stringWidth(iconB.name) + (width << 1);
    if (textWidth > totalWidth)
      totalWidth = textWidth;
    int startX = centerX - (totalWidth >> 1);
    sprites.drawFrame(graphics, 94, startX, 30, 0);
    sprites.drawFrameAnchored(graphics, 94, startX + totalWidth, 30, 24, 4);
    // Middle tiles repeat between the caps; the last one is drawn right-anchored so it meets the
    // right cap without a gap.
    for (int x = startX + width; x <= centerX + (totalWidth >> 1) - width - width1; x += width1)
      sprites.drawFrame(graphics, 95, x, 30, 0);
    sprites.drawFrameAnchored(graphics, 95, centerX + (totalWidth >> 1) - width, 30, 24, 0);
    iconB.drawLabel(graphics, centerX, 31, 0, 17, false);
    int rowY = 30 + (height + 3);
    int width2 = sprites.frames[50].getWidth();
    sprites.drawFrameAnchored(graphics, 50, centerX, rowY, 17, 0);
    if (enhancement != null)
      if (opCode == 1154)
        TextUtil.drawText(graphics, new StringBuffer().append("强化：").append(enhancement.mode).append("/").append(enhancement.level)
          .toString(), centerX + width2, rowY, 0);
      else if (opCode == 1158) {
        TextUtil.drawText(graphics, new StringBuffer().append("炼化：").append(enhancement.mode).append("/").append(enhancement.level)
          .toString(), centerX + width2, rowY, 0);
      }
    int width3 = sprites.frames[50].getWidth();
    int timerResult = -1;
    // play the success animation until its last frame, then show the item again
    if ((startTime2 != 0L) && (enhancement.enabled)) {
      // Elapsed milliseconds are masked to 28 bits so the cast to int stays non-negative, then
      // divided by 100 to give one frame per tenth of a second, e.g. 2500 ms gives frame 25.
      timerResult = 
        countdownPanel.drawActionWith(graphics, 0, (int)(clockMillis - startTime2 & 268435455L) / 100, centerX, rowY + width3 / 2, null);
    }if ((timerResult == countdownPanel.actionLength(0)) || (timerResult == -1)) {
      iconB.drawIcon(graphics, centerX, rowY + 4, 17, false, false);
      startTime2 = 0L;
    }
    rowY += 25;
    int barWidth = screenWidth - 30;
    drawTiledBar(graphics, 15, rowY, barWidth, 55, 7);
    drawTiledBarWithFlags(graphics, 15, rowY, barWidth, 55, 0, 1);
    String label = null;
    if (opCode == 1154)
      label = "强化";
    else if (opCode == 1158)
      label = "炼化";
    String resultText;
    if (enhancement.enabled)
      resultText = new StringBuffer().append(label).append("成功！").toString();
    else {
      resultText = new StringBuffer().append(label).append("失败！").toString();
      if (enhancement.flagSet) {
        resultText = new StringBuffer().append(resultText).append("物品碎裂了！").toString();
      }
    }
    TextUtil.drawText(graphics, resultText, 20, rowY + 3, 0);

    rowY += 60;
    int statY = rowY + TextUtil.drawText(graphics, "当前等级属性：", 20, rowY, 0);
    // The description box height is rounded down to whole text rows, e.g. screenHeight 320 and
    // statY 200 give (320-200-40)/25*25 = 75.
    int barH0 = (screenHeight - statY - 40) / rowHeight * rowHeight;
    descHeight = barH0;
    int barH = barH0 + 5;
    int barW = screenWidth - 30;
    drawTiledBar(graphics, 15, statY, barW, barH, 1394498);
    drawTiledBarWithFlags(graphics, 15, statY, barW, barH, 0, 1);
    // Scroll markers are drawn only when there is text and at least one scroll step; cursor3 is
    // the current step.
    if ((descText != null) && (itemCounts[0] > 0)) {
      if (cursor3 != 0)
      {
        // A tap inside the marker's 10x10 box is turned into key state 16384 instead of drawing
        // the marker; while busy the marker is always drawn.
        if ((busy) || (!IxviLix.GameCanvas.isTapIn(centerX - 5, statY, centerX - 5 + 10, statY + 10)))
        {
          sprites.drawFrameAnchored(graphics, 57, centerX - 5, statY, 0, 0);
        }
        else
          IxviLix.GameCanvas.setKeys(16384);
      }
      if (cursor3 != itemCounts[0] - 1)
      {
        if ((busy) || (!IxviLix.GameCanvas.isTapIn(centerX - 5, statY + barH - 5, centerX - 5 + 10, statY + barH - 5 + 10)))
        {
          sprites.drawFrameAnchored(graphics, 57, centerX - 5, statY + barH - 5, 0, 2);
        }
        else
          IxviLix.GameCanvas.setKeys(131072);
      }
    }
    statY += 3;
    TextUtil.textColor = 16773793;
    TextUtil.shadowColor = 0;
    TextUtil.highlightColor = 0;
    int lines;
    // Only the low 16 bits of the result are used as the text height; itemCounts[0] becomes the
    // number of rows hidden, rounded up, e.g. height 130 in a 75 box gives (130-75+24)/25 = 3.
    if ((lines = TextUtil.drawWrappedText(graphics, descText, 20, statY, barW - 10, cursor3 * rowHeight, descHeight, 0) & 0xFFFF) > descHeight) {
      itemCounts[0] = ((lines - descHeight + rowHeight - 1) / rowHeight);
    }
    int lastY = statY + barH;
    if (opCode != 1154)
      drawGroupedValue(graphics, screenWidth >> 2, lastY, player.money);
    else
      drawValue(graphics, screenWidth >> 2, lastY, 0L, (byte)3, 4, true);
  }

  private void drawForgePanel(Graphics graphics, UiContext context)
  {
    // menuKind 1 draws the forge list and returns; every other kind falls through to the craft
    // list below.
    if (menuKind == 1) {
      Graphics g = graphics; MenuScreen self = this;
      drawFooterBar(g, "打造装备");
      int listWidth = screenWidth - 20;
      int half = (screenHeight - 70) / 2;
      int rowH = sprites.frames[46].getHeight() + 5;
      sprites.frames[46].getWidth();
      // As many rows as fit in half of the height left below the header, e.g. half 125 with rowH
      // 35 gives 3 rows.
      self.maxVisibleRows2 = ((byte)(half / rowH));
      int boxH = self.maxVisibleRows2 * rowH + 10;
      drawTiledBar(g, 10, 30, listWidth, boxH, 1);
      drawTiledBarWithFlags(g, 10, 30, listWidth, boxH, 0, 1);
      Item2[] ts = null;
      int selX = 0; int selY = 0; int selW = 0; int selH = 0;
      // Rows are clipped to the inside of the list box so scrolled rows are cut at its edges; the
      // clip is reset after the loop.
      g.setClip(10, 35, listWidth, boxH - 10);
      // Rows start shifted up by firstVisibleRow rows.
      int y = 35 - self.firstVisibleRow * rowH;
      int length = self.categories.length;
      int nameW = TextUtil.stringWidth("宽") * 3;
      int idx = 0;
      int rowHeight2;
      // Stops at the last category or once y passes the box bottom.
      for (; ((idx < length) && (y < boxH + 35 - 10)); 
        y += rowHeight2) {
        String[] dS = equipSlotNames;
        byte kindByte = self.categories[idx].kind; String s1 = dS[categoryIndex[kindByte]];
        if (idx == self.pageIndex3) {
          drawTabBox(g, 14, y, nameW, 160, 0);
          TextUtil.drawTextAnchored(g, s1, 14 + (nameW >> 1), y, -1, 17);
        } else {
          drawTabBox(g, 14, y, nameW, 143, 0);
          TextUtil.drawTextAnchored(g, s1, 14 + (nameW >> 1), y, -1, 17);
        }
        int count;
        Item2[] ts1 = new Item2[count = self.categories[idx].count];
        for (int k = 0; k < ts1.length; k++) {
          ts1[k] = self.categories[idx].entries[k].head;
        }
        int n = 0;
        if (ts1.length > 0)
          n = ts1.length;
        int x = 15 + (nameW + 5);
        // Rows needed for count items in self.columns columns, rounded up, e.g. 5 items in 4
        // columns give 2 rows; an empty category still takes one row, and columns must be nonzero.
        rowHeight2 = rowH * ((count - 1) / self.columns + 1);
        // Rows above the box top are not drawn but still advance y.
        if (y >= 35) {
          int sel = -1;
          if (self.pageIndex3 == idx)
            sel = self.cursor3;
          int res = self.drawItemGrid(g, sel, x, y, listWidth - 10 - nameW, rowHeight2, ts1, n, 1, 1, self.columns, self.pageIndex3 == idx, false, false);
          // A tap must fall inside both the list box and this row to select the category, which
          // resets the item cursor.
          if ((!self.busy) && (self.touchEnabled) && 
            (IxviLix.GameCanvas.isTapIn(10, 30, listWidth + 10, boxH + 30)) && (IxviLix.GameCanvas.isTapIn(10, y, 10 + listWidth, y + rowHeight2))) {
            self.pageIndex3 = idx;
            self.cursor3 = 0;
          }
          // A non-negative result is the item picked in this grid; its array and the list box
          // bounds are kept for drawSprites after the loop.
          if (res >= 0) {
            self.cursor3 = res;
            ts = ts1;
            selX = 10; selY = 30; selW = listWidth; selH = boxH;
          }
        }

        idx++;
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      if (self.pageIndex3 > 0) {
        if ((self.busy) || (!IxviLix.GameCanvas.isTapIn(centerX - 20, 15, centerX + 20, 30)))
        {
          sprites.drawFrameAnchored(g, 57, centerX, 30, 33, 0);
        }
        else
          IxviLix.GameCanvas.setKeys(16384);
      }
      // The lower marker is shown while rows remain below the visible ones.
      if (self.firstVisibleRow + self.maxVisibleRows2 < self.maxScroll) {
        if ((self.busy) || (!IxviLix.GameCanvas.isTapIn(centerX - 20, boxH + 30, centerX + 20, boxH + 30 + 15)))
        {
          sprites.drawFrameAnchored(g, 57, centerX, boxH + 30, 17, 2);
        }
        else
          IxviLix.GameCanvas.setKeys(131072);
      }
      self.drawSprites(g, ts, self.cursor3, selX, selY, selW, selH, (byte)0, (byte)0, true, false);
      int y2 = 30 + (boxH + 5); int h2;
      g.drawString("需求材料：", 10, y2, 0);
      int y3 = y2 + rowHeight;

      drawTiledBar(g, 10, y3, listWidth, h2 = screenHeight - 30 - y3, 1);
      drawTiledBarWithFlags(g, 10, y3, listWidth, h2, 0, 1);
      ItemBundle bundle;
      // pageIndex3 and cursor3 must index an existing category and entry here.
      Item2[] ts1 = (bundle = self.categories[self.pageIndex3].entries[self.cursor3]).members;
      String s1 = "";
      for (int i = 0; i < ts1.length; i++) {
        s1 = new StringBuffer().append(s1).append(ts1[i].name).append(ts1[i].count).append("\n").toString();
      }
      int amount = bundle.amount;
      // One line of name and count per material, then the amount in %G markup; the scroll position
      // is kept in TextUtil.scrollOffset between frames.
      TextUtil.scrollOffset = TextUtil.drawScrollText(g, new StringBuffer().append(s1).append("%G(0,").append(amount).append(")").toString(), TextUtil.scrollOffset, 
        15, y3 + 5, listWidth - 10, h2, true, 20, 16773793, (byte)0, 0);

      self.drawFooter(g, 0, 0, "按0查看");
      if (self.busy)
        self.paintMenu(g);
      return;
    }

    drawFooterBar(graphics, "合成物品");
    int listWidth = screenWidth - 20;
    int height = sprites.frames[50].getHeight();
    int columns = 4;
    // Screens 176 pixels wide or narrower use three columns.
    if (screenWidth <= 176)
      columns = 3;
    int listH = columns * (height + rowGap);
    drawTiledBar(graphics, 10, 30, listWidth, listH, 1);
    drawTiledBarWithFlags(graphics, 10, 30, listWidth, listH, 0, 1);
    if (menuKind == 1) {
      pageIndex3 = drawCraftGrid(graphics, context, player, player.bagItems, pageIndex3, 10, 30, 
        listWidth, listH);
    } else {
      drawSlotList(graphics, 10, 30, listWidth);
    }
    int y = listH + 30;
    int h = 140;
    if ((screenWidth <= 176) || 
      (screenWidth == 320))
      h = 62;
    drawTiledBar(graphics, 10, y, listWidth, h, 1);
    drawTiledBarWithFlags(graphics, 10, y, listWidth, h, 0, 1);
    cursor3 = drawRecipeTooltip(graphics, 10, y, listWidth, h);
    if (busy)
      paintMenu(graphics);
  }

  private void drawSlotList(Graphics graphics, int pad, int y, int width)
  {
    int length = categories.length;
    for (int i = 0; i < length; i++) {
      if (pageIndex3 == i)
      {
        drawSelectionBar(graphics, 10, y, width);
      }
      y += TextUtil.drawText(graphics, itemTypeNames[categories[i].kind], 20, y, width);
    }
  }

  private int drawRecipeTooltip(Graphics graphics, int pad, int y, int w, int h)
  {
    int height = sprites.frames[46].getHeight();
    ItemBundle[] ags = null;
    Item2[] ts = null;
    // With no entries ts stays null and the grid is drawn with zero items.
    if ((focusCategory >= 0) && ((ags = categories[focusCategory].entries) != null) && (ags.length > 0)) {
      ts = new Item2[ags.length];
      for (int k = 0; k < ts.length; k++)
        ts[k] = ags[k].head;
    }
    int count = 0; int result;
    if ((ts != null) && (ts.length > 0))
      count = ts.length;
    // A non-negative result moves the cursor and clears dirty2, which lets the tooltip below be
    // drawn.
    if ((result = drawItemGrid(graphics, cursor3, 10, y, w, h, ts, count, 1, 1, player.activeLevel, 
      !dirty2, false, false)) >= 0) {
      dirty2 = false;
      cursor3 = result;
    }

    int sel = cursor3;
    if (!dirty2) {
      int tipX = clipX;
      int tipY = clipY;
      int rightLimit = screenWidth - 10;
      int bottomLimit = screenHeight - 20;
      // No tooltip when the cursor lies past the entries of the focused category.
      if ((ags == null) || (sel >= ags.length) || (ags[sel] == null)) {
        return sel;
      }

      int valW;
      int tipW = TextUtil.stringWidth(ags[sel].head.name);
      for (int k = 0; k < ags[sel].members.length; k++) {
        int w2;
        if ((w2 = TextUtil.stringWidth(new StringBuffer().append(ags[sel].members[k].name).append(ags[sel].members[k].count).toString())) > tipW) {
          tipW = w2;
        }
      }
      // Width is the widest line plus 15, capped at 200; height is a title row, one row per
      // material, a value row and 5, at least 30, e.g. 3 materials give 25+75+25+5 = 130.
      tipW += 15;
      int tipH = rowHeight + ags[sel].members.length * rowHeight + rowHeight + 5;
      if (tipW > 200)
        tipW = 200;
      if (tipH < 30) {
        tipH = 30;
      }
      // place the tooltip above or below, left or right of the anchor so it stays on screen
      int flags;
      // The flag bits use the Graphics anchor values: 32 when moved above, 16 when below, 2 when
      // centred vertically.
      if (tipY + tipH > bottomLimit + 0) {
        tipY -= tipH + height;
        flags = 32;
        if (tipY <= 15) {
          // Centred within the usable height when there is no room above either.
          tipY = 0 + bottomLimit / 2 - tipH / 2;
          flags = 2;
        }
      } else {
        flags = 16;
      }
      int flags2;
      if (tipX + tipW > rightLimit + 0) {
        tipX -= tipW;
        // 8 marks the box as moved left of the anchor and 4 as right of it.
        flags2 = flags | 8;
        if (tipX <= 5) {
          tipX = screenWidth / 2 - tipW / 2;
          int k2;
          // When there is no room on the left either, bit 8 is cleared and 1 (horizontal centre)
          // set instead.
          flags2 = (k2 = flags2 & 0xFFFFFFF7) | 0x1;
        }
      } else {
        flags2 = flags | 4;
      }
      drawTiledBar(graphics, tipX, tipY, tipW, tipH, 6);
      drawBorderedBox(graphics, tipX, tipY, tipW, tipH, 0, 11, flags2);
      int textX = tipX + 5; int textY = tipY + 5; tipW -= 10;
      graphics.setColor(16777215);
      int rowY = textY + TextUtil.drawTextAnchored(graphics, new StringBuffer().append(ags[sel].head.name).append("=").toString(), 
        textX + tipW / 2, textY, 0, 17);
      for (int k = 0; k < ags[sel].members.length; k++) {
        rowY += TextUtil.drawTextAnchored(graphics, new StringBuffer().append(ags[sel].members[k].name).append(ags[sel].members[k].count).toString(), 
          textX + tipW / 2, rowY, 0, 17);
      }

      valW = measureValue(ags[sel].amount, (byte)0);
      drawValue(graphics, textX + tipW / 2 - valW / 2, rowY, ags[sel].amount, (byte)0, 4, false);
    }
    return sel;
  }

  private void drawMaterialPanel(Graphics graphics)
  {
    if (menuKind == 1)
      drawFooterBar(graphics, "打造");
    else {
      drawFooterBar(graphics, "合成");
    }
    int listWidth = screenWidth - 20;
    int slotW = sprites.frames[46].getWidth() << 1;
    int height;
    int slotH = (height = sprites.frames[46].getHeight()) + 5;
    Item2[] ts = craftRecipe.members;
    if (menuKind == 1) {
      int width = sprites.frames[50].getWidth();
      int x0 = centerX - width / 2;
      Graphics g = graphics;
      sprites.drawFrame(g, 50, x0, 100, 0);
      sprites.drawFrame(g, 46, x0 + 2, 102, 0);
      sprites.drawFrameAnchored(g, 46, x0 + width - 2, 102, 24, 4);

      sprites.drawFrameAnchored(g, 94, x0, 100 + 1, 24, 0);
      sprites.drawFrame(g, 94, x0 + width, 100 + 1, 4);
      int timerResult;
      // The finished animation and then the crafted item's icon appear only after crafting is
      // done.
      if (craftDone) {
        timerResult = -1;
        if (craftTimer != 0L) {
          timerResult = countdownPanel.drawAction(g, 0, (int)(clockMillis - craftTimer & 268435455L) / 100, x0 + width / 2, 100 + width / 2);
        }
        if ((timerResult == countdownPanel.actionLength(0)) || (timerResult == -1)) {
          craftTimer = 0L;
          craftRecipe.head.drawIcon(g, x0 + 4, 100 + 1 + 3, 0, false, false);
        }
      }
    } else {
      int width = sprites.frames[50].getWidth();
      int x0 = centerX - width / 2;
      Graphics g = graphics;
      sprites.drawFrame(g, 50, x0, 100, 0);
      sprites.drawFrame(g, 46, x0 + 2, 102, 0);
      sprites.drawFrameAnchored(g, 46, x0 + width - 2, 102, 24, 4);

      sprites.drawFrameAnchored(g, 94, x0, 100 + 1, 24, 0);
      sprites.drawFrame(g, 94, x0 + width, 100 + 1, 4);
      int timerResult;
      if (craftDone) {
        timerResult = -1;
        if (craftTimer != 0L) {
          timerResult = countdownPanel.drawAction(g, 0, (int)(clockMillis - craftTimer & 268435455L) / 100, x0 + width / 2, 100 + width / 2);
        }
        if ((timerResult == countdownPanel.actionLength(0)) || (timerResult == -1)) {
          craftTimer = 0L;
          craftRecipe.head.drawIcon(g, x0 + 4, 100 + 1 + 3, 0, false, false);
        }
      }
    }
    drawTiledBar(graphics, 10, 172, 220, 58, 1394498);
    drawTiledBarWithFlags(graphics, 10, 172, 220, 58, 0, 4);
    if (craftDone)
      TextUtil.drawTextAnchored(graphics, craftText, (int) centerX, 177, 210, 17);
    drawTiledBar(graphics, 10, 230, listWidth, 60, 1);
    drawTiledBarWithFlags(graphics, 10, 230, listWidth, 60, 0, 1);
    int sel = cursor3;
    // Three slots are spread across the box width, e.g. listWidth 220 and slotW 40 give a step of
    // 40+(200-120)/3 = 66.
    int slotGap = slotW + (listWidth - 20 - slotW * 3) / 3;
    int rowY = 240;

    // two rows of three material slots
    for (int r = 0; r < 2; r++) {
      int colX = 20;
      for (int c = 0; c < 3; c++) {
        int idx = r * 3 + c;
        sprites.drawFrame(graphics, 46, colX, rowY, 0);
        sprites.drawFrame(graphics, 46, colX + slotW / 2, rowY, 4);

        if ((ts != null) && (idx < ts.length) && (ts[idx] != null)) {
          ts[idx].drawIcon(graphics, colX + 2, rowY + 2, 0, false, false);
          int numW;
          // The number from memberIds is drawn in colour 98 when it is below the material's count
          // and in 76 otherwise; the "/count" part is always 76.
          if (craftRecipe.memberIds[idx] < ts[idx].count) {
            numW = TextUtil.drawColoredText(graphics, new StringBuffer().append("").append(craftRecipe.memberIds[idx]).toString(), (short)98, colX + slotW, 
              rowY + rowHeight / 2, 6);
          }
          else {
            numW = TextUtil.drawColoredText(graphics, new StringBuffer().append("").append(craftRecipe.memberIds[idx]).toString(), (short)76, colX + slotW, 
              rowY + rowHeight / 2, 6);
          }
          TextUtil.drawColoredText(graphics, new StringBuffer().append("/").append(ts[idx].count).toString(), (short)76, colX + slotW + numW, rowY + rowHeight / 2, 6);
        }

        // The highlight and viewport follow the cursor only while redrawNeeded is false.
        if ((r * 3 + c == sel) && (!redrawNeeded)) {
          selectPanel.drawAction(graphics, 13, frameCount, colX, rowY);
          if (!redrawNeeded)
            setViewport(colX + slotW / 2, rowY + height);
        }
        colX += slotGap;
      }
      rowY += slotH;
    }
    // Cursor values past the materials, such as 8 for the target item, draw no material tooltip.
    if ((sel >= ts.length) || (ts[sel] == null))
      ts = null;
    drawSprites(graphics, ts, sel, 20, 240, listWidth, 60, (byte)0, (byte)0, false, false);
    drawSelectionBar(graphics, 10, 30, 220);
    Graphics g2 = graphics;
    g2.setColor(0);
    TextUtil.drawTextAnchored(g2, "目标物品：", (int) centerX, 30, 0, 17);
    int titleX = centerX + (TextUtil.stringWidth("目标物品：") >> 1) + 2;
    sprites.drawFrame(g2, 46, titleX - 2, 28, 0);
    sprites.drawFrame(g2, 46, titleX + slotW / 2 - 2, 28, 4);

    craftRecipe.head.drawIcon(g2, titleX, 30, 0, false, false);
    // Cursor value 8 selects the target item; slots 0 to 5 are the materials.
    if (cursor3 == 8) {
      selectPanel.drawAction(g2, 13, frameCount, titleX - 1, 28 + 1);
      Item2[] ts1 = new Item2[1];
      ts1[0] = craftRecipe.head;
      setViewport(titleX, 30 + slotW);
      drawSprites(g2, ts1, 0, 0, 0, listWidth, 60, (byte)0, (byte)0, false, false);
    }
    if (busy)
      paintMenu(graphics);
  }
}
