/*
 * Shows a bottom sheet menu described by a BottomMenuConfig. show() stores the config in the
 * shared BottomSheetHolder, initData reads it back, and initViews uses it to lay out the title
 * bar, the text buttons and the item list. If no config is found, initViews dismisses the sheet.
 * Item clicks in the CommonBottomMenuAdapter go straight to the config's data source, while text
 * buttons pass on the adapter's picked items and ids. Destroying the fragment releases the holder,
 * so each config lasts for one dialog.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

import java.util.Collections;
import java.util.List;

import app.listitem.SectionItem;
import app.listitem.TextItem;

import bottomsheet.BaseBottomSheetFragment;

import dialog.DismissListener;

import ui.bottomsheet.BottomMenuConfig;
import ui.bottomsheet.BottomSheetHolder;

import callback.ActionCallback;

public class CommonBottomMenuDialog extends BaseBottomSheetFragment {
    @BindView(R.id.ll_title)
    ViewGroup llTitle;
    @BindView(R.id.tv_btd_title)
    TextView tvBtdTitle;
    @BindView(R.id.bt_btd_negative)
    TextView btBtdNegative;
    @BindView(R.id.bt_btd_positive)
    TextView btBtdPositive;
    @BindView(R.id.layout_buttons)
    ViewGroup layoutButtons;
    @BindView(R.id.view_button_spacing)
    View viewButtonSpacing;
    @BindView(R.id.bt_btd_share)
    AppCompatImageView btBtdShare;
    @BindView(R.id.bt_btd_info)
    AppCompatImageView btBtdInfo;
    @BindView(R.id.rv_btd_items)
    RecyclerView rvBtdItems;
    @BindView(R.id.ctl_content_view)
    ViewGroup contentView;

    /**
     * Read from BottomSheetHolder in initData. If it is null, initViews dismisses without binding
     * anything.
     */
    private BottomMenuConfig options;
    private CommonBottomMenuAdapter adapter;
    private DismissListener dismissListener;
    /**
     * A value of zero or more replaces the content view's bottom padding in initViews. -1 keeps
     * the layout's padding, and onDismiss resets the field to -1.
     */
    private int bottomPaddingOverride = -1;

    private void bindIconButton(SectionItem button, ImageView target) {
        // With no section, the icon keeps its layout visibility. A count of -1 keeps the layout's
        // image; any other count is used as a drawable id.
        if (button == null) return;

        target.setVisibility(View.VISIBLE);
        if (button.getCount() != -1) {
            target.setImageResource(button.getCount());
        }
        target.setOnClickListener(view -> onIconButtonClick(button, view));
    }

    private void bindButtons() {
        bindTextButton(options.getNegativeAction(), btBtdNegative);
        bindTextButton(options.getPositiveAction(), btBtdPositive);

        setPositiveEnabled(options.isShowCloseButton());
        // The spacer between the two text buttons is hidden when either button stays GONE.
        if (btBtdNegative.getVisibility() == View.GONE ||
                btBtdPositive.getVisibility() == View.GONE) {
            viewButtonSpacing.setVisibility(View.GONE);
        }
    }

    private void bindTitle() {
        if (options.getTitle() != null) {
            tvBtdTitle.setText(options.getTitle());
        }
        bindIconButton(options.getCancelAction(), btBtdShare);
        bindIconButton(options.getDismissAction(), btBtdInfo);

        if (options.isShowDivider()) {
            llTitle.setVisibility(View.GONE);
        }
    }

    private void bindItems() {
        List<Object> inputItems = options.getItems();
        // With no item list the adapter is never created, and text button clicks then pass null
        // items and ids.
        if (inputItems == null) return;

        // RV Content Adapter
        adapter = new CommonBottomMenuAdapter(inputItems);
        adapter.setListener(this::onItemSelected);

        rvBtdItems.setAdapter(adapter);
        rvBtdItems.setNestedScrollingEnabled(false);
    }

    private void bindTextButton(SectionItem button, TextView target) {
        if (button == null) return;

        layoutButtons.setVisibility(View.VISIBLE);
        target.setVisibility(View.VISIBLE);
        target.setText(button.getSectionId());

        // -1 means no tint, and any other rank is read as an ARGB colour. Opaque white equals -1,
        // so it cannot be requested.
        if (button.getRank() != -1) {
            target.setBackgroundTintList(ColorStateList.valueOf(button.getRank()));
        }
        target.setOnClickListener(view -> onTextButtonClick(button, view));
    }

    private void onIconButtonClick(SectionItem button, View view) {
        // Icon buttons run their loader with no items or ids and then dismiss the sheet. Text
        // button clicks do not dismiss here.
        button.getLoader().onAction(view, getDialog(), null, null);
        dismiss();
    }

    private void onItemSelected(int position, TextItem item) {
        ActionCallback<TextItem> action = options.getDataSource();
        if (action != null) {
            // The data source receives a one-element list holding the clicked item's position, and
            // the sheet stays open.
            action.onAction(null, getDialog(), item, Collections.singletonList(item.getPosition()));
        }
    }

    private void onTextButtonClick(SectionItem button, View view) {
        // Both lists come from the same adapter state, so ids.get(i) is the position of
        // items.get(i).
        List<Integer> ids = adapter != null ? adapter.getItemIds() : null;
        List<Object> items = adapter != null ? adapter.getItems() : null;

        button.getLoader().onAction(view, getDialog(), items, ids);
    }

    public static CommonBottomMenuDialog show(AppCompatActivity activity, BottomMenuConfig config) {
        // Returns null when the activity is null or a fragment is already registered under this
        // tag, so a second sheet is not stacked on the first.
        if (activity == null || activity.getSupportFragmentManager().findFragmentByTag("CommonBottomMenuDialog") != null) {
            return null;
        }

        // The config is passed through the shared holder rather than the arguments bundle. The
        // empty bundle only satisfies the null check in initData.
        BottomSheetHolder.getInstance().setConfig(config);
        CommonBottomMenuDialog dialog = new CommonBottomMenuDialog();
        dialog.setCancelable(config.isCancelable());
        dialog.setArguments(new Bundle());
        dialog.show(activity.getSupportFragmentManager(), "CommonBottomMenuDialog");
        return dialog;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setPositiveEnabled(boolean enable) {
        // The view fields are null before binding and after unbind, and calls made then are
        // ignored. A disabled button is drawn at half opacity.
        if (this.btBtdPositive != null) {
            this.btBtdPositive.setAlpha(enable ? 1.0f : 0.5f);
            this.btBtdPositive.setEnabled(enable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared config once this sheet is destroyed, so a later show() must supply its
        // own.
        BottomSheetHolder.getInstance().release();
        dismissListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        bottomPaddingOverride = -1;
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    protected void initViews(View view) {
        if (options == null) {
            DebugLog.loge("Options is null");
            dismiss();
            return;
        }

        if (contentView != null) {
            int contentViewStart = contentView.getPaddingLeft();
            int contentViewEnd = contentView.getPaddingRight();
            int contentViewTop = contentView.getPaddingTop();
            int contentViewBottom = contentView.getPaddingBottom();

            if (bottomPaddingOverride >= 0) {
                contentViewBottom = bottomPaddingOverride;
            }

            // Dim background mode keeps only the bottom padding and removes the list's top margin.
            // For example, padding 16, 8, 16, 24 becomes 0, 0, 0, 24.
            if (options.isDimBackground()) {
                // Remove margin for RecyclerView
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rvBtdItems.getLayoutParams();
                layoutParams.topMargin = 0;
                rvBtdItems.setLayoutParams(layoutParams);

                contentViewStart = contentViewEnd = contentViewTop = 0;
            }

            contentView.setPadding(contentViewStart, contentViewTop, contentViewEnd, contentViewBottom);
        }

        bindTitle();
        bindButtons();
        bindItems();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_bottom_common;
    }

    @Override
    protected int getPeekHeight() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() == null) {
            dismiss();
            return;
        }

        options = BottomSheetHolder.getInstance().getConfig();
    }
}
