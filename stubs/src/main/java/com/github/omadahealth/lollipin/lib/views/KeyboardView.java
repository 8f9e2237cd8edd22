// A small stand-in for lollipin (com.github.omadahealth:lollipin), which no registry serves; written
// from the app's calls. The PIN keyboard: keys 1-9, 0 and clear, built in code; each press is
// reported to the KeyboardButtonClickedListener.
package com.github.omadahealth.lollipin.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.omadahealth.lollipin.lib.enums.KeyboardButtonEnum;
import com.github.omadahealth.lollipin.lib.interfaces.KeyboardButtonClickedListener;

public class KeyboardView extends LinearLayout {
    private static final KeyboardButtonEnum[][] ROWS = {
            {KeyboardButtonEnum.BUTTON_1, KeyboardButtonEnum.BUTTON_2, KeyboardButtonEnum.BUTTON_3},
            {KeyboardButtonEnum.BUTTON_4, KeyboardButtonEnum.BUTTON_5, KeyboardButtonEnum.BUTTON_6},
            {KeyboardButtonEnum.BUTTON_7, KeyboardButtonEnum.BUTTON_8, KeyboardButtonEnum.BUTTON_9},
            {null, KeyboardButtonEnum.BUTTON_0, KeyboardButtonEnum.BUTTON_CLEAR}};

    private KeyboardButtonClickedListener keyboardButtonClickedListener;

    private final OnClickListener keyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (keyboardButtonClickedListener != null) {
                keyboardButtonClickedListener.onKeyboardClick((KeyboardButtonEnum) v.getTag());
                // This stub has no ripple animation, so onRippleAnimationEnd is reported right
                // after onKeyboardClick in the same click. Lollipin's keyboard reports it only
                // once the pressed key's ripple has finished.
                keyboardButtonClickedListener.onRippleAnimationEnd();
            }
        }
    };

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedValue background = new TypedValue();
        boolean hasBackground = context.getTheme()
                .resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        int keyHeight = Math.round(64 * getResources().getDisplayMetrics().density);
        for (KeyboardButtonEnum[] row : ROWS) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(HORIZONTAL);
            for (KeyboardButtonEnum key : row) {
                LayoutParams params = new LayoutParams(0, keyHeight, 1f);
                if (key == null) {
                    rowView.addView(new View(context), params);
                    continue;
                }
                TextView keyView = new TextView(context);
                boolean clear = key == KeyboardButtonEnum.BUTTON_CLEAR;
                keyView.setText(clear ? "\u232B" : String.valueOf(key.getButtonValue()));
                keyView.setContentDescription(clear ? "clear" : String.valueOf(key.getButtonValue()));
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                keyView.setGravity(Gravity.CENTER);
                if (hasBackground) {
                    keyView.setBackgroundResource(background.resourceId);
                }
                keyView.setTag(key);
                keyView.setOnClickListener(keyClickListener);
                rowView.addView(keyView, params);
            }
            addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setKeyboardButtonClickedListener(KeyboardButtonClickedListener listener) {
        keyboardButtonClickedListener = listener;
    }
}
