package unnamed;
import javax.microedition.lcdui.Font;

public final class MenuScreen extends GameTexts implements Runnable {
   public static int tickCount = 0;
   public static String hint = "";
   public static boolean enabled = true;
   public static byte[] cmdCodes = new byte[]{1, 2, 0};
   public static byte mode = 0;
   public static String label;
   public static int selection = 0;
   public int slotIndex = 0;
   public static byte[] buffer = null;
   public String caption = null;
   public static String subtitle = null;
   public int[] appearance;
   public int rowIndex;
   public Meta[] items;
   static Font font;
   public static Thread worker;
   public static short screenHeight;
   public static short boxWidth;
   public static int rowHeight = 25;
   public static String[] choiceNames = null;
   public static String[] subLabels = null;
   public static byte[] flagBytes = null;
   public static String[] optionLabels = null;
   public static SpriteSheet spriteSheet;
   public static SpriteSheet spriteSheet2;
   public static byte pendingType = 0;
   public static int sessionId = 0;
   public int selectedIndex = 0;
   public int tabIndex = 0;
   public boolean dirty2 = false;
   private boolean redrawNeeded = false;
   private String[] labels = null;
   private boolean backPressed = false;
   private int hoverIndex = -1;
   public byte activeMode = 0;
   public static byte[] cache2 = null;
   public static PacketSender packetSender;
   public static HeroUnit player;
   public HeroUnit contacts;
   public Quest camera;
   public NamedBlock primaryItem = null;
   private NamedBlock inheritedItem = null;
   public NamedBlock detailPane = null;
   public Quest currentItem = null;
   public Item2 selectedItem = null;
   public Skill selectedMember = null;
   public PlayerState currentItem2 = null;
   public String detailText = null;
   public byte pageSize = 100;
   public byte pageSize2 = 0;
   public int pageIndex2 = 1;
   public boolean dataReady = false;
   public PlayerState[] guildList = null;
   private short guildId = 0;
   DataList attrCache = null;
   public int targetId = 0;
   public ChatState activeDialog = null;
   public int[] levels = null;
   public int[] ids = null;
   public Item2 hoverItem = null;
   public static TreeNode currentState = null;
   public int visibleRows2;

   /**
    * Returns false only when the menu is replaced in place by a new styled list (cases 6 and 15).
    * Every other branch returns true.
    */
   private boolean handleCommand(int var1) {
      boolean var2 = true;
      // labels is compared by reference to tell which list is showing. Inside the petFeedActions
      // submenu, only rows 0 and 1 act, and every row returns true.
      if (this.labels == petFeedActions) {
         if (var1 == 0) {
            // When the item is not yet checked, a dialog bound to the target screen and session is
            // shown and the request goes out. Otherwise the screen opens directly. Cases 1, 13 and
            // 14 follow the same pattern.
            if (!this.currentItem.checked) {
               this.showDialog(1765, 1183, sessionId);
               packetSender.sendInt(1764, this.currentItem.resultText);
            } else {
               this.switchScreen(1183);
            }
         } else if (var1 == 1) {
            byte[] var3 = new byte[8];
            ByteUtil.writeNumber(this.currentItem.resultText, 4, var3, 0);
            ByteUtil.writeNumber(0L, 4, var3, 4);
            packetSender.sendBytes(1779, var3);
         }

         return true;
      } else {
         switch (var1) {
            case 0:
               packetSender.sendInt(1785, this.currentItem.resultText);
               break;
            case 1:
               if (!this.currentItem.checked) {
                  this.showDialog(1765, 1180, sessionId);
                  packetSender.sendInt(1764, this.currentItem.resultText);
               } else {
                  this.switchScreen(1180);
               }
               break;
            case 2:
            case 3:
               // With no items loaded, two requests are sent around the dialog: 1764 first, then
               // 1769.
               if (this.currentItem.items == null) {
                  packetSender.sendInt(1764, this.currentItem.resultText);
                  this.showDialog(1770, 1181, sessionId);
                  packetSender.sendInt(1769, this.currentItem.resultText);
               } else {
                  this.switchScreen(1181);
               }
               break;
            case 4:
               packetSender.sendInt(1766, this.currentItem.resultText);
               break;
            case 5:
               packetSender.sendCommand(1768);
               break;
            case 6:
               byte[] var7 = new byte[petActions.length];

               for(int var4 = 0; var4 < var7.length; ++var4) {
                  var7[var4] = 2;
               }

               // Every entry gets style 2 except 13 to 15, which get 0. petActions needs at least
               // 16 entries, or this throws.
               var7[12] = 2;
               var7[13] = 0;
               var7[14] = 0;
               var7[15] = 0;
               this.setItemsStyled(0, petActions, var7);
               var2 = false;
               break;
            case 7:
               packetSender.sendInt(1788, this.currentItem.resultText);
               break;
            case 8:
               packetSender.sendInt(1781, this.currentItem.resultText);
               break;
            case 9:
               packetSender.sendInt(1931, this.currentItem.resultText);
               break;
            case 10:
               // A new ChatState is created when none exists or its checked field is null.
               // Quest.current and activeDialog then share the same object.
               if (Quest.current == null || Quest.current.checked == null) {
                  Quest.current = new ChatState(Quest.baseValue);
                  this.activeDialog = Quest.current;
                  packetSender.sendInt(1838, Quest.current.current);
                  this.showDialog(1839, 1211, sessionId);
               } else {
                  this.activeDialog = Quest.current;
                  this.switchScreen(1211);
               }
               break;
            case 11:
               packetSender.sendCommand(1783);
               break;
            case 12:
               this.showMessage(notOpenMessage, (byte)1, 0);
               break;
            case 13:
               if (!this.currentItem.checked) {
                  this.showDialog(1765, 1185, sessionId);
                  packetSender.sendInt(1764, this.currentItem.resultText);
               } else {
                  this.switchScreen(1185);
               }
               break;
            case 14:
               if (!this.currentItem.checked) {
                  this.showDialog(1765, 1184, sessionId);
                  packetSender.sendInt(1764, this.currentItem.resultText);
               } else {
                  this.switchScreen(1184);
               }
               break;
            case 15:
               byte[] var6 = new byte[petFeedActions.length];
               // All entries default to style 0. Entry 1 gets style 1 only while the item has no
               // reward.
               if (this.currentItem.reward == null) {
                  var6[1] = 1;
               }

               this.setItemsStyled(0, petFeedActions, var6);
               var2 = false;
               break;
            case 16:
               byte[] var5 = new byte[9];
               ByteUtil.writeNumber(this.currentItem.resultText, 4, var5, 0);
               // Payload of 9 bytes: 4-byte resultText, 1-byte selected index, then the 4-byte
               // value of that entry. An index above 127 wraps when cast to byte.
               var5[4] = (byte)this.selectedIndex;
               ByteUtil.writeNumber(this.currentItem.font[this.selectedIndex].value, 4, var5, 5);
               packetSender.sendBytes(1918, var5);
               break;
            case 17:
               this.showDialog(1921, 1142, sessionId);
               packetSender.sendInt(1920, this.currentItem.resultText);
               break;
            case 18:
               // selectedMember stays set for the screen opened next.
               this.selectedMember = this.currentItem.font[this.selectedIndex];
               if (!this.selectedMember.loaded) {
                  this.showConfirmDialog(1593, 1167, sessionId, true);
                  packetSender.sendInt(1592, this.selectedMember.id);
               } else {
                  this.pushScreen(1167, true);
               }
         }

         return var2;
      }
   }

   private void handleUnitAction(int var1) {
      // Only on state 1221 is detailPane refreshed from the player's list. Otherwise it keeps
      // whatever was picked before.
      if (currentState.value == 1221) {
         this.detailPane = player.font[this.selectedIndex];
      }

      switch (var1) {
         case 0:
            // origin.slot picks which side receives the choice. Slot values other than 0 and 1
            // store nothing but still return.
            if (currentState.origin.slot == 0) {
               this.primaryItem = this.detailPane;
            } else if (currentState.origin.slot == 1) {
               this.inheritedItem = this.detailPane;
            }

            this.returnToPrevious();
            break;
         case 1:
            if (this.detailPane.records != null) {
               this.switchScreen(1222);
            } else {
               this.showDialog(1906, 1222, sessionId);
               packetSender.sendInt(1905, this.detailPane.blockId);
            }
            break;
         case 2:
            packetSender.sendInt(1911, this.detailPane.blockId);
            break;
         case 3:
            packetSender.sendInt(1915, this.detailPane.blockId);
            break;
         case 4:
            this.switchScreen(1223);
            break;
         case 5:
            packetSender.sendInt(1909, this.detailPane.blockId);
            break;
         case 6:
            packetSender.sendInt(1916, this.detailPane.blockId);
            break;
         case 7:
            this.switchScreen(1224);
      }

   }

   private final void handleDetailAction(int var1) {
      switch (var1) {
         case 0:
            byte[] var2 = new byte[5];
            ByteUtil.writeNumber(this.detailPane.blockId, 4, var2, 0);
            // Payload of 5 bytes: the block id, then the kind of the selected record.
            var2[4] = this.detailPane.records[this.selectedIndex].kind;
            packetSender.sendBytes(1914, var2);
            break;
         case 1:
            this.pushScreen(1217, true);
            this.detailText = cancelButtons2;
      }

   }

   private final void handleRankAction(int var1) {
      switch (var1) {
         case 0:
            this.switchScreen(1225);
            break;
         case 1:
            byte[] var2 = new byte[8];
            // Both primaryItem and inheritedItem must already have been chosen through
            // handleUnitAction case 0. Their ids go in that order, 4 bytes each.
            ByteUtil.writeNumber(this.primaryItem.blockId, 4, var2, 0);
            ByteUtil.writeNumber(this.inheritedItem.blockId, 4, var2, 4);
            packetSender.sendBytes(1913, var2);
      }

   }

   private final void handleContactAction(int var1) {
      // currentItem2 is set before any action runs. handleGuildAction case 0 later reuses this
      // last pick.
      this.currentItem2 = this.guildList[this.selectedIndex];
      switch (var1) {
         case 0:
            if (this.currentItem2.detailsLoaded) {
               this.switchScreen(1191);
            } else {
               this.showDialog(1804, 1191, sessionId);
               packetSender.sendInt(1803, this.currentItem2.id);
            }
            break;
         case 1:
            packetSender.sendInt(1796, this.currentItem2.id);
            break;
         case 2:
            this.addMenuItem("发起帮战", (byte)23, ByteUtil.encode(this.currentItem2.name));
      }

   }

   private boolean handleGuildAction(int var1) {
      boolean var2 = true;
      switch (var1) {
         case 0:
            packetSender.sendInt(1796, this.currentItem2.id);
            break;
         case 1:
         case 2:
         case 3:
         case 4:
            // rows that fit on screen decide how many entries are requested
            this.visibleRows2 = (byte)((screenHeight - 60) / rowHeight - 1);
            // Payload: 2-byte page index, then a 1-byte entry count.
            byte[] var3 = new byte[3];
            ByteUtil.writeNumber(this.pageIndex2, 2, var3, 0);
            // With pageSize 100 and 9 rows this gives 11 pages, so 11 * 9 = 99 entries are
            // requested: always a whole multiple of the visible rows, and never above pageSize, so
            // it fits the single count byte.
            this.pageSize2 = (byte)(this.pageSize / this.visibleRows2);
            var3[2] = (byte)(this.pageSize2 * this.visibleRows2);
            // The list is marked as not filled before the new request goes out.
            this.dataReady = false;
            int var4 = 0;
            int var5 = 0;
            if (var1 == 1) {
               var4 = 1797;
               var5 = 1193;
            } else if (var1 == 2) {
               var4 = 1810;
               var5 = 1194;
            } else if (var1 == 3) {
               var4 = 1924;
               var5 = 1232;
            } else if (var1 == 4) {
               var4 = 1925;
               var5 = 1233;
            }

            packetSender.sendBytes(var4, var3);
            this.switchScreen(var5);
            break;
         case 5:
            byte[] var6 = new byte[guildAdminActions.length];

            // The first 7 admin entries get style 2. Entry 11 also gets style 2 while the guild
            // level is below 6. guildAdminActions needs at least 12 entries.
            for(int var7 = 0; var7 < 7; ++var7) {
               var6[var7] = 2;
            }

            if (this.player.guild.level < 6) {
               var6[11] = 2;
            }

            this.setItemsStyled(0, guildAdminActions, var6);
            var2 = false;
            break;
         case 6:
            String var8 = "确定退出现在的帮会？";
            // The confirm list is shown first, then screen 32 is pushed on top. Chat case 11 uses
            // the same order.
            this.showListDialog("确定退出现在的帮会？", cancelButtons, false);
            this.pushScreen(32, true);
            break;
         case 7:
            this.addMenuItem("帮会公告", (byte)11, null);
            break;
         case 8:
            this.addMenuItem("帮会宣言", (byte)11, null);
            break;
         case 9:
            packetSender.sendCommand(1828);
            break;
         case 10:
            this.showDialog(1859, 1196, sessionId);
            packetSender.sendCommand(1858);
            break;
         case 11:
            this.addMenuItem("设置职务工资", (byte)18, null);
            break;
         case 12:
            packetSender.sendCommand(1833);
            break;
         case 13:
            packetSender.sendCommand(1835);
      }

      return var2;
   }

   private boolean handleChatAction(int var1) {
      boolean var2 = true;
      byte[] var4;
      int var5;
      // In the toggleOptions submenu, row 0 sends flag 1. Any other row leaves the flag byte at
      // its default of 0.
      if (this.labels == toggleOptions) {
         var4 = new byte[5];
         ByteUtil.writeNumber(this.player.resultCode, 4, var4, 0);
         if (var1 == 0) {
            var4[4] = 1;
         } else if (var1 == 1) {
            var4[4] = 0;
         }

         packetSender.sendBytes(1822, var4);
         return true;
      } else {
         switch (var1) {
            case 0:
               packetSender.sendInt(1757, this.player.resultCode);
               // Fresh contacts and camera objects replace the old ones before the screen switch,
               // and both redraw flags are raised.
               this.contacts = new HeroUnit(0);
               this.camera = new Quest(null, 0);
               this.contacts.displayName = this.player.resultText;
               this.switchScreen(1132);
               this.dirty2 = true;
               this.redrawNeeded = true;
               break;
            case 1:
            case 2:
            case 7:
            case 8:
               // Rows 1 and 2 use code 1798 with flag 1 or 2. Rows 7 and 8 use code 1805 with flag
               // 1 or 2.
               var4 = new byte[5];
               var5 = 1798;
               ByteUtil.writeNumber(this.player.resultCode, 4, var4, 0);
               if (var1 == 2) {
                  var4[4] = 2;
               } else if (var1 == 1) {
                  var4[4] = 1;
               } else if (var1 == 7) {
                  var4[4] = 1;
                  var5 = 1805;
               } else if (var1 == 8) {
                  var4[4] = 2;
                  var5 = 1805;
               }

               packetSender.sendBytes(var5, var4);
               break;
            case 3:
               this.addMenuItem("私聊", (byte)4, ByteUtil.copyRange(ByteUtil.encode(this.player.resultText), 0, -1));
               break;
            case 4:
               packetSender.sendTargetFlag(this.player.resultCode, (byte)1);
               break;
            case 5:
               packetSender.sendInt(1530, this.player.resultCode);
               break;
            case 6:
               OperationForm.pendingText = this.player.resultText;
               this.switchScreen(1140);
               break;
            case 9:
               packetSender.sendInt(1885, this.player.resultCode);
               break;
            case 10:
               // Installs toggleOptions, so the next selection is handled by the branch at the top
               // of this method.
               this.setItems(0, toggleOptions);
               var2 = false;
               break;
            case 11:
               String var3 = "确定开除 " + this.player.resultText + " 的帮籍？";
               this.showListDialog(var3, cancelButtons, false);
               this.pushScreen(32, true);
         }

         return var2;
      }
   }

   private void handleDonateAction(int var1) {
      switch (var1) {
         case 0:
            this.switchScreen(1126);
            break;
         case 1:
            this.showPagedMessage("捐献金钱", (byte)53, 9);
            break;
         case 2:
            int var2 = this.selectedIndex;
            if (this.pageIndex2 == 1) {
               // On page 1 the first five rows are not donation options, so the index is shifted
               // back. Selection 7 on page 1 reads option 2.
               var2 -= 5;
            }

            int var3 = (Integer)this.player.guild.donationOptions.elements[var2];
            // selectedItem is cleared before the confirm dialog opens.
            this.selectedItem = null;
            this.showConfirmDialog(1565, 1129, sessionId, true);
            packetSender.sendInt(1673, var3);
      }

   }

   private void handleSlotAction(int var1) {
      switch (var1) {
         case 0:
            byte[] var2 = new byte[6];
            // Payload of 6 bytes: 2-byte guildId, then the 4-byte resultCode.
            ByteUtil.writeNumber(this.guildId, 2, var2, 0);
            ByteUtil.writeNumber(this.player.resultCode, 4, var2, 2);
            packetSender.sendBytes(1899, var2);
            break;
         case 1:
            byte[] var3 = new byte[10];
            ByteUtil.writeNumber(this.guildId, 2, var3, 0);
            ByteUtil.writeNumber(this.player.resultCode, 4, var3, 2);
            // The attrCache entry must be a byte[] of at least 4 bytes. Payload is 10 bytes:
            // 2-byte guildId, 4-byte resultCode, then those 4 bytes.
            System.arraycopy((byte[])this.attrCache.elements[this.selectedIndex], 0, var3, 6, 4);
            packetSender.sendBytes(1679, var3);
            break;
         case 2:
            this.pushScreen(1204, true);
      }

   }

   private void handleItemAction(int var1) {
      byte[] var2 = null;
      SaveSlot var3 = null;
      // The tab picks the list. var3 stays null when that list is missing or empty, and actions 0,
      // 1, 2 and 5 read var3.
      if (this.tabIndex == 0) {
         if (this.player.auction.primaryList != null && this.player.auction.primaryList.size != 0) {
            // The modulo maps a selection across all pages onto the fetched batch. With a batch of
            // 99, selection 105 reads element 6. It depends on pageSize2 and visibleRows2 set by
            // handleGuildAction cases 1 to 4.
            var3 = (SaveSlot)this.player.auction.primaryList.elements[this.selectedIndex % (this.pageSize2 * this.visibleRows2)];
         }
      } else if (this.tabIndex == 1) {
         if (this.player.auction.secondaryList != null && this.player.auction.secondaryList.size != 0) {
            var3 = (SaveSlot)this.player.auction.secondaryList.elements[this.selectedIndex % (this.pageSize2 * this.visibleRows2)];
         }
      } else if (this.tabIndex == 2) {
         if (this.player.auction.tertiaryList != null && this.player.auction.tertiaryList.size != 0) {
            var3 = (SaveSlot)this.player.auction.tertiaryList.elements[this.selectedIndex % (this.pageSize2 * this.visibleRows2)];
         }
      }

      if (var3 != null) {
         var2 = ByteUtil.toBytes((long)var3.ownerId, 4);
      }

      switch (var1) {
         case 0:
            String var10 = "是否以%G(" + this.player.auction.currency[0] + "," + var3.price + ")购买" + var3.itemName + "*" + var3.quantity;
            this.showListDialog(var10, cancelButtons, false);
            break;
         case 1:
            // The bid checked against the balance is the current bid, or the start price when
            // nobody has bid yet.
            int var9 = var3.currentBid == 0 ? var3.startPrice : var3.currentBid;
            if (var9 > getCount(this.player.auction.currency[0])) {
               this.showMessage("您的余额不足以竞拍该物品", (byte)1, 0);
            } else {
               this.showPagedMessage("请出价，", (byte)55, 9);
            }
            break;
         case 2:
            this.selectedItem = var3;
            if (var3.detailsLoaded) {
               this.pushScreen(1129, true);
            } else {
               this.showConfirmDialog(1565, 1129, sessionId, true);
               packetSender.sendItemRequest((short)this.targetId, this.player.resultCode, var2, 1672);
            }
            break;
         case 3:
            this.addMenuItem("搜索物品", (byte)19, null);
            break;
         case 4:
            if (this.player.auction.currency[0] == 100) {
               this.switchScreen(1231);
            } else {
               this.switchScreen(1126);
            }
            break;
         case 5:
            String var8 = "是否撤销拍卖" + var3.itemName + "*" + var3.quantity;
            this.showListDialog(var8, cancelButtons, false);
      }

   }

   private void handleLevelAction(int var1) {
      switch (var1) {
         case 0:
         // Rows 0 and 1 send the same payload: 4-byte resultCode, then the selected level in 2
         // bytes.
         case 1:
            byte[] var2 = new byte[6];
            ByteUtil.writeNumber(this.player.resultCode, 4, var2, 0);
            ByteUtil.writeNumber(this.levels[this.selectedIndex], 2, var2, 4);
            packetSender.sendBytes(1891, var2);
      }

   }

   private void handleStateAction(int var1) {
      switch (var1) {
         case 0:
         // Rows 0 and 1 send the same payload: 4-byte resultCode, then the selected id in 2 bytes.
         case 1:
            byte[] var2 = new byte[6];
            ByteUtil.writeNumber(this.player.resultCode, 4, var2, 0);
            ByteUtil.writeNumber(this.ids[this.selectedIndex], 2, var2, 4);
            packetSender.sendBytes(1894, var2);
      }

   }

   private void handleReturnAction(int var1) {
      switch (var1) {
         case 0:
            if (this.selectedIndex != this.hoverIndex) {
               byte[] var2 = new byte[4];
               // Payload of 4 bytes: tab, grid flag of that tab, source index, target index. Each
               // value is cast to a byte.
               var2[0] = (byte)this.tabIndex;
               var2[1] = this.player.gridFlags[this.tabIndex];
               var2[2] = (byte)this.hoverIndex;
               var2[3] = (byte)this.selectedIndex;
               packetSender.sendMove(this.player.currentTarget, var2, 1627);
            }
         // Case 0 deliberately falls through, so backPressed is cleared whatever the action was.
         // The move is sent only when the position actually changed.
         default:
            this.backPressed = false;
      }
   }

   private void handleFilterAction(int var1) {
      switch (var1) {
         case 0:
            if (this.selectedIndex != this.hoverIndex) {
               // typeIndex counts from 1, while gridTypes is indexed from 0.
               int var2 = this.selectedItem.typeIndex - 1;
               packetSender.sendReorder((byte)var2, this.player.gridTypes[var2], (byte)this.hoverIndex, (byte)this.selectedIndex);
            }
         // Same fall-through as handleReturnAction: backPressed is cleared for every action.
         default:
            this.backPressed = false;
      }
   }

}
