/*
 * Stand-in for the game's login and game server, which can't be had. It speaks the client's
 * socket framing (unnamed.PacketConnection, unnamed.PacketHandler) well enough for the client's
 * own code to run: handshake, register and log in, server list, role list, create, delete and
 * select a role, change role and back to the server list, the loading requests of screen 15,
 * entering one placeholder map (blank art) and walking on it. Every reply is built from the
 * small state kept here (accounts, roles, positions); nothing is stored between runs. The
 * requests of the game's other parts are answered by the *Area classes beside this file, each
 * from its own state, before the way-in requests below.
 *
 * Start: java -cp target/classes server.GameServerStub [port]   (port 8014 by default)
 * It listens on 127.0.0.1 only. The client reaches it through its relay list, /host.txt
 * (127.0.0.1:8014): on each connection it first sends a 32-byte relay prefix naming the real
 * address, which is skipped and answered "PX" 00 as a relay would. Without the proxy (network
 * type CMNET or UNINET) it comes straight to the server address /server.txt names
 * (127.0.0.1:8014), with no prefix. The login connection and the game connection (to the
 * address this stand-in gives in its server list) both end up here.
 *
 * Wire (all big-endian): client packets are len(2) flags(1) id(2) seq(1) [00] body, the header
 * being 7 bytes for ids >= 1105 (but 1605) and for 1005, 1011, 1015, 1017, 1019-1025, else 6.
 * Replies are len(2) flags(1)=01 id(2) seq(1, the request's) body. Strings are a length byte,
 * then UTF-16BE with a leading FE FF.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

public final class GameServerStub {

  static final String HOST = "127.0.0.1";
  static int port = 8014;

  // The one placeholder map every role stands on, and the resource ids it is served under.
  // The kind of a resource is id >>> 28: 0 image bank, 2 dependency list (tile map id + 1 << 28).
  static final int MAP_ID = 1;
  static final String MAP_NAME = "Stand-in Plain";
  static final int MAP_COLS = 60, MAP_ROWS = 40, TILE = 16;
  static final int TILE_MAP_ID = 0x10000000 + MAP_ID;
  static final int DEPENDENCY_LIST_ID = TILE_MAP_ID + 0x10000000;
  static final int TILE_BANK_ID = 0x01000000 + MAP_ID;
  static final int SCENE_LIST_ID = 0x40FF0000 + MAP_ID;
  static final int WORLD_TABLE_ID = 0x40000000;
  static final int REGION_ID = 1, WORLD_ID = 1;
  // A short wall across the road west of the start (tiles), for walking around.
  static final int WALL_COL = 26, WALL_TOP = 18, WALL_ROWS = 6;

  static final class Role {
    int id;
    String name;
    String title = "Newcomer";
    int sex, faction, look;
    int x = MAP_COLS * TILE / 2, y = MAP_ROWS * TILE / 2, facing;
    int map = MAP_ID;                         // the map the role stands on (travel: QuestArea)
    long money = 100;
  }

  static final class Account {
    int id;
    String name, password;
    byte[] serverKey;                         // handed out in 1010, shown back in 1101
    final List<Role> roles = new ArrayList<Role>();
  }

  static final class Session {
    Account account;
    Role role;
  }

  static final Object lock = new Object();
  static final Map<String, Account> accounts = new HashMap<String, Account>();
  static final Map<Long, Session> sessions = new HashMap<Long, Session>();
  static final Set<Integer> unknownResources = new HashSet<Integer>();
  static final List<Connection> connections = new ArrayList<Connection>();
  static final java.util.Timer replies = new java.util.Timer("replies", true);
  static final Random random = new Random();
  static int nextAccountId = 1001, nextRoleId = 100001, nextConnection = 1, openConnections;

  public static void main(String[] args) throws IOException {
    if (args.length > 0) {
      port = Integer.parseInt(args[0]);
    }
    ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName(HOST));
    log(0, "game server stand-in listening on " + HOST + ":" + port);
    while (true) {
      final Socket socket = listener.accept();
      final Connection connection = new Connection(socket, nextConnection++);
      new Thread(connection).start();
    }
  }

  /** The open connections whose role is in the world: the other players, for relays. */
  static List<Connection> inWorld() {
    List<Connection> list = new ArrayList<Connection>();
    for (Connection c : connections) {
      if (c.session != null && c.session.role != null) {
        list.add(c);
      }
    }
    return list;
  }

  static void log(int connection, String text) {
    System.out.println("[" + connection + "] " + text);
  }

  static int headerSize(int id) {
    if (id >= 1105 && id != 1605 || id == 1017 || id == 1005 || id == 1011 || id == 1015
        || id >= 1019 && id <= 1025) {
      return 7;
    }
    return 6;
  }

  /** Small writer for reply bodies and resource records. */
  static final class Out {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    Out u8(int v) { bytes.write(v); return this; }
    Out u16(int v) { return u8(v >> 8).u8(v); }
    Out u32(long v) { return u16((int) (v >> 16)).u16((int) v); }
    Out u64(long v) { return u32(v >>> 32).u32(v); }
    Out raw(byte[] b) { bytes.write(b, 0, b.length); return this; }

    /** A length byte, then FE FF and UTF-16BE; null or "" is a single 0. */
    Out str(String s) {
      byte[] b = utf16(s);
      return u8(b.length).raw(b);
    }

    /** The same with a two-byte length (1303 texts). */
    Out str2(String s) {
      byte[] b = utf16(s);
      return u16(b.length).raw(b);
    }

    byte[] toArray() { return bytes.toByteArray(); }
  }

  static byte[] utf16(String s) {
    if (s == null || s.length() == 0) {
      return new byte[0];
    }
    Out o = new Out().u8(0xFE).u8(0xFF);
    for (int i = 0; i < s.length(); i++) {
      o.u16(s.charAt(i));
    }
    return o.toArray();
  }

  /** Reads what the client sent as a string: UTF-16 with a byte order mark, else UTF-8. */
  static String text(byte[] b) {
    try {
      if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
        return new String(b, 2, b.length - 2, "UTF-16BE");
      }
      if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
        return new String(b, 2, b.length - 2, "UTF-16LE");
      }
      return new String(b, "UTF-8");
    } catch (IOException e) {
      return "";
    }
  }

  /** The client's password digest (TextUtil.deriveKey) over the session id, for "continue game". */
  static byte[] deriveKey(String password, long seed) {
    byte[] key = utf16(password);
    for (int i = 0; i < 5; ++i) {
      key[0] = (byte) ((key[0] & 0xFF) + (key[key.length - 1] & 0xFF));
      for (int j = 1; j < key.length; ++j) {
        key[j] = (byte) ((key[j - 1] & 0xFF) + (key[j] & 0xFF));
      }
      for (int k = 0; k < key.length - 1; ++k) {
        key[k] = (byte) ((key[k] & 0xFF) * (key[k + 1] & 0xFF));
      }
      key[key.length - 1] = (byte) ((key[key.length - 1] & 0xFF) * (key[0] & 0xFF));
      for (int l = 0; l < key.length; ++l) {
        key[l] = (byte) ((key[l] & 0xFF) ^ seed >>> (l % 8 << 3));
      }
    }
    return key;
  }

  static long toLong(byte[] b) {
    long v = 0;
    for (int i = 0; i < 8; i++) {
      v = v << 8 | b[i] & 0xFF;
    }
    return v;
  }

  /** One client link: the login connection or a game connection (the client opens both here). */
  static final class Connection implements Runnable {
    final Socket socket;
    final int number;
    DataInputStream in;
    OutputStream out;
    byte[] sessionId;
    Session session;

    Connection(Socket socket, int number) {
      this.socket = socket;
      this.number = number;
    }

    /** The role this link plays in the world, or null before one is chosen. */
    Role role() {
      return session == null ? null : session.role;
    }

    public void run() {
      log(number, "connected from " + socket.getRemoteSocketAddress());
      synchronized (lock) {
        openConnections++;
        connections.add(this);
      }
      try {
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        byte[] head = new byte[5];
        in.readFully(head);
        if (head[0] == 0 && head[1] == 0x26 && head[2] == 1 && head[3] == 3 && (head[4] & 0xFF) == 0x84) {
          // relay prefix: 00 26 01 03 84 00 00 00 | ip[4] | port[2] | 01 01 | 16 x 00
          byte[] rest = new byte[27];
          in.readFully(rest);
          log(number, "relay prefix for " + (rest[3] & 0xFF) + "." + (rest[4] & 0xFF) + "."
              + (rest[5] & 0xFF) + "." + (rest[6] & 0xFF) + ":" + ((rest[7] & 0xFF) << 8 | rest[8] & 0xFF));
          answerRelay();
          in.readFully(head);
        } else if (head[0] == 'P' && head[1] == 'X') {
          // relay prefix by name: "PX" len name[len] port(2); head holds the first two of
          // name + port, so len bytes are left
          in.readFully(new byte[head[2] & 0xFF]);
          answerRelay();
          in.readFully(head);
        }
        while (true) {
          int length = (head[0] & 0xFF) << 8 | head[1] & 0xFF;
          if (length < 6) {
            throw new IOException("bad packet length " + length);
          }
          byte[] packet = new byte[length];
          System.arraycopy(head, 0, packet, 0, 5);
          in.readFully(packet, 5, length - 5);
          handle(packet);
          in.readFully(head);
        }
      } catch (EOFException e) {
        log(number, "closed by client");
      } catch (Exception e) {
        log(number, "closed: " + e);
      }
      synchronized (lock) {
        openConnections--;
        connections.remove(this);
        WorldArea.closed(this);              // the others' maps lose this hero
      }
      try {
        socket.close();
      } catch (IOException e) {
      }
    }

    void answerRelay() throws IOException {
      synchronized (this) {
        out.write(new byte[] {'P', 'X', 0});
        out.flush();
      }
    }

    /** Sends id with the request's sequence number echoed (flags bit 0 set: body at 6). */
    void send(int id, byte seq, Out body) throws IOException {
      byte[] data = body == null ? new byte[0] : body.toArray();
      Out packet = new Out().u16(6 + data.length).u8(1).u16(id).u8(seq).raw(data);
      synchronized (this) {
        out.write(packet.toArray());
        out.flush();
      }
      log(number, "-> " + id + " (" + data.length + " bytes)");
    }

    /** 1303 in kind 2, which addMenuItemFull shows as a dialog panel for 5 s (kind 0 is dropped). */
    /**
     * Sends a reply the client awaits behind its wait dialog (screen 30) a moment later, as over a
     * real link: the client opens that dialog on its next frame, and a reply it reads before then
     * does not close the dialog.
     */
    void sendLater(final int id, final byte seq, final Out body) {
      replies.schedule(new java.util.TimerTask() {
        public void run() {
          synchronized (lock) {
            try {
              send(id, seq, body);
            } catch (IOException e) {
              log(number, "   reply " + id + " not sent: " + e);
            }
          }
        }
      }, 600);
    }

    void sendError(byte seq, int code, String message) throws IOException {
      send(1303, seq, new Out().u8(2).u16(code).str2(message));
    }

    void handle(byte[] p) throws IOException {
      int id = (p[3] & 0xFF) << 8 | p[4] & 0xFF;
      byte seq = p[5];
      Reader r = new Reader(p, headerSize(id));
      if (id != 1510 && id != 1000 && id != 1501) {
        log(number, "<- " + id + " seq " + (seq & 0xFF) + " (" + (p.length - headerSize(id)) + " bytes)");
      }
      synchronized (lock) {
        if (id == 1504) {
          QuestArea.enteredMap(this);        // a map loaded: the quests' and notices' news
        }
        // Each part of the game answers its own jobs' requests first (stubs/server/*Area.java).
        if (AccountArea.handle(this, id, r, seq) || WorldArea.handle(this, id, r, seq)
            || QuestArea.handle(this, id, r, seq) || CharacterArea.handle(this, id, r, seq)
            || ItemArea.handle(this, id, r, seq) || SocialArea.handle(this, id, r, seq)
            || EconomyArea.handle(this, id, r, seq) || SystemArea.handle(this, id, r, seq)) {
          return;
        }
        switch (id) {
          case 1001: handshake(seq); return;
          case 1017: register(r, seq); return;
          case 1005: login(r, seq); return;
          case 1101: enterServer(r, seq); return;
          case 1102: resume(r, seq); return;
          case 1614: createRole(r, seq); return;
          case 1617: deleteRole(r, seq); return;
          case 1607: selectRole(r, seq); return;
          case 1616: changeRole(seq); return;
          case 1011: backToServers(seq); return;
          case 1515: send(1503, seq, mapInfo()); return;
          case 1501: sendResources(r, seq); return;
          case 1504: send(1504, seq, null); return;       // awaited by sequence only
          case 1510: move(r, seq); return;
          case 1000: send(1000, seq, null); return;       // keep-alive with no player
          default:
            if (loadingReply(id, r, seq)) {
              return;
            }
            // Not modelled here. An empty 1000 (which the client ignores) echoes the sequence,
            // so requests the client tracks by sequence alone are answered and the link stays
            // alive; requests awaited under a reply id of their own time out on the client.
            log(number, "   id " + id + " not modelled; acknowledged with an empty 1000");
            send(1000, seq, null);
        }
      }
    }

    // --- the way in -------------------------------------------------------------------------

    void handshake(byte seq) throws IOException {
      newSession();
      send(1001, seq, new Out().raw(sessionId).u64(System.currentTimeMillis()));
    }

    void newSession() {
      sessionId = new byte[8];
      random.nextBytes(sessionId);
      session = new Session();
      sessions.put(toLong(sessionId), session);
    }

    /** 1017: account, password, 0, Channel, SubChannel, 0, then 0 or referrer server + name. */
    void register(Reader r, byte seq) throws IOException {
      String name = text(r.field()).trim();
      String password = text(r.field());
      if (name.length() == 0 || password.length() == 0) {
        sendError(seq, 1, "Account name and password are required.");
      } else if (accounts.containsKey(name)) {
        sendError(seq, 2, "The account name " + name + " is taken.");
      } else {
        Account account = new Account();
        account.id = nextAccountId++;
        account.name = name;
        account.password = password;
        accounts.put(name, account);
        log(number, "   registered account " + name + " (" + account.id + ")");
        loggedIn(account, seq);
      }
    }

    /** 1005: account, then the password digested with the session id (or plain, or + id). */
    void login(Reader r, byte seq) throws IOException {
      String name = text(r.field()).trim();
      byte[] proof = r.field();
      Account account = accounts.get(name);
      if (account == null) {
        sendError(seq, 3, "No account named " + name + ".");
      } else if (!passwordMatches(account.password, proof)) {
        sendError(seq, 4, "Wrong password.");
      } else if (AccountArea.frozen(account)) {
        sendError(seq, 9, "The account " + name + " is frozen.");
      } else {
        log(number, "   account " + name + " logged in");
        loggedIn(account, seq);
      }
    }

    boolean passwordMatches(String password, byte[] proof) {
      byte[] plain = utf16(password);
      if (Arrays.equals(proof, plain)) {
        return true;
      }
      if (sessionId == null) {
        return false;
      }
      Out withSession = new Out().raw(plain).raw(sessionId);
      return Arrays.equals(proof, withSession.toArray())
          || Arrays.equals(proof, deriveKey(password, toLong(sessionId)));
    }

    /** 1013 account + password (saved by the client on 1012), 1012 account id, 1010 servers. */
    void loggedIn(Account account, byte seq) throws IOException {
      if (session == null) {
        newSession();
      }
      session.account = account;
      account.serverKey = new byte[8];
      random.nextBytes(account.serverKey);
      send(1013, seq, new Out().str(account.name).str(account.password));
      send(1012, seq, new Out().u32(account.id));
      sendServers(account, seq);
    }

    /** 1010: key[8] lastServerId(1) count(1), then id name host port load roles per server. */
    void sendServers(Account account, byte seq) throws IOException {
      int load = Math.min(255, openConnections * 8);   // shown by the client as the server's load
      Out servers = new Out().raw(account.serverKey).u8(1).u8(1);
      servers.u8(1).str("Stand-in server").str(HOST).u16(port).u8(load).u8(account.roles.size());
      send(1010, seq, servers);
    }

    /** 1101 on the game connection: pattern[8] key[8] accountId(4) version[3] flags[2]. */
    void enterServer(Reader r, byte seq) throws IOException {
      r.skip(8);
      byte[] key = r.bytes(8);
      int accountId = r.u32();
      Account account = null;
      for (Account a : accounts.values()) {
        boolean keyMatches = a.serverKey != null && Arrays.equals(a.serverKey, key);
        if (a.id == accountId || keyMatches) {
          if (a.id != accountId || !keyMatches) {
            // Only half of the pair fits: let the client in, but say so, since it points at a
            // field the client filled from the wrong place.
            log(number, "   1101: account id " + accountId + " and key match different logins; taking "
                + a.name);
          }
          account = a;
          if (a.id == accountId && keyMatches) {
            break;
          }
        }
      }
      if (account == null) {
        sendError(seq, 5203, "Please log in again.");
        return;
      }
      newSession();
      session.account = account;
      sendRoles(seq);
    }

    /** 1606: sessionId[8] serverTime[8] count(1) role summaries. */
    void sendRoles(byte seq) throws IOException {
      Account account = session.account;
      Out body = new Out().raw(sessionId).u64(System.currentTimeMillis()).u8(account.roles.size());
      for (Role role : account.roles) {
        roleSummary(body, role);
      }
      send(1606, seq, body);
    }

    /** 1011 (back from the role list): the role list's account gets the server list again. */
    void backToServers(byte seq) throws IOException {
      if (session == null || session.account == null) {
        sendError(seq, 5203, "Please log in again.");
        return;
      }
      session.role = null;
      sendServers(session.account, seq);
    }

    /** 1616 (change role): the role leaves the world; the role list comes again as 1606. */
    void changeRole(byte seq) throws IOException {
      if (session == null || session.account == null) {
        sendError(seq, 5203, "Please log in again.");
        return;
      }
      if (session.role != null) {
        log(number, "   role " + session.role.name + " leaves the world");
      }
      session.role = null;
      sendRoles(seq);
    }

    /** 1102 after a reconnect: sessionId[8] pattern[8]. */
    void resume(Reader r, byte seq) throws IOException {
      byte[] id = r.bytes(8);
      Session known = sessions.get(toLong(id));
      if (known == null) {
        sendError(seq, 5203, "The session has ended. Please log in again.");
        return;
      }
      sessionId = id;
      session = known;
      send(1102, seq, new Out().raw(id));
    }

    /** Role summary as HeroUnit.readBlock reads it: id, profile section 1, appearance list. */
    void roleSummary(Out o, Role role) {
      o.u32(role.id);
      profile(o, role);
      o.u8(0);                               // appearance slots: none (blank art)
    }

    /** Profile section 1: name sex title faction exp(8) expCap(8) hp mp auto skip(4) stance n. */
    void profile(Out o, Role role) {
      o.str(role.name).u8(role.sex).str(role.title).u8(role.faction);
      // stance: the faction code of 1614 (1 or 2), as the create screen previews it
      o.u64(0).u64(100).u32(100).u32(50).u8(0).u32(0).u8(Math.max(1, role.faction)).u8(0);
    }

    /** 1614: name, faction(1), type(1: 101 or 102), look(1). */
    void createRole(Reader r, byte seq) throws IOException {
      String name = text(r.field()).trim();
      int faction = r.u8();
      int type = r.u8();
      int look = r.u8();
      Account account = session == null ? null : session.account;
      if (account == null) {
        sendError(seq, 5203, "Please log in again.");
      } else if (account.roles.size() >= 4) {
        sendError(seq, 6, "This account already has four roles.");
      } else if (name.length() == 0 || findRole(name) != null) {
        sendError(seq, 7, "The name " + name + " is taken.");
      } else {
        Role role = new Role();
        role.id = nextRoleId++;
        role.name = name;
        role.faction = faction;
        role.sex = type == 101 ? 1 : 0;
        role.look = look;
        account.roles.add(role);
        log(number, "   created role " + name + " (" + role.id + ")");
        Out body = new Out();
        roleSummary(body, role);
        send(1615, seq, body);
      }
    }

    Role findRole(String name) {
      for (Account a : accounts.values()) {
        for (Role role : a.roles) {
          if (role.name.equals(name)) {
            return role;
          }
        }
      }
      return null;
    }

    Role roleById(int roleId) {
      for (Account a : accounts.values()) {
        for (Role role : a.roles) {
          if (role.id == roleId) {
            return role;
          }
        }
      }
      return null;
    }

    Role ownRole(int roleId) {
      if (session != null && session.account != null) {
        for (Role role : session.account.roles) {
          if (role.id == roleId) {
            return role;
          }
        }
      }
      return null;
    }

    void deleteRole(Reader r, byte seq) throws IOException {
      int roleId = r.u32();
      Role role = ownRole(roleId);
      if (role == null) {
        sendError(seq, 8, "No such role.");
        return;
      }
      session.account.roles.remove(role);
      log(number, "   deleted role " + role.name);
      send(1618, seq, new Out().u32(roleId));
    }

    void selectRole(Reader r, byte seq) throws IOException {
      int roleId = r.u32();
      Role role = ownRole(roleId);
      if (role == null) {
        sendError(seq, 8, "No such role.");
        return;
      }
      session.role = role;
      log(number, "   role " + role.name + " enters the world");
      send(1850, seq, new Out().u32(roleId));
      SystemArea.sendSettings(this, role, (byte) 0);   // the settings the server keeps for it
    }

    // --- loading (screen 15): each request and the reply its parser reads --------------------

    boolean loadingReply(int id, Reader r, byte seq) throws IOException {
      Role role = role();
      if (role == null && id != 1866 && id != 1868) {
        return false;
      }
      Out o = new Out();
      int reply;
      switch (id) {
        case 1577:                           // inventory: readGrids mode 1, five empty bags
          reply = 1579;
          o.u8(5);
          for (int bag = 0; bag < 5; bag++) {
            o.u8(bag).u8(0).u8(24).u8(0);    // bag, grid type, size, item count
          }
          break;
        case 1864: reply = 1865; o.u8(0).u16(0); break;           // no entries
        case 1588: reply = 1589; o.u32(0).u8(0).u8(0); break;     // base skill, no groups, no skills
        case 1641:                           // six option lists, all empty
          reply = 1642;
          for (int list = 0; list < 6; list++) {
            o.u8(0);
          }
          break;
        case 1646: reply = 1647; o.u8(0); break;                  // no quests
        case 1587: reply = 1585; profile(o, role); break;         // profile section 1
        case 1762: reply = 1763; o.u8(0).u8(0); break;            // no pets, none active
        case 1586:                           // stats (Actor.readStats): groups of 1, 2, 3, 4, 8-byte values
          reply = 1584;
          o.u8(0).u8(0).u8(0);
          o.u8(2).u8(10).u32(100).u8(191).u32(role.money);         // max hp, gold
          o.u8(0);
          break;
        case 1840: reply = 1795; o.u8(0); break;                  // no guild
        case 1845: reply = 1846; o.u32(0); break;
        case 1548: reply = 1549; o.u8(20).u8(0).u8(0); break;     // mailbox size, no mail
        case 1879: {                         // name tags of a role: its title (colour -1: default)
          reply = 1876;
          Role shown = roleById(r.u32());
          if (shown == null) {
            shown = role;
          }
          o.u32(shown.id).u8(1).u8(1).u16(0).str(shown.title).u32(-1).u32(0);
          break;
        }
        case 1608: reply = 1609; o.u8(0); break;                  // no shortcuts
        case 1738: reply = 1739; o.u8(0); break;                  // no talents
        case 1734: reply = 1735; o.u8(0); break;                  // no skill entries
        case 1612: reply = 1613; o.u8(0).u8(0); break;            // no cooldowns
        case 1866:
        case 1868:
          return true;                       // cache stamps; not awaited
        default:
          return false;
      }
      send(reply, seq, o);
      return true;
    }

    // --- the world -----------------------------------------------------------------------------

    /** 1503: tile map id, tile bank id, map id, name, region, world, position. */
    Out mapInfo() {
      Role role = role();
      int map = role == null ? MAP_ID : role.map;
      Out o = new Out().u32(TILE_MAP_ID - MAP_ID + map).u32(TILE_BANK_ID - MAP_ID + map).u16(map).str(mapName(map));
      o.u8(REGION_ID).str("Stand-in Region").u8(WORLD_ID).str("Stand-in World");
      o.u16(role == null ? 0 : role.x).u16(role == null ? 0 : role.y);
      return o;
    }

    /** 1510: x(2) y(2) facing(1) distance(1) time(8) flags(1). */
    void move(Reader r, byte seq) throws IOException {
      Role role = role();
      int x = r.u16();
      int y = r.u16();
      int facing = r.u8();
      if (role != null && (role.x != x || role.y != y)) {
        role.x = x;
        role.y = y;
        role.facing = facing;
        log(number, "   " + role.name + " at " + x + "," + y);
      }
      send(1510, seq, null);                 // any read resets the client's 60 s watchdog
    }

    /** 1501: 00 count(1) id(4)...; each known id is answered by 1502 with its whole record. */
    void sendResources(Reader r, byte seq) throws IOException {
      r.skip(1);
      for (int count = r.u8(); count > 0; count--) {
        int id = r.u32();
        byte[] record = resource(id);
        if (record != null) {
          send(1502, seq, new Out().raw(record));
        } else if (unknownResources.add(id)) {
          log(number, "   resource " + Integer.toHexString(id).toUpperCase() + " not held here (blank art)");
        }
      }
    }
  }

  // --- resources: the placeholder map in the layout RmsCache, TileMap and ImageSet read -------

  /** Record head: id(4) tag(2) mode(1, bit 7 clear) and the two bytes skipped with it. */
  static Out record(int id) {
    return new Out().u32(id).u16(1).u8(0).u16(0);
  }

  /** The map's name: the start map here, the other placeholder maps in QuestArea (null: none). */
  static String mapName(int map) {
    return map == MAP_ID ? MAP_NAME : QuestArea.mapName(map);
  }

  static byte[] resource(int id) {
    int map = id & 0xFFFF, kind = id - map + MAP_ID;
    if (map != MAP_ID && mapName(map) != null && (kind == TILE_MAP_ID || kind == TILE_BANK_ID
        || kind == DEPENDENCY_LIST_ID || kind == SCENE_LIST_ID)) {
      return retag(resource(kind), id);      // the other maps: the start map's placeholder records
    }
    switch (id) {
      case TILE_MAP_ID: return tileMap();
      case TILE_BANK_ID:
        // image bank: flags, frame count, palette size, palette count, alpha-table count: empty
        return record(id).u8(0).u8(0).u8(0).u8(0).u8(0).toArray();
      case DEPENDENCY_LIST_ID:
      case SCENE_LIST_ID:
        // five id sections (banks with frames, banks, ...), all empty
        return record(id).u8(0).u8(0).u8(0).u8(0).u8(0).toArray();
      case WORLD_TABLE_ID: return worldTable();
      default: return QuestArea.resource(id);   // the world map's placeholder art
    }
  }

  /** A record under another id (the first four bytes). */
  static byte[] retag(byte[] record, int id) {
    byte[] head = new Out().u32(id).toArray();
    System.arraycopy(head, 0, record, 0, 4);
    return record;
  }

  /** TileMap.load: no tile images; fill rectangles stand for the ground, a road and a wall. */
  static byte[] tileMap() {
    Out o = record(TILE_MAP_ID);
    o.u8(TILE).u8(TILE).u8(0).u8(0).u8(0);
    o.u8(3);                                 // fill rectangles: x y w h (tiles) r g b, drawn last first
    o.u8(WALL_COL).u8(WALL_TOP).u8(1).u8(WALL_ROWS).u8(0x55).u8(0x55).u8(0x55);
    o.u8(0).u8(MAP_ROWS / 2 - 1).u8(MAP_COLS).u8(3).u8(0x9C).u8(0x8A).u8(0x62);
    o.u8(0).u8(0).u8(MAP_COLS).u8(MAP_ROWS).u8(0x4A).u8(0x6B).u8(0x3A);
    o.u8(0).u8(0);                           // tile image sources, tile images
    o.u8(0);                                 // tile groups
    o.u8(0).u8(0).u8(0);                     // animated tiles, period, frames
    o.u8(1);                                 // one layer, scrolled 1:1 (128)
    o.u16(MAP_COLS).u16(MAP_ROWS).u8(128).u8(128);
    for (int cell = 0; cell < MAP_COLS * MAP_ROWS; cell++) {
      int col = cell % MAP_COLS, row = cell / MAP_COLS;
      boolean wall = col == WALL_COL && row >= WALL_TOP && row < WALL_TOP + WALL_ROWS;
      o.u8(wall ? 0x1E : 0);                 // flags: a wall's four quarters blocked, else plain
    }
    for (int cell = 0; cell < MAP_COLS * MAP_ROWS; cell++) {
      o.u8(255);                             // tile: none
    }
    o.u8(0);                                 // sprite banks
    o.u16(0).u8(0).u8(0).u8(0).u8(0).u8(128).u8(128);  // foreground sprites: none
    o.u16(0).u8(0).u8(0).u8(0).u8(128).u8(128);        // background sprites: none
    return o.toArray();
  }

  /** World table: gzip of count(2) then records (Mover.load): one world holding the two maps. */
  static byte[] worldTable() {
    Out table = new Out().u16(1);
    table.u8(1).u16(WORLD_ID).str("Stand-in World").u32(TILE_MAP_ID).u16(2);
    table.u8(1).u16(MAP_ID).str(MAP_NAME).u16(MAP_COLS * TILE / 2).u16(MAP_ROWS * TILE / 2).u8(0);
    table.u8(1).u16(QuestArea.HILLS).str(mapName(QuestArea.HILLS)).u16(MAP_COLS * TILE * 3 / 4)
        .u16(MAP_ROWS * TILE / 4).u8(0);     // the map to travel to (QuestArea)
    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
    try {
      GZIPOutputStream gzip = new GZIPOutputStream(zipped);
      gzip.write(table.toArray());
      gzip.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return new Out().u32(WORLD_TABLE_ID).u16(1).raw(zipped.toByteArray()).toArray();
  }

  /** Reads a packet body. */
  static final class Reader {
    final byte[] data;
    int pos;

    Reader(byte[] data, int pos) {
      this.data = data;
      this.pos = pos;
    }

    int u8() { return pos < data.length ? data[pos++] & 0xFF : 0; }
    int u16() { return u8() << 8 | u8(); }
    int u32() { return u16() << 16 | u16(); }
    void skip(int n) { pos += n; }

    byte[] bytes(int n) {
      byte[] b = new byte[Math.max(0, Math.min(n, data.length - pos))];
      System.arraycopy(data, pos, b, 0, b.length);
      pos += n;
      return b;
    }

    /** A length byte and that many bytes. */
    byte[] field() { return bytes(u8()); }
  }
}
