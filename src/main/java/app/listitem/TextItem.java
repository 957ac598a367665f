/*
 * List item that sets its position and holds a text string.
 */
package app.listitem;

public class TextItem extends ListItem {
    protected String text;

    public TextItem(int position, String text) {
        this.position = position;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
