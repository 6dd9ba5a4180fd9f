package unnamed;

import IxviLix.GameCanvas;
import IxviLix.SwordMIDlet;

/**
 * Screen controller whose update methods run as a small state machine on the static stage. Stage 0
 * sets up the view, stage 1 handles input each frame, and stage 2 is written on the way out.
 */
public final class MenuScreen extends GameTexts implements Runnable {

   public static int pageIndex = 0;
   public static String statusText2 = "";
   public static boolean dirty = false;
   public static boolean running = true;
   public static byte[] flagTable = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)1, (byte)1, (byte)1, (byte)1};
   public static String caption;
   public static Thread worker;
   public static short screenWidth;
   public static short screenHeight;
   public static short scrollLimit;
   public static int cellSize;
   public static int rowHeight;
   public static byte[] cachedData;
   private static byte defaultRows;
   public static SpriteSheet fonts;
   public static SpriteSheet iconSheet;
   public static SpriteSheet cardSheet;
   public static SpriteSheet toolSheet;
   public static CursorSprite cursor;
   public static CursorSprite focusPanel;
   public static Display2 imageCache;
   private OperationForm inputForm;
   private boolean inputActive;
   /**
    * Shared by every update method. Each screen must start at 0 so that its setup branch runs once
    * before input handling.
    */
   public static byte stage;
   public int cursor3;
   /**
    * One saved cursor per tab, so switching tabs and back restores the row that was selected
    * before.
    */
   public int[] savedCursors;
   public int[] itemCounts;
   public int pageIndex3;
   private byte[] menuFlags;
   private long amount;
   public boolean dirty2;
   private boolean redrawNeeded;
   public int scrollOffset;
   private int bottomIndex;
   private int scrollPos;
   private int menuId;
   private int actionCode;
   private boolean busy;
   public static boolean sendPending;
   public byte actionType;
   public static int dialogParam;
   public static short selectedId;
   public static PacketSender sender;
   public static HeroUnit player;
   public HeroUnit contacts;
   public Quest camera;
   public static long clockMillis;
   private long lastFrameTime;
   private MailItem currentMail;
   public Item2 selectedItem;
   /**
    * Upper bound on entries per icon-grid request. It must stay at most 127, because the entry
    * count derived from it is sent as a signed byte.
    */
   public byte pageSize = 100;
   public byte pageSize2;
   /**
    * One-based page number of the icon grid, sent as the first request byte.
    */
   public int pageIndex2 = 1;
   public int totalPages;
   public boolean dataReady;
   public Item2 hoverItem;
   public boolean messageShown;
   public static TreeNode currentState;
   private int visibleRows;
   public int visibleRows2;
   public short[] iconIds;
   public byte[] byteData;

   private void updateItemMenu() {
      switch(stage) {
      case 0:
         this.savedCursors = new int[itemTabs.length];
         this.itemCounts = new int[itemTabs.length];
         // Counts the free slots between the end and the wrapped start. For example, clipStart 2,
         // 20 slots and clipEnd 15 gives 2 + 20 - 1 - 15 = 6.
         this.itemCounts[0] = player.clipStart + player.clipSlots.length - 1 - player.clipEnd;
         this.itemCounts[1] = player.storeStart + player.storeSlots.length - 1 - player.storeEnd;
         this.setCursor(this.cursor3, this.pageIndex3);
         this.setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
         // Rows that fit below the 55 px header and above the 40 px footer. For example, height
         // 320 and rowHeight 25 give 225 / 25 - 1 = 8.
         this.visibleRows = (screenHeight - 55 - 40) / rowHeight - 1;
         ++stage;
         break;
      case 1:
         this.itemCounts[0] = player.clipStart + player.clipSlots.length - 1 - player.clipEnd;
         this.itemCounts[1] = player.storeStart + player.storeSlots.length - 1 - player.storeEnd;
         // The third tab counts 0 until the overflow store response has filled
         // player.overflowStore.
         this.itemCounts[2] = player.overflowStore != null?player.overflowStore.count:0;
         int previous;
         // On tab 0 the typed text is sent only for action 0 on an empty panel, or for action 5.
         // Other tabs always send it.
         if(sendPending) {
            if(this.pageIndex3 == 0) {
               if(this.actionCode == 0 && player.getPanel(this.cursor3, 1) == null || this.actionCode == 5) {
                  sender.sendTextCommand(this.inputForm.primaryField.getString(), (byte)(this.pageIndex3 + 1));
               }
            } else {
               sender.sendTextCommand(this.inputForm.primaryField.getString(), (byte)(this.pageIndex3 + 1));
            }

            this.resetAll();
         }

         if(!this.busy) {
            previous = this.savedCursors[this.pageIndex3];
            // Each tab scrolls its own saved cursor. Resetting the marquee makes scrolling text
            // restart on the newly selected row.
            this.savedCursors[this.pageIndex3] = this.scrollCursor(this.savedCursors[this.pageIndex3], this.itemCounts[this.pageIndex3], this.itemCounts[this.pageIndex3], this.visibleRows, null, (byte)1, true, false, false);
            if(previous != this.savedCursors[this.pageIndex3]) {
               ByteUtil.marqueeOffset = 0;
            }

            this.pageIndex3 = this.moveCursor(this.pageIndex3, this.itemCounts.length, (byte)2, true);
            // Requests the overflow store only while it is absent and no request is outstanding,
            // so the packet is not resent every frame.
            if(this.pageIndex3 == 2 && player.overflowStore == null && sender.getResponseState(1936, (byte)0) == 0) {
               byte[] request = sender.sendPacket(1935);
               sender.awaitResponse(1936, (byte)0, request, 300000);
            }

            this.cursor3 = this.savedCursors[this.pageIndex3];
            if(GameCanvas.isKeyPressed(262144)) {
               // Dropping both the response and the store makes the next visit fetch fresh data.
               sender.clearResponse(1936, (byte)0);
               player.overflowStore = null;
               stage = 2;
               this.returnToPrevious();
            }

            if(GameCanvas.isKeyPressed(69632)) {
               // While busy is set, later frames go to updatePopupMenu instead of list navigation.
               this.busy = true;
               int i;
               byte[] styles;
               if(this.pageIndex3 == 0 || this.pageIndex3 == 2) {
                  styles = new byte[itemActions.length];
                  if(this.pageIndex3 == 0) {
                     // When the range spans the full capacity, every action gets style 2 except
                     // index 5.
                     if(player.clipStart == 0 && player.clipEnd == HeroUnit.clipCapacity - 1) {
                        for(i = 0; i < styles.length; ++i) {
                           styles[i] = 2;
                        }

                        styles[5] = 0;
                     }

                     styles[6] = 2;
                     styles[9] = 2;
                  } else {
                     styles[4] = 2;
                     styles[5] = 2;
                  }

                  this.setItemsStyled(this.menuId, itemActions, styles);
               } else {
                  styles = new byte[storeActions.length];
                  if(player.storeStart == 0 && player.storeEnd == HeroUnit.storeCapacity - 1) {
                     styles[1] = 2;
                  }

                  this.setItemsStyled(this.menuId, storeActions, styles);
               }
            }
         } else {
            this.updatePopupMenu();
         }
      }

   }

   private void updateCardMenu() {
      if(this.messageShown && player.mailListChanged) {
         this.messageShown = false;
      }

      // The change flag is consumed every frame, so only a change since the previous frame clears
      // messageShown.
      player.mailListChanged = false;
      MailItem mail;
      int i;
      switch(stage) {
      case 0:
         this.itemCounts = new int[1];
         this.setCursor(this.cursor3, this.pageIndex3);
         this.setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
         // Rows below the 60 px header and 14 px footer. For example, 320 - 74 = 246, 246 / 25 - 1
         // = 8.
         this.visibleRows2 = (screenHeight - 60 - 14) / rowHeight - 1;
         ++stage;
         break;
      case 1:
         if(player.mailList != null) {
            this.itemCounts[0] = player.mailList.count;
         }

         if(!this.busy) {
            i = this.cursor3;
            this.cursor3 = this.scrollCursor(this.cursor3, this.itemCounts[this.pageIndex3], this.itemCounts[this.pageIndex3], this.visibleRows2, null, (byte)1, true, false, false);
            if(i != this.cursor3) {
               ByteUtil.marqueeOffset = 0;
            }

            if(GameCanvas.isKeyPressed(262144)) {
               this.currentMail = null;
               player.resetObjectives();
               stage = 2;
               this.menuFlags = null;
               this.returnToPrevious();
            }

            if(GameCanvas.isKeyPressed(69632)) {
               this.busy = true;
               byte[] styles;
               // With an empty list, or the cursor past the end, every action is styled 2 except
               // index 3.
               if(player.mailList != null && player.mailList.count != 0 && this.cursor3 < player.mailList.count) {
                  styles = new byte[mailActions.length];
                  mail = (MailItem)player.mailList.items[this.cursor3];
                  // updateMailDetail reads this field and dereferences it without a null check, so
                  // it must be set before that screen opens.
                  this.currentMail = mail;
                  if(mail.fromSystem) {
                     styles[1] = 2;
                     styles[2] = 2;
                  }

                  if(!mail.hasAttachment) {
                     styles[5] = 2;
                     styles[4] = 2;
                     styles[6] = 2;
                  } else if(mail.attachmentItem == null) {
                     styles[5] = 2;
                  }

                  if(mail.isSaved) {
                     styles[7] = 2;
                     styles[9] = 2;
                  } else {
                     styles[10] = 2;
                  }

                  this.setItemsStyled(this.menuId, mailActions, styles);
               } else {
                  styles = new byte[mailActions.length];

                  for(int j = 0; j < styles.length; ++j) {
                     styles[j] = 2;
                  }

                  styles[3] = 0;
                  this.setItemsStyled(this.menuId, mailActions, styles);
               }
            }
         } else {
            this.updatePopupMenu();
         }
      }

   }

   private void updateMailMenu() {
      switch(stage) {
      case 0:
         this.setCursor(this.cursor3, this.pageIndex3);
         this.setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
         this.itemCounts = new int[1];
         // The compose form has six fixed rows: 0 to 2 are text fields, 3 opens another screen, 4
         // sets money and 5 sets price.
         this.itemCounts[0] = 6;
         SwordMIDlet.display.getCurrent();
         ++stage;
         break;
      case 1:
         if(sendPending) {
            if(this.actionType == 53) {
               // Money and price exclude each other; setting one zeroes the other. The long amount
               // is narrowed to int here.
               player.mailMoney = (int)this.amount;
               player.mailPrice = 0;
            } else if(this.actionType == 54) {
               player.mailPrice = (int)this.amount;
               player.mailMoney = 0;
            } else if(this.inputForm != null) {
               // pendingFlag records which row opened the input form, so the text goes back into
               // the matching field.
               if(OperationForm.pendingFlag == 0) {
                  OperationForm.pendingText = this.inputForm.primaryField.getString();
               } else if(OperationForm.pendingFlag == 1) {
                  OperationForm.pendingTextAlt = this.inputForm.titleField.getString();
               } else if(OperationForm.pendingFlag == 2) {
                  OperationForm.pendingValue = this.inputForm.contentField.getString();
               }
            }

            this.amount = 0L;
            this.actionType = 0;
            sendPending = false;
         }

         if(!this.busy) {
            this.cursor3 = this.moveCursor(this.cursor3, this.itemCounts[0], (byte)1, true);
            // Besides moveCursor's stepping, key 8192 moves from row 3 to row 4 and key 32768
            // moves from row 4 back to row 3.
            if(this.cursor3 == 3 && GameCanvas.isKeyPressed(8192)) {
               ++this.cursor3;
            }

            if(this.cursor3 == 4 && GameCanvas.isKeyPressed(32768)) {
               --this.cursor3;
            }

            if(GameCanvas.isKeyPressed(1)) {
               this.selectedItem = player.mailAttachment;
               this.sendGoods(this.selectedItem);
            }

            if(GameCanvas.isKeyPressed(262144)) {
               // Leaving discards the draft: all three texts are emptied and pendingFlag -1 stops
               // any later input from being routed to a field.
               this.resetAll();
               player.finishTarget();
               this.inputActive = false;
               stage = 2;
               OperationForm.pendingFlag = -1;
               OperationForm.pendingValue = "";
               OperationForm.pendingText = "";
               OperationForm.pendingTextAlt = "";
               this.returnToPrevious();
            }

            if(GameCanvas.isKeyPressed(65568)) {
               if(this.cursor3 != 0 && this.cursor3 != 1 && this.cursor3 != 2) {
                  if(this.cursor3 == 3) {
                     this.switchScreen(1126);
                  } else if(this.cursor3 == 4) {
                     this.showPagedMessage("\u8f93\u5165\u91d1\u94b1", (byte)53, 9);
                  } else if(this.cursor3 == 5) {
                     this.showPagedMessage("\u8bbe\u7f6e\u4ef7\u683c", (byte)54, 9);
                  }
               } else if(this.cursor3 == 0) {
                  OperationForm.pendingFlag = 0;
                  // The stored text goes through encodeText and then decodeText before it becomes
                  // the initial field value.
                  this.addMenuItem("\u8f93\u5165\u6536\u4ef6\u4eba", (byte)2, ByteUtil.decodeText(ByteUtil.encodeText(OperationForm.pendingText), 0, -1));
               } else if(this.cursor3 == 1) {
                  OperationForm.pendingFlag = 1;
                  this.addMenuItem("\u8f93\u5165\u90ae\u4ef6\u6807\u9898", (byte)2, ByteUtil.decodeText(ByteUtil.encodeText(OperationForm.pendingTextAlt), 0, -1));
               } else {
                  OperationForm.pendingFlag = 2;
                  this.addMenuItem("\u8f93\u5165\u90ae\u4ef6\u5185\u5bb9", (byte)2, ByteUtil.decodeText(ByteUtil.encodeText(OperationForm.pendingValue), 0, -1));
               }
            }

            if(GameCanvas.isKeyPressed(4096)) {
               this.busy = true;
               byte[] styles = new byte[composeActions.length];
               String recipient;
               // Without a recipient, the first compose action gets style 2.
               if((recipient = OperationForm.pendingText) == null || recipient.length() == 0) {
                  styles[0] = 2;
               }

               this.setItemsStyled(this.menuId, composeActions, styles);
            }
         } else {
            this.updatePopupMenu();
         }
      }

   }

   private void updateMailDetail() {
      if(this.messageShown && player.mailListChanged) {
         this.messageShown = false;
      }

      player.mailListChanged = false;
      MailItem mail = this.currentMail;
      switch(stage) {
      case 0:
         this.setCursor(0, 0);
         String text = new StringBuffer().append("\u53d1\u4fe1\u4eba\uff1a").append(mail.senderName).toString();
         // sendMinute is converted to seconds for formatTime. For example, 615 minutes becomes
         // 36900.
         text = new StringBuffer().append(text).append("\n\u65f6\u95f4\uff1a").append(ByteUtil.formatDate(mail.sendDate, (byte)1)).append(" ").append(ByteUtil.formatTime(mail.sendMinute * 60, (byte)1, 2)).toString();
         text = new StringBuffer().append(text).append("\n\u6807\u9898\uff1a").append(mail.title).toString();
         text = new StringBuffer().append(text).append("\n\n\u5185\u5bb9\uff1a").append(mail.content).toString();
         this.itemCounts = new int[1];
         // The row count is the measured text height divided by rowHeight, plus 5. For example,
         // height 250 at rowHeight 25 gives 10 + 5 = 15.
         this.itemCounts[0] = ByteUtil.measureTextHeight(text, screenWidth - 30 - 10);
         this.itemCounts[0] /= rowHeight;
         this.itemCounts[0] += 5;
         this.cursor3 = 0;
         this.setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
         ++stage;
         break;
      case 1:
         if(!this.busy) {
            this.scrollPos = this.adjustByKeyState(this.scrollPos, rowHeight);
            if(GameCanvas.isKeyPressed(262144)) {
               stage = 2;
               this.returnToPrevious();
            }

            if(GameCanvas.isKeyPressed(69632)) {
               this.busy = true;
               byte[] styles = new byte[mailActions.length];
               if(mail.fromSystem) {
                  styles[1] = 2;
                  styles[2] = 2;
               }

               if(!mail.hasAttachment) {
                  styles[5] = 2;
                  styles[4] = 2;
                  styles[6] = 2;
               }

               if(mail.isSaved) {
                  styles[7] = 2;
                  styles[9] = 2;
               } else {
                  styles[10] = 2;
               }

               // The detail view always styles actions 0, 3 and 8 as 2, on top of the per-mail
               // rules.
               styles[3] = 2;
               styles[0] = 2;
               styles[8] = 2;
               this.setItemsStyled(this.menuId, mailActions, styles);
            }
         } else {
            this.updatePopupMenu();
         }
      }

   }

   private void updateConfigMenu() {
      switch(stage) {
      case 0:
         this.itemCounts = new int[playerInfoTabs.length];
         this.itemCounts[0] = 10;
         this.itemCounts[1] = 10;
         this.itemCounts[2] = 9;
         this.itemCounts[3] = 31;
         // Tab 4 is sized from totalPages and tab 6 from buffs and names once their data arrives.
         this.itemCounts[5] = 4;
         this.setCursor(this.cursor3, this.pageIndex3);
         // rowScroll holds one marquee offset per row of the current tab. It is rebuilt whenever
         // the row or tab changes.
         ByteUtil.rowScroll = new int[this.itemCounts[this.pageIndex3]];
         ByteUtil.scrollTime = 0L;
         this.setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
         this.redrawNeeded = false;
         this.scrollOffset = 0;
         this.bottomIndex = defaultRows - 1;
         ++stage;
         break;
      case 1:
         if(player.timedBuffs != null) {
            for(int i = 0; i < player.timedBuffs.length; ++i) {
               // Buff timers count down by the clock delta and are clamped at 0.
               player.timedBuffs[i].remaining -= clockMillis - this.lastFrameTime;
               if(player.timedBuffs[i].remaining <= 0L) {
                  player.timedBuffs[i].remaining = 0L;
               }
            }
         }

         if((ByteUtil.rowScroll == null || ByteUtil.rowScroll.length == 0) && this.itemCounts[this.pageIndex3] > 0) {
            ByteUtil.rowScroll = new int[this.itemCounts[this.pageIndex3]];
         }

         if(!this.busy) {
            int iconHeight = fonts.images[143].getHeight();
            int rows;
            if(this.pageIndex3 == 4) {
               // Tabs 2 and 4 show one row fewer. For example, height 320, icon height 20 and
               // rowHeight 25 give 230 / 25 - 4 = 5 rows, and 6 on other tabs.
               rows = (screenHeight - 30 - 30 - iconHeight - 10) / rowHeight - 1 - 3;
            } else if(this.pageIndex3 == 2) {
               rows = (screenHeight - 30 - 30 - iconHeight - 10) / rowHeight - 1 - 3;
            } else {
               rows = (screenHeight - 30 - 30 - iconHeight - 10) / rowHeight - 3;
            }

            if(player.timedBuffs != null) {
               this.itemCounts[6] = player.timedBuffs.length;
            }

            if(player.itemNames != null) {
               this.itemCounts[6] += player.itemNames.length;
            }

            if(this.iconIds != null) {
               this.itemCounts[4] = this.totalPages;
            }

            // Tab 4 is a grid with its own navigation below, so the list scroller is skipped for
            // it.
            if(this.pageIndex3 != 4) {
               int previous = this.cursor3;
               this.cursor3 = this.scrollCursor(this.cursor3, this.itemCounts[this.pageIndex3], this.itemCounts[this.pageIndex3], rows, null, (byte)1, false, false, false);
               if(previous != this.cursor3) {
                  ByteUtil.rowScroll = new int[this.itemCounts[this.pageIndex3]];
                  ByteUtil.scrollTime = 0L;
               }
            }

            int iconWidth = fonts.images[143].getWidth();
            // The number of tab icons that fit across. For example, (240 - 30) / 20 = 10.
            int maxTabs = (screenWidth - 30) / iconWidth;
            int visibleTabs;
            if((visibleTabs = this.itemCounts.length) > maxTabs) {
               visibleTabs = maxTabs;
            }

            int previousPage = this.pageIndex3;
            this.pageIndex3 = this.scrollCursor(this.pageIndex3, this.itemCounts.length, this.itemCounts.length, visibleTabs, null, (byte)2, false, false, false);
            if(this.pageIndex3 == 6 && player.timedBuffs == null && sender.getResponseState(1756, (byte)0) == 0) {
               byte[] request = sender.sendPacket(1755);
               sender.awaitResponse(1756, (byte)0, request, 300000);
            }

            // Free attribute points are moved between the pool and the selected attribute
            if(this.pageIndex3 == 2) {
               // The allocation array is created once, with pointsLeft starting at freePoints.
               // Keys 2048 and 1024 then move single points, keeping pointsLeft plus the allocated
               // sum equal to freePoints.
               if(player.freePoints != 0 && player.pointAlloc == null) {
                  player.pointsLeft = player.freePoints;
                  player.pointAlloc = new int[player.attributes.length];
               }

               if(GameCanvas.isKeyPressed(2048) && player.pointAlloc != null && player.pointAlloc[this.cursor3] > 0) {
                  --player.pointAlloc[this.cursor3];
                  ++player.pointsLeft;
               }

               if(GameCanvas.isKeyPressed(1024) && player.pointAlloc != null && player.pointsLeft > 0) {
                  ++player.pointAlloc[this.cursor3];
                  --player.pointsLeft;
               }
            }

            if(this.pageIndex3 == 4) {
               // Edits go to a copy of cooldowns. On exit the copy is compared with the original
               // to detect unsaved changes.
               if(player.cooldowns != null && player.cooldownTimers == null) {
                  player.cooldownTimers = new short[player.cooldowns.length];
                  System.arraycopy(player.cooldowns, 0, player.cooldownTimers, 0, player.cooldowns.length);
               }

               this.visibleRows2 = rows;
               byte[] request;
               // The icon grid is requested from the server one page at a time
               if(this.iconIds == null && sender.getResponseState(1874, (byte)0) == 0) {
                  (request = new byte[2])[0] = 1;
                  // Entries per page are a whole number of grid rows. For example, pageSize 100
                  // with 5 per row gives 20 rows and 100 entries, which fits in a byte.
                  this.pageSize2 = (byte)(this.pageSize / this.visibleRows2);
                  request[1] = (byte)(this.pageSize2 * this.visibleRows2);
                  byte[] packet = sender.sendDataPacket(1873, request);
                  sender.awaitResponse(1874, (byte)0, packet, 300000);
               } else if(this.iconIds != null) {
                  int pageChanged = 0;
                  if(this.adjustByKeyState(0, 1) < 0 && this.cursor3 > 0) {
                     --this.cursor3;
                     // Stepping back across a page start loads the previous page. For example,
                     // with 100 per page, cursor 100 to 99 gives 99 % 100 == 99.
                     if(this.cursor3 % (this.visibleRows2 * this.pageSize2) == this.visibleRows2 * this.pageSize2 - 1) {
                        --this.pageIndex2;
                        pageChanged = 1;
                     }
                  }

                  if(this.adjustByKeyState(0, 1) > 0 && this.cursor3 < this.itemCounts[this.pageIndex3] - 1) {
                     ++this.cursor3;
                     // Stepping forward onto a multiple of the page capacity loads the next page.
                     // For example, cursor 99 to 100.
                     if(this.cursor3 % (this.visibleRows2 * this.pageSize2) == 0) {
                        ++this.pageIndex2;
                        pageChanged = 1;
                     }
                  }

                  // Key 2048 moves up one grid row, which is visibleRows2 cells.
                  if(GameCanvas.isKeyPressed(2048) && this.cursor3 / this.visibleRows2 > 0) {
                     this.cursor3 -= this.visibleRows2;
                     if(this.cursor3 < this.visibleRows2 * this.pageSize2 * (this.pageIndex2 - 1)) {
                        --this.pageIndex2;
                        pageChanged = 1;
                     }
                  }

                  if(GameCanvas.isKeyPressed(1024) && this.cursor3 / this.visibleRows2 < (this.itemCounts[this.pageIndex3] - 1) / this.visibleRows2) {
                     this.cursor3 += this.visibleRows2;
                     // Jumping down a row is clamped to the last entry.
                     if(this.cursor3 > this.itemCounts[this.pageIndex3] - 1) {
                        this.cursor3 = this.itemCounts[this.pageIndex3] - 1;
                     }

                     if(this.cursor3 > this.visibleRows2 * this.pageSize2 * this.pageIndex2) {
                        ++this.pageIndex2;
                        pageChanged = 1;
                     }
                  }

                  // Snaps the scroll to the start of the cursor's row. For example, cursor 13 with
                  // 5 per row gives 10.
                  this.scrollOffset = this.cursor3 / this.visibleRows2 * this.visibleRows2;
                  if(pageChanged != 0) {
                     (request = new byte[2])[0] = (byte)this.pageIndex2;
                     this.pageSize2 = (byte)(this.pageSize / this.visibleRows2);
                     request[1] = (byte)(this.pageSize2 * this.visibleRows2);
                     byte[] packet = sender.sendDataPacket(1873, request);
                     sender.awaitResponse(1874, (byte)0, packet, 300000);
                     // Clearing the grid data makes the view wait for the new page response
                     // instead of showing stale icons.
                     this.iconIds = null;
                     this.dataReady = false;
                  }
               }
            }

            // A new tab starts at its top row with fresh marquee offsets.
            if(previousPage != this.pageIndex3) {
               this.cursor3 = 0;
               this.scrollOffset = 0;
               ByteUtil.rowScroll = new int[this.itemCounts[this.pageIndex3]];
               ByteUtil.scrollTime = 0L;
            }

            if(GameCanvas.isKeyPressed(262144)) {
               int changed = 0;
               // Unchanged cooldown edits and an empty point allocation are dropped silently. Any
               // remaining change opens the save prompt and returns without leaving.
               if(player.cooldownTimers != null) {
                  for(int i = 0; i < player.cooldownTimers.length; ++i) {
                     if(player.cooldownTimers[i] != player.cooldowns[i]) {
                        changed = 1;
                     }
                  }
               }

               if(changed == 0) {
                  player.cooldownTimers = null;
               }

               int total = 0;

               for(int i = 0; player.pointAlloc != null && i < player.pointAlloc.length; ++i) {
                  total += player.pointAlloc[i];
               }

               if(total > 0) {
                  changed = 1;
               } else {
                  player.pointAlloc = null;
               }

               if(changed != 0) {
                  this.showListDialog("\u914d\u7f6e\u5df2\u7ecf\u53d1\u751f\u53d8\u5316,\u662f\u5426\u4fdd\u5b58\uff1f", confirmButtons, false);
                  this.pushScreen(32, true);
                  return;
               }

               // Leaving without changes also drops cached responses, so the next visit requests
               // them again.
               player.pointAlloc = null;
               this.clearStringData();
               sender.clearResponse(1874, (byte)0);
               player.timedBuffs = null;
               player.clearNames();
               sender.clearResponse(1756, (byte)0);
               this.returnToPrevious();
            }

            if(GameCanvas.isKeyPressed(4096) && !this.busy) {
               if(this.pageIndex3 == 6 && this.itemCounts[6] > 0) {
                  this.busy = true;
                  this.setItems(this.menuId, detailActions);
               } else if(this.pageIndex3 == 4 && this.iconIds != null) {
                  this.busy = true;
                  byte[] styles = new byte[equipActions.length];
                  // Position inside the current page. For example, cursor 123 with 100 per page
                  // gives slot 23.
                  int slot = this.cursor3 % (this.pageSize2 * this.visibleRows2);
                  // byteData holds one-based indices into cooldownTimers. When the slot's icon is
                  // already in place, action 0 is styled 2; otherwise action 1 is.
                  if(player.cooldownTimers[this.byteData[slot] - 1] == this.iconIds[slot]) {
                     styles[0] = 2;
                  } else {
                     styles[1] = 2;
                  }

                  this.setItemsStyled(this.menuId, equipActions, styles);
               } else if(this.pageIndex3 == 2 && player.freePoints > 0 && player.pointAlloc != null) {
                  int allotted = 0;

                  for(int i = 0; i < player.pointAlloc.length; ++i) {
                     allotted += player.pointAlloc[i];
                  }

                  // Point actions are offered only after at least one point has been allocated.
                  if(allotted > 0) {
                     this.busy = true;
                     this.setItems(this.menuId, statPointActions);
                  }
               }
            }

            if(this.pageIndex3 == 6 && this.itemCounts[6] > 0 && GameCanvas.isKeyPressed(1)) {
               this.pushScreen(1168, true);
            }
         } else {
            this.updatePopupMenu();
         }
      }

      // The state is saved every frame, including frames where the popup menu is active.
      this.saveState(currentState);
   }

   private void updateContactList() {
      switch(stage) {
      case 0:
         this.itemCounts = new int[contactActions.length];
         this.itemCounts[0] = 7;
         this.itemCounts[1] = 9;
         this.itemCounts[2] = 29;
         this.itemCounts[3] = 4;
         this.setCursor(this.cursor3, this.pageIndex3);
         this.setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
         this.redrawNeeded = false;
         this.scrollOffset = 0;
         this.bottomIndex = defaultRows - 1;
         ++stage;
         break;
      case 1:
         if(this.contacts.timedBuffs != null) {
            for(int i = 0; i < this.contacts.timedBuffs.length; ++i) {
               this.contacts.timedBuffs[i].remaining -= clockMillis - this.lastFrameTime;
               if(this.contacts.timedBuffs[i].remaining <= 0L) {
                  this.contacts.timedBuffs[i].remaining = 0L;
               }
            }
         }

         if(!this.busy) {
            if(this.dirty2) {
               this.cursor3 = this.moveGridCursor(false, this.cursor3);
            } else {
               // Key 16384 at the top of the scroll enters grid mode. The break skips the rest of
               // this frame's handling, but the state is still saved.
               if(GameCanvas.isKeyPressed(16384) && this.scrollPos == 0) {
                  this.dirty2 = true;
                  break;
               }

               this.scrollPos = this.adjustByKeyState(this.scrollPos, rowHeight);
               // Tab width is twice the cell size plus 20. With the default cellSize of 20, a 240
               // px screen fits 210 / 60 = 3 tabs.
               int tabWidth = (cellSize << 1) + 20;
               int maxTabs = (screenWidth - 30) / tabWidth;
               int visibleTabs;
               if((visibleTabs = this.itemCounts.length) > maxTabs) {
                  visibleTabs = maxTabs;
               }

               int previousPage = this.pageIndex3;
               this.pageIndex3 = this.scrollCursor(this.pageIndex3, this.itemCounts.length, this.itemCounts.length, visibleTabs, null, (byte)2, false, false, false);
               if(previousPage != this.pageIndex3) {
                  this.scrollPos = 0;
                  this.scrollOffset = 0;
               }
            }

            if(GameCanvas.isKeyPressed(262144)) {
               this.returnToPrevious();
               this.contacts = null;
               this.camera = null;
               stage = 2;
               break;
            }

            if(GameCanvas.isKeyPressed(4096)) {
               byte[] styles = new byte[viewActions.length];
               // The first view action is usable only in grid mode on an occupied equipment slot.
               if(!this.dirty2 || this.contacts.equipment[getMappedTypeB(this.cursor3)] == null) {
                  styles[0] = 2;
               }

               this.setItemsStyled(this.menuId, viewActions, styles);
               this.busy = true;
            }

            if(GameCanvas.isKeyPressed(1) && this.dirty2) {
               byte slot = getMappedTypeB(this.cursor3);
               this.selectedItem = this.contacts.equipment[slot];
               if(this.selectedItem != null) {
                  // A locked item opens screen 1129 directly. Otherwise a confirm dialog opens and
                  // a 5-byte request is sent: the player id in bytes 0 to 3, then the slot in byte
                  // 4.
                  if(this.selectedItem.locked) {
                     this.pushScreen(1129, true);
                  } else {
                     this.showConfirmDialog(1565, 1129, currentState.value, true);
                     byte[] request = new byte[5];
                     ByteUtil.putInt(this.contacts.playerId, 4, request, 0);
                     request[4] = (byte)slot;
                     sender.sendDataPacket(1759, request);
                  }
               }
            }
         } else {
            this.updatePopupMenu();
         }
      }

      this.saveState(currentState);
   }

   static {
      cellSize = 20;
      rowHeight = 25;
      cachedData = null;
      // bottomIndex is set from this, giving 4 as the last visible row index.
      defaultRows = 5;
      stage = 0;
      dialogParam = 0;
      currentState = null;
   }
}
