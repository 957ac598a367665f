/*
 * Holds the settings for one dialog, filled through the nested Builder: a title, a cancelable
 * flag, action items, a cancel action and an optional custom view. Title and cancelable are final,
 * while the other references can be dropped by release(), which DialogManager.release() calls. The
 * custom view reference is also dropped on its own when that view detaches from its window.
 */
package dialog;

import android.view.View;

import com.blankj.utilcode.util.Utils;

import java.io.Serializable;

public class DialogConfig implements Serializable {

    private final String title;
    private final boolean cancelable;
    private DialogItem[] actions;
    private DialogItem cancelAction;
    private View customView;
    public DialogConfig(Builder builder) {
        this.title = builder.title;
        this.actions = builder.actions;
        this.customView = builder.customView;
        // The listener ignores attach events. On detach it removes itself and clears customView,
        // so the config stops pointing at a view that has left its window.
        if (builder.customView != null)
            builder.customView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) { }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (v != null) v.removeOnAttachStateChangeListener(this);
                    DialogConfig.this.customView = null;
                }
            });
        this.cancelAction = builder.cancelAction;
        this.cancelable = builder.cancelable;
    }

    /**
     * Only references are dropped; title and cancelable stay readable. After this, getCustomView,
     * getCancelAction and getActions return null.
     */
    public void release() {
        customView = null;
        cancelAction = null;
        actions = null;
    }

    public DialogItem getCancelAction() {
        return cancelAction;
    }

    public View getCustomView() {
        return customView;
    }

    public DialogItem[] getActions() {
        return actions;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public static class Builder {
        private String title;
        private DialogItem cancelAction;
        private DialogItem[] actions;
        /**
         * Dialogs are cancelable unless cancelable(false) is called.
         */
        private boolean cancelable = true;
        private View customView;

        /**
         * Keeps the varargs array itself, with no copy. A call with no arguments stores an empty
         * array, not null.
         */
        public Builder actions(DialogItem... actions) {
            this.actions = actions;
            return this;
        }

        public DialogConfig build() {
            return new DialogConfig(this);
        }

        public Builder customView(View view) {
            this.customView = view;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Resolves the string at once from the application returned by Utils.getApp(), so the
         * title is fixed when this is called.
         */
        public Builder titleRes(int res) {
            this.title = Utils.getApp().getString(res);
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }
    }
}
