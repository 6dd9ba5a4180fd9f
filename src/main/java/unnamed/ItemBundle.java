/*
 * Plain holder of kind, amount, a head Item2 and member arrays, all zero or null initially.
 */
package unnamed;

public final class ItemBundle
{

    public ItemBundle() {
        kind = 0;
        amount = 0;
        head = null;
        members = null;
        memberIds = null;
        memberCounts = null;
    }

    short kind;
    int amount;
    Item2 head;
    Item2 members[];
    int memberIds[];
    int memberCounts[];
}
