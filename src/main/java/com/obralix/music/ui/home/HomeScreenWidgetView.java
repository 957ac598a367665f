/*
 * A view that invites the user to pin a home-screen widget of a fixed AppWidgetSize, shown either
 * inline on the home screen or inside a dialog. onCreate registers with EventBus and inflates and
 * binds the layout, and asDialog switches which of two content containers is visible. Add clicks
 * run the add callback and request the pin, while close clicks run the close callback. Setup
 * finishes, clearing the home-widget preference and running the done callback, when an ENABLED
 * change event arrives or when onResume finds the widget already added. detach unregisters,
 * unbinds and drops pending handler work.
 */
package com.obralix.music.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.event.ChangeEvent;
import app.lifecycle.LifecycleView;
import app.locale.AppContextProvider;
import app.util.SongUtils;
import app.widget.AppWidgetSize;

import ads.FirebaseEventTracker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.mp3.mp3player.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("NonConstantResourceId")
public class HomeScreenWidgetView extends LifecycleView {

    @BindView(R.id.layoutRoot)
    ViewGroup layoutRoot;
    /**
     * This is used in Home screen
     */
    @BindView(R.id.ctl_content_view_home)
    ViewGroup containerHome;

    /**
     * This is used in Dialog
     */
    @BindView(R.id.fl_content_dialog)
    ViewGroup containerDialog;

    @BindView(R.id.tvAddWidget)
    TextView tvAdd;

    private final AppWidgetSize widgetSize = AppWidgetSize.APP_WIDGET_SIZE_4x1_CLASSIC;
    private final Handler handler = new Handler();

    private Unbinder unbinder;
    /**
     * Chooses the dialog or the home container. It may be set before the layout exists, because
     * updateVisibility runs again after binding.
     */
    private boolean fromDialog = false;

    private Runnable onCloseListener;
    private Runnable onAddListener;
    private Runnable onDoneListener;

    public HomeScreenWidgetView(Context context) {
        super(context);
    }

    public static HomeScreenWidgetView create(Context context) {
        return new HomeScreenWidgetView(context);
    }

    /**
     * Does nothing until the layout is bound, so asDialog called before onCreate only records the
     * flag and setupView applies it.
     */
    private void updateVisibility() {
        if (containerDialog == null || containerHome == null) {
            return;
        }
        if (fromDialog) {
            containerDialog.setVisibility(View.VISIBLE);
            containerHome.setVisibility(View.GONE);
        } else {
            containerDialog.setVisibility(View.GONE);
            containerHome.setVisibility(View.VISIBLE);
        }
    }

    private void setupView() {
        // The locale is applied before inflating so the layout's strings come out in the app's
        // language.
        AppContextProvider.applyLocale(getContext());
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_widget, this, true);
        unbinder = ButterKnife.bind(this, rootView);

        updateVisibility();
    }

    /**
     * The add callback runs even without a host activity, but the pin request and the analytics
     * event both need that activity's fragment manager.
     */
    private void addWidget() {
        if (onAddListener != null) {
            onAddListener.run();
        }
        if (getBaseActivity() != null) {
            SongUtils.requestWidgetPin(getContext(), getBaseActivity().getSupportFragmentManager(), widgetSize);
            FirebaseEventTracker.logExtraValueEvent("widget_func", fromDialog ? "add_from_dialog" : "add_from_home");
        }
    }

    /**
     * Reached from both onResume and the ENABLED event, so it can run more than once.
     */
    private void finishSetup() {
        PreferenceHelper.setShowWidgetsTabHome(getContext(), false);
        if (onDoneListener != null) {
            onDoneListener.run();
        }
    }

    @Override
    public void detach() {
        super.detach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        onCloseListener = null;
    }

    public HomeScreenWidgetView setOnAddListener(Runnable onAddListener) {
        this.onAddListener = onAddListener;
        return this;
    }

    public HomeScreenWidgetView setOnCloseListener(Runnable onCloseListener) {
        this.onCloseListener = onCloseListener;
        return this;
    }

    public HomeScreenWidgetView setOnDoneListener(Runnable onDoneListener) {
        this.onDoneListener = onDoneListener;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the widget is already present on resume, setup finishes without waiting for the
        // change event.
        boolean added = SongUtils.isWidgetAdded(widgetSize);
        if (added) {
            finishSetup();
        }
    }

    @OnClick({R.id.tvAddWidget, R.id.btnAddWidget, R.id.imvWidgetFull})
    public void onButtonAddWidgetClicked() {
        addWidget();
    }

    @OnClick({R.id.btnClose, R.id.imvAdd})
    public void onButtonRemoveClicked() {
        if (onCloseListener != null) {
            onCloseListener.run();
        }
        FirebaseEventTracker.logExtraValueEvent("widget_func", fromDialog ? "close_from_dialog" : "close_from_home");
    }

    @Override
    public void onCreate() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupView();
    }

    @Subscribe
    public void onWidgetActiveStateEvent(ChangeEvent changeEvent) {
        if (changeEvent.getType() == ChangeEvent.ChangeType.ENABLED) {
            // Unregistering first means a later ENABLED event will not finish setup again.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            finishSetup();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // layoutRoot is bound only in onCreate, so this must be called after that.
        layoutRoot.setBackgroundColor(color);
    }

    /**
     * convert layout to dialog view.
     *
     * @return this
     */
    public HomeScreenWidgetView asDialog() {
        fromDialog = true;
        updateVisibility();
        return this;
    }

    public HomeScreenWidgetView setMargin(int margin) {
        return setMargins(margin, margin);
    }

    public HomeScreenWidgetView setMargins(int horizontal, int vertical) {
        // Both arguments are converted through SongUtils.getDimenPixelSize before use, so
        // setMargin(m) applies the same converted value on all four sides.
        int horizontalPx = SongUtils.getDimenPixelSize(getContext(), horizontal);
        int verticalPx = SongUtils.getDimenPixelSize(getContext(), vertical);
        // The cast assumes layoutRoot sits in a FrameLayout, and the margins are changed on its
        // existing params object.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutRoot.getLayoutParams();
        params.setMargins(horizontalPx, verticalPx, horizontalPx, verticalPx);
        return this;
    }
}
