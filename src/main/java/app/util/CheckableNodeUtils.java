/*
 * Implements the propagation rules of the checkable tree. Changes flow down from a group to its
 * children and up from a child to each of its parents. At each parent, the checked-child count is
 * adjusted and compared with the number of children. Recursion stops because every step returns
 * early when the state would not change.
 */
package app.util;

public final class CheckableNodeUtils
{
    public static boolean addChild(CheckableNode parent, CheckableNode child)
    {
        boolean result = false;
        if (parent.hasChildren())
        {
            boolean parentWillBeChecked;
            // The set rejects a duplicate child, which returns false and leaves counts and states
            // untouched.
            if (result = parent.getChildren().add(child))
            {
                if (child.isChecked()) parent.incrementCount();

                // Example: a checked group with 2 of 2 children checked gets an unchecked third
                // child; 2 is not 3, so the group becomes unchecked and its parents are told.
                parentWillBeChecked = (parent.getChildCount() == parent.getChildren().size());
                if (parentWillBeChecked != parent.isChecked())
                {
                    parent.setChecked(parentWillBeChecked);
                    parent.notifyCheckedChanged(parentWillBeChecked);

                    if (parent.hasParent())
                    {
                        for (CheckableNode parentParent : parent.getParent())
                        {
                            parentParent.updateCheckedFromChild(parentWillBeChecked, parent);
                        }
                    }
                }
            }
        }
        return result;
    }

    public static void onChildCheckedChanged(CheckableNode parent, boolean isChecked, CheckableNode whoChecked)
    {
        // Example: with 2 of 3 checked, a child becoming checked gives 3, which equals the size,
        // so the parent turns checked. The count assumes each report is a real change.
        parent.setChildCount(parent.getChildCount() + (isChecked ? 1 : -1));

        boolean parentWillBeChecked = (parent.getChildCount() == parent.getChildren().size());
        if (parentWillBeChecked != parent.isChecked())
        {
            parent.setChecked(parentWillBeChecked);
            parent.notifyCheckedChanged(parentWillBeChecked);

            if (parent.hasParent())
            {
                for (CheckableNode parentParent : parent.getParent())
                {
                    parentParent.updateCheckedFromChild(parentWillBeChecked, parent);
                }
            }
        }
    }

    public static void propagateCheckedState(CheckableNode node, boolean isChecked, CheckableNode whoChecked)
    {
        if (node.isChecked() != isChecked)
        {
            node.setChecked(isChecked);
            node.notifyCheckedChanged(isChecked);

            if (node.hasChildren())
            {
                // The count is set before the children are visited, because each child skips this
                // node when it reports back.
                node.setChildCount(isChecked ? node.getChildren().size() : 0);

                for (CheckableNode child : node.getChildren())
                {
                    child.setCheckedFromParent(isChecked, node);
                }
            }

            if (node.hasParent())
            {
                for (CheckableNode parent : node.getParent())
                {
                    // Skipping whoChecked keeps the group that started the change from counting it
                    // a second time.
                    if (parent != whoChecked) parent.updateCheckedFromChild(isChecked, node);
                }
            }
        }
    }


    public static void applyCheckedState(CheckableNode node, boolean isChecked)
    {
        if (isChecked != node.isChecked())
        {
            // This node's own listener is not notified here; only nodes reached through
            // propagation are.
            node.setChecked(isChecked);

            if (node.hasChildren())
            {
                for (CheckableNode child : node.getChildren())
                {
                    child.setCheckedFromParent(isChecked, node);
                }
                // Set after the loop; children skip this node as whoChecked, so this order does
                // not affect the count.
                node.setChildCount(isChecked ? node.getChildren().size() : 0);
            }

            if (node.hasParent())
            {
                for (CheckableNode parent : node.getParent())
                {
                    parent.updateCheckedFromChild(isChecked, node);
                }
            }
        }
    }

    public static void incrementChildCount(CheckableNode node)
    {
        node.setChildCount(node.getChildCount() + 1);
    }

    public static void notifyListener(CheckableNode node, boolean isChecked)
    {
        if (node.getListener() != null)
        {
            node.getListener().onCheckedChanged(isChecked);
        }
    }
}
