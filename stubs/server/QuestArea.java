/*
 * Part of the game server stand-in (GameServerStub): quests, travel (auto-path, teleporter, world map), the helper, battlefield and instances, notices and prompts (jobs 13-15, 17, 18).
 * It answers from the stand-in's own state and changes that state on each request.
 */
package server;

import java.io.IOException;

final class QuestArea {

  private QuestArea() {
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
