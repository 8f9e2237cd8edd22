/*
 * Builds the category dialogs around the SshCommandCategory table: add, rename, delete and
 * multi-select. Each dialog saves or deletes through the activity's database helper, then calls an
 * optional listener so the caller can refresh. loadCategories supplies the sorted list that
 * showCategoryPicker shows. Every dialog uses the activity's dialog theme.
 */
package com.caldabex.sshcommander.d.f;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.SshCommanderActivity;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.j256.ormlite.stmt.PreparedQuery;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CategoryDialogs {

    /**
     * Returns the categories sorted ascending by their "order" column. If any query throws
     * SQLException, it returns null instead, so callers must handle null. showCategoryPicker does
     * this by returning early.
     */
    public static List<SshCommandCategory> loadCategories(SshCommanderActivity sshCommanderActivity, boolean loadCounts){
        try {
            PreparedQuery<SshCommandCategory> categoriesQuery =
                    sshCommanderActivity.getDatabaseHelper().getSshCommandCategoryDao().queryBuilder().orderBy("order", true).prepare();
            List<SshCommandCategory> categories = sshCommanderActivity.getDatabaseHelper().getSshCommandCategoryDao().query(categoriesQuery);
            if(loadCounts){
                for (SshCommandCategory category : categories) {
                    // Issues one query per category and counts the rows whose category_id matches,
                    // by loading them and taking the list size.
                    int count =
                            sshCommanderActivity.getDatabaseHelper().getOrganizerCategoryCommandDao().queryForEq("category_id", category).size();
                    category.setNumberOfCommands(count);
                }
            }

            return categories;
        } catch (SQLException e) {

        }

        return null;
    }

    /**
     * The caller supplies the new category's order value. The listener fires only after the
     * category has been saved.
     */
    public static void showAddCategoryDialog(final SshCommanderActivity sshCommanderActivity, final int order, final OnCategoryAddedListener onCategoryAddedListener){
        View dialogView = LayoutInflater.from(sshCommanderActivity).inflate(R.layout.dialog_rename_class, null);
        final MaterialEditText editText = (MaterialEditText) dialogView.findViewById(R.id.et);

        new MaterialDialog.Builder(sshCommanderActivity)
                .title(R.string.add_category)
                .customView(dialogView, true)
                .positiveText(sshCommanderActivity.getString(R.string.submit))
                .negativeText(sshCommanderActivity.getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Input is trimmed, so blank or whitespace-only text saves nothing.
                        // Because of autoDismiss(false), the dialog then stays open.
                        if(!TextUtils.isEmpty(editText.getText().toString().trim())){
                            SshCommandCategory sshCommandCategory = new SshCommandCategory(editText.getText().toString().trim(), order);
                            sshCommandCategory.save(sshCommanderActivity.getDatabaseHelper());
                            if(onCategoryAddedListener != null)
                                onCategoryAddedListener.onCategoryAdded();

                            // Hides the soft keyboard before dismissing, so it does not linger
                            // over the activity.
                            InputMethodManager imm = (InputMethodManager)sshCommanderActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            dialog.dismiss();
                        }
                    }
                }).autoDismiss(false).theme(sshCommanderActivity.getDialogTheme()).show();
    }

    /**
     * Asks for confirmation before deleting. Only the positive button has a handler. The listener
     * receives the deleted category.
     */
    public static void showDeleteCategoryDialog(final SshCommanderActivity sshCommanderActivity, final SshCommandCategory category, final OnCategoryDeletedListener onCategoryDeletedListener){
        new MaterialDialog.Builder(sshCommanderActivity)
                .content(sshCommanderActivity.getString(R.string.delete_category_are_you_sure_you_want_to_delete, category.getLabel()))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        category.delete(sshCommanderActivity.getDatabaseHelper());
                        if(onCategoryDeletedListener != null)
                            onCategoryDeletedListener.onCategoryDeleted(category);
                    }
                })
                .theme(sshCommanderActivity.getDialogTheme())
                .show();
    }

    public static void showRenameCategoryDialog(final SshCommanderActivity sshCommanderActivity, final SshCommandCategory category, final OnCategoryRenamedListener onCategoryRenamedListener){
        View dialogView = LayoutInflater.from(sshCommanderActivity).inflate(R.layout.dialog_rename_class, null);
        final MaterialEditText editText = (MaterialEditText) dialogView.findViewById(R.id.et);
        editText.setText(category.getLabel());
        // Puts the cursor after the current label, so typing extends it rather than inserting at
        // the start.
        editText.setSelection(editText.getText().length());

        new MaterialDialog.Builder(sshCommanderActivity)
                .title(R.string.add_category)
                .customView(dialogView, true)
                .positiveText(sshCommanderActivity.getString(R.string.rename))
                .negativeText(sshCommanderActivity.getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Updates the label on the same object and saves it, so callers holding
                        // this category see the new label.
                        if(!TextUtils.isEmpty(editText.getText().toString().trim())){
                            category.setLabel(editText.getText().toString().trim());
                            category.save(sshCommanderActivity.getDatabaseHelper());
                            if(onCategoryRenamedListener != null)
                                onCategoryRenamedListener.onCategoryRenamed();

                            InputMethodManager imm = (InputMethodManager)sshCommanderActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            dialog.dismiss();
                        }
                    }
                }).autoDismiss(true).theme(sshCommanderActivity.getDialogTheme()).show();
    }

    /**
     * Lists the labels in the same order as categories, so a checked index maps straight back to
     * its category. If categories is null, no dialog is shown.
     */
    public static void showCategoryPicker(final SshCommanderActivity sshCommanderActivity, final List<SshCommandCategory> categories, final List<SshCommandCategory> selectedCategories, final OnCategoriesSelectedListener onCategoriesSelectedListener){
        if(categories == null)
            return;

        String[] categoriesLabels = new String[categories.size()];

        int index = 0;
        for (SshCommandCategory categorie : categories) {
            categoriesLabels[index++] = categorie.getLabel();
        }

        // If selectedCategories is null, nothing is pre-checked. Otherwise indexOf finds each one
        // by equality, and a category missing from the list maps to -1.
        Integer[] selectedIndexes = null;
        if(selectedCategories != null){
            selectedIndexes = new Integer[selectedCategories.size()];
            index = 0;
            for(SshCommandCategory category : selectedCategories)
                selectedIndexes[index++] = categories.indexOf(category);
        }

        new MaterialDialog.Builder(sshCommanderActivity)
                .title(R.string.select_categories_)
                .items(categoriesLabels)
                .itemsCallbackMultiChoice(selectedIndexes, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Builds a new list from the checked indexes, so the list can be empty
                        // when nothing is checked.
                        List<SshCommandCategory> selectedCategories = new ArrayList<SshCommandCategory>();
                        if(which != null){
                            for(int index : which)
                                selectedCategories.add(categories.get(index));
                        }

                        if(onCategoriesSelectedListener != null)
                            onCategoriesSelectedListener.onCategoriesSelected(selectedCategories);

                        return true;
                    }
                }).theme(sshCommanderActivity.getDialogTheme()).positiveText(R.string.ok).negativeText(R.string.clear).show();
    }
}
