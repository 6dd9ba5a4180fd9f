package unnamed;

import IxviLix.GameCanvas;
import IxviLix.SwordMIDlet;

/**
 * Navigation is kept as TreeNode states: child is the screen to go back to, and parent is the
 * screen above.
 */
public final class MenuScreen extends GameTexts implements Runnable
{
    public static int pageIndex = 0;
    public static String statusText2 = "";
    public static boolean dirty = false;
    public static boolean running = true;
    public static int frameCount = 0;
    public static byte[] stepOrder = {1, 2, 0};
    public static byte[] buffer = null;
    public String hintLabel = null;
    public static String pendingText = null;
    public Meta[] items;
    public static byte[] payload = null;
    public static SpriteSheet spriteSheet;
    public int cursorX = 0;
    public byte mode = 0;
    public int posX = 0;
    public int animFrame = 0;
    public int fontIndex;
    public static byte phase = 0;
    public static int resetTimer = 61;
    public int cursor3 = 0;
    public int indexList[] = null;
    public int itemCounts[] = null;
    private int indexes[] = null;
    public int pageIndex3 = 0;
    public boolean dirty2 = false;
    private boolean redrawNeeded = false;
    private int cursorB = 0;
    public int scrollOffset = 0;
    private int cursorA = 0;
    private int scrollPos;
    private boolean busy = false;
    public byte activeMode = 0;
    public boolean active = false;
    public long animTime = 0;
    private byte[] flagBits2 = new byte[8];
    public static int dialogParam = 0;
    public static short cameraX = 0;
    public static short cameraY = 0;
    public static PacketSender sender;
    public static AvatarSet helper;
    public static Hud cameraView;
    public static DataStore mapData;
    private SpriteSheet cachedFont = null;
    public static HeroUnit player;
    public HeroUnit contacts;
    public Quest camera;
    public HeroUnit accounts[];
    public byte activeSlot = 0;
    private Actor[] enemies = null;
    public DataList dialog = null;
    public int chatTarget = 0;
    public int gems = 0;
    private MailItem currentMail = null;
    public Quest currentItem = null;
    public Item2 selectedItem = null;
    private ClassEntry currentTarget = null;
    public Skill selectedMember = null;
    private Item2 cursorSprite = null;
    public byte attackFlag = 0;
    public int pageIndex2 = 1;
    public boolean dataReady = false;
    public PlayerState[] guildList = null;
    private Item2 cfgPanel = null;
    private Skill cfgItem = null;
    private DataList currentList2 = null;
    private int descHeight = 0;
    private byte linesPerPage = 0;
    private String descText = null;
    public int buttonIds[] = null;
    public Item2[] itemList = null;
    public String caption = null;
    public byte fadeMode = 0;
    public static byte borderStyle = 0;
    public int targetId = 0;
    public QuestInfo applyTarget = null;
    public LabeledCode[] objects = null;
    public DataList breedList = null;
    public Item2 cursorIcon = null;
    public Item2 hoverItem = null;
    public Item2 iconB = null;
    boolean flagB = false;
    public Item2 targetItem = null;
    public int attachCount = 0;
    private short firstVisibleRow;
    private Mover[] effects2 = null;
    private static boolean exitRequested2 = false;
    public int selectedSlot = -1;
    private int lastSlot = -1;
    private DataList commandPanel;
    private String[] labels2 = null;
    private HudElement activeDialog2 = null;
    public HudElement currentItem3 = null;
    private static DataList actionList;
    public static DataList commandBarB;
    private static DataList commandBarC;
    private static DataList effectsTop;
    private static DataList effectsMiddle;
    private static DataList dialogList;
    public static DataList effects;
    private static DataList effectsLow;
    private DataList effectsOverlay;
    public static DataList friendList;
    public static DataList activityList;
    public static String announcementText = null;
    public static int idleCounter;
    public static byte lastCode = 0;
    public static TreeNode currentState = null;
    private TreeNode pendingState = null;
    private boolean stateChanged = false;
    private byte pendingCommand = -1;
    private SelectionCursor[] savedSlots = null;
    private byte[] slotOrder = null;
    private int textScroll;

    // Tears down the whole session state and goes back to screen 12.
    public final void resetGame() {
        // Any exception in this block is swallowed and the remaining field resets in it are
        // skipped; the steps after the block still run.
        try {
            this.mode = 0;
            activityList.clear();
            friendList.clear();
            announcementText = null;
            this.activeDialog2 = null;
            this.currentItem3 = null;
            GameCanvas.enableInput();

            if (actionList != null)
            {
                actionList.clear();
            }
            if (commandBarB != null)
            {
                commandBarB.clear();
            }

            if (commandBarC != null)
            {
                commandBarC.clear();
            }
            if (effectsTop != null)
            {
                effectsTop.clear();
            }
            if (effectsMiddle != null)
            {
                effectsMiddle.clear();
            }
            if (dialogList != null)
            {
                dialogList.clear();
            }
            if (effects != null)
            {
                effects.clear();
            }
            if (effectsLow != null)
            {
                effectsLow.clear();
            }
            if (effectsOverlay != null)
            {
                effectsOverlay.clear();
            }
            this.firstVisibleRow = 0;
            this.attackFlag = 0;
            this.clearStringData();
            this.resetAll();
            cameraX = 0;
            cameraY = 0;
            this.resetBuffers();
            // The sender is stopped before the 1105 message is sent, and it is disconnected only
            // after the one-second sleep further down.
            if (sender != null) {
                sender.stop();
                sender.send(1105);
                java.lang.Thread.yield();
            }
            if (cameraView != null) {
                cameraView.reset(true);
            }
            // The avatar cache, fonts and screens are released before helper unloads group 3.
            if (helper != null) {
                AvatarSet.clearCache();
                MenuScreen.releaseFonts();
                MenuScreen.releaseScreens();
                helper.unload((byte) 3, -1, false);
            }

            if (mapData != null) {
                mapData.clear();
            }
            fontIndex = 0;
            posX = 0;
            animFrame = 0;
            this.cachedFont = null;
            if (player != null) {
                pendingCommand = -1;
                commandBarC.clear();
                resetSelection();
                player.detach();


                player.target = null;
                player.release(true);
                dataReady = false;
                guildList = null;
                pageIndex2 = 1;
                player = null;
            }
			// Entries are nulled, but the array keeps its length.
			if (accounts != null)
			for (int index = 0; index < accounts.length; index++)
			{
				accounts[index] = null;
			}

            activeSlot = 0;
            active = false;
            if (sender != null) {
                try {
                    // An interrupted sleep is ignored, and disconnect() still runs.
                    java.lang.Thread.sleep(1000L);
                } catch (Exception e) {
                }
                sender.disconnect();
            }
            items = null;

            busy = false;
            // 61 is the same value this field starts with.
            resetTimer = 61;
            activeMode = 0;
            this.animTime = 0;

            busy = false;
            targetItem = null;
            attachCount = 0;

            contacts = null;
            camera = null;
            savedSlots = null;
            slotOrder = null;
            enemies = null;
            dialog = null;
            chatTarget = 0;
            gems = 0;
            currentMail = null;
            currentItem = null;
            selectedItem = null;
            currentTarget = null;
            selectedMember = null;
            cfgPanel = null;
            cfgItem = null;
            currentList2 = null;
            descHeight = 0;
            linesPerPage = 0;
            descText = null;
            buttonIds = null;
            itemList = null;
            caption = null;
            borderStyle = 0;
            fadeMode = 0;
            targetId = 0;
            applyTarget = null;
            objects = null;
            breedList = null;
            cursorSprite = null;
            cursorIcon = null;
            hoverItem = null;
            iconB = null;
            flagB = false;

        } catch (Exception ex) {
        }

        flagBits2 = new byte[8];
        exitRequested2 = false;
        effects2 = null;
        // These two unloads sit outside the try, so they run even when a reset step above threw.
        helper.unload((byte) 4, -1, false);
        helper.unload((byte) 5, -1, false);
        selectedSlot = -1;
        lastSlot = -1;
        phase = 2;
        lastCode = 0;
        idleCounter = 0;
        // The idle clock restarts from now, so the next session does not count the time spent
        // before the reset.
        GameCanvas.lastInputTime = ByteUtil.currentTime();
        // If screen 12 is already current, nothing is queued.
        this.requestScreen(12);


        AvatarSet.reload(true, -1);
        GameCanvas.enableInput();
        SwordMIDlet.instance.displayable.repaint();
        // The sender is cleared last, after its disconnect above.
        sender = null;
    }

    /**
     * This must mirror saveState() field for field, for example pageIndex3 and hits, or
     * redrawNeeded and dirty. Arrays are shared by reference, not copied.
     */
    private void restoreState(TreeNode state) {
        this.itemCounts = state.visibleIndexes;
        this.indexes = state.values;
        this.indexList = state.indexList;
        this.cursor3 = state.cursor3;
        this.pageIndex3 = state.hits;
        this.redrawNeeded = state.dirty;
        this.dirty2 = state.locked;
        this.scrollOffset = state.weight;
        this.cursorA = state.sortKey;
        this.cursorB = state.order;
        this.scrollPos = state.depth;
    }

    private TreeNode saveState(TreeNode state) {
        state.visibleIndexes = this.itemCounts;
        state.values = this.indexes;
        state.indexList = this.indexList;
        state.cursor3 = this.cursor3;
        state.hits = this.pageIndex3;
        state.dirty = this.redrawNeeded;
        state.locked = this.dirty2;
        state.weight = this.scrollOffset;
        state.sortKey = this.cursorA;
        state.order = this.cursorB;
        state.depth = this.scrollPos;
        return state;
    }

    public final void requestScreen(int screen) {
        // Unlike changeScreen(), this neither saves the current node's fields nor sets a child, so
        // the new screen has no back link.
        if (currentState.value == screen) {
            return;
        }

        stateChanged = true;
        TreeNode node;
        node = new TreeNode(this);
        node.value = screen;
        node.cursor3 = 0;
        node.hits = 0;
        node.dirty = false;
        node.locked = false;
        node.depth = 0;
        node.weight = 0;
        node.sortKey = 0;
        node.order = 0;
        pendingState = node;
    }

    public final void switchScreen(int screen) {
        this.changeScreen(screen, false, 0, 0, 0, false, false, false);
    }

    public final void pushScreen(int screen, boolean keepParent) {
        this.changeScreen(screen, keepParent, 0, 0, 0, false, false, false);
    }

    public final void pushScreenTimed(int screen, int duration) {
        // The parent is forced to screen 1100.
        this.changeScreen(screen, true, 1100, 0, 0, false, false, false);
    }

    // Queues a new screen state; it becomes current in applyPendingScreen().
    public final void changeScreen(int screen, boolean keepParent, int forceScreen, int arg, int hitCount, boolean locked, boolean lockFlag, boolean forceChange) {
        // A request is dropped only when it targets the current screen while another change is
        // already pending this frame; forceChange skips that check.
        if (!forceChange && currentState.value == screen && stateChanged) {
            return;
        }
        stateChanged = true;
        // Stores the current cursor and scroll fields into the node being left, so
        // returnToPrevious() lands back at the same position.
        saveState(currentState);
        TreeNode next;
        next = new TreeNode(this);
        next.value = screen;
        next.cursor3 = arg;
        next.hits = hitCount;
        next.dirty = false;
        next.locked = lockFlag;
        // Screen 1120 always gets a new parent node for screen 1100, whatever keepParent says.
        if (screen == 1120) {
            next.parent = new TreeNode(this);
            next.parent.value = 1100;
            next.child = currentState;
        } else if (currentState.value == 1102 || currentState.value == 1324 || currentState.value == 1110) {
            if (keepParent) {
                next.parent = currentState.parent;
            }
            next.child = currentState;
        } else {
            if (keepParent) {
                next.parent = currentState;
            }
            // The child link is the back link that returnToPrevious() follows, and it is set on
            // every path.
            next.child = currentState;
        }
        pendingState = next;
        // The parent is replaced only when one exists and differs from forceScreen; with
        // keepParent false and no parent, forceScreen has no effect.
        if (forceScreen != 0 && pendingState.parent != null && pendingState.parent.value != forceScreen) {
            pendingState.parent = new TreeNode(this);
            pendingState.parent.value = forceScreen;
        }

        // Phase 2 marks a pending screen change, and applyPendingScreen() sets it back to 0.
        MenuScreen.phase = 2;
    }

    public final void returnToPrevious() {
        if (currentState.child != null) {
            // Any cursor fields stored on the child by changeScreen() come back through
            // restoreState().
            pendingState = currentState.child;
            MenuScreen.phase = 2;
        }
    }

    public final void applyPendingScreen() {
        // The flag is cleared on every call, even when nothing is pending, which lets the next
        // changeScreen() go through.
        stateChanged = false;
        if (pendingState != null) {
            textScroll = 0;
            cursor3 = 0;
            pageIndex3 = 0;
            indexList = null;
            currentState = pendingState;
            // This overwrites the cursor3, pageIndex3 and indexList values reset just above with
            // the values stored on the node.
            restoreState(currentState);

            MenuScreen.phase = 0;
            commandPanel.clear();
            labels2 = null;
            if (currentList2 != null) {
                currentList2.clear();
            }
            currentList2 = null;
            descText = null;
            GameCanvas.clearInput();
            GameCanvas.refresh();
            // This is cleared last, so a second call with nothing queued changes nothing.
            pendingState = null;
        }
    }
}
