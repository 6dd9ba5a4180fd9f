package unnamed;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameTexts implements Runnable {

    public static int pageIndex = 0;
    public static String statusText2 = "";
    public static String hintText = "";
    public static boolean dirty = false;
    public static boolean running = true;

    public static int frameCount = 0;

    public static byte[] flagTable = {0, 0, 0, 0, 1, 1, 1, 1};
    public static byte[] slotOrder = {1, 2, 0};
    public static byte mode2 = 0;

    public static String version;

    public static int animStep = 0;
    public static byte[] buffer = null;
    public static String userName = null;

    public static short screenWidth; // 屏幕宽度
    public static short screenHeight; // 屏幕高度
    public static short centerX; // 屏幕中心横坐标
    public static short statusY;

    public static int rowHeight = 20;
    public static int itemSpacing = 25;
    public static int screenHeight2 = 290;
    private static SpriteSheet menuSprites = null;
    public static SpriteSheet fonts;
    private static SpriteSheet toggleSprites;
    public static SpriteSheet fontSet;
    public static SpriteSheet defaultSprites;
    public static SpriteSheet iconSprites;
    public static SpriteSheet equipSprites;
    public static SpriteSheet skillSprites;
    public static SpriteSheet confirmDialog;
    private static CursorSprite textFxTop = null;
    private static CursorSprite messagePanel;

    public static Display2 display;
    public QuestInfo questInfo = null;

    private static String softKeyLeft = null; // 软键左边的文字
    private static String softKeyRight = null; // 软键右边的文字
    public static byte phase = 0; // 子状态机阶段
    public static int currentScreen = 0;
    private static boolean guided = false; // 是否高亮提示按键
    private static int confirmKey = 0; // 要高亮提示的按键位
    private static boolean exitRequested = false;

    public int cursor3 = 0; // 菜单项光标位置
    private byte[] menuFlags = null; // 菜单项可用标志
    public boolean dirty2 = false;

    public int scrollOffset = 0;

    private int scrollPos; // 滚动位置

    private int listLength; // 文字超出可视区的高度

    private boolean busy = false;
    public static NetSender sender;
    public static DialogView cameraView;
    public static DataStore mapData;
    private SpriteSheet cachedFont = null;

    //地图迷你窗 的数据
    public static int tileSize = 16;
    public static HeroUnit player;
    public static long clockMillis; // 一直不停流逝的时间

    public static int barY;

    public boolean messageShown = false;
    private HudElement activeDialog2 = null;
    private boolean touchEnabled;
    private byte hours, minutes; // 时钟 显示内容
    private int messageY; // 滚动文字的位置

    private static void drawBanner(Graphics g, String header, int textX, int ignoredY, int ignoredAnchor) {
        int w0 = fonts.images[38].getWidth();
        int w1 = fonts.images[37].getWidth();
        // This counts whole tiles between the two end caps. The last tile is anchored to the right
        // cap and covers the leftover. For example, width 240 with caps of 20 and tiles of 16
        // gives 12 tiles plus one anchored tile ending at 220.
        int n = (screenWidth - (w0 << 1)) / w1;
        fonts.drawFrame(g, 38, 0, 0, 4);
        fonts.drawAnchored(g, 38, screenWidth, 0, 24, 0);
        int x = 0 + w0;
        for (int i = 0; i < n; i++) {
            fonts.drawFrame(g, 37, x + w1 * i, 0, 0);
        }
        fonts.drawAnchored(g, 37, screenWidth - w0, 0, 24, 0);
        g.setColor(0xfff2a1);
        if (header != null) {
            g.drawString(header, textX, 5, 17);
        }
    }

    private static void drawSoftKeys(Graphics g) {
        drawDualLabelBar(g, softKeyLeft, softKeyRight, 4, screenHeight - 5, screenWidth - 4);
    }

    private static void drawStatusBarAt(Graphics g, int leftX, int bottomY, int rightX) {
        drawDualLabelBar(g, softKeyLeft, softKeyRight, leftX, bottomY, rightX);
    }

    private static void drawDualLabelBar(Graphics g, String leftKey, String rightKey, int leftX, int bottomPad, int rightX) {
        int w = fonts.images[39].getWidth();
        int h = fonts.images[39].getHeight();
        int y = bottomPad - h;
        if (leftKey != null) {
            fonts.drawFrame(g, 39, leftX, y, 0);
            g.setColor(0xfff2a1);
            g.drawString(leftKey, leftX + w / 2, y + 2, 17);
            // 点软键栏左边的区域，模拟按下左软键
            if (IxviLix.input.isTapIn(leftX - 7, y, leftX + w, y + h + 11)) {
                IxviLix.input.setKeys(4096);
            }
            // 高亮键盘提示
            if (guided && (confirmKey & 0x1000) != 0) {
                messagePanel.drawAction(g, 0, (int) (clockMillis & 0xfffffff) / 100, leftX, y + 3, null);
            }
        }
        if (rightKey != null) {
            fonts.drawFrame(g, 39, rightX - w, y, 4);
            g.setColor(0xfff2a1);
            g.drawString(rightKey, rightX - w / 2, y + 2, 17);
            // 点软键栏右边的区域，模拟按下右软键
            if (!exitRequested && IxviLix.input.isTapIn(rightX - w, y, rightX + 7, y + h + 11)) {
                IxviLix.input.setKeys(262144);
            }
            if (guided && (confirmKey & 0x40000) != 0) {
                messagePanel.drawAction(g, 0, (int) (clockMillis & 0xfffffff) / 100, rightX - w, y + 3, null);
            }
        }
    }

    private static void drawProgressBar(Graphics g, int x, int y, int width, int height, long current, long total, int tileStart) {
        if (total <= 0) {
            return;
        }
        // Rounds up, so any nonzero progress shows at least one pixel. With width 176, current 1
        // and total 3, this gives (176+2)/3 = 59. A total of zero or less draws nothing.
        int n = (int) ((width * current + total - 1L) / total); // 就是个ceil
        if (tileStart >= 0) {
            g.setClip(x, y, n, height);
            int m = n + x;
            int w = fonts.images[tileStart].getWidth();
            for (; x < m; x += w) {
                fonts.drawFrame(g, tileStart, x, y, 0);
            }
            // This resets the clip to the full screen, so any clip the caller set is lost.
            g.setClip(0, 0, screenWidth, screenHeight);
        } else {
            g.setColor(0xffff);
            g.fillRect(x, y, n, height);
        }
    }

    /**
     * 判断如果鼠标点击的是主界面，就不会往底下穿(地图上划线等）
     *
     * @return true=鼠标点击的是主界面
     */
    public final boolean handleInput() {
        int area = 0;
        // tapPending is put back to its value from entry before the tap is claimed. This way the
        // hit tests below do not change it.
        boolean ignore = IxviLix.input.tapPending;

        int w = fonts.images[99].getWidth();
        int h = fonts.images[99].getHeight();
        // This must stay in step with the quick-bar layout in drawHud. Everything from two pixels
        // above the slot row down to the bottom edge counts as the bar.
        int gap = (screenWidth - (fonts.images[97].getWidth() << 1) - HeroUnit.slotsPerPage * w) / HeroUnit.slotsPerPage;
        if (gap > 4) { // 快捷栏有留白时格子放大
            h += gap - 2; // 要扣掉边框
        }
        int qb_y = screenHeight - 4 - h;

        if (IxviLix.input.pressedX >= 0 || IxviLix.input.draggedX >= 0) {
            // 点到底部快捷栏
            if (IxviLix.input.isTapIn(0, qb_y - 2, screenWidth, screenHeight)) {
                area = 1;
            } else if (IxviLix.input.isDragIn(0, qb_y - 2, screenWidth, screenHeight)) {
                area = 1;
            } else {
                // 地图上提示被点击
                if (messageShown && currentScreen == 1100) {
                    int msgWidth = 100;
                    int msgHeight = 82;
                    int msgTop = barY + 6;
                    if (IxviLix.input.isTapIn(screenWidth - msgWidth, msgTop - msgHeight + 14, screenWidth, msgTop - msgHeight + 35)
                            || IxviLix.input.isTapIn(screenWidth - 55, msgTop - msgHeight + 14,
                            screenWidth - 18, msgTop)) {
                        area = 1;
                    }
                }
                int mapW = 50;
                int mapH = 50;
                if (cachedFont != null && cachedFont.images.length > 0) {
                    if (cachedFont.images[0].getWidth() < 50) {
                        mapW = cachedFont.images[0].getWidth();
                    }
                    if (cachedFont.images[0].getHeight() < 50) {
                        mapH = cachedFont.images[0].getHeight();
                    }
                }
                if (IxviLix.input.isTapIn(screenWidth - mapW, 0, screenWidth, mapH)) {
                    area = 1;
                }
            }

            // 虚拟键盘也要检查点击
            if (area == 0 && (ByteUtil.settings & 1) != 0 && ByteUtil.touchScreen != 0) {
                int vk_w = toggleSprites.images[0].getWidth();
                int vk_h = toggleSprites.images[0].getHeight();
                int y = screenHeight - vk_h - 20 - fonts.images[97].getHeight();
                if (IxviLix.input.isTapIn(5, y, 5 + vk_w, y + vk_h)) {
                    area = 1;
                } else if (IxviLix.input.isTapIn(5 + vk_w + 5, y, 10 + (vk_w << 1), y + vk_h)) {
                    area = 1;
                } else if (IxviLix.input.isDragIn(5, y, 5 + vk_w, y + vk_h)) {
                    area = 1;
                } else if (IxviLix.input.isDragIn(5 + vk_w + 5, y, 10 + (vk_w << 1), y + vk_h)) {
                    area = 1;
                }
            }

            // While a dialog is open, any press or drag is claimed by the interface.
            if (area != 0 || activeDialog2 != null) {
                IxviLix.input.tapPending = ignore;
                return true;
            }
        }
        return false;
    }

    /**
     * 画底部快捷栏
     *
     * @param g
     */
    private void drawHud(Graphics g) {
        int topY = screenHeight;

        // 画底部快捷栏
        g.setColor(0x101c35);
        g.fillRect(0, screenHeight - 24, screenWidth, 24);
        int hpX = 0;
        if (player.endTime > 0) {
            // Only the part right of hpX gets the two dim lines; the filled part is drawn over
            // them next.
            hpX = (int) (player.currentTime * screenWidth / player.endTime) - 1;
        }
        g.setColor(0x59735f);
        g.fillRect(hpX, topY - 2, screenWidth - hpX, 1);
        g.setColor(0x3e4e5e);
        g.fillRect(hpX, topY - 1, screenWidth - hpX, 1);
        drawProgressBar(g, 0, topY - 2, screenWidth, 2, player.currentTime, player.endTime, -1);
        // 画进度条重叠的十个刻度
        g.setColor(0x101c35);
        int segWidth = screenWidth / 10;
        // Ticks are counted from the right edge, so any remainder of the division ends up at the
        // left.
        for (int x = screenWidth; x > 0; ) {
            x -= segWidth;
            g.fillRect(x, topY - 4, 1, 4);
        }

        // 时钟
        int clockY = screenHeight2 - 3;
        String time = "" + hours + "时" + minutes + "分";
        ByteUtil.drawStyledText(g, time, (short) 76, 1, clockY, 6);

        player.drawStatus(g, centerX, barY - 10);

        int w = fonts.images[99].getWidth();
        int h = fonts.images[99].getHeight();
        int n = w;
        int m = w;
        // For example, with width 240, frame 97 at 20 px wide, w = 24 and 6 slots per page: gap =
        // (240-40-144)/6 = 9. The cell grows to 31 and gap drops to 2, so the row is (31+2)*6 =
        // 198 px wide and starts at x = 21.
        int gap = ((screenWidth - (fonts.images[97].getWidth() << 1))
                - HeroUnit.slotsPerPage * w) / HeroUnit.slotsPerPage;
        if (screenWidth <= 176) {
            gap = 1;
        }
        if (gap > 4) { // 快捷栏有留白时格子放大
            if ((n += gap - 2) > 36) {
                n = 36;
            }
            if ((m += gap - 2) > 36) {
                m = 36;
            }
            gap -= n - w;
        }
        int space = (n + gap) * HeroUnit.slotsPerPage;
        int x = screenWidth - space >> 1;
        int y = screenHeight - 4 - m;
        Graphics g2 = g;
        for (int i = 0; i < HeroUnit.slotsPerPage; i++) {
            int up = 0; // 按下时偏移一个像素
            if (!busy && touchEnabled) {
                // 点到快捷格时模拟按键
                if (IxviLix.input.isTapIn(x, y, x + n, y + m)) {
                    // Slot i presses key bit i+1, so slot 0 gives 2 and slot 2 gives 8.
                    IxviLix.input.setKeys(2 << i);
                    up = 1;
                }
            }

            SelectionCursor b = player.quickSlots[i + HeroUnit.slotsPerPage * HeroUnit.slotPage];
            Image icon = null;
            if (display != null) {
                // The cache key is the slot object's string form, so every empty slot shares the
                // key "null".
                icon = (Image) display.get("" + b);
                if (icon != null) {
                    // 底格
                    g.drawImage(icon, x + up, y, 20);
                    // 图标
                    if (b != null) {
                        b.paint(g, x, y + up, n, m);
                    }
                    icon = null;
                } else {
                    // On a cache miss the icon is painted off-screen at its base size w×h,
                    // enlarged to n×m if the cell grew, stored, and then drawn once.
                    icon = Image.createImage(w, h);
                    g = icon.getGraphics();
                }
            } else if (b != null) {
                // 图标
                b.paintDetail(g, x, y + up, w, h);
            } else {
                fonts.drawFrame(g, 99, x, y, 0);
            }
            if (icon != null) { // 新建的缓存图：画好、放大后存入缓存
                if (b != null) {
                    b.paintDetail(g, 0, 0, w, h);
                } else {
                    fonts.drawFrame(g, 99, 0, 0, 0);
                }
                if (n != w) { // 放大后
                    icon = Image.createRGBImage(ByteUtil.scaleImage(icon, n, m), n, m, false);
                }
                display.put("" + b, icon, (byte) (-10));
                // g must point back at the screen before the slot number is drawn below. Otherwise
                // the digit lands in the cached image.
                g = g2;
                g2.drawImage(icon, x, y + up, 20);
            }

            // 数字
            fonts.drawFrame(g, 103 + i, x + 1, y + 1 + up, 0);
            x += n + gap;
        }

        // 虚拟键盘
        if ((ByteUtil.settings & 1) != 0 && ByteUtil.touchScreen != 0) {
            // The sheet is loaded on first use and drawn only from the next frame on. If loading
            // fails, the field stays null and loading is tried again next frame.
            if (toggleSprites == null) {
                InputStream is = AvatarSet.openResource(176537494);
                toggleSprites = new SpriteSheet();
                if (!toggleSprites.load(is, 0, true, SpriteSheet.defaultOptions, false, null)) {
                    toggleSprites = null;
                }
            } else {
                int vk_w = toggleSprites.images[0].getWidth();
                int vk_h = toggleSprites.images[0].getHeight();
                int x1 = 5;
                int y1 = screenHeight - vk_h - fonts.images[97].getHeight() - 20;
                // A pressed toggle shifts 1 px right. The left toggle sends 2048 and the right one
                // sends 65536.
                if (!busy && touchEnabled && IxviLix.input.isTapIn(5, y1, 5 + vk_w, y1 + vk_h)) {
                    x1++;
                    IxviLix.input.setKeys(2048);
                }
                toggleSprites.drawFrame(g, 0, x1, y1, 0);
                int x2 = x1 + 5 + vk_w;
                if (!busy && touchEnabled && IxviLix.input.isTapIn(x2, y1, x2 + vk_w, y1 + vk_h)) {
                    x2++;
                    IxviLix.input.setKeys(65536);
                }
                toggleSprites.drawFrame(g, 1, x2, y1, 0);
            }
        }

        // 底部左右各竖起的箭头
        int halfWidth = fonts.images[97].getWidth();
        int arrowHeight = fonts.images[97].getHeight();
        int arrowTop = screenHeight - fonts.images[100].getHeight();
        // The side arrows act as the left and right soft keys, and they exist only on screens at
        // least 220 px wide.
        if (screenWidth >= 220) {
            fonts.drawFrame(g, 97, 0, arrowTop - arrowHeight, 0);
            fonts.drawFrame(g, 98, screenWidth - halfWidth, arrowTop - arrowHeight, 0);

            if (!busy && touchEnabled && IxviLix.input.isTapIn(0, arrowTop - arrowHeight, halfWidth, screenHeight)) {
                IxviLix.input.setKeys(4096);
            }
            if (!busy && touchEnabled && IxviLix.input.isTapIn(screenWidth - halfWidth, arrowTop - arrowHeight, screenWidth, screenHeight)) {
                IxviLix.input.setKeys(262144);
            }
            if (currentScreen == 1100) {
                if (guided && (confirmKey & 0x1000) != 0) {
                    drawOutline(g, 0, arrowTop - arrowHeight + 10,
                            halfWidth, arrowHeight - 10);
                } else if (guided && (confirmKey & 0x40000) != 0) {
                    drawOutline(g, screenWidth - halfWidth, arrowTop - arrowHeight,
                            halfWidth, arrowHeight);
                }
            }
        }
    }

    public static int drawLabeledIcon(Graphics g, int resourceCode, int x, int y, int alignFlags) {
        // The code packs the sheet into bits 12 to 19 and the frame into the low 12 bits, so
        // 0x4005 is frame 5 of skillSprites. Sheets 3, 5 and 6 all draw from equipSprites, and any
        // unknown sheet falls back to defaultSprites.
        int sheetIndex = resourceCode >> 12 & 0xff;
        int spriteIndex = resourceCode & 0xfff;

        SpriteSheet targetFont;
        switch (sheetIndex) {
            case 0:
                targetFont = defaultSprites;
                break;
            case 1:
                targetFont = iconSprites;
                break;
            case 2:
                targetFont = fontSet;
                break;
            case 3:
                targetFont = equipSprites;
                break;
            case 4:
                targetFont = skillSprites;
                break;
            case 5:
                targetFont = equipSprites;
                break;
            case 6:
                targetFont = equipSprites;
                break;
            case 7:
                targetFont = confirmDialog;
                break;
            default:
                targetFont = defaultSprites;
                break;
        }

        int iconWidth = fonts.images[46].getWidth();
        int iconHeight = fonts.images[46].getHeight();

        // 0x20 lifts the icon by its full height and 0x2 by half of it. 0x8 moves it left by two
        // widths, which is the whole box of two halves, and 0x1 by one width, which centres it.
        if ((alignFlags & 0x20) != 0) {
            y -= iconHeight;
        }
        if ((alignFlags & 0x8) != 0) {
            x -= iconWidth << 1;
        }
        if ((alignFlags & 0x1) != 0) {
            x -= iconWidth;
        }
        if ((alignFlags & 0x2) != 0) {
            y -= iconHeight >> 1;
        }

        // Only skill and confirm icons sit on the single slot frame 99. Every other sheet gets two
        // copies of frame 46, and the right copy is drawn with option 4.
        if (targetFont != defaultSprites && targetFont != iconSprites && targetFont != fontSet && targetFont != equipSprites) {
            fonts.drawFrame(g, 99, x, y, 0);
        } else {
            fonts.drawFrame(g, 46, x, y, 0);
            fonts.drawFrame(g, 46, x + iconWidth, y, 4);
        }

        // -1 decodes to sheet 0xff, so this check keeps it from drawing any frame. The icon height
        // is still returned.
        if (resourceCode != -1) {
            if (sheetIndex == 4 || sheetIndex == 7) {
                targetFont.drawFrame(g, spriteIndex, x + 1, y + 1, 0);
            } else {
                targetFont.drawFrame(g, spriteIndex, x + 1 + 1, y + 1 + 1, 0);
            }
        }
        return iconHeight;
    }

    public static int slotWidth() {
        // The slot frame width plus 2 px.
        return fonts.images[99].getWidth() + 2;
    }

    // 按网络状态着色的指示线
    private static void drawGaugeLine(Graphics g, int y, int width) {
        int rtt = 2;
        if (sender != null) {
            rtt = sender.getLatencyLevel();
        }
        rtt -= 2;
        if (rtt <= 4) {
            // The level is shifted down by two, so level 2 (also used when there is no sender)
            // gives 0, pure red. Up to 4 only the green channel rises: 2 gives 0xFF7F00 and 4
            // gives 0xFFFF00. Above 4 the red channel falls: 6 gives 0x7FFF00 and 8 gives pure
            // green.
            g.setColor(0xff0000 | (rtt * 255) << 6 & 0xff00);
        } else {
            g.setColor(0xff00 | (255 * (8 - rtt)) << 14 & 0xff0000);
        }
        g.drawLine(screenWidth - width, y, screenWidth, y);
    }

    // 右上角小地图，返回其下方可用的纵坐标
    private int drawMiniMap(Graphics g, int right, int top, int width, int height) {
        int border = 0;
        // Maps smaller than 50 px shrink the window to fit. The offsets below are clamped so the
        // window never scrolls past a map edge.
        if (ByteUtil.showMinimap != 0 && cachedFont != null && cachedFont.images != null) {
            if (cachedFont.images[0].getWidth() < 50) {
                width = cachedFont.images[0].getWidth();
            }
            if (cachedFont.images[0].getHeight() < 50) {
                height = cachedFont.images[0].getHeight();
            }
            if (!busy && touchEnabled && IxviLix.input.isTapIn(screenWidth - width, 0, screenWidth, height)) {
                IxviLix.input.setKeys(1024);
            }
            border = 2;
            int left = right - (width + 2);
            g.setClip(left - 2, 0, width + 4, height + 4);
            int mapW = cachedFont.images[0].getWidth();
            int mapH = cachedFont.images[0].getHeight();
            int offX = player.posX / tileSize - (width >> 1);
            int offY = player.posY / tileSize - (height >> 1);
            if (offX < 0) {
                offX = 0;
            }
            if (offY < 0) {
                offY = 0;
            }
            if (offX > mapW - width) {
                offX = mapW - width;
            }
            if (offY > mapH - height) {
                offY = mapH - height;
            }
            cachedFont.drawFrame(g, 0, left - offX, 2 - offY, 0);
            if (mapData.markers != null) {
                for (int i = 0; i < mapData.markers.length; i++) {
                    int mx = mapData.markers[i].worldX / tileSize + left - offX - 5;
                    int my = mapData.markers[i].worldY / tileSize + 2 - offY;
                    // Markers outside the window are pinned to its edges so they stay visible.
                    if (mx < left) {
                        mx = left;
                    } else if (mx > screenWidth - 5) {
                        mx = screenWidth - 5;
                    }
                    if (my < 2) {
                        my = 2;
                    } else if (my > height - 5) {
                        my = height - 5;
                    }
                    fonts.drawFrame(g, 154, mx, my, 0);
                }
            }
            cameraView.drawMarkers(g, left - offX, 2 - offY);
            player.drawOnMinimap(g, left - offX, 2 - offY);
            drawBorder(g, left - 2, 0, width + 4, height + 4, 20, 11, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        } else {
            height = 0;
        }
        // For example, a 50 px map with its 2 px border puts the gauge line at y 54. With no
        // minimap it sits at y 0.
        int y = height + (border << 1);
        drawGaugeLine(g, y, width + (border << 1));
        if (DataStore.locationName != null) {
            g.setColor(0xff00);
            y += 2;
            int boxWidth = (rowHeight << 2) + 5;
            int textRight = screenWidth - 2;
            // messageY keeps the marquee's scroll position from one frame to the next.
            messageY = ByteUtil.drawMarquee(g, DataStore.locationName, textRight, y, messageY, boxWidth, true, 24, 0xff00, (byte) 2, 0);
            int coordY = y + itemSpacing;
            ByteUtil.drawStyledText(g, "(" + player.posX + "," + player.posY + ")",
                    (short) 76, screenWidth, coordY, 24);
            // With a location name, the result is y + 2 + 2*itemSpacing. From 54 that gives
            // coordinates at 81 and a return value of 106.
            y = coordY + itemSpacing;
        }
        return y;
    }

    // 登录菜单画面
    private void drawLoginMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        int left = centerX - 35;
        int top = statusY;
        // Keeps at least 160 px below the menu top for the rows.
        if (screenHeight - top < 160) {
            top = screenHeight - 160;
        }
        if (textFxTop != null) {
            if (screenWidth <= 240 && screenHeight <= 320) {
                textFxTop.drawAction(g, 2, 0, centerX, 0, null);
                textFxTop.drawAction(g, 1, (int) (clockMillis & 0xfffffff) / 100, centerX, 0, null);
            } else if (top > 120) {
                textFxTop.drawAction(g, 3, 0, centerX, top - 120, null);
            } else {
                textFxTop.drawAction(g, 3, 0, centerX, 0, null);
            }
            textFxTop.drawAction(g, 0, (int) (clockMillis & 0xfffffff) / 100, centerX + 40, top + 90, null);
            textFxTop.drawEffect(g, 4, (int) (clockMillis & 0xfffffff) / 100, centerX + 140, top - 150);
            textFxTop.drawEffect(g, 4, (int) (clockMillis & 0xfffffff) / 100, centerX - 60, top + 310);
        }
        if (userName == null) {
            ByteUtil.drawBorderedText(g, "请注册", (int) centerX, 5, 17, (byte) 2);
        } else {
            ByteUtil.drawBorderedText(g, "欢迎你:" + userName, (int) centerX, 5, 17, (byte) 2);
        }
        // 拖动选中菜单项
        int index = 0;
        int rowY = top;
        // Because of short-circuit evaluation, rowY only advances for rows that are drawn.
        for (int i = 0; i < menuItems.length && menuFlags != null; i++) {
            if ((index >= menuFlags.length - 1 || menuFlags[index] == 0)
                    && IxviLix.input.isDragIn(left, rowY, left + 70, rowY += 18)) {
                cursor3 = index;
                break;
            }
            index++;
        }
        int item = 0;
        for (int i = 0; i < menuItems.length && menuFlags != null; i++) {
            // Hidden items still use up an index, so cursor3 and the sprite frames below follow
            // the full item list.
            if (item < menuFlags.length && menuFlags[item] != 0) {
                item++;
            } else {
                if (item == cursor3) {
                    menuSprites.drawAnchored(g, 8, left, top + 4, 20, 0);
                    // Tapping the highlighted row presses the left soft key.
                    if (IxviLix.input.isTapIn(left, top, left + 70, top + 18)) {
                        IxviLix.input.setKeys(4096);
                    }
                }
                // Item 3 uses frame 10, items 4 to 8 use the frame one below their index, and
                // items past 8 are not drawn.
                if (item == 3) {
                    menuSprites.drawAnchored(g, 10, left, top, 20, 0);
                } else if (item > 2 && item <= 8) {
                    menuSprites.drawAnchored(g, item - 1, left, top, 20, 0);
                } else if (item <= 8) {
                    menuSprites.drawAnchored(g, item, left, top, 20, 0);
                }
                item++;
                top += 18;
            }
        }
        if (IxviLix.input.isTapIn(centerX - 55, screenHeight - 25, centerX + 55, screenHeight)) {
            switchScreen(13);
        }
        ByteUtil.drawBorderedText(g, "(C)示例游戏 v" + version + "." + 0,
                (int) centerX, (int) screenHeight, 33, (byte) 2);
    }

    /**
     * 带滚动文字的对话框
     *
     * @param g
     * @param yesText 底栏文字
     * @param text    正文
     */
    private void drawDialog(Graphics g, String yesText, String text) {
        drawFooterBar(g, yesText);
        g.setColor(0xffffff);
        int top = screenHeight - 75;

        // listLength is how far the text runs past the dialog. It is positive only when the text
        // overflows, and only then is a scroll bar shown.
        if (listLength > 0) {
            // 在屏幕右侧画滚动条
            scrollPos = (short) (0xffff & drawScrollBar(g, scrollPos, scrollPos, listLength + top,
                    1, screenWidth - 12, 40, top, screenWidth - 20));
        } else { // 无需滚动时复位
            scrollPos = 0;
            listLength = 0;
        }

        // 文字比较长时会超出对话框下边
        g.setClip(0, 30, screenWidth, screenHeight - 45);
        listLength = ByteUtil.drawWrappedText(g, text, 16,
                30 - scrollPos, screenWidth - 32) - top;
        g.setClip(0, 0, screenWidth, screenHeight);

        // 点右下角退出
        if (IxviLix.input.isTapIn(screenWidth - 54, screenHeight - 27, 54, 27)) {
            IxviLix.input.setKeys(262144);
        }
    }

    private void updateDialog() {
        switch (phase) {
            // Phase 0 clears the overflow height before the first draw measures the text again.
            case 0: // 起始状态
                listLength = 0;
                phase++;
                break;
            case 1:
                if (listLength > 0) {
                    // Scrolling is possible only when the text overflows, and it moves by
                    // itemSpacing.
                    scrollPos = adjustByKeyState(scrollPos, itemSpacing);
                }
                if (IxviLix.input.isKeyPressed(262144)) { // 按键退出
                    returnToPrevious();
                    scrollPos = 0;
                    listLength = 0;
                }
                break;
        }
    }

    private static void drawButton(Graphics g, byte style, int xby, int yby) {

        int byh = 0;
        if (style == 1) {
            byh = 143;
        } else {
            byh = 160;
        }
        // With the default rowHeight of 20, the button is 100 px wide.
        drawTiledBar(g, xby, yby, (rowHeight << 2) + 20, byh, 0);

    }
}
