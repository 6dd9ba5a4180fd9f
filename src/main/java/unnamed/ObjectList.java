/*
 * Growable array list: items is the backing array and size counts the live entries at its front.
 * items stays null until the first add or insert, and becomes null again after clear or after
 * removing the last entry; growth allocates size+10 slots.
 */
package unnamed;

public final class ObjectList {
    public Object[] items;
    public int size;

    public final void clear() {
        this.size = 0;
        this.items = null;
    }

    /**
     * Example: the first add makes 5 slots, and the sixth add copies into 15.
     */
    public final void add(Object item) {
        if (this.items == null) {
            this.items = new Object[5];
        }

        if (this.items.length <= this.size) {
            Object[] grown = new Object[this.size + 10];
            System.arraycopy(this.items, 0, grown, 0, this.size);
            this.items = grown;
        }

        this.items[this.size++] = item;
    }

    /**
     * Indexes above size are ignored, and an index equal to size appends. An insert in the upper
     * half with spare room shifts in place; otherwise a size+10 array is built around the gap.
     */
    public final void insert(Object item, int index) {
        if (this.items == null) {
            this.items = new Object[5];
        }

        if (index > this.size) {
            return;
        } else {
            int tailLength = this.size - index;
            if (this.items.length > this.size && index >= this.size >> 1) {
                System.arraycopy(this.items, index, this.items, index + 1, tailLength);
            } else {
                Object[] grown = new Object[this.size + 10];
                System.arraycopy(this.items, 0, grown, 0, index);
                System.arraycopy(this.items, index, grown, index + 1, this.size - index);
                this.items = grown;
            }

            this.items[index] = item;
            ++this.size;
        }
    }

    /**
     * Searches from the end with equals, so only the last equal item is removed; null slots are
     * skipped, and no match does nothing.
     */
    public final void removeObject(Object item) {
        int index = this.size;
        int found;
        while (true) {
            if (--index < 0) {
                found = -1;
                break;
            }

            if (this.items[index] != null && this.items[index].equals(item)) {
                found = index;
                break;
            }
        }

        if (found >= 0) {
            this.removeAt(found);
        }

    }

    /**
     * Returns the removed object, or null for an index at or past size. A removal in the lower
     * half copies into a fresh size+10 array; others shift the tail down in place.
     */
    public final Object removeAt(int index) {
        Object removed = null;
        if (index < this.size) {
            removed = this.items[index];
            this.items[index] = null;
            --this.size;
            if (index < this.size) {
                if (index < this.size >> 1) {
                    Object[] newItems = new Object[this.size + 10];
                    System.arraycopy(this.items, 0, newItems, 0, index);
                    System.arraycopy(this.items, index + 1, newItems, index, this.size - index);
                    this.items = newItems;
                } else {
                    System.arraycopy(this.items, index + 1, this.items, index, this.size - index);
                }
            } else if (this.size == 0) {
                this.items = null;
            }
        }

        return removed;
    }

    public final void setAt(Object value, int index) {
        if (index < this.size) {
            this.items[index] = value;
        }

    }
}
