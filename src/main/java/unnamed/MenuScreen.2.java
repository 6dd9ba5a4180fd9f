package unnamed;

import IxviLix.Overlay;
import IxviLix.SwordMIDlet;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * Runs the client's main loop on its own thread: one-time setup in run(), then a frame loop that
 * paces itself, polls the network and steps the menu and game logic.
 */
public final class MenuScreen extends BaseCanvas implements Runnable {
  public static int pageIndex = 0;
  public static String statusText1 = "";
  public static String statusText2 = "";
  public static boolean messageShown = false;
  public static boolean firstLaunch = true;
  public static int selectedIndex = 0;
  /** 登录记录，存于记录库"login" */
  public static byte[] savePassword = {0, 0, 0, 0, 1, 1, 1, 1};
  public static byte[] securityList = {1, 2, 0};
  public static byte loginStep = 0;
  public static String accountName;
  public String desMaster = null;
  public static String txtPass = null;
  public static String noticeText = null;
  public int[] skinColorRGB;
  public Body[] items;
  static Font font;
  public static int bufferSize2 = 256;
  public static int bufferSize = 256;
  public static int longDelay = 1000000;
  public static int sendBuffer = 10000;
  public static int recvBuffer = 50000;
  /** 主循环线程；换掉它即可让旧循环退出 */
  public static Thread gameThread;
  public static short screenHeight;
  public static short centerX;
  public static short maxLength;
  public static Font fallbackFont = null;
  public static byte[] storeData = null;
  public static byte[] closeData = null;
  public static SpriteSheet fonts;
  public static SpriteSheet badgeIcons;
  private static SpriteSheet buttonSheet;
  public static SpriteSheet iconSheet;
  private static SpriteSheet[] sheets;
  public static SpriteSheet smallSheet;
  public static SpriteSheet fontSet;
  public static SpriteSheet cardSheet;
  public static SpriteSheet panelSheet;
  public static SpriteSheet equipBank;
  public static SpriteSheet statusSheet;
  public static SpriteSheet confirmDialog;
  public static SpriteSheet errorScreen;
  private static SpriteSheet iconImages;
  public static Panel cursor;
  private static Panel primaryPanel;
  private static Panel messagePanel;
  public static Panel createPanel;
  public static ImageCache imageCache;
  public static ImageCache display;
  public int animFrame = 0;
  public static boolean gameMode = false;
  public byte mode = 0;
  public int focusIndex = 0;
  public int fontHeight;
  public static byte state = 0;
  private static Vector pendingList = null;
  private static int awakes = 0;
  public static int countdown = 61;
  private String[] menuLabels = null;
  private Screen currentMenu = null;
  public int scrollOffset = 0;
  private boolean waiting = false;
  public byte delayTicks = 0;
  public boolean active = false;
  public long dialogSleep = 0L;
  private byte[] keyStates = new byte[8];
  private static DataList[] itemLists;
  private int[] tabScrollLimits;
  private byte[] pageMarks;
  private byte[] pageLimits;
  public static boolean gameSuspended = false;
  public static boolean tryLogin = false;
  public static int commandState = 0;
  public static short cameraX = 0;
  public static short cameraY = 0;
  private static PacketHandler dataLoader;
  public static PacketSender network;
  public static AvatarSet avatars;
  public static Hud cameraView;
  public static DataStore mapData;
  public static HeroUnit player;
  public HeroUnit[] accounts;
  public byte activeSlot = 0;
  public byte visibleRows = 3;
  public MenuItem hoverItem = null;
  private DataList commandPanel;
  private static DataList actionList;
  public static DataList commandBarB;
  private static DataList commandBarC;
  private static DataList effectsTop;
  private static DataList effectsMiddle;
  private static DataList dialogList;
  public static DataList effects;
  private static DataList listBar;
  private DataList effectsOverlay;
  public static DataList friendList;
  public static DataList activityList;
  public static String announcementText = null;
  /** 主循环所处阶段，出错时写入日志 */
  private static byte stage = 0;
  private long lastSecondTime;
  private byte tickPhase = 0;
  public static int frameCount;
  /** 大于0时主循环间隔加倍 */
  public static byte throttle = 0;
  public static TreeNode currentState = null;
  private byte returnMode;
  private byte hours;
  private byte minutes;
  /** 主菜单 */
  public static Screen homeScreen = null;

  public final void run() {
    // The loop below runs only while this field still names the current thread. Assigning another
    // thread to it ends this loop after the current frame.
    gameThread = Thread.currentThread();
    try {
      if (SwordMIDlet.instance.displayable != null) {
        SwordMIDlet.instance.displayable.repaint();
      }
      Thread.yield();
      // Picks the largest plain system font no taller than 20 pixels, trying large, then medium,
      // then small.
      if ((font = Font.getFont(0, 0, 16)).getHeight() > 20) {
        font = Font.getFont(0, 0, 0);
      }
      if (font.getHeight() > 20) {
        font = Font.getFont(0, 0, 8);
      }
      iconSheet = new SpriteSheet();
      sheets = new SpriteSheet[16];
      smallSheet = new SpriteSheet();
      fontSet = new SpriteSheet();
      cardSheet = new SpriteSheet();
      panelSheet = new SpriteSheet();
      equipBank = new SpriteSheet();
      statusSheet = new SpriteSheet();
      confirmDialog = new SpriteSheet();
      errorScreen = new SpriteSheet();
      iconImages = new SpriteSheet();
      cursor = new Panel();
      primaryPanel = new Panel();
      messagePanel = new Panel();
      createPanel = new Panel();
      int length = (itemLists = new DataList[8]).length;
      while (--length >= 0) {
        itemLists[length] = new DataList();
      }
      tabScrollLimits = new int[8];
      pageMarks = new byte[8];
      pageLimits = new byte[8];
      mapData = new DataStore();
      accounts = new HeroUnit[4];
      commandPanel = new DataList();
      actionList = new DataList();
      commandBarB = new DataList();
      commandBarC = new DataList();
      effectsTop = new DataList();
      effectsMiddle = new DataList();
      dialogList = new DataList();
      effects = new DataList();
      listBar = new DataList();
      effectsOverlay = new DataList();
      activityList = new DataList();
      friendList = new DataList();
      boolean storeReset = false;
      try {
        // 登录记录：第7、8字节与版本不符时重写
        RecordStore store;
        // The login record is 8 bytes in record 1. A new store gets the default record. In an
        // existing record, if byte 6 is not 13 or byte 7 is not versionBytes[1], both are patched
        // and this counts as a reset.
        if ((store = RecordStore.openRecordStore("login", true)).getNumRecords() == 0) {
          savePassword = Util.defaultLoginRecord();
          store.addRecord(savePassword, 0, 8);
        } else if ((savePassword = store.getRecord(1))[6] != 13 || savePassword[7] != BaseCanvas.versionBytes[1]) {
          savePassword[6] = 13;
          savePassword[7] = BaseCanvas.versionBytes[1];
          store.setRecord(1, savePassword, 0, 8);
          storeReset = true;
        }
        store.closeRecordStore();
      } catch (Exception e) {
        storeReset = true;
      }
      boolean dataValid = Util.checkData();
      // Either a reset record or a failed data check clears the stored data here, and the cache
      // after Util.init().
      if (storeReset || !dataValid) {
        Util.resetData();
      }
      if (PacketSender.hostData == null) {
        byte[] hostBytes = null;
        InputStream stream;
        // The host list is read only when none is set yet, and available() is taken as the whole
        // file length. setHosts is called even if the read threw, with the array as allocated.
        if ((stream = Util.openResource("/host.txt")) != null) {
          try {
            int available;
            hostBytes = new byte[available = stream.available()];
            Util.readFully(stream, hostBytes, 0, available);
          } catch (Exception e) {}
          PacketSender.setHosts(hostBytes);
        }
      }
      Util.init();
      avatars = new AvatarSet(bufferSize2, bufferSize, longDelay);
      if (storeReset || !dataValid) {
        Util.clearCache();
      }
      // After a store reset all 32 slots are invalidated, then flushed and saved.
      if (storeReset) {
        int slot = 32;
        while (--slot >= 0) {
          AvatarSet.invalidate(slot, true);
        }
        AvatarSet.flush();
        AvatarSet.save(true, -1);
      }
      cameraView = new Hud(250, 60);
      InputStream fontStream = AvatarSet.open(176787304);
      SpriteSheet fontSheet = new SpriteSheet();
      fontSheet.load(fontStream, 0, true, SpriteSheet.defaultMode, false, null);
      fonts = fontSheet;
      InputStream buttonStream = AvatarSet.open(65037027);
      SpriteSheet buttons = new SpriteSheet();
      buttons.load(buttonStream, 0, true, SpriteSheet.defaultMode, false, null);
      buttonSheet = buttons;
      InputStream badgeStream = AvatarSet.open(65031942);
      SpriteSheet badges = new SpriteSheet();
      badges.load(badgeStream, 0, true, SpriteSheet.defaultMode, false, null);
      badgeIcons = badges;
      openPage(12);
      loadAssets((byte) 1);
      loadAssets((byte) 2);
      // The menu tree is static and built only on the first run; later runs keep the existing
      // tree.
      if (homeScreen == null) {
        menuLabels = new String[10];
        menuLabels[0] = "\u5929\u7a7a\u5546\u57ce";
        menuLabels[1] = "\u7269\u54c1\u88c5\u5907";
        menuLabels[2] = "\u4eba\u7269\u4fe1\u606f";
        menuLabels[3] = "\u6280\u80fd\u6218\u6597";
        menuLabels[4] = "\u5750\u9a91\u5ba0\u7269";
        menuLabels[5] = "\u793e\u4f1a\u5173\u7cfb";
        menuLabels[6] = "\u4efb\u52a1\u5217\u8868";
        menuLabels[7] = "\u5730\u56fe\u5bfb\u8def";
        menuLabels[8] = "\u804a\u5929\u8be6\u60c5";
        menuLabels[9] = "\u7cfb\u7edf\u670d\u52a1";
        (homeScreen = new Screen(this, 1, -1, "\u4e3b\u83dc\u5355", 0, 0)).children = new DataList();
        Screen group;
        Screen entry;

        group = new Screen(this, 19, 1, "\u5929\u7a7a\u5546\u57ce", 1, 0);
        group.parent = homeScreen;
        group.slot = 0;
        homeScreen.children.add(group);
        group.children = new DataList();
        entry = new Screen(this, 91, 19, "\u5929\u7a7a\u5546\u57ce", 1, 1111);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 92, 19, "\u5de5\u8d44\u5546\u57ce", 2, 1202);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 93, 19, "\u5145\u503c", 3, 1300);
        entry.parent = group;
        group.children.add(entry);

        entry = new Screen(this, 11, 10, "\u7269\u54c1\u88c5\u5907", 2, 1127);
        entry.parent = homeScreen;
        entry.slot = 1;
        homeScreen.children.add(entry);

        group = new Screen(this, 12, 1, "\u4eba\u7269\u4fe1\u606f", 3, 0);
        group.parent = homeScreen;
        group.slot = 2;
        homeScreen.children.add(group);
        group.children = new DataList();
        entry = new Screen(this, 21, 12, "\u4eba\u7269\u5c5e\u6027", 1, 1131);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 22, 12, "\u6c5f\u6e56\u79f0\u53f7", 2, 1317);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 23, 12, "\u6c5f\u6e56\u58f0\u671b", 3, 1318);
        entry.parent = group;
        group.children.add(entry);

        group = new Screen(this, 13, 1, "\u6280\u80fd\u6218\u6597", 4, 0);
        group.parent = homeScreen;
        group.slot = 3;
        homeScreen.children.add(group);
        group.children = new DataList();
        entry = new Screen(this, 31, 13, "\u6280\u80fd\u5217\u8868", 1, 1165);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 32, 13, "\u914d\u7f6e\u6309\u952e", 2, 1169);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 33, 13, "\u667a\u80fd\u6218\u6597", 3, 1170);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 34, 13, "\u667a\u80fd\u5403\u836f", 4, 1301);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 35, 13, "\u751f\u6d3b\u6280\u80fd", 5, 1166);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 36, 13, "\u6302\u673a\u6253\u602a", 6, 1302);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 37, 13, "\u6218\u540e\u8865\u6ee1", 7, 1316);
        entry.parent = group;
        group.children.add(entry);

        group = new Screen(this, 14, 1, "\u5750\u9a91\u5ba0\u7269", 5, 0);
        group.parent = homeScreen;
        group.slot = 4;
        homeScreen.children.add(group);
        group.children = new DataList();
        entry = new Screen(this, 41, 14, "\u5750\u9a91\u7ba1\u7406", 1, 1178);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 42, 14, "\u5ba0\u7269\u7ba1\u7406", 2, 1305);
        entry.parent = group;
        group.children.add(entry);

        group = new Screen(this, 15, 1, "\u793e\u4f1a\u5173\u7cfb", 6, 0);
        group.parent = homeScreen;
        group.slot = 5;
        homeScreen.children.add(group);
        group.children = new DataList();
        entry = new Screen(this, 51, 15, "\u98de\u9e3d\u4f20\u4e66", 1, 1138);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 52, 15, "\u597d\u53cb\u4ec7\u654c", 2, 1137);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 53, 15, "\u5a5a\u59fb\u5173\u7cfb", 3, 1306);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 54, 15, "\u5e08\u5f92\u5173\u7cfb", 4, 1307);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 55, 15, "\u961f\u4f0d\u7ba1\u7406", 5, 1135);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 56, 15, "\u5e2e\u4f1a\u7ba1\u7406", 6, 1190);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 57, 15, "\u6c5f\u6e56\u6392\u884c", 7, 1199);
        entry.parent = group;
        group.children.add(entry);

        entry = new Screen(this, 16, 10, "\u4efb\u52a1\u5217\u8868", 7, 1122);
        entry.parent = homeScreen;
        entry.slot = 6;
        homeScreen.children.add(entry);

        group = new Screen(this, 16, 1, "\u5730\u56fe\u5bfb\u8def", 8, 0);
        group.parent = homeScreen;
        group.slot = 7;
        homeScreen.children.add(group);
        group.children = new DataList();
        entry = new Screen(this, 61, 16, "\u4e16\u754c\u5730\u56fe", 1, 1308);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 62, 16, "\u573a\u666f\u4eba\u7269", 2, 1163);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 63, 16, "\u5468\u56f4\u73a9\u5bb6", 3, 1164);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 64, 16, "\u7f29\u7565\u5730\u56fe", 4, 1309);
        entry.parent = group;
        group.children.add(entry);

        entry = new Screen(this, 17, 1, "\u804a\u5929\u8be6\u60c5", 9, 1141);
        entry.parent = homeScreen;
        entry.slot = 8;
        homeScreen.children.add(entry);

        group = new Screen(this, 18, 1, "\u7cfb\u7edf\u670d\u52a1", 0, 0);
        group.parent = homeScreen;
        group.slot = 9;
        homeScreen.children.add(group);
        group.children = new DataList();
        entry = new Screen(this, 81, 18, "\u66f4\u6362\u89d2\u8272", 1, 1310);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 82, 18, "\u8131\u79bb\u5361\u6b7b", 2, 1311);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 83, 18, "\u5ba2\u670d\u670d\u52a1", 3, 1312);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 84, 18, "\u6e38\u620f\u5e2e\u52a9", 4, 1313);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 85, 18, "\u7cfb\u7edf\u8bbe\u7f6e", 5, 1314);
        entry.parent = group;
        group.children.add(entry);
        entry = new Screen(this, 86, 18, "\u9000\u51fa\u6e38\u620f", 6, 1315);
        entry.parent = group;
        group.children.add(entry);
        currentMenu = homeScreen;
      }
      avatars.load();
      InputStream indexStream = AvatarSet.open(-1342177279);
      // Four bytes read big-endian form the id of the resource requested next; for example, bytes
      // 01 02 03 04 give 0x01020304.
      int resourceId = indexStream.read() << 24 | indexStream.read() << 16 | indexStream.read() << 8
          | indexStream.read();
      AvatarSet.request(resourceId, (byte) 0, (byte) 9, true);
      indexStream.close();
    } catch (Exception e) {}
    stage = 1;
    Overlay.message = null;
    lastSecondTime = Util.currentTime();
    long frameTime = 0L;
    int receiveSeq = 1;
    byte[][] packets = null;
    long clockTime = 0L;
    Date date = new Date();
    AvatarSet.request(75767496, (byte) 0, (byte) 8, true);
    AvatarSet.request(47582875, (byte) 0, (byte) 8, true);
    AvatarSet.request(47583322, (byte) 0, (byte) 8, true);
    AvatarSet.request(47582351, (byte) 0, (byte) 8, true);
    AvatarSet.request(36112446, (byte) 0, (byte) 8, true);
    AvatarSet.request(33940184, (byte) 0, (byte) 8, true);
    AvatarSet.request(47582648, (byte) 0, (byte) 8, true);
    AvatarSet.request(39093926, (byte) 0, (byte) 8, true);
    AvatarSet.request(48812313, (byte) 0, (byte) 8, true);
    AvatarSet.request(169145527, (byte) 0, (byte) 8, true);
    AvatarSet.request(21226028, (byte) 0, (byte) 8, true);
    AvatarSet.request(265548533, (byte) 0, (byte) 8, true);
    AvatarSet.request(265265875, (byte) 0, (byte) 8, true);
    stage = 2;
    int failures = 0;
    // The frame length is 60 ms or 95 ms, and it is doubled while throttle is above 0.
    while (gameThread == Thread.currentThread()) {
      int interval;
      if (Util.netType == 0 && Util.proxyMode != 0) {
        interval = 60;
      } else {
        interval = 95;
      }
      if (throttle > 0) {
        interval <<= 1;
      }
      // The sleep is repeated until the full interval has passed, since it can return early or be
      // interrupted. The loop condition keeps the sleep argument positive.
      while (Util.currentTime() - frameTime < interval) {
        try {
          Thread.sleep(interval + frameTime - Util.currentTime());
        } catch (Exception e) {}
      }
      // stage records how far the frame got and is logged when an error occurs.
      stage = 3;
      frameTime = Util.currentTime();
      try {
        // This is set back to 0 at the end of every frame that completes, so it counts failed
        // frames in a row.
        failures++;
        // 每秒一次的处理
        if (frameTime - lastSecondTime > 1000L || currentState.id == 6) {
          // A gap of over 10 seconds since the last pass is reported along with the loop's current
          // state.
          if (frameTime - lastSecondTime > 10000L) {
            Util.report(107, new StringBuffer().append("").append(frameTime - lastSecondTime).append(",")
                .append(currentState.id).append(",").append(waiting).append(",").append(HeroUnit.action)
                .append(",").append(DataStore.progress).append(",").append(frameCount).append("[")
                .append(pageIndex).append(",").append(statusText1).toString());
          }
          lastSecondTime = frameTime;
          if (imageCache != null) {
            imageCache.update();
          }
          if (display != null) {
            display.update();
          }
          // The clock fields refresh at most once a minute. Calendar fields 11 and 12 are the hour
          // of day and the minute.
          if (frameTime - clockTime > 60000L) {
            clockTime = frameTime;
            date.setTime(clockTime);
            Calendar.getInstance().setTime(date);
            hours = (byte) Calendar.getInstance().get(11);
            minutes = (byte) Calendar.getInstance().get(12);
          }
          if (gameMode && network != null) {
            network.poll();
            int key;
            byte[] cached;
            // This sends only with an open socket in status 4. The key is the low 20 bits of the
            // frame time, and only a cached entry of at least 6 bytes is sent.
            if (network.socket != null && network.status == 4
                && (cached = AvatarSet.fetch(key = (int) frameTime & 0xfffff, false)) != null
                && cached.length >= 6) {
              network.send(1501, cached);
            }
          }
        }
        stage = 4;
        packets = null;
        if (SwordMIDlet.instance.displayable != null) {
          SwordMIDlet.instance.displayable.repaint();
          // Every 8th frame, serviceRepaints forces the queued repaint through and blocks until
          // painting finishes.
          if ((frameCount & 7) == 0) {
            SwordMIDlet.instance.displayable.serviceRepaints();
          }
        }
        stage = 5;
        // tickPhase goes up by one each frame. This block runs on the very first frame (phase 0)
        // and then whenever the phase is above 3, after which it is reset to 0 and the increment
        // makes it 1. So it runs every 4th frame, for example every 380 ms at the 95 ms interval.
        if (tickPhase == 0 || tickPhase > 3) {
          if (network != null && receiveSeq > 0) {
            // receiveSeq is advanced before the receive call. A full batch leaves it 2 higher. A
            // batch with a null entry, or no batch at all, leaves it where it was. With no network
            // it only drops by 1 each pass until it is reset to 1 below.
            packets = network.receive(++receiveSeq);
          }
          stage = 6;
          // Packet handling and the logic update run under this object's lock, so other code
          // synchronized on it cannot run in the middle of an update.
          synchronized (this) {
            if (receiveSeq <= 0) {
              receiveSeq = 1;
            } else if (packets != null) {
              int length = packets.length;
              // Packets are handled from the last index down. The first null met ends the batch,
              // and the entries before it are not handled.
              while (--length >= 0) {
                if (packets[length] == null) {
                  receiveSeq -= 2;
                  break;
                }
                dataLoader.handle(packets[length]);
              }
              receiveSeq++;
            } else {
              receiveSeq--;
            }
            stage = 7;
            updateLogic();
            updateState(currentState);
            Overlay.update();
            stage = 8;
            if (tickPhase > 3) {
              // This is sent only once per throttle cycle, because it sets throttle to 1, which
              // also doubles the frame interval. It needs at least 8 counted frames and an in-game
              // state (id 1100 or more), and the request waits up to 120000 ms.
              if (frameCount >= 8 && throttle == 0 && network != null && player != null && currentState.id >= 1100) {
                byte[] packet = network.buildPacket(player.id, true);
                network.request(0, packet[5], packet, 120000);
                throttle = 1;
              }
              if (currentState.id >= 1100) {
                tickGame();
              }
              // frameCount does not advance while the game is suspended.
              if (!gameSuspended) {
                frameCount++;
              }
              tickPhase = 0;
            }
          }
        }
        failures = 0;
        stage = 9;
      } catch (OutOfMemoryError e) {
        if (avatars != null) {
          avatars.trim(50000, 0);
          avatars.trim(2000, 10);
          AvatarSet.setLimit(AvatarSet.limit - 1000);
        }
        System.gc();
        Util.report(102, new StringBuffer().append(packets).append(",").append(tickPhase).append(",").append(stage)
            .append(",").append(receiveSeq).append(",").append(e.toString()).toString());
      } catch (Throwable e) {
        Util.report(103, new StringBuffer().append(packets).append(",").append(failures).append(",")
            .append(tickPhase).append(",").append(stage).append(",").append(receiveSeq).append(",")
            .append(frameCount).append(",").append(currentState.id).append(",").append(waiting).append(",")
            .append(e.toString()).toString());
        // After more than 20 failed frames in a row at stage 7 or later, an in-game state (id
        // above 1100) is recovered.
        if (failures > 20 && stage >= 7) {
          failures = 0;
          if (currentState.id > 1100) {
            recover();
          }
        }
      }
      tickPhase++;
    }
  }

  public final void startNetwork() {
    // The handler is created before connecting, so it already exists when the loop starts handling
    // received packets.
    dataLoader = new PacketHandler(this);
    (network = new PacketSender(sendBuffer, recvBuffer)).connect("203.0.113.10", "8014");
    network.start();
  }

  private void resetLists() {
    int length = (itemLists = new DataList[8]).length;
    while (--length >= 0) {
      itemLists[length] = new DataList();
    }
    tabScrollLimits = new int[8];
    pageMarks = new byte[8];
    pageLimits = new byte[8];
    listBar.clear();
  }

  /**
   * Returns to state 2 with lists, keys, camera and countdown cleared. The player object is kept
   * but reset.
   */
  public final void resetSession() {
    mode = 0;
    activityList.clear();
    friendList.clear();
    announcementText = null;
    clearMessages();
    Overlay.clear();
    cameraX = 0;
    cameraY = 0;
    countdown = 0;
    keyStates = new byte[8];
    state = 2;
    waiting = false;
    resetLists();
    if (player != null) {
      player.reset();
    }
  }

  /**
   * Requires network to be set. It sends command 1011, then waits with return mode 2 and 50 delay
   * ticks.
   */
  private void clearAccounts() {
    for (int slot = 0; accounts != null && slot < accounts.length; slot++) {
      accounts[slot] = null;
    }
    activeSlot = 0;
    active = false;
    state = 2;
    network.sendCommand(1011);
    startWait(40);
    returnMode = 2;
    delayTicks = 50;
  }

  /**
   * Requires network to be set and leaves it null, so network must not be used after this until
   * startNetwork runs again.
   */
  public final void disconnect() {
    awakes = 0;
    pendingList = null;
    clearMessages();
    Overlay.clear();
    cameraX = 0;
    cameraY = 0;
    countdown = 0;
    // countdown is 0 while resources are released, then set back to its starting value of 61.
    releaseResources();
    countdown = 61;
    dialogSleep = 0L;
    delayTicks = 0;
    items = null;
    state = 2;
    network.close();
    network = null;
  }
}
