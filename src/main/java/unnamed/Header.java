/*
 * Holds a frame index, a flag byte and a timeout value.
 */
package unnamed;

public final class Header {

   short frameIndex;
   byte flags;
   int timeout;
}
