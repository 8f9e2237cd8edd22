// A small stand-in for lollipin (com.github.omadahealth:lollipin), which no registry serves; written
// from the app's calls. Hears the keys of a KeyboardView.
package com.github.omadahealth.lollipin.lib.interfaces;

import com.github.omadahealth.lollipin.lib.enums.KeyboardButtonEnum;

public interface KeyboardButtonClickedListener {

    /** A key was pressed: a digit (0-9) or the clear key. */
    void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum);

    /** The press is over; called right after {@link #onKeyboardClick}. */
    void onRippleAnimationEnd();
}
