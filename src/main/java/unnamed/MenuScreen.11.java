package unnamed;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameTexts implements Runnable {
   public static int stateCode = 0;
   public static String statusText = "";
   public static boolean running = true;
   public static int scrollIndex = 0;
   public static byte[] flagTable = new byte[]{
      (byte)0, (byte)0, (byte)0, (byte)0, (byte)1, (byte)1, (byte)1, (byte)1
   };
   public static String label;
   public static int counter = 0;
   public static short screenWidth;
   public static short screenHeight;
   public static short centerX;
   public static short viewHeight;
   private int padding = 5;
   public static int charWidth = 20;
   public static int rowHeight = 25;
   public static byte[] extraFlags = null;
   public static String[] menuTexts = null;
   public static byte[] optionFlags = null;
   public static String[] menuNames = null;
   public static byte[] itemTypes = null;
   private static byte visibleRows = 4;
   private static int listHeight = 0;
   private byte maxVisibleRows = 12;
   public static SpriteSheet fonts;
   private static SpriteSheet buttonSheet;
   public byte screenMode = 0;
   public static byte step = 0;
   public static int putCode = 0;
   private static int tickCount = 0;
   private static boolean guided = false;
   private static int lastIndex = -1;
   private static int confirmKey = 0;
   private static int flagGroup = 0;
   public int cursor = 0;
   public int[] pageCursors = null;
   public int[] itemCounts = null;
   public int page = 0;
   private byte[] flags = null;
   private long amount = 0L;
   public boolean gridMode = false;
   private boolean pageSelect = false;
   private int[] pageOffsets = null;
   public int scrollOffset = 0;
   private int menuId = 0;
   private int actionCode = 0;
   private int itemTotal = 0;
   private static short clipX = 0;
   private static short clipY = 0;
   private int contentWidth = 0;
   private int contentHeight = 0;
   private String[] labels = null;
   private byte[] itemStyles = null;
   private boolean busy = false;
   private boolean backPressed = false;
   public static boolean confirmed = false;
   public byte actionType = 0;
   public static PacketSender network;
   public static HeroUnit player;
   public HeroUnit contacts;
   public Quest camera;
   public byte subMode = 0;
   public ItemInfo itemInfo = null;
   public static DataList friendList;
   public static DataList activityList;
   public static String announcementText = null;
   private NameEntry selectedEntry = null;

   private void stepLayout() {
      switch (step) {
         case 0: {
            this.screenMode = 10;
            this.pageOffsets = new int[2];
            this.itemCounts = new int[2];
            this.pageCursors = new int[2];
            this.itemCounts[0] = friendList.count;
            this.itemCounts[1] = activityList.count;
            this.setCursorPos(this.cursor, this.page);
            this.setSoftKeys("\u9009\u62e9", "\u8fd4\u56de");
            // Default width 200; narrower screens use their full width, and short wide screens use
            // width minus 40, e.g. 320x240 gives 280.
            int textWidth = 200;
            if (screenWidth < 200) {
               textWidth = screenWidth;
            } else if (screenHeight <= 240 && screenWidth > 240) {
               textWidth = screenWidth - 40;
            }

            // Announcement height wrapped 10 pixels inside textWidth, plus one row before the list
            // starts.
            int listTop = ByteUtil.textHeight(announcementText, textWidth - 10) + rowHeight;
            // Bottom limit: viewHeight minus padding on both sides (10 with padding 5), the image
            // 46 height and 10 more.
            int listBottom = viewHeight - (this.padding << 1) - fonts.images[46].getHeight() - 10;
            int activityRowHeight = buttonSheet.images[29].getHeight() + 5;
            int rowStep = rowHeight + 5;
            // With rowHeight 25 a row step is 30, so a list top of 60 with 5 entries ends at 210.
            int listEnd = listTop + this.itemCounts[0] * rowStep;
            if (listEnd > listBottom) {
               // The announcement leaves too little room: drop it or show a short notice instead
               if ((listBottom - listTop) / rowStep <= 0 && this.itemCounts[0] != 0) {
                  announcementText = null;
                  listTop = rowHeight;
               } else if (this.itemCounts[0] == 0) {
                  announcementText = "\u516c\u544a\u8fc7\u957f\u65e0\u6cd5\u663e\u793a";
                  listTop = rowHeight << 1;
               }

               int rows = (listBottom - listTop) / rowStep;
               if (rows > this.itemCounts[0]) {
                  rows = this.itemCounts[0];
               }

               // Snaps the end to whole rows so visibleRows below divides evenly.
               listEnd = rows * rowStep + listTop;
            }

            listHeight = listEnd + (this.padding << 1);
            visibleRows = (byte)((listEnd - listTop) / rowStep);
            // The activity page uses its own row height taken from image 29 of buttonSheet.
            this.maxVisibleRows = (byte)((viewHeight - 30) / activityRowHeight);
            step++;
            return;
         }
         case 1: {
            // An empty friend list skips straight to the activity page.
            if (this.itemCounts[0] == 0 && this.page == 0) {
               this.page = 1;
            }

            byte rows = 0;
            if (this.page == 0) {
               rows = visibleRows;
            }

            if (this.page == 1) {
               rows = this.maxVisibleRows;
            }

            int previous = this.cursor;
            this.cursor = this.scrollCursor(this.cursor, this.itemCounts[this.page], this.itemCounts[this.page], rows, null, (byte)1, false, false, false);
            if (previous != this.cursor) {
               // A moved cursor restarts the scrolling text from its start.
               ByteUtil.marqueeOffset = 0;
            }

            this.pageOffsets[this.page] = this.scrollOffset;
            // A page change needs the key to leave the cursor unmoved, so the same key first
            // scrolls within the page and only switches at its edge.
            if (IxviLix.GameCanvas.isKeyPressed(131072) && previous == this.cursor && this.page == 0 && this.itemCounts[1] != 0) {
               this.page = 1;
               this.cursor = 0;
               this.scrollOffset = 0;
               this.pageOffsets[this.page] = 0;
            }

            // Unlike the forward move, this does not check that page 0 has entries; if it is
            // empty, the check at the start of step 1 flips straight back to page 1 on the next
            // call.
            if (IxviLix.GameCanvas.isKeyPressed(16384) && previous == this.cursor && this.page == 1) {
               this.page = 0;
               this.cursor = 0;
               this.scrollOffset = 0;
               this.pageOffsets[this.page] = 0;
            }

            if (IxviLix.GameCanvas.isKeyPressed(2048)) {
               this.page = this.page == 1 ? 0 : 1;
               this.cursor = 0;
               this.scrollOffset = 0;
               this.pageOffsets[this.page] = 0;
            }

            // Saved after any page switch, so it records the cursor of the page now shown.
            this.pageCursors[this.page] = this.cursor;
            // The cursor indexes the current page's items directly, so it must stay below that
            // list's count; an empty or null list falls back to leaving the screen.
            if (IxviLix.GameCanvas.isKeyPressed(69632)) {
               if (this.page == 1 && activityList != null && activityList.count != 0) {
                  this.selectedEntry = (NameEntry)activityList.items[this.cursor];
                  this.pushScreenTimed(1118, 1100);
               } else if (this.page == 0 && friendList != null && friendList.count != 0) {
                  this.selectedEntry = (NameEntry)friendList.items[this.cursor];
                  this.pushScreenTimed(1118, 1100);
               } else {
                  this.returnToPrevious();
               }
            }

            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
               this.returnToPrevious();
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Style 2 entries at 3, 6 and 8 need playerActions to hold at least nine labels; 3 is hidden
    * only when linkedInfo is null.
    */
   private void stepMainMenu() {
      switch (step) {
         case 0:
            this.itemCounts = new int[1];
            this.itemCounts[0] = playerActions.length;
            this.flags = new byte[playerActions.length];
            if (player.linkedInfo == null) {
               this.flags[3] = 2;
            }

            this.flags[8] = 2;
            this.flags[6] = 2;
            this.setCursorPos(this.cursor, 0);
            step++;
            return;
         case 1:
            // flags marks the hidden entries, the same style 2 that paintItems skips.
            this.cursor = this.scrollCursor(this.cursor, this.itemCounts[0], this.itemCounts[0], this.itemCounts[0], this.flags, (byte)1, true, false, true);
            if (IxviLix.GameCanvas.isKeyPressed(262144)) {
               this.returnToPrevious();
            }

            if (IxviLix.GameCanvas.isKeyPressed(69632)) {
               switch (this.cursor) {
                  case 0:
                     network.sendRequest(1757, player.resultCode);
                     this.contacts = new HeroUnit(0);
                     this.camera = new Quest(null, 0);
                     this.contacts.displayName = player.resultText;
                     this.contacts.bodyId = player.baseUnit.bodyId;
                     this.contacts.headId = player.baseUnit.headId;
                     this.switchScreen(1132);
                     this.gridMode = true;
                     this.pageSelect = true;
                     return;
                  case 1:
                     this.addMenuItem("\u79c1\u804a", (byte)4, ByteUtil.wrap(ByteUtil.encode(player.resultText), 0, -1));
                     return;
                  case 2:
                     network.sendWithFlag(player.resultCode, (byte)1);
                     this.requestScreen(1100);
                     return;
                  case 3:
                     network.sendRequest(1800, player.resultCode);
                     this.requestScreen(1100);
                     return;
                  case 4:
                     network.sendRequest(1401, player.resultCode);
                     this.requestScreen(1100);
                     return;
                  case 5:
                     network.sendRequest(1530, player.resultCode);
                     this.requestScreen(1100);
                     return;
                  case 6:
                     network.sendRequest(1683, player.resultCode);
                     this.requestScreen(1100);
                     return;
                  case 7:
                     OperationForm.pendingText = player.resultText;
                     this.switchScreen(1140);
                     break;
                  default:
                     break;
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Three input modes: gridMode over 16 storage cells, pageSelect to choose a bag page, otherwise
    * the bag list of the current page.
    */
   private void stepSubMenu() {
      switch (step) {
         case 0:
            // player.pageSizes must have at least as many entries as bagPages.
            this.itemCounts = new int[bagPages.length];

            for(int i = 0; i < this.itemCounts.length; ++i) {
               this.itemCounts[i] = player.pageSizes[i];
            }

            this.setCursorPos(this.cursor, this.page);
            this.scrollOffset = 0;
            this.setSoftKeys("\u83dc\u5355", "\u8fd4\u56de");
            step++;
            return;
         case 1:
            if (!this.busy) {
               if (this.gridMode) {
                  this.cursor = this.navigateCursor(this.cursor, 16, player.activeLevel, 1);
                  this.pageSelect = false;
                  // Moving past the last grid cell returns to the bag list at its first entry.
                  if (IxviLix.GameCanvas.isKeyPressed(131072) && this.cursor >= 16) {
                     this.gridMode = false;
                     this.itemCounts = new int[bagPages.length];

                     for(int i = 0; i < this.itemCounts.length; ++i) {
                        this.itemCounts[i] = player.pageSizes[i];
                     }

                     this.setCursorPos(0, this.page);
                  }

                  if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                     // The grid alternates blocks of four equip slots and four extra slots
                     int equipSlot = 8;
                     int extraSlot = 8;
                     // Worked mapping: cursors 0-3 give equip slots 0-3, 4-7 extra slots 0-3, 8-11
                     // equip slots 4-7 and 12-15 extra slots 4-7; 8 is left as a sentinel meaning
                     // the cursor is not on that kind of slot.
                     if (this.cursor / 4 % 2 == 0) {
                        equipSlot = (this.cursor / 8 << 2) + this.cursor % 8;
                     } else {
                        extraSlot = ((this.cursor - 4) / 8 << 2) + (this.cursor - 4) % 8;
                     }

                     if (equipSlot != 8) {
                        // Style 2 hides an entry, as paintItems counts it; itemActions needs at
                        // least seven entries for these indices.
                        byte[] styles = new byte[itemActions.length];
                        if (player.storage.equipSlots[equipSlot] == null) {
                           styles[1] = 2;
                           styles[2] = 2;
                        }

                        styles[0] = 2;
                        if (!player.storage.unlocked) {
                           styles[5] = 2;
                           styles[6] = 2;
                        } else {
                           styles[4] = 2;
                        }

                        this.busy = true;
                        this.setItemsStyled(this.menuId, itemActions, styles);
                     }

                     if (extraSlot != 8) {
                        byte[] styles = new byte[itemActions.length];
                        if (player.storage.extraSlots[extraSlot] == null) {
                           styles[2] = 2;
                        }

                        styles[0] = 2;
                        styles[1] = 2;
                        if (!player.storage.unlocked) {
                           styles[5] = 2;
                           styles[6] = 2;
                        } else {
                           styles[4] = 2;
                        }

                        this.busy = true;
                        this.setItemsStyled(this.menuId, itemActions, styles);
                     }
                  }

                  if (confirmed) {
                     if (this.actionType == 52) {
                        if (this.actionCode == 1) {
                           int equipSlot = 8;
                           if (this.cursor / 4 % 2 == 0) {
                              equipSlot = (this.cursor / 8 << 2) + this.cursor % 8;
                           }

                           // Four bytes: storage id, slot, then the amount written two wide at
                           // offset 2.
                           byte[] data = new byte[4];
                           data[0] = player.storage.id;
                           data[1] = (byte)equipSlot;
                           ByteUtil.writeNumber(this.amount, 2, data, 2);
                           network.sendData(1409, data);
                        }
                     } else if (this.actionType == 53) {
                        network.sendAmount(player.storage.id, (int)this.amount);
                     }

                     this.resetAll();
                  }
               } else if (!this.pageSelect) {
                  this.cursor = this.navigateCursor(this.cursor, this.itemCounts[this.page], player.activeLevel, 2);
                  if (IxviLix.GameCanvas.isKeyPressed(69632)) {
                     // With backPressed set the popup offers putDownActions without styles, so
                     // every entry shows.
                     if (this.backPressed) {
                        this.busy = true;
                        this.setItems(this.menuId, putDownActions);
                     } else {
                        byte[] styles = new byte[itemActions.length];
                        // An empty or locked bag cell hides entries 0 and 2; entry 1 is always
                        // hidden in the bag list, while the grid always hides entry 0.
                        if (player.bagItems[this.page][this.cursor] == null || player.bagItems[this.page][this.cursor].locked) {
                           styles[0] = 2;
                           styles[2] = 2;
                        }

                        styles[1] = 2;
                        if (!player.storage.unlocked) {
                           styles[5] = 2;
                           styles[6] = 2;
                        } else {
                           styles[4] = 2;
                        }

                        this.busy = true;
                        this.setItemsStyled(this.menuId, itemActions, styles);
                     }
                  }

                  if (confirmed) {
                     if (this.actionType == 52) {
                        if (this.actionCode == 0) {
                           // Six bytes: storage id, bag page, that page's grid type, cell index,
                           // then the amount written two wide at offset 4.
                           byte[] data = new byte[6];
                           data[0] = player.storage.id;
                           data[1] = (byte)this.page;
                           data[2] = player.gridTypes[this.page];
                           data[3] = (byte)this.cursor;
                           ByteUtil.writeNumber(this.amount, 2, data, 4);
                           this.showDialog(1410, putCode, putCode);
                           network.sendData(1406, data);
                        }
                     } else if (this.actionType == 53) {
                        network.sendAmount(player.storage.id, (int)this.amount);
                     }

                     this.resetAll();
                  }
               } else {
                  // Left of the page selector enters the grid at cell 8, right goes back to the
                  // list.
                  this.page = this.moveCursor(this.page, this.itemCounts.length, (byte)2, false);
                  if (IxviLix.GameCanvas.isKeyPressed(131072)) {
                     this.pageSelect = false;
                  }

                  if (IxviLix.GameCanvas.isKeyPressed(16384)) {
                     this.gridMode = true;
                     this.pageSelect = false;
                     this.setCursorPos(8, this.page);
                  }
               }

               // Back works in every mode while no popup is open and always requests screen 1100.
               if (IxviLix.GameCanvas.isKeyPressed(262144)) {
                  this.backPressed = false;
                  this.gridMode = false;
                  network.sendCommand(1416);
                  this.requestScreen(1100);
                  return;
               }
               break;
            }

            // Reached only while busy, because every non-busy path breaks out above; a popup menu
            // then takes all input until resetMenu clears busy.
            this.updateSelection2();
            break;
         default:
            break;
      }
   }

   /**
    * The saved cursor is kept only when pageCursors exists and page is within it; a negative page
    * would throw.
    */
   private void setCursorPos(int cursor, int page) {
      this.cursor = cursor;
      this.page = page;
      if (this.pageCursors != null && this.page < this.pageCursors.length) {
         this.pageCursors[this.page] = this.cursor;
      }
   }

   public static void setViewport(int x, int y) {
      clipX = (short)x;
      clipY = (short)y;
   }

   private void setItems(int menuId, String[] labels) {
      this.menuId = menuId;
      this.itemTotal = labels.length;
      this.labels = labels;
      // A null style array means every entry is shown.
      this.itemStyles = null;
   }

   private void setItemsStyled(int menuId, String[] labels, byte[] itemStyles) {
      this.menuId = menuId;
      this.itemTotal = labels.length;
      this.labels = labels;
      this.itemStyles = itemStyles;
   }

   /**
    * Clearing busy hands input back to step 1; the clip and content size start again from zero.
    */
   private void resetMenu() {
      this.busy = false;
      this.labels = null;
      this.menuId = 0;
      this.itemTotal = 0;
      clipX = 0;
      clipY = 0;
      this.contentWidth = 0;
      this.contentHeight = 0;
      this.itemStyles = null;
   }

   private void paintMenu(Graphics g) {
      this.paintItems(g, -1, -1);
   }

   private void paintItems(Graphics g, int x, int y) {
      int hidden = 0;

      for(int i = 0; i < this.labels.length; ++i) {
         // Style 2 marks an entry that is not shown
         if (this.itemStyles != null && this.itemStyles[i] == 2) {
            ++hidden;
         } else if (this.labels[i].length() * charWidth > this.contentWidth) {
            // Width only grows until resetMenu, so a 4-character label gives 4 * 20 + 30 = 110
            // unless a longer one was seen.
            this.contentWidth = this.labels[i].length() * charWidth + 30;
         }
      }

      // Example: 7 entries with 3 hidden give 4 * (25 + 5) + 10 = 130.
      this.contentHeight = (this.itemTotal - hidden) * (rowHeight + this.padding) + (this.padding << 1);
      this.drawMenuItems(g, centerX, viewHeight, 0, 0, this.menuId, 3, 3, 3, this.labels, this.itemStyles);
   }

   private void updateSelection2() {
      this.menuId = this.scrollCursor(this.menuId, this.itemTotal, this.itemTotal, this.itemTotal, this.itemStyles, (byte)1, true, false, true);
      // In guided mode only the expected entry and the allowed keys are accepted
      boolean allowed = true;
      // In guided mode a press is accepted only if flagGroup has a bit of 0x11000 set and the
      // cursor is on lastIndex.
      if ((!guided || (flagGroup & 0x11000) != 0) && IxviLix.GameCanvas.isKeyPressed(69632)) {
         if (guided) {
            allowed = this.menuId == lastIndex;
         }

         // The popup closes only when handleMenuAction2 reports true.
         if (allowed && this.handleMenuAction2(this.menuId)) {
            this.resetMenu();
         }
      }

      // In guided mode back is honoured only if flagGroup has the 0x40000 bit.
      if ((!guided || (flagGroup & 0x40000) != 0) && IxviLix.GameCanvas.isKeyPressed(262144)) {
         this.resetMenu();
      }

      // allowed stays true when the select key is not pressed, so the confirm key alone also
      // counts a tick.
      if (guided && allowed && IxviLix.GameCanvas.isKeyPressed(confirmKey)) {
         ++tickCount;
      }
   }
}
