/*
 * Keeps the client-side state of one map actor and turns update records into movement, animation
 * and drawing. readUpdate decodes a masked record section by section: movement entries become
 * short[] path segments that appendPath merges into, or links onto, the queue, while other
 * sections set identity, body parts, hp and mana, floating numbers and the skill list with its
 * effects. Each tick, update walks the queue: it moves posX/posY, picks facing and animation rows,
 * and times waits and actions against speedScale, which recomputeSpeed lowers when the queue falls
 * behind the record stamp. Sprite sheets, default frame indices, the RmsCache and the
 * SpriteManager are static, shared by every actor and assigned by load, and drawing depends on
 * them. The sign bit of stateFlags marks the sprite binding as resolved; part changes clear it,
 * and updateFrame rebinds when the cache counters move.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Actor {

  public static final byte[] DIRECTION_MAP = {
      0x00, 0x03,
      0x00, 0x07,
      0x01, 0x03,
      0x04, 0x00,
      0x02, 0x06,
      0x00, 0x03,
      0x05, 0x02,
      0x01, 0x02};
  /**
   * Number of mount sheets in animSet. load resets it to 1 and sizes animSet to match. Mount
   * lookups use (slotIndex - 1) % slotCount, so slot 1 maps to entry 0.
   */
  public static byte slotCount = 4;
  /**
   * Mount sheets used by drawBody, getHeight2 and getTimeCost when an overlay key is set but its
   * own composite is not ready (bit 0x20 of stateFlags clear).
   */
  private static SpriteSheet[] animSet;
  /**
   * Sheet that drawShadow paints under the actor: frame 3 while an overlay key is set, otherwise
   * frame iconId.
   */
  private static SpriteSheet markerSprite;
  /**
   * Composed-body sheets, one for each direction value 0 or 1; drawBody paints the parts listed in
   * frameIndices through them.
   */
  private static SpriteSheet[] bodySprites = new SpriteSheet[2];
  /**
   * Painted over a composed body with frame overlayId, at the body frame's offset.
   */
  private static SpriteSheet shadowSprite;
  /**
   * Icon sheet for the row of equipTypes icons above the head; the frame number is the type value.
   */
  private static SpriteSheet labelFont;
  /**
   * Fallback frame indices into world.entries, indexed [direction][stance - 1][slot] and filled by
   * load. Every lookup needs direction 0 or 1 and stance 1 or 2.
   */
  private static short[][][] defaultFrames = new short[2][2][9];
  /**
   * Sheet for body mode 1 while no composite for animKey is bound.
   */
  private static SpriteSheet weaponSprite;
  /**
   * Sheet for body mode 2. getHeight2 and getTimeCost also use it for mode 3.
   */
  private static SpriteSheet runSprite;
  /**
   * Shared map. appendPath asks it for line of sight between 8-pixel cells, and moveTowardTarget
   * walks through it.
   */
  protected static TileMap terrain;

  public int id;
  public String name;
  public String[] lines;
  public int[] lineColors;
  /**
   * Flag byte from the identity section. 0x01 is copied into highlighted. 0x02 means an extra byte
   * follows and makes hasDialog true. 0x04 is hasAction. 0x08 and 0x10 affect name and minimap
   * display. 0x20 and 0x40 select extra body rows in drawActor.
   */
  public byte renderFlags;
  public boolean highlighted;
  public boolean hidden;
  public byte extra;
  public byte lightLevel;
  public String title;
  public byte type;
  public byte kind;
  public byte defense;
  public byte stance;
  /**
   * When nonzero, getHeight2(true) returns twice its unsigned value instead of measuring sprites.
   */
  private byte extent;
  public long goldValue;
  public long cost;
  public int hp;
  public int mana;
  public int maxHp;
  public int armor;
  /**
   * TimedNotice entries, created lazily by readSkill; findSkill searches them by id.
   */
  private ObjectList skillList;
  /**
   * readSkillList clears entries whose id matches a removed effect, then compacts the array.
   */
  public TimedNotice[] pendingSkills;
  /**
   * Distinct nonzero priority values of the current skills. They are drawn as labelFont icons
   * above the head and rebuilt whenever skills are removed.
   */
  private byte[] equipTypes;
  /**
   * World pixel coordinates; shifting right by 3 gives the 8-pixel cell that appendPath passes to
   * terrain.
   */
  public short posX;
  public short posY;
  /**
   * Bits 0-2 hold a direction 0-7 that is passed to walkPath. Bits 3-5 hold the animation
   * direction, whose low two bits become the column added to animTick. Bit 2 marks directions 4-7,
   * for which stepMove moves only even step counts.
   */
  protected byte facing;
  protected short elementMask;
  /**
   * Movement speed in pixels per 1024 ms: stepMove multiplies elapsed milliseconds by its low 12
   * bits and shifts right by 10.
   */
  public short stepDistance;
  /**
   * Cap on one step in pixels, and the wander radius during a wait; 127 means no cap.
   */
  private byte attackRange;
  public boolean blocked;
  public boolean dead;
  public boolean alive;
  /**
   * markerSprite frame for drawShadow; a value of 0 or less hides the marker.
   */
  private byte iconId;
  public byte moveFlags;
  /**
   * Animation row handed to drawBody: the column from facing, plus 4 while moving, 8 for the idle
   * animation, or an action row taken from a type-5 segment.
   */
  private short animTick;
  /**
   * 28-bit clock value at which the current segment or idle phase began. Elapsed time is computed
   * as (now + 0x10000000 - stamp) & 0x0FFFFFFF, so it stays positive across a wrap of the 28-bit
   * clock.
   */
  private int stampTime;
  /**
   * Idle sub-state used while there is no path: 0 is waiting, 1 is playing the idle animation.
   */
  private byte waitState;
  /**
   * Bits 0-1 hold the body mode: 0 composed parts, 1 animation set, 2 single frame. Bits 2-3 hold
   * the mode drawn while unresolved. 0x20 means the overlay composite is ready, and 0x10 is an
   * extra mark. 0x80, the sign bit, means the sprite binding is resolved.
   */
  public byte stateFlags;
  /**
   * 28-bit time up to which elapsed movement has already been turned into steps; the remainder
   * carries into the next tick.
   */
  private int nextMoveTime;
  /**
   * Index in world.composites of the composite for animKey - 0x10000000, or -1 until it is found.
   */
  private short switchIndex;
  /**
   * Per-slot indices into world.entries: nine slots for composed bodies, one for mode 2, null for
   * mode 1.
   */
  private short[] frameIndices;
  /**
   * Either 0 or 1; selects the bodySprites entry and the first index of defaultFrames.
   */
  private byte direction;
  /**
   * shadowSprite frame drawn over the body; 0 draws nothing.
   */
  private byte overlayId;
  private static RmsCache world;
  protected static SpriteManager effects;
  /**
   * Copies of world.hitCount and world.evictCount taken at the last updateFrame. Setting
   * lastLayerStamp to evictCount - 1, or lowering worldRevision, forces the next updateFrame to
   * rebind.
   */
  private short worldRevision;
  private short lastLayerStamp;
  /**
   * Resource ids and keys per slot. A bound slot stays valid only while its ImageSet's totalSize
   * and frameCol still equal these.
   */
  private int[] spriteIds;
  private byte[] spriteKeys;
  /**
   * Mount slot, counted from 1, used for animSet lookups.
   */
  private byte slotIndex;
  /**
   * Index in world.composites of the composite for the overlay key, or -1 until it is found.
   */
  private short altSwitch;
  /**
   * Overlay (mount) resource key; 0 means none. Its id table is looked up at key + 0x10000000 and
   * its composite at the key itself.
   */
  private int effectTime;
  /**
   * Id and key arrays of the overlay, shared with world.dataIds and world.dataTypes at
   * overlayIndex.
   */
  private int[] overlaySprites;
  private byte[] overlayKeys;
  private short overlayIndex;
  /**
   * Animation-set key, stored as setAnimSet's argument ORed with 0xb0000000; 0 means none. Ids are
   * looked up at the key and the composite at key - 0x10000000.
   */
  private int animKey;
  /**
   * Index in world.dataIds of the array that spriteIds shares in mode 1.
   */
  private short spriteSetIndex;

  // 路径段：[类型, x, y, 参数...]
  protected short[][] path;
  /**
   * Stamp of the last appended segment; recomputeSpeed measures the time left until it.
   */
  private long moveStamp;
  /**
   * Lower bound on step speed, set by recomputeSpeed. Above 256, a type-2 segment with a
   * destination completes at once.
   */
  private short minDistance = 0;
  /**
   * Tempo from 1 to 8 for timed segments and frames. Durations are compared as elapsed << 3
   * against speedScale * 100 * units, so 8 is normal speed and 4 halves every wait and frame time.
   */
  private byte speedScale = 8;
  /**
   * Current segment in path. appendPath rebases it to 0; trimPath sets it to -1 when it empties
   * the queue.
   */
  private short pathIndex;
  /**
   * -1 until update starts the current segment. For polylines it counts half-steps: reaching a
   * point adds 1 and the next tick adds 1 more, so at value 2k the leg runs from point k (words
   * 2+2k) to point k+1.
   */
  private short pathSub = -1;
  /**
   * Timer for the wait segment: a new wander decision is made once more than 1000 ms have passed
   * since it, and a short walk runs while it lies in the future.
   */
  private int actionStart;
  /**
   * 0 for normal movement. A type-8 replay sets bit 0 and, from the record, bit 1, which makes
   * update restart the path from its beginning when it ends.
   */
  private byte moveMode;
  public short stealth;
  /**
   * Attribute storage by type number: baseStats 0-8, bonusStats 12-15, extraStats 41-46,
   * finalStats 51-56. ensureStats allocates all of them together.
   */
  public int[] baseStats;
  public int[] bonusStats;
  public int[] extraStats;
  public int[] finalStats;
  public int critRate;
  public int regenRate;
  public int reduceRate;
  public int damageReduce;
  public int counterRate;
  public int lowDamage;
  public int dodgeRate;
  public int resistRate;
  public int breakRate;
  public int healLoss;
  public int gold;
  public byte alignment = 0x01;
  public int xpBonus;
  public int goldBonus;
  /**
   * Values for attribute types 205 and 207-213, stored under small Integer codes.
   */
  public Hashtable extraValues;
  public int shield;
  public int reflect;
  public int absorb;
  public int riot;
  public boolean isBoss;
  public boolean isElite;
  public boolean isSummon;
  public byte rank;
  private static final String[] statNames;
  private static final String[] extraNames;
  /**
   * Two layers of effect Viewports; addEffects' layer argument, counted from 1, maps to index
   * layer - 1. A null entry, or a frameIndex of -1, marks a stopped effect.
   */
  private Viewport[][] effectLayers;
  /**
   * FloatText items, updated by updateStatus and drawn by drawActions.
   */
  private ObjectList actionQueue;
  /**
   * 1 when the last horizontal movement went right, 0 when it went left. drawBody adds it to the
   * mount row.
   */
  private byte flipped;

  static {
    String[] valueNames = {
        "Tr\u00f2 ch\u01a1i \u0111\u1ed3ng xu",
        "H\u00e0o hi\u1ec7p c\u00e1c gi\u00e1 tr\u1ecb",
        "T\u00f4n vinh c\u00e1c gi\u00e1 tr\u1ecb c\u1ee7a",
        "Tr\u1ed3ng tr\u1ecdt gi\u00e1 tr\u1ecb",
        "Thi\u1ec7n v\u00e0 \u00e1c, gi\u00e1 tr\u1ecb c\u1ee7a",
        "Ti\u1ec1n l\u01b0\u01a1ng",
        "Tr\u1ee3 gi\u00fap c\u1ed1ng",
        "Sky ti\u1ec1n t\u1ec7",
    };
    // Display names indexed directly by attribute types 0-56, read through statName.
    statNames = new String[]{
        "Cu\u1ed9c s\u1ed1ng",
        "N\u1ed9i l\u1ef1c",
        "Bu\u1ed9c",
        "Hi\u1ebfn ph\u00e1p",
        "Ho\u1ea1t \u0111\u1ed9ng ph\u01b0\u01a1ng ph\u00e1p",
        "Nh\u1eadn th\u1ee9c",
        "L\u01b0\u1ee3t",
        "Tr\u00e1nh",
        "Luck",
        "T\u1ed1i \u0111a n\u0103ng l\u01b0\u1ee3ng",
        "T\u1ed1i \u0111a cu\u1ed9c s\u1ed1ng",
        "T\u1ed1i \u0111a ma thu\u1eadt",
        "L\u1ef1c t\u1ea5n c\u00f4ng b\u00ean ngo\u00e0i c\u00f4ng vi\u1ec7c",
        "L\u1ef1c l\u01b0\u1ee3ng qu\u1ed1c ph\u00f2ng l\u00e0m vi\u1ec7c b\u00ean ngo\u00e0i",
        "N\u1ed9i b\u1ed9 s\u1ee9c m\u1ea1nh t\u1ea5n c\u00f4ng l\u1ef1c l\u01b0\u1ee3ng",
        "N\u1ed9i b\u1ed9 s\u1ee9c m\u1ea1nh c\u1ee7a l\u1ef1c l\u01b0\u1ee3ng qu\u1ed1c ph\u00f2ng",
        "Hit",
        "Ch\u1ea1y tr\u1ed1n",
        "Crit t\u1ef7 l\u1ec7",
        "T\u1ed1c \u0111\u1ed9",
        "T\u1ef7 l\u1ec7 cu\u1ed9c s\u1ed1ng ph\u1ee5c h\u1ed3i",
        "Magic t\u1ed1c \u0111\u1ed9 h\u1ed3i ph\u1ee5c",
        "Gi\u00e1 tr\u1ecb hi\u1ec7n t\u1ea1i c\u1ee7a cu\u1ed9c s\u1ed1ng",
        "Hi\u1ec7n t\u1ea1i mana",
        "B\u1ea5t kh\u1ea3 chi\u1ebfn b\u1ea1i trong ti\u1ec3u bang",
        "Ng\u1ee7",
        "C\u01a1 quan nh\u00e0 n\u01b0\u1edbc c\u1ed1 \u0111\u1ecbnh",
        "Nh\u00e0 n\u01b0\u1edbc c\u1ee7a ch\u00f3ng m\u1eb7t",
        "Im l\u1eb7ng nh\u00e0 n\u01b0\u1edbc",
        "Gonzo \u0111i\u1ec1u b\u1eb1ng t\u1ed1t nghi\u1ec7p",
        "\u1ea2o thu\u1eadt mi\u1ec5n d\u1ecbch",
        "V\u00f4 h\u00ecnh tr\u1ea1ng th\u00e1i",
        "\u0110\u00e1nh gi\u00e1",
        "\u0110\u1ea7u thai",
        "T\u1ed5n th\u01b0\u01a1ng l\u00e0m gi\u1ea3m gi\u00e1 tr\u1ecb c\u00f2n l\u1ea1i",
        "Thi\u1ec7t h\u1ea1i \u0111\u01b0\u1ee3c h\u1ea5p th\u1ee5 b\u1edfi gi\u00e1 tr\u1ecb c\u00f2n l\u1ea1i",
        "Ma c\u00e0 r\u1ed3ng t\u1ef7 l\u1ec7 ph\u1ea7n tr\u0103m",
        "T\u1ef7 l\u1ec7 ph\u1ea7n tr\u0103m c\u1ee7a ph\u00e9p thu\u1eadt h\u1ea5p th\u1ee5",
        "Tra\u0323i",
        "",
        "Gi\u1edbi T\u00ednh",
        "Thi\u1ec7t h\u1ea1i t\u00e0i s\u1ea3n",
        "Ch\u00e1y thi\u1ec7t h\u1ea1i",
        "Ice thi\u1ec7t h\u1ea1i",
        "Ray l\u00e0m t\u1ed5n th\u01b0\u01a1ng",
        "Tinh th\u1ea7n t\u00e1c h\u1ea1i",
        "T\u1ed1i ch\u1ea5n th\u01b0\u01a1ng",
        "",
        "",
        "",
        "",
        "Thu\u1ed9c t\u00ednh kh\u00e1ng",
        "Kh\u00e1ng ch\u00e1y",
        "Ice kh\u00e1ng",
        "Mine kh\u00e1ng",
        "Th\u00e1nh Linh kh\u00e1ng chi\u1ebfn",
        "T\u1ed1i kh\u00e1ng",
    };

    // Display names for attribute types 194 and up, at index type - 194.
    extraNames = new String[]{
        "\u0110\u00e1nh gi\u00e1",
        "HP l\u01b0u tr\u1eef gi\u00e1 tr\u1ecb",
        "MP \u0111\u01b0\u1ee3c l\u01b0u tr\u1eef gi\u00e1 tr\u1ecb",
        "Kinh nghi\u1ec7m",
        "",
        "Ngh\u1ec1 nghi\u1ec7p",
        "Tr\u00f2 ch\u01a1i \u0111\u1ed3ng xu",
        "T\u1ed1i \u0111a kinh nghi\u1ec7m",
        "Hi\u1ec7n t\u1ea1i t\u1ecda \u0111\u1ed9 x",
        "t\u1ecda \u0111\u1ed9 hi\u1ec7n t\u1ea1i y",
        "PK m\u00f4 h\u00ecnh",
        "Ng\u01b0\u1eddi ch\u01a1i h\u00e0o hi\u1ec7p, gi\u00e1 tr\u1ecb",
        "B\u00f3ng t\u1ed1i ch\u1ec9 s\u1ed1",
        "T\u00f4n vinh c\u00e1c gi\u00e1 tr\u1ecb c\u1ee7a",
        "Tr\u1ed3ng tr\u1ecdt gi\u00e1 tr\u1ecb",
        "Thi\u1ec7n v\u00e0 \u00e1c, gi\u00e1 tr\u1ecb c\u1ee7a",
        "Ti\u1ec1n l\u01b0\u01a1ng",
        "Red t\u00ean",
    };

  }

  /**
   * Searches skillList from its end, so the most recently added entry with the serial wins. With
   * remove set, that entry is also taken out of the list. Returns null when the list is absent or
   * holds no match.
   */
  private TimedNotice findSkill(int serial, boolean remove) {
    if (skillList != null) {
      for (int i = skillList.size; --i >= 0; ) {
        TimedNotice skill = (TimedNotice) skillList.items[i];
        if (serial == skill.id) {
          if (remove) {
            skillList.removeAt(i);
          }
          return skill;
        }
      }
    }
    return null;
  }

  /**
   * 确保统计列表分配
   */
  public final void ensureStats() {
    // Only baseStats is tested because all five containers are created together.
    if (baseStats == null) {
      baseStats = new int[9];
      bonusStats = new int[4];
      extraStats = new int[6];
      finalStats = new int[6];
      extraValues = new Hashtable();
    }
  }

  /**
   * Reads stat groups whose values are 1, 2, 3, 4 and 8 bytes wide. Each group is a count byte
   * followed by that many pairs of a type byte and a value, and each value goes to setAttribute
   * without adding. Returns the bytes consumed. Example: bytes 1, 22, 100, 0, 0, 0, 0 set type 22
   * (hp) to 100 and return 7.
   */
  public final int readStats(byte[] data, int offs) {
    int offs0 = offs;
    // 依次读取宽度为1、2、3、4、8字节的数值组
    for (int i = 1; i <= 5; i++) {
      // Jumping i to 8 makes the fifth group 8 bytes wide; the loop's i++ then moves i to 9 and
      // ends the loop.
      if (i == 5) {
        i = 8;
      }
      for (int t = (int) data[offs++] & 0xff; t > 0; t--) {
        setAttribute(data[offs++] & 0xff,
            TextUtil.readLong(data, offs, i),
            false);
        offs += i;
      }
    }
    return offs - offs0;
  }

  /**
   * Stores one attribute by type number. With add set, the current value from getAttribute is
   * added first; types without a getter case read as 0, so add then acts as a plain set. Ranges
   * 0-8, 41-46 and 51-56 go to arrays, the rest go through the switch, and unknown types are
   * ignored.
   */
  public void setAttribute(int type, long value, boolean add) {
    ensureStats();
    if (add) {
      value += getAttribute(type);
    }
    if (type <= 8) {
      baseStats[type] = (int) value;
      return;
    }
    if (type >= 41 && type <= 46) {
      extraStats[type - 41] = (int) value;
      return;
    }
    if (type >= 51 && type <= 56) {
      finalStats[type - 51] = (int) value;
      return;
    }

    switch (type) {
      case 10:
        maxHp = (int) value;
        break;
      case 11:
        armor = (int) value;
        break;
      case 12:
      case 13:
      case 14:
      case 15:
        bonusStats[type - 12] = (int) value;
        break;
      case 16:
        shield = (int) value;
        break;
      case 17:
        reflect = (int) value;
        break;
      case 18:
        absorb = (int) value;
        break;
      // Types 186 and 187 write static limits shared by all actors, offset by 15.
      case 186:
        SpriteManager.limitB = (int) (value + 15);
        break;
      case 187:
        SpriteManager.limitA = (int) (value + 15);
        break;
      case 22:
        hp = (int) value;
        break;
      case 23:
        mana = (int) value;
        break;
      case 32:
        defense = (byte) value;
        break;
      case 33:
        stealth = (short) value;
        break;
      case 38:
        this.type = (byte) value;
        break;
      case 40:
        stance = (byte) value;
        break;
      case 196:
        cost = value;
        break;
      case 191:
        gold = (int) value;
        break;
      case 195:
        goldValue = value;
        break;
      case 199:
        lightLevel = (byte) value;
        break;
      case 204:
        alignment = (byte) value;
        break;
      case 66:
        breakRate = (int) value;
        break;
      case 65:
        resistRate = (int) value;
        break;
      case 64:
        dodgeRate = (int) value;
        break;
      case 67:
        healLoss = (int) value;
        break;
      case 95:
        riot = (int) (value);
        break;
      case 62:
        critRate = (int) value;
        break;
      case 94:
        lowDamage = (int) (value);
        break;
      case 87:
        reduceRate = (int) (value);
        break;
      case 189:
        xpBonus = (int) value;
        break;
      case 190:
        goldBonus = (int) value;
        break;
      case 63:
        counterRate = (int) (value);
        break;
      case 88:
        damageReduce = (int) (value);
        break;
      case 86:
        regenRate = (int) (value);
        break;
      // Types 25-27 also reset the whole path and zero stepDistance through onPathComplete.
      case 25:
        isBoss = value != 0;
        onPathComplete();
        break;
      case 26:
        isElite = value != 0;
        onPathComplete();
        break;
      case 27:
        isSummon = value != 0;
        onPathComplete();
        break;
      case 28:
        rank = (byte) value;
        break;
      case 207:
        extraValues.put(new Integer(2), new Integer((int) value));
        break;
      // Type 198 replaces the overlay key and drops its binding, keeping the current mount slot.
      case 198:
        effectTime = (int) value;
        setOverlay(effectTime, slotIndex);
        break;
      case 206:
        iconId = (byte) value;
        break;
      case 29:
        break;
      case 205:
        extraValues.put(new Integer(1), new Integer((int) value));
        break;
      case 211:
        extraValues.put(new Integer(6), new Integer((int) value));
        break;
      case 210:
        extraValues.put(new Integer(5), new Integer((int) value));
        break;
      case 212:
        extraValues.put(new Integer(8), new Integer((int) value));
        break;
      case 208:
        extraValues.put(new Integer(3), new Integer((int) value));
        break;
      case 213:
        extraValues.put(new Integer(9), new Integer((int) value));
        break;
      case 209:
        extraValues.put(new Integer(4), new Integer((int) value));
        break;
      // Type 19 also rewrites the speed byte of every queued walking segment: the low byte of word
      // 3 for types 2 and 3, the high byte for type 7. Example: value 0x30 turns a type-3 word
      // 0x0214 into 0x0230 and a type-7 word 0x3C03 into 0x3003.
      case 19:
        elementMask = (short) value;
        byte elementByte = (byte) elementMask;
        if (path != null) {
          for (int i = path.length; --i >= 0; ) {
            short[] segment = path[i];
            if ((byte) segment[0] == 2 || (byte) segment[0] == 3) {
              segment[3] &= 0xff00;
              segment[3] |= elementByte;
            } else if ((byte) segment[0] == 7) {
              segment[3] &= 0x00ff;
              segment[3] |= elementByte << 8;
            }
          }
        }
        break;

    }
  }

  /**
   * Reads back the attributes that have a getter case. Every other type, including 41-56, returns
   * 0. Calls ensureStats first so that baseStats exists.
   */
  public long getAttribute(int type) {
    ensureStats();
    if (type <= 8) {
      return baseStats[type];
    }
    switch (type) {
      case 10:
        return maxHp;
      case 11:
        return armor;
      case 12:
      case 13:
      case 14:
      case 15:
        return bonusStats[type - 12];
      case 22:
        return hp;
      case 23:
        return mana;
      case 32:
        return defense;
      case 33:
        return stealth;
      case 38:
        return this.type;
      case 40:
        return stance;
      case 191:
        return gold;
    }
    return 0;
  }

  /**
   * Types up to 56 index statNames, 194 and above index extraNames, and a few types in between
   * have fixed names. Any other type returns an empty string.
   */
  public static String statName(int type) {
    if (type <= 56) {
      return statNames[type];
    }
    if (type >= 194) {
      return extraNames[type - 194];
    }
    switch (type) {
      case 62:
        return "T\u1ef7 l\u1ec7 tr\u1ea3 l\u1ea1i";
      case 63:
        return "T\u0103ng trong b\u1ea1o l\u1ef1c";
      case 64:
        return "H\u1ecd t\u1ef7 l\u1ec7";
      case 65:
        return "B\u1ecb h\u1ecfng b\u00ean ngo\u00e0i ch\u1ed1ng";
      case 66:
        return "Ph\u00e1 v\u1ee1 trong ch\u1ed1ng";
      case 67:
        return "Mang l\u1ea1i cho ch\u00fang l\u00e0m h\u1ea1i gi\u1ea3m";
      case 69:
        return "Shaguai kinh nghi\u1ec7m ti\u1ec1n th\u01b0\u1edfng";
      case 83:
        return "Nhi\u1ec7m v\u1ee5 kinh nghi\u1ec7m t\u0103ng";
      case 84:
        return "Shaguai ti\u1ec1n th\u01b0\u1edfng";
      case 85:
        return "Nhi\u1ec7m v\u1ee5 ti\u1ec1n th\u01b0\u1edfng";
      case 86:
        return "Ph\u1ee5c h\u1ed3i ch\u1ea5n th\u01b0\u01a1ng t\u1ef7 l\u1ec7";
      case 87:
        return "X\u00e1c su\u1ea5t gi\u1ea3m thi\u1ec3u t\u00e1c h\u1ea1i";
      case 88:
        return "Gi\u1ea3m t\u00e1c h\u1ea1i t\u1ef7 l\u1ec7";
      case 94:
        return "\u00cdt b\u1ea1o l\u1ef1c";
      case 95:
        return "Riot";
    }
    return "";
  }

  /**
   * All lengths come from TextUtil.approxMagnitude. A point farther from the start than the
   * segment is long fails. Otherwise the point is compared with the point on the segment at the
   * same distance from the start, found by scaling the direction by l1 / l0, and it passes when
   * the gap is under 3. Example: with magnitudes 10 and 5, the direction (10,0) is halved to
   * (5,0). A zero-length segment matches only its own start.
   */
  private static boolean isNearSegment(
      short x0,
      short y0,
      short x1,
      short y1,
      short px,
      short py) {
    // 判断点(px, py)是否落在从(x0, y0)到(x1, y1)的线段附近
    short dx = (short) (x1 - x0);
    short dy = (short) (y1 - y0);
    int l0 = TextUtil.approxMagnitude(dx, dy);
    short ox = (short) (px - x0);
    short oy = (short) (py - y0);
    if (l0 == 0) {
      return ox == 0 && oy == 0;
    }
    int l1 = TextUtil.approxMagnitude(ox, oy);
    if (l1 > l0) {
      return false;
    }
    int dv = TextUtil.approxMagnitude(
        (short) (ox - dx * l1 / l0),
        (short) (oy - dy * l1 / l0)
    );
    return dv < 3;
  }

  /**
   * 根据剩余路径长度和等待时间重新计算移动速度倍率
   */
  private final void recomputeSpeed(long curTime) {
    // Milliseconds left until the stamp of the newest segment, plus 3000 ms of slack.
    int timeElapsed = (int) (moveStamp - TextUtil.adjustTime(curTime));
    timeElapsed += 3000;

    // remaining holds the wait and action time still queued, in ms (duration byte times 100). It
    // covers the segments after the current one, except the last, plus what is left of the current
    // one, floored at 0.
    int remaining;
    if (path == null) {
      remaining = 0;
    } else {
      remaining = 0;
      for (int i = path.length - 2; i > pathIndex; i--) {
        short[] segment = path[i];
        if ((byte) segment[0] == 4) {
          remaining += (segment[3] & 0xff) * 100;
        } else if ((byte) segment[0] == 5) {
          remaining += (segment[4] >> 8 & 0xff) * 100;
        }
      }

      // 扣除当前段已经用掉的时间
      if (pathIndex < path.length) {
        short[] segment = path[pathIndex];
        if ((byte) segment[0] == 4) {
          remaining = (int) (remaining + ((segment[3] & 0xff) * 100
              - ((curTime & 0x0FFFFFFFL) + 0x01000000L
              - stampTime & 0x0FFFFFFFL)));
        } else if ((byte) segment[0] == 5) {
          remaining = (int) (remaining + ((segment[4] >> 8 & 0xff) * 100
              - ((curTime & 0x0FFFFFFFL) + 0x01000000L
              - stampTime & 0x0FFFFFFFL)));
        }
        if (remaining < 0) {
          remaining = 0;
        }
      }
    }

    // distance holds the pixels still to walk over the same segments: Manhattan for type 2,
    // approximate Euclidean for types 3 and 7, plus the rest of the current segment from
    // posX/posY.
    int distance;
    if (path == null) {
      distance = 0;
    } else {
      distance = 0;
      for (int i = path.length - 2; i > pathIndex; i--) {
        short[] k = path[i];
        if ((byte) k[0] == 2) {
          distance += Math.abs(k[4] - k[1]);
          distance += Math.abs(k[5] - k[2]);
        } else if ((byte) k[0] == 3) {
          distance += TextUtil.approxMagnitude(
              k[4] - k[1],
              k[5] - k[2]);
        } else if ((byte) k[0] == 7) {
          distance += TextUtil.approxMagnitude(
              k[4] - k[1],
              k[5] - k[2]);
          for (int n = 4, m = (int) (k[3] & 0xff); --m > 0; n += 2) {
            distance += TextUtil.approxMagnitude(
                k[n + 2] - k[n], k[n + 3] - k[n + 1]);
          }
        }
      }
      if (pathIndex < path.length) {
        short[] k = path[pathIndex];
        if ((byte) k[0] == 2) {
          distance += Math.abs(k[4] - posX) +
              Math.abs(k[5] - posY);
        } else if ((byte) k[0] == 3) {
          distance += TextUtil.approxMagnitude(
              k[4] - posX, k[5] - posY);
        } else if ((byte) k[0] == 7) {
          // Walks the polyline's legs backwards from the last one, adding full leg lengths until
          // it reaches the leg at pathSub, where only the part from the actor to that leg's end
          // counts. If no leg matched, the distance from the actor to the first point is added.
          boolean reached = false;
          for (
              int n = ((int) (k[3] & 0xff) - 1) << 1;
              n > 0;
              n -= 2) {
            int p = n + 2;
            if (pathSub == n) {
              distance += TextUtil.approxMagnitude(
                  k[p + 2] - posX,
                  k[p + 3] - posY);
              reached = true;
              break;
            }
            distance += TextUtil.approxMagnitude(
                k[p + 2] - k[p],
                k[p + 3] - k[p + 1]);
          }
          if (!reached) {
            distance += TextUtil.approxMagnitude(
                k[4] - posX, k[5] - posY);
          }
        }
      }
    }

    // This compares timeElapsed * 1024 against distance * 2048 + remaining * 128. With nothing
    // left to walk or wait, normal tempo is kept. If the queue cannot fit in the time, tempo drops
    // to 1 and minDistance becomes 512, which makes type-2 segments finish at once.
    int total = (distance << 11) + (remaining << 7);
    if (total <= 0) {
      speedScale = (byte) 8;
      minDistance = (short) 0;
      return;
    }
    int budget = timeElapsed << 10;
    if (budget < total) {
      speedScale = (byte) 1;
      minDistance = (short) 512;
      return;
    }

    // Otherwise the tempo is the ratio plus one, clamped to 1-8. minDistance works out to distance
    // * 1024 / (timeElapsed - remaining * speedScale / 8): the pixels per 1024 ms needed to walk
    // the rest in the time the scaled waits leave. Example: distance 100, remaining 0 and
    // timeElapsed 4000 give scale 21, capped to 8, and minDistance 819200 / 32001 = 25.
    int scale = budget / total;
    if (++scale > 8) {
      scale = 8;
    } else if (scale <= 0) {
      scale = 1;
    }

    speedScale = (byte) scale;

    minDistance = (short) ((distance << 13) /
        ((budget >> 7) + 1 - remaining * speedScale));
  }

  /**
   * Adds one segment to the queue. It first tries to fold the segment into the last queued one;
   * otherwise it may insert a link segment from that segment's end to the new start. It then
   * rebuilds the array as the unfinished segments, the optional link and the new segment, and
   * resets pathIndex to 0. A null segment is ignored.
   */
  protected final void appendPath(short[] pathData,
                                  long moveStamp) {
    if (pathData == null) {
      return;
    }
    short destX = pathData[1];
    short destY = pathData[2];
    // When moveFlags bits 1-2 are set, or the actor is not alive or is dead, the queue is dropped
    // and the actor jumps to the new start.
    if ((moveFlags & 6) != 0 || !alive || dead) {
      path = null;
      posX = destX;
      posY = destY;
    }
    int pathLength = 0;
    if (path != null) {
      pathLength = path.length;
    }
    // A queue whose index is already past its end is treated as empty.
    if (pathIndex >= pathLength) {
      pathLength = 0;
    }
    // An action segment's duration (high byte of word 4) is raised to at least its animation's
    // length. The row is the low byte of word 3 times 4, plus the column bits of word 3.
    if ((pathData[0] & 0xff) == 5) {
      int speed = getAnimSpeed(
          ((pathData[3] & 0xff) << 2) + (pathData[3] >> 8 & 3));
      if ((pathData[4] >> 8 & 0xff) < speed) {
        pathData[4] &= 0xff;
        pathData[4] |= speed << 8 & 0xff00;
      }
    }
    short prevX = destX;
    short prevY = destY;
    if (pathLength > 0) {
      short[] prevSegment = path[pathLength - 1];
      byte prevType = (byte) prevSegment[0];
      if (prevType == 2) {
        // 同一位置的连续停留直接合并
        if ((pathData[0] & 0xff) == 2 &&
            (prevSegment[3] & 0xff) == 0 &&
            (pathData[3] & 0xff) == 0 &&
            prevSegment[1] == destX &&
            prevSegment[2] == destY) {
          // Only word 3 is copied, so the merged stand keeps its point and takes the new
          // direction.
          prevSegment[3] = pathData[3];
          return;
        }

        // A stand without a destination gains the new start as its destination. If the actor is on
        // that last segment and more than 4 px away, the high byte of word 3 gets the direction
        // toward the new start in both 3-bit fields.
        if (prevSegment.length == 4) {
          short[] extended = new short[6];
          System.arraycopy(prevSegment, 0, extended, 0, 4);
          if (pathIndex == path.length - 1 &&
              distanceTo(destX, destY) > 4) {
            extended[3] &= 0xff;
            extended[3] |= (directionFromPoint(destX, destY) |
                directionFromPoint(destX, destY) << 3) << 8;
          }
          extended[4] = destX;
          extended[5] = destY;
          path[pathLength - 1] = extended;
        } else {
          // A stand that already has a destination ends the chain there.
          prevX = prevSegment[4];
          prevY = prevSegment[5];
        }
      } else if (prevType == 3) {
        if (isNearSegment(prevSegment[1],
            prevSegment[2], prevSegment[4],
            prevSegment[5], destX, destY)) {
          // If the actor is on this segment and already as far from its start as the new point is,
          // the line restarts at the actor. Toggling 0x200 flips bit 1 of the direction byte,
          // which swaps 0 with 2 and 1 with 3, the opposite direction in the four-way scheme.
          if (pathIndex == pathLength - 1 &&
              TextUtil.approxMagnitude(posX - prevSegment[1],
                  posY - prevSegment[2]) >=
                  TextUtil.approxMagnitude(destX - prevSegment[1],
                      destY - prevSegment[2])) {
            prevSegment[1] = posX;
            prevSegment[2] = posY;
            prevSegment[3] ^= 0x200;
          }
          prevSegment[4] = destX;
          prevSegment[5] = destY;
        } else {
          prevX = prevSegment[4];
          prevY = prevSegment[5];
        }
      } else if (prevType == 4) {
        if (moveMode == 0) {
          prevSegment[3] = 0;
        }
        // The link starts at the wait point's x rounded down to a multiple of 8, minus 1 when x
        // already is one, so the link start never equals the wait point itself.
        if ((prevX = (short) (prevSegment[1] & 0xfff8)) == prevSegment[1]) {
          prevX--;
        }
        prevY = prevSegment[2];
      } else if (prevType == 5) {
        if (moveMode == 0) {
          int speed = getAnimSpeed(
              ((prevSegment[3] & 0xff) << 2) + (prevSegment[3] >> 8 & 3));
          if ((prevSegment[4] >> 8 & 0xff) > speed) {
            prevSegment[4] &= 0xff;
            prevSegment[4] |= speed << 8 & 0xff00;
          }
        }
        prevX = prevSegment[1];
        prevY = prevSegment[2];
      } else if (prevType == 9) {
        prevX = prevSegment[1];
        prevY = prevSegment[2];
      } else if (prevType == 7) {
        int p = 4;
        boolean merged = false;
        int n = 2;
        while (n < (prevSegment[3] & 0xff) << 1) {
          if (!isNearSegment(prevSegment[p], prevSegment[p + 1],
              prevSegment[p + 2], prevSegment[p + 3],
              destX, destY)) {
            p += 2;
            n += 2;
            continue;
          }
          // If the actor is on this last segment and has passed the new point on that leg, or is
          // already on a later leg, the polyline is rebuilt. It runs from the actor's position
          // back through the points already passed, in reverse, and ends at the new start; pathSub
          // becomes -1 so the rebuilt segment starts fresh.
          if (pathIndex == pathLength - 1 &&
              (pathSub == n &&
                  TextUtil.approxMagnitude(
                      posX - prevSegment[p + 1],
                      posY - prevSegment[p + 2]) >= TextUtil.approxMagnitude(
                      destX - prevSegment[p + 1],
                      destY - prevSegment[p + 2]) ||
                  pathSub > n)) {
            merged = true;
            pathSub &= 0xfffe;
            short[] rebuilt = new short[6 + (pathSub - n)];
            rebuilt[0] = 7;
            rebuilt[1] = posX;
            rebuilt[2] = posY;
            rebuilt[3] = (short) (prevSegment[3] & 0xff00 | (pathSub - n >> 1) + 1);
            int out = 4;
            for (int k = pathSub - 2; k >= n; k -= 2) {
              rebuilt[out++] = prevSegment[k + 4];
              rebuilt[out++] = prevSegment[k + 5];
            }
            rebuilt[out++] = destX;
            rebuilt[out] = destY;
            path[pathLength - 1] = rebuilt;
            pathSub = -1;
          } else {
            merged = true;
            short[] rebuilt = new short[n + 6];
            System.arraycopy(prevSegment, 0, rebuilt, 0, n + 6);
            rebuilt[3] = (short) (prevSegment[3] & 0xff00 | (n >> 1) + 1);
            rebuilt[n + 4] = destX;
            rebuilt[n + 5] = destY;
            path[pathLength - 1] = rebuilt;
          }
          break;
        }

        // The first leg, from the start to the first point, is checked the same way.
        if (!merged && isNearSegment(prevSegment[1],
            prevSegment[2], prevSegment[4],
            prevSegment[5], destX, destY)) {
          if (pathIndex == pathLength - 1 &&
              (pathSub == 0 &&
                  TextUtil.approxMagnitude(
                      posX - prevSegment[1],
                      posY - prevSegment[2]) >=
                      TextUtil.approxMagnitude(
                          destX - prevSegment[1],
                          destY - prevSegment[2])
                  ||
                  pathSub > 0)) {
            merged = true;
            short[] rebuilt = new short[6 + pathSub];
            rebuilt[0] = 7;
            rebuilt[1] = posX;
            rebuilt[2] = posY;
            rebuilt[3] = (short) (prevSegment[3] & 0xff00 | (pathSub >> 1) + 1);
            int out = 4;
            for (int k = pathSub - 2; k >= 0; k -= 2) {
              rebuilt[out++] = prevSegment[k + 4];
              rebuilt[out++] = prevSegment[k + 5];
            }
            rebuilt[out++] = destX;
            rebuilt[out] = destY;
            path[pathLength - 1] = rebuilt;
            pathSub = -1;
          }

          // The actor has not passed the point, so the polyline shrinks to its first leg, ending
          // at the new start.
          if (!merged) {
            merged = true;
            short[] rebuilt = new short[6];
            System.arraycopy(prevSegment, 0, rebuilt, 0, 4);
            rebuilt[3] = (short) (prevSegment[3] & 0xff00 | 1);
            rebuilt[4] = destX;
            rebuilt[5] = destY;
            path[pathLength - 1] = rebuilt;
          }
        }
        // Nothing merged: the link starts at the polyline's last point.
        if (!merged) {
          prevX = prevSegment[prevSegment.length - 2];
          prevY = prevSegment[prevSegment.length - 1];
        }
      }
    } else if (posX > 0 && posY > 0) {
      prevX = posX;
      prevY = posY;
    } else {
      posX = destX;
      posY = destY;
    }

    // 上一终点与新目标之间的连接段
    short[] link = null;
    // A gap between the previous end and the new start is bridged. Inside one 8-pixel cell a
    // straight type-3 walk at speed 0x3c is used. Across cells, when terrain reports line of
    // sight, a type-7 polyline passes 3 px into both cells; word 15363 is 0x3C03: speed 0x3c and 3
    // points. Otherwise there is no link, and update snaps the actor to the new start when that
    // segment begins.
    if (destX != prevX || destY != prevY) {
      short cellX0 = (short) (prevX >> 3);
      short cellY0 = (short) (prevY >> 3);
      short cellX1 = (short) (destX >> 3);
      short cellY1 = (short) (destY >> 3);
      if (cellX0 == cellX1 && cellY0 == cellY1) {
        link = new short[6];
        link[0] = 3;
        link[1] = prevX;
        link[2] = prevY;
        link[3] = (short) (directionBetween(prevX, prevY, destX, destY) &
            0xff00 | 0x3c);
        link[4] = destX;
        link[5] = destY;
      } else if (terrain != null &&
          terrain.hasLineOfSight(cellX0, cellY0, cellX1, cellY1)) {
        link = new short[10];
        link[0] = 7;
        link[1] = prevX;
        link[2] = prevY;
        link[3] = 15363;
        link[4] = (short) ((cellX0 << 3) + 3);
        link[5] = (short) ((cellY0 << 3) + 3);
        link[6] = (short) ((cellX1 << 3) + 3);
        link[7] = (short) ((cellY1 << 3) + 3);
        link[8] = destX;
        link[9] = destY;
      }
    }
    this.moveStamp = moveStamp;
    // A facing segment (type 9) never gets a link.
    if ((pathData[0] & 0xff) == 9) {
      link = null;
    }

    // count is the unfinished segments, plus the new one, plus the optional link. Example: 5
    // queued with pathIndex 2 and a link gives 3 + 1 + 1 = 5; newPath[4] is the new segment, [3]
    // the link, and [2..0] the old [4..2].
    int count = pathLength;
    if (pathIndex >= 0) {
      count -= pathIndex;
    }
    if (count <= 0) {
      count = 1;
    } else {
      count++;
    }
    if (link != null) {
      count++;
    }

    short[][] newPath = new short[count--][];
    int src = pathLength - 1;
    newPath[count--] = pathData;
    if (link != null) {
      newPath[count--] = link;
    }
    for (; count >= 0; count--) {
      newPath[count] = path[src--];
    }

    // Finished segments were left out, so the index restarts at 0. pathSub is kept, so the current
    // segment continues where it was.
    pathIndex = 0;
    path = newPath;

    // With at least two segments queued, the tempo is recalculated against the new stamp.
    if (path.length >= 2) {
      recomputeSpeed(MenuScreen.clockMillis);
    }
  }

  /**
   * Drops the last steps segments together with the finished ones, keeping the current segment and
   * those after it. Example: 6 segments, pathIndex 1 and steps 2 keep path[1..3]. When nothing
   * would remain, the queue is emptied, movement stops, layer-0 effects are cleared and animTick
   * keeps only its column.
   */
  private void trimPath(int steps) {
    if (path == null) {
      return;
    }

    if (steps + pathIndex >= path.length) {
      path = null;
      stepDistance = 0;
      pathIndex = -1;
      pathSub = -1;
      clearLayers((byte) 1);
      animTick &= 3;
      return;
    }

    short[][] trimmed = new short[path.length - steps - pathIndex][];
    System.arraycopy(path, pathIndex, trimmed, 0, trimmed.length);
    path = trimmed;
    pathIndex = 0;
    animTick = (short) 0;
  }

  /**
   * Reports the current segment over the network, with pathSub as its progress.
   */
  public final void stepPath() {
    if (path != null && pathIndex < path.length) {
      sendSegment(path[pathIndex], pathSub);
    }
  }

  /**
   * Only types 2 and 7 produce a request. A stand sends the current position with its direction
   * byte and speed. A polyline sends a count byte, the current position as two 2-byte words, then
   * the points not yet reached. Example: a 3-point polyline (10 words) with offset 2 gives points
   * = 4 and first = 1, so a 13-byte buffer holds count 3, the position and words 6-9.
   */
  public final void sendSegment(short[] segment, int offset) {
    byte segType;
    if ((segType = (byte) segment[0]) == 2) {
      MenuScreen.network.buildRouteRequest(posX, posY, (byte) (segment[3] >> 8),
          (short) (segment[3] & 0xff),
          false,
          false);
      return;
    }
    if (segType == 7) {
      int points = segment.length - 2 >> 1;
      int first = offset + 1 >> 1;
      int pos = 0;
      byte[] buf = new byte[(points - first << 2) + 1];
      pos++;
      buf[0] = (byte) (points - first);
      TextUtil.writeInt(posX, 2, buf, 1);
      pos += 2;
      TextUtil.writeInt(posY, 2, buf, 3);
      pos += 2;
      for (int k = first + 1; k < points; k++) {
        TextUtil.writeInt(segment[2 + (k << 1)], 2, buf, pos);
        pos += 2;
        TextUtil.writeInt(segment[3 + (k << 1)], 2, buf, pos);
        pos += 2;
      }

      MenuScreen.network.buildTimestampedPacket(buf);
    }
  }

  /**
   * Stops every effect in both layers by setting frameIndex to -1, because the effect manager may
   * still hold them. It empties the slots but keeps the arrays.
   */
  public final void clearAllEffects() {
    byte layer = 2;
    while (--layer >= 0) {
      if (effectLayers[layer] != null) {
        int length = effectLayers[layer].length;
        while (--length >= 0) {
          if (effectLayers[layer][length] != null) {
            effectLayers[layer][length].frameIndex = -1;
            effectLayers[layer][length] = null;
          }
        }
      }
    }
  }

  /**
   * True only while the current segment exists and its word 0 equals 7, a polyline.
   */
  public final boolean isPathDone() {
    return path != null && pathIndex < path.length && path[pathIndex] != null &&
        path[pathIndex][0] == 7;
  }

  /**
   * Advances the actor by one tick. It starts or continues the current segment, moves posX/posY
   * and sets facing and animTick, plays the idle cycle when there is no path, and ticks the
   * effects. A dead actor with nothing left to show is marked not alive. Any exception drops the
   * path and is reported as event 21.
   */
  public final void update(int curTime,
                           long lastUpdate) {
    try {
      animTick = 0;

      if (path != null) {
        if (pathIndex < path.length) {
          short[] segment = path[pathIndex];
          byte segType = (byte) segment[0];

          // First tick of a segment: snap to its start and start all timers there.
          if (pathSub < 0) {
            posX = segment[1];
            posY = segment[2];
            pathSub = 0;
            stampTime = curTime;
            nextMoveTime = curTime;
            actionStart = curTime;
            // Only non-final segments in normal mode get a recalculated tempo; the final segment
            // and replayed paths run at normal speed.
            if (pathIndex != path.length - 1 && moveMode == 0) {
              // 不在视野内的中间段直接跳过
              if (MenuScreen.dialogId > 0 ||
                  MenuScreen.dirty ||
                  effects != null &&
                      !effects.isInView(posX, posY) &&
                      !effects.isInView(path[pathIndex + 1][1],
                          path[pathIndex + 1][2])) {
                // The skipped segment plays no effects, and the next one starts on the next tick.
                pathIndex++;
                pathSub = -1;
                return;
              }
              recomputeSpeed(lastUpdate);
            } else {
              minDistance = 0;
              speedScale = 8;
            }

            // Start of an action. Word 4's low byte counts the effect ids from word 5, which play
            // on layer index 0. The word after them has a marker in its high byte: 2 plays that
            // many ids at the actor; 3 reads an x, y and count and plays the ids at that point
            // without an owner.
            if (segType == 5) {
              int pos = 5;
              if ((segment[4] & 0xff) > 0) {
                short[] ids = new short[segment[4] & 0xff];
                System.arraycopy(segment, 5, ids, 0, ids.length);
                addEffects(ids, 1, false, curTime, 0);
                pos = 5 + (segment[4] & 0xff);
              }

              if (segment[pos] >> 8 == 2) {
                for (int n = segment[pos++] & 0xff; n > 0; n--) {
                  Viewport effect = new Viewport();
                  effect.play(segment[pos++], this, false, posX, posY, curTime, 0);
                  effects.addEffect(effect);
                }
              } else if (segment[pos] >> 8 == 3) {
                pos++;
                short effectX = segment[pos++];
                short effectY = segment[pos++];
                for (int n = segment[pos++] & 0xff; n > 0; n--) {
                  Viewport effect = new Viewport();
                  effect.play(segment[pos++], null, false, effectX, effectY, curTime, 0);
                  effects.addEffect(effect);
                }
              }
            }
          }

          // Stand or free walk. With a destination, the segment ends at once when far behind
          // (minDistance > 256), within 4 px, or at speed 0. Otherwise the actor walks toward the
          // destination at no less than minDistance.
          if (segType == 2) {
            facing = (byte) (segment[3] >> 8);
            stepDistance = (short) (segment[3] & 0xff);
            boolean advance = false;
            attackRange = (byte) 127;

            if (segment.length > 4) {
              int dist = distanceTo(segment[4], segment[5]);
              if (minDistance > 256 ||
                  dist < 4 ||
                  stepDistance == 0) {
                advance = true;
              } else {
                if (stepDistance < minDistance) {
                  stepDistance = minDistance;
                }

                int span;
                // span is the Manhattan distance to the destination plus 2; below 127 it also caps
                // the step.
                if ((span = Math.abs(posX - segment[4]) +
                    Math.abs(posY - segment[5]) + 2) < 127) {
                  attackRange = (byte) span;
                }

                short step;
                // The segment ends when the terrain blocks the step, or when half of span minus 10
                // exceeds the segment's whole Manhattan length, meaning the actor has strayed too
                // far. Example: segment length 20 and the actor 60 away give (62 - 10) / 2 = 26 >
                // 20, so the actor jumps to the destination.
                if ((step = stepMove(curTime)) != 0) {
                  if (!moveTowardTarget(step)) {
                    advance = true;
                  } else {
                    span -= 10;
                    if ((span >> 1) > Math.abs(segment[1] - segment[4]) +
                        Math.abs(segment[2] - segment[5])) {
                      advance = true;
                    }
                  }
                }

                animTick = 4;
              }

              if (advance) {
                posX = segment[4];
                posY = segment[5];
                pathIndex++;
                pathSub = -1;
              }
            } else if (stepDistance == 0) {
              posX = segment[1];
              posY = segment[2];
              pathIndex++;
              pathSub = -1;
            } else {
              short step;
              if ((step = stepMove(curTime)) != 0 &&
                  !moveTowardTarget(step) && this != MenuScreen.player) {
                pathIndex++;
                pathSub = -1;
              }
              animTick = 4;
            }
          } else if (segType == 3) {
            int dist = distanceTo(segment[4], segment[5]);
            facing = (byte) (segment[3] >> 8);
            facing |= facing << 3;

            if (dist < 4) {
              posX = segment[4];
              posY = segment[5];
              pathIndex++;
              pathSub = -1;
            } else {
              stepDistance = (short) (segment[3] & 0xff);
              if (stepDistance < minDistance) {
                stepDistance = minDistance;
              }
              if (dist < 127) {
                attackRange = (byte) dist;
              } else {
                attackRange = (byte) 127;
              }

              short step;
              if ((step = stepSmooth(curTime,
                  Math.abs(segment[1] - segment[4]),
                  Math.abs(segment[2] - segment[5]))) != 0) {
                moveToward(segment[1], segment[2],
                    segment[4], segment[5],
                    posX, posY, step);
              }

              animTick = 4;
            }
          } else if (segType == 4) {
            if ((curTime + 0x10000000 - stampTime & 0x0FFFFFFF) + 500 << 3 >=
                speedScale * 100 * (segment[3] & 0xff)) {
              pathIndex++;
              pathSub = -1;
              if (pathIndex < path.length) {
                // 待机结束后插入一段回到原点的移动
                short[] back = new short[6];
                back[0] = 3;
                back[1] = posX;
                back[2] = posY;
                // Word 3 of the walk back carries the normalized direction toward the wait point
                // and speed 0x14.
                back[3] = (short) (normalizeDirection(directionTo(segment[1], segment[2])) << 8 | 0x14);
                back[4] = segment[1];
                back[5] = segment[2];
                path[pathIndex] = back;
              }
            } else if (curTime - actionStart > 1000) {
              if (distanceTo(segment[1], segment[2]) >= (segment[3] >> 8 & 0xff)) {
                facing = directionTo(segment[1], segment[2]);
                facing ^= curTime >> 5 & 4;
              } else {
                facing = (byte) (curTime + posX >> 5 & 7);
              }
              facing |= normalizeDirection(facing) << 3;
              nextMoveTime = curTime;
              actionStart = curTime + (curTime + posY & 0x1ff);
              attackRange = (byte) (segment[3] >> 8);
            } else if (curTime - actionStart < 0) {
              short oldX = posX;
              short oldY = posY;
              stepDistance = 20;

              short step;
              if ((step = stepMove(curTime)) != 0) {
                moveTowardTarget(step);
              }

              if (distanceTo(segment[1], segment[2]) > attackRange) {
                posX = oldX;
                posY = oldY;
              } else {
                animTick = 4;
              }
            }
          } else if (segType == 5) {
            facing = (byte) (segment[3] >> 8 & 7);
            facing |= facing << 3;
            animTick = (short) ((segment[3] & 0xff) << 2);

            if ((curTime + 0x10000000 - stampTime & 0x0FFFFFFF) << 3 >=
                speedScale * 100 * ((segment[4] >> 8 & 0xff) - 1)) {
              pathIndex++;
              pathSub = -1;
            }
          } else if (segType == 9) {
            facing = (byte) (segment[3] >> 8 & 7);
            facing |= facing << 3;
            pathIndex++;
            pathSub = -1;
          } else if (segType == 7) {
            if (pathSub + 1 >> 1 >= (segment[3] & 0xff)) {
              pathIndex++;
              pathSub = -1;
            } else {
              short fromX;
              short fromY;
              if (pathSub == 0) {
                fromX = segment[1];
                fromY = segment[2];
              } else if ((pathSub & 1) != 0) {
                pathSub++;
                fromX = segment[2 + pathSub];
                fromY = segment[3 + pathSub];
                posX = fromX;
                posY = fromY;
              } else {
                fromX = segment[2 + pathSub];
                fromY = segment[3 + pathSub];
              }

              short toX = segment[4 + pathSub];
              short toY = segment[5 + pathSub];

              // While mounted, legs that change y set flipped from their x direction.
              if (effectTime != 0 && toY != posY) {
                if (toX > posX) {
                  flipped = 1;
                } else if (toX < posX) {
                  flipped = 0;
                }
              }

              int dist = distanceTo(toX, toY);
              facing = directionBetween(fromX, fromY, toX, toY);
              facing |= facing << 3;

              if (dist < 4) {
                posX = toX;
                posY = toY;
                pathSub++;
              } else {
                stepDistance = (short) (segment[3] >> 8 & 0xff);
                if (stepDistance < minDistance) {
                  stepDistance = minDistance;
                }
                if (dist < 127) {
                  attackRange = (byte) dist;
                } else {
                  attackRange = (byte) 127;
                }

                short step;
                if ((step = stepSmooth(curTime,
                    Math.abs(fromX - toX),
                    Math.abs(fromY - toY))) != 0) {
                  moveToward(fromX, fromY, toX, toY,
                      posX, posY, step);
                } else if (stepDistance > 256) {
                  posX = toX;
                  posY = toY;
                }

                animTick = 4;
              }
            }
          }
        } else if ((moveMode & 2) != 0) {
          pathIndex = 0;
          pathSub = -1;
        } else {
          path = null;
        }
      } else if (waitState == 0) {
        int idle;
        if ((idle = (curTime + 0x10000000 - stampTime & 0x0FFFFFFF) - 5000)
            > (stampTime + (facing << 10) + (posX << 10) + (posY << 10) & 0x3fff)) {
          stampTime = curTime;
          waitState = 1;
        }
      } else if (waitState == 1 &&
          (curTime + 0x10000000 - stampTime & 0x0FFFFFFF) <
              100 * getAnimSpeed(8 + (facing >> 3 & 3))) {
        animTick = 8;
      } else {
        stampTime = curTime;
        waitState = 0;
      }
      // The column from facing's animation bits is added last, on every path through the code
      // above.
      animTick += facing >> 3 & 3;

      // While mounted, animation directions other than 0 and 2 set flipped from bit 1 of that
      // field.
      if (effectTime != 0 && (facing & 0x38) != 0 &&
          (facing & 0x38) != 16) {
        flipped = (byte) (facing >> 4 & 1);
      }
      for (int layer = 0; layer <= 1; layer++) {
        if (effectLayers[layer] != null) {
          for (int i = effectLayers[layer].length; --i >= 0; ) {
            if (effectLayers[layer][i] != null) {
              effectLayers[layer][i].update();
            }
          }
        }
      }
      // A dead actor stops being alive only once its path and both effect layers are gone.
      // drawActor, drawShadow and the effect draws then skip it.
      if (dead && path == null &&
          effectLayers[0] == null &&
          effectLayers[1] == null) {
        alive = false;
      }
    } catch (Exception e) {
      pathIndex = 0;
      pathSub = -1;
      TextUtil.reportEvent(21, id + "," + pathIndex + "," +
          path + "," + e.toString());
      path = null;
    }
  }

  /**
   * Queues a floating text at world position x, y, owned by this actor.
   */
  public final void addAction(long value,
                              byte style,
                              int x,
                              int y,
                              int life,
                              byte dir) {
    actionQueue.add(new FloatText(this, value, style, x, y, life, dir));
  }

  /**
   * 读取所有角色共用的资源
   *
   * @return 读取成功时为 true
   */
  public static boolean load(RmsCache cache,
                             SpriteManager manager) {
    // Stores the cache and effect manager for all actors. The record is read through
    // ImageSet.decodeStream after a 6-byte header.
    Actor.world = cache;
    Actor.effects = manager;
    InputStream stream;

    if ((stream = RmsCache.openRecord(-0x50000000)) == null) {
      return false;
    }

    int nameHash = 0;
    try {
      stream.skip(6L);
      // The first byte counts resource entries. Each entry is a 4-byte big-endian hash, a type
      // byte, one ignored byte and a length-prefixed block.
      int count = (stream = ImageSet.decodeStream(stream)).read();
      int loaded = 0;
      // slotCount is fixed at 1 here, so the 6-byte skip before the mount list is never taken and
      // one mount sheet is read.
      slotCount = 1;
      animSet = new SpriteSheet[1];

      nameHash = stream.read() << 24 | stream.read() << 16 |
          stream.read() << 8 | stream.read();
      byte resType = (byte) stream.read();
      stream.read();
      stream.skip(stream.read());
      Actor.world.loadEntry(nameHash, resType, ImageSet.loadMode,
          null, (byte) 10);
      // The first entry is followed by 28 skipped bytes, and together with it they count as five
      // entries.
      stream.skip(28L);
      loaded += 5;

      // Next come 2 x 2 x 9 entries whose cache indices fill defaultFrames.
      for (int v = 0; v < 2; v++) {
        for (int s = 0; s < 2; s++) {
          for (int f = 0; f < 9; f++) {
            nameHash = stream.read() << 24 | stream.read() << 16 |
                stream.read() << 8 | stream.read();
            byte frameType = (byte) stream.read();
            stream.read();
            stream.skip(stream.read());
            defaultFrames[v][s][f] =
                (short) Actor.world.loadEntry(nameHash, frameType, ImageSet.loadMode,
                    null, (byte) 10);
            loaded++;
          }
        }
      }

      // The remaining entries up to the count are loaded with their extra block.
      for (; loaded < count; loaded++) {
        nameHash = stream.read() << 24 | stream.read() << 16 |
            stream.read() << 8 | stream.read();
        byte frameType = (byte) stream.read();
        stream.read();
        int extraLength = stream.read();
        byte[] extraData = null;
        if (extraLength > 0) {
          extraData = new byte[extraLength];
          stream.read(extraData);
        }
        Actor.world.loadEntry(nameHash, frameType, ImageSet.loadMode, extraData,
            (byte) 10);
      }

      // After one skipped byte, each sheet is a 4-byte hash and two skipped bytes, taken from
      // world.composites at the index loadEntry returns. The order is the two body sheets, marker,
      // weapon, run, shadow, label font, then the mount sheets.
      stream.read();

      for (int k = 0; k < bodySprites.length; k++) {
        nameHash = stream.read() << 24 | stream.read() << 16 |
            stream.read() << 8 | stream.read();
        stream.skip(2L);
        bodySprites[k] = Actor.world.composites[Actor.world.loadEntry(nameHash,
            (byte) 0, (byte) 0, null, (byte) 10)];
      }

      nameHash = stream.read() << 24 | stream.read() << 16 |
          stream.read() << 8 | stream.read();
      stream.skip(2L);
      markerSprite = Actor.world.composites[Actor.world.loadEntry(nameHash,
          (byte) 0, (byte) 1, null, (byte) 10)];

      nameHash = stream.read() << 24 | stream.read() << 16 |
          stream.read() << 8 | stream.read();
      stream.skip(2L);
      weaponSprite = Actor.world.composites[Actor.world.loadEntry(nameHash,
          (byte) 0, (byte) 0, null, (byte) 10)];

      nameHash = stream.read() << 24 | stream.read() << 16 |
          stream.read() << 8 | stream.read();
      stream.skip(2L);
      runSprite = Actor.world.composites[Actor.world.loadEntry(nameHash,
          (byte) 0, (byte) 0, null, (byte) 10)];

      nameHash = stream.read() << 24 | stream.read() << 16 |
          stream.read() << 8 | stream.read();
      stream.skip(2L);
      shadowSprite = Actor.world.composites[Actor.world.loadEntry(nameHash,
          (byte) 0, (byte) 0, null, (byte) 10)];

      nameHash = stream.read() << 24 | stream.read() << 16 |
          stream.read() << 8 | stream.read();
      stream.skip(2L);
      labelFont = Actor.world.composites[Actor.world.loadEntry(nameHash,
          (byte) 0, (byte) 0, null, (byte) 10)];

      if (slotCount == 4) {
        stream.skip(6L);
      }
      for (int k = 0; k < slotCount; k++) {
        nameHash = stream.read() << 24 | stream.read() << 16 |
            stream.read() << 8 | stream.read();
        stream.skip(2L);
        animSet[k] = Actor.world.composites[Actor.world.loadEntry(nameHash,
            (byte) 0, (byte) 0, null, (byte) 10)];
      }

      stream.close();
      return true;
    } catch (Exception e) {
      try {
        stream.close();
      } catch (Exception ignored) {
      }
      TextUtil.reportEvent(22, Integer.toHexString(nameHash) +
          "," + e.toString());
      return false;
    }
  }

  public static void setTerrain(TileMap map) {
    terrain = map;
  }

  public static TileMap getTerrain() {
    return terrain;
  }

  /**
   * Creates an actor at a position with a facing. The alignment and lightLevel parameters go to
   * setFlags as the body mode and the unresolved mode; they are not stored in the same-named
   * fields. The actor starts not alive, and setFlags makes it alive unless the first of them is
   * negative.
   */
  Actor(
      String name,
      int id,
      short posX,
      short posY,
      byte facing,
      byte extra1,
      byte alignment,
      byte lightLevel) {
    effectLayers = new Viewport[2][];
    actionQueue = new ObjectList();
    this.name = name;
    this.id = id;
    stance = (byte) 1;
    direction = 0;
    extent = 0;
    this.posX = posX;
    this.posY = posY;
    stepDistance = 0;
    this.facing = facing;
    blocked = false;
    alive = false;
    moveFlags = 0;
    stampTime = (int) (MenuScreen.clockMillis & 0x0FFFFFFFL);
    nextMoveTime = stampTime;
    // Presetting mode bits to 1 makes setFlags(0, 0) see a mode change and allocate the nine
    // composed slots.
    if (alignment == 0 && lightLevel == 0) {
      stateFlags = (byte) 5;
    }
    setFlags(alignment, lightLevel);
    // Set after setFlags, which may rewrite stateFlags.
    stateFlags |= 0x10;
    attackRange = (byte) 127;
    waitState = (byte) 0;
    iconId = (byte) 1;
    moveMode = 0;
    altSwitch = -1;
    switchIndex = -1;
  }

  /**
   * Switches the body mode: flags1 is the mode (a negative value changes nothing) and flags2 is
   * the mode used while unresolved. Marks the actor alive and forces the next updateFrame to
   * rebind.
   */
  private void setFlags(byte flags1,
                        byte flags2) {
    if (flags1 < 0) {
      return;
    }
    alive = true;
    if (world != null) {
      lastLayerStamp = (short) (world.evictCount - 1);
    }
    // Entering composed mode from another mode allocates nine empty slots with the direction-0
    // defaults; an actor already in composed mode keeps its slots.
    if ((flags1 & 3) == 0) {
      if ((stateFlags & 3) != 0) {
        direction = 0;
        frameIndices = new short[9];
        spriteIds = new int[9];
        spriteKeys = new byte[9];
        System.arraycopy(defaultFrames[direction][stance - 1], 0,
            frameIndices, 0, 9);
      }
    } else {
      // Leaving composed mode drops the slot arrays; mode 2 gets one-slot arrays showing frame 0.
      if ((stateFlags & 3) == 0) {
        frameIndices = null;
        spriteIds = null;
        spriteKeys = null;
      }
      if (flags1 == 2) {
        frameIndices = new short[1];
        frameIndices[0] = 0;
        spriteIds = new int[1];
        spriteKeys = new byte[1];
      }
    }

    // The comparison includes bits 0x10 and 0x20, so a state with either bit set always counts as
    // changed. A change clears the resolved bit, the animation key and the composite index.
    if ((stateFlags & 0x7f) != (byte) (flags1 | flags2 << 2)) {
      stateFlags = (byte) (flags1 | flags2 << 2);
      animKey = 0;
      switchIndex = -1;
    }
  }

  /**
   * Unresolved-mode bits; 0 selects the four-way rules in the direction helpers.
   */
  private int getDirMode() {
    return stateFlags >> 2 & 3;
  }

  /**
   * Binds cached images to the actor's sprite ids. It returns at once when neither cache counter
   * moved, or when already resolved and nothing was evicted. Otherwise it sets the resolved bit
   * and clears it again wherever a needed image is missing, so the next counter change retries.
   * Exceptions are reported as event 23 and leave the binding unresolved.
   */
  public final void updateFrame() {
    if (worldRevision == world.hitCount &&
        lastLayerStamp == world.evictCount) {
      return;
    }
    if (stateFlags < 0 &&
        lastLayerStamp == world.evictCount) {
      return;
    }
    worldRevision = world.hitCount;
    lastLayerStamp = world.evictCount;
    try {
      if ((stateFlags & 3) != 0) {
        // Mode 2. A zero id means there is nothing to bind. A stale entry is looked up again, and
        // only a failed lookup clears the resolved bit.
        if ((stateFlags & 3) == 2) {
          if (spriteIds[0] == 0) {
            return;
          }
          ImageSet bank = world.entries[frameIndices[0]];
          stateFlags |= 0x80;
          if (bank == null ||
              bank.totalSize != spriteIds[0] ||
              bank.frameCol != spriteKeys[0]) {
            int index;
            if ((index = RmsCache.findIndex(spriteIds[0], spriteKeys[0])) != -1) {
              frameIndices[0] = (short) index;
              return;
            }
            stateFlags &= 0x7f;
          }
        } else if ((resolveSprites() & 1) > 0) {
          stateFlags |= 0x80;
        } else {
          stateFlags &= 0x7f;
        }
      } else {
        stateFlags |= 0x80;

        // Composed mode. Each slot with an id keeps a matching cached entry or looks one up. A
        // missing image shows the default frame and leaves the binding unresolved; empty slots
        // show the default.
        for (int slot = 9; --slot >= 0; ) {
          if (spriteIds[slot] != 0) {
            ImageSet bank;
            if ((bank = world.entries[frameIndices[slot]]) != null &&
                bank.totalSize == spriteIds[slot] &&
                bank.frameCol == spriteKeys[slot]) {
              continue;
            }
            int index;
            if ((index = RmsCache.findIndex(spriteIds[slot], spriteKeys[slot])) == -1) {
              frameIndices[slot] = defaultFrames[direction][stance - 1][slot];
              stateFlags &= 0x7f;
              continue;
            }
            frameIndices[slot] = (short) index;
            continue;
          }
          frameIndices[slot] = defaultFrames[direction][stance - 1][slot];
        }

        // A ready overlay composite sets 0x20 and ends the pass resolved. An overlay key without
        // it keeps the binding unresolved.
        if ((resolveSprites() & 2) != 0) {
          stateFlags |= 0x20;
          return;
        }
        if (effectTime != 0) {
          stateFlags &= 0x7f;
        }
        stateFlags &= 0xdf;
      }
    } catch (Exception e) {
      TextUtil.reportEvent(23, stateFlags + "," + e.toString());
      stateFlags &= 0x7f;
    }
  }

  /**
   * Asks the cache about the slot ids, the animation set and the overlay. Every check runs, and
   * the result is true when any of them passes.
   */
  public final boolean loadSprites() {
    boolean available = false;
    if (spriteIds != null) {
      available |= RmsCache.packAvailableIds(spriteIds) != null;
    }
    if (animKey != 0) {
      available |= RmsCache.isAvailable(animKey);
      available |= RmsCache.isAvailable(animKey - 0x10000000);
    }
    if (effectTime != 0) {
      available |= RmsCache.isAvailable(effectTime);
      available |= RmsCache.isAvailable(effectTime + 0x10000000);
    }
    return available;
  }

  /**
   * Does nothing while resolved. In modes 0 and 2, each slot with an id that still shows its
   * default frame is prefetched, along with the overlay's id table. In modes 1 and 3, the
   * animation set key is prefetched.
   */
  public final void keepSpritesAlive() {
    if (stateFlags < 0) {
      return;
    }
    if ((stateFlags & 0x01) == 0) {
      for (int slot = spriteIds.length; --slot >= 0; ) {
        if (spriteIds[slot] != 0 &&
            frameIndices[slot] == defaultFrames[direction][stance - 1][slot]) {
          RmsCache.prefetch(
              spriteIds[slot], spriteKeys[slot], (byte) 0, true);
        }
      }
      if (effectTime != 0) {
        RmsCache.prefetch(
            effectTime + 0x10000000, (byte) 0, (byte) 0, false);
      }
    } else if (animKey != 0) {
      RmsCache.prefetch(
          animKey, (byte) 0, (byte) 0, false);
    }
  }

  /**
   * Checks availability and requests missing data before rebinding, so the rebind comes last.
   */
  public final void refreshSprites() {
    loadSprites();
    keepSpritesAlive();
    updateFrame();
  }

  /**
   * Returns bit 1 when the animation-set composite is bound and bit 2 when the overlay composite
   * is bound. Each id table and composite is located once and its cache index kept. A reused cache
   * slot (a different id-table array, or a changed composite magic) drops the index for a fresh
   * lookup on the next call. When both are present and the data is loaded, each composite slot is
   * pointed at the image matching its id and key, and any image not found clears that bit.
   */
  private byte resolveSprites() {
    byte result = 0;
    int index;
    if (animKey != 0) {
      if (spriteIds == null) {
        if ((index = RmsCache.findIndex(animKey, (byte) 0)) != -1) {
          spriteSetIndex = (short) index;
          spriteIds = world.dataIds[spriteSetIndex];
          spriteKeys = world.dataTypes[spriteSetIndex];
        }
      } else if (spriteIds != world.dataIds[spriteSetIndex]) {
        spriteIds = null;
        spriteKeys = null;
      }
      if (switchIndex < 0) {
        if ((index = RmsCache.findIndex(animKey - 0x10000000, (byte) 0)) != -1) {
          switchIndex = (short) index;
        }
      } else if (world.composites[switchIndex] == null ||
          world.composites[switchIndex].magic != animKey - 0x10000000) {
        switchIndex = -1;
      }
      if (switchIndex >= 0 && spriteIds != null &&
          world.isLoaded(animKey)) {
        result = 1;
        for (int slot = spriteIds.length; --slot >= 0; ) {
          ImageSet bank;
          if (world.composites[switchIndex].imageIndex[slot] >= 0 &&
              (bank = world.entries[world.composites[switchIndex].imageIndex[slot]]) != null &&
              bank.totalSize == spriteIds[slot] &&
              bank.frameCol == spriteKeys[slot]) {
            continue;
          }
          if ((index = RmsCache.findIndex(spriteIds[slot], spriteKeys[slot])) != -1) {
            world.composites[switchIndex].imageIndex[slot] = (short) index;
            continue;
          }
          result = 0;
        }
      }
    }
    if (effectTime != 0) {
      if (overlaySprites == null) {
        if ((index = RmsCache.findIndex(effectTime + 0x10000000, (byte) 0)) != -1) {
          overlayIndex = (short) index;
          overlaySprites = world.dataIds[overlayIndex];
          overlayKeys = world.dataTypes[overlayIndex];
        }
      } else if (overlaySprites != world.dataIds[overlayIndex]) {
        overlaySprites = null;
        overlayKeys = null;
      }
      if (altSwitch < 0) {
        if ((index = RmsCache.findIndex(effectTime, (byte) 0)) != -1) {
          altSwitch = (short) index;
        }
      } else if (world.composites[altSwitch] == null ||
          world.composites[altSwitch].magic != effectTime) {
        altSwitch = -1;
      }
      if (altSwitch >= 0 && overlaySprites != null &&
          world.isLoaded(effectTime + 0x10000000)) {
        result |= 2;
        for (int slot = overlaySprites.length; --slot >= 0; ) {
          ImageSet bank;
          if (world.composites[altSwitch].imageIndex[slot] >= 0 &&
              (bank = world.entries[world.composites[altSwitch].imageIndex[slot]]) != null &&
              bank.totalSize == overlaySprites[slot] &&
              bank.frameCol == overlayKeys[slot]) {
            continue;
          }
          if ((index = RmsCache.findIndex(overlaySprites[slot], overlayKeys[slot])) != -1) {
            world.composites[altSwitch].imageIndex[slot] = (short) index;
            continue;
          }
          result &= 0xfd;
        }
      }
    }
    return result;
  }

  /**
   * Only in mode 1 does the new key take effect at once: the binding is dropped and rebuilt
   * immediately, which reads world as set by load.
   */
  public final void setAnimSet(int key) {
    animKey = key | 0xb0000000;
    if ((stateFlags & 3) == 1) {
      stateFlags &= 0x7f;
      switchIndex = -1;
      spriteIds = null;
      lastLayerStamp = (short) (world.evictCount - 1);
      updateFrame();
    }
  }

  /**
   * Sets one composed-body slot from a record; it acts only in composed mode, and slots beyond the
   * array are ignored. A record is a 4-byte id and a key byte, and slot 8 is written as slot 7.
   * For slot 7 the record continues with an id and key for slot 8 (copied from slot 7 when zero),
   * a direction byte minus 1 for setSwitchFrame, and the overlay frame. For other slots a second
   * id and key follow, and they replace the first only in stance 2.
   */
  public final void applyFrameData(byte slot, byte[] data, int offs) {
    if ((stateFlags & 3) != 0) {
      return;
    }
    if (spriteIds != null && spriteIds.length > slot) {
      if (data != null) {
        if (slot == 8) {
          slot--;
        }
        spriteIds[slot] = TextUtil.readInt(data, offs, 4);
        spriteKeys[slot] = data[offs + 4];
        offs += 5;
        if (slot == 7) {
          spriteIds[slot + 1] = TextUtil.readInt(data, offs, 4);
          spriteKeys[slot + 1] = data[offs + 4];
          offs += 5;
          setSwitchFrame((byte) (data[offs++] - 1));
          overlayId = data[offs];
          if (spriteIds[slot + 1] == 0) {
            spriteIds[slot + 1] = spriteIds[slot];
            spriteKeys[slot + 1] = spriteKeys[slot];
          }
        } else if (TextUtil.readInt(data, offs, 4) != 0 && stance == 2) {
          spriteIds[slot] = TextUtil.readInt(data, offs, 4);
          spriteKeys[slot] = data[offs + 4];
        }
      } else {
        // Null data empties the slot; for slot 8 it also empties slot 7 and resets the direction
        // and the overlay frame.
        spriteIds[slot] = 0;
        spriteKeys[slot] = 0;
        if (slot == 8) {
          spriteIds[slot - 1] = 0;
          spriteKeys[slot - 1] = 0;
          setSwitchFrame((byte) 0);
          overlayId = 0;
        }
      }
      // Any change drops the resolved bit and forces a rebind.
      stateFlags &= 0x7f;
      if (world != null) {
        lastLayerStamp = (short) (world.evictCount - 1);
      }
    }
  }

  /**
   * Replaces the overlay key and mount slot. Clearing 0x80 and 0x10 and decrementing worldRevision
   * make the next updateFrame rebind even when the cache has not changed.
   */
  public final void setOverlay(int effectTime, byte slot) {
    stateFlags &= 0x6f;
    this.effectTime = effectTime;
    altSwitch = -1;
    slotIndex = slot;
    overlaySprites = null;
    overlayKeys = null;
    worldRevision--;
  }

  /**
   * Composed mode only: sets a slot id with key 0 and forces a rebind.
   */
  public final void setSprite(byte slot, int spriteId, byte unused) {
    if ((stateFlags & 3) != 0) {
      return;
    }
    if (spriteIds != null && spriteIds.length > slot) {
      spriteIds[slot] = spriteId;
      spriteKeys[slot] = 0;
      stateFlags &= 0x7f;
      lastLayerStamp = (short) (world.evictCount - 1);
    }
  }

  /**
   * Composed mode only; stance must be 1 or 2. Slots 0-7 return to that stance's defaults, slot 8
   * keeps its frame, and the binding is marked unresolved.
   */
  public final void setStance(byte stance) {
    if ((stateFlags & 3) != 0) {
      return;
    }
    if (stance != this.stance) {
      this.stance = stance;
      for (int i = 7; i >= 0; i--) {
        frameIndices[i] = defaultFrames[direction][this.stance - 1][i];
      }
      stateFlags &= 0x7f;
    }
  }

  /**
   * Composed mode only; direction must be 0 or 1. Slots 7 and 8 return to the new direction's
   * defaults, and the overlay frame is cleared.
   */
  public final void setSwitchFrame(byte direction) {
    if ((stateFlags & 3) != 0) {
      return;
    }
    if (direction != this.direction) {
      this.direction = direction;
      int i = 9;
      while (--i > 6) {
        frameIndices[i] = defaultFrames[this.direction][stance - 1][i];
      }
      overlayId = 0;
      stateFlags &= 0x7f;
    }
  }

  /**
   * Slot 0 takes a frame from MenuScreen.slotTable read row by row: row 2, col 3 with cellSize 5
   * reads entry 13. frameIndices must exist, so the actor must be in composed or single-frame
   * mode.
   */
  public final void setHeadFrame(int row, int col) {
    frameIndices[0] = MenuScreen.slotTable[row * MenuScreen.cellSize + col];
  }

  public final byte getDirection() {
    return direction;
  }

  /**
   * Bit 0 of mask clears layer 0 and bit 1 clears layer 1. Each effect is stopped with frameIndex
   * -1 before the layer array is dropped.
   */
  public final void clearLayers(byte mask) {
    for (int layer = 1; layer >= 0; layer--) {
      if ((mask & 1 << layer) != 0) {
        Viewport[] sprites;
        if ((sprites = effectLayers[layer]) != null) {
          for (int i = sprites.length; --i >= 0; ) {
            if (sprites[i] != null) {
              sprites[i].frameIndex = -1;
            }
          }
        }
        effectLayers[layer] = null;
      }
    }
  }

  /**
   * With all set, the queue is emptied and movement timing restarts now. Otherwise only the
   * segments after the current one are removed; for example, 5 segments with pathIndex 1 call
   * trimPath(3), which keeps just the current one.
   */
  public void resetPath(boolean all) {
    if (path != null) {
      if (all) {
        trimPath(path.length);
        nextMoveTime = (int) (MenuScreen.clockMillis & 0xfffffffL);
        return;
      }
      if (path.length - 1 - pathIndex > 0) {
        trimPath(path.length - 1 - pathIndex);
      }
    }
  }

  private void onPathComplete() {
    resetPath(true);
    stepDistance = 0;
  }

  /**
   * Paints the body with the given row and frame and returns the sheet's paint result, or -1 in
   * mode 3. The mode comes from bits 0-1 when resolved and from bits 2-3 otherwise, so unresolved
   * actors draw with the fallback sheets.
   */
  public final int drawBody(Graphics g, int anim, int frame, int x, int y) {
    int result = -1;
    int mode;
    if (stateFlags < 0) {
      mode = stateFlags & 3;
    } else {
      mode = stateFlags >> 2 & 3;
    }
    if (mode == 0) {
      // The overlay frame is drawn only for rows below 12 and rows 20-23.
      boolean showOverlay = anim < 12 || anim >= 20 && anim <= 23;
      if (effectTime != 0) {
        // 坐骑先画，角色按坐骑偏移绘制
        anim = ((anim >> 1) & 0xfffe) + flipped;
        SpriteSheet mount;
        if (altSwitch >= 0 && (stateFlags & 0x20) != 0) {
          mount = world.composites[altSwitch];
        } else {
          mount = animSet[(slotIndex - 1) % slotCount];
        }
        int mountFrame;
        if ((mountFrame = mount.paint(g, anim, frame, x, y, null)) < 0) {
          mountFrame = 0;
          stateFlags &= 0xfd;
        }
        int offset = mount.getOffset(anim, mountFrame);
        y += offset >> 16;
        x += (short) offset;
        anim += 68;
      }
      // Unbound composed bodies use the default frames of the current direction and stance.
      short[] frames = frameIndices != null ? frameIndices : defaultFrames[direction][stance - 1];
      result = bodySprites[direction].paint(g, anim, frame, x, y, frames);
      if (showOverlay && overlayId != 0 && shadowSprite != null) {
        int offset = bodySprites[direction].getOffset(anim, result);
        shadowSprite.paint(g, overlayId, frame, x + (short) offset, y + (offset >> 16), null);
      }
    } else if (mode == 1) {
      if (stateFlags < 0) {
        result = world.composites[switchIndex].paint(g, anim, frame, x, y, null);
      } else {
        result = weaponSprite.paint(g, anim, frame, x, y, null);
      }
    } else if (mode == 2) {
      short[] frames = null;
      if (stateFlags < 0) {
        frames = frameIndices;
      }
      result = runSprite.paint(g, anim, frame, x, y, frames);
    }
    return result;
  }

  /**
   * Places and faces the actor and zeroes its step speed; the queued path is left as it is.
   */
  public final void setPosition(short x, short y, byte unused, byte facing) {
    posX = x;
    posY = y;
    stepDistance = 0;
    this.facing = facing;
  }

  /**
   * Approximate distance through TextUtil.approxMagnitude, the measure used by the 4-pixel arrival
   * checks.
   */
  public final int distanceTo(int x, int y) {
    return TextUtil.approxMagnitude(posX - x, posY - y);
  }

  /**
   * Direction 0 tests above the actor, 2 below, 1 left and 3 right; any other value returns false.
   * Example: dir 1 with x below posX is true whatever y is.
   */
  public final boolean isInDirection(short x, short y, int dir) {
    short dy = (short) (y - posY);
    if (dir == 0 && dy < 0) {
      return true;
    }
    if (dir == 2 && dy > 0) {
      return true;
    }
    short dx = (short) (x - posX);
    if (dir == 1 && dx < 0) {
      return true;
    }
    if (dir == 3 && dx > 0) {
      return true;
    }
    return false;
  }

  /**
   * Eight-way direction. Mostly vertical when 2|dx| < |dy| (0 up, 2 down), mostly horizontal when
   * |dx| > 4|dy| (1 left, 3 right), otherwise a diagonal 4-7. Example: dx 10, dy -3 is neither, so
   * with dx >= 0 and dy < 0 it returns 7.
   */
  public final byte directionTo(short x, short y) {
    short dx = (short) (x - posX);
    short dy = (short) (y - posY);
    int absX = Math.abs(dx);
    int absY = Math.abs(dy);
    if (absX << 1 < absY) {
      if (dy < 0) {
        return 0;
      }
      return 2;
    }
    if (absX > absY << 2) {
      if (dx < 0) {
        return 1;
      }
      return 3;
    }
    if (dx >= 0) {
      if (dy >= 0) {
        return 6;
      }
      return 7;
    }
    if (dy >= 0) {
      return 5;
    }
    return 4;
  }

  /**
   * In four-way mode diagonals fold onto horizontals: 4 and 5 give 1, and 6 and 7 give 3. In other
   * modes 0-3 shift down by one, with 0 wrapping to 3, and 4-7 keep their low two bits.
   */
  private byte normalizeDirection(byte dir) {
    if (getDirMode() == 0) {
      if (dir >= 4) {
        dir = (byte) ((dir & 2) + 1);
      }
    } else {
      if (dir < 4) {
        dir--;
      }
      dir &= 3;
    }
    return dir;
  }

  /**
   * Four-way mode: the larger axis decides and ties go horizontal (0 up, 2 down, 3 right, 1 left).
   * Other modes choose a quadrant: right-up 3, right-down 2, left-up 0, otherwise 1.
   */
  public final byte directionFromPoint(short x, short y) {
    short dx = (short) (x - posX);
    short dy = (short) (y - posY);
    if (getDirMode() == 0) {
      if (Math.abs(dy) > Math.abs(dx)) {
        if (dy < 0) {
          return 0;
        }
        return 2;
      }
      if (dx >= 0) {
        return 3;
      }
    } else {
      if (dx > 0) {
        if (dy < 0) {
          return 3;
        }
        return 2;
      }
      if (dy < 0) {
        return 0;
      }
    }
    return 1;
  }

  /**
   * Same rules as directionFromPoint, applied between two given points instead of from the actor.
   */
  public final byte directionBetween(short x0, short y0, short x1, short y1) {
    short dx = (short) (x1 - x0);
    short dy = (short) (y1 - y0);
    if (getDirMode() == 0) {
      if (Math.abs(dy) > Math.abs(dx)) {
        if (dy < 0) {
          return 0;
        }
        return 2;
      }
      if (dx >= 0) {
        return 3;
      }
    } else {
      if (dx > 0) {
        if (dy < 0) {
          return 3;
        }
        return 2;
      }
      if (dy < 0) {
        return 0;
      }
    }
    return 1;
  }

  /**
   * Turns the time since nextMoveTime into whole pixels at stepDistance, capped by attackRange and
   * made even for directions 4-7. It advances nextMoveTime only by the time those pixels use, so
   * the remainder carries over. Example: speed 64 and 50 ms elapsed give 3 px and move
   * nextMoveTime by 48 ms. For directions 4-7 a step under 2 returns 0, and at speed 0 the clock
   * is resynced.
   */
  private short stepMove(int curTime) {
    short step;
    if ((step = (short) ((curTime + 0x10000000 - nextMoveTime & 0xfffffff) * (stepDistance & 0xfff) >> 10)) < 2) {
      if (stepDistance == 0) {
        nextMoveTime = curTime;
        return 0;
      }
      if ((facing & 4) != 0) {
        return 0;
      }
    }
    if (step > attackRange) {
      step = attackRange;
    }
    if ((facing & 4) != 0) {
      step &= 0xfe;
    }
    nextMoveTime += (step << 10) / (stepDistance & 0xfff);
    nextMoveTime &= 0xfffffff;
    return step;
  }

  /**
   * Step along the major axis of a line leg. The travel at stepDistance is scaled by 2M / (2M +
   * m), which slows legs with a minor component, and nextMoveTime advances by exactly that
   * travel's time. Example: major 40, minor 20 and 10 px of travel give 8. Speed 0 resyncs the
   * clock, and a zero-length leg returns 0.
   */
  private short stepSmooth(int curTime, int major, int minor) {
    if (stepDistance == 0) {
      nextMoveTime = curTime;
      return 0;
    }
    if (major < minor) {
      int swap = major;
      major = minor;
      minor = swap;
    }
    if (major == 0) {
      return 0;
    }
    int twice = major << 1;
    int travel = (curTime + 0x10000000 - nextMoveTime & 0xfffffff) * (stepDistance & 0xfff) >> 10;
    int along = travel * twice / (twice + minor);
    nextMoveTime += (along * (twice + minor) << 10) / ((stepDistance & 0xfff) * twice);
    nextMoveTime &= 0xfffffff;
    return (short) along;
  }

  /**
   * Moves step pixels along the major axis of the line between the two points, deriving the minor
   * coordinate, with rounding, from the line's start; it snaps to the end once the step reaches or
   * passes it. Example: (0,0) to (10,4), x at 3 and step 2 give x 5 and y = (5 + 4 * 5) / 10 = 2.
   */
  private void moveToward(short fromX, short fromY, short toX, short toY,
                          short curX, short curY, int step) {
    int absX = Math.abs(toX - fromX);
    int absY = Math.abs(toY - fromY);
    if (absX >= absY) {
      int sign = toY >= fromY ? 1 : -1;
      if (toX >= fromX) {
        short nextX;
        if ((nextX = (short) (curX + step)) >= toX) {
          posX = toX;
          posY = toY;
        } else {
          posX = nextX;
          int acc = (absX >> 1) + absY * (nextX - fromX);
          posY = fromY;
          posY += sign * (acc / absX);
        }
      } else {
        short nextX;
        if ((nextX = (short) (curX - step)) > toX) {
          posX = nextX;
          posY = fromY;
          int acc = (absX >> 1) + absY * (fromX - nextX);
          posY += sign * (acc / absX);
          return;
        }
        posX = toX;
        posY = toY;
      }
    } else {
      int sign = toX >= fromX ? 1 : -1;
      if (toY >= fromY) {
        short nextY;
        if ((nextY = (short) (curY + step)) >= toY) {
          posX = toX;
          posY = toY;
          return;
        }
        posY = nextY;
        int acc = (absY >> 1) + absX * (nextY - fromY);
        posX = fromX;
        posX += sign * (acc / absY);
        return;
      }
      short nextY;
      if ((nextY = (short) (curY - step)) <= toY) {
        posX = toX;
        posY = toY;
        return;
      }
      posY = nextY;
      int acc = (absY >> 1) + absX * (fromY - nextY);
      posX = fromX;
      posX += sign * (acc / absY);
    }
  }

  /**
   * Lets terrain walk step pixels in facing's direction; the result packs x in the high 16 bits
   * and y in the low 16. Returns false when a step of 2 or more changed neither x nor y, which
   * callers treat as blocked. Otherwise it updates flipped from the x movement.
   */
  private boolean moveTowardTarget(short step) {
    int packed = terrain.walkPath((int) posX, (int) posY, (byte) (facing & 7), (int) step);
    short oldX = posX;
    short oldY = posY;
    posX = (short) (packed >> 16);
    posY = (short) packed;
    if (posX - oldX > 0) {
      flipped = 1;
    } else if (posX - oldX < 0) {
      flipped = 0;
    } else if (step >= 2 && oldY == posY) {
      return false;
    }
    return true;
  }

  /**
   * Adds effects to a layer numbered from 1. A dead actor accepts a list only when its first id is
   * deathEffect. Finished effects (shouldAdvance true) are stopped and dropped and the rest kept.
   * Each id is appended as a new Viewport played at the actor's position and registered with the
   * effect manager when isPlaying reports true. A null or empty id list leaves the layer
   * unchanged.
   */
  public final void addEffects(short[] ids, int layer, boolean merge, int time, int endTime) {
    if (dead && ids != null && ids.length > 0 && ids[0] != deathEffect) {
      return;
    }
    layer--;
    Viewport[] current = effectLayers[layer];
    Viewport[] result;
    if (ids != null && ids.length != 0) {
      int kept = 0;
      if (current != null) {
        for (int i = current.length; --i >= 0; ) {
          if (current[i] != null) {
            if (current[i].shouldAdvance(time)) {
              current[i].frameIndex = -1;
              current[i] = null;
              continue;
            }
            kept++;
          }
        }
      }
      Viewport[] merged = new Viewport[kept + ids.length];
      int n = 0;
      if (current != null) {
        for (int i = current.length; --i >= 0; ) {
          if (current[i] != null) {
            merged[n++] = current[i];
          }
        }
      }
      for (int k = 0; k < ids.length; k++) {
        boolean found = false;
        // With merge set, an id already present is not duplicated: its sequenceLength is raised to
        // endTime if it is shorter, and the reserved slot stays null.
        if (merge) {
          for (int q = 0; q < n; q++) {
            if (merged[q] != null && merged[q].frameIndex == ids[k]) {
              merged[n++] = null;
              found = true;
              if (merged[q].sequenceLength < endTime) {
                merged[q].sequenceLength = endTime;
              }
              break;
            }
          }
        }
        if (!found) {
          merged[n] = new Viewport();
          merged[n].play(ids[k], this, true, posX, posY, time, endTime);
          if (merged[n].isPlaying()) {
            effects.addEffect(merged[n]);
          }
          n++;
        }
      }
      result = merged;
    } else {
      result = current;
    }
    effectLayers[layer] = result;
  }

  /**
   * Duration of an animation row, taken from the sheet drawBody would use for the current mode.
   * Resolved mode 1 without its composite, and resolved mode 3, fall back to runSprite; unresolved
   * mode 3 returns 0.
   */
  private int getAnimSpeed(int offset) {
    if (stateFlags < 0) {
      int mode;
      if ((mode = stateFlags & 3) == 0) {
        return bodySprites[direction].getDuration(offset);
      }
      if (mode == 1 &&
          world.composites[switchIndex] != null) {
        return world.composites[switchIndex].getDuration(offset);
      }
      return runSprite.getDuration(offset);
    }
    int mode;
    if ((mode = stateFlags >> 2 & 3) == 0) {
      return bodySprites[direction].getDuration(offset);
    }
    if (mode == 1) {
      return weaponSprite.getDuration(offset);
    }
    if (mode == 2) {
      return runSprite.getDuration(offset);
    }
    return 0;
  }

  /**
   * 角色当前是否没有待走的路径
   *
   * @return 没有路径或已走完时为 true
   */
  public final boolean isIdle() {
    if (path == null) {
      return true;
    }
    if (pathIndex != -1 &&
        pathIndex < path.length) {
      return false;
    }
    return true;
  }

  public final void drawShadow(Graphics g,
                               int offsX,
                               int offsY) {
    // Only for living actors; offsX and offsY turn world coordinates into screen coordinates.
    if (alive && !dead) {
      if (effectTime != 0 && iconId > 0) {
        markerSprite.paintFrame(g, 3, 0,
            posX - offsX, posY - offsY);
        return;
      }
      if (iconId > 0) {
        markerSprite.paintFrame(g, iconId, 0,
            posX - offsX, posY - offsY);
      }
    }
  }

  /**
   * Paints each layer's effects with pass 0, layer 1 first. An entry for which isPlaying is false
   * paints while computeOffsets accepts it and is dropped once it does not. A layer with nothing
   * left is freed, and an exception clears only that layer.
   */
  public final void drawEffects(Graphics g,
                                int width,
                                int height,
                                int curTime) {
    if (!alive) {
      return;
    }
    for (int layer = 1; layer >= 0; --layer) {
      try {
        Viewport[] sprites;
        if ((sprites = effectLayers[layer]) != null) {
          boolean done = true;
          for (int i = sprites.length; --i >= 0; ) {
            if (sprites[i] != null) {
              if (!sprites[i].isPlaying()) {
                if (sprites[i].computeOffsets(curTime, height, width, (byte) 8)) {
                  sprites[i].paintLayer(g, (byte) 0);
                  done = false;
                  continue;
                }
                sprites[i] = null;
                continue;
              }
              done = false;
            }
          }
          if (done) {
            effectLayers[layer] = null;
          }
        }
      } catch (Exception e) {
        clearLayers((byte) (1 << layer));
      }
    }
  }

  /**
   * Paints pass 5 of the effects in both layers; exceptions are ignored.
   */
  public final void drawLayerEffects(Graphics g) {
    if (!alive) {
      return;
    }

    try {
      for (int layer = 1; layer >= 0; --layer) {
        Viewport[] sprites;
        if ((sprites = effectLayers[layer]) != null) {
          for (int i = sprites.length; --i >= 0; ) {
            if (sprites[i] != null && sprites[i].frameIndex >= 0 && !sprites[i].isPlaying()) {
              sprites[i].paintLayer(g, (byte) 5);
            }
          }
        }
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Draws one living actor: pass-2 effects behind, the target marker, the body and its extra rows,
   * the label icons, then pass-1 effects in front. An exception is reported as event 24; the row
   * or binding falls back as for a failed draw, a dead actor is hidden, and both layers are
   * cleared.
   */
  public final void drawActor(Graphics g,
                              int offsX,
                              int offsY,
                              int curTime) {
    if (!alive) {
      return;
    }

    try {
      for (int layer = 1; layer >= 0; --layer) {
        Viewport[] sprites;
        if ((sprites = effectLayers[layer]) != null) {
          for (int i = sprites.length; --i >= 0; ) {
            if (sprites[i] != null && sprites[i].frameIndex >= 0 && !sprites[i].isPlaying()) {
              sprites[i].paintLayer(g, (byte) 2);
            }
          }
        }
      }
      // The target marker shows for the player's current target, except for actors with flag 0x20
      // and a resolved binding, which get row 8 further down instead.
      if (MenuScreen.player.currentTarget == id &&
          ((renderFlags & 0x20) == 0 ||
              stateFlags >= 0 || dead)) {
        MenuScreen.createPanel.paintFrame(g, 22,
            MenuScreen.frameCount >> 1,
            posX - offsX, posY - offsY);
      }

      if (!dead) {
        // One frame per 100 ms at tempo 8; at tempo 4, 350 ms gives frame 7.
        int frame = ((curTime + 0x10000000 -
            stampTime & 0x0FFFFFFF) << 3) / (100 * speedScale);

        short savedTick = animTick;

        // Flag 0x40 replaces the row with one derived from the health ratio: (hp * 10 / maxHp + 3)
        // * 4 plus the column. For example, 45 of 100 gives row 28, while full health keeps row 0
        // plus the column.
        if ((renderFlags & 0x40) != 0) {
          animTick &= 3;
          if (maxHp != 0 && hp != maxHp) {
            animTick += hp * 10 / maxHp + 3 << 2;
          }
        }

        // A result of -2 drops the binding for rows below 4; otherwise the row falls back to the
        // column alone.
        if (drawBody(g, animTick, frame,
            posX - offsX, posY - offsY) == -2) {
          if (animTick < 4) {
            stateFlags &= 0x7f;
          } else {
            animTick &= 3;
          }
        }

        if ((renderFlags & 0x40) != 0 &&
            stateFlags < 0 && savedTick > 11) {
          drawBody(g, (animTick & 3) + 4,
              frame, posX - offsX, posY - offsY);
        }

        if (MenuScreen.player.currentTarget == id &&
            (renderFlags & 0x20) != 0 &&
            stateFlags < 0) {
          drawBody(g, (animTick & 3) + 8,
              frame, posX - offsX, posY - offsY);
        }

        int x0 = posX - offsX;
        int y0 = posY - offsY;
        // The icons are centred on x0, each taking its bound plus 1 pixel of width.
        if (equipTypes != null && equipTypes.length != 0) {
          // 头顶的标记图标水平居中排列
          int labelY = y0 - getHeight2(true);
          int totalWidth;
          if (equipTypes != null && equipTypes.length != 0 && labelFont != null) {
            totalWidth = 0;
            for (int i = equipTypes.length; --i >= 0; ) {
              totalWidth += labelFont.getBound(equipTypes[i], 3) + 1;
            }
          } else {
            totalWidth = 0;
          }
          int labelX = x0 - (totalWidth >> 1);
          for (int i = 0; i < equipTypes.length; ++i) {
            labelFont.paintFrame(g, equipTypes[i], frame, labelX, labelY);
            labelX += labelFont.getBound(equipTypes[i], 3);
          }
        }
      }

      for (int layer = 1; layer >= 0; --layer) {
        Viewport[] sprites;
        if ((sprites = effectLayers[layer]) != null) {
          for (int i = sprites.length; --i >= 0; ) {
            if (sprites[i] != null && sprites[i].frameIndex >= 0 && !sprites[i].isPlaying()) {
              sprites[i].paintLayer(g, (byte) 1);
            }
          }
        }
      }
    } catch (Exception e) {
      TextUtil.reportEvent(24, id + "," + stateFlags + "," + animTick +
          e.toString());

      if (animTick < 4) {
        stateFlags &= 0x7f;
      } else {
        animTick &= 3;
      }
      if (dead) {
        alive = false;
      }
      clearLayers((byte) 3);
    }
  }

  /**
   * Height above the feet for labels and floating numbers. It is twice extent when extent is set
   * and requested (extent 30 gives 60). Otherwise it is 45 for a plain composed body, 30 minus the
   * mount's y offset when mounted, or the negated getBound(0, 0) of the mode-1 or run sheet.
   */
  public final int getHeight2(boolean withOverride) {
    if (extent != 0 && withOverride) {
      return (extent & 0xff) << 1;
    }
    int height = 45;
    int mode;
    if (stateFlags < 0) {
      mode = stateFlags & 3;
    } else {
      mode = stateFlags >> 2 & 3;
    }
    if (mode == 0) {
      if (effectTime != 0) {
        SpriteSheet mount;
        if (altSwitch >= 0 && (stateFlags & 0x20) != 0 &&
            world.composites[altSwitch] != null) {
          mount = world.composites[altSwitch];
        } else {
          mount = animSet[(slotIndex - 1) % slotCount];
        }
        height = 30 - (mount.getOffset(0, 0) >> 16);
      }
    } else if (mode == 1) {
      if (stateFlags < 0 &&
          world.composites[switchIndex] != null) {
        height = -world.composites[switchIndex].getBound(0, 0);
      } else {
        height = -weaponSprite.getBound(0, 0);
      }
    } else {
      height = -runSprite.getBound(0, 0);
    }
    return height;
  }

  /**
   * Returns a sprite measure: bound (side | 2) minus bound side of the first frame, or of the last
   * frame when last is set, where side is 0 for top and 1 otherwise. Composed bodies use fixed
   * values: 25 with last, 55 or 25 when unmounted, and 35 minus the mount's y offset for the
   * mounted top.
   */
  public final int getTimeCost(boolean top,
                               boolean last) {
    int result = 0;
    int side;
    if (top) {
      side = 0;
    } else {
      side = 1;
    }
    byte edge = (byte) (side | 2);
    int mode;
    if (stateFlags < 0) {
      mode = stateFlags & 3;
    } else {
      mode = stateFlags >> 2 & 3;
    }
    SpriteSheet sheet;
    if (mode == 0) {
      if (last) {
        return 25;
      }
      if (effectTime == 0) {
        if (top) {
          return 55;
        }
        return 25;
      }
      if (altSwitch >= 0 && (stateFlags & 0x20) != 0 &&
          world.composites[altSwitch] != null) {
        sheet = world.composites[altSwitch];
      } else {
        sheet = animSet[(slotIndex - 1) % slotCount];
      }
      if (top) {
        return 35 - (sheet.getOffset(0, 0) >> 16);
      }
    } else if (mode == 1) {
      if (stateFlags < 0 &&
          world.composites[switchIndex] != null) {
        sheet = world.composites[switchIndex];
      } else {
        sheet = weaponSprite;
      }
    } else {
      sheet = runSprite;
    }
    if (sheet != null) {
      int frame = 0;
      if (last) {
        frame = sheet.frameCount - 1;
      }
      result = sheet.getBound(frame, edge) - sheet.getBound(frame, side);
    }
    return result;
  }

  /**
   * Draws up to five inactive skill icons in a row at y 26, then up to five active ones in a lower
   * row, set down by the last inactive icon's height plus 2. Icon numbers are the low 7 bits of
   * code, and icons missing from bank still take a place in the row.
   */
  public final void drawSkillIcons(Graphics g,
                                   ImageSet bank,
                                   int offsX,
                                   int offsY) {
    if (skillList == null) {
      return;
    }

    byte counter = 0;
    int iconHeight = 0;
    for (int i = 0; i < skillList.size; ++i) {
      TimedNotice skill;
      if (!(skill = (TimedNotice) skillList.items[i]).active) {
        int icon = skill.code & 0x7f;
        if (icon < bank.frames.length) {
          int width = bank.frames[icon].getWidth();
          iconHeight = bank.frames[icon].getHeight();
          bank.drawFrameUnclipped(g, icon,
              offsX + (width + 1) * counter, 26, 0);
        }
        if (++counter == 5) {
          break;
        }
      }
    }
    byte activeCounter = 0;
    int rowY = 26 + (iconHeight + 2);
    for (int i = 0; i < skillList.size; ++i) {
      TimedNotice skill;
      if ((skill = (TimedNotice) skillList.items[i]).active) {
        int icon = skill.code & 0x7f;
        if (icon < bank.frames.length) {
          bank.drawFrameUnclipped(g, icon,
              offsX + (bank.frames[icon].getWidth() + 1) * activeCounter,
              rowY, 0);
        }
        if (++activeCounter == 5) {
          return;
        }
      }
    }
  }

  /**
   * Draws frame 0 of the avatar image whose index is the default slot-6 frame for the current
   * direction and stance.
   */
  public final void drawCursor(Graphics g,
                               int x, int y) {
    MenuScreen.avatars.entries[defaultFrames[direction][stance - 1][6]].drawFrameUnclipped(g, 0,
        x, y, 0);
  }

  /**
   * Draws a still pose. Composed bodies paint row 3, frame 0, with every slot hidden (-1) except
   * 0, 1 and 6 when resolved, or 0 and 6 when not, shifted down by 30 or 33. Other modes draw the
   * last frame of their sheet.
   */
  public final void drawWeapon(Graphics g,
                               int x,
                               int y) {
    if (stateFlags < 0) {
      int mode;
      if ((mode = stateFlags & 3) == 0) {
        short[] source = frameIndices != null ?
            frameIndices : defaultFrames[direction][stance - 1];
        short[] frames = new short[source.length];
        for (int i = 0; i < frames.length; ++i) {
          if (i != 0 && i != 6 && i != 1) {
            frames[i] = -1;
          } else {
            frames[i] = source[i];
          }
        }
        bodySprites[direction].paint(g, 3, 0, x, y + 30, frames);
        return;
      }
      if (mode == 1 && world.composites[switchIndex] != null) {
        int last = world.composites[switchIndex].frameCount - 1;
        world.composites[switchIndex].paint(g, last, 0,
            x, y, null);
        return;
      }
      int last = runSprite.frameCount - 1;
      runSprite.paint(g, last, 0, x, y, frameIndices);
      return;
    }
    int mode;
    if ((mode = stateFlags >> 2 & 3) == 0) {
      short[] source = frameIndices != null ?
          frameIndices : defaultFrames[direction][stance - 1];
      short[] frames = new short[source.length];
      for (int i = 0; i < frames.length; ++i) {
        if (i != 0 && i != 6) {
          frames[i] = -1;
        } else {
          frames[i] = source[i];
        }
      }
      bodySprites[direction].paint(g, 3, 0, x, y + 33, frames);
      return;
    }
    if (mode == 1) {
      int last = weaponSprite.frameCount - 1;
      weaponSprite.paint(g, last, 0, x, y, null);
      return;
    }
    if (mode == 2) {
      int last = runSprite.frameCount - 1;
      runSprite.paint(g, last, 0, x, y, null);
    }
  }

  /**
   * Marks the actor on the minimap at the world position divided by tileSize, plus the map origin,
   * less 2 and 4. Highlighted actors get a 4x4 square: 0xFF0000 for kind 3, 0xFFF000 for the
   * player, 0x00FF00 when selected. Unselected kind 1 gets a 3x3 0x009241 square instead.
   */
  public final void drawMinimapMarker(Graphics g,
                                      int x,
                                      int y) {
    if (highlighted) {
      int markX = posX / MenuScreen.tileSize + x - 2;
      int markY = posY / MenuScreen.tileSize + y - 4;
      if (kind == 3) {
        g.setColor(16711680);
        g.fillRect(markX, markY, 4, 4);
      } else if (id == MenuScreen.player.id) {
        g.setColor(16773120);
        g.fillRect(markX, markY, 4, 4);
      } else {
        if (!isSelected()) {
          if (kind == 1) {
            g.setColor(37441);
            g.fillRect(markX, markY, 3, 3);
          }
          return;
        }
        g.setColor(65280);
        g.fillRect(markX, markY, 4, 4);
      }
    } else {
      // Other actors show only with flag bits 0-1 clear, both 0x08 and 0x10 set, and a map entry.
      // That entry's type and level select an icon, whose x is clamped between the screen width
      // minus 45 and minus 5, and whose y is capped at 45 and set to 5 when negative. Without an
      // icon, a 2x2 0x0000FF dot is drawn.
      if ((renderFlags & 3) != 0 || (renderFlags & 0x18) != 24) {
        return;
      }
      Sorter target;
      if ((target = MenuScreen.mapData.findEntityByKey(id)) != null) {
        int markX = posX / MenuScreen.tileSize + x - 2;
        int markY = posY / MenuScreen.tileSize + y - 4;
        int icon = -1;
        switch (target.topType) {
          case 1:
          case 5:
            icon = 18;
            break;
          case 2:
            if (target.topLevel == 1) {
              icon = 20;
              break;
            }
            icon = 19;
            break;
          case 3:
            if (target.topLevel == 1) {
              icon = 17;
              break;
            }
            icon = 16;
            break;
          default:
            break;
        }
        if (icon != -1) {
          if (markX > MenuScreen.screenWidth - 5) {
            markX = MenuScreen.screenWidth - 5;
          }
          if (markX < MenuScreen.screenWidth - 50 + 5) {
            markX = MenuScreen.screenWidth - 50 + 5;
          }
          if (markY > 45) {
            markY = 45;
          }
          if (markY < 0) {
            markY = 5;
          }
          markX += 2;
          markY += 10;
          MenuScreen.createPanel.paintFrame(g, icon,
              MenuScreen.frameCount >> 1, markX, markY);
          return;
        }
        g.setColor(255);
        g.fillRect(markX + 1, markY + 1, 2, 2);
      }
    }
  }

  /**
   * Runs backwards so that removals do not skip entries; a FloatText whose update returns false is
   * removed.
   */
  public final void updateStatus() {
    FloatText text;
    for (int i = actionQueue.size; --i >= 0; ) {
      if (!(text = (FloatText) actionQueue.items[i]).update()) {
        actionQueue.removeObject(text);
      }
    }
  }

  public final void drawActions(Graphics g, int offsX, int offsY) {
    for (int i = 0; i < actionQueue.size; ++i) {
      FloatText text;
      if ((text = (FloatText) actionQueue.items[i]) != null) {
        text.draw(g, offsX, offsY);
      }
    }
  }

  /**
   * Draws the name above the head for actors with flag 0x10, or for the player. Colours: kind 1
   * green, kind 2 and map-marked actors with their own border, the player yellow, kind 3 and
   * actors in the pending target list red. The name appears only for map-marked actors, the
   * player, the current target, or highlighted actors while TextUtil.autoSave is nonzero.
   */
  public final void drawNameLabel(Graphics g,
                                  int offsX,
                                  int offsY) {
    if ((renderFlags & 0x10) == 0 &&
        id != MenuScreen.player.id) {
      return;
    }

    int bgColor = 0;
    int fgColor = 0;
    Sorter target = null;
    boolean isSelectedTarget = false;
    if (kind != 3) {
      if (kind == 1) {
        bgColor = 65280;
      } else if (kind == 2) {
        bgColor = 15384929;
        fgColor = 5513728;
      }
      if ((renderFlags & 8) != 0 && (renderFlags & 3) == 0 &&
          (target = MenuScreen.mapData.findEntityByKey(id)) != null) {
        bgColor = 4766975;
        fgColor = 540769;
      }
      if (id == MenuScreen.player.id) {
        bgColor = 16776960;
      }
    } else {
      isSelectedTarget = true;
      bgColor = 16711680;
    }
    if (isInSelectedList()) {
      bgColor = 16711680;
    }
    int height = getHeight2(true) + (equipTypes != null && equipTypes.length != 0 &&
        labelFont != null ? -labelFont.getBound(0, 0) : 0);
    int x = posX - offsX;
    int y = posY - offsY - height;
    if (target == null && id != MenuScreen.player.id &&
        id != MenuScreen.player.currentTarget &&
        (!highlighted || highlighted && TextUtil.autoSave == 0)) {
      return;
    }

    String name = this.name;
    boolean hasTitleLine = false;
    String titleLine = "";
    if (lines != null) {
      for (int k = 0; k < lines.length; ++k) {
        if (lines[k] != null) {
          boolean defaultColor = false;
          int border = lineColors[(k << 1) + 1];
          int color;
          if ((color = lineColors[k << 1]) == -1) {
            defaultColor = true;
            if (k < 2) {
              color = 2939913;
            } else {
              color = 15257344;
            }
            border = 0;
          }
          if (isSelectedTarget && defaultColor) {
            color = 16711680;
          }
          String part =
              "<wcl=\"0x" + Integer.toHexString(color) + "\"" +
                  "bd=\"2," + Integer.toHexString(border) +
                  "\">" + lines[k] + "</w>";
          if (k < 2) {
            titleLine += part;
            hasTitleLine = true;
          } else {
            String namePart =
                "<wcl=\"0x" + Integer.toHexString(bgColor) + "\"" + "bd=\"2," + Integer.toHexString(fgColor) +
                    "\">" + name + "</w>";
            name = part + " " + namePart;
          }
        }
      }
    }
    TextUtil.textColor = bgColor;
    TextUtil.textStyle = 2;
    TextUtil.shadowColor = fgColor;

    TextUtil.drawRichText(g, name, x, y, 0, 0, 0, 33);
    if (hasTitleLine) {
      y -= MenuScreen.lineHeight;
      TextUtil.drawTextWithColor(g, titleLine, x, y, 0, 33);
    }
    // Map-marked actors add an icon chosen by type and level, raised by the icon's height less 5.
    if (target != null) {
      int icon = -1;
      switch (target.topType) {
        case 1:
        case 5:
          icon = 4;
          break;
        case 2:
          if (target.topLevel == 1) {
            icon = 2;
            break;
          }
          icon = 3;
          break;
        case 3:
          if (target.topLevel == 1) {
            icon = 0;
            break;
          }
          icon = 1;
          break;
        default:
          break;
      }
      if (icon != -1) {
        int lift = MenuScreen.createPanel.getBound(icon, 2) -
            MenuScreen.createPanel.getBound(icon, 0) - 5;
        MenuScreen.createPanel.paintFrame(g, icon,
            MenuScreen.frameCount >> 1, x, y - lift);
      }
    }
    // The player's status icon, chosen in priority order: trading, header pending, moving, auto
    // mode, otherwise frame 3.
    if (id == MenuScreen.player.id) {
      int icon = 3;
      if (MenuScreen.player.inTrade) {
        icon = 1;
      } else if (MenuScreen.player.headerPending) {
        icon = 2;
      } else if (MenuScreen.player.moving) {
        icon = 0;
      } else if (MenuScreen.player.autoMode) {
        icon = 4;
      }
      if (icon != -1) {
        MenuScreen.cursor.paintFrame(g, icon,
            MenuScreen.frameCount >> 1, x, y - MenuScreen.lineHeight);
      }
    }
  }

  /**
   * Reads one skill: 4-byte id, 2-byte code, priority byte, active-flag byte, effect count byte
   * and that many 2-byte effect ids; it returns the bytes read, 13 for two ids. A skill whose id
   * is already known is skipped after reading. Its effects go to layer index 1, merged with
   * running ones and lasting until 268435455 (0x0FFFFFFF, the 28-bit maximum). A new nonzero
   * priority is appended to equipTypes.
   */
  public final int readSkill(byte[] data, int offs) {
    int start = offs;
    TimedNotice skill = new TimedNotice();
    skill.id = TextUtil.readInt(data, offs, 4);
    offs += 4;
    skill.code = (short) TextUtil.readInt(data, offs, 2);
    offs += 2;
    skill.priority = data[offs++];
    skill.active = data[offs++] == 1;
    short[] slots = new short[data[offs++] & 0xff];
    for (int i = 0; i < slots.length; ++i) {
      slots[i] = (short) TextUtil.readInt(data, offs, 2);
      offs += 2;
    }
    skill.durations = slots;

    if (findSkill(skill.id, false) != null) {
      return offs - start;
    }
    addEffects(slots, 2, true,
        (int) (MenuScreen.clockMillis & 0xfffffff),
        268435455);

    if (skill.priority != 0) {
      if (equipTypes == null) {
        equipTypes = new byte[0];
      }
      int i = equipTypes.length;
      while (--i >= 0 && equipTypes[i] != skill.priority) {
      }
      if (i < 0) {
        byte[] grown = new byte[equipTypes.length + 1];
        System.arraycopy(equipTypes, 0, grown, 0, equipTypes.length);
        grown[equipTypes.length] = skill.priority;
        equipTypes = grown;
      }
    }
    if (skillList == null) {
      skillList = new ObjectList();
    }
    skillList.add(skill);
    return offs - start;
  }

  /**
   * Removes skills together with the effects only they used. With data, a count byte and 4-byte
   * ids name the skills; with removeAll, every skill is taken from the end of the list. Returns
   * the bytes read.
   */
  public final int readSkillList(byte[] data,
                                 int offs,
                                 boolean removeAll) {
    int start = offs;
    int count = 0;
    if (data != null) {
      count = data[offs++] & 0xff;
    }
    if (removeAll && skillList != null) {
      count = skillList.size;
    }

    short[] removed;
    // Distinct effect ids of the removed skills collect here, and the array grows by 10 when full.
    if (count <= 5) {
      removed = new short[20];
    } else {
      removed = new short[count << 2];
    }
    int removedCount = 0;
    TimedNotice skill = null;
    for (int k = count; --k >= 0; ) {
      if (data != null) {
        int serial = TextUtil.readInt(data, offs, 4);
        offs += 4;
        skill = findSkill(serial, true);
      }
      if (removeAll) {
        skill = (TimedNotice) skillList.items[k];
        skillList.removeAt(k);
      }
      short[] slots = null;
      if (skill != null) {
        slots = skill.durations;
      }
      if (slots != null) {
        for (int j = 0; j < slots.length; j++) {
          short effectId = slots[j];
          int m = removedCount;
          while (--m >= 0 && effectId != removed[m]) {
          }
          if (m < 0) {
            if (removedCount >= removed.length) {
              short[] grown = new short[removed.length + 10];
              System.arraycopy(removed, 0, grown, 0, removed.length);
              removed = grown;
            }
            removed[removedCount++] = effectId;
          }
        }
      }
    }

    // 其他仍存在的技能还在使用的特效不移除
    int kindCount = 0;
    // Rebuilds equipTypes from the remaining skills' distinct priorities, and zeroes removed ids
    // that a remaining skill still uses.
    if (skillList != null) {
      byte[] kinds = new byte[skillList.size];
      for (int k = 0; k < skillList.size; ++k) {
        TimedNotice other;
        if ((other = (TimedNotice) skillList.items[k]).priority != 0) {
          int m = kindCount;
          while (--m >= 0 && kinds[m] != other.priority) {
          }
          if (m < 0) {
            kinds[kindCount++] = other.priority;
          }
        }
        for (int j = 0; j < other.durations.length; ++j) {
          short effectId = other.durations[j];
          int m = removedCount;
          while (--m >= 0) {
            if (effectId == removed[m]) {
              removed[m] = 0;
              break;
            }
          }
        }
      }
      byte[] trimmed = new byte[kindCount];
      System.arraycopy(kinds, 0, trimmed, 0, kindCount);
      equipTypes = trimmed;
    }
    // Each id still nonzero stops the first matching layer-1 effect and clears matching
    // pendingSkills ids. When some compared entry did not match, pendingSkills is rebuilt from its
    // nonzero ids.
    int remaining = 0;
    int k = removedCount;
    while (--k >= 0) {
      if (removed[k] != 0) {
        Viewport[] sprites = effectLayers[1];
        short effectId = removed[k];
        if (sprites != null) {
          for (int i = sprites.length; --i >= 0; ) {
            if (sprites[i] != null && sprites[i].frameIndex == effectId) {
              sprites[i].frameIndex = -1;
              break;
            }
          }
        }
        for (int i = 0; pendingSkills != null && i < pendingSkills.length; ++i) {
          if (pendingSkills[i].id == removed[k]) {
            pendingSkills[i].id = 0;
          } else {
            ++remaining;
          }
        }
      }
    }
    if (remaining > 0) {
      remaining = 0;
      for (int i = 0; i < pendingSkills.length; ++i) {
        if (pendingSkills[i].id != 0) {
          ++remaining;
        }
      }
      TimedNotice[] kept = new TimedNotice[remaining];
      remaining = 0;
      for (int i = 0; pendingSkills != null && i < pendingSkills.length; ++i) {
        if (pendingSkills[i].id != 0) {
          kept[remaining++] = pendingSkills[i];
        }
      }
      pendingSkills = kept;
    }
    return offs - start;
  }

  /**
   * Applies one actor update record. Each mask bit adds a section, read in a fixed order: 0x40
   * path trim, 0x01 movement or action, 0x02 identity, 0x80 appearance, 0x20 defense and limits,
   * 0x04 hp and mana, 0x08 floating numbers, 0x10 skills. Returns the bytes consumed, so the
   * record's sections must match the mask exactly.
   */
  public final int readUpdate(byte[] data,
                              int offs,
                              byte mask) {
    int start = offs;
    // A zero count empties the queue; otherwise that many segments are removed from its end.
    if ((mask & 0x40) != 0) {
      byte steps;
      if ((steps = data[offs++]) == 0) {
        resetPath(true);
      } else {
        trimPath((int) steps);
      }
    }

    blocked = false;
    if ((mask & 1) != 0) {
      byte action;
      // Any action other than a replay (8) ends a running replay and its path. Every action except
      // 1, which blocks the actor, clears dead.
      if ((action = data[offs++]) != 8 && moveMode > 0) {
        moveMode = 0;
        resetPath(true);
      }

      if (action != 1) {
        dead = false;
      }

      switch (action) {
        case 1:
          blocked = true;
          break;
        // Types 2, 3, 4 and 9 carry an 8-byte stamp, then 2-byte words copied into the segment
        // after its type.
        case 2: {
          long stamp = TextUtil.readLong(data, offs, 8);
          offs += 8;
          short[] segment = new short[4];
          segment[0] = 2;
          for (int k = 1; k < segment.length; ++k) {
            segment[k] = (short) TextUtil.readInt(data, offs, 2);
            offs += 2;
          }
          appendPath(segment, stamp);
          break;
        }
        case 3: {
          long stamp = TextUtil.readLong(data, offs, 8);
          offs += 8;
          short[] segment = new short[6];
          segment[0] = 3;
          for (int k = 1; k < segment.length; ++k) {
            segment[k] = (short) TextUtil.readInt(data, offs, 2);
            offs += 2;
          }
          appendPath(segment, stamp);
          break;
        }
        case 4: {
          long stamp = TextUtil.readLong(data, offs, 8);
          offs += 8;
          short[] segment = new short[4];
          segment[0] = 4;
          for (int k = 1; k < segment.length; ++k) {
            segment[k] = (short) TextUtil.readInt(data, offs, 2);
            offs += 2;
          }
          appendPath(segment, stamp);
          break;
        }
        // Action segments are sized before reading. Byte 7 after the stamp is the effect count,
        // the low byte of word 4, and the marker byte after the ids selects the tail. Example: 2
        // effects with marker 1 give 8 words.
        case 5: {
          long stamp = TextUtil.readLong(data, offs, 8);
          offs += 8;
          int effectCount = data[offs + 7] & 0xff;
          int size = effectCount + 5 + 1;
          if (data[offs + 8 + (effectCount << 1)] == 2) {
            size += data[offs + 8 + (effectCount << 1) + 1] & 0xff;
          } else if (data[offs + 8 + (effectCount << 1)] == 3) {
            size += (data[offs + 8 + (effectCount << 1) + 5] & 0xff) + 3;
          }
          short[] segment = new short[size];
          segment[0] = 5;
          for (int k = 1; k <= 3; ++k) {
            segment[k] = (short) TextUtil.readInt(data, offs, 2);
            offs += 2;
          }
          int pos = 4;
          int words = data[offs + 1] & 0xff;
          for (int k = 1; k <= words + 1; ++k) {
            segment[pos++] = (short) TextUtil.readInt(data, offs, 2);
            offs += 2;
          }
          // Tails: marker 1 is just the marker word; 2 is a marker word holding a count, followed
          // by that many ids; 3 is a marker word, x, y, a target count and that many ids.
          if (data[offs] == 1) {
            segment[pos] = (short) (data[offs++] << 8);
          } else if (data[offs] == 2) {
            for (int k = data[offs + 1] & 0xff; k >= 0; --k) {
              segment[pos++] = (short) TextUtil.readInt(data, offs, 2);
              offs += 2;
            }
          } else if (data[offs] == 3) {
            segment[pos++] = (short) (data[offs++] << 8);
            for (int k = 2; k > 0; --k) {
              segment[pos++] = (short) TextUtil.readInt(data, offs, 2);
              offs += 2;
            }
            int targets = data[offs++] & 0xff;
            segment[pos++] = (short) targets;
            for (int k = targets; k > 0; --k) {
              segment[pos++] = (short) TextUtil.readInt(data, offs, 2);
              offs += 2;
            }
          }
          appendPath(segment, stamp);

          // For MenuScreen.player the cast ends here: the cast time is recorded, the path and move
          // flags are cleared, and the current skill gets propagateCooldown(0) and hit index 0
          // before it is cleared.
          if (id == MenuScreen.player.id) {
            MenuScreen.player.lastCastTime = MenuScreen.clockMillis;
            MenuScreen.player.inPath = false;
            MenuScreen.player.moving = false;
            if (MenuScreen.player.currentSkill != null) {
              MenuScreen.player.currentSkill.propagateCooldown(0);
              MenuScreen.player.currentSkill.hitIndex = 0;
            }
            MenuScreen.player.currentSkill = null;
          }
          break;
        }
        // Plays 2-byte effect ids on layer index 1 without merging; the ids are stored in the
        // reverse of their reading order.
        case 6: {
          int n;
          short[] ids = new short[n = data[offs++]];
          n--;
          for (; n >= 0; n--) {
            ids[n] = (short) TextUtil.readInt(data, offs, 2);
            offs += 2;
          }
          addEffects(ids, 2, false,
              (int) (MenuScreen.clockMillis & 0xfffffffL),
              0);
          break;
        }
        // Polyline. Byte 5 after the stamp is the point count, the low byte of word 3. The segment
        // holds x0, y0, word 3 and the points, so 2 points make 8 words.
        case 7: {
          long stamp = TextUtil.readLong(data, offs, 8);
          offs += 8;
          int words;
          short[] segment = new short[(words = ((data[offs + 5] & 0xff) << 1) + 3) + 1];
          segment[0] = 7;
          for (int k = 1; k <= words; ++k) {
            segment[k] = (short) TextUtil.readInt(data, offs, 2);
            offs += 2;
          }
          appendPath(segment, stamp);
          break;
        }
        // Replay. The first record sets the position, mode bit 0 and the loop flag as bit 1, and
        // clears the path; while a replay runs, later records are parsed but not queued.
        // Sub-records chain from the previous end point: 1 is a wait, 2 a straight walk whose
        // direction is computed, and 3 an action with effect ids and a final word 1, whose marker
        // byte 0 plays no tail effects.
        case 8: {
          int replay;
          if ((replay = moveMode == 1 ? 1 : 0) == 0) {
            posX = (short) TextUtil.readInt(data, offs, 2);
            posY = (short) TextUtil.readInt(data, offs + 2, 2);
            offs += 4;
            moveMode = 1;
            moveMode |= data[offs++] << 1;
            path = null;
          } else {
            offs += 5;
          }
          short lastX = posX;
          short lastY = posY;
          for (int k = data[offs++] & 0xff; k > 0; --k) {
            short[] segment;
            if (data[offs] == 1) {
              segment = new short[4];
              segment[0] = 4;
              segment[1] = lastX;
              segment[2] = lastY;
              segment[3] = (short) TextUtil.readInt(data, offs + 1, 2);
              offs += 3;
            } else if (data[offs] == 2) {
              segment = new short[6];
              segment[0] = 3;
              segment[1] = lastX;
              segment[2] = lastY;
              segment[3] = (short) (data[offs + 1] & 0xff);
              segment[4] = (short) TextUtil.readInt(data, offs + 2, 2);
              segment[5] = (short) TextUtil.readInt(data, offs + 4, 2);
              segment[3] |= directionBetween(lastX, lastY, segment[4], segment[5]) << 8;
              offs += 6;
              lastX = segment[4];
              lastY = segment[5];
            } else if (data[offs] == 3) {
              offs++;
              segment = new short[6 + (data[offs + 3] & 0xff)];
              segment[0] = 5;
              segment[1] = lastX;
              segment[2] = lastY;
              segment[3] = (short) TextUtil.readInt(data, offs, 2);
              segment[4] = (short) TextUtil.readInt(data, offs + 2, 2);
              offs += 4;
              for (int j = 0; j < (segment[4] & 0xff); ++j) {
                segment[j + 5] = (short) TextUtil.readInt(data, offs, 2);
                offs += 2;
              }
              segment[segment.length - 1] = 1;
            } else {
              // An unknown sub-record yields null, which appendPath ignores.
              segment = null;
            }
            if (replay == 0) {
              appendPath(segment, 0L);
            }
          }
          break;
        }
        case 9: {
          long stamp = TextUtil.readLong(data, offs, 8);
          offs += 8;
          short[] segment = new short[4];
          segment[0] = 9;
          for (int k = 1; k < 3; ++k) {
            segment[k] = (short) TextUtil.readInt(data, offs, 2);
            offs += 2;
          }
          segment[3] = (short) (data[offs++] << 8);
          appendPath(segment, stamp);
          break;
        }
        default:
          break;
      }
    }

    // Identity: a UTF-16 name, the flag byte, an extra byte when flag 0x02 is set, then type,
    // light level, kind, stance and icon bytes. Stance is stored directly, not through setStance.
    if ((mask & 2) != 0) {
      blocked = false;
      alive = true;
      int nameLength = data[offs++] & 0xff;
      name = TextUtil.decodeUtf16(data, offs, nameLength);
      offs += nameLength;
      renderFlags = data[offs++];
      highlighted = (renderFlags & 0x01) != 0;
      if ((renderFlags & 0x02) != 0) {
        extra = data[offs++];
      }
      type = data[offs++];
      lightLevel = data[offs++];
      kind = data[offs++];
      stance = data[offs++];
      iconId = data[offs++];
    }
    // Appearance: mount slot, 4-byte overlay key, then the body mode byte and the unresolved mode
    // byte, each stored as mode plus 1. Composed bodies (byte 1) clear all nine slots and read
    // per-slot records, whose length Item2.readProperties reports. Other modes read a 4-byte set
    // id and the extent byte; id 0 sets 0x10, and a different id goes to setAnimSet.
    if ((mask & 0x80) != 0) {
      slotIndex = data[offs++];
      effectTime = TextUtil.readInt(data, offs, 4);
      offs += 4;
      setOverlay(effectTime, slotIndex);
      byte bodyMode = data[offs++];
      setFlags((byte) (bodyMode - 1), (byte) (data[offs++] - 1));
      if (bodyMode == 1) {
        int slots = data[offs++];
        Item2 info = new Item2();
        int k = 9;
        while (--k >= 0) {
          spriteIds[k] = 0;
          spriteKeys[k] = 0;
          if (k == 8) {
            spriteIds[k - 1] = 0;
            spriteKeys[k - 1] = 0;
            setSwitchFrame((byte) 0);
            overlayId = 0;
          }
        }
        for (; slots > 0; --slots) {
          byte slot = data[offs++];
          applyFrameData(slot, data, offs);
          offs += info.readProperties(data, offs, (byte) 1, slot);
        }
      } else {
        int setId = TextUtil.readInt(data, offs, 4);
        offs += 4;
        extent = data[offs++];
        int key = setId | 0xb0000000;
        if (setId == 0) {
          stateFlags |= 0x10;
        } else if (key != animKey) {
          setAnimSet(setId);
        }
      }
    }
    if ((mask & 0x20) != 0) {
      defense = data[offs++];
      maxHp = TextUtil.readInt(data, offs, 4);
      offs += 4;
      armor = TextUtil.readInt(data, offs, 4);
      offs += 4;
    }
    // hp and mana, three skipped bytes, then the stealth byte. hp of 0 or less marks the actor
    // dead and blocked and, for MenuScreen.player, calls resetAll.
    if ((mask & 4) != 0) {
      hp = TextUtil.readInt(data, offs, 4);
      offs += 4;
      mana = TextUtil.readInt(data, offs, 4);
      offs += 4;
      offs += 3;
      stealth = (short) data[offs++];
      if (hp > 0) {
        dead = false;
        alive = true;
        blocked = false;
      } else {
        blocked = true;
        dead = true;
      }
      if (hp <= 0 && id == MenuScreen.player.id) {
        MenuScreen.player.resetAll();
      }
    }
    // Floating numbers are stacked upward from the head, each raised by its sprite's height or by
    // 12. When neither value rises, the direction is 2 or 3 depending on whether the player's
    // target (for the player) or the player lies to the right; otherwise it is 1. Hp styles: 50
    // for damage to the player, 20 for others, 40 for gains. Flag bit 0 adds 10 and uses direction
    // 4, and bits 1 and 3 add texts 70 and 72.
    if ((mask & 8) != 0) {
      byte hitFlags = data[offs++];
      int hpChange = TextUtil.readInt(data, offs, 4);
      offs += 4;
      int mpChange = TextUtil.readInt(data, offs, 4);
      offs += 4;
      int lift = getHeight2(true);
      byte dir;
      if (hpChange <= 0 && mpChange <= 0) {
        if (id == MenuScreen.player.id &&
            MenuScreen.player.currentTarget >= 0 &&
            MenuScreen.cameraView.findSpriteById(MenuScreen.player.currentTarget) != null) {
          dir = (byte) (MenuScreen.cameraView.findSpriteById(MenuScreen.player.currentTarget).posX -
              posX > 0 ? 2 : 3);
        } else {
          dir = (byte) (MenuScreen.player.posX - posX > 0 ? 2 : 3);
        }
      } else {
        dir = 1;
      }
      byte style;
      if (hpChange < 0) {
        if (id == MenuScreen.player.id) {
          style = 50;
        } else {
          style = 20;
        }
      } else {
        style = 40;
      }
      if ((hitFlags & 1) != 0) {
        style += 10;
        dir = 4;
      }
      if (hpChange != 0) {
        addAction(hpChange, style, posX,
            posY - lift + 10, 20, dir);
        if (MenuScreen.weaponSheet.frames[style] != null) {
          lift += MenuScreen.weaponSheet.frames[style].getHeight();
        } else {
          lift += 12;
        }
      }
      byte mpStyle;
      if (mpChange < 0) {
        if (id == MenuScreen.player.id) {
          mpStyle = 20;
        } else {
          mpStyle = 20;
        }
      } else {
        mpStyle = 0;
      }
      if ((hitFlags & 1) != 0) {
        mpStyle += 10;
        dir = 4;
      }
      if (mpChange != 0) {
        addAction(mpChange, mpStyle, posX,
            posY - lift + 10, 20, dir);
        if (MenuScreen.weaponSheet.frames[mpStyle] != null) {
          lift += MenuScreen.weaponSheet.frames[mpStyle].getHeight();
        } else {
          lift += 12;
        }
      }
      if ((hitFlags & 2) != 0) {
        addAction(0L, (byte) 70, posX,
            posY - lift + 10, 20, dir);
        if (MenuScreen.weaponSheet.frames[70] != null) {
          lift += MenuScreen.weaponSheet.frames[70].getHeight();
        } else {
          lift += 12;
        }
      }
      if ((hitFlags & 8) != 0) {
        addAction(0L, (byte) 72, posX,
            posY - lift + 10, 20, dir);
        if (MenuScreen.weaponSheet.frames[72] != null) {
          MenuScreen.weaponSheet.frames[72].getHeight();
        }
      }
    }
    // The skill section replaces the whole list.
    if ((mask & 0x10) != 0) {
      readSkillList(null, 0, true);
      for (int k = data[offs++] & 0xff; k > 0; --k) {
        offs += readSkill(data, offs);
      }
    }
    // Bits 1-2 of moveFlags, which make appendPath snap, last only until the end of this record.
    moveFlags &= 0xf9;

    return offs - start;
  }

  /**
   * Flag 0x02, the same bit that marks the extra byte in the identity section.
   */
  public final boolean hasDialog() {
    return (renderFlags & 2) != 0;
  }

  /**
   * Not hidden, not the player, and not in the player's result list.
   */
  public final boolean isTargetable() {
    return !hidden && id != MenuScreen.player.id && !isSelected();
  }

  public final boolean hasAction() {
    return (renderFlags & 4) != 0;
  }

  /**
   * True only for highlighted actors whose id is among the first extraCount entries of the
   * player's resultStats.
   */
  public final boolean isSelected() {
    if (highlighted && MenuScreen.player != null) {
      for (int i = MenuScreen.player.extraCount; --i >= 0; ) {
        if (MenuScreen.player.resultStats[i] == id) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * True when the id appears among the Integers in the player's pendingTargets.
   */
  public final boolean isInSelectedList() {
    for (int n = MenuScreen.player.pendingTargets.size; --n >= 0; ) {
      if (id == ((Integer) MenuScreen.player.pendingTargets.items[n]).intValue()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Effect id played on an actor that has just died; addEffects lets only this id through on a
   * dead actor. No copy of the code assigns it (Constants.deathEffect here, Constants.nightTimeLimit
   * in PacketHandler).
   */
  static short deathEffect;

  /**
   * State byte the server sends for an actor (1682 for NPCs: 3 marks a gift giver, 2 draws the
   * status frame instead of the portrait). For the player bit 2 (value 4) is set while in a team
   * (1531, cleared by 1533).
   */
  public byte status;

  /**
   * Empties every body slot of a composed body so the parts can be set again (character creation
   * preview); the next updateFrame binds the defaults.
   */
  public final void clearParts() {
    if (spriteIds == null) {
      return;
    }
    for (int slot = spriteIds.length; --slot >= 0; ) {
      spriteIds[slot] = 0;
      spriteKeys[slot] = 0;
    }
    stateFlags &= 0x7f;
  }
}
