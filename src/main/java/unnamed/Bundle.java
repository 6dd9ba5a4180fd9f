/*
 * Plain holder grouping a kind byte, a count and Formation items.
 */
package unnamed;

public final class Bundle {
    byte kind;
    int count;
    Formation[] items;

}
