/*
 * Serializable base for list rows; subclass constructors may set its position.
 */
package app.listitem;

import java.io.Serializable;

public class ListItem implements Serializable {
    protected int position;
    public int getPosition() {
        return position;
    }
}
