/*
 * Plain holder for a label, a position, four byte settings, payload bytes and entry names.
 */
package unnamed;

public final class DataBlock {

    String label;
    int position;
    byte rank, mode, depth, flags;
    byte[] payload;
    String[] entryNames;
}
