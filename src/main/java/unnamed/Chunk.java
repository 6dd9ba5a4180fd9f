/*
 * Decodes one chunk record from a byte array: a 4-byte hash, a flags byte, an optional header
 * section and a counted list of tagged sections, each parsed by Section2.parseEntries.
 */
package unnamed;

public final class Chunk
{
    int hash;
    byte flags;
    Section2 header;
    byte[] tags;
    Section2[] sections;

    public final int parse(final byte[] data, int offset) {
        final int start = offset;
        this.hash = TextUtil.readInt(data, offset, 4);
        offset += 4;
        this.flags = data[offset++];
        final byte headerCount;
        // The count byte is signed, so zero or a negative value leaves header null and consumes no
        // entry bytes.
        if ((headerCount = data[offset++]) > 0) {
            this.header = new Section2();
            offset += this.header.parseEntries(headerCount, data, offset);
        }
        final byte sectionCount;
        if ((sectionCount = data[offset++]) > 0) {
            this.tags = new byte[sectionCount];
            this.sections = new Section2[sectionCount];
        }
        // With a section count of zero or below, tags and sections stay null and this loop never
        // runs.
        for (int i = 0; i < sectionCount; ++i) {
            this.tags[i] = data[offset++];
            final byte entryCount = data[offset++];
            this.sections[i] = new Section2();
            offset += this.sections[i].parseEntries(entryCount, data, offset);
        }
        // The bytes consumed are returned so the caller can move past the chunk.
        return offset - start;
    }
}
