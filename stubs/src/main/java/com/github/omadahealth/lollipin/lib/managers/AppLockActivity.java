// A small stand-in for lollipin (com.github.omadahealth:lollipin), which no registry serves; written
// from the app's calls. The library's own lock screen base class: the app only reads its name (the
// app's lock screen is utils.security.AppLockCompatActivity).
package com.github.omadahealth.lollipin.lib.managers;

import com.github.omadahealth.lollipin.lib.PinCompatActivity;

/**
 * The body is empty here, unlike lollipin's AppLockActivity, which holds the whole PIN lock
 * screen.
 */
public abstract class AppLockActivity extends PinCompatActivity {
}
