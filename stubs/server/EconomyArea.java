/*
 * Part of the game server stand-in (GameServerStub): the economy: NPC shop, malls and recharge (a billing stand-in that answers unpaid), player trade, auction.
 * It answers from the stand-in's own state and changes that state on each request.
 *
 * - Goods lists (1560 → 1563): the shop NPC's (any key below 100, gold, bought back), the sky
 *   mall's (100 + category, sky currency 100) and the wage mall's (200 + category, wage 5); buy
 *   1561, sell 1562, detail 1567 (1565), sell all equipment of a quality 1860.
 * - Money: gold is Role.money, the other currencies are kept per role here (a new hero has 500
 *   sky currency); each change is sent as 1583 (and gold also as stat 191, 1584).
 * - Recharge 1843 and the text-message recharge 1880 (keys 26 and 1) are always answered unpaid.
 * - Player trade: 1401 asks (1528 to the other, who accepts by 1529 or by asking back), 1405
 *   opens on both sides, 1406/1409/1403 change the offers, 1412/1413/1414 lock, unlock and
 *   confirm (1415); both confirmed, the items (ItemArea) and gold change hands. 1416 leaves.
 * - Auction: lots kept here (two consigned by the house), 1661 lists (search by name, own bids,
 *   own sales), 1663 sells (fee 5 % of the start), 1664 buys out, 1665 bids (held from the gold,
 *   returned when outbid), 1667 takes back an unbid lot, 1672 shows a lot's item.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EconomyArea {

  private EconomyArea() {
  }

  // --- goods -----------------------------------------------------------------------------------

  /** One line of a goods list: an item template (ItemArea) and its price in the list's currency. */
  static final class Goods {
    final ItemArea.Template t;
    final int price;

    Goods(int template, int price) {
      this.t = ItemArea.template(template);
      this.price = price;
    }
  }

  /** A goods list (→1560 key): its caption, the currency it is paid in, whether selling is open. */
  static final class GoodsList {
    final int id, currency;
    final boolean buysBack;
    final String caption;
    final List<Goods> goods = new ArrayList<Goods>();

    GoodsList(int id, String caption, int currency, boolean buysBack) {
      this.id = id;
      this.caption = caption;
      this.currency = currency;
      this.buysBack = buysBack;
    }

    Goods find(int template) {
      for (Goods g : goods) {
        if (g.t.id == template) {
          return g;
        }
      }
      return null;
    }
  }

  /** Currencies as the client names them (valueLabels): 0 gold, 5 wage, 100 sky (mall) currency. */
  static final int GOLD = 0, WAGE = 5, SKY = 100;
  /** Goods-list ids of the malls' first categories (GameStrings.primaryBase, secondaryBase). */
  static final int SKY_MALL = 100, WAGE_MALL = 200;
  /** The shop NPC's list: any list id below the malls' a shop NPC hands on is this one. */
  static final int NPC_SHOP = 1;
  /** Mall goods, beside ItemArea's templates. */
  static final int WINGS = 901, RETURN_SCROLL = 902, ELIXIR = 903;

  static final Map<Integer, GoodsList> lists = new HashMap<Integer, GoodsList>();

  static {
    ItemArea.Template t = ItemArea.add(new ItemArea.Template(WINGS, "Feather Wings", ItemArea.OTHER,
        ItemArea.PLAIN, 0x1101, ItemArea.FREE, 0, 3, 0, 1));
    t.text = "Wings for the sky.";
    t = ItemArea.add(new ItemArea.Template(RETURN_SCROLL, "Return Scroll", ItemArea.OTHER, ItemArea.PLAIN,
        0x1102, ItemArea.FREE, 0, 1, 1, 20));
    t.text = "Back to town.";
    t = ItemArea.add(new ItemArea.Template(ELIXIR, "Great Elixir", ItemArea.OTHER, ItemArea.PLAIN, 0x1103,
        ItemArea.FREE, 0, 2, 5, 20));
    t.text = "Restores all HP.";
    list(NPC_SHOP, "General Store", GOLD, true, new Goods(ItemArea.HEALING_POTION, 10),
        new Goods(ItemArea.MANA_POTION, 12), new Goods(ItemArea.IRON_ORE, 6));
    list(SKY_MALL, "Sky Mall: best sellers", SKY, false, new Goods(WINGS, 300), new Goods(RETURN_SCROLL, 20));
    list(SKY_MALL + 2, "Sky Mall: daily needs", SKY, false, new Goods(RETURN_SCROLL, 20), new Goods(ELIXIR, 150));
    list(WAGE_MALL, "Wage Mall: best sellers", WAGE, false, new Goods(ELIXIR, 100));
  }

  static void list(int id, String caption, int currency, boolean buysBack, Goods... items) {
    GoodsList list = new GoodsList(id, caption, currency, buysBack);
    for (Goods g : items) {
      list.goods.add(g);
    }
    lists.put(id, list);
  }

  static GoodsList listOf(int listId) {
    GoodsList list = lists.get(listId);
    return list == null && listId < SKY_MALL ? lists.get(NPC_SHOP) : list;
  }

  // --- the special-goods stall (screen 1229) -------------------------------------------------

  /** Each draw costs DRAW_COST sky currency and wins the next prize of the pool in turn. */
  static final int DRAW_COST = 50;
  static final int[][] PRIZES = {{WINGS, 1}, {ItemArea.HEALING_POTION, 5}, {ELIXIR, 1}, {RETURN_SCROLL, 2}};
  /** What each role has won and not yet taken (template, count), and how many times it drew. */
  static final Map<Integer, List<int[]>> winnings = new HashMap<Integer, List<int[]>>();
  static final Map<Integer, Integer> draws = new HashMap<Integer, Integer>();

  static List<int[]> won(GameServerStub.Role role) {
    List<int[]> list = winnings.get(role.id);
    if (list == null) {
      list = new ArrayList<int[]>();
      winnings.put(role.id, list);
    }
    return list;
  }

  /**
   * 1928 (Section.readFrom): key, title, label(len 2), currency shown, limited(2) 0, draws left(2),
   * draw currency, draw cost, the prize pool (uid name icon count), the won items (section 4,
   * count, price).
   */
  static void stall(GameServerStub.Connection c, GameServerStub.Role role, int key, byte seq) throws IOException {
    GameServerStub.Out o = new GameServerStub.Out().u16(key).str("Lucky stall").str2("").u8(SKY);
    o.u16(0).u16(0).u8(SKY).u32(DRAW_COST).u8(PRIZES.length);
    for (int i = PRIZES.length - 1; i >= 0; i--) {
      ItemArea.Template t = ItemArea.template(PRIZES[i][0]);
      o.u32(t.id).str(t.name).u16(t.icon).u16(PRIZES[i][1]);
    }
    List<int[]> list = won(role);
    o.u8(list.size());
    for (int[] w : list) {
      ItemArea.Item it = new ItemArea.Item(ItemArea.template(w[0]), w[1]);
      ItemArea.writeItem(o, it);
      o.u16(w[1]).u32(0);
    }
    c.send(1928, seq, o);
  }

  // --- per-role money -----------------------------------------------------------------------

  /** Each role's currencies other than gold (Role.money): a new hero has some sky currency. */
  static final Map<Integer, Map<Integer, Long>> purses = new HashMap<Integer, Map<Integer, Long>>();

  static long balance(GameServerStub.Role role, int currency) {
    if (currency == GOLD) {
      return role.money;
    }
    Long v = purse(role).get(currency);
    return v == null ? 0 : v;
  }

  static Map<Integer, Long> purse(GameServerStub.Role role) {
    Map<Integer, Long> purse = purses.get(role.id);
    if (purse == null) {
      purse = new HashMap<Integer, Long>();
      purse.put(SKY, 500L);
      purses.put(role.id, purse);
    }
    return purse;
  }

  /**
   * Adds delta to the currency and tells the client: 1583 (kind, value, gained) sets what the bag,
   * shop, trade and auction show (kind 0: HeroUnit.value), 1584 stat 191 the character sheet's gold.
   */
  static void pay(GameServerStub.Connection c, GameServerStub.Role role, int currency, long delta, byte seq)
      throws IOException {
    long value = balance(role, currency) + delta;
    if (currency == GOLD) {
      role.money = value;
    } else {
      purse(role).put(currency, value);
    }
    c.send(1583, seq, new GameServerStub.Out().u8(currency).u32(value).u32(Math.max(0, delta)));
    if (currency == GOLD) {                  // the character sheet's gold is stat 191 (1584)
      c.send(1584, seq, new GameServerStub.Out().u8(0).u8(0).u8(0).u8(1).u8(191).u32(value).u8(0));
    }
  }

  // --- billing ------------------------------------------------------------------------------

  /**
   * Decides whether a recharge was paid. The stand-in has no billing: it never is. Only a test
   * may put another answer here (its own code, set by reflection).
   */
  interface Billing {
    boolean paid(String card, String password, int amount);
  }

  static Billing billing = new Billing() {
    public boolean paid(String card, String password, int amount) {
      return false;
    }
  };

  // --- auction ------------------------------------------------------------------------------

  /** One lot: the seller's items, its prices in gold, the best bid so far and who made it. */
  static final class Lot {
    int id, seller, bidder, count, start, buyout, bid;
    long ends;
    ItemArea.Template t;
  }

  /** The auction house's terms (1662 header): minimum raise %, fee % of the start price, hours. */
  static final int RAISE = 10, FEE = 5, MIN_HOURS = 2, MAX_HOURS = 48;
  static final List<Lot> lots = new ArrayList<Lot>();
  static int nextLot = 1;

  static {
    lot(0, ItemArea.IRON_SWORD, 1, 20, 50, 24);       // consigned by the auction house itself
    lot(0, ItemArea.HEALING_POTION, 5, 10, 30, 24);
  }

  static Lot lot(int seller, int template, int count, int start, int buyout, int hours) {
    Lot lot = new Lot();
    lot.id = nextLot++;
    lot.seller = seller;
    lot.t = ItemArea.template(template);
    lot.count = count;
    lot.start = start;
    lot.buyout = buyout;
    lot.ends = System.currentTimeMillis() + hours * 3600000L;
    lots.add(lot);
    return lot;
  }

  static Lot findLot(int id) {
    for (Lot lot : lots) {
      if (lot.id == id) {
        return lot;
      }
    }
    return null;
  }

  /** SaveSlot.readRecord: lot uid name icon type rarity count 0 seconds-left bid buyout start flags. */
  static void record(GameServerStub.Out o, Lot lot, GameServerStub.Role role) {
    o.u32(lot.id).u32(lot.t.id).str(lot.t.name).u16(lot.t.icon).u8(lot.t.bag + 1).u8(lot.t.rarity);
    o.u16(lot.count).u8(0).u32(Math.max(0, (lot.ends - System.currentTimeMillis()) / 1000));
    o.u32(lot.bid).u32(lot.buyout).u32(lot.start).u8(lot.bidder == role.id && lot.bid > 0 ? 1 : 0);
  }

  /**
   * 1661: key(2) target(4) page(2) per-page(1) filtered(1), then for a search name(len + text)
   * type slot quality 0 0 min-level max-level, or (10 bytes) byte 8: the role's sales, byte 9:
   * its bids → 1662: key, caption, the terms, currency 0 (gold), total, page, 0, the page's lots.
   */
  static void search(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int key = r.u16();
    r.skip(4);
    int start = r.pos;
    int page = Math.max(1, r.u16());
    int perPage = Math.max(1, r.u8());
    boolean filtered = r.u8() == 1;
    boolean sales = r.data.length - start == 10 && r.data[start + 8] == 1;
    boolean bids = r.data.length - start == 10 && r.data[start + 9] == 1;
    String name = filtered && !sales && !bids ? GameServerStub.text(r.field()).trim().toLowerCase() : "";
    List<Lot> found = new ArrayList<Lot>();
    for (Lot lot : lots) {
      if (sales ? lot.seller == role.id : bids ? lot.bidder == role.id
          : lot.t.name.toLowerCase().contains(name)) {
        found.add(lot);
      }
    }
    GameServerStub.Out o = new GameServerStub.Out().u16(key).str("Auction house");
    o.u8(RAISE).u8(FEE).u8(MIN_HOURS).u8(MAX_HOURS).u8(1).u8(GOLD);
    o.u32(found.size()).u16(page).u8(0);
    int from = Math.min(found.size(), (page - 1) * perPage);
    int to = Math.min(found.size(), from + perPage);
    o.u8(to - from);
    for (int i = from; i < to; i++) {
      record(o, found.get(i), role);
    }
    c.send(1662, seq, o);
  }

  /** 1663: key(2) target(4) bag grid-type slot uid(4) count(2) currency(1) start(4) buyout(4) hours(1). */
  static void sellLot(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.skip(6);
    int bag = r.u8();
    r.skip(1);
    int slot = r.u8();
    int uid = r.u32();
    int count = r.u16();
    r.skip(1);
    int start = r.u32();
    int buyout = r.u32();
    int hours = r.u8();
    ItemArea.Item it = ItemArea.find(role, bag, slot);
    int fee = Math.max(1, start * FEE / 100);
    if (it == null || it.t.id != uid || count <= 0 || count > it.count) {
      c.sendError(seq, 1, "You don't have that many to sell.");
    } else if (it.bound || (it.t.flags & ItemArea.TRADEABLE) == 0) {
      c.sendError(seq, 1, it.t.name + " can't be traded.");
    } else if (start <= 0 || buyout <= start || hours < MIN_HOURS || hours > MAX_HOURS) {
      c.sendError(seq, 1, "Check the prices and the hours.");
    } else if (role.money < fee) {
      c.sendError(seq, 2, "Not enough money for the fee of " + fee + ".");
    } else {
      ItemArea.takeAt(c, role, bag, slot, count);
      pay(c, role, GOLD, -fee, seq);
      GameServerStub.Out o = new GameServerStub.Out();
      record(o, lot(role.id, uid, count, start, buyout, hours), role);
      c.send(1671, seq, o);
    }
  }

  /** The connection of a role in the world, or null. */
  static GameServerStub.Connection online(int roleId) {
    for (GameServerStub.Connection other : GameServerStub.inWorld()) {
      if (other.session.role.id == roleId) {
        return other;
      }
    }
    return null;
  }

  /** Gold to a role, online or not (told by 1583 when online). */
  static void credit(int roleId, long gold) throws IOException {
    GameServerStub.Connection other = online(roleId);
    if (other != null) {
      pay(other, other.session.role, GOLD, gold, (byte) 0);
      return;
    }
    for (GameServerStub.Account a : GameServerStub.accounts.values()) {
      for (GameServerStub.Role x : a.roles) {
        if (x.id == roleId) {
          x.money += gold;
        }
      }
    }
  }

  /** The lot goes to the role for price: the seller is paid, an outbid bidder gets the bid back. */
  static void settle(GameServerStub.Connection c, GameServerStub.Role buyer, Lot lot, long price, byte seq)
      throws IOException {
    lots.remove(lot);
    if (lot.bid > 0 && lot.bidder != buyer.id) {
      credit(lot.bidder, lot.bid);
    }
    if (lot.seller != 0) {
      credit(lot.seller, price);
    }
    ItemArea.give(c, buyer, lot.t.id, lot.count);
  }

  /** 1664: key(2) target(4) lot(4): bought at the buyout price → 1668 lot. */
  static void buyLot(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.skip(6);
    Lot lot = findLot(r.u32());
    long held = lot != null && lot.bidder == role.id ? lot.bid : 0;
    if (lot == null) {
      c.sendError(seq, 1, "That lot is gone.");
    } else if (lot.seller == role.id) {
      c.sendError(seq, 1, "That is your own lot.");
    } else if (role.money + held < lot.buyout) {
      c.sendError(seq, 2, "Not enough money: the buyout is " + lot.buyout + ".");
    } else if (!ItemArea.fits(role, lot.t.id, lot.count)) {
      c.sendError(seq, 3, "No room in the bag.");
    } else {
      pay(c, role, GOLD, held - lot.buyout, seq);
      settle(c, role, lot, lot.buyout, seq);
      c.send(1668, seq, new GameServerStub.Out().u32(lot.id));
    }
  }

  /** 1665: key(2) target(4) lot(4) amount(4): the bid is held; reaching the buyout buys. → 1666. */
  static void bid(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.skip(6);
    Lot lot = findLot(r.u32());
    int amount = r.u32();
    long held = lot != null && lot.bidder == role.id ? lot.bid : 0;
    int least = lot == null ? 0 : lot.bid == 0 ? lot.start : lot.bid + Math.max(1, lot.bid * RAISE / 100);
    if (lot == null) {
      c.sendError(seq, 1, "That lot is gone.");
    } else if (lot.seller == role.id) {
      c.sendError(seq, 1, "That is your own lot.");
    } else if (amount < least) {
      c.sendError(seq, 1, "Bid at least " + least + ".");
    } else if (role.money + held < Math.min(amount, lot.buyout)) {
      c.sendError(seq, 2, "Not enough money to bid " + amount + ".");
    } else if (amount >= lot.buyout) {
      pay(c, role, GOLD, held - lot.buyout, seq);
      settle(c, role, lot, lot.buyout, seq);
      c.send(1666, seq, new GameServerStub.Out().u8(1).u32(lot.id).u32(lot.buyout));
    } else {
      if (lot.bid > 0 && lot.bidder != role.id) {
        credit(lot.bidder, lot.bid);
      }
      pay(c, role, GOLD, held - amount, seq);
      lot.bid = amount;
      lot.bidder = role.id;
      c.send(1666, seq, new GameServerStub.Out().u8(0).u32(lot.id).u32(amount));
    }
  }

  /** 1667: key(2) target(4) lot(4): the seller takes back a lot nobody has bid on → 1668. */
  static void cancelLot(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.skip(6);
    Lot lot = findLot(r.u32());
    if (lot == null || lot.seller != role.id) {
      c.sendError(seq, 1, "That is not your lot.");
    } else if (lot.bid > 0) {
      c.sendError(seq, 1, "Someone has bid on it already.");
    } else if (!ItemArea.fits(role, lot.t.id, lot.count)) {
      c.sendError(seq, 3, "No room in the bag.");
    } else {
      lots.remove(lot);
      ItemArea.give(c, role, lot.t.id, lot.count);
      c.send(1668, seq, new GameServerStub.Out().u32(lot.id));
    }
  }

  // --- player trade -------------------------------------------------------------------------

  /** One side of a trade: what it offers (bag slots and counts, by trade slot) and its state. */
  static final class Side {
    final GameServerStub.Connection c;
    final GameServerStub.Role role;
    final int[] bag = new int[8], slot = new int[8], count = new int[8];
    long money;
    boolean locked, confirmed;
    Side other;

    Side(GameServerStub.Connection c) {
      this.c = c;
      this.role = c.session.role;
    }

    /** Flags as Group.readFlags reads them: 1 own lock, 2 own confirm, 4 other's lock, 8 other's confirm. */
    int flags() {
      return (locked ? 1 : 0) | (confirmed ? 2 : 0) | (other.locked ? 4 : 0) | (other.confirmed ? 8 : 0);
    }
  }

  /** Open trades by role id (both sides), their number (the client's "mode" byte) and asked trades. */
  static final Map<Integer, Side> trades = new HashMap<Integer, Side>();
  static final Map<Integer, Integer> tradeNumbers = new HashMap<Integer, Integer>();
  static final Map<Integer, Integer> asked = new HashMap<Integer, Integer>();
  static int nextTrade = 1;

  /**
   * 1401: role id(4). The first ask is put to the other player (1528, SocialArea.ask: accepted by
   * 1529 or by asking back); asking back a player who asked opens the trade on both sides.
   */
  static void askTrade(GameServerStub.Connection c, GameServerStub.Role role, int otherId, byte seq)
      throws IOException {
    GameServerStub.Connection to = online(otherId);
    if (to == null || otherId == role.id) {
      c.sendError(seq, 1, "That player is not here.");
    } else if (trades.containsKey(role.id) || trades.containsKey(otherId)) {
      c.sendError(seq, 1, to.session.role.name + " is trading already.");
    } else if (Integer.valueOf(role.id).equals(asked.get(otherId))) {
      asked.remove(otherId);
      openTrade(to, c);
    } else {
      asked.put(role.id, otherId);
      SocialArea.ask(to, 1401, role.id, role.name + " wants to trade with you.");
    }
  }

  /** 1405 to both: open, the trade's number, no flags, the partner's id and name, nothing offered. */
  static void openTrade(GameServerStub.Connection a, GameServerStub.Connection b) throws IOException {
    Side sa = new Side(a), sb = new Side(b);
    sa.other = sb;
    sb.other = sa;
    int number = nextTrade++ & 0x7F;
    for (Side s : new Side[] {sa, sb}) {
      trades.put(s.role.id, s);
      tradeNumbers.put(s.role.id, number);
      GameServerStub.Out o = new GameServerStub.Out().u8(1).u8(number).u8(0).u32(s.other.role.id);
      o.str(s.other.role.name).u32(0).u8(0).u32(0).u8(0);
      s.c.send(1405, (byte) 0, o);
    }
  }

  static void closeTrade(Side s) throws IOException {
    for (Side x : new Side[] {s, s.other}) {
      trades.remove(x.role.id);
      tradeNumbers.remove(x.role.id);
      x.c.send(1405, (byte) 0, new GameServerStub.Out().u8(0));
    }
  }

  /** Both sides' lock and confirm flags (1415). */
  static void sendFlags(Side s) throws IOException {
    for (Side x : new Side[] {s, s.other}) {
      x.c.send(1415, (byte) 0, new GameServerStub.Out().u8(tradeNumbers.get(x.role.id)).u8(x.flags()));
    }
  }

  /** The trade requests: 1406 add, 1409 withdraw, 1403 money, 1412 lock, 1413 unlock, 1414 confirm, 1416 leave. */
  static void trade(GameServerStub.Connection c, GameServerStub.Role role, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    Side s = trades.get(role.id);
    if (s == null) {
      if (id != 1416) {
        c.sendError(seq, 1, "You are not trading.");
      }
      return;
    }
    int number = tradeNumbers.get(role.id);
    if (id == 1416) {
      closeTrade(s);
    } else if (id == 1412 || id == 1413) {
      s.locked = id == 1412;
      s.confirmed = s.other.confirmed = false;
      sendFlags(s);
    } else if (id == 1414) {
      if (!s.locked || !s.other.locked) {
        c.sendError(seq, 1, "Both sides must lock first.");
        return;
      }
      s.confirmed = true;
      sendFlags(s);
      if (s.other.confirmed) {
        finish(s);
      }
    } else if (s.locked) {
      c.sendError(seq, 1, "Unlock the trade to change it.");
    } else if (id == 1403) {                 // number(1) money(4)
      r.skip(1);
      long money = r.u32();
      if (money > role.money) {
        c.sendError(seq, 2, "Not enough money: you have " + role.money + ".");
        return;
      }
      s.money = money;
      c.send(1404, (byte) 0, new GameServerStub.Out().u8(number).u32(s.money).u32(s.other.money));
      s.other.c.send(1404, (byte) 0, new GameServerStub.Out().u8(number).u32(s.other.money).u32(s.money));
    } else if (id == 1406) {                 // number(1) bag(1) grid type(1) slot(1) count(2)
      r.skip(1);
      int bag = r.u8();
      r.skip(1);
      int slot = r.u8();
      int count = r.u16();
      ItemArea.Item it = ItemArea.find(role, bag, slot);
      int free = -1;
      for (int i = 7; i >= 0; i--) {
        if (s.count[i] == 0) {
          free = i;
        }
        if (s.count[i] > 0 && s.bag[i] == bag && s.slot[i] == slot) {
          count = -1;                        // that stack is on offer already
        }
      }
      if (it == null || count <= 0 || count > it.count) {
        c.sendError(seq, 1, "There is nothing to offer there.");
      } else if (it.bound || (it.t.flags & ItemArea.TRADEABLE) == 0) {
        c.sendError(seq, 1, it.t.name + " can't be traded.");
      } else if (free < 0) {
        c.sendError(seq, 3, "No room left in the trade.");
      } else {
        s.bag[free] = bag;
        s.slot[free] = slot;
        s.count[free] = count;
        c.send(1410, seq, new GameServerStub.Out().u8(number).u8(free).u8(bag).u8(slot).u16(count));
        GameServerStub.Out o = new GameServerStub.Out().u8(number).u8(free).u16(count);
        ItemArea.writeItem(o, it);
        s.other.c.send(1408, (byte) 0, o);
      }
    } else if (id == 1409) {                 // number(1) trade slot(1) count(2)
      r.skip(1);
      int i = r.u8();
      int count = r.u16();
      if (i < 0 || i >= 8 || s.count[i] == 0 || count <= 0) {
        c.sendError(seq, 1, "There is nothing to take back there.");
        return;
      }
      s.count[i] = Math.max(0, s.count[i] - count);
      c.send(1410, seq, new GameServerStub.Out().u8(number).u8(i).u8(s.bag[i]).u8(s.slot[i]).u16(s.count[i]));
      s.other.c.send(1411, (byte) 0, new GameServerStub.Out().u8(number).u8(i).u16(s.count[i]));
    }
  }

  /** Both confirmed: the offers change hands (when they still fit), the trade closes. */
  static void finish(Side s) throws IOException {
    for (Side x : new Side[] {s, s.other}) {
      for (int i = 0; i < 8; i++) {
        ItemArea.Item it = x.count[i] == 0 ? null : ItemArea.find(x.role, x.bag[i], x.slot[i]);
        if (x.count[i] > 0 && (it == null || it.count < x.count[i]
            || !ItemArea.fits(x.other.role, it.t.id, x.count[i])) || x.money > x.role.money) {
          closeTrade(s);
          s.c.sendError((byte) 0, 3, "The trade failed: an offer is gone or there is no room.");
          s.other.c.sendError((byte) 0, 3, "The trade failed: an offer is gone or there is no room.");
          return;
        }
      }
    }
    closeTrade(s);
    for (Side x : new Side[] {s, s.other}) {
      for (int i = 0; i < 8; i++) {
        if (x.count[i] > 0) {
          ItemArea.Item it = ItemArea.find(x.role, x.bag[i], x.slot[i]);
          ItemArea.takeAt(x.c, x.role, x.bag[i], x.slot[i], x.count[i]);
          ItemArea.give(x.other.c, x.other.role, it.t.id, x.count[i]);
        }
      }
      if (x.money > 0) {
        pay(x.c, x.role, GOLD, -x.money, (byte) 0);
        pay(x.other.c, x.other.role, GOLD, x.money, (byte) 0);
      }
    }
  }

  /** Answers the request id of this part's jobs; false when id is not one of them. */
  static boolean handle(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    GameServerStub.Role role = c.role();
    if (role == null) {
      return false;
    }
    switch (id) {
      case 1845:                             // loading: the sky (mall) currency, and the gold
        c.send(1846, seq, new GameServerStub.Out().u32(balance(role, SKY)));
        // as the bag, shop, trade and auction read it (HeroUnit.value; stat 191 is another field)
        c.send(1583, (byte) 0, new GameServerStub.Out().u8(GOLD).u32(role.money).u32(0));
        return true;
      case 1560:
        openList(c, r, seq);
        return true;
      case 1561:
        buy(c, role, r, seq);
        return true;
      case 1562:
        sell(c, role, r, seq);
        return true;
      case 1927:                             // key(2) target(4): the stall
        stall(c, role, r.u16(), seq);
        return true;
      case 1929: {                           // key(2) target(4): one draw
        int key = r.u16();
        if (balance(role, SKY) < DRAW_COST) {
          c.sendError(seq, 2, "Not enough sky currency: a draw costs " + DRAW_COST + ".");
          return true;
        }
        int n = draws.containsKey(role.id) ? draws.get(role.id) : 0;
        draws.put(role.id, n + 1);
        int[] prize = PRIZES[n % PRIZES.length];
        won(role).add(new int[] {prize[0], prize[1]});
        pay(c, role, SKY, -DRAW_COST, seq);
        stall(c, role, key, seq);
        return true;
      }
      case 1930: {                           // key(2) target(4) uid(4) amount(2): a won item to the bag
        int key = r.u16();
        r.skip(4);
        int uid = r.u32();
        int[] found = null;
        for (int[] w : won(role)) {
          if (w[0] == uid && found == null) {
            found = w;
          }
        }
        if (found == null) {
          c.sendError(seq, 1, "Nothing of that kind is waiting for you.");
        } else if (!ItemArea.fits(role, uid, found[1])) {
          c.sendError(seq, 3, "No room in the bag.");
        } else {
          won(role).remove(found);
          ItemArea.give(c, role, uid, found[1]);
          stall(c, role, key, seq);
        }
        return true;
      }
      case 1567: {                           // list id(2) target(4) goods id(4) → 1565 detail
        GoodsList list = listOf(r.u16());
        r.skip(4);
        Goods g = list == null ? null : list.find(r.u32());
        if (g == null) {
          c.sendError(seq, 1, "That is not on sale here.");
        } else {
          c.send(1565, seq, ItemArea.detail(new ItemArea.Item(g.t, 1)));
        }
        return true;
      }
      case 1860:
        sellAll(c, role, r, seq);
        return true;
      case 1401:
        askTrade(c, role, r.u32(), seq);
        return true;
      case 1529: {                           // key(2) data(len: the asker's id) answer(1)
        GameServerStub.Reader a = new GameServerStub.Reader(r.data, GameServerStub.headerSize(id));
        int key = a.u16();
        byte[] asker = a.field();
        if (key != 1401 || asker.length != 4) {
          return false;
        }
        int askerId = new GameServerStub.Reader(asker, 0).u32();
        if (a.u8() == 1 && Integer.valueOf(role.id).equals(asked.get(askerId))) {
          askTrade(c, role, askerId, seq);
        } else {
          asked.remove(askerId);
        }
        return true;
      }
      case 1403: case 1406: case 1409: case 1412: case 1413: case 1414: case 1416:
        trade(c, role, id, r, seq);
        return true;
      case 1661: search(c, role, r, seq); return true;
      case 1663: sellLot(c, role, r, seq); return true;
      case 1664: buyLot(c, role, r, seq); return true;
      case 1665: bid(c, role, r, seq); return true;
      case 1667: cancelLot(c, role, r, seq); return true;
      case 1672: {                           // key(2) target(4) lot(4) → 1565 the lot's item
        r.skip(6);
        Lot lot = findLot(r.u32());
        if (lot == null) {
          c.sendError(seq, 1, "That lot is gone.");
        } else {
          ItemArea.Item it = new ItemArea.Item(lot.t, lot.count);
          c.send(1565, seq, ItemArea.detail(it));
        }
        return true;
      }
      case 1843:
        recharge(c, role, r, seq);
        return true;
      case 1880: {
        r.skip(4);
        int key = r.u16();
        if (key != 26 && key != 1) {
          return false;                      // other keyed requests of 1880 are not the recharge's
        }
        c.sendError(seq, 1, "Recharge by text message: the billing service reports no payment.");
        return true;
      }
      default:
        return false;
    }
  }

  /** 1560: list id(2) role id(4) → 1563: the goods list as readTradeItems reads it. */
  static void openList(GameServerStub.Connection c, GameServerStub.Reader r, byte seq) throws IOException {
    int listId = r.u16();
    GoodsList list = listOf(listId);
    GameServerStub.Out o = new GameServerStub.Out().u16(listId);
    if (list == null) {                      // a mall category with nothing on sale
      o.str("Mall").u8(listId >= WAGE_MALL ? WAGE : SKY).u8(0).u8(0);
    } else {
      o.str(list.caption).u8(list.currency).u8(list.buysBack ? 1 : 0).u8(list.goods.size());
      for (Goods g : list.goods) {
        // goods id, the item (section 4), a spare byte, its title (section 8), price, 2 + 2
        // spare bytes, bound, no extra
        o.u32(g.t.id);
        ItemArea.writeItem(o, new ItemArea.Item(g.t, 1));
        o.u8(0).str(g.t.text).u32(g.price).u16(0).u16(0).u8(0).u8(0);
      }
    }
    c.send(1563, seq, o);
  }

  /** 1561: list id(2) target(4) goods id(4) amount(1). */
  static void buy(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    int listId = r.u16();
    r.skip(4);
    int goodsId = r.u32();
    int amount = r.u8();
    GoodsList list = listOf(listId);
    Goods g = list == null ? null : list.find(goodsId);
    if (g == null || amount <= 0) {
      c.sendError(seq, 1, "That is not on sale here.");
      return;
    }
    long cost = (long) g.price * amount;
    if (balance(role, list.currency) < cost) {
      c.sendError(seq, 2, "Not enough money: " + amount + " x " + g.t.name + " cost " + cost + ".");
      return;
    }
    if (!ItemArea.fits(role, g.t.id, amount)) {
      c.sendError(seq, 3, "No room in the bag for " + amount + " x " + g.t.name + ".");
      return;
    }
    ItemArea.give(c, role, g.t.id, amount);
    pay(c, role, list.currency, -cost, seq);
  }

  /** 1562: list id(2) target(4) 1 bag grid-type 1 slot uid(4) amount(1): the shop buys it back in gold. */
  static void sell(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    GoodsList list = listOf(r.u16());
    r.skip(5);
    int bag = r.u8();
    r.skip(2);
    int slot = r.u8();
    int uid = r.u32();
    int amount = r.u8();
    ItemArea.Item it = ItemArea.find(role, bag, slot);
    if (list == null || !list.buysBack) {
      c.sendError(seq, 1, "Nothing is bought back here.");
    } else if (it == null || it.t.id != uid || amount <= 0) {
      c.sendError(seq, 1, "There is nothing to sell there.");
    } else if ((it.t.flags & ItemArea.SELLABLE) == 0) {
      c.sendError(seq, 1, it.t.name + " can't be sold.");
    } else {
      amount = Math.min(amount, it.count);
      ItemArea.takeAt(c, role, bag, slot, amount);
      pay(c, role, GOLD, (long) it.t.price * amount, seq);
    }
  }

  /** 1860: list id(2) target(4) quality(1: white, 2 green, 3 purple): all such equipment in the bag. */
  static void sellAll(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    GoodsList list = listOf(r.u16());
    r.skip(4);
    int quality = r.u8();
    String[] names = {"", "white", "green", "purple"};
    if (list == null || !list.buysBack) {
      c.sendError(seq, 1, "Nothing is bought back here.");
      return;
    }
    ItemArea.Item[] row = ItemArea.of(role).bags[ItemArea.EQUIPMENT];
    long gold = 0;
    for (int slot = 0; slot < row.length; slot++) {
      ItemArea.Item it = row[slot];
      if (it != null && it.t.rarity == quality && (it.t.flags & ItemArea.SELLABLE) != 0) {
        gold += (long) it.t.price * it.count;
        ItemArea.takeAt(c, role, ItemArea.EQUIPMENT, slot, it.count);
      }
    }
    if (gold == 0) {
      c.sendError(seq, 1, "No " + (quality < names.length ? names[quality] : "such") + " equipment to sell.");
      return;
    }
    pay(c, role, GOLD, gold, seq);
  }

  /** 1843: kind(1) amount(2) card(len + UTF-16) password(len + UTF-16). */
  static void recharge(GameServerStub.Connection c, GameServerStub.Role role, GameServerStub.Reader r, byte seq)
      throws IOException {
    r.skip(1);                               // card kind: 1, 2 or 12
    int amount = r.u16();
    String card = GameServerStub.text(r.field());
    String password = GameServerStub.text(r.field());
    if (!billing.paid(card, password, amount)) {
      c.sendError(seq, 4, "Recharge of " + amount + " not paid: the billing service has no payment for card "
          + card + ".");
      return;
    }
    pay(c, role, SKY, amount, seq);
  }
}
