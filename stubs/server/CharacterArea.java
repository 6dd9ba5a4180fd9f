/*
 * Part of the game server stand-in (GameServerStub): the character: attributes and titles, skills, shortcuts and auto-combat, rebirth, mounts, artefacts;
 * the hero's land and buildings (NPC functions 35 and 36).
 * It answers from the stand-in's own state and changes that state on each request.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CharacterArea {

  private CharacterArea() {
  }

  /** A skill as the client's Skill.readFrom reads it (masks 1 and 4); its group is its id. */
  static final class SkillDef {
    final int id, kind, lifeKind, targetMask, needsTarget, range, cooldown, mana;
    final String name;

    SkillDef(int id, String name, int kind, int lifeKind, int targetMask, int needsTarget, int range,
        int cooldown, int mana) {
      this.id = id;
      this.name = name;
      this.kind = kind;
      this.lifeKind = lifeKind;
      this.targetMask = targetMask;
      this.needsTarget = needsTarget;
      this.range = range;
      this.cooldown = cooldown;
      this.mana = mana;
    }
  }

  /**
   * The skills there are: kind 1 active, 2 life (of a gathering kind), 3 guild; cooldowns in
   * 100 ms. Strike (1, WorldArea.BASE_SKILL: attacks, and talks to NPCs through target mask 2)
   * and Gather (2, a life skill of the gather points' kind WorldArea.GATHER_KIND) serve the
   * world's fights and gathering (WorldArea.cast looks the cast skill up here).
   */
  static final SkillDef[] SKILLS = {
    new SkillDef(1, "Strike", 1, 0, 2, 1, 75, 10, 0),
    new SkillDef(2, "Gather", 2, WorldArea.GATHER_KIND, 0, 1, 75, 10, 0),
    new SkillDef(11, "Flame Palm", 1, 0, 1, 1, 80, 50, 5),
    new SkillDef(12, "Iron Skin", 1, 0, 4, 0, 0, 80, 8),
    new SkillDef(13, "Whirlwind", 1, 0, 1, 1, 80, 120, 12),
    new SkillDef(21, "Herbalism", 2, 2, 0, 1, 75, 10, 0),
    new SkillDef(31, "Guild Banner", 3, 0, 4, 0, 0, 600, 0),
  };

  static SkillDef skill(int id) {
    for (SkillDef s : SKILLS) {
      if (s.id == id) {
        return s;
      }
    }
    return null;
  }

  static SkillDef skillOfGroup(int group) {
    return skill(group);
  }

  static final class Title {
    final int id, slot;
    final String name, text;

    Title(int id, int slot, String name, String text) {
      this.id = id;
      this.slot = slot;
      this.name = name;
      this.text = text;
    }
  }

  /** The character part of one role. */
  public static final class Hero {
    public final int[] stats = {10, 10, 8, 8, 6, 6, 5, 5, 5};     // attributes 0-8 (Actor.statName)
    int freePoints = 5;
    int level = 1;                           // one more each time the exp bar fills (WorldArea.reward)
    final List<Title> titles = new ArrayList<Title>();
    public final int[] worn = new int[3];                      // title id worn on each of the 3 lines
    final long buffUntil = System.currentTimeMillis() + 3600_000L;
    public final List<Integer> skills = new ArrayList<Integer>();
    public final Map<Integer, int[]> shortcuts = new TreeMap<Integer, int[]>();   // slot -> kind, value
    public byte[] autoOrder = new byte[0];                     // 1736: auto-combat order
    public final Mount mount = new Mount(0x50000001, "Bay Horse");   // the one every hero is given
    public final List<Mount> mounts = new ArrayList<Mount>(java.util.Collections.singletonList(mount));   // it and those from souls (1786)
    public final List<Artefact> artefacts = new ArrayList<Artefact>();
    public int rebirths;
    public int mountRoom = 4;                // places in the mount bar (1763, 1784)
    final List<Integer> plots = new ArrayList<Integer>();     // land bought from the herald (1891)
    final int[] built = new int[BUILDINGS.length];           // how many of each building stand on it (1894)
    final int[] buildingLevels = new int[BUILDINGS.length];  // each building's level, 0 until one is built
    public final List<Integer> carried = new ArrayList<Integer>();   // guild skills carried (1881): active skills then
  }

  /** The hero's mount: the stand-in gives every hero one, hungry enough to want feeding. */
  public static final class Mount {
    final int id;
    final String name;
    final int maxStamina = 100;
    public int stamina = 60;                 // Equipment.durability (type 21): fed, it rises
    public boolean riding;                   // type 29
    int level = 3;                           // type 23
    int quality = 2;                         // type 26 (Equipment.colorNames[quality - 1]): green
    public final int[] skills = new int[8];         // mount skill in each place of the skill grid (two rows of four), 0: none
    public final int[] skillLevels = new int[8];    // its level there (Skill.tier), up to MOUNT_SKILL_TOP
    public final ItemArea.Item[] souls = new ItemArea.Item[7];   // its own 7 soul slots (1771-1774)
    public int autoFeed;                     // the feed item auto-feeding uses (1779), 0: none

    Mount(int id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  /** The id the next mount raised from a soul (1786) gets. */
  static int nextMount = 0x50000002;

  /**
   * Mount rules: a skill rises one level (1918) up to MOUNT_SKILL_TOP; a mount evolves (1931), one
   * level more, when fed full, which uses up EVOLVE_STAMINA; the mount bar (1783) grows one place
   * for ROOM_COST gold up to ROOM_TOP places.
   */
  static final int MOUNT_SKILL_TOP = 3, EVOLVE_STAMINA = 50, ROOM_COST = 20, ROOM_TOP = 6;

  /** What a mount can learn (screen 1142 under the mount's skill page 1181). */
  static final SkillDef[] MOUNT_SKILLS = {
    new SkillDef(41, "Gallop", 1, 0, 4, 0, 0, 300, 0),
    new SkillDef(42, "Trample", 1, 0, 1, 1, 60, 200, 0),
  };

  static SkillDef mountSkill(int id) {
    for (SkillDef s : MOUNT_SKILLS) {
      if (s.id == id) {
        return s;
      }
    }
    return null;
  }

  /**
   * A magic artefact: eight properties, each raised one step at a time for money, back to their
   * first values at a level restore (1916); one artefact inherits another's (1913).
   */
  public static final class Artefact {
    final int id;
    final String name, text;
    public boolean worn;
    public final int[] values = new int[8];
    final int[] first = new int[8];
    final int[] limits = {50, 50, 40, 40, 30, 30, 20, 20};

    Artefact(int id, String name, String text, int... start) {
      this.id = id;
      this.name = name;
      this.text = text;
      System.arraycopy(start, 0, values, 0, start.length);
      System.arraycopy(start, 0, first, 0, start.length);
    }
  }

  /**
   * The effect an artefact's detail 1222 plays: the one effect of the placeholder effect table
   * (resource A0000001), blank.
   */
  static final int ARTEFACT_EFFECT = 0;

  static final String[] PROPERTIES = {"Attack", "Defence", "Life", "Mana", "Hit", "Dodge", "Critical", "Block"};
  static final int STEP = 2, STEP_COST = 10;

  /** What the skill trainer teaches (WorldArea's NPC with function 3), and for how much gold. */
  static final int[] TAUGHT = {13, 21};
  static final int LESSON = 20;

  /**
   * The level rebirth needs, and what it gives: the hero starts again at level 1 with free
   * attribute points. Each level up gives LEVEL_POINTS free points.
   */
  static final int REBIRTH_LEVEL = 2, REBIRTH_POINTS = 10, LEVEL_POINTS = 5;

  /** Mount feed (Item2 sub-type 17, bag 3), an item template of the item part. */
  static final int HAY = 501;

  /**
   * A mount soul (sub-type 18, in bag 4, the bag the mount page 1181 shows; its bag menu grows it:
   * screen 1187) and the soul stones it grows
   * on (sub-type 9, bag 2, at least the soul's rarity): each stone gives SOUL_POINTS points, and
   * every SOUL_STEP points a growth level. A hero buys them at the shop NPC.
   */
  static final int MOUNT_SOUL = 502, SOUL_STONE = 503, SOUL_POINTS = 10, SOUL_STEP = 20;

  /**
   * Mount feed among the materials (sub-type 9, bag 2): the material-feed screen 1185 lists it for
   * a mount of a quality up to its rarity, and feeds it in an amount; each gives OAT_STAMINA.
   */
  static final int SPIRIT_OATS = 504, OAT_STAMINA = 10;

  /** The points each mount soul (an item of the item part) has taken in. */
  static final Map<ItemArea.Item, Integer> souls = new java.util.IdentityHashMap<ItemArea.Item, Integer>();

  /** Item2.readProperties section 64 (the soul's detail, 1565): 4 spare, level, name, points, points a level. */
  static void soulDetail(GameServerStub.Out o, ItemArea.Item soul) {
    int points = souls.getOrDefault(soul, 0);
    o.u32(0).u8(points / SOUL_STEP).str(soul.t.name).u64(points % SOUL_STEP).u64(SOUL_STEP);
  }

  static {
    // The artefact screen 1221 and the guild skill list 1218 are opened from the server's
    // function menu (right soft key), under digit keys 6 and 7 (the other parts use 1-4 and 9);
    // the client's own main menu has neither.
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1006, 1000, "Magic artefacts", 6, 1221, new byte[0]));
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1007, 1000, "Guild skills", 7, 1218, new byte[0]));
    ItemArea.add(new ItemArea.Template(HAY, "Hay Bundle", ItemArea.OTHER, 17, 0x1007, ItemArea.FREE, 0, 1, 2, 99)).text =
        "Mount feed: 20 stamina.";
    ItemArea.add(new ItemArea.Template(MOUNT_SOUL, "Horse Soul", ItemArea.QUEST, 18, 0x1008, ItemArea.FREE, 0, 1, 30, 1)).text =
        "A mount's soul; soul stones make it grow.";
    ItemArea.add(new ItemArea.Template(SOUL_STONE, "Soul Stone", ItemArea.MATERIALS, 9, 0x1009, ItemArea.FREE, 0, 1, 5, 99)).text =
        "Food for a mount's soul: " + SOUL_POINTS + " points.";
    ItemArea.add(new ItemArea.Template(SPIRIT_OATS, "Spirit Oats", ItemArea.MATERIALS, 9, 0x100A, ItemArea.FREE, 0, 2, 3, 99)).text =
        "Mount feed: " + OAT_STAMINA + " stamina each.";
    // The shop NPC sells them (EconomyArea's goods list of the shop).
    EconomyArea.lists.get(EconomyArea.NPC_SHOP).goods.add(new EconomyArea.Goods(MOUNT_SOUL, 40));
    EconomyArea.lists.get(EconomyArea.NPC_SHOP).goods.add(new EconomyArea.Goods(SOUL_STONE, 8));
    EconomyArea.lists.get(EconomyArea.NPC_SHOP).goods.add(new EconomyArea.Goods(SPIRIT_OATS, 5));
    // After them, a skill book and a quest book (ItemArea.read).
    EconomyArea.lists.get(EconomyArea.NPC_SHOP).goods.add(new EconomyArea.Goods(ItemArea.WHIRLWIND_MANUAL, 15));
    EconomyArea.lists.get(EconomyArea.NPC_SHOP).goods.add(new EconomyArea.Goods(ItemArea.ORE_WRIT, 5));
  }

  public static final Map<Integer, Hero> byRole = new HashMap<Integer, Hero>();

  static Hero hero(GameServerStub.Role role) {
    Hero h = byRole.get(role.id);
    if (h == null) {
      h = new Hero();
      h.titles.add(new Title(1, 1, "Newcomer", "Given to every hero on the first day."));
      h.titles.add(new Title(2, 2, "Wanderer", "Walked the Stand-in Plain."));
      h.titles.add(new Title(3, 3, "Herb Picker", "Knows the herbs of the plain."));
      h.worn[0] = 1;
      h.skills.add(1);
      h.skills.add(2);
      h.skills.add(11);
      h.skills.add(12);
      h.skills.add(21);
      h.skills.add(31);                                  // the guild skill every hero starts with
      h.shortcuts.put(1, new int[] {1, 1});              // key 2: the base attack
      h.artefacts.add(new Artefact(0x60000001, "Jade Seal", "A seal that steadies the hand.", 10, 8, 6, 4));
      h.artefacts.add(new Artefact(0x60000002, "Bronze Mirror", "It turns blows aside.", 4, 10, 6, 2));
      byRole.put(role.id, h);
      try {
        ItemArea.give(null, role, HAY, 5);               // the bag reply (1579) brings it
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    return h;
  }

  static Title title(Hero h, int id) {
    for (Title t : h.titles) {
      if (t.id == id) {
        return t;
      }
    }
    return null;
  }

  /** Answers the request id of this part's jobs; false when id is not one of them. */
  static boolean handle(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    GameServerStub.Role role = c.role();
    if (role == null) {
      return false;
    }
    Hero h = hero(role);
    GameServerStub.Out o = new GameServerStub.Out();
    switch (id) {
      case 1586:                             // loading: stats
        c.send(1584, seq, stats(o, role, h, h.level > 1));
        return true;
      case 1588:                             // loading: skills (profile section 4)
        c.send(1589, seq, skills(o, h));
        return true;
      case 1883:                             // the guild-skill carry page (NPC type 34)
        guildSkills(c, r, seq, h);
        return true;
      case 1881:                             // it saved: the groups carried
        carry(c, r, seq, role, h);
        return true;
      case 1608:                             // loading: shortcut keys (profile section 16)
        c.send(1609, seq, shortcuts(o, h));
        return true;
      case 1879: {                           // name tags: the titles worn
        int roleId = r.u32();
        if (roleId != role.id) {
          r.pos -= 4;
          return false;
        }
        c.send(1876, seq, nameTags(o, role, h));
        return true;
      }
      case 1888:                             // spend attribute points: count, (index, amount)*
        spendPoints(c, r, seq, role, h);
        return true;
      case 1873: {                           // title list page: page, entries per page
        int page = Math.max(1, r.u8());
        int per = Math.max(1, r.u8());
        o.u8(page).u16(h.titles.size());
        int from = Math.min(h.titles.size(), (page - 1) * per);
        int to = Math.min(h.titles.size(), from + per);
        o.u8(to - from);
        for (Title t : h.titles.subList(from, to)) {
          o.u16(t.id).u8(t.slot).str(t.name).u32(0);
        }
        c.sendLater(1874, seq, o);
        return true;
      }
      case 1875:                             // wear titles: one title id per line
        wearTitles(c, r, seq, role, h);
        return true;
      case 1877: {                           // title detail
        Title t = title(h, r.u16());
        if (t == null) {
          c.sendError(seq, 14, "No such title.");
        } else {
          c.sendLater(1878, seq, o.u16(t.id).u8(t.slot).str(t.name).str2(t.text));
        }
        return true;
      }
      case 1874:                             // the client leaves the title page: nothing to keep
      case 1756:
        c.send(1000, seq, null);
        return true;
      case 1755: {                           // buffs on the hero
        long left = Math.max(0, (h.buffUntil - System.currentTimeMillis()) / 1000);
        o.u8(left > 0 ? 1 : 0);
        if (left > 0) {
          o.u32(1).u16(0).str("Newcomer's Blessing").u8(1).u32(left).str2("Experience +10%.");
        }
        c.send(1756, seq, o);
        return true;
      }
      case 1592: {                           // a skill's detail: its id
        SkillDef s = skill(r.u32());
        if (s == null) {
          c.sendError(seq, 44, "No such skill.");
        } else {
          skillName(o.u32(s.id), s);
          skillUse(o.str(KIND_TEXTS[s.kind]), s);
          c.sendLater(1593, seq, o);
        }
        return true;
      }
      case 1760:                             // forget a skill: its group
        forget(c, r.u32(), seq, h);
        return true;
      case 1610:                             // shortcut keys: count, (slot, kind, value)*
        setShortcuts(c, r, seq, h);
        return true;
      case 1736: {                           // auto-combat order: count, slots
        byte[] order = r.bytes(r.u8());
        h.autoOrder = order;
        GameServerStub.log(c.number, "   auto-combat order of " + role.name + ": " + java.util.Arrays.toString(order));
        c.send(1000, seq, null);
        return true;
      }
      case 1762:                             // loading: the mounts (1763), then their stats (1777)
        o.u8(h.mountRoom).u8(h.mounts.size());
        for (Mount m : h.mounts) {
          mountSlots(o.raw(mountHeader(m)), m);
        }
        c.send(1763, seq, o);
        for (Mount m : h.mounts) {
          c.send(1777, (byte) 0, mountStats(m));
        }
        return true;
      case 1786:                             // a mount soul used from the bag: bag, grid type, slot, uid
        raiseMount(c, r, seq, role, h);
        return true;
      case 1764: {                           // a mount's properties (screens 1180, 1184)
        Mount m = mount(h, r.u32());
        if (m == null) {
          c.sendError(seq, 18, "No such mount.");
        } else {
          c.send(1770, (byte) 0, growth(m));      // the properties page 1180 shows them too
          c.sendLater(1765, seq, mountSkills(o.raw(mountHeader(m)), m));
        }
        return true;
      }
      case 1766:                             // ride
      case 1768: {                           // dismount (no body: the mount ridden)
        Mount m = id == 1766 ? mount(h, r.u32()) : h.mounts.stream().filter(x -> x.riding).findFirst().orElse(h.mount);
        if (m == null) {
          c.sendError(seq, 18, "No such mount.");
        } else if (id == 1766 && m.stamina == 0) {
          c.sendError(seq, 19, m.name + " is too hungry to ride. Feed it first.");
        } else {
          m.riding = id == 1766;
          GameServerStub.log(c.number, "   " + role.name + (m.riding ? " rides " : " leaves ") + m.name);
          c.send(1777, seq, mountStats(m));
        }
        return true;
      }
      case 1769: {                           // a mount's growth rates (hundredths of a percent)
        Mount m = mount(h, r.u32());
        if (m == null) {
          c.sendError(seq, 18, "No such mount.");
        } else {
          c.sendLater(1770, seq, growth(m));
        }
        return true;
      }
      case 1920: {                           // what the mount can learn
        Mount m = mount(h, r.u32());
        if (m == null) {
          c.sendError(seq, 18, "No such mount.");
          return true;
        }
        o.u32(m.id).u8(MOUNT_SKILLS.length);
        for (SkillDef ms : MOUNT_SKILLS) {
          o.u32(ms.id);
          skillName(o, ms);
          o.str("A skill for " + m.name + ".");
        }
        c.sendLater(1921, seq, o);
        return true;
      }
      case 1922:                             // the mount learns: look id, skill
        mountLearn(c, r, seq, h);
        return true;
      case 1918:                             // a mount skill rises: mount, place, skill
        mountSkillUp(c, r, seq, h);
        return true;
      case 1931: {                           // the mount evolves
        Mount m = mount(h, r.u32());
        if (m == null) {
          c.sendError(seq, 18, "No such mount.");
        } else if (m.stamina < m.maxStamina) {
          c.sendError(seq, 32, m.name + " must be fed full to evolve (stamina " + m.stamina + "/" + m.maxStamina + ").");
        } else {
          m.level++;
          m.stamina -= EVOLVE_STAMINA;
          GameServerStub.log(c.number, "   " + m.name + " evolves to level " + m.level);
          c.send(1777, seq, mountStats(m));
          c.sendError((byte) 0, 0, m.name + " evolves to level " + m.level + ".");
        }
        return true;
      }
      case 1783:                             // one place more in the mount bar
        if (h.mountRoom >= ROOM_TOP) {
          c.sendError(seq, 33, "The mount bar has " + ROOM_TOP + " places already.");
        } else if (role.money < ROOM_COST) {
          c.sendError(seq, 34, "A place more costs " + ROOM_COST + " gold.");
        } else {
          role.money -= ROOM_COST;
          h.mountRoom++;
          ItemArea.sendMoney(c, role, (byte) 0);
          c.send(1784, seq, o.u8(h.mountRoom));
        }
        return true;
      case 1785:                             // revive: only a mount worn out (stamina 0)
      case 1781:                             // release
      case 1788: {                           // turn back into an egg
        Mount m = mount(h, r.u32());
        if (m == null) {
          c.sendError(seq, 18, "No such mount.");
        } else if (id == 1785 && m.stamina == 0) {
          m.stamina = 10;
          c.send(1777, seq, mountStats(m));
        } else if (id == 1785) {
          c.sendError(seq, 35, m.name + " is well; it needs no reviving.");
        } else {
          c.sendError(seq, 36, m.name + " stays with you; keep it.");
        }
        return true;
      }
      case 1789:                             // grow the soul: soul (bag, grid, slot, uid), stone (same), amount
        growSoul(c, r, seq, role, h);
        return true;
      case 1771:                             // a soul into the mount's slot: mount, bag, grid type, slot, uid, layout
      case 1772:                             // a soul out of it: mount, layout, slot
        soulSlot(c, id, r, seq, role, h);
        return true;
      case 1774: {                           // the soul in a mount slot in full (1565): mount, layout, slot
        Mount m = mount(h, r.u32());
        r.u8();
        int place = r.u8();
        if (m == null || place >= m.souls.length || m.souls[place] == null) {
          c.sendError(seq, 41, "No soul in that place.");
        } else {
          c.sendLater(1565, seq, ItemArea.detail(m.souls[place]));
        }
        return true;
      }
      case 1779: {                           // auto-feeding: mount, feed uid (0: stop)
        Mount m = mount(h, r.u32());
        if (m == null) {
          c.sendError(seq, 18, "No such mount.");
        } else {
          m.autoFeed = r.u32();
          GameServerStub.log(c.number, "   " + m.name + " auto-feeding " + (m.autoFeed == 0 ? "off" : "on"));
          c.send(1777, seq, mountStats(m));
        }
        return true;
      }
      case 1775:                             // feed: mount, bag, grid type, slot, uid, amount
        feed(c, r, seq, role, h);
        return true;
      case 1889:                             // the land for sale (list 1212): NPC
        r.u32();
        c.send(1890, seq, plots(o, h));
        return true;
      case 1891:                             // buy a plot: NPC, plot
        r.u32();
        buyPlot(c, r.u16(), seq, role, h);
        return true;
      case 1892:                             // the buildings on the hero's land (list 1214): NPC
        r.u32();
        c.send(1893, seq, buildings(o, h));
        return true;
      case 1894:                             // build or upgrade: NPC, building
        r.u32();
        build(c, r.u16(), seq, role, h);
        return true;
      case 1596: {                           // the trainer's skills: row key, NPC
        int key = r.u16();
        o.u16(key).str("Master Gao teaches, for " + LESSON + " gold a skill.").u8(TAUGHT.length);
        for (int taught : TAUGHT) {
          o.u32(taught);
          skillName(o, skill(taught));
          o.u16(0);                          // no further text
        }
        c.sendLater(1597, seq, o);
        return true;
      }
      case 1598:                             // learn: skill, row key, NPC
        learn(c, r.u32(), seq, role, h);
        return true;
      case 1686: {                           // rebirth: row key, NPC -> the ways of rebirth
        int key = r.u16();
        o.u16(key).str("Rebirth").u8(1);
        o.u8(1).u16(0);                      // way 1 (text group 1), no data
        c.sendLater(1687, seq, o);
        return true;
      }
      case 1688:                             // be reborn: row key, id, way
        rebirth(c, r, seq, role, h);
        return true;
      case 1907:                             // the artefacts
        c.sendLater(1908, seq, artefacts(o, h));
        return true;
      case 1905: {                           // one artefact in full
        Artefact a = artefact(h, r.u32());
        if (a == null) {
          c.sendError(seq, 22, "No such artefact.");
        } else {
          c.sendLater(1906, seq, artefact(o, a));
        }
        return true;
      }
      case 1911:                             // wear (one at a time)
      case 1915: {                           // take off
        Artefact a = artefact(h, r.u32());
        if (a == null) {
          c.sendError(seq, 22, "No such artefact.");
          return true;
        }
        for (Artefact other : h.artefacts) {
          boolean worn = other == a ? id == 1911 : other.worn && id == 1915;
          if (other.worn != worn) {
            other.worn = worn;
            c.send(1912, other == a ? seq : 0, new GameServerStub.Out().u32(other.id).u8(worn ? 1 : 0));
          }
        }
        GameServerStub.log(c.number, "   " + a.name + (a.worn ? " worn" : " taken off"));
        return true;
      }
      case 1914:                             // raise a property: artefact, property
        raise(c, r, seq, role, h);
        return true;
      case 1916: {                           // level restore: the properties back to their first values
        Artefact a = artefact(h, r.u32());
        if (a == null) {
          c.sendError(seq, 22, "No such artefact.");
        } else if (java.util.Arrays.equals(a.values, a.first)) {
          c.sendError(seq, 25, a.name + " has its first levels.");
        } else {
          System.arraycopy(a.first, 0, a.values, 0, a.values.length);
          GameServerStub.log(c.number, "   " + a.name + " restored");
          c.send(1906, seq, artefact(o, a));      // into the artefact the client has chosen
        }
        return true;
      }
      case 1913:                             // inheritance: the artefact offered, the one inheriting
        inherit(c, r, seq, h);
        return true;
      case 1909: {                           // discard
        Artefact a = artefact(h, r.u32());
        if (a == null) {
          c.sendError(seq, 22, "No such artefact.");
        } else {
          h.artefacts.remove(a);
          c.send(1910, seq, new GameServerStub.Out().u32(a.id));
        }
        return true;
      }
      default:
        return false;
    }
  }

  // --- attributes and titles -----------------------------------------------------------

  /** 1584 as Actor.readStats reads it: groups of 1, 2, 3, 4 and 8-byte values. */
  static GameServerStub.Out stats(GameServerStub.Out o, GameServerStub.Role role, Hero h, boolean level) {
    // The level (type 32, Actor.defense) is sent only when asked: told level 1 at loading, the
    // client starts its newcomer guide (a paged message and guided menus) over every screen,
    // which the other parts' tests don't expect. Loading asks for it above level 1 only.
    // The rebirth count (type 33, Actor.stealth) goes with every 1584: the attribute page shows it.
    if (level) {
      o.u8(2).u8(32).u8(h.level);
    } else {
      o.u8(1);
    }
    o.u8(33).u8(h.rebirths);
    o.u8(0).u8(0);
    o.u8(4 + h.stats.length);
    o.u8(10).u32(100).u8(191).u32(role.money).u8(192).u32(h.freePoints).u8(193).u32(LOAD_CAP);
    for (int i = 0; i < h.stats.length; i++) {
      o.u8(i).u32(h.stats[i]);
    }
    o.u8(0);
    return o;
  }

  static void spendPoints(GameServerStub.Connection c, GameServerStub.Reader r, byte seq,
      GameServerStub.Role role, Hero h) throws IOException {
    int count = r.u8();
    int[] add = new int[h.stats.length];
    int total = 0;
    for (int i = 0; i < count; i++) {
      int index = r.u8();
      int amount = r.u16();
      if (index < add.length) {
        add[index] += amount;
        total += amount;
      }
    }
    if (total > h.freePoints) {
      c.sendError(seq, 13, "Only " + h.freePoints + " attribute points are left.");
      return;
    }
    for (int i = 0; i < add.length; i++) {
      h.stats[i] += add[i];
    }
    h.freePoints -= total;
    GameServerStub.log(c.number, "   " + role.name + " spends " + total + " points; "
        + h.freePoints + " left");
    c.send(1584, seq, stats(new GameServerStub.Out(), role, h, h.level > 1));
  }

  /** 1876: role id, count, then line, title id, name, colour, border per title worn. */
  static GameServerStub.Out nameTags(GameServerStub.Out o, GameServerStub.Role role, Hero h) {
    int count = 0;
    for (int w : h.worn) {
      if (w != 0) {
        count++;
      }
    }
    o.u32(role.id).u8(count);
    for (int line = 0; line < 3; line++) {
      Title t = title(h, h.worn[line]);
      if (t != null) {
        o.u8(line + 1).u16(t.id).str(t.name).u32(-1).u32(0);
      }
    }
    return o;
  }

  static void wearTitles(GameServerStub.Connection c, GameServerStub.Reader r, byte seq,
      GameServerStub.Role role, Hero h) throws IOException {
    int[] wanted = {r.u16(), r.u16(), r.u16()};
    for (int line = 0; line < 3; line++) {
      Title t = title(h, wanted[line]);
      if (wanted[line] != 0 && (t == null || t.slot != line + 1)) {
        c.sendError(seq, 15, "That title can't be worn there.");
        return;
      }
    }
    System.arraycopy(wanted, 0, h.worn, 0, 3);
    Title first = title(h, h.worn[0]);
    role.title = first == null ? "" : first.name;
    GameServerStub.log(c.number, "   " + role.name + " wears titles " + java.util.Arrays.toString(h.worn));
    byte[] tags = nameTags(new GameServerStub.Out(), role, h).toArray();
    for (GameServerStub.Connection other : GameServerStub.inWorld()) {
      other.send(1876, other == c ? seq : 0, new GameServerStub.Out().raw(tags));
    }
  }

  // --- skills --------------------------------------------------------------------------

  /**
   * Profile section 4: base skill, groups (id, no extra bytes, its load: the client's stackLimit),
   * then each skill; a guild skill carried (1881) comes as an active one (list kind 1), where the
   * carry page 1208 finds what is carried.
   */
  static GameServerStub.Out skills(GameServerStub.Out o, Hero h) {
    o.u32(1).u8(h.skills.size());
    for (int id : h.skills) {
      o.u16(id).u8(0).u16(0).u16(load(id));
    }
    o.u8(h.skills.size());
    for (int id : h.skills) {
      SkillDef s = skill(id);
      o.u32(id);
      if (h.carried.contains(id)) {
        o.str(s.name).u16(0).u8(1).u8(1).u8(0).u16(s.id).u8(1).u8(1);
      } else {
        skillName(o, s);
      }
      skillUse(o, s);
    }
    return o;
  }

  /**
   * Guild skills are carried within a load (the carry page 1208's 负重): each guild skill weighs
   * GUILD_LOAD, any other skill 1, and the client lets no more be carried than LOAD_CAP (stat 193).
   */
  static final int GUILD_LOAD = 4, LOAD_CAP = 20;

  static int load(int id) {
    return skill(id).kind == 3 ? GUILD_LOAD : 1;
  }

  /**
   * 1883 npc(4) page(2) rows(1) -> 1884: page(2), the hero's guild skills(2), the rows of the page(1),
   * then each: id(4), Skill.readFrom mask 1 (its last byte: carried), its group as HeaderBlock
   * (group, no extra bytes, load), a byte, its use (mask 4).
   */
  static void guildSkills(GameServerStub.Connection c, GameServerStub.Reader r, byte seq, Hero h) throws IOException {
    r.u32();
    int page = Math.max(1, r.u16());
    int per = Math.max(1, r.u8());
    List<SkillDef> own = new ArrayList<SkillDef>();
    for (int id : h.skills) {
      if (skill(id).kind == 3) {
        own.add(skill(id));
      }
    }
    int from = Math.min(own.size(), (page - 1) * per);
    int to = Math.min(own.size(), from + per);
    GameServerStub.Out o = new GameServerStub.Out().u16(page).u16(own.size()).u8(to - from);
    for (SkillDef s : own.subList(from, to)) {
      o.u32(s.id).str(s.name).u16(0).u8(1).u8(1).u8(0).u16(s.id).u8(s.kind).u8(h.carried.contains(s.id) ? 1 : 0);
      o.u16(s.id).u8(0).u16(0).u16(GUILD_LOAD).u8(0);
      skillUse(o, s);
    }
    c.send(1884, seq, o);
  }

  /**
   * 1881 npc(4) count(1) group(2)*: the groups the page counts as carried, the hero's active skills
   * among them; its guild skills among them are carried from now on, within LOAD_CAP. Answered
   * with the skills (1589: those carried are active now) and 1882: count(2), then the carried
   * skills' id(2) and load(2).
   */
  static void carry(GameServerStub.Connection c, GameServerStub.Reader r, byte seq, GameServerStub.Role role,
      Hero h) throws IOException {
    r.u32();
    List<Integer> carried = new ArrayList<Integer>();
    int total = 0;
    for (int n = r.u8(); n > 0; n--) {
      int group = r.u16();
      if (h.skills.contains(group) && group != 1) {
        total += load(group);
        if (skill(group).kind == 3) {
          carried.add(group);
        }
      }
    }
    if (total > LOAD_CAP) {
      c.sendError(seq, 45, "That is more than " + role.name + " can carry (" + LOAD_CAP + ").");
      return;
    }
    h.carried.clear();
    h.carried.addAll(carried);
    GameServerStub.log(c.number, "   " + role.name + " carries guild skills " + carried);
    c.send(1589, (byte) 0, skills(new GameServerStub.Out(), h));
    GameServerStub.Out o = new GameServerStub.Out().u16(carried.size());
    for (int id : carried) {
      o.u16(id).u16(GUILD_LOAD);
    }
    c.send(1882, seq, o);
  }

  /** Skill.readFrom mask 1: name, icon, usable, tier, group, list kind, enabled. */
  static void skillName(GameServerStub.Out o, SkillDef s) {
    skillName(o, s, 1);
  }

  static void skillName(GameServerStub.Out o, SkillDef s, int tier) {
    o.str(s.name).u16(0).u8(1).u8(tier).u8(0).u16(s.id).u8(s.kind).u8(1);
  }

  /** Skill.readFrom mask 1 and mask 4 (its use). */
  static void skillEntry(GameServerStub.Out o, SkillDef s) {
    skillName(o, s);
    skillUse(o, s);
  }

  /** The effect line of a skill's detail (Skill.readFrom mask 2) by its kind. */
  static final String[] KIND_TEXTS = {"", "A fighting skill.", "A gathering skill.", "Given by the guild."};

  /** Skill.readFrom mask 4: its use. */
  static void skillUse(GameServerStub.Out o, SkillDef s) {
    o.u16(0).u16(0).u16(s.mana).u16(0);      // no condition; hp, mp needed; count
    if (s.lifeKind != 0) {
      o.u8(3).u8(s.lifeKind);                // target type 3: a life skill of that kind
    } else {
      o.u8(1);
    }
    o.u8(1).u8(0).u8(1).u8(1).u8(s.targetMask).u8(s.needsTarget);
    o.u16(s.range).u32(s.cooldown).u16(s.id).u32(0);   // range, cooldown, cooldown group, shared
    o.u8(0).u8(0).u16(0).u16(0).u8(0).u8(0).u8(0);
    o.u8(0).u8(0).u8(0).u8(0);
  }

  static void forget(GameServerStub.Connection c, int group, byte seq, Hero h) throws IOException {
    SkillDef s = skillOfGroup(group);
    if (s == null || !h.skills.contains(s.id) || s.kind == 1) {
      c.sendError(seq, 16, "That skill can't be forgotten.");
      return;
    }
    h.skills.remove((Integer) s.id);
    h.shortcuts.values().removeIf(v -> v[0] == 1 && v[1] == group);
    GameServerStub.log(c.number, "   forgets skill " + s.name);
    c.send(1761, seq, new GameServerStub.Out().u16(group));
  }

  static void learn(GameServerStub.Connection c, int id, byte seq, GameServerStub.Role role, Hero h)
      throws IOException {
    SkillDef s = skill(id);
    boolean taught = false;
    for (int t : TAUGHT) {
      taught |= t == id;
    }
    if (s == null || !taught) {
      c.sendError(seq, 25, "That skill is not taught here.");
    } else if (h.skills.contains(id)) {
      c.sendError(seq, 26, "You know " + s.name + " already.");
    } else if (role.money < LESSON) {
      c.sendError(seq, 27, s.name + " costs " + LESSON + " gold.");
    } else {
      role.money -= LESSON;
      h.skills.add(id);
      GameServerStub.log(c.number, "   " + role.name + " learns " + s.name);
      ItemArea.sendMoney(c, role, (byte) 0);
      c.send(1589, seq, skills(new GameServerStub.Out(), h));
    }
  }

  // --- rebirth -------------------------------------------------------------------------

  static void rebirth(GameServerStub.Connection c, GameServerStub.Reader r, byte seq, GameServerStub.Role role,
      Hero h) throws IOException {
    if (h.level < REBIRTH_LEVEL) {
      c.sendError(seq, 28, "Rebirth needs level " + REBIRTH_LEVEL + "; " + role.name + " is level " + h.level + ".");
      return;
    }
    h.rebirths++;
    h.level = 1;
    h.freePoints += REBIRTH_POINTS;
    GameServerStub.log(c.number, "   " + role.name + " is reborn (" + h.rebirths + ")");
    c.send(1584, seq, stats(new GameServerStub.Out(), role, h, true));
    c.sendError((byte) 0, 0, role.name + " is reborn: " + REBIRTH_POINTS + " attribute points more.");
  }

  /**
   * The exp bar filled (WorldArea.reward): one level more and LEVEL_POINTS free points; 1611
   * (level, no attribute gains) makes the client announce it, 1584 brings level and points.
   */
  static void levelUp(GameServerStub.Connection c, GameServerStub.Role role) throws IOException {
    Hero h = hero(role);
    h.level++;
    h.freePoints += LEVEL_POINTS;
    GameServerStub.log(c.number, "   " + role.name + " reaches level " + h.level);
    c.send(1611, (byte) 0, new GameServerStub.Out().u8(h.level).u8(0));
    c.send(1584, (byte) 0, stats(new GameServerStub.Out(), role, h, true));
  }

  // --- shortcut keys and auto-combat ---------------------------------------------------

  /** Profile section 16: count, then slot, kind and what the kind needs, icon. */
  static GameServerStub.Out shortcuts(GameServerStub.Out o, Hero h) {
    o.u8(h.shortcuts.size());
    for (Map.Entry<Integer, int[]> e : h.shortcuts.entrySet()) {
      int kind = e.getValue()[0];
      int value = e.getValue()[1];
      o.u8(e.getKey()).u8(kind);
      if (kind == 1 || kind == 2) {
        o.u32(value).u16(0);
      } else if (kind == 3) {
        o.u16(1);
      } else if (kind == 4) {
        o.u8(value).u16(0);
      } else if (kind == 5) {
        o.u16(value).u16(0);
      }
    }
    return o;
  }

  static void setShortcuts(GameServerStub.Connection c, GameServerStub.Reader r, byte seq, Hero h)
      throws IOException {
    Map<Integer, int[]> keys = new TreeMap<Integer, int[]>();
    for (int count = r.u8(); count > 0; count--) {
      int slot = r.u8();
      int kind = r.u8();
      int value = 0;
      if (kind == 1 || kind == 2) {
        value = r.u32();
      } else if (kind == 4 || kind == 5) {
        value = r.u8();
      }
      if (kind == 1 && (skillOfGroup(value) == null || !h.skills.contains(skillOfGroup(value).id))) {
        c.sendError(seq, 17, "That skill is not learned.");
        return;
      }
      keys.put(slot, new int[] {kind, value});
    }
    h.shortcuts.clear();
    h.shortcuts.putAll(keys);
    StringBuilder text = new StringBuilder();
    for (Map.Entry<Integer, int[]> e : keys.entrySet()) {
      text.append(' ').append(e.getKey()).append('=').append(e.getValue()[0]).append('/').append(e.getValue()[1]);
    }
    GameServerStub.log(c.number, "   shortcut keys:" + text);
    c.send(1609, seq, shortcuts(new GameServerStub.Out(), h));
  }

  // --- mounts ----------------------------------------------------------------------------

  static Mount mount(Hero h, int id) {
    for (Mount m : h.mounts) {
      if (m.id == id) {
        return m;
      }
    }
    return null;
  }

  /**
   * 1786: a mount soul used from the bag leaves it and becomes a new mount in the mount bar, while
   * the bar has a free place; 1787 brings the client the new mount (Equipment.readHeader), 1780 its
   * soul slots (Equipment.readSlots, which the mount's skill page 1181 shows), 1777 its stats.
   */
  static void raiseMount(GameServerStub.Connection c, GameServerStub.Reader r, byte seq,
      GameServerStub.Role role, Hero h) throws IOException {
    int bag = r.u8();
    r.u8();
    int slot = r.u8();
    ItemArea.Item it = ItemArea.find(role, bag, slot);
    if (it == null || it.t.id != MOUNT_SOUL) {
      c.sendError(seq, 38, "That is not a mount soul.");
    } else if (h.mounts.size() >= h.mountRoom) {
      c.sendError(seq, 43, "The mount bar is full (" + h.mountRoom + " places).");
    } else {
      souls.remove(it);
      ItemArea.takeAt(c, role, bag, slot, 1);
      Mount m = new Mount(nextMount++, "Soul Horse");
      m.level = 1;
      h.mounts.add(m);
      GameServerStub.log(c.number, "   " + role.name + " raises " + m.name + " from a soul");
      c.send(1787, seq, new GameServerStub.Out().raw(mountHeader(m)));
      c.send(1780, (byte) 0, mountSlots(new GameServerStub.Out().u32(m.id), m));
      c.send(1777, (byte) 0, mountStats(m));
    }
  }

  /** Equipment.readHeader: id, name, stance, 2 spare, slot, grade, quality, look id, no extra item. */
  static byte[] mountHeader(Mount m) {
    return new GameServerStub.Out().u32(m.id).str(m.name).u8(0).u16(0).u8(0).u8(1).u8(m.quality).u32(0).u8(0).toArray();
  }

  /** 1777: mount id, then its stats (Actor.readStats): quality (1 byte); stamina, level, riding (4 bytes). */
  static GameServerStub.Out mountStats(Mount m) {
    GameServerStub.Out o = new GameServerStub.Out().u32(m.id).u8(1).u8(26).u8(m.quality).u8(0).u8(0);
    o.u8(4).u8(22).u32(m.maxStamina).u8(21).u32(m.stamina).u8(23).u32(m.level).u8(29).u32(m.riding ? 1 : 0);
    return o.u8(0);
  }

  /** 1770: mount id, its growth rates (Equipment.readUpdate: count, each in hundredths of a percent). */
  static GameServerStub.Out growth(Mount m) {
    GameServerStub.Out o = new GameServerStub.Out().u32(m.id).u8(9);
    for (int i = 0; i < 9; i++) {
      o.u32(1000 + 150 * i);
    }
    return o;
  }

  /** Equipment.readSlots: layout, places, count, then (place, item section 4) for each soul in. */
  static GameServerStub.Out mountSlots(GameServerStub.Out o, Mount m) {
    int n = 0;
    for (ItemArea.Item it : m.souls) {
      n += it == null ? 0 : 1;
    }
    o.u8(0).u8(m.souls.length).u8(n);
    for (int i = 0; i < m.souls.length; i++) {
      if (m.souls[i] != null) {
        ItemArea.writeItem(o.u8(i), m.souls[i]);
      }
    }
    return o;
  }

  /**
   * 1771 puts a bag's mount soul into the mount's first free slot (or swaps it with the one in
   * the last); 1772 takes the soul in a slot out to the first free place of the soul's bag. Both
   * answer 1773: mount, bag, grid type, bag slot, layout, mount slot, bound.
   */
  static void soulSlot(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq,
      GameServerStub.Role role, Hero h) throws IOException {
    Mount m = mount(h, r.u32());
    ItemArea.Item[] row;
    int bag, slot, place;
    if (id == 1771) {
      bag = r.u8();
      r.u8();
      slot = r.u8();
      ItemArea.Item it = ItemArea.find(role, bag, slot);
      if (m == null || it == null || it.t.id != MOUNT_SOUL) {
        c.sendError(seq, 38, "That is not a mount soul.");
        return;
      }
      place = m.souls.length - 1;
      for (int i = m.souls.length - 1; i >= 0; i--) {
        place = m.souls[i] == null ? i : place;
      }
    } else {
      r.u8();
      place = r.u8();
      bag = ItemArea.OTHER;
      slot = -1;
      if (m == null || place >= m.souls.length || m.souls[place] == null) {
        c.sendError(seq, 41, "No soul in that place.");
        return;
      }
      bag = m.souls[place].t.bag;
      row = ItemArea.of(role).bags[bag];
      for (int i = row.length - 1; i >= 0; i--) {
        slot = row[i] == null ? i : slot;
      }
      if (slot < 0) {
        c.sendError(seq, 42, "No room in the bag.");
        return;
      }
    }
    row = ItemArea.of(role).bags[bag];
    ItemArea.Item out = m.souls[place];
    m.souls[place] = row[slot];
    row[slot] = out;
    GameServerStub.log(c.number, "   " + m.name + " soul slot " + place + ": " + (m.souls[place] == null ? "empty" : m.souls[place].t.name));
    GameServerStub.Out o = new GameServerStub.Out().u32(m.id).u8(bag).u8(ItemArea.of(role).gridTypes[bag]).u8(slot);
    o.u8(0).u8(place).u8(m.souls[place] != null && m.souls[place].bound ? 1 : 0);
    c.send(1773, seq, o);
  }

  /** Equipment.readEnchants: the eight skill places, each empty (index, 0) or (index, 1, skill). */
  static GameServerStub.Out mountSkills(GameServerStub.Out o, Mount m) {
    o.u8(m.skills.length);
    for (int i = 0; i < m.skills.length; i++) {
      o.u8(i);
      SkillDef ms = mountSkill(m.skills[i]);
      if (ms == null) {
        o.u8(0);
      } else {
        skillName(o.u8(1).u32(ms.id), ms, m.skillLevels[i]);
        o.str("A skill for " + m.name + ".");
      }
    }
    return o;
  }

  /** 1922: the look id the client sends (the hero has one mount), then the skill. */
  static void mountLearn(GameServerStub.Connection c, GameServerStub.Reader r, byte seq, Hero h)
      throws IOException {
    r.u32();
    Mount m = h.mount;
    SkillDef ms = mountSkill(r.u32());
    int place = -1;
    for (int i = m.skills.length - 1; i >= 0; i--) {
      if (m.skills[i] == 0) {
        place = i;
      }
    }
    if (ms == null) {
      c.sendError(seq, 29, "A mount can't learn that.");
    } else if (java.util.Arrays.stream(m.skills).anyMatch(k -> k == ms.id)) {
      c.sendError(seq, 30, m.name + " knows " + ms.name + " already.");
    } else if (place < 0) {
      c.sendError(seq, 31, m.name + " has no room for another skill.");
    } else {
      m.skills[place] = ms.id;
      m.skillLevels[place] = 1;
      GameServerStub.log(c.number, "   " + m.name + " learns " + ms.name);
      GameServerStub.Out o = new GameServerStub.Out().u32(m.id).u8(place).u32(ms.id);
      skillName(o, ms);
      c.send(1919, seq, o.str("A skill for " + m.name + "."));
    }
  }

  /** 1918: mount, place, skill; 1919 with the skill one level higher. */
  static void mountSkillUp(GameServerStub.Connection c, GameServerStub.Reader r, byte seq, Hero h)
      throws IOException {
    Mount m = mount(h, r.u32());
    int place = r.u8();
    int id = r.u32();
    SkillDef ms = m == null || place >= m.skills.length || m.skills[place] != id ? null : mountSkill(id);
    if (ms == null) {
      c.sendError(seq, 29, "The mount has no such skill.");
    } else if (m.skillLevels[place] >= MOUNT_SKILL_TOP) {
      c.sendError(seq, 37, ms.name + " is at its highest level.");
    } else {
      m.skillLevels[place]++;
      GameServerStub.log(c.number, "   " + m.name + ": " + ms.name + " level " + m.skillLevels[place]);
      GameServerStub.Out o = new GameServerStub.Out().u32(m.id).u8(place).u32(ms.id);
      skillName(o, ms, m.skillLevels[place]);
      c.send(1919, seq, o.str("A skill for " + m.name + "."));
    }
  }

  static void growSoul(GameServerStub.Connection c, GameServerStub.Reader r, byte seq, GameServerStub.Role role,
      Hero h) throws IOException {
    int soulBag = r.u8();
    r.u8();
    int soulSlot = r.u8();
    r.u32();
    int stoneBag = r.u8();
    r.u8();
    int stoneSlot = r.u8();
    r.u32();
    int amount = r.u8();
    ItemArea.Item soul = ItemArea.find(role, soulBag, soulSlot);
    ItemArea.Item stone = ItemArea.find(role, stoneBag, stoneSlot);
    if (soul == null || soul.t.id != MOUNT_SOUL) {
      c.sendError(seq, 38, "That is not a mount soul.");
    } else if (stone == null || stone.t.id != SOUL_STONE || amount < 1) {
      c.sendError(seq, 39, "A mount soul grows on soul stones only.");
    } else if (stone.count < amount) {
      c.sendError(seq, 40, "You have only " + stone.count + " soul stones.");
    } else {
      ItemArea.takeAt(c, role, stoneBag, stoneSlot, amount);
      int points = souls.getOrDefault(soul, 0) + SOUL_POINTS * amount;
      souls.put(soul, points);
      GameServerStub.log(c.number, "   " + soul.t.name + ": " + points + " points");
      // 1790: bag, grid type, a spare byte, uid, growth level, points into the level, points a level
      GameServerStub.Out o = new GameServerStub.Out().u8(soulBag).u8(ItemArea.of(role).gridTypes[soulBag]).u8(0);
      o.u32(MOUNT_SOUL).u8(points / SOUL_STEP).u64(points % SOUL_STEP).u64(SOUL_STEP);
      c.send(1790, seq, o);
    }
  }

  /** 1775: mount, bag, grid type, slot, uid, amount: hay (20 stamina) or spirit oats, that many. */
  static void feed(GameServerStub.Connection c, GameServerStub.Reader r, byte seq, GameServerStub.Role role,
      Hero h) throws IOException {
    Mount m = mount(h, r.u32());
    int bag = r.u8();
    r.u8();
    int slot = r.u8();
    r.u32();
    int amount = r.u8();
    ItemArea.Item it = ItemArea.find(role, bag, slot);
    int each = it == null ? 0 : it.t.id == HAY ? 20 : it.t.id == SPIRIT_OATS ? OAT_STAMINA : 0;
    if (m == null || each == 0) {
      c.sendError(seq, 20, "That is not mount feed.");
    } else if (amount < 1 || amount > it.count) {
      c.sendError(seq, 44, "You have " + it.count + " " + it.t.name + ".");
    } else if (m.stamina >= m.maxStamina) {
      c.sendError(seq, 21, m.name + " is not hungry.");
    } else {
      ItemArea.takeAt(c, role, bag, slot, amount);
      m.stamina = Math.min(m.maxStamina, m.stamina + each * amount);
      GameServerStub.log(c.number, "   " + m.name + " fed: stamina " + m.stamina);
      c.send(1777, seq, mountStats(m));
    }
  }

  // --- land and buildings (NPC functions 35 and 36) --------------------------------------

  /** A plot of land the herald (function 35) sells, or a building that stands on one (function 36). */
  static final class Holding {
    final int id, price;
    final String name, text;

    Holding(int id, String name, int price, String text) {
      this.id = id;
      this.name = name;
      this.price = price;
      this.text = text;
    }
  }

  static final Holding[] PLOTS = {
    new Holding(1, "Riverside Field", 40, "Flat land by the river, room for one building."),
    new Holding(2, "Hill Pasture", 60, "Grassland above the plain, room for one building."),
    new Holding(3, "Market Lot", 120, "A lot in the market street, room for one building."),
  };

  /** What the hero builds on its land, one building a plot; a level up costs price x level. */
  static final Holding[] BUILDINGS = {
    new Holding(1, "Farm", 20, "Grows food on your land."),
    new Holding(2, "Workshop", 30, "Makes tools on your land."),
  };

  static final int BUILDING_TOP = 3;

  static int freePlots(Hero h) {
    int free = h.plots.size();
    for (int n : h.built) {
      free -= n;
    }
    return free;
  }

  /** 1890 (PacketHandler.readNotices): count, then id(2) name text(2-byte length) price(8); the hero's marked. */
  static GameServerStub.Out plots(GameServerStub.Out o, Hero h) {
    o.u8(PLOTS.length);
    for (Holding p : PLOTS) {
      o.u16(p.id).str(p.name + (h.plots.contains(p.id) ? " (yours)" : "")).str2(p.text).u64(p.price);
    }
    return o;
  }

  /** 1891: the plot is the hero's for its price; 1890 again. */
  static void buyPlot(GameServerStub.Connection c, int id, byte seq, GameServerStub.Role role, Hero h)
      throws IOException {
    Holding p = id >= 1 && id <= PLOTS.length ? PLOTS[id - 1] : null;
    if (p == null) {
      c.sendError(seq, 45, "No such land for sale.");
    } else if (h.plots.contains(id)) {
      c.sendError(seq, 46, p.name + " is yours already.");
    } else if (role.money < p.price) {
      c.sendError(seq, 47, p.name + " costs " + p.price + " gold; you have " + role.money + ".");
    } else {
      role.money -= p.price;
      h.plots.add(id);
      GameServerStub.log(c.number, "   " + role.name + " buys " + p.name);
      ItemArea.sendMoney(c, role, (byte) 0);
      c.send(1890, seq, plots(new GameServerStub.Out(), h));
      c.sendError((byte) 0, 0, p.name + " is yours.");
    }
  }

  /**
   * 1893 (PacketHandler.readActivities): text, column (2 counts: the hero has free land to build
   * on, the client offers "build"; 1 levels: all its land is built on, it offers "upgrade"),
   * count, then id(2) name text(2-byte length) level, top level, built, plots, available.
   */
  static GameServerStub.Out buildings(GameServerStub.Out o, Hero h) {
    int free = freePlots(h);
    boolean building = h.plots.isEmpty() || free > 0;
    o.str(h.plots.isEmpty() ? "No land yet: Herald Jun sells it." : building ? "Land: " + h.plots.size()
        + " plot(s), " + free + " free to build on." : "All your land is built on: upgrade.");
    o.u8(building ? 2 : 1).u8(BUILDINGS.length);
    for (int i = 0; i < BUILDINGS.length; i++) {
      Holding b = BUILDINGS[i];
      boolean can = building ? free > 0 : h.built[i] > 0 && h.buildingLevels[i] < BUILDING_TOP;
      o.u16(b.id).str(b.name).str2(b.text + " Builds for " + b.price + " gold, a level up for "
          + b.price + " x its level.");
      o.u8(h.buildingLevels[i]).u8(BUILDING_TOP).u8(h.built[i]).u8(h.plots.size()).u8(can ? 1 : 0);
    }
    return o;
  }

  /** 1894: on free land the building is built, else (all land built on) it rises a level; 1893 again. */
  static void build(GameServerStub.Connection c, int id, byte seq, GameServerStub.Role role, Hero h)
      throws IOException {
    int i = id - 1;
    Holding b = i >= 0 && i < BUILDINGS.length ? BUILDINGS[i] : null;
    boolean building = freePlots(h) > 0;
    int price = b == null ? 0 : building ? b.price : b.price * h.buildingLevels[i];
    if (b == null) {
      c.sendError(seq, 45, "No such building.");
    } else if (h.plots.isEmpty()) {
      c.sendError(seq, 48, "You have no land to build on: Herald Jun sells it.");
    } else if (!building && h.built[i] == 0) {
      c.sendError(seq, 49, "No " + b.name + " stands on your land; buy more land to build one.");
    } else if (!building && h.buildingLevels[i] >= BUILDING_TOP) {
      c.sendError(seq, 50, b.name + " is at its highest level.");
    } else if (role.money < price) {
      c.sendError(seq, 47, (building ? "Building " : "Upgrading ") + b.name + " costs " + price + " gold; you have "
          + role.money + ".");
    } else {
      role.money -= price;
      if (building) {
        h.built[i]++;
        h.buildingLevels[i] = Math.max(1, h.buildingLevels[i]);
      } else {
        h.buildingLevels[i]++;
      }
      GameServerStub.log(c.number, "   " + role.name + (building ? " builds " : " upgrades ") + b.name + ": "
          + h.built[i] + " built, level " + h.buildingLevels[i]);
      ItemArea.sendMoney(c, role, (byte) 0);
      c.send(1893, seq, buildings(new GameServerStub.Out(), h));
      c.sendError((byte) 0, 0, building ? b.name + " is built." : b.name + " is now level " + h.buildingLevels[i] + ".");
    }
  }

  // --- magic artefacts -------------------------------------------------------------------

  static Artefact artefact(Hero h, int id) {
    for (Artefact a : h.artefacts) {
      if (a.id == id) {
        return a;
      }
    }
    return null;
  }

  /** 1908: room, count, each artefact. */
  static GameServerStub.Out artefacts(GameServerStub.Out o, Hero h) {
    o.u8(4).u8(h.artefacts.size());
    for (Artefact a : h.artefacts) {
      artefact(o, a);
    }
    return o;
  }

  /** NamedBlock.readFrom (full): id, 4 spare, name, text, kind name, kind, worn, its effect ids, properties. */
  static GameServerStub.Out artefact(GameServerStub.Out o, Artefact a) {
    o.u32(a.id).u32(0).str(a.name).str2(a.text).str("Artefact").u8(1).u8(a.worn ? 1 : 0).u8(1).u16(ARTEFACT_EFFECT);
    o.u8(a.values.length);
    for (int i = 0; i < a.values.length; i++) {
      property(o, a, i);
    }
    return o;
  }

  /** EffectRecord.readFrom: kind, sub-kind, value(8), limit(8), cost, step, no parts, no needs, money. */
  static void property(GameServerStub.Out o, Artefact a, int i) {
    o.u8(i).u8(0).u64(a.values[i]).u64(a.limits[i]).u32(STEP_COST).u32(STEP).u8(0).u8(0).u32(STEP_COST);
  }

  static void raise(GameServerStub.Connection c, GameServerStub.Reader r, byte seq, GameServerStub.Role role,
      Hero h) throws IOException {
    Artefact a = artefact(h, r.u32());
    int i = r.u8();
    if (a == null || i >= a.values.length) {
      c.sendError(seq, 22, "No such artefact.");
    } else if (a.values[i] >= a.limits[i]) {
      c.sendError(seq, 23, PROPERTIES[i] + " of " + a.name + " is at its limit.");
    } else if (role.money < STEP_COST) {
      c.sendError(seq, 24, "Raising " + PROPERTIES[i] + " costs " + STEP_COST + " gold.");
    } else {
      role.money -= STEP_COST;
      a.values[i] = Math.min(a.limits[i], a.values[i] + STEP);
      GameServerStub.log(c.number, "   " + a.name + ": " + PROPERTIES[i] + " " + a.values[i]);
      ItemArea.sendMoney(c, role, (byte) 0);
      GameServerStub.Out o = new GameServerStub.Out().u32(a.id);
      property(o, a, i);
      c.send(1917, seq, o);
    }
  }

  /**
   * 1913: the artefact inheriting takes each property of the one offered where that is higher; the
   * offered one is used up (1910, which also clears the client's choice of it) and 1908 brings the
   * list again.
   */
  static void inherit(GameServerStub.Connection c, GameServerStub.Reader r, byte seq, Hero h)
      throws IOException {
    Artefact from = artefact(h, r.u32());
    Artefact to = artefact(h, r.u32());
    if (from == null || to == null) {
      c.sendError(seq, 22, "No such artefact.");
    } else if (from == to) {
      c.sendError(seq, 26, "An artefact can't inherit from itself.");
    } else {
      for (int i = 0; i < to.values.length; i++) {
        to.values[i] = Math.max(to.values[i], from.values[i]);
      }
      h.artefacts.remove(from);
      GameServerStub.log(c.number, "   " + to.name + " inherits from " + from.name);
      c.send(1910, (byte) 0, new GameServerStub.Out().u32(from.id));
      c.send(1908, seq, artefacts(new GameServerStub.Out(), h));
    }
  }
}
