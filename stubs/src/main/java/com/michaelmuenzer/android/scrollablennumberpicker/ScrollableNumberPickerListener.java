// A small stand-in for ScrollableNumberPicker (com.michaelmuenzer.android:scrollablennumberpicker),
// which no registry serves; written from the app's calls.
package com.michaelmuenzer.android.scrollablennumberpicker;

public interface ScrollableNumberPickerListener {

    /** The user changed the number with the - or + key. */
    void onNumberPicked(int value);
}
