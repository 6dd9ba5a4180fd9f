/*
 * Holds keyed values under two limits, an entry count and a total weight, and evicts using
 * per-entry usage counters. fetch bumps the current-round counter, evict() ages the counters once
 * per round, and put recomputes the total weight. When an insert breaks either limit, put calls
 * evictWeight. Each entry is an Object pair of the value and a three-byte counter array that every
 * method reads or updates.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceCache
{
    /**
     * valueType is set to 2, so weigh measures every value as an Image, and evictMode 0 makes
     * evict() only age counters.
     */
    public ResourceCache(int maxEntries, int capacity, byte kind) {
        this.entries = new Hashtable();
        this.capacity = capacity;
        this.usedSize = 0;
        this.valueType = 2;
        this.maxEntries = (short)maxEntries;
        this.evictMode = 0;
    }
    
    /**
     * Selects mode 1, in which evict() also removes entries that were not fetched in the current
     * or the previous round.
     */
    public final void setEvictMode(final byte mode) {
        this.evictMode = 1;
    }
    
    /**
     * True only while there is room for one more entry and at least size weight units remain;
     * nothing is changed.
     */
    public final boolean canFit(final int size) {
        return this.maxEntries > this.entries.size() && this.capacity - this.usedSize >= size;
    }
    
    /**
     * Weight is the unit behind capacity and usedSize, and valueType picks how it is measured;
     * e.g. a 16x16 image with ImageSet.sizeFactor 32 weighs 256*32>>4 = 512.
     */
    private int weigh(final Object value) {
        if (value == null) {
            return 0;
        }
        if (this.valueType == 0) {
            return ((byte[])value).length;
        }
        if (this.valueType == 1) {
            return ((String)value).length();
        }
        if (this.valueType == 2) {
            final Image image;
            return (image = (Image)value).getHeight() * image.getWidth() * ImageSet.sizeFactor >> 4;
        }
        if (this.valueType == 3) {
            return ((short[])value).length << 1;
        }
        if (this.valueType == 4) {
            return ((ImageSet)value).getMemoryUsage();
        }
        if (this.valueType == 5) {
            return ((SpriteSheet)value).getSize();
        }
        return 0;
    }
    
    /**
     * Called once per round: counters[0] moves into counters[1] and is reset to Byte.MIN_VALUE, so
     * fetch counts up from -128 again.
     */
    public final void evict() {
        if (this.evictMode == 0) {
            final Enumeration elements = this.entries.elements();
            while (elements.hasMoreElements()) {
                final byte[] counters;
                (counters = (byte[])((Object[])elements.nextElement())[1])[1] = counters[0];
                counters[0] = Byte.MIN_VALUE;
            }
            return;
        }
        if (this.evictMode == 1) {
            final Enumeration keys = this.entries.keys();
            while (keys.hasMoreElements()) {
                final Object key = keys.nextElement();
                final Object[] entry = (Object[])this.entries.get(key);
                final byte[] counters = (byte[])entry[1];
                // unused in both the current and the previous round
                if (counters[0] == Byte.MIN_VALUE && counters[1] == Byte.MIN_VALUE) {
                    // The freed weight is taken off usedSize at once, so canFit sees the room
                    // before the next put.
                    this.usedSize -= this.weigh(entry[0]);
                    this.entries.remove(key);
                    continue;
                }
                counters[1] = counters[0];
                counters[0] = Byte.MIN_VALUE;
            }
        }
    }
    
    /**
     * Frees at least amount weight units and returns the weight freed. score is last round's hits
     * plus priority, in the range -256..254, so the start values of 255 let any entry become a
     * candidate.
     */
    private int evictWeight(final int amount) {
        // up to five entries with the lowest score become eviction candidates
        final int[] scores = new int[5];
        final int[] hits = new int[5];
        final Object[] candidates = new Object[5];
        int i = 5;
        while (--i >= 0) {
            scores[i] = 255;
            hits[i] = 255;
        }
        int remaining = amount;
        final Enumeration keys = this.entries.keys();
        while (keys.hasMoreElements() && remaining > 0) {
            final Object key = keys.nextElement();
            final Object[] entry = (Object[])this.entries.get(key);
            final byte[] counters = (byte[])entry[1];
            final int score = counters[1] + counters[2];
            // An entry is taken only if it scores below the current lowest, or ties it with fewer
            // hits this round. The arrays then shift down, so slot 0 holds the lowest so far and
            // later slots hold earlier minima. E.g. scores 10, 5, 20 in enumeration order leave
            // candidates 5, then 10.
            if (score >= scores[0] && (score != scores[0] || counters[0] >= hits[0])) {
                continue;
            }
            // An entry at the lowest possible score with no hits this round is dropped at once and
            // takes no candidate slot.
            if (score <= -128 && counters[0] == Byte.MIN_VALUE) {
                remaining -= this.weigh(entry[0]);
                this.entries.remove(key);
                continue;
            }
            for (int j = 4; j > 0; --j) {
                scores[j] = scores[j - 1];
                hits[j] = hits[j - 1];
                candidates[j] = candidates[j - 1];
            }
            scores[0] = score;
            hits[0] = counters[0];
            candidates[0] = key;
        }
        // Candidates are removed lowest score first, stopping as soon as enough weight has been
        // freed.
        for (int k = 0; k < 5 && remaining > 0; ++k) {
            final Object[] removed;
            if (candidates[k] != null && (removed = (Object[])this.entries.remove(candidates[k])) != null) {
                remaining -= this.weigh(removed[0]);
            }
        }
        int freed = amount - remaining;
        this.usedSize -= freed;
        // If five candidates were not enough, the method repeats on the remainder and adds what
        // that call freed.
        if (remaining > 0) {
            freed += this.evictWeight(remaining);
        }
        return freed;
    }
    
    /**
     * Stores value under key and returns the value it replaced, or null; a null value removes the
     * key and returns the removed value.
     */
    public final Object put(final Object key, final Object value, final byte priority) {
        if (value == null) {
            final Object[] removed;
            if ((removed = (Object[])this.entries.remove(key)) != null) {
                return removed[0];
            }
            return null;
        }
        Object previous = null;
        final Object[] existing;
        // Replacing a value keeps the entry's counters and only updates its priority.
        if ((existing = (Object[])this.entries.get(key)) != null) {
            previous = existing[0];
            existing[0] = value;
            final byte[] counters;
            (counters = (byte[])existing[1])[2] = priority;
        }
        else {
            // At maxEntries one entry is evicted first; an amount of 1 stops after the first
            // removal that has nonzero weight.
            if (this.entries.size() == this.maxEntries) {
                this.evictWeight(1);
            }
            final Object[] entry;
            (entry = new Object[2])[0] = value;
            final byte[] counters;
            (counters = new byte[3])[0] = Byte.MAX_VALUE;
            counters[1] = Byte.MAX_VALUE;
            counters[2] = priority;
            entry[1] = counters;
            this.entries.put(key, entry);
        }
        short total = 0;
        // usedSize is rebuilt from every entry rather than adjusted by the change, so the weight
        // of a replaced value drops out.
        for (final Enumeration elements = this.entries.elements(); elements.hasMoreElements(); total += (short)this.weigh(((Object[])elements.nextElement())[0])) {}
        int excess;
        // Any weight over capacity is freed at once by evictWeight, which may evict the value just
        // stored.
        if ((excess = (this.usedSize = total) - this.capacity) > 0) {
            this.evictWeight(excess);
        }
        return previous;
    }
    
    /**
     * Returns the value or null, and records a hit by raising counters[0], capped at
     * Byte.MAX_VALUE so it never wraps.
     */
    public final Object fetch(final Object key) {
        final byte[] counters;
        final Object[] entry;
        if ((entry = (Object[])this.entries.get(key)) != null) {
            if ((counters = (byte[])entry[1])[0] < Byte.MAX_VALUE) {
                ++counters[0];
            }
            return entry[0];
        }
        return null;
    }
    
    /**
     * Selects the branch weigh uses to measure a value.
     */
    private byte valueType;
    private byte evictMode;
    private short maxEntries;
    private int capacity;
    private short usedSize;
    // key -> { value, byte[] { hits this round, hits last round, priority } }
    private Hashtable entries;
}
