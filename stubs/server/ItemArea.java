/*
 * Part of the game server stand-in (GameServerStub): items: bag, equipment and repair, enhance and refine, forge, warehouse (jobs 25-29).
 * It answers from the stand-in's own state and changes that state on each request.
 *
 * Model: a small table of item templates (the item's uid on the wire is its template id, so
 * stacks of one kind share it, as the client's material counts expect); per role five bags
 * (the client's itemGrid rows: an item's type byte is its bag + 1: 1 equipment, 2 potions,
 * 3 materials, 4 other, 5 quest items), sixteen equipment slots and a warehouse of five rows.
 * Other areas give and take items through give/take/count and write an item with writeItem.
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

  /** Item flag bits as Item2.readProperties reads them. */
  static final int BOUND = 1, TRADEABLE = 8, SELLABLE = 16, DROPPABLE = 32, SKILL = 128;
  static final int FREE = TRADEABLE | SELLABLE | DROPPABLE;

  /** Bags (itemGrid rows): the item's type byte is bag + 1. */
  static final int EQUIPMENT = 0, POTIONS = 1, MATERIALS = 2, OTHER = 3, QUEST = 4, BAGS = 5;

  /** Sub-types (Item2.categoryNames): 1 used actively, 2 equipment, 3 ordinary, 12/14 materials, 16 expansion. */
  static final int USE = 1, GEAR = 2, PLAIN = 3, ENHANCE_STONE = 12, REFINE_STONE = 14, EXPANDER = 16;

  static final class Template {
    final int id;
    final String name;
    final int bag, subType, icon, flags, level, rarity, price, stack;
    int slot;                  // equipment: the equip slot (subIndex); potions: the skill id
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
  static final int BAG_EXPANDER = 401;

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
    boolean bound;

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
    int group;                 // the client's currentGroup (equipment set)
    int hp = 100, mp = 50;     // what potions restore, up to the profile's maxima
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
    o.u32(t.id).str(t.name).u16(t.icon).u16(t.flags | (it.bound ? BOUND : 0));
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

  /** The detail (1565): sections 4, 8, 16, then 32 for equipment. */
  static GameServerStub.Out detail(Item it) {
    GameServerStub.Out o = new GameServerStub.Out();
    writeItem(o, it);
    writeTexts(o, it);
    if (it.t.subType == GEAR) {
      writeGear(o, it);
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

  static GameServerStub.Role role(GameServerStub.Connection c) {
    return c.session == null ? null : c.session.role;
  }

  /** Answers the request id of this part's jobs; false when id is not one of them. */
  static boolean handle(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    GameServerStub.Role role = role(c);
    if (role == null) {
      return false;
    }
    switch (id) {
      case 1577:                             // loading: the bag (readGrids mode 1)
        sendBags(c, role, seq);
        return true;
      default:
        return false;
    }
  }
}
