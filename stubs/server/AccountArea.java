/*
 * Part of the game server stand-in (GameServerStub): the account-security requests of the title menu and account screen 1003.
 * It answers from the stand-in's own state and changes that state on each request.
 *
 * Kept per account, beside the core's name and password: the advanced password (1019), the bound
 * identity document (1022), whether the account is frozen (1024/1025; a frozen account is refused
 * at log-in) and the safety lock password (1932; lifted for one session by 1933, removed by 1934).
 * Requests from the title name the account and carry the password they need (sent as typed);
 * the safety lock requests come from the world and act on the session's account.
 */
package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AccountArea {

  /** What an account keeps besides its password. */
  static final class Security {
    String advancedPassword;                 // null until 1019 sets it
    String documentName, documentNumber;     // the bound identity document (1022)
    int documentType;
    boolean frozen;
    String lockPassword;                     // null: no safety lock
  }

  static final Map<String, Security> byAccount = new HashMap<String, Security>();
  /** Sessions whose safety lock was lifted with its password (1933); it comes back at the next log-in. */
  static final Set<GameServerStub.Session> unlocked = new HashSet<GameServerStub.Session>();

  private AccountArea() {
  }

  static {
    // The safety lock group of the function menu the server offers (SystemArea.functionMenu):
    // commands 1226, 1227 and 1228 open the client's forms 30 (then 31: ->1932), 32 (->1933) and
    // 33 (then 34: ->1934).
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1010, 1000, "Safety lock", 4, 0, new byte[0]));
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1011, 1010, "Turn on", 1, 1226, new byte[0]));
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1012, 1010, "Lift", 2, 1227, new byte[0]));
    SystemArea.functionMenu.add(new SystemArea.MenuEntry(1013, 1010, "Turn off", 3, 1228, new byte[0]));
  }

  static Security of(GameServerStub.Account account) {
    Security s = byAccount.get(account.name);
    if (s == null) {
      s = new Security();
      byAccount.put(account.name, s);
    }
    return s;
  }

  /** For the log-in: a frozen account is refused until it is unfrozen. */
  static boolean frozen(GameServerStub.Account account) {
    return of(account).frozen;
  }

  /** Answers the request id of this part's jobs; false when id is not one of them. */
  static boolean handle(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    switch (id) {
      case 1015:                             // change password: account, old, new
      case 1019:                             // advanced password: account, password, advanced
      case 1021:                             // reset password: account, advanced, new password
        passwords(c, id, r, seq);
        return true;
      case 1022:                             // bind document: account, advanced, name, type, number
      case 1024:                             // freeze: account, advanced, document number
      case 1025:                             // unfreeze: the same
        document(c, id, r, seq);
        return true;
      case 1932:                             // safety lock on: advanced, lock password
      case 1933:                             // lift it for this session: lock password
      case 1934:                             // remove it: lock password
        safetyLock(c, id, r, seq);
        return true;
      default:
        return false;
    }
  }

  static GameServerStub.Account account(GameServerStub.Connection c, String name, byte seq)
      throws IOException {
    GameServerStub.Account account = GameServerStub.accounts.get(name);
    if (account == null) {
      c.sendError(seq, 3, "No account named " + name + ".");
    }
    return account;
  }

  static void passwords(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    GameServerStub.Account account = account(c, GameServerStub.text(r.field()).trim(), seq);
    String given = GameServerStub.text(r.field());
    String chosen = GameServerStub.text(r.field());
    if (account == null) {
      return;
    }
    Security s = of(account);
    if (id == 1021) {
      if (s.advancedPassword == null) {
        c.sendError(seq, 11, "This account has no advanced password.");
      } else if (!s.advancedPassword.equals(given)) {
        c.sendError(seq, 12, "Wrong advanced password.");
      } else {
        account.password = chosen;
        GameServerStub.log(c.number, "   account " + account.name + " password reset");
        c.send(1016, seq, new GameServerStub.Out().str(chosen));
        c.sendError(seq, 0, "The account password was reset.");
      }
    } else if (!account.password.equals(given)) {
      c.sendError(seq, 4, "Wrong password.");
    } else if (id == 1015) {
      account.password = chosen;
      GameServerStub.log(c.number, "   account " + account.name + " password changed");
      c.send(1016, seq, new GameServerStub.Out().str(chosen));
      c.sendError(seq, 0, "The password was changed.");
    } else if (s.advancedPassword != null) {
      c.sendError(seq, 13, "The advanced password is already set.");
    } else {
      s.advancedPassword = chosen;
      GameServerStub.log(c.number, "   account " + account.name + " advanced password set");
      c.sendError(seq, 0, "The advanced password was set.");
    }
  }

  static void document(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    GameServerStub.Account account = account(c, GameServerStub.text(r.field()).trim(), seq);
    String advanced = GameServerStub.text(r.field());
    String name = id == 1022 ? GameServerStub.text(r.field()) : null;
    int type = id == 1022 ? r.u8() : 0;
    String number = GameServerStub.text(r.field()).trim();
    if (account == null) {
      return;
    }
    Security s = of(account);
    if (s.advancedPassword == null) {
      c.sendError(seq, 11, "This account has no advanced password.");
    } else if (!s.advancedPassword.equals(advanced)) {
      c.sendError(seq, 12, "Wrong advanced password.");
    } else if (id == 1022) {
      if (s.documentNumber != null) {
        c.sendError(seq, 14, "A document is already bound to this account.");
      } else {
        s.documentName = name;
        s.documentType = type;
        s.documentNumber = number;
        c.sendError(seq, 0, "The document was bound to the account.");
      }
    } else if (s.documentNumber == null || !s.documentNumber.equals(number)) {
      c.sendError(seq, 15, "The document number does not match the account.");
    } else {
      s.frozen = id == 1024;
      GameServerStub.log(c.number, "   account " + account.name + (s.frozen ? " frozen" : " unfrozen"));
      c.sendError(seq, 0, s.frozen ? "The account is frozen." : "The account is unfrozen.");
    }
  }

  static void safetyLock(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    GameServerStub.Session session = c.session;
    if (session == null || session.account == null) {
      c.sendError(seq, 5203, "Please log in again.");
      return;
    }
    Security s = of(session.account);
    String given = GameServerStub.text(r.field());
    if (id == 1932) {
      String lock = GameServerStub.text(r.field());
      if (s.advancedPassword == null) {
        c.sendError(seq, 11, "This account has no advanced password.");
      } else if (!s.advancedPassword.equals(given)) {
        c.sendError(seq, 12, "Wrong advanced password.");
      } else {
        s.lockPassword = lock;
        unlocked.remove(session);
        c.sendError(seq, 0, "The safety lock is on.");
      }
    } else if (s.lockPassword == null) {
      c.sendError(seq, 16, "The safety lock is not on.");
    } else if (!s.lockPassword.equals(given)) {
      c.sendError(seq, 17, "Wrong safety lock password.");
    } else if (id == 1933) {
      unlocked.add(session);
      c.sendError(seq, 0, "The safety lock is lifted until you log in again.");
    } else {
      s.lockPassword = null;
      unlocked.remove(session);
      c.sendError(seq, 0, "The safety lock is off.");
    }
  }
}
