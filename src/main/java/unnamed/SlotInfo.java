/*
 * Plain data holder for one slot's code, label, size and layout values.
 */
package unnamed;

public final class SlotInfo {

	int code;
	String label;
	boolean enabled;
	short width;
	short height;
	int offset;
	short rowSpan;
	short padding;
	
}
