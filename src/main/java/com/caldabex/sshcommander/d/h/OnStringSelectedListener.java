/*
 * Callback that receives one selected string value.
 */
package com.caldabex.sshcommander.d.h;

public interface OnStringSelectedListener {
    void onStringSelected(String value);
}
