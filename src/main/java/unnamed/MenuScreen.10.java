package unnamed;

public final class MenuScreen extends GameTexts implements Runnable {

    public static int pageIndex = 0;
    public static String baseText = "";
    public static String statusText = "";
    public static boolean dirty = false;
    public static boolean running = true;
    public static int frameCount = 0;
    public static byte[] flagTable = {0, 0, 0, 0, 1, 1, 1, 1};
    public static byte[] modeCodes = {1, 2, 0};
    public static byte mode2 = 0;
    public static String labelText;
    public static int lastCode = 0;
    public static byte[] buffer = null;
    public int viewState;
    public static short screenHeight;
    public static short viewHeight;
    public static String[] optionLabels = null;
    public static String[] subLabels = null;
    public static byte[] iconData = null;
    public static String[] keyList = null;
    public static byte[] cachedData = null;
    public static byte[] iconBytes = null;
    /**
     * Recomputed from the current screen size each time a list enters step 0.
     */
    private static byte visibleRows3 = 4;
    /**
     * Holds maxSlots * cellSize cells.
     */
    public static short[] slotCells = new short[maxSlots * cellSize];
    public static SpriteSheet fonts;
    public static SpriteSheet badgeIcons;
    private static SpriteSheet buttonSheet;
    public static SpriteSheet dialogSheet;
    public static SpriteSheet skipSheet;
    public static SpriteSheet equipBank;

    /**
     * 0 builds a list, 1 handles its input, and 2 matches no case in these handlers.
     */
    public static byte step = 0;
    public static int pendingId = 0;

    private static int tickCount = 0;
    /**
     * While set, most keys count only if the flagGroup key is also held, and menu choices are
     * restricted to lastIndex.
     */
    private static boolean guided = false;
    /**
     * In guided mode, the only menu id the player is allowed to choose.
     */
    private static int lastIndex = -1;
    private static int confirmKey = 0;
    /**
     * The key mask that must be held for input to count while guided.
     */
    private static int flagGroup = 0;

    /**
     * The tutorial branches compare this against 22, 27, 28 and 26–33. The initial 61 is above all
     * of them, so every row is enabled and no tutorial message fires.
     */
    public static int questStage = 61;

    public int cursor3 = 0;
    public int[] itemCounts = null;
    private int[] indexes = null;
    public int pageIndex3 = 0;
    private byte[] menuFlags = null;
    private String[] choiceLabels = null;
    private Screen currentMenu = null;
    public int scrollOffset = 0;
    private int menuId = 0;
    private boolean busy = false;

    public short[] cardFaces = null;
    public int count = 0;
    public byte actionType = 0;

    public static int mapIndex = 0;
    public static short selectedSlot = 0;

    public static PacketSender network;
    public static Hud cameraView;
    public static HeroUnit player;

    private String headerText;
    private MailItem currentMail = null;
    public Item2 selectedItem = null;
    public byte selectedType = 0;
    public String caption2 = null;
    public QuestInfo applyTarget = null;
    public Item2 pendingItem = null;
    private String[] labels2 = null;
    private byte[] optionFlags = null;
    public static DataList activityList;
    private NameEntry selectedEntry = null;
    public static Screen homeScreen = null;

    /**
     * Shows a menu tree. It descends into children, opens leaf entries and walks back up. A menu
     * with no children leaves the screen at once.
     */
    private void enterMenu(Screen menu) {
        if (menu.children != null && menu.children.size != 0) {
            this.currentMenu = menu;
            this.choiceLabels = new String[this.currentMenu.children.size];
            int labelIndex = this.currentMenu.children.size;

            while (--labelIndex >= 0) {
                this.choiceLabels[labelIndex] = ((Screen) this.currentMenu.children.items[labelIndex]).title;
                // Action 310 entries show their current on/off state, taken from
                // player.toggleState (1 or 2). Any other state leaves the title bare.
                if (((Screen) this.currentMenu.children.items[labelIndex]).action == 310) {
                    if (player.toggleState == 1) {
                        StringBuffer text = new StringBuffer();
                        String[] labels = this.choiceLabels;
                        labels[labelIndex] = text.append(labels[labelIndex]).append(" 已关闭").toString();
                    }

                    if (player.toggleState == 2) {
                        StringBuffer text = new StringBuffer();
                        String[] labels = this.choiceLabels;
                        labels[labelIndex] = text.append(labels[labelIndex]).append(" 已开启").toString();
                    }
                }
            }

            this.itemCounts = new int[1];
            this.itemCounts[0] = menu.children.size;
            this.setCursor(this.cursor3, 0);
            step = 1;
            this.cursor3 = this.moveCursor(this.cursor3, this.itemCounts[0], (byte) 1, true);
            // Back is taken only when 262144 is pressed and, in guided mode, the flagGroup key is
            // also held. Any other input falls into the selection branch.
            if (guided && !IxviLix.input.isKeyPressed(flagGroup) || !IxviLix.input.isKeyPressed(262144)) {
                boolean allowed = true;
                int previousCursor = this.cursor3;
                // 70655 is 69632 | 1023: the two confirm bits plus the ten digit bits, so a digit
                // press both moves the cursor and confirms.
                if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(70655)) {
                    if (IxviLix.input.isKeyPressed(1023)) {
                        // a digit key jumps to the entry bound to that digit
                        int hotkey = GameUtil.keyToDigit(IxviLix.input.pressedKeys);
                        // Digit 0 is bound to hotkey 10, so the tenth entry takes the 0 key.
                        if (hotkey == 0) {
                            hotkey = 10;
                        }

                        int found = -1;
                        for (int i = 0; i < menu.children.size; ++i) {
                            if (((Screen) menu.children.items[i]).hotkey == hotkey) {
                                found = i;
                                break;
                            }
                        }

                        // With no entry bound to the pressed digit, the call ends and the cursor
                        // and menu are left unchanged.
                        if (found == -1) {
                            return;
                        }

                        this.cursor3 = found;
                    }

                    Screen chosen = (Screen) menu.children.items[this.cursor3];
                    // In guided mode only the entry whose id equals lastIndex may be chosen. Any
                    // other choice puts the cursor back where it was before the digit jump.
                    if (guided) {
                        allowed = false;
                        if (chosen.id == lastIndex) {
                            allowed = true;
                        }
                    }

                    if (!allowed) {
                        this.cursor3 = previousCursor;
                        return;
                    }

                    if (guided && IxviLix.input.isKeyPressed(confirmKey)) {
                        ++tickCount;
                    }

                    // The parent remembers which row led into it, so backing out of the submenu
                    // can restore the cursor to that row.
                    chosen.savedCursor = this.cursor3;
                    if (chosen.children != null && chosen.children.size != 0) {
                        this.currentMenu = chosen;
                        this.choiceLabels = new String[this.currentMenu.children.size];
                        int childIndex = this.currentMenu.children.size;

                        while (--childIndex >= 0) {
                            this.choiceLabels[childIndex] = ((Screen) this.currentMenu.children.items[childIndex]).title;
                            if (((Screen) this.currentMenu.children.items[childIndex]).action == 310) {
                                if (player.toggleState == 1) {
                                    StringBuffer text = new StringBuffer();
                                    String[] labels = this.choiceLabels;
                                    labels[childIndex] = text.append(labels[childIndex]).append(" 关闭").toString();
                                }

                                if (player.toggleState == 2) {
                                    StringBuffer text = new StringBuffer();
                                    String[] labels = this.choiceLabels;
                                    labels[childIndex] = text.append(labels[childIndex]).append(" 开启").toString();
                                }
                            }
                        }

                        // A newly entered submenu always starts on its first row.
                        this.cursor3 = 0;
                        return;
                    }

                    openEntry(chosen.targetId, 0, false, chosen.action, chosen.title);
                    this.headerText = chosen.title;
                    // 32 is the space character. The header keeps only the text after the first
                    // space, so a title "3 Bag" becomes "Bag". A title without a space is used
                    // whole.
                    int spaceIndex;
                    if ((spaceIndex = chosen.title.indexOf(32)) != -1) {
                        this.headerText = chosen.title.substring(spaceIndex + 1, chosen.title.length());
                    }
                }

                return;
            }

            // Ids 1 and 1000 act as roots. Backing out of them goes to homeScreen and also leaves
            // this screen, while any other menu returns to its parent at the saved row.
            if (menu.id != 1 && menu.id != 1000) {
                this.currentMenu = menu.parent;
                this.cursor3 = menu.savedCursor;
            } else {
                this.currentMenu = homeScreen;
                this.cursor3 = 0;
                this.returnToPrevious();
            }

            // The rebuilt labels carry only the plain titles, without the on/off suffix added for
            // action 310. homeScreen and every parent reached here must have non-null children.
            this.choiceLabels = new String[this.currentMenu.children.size];
            int parentIndex = this.currentMenu.children.size;

            while (--parentIndex >= 0) {
                this.choiceLabels[parentIndex] = ((Screen) this.currentMenu.children.items[parentIndex]).title;
            }

            return;
        }

        this.returnToPrevious();
    }

    /**
     * Main list of nine rows. Step 0 works out which rows have content; step 1 handles input.
     * While busy, a popup of actions is open and gets the input instead.
     */
    private void updateMainStep() {
        switch (step) {
            case 0: {
                // 2 marks a row as unavailable. Every row starts that way and only rows with
                // content are cleared to 0. Rows 3 to 6 always stay 2.
                this.menuFlags = new byte[9];
                for (int i = 0; i < this.menuFlags.length; ++i) {
                    this.menuFlags[i] = 2;
                }

                this.itemCounts = new int[1];
                this.indexes = new int[1];

                // This counts the enabled rows. indexes[0] holds it, and it is decreased whenever
                // a row is later disabled.
                int activeCount = 0;
                // Row 0 holds quests and tasks and shows only once the tutorial is past stage 28.
                // Row 1 holds slots and is hidden at stage 33. Row 8 holds items in range and is
                // hidden at stages 26–33.
                if (player.questList.size + player.taskList.size != 0 && questStage > 28) {
                    this.menuFlags[0] = 0;
                    ++activeCount;
                }

                if (player.hitSlotCount != 0 && questStage != 33) {
                    this.menuFlags[1] = 0;
                    ++activeCount;
                }

                if (player.targetsInRange != null && player.targetsInRange.size != 0 && (questStage < 26 || questStage > 33)) {
                    this.menuFlags[8] = 0;
                    ++activeCount;
                }

                if (activityList != null && activityList.size != 0) {
                    for (int i = 0; i < activityList.size; ++i) {
                        NameEntry entry = (NameEntry) activityList.items[i];
                        // Entries whose extra compares below 0 are removed before the activity row
                        // is judged, so only entries still in the list enable row 2.
                        if (GameUtil.compare(entry.extra, 0) < 0) {
                            activityList.removeAt(i);
                        }
                    }

                    if (activityList.size > 0) {
                        this.menuFlags[2] = 0;
                        ++activeCount;
                    }
                }

                if (player.mailCount > 0) {
                    this.menuFlags[7] = 0;
                    ++activeCount;
                }

                this.itemCounts[0] = 9;
                this.indexes[0] = activeCount;
                // On screens under 240 px tall, a tenth of the screen height is added to the
                // usable height. For example, 220 gives 22 extra.
                int extra = screenHeight / 5;

                int height = viewHeight;
                if (screenHeight < 240) {
                    height += extra >> 1;
                }

                // Rows that fit = (height - title font height - 15) / (button height + 5). For
                // example, height 200 with a 20 px font and 25 px buttons gives (200 - 35) / 30 =
                // 5.
                visibleRows3 = (byte) ((height - (fonts.frames[39].getHeight() + 15))
                        / (buttonSheet.frames[29].getHeight() + 5));
                // The scroll start is the first enabled row, so the list opens on a row that can
                // be chosen.
                this.scrollOffset = this.resolveNextCursor(0, this.itemCounts[0], visibleRows3, this.menuFlags, false, false);
                this.setCursor(this.cursor3, 0);
                this.setSoftKeyLabels("确定", "返回");
                ++step;
                return;
            }
            case 1: {
                if (!this.busy) {
                    int previousCursor = this.cursor3;
                    this.cursor3 = this.scrollCursor(this.cursor3, this.itemCounts[0], this.indexes[0], visibleRows3, this.menuFlags, (byte) 1, true, false, false);
                    if (previousCursor != this.cursor3) {
                        GameUtil.scrollTicks = 0;
                    }

                    if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(69632)) {
                        switch (this.cursor3) {
                            case 0: {
                                int questCount = player.questList.size + player.taskList.size;
                                // Several quests open the list screen 1113. Exactly one builds its
                                // action popup here directly, and zero does nothing.
                                if (questCount > 1) {
                                    this.pushScreenTimed(1113, 1100);
                                } else if (questCount == 1) {
                                    byte[] actionFlags = new byte[petTravelActions.length];
                                    // A quest offers its description as a single label and has
                                    // action 2 disabled. A task instead offers one label per
                                    // template tag.
                                    if (player.questList.size == 1) {
                                        this.applyTarget = (QuestInfo) player.questList.items[0];
                                        this.labels2 = new String[1];
                                        this.optionFlags = null;
                                        this.labels2[0] = this.applyTarget.description;
                                        actionFlags[2] = 2;
                                    } else if (player.taskList.size != 0) {
                                        this.applyTarget = (QuestInfo) player.taskList.items[0];
                                        if (this.applyTarget != null && this.applyTarget.template.size != 0) {
                                            this.labels2 = new String[this.applyTarget.template.size];
                                            this.optionFlags = new byte[this.applyTarget.template.size];
                                            int disabledCount = 0;

                                            for (int i = 0; i < this.applyTarget.template.size; ++i) {
                                                MarkupParser tag = (MarkupParser) this.applyTarget.template.items[i];
                                                this.labels2[i] = tag.tagText;
                                                // Status 3 leaves only the tag matching npcId.
                                                // Status 1 disables the npcId tag, but only when
                                                // other tags remain.
                                                if (this.applyTarget.status == 3 && tag.tagValue != this.applyTarget.npcId) {
                                                    this.optionFlags[i] = 2;
                                                    ++disabledCount;
                                                }

                                                if (this.applyTarget.status == 1 && tag.tagValue == this.applyTarget.npcId && this.applyTarget.template.size > 1) {
                                                    this.optionFlags[i] = 2;
                                                    ++disabledCount;
                                                }
                                            }

                                            // If every tag is disabled, no labels are offered at
                                            // all.
                                            if (disabledCount == this.labels2.length) {
                                                this.labels2 = null;
                                                this.optionFlags = null;
                                            }
                                        }
                                    }

                                    this.busy = true;
                                    // Action 3 is always disabled in this popup, and action 0 is
                                    // also disabled at tutorial stage 33.
                                    actionFlags[3] = 2;
                                    if (questStage == 33) {
                                        actionFlags[0] = 2;
                                    }

                                    // With no teleports left and dayTime under dayTimeLimit, the
                                    // seek actions replace the travel actions. applyTarget must be
                                    // set by this point.
                                    if (player.teleportCount <= 0 && player.dayTime < dayTimeLimit) {
                                        byte[] seekFlags = new byte[seekTravelActions.length];
                                        // 65536 is one of the two bits in the confirm mask 69632.
                                        // Confirming with that key disables seek action 1.
                                        if (IxviLix.input.isKeyPressed(65536)) {
                                            seekFlags[1] = 2;
                                        }

                                        if (this.applyTarget.status == 2 || this.applyTarget.status == 0) {
                                            seekFlags[2] = 2;
                                        }

                                        this.setItemsStyled(this.menuId, seekTravelActions, seekFlags);
                                    } else {
                                        if (this.applyTarget.status == 2) {
                                            actionFlags[2] = 2;
                                        }

                                        this.setItemsStyled(this.menuId, petTravelActions, actionFlags);
                                    }
                                }

                                break;
                            }

                            case 1: {
                                if (player.hitSlotCount == 0) {
                                    break;
                                }

                                // A single slot is sent at once, without a list. The row is then
                                // disabled, the active count drops, and the cursor moves to the
                                // next enabled row.
                                if (player.hitSlotCount == 1) {
                                    int slotId = (Integer) player.slotQueue.items[0];
                                    network.sendSlotAction(player.gridTypes[0], (byte) slotId, player.slotGrid[0][slotId].itemId, player.slotMode);
                                    this.menuFlags[this.cursor3] = 2;
                                    --this.indexes[0];
                                    this.scrollOffset = this.resolveNextCursor(0, this.itemCounts[0], visibleRows3, this.menuFlags, true, false);
                                    this.cursor3 = this.scrollOffset;
                                    // At tutorial stage 27, using a slot moves the tutorial to
                                    // stage 28, closes this screen and queues the next hint.
                                    if (questStage == 27) {
                                        questStage = 28;
                                        this.returnToPrevious();
                                        this.addMenuItem("你真是太酷了！现在女神有话要跟你说，你去在她身边按下中键对话吧！", (byte) 11, 0);
                                        resetFocusFlags();
                                    }

                                    break;
                                }

                                this.pushScreenTimed(1114, 1100);
                                break;
                            }

                            case 2:
                                if (activityList.size == 1) {
                                    this.selectedEntry = (NameEntry) activityList.items[0];
                                    this.pushScreenTimed(1118, 1100);
                                    break;
                                }

                                if (activityList.size > 1) {
                                    this.pushScreenTimed(1116, 1100);
                                }
                                break;
                            case 7:
                                if (player.mailCount > 1) {
                                    this.switchScreen(1138);
                                } else if (player.mailCount == 1 && player.mailList != null) {
                                    this.currentMail = (MailItem) player.mailList.items[0];
                                    if (this.currentMail != null && this.currentMail.isRead) {
                                        this.switchScreen(1139);
                                    } else if (this.currentMail != null) {
                                        this.showDialog(1551, 1139, 1138);
                                        network.sendCommand(1550, this.currentMail.id);
                                    }
                                }
                                break;
                            case 8:
                                if (player.targetsInRange != null && player.targetsInRange.size != 0) {
                                    if (player.targetsInRange.size == 1) {
                                        Item2 item = (Item2) player.targetsInRange.items[0];
                                        player.useItem(cameraView.targetIndexOf(player.currentTarget), item.bagIndex - 1, item.slot);
                                        // The row is disabled only when the item used was the last
                                        // of its stack.
                                        if (item.count == 1) {
                                            this.menuFlags[this.cursor3] = 2;
                                            --this.indexes[0];
                                            this.scrollOffset = this.resolveNextCursor(0, this.itemCounts[0], visibleRows3, this.menuFlags, true, false);
                                            this.cursor3 = this.scrollOffset;
                                        }

                                        // At tutorial stage 22, using an item moves the tutorial
                                        // to 23 and shows the equipment hint.
                                        if (questStage == 22) {
                                            questStage = 23;
                                            this.returnToPrevious();
                                            this.addMenuItem("女神对你真好哦！看她送你的礼包里有这么多好装备？我来教你怎么穿上装备吧！", (byte) 11, 0);
                                            resetFocusFlags();
                                        }

                                        break;
                                    }

                                    this.pushScreenTimed(1115, 1100);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(262144)) {
                        this.applyTarget = null;
                        // Step 2 matches no case, so nothing more runs here until step is reset.
                        step = 2;
                        this.menuFlags = null;
                        this.requestScreen(1100);
                    }

                    // In guided mode, each press of confirmKey is counted in tickCount.
                    if (guided && IxviLix.input.isKeyPressed(confirmKey)) {
                        ++tickCount;
                    }

                    return;
                }

                this.updateSelection2();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Lists quests first, then tasks, and opens the action popup for the chosen one.
     */
    private void updateQuestStep() {
        switch (step) {
            case 0: {
                this.itemCounts = new int[1];
                int questCount = player.questList != null ? player.questList.size : 0;
                int taskCount = player.taskList.size;
                this.itemCounts[0] = questCount + taskCount;
                this.menuFlags = null;
                // indexes and itemCounts share one array, so a change to either is seen by both.
                this.indexes = this.itemCounts;
                int extra = screenHeight / 5;
                int height = viewHeight;
                if (screenHeight < 240) {
                    height += extra >> 1;
                }

                visibleRows3 = (byte) ((height - (fonts.frames[39].getHeight() + 15))
                        / (buttonSheet.frames[29].getHeight() + 5));
                this.setCursor(this.cursor3, 0);
                this.setSoftKeyLabels("确定", "返回");
                ++step;
                return;
            }
            case 1: {
                if (!this.busy) {
                    int previousCursor = this.cursor3;
                    this.cursor3 = this.scrollCursor(this.cursor3, this.itemCounts[0], this.itemCounts[0], visibleRows3, null, (byte) 1, true, false, false);
                    if (previousCursor != this.cursor3) {
                        GameUtil.scrollTicks = 0;
                    }

                    if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(69632)) {
                        byte[] actionFlags = new byte[petTravelActions.length];
                        if (this.cursor3 < player.questList.size) {
                            this.applyTarget = (QuestInfo) player.questList.items[this.cursor3];
                            this.labels2 = new String[1];
                            this.optionFlags = null;
                            this.labels2[0] = this.applyTarget.description;
                            actionFlags[2] = 2;
                        } else if (this.cursor3 < this.itemCounts[0]) {
                            // Tasks follow the quests in the list. With 2 quests, cursor 3 selects
                            // task 1.
                            this.applyTarget = (QuestInfo) player.taskList.items[this.cursor3 - player.questList.size];
                            if (this.applyTarget != null && this.applyTarget.template.size != 0) {
                                this.labels2 = new String[this.applyTarget.template.size];
                                this.optionFlags = new byte[this.applyTarget.template.size];
                                int disabledCount = 0;

                                for (int i = 0; i < this.applyTarget.template.size; ++i) {
                                    MarkupParser tag = (MarkupParser) this.applyTarget.template.items[i];
                                    this.labels2[i] = tag.tagText;
                                    if (this.applyTarget.status == 3 && tag.tagValue != this.applyTarget.npcId) {
                                        this.optionFlags[i] = 2;
                                        ++disabledCount;
                                    }

                                    if (this.applyTarget.status == 1 && tag.tagValue == this.applyTarget.npcId && this.applyTarget.template.size > 1) {
                                        this.optionFlags[i] = 2;
                                        ++disabledCount;
                                    }
                                }

                                if (disabledCount == this.labels2.length) {
                                    this.labels2 = null;
                                    this.optionFlags = null;
                                }
                            } else {
                                // A task with no template offers no labels.
                                this.labels2 = null;
                            }
                        }

                        actionFlags[3] = 2;
                        this.busy = true;
                        if (player.teleportCount <= 0 && player.dayTime < dayTimeLimit) {
                            byte[] seekFlags = new byte[seekTravelActions.length];
                            if (IxviLix.input.isKeyPressed(65536)) {
                                seekFlags[1] = 2;
                            }

                            if (this.applyTarget.status == 2 || this.applyTarget.status == 0) {
                                seekFlags[2] = 2;
                            }

                            this.setItemsStyled(this.menuId, seekTravelActions, seekFlags);
                        } else {
                            if (this.applyTarget.status == 2) {
                                actionFlags[2] = 2;
                            }

                            this.setItemsStyled(this.menuId, petTravelActions, actionFlags);
                        }
                    }

                    if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(262144)) {
                        this.applyTarget = null;
                        this.returnToPrevious();
                    }

                    if (guided && IxviLix.input.isKeyPressed(confirmKey)) {
                        ++tickCount;
                    }

                    return;
                }

                this.updateSelection2();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Slot list. Its size is re-read every frame because sending an action can shrink it.
     */
    private void updateSwitchStep() {
        switch (step) {
            case 0: {
                this.itemCounts = new int[1];
                this.itemCounts[0] = player.hitSlotCount;
                this.menuFlags = null;
                int extra = screenHeight / 5;
                int height = viewHeight;
                if (screenHeight < 240) {
                    height += extra >> 1;
                }

                visibleRows3 = (byte) ((height - (fonts.frames[39].getHeight() + 15))
                        / (buttonSheet.frames[29].getHeight() + 5));
                this.setCursor(this.cursor3, 0);
                this.setSoftKeyLabels("确定", "返回");
                ++step;
                return;
            }
            case 1: {
                this.itemCounts[0] = player.hitSlotCount;
                // The cursor and scroll offset step back by at most one row per frame to stay
                // within the shrinking list. For example, with 4 visible rows, count 4 and offset
                // 1, the offset drops to 0.
                if (this.cursor3 >= this.itemCounts[0] && this.cursor3 > 0) {
                    --this.cursor3;
                }

                if (this.scrollOffset > 0 && this.scrollOffset + visibleRows3 > this.itemCounts[0]) {
                    --this.scrollOffset;
                }

                // When the list becomes empty, the screen closes before any index into slotQueue
                // is made.
                if (this.itemCounts[0] == 0) {
                    this.returnToPrevious();
                    return;
                }

                int previousCursor = this.cursor3;
                this.cursor3 = this.scrollCursor(this.cursor3, this.itemCounts[0], this.itemCounts[0], visibleRows3, null, (byte) 1, true, false, false);
                if (previousCursor != this.cursor3) {
                    GameUtil.scrollTicks = 0;
                }

                if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(69632)) {
                    int slotId = (Integer) player.slotQueue.items[this.cursor3];
                    network.sendSlotAction(player.gridTypes[0], (byte) slotId, player.slotGrid[0][slotId].itemId, player.slotMode);
                    // The dialog returns to pendingId whichever way it ends.
                    this.showDialog(1574, pendingId, pendingId);
                }

                if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(262144)) {
                    step = 2;
                    this.menuFlags = null;
                    this.returnToPrevious();
                }

                if (guided && IxviLix.input.isKeyPressed(confirmKey)) {
                    ++tickCount;
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Item list for the current target. Its size is re-read each frame as items get used.
     */
    private void updateItemStep() {
        switch (step) {
            case 0: {
                this.itemCounts = new int[1];
                this.indexes = new int[1];
                this.itemCounts[0] = player.targetsInRange.size;
                this.indexes[0] = this.itemCounts[0];
                this.menuFlags = null;
                int extra = screenHeight / 5;
                int height = viewHeight;
                if (screenHeight < 240) {
                    height += extra >> 1;
                }

                visibleRows3 = (byte) ((height - (fonts.frames[39].getHeight() + 15))
                        / (buttonSheet.frames[29].getHeight() + 5));
                this.setCursor(this.cursor3, 0);
                this.setSoftKeyLabels("确定", "返回");
                ++step;
                return;
            }
            case 1: {
                this.itemCounts[0] = player.targetsInRange.size;
                this.indexes[0] = this.itemCounts[0];
                int previousCursor = this.cursor3;
                this.cursor3 = this.scrollCursor(this.cursor3, this.itemCounts[0], this.itemCounts[0], visibleRows3, null, (byte) 1, true, false, false);
                if (previousCursor != this.cursor3) {
                    GameUtil.scrollTicks = 0;
                }

                if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(69632)) {
                    Item2 item;
                    if ((item = (Item2) player.targetsInRange.items[this.cursor3]).count == 1) {
                        player.useItem(cameraView.targetIndexOf(player.currentTarget), item.bagIndex - 1, item.slot);
                        this.showDialog(1570, pendingId, pendingId);
                        // Using the only remaining item, when its stack is also down to one, also
                        // requests screen 1100.
                        if (this.indexes[0] == 1 && item.count == 1) {
                            this.requestScreen(1100);
                        }
                    } else {
                        player.useItem(cameraView.targetIndexOf(player.currentTarget), item.bagIndex - 1, item.slot);
                        this.showDialog(1570, pendingId, pendingId);
                    }
                }

                if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(262144)) {
                    step = 2;
                    this.menuFlags = null;
                    this.returnToPrevious();
                }

                if (guided && IxviLix.input.isKeyPressed(confirmKey)) {
                    ++tickCount;
                }
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Activity list. Unlike the other lists, step 0 here sets neither the cursor nor the soft-key
     * labels.
     */
    private void updateEntryStep() {
        switch (step) {
            case 0: {
                this.itemCounts = new int[1];
                this.itemCounts[0] = activityList.size;
                // indexes aliases itemCounts, as in the quest list.
                this.indexes = this.itemCounts;
                int extra = screenHeight / 5;
                int height = viewHeight;
                if (screenHeight < 240) {
                    height += extra >> 1;
                }

                visibleRows3 = (byte) ((height - (fonts.frames[39].getHeight() + 15))
                        / (buttonSheet.frames[29].getHeight() + 5));
                this.menuFlags = null;
                ++step;
                return;
            }
            case 1: {
                int previousCursor = this.cursor3;
                this.cursor3 = this.scrollCursor(this.cursor3, this.itemCounts[0], this.itemCounts[0], visibleRows3, null, (byte) 1, true, false, false);
                if (previousCursor != this.cursor3) {
                    GameUtil.scrollTicks = 0;
                }

                if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(69632)) {
                    this.selectedEntry = (NameEntry) activityList.items[this.cursor3];
                    this.pushScreenTimed(1118, 1100);
                }

                if ((!guided || IxviLix.input.isKeyPressed(flagGroup)) && IxviLix.input.isKeyPressed(262144)) {
                    this.menuFlags = null;
                    this.returnToPrevious();
                }

                if (guided && IxviLix.input.isKeyPressed(confirmKey)) {
                    ++tickCount;
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Detail view of one entry, shown as a single page. Subtypes 1 and 2 also offer an action
     * popup.
     */
    private void handleMenuKey(NameEntry entry) {
        switch (step) {
            case 0: {
                this.menuFlags = null;
                this.pageIndex3 = 0;
                this.itemCounts = new int[1];
                this.itemCounts[0] = 1;
                ++step;
                return;
            }
            case 1: {
                // The labels are set on every frame, so they follow the entry's subtype.
                if (entry.subtype != 2 && entry.subtype != 1) {
                    this.setSoftKeyLabels((String) null, "返回");
                } else {
                    this.setSoftKeyLabels("菜单", "返回");
                }

                if (!this.busy) {
                    this.pageIndex3 = this.moveCursor(this.pageIndex3, this.itemCounts[0], (byte) 2, false);
                    if (IxviLix.input.isKeyPressed(69632) && (entry.subtype == 2 || entry.subtype == 1)) {
                        this.labels2 = new String[1];
                        this.busy = true;
                        byte[] actionFlags = new byte[petTravelActions.length];
                        // In this popup actions 2 and 3 are always disabled.
                        actionFlags[2] = 2;
                        actionFlags[3] = 2;
                        this.setItemsStyled(this.menuId, petTravelActions, actionFlags);
                    }

                    // Here confirm and back respond without the guided-mode key check.
                    if (IxviLix.input.isKeyPressed(262144)) {
                        this.returnToPrevious();
                        return;
                    }
                    break;
                }

                this.updateSelection2();
                break;
            }
            default:
                break;
        }

    }

}
