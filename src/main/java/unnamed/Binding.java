/*
 * Holds a grid column and row together with a kind byte.
 */
package unnamed;

public final class Binding {

   int col;
   int row;
   byte kind;

   public Binding(Item2 item) {
   }
}
