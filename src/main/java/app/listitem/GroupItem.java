/*
 * List item that groups TaggedItem children under one position, with a level that stays -1 until
 * setLevel assigns one.
 */
package app.listitem;

import java.io.Serializable;
import java.util.List;

public class GroupItem extends ListItem implements Serializable {
    private int level = -1;
    protected List<TaggedItem> children;

    /**
     * Stores the caller's list itself, so later changes to it show through getChildren.
     */
    public GroupItem(int position, List<TaggedItem> children) {
        this.children = children;
        this.position = position;
    }

    public static GroupItem create(int position, List<TaggedItem> children) {
        return new GroupItem(position, children);
    }

    public int getLevel() {
        return level;
    }

    public List<TaggedItem> getChildren() {
        return children;
    }

    public GroupItem setLevel(int level) {
        this.level = level;
        return this;
    }
}
