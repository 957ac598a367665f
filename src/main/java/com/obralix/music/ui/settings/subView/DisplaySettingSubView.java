/*
 * Shows four display toggles and a tab-sorting row, and keeps each toggle in step with a stored
 * preference. onCreate inflates the layout, binds the views and loads check states from
 * PreferenceHelper, and only then attaches check-change listeners. Each listener calls a setter
 * that writes its preference and logs an analytics event only when the stored value actually
 * differs. Clicking a row flips that item's check state, while the sort row opens a dialog whose
 * confirm action saves the tab order and posts MAIN_TAB_CHANGE. While attached, the view is
 * registered with EventBus so it can re-read the recently-played video setting when
 * VIDEO_RECENTLY_CLOSE arrives.
 */
package com.obralix.music.ui.settings.subView;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.locale.LocaleItem;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivityBase;
import com.obralix.music.ui.settings.ItemSettingView;
import com.obralix.music.ui.settings.TabAdapter;
import com.utility.DebugLog;

import java.util.List;

import app.songlist.DragAdapterWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ads.FirebaseEventTracker;
import app.event.EventType;
import app.lifecycle.LifecycleView;

import dialog.DialogConfig;
import dialog.DialogItem;
import dialog.DialogUtils;

public class DisplaySettingSubView extends LifecycleView {
    @BindView(R.id.rl_open_player)
    ItemSettingView itemOpenPlayer;
    @BindView(R.id.rl_hide_divider)
    ItemSettingView itemHideDivLine;
    @BindView(R.id.rl_remember_position)
    ItemSettingView itemRememberTab;
    @BindView(R.id.rl_video_recently)
    ItemSettingView itemVideoRecently;

    /**
     * Set in onCreate from getBaseActivity; it stays null if onCreate returns early, and then no
     * views are bound either.
     */
    private Context context;
    /**
     * Returned by ButterKnife.bind and cleared on detach, so a second detach does not unbind
     * again.
     */
    private Unbinder unbinder;

    public DisplaySettingSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes the preference only when it differs from the stored value, so a repeated call with
     * the same flag logs no second event. The main screen's songListChanged flag is compared
     * against hideDivLineChecked, not the preference: starting from false, checking the item sets
     * both to true, and a later call with true again leaves the flag untouched.
     */
    private void setHideDivLine(boolean isHide) {
        if (isHide) {
            if (!PreferenceHelper.isHideDivLine(context)) {
                PreferenceHelper.setHideDivLine(context, true);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_display_hide_div_line_enable");
            }
        } else {
            if (PreferenceHelper.isHideDivLine(context)) {
                PreferenceHelper.setHideDivLine(context, false);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_display_hide_div_line_disable");
            }
        }

        // Flag the main screen that the song list changed
        if (context instanceof MainActivityBase && hideDivLineChecked != isHide) {
            hideDivLineChecked = isHide;
            ((MainActivityBase) context).songListChanged = true;
        }
    }

    /**
     * Uses the same compare-then-write pattern as setHideDivLine, with no effect on the main
     * screen.
     */
    private void setOpenPlayer(boolean yesNo) {
        if (yesNo) {
            if (!PreferenceHelper.isOpenPlayerWhenClick(context)) {
                PreferenceHelper.setOpenPlayerWhenClick(context, true);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_display_open_player_enable");
            }
        } else {
            if (PreferenceHelper.isOpenPlayerWhenClick(context)) {
                PreferenceHelper.setOpenPlayerWhenClick(context, false);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_display_open_player_disable");
            }
        }
    }

    /**
     * Enabling records the page currently shown in MainActivityBase as the remembered position.
     * Disabling resets the stored position to 0, so turning the option back on later picks up the
     * page that is current at that moment.
     */
    private void setRememberTab(boolean yesNo) {
        if (yesNo) {
            if (!PreferenceHelper.isRememberTabPosition(context)) {
                PreferenceHelper.setRememberTabPosition(context, true);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_display_remember_tab_enable");
                if (context instanceof MainActivityBase) {
                    // The page comes from the main screen only when the context implements
                    // MainActivityBase; otherwise no position is stored.
                    int currentTabPos = ((MainActivityBase) context).getCurrentPage();
                    PreferenceHelper.setCurrentTabPosition(context, currentTabPos);
                }
            }
        } else {
            if (PreferenceHelper.isRememberTabPosition(context)) {
                PreferenceHelper.setRememberTabPosition(context, false);
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_display_remember_tab_disable");
                PreferenceHelper.setCurrentTabPosition(context, 0);
            }
        }
    }

    /**
     * The preference is written only on change, but the event is posted on every call, including
     * when the value was already stored.
     */
    private void setVideoRecently(boolean yesNo) {
        if (yesNo) {
            if (!PreferenceHelper.isShowRecentlyTabVideo(context)) {
                PreferenceHelper.setShowRecentlyTabVideo(context, true);
            }
        } else {
            if (PreferenceHelper.isShowRecentlyTabVideo(context)) {
                PreferenceHelper.setShowRecentlyTabVideo(context, false);
            }
        }

        // Broadcast that the recently-played video setting changed
        EventBus.getDefault().post(EventType.VIDEO_RECENTLY_CHANGE);
    }

    /**
     * Last hide-divider state this view reported to the main screen; seeded from the preference in
     * initCheckStates.
     */
    private boolean hideDivLineChecked = false;

    /**
     * Each listener forwards the new check state to its setter, which persists it.
     */
    private void bindListeners() {
        itemHideDivLine.setOnCheckChangeListener((buttonView, isChecked) -> onHideDivLineChecked(buttonView, isChecked));
        itemRememberTab.setOnCheckChangeListener((buttonView, isChecked) -> onRememberTabChecked(buttonView, isChecked));
        itemOpenPlayer.setOnCheckChangeListener((buttonView, isChecked) -> onOpenPlayerChecked(buttonView, isChecked));
        itemVideoRecently.setOnCheckChangeListener((buttonView, isChecked) -> onVideoRecentlyChecked(buttonView, isChecked));
    }

    /**
     * Runs before bindListeners, so any callback these setChecked calls might raise reaches no
     * listener and cannot write preferences or log events at startup.
     */
    private void initCheckStates() {
        boolean isHideDivLine = PreferenceHelper.isHideDivLine(context);
        hideDivLineChecked = isHideDivLine;
        itemHideDivLine.setChecked(isHideDivLine);
        itemRememberTab.setChecked(PreferenceHelper.isRememberTabPosition(context));
        itemOpenPlayer.setChecked(PreferenceHelper.isOpenPlayerWhenClick(context));
        itemVideoRecently.setChecked(PreferenceHelper.isShowRecentlyTabVideo(context));
    }

    private void onHideDivLineChecked(CompoundButton buttonView, boolean isChecked) {
        setHideDivLine(isChecked);
    }

    private void onRememberTabChecked(CompoundButton buttonView, boolean isChecked) {
        setRememberTab(isChecked);
    }

    private void onOpenPlayerChecked(CompoundButton buttonView, boolean isChecked) {
        setOpenPlayer(isChecked);
    }

    private void onVideoRecentlyChecked(CompoundButton buttonView, boolean isChecked) {
        setVideoRecently(isChecked);
    }

    private static void notifyMainTabChange() {
        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
    }

    /**
     * Clicking a toggle row only flips its item's check state; the preference is written by the
     * check-change listener from bindListeners. The sort row has no toggle and opens the tab
     * dialog instead.
     */
    @OnClick({R.id.rl_open_player, R.id.rl_hide_divider, R.id.rl_remember_position, R.id.rl_sort_tab, R.id.rl_video_recently})
    public void onClickedView(View view) {
        switch (view.getId()) {
            case R.id.rl_open_player:
                itemOpenPlayer.setChecked(!itemOpenPlayer.isChecked());
                break;

            case R.id.rl_hide_divider:
                itemHideDivLine.setChecked(!itemHideDivLine.isChecked());
                break;

            case R.id.rl_remember_position:
                itemRememberTab.setChecked(!itemRememberTab.isChecked());
                break;

            case R.id.rl_video_recently:
                itemVideoRecently.setChecked(!itemVideoRecently.isChecked());
                break;

            case R.id.rl_sort_tab:
                showManageTabsDialog();
                FirebaseEventTracker.logExtraValueEvent("settings_function", "st_display_sort_tab");
                break;
            default:
                break;
        }
    }

    /**
     * Confirm action of the tab dialog: it dismisses the dialog, hands the adapter's current,
     * possibly reordered, list to the main screen, then persists that list.
     */
    private void saveTabOrder(TabAdapter tabAdapter, View view, Dialog dialog) {
        dialog.dismiss();

        List<LocaleItem> tabsList = tabAdapter.getTabs();
        if (context instanceof MainActivityBase) {
            ((MainActivityBase) context).selectPageFromList(tabsList);
        }
        PreferenceHelper.saveTabOrder(context, tabsList);

        // The tab-change event is queued on the main looper 100 ms later instead of posted
        // directly, so it is delivered after the work already running on the main thread,
        // including the dismissal above.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> notifyMainTabChange(), 100);
    }

    private static void dismissDialog(View view, Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * Puts the list it is given (getTabItems in showManageTabsDialog) back into the adapter
     * without closing the dialog or saving; the user still has to confirm.
     */
    private static void resetTabs(TabAdapter tabAdapter, List originalList, View view, Dialog dialog) {
        tabAdapter.replaceTabs(originalList);
    }

    /**
     * The adapter starts from the saved order, while the unsorted tab list is kept aside for the
     * reset action. Dragging is wired by giving the ItemTouchHelper the wrapped adapter as its
     * callback and giving the adapter a reference to the helper. Cancel only dismisses, and
     * because the adapter is local to this call, any reordering is discarded.
     */
    private void showManageTabsDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_manage_tabs, null);
        RecyclerView rvTabs = dialogView.findViewById(R.id.rv_tab_list);

        List tabsList = PreferenceHelper.getTabItems(context);
        List<LocaleItem> savedOrderList = PreferenceHelper.getTabOrderItems(context);

        final TabAdapter tabAdapter = new TabAdapter(context, savedOrderList);
        final DragAdapterWrapper adapterWrapper = new DragAdapterWrapper(tabAdapter);
        final ItemTouchHelper dragTouchHelper = new ItemTouchHelper(adapterWrapper);
        tabAdapter.setItemTouchHelper(dragTouchHelper);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rvTabs.setLayoutManager(layoutManager);
        rvTabs.setAdapter(tabAdapter);
        dragTouchHelper.attachToRecyclerView(rvTabs);

        tabAdapter.notifyDataSetChanged();

        DialogConfig dialogConfig = new DialogConfig.Builder()
                .customView(dialogView)
                .title(context.getString(R.string.sort_or_hide_tabs))
                .actions(
                        DialogItem.createAccent(context, R.string.confirm, (view, dialog) -> saveTabOrder(tabAdapter, view, dialog)),
                        DialogItem.createSecondary(R.string.cancel, DisplaySettingSubView::dismissDialog),
                        DialogItem.createSecondary(R.string.reset, (view, dialog) -> resetTabs(tabAdapter, tabsList, view, dialog))
                )
                .build();

        DialogUtils.newCommonDialog(getBaseActivity(), dialogConfig);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if the same subscriber registers twice, and a view can be attached more
        // than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreate() {
        // Without a base activity nothing is inflated or bound, so the bound fields stay null.
        context = getBaseActivity();
        if (context == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.subview_display_setting, this);
        unbinder = ButterKnife.bind(this, rootView);

        initCheckStates();
        bindListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        // unbind throws IllegalStateException if the bindings were already cleared; the exception
        // is caught and logged so a repeated detach does not throw.
        try {
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (IllegalStateException e) {
            DebugLog.loge(e.getLocalizedMessage());
        }
        super.onDetachedFromWindow();
    }

    /**
     * Resyncs only the recently-played video item with its stored preference; every other event
     * type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventType eventType) {
        if (eventType == EventType.VIDEO_RECENTLY_CLOSE) {
            itemVideoRecently.setChecked(PreferenceHelper.isShowRecentlyTabVideo(context));
        }
    }
}
