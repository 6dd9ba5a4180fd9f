/*
 * Decodes binary server packets for the game client and applies their contents to the shared
 * MenuScreen statics, the player object and the MenuScreen instance given to the constructor.
 * handlePacket checks the declared size in bytes 0-1 and reads the type from bytes 3-4. Types up
 * to 1600 go to handleServerPacket and higher ones to handleActionPacket. If a dialog is waiting
 * for that type, handlePacket then closes it and navigates. Both handlers skip a header whose
 * length depends on byte 2 and decode the payload with a running offset, handing larger lists to
 * private read helpers. Any exception raised while handling a packet is reported through
 * TextUtil.reportEvent and goes no further.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class PacketHandler {
  /**
   * The screen instance that nearly every case writes into. It is set once by the constructor and
   * is never replaced, so all packets share the same target.
   */
  private MenuScreen game = null;
  /**
   * Holds byte 5 of the most recent header whose byte 2 was 1. The 1662 auction reply compares it
   * with player.requestIds to learn which of the three pending slot requests the reply answers.
   */
  private byte slotKey = 0;

  PacketHandler(MenuScreen game) {
    this.game = game;
  }

  /**
   * The buffer must hold the whole packet, header included, because every offset used below is
   * absolute from index 0.
   */
  public final void handlePacket(byte[] buffer) {
    int type = 0;
    try {
      int size;
      // A packet whose 2-byte declared size is larger than the buffer is dropped without being
      // handled or reported; for example, a size of 40 with a 32-byte buffer returns here. A
      // buffer longer than the declared size is still accepted.
      if ((size = TextUtil.readInt(buffer, 0, 2)) > buffer.length) {
        return;
      }

      // The type is read from bytes 3-4, so byte 2 stays free as the header flag that each handler
      // inspects to find where its payload starts.
      type = TextUtil.readInt(buffer, 3, 2);

      // Types 1600 and lower use the server handler; everything above uses the action handler.
      // Both apply the same header rules, so only the switch tables differ.
      if (type <= 1600) {
        handleServerPacket(type, buffer);
      } else {
        handleActionPacket(type, buffer);
      }
      int packetType = type;
      // Dialog follow-up runs only while a dialog is closing in phase 30; in every other state the
      // packet has already been fully handled by the dispatch above.
      if (!MenuScreen.closing || MenuScreen.phase != 30) {
        return;
      }
      // Only the reply whose type matches the awaited dialogId completes the dialog. Any other
      // type falls through to the switch below, which reacts only to 1303.
      if (packetType == MenuScreen.dialogId) {
        // A 1615 reply clears the cached appearance so that it is rebuilt from the new account
        // data.
        if (packetType == 1615) {
          this.game.appearance = null;
        }
        // A 1551 reply sets bit 0 of the flag bits of the objective at cursor3. This relies on
        // cursor3 still being a valid index into player.objectives.
        if (packetType == 1551) {
          ((DataRecord) MenuScreen.player.objectives.items[this.game.cursor3]).flagBits |= 1;
        }
        // A 1503 reply skips all navigation, but it still reaches the state reset below that ends
        // the dialog.
        if (packetType != 1503) {
          // A 1606 reply resets the session and then requests the screen held in dialogParam,
          // instead of taking the generic return-and-push path.
          if (packetType == 1606) {
            this.game.resetSession();
            this.game.requestScreen(MenuScreen.dialogParam);
          } else {
            // A dialogParam of 0 means no follow-up screen, so only the dialog state is cleared.
            switch (MenuScreen.dialogParam) {
              case 0:
                break;
              default:
                // A 1520 reply with dialogParam2 1122 or 1124 applies the pending screen, removes
                // the modifier whose id is in the first two bytes of cache2, then pops and applies
                // again. For 1124 one more screen is popped.
                if (packetType == 1520 && (MenuScreen.dialogParam2 == 1122 || MenuScreen.dialogParam2 == 1124)) {
                  this.game.applyPendingScreen();
                  MenuScreen.player.removeModifier(TextUtil.readInt(MenuScreen.cache2, 0, 2));
                  this.game.returnToPrevious();
                  this.game.applyPendingScreen();
                  if (MenuScreen.dialogParam2 == 1124) {
                    this.game.returnToPrevious();
                  }
                } else {
                  // The generic path first returns to the previous screen and applies the pending
                  // change, so the screen pushed next sits on the right parent.
                  this.game.returnToPrevious();
                  this.game.applyPendingScreen();
                  // Screens 1143 and 1229 are opened through changeScreen with dialogFlag. Other
                  // targets are pushed, except in the auction case below.
                  if (MenuScreen.dialogParam == 1143 || MenuScreen.dialogParam == 1229) {
                    this.game.changeScreen(MenuScreen.dialogParam, MenuScreen.dialogFlag, 0, 0, 0, false, true, false);
                  } else if (packetType == 1662 && MenuScreen.player.auction != null && MenuScreen.player.auction.itemIds[0] == 100) {
                    this.game.pushScreen(1231, MenuScreen.dialogFlag);
                  } else {
                    this.game.pushScreen(MenuScreen.dialogParam, MenuScreen.dialogFlag);
                  }
                }
                break;
            }
          }
        }
        // Resetting dialogId and closing here stops a later packet of the same type from
        // triggering navigation a second time. Buffered input is cleared so that a key press made
        // during the wait does not act on the new screen.
        MenuScreen.dialogId = 0;
        MenuScreen.closing = false;
        MenuScreen.dialogFlag = false;
        this.game.dialogData = null;
        IxviLix.GameCanvas.clearInput();
      } else {
        switch (packetType) {
          // A 1303 notice that arrives while a dialog is closing ends the wait. If dialogParam2 is
          // 12, the client disconnects and switches to screen 12; otherwise it just returns to the
          // previous screen.
          case 1303:
            MenuScreen.closing = false;
            MenuScreen.dialogId = 0;
            MenuScreen.dialogFlag = false;
            if (MenuScreen.dialogParam2 == 12) {
              this.game.disconnect();
              this.game.switchScreen(12);
            } else {
              this.game.returnToPrevious();
            }
            break;
        }
      }
    }
    catch (Exception ex) {
      // The report joins the packet type, the current screen key, a debug dump of the buffer
      // limited by the argument 100, and the exception text, all separated by colons.
      TextUtil.reportEvent(100, type + ":" + MenuScreen.treeRoot.nodeKey +
                  ":" + TextUtil.bytesToDebugString(buffer, 100) + ":" + ex.toString());
    }
  }

  /**
   * Handles packet types above 1600. Each case reads fields in a fixed order from offset, so a
   * field added to or removed from the wire format must be matched here in the same position.
   */
  private void handleActionPacket(int type, byte[] buffer) {
    int offset = 0;
    // header byte 2 tells whether the packet carries a slot key or a status code
    if (buffer[2] == 1) {
      // When byte 2 is 1, the payload starts at 6 and byte 5 is kept as slotKey. Any byte 2 value
      // other than 0 or 1 leaves offset at 0.
      offset = 6;
      this.slotKey = buffer[5];
    }
    else if (buffer[2] == 0) {
      // When byte 2 is 0, bytes 5-6 hold a status and the payload starts at 7. A nonzero status
      // drops the packet before any state changes.
      offset = 7;
      if (TextUtil.readInt(buffer, 5, 2) != 0) {
        return;
      }
    }
    switch (type) {
      case 1603: {
        // For a 1603 packet, the first payload byte picks which durability update follows.
        // Sub-codes 3 and 4 reset whole groups and read nothing more.
        switch (buffer[offset++]) {
          case 1: {
            int slot;
            // Sub-code 1 writes a 2-byte durability to one equipment slot, but only when the slot
            // index is inside itemSlots and the slot holds an item.
            if ((slot = buffer[offset++] & 0xFF) < MenuScreen.player.itemSlots.length && MenuScreen.player.itemSlots[slot] != null) {
              MenuScreen.player.itemSlots[slot].durability = (short) TextUtil.readInt(buffer, offset, 2);
            }
            break;
          }
          case 2: {
            // Sub-code 2 targets bag 0 of itemGrid. Bag slot and durability use the same 1+2 byte
            // layout as sub-code 1.
            int slot = buffer[offset++] & 0xFF;
            MenuScreen.player.itemGrid[0][slot].durability = (short) TextUtil.readInt(buffer, offset, 2);
            break;
          }
          case 3:
            MenuScreen.player.resetEquipmentDurability();
            break;
          case 4:
            MenuScreen.player.resetBagDurability();
            break;
          case 5:
            // Sub-codes 5 and 6 carry a count followed by that many 3-byte entries (slot byte,
            // 2-byte durability). For example, a count of 2 consumes 1 + 2*3 = 7 bytes.
            for (int count = buffer[offset++] & 0xFF; count > 0; count--) {
              int slot = buffer[offset++] & 0xFF;
              MenuScreen.player.itemSlots[slot].durability = (short) TextUtil.readInt(buffer, offset, 2);
              offset += 2;
            }
            break;
          case 6:
            for (int count = buffer[offset++] & 0xFF; count > 0; count--) {
              int slot = buffer[offset++] & 0xFF;
              MenuScreen.player.itemGrid[0][slot].durability = (short) TextUtil.readInt(buffer, offset, 2);
              offset += 2;
            }
            break;
          default:
            break;
        }
        // Items are refreshed after every sub-code, including unknown ones, so the display
        // reflects whatever durability was written.
        MenuScreen.player.refreshItems();
        return;
      }
      case 1606: {
        // A 1606 packet replaces the account list. All entries are cleared first, 16 bytes are
        // skipped, and the count byte says how many HeroUnit blocks follow. readBlock returns the
        // bytes it consumed.
        for (int i = 0; (game.accounts != null) && (i < game.accounts.length); i++) {
          game.accounts[i] = null;
        }
        game.activeSlot = 0;
        game.active = false;
        offset += 16;
        game.activeSlot = 0;
        // activeSlot ends equal to the number of accounts read. For example, a count of 3 fills
        // entries 0-2 and leaves activeSlot at 3, the next free entry. game.accounts must have at
        // least that many elements.
        int len3 = buffer[offset++] & 0xFF;
        game.active = true;
        if (len3 > 0) {
          for (int i = 0; i < len3; i++) {
            game.accounts[i] = new HeroUnit(0);
            offset += game.accounts[i].readBlock(buffer, offset);
            game.activeSlot++;
          }
        }
        return;
      }
      case 1609:
        // Player state sections are selected by a mask byte passed to readState: 16 here, 2 for
        // 1613, 64 for 1647, and 1 and 4 for server types 1585 and 1589.
        MenuScreen.player.readState(buffer, offset, (byte) 16);
        return;
      // A 1611 level-up packet starts with the new level, stored in defense, followed by a count
      // of (stat index byte, 2-byte gain) pairs.
      case 1611: {
        ((Actor) MenuScreen.player).defense = buffer[offset++];
        int len = buffer[offset++] & 0xFF;
        String upGradeChange = " ";
        // Each pair appends the stat name from skillStats and "+gain". For example, pairs (3, 5)
        // and (7, 2) produce " " + skillStats[3] + "+5" + skillStats[7] + "+2", which is shown
        // after the level text.
        for (; len > 0; len--) {
          int bingfaId = buffer[offset++] & 0xFF;
          String text = upGradeChange + MenuScreen.skillStats[bingfaId];
          int value = TextUtil.readInt(buffer, offset, 2);
          upGradeChange = text + "+" + value;
          offset += 2;
        }
        byte[] announcementBytes = new byte[1];
        announcementBytes[0] = 0;
        byte[] color = new byte[1];
        color[0] = 5;
        short[] channelTypes = new short[1];
        channelTypes[0] = 3;
        // The effect id is the low 28 bits of the clock, which keeps it a non-negative int.
        int pid = (int) (MenuScreen.clockMillis & 0xfffffffL);
        // A one-entry effect list of channel type 3 is added to the player before the system chat
        // announcement is raised through onEvent.
        MenuScreen.player.addEffects(channelTypes, 2, false, pid, 0);
        ChatMessage announcement = new ChatMessage();
        String announcementContent = "恭喜你升级了！升到了" + ((Actor) MenuScreen.player).defense + "级！" + upGradeChange;
        announcement.setMessage(announcementContent, (byte) 9, 0, (byte) 0, "系统", null);
        game.onEvent(announcement);
        return;
      }
      case 1613:
        MenuScreen.player.readState(buffer, offset, (byte) 2);
        return;
      case 1615: {
        // A 1615 packet stores a newly created account at activeSlot. It then queues a 1607 query
        // for that account id as pending request 1850 with a 300000 ms timeout.
        game.accounts[game.activeSlot] = new HeroUnit(0);
        game.accounts[game.activeSlot].readBlock(buffer, offset);
        byte[] qrybuffer = MenuScreen.network.buildIntPacket(1607, game.accounts[game.activeSlot].id);
        MenuScreen.network.storePendingRequest(1850, (byte) 0, qrybuffer, 300000);
        // The first account received also creates the player object and inserts it into the camera
        // view. Later 1615 packets keep the existing player.
        if (MenuScreen.player == null) {
          MenuScreen.player = new HeroUnit(game.accounts[game.activeSlot].id, game);
          MenuScreen.cameraView.insertSprite(MenuScreen.player);
        }
        // Mode and animation time are reset and pendingKind is set to 2 before screen 15 is
        // requested, so the request runs with a clean state.
        game.activeMode = 0;
        game.animTime = 0L;
        MenuScreen.pendingKind = 2;
        game.requestScreen(15);
        // activeSlot then moves past occupied entries, stopping at the first empty one or at 4.
        // For example, with slots 0 and 2 filled and the new account placed in 1, it moves 2 then
        // 3 and stops at 3.
        game.activeSlot++;
        while (game.activeSlot < 4) {
          if (game.accounts[game.activeSlot] != null) {
            game.activeSlot++;
          }
          else {
            break;
          }
        }
        return;
      }
      case 1618: {
        // A 1618 packet deletes every account with the given 4-byte id.
        int characterId = TextUtil.readInt(buffer, offset, 4);
        for (byte i = 0; i < game.accounts.length; i++) {
          if (game.accounts[i] != null && game.accounts[i].id == characterId) {
            game.accounts[i] = null;
            // activeSlot is lowered to the lowest freed index, so the next 1615 fills the gap
            // instead of appending.
            if (game.activeSlot > i) {
              game.activeSlot = i;
            }
          }
        }
        return;
      }
      case 1622:
        // readGrids is called with mode 2 here and with mode 1 for server type 1579.
        MenuScreen.player.readGrids(buffer, offset, 2);
        return;
      case 1625:
        readStorageSlot(buffer, offset);
        return;
      case 1628:
        moveStorageItem(buffer, offset);
        return;
      case 1632:
        readRecipes(buffer, offset);
        return;
      case 1634:
        // The craft result is applied to game.craftRecipe, so the recipe chosen before the request
        // must still be set when this reply arrives.
        readCraftResult(buffer, offset, game.craftRecipe);
        return;
      case 1638:
        readShopEntries(buffer, offset);
        return;
      // Types 1640, 1643, 1660, 1823 and 1827 are consumed with no effect; they still clear a
      // matching dialog in handlePacket.
      case 1640:
        return;
      case 1642:
        readOptionLists(buffer, offset);
        return;
      case 1643:
        return;
      // Types 1645, 1652 and 1656 share one layout: a fresh StateBlock parsed into dialog2,
      // replacing the previous one.
      case 1645:
      case 1652:
      case 1656:
        game.dialog2 = new StateBlock();
        game.dialog2.parse(buffer, offset);
        return;
      case 1647:
        MenuScreen.player.readState(buffer, offset, (byte) 64);
        return;
      case 1650: {
        // A 1650 teleport reads two 2-byte coordinates. It clears the path, moves the player,
        // recomputes the region and camera, then resets the game state and requests screen 1100.
        short x = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        short y = (short) TextUtil.readInt(buffer, offset, 2);
        MenuScreen.player.resetPath(true);
        MenuScreen.player.setPosition(x, y, (byte) 0, (byte) 0);
        MenuScreen.player.clearHeaders();
        MenuScreen.player.region = MenuScreen.player.findRegion();
        MenuScreen.player.centerCamera();
        game.resetAll();
        game.requestScreen(1100);
        return;
      }
      // Types 1654 and 1658 parse the same enhancement block. 1654 opens screen 1158 and copies
      // the type code into refineLevel; 1658 opens screen 1154 and copies it into enhanceLevel.
      case 1654:
      case 1658:
        game.enhancement = new StateBlock();
        game.enhancement.parseState(buffer, offset);
        if (type == 1654) {
          game.switchScreen(1158);
          game.iconB.refineLevel = (byte) game.enhancement.typeCode;
        }
        else if (type == 1658) {
          game.switchScreen(1154);
          game.iconB.enhanceLevel = (byte) game.enhancement.typeCode;
        }
        // If the icon was linked, the link is dropped and the icon's state is refreshed so it
        // shows the new level.
        if (game.iconB.linked) {
          game.iconB.linked = false;
          game.iconB.refreshState();
        }
        return;
      case 1660:
        return;
      case 1662: {
        // For a 1662 auction page, slotKey is matched against the three pending request ids. A
        // reply that matches none of them is ignored.
        int slot = -1;
        if (this.slotKey == MenuScreen.player.requestIds[0]) {
          slot = 0;
        } else if (this.slotKey == MenuScreen.player.requestIds[1]) {
          slot = 1;
        } else if (this.slotKey == MenuScreen.player.requestIds[2]) {
          slot = 2;
        }
        if (slot != -1) {
          // The matched request id is set to -1, so a repeated reply with the same key cannot fill
          // the slot a second time.
          MenuScreen.player.requestIds[slot] = -1;
          game.dataReady = true;
          if (MenuScreen.player.auction == null) {
            MenuScreen.player.auction = new ItemSlots(MenuScreen.player);
          }
          MenuScreen.player.auction.readSlot(buffer, offset, slot);
        }
        return;
      }
      case 1666: {
        // A 1666 packet gives a sold flag, a 4-byte item id and a 4-byte current value. Items that
        // are not found in the auction data are skipped.
        boolean sold = buffer[offset++] == 1;
        int itemId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        SaveSlot item;
        if ((item = MenuScreen.player.auction.findItem(itemId, 0)) != null) {
          item.currentValue = TextUtil.readInt(buffer, offset, 4);
          // A sold item gets flags 2 and is appended to specialList. Two counters are bumped:
          // altBuffer[1] and auction.levels[1].
          if (sold) {
            item.flags = 2;
            if (MenuScreen.player.auction.specialList == null) {
              MenuScreen.player.auction.specialList = new ObjectList();
            }
            MenuScreen.player.auction.specialList.add(item);
            game.altBuffer[1]++;
            MenuScreen.player.auction.levels[1]++;
          }
        }
        return;
      }
      case 1668: {
        // A 1668 packet hands the 4-byte item id to consumeItem on the existing auction object,
        // which must already exist.
        int itemId = TextUtil.readInt(buffer, offset, 4);
        MenuScreen.player.auction.consumeItem(itemId);
        return;
      }
      case 1670:
        // A 1670 packet sets dataReady, creates the auction object if needed and replaces its list
        // from the payload.
        game.dataReady = true;
        if (MenuScreen.player.auction == null) {
          MenuScreen.player.auction = new ItemSlots(MenuScreen.player);
        }
        MenuScreen.player.auction.readList(buffer, offset);
        return;
      case 1671: {
        // A 1671 packet adds a new listing to altList and increments levels[2]. It confirms with a
        // menu notice and resizes slot groups 0 and 2 to their cost entries.
        SaveSlot forSaleItem = new SaveSlot();
        forSaleItem.readRecord(buffer, offset);
        if (MenuScreen.player.auction.altList == null) {
          MenuScreen.player.auction.altList = new ObjectList();
        }
        MenuScreen.player.auction.altList.add(forSaleItem);
        MenuScreen.player.auction.levels[2]++;
        game.addMenuItem("添加拍卖物品成功!", (byte) 2, 0);
        MenuScreen.player.auction.resizeSlots(0, MenuScreen.player.auction.costs[0]);
        MenuScreen.player.auction.resizeSlots(2, MenuScreen.player.auction.costs[2]);
        return;
      }
      case 1677:
        readOptionGroups(buffer, offset);
        return;
      case 1680: {
        // In a 1680 lock change, attrtype 1 addresses bag cell [bag][column] and attrtype 3
        // addresses equipment slot column. Any other value leaves item null.
        byte attrtype = buffer[offset++];
        byte bagSerial = buffer[offset++];
        byte column = buffer[offset++];
        boolean locked = buffer[offset++] != 0;
        byte bag = buffer[offset];
        Item2 item = null;
        if (attrtype == 1) {
          MenuScreen.player.gridTypes[bag] = bagSerial;
          MenuScreen.player.itemGrid[bag][column].selected = locked;
          item = MenuScreen.player.itemGrid[bag][column];
        }
        else if (attrtype == 3) {
          MenuScreen.player.currentGroup = bagSerial;
          MenuScreen.player.itemSlots[column].selected = locked;
          item = MenuScreen.player.itemSlots[column];
        }
        boolean hasStack = false;
        byte stackBag = 0;
        // When a target item is set, the stack bag is its type minus one. For example, type 2
        // points at bag 1.
        if (game.targetItem != null) {
          hasStack = true;
          stackBag = (byte) (game.targetItem.type - 1);
        }
        // On screen 1154, once the item is unlocked, a 1655 request is built and the screen is
        // closed. The serial is the bag's grid type unless flagB is set, in which case it is 0.
        if (MenuScreen.treeRoot.nodeKey == 1154 && !item.selected) {
          byte serial = 0;
          if (!game.flagB) {
            serial = MenuScreen.player.gridTypes[bag];
          }
          MenuScreen.network.buildDualRoutePacket(MenuScreen.player.id, serial, item, game.flagB, true, hasStack,
              (byte) 0, stackBag, game.targetItem, 1655);
          game.returnToPrevious();
        }
        MenuScreen.player.refreshSlots();
        return;
      }
      case 1681: {
        // A 1681 packet updates one equipment slot: group byte, slot byte, 2-byte item type, then
        // 2 skipped bytes.
        MenuScreen.player.currentGroup = buffer[offset++];
        int slot = buffer[offset++] & 0xFF;
        int itemType = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        offset += 2;
        // An item type of 0 empties the slot. Otherwise a nonzero flag byte re-reads properties
        // with mask 4 into the item already in the slot.
        if (itemType == 0) {
          MenuScreen.player.itemSlots[slot] = null;
          return;
        }
        if (buffer[offset++] != 0) {
          MenuScreen.player.itemSlots[slot].readProperties(buffer, offset, (byte) 4, 0);
        }
        return;
      }
      case 1682: {
        // A 1682 packet carries a 2-byte count of entries, each a 4-byte sprite id followed by a
        // status byte for that sprite.
        int len = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        for (int i = 0; i < len; i++) {
          int npcId = TextUtil.readInt(buffer, offset, 4);
          offset += 4;
          Actor npc;
          if ((npc = MenuScreen.cameraView.findSpriteById(npcId)) != null) {
            npc.status = buffer[offset++];
          }
        }
        return;
      }
      case 1687: {
        // A 1687 packet stores a target id and caption, then a count of raw records that are
        // copied whole into breedList for later decoding.
        game.targetId = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        int len1 = buffer[offset++] & 0xFF;
        game.caption = TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        int len3 = buffer[offset++] & 0xFF;
        game.breedList = new ObjectList();
        for (; len3 > 0; len3--) {
          // Each record is a leading byte, a 2-byte length and a body of that length, so its total
          // size is the length plus 3. For example, a length of 10 copies 13 bytes.
          int len7 = TextUtil.readInt(buffer, offset + 1, 2);
          len7 += 3;
          byte[] data9 = new byte[len7];
          System.arraycopy(buffer, offset, data9, 0, len7);
          offset += len7;
          game.breedList.add(data9);
        }
        return;
      }
      case 1694:
        game.addMenuItem("设置成功！", (byte) 2, 0);
        return;
      case 1697: {
        // A 1697 packet resizes bags. Each entry is a bag index, a type byte and a new capacity;
        // existing cells are copied into the new array.
        int len = buffer[offset++] & 0xFF;
        for (int i = 0; i < len; i++) {
          int index = buffer[offset++] & 0xFF;
          byte vip = buffer[offset++];
          int numbs = buffer[offset++] & 0xFF;
          Item2[] newCells = new Item2[numbs];
          // arraycopy copies the old array's full length, so the new capacity must be at least the
          // old one or the copy throws.
          System.arraycopy(MenuScreen.player.itemGrid[index], 0, newCells, 0, MenuScreen.player.itemGrid[index].length);
          MenuScreen.player.itemGrid[index] = newCells;
          MenuScreen.player.gridTypes[index] = vip;
          MenuScreen.player.gridSizes[index] = numbs;
          // maxGridSize only ever grows here, recording the largest bag capacity seen.
          if (numbs > MenuScreen.player.maxGridSize) {
            MenuScreen.player.maxGridSize = numbs;
          }
        }
        return;
      }
      case 1698: {
        int len = buffer[offset++] & 0xFF;
        // A 1698 packet is the same resize for storage, recorded in gridFlags and closeCounts.
        // When gridBackup has not been loaded, only the count byte is read and nothing else
        // changes.
        if (MenuScreen.player.gridBackup == null) {
          return;
        }
        for (int i = 0; i < len; i++) {
          int index = buffer[offset++] & 0xFF;
          byte vip = buffer[offset++];
          int numbs = buffer[offset++] & 0xFF;
          Item2[] newCells = new Item2[numbs];
          System.arraycopy(MenuScreen.player.gridBackup[index], 0, newCells, 0, MenuScreen.player.gridBackup[index].length);
          MenuScreen.player.gridBackup[index] = newCells;
          MenuScreen.player.gridFlags[index] = vip;
          MenuScreen.player.closeCounts[index] = numbs;
        }
        return;
      }
      case 1702:
      case 1704: {
        // Types 1702 and 1704 skip a 2-byte field and then read a 2-byte byte length and UTF-16
        // text into detailText. Types 1719 and 1727 use the same layout for the player's firstText
        // and secondText.
        offset += 2;
        int usn = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        game.detailText = TextUtil.decodeUtf16(buffer, offset, usn);
        return;
      }
      case 1717: {
        // A 1717 packet sets extraShort, skips a length-prefixed string, then reads sender entries
        // of 16 bytes plus the name length each.
        MenuScreen.player.extraShort = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        int len1 = buffer[offset++] & 0xFF;
        TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        int count;
        // When the count is 0, senders is left as it was rather than emptied.
        if ((count = buffer[offset++] & 0xFF) > 0) {
          MenuScreen.player.senders = new SlotInfo[count];
        }
        for (int i = 0; i < count; i++) {
          MenuScreen.player.senders[i] = new SlotInfo();
          MenuScreen.player.senders[i].code = TextUtil.readInt(buffer, offset, 2);
          offset += 2;
          int nameLen = buffer[offset++] & 0xFF;
          MenuScreen.player.senders[i].label = TextUtil.decodeUtf16(buffer, offset, nameLen);
          offset += nameLen;
          MenuScreen.player.senders[i].enabled = buffer[offset++] == 1;
          MenuScreen.player.senders[i].width = (short) TextUtil.readInt(buffer, offset, 2);
          offset += 2;
          MenuScreen.player.senders[i].height = (short) TextUtil.readInt(buffer, offset, 2);
          offset += 2;
          // The 4-byte offset is stored in a short, so only its low 16 bits are kept.
          MenuScreen.player.senders[i].offset = (short) TextUtil.readInt(buffer, offset, 4);
          offset += 4;
          MenuScreen.player.senders[i].rowSpan = (short) TextUtil.readInt(buffer, offset, 2);
          offset += 2;
          MenuScreen.player.senders[i].padding = (short) TextUtil.readInt(buffer, offset, 2);
          offset += 2;
        }
        return;
      }
      case 1719: {
        offset += 2;
        int usn = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        MenuScreen.player.firstText = TextUtil.decodeUtf16(buffer, offset, usn);
        return;
      }
      case 1727: {
        offset += 2;
        int usn = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        MenuScreen.player.secondText = TextUtil.decodeUtf16(buffer, offset, usn);
        return;
      }
      case 1731: {
        // A 1731 packet with flag 1 skips 4 bytes and reads a name into emptyText. Any other flag
        // sets the fixed text shown.
        if (buffer[offset++] == 1) {
          offset += 4;
          int len1 = buffer[offset++] & 0xFF;
          MenuScreen.player.emptyText = TextUtil.decodeUtf16(buffer, offset, len1);
          return;
        }
        MenuScreen.player.emptyText = "无";
        return;
      }
      case 1735:
        MenuScreen.player.readEquipList(buffer, offset);
        return;
      case 1739:
        MenuScreen.player.readZones(buffer, offset);
        return;
      case 1741: {
        // A 1741 packet replaces both name lists, reads a title with a 2-byte length, then reads a
        // count of entries. readEntry returns the bytes it consumed.
        MenuScreen.listM = new ObjectList();
        MenuScreen.listL = new ObjectList();
        int len1 = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        MenuScreen.titleText = TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        for (int friendCount = buffer[offset++] & 0xFF; friendCount > 0; friendCount--) {
          NameEntry friend = new NameEntry();
          offset += friend.readEntry(buffer, offset);
          // Only entries for which checkCondition on their extra value returns 0 or more are kept.
          // Subtype 1 goes to listM, subtype 2 to listL, and any other subtype is dropped.
          if (TextUtil.checkCondition(friend.extra, 0) >= 0) {
            if (friend.subtype == 1) {
              MenuScreen.listM.add(friend);
            }
            else if (friend.subtype == 2) {
              MenuScreen.listL.add(friend);
              // Entries in listL get their 1-based position as a prefix. For example, the third
              // kept entry titled "Bob" becomes "3.Bob".
              friend.title = MenuScreen.listL.size + "." + friend.title;
            }
          }
        }
        // mode counts up by one per packet and wraps from 31 back to 8.
        game.mode++;
        if (game.mode > 30) {
          game.mode = 8;
        }
        return;
      }
      case 1742: {
        // A 1742 packet inserts or updates one entry: if the list for its subtype already has an
        // entry with the same code, that entry is replaced in place, and otherwise the new one is
        // appended.
        NameEntry data2 = new NameEntry();
        data2.readEntry(buffer, offset);
        ObjectList list = null;
        if (data2.subtype == 1) {
          list = MenuScreen.listM;
        }
        else if (data2.subtype == 2) {
          list = MenuScreen.listL;
        }
        // An entry whose subtype is neither 1 nor 2 goes into a local list that is discarded, so
        // it has no lasting effect.
        if (list == null) {
          list = new ObjectList();
          list.add(data2);
          return;
        }

        boolean add = false;
        for (int i = 0; i < list.size; i++) {
          if (((NameEntry) list.items[i]).code == data2.code) {
            list.setAt(data2, i);
            add = true;
            break;
          }
        }
        if (!add) {
          list.add(data2);
        }
        return;
      }
      case 1743: {
        // A 1743 packet removes the entry with the given 2-byte code. listM is searched first, and
        // listL only when listM had no match, so at most one entry is removed.
        int friendId = TextUtil.readInt(buffer, offset, 2);
        boolean found = false;
        if ((MenuScreen.listM != null) && (MenuScreen.listM.size > 0)) {
          for (int i = 0; i < MenuScreen.listM.size; i++) {
            NameEntry friend = (NameEntry) MenuScreen.listM.items[i];
            if (friend.code == friendId) {
              found = true;
              MenuScreen.listM.removeAt(i);
              break;
            }
          }
        }
        if (!found && (MenuScreen.listL != null) && (MenuScreen.listL.size > 0)) {
          for (int i = 0; i < MenuScreen.listL.size; i++) {
            NameEntry friend = (NameEntry) MenuScreen.listL.items[i];
            if (friend.code == friendId) {
              MenuScreen.listL.removeAt(i);
              break;
            }
          }
        }
        return;
      }
      case 1744: {
        // A 1744 packet refills both lists with the same filtering and numbering as 1741 but with
        // no title. Both lists must already exist because they are cleared, not created.
        int len1 = buffer[offset++] & 0xFF;
        MenuScreen.listM.clear();
        MenuScreen.listL.clear();
        for (; len1 > 0; len1--) {
          NameEntry data2 = new NameEntry();
          offset += data2.readEntry(buffer, offset);
          if (TextUtil.checkCondition(data2.extra, 0) >= 0) {
            if (data2.subtype == 1) {
              MenuScreen.listM.add(data2);
            }
            else if (data2.subtype == 2) {
              MenuScreen.listL.add(data2);
              data2.title = MenuScreen.listL.size + "." + data2.title;
            }
          }
        }
        return;
      }
      case 1747: {
        // A 1747 packet rebuilds skipList from a count of Quest blocks, each advancing the offset
        // by the length parse returns.
        MenuScreen.player.skipList.clear();
        int len1 = buffer[offset++] & 0xFF;
        while (--len1 >= 0) {
          Quest newQuest = new Quest(MenuScreen.player);
          offset += newQuest.parse(buffer, offset);
          MenuScreen.player.skipList.add(newQuest);
        }
        return;
      }
      case 1749:
        MenuScreen.player.readItems(buffer, offset);
        return;
      case 1751:
        game.resetGame();
        return;
      case 1752: {
        // A 1752 packet updates a known sprite: visit type 1 reads one skill and type 2 reads a
        // skill list. Unknown sprites and other types are ignored.
        int playerId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        byte visitType = buffer[offset++];
        Actor npc = MenuScreen.cameraView.findSpriteById(playerId);
        if (npc != null) {
          if (visitType == 1) {
            npc.readSkill(buffer, offset);
            return;
          }
          else if (visitType == 2) {
            npc.readSkillList(buffer, offset, false);
            return;
          }
        }
        return;
      }
      case 1753: {
        int playerId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        Actor npc = MenuScreen.cameraView.findSpriteById(playerId);
        // For an id with no sprite, a temporary Actor is built and not inserted into the camera
        // view, so the stats are parsed but not kept.
        if (npc == null) {
          npc = new Actor(null, playerId, (short) 0,
                              (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        }
        npc.readStats(buffer, offset);
        return;
      }
      case 1754: {
        int playerId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        Actor npc = MenuScreen.cameraView.findSpriteById(playerId);
        if (npc == null) {
          npc = new Actor(null, playerId, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        }
        // A 1754 packet gives a part byte and a presence flag. Flag 1 passes the rest of the
        // buffer to applyFrameData; any other value passes null, clearing that part.
        byte part = buffer[offset++];

        if (buffer[offset++] == 1) {
          npc.applyFrameData(part, buffer, offset);
        }
        else {
          npc.applyFrameData(part, null, 0);
        }
        return;
      }
      case 1756: {
        int count;
        // A 1756 packet first reads every reward, then keeps only those whose id is not -1,
        // preserving order. For example, ids 5, -1, 9 give a two-entry pendingSkills of 5 and 9. A
        // count of 0 leaves an empty array.
        TimedNotice[] rewards = new TimedNotice[count = buffer[offset++] & 0xFF];
        MenuScreen.player.pendingSkills = rewards;
        if (count > 0) {
          int valid = 0;
          for (int i = 0; i < count; i++) {
            rewards[i] = new TimedNotice();
            offset += rewards[i].readFrom(buffer, offset);
            if (rewards[i].id != -1) {
              valid++;
            }
          }
          MenuScreen.player.pendingSkills = new TimedNotice[valid];
          int next = 0;
          for (int i = 0; i < count; i++) {
            if (rewards[i].id != -1) {
              MenuScreen.player.pendingSkills[next++] = rewards[i];
            }
          }
        }
        return;
      }
      case 1758:
        // A 1758 packet is applied only when contacts exists. It reads the id, stats and slots,
        // then three flag-led optional sections: overlay header, group state with skills, and one
        // status block.
        if (game.contacts != null) {
          game.contacts.id = TextUtil.readInt(buffer, offset, 4);
          offset += 4;
          offset += game.contacts.readStats(buffer, offset);
          offset += game.contacts.readSlotsFull(buffer, offset);
          // The overlay header is read into the existing game.camera. Flag 0 drops the camera
          // instead.
          if (buffer[offset++] == 1) {
            offset += game.camera.readHeader(buffer, offset);
            game.contacts.setOverlay(game.camera.linkedId, game.camera.stance);
          }
          else {
            game.camera = null;
          }
          if (buffer[offset++] == 1) {
            game.contacts.playerState = new PlayerState();
            game.contacts.playerState.recordId = TextUtil.readInt(buffer, offset, 4);
            offset += 4;
            int len1 = buffer[offset++] & 0xFF;
            game.contacts.playerState.name = TextUtil.decodeUtf16(buffer, offset, len1);
            offset += len1;
            int count;
            if ((count = buffer[offset++] & 0xFF) > 0) {
              game.contacts.typeThreeSkills = new ObjectList();
              for (; count > 0; count--) {
                Skill skill = new Skill();
                // Each skill in this section is read twice into the same Skill object, first with
                // mask 16 and then with mask 1, and each read advances the offset.
                offset += skill.readFrom(buffer, offset, (byte) 16);
                offset += skill.readFrom(buffer, offset, (byte) 1);
                game.contacts.typeThreeSkills.add(skill);
              }
            }
          }
          else {
            game.contacts.typeThreeSkills = null;
          }
          if (buffer[offset++] == 1) {
            game.contacts.statusEffects = new NamedBlock[1];
            game.contacts.statusEffects[0] = new NamedBlock();
            game.contacts.statusEffects[0].readFrom(buffer, offset, true);
          }
        }
        return;
      case 1761: {
        short id23 = (short) TextUtil.readInt(buffer, offset, 2);
        MenuScreen.player.removeActionsById(id23, true);
        return;
      }
      case 1763: {
        // A 1763 packet gives the capacity of the quests array and then the number of filled
        // entries, stored in buffCount. Only buffCount entries are read.
        int count = buffer[offset++] & 0xFF;
        MenuScreen.player.buffCount = buffer[offset++];
        MenuScreen.player.quests = new Equipment[count];
        for (int i = 0; i < MenuScreen.player.buffCount; i++) {
          MenuScreen.player.quests[i] = new Equipment(null, 0);
          offset += MenuScreen.player.quests[i].readHeader(buffer, offset);
          offset += MenuScreen.player.quests[i].readSlots(buffer, offset);
          // An equipped entry sets the player's overlay and records its index in pendingCode. If
          // several are equipped, the last one wins.
          if (MenuScreen.player.quests[i].equipped) {
            MenuScreen.player.setOverlay(MenuScreen.player.quests[i].linkedId,
                                  MenuScreen.player.quests[i].stance);
            MenuScreen.player.pendingCode = (byte) i;
          }
          int mount = MenuScreen.player.quests[i].linkedId;
          // An entry with linkedId 0 gets bit 0x10 set in stateFlags. Any other id loads that
          // animation set.
          if (mount == 0) {
            MenuScreen.player.quests[i].stateFlags |= 0x10;
          }
          else {
            MenuScreen.player.quests[i].setAnimSet(mount);
          }
        }
        return;
      }
      case 1765:
        // A 1765 packet refreshes the current item's header and enchantments and marks it with
        // flag. The packet is ignored when no item is current.
        if (game.currentItem != null) {
          offset += game.currentItem.readHeader(buffer, offset);
          game.currentItem.readEnchants(buffer, offset);
          game.currentItem.flag = true;
        }
        return;
      case 1770: {
        // A 1770 packet reads a 4-byte id; the matching entry re-reads its update block, and
        // unknown ids are ignored.
        int petId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        Equipment pet = MenuScreen.player.findQuest(petId);
        if (pet != null) {
          pet.readUpdate(buffer, offset);
        }
        return;
      }
      case 1773: {
        // A 1773 packet swaps an item between a bag cell and a slot of the entry with that id,
        // after setting the bag's grid type and the entry's layout byte.
        int petId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        Equipment pet = MenuScreen.player.findQuest(petId);
        byte bag = buffer[offset++];
        MenuScreen.player.gridTypes[bag] = buffer[offset++];
        int bagSlot = buffer[offset++] & 0xFF;
        pet.layout = buffer[offset++];
        int petSlot = buffer[offset++] & 0xFF;
        // After the swap both items get their new slot index written back, and the last payload
        // byte sets the bound flag of the item now in the entry's slot.
        Item2 previous = pet.slots[petSlot];
        pet.slots[petSlot] = MenuScreen.player.itemGrid[bag][bagSlot];
        MenuScreen.player.itemGrid[bag][bagSlot] = previous;
        if (MenuScreen.player.itemGrid[bag][bagSlot] != null) {
          MenuScreen.player.itemGrid[bag][bagSlot].slot = bagSlot;
        }
        if (pet.slots[petSlot] != null) {
          pet.slots[petSlot].slot = petSlot;
          pet.slots[petSlot].bound = buffer[offset] == 1;
        }
        ChatMessage message = new ChatMessage();
        message.setMessage("更换坐骑灵珠成功", (byte) 9, 0, (byte) 0, null, null);
        game.onEvent(message);
        return;
      }
      case 1777: {
        // A 1777 packet re-reads the stats of one entry. It then recomputes pendingCode as the
        // index of the first equipped entry among the first buffCount, or -1 if none is equipped.
        int petId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        Equipment pet;
        if ((pet = MenuScreen.player.findQuest(petId)) != null) {
          pet.readStats(buffer, offset);
        }
        MenuScreen.player.pendingCode = -1;
        for (int i = 0; MenuScreen.player.quests != null && i < MenuScreen.player.buffCount; i++) {
          if (MenuScreen.player.quests[i].equipped) {
            MenuScreen.player.pendingCode = (byte) i;
            return;
          }
        }
        return;
      }
      case 1780: {
        // A 1780 packet re-reads the slots of the entry with the given id.
        int petId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        Equipment pet = MenuScreen.player.findQuest(petId);
        pet.readSlots(buffer, offset);
        return;
      }
      case 1782: {
        // A 1782 packet removes the entry and calls decrementLevel with the current page index,
        // which adjusts the page that listed it.
        int petId = TextUtil.readInt(buffer, offset, 4);
        MenuScreen.player.removeQuest(petId);
        game.decrementLevel(game.pageIndex3);
        return;
      }
      case 1784: {
        // A 1784 packet grows the quests array to the capacity byte, copying the existing entries.
        // The new capacity must not be smaller than the old length.
        int capacity;
        Equipment[] pets = new Equipment[capacity = buffer[offset] & 0xFF];
        System.arraycopy(MenuScreen.player.quests, 0, pets, 0, MenuScreen.player.quests.length);
        MenuScreen.player.quests = pets;
        return;
      }
      case 1787: {
        // A 1787 packet appends one entry at buffCount, so the array must already have room for
        // it, for example after a 1784.
        Equipment attr = new Equipment("", 0);
        attr.readHeader(buffer, offset);
        MenuScreen.player.quests[MenuScreen.player.buffCount++] = attr;
        return;
      }
      case 1790: {
        // A 1790 packet gives a bag index, its grid type, one skipped byte and a 4-byte item type.
        // The matching item gets a growth level and two 8-byte timestamps.
        int index1800bag = buffer[offset++] & 0xFF;
        MenuScreen.player.gridTypes[index1800bag] = buffer[offset++];
        offset++;
        int index1800 = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        Item2 data2 = MenuScreen.player.findSlotByType(index1800, index1800bag);
        if (data2 != null) {
          data2.growthLevel = buffer[offset++];
          long temp0 = TextUtil.readLong(buffer, offset, 8);
          offset += 8;
          data2.timeA = temp0;
          data2.timeB = TextUtil.readLong(buffer, offset, 8);
        }
        return;
      }
      case 1792: {
        // A 1792 packet sets the enhance and refine levels of one bag cell. It clears the cursor
        // icon and makes that item the unlinked hover item so the detail view shows the result.
        int bag = buffer[offset++] & 0xFF;
        MenuScreen.player.gridTypes[bag] = buffer[offset++];
        int slot = buffer[offset++] & 0xFF;
        MenuScreen.player.itemGrid[bag][slot].enhanceLevel = buffer[offset++];
        MenuScreen.player.itemGrid[bag][slot].refineLevel = buffer[offset];
        game.cursorIcon = null;
        game.hoverItem = MenuScreen.player.itemGrid[bag][slot];
        game.hoverItem.linked = false;
        return;
      }
      case 1795: {
        // A 1795 packet with a nonzero flag creates the group state if needed and reads three
        // flagged sections with masks 19, 4 and 2048 in that order.
        if (buffer[offset++] != 0) {
          if (MenuScreen.player.playerState == null) {
            MenuScreen.player.playerState = new PlayerState();
          }
          MenuScreen.player.playerState.flagged = true;
          offset += MenuScreen.player.playerState.readFlagged(buffer, offset, 19);
          offset += MenuScreen.player.playerState.readFlagged(buffer, offset, 4);
          MenuScreen.player.playerState.readFlagged(buffer, offset, 2048);
          return;
        }
        // A zero flag drops the group state. If screen 1190, 1193 or 1194 is open, the client goes
        // back to screen 1100 because those screens need that state.
        MenuScreen.player.playerState = null;
        if (MenuScreen.treeRoot.nodeKey != 1190 && MenuScreen.treeRoot.nodeKey != 1194 && MenuScreen.treeRoot.nodeKey != 1193) {
          return;
        }
        MenuScreen.pendingKind = 2;
        game.requestScreen(1100);
        return;
      }
      case 1799: {
        // A 1799 packet removes the member with the given 4-byte id from list kind 2; server type
        // 1809 does the same for kind 1.
        int memberId = TextUtil.readInt(buffer, offset, 4);
        MenuScreen.player.playerState.removeEntry(memberId, (byte) 2);
        return;
      }
      case 1802: {
        // A 1802 packet stores the entry type, sort order and a raw block of the given length in
        // cachedPacket, then the page index and the 4-byte total.
        game.entryType = buffer[offset++];
        game.sortOrder = buffer[offset++];
        int len = buffer[offset++] & 0xFF;
        game.cachedPacket = new byte[len];
        System.arraycopy(buffer, offset, game.cachedPacket, 0, len);
        offset += len;
        game.pageIndex2 = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        game.totalPages = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        if (game.totalPages == 0) {
          game.visibleRows = 1;
        }
        else {
          // The number of pages is the total rounded up to whole pages of visibleRows2 rows. For
          // example, a total of 25 with 10 per page gives 24/10+1 = 3, and a total of 0 is forced
          // to 1. The same rule appears in the other paged cases.
          game.visibleRows = (byte) ((game.totalPages - 1) / game.visibleRows2 + 1);
        }
        int count = buffer[offset++] & 0xFF;
        game.dataReady = true;
        if (count > 0) {
          // Each list entry is a PlayerState read with mask 1. A count of 0 keeps the previous
          // guildList.
          game.guildList = new PlayerState[count];
          for (int i = 0; i < count; i++) {
            game.guildList[i] = new PlayerState();
            offset += game.guildList[i].readFlagged(buffer, offset, 1);
          }
        }
        return;
      }
      case 1804:
        // A 1804 packet marks the second current item as flagged and reads its mask 13 section.
        game.currentItem2.flagged = true;
        game.currentItem2.readFlagged(buffer, offset, 13);
        return;
      case 1806: {
        // A 1806 packet looks up the member's index in blocks4 with kind 1 and overwrites byte 3
        // of that member's raw record with the payload byte.
        int memberId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        int index = MenuScreen.player.playerState.indexOfId(memberId, (byte) 1);
        byte[] member = (byte[]) MenuScreen.player.playerState.blocks4.items[index];
        member[3] = buffer[offset];
        return;
      }
      case 1809: {
        int memberId = TextUtil.readInt(buffer, offset, 4);
        MenuScreen.player.playerState.removeEntry(memberId, (byte) 1);
        return;
      }
      case 1811:
      case 1812:
      case 1926: {
        // Types 1811, 1812 and 1926 share a paged layout. 1812 has a 2-byte total and reads mask
        // 64; 1811 and 1926 have a 4-byte total and read masks 32 and 4096.
        game.pageIndex2 = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        int mask = 0;
        if (type == 1812) {
          game.totalPages = TextUtil.readInt(buffer, offset, 2);
          offset += 2;
          mask = 64;
        }
        else {
          game.totalPages = TextUtil.readInt(buffer, offset, 4);
          offset += 4;
          if (type == 1811) {
            mask = 32;
          }
          else if (type == 1926) {
            mask = 4096;
          }
        }
        if (game.totalPages == 0) {
          game.visibleRows = 1;
        }
        else {
          game.visibleRows = (byte) ((game.totalPages - 1) / game.visibleRows2 + 1);
        }
        game.dataReady = true;
        MenuScreen.player.playerState.readFlagged(buffer, offset, mask);
        return;
      }
      case 1814:
        MenuScreen.player.playerState.readFlagged(buffer, offset, 16);
        return;
      case 1816:
        MenuScreen.player.playerState.readFlagged(buffer, offset, 8);
        return;
      case 1819: {
        // A 1819 packet puts its flagged 1024 section before the page fields, so the page index
        // and 2-byte total are read at the offset that section returns.
        int next = offset + MenuScreen.player.playerState.readFlagged(buffer, offset, 1024);
        game.pageIndex2 = TextUtil.readInt(buffer, next, 2);
        next += 2;
        game.totalPages = TextUtil.readInt(buffer, next, 2);
        next += 2;
        if (game.totalPages == 0) {
          game.visibleRows = 1;
        }
        else {
          game.visibleRows = (byte) ((game.totalPages - 1) / game.visibleRows2 + 1);
        }
        // Extra pages are 4 divided by rows per page, plus one. For example, with 5 rows per page
        // 4/5+1 = 1, so a page index above 1 moves up by 1 and a nonzero page count grows by 1.
        game.attackFlag = (byte) (4 / game.visibleRows2 + 1);
        if (game.pageIndex2 > 1 && game.totalPages > 0) {
          game.pageIndex2 += game.attackFlag;
        }
        if (game.totalPages > 0) {
          game.visibleRows += game.attackFlag;
        }
        game.dataReady = true;
        // The 256 section is read after the page fields, from the advanced position.
        MenuScreen.player.playerState.readFlagged(buffer, next, 256);
        return;
      }
      case 1821:
        MenuScreen.player.playerState.readFlagged(buffer, offset, 128);
        return;
      case 1823:
        return;
      case 1825:
        // A 1825 packet stores the 4-byte total points in the group state, which must already
        // exist.
        MenuScreen.player.playerState.totalPoints = TextUtil.readInt(buffer, offset, 4);
        return;
      case 1827:
        return;
      case 1831:
        // Types 1831 and 1832 read reference lists of kind 1 and kind 2 into the group state.
        MenuScreen.player.playerState.readRefs(buffer, offset, 1);
        return;
      case 1832:
        MenuScreen.player.playerState.readRefs(buffer, offset, 2);
        return;
      case 1837:
        // A 1837 packet creates the chat state on first use and reads a node into it.
        if (game.chatStateB == null) {
          game.chatStateB = new Player(0);
        }
        game.chatStateB.readNode(buffer, offset);
        // While dataReady is false, screen 1210 is opened, config is set to the chat state, the
        // cursor is reset, scratchInts is sized to its child count and nextTick is zeroed.
        // dataReady is set afterwards, so later packets only update the data.
        if (!game.dataReady) {
          game.changeScreen(1210, false, 0, 0, 0, false, false, true);
          game.config = game.chatStateB;
          game.cursor3 = 0;
          TextUtil.scratchInts = new int[game.config.getChildren().size];
          TextUtil.nextTick = 0L;
        }
        game.dataReady = true;
        return;
      case 1839:
        if (game.chatStateB == null) {
          game.chatStateB = new Player(0);
        }
        game.chatStateB.readHeader(buffer, offset);
        game.dataReady = true;
        return;
      case 1846:
        // A 1846 packet stores the 4-byte value in extraValues under key 100.
        MenuScreen.player.extraValues.put(new Integer(100), new Integer(TextUtil.readInt(buffer, offset, 4)));
        return;
      case 1849:
        game.handleCommand(buffer, offset, true, 0, null);
        return;
      case 1852: {
        int len2;
        // A 1852 packet replaces the option id and name arrays with the given count of (id byte,
        // length byte, UTF-16 name) entries. A count of 0 keeps the old arrays.
        if ((len2 = buffer[offset++] & 0xFF) > 0) {
          game.optionIds = new byte[len2];
          game.optionNames = new String[len2];
          for (int i = 0; i < len2; ++i) {
            byte id = buffer[offset++];
            game.optionIds[i] = id;
            int len3 = buffer[offset++] & 0xFF;
            String greeting = TextUtil.decodeUtf16(buffer, offset, len3);
            game.optionNames[i] = greeting;
            offset += len3;
          }
        }
        return;
      }
      case 1854:
        // readRecordList handles three list layouts: variant 1 for 1854, 2 for 1872 and 3 for
        // 1896.
        readRecordList(buffer, offset, 1);
        return;
      case 1856:
        readSettings(buffer, offset);
        return;
      case 1859:
        MenuScreen.player.playerState.readHeader(buffer, offset);
        return;
      case 1865:
        MenuScreen.player.readNames(buffer, offset);
        return;
      case 1867:
        readMenuTree(buffer, offset);
        // A 1867 packet parses the menu tree and always stores the raw payload with record kind 2.
        TextUtil.writeRecord(buffer, offset, (byte) 2);
        return;
      case 1869: {
        // A 1869 packet parses the same tree but stores the payload, with record kind 1, only when
        // game.languageStamp differs from its value before the parse.
        long stamp = game.languageStamp;
        readMenuTree(buffer, offset);
        if (game.languageStamp != stamp) {
          TextUtil.writeRecord(buffer, offset, (byte) 1);
        }
        return;
      }
      case 1870:
        readTipIds(buffer, offset);
        return;
      case 1872:
        readRecordList(buffer, offset, 2);
        return;
      case 1874:
        readPostList(buffer, offset);
        return;
      case 1876:
        readNameTags(buffer, offset);
        return;
      case 1878:
        readPostContent(buffer, offset);
        return;
      case 1882:
        updateSkillLevels(buffer, offset);
        return;
      case 1884:
        readSkillShop(buffer, offset);
        return;
      case 1887:
        readSettingOptions(buffer, offset);
        return;
      case 1890:
        readNotices(buffer, offset);
        return;
      case 1893:
        readActivities(buffer, offset);
        return;
      case 1896:
        readRecordList(buffer, offset, 3);
        return;
      case 1897:
        // Types 1897 and 1902 hand the payload to the player, as an update with mask 0x80 and as a
        // sync block.
        MenuScreen.player.readUpdate(buffer, offset, (byte) 0x80);
        return;
      case 1902:
        MenuScreen.player.readSync(buffer, offset);
        return;
      case 1906:
        // Types 1906 and 1917 feed the detail pane when it exists, passing true and false
        // respectively as the last argument.
        if (game.detailPane != null) {
          game.detailPane.readFrom(buffer, offset, true);
        }
        return;
      case 1908: {
        int count;
        // A 1908 packet sets the capacity of statusEffects and then the number of active effects,
        // kept in player.flags. A capacity of 0 sets the array to null.
        if ((count = buffer[offset++] & 0xFF) > 0) {
          MenuScreen.player.statusEffects = new NamedBlock[count];
        }
        else {
          MenuScreen.player.statusEffects = null;
        }
        byte active = buffer[offset++];
        MenuScreen.player.flags = active;
        for (int i = 0; i < active; i++) {
          MenuScreen.player.statusEffects[i] = new NamedBlock();
          offset += MenuScreen.player.statusEffects[i].readFrom(buffer, offset, true);
        }
        return;
      }
      case 1910: {
        // A 1910 packet searches the active effects backwards for the id and closes the gap. For
        // example, removing index 0 from [a, b, c] with flags 3 leaves [b, c, null] and flags 2.
        int effectId = TextUtil.readInt(buffer, offset, 4);
        int index = MenuScreen.player.flags;
        while (--index >= 0) {
          if (MenuScreen.player.statusEffects[index].blockId != effectId) {
            continue;
          }
          // shift the following effects down over the removed one
          while (index < MenuScreen.player.flags - 1) {
            MenuScreen.player.statusEffects[index] = MenuScreen.player.statusEffects[++index];
          }
          MenuScreen.player.statusEffects[index] = null;
          MenuScreen.player.flags--;
          // Clearing game.statusEffect drops any selection that could point at the removed effect.
          game.statusEffect = null;
          break;
        }
        return;
      }
      case 1912: {
        // A 1912 packet sets hasExtra from the last byte on every active effect with that id, not
        // just the first.
        int effectId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        boolean enabled = buffer[offset] != 0;
        int index = MenuScreen.player.flags;
        while (--index >= 0) {
          if (MenuScreen.player.statusEffects[index].blockId == effectId) {
            MenuScreen.player.statusEffects[index].hasExtra = enabled;
          }
        }
        return;
      }
      case 1917:
        if (game.detailPane != null) {
          game.detailPane.readFrom(buffer, offset, false);
        }
        return;
      case 1919: {
        // A 1919 packet writes a new skill into one unit slot of an entry, but only when the
        // entry, its units array and the slot index are all valid.
        int petId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        Equipment pet = MenuScreen.player.findQuest(petId);
        int slot = buffer[offset++] & 0xFF;
        if (pet != null && pet.units != null && slot < pet.units.length) {
          pet.units[slot] = new Skill();
          pet.units[slot].ownerId = TextUtil.readInt(buffer, offset, 4);
          offset += 4;
          pet.units[slot].readFrom(buffer, offset, (byte) 3);
        }
        // The notice is shown even when the slot was not written.
        game.addMenuItem("技能升级成功", (byte) 2, 3000);
        return;
      }
      case 1921: {
        // A 1921 packet rebuilds the entry's contents, reading each skill with mask 16 then mask
        // 3. It shares that list with game.dialog and sets gems to its size, or 0 when there is
        // none.
        int petId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        Equipment pet = MenuScreen.player.findQuest(petId);
        int count;
        if ((count = buffer[offset++] & 0xFF) > 0) {
          pet.contents = new ObjectList();
        }
        else {
          pet.contents = null;
        }
        for (; count > 0; count--) {
          Skill skill = new Skill();
          offset += skill.readFrom(buffer, offset, (byte) 16);
          offset += skill.readFrom(buffer, offset, (byte) 3);
          pet.contents.add(skill);
        }
        game.dialog = pet.contents;
        game.gems = game.dialog == null ? 0 : game.dialog.size;
        return;
      }
      case 1923:
        // Types 1923 and 1928 each replace one object with a freshly parsed one: the player's set
        // bonus and cursor2.
        MenuScreen.player.setBonus = new Chunk();
        MenuScreen.player.setBonus.parse(buffer, offset);
        return;
      case 1928:
        game.cursor2 = new Section();
        game.cursor2.readFrom(buffer, offset);
        return;
      case 1936: {
        // A 1936 packet starts with an optional latest record, then a 2-byte count of records, all
        // of kind 3.
        byte hasLatest = buffer[offset++];
        Record latest = new Record();
        Record newest = new Record();
        MenuScreen.player.recordsC = new ObjectList();
        if (hasLatest == 1) {
          latest.kind = 3;
          offset += latest.readFrom(buffer, offset);
          MenuScreen.player.recordsC.add(latest);
          newest = latest;
        }
        short count = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        for (; count > 0; count--) {
          Record mail = new Record();
          mail.kind = 3;
          offset += mail.readFrom(buffer, offset);
          // A record whose amount equals the newest one's is skipped, so the optional latest
          // record is not listed twice. When there is no latest record, newest is a new, unread
          // Record.
          if (newest.amount != mail.amount) {
            MenuScreen.player.recordsC.add(mail);
          }
        }
        return;
      }
      case 1938: {
        // A 1938 packet removes record kind 3 with the given id and calls decrementLevel(2) to
        // adjust the list page that showed it.
        int mailId = TextUtil.readInt(buffer, offset, 4);
        MenuScreen.player.removePanel(mailId, 3);
        game.decrementLevel(2);
        return;
      }
      default:
        break;
    }
  }

  /**
   * Handles packet types up to 1600 using the same header rules as handleActionPacket. The local
   * data is used only as the swap holder in case 1576.
   */
  private void handleServerPacket(int type, byte[] buffer) {
    int offset = 0;

    if (buffer[2] == 1) {
      offset = 6;
      this.slotKey = buffer[5];
    }
    else if (buffer[2] == 0) {
      offset = 7;
      if (TextUtil.readInt(buffer, 5, 2) != 0) {
        return;
      }
    }
    Item2 data = null;

    switch (type) {
      case 1010: {
        // A 1010 packet copies 8 bytes into MenuScreen.buffer, then reads the preferred kind into
        // swapIndex and a count of looks.
        MenuScreen.buffer = new byte[8];
        System.arraycopy(buffer, offset, MenuScreen.buffer, 0, 8);
        offset += 8;
        game.swapIndex = buffer[offset++] & 0xff;
        int len1 = buffer[offset++] & 0xFF;
        game.looks = new Meta[len1];
        for (int i = 0; i < len1; i++) {
          game.looks[i] = new Meta();
          offset += game.looks[i].readFrom(buffer, offset);
          // The look whose kind equals swapIndex is chosen.
          if (game.looks[i].kind == game.swapIndex) {
            game.look = game.looks[i];
          }
        }
        // The first look is used only when game.look is still null after the scan, so an earlier
        // selection survives a packet without a match.
        if ((game.look == null) && (game.looks != null) &&
            (game.looks.length != 0)) {
          game.look = game.looks[0];
        }
        game.activeMode = 51;
        return;
      }
      case 1012: {
        // A 1012 packet stores the timer and then saves the token and default name as UTF-16 bytes
        // in the "login" record store.
        game.animTimer = TextUtil.readInt(buffer, offset, 4);

        byte[] data2 = TextUtil.encodeUtf16(TextUtil.encodeUtf8(MenuScreen.token), 0, -1);
        byte[] b0 = TextUtil.encodeUtf16(TextUtil.encodeUtf8(MenuScreen.defaultName), 0, -1);
        RecordStore store = null;
        try {
          store = RecordStore.openRecordStore("login", true);

          // Record ids start at 1, so an empty store first gets the 8-byte header as record 1.
          // Token and name are added as records 2 and 3 on first save and overwritten after that.
          if (store.getNumRecords() == 0) {
            store.addRecord(TextUtil.buildRecordHeader(), 0, 8);
          }
          if (store.getNumRecords() == 1) {
            store.addRecord(data2, 0, data2.length);
            store.addRecord(b0, 0, b0.length);
          }
          else {
            store.setRecord(2, data2, 0, data2.length);
            store.setRecord(3, b0, 0, b0.length);
          }
          store.closeRecordStore();
        }
        catch (Exception ex) {
          // Any store failure is swallowed after a best-effort close, so a failed save never stops
          // the login.
          if (store != null) {
            try {
              store.closeRecordStore();
            }
            catch (Exception ex2) {
            }
          }
        }

        // The value of the SMS service centre property is compared with the cached one. A missing
        // property is treated as an empty string.
        String str = TextUtil.readProperty("wireless.messaging.sms.smsc");
        if (str == null) {
          str = "";
        }
        // Cached login data is reset when the name changed, the stamp is older than 432000000 ms
        // (5 days at 86400000 ms per day), the stamp lies in the future, or the property differs
        // from the cached value.
        if ((!MenuScreen.defaultName.equals(TextUtil.cachedName)) ||
            (MenuScreen.clockMillis > TextUtil.timeStampB + 432000000L) ||
            (TextUtil.timeStampB > MenuScreen.clockMillis) ||
            (!TextUtil.cachedSecret.equals(str))) {
          TextUtil.formatVersion = 1;
          TextUtil.cachedName = MenuScreen.defaultName;
          TextUtil.timeStampB = TextUtil.currentTimeMillis();
        }
        return;
      }
      case 1013: {
        int len1 = buffer[offset++] & 0xFF;
        // A 1013 packet sets the token and default name from two length-prefixed UTF-16 strings.
        MenuScreen.token = TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        len1 = buffer[offset++] & 0xFF;
        MenuScreen.defaultName = TextUtil.decodeUtf16(buffer, offset, len1);
        return;
      }
      case 1016: {
        // A 1016 packet takes the new name from the packet and the token from game.lastText,
        // closes the screen, then saves both exactly as 1012 does.
        int len1 = buffer[offset++] & 0xFF;
        MenuScreen.defaultName = TextUtil.decodeUtf16(buffer, offset, len1);
        MenuScreen.token = game.lastText;
        game.returnToPrevious();
        byte[] data2 = TextUtil.encodeUtf16(TextUtil.encodeUtf8(MenuScreen.token), 0, -1);
        byte[] b0 = TextUtil.encodeUtf16(TextUtil.encodeUtf8(MenuScreen.defaultName), 0, -1);
        RecordStore store = null;
        try {
          store = RecordStore.openRecordStore("login", true);
          if (store.getNumRecords() == 0) {
            store.addRecord(TextUtil.buildRecordHeader(), 0, 8);
          }
          if (store.getNumRecords() == 1) {
            store.addRecord(data2, 0, data2.length);
            store.addRecord(b0, 0, b0.length);
          }
          else {
            store.setRecord(2, data2, 0, data2.length);
            store.setRecord(3, b0, 0, b0.length);
          }
          store.closeRecordStore();
        }
        catch (Exception ex) {
          if (store != null) {
            try {
              store.closeRecordStore();
            }
            catch (Exception ex2) {
            }
          }
        }
        return;
      }
      case 1018: {
        int len1 = buffer[offset++] & 0xFF;
        // A 1018 packet gives a count of 6-byte host entries: four address bytes joined by dots,
        // then a big-endian 2-byte port after a colon. For example, port bytes 0x1F and 0x90 give
        // 8080.
        String[] addresses = new String[len1];
        for (int i = 0; i < len1; ++i) {
          addresses[i] = Integer.toString(buffer[offset++] & 0xFF) + '.';
          addresses[i] += Integer.toString(buffer[offset++] & 0xFF) + '.';
          addresses[i] += Integer.toString(buffer[offset++] & 0xFF) + '.';
          addresses[i] += Integer.toString(buffer[offset++] & 0xFF) + ':';
          addresses[i] += Integer.toString(((buffer[offset++] & 0xFF) << 8) + (buffer[offset++] & 0xFF));
        }
        PacketConnection.proxyHosts = addresses;
        // proxyIndex is reset to -1 so the next connection starts from the new list, and the list
        // is saved.
        PacketConnection.proxyIndex = -1;
        TextUtil.saveSettings();
        return;
      }
      case 1023:
        return;
      case 1093:
        game.switchScreen(5);
        return;
      case 1102:
        return;
      case 1302:
        // A 1302 packet carries a count of chat messages; each readFrom returns its length and
        // each message goes to onEvent.
        for (int num = buffer[offset++] & 0xFF; num > 0; num--) {
          ChatMessage message = new ChatMessage();
          offset += message.readFrom(buffer, offset);
          game.onEvent(message);
        }
        return;
      case 1303: {
        // A 1303 notice carries a display type, a 2-byte code and a text with a 2-byte length. One
        // fixed text is dropped without being shown or acted on.
        game.cursorY = buffer[offset++];
        game.flagBits = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        int usn = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        game.placeholder = TextUtil.decodeUtf16(buffer, offset, usn);
        if (game.placeholder.equals("任务状态不满足")) {
          return;
        }
        game.addMenuItem(game.placeholder, (byte) game.cursorY, 0);
        // Code 5203 outside phase 1003 goes to screen 12. Otherwise the current screen decides: 39
        // goes back, 40 goes to 12 and shuts down the connection and poll thread, and 42 resets
        // the game and adds the notice again.
        if ((game.flagBits == 5203) && (MenuScreen.phase != 1003)) {
          game.requestScreen(12);
          game.activeMode = 0;
        }
        else if (MenuScreen.treeRoot.nodeKey == 39) {
          game.returnToPrevious();
          game.activeMode = 0;
          game.animTime = 0L;
        }
        else if (MenuScreen.treeRoot.nodeKey == 40) {
          game.requestScreen(12);
          game.activeMode = 0;
          game.animTime = 0L;
          MenuScreen.network.shutdown();
          MenuScreen.network = null;
          PacketConnection.pollThread = null;
        }
        else if (MenuScreen.treeRoot.nodeKey == 42) {
          game.resetGame();
          game.addMenuItem(game.placeholder, (byte) game.cursorY, 0);
        }
        return;
      }
      case 1404:
        // Types 1404, 1408, 1410, 1411 and 1415 update parts of the active group, which must
        // already exist.
        MenuScreen.player.activeGroup.readStats(buffer, offset);
        return;
      case 1405:
        // A 1405 packet creates the group if needed and reads it. An enabled group opens screen
        // 1134 with a reset cursor, unless that screen is already shown.
        if (MenuScreen.player.activeGroup == null) {
          MenuScreen.player.activeGroup = new Group(MenuScreen.player);
        }
        MenuScreen.player.activeGroup.readFrom(buffer, offset);
        if (MenuScreen.player.activeGroup.enabled && MenuScreen.phase != 1134) {
          game.cursor3 = 0;
          game.dirty2 = false;
          game.switchScreen(1134);
          return;
        }
        // A disabled group clears its slots, passing true only when all four show flags are set.
        // It then drops the group, resets any pending action and returns to screen 1100.
        if (!MenuScreen.player.activeGroup.enabled) {
          MenuScreen.player.activeGroup.clearSlots(MenuScreen.player.activeGroup.showHealth && MenuScreen.player.activeGroup.showMana &&
                         MenuScreen.player.activeGroup.showBuff && MenuScreen.player.activeGroup.showDebuff);
          MenuScreen.player.activeGroup = null;
          if (game.actionType != 0) {
            game.resetPending();
          }
          game.requestScreen(1100);
        }
        return;
      case 1408:
        MenuScreen.player.activeGroup.readItemA(buffer, offset);
        return;
      case 1410:
        MenuScreen.player.activeGroup.readSlotB(buffer, offset);
        return;
      case 1411:
        MenuScreen.player.activeGroup.readCount(buffer, offset);
        return;
      case 1415:
        MenuScreen.player.activeGroup.readFlags(buffer, offset);
        return;
      case 1500:
        // A 1500 packet has a big-endian 2-byte count of 4-byte record ids, each removed from
        // RmsCache.
        for (int len3 = ((buffer[offset++] & 0xFF) << 8) + (buffer[offset++] & 0xFF); len3 > 0; len3--) {
          RmsCache.removeRecord(TextUtil.readInt(buffer, offset, 4));
          offset += 4;
        }
        return;
      case 1502:
        // A 1502 packet stores everything after the header as one record.
        RmsCache.putRecord(buffer, offset, buffer.length - offset, false);
        return;
      case 1503: {
        // A 1503 map entry resets state, then reads the font id, size, 2-byte map pack id into
        // posX, map name, region id, a skipped name, world id, another skipped name and the start
        // position.
        game.resetAll();
        game.lastPicked = -1;
        game.fontId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        game.sizeValue = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        game.posX = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        int len1 = buffer[offset++] & 0xFF;
        TileMap.mapName = TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        TileMap.currentRegionId = buffer[offset++] & 0xFF;
        len1 = buffer[offset++] & 0xFF;
        TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        TileMap.currentWorldId = buffer[offset++] & 0xFF;
        len1 = buffer[offset++] & 0xFF;
        TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        short x = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        short y = (short) TextUtil.readInt(buffer, offset, 2);
        MenuScreen.player.setPosition(x, y, (byte) 0, MenuScreen.player.getDirection());
        MenuScreen.player.region = MenuScreen.player.findRegion();
        // A full map load runs when the pack id is nonzero and differs from the last one seen in
        // animFrame, and either no map data is loaded or the loaded pack differs. It clears
        // prefetch and headers, sets mode 20 and requests screen 10.
        if ((game.posX != 0) && (game.animFrame != game.posX) && ((MenuScreen.mapData != null &&
            TileMap.packSize != game.posX) || MenuScreen.mapData == null)) {
          RmsCache.clearPrefetch();
          MenuScreen.player.clearHeaders();
          game.activeMode = 20;
          game.applyPendingScreen();
          game.requestScreen(10);
        }
        else if ((MenuScreen.treeRoot.nodeKey != 10) && (MenuScreen.treeRoot.nodeKey != 7) &&
            (MenuScreen.treeRoot.nodeKey != 8) && (MenuScreen.treeRoot.nodeKey != 6) &&
            (MenuScreen.mapData != null && TileMap.packSize == game.posX)) {
          TileMap.packSize = game.posX;
          buffer = MenuScreen.network.buildEmptyPacket(1504);
          MenuScreen.network.storePendingRequest(0, buffer[5], buffer, 60000);
        }
        // The pack id is kept in animFrame so the next 1503 can tell whether the map changed.
        game.animFrame = game.posX;
        game.propertyId = game.fontId;
        return;
      }
      case 1511: {
        // A 1511 packet has a count of sprite updates, each a mask byte, a 4-byte id and a block
        // whose length readUpdate returns.
        int count = buffer[offset++] & 0xFF;
        while (--count >= 0) {
          byte mask = buffer[offset++];
          int offsetNpc = TextUtil.readInt(buffer, offset, 4);
          offset += 4;
          Actor npc = MenuScreen.cameraView.findSpriteById(offsetNpc);
          if (npc == null) {
            npc = new Actor(null, offsetNpc, (short) -1, (short) -1,
                                (byte) 18, (byte) 0, (byte) 1,
                                (byte) 1);
            offset += npc.readUpdate(buffer, offset, mask);
            // A new sprite is inserted into the view only when bit 0x10 of its state flags is
            // clear and its name is known; otherwise a 1639 request is built for it unless it is
            // blocked.
            if ((npc.stateFlags & 0x10) == 0 && npc.name != null) {
              MenuScreen.cameraView.insertSprite(npc);
            }
            else if (!npc.blocked) {
              MenuScreen.network.buildIntPacket(1639, npc.id);
            }
          }
          else {
            offset += npc.readUpdate(buffer, offset, mask);
          }
          // The minimap entry for the sprite, if any, follows its name and position.
          Sorter mapItem = MenuScreen.mapData.findEntityById(npc.id);
          if (mapItem != null) {
            mapItem.zoneName = npc.name;
            mapItem.x = npc.posX;
            mapItem.y = npc.posY;
          }
          // A blocked sprite leaves the minimap and loses its path and effects. If it was the
          // player's target, a new target is searched within 300 of the player and the old target
          // and path are cleared.
          if (npc.blocked) {
            if (mapItem != null) {
              MenuScreen.mapData.removeEntityByKey(npc.id);
            }
            if (npc.id == MenuScreen.player.currentTarget) {
              MenuScreen.player.currentTarget = MenuScreen.cameraView.findTargetId(new int[] {
                               MenuScreen.player.currentTarget}, 300, MenuScreen.player.posX, MenuScreen.player.posY, true);
              if (MenuScreen.player.autoMode) {
                MenuScreen.player.selectTarget();
              }
              MenuScreen.player.clearTarget();
              MenuScreen.player.resetPath(false);
              MenuScreen.player.path = null;
            }
            npc.resetPath(true);
            npc.clearAllEffects();
            // A dead sprite gets the death effect.
            if (npc.dead) {
              short[] range2 = new short[1];
              range2[0] = (short) Actor.deathEffect;
              int pid2 = (int) (MenuScreen.clockMillis & 0xfffffffL);
              npc.addEffects(range2, 2, false, pid2, 0);
            }
            // The sprite is hidden while cursorMode is positive or it still has hp, and is
            // otherwise marked dead.
            if ((MenuScreen.cursorMode > 0) || (npc.hp != 0)) {
              npc.hidden = true;
            }
            else {
              npc.dead = true;
            }
          }
        }
        return;
      }
      case 1512:
        // A 1512 packet sets the player's hp and maxHp from two 4-byte values.
        MenuScreen.player.hp = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        MenuScreen.player.maxHp = TextUtil.readInt(buffer, offset, 4);
        return;
      case 1513:
        return;
      case 1517: {
        // A 1517 packet sets the combat flag and shows a notice only on a change: for 2000 ms, at
        // three quarters of the screen height, with colour 16777215 (0xFFFFFF).
        boolean oldFight = MenuScreen.player.inCombat;
        MenuScreen.player.inCombat = buffer[offset++] == 1;
        if ((!oldFight) && MenuScreen.player.inCombat) {
          game.addMenuItemFull("进入战斗", (byte) 42,
                               2000, 0,
                               MenuScreen.screenHeight * 3 / 4, 16777215);
        }
        else if ((oldFight) && (!MenuScreen.player.inCombat)) {
          game.addMenuItemFull("脱离战斗", (byte) 42, 2000,
                          0, MenuScreen.screenHeight * 3 / 4, 16777215);
        }
        // Entering combat turns on autoMode; leaving combat turns it off at the end.
        if ((MenuScreen.player.inCombat) && (!oldFight)) {
          MenuScreen.player.autoMode = true;
        }
        // The target list is emptied every time and refilled from the packet only while in combat.
        // The first target is selected only on the packet that starts combat.
        MenuScreen.player.pendingTargets.clear();
        if (MenuScreen.player.inCombat) {
          for (int count = buffer[offset++] & 0xFF; count > 0; count--) {
            int objId = TextUtil.readInt(buffer, offset, 4);
            offset += 4;
            MenuScreen.player.pendingTargets.add(new Integer(objId));
          }
          if ((MenuScreen.player.inCombat) && (!oldFight) && (MenuScreen.player.pendingTargets.size > 0)) {
            MenuScreen.player.selectTarget();
          }
          return;
        }
        MenuScreen.player.autoMode = false;
        return;
      }
      case 1518: {
        // A 1518 packet reads the entity list into map data, echoes the key byte in a 1525 request
        // and sets exitRequested3.
        byte key = buffer[offset++];
        MenuScreen.mapData.readEntities(buffer, offset);
        MenuScreen.network.buildBytePacket(1525, key);
        MenuScreen.exitRequested3 = true;
        return;
      }
      case 1520: {
        // A 1520 packet updates one quest, found by its 2-byte id. An unknown id builds a new
        // quest, or reuses applyTarget when it has that id.
        int questId = TextUtil.readInt(buffer, offset, 2);
        int index = MenuScreen.player.findModifierIndex(questId);
        if (index == -1) {
          Quest newQuest = new Quest(MenuScreen.player);
          if ((game.applyTarget != null) && (game.applyTarget.id == questId)) {
            newQuest = game.applyTarget;
          }
          newQuest.parse(buffer, offset);
          // Accepted quests in state 1 or 3 are inserted by scanning back from the end while the
          // new quest is prioritized over the entry before it. This keeps questInfos ordered
          // without a full sort.
          if ((newQuest.state == 1) || (newQuest.state == 3)) {
            int pos;
            for (pos = MenuScreen.player.questInfos.size;
                 pos != 0 && newQuest.isPrioritized((Quest) MenuScreen.player.questInfos.items[pos - 1]); pos--) {}
            MenuScreen.player.questInfos.insert(newQuest, pos);
            ChatMessage message = new ChatMessage();
            message.setMessage("接受任务：" + newQuest.title,
                                   (byte) 9, 0, (byte) 0, null, null);
            game.onEvent(message);
            MenuScreen.player.removeSkip(newQuest.id);

            // A state 3 quest whose goal zone is the player's current map zone opens the timed
            // 1120 screen at once.
            if (newQuest.state == 3) {
              Sorter mapItem = MenuScreen.mapData.findEntityById(MenuScreen.player.id);
              if ((mapItem != null) && (mapItem.zoneId == newQuest.goal)) {
                game.pushScreenTimed(1120, 1100);
              }
            }
            return;
          }
          else if ((newQuest.state == 2) || (newQuest.state == 6)) {
            // For state 2 or 6, the reward sprite is created. If none was created, or the player
            // is auto-targeting it, the timed 1120 screen opens and the quest is kept in
            // applyTarget for reuse.
            Actor npc = MenuScreen.cameraView.createSprite(newQuest.rewardId);
            if ((npc == null) || ((MenuScreen.player.currentTarget == npc.id) &&
                MenuScreen.player.hasAutoTarget())) {
              game.pushScreenTimed(1120, 1100);
              game.applyTarget = newQuest;
            }
            return;
          }
          return;
        }
        // A known quest is re-parsed, removed and inserted again with the same priority scan, so a
        // state change can move it.
        Quest quest = (Quest) MenuScreen.player.questInfos.items[index];
        quest.parse(buffer, offset);
        MenuScreen.player.questInfos.removeAt(index);
        int pos;
        for (pos = MenuScreen.player.questInfos.size;
             pos > 0 && quest.isPrioritized((Quest) MenuScreen.player.questInfos.items[pos - 1]); pos--) {}
        MenuScreen.player.questInfos.insert(quest, pos);
        byte goal;
        // A changed step of a quest that is not finished shows "step text progress/target". For
        // example, 3 of 10 shows "text 3/10".
        if ((goal = quest.changedIndex) >= 0 && quest.state != 4) {
          String str = TextUtil.decodeUtf16(quest.stepData[goal], 0, -1) + " ";
          game.addMenuItem(str + quest.progress[goal] + "/" +
                               quest.stepValues[goal], (byte) 38, 0);
        }
        // State 4 announces completion and removes the quest's modifier.
        if (quest.state == 4) {
          ChatMessage message = new ChatMessage();
          message.setMessage("完成任务：" + quest.title, (byte) 9, 0,
                                 (byte) 0, null, null);
          game.onEvent(message);
          MenuScreen.player.removeModifier(quest.id);
        }
        return;
      }
      case 1524:
        return;
      case 1527:
        // A 1527 zone load that fails is reported, sets mode 22 and switches to screen 6 instead
        // of leaving a half-loaded map.
        try {
          MenuScreen.mapData.readZones(buffer, offset);
        }
        catch (Exception ex2) {
          TextUtil.reportEvent(10000, ex2.toString());
          game.activeMode = 22;
          game.switchScreen(6);
        }
        return;
      case 1528: {
        // A 1528 HUD dialog skips 3 bytes and reads a flag byte. Bit 2 adds an option list, bit 8
        // adds attachments and bit 4 adds a back action.
        HudElement dialog = new HudElement();
        offset++;
        offset++;
        offset++;
        dialog.stateFlag = buffer[offset++];
        int len1 = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        if (game.placeholder != null) {
          game.placeholder = null;
        }
        dialog.text = TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        // The display time byte is in seconds and is stored in milliseconds. For example, 5
        // becomes 5000.
        dialog.count = (buffer[offset++] & 0xFF) * 1000;
        dialog.lastDraw = MenuScreen.clockMillis;
        dialog.subType = buffer[offset++];
        dialog.iconId = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        len1 = buffer[offset++] & 0xFF;
        if (len1 != 0) {
          dialog.data = new byte[len1];
          System.arraycopy(buffer, offset, dialog.data, 0, len1);
          offset += len1;
        }
        // The align byte sets the option count: 1 gives none, 2 gives two, 3 and 4 give one, and 5
        // reads the count from the next byte.
        if ((dialog.stateFlag & 2) != 0) {
          dialog.align = buffer[offset++];
          if (dialog.align == 1) {
            dialog.state = 0;
          }
          if (dialog.align == 2) {
            dialog.state = 2;
          }
          else if ((dialog.align == 3) || (dialog.align == 4)) {
            dialog.state = 1;
          }
          else if (dialog.align == 5) {
            dialog.state = buffer[offset++];
          }
          if (dialog.state > 0) {
            dialog.options = new String[dialog.state];
            dialog.extra = new byte[dialog.state];
            for (int i = 0; i < dialog.state; i++) {
              len1 = buffer[offset++] & 0xFF;
              dialog.options[i] = TextUtil.decodeUtf16(buffer, offset, len1);
              offset += len1;
              dialog.extra[i] = buffer[offset++];
              // An option whose trailing byte is 0 locks the dialog.
              if (dialog.extra[i] == 0) {
                dialog.locked = true;
              }
            }
          }
        }
        byte attachmentCount;
        // Attachments are filled from the last index down. Each one's length is the payload length
        // found by extractPayload one byte in, plus that leading byte; for example, a 6-byte
        // payload copies 7 bytes.
        if (((dialog.stateFlag & 8) != 0) && ((attachmentCount = buffer[offset++]) > 0)) {
          dialog.matrix = new byte[attachmentCount][];
          for (int counter = attachmentCount; --counter >= 0; ) {
            byte[] array = null;
            ObjectList ds = new ObjectList();
            MenuScreen.extractPayload(buffer, offset + 1, ds, true, 0);
            if (ds.size > 0) {
              array = (byte[]) ds.items[0];
            }
            len1 = array.length + 1;
            dialog.matrix[counter] = new byte[len1];
            System.arraycopy(buffer, offset, dialog.matrix[counter], 0, len1);
            offset += len1;
          }
        }
        // With bit 4, tag 1 skips 4 bytes and reads a 4-byte value; any other tag skips one byte
        // and reads a byte as the new state.
        if ((dialog.stateFlag & 4) != 0) {
          dialog.backAction = buffer[offset++];
          dialog.tag = buffer[offset++];
          len1 = buffer[offset++] & 0xFF;
          TextUtil.decodeUtf16(buffer, offset, len1);
          offset += len1;
          if (dialog.tag == 1) {
            offset += 4;
            dialog.value = TextUtil.readInt(buffer, offset, 4);
          }
          else {
            offset++;
            dialog.newState = buffer[offset];
          }
        }
        dialog.visible = false;
        // The dialog is dropped while a player exists and maxChars is below 62. Otherwise it is
        // queued in listB.
        if ((MenuScreen.player != null) && (MenuScreen.maxChars < 62)) {
          return;
        }
        dialog.lastDraw = MenuScreen.clockMillis;
        MenuScreen.listB.add(dialog);
        return;
      }
      case 1531: {
        // A 1531 packet builds the party: a 4-byte leader id and one skipped byte. A zero leader
        // changes nothing.
        int leaderId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        offset++;
        if (leaderId != 0) {
          int count = buffer[offset++] & 0xFF;
          while (count > 0) {
            int objId = TextUtil.readInt(buffer, offset, 4);
            offset += 4;
            Actor obj = MenuScreen.cameraView.findSpriteById(objId);
            if (obj == null) {
              obj = MenuScreen.cameraView.createSprite(objId);
            }
            offset += obj.readUpdate(buffer, offset, (byte) 2);
            offset += obj.readUpdate(buffer, offset, (byte) 32);
            obj.hp = TextUtil.readInt(buffer, offset, 4);
            offset += 4;
            obj.maxHp = TextUtil.readInt(buffer, offset, 4);
            offset += 4;
            // Each member id is added to resultStats only if not already present, so repeated
            // packets do not duplicate members.
            if (HeroUnit.indexOf(objId, MenuScreen.player.resultStats, MenuScreen.player.extraCount) == -1) {
              MenuScreen.player.resultStats[MenuScreen.player.extraCount++] = objId;
            }
            --count;
            // Join messages are shown only while status bit 4 is clear. The bit is set after the
            // loop, so once a party exists later full lists add members silently.
            if ((MenuScreen.player.status & 4) == 0) {
              ChatMessage message = new ChatMessage();
              message.setMessage(obj.name + "加入队伍！", (byte) 4, 0, (byte) 0, null, null);
              game.onEvent(message);
            }
          }
          MenuScreen.player.extraValue = leaderId;
          MenuScreen.player.status |= 4;
        }
        return;
      }
      case 1532: {
        // A 1532 packet adds one member with the same update masks and hp fields as 1531, always
        // announcing the join.
        int objId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        Actor obj = MenuScreen.cameraView.findSpriteById(objId);
        if (obj == null) {
          obj = MenuScreen.cameraView.createSprite(objId);
        }
        offset += obj.readUpdate(buffer, offset, (byte) 2);
        offset += obj.readUpdate(buffer, offset, (byte) 32);
        obj.hp = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        obj.maxHp = TextUtil.readInt(buffer, offset, 4);
        if (HeroUnit.indexOf(objId, MenuScreen.player.resultStats, MenuScreen.player.extraCount) == -1) {
          MenuScreen.player.resultStats[MenuScreen.player.extraCount++] = objId;
        }
        ChatMessage message = new ChatMessage();
        message.setMessage(obj.name + "加入队伍！", (byte) 4, 0, (byte) 0, null, null);
        game.onEvent(message);
        return;
      }
      case 1533: {
        // A 1533 packet removes one member: its index is found among the first four, later ids
        // shift down and the last used entry is zeroed. For example, removing 8 from [7, 8, 9]
        // gives [7, 9, 0].
        int objId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        int i;
        for (i = 0; MenuScreen.player.resultStats[i] != objId && i < 4; i++) {}
        for (; i < MenuScreen.player.extraCount && i < 4; i++) {
          MenuScreen.player.resultStats[i] = MenuScreen.player.resultStats[i + 1];
        }
        MenuScreen.player.resultStats[--MenuScreen.player.extraCount] = 0;
        // A trailing byte of 1 means the party ended: status bit 4 is cleared with mask 0xfb and
        // every remaining member id is zeroed.
        if (buffer[offset] == 1) {
          MenuScreen.player.status &= 0xfb;
          while (MenuScreen.player.extraCount > 0) {
            MenuScreen.player.resultStats[--MenuScreen.player.extraCount] = 0;
          }
        }
        Actor obj = MenuScreen.cameraView.findSpriteById(objId);
        if (obj != null) {
          ChatMessage message = new ChatMessage();
          message.setMessage(obj.name + "离开队伍！", (byte) 4, 0, (byte) 0, null, null);
          game.onEvent(message);
        }
        return;
      }
      case 1534:
        // A 1534 packet replaces the leader id alone.
        MenuScreen.player.extraValue = TextUtil.readInt(buffer, offset, 4);
        return;
      case 1540: {
        // A 1540 packet sets the locked flag of a record in box 1, or failing that box 2. The
        // record is then removed and added again so it moves to its new place.
        int itemIndx = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        int index = MenuScreen.player.findPanelIndex(itemIndx, 1);
        if (index != -1) {
          MenuScreen.player.recordsA[index].locked = (buffer[offset] == 1);
          Record mail = MenuScreen.player.removePanel(itemIndx, 1);
          MenuScreen.player.addPanel(mail, 1);
          return;
        }
        index = MenuScreen.player.findPanelIndex(itemIndx, 2);
        if (index != -1) {
          MenuScreen.player.recordsB[index].locked = (buffer[offset] == 1);
          Record mail = MenuScreen.player.removePanel(itemIndx, 2);
          MenuScreen.player.addPanel(mail, 2);
        }
        return;
      }
      case 1542: {
        // A 1542 packet removes the record from the box named by the type byte, clears its text
        // and adjusts page type minus one.
        int itemIndx = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        byte typeInfo = buffer[offset];
        MenuScreen.player.removePanel(itemIndx, typeInfo).clearText();
        game.decrementLevel(typeInfo - 1);
        return;
      }
      case 1544: {
        // A 1544 packet rebuilds one box as an empty ring: front 0 and back at the capacity minus
        // one. It then adds a 2-byte count of records tagged with that box.
        byte box = buffer[offset++];
        if (box == 1) {
          MenuScreen.player.recordsA = new Record[HeroUnit.clipCapacity];
          MenuScreen.player.recordsAFront = 0;
          MenuScreen.player.recordsABack = HeroUnit.clipCapacity - 1;
        }
        else {
          MenuScreen.player.recordsB = new Record[HeroUnit.clipCapacity];
          MenuScreen.player.recordsBFront = 0;
          MenuScreen.player.recordsBBack = HeroUnit.panelCapacity - 1;
        }
        short sysSize3 = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        while (sysSize3 > 0) {
          Record mail = new Record();
          mail.kind = box;
          offset += mail.readFrom(buffer, offset);
          MenuScreen.player.addPanel(mail, mail.kind);
          sysSize3--;
        }
        return;
      }
      case 1547: {
        // A 1547 packet adds one record to the box named by its own kind field.
        Record mail = new Record();
        mail.readFrom(buffer, offset);
        MenuScreen.player.addPanel(mail, mail.kind);
        return;
      }
      case 1549:
        MenuScreen.player.readObjectives(buffer, offset);
        return;
      case 1551: {
        // A 1551 packet updates an objective, or appends a new one, from its 4-byte id,
        // remembering whether it was already complete.
        int entryId = TextUtil.readInt(buffer, offset, 4);
        int index = MenuScreen.player.indexOfObjective(entryId);
        boolean wasCompleted = false;
        DataRecord entry;
        if (index != -1) {
          entry = (DataRecord) MenuScreen.player.objectives.items[index];
          wasCompleted = entry.complete;
        }
        else {
          entry = new DataRecord();
          MenuScreen.player.addObjective(entry);
        }
        entry.deserialize(buffer, offset, -1);
        // An objective that has just been completed lowers unlockedCount. Any update that leaves
        // it incomplete raises the count, and the first one raises an alert and starts the pending
        // save timer.
        if (!wasCompleted && entry.complete) {
          MenuScreen.player.unlockedCount--;
          return;
        }
        if (!entry.complete) {
          MenuScreen.player.unlockedCount++;
          if (!game.pendingSave) {
            MenuScreen.player.alertShown = true;
            game.pendingSave = true;
            game.lastTime = MenuScreen.clockMillis;
          }
        }
        return;
      }
      case 1555: {
        // A 1555 packet removes a count of objective ids. On screen 1138 each removal also adjusts
        // the shown page.
        int count = buffer[offset++] & 0xFF;
        while (count > 0) {
          int objId = TextUtil.readInt(buffer, offset, 4);
          offset += 4;
          boolean removed = MenuScreen.player.removeObjective(objId);
          if (removed && MenuScreen.phase == 1138) {
            game.decrementLevel(game.pageIndex3);
          }
          count--;
        }
        return;
      }
      case 1563:
        readTradeItems(buffer, offset);
        return;
      case 1565:
        // A 1565 packet fills the selected item with mask 28 properties. Subtype 2 adds mask 32
        // and subtype 18 adds mask 64, and the item is then marked linked.
        if (game.selectedItem == null) {
          game.selectedItem = new Item2();
        }
        offset += game.selectedItem.readProperties(buffer, offset, (byte) 28, 0);
        if (game.selectedItem.subType == 2) {
          offset += game.selectedItem.readProperties(buffer, offset, (byte) 32, 0);
        }
        if (game.selectedItem.subType == 18) {
          game.selectedItem.readProperties(buffer, offset, (byte) 64, 0);
        }
        game.selectedItem.linked = true;
        return;
      case 1570: {
        // A 1570 packet sets one bag cell's count. A nonzero count with a presence byte replaces
        // the item with a new one; a zero count empties the cell.
        byte bag = buffer[offset++];
        MenuScreen.player.gridTypes[bag] = buffer[offset++];
        byte slot = buffer[offset++];
        short count = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        short gained = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        if (count != 0) {
          if (buffer[offset++] != 0) {
            MenuScreen.player.itemGrid[bag][slot] = new Item2();
            MenuScreen.player.itemGrid[bag][slot].readProperties(buffer, offset, (byte) 4, 0);
          }
          MenuScreen.player.itemGrid[bag][slot].count = count;
          MenuScreen.player.itemGrid[bag][slot].slot = slot;
        }
        else if (MenuScreen.player.itemGrid[bag][slot] != null) {
          MenuScreen.player.itemGrid[bag][slot].count = 0;
          MenuScreen.player.itemGrid[bag][slot] = null;
          // After emptying a cell, when attachCount is set, successCount becomes the total of
          // every stack with that uid in the target's bag. For example, stacks of 5 and 3 give 8.
          // The last such stack becomes the target if there is none.
          if (game.attachCount != 0) {
            int total = 0;
            Item2 stack = null;
            int stackBag = game.targetItem != null ? game.targetItem.type - 1 : bag;
            for (int i = 0; i < MenuScreen.player.itemGrid[stackBag].length; i++) {
              if (MenuScreen.player.itemGrid[stackBag][i] != null && MenuScreen.player.itemGrid[stackBag][i].uid == game.attachCount) {
                stack = MenuScreen.player.itemGrid[stackBag][i];
                total += MenuScreen.player.itemGrid[stackBag][i].count;
              }
            }
            game.successCount = total;
            if (game.targetItem == null || game.targetItem.count == 0) {
              game.targetItem = stack;
            }
          }
        }
        if (MenuScreen.player.shortcuts != null) {
          MenuScreen.player.rebuildSlots();
        }
        // Gains are announced as "name*gain" except on screens 1149 and 1150.
        if (gained > 0 && MenuScreen.phase != 1149 && MenuScreen.phase != 1150) {
          game.addMenuItem(MenuScreen.player.itemGrid[bag][slot].name + "*" + gained, (byte) 36, 0);
        }
        MenuScreen.player.refreshSlots();
        return;
      }
      case 1574: {
        // A 1574 packet swaps an item between bag 0 and an equipment slot. The bound flag is set
        // on the equipped item.
        MenuScreen.player.gridTypes[0] = buffer[offset++];
        int bagSlot = buffer[offset++] & 0xFF;
        MenuScreen.player.currentGroup = buffer[offset++];
        int equipSlot = buffer[offset++] & 0xFF;
        boolean bound = buffer[offset++] != 0;
        Item2 previous = MenuScreen.player.itemSlots[equipSlot];
        MenuScreen.player.itemSlots[equipSlot] = MenuScreen.player.itemGrid[0][bagSlot];
        MenuScreen.player.itemGrid[0][bagSlot] = previous;
        if (MenuScreen.player.itemGrid[0][bagSlot] != null) {
          MenuScreen.player.itemGrid[0][bagSlot].slot = bagSlot;
        }
        // Frame data is applied when an item was equipped and bytes remain. Slots up to 8, other
        // than 6 and 7, have their frame cleared when they end up empty.
        if (MenuScreen.player.itemSlots[equipSlot] != null && offset < buffer.length) {
          MenuScreen.player.itemSlots[equipSlot].slot = equipSlot;
          MenuScreen.player.applyFrameData((byte) equipSlot, buffer, offset);
        }
        else if (equipSlot <= 8 && equipSlot != 6 && equipSlot != 7) {
          MenuScreen.player.applyFrameData((byte) equipSlot, (byte[]) null, 0);
        }
        if (MenuScreen.player.itemSlots[equipSlot] != null) {
          MenuScreen.player.itemSlots[equipSlot].bound = bound;
          MenuScreen.player.itemSlots[equipSlot].slot = equipSlot;
        }
        // A maxChars of 48 advances to 49 on the first equipment change.
        if (MenuScreen.maxChars == 48) {
          MenuScreen.maxChars = 49;
        }
        MenuScreen.player.refreshSlots();
        ChatMessage message = new ChatMessage();
        message.setMessage("更换装备成功", (byte) 9, 0, (byte) 0, null, null);
        game.onEvent(message);
        return;
      }
      case 1576: {
        // A 1576 packet moves an item within one bag, swapping when the target cell is occupied
        // and renumbering both items. A move to the same cell does nothing and shows no message.
        byte bag = buffer[offset++];
        MenuScreen.player.gridTypes[bag] = buffer[offset++];
        int from = buffer[offset++] & 0xFF;
        int to = buffer[offset] & 0xFF;
        if (to != from) {
          if (MenuScreen.player.itemGrid[bag][to] != null) {
            data = MenuScreen.player.itemGrid[bag][to];
          }
          MenuScreen.player.itemGrid[bag][to] = MenuScreen.player.itemGrid[bag][from];
          if (data != null) {
            MenuScreen.player.itemGrid[bag][from] = data;
            MenuScreen.player.itemGrid[bag][from].slot = from;
          }
          else {
            MenuScreen.player.itemGrid[bag][from] = null;
          }
          if (MenuScreen.player.itemGrid[bag][to] != null) {
            MenuScreen.player.itemGrid[bag][to].slot = to;
          }
          if (MenuScreen.player.shortcuts != null) {
            MenuScreen.player.rebuildSlots();
          }
          ChatMessage message = new ChatMessage();
          message.setMessage("物品移动成功", (byte) 9, 0, (byte) 0, null, null);
          game.onEvent(message);
        }
        return;
      }
      case 1579:
        MenuScreen.player.readGrids(buffer, offset, 1);
        return;
      case 1580:
        MenuScreen.player.readSlotsFull(buffer, offset);
        return;
      case 1582: {
        // A 1582 packet stores an 8-byte stamp. A non-negative 8-byte amount is shown as a
        // floating value 50 pixels above the screen centre.
        MenuScreen.player.attrStamp = TextUtil.readLong(buffer, offset, 8);
        offset += 8;
        long renown = TextUtil.readLong(buffer, offset, 8);
        if (renown >= 0L) {
          MenuScreen.player.addAction(renown, (byte) 100, MenuScreen.centerX, MenuScreen.centerY - 50, 0, (byte) 1);
        }
        return;
      }
      case 1583:
        MenuScreen.player.readCurrency(buffer, offset);
        return;
      case 1584:
        MenuScreen.player.readStats(buffer, offset);
        return;
      case 1585:
        MenuScreen.player.readState(buffer, offset, (byte) 1);
        return;
      case 1589:
        MenuScreen.player.readState(buffer, offset, (byte) 4);
        return;
      case 1593: {
        // A 1593 packet refreshes the selected member's data with mask 3, and mask 4 if it is
        // usable, only when its owner id matches.
        int id2 = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        if ((game.selectedMember != null) &&
            (game.selectedMember.ownerId == id2)) {
          offset += game.selectedMember.readFrom(buffer, offset, (byte) 3);
          if (game.selectedMember.usable) {
            game.selectedMember.readFrom(buffer, offset, (byte) 4);
          }
        }
        return;
      }
      case 1597: {
        // A 1597 packet lists skills for sale. Each entry is a 4-byte id, a mask 1 body and a
        // 2-byte length of extra bytes that are skipped.
        game.chatTarget = TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        int len1 = buffer[offset++] & 0xFF;
        game.caption = TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        int count = buffer[offset++] & 0xFF;
        game.gems = count;
        game.dialog = new ObjectList();
        for (; count > 0; count--) {
          boolean show = true;
          int skillId = TextUtil.readInt(buffer, offset, 4);
          offset += 4;
          Skill skill = new Skill();
          offset += skill.readFrom(buffer, offset, (byte) 1);
          skill.ownerId = skillId;
          int extra = TextUtil.readInt(buffer, offset, 2);
          offset += 2;
          if (extra != 0) {
            offset += extra;
          }
          Skill known;
          // A skill whose group the player already has at the same or a higher tier is hidden, so
          // gems counts only the shown ones.
          if ((known = MenuScreen.player.findActionAny(skill.group)) != null && known.tier >= skill.tier) {
            show = false;
          }
          if (show) {
            game.dialog.add(skill);
          }
        }
        game.gems = game.dialog.size;
        return;
      }
      case 1599: {
        // A 1599 packet adds a learned skill. After its body comes a 2-byte marker id whose
        // HeaderBlock is reused or appended to ranges, and that block's tail value becomes the
        // stack limit.
        Skill skill = new Skill();
        skill.ownerId = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        skill.hasIcon = buffer[offset++] != 0;
        int next = offset + skill.readFrom(buffer, offset, (byte) 1);
        int infoId = TextUtil.readInt(buffer, next, 2);
        HeaderBlock info = MenuScreen.player.findMarker(infoId);
        if (info == null) {
          info = new HeaderBlock();
          MenuScreen.player.ranges.add(info);
        }
        int end = next + info.parse(buffer, next);
        skill.stackLimit = (short) info.tailValue;
        // Only skills with an icon flag are stored. Usable ones read their mask 4 part from the
        // end of the header block.
        if (skill.hasIcon) {
          if (skill.usable) {
            skill.readFrom(buffer, end, (byte) 4);
          }
          // Icon type 2 is stored in typeTwoSkills by extra type. Types 1 and 3 go to their lists
          // by group. In each list an existing skill is replaced only by a higher tier.
          if (skill.iconTypeByte != 1 && skill.iconTypeByte != 3) {
            if (skill.iconTypeByte == 2) {
              Skill known = MenuScreen.player.findReadAction(skill.extraType);
              if (known == null) {
                MenuScreen.player.typeTwoSkills.add(skill);
              }
              else if (known.tier < skill.tier) {
                MenuScreen.player.typeTwoSkills.removeObject(known);
                MenuScreen.player.typeTwoSkills.add(skill);
              }
            }
          }
          else {
            Skill known = MenuScreen.player.findActionAny(skill.group);
            ObjectList list = null;
            if (skill.iconTypeByte == 1) {
              list = MenuScreen.player.typeOneSkills;
            }
            else if (skill.iconTypeByte == 3) {
              list = MenuScreen.player.typeThreeSkills;
            }
            if (known == null) {
              list.add(skill);
            }
            else if (known.tier < skill.tier) {
              list.removeObject(known);
              list.add(skill);
            }
          }
          // Mode 1 shortcuts that point at the same group are switched to the new skill.
          for (int i = 0; i < MenuScreen.player.shortcuts.length; i++) {
            SelectionCursor shortcut = MenuScreen.player.shortcuts[i];
            if (shortcut != null && shortcut.mode == 1 && shortcut.item.group == skill.group) {
              shortcut.selectItem(skill);
            }
          }
        }
        if (skill.name != null) {
          game.addMenuItem("习得" + skill.name, (byte) 2, 0);
        }
        return;
      }
      default:
        break;
    }
  }

  /**
   * Reads six lists one after another, each a count byte followed by entries of a value byte, a
   * length byte and UTF-16 text. Each pair of arrays is replaced only when its count is nonzero.
   */
  private static void readOptionLists(byte[] buffer, int offset) {
    int len = buffer[offset++] & 0xFF;
    if (len != 0) {
      MenuScreen.imageData = new byte[len];
      MenuScreen.textTable = new String[len];
    }
    for (int i = 0; i < len; i++) {
      MenuScreen.imageData[i] = buffer[offset++];
      int len1 = buffer[offset++] & 0xFF;
      MenuScreen.textTable[i] = TextUtil.decodeUtf16(buffer, offset, len1);
      offset += len1;
    }

    len = buffer[offset++] & 0xFF;
    if (len != 0) {
      MenuScreen.iconData = new byte[len];
      MenuScreen.canvasTexts = new String[len];
    }
    for (int i = 0; i < len; i++) {
      MenuScreen.iconData[i] = buffer[offset++];
      int len1 = buffer[offset++] & 0xFF;
      MenuScreen.canvasTexts[i] = TextUtil.decodeUtf16(buffer, offset, len1);
      offset += len1;
    }

    len = buffer[offset++] & 0xFF;
    if (len != 0) {
      MenuScreen.threadData = new byte[len];
      MenuScreen.indexNames = new String[len];
    }
    for (int i = 0; i < len; i++) {
      MenuScreen.threadData[i] = buffer[offset++];
      int len1 = buffer[offset++];
      MenuScreen.indexNames[i] = TextUtil.decodeUtf16(buffer, offset, len1);
      offset += len1;
    }

    len = buffer[offset++] & 0xFF;
    if (len != 0) {
      MenuScreen.closeData = new byte[len];
      MenuScreen.countNames = new String[len];
    }
    for (int i = 0; i < len; i++) {
      MenuScreen.closeData[i] = buffer[offset++];
      int len1 = buffer[offset++];
      MenuScreen.countNames[i] = TextUtil.decodeUtf16(buffer, offset, len1);
      offset += len1;
    }

    len = buffer[offset++] & 0xFF;
    if (len != 0) {
      MenuScreen.cachedData = new byte[len];
      MenuScreen.menuTexts = new String[len];
    }
    for (int i = 0; i < len; i++) {
      MenuScreen.cachedData[i] = buffer[offset++];
      int len1 = buffer[offset++];
      MenuScreen.menuTexts[i] = TextUtil.decodeUtf16(buffer, offset, len1);
      offset += len1;
    }

    len = buffer[offset++] & 0xFF;
    if (len != 0) {
      MenuScreen.iconBytes = new byte[len];
      MenuScreen.itemNames2 = new String[len];
    }
    for (int i = 0; i < len; i++) {
      MenuScreen.iconBytes[i] = buffer[offset++];
      int len1 = buffer[offset++];
      MenuScreen.itemNames2[i] = TextUtil.decodeUtf16(buffer, offset, len1);
      offset += len1;
    }
  }

  /**
   * Reads a trade list: target id, caption, border style, fade mode and a count of items. Each
   * item has a 4-byte button id, mask 4 and mask 8 properties around a skipped byte, and a 4-byte
   * sell price.
   */
  private void readTradeItems(byte[] buffer, int offset) {
    game.targetId = TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    int len1 = buffer[offset++];
    game.caption = TextUtil.decodeUtf16(buffer, offset, len1);
    offset += len1;
    MenuScreen.borderStyle = buffer[offset++];
    game.fadeMode = buffer[offset++];
    int num2 = buffer[offset++];
    game.itemList = new Item2[num2];
    game.buttonIds = new int[num2];
    for (int i = 0; i < num2; ++i) {
      game.itemList[i] = new Item2();
      game.buttonIds[i] = TextUtil.readInt(buffer, offset, 4);
      offset += 4;
      offset += game.itemList[i].readProperties(buffer, offset, (byte) 4, 0);
      offset++;
      offset += game.itemList[i].readProperties(buffer, offset, (byte) 8, 0);
      game.itemList[i].sellPrice = TextUtil.readInt(buffer, offset, 4);
      offset += 4;
      // Four bytes after the price are skipped. A bound byte and an extra type follow, and types 2
      // and 3 carry 6 more skipped bytes.
      offset += 2;
      offset += 2;
      game.itemList[i].bound = (buffer[offset++] != 0);
      byte extraType = buffer[offset++];
      if (extraType == 2) {
        offset += 6;
      }
      else if (extraType == 3) {
        offset += 6;
      }
    }
  }

  /**
   * Reads a shop list: target id, caption and a count of entries, each a 2-byte code, a
   * length-prefixed label and a 4-byte weight, so 7 bytes plus the label.
   */
  private void readShopEntries(byte[] buffer, int offset) {
    game.targetId = TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    int len1 = buffer[offset++];
    game.caption = TextUtil.decodeUtf16(buffer, offset, len1);
    offset += len1;
    int count = buffer[offset++];
    game.objects = new LabeledCode[count];
    for (int i = 0; i < count; i++) {
      game.objects[i] = new LabeledCode();
      game.objects[i].code = (short) TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      len1 = buffer[offset++] & 0xFF;
      game.objects[i].label = TextUtil.decodeUtf16(buffer, offset, len1);
      offset += len1;
      game.objects[i].weight = TextUtil.readInt(buffer, offset, 4);
      offset += 4;
    }
  }

  /**
   * Reads option groups into four lists kept index-aligned. A group with no members adds null to
   * the last two, so index i always refers to the same group.
   */
  private void readOptionGroups(byte[] buffer, int offset) {
    game.attrCache = new ObjectList();
    game.copyFlags = new ObjectList();
    game.listC = new ObjectList();
    game.copyMembers = new ObjectList();
    int indx = buffer[offset++] & 0xFF;
    while (indx > 0) {
      // The fixed header is 13 bytes and its last byte gives the extra length. For example, a
      // value of 5 copies 18 bytes.
      int len = buffer[offset + 12] & 0xFF;
      byte[] b0 = new byte[13 + len];
      System.arraycopy(buffer, offset, b0, 0, b0.length);
      offset += b0.length;
      game.attrCache.add(b0);
      byte[] b1 = new byte[4];
      System.arraycopy(buffer, offset, b1, 0, b1.length);
      offset += b1.length;
      game.copyFlags.add(b1);
      // The fourth of the next 4 bytes is the member count. Each member is a 4-byte id and a
      // length-prefixed name.
      len = b1[3] & 0xFF;
      if (len > 0) {
        int[] i0 = new int[len];
        String[] s0 = new String[len];
        for (int i = 0; i < len; ++i) {
          i0[i] = TextUtil.readInt(buffer, offset, 4);
          offset += 4;
          int len1 = buffer[offset++] & 0xFF;
          s0[i] = TextUtil.decodeUtf16(buffer, offset, len1);
          offset += len1;
        }
        game.listC.add(i0);
        game.copyMembers.add(s0);
      }
      else {
        game.listC.add(null);
        game.copyMembers.add(null);
      }
      --indx;
    }
  }

  /**
   * Reads recipe categories: target id, caption and layout kind, then a count of categories, each
   * with a kind byte and its recipes.
   */
  private void readRecipes(byte[] buffer, int offset) {
    game.targetId = TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    int len = buffer[offset++];
    game.caption = TextUtil.decodeUtf16(buffer, offset, len);
    offset += len;
    game.menuKind = buffer[offset++];
    if (game.menuKind == 1) {
      // Layout kind 1 is a grid. The width left is the screen width minus 30 and three glyph
      // widths; each cell is two frame-46 widths plus 5. For example, 240 - 30 - 36 = 174 and 174
      // / 37 = 4 columns.
      int len1 = MenuScreen.screenWidth - 20 - 10 - TextUtil.textWidth("宽") * 3;
      int len2 = (MenuScreen.fonts.frames[46].getWidth() << 1) + 5;
      game.columns = (byte) (len1 / len2);
      game.maxScroll = 0;
      game.rowOffsets = null;
    }
    len = buffer[offset++] & 0xFF;
    if (len > 0) {
      game.categories = new EntryGroup[len];
      game.rowOffsets = new byte[len];
    }
    int startIndex = -1;
    for (int i = 0; i < len; i++) {
      game.categories[i] = new EntryGroup();
      game.categories[i].kind = buffer[offset++];
      // The category matching mapped type 4 is remembered so it can be moved to the front.
      if (game.categories[i].kind == MenuScreen.getMappedTypeB(4)) {
        startIndex = i;
      }
      int len1 = buffer[offset++] & 0xFF;
      if (len1 > 0) {
        if (game.menuKind == 1) {
          // In the grid layout each category takes its recipe count rounded up to whole rows. For
          // example, 10 recipes in 4 columns take 9/4+1 = 3 rows, and rowOffsets stores where each
          // category starts.
          int len3 = (len1 - 1) / game.columns + 1;
          game.rowOffsets[i] = game.maxScroll;
          game.maxScroll += len3;
        }
        game.categories[i].count = len1;
        game.categories[i].entries = new ItemBundle[len1];
      }
      for (int j = 0; j < len1; j++) {
        game.categories[i].entries[j] = new ItemBundle();
        ItemBundle recipe = game.categories[i].entries[j];
        // Each recipe has a 2-byte kind, a 4-byte amount, a mask 4 head item and a count of
        // ingredients, each a 2-byte count followed by mask 4 properties. memberCounts starts at
        // zero.
        recipe.kind = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        recipe.amount = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        recipe.head = new Item2();
        offset += recipe.head.readProperties(buffer, offset, (byte) 4, 0);
        int len3 = buffer[offset++] & 0xFF;
        recipe.members = new Item2[len3];
        recipe.memberIds = new int[len3];
        recipe.memberCounts = new int[len3];
        for (int y = 0; y < len3; ++y) {
          recipe.members[y] = new Item2();
          recipe.members[y].count = (short) TextUtil.readInt(buffer, offset, 2);
          offset += 2;
          offset += recipe.members[y].readProperties(buffer, offset, (byte) 4, 0);
        }
      }
    }
    // the preferred category is moved to the front
    if (startIndex > 0) {
      EntryGroup first = game.categories[0];
      game.categories[0] = game.categories[startIndex];
      game.categories[startIndex] = first;
    }
  }

  /**
   * Reads one storage cell: bag, its flag byte, cell index, 2-byte count and 2 skipped bytes. A
   * nonzero count keeps the existing item object and reads properties only when the presence byte
   * is 1.
   */
  private static void readStorageSlot(byte[] buffer, int offset) {
    int bag = buffer[offset++] & 0xFF;
    MenuScreen.player.gridFlags[bag] = buffer[offset++];
    int id = buffer[offset++] & 0xFF;
    short count = (short) TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    offset += 2;
    if (count != 0) {
      if (MenuScreen.player.gridBackup[bag][id] == null) {
        MenuScreen.player.gridBackup[bag][id] = new Item2();
      }
      MenuScreen.player.gridBackup[bag][id].count = count;
      boolean hasItem = buffer[offset++] == 1;
      if (hasItem) {
        MenuScreen.player.gridBackup[bag][id].readProperties(buffer, offset, (byte) 4, 0);
      }
    }
    else {
      MenuScreen.player.gridBackup[bag][id] = null;
    }
  }

  /**
   * Moves a storage item. The packet's bag byte only sets gridFlags; the swap itself works on the
   * bag at game.pageIndex3.
   */
  private void moveStorageItem(byte[] buffer, int offset) {
    Item2 temp = null;
    int sid = buffer[offset++];
    MenuScreen.player.gridFlags[sid] = buffer[offset++];
    int oldIndex = buffer[offset++] & 0xFF;
    int newIndex = buffer[offset] & 0xFF;
    if (oldIndex == newIndex) {
      return;
    }
    // An occupied target is swapped back into the source cell. An empty target leaves the source
    // cell null.
    if (MenuScreen.player.gridBackup[game.pageIndex3][newIndex] != null) {
      temp = MenuScreen.player.gridBackup[game.pageIndex3][newIndex];
    }
    MenuScreen.player.gridBackup[game.pageIndex3][newIndex] = MenuScreen.player.gridBackup[game.pageIndex3][oldIndex];
    if (temp != null) {
      MenuScreen.player.gridBackup[game.pageIndex3][oldIndex] = temp;
    }
    else {
      MenuScreen.player.gridBackup[game.pageIndex3][oldIndex] = null;
    }
  }

  /**
   * Applies a craft result: a count of (4-byte material uid, saved count) pairs. Each is stored in
   * memberCounts for that ingredient and appended to the craft text.
   */
  private void readCraftResult(byte[] buffer, int offset, ItemBundle gift) {
    int len = buffer[offset++] & 0xFF;
    game.craftText = "恭喜你！成功获得该物品！\n";
    if (len != 0) {
      game.craftText += "节省材料：";
    }
    for (int i = 0; i < len; i++) {
      int save = TextUtil.readInt(buffer, offset, 4);
      offset += 4;
      int sc = buffer[offset++] & 0xFF;
      for (int j = 0; j < gift.members.length; j++) {
        if (gift.members[j].uid != save) {
          continue;
        }
        gift.memberCounts[j] = sc;
        game.craftText += gift.members[j].name + sc + "个 ";
        break;
      }
    }
    // Crafting is marked done with the current time, and the crafted item's name is shown as a
    // notice.
    game.crafting = false;
    game.craftDone = true;
    game.craftTimer = MenuScreen.clockMillis;
    game.addMenuItem(gift.head.name, (byte) 36, 0);
    // Each ingredient's held amount drops by its required count minus the amount saved. For
    // example, needing 5 and saving 2 removes 3. Ingredients not named in the packet keep their
    // earlier saved value.
    for (int i = 0; i < gift.members.length; i++) {
      gift.memberIds[i] -= gift.members[i].count - gift.memberCounts[i];
    }
  }

  /**
   * Reads a count and a list of 2-byte tip ids, then picks a random starting tip from 0 to the
   * last index.
   */
  private void readTipIds(byte[] buffer, int offset) {
    game.count = buffer[offset++] & 0xFF;
    int len1 = buffer[offset++] & 0xFF;
    if (len1 > 0) {
      game.cardFaces = new short[len1];
      for (int i = 0; i < len1; ++i) {
        game.cardFaces[i] = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
      }
      game.frameIndex = TextUtil.randomInt(0, game.cardFaces.length - 1);
    }
  }

  /**
   * Reads one page of posts: a 1-byte page index, a 2-byte total and a count of entries, each an
   * icon id, a byte, a name and a 4-byte limit.
   */
  private void readPostList(byte[] buffer, int offset) {
    game.pageIndex2 = buffer[offset++] & 0xFF;
    game.totalPages = TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    if (game.totalPages == 0) {
      game.visibleRows = 1;
    }
    else {
      game.visibleRows = (byte) ((game.totalPages - 1) / game.visibleRows2 + 1);
    }
    int len = buffer[offset++] & 0xFF;
    game.dataReady = true;
    if (len <= 0) {
      return;
    }
    // The description array is created empty. readPostContent fills one entry at a time later.
    game.iconIds = new short[len];
    game.byteData = new byte[len];
    game.cardNames = new String[len];
    game.cardLimits = new int[len];
    game.cardDescriptions = new String[len];
    for (int i = 0; i < len; ++i) {
      game.iconIds[i] = (short) TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      game.byteData[i] = buffer[offset++];
      int len1 = buffer[offset++] & 0xFF;
      game.cardNames[i] = TextUtil.decodeUtf16(buffer, offset, len1);
      offset += len1;
      game.cardLimits[i] = TextUtil.readInt(buffer, offset, 4);
      offset += 4;
    }
  }

  /**
   * Applies name tags to a known sprite. A count of 0 clears its lines and, for the player, zeroes
   * the cooldowns.
   */
  private static void readNameTags(byte[] buffer, int offset) {
    int obj2 = TextUtil.readInt(buffer, offset, 4);
    offset += 4;
    Actor npc = MenuScreen.cameraView.findSpriteById(obj2);
    if (npc == null) {
      return;
    }

    int id = buffer[offset++] & 0xFF;
    // A nonzero count allocates three lines and six colour ints, two per line, and three cooldown
    // values for the player.
    if (id > 0) {
      npc.lines = new String[3];
      npc.lineColors = new int[6];
      if (obj2 == MenuScreen.player.id) {
        MenuScreen.player.cooldowns = new short[3];
      }
    }
    else {
      npc.lines = null;
      npc.lineColors = null;
      if (obj2 == MenuScreen.player.id) {
        for (int prop = 0; prop < MenuScreen.player.cooldowns.length; prop++) {
          MenuScreen.player.cooldowns[prop] = 0;
        }
      }
    }
    while (id > 0) {
      byte prop = buffer[offset++];
      int value = TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      if (obj2 == MenuScreen.player.id) {
        // For the player the 2-byte value is kept as that line's cooldown.
        MenuScreen.player.cooldowns[prop - 1] = (short) value;
      }
      int len = buffer[offset++] & 0xFF;
      String name = TextUtil.decodeUtf16(buffer, offset, len);
      offset += len;
      // Colour and border go to lineColors; Actor.drawNameLabel applies the defaults for -1.
      npc.lineColors[prop - 1 << 1] = TextUtil.readInt(buffer, offset, 4);
      offset += 4;
      npc.lineColors[(prop - 1 << 1) + 1] = TextUtil.readInt(buffer, offset, 4);
      offset += 4;
      npc.lines[prop - 1] = name;
      id--;
    }
    // On screen 1131 the player's cooldowns are copied into cooldownTimers, or the timers are
    // cleared when there are no cooldowns.
    if (MenuScreen.phase == 1131 && obj2 == MenuScreen.player.id) {
      if (MenuScreen.player.cooldowns == null) {
        MenuScreen.player.cooldownTimers = null;
      }
      else {
        MenuScreen.player.cooldownTimers = new short[MenuScreen.player.cooldowns.length];
        System.arraycopy(MenuScreen.player.cooldowns, 0, MenuScreen.player.cooldownTimers, 0, MenuScreen.player.cooldowns.length);
      }
    }
  }

  /**
   * Reads one post body: it skips 3 bytes and a length-prefixed name, then reads text with a
   * 2-byte length.
   */
  private void readPostContent(byte[] buffer, int offset) {
    offset += 2;
    offset++;
    int len = buffer[offset++] & 0xFF;
    TextUtil.decodeUtf16(buffer, offset, len);
    offset += len;
    len = TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    String content = TextUtil.decodeUtf16(buffer, offset, len);
    // The body goes to the row of the selected entry within the current page, its rank modulo the
    // page size. For example, rank 23 with 5 by 4 rows goes to index 3.
    game.cardDescriptions[MenuScreen.treeRoot.firstChild.rank % (game.pageSize2 * game.visibleRows2)] = content;
  }

  /**
   * Applies a count of (setting type, value) pairs. Types 0, 1 and 3 are reduced to 0 or 1, and
   * type 10 is the unsigned value times 100, so 255 gives 25500.
   */
  private static void readSettings(byte[] buffer, int offset) {
    int len1 = buffer[offset++] & 0xFF;
    boolean isUserUpdate = false;
    for (; len1 > 0; len1--) {
      int type = buffer[offset++] & 0xFF;
      // Settings are saved only if a type other than 9 was present.
      if (type != 9) {
        isUserUpdate = true;
      }
      byte val0 = buffer[offset++];
      switch (type) {
        case 0:
          TextUtil.receiveOff = (byte) (val0 == 0 ? 0 : 1);
          break;
        case 1:
          TextUtil.vibrationLevel = (byte) (val0 == 0 ? 0 : 1);
          break;
        case 2:
          TextUtil.playerLevel = val0;
          break;
        case 3:
          TextUtil.lives = (byte) (val0 == 0 ? 0 : 1);
          break;
        case 4:
          TextUtil.fontIndex = val0;
          break;
        case 6:
          TextUtil.cacheLimit = val0;
          break;
        case 7:
          TextUtil.musicVolume = val0;
          break;
        case 8:
          TextUtil.soundVolume = val0;
          break;
        case 10:
          TextUtil.jadeMoney = (short) ((val0 & 0xFF) * 100);
          break;
        default:
          break;
      }

      // On screen 1209 each template at the same position selects the option whose payload equals
      // the value, or option 0 when none does, and mirrors that in classSelection.
      if ((MenuScreen.phase == 1209) && (MenuScreen.classTemplates != null)) {
        for (int i = 0; i < MenuScreen.classTemplates.length; i++) {
          if (MenuScreen.classTemplates[i].position == type) {
            DataBlock struct = MenuScreen.classTemplates[i];
            int k;
            for (k = 0; k < struct.mode; k++) {
              if (val0 == struct.payload[k]) {
                break;
              }
            }
            struct.depth = (byte) (k < struct.mode ? k : 0);
            MenuScreen.classSelection[i] = MenuScreen.classTemplates[i].depth;
          }
        }
      }
    }
    if (isUserUpdate) {
      TextUtil.saveSettings();
    }
  }

  /**
   * Reads a paged record list. Variant 1 has an extra mail type byte after the info text, and then
   * one skipped byte precedes the page fields in all variants.
   */
  private void readRecordList(byte[] buffer, int offset, int type) {
    game.subType = buffer[offset++];
    int len1 = buffer[offset++] & 0xFF;
    game.infoText = TextUtil.decodeUtf16(buffer, offset, len1);
    offset += len1;
    if (type == 1) {
      game.mailType = buffer[offset++] & 0xFF;
    }
    len1 = buffer[offset++] & 0xFF;
    game.moreText = TextUtil.decodeUtf16(buffer, offset, len1);
    offset += len1;
    len1 = buffer[offset++] & 0xFF;
    game.caption2 = TextUtil.decodeUtf16(buffer, offset, len1);
    offset += len1;
    offset += 1;
    game.pageIndex2 = TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    game.totalPages = TextUtil.readInt(buffer, offset, 4);
    offset += 4;
    if (game.totalPages == 0) {
      game.visibleRows = 1;
    }
    else {
      game.visibleRows = (byte) ((game.totalPages - 1) / game.visibleRows2 + 1);
    }
    int indx = buffer[offset++] & 0xFF;
    game.dataReady = true;
    if (indx <= 0) {
      return;
    }
    // The three variants lay out each entry differently. All start with a 4-byte id and a name and
    // end with an 8-byte value, and each fills only its own arrays.
    if (type == 1) {
      game.indexMap = new int[indx];
      game.nameList = new String[indx];
      game.byteValues1 = new byte[indx];
      game.byteValues2 = new byte[indx];
      game.flagsC = new byte[indx];
      game.flagsD = new byte[indx];
      game.byteFlags = new byte[indx];
      game.longValues = new long[indx];
      for (int i = 0; i < indx; i++) {
        game.indexMap[i] = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        len1 = buffer[offset++] & 0xFF;
        game.nameList[i] = TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        game.byteValues1[i] = buffer[offset++];
        game.byteValues2[i] = buffer[offset++];
        game.flagsC[i] = buffer[offset++];
        game.flagsD[i] = buffer[offset++];
        game.byteFlags[i] = buffer[offset++];
        game.longValues[i] = TextUtil.readLong(buffer, offset, 8);
        offset += 8;
      }
    }
    else if (type == 2) {
      game.indexMap = new int[indx];
      game.nameList = new String[indx];
      game.byteValues1 = new byte[indx];
      game.flagsD = new byte[indx];
      game.shortValues1 = new short[indx];
      game.memberMax = new short[indx];
      game.longValues = new long[indx];
      for (int i = 0; i < indx; i++) {
        game.indexMap[i] = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        len1 = buffer[offset++] & 0xFF;
        game.nameList[i] = TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        game.flagsD[i] = buffer[offset++];
        game.byteValues1[i] = buffer[offset++];
        game.shortValues1[i] = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        game.memberMax[i] = (short) TextUtil.readInt(buffer, offset, 2);
        offset += 2;
        game.longValues[i] = TextUtil.readLong(buffer, offset, 8);
        offset += 8;
      }
    }
    else if (type == 3) {
      game.indexMap = new int[indx];
      game.nameList = new String[indx];
      game.intValues = new int[indx];
      game.ownerNames = new String[indx];
      game.flagsD = new byte[indx];
      game.byteValues3 = new byte[indx];
      game.longValues = new long[indx];
      for (int i = 0; i < indx; i++) {
        game.indexMap[i] = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        len1 = buffer[offset++] & 0xFF;
        game.nameList[i] = TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        game.intValues[i] = TextUtil.readInt(buffer, offset, 4);
        offset += 4;
        len1 = buffer[offset++] & 0xFF;
        game.ownerNames[i] = TextUtil.decodeUtf16(buffer, offset, len1);
        offset += len1;
        game.flagsD[i] = buffer[offset++];
        game.byteValues3[i] = buffer[offset++];
        game.longValues[i] = TextUtil.readLong(buffer, offset, 8);
        offset += 8;
      }
    }
  }

  /**
   * Reads a page of shop skills. Each is a mask 17 body and a 2-byte marker id whose HeaderBlock
   * is reused or appended, and that block's tail value becomes the stack limit.
   */
  private void readSkillShop(byte[] buffer, int offset) {
    game.pageIndex2 = TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    game.totalPages = TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    if (game.totalPages == 0) {
      game.visibleRows = 1;
    }
    else {
      game.visibleRows = (byte) ((game.totalPages - 1) / game.visibleRows2 + 1);
    }
    int indx = buffer[offset++] & 0xFF;
    game.dataReady = true;
    if (indx <= 0) {
      return;
    }
    game.currentList = new ObjectList();
    for (; indx > 0; indx--) {
      Skill raw = new Skill();
      int next = offset + raw.readFrom(buffer, offset, (byte) 17);
      int index = TextUtil.readInt(buffer, next, 2);
      HeaderBlock src = MenuScreen.player.findMarker(index);
      if (src == null) {
        src = new HeaderBlock();
        MenuScreen.player.ranges.add(src);
      }
      offset = next + src.parse(buffer, next);
      raw.stackLimit = (short) src.tailValue;
      // One byte is skipped after the marker block; usable skills then read a mask 4 part.
      ++offset;
      if (raw.usable) {
        offset += raw.readFrom(buffer, offset, (byte) 4);
      }
      game.currentList.add(raw);

      // A skill is flagged as having an icon when memberLevels has an entry for its owner id.
      if (game.memberLevels.get(new Integer(raw.ownerId)) != null) {
        raw.hasIcon = true;
      }
      else {
        raw.hasIcon = false;
      }
    }
  }

  /**
   * Reads a 2-byte count of (2-byte group, 2-byte limit) pairs and sets the stack limit of each
   * skill the player has. Unknown groups are skipped.
   */
  private static void updateSkillLevels(byte[] buffer, int offset) {
    int indx = TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    while (indx > 0) {
      int index = TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      short value = (short) TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      Skill raw = MenuScreen.player.findActionAny(index);
      if (raw != null) {
        raw.stackLimit = value;
      }
      indx--;
    }
  }

  /**
   * Reads the settings form: it skips 2 bytes, reads the title, reads the template count and then
   * skips 16 bytes. A count of 0 keeps the old templates.
   */
  private static void readSettingOptions(byte[] buffer, int offset) {
    offset += 2;
    int len = buffer[offset++] & 0xFF;
    MenuScreen.title = TextUtil.decodeUtf16(buffer, offset, len);
    offset += len;
    len = buffer[offset++] & 0xFF;
    offset += 16;
    if (len <= 0) {
      return;
    }
    MenuScreen.classTemplates = new DataBlock[len];
    for (int i = 0; i < len; ++i) {
      MenuScreen.classTemplates[i] = new DataBlock();
      int nameLen = buffer[offset++] & 0xFF;
      MenuScreen.classTemplates[i].label = TextUtil.decodeUtf16(buffer, offset, nameLen);
      offset += nameLen;
      MenuScreen.classTemplates[i].flags = buffer[offset++];
      MenuScreen.classTemplates[i].position = buffer[offset++];
      MenuScreen.classTemplates[i].rank = buffer[offset++];
      int group = MenuScreen.classTemplates[i].flags;
      // options flagged with bit 0 take their current value from the local settings
      if ((group & 1) == 1) {
        switch (MenuScreen.classTemplates[i].position) {
          case 1:
            MenuScreen.classTemplates[i].rank = TextUtil.musicVolume;
            break;
          case 2:
            MenuScreen.classTemplates[i].rank = TextUtil.soundVolume;
            break;
          case 3:
            // Position 3 shows 0 when vibration is supported and not turned off, and 1 otherwise.
            MenuScreen.classTemplates[i].rank = TextUtil.vibrationSupported != 0 && TextUtil.vibrationOff == 0 ? (byte) 0 : (byte) 1;
            break;
          case 4:
            MenuScreen.classTemplates[i].rank = TextUtil.screenBrightness;
            break;
          case 5:
            MenuScreen.classTemplates[i].rank = TextUtil.textSpeed;
            break;
          case 6:
            MenuScreen.classTemplates[i].rank = TextUtil.autoSave;
            break;
          default:
            break;
        }
      }
      // mode is the number of choices. depth becomes the index of the choice whose value equals
      // rank, and if several match the last one wins.
      MenuScreen.classTemplates[i].mode = buffer[offset++];
      if (MenuScreen.classTemplates[i].mode > 0) {
        MenuScreen.classTemplates[i].payload = new byte[MenuScreen.classTemplates[i].mode];
        MenuScreen.classTemplates[i].entryNames = new String[MenuScreen.classTemplates[i].mode];
        for (int j = 0; j < MenuScreen.classTemplates[i].mode; ++j) {
          MenuScreen.classTemplates[i].payload[j] = buffer[offset++];
          if (MenuScreen.classTemplates[i].rank == MenuScreen.classTemplates[i].payload[j]) {
            MenuScreen.classTemplates[i].depth = (byte) j;
          }
          int labelLen = buffer[offset++] & 0xFF;
          MenuScreen.classTemplates[i].entryNames[j] = TextUtil.decodeUtf16(buffer, offset, labelLen);
          offset += labelLen;
        }
      }
    }
  }

  /**
   * Builds the menu tree from an 8-byte stamp and a 2-byte node count. Each node links to nodes
   * read earlier in either direction, so nodes may arrive in any order. A node whose parent never
   * arrives stays unattached.
   */
  public final void readMenuTree(byte[] buffer, int offset) {
    game.recordStamp = TextUtil.readLong(buffer, offset, 8);
    offset += 8;
    int len1 = TextUtil.readInt(buffer, offset, 2);
    offset += 2;
    ObjectList list = new ObjectList();
    while (len1 > 0) {
      TreeNode data = new TreeNode(game);
      data.nodeKey = (short) TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      data.parentId = (short) TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      int len = buffer[offset++] & 0xFF;
      data.title = TextUtil.decodeUtf16(buffer, offset, len);
      offset += len;
      // An order of 0 counts as 10. Orders below 10 prefix the title with the number, 10 prefixes
      // "0 ", and higher orders add nothing; for example, order 3 "Shop" becomes "3 Shop".
      data.order = buffer[offset++];
      if (data.order == 0) {
        data.order = 10;
      }
      if (data.order < 10) {
        data.title = data.order + " " + data.title;
      }
      else if (data.order == 10) {
        data.title = "0 " + data.title;
      }
      data.action = (short) TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      ObjectList tmp = new ObjectList();
      // The action's payload length comes from extractPayload, and the first extracted block
      // becomes the node's data.
      offset += MenuScreen.extractPayload(buffer, offset, tmp, false, data.action);
      if (tmp.size > 0) {
        data.data = (byte[]) tmp.items[0];
      }
      // link the new node with already read parents and children, keeping children sorted by order
      for (int i = 0; i < list.size; i++) {
        TreeNode tmp0 = (TreeNode) list.items[i];
        if (data.parentId == tmp0.nodeKey) {
          data.parent = tmp0;
          if (tmp0.children == null) {
            tmp0.children = new ObjectList();
          }
          // The scan goes from the end and inserts after the last child with a smaller order, so a
          // new node goes before existing nodes of equal order. For example, [1, 3, 3, 5] plus 3
          // gives [1, 3new, 3, 3, 5].
          for (int pos = tmp0.children.size; pos >= 0; pos--) {
            TreeNode tmp1 = null;
            if (pos > 0) {
              tmp1 = (TreeNode) tmp0.children.items[pos - 1];
            }
            if (tmp1 == null || tmp1.order < data.order) {
              tmp0.children.insert(data, pos);
              break;
            }
          }
        }
        if (tmp0.parentId == data.nodeKey) {
          tmp0.parent = data;
          if (data.children == null) {
            data.children = new ObjectList();
          }
          for (int pos = data.children.size; pos >= 0; pos--) {
            TreeNode tmp1 = null;
            if (pos > 0) {
              tmp1 = (TreeNode) data.children.items[pos - 1];
            }
            if (tmp1 == null || tmp1.order < tmp0.order) {
              data.children.insert(tmp0, pos);
              break;
            }
          }
        }
      }
      list.add(data);
      // Nodes 1 and 1000 are kept as the home and main screens.
      if (data.nodeKey == 1) {
        MenuScreen.homeScreen = data;
      }
      if (data.nodeKey == 1000) {
        MenuScreen.mainScreen = data;
      }
      len1--;
    }
  }

  /**
   * Reads a count of notices, each a 2-byte level, a name with a 1-byte length, a description with
   * a 2-byte length and an 8-byte price.
   */
  private void readNotices(byte[] buffer, int offset) {
    int len1 = buffer[offset++] & 0xFF;
    game.levels = new int[len1];
    game.names = new String[len1];
    game.descriptions = new String[len1];
    game.prices = new long[len1];
    for (int i = 0; i < len1; i++) {
      game.levels[i] = TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      int len = buffer[offset++] & 0xFF;
      game.names[i] = TextUtil.decodeUtf16(buffer, offset, len);
      offset += len;
      len = TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      game.descriptions[i] = TextUtil.decodeUtf16(buffer, offset, len);
      offset += len;
      game.prices[i] = TextUtil.readLong(buffer, offset, 8);
      offset += 8;
    }
  }

  /**
   * Reads activities: help text and sort mode, then entries of a 2-byte id, a name with a 1-byte
   * length, a description with a 2-byte length and five bytes for current and maximum level,
   * current and maximum count, and availability.
   */
  private void readActivities(byte[] buffer, int offset) {
    int len = buffer[offset++] & 0xFF;
    game.helpText = TextUtil.decodeUtf16(buffer, offset, len);
    offset += len;
    game.sortMode = buffer[offset++];
    len = buffer[offset++] & 0xFF;
    game.ids = new int[len];
    game.itemNames = new String[len];
    game.itemDescs = new String[len];
    game.levelCur = new byte[len];
    game.levelMax = new byte[len];
    game.countCur = new byte[len];
    game.countMax = new byte[len];
    game.availability = new byte[len];
    for (int i = 0; i < len; i++) {
      game.ids[i] = TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      int lean1 = buffer[offset++] & 0xFF;
      game.itemNames[i] = TextUtil.decodeUtf16(buffer, offset, lean1);
      offset += lean1;
      lean1 = TextUtil.readInt(buffer, offset, 2);
      offset += 2;
      game.itemDescs[i] = TextUtil.decodeUtf16(buffer, offset, lean1);
      offset += lean1;
      game.levelCur[i] = buffer[offset++];
      game.levelMax[i] = buffer[offset++];
      game.countCur[i] = buffer[offset++];
      game.countMax[i] = buffer[offset++];
      game.availability[i] = buffer[offset++];
    }
  }
}
