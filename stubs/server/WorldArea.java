/*
 * Part of the game server stand-in (GameServerStub): the world: actors on the map, walking, targets and fights, NPCs and their function lists.
 * It answers from the stand-in's own state and changes that state on each request.
 *
 * For the other parts — how NPCs and their functions reach the client:
 *  - Every NPC stands in the one table NPCS below: id, name, greeting, x, y and its function rows
 *    (type code + label + the 2-byte key the client sends back). Look one up with
 *    WorldArea.npcOfType(type) (first NPC offering that function; its .id, .x, .y) or
 *    WorldArea.npc(id). NPC ids are 0x30000000 + n; they are fixed for the run.
 *  - On entering the world (1504) the stand-in sends 1511 (actors: appear with name, flags, hp)
 *    and then 1518, the NPCs' function lists (TileMap.readEntities): per NPC id(4) id(4)
 *    greeting count(1) rows; a row is label (length byte + UTF-16) type(1) data, where data is a
 *    2-byte key for types 2 3 9 10 12 13 14 15 21 32 38, quest id(2) kind(1) 0 flag(1) for type 1,
 *    key(2) option(1) for type 33, and nothing for the other types (4 5 6 11 19 25-30 34-36).
 *  - Talking to the NPC (centre key, MenuScreen.talkTo) opens screen 1119 with that list;
 *    choosing a row sends the function's own request with the NPC id as the 4-byte "NPC" field
 *    (player.resultCode), e.g. warehouse (11) sends 1622 with the NPC id, shop (2) sends 1560 with
 *    the row's key and the NPC id. Those requests are answered in the other parts' area files.
 *  - A part whose rows change per role (quests: type 1 rows) sets WorldArea.moreRows; a part that
 *    changes a list while the role is in the world calls WorldArea.sendFunctionList(c, npc).
 *  - The NPCs stand on the start map (MAP_ID) only; other maps get their monsters and players.
 *
 * Actors (1511, Actor.readUpdate): NPCs are flagged 2|8|16 (talks, targetable, named), kind 1,
 * not attackable (direction mode 0), so the base skill's check ends in "talk" (HeroUnit.castSkill
 * result 4, then hasDialog -> talkTo); monsters 8|16, kind 2, attackable; gather points 4|8|16
 * (result 4, then hasAction -> the life skill); other players 1|8|16, kind 1 (the player popup),
 * but on the battlefield kind 3 and attackable (struck like a monster).
 * Names show when an actor is the target (the client's rule); other players' always.
 * Fights: 1516 strikes a monster (20 hp, 30 with another active skill); it strikes back (1511 +
 * 1512 for the hero), dies at 0 hp (1517 out of the fight, 1511 hp 0), gives exp (1582), gold
 * (1583 kind 0) and its drop (ItemArea.give), and stands again after 15 s. Each strike wears the
 * hero's worn gear by WEAR points (ItemArea.wear, 1603). The hero's hp and exp are kept here per
 * role (hero(role)); a fallen hero stands up after 3 s. On the battlefield a hero in reach is struck
 * the same way (no strike back); the hero that strikes it down is on its enemies list
 * (SocialArea.enemiesOf).
 * Walking: 1510 steps and 1648 paths are relayed to the others on the map (action 2 / 7); the
 * core keeps the 1510 position, the end of a 1648 path is kept here; the start map has a short
 * wall west of the start (GameServerStub.WALL_*), for path finding.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiFunction;

final class WorldArea {

  private WorldArea() {
  }

  // --- NPCs ------------------------------------------------------------------------------------

  /** One row of an NPC's function list: its type code (the 1119 list's key), label and key. */
  static final class Row {
    final int type;
    final String label;
    final int key;

    Row(int type, String label, int key) {
      this.type = type;
      this.label = label;
      this.key = key;
    }
  }

  static final class Npc {
    final int id;
    final String name, greeting;
    final int x, y;
    final Row[] rows;

    Npc(int n, String name, int x, int y, String greeting, Row... rows) {
      this.id = 0x30000000 + n;
      this.name = name;
      this.x = x;
      this.y = y;
      this.greeting = greeting;
      this.rows = rows;
    }

    boolean offers(int type) {
      for (Row row : rows) {
        if (row.type == type) {
          return true;
        }
      }
      return false;
    }
  }

  /** The NPCs near the start (the hero starts at 480,320), one for each function type. */
  static final Npc[] NPCS = {
    new Npc(1, "Elder Mo", 480, 272, "Welcome, traveller. I have tasks for the brave."),
    new Npc(2, "Merchant Hua", 360, 272, "Fine goods at fair prices.", new Row(2, "Buy and sell", 1)),
    new Npc(3, "Trader Bo", 400, 272, "Rare wares for the discerning.", new Row(38, "Special goods", 2)),
    new Npc(4, "Keeper Lin", 440, 272, "Your things are safe with me.", new Row(11, "Warehouse", 0)),
    new Npc(5, "Smith Tan", 520, 272, "Worn gear? I mend it.", new Row(4, "Repair", 0)),
    new Npc(6, "Forgemaster Ku", 560, 272, "Metal obeys the hammer.", new Row(9, "Forge", 1)),
    new Npc(7, "Alchemist Yu", 600, 272, "Many parts make one.", new Row(10, "Synthesis", 2)),
    new Npc(8, "Runesmith Pei", 360, 232, "Stronger gear, for a price.", new Row(5, "Enhance", 0)),
    new Npc(9, "Refiner Wen", 400, 232, "Let me refine that.", new Row(6, "Refine", 0)),
    new Npc(10, "Ferryman Shu", 440, 232, "Where shall I take you?", new Row(12, "Teleport", 1)),
    new Npc(11, "Master Gao", 480, 232, "Learn from me.", new Row(3, "Learn skills", 1)),
    new Npc(12, "Auctioneer Fan", 520, 232, "Going once, going twice.", new Row(13, "Auction house", 1)),
    new Npc(13, "Sage Rui", 560, 232, "Be born again, stronger.", new Row(15, "Rebirth", 1)),
    new Npc(14, "Gatekeeper Zhu", 600, 232, "Beyond this gate lie trials.", new Row(14, "Instances", 1)),
    new Npc(15, "Marshal Lei", 360, 192, "The battlefield awaits.", new Row(21, "Battlefield", 1)),
    new Npc(16, "Steward Qin", 400, 192, "Guild matters are my charge.",
        new Row(26, "Create a guild", 0), new Row(27, "Guild list", 0), new Row(28, "Guild notice", 0),
        new Row(30, "Guild salary", 0), new Row(34, "Guild skills", 0)),
    new Npc(17, "Guide Xin", 440, 192, "Questions? Ask me.", new Row(32, "Help centre", 1)),
    new Npc(18, "Banker Ming", 480, 192, "Coins and credit.", new Row(33, "Recharge", 1)),
    new Npc(19, "Warden Kai", 520, 192, "Lost your way?", new Row(19, "Set return place", 0)),
    new Npc(20, "Tailor Ning", 560, 192, "Old gear can pass its levels on.", new Row(25, "Inherit levels", 0)),
    new Npc(21, "Herald Jun", 600, 192, "Land of the realm, for sale.", new Row(35, "Buy land", 0)),
    new Npc(22, "Chronicler Po", 640, 192, "Build on your land.", new Row(36, "Build and upgrade", 0)),
  };

  /** The first NPC offering the function type (the 1119 list's type code), or null. */
  static Npc npcOfType(int type) {
    for (Npc npc : NPCS) {
      if (npc.offers(type)) {
        return npc;
      }
    }
    return null;
  }

  static Npc npc(int id) {
    for (Npc npc : NPCS) {
      if (npc.id == id) {
        return npc;
      }
    }
    return null;
  }

  /** Rows another part adds to an NPC's list for a role (e.g. quests, type 1); may be null. */
  static BiFunction<GameServerStub.Role, Npc, List<Row>> moreRows;

  // --- monsters and gather points ----------------------------------------------------------

  static final class Mob {
    final int id, homeX, homeY, maxHp, exp, gold, damage;
    int map = GameServerStub.MAP_ID;
    int drop;                              // an item template (ItemArea) it leaves, or 0
    final String name;
    final boolean gather;                  // a gather point: taken with the gather skill
    int x, y, hp;

    Mob(int n, String name, int x, int y, int maxHp, int exp, int gold, int damage, boolean gather) {
      this.id = 0x20000000 + n;
      this.name = name;
      this.homeX = this.x = x;
      this.homeY = this.y = y;
      this.maxHp = this.hp = maxHp;
      this.exp = exp;
      this.gold = gold;
      this.damage = damage;
      this.gather = gather;
    }
  }

  static final List<Mob> MOBS = new ArrayList<Mob>();

  static {
    MOBS.add(new Mob(1, "Grey Wolf", 440, 392, 60, 20, 5, 4, false));
    MOBS.add(new Mob(2, "Grey Wolf", 480, 400, 60, 20, 5, 4, false));
    MOBS.add(new Mob(3, "Grey Wolf", 520, 392, 60, 20, 5, 4, false));
    MOBS.add(new Mob(4, "Wild Boar", 400, 432, 100, 35, 9, 6, false));
    MOBS.add(new Mob(5, "Wild Boar", 560, 432, 100, 35, 9, 6, false));
    MOBS.add(new Mob(6, "Ore Vein", 448, 352, 1, 5, 0, 0, true));
    MOBS.add(new Mob(7, "Hill Wolf", 420, 460, 80, 30, 7, 5, false));
    MOBS.add(new Mob(8, "Hill Wolf", 540, 470, 80, 30, 7, 5, false));
    for (Mob mob : MOBS) {
      mob.drop = mob.gather ? ItemArea.IRON_ORE : ItemArea.HIDE;
      if (mob.id >= 0x20000007) {
        mob.map = QuestArea.HILLS;           // near where travel to the hills puts the hero
      }
    }
  }

  static Mob mob(int id) {
    for (Mob mob : MOBS) {
      if (mob.id == id) {
        return mob;
      }
    }
    return null;
  }

  // --- the hero's own part of the state: hp and experience, kept per role ----------------------

  static final class HeroState {
    int hp = 100, maxHp = 100;
    long exp, expCap = 100;
  }

  static final Map<Integer, HeroState> byRole = new HashMap<Integer, HeroState>();

  static HeroState hero(GameServerStub.Role role) {
    HeroState state = byRole.get(role.id);
    if (state == null) {
      state = new HeroState();
      byRole.put(role.id, state);
    }
    return state;
  }

  /**
   * The base skill's id (CharacterArea's Strike: 1516 kind 3 strikes, and talks to NPCs on the
   * client), and the kind a gather point asks of a life skill (Actor.lightLevel, matched against
   * the skill's extraType by HeroUnit.findReadAction; CharacterArea's life skills carry none: 0).
   */
  static final int BASE_SKILL = 1, GATHER_KIND = 0;

  static final Timer timer = new Timer("world", true);

  // --- requests ------------------------------------------------------------------------------

  /** Answers the request id of this part's jobs; false when id is not one of them. */
  static boolean handle(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    GameServerStub.Role role = c.role();
    switch (id) {
      case 1504:                             // in the world: the map's actors and NPC lists
        c.send(1504, seq, null);
        if (role != null) {
          enter(c, role);
        }
        return true;
      case 1639:                             // an actor the client does not know yet
        if (role != null) {
          describe(c, r.u32());
        }
        return true;
      case 1510:                             // a step or a stop: others see it; the core keeps it
        if (role != null) {
          relayStep(c, role, new GameServerStub.Reader(r.data, r.pos));
        }
        return false;
      case 1648:                             // a walked path: time(8) n(1) then n points
        if (role != null) {
          path(c, role, r);
        }
        return true;
      case 1516:                             // cast: kind(1) time(8) target(4) [skill(4)]
        return role != null && cast(c, role, r, seq);
      case 1616:                             // change role: this hero leaves the others' maps
        if (role != null) {
          leave(c, role, 0);
          later(c, seq);
          return true;
        }
        return false;
      case 1011:
        if (role != null) {
          leave(c, role, 0);
        }
        return false;
      default:
        return false;
    }
  }

  /**
   * The core's answer to 1616 (the role list, 1606), a moment later: the client takes the reply
   * only once its wait screen (30) is up, which it shows on the frame after sending.
   */
  static void later(final GameServerStub.Connection c, final byte seq) {
    timer.schedule(new TimerTask() {
      public void run() {
        synchronized (GameServerStub.lock) {
          try {
            c.changeRole(seq);
          } catch (IOException e) {
            // the link is gone
          }
        }
      }
    }, 300);
  }

  /** Called by the core when a connection closes. */
  static void closed(GameServerStub.Connection c) {
    if (c.session != null && c.session.role != null) {
      try {
        leave(c, c.session.role, 0);
      } catch (IOException e) {
        // the others' links report their own failures
      }
    }
  }

  /** A map loaded (1504): its NPCs, monsters and players; the players there see this hero. */
  static void enter(GameServerStub.Connection c, GameServerStub.Role role) throws IOException {
    GameServerStub.Out actors = new GameServerStub.Out();
    int count = 0;
    boolean start = role.map == GameServerStub.MAP_ID;
    for (Npc npc : NPCS) {
      if (start) {
        npcActor(actors, npc);
        count++;
      }
    }
    for (Mob mob : MOBS) {
      if (mob.map == role.map && mob.hp > 0) {
        mobActor(actors, mob);
        count++;
      }
    }
    List<GameServerStub.Connection> others = others(c);
    for (GameServerStub.Connection other : others) {
      playerActor(actors, other.session.role);
      count++;
    }
    c.send(1511, (byte) 0, new GameServerStub.Out().u8(count).raw(actors.toArray()));
    if (start) {
      sendFunctionLists(c, role);
    }
    HeroState state = hero(role);
    c.send(1512, (byte) 0, new GameServerStub.Out().u32(state.hp).u32(state.maxHp));
    GameServerStub.Out me = new GameServerStub.Out().u8(1);
    playerActor(me, role);
    for (GameServerStub.Connection other : others) {
      other.send(1511, (byte) 0, me);
    }
    leave(c, role, role.map);                // those on the map it came from
  }

  /** The connections of the other roles on the same map. */
  static List<GameServerStub.Connection> others(GameServerStub.Connection c) {
    List<GameServerStub.Connection> list = new ArrayList<GameServerStub.Connection>();
    for (GameServerStub.Connection other : GameServerStub.inWorld()) {
      if (other != c && other.session.role != c.session.role && other.session.role.map == c.session.role.map) {
        list.add(other);
      }
    }
    return list;
  }

  /** The hero leaves the maps of the others, but of those on the map kept (0: none kept). */
  static void leave(GameServerStub.Connection c, GameServerStub.Role role, int kept) throws IOException {
    GameServerStub.Out gone = new GameServerStub.Out().u8(1).u8(0x01).u32(role.id).u8(1);
    for (GameServerStub.Connection other : GameServerStub.inWorld()) {
      if (other != c && other.session.role != role && other.session.role.map != kept) {
        other.send(1511, (byte) 0, gone);
      }
    }
  }

  /** 1639: the actor's whole record again, when the stand-in knows it. */
  static void describe(GameServerStub.Connection c, int actorId) throws IOException {
    GameServerStub.Out o = new GameServerStub.Out().u8(1);
    Npc npc = npc(actorId);
    Mob mob = mob(actorId);
    if (npc != null) {
      npcActor(o, npc);
    } else if (mob != null && mob.hp > 0) {
      mobActor(o, mob);
    } else {
      GameServerStub.Role other = null;
      for (GameServerStub.Connection p : GameServerStub.inWorld()) {
        if (p.session.role.id == actorId) {
          other = p.session.role;
        }
      }
      if (other == null) {
        return;
      }
      playerActor(o, other);
    }
    c.send(1511, (byte) 0, o);
  }

  // --- 1511 records (Actor.readUpdate): mask id, then the sections in the mask's fixed order ---

  /** Section 0x01, action 2: stand at x,y facing dir (a stop; places a new actor there). */
  static void stand(GameServerStub.Out o, int x, int y, int dir) {
    o.u8(2).u64(System.currentTimeMillis()).u16(x).u16(y).u16((dir | dir << 3) << 8);
  }

  /** Section 0x02: name, render flags (1 player, 2 talks, 4 gathered, 8 targetable, 16 named). */
  static void identity(GameServerStub.Out o, String name, int flags, int kind, int lightLevel) {
    o.str(name).u8(flags);
    if ((flags & 2) != 0) {
      o.u8(0);                               // the byte that follows flag 2
    }
    o.u8(0).u8(lightLevel).u8(kind).u8(1).u8(1);   // type, light level, kind, stance, icon
  }

  /** Section 0x80: a composed body with no parts (blank art); attackable sets direction mode 1. */
  static void body(GameServerStub.Out o, boolean attackable) {
    o.u8(0).u32(0).u8(1).u8(attackable ? 2 : 1).u8(0);
  }

  /**
   * Sections 0x20 (limits; first, a hero's level: Actor.defense) and 0x04 (hp; last, a hero's
   * rebirth count: Actor.stealth).
   */
  static void health(GameServerStub.Out o, int id, int hp, int maxHp, boolean limits) {
    CharacterArea.Hero h = CharacterArea.byRole.get(id);
    if (limits) {
      o.u8(h == null ? 0 : h.level).u32(maxHp).u32(0);
    }
    o.u32(hp).u32(0).u8(0).u8(0).u8(0).u8(h == null ? 0 : h.rebirths);
  }

  static final int APPEAR = 0x01 | 0x02 | 0x80 | 0x20 | 0x04;

  /** A hero's render flags (player, targetable, named); SocialArea's team lines send them too. */
  static final int PLAYER = 0x01 | 0x08 | 0x10;

  static void npcActor(GameServerStub.Out o, Npc npc) {
    o.u8(APPEAR).u32(npc.id);
    stand(o, npc.x, npc.y, 2);
    identity(o, npc.name, 0x02 | 0x08 | 0x10, 1, 0);
    body(o, false);
    health(o, npc.id, 100, 100, true);
  }

  static void mobActor(GameServerStub.Out o, Mob mob) {
    o.u8(APPEAR).u32(mob.id);
    stand(o, mob.x, mob.y, 2);
    if (mob.gather) {
      identity(o, mob.name, 0x04 | 0x08 | 0x10, 1, GATHER_KIND);
    } else {
      identity(o, mob.name, 0x08 | 0x10, 2, 0);
    }
    body(o, !mob.gather);
    health(o, mob.id, mob.hp, mob.maxHp, true);
  }

  /**
   * A hero as the others see it; on the battlefield, where heroes fight, a foe: kind 3 and
   * attackable, which the base skill strikes (Skill.canCast) instead of opening the player popup.
   */
  static void playerActor(GameServerStub.Out o, GameServerStub.Role role) {
    HeroState state = hero(role);
    boolean foe = role.map == QuestArea.BATTLEFIELD;
    o.u8(APPEAR).u32(role.id);
    stand(o, role.x, role.y, role.facing & 7);
    identity(o, role.name, PLAYER, foe ? 3 : 1, 0);
    body(o, foe);
    health(o, role.id, Math.max(1, state.hp), state.maxHp, true);
  }

  // --- NPC function lists (1518) ---------------------------------------------------------------

  static void sendFunctionLists(GameServerStub.Connection c, GameServerStub.Role role) throws IOException {
    GameServerStub.Out o = new GameServerStub.Out().u8(1).u8(NPCS.length);
    for (Npc npc : NPCS) {
      functionList(o, role, npc);
    }
    c.send(1518, (byte) 0, o);
  }

  /** Sends one NPC's list again (count 1 keeps the client's other lists). */
  static void sendFunctionList(GameServerStub.Connection c, Npc npc) throws IOException {
    GameServerStub.Out o = new GameServerStub.Out().u8(1).u8(1);
    functionList(o, c.session.role, npc);
    c.send(1518, (byte) 0, o);
  }

  static void functionList(GameServerStub.Out o, GameServerStub.Role role, Npc npc) {
    List<Row> rows = new ArrayList<Row>();
    if (moreRows != null && role != null) {
      List<Row> more = moreRows.apply(role, npc);
      if (more != null) {
        rows.addAll(more);
      }
    }
    for (Row row : npc.rows) {
      rows.add(row);
    }
    o.u32(npc.id).u32(npc.id).str(npc.greeting).u8(rows.size());
    for (Row row : rows) {
      o.str(row.label).u8(row.type);
      switch (row.type) {
        case 1:                              // quest id, kind, 0, flag
          o.u16(row.key).u8(1).u8(0).u8(1);
          break;
        case 2: case 3: case 9: case 10: case 12: case 13: case 14: case 15: case 21: case 32: case 38:
          o.u16(row.key);
          break;
        case 33:
          o.u16(row.key).u8(0);
          break;
        default:
          break;                             // no data
      }
    }
  }

  // --- walking: relays to the others ---------------------------------------------------------

  /** 1510: x(2) y(2) facing(1) speed(1): the others see a stop or a step (action 2). */
  static void relayStep(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r)
      throws IOException {
    int x = r.u16();
    int y = r.u16();
    int facing = r.u8();
    int speed = r.u8();
    GameServerStub.Out o = new GameServerStub.Out().u8(1).u8(0x01).u32(role.id);
    o.u8(2).u64(System.currentTimeMillis()).u16(x).u16(y).u16((facing & 0xFF) << 8 | speed);
    for (GameServerStub.Connection other : others(c)) {
      other.send(1511, (byte) 0, o);
    }
  }

  /** 1648: the role walks a path; the stand-in keeps its end and the others see it (action 7). */
  static void path(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r)
      throws IOException {
    r.skip(8);
    int n = r.u8();
    if (n < 2) {
      return;
    }
    int[] xs = new int[n], ys = new int[n];
    for (int i = 0; i < n; i++) {
      xs[i] = r.u16();
      ys[i] = r.u16();
    }
    role.x = xs[n - 1];
    role.y = ys[n - 1];
    GameServerStub.Out o = new GameServerStub.Out().u8(1).u8(0x01).u32(role.id);
    o.u8(7).u64(System.currentTimeMillis()).u16(xs[0]).u16(ys[0]).u16(60 << 8 | n - 1);
    for (int i = 1; i < n; i++) {
      o.u16(xs[i]).u16(ys[i]);
    }
    for (GameServerStub.Connection other : others(c)) {
      other.send(1511, (byte) 0, o);
    }
  }

  // --- fights and gathering ------------------------------------------------------------------

  static final int STRIKE_DAMAGE = 20, REACH = 120, RESPAWN_MS = 15000, REVIVE_MS = 3000, WEAR = 10;

  /**
   * 1516 kind 3 (the base skill) or kind 1 with the skill id (CharacterArea's table). Kind 2 (an
   * item used on a target) is the items part's, and so is a skill the hero casts on itself, but a
   * life skill: that takes the gather point in reach (CharacterArea's life skills aim at their
   * caster). A monster loses hp, strikes back, dies and gives exp, gold and its drop.
   */
  static boolean cast(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r,
      byte seq) throws IOException {
    int kind = r.u8();
    if (kind == 2) {
      return false;
    }
    r.skip(8);
    int targetId = r.u32();
    CharacterArea.SkillDef skill = CharacterArea.skill(kind == 3 ? BASE_SKILL : r.u32());
    boolean life = skill != null && skill.kind == 2;
    if (targetId == role.id) {
      if (!life) {
        return false;
      }
      targetId = 0;
      for (Mob point : MOBS) {
        if (point.gather && point.map == role.map && point.hp > 0
            && distance(point, role) <= REACH) {
          targetId = point.id;
        }
      }
    }
    HeroState hero = hero(role);
    Mob mob = mob(targetId);
    GameServerStub.Connection foe = null;    // another hero on the battlefield, still standing
    for (GameServerStub.Connection other : others(c)) {
      if (role.map == QuestArea.BATTLEFIELD && other.session.role.id == targetId && hero(other.session.role).hp > 0) {
        foe = other;
      }
    }
    int damage = skill != null && skill.id != BASE_SKILL ? STRIKE_DAMAGE * 3 / 2 : STRIKE_DAMAGE;
    if (hero.hp <= 0) {
      c.sendError(seq, 12, "You are down; wait to get up again.");
    } else if (mob == null && life) {
      c.sendError(seq, 10, "There is nothing here to gather.");
    } else if (foe != null) {
      strikeHero(c, role, foe, damage, seq);
    } else if (mob == null || mob.hp <= 0 || mob.map != role.map) {
      c.sendError(seq, 10, "There is nothing there to strike.");
    } else if (distance(mob, role) > REACH) {
      c.sendError(seq, 11, "The target is too far away.");
    } else if (mob.gather != life) {
      c.sendError(seq, 13, mob.gather ? "It is gathered with a life skill." : "That skill does not work on it.");
    } else if (mob.gather) {
      mob.hp = 0;
      broadcast(mob.map, hpRecord(mob.id, 0, 0, 0));
      reward(c, role, mob);
      respawn(mob);
    } else {
      boolean first = mob.hp == mob.maxHp;
      mob.hp = Math.max(0, mob.hp - damage);
      ItemArea.wear(c, role, WEAR);
      if (mob.hp == 0) {
        c.send(1517, (byte) 0, new GameServerStub.Out().u8(0));       // out of the fight
        broadcast(mob.map, hpRecord(mob.id, 0, -damage, mob.maxHp));
        reward(c, role, mob);
        respawn(mob);
      } else {
        if (first) {
          c.send(1517, (byte) 0, new GameServerStub.Out().u8(1).u8(1).u32(mob.id));   // in the fight
        }
        broadcast(mob.map, hpRecord(mob.id, mob.hp, -damage, mob.maxHp));
        strikeBack(c, role, mob.damage);
      }
    }
    return true;
  }

  /** The hero strikes another hero in reach; the one that strikes it down is its enemy. */
  static void strikeHero(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Connection foe,
      int damage, byte seq) throws IOException {
    GameServerStub.Role other = foe.session.role;
    if (Math.abs(other.x - role.x) + Math.abs(other.y - role.y) > REACH) {
      c.sendError(seq, 11, "The target is too far away.");
      return;
    }
    strikeBack(foe, other, damage);
    if (hero(other).hp == 0) {
      SocialArea.enemiesOf(other).add(role.id);
    }
  }

  static int distance(Mob mob, GameServerStub.Role role) {
    return Math.abs(mob.x - role.x) + Math.abs(mob.y - role.y);
  }

  /** 1511 mask 0x04 | 0x08: hp, and the change shown as a number over the actor. */
  static GameServerStub.Out hpRecord(int actorId, int hp, int change, int maxHp) {
    GameServerStub.Out o = new GameServerStub.Out().u8(1).u8(change != 0 ? 0x0C : 0x04).u32(actorId);
    health(o, actorId, hp, maxHp, false);
    if (change != 0) {
      o.u8(0).u32(change).u32(0);
    }
    return o;
  }

  /** 1511 to every hero on the map. */
  static void broadcast(int map, GameServerStub.Out o) throws IOException {
    for (GameServerStub.Connection c : GameServerStub.inWorld()) {
      if (c.session.role.map == map) {
        c.send(1511, (byte) 0, o);
      }
    }
  }

  /** The monster (or a hero) hits the hero: the hero's hp (1511 for the hero, 1512) and its fall. */
  static void strikeBack(GameServerStub.Connection c, final GameServerStub.Role role, int damage)
      throws IOException {
    final HeroState hero = hero(role);
    hero.hp = Math.max(0, hero.hp - damage);
    broadcast(role.map, hpRecord(role.id, hero.hp, -damage, hero.maxHp));
    c.send(1512, (byte) 0, new GameServerStub.Out().u32(hero.hp).u32(hero.maxHp));
    if (hero.hp == 0) {
      c.send(1517, (byte) 0, new GameServerStub.Out().u8(0));
      final GameServerStub.Connection link = c;
      timer.schedule(new TimerTask() {
        public void run() {
          synchronized (GameServerStub.lock) {
            hero.hp = hero.maxHp;
            try {
              broadcast(role.map, hpRecord(role.id, hero.hp, 0, hero.maxHp));
              link.send(1512, (byte) 0, new GameServerStub.Out().u32(hero.hp).u32(hero.maxHp));
            } catch (IOException e) {
              // the link is gone; the hero stands up with full hp on the next log-in
            }
          }
        }
      }, REVIVE_MS);
    }
  }

  /** Exp (1582: total, gain), gold (1583) and the drop (ItemArea, 1570) for the last blow. */
  static void reward(GameServerStub.Connection c, GameServerStub.Role role, Mob mob) throws IOException {
    HeroState hero = hero(role);
    hero.exp += mob.exp;
    if (hero.exp >= hero.expCap) {           // the bar is full: a longer one
      hero.exp -= hero.expCap;
      hero.expCap += 100;
      c.send(1584, (byte) 0, new GameServerStub.Out().u8(0).u8(0).u8(0).u8(0).u8(1).u8(201).u64(hero.expCap));
      CharacterArea.levelUp(c, role);        // and one level more
    }
    c.send(1582, (byte) 0, new GameServerStub.Out().u64(hero.exp).u64(mob.exp));
    if (mob.gold > 0) {
      role.money += mob.gold;
      c.send(1583, (byte) 0, new GameServerStub.Out().u8(0).u32(role.money).u32(mob.gold));   // kind 0: gold
    }
    if (mob.drop != 0 && ItemArea.give(c, role, mob.drop, 1) == 0) {
      c.sendError((byte) 0, 14, "Your bag is full; the " + mob.name + " left nothing you could take.");
    }
    QuestArea.killed(c, role, mob.name);     // quest progress
  }

  /** The monster or gather point stands at home again after a while. */
  static void respawn(final Mob mob) {
    timer.schedule(new TimerTask() {
      public void run() {
        synchronized (GameServerStub.lock) {
          mob.hp = mob.maxHp;
          mob.x = mob.homeX;
          mob.y = mob.homeY;
          GameServerStub.Out o = new GameServerStub.Out().u8(1);
          mobActor(o, mob);
          try {
            broadcast(mob.map, o);
          } catch (IOException e) {
            // a closed link; the others got it
          }
        }
      }
    }, RESPAWN_MS);
  }
}
