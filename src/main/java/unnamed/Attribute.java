/*
 * Plain holder pairing a name with a short value and an int code.
 */
package unnamed;

public final class Attribute {
	public Attribute() { }
	
	String name;
	
	short value;

	int code;

}
