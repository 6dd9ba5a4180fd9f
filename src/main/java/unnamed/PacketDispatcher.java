/*
 * Decodes server packets and applies each one to shared game state, held partly in GameScreen's
 * static fields and partly in the GameScreen instance given to the constructor. handlePacket drops
 * a packet whose declared length exceeds the buffer and sends command codes up to 1600 to
 * dispatchSecondary and higher codes to dispatchCommand. It then clears a pending wait when the
 * decoded code equals GameScreen.awaitedCommand. Both dispatchers find the payload start from
 * header byte 2 and walk the payload with a running cursor, and many cases hand that cursor to
 * private read helpers further down. Any exception raised while decoding is caught in handlePacket
 * and reported with the command code instead of propagating.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Keeps no decoded data of its own beyond the last header tag. Every decoded value is written
 * straight into GameScreen, its static fields or objects reachable from GameScreen.gameData, so a
 * packet's effects are visible to the rest of the program as soon as its case returns.
 */
public final class PacketDispatcher {
    /**
     * The screen instance that many cases write to and call into; the constructor sets it and
     * nothing here reassigns it.
     */
    private GameScreen game;
    /**
     * Header byte 5 of the most recent packet whose byte 2 was 1. Case 1662 compares it with the
     * three gameData.g entries to choose the slot it fills, so the same packet's prologue must
     * have set it before that case runs.
     */
    private byte tag;

    /**
     * Package-private, so only code in the same package creates a dispatcher; it stores the screen
     * that the handlers update.
     */
    PacketDispatcher(GameScreen game) {
        this.game = game;
    }

    /**
     * Entry point for one received packet. The first value, TextUtil.I(data, 0, 2), is a declared
     * length; the command code comes from TextUtil.I(data, 3, 2). cmd starts at 0 so that the
     * error report below still has a value if reading the code itself throws.
     */
    public final void handlePacket(byte[] data) {
        int cmd = 0;
        try {
            int declaredLen;
            // A declared length larger than the array ends the call silently with no state
            // changed, while a smaller one is accepted. Example: a declared 40 with a 32-byte
            // array returns here; a declared 32 with 40 bytes proceeds.
            if ((declaredLen = TextUtil.I(data, 0, 2)) > data.length) {
                return;
            }
            // Codes 1600 and below go to dispatchSecondary and everything above to
            // dispatchCommand. The two switches have no code in common, so a new code must be
            // added on the side of 1600 its value falls on.
            if ((cmd = TextUtil.I(data, 3, 2)) <= 1600) {
                dispatchSecondary(cmd, data);
            } else {
                dispatchCommand(cmd, data);
            }
            // The wait handling below runs only after the dispatcher has finished, so the menu it
            // reopens sees the state this packet just wrote.
            int cmdCopy = cmd;
            PacketDispatcher self = this;
            // Wait handling applies only while GameScreen.initialized is set and screenState is
            // 30; otherwise the dispatched changes stand and no flags are touched.
            if (!GameScreen.initialized || GameScreen.screenState != 30) {
                return;
            }
            // The awaited reply has arrived. 1503 goes straight to the common reset, 1606 resets
            // the screen and scrolls to frameIndex, and any other code rebuilds the UI only when
            // frameIndex is nonzero.
            if (cmdCopy == GameScreen.awaitedCommand) {
                if (cmdCopy == 1615) {
                    self.game.choices2 = null;
                }
                if (cmdCopy != 1503) {
                    if (cmdCopy == 1606) {
                        self.game.resetState();
                        self.game.setScrollIndex(GameScreen.frameIndex);
                    } else if (GameScreen.frameIndex != 0) {
                        // A 1520 reply while balance is 1122 or 1124 takes its own path: the value
                        // TextUtil.I reads from GameScreen.menuPayload at offset 0, width 2 goes
                        // to gameData.I1, and balance 1124 adds a second disableInput call.
                        if (cmdCopy == 1520 && (GameScreen.balance == 1122 || GameScreen.balance == 1124)) {
                            self.game.hasPendingInput();
                            GameScreen.gameData.I1(TextUtil.I(GameScreen.menuPayload, 0, 2));
                            self.game.disableInput();
                            self.game.hasPendingInput();
                            if (GameScreen.balance == 1124) {
                                self.game.disableInput();
                            }
                        } else {
                            self.game.disableInput();
                            self.game.hasPendingInput();
                            // frameIndex 1143 and 1229 are shown through showDelayedMessage; any
                            // other frame reopens through showMenu.
                            if (GameScreen.frameIndex != 1143 && GameScreen.frameIndex != 1229) {
                                // A 1662 reply whose friendData.ll[0] equals 100 opens menu 1231
                                // in place of frameIndex; the null test on friendData keeps a
                                // reply without loaded friend data on the normal path.
                                if (cmdCopy == 1662 && GameScreen.gameData.friendData != null
                                        && GameScreen.gameData.friendData.ll[0] == 100) {
                                    self.game.showMenu(1231, GameScreen.actionFlag);
                                } else {
                                    self.game.showMenu(GameScreen.frameIndex, GameScreen.actionFlag);
                                }
                            } else {
                                self.game.showDelayedMessage(GameScreen.frameIndex, GameScreen.actionFlag, 0, 0, 0, false, true, false);
                            }
                        }
                    }
                }
                // Every matched reply ends here: the wait state is cleared so a second packet with
                // the same code does not repeat the follow-up, bQ is released and the global
                // screen's input is disabled.
                GameScreen.awaitedCommand = 0;
                GameScreen.initialized = false;
                GameScreen.actionFlag = false;
                self.game.bQ = null;
                IxviLix.gameScreen.disableInput();
                return;
            }
            // 1303 ends a wait even when it is not the awaited code, clearing the same three
            // flags. With balance 12 the connection is dropped and screen 12 shown; otherwise
            // input is only disabled.
            if (cmdCopy == 1303) {
                GameScreen.initialized = false;
                GameScreen.awaitedCommand = 0;
                GameScreen.actionFlag = false;
                if (GameScreen.balance == 12) {
                    self.game.disconnect();
                    self.game.showScreen(12);
                    return;
                }
                self.game.disableInput();
            }
            return;
        } catch (Exception e) {
            // The report joins the command code, the active menu kind, TextUtil.I(data, 100)'s
            // result and the exception text with colons. State written by the handler before the
            // exception stays in place; nothing is rolled back.
            TextUtil.I(100, new StringBuffer().append(cmd).append(":").append(GameScreen.activeMenu.kind).append(":").append(TextUtil.I(data, 100))
                    .append(":").append(e.toString()).toString());
            return;
        }
    }

    /**
     * Handles codes above 1600. Header byte 2 selects the layout: 1 means the payload starts at 6
     * and byte 5 is kept in tag; 0 means it starts at 7 and the packet is dropped unless
     * TextUtil.I(data, 5, 2) is zero; any other value leaves pos at 0. Each case reads fields
     * strictly in order from pos, so field order in a case must match the sender exactly.
     */
    private void dispatchCommand(int cmd, byte[] data) {
        int pos = 0;
        if (data[2] == 1) {
            pos = 6;
            this.tag = data[5];
        } else if (data[2] == 0) {
            pos = 7;
            if (TextUtil.I(data, 5, 2) != 0) {
                return;
            }
        }
        switch (cmd) {
            case 1603:
                {
                    byte sub;
                    // The sub-code picks the update: 1 and 2 change one slot in index or Count[0],
                    // 5 and 6 change a counted list of slots, 3 and 4 call gameData.l0 or swith.
                    // Every sub-code, unknown ones included, ends in gameData.run().
                    switch (sub = data[pos++]) {
                        case 1:
                            {
                                int slot;
                                // Only this sub-code checks the slot against index.length and for
                                // a null entry, so an out-of-range or empty slot is skipped here
                                // instead of throwing.
                                if ((slot = data[pos++] & 0xff) < GameScreen.gameData.index.length && GameScreen.gameData.index[slot] != null) {
                                    GameScreen.gameData.index[slot].int_ = (short) TextUtil.I(data, pos, 2);
                                }
                                break;
                            }
                        case 2:
                            {
                                int slot = data[pos++] & 0xff;
                                GameScreen.gameData.Count[0][slot].int_ = (short) TextUtil.I(data, pos, 2);
                                break;
                            }
                        case 3:
                            GameScreen.gameData.l0();
                            break;
                        case 4:
                            GameScreen.gameData.swith();
                            break;
                        case 5:
                            // Each entry is a slot byte followed by a two-byte value, so pos moves
                            // 3 per entry: with n = 2 the loop plus its count byte consumes 7
                            // bytes.
                            for (int n = data[pos++] & 0xff; n > 0; n--) {
                                int slot = data[pos++] & 0xff;
                                GameScreen.gameData.index[slot].int_ = (short) TextUtil.I(data, pos, 2);
                                pos += 2;
                            }
                            break;
                        case 6:
                            for (int n = data[pos++] & 0xff; n > 0; n--) {
                                int slot = data[pos++] & 0xff;
                                GameScreen.gameData.Count[0][slot].int_ = (short) TextUtil.I(data, pos, 2);
                                pos += 2;
                            }
                            break;
                        default:
                            break;
                    }
                    GameScreen.gameData.run();
                    return;
                }
            case 1606:
                {
                    // Every character slot is emptied before the refill, and activePanel counts
                    // how many slots get filled. The 16 bytes after pos are skipped unread, then a
                    // count byte gives how many PlayerUnit records follow; each record's
                    // String(data, pos) returns the bytes it consumed, which moves pos to the next
                    // record.
                    for (int n = 0; game.characterSlots != null && n < game.characterSlots.length; n++) {
                        game.characterSlots[n] = null;
                    }
                    game.activePanel = 0;
                    game.hasSelection = false;
                    pos += 16;
                    game.activePanel = 0;
                    int n = data[pos++] & 0xff;
                    game.hasSelection = true;
                    // With a zero count hasSelection is still left true while activePanel stays 0.
                    if (n > 0) {
                        for (int k = 0; k < n; k++) {
                            game.characterSlots[k] = new PlayerUnit(0);
                            pos += game.characterSlots[k].String(data, pos);
                            game.activePanel++;
                        }
                        return;
                    }
                    break;
                }
            case 1609:
                {
                    GameScreen.gameData.I(data, pos, (byte) 16);
                    return;
                }
            case 1611:
                {
                    // af takes the first byte. Each attribute entry is an index into
                    // GameScreen.attributeNames plus a two-byte amount, appended as name, "+" and
                    // amount with no separator between entries; entries (0, 5) then (2, 3) yield "
                    // " + name0 + "+5" + name2 + "+3".
                    GameScreen.gameData.af = data[pos++];
                    int n = data[pos++] & 0xff;
                    String text = " ";
                    for (; n > 0; n--) {
                        int attr = data[pos++] & 0xff;
                        String prefix = new StringBuffer().append(text).append(GameScreen.attributeNames[attr]).toString();
                        int val = TextUtil.I(data, pos, 2);
                        text = new StringBuffer().append(prefix).append("+").append(val).toString();
                        pos += 2;
                    }
                    byte[] modes;
                    (modes = new byte[1])[0] = 0;
                    byte[] levels;
                    (levels = new byte[1])[0] = 5;
                    short[] effects;
                    (effects = new short[1])[0] = 3;
                    // Masking with 0xfffffff keeps the low 28 bits of currentTime, so the int
                    // passed to gameData.I is never negative.
                    int time = (int) (GameScreen.currentTime & 0xfffffffL);
                    GameScreen.gameData.I(effects, 2, false, time, 0);
                    ChatLine chat = new ChatLine();
                    // A fixed message, the af value and the attribute text are joined into one
                    // chat line of type 9 and pushed through applyState.
                    chat.I(new StringBuffer()
                            .append("Chúc mừng nâng cấp của bạn! Tăng lên")
                            .append(GameScreen.gameData.af).append("Lớp học!").append(text).toString(), (byte) 9, 0, (byte) 0,
                            "Hệ thống", null);
                    game.applyState(chat);
                    return;
                }
            case 1613:
                {
                    GameScreen.gameData.I(data, pos, (byte) 2);
                    return;
                }
            case 1615:
                {
                    // The new character is decoded into the slot at activePanel and a 1607 request
                    // built for its M is passed to connection.I with 1850 and 300000. If
                    // GameScreen.gameData is still null, this character also becomes gameData and
                    // is handed to the camera.
                    game.characterSlots[game.activePanel] = new PlayerUnit(0);
                    game.characterSlots[game.activePanel].String(data, pos);
                    byte[] request = GameScreen.connection.I(1607, game.characterSlots[game.activePanel].M);
                    GameScreen.connection.I(1850, (byte) 0, request, 300000);
                    if (GameScreen.gameData == null) {
                        GameScreen.gameData = new PlayerUnit(game.characterSlots[game.activePanel].M, game);
                        GameScreen.camera.I(GameScreen.gameData);
                    }
                    game.phase = 0;
                    game.elapsedTime = 0L;
                    GameScreen.remove = 2;
                    game.setScrollIndex(15);
                    game.activePanel++;
                    // activePanel moves past every occupied slot, stopping at 4. Example: after
                    // writing slot 0 with slots 1 and 2 occupied, it goes 1, 2, then stops at 3,
                    // so the next 1615 lands in the first free slot.
                    while (game.activePanel < 4 && game.characterSlots[game.activePanel] != null) {
                        game.activePanel++;
                    }
                    break;
                }
            case 1618:
                {
                    // Every slot whose unit has the given id is cleared, and activePanel is pulled
                    // back to the lowest freed slot. Example: activePanel 3 and a match at slot 1
                    // leave activePanel at 1, so the next character fills that gap.
                    int id = TextUtil.I(data, pos, 4);
                    for (byte slot = 0; slot < game.characterSlots.length; slot++) {
                        if (game.characterSlots[slot] != null && game.characterSlots[slot].M == id) {
                            game.characterSlots[slot] = null;
                            if (game.activePanel > slot) {
                                game.activePanel = slot;
                            }
                        }
                    }
                    return;
                }
            case 1622:
                {
                    GameScreen.gameData.I(data, pos, 2);
                    return;
                }
            case 1625:
                setItemSlot(data, pos);
                return;
            case 1628:
                swapEquipSlots(data, pos);
                return;
            case 1632:
                readLineup(data, pos);
                return;
            case 1634:
                applyForgeResult(data, pos, game.bH);
                return;
            case 1638:
                readSkillList(data, pos);
                return;
            case 1640:
                return;
            case 1642:
                readStringTables(data, pos);
                return;
            case 1643:
                return;
            case 1645:
            case 1652:
            case 1656:
                // Three codes share one decoder; each replaces game.bA with a fresh StateBlock
                // filled from pos, discarding the previous one.
                game.bA = new StateBlock();
                game.bA.I(data, pos);
                return;
            case 1647:
                {
                    GameScreen.gameData.I(data, pos, (byte) 64);
                    return;
                }
            case 1650:
                {
                    // Two signed 16-bit coordinates come first, then an optional flag byte. When
                    // the packet ends right after the coordinates, or the flag is positive,
                    // gameData.catch_ runs before the move; a zero or negative flag skips it.
                    short x = (short) TextUtil.I(data, pos, 2);
                    pos += 2;
                    short y = (short) TextUtil.I(data, pos, 2);
                    pos += 2;
                    if (data.length <= pos || data[pos] > 0) {
                        GameScreen.gameData.catch_();
                    }
                    GameScreen.gameData.I(x, y, (byte) 0, (byte) 0);
                    // Il is recomputed from gameData.I1() only after the move, before l1 runs and
                    // the view scrolls to 1100.
                    GameScreen.gameData.Il = GameScreen.gameData.I1();
                    game.l1();
                    game.setScrollIndex(1100);
                    return;
                }
            case 1654:
            case 1658:
                // Both codes fill game.bB and show a screen, 1158 for 1654 and 1154 for 1658,
                // copying bB.if_ into a different field of game.bv. If bv.Class was set it is
                // cleared and bv.I() runs once, so whichever of the two arrives first consumes
                // that flag.
                game.bB = new StateBlock();
                game.bB.l(data, pos);
                if (cmd == 1654) {
                    game.showScreen(1158);
                    game.bv.IndexOf = game.bB.if_;
                } else if (cmd == 1658) {
                    game.showScreen(1154);
                    game.bv.length = game.bB.if_;
                }
                if (game.bv.Class) {
                    game.bv.Class = false;
                    game.bv.I();
                    return;
                }
                break;
            case 1660:
                return;
            case 1662:
                {
                    // The tag saved by the prologue chooses which of the three gameData.g entries
                    // this reply answers. The matched entry becomes -1, so a later packet with the
                    // same tag no longer matches unless the tag itself is -1; a tag matching none
                    // of them leaves everything unchanged.
                    int slot = -1;
                    if (this.tag == GameScreen.gameData.g[0]) {
                        slot = 0;
                    } else if (this.tag == GameScreen.gameData.g[1]) {
                        slot = 1;
                    } else if (this.tag == GameScreen.gameData.g[2]) {
                        slot = 2;
                    }
                    if (slot != -1) {
                        GameScreen.gameData.g[slot] = -1;
                        game.dataLoaded = true;
                        if (GameScreen.gameData.friendData == null) {
                            GameScreen.gameData.friendData = new LevelTracker(GameScreen.gameData);
                        }
                        GameScreen.gameData.friendData.I(data, pos, slot);
                        return;
                    }
                    break;
                }
            case 1666:
                {
                    // The entry is found by id through friendData.I(id, 0) and its Thread gets the
                    // four-byte field after the id. With a flag byte of 1 it is also marked close
                    // = 2, appended to friendData.String (created if absent), and game.b[1] and
                    // friendData.I1[1] each rise by one. An id with no entry ends the case with no
                    // change.
                    int flag = data[pos++] == 1 ? 1 : 0;
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    ShopEntry entry;
                    if ((entry = GameScreen.gameData.friendData.I(id, 0)) != null) {
                        entry.Thread = TextUtil.I(data, pos, 4);
                        if (flag != 0) {
                            entry.close = 2;
                            if (GameScreen.gameData.friendData.String == null) {
                                GameScreen.gameData.friendData.String = new ObjectList();
                            }
                            GameScreen.gameData.friendData.String.I(entry);
                            game.b[1]++;
                            GameScreen.gameData.friendData.I1[1]++;
                            return;
                        }
                        break;
                    }
                    return;
                }
            case 1668:
                {
                    int id = TextUtil.I(data, pos, 4);
                    GameScreen.gameData.friendData.I(id);
                    return;
                }
            case 1670:
                // dataLoaded is set before decoding and friendData is created on demand, in the
                // same order as 1662.
                game.dataLoaded = true;
                if (GameScreen.gameData.friendData == null) {
                    GameScreen.gameData.friendData = new LevelTracker(GameScreen.gameData);
                }
                GameScreen.gameData.friendData.I(data, pos);
                return;
            case 1671:
                {
                    ShopEntry entry;
                    (entry = new ShopEntry()).I(data, pos);
                    if (GameScreen.gameData.friendData.for_ == null) {
                        GameScreen.gameData.friendData.for_ = new ObjectList();
                    }
                    GameScreen.gameData.friendData.for_.I(entry);
                    GameScreen.gameData.friendData.I1[2]++;
                    game.I("Thêm thành công đấu giá!", (byte) 2, 0);
                    GameScreen.gameData.friendData.l(0, GameScreen.gameData.friendData.l1[0]);
                    GameScreen.gameData.friendData.l(2, GameScreen.gameData.friendData.l1[2]);
                    return;
                }
            case 1677:
                readRecordSets(data, pos);
                return;
            case 1680:
                {
                    // Fields in order: container type, container state, slot, lock flag, bag. Type
                    // 1 addresses Count[bag][slot] and stores the state in boolean__2[bag]; type 3
                    // addresses index[slot] and stores it in Thread. In both, the lock flag goes
                    // to the item's I0.
                    byte containerType = data[pos++];
                    byte containerState = data[pos++];
                    byte slot = data[pos++];
                    boolean locked = data[pos++] != 0;
                    byte bag = data[pos];
                    Equipment2 item = null;
                    if (containerType == 1) {
                        GameScreen.gameData.boolean__2[bag] = containerState;
                        GameScreen.gameData.Count[bag][slot].I0 = locked;
                        item = GameScreen.gameData.Count[bag][slot];
                    } else if (containerType == 3) {
                        GameScreen.gameData.Thread = containerState;
                        GameScreen.gameData.index[slot].I0 = locked;
                        item = GameScreen.gameData.index[slot];
                    }
                    boolean hasTarget = false;
                    byte targetBag = 0;
                    // When game.bx is set, targetBag is its run value minus one, so run 2 gives
                    // bag 1.
                    if (game.bx != null) {
                        hasTarget = true;
                        targetBag = (byte) (game.bx.run - 1);
                    }
                    // On menu 1154 an item whose I0 is now false is sent on through connection.I
                    // with code 1655; bagState is the bag's stored state when game.bw is false and
                    // 0 otherwise.
                    if (GameScreen.activeMenu.kind == 1154 && !item.I0) {
                        byte bagState = 0;
                        if (!game.bw) {
                            bagState = GameScreen.gameData.boolean__2[bag];
                        }
                        GameScreen.connection.I(GameScreen.gameData.V, bagState, item, game.bw, true, hasTarget, (byte) 0, targetBag, game.bx, 1655);
                        game.disableInput();
                    }
                    GameScreen.gameData.l1();
                    return;
                }
            case 1681:
                {
                    // Thread takes the first byte. A zero length clears index[slot] and ends the
                    // case. Otherwise the two bytes after the length are skipped, and a nonzero
                    // flag makes the existing item reread its fields with mode 4; a zero flag
                    // leaves it as it was.
                    GameScreen.gameData.Thread = data[pos++];
                    int slot = data[pos++] & 0xff;
                    int len = TextUtil.I(data, pos, 2);
                    pos += 2;
                    pos += 2;
                    if (len == 0) {
                        GameScreen.gameData.index[slot] = null;
                        return;
                    }
                    int flag;
                    if ((flag = data[pos++] != 0 ? 1 : 0) != 0) {
                        GameScreen.gameData.index[slot].I(data, pos, (byte) 4, 0);
                    }
                    return;
                }
            case 1682:
                {
                    // Each entry begins with a four-byte id; when the camera finds that actor, the
                    // byte after the id becomes its ae.
                    int count = TextUtil.I(data, pos, 2);
                    pos += 2;
                    for (int n = 0; n < count; n++) {
                        int id = TextUtil.I(data, pos, 4);
                        pos += 4;
                        Actor actor;
                        if ((actor = GameScreen.camera.l(id)) != null) {
                            actor.ae = data[pos++];
                        }
                    }
                    return;
                }
            case 1687:
                {
                    // aZ and aW are read, then n raw blocks are copied into a new game.bs without
                    // decoding. A block's size is the two-byte field one byte into it plus 3, so a
                    // field of 10 copies 13 bytes: the leading byte, the two length bytes and ten
                    // more.
                    game.aZ = TextUtil.I(data, pos, 2);
                    pos += 2;
                    int len = data[pos++] & 0xff;
                    game.aW = TextUtil.Il(data, pos, len);
                    int p = pos + len;
                    int n = data[p++] & 0xff;
                    game.bs = new ObjectList();
                    for (; n > 0; n--) {
                        int len2 = TextUtil.I(data, p + 1, 2);
                        len2 += 3;
                        byte[] block = new byte[len2];
                        System.arraycopy(data, p, block, 0, len2);
                        p += len2;
                        game.bs.I(block);
                    }
                    break;
                }
            case 1694:
                game.I("Thiết lập thành công!", (byte) 2, 0);
                return;
            case 1697:
                {
                    // For each entry a slot, a state byte and a new length. The old items are
                    // copied into a new array of that length at the same indices, so the new
                    // length must not be below the current one or arraycopy throws. Example:
                    // Count[2] of 20 with len 30 keeps items 0 to 19 and adds ten nulls. public__2
                    // keeps the largest length seen.
                    int n = data[pos++] & 0xff;
                    for (int k = 0; k < n; k++) {
                        int slot = data[pos++] & 0xff;
                        byte state = data[pos++];
                        int len;
                        Equipment2[] items = new Equipment2[len = data[pos++] & 0xff];
                        System.arraycopy(GameScreen.gameData.Count[slot], 0, items, 0, GameScreen.gameData.Count[slot].length);
                        GameScreen.gameData.Count[slot] = items;
                        GameScreen.gameData.boolean__2[slot] = state;
                        GameScreen.gameData.close[slot] = len;
                        if (len > GameScreen.gameData.public__2) {
                            GameScreen.gameData.public__2 = len;
                        }
                    }
                    return;
                }
            case 1698:
                {
                    // The same resize as 1697 applied to static_, null_ and byte__2, but only when
                    // static_ exists; there is no largest-length tracking here.
                    int n = data[pos++] & 0xff;
                    if (GameScreen.gameData.static_ != null) {
                        for (int k = 0; k < n; k++) {
                            int slot = data[pos++] & 0xff;
                            byte state = data[pos++];
                            int len;
                            Equipment2[] items = new Equipment2[len = data[pos++] & 0xff];
                            System.arraycopy(GameScreen.gameData.static_[slot], 0, items, 0, GameScreen.gameData.static_[slot].length);
                            GameScreen.gameData.static_[slot] = items;
                            GameScreen.gameData.null_[slot] = state;
                            GameScreen.gameData.byte__2[slot] = len;
                        }
                        return;
                    }
                    break;
                }
            case 1702:
            case 1704:
                {
                    // Two bytes are skipped, then a two-byte length gives how many bytes of text
                    // follow; both codes store the text in game.ag.
                    pos += 2;
                    int len = TextUtil.I(data, pos, 2);
                    pos += 2;
                    game.ag = TextUtil.Il(data, pos, len);
                    return;
                }
            case 1717:
                {
                    // w comes first, then a one-byte-length string whose length is used only to
                    // step past it, then a count of SlotInfo records. Each record is a two-byte I,
                    // a one-byte-length l, a flag byte (1 means true), then Il, ll, I1 (a
                    // four-byte field cast to short, so only its low 16 bits remain), l1 and run.
                    // v is replaced only for a positive count, so a zero count keeps the previous
                    // array.
                    GameScreen.gameData.w = (short) TextUtil.I(data, pos, 2);
                    pos += 2;
                    int len = data[pos++] & 0xff;
                    TextUtil.Il(data, pos, len);
                    int p = pos + len;
                    int count;
                    if ((count = data[p++] & 0xff) > 0) {
                        GameScreen.gameData.v = new SlotInfo[count];
                    }
                    for (int k = 0; k < count; k++) {
                        GameScreen.gameData.v[k] = new SlotInfo();
                        GameScreen.gameData.v[k].I = TextUtil.I(data, p, 2);
                        p += 2;
                        int len2 = data[p++] & 0xff;
                        GameScreen.gameData.v[k].l = TextUtil.Il(data, p, len2);
                        p += len2;
                        GameScreen.gameData.v[k].if_ = data[p++] == 1;
                        GameScreen.gameData.v[k].Il = (short) TextUtil.I(data, p, 2);
                        p += 2;
                        GameScreen.gameData.v[k].ll = (short) TextUtil.I(data, p, 2);
                        p += 2;
                        GameScreen.gameData.v[k].I1 = (short) TextUtil.I(data, p, 4);
                        p += 4;
                        GameScreen.gameData.v[k].l1 = (short) TextUtil.I(data, p, 2);
                        p += 2;
                        GameScreen.gameData.v[k].run = (short) TextUtil.I(data, p, 2);
                        p += 2;
                    }
                    return;
                }
            case 1719:
                {
                    // Same layout as 1702: two skipped bytes, a two-byte length and that many
                    // bytes of text, stored here in gameData.z; 1727 below stores the same layout
                    // in gameData.x.
                    pos += 2;
                    int len = TextUtil.I(data, pos, 2);
                    pos += 2;
                    GameScreen.gameData.z = TextUtil.Il(data, pos, len);
                    return;
                }
            case 1727:
                {
                    pos += 2;
                    int len = TextUtil.I(data, pos, 2);
                    pos += 2;
                    GameScreen.gameData.x = TextUtil.Il(data, pos, len);
                    return;
                }
            case 1731:
                {
                    byte mode;
                    // Mode 1 skips four bytes and reads a one-byte-length string into setColor;
                    // any other mode sets setColor to a fixed text, so the field always changes on
                    // this packet.
                    if ((mode = data[pos++]) == 1) {
                        pos += 4;
                        int len = data[pos++] & 0xff;
                        GameScreen.gameData.setColor = TextUtil.Il(data, pos, len);
                        return;
                    }
                    GameScreen.gameData.setColor = "Không";
                    return;
                }
            case 1735:
                GameScreen.gameData.run(data, pos);
                return;
            case 1739:
                GameScreen.gameData.for_(data, pos);
                return;
            case 1741:
                {
                    GameScreen.bW = new ObjectList();
                    GameScreen.bV = new ObjectList();
                    int len = TextUtil.I(data, pos, 2);
                    pos += 2;
                    GameScreen.bX = TextUtil.Il(data, pos, len);
                    int p = pos + len;
                    for (int n = data[p++] & 0xff; n > 0; n--) {
                        NpcInfo npc = new NpcInfo();
                        p += npc.I(data, p);
                        if (TextUtil.l(npc.l1, 0) >= 0) {
                            if (npc.Il == 1) {
                                GameScreen.bW.I(npc);
                            } else if (npc.Il == 2) {
                                GameScreen.bV.I(npc);
                                npc.l = new StringBuffer().append(GameScreen.bV.l).append(".").append(npc.l).toString();
                            }
                        }
                    }
                    // BI counts these packets; once the increment takes it past 30 it is set to 8,
                    // so after the first wrap the stored value stays between 8 and 30.
                    game.BI++;
                    if (game.BI > 30) {
                        game.BI = 8;
                        return;
                    }
                    break;
                }
            case 1742:
                {
                    NpcInfo npc;
                    (npc = new NpcInfo()).I(data, pos);
                    ObjectList list = null;
                    if (npc.Il == 1) {
                        list = GameScreen.bW;
                    } else if (npc.Il == 2) {
                        list = GameScreen.bV;
                    }
                    if (list == null) {
                        ObjectList fresh;
                        (fresh = new ObjectList()).I(npc);
                        return;
                    }
                    int found = 0;
                    for (int i = 0; i < list.l; i++) {
                        if (((NpcInfo) list.I[i]).I == npc.I) {
                            list.l(npc, i);
                            found = 1;
                            break;
                        }
                    }
                    if (found == 0) {
                        list.I(npc);
                    }
                    return;
                }
            case 1743:
                {
                    // Removes the entry with the given two-byte id from bW, and searches bV only
                    // when bW had no match; each search stops at the first match, so at most one
                    // entry is removed.
                    int id = TextUtil.I(data, pos, 2);
                    int found = 0;
                    if (GameScreen.bW != null && GameScreen.bW.l > 0) {
                        for (int i = 0; i < GameScreen.bW.l; i++) {
                            NpcInfo npc;
                            if ((npc = (NpcInfo) GameScreen.bW.I[i]).I == id) {
                                found = 1;
                                GameScreen.bW.I(i);
                                break;
                            }
                        }
                    }
                    if (found == 0 && GameScreen.bV != null && GameScreen.bV.l > 0) {
                        int i = 0;
                        while (true) {
                            if (i >= GameScreen.bV.l) {
                                return;
                            }
                            NpcInfo npc;
                            if ((npc = (NpcInfo) GameScreen.bV.I[i]).I == id) {
                                GameScreen.bV.I(i);
                                break;
                            }
                            i++;
                        }
                    }
                    break;
                }
            case 1744:
                {
                    // Like 1741, but the existing bW and bV are cleared with I() rather than
                    // recreated, and bX and BI are left alone; both lists must already exist.
                    int n = data[pos++] & 0xff;
                    GameScreen.bW.I();
                    GameScreen.bV.I();
                    for (; n > 0; n--) {
                        NpcInfo npc = new NpcInfo();
                        pos += npc.I(data, pos);
                        if (TextUtil.l(npc.l1, 0) >= 0) {
                            if (npc.Il == 1) {
                                GameScreen.bW.I(npc);
                            } else if (npc.Il == 2) {
                                GameScreen.bV.I(npc);
                                npc.l = new StringBuffer().append(GameScreen.bV.l).append(".").append(npc.l).toString();
                            }
                        }
                    }
                    break;
                }
            case 1747:
                {
                    GameScreen.gameData.sleep.I();
                    int n = data[pos++] & 0xff;
                    while (--n >= 0) {
                        Quest quest = new Quest(GameScreen.gameData);
                        pos += quest.I(data, pos);
                        GameScreen.gameData.sleep.I(quest);
                    }
                    return;
                }
            case 1749:
                GameScreen.gameData.I(data, pos);
                return;
            case 1751:
                game.Il();
                return;
            case 1752:
                {
                    // Mode 1 passes the rest of the payload to actor.III and mode 2 to
                    // actor.I(data, pos, false); other modes and ids the camera does not know
                    // change nothing.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    byte mode = data[pos++];
                    Actor actor;
                    if ((actor = GameScreen.camera.l(id)) != null) {
                        if (mode == 1) {
                            actor.III(data, pos);
                            return;
                        }
                        if (mode == 2) {
                            actor.I(data, pos, false);
                            return;
                        }
                    }
                    break;
                }
            case 1753:
                {
                    // For an id the camera does not know, a detached Actor with default values is
                    // built and the data applied to it; it is not handed to the camera here.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    Actor actor;
                    if ((actor = GameScreen.camera.l(id)) == null) {
                        actor = new Actor(null, id, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                    }
                    actor.equals(data, pos);
                    return;
                }
            case 1754:
                {
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    Actor actor;
                    if ((actor = GameScreen.camera.l(id)) == null) {
                        actor = new Actor(null, id, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                    }
                    // After the id come a mode byte and a flag byte; flag 1 passes the remaining
                    // bytes to actor.I with the mode, any other flag passes null and 0.
                    byte mode = data[pos++];
                    int flag;
                    if ((flag = data[pos++] == 1 ? 1 : 0) != 0) {
                        actor.I(mode, data, pos);
                        return;
                    }
                    actor.I(mode, null, 0);
                    return;
                }
            case 1756:
                {
                    int n;
                    // Events are decoded into a temporary array, then those whose l is not -1 are
                    // copied in packet order into an array of exactly that size. Example: four
                    // events with l values 2, -1, 5, -1 leave two. With n = 0, gameData.an stays
                    // the empty array assigned first.
                    ScheduledEvent[] events = new ScheduledEvent[n = data[pos++] & 0xff];
                    GameScreen.gameData.an = events;
                    if (n > 0) {
                        int kept = 0;
                        for (int i = 0; i < n; i++) {
                            events[i] = new ScheduledEvent();
                            pos += events[i].I(data, pos);
                            if (events[i].l != -1) {
                                kept++;
                            }
                        }
                        GameScreen.gameData.an = new ScheduledEvent[kept];
                        int j = 0;
                        for (int i = 0; i < n; i++) {
                            if (events[i].l != -1) {
                                GameScreen.gameData.an[j++] = events[i];
                            }
                        }
                        return;
                    }
                    break;
                }
            case 1758:
                // Runs only when game.H exists. After M, two H decoders run back to back, each
                // returning its length. Extra flag 1 decodes game.J and copies two of its values
                // into H, otherwise J is cleared. Section flag 1 builds H.System and, for a
                // positive count, a Unit list in paint; flag 0 clears paint. Label flag 1 replaces
                // H.TRUE with one LabeledSection.
                if (game.H != null) {
                    game.H.M = TextUtil.I(data, pos, 4);
                    pos += 4;
                    int p;
                    int q = (p = pos + game.H.equals(data, pos)) + game.H.I1(data, p);
                    byte hasExtra;
                    if ((hasExtra = data[q++]) == 1) {
                        q += game.J.I(data, q);
                        game.H.l(game.J.l0, game.J.set);
                    } else {
                        game.J = null;
                    }
                    byte hasSection;
                    if ((hasSection = data[q++]) == 1) {
                        game.H.System = new Section2();
                        game.H.System.l = TextUtil.I(data, q, 4);
                        q += 4;
                        int len = data[q++] & 0xff;
                        game.H.System.if_ = TextUtil.Il(data, q, len);
                        q += len;
                        int count;
                        if ((count = data[q++] & 0xff) > 0) {
                            game.H.paint = new ObjectList();
                            for (; count > 0; count--) {
                                Unit unit = new Unit();
                                int r;
                                // Each Unit is read in two passes, mode 16 and then mode 1
                                // starting where the first ended, and q ends after both.
                                q = (r = q + unit.I(data, q, (byte) 16)) + unit.I(data, r, (byte) 1);
                                game.H.paint.I(unit);
                            }
                        }
                    } else {
                        game.H.paint = null;
                    }
                    byte hasLabel;
                    if ((hasLabel = data[q++]) == 1) {
                        game.H.TRUE = new LabeledSection[1];
                        game.H.TRUE[0] = new LabeledSection();
                        game.H.TRUE[0].I(data, q, true);
                    }
                    return;
                }
                break;
            case 1761:
                {
                    short s = (short) TextUtil.I(data, pos, 2);
                    GameScreen.gameData.I(s, true);
                    return;
                }
            case 1763:
                {
                    int n = data[pos++] & 0xff;
                    GameScreen.gameData.lO = data[pos++];
                    GameScreen.gameData.swith = new Equipment[n];
                    for (int i = 0; i < GameScreen.gameData.lO; i++) {
                        GameScreen.gameData.swith[i] = new Equipment(null, 0);
                        int p;
                        pos = (p = pos + GameScreen.gameData.swith[i].I(data, pos)) + GameScreen.gameData.swith[i].Il(data, p);
                        if (GameScreen.gameData.swith[i].String) {
                            GameScreen.gameData.l(GameScreen.gameData.swith[i].l0, GameScreen.gameData.swith[i].while__2);
                            GameScreen.gameData.return__2 = (byte) i;
                        }
                        int boundId;
                        if ((boundId = GameScreen.gameData.swith[i].l0) == 0) {
                            GameScreen.gameData.swith[i].ax_2 |= 0x10;
                        } else {
                            GameScreen.gameData.swith[i].get(boundId);
                        }
                    }
                    return;
                }
            case 1765:
                if (game.aa != null) {
                    // game.aa is read in two consecutive parts and marked with Il = true; without
                    // aa the packet changes nothing.
                    int p = pos + game.aa.I(data, pos);
                    game.aa.l(data, p);
                    game.aa.Il = true;
                    return;
                }
                break;
            case 1770:
                {
                    // The equipment is found by id through gameData.String; an unknown id leaves
                    // the rest unread.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    Equipment eq;
                    if ((eq = GameScreen.gameData.String(id)) != null) {
                        eq.if__2(data, pos);
                        return;
                    }
                    break;
                }
            case 1773:
                {
                    // Swaps Count[bag][slotA] with the equipment's lO[slotB]. The bag's state byte
                    // is stored first; each side that ends up non-null gets its if_ set to its new
                    // index, and the item now on the equipment takes III from the final byte.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    Equipment eq = GameScreen.gameData.String(id);
                    byte bag = data[pos++];
                    GameScreen.gameData.boolean__2[bag] = data[pos++];
                    int slotA = data[pos++] & 0xff;
                    eq.swith = data[pos++];
                    int slotB = data[pos++] & 0xff;
                    Equipment2 item = eq.lO[slotB];
                    eq.lO[slotB] = GameScreen.gameData.Count[bag][slotA];
                    GameScreen.gameData.Count[bag][slotA] = item;
                    if (GameScreen.gameData.Count[bag][slotA] != null) {
                        GameScreen.gameData.Count[bag][slotA].if_ = slotA;
                    }
                    if (eq.lO[slotB] != null) {
                        eq.lO[slotB].if_ = slotB;
                        eq.lO[slotB].III = data[pos] == 1;
                    }
                    ChatLine chat = new ChatLine();
                    chat.I("Thay thế gắn kết Lingzhu thành công", (byte) 9, 0, (byte) 0, null,
                            null);
                    game.applyState(chat);
                    return;
                }
            case 1777:
                {
                    // After the equipment update, return__2 is recomputed as the index of the
                    // first of the first lO entries with String set, or -1 when none has it.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    Equipment eq;
                    if ((eq = GameScreen.gameData.String(id)) != null) {
                        eq.equals(data, pos);
                    }
                    GameScreen.gameData.return__2 = -1;
                    for (int i = 0; GameScreen.gameData.swith != null && i < GameScreen.gameData.lO; i++) {
                        if (GameScreen.gameData.swith[i].String) {
                            GameScreen.gameData.return__2 = (byte) i;
                            return;
                        }
                    }
                    return;
                }
            case 1780:
                {
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    Equipment eq;
                    (eq = GameScreen.gameData.String(id)).Il(data, pos);
                    return;
                }
            case 1782:
                {
                    // The id goes to gameData.equals, then if__5 is called with game.c.
                    int id = TextUtil.I(data, pos, 4);
                    GameScreen.gameData.equals(id);
                    game.if__5(game.c);
                    return;
                }
            case 1784:
                {
                    int n;
                    // swith grows to the size in the next byte, keeping existing entries at their
                    // indices; the new size must be at least the current length or arraycopy
                    // throws.
                    Equipment[] eqs = new Equipment[n = data[pos] & 0xff];
                    System.arraycopy(GameScreen.gameData.swith, 0, eqs, 0, GameScreen.gameData.swith.length);
                    GameScreen.gameData.swith = eqs;
                    return;
                }
            case 1787:
                {
                    Equipment eq;
                    (eq = new Equipment("", 0)).I(data, pos);
                    GameScreen.gameData.swith[GameScreen.gameData.lO++] = eq;
                    return;
                }
            case 1790:
                {
                    // After the slot and its state byte, one byte is skipped. The item is found by
                    // id within that slot through gameData.Il and gets a TRUE byte and two
                    // eight-byte values in read and keyPressed; with no item found, the rest is
                    // left unread.
                    int slot = data[pos++] & 0xff;
                    GameScreen.gameData.boolean__2[slot] = data[pos++];
                    pos++;
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    Equipment2 item;
                    if ((item = GameScreen.gameData.Il(id, slot)) != null) {
                        item.TRUE = (byte) data[pos++];
                        long value = TextUtil.l(data, pos, 8);
                        pos += 8;
                        item.read = value;
                        item.keyPressed = TextUtil.l(data, pos, 8);
                        return;
                    }
                    break;
                }
            case 1792:
                {
                    // Two bytes go to Count[slot][idx].length and IndexOf, game.bt is cleared and
                    // that item becomes game.bu with its Class flag cleared.
                    int slot = data[pos++] & 0xff;
                    GameScreen.gameData.boolean__2[slot] = data[pos++];
                    int idx = data[pos++] & 0xff;
                    GameScreen.gameData.Count[slot][idx].length = data[pos++];
                    GameScreen.gameData.Count[slot][idx].IndexOf = data[pos];
                    game.bt = null;
                    game.bu = GameScreen.gameData.Count[slot][idx];
                    game.bu.Class = false;
                    return;
                }
            case 1795:
                {
                    int flag;
                    if ((flag = data[pos++] != 0 ? 1 : 0) != 0) {
                        if (GameScreen.gameData.System == null) {
                            GameScreen.gameData.System = new Section2();
                        }
                        GameScreen.gameData.System.length = true;
                        int p;
                        int q = (p = pos + GameScreen.gameData.System.I(data, pos, 19)) + GameScreen.gameData.System.I(data, p, 4);
                        GameScreen.gameData.System.I(data, q, 2048);
                        return;
                    }
                    GameScreen.gameData.System = null;
                    if (GameScreen.activeMenu.kind != 1190 && GameScreen.activeMenu.kind != 1194 && GameScreen.activeMenu.kind != 1193) {
                        break;
                    }
                    GameScreen.remove = 2;
                    game.setScrollIndex(1100);
                    return;
                }
            case 1799:
                {
                    // 1799 and 1809 both pass the id to System.l, with 2 and 1 respectively;
                    // System must already exist.
                    int id = TextUtil.I(data, pos, 4);
                    GameScreen.gameData.System.l(id, (byte) 2);
                    return;
                }
            case 1802:
                {
                    // an and ao take a byte each, ap a one-byte-length raw copy, then aj two bytes
                    // and ak four. ae_2 is ak divided by cb rounded up, at least 1: ak 0 gives 1,
                    // ak 25 with cb 10 gives 24 / 10 + 1 = 3. Each Section2 in am_2 reads with
                    // mode 1 and returns its size; a zero count keeps the previous am_2.
                    game.an = data[pos++];
                    game.ao = data[pos++];
                    int len = data[pos++] & 0xff;
                    game.ap = new byte[len];
                    System.arraycopy(data, pos, game.ap, 0, len);
                    int p = pos + len;
                    game.aj = TextUtil.I(data, p, 2);
                    p += 2;
                    game.ak = TextUtil.I(data, p, 4);
                    p += 4;
                    if (game.ak == 0) {
                        game.ae_2 = 1;
                    } else {
                        game.ae_2 = (game.ak - 1) / game.cb + 1;
                    }
                    int count = data[p++] & 0xff;
                    game.dataLoaded = true;
                    if (count > 0) {
                        game.am_2 = new Section2[count];
                        for (int i = 0; i < count; i++) {
                            game.am_2[i] = new Section2();
                            p += game.am_2[i].I(data, p, 1);
                        }
                        return;
                    }
                    break;
                }
            case 1804:
                {
                    // game.ad is marked with length = true before it is filled with mode 13.
                    game.ad.length = true;
                    game.ad.I(data, pos, 13);
                    return;
                }
            case 1806:
                {
                    // System.I(id, 1) turns the id into a position in System.return_; byte 3 of
                    // the stored record at that position is overwritten in place with the next
                    // payload byte.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    int idx = GameScreen.gameData.System.I(id, (byte) 1);
                    byte[] record;
                    (record = (byte[]) GameScreen.gameData.System.return_.I[idx])[3] = data[pos];
                    return;
                }
            case 1809:
                {
                    int id = TextUtil.I(data, pos, 4);
                    GameScreen.gameData.System.l(id, (byte) 1);
                    return;
                }
            case 1811:
            case 1812:
            case 1926:
                {
                    // Shared header for three codes. 1812 reads ak from two bytes and uses mask
                    // 64; 1811 and 1926 read four bytes and use 32 or 4096. ae_2 follows the rule
                    // of 1802. The body goes to gameData.Object when present, otherwise to
                    // gameData.System; with neither, nothing past the header is read.
                    game.aj = TextUtil.I(data, pos, 2);
                    pos += 2;
                    int flags = 0;
                    if (cmd == 1812) {
                        game.ak = TextUtil.I(data, pos, 2);
                        pos += 2;
                        flags = 64;
                    } else {
                        game.ak = TextUtil.I(data, pos, 4);
                        pos += 4;
                        if (cmd == 1811) {
                            flags = 32;
                        } else if (cmd == 1926) {
                            flags = 4096;
                        }
                    }
                    if (game.ak == 0) {
                        game.ae_2 = 1;
                    } else {
                        game.ae_2 = (game.ak - 1) / game.cb + 1;
                    }
                    game.dataLoaded = true;
                    if (GameScreen.gameData.Object != null) {
                        GameScreen.gameData.Object.I(data, pos, flags);
                        return;
                    }
                    if (GameScreen.gameData.System != null) {
                        GameScreen.gameData.System.I(data, pos, flags);
                        return;
                    }
                    break;
                }
            // 1814, 1816 and 1821 each pass the whole body to System.I with one mask, 16, 8 and
            // 128 respectively.
            case 1814:
                {
                    GameScreen.gameData.System.I(data, pos, 16);
                    return;
                }
            case 1816:
                {
                    GameScreen.gameData.System.I(data, pos, 8);
                    return;
                }
            case 1819:
                {
                    // The first System part, mask 1024, returns its size so the header after it
                    // can be located. af_2 is 4 / cb + 1, so cb 2 gives 3; it is added to aj when
                    // aj > 1 and ak > 0, and to ae_2 whenever ak > 0, before the second part with
                    // mask 256 is read.
                    int p = pos + GameScreen.gameData.System.I(data, pos, 1024);
                    game.aj = TextUtil.I(data, p, 2);
                    p += 2;
                    game.ak = TextUtil.I(data, p, 2);
                    p += 2;
                    if (game.ak == 0) {
                        game.ae_2 = 1;
                    } else {
                        game.ae_2 = (game.ak - 1) / game.cb + 1;
                    }
                    game.af_2 = (byte) (4 / game.cb + 1);
                    if (game.aj > 1 && game.ak > 0) {
                        game.aj += game.af_2;
                    }
                    if (game.ak > 0) {
                        game.ae_2 += game.af_2;
                    }
                    game.dataLoaded = true;
                    GameScreen.gameData.System.I(data, p, 256);
                    return;
                }
            case 1821:
                {
                    GameScreen.gameData.System.I(data, pos, 128);
                    return;
                }
            case 1823:
                return;
            case 1825:
                GameScreen.gameData.System.I0 = TextUtil.I(data, pos, 4);
                return;
            case 1827:
                return;
            case 1831:
                {
                    GameScreen.gameData.System.l(data, pos, 1);
                    return;
                }
            case 1832:
                {
                    GameScreen.gameData.System.l(data, pos, 2);
                    return;
                }
            case 1837:
                // bc is created on first use and updated from the payload. The first 1837 while
                // dataLoaded is false also shows delayed message 1210, makes bc the current bb,
                // resets java and TextUtil.l, and sizes TextUtil.if_ from bb.l().l; dataLoaded is
                // set afterwards, so later 1837 packets only update bc.
                if (game.bc == null) {
                    game.bc = new Element(0);
                }
                game.bc.l(data, pos);
                if (!game.dataLoaded) {
                    game.showDelayedMessage(1210, false, 0, 0, 0, false, false, true);
                    game.bb = game.bc;
                    game.java = 0;
                    TextUtil.if_ = new int[game.bb.l().l];
                    TextUtil.l = 0L;
                }
                game.dataLoaded = true;
                return;
            case 1839:
                {
                    if (game.bc == null) {
                        game.bc = new Element(0);
                    }
                    game.bc.I(data, pos);
                    game.dataLoaded = true;
                    return;
                }
            case 1846:
                {
                    // The four-byte value is stored under key 100 in gameData.aT, replacing any
                    // earlier value for that key.
                    GameScreen.gameData.aT.put(new Integer(100), new Integer(TextUtil.I(data, pos, 4)));
                    return;
                }
            case 1849:
                {
                    game.I(data, pos, true, 0, null);
                    return;
                }
            case 1852:
                {
                    int count;
                    // Count pairs of key byte and one-byte-length string fill as_2 and at, which
                    // always end up the same length; a zero count keeps the old arrays.
                    if ((count = data[pos++] & 0xff) > 0) {
                        game.as_2 = new byte[count];
                        game.at = new String[count];
                        for (int i = 0; i < count; i++) {
                            byte key = data[pos++];
                            game.as_2[i] = key;
                            int len = data[pos++] & 0xff;
                            String s = TextUtil.Il(data, pos, len);
                            game.at[i] = s;
                            pos += len;
                        }
                        return;
                    }
                    break;
                }
            case 1854:
                readQuestData(data, pos, 1);
                return;
            case 1856:
                readConfigBytes(data, pos);
                return;
            case 1859:
                {
                    GameScreen.gameData.System.I(data, pos);
                    return;
                }
            case 1865:
                {
                    GameScreen.gameData.l1(data, pos);
                    return;
                }
            case 1867:
                readGroupTree(data, pos);
                // After readGroupTree has consumed the payload, the same bytes from pos are also
                // passed to TextUtil.I with 2.
                TextUtil.I(data, pos, (byte) 2);
                return;
            case 1869:
                {
                    // cr is compared before and after game.I(data, pos); only a changed value
                    // passes the payload on to TextUtil.I with 1.
                    long cr = game.cr;
                    game.I(data, pos);
                    if (game.cr != cr) {
                        TextUtil.I(data, pos, (byte) 1);
                        return;
                    }
                    break;
                }
            case 1870:
                readTileIndex(data, pos);
                return;
            case 1872:
                readQuestData(data, pos, 2);
                return;
            case 1874:
                readMessageList(data, pos);
                return;
            case 1876:
                readActorTitles(data, pos);
                return;
            case 1878:
                readMessageBody(data, pos);
                return;
            case 1882:
                updateUnitValues(data, pos);
                return;
            case 1884:
                readUnitPage(data, pos);
                return;
            case 1887:
                readConfigDefinitions(data, pos);
                return;
            case 1890:
                readNoticeList(data, pos);
                return;
            case 1893:
                readRankTable(data, pos);
                return;
            case 1896:
                readQuestData(data, pos, 3);
                return;
            case 1897:
                {
                    GameScreen.gameData.l(data, pos);
                    return;
                }
            case 1902:
                {
                    GameScreen.gameData.ll(data, pos);
                    return;
                }
            case 1906:
                if (game.X != null) {
                    game.X.I(data, pos, true);
                    return;
                }
                break;
            case 1908:
                {
                    int count;
                    // count sizes TRUE while used, stored in catch__2, is how many entries are
                    // actually decoded; a zero count sets TRUE to null, so used must also be zero
                    // then.
                    if ((count = data[pos++] & 0xff) > 0) {
                        GameScreen.gameData.TRUE = new LabeledSection[count];
                    } else {
                        GameScreen.gameData.TRUE = null;
                    }
                    byte used = data[pos++];
                    GameScreen.gameData.catch__2 = used;
                    for (int i = 0; i < used; i++) {
                        GameScreen.gameData.TRUE[i] = new LabeledSection();
                        pos += GameScreen.gameData.TRUE[i].I(data, pos, true);
                    }
                    return;
                }
            case 1910:
                {
                    int id = TextUtil.I(data, pos, 4);
                    // Searches backwards from catch__2 - 1 for the id, shifts later entries one
                    // place left over the match, nulls the last used entry and lowers catch__2.
                    // Example: catch__2 3 with a match at 0 moves entries 1 and 2 to 0 and 1,
                    // nulls index 2 and leaves catch__2 at 2. game.U is cleared only when
                    // something was removed.
                    int idx = GameScreen.gameData.catch__2;
                    while (--idx >= 0) {
                        if (GameScreen.gameData.TRUE[idx].I != id) {
                            continue;
                        }
                        while (idx < GameScreen.gameData.catch__2 - 1) {
                            GameScreen.gameData.TRUE[idx] = GameScreen.gameData.TRUE[++idx];
                        }
                        GameScreen.gameData.TRUE[idx] = null;
                        GameScreen.gameData.catch__2--;
                        game.U = null;
                        break;
                    }
                    return;
                }
            case 1912:
                {
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    boolean enabled = data[pos] != 0;
                    // Every used entry with the id, not only the first, gets I1 from the flag
                    // byte.
                    int idx = GameScreen.gameData.catch__2;
                    while (--idx >= 0) {
                        if (GameScreen.gameData.TRUE[idx].I == id) {
                            GameScreen.gameData.TRUE[idx].I1 = enabled;
                        }
                    }
                    return;
                }
            case 1917:
                if (game.X != null) {
                    game.X.I(data, pos, false);
                    return;
                }
                break;
            case 1919:
                {
                    // One Unit in the equipment's TRUE array is replaced when the equipment exists
                    // and idx is within the array; the success notice is shown either way, with
                    // 3000 as its last argument.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    Equipment eq = GameScreen.gameData.String(id);
                    int idx = data[pos++] & 0xff;
                    if (eq != null && eq.TRUE != null && idx < eq.TRUE.length) {
                        eq.TRUE[idx] = new Unit();
                        eq.TRUE[idx].l = TextUtil.I(data, pos, 4);
                        pos += 4;
                        eq.TRUE[idx].I(data, pos, (byte) 3);
                    }
                    game.I("Kỹ năng nâng cấp đã thành công", (byte) 2, 3000);
                    return;
                }
            case 1921:
                {
                    // The equipment's catch__2 is rebuilt from count Units, each read with mode 16
                    // then mode 3; a zero count sets it to null. game.P then refers to the same
                    // list and R to its size, or 0 when it is null.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    Equipment eq = GameScreen.gameData.String(id);
                    int count;
                    if ((count = data[pos++] & 0xff) > 0) {
                        eq.catch__2 = new ObjectList();
                    } else {
                        eq.catch__2 = null;
                    }
                    for (; count > 0; count--) {
                        Unit unit = new Unit();
                        int p;
                        pos = (p = pos + unit.I(data, pos, (byte) 16)) + unit.I(data, p, (byte) 3);
                        eq.catch__2.I(unit);
                    }
                    game.P = eq.catch__2;
                    game.R = game.P == null ? 0 : game.P.l;
                    return;
                }
            case 1923:
                {
                    GameScreen.gameData.this__2 = new Chunk();
                    GameScreen.gameData.this__2.I(data, pos);
                    return;
                }
            case 1928:
                {
                    game.aT = new Section();
                    game.aT.I(data, pos);
                    return;
                }
            case 1936:
                {
                    // gameData.SB is rebuilt from an optional head marker and a counted list,
                    // every marker getting I = 3 before it reads. A listed marker is left out only
                    // when its l equals last's l; last is the head when one was read, otherwise a
                    // fresh Marker, and it is never updated inside the loop.
                    byte hasHead = data[pos++];
                    Marker head = new Marker();
                    Marker last = new Marker();
                    GameScreen.gameData.SB = new ObjectList();
                    if (hasHead == 1) {
                        head.I = 3;
                        pos += head.I(data, pos);
                        GameScreen.gameData.SB.I(head);
                        last = head;
                    }
                    short s = (short) TextUtil.I(data, pos, 2);
                    pos += 2;
                    for (; s > 0; s--) {
                        Marker marker;
                        (marker = new Marker()).I = 3;
                        pos += marker.I(data, pos);
                        if (last.l != marker.l) {
                            GameScreen.gameData.SB.I(marker);
                        }
                    }
                    break;
                }
            case 1938:
                {
                    // Calls gameData.if__6 with the id and 3, then if__5 with 2.
                    int id = TextUtil.I(data, pos, 4);
                    GameScreen.gameData.if__6(id, 3);
                    game.if__5(2);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Handles codes up to 1600 with the same header prologue as dispatchCommand. swapped is used
     * only by 1576, to hold the item that was at the destination slot.
     */
    private void dispatchSecondary(int cmd, byte[] data) {
        int pos = 0;
        if (data[2] == 1) {
            pos = 6;
            this.tag = data[5];
        } else if (data[2] == 0) {
            pos = 7;
            if (TextUtil.I(data, 5, 2) != 0) {
                return;
            }
        }
        Equipment2 swapped = null;
        switch (cmd) {
            case 1010:
                {
                    GameScreen.I0 = new byte[8];
                    System.arraycopy(data, pos, GameScreen.I0, 0, 8);
                    pos += 8;
                    game.swith = data[pos++] & 0xff;
                    int count = data[pos++] & 0xff;
                    game.lO = new Profile[count];
                    for (int i = 0; i < count; i++) {
                        game.lO[i] = new Profile();
                        pos += game.lO[i].I(data, pos);
                        if (game.lO[i].I == game.swith) {
                            game.return_ = game.lO[i];
                        }
                    }
                    if (game.return_ == null && game.lO != null && game.lO.length != 0) {
                        game.return_ = game.lO[0];
                    }
                    game.g = 51;
                    return;
                }
            case 1012:
                {
                    // III takes a four-byte value; set and while_ are converted through TextUtil.l
                    // and TextUtil.ll and saved in the "login" record store. A store with no
                    // records first gets the eight bytes from TextUtil.I(). With exactly one
                    // record the two values are appended, becoming records 2 and 3; otherwise
                    // records 2 and 3 are overwritten. Store errors are swallowed after one
                    // attempt to close.
                    game.III = TextUtil.I(data, pos, 4);
                    byte[] first = TextUtil.ll(TextUtil.l(GameScreen.set), 0, -1);
                    byte[] second = TextUtil.ll(TextUtil.l(GameScreen.while_), 0, -1);
                    RecordStore store = null;
                    try {
                        if ((store = RecordStore.openRecordStore("login", true)).getNumRecords() == 0) {
                            store.addRecord(TextUtil.I(), 0, 8);
                        }
                        if (store.getNumRecords() == 1) {
                            store.addRecord(first, 0, first.length);
                            store.addRecord(second, 0, second.length);
                        } else {
                            store.setRecord(2, first, 0, first.length);
                            store.setRecord(3, second, 0, second.length);
                        }
                        store.closeRecordStore();
                    } catch (Exception e) {
                        if (store != null) {
                            try {
                                store.closeRecordStore();
                            } catch (Exception e2) {}
                        }
                    }
                    String s;
                    // The value TextUtil.if__3 returns for the "wireless.messaging.sms.smsc" key
                    // is used, or an empty string when it returns null.
                    if ((s = TextUtil.if__3("wireless.messaging.sms.smsc")) == null) {
                        s = "";
                    }
                    // PacketConnection.for_ becomes 1 and TextUtil.Class and TextUtil.I0 are
                    // refreshed when while_ differs from TextUtil.Class, when currentTime is more
                    // than 432000000 past TextUtil.I0 or before it, or when the value above
                    // differs from TextUtil.Image_2. Example: I0 at 1000 and currentTime 432001001
                    // triggers it.
                    if (!GameScreen.while_.equals(TextUtil.Class) || GameScreen.currentTime > TextUtil.I0 + 432000000L || TextUtil.I0 > GameScreen.currentTime || !TextUtil.Image_2.equals(s)) {
                        PacketConnection.for_ = 1;
                        TextUtil.Class = GameScreen.while_;
                        TextUtil.I0 = TextUtil.l();
                    }
                    return;
                }
            case 1013:
                {
                    // Two one-byte-length strings in a row: the first becomes GameScreen.set and
                    // the second GameScreen.while_.
                    int n = data[pos++] & 0xff;
                    GameScreen.set = TextUtil.Il(data, pos, n);
                    int m = pos + n;
                    int k = data[m++] & 0xff;
                    GameScreen.while_ = TextUtil.Il(data, m, k);
                    return;
                }
            case 1016:
                {
                    // Only while_ comes from the packet; set is copied from game.get, input is
                    // disabled, and both values are saved to the "login" store the same way as in
                    // 1012.
                    int n = data[pos++] & 0xff;
                    GameScreen.while_ = TextUtil.Il(data, pos, n);
                    GameScreen.set = game.get;
                    game.disableInput();
                    byte[] first = TextUtil.ll(TextUtil.l(GameScreen.set), 0, -1);
                    byte[] second = TextUtil.ll(TextUtil.l(GameScreen.while_), 0, -1);
                    RecordStore store = null;
                    try {
                        if ((store = RecordStore.openRecordStore("login", true)).getNumRecords() == 0) {
                            store.addRecord(TextUtil.I(), 0, 8);
                        }
                        if (store.getNumRecords() == 1) {
                            store.addRecord(first, 0, first.length);
                            store.addRecord(second, 0, second.length);
                        } else {
                            store.setRecord(2, first, 0, first.length);
                            store.setRecord(3, second, 0, second.length);
                        }
                        store.closeRecordStore();
                        return;
                    } catch (Exception e) {
                        if (store != null) {
                            try {
                                store.closeRecordStore();
                            } catch (Exception e2) {}
                        }
                        return;
                    }
                }
            case 1018:
                {
                    int n;
                    // Each address is six bytes: four octets printed with dots, then a port built
                    // as high byte times 256 plus low byte, giving "a.b.c.d:port"; a port pair
                    // 0x1F, 0x90 gives 8080. The list replaces PacketConnection.I1, l1 is reset to
                    // -1 and TextUtil.run() follows.
                    String[] addrs = new String[n = data[pos++] & 0xff];
                    for (int i = 0; i < n; i++) {
                        addrs[i] = new StringBuffer().append(Integer.toString(data[pos++] & 0xff)).append('.').toString();
                        addrs[i] = new StringBuffer().append(addrs[i]).append(Integer.toString(data[pos++] & 0xff)).append('.')
                                .toString();
                        addrs[i] = new StringBuffer().append(addrs[i]).append(Integer.toString(data[pos++] & 0xff)).append('.')
                                .toString();
                        addrs[i] = new StringBuffer().append(addrs[i]).append(Integer.toString(data[pos++] & 0xff)).append(':')
                                .toString();
                        addrs[i] = new StringBuffer().append(addrs[i])
                                .append(Integer.toString(((data[pos++] & 0xff) << 8) + (data[pos++] & 0xff))).toString();
                    }
                    PacketConnection.I1 = addrs;
                    PacketConnection.l1 = -1;
                    TextUtil.run();
                    return;
                }
            case 1023:
                return;
            case 1093:
                game.showScreen(5);
                break;
            case 1102:
                return;
            case 1302:
                for (int n = data[pos++] & 0xff; n > 0; n--) {
                    ChatLine chat;
                    pos += (chat = new ChatLine()).I(data, pos);
                    game.applyState(chat);
                }
                break;
            case 1303:
                {
                    // T takes a type byte, SB a two-byte code and bL a two-byte-length message.
                    // One fixed message stops here after being stored. Otherwise it is shown, then
                    // code 5203 outside screen 1003 scrolls to 12, menu 39 disables input, menu 40
                    // scrolls to 12 and closes and clears the connection, and menu 42 calls Il and
                    // shows the message again.
                    game.T = data[pos++];
                    game.SB = (short) TextUtil.I(data, pos, 2);
                    pos += 2;
                    int len = TextUtil.I(data, pos, 2);
                    pos += 2;
                    game.bL = TextUtil.Il(data, pos, len);
                    if (game.bL.equals("Nhiệm vụ tình trạng không hài lòng")) {
                        return;
                    }
                    game.I(game.bL, (byte) game.T, 0);
                    if (game.SB == 5203 && GameScreen.screenState != 1003) {
                        game.setScrollIndex(12);
                        game.g = 0;
                        return;
                    }
                    if (GameScreen.activeMenu.kind == 39) {
                        game.disableInput();
                        game.g = 0;
                        game.n_2 = 0L;
                        return;
                    }
                    if (GameScreen.activeMenu.kind == 40) {
                        game.setScrollIndex(12);
                        game.g = 0;
                        game.n_2 = 0L;
                        GameScreen.connection.if_();
                        GameScreen.connection = null;
                        PacketConnection.l = null;
                        return;
                    }
                    if (GameScreen.activeMenu.kind == 42) {
                        game.Il();
                        game.I(game.bL, (byte) game.T, 0);
                        return;
                    }
                    break;
                }
            case 1404:
                // 1404, 1408, 1410, 1411 and 1415 call methods on gameData.j directly, so they
                // depend on an earlier 1405 having created it.
                GameScreen.gameData.j.l(data, pos);
                return;
            case 1405:
                {
                    // gameData.j is created on demand and updated. While j.I is true, screen 1134
                    // is shown unless it is already the screen state. Once it is false, j.I
                    // receives the AND of four flags, j is dropped, for__2 runs when game.p is
                    // nonzero and the view goes to 1100.
                    if (GameScreen.gameData.j == null) {
                        GameScreen.gameData.j = new Orders(GameScreen.gameData);
                    }
                    GameScreen.gameData.j.I(data, pos);
                    if (GameScreen.gameData.j.I && GameScreen.screenState != 1134) {
                        game.e_2 = 0;
                        game.d = false;
                        game.showScreen(1134);
                        return;
                    }
                    if (!GameScreen.gameData.j.I) {
                        GameScreen.gameData.j.I(GameScreen.gameData.j.if_ && GameScreen.gameData.j.Il && GameScreen.gameData.j.ll && GameScreen.gameData.j.I1);
                        GameScreen.gameData.j = null;
                        if (game.p != 0) {
                            game.for__2();
                        }
                        game.setScrollIndex(1100);
                        return;
                    }
                    break;
                }
            case 1408:
                GameScreen.gameData.j.if_(data, pos);
                return;
            case 1410:
                GameScreen.gameData.j.Il(data, pos);
                return;
            case 1411:
                GameScreen.gameData.j.ll(data, pos);
                return;
            case 1415:
                GameScreen.gameData.j.I1(data, pos);
                return;
            case 1500:
                // The count is a two-byte value assembled inline, high byte first; each following
                // four-byte id is passed to RmsCache.ll.
                for (int n = ((data[pos++] & 0xff) << 8) + (data[pos++] & 0xff); n > 0; n--) {
                    RmsCache.ll(TextUtil.I(data, pos, 4));
                    pos += 4;
                }
                break;
            case 1502:
                // Everything from pos to the end of the array goes to RmsCache.I, so this payload
                // must be the last thing in the packet.
                RmsCache.I(data, pos, data.length - pos, false);
                return;
            case 1503:
                {
                    // Integer, put and getProperty take two four-byte values and a two-byte one;
                    // TileMap.Il gets a string, and TileMap.ll and TileMap.I1 each get a byte
                    // followed by a string that is only stepped over. The player is then placed at
                    // the x, y that follow and Il is recomputed.
                    game.l1();
                    game.bI = -1;
                    game.Integer = TextUtil.I(data, pos, 4);
                    pos += 4;
                    game.put = TextUtil.I(data, pos, 4);
                    pos += 4;
                    game.getProperty = TextUtil.I(data, pos, 2);
                    pos += 2;
                    int len = data[pos++] & 0xff;
                    TileMap.Il = TextUtil.Il(data, pos, len);
                    int p = pos + len;
                    TileMap.ll = data[p++] & 0xff;
                    int len2 = data[p++] & 0xff;
                    TextUtil.Il(data, p, len2);
                    int q = p + len2;
                    TileMap.I1 = data[q++] & 0xff;
                    int len3 = data[q++] & 0xff;
                    TextUtil.Il(data, q, len3);
                    int r = q + len3;
                    short x = (short) TextUtil.I(data, r, 2);
                    r += 2;
                    short y = (short) TextUtil.I(data, r, 2);
                    GameScreen.gameData.I(x, y, (byte) 0, GameScreen.gameData.aq);
                    GameScreen.gameData.Il = GameScreen.gameData.I1();
                    // A nonzero getProperty that differs from getFont and either differs from
                    // TileMap.if_ or has no dataModel loaded clears the cache, resets gameData,
                    // sets g to 20 and scrolls to 10. When it equals the loaded TileMap.if_ and
                    // the active menu is not 6, 7, 8 or 10, a request from connection.l(1504) is
                    // passed to connection.I with its byte 5 and 60000.
                    if (game.getProperty != 0 && game.getFont != game.getProperty
                            && (GameScreen.dataModel != null && TileMap.if_ != game.getProperty || GameScreen.dataModel == null)) {
                        RmsCache.l1();
                        GameScreen.gameData.set();
                        game.g = 20;
                        game.hasPendingInput();
                        game.setScrollIndex(10);
                    } else if (GameScreen.activeMenu.kind != 10 && GameScreen.activeMenu.kind != 7 && GameScreen.activeMenu.kind != 8 && GameScreen.activeMenu.kind != 6 && GameScreen.dataModel != null
                            && TileMap.if_ == game.getProperty) {
                        TileMap.if_ = game.getProperty;
                        byte[] request = GameScreen.connection.l(1504);
                        GameScreen.connection.I(0, request[5], request, 60000);
                    }
                    // getFont and getSize keep this packet's values, so the next 1503's comparison
                    // above uses them.
                    game.getFont = game.getProperty;
                    game.getSize = game.Integer;
                    return;
                }
            case 1511:
                {
                    int count;
                    // Each entry is a mode byte and an id. An unknown id gets a new Actor that
                    // reads its data; it is added to the camera only when bit 0x10 of ax_2 is
                    // clear and N is set, otherwise a 1639 request for it is made unless at is
                    // set. A known actor rereads in place. Any dataModel entry for the actor
                    // copies its N, ao and ap.
                    int n = count = data[pos++] & 0xff;
                    while (--n >= 0) {
                        byte mode = data[pos++];
                        int id = TextUtil.I(data, pos, 4);
                        pos += 4;
                        Actor actor;
                        if ((actor = GameScreen.camera.l(id)) == null) {
                            pos += (actor = new Actor(null, id, (short) -1, (short) -1, (byte) 18, (byte) 0, (byte) 1,
                                    (byte) 1)).l(data, pos, mode);
                            if ((actor.ax_2 & 0x10) == 0 && actor.N != null) {
                                GameScreen.camera.I(actor);
                            } else if (!actor.at) {
                                GameScreen.connection.I(1639, actor.M);
                            }
                        } else {
                            pos += actor.l(data, pos, mode);
                        }
                        Menu menu;
                        if ((menu = GameScreen.dataModel.if_(actor.M)) != null) {
                            menu.l = actor.N;
                            menu.if_ = actor.ao;
                            menu.Il = actor.ap;
                        }
                        // When at is set, the actor's dataModel entry is removed, and if
                        // gameData.Z equals its M, Z is replaced by camera.I's result for 300 and
                        // the player's ao and ap, with for__2, while_, I(false) and A cleared. The
                        // actor then runs I(true) and draw. With bZ at most 0 and aj 0 it gets au
                        // and the loop continues; otherwise av is cleared.
                        if (actor.at) {
                            if (menu != null) {
                                GameScreen.dataModel.l(actor.M);
                            }
                            if (actor.M == GameScreen.gameData.Z) {
                                GameScreen.gameData.Z = GameScreen.camera.I(new int[]{GameScreen.gameData.Z}, 300, GameScreen.gameData.ao, GameScreen.gameData.ap, true);
                                if (GameScreen.gameData.a_2) {
                                    GameScreen.gameData.for__2();
                                }
                                GameScreen.gameData.while_();
                                GameScreen.gameData.I(false);
                                GameScreen.gameData.A = null;
                            }
                            actor.I(true);
                            actor.draw();
                            if (actor.au) {
                                short[] effects;
                                (effects = new short[1])[0] = (short) Options.ct;
                                actor.I(effects, 2, false, (int) (GameScreen.currentTime & 0xfffffffL), 0);
                            }
                            if (GameScreen.bZ <= 0 && actor.aj == 0) {
                                actor.au = true;
                                continue;
                            }
                            actor.av = false;
                        }
                    }
                    return;
                }
            case 1512:
                GameScreen.gameData.aj = TextUtil.I(data, pos, 4);
                pos += 4;
                GameScreen.gameData.ak = TextUtil.I(data, pos, 4);
                return;
            case 1513:
                return;
            case 1517:
                {
                    // wasIn keeps the old int__2, so each transition shows its fixed banner at
                    // three quarters of the screen height in colour 16777215 (0xFFFFFF). Entering
                    // sets a_2. length is cleared every time; while int__2 is set it is refilled
                    // with the following ids, and on a fresh entry with at least one id for__2
                    // runs. Otherwise a_2 is cleared.
                    boolean wasIn = GameScreen.gameData.int__2;
                    GameScreen.gameData.int__2 = data[pos++] == 1;
                    if (!wasIn && GameScreen.gameData.int__2) {
                        game.I("Vào trận chiến", (byte) 42, 2000, 0, GameScreen.screenHeight * 3 / 4, 16777215);
                    } else if (wasIn && !GameScreen.gameData.int__2) {
                        game.I("Buông tha", (byte) 42, 2000, 0, GameScreen.screenHeight * 3 / 4, 16777215);
                    }
                    if (GameScreen.gameData.int__2 && !wasIn) {
                        GameScreen.gameData.a_2 = true;
                    }
                    GameScreen.gameData.length.I();
                    if (GameScreen.gameData.int__2) {
                        for (int n = data[pos++] & 0xff; n > 0; n--) {
                            int id = TextUtil.I(data, pos, 4);
                            pos += 4;
                            GameScreen.gameData.length.I(new Integer(id));
                        }
                        if (GameScreen.gameData.int__2 && !wasIn && GameScreen.gameData.length.l > 0) {
                            GameScreen.gameData.for__2();
                        }
                        return;
                    }
                    GameScreen.gameData.a_2 = false;
                    return;
                }
            case 1518:
                {
                    // The first byte is sent back with code 1525 after dataModel has read the
                    // rest, then o_2 is set.
                    byte reply = data[pos++];
                    GameScreen.dataModel.I(data, pos);
                    GameScreen.connection.if__3(1525, reply);
                    GameScreen.o_2 = true;
                    return;
                }
            case 1520:
                {
                    // Keyed by a two-byte id. An unknown id gets a new Quest, or game.ba when ba
                    // has that id. States 1 and 3 insert it into switch_, announce it and call
                    // gameData.l1; states 2 and 6 call game.I(1120, 1100) and keep the quest in ba
                    // only when the camera lacks actor l1 or that actor's M equals gameData.Z and
                    // read() holds; other states go no further.
                    int id = TextUtil.I(data, pos, 2);
                    int idx;
                    if ((idx = GameScreen.gameData.ll(id)) == -1) {
                        Quest quest = new Quest(GameScreen.gameData);
                        if (game.ba != null && game.ba.I == id) {
                            quest = game.ba;
                        }
                        quest.I(data, pos);
                        if (quest.l != 1 && quest.l != 3) {
                            if (quest.l != 2 && quest.l != 6) {
                                break;
                            }
                            Actor actor;
                            if ((actor = GameScreen.camera.l(quest.l1)) == null || GameScreen.gameData.Z == actor.M && GameScreen.gameData.read()) {
                                game.I(1120, 1100);
                                game.ba = quest;
                            }
                            return;
                        }
                        int insertAt;
                        // The insertion point walks back from the end while quest.I(previous)
                        // returns true, so the quest lands just after the last entry for which it
                        // returns false, or at 0 in an empty list.
                        for (insertAt = GameScreen.gameData.switch_.l; insertAt != 0 && quest.I((Quest) GameScreen.gameData.switch_.I[insertAt - 1]); insertAt--) {}
                        GameScreen.gameData.switch_.I(quest, insertAt);
                        ChatLine chat = new ChatLine();
                        chat.I(new StringBuffer().append("Chấp nhận nhiệm vụ:").append(quest.I1)
                                .toString(), (byte) 9, 0, (byte) 0, null, null);
                        game.applyState(chat);
                        GameScreen.gameData.l1(quest.I);
                        if (quest.l == 3) {
                            Menu menu;
                            if ((menu = GameScreen.dataModel.if_(GameScreen.gameData.V)) != null && menu.equals == quest.for_) {
                                game.I(1120, 1100);
                            }
                            return;
                        }
                        break;
                    }
                    // A known quest is updated in place, removed and reinserted with the same
                    // walk. A non-negative step TRUE outside state 4 shows a progress line built
                    // from ll, if_ and Il at that step, such as the ll text, a space and "3/5".
                    // State 4 announces completion, calls gameData.I1 and clears game.ba.
                    Quest quest;
                    (quest = (Quest) GameScreen.gameData.switch_.I[idx]).I(data, pos);
                    GameScreen.gameData.switch_.I(idx);
                    int insertAt;
                    for (insertAt = GameScreen.gameData.switch_.l; insertAt > 0 && quest.I((Quest) GameScreen.gameData.switch_.I[insertAt - 1]); insertAt--) {}
                    GameScreen.gameData.switch_.I(quest, insertAt);
                    byte step;
                    if ((step = quest.TRUE) >= 0 && quest.l != 4) {
                        String s = new StringBuffer().append(TextUtil.Il(quest.ll[step], 0, -1)).append(" ").toString();
                        game.I(new StringBuffer().append(s).append(quest.if_[step]).append("/").append(quest.Il[step]).toString(),
                                (byte) 38, 0);
                    }
                    if (quest.l == 4) {
                        ChatLine chat = new ChatLine();
                        chat.I(new StringBuffer().append("Hoàn thành nhiệm vụ:").append(quest.I1)
                                .toString(), (byte) 9, 0, (byte) 0, null, null);
                        game.applyState(chat);
                        GameScreen.gameData.I1(quest.I);
                        game.ba = null;
                    }
                    return;
                }
            case 1524:
                return;
            case 1527:
                try {
                    // This case handles its own exception: it is reported with 10000, g becomes 22
                    // and screen 6 is shown, so handlePacket's report never sees it.
                    GameScreen.dataModel.l(data, pos);
                    return;
                } catch (Exception e) {
                    TextUtil.I(10000, e.toString());
                    game.g = 22;
                    game.showScreen(6);
                    return;
                }
            case 1528:
                {
                    // Three bytes are skipped, then the I0 flag byte decides which optional parts
                    // follow: mask 2 an option set, mask 8 raw blocks, mask 4 a trailing part.
                    // String is the next byte times 1000, so 5 gives 5000. Any pending bL message
                    // is discarded.
                    PopupData popup = new PopupData();
                    pos++;
                    pos++;
                    pos++;
                    popup.I0 = data[pos++];
                    int len = TextUtil.I(data, pos, 2);
                    pos += 2;
                    if (game.bL != null) {
                        game.bL = null;
                    }
                    popup.I = TextUtil.Il(data, pos, len);
                    int p = pos + len;
                    popup.String = (data[p++] & 0xff) * 1000;
                    popup.draw = GameScreen.currentTime;
                    popup.equals = data[p++];
                    popup.for_ = (short) TextUtil.I(data, p, 2);
                    p += 2;
                    int len2;
                    if ((len2 = data[p++] & 0xff) != 0) {
                        popup.III = new byte[len2];
                        System.arraycopy(data, p, popup.III, 0, len2);
                        p += len2;
                    }
                    if ((popup.I0 & 2) != 0) {
                        // get picks the option count: 1 gives 0, 2 gives 2, 3 and 4 give 1, 5
                        // reads it from the next byte, and other values leave set unchanged. Each
                        // option is a one-byte-length string plus a byte, and any zero byte sets
                        // swith.
                        popup.get = data[p++];
                        if (popup.get == 1) {
                            popup.set = 0;
                        }
                        if (popup.get == 2) {
                            popup.set = 2;
                        } else if (popup.get != 3 && popup.get != 4) {
                            if (popup.get == 5) {
                                popup.set = data[p++];
                            }
                        } else {
                            popup.set = 1;
                        }
                        if (popup.set > 0) {
                            popup.while_ = new String[popup.set];
                            popup.l0 = new byte[popup.set];
                            for (int i = 0; i < popup.set; i++) {
                                int len3 = data[p++] & 0xff;
                                popup.while_[i] = TextUtil.Il(data, p, len3);
                                p += len3;
                                popup.l0[i] = data[p++];
                                if (popup.l0[i] == 0) {
                                    popup.swith = true;
                                }
                            }
                        }
                    }
                    byte blockCount;
                    // Blocks are stored from the last index down to 0. Each block's size is found
                    // by parsing it with GameScreen.readBlock one byte in, plus that leading byte,
                    // and the raw bytes including the leading one are copied.
                    if ((popup.I0 & 8) != 0 && (blockCount = data[p++]) > 0) {
                        popup.lO = new byte[blockCount][];
                        int i = blockCount;
                        while (--i >= 0) {
                            byte[] block = null;
                            ObjectList list = new ObjectList();
                            GameScreen.readBlock(data, p + 1, list, true, 0);
                            if (list.l > 0) {
                                block = (byte[]) list.I[0];
                            }
                            int size = block.length + 1;
                            popup.lO[i] = new byte[size];
                            System.arraycopy(data, p, popup.lO[i], 0, size);
                            p += size;
                        }
                    }
                    // The trailing part holds return_ and TRUE bytes and a string that is stepped
                    // over; TRUE 1 skips four bytes and reads IO from the next four, while any
                    // other value skips one byte and takes new_ from the byte after it.
                    if ((popup.I0 & 4) != 0) {
                        popup.return_ = data[p++];
                        popup.TRUE = data[p++];
                        int len4 = data[p++] & 0xff;
                        TextUtil.Il(data, p, len4);
                        int q = p + len4;
                        if (popup.TRUE == 1) {
                            q += 4;
                            popup.IO = TextUtil.I(data, q, 4);
                        } else {
                            q++;
                            popup.new_ = data[q];
                        }
                    }
                    // The popup is appended to GameScreen.bR with run false and draw reset to the
                    // current time.
                    popup.run = false;
                    popup.draw = GameScreen.currentTime;
                    GameScreen.bR.I(popup);
                    return;
                }
            case 1531:
                {
                    // A nonzero id carries a member list: each member is found or created through
                    // the camera, read with modes 2 and 32, given aj and ak, and appended to
                    // gameData.Y when PlayerUnit.I(id, Y, W) gives -1. The join line appears only
                    // if bit 4 of I0 was clear before this packet; setClip and bit 4 are set at
                    // the end. A zero id changes nothing.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    pos++;
                    if (id != 0) {
                        int n = data[pos++] & 0xff;
                        while (n > 0) {
                            int actorId = TextUtil.I(data, pos, 4);
                            pos += 4;
                            Actor actor;
                            if ((actor = GameScreen.camera.l(actorId)) == null) {
                                actor = GameScreen.camera.I(actorId);
                            }
                            int p;
                            pos = (p = pos + actor.l(data, pos, (byte) 2)) + actor.l(data, p, (byte) 32);
                            actor.aj = TextUtil.I(data, pos, 4);
                            pos += 4;
                            actor.ak = TextUtil.I(data, pos, 4);
                            pos += 4;
                            if (PlayerUnit.I(actorId, GameScreen.gameData.Y, GameScreen.gameData.W) == -1) {
                                GameScreen.gameData.Y[GameScreen.gameData.W++] = actorId;
                            }
                            n--;
                            if ((GameScreen.gameData.I0 & 4) == 0) {
                                ChatLine chat = new ChatLine();
                                chat.I(new StringBuffer().append(actor.N).append("Gia nhập đội bóng!")
                                        .toString(), (byte) 4, 0, (byte) 0, null, null);
                                game.applyState(chat);
                            }
                        }
                        GameScreen.gameData.setClip = id;
                        GameScreen.gameData.I0 |= 4;
                        return;
                    }
                    break;
                }
            case 1532:
                {
                    // One member handled like an iteration of 1531's loop, except that the join
                    // line always appears and setClip and I0 are untouched.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    Actor actor;
                    if ((actor = GameScreen.camera.l(id)) == null) {
                        actor = GameScreen.camera.I(id);
                    }
                    int p;
                    int q = (p = pos + actor.l(data, pos, (byte) 2)) + actor.l(data, p, (byte) 32);
                    actor.aj = TextUtil.I(data, q, 4);
                    q += 4;
                    actor.ak = TextUtil.I(data, q, 4);
                    if (PlayerUnit.I(id, GameScreen.gameData.Y, GameScreen.gameData.W) == -1) {
                        GameScreen.gameData.Y[GameScreen.gameData.W++] = id;
                    }
                    ChatLine chat = new ChatLine();
                    chat.I(new StringBuffer().append(actor.N).append("Gia nhập đội bóng!").toString(),
                            (byte) 4, 0, (byte) 0, null, null);
                    game.applyState(chat);
                    return;
                }
            case 1533:
                {
                    // Finds the id in Y, stopping at index 4, shifts later ids left over it and
                    // zeroes the freed last entry. A following byte of 1 clears bit 4 of I0 and
                    // zeroes every remaining entry. The leave line appears only while the camera
                    // still knows the actor.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    int i;
                    for (i = 0; GameScreen.gameData.Y[i] != id && i < 4; i++) {}
                    for (; i < GameScreen.gameData.W && i < 4; i++) {
                        GameScreen.gameData.Y[i] = GameScreen.gameData.Y[i + 1];
                    }
                    GameScreen.gameData.Y[--GameScreen.gameData.W] = 0;
                    if (data[pos] == 1) {
                        GameScreen.gameData.I0 &= 0xfb;
                        while (GameScreen.gameData.W > 0) {
                            GameScreen.gameData.Y[--GameScreen.gameData.W] = 0;
                        }
                    }
                    Actor actor;
                    if ((actor = GameScreen.camera.l(id)) != null) {
                        ChatLine chat = new ChatLine();
                        chat.I(new StringBuffer().append(actor.N).append("Để lại nhóm!").toString(),
                                (byte) 4, 0, (byte) 0, null, null);
                        game.applyState(chat);
                        return;
                    }
                    break;
                }
            case 1534:
                {
                    int id = TextUtil.I(data, pos, 4);
                    GameScreen.gameData.setClip = id;
                    return;
                }
            case 1540:
                {
                    // The id is looked up in list 1 (getRGB) and then list 2 (y); in the first
                    // list that has it, l1 takes the flag and the marker from if__6 is passed back
                    // to gameData.I with that list number.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    int index;
                    if ((index = GameScreen.gameData.l(id, 1)) != -1) {
                        GameScreen.gameData.getRGB[index].l1 = data[pos] == 1;
                        Marker marker = GameScreen.gameData.if__6(id, 1);
                        GameScreen.gameData.I(marker, 1);
                        return;
                    }
                    int index2;
                    if ((index2 = GameScreen.gameData.l(id, 2)) != -1) {
                        GameScreen.gameData.y[index2].l1 = data[pos] == 1;
                        Marker marker = GameScreen.gameData.if__6(id, 2);
                        GameScreen.gameData.I(marker, 2);
                        return;
                    }
                    break;
                }
            case 1542:
                {
                    // The list type byte selects the list for if__6, whose result's I() is called;
                    // if__5 then gets the type minus one.
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    byte listType = data[pos];
                    GameScreen.gameData.if__6(id, listType).I();
                    game.if__5(listType - 1);
                    return;
                }
            case 1544:
                {
                    byte listType;
                    if ((listType = data[pos++]) == 1) {
                        GameScreen.gameData.getRGB = new Marker[PlayerUnit.for__2];
                        GameScreen.gameData.i = 0;
                        GameScreen.gameData.S = PlayerUnit.for__2 - 1;
                    } else {
                        GameScreen.gameData.y = new Marker[PlayerUnit.for__2];
                        GameScreen.gameData.O = 0;
                        GameScreen.gameData.T = PlayerUnit.String - 1;
                    }
                    short s = (short) TextUtil.I(data, pos, 2);
                    pos += 2;
                    for (; s > 0; s--) {
                        Marker marker;
                        (marker = new Marker()).I = listType;
                        pos += marker.I(data, pos);
                        GameScreen.gameData.I(marker, marker.I);
                    }
                    break;
                }
            case 1547:
                {
                    Marker marker;
                    (marker = new Marker()).I(data, pos);
                    GameScreen.gameData.I(marker, marker.I);
                    return;
                }
            case 1549:
                GameScreen.gameData.if__5(data, pos);
                return;
            case 1551:
                {
                    // The record is found by id or created and added first. After the update, a
                    // record whose bit 0 of l was clear and is now set lowers gameData.n by one,
                    // and any record with bit 0 now clear raises it. The first such rise while bP
                    // is false also sets gameData.m, bP and bM to the current time.
                    int id = TextUtil.I(data, pos, 4);
                    int index = GameScreen.gameData.l(id);
                    int flagWas = 0;
                    DataRecord rec;
                    if (index != -1) {
                        flagWas = ((rec = (DataRecord) GameScreen.gameData.q.I[index]).l & 1) > 0 ? 1 : 0;
                    } else {
                        rec = new DataRecord();
                        GameScreen.gameData.I(rec);
                    }
                    rec.I(data, pos, -1);
                    if (flagWas == 0 && (rec.l & 1) > 0) {
                        GameScreen.gameData.n--;
                        return;
                    }
                    if ((rec.l & 1) == 0) {
                        GameScreen.gameData.n++;
                        if (!game.bP) {
                            GameScreen.gameData.m = true;
                            game.bP = true;
                            game.bM = GameScreen.currentTime;
                            return;
                        }
                    }
                    break;
                }
            case 1555:
                // For each id where gameData.if__3 returns true while screenState is 1138, if__5
                // runs with game.c.
                for (int n = data[pos++] & 0xff; n > 0; n--) {
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    boolean removed;
                    if ((removed = GameScreen.gameData.if__3(id)) && GameScreen.screenState == 1138) {
                        game.if__5(game.c);
                    }
                }
                break;
            case 1563:
                readItemList(data, pos);
                return;
            case 1565:
                {
                    // game.ab is reused across packets and read with mask 28; for_ 2 adds a
                    // mask-32 part and for_ 18 a mask-64 part, and Class is set last.
                    if (game.ab == null) {
                        game.ab = new Equipment2();
                    }
                    int p = pos + game.ab.I(data, pos, (byte) 28, 0);
                    if (game.ab.for_ == 2) {
                        p += game.ab.I(data, p, (byte) 32, 0);
                    }
                    if (game.ab.for_ == 18) {
                        game.ab.I(data, p, (byte) 64, 0);
                    }
                    game.ab.Class = true;
                    return;
                }
            case 1570:
                {
                    // Bag, state byte, slot, new amount and gained amount. A nonzero amount with
                    // its flag set puts a freshly read item in the slot; with the flag clear the
                    // existing item only gets the new amount. A zero amount empties the slot and,
                    // when bz and bx are set, by becomes the sum of amounts of items with Il equal
                    // to bz in bx's bag, and bx becomes the last such item if its amount is 0.
                    byte bag = data[pos++];
                    GameScreen.gameData.boolean__2[bag] = data[pos++];
                    byte slot = data[pos++];
                    short amount = (short) TextUtil.I(data, pos, 2);
                    pos += 2;
                    short gained = (short) TextUtil.I(data, pos, 2);
                    pos += 2;
                    if (amount != 0) {
                        int flag;
                        if ((flag = data[pos++] == 0 ? 0 : 1) != 0) {
                            GameScreen.gameData.Count[bag][slot] = new Equipment2();
                            GameScreen.gameData.Count[bag][slot].I(data, pos, (byte) 4, 0);
                        }
                        GameScreen.gameData.Count[bag][slot].equals = amount;
                        GameScreen.gameData.Count[bag][slot].if_ = slot;
                    } else if (GameScreen.gameData.Count[bag][slot] != null) {
                        GameScreen.gameData.Count[bag][slot].equals = 0;
                        GameScreen.gameData.Count[bag][slot] = null;
                        if (game.bz != 0 && game.bx != null) {
                            int sum = 0;
                            Equipment2 match = null;
                            int row = game.bx.run - 1;
                            for (int i = 0; i < GameScreen.gameData.Count[row].length; i++) {
                                if (GameScreen.gameData.Count[row][i] != null && GameScreen.gameData.Count[row][i].Il == game.bz) {
                                    match = GameScreen.gameData.Count[row][i];
                                    sum += GameScreen.gameData.Count[row][i].equals;
                                }
                            }
                            game.by = sum;
                            if (game.bx == null || game.bx.equals == 0) {
                                game.bx = match;
                            }
                        }
                    }
                    if (GameScreen.gameData.e != null) {
                        GameScreen.gameData.l();
                    }
                    // A positive gain shows the item's I1, "*" and the gain, so a gain of 3 ends
                    // in "*3"; screens 1149 and 1150 suppress it.
                    if (gained > 0 && GameScreen.screenState != 1149 && GameScreen.screenState != 1150) {
                        game.I(new StringBuffer().append(GameScreen.gameData.Count[bag][slot].I1).append("*").append(gained).toString(),
                                (byte) 36, 0);
                    }
                    GameScreen.gameData.l1();
                    return;
                }
            case 1574:
                {
                    // Swaps bag 0 slot slotA with index slot slotB. When an item lands in index
                    // and payload remains, gameData.I(slotB, data, pos) applies it; otherwise
                    // slotB up to 8, except 6 and 7, gets the call with null. The equipped item
                    // then takes the bound flag, and each side's if_ follows its new slot.
                    GameScreen.gameData.boolean__2[0] = data[pos++];
                    int slotA = data[pos++] & 0xff;
                    GameScreen.gameData.Thread = data[pos++];
                    int slotB = data[pos++] & 0xff;
                    boolean bound = data[pos++] != 0;
                    Equipment2 previous = GameScreen.gameData.index[slotB];
                    GameScreen.gameData.index[slotB] = GameScreen.gameData.Count[0][slotA];
                    GameScreen.gameData.Count[0][slotA] = previous;
                    if (GameScreen.gameData.Count[0][slotA] != null) {
                        GameScreen.gameData.Count[0][slotA].if_ = slotA;
                    }
                    if (GameScreen.gameData.index[slotB] != null && pos < data.length) {
                        GameScreen.gameData.index[slotB].if_ = slotB;
                        GameScreen.gameData.I((byte) slotB, data, pos);
                    } else if (slotB <= 8 && slotB != 6 && slotB != 7) {
                        GameScreen.gameData.I((byte) slotB, (byte[]) null, 0);
                    }
                    if (GameScreen.gameData.index[slotB] != null) {
                        GameScreen.gameData.index[slotB].III = bound;
                        GameScreen.gameData.index[slotB].if_ = slotB;
                    }
                    GameScreen.gameData.l1();
                    ChatLine chat = new ChatLine();
                    chat.I("Thay thế các thiết bị thành công", (byte) 9, 0, (byte) 0, null,
                            null);
                    game.applyState(chat);
                    return;
                }
            case 1576:
                {
                    // Moves Count[bag][slotA] to slotB and puts whatever was at slotB back into
                    // slotA; equal slots change nothing but the stored state. Example: slotA 2
                    // holding X, slotB 5 holding Y ends with 5 holding X and 2 holding Y, each
                    // with if_ set to its index.
                    byte bag = data[pos++];
                    GameScreen.gameData.boolean__2[bag] = data[pos++];
                    int slotA = data[pos++] & 0xff;
                    int slotB;
                    if ((slotB = data[pos] & 0xff) != slotA) {
                        if (GameScreen.gameData.Count[bag][slotB] != null) {
                            swapped = GameScreen.gameData.Count[bag][slotB];
                        }
                        GameScreen.gameData.Count[bag][slotB] = GameScreen.gameData.Count[bag][slotA];
                        if (swapped != null) {
                            GameScreen.gameData.Count[bag][slotA] = swapped;
                            GameScreen.gameData.Count[bag][slotA].if_ = slotA;
                        } else {
                            GameScreen.gameData.Count[bag][slotA] = null;
                        }
                        if (GameScreen.gameData.Count[bag][slotB] != null) {
                            GameScreen.gameData.Count[bag][slotB].if_ = slotB;
                        }
                        if (GameScreen.gameData.e != null) {
                            GameScreen.gameData.l();
                        }
                        ChatLine chat = new ChatLine();
                        chat.I("Phong trào thành công của các bài viết", (byte) 9, 0,
                                (byte) 0, null, null);
                        game.applyState(chat);
                        return;
                    }
                    break;
                }
            case 1579:
                {
                    GameScreen.gameData.I(data, pos, 1);
                    return;
                }
            case 1580:
                {
                    GameScreen.gameData.I1(data, pos);
                    return;
                }
            case 1582:
                {
                    // set takes the first eight-byte value; a non-negative second value goes to
                    // gameData.I with 100, centerX and FALSE - 50.
                    GameScreen.gameData.set = TextUtil.l(data, pos, 8);
                    pos += 8;
                    long value;
                    if ((value = TextUtil.l(data, pos, 8)) >= 0L) {
                        GameScreen.gameData.I(value, (byte) 100, GameScreen.centerX, GameScreen.FALSE - 50, 0, (byte) 1);
                        return;
                    }
                    break;
                }
            case 1583:
                GameScreen.gameData.Il(data, pos);
                return;
            case 1584:
                {
                    GameScreen.gameData.equals(data, pos);
                    return;
                }
            case 1585:
                {
                    GameScreen.gameData.I(data, pos, (byte) 1);
                    return;
                }
            case 1589:
                {
                    GameScreen.gameData.I(data, pos, (byte) 4);
                    return;
                }
            case 1593:
                {
                    int id = TextUtil.I(data, pos, 4);
                    pos += 4;
                    // Applies only when game.ac has the given id; its mode-4 part is read only if
                    // I1 is set after the mode-3 part.
                    if (game.ac != null && game.ac.l == id) {
                        int p = pos + game.ac.I(data, pos, (byte) 3);
                        if (game.ac.I1) {
                            game.ac.I(data, p, (byte) 4);
                            return;
                        }
                    }
                    break;
                }
            case 1597:
                {
                    // Q, aW, then count units, each an id, a mode-1 body and a block stepped over
                    // by its two-byte length. A unit is kept unless gameData already holds one
                    // with the same gc whose Object is equal or higher, and R ends as the kept
                    // count. Example: 5 offered with 2 such holdings gives R 3.
                    game.Q = TextUtil.I(data, pos, 2);
                    pos += 2;
                    int len = data[pos++] & 0xff;
                    game.aW = TextUtil.Il(data, pos, len);
                    int p = pos + len;
                    int count = data[p++] & 0xff;
                    game.R = count;
                    game.P = new ObjectList();
                    for (; count > 0; count--) {
                        int flag = 1;
                        int id = TextUtil.I(data, p, 4);
                        p += 4;
                        Unit unit = new Unit();
                        p += unit.I(data, p, (byte) 1);
                        unit.l = id;
                        int len2 = TextUtil.I(data, p, 2);
                        p += 2;
                        if (len2 != 0) {
                            p += len2;
                        }
                        Unit other;
                        if ((other = GameScreen.gameData.run(unit.gc)) != null && other.Object >= unit.Object) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            game.P.I(unit);
                        }
                    }
                    game.R = game.P.l;
                    return;
                }
            case 1599:
                {
                    Unit unit;
                    (unit = new Unit()).l = TextUtil.I(data, pos, 4);
                    pos += 4;
                    unit.ll = data[pos++] != 0;
                    int p = pos + unit.I(data, pos, (byte) 1);
                    int id = TextUtil.I(data, p, 2);
                    HeaderBlock header;
                    if ((header = GameScreen.gameData.I(id)) == null) {
                        header = new HeaderBlock();
                        GameScreen.gameData.Canvas.I(header);
                    }
                    int q = p + header.I(data, p);
                    unit.boolean_ = (short) header.l;
                    if (unit.ll) {
                        if (unit.I1) {
                            unit.I(data, q, (byte) 4);
                        }
                        if (unit.l1 != 1 && unit.l1 != 3) {
                            if (unit.l1 == 2) {
                                Unit other;
                                if ((other = GameScreen.gameData.I(unit.draw)) == null) {
                                    GameScreen.gameData.keyPressed.I(unit);
                                } else if (other.Object < unit.Object) {
                                    GameScreen.gameData.keyPressed.l(other);
                                    GameScreen.gameData.keyPressed.I(unit);
                                }
                            }
                        } else {
                            Unit other = GameScreen.gameData.run(unit.gc);
                            ObjectList list = null;
                            if (unit.l1 == 1) {
                                list = GameScreen.gameData.read;
                            } else if (unit.l1 == 3) {
                                list = GameScreen.gameData.paint;
                            }
                            if (other == null) {
                                list.I(unit);
                            } else if (other.Object < unit.Object) {
                                list.l(other);
                                list.I(unit);
                            }
                        }
                        for (int i = 0; GameScreen.gameData.e != null && i < GameScreen.gameData.e.length; i++) {
                            ButtonBinding binding;
                            if ((binding = GameScreen.gameData.e[i]) != null && binding.I == 1 && binding.ll.gc == unit.gc) {
                                binding.I(unit);
                            }
                        }
                    }
                    if (unit.Il != null) {
                        game.I(new StringBuffer().append("Mua lại").append(unit.Il).toString(), (byte) 2, 0);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Seven lookup tables are read in a fixed order, each a count byte followed by that many key
     * and string pairs. A zero count leaves that table's previous arrays untouched.
     * readStringPairs returns the bytes it consumed, which moves pos to the next table's count.
     */
    private void readStringTables(byte[] data, int pos) {
        int count;
        if ((count = data[pos++] & 0xff) != 0) {
            GameScreen.Image_2 = new byte[count];
            GameScreen.Class = new String[count];
            pos += readStringPairs(data, pos, count, GameScreen.Image_2, GameScreen.Class);
        }
        int count2;
        if ((count2 = data[pos++] & 0xff) != 0) {
            GameScreen.this_ = new byte[count2];
            GameScreen.Canvas = new String[count2];
            pos += readStringPairs(data, pos, count2, GameScreen.this_, GameScreen.Canvas);
        }
        int count3;
        if ((count3 = data[pos++] & 0xff) != 0) {
            GameScreen.Thread = new byte[count3];
            GameScreen.index = new String[count3];
            pos += readStringPairs(data, pos, count3, GameScreen.Thread, GameScreen.index);
        }
        int count4;
        if ((count4 = data[pos++] & 0xff) != 0) {
            GameScreen.close = new byte[count4];
            GameScreen.Count = new String[count4];
            pos += readStringPairs(data, pos, count4, GameScreen.close, GameScreen.Count);
        }
        int count5;
        if ((count5 = data[pos++] & 0xff) != 0) {
            GameScreen.byte_ = new byte[count5];
            GameScreen.public_ = new String[count5];
            pos += readStringPairs(data, pos, count5, GameScreen.byte_, GameScreen.public_);
        }
        int count6;
        if ((count6 = data[pos++] & 0xff) != 0) {
            GameScreen.static_ = new byte[count6];
            GameScreen.boolean_ = new String[count6];
            pos += readStringPairs(data, pos, count6, GameScreen.static_, GameScreen.boolean_);
        }
        int count7;
        if ((count7 = data[pos++] & 0xff) != 0) {
            GameScreen.null_ = new byte[count7];
            GameScreen.void_ = new String[count7];
            readStringPairs(data, pos, count7, GameScreen.null_, GameScreen.void_);
        }
    }

    /**
     * Fills keys and values in parallel from byte-and-string pairs and returns the bytes read. The
     * length byte is signed, so string lengths stay within 127. Example: count 2 with strings of 3
     * and 5 bytes returns 2 * 2 + 3 + 5 = 12.
     */
    private static int readStringPairs(byte[] data, int pos, int count, byte[] keys, String[] values) {
        int start = pos;
        for (int i = 0; count > 0 && i < count; i++) {
            keys[i] = data[pos++];
            byte len = data[pos++];
            values[i] = TextUtil.Il(data, pos, len);
            pos += len;
        }
        return pos - start;
    }

    /**
     * aZ, a one-byte-length aW, then bytes into aY and aX and a count. Each item holds a four-byte
     * value in aU, a mode-4 body, one skipped byte, a mode-8 body, a four-byte IO, four skipped
     * bytes, the III flag and a trailing byte; trailing values 2 and 3 skip six more bytes.
     */
    private void readItemList(byte[] data, int pos) {
        game.aZ = TextUtil.I(data, pos, 2);
        pos += 2;
        byte len = data[pos++];
        game.aW = TextUtil.Il(data, pos, len);
        int p = pos + len;
        GameScreen.aY = data[p++];
        game.aX = data[p++];
        byte count = data[p++];
        game.aV = new Equipment2[count];
        game.aU = new int[count];
        for (int i = 0; i < count; i++) {
            game.aV[i] = new Equipment2();
            game.aU[i] = TextUtil.I(data, p, 4);
            p += 4;
            int q = p + game.aV[i].I(data, p, (byte) 4, 0);
            q++;
            p = q + game.aV[i].I(data, q, (byte) 8, 0);
            game.aV[i].IO = TextUtil.I(data, p, 4);
            p += 4;
            p += 2;
            p += 2;
            game.aV[i].III = data[p++] != 0;
            byte extra;
            if ((extra = data[p++]) == 2) {
                p += 6;
            } else if (extra == 3) {
                p += 6;
            }
        }
    }

    /**
     * Same header as readItemList. Each Attribute is a two-byte I, a one-byte-length l and a
     * four-byte if_, so an entry takes 7 bytes plus its text, 12 for a five-byte text; p advances
     * by the span measured from the entry's start.
     */
    private void readSkillList(byte[] data, int pos) {
        game.aZ = TextUtil.I(data, pos, 2);
        pos += 2;
        byte len = data[pos++];
        game.aW = TextUtil.Il(data, pos, len);
        int p = pos + len;
        byte count = data[p++];
        game.br = new Attribute[count];
        for (int i = 0; i < count; i++) {
            game.br[i] = new Attribute();
            Attribute attr = game.br[i];
            int start = p;
            byte[] buf = data;
            Attribute attr2 = attr;
            int start2 = start;
            attr2.I = (short) TextUtil.I(buf, start, 2);
            start += 2;
            int nameLen = buf[start++] & 0xff;
            attr2.l = TextUtil.Il(buf, start, nameLen);
            int q = start + nameLen;
            attr2.if_ = TextUtil.I(buf, q, 4);
            q += 4;
            p += q - start2;
        }
    }

    /**
     * Four parallel lists are rebuilt with one element per entry, so index i refers to the same
     * entry in all four. An entry starts with a raw record of 13 plus the value of its byte 12, so
     * byte 12 of 7 gives 20 bytes, then a four-byte record whose byte 3 counts the id and string
     * pairs that follow. With no pairs, null goes into aR and aS to keep indices aligned.
     */
    private void readRecordSets(byte[] data, int pos) {
        game.aP = new ObjectList();
        game.aQ = new ObjectList();
        game.aR = new ObjectList();
        game.aS = new ObjectList();
        for (int n = data[pos++] & 0xff; n > 0; n--) {
            byte[] rec = new byte[(data[pos + 12] & 0xff) + 13];
            System.arraycopy(data, pos, rec, 0, rec.length);
            int p = pos + rec.length;
            game.aP.I(rec);
            byte[] rec2 = new byte[4];
            System.arraycopy(data, p, rec2, 0, rec2.length);
            pos = p + rec2.length;
            game.aQ.I(rec2);
            int cnt;
            if ((cnt = rec2[3] & 0xff) > 0) {
                int[] ids = new int[cnt];
                String[] names = new String[cnt];
                for (int i = 0; i < cnt; i++) {
                    ids[i] = TextUtil.I(data, pos, 4);
                    pos += 4;
                    int len = data[pos++] & 0xff;
                    names[i] = TextUtil.Il(data, pos, len);
                    pos += len;
                }
                game.aR.I(ids);
                game.aS.I(names);
            } else {
                game.aR.I(null);
                game.aS.I(null);
            }
        }
    }

    /**
     * Same header as readItemList, then bC. In mode 1, bE is how many cells fit per row: screen
     * width minus 30 and three times TextUtil.I("Wide"), divided by twice equals[46].getWidth()
     * plus 5. bF accumulates rows so bG[i] is the first row of group i; with bE 8, a group of 17
     * takes 16 / 8 + 1 = 3 rows.
     */
    private void readLineup(byte[] data, int pos) {
        game.aZ = TextUtil.I(data, pos, 2);
        pos += 2;
        byte len = data[pos++];
        game.aW = TextUtil.Il(data, pos, len);
        int p = pos + len;
        game.bC = data[p++];
        if (game.bC == 1) {
            int w = GameScreen.screenWidth - 20 - 10 - TextUtil.I("Wide") * 3;
            int cell = (GameScreen.write.equals[46].getWidth() << 1) + 5;
            game.bE = (byte) (w / cell);
            game.bF = 0;
            game.bG = null;
        }
        int groups;
        if ((groups = data[p++] & 0xff) > 0) {
            game.bD = new Bundle[groups];
            game.bG = new byte[groups];
        }
        int found = -1;
        for (int i = 0; i < groups; i++) {
            game.bD[i] = new Bundle();
            game.bD[i].I = data[p++];
            if (game.bD[i].I == GameScreen.ll(4)) {
                found = i;
            }
            int count;
            if ((count = data[p++] & 0xff) > 0) {
                if (game.bC == 1) {
                    int rows = (count - 1) / game.bE + 1;
                    game.bG[i] = game.bF;
                    game.bF += rows;
                }
                game.bD[i].l = count;
                game.bD[i].if_ = new Formation[count];
            }
            for (int j = 0; j < count; j++) {
                game.bD[i].if_[j] = new Formation();
                int savedP = p;
                Formation formation = game.bD[i].if_[j];
                int q = p;
                byte[] buf = data;
                Formation target = formation;
                int start = q;
                // Each Formation is a two-byte I, a four-byte l, a mode-4 item in if_, a count,
                // then per entry a two-byte amount and a mode-4 item; ll and I1 are only allocated
                // here, sized to the count.
                target.I = (short) TextUtil.I(buf, q, 2);
                q += 2;
                target.l = TextUtil.I(buf, q, 4);
                q += 4;
                target.if_ = new Equipment2();
                int r = q + target.if_.I(buf, q, (byte) 4, 0);
                int subCount = buf[r++] & 0xff;
                target.Il = new Equipment2[subCount];
                target.ll = new int[subCount];
                target.I1 = new int[subCount];
                for (int k = 0; k < subCount; k++) {
                    target.Il[k] = new Equipment2();
                    target.Il[k].equals = (short) TextUtil.I(buf, r, 2);
                    r += 2;
                    r += target.Il[k].I(buf, r, (byte) 4, 0);
                }
                p = savedP + (r - start);
            }
        }
        if (found > 0) {
            Bundle tmp = game.bD[0];
            game.bD[0] = game.bD[found];
            game.bD[found] = tmp;
        }
    }

    /**
     * Slot, its state byte stored in null_, index, a two-byte amount and two skipped bytes. A
     * nonzero amount creates the item if needed and sets its amount, and a following flag of 1
     * rereads its body with mode 4. A zero amount clears the slot.
     */
    private static void setItemSlot(byte[] data, int pos) {
        int slot = data[pos++] & 0xff;
        GameScreen.gameData.null_[slot] = data[pos++];
        int idx = data[pos++] & 0xff;
        short s = (short) TextUtil.I(data, pos, 2);
        pos += 2;
        pos += 2;
        if (s != 0) {
            if (GameScreen.gameData.static_[slot][idx] == null) {
                GameScreen.gameData.static_[slot][idx] = new Equipment2();
            }
            GameScreen.gameData.static_[slot][idx].equals = s;
            int flag;
            if ((flag = data[pos++] == 1 ? 1 : 0) != 0) {
                GameScreen.gameData.static_[slot][idx].I(data, pos, (byte) 4, 0);
            }
            return;
        }
        GameScreen.gameData.static_[slot][idx] = null;
    }

    /**
     * The swap happens in row game.c of static_; the bag byte only chooses which null_ entry gets
     * the state. Equal indices return before anything moves, and unlike 1576 no if_ field is
     * updated.
     */
    private void swapEquipSlots(byte[] data, int pos) {
        Equipment2 displaced = null;
        byte bag = data[pos++];
        GameScreen.gameData.null_[bag] = data[pos++];
        int from = data[pos++] & 0xff;
        int to;
        if ((to = data[pos] & 0xff) == from) {
            return;
        }
        if (GameScreen.gameData.static_[game.c][to] != null) {
            displaced = GameScreen.gameData.static_[game.c][to];
        }
        GameScreen.gameData.static_[game.c][to] = GameScreen.gameData.static_[game.c][from];
        if (displaced != null) {
            GameScreen.gameData.static_[game.c][from] = displaced;
            return;
        }
        GameScreen.gameData.static_[game.c][from] = null;
    }

    /**
     * cf starts with a fixed success text and, for a nonzero count, a fixed label. Each saved
     * material found by id appends its I1, the amount and "A", and the amount goes to
     * formation.I1; unknown ids are skipped and I1 keeps earlier values for materials not listed.
     * Finally ll[i] drops by the amount used minus the amount saved: needs 10, saved 3, lowers ll
     * by 7.
     */
    private void applyForgeResult(byte[] data, int pos, Formation formation) {
        int count = data[pos++] & 0xff;
        game.cf = "Xin chúc mừng! Thành công của bài viết! ";
        if (count != 0) {
            StringBuffer buffer = new StringBuffer();
            GameScreen screen = game;
            screen.cf = buffer.append(screen.cf).append("Vật liệu tiết kiệm:").toString();
        }
        for (int i = 0; i < count; i++) {
            int id = TextUtil.I(data, pos, 4);
            pos += 4;
            int amount = data[pos++] & 0xff;
            int j = 0;
            while (j < formation.Il.length) {
                if (formation.Il[j].Il != id) {
                    j++;
                    continue;
                }
                formation.I1[j] = amount;
                StringBuffer buffer = new StringBuffer();
                GameScreen screen = game;
                screen.cf = buffer.append(screen.cf).append(formation.Il[j].I1).append(amount).append("A").toString();
                break;
            }
        }
        game.ce = false;
        game.cd = true;
        game.cc = GameScreen.currentTime;
        game.I(formation.if_.I1, (byte) 36, 0);
        for (int i = 0; i < formation.Il.length; i++) {
            formation.ll[i] -= formation.Il[i].equals - formation.I1[i];
        }
    }

    /**
     * m takes a byte. A positive count replaces k with that many two-byte values and sets j to
     * TextUtil.l(0, k.length - 1); a zero count leaves k and j as they were.
     */
    private void readTileIndex(byte[] data, int pos) {
        game.m = data[pos++] & 0xff;
        int count;
        if ((count = data[pos++] & 0xff) > 0) {
            game.k = new short[count];
            for (int i = 0; i < count; i++) {
                game.k[i] = (short) TextUtil.I(data, pos, 2);
                pos += 2;
            }
            game.j = TextUtil.l(0, game.k.length - 1);
        }
    }

    /**
     * aj is one byte here and ak two, with ae_2 following the rule of 1802. Each entry is a
     * two-byte value, a type byte, a one-byte-length string and a four-byte value; ck is allocated
     * with every entry null, ready for readMessageBody.
     */
    private void readMessageList(byte[] data, int pos) {
        game.aj = data[pos++] & 0xff;
        game.ak = TextUtil.I(data, pos, 2);
        pos += 2;
        if (game.ak == 0) {
            game.ae_2 = 1;
        } else {
            game.ae_2 = (game.ak - 1) / game.cb + 1;
        }
        int count = data[pos++] & 0xff;
        game.dataLoaded = true;
        if (count <= 0) {
            return;
        }
        game.cg = new short[count];
        game.ch = new byte[count];
        game.ci = new String[count];
        game.cj = new int[count];
        game.ck = new String[count];
        for (int i = 0; i < count; i++) {
            game.cg[i] = (short) TextUtil.I(data, pos, 2);
            pos += 2;
            game.ch[i] = data[pos++];
            int len = data[pos++] & 0xff;
            game.ci[i] = TextUtil.Il(data, pos, len);
            pos += len;
            game.cj[i] = TextUtil.I(data, pos, 4);
            pos += 4;
        }
    }

    /**
     * Only actors the camera knows are updated. titleSlot counts from 1, so slot s writes P[s-1],
     * Q[2(s-1)] and Q[2(s-1)+1]: slot 3 fills P[2], Q[4] and Q[5]. For the player's own M the
     * two-byte values also go to gameData.IO, and on screen 1131 a copy is kept in new__2. A zero
     * count clears P and Q and zeroes IO.
     */
    private static void readActorTitles(byte[] data, int pos) {
        int id = TextUtil.I(data, pos, 4);
        pos += 4;
        Actor actor;
        if ((actor = GameScreen.camera.l(id)) == null) {
            return;
        }
        int count;
        if ((count = data[pos++] & 0xff) > 0) {
            actor.P = new String[3];
            actor.Q = new int[6];
            if (id == GameScreen.gameData.M) {
                GameScreen.gameData.IO = new short[3];
            }
        } else {
            actor.P = null;
            actor.Q = null;
            if (id == GameScreen.gameData.M) {
                for (int i = 0; GameScreen.gameData.IO != null && i < GameScreen.gameData.IO.length; i++) {
                    GameScreen.gameData.IO[i] = 0;
                }
            }
        }
        for (; count > 0; count--) {
            byte titleSlot = data[pos++];
            int v = TextUtil.I(data, pos, 2);
            pos += 2;
            if (id == GameScreen.gameData.M) {
                GameScreen.gameData.IO[titleSlot - 1] = (short) v;
            }
            int len = data[pos++] & 0xff;
            actor.P[titleSlot - 1] = TextUtil.Il(data, pos, len);
            pos += len;
            actor.Q[titleSlot - 1 << 1] = TextUtil.I(data, pos, 4);
            pos += 4;
            actor.Q[(titleSlot - 1 << 1) + 1] = TextUtil.I(data, pos, 4);
            pos += 4;
        }
        if (GameScreen.screenState == 1131 && id == GameScreen.gameData.M) {
            if (GameScreen.gameData.IO == null) {
                GameScreen.gameData.new__2 = null;
                return;
            }
            GameScreen.gameData.new__2 = new short[GameScreen.gameData.IO.length];
            System.arraycopy(GameScreen.gameData.IO, 0, GameScreen.gameData.new__2, 0, GameScreen.gameData.IO.length);
        }
    }

    /**
     * Skips a two-byte field, a byte and a one-byte-length string, then stores the two-byte-length
     * text in ck at activeMenu.if_.equals modulo ai times cb; value 23 with ai 2 and cb 10 writes
     * ck[3].
     */
    private void readMessageBody(byte[] data, int pos) {
        pos += 2;
        pos++;
        int len = data[pos++] & 0xff;
        TextUtil.Il(data, pos, len);
        int p = pos + len;
        int len2 = TextUtil.I(data, p, 2);
        p += 2;
        String text = TextUtil.Il(data, p, len2);
        game.ck[GameScreen.activeMenu.if_.equals % (game.ai * game.cb)] = text;
    }

    /**
     * Keys 0, 1 and 3 store 0 or 1, keys 2, 4, 6, 7 and 8 store the raw byte, and key 10 stores
     * the unsigned byte times 100, so 0xFF gives 25500; other keys set nothing. Any key except 9
     * counts as a change, which triggers one TextUtil.run() after the loop.
     */
    private static void readConfigBytes(byte[] data, int pos) {
        int count = data[pos++] & 0xff;
        int changed = 0;
        for (; count > 0; count--) {
            int key;
            if ((key = data[pos++] & 0xff) != 9) {
                changed = 1;
            }
            byte value = data[pos++];
            switch (key) {
                case 0:
                    TextUtil.new_ = (byte) (value == 0 ? 0 : 1);
                    break;
                case 1:
                    TextUtil.swith = (byte) (value == 0 ? 0 : 1);
                    break;
                case 2:
                    TextUtil.lO = value;
                    break;
                case 3:
                    TextUtil.return_ = (byte) (value == 0 ? 0 : 1);
                    break;
                case 4:
                    TextUtil.TRUE = value;
                    break;
                case 6:
                    TextUtil.catch_ = value;
                    break;
                case 7:
                    TextUtil.while_ = value;
                    break;
                case 8:
                    TextUtil.l0 = value;
                    break;
                case 10:
                    TextUtil.IndexOf = (short) ((value & 0xff) * 100);
                    break;
                default:
                    break;
            }
            // While screenState is 1209, every block with the same key has ll moved to the index
            // of the option equal to the new value, or 0 when none matches, and configValues
            // mirrors it.
            if (GameScreen.screenState == 1209 && GameScreen.dataBlocks != null) {
                for (int i = 0; i < GameScreen.dataBlocks.length; i++) {
                    if (GameScreen.dataBlocks[i].if_ == key) {
                        DataBlock block = GameScreen.dataBlocks[i];
                        byte v = value;
                        DataBlock block2 = block;
                        int j = 0;
                        while (true) {
                            if (j < block2.I1) {
                                if (v != block2.l1[j]) {
                                    j++;
                                    continue;
                                }
                                block2.ll = (byte) j;
                            } else {
                                block2.ll = 0;
                            }
                            GameScreen.configValues[i] = GameScreen.dataBlocks[i].ll;
                            break;
                        }
                    }
                }
            }
        }
        if (changed != 0) {
            TextUtil.run();
        }
    }

    /**
     * Shared header for three list types: au, a one-byte-length string, an extra aw byte for type
     * 1, two more strings into ay and ax_2, one skipped byte, then aj (two bytes) and ak (four),
     * with ae_2 following the rule of 1802. The entry layout depends on type, and a zero count
     * keeps the earlier arrays.
     */
    private void readQuestData(byte[] data, int pos, int type) {
        game.au = data[pos++];
        int len = data[pos++] & 0xff;
        game.av_2 = TextUtil.Il(data, pos, len);
        int p = pos + len;
        if (type == 1) {
            game.aw = data[p++] & 0xff;
        }
        int len2 = data[p++] & 0xff;
        game.ay = TextUtil.Il(data, p, len2);
        int p2 = p + len2;
        int len3 = data[p2++] & 0xff;
        game.ax_2 = TextUtil.Il(data, p2, len3);
        int p3 = p2 + len3;
        p3++;
        game.aj = TextUtil.I(data, p3, 2);
        p3 += 2;
        game.ak = TextUtil.I(data, p3, 4);
        p3 += 4;
        if (game.ak == 0) {
            game.ae_2 = 1;
        } else {
            game.ae_2 = (game.ak - 1) / game.cb + 1;
        }
        int count = data[p3++] & 0xff;
        game.dataLoaded = true;
        if (count <= 0) {
            return;
        }
        if (type == 1) {
            game.az = new int[count];
            game.aA = new String[count];
            game.aB = new byte[count];
            game.aC = new byte[count];
            game.aD = new byte[count];
            game.aE = new byte[count];
            game.aF = new byte[count];
            game.aI = new long[count];
            for (int i = 0; i < count; i++) {
                game.az[i] = TextUtil.I(data, p3, 4);
                p3 += 4;
                int len4 = data[p3++] & 0xff;
                game.aA[i] = TextUtil.Il(data, p3, len4);
                p3 += len4;
                game.aB[i] = data[p3++];
                game.aC[i] = data[p3++];
                game.aD[i] = data[p3++];
                game.aE[i] = data[p3++];
                game.aF[i] = data[p3++];
                game.aI[i] = TextUtil.l(data, p3, 8);
                p3 += 8;
            }
            return;
        }
        if (type == 2) {
            // In type 2, aE is read before aB, the reverse of type 1.
            game.az = new int[count];
            game.aA = new String[count];
            game.aB = new byte[count];
            game.aE = new byte[count];
            game.aG = new short[count];
            game.aH = new short[count];
            game.aI = new long[count];
            for (int i = 0; i < count; i++) {
                game.az[i] = TextUtil.I(data, p3, 4);
                p3 += 4;
                int len4 = data[p3++] & 0xff;
                game.aA[i] = TextUtil.Il(data, p3, len4);
                p3 += len4;
                game.aE[i] = data[p3++];
                game.aB[i] = data[p3++];
                game.aG[i] = (short) TextUtil.I(data, p3, 2);
                p3 += 2;
                game.aH[i] = (short) TextUtil.I(data, p3, 2);
                p3 += 2;
                game.aI[i] = TextUtil.l(data, p3, 8);
                p3 += 8;
            }
            return;
        }
        if (type == 3) {
            game.az = new int[count];
            game.aA = new String[count];
            game.aJ = new int[count];
            game.aK = new String[count];
            game.aE = new byte[count];
            game.aL = new byte[count];
            game.aM = new byte[count];
            game.aI = new long[count];
            for (int i = 0; i < count; i++) {
                game.az[i] = TextUtil.I(data, p3, 4);
                p3 += 4;
                int len4 = data[p3++] & 0xff;
                String s = TextUtil.Il(data, p3, len4);
                int p4 = p3 + len4;
                int paren;
                // a "(n" suffix in the name carries a one-digit value
                if ((paren = s.indexOf(40)) >= 0) {
                    game.aA[i] = s.substring(0, paren);
                    // Only the single character after the parenthesis is parsed, so a text ending
                    // in "(3" stores the part before it and 3; a non-digit there throws
                    // NumberFormatException, which handlePacket reports.
                    game.aM[i] = (byte) Integer.parseInt(s.substring(paren + 1, paren + 2));
                } else {
                    game.aA[i] = s;
                }
                game.aJ[i] = TextUtil.I(data, p4, 4);
                p4 += 4;
                int len5 = data[p4++] & 0xff;
                game.aK[i] = TextUtil.Il(data, p4, len5);
                p3 = p4 + len5;
                game.aE[i] = data[p3++];
                game.aL[i] = data[p3++];
                game.aI[i] = TextUtil.l(data, p3, 8);
                p3 += 8;
            }
        }
    }

    /**
     * Both page counters are two bytes here. Each unit's mode-17 body is followed by a HeaderBlock
     * found or created by id, one skipped byte and, when I1 is set, a mode-4 part. ll marks the
     * units whose l is a key in game.ar_2.
     */
    private void readUnitPage(byte[] data, int pos) {
        game.aj = TextUtil.I(data, pos, 2);
        pos += 2;
        game.ak = TextUtil.I(data, pos, 2);
        pos += 2;
        if (game.ak == 0) {
            game.ae_2 = 1;
        } else {
            game.ae_2 = (game.ak - 1) / game.cb + 1;
        }
        int count = data[pos++] & 0xff;
        game.dataLoaded = true;
        if (count <= 0) {
            return;
        }
        game.aq = new ObjectList();
        for (; count > 0; count--) {
            Unit unit = new Unit();
            int p = pos + unit.I(data, pos, (byte) 17);
            int id = TextUtil.I(data, p, 2);
            HeaderBlock header;
            if ((header = GameScreen.gameData.I(id)) == null) {
                header = new HeaderBlock();
                GameScreen.gameData.Canvas.I(header);
            }
            pos = p + header.I(data, p);
            unit.boolean_ = (short) header.l;
            pos++;
            if (unit.I1) {
                pos += unit.I(data, pos, (byte) 4);
            }
            game.aq.I(unit);
            if (game.ar_2.get(new Integer(unit.l)) != null) {
                unit.ll = true;
            } else {
                unit.ll = false;
            }
        }
    }

    /**
     * Pairs of a two-byte id and a two-byte value; ids gameData.run does not find are skipped, but
     * their bytes are still consumed, so later pairs stay aligned.
     */
    private static void updateUnitValues(byte[] data, int pos) {
        int count = TextUtil.I(data, pos, 2);
        pos += 2;
        for (; count > 0; count--) {
            int id = TextUtil.I(data, pos, 2);
            pos += 2;
            short s = (short) TextUtil.I(data, pos, 2);
            pos += 2;
            Unit unit;
            if ((unit = GameScreen.gameData.run(id)) != null) {
                unit.boolean_ = s;
            }
        }
    }

    /**
     * Skips two bytes, stores configTitle, reads the block count and skips 16 bytes. Each
     * DataBlock has a string I, flag l, key if_, value Il, then I1 options of a value byte and a
     * string; ll becomes the index of the last option equal to Il and stays at its default when
     * none matches. A zero count leaves dataBlocks as it was.
     */
    private static void readConfigDefinitions(byte[] data, int pos) {
        pos += 2;
        int len = data[pos++] & 0xff;
        GameScreen.configTitle = TextUtil.Il(data, pos, len);
        int p = pos + len;
        int count = data[p++] & 0xff;
        p += 16;
        if (count > 0) {
            GameScreen.dataBlocks = new DataBlock[count];
            for (int i = 0; i < count; i++) {
                GameScreen.dataBlocks[i] = new DataBlock();
                int start = p;
                DataBlock block = GameScreen.dataBlocks[i];
                int cursor = p;
                byte[] buf = data;
                DataBlock block2 = block;
                int start2 = cursor;
                int nameLen = buf[cursor++] & 0xff;
                block2.I = TextUtil.Il(buf, cursor, nameLen);
                int q = cursor + nameLen;
                block2.l = buf[q++];
                block2.if_ = buf[q++];
                block2.Il = buf[q++];
                // entries flagged with bit 0 take their current value from the local settings
                if ((block2.l & 1) == 1) {
                    switch (block2.if_) {
                        case 1:
                            block2.Il = TextUtil.length;
                            break;
                        case 2:
                            block2.Il = TextUtil.draw;
                            break;
                        case 3:
                            block2.Il = TextUtil.int_ != 0 && TextUtil.System == 0 ? (byte) 0 : (byte) 1;
                            break;
                        case 4:
                            block2.Il = TextUtil.Object;
                            break;
                        case 5:
                            block2.Il = TextUtil.trim;
                            break;
                        case 6:
                            block2.Il = TextUtil.IO;
                            break;
                        default:
                            break;
                    }
                }
                // The bit-0 override above must run before this loop, so ll is matched against the
                // local value rather than the packet's.
                block2.I1 = buf[q++];
                if (block2.I1 > 0) {
                    block2.l1 = new byte[block2.I1];
                    block2.run = new String[block2.I1];
                    for (int k = 0; k < block2.I1; k++) {
                        block2.l1[k] = buf[q++];
                        if (block2.Il == block2.l1[k]) {
                            block2.ll = (byte) k;
                        }
                        int len2 = buf[q++] & 0xff;
                        block2.run[k] = TextUtil.Il(buf, q, len2);
                        q += len2;
                    }
                }
                p = start + (q - start2);
            }
        }
    }

    /**
     * cq gets an eight-byte value, then count CategoryNodes each carry id I, parent id l, a
     * string, an order Il and a block read with GameScreen.readBlock. Nodes may arrive in any
     * order; each new node is linked in both directions with earlier nodes. Nodes 1 and 1000 are
     * kept in cardScreen and payScreen, and list is local, so those two fields and the links are
     * what keep the tree reachable.
     */
    public final void readGroupTree(byte[] data, int pos) {
        game.cq = TextUtil.l(data, pos, 8);
        pos += 8;
        int count = TextUtil.I(data, pos, 2);
        pos += 2;
        ObjectList list = new ObjectList();
        for (; count > 0; count--) {
            CategoryNode node = new CategoryNode();
            int start = pos;
            int q = pos;
            byte[] buf = data;
            CategoryNode node2 = node;
            int start2 = q;
            node2.I = (short) TextUtil.I(buf, q, 2);
            q += 2;
            node2.l = (short) TextUtil.I(buf, q, 2);
            q += 2;
            int nameLen = buf[q++] & 0xff;
            node2.if_ = TextUtil.Il(buf, q, nameLen);
            int r = q + nameLen;
            node2.Il = (short) buf[r++];
            // An order of 0 becomes 10. Orders below 10 prefix the string with their number and a
            // space, so order 3 gives "3 " plus the string; order 10 prefixes "0 ", and higher
            // orders leave the string as it is.
            if (node2.Il == 0) {
                node2.Il = 10;
            }
            if (node2.Il < 10) {
                node2.if_ = new StringBuffer().append(node2.Il).append(" ").append(node2.if_).toString();
            } else if (node2.Il == 10) {
                node2.if_ = new StringBuffer().append("0 ").append(node2.if_).toString();
            }
            node2.ll = (short) TextUtil.I(buf, r, 2);
            r += 2;
            ObjectList sub = new ObjectList();
            int end = r + GameScreen.readBlock(buf, r, sub, false, node2.ll);
            if (sub.l > 0) {
                node2.I1 = (byte[]) sub.I[0];
            }
            pos = start + (end - start2);
            // link the new node with its parent and children among the nodes read so far
            for (int i = 0; i < list.l; i++) {
                CategoryNode other = (CategoryNode) list.I[i];
                if (node.l == other.I) {
                    node.run = other;
                    if (other.for_ == null) {
                        other.for_ = new ObjectList();
                    }
                    // Children stay sorted by Il: walking back from the end, the node goes just
                    // after the last child with a smaller Il, or at 0. Example: children with Il
                    // 1, 4 and 7 and a new Il of 5 insert at index 2; an equal Il goes before the
                    // existing one.
                    for (int at = other.for_.l; at >= 0; at--) {
                        CategoryNode prev = null;
                        if (at > 0) {
                            prev = (CategoryNode) other.for_.I[at - 1];
                        }
                        if (prev == null || prev.Il < node.Il) {
                            other.for_.I(node, at);
                            break;
                        }
                    }
                }
                if (other.l == node.I) {
                    other.run = node;
                    if (node.for_ == null) {
                        node.for_ = new ObjectList();
                    }
                    for (int at = node.for_.l; at >= 0; at--) {
                        CategoryNode prev = null;
                        if (at > 0) {
                            prev = (CategoryNode) node.for_.I[at - 1];
                        }
                        if (prev == null || prev.Il < other.Il) {
                            node.for_.I(other, at);
                            break;
                        }
                    }
                }
            }
            list.I(node);
            if (node.I == 1) {
                GameScreen.cardScreen = node;
            }
            if (node.I == 1000) {
                GameScreen.payScreen = node;
            }
        }
    }

    /**
     * Each notice is a two-byte id, a one-byte-length string, a two-byte-length string and an
     * eight-byte value; a zero count replaces all four arrays with empty ones.
     */
    private void readNoticeList(byte[] data, int pos) {
        int count = data[pos++] & 0xff;
        game.bd = new int[count];
        game.be = new String[count];
        game.bf = new String[count];
        game.bg = new long[count];
        for (int i = 0; i < count; i++) {
            game.bd[i] = TextUtil.I(data, pos, 2);
            pos += 2;
            int len = data[pos++] & 0xff;
            game.be[i] = TextUtil.Il(data, pos, len);
            int p = pos + len;
            int len2 = TextUtil.I(data, p, 2);
            p += 2;
            game.bf[i] = TextUtil.Il(data, p, len2);
            pos = p + len2;
            game.bg[i] = TextUtil.l(data, pos, 8);
            pos += 8;
        }
    }

    /**
     * A one-byte-length string into bh and a byte into bi, then count rows of a two-byte id, a
     * one-byte-length string, a two-byte-length string and five bytes into bm to bq. All nine
     * fields are replaced even for a zero count.
     */
    private void readRankTable(byte[] data, int pos) {
        int len = data[pos++] & 0xff;
        game.bh = TextUtil.Il(data, pos, len);
        int p = pos + len;
        game.bi = data[p++];
        int count = data[p++] & 0xff;
        game.bj = new int[count];
        game.bk = new String[count];
        game.bl = new String[count];
        game.bm = new byte[count];
        game.bn = new byte[count];
        game.bo = new byte[count];
        game.bp = new byte[count];
        game.bq = new byte[count];
        for (int i = 0; i < count; i++) {
            game.bj[i] = TextUtil.I(data, p, 2);
            p += 2;
            int len2 = data[p++] & 0xff;
            game.bk[i] = TextUtil.Il(data, p, len2);
            int q = p + len2;
            int len3 = TextUtil.I(data, q, 2);
            q += 2;
            game.bl[i] = TextUtil.Il(data, q, len3);
            p = q + len3;
            game.bm[i] = data[p++];
            game.bn[i] = data[p++];
            game.bo[i] = data[p++];
            game.bp[i] = data[p++];
            game.bq[i] = data[p++];
        }
    }
}
