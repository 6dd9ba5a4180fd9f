package unnamed;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseCanvas implements Runnable {

    private void showInfo() {
        switch (state) {
            case 0:  //初始化
            {
                state++;
                String s = "";
                int id = currentNode.selected.index;
                // The layout depends on which array is set, checked in this order: byteValues2,
                // then memberCounts, then intValues. If none is set, the body is empty.
                if (byteValues2 != null) {
                    s += (new StringBuffer()).append("姓名：").append(nameList[id]).append("\n").toString();
                    s += (new StringBuffer()).append("阵营：").append(loadStage((byte) 2, byteValues1[id], true)).append("\n").toString();
                    s += (new StringBuffer()).append("职业：").append(loadStage((byte) 1, byteValues2[id], true)).append("\n").toString();
                    s += (new StringBuffer()).append("性别：").append(flagsC[id] == 1 ? "男" : "女").append("\n").toString();
                    s += (new StringBuffer()).append("转生：").append(byteFlags[id]).append("\n").toString();
                    s += (new StringBuffer()).append("等级：").append(flagsD[id]).append("\n").toString();
                } else if (memberCounts != null) {
                    s = (new StringBuffer()).append(s).append("名称：").append(nameList[id]).append("\n").toString();
                    s = (new StringBuffer()).append(s).append("阵营：").append(loadStage((byte) 2, byteValues1[id], true)).append("\n").toString();
                    s = (new StringBuffer()).append(s).append("等级：").append(flagsD[id]).append("\n").toString();
                    s += (new StringBuffer()).append("人数：").append(memberCounts[id]).append("/").append(memberMax[id]).append("\n").toString();
                } else if (intValues != null) {
                    s = (new StringBuffer()).append(s).append("名称：").append(nameList[id]).append("\n").toString();
                    s = (new StringBuffer()).append(s).append("等级：").append(flagsD[id]).append("\n").toString();
                    // byteValues3 is 1-based into Quest.colorNames, so it must be at least 1.
                    int color = ByteUtil.qualityColor(byteValues3[id]);
                    // The color goes into the markup as unpadded hex from Integer.toHexString.
                    s = (new StringBuffer()).append(s).append("品质：").append("<w cl=\"0x").append(Integer.toHexString(color)).append("\"").append(">").append(Quest.colorNames[byteValues3[id] -1]).append("</w>").append("\n").toString();
                    s += (new StringBuffer()).append("主人：").append(ownerNames[id]).append("\n").toString();
                }
                // The title always uses the 姓名 label, even for the layouts whose body says 名称.
                showInfoDialog((new StringBuffer()).append("姓名：").append(nameList[id]).toString(), s);
                return;
            }

            case 1:
                scrollOffset = moveCursor(scrollOffset, margin);
                if (IxviLix.instance.isKeyPressed(262144)) {
                    // The list reference is dropped before the screen closes.
                    currentList2 = null;
                    state = 2;
                    closeScreen();
                }
                break;
            default:
                break;
        }

    }


    private void navigateList(DataList dataList, int flags) {
        // 创建禁用标记数组，长度同dataList
        menuFlags = new byte[dataList.size];
        int k = menuFlags.length;
        while (--k >= 0) {
            // 根据可用状态标记禁用项
            if (!((Skill) dataList.items[k]).worker) {
                menuFlags[k] = 2; // 标记为禁用
            }
        }

        switch (state) {
            case 0: // 初始化
                state++;
                setSoftKeyLabels("菜单", "返回");
                // 条目数
                itemCounts = new int[1];
                itemCounts[0] = dataList.size;
                int lineHeight = fonts.fontList[46].getHeight(); // 获取行高
                // 计算可见行数
                if (player.displayMode >= 2) {
                    // At displayMode 2 or higher, twice the margin is taken out as well. Example:
                    // screenHeight 320, margin 25 and lineHeight 16 give (320-60-50)/18 = 11 rows,
                    // or 260/18 = 14 otherwise. The result is used as a divisor below, so at least
                    // one row must fit.
                    visibleRows2 = (byte) ((screenHeight - 60 - (margin << 1)) / (lineHeight + 2));
                } else {
                    visibleRows2 = (byte) ((screenHeight - 60) / (lineHeight + 2));
                }
                // 初始化选中行
                if (menuFlags.length != 0 && cursor3 >= menuFlags.length) {
                    cursor3 = menuFlags.length - 1;
                }
                setCursor(cursor3, pageIndex3);
                scrollOffset = 0;
                bottomIndex = visibleRows2 - 1; // 最后一行可见
                return;

            case 1: // 当前项处理
                itemCounts[0] = dataList.size;

                if (!busy) {
                    // 滚动或页面切换
                    if (moveCursor(0, 1) < 0 && cursor3 > 0) {
                        cursor3--;
                        // Page number is cursor3 / visibleRows2. Stepping up past the top row of a
                        // page moves to the previous page, and stepping down onto a multiple of
                        // visibleRows2 moves to the next.
                        if (cursor3 / visibleRows2 == pageIndex3 - 1) {
                            pageIndex3--;
                        }
                    }
                    if (moveCursor(0, 1) > 0 && cursor3 < itemCounts[0] - 1) {
                        cursor3++;
                        if (cursor3 % visibleRows2 == 0) {
                            pageIndex3++;
                        }
                    }
                    // The guard requires cursor3 >= visibleRows2, so the jump back never goes
                    // below 0 and the page always decreases.
                    if (IxviLix.instance.isKeyPressed(32768) && cursor3 / visibleRows2 > 0) {// 向前一页
                        cursor3 -= visibleRows2;
                        if (cursor3 >= 0) {
                            pageIndex3--;
                        }
                    }
                    if (IxviLix.instance.isKeyPressed(8192) && cursor3 / visibleRows2 < (itemCounts[0] - 1) / visibleRows2) {// 向下一页
                        cursor3 += visibleRows2;
                        // The jump is clamped to the last row, but it still counts as one page
                        // forward. Example: 8 rows per page and 20 items takes cursor 13 to 19 on
                        // page 2.
                        if (cursor3 > itemCounts[0] - 1) {
                            cursor3 = itemCounts[0] - 1;
                        }
                        if (cursor3 < itemCounts[0]) {
                            pageIndex3++;
                        }
                    }
                    // 返回
                    if (IxviLix.instance.isKeyPressed(262144)) {
                        state = 2;
                        closeScreen();
                    }
                    if (IxviLix.instance.isKeyPressed(69632) && cursor3 >= 0 && cursor3 < itemCounts[0]
                            && menuFlags[cursor3] == 0) {
                        busy = true;
                        // memberActions needs at least 3 entries for these flags. An entry set to
                        // 2 is passed to setItemsStyled as a marked action.
                        byte[] stateData = new byte[memberActions.length];
                        if (flags == 1165) {
                            stateData[2] = 2;
                        } else if (flags == 1166) {
                            stateData[1] = 2;
                        } else if (flags == 1235) {
                            stateData[1] = 2;
                            stateData[2] = 2;
                        }
                        setItemsStyled(menuId, memberActions, stateData);
                    }
                    if (IxviLix.instance.isKeyPressed(1)) {
                        selectedMember = (Skill) dataList.items[cursor3];
                        sendItem(selectedMember);
                    }
                } else {
                    processBusy();
                    return;
                }
            default:
                return;
        }
    }

    private void handleTargetList() {
        switch (state) {
            case 0: // 初始化
            {
                state++;
                setSoftKeyLabels("选择", "返回");
                int companionLen = 0;
                if (player.classEntries != null) {
                    companionLen = player.classEntries.length;
                }
                // 条目数
                itemCounts = new int[1];
                itemCounts[0] = player.companions.size + player.reserves.size + companionLen;

                int lineHeight = fonts.fontList[46].getHeight(); // 获取行高
                maxVisibleRows = (byte) ((screenHeight - 50) / (lineHeight + 2));
                // 创建禁用标记数组
                menuFlags = new byte[itemCounts[0]]; // 默认不禁用
                int k = menuFlags.length;
                while (--k >= 0) {
                    menuFlags[k] = 0; // 默认不禁用
                }
                int disableCount = 0;
                // Only companion rows can be disabled: a companion is selectable only if it is
                // enabled and its status is 0. Entry and reserve rows always stay 0.
                for (k = player.companions.size; --k >= 0; ) {
                    Skill train;
                    if ((train = (Skill) player.companions.items[k]).enabled && train.status == 0) {
                        continue;
                    }
                    menuFlags[k] = 2; // 标记禁用
                    disableCount++;
                }
                indexes = new int[1];
                // This is the number of selectable rows minus one. Example: 10 rows with 2
                // disabled companions gives 7.
                indexes[0] = itemCounts[0] - disableCount - 1;

                scrollOffset = 0;
                bottomIndex = maxVisibleRows - 1; // 最后一行可见
                return;
            }
            case 1: // 当前项处理
                if (!busy) {
                    cursor3 = moveCursorTo(cursor3, itemCounts[0], indexes[0], maxVisibleRows, menuFlags, (byte) 1, true, false, false);
                    // 返回
                    if (IxviLix.instance.isKeyPressed(262144)) {
                        state = 2;
                        menuFlags = null;
                        closeScreen();
                    }
                    if (IxviLix.instance.isKeyPressed(69632)) {
                        int companionLen1 = player.companions.size;
                        int totalLen = companionLen1;
                        if (player.classEntries != null) {
                            totalLen = companionLen1 + player.classEntries.length;
                        }
                        int totalLen2 = totalLen + player.reserves.size;
                        if (cursor3 < companionLen1) {
                            Skill skill = (Skill) player.companions.items[cursor3];
                            // This writes into the slot chosen on the layout screen (lastSelected)
                            // and replaces what was there. savedSlots must already exist, so this
                            // screen is reached from handleConfigLayout.
                            savedSlots[lastSelected] = new SelectionCursor(player);
                            savedSlots[lastSelected].setSkill(skill);
                        } else if (cursor3 < totalLen) {
                            ClassEntry pet = player.classEntries[cursor3 - companionLen1];
                            savedSlots[lastSelected] = new SelectionCursor(player);
                            savedSlots[lastSelected].setEntry(pet);
                        } else if (cursor3 < totalLen2) {
                            Skill skill = (Skill) player.reserves.items[cursor3 - totalLen];
                            savedSlots[lastSelected] = new SelectionCursor(player);
                            savedSlots[lastSelected].setSkill(skill);
                        }
                        state = 2;
                        closeScreen();
                    }
                    if (IxviLix.instance.isKeyPressed(1)) {
                        int companionLen = player.companions.size;
                        int totalLen = companionLen;
                        if (player.classEntries != null) {
                            totalLen = companionLen + player.classEntries.length;
                        }
                        int totalLen2 = totalLen + player.reserves.size;

                        if (cursor3 < companionLen) {
                            selectedMember = (Skill) player.companions.items[cursor3];
                        } else if (cursor3 < totalLen) {
                            selectedMember = null;
                        } else if (cursor3 < totalLen2) {
                            selectedMember = (Skill) player.reserves.items[cursor3 - totalLen];
                        }
                        if (selectedMember != null) {
                            sendItem(selectedMember);
                        } else {
                            sendItem(selectedItem);
                        }
                    }
                } else {
                    processBusy();
                    return;
                }
            default:
                return;
        }
    }

    private void handleConfigLayout() {
        switch (state) {
            case 0:  //初始化
                state++;
                setSoftKeyLabels("菜单", "返回");

                // The working copies are taken from the player only when missing. Returning from
                // the slot picker (1172) therefore keeps edits that have not been saved yet.
                if (savedSlots == null) {
                    savedSlots = new SelectionCursor[player.slots.length];
                    int k = savedSlots.length;
                    while (--k >= 0) {
                        savedSlots[k] = player.slots[k];
                    }
                }
                if (slotOrder == null) {
                    // slotOrder holds grid cell indexes, one per order row. Every read goes
                    // through savedSlots[slotOrder[...]].
                    slotOrder = new byte[HeroUnit.orderCount];
                    int k = slotOrder.length;
                    while (--k >= 0) {
                        slotOrder[k] = player.slotOrder[k];
                    }
                }
                selectedMember = null;
                selectedItem = null;
                return;

            case 1: //当前项处理
                if (!busy) {
                    switch (pendingAction) {
                        case 1169:
                        case 1171:
                            // Cursor values below columns*rows are grid cells. Values at or above
                            // that are order rows, offset by columns*rows.
                            cursor3 = moveGridCursor(cursor3, (HeroUnit.columns * HeroUnit.rows), HeroUnit.columns, 0);
                            break;
                        case 1170:
                            if (firstSlot < 0) {
                                int lineCount = HeroUnit.columns * HeroUnit.rows;
                                // With no swap pending in 1170, the cursor moves through the order
                                // list. It is moved in list coordinates and shifted back by the
                                // grid size.
                                cursor3 = lineCount + moveListCursor(cursor3 - lineCount, HeroUnit.orderCount, (byte) 2, false);
                            } else {
                                cursor3 = moveGridCursor(cursor3, (HeroUnit.columns * HeroUnit.rows), HeroUnit.columns, 0);
                            }
                            break;
                    }
                    // 返回
                    if (IxviLix.instance.isKeyPressed(262144))
                    {
                        // firstSlot >= 0 means an order row has been picked and is waiting for a
                        // grid cell. Back then only cancels that pick and returns the cursor to
                        // the row.
                        if (firstSlot < 0) {
                            boolean modified = false;
                            int k = savedSlots.length;
                            while (--k >= 0) {
                                // This compares references, not contents. Any slot replaced by a
                                // new SelectionCursor counts as a change, even one that matches
                                // the old slot.
                                if (savedSlots[k] != player.slots[k]) {
                                    modified = true;
                                    break;
                                }
                            }
                            k = slotOrder.length;
                            while (--k >= 0) {
                                if (slotOrder[k] != player.slotOrder[k]) {
                                    modified = true;
                                    break;
                                }
                            }
                            // With no change the working copies are dropped, so the next visit
                            // copies the player again. Otherwise a confirm dialog is queued and
                            // the screen stays open.
                            if (!modified) {
                                state = 2; // 无修改，直接退出
                                savedSlots = null;
                                slotOrder = null;
                                closeScreen();
                            } else {
                                //询问是否保存配置
                                showListDialog("配置已经发生变化,是否保存？", confirmButtons, false);
                                showDialog(32, true);
                            }
                            cfgPanel = null;
                            cfgItem = null;
                            selectedMember = null;
                            selectedItem = null;
                        } else {
                            cursor3 = firstSlot;// 允许取消交换
                            firstSlot = -1;
                        }
                    }
                    // 选择/取消
                    if (IxviLix.instance.isKeyPressed(65568)) {
                        if (pendingAction == 1171) {
                            // The first and last column of the grid never take an assignment.
                            // Example: with 5 columns, only cells 1-3 of each row are accepted.
                            if (cursor3 % HeroUnit.columns != HeroUnit.columns - 1 && cursor3 % HeroUnit.columns != 0) {
                                savedSlots[cursor3] = new SelectionCursor(player);
                                if (currentNode.child.id == 1127) {
                                    savedSlots[cursor3].setItemId(cfgPanel.id);
                                } else if (currentNode.child.id == 1165) {
                                    savedSlots[cursor3].setSkill(cfgItem);
                                } else if (currentNode.child.id == 1218) {
                                    savedSlots[cursor3].setSkill(cfgItem);
                                } else {
                                    // For any other child node the slot is emptied.
                                    savedSlots[cursor3] = null;
                                }
                            }
                        } else if (pendingAction == 1169) {
                            if (cursor3 % HeroUnit.columns != HeroUnit.columns - 1 && cursor3 % HeroUnit.columns != 0) {
                                // This remembers the cell for handleTargetList, which fills
                                // savedSlots[lastSelected].
                                lastSelected = cursor3;
                                switchScreen(1172);
                            }
                        } else if (pendingAction == 1170) {
                            if (firstSlot < 0) {
                                firstSlot = cursor3;
                                // The first press records the order row. The cursor then jumps to
                                // cell 1, the first assignable grid cell.
                                cursor3 = 1;
                            } else {
                                if (cursor3 % HeroUnit.columns != HeroUnit.columns - 1 && cursor3 % HeroUnit.columns != 0) {
                                    // The second press stores the chosen grid cell for the order
                                    // row, then restores the cursor to that row.
                                    slotOrder[firstSlot - (HeroUnit.columns * HeroUnit.rows)] = (byte) cursor3;
                                    cursor3 = firstSlot;
                                    firstSlot = -1;
                                }
                            }
                        }
                    }
                    if (IxviLix.instance.isKeyPressed(1) || IxviLix.instance.isKeyPressed(4096)) {
                        if (cursor3 < HeroUnit.columns * HeroUnit.rows) {
                            if (savedSlots[cursor3] != null) {
                                // Types 1 and 3 hold a skill, type 2 an item looked up by id, and
                                // type 4 an entry looked up by id. Any other type leaves the
                                // previous selection in place.
                                if (savedSlots[cursor3].type != 1 && savedSlots[cursor3].type != 3) {
                                    if (savedSlots[cursor3].type == 2) {
                                        selectedItem = player.findItem(savedSlots[cursor3].itemId, -1);
                                        selectedMember = null;
                                        currentTarget = null;
                                    } else if (savedSlots[cursor3].type == 4) {
                                        currentTarget = player.findEntry(savedSlots[cursor3].entryId);
                                        selectedItem = null;
                                        selectedMember = null;
                                    }
                                } else {
                                    selectedMember = savedSlots[cursor3].skill;
                                    selectedItem = null;
                                    currentTarget = null;
                                }
                            }
                        } else {
                            if (savedSlots[slotOrder[cursor3 - (HeroUnit.columns * HeroUnit.rows)]] != null) {
                                if (savedSlots[slotOrder[cursor3 - (HeroUnit.columns * HeroUnit.rows)]].type != 1 && savedSlots[slotOrder[cursor3 - (HeroUnit.columns * HeroUnit.rows)]].type != 3) {
                                    if (savedSlots[slotOrder[cursor3 - (HeroUnit.columns * HeroUnit.rows)]].type == 2) {
                                        selectedItem = player.findItem(savedSlots[slotOrder[cursor3 - (HeroUnit.columns * HeroUnit.rows)]].itemId, -1);
                                        selectedMember = null;
                                        currentTarget = null;
                                    } else if (savedSlots[slotOrder[cursor3 - (HeroUnit.columns * HeroUnit.rows)]].type == 4) {
                                        currentTarget = player.findEntry(savedSlots[slotOrder[cursor3 - (HeroUnit.columns * HeroUnit.rows)]].entryId);
                                        selectedItem = null;
                                        selectedMember = null;
                                    }
                                } else {
                                    selectedMember = savedSlots[slotOrder[cursor3 - (HeroUnit.columns * HeroUnit.rows)]].skill;
                                    selectedItem = null;
                                    currentTarget = null;
                                }
                            }

                        }

                        // With key 1 the selection is sent or shown and the method returns. The
                        // menu below opens only for key 4096.
                        if (IxviLix.instance.isKeyPressed(1)) {
                            if (selectedMember != null) {
                                sendItem(selectedMember);
                                return;
                            }
                            if (selectedItem != null) {
                                sendItem(selectedItem);
                                return;
                            }
                            if (currentTarget != null) {
                                showDialog(1130, true);
                                return;
                            }
                            return;
                        }
                        // 操作
                        if (pendingAction == 1170) {
                            // In 1170 mode a pending pick is completed here without checking the
                            // column, unlike the 65568 path above.
                            if (firstSlot >= 0) {
                                slotOrder[firstSlot - (HeroUnit.columns * HeroUnit.rows)] = (byte) cursor3;
                                cursor3 = firstSlot;
                                firstSlot = -1;
                            } else {
                                openMenu(0, configActions);
                                busy = true;
                            }
                        } else if (cursor3 % HeroUnit.columns != HeroUnit.columns - 1 && cursor3 % HeroUnit.columns != 0) {
                            openMenu(0, configActions);
                            busy = true;
                        }
                    }
                    return;
                } else {
                    processBusy();
                }
                break;

            default:
                return;
        }
    }

    private void handleBreeding() {
        switch (state) {
            case 0: //初始化
                setSoftKeyLabels("转生", "返回");

                itemCounts = new int[1];
                // If breedList is null or empty the count stays 0. The confirm check below then
                // never reads breedList.
                if (breedList != null && breedList.size != 0) {
                    itemCounts[0] = breedList.size;
                }
                // The division is by margin rather than line height, minus one row. Example:
                // screenHeight 320 and margin 25 give 260/25 - 1 = 9.
                visibleRows2 = (byte) ((screenHeight - 60) / margin) - 1;
                dataReady = true;
                state++;
                return;
            case 1: // 当前项处理
                // dataReady comes back once either expected reply reports bit 4 for the last
                // token, so only one request is in flight at a time.
                if ((network.getStatus(0, breedToken) & 4) != 0 || (network.getStatus(1303, (byte) 0) & 4) != 0) {
                    dataReady = true;
                }
                if (!busy) {
                    cursor3 = moveCursorTo(cursor3, itemCounts[0], itemCounts[0], visibleRows2, null, (byte) 1, true, false, false);
                    if (IxviLix.instance.isKeyPressed(69632) && itemCounts[0] > 0) {
                        // The 7 bytes are: targetId in 2 bytes, playerId in 4 bytes, then the
                        // first byte of the selected breed entry.
                        byte[] stream = new byte[7];
                        ByteUtil.putInt(targetId, 2, stream, 0);
                        ByteUtil.putInt(player.playerId, 4, stream, 2);
                        stream[6] = ((byte[]) breedList.items[cursor3])[0];
                        // 等待上一次请求结束后才再次发送
                        if (dataReady) {
                            // The token returned at index 5 of the sent packet is what the status
                            // checks above look up.
                            breedToken = network.send(1688, stream)[5];
                            network.expect(0, breedToken, null, 900000);
                            network.expect(1303, (byte) 0, null, 900000);
                            dataReady = false;
                        }
                    }
                    // 返回
                    if (IxviLix.instance.isKeyPressed(262144)) {
                        breedList = null;
                        // The network is cleared and dataReady is reset, so a later visit can send
                        // without waiting for a reply to the abandoned request.
                        dataReady = true;
                        network.clear();
                        state = 2;
                        requestScreen(1100);
                        return;
                    }
                } else {
                    processBusy();
                    return;
                }
            default:
                return;
        }
    }


    private void handleItemList() {
        switch (state) {
            case 0: //初始化
                setSoftKeyLabels("菜单", "返回");

                itemCounts = new int[1];
                if (player.settingList != null) {
                    itemCounts[0] = player.settingList.length;
                }
                state++;
                return;
            case 1: // 当前项处理
                if (!busy) {
                    cursor3 = moveListCursor(cursor3, itemCounts[0], (byte) 1, true);
                    // With no setting list the count is 0 and the menu never opens.
                    if (IxviLix.instance.isKeyPressed(69632) && player.settingList != null) {
                        busy = true;
                        openMenu(menuId, settingsActions);
                    }
                    // 返回
                    if (IxviLix.instance.isKeyPressed(262144)) {
                        state = 2;
                        requestScreen(1100);
                        return;
                    }
                } else {
                    processBusy();
                    return;
                }
            default:
                return;
        }
    }

    public static byte[] cachedData = null;

    private void handleCountPick() {
        // 状态机
        switch (state) {
            case 0: // 初始化
                setSoftKeyLabels(null, "返回");

                pageIndex3 = 0;
                itemCounts = new int[1];
                // There is exactly one row; pageIndex3 is the cursor within it.
                itemCounts[0] = 1;
                state++;
                return;
            case 1: // 当前项处理
                pageIndex3 = moveListCursor(pageIndex3, itemCounts[0], (byte) 2, false);
                // 返回
                if (IxviLix.instance.isKeyPressed(262144)) {
                    state = 2;
                    player.pickData = null;
                    closeScreen();
                }
                return;
            default:
                return;
        }
    }

    /**
     * 命令按钮.
     */
    private static String softKeyLeft = null;
    /**
     * 命令按钮.
     */
    private static String softKeyRight = null;


    /**
     * These labels are static, so every MenuScreen shares the last pair set. Each state 0 sets its
     * own pair.
     */
    private static void setSoftKeyLabels(String softKeyLeft, String softKeyRight) {
        MenuScreen.softKeyLeft = softKeyLeft;
        MenuScreen.softKeyRight = softKeyRight;
    }

    private byte maxVisibleRows = 12;

    public static int margin = 25;

    public static short screenHeight;

    public static short centerX;
    public static short screenWidth;

    public static int listCount = 0;

    private OperationForm inputForm;
    private boolean inputActive = false;


    public Item2 label = null;

    public QuestInfo questInfo = null;

    public static int pageIndex = 0;

    public static String statusText2 = "";

    public static boolean blinkFrame = false;

    /*
     * 更新标志
     */
    public static boolean dirty = false;

    public static boolean sendPending = false;

    public byte actionType = 0;

    public static boolean running = true;
    public static int pendingAction = 0;

    public static String pendingString;

    private int lastSelected = 0;

    /*
     * 界面状态
     */
    public static byte state = 0;

    public int isOnline = 0;
    public int[] itemCounts = null;

    public int cursor3 = 0;

    public int pageIndex3 = 0;

    private int[] indexes = null;

    /*
     * 禁用标志
     */
    private byte[] menuFlags = null;

    private byte pageStep = 0;

    public boolean dirty2 = false;

    /*
     * 滚动位置
     */
    public int scrollOffset = 0;

    /*
     * 最后一行可见位置
     */
    private int bottomIndex = 0;

    private int menuId = 0;

    private boolean busy = false;

    public static byte[] flagTable = {
            0x0, 0x0, 0x0, 0x0,
            0x1, 0x1, 0x1, 0x1,
    };


    private Item2 cfgPanel = null;
    private Skill cfgItem = null;

    public Skill selectedMember = null;

    public boolean dataReady = false;

    public boolean visible = false;

    /*
     * 字体
     */
    public static SpriteSheet fonts;

    /*
     * 信息
     */
    public String infoText = null;

    private byte breedToken = 0;

    public static Thread worker;

    public String[] nameList = null;

    public byte[] byteValues1 = null;

    public byte[] byteValues2 = null;

    public int[] intValues = null;

    public byte[] flagsC = null;

    public byte[] byteFlags = null;

    public byte[] flagsD = null;

    public short[] memberCounts = null;

    public short[] memberMax = null;

    public byte[] byteValues3 = null;

    public String[] ownerNames = null;

    public byte activeMode = 0;

    private DataList currentList2 = null;

    public int targetId = 0;

    public Item2 selectedItem = null;

    private ClassEntry currentTarget = null;

    public DataList breedList = null;

    public Item2 hoverItem = null;

    private static DataList pendingList;

    public short[] cardFaces = null;

    public static TreeNode currentNode = null;

    public static HeroUnit player;

    public int visibleRows2;

    // 已保存的配置
    private SelectionCursor[] savedSlots = null;
    private byte[] slotOrder = null;
    private int firstSlot = -1;

    /**
     * This differs from resetAll only in keeping label, questInfo and inputForm.
     */
    public final void resetPending()
    {
        dialogData = null;
        dialogText = null;
        dirty = false;
        sendPending = false;
        amount = 0L;
        actionType = 0;
        inputActive = false;
        selectedItem = null;
        messageArg = 0;
    }

    public final void resetAll()
    {
        dialogData = null;
        dialogText = null;
        dirty = false;
        sendPending = false;
        amount = 0L;
        actionType = 0;
        label = null;
        questInfo = null;
        inputActive = false;
        selectedItem = null;
        inputForm = null;
        messageArg = 0;
    }

    public static long clockMillis;

    private int amountState = 0;

    private long amount = 0L;
    private int messageArg = 0;

    private String dialogText = null;
    private byte[] dialogData = null;

    private void setMessage(String dialogText, byte actionType, byte[] dialogData)
    {
        this.actionType = actionType;
        pageStep = 0;
        // At 50 and above only the type is recorded. The text, data and dirty flag keep their
        // earlier values. pageStep is reset either way.
        if (actionType < 50)
        {
            this.dialogText = dialogText;
            this.dialogData = dialogData;
            dirty = true;
        }
    }

    private void showMessage(String dialogText, byte actionType)
    {
        setMessage(dialogText, actionType, null);
    }

    private void showPagedMessage(String dialogText, byte actionType, int pageIndex3)
    {
        setMessage(dialogText, actionType, null);
        messageArg = pageIndex3;
        // amountState 2 together with messageArg marks this message as the paged variant.
        amountState = 2;
    }

    private void showWaitDialog(int dialogId, int dialogParam, int dialogParam2)
    {
        openDialog(dialogId, dialogParam, dialogParam2, null, false);
    }

    public static int dialogId = 0;
    public static int dialogParam = 0;
    public static int dialogParam2 = 0;
    public static boolean dialogFlag = false;

    // 标志参数不使用，总是以 true 打开
    private void showFlaggedWaitDialog(int dialogId, int dialogParam, int dialogParam2, boolean dialogFlag)
    {
        openDialog(dialogId, dialogParam, dialogParam2, null, true);
    }

    public static byte[] cache2 = null;
    private static long dialogStartTime = 0L;
    public static boolean closing = false;
    /**
     * The parameters are kept in statics because the dialog drawing code reads them there. The
     * start time feeds paintCountdown.
     */
    private void openDialog(int dialogId, int dialogParam, int dialogParam2, byte[] dialogData, boolean dialogFlag)
    {
        closing = true;
        dialogStartTime = clockMillis;
        MenuScreen.dialogId = dialogId;
        MenuScreen.dialogParam = dialogParam;
        MenuScreen.dialogParam2 = dialogParam2;
        cache2 = dialogData;
        MenuScreen.dialogFlag = dialogFlag;
        showDialog(30, true);
    }

    public static PacketSender network;

    // 按对话框打开后经过的时间绘制进度
    private static void paintCountdown(Graphics g)
    {
        // The subtraction happens before the mask. Keeping 28 bits makes the elapsed time fit in
        // an int before dividing by 100. Example: 2500 ms elapsed draws step 25.
        progressBar.drawProgress(g, 0, (int) (clockMillis - dialogStartTime & 0xfffffffL) / 100, centerX, screenWidth, null);
    }

    private static Panel progressBar;

    private static void showListDialog(String title, String[] options, boolean flag)
    {
        HudElement prompt;
        (prompt = new HudElement()).title = title;
        if (options != null)
        {
            // The options are copied into the prompt, so later changes to the caller's array are
            // not seen. Null options leave the count at 0.
            prompt.optionCount = (byte) options.length;
            prompt.options = new String[prompt.optionCount];
            System.arraycopy(options, 0, prompt.options, 0, prompt.optionCount);
        }
        if (flag)
        {
            // When the flag is set, the prompt goes to the head of pendingList ahead of queued
            // prompts. Otherwise it is appended.
            pendingList.insert(prompt, 0);
            return;
        }
        pendingList.add(prompt);
    }

}
