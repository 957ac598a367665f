/*
 * Models a two-level check tree in which a group counts its checked children and is checked
 * exactly when that count equals its number of children. GroupNode holds a child set and has no
 * parent. ItemNode holds a parent set and no children, so an item can belong to several groups.
 * BaseNode keeps the checked flag, the count and a listener, and hands every propagation step to
 * CheckableNodeUtils, which calls back through this interface.
 */
package app.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;

public interface CheckableNode
{

    /**
     * Called with the new state each time a node's checked flag is changed by the propagation
     * helpers.
     */
    public interface OnCheckChangedListener {

        void onCheckedChanged(boolean isChecked);

    }

    boolean isChecked();

    void setChecked(boolean isChecked);

    boolean hasChildren();

    Collection<CheckableNode> getChildren();

    int getChildCount();


    boolean hasParent();

    Collection<CheckableNode> getParent();

    void setChildCount(int childCount);

    void setCheckedFromParent(boolean isChecked, CheckableNode whoChecked);

    void updateCheckedFromChild(boolean isChecked, CheckableNode whoChecked);

    void notifyCheckedChanged(boolean isChecked);

    void incrementCount();

    OnCheckChangedListener getListener();


    public abstract class ItemNode<T> extends BaseNode<T>
    {
        /**
         * Returned as the live set, so a parent is registered by adding to it; being a set, it
         * keeps each group only once.
         */
        private final Collection<CheckableNode> parent = new HashSet<>();

        @Override
        public final Collection<CheckableNode> getChildren()
        {
            // Returns null rather than an empty set; callers check hasChildren first, which is
            // false here.
            return null;
        }

        @Override
        public final int getChildCount()
        {
            return 0;
        }

        @Override
        public final boolean hasParent()
        {
            return true;
        }

        @Override
        public Collection<CheckableNode> getParent()
        {
            return parent;
        }

        @Override
        public final void setChildCount(int childCount)
        {
        }

        @Override
        public final boolean hasChildren()
        {
            return false;
        }
    }


    public abstract class GroupNode<T> extends BaseNode<T>
    {
        private final Collection<CheckableNode> children = new HashSet<>();

        @Override
        public Collection<CheckableNode> getChildren()
        {
            return children;
        }

        @Override
        public boolean hasParent()
        {
            return false;
        }

        @Override
        public Collection<CheckableNode> getParent()
        {
            // Null here as well; hasParent is false, which makes the helpers skip parent updates
            // for groups.
            return null;
        }

        @Override
        public boolean hasChildren()
        {
            return true;
        }
    }

    public abstract class BaseNode<T> implements CheckableNode
    {
        /**
         * Static, so one container is shared by every node of every type.
         */
        protected static io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
        protected T value;
        /**
         * For a group, the number of its children currently checked; for an item it stays zero.
         */
        protected int count = 0;
        /**
         * Held weakly, so the node does not keep its listener alive and the caller must hold a
         * strong reference or notifications stop. It starts empty, so get returns null until a
         * listener is set.
         */
        WeakReference<OnCheckChangedListener> listener = new WeakReference<>(null);
        private boolean isChecked = false;

        @Override
        public int getChildCount()
        {
            return this.count;
        }

        @Override
        public void setCheckedFromParent(boolean isChecked, CheckableNode whoChecked)
        {
            CheckableNodeUtils.propagateCheckedState(this, isChecked, whoChecked);
        }

        @Override
        public void updateCheckedFromChild(boolean isChecked, CheckableNode whoChecked)
        {
            CheckableNodeUtils.onChildCheckedChanged(this, isChecked, whoChecked);
        }

        @Override
        public void notifyCheckedChanged(boolean isChecked)
        {
            CheckableNodeUtils.notifyListener(this, isChecked);
        }

        @Override
        public void incrementCount()
        {
            CheckableNodeUtils.incrementChildCount(this);
        }

        @Override
        public void setChildCount(int childCount)
        {
            this.count = childCount;
        }

        @Override
        public boolean isChecked()
        {
            return this.isChecked;
        }

        public boolean addChild(CheckableNode child)
        {
            return CheckableNodeUtils.addChild(this, child);
        }

        /**
         * Entry point for a user toggle; unlike setCheckedFromParent it does not notify this
         * node's own listener.
         */
        public void applyChecked(boolean isChecked)
        {
            CheckableNodeUtils.applyCheckedState(this, isChecked);
        }

        public T getValue()
        {
            return value;
        }

        @Override
        public CheckableNode.OnCheckChangedListener getListener()
        {
            return listener.get();
        }

        public void setListener(OnCheckChangedListener listener)
        {
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void setChecked(boolean isChecked)
        {
            // Plain setter with no propagation; use applyChecked or the propagation methods to
            // update related nodes.
            this.isChecked = isChecked;
        }
    }
}
