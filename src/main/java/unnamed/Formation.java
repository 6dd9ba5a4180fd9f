/*
 * Holds a parent Equipment2 with its children and parallel id and count arrays.
 */
package unnamed;

public final class Formation {
	short typeId;

	int count;

	Equipment2 parent;

	Equipment2[] children;

	int[] childIds;

	int[] childCounts;
}
