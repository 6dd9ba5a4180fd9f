package unnamed;

import javax.microedition.rms.RecordStore;

public final class PacketHandler {
  private Game game = null;
  private byte slotKey = 0;

  PacketHandler(Game game) {
    this.game = game;
  }

  public final void handlePacket(byte[] buffer) {
    int type = 0;
    try {
      int size;
      if ((size = Util.readInt(buffer, 0, 2)) > buffer.length) {
        return;
      }

      type = Util.readInt(buffer, 3, 2);

      if (type <= 1600) {
        handleServerPacket(type, buffer);
      } else {
        handleActionPacket(type, buffer);
      }
      int packetType = type;
      PacketHandler handler = this;
      if (!Game.closing || Game.screenId != 30) {
        return;
      }
      if (packetType == Game.dialogId) {
        if (packetType == 1615) {
          handler.game.pendingCharacter = null;
        }
        if (packetType == 1551) {
          ((PendingEntry) Game.player.entries.items[handler.game.selectedIndex]).flags |= 1;
        }
        if (packetType != 1503) {
          if (packetType == 1606) {
            handler.game.reset();
            handler.game.requestScreen(Game.dialogParam);
          } else {
            switch (Game.dialogParam) {
              case 0:
                break;
              default:
                if (packetType == 1520 && (Game.dialogParam2 == 1122 || Game.dialogParam2 == 1124)) {
                  handler.game.applyPendingScreen();
                  Game.player.finishQuest(Util.readInt(Game.cache2, 0, 2));
                  handler.game.returnToPrevious();
                  handler.game.applyPendingScreen();
                  if (Game.dialogParam2 == 1124) {
                    handler.game.returnToPrevious();
                  }
                } else {
                  handler.game.returnToPrevious();
                  handler.game.applyPendingScreen();
                  if (Game.dialogParam == 1143 || Game.dialogParam == 1229) {
                    handler.game.changeScreen(Game.dialogParam, Game.dialogFlag, 0, 0, 0, false, true, false);
                  } else if (packetType == 1662 && Game.player.auction != null && Game.player.auction.tabIds[0] == 100) {
                    handler.game.pushScreen(1231, Game.dialogFlag);
                  } else {
                    handler.game.pushScreen(Game.dialogParam, Game.dialogFlag);
                  }
                }
                break;
            }
          }
        }
        Game.dialogId = 0;
        Game.closing = false;
        Game.dialogFlag = false;
        handler.game.dialogPayload = null;
        IxviLix.game.returnToPrevious();
      } else {
        switch (packetType) {
          case 1303:
            Game.closing = false;
            Game.dialogId = 0;
            Game.dialogFlag = false;
            if (Game.dialogParam2 == 12) {
              handler.game.disconnect();
              handler.game.switchScreen(12);
            } else {
              handler.game.returnToPrevious();
            }
            break;
        }
      }
    }
    catch (Exception ex) {
      Util.log(100, type + ":" + Game.currentState.id +
                  ":" + Util.hexDump(buffer, 100) + ":" + ex.toString());
    }
  }

  private void handleActionPacket(int type, byte[] buffer) {
    int offset = 0;
    // header byte 2 tells whether the packet carries a slot key or a status code
    if (buffer[2] == 1) {
      offset = 6;
      this.slotKey = buffer[5];
    }
    else if (buffer[2] == 0) {
      offset = 7;
      if (Util.readInt(buffer, 5, 2) != 0) {
        return;
      }
    }
    switch (type) {
      case 1603: {
        switch (buffer[offset++]) {
          case 1: {
            int slot;
            if ((slot = buffer[offset++] & 0xFF) < Game.player.equipment.length && Game.player.equipment[slot] != null) {
              Game.player.equipment[slot].durability = (short) Util.readInt(buffer, offset, 2);
            }
            break;
          }
          case 2: {
            int slot = buffer[offset++] & 0xFF;
            Game.player.bags[0][slot].durability = (short) Util.readInt(buffer, offset, 2);
            break;
          }
          case 3:
            Game.player.resetEquipmentDurability();
            break;
          case 4:
            Game.player.resetBagDurability();
            break;
          case 5:
            for (int count = buffer[offset++] & 0xFF; count > 0; count--) {
              int slot = buffer[offset++] & 0xFF;
              Game.player.equipment[slot].durability = (short) Util.readInt(buffer, offset, 2);
              offset += 2;
            }
            break;
          case 6:
            for (int count = buffer[offset++] & 0xFF; count > 0; count--) {
              int slot = buffer[offset++] & 0xFF;
              Game.player.bags[0][slot].durability = (short) Util.readInt(buffer, offset, 2);
              offset += 2;
            }
            break;
          default:
            break;
        }
        Game.player.updateDurability();
        return;
      }
      case 1606: {
        for (int i = 0; (game.characters != null) && (i < game.characters.length); i++) {
          game.characters[i] = null;
        }
        game.characterCount = 0;
        game.charactersLoaded = false;
        offset += 16;
        game.characterCount = 0;
        int len3 = buffer[offset++] & 0xFF;
        game.charactersLoaded = true;
        if (len3 > 0) {
          for (int i = 0; i < len3; i++) {
            game.characters[i] = new Player(0);
            offset += game.characters[i].readSummary(buffer, offset);
            game.characterCount++;
          }
        }
        return;
      }
      case 1609:
        Game.player.readData(buffer, offset, (byte) 16);
        return;
      case 1611: {
        Game.player.level = buffer[offset++];
        int len = buffer[offset++] & 0xFF;
        String upGradeChange = " ";
        for (; len > 0; len--) {
          int bingfaId = buffer[offset++] & 0xFF;
          String text = upGradeChange + Game.attributeNames[bingfaId];
          int value = Util.readInt(buffer, offset, 2);
          upGradeChange = text + "+" + value;
          offset += 2;
        }
        byte[] announcementBytes = new byte[1];
        announcementBytes[0] = 0;
        byte[] color = new byte[1];
        color[0] = 5;
        short[] channelTypes = new short[1];
        channelTypes[0] = 3;
        int pid = (int) (Game.clockMillis & 0xfffffffL);
        Game.player.playEffect(channelTypes, 2, false, pid, 0);
        ChatMessage announcement = new ChatMessage();
        String announcementContent = "恭喜你升级了！升到了" + Game.player.level + "级！" + upGradeChange;
        announcement.init(announcementContent, (byte) 9, 0, (byte) 0, "系统", null);
        game.onEvent(announcement);
        return;
      }
      case 1613:
        Game.player.readData(buffer, offset, (byte) 2);
        return;
      case 1615: {
        game.characters[game.characterCount] = new Player(0);
        game.characters[game.characterCount].readSummary(buffer, offset);
        byte[] qrybuffer = Game.network.packRequest(1607, game.characters[game.characterCount].id);
        Game.network.sendAwait(1850, (byte) 0, qrybuffer, 300000);
        if (Game.player == null) {
          Game.player = new Player(game.characters[game.characterCount].id, game);
          Game.cameraView.addActor(Game.player);
        }
        game.loadStep = 0;
        game.loadStartTime = 0L;
        Game.entryMode = 2;
        game.requestScreen(15);
        game.characterCount++;
        while (game.characterCount < 4) {
          if (game.characters[game.characterCount] != null) {
            game.characterCount++;
          }
          else {
            break;
          }
        }
        return;
      }
      case 1618: {
        int characterId = Util.readInt(buffer, offset, 4);
        for (byte i = 0; i < game.characters.length; i++) {
          if (game.characters[i] != null && game.characters[i].id == characterId) {
            game.characters[i] = null;
            if (game.characterCount > i) {
              game.characterCount = i;
            }
          }
        }
        return;
      }
      case 1622:
        Game.player.readInventory(buffer, offset, 2);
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
        readCraftResult(buffer, offset, game.selectedRecipe);
        return;
      case 1638:
        readShopEntries(buffer, offset);
        return;
      case 1640:
        return;
      case 1642:
        readOptionLists(buffer, offset);
        return;
      case 1643:
        return;
      case 1645:
      case 1652:
      case 1656:
        game.shopInfo = new ShopInfo();
        game.shopInfo.read(buffer, offset);
        return;
      case 1647:
        Game.player.readData(buffer, offset, (byte) 64);
        return;
      case 1650: {
        short x = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        short y = (short) Util.readInt(buffer, offset, 2);
        Game.player.setIdle(true);
        Game.player.setPosition(x, y, (byte) 0, (byte) 0);
        Game.player.resetPath();
        Game.player.region = Game.player.currentRegion();
        Game.player.centerCamera();
        game.clearOverlays();
        game.requestScreen(1100);
        return;
      }
      case 1654:
      case 1658:
        game.tradeShop = new ShopInfo();
        game.tradeShop.readSummary(buffer, offset);
        if (type == 1654) {
          game.switchScreen(1158);
          game.tradeItem.enhanceStage = game.tradeShop.money;
        }
        else if (type == 1658) {
          game.switchScreen(1154);
          game.tradeItem.enhanceLevel = game.tradeShop.money;
        }
        if (game.tradeItem.dirty) {
          game.tradeItem.dirty = false;
          game.tradeItem.refresh();
        }
        return;
      case 1660:
        return;
      case 1662: {
        int slot = -1;
        if (this.slotKey == Game.player.auctionSlots[0]) {
          slot = 0;
        } else if (this.slotKey == Game.player.auctionSlots[1]) {
          slot = 1;
        } else if (this.slotKey == Game.player.auctionSlots[2]) {
          slot = 2;
        }
        if (slot != -1) {
          Game.player.auctionSlots[slot] = -1;
          game.listReady = true;
          if (Game.player.auction == null) {
            Game.player.auction = new AuctionHouse(Game.player);
          }
          Game.player.auction.readPage(buffer, offset, slot);
        }
        return;
      }
      case 1666: {
        boolean sold = buffer[offset++] == 1;
        int itemId = Util.readInt(buffer, offset, 4);
        offset += 4;
        AuctionItem item;
        if ((item = Game.player.auction.findItem(itemId, 0)) != null) {
          item.price = Util.readInt(buffer, offset, 4);
          if (sold) {
            item.status = 2;
            if (Game.player.auction.soldItems == null) {
              Game.player.auction.soldItems = new ObjectList();
            }
            Game.player.auction.soldItems.add(item);
            game.tabCounts[1]++;
            Game.player.auction.itemCounts[1]++;
          }
        }
        return;
      }
      case 1668: {
        int itemId = Util.readInt(buffer, offset, 4);
        Game.player.auction.removeItem(itemId);
        return;
      }
      case 1670:
        game.listReady = true;
        if (Game.player.auction == null) {
          Game.player.auction = new AuctionHouse(Game.player);
        }
        Game.player.auction.read(buffer, offset);
        return;
      case 1671: {
        AuctionItem forSaleItem = new AuctionItem();
        forSaleItem.read(buffer, offset);
        if (Game.player.auction.myListings == null) {
          Game.player.auction.myListings = new ObjectList();
        }
        Game.player.auction.myListings.add(forSaleItem);
        Game.player.auction.itemCounts[2]++;
        game.showTip("添加拍卖物品成功!", (byte) 2, 0);
        Game.player.auction.updateTab(0, Game.player.auction.tabPages[0]);
        Game.player.auction.updateTab(2, Game.player.auction.tabPages[2]);
        return;
      }
      case 1677:
        readOptionGroups(buffer, offset);
        return;
      case 1680: {
        byte attrtype = buffer[offset++];
        byte bagSerial = buffer[offset++];
        byte column = buffer[offset++];
        boolean locked = buffer[offset++] != 0;
        byte bag = buffer[offset];
        Item item = null;
        if (attrtype == 1) {
          Game.player.bagSerials[bag] = bagSerial;
          Game.player.bags[bag][column].locked = locked;
          item = Game.player.bags[bag][column];
        }
        else if (attrtype == 3) {
          Game.player.equipSerial = bagSerial;
          Game.player.equipment[column].locked = locked;
          item = Game.player.equipment[column];
        }
        boolean hasStack = false;
        byte stackBag = 0;
        if (game.selectedStack != null) {
          hasStack = true;
          stackBag = (byte) (game.selectedStack.bagNumber - 1);
        }
        if (Game.currentState.id == 1154 && !item.locked) {
          byte serial = 0;
          if (!game.sellMode) {
            serial = Game.player.bagSerials[bag];
          }
          Game.network.sendItemAction(Game.player.selfId, serial, item, game.sellMode, true, hasStack,
              (byte) 0, stackBag, game.selectedStack, 1655);
          game.returnToPrevious();
        }
        Game.player.refreshBags();
        return;
      }
      case 1681: {
        Game.player.equipSerial = buffer[offset++];
        int slot = buffer[offset++] & 0xFF;
        int itemType = Util.readInt(buffer, offset, 2);
        offset += 2;
        offset += 2;
        if (itemType == 0) {
          Game.player.equipment[slot] = null;
          return;
        }
        if (buffer[offset++] != 0) {
          Game.player.equipment[slot].read(buffer, offset, (byte) 4, 0);
        }
        return;
      }
      case 1682: {
        int len = Util.readInt(buffer, offset, 2);
        offset += 2;
        for (int i = 0; i < len; i++) {
          int npcId = Util.readInt(buffer, offset, 4);
          offset += 4;
          Actor npc;
          if ((npc = Game.cameraView.findActor(npcId)) != null) {
            npc.status = buffer[offset++];
          }
        }
        return;
      }
      case 1687: {
        game.shopId = Util.readInt(buffer, offset, 2);
        offset += 2;
        int len1 = buffer[offset++] & 0xFF;
        game.shopName = Util.readString(buffer, offset, len1);
        offset += len1;
        int len3 = buffer[offset++] & 0xFF;
        game.shopItems = new ObjectList();
        for (; len3 > 0; len3--) {
          int len7 = Util.readInt(buffer, offset + 1, 2);
          len7 += 3;
          byte[] data9 = new byte[len7];
          System.arraycopy(buffer, offset, data9, 0, len7);
          offset += len7;
          game.shopItems.add(data9);
        }
        return;
      }
      case 1694:
        game.showTip("设置成功！", (byte) 2, 0);
        return;
      case 1697: {
        int len = buffer[offset++] & 0xFF;
        for (int i = 0; i < len; i++) {
          int index = buffer[offset++] & 0xFF;
          byte vip = buffer[offset++];
          int numbs = buffer[offset++] & 0xFF;
          Item[] newCells = new Item[numbs];
          System.arraycopy(Game.player.bags[index], 0, newCells, 0, Game.player.bags[index].length);
          Game.player.bags[index] = newCells;
          Game.player.bagSerials[index] = vip;
          Game.player.bagCapacity[index] = numbs;
          if (numbs > Game.player.maxBagCapacity) {
            Game.player.maxBagCapacity = numbs;
          }
        }
        return;
      }
      case 1698: {
        int len = buffer[offset++] & 0xFF;
        if (Game.player.storage == null) {
          return;
        }
        for (int i = 0; i < len; i++) {
          int index = buffer[offset++] & 0xFF;
          byte vip = buffer[offset++];
          int numbs = buffer[offset++] & 0xFF;
          Item[] newCells = new Item[numbs];
          System.arraycopy(Game.player.storage[index], 0, newCells, 0, Game.player.storage[index].length);
          Game.player.storage[index] = newCells;
          Game.player.storageSerials[index] = vip;
          Game.player.storageCapacity[index] = numbs;
        }
        return;
      }
      case 1702:
      case 1704: {
        offset += 2;
        int usn = Util.readInt(buffer, offset, 2);
        offset += 2;
        game.helpText = Util.readString(buffer, offset, usn);
        return;
      }
      case 1717: {
        Game.player.titleId = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        int len1 = buffer[offset++] & 0xFF;
        Util.readString(buffer, offset, len1);
        offset += len1;
        int count;
        if ((count = buffer[offset++] & 0xFF) > 0) {
          Game.player.titles = new Title[count];
        }
        for (int i = 0; i < count; i++) {
          Game.player.titles[i] = new Title();
          Game.player.titles[i].id = Util.readInt(buffer, offset, 2);
          offset += 2;
          int nameLen = buffer[offset++] & 0xFF;
          Game.player.titles[i].name = Util.readString(buffer, offset, nameLen);
          offset += nameLen;
          Game.player.titles[i].active = buffer[offset++] == 1;
          Game.player.titles[i].attribute = (short) Util.readInt(buffer, offset, 2);
          offset += 2;
          Game.player.titles[i].attributeValue = (short) Util.readInt(buffer, offset, 2);
          offset += 2;
          Game.player.titles[i].duration = (short) Util.readInt(buffer, offset, 4);
          offset += 4;
          Game.player.titles[i].bonusType = (short) Util.readInt(buffer, offset, 2);
          offset += 2;
          Game.player.titles[i].bonusValue = (short) Util.readInt(buffer, offset, 2);
          offset += 2;
        }
        return;
      }
      case 1719: {
        offset += 2;
        int usn = Util.readInt(buffer, offset, 2);
        offset += 2;
        Game.player.introduction = Util.readString(buffer, offset, usn);
        return;
      }
      case 1727: {
        offset += 2;
        int usn = Util.readInt(buffer, offset, 2);
        offset += 2;
        Game.player.announcement = Util.readString(buffer, offset, usn);
        return;
      }
      case 1731: {
        if (buffer[offset++] == 1) {
          offset += 4;
          int len1 = buffer[offset++] & 0xFF;
          Game.player.partnerName = Util.readString(buffer, offset, len1);
          return;
        }
        Game.player.partnerName = "无";
        return;
      }
      case 1735:
        Game.player.readSkillData(buffer, offset);
        return;
      case 1739:
        Game.player.readTalents(buffer, offset);
        return;
      case 1741: {
        Game.friends = new ObjectList();
        Game.enemies = new ObjectList();
        int len1 = Util.readInt(buffer, offset, 2);
        offset += 2;
        Game.friendNote = Util.readString(buffer, offset, len1);
        offset += len1;
        for (int friendCount = buffer[offset++] & 0xFF; friendCount > 0; friendCount--) {
          Friend friend = new Friend();
          offset += friend.read(buffer, offset);
          if (Util.parseInt(friend.code, 0) >= 0) {
            if (friend.group == 1) {
              Game.friends.add(friend);
            }
            else if (friend.group == 2) {
              Game.enemies.add(friend);
              friend.name = Game.enemies.size + "." + friend.name;
            }
          }
        }
        game.friendRefreshCount++;
        if (game.friendRefreshCount > 30) {
          game.friendRefreshCount = 8;
        }
        return;
      }
      case 1742: {
        Friend data2 = new Friend();
        data2.read(buffer, offset);
        ObjectList list = null;
        if (data2.group == 1) {
          list = Game.friends;
        }
        else if (data2.group == 2) {
          list = Game.enemies;
        }
        if (list == null) {
          list = new ObjectList();
          list.add(data2);
          return;
        }

        boolean add = false;
        for (int i = 0; i < list.size; i++) {
          if (((Friend) list.items[i]).id == data2.id) {
            list.set(data2, i);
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
        int friendId = Util.readInt(buffer, offset, 2);
        boolean found = false;
        if ((Game.friends != null) && (Game.friends.size > 0)) {
          for (int i = 0; i < Game.friends.size; i++) {
            Friend friend = (Friend) Game.friends.items[i];
            if (friend.id == friendId) {
              found = true;
              Game.friends.removeAt(i);
              break;
            }
          }
        }
        if (!found && (Game.enemies != null) && (Game.enemies.size > 0)) {
          for (int i = 0; i < Game.enemies.size; i++) {
            Friend friend = (Friend) Game.enemies.items[i];
            if (friend.id == friendId) {
              Game.enemies.removeAt(i);
              break;
            }
          }
        }
        return;
      }
      case 1744: {
        int len1 = buffer[offset++] & 0xFF;
        Game.friends.clear();
        Game.enemies.clear();
        for (; len1 > 0; len1--) {
          Friend data2 = new Friend();
          offset += data2.read(buffer, offset);
          if (Util.parseInt(data2.code, 0) >= 0) {
            if (data2.group == 1) {
              Game.friends.add(data2);
            }
            else if (data2.group == 2) {
              Game.enemies.add(data2);
              data2.name = Game.enemies.size + "." + data2.name;
            }
          }
        }
        return;
      }
      case 1747: {
        Game.player.availableQuests.clear();
        int len1 = buffer[offset++] & 0xFF;
        while (--len1 >= 0) {
          Quest newQuest = new Quest(Game.player);
          offset += newQuest.read(buffer, offset);
          Game.player.availableQuests.add(newQuest);
        }
        return;
      }
      case 1749:
        Game.player.read(buffer, offset);
        return;
      case 1751:
        game.closeAll();
        return;
      case 1752: {
        int playerId = Util.readInt(buffer, offset, 4);
        offset += 4;
        byte visitType = buffer[offset++];
        Actor npc = Game.cameraView.findActor(playerId);
        if (npc != null) {
          if (visitType == 1) {
            npc.readDialogOptions(buffer, offset);
            return;
          }
          else if (visitType == 2) {
            npc.readFunctions(buffer, offset, false);
            return;
          }
        }
        return;
      }
      case 1753: {
        int playerId = Util.readInt(buffer, offset, 4);
        offset += 4;
        Actor npc = Game.cameraView.findActor(playerId);
        if (npc == null) {
          npc = new Actor(null, playerId, (short) 0,
                              (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        }
        npc.readDetails(buffer, offset);
        return;
      }
      case 1754: {
        int playerId = Util.readInt(buffer, offset, 4);
        offset += 4;
        Actor npc = Game.cameraView.findActor(playerId);
        if (npc == null) {
          npc = new Actor(null, playerId, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        }
        byte part = buffer[offset++];

        if (buffer[offset++] == 1) {
          npc.updatePart(part, buffer, offset);
        }
        else {
          npc.updatePart(part, null, 0);
        }
        return;
      }
      case 1756: {
        int count;
        Reward[] rewards = new Reward[count = buffer[offset++] & 0xFF];
        Game.player.rewards = rewards;
        if (count > 0) {
          int valid = 0;
          for (int i = 0; i < count; i++) {
            rewards[i] = new Reward();
            offset += rewards[i].read(buffer, offset);
            if (rewards[i].id != -1) {
              valid++;
            }
          }
          Game.player.rewards = new Reward[valid];
          int next = 0;
          for (int i = 0; i < count; i++) {
            if (rewards[i].id != -1) {
              Game.player.rewards[next++] = rewards[i];
            }
          }
        }
        return;
      }
      case 1758:
        if (game.viewedPlayer != null) {
          game.viewedPlayer.id = Util.readInt(buffer, offset, 4);
          offset += 4;
          offset += game.viewedPlayer.readDetails(buffer, offset);
          offset += game.viewedPlayer.readEquipment(buffer, offset);
          if (buffer[offset++] == 1) {
            offset += game.viewedPet.read(buffer, offset);
            game.viewedPlayer.setMount(game.viewedPet.modelId, game.viewedPet.skin);
          }
          else {
            game.viewedPet = null;
          }
          if (buffer[offset++] == 1) {
            game.viewedPlayer.guild = new Guild();
            game.viewedPlayer.guild.id = Util.readInt(buffer, offset, 4);
            offset += 4;
            int len1 = buffer[offset++] & 0xFF;
            game.viewedPlayer.guild.name = Util.readString(buffer, offset, len1);
            offset += len1;
            int count;
            if ((count = buffer[offset++] & 0xFF) > 0) {
              game.viewedPlayer.passiveSkills = new ObjectList();
              for (; count > 0; count--) {
                Skill skill = new Skill();
                offset += skill.read(buffer, offset, (byte) 16);
                offset += skill.read(buffer, offset, (byte) 1);
                game.viewedPlayer.passiveSkills.add(skill);
              }
            }
          }
          else {
            game.viewedPlayer.passiveSkills = null;
          }
          if (buffer[offset++] == 1) {
            game.viewedPlayer.effects = new StatusEffect[1];
            game.viewedPlayer.effects[0] = new StatusEffect();
            game.viewedPlayer.effects[0].read(buffer, offset, true);
          }
        }
        return;
      case 1761: {
        short id23 = (short) Util.readInt(buffer, offset, 2);
        Game.player.removeEffect(id23, true);
        return;
      }
      case 1763: {
        int count = buffer[offset++] & 0xFF;
        Game.player.petCount = buffer[offset++];
        Game.player.pets = new Pet[count];
        for (int i = 0; i < Game.player.petCount; i++) {
          Game.player.pets[i] = new Pet(null, 0);
          offset += Game.player.pets[i].read(buffer, offset);
          offset += Game.player.pets[i].readStats(buffer, offset);
          if (Game.player.pets[i].riding) {
            Game.player.setMount(Game.player.pets[i].modelId,
                                  Game.player.pets[i].style);
            Game.player.activePetIndex = (byte) i;
          }
          int mount = Game.player.pets[i].modelId;
          if (mount == 0) {
            Game.player.pets[i].flags |= 0x10;
          }
          else {
            Game.player.pets[i].loadModel(mount);
          }
        }
        return;
      }
      case 1765:
        if (game.broadcastPanel != null) {
          offset += game.broadcastPanel.readHeader(buffer, offset);
          game.broadcastPanel.readBody(buffer, offset);
          game.broadcastPanel.ready = true;
        }
        return;
      case 1770: {
        int petId = Util.readInt(buffer, offset, 4);
        offset += 4;
        Pet pet = Game.player.findPet(petId);
        if (pet != null) {
          pet.readUpdate(buffer, offset);
        }
        return;
      }
      case 1773: {
        int petId = Util.readInt(buffer, offset, 4);
        offset += 4;
        Pet pet = Game.player.findPet(petId);
        byte bag = buffer[offset++];
        Game.player.bagSerials[bag] = buffer[offset++];
        int bagSlot = buffer[offset++] & 0xFF;
        pet.equipSerial = buffer[offset++];
        int petSlot = buffer[offset++] & 0xFF;
        Item previous = pet.equipment[petSlot];
        pet.equipment[petSlot] = Game.player.bags[bag][bagSlot];
        Game.player.bags[bag][bagSlot] = previous;
        if (Game.player.bags[4][bagSlot] != null) {
          Game.player.bags[4][bagSlot].slot = bagSlot;
        }
        if (pet.equipment[petSlot] != null) {
          pet.equipment[petSlot].slot = petSlot;
          pet.equipment[petSlot].bound = buffer[offset] == 1;
        }
        ChatMessage message = new ChatMessage();
        message.init("更换坐骑灵珠成功", (byte) 9, 0, (byte) 0, null, null);
        game.onEvent(message);
        return;
      }
      case 1777: {
        int petId = Util.readInt(buffer, offset, 4);
        offset += 4;
        Pet pet;
        if ((pet = Game.player.findPet(petId)) != null) {
          pet.readDetails(buffer, offset);
        }
        Game.player.activePetIndex = -1;
        for (int i = 0; Game.player.pets != null && i < Game.player.petCount; i++) {
          if (Game.player.pets[i].riding) {
            Game.player.activePetIndex = (byte) i;
            return;
          }
        }
        return;
      }
      case 1780: {
        int petId = Util.readInt(buffer, offset, 4);
        offset += 4;
        Pet pet = Game.player.findPet(petId);
        pet.readStats(buffer, offset);
        return;
      }
      case 1782: {
        int petId = Util.readInt(buffer, offset, 4);
        Game.player.removePet(petId);
        game.refreshTab(game.currentTab);
        return;
      }
      case 1784: {
        int capacity;
        Pet[] pets = new Pet[capacity = buffer[offset] & 0xFF];
        System.arraycopy(Game.player.pets, 0, pets, 0, Game.player.pets.length);
        Game.player.pets = pets;
        return;
      }
      case 1787: {
        Pet attr = new Pet("", 0);
        attr.read(buffer, offset);
        Game.player.pets[Game.player.petCount++] = attr;
        return;
      }
      case 1790: {
        int index1800bag = buffer[offset++] & 0xFF;
        Game.player.bagSerials[index1800bag] = buffer[offset++];
        offset++;
        int index1800 = Util.readInt(buffer, offset, 4);
        offset += 4;
        Item data2 = Game.player.findItem(index1800, index1800bag);
        if (data2 != null) {
          data2.strengthenLevel = buffer[offset++];
          long temp0 = Util.readLong(buffer, offset, 8);
          offset += 8;
          data2.validFrom = temp0;
          data2.validUntil = Util.readLong(buffer, offset, 8);
        }
        return;
      }
      case 1792: {
        int bag = buffer[offset++] & 0xFF;
        Game.player.bagSerials[bag] = buffer[offset++];
        int slot = buffer[offset++] & 0xFF;
        Game.player.bags[bag][slot].enhanceLevel = buffer[offset++];
        Game.player.bags[bag][slot].enhanceStage = buffer[offset];
        game.compareItem = null;
        game.focusItem = Game.player.bags[bag][slot];
        game.focusItem.dirty = false;
        return;
      }
      case 1795: {
        if (buffer[offset++] != 0) {
          if (Game.player.guild == null) {
            Game.player.guild = new Guild();
          }
          Game.player.guild.loaded = true;
          offset += Game.player.guild.read(buffer, offset, 19);
          offset += Game.player.guild.read(buffer, offset, 4);
          Game.player.guild.read(buffer, offset, 2048);
          return;
        }
        Game.player.guild = null;
        if (Game.currentState.id != 1190 && Game.currentState.id != 1194 && Game.currentState.id != 1193) {
          return;
        }
        Game.entryMode = 2;
        game.requestScreen(1100);
        return;
      }
      case 1799: {
        int memberId = Util.readInt(buffer, offset, 4);
        Game.player.guild.removeEntry(memberId, (byte) 2);
        return;
      }
      case 1802: {
        game.guildJob = buffer[offset++];
        game.guildLevel = buffer[offset++];
        int len = buffer[offset++] & 0xFF;
        game.guildRights = new byte[len];
        System.arraycopy(buffer, offset, game.guildRights, 0, len);
        offset += len;
        game.currentPage = Util.readInt(buffer, offset, 2);
        offset += 2;
        game.totalCount = Util.readInt(buffer, offset, 4);
        offset += 4;
        if (game.totalCount == 0) {
          game.pageCount = 1;
        }
        else {
          game.pageCount = (byte) ((game.totalCount - 1) / game.pageSize + 1);
        }
        int count = buffer[offset++] & 0xFF;
        game.listReady = true;
        if (count > 0) {
          game.guildList = new Guild[count];
          for (int i = 0; i < count; i++) {
            game.guildList[i] = new Guild();
            offset += game.guildList[i].read(buffer, offset, 1);
          }
        }
        return;
      }
      case 1804:
        game.selectedGuild.loaded = true;
        game.selectedGuild.read(buffer, offset, 13);
        return;
      case 1806: {
        int memberId = Util.readInt(buffer, offset, 4);
        offset += 4;
        int index = Game.player.guild.indexOf(memberId, (byte) 1);
        byte[] member = (byte[]) Game.player.guild.members.items[index];
        member[3] = buffer[offset];
        return;
      }
      case 1809: {
        int memberId = Util.readInt(buffer, offset, 4);
        Game.player.guild.removeEntry(memberId, (byte) 1);
        return;
      }
      case 1811:
      case 1812:
      case 1926: {
        game.currentPage = Util.readInt(buffer, offset, 2);
        offset += 2;
        int mask = 0;
        if (type == 1812) {
          game.totalCount = Util.readInt(buffer, offset, 2);
          offset += 2;
          mask = 64;
        }
        else {
          game.totalCount = Util.readInt(buffer, offset, 4);
          offset += 4;
          if (type == 1811) {
            mask = 32;
          }
          else if (type == 1926) {
            mask = 4096;
          }
        }
        if (game.totalCount == 0) {
          game.pageCount = 1;
        }
        else {
          game.pageCount = (byte) ((game.totalCount - 1) / game.pageSize + 1);
        }
        game.listReady = true;
        Game.player.guild.read(buffer, offset, mask);
        return;
      }
      case 1814:
        Game.player.guild.read(buffer, offset, 16);
        return;
      case 1816:
        Game.player.guild.read(buffer, offset, 8);
        return;
      case 1819: {
        int next = offset + Game.player.guild.read(buffer, offset, 1024);
        game.currentPage = Util.readInt(buffer, next, 2);
        next += 2;
        game.totalCount = Util.readInt(buffer, next, 2);
        next += 2;
        if (game.totalCount == 0) {
          game.pageCount = 1;
        }
        else {
          game.pageCount = (byte) ((game.totalCount - 1) / game.pageSize + 1);
        }
        game.extraPages = (byte) (4 / game.pageSize + 1);
        if (game.currentPage > 1 && game.totalCount > 0) {
          game.currentPage += game.extraPages;
        }
        if (game.totalCount > 0) {
          game.pageCount += game.extraPages;
        }
        game.listReady = true;
        Game.player.guild.read(buffer, next, 256);
        return;
      }
      case 1821:
        Game.player.guild.read(buffer, offset, 128);
        return;
      case 1823:
        return;
      case 1825:
        Game.player.guild.funds = Util.readInt(buffer, offset, 4);
        return;
      case 1827:
        return;
      case 1831:
        Game.player.guild.readUpdate(buffer, offset, 1);
        return;
      case 1832:
        Game.player.guild.readUpdate(buffer, offset, 2);
        return;
      case 1837:
        if (game.arena == null) {
          game.arena = new Arena(0);
        }
        game.arena.readInfo(buffer, offset);
        if (!game.listReady) {
          game.changeScreen(1210, false, 0, 0, 0, false, false, true);
          game.currentArena = game.arena;
          game.selectedIndex = 0;
          Util.scores = new int[game.currentArena.getEntries().size];
          Util.timer = 0L;
        }
        game.listReady = true;
        return;
      case 1839:
        if (game.arena == null) {
          game.arena = new Arena(0);
        }
        game.arena.read(buffer, offset);
        game.listReady = true;
        return;
      case 1846:
        Game.player.properties.put(new Integer(100), new Integer(Util.readInt(buffer, offset, 4)));
        return;
      case 1849:
        game.openDocument(buffer, offset, true, 0, null);
        return;
      case 1852: {
        int len2;
        if ((len2 = buffer[offset++] & 0xFF) > 0) {
          game.greetingIds = new byte[len2];
          game.greetings = new String[len2];
          for (int i = 0; i < len2; ++i) {
            byte id = buffer[offset++];
            game.greetingIds[i] = id;
            int len3 = buffer[offset++] & 0xFF;
            String greeting = Util.readString(buffer, offset, len3);
            game.greetings[i] = greeting;
            offset += len3;
          }
        }
        return;
      }
      case 1854:
        readRecordList(buffer, offset, 1);
        return;
      case 1856:
        readSettings(buffer, offset);
        return;
      case 1859:
        Game.player.guild.readMembers(buffer, offset);
        return;
      case 1865:
        Game.player.readFamily(buffer, offset);
        return;
      case 1867:
        readMenuTree(buffer, offset);
        Util.storeCache(buffer, offset, (byte) 2);
        return;
      case 1869: {
        long stamp = game.treeStamp;
        readMenuTree(buffer, offset);
        if (game.treeStamp != stamp) {
          Util.storeCache(buffer, offset, (byte) 1);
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
        Game.player.readAppearance(buffer, offset);
        return;
      case 1902:
        Game.player.readBuffs(buffer, offset);
        return;
      case 1906:
        if (game.eventPanel != null) {
          game.eventPanel.read(buffer, offset, true);
        }
        return;
      case 1908: {
        int count;
        if ((count = buffer[offset++] & 0xFF) > 0) {
          Game.player.effects = new StatusEffect[count];
        }
        else {
          Game.player.effects = null;
        }
        byte active = buffer[offset++];
        Game.player.effectCount = active;
        for (int i = 0; i < active; i++) {
          Game.player.effects[i] = new StatusEffect();
          offset += Game.player.effects[i].read(buffer, offset, true);
        }
        return;
      }
      case 1910: {
        int effectId = Util.readInt(buffer, offset, 4);
        int index = Game.player.effectCount;
        while (--index >= 0) {
          if (Game.player.effects[index].id != effectId) {
            continue;
          }
          // shift the following effects down over the removed one
          while (index < Game.player.effectCount - 1) {
            Game.player.effects[index] = Game.player.effects[++index];
          }
          Game.player.effects[index] = null;
          Game.player.effectCount--;
          game.selectedEffect = null;
          break;
        }
        return;
      }
      case 1912: {
        int effectId = Util.readInt(buffer, offset, 4);
        offset += 4;
        boolean enabled = buffer[offset] != 0;
        int index = Game.player.effectCount;
        while (--index >= 0) {
          if (Game.player.effects[index].id == effectId) {
            Game.player.effects[index].enabled = enabled;
          }
        }
        return;
      }
      case 1917:
        if (game.eventPanel != null) {
          game.eventPanel.read(buffer, offset, false);
        }
        return;
      case 1919: {
        int petId = Util.readInt(buffer, offset, 4);
        offset += 4;
        Pet pet = Game.player.findPet(petId);
        int slot = buffer[offset++] & 0xFF;
        if (pet != null && pet.skills != null && slot < pet.skills.length) {
          pet.skills[slot] = new Skill();
          pet.skills[slot].id = Util.readInt(buffer, offset, 4);
          offset += 4;
          pet.skills[slot].read(buffer, offset, (byte) 3);
        }
        game.showTip("技能升级成功", (byte) 2, 3000);
        return;
      }
      case 1921: {
        int petId = Util.readInt(buffer, offset, 4);
        offset += 4;
        Pet pet = Game.player.findPet(petId);
        int count;
        if ((count = buffer[offset++] & 0xFF) > 0) {
          pet.learnableSkills = new ObjectList();
        }
        else {
          pet.learnableSkills = null;
        }
        for (; count > 0; count--) {
          Skill skill = new Skill();
          offset += skill.read(buffer, offset, (byte) 16);
          offset += skill.read(buffer, offset, (byte) 3);
          pet.learnableSkills.add(skill);
        }
        game.skillList = pet.learnableSkills;
        game.skillCount = game.skillList.size;
        return;
      }
      case 1928:
        game.ranking = new Ranking();
        game.ranking.read(buffer, offset);
        return;
      case 1936: {
        byte hasLatest = buffer[offset++];
        Mail latest = new Mail();
        Mail newest = new Mail();
        Game.player.mailArchive = new ObjectList();
        if (hasLatest == 1) {
          latest.type = 3;
          offset += latest.read(buffer, offset);
          Game.player.mailArchive.add(latest);
          newest = latest;
        }
        short count = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        for (; count > 0; count--) {
          Mail mail = new Mail();
          mail.type = 3;
          offset += mail.read(buffer, offset);
          if (newest.id != mail.id) {
            Game.player.mailArchive.add(mail);
          }
        }
        return;
      }
      case 1938: {
        int mailId = Util.readInt(buffer, offset, 4);
        Game.player.findMail(mailId, 3);
        game.refreshTab(2);
        return;
      }
      default:
        break;
    }
  }

  private void handleServerPacket(int type, byte[] buffer) {
    int offset = 0;

    if (buffer[2] == 1) {
      offset = 6;
      this.slotKey = buffer[5];
    }
    else if (buffer[2] == 0) {
      offset = 7;
      if (Util.readInt(buffer, 5, 2) != 0) {
        return;
      }
    }
    Item data = null;

    switch (type) {
      case 1010: {
        Game.sessionKey = new byte[8];
        System.arraycopy(buffer, offset, Game.sessionKey, 0, 8);
        offset += 8;
        game.lastServerId = buffer[offset++] & 0xff;
        int len1 = buffer[offset++] & 0xFF;
        game.servers = new ServerInfo[len1];
        for (int i = 0; i < len1; i++) {
          game.servers[i] = new ServerInfo();
          offset += game.servers[i].read(buffer, offset);
          if (game.servers[i].id == game.lastServerId) {
            game.selectedServer = game.servers[i];
          }
        }
        if ((game.selectedServer == null) && (game.servers != null) &&
            (game.servers.length != 0)) {
          game.selectedServer = game.servers[0];
        }
        game.loadStep = 51;
        return;
      }
      case 1012: {
        game.accountId = Util.readInt(buffer, offset, 4);

        byte[] data2 = Util.toBytes(Util.encode(Game.accountName), 0, -1);
        byte[] b0 = Util.toBytes(Util.encode(Game.defaultName), 0, -1);
        try {
          RecordStore store = RecordStore.openRecordStore("login", true);

          if (store.getNumRecords() == 0) {
            store.addRecord(Util.deviceId(), 0, 8);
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
        }

        String str = Util.getProperty("wireless.messaging.sms.smsc");
        if (str == null) {
          str = "";
        }
        if ((!Game.defaultName.equals(Util.savedName)) ||
            (Game.clockMillis > Util.savedTime + 432000000L) ||
            (Util.savedTime > Game.clockMillis) ||
            (!Util.smsCenter.equals(str))) {
          Connection.resetFlag = 1;
          Util.savedName = Game.defaultName;
          Util.savedTime = Util.now();
        }
        return;
      }
      case 1013: {
        int len1 = buffer[offset++] & 0xFF;
        Game.accountName = Util.readString(buffer, offset, len1);
        offset += len1;
        len1 = buffer[offset++] & 0xFF;
        Game.defaultName = Util.readString(buffer, offset, len1);
        return;
      }
      case 1016: {
        int len1 = buffer[offset++] & 0xFF;
        Game.defaultName = Util.readString(buffer, offset, len1);
        Game.accountName = game.inputAccount;
        game.returnToPrevious();
        byte[] data2 = Util.toBytes(Util.encode(Game.accountName), 0, -1);
        byte[] b0 = Util.toBytes(Util.encode(Game.defaultName), 0, -1);
        try {
          RecordStore store = RecordStore.openRecordStore("login", true);
          if (store.getNumRecords() == 0) {
            store.addRecord(Util.deviceId(), 0, 8);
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
        catch (Exception ex) {}
        return;
      }
      case 1018: {
        int len1 = buffer[offset++] & 0xFF;
        String[] addresses = new String[len1];
        for (int i = 0; i < len1; ++i) {
          addresses[i] = Integer.toString(buffer[offset++] & 0xFF) + '.';
          addresses[i] += Integer.toString(buffer[offset++] & 0xFF) + '.';
          addresses[i] += Integer.toString(buffer[offset++] & 0xFF) + '.';
          addresses[i] += Integer.toString(buffer[offset++] & 0xFF) + ':';
          addresses[i] += Integer.toString(((buffer[offset++] & 0xFF) << 8) + (buffer[offset++] & 0xFF));
        }
        Connection.servers = addresses;
        Connection.serverIndex = -1;
        Util.saveSettings();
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
        for (int num = buffer[offset++] & 0xFF; num > 0; num--) {
          ChatMessage message = new ChatMessage();
          message.read(buffer, offset);
          game.onEvent(message);
        }
        return;
      case 1303: {
        game.tipType = buffer[offset++];
        game.errorCode = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        int usn = Util.readInt(buffer, offset, 2);
        offset += 2;
        game.lastMessage = Util.readString(buffer, offset, usn);
        if (game.lastMessage.equals("任务状态不满足")) {
          return;
        }
        game.showTip(game.lastMessage, (byte) game.tipType, 0);
        if ((game.errorCode == 5203) && (Game.screenId != 1003)) {
          game.requestScreen(12);
          game.loadStep = 0;
        }
        else if (Game.currentState.id == 39) {
          game.returnToPrevious();
          game.loadStep = 0;
          game.loadStartTime = 0L;
        }
        else if (Game.currentState.id == 40) {
          game.requestScreen(12);
          game.loadStep = 0;
          game.loadStartTime = 0L;
          Game.network.close();
          Game.network = null;
          Connection.socket = null;
        }
        else if (Game.currentState.id == 42) {
          game.closeAll();
          game.showTip(game.lastMessage, (byte) game.tipType, 0);
        }
        return;
      }
      case 1404:
        Game.player.quiz.readQuestion(buffer, offset);
        return;
      case 1405:
        if (Game.player.quiz == null) {
          Game.player.quiz = new Quiz(Game.player);
        }
        Game.player.quiz.read(buffer, offset);
        if (Game.player.quiz.active && Game.screenId != 1134) {
          game.quizTimer = 0;
          game.quizAnswered = false;
          game.switchScreen(1134);
          return;
        }
        if (!Game.player.quiz.active) {
          Game.player.quiz.finish(Game.player.quiz.passedFirst && Game.player.quiz.passedSecond &&
                         Game.player.quiz.passedThird && Game.player.quiz.passedFourth);
          Game.player.quiz = null;
          if (game.pendingAction != 0) {
            game.resumePending();
          }
          game.requestScreen(1100);
        }
        return;
      case 1408:
        Game.player.quiz.readAnswer(buffer, offset);
        return;
      case 1410:
        Game.player.quiz.readResult(buffer, offset);
        return;
      case 1411:
        Game.player.quiz.readVerification(buffer, offset);
        return;
      case 1415:
        Game.player.quiz.readAutoCheck(buffer, offset);
        return;
      case 1500:
        for (int len3 = ((buffer[offset++] & 0xFF) << 8) + (buffer[offset++] & 0xFF); len3 > 0; len3--) {
          Resources.remove(Util.readInt(buffer, offset, 4));
          offset += 4;
        }
        return;
      case 1502:
        Resources.load(buffer, offset, buffer.length - offset, false);
        return;
      case 1503: {
        game.clearOverlays();
        game.moveTarget = -1;
        game.mapKey = Util.readInt(buffer, offset, 4);
        offset += 4;
        game.mapSeed = Util.readInt(buffer, offset, 4);
        offset += 4;
        game.mapId = Util.readInt(buffer, offset, 2);
        offset += 2;
        int len1 = buffer[offset++] & 0xFF;
        MapInfo.name = Util.readString(buffer, offset, len1);
        offset += len1;
        MapInfo.width = buffer[offset++] & 0xFF;
        len1 = buffer[offset++] & 0xFF;
        Util.readString(buffer, offset, len1);
        offset += len1;
        MapInfo.height = buffer[offset++] & 0xFF;
        len1 = buffer[offset++] & 0xFF;
        Util.readString(buffer, offset, len1);
        offset += len1;
        short x = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        short y = (short) Util.readInt(buffer, offset, 2);
        Game.player.setPosition(x, y, (byte) 0, Game.player.direction);
        Game.player.region = Game.player.currentRegion();
        if ((game.mapId != 0) && (game.lastMapId != game.mapId) && ((Game.mapData != null &&
            MapInfo.loadedId != game.mapId) || Game.mapData == null)) {
          Resources.clear();
          Game.player.resetPath();
          game.loadStep = 20;
          game.applyPendingScreen();
          game.requestScreen(10);
        }
        else if ((Game.currentState.id != 10) && (Game.currentState.id != 7) &&
            (Game.currentState.id != 8) && (Game.currentState.id != 6) &&
            (Game.mapData != null && MapInfo.loadedId == game.mapId)) {
          MapInfo.loadedId = game.mapId;
          buffer = Game.network.buildPacket(1504);
          Game.network.sendAwait(0, buffer[5], buffer, 60000);
        }
        game.lastMapId = game.mapId;
        game.lastMapKey = game.mapKey;
        return;
      }
      case 1511: {
        int count = buffer[offset++] & 0xFF;
        while (--count >= 0) {
          byte mask = buffer[offset++];
          int offsetNpc = Util.readInt(buffer, offset, 4);
          offset += 4;
          Actor npc = Game.cameraView.findActor(offsetNpc);
          if (npc == null) {
            npc = new Actor(null, offsetNpc, (short) -1, (short) -1,
                                (byte) 18, (byte) 0, (byte) 1,
                                (byte) 1);
            offset += npc.readState(buffer, offset, mask);
            if ((npc.flags & 0x10) == 0 && npc.name != null) {
              Game.cameraView.addActor(npc);
            }
            else if (!npc.removed) {
              Game.network.packRequest(1639, npc.id);
            }
          }
          else {
            offset += npc.readState(buffer, offset, mask);
          }
          MapMarker mapItem = Game.mapData.findMarker(npc.id);
          if (mapItem != null) {
            mapItem.name = npc.name;
            mapItem.x = npc.x;
            mapItem.y = npc.y;
          }
          if (npc.removed) {
            if (mapItem != null) {
              Game.mapData.removeMarker(npc.id);
            }
            if (npc.id == Game.player.targetId) {
              Game.player.targetId = Game.cameraView.findNearestTarget(new int[] {
                               Game.player.targetId}, 300, Game.player.x, Game.player.y, true);
              if (Game.player.autoAttack) {
                Game.player.startAttack();
              }
              Game.player.clearTarget();
              Game.player.setIdle(false);
              Game.player.path = null;
            }
            npc.setIdle(true);
            npc.die();
            if (npc.deathEffect) {
              short[] range2 = new short[1];
              range2[0] = (short) Constants.nightTimeLimit;
              int pid2 = (int) (Game.clockMillis & 0xfffffffL);
              npc.playEffect(range2, 2, false, pid2, 0);
            }
            if ((Game.deathLock > 0) || (npc.hp != 0)) {
              npc.visible = false;
            }
            else {
              npc.deathEffect = true;
            }
          }
        }
        return;
      }
      case 1512:
        Game.player.hp = Util.readInt(buffer, offset, 4);
        offset += 4;
        Game.player.maxHp = Util.readInt(buffer, offset, 4);
        return;
      case 1513:
        return;
      case 1517: {
        boolean oldFight = Game.player.inCombat;
        Game.player.inCombat = buffer[offset++] == 1;
        if ((!oldFight) && Game.player.inCombat) {
          game.showBanner("进入战斗", (byte) 42,
                               2000, 0,
                               Game.screenHeight * 3 / 4, 16777215);
        }
        else if ((oldFight) && (!Game.player.inCombat)) {
          game.showBanner("脱离战斗", (byte) 42, 2000,
                          0, Game.screenHeight * 3 / 4, 16777215);
        }
        if ((Game.player.inCombat) && (!oldFight)) {
          Game.player.autoAttack = true;
        }
        Game.player.combatTargets.clear();
        if (Game.player.inCombat) {
          for (int count = buffer[offset++] & 0xFF; count > 0; count--) {
            int objId = Util.readInt(buffer, offset, 4);
            offset += 4;
            Game.player.combatTargets.add(new Integer(objId));
          }
          if ((Game.player.inCombat) && (!oldFight) && (Game.player.combatTargets.size > 0)) {
            Game.player.startAttack();
          }
          return;
        }
        Game.player.autoAttack = false;
        return;
      }
      case 1518: {
        byte key = buffer[offset++];
        Game.mapData.readMarkers(buffer, offset);
        Game.network.sendAck(1525, key);
        Game.markersLoaded = true;
        return;
      }
      case 1520: {
        int questId = Util.readInt(buffer, offset, 2);
        int index = Game.player.indexOfQuest(questId);
        if (index == -1) {
          Quest newQuest = new Quest(Game.player);
          if ((game.pendingQuest != null) && (game.pendingQuest.id == questId)) {
            newQuest = game.pendingQuest;
          }
          newQuest.read(buffer, offset);
          if ((newQuest.state == 1) || (newQuest.state == 3)) {
            int pos;
            for (pos = Game.player.activeQuests.size;
                 pos != 0 && newQuest.sortsBefore((Quest) Game.player.activeQuests.items[pos - 1]); pos--) {}
            Game.player.activeQuests.insert(newQuest, pos);
            ChatMessage message = new ChatMessage();
            message.init("接受任务：" + newQuest.title,
                                   (byte) 9, 0, (byte) 0, null, null);
            game.onEvent(message);
            Game.player.acceptQuest(newQuest.id);

            if (newQuest.state == 3) {
              MapMarker mapItem = Game.mapData.findMarker(Game.player.selfId);
              if ((mapItem != null) && (mapItem.questTarget == newQuest.targetId)) {
                game.openDialog(1120, 1100);
              }
            }
            return;
          }
          else if ((newQuest.state == 2) || (newQuest.state == 6)) {
            Actor npc = Game.cameraView.fetchActor(newQuest.npcId);
            if ((npc == null) || ((Game.player.targetId == npc.id) &&
                Game.player.hasTarget())) {
              game.openDialog(1120, 1100);
              game.pendingQuest = newQuest;
            }
            return;
          }
          return;
        }
        Quest quest = (Quest) Game.player.activeQuests.items[index];
        quest.read(buffer, offset);
        Game.player.activeQuests.removeAt(index);
        int pos;
        for (pos = Game.player.activeQuests.size;
             pos > 0 && quest.sortsBefore((Quest) Game.player.activeQuests.items[pos - 1]); pos--) {}
        Game.player.activeQuests.insert(quest, pos);
        byte goal;
        if ((goal = quest.currentGoal) >= 0 && quest.state != 4) {
          String str = Util.readString(quest.goalNames[goal], 0, -1) + " ";
          game.showTip(str + quest.goalProgress[goal] + "/" +
                               quest.goalTargets[goal], (byte) 38, 0);
        }
        if (quest.state == 4) {
          ChatMessage message = new ChatMessage();
          message.init("完成任务：" + quest.title, (byte) 9, 0,
                                 (byte) 0, null, null);
          game.onEvent(message);
          Game.player.finishQuest(quest.id);
        }
        return;
      }
      case 1524:
        return;
      case 1527:
        try {
          Game.mapData.readMap(buffer, offset);
        }
        catch (Exception ex2) {
          Util.log(10000, ex2.toString());
          game.loadStep = 22;
          game.switchScreen(6);
        }
        return;
      case 1528: {
        Popup dialog = new Popup();
        offset++;
        offset++;
        offset++;
        dialog.flags = buffer[offset++];
        int len1 = Util.readInt(buffer, offset, 2);
        offset += 2;
        if (game.lastMessage != null) {
          game.lastMessage = null;
        }
        dialog.text = Util.readString(buffer, offset, len1);
        offset += len1;
        dialog.duration = (buffer[offset++] & 0xFF) * 1000;
        dialog.shownAt = Game.clockMillis;
        dialog.style = buffer[offset++];
        dialog.popupId = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        len1 = buffer[offset++] & 0xFF;
        if (len1 != 0) {
          dialog.payload = new byte[len1];
          System.arraycopy(buffer, offset, dialog.payload, 0, len1);
          offset += len1;
        }
        if ((dialog.flags & 2) != 0) {
          dialog.buttonMode = buffer[offset++];
          if (dialog.buttonMode == 1) {
            dialog.buttonCount = 0;
          }
          if (dialog.buttonMode == 2) {
            dialog.buttonCount = 2;
          }
          else if ((dialog.buttonMode == 3) || (dialog.buttonMode == 4)) {
            dialog.buttonCount = 1;
          }
          else if (dialog.buttonMode == 5) {
            dialog.buttonCount = buffer[offset++];
          }
          if (dialog.buttonCount > 0) {
            dialog.buttonLabels = new String[dialog.buttonCount];
            dialog.buttonActions = new byte[dialog.buttonCount];
            for (int i = 0; i < dialog.buttonCount; i++) {
              len1 = buffer[offset++] & 0xFF;
              dialog.buttonLabels[i] = Util.readString(buffer, offset, len1);
              offset += len1;
              dialog.buttonActions[i] = buffer[offset++];
              if (dialog.buttonActions[i] == 0) {
                dialog.hasClose = true;
              }
            }
          }
        }
        byte attachmentCount;
        if (((dialog.flags & 8) != 0) && ((attachmentCount = buffer[offset++]) > 0)) {
          dialog.attachments = new byte[attachmentCount][];
          for (int counter = attachmentCount; --counter >= 0; ) {
            byte[] array = null;
            ObjectList ds = new ObjectList();
            Game.parseBlocks(buffer, offset + 1, ds, true, 0);
            if (ds.size > 0) {
              array = (byte[]) ds.items[0];
            }
            len1 = array.length + 1;
            dialog.attachments[counter] = new byte[len1];
            System.arraycopy(buffer, offset, dialog.attachments[counter], 0, len1);
            offset += len1;
          }
        }
        if ((dialog.flags & 4) != 0) {
          dialog.inputType = buffer[offset++];
          dialog.valueType = buffer[offset++];
          len1 = buffer[offset++] & 0xFF;
          Util.readString(buffer, offset, len1);
          offset += len1;
          if (dialog.valueType == 1) {
            offset += 4;
            dialog.value = Util.readInt(buffer, offset, 4);
          }
          else {
            offset++;
            dialog.choice = buffer[offset];
          }
        }
        dialog.handled = false;
        if ((Game.player != null) && (Game.tutorialStep < 62)) {
          return;
        }
        dialog.shownAt = Game.clockMillis;
        Game.popups.add(dialog);
        return;
      }
      case 1531: {
        int leaderId = Util.readInt(buffer, offset, 4);
        offset += 4;
        offset++;
        if (leaderId != 0) {
          int count = buffer[offset++] & 0xFF;
          while (count > 0) {
            int objId = Util.readInt(buffer, offset, 4);
            offset += 4;
            Actor obj = Game.cameraView.findActor(objId);
            if (obj == null) {
              obj = Game.cameraView.fetchActor(objId);
            }
            offset += obj.readState(buffer, offset, (byte) 2);
            offset += obj.readState(buffer, offset, (byte) 32);
            obj.hp = Util.readInt(buffer, offset, 4);
            offset += 4;
            obj.maxHp = Util.readInt(buffer, offset, 4);
            offset += 4;
            if (Player.indexOf(objId, Game.player.teamIds, Game.player.teamSize) == -1) {
              Game.player.teamIds[Game.player.teamSize++] = objId;
            }
            --count;
            if ((Game.player.status & 4) == 0) {
              ChatMessage message = new ChatMessage();
              message.init(obj.name + "加入队伍！", (byte) 4, 0, (byte) 0, null, null);
              game.onEvent(message);
            }
          }
          Game.player.teamLeaderId = leaderId;
          Game.player.status |= 4;
        }
        return;
      }
      case 1532: {
        int objId = Util.readInt(buffer, offset, 4);
        offset += 4;
        Actor obj = Game.cameraView.findActor(objId);
        if (obj == null) {
          obj = Game.cameraView.fetchActor(objId);
        }
        offset += obj.readState(buffer, offset, (byte) 2);
        offset += obj.readState(buffer, offset, (byte) 32);
        obj.hp = Util.readInt(buffer, offset, 4);
        offset += 4;
        obj.maxHp = Util.readInt(buffer, offset, 4);
        if (Player.indexOf(objId, Game.player.teamIds, Game.player.teamSize) == -1) {
          Game.player.teamIds[Game.player.teamSize++] = objId;
        }
        ChatMessage message = new ChatMessage();
        message.init(obj.name + "加入队伍！", (byte) 4, 0, (byte) 0, null, null);
        game.onEvent(message);
        return;
      }
      case 1533: {
        int objId = Util.readInt(buffer, offset, 4);
        offset += 4;
        int i;
        for (i = 0; Game.player.teamIds[i] != objId && i < 4; i++) {}
        for (; i < Game.player.teamSize && i < 4; i++) {
          Game.player.teamIds[i] = Game.player.teamIds[i + 1];
        }
        Game.player.teamIds[--Game.player.teamSize] = 0;
        if (buffer[offset] == 1) {
          Game.player.status &= 0xfb;
          while (Game.player.teamSize > 0) {
            Game.player.teamIds[--Game.player.teamSize] = 0;
          }
        }
        Actor obj = Game.cameraView.findActor(objId);
        if (obj != null) {
          ChatMessage message = new ChatMessage();
          message.init(obj.name + "离开队伍！", (byte) 4, 0, (byte) 0, null, null);
          game.onEvent(message);
        }
        return;
      }
      case 1534:
        Game.player.teamLeaderId = Util.readInt(buffer, offset, 4);
        return;
      case 1540: {
        int itemIndx = Util.readInt(buffer, offset, 4);
        offset += 4;
        int index = Game.player.indexOfMail(itemIndx, 1);
        if (index != -1) {
          Game.player.inbox[index].opened = (buffer[offset] == 1);
          Mail mail = Game.player.findMail(itemIndx, 1);
          Game.player.updateMail(mail, 1);
          return;
        }
        index = Game.player.indexOfMail(itemIndx, 2);
        if (index != -1) {
          Game.player.outbox[index].opened = (buffer[offset] == 1);
          Mail mail = Game.player.findMail(itemIndx, 2);
          Game.player.updateMail(mail, 2);
        }
        return;
      }
      case 1542: {
        int itemIndx = Util.readInt(buffer, offset, 4);
        offset += 4;
        byte typeInfo = buffer[offset];
        Game.player.findMail(itemIndx, typeInfo).delete();
        game.refreshTab(typeInfo - 1);
        return;
      }
      case 1544: {
        byte box = buffer[offset++];
        if (box == 1) {
          Game.player.inbox = new Mail[Player.inboxCapacity];
          Game.player.inboxCount = 0;
          Game.player.inboxCursor = Player.inboxCapacity - 1;
        }
        else {
          Game.player.outbox = new Mail[Player.inboxCapacity];
          Game.player.outboxCount = 0;
          Game.player.outboxCursor = Player.outboxCapacity - 1;
        }
        short sysSize3 = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        while (sysSize3 > 0) {
          Mail mail = new Mail();
          mail.type = box;
          offset += mail.read(buffer, offset);
          Game.player.updateMail(mail, mail.type);
          sysSize3--;
        }
        return;
      }
      case 1547: {
        Mail mail = new Mail();
        mail.read(buffer, offset);
        Game.player.updateMail(mail, mail.type);
        return;
      }
      case 1549:
        Game.player.readMailContent(buffer, offset);
        return;
      case 1551: {
        int entryId = Util.readInt(buffer, offset, 4);
        int index = Game.player.indexOfEntry(entryId);
        boolean wasCompleted = false;
        PendingEntry entry;
        if (index != -1) {
          entry = (PendingEntry) Game.player.entries.items[index];
          wasCompleted = entry.completed;
        }
        else {
          entry = new PendingEntry();
          Game.player.addEntry(entry);
        }
        entry.read(buffer, offset, -1);
        if (!wasCompleted && entry.completed) {
          Game.player.pendingCount--;
          return;
        }
        if (!entry.completed) {
          Game.player.pendingCount++;
          if (!game.entryNoticeShown) {
            Game.player.hasNewEntry = true;
            game.entryNoticeShown = true;
            game.entryNoticeTime = Game.clockMillis;
          }
        }
        return;
      }
      case 1555: {
        int count = buffer[offset++] & 0xFF;
        while (count > 0) {
          int objId = Util.readInt(buffer, offset, 4);
          offset += 4;
          boolean removed = Game.player.removeMail(objId);
          if (removed && Game.screenId == 1138) {
            game.refreshTab(game.currentTab);
          }
          count--;
        }
        return;
      }
      case 1563:
        readTradeItems(buffer, offset);
        return;
      case 1565:
        if (game.previewItem == null) {
          game.previewItem = new Item();
        }
        offset += game.previewItem.read(buffer, offset, (byte) 28, 0);
        if (game.previewItem.kind == 2) {
          offset += game.previewItem.read(buffer, offset, (byte) 32, 0);
        }
        if (game.previewItem.kind == 18) {
          game.previewItem.read(buffer, offset, (byte) 64, 0);
        }
        game.previewItem.dirty = true;
        return;
      case 1570: {
        byte bag = buffer[offset++];
        Game.player.bagSerials[bag] = buffer[offset++];
        byte slot = buffer[offset++];
        short count = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        short gained = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        if (count != 0) {
          if (buffer[offset++] != 0) {
            Game.player.bags[bag][slot] = new Item();
            Game.player.bags[bag][slot].read(buffer, offset, (byte) 4, 0);
          }
          Game.player.bags[bag][slot].count = count;
          Game.player.bags[bag][slot].slot = slot;
        }
        else if (Game.player.bags[bag][slot] != null) {
          Game.player.bags[bag][slot].count = 0;
          Game.player.bags[bag][slot] = null;
          if (game.selectedItemId != 0) {
            int total = 0;
            Item stack = null;
            int stackBag = game.selectedStack.bagNumber - 1;
            for (int i = 0; i < Game.player.bags[stackBag].length; i++) {
              if (Game.player.bags[stackBag][i] != null && Game.player.bags[stackBag][i].itemId == game.selectedItemId) {
                stack = Game.player.bags[stackBag][i];
                total += Game.player.bags[stackBag][i].count;
              }
            }
            game.selectedTotal = total;
            if (game.selectedStack == null || game.selectedStack.count == 0) {
              game.selectedStack = stack;
            }
          }
        }
        if (Game.player.shortcuts != null) {
          Game.player.refreshShortcuts();
        }
        if (gained > 0 && Game.screenId != 1149 && Game.screenId != 1150) {
          game.showTip(Game.player.bags[bag][slot].name + "*" + gained, (byte) 36, 0);
        }
        Game.player.refreshBags();
        return;
      }
      case 1574: {
        Game.player.bagSerials[0] = buffer[offset++];
        int bagSlot = buffer[offset++] & 0xFF;
        Game.player.equipSerial = buffer[offset++];
        int equipSlot = buffer[offset++] & 0xFF;
        boolean bound = buffer[offset++] != 0;
        Item previous = Game.player.equipment[equipSlot];
        Game.player.equipment[equipSlot] = Game.player.bags[0][bagSlot];
        Game.player.bags[0][bagSlot] = previous;
        if (Game.player.bags[0][bagSlot] != null) {
          Game.player.bags[0][bagSlot].slot = bagSlot;
        }
        if (Game.player.equipment[equipSlot] != null && offset < buffer.length) {
          Game.player.equipment[equipSlot].slot = equipSlot;
          Game.player.updatePart((byte) equipSlot, buffer, offset);
        }
        else if (equipSlot <= 8 && equipSlot != 6 && equipSlot != 7) {
          Game.player.updatePart((byte) equipSlot, (byte[]) null, 0);
        }
        if (Game.player.equipment[equipSlot] != null) {
          Game.player.equipment[equipSlot].bound = bound;
          Game.player.equipment[equipSlot].slot = equipSlot;
        }
        if (Game.tutorialStep == 48) {
          Game.tutorialStep = 49;
        }
        Game.player.refreshBags();
        ChatMessage message = new ChatMessage();
        message.init("更换装备成功", (byte) 9, 0, (byte) 0, null, null);
        game.onEvent(message);
        return;
      }
      case 1576: {
        byte bag = buffer[offset++];
        Game.player.bagSerials[bag] = buffer[offset++];
        int from = buffer[offset++] & 0xFF;
        int to = buffer[offset] & 0xFF;
        if (to != from) {
          if (Game.player.bags[bag][to] != null) {
            data = Game.player.bags[bag][to];
          }
          Game.player.bags[bag][to] = Game.player.bags[bag][from];
          if (data != null) {
            Game.player.bags[bag][from] = data;
            Game.player.bags[bag][from].slot = from;
          }
          else {
            Game.player.bags[bag][from] = null;
          }
          if (Game.player.bags[bag][to] != null) {
            Game.player.bags[bag][to].slot = to;
          }
          if (Game.player.shortcuts != null) {
            Game.player.refreshShortcuts();
          }
          ChatMessage message = new ChatMessage();
          message.init("物品移动成功", (byte) 9, 0, (byte) 0, null, null);
          game.onEvent(message);
        }
        return;
      }
      case 1579:
        Game.player.readInventory(buffer, offset, 1);
        return;
      case 1580:
        Game.player.readEquipment(buffer, offset);
        return;
      case 1582: {
        Game.player.renownPoints = Util.readLong(buffer, offset, 8);
        offset += 8;
        long renown = Util.readLong(buffer, offset, 8);
        if (renown >= 0L) {
          Game.player.showFloatingNumber(renown, (byte) 100, Game.centerX, Game.centerY - 50, 0, (byte) 1);
        }
        return;
      }
      case 1583:
        Game.player.readStats(buffer, offset);
        return;
      case 1584:
        Game.player.readDetails(buffer, offset);
        return;
      case 1585:
        Game.player.readData(buffer, offset, (byte) 1);
        return;
      case 1589:
        Game.player.readData(buffer, offset, (byte) 4);
        return;
      case 1593: {
        int id2 = Util.readInt(buffer, offset, 4);
        offset += 4;
        if ((game.inspectedSkill != null) &&
            (game.inspectedSkill.id == id2)) {
          offset += game.inspectedSkill.read(buffer, offset, (byte) 3);
          if (game.inspectedSkill.hasDetails) {
            game.inspectedSkill.read(buffer, offset, (byte) 4);
          }
        }
        return;
      }
      case 1597: {
        game.trainerId = Util.readInt(buffer, offset, 2);
        offset += 2;
        int len1 = buffer[offset++] & 0xFF;
        game.shopName = Util.readString(buffer, offset, len1);
        offset += len1;
        int count = buffer[offset++] & 0xFF;
        game.skillCount = count;
        game.skillList = new ObjectList();
        for (; count > 0; count--) {
          boolean show = true;
          int skillId = Util.readInt(buffer, offset, 4);
          offset += 4;
          Skill skill = new Skill();
          offset += skill.read(buffer, offset, (byte) 1);
          skill.id = skillId;
          int extra = Util.readInt(buffer, offset, 2);
          offset += 2;
          if (extra != 0) {
            offset += extra;
          }
          Skill known;
          if ((known = Game.player.findSkill(skill.groupId)) != null && known.level >= skill.level) {
            show = false;
          }
          if (show) {
            game.skillList.add(skill);
          }
        }
        game.skillCount = game.skillList.size;
        return;
      }
      case 1599: {
        Skill skill = new Skill();
        skill.id = Util.readInt(buffer, offset, 4);
        offset += 4;
        skill.learned = buffer[offset++] != 0;
        int next = offset + skill.read(buffer, offset, (byte) 1);
        int infoId = Util.readInt(buffer, next, 2);
        SkillLevelInfo info = Game.player.findSkillInfo(infoId);
        if (info == null) {
          info = new SkillLevelInfo();
          Game.player.skillInfos.add(info);
        }
        int end = next + info.read(buffer, next);
        skill.levelCap = info.levelCap;
        if (skill.learned) {
          if (skill.hasDetails) {
            skill.read(buffer, end, (byte) 4);
          }
          if (skill.category != 1 && skill.category != 3) {
            if (skill.category == 2) {
              Skill known = Game.player.findLifeSkill(skill.lifeSkillId);
              if (known == null) {
                Game.player.lifeSkills.add(skill);
              }
              else if (known.level < skill.level) {
                Game.player.lifeSkills.remove(known);
                Game.player.lifeSkills.add(skill);
              }
            }
          }
          else {
            Skill known = Game.player.findSkill(skill.groupId);
            ObjectList list = null;
            if (skill.category == 1) {
              list = Game.player.activeSkills;
            }
            else if (skill.category == 3) {
              list = Game.player.passiveSkills;
            }
            if (known == null) {
              list.add(skill);
            }
            else if (known.level < skill.level) {
              list.remove(known);
              list.add(skill);
            }
          }
          for (int i = 0; i < Game.player.shortcuts.length; i++) {
            Shortcut shortcut = Game.player.shortcuts[i];
            if (shortcut != null && shortcut.type == 1 && shortcut.skill.groupId == skill.groupId) {
              shortcut.setSkill(skill);
            }
          }
        }
        if (skill.name != null) {
          game.showTip("习得" + skill.name, (byte) 2, 0);
        }
        return;
      }
      default:
        break;
    }
  }

  private static void readOptionLists(byte[] buffer, int offset) {
    int len = buffer[offset++] & 0xFF;
    if (len != 0) {
      Game.jobIds = new byte[len];
      Game.jobNames = new String[len];
    }
    for (int i = 0; i < len; i++) {
      Game.jobIds[i] = buffer[offset++];
      int len1 = buffer[offset++] & 0xFF;
      Game.jobNames[i] = Util.readString(buffer, offset, len1);
      offset += len1;
    }

    len = buffer[offset++] & 0xFF;
    if (len != 0) {
      Game.campIds = new byte[len];
      Game.campNames = new String[len];
    }
    for (int i = 0; i < len; i++) {
      Game.campIds[i] = buffer[offset++];
      int len1 = buffer[offset++] & 0xFF;
      Game.campNames[i] = Util.readString(buffer, offset, len1);
      offset += len1;
    }

    len = buffer[offset++] & 0xFF;
    if (len != 0) {
      Game.mapIds = new byte[len];
      Game.mapNames = new String[len];
    }
    for (int i = 0; i < len; i++) {
      Game.mapIds[i] = buffer[offset++];
      int len1 = buffer[offset++];
      Game.mapNames[i] = Util.readString(buffer, offset, len1);
      offset += len1;
    }

    len = buffer[offset++] & 0xFF;
    if (len != 0) {
      Game.rankIds = new byte[len];
      Game.rankNames = new String[len];
    }
    for (int i = 0; i < len; i++) {
      Game.rankIds[i] = buffer[offset++];
      int len1 = buffer[offset++];
      Game.rankNames[i] = Util.readString(buffer, offset, len1);
      offset += len1;
    }

    len = buffer[offset++] & 0xFF;
    if (len != 0) {
      Game.titleIds = new byte[len];
      Game.titleNames = new String[len];
    }
    for (int i = 0; i < len; i++) {
      Game.titleIds[i] = buffer[offset++];
      int len1 = buffer[offset++];
      Game.titleNames[i] = Util.readString(buffer, offset, len1);
      offset += len1;
    }

    len = buffer[offset++] & 0xFF;
    if (len != 0) {
      Game.typeIds = new byte[len];
      Game.typeNames = new String[len];
    }
    for (int i = 0; i < len; i++) {
      Game.typeIds[i] = buffer[offset++];
      int len1 = buffer[offset++];
      Game.typeNames[i] = Util.readString(buffer, offset, len1);
      offset += len1;
    }
  }

  private void readTradeItems(byte[] buffer, int offset) {
    game.shopId = Util.readInt(buffer, offset, 2);
    offset += 2;
    int len1 = buffer[offset++];
    game.shopName = Util.readString(buffer, offset, len1);
    offset += len1;
    Game.tradeMode = buffer[offset++];
    game.tradeFlag = buffer[offset++];
    int num2 = buffer[offset++];
    game.tradeItems = new Item[num2];
    game.tradePrices = new int[num2];
    for (int i = 0; i < num2; ++i) {
      game.tradeItems[i] = new Item();
      game.tradePrices[i] = Util.readInt(buffer, offset, 4);
      offset += 4;
      offset += game.tradeItems[i].read(buffer, offset, (byte) 4, 0);
      offset++;
      offset += game.tradeItems[i].read(buffer, offset, (byte) 8, 0);
      game.tradeItems[i].sellPrice = Util.readInt(buffer, offset, 4);
      offset += 4;
      offset += 2;
      offset += 2;
      game.tradeItems[i].bound = (buffer[offset++] != 0);
      byte extraType = buffer[offset++];
      if (extraType == 2) {
        offset += 6;
      }
      else if (extraType == 3) {
        offset += 6;
      }
    }
  }

  private void readShopEntries(byte[] buffer, int offset) {
    game.shopId = Util.readInt(buffer, offset, 2);
    offset += 2;
    int len1 = buffer[offset++];
    game.shopName = Util.readString(buffer, offset, len1);
    offset += len1;
    int count = buffer[offset++];
    game.shopEntries = new ShopEntry[count];
    for (int i = 0; i < count; i++) {
      game.shopEntries[i] = new ShopEntry();
      game.shopEntries[i].id = (short) Util.readInt(buffer, offset, 2);
      offset += 2;
      len1 = buffer[offset++] & 0xFF;
      game.shopEntries[i].name = Util.readString(buffer, offset, len1);
      offset += len1;
      game.shopEntries[i].price = Util.readInt(buffer, offset, 4);
      offset += 4;
    }
  }

  private void readOptionGroups(byte[] buffer, int offset) {
    game.groupHeaders = new ObjectList();
    game.groupInfos = new ObjectList();
    game.groupIds = new ObjectList();
    game.groupNames = new ObjectList();
    int indx = buffer[offset++] & 0xFF;
    while (indx > 0) {
      int len = buffer[offset + 12] & 0xFF;
      byte[] b0 = new byte[13 + len];
      System.arraycopy(buffer, offset, b0, 0, b0.length);
      offset += b0.length;
      game.groupHeaders.add(b0);
      byte[] b1 = new byte[4];
      System.arraycopy(buffer, offset, b1, 0, b1.length);
      offset += b1.length;
      game.groupInfos.add(b1);
      len = b1[3] & 0xFF;
      if (len > 0) {
        int[] i0 = new int[len];
        String[] s0 = new String[len];
        for (int i = 0; i < len; ++i) {
          i0[i] = Util.readInt(buffer, offset, 4);
          offset += 4;
          int len1 = buffer[offset++] & 0xFF;
          s0[i] = Util.readString(buffer, offset, len1);
          offset += len1;
        }
        game.groupIds.add(i0);
        game.groupNames.add(s0);
      }
      else {
        game.groupIds.add(null);
        game.groupNames.add(null);
      }
      --indx;
    }
  }

  private void readRecipes(byte[] buffer, int offset) {
    game.shopId = Util.readInt(buffer, offset, 2);
    offset += 2;
    int len = buffer[offset++];
    game.shopName = Util.readString(buffer, offset, len);
    offset += len;
    game.recipeLayout = buffer[offset++];
    if (game.recipeLayout == 1) {
      int len1 = Game.screenWidth - 20 - 10 - Util.stringWidth("宽") * 3;
      int len2 = (Game.uiAtlas.images[46].getWidth() << 1) + 5;
      game.itemsPerRow = (byte) (len1 / len2);
      game.rowCount = 0;
      game.categoryRows = null;
    }
    len = buffer[offset++] & 0xFF;
    if (len > 0) {
      game.recipeCategories = new RecipeCategory[len];
      game.categoryRows = new byte[len];
    }
    int startIndex = -1;
    for (int i = 0; i < len; i++) {
      game.recipeCategories[i] = new RecipeCategory();
      game.recipeCategories[i].id = buffer[offset++];
      if (game.recipeCategories[i].id == Game.readPref(4)) {
        startIndex = i;
      }
      int len1 = buffer[offset++] & 0xFF;
      if (len1 > 0) {
        if (game.recipeLayout == 1) {
          int len3 = (len1 - 1) / game.itemsPerRow + 1;
          game.categoryRows[i] = game.rowCount;
          game.rowCount += len3;
        }
        game.recipeCategories[i].count = len1;
        game.recipeCategories[i].recipes = new Recipe[len1];
      }
      for (int j = 0; j < len1; j++) {
        game.recipeCategories[i].recipes[j] = new Recipe();
        Recipe recipe = game.recipeCategories[i].recipes[j];
        recipe.id = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        recipe.price = Util.readInt(buffer, offset, 4);
        offset += 4;
        recipe.product = new Item();
        offset += recipe.product.read(buffer, offset, (byte) 4, 0);
        int len3 = buffer[offset++] & 0xFF;
        recipe.materials = new Item[len3];
        recipe.owned = new int[len3];
        recipe.saved = new int[len3];
        for (int y = 0; y < len3; ++y) {
          recipe.materials[y] = new Item();
          recipe.materials[y].count = (short) Util.readInt(buffer, offset, 2);
          offset += 2;
          offset += recipe.materials[y].read(buffer, offset, (byte) 4, 0);
        }
      }
    }
    // the preferred category is moved to the front
    if (startIndex > 0) {
      RecipeCategory first = game.recipeCategories[0];
      game.recipeCategories[0] = game.recipeCategories[startIndex];
      game.recipeCategories[startIndex] = first;
    }
  }

  private static void readStorageSlot(byte[] buffer, int offset) {
    int bag = buffer[offset++] & 0xFF;
    Game.player.storageSerials[bag] = buffer[offset++];
    int id = buffer[offset++] & 0xFF;
    short count = (short) Util.readInt(buffer, offset, 2);
    offset += 2;
    offset += 2;
    if (count != 0) {
      if (Game.player.storage[bag][id] == null) {
        Game.player.storage[bag][id] = new Item();
      }
      Game.player.storage[bag][id].count = count;
      boolean hasItem = buffer[offset++] == 1;
      if (hasItem) {
        Game.player.storage[bag][id].read(buffer, offset, (byte) 4, 0);
      }
    }
    else {
      Game.player.storage[bag][id] = null;
    }
  }

  private void moveStorageItem(byte[] buffer, int offset) {
    Item temp = null;
    int sid = buffer[offset++];
    Game.player.storageSerials[sid] = buffer[offset++];
    int oldIndex = buffer[offset++] & 0xFF;
    int newIndex = buffer[offset] & 0xFF;
    if (oldIndex == newIndex) {
      return;
    }
    if (Game.player.storage[game.currentTab][newIndex] != null) {
      temp = Game.player.storage[game.currentTab][newIndex];
    }
    Game.player.storage[game.currentTab][newIndex] = Game.player.storage[game.currentTab][oldIndex];
    if (temp != null) {
      Game.player.storage[game.currentTab][oldIndex] = temp;
    }
    else {
      Game.player.storage[game.currentTab][oldIndex] = null;
    }
  }

  private void readCraftResult(byte[] buffer, int offset, Recipe gift) {
    int len = buffer[offset++] & 0xFF;
    game.craftMessage = "恭喜你！成功获得该物品！\n";
    if (len != 0) {
      game.craftMessage += "节省材料：";
    }
    for (int i = 0; i < len; i++) {
      int save = Util.readInt(buffer, offset, 4);
      offset += 4;
      int sc = buffer[offset++] & 0xFF;
      for (int j = 0; j < gift.materials.length; j++) {
        if (gift.materials[j].itemId != save) {
          continue;
        }
        gift.saved[j] = sc;
        game.craftMessage += gift.materials[j].name + sc + "个 ";
        break;
      }
    }
    game.craftFailed = false;
    game.craftDone = true;
    game.craftTime = Game.clockMillis;
    game.showTip(gift.product.name, (byte) 36, 0);
    for (int i = 0; i < gift.materials.length; i++) {
      gift.owned[i] -= gift.materials[i].count - gift.saved[i];
    }
  }

  private void readTipIds(byte[] buffer, int offset) {
    game.tipCategory = buffer[offset++] & 0xFF;
    int len1 = buffer[offset++] & 0xFF;
    if (len1 > 0) {
      game.tipIds = new short[len1];
      for (int i = 0; i < len1; ++i) {
        game.tipIds[i] = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
      }
      game.tipIndex = Util.random(0, game.tipIds.length - 1);
    }
  }

  private void readPostList(byte[] buffer, int offset) {
    game.currentPage = buffer[offset++] & 0xFF;
    game.totalCount = Util.readInt(buffer, offset, 2);
    offset += 2;
    if (game.totalCount == 0) {
      game.pageCount = 1;
    }
    else {
      game.pageCount = (byte) ((game.totalCount - 1) / game.pageSize + 1);
    }
    int len = buffer[offset++] & 0xFF;
    game.listReady = true;
    if (len <= 0) {
      return;
    }
    game.postIds = new short[len];
    game.postTypes = new byte[len];
    game.postTitles = new String[len];
    game.postTimes = new int[len];
    game.postContents = new String[len];
    for (int i = 0; i < len; ++i) {
      game.postIds[i] = (short) Util.readInt(buffer, offset, 2);
      offset += 2;
      game.postTypes[i] = buffer[offset++];
      int len1 = buffer[offset++] & 0xFF;
      game.postTitles[i] = Util.readString(buffer, offset, len1);
      offset += len1;
      game.postTimes[i] = Util.readInt(buffer, offset, 4);
      offset += 4;
    }
  }

  private static void readNameTags(byte[] buffer, int offset) {
    int obj2 = Util.readInt(buffer, offset, 4);
    offset += 4;
    Actor npc = Game.cameraView.findActor(obj2);
    if (npc == null) {
      return;
    }

    int id = buffer[offset++] & 0xFF;
    if (id > 0) {
      npc.nameTags = new String[3];
      if (obj2 == Game.player.id) {
        Game.player.nameTagIds = new short[3];
      }
    }
    else {
      npc.nameTags = null;
      if (obj2 == Game.player.id) {
        for (int prop = 0; prop < Game.player.nameTagIds.length; prop++) {
          Game.player.nameTagIds[prop] = 0;
        }
      }
    }
    boolean isGift = false;
    if (npc.status == 3) {
      isGift = true;
    }
    while (id > 0) {
      byte prop = buffer[offset++];
      int value = Util.readInt(buffer, offset, 2);
      offset += 2;
      if (obj2 == Game.player.id) {
        Game.player.nameTagIds[prop - 1] = (short) value;
      }
      int len = buffer[offset++] & 0xFF;
      String name = Util.readString(buffer, offset, len);
      offset += len;
      int color = Util.readInt(buffer, offset, 4);
      offset += 4;
      int shadow = Util.readInt(buffer, offset, 4);
      offset += 4;
      boolean preColor = false;
      if (color == -1) {
        preColor = true;
        if (prop == 1 || prop == 2) {
          color = 0x2CDC09;
        }
        else if (prop == 3) {
          color = 0xE8CF00;
        }
        shadow = 0;
      }
      if (isGift && preColor) {
        color = 0xFF0000;
      }
      name = "<wcl=\"0x" + Integer.toHexString(color) + "\"bd=\"2," +
          Integer.toHexString(shadow) + "\">" + name +
          "</w>";
      npc.nameTags[prop - 1] = name;
      id--;
    }
    if (Game.screenId == 1131 && obj2 == Game.player.id) {
      if (Game.player.nameTagIds == null) {
        Game.player.savedNameTagIds = null;
      }
      else {
        Game.player.savedNameTagIds = new short[Game.player.nameTagIds.length];
        System.arraycopy(Game.player.nameTagIds, 0, Game.player.savedNameTagIds, 0, Game.player.nameTagIds.length);
      }
    }
  }

  private void readPostContent(byte[] buffer, int offset) {
    offset += 2;
    offset++;
    int len = buffer[offset++] & 0xFF;
    Util.readString(buffer, offset, len);
    offset += len;
    len = Util.readInt(buffer, offset, 2);
    offset += 2;
    String content = Util.readString(buffer, offset, len);
    game.postContents[Game.currentState.cursor.index % (game.visiblePages * game.pageSize)] = content;
  }

  private static void readSettings(byte[] buffer, int offset) {
    int len1 = buffer[offset++] & 0xFF;
    boolean isUserUpdate = false;
    for (; len1 > 0; len1--) {
      int type = buffer[offset++] & 0xFF;
      if (type != 9) {
        isUserUpdate = true;
      }
      byte val0 = buffer[offset++];
      switch (type) {
        case 0:
          Util.showPlayers = (byte) (val0 == 0 ? 0 : 1);
          break;
        case 1:
          Util.pkMode = (byte) (val0 == 0 ? 0 : 1);
          break;
        case 2:
          Util.pkValue = val0;
          break;
        case 3:
          Util.hideOthers = (byte) (val0 == 0 ? 0 : 1);
          break;
        case 4:
          Util.hideSize = val0;
          break;
        case 6:
          Util.showEffects = val0;
          break;
        case 7:
          Util.flags = val0;
          break;
        case 8:
          Util.officialMode = val0;
          break;
        case 10:
          Util.jadeMoney = (short) ((val0 & 0xFF) * 100);
          break;
        default:
          break;
      }

      if ((Game.screenId == 1209) && (Game.settingOptions != null)) {
        for (int i = 0; i < Game.settingOptions.length; i++) {
          if (Game.settingOptions[i].settingId == type) {
            SettingOption struct = Game.settingOptions[i];
            int k;
            for (k = 0; k < struct.optionCount; k++) {
              if (val0 == struct.optionValues[k]) {
                break;
              }
            }
            struct.selected = (byte) (k < struct.optionCount ? k : 0);
            Game.settingSelections[i] = Game.settingOptions[i].selected;
          }
        }
      }
    }
    if (isUserUpdate) {
      Util.saveSettings();
    }
  }

  private void readRecordList(byte[] buffer, int offset, int type) {
    game.listKind = buffer[offset++];
    int len1 = buffer[offset++] & 0xFF;
    game.listTitle = Util.readString(buffer, offset, len1);
    offset += len1;
    if (type == 1) {
      game.listParam = buffer[offset++] & 0xFF;
    }
    len1 = buffer[offset++] & 0xFF;
    game.listHeader = Util.readString(buffer, offset, len1);
    offset += len1;
    len1 = buffer[offset++] & 0xFF;
    game.listFooter = Util.readString(buffer, offset, len1);
    offset += len1;
    offset += 1;
    game.currentPage = Util.readInt(buffer, offset, 2);
    offset += 2;
    game.totalCount = Util.readInt(buffer, offset, 4);
    offset += 4;
    if (game.totalCount == 0) {
      game.pageCount = 1;
    }
    else {
      game.pageCount = (byte) ((game.totalCount - 1) / game.pageSize + 1);
    }
    int indx = buffer[offset++] & 0xFF;
    game.listReady = true;
    if (indx <= 0) {
      return;
    }
    if (type == 1) {
      game.recordIds = new int[indx];
      game.recordNames = new String[indx];
      game.recordLevels = new byte[indx];
      game.recordJobs = new byte[indx];
      game.recordGenders = new byte[indx];
      game.recordStates = new byte[indx];
      game.recordFlags = new byte[indx];
      game.recordTimes = new long[indx];
      for (int i = 0; i < indx; i++) {
        game.recordIds[i] = Util.readInt(buffer, offset, 4);
        offset += 4;
        len1 = buffer[offset++] & 0xFF;
        game.recordNames[i] = Util.readString(buffer, offset, len1);
        offset += len1;
        game.recordLevels[i] = buffer[offset++];
        game.recordJobs[i] = buffer[offset++];
        game.recordGenders[i] = buffer[offset++];
        game.recordStates[i] = buffer[offset++];
        game.recordFlags[i] = buffer[offset++];
        game.recordTimes[i] = Util.readLong(buffer, offset, 8);
        offset += 8;
      }
    }
    else if (type == 2) {
      game.recordIds = new int[indx];
      game.recordNames = new String[indx];
      game.recordLevels = new byte[indx];
      game.recordStates = new byte[indx];
      game.recordScores = new short[indx];
      game.recordRanks = new short[indx];
      game.recordTimes = new long[indx];
      for (int i = 0; i < indx; i++) {
        game.recordIds[i] = Util.readInt(buffer, offset, 4);
        offset += 4;
        len1 = buffer[offset++] & 0xFF;
        game.recordNames[i] = Util.readString(buffer, offset, len1);
        offset += len1;
        game.recordStates[i] = buffer[offset++];
        game.recordLevels[i] = buffer[offset++];
        game.recordScores[i] = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        game.recordRanks[i] = (short) Util.readInt(buffer, offset, 2);
        offset += 2;
        game.recordTimes[i] = Util.readLong(buffer, offset, 8);
        offset += 8;
      }
    }
    else if (type == 3) {
      game.recordIds = new int[indx];
      game.recordNames = new String[indx];
      game.targetIds = new int[indx];
      game.targetNames = new String[indx];
      game.recordStates = new byte[indx];
      game.recordResults = new byte[indx];
      game.recordTimes = new long[indx];
      for (int i = 0; i < indx; i++) {
        game.recordIds[i] = Util.readInt(buffer, offset, 4);
        offset += 4;
        len1 = buffer[offset++] & 0xFF;
        game.recordNames[i] = Util.readString(buffer, offset, len1);
        offset += len1;
        game.targetIds[i] = Util.readInt(buffer, offset, 4);
        offset += 4;
        len1 = buffer[offset++] & 0xFF;
        game.targetNames[i] = Util.readString(buffer, offset, len1);
        offset += len1;
        game.recordStates[i] = buffer[offset++];
        game.recordResults[i] = buffer[offset++];
        game.recordTimes[i] = Util.readLong(buffer, offset, 8);
        offset += 8;
      }
    }
  }

  private void readSkillShop(byte[] buffer, int offset) {
    game.currentPage = Util.readInt(buffer, offset, 2);
    offset += 2;
    game.totalCount = Util.readInt(buffer, offset, 2);
    offset += 2;
    if (game.totalCount == 0) {
      game.pageCount = 1;
    }
    else {
      game.pageCount = (byte) ((game.totalCount - 1) / game.pageSize + 1);
    }
    int indx = buffer[offset++] & 0xFF;
    game.listReady = true;
    if (indx <= 0) {
      return;
    }
    game.shopSkills = new ObjectList();
    for (; indx > 0; indx--) {
      Skill raw = new Skill();
      int next = offset + raw.read(buffer, offset, (byte) 17);
      int index = Util.readInt(buffer, next, 2);
      SkillLevelInfo src = Game.player.findSkillInfo(index);
      if (src == null) {
        src = new SkillLevelInfo();
        Game.player.skillInfos.add(src);
      }
      offset = next + src.read(buffer, next);
      raw.levelCap = src.levelCap;
      ++offset;
      if (raw.hasDetails) {
        offset += raw.read(buffer, offset, (byte) 4);
      }
      game.shopSkills.add(raw);

      if (game.learnedSkills.get(new Integer(raw.id)) != null) {
        raw.learned = true;
      }
      else {
        raw.learned = false;
      }
    }
  }

  private static void updateSkillLevels(byte[] buffer, int offset) {
    int indx = Util.readInt(buffer, offset, 2);
    offset += 2;
    while (indx > 0) {
      int index = Util.readInt(buffer, offset, 2);
      offset += 2;
      short value = (short) Util.readInt(buffer, offset, 2);
      offset += 2;
      Skill raw = Game.player.findSkill(index);
      if (raw != null) {
        raw.levelCap = value;
      }
      indx--;
    }
  }

  private static void readSettingOptions(byte[] buffer, int offset) {
    offset += 2;
    int len = buffer[offset++] & 0xFF;
    Game.settingsTitle = Util.readString(buffer, offset, len);
    offset += len;
    len = buffer[offset++] & 0xFF;
    offset += 16;
    if (len <= 0) {
      return;
    }
    Game.settingOptions = new SettingOption[len];
    for (int i = 0; i < len; ++i) {
      Game.settingOptions[i] = new SettingOption();
      int nameLen = buffer[offset++] & 0xFF;
      Game.settingOptions[i].name = Util.readString(buffer, offset, nameLen);
      offset += nameLen;
      Game.settingOptions[i].flags = buffer[offset++];
      Game.settingOptions[i].settingId = buffer[offset++];
      Game.settingOptions[i].value = buffer[offset++];
      int group = Game.settingOptions[i].flags;
      // options flagged with bit 0 take their current value from the local settings
      if ((group & 1) == 1) {
        switch (Game.settingOptions[i].settingId) {
          case 1:
            Game.settingOptions[i].value = Util.musicVolume;
            break;
          case 2:
            Game.settingOptions[i].value = Util.soundVolume;
            break;
          case 3:
            Game.settingOptions[i].value = Util.vibrationSupported != 0 && Util.vibrationOff == 0 ? (byte) 0 : (byte) 1;
            break;
          case 4:
            Game.settingOptions[i].value = Util.screenBrightness;
            break;
          case 5:
            Game.settingOptions[i].value = Util.textSpeed;
            break;
          case 6:
            Game.settingOptions[i].value = Util.autoSave;
            break;
          default:
            break;
        }
      }
      Game.settingOptions[i].optionCount = buffer[offset++];
      if (Game.settingOptions[i].optionCount > 0) {
        Game.settingOptions[i].optionValues = new byte[Game.settingOptions[i].optionCount];
        Game.settingOptions[i].optionLabels = new String[Game.settingOptions[i].optionCount];
        for (int j = 0; j < Game.settingOptions[i].optionCount; ++j) {
          Game.settingOptions[i].optionValues[j] = buffer[offset++];
          if (Game.settingOptions[i].value == Game.settingOptions[i].optionValues[j]) {
            Game.settingOptions[i].selected = (byte) j;
          }
          int labelLen = buffer[offset++] & 0xFF;
          Game.settingOptions[i].optionLabels[j] = Util.readString(buffer, offset, labelLen);
          offset += labelLen;
        }
      }
    }
  }

  public final void readMenuTree(byte[] buffer, int offset) {
    game.treeTimestamp = Util.readLong(buffer, offset, 8);
    offset += 8;
    int len1 = Util.readInt(buffer, offset, 2);
    offset += 2;
    ObjectList list = new ObjectList();
    while (len1 > 0) {
      TreeNode data = new TreeNode(game);
      data.id = (short) Util.readInt(buffer, offset, 2);
      offset += 2;
      data.parentId = (short) Util.readInt(buffer, offset, 2);
      offset += 2;
      int len = buffer[offset++] & 0xFF;
      data.name = Util.readString(buffer, offset, len);
      offset += len;
      data.order = buffer[offset++];
      if (data.order == 0) {
        data.order = 10;
      }
      if (data.order < 10) {
        data.name = data.order + " " + data.name;
      }
      else if (data.order == 10) {
        data.name = "0 " + data.name;
      }
      data.dataLength = (short) Util.readInt(buffer, offset, 2);
      offset += 2;
      ObjectList tmp = new ObjectList();
      offset += Game.parseBlocks(buffer, offset, tmp, false, data.dataLength);
      if (tmp.size > 0) {
        data.data = (byte[]) tmp.items[0];
      }
      // link the new node with already read parents and children, keeping children sorted by order
      for (int i = 0; i < list.size; i++) {
        TreeNode tmp0 = (TreeNode) list.items[i];
        if (data.parentId == tmp0.id) {
          data.parent = tmp0;
          if (tmp0.children == null) {
            tmp0.children = new ObjectList();
          }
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
        if (tmp0.parentId == data.id) {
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
      if (data.id == 1) {
        Game.rootMenu = data;
      }
      if (data.id == 1000) {
        Game.specialMenu = data;
      }
      len1--;
    }
  }

  private void readNotices(byte[] buffer, int offset) {
    int len1 = buffer[offset++] & 0xFF;
    game.noticeIds = new int[len1];
    game.noticeTitles = new String[len1];
    game.noticeContents = new String[len1];
    game.noticeTimes = new long[len1];
    for (int i = 0; i < len1; i++) {
      game.noticeIds[i] = Util.readInt(buffer, offset, 2);
      offset += 2;
      int len = buffer[offset++] & 0xFF;
      game.noticeTitles[i] = Util.readString(buffer, offset, len);
      offset += len;
      len = Util.readInt(buffer, offset, 2);
      offset += 2;
      game.noticeContents[i] = Util.readString(buffer, offset, len);
      offset += len;
      game.noticeTimes[i] = Util.readLong(buffer, offset, 8);
      offset += 8;
    }
  }

  private void readActivities(byte[] buffer, int offset) {
    int len = buffer[offset++] & 0xFF;
    game.activityTitle = Util.readString(buffer, offset, len);
    offset += len;
    game.activityType = buffer[offset++];
    len = buffer[offset++] & 0xFF;
    game.activityIds = new int[len];
    game.activityNames = new String[len];
    game.activityDescriptions = new String[len];
    game.activityLevels = new byte[len];
    game.activityStates = new byte[len];
    game.activityCounts = new byte[len];
    game.activityLimits = new byte[len];
    game.activityFlags = new byte[len];
    for (int i = 0; i < len; i++) {
      game.activityIds[i] = Util.readInt(buffer, offset, 2);
      offset += 2;
      int lean1 = buffer[offset++] & 0xFF;
      game.activityNames[i] = Util.readString(buffer, offset, lean1);
      offset += lean1;
      lean1 = Util.readInt(buffer, offset, 2);
      offset += 2;
      game.activityDescriptions[i] = Util.readString(buffer, offset, lean1);
      offset += lean1;
      game.activityLevels[i] = buffer[offset++];
      game.activityStates[i] = buffer[offset++];
      game.activityCounts[i] = buffer[offset++];
      game.activityLimits[i] = buffer[offset++];
      game.activityFlags[i] = buffer[offset++];
    }
  }
}
