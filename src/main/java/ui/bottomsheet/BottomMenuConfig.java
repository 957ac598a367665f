/*
 * Settings for a bottom sheet menu, assembled with the nested builder. The builder holds defaults:
 * cancelable and close button on, divider and dim off, all other fields null. build copies each
 * field into a new config through the builder's package-private static getters. After that, only
 * dataSource can change, and releaseDataSource clears it.
 */
package ui.bottomsheet;

import app.listitem.SectionItem;
import app.listitem.TextItem;

import com.blankj.utilcode.util.Utils;

import java.io.Serializable;
import java.util.List;

import callback.ActionCallback;

public class BottomMenuConfig implements Serializable {

    private final SectionItem dismissAction;
    private final SectionItem cancelAction;
    private final List<Object> items;
    private final SectionItem positiveAction;
    private final SectionItem negativeAction;
    /**
     * Not final, so releaseDataSource can drop the callback.
     */
    private ActionCallback<TextItem> dataSource;
    private final String title;
    private final boolean cancelable;
    private final boolean showDivider;
    private final boolean dimBackground;
    private final boolean showCloseButton;

    public BottomMenuConfig(BottomMenuConfigBuilder builder) {
        // items receives the builder's list reference with no copy, so changes made to that list
        // later show through here.
        this.items = BottomMenuConfigBuilder.getItems(builder);
        this.title = BottomMenuConfigBuilder.getTitle(builder);
        this.cancelable = BottomMenuConfigBuilder.isCancelable(builder);
        this.positiveAction = BottomMenuConfigBuilder.getPositiveAction(builder);
        this.negativeAction = BottomMenuConfigBuilder.getNegativeAction(builder);
        this.cancelAction = BottomMenuConfigBuilder.getCancelAction(builder);
        this.dismissAction = BottomMenuConfigBuilder.getDismissAction(builder);
        this.dataSource = BottomMenuConfigBuilder.getDataSource(builder);
        this.showCloseButton = BottomMenuConfigBuilder.isShowCloseButton(builder);
        this.showDivider = BottomMenuConfigBuilder.isShowDivider(builder);
        this.dimBackground = BottomMenuConfigBuilder.isDimBackground(builder);
    }

    /**
     * Drops the callback reference; every other field is final and stays as built.
     */
    public void releaseDataSource() {
        this.dataSource = null;
    }

    public SectionItem getDismissAction() {
        return dismissAction;
    }

    public SectionItem getCancelAction() {
        return cancelAction;
    }

    /**
     * Returns the stored list itself, or null when setItems was never called.
     */
    public List<Object> getItems() {
        return items;
    }

    public SectionItem getPositiveAction() {
        return positiveAction;
    }

    public SectionItem getNegativeAction() {
        return negativeAction;
    }

    /**
     * Null before setDataSource was called or after releaseDataSource.
     */
    public ActionCallback<TextItem> getDataSource() {
        return dataSource;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public boolean isDimBackground() {
        return dimBackground;
    }

    public static class BottomMenuConfigBuilder {
        private SectionItem dismissAction;
        private SectionItem cancelAction;
        private List<Object> items;
        private SectionItem positiveAction;
        private SectionItem negativeAction;
        private ActionCallback<TextItem> dataSource;
        private String title;
        /**
         * Used when the matching setter is not called: cancelable and showCloseButton default to
         * true, showDivider and dimBackground to false.
         */
        private boolean cancelable = true;
        private boolean showDivider = false;
        private boolean dimBackground = false;
        private boolean showCloseButton = true;

        /**
         * These static accessors are package-private, so the builder's fields can only be read
         * from this package, as the config constructor does.
         */
        static SectionItem getDismissAction(BottomMenuConfigBuilder builder) {
            return builder.dismissAction;
        }

        static SectionItem getCancelAction(BottomMenuConfigBuilder builder) {
            return builder.cancelAction;
        }

        static List<Object> getItems(BottomMenuConfigBuilder builder) {
            return builder.items;
        }

        static boolean isCancelable(BottomMenuConfigBuilder builder) {
            return builder.cancelable;
        }

        static boolean isShowCloseButton(BottomMenuConfigBuilder builder) {
            return builder.showCloseButton;
        }

        static boolean isShowDivider(BottomMenuConfigBuilder builder) {
            return builder.showDivider;
        }

        static boolean isDimBackground(BottomMenuConfigBuilder builder) {
            return builder.dimBackground;
        }

        static SectionItem getPositiveAction(BottomMenuConfigBuilder builder) {
            return builder.positiveAction;
        }

        static SectionItem getNegativeAction(BottomMenuConfigBuilder builder) {
            return builder.negativeAction;
        }

        static ActionCallback<TextItem> getDataSource(BottomMenuConfigBuilder builder) {
            return builder.dataSource;
        }

        static String getTitle(BottomMenuConfigBuilder builder) {
            return builder.title;
        }

        /**
         * Each call makes a new config from the builder's current values; the builder stays
         * usable, and configs built from it share the same items list.
         */
        public BottomMenuConfig build() {
            return new BottomMenuConfig(this);
        }

        public BottomMenuConfigBuilder setDismissAction(SectionItem dismissAction) {
            this.dismissAction = dismissAction;
            return this;
        }

        public BottomMenuConfigBuilder setCancelAction(SectionItem cancelAction) {
            this.cancelAction = cancelAction;
            return this;
        }

        public BottomMenuConfigBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        public BottomMenuConfigBuilder setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;

            return this;
        }

        public BottomMenuConfigBuilder setDimBackground(boolean dimBackground) {
            this.dimBackground = dimBackground;

            return this;
        }

        public BottomMenuConfigBuilder setItems(List<?> items) {
            // The cast changes only the static type; the same list object is stored.
            this.items = (List<Object>) items;

            return this;
        }

        public BottomMenuConfigBuilder setPositiveAction(SectionItem positiveAction) {
            this.positiveAction = positiveAction;

            return this;
        }

        public BottomMenuConfigBuilder setNegativeAction(SectionItem negativeAction) {
            this.negativeAction = negativeAction;

            return this;
        }

        public BottomMenuConfigBuilder setDataSource(ActionCallback<TextItem> dataSource) {
            this.dataSource = dataSource;

            return this;
        }

        public BottomMenuConfigBuilder setTitleRes(int titleRes) {
            // Resolves the string resource at once through the application context from
            // Utils.getApp(), so the title is fixed here; an unknown id throws
            // Resources.NotFoundException.
            this.title = Utils.getApp().getString(titleRes);

            return this;
        }

        public BottomMenuConfigBuilder setTitle(String title) {
            // Shares the title field with setTitleRes; whichever is called last wins.
            this.title = title;

            return this;
        }
    }
}
