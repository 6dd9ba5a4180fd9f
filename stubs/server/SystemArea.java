/*
 * Part of the game server stand-in (GameServerStub): menus, settings, support and help centre, unstuck and exit in the world.
 * It answers from the stand-in's own state and changes that state on each request.
 *
 * - 1866 (the client's menu-tree stamp) -> 1867: the function menu this server offers (node 1000,
 *   opened by the right soft key), in the form PacketHandler.readMenuTree reads; sent only when
 *   the client's stored stamp is not the stamp of the offered entries.
 * - 1857 (settings: count, then type and value pairs) -> 1856 with the values now kept for the role;
 *   the same 1856 when the role enters the world (1607), so a new log-in shows them.
 * - 1886 (server options group) -> 1887: the options of the group with the role's current values.
 * - 1841 (support question: category, text) is kept with its answer; 1836 (help centre list) ->
 *   1837 lists a page on asking support and the role's questions, 1838 (one entry) -> 1839 gives
 *   the page, or the question and its answer.
 * - 1693 (NPC function 19: NPC id) -> 1694: that NPC's place becomes the hero's return
 *   place.
 * - 1692 (unstuck) moves the hero to its return place, or without one to the map's start point,
 *   and sends the map again (1503).
 */
package server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SystemArea {

  private SystemArea() {
  }

  /** One node of the offered function menu: id, parent, title, digit key, command, its argument. */
  static final class MenuEntry {
    final int id, parent, order, command;
    final String title;
    final byte[] argument;

    MenuEntry(int id, int parent, String title, int order, int command, byte[] argument) {
      this.id = id;
      this.parent = parent;
      this.title = title;
      this.order = order;
      this.command = command;
      this.argument = argument;
    }
  }

  /** Help centre category that lists a role's own questions (the argument of its menu entry). */
  static final int QUESTIONS = 1;
  /** The help centre's own page, listed before the questions (question ids start at 1). */
  static final int HOW_TO_ASK = 0x10000;
  static final String HOW_TO_ASK_TITLE = "How to ask support";
  /** Server options group of the function menu. */
  static final int OPTIONS_GROUP = 1;
  /** Setting types of the 1856/1857 lists that the server options offer: protection, jade reserve. */
  static final int PROTECT = 0, JADE = 10;

  /** What this server offers in its function menu (the client's node 1000 and below). */
  static final List<MenuEntry> functionMenu = new ArrayList<MenuEntry>();

  static {
    functionMenu.add(new MenuEntry(1000, -1, "Functions", 0, 0, new byte[0]));
    functionMenu.add(new MenuEntry(1001, 1000, "Help centre", 1, 1210, new GameServerStub.Out().u32(QUESTIONS).toArray()));
    functionMenu.add(new MenuEntry(1002, 1000, "Server options", 2, 311, new GameServerStub.Out().u32(OPTIONS_GROUP).toArray()));
    functionMenu.add(new MenuEntry(1003, 1000, "Services", 3, 0, new byte[0]));
    functionMenu.add(new MenuEntry(1004, 1003, "Support", 1, 1312, new byte[0]));
    functionMenu.add(new MenuEntry(1005, 1003, "Unstuck", 2, 1311, new byte[0]));
  }

  static final String[] CATEGORIES = {"Recharge", "Account", "Game bug", "Harassment", "Suggestion",
      "Abnormal behaviour", "Other"};

  static final class Question {
    int id;
    String category, text, answer;
  }

  /** A role's support questions and the settings the server keeps for it. */
  static final class Desk {
    final List<Question> questions = new ArrayList<Question>();
    final Map<Integer, Integer> settings = new LinkedHashMap<Integer, Integer>();
    int[] home;                              // the return place an NPC set (1693): map, x, y
  }

  static final Map<Integer, Desk> byRole = new HashMap<Integer, Desk>();
  static int nextQuestion = 1;

  static Desk desk(GameServerStub.Role role) {
    Desk desk = byRole.get(role.id);
    if (desk == null) {
      desk = new Desk();
      byRole.put(role.id, desk);
    }
    return desk;
  }

  /** Answers the request id of this part's jobs; false when id is not one of them. */
  static boolean handle(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    GameServerStub.Role role = c.role();
    if (role == null) {
      return false;
    }
    switch (id) {
      case 1866: sendMenu(c, r, seq); return true;
      case 1857: saveSettings(c, role, r, seq); return true;
      case 1886: sendOptions(c, role, r, seq); return true;
      case 1841: keepQuestion(c, role, r, seq); return true;
      case 1836: listQuestions(c, role, r, seq); return true;
      case 1838: showQuestion(c, role, r, seq); return true;
      case 1692: unstuck(c, role, seq); return true;
      case 1693: setHome(c, role, r, seq); return true;
      default:
        return false;
    }
  }

  /** The stamp of the offered menu: changes whenever an entry does. */
  static long menuStamp() {
    long stamp = 17;
    for (MenuEntry e : functionMenu) {
      stamp = stamp * 31 + (e.id + "/" + e.parent + "/" + e.title + "/" + e.order + "/" + e.command).hashCode();
      for (byte b : e.argument) {
        stamp = stamp * 31 + b;
      }
    }
    return stamp;
  }

  /** 1866 stamp(8) -> 1867 stamp(8) count(2), then id(2) parent(2) title order(1) command(2) argument. */
  static void sendMenu(GameServerStub.Connection c, GameServerStub.Reader r, byte seq) throws IOException {
    long held = (long) r.u32() << 32 | r.u32() & 0xFFFFFFFFL;
    long stamp = menuStamp();
    if (held == stamp) {
      return;                                // the client holds this menu already
    }
    GameServerStub.Out o = new GameServerStub.Out().u64(stamp).u16(functionMenu.size());
    for (MenuEntry e : functionMenu) {
      o.u16(e.id).u16(e.parent).str(e.title).u8(e.order).u16(e.command).raw(e.argument);
    }
    c.send(1867, seq, o);
  }

  /** 1857: count, then type(1) value(1) pairs; kept for the role and confirmed as 1856. */
  static void saveSettings(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    Desk desk = desk(role);
    int count = r.u8();
    for (int i = 0; i < count; i++) {
      int type = r.u8();
      int value = (byte) r.u8();
      desk.settings.put(type, value);
      GameServerStub.log(c.number, "   " + role.name + " setting " + type + " = " + value);
    }
    sendSettings(c, role, seq);
  }

  /** 1856: count, then type(1) value(1) pairs: the settings kept for the role. */
  static void sendSettings(GameServerStub.Connection c, GameServerStub.Role role, byte seq) throws IOException {
    Map<Integer, Integer> settings = desk(role).settings;
    GameServerStub.Out o = new GameServerStub.Out().u8(settings.size());
    for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
      o.u8(e.getKey()).u8(e.getValue());
    }
    c.send(1856, seq, o);
  }

  static int setting(Desk desk, int type) {
    Integer value = desk.settings.get(type);
    return value == null ? 0 : value;
  }

  /**
   * 1886 group(2) -> 1887: group(2) title count(1) 16 spare bytes, then per option label flags(1)
   * type(1) current value(1) choice count(1) and value(1) + label per choice.
   */
  static void sendOptions(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int group = r.u16();
    if (group != OPTIONS_GROUP) {
      c.sendError(seq, 0, "No such options.");
      return;
    }
    Desk desk = desk(role);
    GameServerStub.Out o = new GameServerStub.Out().u16(group).str("Server options").u8(2).raw(new byte[16]);
    o.str("Protect other players").u8(0).u8(PROTECT).u8(setting(desk, PROTECT) == 0 ? 0 : 1);
    o.u8(2).u8(0).str("Off").u8(1).str("On");
    o.str("Jade reserve").u8(0).u8(JADE).u8(setting(desk, JADE));
    o.u8(3).u8(0).str("None").u8(1).str("100").u8(5).str("500");
    c.send(1887, seq, o);
  }

  /** 1841: category(1) length(2) text. */
  static void keepQuestion(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int category = r.u8();
    String text = GameServerStub.text(r.bytes(r.u16())).trim();
    if (text.length() == 0) {
      c.sendError(seq, 0, "Please write your question.");
      return;
    }
    Question q = new Question();
    q.id = nextQuestion++;
    q.category = category >= 1 && category <= CATEGORIES.length ? CATEGORIES[category - 1] : CATEGORIES[CATEGORIES.length - 1];
    q.text = text;
    q.answer = "Question No. " + q.id + " (" + q.category + ") from " + role.name + " was received at "
        + new SimpleDateFormat("HH:mm").format(new Date()) + " and read by the support desk.";
    desk(role).questions.add(q);
    GameServerStub.log(c.number, "   " + role.name + " asks (" + q.category + "): " + text);
    c.sendError(seq, 0, "Question No. " + q.id + " sent. Its answer is in the help centre.");
  }

  /** 1836 id(4) slot(2) count(1) -> 1837 id name flags(2) page(2) count(1), then kind(1) id(4) name. */
  static void listQuestions(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int category = r.u32();
    r.skip(2);
    int max = r.u8();
    if (category != QUESTIONS) {
      c.sendError(seq, 0, "No such help page.");
      return;
    }
    // The page on asking support comes first, then the role's questions.
    List<Question> questions = desk(role).questions;
    int count = Math.min(questions.size() + 1, Math.min(max, 255));
    GameServerStub.Out o = new GameServerStub.Out().u32(category).str("Help centre").u16(1).u16(1).u8(count);
    o.u8(0).u32(HOW_TO_ASK).str(HOW_TO_ASK_TITLE);
    for (int i = 0; i < count - 1; i++) {
      Question q = questions.get(i);
      o.u8(0).u32(q.id).str(q.text);
    }
    c.send(1837, seq, o);
  }

  /** 1838 id(4) -> 1839 id(4) name and a text with a two-byte length: the question and its answer. */
  static void showQuestion(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int id = r.u32();
    if (id == HOW_TO_ASK) {
      c.send(1839, seq, new GameServerStub.Out().u32(id).str(HOW_TO_ASK_TITLE).str2("Open Support in the system menu,"
          + " choose the kind of question and write it. " + desk(role).questions.size()
          + " question(s) of yours are listed here with their answers."));
      return;
    }
    for (Question q : desk(role).questions) {
      if (q.id == id) {
        c.send(1839, seq, new GameServerStub.Out().u32(q.id).str(q.text).str2(q.answer));
        return;
      }
    }
    c.sendError(seq, 0, "No such question.");
  }

  /**
   * 1693 NPC(4): the hero's return place is now beside that NPC (on the start map); 1694 ends the
   * client's wait dialog, which then shows its own "set" tip.
   */
  static void setHome(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    WorldArea.Npc npc = WorldArea.npc(r.u32());
    if (npc == null || !npc.offers(19)) {
      c.sendError(seq, 0, "Only a warden sets your return place.");
      return;
    }
    desk(role).home = new int[] {GameServerStub.MAP_ID, npc.x, npc.y + GameServerStub.TILE * 2};
    GameServerStub.log(c.number, "   " + role.name + " returns to " + npc.name + " from now on");
    c.send(1694, seq, null);
  }

  /**
   * 1692: the hero goes to its return place (1693), or without one to the start point of its map
   * (as the world table gives it); 1503 again.
   */
  static void unstuck(GameServerStub.Connection c, GameServerStub.Role role, byte seq) throws IOException {
    int[] home = desk(role).home;
    if (home != null) {
      role.map = home[0];
      role.x = home[1];
      role.y = home[2];
    } else {
      role.x = GameServerStub.MAP_COLS * GameServerStub.TILE / 2;
      role.y = GameServerStub.MAP_ROWS * GameServerStub.TILE / 2;
    }
    GameServerStub.log(c.number, "   " + role.name + " unstuck to " + role.x + "," + role.y);
    c.send(1503, seq, c.mapInfo());
  }
}
