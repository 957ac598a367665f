/*
 * Shows a vertical, non-overscrolling list of letters in which one row is drawn bold. Text size,
 * colour and padding come from the view's XML attributes. setAlphabet replaces the letter array
 * and rebuilds the adapter and layout manager. setLetterToBold marks one row as selected, scrolls
 * it to the top and rebinds every row. Each row is a TextView inflated from item_fisrt_letter, and
 * its font, size and colour are set each time it is bound.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adsconfig.StyleableAttrs;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.mp3.mp3player.R;

import java.util.Arrays;

public class Alphabetik extends RecyclerView {
    /**
     * setupList passes this array to the adapter when it builds it, so a later setAlphabet must
     * rebuild the list for the change to show.
     */
    private String[] alphabet = {"A", "B", "C"};
    private LinearLayoutManager linearLayoutManager;
    private LetterAdapter letterAdapter;
    private float textSize;
    private int letterPadding;

    /**
     * Because this field is static, a colour read by one instance affects rows bound by every
     * Alphabetik. A value of 0 means the layout's own text colour is kept.
     */
    private static int letterColor;

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Alphabetik);

        // Attributes are read by position within R.styleable.Alphabetik: index 0 is the text size,
        // 1 the colour and 2 the padding, which defaults to 15 px.
        letterPadding = a.getDimensionPixelSize(2, 15);
        // The size is read in pixels and stored in sp, because rows are later sized with
        // COMPLEX_UNIT_SP. For example, with a scaledDensity of 2, the default of 12 sp becomes 24
        // px and then converts back to 12 sp.
        textSize = pxToSp(context, a.getDimensionPixelSize(0, (int) spToPx(context, 12)));

        if (a.hasValue(1))
            letterColor = a.getResourceId(1, 0) != 0 ? resolveColor(a.getResourceId(1, 0)) : a.getColor(1, 0);

        // recycle releases the TypedArray, so it is called only after every value has been read.
        a.recycle();
    }

    private int resolveColor(int colorId) {
        return androidx.core.content.ContextCompat.getColor(
                getContext(), colorId
        );
    }

    public Alphabetik(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOverScrollMode(View.OVER_SCROLL_NEVER);

        readAttributes(context, attrs);
        // Each call creates a new adapter, so the selected index returns to its starting value of
        // 0.
        setupList();
    }

    private void setupList() {
        letterAdapter = new LetterAdapter(alphabet, getContext());
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        setHasFixedSize(true);
        setAdapter(letterAdapter);
        setLayoutManager(linearLayoutManager);
    }

    private float pxToSp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    private float spToPx(Context context, int sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public void setAlphabet(String[] alphabet) {
        this.alphabet = alphabet;
        setupList();
    }

    public void setLetterToBold(String letter) {
        // If the letter is not in the array, indexOf returns -1, and no row then matches the
        // selected index.
        int position = Arrays.asList(alphabet).indexOf(letter);

        // Any string made only of digits selects the last entry. For example, "7" with a four-item
        // array selects index 3, whether or not "7" itself is present.
        if (letter.matches("[0-9]+") /*digits*/) {
            position = alphabet.length - 1;
        }

        letterAdapter.setSelectedIndex(position);
        linearLayoutManager.scrollToPositionWithOffset(position, 0);
        // Every row is rebound so that the previously bold row returns to the normal font.
        getAdapter().notifyDataSetChanged();
    }

    class LetterAdapter extends RecyclerView.Adapter<LetterAdapter.LetterViewHolder> {
        private String[] letters;
        private LayoutInflater inflater;
        /**
         * Starts at 0, so the first letter is bold until setLetterToBold is called.
         */
        private int selectedIndex = 0;

        LetterAdapter(String[] data, Context context) {
            this.letters = data;
            this.inflater = LayoutInflater.from(context);
        }

        private LetterListener getListener() {
            return null;
        }

        class LetterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView letterView;

            public LetterViewHolder(View view) {
                super(view);
                letterView = (TextView) view.findViewById(R.id.tvLetter);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // No listener is ever attached, so a click has no effect
                getListener();
            }
        }

        @Override
        public LetterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_fisrt_letter, parent, false);
            return new LetterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LetterViewHolder holder, int position) {
            String letter = letters[position];
            holder.letterView.setText(letter);

            Typeface normalLetterFont = Typeface.defaultFromStyle(Typeface.NORMAL);
            Typeface boldLetterFont = Typeface.defaultFromStyle(Typeface.BOLD);

            holder.letterView.setTypeface((position == selectedIndex) ? boldLetterFont : normalLetterFont);

            holder.letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Alphabetik.this.textSize);

            if (Alphabetik.letterColor != 0)
                holder.letterView.setTextColor(Alphabetik.letterColor);
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        @Override
        public int getItemCount() {
            // A null array yields an empty list rather than failing.
            return letters != null ? letters.length : 0;
        }
    }

    public interface LetterListener {
    }
}
