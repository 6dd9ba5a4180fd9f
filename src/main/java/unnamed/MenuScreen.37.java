package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the menu-side dialogs and lists and feeds pointer taps back in as key presses through
 * IxviLix.GameCanvas.pressKey. Most of its state is static, so every instance shares it.
 */
public final class MenuScreen extends GameTexts implements Runnable {
    public static int pageIndex = 0;
    public static String statusText2 = "";
    public static boolean dirty = false;
    public static boolean running = true;
    public static int frameCount = 0;
    public static byte[] phaseTable = {0, 0, 0, 0, 1, 1, 1, 1};
    public static byte mode2 = 0;
    public static String pendingText;
    public static int menuState = 0;
    public int animTimer = 0;
    public static byte[] cachedData = null;
    public static String pendingTitle = null;
    public int[] appearance;
    public int switchState;
    public Meta[] items;
    static Font font;
    public static int bufferSize2 = 256;
    public static int bufferSize = 256;
    public static int longDelay = 1000000;
    public static int shortDelay = 10000;
    public static Thread gameThread;
    public static short screenWidth;
    public static short screenHeight;
    public static short centerX;
    public static short viewHeight;
    /**
     * Vertical margin, applied twice (top and bottom) whenever a box height is derived from its
     * text height.
     */
    private int padding = 5;
    /**
     * Also the minimum row height when the queued dialog is centred, and the unit for the extra
     * space kept for an input box or countdown.
     */
    public static int lineHeight = 25;
    public static String[] menuLabels = null;
    public static byte[] stateBytes = null;
    private static byte visibleOptions = 4;
    private static int dialogHeight = 0;
    private byte visibleRows = 12;
    public static SpriteSheet uiSprites;
    private static SpriteSheet iconSprites;
    public static SpriteSheet itemSprites;
    public static SpriteSheet markSprites;
    public static CursorSprite cursor;
    private InputForm inputForm;
    public PopupPanel popup = null;
    public int gems = 0;
    public static byte dialogStep = 0;
    public static int layoutMode = 61;
    public int selectedIndex = 0;
    public int[] pageCounts = null;
    public int currentPage = 0;
    public boolean inputActive = false;
    public int scrollTop = 0;
    private boolean overlayShown = false;
    public static boolean inputDone = false;
    public byte entryType = 0;
    public static NetClient client;
    public static DialogStore dialogStore;
    public static World world;
    public static long currentTime;
    public DataList dialog = null;
    public int skillCount = 0;
    public byte subMode = 0;
    private DataList textLines = null;
    private byte linesPerPage = 0;
    public String skillTitle = null;
    public Item2 hoverItem = null;
    public static DataList dialogQueue;
    private boolean pointerEnabled;

    /**
     * Shows the current NPC's line of talk above its options. It draws nothing unless both
     * world.talkTarget and a matching NpcTalk exist.
     */
    private void drawNpcDialog(Graphics graphics, SceneView view) {
        // Keeping the low 28 bits makes the int cast non-negative. The portrait animation then
        // uses time / 100 as its frame.
        int time = (int) (currentTime & 0xfffffffL);
        int panelWidth = 200;
        // Panel is 200 wide, capped to the screen. On short landscape screens it is the screen
        // width less 40, e.g. 320x240 gives 280.
        if (screenWidth < 200) {
            panelWidth = screenWidth;
        } else if (screenHeight <= 240 && screenWidth > 240) {
            panelWidth = screenWidth - 40;
        }
        applyView(view);
        NpcTalk talk = dialogStore.find(world.talkTargetId);
        Npc npc;
        if ((npc = world.talkTarget) != null && talk != null) {
            int headerHeight = npc.measure(true, false);
            // Below layout mode 14 the portrait is not drawn, so its height does not count and the
            // panel is moved down 40 pixels.
            if (layoutMode < 14) {
                headerHeight = 0;
            }
            int portraitWidth = npc.measure(false, false);
            int nameHeight = TextUtil.wrappedHeight(npc.name, screenWidth);
            // The header is never shorter than the wrapped name.
            if (headerHeight < nameHeight) {
                headerHeight = nameHeight;
            }
            int textHeight;
            // For example, text 50 plus header 40 plus 2 * 5 padding gives 100.
            int panelHeight = (textHeight = TextUtil.wrappedHeight(talk.text, panelWidth - 10)) + headerHeight + (padding << 1);
            int showPortrait = 1;
            int nameWidth = TextUtil.stringWidth(npc.name);
            // fall back to a text-only header when the portrait does not fit
            if (panelHeight > viewHeight && headerHeight > nameHeight || portraitWidth + 10 + nameWidth > panelWidth) {
                showPortrait = 0;
                panelHeight = textHeight + nameHeight + (padding << 1);
                headerHeight = nameHeight;
            }
            int panelX = centerX - (panelWidth >> 1);
            int panelY = viewHeight - panelHeight;
            // A panel taller than the view is pinned to the top. Otherwise it sits on the bottom
            // of the view.
            if (panelHeight > viewHeight) {
                panelY = 0;
            }
            if (layoutMode < 14) {
                panelY += 40;
            }
            fillPanel(graphics, panelX, panelY, panelWidth, panelHeight, 9);
            graphics.setColor(1059608);
            graphics.drawRect(panelX, panelY, panelWidth, panelHeight);
            graphics.setColor(16773793);
            int panelTop = panelY;
            int textTop = panelY;
            int textLeft = panelX;
            if (layoutMode < 14) {
                cursor.draw(graphics, 11, frameCount, panelX + 120, panelY);
                int textY = textTop + TextUtil.drawWrapped(graphics, npc.name, textLeft + 5, textTop + 5, panelWidth - 10);
                textY += 5;
                graphics.setColor(16773793);
                TextUtil.drawWrapped(graphics, talk.text, panelX + 10, textY, panelWidth - 10);
            } else {
                if (showPortrait != 0) {
                    npc.drawPortrait(graphics, 2, time / 100, textLeft + portraitWidth / 2 + 5, textTop + npc.anchorOffset(false) + 3);
                    TextUtil.drawWrapped(graphics, npc.name, textLeft + portraitWidth + 10, textTop + 5, panelWidth - 10);
                } else {
                    TextUtil.drawWrapped(graphics, npc.name, textLeft + 10, textTop + 5, panelWidth - 10);
                }
                // Two one-pixel lines separate the header from the text. The post-increment puts
                // the second line directly under the first.
                int lineY = textTop + (headerHeight + 5);
                graphics.setColor(1059608);
                graphics.drawLine(panelX + 2, lineY, panelX + panelWidth - 2, lineY++);
                graphics.setColor(9415328);
                graphics.drawLine(panelX + 2, lineY, panelX + panelWidth - 2, lineY);
                graphics.setColor(16773793);
                TextUtil.drawWrapped(graphics, talk.text, panelX + 10, lineY + 2, panelWidth - 10);
            }
            int listY = panelY + panelHeight + 5;
            int optionCount = 0;
            if (pageCounts != null) {
                // A null pageCounts means no options. Otherwise currentPage must be a valid index
                // into it.
                optionCount = pageCounts[currentPage];
            }
            if (optionCount > 0) {
                int rowHeight = iconSprites.frames[29].getHeight() + 5;
                int rows;
                // Rows that fit below the panel, capped at the option count. For example, (200 -
                // 30 - 20) / 25 gives 6 rows.
                if ((rows = (viewHeight - uiSprites.frames[39].getHeight() - 20) / rowHeight) > optionCount) {
                    rows = optionCount;
                }
                // For example, 3 rows of 25 gives 20 + 75 + 15 = 110.
                int listHeight = 20 + rows * rowHeight + 15;
                int rowsHeight = rows * rowHeight;
                fillPanel(graphics, panelX, listY, panelWidth, listHeight, 9);
                drawBorder(graphics, centerX, listY, panelWidth, listHeight, 17, 7);
                drawDivider(graphics, panelX + 5, listY + listHeight - 4, panelX + panelWidth - 5);
                // a tap outside the dialog closes it
                if (IxviLix.GameCanvas.pointerId >= 0 && pointerEnabled && !IxviLix.GameCanvas.isPointerIn(panelX - 2, panelTop, panelX + panelWidth + 2, listY + listHeight + 7)) {
                    IxviLix.GameCanvas.pressKey(262144);
                }
                // With more options than rows, the list narrows by 5 for the scroll bar. Otherwise
                // scrollTop resets so the first option shows.
                if (rows < optionCount) {
                    panelWidth -= 5;
                    drawScrollBar(graphics, optionCount, rowHeight, panelX + panelWidth - 5, listY + 5, rowsHeight, panelWidth - 5);
                } else {
                    scrollTop = 0;
                }
                listY += 10;
                if (pointerEnabled && IxviLix.GameCanvas.isPointerIn(panelX + 10, listY, panelX + panelWidth - 10, listY + rowsHeight)) {
                    // A tap picks the row under the pointer. For example, pointer 37 below the
                    // list top with rows of 20 gives (37 + 3) / 20 = 2, plus scrollTop.
                    selectedIndex = scrollTop + (IxviLix.GameCanvas.pointerY - listY + 3) / rowHeight;
                    IxviLix.GameCanvas.pressKey(4096);
                }
                int index = scrollTop;
                for (; rows > 0; rows--) {
                    if (index == selectedIndex) {
                        drawSelectedRow(graphics, panelX + 10, listY, panelWidth - 20);
                        graphics.setColor(16777215);
                    } else {
                        drawRow(graphics, panelX + 10, listY, panelWidth - 20);
                        graphics.setColor(16773793);
                    }
                    String label = TextUtil.textRange(talk.options[index], 0, -1);
                    byte kind = 0;
                    byte variant = 0;
                    // Only kind-1 options carry data. Byte 2 is the kind and byte 4 the variant,
                    // so that data must be at least 5 bytes long.
                    if (talk.optionKinds[index] == 1) {
                        byte[] data;
                        kind = (data = talk.optionData[index])[2];
                        variant = data[4];
                    }
                    int tagIcon = 0;
                    // 0 means no tag icon on the right of the row. Only kinds 1, 3 and 5 get one.
                    if (kind == 1) {
                        tagIcon = 158;
                    } else if (kind == 3) {
                        tagIcon = 159;
                    } else if (kind == 5) {
                        tagIcon = 163;
                    }
                    // -1 means no mark on the left. Kinds 2 and 3 choose between two marks by
                    // variant == 1.
                    int markIcon = -1;
                    switch (kind) {
                        case 1:
                        case 5:
                            markIcon = 4;
                            break;
                        case 2:
                            if (variant == 1) {
                                markIcon = 8;
                                break;
                            }
                            markIcon = 6;
                            break;
                        case 3:
                            if (variant == 1) {
                                markIcon = 2;
                                break;
                            }
                            markIcon = 0;
                            break;
                        case 6:
                            markIcon = 48;
                            break;
                        default:
                            break;
                    }
                    int textX = panelX + 12;
                    int markWidth = 0;
                    if (markIcon != -1) {
                        markSprites.draw(graphics, markIcon, textX, listY, 0);
                        markWidth = markSprites.frames[markIcon].getWidth();
                        textX += markWidth;
                    }
                    int tagWidth = 0;
                    if (tagIcon != 0) {
                        uiSprites.drawFrame(graphics, tagIcon, panelX + panelWidth - 10 - 3, listY + 1, 24, 0);
                        tagWidth = uiSprites.frames[tagIcon].getWidth() + 3;
                    }
                    // All rows share one scroll offset. Only the selected row (last argument)
                    // scrolls its text, and the returned offset is kept for the next frame.
                    TextUtil.scrollOffset = TextUtil.drawScrolling(graphics, label, textX, listY, TextUtil.scrollOffset, panelWidth - markWidth - tagWidth - 20, index == selectedIndex);
                    listY += rowHeight;
                    index++;
                }
                return;
            }
            // With no options, any tap on the screen sends the same key as a tap outside the list.
            if (IxviLix.GameCanvas.isPointerIn(0, 0, screenWidth, screenHeight)) {
                IxviLix.GameCanvas.pressKey(262144);
            }
            return;
        }
    }

    /**
     * Runs the dialog at the front of dialogQueue. Step 0 sets it up once; step 1 lays it out and
     * handles input every frame.
     */
    private void updateQueuedDialog() {
        QueuedDialog entry = null;
        if (dialogQueue != null) {
            // drop entries whose countdown has run out
            while (entry == null && dialogQueue.count != 0) {
                // A timeout of 0 never expires. A null entry, or one whose elapsed time has
                // reached its timeout, is dropped and the next one is checked.
                if ((entry = (QueuedDialog) dialogQueue.elements[0]) != null && (entry.timeout == 0 || currentTime - entry.startTime < entry.timeout)) {
                    continue;
                }
                dialogQueue.removeAt(0);
                entry = null;
            }
        }
        // An empty queue closes the dialog.
        if (entry == null) {
            closeDialog();
            return;
        }
        switch (dialogStep) {
            case 0:
                openDialog(entry.dialogId, 0);
                visibleOptions = 4;
                // One page at first, holding the option count. Step 1 grows the array if the text
                // needs more pages.
                pageCounts = new int[1];
                pageCounts[0] = entry.options.length;
                // Flag 4 marks an entry with a text input field, which starts focused.
                if ((entry.flags & 4) != 0) {
                    inputActive = true;
                }
                dialogStep++;
                return;
            case 1:
                {
                    // Box is five-sixths of the screen width, e.g. 240 gives 200. The text is
                    // re-split every frame.
                    int width = screenWidth * 5 / 6;
                    String text = entry.text;
                    textLines = new DataList();
                    int textHeight;
                    int boxHeight = (textHeight = TextUtil.splitLines(text, width - 15, textLines)) + (padding << 1);
                    short viewHeight = MenuScreen.viewHeight;
                    if (boxHeight > viewHeight) {
                        boxHeight = viewHeight;
                        textHeight = viewHeight - (padding << 1);
                    }
                    // Rounds up, e.g. textHeight 100 with lineHeight 25 gives 99 / 25 + 1 = 4
                    // lines.
                    linesPerPage = (byte) ((textHeight - 1) / lineHeight + 1);
                    int pages = 1;
                    if (textLines != null && textLines.count > linesPerPage) {
                        // With several pages, one line is kept for the "<n/m>" indicator. Pages
                        // round up, e.g. 10 lines at 3 per page gives 4 pages.
                        linesPerPage--;
                        if ((pages = textLines.count / linesPerPage) * linesPerPage < textLines.count) {
                            pages++;
                        }
                        // Only slot 0 holds the option count. The other pages have none.
                        if (pages > 1) {
                            int options = pageCounts[0];
                            pageCounts = new int[pages];
                            pageCounts[0] = options;
                        }
                    }
                    // Stored for drawQueuedDialog, which positions the page indicator from it.
                    dialogHeight = boxHeight;
                    // Space left for the option list under the box. An input box or countdown each
                    // takes two more lines, matching the height drawQueuedDialog adds.
                    int listSpace = screenHeight - boxHeight - (padding << 1) - (uiSprites.frames[39].getHeight() + 10);
                    if ((entry.flags & 4) != 0) {
                        listSpace -= lineHeight << 1;
                    }
                    if (entry.timeout > 0) {
                        listSpace -= lineHeight << 1;
                    }
                    visibleOptions = (byte) (listSpace / (iconSprites.frames[29].getHeight() + 5));
                    // While the input has focus, key 131072 moves focus to the first option. From
                    // the first option, key 16384 moves it back.
                    if ((entry.flags & 4) != 0 && inputActive) {
                        if (IxviLix.GameCanvas.isKeyPressed(131072)) {
                            inputActive = false;
                            this.selectedIndex = 0;
                        }
                    } else {
                        int previous = this.selectedIndex;
                        if ((entry.flags & 4) != 0 && this.selectedIndex == 0 && IxviLix.GameCanvas.isKeyPressed(16384)) {
                            inputActive = true;
                        }
                        this.selectedIndex = moveSelection(this.selectedIndex, pageCounts[0], pageCounts[0], visibleOptions, null, (byte) 1, false, false, false);
                        // A new selection, or focus on the input, restarts the label scroll from
                        // its beginning.
                        if (previous != this.selectedIndex || inputActive) {
                            TextUtil.scrollOffset = 0;
                        }
                    }
                    currentPage = cycleIndex(currentPage, pages, (byte) 2, false);
                    // Copies the finished text from the input form before submitting it.
                    if (inputDone) {
                        entry.inputText = inputForm.textField.getString();
                        submitInput();
                    }
                    if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                        if (inputActive) {
                            int requestId;
                            int requestType;
                            // Input type 1 sends inputId as request 52; any other type sends
                            // requestId as request 11.
                            if (entry.inputType == 1) {
                                requestId = entry.inputId;
                                requestType = 52;
                            } else {
                                requestId = entry.requestId;
                                requestType = 11;
                            }
                            // The payload is a 4-byte id followed by the encoded text. With no
                            // text it is the id alone.
                            byte[] payload = new byte[4];
                            if (entry.inputText != null) {
                                byte[] textBytes;
                                payload = new byte[(textBytes = TextUtil.encodeBytes(TextUtil.prepareText(entry.inputText), 0, -1)).length + 4];
                                TextUtil.writeInt(requestId, 4, payload, 0);
                                System.arraycopy(textBytes, 0, payload, 4, textBytes.length);
                            } else {
                                TextUtil.writeInt(requestId, 4, payload, 0);
                            }
                            submitRequest("\u8f93\u5165", (byte) requestType, payload);
                        } else {
                            // A local action whose first value matches the selected option's value
                            // takes priority. The search runs from the last slot down.
                            closeDialog();
                            int handled = 0;
                            search: {
                                if (entry.actions != null) {
                                    int slot = entry.actions.length;
                                    do {
                                        if (--slot < 0) {
                                            break search;
                                        }
                                    } while (entry.actions[slot] == null || entry.actions[slot][0] != entry.optionValues[this.selectedIndex]);
                                    handled = 1;
                                    runAction(entry.actions[slot], 1, true, 0, entry.options[slot]);
                                }
                            }
                            // With no local action, only a non-zero option value is sent to the
                            // server. Either way the entry leaves the queue.
                            if (handled == 0 && entry.optionValues[this.selectedIndex] != 0) {
                                client.sendDialogChoice(entry.targetType, entry.targetId, entry.optionValues[this.selectedIndex], TextUtil.encodeBytes(TextUtil.prepareText(entry.inputText), 0, -1));
                            }
                            dialogQueue.removeAt(0);
                        }
                    }
                    // The cancel key removes the entry only if it is cancelable.
                    if (IxviLix.GameCanvas.isKeyPressed(262144) && entry.cancelable) {
                        dialogQueue.removeAt(0);
                        closeDialog();
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Draws the front queued entry. It does no expiry check; updateQueuedDialog drops expired
     * entries.
     */
    private void drawQueuedDialog(Graphics graphics) {
        QueuedDialog entry = null;
        if (dialogQueue != null && dialogQueue.count != 0) {
            entry = (QueuedDialog) dialogQueue.elements[0];
        }
        if (entry == null) {
            return;
        }
        int width = screenWidth * 5 / 6;
        int boxHeight = dialogHeight;
        // Matches the two lines per extra that updateQueuedDialog keeps out of the option space.
        if (entry.timeout > 0) {
            boxHeight += lineHeight << 1;
        }
        if ((entry.flags & 4) != 0) {
            boxHeight += lineHeight << 1;
        }
        int left = centerX - (width >> 1);
        int top = viewHeight >> 1;
        String text;
        if ((text = entry.text) != null) {
            int lines;
            if ((lines = pageCounts[0]) > visibleOptions) {
                lines = visibleOptions;
            }
            if (textLines != null && textLines.count != 0) {
                if (linesPerPage > textLines.count) {
                    lines += linesPerPage + 2;
                } else {
                    lines += textLines.count;
                }
            }
            int rowHeight;
            if ((rowHeight = lineHeight) < 25) {
                rowHeight = 25;
            }
            // Centres text and options together. For example, screen 320, 6 lines, rows of 25
            // gives (320 - 220) / 2 = 50; the result is never negative.
            if ((top = (screenHeight - ((lines + 2) * rowHeight + 20)) / 2) < 0) {
                top = 0;
            }
            fillPanel(graphics, left, top, width, boxHeight, 3);
            graphics.setColor(1059608);
            drawBorder(graphics, centerX, top, width, boxHeight, 17, 7);
            graphics.setColor(16773793);
        }
        int textTop = top;
        int options = pageCounts[0];
        int bottom;
        if (textLines != null && textLines.count != 0) {
            int startY = textTop;
            // Draws one page of lines, starting at currentPage * linesPerPage.
            int drawn = TextUtil.drawLines(graphics, textLines, left + 10, textTop + 4, currentPage * linesPerPage, linesPerPage, 0);
            graphics.setColor(16777215);
            if (textLines.count > linesPerPage) {
                int pageY;
                bottom = (pageY = textTop + (dialogHeight - lineHeight - padding)) + TextUtil.drawText(graphics,
                        new StringBuffer().append("<").append(currentPage + 1).append("/").append(pageCounts.length).append(">")
                        .toString(), (int) centerX, pageY, -1, 17);
            } else {
                bottom = textTop + drawn;
            }
            // tapping the text turns to the next page
            if (!overlayShown && pointerEnabled && IxviLix.GameCanvas.isPointerIn(left, top, left + width, top + bottom - startY)) {
                if (IxviLix.GameCanvas.isPointerIn(left, top, left + width, top + bottom - startY) && currentPage < pageCounts.length - 1) {
                    currentPage++;
                }
                // With no options, tapping the text also sends the close-path key and jumps to the
                // last page.
                if (options == 0) {
                    IxviLix.GameCanvas.pressKey(262144);
                    currentPage = pageCounts.length - 1;
                }
            }
        } else {
            if (options == 0) {
                IxviLix.GameCanvas.pressKey(262144);
            }
            graphics.setColor(16773793);
            bottom = textTop + TextUtil.drawWrapped(graphics, text, left + 10, textTop + 2, width - 15);
        }
        if ((entry.flags & 4) != 0) {
            int inputY = bottom + lineHeight / 2;
            drawInputBox(graphics, left + 10, inputY, width - 20, 74, 73);
            String shown = "\u8bf7\u8f93\u5165";
            if (entry.inputText != null) {
                shown = entry.inputText;
            }
            TextUtil.drawScrolling(graphics, shown, left + 15, inputY, 0, width - 30, false);
            // The first tap focuses the input box. A tap while it is focused sends key 4096.
            if (!overlayShown && pointerEnabled && IxviLix.GameCanvas.isPointerIn(left + 15, inputY, left + 15 + width - 30, inputY + lineHeight)) {
                if (inputActive) {
                    IxviLix.GameCanvas.pressKey(4096);
                } else {
                    inputActive = true;
                }
            }
            if (inputActive) {
                int boxWidth = width - 20;
                int markY = inputY - 2;
                int boxLeft = left + 10;
                // blinking markers on both sides of the focused input box
                if ((frameCount & 0xf) >= 5) {
                    uiSprites.drawFrame(graphics, 49, boxLeft + boxWidth, markY, 24, 0);
                    uiSprites.drawFrame(graphics, 49, boxLeft, markY, 20, 4);
                }
            }
            // Moves the countdown below the input box, 1.5 lines past its top.
            bottom = inputY + (lineHeight / 2 + lineHeight);
        }
        if (entry.timeout > 0) {
            int seconds;
            // For example, timeout 30000 ms with 12500 ms elapsed shows 30 - 12 = 18. The count
            // never goes below 0.
            if ((seconds = entry.timeout / 1000 - (int) (currentTime - entry.startTime) / 1000) < 0) {
                seconds = 0;
            }
            TextUtil.drawText(graphics,
                    new StringBuffer().append("\n\u5012\u8ba1\u65f6<wcl=\"0xff0000\">").append(seconds).append("</w>")
                    .append("\u79d2").toString(), left + 10, bottom, -1, 20);
        }
        int listY = top + boxHeight;
        if (options > 0) {
            int rows = options > visibleOptions ? (int) visibleOptions : options;
            int height = iconSprites.frames[29].getHeight();
            // Rows have 5-pixel gaps between them, e.g. 4 rows of 20 gives 20 + 80 + 15 = 115.
            int listHeight = 20 + rows * height + 5 * (rows - 1);
            int rowsHeight = rows * (height + 5);
            fillPanel(graphics, left, listY, width, listHeight, 3);
            drawBorder(graphics, centerX, listY, width, listHeight, 17, 7);
            if (rows < options) {
                width -= 5;
                drawScrollBar(graphics, options, height + 5, left + width - 10 + 3, listY + 10, rowsHeight, width - 5);
            } else {
                scrollTop = 0;
            }
            listY += 10;
            int previous = this.selectedIndex;
            // -1 marks a tap inside the list so the row loop can pick the row under the pointer.
            // It is restored below if no row matched.
            if (!overlayShown && pointerEnabled && IxviLix.GameCanvas.isPointerIn(left, listY, left + width - 10, listY + rowsHeight)) {
                this.selectedIndex = -1;
            }
            int index = scrollTop;
            for (; rows > 0; rows--) {
                if (this.selectedIndex < 0 && IxviLix.GameCanvas.isPointerIn(left, listY, left + width - 20 - 10, listY + height)) {
                    this.selectedIndex = index;
                    // a second tap on the same option confirms it
                    if (previous == index) {
                        if (!inputActive) {
                            IxviLix.GameCanvas.pressKey(4096);
                        } else {
                            inputActive = false;
                        }
                    }
                }
                // While the input has focus, no option is highlighted.
                if (!inputActive && index == this.selectedIndex) {
                    drawSelectedRow(graphics, left + 10, listY, width - 20);
                    graphics.setColor(16777215);
                } else {
                    drawRow(graphics, left + 10, listY, width - 20);
                    graphics.setColor(16773793);
                }
                TextUtil.scrollOffset = TextUtil.drawScrolling(graphics, entry.options[index], left + 12, listY, TextUtil.scrollOffset, width - 20, index == this.selectedIndex);
                listY += height + 5;
                index++;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = previous;
            }
        }
    }

    /**
     * Lists learnable skills from dialog, or shows a message when it is null or empty.
     */
    private void drawSkillList(Graphics graphics) {
        if (dialog != null && skillTitle != null) {
            drawTitle(graphics, skillTitle);
        } else {
            drawTitle(graphics, "\u6280\u80fd\u5b66\u4e60");
        }
        int rowY = 30;
        int listWidth = screenWidth - 20;
        int listHeight = screenHeight - 60;
        fillPanel(graphics, 10, 30, listWidth, listHeight, 2058598);
        drawBorder(graphics, 10, 30, listWidth, listHeight, 0, 2);
        // For example, a 320-high screen with lineHeight 25 gives 250 / 30 = 8 rows.
        this.visibleRows = (byte) ((screenHeight - 70) / (lineHeight + 5));
        graphics.setColor(16777215);
        if (dialog != null && dialog.count != 0) {
            rowY += 5;
            graphics.setColor(16771883);
            graphics.drawString("\u6280\u80fd", 50, 35, 17);
            rowY += 20;
            graphics.setColor(16773793);
            int total = 0;
            if (pageCounts != null) {
                // skillCount overwrites the page count every frame. It must not exceed
                // dialog.count, and every element shown must be a SkillInfo.
                pageCounts[0] = skillCount;
                total = pageCounts[0];
            }
            int rows;
            // With total 0, rows becomes 0, so the loop never reads pageCounts even when it is
            // null.
            if ((rows = this.visibleRows) >= total) {
                rows = total;
                scrollTop = 0;
            } else {
                listWidth -= 10;
                drawScrollBar(graphics, total, lineHeight + 5, listWidth + 10 + 3, 55, this.visibleRows * (lineHeight + 5), listWidth - 5);
            }
            int previous = this.selectedIndex;
            if (!overlayShown && pointerEnabled && IxviLix.GameCanvas.isPointerDownIn(10, 55, listWidth + 10 - 10, listHeight + 55)) {
                this.selectedIndex = -1;
            }
            for (int index = scrollTop; rows > 0 && index < pageCounts[0]; index++, rows--) {
                if (this.selectedIndex < 0 && IxviLix.GameCanvas.isPointerDownIn(10, rowY, 10 + listWidth - 10, rowY + lineHeight)) {
                    this.selectedIndex = index;
                }
                if (index == this.selectedIndex) {
                    drawSelectedRow(graphics, 13, rowY + 3, listWidth - 7);
                    placeCursor(centerX, rowY + 19);
                    // Holding the pointer on the selected row sends key 4096 on every frame it
                    // stays there.
                    if (!overlayShown && pointerEnabled && IxviLix.GameCanvas.isPointerIn(10, rowY, 10 + listWidth - 10, rowY + lineHeight)) {
                        IxviLix.GameCanvas.pressKey(4096);
                    }
                }
                graphics.drawString(((SkillInfo) dialog.elements[index]).name, 50, rowY + 3, 17);
                rowY += lineHeight + 5;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = previous;
            }
            drawHint(graphics, 0, 0, "\u63090\u67e5\u770b");
            if (overlayShown) {
                drawOverlay(graphics, -1, -1);
            }
            return;
        }
        TextUtil.drawStyledText(graphics, "\u5f53\u524d\u6ca1\u6709\u53ef\u5b66\u7684\u6280\u80fd\uff01", (int) centerX, 70, 17, (byte) 2);
    }
}
