/*
 * Holds three paged entry lists with a page number for each, fills them from byte buffers, and
 * asks the game client for pages. readSlot or readList parse a buffer into one list. sendLevel
 * clears that list, works out how many rows and columns fit, and sends a request. adjustLevel
 * finds which list holds an entry, moves the owner screen's cursor and page back, then calls
 * sendLevel. The lists and counters are shared with the owner's screen through PlayerUnit.
 */
package unnamed;

public final class LevelTracker {
    /** Header bytes of the last read slot. */
    byte priority;
    byte group;
    byte anchor;
    byte align;
    /** Length of {@link #name}; 0 = no name bytes. */
    private byte nameLength;
    /** Raw name bytes, or null. */
    byte[] name;
    /** Number of entries in the last read list. */
    private int itemCount;
    /** Per-list int value read with each slot. */
    int[] levels;
    /** Per-list page number; starts at 1. */
    short[] speeds;
    /** Entry list 0. */
    ObjectList firstList;
    /** Entry list 1. */
    ObjectList secondList;
    /** Entry list 2. */
    ObjectList thirdList;
    /** Owner player. */
    private final PlayerUnit owner;

    public LevelTracker(PlayerUnit unit) {
        owner = unit;
        levels = new int[3];
        // Pages are 1-based, so each list starts on page 1; adjustLevel only lowers a page while
        // it is above 1.
        speeds = new short[]{(short) 1, (short) 1, (short) 1};
    }

    /** Read a slot header and its entry list into list {@code arg}. */
    public final void readSlot(byte[] buf, int off, int arg) {
        // Skips two leading bytes. After them come a length byte and that many text bytes, four
        // header bytes, and a name length with its name. Then a 4-byte little-endian value, a
        // 2-byte page, one skipped byte, an item count and the records.
        off += 2;
        int nlen = buf[off++] & 255;
        TextUtil.decodeUtf16(buf, off, nlen);
        off += nlen;
        priority = buf[off++];
        group = buf[off++];
        anchor = buf[off++];
        align = buf[off++];
        nameLength = buf[off++];
        // A zero length reads no name bytes and leaves the previous name array in place.
        if (nameLength != 0) {
            name = new byte[nameLength & 255];
            for (int i = 0; i < (nameLength & 255); ++i) {
                name[i] = buf[off++];
            }

        }

        // arg must be 0, 1 or 2; any other value throws on this index before a list is built.
        levels[arg] = TextUtil.readLittleEndianInt(buf, off, 4);
        off += 4;
        speeds[arg] = (short) TextUtil.readLittleEndianInt(buf, off, 2);
        off += 2;
        ++off;
        itemCount = buf[off++] & 255;
        // The new list is stored before it is filled, so the field is non-null even when the count
        // is 0.
        ObjectList list = new ObjectList();
        if (arg == 0) {
            firstList = list;
        } else if (arg == 1) {
            secondList = list;
        } else if (arg == 2) {
            thirdList = list;
        }

        if (itemCount > 0) {
            for (int i = 0; i < itemCount; ++i) {
                ShopEntry category = new ShopEntry();
                // readRecord returns how many bytes it consumed, which moves off to the start of
                // the next record.
                off += category.readRecord(buf, off);
                list.add(category);
            }

        }
    }

    /** Read entry list 2 from {@code buf}. */
    public final void readList(byte[] buf, int off) {
        // Replaces list 2 with the records after a single count byte; there is no slot header
        // here.
        thirdList = new ObjectList();
        int cnt = buf[off++] & 255;
        for (int i = 0; i < cnt; ++i) {
            ShopEntry category = new ShopEntry();
            off += category.readRecord(buf, off);
            thirdList.add(category);
        }
    }

    /** Find an entry of list 0 by its id. Returns {@code null} if not present. */
    public final ShopEntry findByCanvas(int spriteId, int unused) {
        ShopEntry item = null;
        if (firstList != null) {
            // Scans from the end, so with duplicate ids the entry at the highest index is
            // returned.
            for (int i = firstList.size; --i >= 0; ) {
                if ((item = (ShopEntry) firstList.items[i]) != null && item.canvasId == spriteId) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Update the counters of the list holding the given entry and request that list again. */
    public final void adjustLevel(int spriteId) {
        // Stays 0 when no list holds the id, so an unknown id is handled as list 0.
        int listType = 0;
        ObjectList[] lists = new ObjectList[]{firstList, secondList, thirdList};

        for (int i = lists.length; --i >= 0; ) {
            if (lists[i] != null) {
                for (int j = lists[i].size; --j >= 0; ) {
                    ShopEntry item;
                    if ((item = (ShopEntry) lists[i].items[j]) != null && item.canvasId == spriteId) {
                        listType = i;
                        // Setting i to 0 makes the outer --i >= 0 test fail, ending both loops at
                        // the first match; lists are searched in the order 2, 1, 0.
                        i = 0;
                        break;
                    }
                }
            }
        }

        // List 2 runs through both this block and the next, so it also resends list 0.
        if (listType == 0 || listType == 2) {
            if (owner.screen.pageIndex == 0 && owner.screen.pendingCount > 0) {
                --owner.screen.pendingCount;
            }
            if (owner.screen.cursorHistory[0] > 0) {
                --owner.screen.cursorHistory[0];
                // Steps back a page once the cursor falls before the first item of the current
                // page. With page 3, 5 rows and 2 columns the page starts at item 20, so a cursor
                // of 19 moves it to page 2.
                if (owner.levelTracker.speeds[0] > 1 && owner.screen.cursorHistory[0] < (owner.levelTracker.speeds[0] - 1) * owner.screen.visibleRows * owner.screen.columns) {
                    --owner.levelTracker.speeds[0];
                }
            }
            sendLevel(0, owner.levelTracker.speeds[0]);
        }

        if (listType == 1 || listType == 2) {
            if (owner.screen.pendingCount > 0) {
                --owner.screen.pendingCount;
                owner.screen.cursorHistory[listType] = owner.screen.pendingCount;
                if (owner.levelTracker.speeds[listType] > 1 && owner.screen.cursorHistory[listType] < (owner.levelTracker.speeds[listType] - 1) * owner.screen.visibleRows * owner.screen.columns) {
                    --owner.levelTracker.speeds[listType];
                }
            }
            if (listType == 1) {
                owner.screen.cursorHistory[1] = owner.screen.pendingCount;
            } else if (listType == 2) {
                owner.screen.cursorHistory[2] = owner.screen.pendingCount;
            }
            sendLevel(listType, owner.levelTracker.speeds[listType]);
        }
    }

    /** Recompute the list layout and request the given page of list {@code type}. */
    public final void sendLevel(int type, int level) {
        // Row height is the larger of rowPadding and the first font's height plus 2.
        int itemHeight = GameApp.fontTable.fonts[0].getHeight() + 2;
        int rowH = GameApp.rowPadding > itemHeight ? GameApp.rowPadding : itemHeight;
        int headerH = GameApp.glyphTable.glyphs[143].getHeight() + 2 + 4 * GameApp.rowPadding;
        // visibleRows must come out nonzero, or the next division throws ArithmeticException; both
        // results are truncated to a byte.
        owner.screen.visibleRows = (byte) ((GameApp.screenHeight - 60 - headerH) / rowH);
        owner.screen.columns = (byte) (owner.screen.listHeight / owner.screen.visibleRows);

        byte[] payload;
        byte[] resp;

        if (type == 0) {
            // request 0x67d with the stored filter data, if any
            if (owner.screen.filterData == null) {
                payload = new byte[4];
            } else {
                // The stored filter array is written into directly, so its first three bytes are
                // overwritten with the page and the page size.
                payload = owner.screen.filterData;
            }
            // The first two bytes carry the requested page and byte 2 the number of items per
            // page.
            TextUtil.writeShort(level, 2, payload, 0);
            payload[2] = (byte) (owner.screen.columns * owner.screen.visibleRows);
            // Clearing the list leaves it empty until readSlot parses a new buffer into it.
            owner.levelTracker.firstList = null;
            resp = GameApp.gameClient.request((short) owner.screen.auctionSlot, owner.sessionKey, payload, 0x67d);
            // Byte 5 of the built request is passed to send and kept in slotValues for this list.
            GameApp.gameClient.send(0x67d, resp[5], resp, 30000);
            owner.slotValues[0] = (byte) resp[5];
            owner.screen.dataLoaded = false;
        }

        if (type == 1 || type == 2) {
            // request 0x67d with a list selector byte
            payload = new byte[10];
            TextUtil.writeShort(level, 2, payload, 0);
            payload[2] = (byte) (owner.screen.columns * owner.screen.visibleRows);
            // Byte 3 is set to 1 here; byte 9 selects list 1 and byte 8 selects list 2.
            payload[3] = 1;
            if (type == 1) {
                payload[9] = 1;
                owner.levelTracker.secondList = null;
            } else if (type == 2) {
                payload[8] = 1;
                owner.levelTracker.thirdList = null;
            }
            resp = GameApp.gameClient.request((short) owner.screen.auctionSlot, owner.sessionKey, payload, 0x67d);
            GameApp.gameClient.send(0x67d, resp[5], resp, 30000);
            owner.slotValues[type] = (byte) resp[5];
            owner.screen.dataLoaded = false;
        }
    }
}
