package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


/**
 * View holder that inflates its item layout into the given parent
 * and keeps the root view of the inflated item.
 */
public abstract class BaseViewHolder<T> extends app.base.BaseViewHolder {

    /**
     * Inflates the item layout for this holder.
     *
     * @param layoutId Layout id used to render the view for this holder.
     * @param parent The parent where the view will be inflated
     */
    public BaseViewHolder(int layoutId, ViewGroup parent) {
        // attachToRoot is false: the parent supplies only layout params, and RecyclerView attaches
        // the view itself.
        super(LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false));
    }

    protected View rootView;

    {
        // Runs after super(), so itemView is set. While the view is detached, getRootView returns
        // the item view itself.
        rootView = itemView.getRootView();
    }

}
