package unnamed;
import javax.microedition.lcdui.Graphics;

import IxviLix.GameCanvas;

/**
 * Draws the shop, warehouse, inheritance and refine menus. All layout comes from the static screen
 * metrics (ScreenWidth, ScreenHeight, centerX, bottomLimit, rowHeight), which must be set before
 * any draw.
 */
public final class MenuScreen extends GameTexts
implements Runnable {
    public static int currentMode = 0;
    public static String statusText = "";
    public static boolean pendingFlag = false;
    public static int frameCount = 0;
    public static byte[] tabOrder = {1, 2, 0};
    public static String titleText;
    public static int selectedTab = 0;
    public String inputText = null;
    public static short ScreenWidth;
    public static short ScreenHeight;
    public static short centerX;
    public static short bottomLimit;
    public static int rowHeight = 25;
    public static String[] textLines = null;
    public static byte[] dataBytes = null;
    public static int layoutLimit = 290;
    public static SpriteSheet spriteSheet;
    public static Animation cursor;
    public Widget widget = null;
    public static byte modeFlag = 0;
    public int cursor3 = 0;
    public int[] itemCounts = null;
    public int storagePage = 0;
    public boolean dirty2 = false;
    private boolean storageBlocked = false;
    private boolean busy = false;
    public static PlayerData player;
    private int descHeight = 0;
    private String descText = null;
    public HuntInfo cursor2 = null;
    public Item2[] itemList = null;
    public String caption = null;
    public static byte borderStyle = 0;
    public Item2 cursorIcon = null;
    public Item2 hoverItem = null;
    public Item2 item = null;
    public Item2 extraItem = null;
    public int extraItemCount = 0;
    public UpgradeInfo item2 = null;
    private boolean touchEnabled;
    private int panelTop;
    private int pageCount;
    private int pageIndex4;
    private int sliderHeight;
    private int clipHeight;

    // screen 1229 shows the treasure-hunt counters, 1143 the shop hint
    private void drawShopScreen(Graphics graphics, int screenId) {
        if (caption != null) {
            drawHeaderBar(graphics, caption);
        } else {
            drawHeaderBar(graphics, player.resultText);
        }
        int x = 10;
        int y = 25;
        int width = ScreenWidth - 20;
        // Screen 1229 reserves space for its counter box below the list: two rows on screens at
        // least 320 tall, one row otherwise.
        int height = bottomLimit - 30 - rowHeight;
        if (screenId == 1229) {
            if (ScreenHeight >= 320) {
                height -= rowHeight << 1;
            } else {
                height -= rowHeight;
            }
        }
        drawTiledBarWithFlags(graphics, 10, 25, width, height, 0, 10);
        drawTiledBarWithFlags(graphics, 10, 25, width, height, 0, 1);
        x += 5;
        width -= 20;
        if (screenId == 1229) {
            drawTiledBar(graphics, 15, height + 25, width + 5, 55 + (rowHeight << 1), 0);
        } else {
            drawTiledBar(graphics, 15, height + 25, width + 5, 55, 0);
        }
        y += 5;
        height -= 10;
        Item2[] focusItems = null;
        int focusX = 0;
        int focusY = 0;
        int focusWidth = 0;
        int focusHeight = 0;
        int listCount = 0;
        if (itemList != null) {
            listCount = itemList.length;
        }
        int selected = drawItemGrid(graphics, cursor3, 15, 30, width, height, itemList, listCount, 2058598, 2, player.activeLevel, dirty2, false, false);
        if (itemList == null || itemList.length == 0) {
            String string = "";
            if (screenId == 1229) {
                string = "\u70b9\u51fb\u201c\u83dc\u5355\u201d-\u201c\u6dd8\u5b9d\u201d\u5373\u53ef\u5f00\u59cb\u6dd8\u5b9d\u3002\u6bcf\u6b21\u6dd8\u5b9d\u9700\u6d88\u8017\u4e00\u5b9a\u7684\u8d27\u5e01\u3002";
            }
            if (screenId == 1143) {
                string = "\u6682\u65f6\u7f3a\u8d27\uff0c\u656c\u8bf7\u671f\u5f85\uff01";
            }
            // The text height from the previous frame is passed in and the new one is stored back
            // for the next frame.
            ByteUtil.lastTextHeight = ByteUtil.drawWrapped(graphics, string, ByteUtil.lastTextHeight, 18, 33, width - 10, height, true, 20, 16773793, (byte)0, 0);
        }
        // A pick in the upper list moves focus there. dirty2 true means the upper list holds
        // focus, and the bag grid below is then drawn without focus.
        if (selected >= 0) {
            dirty2 = true;
            cursor3 = selected;
            focusItems = itemList;
            focusX = 15;
            focusY = 30;
            focusWidth = width;
            focusHeight = ScreenHeight;
        }
        if (screenId == 1143) {
            x -= 5;
            y = 30 + (height + 5);
            width += 20;
            height = 25;
            drawTiledBarWithFlags(graphics, 10, y, width, 25, 0, 2);
            graphics.setColor(0);
            // A tap across the hint row presses key 1, unless busy or touch is off.
            if (!busy && touchEnabled && GameCanvas.isTapIn(0, y + 5, ScreenWidth, y + rowHeight + 5)) {
                GameCanvas.setKeys(1);
            }
            ByteUtil.drawLabel(graphics, "\u6309\"0\"\u67e5\u770b\u8be6\u60c5", (int)centerX, y + 5, width, 17);
        } else if (screenId == 1229) {
            x -= 5;
            y = 30 + (height + 5);
            width += 20;
            height = rowHeight * 3;
            drawTiledBar(graphics, 10, y, width, height, 2);
            drawTiledBarWithFlags(graphics, 10, y, width, height, 0, 2);
            graphics.setColor(16773793);
            String string = "\u65e0\u9650";
            // A width of 0 shows the fixed text in place of the height count.
            if (cursor2.width != 0) {
                string = "" + cursor2.height;
            }
            int lineY = y + ByteUtil.drawLabel(graphics, "\u5269\u4f59\u6dd8\u5b9d\u6b21\u6570:" + string, (int)centerX, y + 5, width, 17);
            String string2 = "%G(" + cursor2.align + "," + cursor2.label + ")";
            ByteUtil.drawLabel(graphics, "\u6bcf\u6b21\u6dd8\u5b9d\u6d88\u8017:" + string2, (int)centerX, lineY + 5, width, 17);
        }
        int listTop = y + height;
        int listHeight = ScreenHeight - listTop - 30;
        int headerHeight = drawOptionList(graphics, x, listTop, width, listHeight, itemCategories, null, !dirty2, false, false);
        int gridY = listTop + headerHeight;
        int gridHeight = listHeight - (headerHeight + 4);
        Item2[] bagSelection = drawSlotGrid(graphics, x + 5, gridY + 2, width - 20, gridHeight, player.activeLevel);
        // The bag grid takes the focus frame only while the upper list does not hold it.
        if (!dirty2 && bagSelection != null) {
            focusItems = bagSelection;
            focusX = x + 5;
            focusY = gridY + 2;
            focusWidth = width - 20;
            focusHeight = gridHeight - 60;
        }
        x += 50;
        drawValue(graphics, x, gridY + gridHeight, 0L, borderStyle, 4, true);
        drawSprites(graphics, focusItems, cursor3, focusX, focusY, focusWidth, focusHeight, dirty2 ? (byte)2 : (byte)1, borderStyle, false, false);
        // Drawn last so the busy overlay covers the whole screen.
        if (busy) {
            paintItems(graphics, -1, -1);
        }
    }

    /**
     * The warehouse page is drawn above the bag, and each half takes about half the height left
     * after the header and footer.
     */
    private void drawWarehouse(Graphics graphics) {
        drawFooterBar(graphics, "\u4ed3\u5e93");
        int panelWidth = ScreenWidth - 20;
        // The shift binds after the subtraction, so this is half of (ScreenHeight - 60), less 13.
        // For example, 320 gives 130 - 13 = 117.
        int panelHeight = (ScreenHeight - 60 >> 1) - 13;
        Item2[] focusItems = null;
        int focusX = 0;
        int focusY = 0;
        int focusWidth = 0;
        int focusHeight = 0;
        int gridTop = 25 + drawOptionList(graphics, 10, 25, panelWidth, panelHeight + 20, itemCategories, null, dirty2, true, false);
        int level = player.activeLevel;
        int gridHeight = panelHeight - 30;
        int gridWidth = panelWidth - 20;
        int gridY = gridTop + 2;
        int selected;
        Item2[] storageSelection;
        if ((selected = drawItemGrid(graphics, cursor3, 15, gridY, gridWidth, gridHeight, player.storageItems[storagePage], player.storageCounts[storagePage], 1, 1, level, dirty2 && !storageBlocked,
                true, false)) >= 0) {
            dirty2 = true;
            cursor3 = selected;
            storageSelection = player.storageItems[storagePage];
        } else {
            storageSelection = null;
        }
        if (storageSelection != null) {
            focusItems = storageSelection;
            focusX = 10;
            focusY = gridTop;
            focusWidth = panelWidth;
            focusHeight = panelHeight;
        }
        int bagTop = 25 + (panelHeight + 5);
        graphics.setColor(16773793);
        drawGroupedValue(graphics, 20, bagTop - 10, player.syncStamp);
        bagTop += 15;
        int bagHeight = ScreenHeight - 25 - bagTop;
        int bagGridTop = bagTop + drawOptionList(graphics, 10, bagTop, panelWidth, bagHeight, itemCategories, null, !dirty2, false, false);
        Item2[] bagSelection = drawSlotGrid(graphics, 15, bagGridTop + 2, panelWidth - 20, bagHeight - 50, player.activeLevel);
        // The warehouse selection wins over the bag selection when both exist.
        if (focusItems == null && bagSelection != null) {
            focusItems = bagSelection;
            focusX = 15;
            focusY = bagGridTop + 2;
            focusWidth = panelWidth - 20;
            focusHeight = bagHeight - 60;
        }
        drawGroupedValue(graphics, 15, bagGridTop + (bagHeight - 50), (long)player.money);
        drawSprites(graphics, focusItems, cursor3, focusX, focusY, focusWidth, focusHeight, (byte)0, (byte)0, false, false);
        String string = "*\u53f7\u5207\u6362\u4ed3\u5e93\u548c\u80cc\u5305\uff01";
        int iconSpace = spriteSheet.images[39].getWidth() + 10;
        int hintWidth;
        // Caps the hint so it leaves room for the icon width plus 10 on each side. For example, an
        // icon 20 wide on a 240-wide screen allows at most 240 - 60 - 10 = 170.
        if ((hintWidth = ByteUtil.measureText(string)) > ScreenWidth - (iconSpace << 1) - 10) {
            hintWidth = ScreenWidth - (iconSpace << 1) - 10;
        }
        // Anchor 36 is BOTTOM|LEFT, so the hint sits on the line 5 pixels above the screen bottom.
        ByteUtil.lastTextHeight = ByteUtil.drawTextBox(graphics, string, centerX - hintWidth / 2, ScreenHeight - 5, ByteUtil.lastTextHeight, hintWidth, true, 36, 16773793, (byte)0, 0);
        if (busy) {
            paintItems(graphics, -1, -1);
        }
    }

    /**
     * Two fixed slots at y 30 and 160: the upper one at cursor3 0, the lower one at cursor3 1. A
     * tap selects a slot, or confirms it if it is already selected.
     */
    private void drawInheritPanel(Graphics graphics) {
        drawFooterBar(graphics, "\u88c5\u5907\u7ee7\u627f");
        int panelWidth = ScreenWidth - 20;
        drawTiledBar(graphics, 10, 30, panelWidth, 110, 1);
        drawTiledBarWithFlags(graphics, 10, 30, panelWidth, 110, 0, 1);
        ByteUtil.drawLabel(graphics, "\u732e\u51fa\u88c5\u5907\uff1a", centerX - 10, 40, 0, 24);
        int slotWidth = spriteSheet.images[50].getWidth();
        int slotX = centerX - (slotWidth >> 1);
        spriteSheet.drawFrame(graphics, 50, slotX, 38, 0);
        // The first tap on a slot only selects it. A tap on the slot that is already selected
        // sends key 4096.
        if (!busy && touchEnabled && GameCanvas.isTapIn(slotX, 38, slotX + slotWidth, slotWidth + 38)) {
            if (cursor3 == 0) {
                GameCanvas.setKeys(4096);
            }
            cursor3 = 0;
        }
        if (cursorIcon != null) {
            cursorIcon.drawIcon(graphics, centerX - 1, 42, 17, false, false);
            ByteUtil.drawLabel(graphics, "\u5f3a\u5316\uff1a" + cursorIcon.enhanceLevel, (int)centerX, slotWidth + 40, 0, 17);
            ByteUtil.drawLabel(graphics, "\u70bc\u5316\uff1a" + cursorIcon.refineLevel, (int)centerX, 40 + rowHeight + slotWidth, 0, 17);
        } else {
            drawLabeledIcon(graphics, -1, centerX, 40, 17);
        }
        if (cursor3 == 0) {
            cursor.drawCursor(graphics, 13, frameCount, centerX - slotWidth / 2 + 2, 40);
            if (cursorIcon != null) {
                cursorIcon.drawTooltip(graphics, slotX + slotWidth, 60, 0, 0, panelWidth, 110, (byte)0, (byte)0, false);
            }
        }
        int lowerWidth = ScreenWidth - 20;
        drawTiledBar(graphics, 10, 160, lowerWidth, 110, 1);
        drawTiledBarWithFlags(graphics, 10, 160, lowerWidth, 110, 0, 1);
        graphics.setColor(16773793);
        ByteUtil.drawLabel(graphics, "\u7ee7\u627f\u88c5\u5907\uff1a", centerX - 10, 170, 0, 24);
        int lowerSlotWidth = spriteSheet.images[50].getWidth();
        int lowerSlotX = centerX - (lowerSlotWidth >> 1);
        spriteSheet.drawFrame(graphics, 50, lowerSlotX, 168, 0);
        // Same two-step tap as the upper slot, for index 1.
        if (!busy && touchEnabled && GameCanvas.isTapIn(lowerSlotX, 168, lowerSlotX + lowerSlotWidth, lowerSlotWidth + 168)) {
            if (1 == cursor3) {
                GameCanvas.setKeys(4096);
            }
            cursor3 = 1;
        }
        if (hoverItem != null) {
            hoverItem.drawIcon(graphics, centerX - 1, 172, 17, false, false);
            ByteUtil.drawLabel(graphics, "\u5f3a\u5316\uff1a" + hoverItem.enhanceLevel, (int)centerX, lowerSlotWidth + 170, 0, 17);
            ByteUtil.drawLabel(graphics, "\u70bc\u5316\uff1a" + hoverItem.refineLevel, (int)centerX, 170 + rowHeight + lowerSlotWidth, 0, 17);
        } else {
            drawLabeledIcon(graphics, -1, centerX, 170, 17);
        }
        if (cursor3 == 1) {
            cursor.drawCursor(graphics, 13, frameCount, centerX - lowerSlotWidth / 2 + 2, 170);
            if (hoverItem != null) {
                hoverItem.drawTooltip(graphics, lowerSlotX + lowerSlotWidth, 190, 0, 0, lowerWidth, 280, (byte)0, (byte)0, false);
            }
        }
        if (busy) {
            paintMenu(graphics);
        }
    }

    /**
     * Screen 1152 or 1156 picks the title and level label. Any other id draws the panel without
     * them.
     */
    private void drawRefine(Graphics graphics, int screenId) {
        if (screenId == 1152) {
            drawFooterBar(graphics, "\u5f3a\u5316\u88c5\u5907");
        } else if (screenId == 1156) {
            drawFooterBar(graphics, "\u70bc\u5316\u88c5\u5907");
        }
        int edgeWidth = spriteSheet.images[94].getWidth();
        int tileWidth = spriteSheet.images[95].getWidth();
        // The title bar is two end pieces plus one tile at minimum. It widens to the item name
        // plus both ends when the name is longer.
        int titleWidth = (edgeWidth << 1) + tileWidth;
        int titleHeight = spriteSheet.images[95].getHeight();
        int nameWidth = 0;
        if (item != null) {
            nameWidth = ByteUtil.measureText(item.label) + (edgeWidth << 1);
        }
        if (nameWidth > titleWidth) {
            titleWidth = nameWidth;
        }
        int titleLeft = centerX - (titleWidth >> 1);
        spriteSheet.drawFrame(graphics, 94, titleLeft, 30, 0);
        spriteSheet.drawFrameAnchored(graphics, 94, titleLeft + titleWidth, 30, 24, 4);
        for (int tileX = titleLeft + edgeWidth; tileX <= centerX + (titleWidth >> 1) - edgeWidth - tileWidth; tileX += tileWidth) {
            spriteSheet.drawFrame(graphics, 95, tileX, 30, 0);
        }
        // The last tile is anchored to the right end piece, closing any gap the whole-tile loop
        // leaves.
        spriteSheet.drawFrameAnchored(graphics, 95, centerX + (titleWidth >> 1) - edgeWidth, 30, 24, 0);
        item.drawName(graphics, centerX, 31, 0, 17, false);
        int rowY = 30 + (titleHeight + 3);
        int arrowWidth = spriteSheet.images[50].getWidth();
        spriteSheet.drawFrameAnchored(graphics, 50, centerX, rowY, 17, 0);
        if (item2 != null) {
            int levelX = centerX + arrowWidth;
            // On screens at most 240 tall, the level text moves 7 pixels left.
            if (ScreenHeight <= 240) {
                levelX -= 7;
            }
            if (screenId == 1152) {
                // The colour tag is built at run time. toHexString gives lowercase digits with no
                // leading zeros.
                ByteUtil.drawText(graphics, "<wcl=\"0x" + Integer.toHexString(59091) + "\">\u5f3a\u5316\uff1a</w>" + item2.mode + "/" + item2.level, levelX, rowY, 0);
            } else if (screenId == 1156) {
                ByteUtil.drawText(graphics, "<wcl=\"0x" + Integer.toHexString(59091) + "\">\u70bc\u5316\uff1a</w>" + item2.mode + "/" + item2.level, levelX, rowY, 0);
            }
        }
        int panelY = rowY + (item.drawIcon(graphics, centerX, rowY + 4, 17, false, false) + 10);
        int fixedLayout = 0;
        // Narrow and 240-tall screens use a fixed clip window and slider. With fixedLayout set,
        // descHeight follows the drawn text height instead of the space left on screen.
        if (ScreenWidth <= 176) {
            clipHeight = 110;
            sliderHeight = clipHeight - 25;
            fixedLayout = 1;
        } else if (ScreenHeight == 240) {
            clipHeight = 125;
            sliderHeight = clipHeight - 10;
            fixedLayout = 1;
        }
        int clipTop = panelY;
        // The panel's top is captured only on the first draw or while the scroll page is 0. On
        // other pages the earlier value is kept, so the lower boxes keep their position.
        if (this.panelTop == 0 || pageIndex4 == 0) {
            this.panelTop = panelY;
        }
        int panelTop = this.panelTop;
        // Only screens shorter than 320 clip the panel to a fixed window. The clip is reset
        // further down before the slider is drawn, so neither the slider nor the next frame is cut
        // off.
        if (ScreenHeight < 320) {
            graphics.setClip(0, clipTop, ScreenWidth, clipHeight);
        }
        Item2 material = null;
        Item2 owned = null;
        int ownedCount = 0;
        if (item2 != null && item2.materials != null) {
            material = item2.materials[0];
            if ((owned = player.findSlotByType(material.uid, -1)) != null) {
                ownedCount = player.countSlotsOfType(owned);
            }
        }
        int boxWidth = ScreenWidth - 30;
        drawTiledBar(graphics, 15, panelTop, boxWidth, 55, 7);
        drawTiledBarWithFlags(graphics, 15, panelTop, boxWidth, 55, 0, 1);
        panelTop += 5;
        drawItemSlotBar(graphics, 45, panelTop, boxWidth - 40);
        if (material != null) {
            if (owned != null) {
                material.drawName(graphics, 50, panelTop, 0, 0, false);
            } else {
                material.drawName(graphics, 50, panelTop, 0, 0, false);
            }
            int labelWidth = ByteUtil.measureText(material.label);
            ByteUtil.drawText(graphics, ownedCount + "/" + material.count, labelWidth + 55, panelTop, 0);
            material.drawIcon(graphics, 20, panelTop + 2, 20, false, false);
            // Cleared so the second material row starts from nothing. With only one material, that
            // row stays empty and its count does not carry over.
            material = null;
            ownedCount = 0;
        }
        panelTop += 25;
        if (item2 != null && item2.materials != null && item2.materials.length > 1) {
            material = item2.materials[1];
            Item2 ownedSecond;
            // Sums the stacks of every bag slot whose uid matches the found slot, unlike the first
            // material, which uses countSlotsOfType.
            if ((ownedSecond = player.findSlotByType(material.uid, -1)) != null) {
                for (int bag = 0; bag < player.bags.length; bag++) {
                    for (int slot = 0; slot < player.bags[bag].length; slot++) {
                        if (player.bags[bag][slot] != null && player.bags[bag][slot].uid == ownedSecond.uid) {
                            ownedCount += player.bags[bag][slot].count;
                        }
                    }
                }
            }
        }
        drawItemSlotBar(graphics, 45, panelTop, boxWidth - 40);
        if (material != null) {
            material.drawName(graphics, 50, panelTop, 0, 0, false);
            int labelWidth = ByteUtil.measureText(material.label);
            ByteUtil.drawText(graphics, ownedCount + "/" + material.count, labelWidth + 55, panelTop, 0);
            material.drawIcon(graphics, 20, panelTop + 2, 20, false, false);
        }
        panelTop += 28;
        int extraWidth = ScreenWidth - 30;
        drawTiledBar(graphics, 15, panelTop, extraWidth, 25, 7);
        drawTiledBarWithFlags(graphics, 15, panelTop, extraWidth, 25, 0, 1);
        panelTop += 3;
        Item2 extra;
        if ((extra = this.extraItem) != null) {
            extra.drawName(graphics, 50, panelTop, 0, 0, false);
            graphics.drawString("" + extraItemCount, 50 + ByteUtil.measureText(extra.label) + 3, panelTop, 0);
            extra.drawIcon(graphics, 20, panelTop + 2, 20, false, false);
        }
        panelTop += 20;
        String string = null;
        if (item2 != null && item2.label != null) {
            string = item2.label;
        }
        if (string != null) {
            ByteUtil.drawLabel(graphics, "\u6210\u529f\u7387\uff1a" + string, 20, panelTop, 0, 20);
        } else {
            ByteUtil.drawLabel(graphics, "\u6210\u529f\u7387\uff1a", 20, panelTop, 0, 20);
        }
        int cost = 0;
        byte costType = 0;
        if (item2 != null) {
            cost = item2.cost;
            costType = item2.costType;
        }
        // The cost is right-aligned to the box's right edge. The label is then anchored TOP|RIGHT
        // (24) at the cost's left edge.
        int costWidth = measurePaletteText((long)cost, costType);
        drawValue(graphics, extraWidth + 15 - costWidth, panelTop, cost, costType, 4, false);
        ByteUtil.drawLabel(graphics, "\u9700\u8981: ", extraWidth + 15 - costWidth, panelTop, 0, 24);
        int descTop = panelTop + rowHeight;
        ByteUtil.drawText(graphics, "\u4e0b\u4e00\u7b49\u7ea7\u5c5e\u6027\uff1a", 20, descTop, 0);
        descTop += 20;
        if (fixedLayout == 0) {
            // Rounds the free height down to whole rows. For example, ScreenHeight 320, descTop
            // 200 and rowHeight 25 give 70/25*25 = 50.
            descHeight = (ScreenHeight - descTop - 50) / rowHeight * rowHeight;
        }
        int descBoxHeight = descHeight + 10;
        int descWidth = ScreenWidth - 30;
        drawTiledBar(graphics, 15, descTop, descWidth, descBoxHeight, 1394498);
        drawTiledBarWithFlags(graphics, 15, descTop, descWidth, descBoxHeight, 0, 1);
        if (descText != null && itemCounts[0] > 0) {
            // The up arrow shows unless cursor3 is at 0, and the down arrow unless it is at the
            // last scroll step. A tap on an arrow sends its key and skips drawing it for that
            // frame.
            if (cursor3 != 0) {
                if (!busy && GameCanvas.isTapIn(centerX - 5, descTop, centerX - 5 + 10, descTop + 10)) {
                    GameCanvas.setKeys(16384);
                } else {
                    spriteSheet.drawFrame(graphics, 57, centerX - 5, descTop, 0);
                }
            }
            if (cursor3 != itemCounts[0] - 1) {
                if (!busy && GameCanvas.isTapIn(centerX - 5, descTop + descBoxHeight - 5, centerX - 5 + 10, descTop + descBoxHeight - 5 + 10)) {
                    GameCanvas.setKeys(131072);
                } else {
                    spriteSheet.drawFrame(graphics, 57, centerX - 5, descTop + descBoxHeight - 5, 2);
                }
            }
        }
        descTop += 3;
        ByteUtil.textColor = 16773793;
        // cursor3 doubles as the scroll position here: the paragraph is offset by cursor3 whole
        // rows. Only the low 16 bits of the return value are taken as the text height.
        int textHeight = 0xFFFF & ByteUtil.drawParagraph(graphics, descText, 20, descTop, descWidth - 10, cursor3 * rowHeight, descHeight, 0);
        if (fixedLayout != 0) {
            descHeight = textHeight;
        }
        // Counts the rows of description text that do not fit, rounded up, so it is the number of
        // scroll steps. For example, textHeight 120, descHeight 75 and rowHeight 25 give
        // (120+25-75-1)/25 = 2. When the text fits, the result is 0 or negative and the arrows
        // above are not drawn.
        itemCounts[0] = (textHeight + rowHeight - descHeight - 1) / rowHeight;
        int bottomY = descTop + descBoxHeight;
        // A cost type of 0 shows the player's money. Any other type shows the balance for that
        // type.
        if (costType == 0) {
            drawGroupedValue(graphics, ScreenWidth >> 2, bottomY, (long)player.money);
        } else {
            drawValue(graphics, ScreenWidth >> 2, bottomY, 0L, costType, 4, true);
        }
        if (busy) {
            paintMenu(graphics);
        }
        graphics.setClip(0, 0, ScreenWidth, ScreenHeight);
        if (fixedLayout != 0) {
            // Rounded-up number of row steps by which the content overruns the clip window. For
            // example, descBoxHeight 60, rowHeight 25 and clipHeight 110 give (150+85-110+24)/25 =
            // 5.
            pageCount = (150 + (descBoxHeight + rowHeight) - clipHeight + rowHeight - 1) / rowHeight;
            drawSlider(graphics, pageIndex4, pageCount, ScreenWidth - 12, clipTop + 5, sliderHeight, 0);
        }
    }

}
