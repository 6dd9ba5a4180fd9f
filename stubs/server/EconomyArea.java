/*
 * Part of the game server stand-in (GameServerStub): the economy: NPC shop, malls and recharge (a billing stand-in that answers unpaid), player trade, auction (jobs 36-39).
 * It answers from the stand-in's own state and changes that state on each request.
 */
package server;

import java.io.IOException;

final class EconomyArea {

  private EconomyArea() {
  }

  /** Answers the request id of this part's jobs; false when id is not one of them. */
  static boolean handle(GameServerStub.Connection c, int id, GameServerStub.Reader r, byte seq)
      throws IOException {
    switch (id) {
      default:
        return false;
    }
  }
}
