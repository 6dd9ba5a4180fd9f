/*
 * Scans text for <w ...>content</w> tags and returns one TextTag per recognised attribute. The
 * names it, ts, ta and ni give kinds 4, 10, 2 and 1, with content set to the tagged text and
 * numValue to the quoted number. A null string gives an empty list.
 */
package unnamed;

public final class TextTag {
    byte kind;
    int numValue;
    String content;


    public static ObjectList parseTags(String text) {
        ObjectList results = new ObjectList();
        if (text == null) {
            return results;
        }

        int pos = 0;
        while (pos < text.length()) {
            int tagStart;
            // When no '<w' remains, pos jumps to the end and the loop stops.
            if ((tagStart = text.indexOf("<w", pos)) == -1) {
                pos = text.length();
            } else {

                int tagEnd = text.indexOf(">", tagStart);
                // Each '<w' needs a later '>' and '</w>', or substring throws.
                int contentEnd = text.indexOf("</w>", tagEnd);
                String content = text.substring(tagEnd + 1, contentEnd);
                TextTag tag = new TextTag();
                tag.content = content;

                // attribute values start four characters after the attribute name
                int idx;
                // Names match anywhere before tagEnd. A separate TextTag is added for each name
                // found, with its own kind and value.
                if ((idx = text.indexOf("it", tagStart)) != -1 && idx < tagEnd) {
                    tag.kind = 4;
                    // Example: for <w it="12">x</w>, idx+4 skips it=" and the value runs to the
                    // next quote, giving 12; a non-numeric value throws NumberFormatException.
                    tag.numValue = Integer.parseInt(text.substring(idx + 4, text.indexOf("\"", idx + 4)));
                    results.add(tag);
                }

                if ((idx = text.indexOf("ts", tagStart)) != -1 && idx < tagEnd) {
                    tag = new TextTag();
                    tag.content = content;
                    tag.kind = 10;
                    tag.numValue = Integer.parseInt(text.substring(idx + 4, text.indexOf("\"", idx + 4)));
                    results.add(tag);
                }

                if ((idx = text.indexOf("ta", tagStart)) != -1 && idx < tagEnd) {
                    tag = new TextTag();
                    tag.content = content;
                    tag.kind = 2;
                    tag.numValue = Integer.parseInt(text.substring(idx + 4, text.indexOf("\"", idx + 4)));
                    results.add(tag);
                }

                if ((idx = text.indexOf("ni", tagStart)) != -1 && idx < tagEnd) {
                    tag = new TextTag();
                    tag.content = content;
                    tag.kind = 1;
                    tag.numValue = Integer.parseInt(text.substring(idx + 4, text.indexOf("\"", idx + 4)));
                    results.add(tag);
                }

                // Resumes at the '>' of the closing tag.
                pos = text.indexOf("</w>", tagEnd) + 3;
            }
        }
        return results;
    }
}
