/*
 * Decodes a chat line from bytes and formats it as a colour-tagged string with a wrapped height.
 * parse reads the sender, the codes and the message, takes item and timestamp numbers from the
 * message's inline tags, then calls build, which can also be used directly. build reads GameScreen
 * state to choose the sender label, prefix and colour: the active panel id, current time text,
 * bracket tags, guild and screen width.
 */
package unnamed;

public final class ChatLine {

    /**
     * Height of message wrapped to the screen width minus 30; build sets it last.
     */
    int wrapHeight;

    byte kind;

    byte code;

    int itemNum;
    int tsValue;
    int senderId;
    byte extra;
    String senderName;
    String recipientName;

    String message;
    private ObjectList tags;
    /**
     * mapKind indexes this by the raw code; codes outside 0..9 map to 0, and code 3 maps to 5.
     */
    private static byte[] kindMap = {0, 1, 0, 5, 4, 6, 2, 3, 0, 7};

    static {
        // unused table
        byte[] unusedOrder = new byte[]{0, 1, 6, 7, 4, 3, 5, 9};
    }

    /**
     * Returns the bytes consumed: a 4-byte sender id, a length-prefixed name, an extra byte, a
     * code byte, then a 2-byte length and the message. A 10-byte name and a 20-byte message give
     * 4+1+10+1+1+2+20 = 39.
     */
    public final int parse(byte[] data, int off) {
        int byteCount = off;
        senderId = TextUtil.readLittleEndianInt(data, off, 4);
        off += 4;
        int nameLen = data[off++] & 255;
        senderName = TextUtil.decodeUtf16(data, off, nameLen);
        off += nameLen;
        extra = data[off++];
        code = data[off++];
        kind = mapKind(code);

        int msgLen = TextUtil.readLittleEndianInt(data, off, 2);
        off += 2;
        message = TextUtil.decodeUtf16(data, off, msgLen);
        tags = TextTag.parseTags(message);
        int i = tags.size;

        // Walking the tags backwards leaves the earliest item tag and the earliest timestamp tag
        // in itemNum and tsValue.
        while (--i >= 0) {
            TextTag tag = (TextTag) tags.items[i];
            if (tag.kind == 4) {
                itemNum = tag.numValue;
                continue;
            }
            if (tag.kind == 10) {
                tsValue = tag.numValue;
            }
        }

        // Code-5 lines from anyone but the active panel carry the current time text as
        // recipientName.
        if (code == 5 && senderId != GameScreen.gameData.activePanel) {
            build(message, code, senderId, extra, senderName, GameScreen.gameData.currentTime);
        } else {
            build(message, code, senderId, extra, senderName, null);
        }

        off += msgLen;
        return off - byteCount;
    }

    /**
     * kind is the raw code: it picks the bracket tag and the colour, while this.kind gets the
     * mapped value.
     */
    public final void build(String message, byte kind, int senderId, byte senderLevel, String senderName, String targetName) {
        if (targetName == null) {
            targetName = "";
        }

        if (senderName == null) {
            senderName = "";
        }

        this.kind = mapKind(kind);
        this.senderId = senderId;
        this.senderName = senderName;
        this.recipientName = targetName;
        // Only the stored name changes here; the message text below still uses the senderName
        // argument.
        if (this.senderId == GameScreen.gameData.activePanel) {
            this.senderName = GameScreen.gameData.currentTime;
        }

        String bracketPrefix = kind >= 0 && kind < GameScreen.bracketTags.length ? GameScreen.bracketTags[kind] : "";
        if (kind == 5) {
            if (this.senderId == GameScreen.gameData.activePanel) {
                this.message = new StringBuffer().append("Ba\u0323n").append(targetName).append("Cho bi\u1ebft:").append(message).toString();
            } else {
                this.message = new StringBuffer().append(senderName).append("N\u00f3i cho b\u1ea1n:").append(message).toString();
            }
        } else {
            this.message = new StringBuffer().append(senderName).append(":").append(message).toString();
        }

        // When the table-2 lookup for senderLevel equals the literal below, no clan bracket is
        // shown.
        String clanName = GameScreen.lookupString((byte) 2, senderLevel, true);
        String clanDisplay;
        if (clanName.equals("Không biết")) {
            clanDisplay = "";
        } else {
            clanDisplay = new StringBuffer().append("[").append(clanName).append("]").toString();
        }

        this.message = new StringBuffer().append(bracketPrefix).append(clanDisplay).append(this.message).toString();
        // Codes 0, 2, 8 and any other code without a case keep this default.
        int textColor = 16777215;
        switch (kind) {
            case 1:
                textColor = 5876735;
                break;
            case 3:
                textColor = 16777215;
                break;
            case 4:
                textColor = 655327;
                break;
            case 5:
                textColor = 16290847;
                break;
            case 6:
                textColor = 16774665;
                if (senderLevel != GameScreen.gameData.currentGuild) {
                    textColor = 16777215;
                }
                break;
            case 7:
                textColor = 195610;
                break;
            case 9:
                textColor = 16321548;
                break;
            default:
                break;
        }

        // toHexString does not pad, so 655327 gives 0x9ffdf.
        String colorTag = new StringBuffer().append("<wcl=\"0x").append(Integer.toHexString(textColor)).append("\">").toString();
        this.message = new StringBuffer().append(colorTag).append(this.message).append("</w>").toString();
        this.wrapHeight = TextUtil.measureWrappedHeight(this.message, GameScreen.screenWidth - 30);
    }

    private static byte mapKind(byte code) {
        return code >= 0 && code < kindMap.length ? kindMap[code] : 0;
    }

}
