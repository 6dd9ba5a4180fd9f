package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the login, zone and role menus. All three read and write cursor3 and scrollOffset, and
 * each screen gives those values its own meaning.
 */
public final class MenuScreen extends BaseCanvas implements Runnable {
    public static int pageIndex = 0;
    public static String statusText2 = "";
    public static boolean dirty = false;
    public static int frameCount = 0;
    public static byte mode2 = 0;
    public static String noticeText;
    public static int loginState=0;
    public int animTimer = 0;
    public static byte[] buffer = null;
    public static String accountName = null;
    public static String defaultName = null;
    public Meta[] items;
    public Meta backItem;
    public static short screenWidth, screenHeight, centerX, length;
    public static int charWidth = 0x14;

    public static SpriteSheet fonts;
    /**
     * On the login screen 0 to 5 are the two input rows and then the four buttons. On the zone
     * list 0 is the last-login row and i + 1 is items[i]. On the role list it is an index into
     * accounts.
     */
    public int cursor3 = 0;   //0表示账号行
    public int scrollOffset = 0;
    private int scrollPos;
    private boolean busy = false;
    public HeroUnit[] accounts;
    public static long clockMillis;


    //登陆页面
    private void drawLoginScreen(Graphics g) {
        drawHeaderBar(g, "登陆注册");
        int panelX = 16;
        int panelY = 30;
        int panelW = screenWidth - 32;
        int panelH = screenHeight - 50;
        int borderColor = 0x1f6966;
        drawTiledBar(g, panelX, panelY, panelW, panelH, borderColor);
        int bgColor = 0; 

        drawTiledBarWithFlags(g, panelX, panelY, panelW, panelH, bgColor, 2);
        // A drag inside the panel clears focus so the rows below can claim it. The first row hit
        // wins, because each test requires cursor3 < 0.
        int savedCursor = cursor3;
        if (IxviLix.canvas.isDragIn(panelX, panelY, panelW, panelH)) {
            cursor3 = -1;
        }

        int inputW = 140;
        // Narrow screens shrink the field to keep room for the label. A 176-wide screen gives 83.
        if (233 > screenWidth) {
            inputW = screenWidth - 93;
        }
        int rowY;
        if (screenHeight > 220) {
            rowY = panelY + 30;
        } else {
            rowY = panelY + 10;
        }
        g.setColor(0);

        // The field sits 20 px right of centre because the label is drawn right-aligned (anchor
        // 0x18), ending at inputX. The hit boxes reach 40 px to the left to cover the label.
        int inputX = centerX - (inputW >> 1) + 20;
        g.fillRect(inputX, rowY, inputW, 20);
        if (cursor3 < 0 && IxviLix.canvas.isDragIn(inputX - 40, rowY, inputX + inputW, rowY + 20 + 5)) {
            cursor3 = 0; //账号行
        }
        if (cursor3 == 0) {
            // Only a tap on the row that already has focus sends key 0x1000.
            if (IxviLix.canvas.isTapIn(inputX - 40, rowY, inputX + inputW, rowY + 20 + 5)) {
                IxviLix.canvas.setKeys(0x1000);
            }
            g.setColor(0xffff);
            g.drawRect(inputX, rowY, inputW, 20);
        } else {
            g.setColor(0xfff2a1);
        }
        g.drawString("账号:", inputX, rowY, 0x18);
        if (accountName != null) {
            g.setColor(0xc4f2b7);
            g.setClip(inputX, rowY, inputW, 20);
            g.drawString(accountName + "", inputX + 5, rowY, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        rowY += 25; //第二行y
        g.setColor(0);
        g.fillRect(inputX, rowY, inputW, 20);
        if (cursor3 < 0 && IxviLix.canvas.isDragIn(inputX - 40, rowY, inputX + inputW, rowY + 20 + 5)) {
            cursor3 = 1; //密码行
        }
        if (cursor3 == 1) {
            if (IxviLix.canvas.isTapIn(inputX - 40, rowY, inputX + inputW, rowY + 20 + 5)) {
                IxviLix.canvas.setKeys(0x1000);
            }
            g.setColor(0xffff);
            g.drawRect(inputX, rowY, inputW, 20);
        } else {
            g.setColor(0xfff2a1);
        }
        g.drawString("密码:", inputX, rowY, 0x18);
        if (defaultName != null) {
            g.setColor(0xc4f2b7);
            String mask = null;
            if (defaultName != null) {
                mask = "*";
                int nameLen = defaultName.length();
                // One asterisk per character. An empty string still shows a single asterisk.
                while (--nameLen > 0) {
                    mask = mask + "*";
                }
            }
            g.drawString(mask, inputX + 5, rowY + 2, 0);
        }

        rowY += 25;
        if (screenHeight > 0xf0) {
            rowY += 50;
        } else {
            rowY += 10;
        }
        byte loginMode = 0;
        // Width for four-character labels: with charWidth 20 this is 100 px. Left buttons end 5 px
        // left of centre and right buttons start 5 px right of it.
        inputW = (charWidth << 2) + 0x14;
        inputX = centerX - 5;

        // “登陆游戏”按钮
        if (cursor3 < 0 && IxviLix.canvas.isDragIn(inputX - 70, rowY, inputX, rowY + 40)) {
            cursor3 = 2;
        }
        if (cursor3 == 2) {
            if (IxviLix.canvas.isTapIn(inputX - 70, rowY, inputX, rowY + 40)) {
                IxviLix.canvas.setKeys(0x1000);
            }
            g.setColor(0xfff2a1);
            // Mode 2 draws the focused button frame and mode 1 the normal one.
            loginMode = 2;
        } else {
            g.setColor(0xfff2a1);
            loginMode = 1;
        }
        drawButton(g, loginMode, inputX - inputW, rowY);
        g.drawString("登陆游戏", inputX - (inputW / 2), rowY + 2, 0x11);

        // “注册账号”按钮
        inputX = centerX + 5;
        if (cursor3 < 0 && IxviLix.canvas.isDragIn(inputX, rowY, inputX + 70, rowY + 40)) {
            cursor3 = 3;
        }
        if (cursor3 == 3) {
            if (IxviLix.canvas.isTapIn(inputX, rowY, inputX + 70, rowY + 40)) {
                IxviLix.canvas.setKeys(0x1000);
            }
            g.setColor(0xfff2a1);
            loginMode = 2;
        } else {
            g.setColor(0xfff2a1);
            loginMode = 1;
        }
        drawButton(g, loginMode, inputX, rowY);
        g.drawString("注册账号", inputX + (inputW / 2), rowY + 2, 0x11);

        // 下一行按钮
        rowY += 40;

        // “网络设置”按钮
        inputX = centerX - 5;
        if (cursor3 < 0 && IxviLix.canvas.isDragIn(inputX - 70, rowY, inputX, rowY + 40)) {
            cursor3 = 4;
        }
        if (cursor3 == 4) {
            if (IxviLix.canvas.isTapIn(inputX - 70, rowY, inputX, rowY + 40)) {
                IxviLix.canvas.setKeys(0x1000);
            }
            g.setColor(0xfff2a1);
            loginMode = 2;
        } else {
            g.setColor(0xfff2a1);
            loginMode = 1;
        }
        drawButton(g, loginMode, inputX - inputW, rowY);
        g.drawString("网络设置", inputX - (inputW / 2), rowY + 2, 0x11);

        // “账号安全”按钮
        inputX = centerX + 5;
        if (cursor3 < 0 && IxviLix.canvas.isDragIn(inputX, rowY, inputX + 70, rowY + 40)) {
            cursor3 = 5;
        }
        if (cursor3 == 5) {
            if (IxviLix.canvas.isTapIn(inputX, rowY, inputX + 70, rowY + 40)) {
                IxviLix.canvas.setKeys(0x1000);
            }
            g.setColor(0xfff2a1);
            loginMode = 2;
        } else {
            g.setColor(0xfff2a1);
            loginMode = 1;
        }
        drawButton(g, loginMode, inputX, rowY);
        g.drawString("账号安全", inputX + (inputW / 2), rowY + 2, 0x11);

        // No row claimed the drag, so the previous focus stays.
        if (cursor3 < 0) {
            cursor3 = savedCursor;
        }
        g.setColor(0xffffff);
    }

    //游戏的服务器选择菜单
    private void drawZoneList(Graphics g) {
        drawHeaderBar(g, "选择分区");
        int contentX = 10;
        int panelY = 30;
        int panelW = screenWidth - 20;
        int panelH = screenHeight - 60;
        int lineSpacing = 25;
        // Rows that fit below the header and the last-login row. A 320-high screen gives (260 -
        // 75) / 25 = 7.
        int visibleItems = (panelH - 55 - 20) / lineSpacing;
        drawTiledBar(g, contentX, panelY, panelW, panelH, 1);
        drawTiledBarWithFlags(g, contentX, panelY, panelW, panelH, 0, 1);
        contentX = 10 + 3;
        panelW -= 5;
        // Room for the scroll bar is taken only when the list overflows.
        if (items.length > visibleItems) {
            panelW -= 8;
        }
        int rightMargin = contentX + panelW - 3;
        int statusX = rightMargin - ByteUtil.stringWidth("状态") - 5;
        g.setColor(0xffeb2b);
        g.drawString("上次登录分区：", contentX, panelY + 5, 0);
        g.setColor(0);
        panelY += 25;
        g.fillRect(contentX, panelY, panelW, 20);
        if (IxviLix.canvas.isTapIn(contentX, panelY, contentX + panelW, panelY + 20)) {
            cursor3 = 0;
            IxviLix.canvas.setKeys(0x1000);
        }
        if (backItem != null) {
            g.setColor(0xfff2a1);
            int offsetX = ByteUtil.stringWidth("流畅") + 5;
            int tmpW = panelW - (offsetX << 1);
            ByteUtil.marqueeOffset = ByteUtil.drawMarquee(g, backItem.name, contentX, panelY, ByteUtil.marqueeOffset, tmpW, cursor3 == 0);
            String statusText;
            // The byte is read unsigned. Values below 178 show one status, 178 to 254 another, and
            // 255 the third in red.
            if ((backItem.level & 0xff) < 178) {
                statusText = "流畅";
            } else if ((backItem.level & 0xff) < 255) {
                statusText = "火爆";
            } else {
                statusText = "爆满";
                g.setColor(0xff0000);
            }
            ByteUtil.drawText(g, statusText, rightMargin, panelY, 0, 0x18);
        }
        panelY += 45;
        if (items.length > visibleItems) {
            if (cursor3 == 0) {
                // The track gets the item index of the selection, with the last-login row counted
                // as item 0.
                scrollPos = drawScrollTrack(g, scrollPos, cursor3, items.length, 25,
                        contentX + panelW + 5, 100, visibleItems * 25, panelW);
            } else {
                scrollPos = drawScrollTrack(g, scrollPos, cursor3 - 1, items.length, 25,
                        contentX + panelW + 5, 100, visibleItems * 25, panelW);
            }
            // 负值时高16位带有新选中的行
            if (scrollPos < 0) {
                cursor3 = -(scrollPos >> 16);
                cursor3++;
                scrollPos = (short) (0xffff & scrollPos);
            }
            // Rounds the pixel position up to whole rows: 50 gives 2 and 51 gives 3.
            scrollOffset = (scrollPos + 24) / 25;
        }
        for (int i = 0; i < visibleItems; i++) {
            g.setColor(0);
            g.fillRect(contentX, panelY, panelW, 20);
            // Taps are checked before the view is corrected below, so they use the offset from the
            // scroll track. Empty slots past the end are ignored.
            if (IxviLix.canvas.isTapIn(contentX, panelY, contentX + panelW, panelY + 20) && i + scrollOffset < items.length) {
                cursor3 = i + scrollOffset + 1;
                IxviLix.canvas.setKeys(0x1000);
            }
            panelY += 25;
        }
        panelY = 30 + 25;
        if (cursor3 == 0) {
            g.setColor(0xffff);
            g.drawRect(contentX, panelY, panelW, 20);
        }
        panelY += 25;
        g.setColor(0xffeb2b);
        g.drawString("游戏分区", contentX + 10, panelY, 0);
        g.drawString("角色", statusX, panelY, 0x18);
        g.drawString("状态", rightMargin, panelY, 0x18);
        panelY += 20;
        // Moves the view so the selected item is visible. The last-login row (0) never scrolls it.
        if (cursor3 > 0 && cursor3 - 1 < scrollOffset) {
            scrollOffset = cursor3 - 1;
        } else if (cursor3 - 1 - scrollOffset >= visibleItems) {
            scrollOffset = cursor3 - visibleItems;
        }
        for (int i = scrollOffset; i < items.length && i - scrollOffset < visibleItems; i++) {
            g.setColor(0xfff2a1);
            if (items[i] != null) {
                int offsetX = ByteUtil.stringWidth("流畅") + 5;
                int tmpW = panelW - (offsetX << 1);
                ByteUtil.marqueeOffset = ByteUtil.drawMarquee(g, items[i].name, contentX, panelY, ByteUtil.marqueeOffset, tmpW, i == cursor3 - 1);
                ByteUtil.drawText(g, items[i].rarity + "", statusX - (ByteUtil.stringWidth("角色") / 2), panelY, panelW, 0x11);
                String statusText;
                if ((items[i].level & 0xff) < 178) {
                    statusText = "流畅";
                } else if ((items[i].level & 0xff) < 255) {
                    statusText = "火爆";
                } else {
                    statusText = "爆满";
                    g.setColor(0xff0000);
                }
                ByteUtil.drawText(g, statusText, rightMargin, panelY, 0, 0x18);
                if (i == cursor3 - 1) {
                    g.setColor(0xffff);
                    g.drawRect(contentX, panelY, panelW, 20);
                }
                panelY += 25;
            }
        }
    }

    private void drawRoleList(Graphics g) {
        drawFooterBar(g, "选择角色");
        g.setColor(0xffffff);
        int rowHeight = 55;
        int selectedRowHeight = 75;
        int footerHeight = 30;
        int itemMargin = 5;
        int contentX = 10;
        int contentY = 30;
        int listWidth = screenWidth - 20;
        int listHeight = screenHeight - contentY - 10 - 20;
        // A 320-high screen gives listHeight 260, so 4 rows fit.
        int visibleItems = listHeight / rowHeight;
        // Keeping the low 28 bits keeps the tick positive as an int. Divided by 100 it selects the
        // animation frame.
        int frameTick = (int) (clockMillis & 0xfffffffL);
        // When scrolled, a tap on the 10 px strip above the list scrolls up one row instead of
        // drawing the arrow, and pulls the cursor back into view.
        if (scrollOffset > 0) {
            byte mode = 0;
            if (busy || !IxviLix.canvas.isTapIn(contentX, contentY, contentX + listWidth, contentY + 10)) {
                fonts.drawFrame(g, 57, centerX, contentY, 17, mode);
            } else {
                scrollOffset--;
                if (cursor3 >= scrollOffset + visibleItems) {
                    cursor3 = scrollOffset + visibleItems - 1;
                }
            }
        }
        // Keeps the cursor inside the visible window after any scroll.
        if (cursor3 < scrollOffset) {
            scrollOffset = cursor3;
        }
        if (cursor3 >= scrollOffset + visibleItems) {
            scrollOffset = cursor3 - visibleItems + 1;
        }
        contentY += 10;
        // Taps in the 70 px bottom corners are not handled here. The hit rows use the drawing
        // heights, 75 for the selected row and 55 otherwise, each minus the 5 px gap.
        if (IxviLix.canvas.releaseX > 0 && !busy) {
            if (!IxviLix.canvas.isTapIn(0, screenHeight - footerHeight, 70, screenHeight) && !IxviLix.canvas.isTapIn(screenWidth - 70, screenHeight - footerHeight, screenWidth, screenHeight)) {
                for (int i = scrollOffset; i < accounts.length && i - scrollOffset < visibleItems; i++) {
                    if (i == cursor3) {
                        // Tapping the selected row activates it. Tapping another row only selects
                        // it.
                        if (IxviLix.canvas.isTapIn(contentX, contentY, contentX + listWidth, contentY + (selectedRowHeight - itemMargin))) {
                            IxviLix.canvas.setKeys(0x1000);
                        }
                        contentY += selectedRowHeight;
                    } else {
                        if (IxviLix.canvas.isTapIn(contentX, contentY, contentX + listWidth, contentY + (rowHeight - itemMargin))) {
                            cursor3 = i;
                        }
                        contentY += rowHeight;
                    }
                }
            }
        }
        // Back to the list top (30 + 10), the same start the hit test used.
        contentY = 40;
        for (int i = scrollOffset; i < accounts.length && i - scrollOffset < visibleItems; i++) {
            if (accounts[i] != null) {
                accounts[i].length();
            }
            if (i == cursor3) 
                {
                int itemHeight = selectedRowHeight - itemMargin;
                drawTiledBar(g, contentX, contentY, listWidth, itemHeight, 0x154742);
                drawTiledBarWithFlags(g, contentX, contentY, listWidth, itemHeight, 0, 0x7);
                byte textColor = 0;
                
                // 如果当前角色已创建，则显示角色信息
                if (accounts[i] != null) {
                    int infoY = contentY + ByteUtil.drawWrapped(g, "姓名：" + accounts[cursor3].name, contentX + itemMargin * 2, contentY + 3, listWidth);
                    infoY += ByteUtil.drawWrapped(g, "职业：" + accounts[cursor3].profession, contentX + itemMargin * 2, infoY + 3, listWidth);
                    infoY += ByteUtil.drawWrapped(g, "等级：" + accounts[cursor3].level, contentX + itemMargin * 2, infoY + 3, listWidth);
                    // The figure stands at three quarters of the width (180 on a 240-wide screen),
                    // 10 px above the row bottom.
                    accounts[cursor3].prepareDraw(g, -centerX - (centerX >> 1), -(contentY + itemHeight - 10));
                    accounts[cursor3].drawAnimated(g, 0x18, frameTick / 100, centerX + (centerX >> 1), contentY + itemHeight - 10);
                } else {
                    // 如果角色未创建，显示“创建新角色”
                    ByteUtil.drawText(g, "创建新角色", centerX, contentY + itemMargin * 3, textColor, 0x11);
                }
                
                // 选中框
                drawBlinkRect(g, contentX, contentY, listWidth, itemHeight, 0xffffff);
                // Advances 75 px, matching the hit test.
                contentY += itemHeight + itemMargin;
            } else {
                // 非选中状态下的角色选择界面
                drawTiledBar(g, contentX, contentY, listWidth, rowHeight - itemMargin, 0x20604d);
                drawTiledBarWithFlags(g, contentX, contentY, listWidth, rowHeight - itemMargin, 0, 3);
                byte textColor = 0;
                
                // 如果当前角色已创建，则显示角色信息
                if (accounts[i] != null) {
                    g.setColor(0xfff2a1);
                    ByteUtil.drawWrapped(g, accounts[i].name, contentX + (itemMargin * 2), contentY + (itemMargin * 2), listWidth);
                    ByteUtil.drawText(g, accounts[i].profession + " " + accounts[i].level + "级", contentX + (listWidth - (itemMargin * 2)),
                            contentY + (rowHeight - itemMargin) - itemMargin, textColor, 0x28);
                    g.setColor(0xffffff);
                } else {
                    // 如果角色未创建，显示“未创建”
                    ByteUtil.drawText(g, "未创建", centerX, contentY + itemMargin * 3, textColor, 0x11);
                }
                
                contentY += rowHeight;
            }
        }
        // A tap on the strip below the last row scrolls down one row and moves the cursor along if
        // it fell above the view.
        if (accounts.length > visibleItems + scrollOffset) {
            byte mode = 2;
            if (busy || !IxviLix.canvas.isTapIn(contentX, contentY, contentX + listWidth, contentY + 10)) {
                fonts.drawFrame(g, 57, centerX, contentY, 17, mode);
            } else {
                scrollOffset++;
                if (cursor3 < scrollOffset) {
                    cursor3 = scrollOffset;
                }
            }
        }
        // While busy, the menu is drawn over the list and list taps are skipped.
        if (busy) {
            paintMenu(g);
        }
    }


}
