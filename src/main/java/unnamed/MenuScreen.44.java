package unnamed;

import IxviLix.GameCanvas;
import IxviLix.SwordMIDlet;
import javax.microedition.lcdui.Font;

public final class MenuScreen extends GameTexts implements Runnable {
    public static int pageIndex = 0;
    public static String statusText2 = "";
    public static String hintText = "";
    public static boolean dirty = false;
    public static boolean running = true;
    public static byte[] flagTable = new byte[]{0, 0, 0, 0, 1, 1, 1, 1};
    public static byte[] actionOrder = new byte[]{1, 2, 0};
    public static byte mode2 = 0;
    public static String label;
    public static int counter = 0;
    public static String pendingName = null;
    public static String defaultName = null;
    public Meta backItem;
    static Font menuFont;
    public static Thread worker;
    public static short screenHeight;
    public static short screenWidth;
    public static int rowHeight = 25;
    public static byte cellSize = 5;
    public static SpriteSheet iconSheet;
    public static SpriteSheet frameSheet;
    public int animFrame = 0;
    public int itemSize;
    public static byte menuMode = 0;
    public static int pendingId = 0;
    public static int threshold = 61;
    private String[] altLabels = null;
    public boolean dirty2 = false;
    public int scrollOffset = 0;
    public byte actionType = 0;
    public static byte[] cache2 = null;
    public static PacketSender network;
    public static DataStore mapData;
    public static HeroUnit player;
    public byte pageSize = 100;
    public byte pageSize2 = 0;
    public boolean dataReady = false;
    public byte entryType = 0;
    public byte sortOrder = 0;
    private byte mode3 = 0;
    public byte choice = 0;
    private ChatState pendingPacket = null;
    public ChatState config = null;
    public ChatState activeDialog = null;
    public Item2 hoverItem = null;
    public int visibleRows2;

    // Handles a command, read from the data when readCode is set, and returns the offset after what it consumed.
    public final int handleCommand(byte[] data, int offset, boolean readCode, int code, String text) {
        try {
            short command = (short)code;
            // The code argument is used only when readCode is false. Otherwise a 2-byte command is
            // read at offset and offset moves past it.
            if (readCode) {
                command = (short)ByteUtil.readInt(data, offset, 2);
                offset += 2;
            }

            // Codes below 1000 are actions and network requests. Codes of 1000 and above are menu
            // entries handled by the switch below.
            if (command < 1000) {
                if (command != 300 && command != 304) {
                    if (command == 301) {
                        if (network != null) {
                            network.pause();
                        }
                    } else if (command == 302) {
                        if (network != null) {
                            network.resume();
                        }
                    } else if (command == 303) {
                        PacketSender.enabled = false;
                        ByteUtil.reset();
                    } else if (command == 305) {
                        this.refresh();
                    } else if (command == 313) {
                        this.openScreen(1100);
                    } else if (command != 315 && command != 316) {
                        if (command == 317) {
                            // pendingName is encoded and passed as the payload of message type 26.
                            byte[] encoded = ByteUtil.encode(ByteUtil.toBytes(pendingName), 0, -1);
                            this.setMessage(securityActions[2], (byte) 26, encoded);
                        } else if (command == 318) {
                            player.update();
                        } else if (command == 314) {
                            // This reads index 2 of data itself, not a byte at offset.
                            byte flag = data[2];
                            if (flag == 1) {
                                this.setMessage("", (byte) 22, data);
                            } else {
                                // Seven bytes: a 4-byte zero, the first two bytes of data at 4..5,
                                // and byte 6 left at 0.
                                byte[] packet = new byte[7];
                                ByteUtil.writeInt(0L, 4, packet, 0);
                                System.arraycopy(data, 0, packet, 4, 2);
                                network.send(1880, packet);
                            }
                        } else if (command == 306) {
                            player.reload();
                            this.openScreen(1100);
                        } else if (command == 310) {
                            // Mode 1 sends 2 and mode 2 sends 1. Any other mode sends nothing.
                            if (player.mode == 1) {
                                network.sendByte(1685, (byte) 2);
                            } else if (player.mode == 2) {
                                network.sendByte(1685, (byte) 1);
                            }
                        } else if (command != 308 && command != 309 && command != 312) {
                            if (command == 311) {
                                // The value is read as 4 bytes, but only its low 2 bytes are sent.
                                // offset is not advanced.
                                int value = ByteUtil.readInt(data, offset, 4);
                                byte[] packet = new byte[2];
                                ByteUtil.writeInt(value, 2, packet, 0);
                                network.send(1886, packet);
                                showDialog(1887, 1209, pendingId);
                            }
                        } else {
                            byte[] packet;
                            (packet = new byte[4])[0] = (byte)ByteUtil.readInt(data, offset, 4);
                            packet[1] = 0;
                            packet[2] = 1;
                            // Rows that fit below a 60-pixel margin, minus one. For example, a
                            // height of 320 and a rowHeight of 25 give 260 / 25 - 1 = 9 rows, so
                            // pageSize2 = 100 / 9 = 11 and packet[3] = 99. This makes the
                            // requested count a whole number of pages. If visibleRows2 comes out
                            // as zero, the division throws, and the catch below swallows it.
                            visibleRows2 = (byte)((screenHeight - 60) / rowHeight - 1);
                            this.pageSize2 = (byte)(this.pageSize / visibleRows2);
                            packet[3] = (byte)(this.pageSize2 * visibleRows2);
                            int requestCode = 0;
                            int dialogId = 0;
                            if (command == 308) {
                                this.mode3 = 1;
                                requestCode = 1853;
                                dialogId = 1854;
                            } else if (command == 309) {
                                this.mode3 = 2;
                                requestCode = 1871;
                                dialogId = 1872;
                            } else if (command == 312) {
                                this.mode3 = 3;
                                requestCode = 1895;
                                dialogId = 1896;
                            }

                            showDialog(dialogId, 1200, pendingId);
                            network.send(requestCode, packet);
                        }
                    } else {
                        // Layout for 315 and 316 is a 4-byte id, one skipped byte, then a 4-byte
                        // extra value. Nine bytes are consumed in total.
                        int id = ByteUtil.readInt(data, offset, 4);
                        offset += 4;
                        ++offset;
                        int extra = ByteUtil.readInt(data, offset, 4);
                        offset += 4;
                        player.extraValue = extra;
                        Sorter entry;
                        if (command == 316) {
                            player.targetId = id;
                            this.showDialog(1503, 0, 1100);
                            network.sendValue((byte)1, id);
                        } else if (command == 315) {
                            // Any open trade is ended before the old target and path are cleared
                            // for the new move.
                            if (player.inTrade) {
                                player.endTrade();
                            }

                            player.clearTarget();
                            player.resetPath(true);
                            if ((entry = mapData.find(id)) != null) {
                                if (!player.moving) {
                                    player.moving = player.moveTo(entry.x, entry.y, 30, 0);
                                    player.targetId = entry.id;
                                } else if (player.targetId != entry.id || player.moveState == 0) {
                                    player.clearTarget();
                                    player.resetPath(true);
                                    player.moving = player.moveTo(entry.x, entry.y, 30, 0);
                                    player.targetId = entry.id;
                                }
                            } else {
                                network.requestValue((byte)1, id);
                                player.targetId = id;
                                this.openScreen(1100);
                            }
                        }
                    }
                } else {
                    // A 2-byte length followed by that many bytes of text. offset moves past both
                    // before the text is read back from offset - length.
                    int length = ByteUtil.readInt(data, offset, 2);
                    offset += 2;
                    offset += length;
                    String message = ByteUtil.readString(data, offset - length, length);
                    ByteUtil.showMessage(message);
                    // 304 shows its message first, then quits.
                    if (command == 304) {
                        SwordMIDlet.quitApp();
                    }
                }
            } else {
                int value;
                byte[] packet;
                switch (command) {
                    case 1111:
                        // The value is read from everything left in data, and only its low 2 bytes
                        // go into the packet.
                        value = ByteUtil.readInt(data, offset, data.length - offset);
                        packet = new byte[2];
                        ByteUtil.writeInt(value, 2, packet, 0);
                        this.showDialog(1563, 1143, pendingId);
                        network.sendPacket(packet, player.currentSlot, 1560);
                        this.dirty2 = true;
                        this.scrollOffset = 0;
                        break;
                    case 1117:
                        network.sendRequest(1740);
                        this.showConfirmDialog(1741, 1117, pendingId, true);
                        break;
                    case 1122:
                    case 1131:
                    case 1135:
                    case 1137:
                    case 1141:
                    case 1163:
                    case 1164:
                    case 1165:
                    case 1166:
                    case 1169:
                    case 1178:
                    case 1218:
                    case 1308:
                        this.switchScreen(command);
                        // Opening 1141 makes sure lastHitSlot is not left at -1.
                        if (command == 1141 && player.lastHitSlot == -1) {
                            player.lastHitSlot = 0;
                        }
                        break;
                    case 1127:
                        changeScreen(command, false, 0, 0, 3, false, false, false);
                        break;
                    case 1138:
                        // The item list is requested only when none is loaded. The screen opens
                        // either way.
                        if (player.items == null) {
                            network.sendRequest(1548);
                        }

                        this.switchScreen(1138);
                        break;
                    case 1170:
                        changeScreen(1170, false, 0, HeroUnit.slotsPerRow * HeroUnit.actionOrder, 0, false, false, false);
                        break;
                    case 1190:
                        // Group details are requested only when the player has group info.
                        if (player.groupInfo != null) {
                            network.sendRequest(1861);
                            network.sendRequest(1862);
                            network.sendRequest(1840);
                        }

                        this.switchScreen(1190);
                        break;
                    case 1199:
                        network.sendRequest(1851);
                        this.switchScreen(1199);
                        break;
                    case 1210:
                        this.pendingPacket = new ChatState(1);
                        this.pendingPacket.id = ByteUtil.readInt(data, offset, 4);
                        this.config = this.pendingPacket;
                        packet = new byte[7];
                        ByteUtil.writeInt(this.config.id, 4, packet, 0);
                        // This case uses a fixed three rows, so pageSize2 = 100 / 3 = 33 and the
                        // requested count in packet[6] is 99.
                        this.visibleRows2 = 3;
                        this.pageSize2 = (byte)(this.pageSize / this.visibleRows2);
                        ByteUtil.writeInt(this.config.index, 2, packet, 4);
                        packet[6] = (byte)(this.pageSize2 * this.visibleRows2);
                        network.send(1836, packet);
                        this.dataReady = false;
                        this.activeDialog = this.pendingPacket;
                        this.showDialog(1837, 1210, pendingId);
                        break;
                    case 1211:
                        network.sendInt(1838, ByteUtil.readInt(data, offset, 4));
                        this.showDialog(1839, 1211, pendingId);
                        break;
                    case 1221:
                        // With no profile yet, a waiting dialog is shown and the profile is
                        // requested. Otherwise the screen opens at once.
                        if (player.profile == null) {
                            this.showDialog(1908, 1221, pendingId);
                            network.sendRequest(1907);
                        } else {
                            this.switchScreen(1221);
                        }
                        break;
                    case 1226:
                    case 1227:
                    case 1228:
                        value = 0;
                        String message = text;
                        // 1226, 1227 and 1228 map to message types 30, 32 and 33 respectively,
                        // with the caller's text.
                        if (command == 1226) {
                            value = 30;
                        } else if (command == 1227) {
                            value = 32;
                        } else if (command == 1228) {
                            value = 33;
                        }

                        this.setMessage(message, (byte)value, null);
                        break;
                    case 1300:
                        this.switchScreen(1319);
                        break;
                    case 1301:
                        this.setMessage("智能吃药", (byte)16, null);
                        break;
                    case 1305:
                    // These commands are accepted and do nothing here.
                    case 1306:
                    case 1307:
                    case 1309:
                    case 1313:
                        break;
                    case 1310:
                        this.showDialog(1606, 5, 1100);
                        network.clearQueue();
                        network.sendRequest(1616);
                        break;
                    case 1311:
                        network.sendRequest(1692);
                        break;
                    case 1312:
                        this.setMessage("客服服务", (byte)12, null);
                        break;
                    case 1314:
                        // altLabels is allocated once. Its length is 8 when bit 0 of featureFlags
                        // is set, else 7. Later calls reuse that length even if the flags change.
                        if (this.altLabels == null) {
                            if ((ByteUtil.featureFlags & 1) != 0) {
                                this.altLabels = new String[8];
                            } else {
                                this.altLabels = new String[7];
                            }
                        }

                        value = this.altLabels.length;

                        // This copies defaultLabels into altLabels from the last index down to 0,
                        // so defaultLabels needs at least that many entries. After the copy, menu
                        // mode 2 is set and screen 1198 is pushed.
                        while(true) {
                            --value;
                            if (value < 0) {
                                menuMode = 2;
                                this.pushScreen(1198, true);
                                break;
                            }

                            this.altLabels[value] = defaultLabels[value];
                        }
                        break;
                    case 1315:
                        this.showListDialog("退出游戏？", cancelButtons, true);
                        this.pushScreen(18, true);
                        break;
                    case 1316:
                        this.setMessage("战斗后补满", (byte)21, null);
                        break;
                    case 1317:
                        (packet = new byte[2])[0] = 1;
                        this.visibleRows2 = (byte)((screenHeight - 60) / rowHeight - 1);
                        this.pageSize2 = (byte)(this.pageSize / this.visibleRows2);
                        packet[1] = (byte)(this.pageSize2 * this.visibleRows2);
                        this.showDialog(1874, 1317, pendingId);
                        network.send(1873, packet);
                        break;
                    default:
                        // Any command of 1000 or above not listed here gets a notice instead of a
                        // screen.
                        this.addMenuItem("此功能尚未开放或当前版本不支持，请尝试更新客户端。", (byte)1, 0);
                }
            }
        } catch (Exception ignored) {
        }

        // When an exception is swallowed, this still returns the offset reached so far. Callers
        // can't tell a partial parse from a complete one.
        return offset;
    }

    // Moves the value down by step for key 16384, up by step for key 131072, else keeps it.
    private static int applyKeyOffset(int value, int step) {
        // A press counts at once, and a hold counts only while the canvas is idle. Key 16384 wins
        // when both keys qualify.
        if (!GameCanvas.isKeyPressed(16384) && (!GameCanvas.isKeyHeld(16384) || !GameCanvas.isIdle())) {
            return !GameCanvas.isKeyPressed(131072) && (!GameCanvas.isKeyHeld(131072) || !GameCanvas.isIdle()) ? value : value + step;
        } else {
            return value - step;
        }
    }
}
