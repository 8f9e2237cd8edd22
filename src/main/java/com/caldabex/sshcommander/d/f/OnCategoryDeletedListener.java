/*
 * Called with the category that the delete dialog has just removed from the database.
 */
package com.caldabex.sshcommander.d.f;

import com.caldabex.sshcommander.database.objects.SshCommandCategory;

public interface OnCategoryDeletedListener {
    void onCategoryDeleted(SshCommandCategory category);
}
