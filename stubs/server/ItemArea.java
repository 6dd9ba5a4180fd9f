/*
 * Part of the game server stand-in (GameServerStub): items: bag, equipment and repair, enhance and refine, forge, warehouse.
 * It answers from the stand-in's own state and changes that state on each request.
 *
 * Model: a small table of item templates (the item's uid on the wire is its template id, so
 * stacks of one kind share it, as the client's material counts expect); per role five bags
 * (the client's itemGrid rows: an item's type byte is its bag + 1: 1 equipment, 2 potions,
 * 3 materials, 4 other, 5 quest items), sixteen equipment slots and a warehouse of five rows.
 * Other areas: give(c, role, template, n) / take(c, role, template, n) / count / fits change or
 * read a role's bag and tell the client (1570 per slot; c may be null); find and takeAt address a
 * bag slot; writeItem writes an item's section 4 as Item2.readProperties reads it, detail the
 * full detail (1565); wear(c, role, points) wears what the role wears (for the fights); replies
 * awaited behind the client's wait dialog go out through Connection.sendLater / errorToDialog.
 */
package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class ItemArea {

  private ItemArea() {
  }

  // --- templates -------------------------------------------------------------------------------

  /** Item flag bits as Item2.readProperties reads them (2: shattered, Item2.broken). */
  static final int BOUND = 1, SHATTERED = 2, TRADEABLE = 8, SELLABLE = 16, DROPPABLE = 32, SKILL = 128;
  static final int FREE = TRADEABLE | SELLABLE | DROPPABLE;

  /** Bags (itemGrid rows): the item's type byte is bag + 1. */
  static final int EQUIPMENT = 0, POTIONS = 1, MATERIALS = 2, OTHER = 3, QUEST = 4, BAGS = 5;

  /** Sub-types (Item2.categoryNames): 1 used actively, 2 equipment, 3 ordinary, 7 skill book, 8 quest book, 12/14 materials, 16 expansion. */
  static final int USE = 1, GEAR = 2, PLAIN = 3, SKILL_BOOK = 7, QUEST_BOOK = 8, ENHANCE_STONE = 12, REFINE_STONE = 14,
      EXPANDER = 16;

  static final class Template {
    final int id;
    final String name;
    final int bag, subType, icon, flags, level, rarity, price, stack;
    int slot;                  // equipment: the equip slot (subIndex); potions, skill books: the skill id; quest books: the quest id
    int durability;            // equipment: the maximum durability
    int maxEnhance, maxRefine;
    int heal, mana;            // potions: what one restores
    String text;               // the detail's description line

    Template(int id, String name, int bag, int subType, int icon, int flags, int level, int rarity,
        int price, int stack) {
      this.id = id;
      this.name = name;
      this.bag = bag;
      this.subType = subType;
      this.icon = icon;
      this.flags = flags;
      this.level = level;
      this.rarity = rarity;
      this.price = price;
      this.stack = stack;
    }
  }

  static final Map<Integer, Template> templates = new LinkedHashMap<Integer, Template>();

  static final int HEALING_POTION = 101, MANA_POTION = 102;
  static final int IRON_SWORD = 201, CLOTH_ARMOUR = 202, LEATHER_CAP = 203;
  static final int IRON_ORE = 301, REFINING_STONE = 302, HIDE = 303;
  static final int BAG_EXPANDER = 401, WHIRLWIND_MANUAL = 402, ORE_WRIT = 403;

  static {
    Template t = add(new Template(HEALING_POTION, "Healing Potion", POTIONS, USE, 0x1001, FREE | SKILL, 0, 1, 5, 99));
    t.slot = 9001;
    t.heal = 50;
    t.text = "Restores 50 HP.";
    t = add(new Template(MANA_POTION, "Mana Potion", POTIONS, USE, 0x1002, FREE | SKILL, 0, 1, 5, 99));
    t.slot = 9002;
    t.mana = 30;
    t.text = "Restores 30 MP.";
    t = add(new Template(IRON_SWORD, "Iron Sword", EQUIPMENT, GEAR, 0x3001, FREE, 0, 2, 40, 1));
    t.slot = 8;                // weapon
    t.durability = 100;
    t.maxEnhance = 10;
    t.maxRefine = 10;
    t.text = "A plain iron blade.";
    t = add(new Template(CLOTH_ARMOUR, "Cloth Armour", EQUIPMENT, GEAR, 0x3002, FREE, 0, 1, 30, 1));
    t.slot = 4;                // chest
    t.durability = 80;
    t.maxEnhance = 10;
    t.maxRefine = 10;
    t.text = "Padded cloth.";
    t = add(new Template(LEATHER_CAP, "Leather Cap", EQUIPMENT, GEAR, 0x3003, FREE, 0, 1, 20, 1));
    t.slot = 1;                // helmet
    t.durability = 60;
    t.maxEnhance = 10;
    t.maxRefine = 10;
    t.text = "A cap of cured leather.";
    t = add(new Template(IRON_ORE, "Iron Ore", MATERIALS, ENHANCE_STONE, 0x1003, FREE, 0, 1, 2, 99));
    t.text = "Enhances equipment.";
    t = add(new Template(REFINING_STONE, "Refining Stone", MATERIALS, REFINE_STONE, 0x1004, FREE, 0, 1, 3, 99));
    t.text = "Refines equipment.";
    t = add(new Template(HIDE, "Hide", MATERIALS, PLAIN, 0x1005, FREE, 0, 1, 1, 99));
    t.text = "Crafting material.";
    t = add(new Template(BAG_EXPANDER, "Bag Expander", OTHER, EXPANDER, 0x1006, FREE, 0, 2, 10, 20));
    t.text = "Adds six places to a bag.";
    t = add(new Template(WHIRLWIND_MANUAL, "Whirlwind Manual", OTHER, SKILL_BOOK, 0x100a, FREE, 0, 2, 8, 20));
    t.slot = 13;
    t.text = "Teaches Whirlwind when read.";
    t = add(new Template(ORE_WRIT, "Smith's Writ", OTHER, QUEST_BOOK, 0x100b, FREE, 0, 1, 3, 20));
    t.slot = 103;
    t.text = "Starts the quest Ore for the Smith.";
  }

  static Template add(Template t) {
    templates.put(t.id, t);
    return t;
  }

  static Template template(int id) {
    return templates.get(id);
  }

  // --- per-role state -------------------------------------------------------------------------

  /** One item in a bag, an equipment slot or the warehouse. */
  static final class Item {
    final Template t;
    int count;
    int durability;
    int enhance, refine;
    boolean bound, shattered;

    Item(Template t, int count) {
      this.t = t;
      this.count = count;
      this.durability = t.durability;
    }
  }

  static final int BAG_SIZE = 24, BAG_MAX = 48, WAREHOUSE_SIZE = 12, WAREHOUSE_MAX = 36;

  /** A role's items. */
  static final class Holder {
    final Item[][] bags = new Item[BAGS][];
    final int[] gridTypes = new int[BAGS];
    final Item[] equipment = new Item[16];
    final Item[][] warehouse = new Item[BAGS][];
    long stored;               // the money kept in the warehouse
    int group;                 // the client's currentGroup (equipment set)
    int mp = 50;               // mana, the profile's 50 at first (hp is the world's: WorldArea.hero)
  }

  static final Map<Integer, Holder> byRole = new HashMap<Integer, Holder>();

  /** The role's items; a new hero starts with potions, gear, materials and an expander. */
  static Holder of(GameServerStub.Role role) {
    Holder h = byRole.get(role.id);
    if (h == null) {
      h = new Holder();
      for (int bag = 0; bag < BAGS; bag++) {
        h.bags[bag] = new Item[BAG_SIZE];
        h.warehouse[bag] = new Item[WAREHOUSE_SIZE];
      }
      byRole.put(role.id, h);
      put(h.bags, IRON_SWORD, 1);
      put(h.bags, CLOTH_ARMOUR, 1);
      put(h.bags, LEATHER_CAP, 1);
      put(h.bags, HEALING_POTION, 10);
      put(h.bags, MANA_POTION, 5);
      put(h.bags, IRON_ORE, 10);
      put(h.bags, REFINING_STONE, 10);
      put(h.bags, HIDE, 10);
      put(h.bags, BAG_EXPANDER, 2);
    }
    return h;
  }

  // --- helpers for the other areas ------------------------------------------------------------

  /**
   * Gives count items of the template to the role's bag, stacking first, and tells the client
   * (1570 for each slot that changed; c may be null). Returns how many fit.
   */
  static int give(GameServerStub.Connection c, GameServerStub.Role role, int template, int count)
      throws IOException {
    Holder h = of(role);
    Template t = template(template);
    if (t == null) {
      return 0;
    }
    Item[] row = h.bags[t.bag];
    int left = count;
    for (int pass = 0; pass < 2 && left > 0; pass++) {
      for (int slot = 0; slot < row.length && left > 0; slot++) {
        Item it = row[slot];
        int n;
        if (pass == 0 && it != null && it.t == t && it.count < t.stack) {
          n = Math.min(left, t.stack - it.count);
          it.count += n;
        } else if (pass == 1 && it == null) {
          n = Math.min(left, t.stack);
          row[slot] = new Item(t, n);
        } else {
          continue;
        }
        left -= n;
        sendSlot(c, role, t.bag, slot, n);
      }
    }
    return count - left;
  }

  /** Room in the bag for count items of the template? */
  static boolean fits(GameServerStub.Role role, int template, int count) {
    Template t = template(template);
    if (t == null) {
      return false;
    }
    int room = 0;
    for (Item it : of(role).bags[t.bag]) {
      room += it == null ? t.stack : it.t == t ? t.stack - it.count : 0;
    }
    return room >= count;
  }

  /** How many items of the template the role's bag holds. */
  static int count(GameServerStub.Role role, int template) {
    int n = 0;
    for (Item[] row : of(role).bags) {
      for (Item it : row) {
        if (it != null && it.t.id == template) {
          n += it.count;
        }
      }
    }
    return n;
  }

  /**
   * Takes count items of the template from the role's bag and tells the client; false (nothing
   * taken) when the bag holds fewer.
   */
  static boolean take(GameServerStub.Connection c, GameServerStub.Role role, int template, int count)
      throws IOException {
    if (count(role, template) < count) {
      return false;
    }
    Holder h = of(role);
    int left = count;
    for (int bag = 0; bag < BAGS && left > 0; bag++) {
      Item[] row = h.bags[bag];
      for (int slot = row.length - 1; slot >= 0 && left > 0; slot--) {
        Item it = row[slot];
        if (it != null && it.t.id == template) {
          int n = Math.min(left, it.count);
          it.count -= n;
          left -= n;
          if (it.count == 0) {
            row[slot] = null;
          }
          sendSlot(c, role, bag, slot, 0);
        }
      }
    }
    return true;
  }

  /** The item at a bag slot, or null. */
  static Item find(GameServerStub.Role role, int bag, int slot) {
    Holder h = of(role);
    if (bag < 0 || bag >= BAGS || slot < 0 || slot >= h.bags[bag].length) {
      return null;
    }
    return h.bags[bag][slot];
  }

  /** Takes n from the stack at a bag slot (all when n >= its count) and tells the client. */
  static void takeAt(GameServerStub.Connection c, GameServerStub.Role role, int bag, int slot, int n)
      throws IOException {
    Item it = find(role, bag, slot);
    if (it == null) {
      return;
    }
    it.count -= Math.min(n, it.count);
    if (it.count == 0) {
      of(role).bags[bag][slot] = null;
    }
    sendSlot(c, role, bag, slot, 0);
  }

  /**
   * 1570, one bag slot as it now stands: bag, grid type, slot, count(2), gained(2), then for a
   * filled slot 1 and the item (section 4). A gain above 0 shows "name*gained" on the client.
   */
  static void sendSlot(GameServerStub.Connection c, GameServerStub.Role role, int bag, int slot, int gained)
      throws IOException {
    if (c == null) {
      return;
    }
    Holder h = of(role);
    Item it = h.bags[bag][slot];
    GameServerStub.Out o = new GameServerStub.Out().u8(bag).u8(h.gridTypes[bag]).u8(slot);
    o.u16(it == null ? 0 : it.count).u16(gained);
    if (it != null) {
      o.u8(1);
      writeItem(o, it);
    }
    c.send(1570, (byte) 0, o);
  }

  /**
   * The item's section 4 (Item2.readProperties flag 4): uid name icon flags level rarity price
   * type subType, then the sub-type's own part.
   */
  static void writeItem(GameServerStub.Out o, Item it) {
    Template t = it.t;
    o.u32(t.id).str(t.name).u16(t.icon).u16(t.flags | (it.bound ? BOUND : 0) | (it.shattered ? SHATTERED : 0));
    o.u8(t.level).u8(t.rarity).u32(t.price).u8(t.bag + 1).u8(t.subType);
    switch (t.subType) {
      case GEAR:
        // condition length 0, a spare byte, equip slot, enhance and refine levels, no affixes
        o.u16(0).u8(0).u8(t.slot).u8(it.enhance).u8(it.refine).u8(0);
        break;
      case USE:
        // kind, condition length 0, then the skill it casts: id, level, form 2 (cooldown 0)
        o.u8(0).u16(0);
        o.u32(t.slot).u16(1).u8(2).u32(0).u16(t.slot).u32(0).u8(0).u8(0);
        break;
      case 7:
      case 8:
        o.u16(0);
        break;
      case 9:
        o.u8(0);
        break;
      default:
        break;
    }
  }

  /** Sections 8 and 16: title|subtitle, info, text. */
  static void writeTexts(GameServerStub.Out o, Item it) {
    o.str(it.t.text).str(null).str(null);
  }

  /** Section 32 of equipment: durability, the enhance and refine maxima; no label, no affixes. */
  static void writeGear(GameServerStub.Out o, Item it) {
    o.u8(0).u8(0);
    o.u16(it.t.durability).u16(it.durability).u16(0);
    o.u8(it.t.maxEnhance).u8(it.t.maxRefine).u8(0).u8(0);
    o.u16(0).u16(0).u8(0).u8(0);
  }

  /** The detail (1565): sections 4, 8, 16, then 32 for equipment, 64 for a mount soul. */
  static GameServerStub.Out detail(Item it) {
    GameServerStub.Out o = new GameServerStub.Out();
    writeItem(o, it);
    writeTexts(o, it);
    if (it.t.subType == GEAR) {
      writeGear(o, it);
    }
    if (it.t.subType == 18) {              // a mount soul: its growth (CharacterArea)
      CharacterArea.soulDetail(o, it);
    }
    return o;
  }

  /** Rows in the form HeroUnit.readGrids reads: count, then row grid-type size n (slot count(2) item)*. */
  static GameServerStub.Out grids(Item[][] rows, int[] gridTypes, int from, int to) {
    GameServerStub.Out o = new GameServerStub.Out().u8(to - from);
    for (int bag = from; bag < to; bag++) {
      Item[] row = rows[bag];
      int n = 0;
      for (Item it : row) {
        n += it == null ? 0 : 1;
      }
      o.u8(bag).u8(gridTypes == null ? 0 : gridTypes[bag]).u8(row.length).u8(n);
      for (int slot = 0; slot < row.length; slot++) {
        if (row[slot] != null) {
          o.u8(slot).u16(row[slot].count);
          writeItem(o, row[slot]);
        }
      }
    }
    return o;
  }

  /** The whole bag again (1579). */
  static void sendBags(GameServerStub.Connection c, GameServerStub.Role role, byte seq) throws IOException {
    Holder h = of(role);
    c.send(1579, seq, grids(h.bags, h.gridTypes, 0, BAGS));
  }

  static void put(Item[][] rows, int template, int count) {
    Template t = template(template);
    Item[] row = rows[t.bag];
    for (int slot = 0; slot < row.length; slot++) {
      if (row[slot] == null) {
        row[slot] = new Item(t, count);
        return;
      }
    }
  }

  // --- the bag ------------------------------------------------------------------------

  /** 1516 kind 2 (one) and 1898 (the whole stack): bag grid-type slot uid; potions restore hp/mp. */
  static void use(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq,
      boolean all) throws IOException {
    int bag = r.u8();
    r.u8();
    int slot = r.u8();
    int uid = r.u32();
    Item it = find(role, bag, slot);
    if (it == null || it.t.id != uid || it.t.subType != USE) {
      c.sendError(seq, 1501, "That item can't be used.");
      return;
    }
    Holder h = of(role);
    WorldArea.HeroState hero = WorldArea.hero(role);
    int n = all ? it.count : 1;
    hero.hp = Math.min(hero.maxHp, hero.hp + n * it.t.heal);
    h.mp = Math.min(MAX_MP, h.mp + n * it.t.mana);
    takeAt(c, role, bag, slot, n);
    sendLife(c, role, seq);
  }

  static final int MAX_MP = 100;

  /**
   * 1600 (a skill book) and 1601 (a quest book): bag grid-type slot uid. The skill book teaches
   * its skill (1589, as the trainer's lesson does), the quest book starts its quest (1520, as the
   * giver's accept does); either is used up. A known skill or a quest already had is refused.
   * The shop NPC sells both (CharacterArea, after the mount goods).
   */
  static void read(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq,
      int subType) throws IOException {
    int bag = r.u8();
    r.u8();
    int slot = r.u8();
    int uid = r.u32();
    Item it = find(role, bag, slot);
    if (it == null || it.t.id != uid || it.t.subType != subType) {
      c.sendError(seq, 1524, "That is not a " + (subType == SKILL_BOOK ? "skill" : "quest") + " book.");
      return;
    }
    if (subType == SKILL_BOOK) {
      CharacterArea.Hero hero = CharacterArea.hero(role);
      if (hero.skills.contains(it.t.slot)) {
        c.sendError(seq, 1525, "You know " + CharacterArea.skill(it.t.slot).name + " already.");
        return;
      }
      hero.skills.add(it.t.slot);
      GameServerStub.log(c.number, "   " + role.name + " learns " + CharacterArea.skill(it.t.slot).name + " from a book");
      c.send(1589, seq, CharacterArea.skills(new GameServerStub.Out(), hero));
    } else {
      if (QuestArea.progress(role).quests.containsKey(it.t.slot)) {
        c.sendError(seq, 1526, "You have had that quest already.");
        return;
      }
      QuestArea.accept(c, role, it.t.slot, seq);
    }
    takeAt(c, role, bag, slot, 1);
  }

  /** The hero's hp (1512: hp, max hp; the world keeps it) and mp (1584, Actor.readStats: stat 23). */
  static void sendLife(GameServerStub.Connection c, GameServerStub.Role role, byte seq) throws IOException {
    WorldArea.HeroState hero = WorldArea.hero(role);
    c.send(1512, seq, new GameServerStub.Out().u32(hero.hp).u32(hero.maxHp));
    c.send(1584, seq, new GameServerStub.Out().u8(0).u8(0).u8(0).u8(1).u8(23).u32(of(role).mp).u8(0));
  }

  /** 1572: grid-type slot uid group; the bag-0 item goes on, what was worn there comes back (1574). */
  static void equip(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.u8();
    int slot = r.u8();
    int uid = r.u32();
    Holder h = of(role);
    Item it = find(role, EQUIPMENT, slot);
    if (it == null || it.t.id != uid || it.t.subType != GEAR) {
      c.sendError(seq, 1502, "Only equipment can be worn.");
      return;
    }
    Item previous = h.equipment[it.t.slot];
    h.equipment[it.t.slot] = it;
    h.bags[EQUIPMENT][slot] = previous;
    it.bound = true;
    sendSwap(c, role, seq, slot, it.t.slot);
  }

  /** 1573: group, equip slot; the item goes to the first free place of bag 0 (1574). */
  static void unequip(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.u8();
    int equipSlot = r.u8();
    Holder h = of(role);
    if (equipSlot >= h.equipment.length || h.equipment[equipSlot] == null) {
      c.sendError(seq, 1503, "Nothing is worn there.");
      return;
    }
    int free = freeSlot(h.bags[EQUIPMENT]);
    if (free < 0) {
      c.sendError(seq, 1504, "The bag is full.");
      return;
    }
    h.bags[EQUIPMENT][free] = h.equipment[equipSlot];
    h.equipment[equipSlot] = null;
    sendSwap(c, role, seq, free, equipSlot);
  }

  /** 1574: grid type, bag slot, group, equip slot, bound, then the worn slot's look (blank art). */
  static void sendSwap(GameServerStub.Connection c, GameServerStub.Role role, byte seq, int bagSlot, int equipSlot)
      throws IOException {
    Holder h = of(role);
    Item worn = h.equipment[equipSlot];
    GameServerStub.Out o = new GameServerStub.Out().u8(h.gridTypes[EQUIPMENT]).u8(bagSlot).u8(h.group);
    o.u8(equipSlot).u8(worn != null && worn.bound ? 1 : 0);
    if (worn != null && equipSlot <= 8 && equipSlot != 6 && equipSlot != 7) {
      look(o, equipSlot);
    }
    c.send(1574, seq, o);
  }

  /**
   * A worn slot's look (Actor.applyFrameData): sprite id(4) and key(1), no art here; the weapon
   * slot (8) has a second sprite, then its frame set (1-based: 1) and overlay (0).
   */
  static void look(GameServerStub.Out o, int slot) {
    o.raw(new byte[10]);
    if (slot == 8) {
      o.u8(1).u8(0);
    }
  }

  /** 1580 (readSlotsFull), pushed after the bag when something is worn: each slot in full, then its look. */
  static void sendEquipment(GameServerStub.Connection c, GameServerStub.Role role, byte seq) throws IOException {
    for (Item it : of(role).equipment) {
      if (it != null) {
        c.send(1580, seq, worn(new GameServerStub.Out(), role));
        return;
      }
    }
  }

  /** What the role wears as readSlotsFull reads it (1580, and inside 1758): group, 0, count, each slot in full and its look. */
  static GameServerStub.Out worn(GameServerStub.Out o, GameServerStub.Role role) {
    Holder h = of(role);
    int n = 0;
    for (Item it : h.equipment) {
      n += it == null ? 0 : 1;
    }
    o.u8(h.group).u8(0).u8(n);
    for (int slot = 0; slot < h.equipment.length; slot++) {
      Item it = h.equipment[slot];
      if (it != null) {
        o.u8(slot).raw(detail(it).toArray());
        if (slot <= 8 && slot != 6 && slot != 7) {
          look(o, slot);
        }
      }
    }
    return o;
  }

  /** 1759: role id, equip slot; another hero's worn item's detail (1565). */
  static void wornDetail(GameServerStub.Connection c, GameServerStub.Role other, GameServerStub.Reader r, byte seq) {
    int slot = r.u8();
    Item it = other == null || slot >= of(other).equipment.length ? null : of(other).equipment[slot];
    if (it == null) {
      errorToDialog(c, seq, 1505, "There is no item there.");
      return;
    }
    c.sendLater(1565, seq, detail(it));
  }

  /** 1569: bag grid-type slot; the item's detail (1565). */
  static void bagDetail(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int bag = r.u8();
    r.u8();
    Item it = find(role, bag, r.u8());
    if (it == null) {
      c.sendError(seq, 1505, "There is no item there.");
      return;
    }
    c.sendLater(1565, seq, detail(it));
  }

  /** The client's equipment cells: cell -> equip slot (1573) and cell -> the byte 1568 names. */
  static final int[] CELL_SLOT = {2, 1, 4, 12, 8, 3, 10, 5, 11, 9, 7, 13};
  static final int[] CELL_CODE = {100, 1, 0, 5, 2, 7, 10, 10, 4, 9, 6, 8};

  /** 1568: group, the code of an equipment cell; the worn item's detail (1565). */
  static void equipmentDetail(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r,
      byte seq) throws IOException {
    r.u8();
    int code = r.u8();
    Holder h = of(role);
    for (int cell = 0; cell < CELL_CODE.length; cell++) {
      Item it = h.equipment[CELL_SLOT[cell]];
      if (CELL_CODE[cell] == code && it != null) {
        c.sendLater(1565, seq, detail(it));
        return;
      }
    }
    c.sendError(seq, 1505, "There is no item there.");
  }

  /** 1571: bag grid-type slot uid count(2); the items are thrown away (1570). */
  static void drop(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int bag = r.u8();
    r.u8();
    int slot = r.u8();
    int uid = r.u32();
    int n = r.u16();
    Item it = find(role, bag, slot);
    if (it == null || it.t.id != uid || n <= 0) {
      c.sendError(seq, 1505, "There is no item there.");
    } else if ((it.t.flags & DROPPABLE) == 0) {
      c.sendError(seq, 1506, "This item can't be dropped.");
    } else {
      takeAt(c, role, bag, slot, n);
    }
  }

  /** 1581: bag; stacks of one kind are joined and the bag ordered by kind (1579 with that bag). */
  static void sort(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int bag = r.u8();
    Holder h = of(role);
    if (bag >= BAGS) {
      c.sendError(seq, 1505, "No such bag.");
      return;
    }
    compact(h.bags[bag]);
    c.send(1579, seq, grids(h.bags, h.gridTypes, bag, bag + 1));
  }

  /** 1575: bag, grid type, from, to; the two places of the bag swap (1576 with the same four). */
  static void move(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int bag = r.u8();
    r.u8();
    int from = r.u8();
    int to = r.u8();
    Holder h = of(role);
    if (bag >= BAGS || from >= h.bags[bag].length || to >= h.bags[bag].length || h.bags[bag][from] == null) {
      c.sendError(seq, 1505, "There is no item there.");
      return;
    }
    Item it = h.bags[bag][to];
    h.bags[bag][to] = h.bags[bag][from];
    h.bags[bag][from] = it;
    c.send(1576, seq, new GameServerStub.Out().u8(bag).u8(h.gridTypes[bag]).u8(from).u8(to));
  }

  /** Joins stacks of one kind (bound ones apart) and orders the row by template, empty places last. */
  static void compact(Item[] row) {
    java.util.List<Item> items = new java.util.ArrayList<Item>();
    for (Item it : row) {
      if (it == null) {
        continue;
      }
      for (Item other : items) {
        if (other.t == it.t && other.bound == it.bound && other.count < it.t.stack && it.t.stack > 1) {
          int n = Math.min(it.count, it.t.stack - other.count);
          other.count += n;
          it.count -= n;
        }
      }
      if (it.count > 0) {
        items.add(it);
      }
    }
    items.sort((a, b) -> a.t.id - b.t.id);
    java.util.Arrays.fill(row, null);
    for (int i = 0; i < items.size(); i++) {
      row[i] = items.get(i);
    }
  }

  /** 1695: the expander's bag grid-type slot uid; every bag grows by six places (1697), one expander goes. */
  static void expand(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    Holder h = of(role);
    grow(c, role, r, seq, h.bags, h.gridTypes, BAG_MAX, 1697, "That is not a bag expander.",
        "The bags can't grow any more.");
  }

  /**
   * The expander (bag grid-type slot uid) goes and every row grows by six places up to max,
   * answered with reply: count, then row grid-type size (gridTypes null: grid-type 0).
   */
  static void grow(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq,
      Item[][] rows, int[] gridTypes, int max, int reply, String notExpander, String full) throws IOException {
    int bag = r.u8();
    r.u8();
    int slot = r.u8();
    int uid = r.u32();
    Item it = find(role, bag, slot);
    if (it == null || it.t.id != uid || it.t.subType != EXPANDER) {
      c.sendError(seq, 1507, notExpander);
      return;
    }
    if (rows[0].length >= max) {
      c.sendError(seq, 1508, full);
      return;
    }
    takeAt(c, role, bag, slot, 1);
    GameServerStub.Out o = new GameServerStub.Out().u8(BAGS);
    for (int row = 0; row < BAGS; row++) {
      rows[row] = java.util.Arrays.copyOf(rows[row], Math.min(max, rows[row].length + 6));
      o.u8(row).u8(gridTypes == null ? 0 : gridTypes[row]).u8(rows[row].length);
    }
    c.send(reply, seq, o);
  }

  static int freeSlot(Item[] row) {
    for (int slot = 0; slot < row.length; slot++) {
      if (row[slot] == null) {
        return slot;
      }
    }
    return -1;
  }

  /** Where n of the item go in the row: a stack of the same item with room, else a free place; -1 if none. */
  static int placeFor(Item[] row, Item it, int n) {
    for (int i = 0; i < row.length; i++) {
      if (row[i] != null && row[i].t == it.t && row[i].bound == it.bound && row[i].count + n <= it.t.stack) {
        return i;
      }
    }
    return freeSlot(row);
  }

  /** Moves n of the item onto place at of the row, which gets a copy of the item when empty. */
  static void moveInto(Item[] row, int at, Item it, int n) {
    if (row[at] == null) {
      row[at] = new Item(it.t, 0);
      row[at].durability = it.durability;
      row[at].enhance = it.enhance;
      row[at].refine = it.refine;
      row[at].bound = it.bound;
    }
    row[at].count += n;
    it.count -= n;
  }

  // --- repair --------------------------------------------------------------------------

  /** Money a point of durability costs to repair. */
  static final int REPAIR_PRICE = 1;

  /**
   * Wear on what the role wears (each strike of WorldArea.cast): each worn item loses points of
   * durability, and the client hears of it (1603 kind 1).
   */
  static void wear(GameServerStub.Connection c, GameServerStub.Role role, int points) throws IOException {
    Holder h = of(role);
    for (int slot = 0; slot < h.equipment.length; slot++) {
      Item it = h.equipment[slot];
      if (it != null && it.t.durability > 0) {
        it.durability = Math.max(0, it.durability - points);
        if (c != null) {
          c.send(1603, (byte) 0, new GameServerStub.Out().u8(1).u8(slot).u16(it.durability));
        }
      }
    }
  }

  /**
   * 1604 at a repair NPC: npc id, mode (1 a worn slot, 2 a bag-0 slot, 3 all worn, 4 all worn and
   * bag 0), the slot for modes 1 and 2. The repair costs money (1583) and restores durability (1603).
   */
  static void repair(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.u32();
    int mode = r.u8();
    int slot = mode < 3 ? r.u8() : 0;
    Holder h = of(role);
    java.util.List<Item> items = new java.util.ArrayList<Item>();
    if (mode == 1 && slot < h.equipment.length) {
      items.add(h.equipment[slot]);
    } else if (mode == 2 && slot < h.bags[EQUIPMENT].length) {
      items.add(h.bags[EQUIPMENT][slot]);
    } else if (mode == 3 || mode == 4) {
      items.addAll(java.util.Arrays.asList(h.equipment));
      if (mode == 4) {
        items.addAll(java.util.Arrays.asList(h.bags[EQUIPMENT]));
      }
    }
    long cost = 0;
    for (Item it : items) {
      if (it != null && it.t.subType == GEAR) {
        cost += (long) (it.t.durability - it.durability) * REPAIR_PRICE;
      }
    }
    if (cost == 0) {
      c.sendError(seq, 1509, "Nothing needs repair.");
      return;
    }
    if (role.money < cost) {
      c.sendError(seq, 1510, "Repairing costs " + cost + "; you have " + role.money + ".");
      return;
    }
    role.money -= cost;
    for (Item it : items) {
      if (it != null && it.t.subType == GEAR) {
        it.durability = it.t.durability;
      }
    }
    sendMoney(c, role, seq);
    GameServerStub.Out o = new GameServerStub.Out().u8(mode == 1 ? 1 : mode == 2 ? 2 : 3);
    if (mode <= 2) {
      o.u8(slot).u16(items.get(0).durability);
    }
    c.send(1603, seq, o);
    if (mode == 4) {
      c.send(1603, seq, new GameServerStub.Out().u8(4));
    }
  }

  /** 1583 kind 0: the money the client shows (HeroUnit.value). */
  static void sendMoney(GameServerStub.Connection c, GameServerStub.Role role, byte seq) throws IOException {
    c.send(1583, seq, new GameServerStub.Out().u8(0).u32(role.money).u32(0));
  }

  // --- enhance and refine ---------------------------------------------------------------

  /** Money one step costs per level reached (step to +n: n x this). */
  static final int STEP_PRICE = 10;

  /** The enhance level steps stop being safe at: a step past it shatters the item (Item2.broken). */
  static final int SAFE_ENHANCE = 1;

  /** Money mending a shattered item costs (1750). */
  static final int MEND_PRICE = 15;

  /**
   * 1655/1651 (what the next step takes: 1656/1652) and 1657/1653 (take the step: 1658/1654):
   * npc(4), the item (-1 own-type slot for a worn one, else bag grid-type slot), uid(4), 1,
   * with-a-luck-stone(1) [bag grid-type slot uid]. A step to +n takes n iron ores (enhance) or
   * refining stones (refine) and n x STEP_PRICE money; a luck stone, when given, goes too. An
   * enhance step past SAFE_ENHANCE takes them too but shatters the item instead (a failure whose
   * trailing 1, StateBlock.hasTail, offers mending on the result screen 1154).
   */
  static void improve(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq,
      boolean enhance, boolean step) throws IOException {
    r.u32();
    int bag = (byte) r.u8();
    r.u8();
    int slot = r.u8();
    int uid = r.u32();
    r.u8();
    boolean luck = r.u8() == 1;
    int luckBag = r.u8();
    r.u8();
    int luckSlot = r.u8();
    Holder h = of(role);
    Item it = bag < 0 ? (slot < h.equipment.length ? h.equipment[slot] : null) : find(role, bag, slot);
    int reply = enhance ? (step ? 1658 : 1656) : (step ? 1654 : 1652);
    if (it == null || it.t.id != uid || it.t.subType != GEAR) {
      errorToDialog(c, seq, 1511, "Only equipment can be " + (enhance ? "enhanced." : "refined."));
      return;
    }
    int level = enhance ? it.enhance : it.refine;
    int max = enhance ? it.t.maxEnhance : it.t.maxRefine;
    Template stone = template(enhance ? IRON_ORE : REFINING_STONE);
    int need = level + 1;
    long price = (long) need * STEP_PRICE;
    if (!step) {
      // type: level, max; cost currency 0 and amount; the materials; a line of text; no affixes
      GameServerStub.Out o = new GameServerStub.Out().u8(level).u8(max).u8(0).u32(price);
      o.u8(1).u32(stone.id).str(stone.name).u8(need).u16(stone.icon);
      o.str(level >= max ? "The highest level is reached." : "To +" + need + ": " + need + " x " + stone.name
          + ", " + price + " money.").u8(0).u8(0);
      c.send(reply, seq, o);
      return;
    }
    if (level >= max) {
      errorToDialog(c, seq, 1512, "The highest level is reached.");
    } else if (count(role, stone.id) < need) {
      errorToDialog(c, seq, 1513, "You need " + need + " x " + stone.name + ".");
    } else if (role.money < price) {
      errorToDialog(c, seq, 1514, "You need " + price + " money.");
    } else {
      take(c, role, stone.id, need);
      if (luck) {
        takeAt(c, role, luckBag, luckSlot, 1);
      }
      role.money -= price;
      sendMoney(c, role, seq);
      if (enhance && level >= SAFE_ENHANCE) {
        it.shattered = true;
        sendState(c, role, seq, bag, slot);
        GameServerStub.Out o = new GameServerStub.Out().u8(0).u8(bag < 0 ? 0 : bag).u8(h.gridTypes[bag < 0 ? 0 : bag]);
        o.u8(bag < 0 ? 255 : slot).u8(1).u8(level).u8(max).u8(0).u8(0).u8(1);
        c.sendLater(reply, seq, o);
        return;
      }
      if (enhance) {
        it.enhance++;
      } else {
        it.refine++;
      }
      it.bound = true;
      level++;
      // success, the item's place (a worn one: none in the bag), bound, new level, max, no affixes
      GameServerStub.Out o = new GameServerStub.Out().u8(1).u8(bag < 0 ? 0 : bag).u8(h.gridTypes[bag < 0 ? 0 : bag]);
      o.u8(bag < 0 ? 255 : slot).u8(1).u8(level).u8(max).u8(0).u8(0);
      c.sendLater(reply, seq, o);
    }
  }

  /** Tells the client an item's new state: a bag slot (1570), or what is worn (bag -1: 1580). */
  static void sendState(GameServerStub.Connection c, GameServerStub.Role role, byte seq, int bag, int slot)
      throws IOException {
    if (bag < 0) {
      sendEquipment(c, role, seq);
    } else {
      sendSlot(c, role, bag, slot, 0);
    }
  }

  /**
   * 1750: bag (-1 worn), grid type (worn: the group), slot, uid. A shattered item is mended for
   * MEND_PRICE money (1583, its new state and a tip); one that isn't shattered is refused with a tip.
   */
  static void mend(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int bag = (byte) r.u8();
    r.u8();
    int slot = r.u8();
    int uid = r.u32();
    Holder h = of(role);
    Item it = bag < 0 ? (slot < h.equipment.length ? h.equipment[slot] : null) : find(role, bag, slot);
    if (it == null || it.t.id != uid) {
      c.sendError(seq, 1505, "There is no item there.");
    } else if (!it.shattered) {
      c.sendError(seq, 1527, it.t.name + " isn't shattered; only a shattered item needs mending.");
    } else if (role.money < MEND_PRICE) {
      c.sendError(seq, 1528, "Mending costs " + MEND_PRICE + " money.");
    } else {
      role.money -= MEND_PRICE;
      it.shattered = false;
      sendMoney(c, role, seq);
      sendState(c, role, seq, bag, slot);
      c.sendError(seq, 0, it.t.name + " is mended for " + MEND_PRICE + " money.");
    }
  }

  /**
   * 1791 at the inheritance NPC (type 25, screen 1147): npc(4), then the source and the target,
   * each bag grid-type slot uid(4). The target takes the source's enhance and refine levels,
   * which the source gives up (1570); 1792: the target's bag grid-type slot, its levels.
   */
  static void inherit(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.u32();
    int fromBag = r.u8();
    r.u8();
    int fromSlot = r.u8();
    Item from = find(role, fromBag, fromSlot);
    boolean fromOk = from != null && from.t.id == r.u32();
    int toBag = r.u8();
    r.u8();
    int toSlot = r.u8();
    Item to = find(role, toBag, toSlot);
    if (!fromOk || to == null || to.t.id != r.u32() || from.t.subType != GEAR || to.t.subType != GEAR) {
      c.sendError(seq, 1530, "Only equipment in the bag can pass on its levels.");
    } else if (from == to) {
      c.sendError(seq, 1531, "Pick two different pieces of equipment.");
    } else {
      to.enhance = from.enhance;
      to.refine = from.refine;
      to.bound = true;
      from.enhance = 0;
      from.refine = 0;
      sendSlot(c, role, fromBag, fromSlot, 0);
      GameServerStub.log(c.number, "   " + to.t.name + " inherits +" + to.enhance + "/" + to.refine + " from " + from.t.name);
      c.send(1792, seq, new GameServerStub.Out().u8(toBag).u8(of(role).gridTypes[toBag]).u8(toSlot).u8(to.enhance).u8(to.refine));
    }
  }

  // --- forge and synthesis ---------------------------------------------------------------

  /** A recipe: what it makes, the money it costs, and its materials (template, count)*. */
  static final class Recipe {
    final int id, product, price;
    final int[] materials;

    Recipe(int id, int product, int price, int... materials) {
      this.id = id;
      this.product = product;
      this.price = price;
      this.materials = materials;
    }
  }

  /** The recipe books by the key of the NPC's row: 1 the forge (type 9), 2 synthesis (type 10). */
  static final Map<Integer, Recipe[]> books = new HashMap<Integer, Recipe[]>();

  static {
    books.put(1, new Recipe[] {
      new Recipe(11, IRON_SWORD, 5, IRON_ORE, 3, HIDE, 2),
      new Recipe(12, LEATHER_CAP, 5, HIDE, 3),
    });
    books.put(2, new Recipe[] {
      new Recipe(21, REFINING_STONE, 2, IRON_ORE, 2),
      new Recipe(22, HEALING_POTION, 1, HIDE, 1),
    });
  }

  /**
   * 1631: the row's key(2), npc(4); 1632 (PacketHandler.readRecipes): key, caption, layout 1 (a
   * grid), one category of recipes: id(2) price(4) product (section 4) n (count(2) material)*.
   */
  static void recipes(GameServerStub.Connection c, GameServerStub.Reader r, byte seq) throws IOException {
    int key = r.u16();
    Recipe[] book = books.get(key);
    if (book == null) {
      errorToDialog(c, seq, 1515, "Nothing is made here.");
      return;
    }
    GameServerStub.Out o = new GameServerStub.Out().u16(key).str(key == 1 ? "Forge" : "Synthesis").u8(1);
    o.u8(1).u8(8).u8(book.length);
    for (Recipe recipe : book) {
      o.u16(recipe.id).u32(recipe.price);
      writeItem(o, new Item(template(recipe.product), 1));
      o.u8(recipe.materials.length / 2);
      for (int i = 0; i < recipe.materials.length; i += 2) {
        o.u16(recipe.materials[i + 1]);
        writeItem(o, new Item(template(recipe.materials[i]), recipe.materials[i + 1]));
      }
    }
    c.sendLater(1632, seq, o);
  }

  /**
   * 1633: key(2) npc(4) recipe(2) bound-materials-too(1); the materials and the price go, the
   * product comes (1570), and 1634 (no materials saved).
   */
  static void craft(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    Recipe[] book = books.get(r.u16());
    r.u32();
    int id = r.u16();
    Recipe recipe = null;
    for (int i = 0; book != null && i < book.length; i++) {
      if (book[i].id == id) {
        recipe = book[i];
      }
    }
    if (recipe == null) {
      c.sendError(seq, 1516, "No such recipe.");
      return;
    }
    for (int i = 0; i < recipe.materials.length; i += 2) {
      if (count(role, recipe.materials[i]) < recipe.materials[i + 1]) {
        c.sendError(seq, 1517, "Not enough " + template(recipe.materials[i]).name + ".");
        return;
      }
    }
    if (role.money < recipe.price) {
      c.sendError(seq, 1518, "Making it costs " + recipe.price + " money.");
      return;
    }
    if (!fits(role, recipe.product, 1)) {
      c.sendError(seq, 1519, "The bag is full.");
      return;
    }
    for (int i = 0; i < recipe.materials.length; i += 2) {
      take(c, role, recipe.materials[i], recipe.materials[i + 1]);
    }
    role.money -= recipe.price;
    sendMoney(c, role, seq);
    give(c, role, recipe.product, 1);
    c.send(1634, seq, new GameServerStub.Out().u8(0));
  }

  // --- the warehouse --------------------------------------------------------------------

  /** 1622 (readGrids mode 2): the warehouse rows, then the money kept there(8). */
  static GameServerStub.Out warehouse(GameServerStub.Role role, int from, int to) {
    Holder h = of(role);
    return grids(h.warehouse, null, from, to).u64(h.stored);
  }

  /** 1625 (readStorageSlot): row, flags, slot, count(2), 0(2), then 1 and the item for a filled slot. */
  static GameServerStub.Out storedSlot(GameServerStub.Role role, int row, int slot) {
    Item it = of(role).warehouse[row][slot];
    GameServerStub.Out o = new GameServerStub.Out().u8(row).u8(0).u8(slot).u16(it == null ? 0 : it.count).u16(0);
    if (it != null) {
      o.u8(1);
      writeItem(o, it);
    }
    return o;
  }

  /** The slot 1570 tells of a bag, as a body (for replies sent a moment later). */
  static GameServerStub.Out bagSlot(GameServerStub.Role role, int bag, int slot) {
    Holder h = of(role);
    Item it = h.bags[bag][slot];
    GameServerStub.Out o = new GameServerStub.Out().u8(bag).u8(h.gridTypes[bag]).u8(slot);
    o.u16(it == null ? 0 : it.count).u16(0);
    if (it != null) {
      o.u8(1);
      writeItem(o, it);
    }
    return o;
  }

  /** Both sides of a move between bag and warehouse (1625 and 1570), a moment later: either may be awaited. */
  static void sendMove(GameServerStub.Connection c, GameServerStub.Role role, byte seq, int row, int stored,
      int bagSlot) {
    GameServerStub.Out warehouseSide = storedSlot(role, row, stored);
    GameServerStub.Out bagSide = bagSlot(role, row, bagSlot);
    GameServerStub.replies.schedule(new java.util.TimerTask() {
      public void run() {
        synchronized (GameServerStub.lock) {
          try {
            c.send(1625, seq, warehouseSide);
            c.send(1570, seq, bagSide);
          } catch (IOException e) {
            GameServerStub.log(c.number, "   warehouse reply not sent: " + e);
          }
        }
      }
    }, 600);
  }

  /** 1623: npc(4), bag grid-type slot uid(4) count(2): into the warehouse row of the item's kind. */
  static void deposit(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.u32();
    int bag = r.u8();
    r.u8();
    int slot = r.u8();
    int uid = r.u32();
    int n = r.u16();
    Holder h = of(role);
    Item it = find(role, bag, slot);
    if (it == null || it.t.id != uid || n <= 0 || n > it.count) {
      errorToDialog(c, seq, 1520, "There is no such item to store.");
      return;
    }
    Item[] row = h.warehouse[bag];
    int stored = placeFor(row, it, n);
    if (stored < 0) {
      errorToDialog(c, seq, 1521, "The warehouse is full.");
      return;
    }
    moveInto(row, stored, it, n);
    if (it.count == 0) {
      h.bags[bag][slot] = null;
    }
    sendMove(c, role, seq, bag, stored, slot);
  }

  /**
   * 1624 (take out) and 1629 (throw away): npc(4), row flags slot count(2). Taken out, the items
   * go to the bag of their kind, on a stack of theirs or the first free place.
   */
  static void withdraw(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq,
      boolean discard) throws IOException {
    r.u32();
    int row = r.u8();
    r.u8();
    int slot = r.u8();
    int n = r.u16();
    Holder h = of(role);
    Item it = row < BAGS && slot < h.warehouse[row].length ? h.warehouse[row][slot] : null;
    if (it == null || n <= 0 || n > it.count) {
      errorToDialog(c, seq, 1522, "There is no such item in the warehouse.");
      return;
    }
    if (discard) {
      it.count -= n;
      if (it.count == 0) {
        h.warehouse[row][slot] = null;
      }
      c.send(1625, seq, storedSlot(role, row, slot));
      return;
    }
    Item[] bag = h.bags[it.t.bag];
    int to = placeFor(bag, it, n);
    if (to < 0) {
      errorToDialog(c, seq, 1523, "The bag is full.");
      return;
    }
    moveInto(bag, to, it, n);
    if (it.count == 0) {
      h.warehouse[row][slot] = null;
    }
    sendMove(c, role, seq, row, slot, to);
  }

  /**
   * 1900 (deposit) and 1901 (withdraw): npc(4), amount(8); the money goes between the hero
   * (1583) and the warehouse (1902: the money kept there(8)). More than the giving side holds is
   * refused.
   */
  static void storeMoney(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r,
      byte seq, boolean deposit) throws IOException {
    r.u32();
    long amount = (long) r.u32() << 32 | r.u32() & 0xFFFFFFFFL;
    Holder h = of(role);
    if (amount <= 0 || amount > (deposit ? role.money : h.stored)) {
      c.sendError(seq, 1524, deposit ? "You don't have that much money." : "The warehouse doesn't hold that much.");
      return;
    }
    role.money += deposit ? -amount : amount;
    h.stored += deposit ? amount : -amount;
    sendMoney(c, role, seq);
    c.send(1902, seq, new GameServerStub.Out().u64(h.stored));
  }

  /** 1627: npc(4), row flags from to; the two places of the row swap (1628 with row flags from to). */
  static void moveStored(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r,
      byte seq) throws IOException {
    r.u32();
    int row = r.u8();
    r.u8();
    int from = r.u8();
    int to = r.u8();
    Item[] stored = row < BAGS ? of(role).warehouse[row] : null;
    if (stored == null || from >= stored.length || to >= stored.length || stored[from] == null) {
      c.sendError(seq, 1522, "There is no such item in the warehouse.");
      return;
    }
    Item it = stored[to];
    stored[to] = stored[from];
    stored[from] = it;
    c.send(1628, seq, new GameServerStub.Out().u8(row).u8(0).u8(from).u8(to));
  }

  /** 1674: npc(4), row flags slot; the stored item's detail (1565). */
  static void storedDetail(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r,
      byte seq) throws IOException {
    r.u32();
    int row = r.u8();
    r.u8();
    int slot = r.u8();
    Holder h = of(role);
    Item it = row < BAGS && slot < h.warehouse[row].length ? h.warehouse[row][slot] : null;
    if (it == null) {
      errorToDialog(c, seq, 1522, "There is no such item in the warehouse.");
      return;
    }
    c.sendLater(1565, seq, detail(it));
  }

  /** 1626: npc(4), row; stacks joined and ordered (1622 with that row). */
  static void sortWarehouse(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r,
      byte seq) throws IOException {
    r.u32();
    int row = r.u8();
    if (row >= BAGS) {
      c.sendError(seq, 1505, "No such row.");
      return;
    }
    compact(of(role).warehouse[row]);
    c.send(1622, seq, warehouse(role, row, row + 1));
  }

  /** 1696: npc(4), the expander's bag grid-type slot uid(4); every warehouse row grows by six (1698). */
  static void expandWarehouse(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r,
      byte seq) throws IOException {
    r.u32();
    grow(c, role, r, seq, of(role).warehouse, null, WAREHOUSE_MAX, 1698, "That is not an expander.",
        "The warehouse can't grow any more.");
  }

  /** A refusal (1303) of a request the client awaits behind its wait dialog, as late as a reply. */
  static void errorToDialog(GameServerStub.Connection c, byte seq, int code, String text) {
    c.sendLater(1303, seq, new GameServerStub.Out().u8(2).u16(code).str2(text));
  }

  /** Answers the request id of this part's jobs; false when id is not one of them. */
  static boolean handle(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    GameServerStub.Role role = c.role();
    if (role == null) {
      return false;
    }
    switch (id) {
      case 1577:                             // loading: the bag (readGrids mode 1), then what is worn
        sendBags(c, role, seq);
        sendEquipment(c, role, seq);
        return true;
      case 1516:                             // kind 2: use an item (bag grid-type slot uid after time and target)
        r.pos = GameServerStub.headerSize(id);
        if (r.u8() != 2) {
          return false;
        }
        r.skip(12);
        use(c, role, r, seq, false);
        return true;
      case 1898: use(c, role, r, seq, true); return true;
      case 1600: read(c, role, r, seq, SKILL_BOOK); return true;
      case 1601: read(c, role, r, seq, QUEST_BOOK); return true;
      case 1572: equip(c, role, r, seq); return true;
      case 1573: unequip(c, role, r, seq); return true;
      case 1569: bagDetail(c, role, r, seq); return true;
      case 1568: equipmentDetail(c, role, r, seq); return true;
      case 1571: drop(c, role, r, seq); return true;
      case 1581: sort(c, role, r, seq); return true;
      case 1575: move(c, role, r, seq); return true;
      case 1695: expand(c, role, r, seq); return true;
      case 1604: repair(c, role, r, seq); return true;
      case 1621: r.u32(); c.sendLater(1622, seq, warehouse(role, 0, BAGS)); return true;
      case 1623: deposit(c, role, r, seq); return true;
      case 1624: withdraw(c, role, r, seq, false); return true;
      case 1629: withdraw(c, role, r, seq, true); return true;
      case 1900: storeMoney(c, role, r, seq, true); return true;
      case 1901: storeMoney(c, role, r, seq, false); return true;
      case 1627: moveStored(c, role, r, seq); return true;
      case 1674: storedDetail(c, role, r, seq); return true;
      case 1626: sortWarehouse(c, role, r, seq); return true;
      case 1696: expandWarehouse(c, role, r, seq); return true;
      case 1631: recipes(c, r, seq); return true;
      case 1633: craft(c, role, r, seq); return true;
      case 1655: improve(c, role, r, seq, true, false); return true;
      case 1657: improve(c, role, r, seq, true, true); return true;
      case 1651: improve(c, role, r, seq, false, false); return true;
      case 1653: improve(c, role, r, seq, false, true); return true;
      case 1750: mend(c, role, r, seq); return true;
      case 1791: inherit(c, role, r, seq); return true;
      default:
        return false;
    }
  }
}
