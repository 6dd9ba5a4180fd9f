package unnamed;

import IxviLix.GameCanvas;
import IxviLix.SwordMIDlet;

/**
 * Each update method is a small state machine on the shared static step: step 0 builds the page
 * once and advances, step 1 runs every frame, and step 2 is set when leaving so step 1 no longer
 * runs.
 */
public final class MenuScreen extends GameTexts implements Runnable
{
    public static int counter = 0;
    public static String textValue = "";
    public static boolean dirty = false;
    public static boolean enabled = true;
    public static int bufferSize = 0;
    public static byte[] layoutFlags = {0, 0, 0, 0, 1, 1, 1, 1};
    public static byte mode = 0;
    public static String statusText;
    public static int bufferSize2 = 0;
    public static byte[] buffer = null;
    public String pendingText = null;
    public static String savedText = null;
    public int tabIndex;
    public Meta backItem;
    public static int maxWidth = 256;
    public static int maxHeight = 256;
    public static short viewWidth;
    public static short viewHeight;
    public static int scrollSpeed = 25;
    public static String[] ownerNames = null;
    public static String[] labelNames = null;
    public static String[] groupNames = null;
    public static String[] countNames = null;
    public static byte[] typeCodes = null;
    public static byte[] levelCodes = null;
    public static int panelHeight = 290;
    /**
     * Sized to one short per cell of the cellColumns by cellRows grid.
     */
    public static short[] cellMap = new short[MenuScreen.cellColumns * MenuScreen.cellRows];

    public static SpriteSheet fonts;
    public static SpriteSheet badgeIcons;
    public static SpriteSheet panelSprites;
    public static SpriteSheet frameSprites;
    public static SpriteSheet fontSet;
    public static SpriteSheet iconSprites;
    public static SpriteSheet equipBank;

    public static byte step = 0;
    private static int tickCount = 0;
    private static boolean guided = false;
    private static int lastIndex = -1;
    private static int confirmKey = 0;
    private static int flagGroup = 0;
    private static boolean exitRequested = false;
    private int focusIndex2 = -1;
    public int cursor3 = 0;
    public int[] savedCursor = null;
    public int[] itemCounts = null;
    public int pageIndex3 = 0;
    private long amount = 0L;
    public boolean dirty2 = false;
    private boolean redrawNeeded = false;
    public int scrollOffset = 0;
    private int menuId = 0;
    private int actionCode = 0;
    private boolean busy = false;
    private boolean backPressed = false;
    public static boolean sendPending = false;
    public byte actionType = 0;
    public static PacketSender network;
    public static HeroUnit player;
    public Item2 selectedItem = null;
    private TargetInfo currentTarget = null;
    public Skill selectedMember = null;
    public String detailText = null;
    public byte visibleRows2 = 0;
    private String descText = null;
    DataList attrCache = null;
    DataList copyFlags = null;
    DataList copyMembers = null;
    private DataList currentList2 = null;
    private String dialogText = null;
    public Item2[] hoverItem = null;
    public Item2 swapItem = null;
    public Item2 targetItem = null;
    public int attachCount = 0;
    public static MenuNode currentState = null;
    private static int dialogWidth = 180;
    public int columnCount;
    public byte[] cachedData;
    public String[] cardNames;
    public int[] cardLimits;
    public String[] cardDescriptions;

    private void handleInput(int action)
    {
        switch (step)
        {
            // One-time setup for the bag page. Every non-null grid item and equipment slot
            // refreshes its state before the first frame is drawn.
            case 0:
                savedCursor = new int[2];
                itemCounts = new int[1];
                itemCounts[0] = player.itemCount;
                setCursor(cursor3, pageIndex3);
                for (int row = 0; row < player.itemGrid.length; row++)
                    for (int col = 0; player.itemGrid[row] != null && col < player.itemGrid[row].length; col++)
                        if (player.itemGrid[row][col] != null)
                            player.itemGrid[row][col].refreshState();
                for (int row = 0; row < player.equipSlots.length; row++)
                    if (player.equipSlots[row] != null)
                        player.equipSlots[row].refreshState();
                player.refreshSlots();
                setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
                step++;
                break;

            case 1:
                player.tick();

                boolean isbusy = true;

                // While a submenu is open it takes all input, so cursor movement and the action
                // keys below are skipped.
                if (busy)
                    updateSelection2();
                else
                {
                    if (!exitRequested)
                    {
                        // There are three cursor modes. dirty2 moves over equipment slots,
                        // redrawNeeded switches pages, and otherwise the cursor moves inside the
                        // current page. backPressed picks navigation mode 0 instead of 2.
                        if (!dirty2)
                            if (!redrawNeeded)
                                if (backPressed)
                                    cursor3 = navigateCursor(cursor3,
                                                             player.itemGrid[pageIndex3].length, player.activeLevel, 0);
                                else
                                    cursor3 = navigateCursor(cursor3,
                                                             player.itemGrid[pageIndex3].length, player.activeLevel, 2);
                            else
                            {
                                pageIndex3 = moveCursor(pageIndex3,
                                                        player.itemGrid.length, (byte) 2, false);
                                if (GameCanvas.isKeyPressed(131072))
                                    redrawNeeded = false;
                                // Key 16384 leaves page selection for the equipment slots and puts
                                // the cursor on slot 8.
                                if (GameCanvas.isKeyPressed(16384))
                                {
                                    dirty2 = true;
                                    redrawNeeded = false;
                                    cursor3 = 8;
                                }
                            }
                        else
                            cursor3 = moveEquipCursor(false, cursor3);

                        // Only action 1127 may stay on any page. For 1151 or 1155, page 1 is
                        // redirected to 4 and page 3 to 0. Every other action is held on page 0
                        // and shows a notice.
                        if (pageIndex3 != 0 && action != 1127)
                        {
                            if (action == 1155 || action == 1151)
                            {
                                if (pageIndex3 == 1)
                                    pageIndex3 = 4;
                                if (pageIndex3 == 3)
                                    pageIndex3 = 0;
                            }
                            else
                            {
                                addMenuItem("只能选择装备！", (byte) 1, 0);
                                pageIndex3 = 0;
                            }
                        }
                    }
                    // With guided set, an action key counts only while the flagGroup key is also
                    // held. Without guided, the action key alone is enough. The same gate guards
                    // the confirm, detail and back keys below.
                    if (((guided && GameCanvas.isKeyPressed(flagGroup)) || !guided)
                            && GameCanvas.isKeyPressed(69632))
                    {
                        // getMappedTypeB turns the cursor into an index into equipSlots, which is
                        // used when the equipment cursor mode is active.
                        byte mapped = getMappedTypeB(cursor3);
                        if (!backPressed && !dirty2 && !redrawNeeded) {
                            Item2 item = player.itemGrid[pageIndex3][cursor3];
                            selectedItem = item;
                            if (guided) {
                                isbusy = false;
                                // In guided mode only the item whose uid equals lastIndex may open
                                // a menu. Any other pick leaves the switch, and saveState still
                                // runs.
                                if (lastIndex == item.uid)
                                    isbusy = true;
                            }
                            // in guided mode only the expected item may be picked
                            if (!isbusy)
                                break;
                            if (action == 1127) {
                                // Each entry parallels bagActions by index. Entries set to 2 are
                                // styled differently by setItemsStyled, and 0 keeps the default
                                // style.
                                byte uselessFlag[] = new byte[bagActions.length];

                                if (item == null)
                                {
                                    // On an empty slot every entry is marked except 7 and 13.
                                    for (int i = 0; i < uselessFlag.length; i++)
                                        uselessFlag[i] = 2;

                                    uselessFlag[7] = 0;
                                    uselessFlag[13] = 0;
                                }
                                else
                                {
                                    uselessFlag[2] = 2;
                                    uselessFlag[12] = 2;
                                    uselessFlag[5] = 2;

                                    byte itemType;

                                    switch (itemType = item.type)
                                    {
                                        case 4:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 17:
                                        case 18:
                                            uselessFlag[0] = 2;
                                            uselessFlag[8] = 2;
                                            if (itemType == 18)
                                                uselessFlag[12] = 0;
                                            break;

                                        case 3:
                                        case 5:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                            uselessFlag[0] = 2;
                                            uselessFlag[1] = 2;
                                            uselessFlag[8] = 2;
                                            break;

                                        case 2:
                                            if (action == 1127 && item.kindCode == 5)
                                                uselessFlag[0] = 2;
                                            uselessFlag[1] = 2;
                                            uselessFlag[8] = 2;
                                            break;

                                        case 1:
                                            uselessFlag[0] = 2;
                                            if (item.count > 1 && item.skill != null && item.skill.cooldown == 0)
                                            {
                                                // The looked-up cooldown is scaled by 100, but only
                                                // whether it is zero matters. A zero value unmarks
                                                // entry 5 for a stack of more than one.
                                                Integer cd = (Integer) Skill.cooldownById.get(new Integer(item.skill.skillId));
                                                int cd2 = cd.intValue();
                                                cd2 *= 100;

                                                if (cd2 == 0)
                                                    uselessFlag[5] = 0;
                                            }
                                            break;
                                    }

                                    if (!item.canUse)
                                        uselessFlag[10] = 2;

                                    if (!item.droppable)
                                        uselessFlag[4] = 2;

                                    if (item.bound)
                                        uselessFlag[6] = 2;
                                }

                                setItemsStyled(menuId, bagActions, uselessFlag);
                                busy = true;
                            }
                            else if (action == 1128)
                            {
                                if (item != null)
                                    setItems(menuId, repairActions);
                                else
                                {
                                    byte uselessFlag[] = new byte[repairActions.length];
                                    uselessFlag[3] = 2;
                                    setItemsStyled(menuId, repairActions, uselessFlag);
                                }
                                busy = true;
                            }
                            else if (action == 1151 || action == 1155)
                            {
                                // For 1151 and 1155 only entries 2 and 3 are unmarked, plus 10
                                // when the item is usable. The menu opens only for kindCode 1 or
                                // 5.
                                byte[] uselessFlag = new byte[bagActions.length];
                                for (int i = 0; i < uselessFlag.length; i++)
                                    uselessFlag[i] = 2;
                                uselessFlag[3] = 0;
                                uselessFlag[2] = 0;

                                if (player.itemGrid != null)
                                    if (item != null)
                                        if (item.canUse)
                                            uselessFlag[10] = 0;

                                if (item != null && (item.kindCode == 1 || item.kindCode == 5))
                                {
                                    setItemsStyled(menuId, bagActions, uselessFlag);
                                    busy = true;
                                }
                            }
                        }
                        else if (!backPressed && dirty2 && player.equipSlots[mapped] != null)
                        {
                            if (action == 1128)
                                setItems(menuId, repairActions);
                            else
                            {
                                if (action == 1151 || action == 1155)
                                {
                                    // Equipped items under 1151 or 1155 unmark entries 0 and 2.
                                    // Other actions unmark 0 and 1. Both unmark 3 when the item is
                                    // usable.
                                    byte[] uselessFlag = new byte[equippedItemActions.length];
                                    for (int i = 0; i < uselessFlag.length; i++)
                                        uselessFlag[i] = 2;

                                    uselessFlag[0] = 0;
                                    uselessFlag[2] = 0;

                                    if (player.equipSlots != null)
                                        if (player.equipSlots[mapped] != null)
                                            if (player.equipSlots[mapped].canUse)
                                                uselessFlag[3] = 0;

                                    setItemsStyled(menuId, equippedItemActions, uselessFlag);
                                }
                                else
                                {
                                    byte[] uselessFlag = new byte[equippedItemActions.length];
                                    for (int i = 0; i < uselessFlag.length; i++)
                                        uselessFlag[i] = 2;
                                    uselessFlag[0] = 0;
                                    uselessFlag[1] = 0;
                                    if (player.equipSlots[mapped].canUse)
                                        uselessFlag[3] = 0;
                                    setItemsStyled(menuId, equippedItemActions, uselessFlag);
                                }
                            }
                            busy = true;
                        }
                        if (backPressed)
                        {
                            busy = true;
                            setItems(menuId, putDownActions);
                        }
                        if (exitRequested)
                        {
                            resetFocusFlags();
                            focusIndex2 = 0;
                        }

                    }

                    if (((guided && GameCanvas.isKeyPressed(flagGroup)) || !guided)
                            && GameCanvas.isKeyPressed(1))
                    {
                        if (!dirty2 && !redrawNeeded)
                        {
                            selectedItem = player.itemGrid[pageIndex3][cursor3];
                            if (selectedItem != null)
                            {
                                // Items with hasSub open screen 1129 directly. Other items show
                                // the confirm dialog and ask the server for the item data.
                                if (player.itemGrid[pageIndex3][cursor3].hasSub)
                                {
                                    pushScreen(1129, true);
                                }
                                else
                                {
                                    showConfirmDialog(1565, 1129, action, true);
                                    network.sendItemAction(pageIndex3,
                                             player.gridTypes[pageIndex3], cursor3);
                                }
                            }
                        }
                        else if (dirty2)
                        {
                            byte mapped = getMappedTypeB(cursor3);
                            selectedItem = player.equipSlots[mapped];
                            if (selectedItem != null)
                            {
                                if (selectedItem.hasSub)
                                    pushScreen(1129, true);
                                else
                                {
                                    showConfirmDialog(1565, 1129, action, true);
                                    network.sendSlotAction((int) player.slotMode, cursor3);
                                }
                            }
                        }
                    }
                    if (((guided && GameCanvas.isKeyPressed(flagGroup)) || !guided)
                            && GameCanvas.isKeyPressed(262144))
                    {
                        if (backPressed)
                        {
                            backPressed = false;
                            // Returning here skips saveState at the end of handleInput. The first
                            // back press only leaves put-down mode; a second press is needed to
                            // leave the page.
                            return;
                        }
                        hoverItem = null;
                        targetItem = null;
                        attachCount = 0;
                        returnToPrevious();
                    }

                    // In guided mode each frame with confirmKey held adds one to tickCount.
                    if (guided && GameCanvas.isKeyPressed(confirmKey))
                        tickCount++;

                    // A pending send is handled once. resetAll runs after either action code, and
                    // the pending state is cleared before the next frame.
                    if (sendPending && actionType == 52)
                    {
                        if (actionCode == 4)
                        {
                            // kindCode is 1-based, so subtracting 1 gives the page index into
                            // gridTypes. For example, kindCode 1 uses page 0.
                            int k = selectedItem.kindCode -1;
                            network.sendItemAmount((byte) k,
                                                   player.gridTypes[k],
                                                   (byte) cursor3,
                                                   selectedItem.uid, (int) amount);
                        }

                        if (actionCode == 6)
                        {
                            SwordMIDlet.display.getCurrent();
                            // The selected stack is split in two. The quick slot gets a copy
                            // holding amount, and the original keeps the rest. For example, a
                            // count of 10 with amount 3 gives 3 and 7. Both casts to short drop
                            // any bits of amount above 16.
                            player.quickSlot = new Item2(selectedItem);
                            player.quickSlot.count = (short) (int) amount;
                            selectedItem.count = (short) (int) (selectedItem.count - amount);
                            selectedItem.selected = true;
                            switchScreen(1140);
                        }

                        resetAll();
                    }
                }
                break;
        }
        // This runs after every frame of the bag page, except when the back key only clears
        // backPressed: that path returns early and skips this save.
        saveState(currentState);
    }

    private void updateClassDetail()
    {
        switch (step)
        {
            case 0:
                step++;
                dialogText = currentTarget.name;
                showTextDialog(currentTarget.title, dialogText);
                break;
            case 1:
                scrollOffset = adjustByKeyState(scrollOffset, scrollSpeed);
                if (GameCanvas.isKeyPressed(262144))
                {
                    step = 2;
                    // The target is dropped on exit. Step 0 reads currentTarget, so it must be set
                    // again before this page is reopened.
                    currentTarget = null;
                    returnToPrevious();
                }
                break;
        }
    }

    /**
     * dialogWidth is static, so every detail dialog shares and overwrites one width. The title
     * sets a starting width that is clamped to the range 180 to viewWidth - 20. For example, a
     * title 50 wide gives 60, which is raised to 180.
     */
    private void showTextDialog(String title, String changdu)
    {
        currentList2 = new DataList();
        dialogWidth = ByteUtil.textWidth(title);
        dialogWidth += 10;

        if (dialogWidth < 180)
            dialogWidth = 180;

        if (dialogWidth > viewWidth - 20)
            dialogWidth = viewWidth - 20;

        // Text is wrapped 5 narrower than the dialog so the lines keep a margin inside its border.
        int xx = ByteUtil.wrapText(changdu, dialogWidth - 5, currentList2);
        if (dialogWidth < viewWidth - 20)
        {
            // widen to the middle of the wrapped width and wrap again
            if (xx > dialogWidth)
            {
                // The width grows to the average of the current width and the wrapped value. For
                // example, 180 and 300 give 240, then the result is clamped to viewWidth - 20. The
                // list must be reset before the second wrap, or the old lines would stay in front
                // of the new ones.
                dialogWidth += xx;
                dialogWidth >>= 1;

                if (dialogWidth > viewWidth - 20)
                    dialogWidth = viewWidth - 20;
                currentList2.reset();
                ByteUtil.wrapText(changdu, dialogWidth - 5, currentList2);
            }
        }
    }

    private void updateTargetDetail()
    {
        switch (step)
        {
            case 0:
                step++;
                dialogText = selectedItem.getTooltipText();
                showTextDialog(selectedItem.title, dialogText);
                break;
            case 1:
                scrollOffset = adjustByKeyState(scrollOffset, scrollSpeed);
                if (GameCanvas.isKeyPressed(262144))
                {
                    step = 2;
                    selectedItem = null;
                    returnToPrevious();
                }
                break;
        }
    }

    private void updateSkillDetail()
    {
        switch (step)
        {
            case 0:
                String xx = "";
                String skillInfo = xx;
                skillInfo += selectedMember.name + "\n";
                if (selectedMember.usable)
                {
                    skillInfo += "施法距离：";
                    if (selectedMember.maxRange != 0)
                    {
                        // The right side of += is evaluated before the string concatenation, so
                        // this adds numbers. For example, maxRange 20 shows as "35" in compat
                        // mode, not "2015".
                        if (Skill.compat)
                            skillInfo +=  selectedMember.maxRange + 15;
                        else
                            skillInfo += selectedMember.maxRange;
                        skillInfo += "码";
                    }
                    else
                        skillInfo += "无限制";
                    skillInfo += "\n";
                    skillInfo += "准备时间：";
                    if (selectedMember.hasAoe)
                    {
                        if (Skill.compat)
                            skillInfo += (selectedMember.aoeRange - 2) / 10 + "." + (selectedMember.aoeRange - 2) % 10;
                        else
                            skillInfo += (selectedMember.aoeRange) / 10 + "." + (selectedMember.aoeRange) % 10;
                        skillInfo += "秒";
                    }
                    else
                        skillInfo += "瞬发";
                    skillInfo += "\n";
                    if (selectedMember.cooldown != 0)
                    {
                        skillInfo += "冷却时间：";
                        // The cooldown is also in tenths of a second. For example, 15 shows as
                        // "1.5".
                        skillInfo += (selectedMember.cooldown / 10) + "." + (selectedMember.cooldown % 10);

                        skillInfo += "秒\n";
                    }
                    // The cost block appears only when at least one of the three costs is nonzero.
                    // Each line appears only for a nonzero cost.
                    if (selectedMember.hpCost != 0 || selectedMember.minY != 0 || selectedMember.energyCost != 0)
                    {
                        skillInfo += "消耗：\n";
                        if (selectedMember.hpCost != 0)
                            skillInfo += "HP：" + selectedMember.hpCost + "\n";
                        if (selectedMember.minY != 0)
                            skillInfo += "MP：" + selectedMember.minY + "\n";
                        if (selectedMember.energyCost != 0)
                            skillInfo += "EP：" + selectedMember.energyCost + "\n";
                    }
                }
                else
                    skillInfo += "被动技能\n";
                if (selectedMember.label != null)
                {
                    skillInfo += "技能效果：\n";
                    skillInfo += selectedMember.label + "\n";
                }
                showTextDialog(selectedMember.name, skillInfo);
                step++;
                break;

            case 1:
                scrollOffset = adjustByKeyState(scrollOffset, scrollSpeed);
                if (GameCanvas.isKeyPressed(262144))
                {
                    step = 2;
                    returnToPrevious();
                }
                break;
        }
    }

    private void updateEquipDetail()
    {
        switch (step)
        {
            case 0:
                step++;

                String title = "";
                String xx = null;

                // Indexes past equipList continue into extraNames. For example, with 6 equipment
                // entries, index 8 reads extraNames[2] and descriptions[2]. If neither list covers
                // the index, the title stays "" and the body stays null.
                int index = currentState.parent.index;

                if (index < player.equipList.length)
                {
                    title = player.equipList[index].title;

                    xx = "";
                    xx += title + "\n";

                    if (player.equipList[index].description != null)
                        xx += player.equipList[index].description;
                }
                else
                {
                    int game;
                    if (player.extraNames != null && (game = index - player.equipList.length) < player.extraNames.length)
                    {
                        title = player.extraNames[game];
                        xx = player.extraNames[game] + "\n";
                        xx += player.descriptions[game];
                    }
                }

                showTextDialog(title, xx);

                break;
            case 1:
                scrollOffset = adjustByKeyState(scrollOffset, scrollSpeed);
                if (GameCanvas.isKeyPressed(262144))
                {
                    step  = 2;
                    returnToPrevious();
                }
                break;
        }
    }

    private void updateGuildDetail()
    {
        switch (step)
        {
            case 0:
                step++;

                int xx = currentState.child.index;

                // The three lists are parallel and share the child index: attribute bytes, flag
                // bytes and member names.
                byte[] wwwwww = (byte[]) attrCache.entries[xx];
                byte[] everyCat = (byte[]) copyFlags.entries[xx];
                String[] chengyuanMingzi = (String[]) copyMembers.entries[xx];

                // The creator name runs from byte 13 to the end of the record, and the time is the
                // 4-byte int at offset 4.
                String creator = ByteUtil.readString(wwwwww, 13, wwwwww.length - 13);
                int time = ByteUtil.readInt(wwwwww, 4, 4);

                String myheart = "创建人：" + creator;
                String Date = "关闭时间：" + ByteUtil.formatTime(time, (byte) 2, 2);
                String cat = "";
                cat += "性质：";
                cat += everyCat[0] == 1 ? "分享" : "自费";

                String aboutGuild = "";
                aboutGuild += descText + "\n";
                aboutGuild += myheart + "\n";
                aboutGuild += cat + "\n";
                aboutGuild += Date + "\n";
                // everyCat[2] is shown over everyCat[1]. everyCat[0] equal to 1 selects the first
                // kind label.
                aboutGuild += "boss数量" + everyCat[2] + "/" + everyCat[1] + "\n";
                aboutGuild += "副本成员：\n";

                if (chengyuanMingzi != null && chengyuanMingzi.length != 0)
                {
                    for (int i = 0; i < chengyuanMingzi.length; i++)
                    {
                        aboutGuild += chengyuanMingzi[i] + "\n";
                    }
                }

                showTextDialog("", aboutGuild);
                break;
            case 1:
                scrollOffset = adjustByKeyState(scrollOffset, scrollSpeed);
                if (GameCanvas.isKeyPressed(262144))
                {
                    step = 2;
                    returnToPrevious();
                }
                break;
        }
    }

    private void updateCardDetail()
    {
        switch (step)
        {
            case 0:
                step++;
                // The child index is taken modulo one page of cells to index the card arrays. For
                // example, 3 rows by 4 columns gives 12, so index 14 reads card 2. visibleRows2 *
                // columnCount must not be zero.
                int idx = currentState.child.index % (visibleRows2 * columnCount);
                String ms1 = "名称：" + cardNames[idx];
                String type = null;
                if (cachedData[idx] == 1)
                    type = "团体";
                else if (cachedData[idx] == 2)
                    type = "身份";
                else if (cachedData[idx] == 3)
                    type = "头衔";
                String ms2 = "类型：" + type;
                String ms3 = "介绍：" + cardDescriptions[idx];

                String showTime = "无限";
                // A limit of 0 shows as unlimited. Any other value is formatted as a time.
                if (cardLimits[idx] != 0)
                    showTime = ByteUtil.formatTime(cardLimits[idx], (byte) 2, 1);
                String ms5 = "时限：" + showTime;

                String aboutCard = "";
                aboutCard += ms1 + "\n";
                aboutCard += ms2 + "\n";
                aboutCard += ms3 + "\n";
                aboutCard += ms5 + "\n";

                showTextDialog(ms1, aboutCard);
                break;
            case 1:
                scrollOffset = adjustByKeyState(scrollOffset, scrollSpeed);
                if (GameCanvas.isKeyPressed(262144))
                {
                    step = 2;
                    returnToPrevious();
                }
                break;
        }
    }

    private void updateNoticeDetail()
    {
        switch (step)
        {
            case 0:
                step++;
                showTextDialog("", detailText);
                break;
            case 1:
                scrollOffset = adjustByKeyState(scrollOffset, scrollSpeed);
                if (GameCanvas.isKeyPressed(262144))
                {
                    step = 2;
                    // detailText is cleared on exit, so the next notice has to set it before this
                    // page opens again.
                    detailText = null;
                    returnToPrevious();
                }
                break;
        }
    }

    private void updateEquipSlots()
    {
        switch (step)
        {
            case 0:
                itemCounts = new int[1];
                itemCounts[0] = player.createCount;
                setCursor(0, 0);
                setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
                step++;

                break;
            case 1:
                // The count is re-read every frame so the cursor range follows changes to
                // createCount while the page is open.
                itemCounts[0] = player.createCount;
                if (busy)
                    updateSelection2();
                else
                {
                    cursor3 = moveCursor(cursor3, itemCounts[pageIndex3], (byte) 1, true);
                    if (GameCanvas.isKeyPressed(262144))
                    {
                        step = 2;
                        returnToPrevious();
                    }
                    // The team menu opens only when there is at least one entry.
                    if (GameCanvas.isKeyPressed(69632) && itemCounts[0] > 0)
                    {
                        busy = true;
                        byte[] uselessFlag = new byte[teamActions.length];
                        // When player.cursor differs from targetCursor, entries 0, 1 and 4 are
                        // marked.
                        if (player.cursor != player.targetCursor)
                        {
                            uselessFlag[0] = 2;
                            uselessFlag[1] = 2;
                            uselessFlag[4] = 2;
                        }
                        setItemsStyled(menuId, teamActions, uselessFlag);
                        break;
                    }
                    break;
                }
                break;
        }
    }


}
