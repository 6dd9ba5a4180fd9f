/*
 * Splits markup text into tag records. For each <w ...>content</w> span, each of the keys it, ts,
 * ta and ni found inside the opening tag yields one entry with a type and a numeric value.
 */
package unnamed;

public final class MarkupParser {
  byte tagType = 0;
  int tagValue = 0;
  String tagText = null;

  public static ObjectList parseTags(String text) {
    ObjectList list = new ObjectList();
    // Null text gives an empty list.
    if (text == null) {
      return list;
    }
    int p = 0;
    while (p < text.length()) {
      int cp;
      if ((cp = text.indexOf("<w", p)) != -1) {
        int tagOpen = cp;
        int tagClose = text.indexOf(">", tagOpen);
        // A span with no closing </w> makes indexOf return -1, and substring then throws.
        String content = text.substring(tagClose + 1, text.indexOf("</w>", tagClose));
        MarkupParser tag = new MarkupParser();
        tag.tagText = content;
        // The key must sit before the tag's '>'. The value starts 4 characters after the key and
        // runs to the next quote, so it="12" gives 12; a non-number throws NumberFormatException.
        if ((cp = text.indexOf("it", tagOpen)) != -1 && cp < tagClose) {
          tag.tagType = 4;
          cp += 4;
          String value = text.substring(cp, text.indexOf("\"", cp));
          tag.tagValue = Integer.parseInt(value);
          list.add(tag);
        }
        if ((cp = text.indexOf("ts", tagOpen)) != -1 && cp < tagClose) {
          tag = new MarkupParser();
          tag.tagText = content;
          tag.tagType = 10;
          cp += 4;
          String value = text.substring(cp, text.indexOf("\"", cp));
          tag.tagValue = Integer.parseInt(value);
          list.add(tag);
        }
        if ((cp = text.indexOf("ta", tagOpen)) != -1 && cp < tagClose) {
          tag = new MarkupParser();
          tag.tagText = content;
          tag.tagType = 2;
          cp += 4;
          String value = text.substring(cp, text.indexOf("\"", cp));
          tag.tagValue = Integer.parseInt(value);
          list.add(tag);
        }
        if ((cp = text.indexOf("ni", tagOpen)) != -1 && cp < tagClose) {
          tag = new MarkupParser();
          tag.tagText = content;
          tag.tagType = 1;
          cp += 4;
          String value = text.substring(cp, text.indexOf("\"", cp));
          tag.tagValue = Integer.parseInt(value);
          list.add(tag);
        }
        // Resumes at the '>' of </w>, past the span.
        p = text.indexOf("</w>", tagClose) + 3;
      } else {
        p = text.length();
      }
    }
    return list;
  }
}
