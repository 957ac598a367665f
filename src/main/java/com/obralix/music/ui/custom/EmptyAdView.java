/*
 * Builds a vertical, centred placeholder for empty screens. It stacks a message TextView, a slot
 * for a caller-supplied view and an ad container that starts hidden. The message text, message
 * colour and a hide flag come from XML attributes. After the view is posted, its own layout params
 * are set once to match the parent's width. showAd shows the ad container through AdManager only
 * when FeatureGate allows it, and otherwise removes any ad.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

import adsmanager.AdManager;

import app.util.FeatureGate;

import adsconfig.StyleableAttrs;

public class EmptyAdView extends LinearLayout {
    private TextView messageView;
    private FrameLayout adContainer;
    private FrameLayout customViewContainer;
    private boolean hideMessage = false;
    private boolean sizeApplied = false;

    public EmptyAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With a null context, init returns before any child view exists. That is why the public
        // methods below check messageView and adContainer for null.
        if (context == null) return;

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyAdView);

        messageView = new TextView(getContext());
        adContainer = new FrameLayout(getContext());
        customViewContainer = new FrameLayout(getContext());

        // One 8 dp unit sets the message padding (double on the sides) and the custom slot's top
        // and bottom margins.
        int offset8dp = ConvertUtils.dp2px(8);

        messageView.setPadding(offset8dp * 2, offset8dp, offset8dp * 2, offset8dp);
        messageView.setGravity(Gravity.CENTER);
        messageView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        adContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = offset8dp;
        layoutParams.bottomMargin = offset8dp;
        customViewContainer.setLayoutParams(layoutParams);
        // The add order fixes the stacking: message first, then the custom view, then the ad.
        addView(messageView);
        addView(customViewContainer);
        addView(adContainer);
        adContainer.setVisibility(View.GONE);

        if (typedArray != null) {
            // Index 0 of R.styleable.EmptyAdView is the message, 1 its colour (black by default)
            // and 2 the hide flag.
            CharSequence message = typedArray.getText(0);

            // An empty or missing message falls back to R.string.msg_empty_data.
            if (TextUtils.isEmpty(message)) message = context.getString(R.string.msg_empty_data);

            messageView.setText(message);
            int textColor = typedArray.getColor(1, Color.BLACK);
            messageView.setTextColor(textColor);

            hideMessage = typedArray.getBoolean(2, false);

            typedArray.recycle();
        }

        if (hideMessage) messageView.setVisibility(View.GONE);

        // This is deferred with post because the layout params this view receives from its parent
        // are needed first.
        post(this::fillWidth);
    }

    private void fillWidth() {
        try {
            // sizeApplied makes the resize happen at most once per instance.
            if (sizeApplied) return;

            // If no parent has assigned layout params yet, the null dereference is caught and
            // logged, and sizeApplied stays false.
            ViewGroup.LayoutParams parentLps = getLayoutParams();
            parentLps.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parentLps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(parentLps);
            sizeApplied = true;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void removeAd() {
        if (adContainer != null) {
            // AdManager is asked to release the ad before the container's views are dropped and
            // the container is hidden.
            AdManager.getInstance().removeAdFrom(adContainer);
            adContainer.removeAllViews();
            adContainer.setVisibility(GONE);
        }
    }

    public void showAd() {
        if (adContainer != null && FeatureGate.isFeatureAvailable(getContext())) {
            adContainer.setVisibility(VISIBLE);
            AdManager.getInstance().showAdIn(adContainer);
        } else {
            removeAd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the container's views are cleared here; AdManager.removeAdFrom is not called.
        if (adContainer != null) adContainer.removeAllViews();
    }

    public void setCustomView(View view) {
        customViewContainer.removeAllViews();
        customViewContainer.addView(view);
    }

    public void setMessage(int msgId) {
        // Ids of 0 or below are ignored, leaving the current text unchanged.
        if (messageView != null && msgId > 0) messageView.setText(getContext().getString(msgId));
    }

    public void setMessage(String msg) {
        if (messageView != null && msg != null) messageView.setText(msg);
    }

    public void setTextColor(int color) {
        if (messageView != null) messageView.setTextColor(color);
    }
}
