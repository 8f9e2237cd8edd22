// A small stand-in for ScrollableNumberPicker (com.michaelmuenzer.android:scrollablennumberpicker),
// which no registry serves; written from the app's calls. Shows a number between a - and a + key;
// each key press moves it by one within 1..100 and tells the listener.
package com.michaelmuenzer.android.scrollablennumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScrollableNumberPicker extends LinearLayout {
    /**
     * The range is fixed at 1..100 in this stub, and the attrs given to the constructor are never
     * read. The library takes its minimum, maximum and step from its XML attributes.
     */
    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 100;

    private final TextView valueView;
    private int value = MIN_VALUE;
    private ScrollableNumberPickerListener listener;

    public ScrollableNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(createKey(context, "-", "decrease", -1));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        valueView.setMinEms(2);
        addView(valueView);
        addView(createKey(context, "+", "increase", 1));
        setValue(value);
    }

    private TextView createKey(Context context, String text, String description, final int step) {
        TextView key = new TextView(context);
        key.setText(text);
        key.setContentDescription(description);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        key.setGravity(Gravity.CENTER);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        key.setPadding(padding, padding / 2, padding, padding / 2);
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = value;
                setValue(value + step);
                if (value != previous && listener != null) {
                    listener.onNumberPicked(value);
                }
            }
        });
        return key;
    }

    /** Shows value, kept within the picker's range. */
    public void setValue(int value) {
        this.value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
        valueView.setText(String.valueOf(this.value));
    }

    public int getValue() {
        return value;
    }

    public void setListener(ScrollableNumberPickerListener listener) {
        this.listener = listener;
    }
}
