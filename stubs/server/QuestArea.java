/*
 * Part of the game server stand-in (GameServerStub): quests, travel (auto-path, teleporter, world map), the helper, battlefield and instances, notices and prompts.
 * It answers from the stand-in's own state and changes that state on each request.
 *
 * Maps: besides the core's start map there are placeholder maps (blank art, the start map's
 * layout under their own ids and names) to travel to: the hills (on the world map, and the
 * teleporter's destination), the battlefield and the instance.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import server.GameServerStub.Connection;
import server.GameServerStub.Out;
import server.GameServerStub.Reader;
import server.GameServerStub.Role;

final class QuestArea {

  static final int HILLS = 2, BATTLEFIELD = 3, INSTANCE_MAP = 4;

  private QuestArea() {
  }

  static String mapName(int map) {
    switch (map) {
      case HILLS: return "Stand-in Hills";
      case BATTLEFIELD: return "Stand-in Battlefield";
      case INSTANCE_MAP: return "Stand-in Depths";
      default: return null;
    }
  }

  /** The world map's art (Mover.tick): three image banks and two sprite sheets, all blank. */
  static final int[] WORLD_MAP_BANKS = {0x0BDB09E1, 0x0BDB020A, 0x0AD942EE};
  static final int[] WORLD_MAP_SHEETS = {0xAEDE6228, 0xAAD951EF};

  static byte[] resource(int id) {
    for (int bank : WORLD_MAP_BANKS) {
      if (id == bank) {
        return GameServerStub.record(id).u8(0).u8(0).u8(0).u8(0).u8(0).toArray();
      }
    }
    for (int sheet : WORLD_MAP_SHEETS) {
      if (id == sheet) {
        // no boxes or offsets, two frames (a map's icon and its selected icon), no cells
        Out o = GameServerStub.record(id).u8(0x02).u8(2).u8(0);
        for (int frame = 0; frame < 2; frame++) {
          o.u8(1).u8(0xF8).u8(0xF8).u8(8).u8(8).u8(0).u8(1);
        }
        return o.toArray();
      }
    }
    return null;
  }

  // --- state ---------------------------------------------------------------------------------

  /** A quest the stand-in offers: count of one monster (or gather point) to take (0: none), rewards. */
  static final class QuestDef {
    final int id, level, kills, money;
    final String title, offer, done, target;
    int exp, item, itemCount;                 // more reward: exp, an item of ItemArea (0: none)

    QuestDef(int id, int level, String title, String offer, String done, String target, int kills, int money) {
      this.id = id;
      this.level = level;
      this.title = title;
      this.offer = offer;
      this.done = done;
      this.target = target;
      this.kills = kills;
      this.money = money;
    }
  }

  static final Map<Integer, QuestDef> quests = new LinkedHashMap<Integer, QuestDef>();

  static {
    QuestDef q = add(new QuestDef(101, 1, "Clear the Plain", "A grey wolf prowls south of here. Slay it.",
        "Well fought. Take this for your trouble.", "Grey Wolf", 1, 50));
    q.exp = 30;
    q.item = ItemArea.HEALING_POTION;
    q.itemCount = 2;
    add(new QuestDef(102, 1, "A Helping Hand", "Say you will help the village; that is all I ask.",
        "Thank you. Here is a little for the road.", null, 0, 20));
    add(new QuestDef(103, 2, "Ore for the Smith", "Bring ore from the vein east of here.",
        "Good ore. The smith will be glad.", "Ore Vein", 1, 30));
  }

  static QuestDef add(QuestDef q) {
    quests.put(q.id, q);
    return q;
  }

  /** The quest giver: the first NPC of WorldArea's table (it offers no other function). */
  static WorldArea.Npc giver() {
    return WorldArea.NPCS[0];
  }

  static {
    // The giver's function list holds the quests the role has not handed in (type 1 rows).
    WorldArea.moreRows = (role, npc) -> {
      List<WorldArea.Row> rows = new ArrayList<WorldArea.Row>();
      if (npc == giver()) {
        for (QuestDef q : quests.values()) {
          QuestState s = progress(role).quests.get(q.id);
          if (s == null || s.state != 4) {
            rows.add(new WorldArea.Row(1, q.title, q.id));
          }
        }
      }
      return rows;
    };
  }

  /** State of a quest for a role: 1 accepted, 3 done (ready to hand in), 4 handed in. */
  static final class QuestState {
    int state, count;
  }

  /** One role's part: its quests and battlefield record. */
  static final class Progress {
    final Map<Integer, QuestState> quests = new LinkedHashMap<Integer, QuestState>();
    int signups, fieldsEntered;
    String field;
  }

  static final Map<Integer, Progress> byRole = new HashMap<Integer, Progress>();

  static Progress progress(Role role) {
    Progress p = byRole.get(role.id);
    if (p == null) {
      p = new Progress();
      byRole.put(role.id, p);
    }
    return p;
  }

  /** A notice (subtype 2) or an activity (subtype 1); tier and place say where it is (travel). */
  static final class Notice {
    final int code, subtype, tier, place;
    final String title, text;

    Notice(int code, int subtype, String title, String text, int tier, int place) {
      this.code = code;
      this.subtype = subtype;
      this.title = title;
      this.text = text;
      this.tier = tier;
      this.place = place;
    }
  }

  static final String BOARD_TITLE = "Stand-in notice board";
  static final List<Notice> notices = new ArrayList<Notice>();

  static {
    notices.add(new Notice(1, 2, "Server open", "The stand-in server is open to all heroes.", 0, 0));
    notices.add(new Notice(2, 2, "Maintenance", "No maintenance is planned.", 0, 0));
    notices.add(new Notice(3, 1, "Hunt on the hills", "Travel to the hills and hunt there.", 3, HILLS));
    notices.add(new Notice(4, 1, "Skirmish", "The marshal signs up heroes for the plain skirmish.", 1,
        WorldArea.npcOfType(21).id));
  }

  /** Battlefields: code, name, open for sign-up, fee. */
  static final int[] FIELD_CODES = {1, 2};
  static final String[] FIELD_NAMES = {"Plain skirmish", "Night siege"};
  static final boolean[] FIELD_OPEN = {true, false};
  static final int FIELD_FEE = 10;

  /** Instances: created by a role, entered by id. */
  static final class Instance {
    int id;
    String creator;
    final List<String> members = new ArrayList<String>();
  }

  static final List<Instance> instances = new ArrayList<Instance>();
  static int nextInstance = 1;

  /** Teleporter destinations: code (the map), price. */
  static final int[] TELEPORT_MAPS = {GameServerStub.MAP_ID, HILLS};
  static final int TELEPORT_PRICE = 10;

  // Prompt keys (1528 iconId, echoed in 1529).
  static final int PROMPT_ACTIVITY = 1, PROMPT_FIELD = 2;

  static {
    // The function menu (right soft key, SystemArea) offers the notice board (command 1117).
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1301, 1000, "Notice board", 9, 1117, new byte[0]));
  }

  // --- requests ------------------------------------------------------------------------------

  static final Timer timer = new Timer("quests", true);

  /** Answers the request id of this part's jobs; false when id is not one of them. */
  static boolean handle(Connection c, int id, Reader r, byte seq) throws IOException {
    Role role = c.role();
    if (role == null) {
      return false;
    }
    switch (id) {
      case 1646: c.send(1647, seq, questList(role)); return true;   // the loading quest list
      case 1740: noticeBoard(c, role, seq); return true;
      case 1529: return promptAnswer(c, role, r, seq);
      case 1748: travel(c, role, r, seq); return true;
      case 1526: enterZone(c, role, r.u32(), seq); return true;
      case 1701:
      case 1703: mapDetails(c, id, r, seq); return true;
      case 1636: teleporter(c, r, seq); return true;
      case 1637: teleport(c, role, r, seq); return true;
      case 1716: battlefields(c, seq); return true;
      case 1720: signUp(c, role, r, seq); return true;
      case 1718: fieldReport(c, role, seq); return true;
      case 1723: fieldInfo(c, r, seq); return true;
      case 1726: c.send(1727, seq, new Out().u16(0).str2("Sign up while the field is open; the "
          + "fee is " + FIELD_FEE + " gold. Leave by the world map.")); return true;
      case 1676: c.sendLater(1677, seq, instanceList()); return true;
      case 1899: createInstance(c, role, seq); return true;
      case 1679: enterInstance(c, role, r, seq); return true;
      case 1519: queryQuest(c, role, r, seq); return true;
      case 1521: accept(c, role, r.u16(), seq); return true;
      case 1602: accept(c, role, r.u16(), seq); return true;
      case 1522: abandon(c, role, r.u16(), seq); return true;
      case 1523: handIn(c, role, r.u16(), seq); return true;
      default:
        return false;
    }
  }

  /**
   * After a map is loaded (1504): its areas (1527, the scene list's places to walk to), the
   * quests the role may take (1747) and the notices and activities (1744), which the helper lists.
   */
  static void enteredMap(Connection c) throws IOException {
    Role role = c.role();
    if (role != null) {
      c.send(1527, (byte) 0, areas(role.map));
      c.send(1747, (byte) 0, pendingQuests(role));
      c.send(1744, (byte) 0, entries());   // the notices and activities, for the helper
    }
  }

  /**
   * 1527: version, map name, zones: id(4) label kind(1: an area) closed(1) rectangles (tiles).
   * Each map has one zone, map * 100 + 1: walking into it (1526) leads to zoneLeadsTo.
   */
  static Out areas(int map) {
    Out o = new Out().u8(4).str(GameServerStub.mapName(map)).u8(1);
    o.u32(map * 100 + 1).str(map == GameServerStub.MAP_ID ? "East meadow" : "Hilltop").u8(1).u8(0);
    o.u8(1).u16(50).u16(10).u16(56).u16(14);
    return o;
  }

  /** The start map's zone leads to the hills, the zone of any other map back to the start map. */
  static int zoneLeadsTo(int map) {
    return map == GameServerStub.MAP_ID ? HILLS : GameServerStub.MAP_ID;
  }

  /** 1526: zone id(4), as the hero walks into it (1510 before it): the map it leads to (1503). */
  static void enterZone(Connection c, Role role, int zone, byte seq) throws IOException {
    if (zone == role.map * 100 + 1) {
      moveTo(c, role, zoneLeadsTo(role.map), seq);
    } else {
      c.sendError(seq, 0, "That way leads nowhere from here.");
    }
  }

  /** 1528: flags(2: options) text timeout(0: none) cursor key data, two options with answers 1/2. */
  static void prompt(Connection c, int key, String text, String yes, String no) throws IOException {
    Out o = new Out().u8(0).u8(0).u8(0).u8(2).str2(text).u8(0).u8(0).u16(key).u8(0);
    o.u8(2).str(yes).u8(1).str(no).u8(2);
    c.send(1528, (byte) 0, o);
  }

  /** 1529: key(2) data(len 1) answer(1); false for another part's question, left unread. */
  static boolean promptAnswer(Connection c, Role role, Reader r, byte seq) throws IOException {
    int start = r.pos;
    int key = r.u16();
    r.field();
    int answer = r.u8();
    if (key != PROMPT_ACTIVITY && key != PROMPT_FIELD) {
      r.pos = start;
      return false;
    }
    Progress p = progress(role);
    GameServerStub.log(c.number, "   prompt " + key + " answered " + answer);
    if (key == PROMPT_ACTIVITY) {
      Notice activity = activityFor(role);
      if (answer == 1 && activity != null) {
        moveTo(c, role, activity.place, seq);
      } else {
        c.sendError(seq, 0, "The activity runs all day.");
      }
    } else if (key == PROMPT_FIELD) {
      if (answer == 1 && p.field != null) {
        p.fieldsEntered++;
        moveTo(c, role, BATTLEFIELD, seq);
      } else {
        c.sendError(seq, 0, "You can enter the battlefield later.");
      }
    }
    return true;
  }

  // --- notices and the helper -------------------------------------------------------------------

  /**
   * 1740: the board (1741); when an activity runs on a map the role is not on, a prompt (1528)
   * offers to go there (answered by 1529).
   */
  static void noticeBoard(final Connection c, Role role, byte seq) throws IOException {
    c.sendLater(1741, seq, board(role));
    final Notice activity = activityFor(role);
    if (activity != null) {
      // after the board is on screen
      timer.schedule(new TimerTask() {
        public void run() {
          synchronized (GameServerStub.lock) {
            try {
              prompt(c, PROMPT_ACTIVITY, activity.title + ": " + activity.text + " Go there now?", "Go", "Later");
            } catch (IOException e) {
              GameServerStub.log(c.number, "   prompt not sent: " + e);
            }
          }
        }
      }, 1000);
    }
  }

  /** The first activity that takes the role to another map (travel type 3), or null. */
  static Notice activityFor(Role role) {
    for (Notice n : notices) {
      if (n.subtype == 1 && n.tier == 3 && n.place != role.map) {
        return n;
      }
    }
    return null;
  }

  /** 1741: title(len 2), entries. */
  static Out board(Role role) {
    return new Out().str2(BOARD_TITLE).raw(entries().toArray());
  }

  /** count, then per entry (NameEntry.readEntry) code title text tier subtype place 0 (no condition). */
  static Out entries() {
    Out o = new Out().u8(notices.size());
    for (Notice n : notices) {
      o.u16(n.code).str(n.title).str2(n.text).u8(n.tier).u8(n.subtype).u32(n.place).u32(0).u16(0);
    }
    return o;
  }

  /** 1747: the quests the role may still take (the helper's pending quests). */
  static Out pendingQuests(Role role) {
    List<QuestDef> open = new ArrayList<QuestDef>();
    for (QuestDef q : quests.values()) {
      if (!progress(role).quests.containsKey(q.id)) {
        open.add(q);
      }
    }
    Out o = new Out().u8(open.size());
    for (QuestDef q : open) {
      quest(o, q, null, 0);
    }
    return o;
  }

  // --- quests --------------------------------------------------------------------------------

  /** 1647 (profile 0x40): the role's quests under way. */
  static Out questList(Role role) {
    Out o = new Out();
    List<Integer> held = new ArrayList<Integer>();
    for (Map.Entry<Integer, QuestState> e : progress(role).quests.entrySet()) {
      if (e.getValue().state == 1 || e.getValue().state == 3) {
        held.add(e.getKey());
      }
    }
    o.u8(held.size());
    for (int id : held) {
      quest(o, quests.get(id), progress(role).quests.get(id), 0);
    }
    return o;
  }

  /**
   * A quest as Quest.parse reads it: header, texts, steps, rewards and state (flags 2|4|8|16|1).
   * giverId: an actor that gives the quest (0: none; accepted by 1521, else by 1602).
   */
  static void quest(Out o, QuestDef q, QuestState s, int giverId) {
    int state = s == null ? 2 : s.state;
    o.u16(q.id).u8(0x1F);
    o.str(q.title).u8(q.level).u8(1).u32(giverId).str(q.offer).u32(0).str(null).u8(1).u16(0);
    String mark = "<w ni=\"" + giver().id + "\">" + giver().name + "</w>";
    o.str2(q.offer).str2(q.done).str2(q.offer + " Report to " + mark + ".");
    if (q.kills > 0) {
      o.u8(1).u8(1).str(q.target).u16(q.kills);
    } else {
      o.u8(0);
    }
    o.u8(0x01 | 0x02 | (q.item != 0 ? 0x04 : 0)).u64(q.exp).u32(q.money);   // reward: exp, money
    if (q.item != 0) {                       // and items: section 4 of the item, count
      o.u8(1);
      ItemArea.writeItem(o, new ItemArea.Item(ItemArea.template(q.item), q.itemCount));
      o.u16(q.itemCount);
    }
    o.u8(state);
    if (state == 1 || state == 3) {
      o.u8(q.kills > 0 ? 1 : 0);
      if (q.kills > 0) {
        o.u16(s.count);
      }
    }
  }

  static QuestDef known(Connection c, int questId, byte seq) throws IOException {
    QuestDef q = quests.get(questId);
    if (q == null) {
      c.sendError(seq, 0, "No such quest.");
    }
    return q;
  }

  /** 1519: quest id(2), role id(4): the quest as the role sees it. */
  static void queryQuest(Connection c, Role role, Reader r, byte seq) throws IOException {
    QuestDef q = known(c, r.u16(), seq);
    if (q != null) {
      Out o = new Out();
      quest(o, q, progress(role).quests.get(q.id), 0);
      c.sendLater(1520, seq, o);
    }
  }

  static void accept(Connection c, Role role, int questId, byte seq) throws IOException {
    QuestDef q = known(c, questId, seq);
    if (q == null) {
      return;
    }
    QuestState s = progress(role).quests.get(q.id);
    if (s != null) {
      c.sendError(seq, 0, s.state == 4 ? "You have done that quest." : "You already have that quest.");
      return;
    }
    s = new QuestState();
    s.state = q.kills > 0 ? 1 : 3;           // a quest with nothing to kill is done at once
    progress(role).quests.put(q.id, s);
    GameServerStub.log(c.number, "   " + role.name + " accepts quest " + q.id);
    Out o = new Out();
    quest(o, q, s, 0);
    c.send(1520, seq, o);
    c.send(1747, (byte) 0, pendingQuests(role));
    WorldArea.sendFunctionList(c, giver());
  }

  /** 1522: the quest is dropped and offered again (1520, state 2). */
  static void abandon(Connection c, Role role, int questId, byte seq) throws IOException {
    QuestDef q = known(c, questId, seq);
    if (q == null) {
      return;
    }
    QuestState s = progress(role).quests.get(q.id);
    if (s == null || s.state == 4) {
      c.sendError(seq, 0, "You do not have that quest.");
      return;
    }
    progress(role).quests.remove(q.id);
    GameServerStub.log(c.number, "   " + role.name + " abandons quest " + q.id);
    Out o = new Out();
    quest(o, q, null, 0);
    c.sendLater(1520, seq, o);
    c.send(1747, (byte) 0, pendingQuests(role));
    WorldArea.sendFunctionList(c, giver());
  }

  /** 1523: hand in a done quest: state 4, the reward: money (1583), exp (1582), items (1570). */
  static void handIn(Connection c, Role role, int questId, byte seq) throws IOException {
    QuestDef q = known(c, questId, seq);
    if (q == null) {
      return;
    }
    QuestState s = progress(role).quests.get(q.id);
    if (s == null || s.state != 3) {
      c.sendError(seq, 0, s == null ? "You do not have that quest." : "The quest is not done yet.");
      return;
    }
    s.state = 4;
    role.money += q.money;
    GameServerStub.log(c.number, "   " + role.name + " hands in quest " + q.id + ", money " + role.money);
    c.send(1520, seq, new Out().u16(q.id).u8(0x01).u8(4));
    sendMoney(c, role, q.money);
    if (q.exp > 0) {                         // exp as a kill gives it (1582: total, gain)
      WorldArea.HeroState hero = WorldArea.hero(role);
      hero.exp += q.exp;
      c.send(1582, (byte) 0, new Out().u64(hero.exp).u64(q.exp));
    }
    if (q.item != 0 && ItemArea.give(c, role, q.item, q.itemCount) < q.itemCount) {
      c.sendError((byte) 0, 0, "Your bag is full; part of the reward is lost.");
    }
    WorldArea.sendFunctionList(c, giver());
  }

  /** The role took a monster or gather point (WorldArea): quests for it count it (1520 progress). */
  static void killed(Connection c, Role role, String target) throws IOException {
    for (Map.Entry<Integer, QuestState> e : progress(role).quests.entrySet()) {
      QuestDef q = quests.get(e.getKey());
      QuestState s = e.getValue();
      if (s.state == 1 && target.equals(q.target)) {
        s.count++;
        if (s.count >= q.kills) {
          s.state = 3;
        }
        GameServerStub.log(c.number, "   quest " + q.id + ": " + s.count + "/" + q.kills);
        c.send(1520, (byte) 0, new Out().u16(q.id).u8(0x01).u8(s.state).u8(1).u16(s.count));
      }
    }
  }

  /** 1583 kind 0: the money the client shows, and a gain it tells of (0: none). */
  static void sendMoney(Connection c, Role role, int gain) throws IOException {
    c.send(1583, (byte) 0, new Out().u8(0).u32(role.money).u32(gain));
  }

  // --- travel --------------------------------------------------------------------------------

  /** Puts the role on the map at its middle and sends 1503; the client loads the map. */
  static void moveTo(Connection c, Role role, int map, byte seq) throws IOException {
    role.map = map;
    role.x = GameServerStub.MAP_COLS * GameServerStub.TILE / 2;
    role.y = GameServerStub.MAP_ROWS * GameServerStub.TILE / 2;
    GameServerStub.log(c.number, "   " + role.name + " travels to " + GameServerStub.mapName(map));
    c.sendLater(1503, seq, c.mapInfo());
  }

  /**
   * 1748: code(1) value(4): 3 travels to the map of that id (world map, activities), 1 to the
   * NPC of that id (quests, activities: the NPCs stand on the start map).
   */
  static void travel(Connection c, Role role, Reader r, byte seq) throws IOException {
    int code = r.u8();
    int place = r.u32();
    WorldArea.Npc npc = code == 1 ? WorldArea.npc(place) : null;
    if (code == 3 && (place == GameServerStub.MAP_ID || place == HILLS)) {
      moveTo(c, role, place, seq);
    } else if (npc != null) {
      role.map = GameServerStub.MAP_ID;
      role.x = npc.x;
      role.y = npc.y + GameServerStub.TILE * 2;
      GameServerStub.log(c.number, "   " + role.name + " travels to " + npc.name);
      c.sendLater(1503, seq, c.mapInfo());
    } else {
      c.sendError(seq, 0, "That place can't be reached from here.");
    }
  }

  /** 1701 (a region) / 1703 (a map): 1702 / 1704 with the place's details. */
  static void mapDetails(Connection c, int id, Reader r, byte seq) throws IOException {
    int place = r.u16();
    String text;
    if (id == 1703 && GameServerStub.mapName(place) != null) {
      int here = 0;
      for (Connection other : GameServerStub.inWorld()) {
        if (other.session.role.map == place) {
          here++;
        }
      }
      text = GameServerStub.mapName(place) + ": " + here + " hero(es) here.";
    } else {
      text = "Nothing is known of that place.";
    }
    c.sendLater(id + 1, seq, new Out().u16(place).str2(text));
  }

  /** 1636: key(2) role id(4): the teleporter's destinations (1638). */
  static void teleporter(Connection c, Reader r, byte seq) throws IOException {
    int key = r.u16();
    Out o = new Out().u16(key).str("Teleporter").u8(TELEPORT_MAPS.length);
    for (int map : TELEPORT_MAPS) {
      o.u16(map).str(GameServerStub.mapName(map)).u32(TELEPORT_PRICE);
    }
    c.sendLater(1638, seq, o);
  }

  /** 1637: key(2) npc(4) destination(2): pays and travels. */
  static void teleport(Connection c, Role role, Reader r, byte seq) throws IOException {
    r.u16();
    r.u32();
    int map = r.u16();
    if (GameServerStub.mapName(map) == null || map == BATTLEFIELD || map == INSTANCE_MAP) {
      c.sendError(seq, 0, "No such destination.");
    } else if (role.money < TELEPORT_PRICE) {
      c.sendError(seq, 0, "You need " + TELEPORT_PRICE + " gold to travel.");
    } else {
      role.money -= TELEPORT_PRICE;
      sendMoney(c, role, 0);
      moveTo(c, role, map, seq);
    }
  }

  // --- battlefield and instances ---------------------------------------------------------------

  /** 1716 (an NPC's battlefield entry) -> 1717: the battlefields. */
  static void battlefields(Connection c, byte seq) throws IOException {
    Out o = new Out().u16(1).str("Battlefields").u8(FIELD_CODES.length);
    for (int i = 0; i < FIELD_CODES.length; i++) {
      o.u16(FIELD_CODES[i]).str(FIELD_NAMES[i]).u8(FIELD_OPEN[i] ? 1 : 0);
      o.u16(0).u16(600).u32(FIELD_FEE).u16(0).u16(660);
    }
    c.sendLater(1717, seq, o);
  }

  /** The index of a field code in FIELD_CODES, or FIELD_CODES.length for an unknown one. */
  static int fieldIndex(int code) {
    int i = 0;
    while (i < FIELD_CODES.length && FIELD_CODES[i] != code) {
      i++;
    }
    return i;
  }

  /** 1720: key(2) npc(4) field(2): sign up (the fee), then a prompt to enter. */
  static void signUp(Connection c, Role role, Reader r, byte seq) throws IOException {
    r.u16();
    r.u32();
    int i = fieldIndex(r.u16());
    Progress p = progress(role);
    if (i == FIELD_CODES.length || !FIELD_OPEN[i]) {
      c.sendError(seq, 0, "That battlefield is not open for sign-up.");
    } else if (role.money < FIELD_FEE) {
      c.sendError(seq, 0, "The fee is " + FIELD_FEE + " gold.");
    } else {
      role.money -= FIELD_FEE;
      p.signups++;
      p.field = FIELD_NAMES[i];
      sendMoney(c, role, 0);
      prompt(c, PROMPT_FIELD, "Signed up for " + p.field + ". Enter the battlefield now?", "Enter", "Later");
    }
  }

  /** 1718 -> 1719: the role's battle report. */
  static void fieldReport(Connection c, Role role, byte seq) throws IOException {
    Progress p = progress(role);
    String text = p.field == null ? "No battle yet." : "Signed up " + p.signups + " time(s), last for "
        + p.field + "; entered " + p.fieldsEntered + " time(s).";
    c.send(1719, seq, new Out().u16(0).str2(text));
  }

  /** 1723: key(2) npc(4) field(2): a tip (1303) of the field's name, state and heroes signed up. */
  static void fieldInfo(Connection c, Reader r, byte seq) throws IOException {
    r.u16();
    r.u32();
    int i = fieldIndex(r.u16());
    if (i == FIELD_CODES.length) {
      c.sendError(seq, 0, "No such battlefield.");
      return;
    }
    int signedUp = 0;
    for (Progress p : byRole.values()) {
      if (FIELD_NAMES[i].equals(p.field)) {
        signedUp++;
      }
    }
    String state = FIELD_OPEN[i] ? "open for sign-up" : "in truce";
    c.sendError(seq, 0, FIELD_NAMES[i] + ": " + state + "; " + signedUp + " hero(es) signed up.");
  }

  /** 1677: per instance id(4) close time(4) 4 bytes, creator (len at 12), flags(4), members. */
  static Out instanceList() {
    Out o = new Out().u8(instances.size());
    for (Instance in : instances) {
      byte[] creator = GameServerStub.utf16(in.creator);
      o.u32(in.id).u32(3600).u32(0).u8(creator.length).raw(creator);
      o.u8(1).u8(1).u8(0).u8(in.members.size());
      for (String m : in.members) {
        o.u32(0).str(m);
      }
    }
    return o;
  }

  /** 1899: key(2) role id(4): a new instance of the role, which enters it. */
  static void createInstance(Connection c, Role role, byte seq) throws IOException {
    Instance in = new Instance();
    in.id = nextInstance++;
    in.creator = role.name;
    in.members.add(role.name);
    instances.add(in);
    GameServerStub.log(c.number, "   " + role.name + " creates instance " + in.id);
    moveTo(c, role, INSTANCE_MAP, seq);
  }

  /** 1679: key(2) role id(4) instance id(4): enter it. */
  static void enterInstance(Connection c, Role role, Reader r, byte seq) throws IOException {
    r.u16();
    r.u32();
    int id = r.u32();
    for (Instance in : instances) {
      if (in.id == id) {
        if (!in.members.contains(role.name)) {
          in.members.add(role.name);
        }
        moveTo(c, role, INSTANCE_MAP, seq);
        return;
      }
    }
    c.sendError(seq, 0, "That instance has closed.");
  }
}
