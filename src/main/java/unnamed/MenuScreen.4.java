package unnamed;

import IxviLix.GameCanvas;
import IxviLix.SwordMIDlet;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MenuScreen extends BaseCanvas
        implements Runnable {
    public static int pageIndexStatic = 0;
    public static String statusTextStatic = "";
    public static String notice = "";
    public static boolean verifyFlag = false;
    public static boolean firstShow = true;
    public static int frameCounter = 0;
    public static byte[] modeFlags = {0, 0, 0, 0, 1, 1, 1, 1};
    public static byte[] cycleOrder = {1, 2, 0};
    public static byte selectedGroup = 0;
    public static String titleText;
    public static int optionIndex = 0;
    public int userId = 0;
    public static byte[] loginData = null;
    private static byte[] regAccount = null;
    private static byte[] regPassword = null;
    private static byte regOption = 0;
    private static byte[] regExtra = null;
    private static byte[] accountBytes = null;
    private static byte[] passwordBytes = null;
    // role id stored in record 4 of the "login" record store
    private static int lastRoleId = 0;
    public String securityAccount = null;
    public static String account = null;
    public static String password = null;
    public int[] indexList;
    public Meta[] metaList;
    public Meta selectedMeta;
    static Font textFont;
    public static int widthLimit = 256;
    public static int heightLimit = 256;
    public static int maxAmount = 1000000;
    public static int stepAmount = 10000;
    public static int midAmount = 50000;
    public static Thread worker;
    private String metaKey = null;
    private String metaValue = null;
    public static short screenWidth;
    public static short screenHeight;
    public static short clipWidth;
    public static short clipHeight;
    public static MIDlet midlet;
    public static Font font = null;
    public static int itemHeight = 20;
    public static int rowHeight = 25;
    public static String[] textTable1 = null;
    public static byte[] dataTable1 = null;
    public static String[] textTable2 = null;
    public static byte[] dataTable2 = null;
    public static String[] textTable3 = null;
    public static byte[] dataTable3 = null;
    public static String[] textTable4 = null;
    public static byte[] dataTable4 = null;
    public static byte[] dataTable5 = null;
    public static byte[] dataTable6 = null;
    public static int bottomY = 290;
    public static byte slotColumns = 5;
    public static short[] slotIds = new short[MenuScreen.slotRows * MenuScreen.slotColumns];
    public static SpriteSheet spriteSheet1;
    public static SpriteSheet spriteSheet2;
    public static SpriteSheet spriteSheet3;
    public static SpriteSheet spriteSheet4;
    public static SpriteSheet spriteSheet5;
    public static SpriteSheet spriteSheet6;
    public static SpriteSheet spriteSheet7;
    public static SpriteSheet spriteSheet8;
    public static SpriteSheet spriteSheet9;
    public static SpriteSheet spriteSheet10;
    public static CursorSprite cursorSprite1;
    public static CursorSprite cursorSprite2;
    public static Display2 display1;
    public static Display2 display2;
    private OperationForm form;
    private boolean stayOpen = false;
    public Item2 selectedItem = null;
    public QuestInfo quest = null;
    public int focusIndex = -1;
    public int scrollOffset = 0;
    public String caption = null;
    public int inputValue = 0;
    public short pressedKey = 0;
    public static boolean networkStarted = false;
    private boolean firstLogin = true;
    public byte talkOption = 0;
    private int pendingIndex = -1;
    public int sceneId = 0;
    public int sceneValue = 0;
    public int mainResId;
    public int auxResId;
    private int headerResId;
    public int extraResId;
    private byte[] headerData = null;
    private byte[] sceneData = null;
    private int loadProgress = 0;
    public static byte subState = 0;
    public static int currentState = 0;
    private static boolean handled = false;
    public static int guideStep = 61;
    private int loginMode = 0;
    public int selected = 0;
    public int[] values = null;
    public int[] itemCounts = null;
    public int pageIndex = 0;
    private byte[] menuStates = null;
    private Screen screen = null;
    private byte digitIndex = 0;
    private int digitCount = 0;
    private int inputMode = 0;
    private long inputNumber = 0L;
    public boolean active = false;
    private boolean pendingQuest = false;
    public int tick = 0;
    private boolean chatOpened = false;
    public static boolean confirmed = false;
    public byte progress = 0;
    public boolean ready = false;
    private int enterStep = 0;
    public int counterValue = 0;
    public short[] shortList = null;
    public int listIndex = 0;
    public long startTime = 0L;
    public static boolean reloadPending = false;
    public byte inputType = 0;
    public static boolean inputActive = false;
    public static boolean waiting = false;
    private static long waitStart = 0L;
    private static long waitTimeout = 10000L;
    public static int waitCode = 0;
    public static int returnState = 0;
    public static boolean waitFlag = false;
    public static short defaultValue = 0;
    public static NetSender net;
    public static AvatarSet avatarSet;
    public static Hud hud;
    public static DataStore dataStore;
    private SpriteSheet cachedSheet = null;
    public static HeroUnit hero;
    public HeroUnit otherHero;
    public HeroUnit[] heroes;
    public byte roleCount = 0;
    public static long now;
    private long lastTime;
    private String title;
    public Item2 dragItem = null;
    public boolean tradeable = false;
    public PlayerState[] players = null;
    public byte loginTicks = 0;
    public String chatText = null;
    public String[] chatChannels = null;
    public QuestInfo currentQuest = null;
    public Item2 currentItem = null;
    public static int noticeTop;
    private HudElement popup = null;
    public HudElement banner = null;
    private static DataList hintList;
    public static DataList messageBoxList;
    private static DataList dialogList;
    private static DataList noticeList;
    public static Image noticeImage = null;
    public static TreeNode rootNode = null;
    private static long progressTime;
    private static int lastProgress;
    private static byte reconnectState = -1;
    private static long reconnectTime;
    private byte talkTarget = -1;
    // packet ids that must all be answered before the scene is entered
    private short[] requiredPackets = {1579, 1865, 1589, 1642, 1647, 1585, 1763, 1584, 1795, 1846, 1549, 1876, 1609,
            1739, 1735, 1613};
    private NameEntry nameEntry = null;
    private byte loadStage;
    private String clearLabel;
    public static Screen mainScreen = null;

    // per-frame update: common overlays first, then the handler of the current state
    private void update(TreeNode node) {
        lastTime = now;
        SpriteSheet.animTick = (int) ((now = ByteUtil.currentTime()) >> 10 & 0xfffffffL);
        int state;
        currentState = state = node.id;
        frameCounter = ++frameCounter & 0x1ffff;
        if (popup != null) {
            if (GameCanvas.pointerX >= 0 || GameCanvas.keyCode != 0) {
                popup = null;
                GameCanvas.clearKeys();
                avatarSet.show((byte) 2, -1, true);
            }
        } else if (banner != null) {
            GameCanvas.pollPointer();
            if (GameCanvas.isPressed(332284)) {
                GameCanvas.clearKeys();
                banner = null;
            } else if (GameCanvas.isTapped(banner.x - (banner.width >> 1), banner.y - (banner.height >> 1),
                    banner.x + (banner.width >> 1), banner.y + (banner.height >> 1))) {
                banner = null;
                GameCanvas.clearKeys();
            } else if (banner.type == 1 || banner.type == 11) {
                GameCanvas.releaseKeys();
                GameCanvas.clearKeys();
            }
        }
        if (guideStep < 62 && rootNode.id == 1100) {
            if (hero != null && hero.level == 1) {
                showMessage("\u6b22\u8fce\u6765\u5230<wcl=\"0xff00\">\u50b2\u4e16OL</w>\uff0c\u6211\u662f\u4f60\u7684\u5b88\u62a4\u5c0f\u4ed9\u5973\uff0c\u4ee5\u540e\u4f1a\u4e00\u76f4\u966a\u5728\u4f60\u8eab\u8fb9\u54e6\uff01\u73b0\u5728\u5c31\u6cbf\u5730\u4e0a\u7684<wcl=\"0xff00\">\u7ea2\u8272\u7bad\u5934</w>\u627e\u5230\u6211\uff0c\u5e76<wcl=\"0xff00\">\u6309\u4e2d\u952e</w>\u548c\u6211\u5bf9\u8bdd\u5427\uff01",
                        (byte) 11, 0);
            } else {
                avatarSet.show((byte) 2, -1, true);
            }
            guideStep = 62;
        }
        if (dialogList.size != 0 && currentState != 32 && currentState != 50 && currentState != 18
                && currentState != 31) {
            chatOpened = false;
            openState(32, true);
        }
        if (messageBoxList.size != 0 && currentState != 1323 && currentState != 32 && currentState != 50
                && currentState != 18 && currentState != 31
                && (!inputActive && (currentState < 1100 || subState == 1) || inputType >= 50)) {
            chatOpened = false;
            openState(1323, true);
        }
        if (ByteUtil.noticeMode == 0 && noticeList.size != 0) {
            noticeList.clear();
        }
        // scrolling notices at the bottom of the screen
        if (noticeList.size != 0) {
            HudElement first;
            int offset;
            if ((offset = (first = (HudElement) noticeList.items[0]).y - noticeTop) > 0) {
                offset = 0;
            }
            noticeTop = bottomY - (rowHeight << 1);
            int top = offset + noticeTop;
            if (first.shownAt == 0L) {
                first.shownAt = now;
            }
            if (now - first.shownAt > first.duration) {
                top -= rowHeight;
                first.shownAt = now;
            }
            long shownAt = first.shownAt;
            int index = 0;
            while (index < noticeList.size) {
                HudElement item = (HudElement) noticeList.items[index];
                if (screenWidth != item.width) {
                    item.width = screenWidth;
                    item.height = ByteUtil.textHeight(item.text, item.width - 10);
                }
                item.shownAt = shownAt;
                item.y = top;
                if (top + item.height <= noticeTop + 5) {
                    top = noticeTop;
                    noticeList.remove(0);
                    continue;
                }
                if ((top += item.height) > noticeTop + (rowHeight << 1)) {
                    if (noticeList.size - index > 5) {
                        for (int earlier = index; earlier >= 0; earlier--) {
                            HudElement waiting;
                            (waiting = (HudElement) noticeList.items[earlier]).duration =
                                    2000 - (noticeList.size - index) * 100;
                        }
                    }
                    break;
                }
                index++;
            }
        } else {
            noticeImage = null;
            noticeTop = bottomY;
        }
        if (dialogList.size != 0) {
            updateList(dialogList);
        }
        if (hintList.size != 0) {
            updateList(hintList);
        }
        // numeric input
        if (state != 32 && state != 50 && state != 1323 && inputType >= 50) {
            if (GameCanvas.isPressed(266240)) {
                if (GameCanvas.isPressed(4096) && inputNumber != 0L) {
                    confirmed = true;
                }
                if (GameCanvas.isPressed(262144)) {
                    if (inputNumber > 0L) {
                        inputNumber = 0L;
                    } else if (!stayOpen) {
                        closeForm();
                    } else {
                        inputType = 0;
                        inputActive = false;
                    }
                }
            }
            if (GameCanvas.isPressed(1023)) {
                int digit = ByteUtil.digitOf(GameCanvas.keyCode);
                if (inputMode == 1) {
                    inputNumber = 0L;
                    inputMode = 0;
                }
                if (inputType == 54 || inputType == 53 || inputType == 56
                        || inputType != 54 && inputType != 53 && inputType != 56) {
                    inputNumber = inputNumber * 10L + digit;
                }
            } else if (GameCanvas.isPressed(16384)) {
                inputNumber += (long) digitStep(digitIndex);
            } else if (GameCanvas.isPressed(131072)) {
                inputNumber -= (long) digitStep(digitIndex);
            } else if (GameCanvas.isPressed(32768)) {
                if (digitIndex < digitCount - 1) {
                    digitIndex++;
                } else {
                    digitIndex = 0;
                }
            } else if (GameCanvas.isPressed(8192)) {
                if (digitIndex > 0) {
                    digitIndex--;
                } else {
                    digitIndex = (byte) (digitCount - 1);
                }
            }
            if (inputNumber > 0L) {
                clearLabel = "\u6e05\u96f6";
            } else {
                clearLabel = "\u53d6\u6d88";
            }
            if (!confirmed) {
                return;
            }
            GameCanvas.clearKeys();
        }
        // connection watch while in game
        if (state >= 1100) {
            if (net != null && net.state == 4) {
                reconnectState = 1;
            } else if (reconnectState == 0 && now - reconnectTime > 90000L) {
                returnToLogin();
                return;
            }
            if ((net == null || net.status() == 2) && reconnectState > 0) {
                reconnectState = 0;
                reconnectTime = now;
                ChatMessage message = new ChatMessage();
                String text = "  \u60a8\u5df2\u6389\u7ebf\u6b63\u5728\u81ea\u52a8\u91cd\u8fde...";
                if (hero != null) {
                    message.set(text, (byte) 9, 0, (byte) 0, "\u7cfb\u7edf", null);
                    addChat(message);
                }
            }
        }
        if (hero != null && hud != null) {
            if (hero.moving) {
                if (!hero.pathing && ByteUtil.distance(hero.posX - hero.targetX, hero.posY - hero.targetY)
                        > hero.stopRange) {
                    hero.stopMoving();
                    net.sendMove(hero.posX, hero.posY, hero.facing, 0, false, false);
                    hero.pathing = hero.moveTo(hero.targetX, hero.targetY, 0, HeroUnit.walkMode);
                } else if (!hero.attacking && hero.hasQueuedAction()) {
                    hero.runQueuedAction();
                }
            }
            int blocked = 0;
            if (hero.attacking && !hero.casting) {
                if ((hero.statusFlags & 0x1fc) == 0) {
                    hero.attack(hud.findActor(hero.targetId));
                } else {
                    blocked = 1;
                }
            }
            if ((!hero.cooling || hero.cooling && now - hero.lastActionTime > hero.actionDelay)
                    && hero.currentSkill != null) {
                int result = hero.useSkill(hud.findActor(hero.targetId), hero.currentSkill, hero.skillLevel);
                if (hero.statusFlags != 0 && blocked != 0) {
                    if (result != 6 || hero.currentSkill.cooldown > 2000) {
                        hero.statusFlags = 0;
                    }
                    hero.attacking = true;
                }
            }
            if (hero.needsRefresh) {
                hero.refresh();
            }
            hero.pathing = hero.updatePath();
            if (state == 1100 && hero.talkTargetId != 0 && !hero.pathing) {
                Sorter entry = dataStore.findById(hero.talkTargetId);
                Actor target = null;
                if (entry == null) {
                    entry = dataStore.lookup(hero.talkTargetId);
                }
                if (entry != null) {
                    target = hud.findActor(entry.actorId);
                }
                if (target != null
                        && hero.distanceTo(target.posX, target.posY) <= hero.getSkill(hero.defaultSkill, (byte) 1).range) {
                    net.sendMove(hero.posX, hero.posY, hero.facing, 0, false, false);
                    talkTo(target);
                } else if (target != null) {
                    hero.talkStep = 0;
                    hero.talkOption = 0;
                    hero.talkTargetId = 0;
                }
            }
        }
        handled = false;
        switch (state) {
            case 2:
                setSoftKeys("\u786e\u5b9a", "\u53d6\u6d88");
                if (GameCanvas.isPressed(262144)) {
                    SwordMIDlet.quitApp();
                }
                break;
            case 4:
                updateState4();
                break;
            case 5:
                updateState5();
                break;
            case 6:
                {
                    chatOpened = false;
                    if (net != null && net.errorCode > 1 && GameCanvas.isPressed(262144)) {
                        returnToLogin();
                        return;
                    }
                    loadStage = 6;
                    if (progress == 22) {
                        reloadPending = false;
                        if (mainResId != 0) {
                            headerResId = mainResId + 268435456;
                            AvatarSet.requestResource(headerResId);
                            AvatarSet.requestResource(1090453504 + sceneId);
                            AvatarSet.requestResource(mainResId);
                            AvatarSet.requestResource(extraResId);
                            headerData = null;
                            sceneData = null;
                            progress++;
                        }
                        break;
                    }
                    pendingIndex = 0;
                    if (headerData == null) {
                        if (AvatarSet.hasResource(headerResId)) {
                            headerData = AvatarSet.readAll(AvatarSet.openResource(headerResId));
                            progress += 2;
                        } else {
                            AvatarSet.requestResource(headerResId);
                        }
                    } else if (headerData.length == 0 || !AvatarSet.hasResource(1090453504 + sceneId)) {
                        avatarSet.request(headerResId, (byte) 0, (byte) 0, null, (byte) 3);
                    }
                    if (sceneData == null) {
                        if (AvatarSet.hasResource(1090453504 + sceneId)) {
                            sceneData = AvatarSet.readAll(AvatarSet.openResource(1090453504 + sceneId));
                            progress += 2;
                        } else {
                            AvatarSet.requestResource(1090453504 + sceneId);
                        }
                    }
                    if (AvatarSet.hasResource(mainResId) && AvatarSet.hasResource(extraResId)) {
                        if (sceneData != null && headerData != null && resourcesReady()) {
                            setState(7);
                            progress = 30;
                        }
                        break;
                    }
                    AvatarSet.requestResource(mainResId);
                    AvatarSet.requestResource(extraResId);
                    break;
                }
            case 7:
                if (net != null && net.errorCode > 1 && GameCanvas.isPressed(262144)) {
                    returnToLogin();
                    return;
                }
                loadProgress = AvatarSet.progressOf(headerData);
                if (loadProgress == 100) {
                    if (loadStage < 7) {
                        loadStage = 7;
                        avatarSet.request(headerResId, (byte) 0, (byte) 0, null, (byte) 3);
                    } else if (avatarSet.isReady(headerResId)) {
                        InputStream stream = AvatarSet.openResource(mainResId);
                        DataStore store;
                        if (!(store = new DataStore()).load(stream, avatarSet.tiles, avatarSet.images, (byte) 0,
                                true)) {
                            progress = 22;
                            setState(6);
                            break;
                        }
                        dataStore = store;
                        Actor.bindStore(store);
                        setState(8);
                    } else {
                        avatarSet.request(headerResId, (byte) 0, (byte) 0, null, (byte) 3);
                    }
                }
                loadProgress += AvatarSet.progressOf(sceneData);
                progress = (byte) (30 + (loadProgress >> 2));
                break;
            case 8:
                if (net != null && net.errorCode > 1 && GameCanvas.isPressed(262144)) {
                    returnToLogin();
                    return;
                }
                if (progress < 90) {
                    loadProgress = AvatarSet.progressOf(sceneData);
                    if (loadProgress == 100) {
                        progress = 90;
                    } else {
                        loadStage = 8;
                        progress = (byte) (65 + (loadProgress >> 2));
                    }
                } else if (progress == 90) {
                    if (hero != null && hero.loadedState == 0) {
                        hero.loadInitial();
                    }
                    progress++;
                } else {
                    loadStage = 9;
                    int pending = AvatarSet.pendingCount();
                    if (lastProgress != pending) {
                        lastProgress = pending;
                        progressTime = ByteUtil.uptime();
                    } else if (ByteUtil.uptime() - progressTime > 10000L) {
                        pending = 0;
                    }
                    progress = (byte) (100 - pending);
                    if (progress < 91) {
                        progress = 91;
                    }
                }
                if (progress == 100) {
                    DataStore.currentSceneId = sceneId;
                    byte[] request = net.request(1504);
                    net.send(0, request[5], request, 90000);
                    hero.run();
                    enterState(1100);
                }
                break;
            case 10:
                if (net != null && net.errorCode > 1 && GameCanvas.isPressed(262144)) {
                    returnToLogin();
                    return;
                }
                progress++;
                if (progress == 21) {
                    if (hero != null) {
                        hero.saveState();
                    }
                    if (hero.needsScene()) {
                        requestScene(false);
                    }
                    if (net != null) {
                        if (now > ByteUtil.lastSyncTime + 805306368L) {
                            net.keepAlive();
                            ByteUtil.save();
                        }
                        if (ByteUtil.dirty > 0 || !ByteUtil.storedKey.equals(ByteUtil.pendingKey)
                                || !ByteUtil.storedValue.equals(ByteUtil.pendingValue)) {
                            if ((ByteUtil.storedKey = ByteUtil.pendingKey) == null) {
                                ByteUtil.storedKey = "";
                            }
                            if ((ByteUtil.storedValue = ByteUtil.pendingValue) == null) {
                                ByteUtil.storedValue = "";
                            }
                            net.sendSettings();
                            ByteUtil.dirty = 0;
                            ByteUtil.save();
                        }
                        if (NetSender.testCount > 0 && SwordMIDlet.GameBeginTime + SwordMIDlet.TestMinTime < now) {
                            SwordMIDlet.TestMinTime = (int) (now - SwordMIDlet.GameBeginTime + 120000L);
                            ByteUtil.dirty = 1;
                            NetSender.testResult = 0;
                            new Thread(net).start();
                        }
                    }
                    break;
                }
                if (progress == 22) {
                    resetScene();
                    hud.reset(false);
                    cachedSheet = null;
                    dataStore.clear();
                    clearCaches();
                    avatarSet.show((byte) 3, -1, false);
                    setState(6);
                }
                break;
            case 11:
                switch (subState) {
                    case 0:
                        setSoftKeys("\u8f93\u5165", "\u9000\u51fa");
                        subState++;
                        break;
                    case 1:
                        if (GameCanvas.isPressed(262144)) {
                            SwordMIDlet.quitApp();
                        }
                        if (GameCanvas.isPressed(4096)) {
                            openForm("\u8f93\u5165\u7528\u6237ID", (byte) 7);
                        }
                        if (confirmed) {
                            userId = Integer.parseInt(form.userIdField.getString());
                            if (userId < 50) {
                                setState(12);
                            }
                            closeForm();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                switch (subState) {
                    case 0:
                        {
                            loadSettings();
                            itemCounts = new int[1];
                            firstLogin = false;
                            try {
                                RecordStore store;
                                if ((store = RecordStore.openRecordStore("login", true)).getNumRecords() == 0) {
                                    store.addRecord(ByteUtil.defaultRecord(), 0, 8);
                                    firstLogin = true;
                                } else if (store.getNumRecords() > 1) {
                                    accountBytes = store.getRecord(2);
                                    passwordBytes = store.getRecord(3);
                                    account = ByteUtil.readString(accountBytes, 0, accountBytes.length);
                                    password = ByteUtil.readString(passwordBytes, 0, passwordBytes.length);
                                    byte[] record;
                                    if (store.getNumRecords() > 3 && (record = store.getRecord(4)) != null) {
                                        lastRoleId = ByteUtil.readInt(record, 0, 4);
                                    }
                                } else {
                                    firstLogin = true;
                                }
                                store.closeRecordStore();
                            } catch (Exception e1) {
                                try {
                                    RecordStore.deleteRecordStore("login");
                                } catch (Exception e2) {}
                                firstLogin = true;
                            }
                            menuStates = new byte[loginMenu.length];
                            menuStates[3] = 2;
                            if (firstLogin) {
                                menuStates[1] = 2;
                            } else {
                                menuStates[0] = 2;
                            }
                            int next;
                            for (next = selected; next <= menuStates.length && menuStates[next] > 0; next++) {}
                            selected = next;
                            setSoftKeys("\u9009\u62e9", "\u9000\u51fa");
                            subState++;
                            break;
                        }
                    case 1:
                        selected = moveSelection(selected, loginMenu.length, loginMenu.length, 0, menuStates,
                                (byte) 1, true, false, true);
                        if (GameCanvas.isPressed(69632)) {
                            switch (selected) {
                                case 0:
                                    setState(1001);
                                    selected = 3;
                                    openForm("\u6ce8\u518c\u8d26\u53f7", (byte) 9);
                                    break;
                                case 1:
                                    accountBytes = ByteUtil.encode(ByteUtil.normalize(account), 0, -1);
                                    passwordBytes = ByteUtil.encode(ByteUtil.normalize(password), 0, -1);
                                    setState(42);
                                    break;
                                case 2:
                                    setState(1001);
                                    break;
                                case 4:
                                    setState(14);
                                    break;
                                case 5:
                                    loginMode = 5;
                                    AvatarSet.clear();
                                    AvatarSet.reset();
                                    showDialog("\u5df2\u7ecf\u5b8c\u6210\u4fee\u590d\uff0c\u8bf7\u9000\u51fa\u6e38\u620f\u91cd\u65b0\u8fdb\u5165\u3002\u5982\u4ecd\u6709\u95ee\u9898\u8bf7\u8054\u7cfb\u5ba2\u670d\u3002",
                                            null, false);
                                    openState(32, true);
                                    break;
                                case 6:
                                    setState(1003);
                                    title = "\u8d26\u53f7\u5b89\u5168";
                                    break;
                                case 7:
                                    setState(13);
                                    break;
                                case 8:
                                    SwordMIDlet.quitApp();
                                    break;
                                default:
                                    break;
                            }
                            menuStates = null;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                setSoftKeys((String) null, "\u8fd4\u56de");
                updateInfoPage();
                break;
            case 14:
                setSoftKeys((String) null, "\u8fd4\u56de");
                updateInfoPage();
                break;
            case 15:
                updateState15();
                break;
            case 18:
                switch (subState) {
                    case 0:
                        selected = 0;
                        subState++;
                        break;
                    case 1:
                        {
                            if (talkTarget != -1) {
                                returnToLogin();
                                break;
                            }
                            HudElement dialog;
                            if ((dialog = (HudElement) dialogList.items[dialogList.size - 1]).optionCount != 0) {
                                itemCounts = new int[1];
                                itemCounts[0] = dialog.optionCount;
                                selected = moveCursor(selected, itemCounts[0], (byte) 2, false);
                            }
                            if (GameCanvas.isPressed(262144)) {
                                goBack();
                                closeDialog();
                            }
                            if (!GameCanvas.isPressed(65568) && !GameCanvas.isPressed(4096)) {
                                break;
                            }
                            if (selected == 0) {
                                goBack();
                                closeDialog();
                            }
                            if (selected == 1) {
                                closeDialog();
                                showCountdown(5, 10000,
                                        "\u60a8\u5c06\u9000\u51fa\u6e38\u620f\uff0c\u6309\u4efb\u610f\u952e\u53d6\u6d88\u64cd\u4f5c\u3002");
                                openState(50, true);
                                stackState();
                                if (net != null) {
                                    net.close();
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 30:
                if (now - waitStart > waitTimeout) {
                    waiting = false;
                    waitCode = 0;
                    waitFlag = false;
                    if (returnState == 12) {
                        restoreState();
                        enterState(12);
                    }
                    goBack();
                }
                break;
            case 31:
                updateState31();
                break;
            case 32:
                updateDialogs(node, dialogList);
                break;
            case 34:
                if (GameCanvas.isPressed(262144)) {
                    goBack();
                }
                break;
            case 39:
                updateState39();
                break;
            case 40:
                updateState40();
                break;
            case 41:
                if (net != null && net.errorCode > 1 && GameCanvas.isPressed(262144)) {
                    returnToLogin();
                    break;
                }
                if (progress < 40) {
                    loadStage = 3;
                } else {
                    loadStage = 4;
                }
                if (progress < 2) {
                    AvatarSet.requestAll();
                    progress++;
                } else if (progress < 40) {
                    progress = advanceLoading(progress, false);
                    progress = advanceLoading(progress, false);
                } else if (progress < 99) {
                    progress++;
                }
                if (progress > 40 && ready) {
                    if (roleCount == 0) {
                        setState(1005);
                        break;
                    }
                    setState(5);
                }
                break;
            case 42:
                if (net != null && net.errorCode > 1 && GameCanvas.isPressed(262144)) {
                    returnToLogin();
                    break;
                }
                if (progress == 0) {
                    if (progress == 0 && net == null) {
                        connect();
                        networkStarted = true;
                    }
                    loadStage = 1;
                    progress++;
                    enterStep = -1;
                } else if (progress == 1) {
                    if (net != null && net.challenge != null) {
                        passwordBytes = ByteUtil.digest(ByteUtil.readString(passwordBytes, 0, -1),
                                ByteUtil.bytesToText(net.challenge, 0, 8));
                        net.login(accountBytes, passwordBytes);
                        loadStage = 2;
                        progress++;
                    }
                } else if (progress == 51) {
                    if (selectedMeta != null) {
                        progress = 11;
                        metaValue = selectedMeta.value;
                        metaKey = selectedMeta.key;
                        net.setTarget(metaKey, metaValue);
                        net.send(1606, (byte) 0, net.packLogin(loginData, userId), 90000);
                        loadStage = 3;
                        AvatarSet.requestAll();
                    }
                } else if (progress >= 11 && progress < 40) {
                    progress = advanceLoading(progress, false);
                    progress = advanceLoading(progress, false);
                } else if (progress == 40) {
                    loadStage = 4;
                    if (hero != null) {
                        subState = 2;
                        enterState(15);
                        if (enterStep < 0) {
                            progress = 0;
                        } else if (enterStep > 0) {
                            progress = 9;
                        } else {
                            progress = 3;
                        }
                        startTime = 0L;
                        break;
                    }
                }
                if (metaList != null && ready) {
                    if (heroes[0] != null) {
                        if (hero == null) {
                            int index = heroes.length;
                            while (--index >= 0 && (heroes[index] == null || heroes[index].id != lastRoleId)) {}
                            if (index < 0) {
                                lastRoleId = heroes[0].id;
                            }
                            byte[] request = net.buildPacket(1607, lastRoleId);
                            net.send(1850, (byte) 0, request, 300000);
                            hero = new HeroUnit(lastRoleId, this);
                            hud.add(hero);
                            enterStep = -1;
                            break;
                        }
                        if (enterStep < 0 && (net.responseFlags(1850, (byte) 0) & 4) != 0) {
                            enterStep = 0;
                            requestScene(true);
                            break;
                        }
                        if (enterStep == 0 && (net.responseFlags(requiredPackets[0], (byte) 0)
                                & net.responseFlags(requiredPackets[1], (byte) 0)
                                & net.responseFlags(requiredPackets[2], (byte) 0) & 4) != 0) {
                            requestScene(false);
                            enterStep = 1;
                        }
                        break;
                    }
                    if (progress >= 40) {
                        setState(1005);
                    }
                }
                break;
            case 43:
                if (net != null && net.errorCode > 1 && GameCanvas.isPressed(262144)) {
                    returnToLogin();
                    break;
                }
                if (progress == 0) {
                    if (progress == 0 && net == null) {
                        connect();
                        networkStarted = true;
                    }
                    loadStage = 1;
                    progress++;
                    break;
                }
                if (progress == 1 && net != null && net.challenge != null) {
                    net.request(1689);
                    loadStage = 2;
                    progress++;
                }
                break;
            case 50:
                updateState50();
                break;
            case 1001:
                switch (subState) {
                    case 0:
                        itemCounts = new int[1];
                        itemCounts[0] = 6;
                        if (account != null && password != null) {
                            setCursor(2, 0);
                        } else {
                            setCursor(3, 0);
                        }
                        loginMode = 1;
                        setSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
                        subState++;
                        break;
                    case 1:
                        if (selected >= 2) {
                            if (GameCanvas.isPressed(8192) && selected % 2 == 0) {
                                selected++;
                            }
                            if (GameCanvas.isPressed(32768) && selected % 2 != 0) {
                                selected--;
                            }
                            if (GameCanvas.isPressed(131072) && selected < 4) {
                                selected += 2;
                            }
                            if (GameCanvas.isPressed(16384)) {
                                if (selected >= 4) {
                                    selected -= 2;
                                } else if (selected < 4) {
                                    selected = 1;
                                }
                            }
                        } else {
                            selected = moveCursor(selected, itemCounts[pageIndex], (byte) 1, true);
                        }
                        if (GameCanvas.isPressed(69632)) {
                            switch (selected) {
                                case 0:
                                case 1:
                                    openFormWithText("\u8f93\u5165\u8d26\u53f7", (byte) 8,
                                            ByteUtil.encode(ByteUtil.normalize(account), 0, -1));
                                    break;
                                case 2:
                                    if (account != null && !account.equals("") && password != null
                                            && !password.equals("")) {
                                        accountBytes = ByteUtil.encode(ByteUtil.normalize(account), 0, -1);
                                        passwordBytes = ByteUtil.encode(ByteUtil.normalize(password), 0, -1);
                                        setState(40);
                                        break;
                                    }
                                    openFormWithText("\u8f93\u5165\u8d26\u53f7", (byte) 8,
                                            ByteUtil.encode(ByteUtil.normalize(account), 0, -1));
                                    break;
                                case 3:
                                    openForm("\u6ce8\u518c\u8d26\u53f7", (byte) 9);
                                    break;
                                case 4:
                                    openForm("\u7f51\u7edc\u8bbe\u7f6e", (byte) 17);
                                    break;
                                case 5:
                                    setState(1003);
                                    title = "\u8d26\u53f7\u5b89\u5168";
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (confirmed) {
                            switch (selected) {
                                case 0:
                                case 1:
                                case 2:
                                    account = form.accountField.getString();
                                    password = form.passwordField.getString();
                                    selected = 2;
                                    break;
                                case 3:
                                    regAccount = ByteUtil.encode(ByteUtil.normalize(form.accountField.getString()), 0,
                                            -1);
                                    regPassword = ByteUtil.encode(ByteUtil.normalize(form.passwordField.getString()),
                                            0, -1);
                                    if (form.optionField.getString() != null
                                            && form.optionField.getString().length() > 0) {
                                        regOption = (byte) Integer.parseInt(form.optionField.getString());
                                        regExtra = ByteUtil.encode(ByteUtil.normalize(form.extraField.getString()), 0,
                                                -1);
                                    } else {
                                        regOption = 0;
                                        regExtra = null;
                                    }
                                    progress = 0;
                                    startTime = 0L;
                                    setState(39);
                                    break;
                                case 5:
                                    {
                                        securityAccount = form.accountField.getString();
                                        byte[] accountData = ByteUtil.encode(
                                                ByteUtil.normalize(form.accountField.getString()), 0, -1);
                                        byte[] passwordData = ByteUtil.encode(
                                                ByteUtil.normalize(form.passwordField.getString()), 0, -1);
                                        byte[] confirmData = ByteUtil.encode(
                                                ByteUtil.normalize(form.confirmField.getString()), 0, -1);
                                        connect();
                                        networkStarted = true;
                                        // three length-prefixed fields
                                        byte[] buffer;
                                        (buffer = new byte[3 + accountData.length + passwordData.length
                                                + confirmData.length])[0] = (byte) accountData.length;
                                        System.arraycopy(accountData, 0, buffer, 1, accountData.length);
                                        int offset = 1 + accountData.length;
                                        buffer[offset++] = (byte) passwordData.length;
                                        System.arraycopy(passwordData, 0, buffer, offset, passwordData.length);
                                        int next = offset + passwordData.length;
                                        buffer[next++] = (byte) confirmData.length;
                                        System.arraycopy(confirmData, 0, buffer, next, confirmData.length);
                                        net.sendData(1015, buffer);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            closeForm();
                            break;
                        }
                        if (GameCanvas.isPressed(262144)) {
                            goBack();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1003:
                updateState1003();
                break;
            case 1005:
                updateState1005();
                break;
            case 1100:
                screen = mainScreen;
                progress = 0;
                startTime = 0L;
                updateState1100();
                break;
            case 1102:
            case 1324:
                updateScreen(screen);
                break;
            case 1111:
            case 1202:
                updateState1111(state);
                break;
            case 1112:
                updateState1112();
                break;
            case 1113:
                updateState1113();
                break;
            case 1114:
                updateState1114();
                break;
            case 1115:
                updateState1115();
                break;
            case 1116:
                updateState1116();
                break;
            case 1117:
                updateState1117();
                break;
            case 1118:
                updateNameEntry(nameEntry);
                break;
            case 1119:
                updateState1119();
                break;
            case 1120:
                updateState1120();
                break;
            case 1121:
                updateState1121();
                break;
            case 1122:
            case 1123:
                updateState1122(state);
                break;
            case 1124:
                updateState1124();
                break;
            case 1125:
            case 1126:
                updateState1125(state);
                break;
            case 1127:
            case 1128:
            case 1151:
            case 1155:
                updateState1127(state);
                break;
            case 1129:
                updateState1129();
                break;
            case 1130:
                updateState1130();
                break;
            case 1131:
                updateState1131();
                break;
            case 1132:
                updateState1132();
                break;
            case 1133:
                updateState1133();
                break;
            case 1134:
                updateState1134();
                break;
            case 1135:
                updateState1135();
                break;
            case 1137:
                updateState1137();
                break;
            case 1138:
                updateState1138();
                break;
            case 1139:
                updateState1139();
                break;
            case 1140:
                updateState1140();
                break;
            case 1141:
                updateState1141();
                break;
            case 1142:
                updateState1142();
                break;
            case 1143:
            case 1229:
                updateState1143(state);
                break;
            case 1144:
                updateState1144();
                break;
            case 1145:
                updateState1145();
                break;
            case 1146:
                updateState1146();
                break;
            case 1147:
                updateState1147();
                break;
            case 1148:
                updateState1148();
                break;
            case 1149:
                updateState1149();
                break;
            case 1152:
            case 1156:
                updateState1152(state);
                break;
            case 1153:
            case 1157:
            case 1231:
                updateState1153(state);
                break;
            case 1154:
            case 1158:
                updateState1154(state);
                break;
            case 1160:
                updateState1160();
                break;
            case 1161:
                updateState1161();
                break;
            case 1163:
                updateState1163();
                break;
            case 1164:
                updateState1164();
                break;
            case 1165:
                updateListState(hero.panelList, state);
                break;
            case 1166:
                updateListState(hero.recordList, state);
                break;
            case 1167:
                updateState1167();
                break;
            case 1168:
                updateState1168();
                break;
            case 1169:
            case 1170:
            case 1171:
                updateState1169();
                break;
            case 1172:
                updateState1172();
                break;
            case 1173:
                if (GameCanvas.isPressed(4096)) {
                    if (guideStep == 46) {
                        clearGuide();
                        showGuide(6);
                        openChildState(1102, 1100);
                        screen = mainScreen;
                        guideStep = 48;
                        break;
                    }
                    if (guideStep == 48) {
                        clearGuide();
                        showGuide(1);
                        openChildState(1102, 1100);
                        screen = mainScreen;
                        guideStep = 49;
                        break;
                    }
                    if (guideStep == 56) {
                        clearGuide();
                        showGuide(1);
                        openChildState(1102, 1100);
                        screen = mainScreen;
                        guideStep = 57;
                    }
                }
                break;
            case 1174:
                this.selected = 6;
                if (GameCanvas.isPressed(69632)) {
                    guideStep++;
                    setState(1122);
                }
                break;
            case 1175:
                updateState1175();
                break;
            case 1176:
            case 1177:
                updateState1176();
                break;
            case 1178:
                updateState1178();
                break;
            case 1180:
            case 1220:
                updateState1180(state);
                break;
            case 1181:
                updateState1181();
                break;
            case 1183:
            case 1184:
            case 1185:
            case 1187:
                updateState1183(state);
                break;
            case 1189:
            case 1193:
            case 1194:
            case 1195:
            case 1232:
            case 1233:
                updateState1189(state);
                break;
            case 1190:
            case 1191:
                updateState1190(state);
                break;
            case 1196:
                updateState1196();
                break;
            case 1197:
                updateState1197();
                break;
            case 1198:
                updateState1198();
                break;
            case 1199:
                updateState1199();
                break;
            case 1200:
            case 1208:
            case 1317:
                updateState1189(state);
                break;
            case 1201:
                updateState1201();
                break;
            case 1203:
                updateState1203();
                break;
            case 1204:
                updateState1204();
                break;
            case 1205:
                updateState1205();
                break;
            case 1206:
                updateState1206();
                break;
            case 1209:
                updateState1209();
                break;
            case 1210:
                updateState1210();
                break;
            case 1211:
                updateState1211();
                break;
            case 1212:
            case 1214:
                updateState1212(state);
                break;
            case 1217:
                updateState1217();
                break;
            case 1218:
                updateListState(hero.itemList, state);
                break;
            case 1219:
                updateState1219();
                break;
            case 1221:
            case 1225:
                updateState1221(state);
                break;
            case 1222:
            case 1234:
                updateState1222(state);
                break;
            case 1223:
                updateState1223();
                break;
            case 1224:
                updateState1224();
                break;
            case 1235:
                updateListState(otherHero.itemList, state);
                break;
            case 1308:
                updateState1308();
                break;
            case 1319:
                updateState1319();
                break;
            case 1320:
                updateState1320();
                break;
            case 1322:
                updateState1322();
                break;
            case 1323:
                updateState1323();
                break;
            default:
                break;
        }
        if (net != null && net.state == 5) {
            returnToLogin();
        }
    }

    public final void talkTo(Actor actor) {
        Sorter entry = dataStore.findById(actor.id);
        hero.targetId = actor.id;
        hero.talkId = actor.id;
        hero.talkType = actor.kind;
        hero.talkActor = actor;
        if (entry != null) {
            int questId = 0;
            if (entry.type == 3 && entry.params[0][2] == 3 && entry.paramTypes[0] == 1) {
                questId = ByteUtil.readInt(entry.params[0], 0, 2);
            }
            if (questId != 0) {
                int index;
                if ((index = hero.findQuest(questId)) != -1) {
                    currentQuest = (QuestInfo) hero.quests.items[index];
                    openChildState(1119, 1100);
                    stackState();
                    openChildState(1120, 1100);
                    pendingQuest = true;
                } else {
                    openChildState(1119, 1100);
                }
            } else {
                openChildState(1119, 1100);
            }
        } else {
            openChildState(1119, 1100);
        }
        hero.talkStep = 0;
        hero.talkOption = 0;
        hero.talkTargetId = 0;
    }
}
