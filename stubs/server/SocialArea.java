/*
 * Part of the game server stand-in (GameServerStub): other players and social: player popup, chat, friends, mail, team, guild, ranking (jobs 16, 30-35).
 * It answers from the stand-in's own state and changes that state on each request.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SocialArea {

  private SocialArea() {
  }

  // Chat kinds of 1201 as the chat form sends them (OperationForm): 1 world, 3 area, 4 team,
  // 5 whisper, 6 camp, 7 guild.
  static final int WORLD = 1, AREA = 3, TEAM = 4, WHISPER = 5, CAMP = 6, GUILD = 7;

  /** Friends (box 1) and blacklist (box 2) of each role: the role ids, in the order added. */
  static final Map<Integer, List<Integer>> friends = new HashMap<Integer, List<Integer>>();
  static final Map<Integer, List<Integer>> blacklist = new HashMap<Integer, List<Integer>>();

  /** Answers the request id of this part's jobs; false when id is not one of them. */
  static boolean handle(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    GameServerStub.Role me = c.session == null ? null : c.session.role;
    if (me == null) {
      return false;
    }
    switch (id) {
      case 1201: chat(c, me, r, seq); return true;
      case 1541: toggle(c, me, c.roleById(r.u32()), r.u8(), seq); return true;
      case 1545: add(c, me, c.roleById(r.u32()), r.u8(), seq); return true;
      case 1546: {
        String name = GameServerStub.text(r.field()).trim();
        GameServerStub.Role other = c.findRole(name);
        int box = r.u8();
        if (other == null) {
          c.sendError(seq, 1601, "No player is named " + name + ".");
        } else {
          add(c, me, other, box, seq);
        }
        return true;
      }
      case 1548: mailbox(c, me, seq); return true;
      case 1550: readMail(c, me, r.u32(), seq); return true;
      case 1552: takeAttachment(c, me, r.u32(), seq); return true;
      case 1553: deleteMail(c, me, r.u32(), false, seq); return true;
      case 1554: deleteMail(c, me, 0, true, seq); return true;
      case 1558: sendMail(c, me, r, seq); return true;
      case 1559: returnMail(c, me, r.u32(), seq); return true;
      case 1529: return answer(c, me, r, seq);
      case 1530: invite(c, me, c.roleById(r.u32()), seq); return true;
      case 1535: leaveTeam(c, me, c.roleById(r.u32()), seq); return true;
      case 1536: disband(c, me, seq); return true;
      case 1537: newLeader(c, me, c.roleById(r.u32()), seq); return true;
      case 1538: leaveTeam(c, me, me, seq); return true;
      case 1851: rankingList(c, seq); return true;
      case 1853: ranking(c, r, seq); return true;
      default:
        return false;
    }
  }

  // --- mail (job 32) -------------------------------------------------------------------------

  static final class Mail {
    int id, fromId, money, minutes;
    short day;
    String from, title, text;
    boolean read;
  }

  static final int MAILBOX_SIZE = 20;
  static final Map<Integer, List<Mail>> mailboxes = new HashMap<Integer, List<Mail>>();
  static int nextMailId = 1;

  static List<Mail> mailbox(GameServerStub.Role role) {
    List<Mail> box = mailboxes.get(role.id);
    if (box == null) {
      box = new ArrayList<Mail>();
      mailboxes.put(role.id, box);
    }
    return box;
  }

  static Mail mail(GameServerStub.Role role, int id) {
    for (Mail m : mailbox(role)) {
      if (m.id == id) {
        return m;
      }
    }
    return null;
  }

  /** The state byte of a mail (DataRecord flag 1 block): 1 read, 2 something attached. */
  static int state(Mail m) {
    return (m.read ? 1 : 0) | (m.money > 0 ? 2 : 0);
  }

  /** DataRecord flag 2 block: time(4, minutes), sender, two type bytes, title, date(2). */
  static void header(GameServerStub.Out o, Mail m) {
    o.u32(m.minutes).str(m.from).u8(0).u8(0).str(m.title).u16(m.day);
  }

  /**
   * Loading request 1548 (and the mailbox opened again): the friend lists first (1544 each box),
   * then 1549: box size, count, 0, per mail id, state and header.
   */
  static void mailbox(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    for (int box = 1; box <= 2; box++) {
      List<Integer> ids = box(me, box);
      GameServerStub.Out list = new GameServerStub.Out().u8(box).u16(ids.size());
      for (int id : ids) {
        entry(list, c.roleById(id));
      }
      c.send(1544, seq, list);
    }
    List<Mail> box = mailbox(me);
    GameServerStub.Out o = new GameServerStub.Out().u8(MAILBOX_SIZE).u8(box.size()).u8(0);
    for (Mail m : box) {
      o.u32(m.id).u8(state(m));
      header(o, m);
    }
    c.send(1549, seq, o);
  }

  /** 1551 (DataRecord, flags read from the data): id, flags, then the blocks the flags name. */
  static GameServerStub.Out mailUpdate(Mail m, int flags) {
    GameServerStub.Out o = new GameServerStub.Out().u32(m.id).u8(flags).u8(state(m));
    if ((flags & 2) != 0) {
      header(o, m);
    }
    if ((flags & 4) != 0) {
      // minutes again, text (2-byte length), money, no items, no price, the sender's role id
      byte[] text = GameServerStub.utf16(m.text);
      o.u16(m.minutes).u16(text.length).raw(text).u32(m.money).u8(0).u32(0).u32(m.fromId);
    }
    return o;
  }

  static void readMail(GameServerStub.Connection c, GameServerStub.Role me, int id, byte seq) throws IOException {
    Mail m = mail(me, id);
    if (m == null) {
      c.sendError(seq, 1550, "That mail is gone.");
      return;
    }
    m.read = true;
    c.send(1551, seq, mailUpdate(m, 1 | 4));
  }

  /** The money the role holds now, as a stats update (1584: the 4-byte group, attribute 191). */
  static void sendMoney(GameServerStub.Connection c, GameServerStub.Role role, byte seq) throws IOException {
    c.send(1584, seq, new GameServerStub.Out().u8(0).u8(0).u8(0).u8(1).u8(191).u32(role.money).u8(0));
  }

  static void takeAttachment(GameServerStub.Connection c, GameServerStub.Role me, int id, byte seq)
      throws IOException {
    Mail m = mail(me, id);
    if (m == null || m.money == 0) {
      c.sendError(seq, 1552, "Nothing is attached to this mail.");
      return;
    }
    me.money += m.money;
    m.money = 0;
    c.send(1551, seq, mailUpdate(m, 1 | 4));
    sendMoney(c, me, seq);
  }

  /** 1553 one mail, 1554 all read mails with nothing attached; 1555 count(1) ids(4) removes them. */
  static void deleteMail(GameServerStub.Connection c, GameServerStub.Role me, int id, boolean allRead, byte seq)
      throws IOException {
    List<Mail> gone = new ArrayList<Mail>();
    for (Mail m : mailbox(me)) {
      if (allRead ? m.read && m.money == 0 : m.id == id) {
        gone.add(m);
      }
    }
    mailbox(me).removeAll(gone);
    GameServerStub.Out o = new GameServerStub.Out().u8(gone.size());
    for (Mail m : gone) {
      o.u32(m.id);
    }
    c.send(1555, seq, o);
  }

  /** Puts a mail into the role's box and shows it to the role's client when it is online. */
  static void deliver(GameServerStub.Role from, String fromName, GameServerStub.Role to, String title, String text,
      int money) throws IOException {
    Mail m = new Mail();
    m.id = nextMailId++;
    m.fromId = from.id;
    m.from = fromName;
    m.title = title;
    m.text = text;
    m.money = money;
    Calendar now = Calendar.getInstance();
    m.minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    m.day = (short) (((now.get(Calendar.YEAR) % 100) * 12 + now.get(Calendar.MONTH)) * 31 + now.get(Calendar.DAY_OF_MONTH));
    mailbox(to).add(m);
    for (GameServerStub.Connection other : GameServerStub.inWorld()) {
      if (other.session.role == to) {
        other.send(1551, (byte) 0, mailUpdate(m, 1 | 2));
      }
    }
  }

  /**
   * 1558: recipient, title, text (2-byte length), attachment flags (1 money, 2 item, 4 price),
   * then money(4), item(8), price(4) as flagged.
   */
  static void sendMail(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    String name = GameServerStub.text(r.field()).trim();
    String title = GameServerStub.text(r.field());
    String text = GameServerStub.text(r.bytes(r.u16()));
    int flags = r.u8();
    int money = (flags & 1) != 0 ? r.u32() : 0;
    GameServerStub.Role to = c.findRole(name);
    if (to == null) {
      c.sendError(seq, 1558, "No player is named " + name + ".");
    } else if (to == me) {
      c.sendError(seq, 1558, "You cannot mail yourself.");
    } else if (mailbox(to).size() >= MAILBOX_SIZE) {
      c.sendError(seq, 1558, name + "'s mailbox is full.");
    } else if ((flags & 2) != 0) {
      c.sendError(seq, 1558, "Items cannot be mailed here yet.");
    } else if (money < 0 || money > me.money) {
      c.sendError(seq, 1558, "You don't have that much money.");
    } else {
      if (money > 0) {
        me.money -= money;
        sendMoney(c, me, seq);
      }
      deliver(me, me.name, to, title, text, money);
      GameServerStub.log(c.number, "   mail from " + me.name + " to " + name + " (" + money + " money)");
    }
  }

  /** 1559: the mail goes back to its sender with what is attached; it leaves this box (1555). */
  static void returnMail(GameServerStub.Connection c, GameServerStub.Role me, int id, byte seq) throws IOException {
    Mail m = mail(me, id);
    GameServerStub.Role sender = m == null ? null : c.roleById(m.fromId);
    if (sender == null || sender == me) {
      c.sendError(seq, 1559, "This mail can't be returned.");
      return;
    }
    mailbox(me).remove(m);
    c.send(1555, seq, new GameServerStub.Out().u8(1).u32(m.id));
    deliver(me, me.name, sender, "Returned: " + m.title, m.text, m.money);
  }

  // --- team (job 33) -------------------------------------------------------------------------

  /** A team: its members, the leader first when formed. Each member's role id maps to it. */
  static final class Team {
    GameServerStub.Role leader;
    final List<GameServerStub.Role> members = new ArrayList<GameServerStub.Role>();
  }

  static final int TEAM_SIZE = 5;
  static final Map<Integer, Team> teams = new HashMap<Integer, Team>();

  static GameServerStub.Connection connectionOf(GameServerStub.Role role) {
    for (GameServerStub.Connection other : GameServerStub.inWorld()) {
      if (other.session.role == role) {
        return other;
      }
    }
    return null;
  }

  /**
   * A question to another player (1528, answered by 1529 with its key and data): flags 2, text,
   * no time limit, first option preset, the key, data, then two options "accept" (1), "decline" (2).
   */
  static void ask(GameServerStub.Connection to, int key, int fromId, String text) throws IOException {
    GameServerStub.Out o = new GameServerStub.Out().u8(0).u8(0).u8(0).u8(2).str2(text).u8(0).u8(0).u16(key);
    o.u8(4).u32(fromId).u8(5).u8(2).str("Accept").u8(1).str("Decline").u8(2);
    to.send(1528, (byte) 0, o);
  }

  /** 1530: invites the role into the sender's team (a new one when the sender has none). */
  static void invite(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Role other, byte seq)
      throws IOException {
    Team team = teams.get(me.id);
    GameServerStub.Connection to = connectionOf(other);
    if (to == null || other == me) {
      c.sendError(seq, 1530, "That player is not online.");
    } else if (teams.get(other.id) != null) {
      c.sendError(seq, 1530, other.name + " is already in a team.");
    } else if (team != null && team.leader != me) {
      c.sendError(seq, 1530, "Only the team leader can invite.");
    } else if (team != null && team.members.size() >= TEAM_SIZE) {
      c.sendError(seq, 1530, "The team is full.");
    } else {
      ask(to, 1530, me.id, me.name + " invites you into a team.");
    }
  }

  /** 1529: key(2), data, the option's value(1), ...: the answers to this part's questions. */
  static boolean answer(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    int key = r.u16();
    byte[] data = r.field();
    int choice = r.u8();
    if (key != 1530 && key != 1800 || data.length != 4) {
      return false;                          // another part's question
    }
    GameServerStub.Role from = c.roleById(new GameServerStub.Reader(data, 0).u32());
    GameServerStub.Connection back = connectionOf(from);
    if (choice != 1) {
      if (back != null) {
        back.sendError((byte) 0, key, me.name + " declined.");
      }
    } else if (key == 1530) {
      joinTeam(c, me, from, seq);
    } else {
      joinGuild(c, me, guildOf.get(from.id), seq);
    }
    return true;
  }

  /**
   * A team member (1531/1532): id, name, flags, type, look, kind, stance, icon (Actor.readUpdate
   * 2, as the role summary gives them), level, max hp, armour (32), hp, max hp.
   */
  static void member(GameServerStub.Out o, GameServerStub.Role role) {
    o.u32(role.id).str(role.name).u8(0).u8(role.faction).u8(role.sex).u8(0).u8(Math.max(1, role.faction)).u8(0);
    o.u8(1).u32(100).u32(0).u32(100).u32(100);
  }

  static void joinTeam(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Role leader, byte seq)
      throws IOException {
    Team team = leader == null ? null : teams.get(leader.id);
    if (leader == null || connectionOf(leader) == null || teams.get(me.id) != null
        || team != null && (team.leader != leader || team.members.size() >= TEAM_SIZE)) {
      c.sendError(seq, 1530, "The invitation has lapsed.");
      return;
    }
    if (team == null) {
      team = new Team();
      team.leader = leader;
      team.members.add(leader);
      teams.put(leader.id, team);
    }
    for (GameServerStub.Role m : team.members) {
      GameServerStub.Connection to = connectionOf(m);
      if (to != null) {
        GameServerStub.Out o = new GameServerStub.Out();
        member(o, me);
        if (team.members.size() == 1) {
          sendTeam(to, team, seq);            // the team is new: its leader gets it whole
        }
        to.send(1532, seq, o);
      }
    }
    team.members.add(me);
    teams.put(me.id, team);
    sendTeam(c, team, seq);
  }

  /** 1531: leader(4), 0, count(1), the members. */
  static void sendTeam(GameServerStub.Connection to, Team team, byte seq) throws IOException {
    GameServerStub.Out o = new GameServerStub.Out().u32(team.leader.id).u8(0).u8(team.members.size());
    for (GameServerStub.Role m : team.members) {
      member(o, m);
    }
    to.send(1531, seq, o);
  }

  /** 1533 id(4) ended(1) to each member: the role left; ended 1 clears the receiver's team. */
  static void left(Team team, GameServerStub.Role gone, GameServerStub.Role to, boolean ended) throws IOException {
    GameServerStub.Connection c = connectionOf(to);
    if (c != null) {
      c.send(1533, (byte) 0, new GameServerStub.Out().u32(gone.id).u8(ended ? 1 : 0));
    }
  }

  /** 1535 (the leader puts a member out) and 1538 (the role leaves): a team of one ends. */
  static void leaveTeam(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Role gone, byte seq)
      throws IOException {
    Team team = teams.get(me.id);
    if (team == null || gone == null || !team.members.contains(gone)) {
      c.sendError(seq, 1535, "Not in the team.");
      return;
    }
    if (gone != me && team.leader != me) {
      c.sendError(seq, 1535, "Only the team leader can do that.");
      return;
    }
    team.members.remove(gone);
    teams.remove(gone.id);
    left(team, gone, gone, true);
    if (team.members.size() < 2) {
      for (GameServerStub.Role m : team.members) {
        teams.remove(m.id);
        left(team, gone, m, true);
      }
      return;
    }
    for (GameServerStub.Role m : team.members) {
      left(team, gone, m, false);
    }
    if (team.leader == gone) {
      newLeader(team, team.members.get(0));
    }
  }

  static void newLeader(Team team, GameServerStub.Role leader) throws IOException {
    team.leader = leader;
    for (GameServerStub.Role m : team.members) {
      GameServerStub.Connection to = connectionOf(m);
      if (to != null) {
        to.send(1534, (byte) 0, new GameServerStub.Out().u32(leader.id));
      }
    }
  }

  /** 1537: the leader hands the lead to another member (1534 to all). */
  static void newLeader(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Role other, byte seq)
      throws IOException {
    Team team = teams.get(me.id);
    if (team == null || team.leader != me || other == null || !team.members.contains(other)) {
      c.sendError(seq, 1537, "Only the team leader can do that.");
    } else {
      newLeader(team, other);
    }
  }

  /** 1536: the leader ends the team. */
  static void disband(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    Team team = teams.get(me.id);
    if (team == null || team.leader != me) {
      c.sendError(seq, 1536, "Only the team leader can do that.");
      return;
    }
    for (GameServerStub.Role m : team.members) {
      teams.remove(m.id);
      left(team, me, m, true);
    }
  }

  // --- guild (job 34) ------------------------------------------------------------------------

  static final Map<Integer, Object> guildOf = new HashMap<Integer, Object>();

  static void joinGuild(GameServerStub.Connection c, GameServerStub.Role me, Object guild, byte seq) throws IOException {
  }

  // --- ranking (job 35) -----------------------------------------------------------------------

  static final String[] RANKINGS = {"Wealth", "Friends"};

  /** 1851 -> 1852: the rankings on offer: count(1), then id(1) and name each. */
  static void rankingList(GameServerStub.Connection c, byte seq) throws IOException {
    GameServerStub.Out o = new GameServerStub.Out().u8(RANKINGS.length);
    for (int i = 0; i < RANKINGS.length; i++) {
      o.u8(i + 1).str(RANKINGS[i]);
    }
    c.send(1852, seq, o);
  }

  /** The value a ranking orders the roles by: money, or how many roles have the role as friend. */
  static long rankValue(int ranking, GameServerStub.Role role) {
    if (ranking == 1) {
      return role.money;
    }
    int count = 0;
    for (List<Integer> list : friends.values()) {
      if (list.contains(role.id)) {
        count++;
      }
    }
    return count;
  }

  static List<GameServerStub.Role> allRoles() {
    List<GameServerStub.Role> all = new ArrayList<GameServerStub.Role>();
    for (GameServerStub.Account a : GameServerStub.accounts.values()) {
      all.addAll(a.roles);
    }
    return all;
  }

  /**
   * 1853 ranking(1) page(2, from 1) rows(1) -> 1854 (readRecordList type 1): ranking, title,
   * kind, value header, caption, 0, page(2), total(4), count(1), then per role id name faction
   * job sex level rebirth value(8).
   */
  static void ranking(GameServerStub.Connection c, GameServerStub.Reader r, byte seq) throws IOException {
    final int ranking = r.u8();
    int page = Math.max(1, r.u16());
    int rows = Math.max(1, r.u8());
    if (ranking < 1 || ranking > RANKINGS.length) {
      c.sendError(seq, 1853, "No such ranking.");
      return;
    }
    List<GameServerStub.Role> all = allRoles();
    all.sort((a, b) -> a.id - b.id);
    all.sort((a, b) -> Long.compare(rankValue(ranking, b), rankValue(ranking, a)));
    GameServerStub.Out o = new GameServerStub.Out().u8(ranking).str(RANKINGS[ranking - 1] + " ranking").u8(1);
    o.str(ranking == 1 ? "Money" : "Friends").str("").u8(0).u16(page).u32(all.size());
    int from = Math.min(all.size(), (page - 1) * rows);
    int to = Math.min(all.size(), from + rows);
    o.u8(to - from);
    for (GameServerStub.Role role : all.subList(from, to)) {
      o.u32(role.id).str(role.name).u8(role.faction).u8(0).u8(role.sex == 1 ? 1 : 0).u8(1).u8(0);
      o.u64(rankValue(ranking, role));
    }
    c.send(1854, seq, o);
  }

  // --- chat (job 30) --------------------------------------------------------------------------

  /** 1201: kind(1), then 1 + role id(4) or 2 + name, text length(2), text. */
  static void chat(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    int kind = r.u8();
    GameServerStub.Role to = null;
    String toName = null;
    if (r.u8() == 2) {
      toName = GameServerStub.text(r.field()).trim();
      to = c.findRole(toName);
    } else {
      to = c.roleById(r.u32());
    }
    byte[] text = r.bytes(r.u16());
    List<GameServerStub.Connection> hearers = new ArrayList<GameServerStub.Connection>();
    for (GameServerStub.Connection other : GameServerStub.inWorld()) {
      GameServerStub.Role role = other.session.role;
      boolean hears;
      switch (kind) {
        case WHISPER: hears = role == to; break;        // the sender shows its own line itself
        case CAMP: hears = role.faction == me.faction; break;
        case TEAM: hears = teams.get(me.id) != null && teams.get(me.id) == teams.get(role.id); break;
        default: hears = true;
      }
      if (hears && !blocked(role, me)) {
        hearers.add(other);
      }
    }
    if (kind == TEAM && teams.get(me.id) == null) {
      c.sendError(seq, 1201, "You are not in a team.");
      return;
    }
    if (kind == WHISPER && hearers.isEmpty()) {
      c.sendError(seq, 1201, (toName != null ? toName : "That player") + " is not online.");
      return;
    }
    GameServerStub.log(c.number, "   " + me.name + " says on channel " + kind + " to " + hearers.size());
    for (GameServerStub.Connection other : hearers) {
      other.send(1302, (byte) 0, line(me, kind, text));
    }
  }

  /** 1302 with one line: sender id(4), name, flags(1), kind(1), text length(2), text. */
  static GameServerStub.Out line(GameServerStub.Role from, int kind, byte[] text) {
    GameServerStub.Out o = new GameServerStub.Out().u8(1).u32(from.id).str(from.name).u8(0).u8(kind);
    return o.u16(text.length).raw(text);
  }

  static boolean blocked(GameServerStub.Role hearer, GameServerStub.Role speaker) {
    List<Integer> list = blacklist.get(hearer.id);
    return list != null && list.contains(speaker.id);
  }

  // --- friends and blacklist (job 31) ---------------------------------------------------------

  static List<Integer> box(GameServerStub.Role role, int box) {
    Map<Integer, List<Integer>> lists = box == 2 ? blacklist : friends;
    List<Integer> list = lists.get(role.id);
    if (list == null) {
      list = new ArrayList<Integer>();
      lists.put(role.id, list);
    }
    return list;
  }

  /** 1541: the role leaves the box when it is in it (remove), else it is added (popup "add friend"). */
  static void toggle(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Role other, int box,
      byte seq) throws IOException {
    if (other != null && box(me, box).remove(Integer.valueOf(other.id))) {
      c.send(1542, seq, new GameServerStub.Out().u32(other.id).u8(box));
    } else {
      add(c, me, other, box, seq);
    }
  }

  /** 1545/1546: adds the role to the box; 1547 hands the client its entry. */
  static void add(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Role other, int box,
      byte seq) throws IOException {
    if (other == null) {
      c.sendError(seq, 1601, "No such player.");
    } else if (other == me) {
      c.sendError(seq, 1602, "You cannot add yourself.");
    } else if (box(me, box).contains(other.id)) {
      c.sendError(seq, 1603, other.name + " is already on the list.");
    } else {
      box(me, box).add(other.id);
      // The other box can't hold the role too.
      if (box(me, 3 - box).remove(Integer.valueOf(other.id))) {
        c.send(1542, seq, new GameServerStub.Out().u32(other.id).u8(3 - box));
      }
      GameServerStub.Out o = new GameServerStub.Out().u8(box);
      entry(o, other);
      c.send(1547, seq, o);
    }
  }

  static boolean online(GameServerStub.Role role) {
    for (GameServerStub.Connection other : GameServerStub.inWorld()) {
      if (other.session.role == role) {
        return true;
      }
    }
    return false;
  }

  /** A list entry (Record.readFrom): role id(4), name, level(1), job(1), flags(1), online(1). */
  static void entry(GameServerStub.Out o, GameServerStub.Role role) {
    o.u32(role.id).str(role.name).u8(1).u8(role.sex).u8(0).u8(online(role) ? 1 : 0);
  }
}
