/*
 * Holds one message's fields, narrowing each int argument to a short; a nonzero rank is turned
 * into text by TextUtil.log2 and put in front of the text with a space.
 */
package unnamed;

public final class Message {
   short kind = 0;
   short level;
   String text;
   short rank;
   short flags;
   byte[] data;
   int count;
   Message next;
   ObjectList detail;

   public Message() {
   }

   public Message(int kind, int level, String text, int rank, int flags) {
      this.kind = (short)kind;
      this.level = (short)level;
      this.text = text;
      this.rank = (short)rank;
      this.flags = (short)flags;
      if(this.rank != 0) {
         this.text = TextUtil.log2(this.rank) + " " + this.text;
      }

   }
}
