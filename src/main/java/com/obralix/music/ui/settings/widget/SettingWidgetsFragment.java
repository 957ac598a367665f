/*
 * Settings screen that lists the widget sizes in a two-column grid and, when one is chosen, hands
 * it to SongUtils.requestWidgetPin together with the context and the child fragment manager.
 * ButterKnife binds the views in onCreateView, onViewCreated wires them, and onDestroyView unbinds
 * them, so setupViews depends on that order. onResume shows a native ad in the bottom container
 * only when both FeatureGate and the remote ads config allow it. The toolbar's navigation button
 * routes to the hosting activity's back handling.
 */
package com.obralix.music.ui.settings.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ads.RemoteAdsConfig;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.base.BaseFragment;

import adsmanager.AdManager;

import app.util.FeatureGate;
import app.util.SongUtils;

import app.widget.AppWidgetSize;

public class SettingWidgetsFragment extends BaseFragment implements SettingWidgetsAdapter.OnWidgetClickListener {
    private Context context;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAd;
    private View fragmentView;
    private Unbinder unbinder;
    private AppWidgetManager appWidgetManager;

    private void setupViews() {
        toolbar.setNavigationOnClickListener(this::onToolbarBackClicked);
        appWidgetManager = AppWidgetManager.getInstance(getContext());
        // The fragment itself is the click listener, so a tile tap arrives in onWidgetSelected.
        SettingWidgetsAdapter adapter = new SettingWidgetsAdapter(getContext(), this);
        // Two columns, vertical: entries 0 and 1 fill the first row, entries 2 and 3 the second,
        // and so on.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void onToolbarBackClicked(View v) {
        getBaseActivity().onBackPressed();
    }

    /**
     * The arguments bundle is empty; the screen reads no input from it.
     */
    public static SettingWidgetsFragment newInstance() {
        SettingWidgetsFragment fragment = new SettingWidgetsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onWidgetSelected(AppWidgetSize appWidgetSize) {
        SongUtils.requestWidgetPin(getContext(), getChildFragmentManager(), appWidgetSize);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field at create time, once the fragment is attached to its host.
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_setting_widgets, container, false);
        // Binding must happen before onViewCreated runs setupViews, because the toolbar and
        // recycler fields are null until then.
        unbinder = ButterKnife.bind(this, fragmentView);
        getBaseActivity().updateTheme(fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that was destroyed without ever being bound.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the ad is requested each time the screen comes back to the
        // front.
        if (FeatureGate.isFeatureAvailable(getContext()) && RemoteAdsConfig.getSharedInstance().isUnusedFeatureEnabled())
            AdManager.getInstance().showNativeAd(frBottomNativeAd);
    }
}
