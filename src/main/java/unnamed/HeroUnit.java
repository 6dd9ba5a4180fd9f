/*
 * Holds the state of the locally controlled player and fills it from server byte packets.
 * readState and the other readers parse a byte array from a given position, and most of them
 * return how many bytes they used. Together they fill the skill lists, the item grids, the
 * equipped slots, the shortcut bar, the objectives and the quest list. Each frame, updateInput
 * turns key and pointer input into target choices, moves (moveTo, applyState) and casts
 * (castSkill, then sendCast). These append encoded short arrays to the actor's path queue and send
 * route requests through MenuScreen.network. Records sit in two sorted double-ended arrays (A and
 * B) and one list (C), kept by addPanel, removePanel and findPanelIndex, while much shared state
 * lives in MenuScreen statics such as player, cameraView and mapData.
 */
package unnamed;

import IxviLix.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class HeroUnit extends Actor {
	/**
	 * Set to MenuScreen.clockMillis whenever a cast goes out and when an MP shortage falls back to
	 * the base skill; castCounter is reset to 0 at the same moments.
	 */
	public long lastCastTime = 0L;
	/**
	 * stopMoving resets this to 1000.
	 */
	public int idleTimer = 1000;
	public int castCounter = 0;
	/**
	 * Set once from computeHash by the constructor that takes a screen, so it reflects the
	 * position at creation.
	 */
	public int stateHash;
	/**
	 * Path-length limit that moveTo gets for taps on the ground; out-of-range casts pass four
	 * times this value (1800).
	 */
	public static int sightRange = 450;
	/**
	 * Length that readState gives cycleOrder when it has to create the array.
	 */
	public static byte buffSlots = 5;
	/**
	 * The shortcut bar holds slotsPerRow * rowCount cursors (27); slot i of row r is shortcuts[i +
	 * slotsPerRow * r].
	 */
	public static byte slotsPerRow = 9;
	public static byte rowCount = 3;
	/**
	 * Capacity of recordsA; recordsABack starts at clipCapacity - 1.
	 */
	public static int clipCapacity = 200;
	public static int panelCapacity = 200;
	public static final String[] channelTags = {"[\u4e3b]", "[\u652f]", "[\u7cbe]", "[\u5f15]", "[\u804c]", "[\u804c]",
			"[\u4fee]", "[\u6218]", "[\u9556]", "[\u5e2e]", "[\u6d4b]", "[\u73af]", "[\u65e5]"};
	public MenuScreen world = null;
	/**
	 * The constructor copies this into elementMask, which applyState and moveTo send as the
	 * movement value.
	 */
	private byte baseSpeed = 45;
	/**
	 * Position last reported by castSkill; a new route request is sent before a cast only when the
	 * position has changed since then.
	 */
	private short lastX;
	private short lastY;
	/**
	 * isBusy reports true whenever this is non-zero; the constructor sets it to 0.
	 */
	protected byte state;
	public int value;
	public long attrStamp;
	public long endTime;
	private int defense;
	public int lastActionId = 0;
	public Equipment[] quests = null;
	public byte buffCount = 0;
	public byte pendingCode = -1;
	public NamedBlock[] statusEffects = null;
	public byte flags = 0;
	public short[] cooldowns = new short[3];
	public short[] cooldownTimers = null;
	public int drawId = 0;
	public int[] trimFlags = null;
	public PlayerState playerState = null;
	public boolean chained = false;
	public boolean autoMode = false;
	/**
	 * Integer actor ids, resolved through cameraView.findSpriteById by pickNearestTarget,
	 * selectTarget and hasAutoTarget.
	 */
	public ObjectList pendingTargets = new ObjectList();
	/**
	 * Owner id of the base skill, read by readState mask 4; findAction(baseSkillId, 1) is the
	 * fallback skill in several places.
	 */
	public int baseSkillId = 0;
	/**
	 * Skills sorted by iconTypeByte (1, 2, 3) in readState; typeTenSkills is searched but never
	 * cleared by readState.
	 */
	public ObjectList typeOneSkills = new ObjectList();
	public ObjectList typeTwoSkills = new ObjectList();
	public ObjectList typeThreeSkills = new ObjectList();
	public ObjectList typeTenSkills = new ObjectList();
	/**
	 * Filled by readZones; findClassEntry looks entries up by their size field.
	 */
	public RecordHeader[] classEntries = null;
	/**
	 * HeaderBlocks parsed in readState mask 4; findMarker searches them by shortValue, and skills
	 * take their stackLimit from the matching block.
	 */
	public ObjectList ranges = new ObjectList();
	/**
	 * Equipped items; readSlots and readSlotsFull clamp any larger index to 15.
	 */
	public Item2[] itemSlots = new Item2[16];
	public byte currentGroup = 0;
	/**
	 * One row per item category; readGrids mode 1 allocates each row at the size the server sends.
	 */
	public Item2[][] itemGrid = new Item2[GameStrings.itemCategories.length][];
	/**
	 * Row lengths for itemGrid; readGrids checks each row index against this array's length of
	 * five.
	 */
	public int[] gridSizes = {1, 1, 1, 1, 1};
	public int maxGridSize = 1;
	/**
	 * Row lengths of gridBackup, set by readGrids mode 2.
	 */
	public int[] closeCounts = null;
	public byte[] gridTypes = new byte[GameStrings.itemCategories.length];
	public Item2[][] gridBackup = null;
	public long syncStamp = 0L;
	public byte[] gridFlags = null;
	/**
	 * The screen constructor sets this to (screenHeight - 40) / 25, so a 320-pixel screen gives
	 * 11.
	 */
	public int activeLevel = 8;
	public byte lastHitSlot = -1;
	public ObjectList questInfos = new ObjectList();
	/**
	 * Rebuilt by refreshItems from usable type 1, subType 6 items in grid rows 2 and up.
	 */
	public ObjectList targetsInRange = null;
	public byte hitSlotCount = 0;
	/**
	 * Set by refreshSlots to the bag indices that matched an equipment slot, or null when none
	 * did.
	 */
	public ObjectList changedSlots = null;
	public ObjectList skipList = new ObjectList();
	/**
	 * Route waypoints from readItems, walked in order by updateHeaders, with headerIndex pointing
	 * at the next one.
	 */
	private ObjectList headerList = new ObjectList();
	private int headerIndex = 0;
	public String[] itemNames = null;
	public String[] subNames = null;
	public String[] descTexts = null;
	/**
	 * Actor ids passed over while cycling targets, handed to findTargetId; the array fills from
	 * its last index downward.
	 */
	private int[] pathNodes;
	/**
	 * 0 or -1 means no target, the player's own id means self, and anything else is an actor id.
	 */
	public int currentTarget;
	public Actor resultTarget = null;
	public int resultCode;
	public String resultText = "";
	public int[] resultStats = new int[5];
	public int extraCount = 0;
	public int extraValue = 0;
	public String emptyText = "\u65e0";
	/**
	 * Double-ended sorted store: locked records fill upward from index 0 below recordsAFront,
	 * others fill downward from the end above recordsABack, and the array is full when Front
	 * passes Back.
	 */
	public Record[] recordsA = new Record[HeroUnit.clipCapacity];
	public int recordsAFront = 0;
	public int recordsABack = HeroUnit.clipCapacity - 1;
	public Record[] recordsB = new Record[HeroUnit.panelCapacity];
	public int recordsBFront = 0;
	public int recordsBBack = HeroUnit.panelCapacity - 1;
	public ObjectList recordsC;
	/**
	 * Centre for selectTarget's search, set to the player's position when trade mode starts.
	 */
	public short mouseX = 0;
	public short mouseY = 0;
	/**
	 * Search radius handed to findTargetId by selectTarget.
	 */
	public short range = 200;
	public boolean inTrade = false;
	public boolean autoRepeat = false;
	public boolean headerPending = false;
	public boolean moving = false;
	/**
	 * Actor id castSkill is walking toward; casting at a different actor restarts the path.
	 */
	public int lockedTarget = 0;
	public int pathStep = 0;
	public int pathTurn = 0;
	public boolean searching = false;
	private boolean paused = false;
	public int pendingAction = 0;
	public boolean inPath = false;
	public Skill currentSkill = null;
	/**
	 * Clock time of the last route or path send; autoMode steps only after TextUtil.fetchTimeout
	 * has passed since then.
	 */
	private long lastSendTime;
	public SelectionCursor[] shortcuts;
	/**
	 * Shortcut row currently shown, cycled by key 512.
	 */
	public static byte rowIndex = 0;
	public int[] lastIds;
	public Object extraData;
	public Group activeGroup;
	public boolean hasEffects;
	public boolean alertShown;
	/**
	 * Objectives whose flagBits bit 0 is clear; readObjectives and removeObjective keep this count
	 * in step.
	 */
	public short unlockedCount;
	public int animTime;
	public int totalCount;
	/**
	 * Number of records readObjectives reads beyond totalCount.
	 */
	private int headerLen;
	public ObjectList objectives;
	int pendingIndex;
	/**
	 * Item whose count finishTarget adds back into its grid cell.
	 */
	Item2 pendingItem;
	int pendingSlot;
	/** Battlefield list (1717); its list key (the first short of 1717) is extraShort. */
	SlotInfo[] senders;
	short extraShort;
	String firstText;
	String secondText;
	private byte lastStateA;
	private byte lastStateB;
	Skill nextSkill;
	byte[] pendingPacket;
	/**
	 * Shortcut indices stepped through by chooseTarget starting at cyclePos; zero entries are
	 * skipped.
	 */
	public byte[] cycleOrder;
	public boolean targetPending;
	private int cyclePos;
	public static short travelMs = 0;
	public Actor lastActor;
	public int followId;

	/**
	 * Linear scan that returns the first block whose shortValue equals id, or null when ranges is
	 * null or holds no match.
	 */
	public final HeaderBlock findMarker(int id) {
		if (ranges != null)
			for (int i = 0; i < ranges.size; i++) {
				HeaderBlock range;
				if ((range = (HeaderBlock) ranges.items[i]).shortValue == id)
					return range;
			}
		return null;
	}

	/**
	 * Wire layout: one skipped byte, a 2-byte count, then 7 bytes per waypoint (2-byte frameIndex,
	 * 1-byte flags, 4-byte timeout); the old route is dropped first, and no length is returned.
	 */
	public final void readItems(byte[] bs, int pos) {
		clearHeaders();
		pos++;
		int count = TextUtil.readInt(bs, pos, 2);
		pos += 2;
		// Only a non-empty route arms headerPending, so with no waypoints the next updateHeaders
		// simply clears.
		if (count > 0) {
			headerIndex = 0;
			headerPending = true;
		}
		for (int i = 0; i < count; i++) {
			Header header;
			(header = new Header()).frameIndex = (short) TextUtil.readInt(bs, pos, 2);
			pos += 2;
			header.flags = bs[pos++];
			header.timeout = TextUtil.readInt(bs, pos, 4);
			pos += 4;
			headerList.add(header);
		}
	}

	/**
	 * Layout: a count byte, then per entry a 1-byte length and text, a 1-byte length and text, and
	 * a 2-byte length and text; each length is both decoded and added to the position, so it
	 * counts bytes. A zero count leaves the previous arrays untouched.
	 */
	public final int readNames(byte[] bs, int pos) {
		int start = pos;
		int count;
		if ((count = bs[pos++] & 255) > 0) {
			itemNames = new String[count];
			subNames = new String[count];
			descTexts = new String[count];
			for (int i = 0; i < count; i++) {
				int len = bs[pos++] & 255;
				itemNames[i] = TextUtil.decodeUtf16(bs, pos, len);
				int p2 = pos + len;
				int len2 = bs[p2++] & 255;
				subNames[i] = TextUtil.decodeUtf16(bs, p2, len2);
				int p3 = p2 + len2;
				int len3 = TextUtil.readInt(bs, p3, 2);
				p3 += 2;
				descTexts[i] = TextUtil.decodeUtf16(bs, p3, len3);
				pos = p3 + len3;
			}
		}
		return pos - start;
	}

	public final void clearNames() {
		itemNames = null;
		subNames = null;
		descTexts = null;
	}

	/**
	 * Mode 2 cursors refer to an item by uid, so after the grids change each one is rebuilt
	 * through selectById while keeping its image id.
	 */
	public final void rebuildSlots() {
		for (int i = 0; i < shortcuts.length; i++)
			if (shortcuts[i] != null && shortcuts[i].mode == 2) {
				int itemId = shortcuts[i].uid;
				SelectionCursor cursor;
				(cursor = new SelectionCursor(this)).selectById(itemId);
				if (shortcuts[i] != null)
					cursor.imageId = shortcuts[i].imageId;
				shortcuts[i] = cursor;
			}
	}

	/**
	 * Scans from the end and returns false at the first filled slot.
	 */
	public final boolean isSlotsEmpty() {
		int length = shortcuts.length;
		while (--length >= 0)
			if (shortcuts[length] != null)
				return false;
		return true;
	}

	/**
	 * Returns the last index holding a record with this id, or -1 when the list is null or has no
	 * match.
	 */
	public final int indexOfObjective(int id) {
		if (objectives != null) {
			int n = objectives.size;
			while (--n >= 0) {
				DataRecord item;
				if ((item = (DataRecord) objectives.items[n]) != null && item.recordId == id)
					return n;
			}
		}
		return -1;
	}

	/**
	 * Removes the last match and lowers totalCount, and unlockedCount too when bit 0 is clear,
	 * counting the same way readObjectives did.
	 */
	public final boolean removeObjective(int id) {
		if (this.objectives == null)
			return false;
		int n = this.objectives.size;
		while (--n >= 0) {
			DataRecord item;
			if ((item = (DataRecord) this.objectives.items[n]) != null && item.recordId == id) {
				if ((item.flagBits & 1) == 0)
					unlockedCount--;
				totalCount--;
				this.objectives.removeAt(n);
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the runtime fields of each record but keeps the records and the counts.
	 */
	public final void resetObjectives() {
		if (objectives == null)
			return;
		int n = objectives.size;
		while (--n >= 0) {
			DataRecord item;
			if ((item = (DataRecord) objectives.items[n]) != null) {
				item.child = null;
				item.intValue = 0;
				item.label = null;
				item.complete = false;
			}
		}
	}

	/**
	 * New records go to the front of the list; while screen 1138 is open with pendingKind 1,
	 * cursor3 moves down one so it stays on the same record, and it is then capped at the list
	 * size.
	 */
	public final void addObjective(DataRecord item) {
		if (objectives == null)
			objectives = new ObjectList();
		objectives.insert(item, 0);
		totalCount++;
		if (MenuScreen.treeRoot.nodeKey == 1138 && MenuScreen.pendingKind == 1 && world.cursor3 >= 0)
			world.cursor3++;
		if (world.cursor3 >= objectives.size)
			world.cursor3 = objectives.size;
	}

	/**
	 * Header is three bytes (animTime, totalCount, headerLen), followed by totalCount + headerLen
	 * records.
	 */
	public final void readObjectives(byte[] bs, int pos) {
		objectives = new ObjectList();
		animTime = bs[pos++] & 255;
		totalCount = bs[pos++] & 255;
		headerLen = bs[pos++] & 255;
		unlockedCount = 0;
		for (int i = 0; i < totalCount + headerLen; i++) {
			DataRecord item = new DataRecord();
			int p1;
			int p2;
			// Each record is read in three passes (sections 0, 1, 2), each returning its byte
			// count; the sums move pos past the whole record.
			pos = (p2 = (p1 = pos + item.deserialize(bs, pos, 0)) + item.deserialize(bs, p1, 1)) + item.deserialize(bs, p2, 2);
			if ((item.flagBits & 1) == 0)
				unlockedCount++;
			// Inserting at index 0 leaves the list in the reverse of wire order.
			objectives.insert(item, 0);
		}
		// Unlocked objectives raise the alert and a pending save only if no save is already
		// pending, and they stamp the time of the request.
		if (!world.pendingSave && unlockedCount > 0) {
			alertShown = true;
			world.pendingSave = true;
			world.lastTime = MenuScreen.clockMillis;
		}
	}

	public final void finishTarget() {
		if (pendingItem != null) {
			// type is one-based, so type 1 addresses itemGrid row 0.
			int category = pendingItem.type - 1;
			int slot = pendingItem.slot;
			itemGrid[category][slot].count += pendingItem.count;
			itemGrid[category][slot].selected = false;
			pendingItem = null;
		}
		pendingIndex = 0;
		pendingSlot = 0;
	}

	/**
	 * Since + binds tighter than &, bits 0-11 hold (x+y)&4095, bits 12-15 hold (x-y)&15, and x^y
	 * sits from bit 16 up. For x=100, y=50: 150 | 2<<12 | 86<<16 = 5644438.
	 */
	public final int computeHash() {
		int hash;
		return hash = posX + posY & 4095
				| (posX - posY & 15) << 12
				| (posX ^ posY) << 16;
	}

	HeroUnit(int id, MenuScreen screen) {
		// Runs the plain constructor first, so world is still null during its setup.
		this(id);
		world = screen;
		stateHash = computeHash();
		activeLevel = (MenuScreen.screenHeight - 40) / 25;
	}

	HeroUnit(int id) {
		// Created as kind 18 at position (-1, -1); the real position and name come later from
		// readState and readBlock.
		super(null, id, (short) -1, (short) -1, (byte) 18, (byte) 0, (byte) 0, (byte) 0);
		new ObjectList();
		shortcuts = new SelectionCursor[slotsPerRow * rowCount];
		lastIds = new int[]{-1, -1, -1};
		extraData = null;
		activeGroup = null;
		hasEffects = false;
		alertShown = false;
		unlockedCount = 0;
		animTime = 20;
		totalCount = 0;
		headerLen = 0;
		objectives = null;
		senders = null;
		extraShort = 0;
		firstText = null;
		secondText = null;
		lastStateA = 0;
		lastStateB = 0;
		nextSkill = null;
		pendingPacket = new byte[7];
		cycleOrder = new byte[5];
		targetPending = false;
		cyclePos = 0;
		lastActor = null;
		// The stats must exist before elementMask and the attribute calls touch them.
		ensureStats();
		elementMask = (short) baseSpeed;
		highlighted = true;
		state = 0;
	}

	/**
	 * With relative set, the current value is added first, so the stored value is current +
	 * amount; the forward to Actor then passes false so the sum is not added twice.
	 */
	public final void setAttribute(int id, long amount, boolean relative) {
		ensureStats();
		if (relative)
			amount += getAttribute(id);
		switch (id) {
			// Id 188 is only kept here and never forwarded; when it names the player's drawId,
			// every player trimFlags entry is zeroed.
			case 188:
				lastActionId = (int) amount;
				if (lastActionId == MenuScreen.player.drawId) {
					for (int i = 0; MenuScreen.player.trimFlags != null && i < MenuScreen.player.trimFlags.length; i++)
						MenuScreen.player.trimFlags[i] = 0;
					return;
				}
				break;
			case 192:
				freePoints = (int) amount;
				return;
			case 193:
				defense = (int) amount;
				return;
			case 197:
				attrStamp = amount;
				return;
			case 200:
				value = (int) amount;
				// Id 200 is also mirrored into extraValues under key 0, the same slot readCurrency
				// uses for currency kind 0.
				extraValues.put(new Integer(0), new Integer(value));
				return;
			case 201:
				endTime = amount;
				return;
			default:
				super.setAttribute(id, amount, false);
				break;
		}
	}

	/**
	 * Id 188 is not handled here and goes to Actor.
	 */
	public final long getAttribute(int id) {
		switch (id) {
			case 192:
				return freePoints;
			case 193:
				return defense;
			case 197:
				return attrStamp;
			case 200:
				return value;
			case 201:
				return endTime;
			default:
				return super.getAttribute(id);
		}
	}

	/**
	 * Layout: a kind byte, a 4-byte amount and a 4-byte gain (9 bytes, with no length returned); a
	 * positive gain posts a "%G(kind,gain)" line of type 37.
	 */
	public final void readCurrency(byte[] bs, int pos) {
		byte b = bs[pos++];
		int v1 = TextUtil.readInt(bs, pos, 4);
		pos += 4;
		int v2 = TextUtil.readInt(bs, pos, 4);
		if (b == 0)
			value = v1;
		extraValues.put(new Integer(b), new Integer(v1));
		if (v2 > 0)
			world.addMenuItem("%G(" + (int) b + "," + v2 + ")", (byte) 37, 0);
	}

	// mask bits: 1 base info, 32 skill group, 2 cooldowns, 4 skills, 8 items, 16 shortcuts, 64 quest infos
	public final int readState(byte[] bs, int pos, byte mask) {
		// A mask of -1 means the mask byte itself comes first in the data. The sections are then
		// read in a fixed order: 1, 32, 2, 4, 8, 16, 64.
		int start = pos;
		byte m = mask;
		if (mask == -1)
			m = bs[pos++];
		if ((m & 1) != 0) {
			// Section 1: name, light level, title, type, two 8-byte stamps, hp, mana, the auto
			// flag, four skipped bytes, stance, then a counted list read by readSkill.
			int n1 = bs[pos++] & 255;
			name = TextUtil.decodeUtf16(bs, pos, n1);
			int p = pos + n1;
			lightLevel = bs[p++];
			int n2 = bs[p++] & 255;
			title = TextUtil.decodeUtf16(bs, p, n2);
			pos = p + n2;
			type = bs[pos++];
			attrStamp = TextUtil.readLong(bs, pos, 8);
			pos += 8;
			this.endTime = TextUtil.readLong(bs, pos, 8);
			pos += 8;
			hp = TextUtil.readInt(bs, pos, 4);
			pos += 4;
			mana = TextUtil.readInt(bs, pos, 4);
			pos += 4;
			autoMode = bs[pos++] != 0;
			// Four bytes are skipped unread.
			pos += 4;
			stance = bs[pos++];
			setStance(stance);
			for (int k = bs[pos++] & 255; k > 0; k--)
				pos += readSkill(bs, pos);
		}
		if ((m & 32) != 0)
			pos += readStats(bs, pos);
		// Section 2 (cooldowns) resets the channel state of MenuScreen.player the way cancelAction
		// starts, then sets every cooldown in all four skill lists to zero before applying the new
		// ones.
		if ((m & 2) != 0) {
			long now = TextUtil.currentTimeMillis();
			MenuScreen.player.inPath = false;
			MenuScreen.player.chained = false;
			if (MenuScreen.player.currentSkill != null) {
				MenuScreen.player.currentSkill.hitIndex = 0;
				MenuScreen.player.currentSkill = null;
			}
			ObjectList[] lists;
			int length1 = (lists = new ObjectList[]{this.typeTenSkills, this.typeThreeSkills, this.typeOneSkills, this.typeTwoSkills}).length;
			while (--length1 >= 0)
				for (int l3 = lists[length1].size; --l3 >= 0;) {
					Skill sk;
					if ((sk = (Skill) lists[length1].items[l3]) != null) {
						sk.cooldownMax = 0;
						sk.cooldownLeft = 0;
					}
				}
			// Pairs of a 2-byte skill id and an 8-byte start stamp; every skill with that skillId
			// in any list starts its cooldown with now - stamp already elapsed.
			for (int k = bs[pos++] & 255; k > 0; k--) {
				int skillId = TextUtil.readInt(bs, pos, 2);
				pos += 2;
				long stamp = TextUtil.readLong(bs, pos, 8);
				pos += 8;
				int elapsed = (int) (now - stamp);
				int sid = skillId;
				ObjectList[] lists2;
				length1 = (lists2 = new ObjectList[]{this.typeThreeSkills, this.typeTwoSkills, this.typeOneSkills, this.typeTenSkills}).length;
				while (--length1 >= 0)
					for (int l4 = lists2[length1].size; --l4 >= 0;) {
						Skill sk;
						if ((sk = (Skill) lists2[length1].items[l4]) != null
								&& sk.skillId == sid)
							sk.beginCooldown(elapsed);
					}
			}
			// A second list keyed by 4-byte ownerId; findActionAny takes the first match from
			// lists 1, 10, 2, 3, and its cooldown is propagated.
			for (int k = bs[pos++] & 255; k > 0; k--) {
				int id = TextUtil.readInt(bs, pos, 4);
				pos += 4;
				long stamp = TextUtil.readLong(bs, pos, 8);
				pos += 8;
				Skill sk;
				if ((sk = this.findActionAny(id)) != null) {
					sk.propagateCooldown((int) (now - stamp));
				}
			}
		}
		// Section 4 rebuilds lists one, two and three from scratch and appends new HeaderBlocks to
		// ranges.
		if ((m & 4) != 0) {
			typeOneSkills.clear();
			typeTwoSkills.clear();
			typeThreeSkills.clear();
			this.baseSkillId = TextUtil.readInt(bs, pos, 4);
			pos += 4;
			int rangeCount = bs[pos++] & 255;
			for (int i = 0; i < rangeCount; i++) {
				HeaderBlock range = new HeaderBlock();
				pos += range.parse(bs, pos);
				ranges.add(range);
			}
			int skillCount = bs[pos++] & 255;
			for (int i = 0; i < skillCount; i++) {
				Skill sk = new Skill();
				int p;
				// A skill is read in section 16 and then section 1, plus section 4 when it is
				// usable.
				pos = (p = pos + sk.readFrom(bs, pos, (byte) 16)) + sk.readFrom(bs, p, (byte) 1);
				HeaderBlock group;
				// A group with no block gets a blank one appended to the player's ranges, so
				// stackLimit is taken from its default tailValue.
				if ((group = MenuScreen.player.findMarker(sk.group)) == null) {
					group = new HeaderBlock();
					MenuScreen.player.ranges.add(group);
				}
				sk.stackLimit = (short) group.tailValue;
				if (sk.usable) {
					pos += sk.readFrom(bs, pos, (byte) 4);
				}
				// Lists one and three keep one skill per group: an existing skill is replaced only
				// by a higher tier. For example, a tier 3 skill replaces tier 2 in group 7, while
				// an equal tier keeps the old skill.
				if (sk.iconTypeByte == 1 || sk.iconTypeByte == 3) {
					Skill other = findActionByGroup(sk.group);

					ObjectList target = null;
					if (sk.iconTypeByte == 1) {
						target = typeOneSkills;
					} else if (sk.iconTypeByte == 3) {
						target = typeThreeSkills;
					}

					if (other == null) {
						target.add(sk);
						int groupIndex;
						// findGroupIndex reports "not found" as 0, and slot 0 holds the fixed
						// mode-50 cursor, so 0 means no slot to update.
						if ((groupIndex = findGroupIndex(sk.group)) != 0) {
							shortcuts[groupIndex].selectItem(sk);
						}
					} else if (other.tier < sk.tier) {
						target.removeObject(other);
						target.add(sk);

						int groupIndex;
						if ((groupIndex = findGroupIndex(sk.group)) != 0) {
							shortcuts[groupIndex].selectItem(sk);
						}
					}
				} else if (sk.iconTypeByte == 2) {
					Skill other;
					if ((other = findReadAction(sk.extraType)) == null)
						typeTwoSkills.add(sk);
					else if (other.tier < sk.tier) {
						typeTwoSkills.removeObject(other);
						typeTwoSkills.add(sk);
					}
				}
			}
		}
		// Section 8: blocks made of a kind byte, a row index, then the row's grid type (kind 1) or
		// currentGroup (other kinds), a property-flag byte, and counted slots.
		if ((m & 8) != 0) {
			for (int k = bs[pos++] & 255; k > 0; k--) {
				byte kind = bs[pos++];
				int idx = bs[pos++] & 255;
				if (kind == 1) {
					byte gridType = bs[pos++];
					if (idx < gridTypes.length)
						gridTypes[idx] = gridType;
				} else
					currentGroup = bs[pos++];
				byte b3 = bs[pos++];
				for (int j = bs[pos++] & 255; j > 0; j--) {
					int slot = bs[pos++] & 255;
					Item2 item = null;
					// Out-of-range rows or slots are parsed into a throwaway Item2, so their bytes
					// are still consumed and pos stays aligned.
					if (kind == 3) {
						if (slot < itemSlots.length) {
							if (itemSlots[slot] == null)
								itemSlots[slot] = new Item2();
							item = itemSlots[slot];
						} else
							item = new Item2();
					}
					if (kind == 1) {
						if (idx < itemGrid.length && itemGrid[idx] != null && slot < itemGrid[idx].length) {
							if (itemGrid[idx][slot] == null)
								itemGrid[idx][slot] = new Item2();
							item = itemGrid[idx][slot];
						} else
							item = new Item2();
					}
					pos += item.readProperties(bs, pos, b3, slot);
				}
			}
		}
		// Section 16 replaces the whole shortcut bar; each entry is a slot index and a mode byte
		// followed by mode-specific fields.
		if ((m & 16) != 0) {
			for (int i = 0; i < shortcuts.length; i++)
				shortcuts[i] = null;
			for (int k = bs[pos++] & 255; k > 0; k--) {
				int idx = bs[pos++] & 255;
				SelectionCursor cursor = new SelectionCursor(this);
				byte kind = bs[pos++];
				cursor.mode = kind;
				// Mode 1: a 4-byte group id and 2-byte image, bound to the skill of that group.
				// Mode 2: a 4-byte item uid. Mode 3: only an image, bound to baseSkillId. Mode 4:
				// a 1-byte index. Mode 5: a 2-byte index. Other modes read nothing more.
				if (kind == 1) {
					cursor.index = TextUtil.readInt(bs, pos, 4);
					pos += 4;
					cursor.imageId = (short) TextUtil.readInt(bs, pos, 2);
					pos += 2;
					cursor.selectItem(findActionByGroup(cursor.index));
				} else if (kind == 2) {
					cursor.uid = TextUtil.readInt(bs, pos, 4);
					pos += 4;
					cursor.imageId = (short) TextUtil.readInt(bs, pos, 2);
					pos += 2;
					cursor.selectById(cursor.uid);
				} else if (kind == 3) {
					cursor.index = this.baseSkillId;
					cursor.imageId = (short) TextUtil.readInt(bs, pos, 2);
					pos += 2;
					cursor.selectFromTable(cursor.index);
				} else if (kind == 4) {
					cursor.index = bs[pos++] & 255;
					cursor.imageId = (short) TextUtil.readInt(bs, pos, 2);
					cursor.selectAt(cursor.index);
					pos += 2;
				} else if (kind == 5) {
					cursor.index = TextUtil.readInt(bs, pos, 2);
					pos += 2;
					cursor.imageId = (short) TextUtil.readInt(bs, pos, 2);
					cursor.selectAt(cursor.index);
					pos += 2;
				}
				shortcuts[idx] = cursor;
			}
			// Columns 0 and 8 of every row share one fixed mode-50 cursor each (indices 0/9/18 and
			// 8/17/26), replacing whatever the packet sent for those slots.
			shortcuts[0] = new SelectionCursor(this);
			shortcuts[0].mode = 50;
			shortcuts[0].imageId = 28680;
			shortcuts[0 + slotsPerRow] = shortcuts[0];
			shortcuts[0 + slotsPerRow * (rowCount - 1)] = shortcuts[0];
			shortcuts[8] = new SelectionCursor(this);
			shortcuts[8].mode = 50;
			shortcuts[8].imageId = 28681;
			shortcuts[8 + slotsPerRow] = shortcuts[8];
			shortcuts[8 + slotsPerRow * (rowCount - 1)] = shortcuts[8];

			// cycleOrder is created here only when missing; readEquipList replaces it.
			if (this.cycleOrder == null) {
				this.cycleOrder = new byte[buffSlots];
				for (int i = 0; i < this.cycleOrder.length; i++)
					this.cycleOrder[i] = 0;
			}
		}
		// Section 64 rebuilds questInfos; an id that repeats within this packet is found again,
		// reparsed and moved.
		if ((m & 64) != 0) {
			questInfos.clear();
			for (int k = bs[pos++] & 255; k > 0; k--) {
				int qi;
				// The 2-byte id is only peeked; parse reads it again as part of the quest.
				if ((qi = findModifierIndex(TextUtil.readInt(bs, pos, 2))) == -1) {
					int l2 = questInfos.size;
					Quest info = new Quest(this);
					pos += info.parse(bs, pos);
					// Walks back from the end while the new quest is prioritized over its
					// predecessor, so prioritized quests stay earlier and ties keep arrival order.
					while (l2 != 0
							&& info.isPrioritized((Quest) questInfos.items[l2 - 1])) {
						l2--;
					}
					questInfos.insert(info, l2);
				} else {
					Quest info = (Quest) questInfos.items[qi];
					pos += info.parse(bs, pos);
					questInfos.removeAt(qi);
					int l2;
					for (l2 = questInfos.size; l2 > 0
							&& info.isPrioritized((Quest) questInfos.items[l2 - 1]); l2--)
						;
					questInfos.insert(info, l2);
				}
			}
		}
		return pos - start;
	}

	/**
	 * Mode 1 fills itemGrid with its gridTypes and gridSizes; mode 2 fills gridBackup with
	 * gridFlags and closeCounts and then ends with an 8-byte syncStamp. Each row named in the data
	 * is reallocated, so its earlier items are dropped.
	 */
	public final int readGrids(byte[] bs, int pos, int mode) {
		int start = pos;
		int count = bs[pos++] & 255;
		if (mode == 2) {
			if (gridBackup == null) {
				gridFlags = new byte[GameStrings.itemCategories.length];
				gridBackup = new Item2[GameStrings.itemCategories.length][];
				closeCounts = new int[gridBackup.length];
			}
		} else if (itemGrid == null)
			itemGrid = new Item2[GameStrings.itemCategories.length][];
		for (; count > 0; count--) {
			int idx = bs[pos++] & 255, j;
			Item2[] row = null;
			if (mode == 1) {
				byte gridType = bs[pos++];
				int size = bs[pos++] & 255;
				if (idx < gridTypes.length && idx < gridSizes.length && idx < itemGrid.length) {
					gridTypes[idx] = gridType;
					gridSizes[idx] = size;
					// maxGridSize only ever grows.
					if (gridSizes[idx] > maxGridSize)
						maxGridSize = gridSizes[idx];
					itemGrid[idx] = new Item2[gridSizes[idx]];
					row = itemGrid[idx];
				}
			} else {
				byte gridFlag = bs[pos++];
				int size = bs[pos++] & 255;
				if (idx < gridBackup.length && idx < gridFlags.length && idx < closeCounts.length) {
					gridFlags[idx] = gridFlag;
					closeCounts[idx] = size;
					gridBackup[idx] = new Item2[closeCounts[idx]];
					row = gridBackup[idx];
				}
			}
			for (j = bs[pos++] & 255; j > 0; j--) {
				int slot = bs[pos++] & 255;
				// A row or slot out of range still has its item parsed with flags 6, but the item
				// is not stored.
				boolean inRow = row != null && slot < row.length;
				Item2 item = inRow ? row[slot] : null;
				if (item == null)
					item = new Item2();
				item.slot = slot;
				pos += item.readProperties(bs, pos, (byte) 6, slot);
				if (inRow)
					row[slot] = item;
			}
		}
		if (mode == 2) {
			this.syncStamp = TextUtil.readLong(bs, pos, 8);
			pos += 8;
		}
		// After new bag rows arrive, slot matching and item-bound shortcuts are refreshed.
		if (mode == 1) {
			refreshSlots();
			if (shortcuts != null)
				rebuildSlots();
		}
		return pos - start;
	}

	/**
	 * Always consumes exactly 8 bytes.
	 */
	public final int readSync(byte[] bs, int pos) {
		this.syncStamp = TextUtil.readLong(bs, pos, 8);
		return 8;
	}

	/**
	 * Layout: currentGroup, one skipped byte, then counted entries of a slot index plus properties
	 * read with flag 4.
	 */
	public final int readSlots(byte[] bs, int pos) {
		int start = pos;
		currentGroup = bs[pos++];
		pos++;
		for (int count = bs[pos++] & 255; count > 0; count--) {
			int idx;
			if ((idx = bs[pos++] & 255) >= itemSlots.length)
				idx = itemSlots.length - 1;
			if (itemSlots[idx] == null) {
				itemSlots[idx] = new Item2();
				itemSlots[idx].count = 1;
			}
			pos += itemSlots[idx].readProperties(bs, pos, (byte) 4, (byte) idx);
			itemSlots[idx].slot = idx;
			// Slots 0-8 except 6 and 7 also carry frame data: applyFrameData reads it at the
			// current position, and readProperties with flag 1 then consumes the same bytes.
			if (idx <= 8 && idx != 6 && idx != 7) {
				applyFrameData((byte) idx, bs, pos);
				pos += itemSlots[idx].readProperties(bs, pos, (byte) 1, (byte) idx);
			}
		}
		return pos - start;
	}

	/**
	 * Same layout as readSlots, but properties are read with flag 28 and the item is marked
	 * linked.
	 */
	public final int readSlotsFull(byte[] bs, int pos) {
		int start = pos;
		currentGroup = bs[pos++];
		pos++;
		for (int count = bs[pos++] & 255; count > 0; count--) {
			int idx;
			if ((idx = bs[pos++] & 255) >= itemSlots.length)
				idx = itemSlots.length - 1;
			if (itemSlots[idx] == null) {
				itemSlots[idx] = new Item2();
				itemSlots[idx].count = 1;
			}
			pos += itemSlots[idx].readProperties(bs, pos, (byte) 28, 0);
			// Sub-type 2 and 18 items carry one extra section each, read with their own flag.
			if (itemSlots[idx].subType == 2)
				pos += itemSlots[idx].readProperties(bs, pos, (byte) 32, 0);
			if (itemSlots[idx].subType == 18)
				pos += itemSlots[idx].readProperties(bs, pos, (byte) 64, 0);
			itemSlots[idx].linked = true;
			if (idx <= 8 && idx != 6 && idx != 7) {
				applyFrameData((byte) idx, bs, pos);
				pos += itemSlots[idx].readProperties(bs, pos, (byte) 1, (byte) idx);
			}
			itemSlots[idx].slot = idx;
		}
		return pos - start;
	}

	/**
	 * For each item in bag row 0, tries to claim the equipment slot of its subIndex; bs maps an
	 * equipment slot to the bag index of its candidate, with -1 for none.
	 */
	public final void refreshSlots() {
		boolean changed = false;
		refreshItems();
		byte[] bs = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		this.hitSlotCount = 0;
		for (int i = 0; i < itemGrid[0].length; i++) {
			Item2 item;
			if ((item = itemGrid[0][i]) != null) {
				byte b = item.subIndex;
				boolean ok = tryMatchSlot(item, b, bs);
				// An item of sub index 11 that did not win slot 11 tries slot 13 instead.
				if (b == 11 && !ok)
					tryMatchSlot(item, 13, bs);
			}
		}
		this.changedSlots = new ObjectList();
		for (int i = 0; i < bs.length; i++)
			if (bs[i] != -1) {
				this.hitSlotCount++;
				this.changedSlots.add(new Integer(bs[i]));
			}
		if (this.hitSlotCount != 0)
			changed = true;
		else
			this.changedSlots = null;
		// refreshItems has already assigned pendingSave from its own check, so the OR leaves a
		// save pending when either found something.
		world.pendingSave |= changed;
		if (world.pendingSave)
			world.lastTime = MenuScreen.clockMillis;
	}

	/**
	 * An empty candidate is compared with the equipped item; an existing candidate is compared
	 * with the bag item it names, so a later bag item can replace an earlier one. For example,
	 * bs[3]=2 becomes 5 when bag item 5 beats bag item 2.
	 */
	private boolean tryMatchSlot(Item2 item, int idx, byte[] bs) {
		boolean matched = false;
		int slot = item.slot;
		if (idx < 0 || idx >= bs.length || idx >= itemSlots.length)
			return false;
		if (bs[idx] == -1) {
			if (item.canUseWith(itemSlots[idx])) {
				bs[idx] = (byte) slot;
				matched = true;
			}
		} else if (item.canUseWith(itemGrid[0][bs[idx]])) {
			bs[idx] = (byte) slot;
			matched = true;
		}
		return matched;
	}

	/**
	 * Refreshes every grid and equipped item; hasEffects flags an equipped item that is broken,
	 * exhausted or low on durability.
	 */
	public final void refreshItems() {
		for (int i = 0; i < itemGrid.length; i++)
			for (int j = 0; itemGrid[i] != null && j < gridSizes[i]; j++)
				if (itemGrid[i][j] != null)
					itemGrid[i][j].refreshState();
		this.hasEffects = false;
		for (int i = 0; i < itemSlots.length; i++)
			if (itemSlots[i] != null) {
				itemSlots[i].refreshState();
				if (itemSlots[i].broken || itemSlots[i].exhausted
						|| itemSlots[i].lowDurability)
					this.hasEffects = true;
			}
		boolean changed = false;
		this.targetsInRange = new ObjectList();
		// Grid rows 0 and 1 are skipped when collecting targetsInRange.
		for (int i = 2; i < this.itemGrid.length; i++) {
			for (int j = 0; this.itemGrid[i] != null && j < this.itemGrid[i].length; j++) {
				if (this.itemGrid[i][j] != null && this.itemGrid[i][j].type == 1 && this.itemGrid[i][j].subType == 6
						&& this.itemGrid[i][j].usable) {
					this.targetsInRange.add(this.itemGrid[i][j]);
				}
			}
		}
		if (this.targetsInRange.size != 0) {
			changed = true;
			this.world.lastTime = MenuScreen.clockMillis;
		}
		// Assigned rather than ORed, so an earlier pending save is cleared when there are no
		// targets.
		this.world.pendingSave = changed;
	}

	public final void readEquipList(byte[] bs, int pos) {
		// A count byte followed by up to five entries; only the first five are read.
		int count = bs[pos++] & 255;
		this.cycleOrder = new byte[5];
		for (int i = 0; i < count && i < this.cycleOrder.length; i++)
			this.cycleOrder[i] = bs[pos++];
	}

	/**
	 * Each entry holds type, size, a length-prefixed name, a length-prefixed label, a 2-byte code,
	 * and a 2-byte length with raw data that is copied only when non-zero.
	 */
	public final void readZones(byte[] bs, int pos) {
		int count = bs[pos++] & 255;
		classEntries = new RecordHeader[count];
		for (int i = 0; i < count; i++) {
			classEntries[i] = new RecordHeader();
			int start = pos;
			RecordHeader entry = classEntries[i];
			int p = pos;
			byte[] src = bs;
			RecordHeader e2 = entry;
			int origin = p;
			e2.type = src[p++];
			e2.size = src[p++];
			int n1 = src[p++] & 255;
			e2.name = TextUtil.decodeUtf16(src, p, n1);
			int p2 = p + n1;
			int n2 = src[p2++] & 255;
			e2.label = TextUtil.decodeUtf16(src, p2, n2);
			int p3 = p2 + n2;
			e2.code = (short) TextUtil.readInt(src, p3, 2);
			p3 += 2;
			int n3 = TextUtil.readInt(src, p3, 2);
			p3 += 2;
			if (n3 > 0) {
				e2.data = new byte[n3];
				System.arraycopy(src, p3, e2.data, 0, n3);
				p3 += n3;
			}
			// Moves pos by this entry's length, measured from its own start.
			pos = start + (p3 - origin);
		}
	}

	/**
	 * A 4-byte id, then section 1 of readState (the mask is fixed, so there is no mask byte), then
	 * frame entries of a kind byte plus 10 bytes, or 12 bytes for kind 8.
	 */
	public final int readBlock(byte[] bs, int pos) {
		int start = pos;
		id = TextUtil.readInt(bs, pos, 4);
		pos += 4;
		int p = pos + readState(bs, pos, (byte) 1);
		for (int count = bs[p++] & 255; count > 0; count--) {
			byte kind = bs[p++];
			applyFrameData(kind, bs, p);
			p += 10;
			if (kind == 8)
				p += 2;
		}
		return p - start;
	}

	public final void resetPath(boolean reset) {
		super.resetPath(reset);
		// Clearing the last speed makes the next applyState send, even if it repeats the earlier
		// state.
		lastStateA = 0;
	}

	/**
	 * Skips the send when both direction and speed match the last one sent, so holding still each
	 * frame sends only once.
	 */
	private void applyState(byte dir, short s) {
		if (lastStateA == (byte) s && this.lastStateB == dir)
			return;
		lastStateA = (byte) s;
		this.lastStateB = dir;
		// The direction is written into bits 0-2 and 3-5; for example, direction 2 becomes 2 | 16
		// = 18.
		byte b = (byte) (dir | dir << 3);
		short[] ss;
		(ss = new short[4])[0] = 2;
		ss[1] = posX;
		ss[2] = posY;
		ss[3] = (short) (b << 8 | s & 255);
		appendPath(ss, TextUtil.currentTimeMillis());
		lastSendTime = MenuScreen.clockMillis;
		MenuScreen.network.buildRouteRequest(posX, posY, b, s, false, false);
	}

	/**
	 * Fills from the top index down, stopping at the first empty slot; ids already held are
	 * ignored.
	 */
	private void addPathNode(int id) {
		if (pathNodes == null)
			pathNodes = new int[10];
		int length = pathNodes.length;
		while (--length >= 0 && pathNodes[length] != 0) {
			if (id == pathNodes[length])
				return;
		}
		if (length >= 0)
			pathNodes[length] = id;
		else {
			// When full, the array grows by 10 and the old entries move to the top, so the id goes
			// at index 9; for example, 10 full entries become indices 10-19 of a 20-slot array.
			int[] grown = new int[pathNodes.length + 10];
			System.arraycopy(pathNodes, 0, grown, 10, pathNodes.length);
			pathNodes = grown;
			pathNodes[9] = id;
		}
	}

	/**
	 * Runs only while searching; highlighted actors count 100 closer. A plain actor at 180 beats a
	 * highlighted one at 290 (190), but a highlighted one at 250 (150) beats it.
	 */
	public final void pickNearestTarget() {
		if (!this.searching)
			return;
		int best = 1000;
		int bestId = 0;
		int n = pendingTargets.size;
		while (--n >= 0) {
			int id = ((Integer) pendingTargets.items[n]).intValue();
			Actor actor;
			if ((actor = MenuScreen.cameraView.findSpriteById(id)) != null) {
				int dist = TextUtil.approxMagnitude(actor.posX - posX, actor.posY - posY);
				if (actor.highlighted)
					dist -= 100;
				if (dist < best) {
					best = dist;
					bestId = id;
				}
			}
		}
		// The nearest must be under 200 even after the bonus; otherwise the search stops with
		// currentTarget -1.
		if (best < 200)
			currentTarget = bestId;
		else {
			currentTarget = -1;
			this.searching = false;
		}
	}

	/**
	 * Starting trade saves the position as selectTarget's search centre; ending it cancels any
	 * action. The flags packet is stored as a pending request keyed by its byte 5, with a 120000
	 * ms timeout.
	 */
	public final void toggleTrade() {
		inTrade = !inTrade;
		if (inTrade) {
			this.mouseX = posX;
			this.mouseY = posY;
		} else
			cancelAction();
		if (MenuScreen.network != null) {
			byte[] bs = MenuScreen.network.buildFlagsPacket(inTrade,
					MenuScreen.cursorMode > 0);
			MenuScreen.network.storePendingRequest(0, bs[5], bs, 120000);
		}
	}

	public final void selectTarget() {
		cancelAction();
		currentTarget = 0;
		int targetId = 0;
		Actor actor = null;
		// The first pending target is dropped if it is missing, dead, hidden, not alive or farther
		// than 300.
		if (pendingTargets.size > 0
				&& (targetId = ((Integer) pendingTargets.items[0]).intValue()) > 0
				&& ((actor = MenuScreen.cameraView.findSpriteById(targetId)) == null
						|| actor.dead || actor.hidden || !actor.alive
						|| actor.distanceTo(posX, posY) > 300)) {
			actor = null;
			targetId = 0;
		}
		if (targetId <= 0)
			targetId = MenuScreen.cameraView.findTargetId(pathNodes, this.range, mouseX, mouseY, false);
		if (targetId <= 0) {
			// With nothing found the skip list is reset, so the next call cycles from the start
			// again.
			currentTarget = 0;
			pathNodes = null;
		} else {
			if (actor == null)
				actor = MenuScreen.cameraView.findSpriteById(targetId);
			if (actor != null && actor.isTargetable()
					&& actor.kind != 1) {
				// A highlighted actor is taken only if it is in the selected list; otherwise it
				// and any untargetable or kind-1 actor join pathNodes, so the next call finds
				// another.
				if (!actor.highlighted)
					currentTarget = targetId;
				else if (actor.isInSelectedList())
					currentTarget = targetId;
				else
					addPathNode(targetId);
			} else
				addPathNode(targetId);
		}
		// A new target restarts the cast cycle from the first cycleOrder entry.
		if (currentTarget != 0) {
			this.cyclePos = 0;
			targetPending = true;
		}
	}

	/**
	 * True when any pending id resolves to a highlighted actor.
	 */
	public final boolean hasAutoTarget() {
		int n = pendingTargets.size;
		while (--n >= 0) {
			int id = ((Integer) pendingTargets.items[n]).intValue();
			Actor actor;
			if ((actor = MenuScreen.cameraView.findSpriteById(id)) != null && actor.highlighted)
				return true;
		}
		return false;
	}

	public final void updateInput() {
		// Each frame starts from the path's state, then handles, in order: target keys, taps on
		// actors, target range, direction keys, taps on the ground, auto mode, the action key, the
		// row key, and the shortcut keys.
		this.moving = isPathDone();
		if (!inTrade) {
			// Key 2048 moves to the next target within 300 of the player; the current target is
			// added to pathNodes first so it is skipped, and with nothing left the player targets
			// itself.
			if (GameCanvas.isKeyPressed(2048)) {
				this.pendingAction = 0;
				this.nextSkill = null;
				this.targetPending = false;
				this.pendingPacket = null;
				this.searching = false;

				this.addPathNode(this.currentTarget);
				int i1;
				if ((i1 = MenuScreen.cameraView.findTargetId(this.pathNodes, 300, this.posX,
						this.posY, true)) < 0) {
					this.currentTarget = this.id;
					this.pathNodes = null;
				} else
					this.currentTarget = i1;
			}
			// While following, an idle player with no pending action targets cameraView.nearestId.
			if (this.followId != 0 && !this.isBusy() && !this.searching
					&& this.pendingAction == 0) {
				this.pathNodes = null;
				this.currentTarget = MenuScreen.cameraView.nearestId;
			}
			Actor target = null;
			if (!this.world.handleInput()
					&& GameCanvas.isInputEnabled()
					&& GameCanvas.pointerX >= 0
					&& (target = MenuScreen.cameraView.findSpriteAt(GameCanvas.pointerX
							+ MenuScreen.cameraX,
							GameCanvas.pointerY
									+ MenuScreen.cameraY)) != null) {
				// Tapping an unhighlighted actor, or the one already targeted, raises key 65536 so
				// the action below runs this same frame.
				if (!target.highlighted
						|| this.currentTarget == target.id)
					GameCanvas.setKeys(65536);
				if (this.currentTarget != target.id) {
					if (this.moving) {
						this.moving = false;
						this.resetPath(true);
					}
					this.cancelAction();
					this.currentTarget = target.id;
				}
				this.pathNodes = null;
				// The tap is used up here so the ground handling below does not also walk there.
				GameCanvas.pointerX = -1;
				GameCanvas.pointerY = -1;
				GameCanvas.dragStartX = -1;
				GameCanvas.dragStartY = -1;
			}
			if (target == null && this.currentTarget != 0)
				target = MenuScreen.cameraView.findSpriteById(this.currentTarget);
			if (target != null) {
				short tx = target.posX;
				short ty = target.posY;
				int dist;
				// The limit is the larger of limitA and 2 * limitB, measured on either axis; with
				// limitA 100 and limitB 80 it is 160.
				if ((dist = SpriteManager.limitA) < SpriteManager.limitB << 1)
					dist = SpriteManager.limitB << 1;
				// A target with stateFlags bit 2 set is dropped; one out of reach is dropped
				// unless it is highlighted while searching.
				if ((target.stateFlags & 2) != 0
						|| SpriteManager.maxAbs(tx - this.posX, ty - this.posY) > dist
								&& (!target.highlighted || !this.searching)) {
					this.currentTarget = -1;
					this.searching = false;
				}
			}
		}
		// Direction keys do nothing in elite, boss or summon state; otherwise they stop all
		// movement, the route and the action, then send a state with the elementMask speed.
		if (GameCanvas.isKeyPressed(188416) && !isElite && !isBoss && !isSummon) {
			this.pathTurn = 0;
			this.pathStep = 0;
			this.lockedTarget = 0;
			this.stopMoving();
			if (this.moving) {
				this.moving = false;
				this.lockedTarget = 0;
				this.resetPath(true);
			} else
				this.resetPath(false);
			this.clearHeaders();
			if (this.inPath && !autoMode)
				this.searching = false;
			// The key-to-direction order is 131072 to 2, 16384 to 0, 32768 to 1, 8192 to 3, with
			// the first pressed key winning.
			if (GameCanvas.isKeyPressed(131072))
				this.applyState((byte) 2, elementMask);
			else if (GameCanvas.isKeyPressed(16384))
				this.applyState((byte) 0, elementMask);
			else if (GameCanvas.isKeyPressed(32768))
				this.applyState((byte) 1, elementMask);
			else if (GameCanvas.isKeyPressed(8192))
				this.applyState((byte) 3, elementMask);
		}
		if (!world.handleInput() && GameCanvas.isInputEnabled()) {
			if (GameCanvas.pointerX >= 0) {
				this.stopMoving();
				if (this.moving) {
					this.moving = false;
					this.lockedTarget = 0;
					this.resetPath(true);
				} else
					this.resetPath(false);
				this.clearHeaders();
				int tx = MenuScreen.cameraX + GameCanvas.pointerX;
				int ty = MenuScreen.cameraY + GameCanvas.pointerY;
				// The tap is used up here, as the tap on an actor above is; a drag sets a new one.
				GameCanvas.pointerX = -1;
				GameCanvas.pointerY = -1;
				// Pairs (0,-8), (-8,0), (0,8), (8,0) scaled by ring i; ring 0 tests the tapped
				// point itself. A tap at (100,200) then tries (100,192), (92,200), (100,208),
				// (108,200).
				byte[] steps = { 0, -8, -8, 0, 0, 8, 8, 0 };

				// search outward from the tapped point for a reachable tile
				int found = 0;
				for (int i = 0; i < 10 && found == 0; i++) {
					int j = 0;
					while (j < 8) {
						int px = tx + steps[j++] * i;
						int py = ty + steps[j++] * i;
						// Bounds are checked on 16-pixel cells and walkability on 8-pixel cells.
						if (terrain.isInside(px >> 4, py >> 4) && terrain.isFree(px >> 3, py >> 3)) {
							found = 1;
							this.moving = this.moveTo((short) px, (short) py,
									0, sightRange);
							break;
						}
					}
				}
				if (this.moving) {
					Viewport view;
					(view = new Viewport()).play((short) 107, null, false,
							(short) tx, (short) ty,
							(int) (MenuScreen.clockMillis & 0xfffffffL), 0);
					MenuScreen.cameraView.addEffect(view);
				}
			} else if (!GameCanvas.isKeyHeld(188416) && !this.moving)
				this.applyState((byte) (facing & 7), (short) 0);
		} else if (!GameCanvas.isKeyHeld(188416) && !this.moving)
			this.applyState((byte) (facing & 7), (short) 0);
		// Auto mode steps the path at most once per fetchTimeout, and only when the target is a
		// highlighted, stateFlags-4, non-kind-1 actor or when some pending target is highlighted.
		if (autoMode
				&& MenuScreen.clockMillis
						- this.lastSendTime > TextUtil.fetchTimeout) {
			Actor target = null;
			if (currentTarget != 0)
				target = MenuScreen.cameraView.findSpriteById(this.currentTarget);
			boolean z;
			if (target == null || !target.highlighted
					|| (target.stateFlags & 4) == 0
					|| target.kind == 1) {
				z = this.hasAutoTarget();
			} else
				z = true;
			if (z) {
				this.lastSendTime = MenuScreen.clockMillis;
				stepPath();
			}
		}
		Actor target;
		if (GameCanvas.isKeyPressed(65536)
				&& this.currentTarget >= 0
				&& this.currentTarget != this.id
				&& (target = MenuScreen.cameraView.findSpriteById(this.currentTarget)) != null) {
			// An attackable target starts the shortcut cycle; anything else gets the base skill.
			if ((target.stateFlags & 4) != 0
					&& target.kind != 1) {
				this.cyclePos = 0;
				this.targetPending = true;
			} else
				this.nextSkill = findAction(baseSkillId, (byte) 1);
		}
		// Advances the row and skips one more if the new row's middle slots 1-7 are all empty (row
		// 0 is never skipped); with three rows, row 0 goes to 1, or to 2 if row 1 is empty.
		if (GameCanvas.isKeyPressed(512)) {
			rowIndex = (byte) ((rowIndex + 1) % rowCount);
			int free = 1;
			for (int i = 1; i < slotsPerRow - 1; i++) {
				SelectionCursor cursor;
				if ((cursor = shortcuts[i + slotsPerRow * rowIndex]) != null) {
					free = 0;
					break;
				}
			}
			if (free != 0 && rowIndex != 0)
				rowIndex = (byte) ((rowIndex + 1) % rowCount);
		}
		if (GameCanvas.isKeyPressed(2) && MenuScreen.running) {
			world.pushScreenTimed(1112, 1100);
			world.pendingSave = false;
			alertShown = false;
		} else if (GameCanvas.isKeyPressed(66044) && GameCanvas.isInputEnabled()) {
			pendingAction = GameCanvas.pressedKeys;
			int slotIdx;
			if ((slotIdx = TextUtil.log2(this.pendingAction) - 1) >= 0 && slotIdx < slotsPerRow) {
				SelectionCursor cursor;
				if ((cursor = shortcuts[slotIdx + rowIndex * slotsPerRow]) != null) {
					// An item shortcut uses its last filled slot immediately and clears
					// pendingAction.
					if (cursor.mode == 2) {
						this.pendingAction = 0;
						if (cursor.slotFill > 0)
							useSlot(MenuScreen.cameraView.findSpriteById(currentTarget),
									cursor.group,
									cursor.slots[cursor.slotFill - 1]);
						return;
					}
					if (cursor.mode == 1 || cursor.mode == 3) {
						this.nextSkill = cursor.item;
						// A skill whose extraByte shares a bit with rank is refused.
						if (this.nextSkill != null && (this.nextSkill.extraByte & this.rank) != 0) {
							this.nextSkill = null;
							return;
						}
					} else if (cursor.mode == 4)
						MenuScreen.network.buildBytePacket(1737, (byte) cursor.index);
					else if (cursor.mode == 5) {
						if (cursor.index == 101)
							toggleTrade();
					} else
						this.pendingAction = 0;
					return;
				}

				this.pendingAction = 0;
			}
		}
	}

	/**
	 * The current waypoint acts only while its frameIndex equals world.posX. Flag 2 takes the zone
	 * whose count equals timeout; flag 1 takes the entity with that key.
	 */
	public final void updateHeaders() {
		if (headerPending && headerIndex < headerList.size) {
			Header header;
			if ((header = (Header) headerList.items[headerIndex]).frameIndex == world.posX) {
				short s = 0, s1 = 0;
				if (header.flags == 2) {
					for (int i = 0; i < MenuScreen.mapData.zoneCount; i++)
						if (MenuScreen.mapData.zones[i].count == header.timeout) {
							s = (short) MenuScreen.mapData.zones[i].priority;
							s1 = (short) MenuScreen.mapData.zones[i].depth;
							break;
						}
				} else {
					Sorter point;
					if (header.flags == 1
							&& (point = MenuScreen.mapData.findEntityByKey(header.timeout)) != null) {
						s = point.x;
						s1 = point.y;
					}
				}
				// Starts a move only when idle and the point is non-zero; the last waypoint stops
				// 30 short, and the index advances only when a move began.
				if (headerList.size != 0 && !this.moving
						&& (s != 0 || s1 != 0)) {
					if (headerIndex == headerList.size - 1) {
						this.moving = this.moveTo(s, s1,
								30, 0);
					} else
						this.moving = this.moveTo(s, s1, 0,
								0);
					headerIndex++;
				}
			}
		} else
			clearHeaders();
	}

	public final void clearHeaders() {
		this.headerPending = false;
		this.headerIndex = 0;
		this.headerList.clear();
	}

	/**
	 * Steps through cycleOrder at most once around from cyclePos, skipping zeros and empty
	 * shortcuts. It takes the first skill the player still owns in list one or three that canCast
	 * accepts (2 only when not elite) and that rank does not block.
	 */
	public final void chooseTarget(Actor actor) {
		if (cycleOrder != null) {
			for (int i = 0; i < cycleOrder.length; i++)
				if (cycleOrder[cyclePos] != 0) {
					SelectionCursor cursor;
					if ((cursor = shortcuts[cycleOrder[cyclePos]]) == null)
						cyclePos = (cyclePos + 1)
								% cycleOrder.length;
					else {
						this.nextSkill = cursor.item;
						if (nextSkill != null
								&& findAction(nextSkill.ownerId, (byte) 1) == null
								&& findAction(nextSkill.ownerId, (byte) 3) == null)
							this.nextSkill = null;
						int r;
						if (this.nextSkill != null
								&& ((r = this.nextSkill
										.canCast(this, actor)) > 2 || r == 2
										&& this.isElite))
							this.nextSkill = null;
						// A usable skill stops the loop with cyclePos still on it; castSkill
						// advances cyclePos after the cast goes out.
						if (this.nextSkill != null
								&& (this.nextSkill.extraByte & this.rank) == 0)
							break;
						if (this.nextSkill != null
								&& (this.nextSkill.extraByte & this.rank) != 0)
							this.nextSkill = null;
						cyclePos = (cyclePos + 1)
								% cycleOrder.length;
					}
				} else
					cyclePos = (cyclePos + 1) % cycleOrder.length;
		}
		// The fallback is the base skill, and the action is cancelled when rank blocks it.
		if (nextSkill == null) {
			nextSkill = findAction(baseSkillId, (byte) 1);
			if ((nextSkill.extraByte & this.rank) != 0)
				cancelAction();
		}
	}

	/**
	 * Elite, boss and summon states never move; returns false when already within stopDist.
	 */
	public final boolean moveTo(short tx, short ty, int stopDist, int maxLength) {
		if (!isElite && !isBoss && !isSummon) {
			if (stopDist >= distanceTo(tx, ty))
				return false;
			facing = directionTo(tx, ty);
			// facing keeps the direction in both bits 0-2 and 3-5.
			facing |= facing << 3;
			ObjectList path;
			if ((path = Actor.getTerrain().findPath(posX, posY, tx, ty, (short) stopDist, maxLength)) != null
					&& path.size >= 2) {
				int n = path.size;
				byte[] bs = new byte[1 + (n << 2)];
				short[] ss;
				(ss = new short[2 + (n << 1)])[0] = 7;
				ss[1] = posX;
				ss[2] = posY;
				ss[3] = (short) (((elementMask & 255) << 8) + (n - 1));
				bs[0] = (byte) n;
				TextUtil.writeInt(posX, 2, bs, 1);
				TextUtil.writeInt(posY, 2, bs, 3);
				for (int i = 1; i < n; i++) {
					short[] point;
					if ((point = (short[]) path.items[i]) != null) {
						ss[2 + (i << 1)] = point[0];
						ss[3 + (i << 1)] = point[1];
					}
				}
				appendPath(ss, TextUtil.currentTimeMillis());
				lastSendTime = MenuScreen.clockMillis;
				// Stores the gap between TextUtil.nowMillis() and the MenuScreen clock just
				// recorded, as a short.
				travelMs = (short) (int) (TextUtil.nowMillis() - lastSendTime);
				sendSegment(ss, 0);
				return true;
			}
			moving = false;
			cancelAction();
			// Callers that pass no length limit get a message, and it differs depending on whether
			// no path was found or the path was too short.
			if (maxLength <= 0) {
				if (path == null) {
					world.addMenuItem("\u6ca1\u6709\u8def\u5f84\u53ef\u5230\u8fbe\u76ee\u6807\u5904\u6216\u8005\u60a8\u5df2\u5230\u8fbe\u76ee\u6807\u5904",
							(byte) 2, 0);
				} else {
					world.addMenuItem("\u60a8\u5df2\u5230\u8fbe\u76ee\u6807\u5904", (byte) 2, 0);
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Also leaves trade mode, telling the server only if trade was on.
	 */
	public final void stopMoving() {
		idleTimer = 1000;
		cancelAction();
		if (MenuScreen.network != null && inTrade) {
			byte[] bs = MenuScreen.network.buildFlagsPacket(false, MenuScreen.cursorMode > 0);
			MenuScreen.network.storePendingRequest(0, bs[5], bs, 120000);
		}
		inTrade = false;
	}

	public final void cancelAction() {
		inPath = false;
		chained = false;
		if (currentSkill != null) {
			currentSkill.hitIndex = 0;
			currentSkill = null;
		}
		pendingAction = 0;
		nextSkill = null;
		targetPending = false;
		pendingPacket = null;
	}

	/**
	 * Returns the result of canCast, or 50 when the cast is refused before that check. A non-null
	 * bs is the 7-byte item header from useSlot and marks an item use.
	 */
	public final int castSkill(Actor actor, Skill skill, byte[] bs) {
		if (skill == null) {
			pendingPacket = null;
			return 50;
		}
		// While channeling, skills that have a direct action (extraA or extraB) are refused.
		if (inPath && (skill.extraA != 0 || skill.extraB != 0)) {
			return 50;
		}
		// Boss state needs extraFlag and summon state needs autoTarget.
		if (!skill.extraFlag && isBoss || !skill.autoTarget && isSummon) {
			cancelAction();
			return 50;
		}
		int result = skill.canCast(this, actor);
		if (actor == null) {
			actor = this;
		}
		if (result == 1) {
			actor = this;
		}
		lastActor = actor;
		// Result 2 means out of range: walk to maxRange - 10 of the target with a path limit of 4
		// * sightRange, without restarting a walk already aimed at the same actor.
		if (result == 2) {
			if (!moving) {
				moving = moveTo(actor.posX, actor.posY, skill.maxRange - 10, sightRange << 2);
				lockedTarget = actor.id;
			} else if (lockedTarget != actor.id) {
				resetPath(true);
				moving = moveTo(actor.posX, actor.posY, skill.maxRange - 10, sightRange << 2);
				lockedTarget = actor.id;
			}
		} else {
			if (actor != null && actor.id != id) {
				facing = directionTo(actor.posX, actor.posY);
				lastStateB = facing;
				facing |= facing << 3;
			} else if (result > 1) {
				pendingPacket = null;
				nextSkill = null;
				return result;
			}
			if (result == 7) {
				// Result 7 stops with a message unless an auto-repeating non-base skill is queued;
				// in that case the base skill takes its place.
				if (nextSkill == null || !autoRepeat && nextSkill.ownerId != baseSkillId || nextSkill.ownerId == baseSkillId) {
					cancelAction();
					searching = false;
					world.addMenuItem("\u5b89\u5168\u573a\u666f\uff0c\u4e0d\u80fd\u91ca\u653e\u8be5\u6280\u80fd", (byte) 2, 0);
					return result;
				}
				if (autoRepeat) {
					nextSkill = findAction(baseSkillId, (byte) 1);
				}
			}
			// Walking stops unless this is an item use whose category byte is 1.
			if (moving && (bs == null || bs[0] != 1)) {
				moving = false;
				resetPath(true);
			}
			// Result 4 is an interaction: a dialog opens talkTo, a gatherable picks the life skill
			// by lightLevel, and another highlighted actor opens screen 1133.
			if (result == 4) {
				lastSendTime = MenuScreen.clockMillis;
				MenuScreen.network.buildRouteRequest(posX, posY, facing, 0, false, false);
				cancelAction();
				GameCanvas.clearInput();
				if (actor.hasDialog()) {
					resultCode = actor.id;
					resultText = actor.name;
					resultTarget = actor;
					world.talkTo(actor);
					lockedTarget = 0;
				} else if (actor.hasAction()) {
					nextSkill = findReadAction(actor.lightLevel);
					if (nextSkill == null) {
						world.addMenuItem("\u9700\u8981\u76f8\u5e94\u7684\u751f\u6d3b\u6280\u80fd", (byte) 2, 0);
					}
				} else if (actor.highlighted && currentTarget != id) {
					resultCode = actor.id;
					resultText = actor.name;
					resultTarget = actor;
					world.pushScreenTimed(1133, 1100);
				} else {
					world.addMenuItemFull("\u8be5\u6280\u80fd\u4e0d\u53ef\u4ee5\u5bf9\u76ee\u6807\u4f7f\u7528\uff01", (byte) 42, 0, 0,
							0, 65535);
				}
			} else if (result == 5) {
				cancelAction();
				if (bs == null) {
					world.addMenuItemFull("\u8be5\u6280\u80fd\u4e0d\u53ef\u4ee5\u5bf9\u76ee\u6807\u4f7f\u7528\uff01", (byte) 42, 0, 0,
							0, 65535);
				} else {
					world.addMenuItemFull("\u8be5\u7269\u54c1\u4e0d\u53ef\u4ee5\u5bf9\u76ee\u6807\u4f7f\u7528\uff01", (byte) 42, 0, 0,
							0, 65535);
				}
			} else if (result == 3) {
				cancelAction();
				world.addMenuItemFull("MP\u4e0d\u8db3\uff01", (byte) 42, 0, 0, 0, 65535);
				// An MP shortage during a targeted cycle queues the base attack through the action
				// key.
				if (targetPending) {
					pendingAction = 65536;
					nextSkill = findAction(baseSkillId, (byte) 1);
					lastCastTime = MenuScreen.clockMillis;
					castCounter = 0;
				}
			} else if (result == 6) {
				// A skill still cooling shows a message only when not auto-repeating and the
				// cooling flag is clear.
				if (!autoRepeat && !skill.cooling) {
					if (bs == null) {
						world.addMenuItemFull("\u6280\u80fd\u8fd8\u5728\u51c6\u5907\u4e2d\uff01", (byte) 42, 0, 0, 0, 65535);
					} else {
						world.addMenuItemFull("\u7269\u54c1\u8fd8\u5728\u51c6\u5907\u4e2d\uff01", (byte) 42, 0, 0, 0, 65535);
					}
					cancelAction();
				}
			} else if (result <= 1) {
				pendingAction = 0;
				lastSendTime = MenuScreen.clockMillis;
				if (lastX != posX || lastY != posY) {
					MenuScreen.network.buildRouteRequest(posX, posY, facing, 0, false, false);
					lastX = posX;
					lastY = posY;
				}
				if (actor == null || result == 1) {
					actor = this;
				}
				if (bs == null) {
					skill.sendCast(actor);
					if (targetPending && cycleOrder != null) {
						cyclePos = (cyclePos + 1) % cycleOrder.length;
					}
					// A single-target cast at another actor without mask bits 1 and 8 keeps
					// attacking by queueing the base skill.
					if (result != 1 && skill.targetType == 1 && (skill.targetMask & 1) == 0 && (skill.targetMask & 8) == 0) {
						autoRepeat = true;
						nextSkill = findAction(baseSkillId, (byte) 1);
					} else {
						autoRepeat = false;
						nextSkill = null;
					}
				} else {
					int targetId = actor.id;
					MenuScreen.network.buildTimedPacket(2, targetId, bs);
				}
				lastCastTime = MenuScreen.clockMillis;
				castCounter = 0;
				if (skill.hasAoe) {
					if (bs == null) {
						skill.setGroupCooldown(true);
					} else {
						skill.setGroupCooldown(true);
					}
				} else {
					skill.setGroupCooldown(false);
				}
				// Plays the cast locally, as a channel when the skill has an area.
				sendCast(skill, actor, skill.hasAoe);
			} else {
				cancelAction();
			}
		}
		pendingPacket = null;
		return result;
	}

	/**
	 * Builds a type 5 record for the path queue. Channels use lists C or D by direction and set
	 * inPath, currentSkill and chained; others use A or B plus target list E, self effects F and
	 * extra effects G.
	 */
	public final void sendCast(Skill skill, Actor actor, boolean channel) {
		short[] targetIds = null;
		int n = 0;
		int stamp = (int) (MenuScreen.clockMillis & 0xfffffffL);
		byte castTime;
		short actionId;
		short[] effectIds;
		if (channel) {
			castTime = (byte) skill.aoeRange;
			if (getDirection() == 0) {
				actionId = skill.extraC;
				if (skill.listC != null) {
					n = skill.listC.length >> 2;
				}
				effectIds = new short[n];
				int i = n;
				while (--i >= 0) {
					// Lists hold 4-byte entries with the id at offset 2; listG is read from offset
					// 0.
					effectIds[i] = (short) TextUtil.readInt(skill.listC, (i << 2) + 2, 2);
				}
			} else {
				actionId = skill.extraD;
				if (skill.listD != null) {
					n = skill.listD.length >> 2;
				}
				effectIds = new short[n];
				int i = n;
				while (--i >= 0) {
					effectIds[i] = (short) TextUtil.readInt(skill.listD, (i << 2) + 2, 2);
				}
			}
			inPath = true;
			this.currentSkill = skill;
			if (skill.extraType != 0) {
				chained = true;
			}
		} else {
			castTime = 0;
			if (getDirection() == 0) {
				actionId = skill.extraA;
				if (skill.listA != null) {
					n = skill.listA.length >> 2;
				}
				effectIds = new short[n];
				int i = n;
				while (--i >= 0) {
					effectIds[i] = (short) TextUtil.readInt(skill.listA, (i << 2) + 2, 2);
				}
			} else {
				actionId = skill.extraB;
				if (skill.listB != null) {
					n = skill.listB.length >> 2;
				}
				effectIds = new short[n];
				int i = n;
				while (--i >= 0) {
					effectIds[i] = (short) TextUtil.readInt(skill.listB, (i << 2) + 2, 2);
				}
			}
			int targetCount = 0;
			if (skill.listE != null) {
				targetCount = skill.listE.length >> 2;
			}
			targetIds = new short[targetCount];
			int i = targetCount;
			while (--i >= 0) {
				targetIds[i] = (short) TextUtil.readInt(skill.listE, (i << 2) + 2, 2);
			}
			int selfCount = 0;
			if (skill.listF != null) {
				selfCount = skill.listF.length >> 2;
			}
			short[] selfIds = new short[selfCount];
			int j = selfCount;
			while (--j >= 0) {
				selfIds[j] = (short) TextUtil.readInt(skill.listF, (j << 2) + 2, 2);
			}
			if (!skill.hasAoe) {
				actor.addEffects(selfIds, 2, false, stamp, 0);
			}
			if (skill.listG != null) {
				int extraCount;
				short[] extraIds = new short[extraCount = skill.listG.length >> 2];
				int k = extraCount;
				while (--k >= 0) {
					extraIds[k] = (short) TextUtil.readInt(skill.listG, k << 2, 2);
				}
				actor.addEffects(extraIds, 2, false, stamp, 0);
			}
			if (pendingPacket == null || pendingPacket != null && skill.enabled
					&& ((skill.targetMask & 2) != 0 || (skill.targetMask & 0x10) != 0 || (skill.targetMask & 0x20) != 0)) {
				autoRepeat = true;
			}
		}
		// Layout [5, x, y, action | direction<<8, castTime<<8 | count, ids, marker 256, or 768
		// followed by actor x, y, count and target ids]. Two effects and one target give 6+2+3+1 =
		// 12 shorts.
		int size = 6 + effectIds.length;
		if (targetIds != null && targetIds.length > 0) {
			size += 3 + targetIds.length;
		}
		// Without an action id nothing is appended, though the flags above stay set.
		if (actionId == 0) {
			return;
		}
		short[] packet;
		(packet = new short[size])[0] = 5;
		packet[1] = posX;
		packet[2] = posY;
		packet[3] = (short) (actionId | facing >> 3 << 8);
		packet[4] = (short) (castTime << 8 | effectIds.length);
		System.arraycopy(effectIds, 0, packet, 5, effectIds.length);
		if (targetIds != null && targetIds.length > 0) {
			packet[5 + effectIds.length] = 768;
			int p = 6 + effectIds.length;
			packet[p++] = actor.posX;
			packet[p++] = actor.posY;
			packet[p++] = (short) targetIds.length;
			System.arraycopy(targetIds, 0, packet, p, targetIds.length);
		} else {
			packet[5 + effectIds.length] = 256;
		}
		// The timestamp is set back 500 ms plus 128 ms per queued path entry.
		int delay = 500;
		if (path != null) {
			delay = 500 + (path.length << 7);
		}
		appendPath(packet, TextUtil.currentTimeMillis() - delay);
	}

	/**
	 * Draws only while channeling: a 60x5 black bar with a fill of hitIndex * 56 / (aoeRange *
	 * 100), capped at full. With aoeRange 3 and hitIndex 150 the fill is 28 px.
	 */
	public final void drawCastBar(Graphics graphics, int cx, int cy) {
		if (!inPath) {
			return;
		}
		graphics.setColor(0);
		graphics.fillRect(cx - 30, cy, 60, 5);
		graphics.setColor(16777215);
		if (currentSkill != null && currentSkill.aoeRange != 0) {
			int progress;
			if ((progress = currentSkill.hitIndex) >= currentSkill.aoeRange * 100) {
				progress = currentSkill.aoeRange * 100;
			}
			graphics.fillRect(cx - 30 + 2, cy + 1, progress * 56 / (currentSkill.aoeRange * 100), 3);
		}
	}

	public final void useSlot(Actor actor, int category, int slot) {
		if (slot == -1) {
			return;
		}
		Item2 item;
		Skill skill = (item = itemGrid[category][slot]).skill;
		byte[] bs;
		(bs = new byte[7])[0] = (byte) category;
		bs[1] = gridTypes[category];
		bs[2] = (byte) slot;
		TextUtil.writeInt(item.uid, 4, bs, 3);
		if (actor == null) {
			castSkill(this, skill, bs);
			return;
		}
		castSkill(actor, skill, bs);
	}

	/**
	 * Restores each equipped item's marked flag from savedMark.
	 */
	public final void resetSlotFlags() {
		int length = itemSlots.length;
		while (--length >= 0) {
			if (itemSlots[length] != null)
				itemSlots[length].marked = itemSlots[length].savedMark;
		}
	}

	public final void resetAllSlotFlags() {
		resetSlotFlags();
		int length = itemGrid.length;
		while (--length >= 0) {
			int length1 = itemGrid[length] == null ? 0 : itemGrid[length].length;
			while (--length1 >= 0) {
				if (itemGrid[length][length1] != null)
					itemGrid[length][length1].marked = itemGrid[length][length1].savedMark;
			}
		}
	}

	/**
	 * Zones are scanned from last to first; each has weight rectangles, with minimum corners in
	 * values1 and maximum corners in values2 as x,y pairs. Points on an edge do not count.
	 */
	public final ValueRange findRegion() {
		int n = MenuScreen.mapData.zoneCount;
		while (--n >= 0) {
			if (MenuScreen.mapData.zones[n] != null) {
				int i = MenuScreen.mapData.zones[n].weight << 1;
				while (true) {
					i -= 2;
					if (i < 0) {
						break;
					}
					if (posX > MenuScreen.mapData.zones[n].values1[i] && posX < MenuScreen.mapData.zones[n].values2[i]
							&& posY > MenuScreen.mapData.zones[n].values1[i + 1]
							&& posY < MenuScreen.mapData.zones[n].values2[i + 1]) {
						return MenuScreen.mapData.zones[n];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the last index below n that holds id, or -1.
	 */
	public static int indexOf(int id, int[] list, int n) {
		while (--n >= 0)
			if (list[n] == id)
				return n;
		return -1;
	}

	/**
	 * Logical ids below Front map directly; later ids count inward from the end. With Front 3, id
	 * 3 is recordsA[199] and id 4 is recordsA[198]. Kind 3 indexes recordsC.
	 */
	public final Record getPanel(int id, int kind) {
		if (id < 0)
			return null;
		if (kind == 1) {
			if (id < this.recordsAFront)
				return recordsA[id];
			return recordsA[this.recordsA.length - 1 - (id - this.recordsAFront)];
		}
		if (kind == 2) {
			if (id < this.recordsBFront)
				return recordsB[id];
			return recordsB[this.recordsB.length - 1 - (id - this.recordsBFront)];
		}
		return (Record) this.recordsC.items[id];
	}

	/**
	 * Returns the physical array index of the record with this amount, searching the filled front
	 * and back regions, or -1.
	 */
	public final int findPanelIndex(int id, int kind) {
		switch (kind) {
			case 1:
				int front = this.recordsAFront;
				while (--front >= 0) {
					if (id == recordsA[front].amount)
						return front;
				}

				int back = clipCapacity;
				while (--back > this.recordsABack) {
					if (id == recordsA[back].amount)
						return back;
				}
				break;

			case 2:
				int i3 = recordsBFront;
				while (--i3 >= 0) {
					if (id == recordsB[i3].amount)
						return i3;
				}

				int i4 = panelCapacity;
				while (--i4 > this.recordsBBack) {
					if (id == recordsB[i4].amount)
						return i4;
				}
				break;

			case 3:
				if (this.recordsC != null) {
					for (int i = 0; i < this.recordsC.size; i++) {
						Record record;
						if ((record = (Record) this.recordsC.items[i]).amount == id) {
							return i;
						}
					}
				}
				break;

			default:
				break;
		}
		return -1;
	}

	/**
	 * An amount already present is ignored, as is a full store. Locked records are
	 * insertion-sorted into the front region and others into the back, so both regions rise moving
	 * away from the ends. Kind 3 is not added here.
	 */
	public final void addPanel(Record record, int kind) {
		int idx;
		if ((idx = findPanelIndex(record.amount, kind)) != -1)
			return;
		switch (kind) {
			case 1:
				if (this.recordsAFront > this.recordsABack)
					return;
				if (record.locked) {
					int front;
					for (front = this.recordsAFront; front > 0
							&& recordsA[front - 1].amount > record.amount; front--) {
						recordsA[front] = recordsA[front - 1];
					}
					recordsA[front] = record;
					this.recordsAFront++;
				} else {
					int back;
					for (back = this.recordsABack; back < clipCapacity - 1
							&& recordsA[back + 1].amount > record.amount; back++) {
						recordsA[back] = recordsA[back + 1];
					}
					recordsA[back] = record;
					this.recordsABack--;
				}
				break;

			case 2:
				if (recordsBFront > this.recordsBBack)
					return;
				if (record.locked) {
					int i2;
					for (i2 = recordsBFront; i2 > 0
							&& recordsB[i2 - 1].amount > record.amount; i2--) {
						recordsB[i2] = recordsB[i2 - 1];
					}
					recordsB[i2] = record;
					recordsBFront++;
				} else {
					int y;
					for (y = this.recordsBBack; y < panelCapacity - 1
							&& recordsB[y + 1].amount > record.amount; y++) {
						recordsB[y] = recordsB[y + 1];
					}
					recordsB[y] = record;
					this.recordsBBack--;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Closes the gap by shifting neighbours toward the removed slot and clears the freed end. For
	 * kind 3 the record leaves recordsC and null is returned.
	 */
	public final Record removePanel(int id, int kind) {
		int idx;
		if ((idx = findPanelIndex(id, kind)) == -1)
			return null;

		Record removed = null;
		switch (kind) {
			case 1:
				removed = this.recordsA[idx];
				if (idx < this.recordsAFront) {
					this.recordsAFront--;
					while (idx < this.recordsAFront) {
						this.recordsA[idx] = this.recordsA[idx + 1];
						idx++;
					}
				} else if (idx > this.recordsABack) {
					this.recordsABack++;
					while (idx > this.recordsABack) {
						this.recordsA[idx] = this.recordsA[idx - 1];
						idx--;
					}
				}
				this.recordsA[idx] = null;
				break;
			case 2:
				removed = this.recordsB[idx];
				if (idx < this.recordsBFront) {
					this.recordsBFront--;
					while (idx < this.recordsBFront) {
						this.recordsB[idx] = this.recordsB[idx + 1];
						idx++;
					}
				} else if (idx > this.recordsBBack) {
					this.recordsBBack++;
					while (idx > this.recordsBBack) {
						this.recordsB[idx] = this.recordsB[idx - 1];
						idx--;
					}
				}
				this.recordsB[idx] = null;
				break;
			case 3: {
				this.recordsC.removeAt(idx);
				break;
			}
			default:
				break;
		}
		return removed;
	}

	/**
	 * Returns the last index of a quest with this id, or -1.
	 */
	public final int findModifierIndex(int id) {
		int n = questInfos.size;
		while (--n >= 0) {
			if (((Quest) questInfos.items[n]).id == id) {
				return n;
			}
		}
		return -1;
	}

	public final void removeModifier(int id) {
		int idx;
		if ((idx = findModifierIndex(id)) == -1)
			return;
		questInfos.removeAt(idx);
	}

	/**
	 * Finds the last non-null quest with this id in skipList and removes it; nothing happens if
	 * none matches.
	 */
	public final void removeSkip(int id) {
		int target = id;
		int pos;
		found: {
			search: {
				if (skipList != null) {
					int n = this.skipList.size;
					Quest info;
					do {
						if (--n < 0)
							break search;
					} while ((info = (Quest) this.skipList.items[n]) == null || info.id != target);
					pos = n;
					break found;
				}
			}
			pos = -1;
		}
		int at = pos;
		if (pos == -1)
			return;
		skipList.removeAt(at);
	}

	/**
	 * Matches items by uid; group -1 searches every row, rows are taken last to first, and each
	 * row is scanned upward.
	 */
	public final Item2 findSlotByType(int type, int group) {
		int length = itemGrid.length;
		while (--length >= 0) {
			if (length == group || group == -1) {
				for (int i = 0; i < gridSizes[length]; i++) {
					if (itemGrid[length] != null && itemGrid[length][i] != null
							&& itemGrid[length][i].uid == type)
						return itemGrid[length][i];
				}
			}
		}
		return null;
	}

	/**
	 * Searches lists one, two, then three, and returns the first skill in the group.
	 */
	public final Skill findActionByGroup(int group) {
		ObjectList[] lists;
		int length = (lists = new ObjectList[] {
				typeThreeSkills,
				typeTwoSkills, typeOneSkills }).length;
		while (--length >= 0) {
			int n = lists[length].size;
			while (--n >= 0) {
				Skill sk = (Skill) lists[length].items[n];
				if (group == sk.group)
					return sk;
			}
		}
		return null;
	}

	/**
	 * Looks up a skill by ownerId in the list the kind names; kinds other than 1, 2, 3 and 10 give
	 * null.
	 */
	public final Skill findAction(int id, byte kind) {
		ObjectList list = null;
		if (kind == 1)
			list = typeOneSkills;
		else if (kind == 2)
			list = typeTwoSkills;
		else if (kind == 3)
			list = typeThreeSkills;
		else if (kind == 10)
			list = typeTenSkills;
		if (list == null)
			return null;
		int n = list.size;
		while (--n >= 0) {
			Skill sk = (Skill) list.items[n];
			if (id == sk.ownerId)
				return sk;
		}
		return null;
	}

	/**
	 * Looks up a skill in list two by extraType.
	 */
	public final Skill findReadAction(byte kind) {
		int n = typeTwoSkills.size;
		while (--n >= 0) {
			Skill sk = (Skill) typeTwoSkills.items[n];
			if (kind == sk.extraType)
				return sk;
		}
		return null;
	}

	/**
	 * Returns the last slot whose cursor index matches, or 0 when none does.
	 */
	private int findGroupIndex(int id) {
		if (shortcuts != null) {
			int length = shortcuts.length;
			while (--length >= 0)
				if (shortcuts[length] != null && shortcuts[length].index == id)
					return length;
		}
		return 0;
	}

	public final Skill findActionAny(int id) {
		Skill sk;
		if ((sk = findAction(id, (byte) 1)) == null)
			sk = findAction(id, (byte) 10);
		if (sk == null)
			sk = findAction(id, (byte) 2);
		if (sk == null)
			sk = findAction(id, (byte) 3);
		return sk;
	}

	/**
	 * Removes every skill of the group from all four lists, scanning backward so removeAt does not
	 * skip entries.
	 */
	public final void removeActionsById(int id, boolean flag) {
		ObjectList[] lists;
		int length = (lists = new ObjectList[]{this.typeTenSkills, this.typeThreeSkills, this.typeOneSkills, this.typeTwoSkills}).length;
		while (--length >= 0) {
			int n = lists[length].size;
			while (--n >= 0) {
				Skill sk;
				if ((sk = (Skill) lists[length].items[n]).group == id) {
					lists[length].removeAt(n);
				}
			}
		}
	}

	/**
	 * Searches only the first buffCount entries.
	 */
	public final Equipment findQuest(int id) {
		if (quests != null) {
			int count = this.buffCount;
			while (--count >= 0)
				if (quests[count] != null && quests[count].id == id)
					return quests[count];
		}
		return null;
	}

	/**
	 * Shifts the later entries down over the match and lowers buffCount.
	 */
	public final void removeQuest(int id) {
		if (quests != null) {
			int length = quests.length;
			while (--length >= 0)
				if (quests[length] != null && quests[length].id == id) {
					while (length < this.buffCount - 1)
						quests[length] = quests[++length];
					this.buffCount--;
					return;
				}
		}
	}

	public final RecordHeader findClassEntry(int id) {
		if (classEntries != null) {
			int length = classEntries.length;
			while (--length >= 0) {
				if (classEntries[length].size == id)
					return classEntries[length];
			}
		}
		return null;
	}

	public final boolean isBusy() {
		return state != 0;
	}

	public final void stopSearching() {
		searching = false;
	}

	/**
	 * Clears the target, the interaction result and the search in one step.
	 */
	public final void clearTarget() {
		currentTarget = -1;
		resultCode = 0;
		resultText = "";
		resultTarget = null;
		searching = false;
	}

	/**
	 * Cancels movement, targeting, auto mode and trade, then clears the path.
	 */
	public final void resetAll() {
		moving = false;
		clearTarget();
		autoMode = false;
		chained = false;
		nextSkill = null;
		stopMoving();
		resetPath(true);
	}

	/**
	 * Sums the counts of every grid item sharing this item's uid; the equipped slots are not
	 * counted.
	 */
	public final int countItem(Item2 item) {
		int total = 0;
		for (int i = 0; i < itemGrid.length; i++) {
			for (int j = 0; itemGrid[i] != null && j < itemGrid[i].length; j++) {
				if (itemGrid[i][j] != null && itemGrid[i][j].uid == item.uid) {
					total += itemGrid[i][j].count;
				}
			}
		}
		return total;
	}

	// Auction lists (ItemSlots) and, per list, the id of the page request still awaiting its
	// reply; -1 means none is pending.
	public ItemSlots auction;
	public byte[] requestIds = {-1, -1, -1};

	/**
	 * The item set the player is wearing, as sent in 1923 (set id, level, bonus sections).
	 */
	public Chunk setBonus;

	/**
	 * The scene zone the player stands in, as findRegion gives it. Refreshed after a teleport (1650)
	 * and on entering a map (1503); the world loop looks the zone up with findRegion each frame.
	 */
	public ValueRange region;
	/** Set by 1517 while the server counts the player in a fight. */
	public boolean inCombat;
	/**
	 * Attribute points: freePoints is the number the player may still spend, pointsLeft what is left
	 * of it while the attribute page is being edited, and pendingPoints the points put on each
	 * attribute so far (sent with 1888).
	 */
	public int freePoints;
	public int pointsLeft;
	public int[] pendingPoints;
	/** Kind of the actor last talked to (talkTo). */
	public byte talkType;
	/** Free teleports left; with none left and a level under the cap the travel choices swap. */
	public int teleportCount;
	/** Id of the companion actor shown in the second status panel; below 0 for none. */
	public int companionId;
	/** On/off state (1 off, 2 on) shown on, and sent by, menu action 310 (1685). */
	public byte toggleState;
	/** Kill statistics and office rank shown on the character page and the inspect page. */
	public int killCount;
	public int killedCount;
	public int officialRank;
	/** Status icons of the game screen: PK value above 0 and the flag icon. */
	public int pkValue;
	public boolean flagged;
	/** Equipment slot of the weapon, whose low durability raises a warning icon. */
	public int weaponSlot = 4;
	/** Set once the first combat target has been picked after entering the world. */
	public boolean targetLocked;

	/** Full repair of every equipped item (1603 kind 3). */
	public final void resetEquipmentDurability() {
		int length = itemSlots.length;
		while (--length >= 0) {
			if (itemSlots[length] != null)
				itemSlots[length].durability = itemSlots[length].maxDurability;
		}
	}

	/** Full repair of every item in the first bag row (1603 kind 4; kinds 2 and 6 address that row). */
	public final void resetBagDurability() {
		int length = itemGrid[0] == null ? 0 : itemGrid[0].length;
		while (--length >= 0) {
			if (itemGrid[0][length] != null)
				itemGrid[0][length].durability = itemGrid[0][length].maxDurability;
		}
	}

	/**
	 * Puts the camera on the player at once, the way the world loop does every frame: 20 pixels
	 * above the feet, kept inside the map.
	 */
	public final void centerCamera() {
		// With posX 500 and centerX 120, x is 380; on a 600-pixel map with a 240-pixel screen it
		// is capped at 360. The floor of 0 then also holds on maps smaller than the screen.
		int x = posX - MenuScreen.centerX;
		int y = posY - 20 - MenuScreen.centerY;
		if (MenuScreen.mapData != null) {
			if (x > MenuScreen.mapData.mapPixelWidth - MenuScreen.screenWidth)
				x = MenuScreen.mapData.mapPixelWidth - MenuScreen.screenWidth;
			if (y > MenuScreen.mapData.mapPixelHeight - ImageSet.clipHeight)
				y = MenuScreen.mapData.mapPixelHeight - ImageSet.clipHeight;
		}
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		MenuScreen.cameraX = (short) x;
		MenuScreen.cameraY = (short) y;
	}
}
