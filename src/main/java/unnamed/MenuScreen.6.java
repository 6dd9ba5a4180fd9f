package unnamed;

import IxviLix.GameCanvas;
import IxviLix.SwordMIDlet;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Overlay layer for menus: the amount-entry dialogs, the timed message lists and banner, and
 * per-frame camera, cooldown and map-object updates.
 */
public final class MenuScreen extends ScreenBase implements Runnable {
    public static int pageIndex = 0;
    public static String statusText2 = "";
    public static String hintText = "";
    public static boolean dirty = false;
    public static boolean running = true;
    public static byte[] flagTable = new byte[]{0, 0, 0, 0, 1, 1, 1, 1};
    public static byte[] stepCodes = new byte[]{1, 2, 0};
    public static String commandText = null;
    public static int pendingKey = 0;
    public static byte[] buffer = null;
    public String titleText = null;
    public int[] slotIds;
    public Item[] items;
    public static int bufferSize2 = 256;
    public static int bufferSize = 256;
    public static int longDelay = 0xf4240;
    public static int shortDelay = 10000;
    public static int longTimeout = 50000;
    public static Thread worker;
    public static short screenWidth;
    public static short screenHeight;
    public static short centerX;
    public static short centerY;
    public static MIDlet midlet;
    public static Font currentFont = null;
    public static int holdDelay = 20;
    public static int rowHeight = 25;
    public static String[] labels = null;
    public static byte[] payload = null;
    public static String[] choices = null;
    public static int screenHeight2 = 290;
    public static short[] slotFlags = new short[maxSlots * cellSize];
    public static SpriteSheet uiSheet;
    private static SpriteSheet buttonSheet;
    public static SpriteSheet fontSheet;
    public static SpriteSheet cursorSheet;
    private static Animation primaryPanel;
    private static Animation messagePanel;
    private Form2 inputForm;
    private boolean inputActive = false;
    public TimedEffect brush = null;
    private int lastStatus = -1;
    public static int screenMode = 0;
    public static int phase = 61;
    public int cursor3 = 0;
    private byte pageStep = 0;
    private int amountState = 0;
    private long amount = 0L;
    public int scrollOffset = 0;
    public byte activeMode = 0;
    public short[] cardFaces = null;
    public byte actionType = 0;
    private String dialogText = null;
    private byte[] dialogData = null;
    public static boolean paused2 = false;
    public static short cameraX = 0;
    public static short cameraY = 0;
    public static Sender sender;
    public static MapView cameraView;
    public static GameMap mapData;
    public static Player player;
    public static long clockMillis;
    private long lastFrameTime;
    public ShopItem selectedItem = null;
    public String detailText = null;
    public byte pageSize2 = 0;
    public boolean dataReady = false;
    public Guild[] guildList = null;
    public byte entryType = 0;
    public byte sortOrder = 0;
    public String caption2 = null;
    public static byte borderStyle = 0;
    public static int barY;
    private static int effectY;
    public long messageStart = 0L;
    public boolean messageShown = false;
    private Message activeDialog2 = null;
    public Message currentItem3 = null;
    private static ObjectList actionList;
    private static ObjectList effectsTop;
    private static ObjectList effectsMiddle;
    private static ObjectList dialogList;
    public static ObjectList effects;
    private ObjectList effectsOverlay;
    public static Image backgroundImage = null;
    public int visibleRows2;
    private String confirmLabel;


    /**
     * Draws overlays in a fixed order: amount dialog, then timed messages and banner, then the
     * head of actionList. Only actionList is drawn in every screenMode.
     */
    public final void render(Graphics g) {
        if (paused2) {
            Displayable current = SwordMIDlet.display.getCurrent();
            // While input is active, the existing form is kept and only its owner is reset, so its
            // contents survive. Otherwise a new form is built with the displayable that was
            // showing.
            if (inputActive && inputForm != null) {
                inputForm.owner = this;
            } else {
                inputForm = new Form2(this, dialogText, actionType, dialogData, current);
            }
            SwordMIDlet.display.setCurrent(inputForm);
        }
        // Quantity and amount input dialogs
        if (screenMode != 32 && screenMode != 50 && screenMode != 1323 && actionType >= 50) {
            byte type = actionType;
            ShopItem item = selectedItem;
            int fontId = 50;
            // letterWidth below reads fontSheet.images[fontId], so image 50 is used only when it
            // is loaded and no font variant is set.
            if (TextUtil.fontVariant != 0 || fontSheet.images[50] == null) {
                fontId = 98;
            }
            // The panel is 210 wide but never wider than the screen; on a 176-wide screen initialY
            // becomes centerX - 88.
            short panelWidth = (short) 210;
            if (panelWidth > screenWidth) {
                panelWidth = screenWidth;
            }
            int initialY = (int) centerX - panelWidth / 2;
            // The panel is 160 high and centred, so panelY = centerY - 80.
            int panelY = (int) centerY - 160 / 2;
            drawTiledBar(g, initialY, panelY, panelWidth, 160, 4);
            drawTiledBarWithFlags(g, initialY, panelY, panelWidth, 160, 0, 7);
            drawSoftKeys(g, "\u786e\u5b9a", confirmLabel, initialY + 3, panelY + 160 - 2, initialY + panelWidth - 3);
            int letterWidth = fontSheet.images[fontId].getWidth();
            switch (type) {
                case 50:
                case 51:
                case 52:
                    panelY += 7;
                    g.setColor(0x00FFFFFF);
                    String prompt;
                    if (type == 50) {
                        prompt = "\u8f93\u5165\u8d2d\u4e70\u6570\u91cf";
                    } else if (type == 51) {
                        prompt = "\u8f93\u5165\u5356\u51fa\u6570\u91cf";
                    } else {
                        prompt = "\u8f93\u5165\u6570\u91cf";
                        panelY += 20;
                    }
                    // amountState 2 seeds amount with 1 once and moves to state 1, so later frames
                    // keep the edited value.
                    if (amountState == 2) {
                        amount = 1L;
                        amountState = 1;
                    }
                    panelY += TextUtil.drawWrapped(g, prompt, (int) centerX, panelY, 0, 17) + 20;
                    int digitsX = initialY + (panelWidth - 80) / 2;
                    drawInputBox(g, digitsX, panelY, 80);
                    // Up/down markers above and below the selected digit
                    for (int digit = 0; digit < 6; digit++) {
                        if (pageStep == digit) {
                            int markerX = initialY + (panelWidth - 80) / 2 + 80 - letterWidth * (digit + 1) - 10;
                            int digitValue = toIndex(pageStep);
                            // A tap in the band above or below the digit injects a key code
                            // instead of drawing that marker for this frame.
                            if (GameCanvas.isTapIn(markerX - 10 - (6 - digit << 1), panelY - 30, markerX + letterWidth * (digit + 1) + 21, panelY)) {
                                GameCanvas.setKeys(16384);
                            } else {
                                uiSheet.drawFrame(g, 52, markerX, panelY - 18, 0, 0);
                                TextUtil.drawImageText(g, "" + digitValue, (short) 120, markerX + 17, panelY - 15, 20);
                            }
                            if (GameCanvas.isTapIn(markerX - 10 - (6 - digit << 1), panelY + 22, markerX + letterWidth * (digit + 1) + 21, panelY + 22 + 30)) {
                                GameCanvas.setKeys(131072);
                            } else {
                                uiSheet.drawFrame(g, 51, markerX, panelY + 22, 0, 0);
                                TextUtil.drawImageText(g, "" + digitValue, (short) 120, markerX + 17, panelY + 22 + 3, 20);
                            }
                        }
                    }
                    int arrowWidth = uiSheet.images[60].getWidth();
                    int arrowHeight = uiSheet.images[60].getHeight();
                    int leftX = digitsX - arrowWidth;
                    int rightX = digitsX + 80;
                    // The arrows are centred vertically against the height of buttonSheet image
                    // 30.
                    int arrowY = panelY + buttonSheet.images[30].getHeight() / 2 - arrowHeight / 2 - 1;
                    uiSheet.drawFrame(g, 60, leftX, arrowY, 0, 4);
                    if (GameCanvas.isTapIn(leftX - 20, arrowY - 10, leftX + arrowWidth + 5, arrowY + arrowHeight + 10)) {
                        GameCanvas.setKeys(32768);
                    }
                    uiSheet.drawFrame(g, 60, rightX, arrowY, 0, 0);
                    if (GameCanvas.isTapIn(rightX - 5, arrowY - 10, rightX + 20, arrowY + arrowHeight + 10)) {
                        GameCanvas.setKeys(8192);
                    }
                    int totalCost;
                    // Type 50 caps the count at 200; the other types cap it at item.count.
                    // Negatives become 0. Type 50 reads item.buyPrice with no null check, so
                    // selectedItem must be set for it.
                    if (type == 50) {
                        if (amount > 200L) {
                            amount = 200L;
                        } else if (amount < 0L) {
                            amount = 0L;
                        }
                        // totalCost is an int. For example, buyPrice 1000 at the 200 cap gives
                        // 200000.
                        totalCost = item.buyPrice * (int) amount;
                    } else {
                        if (item != null && amount > item.count) {
                            amount = item.count;
                        } else if (amount < 0L) {
                            amount = 0L;
                        }
                        if (item != null) {
                            totalCost = item.sellPrice * (int) amount;
                        } else {
                            totalCost = 0;
                        }
                    }
                    TextUtil.drawImageText(g, "" + amount, (short) fontId, centerX + 40 - 5, panelY + 2, 24);
                    if (type != 52) {
                        int resultY = panelY + (rowHeight + 20);
                        if (type == 50) {
                            resultY += TextUtil.drawWrapped(g, "\u6240\u9700\u91d1\u94b1", (int) centerX, resultY, 0, 17);
                        } else {
                            resultY += TextUtil.drawWrapped(g, "\u83b7\u5f97\u91d1\u94b1", (int) centerX, resultY, 0, 17);
                        }
                        int priceWidth = moneyWidth((long) totalCost, borderStyle);
                        drawMoney(g, centerX - priceWidth / 2, resultY, totalCost, borderStyle, 4, false);
                    }
                    break;
                case 53:
                case 54:
                case 55:
                case 56:
                    panelY += 7;
                    g.setColor(0x00FFFFFF);
                    if (type == 55) {
                        // The lot is picked by cursor3 modulo the page capacity. With pageSize2 4
                        // and visibleRows2 3, cursor 14 selects lot 2. Both values must be
                        // non-zero.
                        AuctionLot lot = (AuctionLot) player.auction.lots.items[cursor3 % (pageSize2 * visibleRows2)];
                        String priceLabel = "\u6700\u5c0f\u52a0\u4ef7\uff1a";
                        g.drawString(priceLabel, initialY + 10, panelY, 0);
                        // The minimum raise is raisePercent of the current bid, rounded down, but
                        // at least 1 once a bid exists. At 5%, a bid of 1000 gives 50 and a bid of
                        // 10 gives 1.
                        int bidPrice = player.auction.raisePercent * lot.currentBid / 100;
                        if (lot.currentBid != 0 && bidPrice == 0) {
                            bidPrice = 1;
                        }
                        drawMoney(g, initialY + 10 + TextUtil.stringWidth(priceLabel), panelY, bidPrice, player.auction.currencies[0], 4, false);
                        panelY += rowHeight;
                        String nowLabel = "\u73b0\u4ef7\uff1a";
                        g.drawString(nowLabel, initialY + 10, panelY, 0);
                        drawMoney(g, initialY + 10 + TextUtil.stringWidth(nowLabel), panelY, lot.currentBid == 0 ? (long) lot.startPrice : lot.currentBid, player.auction.currencies[0], 4, false);
                        panelY += rowHeight;
                        String buyLabel = "\u4e00\u53e3\u4ef7\uff1a";
                        g.drawString(buyLabel, initialY + 10, panelY, 0);
                        drawMoney(g, initialY + 10 + TextUtil.stringWidth(buyLabel), panelY, lot.buyoutPrice, player.auction.currencies[0], 4, false);
                        panelY += rowHeight;
                        // Seeds the amount once: the start price if there is no bid yet, otherwise
                        // current bid plus minimum raise. State 0 stops it reseeding.
                        if (amountState == 2) {
                            amount = lot.currentBid == 0 ? (long) lot.startPrice : lot.currentBid + bidPrice;
                            amountState = 0;
                        }
                    } else {
                        panelY += 20;
                        panelY += TextUtil.drawWrapped(g, "\u8f93\u5165\u91d1\u989d", (int) centerX, panelY, 0, 17) + 15;
                    }
                    // Type 53 is capped by player.money and type 56 by player.storedMoney. Every
                    // type is then clamped to 0..999999999, nine digits that fit the int cast
                    // below.
                    if (type == 53 && amount > player.money) {
                        amount = player.money;
                    } else if (type == 56 && amount > player.storedMoney) {
                        amount = (int) player.storedMoney;
                    }
                    if (amount > 999999999L) {
                        amount = 999999999L;
                    }
                    if (amount < 0L) {
                        amount = 0L;
                    }
                    drawDigitPicker(g, initialY + 10, panelY, (int) amount, true);
                    panelY += rowHeight + 15 + 5;
                    g.drawString("\u4f59\u989d\uff1a", initialY + 10, panelY, 0);
                    // Types 53 and 55 show money minus the amount; the others show money
                    // unchanged.
                    if (type == 53 || type == 55) {
                        drawBalance(g, initialY + 10 + TextUtil.stringWidth("\u4f59\u989d\uff1a"), panelY, player.money - amount);
                    } else {
                        drawBalance(g, initialY + 10 + TextUtil.stringWidth("\u4f59\u989d\uff1a"), panelY, (long) player.money);
                    }
                    break;
            }
        }
        // None of the message lists or the banner are drawn in screen modes 15, 6, 7, 8 and 10.
        if (screenMode != 15 && screenMode != 6 && screenMode != 7 && screenMode != 8 && screenMode != 10) {
            if (activeDialog2 != null) {
                activeDialog2.draw(g);
            }
            if (currentItem3 != null) {
                currentItem3.draw(g);
                // A non-positive duration never expires here. Expiry clears the item and
                // re-enables input.
                if (currentItem3.duration > 0 && clockMillis - currentItem3.startTime > currentItem3.duration) {
                    currentItem3 = null;
                    GameCanvas.enableInput();
                }
            }
            // After removeAt the index steps back, so the element that shifted into this slot is
            // still drawn and checked.
            for (int index = 0; index < effects.size; index++) {
                Message effect;
                (effect = (Message) effects.items[index]).draw(g);
                if (clockMillis - effect.startTime > effect.duration) {
                    effects.removeAt(index);
                    index--;
                }
            }
            for (int index = 0; index < effectsOverlay.size; index++) {
                Message effect;
                (effect = (Message) effectsOverlay.items[index]).draw(g);
                if (clockMillis - effect.startTime > effect.duration) {
                    effectsOverlay.removeAt(index);
                    index--;
                }
            }
            if (messageShown && screenMode == 1100) {
                int y2 = barY + 6;
                if (phase == 20 || phase == 25 || phase == 31) {
                    int frame;
                    // The clock is masked to 28 bits so the int cast stays positive, and dividing
                    // by 100 gives one animation tick per 100 ms. Phases 20, 25 and 31 advance
                    // once the one-shot play ends or returns -1.
                    if ((frame = messagePanel.playOnce(g, 2, (int) (clockMillis & 0xfffffffL) / 100, screenWidth, y2, null)) == primaryPanel.lastFrame(0) || frame == -1) {
                        phase++;
                    }
                } else if (phase == 21 || phase == 26 || phase == 32) {
                    messagePanel.play(g, 3, (int) (clockMillis & 0xfffffffL) / 100, screenWidth, y2);
                    String text = "\u8bf7\u6839\u636e\u63d0\u793a\uff0c\u63091\u952e\u5594\uff01";
                    int tipWidth = TextUtil.stringWidth("\u8bf7\u6839\u636e\u63d0\u793a\uff0c\u63091\u952e\u5594\uff01") + 20;
                    int tipHeight = rowHeight << 1;
                    short centerX = MenuScreen.centerX;
                    short centerY = MenuScreen.centerY;
                    int tipY = centerY - tipHeight / 2;
                    int tipX = centerX - tipWidth / 2;
                    drawTiledBar(g, tipX, tipY, tipWidth, tipHeight + 5, 9);
                    drawTiledBarWithFlags(g, centerX, centerY, tipWidth, tipHeight + 5, 3, 7);
                    g.setColor(0x00FFF2A1);
                    TextUtil.drawWrapped(g, text, (int) centerX + 5, (int) centerY, tipWidth - 10, 3);
                } else if (phase >= 62) {
                    messagePanel.play(g, 3, (int) (clockMillis & 0xfffffffL) / 100, screenWidth, y2);
                    // In phases 62 and up, the panel hides 30 seconds after messageStart and the
                    // player's prompt flag is cleared.
                    if (clockMillis - messageStart > 30000L) {
                        messageShown = false;
                        player.promptActive = false;
                    }
                }
                if (phase >= 62 || phase == 21 || phase == 26 || phase == 32) {
                    // The tap regions near the top-right of the panel inject key code 2.
                    if (GameCanvas.isTapIn(screenWidth - 100, y2 - 68, screenWidth, y2 - 47) || GameCanvas.isTapIn(screenWidth - 55, y2 - 68, screenWidth - 18, y2)) {
                        GameCanvas.setKeys(2);
                    }
                }
            }
            // Only the head of effectsTop is shown. With the message panel up it sits at
            // screenHeight2 - 80 instead of barY. Each drawn message moves the next one 20 px up.
            if (effectsTop.size != 0) {
                if (messageShown) {
                    effectY = screenHeight2 - 80;
                } else {
                    effectY = barY;
                }
                Message effect = (Message) effectsTop.items[0];
                effect.y = effectY;
                effect.draw(g);
                effectY -= 20;
                if (clockMillis - effect.startTime > effect.duration) {
                    effectsTop.removeAt(0);
                }
            } else {
                effectY = barY;
            }
            // Three middle messages fit when nothing took the barY row, otherwise two, so the
            // stack stays at most three rows.
            int effectCount = effectY == barY ? 3 : 2;
            for (int index = 0; index < effectCount && index < effectsMiddle.size; index++) {
                Message effect = (Message) effectsMiddle.items[index];
                effect.y = effectY;
                effect.draw(g);
                effectY -= 20;
                if (clockMillis - effect.startTime > effect.duration) {
                    effectsMiddle.removeAt(index);
                }
            }
            // Scrolling banner, removed once its text has left the screen
            if (dialogList.size != 0) {
                Message effect = (Message) dialogList.items[0];
                if (backgroundImage == null || TextUtil.bannerMode == 0) {
                    g.setColor(0);
                    g.fillRect(0, effect.y, screenWidth, rowHeight);
                } else {
                    g.drawImage(backgroundImage, 0, effect.y, 0);
                }
                effect.draw(g);
                // The banner is dropped once its x reaches minus its text width, fully off the
                // left edge. A 120-px text goes at x = -120.
                if (effect.x <= -1 * TextUtil.stringWidth(effect.text)) {
                    dialogList.removeAt(0);
                }
            } else {
                // With no banner left, the background image is released so the next banner starts
                // from a black bar unless one is set again.
                backgroundImage = null;
            }
        }
        if (actionList.size > 0) {
            Message effect = (Message) actionList.items[0];
            // The start time is stamped on first draw, so timing counts from when the message
            // first appears, not when it was queued.
            if (effect.startTime == 0L) {
                effect.startTime = clockMillis;
            }
            effect.draw(g);
        }
    }

    // Drops messages whose lifetime or duration has elapsed
    private static void pruneExpired(ObjectList list) {
        int index = list.size;
        while (--index >= 0) {
            Message effect;
            if (((effect = (Message) list.items[index]).lifetime > 0 && effect.startTime > 0L && clockMillis - effect.startTime >= effect.lifetime) || (effect.duration > 0 && effect.startTime > 0L && clockMillis - effect.startTime >= effect.duration)) {
                list.removeAt(index);
            }
        }
    }

    /**
     * Per-frame world update; nothing happens until both player and cameraView exist.
     */
    private void updateView() {
        if (player == null || cameraView == null) {
            return;
        }
        cameraView.update(clockMillis);
        cameraView.refresh();
        Task task;
        // Resetting to 0 with no task lets the same task id trigger again if it comes back.
        if ((task = player.currentTask()) == null) {
            lastStatus = 0;
        }
        // Reacts once per change of task id. Type 1 sends the position before the task id,
        // stopping the player first if the task is not done.
        if (task != null && task.id != lastStatus) {
            lastStatus = task.id;
            if (task.type == 1) {
                if (!task.done) {
                    switchState(1503, 0, 1100);
                    player.action = 0;
                    player.stopMoving(true);
                }
                sender.sendPosition(player.x, player.y, player.direction, player.action, false, false);
                sender.send(1526, lastStatus);
            }
        }
        // The camera centres on the player, 20 px above the feet, then is clamped to the map.
        // Upper limits come first, so a map smaller than the screen ends at 0. Player x 100 with
        // centerX 120 gives -20, clamped to 0.
        int playerX = player.x - centerX;
        int playerY = player.y - 20 - centerY;
        if (playerX > mapData.width - screenWidth) {
            playerX = mapData.width - screenWidth;
        }
        if (playerY > mapData.height - SpriteSheet.viewportHeight) {
            playerY = mapData.height - SpriteSheet.viewportHeight;
        }
        if (playerX < 0) {
            playerX = 0;
        }
        if (playerY < 0) {
            playerY = 0;
        }
        cameraX = (short) playerX;
        cameraY = (short) playerY;
        // With map flag bit 4 clear, the view bounds extend 200 px left and right, 50 up and 320
        // down, with starts floored at 0. With it set, they match the screen exactly.
        if ((mapData.flags & 4) == 0) {
            int startX;
            if ((startX = cameraX - 200) < 0) {
                startX = 0;
            }
            int startY;
            if ((startY = cameraY - 50) < 0) {
                startY = 0;
            }
            cameraView.setBounds(startX, startY, cameraX + screenWidth + 200, cameraY + screenHeight + 320);
        } else {
            cameraView.setBounds(cameraX, cameraY, cameraX + screenWidth, cameraY + screenHeight);
        }
        if (player != null) {
            cameraView.centerOn(player.x, player.y);
        } else {
            cameraView.centerOn(cameraX + centerX, cameraY + (screenHeight >> 1));
        }
        // The time since lastFrameTime drives every cooldown list and timed effect below.
        int deltaTime = (int) (clockMillis - lastFrameTime);
        int frameTime = deltaTime;
        ObjectList[] lists = new ObjectList[]{player.skillTimers, player.itemTimers, player.buffTimers, player.debuffTimers};
        int listIndex = lists.length;
        while (--listIndex >= 0) {
            int itemIndex = lists[listIndex].size;
            while (--itemIndex >= 0) {
                Cooldown item;
                if ((item = (Cooldown) lists[listIndex].items[itemIndex]) != null) {
                    item.tick(frameTime);
                }
            }
        }
        int lifeTime = deltaTime;
        int effectIndex = player.timedEffects.size;
        while (--effectIndex >= 0) {
            TimedEffect effect;
            // Effects with kind 0 or nothing remaining are skipped; remaining never drops below 0.
            if ((effect = (TimedEffect) player.timedEffects.items[effectIndex]) != null && effect.kind != 0 && effect.remaining != 0L) {
                effect.remaining -= (long) lifeTime;
                if (effect.remaining < 0L) {
                    effect.remaining = 0L;
                }
            }
        }
        // Object triggers need map objects; without them the update ends here.
        if (mapData == null || mapData.objects == null) {
            return;
        }
        int roleIndex = mapData.objects.size;
        while (--roleIndex >= 0) {
            MapObject role;
            int animationIndex = (role = (MapObject)
                    mapData.objects.items[roleIndex]).entryCount;
            while (--animationIndex >= 0) {
                // Only entries in state 1 and longer than 5 bytes carry a trigger time. It is read
                // at offset 7 for entries longer than 13 bytes, otherwise at offset 5.
                if (role.entryStates[animationIndex] == 1 && role.entries[animationIndex].length > 5) {
                    long nextTrigger;
                    if (role.entries[animationIndex].length > 13)
                        nextTrigger = TextUtil.readLong(role.entries[animationIndex], 7, 8);
                    else {
                        nextTrigger = TextUtil.readLong(role.entries[animationIndex], 5, 8);
                    }
                    // When the clock passes the time and byte 2 is 6, it becomes 2 and the role
                    // refreshes. The changed byte keeps this from firing twice.
                    if (clockMillis > nextTrigger && role.entries[animationIndex][2] == 6) {
                        role.entries[animationIndex][2] = 2;
                        role.refresh();
                    }
                }
            }
        }
    }

}
