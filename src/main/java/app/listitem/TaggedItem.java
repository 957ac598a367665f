/*
 * Counted text item with an integer tag (default 0) that setTag assigns and returns this for
 * chaining; create passes -1 as the count.
 */
package app.listitem;

public class TaggedItem extends CountedTextItem {
    protected boolean expanded = false;
    private int tag = 0;
    public TaggedItem(int position, String text, int count) {
        super(position, text, count);
    }

    public static TaggedItem create(int position, String text) {
        return new TaggedItem(position, text, -1);
    }

    public int getTag() {
        return tag;
    }

    public TaggedItem setTag(int tag) {
        this.tag = tag;
        return this;
    }
}
