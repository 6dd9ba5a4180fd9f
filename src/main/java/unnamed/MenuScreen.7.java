package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;

public final class MenuScreen extends GameTexts implements Runnable {
   public static int tickCount = 0;
   public static String statusText = "";
   public static String infoText = "";
   public static boolean paused = false;
   public static boolean active = true;
   public static int mode = 0;
   public static String serverText;
   public static int selection = 0;
   public int animTimer = 0;
   public static byte[] buffer = null;
   private static byte[] handshakeHead = null;
   private static byte[] handshakeBody = null;
   private static byte handshakeFlag = 0;
   private static byte[] handshakeTail = null;
   private static byte[] syncHeader = null;
   private static byte[] syncToken = null;
   public String titleText = null;
   public static String noticeText = null;
   public int[] choices;
   private String roleName = null;
   public int specialEntry;
   public Meta[] items;
   public Meta specialItem;
   static Font font;
   public static int widthLimit = 256;
   public static int heightLimit = 256;
   public static int maxValue = 1000000;
   private String nickname = null;
   private String headline = null;
   public static short version;
   private static byte styleCount = 6;
   public static byte colorCount = 5;
   private OperationForm inputForm;
   public int position = 0;
   public static boolean serverUp = false;
   public static byte state = 0;
   public int cursor = 0;
   public int[] optionCounts = null;
   public int rangeIndex = 0;
   public int offset = 0;
   private int actionType = 0;
   public static boolean inputReady = false;
   public byte progress = 0;
   public int ticks = 0;
   public long startTime = 0L;
   public static int lineCount = 0;
   public static NetClient network;
   public static HeroUnit player;
   public HeroUnit[] heroes;
   public byte heroSlot = 0;
   public static long now;
   public Item2 selectedItem = null;
   public MemberInfo selectedMember = null;
   public int pageNumber = 1;
   public boolean editing = false;
   public ListEntry[] entries = null;
   public byte[] flags = null;
   public DataList pendingList = null;
   public Hashtable pointChanges = null;
   private Hashtable originalPoints = null;
   public int targetId = 0;
   public TaskInfo applyTarget = null;
   public Item2 heldItem = null;
   public static TreeNode currentState = null;
   private byte pendingAction = -1;
   private long promptStart = 0L;
   private int promptTimeout = 0;
   private byte promptResult = -1;
   private SlotData[] savedSlots = null;
   private byte[] slotOrder = null;
   private byte syncStage;
   private int previewMode;
   public static SettingEntry[] attributes = null;
   public static byte[] attributeChoices = null;

   private void handleAction(TreeNode node, DataList list) {
      HudElement elem = null;
      // Only the first element drives the menu; a null or empty list closes it.
      if (list != null && list.size > 0) elem = (HudElement)list.array[0];

      if (elem == null) {
         returnToPrevious();
      } else {
         switch(state) {
         case 0:
            if (elem.optionCount != 0) {
               this.optionCounts = new int[1];
               this.optionCounts[0] = elem.optionCount;
            }

            // Confirming on a dead player revives it first. A non-zero action is reset to 0, and
            // the position and action are sent before input is cleared.
            if (player != null && player.life <= 0) {
               player.restore();
               player.setActive(true);
               if (player.action != 0) {
                  player.action = 0;
                  network.sendPosition(player.posX, player.posY, player.direction, player.action, false, false);
                  IxviLix.canvas.clearInput();
               }
            }

            ++state;
            break;
         case 1:
            int ordinal = node.child.value;
            if (elem.optionCount != 0) {
               // optionCounts was set in state 0 only when optionCount is non-zero, which is the
               // same check as here.
               this.cursor = this.moveCursor(this.cursor, this.optionCounts[0], (byte)2, false);
            }

            // The 262144 key alone satisfies the condition, but the inner test still closes only
            // elements with no options.
            if (IxviLix.canvas.isKeyPressed(262144) || (IxviLix.canvas.isKeyPressed(65568) || IxviLix.canvas.isKeyPressed(4096)) && elem.optionCount == 0) {
               if (elem.optionCount == 0) {
                  returnToPrevious();
                  updateMessages();
               }
            }

            // This block can run right after the close above, in the same call.
            if (IxviLix.canvas.isKeyPressed(65568) || IxviLix.canvas.isKeyPressed(4096)) {
               updateMessages();
               // Status 7 leaves for screen 12 and skips the iconId check at the end.
               if (network != null && network.status == 7) {
                  switchScreen(12);
                  return;
               }

               if (elem.builtIn) {
                  if (ordinal == 1122 || ordinal == 1124) {
                     if (this.cursor == 1) {
                        returnToPrevious();
                        applyPendingScreen();
                        byte[] idx = ByteUtil.intToBytes((long)this.applyTarget.taskId, 2);
                        openScreen(1520, 1122, ordinal, idx, false);
                        network.sendRequest(idx, 0, 1522, null);
                     } else {
                        returnToPrevious();
                     }
                  } else if (ordinal == 5) {
                     returnToPrevious();
                     if (this.cursor == 1) {
                        showPrompt(5, 10000, "您的角色将被删除，按任意键取消操作。");
                        applyPendingScreen();
                        pushScreen(50, true);
                     }
                  } else if (ordinal != 1127 && ordinal != 1181) {
                     if (ordinal == 1144) {
                        returnToPrevious();
                        if (this.cursor == 1) {
                           int row = node.parent.hits;
                           int column = node.parent.column;
                           boolean stored;
                           // A stored entry sends a 5-byte packet of row, its grid flag, column, 0
                           // and 1. Otherwise the grid item is used by uid and count, with row and
                           // column cast to bytes.
                           if (stored = node.parent.stored) {
                              byte[] packet;
                              (packet = new byte[5])[0] = (byte)row;
                              packet[1] = player.gridFlags[row];
                              packet[2] = (byte)column;
                              packet[3] = 0;
                              packet[4] = 1;
                              network.sendWithId(player.resultCode, packet, 1629);
                           } else {
                              Item2 item = player.itemGrid[row][column];
                              network.sendItemUse((byte)row, player.gridTypes[row], (byte)column, item.uid, item.count);
                           }
                        }
                     } else if (ordinal != 1143) {
                        if (ordinal == 1169 || ordinal == 1171 || ordinal == 1170) {
                           // Cursor 1 discards the saved copy without sending it. Any other cursor
                           // writes it back to the player and sends it.
                           if (this.cursor == 1) {
                              state = 2;
                              this.savedSlots = null;
                              this.slotOrder = null;
                              returnToPrevious();
                              applyPendingScreen();
                              returnToPrevious();
                           } else {
                              int index;
                              // Ordinal 1170 restores slotOrder, while 1169 and 1171 restore
                              // savedSlots. The copy must be non-null and no longer than the
                              // player's array.
                              if (ordinal == 1170) {
                                 for(index = this.slotOrder.length; --index >= 0; player.slotOrder[index] = this.slotOrder[index]) {
                                 }

                                 network.sendSlotOrder(player.slotOrder);
                              } else {
                                 index = this.savedSlots.length;

                                 while(true) {
                                    if (--index < 0) {
                                       network.sendSlots(player.slots);
                                       break;
                                    }

                                    player.slots[index] = this.savedSlots[index];
                                 }
                              }

                              this.savedSlots = null;
                              this.slotOrder = null;
                              state = 2;
                              requestScreen(1100);
                           }
                        } else if (ordinal == 1208) {
                           if (this.cursor != 1) {
                              // The layout is a 4-byte resultCode, a 1-byte count, then a 2-byte
                              // value per change, so 3 changes give 11 bytes. The count byte wraps
                              // above 255.
                              byte[] packet = new byte[5 + (this.pointChanges.size() << 1)];
                              int pos = 0;
                              ByteUtil.writeInt(player.resultCode, 4, packet, 0);
                              pos += 4;
                              ++pos;
                              packet[4] = (byte)this.pointChanges.size();
                              // Only the values are written, in whatever order the Hashtable
                              // enumerates its keys.
                              Enumeration keys = this.pointChanges.keys();

                              while(keys.hasMoreElements()) {
                                 Integer key = (Integer)keys.nextElement();
                                 int value = ((Integer)this.pointChanges.get(key)).intValue();
                                 ByteUtil.writeInt(value, 2, packet, pos);
                                 pos += 2;
                              }

                              network.send(1881, packet);
                           }

                           this.editing = false;
                           this.entries = null;
                           this.pageNumber = 1;
                           this.flags = null;
                           this.pendingList = null;
                           this.pointChanges = null;
                           this.originalPoints = null;
                           this.clearValueArrays();
                           state = 2;
                           returnToPrevious();
                           applyPendingScreen();
                           returnToPrevious();
                        } else if (ordinal == 1131) {
                           if (this.cursor != 1) {
                              if (player.cooldownTimers != null) {
                                 byte[] packet = new byte[6];
                                 // cooldownTimers must hold at least three entries, each sent as 2
                                 // bytes.
                                 ByteUtil.writeInt(player.cooldownTimers[0], 2, packet, 0);
                                 ByteUtil.writeInt(player.cooldownTimers[1], 2, packet, 2);
                                 ByteUtil.writeInt(player.cooldownTimers[2], 2, packet, 4);
                                 network.send(1875, packet);
                              }

                              if (player.statPoints != null) {
                                 int count = 0;
                                 // The buffer is sized for every stat being raised, but only 1 +
                                 // count*3 bytes are sent. With 4 stats of which 2 are raised, the
                                 // buffer is 13 bytes and 7 are sent.
                                 byte[] packet = new byte[player.statPoints.length * 3 + 1];
                                 int pos = 1;

                                 // each raised stat is sent as its index and a 2-byte value
                                 for(int index = 0; index < player.statPoints.length; ++index) {
                                    if (player.statPoints[index] > 0) {
                                       packet[pos++] = (byte)index;
                                       ByteUtil.writeInt(player.statPoints[index], 2, packet, pos);
                                       pos += 2;
                                       ++count;
                                    }
                                 }

                                 if (count > 0) {
                                    packet[0] = (byte)count;
                                    network.sendPart(1888, packet, 0, 1 + count * 3);
                                 }
                              }
                           }

                           // This reset runs for either cursor choice, so unsent edits are dropped
                           // and 1874 and 1756 still go out with 0.
                           player.statPoints = null;
                           player.cooldownTimers = null;
                           this.clearStringData();
                           network.sendByte(1874, (byte)0);
                           player.pendingSkills = null;
                           network.sendByte(1756, (byte)0);
                           state = 2;
                           returnToPrevious();
                           applyPendingScreen();
                           returnToPrevious();
                        } else if (ordinal == 1209) {
                           if (this.cursor == 0) {
                              // In this branch cursor 0 confirms. The buffer holds a count byte
                              // plus two bytes per attribute, and only changed attributes are
                              // sent: 5 attributes with 2 changed give an 11-byte buffer and 5
                              // bytes sent.
                              byte[] packet = new byte[1 + 2 * attributes.length];
                              int count = 0;

                              for(int index = 0; attributes != null && index < attributes.length; ++index) {
                                 if (attributeChoices[index] != attributes[index].level) {
                                    packet[(count << 1) + 1] = (byte)attributes[index].size;
                                    // Each changed attribute sends its size byte and the payload
                                    // byte at the chosen index, so payload must be longer than the
                                    // choice.
                                    packet[(count << 1) + 2] = attributes[index].payload[attributeChoices[index]];
                                    ++count;
                                 }
                              }

                              packet[0] = (byte)count;
                              network.sendPart(1857, packet, 0, (count << 1) + 1);
                           }

                           attributeChoices = null;
                           state = 2;
                           returnToPrevious();
                           applyPendingScreen();
                           returnToPrevious();
                        } else if (ordinal != 1166 && ordinal != 1218) {
                           if (ordinal == 1005) {
                              if (this.cursor == 0) {
                                 byte[] nameBytes = ByteUtil.withLengthPrefix(ByteUtil.stringToBytes(this.roleName), 0, -1);
                                 byte factionCode = (byte)(this.choices[1] + 1);
                                 int typeCode = this.choices[0] == 0 ? 102 : 101;
                                 // With colorCount 5, choices[1]=1, choices[2]=2 and choices[3]=3
                                 // give 2*5 + 3 + 1*15 = 28. The result is cast to a byte.
                                 byte lookCode = (byte)(this.choices[2] * colorCount + this.choices[3] + this.choices[1] * 15);
                                 returnToPrevious();
                                 this.showDialog(1615, 0, 1005);
                                 network.createRole(nameBytes, factionCode, (byte)typeCode, lookCode);
                              } else {
                                 returnToPrevious();
                              }
                           } else if (ordinal == 1190) {
                              returnToPrevious();
                              if (this.cursor == 1) {
                                 network.sendCommand(1807);
                                 state = 2;
                                 requestScreen(1100);
                              }
                           } else if (ordinal == 1194) {
                              returnToPrevious();
                              if (this.cursor == 1) network.sendInt(1808, player.resultCode);
                           } else if (ordinal == 1205) {
                              returnToPrevious();
                              // Only the cursor is stored; the action itself is not sent here.
                              this.pendingAction = (byte)this.cursor;
                           } else if (ordinal == 1152 || ordinal == 1156) {
                              if (this.cursor == 0) {
                                 state = 2;
                                 returnToPrevious();
                                 applyPendingScreen();
                                 returnToPrevious();
                              } else {
                                 returnToPrevious();
                              }
                           }
                        } else {
                           returnToPrevious();
                           if (this.cursor == 1) network.sendInt(1760, this.selectedMember.memberId);
                        }
                     } else {
                        returnToPrevious();
                        if (this.cursor == 1) {
                           // actionType 1 sends a 10-byte trade packet: 1, row, grid type, 1,
                           // column, a 4-byte uid, then 1. Types 6, 7 and 8 put 1, 2 and 3 in byte
                           // 6, and other types send nothing.
                           if (this.actionType == 1) {
                              int row = node.parent.hits;
                              int column = node.parent.column;
                              Item2 item = player.itemGrid[row][column];
                              byte[] packet;
                              (packet = new byte[10])[0] = 1;
                              packet[1] = (byte)row;
                              packet[2] = player.gridTypes[row];
                              packet[3] = 1;
                              packet[4] = (byte)column;
                              ByteUtil.writeInt(item.uid, 4, packet, 5);
                              packet[9] = 1;
                              network.sendTrade(this.targetId, player.resultCode, packet);
                           } else if (this.actionType == 7 || this.actionType == 6 || this.actionType == 8) {
                              byte[] packet = new byte[7];
                              ByteUtil.writeInt(this.targetId, 2, packet, 0);
                              ByteUtil.writeInt(player.resultCode, 4, packet, 2);
                              if (this.actionType == 6) packet[6] = 1;
                              else if (this.actionType == 7) packet[6] = 2;
                              else if (this.actionType == 8) packet[6] = 3;

                              network.send(1860, packet);
                           }
                        }
                     }
                  } else {
                     returnToPrevious();
                     if (this.cursor == 1) {
                        Item2 item;
                        // gridRow is one-based, so gridRow 1 maps to grid row 0.
                        int row = (item = this.selectedItem).gridRow - 1;
                        int slot = item.slot;
                        network.sendItemUse((byte)row, player.gridTypes[row], (byte)slot, item.uid, item.count);
                     }
                  }
               } else if (elem.extra != null && elem.optionCount != 0) {
                  returnToPrevious();
                  int found = 0;
                  if (elem.matrix != null) {
                     int index = elem.matrix.length;

                     // the last entry whose first value matches the chosen option handles it
                     while(--index >= 0) {
                        if (elem.matrix[index] != null && elem.matrix[index][0] == elem.extra[this.cursor]) {
                           found = 1;
                           this.handlePacket(elem.matrix[index], 1, true, 0, elem.options[index]);
                           break;
                        }
                     }
                  }

                  // When no matrix row matched, an extra value of 0 sends nothing.
                  if (found == 0 && elem.extra[this.cursor] != 0) {
                     network.sendAction(elem.iconId, elem.data, elem.extra[this.cursor], null);
                  }
               }

               if (elem.iconId == 6) {
                  returnToPrevious();
                  // iconId is cleared so the dialog opens only once for this element.
                  elem.iconId = 0;
                  this.showDialog(1520, 1121, ordinal);
               }

            }
         }
      }
   }

   /**
    * The duration and yOffset arguments are not used. The timeout is fixed at 10000 on the now
    * clock, and promptResult stays -1 until tickWait settles it.
    */
   private void showPrompt(int duration, int yOffset, String text) {
      this.promptStart = now;
      this.promptTimeout = 10000;
      this.promptResult = -1;
      this.showListDialog(text, null, true);
   }

   private void resetTimer() {
      this.promptStart = 0L;
      this.promptTimeout = 0;
   }

   private void tickWait() {
      switch(state) {
      case 0:
         ++state;
         break;
      case 1:
         // The timeout is checked before input, so on the call where it expires a pending key does
         // not cancel. A result of 1 means expired and -1 means cancelled.
         if (now - this.promptStart >= this.promptTimeout) {
            returnToPrevious();
            this.resetTimer();
            this.promptResult = 1;
            updateMessages();
            return;
         }

         if (IxviLix.canvas.hasPendingInput()) {
            returnToPrevious();
            this.resetTimer();
            this.promptResult = -1;
            updateMessages();
            applyPendingScreen();
            // When the current state is 32 or 18, one more screen is popped.
            if (MenuScreen.currentState.value == 32 || MenuScreen.currentState.value == 18) returnToPrevious();
         }
      }

   }

   /**
    * The row count is the item count, plus one for the special entry when it is set. A null items
    * contributes no rows.
    */
   private void onBackSelect() {
      switch(state) {
      case 0:
         this.optionCounts = new int[1];
         if (items != null) this.optionCounts[0] = items.length;

         if (this.specialEntry != 0) ++this.optionCounts[0];

         this.setCursor(0, 0);
         this.setSoftKeyLabels("选择", "返回");
         this.offset = 0;
         ++state;
         break;
      case 1:
         int previous = this.cursor;
         // without the special entry, position 0 is skipped
         if (this.specialEntry == 0 && this.cursor > 0) --this.cursor;

         // moveCursor works on a zero-based index, so without a special entry the cursor is
         // shifted down before the call and back up after. Cursor 1 then means items[0].
         this.cursor = this.moveCursor(this.cursor, this.optionCounts[this.rangeIndex], (byte)1, true);
         // A new selection restarts text scrolling.
         if (previous != this.cursor) ByteUtil.scrollOffset = 0;

         if (this.specialEntry == 0) ++this.cursor;

         if (IxviLix.canvas.isKeyPressed(69632)) {
            Meta entry = null;
            if (this.cursor > 0) entry = items[this.cursor - 1];
            else if (this.specialEntry != 0) entry = this.specialItem;
            else if (items != null) entry = items[0];

            // If no entry is found, the names from the previous selection are sent again.
            if (entry != null) {
               headline = entry.code;
               nickname = entry.desc;
            }

            // progress and startTime are reset so the next loading screen starts from zero.
            this.progress = 0;
            this.startTime = 0L;
            network.selectServer(nickname, headline);
            network.sendTimed(1606, (byte)0, network.buildPacket(buffer, animTimer), 90000);
            this.switchScreen(41);
         }

         if (IxviLix.canvas.isKeyPressed(262144)) {
            this.disconnect();
            this.switchScreen(12);
         }
         break;
      }

   }

   /**
    * Each call advances progress one step: 0, 10, 20, then 30, where the handshake is sent. It
    * then climbs by one from 31 to 51, goes to 52, and rises by ten to 102, which takes 5 calls
    * from 52. The top value 102 still fits in the byte.
    */
   private void updateHandshake() {
      if (network != null && network.connectStage > 1 && IxviLix.canvas.isKeyPressed(262144)) {
         this.resetGame();
      } else {
         // progress climbs in steps; the handshake goes out once it reaches 30
         if (this.progress < 30) {
            if (this.progress == 0 && network == null) {
               this.connect();
               serverUp = true;
            }

            this.progress = (byte)(this.progress + 10);
         } else if (this.progress == 30) {
            String channel = ByteUtil.getSetting("Channel");
            String subChannel = ByteUtil.getSetting("SubChannel");
            byte[] packet = network.buildHandshake(handshakeHead, handshakeBody, null, ByteUtil.withLengthPrefix(ByteUtil.stringToBytes(channel), 0, -1), ByteUtil.withLengthPrefix(ByteUtil.stringToBytes(subChannel), 0, -1), null, handshakeFlag, handshakeTail);
            network.sendTimed(0, packet[5], packet, 300000);
            ++this.progress;
         } else if (this.progress == 51) {
            ++this.progress;
         } else if (this.progress > 30 && this.progress < 51) {
            ++this.progress;
         } else if (this.progress > 51 && this.progress < 100) {
            this.progress += 10;
         }

         // At 100 or more no branch above changes progress, so the screen stays here until items
         // is set.
         if (this.progress >= 100 && items != null) this.switchScreen(4);

      }
   }

   /**
    * This uses the same progress scheme as updateHandshake, but a connection is opened whenever
    * network is null below 30. syncStage becomes 1 after connecting and 2 once the sync is sent.
    */
   private void updateSync() {
      if (network != null && network.connectStage > 1 && IxviLix.canvas.isKeyPressed(262144)) {
         this.resetGame();
      } else {
         if (this.progress < 30) {
            if (network == null) {
               this.connect();
               serverUp = true;
               this.syncStage = 1;
            }

            this.progress = (byte)(this.progress + 10);
         } else if (this.progress == 30) {
            // Until the session key exists, progress stays at 30 and this check repeats on every
            // call. The token sent is the previous token followed by the first 8 key bytes.
            if (network.sessionKey != null) {
               syncToken = ByteUtil.concat(ByteUtil.copyBytes(syncToken, 0, -1), ByteUtil.sliceBytes(network.sessionKey, 0, 8));
               network.sendSync(syncHeader, syncToken);
               ++this.progress;
               this.syncStage = 2;
            }
         } else if (this.progress == 51) {
            ++this.progress;
         } else if (this.progress > 30 && this.progress < 50) {
            ++this.progress;
         } else if (this.progress > 51 && this.progress < 100) {
            this.progress += 10;
         }

         if (this.progress >= 100 && items != null) this.requestScreen(4);

      }
   }

   /**
    * State 0 builds a default preview hero in heroSlot with five rows. State 1 edits the row under
    * the cursor and rebuilds the preview from choices on every call.
    */
   private void tickCreate() {
      switch(state) {
      case 0:
         this.optionCounts = new int[1];
         this.optionCounts[0] = 5;
         this.setCursor(this.cursor, 0);
         this.setSoftKeyLabels("创建", "返回");
         if (this.choices == null) {
            this.choices = new int[5];
            for(int i = 0; i < 5; ++i) {
               this.choices[i] = 0;
            }
         }

         this.heroes[this.heroSlot] = new HeroUnit(0);
         loadStage((byte)12, true);
         this.previewMode = 3;
         this.heroes[this.heroSlot].setPart((byte)1, 24378890, (byte)0);
         this.heroes[this.heroSlot].setPart((byte)2, 24377059, (byte)0);
         this.heroes[this.heroSlot].setPart((byte)3, 24377631, (byte)0);
         this.heroes[this.heroSlot].setPart((byte)4, 24379359, (byte)0);
         this.heroes[this.heroSlot].setPart((byte)5, 24378304, (byte)0);
         this.heroes[this.heroSlot].setPart((byte)8, 41085382, (byte)0);
         ++state;
         break;
      case 1:
         this.cursor = this.moveCursor(this.cursor, this.optionCounts[0], (byte)1, false);
         // Row 2 ranges over styleCount/2 = 3 styles, matching the *3 in setLook, and row 3 over
         // colorCount = 5. Row 4 starts from rangeIndex rather than the stored choice.
         if (this.cursor == 2) this.choices[this.cursor] = this.moveCursor(this.choices[this.cursor], styleCount / 2, (byte)2, true);
         else if (this.cursor == 3) this.choices[this.cursor] = this.moveCursor(this.choices[this.cursor], colorCount, (byte)2, true);
         else if (this.cursor == 4) this.choices[this.cursor] = this.moveCursor(this.rangeIndex, nameChoices.length, (byte)2, true);
         else this.choices[this.cursor] = this.moveCursor(this.choices[this.cursor], appearanceOptions[this.cursor].length, (byte)2, true);

         // Parts are cleared and set again on every call so the preview follows the current
         // choices. Only choices[0] values of 0 or 1 get parts.
         this.heroes[this.heroSlot].clearParts();
         this.heroes[this.heroSlot].setGender((byte)this.choices[0]);
         this.heroes[this.heroSlot].setFaction((byte)(this.choices[1] + 1));
         // The first argument is faction*3 + style, so faction 1 with style 2 gives 5.
         this.heroes[this.heroSlot].setLook(this.choices[1] * 3 + this.choices[2], this.choices[3]);
         if (this.choices[0] == 0) {
            this.heroes[this.heroSlot].setPart((byte)1, 24378890, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)2, 24377059, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)3, 24377631, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)4, 24379359, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)5, 24378304, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)7, 41085382, (byte)0);
         } else if (this.choices[0] == 1) {
            this.heroes[this.heroSlot].setPart((byte)1, 18152483, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)2, 18154451, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)3, 18158634, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)4, 18175259, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)5, 18175713, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)8, 47508733, (byte)0);
            this.heroes[this.heroSlot].setPart((byte)7, 47505665, (byte)0);
         }

         // Returning here means no other key is handled while the name input opens.
         if (IxviLix.canvas.isKeyPressed(65568) && this.cursor == 4) {
            this.setMessage("输入名字", (byte)1, ByteUtil.withLengthPrefix(ByteUtil.stringToBytes(this.roleName), 0, -1));
            return;
         }

         if (IxviLix.canvas.isKeyPressed(4096)) {
            // A name is required; without one the cursor jumps to the name row.
            if (this.roleName != null) {
               String summary;
               this.showListDialog(summary = "" + "您将名为<wcl=\"0xff0000\">" + this.roleName + "</w>，以" + "<wcl=\"0xff0000\">" + appearanceOptions[1][this.choices[1]] + appearanceOptions[0][this.choices[0]] + "</w>的身份开始傲世之旅", confirmButtons, false);
               this.pushScreen(32, true);
            } else {
               this.addMenuItem("请按中键输入名字!", (byte)1, 0);
               this.cursor = 4;
            }
         }

         if (IxviLix.canvas.isKeyPressed(262144)) {
            state = 2;
            this.choices = null;
            this.heroes[this.heroSlot] = null;
            boolean noHeroes = true;
            // heroSlot is cleared first, then slots 3 down to 0 are checked, so heroes needs at
            // least four entries. With no hero left the state resets; otherwise screen 5 opens.
            int slot = 4;

            while(--slot >= 0) {
               if (this.heroes[slot] != null) {
                  noHeroes = false;
                  break;
               }
            }

            if (noHeroes) this.resetState();
            else this.requestScreen(5);
         }

         if (inputReady) {
            // The typed text is kept only when the cursor is on the name row.
            if (this.cursor == 4) this.roleName = this.inputForm.primaryField.getString();

            this.resetAll();
         }
         break;
      }

   }

   /**
    * There are two rows: 0 creates the role from choices and roleName, and 1 backs out. With no
    * name, cursor 0 only closes.
    */
   private void tickNameInput() {
      switch(state) {
      case 0:
         this.optionCounts = new int[1];
         this.optionCounts[0] = 2;
         ++state;
         break;
      case 1:
         this.cursor = this.moveCursor(this.cursor, this.optionCounts[0], (byte)2, false);
         if (IxviLix.canvas.isKeyPressed(262144)) {
            // Cancel drops the preview hero in heroSlot.
            this.heroes[this.heroSlot] = null;
            updateMessages();
            this.returnToPrevious();
         }

         if (IxviLix.canvas.isKeyPressed(69632) || IxviLix.canvas.isKeyPressed(4096)) {
            if (this.cursor == 1) this.returnToPrevious();

            if (this.cursor == 0) {
               if (this.roleName == null) {
                  this.returnToPrevious();
               } else {
                  byte[] nameBytes = ByteUtil.withLengthPrefix(ByteUtil.stringToBytes(this.roleName), 0, -1);
                  // This path takes the type from choices[1], the faction from choices[2] and the
                  // look from choices[3] and choices[4]. For example, choices[2]=1, choices[3]=2
                  // and choices[4]=3 give a faction code of 2 and a look code of 28 with
                  // colorCount 5.
                  byte factionCode = (byte)(this.choices[2] + 1);
                  int typeCode = this.choices[1] == 0 ? 102 : 101;
                  // look code packs style and color within the faction's block of 15
                  byte lookCode = (byte)(this.choices[3] * colorCount + this.choices[4] + this.choices[2] * 15);
                  this.returnToPrevious();
                  network.createRole(nameBytes, factionCode, (byte)typeCode, lookCode);
               }
            }

            updateMessages();
         }
      }

   }
}
