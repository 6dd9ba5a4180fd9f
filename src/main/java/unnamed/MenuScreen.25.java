package unnamed;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameTexts implements Runnable {
  public static int pageIndex = 0;
  public static String statusText2 = "";
  public static String hintText = "";
  public static boolean dirty = false;
  public static int frameCount = 0;
  public static byte mode2 = 0;
  public static String pendingNote;
  public static int hoverCount = 0;
  public String tipText = null;
  public static short screenWidth;
  public static short screenHeight;
  public static short centerX;
  public static short centerY;

  private int padding = 5;

  public static int charWidth = 20;
  public static int lineHeight = 25;

  public static SpriteSheet fonts;

  public static SpriteSheet badgeIcons;
  private static SpriteSheet buttonSheet;
  public static SpriteSheet iconSheet;

  public Item2 item = null;
  public QuestInfo quest = null;
  public static byte tickMode = 0;

  private int focusIndex = -1;
  private int focusIndex2 = -1;

  public int cursor3 = 0;
  public int pageIndex3 = 0;
  private boolean redrawNeeded = false;
  private int cursorB = 0;
  public int scrollOffset = 0;
  private int cursorA = 0;
  private int menuId = 0;
  private boolean busy = false;
  public byte activeMode = 0;
  public int frameIndex = 0;
  public short[] cardFaces = null;
  public int count = 0;
  private static byte tipInterval = 5;
  public long animTime = 0;
  public static PacketSender network;
  public static long clockMillis;
  public Item2 hoverItem = null;
  private static DataList commandBarC;
  public static TreeNode currentState = null;

  private boolean touchEnabled;

  private long startTime = 0;

  private int totalTime = 0;

  private byte hintStep;
  private int textScroll;

  private static Hashtable cache = null;

  private void drawMessage(Graphics g, DataList nc) {
    Message m = null;
    if (nc != null && nc.size != 0) {
      m = (Message) nc.items[0];
    }

    if (m == null) {
      return;
    }

    // The box is at most 180 wide. For example, with screenWidth 240, maxW is 220 and is then
    // capped to 180.
    int w = 0, h, maxW = screenWidth - 20, maxH = 100;
    if (maxW > 180) {
      maxW = 180;
    }

    String text = m.text;

    // append the remaining seconds of the countdown
    if (currentState.value == 50 || m.timerStart != 0) {
      // Remaining seconds are whole seconds: the configured total minus the seconds elapsed since
      // startTime. A message with its own timerStart overrides this with its own deadline, in
      // milliseconds. A negative result is clamped to 0.
      int timer = totalTime / 1000 - (int) (clockMillis - this.startTime) / 1000;
      if (m.timerStart != 0) {
        timer = (int) (m.timerStart + m.timerLength - clockMillis) / 1000;
      }
      if (timer < 0) {
        timer = 0;
      }
      text += "\n倒计时<wcl=\"0xff0000\">" + timer + "</w>" + "秒";
    }

    w = TextUtil.stringWidth(text);
    h = 50;

    // Text wider than the inner width wraps, and the box then takes the full maxW. Wrapped text
    // taller than 60 grows maxH to the text height plus 40.
    if (w > maxW - 20) {
      h = TextUtil.textHeight(text, maxW - 20);
      if (h > 60) {
        maxH = h + 40;
      }
      w = maxW;
    }

    if (m.optionCount != 0) {
      int totalWidth = 0;
      for (int i = 0; i < m.optionCount; i++) {
        // Each button is charWidth per character, with a minimum of 40, plus a 10 gap before it
        // and 10 after the last. For "OK" and "Cancel" at 20 per char: 50 + 130 + 10 = 190. This
        // must match the layout loop further down.
        int buttonWidth = charWidth * m.options[i].length();
        if (buttonWidth < 40) {
          buttonWidth = 40;
        }
        totalWidth += buttonWidth + 10;
      }
      totalWidth += 10;

      // A button row wider than maxW still sets the box width, so the box can exceed 180.
      if (totalWidth > maxW) {
        w = totalWidth;
      } else {
        if (totalWidth > w) {
          w = totalWidth;
        } else {
          w += 20;
        }
      }
      h = maxH;
    } else {
      // Without options, a nonzero backAction is used directly as the box width, with a fixed
      // height of 130.
      if (m.backAction != 0) {
        w = m.backAction;
        h = 130;
      } else {
        h += 10;
      }
    }

    if (w == 0 && h == 0) {
      return;
    }

    int box2_x = (centerX - (w >> 1));
    final int box2_y = (centerY - (h >> 1));

    drawPanelBackground(g, box2_x, box2_y, w, h, 3);

    drawTiledBarWithFlags(g, box2_x, box2_y, w, h, 0, 7);

    if (m.optionCount == 0) {
      // A tap anywhere on a box without options injects key 262144.
      if (IxviLix.input.isTapIn(box2_x, box2_y, box2_x + w, box2_y + h)) {
        IxviLix.input.setKeys(262144);
      }
    }

    g.setColor(0xffffff);
    TextUtil.drawWrapped(g, text, centerX, box2_y + 5, w - 20, 17);

    // A drag in the bottom 30-pixel strip picks the button under it. The first match clears the
    // flag so later buttons cannot override it, and highlighting waits until a match is found.
    boolean checkDrage = IxviLix.input.isDragIn(box2_x, (box2_y + h - 30), box2_x + w, box2_y + h);

    // option buttons along the bottom edge of the box
    for (int i = 0; i < m.optionCount; i++) {
      int buttonWidth = charWidth * m.options[i].length();
      if (buttonWidth < 40) {
        buttonWidth = 40;
      }

      // The 10-pixel gap before each button mirrors the width sum above.
      box2_x += 10;

      if (checkDrage && IxviLix.input.isDragIn(box2_x, (box2_y + h - 30), box2_x + buttonWidth, box2_y + h)) {
        cursor3 = i;
        checkDrage = false;
      }
      if (!checkDrage && i == cursor3) {
        drawTiledBar(g, box2_x, box2_y + h - 30, buttonWidth);

        if (IxviLix.input.isTapIn(box2_x, box2_y + h - 30, box2_x + buttonWidth, box2_y + h)) {
          IxviLix.input.setKeys(65568);
        }
      }

      TextUtil.drawWrapped(g, m.options[i], box2_x + (buttonWidth >> 1), box2_y + h - 30, 0, 17);

      box2_x += buttonWidth;
    }
  }

  private static void updateMessages() {
    // Only the head message is ever drawn, so removing index 0 advances to the next one.
    if (commandBarC.size > 0) {
      commandBarC.removeAt(0);
    }
  }

  private void drawLoadingBar(Graphics g, int i) {
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);

    int w1 = (screenWidth - 40);
    int height = fonts.frames[131].getHeight() + 0;
    int xx = (centerX - (w1 >> 1));
    final int yy = (centerY - (height >> 1));

    fonts.drawAnchored(g, 129, xx, centerY, 10, 0);
    fonts.drawAnchored(g, 129, xx + w1, centerY, 6, 4);
    int width = fonts.frames[131].getWidth();
    // The loop draws w1/width middle tiles. For example, w1 200 and width 16 give 12 tiles, 192
    // px. The right end piece is then anchored at (screenWidth + w1) / 2.
    int number = w1 / width + 1;
    int x2 = (screenWidth - w1) >> 1;
    for (; number > 1; number--) {
      // the filled part is clipped to the progress percentage
      g.setClip(x2, 0, (w1 * i) / 100, screenHeight);
      fonts.drawAnchored(g, 131, xx, yy, 20, 0);
      g.setClip(0, 0, screenWidth, screenHeight);
      fonts.drawAnchored(g, 130, xx, yy, 36, 0);
      fonts.drawAnchored(g, 130, xx, yy + height, 20, 0);

      xx += width;
    }

    g.setClip(x2, 0, (w1 * i) / 100, screenHeight);
    fonts.drawAnchored(g, 131, ((screenWidth + w1) >> 1), yy, 24, 0);
    g.setClip(0, 0, screenWidth, screenHeight);
    fonts.drawAnchored(g, 130, ((screenWidth + w1) >> 1), yy, 40, 0);
    fonts.drawAnchored(g, 130, ((screenWidth + w1) >> 1), yy + height, 24, 0);

    g.setColor(0x20ffff);

    if (i > 100) i = 100;
    g.drawString("" + i + "%", centerX, (centerY - (height >> 1) - 3), 17);

    g.setColor(0xfff2a1);

    TextUtil.drawWrapped(g, connectionMessages[hintStep], (screenWidth >> 1), (yy - 5), w1, 33);

    if (network != null && network.state > 1) {
      TextUtil.drawParagraph(g, connectionMessages[0], (screenWidth - w1) >> 1, (yy + height + 5), w1);
      drawDualLabelBar(g, null, "返回", 0, screenHeight, screenWidth);
    } else {
      MenuScreen t = this;
      String text = null;
      if (cache != null && t.cardFaces != null) {
        // Card faces rotate every count seconds. The modulo keeps frameIndex in range after timed
        // steps and after the tap step at the end of this method.
        if ((clockMillis - t.animTime) > (t.count * 1000)) {
          t.frameIndex++;
          t.animTime = clockMillis;
        }
        t.frameIndex %= t.cardFaces.length;
        Object obj = cache.get((new Integer(t.cardFaces[t.frameIndex])));
        if (obj != null) {
          text = (String) obj;
        }
      }

      // fall back to a rotating random loading tip
      if (text == null) {
        // An animTime of 0 marks the first tip shown, which starts at a random index.
        if (t.animTime == 0) {
          t.animTime = clockMillis;
          t.frameIndex = TextUtil.random(0, loadingTips.length - 1);
        }

        if ((clockMillis - t.animTime) > (tipInterval * 1000)) {
          t.frameIndex++;
          t.animTime = clockMillis;
        }
        t.frameIndex %= loadingTips.length;
        text = loadingTips[t.frameIndex];
      }

      TextUtil.drawParagraph(g, text, (screenWidth - w1) >> 1, (yy + height + 5), w1);
    }

    // A tap anywhere skips ahead to the next card or tip.
    if (IxviLix.input.isTapIn(0, 0, screenWidth, screenHeight))
      frameIndex++;

    drawGaugeLine(g, 0, 50);
  }

  private static void fillBlock(Graphics g, int x, int y, int w, int h) {
    g.setColor(0xaa0000);
    g.fillRect(x, y, w, h);
  }

  private void drawTiledBar(Graphics g, int x, int y, int w) {
    drawSpriteRowEdges(g, x, y, w, 30, 29);
  }

  private static void drawSpriteRowEdges(Graphics g, int x, int y, int width, int fill, int edge) {
    SpriteSheet ss = MenuScreen.buttonSheet;
    // Edge frames from 71 up come from the fonts sheet and are mirrored the opposite way.
    if (edge >= 71) {
      ss = fonts;
    }
    final int ew = ss.frames[edge].getWidth();
    final int fw = ss.frames[fill].getWidth();

    // n is the number of fill tiles needed to span between the caps, rounded up. The loop draws
    // n-1 of them, and the last one is aligned against the right cap to cover the remainder. For
    // example, width 100, ew 10, fw 16: n = 5, four tiles at x+10..x+58, then the last at x+74.
    int n = (width - (ew << 1) + fw - 1) / fw;
    int x_using = (x + ew);

    // Rows are drawn 2 pixels above y.
    int y_u = (y - 2);

    while (--n > 0) {
      ss.drawFrame(g, fill, x_using, y_u, 0);
      x_using += fw;
    }

    if (x_using <= x + (width - ew)) {
      ss.drawFrame(g, fill, x + (width - ew - fw), y_u, 0);
    }

    if (edge >= 71) {
      ss.drawFrame(g, edge, x, y_u, 4);
      ss.drawFrame(g, edge, x + (width - ew), y_u, 0);
    } else {
      ss.drawFrame(g, edge, x, y_u, 0);
      ss.drawFrame(g, edge, x + (width - ew), y_u, 4);
    }
  }

  private static void drawButtonFrame(Graphics g, int x, int y, int width) {
    final int ew = badgeIcons.frames[3].getWidth();
    final int eh = badgeIcons.frames[3].getHeight();

    final int fw = badgeIcons.frames[4].getWidth();
    final int fh = badgeIcons.frames[5].getHeight();

    int n = ((width - (ew << 1) + fw - 1) / fw);
    int x_using = (x + ew);

    int y_u = (y - 2);

    while (--n > 0) {
      badgeIcons.drawFrame(g, 4, x_using, y_u, 0);
      // The second fill frame is bottom-aligned to the edge height, giving a top and a bottom
      // strip.
      badgeIcons.drawFrame(g, 5, x_using, (y_u + eh - fh), 0);
      x_using += fw;
    }

    if (x_using <= x + (width - ew)) {
      badgeIcons.drawFrame(g, 4, x + (width - ew - fw), y_u, 0);
      badgeIcons.drawFrame(g, 5, x + (width - ew - fw), (y_u + eh - fh), 0);
    }
    badgeIcons.drawFrame(g, 3, x, y_u, 0);
    badgeIcons.drawFrame(g, 3, x + (width - ew) - ew, y_u, 4);
  }

  private static void drawSeparator(Graphics g, int x, int y, int w, boolean f) {
    if (f) {
      // With the blink flag, the separator is hidden in 5 of every 16 frames.
      if ((frameCount & 0x0f) < 5) {
        return;
      }
    }

    fonts.drawFrame(g, 48, x, y, 0);
    fonts.drawAnchored(g, 48, x + w, y, 24, 4);
  }

  private void drawOutline(Graphics g, int x, int y, int w, int h) {
    drawBlinkRect(g, x, y, w, h, 0xff0000);
  }

  private static void drawBlinkRect(Graphics g, int x, int y, int w, int h, int i) {
    int c = g.getColor();
    // The rectangle shows in 4 of every 8 frames, three times offset for a thicker line. The
    // previous colour is always restored.
    if ((frameCount & 0x07) > 3) {
      g.setColor(i);
      g.drawRect(x, y, w, h);
      g.drawRect(x - 1, y - 1, w, h);
      g.drawRect(x + 1, y + 1, w, h);
    }
    g.setColor(c);
  }

  private int drawOptionList(Graphics g, int x, int y, int width, int height, String[] item, byte[] status, boolean cursor, boolean bg, boolean center) {
    String[] items;
    if (item == null) {
      items = new String[1];
      items[0] = "";
    } else {
      items = item;
    }

    final int left = x;
    x++;

    int aItemWidth = 15;

    // Every tab gets the width of the widest label plus 15, with a minimum of 15.
    for (int i = items.length; --i >= 0;) {
      if (aItemWidth < TextUtil.stringWidth(items[i]) + 15) {
        aItemWidth = TextUtil.stringWidth(items[i]) + 15;
      }
    }
    if (center)
      if (items.length * aItemWidth < width) {
        x += (width - items.length * aItemWidth) >> 1;
      }

    final int itemHeight = fonts.frames[143].getHeight();
    g.setColor(0xffffff);
    // 30 pixels are reserved for the two scroll arrows, hence the x += 15 below. For example,
    // width 200 with a widest label of 45 gives tabs 60 wide, 2 per row.
    final int maxPerRow = ( width - 30 ) / aItemWidth;
    int itemCountPerRow = items.length;
    boolean flag = false;
    if (itemCountPerRow > maxPerRow) {
      itemCountPerRow = maxPerRow;
      flag = true;
    } else {
      cursorB = 0;
    }

    // keep the selected tab inside the visible range
    if (flag) {
      // The visible window slides so the selected tab stays inside [cursorB, cursorB +
      // itemCountPerRow).
      if (pageIndex3 < cursorB) {
        cursorB = pageIndex3;
      }
      if (pageIndex3 >= cursorB + itemCountPerRow) {
        cursorB = pageIndex3 - itemCountPerRow + 1;
      }
      x += 15;
    }

    int x2 = x;
    int index = cursorB;

    if (!busy && touchEnabled && IxviLix.input.pointerActive) {
      for (int i = 0; i < itemCountPerRow; i++) {
        int x_offset;
        if (index == pageIndex3 && cursor) {
          x_offset = aItemWidth;
        } else {
          x_offset = aItemWidth;
        }

        if (IxviLix.input.isDragIn(x, y, x + x_offset, y + itemHeight)) {
          pageIndex3 = index;
          break;
        }
        x += x_offset;
        index++;
      }
    }

    x = x2;
    int row = 0;
    index = cursorB;
    for (row = 0; row < itemCountPerRow; row++) {
      // The selected tab sits 1 pixel higher. Its label is drawn after the panel so it stays on
      // top.
      if (index == pageIndex3 && cursor) {
        x2 = x;
        drawSpriteRow(g, x - 1, y - 1, aItemWidth, 160, 0);
        x += aItemWidth;
      } else {
        // Status bit 0x08 makes a tab flash with the highlight frame in 4 of every 10 frames.
        if (status != null && (status[index] & 0x08) != 0 && (frameCount % 10) > 5) {
          drawSpriteRow(g, x - 1, y, aItemWidth, 160, 0);
        } else {
          drawSpriteRow(g, x - 1, y, aItemWidth, 143, 0);
        }
        TextUtil.drawStyled(g, items[index], x - 1 + (aItemWidth >> 1), y, 17, (byte) 2);
        x += aItemWidth;
      }

      index++;
    }

    // The panel starts 2 pixels above the tab bottom so the tabs overlap its border.
    final int barY = y + ((fonts.frames[143].getHeight() - 2));
    if (bg) {
      drawPanelBackground(g, left, barY, width, (height - itemHeight), 1);
    } else {
      drawTiledBarWithFlags(g, left, barY, width, (height - itemHeight), 0, 10);
    }

    drawTiledBarWithFlags(g, left, barY, width, (height - itemHeight), 0, 1);

    if (cursor) {
      if (!redrawNeeded) {
        TextUtil.drawStyled(g, items[pageIndex3], x2 + (aItemWidth >> 1), y, 17, (byte) 2);
      } else {
        TextUtil.drawStyled(g, items[pageIndex3], x2 + (aItemWidth >> 1), y, 17, (byte) 0);
      }
    }

    // blinking scroll arrows when not all tabs fit
    if (flag) {
      int j = 2;
      if ((frameCount % 10) > 5) {
        j = 0;
      }

      if (cursorB > 0) {
        // The arrows only step pageIndex3; the window follows on the next frame.
        if (IxviLix.input.isTapIn(left + j, y - 2, left + j + 10, y + (itemHeight - 2)))
          pageIndex3--;
        else
          fonts.drawTransformed(g, 60, left + j, y + 2, 4);
      }
      if (cursorB + itemCountPerRow < items.length) {
        if (IxviLix.input.isTapIn(left + width - 10 - j - 3, y - 2, left + width - 10 - j + 10, y + (itemHeight - 2)))
          pageIndex3++;
        else
          fonts.drawTransformed(g, 60, left + width - 10 - j, y + 2, 0);
      }
    }
    return itemHeight;

  }

  public static void drawSpriteRow(Graphics g, int x, int y, int w, int id, int anchor) {
    // Needs both frame id (fill) and id+1 (end cap). Nothing is drawn for a non-positive width.
    if (w <= 0 || fonts.frames[id] == null || fonts.frames[id + 1] == null) {
      return;
    }

    final int fw = fonts.frames[id].getWidth();
    final int ew = fonts.frames[id + 1].getWidth();
    final int fh = fonts.frames[id].getHeight();

    // Anchor bits: 0x20 bottom, 8 right, 1 horizontal centre, 2 vertical centre.
    if ((anchor & 0x20) != 0) {
      y -= fh - 3;
    }
    if ((anchor & 8) != 0) {
      x -= w;
    }
    if ((anchor & 1) != 0) {
      x -= w / 2;
    }
    if ((anchor & 2) != 0) {
      y -= fh / 2;
    }

    int n = (w + fw - 1) / fw;
    int x_using = x + w - fw;
    for (int i = 0; i < n; i++) {
      int p;
      // A tile that would pass the right edge is pulled back to x + w - fw so the row never
      // overruns.
      if ((p = x + i * fw) <= x_using) {
        fonts.drawAnchored(g, id, p, y, 20, 0);
      } else {
        fonts.drawAnchored(g, id, x_using, y, 20, 0);
      }
    }
    // mirrored left end
    fonts.drawAnchored(g, id + 1, x, y, 20, 4);
    // right end
    fonts.drawAnchored(g, id + 1, x + w - ew, y, 20, 0);
  }

  private void drawMenu(Graphics g, int x, int y, int w, int h, int select, int space_x, int space_y, int query_type, int anchor, String[] opts ) {
    // Only x, y, select and opts are used. The menu is centred on x, y (anchor 3) with panel style
    // 9.
    drawMenuItems(g, x, y, 0, 0, select, 0, 9, 3, opts, null);
  }

  private void drawMenuItems(Graphics g, int x, int y, int width, int height, int selected, int menu_type, int board_x, int board_y, String[] items, byte[] itemsGroups) {

    if (items == null) {
      return;
    }

    int tb_border_x, tb_border_y;

    if (menu_type == 0) {
      tb_border_x = 20 + 20;
      tb_border_y = 30;
    } else if (menu_type == 3) {
      tb_border_x = 30;
      tb_border_y = 30;
    } else {
      tb_border_x = 20;
      tb_border_y = 20;
    }

    // entries with a group value of 2 or more are hidden
    int cv = 0;
    for (int i = items.length; --i >= 0;) {
      if (itemsGroups != null && (itemsGroups[i]) >= 2) {
        continue;
      }

      // Width grows to fit the longest visible entry. For example, 8 chars at 20 plus the type-0
      // border of 40 gives 200.
      if ((items[i].length() * charWidth) + tb_border_x > width) {
        width = items[i].length() * charWidth + tb_border_x;
      }
      cv++;
    }
    // Visible rows are the rows that fit on screen, capped by the visible entry count. For
    // example, (320 - 30) / 30 = 9.
    int maxCount = ((screenHeight - tb_border_y) / (lineHeight + padding));

    if (maxCount > cv) {
      maxCount = cv;
    }

    if (maxCount * (lineHeight + padding) + tb_border_y > height) {
      height = (maxCount * (lineHeight + padding)) + tb_border_y;
    }

    if ((board_y & 0x20) != 0) {
      y -= height;
    }
    if ((board_y & 8) != 0) {
      x -= width;
    }
    if ((board_y & 1) != 0) {
      x -= width / 2;
    }
    if ((board_y & 2) != 0) {
      y -= height / 2;
    }

    drawPanelBackground(g, (x), (y), (width), (height), board_x);

    drawTiledBarWithFlags(g, (x), (y), (width), (height), 0, menu_type);

    if (selected < cursorA) {
      cursorA = selected;
    }
    // The window top walks back maxCount-1 visible entries from the selection, skipping hidden
    // ones.
    if (selected >= cursorA + maxCount) {
      int tp = maxCount - 1;
      cursorA = selected;
      while (tp > 0) {
        if (--cursorA <= 0) {
          break;
        }
        if (itemsGroups != null && (itemsGroups[cursorA]) >= 2) {
          continue;
        }
        tp--;
      }
    }

    int yy = y;
    y += tb_border_y >> 1;
    int cc = 0;
    final boolean checkDrag = IxviLix.input.isDragIn(x, yy ,x + width, yy + height );

    if (checkDrag) {
      for (int i = cursorA; cc < maxCount && i < items.length; i++) {
        if (itemsGroups != null && (itemsGroups[i]) != 0) {
          if ((itemsGroups[i]) >= 2) {
            continue;
          }
        } else {
          if (IxviLix.input.isDragIn(x, y, x + width, y + ( padding + lineHeight ))) {
            if(busy)
              menuId = i;
            else
              cursor3 = i;

            selected = i;
          }
        }
        cc++;
        y += (padding + lineHeight);
      }
    }

    // A release outside the box injects key 262144, as a tap on a message box does.
    if (IxviLix.input.releaseX >= 0) {
      if (!IxviLix.input.isTapIn(x, yy, x + width, yy + height)) {
        IxviLix.input.setKeys(262144);
      }
    }

    y = yy + (tb_border_y >> 1);
    cc = 0;
    final int w2 = ( width - tb_border_x ) + 16;
    final int xA = (x + (( tb_border_x ) >> 1)  - 8);
    boolean rt = false;
    boolean rb = false;
    int looStart = 0;

    // One extra visible entry is allowed past maxCount only to set the down-arrow flag.
    for (int i = 0; cc <= maxCount && i < items.length; i++) {
      int color;

      if (itemsGroups != null && (itemsGroups[i]) != 0) {
        if ((itemsGroups[i]) != 1) {
          continue;
        }
        color = 0x303030;
      } else {
        if (selected == i) {
          color = 0xffffff;
        } else {
          // looStart tracks the last enabled, unselected entry, which becomes the selection after
          // scrolling up.
          looStart = i;
          color = 0xfff2a1;
        }
      }

      // Entries above the window mark the up arrow and jump straight to cursorA.
      if (i < cursorA) {
        rt = true;
        i = cursorA - 1;
        continue;
      }

      cc++;
      if (cc > maxCount) {
        rb = true;
      } else {

        if (selected == i) {
          if (IxviLix.input.isTapIn(x, y, x + width, y + ( padding + lineHeight ))) {
            // Tapping the already selected row injects key 4096.
            IxviLix.input.setKeys(4096);
          }
          drawTiledBar(g, xA, y, w2);
        }

        g.setColor(color);
        TextUtil.drawWrapped(g, items[i], x + (width >> 1), y, 0, 17);

        if (i == focusIndex || i == focusIndex2) {
          drawOutline(g, xA, y - 2, w2, lineHeight);
        }

        y += padding + lineHeight;
      }
    }

    final int arrowUpFrame = 57;

    if (rt) {
      if (IxviLix.input.isTapIn(x, yy , x + width, yy + (tb_border_y >> 1))) {
        yy += 1;
        // The up arrow moves the window back one visible entry, and the down arrow forward one.
        while (--cursorA >= 0) {
          if (itemsGroups != null && (itemsGroups[cursorA]) >= 2) {
            continue;
          }
          break;
        }

        if (looStart < selected) {
          if (busy) {
            menuId = looStart;
          } else {
            cursor3 = looStart;
          }
        }
      }
      fonts.drawAnchored(g, arrowUpFrame, x + (width >> 1), yy, 17, 0);
    }

    if (rb) {
      yy += height;
      if (IxviLix.input.isTapIn(x, yy - (tb_border_y >> 1), x + width, yy)) {
        yy += 1;
        while (++cursorA < items.length) {
          if (itemsGroups != null && (itemsGroups[cursorA]) >= 2) {
            continue;
          }
          break;
        }
        if (selected < cursorA) {
          if (busy) {
            menuId = cursorA;
          } else {
            cursor3 = cursorA;
          }
        }
      }
      fonts.drawAnchored(g, arrowUpFrame, x + (width >> 1), yy, 33, 2);
    }
  }

  private void drawLabelBar(Graphics g, String title) {
    final int y = 5 + fonts.frames[37].getHeight() - 5;
    final int height = screenHeight - y - 5;
    drawBorderedBox(g, 5, y, screenWidth - 10, height, 0, 9, 0);
    drawBorderedBox(g, 0, 0, screenWidth, screenHeight, 0, 0, 0);
    drawBanner(g, title, centerX, 0, 17);
  }

  private void drawFooterBar(Graphics g, String s1) {
    final short w = screenWidth;
    final short h = MenuScreen.screenHeight;
    drawPanelBackground(g, 0, 0, w, h, 0);
    drawTiledBarWithFlags(g, 0, 0, w, h, 0, 0);

    drawBanner(g, s1, centerX, 0, 17);
  }

  private int drawTitleBar(Graphics g, String text, int x, int y, int width, int height) {
    final int eW = fonts.frames[38].getWidth();
    final int fW = fonts.frames[37].getWidth();
    final int eH = fonts.frames[38].getHeight();

    // The title bar is a fixed 150 pixels centred on x. The last fill tile is right-aligned to
    // close any gap.
    int n = (150 - ( eW << 1 ) ) / fW;

    int x_u = x - 75;
    fonts.drawFrame(g, 38, x_u, y, 4);
    fonts.drawAnchored(g, 38, x_u + 150, y, 24, 0);
    x_u += eW;
    for (int i = 0; i < n; i++) {
      fonts.drawFrame(g, 37, x_u + i * fW, y, 0);
    }
    fonts.drawAnchored(g, 37, x + 75 - eW, y, 24, 0);
    // textScroll carries the scroll position of text too long for the bar from frame to frame.
    textScroll = TextUtil.drawScrolling(g, text, x, y + 5, textScroll, 150 - (eW << 1), true, 17, 0xfff2a1, (byte) 0, 0);
    return eH;
  }

}
