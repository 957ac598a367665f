/*
 * Shows display settings: switches for hiding list dividers, remembering the open tab and opening
 * the player on click, plus a dialog for reordering tabs. Each switch writes its preference and
 * logs an analytics event only when the stored value changes. Tapping a row flips its switch, so
 * the same listener runs. onViewCreated loads stored values before attaching listeners, so loading
 * runs no handler. A divider change reaches the song list once, when the view is destroyed, by
 * comparison with the value read at load. Confirming the tab dialog saves the order and closes
 * this screen.
 */
package com.obralix.music.ui.settings.display;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.Event;
import app.event.EventType;
import app.locale.LocaleItem;
import app.songlist.DragAdapterWrapper;
import app.util.FeatureGate;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ads.FirebaseEventTracker;

import adsmanager.AdManager;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.settings.TabAdapter;

import java.util.List;

import dialog.DialogConfig;
import dialog.DialogItem;
import dialog.DialogUtils;

import org.greenrobot.eventbus.EventBus;

public class DisplaySettingFragment extends BaseFragment {

    /**
     * Bound by ButterKnife in onCreateView and set back to null by unbind, so these are usable
     * only between onCreateView and onDestroyView.
     */
    @BindView(R.id.toolbar)                        Toolbar       toolbar;
    @BindView(R.id.sw_hide_divider)                SwitchCompat  swHideDivLine;
    @BindView(R.id.sw_remember_position)           SwitchCompat  swRememberTab;
    @BindView(R.id.sw_open_player)                 SwitchCompat  swOpenPlayer;
    @BindView(R.id.fr_ad_top_container)            ViewGroup     frAdTopContainer;
    @BindView(R.id.fr_bottom_native_ads)           ViewGroup     frBottomNativeAd;

    private Unbinder unbinder;
    /**
     * Captured in onCreate, when the fragment is already attached; every preference read and write
     * in this class uses it.
     */
    private Context context;

    /**
     * Divider setting as read by loadSwitchStates; onDestroyView compares it with the stored value
     * to decide whether the song list must reload.
     */
    private boolean initialHideDivLine = false;

    /**
     * Posts the EventType constant itself rather than an Event wrapper as onDestroyView does, so
     * subscribers must accept that type.
     */
    private static void postMainTabChangeEvent() {
        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
    }

    /**
     * Reads the stored value first so that selecting the current state again neither rewrites the
     * preference nor logs a duplicate event; the other two switch handlers use the same guard.
     */
    private void onHideDividerChanged(boolean state) {
        if (state) {
            if (!PreferenceHelper.isHideDivLine(context)) {
                PreferenceHelper.setHideDivLine(context, true);
                FirebaseEventTracker.logExtraValueEvent("settings_function",
                        "st_display_hide_div_line_enable");
            }
        } else {
            if (PreferenceHelper.isHideDivLine(context)) {
                PreferenceHelper.setHideDivLine(context, false);
                FirebaseEventTracker.logExtraValueEvent("settings_function",
                        "st_display_hide_div_line_disable");
            }
        }

    }

    private void onOpenPlayerChanged(boolean state) {
        if (state) {
            if (!PreferenceHelper.isOpenPlayerWhenClick(context)) {
                PreferenceHelper.setOpenPlayerWhenClick(context, true);
                FirebaseEventTracker.logExtraValueEvent("settings_function",
                        "st_display_open_player_enable");
            }
        } else {
            if (PreferenceHelper.isOpenPlayerWhenClick(context)) {
                PreferenceHelper.setOpenPlayerWhenClick(context, false);
                FirebaseEventTracker.logExtraValueEvent("settings_function",
                        "st_display_open_player_disable");
            }
        }
    }

    /**
     * Enabling also seeds the stored tab position with MainActivity's current page, so the
     * remembered tab starts from where the user is; disabling resets it to 0. The seeding is
     * skipped when the host is not MainActivity.
     */
    private void onRememberTabChanged(boolean state) {
        if (state) {
            if (!PreferenceHelper.isRememberTabPosition(context)) {
                PreferenceHelper.setRememberTabPosition(context, true);
                FirebaseEventTracker.logExtraValueEvent("settings_function",
                        "st_display_remember_tab_enable");
                if (context instanceof MainActivity) {
                    int currentPage = ((MainActivity) context).getCurrentPage();
                    PreferenceHelper.setCurrentTabPosition(context, currentPage);
                }
            }
        } else {
            if (PreferenceHelper.isRememberTabPosition(context)) {
                PreferenceHelper.setRememberTabPosition(context, false);
                FirebaseEventTracker.logExtraValueEvent("settings_function",
                        "st_display_remember_tab_disable");
                PreferenceHelper.setCurrentTabPosition(context, 0);
            }
        }
    }

    private void setupListeners() {
        // Binding listeners
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        swHideDivLine.setOnCheckedChangeListener(this::onHideDividerToggled);
        swRememberTab.setOnCheckedChangeListener(this::onRememberTabToggled);
        swOpenPlayer.setOnCheckedChangeListener(this::onOpenPlayerToggled);
    }

    /**
     * Must run before setupListeners: setChecked fires a checked-change listener whenever the
     * state changes, and with listeners attached each load would route through the handlers.
     */
    private void loadSwitchStates() {
        initialHideDivLine = PreferenceHelper.isHideDivLine(context);
        boolean hideDivLine = initialHideDivLine;
        boolean rememberTabPosition = PreferenceHelper.isRememberTabPosition(context);
        boolean openPlayerWhenClick = PreferenceHelper.isOpenPlayerWhenClick(context);

        swHideDivLine.setChecked(hideDivLine);
        swRememberTab.setChecked(rememberTabPosition);
        swOpenPlayer.setChecked(openPlayerWhenClick);
    }

    private void onNavigationClicked(View v) {
        getBaseActivity().onBackPressed();
    }

    private void onHideDividerToggled(CompoundButton button, boolean isChecked) {
        onHideDividerChanged(isChecked);
    }

    private void onRememberTabToggled(CompoundButton button, boolean isChecked) {
        onRememberTabChanged(isChecked);
    }

    private void onOpenPlayerToggled(CompoundButton button, boolean isChecked) {
        onOpenPlayerChanged(isChecked);
    }

    /**
     * Runs when Confirm is tapped. The dialog closes, MainActivity gets the edited list if it is
     * the host, the order is saved, and this fragment is removed. MAIN_TAB_CHANGE is posted on the
     * main thread 100 ms after the removal call.
     */
    private void onTabsConfirmed(TabAdapter adapter, View dialogView, Dialog dialog) {
        dialog.dismiss();
        List<LocaleItem> tabList = adapter.getTabList();
        if (context instanceof MainActivity) {
            ((MainActivity) context).selectPageFromList(tabList);
        }
        PreferenceHelper.saveTabOrder(context, tabList);

        FragmentUtils.remove(this);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(DisplaySettingFragment::postMainTabChangeEvent, 100);
    }

    /**
     * Cancel closes the dialog without saving, leaving the stored order unchanged.
     */
    private static void dismissDialog(View v, Dialog d) {
        d.dismiss();
    }

    /**
     * Reset swaps the adapter's rows back to the list from getTabItems without dismissing the
     * dialog, so nothing is saved until Confirm.
     */
    private static void resetTabs(TabAdapter adapter, List<LocaleItem> tabList, View v, Dialog d) {
        adapter.replaceTabs(tabList);
    }

    private void showManageTabsDialog() {
        // Inflated without a parent because the view is placed into the dialog as its custom view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_manage_tabs, null);
        RecyclerView rvTabList = view.findViewById(R.id.rv_tab_list);
        // tabItems is kept only for Reset; tabList is the stored order the adapter shows, and
        // Confirm saves whatever adapter.getTabList returns.
        List<LocaleItem> tabItems = PreferenceHelper.getTabItems(context);
        List<LocaleItem> tabList = PreferenceHelper.getTabOrderItems(context);

        TabAdapter adapter = new TabAdapter(context, tabList);
        // The adapter is wrapped as the ItemTouchHelper callback, and the helper is handed back to
        // the adapter and attached to the list, so rows can be dragged to reorder.
        DragAdapterWrapper dragAdapter = new DragAdapterWrapper(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragAdapter);
        adapter.setItemTouchHelper(touchHelper);
        rvTabList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvTabList.setAdapter(adapter);
        touchHelper.attachToRecyclerView(rvTabList);
        adapter.notifyDataSetChanged();

        DialogConfig dialogConfig = new DialogConfig.Builder()
                .customView(view)
                .title(context.getString(R.string.sort_or_hide_tabs))
                .actions(
                        DialogItem.createAccent(context, R.string.confirm, (dialogView, dialog) -> onTabsConfirmed(adapter, dialogView, dialog)),
                        DialogItem.createSecondary(R.string.cancel, DisplaySettingFragment::dismissDialog),
                        DialogItem.createSecondary(R.string.reset, (dialogView, dialog) -> resetTabs(adapter, tabItems, dialogView, dialog))
                )
                .build();

        DialogUtils.newCommonDialog(getBaseActivity(), dialogConfig);
    }

    @OnClick({
            R.id.rl_hide_divider,
            R.id.rl_remember_position,
            R.id.rl_open_player,
            R.id.rl_sort_tab,
    })
    public void onClickedView(View v) {
        // Row taps only flip the switch; the switch's checked-change listener then saves and logs,
        // so a row tap and a switch tap take one path. The sort row instead opens the tab dialog
        // and logs its own event.
        switch (v.getId()) {
            case R.id.rl_hide_divider:
                swHideDivLine.setChecked(!swHideDivLine.isChecked());
                break;
            case R.id.rl_remember_position:
                swRememberTab.setChecked(!swRememberTab.isChecked());
                break;
            case R.id.rl_open_player:
                swOpenPlayer.setChecked(!swOpenPlayer.isChecked());
                break;
            case R.id.rl_sort_tab:
                showManageTabsDialog();
                FirebaseEventTracker.logExtraValueEvent("settings_function",
                        "st_display_sort_tab");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_display_setting, container, false);
        this.unbinder = ButterKnife.bind(this, v);
        getBaseActivity().updateTheme(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Only the start and end values are compared. Toggling from false to true and back to
        // false posts nothing, while a net change posts one SONG_LIST_CHANGED.
        if (initialHideDivLine != PreferenceHelper.isHideDivLine(context)) {
            // If the hide divider setting changed, post an event that the song list changed
            // so the song list will be reloaded
            EventBus.getDefault().post(new Event(EventType.SONG_LIST_CHANGED));
        }

        // The binding's unbind throws once its bindings are cleared, and it is skipped when no
        // view exists.
        if (this.unbinder != null && getView() != null) {
            this.unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the bottom native ad is requested again each time the screen
        // returns, but only when FeatureGate allows.
        if (FeatureGate.isFeatureAvailable(getContext())) {
            AdManager.getInstance().showBottomNativeAd(frBottomNativeAd);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSwitchStates();
        setupListeners();
        // Logged on each view creation, so coming back from the back stack logs the screen view
        // again.
        FirebaseEventTracker.logExtraValueEvent("app_screen_view", "setting_display");
    }
}
