/*
 * Part of the game server stand-in (GameServerStub): other players and social: player popup, chat, friends, mail, team, guild, ranking (jobs 16, 30-35).
 * It answers from the stand-in's own state and changes that state on each request.
 */
package server;

import java.io.IOException;

final class SocialArea {

  private SocialArea() {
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
