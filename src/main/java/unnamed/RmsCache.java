/*
 * Keeps data records in three tiers: byte arrays in memory, MIDP record stores named "aodata_"
 * plus a number, and bundled resources. A persistent index lives in the "aodata_id" store, whose
 * record 1 holds the store sizes and whose next 32 records hold one bucket each. Each record is
 * filed under bucket id & 31 as a triple of id, a second word and a flags word marking which tiers
 * hold it, plus a recency stamp. openRecord reads through the tiers and putRecord adds data in
 * memory; flushSlot, evict and saveIndex move, trim and persist it, and ids not found are queued
 * in pending for buildRequestList. Instances add a keyed cache of decoded ImageSet banks,
 * SpriteSheets and dependency lists, loaded on demand or by the run() thread, which also flushes
 * buckets when idle.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Static members hold the record tiers and are shared by all instances; each construction resets
 * them through init().
 */
public final class RmsCache implements Runnable {

    /**
     * Byte budget for all blobs in dataBlobs together; storeBlob evicts to stay under it, and
     * setMaxMemory never lets it drop below 5000.
     */
    public static int maxMemory = 100000;
    /**
     * One int per record store "aodata_<index>": the low 24 bits are its size in bytes and bit 24
     * marks it full. A full store's value is at least 16777216, so findStoreWithRoom's test
     * against 198000 can never pick it. Saved as record 1 of the index store.
     */
    private static int[] storeSizes;
    /**
     * Bit 1 means bucket contents changed and must be saved; bit 2 means only recency stamps
     * changed, which saveIndex writes only when forced.
     */
    private static byte dirtyFlags;
    // 32 tables of int triples: id, record number / tag, flags with blob index
    private static int[][] slotTable;
    /**
     * Per bucket, the count of blobs put in memory and not yet written to a store, kept as an
     * unsigned byte. putRecord raises it, writeRecord lowers it, and flushSlot zeroes it when
     * nothing is pending.
     */
    private static byte[] slotUsage;
    /**
     * Up to 128 record byte arrays held in memory. Each starts with its record's 4-byte id, which
     * readers compare with the index to detect a slot now holding another record.
     */
    private static byte[][] dataBlobs;
    /**
     * Maps missing ids to a state word. Bit 31 means not yet requested, bits 20 to 23 the retries
     * left, and bits 0 to 19 the time of the last request, as buildRequestList reads it.
     */
    private static Hashtable pending;
    /**
     * Byte budget for totalSize, the decoded data held by the instance cache; loadNow and run()
     * evict to stay under it.
     */
    private static int maxEntries;
    /**
     * Running total of memory reported by loaded banks and sheets; evictForSpace recomputes it
     * when it cannot free enough.
     */
    private static int totalSize = 0;
    /**
     * Set to 1 while loadEntry runs so the run() thread starts no prefetch loads meanwhile.
     */
    private static byte inLoad;

    /**
     * Clearing dirtyFlags last discards the marks set while loading; by then the rebuild path has
     * already attempted a full save.
     */
    public static void init() {
        dataBlobs = new byte[128][];
        loadIndexTable();
        dirtyFlags = 0;
    }

    /**
     * Serialises one bucket as a 2-byte big-endian count, then 6 bytes per present entry: the
     * 4-byte id and the first two of the four bytes longToBytes gives for the second word. Free
     * triples and entries with none of bits 16 to 18 set are skipped.
     */
    public static synchronized byte[] encodeSlot(int slot) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        int[] table = slotTable[slot];

        // pos walks the flags word of each triple from the end, so pos - 2 is the id and pos - 1
        // the second word.
        for (int pos = table.length - 1; pos >= 0; pos -= 3) {
            if ((table[pos] & 458752) != 0 && table[pos - 2] != 0) {
                out.write(TextUtil.longToBytes((long) table[pos - 2], 4), 0, 4);
                out.write(TextUtil.longToBytes((long) table[pos - 1], 4), 0, 2);
            }
        }

        byte[] bytes = out.toByteArray();

        try {
            out.close();
        } catch (Exception e) {
        }

        // The count comes from the final length: three entries give 2 + 18 = 20 bytes, and (20 -
        // 2) / 6 = 3.
        bytes[0] = (byte) ((bytes.length - 2) / 6 >> 8);
        bytes[1] = (byte) ((bytes.length - 2) / 6);
        return bytes;
    }

    /**
     * Sums slotUsage over all 32 buckets: the number of in-memory blobs still waiting for a store
     * write.
     */
    public static int totalSlotCount() {
        int total = 0;

        for (int slot = 31; slot >= 0; --slot) {
            total += slotUsage[slot] & 255;
        }

        return total;
    }

    /**
     * Writes every blob of one bucket that is in memory but not yet in a store, opening stores as
     * needed. writeRecord closes a store that has filled, so the next pending blob opens another.
     * The return value is zero only when the bucket had no such entry, and only then is its usage
     * counter reset.
     */
    private static synchronized int flushSlot(int slot) {
        int count = 0;
        RecordStore store = null;
        int[] table = slotTable[slot];
        int storeIndex = 0;
        byte[] blob = null;

        for (int pos = table.length - 1; pos >= 0; pos -= 3) {
            // Bits 16 and 17 reading 01 means memory only. Once blob is set it stays set, so later
            // entries also reach writeRecord, which skips those that are not pending.
            if ((table[pos] & 196608) == 65536 && table[pos - 2] != 0) {
                blob = dataBlobs[table[pos] & 255];
            }

            if (blob != null) {
                // A store is opened only when none is open. findStoreWithRoom returns -1 when all
                // 63 stores lack room, and the blob then stays in memory.
                if (store == null && (storeIndex = findStoreWithRoom(blob.length)) >= 0) {
                    try {
                        store = RecordStore.openRecordStore("aodata_" + storeIndex, true);
                        storeSizes[storeIndex] = store.getSize();
                    } catch (Exception e) {
                        // If the store cannot be opened, 1000 bytes of stored records are deleted
                        // so a later pass has room.
                        evict(1000, false);
                        store = null;
                    }
                }

                if (store != null) {
                    // writeRecord returns null after closing a store that has no room or failed,
                    // so the next pending blob looks for another store.
                    store = writeRecord(slot, pos - 2, blob, storeIndex, store);
                    ImageSet.spinWait(1);
                }

                ++count;
            }
        }

        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }

        // count stays zero only when no blob was pending, so the bucket's usage counter can be
        // cleared.
        if (count == 0) {
            slotUsage[slot] = 0;
        }

        return count;
    }

    /**
     * Total bytes across all record stores, with the full flag in bit 24 masked off.
     */
    public static int getRecordBytes() {
        int total = 0;

        for (int i = storeSizes.length; --i >= 0; total += storeSizes[i] & 16777215) {
            ;
        }

        return total;
    }

    /**
     * Clamps the limit to at least 5000. If blobs already exceed it, the difference is evicted
     * from memory before the limit is stored; 20000 bytes in use with a limit of 12000 evicts at
     * least 8000 bytes.
     */
    public static void setMaxMemory(int limit) {
        if (limit < 5000) {
            limit = 5000;
        }

        int used;
        if ((used = getBlobBytes()) > limit) {
            evict(used - limit, true);
        }

        maxMemory = limit;
    }

    /**
     * Searches the id's bucket from the last triple backwards and returns the index of the id
     * word, or -1.
     */
    private static int findRecordIndex(int id) {
        int slot = id & 31;

        for (int pos = slotTable[slot].length; (pos -= 3) >= 0; ) {
            if (slotTable[slot][pos] == id) {
                return pos;
            }
        }

        return -1;
    }

    /**
     * Returns the position of the first triple with id 0. When the bucket is full, it grows by 10
     * triples placed in front of the old ones, each free triple getting flags 0x7FF80000.
     */
    private static int findFreeSlot(int slot) {
        for (int pos = 0; pos < slotTable[slot].length; pos += 3) {
            if (slotTable[slot][pos] == 0) {
                return pos;
            }
        }

        int oldLength;
        int[] grown = new int[(oldLength = slotTable[slot].length) + 30];

        // pos steps through the flags word of each new triple: 29, 26, ..., 2.
        for (int pos = 29; pos > 0; pos -= 3) {
            grown[pos] = 2146959360;
        }

        if (oldLength > 0) {
            System.arraycopy(slotTable[slot], 0, grown, 30, oldLength);
        }

        slotTable[slot] = grown;
        // The returned old length points at a free triple only when it was below 30. A full 30-int
        // bucket grows to 60, and position 30 is then the copy of its first occupied triple, which
        // is why putRecord calls again until the position holds id 0.
        return oldLength;
    }

    /**
     * True when the index lists the id as present in memory, in a record store or in the bundled
     * index; no data is read.
     */
    public static boolean isInStore(int id) {
        int slot = id & 31;
        int pos;
        if ((pos = findRecordIndex(id)) >= 0 && slotTable[slot][pos] == id && (slotTable[slot][pos + 2] & 458752) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads a record through the tiers in order: in-memory blob, record store, then bundled
     * resource. Bytes read from a store are also cached in memory. A hit refreshes the entry's
     * recency stamp. An entry whose data fails its id check is dropped, and the id goes into
     * pending so it will be requested.
     */
    public static synchronized InputStream openRecord(int id) {
        int slot = id & 31;
        String name;
        int pos = findRecordIndex(id);
        int[] table = slotTable[slot];
        if (pos >= 0 && table[pos] == id) {
            int flags;
            if (((flags = table[pos + 2]) & 65536) != 0) {
                int blobIndex = flags & 255;
                // The blob must start with this id; otherwise its slot now holds another record
                // and this entry's memory copy is stale.
                if (dataBlobs[blobIndex] != null && TextUtil.readInt(dataBlobs[blobIndex], 0, 4) == id) {
                    markSlotUsed(slot, pos);
                    return new ByteArrayInputStream(dataBlobs[blobIndex]);
                }

                // The memory bit is cleared. The entry survives only if it also has a store copy,
                // and even then this call returns null.
                table[pos + 2] &= -65537;
                dataBlobs[blobIndex] = null;
                if ((table[pos + 2] & 131072) == 0) {
                    table[pos] = 0;
                    table[pos + 2] = 2146959360;

                    markMissing(id);
                }

                return null;
            }

            if ((flags & 131072) != 0) {
                RecordStore store = null;

                try {
                    // Bits 10 to 15 give the store number and the low half of the second word the
                    // record id.
                    store = RecordStore.openRecordStore("aodata_" + (flags >> 10 & 63), false);
                    byte[] record = store.getRecord(table[pos + 1] & '\uffff');
                    store.closeRecordStore();
                    if (TextUtil.readInt(record, 0, 4) != id) {
                        throw new Exception("RMS Error");
                    }

                    int blobIndex;
                    // storeBlob may evict and free entries, so the triple's id is checked again
                    // before the blob is linked; otherwise the blob is released.
                    if ((blobIndex = storeBlob(record)) >= 0) {
                        if (table[pos] == id) {
                            table[pos + 2] &= -256;
                            table[pos + 2] |= 65536 | blobIndex;
                        } else {
                            dataBlobs[blobIndex] = null;
                        }
                    }

                    markSlotUsed(slot, pos);
                    return new ByteArrayInputStream(record);
                } catch (Exception e) {
                    // store is still null here if opening failed; the resulting exception is
                    // caught.
                    try {
                        store.closeRecordStore();
                    } catch (Exception closeError) {
                    }

                    // A failed or mismatched read frees the entry and deletes the stored record so
                    // the data is fetched again.
                    table[pos] = 0;
                    table[pos + 2] = 2146959360;
                    deleteRecord(flags >> 10 & 63, table[pos + 1] & '\uffff');

                    markMissing(id);
                    TextUtil.reportEvent(45, "" + id + "," + e.toString());
                    return null;
                }
            }
        }

        // Pads the upper-case hex id to 8 digits; 0x1A3 becomes 000001A3.
        for (name = Integer.toHexString(id).toUpperCase(); name.length() < 8; name = "0" + name) {
            ;
        }

        InputStream in;
        // Bundled files sit in a directory named after the id's low hex digit: id 0x1A3 is in
        // bucket 3 and is read from /03/000001A3.
        if ((in = TextUtil.readResourceStream("/0" + Integer.toHexString(slot & 15).toUpperCase() + "/" + name)) == null) {
            markMissing(id);
        }

        return in;
    }

    /**
     * Gives the entry the highest recency stamp by setting bits 19 to 30. If its stamp is not
     * already between 0x7F800000 and 0x7FF80000, every other occupied entry that is not
     * memory-only first has its stamp lowered by 0x80000. evict picks the smallest flags word, so
     * it finds the least recently used entries first.
     */
    private static void markSlotUsed(int slot, int pos) {
        if (slotTable[slot][pos + 2] < 2139095040 || slotTable[slot][pos + 2] > 2146959360) {
            for (int s = 31; s >= 0; --s) {
                for (int p = slotTable[s].length - 1; p >= 0; p -= 3) {
                    // Stamps already at or below -2130706433 are left alone, so repeated aging
                    // cannot wrap them past the smallest int into large positive values.
                    if ((slotTable[s][p] & 458752) != 65536 && slotTable[s][p - 2] != 0 && slotTable[s][p] > -2130706433) {
                        slotTable[s][p] -= 524288;
                    }
                }
            }

            slotTable[slot][pos + 2] |= 2146959360;
            // Only bit 2 is set, so stamp changes alone are saved only by a forced saveIndex.
            dirtyFlags |= 2;
        }
    }

    /**
     * Deletes one record and returns the bytes freed, from the store size before and after. The
     * full flag survives the size update and is cleared once the store is at or below 195000 bytes
     * with at least 10000 available. The result is at least 10, or 100 on failure, so evict's loop
     * always counts progress.
     */
    private static int deleteRecord(int storeIndex, int recordId) {
        RecordStore store = null;

        int freed;
        try {
            freed = (store = RecordStore.openRecordStore("aodata_" + storeIndex, false)).getSize();
            store.deleteRecord(recordId);
            storeSizes[storeIndex] = store.getSize() | (storeSizes[storeIndex] & 16777216);
            freed -= storeSizes[storeIndex] & 16777215;
            if ((storeSizes[storeIndex] & 16777215) <= 195000 && store.getSizeAvailable() >= 10000) {
                storeSizes[storeIndex] &= 0xfeffffff;
            }

            store.closeRecordStore();
            if (freed < 10) {
                freed = 10;
            }

            return freed;
        } catch (Exception e) {
            freed = 100;
            TextUtil.reportEvent(42, "" + storeIndex + "," + recordId + "," + e.toString());

            try {
                store.closeRecordStore();
            } catch (Exception closeError) {
            }

            return freed;
        }
    }

    /**
     * Drops a record from every local tier, frees its triple and marks the index for saving.
     * Unknown ids are ignored.
     */
    public static synchronized void removeRecord(int id) {
        int pos = findRecordIndex(id);
        int slot = id & 31;
        if (pos >= 0 && slotTable[slot][pos] == id) {
            if ((slotTable[slot][pos + 2] & 131072) != 0) {
                deleteRecord(slotTable[slot][pos + 2] >> 10 & 63, slotTable[slot][pos + 1] & '\uffff');
            }

            if ((slotTable[slot][pos + 2] & 65536) != 0) {
                int blobIndex = slotTable[slot][pos + 2] & 255;
                dataBlobs[blobIndex] = null;
            }

            slotTable[slot][pos] = 0;
            slotTable[slot][pos + 2] = 2146959360;
            dirtyFlags |= 1;
        }
    }

    /**
     * Places a blob in dataBlobs and returns its index, or -1. blobIndex first holds how far the
     * blob would exceed maxMemory. If it fits, the highest free slot is used, or one memory entry
     * is evicted when all 128 are taken. Otherwise that many bytes are evicted and the slot of the
     * last evicted blob is reused. With maxMemory 100000, 98000 in use and a 5000-byte blob, at
     * least 3000 bytes are evicted.
     */
    private static int storeBlob(byte[] blob) {
        int blobIndex;
        if ((blobIndex = blob.length - (maxMemory - getBlobBytes())) <= 0) {
            int free = dataBlobs.length;

            do {
                if (--free < 0) {
                    free = -1;
                    break;
                }
            } while (dataBlobs[free] != null);

            blobIndex = free;
            if (free < 0) {
                blobIndex = evict(1, true);
            }
        } else {
            blobIndex = evict(blobIndex, true);
        }

        // The chosen slot must exist and be empty; otherwise the call fails with -1.
        if (blobIndex < 0 || dataBlobs[blobIndex] != null) {
            blobIndex = -1;
        }

        if (blobIndex >= 0) {
            dataBlobs[blobIndex] = blob;
        }

        return blobIndex;
    }

    /**
     * Stores a record whose first 4 bytes are its id and next 2 bytes the header value kept in the
     * second word. With indexOnly, only the index changes and the entry is marked bundled.
     * Otherwise the bytes are copied into memory, replacing any stored copy, and the id leaves
     * pending.
     */
    public static synchronized void putRecord(byte[] data, int offset, int length, boolean indexOnly) {
        int id = TextUtil.readInt(data, offset, 4);
        int pos = findRecordIndex(id);
        int slot = id & 31;
        int[] table = slotTable[slot];
        if (pos >= 0 && table[pos] == id) {
            // A stored copy is now outdated, so it is deleted and bit 17 cleared before the new
            // data lands.
            if ((table[pos + 2] & 131072) != 0) {
                table[pos + 2] &= -131073;
                deleteRecord(table[pos + 2] >> 10 & 63, table[pos + 1] & '\uffff');
            }
        } else {
            // Right after growing, findFreeSlot can return the position of a copied, occupied
            // triple, so it is called until the position holds id 0.
            do {
                pos = findFreeSlot(slot);
            } while (slotTable[slot][pos] != 0);

            (table = slotTable[slot])[pos] = id;
            table[pos + 2] = 0;
        }

        if (indexOnly) {
            table[pos + 1] = TextUtil.readInt(data, offset + 4, 2) << 16;
            // Bits 18 to 30: bundled only, with a full recency stamp.
            table[pos + 2] = 0x7ffc0000;
        } else {
            byte[] copy = new byte[length];
            System.arraycopy(data, offset, copy, 0, length);
            int blobIndex;
            // An entry already in memory keeps its dataBlobs slot and only has its bytes replaced.
            if ((table[pos + 2] & 65536) != 0) {
                blobIndex = table[pos + 2] & 255;
                dataBlobs[blobIndex] = copy;
            } else {
                blobIndex = storeBlob(copy);
            }

            if (blobIndex < 0) {
                // When memory cannot take the blob, the highest-numbered bucket with unflushed
                // blobs (or bucket 0) is written to stores and its index saved, then storing is
                // tried once more.
                int fullest = 31;

                while (fullest > 0 && slotUsage[fullest] == 0) {
                    --fullest;
                }

                flushSlot(fullest);
                saveIndex(false, 1 << fullest);
                blobIndex = storeBlob(copy);
            }

            if (blobIndex >= 0) {
                ++slotUsage[slot];
                table[pos + 1] = TextUtil.readInt(data, offset + 4, 2) << 16;
                // Memory bit and blob index under a full recency stamp; bit 17 stays clear until
                // flushSlot writes the blob.
                table[pos + 2] = 0x7ff90000 | blobIndex;
                Integer key = new Integer(id);
                if ((Integer) pending.get(key) != null) {
                    pending.remove(new Integer(id));
                }
            }
        }

    }

    /**
     * Returns the highest-numbered store whose size plus size stays under 198000 bytes. If none
     * has room and 63 stores exist, about eight times size bytes of stored records are deleted and
     * -1 is returned. Otherwise a zero-size entry is appended, and flushSlot creates that store
     * when it opens it.
     */
    private static synchronized int findStoreWithRoom(int size) {
        for (int i = storeSizes.length; --i >= 0; ) {
            if (storeSizes[i] + size < 198000) {
                return i;
            }
        }

        if (storeSizes.length == 63) {
            evict(size << 3, false);
            return -1;
        } else {
            int oldLength;
            int[] grown = new int[(oldLength = storeSizes.length) + 1];
            System.arraycopy(storeSizes, 0, grown, 0, oldLength);
            storeSizes = grown;
            return oldLength;
        }
    }

    /**
     * Writes one in-memory blob into the open store and links the triple to it. The entry is
     * skipped if it is no longer memory-only. It is freed entirely if dataBlobs no longer holds
     * this blob or the blob's id differs. Returns the store for further writes, or null after
     * closing it because it lacks room or addRecord failed.
     */
    private static synchronized RecordStore writeRecord(int slot, int pos, byte[] blob, int storeIndex, RecordStore store) {
        int[] table;
        if (((table = slotTable[slot])[pos + 2] & 196608) != 65536) {
            return store;
        }

        int blobIndex = table[pos + 2] & 255;
        if (dataBlobs[blobIndex] != blob || table[pos] != TextUtil.readInt(dataBlobs[blobIndex], 0, 4)) {
            table[pos++] = 0;
            table[pos++] = 0;
            table[pos] = 2146959360;
            dataBlobs[blobIndex] = null;
            dirtyFlags |= 1;
            return store;
        }

        int length = blob.length;
        // Unlike findStoreWithRoom's strict test, a total of exactly 198000 bytes is still
        // accepted here.
        if (storeSizes[storeIndex] + length > 198000) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }

            return null;
        } else {
            try {
                int recordId = store.addRecord(blob, 0, length);
                storeSizes[storeIndex] += length;
                // Past 195000 bytes, or under 10000 bytes available, the store gets the full flag,
                // which keeps findStoreWithRoom from choosing it.
                if (storeSizes[storeIndex] > 195000 || store.getSizeAvailable() < 10000) {
                    storeSizes[storeIndex] |= 16777216;
                }

                // The record id replaces the low half of the second word; the header value in the
                // upper half is kept.
                table[pos + 1] &= -65536;
                table[pos + 1] |= recordId;
                // Clears bits 10 to 15 and bits 18 and 19, then sets the store number and bit 17.
                // Bit 16 stays set, so the bytes remain in memory too.
                table[pos + 2] &= ~0xcfc00;
                table[pos + 2] |= (storeIndex << 10) | 131072;
                --slotUsage[slot];
            } catch (Exception e) {
                try {
                    store.closeRecordStore();
                } catch (Exception closeError) {
                }

                TextUtil.reportEvent(48, "" + storeIndex + "," + storeSizes[storeIndex] + "," + e.toString());
                // On failure, stored records totalling the blob's length are deleted to make room
                // for a later attempt.
                evict(length, false);
                return null;
            }

            dirtyFlags |= 1;
            return store;
        }
    }

    /**
     * Writes each int as 4 big-endian bytes; unpackInts reads them back with TextUtil.readInt.
     */
    private static byte[] packInts(int[] values) {
        byte[] bytes;
        int pos = (bytes = new byte[values.length << 2]).length;

        for (int i = values.length; --i >= 0; ) {
            pos--;
            bytes[pos] = (byte) values[i];
            pos--;
            bytes[pos] = (byte) (values[i] >>> 8);
            pos--;
            bytes[pos] = (byte) (values[i] >>> 16);
            pos--;
            bytes[pos] = (byte) (values[i] >>> 24);
        }

        return bytes;
    }

    /**
     * Any trailing bytes beyond a multiple of 4 are ignored.
     */
    private static int[] unpackInts(byte[] bytes) {
        int[] values = new int[bytes.length >> 2];

        int index;
        int offset;
        for (index = values.length, offset = bytes.length; (offset -= 4) >= 0; index--) {
            values[index - 1] = TextUtil.readInt(bytes, offset, 4);
        }

        return values;
    }

    /**
     * With resetOnly, clears the bundled bit of every entry in the bucket. Otherwise it checks
     * that each in-memory blob and each stored record still begins with the entry's id, dropping
     * the tier that fails. Entries left with none of bits 16 to 18 are freed.
     */
    public static synchronized void cleanSlot(int slot, boolean resetOnly) {
        int[] table = slotTable[slot];

        for (int pos = table.length; (pos -= 3) >= 0; ) {
            if (table[pos] != 0) {
                int flags = table[pos + 2];
                if (!resetOnly) {
                    if ((flags & 65536) != 0) {
                        int blobIndex = flags & 255;
                        if (dataBlobs[blobIndex] == null || TextUtil.readInt(dataBlobs[blobIndex], 0, 4) != table[pos]) {
                            table[pos + 2] &= -65537;
                            dataBlobs[blobIndex] = null;
                            dirtyFlags |= 1;
                        }
                    }

                    if ((flags & 131072) != 0) {
                        // Store checks run only while MenuScreen.treeRoot.nodeKey is 12; otherwise
                        // the whole scan stops here, leaving later entries unchecked.
                        if (MenuScreen.treeRoot.nodeKey != 12) {
                            return;
                        }

                        RecordStore store = null;
                        boolean broken = false;

                        try {
                            byte[] record = (store = RecordStore.openRecordStore("aodata_" + (flags >> 10 & 63), false)).getRecord(table[pos + 1] & '\uffff');
                            store.closeRecordStore();
                            if (TextUtil.readInt(record, 0, 4) != table[pos]) {
                                broken = true;
                            }
                        } catch (Exception e) {
                            try {
                                store.closeRecordStore();
                            } catch (Exception closeError) {
                            }

                            broken = true;
                        }

                        if (broken) {
                            table[pos + 2] &= -131073;
                            dirtyFlags |= 1;
                            // flags was read before any change, so its store number and the
                            // unchanged second word still name the broken record.
                            deleteRecord(flags >> 10 & 63, table[pos + 1] & '\uffff');
                        }

                        // Yields after each store read so other threads run during a long check.
                        Thread.yield();
                    }
                } else if ((flags & 262144) != 0) {
                    table[pos + 2] &= -262145;
                    dirtyFlags |= 1;
                }

                if ((table[pos + 2] & 458752) == 0) {
                    table[pos] = 0;
                    table[pos + 1] = 0;
                    table[pos + 2] = 2146959360;
                }
            }
        }

    }

    /**
     * Fills the index from the bundled /FF file: a 2-byte big-endian count n, then 2n bytes of
     * header values, then 4n bytes of ids. Each id is registered with indexOnly, which marks it
     * bundled. A read error ends loading early.
     */
    public static synchronized void loadFromResource() {
        TextUtil.timeStampA = 0L;
        InputStream in = null;

        try {
            int count = ((in = TextUtil.readResourceStream("/FF")).read() << 8) + in.read();
            byte[] suffixes = new byte[count << 1];
            TextUtil.readFully(in, suffixes, 0, suffixes.length);
            // The two extra bytes give room to place the last id's header value after it.
            byte[] buffer = new byte[(count << 2) + 2];
            int offset = buffer.length - 2;

            TextUtil.readFully(in, buffer, 0, offset);
            in.close();

            // Working from the last id back, each id's two header bytes are copied just after it,
            // overwriting the first two bytes of the next id, which is already registered. With n
            // = 2 the buffer has 10 bytes: offset 4 fills bytes 8 and 9, then offset 0 fills bytes
            // 4 and 5.
            for (offset -= 4; offset >= 0; offset -= 4) {
                buffer[offset + 4] = suffixes[offset >> 1];
                buffer[offset + 5] = suffixes[(offset >> 1) + 1];
                putRecord(buffer, offset, 6, true);
            }
        } catch (Exception e) {
            try {
                in.close();
            } catch (Exception closeError) {
            }

        }
    }

    /**
     * Loads store sizes from record 1 of "aodata_id" and one bucket from each following record.
     * Memory bits and blob indexes are cleared, since blobs are not persisted, and entries then
     * holding none of bits 16 to 18 are freed. If the store is missing, has fewer than 33 records
     * or a read fails, all record stores except "login" are deleted and the index is rebuilt from
     * the bundled list and saved in full.
     */
    private static synchronized void loadIndexTable() {
        RecordStore store = null;
        slotTable = new int[32][];
        slotUsage = new byte[32];

        int numRecords;
        int slot;
        try {
            if ((numRecords = (store = RecordStore.openRecordStore("aodata_id", false)).getNumRecords()) < 33) {
                throw new Exception();
            } else {
                storeSizes = unpackInts(store.getRecord(1));

                for (slot = 0; slot < numRecords - 1; ++slot) {
                    byte[] record = store.getRecord(slot + 2);
                    slotTable[slot] = unpackInts(record);

                    for (int pos = slotTable[slot].length - 1; pos >= 0; pos -= 3) {
                        slotTable[slot][pos] &= ~0x100ff;
                        if ((slotTable[slot][pos] & 458752) == 0) {
                            slotTable[slot][pos - 2] = 0;
                            slotTable[slot][pos] = 2146959360;
                        }
                    }
                }

                store.closeRecordStore();
            }
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception closeError) {
            }

            clearAllStores();
            storeSizes = new int[1];
            storeSizes[0] = 0;
            slotTable = new int[32][0];
            loadFromResource();
            dirtyFlags |= 1;
            saveIndex(true, -1);
        }
    }

    /**
     * Writes store sizes to record 1 and the buckets selected by slotMask (bit n for bucket n,
     * stored as record n + 2), padding the store to 33 records first. Nothing is written when no
     * change is marked, or when only stamps changed and force is false. Dirty flags are cleared
     * only for a full save with slotMask -1. On failure, 30000 bytes of stored records are deleted
     * and false is returned.
     */
    public static synchronized boolean saveIndex(boolean force, int slotMask) {
        if (dirtyFlags == 0) {
            return true;
        } else if (!force && (dirtyFlags & 1) == 0) {
            return true;
        } else {
            RecordStore store = null;

            try {
                // With under 3000 bytes free, stored records are deleted first so the index still
                // fits.
                if ((store = RecordStore.openRecordStore("aodata_id", true)).getSizeAvailable() < 3000) {
                    evict(3000, false);
                }

                while (store.getNumRecords() < 33) {
                    store.addRecord(new byte[0], 0, 0);
                }

                if (slotMask == -1) {
                    dirtyFlags = 0;
                }
                byte[] sizes = packInts(storeSizes);
                store.setRecord(1, sizes, 0, sizes.length);

                for (int recordId = 2; recordId <= 33; ++recordId) {
                    if ((slotMask >>> recordId - 2 & 1) != 0) {
                        byte[] packed = packInts(slotTable[recordId - 2]);
                        store.setRecord(recordId, packed, 0, packed.length);
                    }
                }

                store.closeRecordStore();
                return true;
            } catch (Exception e) {
                TextUtil.reportEvent(47, "" + force + "," + e.toString());

                try {
                    store.closeRecordStore();
                } catch (Exception closeError) {
                }

                evict(30000, false);
                return false;
            }
        }
    }

    /**
     * Sum of the lengths of all blobs held in memory; 0 before init creates dataBlobs.
     */
    private static int getBlobBytes() {
        int total = 0;
        if (dataBlobs == null) {
            return 0;
        } else {
            for (int i = dataBlobs.length; --i >= 0; ) {
                if (dataBlobs[i] != null) {
                    total += dataBlobs[i].length;
                }
            }

            return total;
        }
    }

    /**
     * Frees at least amount bytes from one tier by repeatedly taking the entry with the smallest
     * flags word among those with bit 16 set (fromMemory) or bit 17 set. That is the entry with
     * the oldest recency stamp. Only flags below 0x7FF80000 qualify, so entries whose stamp bits
     * are all set are never taken. Entries with no tier left are freed. Returns the dataBlobs
     * index of the last blob removed, or -1 if none was.
     */
    public static synchronized int evict(int amount, boolean fromMemory) {
        int found = 0;
        int blobIndex = -1;

        while (amount > 0 && found >= 0) {
            int best = -1;
            int oldest = 2146959360;
            int mask = fromMemory ? 65536 : 131072;

            for (int s = 31; s >= 0; s--) {
                for (int p = slotTable[s].length - 1; p >= 0; p -= 3) {
                    if ((slotTable[s][p] & mask) != 0 && slotTable[s][p] < oldest) {
                        oldest = slotTable[s][p];
                        // Bucket and position are packed as bucket << 16 plus position and
                        // unpacked below with >> 16 and & 0xFFFF.
                        best = (s << 16) + p;
                    }
                }
            }

            if ((found = best) < 0) {
                return blobIndex;
            }

            int slot = found >> 16;
            int pos = found & '\uffff';
            if (fromMemory) {
                blobIndex = slotTable[slot][pos] & 255;
                slotTable[slot][pos] &= ~0x100ff;
                if (dataBlobs[blobIndex] != null) {
                    amount -= dataBlobs[blobIndex].length;
                    dataBlobs[blobIndex] = null;
                }
            } else {
                // deleteRecord reports at least 10 bytes, so each pass lowers amount.
                amount -= deleteRecord(slotTable[slot][pos] >> 10 & 63, slotTable[slot][pos - 1] & '\uffff');
                slotTable[slot][pos] &= -131073;
                dirtyFlags |= 1;
            }

            if ((slotTable[slot][pos] & 458752) == 0) {
                slotTable[slot][pos - 2] = 0;
                slotTable[slot][pos] = 2146959360;
            }
        }

        return blobIndex;
    }

    /**
     * Deletes every record store except the one named "login", reporting each failure, and clears
     * dirtyFlags.
     */
    public static void clearAllStores() {
        String[] names;
        if ((names = RecordStore.listRecordStores()) != null) {
            for (int i = names.length; --i >= 0; ) {
                if (!names[i].equals("login")) {
                    try {
                        RecordStore.deleteRecordStore(names[i]);
                    } catch (Exception e) {
                        TextUtil.reportEvent(41, "" + names[i] + "," + e.toString());
                    }
                }
            }
        }

        dirtyFlags = 0;
    }

    /**
     * Decoded banks for ids of kind 0, addressed by the low 16 bits of their index entry.
     */
    public ImageSet[] entries;
    /**
     * Sprite sheets for ids of kind 10; unloading one sets its magic to 0 before dropping it.
     */
    public SpriteSheet[] composites;
    /**
     * For list ids (kinds 2, 4 and 11): per list, the ids of data items to load, with their types
     * in dataTypes and optional frame bytes in subData.
     */
    public int[][] dataIds;
    public byte[][] dataTypes;
    /**
     * Per list, further ids that must be indexed for the list to count as loaded; unlike data
     * items they carry no frame bytes.
     */
    private int[][] subIds;
    private byte[][] subTypes;
    /**
     * Per list and data item, frame bytes still to request. Set to null once the item loads; an
     * empty array means the item is loaded whole.
     */
    private byte[][][] subData;
    /**
     * hitCount rises on each load from a record; evictCount rises on each index entry removed by
     * releaseLevel or unloadEntry.
     */
    public short hitCount;
    public short evictCount;
    /**
     * Maps keyOf keys to entry words: the low 16 bits are the array slot, bit 27 marks the item
     * fully loaded, and bits 28 to 31 hold its level. Only level-0 entries can be reclaimed by
     * evictForSpace.
     */
    private static Hashtable index;
    /**
     * Maps keyOf keys to the highest level asked for; run() loads up to three per pass.
     */
    private static Hashtable prefetchQueue;

    /**
     * Sizes the bank, sheet and list arrays and sets the byte budget for decoded data. It creates
     * fresh pending, index and prefetch tables before init() reloads the persistent index, so a
     * new instance discards all static cache state.
     */
    public RmsCache(int entryCount, int compositeCount, int sizeLimit) {
        this.entries = new ImageSet[entryCount];
        this.composites = new SpriteSheet[compositeCount];
        this.dataIds = new int[compositeCount][];
        this.dataTypes = new byte[compositeCount][];
        this.subIds = new int[compositeCount][];
        this.subTypes = new byte[compositeCount][];
        this.subData = new byte[compositeCount][][];
        RmsCache.pending = new Hashtable();
        index = new Hashtable();
        prefetchQueue = new Hashtable();
        maxEntries = sizeLimit;
        this.hitCount = 0;
        this.evictCount = 0;
        init();
    }

    /**
     * Keys hold the type in bits 40 to 47 above the id, taken unsigned. run() reads the type back
     * with keyValue >>> 40.
     */
    private static Long keyOf(int id, byte type) {
        // The mask keeps a negative id from sign-extending into the type bits: id 0xA0000005 with
        // type 3 gives 0x300A0000005, and key >>> 28 & 15 then yields the id's kind, 10.
        return new Long(((long) (type & 255) << 8) << 32 | ((long) id & 0xFFFFFFFFL));
    }

    /**
     * Returns the array slot of the loaded item, or a negative value; see loadNow.
     */
    public final int loadEntry(int id, byte type, byte mode, byte[] frames, byte level) {
        Long key = keyOf(id, type);
        inLoad = 1;
        int result = this.loadNow(key, id, type, mode, frames, level);
        inLoad = 0;
        return result;
    }

    /**
     * Loads a list's dependency without touching inLoad, so nested loads leave the caller's flag
     * in place.
     */
    private int loadByKey(int id, byte type, byte mode, byte[] frames, byte level) {
        return this.loadNow(keyOf(id, type), id, type, mode, frames, level);
    }

    /**
     * Looks up an entry and raises its level if the request is higher, so the entry keeps the
     * highest level any caller asked for; level 1 asked at level 3 becomes level 3. Returns the
     * updated word, or -1.
     */
    private static int getIndexWithLevel(Long key, byte level) {
        int entry;
        if ((entry = lookupIndex(key)) != -1 && entry >>> 28 < level) {
            entry = entry & 268435455 | (level & 15) << 28;
            index.put(key, new Integer(entry));
        }

        return entry;
    }

    /**
     * Loads the item for key and returns its array slot; it returns -1 when the item could not be
     * loaded and another negative value when no slot could be freed. The id's top 4 bits pick the
     * kind: 0 for an ImageSet bank, 10 for a SpriteSheet, and 2, 4 or 11 for a list whose items
     * are loaded recursively. Out-of-memory errors trigger eviction and a lower maxMemory; any
     * other error returns -1.
     */
    private int loadNow(Long key, int id, byte type, byte mode, byte[] frames, byte level) {
        try {
            // Keeps about 1000 bytes of headroom under maxEntries by evicting level-0 banks before
            // loading.
            if (totalSize + 1000 > maxEntries) {
                evictForSpace(totalSize + 1000 - maxEntries, 0);
            }

            int kind;
            InputStream in;
            if ((kind = id >>> 28) == 0) {
                int entry;
                if ((entry = getIndexWithLevel(key, level)) != -1) {
                    // An entry without bit 27 may lack frames; those requested are read from the
                    // record into the existing bank, and the size change is added to totalSize.
                    if ((entry & 134217728) == 0) {
                        int bankIndex = entry & '\uffff';
                        if (!this.entries[bankIndex].hasFrames(frames)) {
                            if ((in = openRecord(id)) == null) {
                                return -1;
                            }

                            ImageSet bank = this.entries[bankIndex];
                            int before = bank.getMemoryUsage();
                            bank.load(in, type, true, mode, false, frames);
                            totalSize = totalSize + (bank.getMemoryUsage() - before);
                            ++this.hitCount;
                        } else if (frames == null || this.entries[bankIndex].hasFrames((byte[]) null)) {
                            entry |= 134217728;
                            index.put(key, new Integer(entry));
                        }
                    }

                    return entry & '\uffff';
                } else {
                    // New bank: take the highest free slot, or evict one level-0 bank and reuse
                    // its slot.
                    int free = this.entries.length;

                    while (--free >= 0) {
                        if (this.entries[free] == null) {
                            entry = free;
                            break;
                        }
                    }

                    if (entry < 0) {
                        entry = evictForSpace(1, 0);
                    }

                    if (entry < 0) {
                        return entry;
                    } else if ((in = openRecord(id)) == null) {
                        return -1;
                    } else {
                        ImageSet bank = new ImageSet();
                        // The slot must still be empty after loading. The bank is indexed as
                        // complete only when no frame list limited the load.
                        if (bank.load(in, type, true, mode, false, frames) && this.entries[entry] == null) {
                            this.entries[entry] = bank;
                            totalSize += bank.getMemoryUsage();
                            if (frames == null) {
                                index.put(key, new Integer(entry | 134217728 | (level & 15) << 28));
                            } else {
                                index.put(key, new Integer(entry | (level & 15) << 28));
                            }

                            ++this.hitCount;
                            return entry;
                        } else {
                            return -1;
                        }
                    }
                }
            } else if (kind == 10) {
                int sheetIndex;
                boolean isNew = (sheetIndex = getIndexWithLevel(key, level)) == -1;
                if (isNew) {
                    int free = this.composites.length;

                    while (--free >= 0) {
                        if (this.composites[free] == null) {
                            sheetIndex = free;
                            break;
                        }
                    }

                    // With no free sheet slot, one level-0 sheet is evicted and its slot reused.
                    sheetIndex = sheetIndex < 0 ? evictForSpace(1, 10) : sheetIndex;
                } else {
                    sheetIndex &= '\uffff';
                }

                if (sheetIndex < 0) {
                    return sheetIndex;
                } else if (!isNew && level == 0) {
                    return sheetIndex;
                } else {
                    SpriteSheet sheet;
                    if ((in = openRecord(id)) == null) {
                        return -1;
                    } else {
                        sheet = new SpriteSheet();
                        if (sheet.load(in, this.entries, type) && (!isNew || this.composites[sheetIndex] == null)) {
                            this.composites[sheetIndex] = sheet;
                            if (isNew) {
                                // Only a new sheet adds its size; a reloaded one leaves totalSize
                                // unchanged.
                                totalSize += sheet.getSize();
                            }

                            index.put(key, new Integer(sheetIndex | 134217728 | (level & 15) << 28));
                            ++this.hitCount;
                            return sheetIndex;
                        } else {
                            return -1;
                        }
                    }
                }
            } else if (kind == 2 || kind == 11 || kind == 4) {
                int listIndex;
                if ((listIndex = getIndexWithLevel(key, level)) == -1) {
                    if ((in = openRecord(id)) == null) {
                        return -1;
                    }

                    int free = this.dataIds.length;

                    while (--free >= 0) {
                        if (this.dataIds[free] == null) {
                            listIndex = free;
                            break;
                        }
                    }

                    // With no free list slot, one level-0 sheet is evicted. unloadEntry also drops
                    // any kind-11 list keyed with the same low bits, which may free a list slot.
                    if (listIndex < 0) {
                        evictForSpace(1, 10);
                        for (free = this.dataIds.length; --free >= 0; ) {
                            if (this.dataIds[free] == null) {
                                listIndex = free;
                                break;
                            }
                        }
                    }

                    if (listIndex < 0) {
                        try {
                            in.close();
                        } catch (Exception closeError) {
                        }

                        return listIndex;
                    }

                    try {
                        // An empty array claims the slot while the record is parsed.
                        this.dataIds[listIndex] = new int[0];
                        // Skips the 4-byte id and 2-byte header value at the start of the record
                        // before decoding the body.
                        in.skip(6L);
                        in = ImageSet.decodeStream(in);
                        // Body layout: a count byte, then per data item a 4-byte big-endian id, a
                        // type byte, one ignored byte, a length byte and that many frame bytes.
                        // Then comes a count byte, and per sub item a 4-byte id, a type byte and
                        // one ignored byte.
                        int count = in.read();
                        this.dataIds[listIndex] = new int[count];
                        this.dataTypes[listIndex] = new byte[count];
                        this.subData[listIndex] = new byte[count][];

                        for (int i = 0; i < count; ++i) {
                            this.dataIds[listIndex][i] = (in.read() << 24) | (in.read() << 16) | (in.read() << 8)
                                    | (in.read() << 0);
                            this.dataTypes[listIndex][i] = (byte) in.read();
                            in.read();
                            int dataLength = in.read();
                            this.subData[listIndex][i] = new byte[dataLength];
                            in.read(this.subData[listIndex][i]);
                        }

                        count = in.read();
                        this.subIds[listIndex] = new int[count];
                        this.subTypes[listIndex] = new byte[count];

                        for (int i = count; --i >= 0; ) {
                            this.subIds[listIndex][i] = (in.read() << 24) | (in.read() << 16) | (in.read() << 8)
                                    | (in.read() << 0);
                            this.subTypes[listIndex][i] = (byte) in.read();
                            in.read();
                        }

                        in.close();
                        index.put(key, new Integer(listIndex | 134217728 | (level & 15) << 28));
                        ++this.hitCount;
                    } catch (Exception e) {
                        try {
                            in.close();
                        } catch (Exception closeError) {
                        }

                        // A parse error clears every array of the slot so it reads as free again.
                        this.dataIds[listIndex] = null;
                        this.dataTypes[listIndex] = null;
                        this.subData[listIndex] = null;
                        this.subIds[listIndex] = null;
                        this.subTypes[listIndex] = null;
                        TextUtil.reportEvent(44, "" + id + "," + e.toString());
                        return -1;
                    }
                }

                // Runs for both cached and newly parsed lists, loading items until every data item
                // and sub item is indexed.
                if (listIndex != -1) {
                    listIndex &= '\uffff';
                    for (int i = this.dataIds[listIndex].length; --i >= 0; ) {
                        // An item is loaded if it still has frame bytes to request or is not
                        // indexed. Its frame bytes are cleared only after the load succeeds, so a
                        // failure retries the same frames on the next call.
                        if (this.subData[listIndex][i] != null || findIndex(this.dataIds[listIndex][i], this.dataTypes[listIndex][i]) == -1) {
                            byte[] data = this.subData[listIndex][i];
                            if (data != null && data.length == 0) {
                                data = null;
                            }

                            if (this.loadByKey(this.dataIds[listIndex][i], this.dataTypes[listIndex][i], ImageSet.loadMode, data, level) < 0) {
                                return -1;
                            }

                            this.subData[listIndex][i] = null;
                        }
                    }

                    int j = this.subIds[listIndex].length;
                    // Returns the slot once every sub item is indexed or loads; the first failed
                    // load returns -1.
                    do {
                        if (--j < 0) {
                            return listIndex;
                        }
                    } while (findIndex(this.subIds[listIndex][j], this.subTypes[listIndex][j]) != -1
                            || this.loadByKey(this.subIds[listIndex][j], this.subTypes[listIndex][j], ImageSet.loadMode, (byte[]) null,
                            level) >= 0);

                    return -1;
                } else {
                    return listIndex;
                }
            } else {
                return -1;
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError, a little bank memory is freed and the blob budget lowered by
            // 1000 bytes before asking for garbage collection.
            evictForSpace(10, 0);
            setMaxMemory(maxMemory - 1000);
            TextUtil.reportEvent(49, "" + totalSize + "," + e.toString());
            System.gc();
            return -1;
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * Bytes reported by loaded banks and sheets, as tracked in totalSize.
     */
    public static int getUsedBytes() {
        return totalSize;
    }

    /**
     * Unloads one frame of a kind-0 bank and updates totalSize by the change in its reported
     * memory. A bank left with no memory is dropped with its index entry. Otherwise it loses the
     * complete bit, so the next loadNow checks its frames again.
     */
    public final void releaseEntry(int id, byte type, int frame) {
        Long key = keyOf(id, type);
        int entry;
        if ((entry = lookupIndex(key)) != -1) {
            int bankIndex = entry & '\uffff';
            int before = this.entries[bankIndex].getMemoryUsage();
            this.entries[bankIndex].unloadFrame(frame);
            totalSize = totalSize + (this.entries[bankIndex].getMemoryUsage() - before);
            if (this.entries[bankIndex].getMemoryUsage() == 0) {
                this.entries[bankIndex] = null;
                index.remove(key);
            } else if ((entry & 134217728) != 0) {
                index.put(key, new Integer(entry & -134217729));
            }

        }
    }

    /**
     * Handles every index entry at exactly the given level. Sheets and lists are removed outright,
     * and so are banks when removeAll is set. Other banks are demoted to level 0 and stay loaded,
     * where evictForSpace can reclaim them later. The reserved argument is not read.
     */
    public final void releaseLevel(byte level, int reserved, boolean removeAll) {
        Enumeration keys = index.keys();

        while (keys.hasMoreElements()) {
            Long key = (Long) keys.nextElement();
            int entry = ((Integer) index.get(key)).intValue();
            // The key's bits 28 to 31 are the id's kind.
            int kind = (int) (key.longValue() >>> 28 & 15L);
            if (entry >>> 28 != level) {
                continue;
            }

            if (removeAll || kind != 0) {
                index.remove(key);
                ++this.evictCount;
                int slot = entry & '\uffff';
                if (kind == 0) {
                    totalSize -= this.entries[slot].getMemoryUsage();
                    this.entries[slot] = null;
                } else if (kind == 10) {
                    totalSize -= this.composites[slot].getSize();
                    this.composites[slot].magic = 0;
                    this.composites[slot] = null;
                } else {
                    // List arrays are not counted in totalSize, so only the arrays are cleared.
                    this.dataIds[slot] = null;
                    this.dataTypes[slot] = null;
                    this.subIds[slot] = null;
                    this.subTypes[slot] = null;
                    this.subData[slot] = null;
                }
            } else {
                index.put(key, new Integer(entry & 268435455));
            }
        }

    }

    /**
     * Unloads level-0 items of one kind (0 for banks, 10 for sheets) until amount bytes are freed.
     * Ages use MenuScreen.clockMillis shifted right by 10 and masked to 28 bits. Any item older
     * than 600 of those units goes at once. If that is not enough, the oldest remaining item goes
     * and the search repeats. Returns the slot of the last item unloaded, or -1.
     */
    public final int evictForSpace(int amount, int kind) {
        int now = (int) (MenuScreen.clockMillis >>> 10 & 268435455L);
        int oldestAge = 1;
        int lastIndex = -1;
        Long oldestKey = null;

        Enumeration keys = index.keys();

        while (amount > 0 && keys.hasMoreElements()) {
            Long key;
            Integer value;
            int entry;
            if (((key = (Long) keys.nextElement()).longValue() >>> 28 & 15L) == kind
                    && (value = (Integer) index.get(key)) != null
                    && (entry = value.intValue()) >>> 28 == 0) {
                int slot = entry & '\uffff';
                int age;
                if (kind == 0) {
                    // Adding 2^28 before masking keeps ages right across the clock's wrap-around;
                    // now 5 and a stamp of 2^28 - 10 give age 15.
                    age = now + 268435456 - this.entries[slot].lastStamp & 268435455;
                } else {
                    age = now + 268435456 - this.composites[slot].timestamp & 268435455;
                }

                if (age > 600) {
                    amount -= unloadEntry(key, slot, kind);
                    lastIndex = slot;
                    continue;
                }

                // oldestAge starts at 1, so an item aged 0 or 1 is never chosen as the oldest.
                if (oldestAge < age) {
                    oldestAge = age;
                    oldestKey = key;
                }
            }
        }

        if (amount > 0 && oldestKey != null) {
            Integer value;
            if ((value = (Integer) index.get(oldestKey)) != null) {
                int slot = value & '\uffff';
                amount -= unloadEntry(oldestKey, slot, kind);
                lastIndex = slot;
            }

            if (amount > 0) {
                evictForSpace(amount, kind);
            }
        }

        // When not enough could be freed, totalSize is recomputed as the sum of what the remaining
        // banks and sheets report.
        if (amount > 0) {
            if (this.entries == null) {
                totalSize = 0;
            } else {
                int total = 0;

                int i;
                for (i = this.entries.length; --i >= 0; ) {
                    if (this.entries[i] != null) {
                        total += this.entries[i].getMemoryUsage();
                    }
                }

                for (i = this.composites.length; --i >= 0; ) {
                    if (this.composites[i] != null) {
                        total += this.composites[i].getSize();
                    }
                }

                totalSize = total;
            }
        }

        return lastIndex;
    }

    /**
     * Removes one item and its index entry and returns the bytes it reported. A sheet is also
     * marked with magic = 0. The kind-11 list whose key differs only in bit 28 is dropped with it;
     * sheet id 0xA0000005 takes list 0xB0000005 of the same type.
     */
    private int unloadEntry(Long key, int slot, int kind) {
        index.remove(key);
        int freed = 0;
        ++this.evictCount;
        if (kind == 0) {
            if (this.entries[slot] != null) {
                freed = this.entries[slot].getMemoryUsage();
                totalSize -= freed;
            }

            this.entries[slot] = null;
            return freed;
        } else {
            if (this.composites[slot] != null) {
                freed = this.composites[slot].getSize();
                totalSize -= freed;
                this.composites[slot].magic = 0;
            }

            this.composites[slot] = null;
            Long listKey = new Long(key.longValue() | 268435456L);
            Integer value;
            if ((value = (Integer) index.remove(listKey)) != null) {
                int listIndex = value & '\uffff';
                this.dataIds[listIndex] = null;
                this.dataTypes[listIndex] = null;
                this.subIds[listIndex] = null;
                this.subTypes[listIndex] = null;
                this.subData[listIndex] = null;
            }

            return freed;
        }
    }

    /**
     * Empties the prefetch queue; items already loaded stay.
     */
    public static void clearPrefetch() {
        prefetchQueue.clear();
    }

    /**
     * Queues an item for the run() thread, keeping the higher of the queued and requested levels.
     * With skipIfLoaded, an item already complete at that level or higher is not queued.
     */
    public static void prefetch(int id, byte type, byte level, boolean skipIfLoaded) {
        Long key = keyOf(id, type);
        int entry;
        if (skipIfLoaded && (entry = lookupIndex(key)) != -1 && (entry & 134217728) != 0 && entry >>> 28 >= level) {
            return;
        } else {
            Integer queued;
            if ((queued = (Integer) prefetchQueue.get(key)) == null || queued.intValue() < level) {
                prefetchQueue.put(key, new Integer(level));
            }

        }
    }

    private static int lookupIndex(Long key) {
        Integer value;
        return (value = (Integer) index.get(key)) == null ? -1 : value.intValue();
    }

    /**
     * Index entry word for an id and type, or -1 when not loaded.
     */
    public static int findIndex(int id, byte type) {
        return lookupIndex(keyOf(id, type));
    }

    /**
     * Treats the index entry for id with type 0 as a list slot. Returns true only when every sub
     * item and data item is indexed and no data item has frame bytes left to request.
     */
    public final boolean isLoaded(int id) {
        int entry;
        if ((entry = findIndex(id, (byte) 0)) < 0) {
            return false;
        } else {
            int slot = entry & '\uffff';

            int i;
            for (i = this.subIds[slot].length; --i >= 0; ) {
                if (findIndex(this.subIds[slot][i], this.subTypes[slot][i]) == -1) {
                    return false;
                }
            }

            for (i = this.dataIds[slot].length; --i >= 0; ) {
                if (this.subData[slot][i] != null) {
                    return false;
                }

                if (findIndex(this.dataIds[slot][i], this.dataTypes[slot][i]) == -1) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Adds an id with state -2143289344, which is 0x80400000: bit 31 set, 4 retries and no request
     * time. An id already in pending keeps its state.
     */
    private static void markMissing(int id) {
        Integer key = new Integer(id);
        if ((Integer) pending.get(key) == null) {
            pending.put(key, new Integer(-2143289344));
        }

    }

    /**
     * Builds a request packet: a 2-byte count, of which only the low byte is filled, then 4 bytes
     * per id. New ids are sent, or all ids when all is set. An id already sent whose last request
     * is more than 70000 time units old is sent again while it has retries left and dropped when
     * it has none. At most 129 ids go out per call; null means nothing to send.
     */
    public static byte[] buildRequestList(int now, boolean all) {
        if (pending.isEmpty()) {
            return null;
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0);
            out.write(0);
            int count = 0;
            Enumeration keys = pending.keys();

            while (keys.hasMoreElements()) {
                Integer key = (Integer) keys.nextElement();
                int state = ((Integer) pending.get(key)).intValue();
                boolean send = false;
                if (!all && (state & -2147483648) == 0) {
                    // Elapsed time is taken modulo 2^20 to match the 20-bit time field; now 10 and
                    // a stamp of 1048570 give 16.
                    if ((now + 1048576 - (state & 1048575) & 1048575) > 70000) {
                        if ((state & 15728640) == 0) {
                            pending.remove(key);
                        } else {
                            send = true;
                        }
                    }
                } else {
                    send = true;
                }

                if (send) {
                    out.write(TextUtil.longToBytes((long) key.intValue(), 4), 0, 4);
                    // Sending uses one retry, clears bit 31 and records now: state 0x80400000 at
                    // now 5000 becomes 0x300000 + 5000, with 3 retries left.
                    pending.put(key, new Integer((state & 15728640) - 1048576 + now));
                    // The count is checked after writing, so the 129th id is included before the
                    // loop stops.
                    if (++count > 128) {
                        break;
                    }
                }
            }

            byte[] bytes;
            (bytes = out.toByteArray())[0] = 0;
            bytes[1] = (byte) count;

            try {
                out.close();
            } catch (Exception e) {
            }

            if (count > 0) {
                return bytes;
            } else {
                return null;
            }
        }
    }

    public static void clearPending() {
        pending.clear();
    }

    /**
     * Skips the 6-byte record header, decodes the body and reads up to five sections, numbered 4
     * down to 0. It collects the ids that isAvailable accepts, which also puts them in pending.
     * Returns them as 4-byte groups, or null after a read error.
     */
    public static byte[] extractIds(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] result = null;

        try {
            in.skip(6L);
            in = ImageSet.decodeStream(in);
            byte[] idBytes = new byte[4];
            int count;

            // Each section starts with a count byte; a stream end (-1) stops the loop early.
            for (int section = 4; section >= 0 && (count = in.read()) >= 0; section--) {
                for (int n = count; n > 0; --n) {
                    in.read(idBytes);
                    // Items in sections 1 to 4 carry 2 more bytes after the id, and those in even
                    // sections also a length byte plus that many bytes; section 0 items are ids
                    // only.
                    if (section != 0) {
                        in.skip(2L);
                        if ((section & 1) == 0) {
                            in.skip(in.read());
                        }
                    }

                    if (isAvailable(TextUtil.readInt(idBytes, 0, 4))) {
                        out.write(idBytes);
                    }
                }
            }

            result = out.toByteArray();
            out.close();
            in.close();
        } catch (Exception e) {
            TextUtil.reportEvent(43, e.toString());

            try {
                in.close();
                out.close();
            } catch (Exception closeError) {
            }
        }

        return result;
    }

    /**
     * Collects the nonzero ids that isAvailable accepts, from the last array element to the first,
     * as 4 bytes each. Accepted ids are added to pending along the way.
     */
    public static byte[] packAvailableIds(int[] ids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] result = null;

        try {
            int i = ids.length;

            while (--i >= 0) {
                if (ids[i] != 0 && isAvailable(ids[i])) {
                    out.write(TextUtil.longToBytes((long) ids[i], 4), 0, 4);
                }
            }

            result = out.toByteArray();
            out.close();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * True only for an id that is neither pending nor listed in the local index. Such an id is
     * added to pending before returning, so a second call for it returns false.
     */
    public static boolean isAvailable(int id) {
        Integer key = new Integer(id);
        if (pending.containsKey(key)) {
            return false;
        } else if (isInStore(id)) {
            return false;
        } else {
            markMissing(id);
            return true;
        }
    }

    /**
     * Rates how many ids in a 4-byte-per-id list are no longer pending, on a 0 to 100 scale. step
     * is 6400 divided by the byte length, so after the final shift by 4 each non-pending id is
     * worth 100 / n. With three ids, step is 533, and two not pending give 1066 >> 4 = 66. A null
     * or empty list, or one with no pending id, gives 100.
     */
    public static int scoreBlob(byte[] ids) {
        if (ids != null && ids.length != 0) {
            int score = 0;
            int step = ids.length == 0 ? 0 : 6400 / ids.length;
            boolean nonePending = true;

            for (int offset = ids.length; (offset -= 4) >= 0; ) {
                if (pending.get(new Integer(TextUtil.readInt(ids, offset, 4))) == null) {
                    score += step;
                } else {
                    nonePending = false;
                }
            }

            int result = 100;
            if (!nonePending) {
                result = score >> 4;
            }

            return result;
        } else {
            return 100;
        }
    }

    /**
     * Runs run() on a new thread; its loop ends once MenuScreen.avatars refers to another object.
     */
    public final void startThread() {
        new Thread(this).start();
    }

    /**
     * Background loop for the cache held in MenuScreen.avatars. Each pass loads up to three queued
     * prefetch items that the index lists and trims decoded data back to maxEntries. When idle, it
     * flushes one bucket's blobs to record stores, cycling through the 32 buckets. It then sleeps
     * so passes start 100 ms apart, or 200 ms while MenuScreen.cursorMode is positive.
     */
    public final void run() {
        long lastTick = 0L;
        byte slot = 0;
        int loaded = -1;
        byte idleCounter = 0;
        int cleanedMask = 0;

        while (MenuScreen.avatars == this) {
            try {
                int budget = 3;
                Enumeration keys = prefetchQueue.keys();

                while (budget > 0 && keys.hasMoreElements()) {
                    // wait while a foreground load is running
                    if (inLoad > 0) {
                        // The enumeration does not advance, so the same check repeats until the
                        // foreground load ends.
                        continue;
                    }

                    Long key;
                    int id;
                    long keyValue;
                    // Items whose id the index does not list stay queued, as do all items while
                    // totalSize is at or over maxEntries.
                    if ((id = (int) (keyValue = (key = (Long) keys.nextElement()).longValue())) != 0 && totalSize < maxEntries && isInStore(id)) {
                        Integer queued;
                        if ((queued = (Integer) prefetchQueue.get(key)) == null) {
                            continue;
                        }

                        byte level = (byte) queued.intValue();
                        if (this.loadNow(key, id, (byte) (int) (keyValue >>> 40), ImageSet.loadMode, (byte[]) null, level) < 0) {
                            // A failed load adds the id to pending so it will be requested.
                            markMissing(id);
                        }

                        prefetchQueue.remove(key);
                        --budget;
                    }

                    if (totalSize <= maxEntries) {
                        continue;
                    }

                    // Over budget, banks are evicted first; if that is not enough, sheets go too
                    // and the pass ends.
                    this.evictForSpace(totalSize - maxEntries, 0);
                    if (totalSize > maxEntries) {
                        this.evictForSpace(totalSize - maxEntries, 10);
                        break;
                    }
                }

                // Idle work runs only when this pass loaded nothing, no foreground load is active
                // and one of the MenuScreen conditions holds.
                if ((loaded = 3 - budget) == 0 && inLoad == 0 && (MenuScreen.treeRoot.nodeKey < 1100 || MenuScreen.treeRoot.nodeKey == 50
                        || MenuScreen.scrollStep > 10000)) {
                    // A bucket with unflushed blobs is written and its index saved, unless only
                    // stamps changed.
                    if (slotUsage[slot] != 0) {
                        flushSlot(slot);
                        saveIndex(false, 1 << slot);
                    } else if (++idleCounter == 0) {
                        if (flushSlot(slot) != 0) {
                            saveIndex(true, 1 << slot);
                        } else if (MenuScreen.scrollStep > 1000 && PacketConnection.downlinkBytes > 0 && cleanedMask != -1
                                && MenuScreen.treeRoot.nodeKey == 12) {
                            cleanSlot(slot, false);
                            cleanedMask |= 1 << slot;
                        }

                        // Cancels the advance below, so the next pass stays on this bucket.
                        --slot;
                    }

                    byte next;
                    // Moves to the next bucket, wrapping after 31.
                    slot = (byte) (((next = (byte) (slot + 1)) & 31));
                }

                // After a pass that loaded something, while TextUtil.memoryMb is under 4096, low
                // free memory triggers garbage collection. If fewer than 100000 bytes are then
                // free, banks and sheets are evicted.
                if (loaded > 0 && TextUtil.memoryMb < 4096) {
                    loaded = 0;
                    long freeMemory;
                    if ((freeMemory = Runtime.getRuntime().freeMemory()) < 50000L) {
                        System.gc();
                        long freeAfterGc;
                        if ((freeAfterGc = Runtime.getRuntime().freeMemory()) < 100000L && MenuScreen.avatars != null) {
                            MenuScreen.avatars.evictForSpace((int) (100000L - freeAfterGc), 0);
                            MenuScreen.avatars.evictForSpace(3000, 10);
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError, up to 100000 bytes of banks and 3000 of sheets are released
                // and the blob budget is lowered by 1000.
                if (MenuScreen.avatars != null) {
                    MenuScreen.avatars.evictForSpace(100000, 0);
                    MenuScreen.avatars.evictForSpace(3000, 10);
                    setMaxMemory(maxMemory - 1000);
                }

                TextUtil.reportEvent(46, "" + totalSize + "," + e.toString());
            } catch (Exception e) {
                TextUtil.reportEvent(46, "" + loaded + ";" + MenuScreen.treeRoot.nodeKey + "," + MenuScreen.scrollStep + "," + e.toString());
            }

            // Under these conditions lastTick restarts now, so a full interval follows this pass's
            // work.
            if (IxviLix.GameCanvas.frameRate <= 80 && MenuScreen.treeRoot.nodeKey >= 1100) {
                lastTick = TextUtil.currentTimeMillis();
            }

            Thread.yield();
            int interval = MenuScreen.cursorMode > 0 ? 200 : 100;
            long elapsed;

            // Sleep is retried until the interval has passed since lastTick, also after an
            // interrupted sleep.
            while ((elapsed = TextUtil.currentTimeMillis() - lastTick) < interval) {
                try {
                    Thread.sleep(interval - elapsed);
                } catch (Exception e) {
                }
            }

            lastTick = TextUtil.currentTimeMillis();
        }

    }

    /**
     * Number of ids still marked pending (requested and not yet stored); the loading screen counts
     * it down.
     */
    public static int pendingCount() {
        return pending.size();
    }

    /**
     * Marks every pending id as new again, with a fresh retry count, so the next request list
     * sends them all; used when a connection to a (new) server starts.
     */
    public static void requestAll() {
        Enumeration keys = pending.keys();
        while (keys.hasMoreElements()) {
            // -2143289344 is the initial state markMissing uses: bit 31 set and 4 retries.
            pending.put(keys.nextElement(), new Integer(-2143289344));
        }
    }
}
