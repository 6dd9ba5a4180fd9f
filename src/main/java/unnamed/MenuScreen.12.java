package unnamed;

import IxviLix.SwordMIDlet;
import javax.microedition.lcdui.Font;

/**
 * Menu screen that sends the player's menu choices to the network, the map data and the player
 * unit. Its static fields are shared by every instance.
 */
public final class MenuScreen extends GameTexts implements Runnable {

   public static int stateCode = 0;
   public static String statusText2 = "";
   public static String hintText = "";
   public static boolean running = true;

   public static byte[] flagTable = new byte[] { (byte)0, (byte)0, (byte)0, (byte)0,
      (byte)1, (byte)1, (byte)1, (byte)1 };
   public static byte[] stepTable = new byte[] { (byte)1, (byte)2,
      (byte)0 };
   public static byte mode2 = 0;
   public static String textBuffer;

   public static int counterValue = 0;
   public int animTimer = 0;
   public static byte[] buffer = null;
   public String currentText = null;
   public static String sharedText = null;
   public int[] appearance;
   public int modeValue;
   public Meta[] items;
   static Font font;

   public static short stepLength;
   public static String[] itemNames2 = null;
   public static int screenHeight2 = 290;
   private OperationForm inputForm;
   private boolean inputActive = false;

   public QuestInfo selectedQuest = null;

   public static byte menuMode = 0;
   public static int actionId = 0;
   public static int actionLimit = 61;
   private int focusIndex2 = -1;
   private int lastSelected = 0;
   public int cursor3 = 0;
   public int[] columnMap = null;
   public int pageIndex3 = 0;
   public boolean dirty2 = false;
   private boolean redrawNeeded = false;
   public int scrollOffset = 0;
   private int menuId = 0;
   private int actionCode = 0;
   private String[] labels = null;
   private String[] options = null;
   private boolean backPressed = false;
   private int hoverIndex = -1;
   public byte activeMode = 0;
   public short[] cardFaces = null;
   public long animTime = 0L;

   private static DataList[] chatLists;

   public static boolean paused2 = false;
   public static short cameraY = 0;

   public static PacketSender network;
   public static Hud cameraView;
   public static DataStore mapData;
   public static HeroUnit player;
   public HeroUnit contacts;
   public Quest camera;
   public HeroUnit[] accounts;
   public DataList dialog = null;
   public int chatTarget = 0;
   private MailItem currentMail = null;
   public NamedBlock detailPane = null;
   public Quest currentItem = null;
   public Item2 selectedItem = null;
   public Skill selectedMember = null;
   public byte pageSize2 = 0;
   public byte entryType = 0;
   public DataList currentList = null;
   public String caption2 = null;
   public String[] nameList = null;
   private Item2 cfgPanel = null;
   private Skill cfgItem = null;
   private DataList pendingList = null;
   public int[] buttonIds = null;
   public Item2[] itemList = null;
   public int targetId = 0;
   public QuestInfo applyTarget = null;
   public LabeledCode[] objects = null;
   public Item2 cursorIcon = null;
   public Item2 hoverItem = null;
   public Item2 iconB = null;
   boolean flagB = false;
   public Item2 targetItem = null;
   public int attachCount = 0;
   public StateBlock dialog2 = null;
   public ItemBundle craftRecipe = null;
   private boolean canCraft = false;
   private boolean craftFlag = false;
   private DataList commandPanel;
   private String[] labels2 = null;
   private byte[] optionFlags = null;
   public static TreeNode currentState = null;
   private NameEntry selectedEntry = null;
   private SelectionCursor[] savedSlots = null;
   private byte[] slotOrder = null;
   private int firstSlot = -1;
   public int visibleRows2;
   boolean craftDone;
   boolean crafting;
   String craftText;
   public short[] iconIds;
   public byte[] byteData;
   public String[] cardDescriptions;

   // Handles the option chosen in the menu of the current screen.
   private boolean handleMenuAction2(int option) {

      // Starts as true. It becomes false when a target menu is opened, or it takes the value
      // returned by a delegated handler.
      boolean result = true;

      switch (actionId) {
         case 5:
            if (option == 0) {
               // The role id is sent first, then a timed packet that carries the reply with 300000
               // as its timing argument.
               byte[] request = network.sendValue(1607, this.accounts[this.cursor3].roleId);
               network.sendTimedPacket(1850, (byte)0, request, 300000);
               // The player unit is created and added to the view only once. A later selection
               // reuses the existing unit.
               if (player == null) {
                  player = new HeroUnit(this.accounts[this.cursor3].roleId, this);
                  cameraView.addUnit(player);
               }

               this.activeMode = (byte)0;
               this.animTime = 0L;
               this.requestScreen(15);
            } else if (option == 1) {
               // The highlighted role is remembered for the confirmation screen 32 pushed below.
               this.lastSelected = this.cursor3;
               this.showListDialog("确定删除人物？", cancelButtons, false);
               this.pushScreen(32, true);
            }
            break;
         case 1112:
         case 1113:
            // The label set that was showing tells the destination list apart from the
            // travel-choice menu.
            if (this.labels != petTravelActions && this.labels != seekTravelActions) {
               byte travelType;
               int placeId;
               if (this.applyTarget.template != null) {
                  placeId = ((MarkupParser)this.applyTarget.template.items[option]).tagValue;
                  travelType = ((MarkupParser)this.applyTarget.template.items[option]).tagType;
               } else {
                  // A quest with no template uses its deadline field as the place id, and the
                  // travel type is fixed at 1.
                  placeId = this.applyTarget.deadline;
                  travelType = 1;
               }

               Sorter place = mapData.findPlace(placeId);
               // This is the option from the previous menu, saved by the previous call. The swap
               // below can turn that choice into the other travel method.
               int choice = this.actionCode;
               // the first two options trade places when teleporting is not available
               if (player.teleportCount <= 0 && player.teleportLevel < this.dayTimeLimit) {
                  if (choice == 0) {
                     choice = 1;
                  } else if (choice == 1) {
                     choice = 0;
                  }
               }

               if (choice == 0) {
                  player.clearTarget();
                  player.resetPath(true);
                  this.showDialog(1503, 0, 1100);
                  network.travelTo(travelType, placeId);
                  if (this.focusIndex2 != -1) {
                     this.clearFocusSlot();
                  }
               } else if (choice == 1) {
                  player.clearTarget();
                  player.resetPath(true);
                  if (player.inTrade) {
                     player.leaveTrade();
                  }

                  Area area;
                  if (place != null) {
                     // A path is planned only when none is active. An active path is handled in
                     // the branch below.
                     if (!player.hasPath) {
                        player.hasPath = player.findPath(place.x, place.y, 30, 0);
                        player.targetMapId = place.mapId;
                     } else if (player.targetMapId != place.mapId || player.pathSteps == 0) {
                        player.clearTarget();
                        player.resetPath(true);
                        player.hasPath = player.findPath(place.x, place.y, 30, 0);
                        player.targetMapId = place.mapId;
                     }
                  } else {
                     // The area is not known on the client, so it is requested from the server and
                     // placeId is stored in targetMapId for now. The method returns at once, so
                     // actionCode and options are not updated for this choice.
                     if ((area = mapData.findArea(placeId)) == null) {
                        network.requestArea(travelType, placeId);
                        player.targetMapId = placeId;
                        this.requestScreen(1100);
                        return true;
                     }

                     if (!player.hasPath) {
                        player.hasPath = player.findPath((short)area.x, (short)area.y, 0, 0);
                        player.targetMapId = area.mapId;
                     } else if (player.targetMapId != area.mapId || player.pathSteps == 0) {
                        player.clearTarget();
                        player.resetPath(true);
                        player.hasPath = player.findPath((short)area.x, (short)area.y, 0, 0);
                        player.targetMapId = area.mapId;
                     }
                  }
               }

               this.requestScreen(1100);
            } else {
               // In this branch the option itself is the travel choice. Options 0 and 1 trade
               // places under the same rule as above, while option 2 is checked on the raw option
               // value.
               int choice = option;
               if (player.teleportCount <= 0 && player.teleportLevel < this.dayTimeLimit) {
                  if (option == 0) {
                     choice = 1;
                  } else if (option == 1) {
                     choice = 0;
                  }
               }

               if (choice == 1) {
                  result = false;
                  if (this.labels2 == null) {
                     this.addMenuItem("没有目标！", (byte)2, 0);
                     return true;
                  }

                  this.showTargetMenu(0, this.labels2, this.optionFlags);
               } else if (choice == 0) {
                  result = false;
                  if (this.labels2 == null) {
                     this.addMenuItem("没有目标！", (byte)2, 0);
                     return true;
                  }

                  if (actionLimit == 55) {
                     this.setFocusSlot(0);
                  }

                  this.showTargetMenu(0, this.labels2, this.optionFlags);
               } else if (option == 2 && this.cursor3 >= player.npcQuests.count) {
                  this.applyTarget = (QuestInfo)player.questLog.items[this.cursor3 - player.npcQuests.count];
                  this.switchScreen(1124);
               }
            }
            break;
         case 1118: {
            int placeId = this.selectedEntry.placeId;
            byte travelType = this.selectedEntry.travelType;
            menuMode = 2;
            Sorter place = mapData.findPlace(placeId);
            if (option == 0) {
               player.clearTarget();
               player.resetPath(true);
               this.showDialog(1503, 0, 1100);
               network.travelTo(travelType, placeId);
               if (this.focusIndex2 != -1) {
                  this.clearFocusSlot();
               }
            } else if (option == 1) {
               player.clearTarget();
               player.resetPath(true);
               if (player.inTrade) {
                  player.leaveTrade();
               }

               Area area;
               if (place != null) {
                  if (!player.hasPath) {
                     player.hasPath = player.findPath(place.x, place.y, 30, 0);
                     player.targetMapId = place.mapId;
                  } else if (player.targetMapId != place.mapId || player.pathSteps == 0) {
                     player.clearTarget();
                     player.resetPath(true);
                     player.hasPath = player.findPath(place.x, place.y, 30, 0);
                     player.targetMapId = place.mapId;
                  }
               } else {
                  if ((area = mapData.findArea(placeId)) == null) {
                     network.requestArea(travelType, placeId);
                     player.targetMapId = placeId;
                     this.requestScreen(1100);
                     return true;
                  }

                  if (!player.hasPath) {
                     player.hasPath = player.findPath((short)area.x, (short)area.y, 0, 0);
                     player.targetMapId = area.mapId;
                  } else if (player.targetMapId != area.mapId || player.pathSteps == 0) {
                     player.clearTarget();
                     player.resetPath(true);
                     player.hasPath = player.findPath((short)area.x, (short)area.y, 0, 0);
                     player.targetMapId = area.mapId;
                  }
               }
            }

            this.requestScreen(1100);
            break;
         }
         case 1120:
            if (this.labels != acceptTeleportActions && this.labels != acceptSeekActions) {
               if (this.labels == itemSelectActions) {
                  if (option == 0) {
                     if (this.pageIndex3 == 2 && this.applyTarget.rewardItems != null
                        || this.pageIndex3 == 3 && this.applyTarget.optionalItems != null) {
                        // columnMap stores the cursor position of each page, so the item is taken
                        // from the cursor of the page that is showing.
                        this.cursor3 = this.columnMap[this.pageIndex3];
                        if (this.pageIndex3 == 2) {
                           this.selectedItem = this.applyTarget.rewardItems[this.cursor3];
                        } else {
                           this.selectedItem = this.applyTarget.optionalItems[this.cursor3];
                        }

                        this.sendGoods(this.selectedItem);
                     }
                  } else if (option == 1) {
                     // Only one optional item can be chosen as the bonus. The previous choice
                     // loses its selected flag first.
                     if (this.applyTarget.bonus != null) {
                        this.applyTarget.bonus.selected = false;
                     }

                     this.cursor3 = this.columnMap[this.pageIndex3];
                     this.applyTarget.bonus = this.applyTarget.optionalItems[this.cursor3];
                     this.applyTarget.optionalItems[this.cursor3].selected = true;
                  } else if (option == 2) {
                     // The task id is sent as 2 bytes.
                     byte[] taskBytes = ByteUtil.toBytes((long)this.applyTarget.taskId, 2);
                     network.submitQuest(taskBytes, player.resultCode, 1523, this.applyTarget.bonus);
                     this.requestScreen(1100);
                  }
               } else {
                  int placeId = ((MarkupParser)this.applyTarget.template.items[option]).tagValue;
                  byte[] taskBytes = ByteUtil.toBytes((long)this.applyTarget.taskId, 2);
                  // Status 2 sends a record and status 3 submits the quest. Any other status sends
                  // nothing here.
                  if (this.applyTarget.status == 2) {
                     this.sendRecord(this.applyTarget);
                  } else if (this.applyTarget.status == 3) {
                     network.submitQuest(taskBytes, player.resultCode, 1523, this.applyTarget.bonus);
                  }

                  if (this.actionCode == 0) {
                     player.clearTarget();
                     player.resetPath(true);
                     this.showDialog(1503, 0, 1100);
                     network.travelTo(((MarkupParser)this.applyTarget.template.items[option]).tagType, placeId);
                     if (this.focusIndex2 != -1) {
                        this.clearFocusSlot();
                     }
                  } else if (this.actionCode == 1) {
                     player.clearTarget();
                     player.resetPath(true);
                     if (player.inTrade) {
                        player.leaveTrade();
                     }

                     Sorter place;
                     Area area;
                     if ((place = mapData.findPlace(placeId)) != null) {
                        if (!player.hasPath) {
                           player.hasPath = player.findPath(place.x, place.y, 30, 0);
                           player.targetMapId = place.mapId;
                        } else if (player.targetMapId != place.mapId || player.pathSteps == 0) {
                           player.clearTarget();
                           player.resetPath(true);
                           player.hasPath = player.findPath(place.x, place.y, 30, 0);
                           player.targetMapId = place.mapId;
                        }
                     } else {
                        if ((area = mapData.findArea(placeId)) == null) {
                           byte travelType = ((MarkupParser)this.applyTarget.template.items[option]).tagType;
                           network.requestArea(travelType, placeId);
                           player.targetMapId = placeId;
                           this.requestScreen(1100);
                           return true;
                        }

                        if (!player.hasPath) {
                           player.hasPath = player.findPath((short)area.x, (short)area.y, 0, 0);
                           player.targetMapId = area.mapId;
                        } else if (player.targetMapId != area.mapId || player.pathSteps == 0) {
                           player.clearTarget();
                           player.resetPath(true);
                           player.hasPath = player.findPath((short)area.x, (short)area.y, 0, 0);
                           player.targetMapId = area.mapId;
                        }
                     }

                     if (this.focusIndex2 != -1) {
                        this.clearFocusSlot();
                     }

                     this.requestScreen(1100);
                  }

                  this.pendingList = null;
                  this.requestScreen(1100);
               }
            } else {
               // Options from acceptSeekActions are shifted up by one so that they follow the
               // numbering used for acceptTeleportActions below.
               if (this.labels == acceptSeekActions) {
                  ++option;
               }

               if (option == 0) {
                  result = false;
                  if (this.labels2 == null) {
                     this.addMenuItem("没有目标！", (byte)2, 0);
                     return true;
                  }

                  this.showTargetMenu(this.menuId, this.labels2, this.optionFlags);
               } else if (option == 1) {
                  result = false;
                  if (this.labels2 == null) {
                     this.addMenuItem("没有目标！", (byte)2, 0);
                     return true;
                  }

                  if (actionLimit == 55) {
                     this.setFocusSlot(0);
                  }

                  this.showTargetMenu(0, this.labels2, this.optionFlags);
               } else if (option == 2) {
                  byte[] taskBytes = ByteUtil.toBytes((long)this.applyTarget.taskId, 2);
                  if (this.applyTarget.status == 2) {
                     this.sendRecord(this.applyTarget);
                  } else if (this.applyTarget.status == 3) {
                     network.submitQuest(taskBytes, player.resultCode, 1523, this.applyTarget.bonus);
                  }

                  this.requestScreen(1100);
                  this.pendingList = null;
               }
            }
            break;
         case 1122:
         case 1123:
            if (this.labels != questActions) {
               player.clearTarget();
               player.resetPath(true);
               if (player.inTrade) {
                  player.leaveTrade();
               }

               Area area;
               int placeId = ((MarkupParser)this.applyTarget.template.items[option]).tagValue;
               Sorter place;
               if ((place = mapData.findPlace(placeId)) != null) {
                  if (!player.hasPath) {
                     player.hasPath = player.findPath(place.x, place.y, 30, 0);
                     player.targetMapId = place.mapId;
                  } else if (player.targetMapId != place.mapId || player.pathSteps == 0) {
                     player.clearTarget();
                     player.resetPath(true);
                     player.hasPath = player.findPath(place.x, place.y, 30, 0);
                     player.targetMapId = place.mapId;
                  }
               } else {
                  if ((area = mapData.findArea(placeId)) == null) {
                     byte travelType = ((MarkupParser)this.applyTarget.template.items[option]).tagType;
                     network.requestArea(travelType, placeId);
                     player.targetMapId = placeId;
                     this.requestScreen(1100);
                     return true;
                  }

                  if (!player.hasPath) {
                     player.hasPath = player.findPath((short)area.x, (short)area.y, 0, 0);
                     player.targetMapId = area.mapId;
                  } else if (player.targetMapId != area.mapId || player.pathSteps == 0) {
                     player.clearTarget();
                     player.resetPath(true);
                     player.hasPath = player.findPath((short)area.x, (short)area.y, 0, 0);
                     player.targetMapId = area.mapId;
                  }
               }

               player.currentTarget = -1;
               if (this.focusIndex2 != -1) {
                  this.clearFocusSlot();
               }

               this.requestScreen(1100);
            } else {
               this.applyTarget = (QuestInfo)player.questLog.items[this.cursor3];
               if (option == 0) {
                  this.selectedQuest = this.applyTarget;
                  String text;
                  // A null field is read as empty text so that the append below always has a
                  // string to work on.
                  if ((text = this.inputForm.contentField.getString()) == null) {
                     text = "";
                  }

                  // The quest title is wrapped in "/t" and "t/" and appended, and the whole text
                  // is then cut to its first 40 characters. For example, 30 existing characters
                  // plus a 16-character marker give 46, of which the first 40 are kept.
                  if ((text += "/t" + this.selectedQuest.title + "t/").length() > 40) {
                     text = text.substring(0, 40);
                  }

                  this.inputForm.contentField.setString(text);
                  this.inputActive = true;
                  menuMode = 2;
                  this.returnToPrevious();
                  paused2 = true;
               } else if (option == 1) {
                  this.switchScreen(1124);
                  if (this.focusIndex2 != -1) {
                     this.clearFocusSlot();
                     this.enableFocusMode();
                  }
               } else if (option == 2) {
                  this.showListDialog("确定放弃任务？", cancelButtons, false);
                  this.pushScreen(32, true);
               }
            }
            break;
         case 1124:
            if (this.labels != petTravelActions) {
               int placeId = ((MarkupParser)this.applyTarget.template.items[option]).tagValue;
               if (this.actionCode == 0) {
                  player.clearTarget();
                  player.resetPath(true);
                  this.showDialog(1503, 0, 0);
                  network.travelTo(((MarkupParser)this.applyTarget.template.items[option]).tagType, placeId);
                  if (this.focusIndex2 != -1) {
                     this.clearFocusSlot();
                  }
               } else if (this.actionCode == 1) {
                  player.clearTarget();
                  player.resetPath(true);
                  if (player.inTrade) {
                     player.leaveTrade();
                  }

                  Sorter place;
                  Area area;
                  if ((place = mapData.findPlace(placeId)) != null) {
                     if (!player.hasPath) {
                        player.hasPath = player.findPath(place.x, place.y, 30, 0);
                        player.targetMapId = place.mapId;
                     } else if (player.targetMapId != place.mapId || player.pathSteps == 0) {
                        player.clearTarget();
                        player.resetPath(true);
                        player.hasPath = player.findPath(place.x, place.y, 30, 0);
                        player.targetMapId = place.mapId;
                     }
                  } else {
                     if ((area = mapData.findArea(placeId)) == null) {
                        byte travelType = ((MarkupParser)this.applyTarget.template.items[option]).tagType;
                        network.requestArea(travelType, placeId);
                        player.targetMapId = placeId;
                        this.requestScreen(1100);
                        return true;
                     }

                     if (!player.hasPath) {
                        player.hasPath = player.findPath((short)area.x, (short)area.y, 0, 0);
                        player.targetMapId = area.mapId;
                     } else if (player.targetMapId != area.mapId || player.pathSteps == 0) {
                        player.clearTarget();
                        player.resetPath(true);
                        player.hasPath = player.findPath((short)area.x, (short)area.y, 0, 0);
                        player.targetMapId = area.mapId;
                     }
                  }

                  player.currentTarget = 0;
                  if (this.focusIndex2 != -1) {
                     this.clearFocusSlot();
                  }

                  this.requestScreen(1100);
               }
            } else if (option == 0) {
               result = false;
               if (this.labels2 == null) {
                  this.addMenuItem("没有目标！", (byte)2, 0);
                  return true;
               }

               this.showTargetMenu(this.menuId, this.labels2, this.optionFlags);
            } else if (option == 1) {
               result = false;
               if (this.labels2 == null) {
                  this.addMenuItem("没有目标！", (byte)2, 0);
                  return true;
               }

               if (actionLimit == 55) {
                  this.setFocusSlot(0);
               }

               this.showTargetMenu(0, this.labels2, this.optionFlags);
            } else if (option == 3) {
               this.showListDialog("确定放弃任务？", cancelButtons, false);
               this.pushScreen(32, true);
            }
            break;
         case 1126:
         case 1153:
         case 1157:
         case 1183:
         case 1184:
         case 1185:
         case 1186:
         case 1187:
         case 1231:
            this.useItemAction(option, actionId, this.itemList, -1);
            break;
         case 1127:
         case 1151:
         case 1155:
            if (this.dirty2) {
               // The equipment index comes from getMappedTypeB(cursor3), while the detail request
               // below sends cursor3 itself.
               this.selectedItem = player.equipment[this.getMappedTypeB(this.cursor3)];
               if (option == 0) {
                  // Items whose detail is already loaded show screen 1129 at once. Otherwise a
                  // waiting dialog is shown and the detail is requested. The same steps are
                  // repeated for bags, mail, storage and shops.
                  if (player.equipment[this.getMappedTypeB(this.cursor3)].detailLoaded) {
                     this.pushScreen(1129, true);
                  } else {
                     this.showConfirmDialog(1565, 1129, actionId, true);
                     network.requestEquipInfo((int)player.slotMode, this.cursor3);
                  }
               } else if (option == 1) {
                  network.unequipItem(player.slotMode, (byte)this.cursor3);
               } else if (option == 2) {
                  boolean hasTarget = false;
                  byte targetBag = 0;
                  this.flagB = true;
                  if (this.targetItem != null) {
                     hasTarget = true;
                     // targetBag is the material's 0-based bag index and stays 0 when there is no
                     // target item.
                     targetBag = (byte)(this.targetItem.bagType - 1);
                  }

                  if (actionId == 1151) {
                     this.iconB = this.selectedItem;
                     this.dialog2 = null;
                     network.sendRefine(player.resultCode, player.slotMode, this.iconB, this.flagB, true, hasTarget, (byte)0, targetBag, this.targetItem, 1655);
                     this.switchScreen(1152);
                  } else if (actionId == 1155) {
                     this.iconB = this.selectedItem;
                     this.dialog2 = null;
                     network.sendRefine(player.resultCode, player.slotMode, this.iconB, this.flagB, true, hasTarget, (byte)0, targetBag, this.targetItem, 1651);
                     this.switchScreen(1156);
                  }
               } else if (option == 3) {
                  this.flagB = true;
                  network.sendItemOption(this.selectedItem, player.slotMode, this.flagB);
               }
            } else if (this.backPressed) {
               this.handleMoveSelection(option);
            } else {
               this.useItemAction(option, actionId, null, this.pageIndex3);
            }
            break;
         case 1128:
            if (option == 0) {
               if (this.dirty2) {
                  network.sendSlotCommand(player.resultCode, (byte)1, this.getMappedTypeB(this.cursor3));
               } else {
                  network.sendSlotCommand(player.resultCode, (byte)2, this.cursor3);
               }
            } else if (option == 1) {
               network.sendSlotCommand(player.resultCode, (byte)3, this.cursor3);
            } else if (option == 2) {
               network.sendSlotCommand(player.resultCode, (byte)4, this.cursor3);
            } else if (option == 3) {
               if (this.dirty2) {
                  this.selectedItem = player.equipment[this.getMappedTypeB(this.cursor3)];
                  if (player.equipment[this.getMappedTypeB(this.cursor3)].detailLoaded) {
                     this.pushScreen(1129, true);
                  } else {
                     this.showConfirmDialog(1565, 1129, actionId, true);
                     network.requestEquipInfo((int)player.slotMode, this.cursor3);
                  }
               } else {
                  this.selectedItem = player.bags[this.pageIndex3][this.cursor3];
                  if (player.bags[this.pageIndex3][this.cursor3].detailLoaded) {
                     this.pushScreen(1129, true);
                  } else {
                     this.showConfirmDialog(1565, 1129, actionId, true);
                     network.requestBagItemInfo(this.pageIndex3, player.gridTypes[this.pageIndex3], this.cursor3);
                  }
               }
            }
            break;
         case 1131:
            if (this.pageIndex3 == 6) {
               if (option == 0) {
                  this.pushScreen(1168, true);
               }
            } else if (this.pageIndex3 == 4) {
               // The card index is the cursor's position within the current page. For example,
               // with pageSize2 4 and visibleRows2 3 there are 12 cards per page, so cursor 14
               // gives card 2.
               int card = this.cursor3 % (this.pageSize2 * this.visibleRows2);
               if (option == 0) {
                  // The three-entry timer array is created the first time it is assigned here.
                  if (player.cooldownTimers == null) {
                     player.cooldownTimers = new short[3];
                  }

                  byte cardSlot = this.byteData[card];
                  // byteData holds a 1-based slot number, so slots 1 to 3 map to cooldownTimers 0
                  // to 2.
                  player.cooldownTimers[cardSlot - 1] = this.iconIds[card];
               } else if (option == 1) {
                  byte cardSlot = this.byteData[card];
                  player.cooldownTimers[cardSlot - 1] = 0;
               } else if (option == 2) {
                  if (this.cardDescriptions[card] == null) {
                     short iconId = this.iconIds[card];
                     network.sendPacket(1877, ByteUtil.toBytes((long)iconId, 2));
                     this.showConfirmDialog(1878, 1206, actionId, true);
                  } else {
                     this.pushScreen(1206, true);
                  }
               } else if (option == 3) {
                  // The three timer values are packed as 2 bytes each, at offsets 0, 2 and 4.
                  byte[] packet = new byte[6];
                  ByteUtil.writeBytes(player.cooldownTimers[0], 2, packet, 0);
                  ByteUtil.writeBytes(player.cooldownTimers[1], 2, packet, 2);
                  ByteUtil.writeBytes(player.cooldownTimers[2], 2, packet, 4);
                  network.sendPacket(1875, packet);
               }
            } else if (this.pageIndex3 == 2) {
               if (option == 0) {
                  int entryCount = 0;
                  // The buffer is sized for the worst case: one count byte plus 3 bytes per stat
                  // (a 1-byte index and a 2-byte value). Only stats with a positive pending value
                  // are written.
                  byte[] packet = new byte[player.pendingPoints.length * 3 + 1];
                  int offset = 1;

                  for (int i = 0; i < player.pendingPoints.length; ++i) {
                     if (player.pendingPoints[i] > 0) {
                        packet[offset++] = (byte)i;
                        ByteUtil.writeBytes(player.pendingPoints[i], 2, packet, offset);
                        offset += 2;
                        ++entryCount;
                     }
                  }

                  if (entryCount > 0) {
                     packet[0] = (byte)entryCount;
                     // Only the filled prefix is sent. For example, 5 stats with 2 positive build
                     // a 16-byte buffer and send 7 bytes. Nothing is sent when no stat is
                     // positive.
                     network.sendPacketRange(1888, packet, 0, 1 + entryCount * 3);
                  }
               } else if (option == 1) {
                  for (int i = 0; i < player.pendingPoints.length; ++i) {
                     player.pendingPoints[i] = 0;
                  }

                  // Clearing the pending points also sets freePoints back to lastActionId.
                  player.freePoints = player.lastActionId;
               }
            }
            break;
         case 1132:
            if (option == 0) {
               byte slot = this.getMappedTypeB(this.cursor3);
               this.selectedItem = this.contacts.equipment[slot];
               if (this.selectedItem != null) {
                  if (this.selectedItem.detailLoaded) {
                     this.pushScreen(1129, true);
                  } else {
                     this.showConfirmDialog(1565, 1129, currentState.value, true);
                     byte[] packet = new byte[5];
                     ByteUtil.writeBytes(this.contacts.roleId, 4, packet, 0);
                     packet[4] = (byte)slot;
                     network.sendPacket(1759, packet);
                  }
               }
            } else if (option == 1) {
               if (this.camera == null) {
                  this.addMenuItem("对方没有装备坐骑", (byte)1, 0);
               } else {
                  this.switchScreen(1220);
                  this.currentItem = this.camera;
               }
            } else if (option == 2) {
               if (this.contacts.treasures == null) {
                  this.addMenuItem("对方没有装备法宝", (byte)1, 0);
               } else {
                  this.switchScreen(1234);
                  this.detailPane = this.contacts.treasures[0];
               }
            } else if (option == 3) {
               if (this.contacts.guildSkills == null) {
                  this.addMenuItem("对方没有帮会技能", (byte)1, 0);
               } else {
                  this.switchScreen(1235);
               }
            }
            break;
         case 1134: {
            // 8 means "no entry on this side". Only one of the two indexes is changed for any
            // cursor position.
            int myIndex = 8;
            int theirIndex = 8;
            // The cursor moves over rows of 8 cells: cells 0 to 3 are this side's offer and cells
            // 4 to 7 are the other side's offer, 4 per row. For example, cursor 10 gives myIndex 6
            // (row 1, column 2), and cursor 13 gives theirIndex 5.
            if ((this.cursor3 / 4) % 2 == 0) {
               myIndex = (this.cursor3 / 8 << 2) + this.cursor3 % 8;
            } else {
               theirIndex = ((this.cursor3 - 4) / 8 << 2) + (this.cursor3 - 4) % 8;
            }

            switch (option) {
               case 0: {
                  // A stack of more than one item goes to a quantity prompt first. Only a single
                  // item is sent straight away.
                  if (player.bags[this.pageIndex3][this.cursor3].count > 1) {
                     this.selectedItem = player.bags[this.pageIndex3][this.cursor3];
                     this.showPagedMessage("交易数量", (byte)52, 4);
                     break;
                  }

                  byte[] packet;
                  (packet = new byte[6])[0] = player.trade.tradeId;
                  packet[1] = (byte)this.pageIndex3;
                  packet[2] = player.gridTypes[this.pageIndex3];
                  packet[3] = (byte)this.cursor3;
                  packet[4] = 0;
                  packet[5] = 1;
                  this.showDialog(1410, actionId, actionId);
                  network.sendPacket(1406, packet);
                  break;
               }
               case 1: {
                  if (player.trade.myOffer[myIndex].count > 1) {
                     this.selectedItem = player.trade.myOffer[myIndex];
                     this.showPagedMessage("撤回数量", (byte)52, 4);
                     break;
                  }

                  byte[] packet;
                  (packet = new byte[4])[0] = player.trade.tradeId;
                  packet[1] = (byte)myIndex;
                  packet[2] = 0;
                  packet[3] = 1;
                  network.sendPacket(1409, packet);
                  break;
               }
               case 2:
                  if (this.dirty2) {
                     if (myIndex != 8) {
                        this.selectedItem = player.trade.myOffer[myIndex];
                        this.sendGoods(this.selectedItem);
                     }

                     if (theirIndex != 8) {
                        this.selectedItem = player.trade.theirOffer[theirIndex];
                        this.sendGoods(this.selectedItem);
                     }
                  } else {
                     this.selectedItem = player.bags[this.pageIndex3][this.cursor3];
                     this.sendGoods(this.selectedItem);
                  }
                  break;
               case 3:
                  this.showPagedMessage("金钱", (byte)53, 9);
                  break;
               case 4:
                  network.sendByte(1412, player.trade.tradeId);
                  break;
               case 5:
                  network.sendByte(1413, player.trade.tradeId);
                  break;
               case 6:
                  // The final trade command is sent only when both sides have confirmed. Otherwise
                  // this option does nothing.
                  if (player.trade.myConfirmed && player.trade.theirConfirmed) {
                     network.sendByte(1414, player.trade.tradeId);
                  }
            }
            break;
         }
         case 1135: {
            // The member is looked up in the view and may be null. Options 0 and 1 use the stored
            // value directly and do not need it.
            Actor member = cameraView.findActor(player.resultStats[this.cursor3]);
            switch (option) {
               case 0:
                  network.sendValue(1535, player.resultStats[this.cursor3]);
                  break;
               case 1:
                  network.sendValue(1537, player.resultStats[this.cursor3]);
                  break;
               case 2:
                  if (member != null) {
                     network.sendValue(1757, member.roleId);
                     // A new unit and a new Quest replace any previously inspected data. Only the
                     // name and looks are filled in here before screen 1132 opens.
                     this.contacts = new HeroUnit(0);
                     this.camera = new Quest(null, 0);
                     this.contacts.name = member.name;
                     this.contacts.faceStyle = member.faceStyle;
                     this.contacts.bodyStyle = member.bodyStyle;
                     this.switchScreen(1132);
                     this.dirty2 = true;
                     this.redrawNeeded = true;
                  } else {
                     this.addMenuItem("所选角色已退队。", (byte)2, 0);
                  }
                  break;
               case 3:
                  network.sendCommand(1538);
                  break;
               case 4:
                  network.sendCommand(1536);
            }
            break;
         }
         case 1137: {
            Record record;
            // Pages 0 and 2 use the chat menu with list page plus 1. All other pages use list 2
            // with the blacklist menu. A cursor of -1 gives a null record.
            if (this.pageIndex3 != 0 && this.pageIndex3 != 2) {
               if (this.cursor3 == -1) {
                  record = null;
               } else {
                  record = player.getPanel(this.cursor3, 2);
               }

               this.handleBlacklistMenu(option, record);
            } else {
               if (this.cursor3 == -1) {
                  record = null;
               } else {
                  record = player.getPanel(this.cursor3, this.pageIndex3 + 1);
               }

               this.handleChatMenu(option, record);
            }
            break;
         }
         case 1138:
         case 1139: {
            int mailId = 0;
            int listIndex;
            if (actionId == 1138) {
               listIndex = this.cursor3;
            } else {
               // On 1139 the mail position comes from the child state's selectedIndex, not from
               // cursor3.
               listIndex = currentState.child.selectedIndex;
            }

            // listIndex is checked against -1 and against mails.count before the list is indexed.
            // If none of these apply, mailId stays 0.
            if (listIndex != -1 && player.mails != null && listIndex < player.mails.count) {
               mailId = ((MailItem)player.mails.items[listIndex]).mailId;
            }

            MailItem mail;
            // An open currentMail takes precedence over the list selection for the mail id.
            if ((mail = this.currentMail) != null) {
               mailId = mail.mailId;
            }

            switch (option) {
               case 0:
                  if (mail.read) {
                     this.switchScreen(1139);
                  } else {
                     this.showDialog(1551, 1139, 1138);
                     network.sendValue(1550, mailId);
                  }
                  break;
               case 1:
                  SwordMIDlet.display.getCurrent();
                  OperationForm.pendingText = mail.senderName;
                  this.switchScreen(1140);
                  break;
               case 2:
                  if (mail != null) {
                     network.addRelation(mail.senderId, (byte)1);
                  }
                  break;
               case 3:
                  this.switchScreen(1140);
                  break;
               case 4:
                  network.sendValue(1552, mailId);
                  break;
               case 5:
                  if (mail.attachment != null) {
                     this.selectedItem = mail.attachment;
                     if (this.selectedItem.detailLoaded) {
                        this.pushScreen(1129, true);
                     } else {
                        this.showConfirmDialog(1565, 1129, actionId, true);
                        byte[] packet = new byte[5];
                        ByteUtil.writeBytes(mailId, 4, packet, 0);
                        network.sendPacket(1566, packet);
                     }
                  }
                  break;
               case 6:
                  network.sendValue(1559, mailId);
                  break;
               case 7:
                  network.sendValue(1553, mailId);
                  break;
               case 8:
                  network.sendCommand(1554);
                  break;
               case 9:
                  network.sendValue(1556, mailId);
                  break;
               case 10:
                  network.sendValue(1557, mailId);
               default:
            }
            break;
         }
         case 1140:
            switch (option) {
               case 0: {
                  byte[] recipientBytes = ByteUtil.copyBytes(ByteUtil.encodeString(OperationForm.pendingText), 0, -1);
                  byte[] titleBytes = ByteUtil.copyBytes(ByteUtil.encodeString(OperationForm.pendingValue), 0, -1);
                  byte[] contentBytes = ByteUtil.copyBytes(ByteUtil.encodeString(OperationForm.pendingTextAlt), 0, -1);
                  // The three pending fields are encoded above before being reset here, so the
                  // reads must stay ahead of this reset.
                  OperationForm.pendingText = "";
                  OperationForm.pendingTextAlt = "";
                  OperationForm.pendingValue = "";
                  OperationForm.pendingFlag = -1;
                  byte attachFlags = 0;
                  int attachSize = 0;
                  // attachFlags is a bit set: 1 for money (4 bytes), 2 for an item (8 bytes), 4
                  // for a price (4 bytes). For example, money plus a price gives flags 5 and 8
                  // bytes.
                  if (player.mailMoney != 0) {
                     attachFlags = 1;
                     attachSize += 4;
                  }

                  if (player.mailItem != null) {
                     attachFlags |= 2;
                     attachSize += 8;
                  }

                  if (player.mailPrice != 0) {
                     attachFlags |= 4;
                     attachSize += 4;
                  }

                  // The fields are written in flag order, which matches the sizes counted above.
                  // Money, when present, therefore always starts at offset 0.
                  byte[] attachments = new byte[attachSize];
                  int offset = 0;
                  if (player.mailMoney != 0) {
                     ByteUtil.writeBytes(player.mailMoney, 4, attachments, 0);
                     offset += 4;
                  }

                  if (player.mailItem != null) {
                     // The 8-byte item block is: bag index (bagType minus 1), slot, 4-byte uid,
                     // count, and the grid type of that bag.
                     attachments[offset++] = (byte)(player.mailItem.bagType - 1);
                     attachments[offset++] = (byte)player.mailItem.slot;
                     ByteUtil.writeBytes(player.mailItem.uid, 4, attachments, offset);
                     offset += 4;
                     attachments[offset++] = (byte)player.mailItem.count;
                     attachments[offset++] = player.gridTypes[player.mailItem.bagType - 1];
                  }

                  if (player.mailPrice != 0) {
                     ByteUtil.writeBytes(player.mailPrice, 4, attachments, offset);
                  }

                  network.sendMail(recipientBytes, titleBytes, contentBytes, attachFlags, attachments);
                  this.inputActive = false;
                  this.resetAll();
                  player.finishTarget();
                  this.returnToPrevious();
                  break;
               }
               case 1:
                  OperationForm.pendingFlag = 0;
                  this.setMessage("输入收件人", (byte)2, ByteUtil.copyBytes(ByteUtil.encodeString(OperationForm.pendingText), 0, -1));
                  break;
               case 2:
                  OperationForm.pendingFlag = 1;
                  this.setMessage("输入邮件标题", (byte)2, ByteUtil.copyBytes(ByteUtil.encodeString(OperationForm.pendingValue), 0, -1));
                  break;
               case 3:
                  OperationForm.pendingFlag = 2;
                  this.setMessage("输入邮件内容", (byte)2, ByteUtil.copyBytes(ByteUtil.encodeString(OperationForm.pendingTextAlt), 0, -1));
                  break;
               case 4:
                  this.switchScreen(1126);
                  break;
               case 5:
                  this.showPagedMessage("输入金钱", (byte)53, 9);
                  break;
               case 6:
                  this.showPagedMessage("设置价格", (byte)54, 9);
            }
            break;
         case 1141: {
            ChatMessage message = null;
            // A negative cursor leaves the message null.
            if (this.cursor3 >= 0) {
               message = (ChatMessage)chatLists[this.pageIndex3].items[this.cursor3];
            }

            switch (option) {
               case 0:
                  if (this.pageIndex3 == 0) {
                     this.showMessage("发送聊天", (byte)3);
                  } else {
                     this.showMessage("发送聊天", (byte)5);
                  }
                  break;
               case 1:
                  this.selectedItem = null;
                  this.showConfirmDialog(1565, 1129, actionId, true);
                  network.sendValue(1673, message.itemId);
                  break;
               case 2:
               default:
                  break;
               case 3:
                  if (message != null) {
                     // When the channel equals the player's own role id, the other party is taken
                     // from target. Otherwise it is taken from sender.
                     if (message.channel == player.roleId) {
                        this.setMessage("发送聊天", (byte)4, ByteUtil.copyBytes(ByteUtil.encodeString(message.target), 0, -1));
                     } else {
                        this.setMessage("发送聊天", (byte)4, ByteUtil.copyBytes(ByteUtil.encodeString(message.sender), 0, -1));
                     }
                  } else {
                     this.setMessage("发送聊天", (byte)4, null);
                  }
                  break;
               case 4:
                  network.sendValue(1757, message.channel);
                  this.contacts = new HeroUnit(0);
                  this.camera = new Quest(null, 0);
                  this.contacts.name = message.sender;
                  this.switchScreen(1132);
                  this.dirty2 = true;
                  this.redrawNeeded = true;
                  break;
               case 5:
                  if (message.channel == player.roleId) {
                     network.addRelationByName(message.target, (byte)1);
                  } else {
                     network.addRelation(message.channel, (byte)1);
                  }
                  break;
               case 6:
                  if (message.channel != player.roleId) {
                     network.sendValue(1530, message.channel);
                  }
                  break;
               case 7: {
                  // No recipient is chosen when the channel is 0, and then the mail screen is not
                  // opened.
                  String recipient = null;
                  if (message.channel == player.roleId) {
                     recipient = message.target;
                  } else if (message.channel != 0) {
                     recipient = message.sender;
                  }

                  if (recipient != null) {
                     OperationForm.pendingText = recipient;
                     this.switchScreen(1140);
                  }
                  break;
               }
               case 8:
                  network.sendValue(1800, message.channel);
                  break;
               case 9:
                  if (message.channel == player.roleId) {
                     network.addRelationByName(message.target, (byte)2);
                  } else {
                     network.addRelation(message.channel, (byte)2);
                  }
                  break;
               case 11: {
                  // The fixed value 2 is sent as a 2-byte field.
                  byte[] packet = new byte[2];
                  ByteUtil.writeBytes(2L, 2, packet, 0);
                  network.sendPacket(1886, packet);
                  this.showDialog(1887, 1209, actionId);
               }
            }
            break;
         }
         case 1142:
            if (option == 0) {
               int skillId = ((Skill)this.dialog.items[this.cursor3]).skillId;
               // When the child state is 1181, the skill is sent together with the current item's
               // ownerId in an 8-byte packet. Every other parent state uses learnSkill.
               if (currentState.child.value == 1181) {
                  byte[] packet = new byte[8];
                  ByteUtil.writeBytes(this.currentItem.ownerId, 4, packet, 0);
                  ByteUtil.writeBytes(skillId, 4, packet, 4);
                  network.sendPacket(1922, packet);
               } else {
                  network.learnSkill(skillId, this.chatTarget, player.resultCode);
               }
            } else if (option == 1) {
               this.selectedMember = (Skill)this.dialog.items[this.cursor3];
               this.sendItem(this.selectedMember);
            }
            break;
         case 1143:
         case 1229:
            if (this.backPressed) {
               this.handleMoveSelection(option);
            } else {
               switch (option) {
                  case 0:
                     this.selectedItem = this.itemList[this.cursor3];
                     if (actionId == 1229) {
                        byte[] packet = new byte[6];
                        ByteUtil.writeBytes(this.selectedItem.uid, 4, packet, 0);
                        ByteUtil.writeBytes(1L, 2, packet, 4);
                        network.sendShopCommand(this.targetId, player.resultCode, 1930, packet);
                     } else {
                        this.showPagedMessage("输入购买数量", (byte)50, 4);
                     }
                     break;
                  case 1:
                     this.selectedItem = player.bags[this.pageIndex3][this.cursor3];
                     // Selling works in three steps: a stack of more than one item asks for a
                     // quantity, a single item with rarity above 2 asks for confirmation, and any
                     // other item is sold at once.
                     if (this.selectedItem.count > 1) {
                        this.showPagedMessage("输入卖出数量", (byte)51, 4);
                     } else {
                        if (this.selectedItem.rarity > 2) {
                           this.showListDialog("确定卖出物品？", cancelButtons, false);
                           this.pushScreen(32, true);
                           break;
                        }

                        // The 10-byte sale request is: 1, bag index, grid type, 1, slot, the
                        // 4-byte uid at offset 5, and a trailing 1.
                        byte[] packet = new byte[10];
                        packet[0] = 1;
                        packet[1] = (byte)this.pageIndex3;
                        packet[2] = player.gridTypes[this.pageIndex3];
                        packet[3] = 1;
                        packet[4] = (byte)this.cursor3;
                        ByteUtil.writeBytes(player.bags[this.pageIndex3][this.cursor3].uid, 4, packet, 5);
                        packet[9] = 1;
                        network.sellItems(this.targetId, player.resultCode, packet);
                     }
                     break;
                  case 2:
                     network.sendShopCommand(this.targetId, player.resultCode, 1929, null);
                     break;
                  case 3:
                     if (!this.dirty2) {
                        this.selectedItem = player.bags[this.pageIndex3][this.cursor3];
                        if (player.bags[this.pageIndex3][this.cursor3].detailLoaded) {
                           this.pushScreen(1129, true);
                        } else {
                           this.showConfirmDialog(1565, 1129, actionId, true);
                           network.requestBagItemInfo(this.pageIndex3, player.gridTypes[this.pageIndex3], this.cursor3);
                        }
                     } else {
                        // In this mode the item comes from itemList rather than a bag. Detail is
                        // requested by uid on 1229, and by the cursor's button id otherwise.
                        this.selectedItem = this.itemList[this.cursor3];
                        if (this.selectedItem != null && this.selectedItem.detailLoaded) {
                           this.pushScreen(1129, true);
                        } else {
                           this.showConfirmDialog(1565, 1129, actionId, true);
                           if (actionId == 1229) {
                              network.sendValue(1673, this.selectedItem.uid);
                           } else {
                              network.requestShopItemInfo(this.targetId, player.resultCode, this.buttonIds[this.cursor3]);
                           }
                        }
                     }
                     break;
                  case 4:
                     this.backPressed = true;
                     this.hoverIndex = this.cursor3;
                     break;
                  case 5:
                     network.sendByte(1581, (byte)this.pageIndex3);
                     break;
                  case 6:
                     this.showListDialog("确定卖出全部白品质的装备？", cancelButtons, false);
                     this.pushScreen(32, true);
                     break;
                  case 7:
                     this.showListDialog("确定卖出全部绿品质的装备？", cancelButtons, false);
                     this.pushScreen(32, true);
                     break;
                  case 8:
                     this.showListDialog("确定卖出全部紫品质的装备？", cancelButtons, false);
                     this.pushScreen(32, true);
               }
            }
            break;
         case 1144:
            // Options 2 and 3 open the money prompt before either branch runs, and both switches
            // below leave those options alone.
            if (option == 2) {
               this.showPagedMessage("输入金钱", (byte)53, 9);
            } else if (option == 3) {
               this.showPagedMessage("输入金钱", (byte)56, 9);
            }

            // dirty2 selects the storage grid (gridBackup and gridFlags). Otherwise the player's
            // bags and gridTypes are used.
            if (this.dirty2) {
               if (this.backPressed) {
                  this.handleReturnAction(option);
               } else {
                  switch (option) {
                     case 0:
                        if (player.gridBackup[this.pageIndex3][this.cursor3].count > 1) {
                           this.selectedItem = player.gridBackup[this.pageIndex3][this.cursor3];
                           this.showPagedMessage("交易数量", (byte)52, 4);
                        } else {
                           byte[] packet;
                           (packet = new byte[5])[0] = (byte)this.pageIndex3;
                           packet[1] = player.gridFlags[this.pageIndex3];
                           packet[2] = (byte)this.cursor3;
                           packet[3] = 0;
                           packet[4] = 1;
                           this.showDialog(1570, actionId, actionId);
                           network.sendStorageAction(player.resultCode, packet, 1624);
                        }
                        break;
                     case 1:
                     case 2:
                     case 3:
                     case 7:
                     default:
                        break;
                     case 4:
                        this.selectedItem = player.gridBackup[this.pageIndex3][this.cursor3];
                        if (player.gridBackup[this.pageIndex3][this.cursor3].detailLoaded) {
                           this.pushScreen(1129, true);
                        } else {
                           byte[] packet;
                           (packet = new byte[3])[0] = (byte)this.pageIndex3;
                           packet[1] = player.gridFlags[this.pageIndex3];
                           packet[2] = (byte)this.cursor3;
                           this.showConfirmDialog(1565, 1129, actionId, true);
                           network.sendStorageAction(player.resultCode, packet, 1674);
                        }
                        break;
                     case 5:
                        this.backPressed = true;
                        this.hoverIndex = this.cursor3;
                        break;
                     case 6: {
                        byte[] packet = new byte[5];
                        ByteUtil.writeBytes(player.resultCode, 4, packet, 0);
                        packet[4] = (byte)this.pageIndex3;
                        network.sendPacket(1626, packet);
                        break;
                     }
                     case 8:
                        if (player.gridBackup[this.pageIndex3][this.cursor3].count > 1) {
                           this.showPagedMessage("输入数量", (byte)52, 4);
                           this.selectedItem = player.gridBackup[this.pageIndex3][this.cursor3];
                        } else if (player.gridBackup[this.pageIndex3][this.cursor3].rarity > 2) {
                           this.showListDialog("确定丢弃物品？", cancelButtons, false);
                           this.pushScreen(32, true);
                        } else {
                           byte[] packet;
                           (packet = new byte[5])[0] = (byte)this.pageIndex3;
                           packet[1] = player.gridFlags[this.pageIndex3];
                           packet[2] = (byte)this.cursor3;
                           packet[3] = 0;
                           packet[4] = 1;
                           network.sendStorageAction(player.resultCode, packet, 1629);
                        }
                        break;
                     case 9: {
                        Item2 expander = null;
                        boolean found = false;

                        // Bags 2 and 3 are searched for the first item of kind 16. The found flag
                        // is needed because expander still holds the last slot looked at when the
                        // loops end without a match.
                        searchBags:
                        for (int bag = 2; bag < 4; ++bag) {
                           for (int slot = 0; slot < player.bags[bag].length; ++slot) {
                              if ((expander = player.bags[bag][slot]) != null && expander.kind == 16) {
                                 found = true;
                                 break searchBags;
                              }
                           }
                        }

                        if (!found || expander == null) {
                           this.addMenuItem("您没有扩容道具，请到商店购买！", (byte)1, 0);
                           break;
                        }

                        // The 11-byte request is: 4-byte resultCode, bag index, grid type, slot,
                        // and the expander's 4-byte uid at offset 7.
                        byte[] packet = new byte[11];
                        ByteUtil.writeBytes(player.resultCode, 4, packet, 0);
                        packet[4] = (byte)(expander.bagType - 1);
                        packet[5] = player.gridTypes[expander.bagType - 1];
                        packet[6] = (byte)expander.slot;
                        ByteUtil.writeBytes(expander.uid, 4, packet, 7);
                        network.sendPacket(1696, packet);
                     }
                  }
               }
            } else if (this.backPressed) {
               this.handleMoveSelection(option);
            } else {
               switch (option) {
                  case 0:
                  case 2:
                  case 3:
                  case 6:
                  default:
                     break;
                  case 1:
                     if (player.bags[this.pageIndex3][this.cursor3].count > 1) {
                        this.selectedItem = player.bags[this.pageIndex3][this.cursor3];
                        this.showPagedMessage("数量", (byte)52, 4);
                     } else {
                        // The 9-byte deposit request is: page, grid type, slot, 4-byte uid at
                        // offset 3, and a 2-byte count of 1 at offset 7.
                        byte[] packet;
                        (packet = new byte[9])[0] = (byte)this.pageIndex3;
                        packet[1] = player.gridTypes[this.pageIndex3];
                        packet[2] = (byte)this.cursor3;
                        ByteUtil.writeBytes(player.bags[this.pageIndex3][this.cursor3].uid, 4, packet, 3);
                        ByteUtil.writeBytes(1L, 2, packet, 7);
                        this.showDialog(1625, actionId, actionId);
                        network.sendStorageAction(player.resultCode, packet, 1623);
                     }
                     break;
                  case 4:
                     this.selectedItem = player.bags[this.pageIndex3][this.cursor3];
                     if (player.bags[this.pageIndex3][this.cursor3].detailLoaded) {
                        this.pushScreen(1129, true);
                     } else {
                        this.showConfirmDialog(1565, 1129, actionId, true);
                        network.requestBagItemInfo(this.pageIndex3, player.gridTypes[this.pageIndex3], this.cursor3);
                     }
                     break;
                  case 5:
                     this.backPressed = true;
                     this.hoverIndex = this.cursor3;
                     break;
                  case 7:
                     network.sendByte(1581, (byte)this.pageIndex3);
                     break;
                  case 8:
                     if (player.bags[this.pageIndex3][this.cursor3].count > 1) {
                        this.selectedItem = player.bags[this.pageIndex3][this.cursor3];
                        this.showPagedMessage("输入数量", (byte)52, 4);
                     } else if (player.bags[this.pageIndex3][this.cursor3].rarity > 2) {
                        this.showListDialog("确定丢弃物品？", cancelButtons, false);
                        this.pushScreen(32, true);
                     } else {
                        network.dropItem(
                           (byte)this.pageIndex3,
                           player.gridTypes[this.pageIndex3],
                           (byte)this.cursor3,
                           player.bags[this.pageIndex3][this.cursor3].uid,
                           1
                        );
                     }
                     break;
                  case 9: {
                     Item2 expander = null;
                     boolean found = false;

                     searchBags:
                     for (int bag = 2; bag < 4; ++bag) {
                        for (int slot = 0; slot < player.bags[bag].length; ++slot) {
                           if ((expander = player.bags[bag][slot]) != null && expander.kind == 16) {
                              found = true;
                              break searchBags;
                           }
                        }
                     }

                     if (!found || expander == null) {
                        this.addMenuItem("您没有扩容道具，请到商店购买！", (byte)1, 0);
                        break;
                     }

                     // This is the same 11-byte layout as the storage branch above.
                     byte[] packet = new byte[11];
                     ByteUtil.writeBytes(player.resultCode, 4, packet, 0);
                     packet[4] = (byte)(expander.bagType - 1);
                     packet[5] = player.gridTypes[expander.bagType - 1];
                     packet[6] = (byte)expander.slot;
                     ByteUtil.writeBytes(expander.uid, 4, packet, 7);
                     network.sendPacket(1696, packet);
                  }
               }
            }
            break;
         case 1145:
            if (option == 0) {
               this.showDialog(1503, 0, 1100);
               network.sendNpcOption(this.targetId, player.resultCode, this.objects[this.cursor3].code);
            }
            break;
         case 1147:
            if (option == 0) {
               this.switchScreen(1126);
            } else {
               // The 18-byte request is: 4-byte resultCode, then a 7-byte block for each of the
               // two items (bag index, grid type, slot, 4-byte uid). The blocks start at offsets 4
               // and 11.
               byte[] packet = new byte[18];
               ByteUtil.writeBytes(player.resultCode, 4, packet, 0);
               // bagType is 1-based, so subtracting 1 gives the index used for gridTypes and for
               // the packet.
               int firstBag = this.cursorIcon.bagType - 1;
               byte firstGrid = player.gridTypes[firstBag];
               packet[4] = (byte)firstBag;
               packet[5] = firstGrid;
               packet[6] = (byte)this.cursorIcon.slot;
               ByteUtil.writeBytes(this.cursorIcon.uid, 4, packet, 7);
               int secondBag = this.hoverItem.bagType - 1;
               byte secondGrid = player.gridTypes[secondBag];
               packet[11] = (byte)secondBag;
               packet[12] = secondGrid;
               packet[13] = (byte)this.hoverItem.slot;
               ByteUtil.writeBytes(this.hoverItem.uid, 4, packet, 14);
               network.sendPacket(1791, packet);
            }
            break;
         case 1148:
            switch (option) {
               case 0:
                  this.canCraft = true;
                  this.redrawNeeded = false;
                  this.switchScreen(1149);
                  break;
               case 1:
                  this.canCraft = false;
                  this.redrawNeeded = false;
                  this.switchScreen(1149);
                  break;
               case 2:
                  this.selectedItem = this.craftRecipe.head;
                  this.sendGoods(this.selectedItem);
            }
            break;
         case 1149:
            switch (option) {
               case 0:
                  // canCraft was set by the choice made on screen 1148. Without it, only a notice
                  // is shown and nothing is sent.
                  if (this.canCraft) {
                     this.craftDone = false;
                     this.craftText = "";
                     this.crafting = true;
                     network.sendCraft(this.targetId, player.resultCode, this.craftRecipe.kind, this.craftFlag);
                  } else {
                     this.craftDone = false;
                     this.addMenuItem("材料不足！", (byte)2, 0);
                  }

                  // The member counts are reset whether or not crafting was started.
                  if (this.craftRecipe != null && this.craftRecipe.memberCounts != null) {
                     for (int i = 0; i < this.craftRecipe.memberCounts.length; ++i) {
                        this.craftRecipe.memberCounts[i] = 0;
                     }
                  }
                  break;
               case 1:
                  // A cursor at or beyond the last member selects the recipe's head item.
                  if (this.cursor3 >= this.craftRecipe.members.length) {
                     this.selectedItem = this.craftRecipe.head;
                  } else {
                     this.selectedItem = this.craftRecipe.members[this.cursor3];
                  }

                  this.sendGoods(this.selectedItem);
            }
            break;
         case 1152:
         case 1156: {
            Item2 material = null;
            boolean hasMaterial = false;
            byte materialBag = 0;
            // The material item is optional. When present, its bag is sent as a 0-based index.
            if (this.targetItem != null) {
               material = this.targetItem;
               hasMaterial = true;
               materialBag = (byte)(this.targetItem.bagType - 1);
            }

            switch (option) {
               case 0:
                  this.showDialog(1658, 1154, actionId);
                  network.sendRefine(player.resultCode, player.gridTypes[this.pageIndex3], this.iconB, this.flagB, true, hasMaterial, (byte)0, materialBag, material, 1657);
                  break;
               case 1:
                  this.showDialog(1654, 1158, actionId);
                  network.sendRefine(player.resultCode, player.gridTypes[this.pageIndex3], this.iconB, this.flagB, true, hasMaterial, (byte)0, materialBag, material, 1653);
                  break;
               case 2:
               case 3:
               default:
                  break;
               case 4:
                  if (actionId == 1152) {
                     this.switchScreen(1153);
                  } else if (actionId == 1156) {
                     this.switchScreen(1157);
                  }
                  break;
               case 5:
                  // Option 5 resends the refine request under code 1651 or 1655, depending on the
                  // current state, with no material. The material choice is then cleared.
                  if (currentState.value == 1156) {
                     network.sendRefine(player.resultCode, player.gridTypes[this.iconB.bagType - 1], this.iconB, this.flagB, true, false, (byte)0, player.gridTypes[2], material, 1651);
                  }

                  if (currentState.value == 1152) {
                     network.sendRefine(player.resultCode, player.gridTypes[this.iconB.bagType - 1], this.iconB, this.flagB, true, false, (byte)0, player.gridTypes[2], material, 1655);
                  }

                  this.targetItem = null;
                  this.attachCount = 0;
            }
            break;
         }
         case 1161:
            player.clearTarget();
            player.resetPath(true);
            this.showDialog(1503, 0, 1100);
            network.travelTo(((MarkupParser)this.commandPanel.items[option]).tagType, ((MarkupParser)this.commandPanel.items[option]).tagValue);
            break;
         case 1163: {
            Sorter place = null;
            // Positions up to places.count are places, and later positions are areas.
            if (this.cursor3 < mapData.places.count) {
               place = (Sorter)mapData.places.items[this.cursor3];
            }

            switch (option) {
               case 0:
                  player.clearTarget();
                  player.resetPath(true);
                  if (player.inTrade) {
                     player.leaveTrade();
                  }

                  if (place != null) {
                     short placeX = place.x;
                     short placeY = place.y;
                     if (!player.hasPath) {
                        player.hasPath = player.findPath((short)placeX, (short)placeY, 30, 0);
                        player.targetMapId = place.mapId;
                     } else if (player.targetMapId != place.mapId || player.pathSteps == 0) {
                        player.clearTarget();
                        player.resetPath(true);
                        player.hasPath = player.findPath((short)placeX, (short)placeY, 30, 0);
                        player.targetMapId = place.mapId;
                     }
                  } else {
                     // An area position is cursor3 minus places.count. For example, with 5 places,
                     // cursor 7 selects areaList entry 2.
                     int areaX = mapData.areaList[this.cursor3 - mapData.places.count].x;
                     int areaY = mapData.areaList[this.cursor3 - mapData.places.count].y;
                     if (!player.hasPath) {
                        player.hasPath = player.findPath((short)areaX, (short)areaY, 0, 0);
                        player.targetMapId = mapData.areaList[this.cursor3 - mapData.places.count].mapId;
                     } else if (player.targetMapId != mapData.areaList[this.cursor3 - mapData.places.count].mapId || player.pathSteps == 0) {
                        player.clearTarget();
                        player.resetPath(true);
                        player.hasPath = player.findPath((short)areaX, (short)areaY, 0, 0);
                        player.targetMapId = mapData.areaList[this.cursor3 - mapData.places.count].mapId;
                     }
                  }

                  player.currentTarget = 0;
                  this.requestScreen(1100);
                  break;
               default:
                  break;
            }
            break;
         }
         case 1164:
            switch (option) {
               case 0:
                  network.sendValue(1757, player.resultCode);
                  this.contacts = new HeroUnit(0);
                  this.camera = new Quest(null, 0);
                  this.contacts.name = player.resultText;
                  this.contacts.faceStyle = player.profile.faceStyle;
                  this.contacts.bodyStyle = player.profile.bodyStyle;
                  this.switchScreen(1132);
                  this.dirty2 = true;
                  this.redrawNeeded = true;
                  break;
               case 1:
                  this.setMessage("私聊", (byte)4, ByteUtil.copyBytes(ByteUtil.encodeString(player.resultText), 0, -1));
                  break;
               case 2:
                  network.addRelation(player.resultCode, (byte)1);
                  break;
               case 3:
                  network.sendValue(1800, player.resultCode);
                  break;
               case 4:
               default:
                  break;
               case 5:
                  network.sendValue(1530, player.resultCode);
                  break;
               case 7:
                  SwordMIDlet.display.getCurrent();
                  OperationForm.pendingText = player.resultText;
                  this.switchScreen(1140);
            }
            break;
         case 1165:
         case 1166:
         case 1218:
         case 1235:
            if (option == 0) {
               DataList skills = null;
               if (actionId == 1165) {
                  skills = player.activeSkills;
               } else if (actionId == 1166) {
                  skills = player.passiveSkills;
               } else if (actionId == 1218) {
                  skills = player.guildSkills;
               } else if (actionId == 1235) {
                  skills = this.contacts.guildSkills;
               }

               // The skill list depends on actionId: active, passive or guild skills of the
               // player, or the inspected unit's guild skills on 1235.
               this.selectedMember = (Skill)skills.items[this.cursor3];
               this.sendItem(this.selectedMember);
            } else if (option == 1) {
               // A skill to configure is kept only for 1165 and 1218. Other screens clear cfgItem
               // before opening 1171.
               if (actionId == 1165) {
                  this.cfgItem = (Skill)player.activeSkills.items[this.cursor3];
               } else if (actionId == 1218) {
                  this.cfgItem = (Skill)player.guildSkills.items[this.cursor3];
               } else {
                  this.cfgItem = null;
               }

               this.switchScreen(1171);
            } else if (option == 2) {
               if (actionId == 1166) {
                  this.selectedMember = (Skill)player.passiveSkills.items[this.cursor3];
               } else if (actionId == 1218) {
                  this.selectedMember = (Skill)player.guildSkills.items[this.cursor3];
               }

               this.showListDialog("确定遗忘该技能？", cancelButtons, false);
               this.pushScreen(32, true);
            }
            break;
         case 1169:
         case 1170:
         case 1171:
            if (option == 0) {
               if (actionId == 1169) {
                  // The first and last column of each row never open screen 1172. For example,
                  // with 5 slots per row only columns 1 to 3 do.
                  if (this.cursor3 % HeroUnit.slotsPerRow != HeroUnit.slotsPerRow - 1
                     && this.cursor3 % HeroUnit.slotsPerRow != 0) {
                     this.lastSelected = this.cursor3;
                     this.switchScreen(1172);
                  }
               } else if (actionId == 1171) {
                  // The saved slot depends on the parent screen. On 1127 it selects the configured
                  // item by uid. On 1165 or 1218 it selects the configured skill. On any other
                  // parent the slot is cleared.
                  this.savedSlots[this.cursor3] = new SelectionCursor(player);
                  if (currentState.child.value == 1127) {
                     this.savedSlots[this.cursor3].selectById(this.cfgPanel.uid);
                  } else if (currentState.child.value != 1165 && currentState.child.value != 1218) {
                     this.savedSlots[this.cursor3] = null;
                  } else {
                     this.savedSlots[this.cursor3].selectItem(this.cfgItem);
                  }
               } else if (this.firstSlot == -1) {
                  this.firstSlot = this.cursor3;
                  this.cursor3 = 0;
               }
            } else if (option == 1) {
               if (this.selectedMember != null) {
                  this.sendItem(this.selectedMember);
               } else {
                  this.sendGoods(this.selectedItem);
               }
            } else if (option == 2) {
               if (actionId == 1170) {
                  // slotOrder entries come after the shortcut grid, so the index is cursor3 minus
                  // slotsPerRow times rowCount.
                  this.slotOrder[this.cursor3 - HeroUnit.slotsPerRow * HeroUnit.rowCount] = 0;
               } else {
                  this.savedSlots[this.cursor3] = null;
               }
            } else if (option == 3) {
               if (actionId != 1170 && actionId != 1169 && actionId != 1171) {
                  for (int index = this.slotOrder.length; --index >= 0; player.shortcutOrder[index] = this.slotOrder[index]) {
                  }

                  network.saveShortcutOrder(player.shortcutOrder);
               } else {
                  // The working slots are copied into the player's shortcut array from last to
                  // first, then saved.
                  for (int index = this.savedSlots.length; --index >= 0; player.shortcuts[index] = this.savedSlots[index]) {
                  }

                  network.saveShortcuts(player.shortcuts);
               }
            }
            break;
         case 1175:
            switch (option) {
               case 0:
                  network.sendTeamCommand(player.teamId, player.resultCode, player.teamMembers[this.cursor3].memberId, 1720);
                  break;
               case 1:
                  network.sendTeamCommand(player.teamId, player.resultCode, player.teamMembers[this.cursor3].memberId, 1718);
                  this.switchScreen(1177);
                  break;
               case 2:
                  network.sendTeamCommand(player.teamId, player.resultCode, player.teamMembers[this.cursor3].memberId, 1723);
                  break;
               case 3:
                  network.requestTeamList(player.teamId, player.resultCode);
                  this.switchScreen(1176);
            }
            break;
         case 1178:
         case 1180:
         case 1220:
            result = this.handleMountAction(option);
            break;
         case 1181:
            // Three modes are handled here. redrawNeeded without dirty2 works on the current
            // item's options. Neither flag set works on bag 4. dirty2 delegates to
            // handleMountAction.
            if (this.redrawNeeded && !this.dirty2) {
               this.selectedItem = this.currentItem.options[this.cursor3];
               if (option == 0) {
                  if (this.selectedItem.detailLoaded) {
                     this.pushScreen(1129, true);
                  } else {
                     this.showConfirmDialog(1565, 1129, actionId, true);
                     network.sendMountCommand(this.currentItem, this.cursor3, 1774);
                  }
               } else if (option == 1) {
                  network.sendMountCommand(this.currentItem, this.cursor3, 1772);
               }
            } else if (!this.redrawNeeded && !this.dirty2) {
               if (this.backPressed) {
                  this.handleMoveSelection(option);
               } else {
                  this.useItemAction(option, actionId, player.bags[4], 4);
               }
            } else if (this.dirty2) {
               result = this.handleMountAction(option);
            }
            break;
         case 1189:
            this.handleScreen1189(option);
            break;
         case 1190:
         case 1191:
            result = this.handleScreen1190(option);
            break;
         case 1193:
         case 1194:
         case 1232:
         case 1233:
            result = this.handleScreen1193(option);
            break;
         case 1195:
            this.handleScreen1195(option);
            break;
         case 1203:
            this.handleScreen1203(option);
            break;
         case 1205:
            this.handleScreen1205(option);
            break;
         case 1208:
            this.handleScreen1208(option);
            break;
         case 1212:
         case 1213:
            this.handleScreen1212(option);
            break;
         case 1214:
         case 1215:
            this.handleScreen1214(option);
            break;
         case 1221:
         case 1222:
         case 1225:
            this.handleScreen1221(option);
            break;
         case 1223:
            this.handleScreen1223(option);
            break;
         case 1224:
            this.handleScreen1224(option);
            break;
         case 1308:
            this.handleScreen1308(option);
      }

      // actionCode is saved only after the switch, so on the next call it still holds the option
      // picked in the previous menu. The travel branches read it that way: 0 calls travelTo and 1
      // walks a path found on the client. Every early "return true" skips this line and the next
      // one, so actionCode and options then keep their older values.
      this.actionCode = option;
      // options records which label set was showing when this option was chosen.
      this.options = this.labels;
      return result;
   }
}
