/*
 * Text list item that also carries an integer count, set at construction and read through
 * getCount; TaggedItem builds on it.
 */
package app.listitem;

public class CountedTextItem extends TextItem {
    protected int count;

    public CountedTextItem(int position, String text, int count) {
        super(position, text);
        this.count = count;
    }

    public static CountedTextItem create(int position, String text, int count) {
        return new CountedTextItem(position, text, count);
    }

    public int getCount() {
        return count;
    }
}
