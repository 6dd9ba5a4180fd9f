/*
 * Part of the game server stand-in (GameServerStub): other players and social: player popup, chat, friends, mail, team, guild, ranking.
 * It answers from the stand-in's own state and changes that state on each request.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    GameServerStub.Role me = c.role();
    if (me == null) {
      return false;
    }
    switch (id) {
      case 1201: chat(c, me, r, seq); return true;
      case 1673: itemLink(c, r.u32(), seq); return true;
      case 1886: return chatSettings(c, me, r, seq);
      case 1541: toggle(c, me, c.roleById(r.u32()), r.u8(), seq); return true;
      case 1545: add(c, me, c.roleById(r.u32()), r.u8(), seq); return true;
      case 1935: enemies(c, me, seq); return true;
      case 1937: {
        Integer gone = r.u32();
        if (enemiesOf(me).removeAll(Collections.singleton(gone))) {
          c.send(1938, seq, new GameServerStub.Out().u32(gone));
        }
        return true;
      }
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
      case 1556: keepMail(c, me, r.u32(), true, seq); return true;
      case 1557: keepMail(c, me, r.u32(), false, seq); return true;
      case 1566: attachmentDetail(c, me, r.u32(), seq); return true;
      case 1529: return answer(c, me, r, seq);
      case 1530: invite(c, me, c.roleById(r.u32()), seq); return true;
      case 1535: leaveTeam(c, me, c.roleById(r.u32()), seq); return true;
      case 1536: disband(c, me, seq); return true;
      case 1537: newLeader(c, me, c.roleById(r.u32()), seq); return true;
      case 1538: leaveTeam(c, me, me, seq); return true;
      case 1641: optionLists(c, seq); return true;
      case 1757: inspect(c, c.roleById(r.u32()), seq); return true;
      case 1759: ItemArea.wornDetail(c, c.roleById(r.u32()), r, seq); return true;
      case 1794: createGuild(c, me, r, seq); return true;
      case 1796: apply(c, me, r.u32(), seq); return true;
      case 1797: applicants(c, me, r, seq); return true;
      case 1800: guildInvite(c, me, c.roleById(r.u32()), seq); return true;
      case 1801: guildList(c, r, seq); return true;
      case 1803: viewGuild(c, r.u32(), seq); return true;
      case 1807: quitGuild(c, me, seq); return true;
      case 1810:
      case 1924:
      case 1925: members(c, me, id, r, seq); return true;
      case 1813:
      case 1815: guildText(c, me, id, r, seq); return true;
      case 1817: upgrade(c, me, seq); return true;
      case 1818: warehouse(c, me, seq); return true;
      case 1798: answerApplicant(c, me, r, seq); return true;
      case 1805: rankMember(c, me, r, seq); return true;
      case 1808: expel(c, me, r.u32(), seq); return true;
      case 1820: setSalaries(c, me, r, seq); return true;
      case 1824: claimSalary(c, me, seq); return true;
      case 1826: declareWar(c, me, r, seq); return true;
      case 1828: approveWar(c, me, seq); return true;
      case 1829: donateMoney(c, me, r, seq); return true;
      case 1830: donateItem(c, me, r, seq); return true;
      case 1833: disband(c, me, true, seq); return true;
      case 1835: disband(c, me, false, seq); return true;
      case 1840: c.send(1795, seq, guildInfo(me)); return true;
      case 1858: upgradeInfo(c, me, seq); return true;
      case 1861: fee(c, me, seq); return true;
      case 1862: salaries(c, me, seq); return true;
      case 1885: handOver(c, me, r.u32(), seq); return true;
      case 1851: rankingList(c, seq); return true;
      case 1853: ranking(c, r, seq); return true;
      case 1871: guildRanking(c, r, seq); return true;
      case 1895: {                           // pet ranking (readRecordList type 3): no pets here
        int ranking = r.u8();
        int page = Math.max(1, r.u16());
        c.send(1896, seq, new GameServerStub.Out().u8(ranking).str("Pet ranking").str("Power").str("")
            .u8(0).u16(page).u32(0).u8(0));
        return true;
      }
      default:
        return false;
    }
  }

  // --- mail -------------------------------------------------------------------------

  static final class Mail {
    int id, fromId, money, price, minutes;
    ItemArea.Item item;                      // an attached item (its template and count)
    short day;
    String from, title, text;
    boolean read, kept;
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

  /** The state byte of a mail (DataRecord flag 1 block): 1 read, 2 something attached, 8 kept. */
  static int state(Mail m) {
    return (m.read ? 1 : 0) | (m.money > 0 || m.item != null ? 2 : 0) | (m.kept ? 8 : 0);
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
      // minutes again, text (2-byte length), money, the item (count 1, its place 1, section 4)
      // or none, the price, the sender's role id
      byte[] text = GameServerStub.utf16(m.text);
      o.u16(m.minutes).u16(text.length).raw(text).u32(m.money);
      if (m.item != null) {
        o.u8(1).u8(1);
        ItemArea.writeItem(o, m.item);
      } else {
        o.u8(0);
      }
      o.u32(m.price).u32(m.fromId);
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

  /** 1556 keeps a mail, 1557 lets it go: 1551 with its state. */
  static void keepMail(GameServerStub.Connection c, GameServerStub.Role me, int id, boolean keep, byte seq)
      throws IOException {
    Mail m = mail(me, id);
    if (m == null) {
      c.sendError(seq, 1556, "That mail is gone.");
      return;
    }
    m.kept = keep;
    c.send(1551, seq, mailUpdate(m, 1));
  }

  /** 1566: mail id, 0; the attached item's detail (1565). */
  static void attachmentDetail(GameServerStub.Connection c, GameServerStub.Role me, int id, byte seq) {
    Mail m = mail(me, id);
    if (m == null || m.item == null) {
      ItemArea.errorToDialog(c, seq, 1566, "Nothing is attached to this mail.");
      return;
    }
    c.sendLater(1565, seq, ItemArea.detail(m.item));
  }

  /** The money the role holds now, as a stats update (1584: the 4-byte group, attribute 191). */
  static void sendMoney(GameServerStub.Connection c, GameServerStub.Role role, byte seq) throws IOException {
    c.send(1584, seq, new GameServerStub.Out().u8(0).u8(0).u8(0).u8(1).u8(191).u32(role.money).u8(0));
  }

  /** 1552: the money and the item come into the bag; a price is paid to the sender by mail. */
  static void takeAttachment(GameServerStub.Connection c, GameServerStub.Role me, int id, byte seq)
      throws IOException {
    Mail m = mail(me, id);
    if (m == null || m.money == 0 && m.item == null) {
      c.sendError(seq, 1552, "Nothing is attached to this mail.");
      return;
    }
    if (m.item != null && !ItemArea.fits(me, m.item.t.id, m.item.count)) {
      c.sendError(seq, 1552, "Your bag is full.");
      return;
    }
    if (m.price > me.money + m.money) {
      c.sendError(seq, 1552, "The item costs " + m.price + " money.");
      return;
    }
    me.money += m.money - m.price;
    GameServerStub.Role sender = c.roleById(m.fromId);
    if (m.price > 0 && sender != null) {
      deliver(me, me.name, sender, "Paid: " + m.title, m.item.t.name, m.price);
    }
    if (m.item != null) {
      ItemArea.give(c, me, m.item.t.id, m.item.count);
    }
    m.money = 0;
    m.price = 0;
    m.item = null;
    c.send(1551, seq, mailUpdate(m, 1 | 4));
    sendMoney(c, me, seq);
  }

  /** 1553 one mail, 1554 all read mails with nothing attached; 1555 count(1) ids(4) removes them. */
  static void deleteMail(GameServerStub.Connection c, GameServerStub.Role me, int id, boolean allRead, byte seq)
      throws IOException {
    List<Mail> gone = new ArrayList<Mail>();
    for (Mail m : mailbox(me)) {
      if (allRead ? m.read && m.money == 0 && m.item == null : m.id == id) {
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
  static Mail deliver(GameServerStub.Role from, String fromName, GameServerStub.Role to, String title, String text,
      int money) throws IOException {
    return deliver(from, fromName, to, title, text, money, null, 0);
  }

  static Mail deliver(GameServerStub.Role from, String fromName, GameServerStub.Role to, String title, String text,
      int money, ItemArea.Item item, int price) throws IOException {
    Mail m = new Mail();
    m.item = item;
    m.price = price;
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
    return m;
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
    int bag = -1, slot = -1, template = 0, count = 0;
    if ((flags & 2) != 0) {                  // bag, slot, uid (the template id), count, grid type
      bag = r.u8();
      slot = r.u8();
      template = r.u32();
      count = r.u8();
      r.u8();
    }
    int price = (flags & 4) != 0 ? r.u32() : 0;
    ItemArea.Item item = bag < 0 ? null : ItemArea.find(me, bag, slot);
    GameServerStub.Role to = c.findRole(name);
    if (to == null) {
      c.sendError(seq, 1558, "No player is named " + name + ".");
    } else if (to == me) {
      c.sendError(seq, 1558, "You cannot mail yourself.");
    } else if (mailbox(to).size() >= MAILBOX_SIZE) {
      c.sendError(seq, 1558, name + "'s mailbox is full.");
    } else if (bag >= 0 && (item == null || item.t.id != template || count < 1 || item.count < count)) {
      c.sendError(seq, 1558, "That item is not in your bag.");
    } else if (item != null && (item.bound || (item.t.flags & ItemArea.TRADEABLE) == 0)) {
      c.sendError(seq, 1558, item.t.name + " can't be given away.");
    } else if (price > 0 && item == null) {
      c.sendError(seq, 1558, "A price needs an item to sell.");
    } else if (money < 0 || money > me.money) {
      c.sendError(seq, 1558, "You don't have that much money.");
    } else {
      if (money > 0) {
        me.money -= money;
        sendMoney(c, me, seq);
      }
      ItemArea.Item sent = null;
      if (item != null) {
        sent = new ItemArea.Item(item.t, count);
        ItemArea.takeAt(c, me, bag, slot, count);
      }
      deliver(me, me.name, to, title, text, money, sent, price);
      GameServerStub.log(c.number, "   mail from " + me.name + " to " + name + " (" + money + " money"
          + (sent == null ? "" : ", " + count + " " + sent.t.name) + ")");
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
    deliver(me, me.name, sender, "Returned: " + m.title, m.text, m.money, m.item, 0);
  }

  // --- team -------------------------------------------------------------------------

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
    int start = r.pos;
    int key = r.u16();
    byte[] data = r.field();
    int choice = r.u8();
    if (key != 1530 && key != 1800 || data.length != 4) {
      r.pos = start;                         // another part's question: left for it to read
      return false;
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
      joinGuild(c, me, guildOf.get(from.id), null, seq);
    }
    return true;
  }

  /**
   * A team member (1531/1532): id, name, flags, type, look, kind, stance, icon (Actor.readUpdate
   * 2, as the role summary gives them; the flags are the hero's on the map, which the client
   * applies to its actor), level, max hp, armour (32), hp, max hp.
   */
  static void member(GameServerStub.Out o, GameServerStub.Role role) {
    o.u32(role.id).str(role.name).u8(WorldArea.PLAYER).u8(role.faction).u8(role.sex).u8(0).u8(Math.max(1, role.faction)).u8(0);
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

  // --- guild ------------------------------------------------------------------------

  /** Guild ranks (PlayerState.rankNames): 1 member ... 6 leader. */
  static final int MEMBER = 1, LEADER = 6;
  static final String[] RANK_NAMES = {"", "Member", "Elite", "Guardian", "Elder", "Deputy", "Leader"};
  static final int CREATE_COST = 50, SALARY = 2, FEE = 5;
  /** The guild level from which the leader sets the salaries (1820) and hands leadership over (1885). */
  static final int GREAT_LEVEL = 6;

  /** A rank's name: in a member's guild state (1795) and in the rank list of 1642. */
  static String rankName(int rank) {
    return RANK_NAMES[rank];
  }

  static final class Guild {
    int id, level = 1;
    String name, notice = "", declaration = "";
    long funds;
    GameServerStub.Role leader;
    final Map<Integer, Integer> ranks = new HashMap<Integer, Integer>();   // role id -> rank
    final List<Integer> applicants = new ArrayList<Integer>();
    final List<Integer> paid = new ArrayList<Integer>();                    // salary taken this week
    final Map<Integer, Long> given = new HashMap<Integer, Long>();          // role id -> contribution
    final int[] salary = new int[LEADER];                                   // per rank, at rank - 1
    {
      for (int rank = MEMBER; rank <= LEADER; rank++) {
        salary[rank - 1] = SALARY * rank;
      }
    }
    Guild warDeclaredBy, atWarWith;
    boolean disbanding;

    int cap() {
      return 5 + 5 * level;
    }
  }

  static final List<Guild> guilds = new ArrayList<Guild>();
  static final Map<Integer, Guild> guildOf = new HashMap<Integer, Guild>();
  static int nextGuildId = 1;

  static Guild guild(int id) {
    for (Guild g : guilds) {
      if (g.id == id) {
        return g;
      }
    }
    return null;
  }

  /** PlayerState section 1: id, name, level, 0, members(2), member cap(2). */
  static void guildBase(GameServerStub.Out o, Guild g) {
    o.u32(g.id).str(g.name).u8(g.level).u8(0).u16(g.ranks.size()).u16(g.cap());
  }

  /**
   * 1795 (readFlagged 19, 4, 2048): 1, section 1, the role's rank and its name (2), notice (16),
   * 4 bytes and the leader's name (4), funds (2048); or 0: no guild.
   */
  static GameServerStub.Out guildInfo(GameServerStub.Role role) {
    Guild g = guildOf.get(role.id);
    GameServerStub.Out o = new GameServerStub.Out();
    if (g == null) {
      return o.u8(0);
    }
    int rank = g.ranks.get(role.id);
    o.u8(1);
    guildBase(o, g);
    o.u8(rank).str(rankName(rank)).str2(g.notice);
    o.u32(0).str(g.leader.name).u64(g.funds);
    return o;
  }

  /**
   * Sends every online member (and the role that left) its guild state again, but the leader who
   * just took an applicant in (skip): its 1799 already dropped the row, and a 1795 would clear its
   * open applicant list.
   */
  static void refresh(Guild g, GameServerStub.Role also, GameServerStub.Role skip) throws IOException {
    List<GameServerStub.Role> roles = new ArrayList<GameServerStub.Role>();
    for (GameServerStub.Role role : allRoles()) {
      if (g.ranks.containsKey(role.id)) {
        roles.add(role);
      }
    }
    if (also != null) {
      roles.add(also);
    }
    for (GameServerStub.Role role : roles) {
      GameServerStub.Connection to = connectionOf(role);
      if (to != null && role != skip) {
        to.send(1795, (byte) 0, guildInfo(role));
      }
    }
  }

  /** 1794: role id(4), name: a new guild led by the role; the founding money becomes its funds. */
  static void createGuild(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.skip(4);
    String name = GameServerStub.text(r.field()).trim();
    boolean taken = false;
    for (Guild g : guilds) {
      taken |= g.name.equals(name);
    }
    if (guildOf.get(me.id) != null) {
      c.sendError(seq, 1794, "You are in a guild already.");
    } else if (name.length() == 0 || taken) {
      c.sendError(seq, 1794, name.length() == 0 ? "Name the guild." : "The name " + name + " is taken.");
    } else if (me.money < CREATE_COST) {
      c.sendError(seq, 1794, "Founding a guild costs " + CREATE_COST + " money.");
    } else {
      Guild g = new Guild();
      g.id = nextGuildId++;
      g.name = name;
      g.leader = me;
      g.funds = CREATE_COST;
      g.ranks.put(me.id, LEADER);
      guilds.add(g);
      guildOf.put(me.id, g);
      for (Guild other : guilds) {
        other.applicants.remove(Integer.valueOf(me.id));
      }
      me.money -= CREATE_COST;
      sendMoney(c, me, seq);
      c.send(1795, seq, guildInfo(me));
      GameServerStub.log(c.number, "   " + me.name + " founds the guild " + name);
    }
  }

  /** 1801: role id(4), 3 bytes, page(2), rows(1) -> 1802: 0, 0, no key, page, total(4), guilds. */
  static void guildList(GameServerStub.Connection c, GameServerStub.Reader r, byte seq) throws IOException {
    r.skip(7);
    int page = Math.max(1, r.u16());
    int rows = Math.max(1, r.u8());
    int from = Math.min(guilds.size(), (page - 1) * rows);
    int to = Math.min(guilds.size(), from + rows);
    GameServerStub.Out o = new GameServerStub.Out().u8(0).u8(0).u8(0).u16(page).u32(guilds.size()).u8(to - from);
    for (Guild g : guilds.subList(from, to)) {
      guildBase(o, g);
    }
    c.send(1802, seq, o);
  }

  /** 1803 -> 1804 (sections 1, 4, 8): the guild, its leader, its declaration. */
  static void viewGuild(GameServerStub.Connection c, int id, byte seq) throws IOException {
    Guild g = guild(id);
    if (g == null) {
      c.sendError(seq, 1803, "That guild is gone.");
      return;
    }
    GameServerStub.Out o = new GameServerStub.Out();
    guildBase(o, g);
    c.send(1804, seq, o.u32(0).str(g.leader.name).str2(g.declaration));
  }

  /** 1796: the role asks to join; the leader sees it among the applicants (1797). */
  static void apply(GameServerStub.Connection c, GameServerStub.Role me, int id, byte seq) throws IOException {
    Guild g = guild(id);
    if (g == null) {
      c.sendError(seq, 1796, "That guild is gone.");
    } else if (guildOf.get(me.id) != null) {
      c.sendError(seq, 1796, "You are in a guild already.");
    } else {
      if (!g.applicants.contains(me.id)) {
        g.applicants.add(me.id);
      }
      c.sendError(seq, 0, "You asked to join " + g.name + ".");
    }
  }

  static void joinGuild(GameServerStub.Connection c, GameServerStub.Role me, Guild g, GameServerStub.Role leader, byte seq)
      throws IOException {
    if (g == null || guildOf.get(me.id) != null || g.ranks.size() >= g.cap()) {
      c.sendError(seq, 1800, g == null ? "That guild is gone." : "You can't join " + g.name + ".");
      return;
    }
    for (Guild other : guilds) {
      other.applicants.remove(Integer.valueOf(me.id));
    }
    g.ranks.put(me.id, MEMBER);
    guildOf.put(me.id, g);
    refresh(g, null, leader);
  }

  /** 1800: invites the role into the sender's guild (answered 1529 with key 1800). */
  static void guildInvite(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Role other, byte seq)
      throws IOException {
    Guild g = guildOf.get(me.id);
    GameServerStub.Connection to = connectionOf(other);
    if (g == null) {
      c.sendError(seq, 1800, "You are not in a guild.");
    } else if (to == null) {
      c.sendError(seq, 1800, "That player is not online.");
    } else if (guildOf.get(other.id) != null) {
      c.sendError(seq, 1800, other.name + " is in a guild already.");
    } else {
      ask(to, 1800, me.id, me.name + " invites you into the guild " + g.name + ".");
    }
  }

  /** 1798: role id(4), 1 take / 2 refuse an applicant (the leader); 1799 drops the row. */
  static void answerApplicant(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    Guild g = leaderOf(c, me, seq);
    int id = r.u32();
    boolean take = r.u8() == 1;
    if (g == null || !g.applicants.remove(Integer.valueOf(id))) {
      return;
    }
    c.send(1799, seq, new GameServerStub.Out().u32(id));
    if (take) {
      joinGuild(c, c.roleById(id), g, me, seq);
    }
  }

  /** The sender's guild when the sender leads it; else a tip and null. */
  static Guild leaderOf(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    Guild g = guildOf.get(me.id);
    if (g == null || g.leader != me) {
      c.sendError(seq, 1817, g == null ? "You are not in a guild." : "Only the guild leader can do that.");
      return null;
    }
    return g;
  }

  /** 1797 -> 1812: page, total(2), applicants (section 0x40): id, name, level, job. */
  static void applicants(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    Guild g = guildOf.get(me.id);
    int page = r.u16();
    List<Integer> ids = g == null ? new ArrayList<Integer>() : g.applicants;
    GameServerStub.Out o = new GameServerStub.Out().u16(page).u16(ids.size()).u8(ids.size());
    for (int id : ids) {
      o.u32(id).str(c.roleById(id).name).u8(1).u8(0);
    }
    c.send(1812, seq, o);
  }

  /**
   * 1810 -> 1811: page, total(4), members (section 0x20): id, name, level, 0, job, rank, "", 0, online;
   * 1924 (last week) and 1925 (this week) -> 1926 (section 0x1000): each member also with last
   * week's and this week's contribution (4 each; the stand-in keeps no weeks: all is this week's).
   */
  static void members(GameServerStub.Connection c, GameServerStub.Role me, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    Guild g = guildOf.get(me.id);
    int page = r.u16();
    GameServerStub.Out o = new GameServerStub.Out().u16(page).u32(g == null ? 0 : g.ranks.size());
    o.u8(g == null ? 0 : g.ranks.size());
    if (g != null) {
      for (Map.Entry<Integer, Integer> m : g.ranks.entrySet()) {
        GameServerStub.Role role = c.roleById(m.getKey());
        o.u32(role.id).str(role.name).u8(1).u8(0).u8(0).u8(m.getValue()).str("").u8(0).u8(online(role) ? 1 : 0);
        if (id != 1810) {
          o.u32(0).u32(g.given.containsKey(role.id) ? g.given.get(role.id).intValue() : 0);
        }
      }
    }
    c.send(id == 1810 ? 1811 : 1926, seq, o);
  }

  /** 1813 notice / 1815 declaration: text (2-byte length) -> 1814 (section 0x10) / 1816 (0x08). */
  static void guildText(GameServerStub.Connection c, GameServerStub.Role me, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    Guild g = leaderOf(c, me, seq);
    if (g == null) {
      return;
    }
    String text = GameServerStub.text(r.bytes(r.u16()));
    if (id == 1813) {
      g.notice = text;
    } else {
      g.declaration = text;
    }
    for (int member : g.ranks.keySet()) {
      GameServerStub.Connection to = connectionOf(c.roleById(member));
      if (to != null) {
        to.send(id + 1, to == c ? seq : 0, new GameServerStub.Out().str2(text));
      }
    }
  }

  /**
   * 1818: role id(4), page(2), rows(1) -> 1819: the warehouse: flags(8), the five point counts(8)
   * (help given, material points: none here), page, total(2), no goods.
   */
  static void warehouse(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    if (guildOf.get(me.id) == null) {
      c.sendError(seq, 1818, "You are not in a guild.");
      return;
    }
    GameServerStub.Out o = new GameServerStub.Out().u64(0).u64(0).u64(0).u64(0).u64(0).u64(0);
    c.send(1819, seq, o.u16(1).u16(0).u8(0));
  }

  /** 1862 -> 1821 (section 0x80): per rank this week's and next week's salary. */
  static void salaries(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    Guild g = guildOf.get(me.id);
    if (g == null) {
      return;
    }
    GameServerStub.Out o = new GameServerStub.Out().u8(LEADER);
    for (int rank = 1; rank <= LEADER; rank++) {
      o.u8(rank).u16(g.salary[rank - 1]).u16(g.salary[rank - 1]);
    }
    c.send(1821, seq, o);
  }

  /** 1820: count, then rank(1) and salary(2) each: at a great level the leader sets them; 1821. */
  static void setSalaries(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    Guild g = leaderOf(c, me, seq);
    if (g == null) {
      return;
    }
    if (g.level < GREAT_LEVEL) {
      c.sendError(seq, 1820, "Salaries are set from guild level " + GREAT_LEVEL + ".");
      return;
    }
    for (int n = r.u8(); n > 0; n--) {
      int rank = r.u8();
      int pay = r.u16();
      if (rank >= MEMBER && rank <= LEADER) {
        g.salary[rank - 1] = pay;
      }
    }
    salaries(c, me, seq);
  }

  /** 1861 (on opening the guild) -> 1825: the weekly fee, by the guild's level. */
  static void fee(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    Guild g = guildOf.get(me.id);
    if (g != null) {
      c.send(1825, seq, new GameServerStub.Out().u32(FEE * g.level));
    }
  }

  /** 1824 (NPC id): the week's salary from the guild's funds; 1795 the funds left. */
  static void claimSalary(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    Guild g = guildOf.get(me.id);
    int pay = g == null ? 0 : g.salary[g.ranks.get(me.id) - 1];
    if (g == null) {
      c.sendError(seq, 1824, "You are not in a guild.");
    } else if (g.paid.contains(me.id)) {
      c.sendError(seq, 1824, "You have had this week's salary.");
    } else if (g.funds < pay) {
      c.sendError(seq, 1824, "The guild's funds can't pay the salary.");
    } else {
      g.paid.add(me.id);
      g.funds -= pay;
      me.money += pay;
      sendMoney(c, me, seq);
      c.send(1795, seq, guildInfo(me));
    }
  }

  /** 1805: role id(4), 1 up / 2 down: the leader moves a member a rank (below the leader's); 1806. */
  static void rankMember(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    Guild g = leaderOf(c, me, seq);
    int id = r.u32();
    boolean up = r.u8() == 1;
    if (g == null) {
      return;
    }
    Integer rank = g.ranks.get(id);
    int to = rank == null ? 0 : up ? rank + 1 : rank - 1;
    if (rank == null || rank == LEADER || to < MEMBER || to >= LEADER) {
      c.sendError(seq, 1805, rank == null || rank == LEADER ? "No such member to move." : "No rank " + (up ? "above." : "below."));
      return;
    }
    g.ranks.put(id, to);
    c.send(1806, seq, new GameServerStub.Out().u32(id).u8(to));
    GameServerStub.Connection them = connectionOf(c.roleById(id));
    if (them != null) {
      them.send(1795, (byte) 0, guildInfo(c.roleById(id)));
    }
  }

  /** 1808: role id(4): the leader expels a member; 1809 drops the row, the member is told. */
  static void expel(GameServerStub.Connection c, GameServerStub.Role me, int id, byte seq) throws IOException {
    Guild g = leaderOf(c, me, seq);
    if (g == null) {
      return;
    }
    if (id == me.id || !g.ranks.containsKey(id)) {
      c.sendError(seq, 1808, "No such member to expel.");
      return;
    }
    g.ranks.remove(id);
    guildOf.remove(id);
    c.send(1809, seq, new GameServerStub.Out().u32(id));
    GameServerStub.Connection to = connectionOf(c.roleById(id));
    if (to != null) {
      to.send(1795, (byte) 0, new GameServerStub.Out().u8(0));
      to.sendError((byte) 0, 0, "You were expelled from " + g.name + ".");
    }
  }

  /** 1885: role id(4): at a great level the leader hands leadership to a member, and steps down a rank. */
  static void handOver(GameServerStub.Connection c, GameServerStub.Role me, int id, byte seq) throws IOException {
    Guild g = leaderOf(c, me, seq);
    if (g == null) {
      return;
    }
    if (id == me.id || !g.ranks.containsKey(id)) {
      c.sendError(seq, 1885, "No such member to lead.");
    } else if (g.level < GREAT_LEVEL) {
      c.sendError(seq, 1885, "Leadership is handed over from guild level " + GREAT_LEVEL + ".");
    } else {
      g.leader = c.roleById(id);
      g.ranks.put(id, LEADER);
      g.ranks.put(me.id, LEADER - 1);
      refresh(g, null, null);
      c.sendError(seq, 0, g.leader.name + " leads " + g.name + " now.");
    }
  }

  /** 1829: NPC id(4), amount(4): money to the guild's funds and the giver's contribution. */
  static void donateMoney(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.skip(4);
    long amount = r.u32() & 0xFFFFFFFFL;
    Guild g = guildOf.get(me.id);
    if (g == null) {
      c.sendError(seq, 1829, "You are not in a guild.");
    } else if (amount <= 0 || amount > me.money) {
      c.sendError(seq, 1829, "You don't have " + amount + " money.");
    } else {
      me.money -= amount;
      sendMoney(c, me, seq);
      donated(c, g, me, amount, amount + " money", seq);
    }
  }

  /** 1830: NPC id(4), bag, grid type, slot, uid(4), count(2): items from the bag, worth their price. */
  static void donateItem(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.skip(4);
    int bag = r.u8();
    r.u8();
    int slot = r.u8();
    int uid = r.u32();
    int n = r.u16();
    Guild g = guildOf.get(me.id);
    ItemArea.Item it = ItemArea.find(me, bag, slot);
    if (g == null) {
      c.sendError(seq, 1830, "You are not in a guild.");
    } else if (it == null || it.t.id != uid || n <= 0 || n > it.count) {
      c.sendError(seq, 1830, "There is no such item to give.");
    } else {
      String what = it.t.name + "*" + n;
      long worth = (long) it.t.price * n;
      ItemArea.takeAt(c, me, bag, slot, n);
      donated(c, g, me, worth, what, seq);
    }
  }

  /** The gift's worth goes to the guild's funds and the giver's contribution; every member sees the funds. */
  static void donated(GameServerStub.Connection c, Guild g, GameServerStub.Role me, long worth, String what, byte seq)
      throws IOException {
    g.funds += worth;
    g.given.put(me.id, (g.given.containsKey(me.id) ? g.given.get(me.id) : 0) + worth);
    refresh(g, null, null);
    c.sendError(seq, 0, "You gave " + what + " to " + g.name + ".");
  }

  /**
   * 1858 -> 1859 (PlayerState.readHeader): level, cap(2), 0 (public), 0, next cap(2), 0(8),
   * 0(8), what the next level needs (section 0x200): funds as id, name, quality, icon, need, have.
   */
  static void upgradeInfo(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    Guild g = guildOf.get(me.id);
    if (g == null) {
      c.sendError(seq, 1858, "You are not in a guild.");
      return;
    }
    GameServerStub.Out o = new GameServerStub.Out().u8(g.level).u16(g.cap()).u8(0).u8(0).u16(g.cap() + 5);
    o.u64(0).u64(0).u8(1).u32(1).str("Guild funds").u8(1).u16(0).u32(upgradeCost(g)).u32(g.funds);
    c.send(1859, seq, o);
  }

  static int upgradeCost(Guild g) {
    return 10 * g.level;
  }

  /** 1817: the leader raises the guild a level with its funds. */
  static void upgrade(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    Guild g = leaderOf(c, me, seq);
    if (g == null) {
      return;
    }
    if (g.funds < upgradeCost(g)) {
      c.sendError(seq, 1817, "The guild needs " + upgradeCost(g) + " funds.");
      return;
    }
    g.funds -= upgradeCost(g);
    g.level++;
    refresh(g, null, null);
  }

  /** 1826: NPC id(4), guild id(4), slogan: the sender's guild declares war; its leader answers (1828). */
  static void declareWar(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    Guild g = leaderOf(c, me, seq);
    r.skip(4);
    Guild foe = guild(r.u32());
    if (g == null) {
      return;
    }
    if (foe == null || foe == g) {
      c.sendError(seq, 1826, "No such guild to fight.");
      return;
    }
    foe.warDeclaredBy = g;
    c.sendError(seq, 0, "War declared on " + foe.name + ".");
    GameServerStub.Connection to = connectionOf(foe.leader);
    if (to != null) {
      to.sendError((byte) 0, 0, g.name + " declares war on your guild.");
    }
  }

  /** 1828: the leader takes up the war declared on the guild; the declaring guild's leader is told. */
  static void approveWar(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    Guild g = leaderOf(c, me, seq);
    if (g == null) {
      return;
    }
    if (g.warDeclaredBy == null || !guilds.contains(g.warDeclaredBy)) {
      c.sendError(seq, 1828, "No guild has declared war on yours.");
      return;
    }
    g.atWarWith = g.warDeclaredBy;
    g.atWarWith.atWarWith = g;
    g.warDeclaredBy = null;
    c.sendError(seq, 0, "War with " + g.atWarWith.name + " begins.");
    GameServerStub.Connection to = connectionOf(g.atWarWith.leader);
    if (to != null) {
      to.sendError((byte) 0, 0, "War with " + g.name + " begins.");
    }
  }

  /** 1833 the leader sets the guild to break up when the leader leaves; 1835 takes it back. */
  static void disband(GameServerStub.Connection c, GameServerStub.Role me, boolean on, byte seq) throws IOException {
    Guild g = leaderOf(c, me, seq);
    if (g != null) {
      g.disbanding = on;
      c.sendError(seq, 0, on ? g.name + " will break up when you leave it." : g.name + " stays together.");
    }
  }

  /** 1807: the role leaves its guild; a leader leaves only a guild set to break up (or alone). */
  static void quitGuild(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    Guild g = guildOf.get(me.id);
    if (g == null) {
      c.sendError(seq, 1807, "You are not in a guild.");
    } else if (g.leader == me && !g.disbanding && g.ranks.size() > 1) {
      c.sendError(seq, 1807, "Disband the guild first.");
    } else if (g.leader == me) {
      guilds.remove(g);
      List<Integer> members = new ArrayList<Integer>(g.ranks.keySet());
      for (int id : members) {
        guildOf.remove(id);
      }
      for (int id : members) {
        GameServerStub.Connection to = connectionOf(c.roleById(id));
        if (to != null) {
          to.send(1795, to == c ? seq : 0, new GameServerStub.Out().u8(0));
        }
      }
    } else {
      g.ranks.remove(me.id);
      guildOf.remove(me.id);
      refresh(g, me, null);
    }
  }

  // --- ranking -----------------------------------------------------------------------

  static final String[] RANKINGS = {"Wealth", "Friends"};

  // The rankings in the function menu (right soft key; SystemArea's tree): commands 308 (roles),
  // 309 (guilds) and 312 (pets), each with its ranking's id.
  static {
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1601, 1000, "Rankings", 5, 0, new byte[0]));
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1602, 1601, "Wealth", 1, 308, new GameServerStub.Out().u32(1).toArray()));
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1603, 1601, "Guilds", 2, 309, new GameServerStub.Out().u32(1).toArray()));
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1604, 1601, "Pets", 3, 312, new GameServerStub.Out().u32(1).toArray()));
  }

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

  /**
   * 1871 ranking(1) page(2) rows(1) -> 1872 (readRecordList type 2): the guilds by level, then
   * funds: id name level camp members(2) cap(2) funds(8).
   */
  static void guildRanking(GameServerStub.Connection c, GameServerStub.Reader r, byte seq) throws IOException {
    int ranking = r.u8();
    int page = Math.max(1, r.u16());
    int rows = Math.max(1, r.u8());
    List<Guild> all = new ArrayList<Guild>(guilds);
    all.sort((a, b) -> a.level != b.level ? b.level - a.level : Long.compare(b.funds, a.funds));
    GameServerStub.Out o = new GameServerStub.Out().u8(ranking).str("Guild ranking").str("Funds").str("");
    o.u8(0).u16(page).u32(all.size());
    int from = Math.min(all.size(), (page - 1) * rows);
    int to = Math.min(all.size(), from + rows);
    o.u8(to - from);
    for (Guild g : all.subList(from, to)) {
      o.u32(g.id).str(g.name).u8(g.level).u8(g.leader.faction).u16(g.ranks.size()).u16(g.cap()).u64(g.funds);
    }
    c.send(1872, seq, o);
  }

  // --- other players ----------------------------------------------------------------

  /**
   * Loading request 1641 -> 1642, six code/name lists (MenuScreen.getText), one entry for each
   * code the stand-in sends: 1 the professions (the profile's profession byte: 0 and 1, as a role
   * is created); 2 the factions of 1614 (1, 2: the profile, 1758's stat 38, a chat line's flags),
   * "name|description"; 5 the guild ranks (MEMBER to LEADER); 6 the mount types (every mount's
   * header slot is 0). 3 and 4 stay empty: no code goes out for them (HeroUnit.officialRank is
   * never set).
   */
  static void optionLists(GameServerStub.Connection c, byte seq) throws IOException {
    GameServerStub.Out o = new GameServerStub.Out().u8(2).u8(0).str("Swordsman").u8(1).str("Warlock");
    o.u8(2).u8(1).str("Dawn|Dawn camp").u8(2).str("Dusk|Dusk camp").u8(0).u8(0);
    o.u8(LEADER);
    for (int rank = MEMBER; rank <= LEADER; rank++) {
      o.u8(rank).str(rankName(rank));
    }
    c.send(1642, seq, o.u8(1).u8(0).str("Horse"));
  }

  /**
   * 1757 -> 1758: role id, stats (groups of 1, 2, 3, 4, 8-byte values: faction, stance, level,
   * rebirth count, max hp;
   * the client reads stat 40 as the actor's stance, the sex code 1614's first byte gave: 1 male),
   * what the hero wears (ItemArea.worn), no mount, the guild (1, id, name, no skills) or 0, no status.
   */
  static void inspect(GameServerStub.Connection c, GameServerStub.Role other, byte seq) throws IOException {
    if (other == null) {
      c.sendError(seq, 1757, "No such player.");
      return;
    }
    CharacterArea.Hero h = CharacterArea.hero(other);
    GameServerStub.Out o = new GameServerStub.Out().u32(other.id).u8(4).u8(38).u8(other.faction).u8(40).u8(Math.max(1, other.faction));
    o.u8(32).u8(h.level).u8(33).u8(h.rebirths);
    o.u8(0).u8(0).u8(1).u8(10).u32(100).u8(0);
    ItemArea.worn(o, other).u8(0);
    Guild g = guildOf.get(other.id);
    if (g != null) {
      o.u8(1).u32(g.id).str(g.name).u8(0);
    } else {
      o.u8(0);
    }
    c.send(1758, seq, o.u8(0));
  }

  // --- chat --------------------------------------------------------------------------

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
        case GUILD: hears = guildOf.get(me.id) != null && guildOf.get(me.id) == guildOf.get(role.id); break;
        case TEAM: hears = teams.get(me.id) != null && teams.get(me.id) == teams.get(role.id); break;
        default: hears = true;
      }
      if (hears && !blocked(role, me) && (kind == WHISPER || !muted(role, kind))) {
        hearers.add(other);
      }
    }
    if (kind == GUILD && guildOf.get(me.id) == null) {
      c.sendError(seq, 1201, "You are not in a guild.");
      return;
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

  /**
   * 1673 (an item link's uid, the item's template id) -> 1565: the item's detail as a bag shows
   * it (ItemArea.detail).
   */
  static void itemLink(GameServerStub.Connection c, int uid, byte seq) throws IOException {
    ItemArea.Template t = ItemArea.template(uid);
    if (t == null) {
      c.sendError(seq, 1673, "That item is unknown.");
    } else {
      c.send(1565, seq, ItemArea.detail(new ItemArea.Item(t, 1)));
    }
  }

  /** The chat settings: the channels a role hears, kept among its settings (1857) as 20 + kind. */
  static final int CHAT_SETTINGS = 2;
  static final int[] CHANNELS = {WORLD, AREA, CAMP, GUILD, TEAM};
  static final String[] CHANNEL_NAMES = {"World channel", "Area channel", "Camp channel", "Guild channel", "Team channel"};

  static boolean muted(GameServerStub.Role role, int kind) {
    return SystemArea.setting(SystemArea.desk(role), 20 + kind) != 0;
  }

  /**
   * 1886 group 2 (the chat screen's "chat settings") -> 1887 in SystemArea's layout: group,
   * title, count, 16 spare bytes, then per channel label, flags 0, type 20 + kind, value (0
   * shown, 1 hidden) and the two choices. Saving goes through 1857 (SystemArea).
   */
  static boolean chatSettings(GameServerStub.Connection c, GameServerStub.Role me, GameServerStub.Reader r, byte seq)
      throws IOException {
    int start = r.pos;
    if (r.u16() != CHAT_SETTINGS) {
      r.pos = start;                         // the other option groups are SystemArea's
      return false;
    }
    GameServerStub.Out o = new GameServerStub.Out().u16(CHAT_SETTINGS).str("Chat settings").u8(CHANNELS.length);
    o.raw(new byte[16]);
    for (int i = 0; i < CHANNELS.length; i++) {
      o.str(CHANNEL_NAMES[i]).u8(0).u8(20 + CHANNELS[i]).u8(muted(me, CHANNELS[i]) ? 1 : 0);
      o.u8(2).u8(0).str("Shown").u8(1).str("Hidden");
    }
    c.send(1887, seq, o);
    return true;
  }

  /** 1302 with one line: sender id(4), name, flags(1: the sender's faction), kind(1), text length(2), text. */
  static GameServerStub.Out line(GameServerStub.Role from, int kind, byte[] text) {
    GameServerStub.Out o = new GameServerStub.Out().u8(1).u32(from.id).str(from.name).u8(from.faction).u8(kind);
    return o.u16(text.length).raw(text);
  }

  static boolean blocked(GameServerStub.Role hearer, GameServerStub.Role speaker) {
    List<Integer> list = blacklist.get(hearer.id);
    return list != null && list.contains(speaker.id);
  }

  // --- friends and blacklist ---------------------------------------------------------

  /** The roles that struck each role down (the enemies tab), once for each time (WorldArea.strikeHero). */
  static final Map<Integer, List<Integer>> enemies = new HashMap<Integer, List<Integer>>();

  static List<Integer> enemiesOf(GameServerStub.Role role) {
    List<Integer> list = enemies.get(role.id);
    if (list == null) {
      list = new ArrayList<Integer>();
      enemies.put(role.id, list);
    }
    return list;
  }

  /**
   * 1935 -> 1936: no newest enemy (0), count(2), then per enemy the list entry and the times it
   * was beaten and beat the role (Record kind 3: 4 + 4 bytes).
   */
  static void enemies(GameServerStub.Connection c, GameServerStub.Role me, byte seq) throws IOException {
    List<Integer> ids = enemiesOf(me);
    Set<Integer> each = new LinkedHashSet<Integer>(ids);
    GameServerStub.Out o = new GameServerStub.Out().u8(0).u16(each.size());
    for (int id : each) {
      entry(o, c.roleById(id));
      o.u32(0).u32(Collections.frequency(ids, id));
    }
    c.send(1936, seq, o);
  }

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
    o.u32(role.id).str(role.name).u8(CharacterArea.hero(role).level).u8(role.sex).u8(0).u8(online(role) ? 1 : 0);
  }
}
