/*
 * Called after the rename dialog has saved a category's new label.
 */
package com.caldabex.sshcommander.d.f;

public interface OnCategoryRenamedListener {
    void onCategoryRenamed();
}
