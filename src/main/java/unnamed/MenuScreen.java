package unnamed;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen extends GameTexts implements Runnable {

   private static MenuScreen instance;
   public static int globalState = 0;
   public static String statusText2 = "";
   public static String hintText = "";
   public static boolean dirty = false;
   private static boolean initialized = false;
   public static boolean running = true;
   public static int frameCount = 0;
   public static byte[] flagTable = {0, 0, 0, 0, 1, 1, 1, 1};
   public static byte[] stateOrder = {1, 2, 0};
   public static byte mode2 = 0;
   public static String label;
   public static int lastError = 0;
   public int animTimer = 0;
   public static byte[] buffer = null;
   private static byte[] hostKeyA = null;
   private static byte[] hostKeyB = null;
   private static byte hostKeyC = 0;
   private static byte[] hostKeyD = null;
   private static byte[] recordName = null;
   private static byte[] recordPassword = null;
   private static int recordScore = 0;
   public String lastText = null;
   public static String token = null;
   public static String defaultName = null;
   public int[] appearance;
   private String sessionName = null;
   public int swapIndex;
   public HeroLook[] looks;
   public HeroLook look;
   static Font menuFont;
   public static int recvBufferSize = 256;
   public static int sendBufferSize = 256;
   public static int maxAmount = 1000000;
   public static int shortTimeout = 10000;
   public static int longTimeout = 50000;
   public static Thread worker;
   private String serverHost = null;
   private String serverName = null;
   public static short screenWidth;
   public static short screenHeight;
   public static short centerX;
   public static short centerY;
   public static MIDlet midlet;
   public static Font defaultFont = null;
   private int padX = 5;
   public static int keyRepeatDelay = 20;
   public static int lineHeight = 25;
   public static String[] textTable = null;
   public static byte[] imageData = null;
   public static String[] canvasTexts = null;
   public static byte[] iconData = null;
   public static String[] indexNames = null;
   public static byte[] threadData = null;
   public static String[] countNames = null;
   public static byte[] closeData = null;
   public static String[] menuTexts = null;
   public static byte[] cachedData = null;
   public static String[] itemNames2 = null;
   public static byte[] iconBytes = null;
   public static int screenHeight2 = 290;
   private static byte tilePad = 5;
   private static byte tileGap = 4;
   private static int pixelScale = 0;
   private byte slotLimit = 12;
   private static byte maxSlots = 6;
   public static byte cellSize = 5;
   public static short[] slotTable = new short[maxSlots * cellSize];
   private static SpriteSheet spriteSheet = null;
   public static SpriteSheet fonts;
   public static SpriteSheet badgeIcons;
   private static SpriteSheet spriteSheetB;
   private static SpriteSheet spriteSheetC;
   public static SpriteSheet weaponSheet;
   private static SpriteSheet[] sheetTable;
   public static SpriteSheet skipSheet;
   public static SpriteSheet fontSet;
   public static SpriteSheet sleepSheet;
   public static SpriteSheet idleSheet;
   public static SpriteSheet equipBank;
   public static SpriteSheet errorSheet;
   public static SpriteSheet confirmDialog;
   public static SpriteSheet errorScreen;
   private static SpriteSheet extraSheet;
   private static CursorSprite panelMain = null;
   public static CursorSprite cursor;
   private static CursorSprite panelB;
   private static CursorSprite panelC;
   public static CursorSprite createPanel;
   private static CursorSprite panelE;
   private static CursorSprite[] panelArray = new CursorSprite[2];
   public static Display2 imageCache;
   public static Display2 display;
   private OperationForm inputForm;
   private boolean inputActive = false;
   public Item2 clipItem = null;
   public QuestInfo colorBrush = null;
   public int rgbValue = -1;
   public int cursorX = 0;
   public String statusText = null;
   public int cursorY = 0;
   public short flagBits = 0;
   private static String keyName = null;
   private static String keyValue = null;
   public static boolean paused = false;
   private boolean hasRecords = true;
   public byte mode = 0;
   private int lastSelection = -1;
   public int posX = 0;
   public int animFrame = 0;
   public int fontId;
   public int propertyId;
   private int lastTick;
   public int sizeValue;
   private byte[] responseBuffer = null;
   private byte[] requestBuffer = null;
   private int progress = 0;
   public static byte pendingKind = 0;
   public static int phase = 0;
   private int retryCount = 0;
   private static Vector eventQueue = null;
   private static int eventCount = 0;
   private static boolean guided = false;
   private static int pendingIndex = -1;
   private static int frameOffset = 0;
   private static int frameBase = 0;
   public static int maxChars = 61;
   private static boolean isFocusLocked = false;
   private static boolean exitRequested = false;
   private int focusIndex = -1;
   private int focusIndex2 = -1;
   private int lastSelected = 0;
   public int cursor3 = 0;
   public int[] intBuffer = null;
   public int[] altBuffer = null;
   private int[] indexes = null;
   public int pageIndex3 = 0;
   private byte[] menuFlags = null;
   private String[] choiceLabels = null;
   private String[] altLabels = null;
   private Screen currentMenu = null;
   private byte pageStep = 0;
   private int messageArg = 0;
   private int amountState = 0;
   private long amount = 0L;
   public boolean dirty2 = false;
   private boolean redrawNeeded = false;
   private int currentPage = 0;
   private int cursorB = 0;
   private int[] lastCursors = null;
   public int scrollOffset = 0;
   private int cursorA = 0;
   private int bottomIndex = 0;
   private int scrollPos;
   private int listLength;
   private byte direction = 1;
   private int menuId = 0;
   private int actionCode = 0;
   private int itemTotal = 0;
   private static short clipX = 0;
   private static short clipY = 0;
   private int contentWidth = 0;
   private int contentHeight = 0;
   private String[] labels = null;
   private String[] options = null;
   private byte[] itemStyles = null;
   private boolean busy = false;
   private boolean backPressed = false;
   private int hoverIndex = -1;
   public static boolean sendPending = false;
   public byte activeMode = 0;
   public boolean active = false;
   private int loadedMask = 0;
   private byte speedDiv = 1;
   private byte speedMode = 0;
   public int frameIndex = 0;
   public short[] cardFaces = null;
   public int count = 0;
   private static byte tipInterval = 5;
   public long animTime = 0L;
   public static boolean exitRequested3 = false;
   private byte[] flagBits2 = new byte[8];
   private static DataList[] itemLists;
   private int[] tabScrollLimits;
   private byte[] pageMarks;
   private byte[] pageLimits;
   public byte actionType = 0;
   private String dialogText = null;
   private byte[] dialogData = null;
   public static boolean paused2 = false;
   private static boolean pendingClose = false;
   public static boolean closing = false;
   private static long dialogStartTime = 0L;
   private static long idleTimeout = 10000L;
   public static int dialogId = 0;
   public static int dialogParam = 0;
   public static int dialogParam2 = 0;
   public static boolean dialogFlag = false;
   public static byte[] cache2 = null;
   public static short cameraX = 0;
   public static short cameraY = 0;
   private static PacketHandler packetHandler;
   public static PacketSender network;
   public static AvatarSet avatars;
   public static Hud cameraView;
   public static DataStore mapData;
   private SpriteSheet spriteSheetD = null;
   public static int tileSize = 16;
   public static HeroUnit player;
   public HeroUnit contacts;
   public Quest camera;
   public HeroUnit[] accounts;
   public byte activeSlot = 0;
   public static long clockMillis;
   private long lastMillis;
   private static int tickDelay = 3;
   private static int rowSpacing = 5;
   private String headerText;
   private Actor[] enemies = null;
   public DataList dialog = null;
   public int chatTarget = 0;
   public int gems = 0;
   private MailItem equipItem = null;
   public NamedBlock statusEffect = null;
   private NamedBlock inheritedItem = null;
   public NamedBlock detailPane = null;
   public Quest currentItem = null;
   public Item2 selectedItem = null;
   private ClassEntry classEntry = null;
   public Skill selectedMember = null;
   private Item2 cursorSprite = null;
   public PlayerState currentItem2 = null;
   public byte visibleRows = 3;
   public byte attackFlag = 0;
   public String detailText = null;
   public byte pageSize = 100;
   public byte pageSize2 = 0;
   public int pageIndex2 = 1;
   public int totalPages = 0;
   private byte wrapFlag = 0;
   public boolean dataReady = false;
   public PlayerState[] guildList = null;
   public byte entryType = 0;
   public byte sortOrder = 0;
   public byte[] cachedPacket = null;
   public DataList currentList = null;
   public Hashtable memberLevels = null;
   private Hashtable memberMap = null;
   private int guildPoints = 0;
   public byte[] optionIds = null;
   public String[] optionNames = null;
   public byte subType = -1;
   private byte subMode = 0;
   public String infoText = null;
   public int mailType = 0;
   public String caption2 = null;
   public String moreText = null;
   public int[] indexMap = null;
   public String[] nameList = null;
   public byte[] byteValues1 = null;
   public byte[] byteValues2 = null;
   public byte[] flagsC = null;
   public byte[] flagsD = null;
   public byte[] byteFlags = null;
   public short[] shortValues1 = null;
   public short[] memberMax = null;
   public long[] longValues = null;
   public int[] intValues = null;
   public String[] ownerNames = null;
   public byte[] byteValues3 = null;
   public byte choice = 0;
   public int killCount = 0;
   private String pendingLabel = null;
   private short guildId = 0;
   DataList attrCache = null;
   DataList copyFlags = null;
   DataList listC = null;
   DataList copyMembers = null;
   private Item2 cfgPanel = null;
   private Skill cfgItem = null;
   private DataList currentList2 = null;
   private int descHeight = 0;
   private byte linesPerPage = 0;
   private String descText = null;
   public Bundle cursor2 = null;
   public int[] buttonIds = null;
   public Item2[] itemList = null;
   public String caption = null;
   public byte fadeMode = 0;
   public static byte borderStyle = 0;
   public int targetId = 0;
   public QuestInfo applyTarget = null;
   private int focusRow = 0;
   private ChatState chatState = null;
   public ChatState config = null;
   public ChatState chatStateB = null;
   public int[] levels = null;
   public String[] names = null;
   public String[] descriptions = null;
   public long[] prices = null;
   public String helpText = null;
   public byte sortMode = 0;
   public int[] ids = null;
   public String[] itemNames = null;
   public String[] itemDescs = null;
   public byte[] levelCur = null;
   public byte[] levelMax = null;
   public byte[] countCur = null;
   public byte[] countMax = null;
   public byte[] availability = null;
   public LabeledCode[] objects = null;
   public DataList breedList = null;
   public Item2 cursorIcon = null;
   public Item2 hoverItem = null;
   public Item2 iconB = null;
   boolean flagB = false;
   public Item2 targetItem = null;
   public int successCount = 0;
   public int attachCount = 0;
   public StateBlock dialog2 = null;
   public StateBlock enhancement = null;
   public byte menuKind = 0;
   public EntryGroup[] categories;
   public byte columns = 0;
   public byte maxScroll = 0;
   private byte rowMode = 0;
   private short listWidth;
   public byte[] rowOffsets = null;
   private byte slotMode = 0;
   public ItemBundle craftRecipe = null;
   private boolean autoFocus = false;
   private boolean panelFlag = false;
   private Mover[] moverList = null;
   private Mover moverA = null;
   private Mover moverB = null;
   private static boolean lockedFlag = false;
   private String[] keyNames = null;
   private short[] levelBonuses;
   private byte tickFlag = 0;
   private int gridCount;
   public int lastPicked = -1;
   private int lastPicked2 = -1;
   private DataList listD;
   private String[] groupLabels = null;
   private byte[] groupBytes = null;
   private static int groupCount = 0;
   public static int topY;
   private static int bottomY;
   public static int listBottom = bottomY = (topY = screenHeight2) - 30;
   public String placeholder = null;
   public long lastTime = 0L;
   public boolean pendingSave = false;
   private HudElement dialogElem = null;
   public HudElement dialogElemB = null;
   private static DataList listA;
   public static DataList listB;
   private static DataList listE;
   private static DataList listF;
   private static DataList listG;
   private static DataList listH;
   public static DataList listI;
   private static DataList listJ;
   private DataList listK;
   public static Image imageA = null;
   public static Image imageB = null;
   public static DataList listL;
   public static DataList listM;
   public static String titleText = null;
   private static byte bufferKind = 0;
   private long frameStart;
   private byte stage = 0;
   public static int scrollStep;
   public static byte cursorMode = 0;
   public static TreeNode treeRoot = null;
   private TreeNode treeNode = null;
   private boolean pending2 = false;
   private static long sessionStart;
   private static int stepIndex;
   private static byte lastKey = -1;
   private static long lastKeyTime;
   private boolean touchMode;
   private byte pendingAction = -1;
   private long startTime = 0L;
   private int totalTime = 0;
   private byte pendingCommand = -1;
   private short[] titleIds = {1577, 1864, 1588, 1641, 1646, 1587, 1762, 1586, 1840, 1845, 1548, 1879, 1866, 1868, 1608,
         1738, 1734, 1612};
   private short[] labelIds = {1579, 1865, 1589, 1642, 1647, 1585, 1763, 1584, 1795, 1846, 1549, 1876, 1609, 1739, 1735,
         1613};
   private NameEntry selectedEntry = null;
   private static int dialogWidth = 180;
   private long startTime2 = 0L;
   private boolean hasSubMenu = false;
   private final String[] labelTags = {"\u8272", "se", "\u6d41\u6cea", "ll", "\u5472\u7259", "cy", "\u6d41\u6c57", "lh"};
   private final byte[] labelLevels = {2, 2, 0, 0, 10, 10, 12, 12};
   private SelectionCursor[] savedSlots = null;
   private byte[] slotOrder = null;
   private int firstSlot = -1;
   private byte hintStep;
   private int textScroll;
   private byte hours;
   private byte minutes;
   private int messageY;
   private int scrollAccumulator;
   private int buttonRow;
   private int avatarX;
   private boolean needsScroll;
   private int[] rowOffsets2;
   private byte arrowWidth;
   public int visibleRows2;
   private int rowY;
   private int pageCount;
   private int pageIndex4;
   private int contentOffset;
   private int viewHeight;
   long craftTimer;
   boolean craftDone;
   boolean crafting;
   private static String hintLabel = "";
   private String cancelLabel;
   String craftText;
   public short[] iconIds;
   public byte[] byteData;
   public String[] cardNames;
   public int[] cardLimits;
   public String[] cardDescriptions;
   private static byte[] typeOrder = {100, 1, 0, 5, 2, 7, 10, 10, 4, 9, 6, 8, 3, 11};
   private static byte[] typeOrderB = {2, 1, 4, 12, 8, 3, 10, 5, 11, 9, 7, 13};
   public static RecordHeader[] classTemplates = null;
   public static byte[] classSelection = null;
   public static String title = null;
   public static Screen mainScreen = null;
   public static Screen homeScreen = null;
   public long recordStamp;
   private static Hashtable nameCache = null;
   public long languageStamp;


   public final void onEvent(ChatMessage p_new) {
      this.dispatchPacket(p_new.text, (byte)40, 0);
      byte ch = p_new.kind;
      this.tabScrollLimits[ch] += p_new.amount;
      this.tabScrollLimits[0] += p_new.amount;
      itemLists[ch].applyEvent(p_new, 0);
      if(itemLists[ch].size > 30) {
         itemLists[ch].limitTo(30);
      }

      if(ch != 0) {
         itemLists[0].applyEvent(p_new, 0);
         if(itemLists[0].size > 30) {
            itemLists[0].limitTo(30);
         }
      }

      if(phase == 1141 && pendingKind == 1 && (pageIndex3 == ch || pageIndex3 == 0) && cursor3 >= 0 && ++cursor3 >= 30) {
         if(busy) {
            busy = false;
         }

         cursor3 = -1;
         pageMarks[pageIndex3] = 0;
         pageLimits[pageIndex3] = -1;
         direction = 1;
      }

      if(phase == 1141 && (phase != 1141 || pageIndex3 == 0 || pageIndex3 == ch)) {
         if(pageIndex3 == 0 || pageIndex3 == ch) {
            return;
         }
      } else if(p_new.rawKind == 5 && p_new.channel != player.contacts) {
         if(p_new.flags != 14) {
            this.flagBits2[ch] = (byte)(this.flagBits2[ch] | 1);
         } else {
            this.flagBits2[ch] = (byte)(this.flagBits2[ch] | 2);
         }
      }

      if(pageIndex3 != 0 && pageIndex3 != ch) {
         this.flagBits2[ch] = (byte)(this.flagBits2[ch] | 8);
      }

   }

   public MenuScreen() {
      new DataList();
      this.hintStep = 1;
      this.textScroll = 0;
      this.messageY = 0;
      this.scrollAccumulator = 0;
      this.buttonRow = 0;
      this.avatarX = 0;
      this.needsScroll = false;
      this.rowOffsets2 = null;
      this.arrowWidth = 60;
      this.visibleRows2 = 0;
      this.rowY = 0;
      this.pageCount = 0;
      this.pageIndex4 = 0;
      this.contentOffset = 0;
      this.viewHeight = 220;
      this.craftTimer = 0L;
      this.craftDone = false;
      this.crafting = false;
      this.cancelLabel = "\u53d6\u6d88";
      this.craftText = null;
      this.iconIds = null;
      this.byteData = null;
      this.cardNames = null;
      this.cardLimits = null;
      this.cardDescriptions = null;
      this.recordStamp = 0L;
      this.languageStamp = 0L;
      instance = this;
      if(treeRoot == null) {
         treeRoot = new TreeNode(this);
      }

      (new Thread(instance)).start();
   }

   private static void loadScreens() {
      if(spriteSheet == null) {
         spriteSheet = new SpriteSheet();
         InputStream is = AvatarSet.openStream(172765404);
         spriteSheet.load(is, 0, false, 0, false, null);
         avatars.loadSprite(38422372, (byte)0, SpriteSheet.defaultFlag, null, (byte)7);
         if(screenWidth > 240 || screenHeight > 320) {
            avatars.loadSprite(109494524, (byte)0, SpriteSheet.defaultFlag, null, (byte)7);
         } else {
            avatars.loadSprite(38394943, (byte)0, SpriteSheet.defaultFlag, null, (byte)7);
            avatars.loadSprite(38065052, (byte)0, SpriteSheet.defaultFlag, null, (byte)7);
         }

         panelMain = new CursorSprite();
         InputStream is1 = AvatarSet.openStream(-1572179982);
         panelMain.load(is1, avatars.spriteList, 0);

         try {
            is1.close();
         } catch (Exception e) {
         }

      }
   }

   private static void releaseScreens() {
      avatars.releaseGroup((byte) 7, -1, false);
      spriteSheet = null;
      panelMain = null;
   }

   private static void clearCaches() {
      avatars.releaseGroup((byte)10, -1, false);
      avatars.releaseGroup((byte)9, -1, false);
   }

   // Loads the resources of one loading stage and returns the next stage number (40 when done).
   private static byte loadStage(byte p_num, boolean p_interrupt) {
      if(p_num <= 11) {
         Actor.init(avatars, cameraView);
         p_num = 11;
      } else if(p_num == 12) {
         int i = -1;
         InputStream is2 = AvatarSet.openStream(-1342177279);

         try {
            int n;
            if(p_interrupt) {
               is2.skip(13L);

               for(i = 0; i < maxSlots; ++i) {
                  n = is2.read() << 24 | is2.read() << 16 | is2.read() << 8 | is2.read();

                  for(int j = 0; j < cellSize; ++j) {
                     slotTable[j + i * cellSize] = (short)avatars.loadSprite(n, (byte)j, (byte)0, null, (byte)0);
                  }
               }
            } else {
               n = is2.read() << 24 | is2.read() << 16 | is2.read() << 8 | is2.read();
               avatars.loadSprite(n, (byte)0, (byte)0, null, (byte)9);
               InputStream is1 = AvatarSet.openStream(n - 268435456);
               ItemView.loadFrom(is1, avatars.panelList);
            }

            is2.close();
         } catch (Exception e) {
            ByteUtil.logError(101, ""+i+ "," + e.toString());
         }
      } else if(p_num == 13) {
         avatars.loadSprite(265548533, (byte)0, SpriteSheet.defaultFlag, null, (byte)8);
         int idx;
         if((idx = avatars.loadSprite(-1345064016, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            panelE = avatars.panelList[idx];
         }

         avatars.loadSprite(265265875, (byte)0, SpriteSheet.defaultFlag, null, (byte)8);

         for(int k = 1; k >= 0; --k) {
            int slot;
            if((slot = avatars.loadSprite(keyCodes[k], (byte)0, (byte)0, null, (byte)8)) >= 0) {
               panelArray[k] = avatars.panelList[slot];
            }
         }
      } else if(p_num == 14) {
         byte[] state = null;
         if(ByteUtil.debugLevel != 0) {
            state = new byte[140];

            for(int i = 70; i < 140; ++i) {
               state[i] = 1;
            }
         }

         int lidx;
         if((lidx = avatars.loadSprite(173387964, (byte)0, (byte)0, state, (byte)8)) >= 0) {
            weaponSheet = avatars.spriteList[lidx];
         }
      } else if(p_num == 15) {
         int idx1;
         if((idx1 = avatars.loadSprite(75767496, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            skipSheet = avatars.spriteList[idx1];
         }

         if((idx1 = avatars.loadSprite(47582875, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            fontSet = avatars.spriteList[idx1];
         }

         sheetTable[2] = fontSet;
      } else if(p_num == 16) {
         int idx1;
         if((idx1 = avatars.loadSprite(47583322, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            sleepSheet = avatars.spriteList[idx1];
         }

         sheetTable[0] = sleepSheet;
      } else if(p_num == 17) {
         int idx1;
         if((idx1 = avatars.loadSprite(47582351, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            idleSheet = avatars.spriteList[idx1];
         }

         sheetTable[1] = idleSheet;
         if((idx1 = avatars.loadSprite(36112446, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            equipBank = avatars.spriteList[idx1];
         }

         sheetTable[6] = equipBank;
      } else if(p_num == 18) {
         int idx1;
         if((idx1 = avatars.loadSprite(33940184, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            confirmDialog = avatars.spriteList[idx1];
         }

         if((idx1 = avatars.loadSprite(47582648, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            errorSheet = avatars.spriteList[idx1];
         }

         sheetTable[4] = errorSheet;
         if((idx1 = avatars.loadSprite(39093926, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            extraSheet = avatars.spriteList[idx1];
         }
      } else if(p_num == 19) {
         avatars.loadSprite(48812313, (byte)0, (byte)0, null, (byte)2);
         int idx1;
         if((idx1 = avatars.loadSprite(48516231, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            errorScreen = avatars.spriteList[idx1];
         }
      } else if(p_num == 20) {
         int idx1;
         if((idx1 = avatars.loadSprite(-1562084731, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            cursor = avatars.panelList[idx1];
         }

         avatars.loadSprite(169145527, (byte)0, SpriteSheet.defaultFlag, null, (byte)8);
         if((idx1 = avatars.loadSprite(-1441462656, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            panelB = avatars.panelList[idx1];
         }

         avatars.loadSprite(171210341, (byte)0, (byte)0, null, (byte)8);
         if((idx1 = avatars.loadSprite(-1439401648, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            panelC = avatars.panelList[idx1];
         }

         avatars.loadSprite(21226028, (byte)0, (byte)0, null, (byte)8);
         if((idx1 = avatars.loadSprite(-1589385468, (byte)0, (byte)0, null, (byte)8)) >= 0) {
            createPanel = avatars.panelList[idx1];
         }

         p_num = 40;
      }

      if(p_num < 40) {
         ++p_num;
      }

      return p_num;
   }


}
