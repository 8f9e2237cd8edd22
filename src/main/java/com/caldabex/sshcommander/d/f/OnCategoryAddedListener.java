/*
 * Called after the add dialog has saved a new category; it carries no data.
 */
package com.caldabex.sshcommander.d.f;

public interface OnCategoryAddedListener {
    void onCategoryAdded();
}
