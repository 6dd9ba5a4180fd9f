/*
 * Part of the game server stand-in (GameServerStub): the character: attributes and titles, skills, shortcuts and auto-combat, rebirth, mounts, artefacts (jobs 19-24).
 * It answers from the stand-in's own state and changes that state on each request.
 */
package server;

import java.io.IOException;

final class CharacterArea {

  private CharacterArea() {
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
