/*
 * Rejects an edit to a time field when the resulting text is not a number of seconds from min to
 * max. Empty text and a lone dot pass, so the field can be cleared or a decimal begun.
 */
package com.obralix.music.ui.editor;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a time field take only a number of seconds between min and max (max given in ms).
 */
class TimeInputFilter implements InputFilter {
    private final double min;
    private final double maxSeconds;

    TimeInputFilter(double min, double maxMillis) {
        this.min = min;
        this.maxSeconds = maxMillis / 1000.0;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || result.equals(".")) {
            return null;
        }
        try {
            double value = Double.parseDouble(result);
            if (value >= min && value <= maxSeconds) {
                return null;
            }
        } catch (NumberFormatException ignored) {
        }
        // An empty string drops the edit. With max 30000 ms, typing 5 after 3 gives 35, which is
        // over 30, so the edit is dropped.
        return "";
    }
}
