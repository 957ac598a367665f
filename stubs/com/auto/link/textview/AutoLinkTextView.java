// Stand-in for the AutoLinkTextView widget library, written from its callers in this app.
package com.auto.link.textview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that marks each match of its custom regex in the text: the match takes the custom
 * mode colour (underlined once enableUnderline() is called) and, with a click listener set, a tap
 * on it is reported. Modes and regex are set first; setText marks the text it is given.
 */
public class AutoLinkTextView extends TextView {

    private Set<AutoLinkMode> modes = EnumSet.noneOf(AutoLinkMode.class);
    private String customRegex;
    private int customRegexMinLength = 1;
    private int customModeColor;
    private boolean underline;
    private AutoLinkOnClickListener onClickListener;

    public AutoLinkTextView(Context context) {
        this(context, null);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ColorStateList linkColors = getLinkTextColors();
        customModeColor = linkColors != null ? linkColors.getDefaultColor() : Color.BLUE;
    }

    public void setAutoLinkModes(AutoLinkMode... autoLinkModes) {
        modes.clear();
        modes.addAll(Arrays.asList(autoLinkModes));
    }

    public void setCustomRegex(String regex) {
        customRegex = regex;
    }

    /** Stops marking: text set from now on shows plain. */
    public void clearCustomRegex() {
        customRegex = null;
    }

    /** Matches shorter than this many characters stay unmarked. */
    public void setCustomRegexMinLength(int minLength) {
        customRegexMinLength = minLength;
    }

    public void setCustomModeColor(int color) {
        customModeColor = color;
    }

    public void enableUnderline() {
        underline = true;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        onClickListener = listener;
        // Taps reach the marked parts only through a movement method.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's constructor sets the text before the fields here exist.
        if (modes == null || TextUtils.isEmpty(text) || !modes.contains(AutoLinkMode.MODE_CUSTOM)
                || TextUtils.isEmpty(customRegex)) {
            super.setText(text, type);
            return;
        }
        SpannableString marked = new SpannableString(text);
        for (MatchSpan old : marked.getSpans(0, marked.length(), MatchSpan.class)) {
            marked.removeSpan(old);
        }
        Matcher matcher = Pattern.compile(customRegex).matcher(text);
        while (matcher.find()) {
            if (matcher.end() - matcher.start() >= Math.max(1, customRegexMinLength)) {
                marked.setSpan(new MatchSpan(matcher.group()), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(marked, type);
    }

    private class MatchSpan extends ClickableSpan {

        private final String matchedText;

        MatchSpan(String matchedText) {
            this.matchedText = matchedText;
        }

        @Override
        public void onClick(View widget) {
            if (onClickListener != null) {
                onClickListener.onAutoLinkTextClick(AutoLinkMode.MODE_CUSTOM, matchedText);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(customModeColor);
            paint.setUnderlineText(underline);
        }
    }
}
