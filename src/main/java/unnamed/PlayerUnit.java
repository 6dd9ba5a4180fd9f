/*
 * Holds the player unit's stats, skills, shortcut bars, inventory, storage, equipment, quests,
 * markers and targeting, and drives them each frame. Server data arrives through the read methods,
 * which parse little-endian byte buffers with ByteReader and either return the bytes consumed or
 * move a local offset, so callers can chain sections. readProfile handles several sections chosen
 * by a flag byte, and those sections must appear in the buffer in a fixed order. updateAI turns
 * key and touch input into targeting, movement through moveTo, and skill or item use through
 * useSkill, which builds action packets in sendSkill and queues them with queueMove. Much state is
 * shared with Game, Game.gameData and World, and fields such as targetId, selectedSkill, autoCast
 * and autoSlotIndex carry decisions from one call to the next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerUnit extends Actor
{
  /**
   * Set to Game.now whenever useSkill fires a skill or falls back to the basic skill after a
   * failed check.
   */
  public long lastActionTime;
  /**
   * stopAuto puts this back to 1000.
   */
  public int idleTicks = 1000;
  public int pathStep;
  public int positionHash;
  /**
   * Node budget for path searches started by touch. Chasing a target in useSkill passes four times
   * this, 1800.
   */
  public static int pathSearchLimit = 450;
  public static byte autoSlotCount = 5;
  /**
   * The shortcuts array holds barCount bars of barSize slots each. Slot s of bar b sits at index s
   * + b * barSize, so slot 3 of bar 2 is index 21.
   */
  public static byte barSize = 9;
  public static byte barCount = 3;
  /**
   * Both marker arrays are allocated at these sizes when the instance is built, so changing a
   * capacity later does not resize existing arrays.
   */
  public static int markerCapacity = 200;
  public static int otherMarkerCapacity = 200;
  public static final String[] categoryLabels = {
    "[Chính]", "[Hỗ trợ]", "[Mỹ]", "[Trích dẫn]", "[Đăng]", "[Đăng]", "[Sửa đổi]", "[War]", "[Dart]", "[Trợ giúp]", "[Đo]", "[Nhẫn]", "[Nhật Bản]"
  };
  /**
   * Only the two-argument constructor sets this, and addQuest, readQuests, updateUpgrades,
   * refreshItems and the dialog paths all dereference it.
   */
  public Game game = null;
  private byte defaultSpeed = 45;
  /**
   * Position last reported by useSkill. moveTo sets lastSentX to -1 so that the next successful
   * skill use reports the position again.
   */
  private short lastSentX;
  private short lastSentY;
  protected byte moveState;
  /**
   * Mirrored into extraValues under key 0 by setStat and readCurrency, so both views stay equal.
   */
  public int currency;
  public long experience;
  public long experienceCap;
  private int attributePoints;
  private int skillPoints;
  public int groupId;
  public Equipment[] equipment;
  /**
   * Number of leading entries of equipment that are in use. removeEquipment shifts later entries
   * down and decrements it.
   */
  public byte equipmentCount;
  public byte selectedIndex = -1;
  public LevelTracker[] levelTrackers;
  public byte trackerCount;
  public short[] shortcutIds = new short[3];
  public short[] pendingIds;
  public int ownGroupId;
  public int[] groupFlags;
  public StatusRecord primaryStatus;
  public StatusRecord secondaryStatus;
  public boolean castLocked;
  public boolean autoAttack;
  /**
   * Integer actor ids that updateAutoTarget, pickAutoTarget and hasPlayerTarget choose targets
   * from.
   */
  public ObjectList targetIds = new ObjectList();
  public int basicSkillId;
  /**
   * readProfile puts category 1 skills here, category 2 skills in itemSkills with one entry per
   * itemId, and category 3 skills in passiveSkills. extraSkills is only read and searched in this
   * class.
   */
  public ObjectList activeSkills = new ObjectList();
  public ObjectList itemSkills = new ObjectList();
  public ObjectList passiveSkills = new ObjectList();
  public ObjectList extraSkills = new ObjectList();
  public RecordHeader[] recordHeaders;
  /**
   * readProfile appends to this list and does not clear it. findSlot searches it by code.
   */
  public ObjectList slotRecords = new ObjectList();
  Route route;
  /**
   * Indexed by equip position. readEquipped and readEquippedDetails clamp incoming positions to
   * the last index, 15.
   */
  public EquipItem[] equippedEquipment = new EquipItem[16];
  public byte equipmentVersion;
  /**
   * One array per item category. The length-1 placeholders are replaced by arrays sized from the
   * packet in readInventory.
   */
  public EquipItem[][] inventory = new EquipItem[GameStrings.itemCategories.length][1];
  /**
   * Bounds the per-category loops in refreshItems and findItem, so it must never exceed the length
   * of the matching inventory array.
   */
  public int[] inventorySizes = { 1, 1, 1, 1, 1 };
  public int maxInventorySize = 1;
  public int[] storageSizes;
  /**
   * Per-category versions from the server. useItem copies the matching one into each item-use
   * request.
   */
  public byte[] inventoryVersions = new byte[GameStrings.itemCategories.length];
  /**
   * Allocated together with storageSizes and equippedItemLevels on the first storage packet that
   * readInventory receives.
   */
  public EquipItem[][] storage;
  public long endPtl;
  public byte[] equippedItemLevels;
  public int visibleRows = 8;
  public byte selectedCategory = -1;
  public ObjectList questList = new ObjectList();
  public ObjectList specialItems;
  public byte upgradeCount;
  public ObjectList upgradeSlots;
  public ObjectList finishedQuests = new ObjectList();
  /**
   * Route filled by readSlots and consumed one entry at a time by followWaypoints from
   * waypointIndex.
   */
  private ObjectList waypoints = new ObjectList();
  private int waypointIndex;
  public String[] noteTitles;
  public String[] noteAuthors;
  public String[] noteBodies;
  /**
   * Actor ids that target searches must skip. Entries fill from the end of the array toward index
   * 0, 0 marks a free entry, and null means the list is empty.
   */
  private int[] skippedTargets;
  /**
   * Current target actor id. 0 and -1 both mean no target, and the unit's own id means it targets
   * itself.
   */
  public int targetId;
  public Actor interactTarget;
  public int interactId;
  public String interactName = "";
  public int[] counters = new int[5];
  public int honor;
  public int reputation;
  public String titleName = "Không";
  /**
   * Two-ended sorted store. The front part occupies [0, markerHead) and the back part occupies
   * (markerTail, capacity - 1]. The array is full once markerHead passes markerTail.
   */
  public Marker[] markers = new Marker[PlayerUnit.markerCapacity];
  public int markerHead;
  public int markerTail = PlayerUnit.markerCapacity - 1;
  /**
   * Same two-ended layout as markers, with its own head and tail.
   */
  public Marker[] otherMarkers = new Marker[PlayerUnit.otherMarkerCapacity];
  public int otherMarkerHead;
  public int otherMarkerTail = PlayerUnit.otherMarkerCapacity - 1;
  public ObjectList extraMarkers;
  /**
   * Centre of the area that pickAutoTarget searches when auto mode is on. toggleAutoMode records
   * it when auto mode starts.
   */
  public short anchorX;
  public short anchorY;
  /**
   * Radius around the anchor that pickAutoTarget passes to World.findTarget.
   */
  public short autoRange = 200;
  public boolean autoMode;
  public boolean continueAttack;
  public boolean followingWaypoints;
  public boolean moving;
  /**
   * Actor currently being walked toward by useSkill. It is compared against so that a new path is
   * only requested when the chase target changes.
   */
  public int chaseTargetId;
  public int moveDelay;
  public int moveTicks;
  public boolean autoTargeting;
  public int pressedKey;
  public boolean casting;
  public Unit castingSkill;
  private long lastMoveTime;
  public Enchant[] shortcuts;
  /**
   * Index of the bar that shortcut keys act on. It is static, so every instance shares it.
   */
  public static byte activeBar;
  public int[] recentIds;
  public TeamInfo teamInfo;
  public StateInfo stateInfo;
  public boolean hasEquipWarning;
  public boolean questNotice;
  public short activeQuestCount;
  public int maxQuests;
  public int questCount;
  private int hiddenQuestCount;
  public ObjectList questions;
  /**
   * Pending amount, item, price and target. clearCounts returns pendingItem's amount to its
   * inventory slot and resets all four.
   */
  int pendingAmount;
  EquipItem pendingItem;
  int pendingPrice;
  int pendingTarget;
  Bonus[] bonuses;
  short bonusId;
  String statusText;
  String statusDetail;
  private byte lastSentAction;
  private byte lastSentDirection;
  Unit selectedSkill;
  byte[] itemUseData;
  /**
   * Each entry is a shortcut index, and 0 means the slot is empty. selectAutoSkill walks these in
   * rotation starting at autoSlotIndex.
   */
  public byte[] autoSlots;
  public boolean autoCast;
  private int autoSlotIndex;
  /**
   * Milliseconds between the lastMoveTime stamp and ByteReader.nowMillis, taken after the last
   * path was queued.
   */
  public static short moveLatency = 0;
  public Actor lastSkillTarget;

  /**
   * Linear scan that returns the first record whose code matches, or null when none matches or the
   * list is missing.
   */
  public final SlotRecord findSlot(int code)
  {
    if (this.slotRecords != null) {
      for (int i = 0; i < this.slotRecords.size; i++) {
        SlotRecord record;
        if ((record = (SlotRecord)this.slotRecords.items[i]).code == code) {
          return record;
        }
      }
    }
    return null;
  }

  /**
   * Replaces the waypoint route. After one skipped leading byte and a 2-byte count, each record
   * takes 7 bytes: a 2-byte map id in label, a 1-byte kind in textId, and a 4-byte target id in
   * code.
   */
  public final void readSlots(byte[] data, int offset)
  {
    clearWaypoints();
    offset++;
    int count = ByteReader.readLittleEndianInt(data, offset, 2);
    offset += 2;
    // Following only starts when at least one record arrives. With a count of 0 the route stays
    // cleared.
    if (count > 0) {
      this.waypointIndex = 0;
      this.followingWaypoints = true;
    }
    for (int i = 0; i < count; i++) {
      SlotRecord record;
      (record = new SlotRecord()).label = (short)ByteReader.readLittleEndianInt(data, offset, 2);
      offset += 2;
      record.textId = data[offset++];
      record.code = ByteReader.readLittleEndianInt(data, offset, 4);
      offset += 4;
      this.waypoints.add(record);
    }
  }

  /**
   * Reads count notes, each a byte-length title, a byte-length author and a 2-byte-length body,
   * all UTF-8. Returns the bytes consumed. A count of 0 keeps the previous arrays.
   */
  public final int readNames(byte[] data, int offset)
  {
    int start = offset;
    int count;
    if ((count = data[offset++] & 0xFF) > 0) {
      this.noteTitles = new String[count];
      this.noteAuthors = new String[count];
      this.noteBodies = new String[count];
      for (int k = 0; k < count; k++) {
        int length = data[offset++] & 0xFF;
        this.noteTitles[k] = ByteReader.decodeUtf8(data, offset, length);
        offset += length;
        length = data[offset++] & 0xFF;
        this.noteAuthors[k] = ByteReader.decodeUtf8(data, offset, length);
        offset += length;
        length = ByteReader.readLittleEndianInt(data, offset, 2);
        offset += 2;
        this.noteBodies[k] = ByteReader.decodeUtf8(data, offset, length);
        offset += length;
      }
    }
    return offset - start;
  }

  public final void resetState()
  {
    this.noteTitles = null;
    this.noteAuthors = null;
    this.noteBodies = null;
  }

  /**
   * Rebuilds every item shortcut (code 2) through a fresh Enchant and setRun, so it reflects the
   * current inventory while keeping its label textId. readInventory calls this after each
   * inventory update.
   */
  public final void clearLayers()
  {
    for (int i = 0; i < this.shortcuts.length; i++) {
      if (this.shortcuts[i] != null && this.shortcuts[i].code == 2) {
        int itemId = this.shortcuts[i].itemId;
        Enchant refreshed;
        (refreshed = new Enchant(this)).setRun(itemId);
        if (this.shortcuts[i] != null) {
          refreshed.textId = this.shortcuts[i].textId;
        }
        this.shortcuts[i] = refreshed;
      }
    }
  }

  /**
   * Returns true only when every shortcut slot is null, which is the state before the first
   * shortcut section arrives.
   */
  public final boolean isInputStale()
  {
    int i = this.shortcuts.length;
    while (--i >= 0) {
      if (this.shortcuts[i] != null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the list index of the question with this id, or -1. The scan runs from the end of the
   * list, so the highest index wins if ids repeat.
   */
  public final int findNextByte(int questionId)
  {
    if (this.questions != null) {
      int i = this.questions.size;
      while (--i >= 0) {
        Question question;
        if ((question = (Question)this.questions.items[i]) != null && question.id == questionId) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Questions with flag bit 0 clear count as active, so removing one also lowers activeQuestCount.
   * questCount drops for any removed question.
   */
  public final boolean removeQuest(int questionId)
  {
    if (this.questions == null) return false;
    int i = this.questions.size;
    while (--i >= 0) {
      Question question;
      if ((question = (Question)this.questions.items[i]) != null && question.id == questionId) {
        if ((question.flags & 1) == 0) {
          this.activeQuestCount--;
        }
        this.questCount--;
        this.questions.removeAt(i);
        return true;
      }
    }
    return false;
  }

  /**
   * Clears the answer state of every question but keeps the questions themselves.
   */
  public final void resetQuests()
  {
    if (this.questions == null) return;
    int i = this.questions.size;
    while (--i >= 0) {
      Question question;
      if ((question = (Question)this.questions.items[i]) != null) {
        question.answer = null;
        question.answerIndex = 0;
        question.answerText = null;
        question.answered = false;
      }
    }
  }

  /**
   * New questions go to the front. When screen 1138 in mode 1 has a cursor, the cursor moves down
   * one so it stays on the same entry, and it is then capped at the list size.
   */
  public final void addQuest(Question question)
  {
    if (this.questions == null) this.questions = new ObjectList();
    this.questions.insert(question, 0);
    this.questCount++;
    if (Game.activeScreen.id == 1138 && Game.screenMode == 1 && this.game.questCursor >= 0) {
      this.game.questCursor++;
    }
    if (this.game.questCursor >= this.questions.size) this.game.questCursor = this.questions.size;
  }

  /**
   * The header gives the maximum, the visible count and the hidden count. questCount +
   * hiddenQuestCount entries follow, each deserialized in three passes (0, 1, 2) that must stay in
   * this order.
   */
  public final void readQuests(byte[] data, int offset)
  {
    this.questions = new ObjectList();
    this.maxQuests = data[offset++] & 0xFF;
    this.questCount = data[offset++] & 0xFF;
    this.hiddenQuestCount = data[offset++] & 0xFF;
    this.activeQuestCount = 0;
    for (int i = 0; i < this.questCount + this.hiddenQuestCount; i++) {
      Question question = new Question();
      offset += question.deserialize(data, offset, 0);
      offset += question.deserialize(data, offset, 1);
      offset += question.deserialize(data, offset, 2);
      if ((question.flags & 1) == 0) this.activeQuestCount++;
      // Inserting at index 0 stores the questions in reverse of their packet order.
      this.questions.insert(question, 0);
    }
    // The notice is raised only if none is pending and at least one question has flag bit 0 clear.
    if (!this.game.hasNotice && this.activeQuestCount > 0) {
      this.questNotice = true;
      this.game.hasNotice = true;
      this.game.noticeTime = Game.now;
    }
  }

  /**
   * pendingItem.category is one-based, so category 1 maps to inventory[0]. Its amount goes back to
   * the slot it came from, and the slot is unlocked.
   */
  public final void clearCounts()
  {
    if (this.pendingItem != null) {
      int category = this.pendingItem.category - 1;
      int slot = this.pendingItem.slot;
      this.inventory[category][slot].amount += this.pendingItem.amount;
      this.inventory[category][slot].locked = false;
      this.pendingItem = null;
    }
    this.pendingAmount = 0;
    this.pendingPrice = 0;
    this.pendingTarget = 0;
  }

  // packs the current position into a single int
  public final int computePositionHash()
  {
    // The + binds before &, so the low 12 bits are (posX + posY) & 0xFFF. For x=100, y=50: 150 is
    // 0x96, (50 & 0xF) << 12 is 0x2000, (100 ^ 50) << 16 is 86 << 16, giving 0x562096.
    return this.posX + this.posY & 0xFFF | (this.posX - this.posY & 0xF) << 12 | (this.posX ^ this.posY) << 16;
  }

  PlayerUnit(int actorId, Game owner)
  {
    this(actorId);
    this.game = owner;
    this.positionHash = computePositionHash();
    // Number of list rows that fit on screen, for example (320 - 40) / 25 = 11 on a 320-pixel-high
    // screen.
    this.visibleRows = (Game.screenHeight - 40) / 25;
  }

  PlayerUnit(int actorId)
  {
    super(null, actorId, (short)-1, (short)-1, (byte)18, (byte)0, (byte)0, (byte)0);
    new ObjectList();
    // barSize * barCount entries, 27 with the current sizes.
    this.shortcuts = new Enchant[barSize * barCount];
    this.recentIds = new int[] { -1, -1, -1 };
    this.maxQuests = 20;
    this.lastSentAction = 0;
    this.lastSentDirection = 0;
    this.selectedSkill = null;
    this.itemUseData = new byte[7];
    this.autoSlots = new byte[5];
    this.autoCast = false;
    this.autoSlotIndex = 0;
    this.lastSkillTarget = null;
    resetInputState();
    this.moveSpeed = (short)this.defaultSpeed;
    this.highlighted = true;
    this.moveState = 0;
  }

  /**
   * With relative set, value is added to the current getStat value first, so ids that only the
   * superclass knows still work. Ids 192, 193, 197, 200 and 201 are stored here and override the
   * superclass.
   */
  public final void setStat(int statId, long value, boolean relative)
  {
    resetInputState();
    if (relative) {
      value += getStat(statId);
    }
    switch (statId)
    {
    // Id 188 stores groupId here and never reaches super.setStat. Matching the shared own group id
    // also zeroes every shared group flag.
    case 188:
      this.groupId = (int)value;
      if (this.groupId == Game.gameData.ownGroupId) {
        for (int i = 0; Game.gameData.groupFlags != null && i < Game.gameData.groupFlags.length; i++) {
          Game.gameData.groupFlags[i] = 0;
        }
        return;
      }
      break;
    case 192:
      this.attributePoints = (int)value;
      return;
    case 193:
      this.skillPoints = (int)value;
      return;
    case 197:
      this.experience = value;
      return;
    case 200:
      this.currency = (int)value;
      this.extraValues.put(new Integer(0), new Integer(this.currency));
      return;
    case 201:
      this.experienceCap = value;
      return;
    default:
      super.setStat(statId, value, false);
      break;
    }
  }

  /**
   * Mirror of setStat for the ids stored locally, which lets relative updates read the right
   * source.
   */
  public final long getStat(int statId)
  {
    switch (statId) {
    case 192:
      return this.attributePoints;
    case 193:
      return this.skillPoints;
    case 197:
      return this.experience;
    case 200:
      return this.currency;
    case 201:
      return this.experienceCap;
    default:
      return super.getStat(statId);
    }
  }

  /**
   * Reads a 1-byte key, a 4-byte amount and a 4-byte gain. Key 0 also updates currency. A positive
   * gain shows a formatted dialog that carries the key and the gain.
   */
  public final void readCurrency(byte[] data, int offset)
  {
    byte key = data[offset++];
    int amount = ByteReader.readLittleEndianInt(data, offset, 4);
    offset += 4;
    int gained = ByteReader.readLittleEndianInt(data, offset, 4);
    if (key == 0) this.currency = amount;
    this.extraValues.put(new Integer(key), new Integer(amount));
    if (gained > 0)
      this.game.showDialog("%G(" + key + "," + gained + ")", (byte)37, 0);
  }

  /**
   * Parses the sections chosen by mask, or by a flag byte read from data when mask is -1. Sections
   * are read in the order 0x1, 0x20, 0x2, 0x4, 0x8, 0x10, 0x40 regardless of bit value, so the
   * sender must write them in that order. Returns the bytes consumed.
   */
  public final int readProfile(byte[] data, int offset, byte mask)
  {
    int start = offset;
    byte flags = mask;
    if (mask == -1) flags = data[offset++];
    if ((flags & 0x1) != 0) {
      int length = data[offset++] & 0xFF;
      this.name = ByteReader.decodeUtf8(data, offset, length);
      offset += length;
      this.sex = data[offset++];
      length = data[offset++] & 0xFF;
      this.title = ByteReader.decodeUtf8(data, offset, length);
      offset += length;
      this.faction = data[offset++];
      this.experience = ByteReader.readLittleEndianLong(data, offset, 8);
      offset += 8;
      this.experienceCap = ByteReader.readLittleEndianLong(data, offset, 8);
      offset += 8;
      this.health = ByteReader.readLittleEndianInt(data, offset, 4);
      offset += 4;
      this.energy = ByteReader.readLittleEndianInt(data, offset, 4);
      offset += 4;
      this.autoAttack = data[offset++] != 0;
      // Four bytes after the auto-attack flag are skipped without being stored.
      offset += 4;
      this.stance = data[offset++];
      setStance(this.stance);
      // Each record index entry advances by the length that readRecordIndex reports.
      for (int n = data[offset++] & 0xFF; n > 0; n--) {
        offset += readRecordIndex(data, offset);
      }
    }

    if ((flags & 0x20) != 0) {
      offset += readFormation(data, offset);
    }
    // Cooldown section. Any cast in progress is dropped and every known skill's cooldown is reset
    // before the stamped cooldowns from the packet are applied again.
    if ((flags & 0x2) != 0) {
      long now = ByteReader.currentTimeMillis();
      Game.gameData.casting = false;
      Game.gameData.castLocked = false;
      if (Game.gameData.castingSkill != null) {
        Game.gameData.castingSkill.castProgress = 0;
        Game.gameData.castingSkill = null;
      }
      ObjectList[] lists = { this.extraSkills, this.passiveSkills, this.activeSkills, this.itemSkills };
      int listIndex = lists.length;
      while (--listIndex >= 0) {
        int i = lists[listIndex].size;
        while (--i >= 0) {
          Unit skill;
          if ((skill = (Unit)lists[listIndex].items[i]) != null) {
            skill.cooldown = 0;
            skill.cooldownStart = 0;
          }
        }
      }
      // Group entries take 10 bytes: a 2-byte cooldown group and an 8-byte start time. Elapsed
      // time is now minus that stamp and is applied to every skill in the group.
      for (int n = data[offset++] & 0xFF; n > 0; n--) {
        int group = ByteReader.readLittleEndianInt(data, offset, 2);
        offset += 2;
        long stamp = ByteReader.readLittleEndianLong(data, offset, 8);
        offset += 8;
        int elapsed = (int)(now - stamp);
        ObjectList[] groupLists = { this.passiveSkills, this.itemSkills, this.activeSkills, this.extraSkills };
        int groupIndex = groupLists.length;
        while (--groupIndex >= 0) {
          int i = groupLists[groupIndex].size;
          while (--i >= 0) {
            Unit skill;
            if ((skill = (Unit)groupLists[groupIndex].items[i]) != null && skill.cooldownGroup == group) {
              skill.applyGroupCooldown(elapsed);
            }
          }
        }
      }
      // Per-skill entries take 12 bytes: a 4-byte skill id and an 8-byte stamp. Ids that
      // findAnySkill cannot resolve are read and ignored.
      for (int n = data[offset++] & 0xFF; n > 0; n--) {
        int skillId = ByteReader.readLittleEndianInt(data, offset, 4);
        offset += 4;
        long stamp = ByteReader.readLittleEndianLong(data, offset, 8);
        offset += 8;
        Unit skill;
        if ((skill = findAnySkill(skillId)) != null) skill.applyCooldown((int)(now - stamp));
      }
    }
    // Skill section. Active, item and passive lists are rebuilt, but extraSkills and the existing
    // slotRecords are kept and new records are appended.
    if ((flags & 0x4) != 0) {
      this.activeSkills.clear();
      this.itemSkills.clear();
      this.passiveSkills.clear();
      this.basicSkillId = ByteReader.readLittleEndianInt(data, offset, 4);
      offset += 4;
      int recordCount = data[offset++] & 0xFF;
      for (int i = 0; i < recordCount; i++) {
        SlotRecord record = new SlotRecord();
        offset += record.parse(data, offset);
        this.slotRecords.add(record);
      }
      int skillCount = data[offset++] & 0xFF;
      for (int i = 0; i < skillCount; i++) {
        Unit skill = new Unit();
        // Each skill is parsed with part 16 and then part 1, plus part 4 when hasExtra is set.
        // Changing this order would desynchronise the offset for every later section.
        offset += skill.parse(data, offset, (byte)16);
        offset += skill.parse(data, offset, (byte)1);
        SlotRecord record;
        // Every skill group gets a slot record, created empty if missing, and the skill takes that
        // record's label as its slotIndex.
        if ((record = Game.gameData.findSlot(skill.groupId)) == null) {
          record = new SlotRecord();
          Game.gameData.slotRecords.add(record);
        }
        skill.slotIndex = (short)record.label;
        if (skill.hasExtra) {
          offset += skill.parse(data, offset, (byte)4);
        }
        // Category 2 keeps one skill per itemId, and categories 1 and 3 keep one per group. In
        // both cases a duplicate replaces the stored one only when its level is higher. Other
        // categories are dropped.
        if (skill.category != 1 && skill.category != 3) {
          if (skill.category == 2) {
            Unit existing;
            if ((existing = findItemSkill(skill.itemId)) == null) {
              this.itemSkills.add(skill);
            } else if (existing.level < skill.level) {
              this.itemSkills.removeObject(existing);
              this.itemSkills.add(skill);
            }
          }
        } else {
          Unit existing = findSkillByGroup(skill.groupId);
          ObjectList target = null;
          if (skill.category == 1) {
            target = this.activeSkills;
          } else if (skill.category == 3) {
            target = this.passiveSkills;
          }
          if (existing == null) {
            target.add(skill);
            int slot;
            // A shortcut already bound to this group is pointed at the new skill object.
            // findShortcut returns 0 for no match, so slot 0 is never refreshed here.
            if ((slot = findShortcut(skill.groupId)) != 0) this.shortcuts[slot].setSkill(skill);
          } else if (existing.level < skill.level) {
            target.removeObject(existing);
            target.add(skill);
            int slot;
            if ((slot = findShortcut(skill.groupId)) != 0) this.shortcuts[slot].setSkill(skill);
          }
        }
      }
    }
    // Item section. Each block names a source, 1 for inventory or 3 for equipped, a category, a
    // version byte stored per source, and a part mask, followed by slot entries parsed in place.
    if ((flags & 0x8) != 0) {
      for (int n = data[offset++] & 0xFF; n > 0; n--) {
        byte source = data[offset++];
        int category = data[offset++] & 0xFF;
        if (source == 1) this.inventoryVersions[category] = data[offset++];
        else this.equipmentVersion = data[offset++];
        byte part = data[offset++];
        for (int m = data[offset++] & 0xFF; m > 0; m--) {
          int slot = data[offset++] & 0xFF;
          EquipItem item = null;
          if (source == 3) {
            if (this.equippedEquipment[slot] == null) this.equippedEquipment[slot] = new EquipItem();
            item = this.equippedEquipment[slot];
          }
          if (source == 1) {
            if (this.inventory[category][slot] == null) this.inventory[category][slot] = new EquipItem();
            item = this.inventory[category][slot];
          }
          offset += item.parse(data, offset, part, slot);
        }
      }
    }
    // Shortcut section. All slots are cleared, then each entry holds a slot index and a type byte
    // whose payload size depends on the type: 1 is a 4-byte group, 2 a 4-byte item id, 3 nothing,
    // 4 one byte and 5 two bytes, each followed by a 2-byte label.
    if ((flags & 0x10) != 0) {
      for (int i = 0; i < this.shortcuts.length; i++) this.shortcuts[i] = null;
      for (int n = data[offset++] & 0xFF; n > 0; n--) {
        int slot = data[offset++] & 0xFF;
        Enchant shortcut = new Enchant(this);
        byte type = data[offset++];
        shortcut.code = type;
        if (type == 1) {
          shortcut.value = ByteReader.readLittleEndianInt(data, offset, 4);
          offset += 4;
          shortcut.textId = (short)ByteReader.readLittleEndianInt(data, offset, 2);
          offset += 2;
          shortcut.setSkill(findSkillByGroup(shortcut.value));
        }
        if (type == 2) {
          shortcut.itemId = ByteReader.readLittleEndianInt(data, offset, 4);
          offset += 4;
          shortcut.textId = (short)ByteReader.readLittleEndianInt(data, offset, 2);
          offset += 2;
          shortcut.setRun(shortcut.itemId);
        }
        if (type == 3) {
          shortcut.value = this.basicSkillId;
          shortcut.textId = (short)ByteReader.readLittleEndianInt(data, offset, 2);
          offset += 2;
          shortcut.setBasic(shortcut.value);
        }
        if (type == 4) {
          shortcut.value = data[offset++] & 0xFF;
          shortcut.textId = (short)ByteReader.readLittleEndianInt(data, offset, 2);
          shortcut.setAction(shortcut.value);
          offset += 2;
        }
        if (type == 5) {
          shortcut.value = ByteReader.readLittleEndianInt(data, offset, 2);
          offset += 2;
          shortcut.textId = (short)ByteReader.readLittleEndianInt(data, offset, 2);
          shortcut.setAction(shortcut.value);
          offset += 2;
        }
        this.shortcuts[slot] = shortcut;
      }
      // the first and ninth slot of every bar share the same fixed entries
      this.shortcuts[0] = new Enchant(this);
      // With barSize 9 and barCount 3, the two fixed code-50 entries occupy indices 0, 9, 18 and
      // 8, 17, 26, and each group of three is a single shared object.
      this.shortcuts[0].code = 50;
      this.shortcuts[0].textId = 28680;
      this.shortcuts[0 + barSize] = this.shortcuts[0];
      this.shortcuts[0 + barSize * (barCount - 1)] = this.shortcuts[0];
      this.shortcuts[8] = new Enchant(this);
      this.shortcuts[8].code = 50;
      this.shortcuts[8].textId = 28681;
      this.shortcuts[8 + barSize] = this.shortcuts[8];
      this.shortcuts[8 + barSize * (barCount - 1)] = this.shortcuts[8];
      if (this.autoSlots == null) {
        this.autoSlots = new byte[autoSlotCount];
        for (int i = 0; i < this.autoSlots.length; i++) this.autoSlots[i] = 0;
      }
    }
    // Quest section. The list is cleared, and each quest is read in place, because its 2-byte id
    // is only peeked before quest.parse consumes the whole entry.
    if ((flags & 0x40) != 0) {
      this.questList.clear();
      for (int n = data[offset++] & 0xFF; n > 0; n--) {
        int index;
        if ((index = findQuestIndex(ByteReader.readLittleEndianInt(data, offset, 2))) == -1) {
          int position = this.questList.size;
          Quest quest = new Quest(this);
          offset += quest.parse(data, offset);
          // Insertion walks back from the end while the new quest sortsAfter the previous entry,
          // so the list stays in sortsAfter order without a full sort.
          for (; position != 0 && quest.sortsAfter((Quest)this.questList.items[position - 1]); position--) {}
          this.questList.insert(quest, position);
        } else {
          Quest quest = (Quest)this.questList.items[index];
          offset += quest.parse(data, offset);
          this.questList.removeAt(index);
          int position;
          for (position = this.questList.size; position > 0 && quest.sortsAfter((Quest)this.questList.items[position - 1]); position--) {}
          this.questList.insert(quest, position);
        }
      }
    }
    return offset - start;
  }

  /**
   * Source 2 fills storage, which is allocated lazily, and any other source fills inventory. Each
   * category block replaces the whole category array with one of the size in the packet, so slots
   * missing from the packet become null.
   */
  public final int readInventory(byte[] data, int offset, int source)
  {
    int start = offset;
    int count = data[offset++] & 0xFF;
    EquipItem[][] target;
    if (source == 2) {
      if (this.storage == null) {
        this.equippedItemLevels = new byte[GameStrings.itemCategories.length];
        this.storage = new EquipItem[GameStrings.itemCategories.length][1];
        this.storageSizes = new int[this.storage.length];
      }
      target = this.storage;
    } else {
      target = this.inventory;
    }
    for (; count > 0; count--) {
      int category = data[offset++] & 0xFF;
      if (source == 1) {
        this.inventoryVersions[category] = data[offset++];
        this.inventorySizes[category] = data[offset++] & 0xFF;
        // maxInventorySize only grows, tracking the largest category size seen.
        if (this.inventorySizes[category] > this.maxInventorySize) this.maxInventorySize = this.inventorySizes[category];
        this.inventory[category] = new EquipItem[this.inventorySizes[category]];
      } else {
        this.equippedItemLevels[category] = data[offset++];
        this.storageSizes[category] = data[offset++] & 0xFF;
        this.storage[category] = new EquipItem[this.storageSizes[category]];
      }
      for (int m = data[offset++] & 0xFF; m > 0; m--) {
        int slot = data[offset++] & 0xFF;
        EquipItem item;
        // The array was just reallocated, so this lookup finds null and a new item is built for
        // every listed slot.
        if ((item = target[category][slot]) == null) item = new EquipItem();
        item.slot = slot;
        offset += item.parse(data, offset, (byte)6, slot);
        target[category][slot] = item;
      }
    }

    // Storage packets end with an 8-byte value stored in endPtl.
    if (source == 2) {
      this.endPtl = ByteReader.readLittleEndianLong(data, offset, 8);
      offset += 8;
    }
    // After an inventory update, upgrade hints and item shortcuts are recomputed so they match the
    // new contents.
    if (source == 1) {
      updateUpgrades();
      if (this.shortcuts != null) clearLayers();
    }
    return offset - start;
  }

  public final int readStorageTimestamp(byte[] data, int offset)
  {
    this.endPtl = ByteReader.readLittleEndianLong(data, offset, 8);
    return 8;
  }

  /**
   * Reads the equipment version, skips one byte, then reads entries with a position byte and a
   * part-4 record. Positions 0 to 8 except 6 and 7 also carry an appearance block, which
   * readAppearance reads without advancing before a part-1 parse consumes it.
   */
  public final int readEquipped(byte[] data, int offset)
  {
    int start = offset;
    this.equipmentVersion = data[offset++];
    offset++;
    for (int n = data[offset++] & 0xFF; n > 0; n--) {
      int slot;
      if ((slot = data[offset++] & 0xFF) >= this.equippedEquipment.length) slot = this.equippedEquipment.length - 1;
      if (this.equippedEquipment[slot] == null) {
        this.equippedEquipment[slot] = new EquipItem();
        this.equippedEquipment[slot].amount = 1;
      }
      offset += this.equippedEquipment[slot].parse(data, offset, (byte)4, (byte)slot);
      this.equippedEquipment[slot].slot = slot;
      if (slot <= 8 && slot != 6 && slot != 7) {
        readAppearance((byte)slot, data, offset);
        offset += this.equippedEquipment[slot].parse(data, offset, (byte)1, (byte)slot);
      }
    }
    return offset - start;
  }

  /**
   * Same layout as readEquipped, but each entry is parsed with part 28, plus part 32 for type 2
   * and part 64 for type 18, and is then marked detailed.
   */
  public final int readEquippedDetails(byte[] data, int offset)
  {
    int start = offset;
    this.equipmentVersion = data[offset++];
    offset++;
    for (int n = data[offset++] & 0xFF; n > 0; n--) {
      int slot;
      if ((slot = data[offset++] & 0xFF) >= this.equippedEquipment.length) slot = this.equippedEquipment.length - 1;
      if (this.equippedEquipment[slot] == null) {
        this.equippedEquipment[slot] = new EquipItem();
        this.equippedEquipment[slot].amount = 1;
      }
      offset += this.equippedEquipment[slot].parse(data, offset, (byte)28, 0);
      if (this.equippedEquipment[slot].type == 2) offset += this.equippedEquipment[slot].parse(data, offset, (byte)32, 0);
      if (this.equippedEquipment[slot].type == 18) offset += this.equippedEquipment[slot].parse(data, offset, (byte)64, 0);
      this.equippedEquipment[slot].detailed = true;
      if (slot <= 8 && slot != 6 && slot != 7) {
        readAppearance((byte)slot, data, offset);
        offset += this.equippedEquipment[slot].parse(data, offset, (byte)1, (byte)slot);
      }
      this.equippedEquipment[slot].slot = slot;
    }
    return offset - start;
  }

  /**
   * For each of the 16 equip positions, finds the category 0 inventory item that beats both the
   * equipped item and any earlier candidate. The candidates and their count are stored, and a
   * notice is raised when the sum of their item ids rises above the last recorded sum.
   */
  public final void updateUpgrades()
  {
    boolean improved = false;
    int total = 0;
    refreshItems();
    // best[p] holds the inventory slot of the current candidate for position p, or -1 when no
    // candidate has been found yet.
    byte[] best = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    this.upgradeCount = 0;
    for (int i = 0; i < this.inventory[0].length; i++) {
      EquipItem item;
      if ((item = this.inventory[0][i]) != null) {
        byte position = item.equipSlot;
        boolean better = tryUpgrade(item, position, best);
        // Items for position 11 that do not win there are also tried for position 13.
        if (position == 11 && !better) {
          tryUpgrade(item, 13, best);
        }
      }
    }
    this.upgradeSlots = new ObjectList();
    for (int i = 0; i < best.length; i++) {
      if (best[i] != -1) {
        this.upgradeCount++;
        // The sum of item ids serves as a signature for the candidate set. A higher total than
        // last time counts as improved and sets hasNotice.
        total += this.inventory[0][best[i]].itemId;
        this.upgradeSlots.add(new Integer(best[i]));
      }
    }
    if (this.upgradeCount != 0) {
      if (total > this.game.upgradeTotal) {
        improved = true;
      }
    } else {
      this.upgradeSlots = null;
    }
    this.game.upgradeTotal = total;
    this.game.hasNotice |= improved;
    if (this.game.hasNotice)
      this.game.noticeTime = Game.now;
  }

  /**
   * Compares against the equipped item while position has no candidate, otherwise against the
   * current candidate's inventory item. Returns whether item took the position.
   */
  private boolean tryUpgrade(EquipItem item, int position, byte[] best)
  {
    boolean upgraded = false;
    int slot = item.slot;
    if (best[position] == -1) {
      if (item.isBetterThan(this.equippedEquipment[position])) {
        best[position] = (byte)slot;
        upgraded = true;
      }
    } else if (item.isBetterThan(this.inventory[0][best[position]])) {
      best[position] = (byte)slot;
      upgraded = true;
    }
    return upgraded;
  }

  /**
   * Refreshes every inventory and equipped item, sets hasEquipWarning if any equipped item is
   * expired, damaged or restricted, and collects active type 1 subtype 6 items from category 2
   * onward into specialItems.
   */
  public final void refreshItems()
  {
    for (int i = 0; i < this.inventory.length; i++) {
      for (int j = 0; this.inventory[i] != null && j < this.inventorySizes[i]; j++) {
        if (this.inventory[i][j] != null) this.inventory[i][j].refresh();
      }
    }
    this.hasEquipWarning = false;
    for (int i = 0; i < this.equippedEquipment.length; i++) {
      if (this.equippedEquipment[i] != null) {
        this.equippedEquipment[i].refresh();
        if (this.equippedEquipment[i].expired || this.equippedEquipment[i].damaged || this.equippedEquipment[i].restricted) this.hasEquipWarning = true;
      }
    }
    boolean improved = false;
    int total = 0;
    this.specialItems = new ObjectList();
    for (int i = 2; i < this.inventory.length; i++) {
      for (int j = 0; this.inventory[i] != null && j < this.inventory[i].length; j++) {
        if (this.inventory[i][j] != null && this.inventory[i][j].type == 1 && this.inventory[i][j].subtype == 6
            && this.inventory[i][j].active) {
          this.specialItems.add(this.inventory[i][j]);
          total += this.inventory[i][j].itemId;
        }
      }
    }
    // noticeTime restarts whenever any special item exists, but hasNotice is only raised when the
    // item-id total exceeds the previous specialTotal.
    if (this.specialItems.size != 0) {
      if (total > this.game.specialTotal) {
        improved = true;
      }
      this.game.noticeTime = Game.now;
    }
    this.game.specialTotal = total;
    this.game.hasNotice |= improved;
  }

  /**
   * Reads up to count shortcut indices into a fresh five-entry array. Positions without data stay
   * 0, which selectAutoSkill treats as empty.
   */
  public final void readAutoSlots(byte[] data, int offset)
  {
    int count = data[offset++] & 0xFF;
    this.autoSlots = new byte[5];
    for (int i = 0; i < count; i++) this.autoSlots[i] = data[offset++];
  }

  /**
   * Each header holds type and label bytes, a byte-length UTF-8 title and text, a 2-byte value,
   * and a 2-byte-length raw payload. The payload is copied out and left null when its length is 0.
   */
  public final void readRecordHeaders(byte[] data, int offset)
  {
    int count = data[offset++] & 0xFF;
    this.recordHeaders = new RecordHeader[count];
    for (int i = 0; i < count; i++) {
      this.recordHeaders[i] = new RecordHeader();
      RecordHeader header = this.recordHeaders[i];
      int position = offset;
      header.type = data[position++];
      header.label = data[position++];
      int length = data[position++] & 0xFF;
      header.title = ByteReader.decodeUtf8(data, position, length);
      position += length;
      length = data[position++] & 0xFF;
      header.text = ByteReader.decodeUtf8(data, position, length);
      position += length;
      header.value = (short)ByteReader.readLittleEndianInt(data, position, 2);
      position += 2;
      int size = ByteReader.readLittleEndianInt(data, position, 2);
      position += 2;
      if (size > 0) {
        header.data = new byte[size];
        System.arraycopy(data, position, header.data, 0, size);
        position += size;
      }
      offset = position;
    }
  }

  /**
   * Reads a 4-byte actor id, the profile section alone, and then appearance entries. Each entry is
   * a slot byte plus 10 bytes, with 2 more for slot 8, and is skipped after readAppearance reads
   * it.
   */
  public final int readFullState(byte[] data, int offset)
  {
    int start = offset;
    this.id = ByteReader.readLittleEndianInt(data, offset, 4);
    offset += 4;
    int position = offset + readProfile(data, offset, (byte)1);
    for (int n = data[position++] & 0xFF; n > 0; n--) {
      byte slot = data[position++];
      readAppearance(slot, data, position);
      position += 10;
      if (slot == 8) position += 2;
    }
    return position - start;
  }

  public final void stopMoving(boolean clearPath)
  {
    super.stopMoving(clearPath);
    // Clearing the stored action forces the next sendStand to send even if facing and action are
    // unchanged.
    if (clearPath)
      this.lastSentAction = 0;
  }

  /**
   * Reports a standing action and facing only when either differs from what was last sent, so
   * calling it every frame does not flood the client.
   */
  private void sendStand(byte facing, short action)
  {
    if (this.lastSentAction == (byte)action && this.lastSentDirection == facing) {
      return;
    }
    this.lastSentAction = (byte)action;
    this.lastSentDirection = facing;
    // The facing goes into both 3-bit fields, so facing 5 packs to 5 | 40 = 45. The packet is type
    // 2, x, y, then packed facing in the high byte and the action's low byte.
    byte packed = (byte)(facing | facing << 3);
    short[] packet;
    (packet = new short[4])[0] = 2;
    packet[1] = this.posX;
    packet[2] = this.posY;
    packet[3] = (short)(packed << 8 | action & 0xFF);
    queueMove(packet, ByteReader.currentTimeMillis());
    this.lastMoveTime = Game.now;
    Game.gameClient.sendPosition(this.posX, this.posY, packed, action, false, false);
  }

  // remembers a target to skip on the next search, growing the list when full
  private void skipTarget(int actorId)
  {
    if (this.skippedTargets == null) this.skippedTargets = new int[10];
    int i = this.skippedTargets.length;
    // Scans from the end while entries are non-zero. A duplicate id returns early, and the loop
    // stops at the first free entry.
    while (--i >= 0 && this.skippedTargets[i] != 0) {
      if (actorId == this.skippedTargets[i]) return;
    }
    if (i >= 0) {
      this.skippedTargets[i] = actorId;
      return;
    }
    // When full, the array grows by 10 with the old entries moved to indices 10 and up, so the new
    // id goes in the last free entry, index 9.
    int[] grown = new int[this.skippedTargets.length + 10];
    System.arraycopy(this.skippedTargets, 0, grown, 10, this.skippedTargets.length);
    this.skippedTargets = grown;
    this.skippedTargets[9] = actorId;
  }

  /**
   * Picks the nearest listed actor that still exists, with highlighted actors counted 100 units
   * closer. The result is accepted only under 200, so a highlighted actor at 250 scores 150 and
   * wins, while a plain one at 250 ends auto-targeting.
   */
  public final void updateAutoTarget()
  {
    if (!this.autoTargeting) return;

    int bestDistance = 1000;
    int bestId = 0;
    int i = this.targetIds.size;
    while (--i >= 0) {
      int candidateId = ((Integer)this.targetIds.items[i]).intValue();
      Actor candidate;
      if ((candidate = World.findActor(candidateId)) != null) {
        int distance = ByteReader.approxMagnitude(candidate.posX - this.posX, candidate.posY - this.posY);
        if (candidate.highlighted) distance -= 100;
        if (distance < bestDistance) {
          bestDistance = distance;
          bestId = candidateId;
        }
      }
    }
    if (bestDistance < 200) {
      this.targetId = bestId;
      return;
    }
    this.targetId = -1;
    this.autoTargeting = false;
  }

  /**
   * Turning auto mode on anchors the search area at the current position. Turning it off cancels
   * any pending action. Either change is reported, using byte 5 of the built packet as the send
   * parameter.
   */
  public final void toggleAutoMode()
  {
    this.autoMode = !this.autoMode;
    if (this.autoMode) {
      this.anchorX = this.posX;
      this.anchorY = this.posY;
    } else {
      cancelAction();
    }
    if (Game.gameClient != null) {
      byte[] packet = Game.gameClient.buildAutoPacket(this.autoMode, Game.autoFlags > 0);
      Game.gameClient.send(0, packet[5], packet, 120000);
    }
  }

  /**
   * Prefers the first id in targetIds if that actor exists, is not dying or hidden, is targetable
   * and is within 300. Otherwise it searches from the anchor within autoRange, excluding skipped
   * targets.
   */
  public final void pickAutoTarget()
  {
    cancelAction();
    this.targetId = 0;
    int candidateId = 0;
    Actor candidate = null;
    if (this.targetIds.size > 0 && (candidateId = ((Integer)this.targetIds.items[0]).intValue()) > 0
        && ((candidate = Game.world.findActor(candidateId)) == null || candidate.dying || candidate.hidden || !candidate.targetable
            || candidate.distanceTo(this.posX, this.posY) > 300)) {
      candidate = null;
      candidateId = 0;
    }
    if (candidateId <= 0) {
      candidateId = Game.world.findTarget(this.skippedTargets, this.autoRange, this.anchorX, this.anchorY, false);
    }
    // Finding nothing empties the skip list, so the next search can consider every actor again.
    if (candidateId <= 0) {
      this.targetId = 0;
      this.skippedTargets = null;
    } else {
      if (candidate == null) {
        candidate = Game.world.findActor(candidateId);
      }
      // Only hostile actors with relation other than 1 are taken. Highlighted ones must also pass
      // isAttackable, and rejected ids are skipped on later searches.
      if (candidate != null && candidate.isHostile() && candidate.relation != 1) {
        if (!candidate.highlighted) {
          this.targetId = candidateId;
        } else if (candidate.isAttackable()) {
          this.targetId = candidateId;
        } else {
          skipTarget(candidateId);
        }
      } else {
        skipTarget(candidateId);
      }
    }
    // A new target restarts the auto skill rotation from slot 0 and enables auto casting.
    if (this.targetId != 0) {
      this.autoSlotIndex = 0;
      this.autoCast = true;
    }
  }

  /**
   * Returns true when any listed actor still exists and is highlighted. updateAI uses this as a
   * fallback reason to attack.
   */
  public final boolean hasPlayerTarget()
  {
    int i = this.targetIds.size;
    while (--i >= 0) {
      int candidateId = ((Integer)this.targetIds.items[i]).intValue();
      Actor candidate;
      if ((candidate = World.findActor(candidateId)) != null && candidate.highlighted) {
        return true;
      }
    }
    return false;
  }

  /**
   * Per-frame input handling, in this order: manual targeting when auto mode is off, direction
   * keys, touch movement, auto-attack, the attack key, bar switching, the menu key, and finally
   * shortcut keys. The menu key and shortcut handling can return early, which skips the steps
   * after them.
   */
  public final void updateAI()
  {
    this.moving = isMoving();
    if (!this.autoMode) {
      // Key 2048 cycles targets. The current target is added to the skip list and the next one
      // within 300 is found. When none is left, the unit targets itself and the skip list
      // restarts.
      if (IxviLix.Input.isPressed(2048)) {
        this.pressedKey = 0;
        this.selectedSkill = null;
        this.autoCast = false;
        this.itemUseData = null;
        this.autoTargeting = false;
        skipTarget(this.targetId);
        int nextId;
        if ((nextId = World.findTarget(this.skippedTargets, 300, this.posX, this.posY, true)) < 0) {
          this.targetId = this.id;
          this.skippedTargets = null;
        } else {
          this.targetId = nextId;
        }
      }
      // When aggro is set and the unit is idle, not auto-targeting and no key is pending, the
      // target becomes World.nearestTargetId.
      if (this.aggroId != 0 && !isBusy() && !this.autoTargeting && this.pressedKey == 0) {
        this.skippedTargets = null;
        this.targetId = World.nearestTargetId;
      }
      Actor touched = null;
      if (!this.game.isBlocked() && IxviLix.Input.hasTouch() && IxviLix.Input.touchX >= 0
          && (touched = World.findActorAt(IxviLix.Input.touchX + Game.cameraX, IxviLix.Input.touchY + Game.cameraY)) != null) {
        // Touching a plain actor, or the actor already targeted, releases key 131072. Touching a
        // different actor also stops movement and cancels the pending action before retargeting.
        if (!touched.highlighted || this.targetId == touched.id) {
          IxviLix.Input.release(131072);
        }
        if (this.targetId != touched.id) {
          if (this.moving) {
            this.moving = false;
            stopMoving(true);
          }
          cancelAction();
          this.targetId = touched.id;
        }
        this.skippedTargets = null;
        // The touch is consumed here, so the ground-touch movement step later in this frame does
        // not also act on it.
        IxviLix.Input.touchX = -1;
        IxviLix.Input.touchY = -1;
        IxviLix.Input.dragX = -1;
        IxviLix.Input.dragY = -1;
      }
      if (touched == null && this.targetId != 0) {
        touched = World.findActor(this.targetId);
      }
      if (touched != null) {
        short targetX = touched.posX;
        short targetY = touched.posY;
        int range;
        // The allowed range is at least two map cells. A target with state bit 0x2, or one out of
        // range unless it is highlighted while auto-targeting, is dropped.
        if ((range = Viewport.visibleRange) < Viewport.cellSize << 1)
          range = Viewport.cellSize << 1;
        if ((touched.stateFlags & 0x2) != 0 || Viewport.distance(targetX - this.posX, targetY - this.posY) > range && (!touched.highlighted || !this.autoTargeting)) {
          this.targetId = -1;
          this.autoTargeting = false;
        }
      }
    }

    // Direction keys cancel auto mode, any path and waypoints, then report a stand using the
    // direction taken from keyState bits 13 to 16 and moveSpeed as the action value.
    if (IxviLix.Input.isPressed(122880) && !this.stunned && !this.silenced && !this.rooted) {
      this.moveTicks = 0;
      this.moveDelay = 0;
      this.chaseTargetId = 0;
      stopAuto();
      if (this.moving) {
        this.moving = false;
        this.chaseTargetId = 0;
        stopMoving(true);
      } else {
        stopMoving(false);
      }
      clearWaypoints();
      if (this.casting && !this.autoAttack)
        this.autoTargeting = false;
      sendStand(this.directions[IxviLix.Input.keyState >> 13 & 0xF], this.moveSpeed);
    }

    if (!this.game.isBlocked() && IxviLix.Input.hasTouch()) {
      if (IxviLix.Input.touchX >= 0) {
        stopAuto();
        if (this.moving) {
          this.moving = false;
          this.chaseTargetId = 0;
          stopMoving(true);
        } else {
          stopMoving(false);
        }
        clearWaypoints();
        int worldX = Game.cameraX + IxviLix.Input.touchX;
        int worldY = Game.cameraY + IxviLix.Input.touchY;
        // search outwards from the touch point for a walkable cell
        byte[] offsets = { 0, -8, -8, 0, 0, 8, 8, 0 };
        int found = 0;
        // Ring 0 tests the touch point itself, and ring r tests the four points 8 * r pixels
        // above, left, below and right. Touching (100, 60) tries (100, 52), (92, 60), (100, 68)
        // and (108, 60) on ring 1, up to ring 9.
        for (int ring = 0; ring < 10 && found == 0; ring++) {
          int k = 0;
          while (k < 8) {
            int x = worldX + offsets[k++] * ring;
            int y = worldY + offsets[k++] * ring;
            // Walkability is checked on 16-pixel cells and freedom on 8-pixel cells, hence the
            // shifts by 4 and 3.
            if (this.map.isWalkable(x >> 4, y >> 4) && this.map.isFree(x >> 3, y >> 3)) {
              found = 1;
              this.moving = moveTo((short)x, (short)y, 0, pathSearchLimit);
              break;
            }
          }
        }
        // The marker sprite is placed at the touch point, not at the walkable point that was
        // found.
        if (this.moving) {
          Sprite marker;
          (marker = new Sprite()).init((short)107, null, false, (short)worldX, (short)worldY, (int)(Game.now & 0xFFFFFFFL), 0);
          World.addSprite(marker);
        }
      } else if (!IxviLix.Input.isHeld(122880) && !this.moving) {
        sendStand((byte)(this.direction & 0x7), (short)0);
      }
    } else if (!IxviLix.Input.isHeld(122880) && !this.moving) {
      sendStand((byte)(this.direction & 0x7), (short)0);
    }

    // Auto-attack fires at most once per resendInterval since lastMoveTime. The target needs flag
    // 0x4, highlight and relation other than 1, otherwise any highlighted listed actor is enough.
    if (this.autoAttack && Game.now - this.lastMoveTime > ByteReader.resendInterval) {
      Actor target = null;
      if (this.targetId != 0) target = World.findActor(this.targetId);
      boolean shouldAttack;
      if (target != null && target.highlighted && (target.flags & 0x4) != 0 && target.relation != 1) {
        shouldAttack = true;
      } else {
        shouldAttack = hasPlayerTarget();
      }
      if (shouldAttack) {
        this.lastMoveTime = Game.now;
        attack();
      }
    }

    Actor target;
    // The attack key on another actor with flag 0x4 and relation other than 1 starts the auto
    // skill rotation. For any other target it only selects the basic skill.
    if (IxviLix.Input.isPressed(131072) && this.targetId >= 0 && this.targetId != this.id && (target = World.findActor(this.targetId)) != null) {
      if ((target.flags & 0x4) != 0 && target.relation != 1) {
        this.autoSlotIndex = 0;
        this.autoCast = true;
      } else {
        this.selectedSkill = findSkill(this.basicSkillId, (byte)1);
      }
    }
    // Moves to the next bar. If that bar is not bar 0 and slots 1 to barSize - 2 are all empty, it
    // moves one more time, so from bar 0 an empty bar 1 is passed over to bar 2.
    if (IxviLix.Input.isPressed(512)) {
      activeBar = (byte)((activeBar + 1) % barCount);
      int empty = 1;
      for (int i = 1; i < barSize - 1; i++) {
        Enchant shortcut;
        if ((shortcut = this.shortcuts[i + barSize * activeBar]) != null) {
          empty = 0;
          break;
        }
      }
      if (empty != 0 && activeBar != 0) {
        activeBar = (byte)((activeBar + 1) % barCount);
      }
    }

    if (IxviLix.Input.isPressed(2) && Game.canOpenMenu) {
      this.game.openScreen(1112, 1100);
      this.game.hasNotice = false;
      this.questNotice = false;
      return;
    }
    // The shortcut slot is the bit position of the last key minus one, and keys outside 0 to
    // barSize - 1 are ignored. For example, bit index 4 picks slot 3 of the active bar.
    if (IxviLix.Input.isPressed(131580) && IxviLix.Input.hasTouch()) {
      this.pressedKey = IxviLix.Input.lastKey;
      int slot;
      if ((slot = ByteReader.bitIndex(this.pressedKey) - 1) >= 0 && slot < barSize) {
        Enchant shortcut;
        if ((shortcut = this.shortcuts[slot + activeBar * barSize]) != null) {
          // Item shortcuts use the last entry of itemSlots on the current target. Type 4 sends its
          // value as a command, and type 5 with value 101 toggles auto mode.
          if (shortcut.code == 2) {
            this.pressedKey = 0;
            if (shortcut.itemCount > 0) {
              useItem(Game.world.findActor(this.targetId), shortcut.itemCategory, shortcut.itemSlots[shortcut.itemCount - 1]);
            }
            return;
          }
          if (shortcut.code != 1 && shortcut.code != 3) {
            if (shortcut.code == 4) {
              Game.gameClient.sendCommand(1737, (byte)shortcut.value);
              return;
            }
            if (shortcut.code == 5) {
              if (shortcut.value == 101) {
                toggleAutoMode();
                return;
              }
            } else {
              this.pressedKey = 0;
            }
          } else {
            // Skill shortcuts only select the skill. It is dropped if its flags overlap
            // blockedFlags, and useSkill is expected to act on the selection later.
            this.selectedSkill = shortcut.skill;
            if (this.selectedSkill != null && (this.selectedSkill.flags & this.blockedFlags) != 0) {
              this.selectedSkill = null;
              return;
            }
          }
          return;
        }
        this.pressedKey = 0;
      }
    }
  }

  /**
   * Walks toward the current waypoint only while it is on the current map and the unit is not
   * already moving. Kind 2 targets a zone centre and kind 1 a unit position found by code.
   */
  public final void followWaypoints()
  {
    if (this.followingWaypoints && this.waypointIndex < this.waypoints.size) {
      SlotRecord record;
      if ((record = (SlotRecord)this.waypoints.items[this.waypointIndex]).label == this.game.mapId) {
        short x = 0;
        short y = 0;
        if (record.textId == 2) {
          for (int i = 0; i < Game.mapData.zoneCount; i++) {
            if (Game.mapData.zones[i].id == record.code) {
              x = Game.mapData.zones[i].centerX;
              y = Game.mapData.zones[i].centerY;
              break;
            }
          }
        } else {
          ItemNames npc;
          if (record.textId == 1 && (npc = Game.mapData.findUnit(record.code)) != null) {
            x = npc.x;
            y = npc.y;
          }
        }
        // A resolved point of (0, 0) counts as not found and the waypoint is retried on the next
        // call. The final waypoint stops 30 units short, and the others walk all the way.
        if (this.waypoints.size != 0 && !this.moving && (x != 0 || y != 0)) {
          if (this.waypointIndex == this.waypoints.size - 1)
            this.moving = moveTo(x, y, 30, 0);
          else
            this.moving = moveTo(x, y, 0, 0);
          this.waypointIndex++;
        }
      }
      return;
    }
    // Reached once the route is finished or following is off.
    clearWaypoints();
  }

  private void clearWaypoints()
  {
    this.followingWaypoints = false;
    this.waypointIndex = 0;
    this.waypoints.clear();
  }

  /**
   * Rotates through autoSlots for at most one full lap. Each slot's shortcut skill must still be
   * an active or passive skill, must pass check (results above 2 fail, and 2 also fails while
   * stunned), and must not be blocked. Otherwise the next slot is tried.
   */
  public final void selectAutoSkill(Actor target)
  {
    if (this.autoSlots != null) {
      for (int i = 0; i < this.autoSlots.length; i++) {
        if (this.autoSlots[this.autoSlotIndex] != 0) {
          Enchant shortcut;
          if ((shortcut = this.shortcuts[this.autoSlots[this.autoSlotIndex]]) == null) {
            this.autoSlotIndex = (this.autoSlotIndex + 1) % this.autoSlots.length;
          } else {
            this.selectedSkill = shortcut.skill;
            if (this.selectedSkill != null && findSkill(this.selectedSkill.id, (byte)1) == null
                && findSkill(this.selectedSkill.id, (byte)3) == null) {
              this.selectedSkill = null;
            }
            int result;
            if (this.selectedSkill != null && ((result = this.selectedSkill.check(this, target)) > 2 || result == 2 && this.stunned)) {
              this.selectedSkill = null;
            }
            // On success the index is left on this slot. useSkill advances it after the skill is
            // actually used.
            if (this.selectedSkill != null && (this.selectedSkill.flags & this.blockedFlags) == 0) {
              break;
            }
            if (this.selectedSkill != null && (this.selectedSkill.flags & this.blockedFlags) != 0) {
              this.selectedSkill = null;
            }
            this.autoSlotIndex = (this.autoSlotIndex + 1) % this.autoSlots.length;
          }
        } else {
          this.autoSlotIndex = (this.autoSlotIndex + 1) % this.autoSlots.length;
        }
      }
      // With no usable slot, the basic skill is selected. If that skill is blocked, the pending
      // action is cancelled.
      if (this.selectedSkill == null) {
        this.selectedSkill = findSkill(this.basicSkillId, (byte)1);
        if ((this.selectedSkill.flags & this.blockedFlags) != 0) {
          cancelAction();
          return;
        }
      }
      return;
    }
    if (this.selectedSkill == null) {
      this.selectedSkill = findSkill(this.basicSkillId, (byte)1);
      if ((this.selectedSkill.flags & this.blockedFlags) != 0) {
        cancelAction();
      }
    }
  }

  /**
   * Returns false when stunned, silenced or rooted, or when already within stopDistance. Otherwise
   * it requests a path and, on success, queues the move and returns true.
   */
  public final boolean moveTo(short x, short y, int stopDistance, int searchLimit)
  {
    if (!this.stunned && !this.silenced && !this.rooted) {
      if (stopDistance >= distanceTo(x, y)) return false;

      this.direction = directionTo(x, y);
      // The facing is stored in both 3-bit fields, the same packing sendStand uses.
      this.direction |= this.direction << 3;
      ObjectList path;
      // The path must hold the start and at least one more point. The packet is type 7, x, y, then
      // speed in the high byte and the step count minus one, then one coordinate pair per step
      // after the start.
      if ((path = Actor.pathFinder().findPath(this.posX, this.posY, x, y, (short)stopDistance, searchLimit)) != null && path.size >= 2) {
        int count = path.size;
        byte[] steps = new byte[1 + (count << 2)];
        short[] packet;
        (packet = new short[2 + (count << 1)])[0] = 7;
        packet[1] = this.posX;
        packet[2] = this.posY;
        packet[3] = (short)(((this.moveSpeed & 0xFF) << 8) + (count - 1));
        steps[0] = (byte)count;
        ByteReader.writeInt(this.posX, 2, steps, 1);
        ByteReader.writeInt(this.posY, 2, steps, 3);
        for (int i = 1; i < count; i++) {
          short[] point;
          if ((point = (short[])path.items[i]) != null) {
            packet[2 + (i << 1)] = point[0];
            packet[3 + (i << 1)] = point[1];
          }
        }
        queueMove(packet, ByteReader.currentTimeMillis());
        this.lastMoveTime = Game.now;
        moveLatency = (short)(int)(ByteReader.nowMillis() - this.lastMoveTime);
        queueMove(packet, 0);
        this.lastSentX = -1;
        return true;
      }
      this.moving = false;
      cancelAction();
      // Only callers that pass searchLimit 0 or less, such as followWaypoints, show a message when
      // no path is found. Touch and chase calls fail silently.
      if (searchLimit <= 0) {
        if (path == null) {
          this.game.showDialog("Không có con đường có thể đạt được mục tiêu, hoặc bạn có để đạt được các mục tiêu ở", (byte)2, 0);
        } else {
          this.game.showDialog("Bạn đã đạt đến các mục tiêu ở", (byte)2, 0);
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Cancels the pending action and, only if auto mode was on, tells the client it is off.
   */
  public final void stopAuto()
  {
    this.idleTicks = 1000;
    cancelAction();
    if (Game.gameClient != null && this.autoMode) {
      byte[] packet = Game.gameClient.buildAutoPacket(false, Game.autoFlags > 0);
      Game.gameClient.send(0, packet[5], packet, 120000);
    }
    this.autoMode = false;
  }

  /**
   * Drops any cast in progress, resetting that skill's progress, and clears the selected skill,
   * pending key, auto casting and item-use data.
   */
  public final void cancelAction()
  {
    this.casting = false;
    this.castLocked = false;
    if (this.castingSkill != null) {
      this.castingSkill.castProgress = 0;
      this.castingSkill = null;
    }
    this.pressedKey = 0;
    this.selectedSkill = null;
    this.autoCast = false;
    this.itemUseData = null;
  }

  /**
   * Returns 50 when it refuses before checking. Otherwise it returns the result of skill.check and
   * acts on it: 1 targets self, 2 chases, 3 to 7 show outcomes, and 1 or below fires the skill.
   * itemData marks an item use and is cleared before returning.
   */
  public final int useSkill(Actor target, Unit skill, byte[] itemData)
  {
    if (skill == null) {
      this.itemUseData = null;
      return 50;
    }
    if (this.casting && (skill.actionId != 0 || skill.altActionId != 0)) {
      return 50;
    }
    if (!skill.ignoresSilence && this.silenced || !skill.ignoresRoot && this.rooted) {
      cancelAction();
      return 50;
    }
    int result = skill.check(this, target);
    // A missing target becomes the unit itself, and so does any target when check returns 1.
    if (target == null) target = this;
    if (result == 1) target = this;
    this.lastSkillTarget = target;
    // Result 2 walks to within skill.range - 10 of the target. A new path is only requested when
    // not moving or when chasing a different actor.
    if (result == 2) {
      if (!this.moving) {
        this.moving = moveTo(target.posX, target.posY, skill.range - 10, pathSearchLimit << 2);
        this.chaseTargetId = target.id;
      } else if (this.chaseTargetId != target.id) {
        stopMoving(true);
        this.moving = moveTo(target.posX, target.posY, skill.range - 10, pathSearchLimit << 2);
        this.chaseTargetId = target.id;
      }
    } else {
      // Facing another actor updates both the facing and lastSentDirection. Without a distinct
      // target, any result above 1 ends the call here.
      if (target != null && target.id != this.id) {
        this.direction = faceToward(target.posX, target.posY);
        this.lastSentDirection = this.direction;
        this.direction |= this.direction << 3;
      } else if (result > 1) {
        this.itemUseData = null;
        this.selectedSkill = null;
        return result;
      }
      if (result == 7) {
        if (this.selectedSkill == null || !this.continueAttack && this.selectedSkill.id != this.basicSkillId || this.selectedSkill.id == this.basicSkillId) {
          cancelAction();
          this.autoTargeting = false;
          this.game.showDialog("Cảnh an ninh, phát hành các kỹ năng", (byte)2, 0);
          return result;
        }
        if (this.continueAttack) {
          this.selectedSkill = findSkill(this.basicSkillId, (byte)1);
        }
      }
      // Movement stops before acting unless this is an item use with a first itemData byte of 1,
      // the category byte written by useItem.
      if (this.moving && (itemData == null || itemData[0] != 1)) {
        this.moving = false;
        stopMoving(true);
      }
      // Result 4 reports the position and then depends on the target: an NPC opens its
      // interaction, a collectable selects the matching item skill, and another highlighted actor
      // opens screen 1133.
      if (result == 4) {
        this.lastMoveTime = Game.now;
        Game.gameClient.sendPosition(this.posX, this.posY, this.direction, 0, false, false);
        cancelAction();
        IxviLix.Input.clearKeys();
        if (target.isNpc) {
          this.interactId = target.id;
          this.interactName = target.name;
          this.interactTarget = target;
          this.game.openInteraction(target);
          this.chaseTargetId = 0;
        } else if (target.isCollectable()) {
          this.selectedSkill = findItemSkill(target.requiredSkill);
          if (this.selectedSkill == null) {
            this.game.showDialog("Sự cần thiết cho kỹ năng sống phù hợp", (byte)2, 0);
          }
        } else if (target.highlighted && this.targetId != this.id) {
          this.interactId = target.id;
          this.interactName = target.name;
          this.interactTarget = target;
          this.game.openScreen(1133, 1100);
        } else {
          this.game.showDialog("Các kỹ năng không thể được sử dụng vào mục tiêu!", (byte)42, 0, 0, 0, 65535);
        }
      } else if (result == 5) {
        cancelAction();
        if (itemData == null) {
          this.game.showDialog("Các kỹ năng không thể được sử dụng vào mục tiêu!", (byte)42, 0, 0, 0, 65535);
        } else {
          this.game.showDialog("Mục không thể được sử dụng vào mục tiêu!", (byte)42, 0, 0, 0, 65535);
        }
      } else if (result == 3) {
        cancelAction();
        this.game.showDialog("MP ít hơn", (byte)42, 0, 0, 0, 65535);
        // While auto casting, this failure falls back to the basic skill with key 131072 pending,
        // so the rotation keeps attacking.
        if (this.autoCast) {
          this.pressedKey = 131072;
          this.selectedSkill = findSkill(this.basicSkillId, (byte)1);
          this.lastActionTime = Game.now;
          this.pathStep = 0;
        }
      } else if (result == 6) {
        // The not-ready message and cancellation are suppressed during continued attacks or for
        // skills marked silentReady, so the key stays pending.
        if (!this.continueAttack && !skill.silentReady) {
          if (itemData == null) {
            this.game.showDialog("Các kỹ năng để chuẩn bị!", (byte)42, 0, 0, 0, 65535);
          } else {
            this.game.showDialog("Các mặt hàng vẫn còn để chuẩn bị!", (byte)42, 0, 0, 0, 65535);
          }
          cancelAction();
        }
      } else if (result <= 1) {
        this.pressedKey = 0;
        this.lastMoveTime = Game.now;
        // The position is reported before the skill only when it differs from the last reported
        // one.
        if (this.lastSentX != this.posX || this.lastSentY != this.posY) {
          Game.gameClient.sendPosition(this.posX, this.posY, this.direction, 0, false, false);
          this.lastSentX = this.posX;
          this.lastSentY = this.posY;
        }
        if (target == null || result == 1) {
          target = this;
        }
        if (itemData == null) {
          skill.applyTo(target);
          if (this.autoCast && this.autoSlots != null) this.autoSlotIndex = (this.autoSlotIndex + 1) % this.autoSlots.length;
          // After a plain-target skill whose target flags lack bits 0x1 and 0x8, the basic skill
          // is queued so attacking continues. Other skills end the chain.
          if (result != 1 && skill.targetType == 1 && (skill.targetFlags & 0x1) == 0 && (skill.targetFlags & 0x8) == 0) {
            this.continueAttack = true;
            this.selectedSkill = findSkill(this.basicSkillId, (byte)1);
          } else {
            this.continueAttack = false;
            this.selectedSkill = null;
          }
        } else {
          int targetActorId = target.id;
          Game.gameClient.sendItemUse(2, targetActorId, itemData);
        }
        this.lastActionTime = Game.now;
        this.pathStep = 0;
        if (skill.needsCast) {
          if (itemData == null) skill.startCooldown(true);
          else skill.startCooldown(true);
        } else {
          skill.startCooldown(false);
        }
        sendSkill(skill, target, skill.needsCast);
      } else {
        cancelAction();
      }
    }
    this.itemUseData = null;
    return result;
  }

  /**
   * Builds and queues the local action packet for a skill. Cast skills use the cast action and
   * effects and mark the unit as casting. Instant skills use the normal ones and also apply self
   * and extra effects to target. Both pick the alternate set when weaponStyle is not 0.
   */
  public final void sendSkill(Unit skill, Actor target, boolean startsCast)
  {
    short[] targetEffects = null;
    int count = 0;
    int stamp = (int)(Game.now & 0xFFFFFFFL);
    byte castTime;
    short action;
    short[] effects;
    if (startsCast) {
      castTime = (byte)skill.castTime;
      if (weaponStyle() == 0) {
        action = skill.castActionId;
        // Effect tables take 4 bytes per entry with the 2-byte effect id at offset 2, so a 12-byte
        // table yields 3 ids.
        if (skill.castEffects != null) count = skill.castEffects.length >> 2;
        effects = new short[count];
        int i = count;
        while (--i >= 0)
          effects[i] = (short)ByteReader.readLittleEndianInt(skill.castEffects, (i << 2) + 2, 2);
      } else {
        action = skill.altCastActionId;
        if (skill.altCastEffects != null) count = skill.altCastEffects.length >> 2;
        effects = new short[count];
        int i = count;
        while (--i >= 0)
          effects[i] = (short)ByteReader.readLittleEndianInt(skill.altCastEffects, (i << 2) + 2, 2);
      }
      this.casting = true;
      this.castingSkill = skill;
      // Casting a skill with an item id also sets castLocked.
      if (skill.itemId != 0) this.castLocked = true;
    } else {
      castTime = 0;
      if (weaponStyle() == 0) {
        action = skill.actionId;
        if (skill.effects != null) count = skill.effects.length >> 2;
        effects = new short[count];
        int i = count;
        while (--i >= 0)
          effects[i] = (short)ByteReader.readLittleEndianInt(skill.effects, (i << 2) + 2, 2);
      } else {
        action = skill.altActionId;
        if (skill.altEffects != null) count = skill.altEffects.length >> 2;
        effects = new short[count];
        int i = count;
        while (--i >= 0)
          effects[i] = (short)ByteReader.readLittleEndianInt(skill.altEffects, (i << 2) + 2, 2);
      }
      int targetCount = 0;
      if (skill.targetEffects != null) targetCount = skill.targetEffects.length >> 2;
      targetEffects = new short[targetCount];
      int i = targetCount;
      while (--i >= 0)
        targetEffects[i] = (short)ByteReader.readLittleEndianInt(skill.targetEffects, (i << 2) + 2, 2);
      int selfCount = 0;
      if (skill.selfEffects != null) selfCount = skill.selfEffects.length >> 2;
      short[] selfEffects = new short[selfCount];
      int j = selfCount;
      while (--j >= 0)
        selfEffects[j] = (short)ByteReader.readLittleEndianInt(skill.selfEffects, (j << 2) + 2, 2);
      if (!skill.needsCast) {
        target.applyEffects(selfEffects, 2, false, stamp, 0);
      }
      if (skill.extraEffects != null) {
        int extraCount;
        short[] extraEffects = new short[extraCount = skill.extraEffects.length >> 2];
        int k = extraCount;
        while (--k >= 0)
          extraEffects[k] = (short)ByteReader.readLittleEndianInt(skill.extraEffects, k << 2, 2);
        target.applyEffects(extraEffects, 2, false, stamp, 0);
      }
      // continueAttack is set for ordinary skill use, and for item use only when the skill keeps
      // attacking and has target flag 0x2, 0x10 or 0x20.
      if (this.itemUseData == null || this.itemUseData != null && skill.keepsAttacking
          && ((skill.targetFlags & 0x2) != 0 || (skill.targetFlags & 0x10) != 0 || (skill.targetFlags & 0x20) != 0)) {
        this.continueAttack = true;
      }
    }
    // The layout is 5 header entries, the effects, then either 256 alone or 768 followed by target
    // x, y, count and target effects. Two effects plus one target effect give 6 + 2 + 3 + 1 = 12
    // entries.
    int length = 6 + effects.length;
    if (targetEffects != null && targetEffects.length > 0) length += 3 + targetEffects.length;
    // A skill with action 0 queues nothing, although the casting and effect state above has
    // already changed.
    if (action == 0) return;
    short[] packet;
    (packet = new short[length])[0] = 5;
    packet[1] = this.posX;
    packet[2] = this.posY;
    // The low byte holds the action and the high bits hold the facing from the upper 3-bit field.
    packet[3] = (short)(action | this.direction >> 3 << 8);
    packet[4] = (short)(castTime << 8 | effects.length);
    System.arraycopy(effects, 0, packet, 5, effects.length);
    if (targetEffects != null && targetEffects.length > 0) {
      packet[5 + effects.length] = 768;
      int position = 6 + effects.length;
      packet[position++] = target.posX;
      packet[position++] = target.posY;
      packet[position++] = (short)targetEffects.length;
      System.arraycopy(targetEffects, 0, packet, position, targetEffects.length);
    } else {
      packet[5 + effects.length] = 256;
    }
    // The packet is stamped 500 ms in the past plus 128 ms per queued step, so 3 queued steps give
    // 884 ms.
    int delay = 500;
    if (this.queuedSteps != null) {
      delay = 500 + (this.queuedSteps.length << 7);
    }
    queueMove(packet, ByteReader.currentTimeMillis() - delay);
  }

  /**
   * Draws only while casting: a black 60x5 bar centred on x, with a white fill up to 56 pixels
   * wide in proportion to castProgress over castTime * 100. With castTime 2 and progress 100, the
   * fill is 28 pixels.
   */
  public final void drawCastBar(Graphics graphics, int x, int y)
  {
    if (!this.casting) {
      return;
    }
    graphics.setColor(0);
    graphics.fillRect(x - 30, y, 60, 5);
    graphics.setColor(16777215);
    if (this.castingSkill != null && this.castingSkill.castTime != 0) {
      int progress;
      if ((progress = this.castingSkill.castProgress) >= this.castingSkill.castTime * 100) progress = this.castingSkill.castTime * 100;
      graphics.fillRect(x - 30 + 2, y + 1, progress * 56 / (this.castingSkill.castTime * 100), 3);
    }
  }

  /**
   * Slot -1 means no item. The 7-byte request holds the category, its inventory version, the slot
   * and the 4-byte item id at offset 3, and the item's skill is used on the target or on the unit
   * itself.
   */
  public final void useItem(Actor target, int category, int slot)
  {
    if (slot == -1) return;
    EquipItem item;
    Unit skill = (item = this.inventory[category][slot]).skill;
    byte[] itemData;
    (itemData = new byte[7])[0] = (byte)category;
    itemData[1] = this.inventoryVersions[category];
    itemData[2] = (byte)slot;
    ByteReader.writeInt(item.itemId, 4, itemData, 3);
    if (target == null) {
      useSkill(this, skill, itemData);
      return;
    }
    useSkill(target, skill, itemData);
  }

  /**
   * Copies each equipped item's visible flag into displayed.
   */
  public final void syncEquipped()
  {
    int i = this.equippedEquipment.length;
    while (--i >= 0) {
      if (this.equippedEquipment[i] != null)
        this.equippedEquipment[i].displayed = this.equippedEquipment[i].visible;
    }
  }

  /**
   * Does the same for every inventory slot after syncing equipment. It relies on each category
   * array being non-null.
   */
  public final void syncAll()
  {
    syncEquipped();
    int i = this.inventory.length;
    while (--i >= 0) {
      int j = this.inventory[i].length;
      while (--j >= 0) {
        if (this.inventory[i][j] != null)
          this.inventory[i][j].displayed = this.inventory[i][j].visible;
      }
    }
  }

  /**
   * Zones store their rectangles as pairs, x at index j and y at index j + 1 of minBounds and
   * maxBounds. The test is strict, so edges do not count. Zones are tried from the highest index
   * down, so later zones win where they overlap.
   */
  public final Zone findZone()
  {
    int i = Game.mapData.zoneCount;
    while (--i >= 0) {
      if (Game.mapData.zones[i] != null) {
        int j = Game.mapData.zones[i].rectCount << 1;
        while (true) {
          j -= 2;
          if (j < 0) {
            break;
          }
          if (this.posX > Game.mapData.zones[i].minBounds[j] && this.posX < Game.mapData.zones[i].maxBounds[j]
              && this.posY > Game.mapData.zones[i].minBounds[j + 1] && this.posY < Game.mapData.zones[i].maxBounds[j + 1]) {
            return Game.mapData.zones[i];
          }
        }
      }
    }
    return null;
  }

  /**
   * Searches only the first count entries, from the end backwards, and returns -1 when none match.
   */
  public static int indexOf(int value, int[] values, int count)
  {
    while (--count >= 0) if (values[count] == value) return count;
    return -1;
  }

  /**
   * index is a logical position. Values below the head address the front part directly, and the
   * rest count backwards from the array end, so logical index head maps to the last array slot.
   * Kind 3 reads extraMarkers.
   */
  public final Marker getMarker(int index, int kind)
  {
    if (index < 0) return null;

    if (kind == 1) {
      if (index < this.markerHead) return this.markers[index];
      return this.markers[this.markers.length - 1 - (index - this.markerHead)];
    }

    if (kind == 2) {
      if (index < this.otherMarkerHead) return this.otherMarkers[index];
      return this.otherMarkers[this.otherMarkers.length - 1 - (index - this.otherMarkerHead)];
    }

    return (Marker)this.extraMarkers.items[index];
  }

  /**
   * Returns the physical array index for kinds 1 and 2, which removeMarker uses directly. The
   * front part is searched first, then the back part from the array end down to just above the
   * tail.
   */
  public final int findMarker(int markerId, int kind)
  {
    switch (kind) {
    case 1:
      {
        int i = this.markerHead;
        while (--i >= 0) if (markerId == this.markers[i].id) return i;
        int j = markerCapacity;
        do {
          j--;
          if (j <= this.markerTail) return -1;
        } while (markerId != this.markers[j].id);
        return j;
      }
    case 2:
      {
        int i = this.otherMarkerHead;
        while (--i >= 0) if (markerId == this.otherMarkers[i].id) return i;
        int j = otherMarkerCapacity;
        do {
          j--;
          if (j <= this.otherMarkerTail) return -1;
        } while (markerId != this.otherMarkers[j].id);
        return j;
      }
    case 3:
      if (this.extraMarkers != null) {
        for (int i = 0; i < this.extraMarkers.size; i++) {
          Marker marker;
          if ((marker = (Marker)this.extraMarkers.items[i]).id == markerId) {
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

  // markers are kept sorted, filled from the front or from the back of the array
  public final void addMarker(Marker marker, int kind)
  {
    int existing;
    // Duplicate ids are ignored, and a full array, where the head has passed the tail, drops the
    // new marker.
    if ((existing = findMarker(marker.id, kind)) != -1) {
      return;
    }
    switch (kind) {
    case 1:
      {
        if (this.markerHead > this.markerTail) return;
        if (marker.fromFront) {
          int k;
          // Front inserts shift larger ids up by one, keeping [0, markerHead) ascending.
          for (k = this.markerHead; k > 0 && this.markers[k - 1].id > marker.id; k--) this.markers[k] = this.markers[k - 1];
          this.markers[k] = marker;
          this.markerHead++;
          return;
        }
        int k;
        // Back inserts shift entries with larger ids down toward the tail, so the back part
        // ascends from the array end downward, which is the same order getMarker reads it in.
        for (k = this.markerTail; k < markerCapacity - 1 && this.markers[k + 1].id > marker.id; k++) this.markers[k] = this.markers[k + 1];
        this.markers[k] = marker;
        this.markerTail--;
        return;
      }
    case 2:
      {
        if (this.otherMarkerHead > this.otherMarkerTail) return;
        if (marker.fromFront) {
          int k;
          for (k = this.otherMarkerHead; k > 0 && this.otherMarkers[k - 1].id > marker.id; k--) this.otherMarkers[k] = this.otherMarkers[k - 1];
          this.otherMarkers[k] = marker;
          this.otherMarkerHead++;
          return;
        }
        int k;
        for (k = this.otherMarkerTail; k < otherMarkerCapacity - 1 && this.otherMarkers[k + 1].id > marker.id; k++) this.otherMarkers[k] = this.otherMarkers[k + 1];
        this.otherMarkers[k] = marker;
        this.otherMarkerTail--;
        break;
      }
    default:
      break;
    }
  }

  /**
   * Closes the gap toward the middle: front removals shift later entries down and shrink the head,
   * back removals shift earlier entries up and raise the tail. Returns the removed marker, or null
   * for kind 3 and for unknown ids.
   */
  public final Marker removeMarker(int markerId, int kind)
  {
    int j;
    if ((j = findMarker(markerId, kind)) == -1) {
      return null;
    }
    Marker removed = null;
    switch (kind) {
    case 1:
      removed = this.markers[j];
      if (j < this.markerHead) {
        this.markerHead--;
        for (; j < this.markerHead; j++) this.markers[j] = this.markers[j + 1];
      } else if (j > this.markerTail) {
        this.markerTail++;
        for (; j > this.markerTail; j--) this.markers[j] = this.markers[j - 1];
      }
      this.markers[j] = null;
      break;
    case 2:
      removed = this.otherMarkers[j];
      if (j < this.otherMarkerHead) {
        this.otherMarkerHead--;
        for (; j < this.otherMarkerHead; j++) this.otherMarkers[j] = this.otherMarkers[j + 1];
      } else if (j > this.otherMarkerTail) {
        this.otherMarkerTail++;
        for (; j > this.otherMarkerTail; j--) this.otherMarkers[j] = this.otherMarkers[j - 1];
      }
      this.otherMarkers[j] = null;
      break;
    case 3:
      this.extraMarkers.removeAt(j);
      break;
    default:
      break;
    }
    return removed;
  }

  /**
   * Returns the list index of the quest with this id, or -1.
   */
  public final int findQuestIndex(int questId)
  {
    int i = this.questList.size;
    while (--i >= 0) {
      if (((Quest)this.questList.items[i]).id == questId) {
        return i;
      }
    }
    return -1;
  }

  public final void removeQuestById(int questId)
  {
    int i;
    if ((i = findQuestIndex(questId)) == -1) return;

    this.questList.removeAt(i);
  }

  /**
   * Removes the matching finished quest if present, otherwise does nothing.
   */
  public final void removeFinishedQuest(int questId)
  {
    int index = -1;
    if (this.finishedQuests != null) {
      int k = this.finishedQuests.size;
      while (--k >= 0) {
        Quest quest;
        if ((quest = (Quest)this.finishedQuests.items[k]) != null && quest.id == questId) {
          index = k;
          break;
        }
      }
    }

    if (index == -1) return;

    this.finishedQuests.removeAt(index);
  }

  /**
   * Category -1 searches all categories from the last down. Otherwise only that category is
   * searched, up to its recorded size, and the first match is returned.
   */
  public final EquipItem findItem(int itemId, int category)
  {
    int i = this.inventory.length;
    while (--i >= 0)
    {
      if (i != category && category != -1) {
        continue;
      }
      for (int j = 0; j < this.inventorySizes[i]; j++)
      {
        if (this.inventory[i] != null && this.inventory[i][j] != null && this.inventory[i][j].itemId == itemId) {
          return this.inventory[i][j];
        }
      }
    }
    return null;
  }

  /**
   * Searches the active, item and passive lists in that order and returns the first skill with
   * this group.
   */
  public final Unit findSkillByGroup(int groupId)
  {
    ObjectList[] lists = { this.passiveSkills, this.itemSkills, this.activeSkills };
    int listIndex = lists.length;
    while (--listIndex >= 0) {
      int i = lists[listIndex].size;
      while (--i >= 0) {
        Unit skill = (Unit)lists[listIndex].items[i];
        if (groupId == skill.groupId) {
          return skill;
        }
      }
    }
    return null;
  }

  /**
   * Kind 1 is active, 2 item, 3 passive and 10 extra. Any other kind returns null.
   */
  public final Unit findSkill(int skillId, byte kind)
  {
    ObjectList list = null;
    if (kind == 1) list = this.activeSkills;
    else if (kind == 2) list = this.itemSkills;
    else if (kind == 3) list = this.passiveSkills;
    else if (kind == 10) list = this.extraSkills;
    if (list == null) return null;
    int i = list.size;
    while (--i >= 0) {
      Unit skill = (Unit)list.items[i];
      if (skillId == skill.id) {
        return skill;
      }
    }
    return null;
  }

  public final Unit findItemSkill(byte itemId)
  {
    int i = this.itemSkills.size;
    while (--i >= 0) {
      Unit skill = (Unit)this.itemSkills.items[i];
      if (itemId == skill.itemId) {
        return skill;
      }
    }
    return null;
  }

  /**
   * Returns the highest index whose value matches, or 0 when none does. Callers treat 0 as no
   * match.
   */
  private int findShortcut(int value)
  {
    if (this.shortcuts != null) {
      int i = this.shortcuts.length;
      while (--i >= 0) {
        if (this.shortcuts[i] != null && this.shortcuts[i].value == value) {
          return i;
        }
      }
    }
    return 0;
  }

  /**
   * Lookup order is active, extra, item, then passive.
   */
  public final Unit findAnySkill(int skillId)
  {
    Unit skill;
    if ((skill = findSkill(skillId, (byte)1)) == null) skill = findSkill(skillId, (byte)10);
    if (skill == null) skill = findSkill(skillId, (byte)2);
    if (skill == null) skill = findSkill(skillId, (byte)3);
    return skill;
  }

  /**
   * Removes every skill in the group from all four lists. Scanning backwards keeps removeAt from
   * skipping entries.
   */
  public final void removeSkillGroup(int groupId, boolean silent)
  {
    ObjectList[] lists = { this.extraSkills, this.passiveSkills, this.activeSkills, this.itemSkills };
    int listIndex = lists.length;
    while (--listIndex >= 0) {
      int i = lists[listIndex].size;
      while (--i >= 0) {
        Unit skill;
        if ((skill = (Unit)lists[listIndex].items[i]).groupId == groupId) {
          lists[listIndex].removeAt(i);
        }
      }
    }
  }

  public final Equipment findEquipment(int equipmentId)
  {
    if (this.equipment != null) {
      int i = this.equipmentCount;
      while (--i >= 0) {
        if (this.equipment[i] != null && this.equipment[i].id == equipmentId) {
          return this.equipment[i];
        }
      }
    }
    return null;
  }

  /**
   * Shifts the entries after the match down within equipmentCount and then shrinks the count.
   */
  public final void removeEquipment(int equipmentId)
  {
    if (this.equipment != null) {
      int i = this.equipment.length;
      while (--i >= 0) {
        if (this.equipment[i] != null && this.equipment[i].id == equipmentId) {
          while (i < this.equipmentCount - 1) {
            this.equipment[i] = this.equipment[++i];
          }
          this.equipmentCount--;
          return;
        }
      }
    }
  }

  /**
   * Returns the last header whose label matches, or null when none does or no headers were read.
   */
  public final RecordHeader findRecordHeader(int label)
  {
    if (this.recordHeaders != null) {
      int i = this.recordHeaders.length;
      while (--i >= 0) {
        if (this.recordHeaders[i].label == label) {
          return this.recordHeaders[i];
        }
      }
    }
    return null;
  }

  public final void stopAutoTargeting()
  {
    this.autoTargeting = false;
  }

  /**
   * Drops both the combat target and the interaction target and stops auto-targeting.
   */
  public final void clearTarget()
  {
    this.targetId = -1;
    this.interactId = 0;
    this.interactName = "";
    this.interactTarget = null;
    this.autoTargeting = false;
  }

  /**
   * Full reset of targeting, auto-attack, casting, auto mode and movement, with the path cleared.
   */
  public final void resetActions()
  {
    this.moving = false;
    clearTarget();
    this.autoAttack = false;
    this.castLocked = false;
    this.selectedSkill = null;
    stopAuto();
    stopMoving(true);
  }

  /**
   * Adds up amounts across every inventory slot holding the same item id as item, in all
   * categories.
   */
  public final int countItem(EquipItem item)
  {
    int total = 0;
    for (int i = 0; i < this.inventory.length; i++) {
      for (int j = 0; this.inventory[i] != null && j < this.inventory[i].length; j++) {
        if (this.inventory[i][j] != null && this.inventory[i][j].itemId == item.itemId) {
          total += this.inventory[i][j].amount;
        }
      }
    }
    return total;
  }
}
