/*
 * Decodes a chat record from bytes and builds its display line. readFrom reads the fields, takes
 * font-size and timestamp values from the body's markup, then calls setMessage. setMessage
 * prefixes a channel label and an optional bracketed role label, wraps the line in a color tag
 * picked by channel id, and measures it. Both methods read MenuScreen.player.
 */
package unnamed;

public final class ChatMessage {
  byte kind = 0;
  byte rawKind = 0;
  int channel = 0;
  byte flags = 0;
  String sender = null;
  String target = null;
  String text = null;
  private ObjectList parsedText = null;
  int fontSize = 0;
  int timestampTag = 0;
  int width = 0;
  /**
   * Maps a raw channel id 0-9 to a kind; kindOf returns 0 for ids outside this table.
   */
  private static byte[] kindMap = new byte[]{0, 1, 0, 5, 4, 6, 2, 3, 0, 7};

  static {
    // built but never read
    byte[] unusedOrder = new byte[]{0, 1, 6, 7, 4, 3, 5, 9};
  }

  /**
   * Layout: 4-byte channel, 1-byte sender length and sender, flags byte, kind byte, 2-byte body
   * length and body; returns the number of bytes consumed.
   */
  public final int readFrom(byte[] data, int offset) {
    int p = offset;
    this.channel = TextUtil.readInt(data, offset, 4);
    offset += 4;
    int nameLen = data[offset++] & 0xFF;
    this.sender = TextUtil.decodeUtf16(data, offset, nameLen);
    offset += nameLen;
    this.flags = data[offset++];
    this.rawKind = data[offset++];
    this.kind = kindOf(this.rawKind);
    int len = TextUtil.readInt(data, offset, 2);
    offset += 2;
    this.text = TextUtil.decodeUtf16(data, offset, len);
    this.parsedText = MarkupParser.parseTags(this.text);
    // Walks the tags backwards, so the first matching tag in the body wins; without such a tag,
    // the earlier fontSize or timestampTag value stays.
    for (int i = this.parsedText.size; --i >= 0; ) {
      MarkupParser tag;
      if ((tag = (MarkupParser) this.parsedText.items[i]).tagType == 4) {
        this.fontSize = tag.tagValue;
      } else if (tag.tagType == 10) {
        this.timestampTag = tag.tagValue;
      }
    }
    // For kind 5 sent by someone else, the local player's name becomes the target.
    if (this.rawKind == 5 && this.channel != MenuScreen.player.id) {
      this.setMessage(this.text, this.rawKind, this.channel, this.flags, this.sender, MenuScreen.player.name);
    } else {
      this.setMessage(this.text, this.rawKind, this.channel, this.flags, this.sender, null);
    }
    offset += len;
    return offset - p;
  }

  public final void setMessage(String text, byte channelId, int channel, byte flags, String sender, String target) {
    if (target == null) {
      target = "";
    }
    if (sender == null) {
      sender = "";
    }
    this.kind = kindOf(channelId);
    this.channel = channel;
    this.sender = sender;
    this.target = target;
    // The text built below still uses the sender argument, not this replaced field.
    if (this.channel == MenuScreen.player.id) {
      this.sender = MenuScreen.player.name;
    }
    String chatLabel = channelId >= 0 && channelId < MenuScreen.bracketTags.length ? MenuScreen.bracketTags[channelId] : "";
    if (channelId == 5) {
      if (this.channel == MenuScreen.player.id) {
        this.text = "你对" + target + "说:" + text;
      } else {
        this.text = sender + "对你说:" + text;
      }
    } else {
      this.text = sender + ":" + text;
    }
    String roleLabel = MenuScreen.getText((byte) 2, flags, true);
    roleLabel = roleLabel == null ? "" : "[" + roleLabel + "]";
    this.text = chatLabel + roleLabel + this.text;
    int color = 16777215;
    switch (channelId) {
      case 1:
        color = 5876735;
        break;
      case 3:
        color = 16777215;
        break;
      case 4:
        color = 655327;
        break;
      case 5:
        color = 16290847;
        break;
      case 6:
        color = 16774665;
        // Kind 6 keeps its color only when flags equals the player's rank.
        if (flags != MenuScreen.player.rank) {
          color = 16777215;
        }
        break;
      case 7:
        color = 195610;
        break;
      case 9:
        color = 16321548;
    }
    // For example, white 16777215 gives toHexString "ffffff" and the tag <wcl="0xffffff">.
    this.text = "<wcl=\"0x" + Integer.toHexString(color) + "\">" + this.text + "</w>";
    // width holds what measureWrappedHeight returns for the line wrapped to screenWidth - 30.
    this.width = TextUtil.measureWrappedHeight(this.text, MenuScreen.screenWidth - 30);
  }

  private static byte kindOf(byte id) {
    return id >= 0 && id < kindMap.length ? kindMap[id] : 0;
  }
}
