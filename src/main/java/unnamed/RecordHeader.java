/*
 * Plain holder for one record's type, size, names, code and raw bytes.
 */
package unnamed;

public final class RecordHeader {
    byte type;
    int size;
    String name;
    String label;
    short code;
    byte[] data;
}
