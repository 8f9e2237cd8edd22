/*
 * Receives a string value together with the ThemeColor it was set for.
 */
package com.caldabex.sshcommander.d.g;

import com.caldabex.sshcommander.base.ThemeColor;

public interface OnValueSetListener {
    void onValueSet(ThemeColor themeColor, String value);
}
