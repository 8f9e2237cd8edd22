/*
 * Receives the categories checked in the category picker, as a new list that may be empty.
 */
package com.caldabex.sshcommander.d.f;

import com.caldabex.sshcommander.database.objects.SshCommandCategory;

import java.util.List;

public interface OnCategoriesSelectedListener {
    void onCategoriesSelected(List<SshCommandCategory> selectedCategories);
}
