/*
 * Groups a label, counts and two short arrays with a bounding box that extendX and extendY widen
 * one coordinate at a time.
 */
package unnamed;

public final class ValueRange
{
    String label;
    int count;
    byte tag;
    boolean flag;
    short weight;
    short[] values1;
    short[] values2;
    short minX;
    short maxX;
    short minY;
    short maxY;
    short priority;
    short depth;
    short auxMin;
    short auxMax;
    
    public final void extendX(final short x) {
        if (x > this.maxX) {
            this.maxX = x;
        }
        if (x < this.minX) {
            this.minX = x;
        }
    }
    
    public final void extendY(final short y) {
        if (y > this.maxY) {
            this.maxY = y;
        }
        if (y < this.minY) {
            this.minY = y;
        }
    }
    
    /**
     * minX and minY start at 10000 so the first smaller coordinate replaces them; maxX and maxY
     * start at 0, so only positive values raise them.
     */
    public ValueRange() {
        this.minX = 10000;
        this.minY = 10000;
    }
}
