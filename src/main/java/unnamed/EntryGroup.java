/*
 * Plain holder pairing a kind byte and a count with ItemBundle entries; it has no behavior.
 */
package unnamed;

public final class EntryGroup {
  byte kind = 0;
  int count = 0;
  ItemBundle[] entries = null;
}
