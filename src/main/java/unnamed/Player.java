/*
 * Parses one node record out of a byte array into a Player: a 4-byte id and a name with a one-byte
 * length prefix, decoded through TextUtil. readHeader then reads a value with a 2-byte length.
 * readNode instead reads flags, length and a list of short child records, each built as a new
 * Player whose parent points back to this one and which is collected in a new ObjectList.
 */
package unnamed;

public final class Player
{
	byte kind;
	int id;
	String name;
	String value;
	int flags;
	int length;
	int childCount;
	private Player parent;
	private ObjectList children;
	
	Player(final int contentid) {
		this.parent = null;
		this.children = null;
		this.id = contentid;
		// flags starts at 1 and keeps that value until readNode overwrites it from the data.
		this.flags = 1;
	}
	
	public final Player getParent() {
		return this.parent;
	}
	
	public final ObjectList getChildren() {
		return this.children;
	}
	
	/**
	 * Returns the number of bytes consumed: 4 for the id, 1 plus len for the name, and 2 plus
	 * valuelen for the value. For example, a 6-byte name and a 10-byte value give 4 + 7 + 2 + 10 =
	 * 23.
	 */
	final int readHeader(final byte[] data, final int nodestart) {
		int i = nodestart;
		this.id = TextUtil.readInt(data, i, 4);
		i += 4;
		final int len = data[i] & 0xFF;
		this.name = TextUtil.decodeUtf16(data, i + 1, len);
		i += len + 1;
		final int valuelen = TextUtil.readInt(data, i, 2);
		i += 2;
		this.value = TextUtil.decodeUtf16(data, i, valuelen);
		i += valuelen;
		return i - nodestart;
	}
	
	public final void readNode(final byte[] data, final int offset) {
		int i = offset;
		this.id = TextUtil.readInt(data, i, 4);
		i += 4;
		final int len = data[i] & 0xFF;
		this.name = TextUtil.decodeUtf16(data, i + 1, len);
		i += len + 1;
		this.flags = TextUtil.readInt(data, i, 2);
		i += 2;
		this.length = TextUtil.readInt(data, i, 2);
		i += 2;
		this.childCount = (data[i++] & 0xFF);
		// The list is only created when the count is positive, so a freshly constructed node that
		// lists no children still returns null from getChildren.
		if (this.childCount > 0) {
			this.children = new ObjectList();
			for (int j = 0; j < this.childCount; ++j) {
				final Player child = new Player(0);
				// Each child record is 1 kind byte, 4 id bytes, 1 length byte and that many name
				// bytes; a child's value, length and childCount are not read.
				child.kind = data[i++];
				child.id = TextUtil.readInt(data, i, 4);
				i += 4;
				final int contentLen = data[i++] & 0xFF;
				child.name = TextUtil.decodeUtf16(data, i, contentLen);
				i += contentLen;
				child.parent = this;
				this.children.add(child);
			}
		}
	}
}
