package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Shared handler for the list-style menu screens. Each handler runs in stages: stage 0 sets soft
 * keys and row counts once, stage 1 handles input every call, and stage 2 is set when leaving. The
 * keyCode argument selects which screen's rules apply.
 */
public final class MenuScreen extends GameTexts implements Runnable {
    public static int pageIndex = 0;
    public static String statusText2 = "";
    public static boolean dirty = false;
    public static boolean running = true;
    public static String  lastText;
    public static Thread workerThread;
    public static short screenHeight; //屏幕高度
    public static int rowHeight = 25; //行高
    public static String[] labelArray = null;
    public static byte[] cachedData = null;
    public static SpriteSheet fonts;
    public static SpriteSheet confirmDialog;

    private OperationForm inputForm;
    public static byte stage; //阶段标识
    public static int requestSeq = 0;
    /**
     * Selected row within the current server page, not within the visible screen. The screen index
     * is cursor3 / visibleRows2.
     */
    public int cursor3 = 0;
    public int[] rowIndexes = null;
    public int[] rowCounts = null; //行数
    /**
     * Screen index inside the current server page, recomputed from cursor3 after every move.
     */
    public int pageIndex3 = 0;
    private long amount = 0;
    public boolean dirty2 = false;
    private int menuId = 0;
    private int actionCode = 0;
    private boolean busy = false;
    public static boolean sendPending = false;
    public byte actionType = 0;

    public static PacketSender netSender; //游戏包发送器
    public static HeroUnit player;
    public Item2 selectedItem = null;
    public Skill selectedMember = null;
    public PlayerState currentItem2 = null;
    /**
     * Compared with the global screen index (pageIndex2 - 1) * pageSize2 + pageIndex3, so here it
     * acts as the total number of screens across all server pages.
     */
    public byte visibleRows = 3;
    public byte attackFlag = 0;
    public String detailText = null;
    /**
     * Upper bound on rows asked for per server request. It is rounded down to a multiple of
     * visibleRows2, e.g. 100 / 9 * 9 = 99.
     */
    public byte pageSize = 100; //页大小
    /**
     * Screens per server page (pageSize / visibleRows2). It stays 0 until a paging request sets
     * it, and the last-page check divides by it, so it must be nonzero before a move past the last
     * row.
     */
    public byte pageSize2 = 0;
    /**
     * 1-based server page number, written as a 2-byte field in every paging request.
     */
    public int pageIndex2 = 1;
    public boolean dataReady = false;
    public PlayerState[] guildList = null;
    public byte entryType = 0;
    public byte sortOrder = 0;
    public byte[] cachedPacket = null;
    public DataList currentList = null;
    public Hashtable memberLevels = null;
    private Hashtable editedSettings = null;
    public byte[] optionIds = null;
    public String[] optionNames = null;
    public byte subType = -1;
    private byte mode3 = 0;
    public String caption2 = null;
    public int[] indexMap = null;
    public Item2 hoverItem = null;
    /**
     * Rows that fit on one screen, derived from screenHeight in stage 0.
     */
    public int visibleRows2;

    /**
     * Stage 1 does nothing until dataReady is set, except that back still leaves. Every move that
     * crosses a server page boundary sends a new page request and clears dataReady again.
     */
    private void handleListInput(int keyCode) {
        switch (stage) {
            case 0 :
                stage = (byte)(stage + 1);

                if (keyCode == 1200) {
                    this.setSoftKeyLabels("\u67e5\u770b", "\u8fd4\u56de");
                } else {
                    this.setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
                }

                if (keyCode == 1205) {
                    this.rowCounts = new int[categoryNames.length];
                    this.rowIndexes = new int[categoryNames.length];
                } else {
                    this.rowCounts = new int[]{0};
                }

                if (this.guildList != null) {
                    this.rowCounts[0] = this.guildList.length;
                }

                this.setCursor(this.cursor3, this.pageIndex3);
                // Space left after 60 pixels of chrome, divided by row height, less one header
                // row. For example (320 - 60) / 25 - 1 = 9.
                this.visibleRows2 = (byte)((screenHeight - 60) / rowHeight - 1);

                // Screen 1195 reserves one more row, so 320 pixels gives 8.
                if (keyCode == 1195) {
                    this.visibleRows2 = (byte)((screenHeight - 60) / rowHeight - 2);
                }

                // Screen 1208 sizes rows from a font image height plus 2 pixels of spacing, after
                // two standard rows. With h = 12: (320 - 60 - 50) / 14 = 15.
                if (keyCode == 1208) {
                    int h = fonts.images[46].getHeight();
                    this.visibleRows2 = (byte)((screenHeight - 60 - (rowHeight << 1)) / (h + 2));
                }
                break;
            case 1 :
                if (!this.dataReady) {
                    if (IxviLix.input.isKeyPressed(262144)) {
                        this.currentList = null;
                        this.memberLevels = null;
                        this.editedSettings = null;
                        stage = 2;
                        this.returnToPrevious();
                        return;
                    }

                    return;
                } else {
                    byte[] data;
                    // A confirmed input form is sent at most once per pass, and resetAll follows
                    // whichever branch ran.
                    if (sendPending) {
                        if (keyCode == 1195) {
                            if (this.actionType == 53) {
                                data = new byte[8];
                                ByteUtil.putNumber(player.targetId, 4, data, 0);
                                ByteUtil.putNumber(this.amount, 4, data, 4);
                                netSender.send(1829, data);
                            } else if (this.actionType == 52) {
                                // 13-byte layout: target id (4), zero-based slot, that slot's
                                // value, item type, item uid (4), amount (2). selectedItem.slot is
                                // 1-based.
                                data = new byte[13];
                                ByteUtil.putNumber(player.targetId, 4, data, 0);
                                data[4] = (byte)(this.selectedItem.slot - 1);
                                data[5] = player.slotValues[this.selectedItem.slot - 1];
                                data[6] = (byte)this.selectedItem.type;
                                ByteUtil.putNumber(this.selectedItem.uid, 4, data, 7);
                                ByteUtil.putNumber(this.amount, 2, data, 11);
                                netSender.send(1830, data);
                            }
                        } else if (keyCode == 1189) {
                            byte[] sendContent = ByteUtil.toBytes(this.inputForm.nameField.getString());
                            byte[] nameArray = ByteUtil.copyRange(sendContent, 0, -1);
                            byte[] packet = new byte[9 + nameArray.length];
                            ByteUtil.putNumber(player.targetId, 4, packet, 0);
                            ByteUtil.putNumber(this.currentItem2.id, 4, packet, 4);
                            // The name length travels in one byte, so the packet only describes
                            // names up to 255 bytes.
                            packet[8] = (byte)nameArray.length;
                            System.arraycopy(nameArray, 0, packet, 9, nameArray.length);
                            netSender.send(1826, packet);
                        }

                        this.resetAll();
                    }

                    if (!this.busy) {
                        if (IxviLix.input.isKeyPressed(262144)) {
                            // Leaving screen 1208 checks only that both tables have the same keys,
                            // not the same values. Any size difference or missing key opens the
                            // save prompt instead of leaving. Both tables must be non-null here.
                            if (keyCode == 1208) {
                                boolean changed = false;
                                if (this.memberLevels.size() == this.editedSettings.size()) {
                                    Enumeration levels = this.memberLevels.keys();

                                    while (true) {
                                        if (!levels.hasMoreElements()) {
                                            break;
                                        }

                                        Integer key = (Integer)levels.nextElement();
                                        if (this.editedSettings.get(key) == null) {
                                            changed = true;
                                            break;
                                        }
                                    }
                                } else {
                                    changed = true;
                                }

                                if (changed) {
                                    this.showListDialog("\u914d\u7f6e\u5df2\u7ecf\u53d1\u751f\u53d8\u5316,\u662f\u5426\u4fdd\u5b58\u4fee\u6539\u5e76\u4e14\u9000\u51fa\uff1f", confirmOptions, false);
                                    this.pushScreen(32, true);
                                    return;
                                }
                            }

                            // Clears all paging and list state so the next entry starts from page
                            // 1 with fresh data.
                            this.attackFlag = 0;
                            this.dataReady = false;
                            this.guildList = null;
                            if (player.guild != null) {
                                player.guild.reset();
                            }

                            this.pageIndex2 = 1;
                            this.cachedPacket = null;
                            this.currentList = null;
                            this.memberLevels = null;
                            this.editedSettings = null;
                            this.clearValueArrays();
                            stage = 2;
                            this.returnToPrevious();
                        }

                        // Each screen takes its row count from its own list. A missing or empty
                        // list falls to the final branch, which zeroes the count and returns
                        // before any navigation or selection can index into it.
                        if (keyCode == 1189 && this.guildList != null) {
                            this.rowCounts[0] = this.guildList.length;
                        } else if (keyCode == 1194 && player.guild.memberIds != null && player.guild.memberIds.count != 0) {
                            this.rowCounts[0] = player.guild.memberIds.count;
                        } else if (keyCode == 1193 && player.guild.applicantIds != null && player.guild.applicantIds.count != 0) {
                            this.rowCounts[0] = player.guild.applicantIds.count;
                        } else if ((keyCode == 1232 || keyCode == 1233) && player.guild.otherMemberIds != null && player.guild.otherMemberIds.count != 0) {
                            this.rowCounts[0] = player.guild.otherMemberIds.count;
                        } else if (keyCode == 1195 && player.guild.storageList != null) {
                            this.rowCounts[0] = player.guild.storageList.count;
                            if (this.pageIndex2 == 1) {
                                // On the first storage page, 5 fixed rows come before the fetched
                                // items, so cursor values 0–4 are not storage entries.
                                this.rowCounts[0] += 5;
                            }
                        } else if (keyCode == 1200 && this.indexMap != null) {
                            this.rowCounts[0] = this.indexMap.length;
                        } else if (keyCode == 1208 && this.currentList != null) {
                            this.rowCounts[0] = this.currentList.count;
                        } else if (keyCode == 1205) {
                            if (player.tabInfo != null) {
                                // Copies into an array sized to categoryNames in stage 0, so
                                // tabInfo.counts must not be longer than categoryNames.
                                System.arraycopy(player.tabInfo.counts, 0, this.rowCounts, 0, player.tabInfo.counts.length);
                            }
                        } else {
                            this.rowCounts[0] = 0;
                            return;
                        }

                        // Up stops at the first row of the first server page.
                        if (this.adjustByKeyState(0, 1) < 0 && this.cursor3 + (this.pageIndex2 - 1) * this.visibleRows2 > 0) {
                            --this.cursor3;
                        }

                        if (this.adjustByKeyState(0, 1) > 0) {
                            int cursor = this.cursor3;
                            if (keyCode == 1195 && this.pageIndex2 == 1) {
                                cursor -= 5;
                            }
                            ++cursor;
                            if (keyCode == 1195 && this.pageIndex2 == 1) {
                                this.cursor3 = cursor + 5;
                            } else {
                                this.cursor3 = cursor;
                            }
                        }

                        boolean pageChanged = false;
                        // Page up is allowed only while the global screen index is above 0. Screen
                        // 1205 uses a different key pair for paging.
                        if ((keyCode != 1205 && IxviLix.input.isKeyPressed(32768) || keyCode == 1205 && IxviLix.input.isKeyPressed(2048)) && (this.pageIndex2 - 1) * pageSize2 + this.pageIndex3 > 0) {
                            this.cursor3 -= this.visibleRows2;
                            // On storage page 1, stepping back a screen skips over the 5 fixed
                            // rows, and the result is clamped at 0.
                            if (keyCode == 1195 && this.pageIndex2 == 1 && this.cursor3 < 0) {
                                this.cursor3 += 5;
                                if (this.cursor3 < 0) {
                                    this.cursor3 = 0;
                                }
                            }
                        }

                        if ((keyCode != 1205 && IxviLix.input.isKeyPressed(8192) || keyCode == 1205 && IxviLix.input.isKeyPressed(1024)) && (this.pageIndex2 - 1) * pageSize2 + this.pageIndex3 < this.visibleRows - 1) {
                            if (keyCode == 1195 && this.pageIndex2 == 1) {
                                // On storage page 1, paging down from the fixed rows lands on the
                                // first stored item (row 5) rather than skipping past it.
                                if (this.cursor3 < 5) {
                                    this.cursor3 += this.visibleRows2;
                                    if (this.cursor3 > 5) {
                                        this.cursor3 = 5;
                                    }
                                } else {
                                    this.cursor3 += this.visibleRows2;
                                }
                            } else {
                                this.cursor3 += this.visibleRows2;
                            }
                        }

                        // Moving before row 0 wraps to the end of the previous server page. The
                        // page number is decremented only while above 1.
                        if (this.cursor3 < 0) {
                            this.cursor3 += this.visibleRows2 * pageSize2;
                            if (this.pageIndex2 > 1) {
                                --this.pageIndex2;
                                if (keyCode == 1195 && this.pageIndex2 > 1) {
                                    this.pageIndex2 -= this.attackFlag;
                                }

                                pageChanged = true;
                            }
                        } else if (this.rowCounts[0] > 0 && this.cursor3 >= this.rowCounts[0]) {
                            // Index of the last server page, counted from 0. For example 30
                            // screens at 10 per page gives 3, reduced to 2 because 30 divides
                            // evenly.
                            int lastPage = this.visibleRows / pageSize2;
                            if (this.visibleRows % pageSize2 == 0) {
                                --lastPage;
                            }

                            if ((this.pageIndex2 - 1) * pageSize2 + this.pageIndex3 < lastPage * pageSize2) {
                                this.cursor3 -= this.visibleRows2 * pageSize2;
                                if (keyCode == 1195 && this.pageIndex2 == 1) {
                                    this.cursor3 = 0;
                                }

                                pageChanged = true;
                                ++this.pageIndex2;
                            } else {
                                // On the last page the cursor is clamped to the final row instead
                                // of requesting another page.
                                this.cursor3 = this.rowCounts[0] - 1;
                            }
                        }

                        // A page change always sends a request for the new page and blocks input
                        // until the reply sets dataReady.
                        if (pageChanged) {
                            int offset = 0;
                            if (keyCode == 1189) {
                                if (this.cachedPacket == null) {
                                    data = new byte[10];
                                    // byte 6 holds the (empty) cached packet length
                                    offset = 7;
                                } else {
                                    // Layout: target id (4), entryType, sortOrder, cached-packet
                                    // length, cached bytes, page (2), row count. The page field's
                                    // offset moves with the cached length.
                                    data = new byte[10 + this.cachedPacket.length];
                                    data[6] = (byte)this.cachedPacket.length;
                                    System.arraycopy(this.cachedPacket, 0, data, 7, this.cachedPacket.length);
                                    offset = 7 + this.cachedPacket.length;
                                }

                                ByteUtil.putNumber(player.targetId, 4, data, 0);
                                data[4] = this.entryType;
                                data[5] = this.sortOrder;
                                ByteUtil.putNumber(this.pageIndex2, 2, data, offset);
                                offset += 2;
                                data[offset] = (byte)(pageSize / this.visibleRows2 * this.visibleRows2);
                                netSender.send(1801, data);
                            } else if (keyCode != 1193 && keyCode != 1194 && keyCode != 1232 && keyCode != 1233) {
                                if (keyCode == 1195) {
                                    if (this.pageIndex2 > this.attackFlag) {
                                        this.pageIndex2 -= this.attackFlag;
                                    }

                                    data = new byte[7];
                                    ByteUtil.putNumber(player.targetId, 4, data, 0);
                                    // Requests a whole number of screens, e.g. pageSize2 = 100 / 8
                                    // = 12 and count = 96.
                                    this.pageSize2 = (byte)(pageSize / this.visibleRows2);
                                    ByteUtil.putNumber(this.pageIndex2, 2, data, 4);
                                    data[6] = (byte)(this.pageSize2 * this.visibleRows2);
                                    netSender.send(1818, data);
                                    this.dataReady = false;
                                } else if (keyCode == 1200) {
                                    data = new byte[4];
                                    data[0] = this.subType;
                                    ByteUtil.putNumber(this.pageIndex2, 2, data, 1);
                                    this.pageSize2 = (byte)(pageSize / this.visibleRows2);
                                    data[3] = (byte)(this.pageSize2 * this.visibleRows2);
                                    // For screen 1200 the packet id depends on mode3. Any value
                                    // other than 1–3 sends nothing, yet dataReady is still cleared
                                    // below.
                                    if (this.mode3 == 1) {
                                        netSender.send(1853, data);
                                    } else if (this.mode3 == 2) {
                                        netSender.send(1871, data);
                                    } else if (this.mode3 == 3) {
                                        netSender.send(1895, data);
                                    }
                                } else if (keyCode == 1208) {
                                    data = new byte[7];
                                    ByteUtil.putNumber(player.targetId, 4, data, 0);
                                    this.pageSize2 = (byte)(pageSize / this.visibleRows2);
                                    ByteUtil.putNumber(this.pageIndex2, 2, data, 4);
                                    data[6] = (byte)(this.pageSize2 * this.visibleRows2);
                                    netSender.send(1883, data);
                                    this.dataReady = false;
                                }
                            } else {
                                // Member-style lists send only the page (2) and row count. The
                                // packet id is picked from the screen code.
                                data = new byte[3];
                                ByteUtil.putNumber(this.pageIndex2, 2, data, 0);
                                this.pageSize2 = (byte)(pageSize / this.visibleRows2);
                                data[2] = (byte)(this.pageSize2 * this.visibleRows2);
                                int packetId = 0;
                                if (keyCode == 1193) {
                                    packetId = 1797;
                                } else if (keyCode == 1194) {
                                    packetId = 1810;
                                } else if (keyCode == 1232) {
                                    packetId = 1924;
                                } else if (keyCode == 1233) {
                                    packetId = 1925;
                                }

                                netSender.send(packetId, data);
                            }

                            this.dataReady = false;
                        }

                        this.pageIndex3 = this.cursor3 / this.visibleRows2;
                        // On storage page 1, screens are counted from the first stored item, after
                        // the 5 fixed rows.
                        if (keyCode == 1195 && this.pageIndex2 == 1 && this.cursor3 >= 5) {
                            this.pageIndex3 = (this.cursor3 - 5) / this.visibleRows2 + this.attackFlag;
                        }

                        if (IxviLix.input.isKeyPressed(69632)) {
                            this.busy = true;
                            int i;
                            if (keyCode == 1189) {
                                // Builds the popup style array: 2 for every entry, then 0 for
                                // entry 0 and for either entry 1 or entry 2 depending on whether
                                // the player has a guild.
                                data = new byte[guildMenuItems.length];

                                for(i = 0; i < data.length; ++i) {
                                    data[i] = 2;
                                }

                                data[0] = 0;
                                if (player.guild == null) {
                                    data[1] = 0;
                                } else {
                                    data[2] = 0;
                                }

                                this.setItemsStyled(this.menuId, guildMenuItems, data);
                            } else if (keyCode != 1194 && keyCode != 1193 && keyCode != 1232 && keyCode != 1233) {
                                if (keyCode == 1195) {
                                    data = new byte[storageMenuItems.length];
                                    // Entry 2 is styled 2 only while one of the 5 fixed rows on
                                    // the first storage page is selected.
                                    if (this.pageIndex2 == 1 && this.cursor3 < 5) {
                                        data[2] = 2;
                                    }

                                    this.setItemsStyled(this.menuId, storageMenuItems, data);
                                } else if (keyCode == 1200) {
                                    this.busy = false;
                                    this.pushScreen(1201, true);
                                } else if (keyCode == 1208) {
                                    this.busy = true;
                                    data = new byte[memberMenuItems.length];
                                    i = this.cursor3;
                                    Skill member = (Skill)this.currentList.items[i];
                                    // Entry 0 or 1 gets style 2 depending on the member's enabled
                                    // flag. Entry 1 also gets it when the member's count is 0.
                                    if (member.enabled) {
                                        data[0] = 2;
                                    } else {
                                        data[1] = 2;
                                    }

                                    if (member.count == 0) {
                                        data[1] = 2;
                                    }

                                    this.setItemsStyled(this.menuId, memberMenuItems, data);
                                }
                            } else {
                                data = new byte[playerMenuItems.length];

                                for(i = 0; i < data.length; ++i) {
                                    data[i] = 2;
                                }

                                int id;
                                if (keyCode == 1193) {
                                    // cursor3 indexes the list directly, and the chosen entry
                                    // becomes the player's current target for later requests.
                                    id = ((Integer)player.guild.applicantIds.items[this.cursor3]).intValue();
                                    String name = (String)player.guild.applicantNames.items[this.cursor3];
                                    player.targetId = id;
                                    player.targetName = name;
                                    data[0] = 0;
                                    data[1] = 0;
                                    data[2] = 0;
                                } else if (keyCode == 1194 || keyCode == 1233 || keyCode == 1232) {
                                    id = ((Integer)player.guild.memberIds.items[this.cursor3]).intValue();
                                    String name = (String)player.guild.memberNames.items[this.cursor3];
                                    player.targetId = id;
                                    player.targetName = name;
                                    // For the player's own entry only entry 12 is set to 0. For
                                    // others every entry is 0 except 1, 2, and 9 when guild level
                                    // is below 6. Entry 10 is always 2, and playerMenuItems must
                                    // have at least 13 entries.
                                    if (id == player.selfId) {
                                        data[12] = 0;
                                    } else {
                                        for(i = 0; i < data.length; ++i) {
                                            data[i] = 0;
                                        }

                                        data[1] = 2;
                                        data[2] = 2;
                                        if (player.guild.level < 6) {
                                            data[9] = 2;
                                        }
                                    }

                                    data[10] = 2;
                                }

                                this.setItemsStyled(this.menuId, playerMenuItems, data);
                            }
                        }

                        if (IxviLix.input.isKeyPressed(1) && keyCode != 1194) {
                            if (keyCode == 1189) {
                                this.currentItem2 = this.guildList[this.cursor3];
                                // A guild whose details are already loaded opens directly.
                                // Otherwise a wait dialog is shown and the details are requested.
                                if (this.currentItem2.loaded) {
                                    this.switchScreen(1191);
                                } else {
                                    this.showDialog(1804, 1191, requestSeq);
                                    netSender.sendInt(1803, this.currentItem2.id);
                                }
                            } else if (keyCode == 1208) {
                                this.selectedMember = (Skill)this.currentList.items[this.cursor3];
                                this.sendItem(this.selectedMember);
                            } else if (keyCode == 1200) {
                                this.pushScreen(1217, true);
                                this.detailText = this.caption2;
                            }
                        }
                    } else {
                        this.updateSelection2();
                    }
                    break;
                }
        }
    }

    /**
     * Same staged pattern as handleListInput, for screens without paging. For screen 1190 the
     * current entry is always the player's own guild.
     */
    private void handleSimpleInput(int keyCode) {
        byte[] data;
        switch (stage) {
            case 0 :
                stage = (byte)(stage + 1);
                this.setSoftKeyLabels("\u83dc\u5355", "\u8fd4\u56de");
                this.rowCounts = new int[]{0};
                if (this.guildList != null) {
                    this.rowCounts[0] = this.guildList.length;
                }

                if (keyCode == 1190) {
                    this.currentItem2 = player.guild;
                }

                this.visibleRows2 = (byte)((screenHeight - 60) / rowHeight - 1);
                break;
            case 1 :
                if (keyCode == 1190) {
                    this.currentItem2 = player.guild;
                }

                if (sendPending) {
                    byte[] sendData;
                    // Text is sent with a 2-byte length prefix. A null conversion still sends a
                    // 2-byte packet with no body.
                    if (this.actionCode == 7 || this.actionCode == 8) {
                        data = ByteUtil.toBytes(this.inputForm.primaryField.getString());
                        sendData = ByteUtil.copyRange(data, 0, -1);
                        byte[] packet;
                        if (sendData != null) {
                            packet = new byte[2 + sendData.length];
                            ByteUtil.putNumber(sendData.length, 2, packet, 0);
                            System.arraycopy(sendData, 0, packet, 2, sendData.length);
                        } else {
                            packet = new byte[2];
                        }

                        if (this.actionCode == 7) {
                            netSender.send(1813, packet);
                        } else if (this.actionCode == 8) {
                            netSender.send(1815, packet);
                        }
                    } else if (this.actionCode == 11) {
                        // Layout: a count byte, then for each rank except one a 1-based index and
                        // a 2-byte value. With 4 rank names that is 3 entries and 1 + 9 = 10
                        // bytes. parseInt throws on an empty or non-numeric field.
                        data = new byte[1 + 3 * (PlayerState.rankNames.length - 1)];
                        int idx = 0 + 1;
                        data[0] = (byte)(PlayerState.rankNames.length - 1);

                        for(int i = 0; i < PlayerState.rankNames.length - 1; ++i) {
                            data[idx++] = (byte)(i + 1);
                            ByteUtil.putNumber(Integer.parseInt(this.inputForm.valueFields[i].getString()), 2, data, idx);
                            idx += 2;
                        }

                        netSender.send(1820, data);
                    }

                    this.resetAll();
                }

                if (!this.busy) {
                    if (IxviLix.input.isKeyPressed(69632)) {
                        if (player.guild != null) {
                            this.busy = true;
                            data = new byte[guildInfoMenuItems.length];

                            int i;
                            for(i = 0; i < data.length; ++i) {
                                data[i] = 2;
                            }

                            // The last popup entry is always set to 0. Screen 1190 also sets
                            // entries 1–6 to 0.
                            data[data.length - 1] = 0;
                            if (keyCode == 1191) {
                                if (player.guild == null) {
                                    data[0] = 0;
                                }
                            } else if (keyCode == 1190) {
                                data[2] = 0;
                                data[6] = 0;
                                data[1] = 0;
                                data[5] = 0;
                                data[3] = 0;
                                data[4] = 0;
                            }

                            this.setItemsStyled(this.menuId, guildInfoMenuItems, data);
                        }
                    }

                    if (IxviLix.input.isKeyPressed(262144)) {
                        stage = 2;
                        this.returnToPrevious();
                        return;
                    }
                } else {
                    this.updateSelection2();
                }
        }

    }

    /**
     * Claim screen. Each press sends the current target id, with no busy flag, so repeated presses
     * send repeated requests.
     */
    private void handleClaim() {
        switch (stage) {
            case 0 :
                stage = (byte)(stage + 1);
                this.setSoftKeyLabels("\u9886\u53d6", "\u8fd4\u56de");
                break;
            case 1 :
                if (IxviLix.input.isKeyPressed(4096)) {
                    netSender.sendInt(1824, player.targetId);
                }

                if (IxviLix.input.isKeyPressed(262144)) {
                    this.returnToPrevious();
                    stage = 2;
                }
        }

    }

    /**
     * Row count is read once from the guild's upgrade list in stage 0, so player.guild and its
     * upgradeList must be set before entering.
     */
    private void handleUpgrade() {
        switch (stage) {
            case 0 :
                stage = (byte)(stage + 1);
                this.setSoftKeyLabels("\u5347\u7ea7", "\u8fd4\u56de");
                this.rowCounts = new int[]{0};
                this.rowCounts[0] = player.guild.upgradeList.count;
                break;
            case 1 :
                if (!this.busy) {
                    this.cursor3 = this.scrollCursor(this.cursor3, this.rowCounts[0], this.rowCounts[0], this.visibleRows2, null, (byte)1, true, false, false);
                    if (IxviLix.input.isKeyPressed(69632)) {
                        netSender.sendEmpty(1817);
                        // Both confirm and back drop the cached storage list when leaving this
                        // screen.
                        player.guild.storageList = null;
                        this.returnToPrevious();
                    }

                    if (IxviLix.input.isKeyPressed(262144)) {
                        player.guild.storageList = null;
                        this.returnToPrevious();
                        stage = 2;
                    }
                } else {
                    this.updateSelection2();
                }
        }

    }

    private void handleOptionList() {
        switch (stage) {
            case 0 :
                stage = (byte)(stage + 1);
                this.setSoftKeyLabels("\u67e5\u770b", "\u8fd4\u56de");
                this.rowCounts = new int[]{0};
                if (this.optionIds != null) {
                    this.rowCounts[0] = this.optionIds.length;
                }

                this.visibleRows2 = (byte)((screenHeight - 60) / rowHeight - 1);
                break;
            case 1 :
                byte[] data;
                // The row count is refreshed on every pass, since optionIds can change while the
                // screen is open.
                if (this.optionIds != null) {
                    this.rowCounts[0] = this.optionIds.length;
                }

                if (!this.busy) {
                    this.cursor3 = this.scrollCursor(this.cursor3, this.rowCounts[0], this.rowCounts[0], this.visibleRows2, null, (byte)1, true, false, false);
                    if (IxviLix.input.isKeyPressed(69632)) {
                        // Same layout as the 1853 paging request in handleListInput: option id, a
                        // 2-byte page field (bytes 1–2), and a row count. Here the bytes are
                        // written directly as 0 and 1.
                        data = new byte[4];
                        data[0] = this.optionIds[this.cursor3];
                        data[1] = 0;
                        data[2] = 1;
                        // Recomputed with the standard formula because screen 1200, which opens
                        // next, pages using this row count.
                        this.visibleRows2 = (byte)((screenHeight - 60) / rowHeight - 1);
                        this.pageSize2 = (byte)(pageSize / this.visibleRows2);
                        data[3] = (byte)(this.pageSize2 * this.visibleRows2);
                        this.showDialog(1854, 1200, requestSeq);
                        netSender.send(1853, data);
                    }

                    if (IxviLix.input.isKeyPressed(262144)) {
                        this.optionIds = null;
                        this.optionNames = null;
                        stage = 2;
                        this.returnToPrevious();
                    }
                } else {
                    this.updateSelection2();
                }
        }

    }

}
