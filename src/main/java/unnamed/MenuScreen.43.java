package unnamed;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 /**
  * Menu canvas whose layout values, text tables and message queues are static, so they are shared
  * by every instance.
  */
 public final class MenuScreen extends BaseCanvas implements Runnable   {
    public static int dialogState = 0;
    public static String confirmText = "";
    public static String titleText = "";

    public static boolean isDirty = false;
    public static boolean isBusy = true;
    public static int closeTimer = 0;

      /** color mode: auto reverse */
    public static byte[] autoReverseTable = {0, 0, 0, 0, 1, 1, 1, 1};
    public static String BUILD;

    public static int counter = 0;
    public static int totalLength = 50000;

    public static Thread workerThread;

    /** 窗口宽度 */
    public static short screenWidth;
    /** 窗口高度 */
    public static short screenHeight;

    /** 窗口中央的点X值 */
    public static short centerX;
    public static short itemLength;

    public static Font currentFont = null;
    public static int charWidth = 20;
    public static int lineHeight = 25;

    public static String[] wordNameList1 = null;
    public static byte[] wordIdList1 = null;
		
    public static String[] wordNameList2 = null;
    public static byte[] deptIdList2 = null;

    public static String[] wordNameList3 = null;
    public static byte[] senderIdList3 = null;
    			
    public static String[] nickNameList4 = null;
    public static byte[] friendIdList4 = null;

    public static String[] itemText5 = null;
    public static byte[] rewardIdList5 = null;
   
    public static String[] titleList6 = null;
    public static byte[] titleList6_b = null;

    public static int contentHeight = 290;

    public static SpriteSheet fonts;

    private static SpriteSheet buttonSheet;

    public static SpriteSheet iconSheet;

    public static SpriteSheet uiSheet;

    public Panel panel = null;

    /** 界面资源的Id */
    public int resourceId;

    /** 上一次按下的虚拟按键码 */
    public static byte lastKey = 0;

    public int selectedIndex = 0;

    /** 箭头的X坐标 */
    private static short clipX = 0;

    /** 箭头的Y坐标 */
    private static short clipY = 0;

    public byte UIType = 0;

    public static int tickCount = 0;

    private static PacketHandler packetHandler;

    /** 贴图资源管理器 */
    private SpriteSheet paintLet = null;

    public int[] rowIds = null;
    public String[] rowNames = null;
    public byte[] rowTypes = null;
    public byte[] rowStates = null;
    public byte[] rowLevels = null;
    public byte[] rowColors = null;
    public byte[] rowFlags = null;
    public short[] rowIcons = null;
    public short[] rowCounts = null;
    public long[] rowTimes = null;

    public Panel subPanel = null;

    /**
     * Chained assignment: barY becomes contentHeight (290), and both effectY and dialogTop become
     * 260. It reads contentHeight during static initialization, so contentHeight must stay
     * declared above this line or it is read as 0.
     */
    public static int dialogTop = MenuScreen.effectY = (MenuScreen.barY = MenuScreen.contentHeight) - 30;

    private HudElement clipLabel = null;

    public HudElement hoverItem = null;

    private static DataList actionList;
    private static DataList effectsTop;
    private static DataList effectsMiddle;
    private static DataList noticeList;
    public static DataList effects;
    private static DataList mapOverlay;
    private DataList effectsOverlay;

    public static Image background = null;
    public static Image what = null;

    public short[] iconIds;
    public byte[] iconFlags;
    public String[] cardNames;
    public int[] cardIds;
    public String[] cardTexts;

    private static byte[] categoryIndex = { 100, 1, 0, 5, 2, 7, 10, 10, 4, 9, 6, 8, 3, 11 };

    private static byte[] mapTableB = { 2, 1, 4, 12, 8, 3, 10, 5, 11, 9, 7, 13 };

	 public static Screen homeScreen = null;

    public long recordStamp;

    private static Hashtable cache = null;  

    public long languageStamp;

    /**
     * Draws a framed box built from the border frames of a sprite sheet.
     *
     * @param graphics the graphics
     * @param x the anchor x
     * @param y the anchor y
     * @param width the width of the box
     * @param height the height of the box
     * @param anchor the anchor flags
     * @param style the border style
     * @param arrowAnchor where the arrow of a style 11 box is drawn, 0 for none
     */
    public static void drawBorderBox(Graphics graphics, int x, int y, int width, int height, int anchor, int style, int arrowAnchor) {
        SpriteSheet sheet = buttonSheet;
        int left = x;
        int top = y;
        // Anchor bits follow the MIDP Graphics constants. RIGHT (8) and HCENTER (1) shift the box
        // left, and BOTTOM (0x20) and VCENTER (2) shift it up. Any other value is treated as
        // top-left.
        if ((anchor & 8) != 0) {
            left = x - width;
        } else if ((anchor & 1) != 0) {
            left = x - width / 2;
        }
        if ((anchor & 0x20) != 0) {
            top = y - height;
        } else if ((anchor & 2) != 0) {
            top = y - height / 2;
        }
        int topFrame = 0;
        int bottomFrame = 0;
        int bottomCornerFrame = 0;
        int topCornerFrame = 0;
        int sideFrame = 0;
        int arrowFrame = 0;
        switch (style) {
            case 0:
                topFrame = 1;
                bottomFrame = 0;
                bottomCornerFrame = 2;
                topCornerFrame = 3;
                sideFrame = 4;
                break;
            case 1:
                topFrame = 6;
                bottomFrame = 5;
                bottomCornerFrame = 7;
                topCornerFrame = 8;
                sideFrame = 9;
                break;
            case 2:
                topFrame = 11;
                bottomFrame = 10;
                bottomCornerFrame = 12;
                topCornerFrame = 13;
                sideFrame = 14;
                break;
            case 3:
                topFrame = 16;
                bottomFrame = 15;
                bottomCornerFrame = 17;
                topCornerFrame = 18;
                sideFrame = 19;
                break;
            case 4:
                topFrame = 21;
                bottomFrame = 20;
                bottomCornerFrame = 22;
                topCornerFrame = 23;
                sideFrame = 24;
                break;
            case 7:
                // Styles 7, 9 and 10 draw from the fonts sheet instead of buttonSheet. Styles 9
                // and 10 repeat a single frame for every piece.
                sheet = fonts;
                topFrame = 133;
                bottomFrame = 132;
                bottomCornerFrame = 134;
                topCornerFrame = 135;
                sideFrame = 136;
                break;
            case 9:
                sheet = fonts;
                topFrame = 2;
                bottomFrame = 2;
                bottomCornerFrame = 2;
                topCornerFrame = 2;
                sideFrame = 2;
                break;
            case 10:
                sheet = fonts;
                topFrame = 8;
                bottomFrame = 8;
                bottomCornerFrame = 8;
                topCornerFrame = 8;
                sideFrame = 8;
                break;
            case 11:
                topFrame = 28;
                bottomFrame = 28;
                sideFrame = 26;
                topCornerFrame = 25;
                bottomCornerFrame = 25;
                arrowFrame = 27;
                break;
            default:
                break;
        }
        int edgeWidth = sheet.frames[topFrame].getWidth();
        int edgeHeight = sheet.frames[bottomFrame].getHeight();
        int sideWidth = sheet.frames[sideFrame].getWidth();
        int sideHeight = sheet.frames[sideFrame].getHeight();
        boolean clipped = false;
        // a box smaller than its border pieces is clipped to its own area
        if (height < edgeHeight + sideHeight || width < edgeWidth + sideWidth) {
            clipped = true;
            graphics.setClip(left, top, width, height);
        }
        // Ceiling division of the span between the two sides. With width 90, sides 10 and edge
        // pieces 16: (90 - 20 + 15) / 16 = 5 pieces.
        int columns = (width - (sideWidth << 1) + edgeWidth - 1) / edgeWidth;
        // This is the same ceiling count for the side pieces between the top and bottom edges. The
        // loop below draws all but one, and the last is pinned just above the bottom edge.
        int rows = (height - (edgeHeight << 1) + sideHeight - 1) / sideHeight;
        int edgeX = left + sideWidth;
        int edgeY = top;
        // All pieces but the last are drawn from the left. The last is pinned against the right
        // side, so it may overlap its neighbour but never runs past the corner. With the numbers
        // above, four pieces start at left+10 to left+58 and the last starts at left+64.
        while (--columns > 0) {
            sheet.drawFrame(graphics, topFrame, edgeX, edgeY, 0);
            sheet.drawFrame(graphics, bottomFrame, edgeX, edgeY + height - edgeHeight, 0);
            edgeX += edgeWidth;
        }
        int lastEdgeX = left + width - edgeWidth - sideWidth;
        sheet.drawFrame(graphics, topFrame, lastEdgeX, top, 0);
        sheet.drawFrame(graphics, bottomFrame, lastEdgeX, top + height - edgeHeight, 0);
        int sideX = left;
        int sideY = top + edgeHeight;
        while (--rows > 0) {
            sheet.drawFrame(graphics, sideFrame, sideX, sideY, 4);
            sheet.drawFrame(graphics, sideFrame, sideX + width - sideWidth, sideY, 0);
            sideY += sideHeight;
        }
        int lastSideY = top + height - sideHeight - edgeHeight;
        sheet.drawFrame(graphics, sideFrame, left, lastSideY, 4);
        sheet.drawFrame(graphics, sideFrame, left + width - sideWidth, lastSideY, 0);
        int cornerWidth = sheet.frames[topCornerFrame].getWidth();
        int cornerHeight = sheet.frames[bottomCornerFrame].getHeight();
        // Styles below 11 mirror the left corners with transform 4. Style 11 uses one corner frame
        // for all four corners, told apart only by the transform passed to drawFrame.
        if (style < 11) {
            sheet.drawFrame(graphics, topCornerFrame, left, top, 4);
            sheet.drawFrame(graphics, topCornerFrame, left + width - cornerWidth, top, 0);
            sheet.drawFrame(graphics, bottomCornerFrame, left, top + height - cornerHeight, 4);
            sheet.drawFrame(graphics, bottomCornerFrame, left + width - cornerWidth, top + height - cornerHeight, 0);
        } else {
            sheet.drawFrame(graphics, topCornerFrame, left, top, 0);
            sheet.drawFrame(graphics, topCornerFrame, left + width - cornerWidth, top, 4);
            sheet.drawFrame(graphics, bottomCornerFrame, left, top + height - cornerHeight, 2);
            sheet.drawFrame(graphics, bottomCornerFrame, left + width - cornerWidth, top + height - cornerHeight, 6);
            // arrowAnchor values are MIDP anchor pairs: 20 TOP|LEFT, 36 BOTTOM|LEFT, 40
            // BOTTOM|RIGHT, 24 TOP|RIGHT, 17 TOP|HCENTER, 33 BOTTOM|HCENTER, 6 VCENTER|LEFT and 10
            // VCENTER|RIGHT. Any other value draws no arrow.
            if (arrowAnchor != 0) {
                if (arrowAnchor == 20) {
                    sheet.drawFrame(graphics, arrowFrame, left + 3, top - 3, 4);
                } else if (arrowAnchor == 36) {
                    sheet.drawFrame(graphics, arrowFrame, left + 3, top + height - 3, 6);
                } else if (arrowAnchor == 40) {
                    sheet.drawFrame(graphics, arrowFrame, left + width - 12, top + height - 3, 2);
                } else if (arrowAnchor == 24) {
                    sheet.drawFrame(graphics, arrowFrame, left + width - 12, top - 3, 0);
                } else if (arrowAnchor == 17) {
                    // Centred arrows follow clipX while it lies inside the box, short of its last
                    // 12 px. Otherwise they sit near the middle. Anchors 6 and 10 follow clipY in
                    // the same way.
                    if (clipX > left && clipX < left + width - 12) {
                        sheet.drawFrame(graphics, arrowFrame, clipX, top - 5, 0);
                    } else {
                        sheet.drawFrame(graphics, arrowFrame, left + (width >> 1) - 15, top - 5, 0);
                    }
                } else if (arrowAnchor == 33) {
                    if (clipX > left && clipX < left + width - 12) {
                        sheet.drawFrame(graphics, arrowFrame, clipX, top + height - 3, 2);
                    } else {
                        sheet.drawFrame(graphics, arrowFrame, left + (width >> 1) - 15, top + height - 3, 2);
                    }
                } else if (arrowAnchor == 6) {
                    if (clipY > top && clipY < top + height - 3) {
                        sheet.drawFrame(graphics, arrowFrame, left - 2, clipY, 4);
                    } else {
                        sheet.drawFrame(graphics, arrowFrame, left - 2, top + height / 2 - 3, 6);
                    }
                } else if (arrowAnchor == 10) {
                    if (clipY > top && clipY < top + height - 3) {
                        sheet.drawFrame(graphics, arrowFrame, left + width - 5, clipY, 0);
                    } else {
                        sheet.drawFrame(graphics, arrowFrame, left + width - 12, top + height / 2 - 3, 6);
                    }
                }
            }
        }
        // The clip is reset to the whole screen, not to any clip the caller had set.
        if (clipped) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    private boolean loadResourceSheet() {
        // Replaces any earlier sheet before loading. The result is whatever load reports.
        paintLet = new SpriteSheet();
        InputStream stream = ResourceLoader.openStream(resourceId);
        return paintLet.load(stream, 0, true, SpriteSheet.loadMode, false, null);
    }

    /**
     * Get a text of the item that code is same as given.
     * 
     * @param type the type of string table
     * @param code the code or cardId
     * @param isDesc whether is description
     * @return the text
     */
    public static String getText(byte type, int code, boolean isDesc) {
        // Linear search over parallel id and text arrays. Returns null when a list is unset or no
        // id matches. Ids are signed bytes, so only codes from -128 to 127 can match, and code 200
        // never does.
        switch (type) {
            case 1:
                for (int i = 0; wordIdList1 != null && i < wordIdList1.length; i++) {
                    if (code == wordIdList1[i]) {
                        return wordNameList1[i];
                    }
                }
                break;
            case 2:
                for (int i = 0; deptIdList2 != null && i < deptIdList2.length; i++) {
                    if (code == deptIdList2[i]) {
                        // "name|description"; without a separator both parts are the whole text
                        String entry = wordNameList2[i];
                        int separator = entry.indexOf('|');
                        String name;
                        String desc;
                        if (separator != -1) {
                            name = entry.substring(0, separator);
                            desc = entry.substring(separator + 1, entry.length());
                        } else {
                            name = entry;
                            desc = entry;
                        }
                        // isDesc only has an effect for type 2.
                        if (isDesc) {
                            return desc;
                        }
                        return name;
                    }
                }
                break;
            case 3:
                for (int i = 0; senderIdList3 != null && i < senderIdList3.length; i++) {
                    if (code == senderIdList3[i]) {
                        return wordNameList3[i];
                    }
                }
                break;
            case 4:
                for (int i = 0; friendIdList4 != null && i < friendIdList4.length; i++) {
                    if (code == friendIdList4[i]) {
                        return nickNameList4[i];
                    }
                }
                break;
            case 5:
                for (int i = 0; rewardIdList5 != null && i < rewardIdList5.length; i++) {
                    if (code == rewardIdList5[i]) {
                        return itemText5[i];
                    }
                }
                break;
            case 6:
                for (int i = 0; titleList6_b != null && i < titleList6_b.length; i++) {
                    if (code == titleList6_b[i]) {
                        return titleList6[i];
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    private void clearCardData() {
        iconIds = null;
        iconFlags = null;
        cardNames = null;
        cardIds = null;
        cardTexts = null;
    }

    private void clearRowData() {
        rowIds = null;
        rowNames = null;
        rowTypes = null;
        rowStates = null;
        rowLevels = null;
        rowColors = null;
        rowFlags = null;
        rowIcons = null;
        rowCounts = null;
        rowTimes = null;
    }

    public final void addMenuItem(String text, byte action, int ib) {

    	addMenuItemFull(text,  action,  ib, 0, 0,0);
    }

    /**
     * 向显示队列压进一项目,包含一些其他信息
     *
     * @param text
     *            text
     * @param action
     *            action id
     */
    public final void addMenuItemFull(String text, byte action, int ib, int ic, int id, int color) {
        HudElement item = new HudElement();
        int x = 0;
        item.kind = action;
        item.text = text;
        
       // The first switch sets placement and lifetime per kind, and the second chooses the queue.
       // Kinds absent from the first switch, such as 3, keep zero geometry.
       switch (item.kind) {
        case 1:
        case 2:
        case 5:
        case 6:
        case 11:
            item.centerX = centerX;
            item.centerY = itemLength;
            // The item is four fifths of the screen wide, so 240 gives 192. Text is wrapped 20 px
            // narrower and gets 10 px of padding, capped at contentHeight - 20 (270 by default).
            item.width = (screenWidth << 2) / 5;
			int h = ByteUtil.getTextHeight(item.text, item.width - 20) + 10;
			if (h > contentHeight - 20)
			     h = contentHeight - 20;
			item.height = h;
			// Kinds 2 and 5 default to 5000 unless ib is nonzero. The other kinds in this group
			// get -1.
			if (item.kind == 5 || item.kind == 2) {
				item.trimWidth = 5000;
				if (ib != 0) {
					item.trimWidth = ib;
				}
			} else {
				item.trimWidth = -1;
			}
            break;
        case 4:
            item.centerX = screenWidth;
            item.centerY = 40;
            // The strip is black at alpha 0xaa and is built only when alphaSupport is nonzero. It
            // is built once and shared through the static field, so later screen or font changes
            // do not resize it.
            if (what == null && ByteUtil.alphaSupport != 0) {
                final int[] rgb = new int[screenWidth * lineHeight];
                for (int i = rgb.length; --i >= 0;) {
                    rgb[i] = 0xaa000000;
                }
                what = Image.createRGBImage(rgb, screenWidth, lineHeight, true);
            }
            break;
        case 20:
            if (x == 0) {
                item.centerX = centerX;
            } else {
                item.centerX = x;
            }
            if (id == 0) {
                item.centerY =screenHeight / 3;
            } else {
                item.centerY = id;
            }
            item.trimWidth = ib;
          	break;
        case 36:
            item.centerX = screenWidth;
            item.trimWidth = 4000;
            break;
        case 37:
            item.centerX = screenWidth;
            item.centerY = dialogTop;
            item.trimWidth = 4000;
            break;
        case 38:
        case 44:
            item.centerX = centerX;
            item.centerY = 40;
            // Each line is stacked 18 px below y 40, under the lines already shown.
            item.centerY += 18 * effects.size;
            item.trimWidth = 3000;
            break;
        case 40:
            if (ByteUtil.alphaSupport != 0 && background == null) {
                // Two text lines plus 5 px, so lineHeight 25 gives a height of 55. It is built
                // once, like the strip above.
                final int[] rgb = new int[screenWidth * ((lineHeight << 1) + 5)];
                for (int i = rgb.length; --i >= 0;) {
                    rgb[i] = 0xaa000000;
                }
                background = Image.createRGBImage(rgb, screenWidth, (lineHeight << 1) + 5, true);
            }
            item.trimWidth = 2000;
            item.centerY = 32767;
            item.width = screenWidth;
        	item.height=ByteUtil.getTextHeight(item.text, item.width -10);
            break;
        case 42:
            item.fillColor = color; 
            item.centerX = centerX;
            item.centerY = screenHeight;
            item.trimWidth = 3000;
            break;
        case 43:
            item.centerX = screenWidth;
            item.centerY = dialogTop;
            item.trimWidth = 30000;
            break;
        default:
            break;
        }
        String prefix = "";
        switch (action) {
            case 3:
                break;
            case 4:
                noticeList.add(item);
                return;
            case 11:
                // A kind 11 item replaces any earlier clipLabel.
                clipLabel = item;
                return;
            case 20:
                actionList.add(item);
            	return;
            case 36:
                // The oldest item is removed before adding, so this list holds at most 11 items.
                // effectsTop below holds at most 7.
                if (effectsMiddle.size > 10) {
                	effectsMiddle.removeAt(0);
                }
                effectsMiddle.add(item);
                // Kind 36 is also echoed as a message with a fixed prefix. Kind 3 reaches the
                // message with no prefix and no queue.
                prefix = "\u83b7\u5f97";
                break;
            case 37:
                if (effectsTop.size > 6) {
                    effectsTop.removeAt(0);
                }
                effectsTop.add(item);
                return;
            case 38:
            case 44:
                effects.add(item);
                // Past 10 lines the oldest is dropped and the rest are restacked so that line i
                // sits at 40 + 18i. With 10 left, the last one is at 202.
                if (effects.size > 10) {
                    effects.removeAt(0);
                    // move the remaining lines up
                    for (int i = effects.size; --i >= 0;) {
                        HudElement rd = (HudElement) effects.items[i];
                        if (rd != null) {
                            rd.centerY = 40 + i * 18;
                        }
                    }
                    return;
                }
                return;
            case 40:
                mapOverlay.add(item);
                return;
            case 42:
                // An item is accepted only while at most 8 are held (so up to 9 in total) and the
                // newest is at or above screenHeight - 20. Otherwise it is silently dropped.
                if (effectsOverlay.size <= 8 && (effectsOverlay.size == 0
                        || ((HudElement) effectsOverlay.items[effectsOverlay.size - 1]).centerY <= screenHeight - 20)) {
                    effectsOverlay.add(item);
                    return;
                }
                return;
            case 43:
                return;
            default:
                // Any other nonzero kind replaces hoverItem, and kind 0 is discarded.
                if (action != 0) {
                    hoverItem = item;
                }
                return;
        }
        Message message = new Message();
        message.set(new StringBuffer().append(prefix).append(item.text).toString(), (byte) 9, 0, (byte) 0, null, null);
        addMessage(message);
    }

    public static void applyFont(Graphics graphics, Font font) {
        // graphics may be null and the font is still recorded, but font itself must not be null.
        if (graphics != null) {
            graphics.setFont(font);
        }
        currentFont = font;
        // Line height never drops below 18 px, even for small fonts.
        if ((lineHeight = font.getHeight()) < 18) {
            lineHeight = 18;
        }
        charWidth = currentFont.stringWidth("\u5bbd");
    }

    /**
     * mapping type
     * @param ac
     * @return
     */
    public static byte getMappedTypeA(int ac) {
        // There is no range check: ac must be 0 to 13, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        return categoryIndex[ac];
    }

    /**
     * mapping type
     * @param ac
     * @return
     */
    public static byte getMappedTypeB(int ac) {
        // Codes above 11 map to 0, but a negative code still throws.
        if (ac <= 11) {
            return mapTableB[ac];
        }

        return 0;
    }

    /**
     * Record layout: an 8-byte language stamp, a 2-byte count, then for each entry a 2-byte id, a
     * 1-byte length and that many bytes of text.
     */
    public final void readStringTable(final byte[] recordData, int offset) {
        int count;
        this.languageStamp = ByteUtil.readLong(recordData, offset, 8);
        offset += 8;

        // The number of strings.
        count = ByteUtil.readInt(recordData, offset, 2);
        offset += 2;

        // The stamp is stored even when the table is empty, and the cache is then left as it was.
        if (count == 0) {
            return;
        }

        // The cache is never cleared here. Ids from an earlier table survive unless reused, and a
        // repeated id keeps the last text read.
        if (cache == null) {
            cache = new Hashtable();
        }

        int id, len;
        String s;
        for (; count > 0; --count) {
            id = ByteUtil.readInt(recordData, offset, 2);
            offset += 2;

            // The length is read unsigned, so one entry holds at most 255 bytes.
            len = recordData[offset++] & 0xFF;

            s = ByteUtil.readString(recordData, offset, len);
            offset += len;

            cache.put(new Integer(id), s);
        }
    }

    /**
     * Reads a record from the record store and parses it; on failure its data is reset.
     */
    private void loadRecord(byte model) {
        try {
            byte[] mapData = ByteUtil.readRecord(model);

            if (model == 1) {
                readStringTable(mapData, 0);
            } else if (model == 2) {
                packetHandler.readObjectList(mapData, 0);
            }
        } catch (final Exception e) {
        	if (model == 1) {
                languageStamp = 0;
                cache = null;
        	} else if (model == 2) {
        		recordStamp = 0;
                homeScreen = null;
        	}
        }
    }

    /**
     * Extract the payload data of the packet, save it to a kind of DataList.
     * 
     * @param packetData packet data readed from stream
     * @param offset the offset of <b>payload</b> data (not head) of the packet
     * @param dataList the kind of DataList that will save the payload data
     * @param containHead whether the packet data contains head
     * @param packetId the id of the packet
     * @return the length of payload data
     */
    public static int extractPayload(final byte[] packetData, int offset, final DataList dataList, final boolean containHead, int packetId) {
        int payloadLen = 0;

        // With a head, the packetId argument is replaced by the 2-byte id read from the data.
        // Those 2 bytes count toward the returned length and are included in the copy.
        if (containHead) {
            packetId = ByteUtil.readInt(packetData, offset, 2);
            offset += 2;

            payloadLen = 2;
        }

         // Lengths by packet id: 300 and 304 are a 2-byte length plus that many bytes, 1111 is a
         // fixed 8, 315 and 316 are 9, and the other listed ids are 4. Ids not listed add nothing.
         if (packetId == 300 || packetId == 304) {
            final int len1 = ByteUtil.readInt(packetData, offset, 2);
            payloadLen += len1 + 2;
        } else if (packetId == 1111) {
			payloadLen += 6 + 2;
        } else if (packetId == 301 || packetId == 308 || packetId == 309 
        		|| packetId == 312 || packetId == 311) {
        	payloadLen += 4;
		} else if (packetId == 314) {
			// Packet 314 has 3 fixed bytes. When the third byte is 1, a 1-byte-length field and a
			// 2-byte-length field follow. With lengths 5 and 10: 3 + (1 + 5) + (2 + 10) = 21
			// bytes.
			payloadLen += 3;
			final byte privateStateId = packetData[offset + 2];
			if (privateStateId == 1) {
				final int len2 = packetData[offset + 3] & 0xFF;
				payloadLen += len2 + 1;
				final int len3 = ByteUtil.readInt(packetData, offset + 4 + len2, 2);
				payloadLen += len3 + 2;
			}
		} else if (packetId == 315 || packetId == 316) {
			payloadLen += 9;
		}else if(packetId == 1125 || packetId == 1127){
			payloadLen +=4;
		}else if(packetId == 1210 || packetId == 1211){
			payloadLen +=4;
		}

        // An unlisted id with containHead still stores a 2-byte array holding only the id. Without
        // a head it stores nothing and returns 0.
        if (payloadLen > 0) {
            // Extract the payload of packet.
            final byte[] data = new byte[payloadLen];
            if (containHead) {
                // Step back over the id so the stored copy starts with the head.
                offset -= 2;
            }
            System.arraycopy(packetData, offset, data, 0, payloadLen);
            dataList.add(data);
        }

        // The returned count includes the 2 id bytes when containHead is set.
        return payloadLen;
    }

 }
