/*
 * Shows one command category as a swipeable row: setCategory fills the label and a count line from
 * the category, and the delete and rename actions open dialogs through CategoryDialogs with the
 * activity and adapter given by setActivityAndListener. A finished rename closes the swipe and
 * then tells the adapter. The view fields stay null until the subclass inflates its layout and
 * assigns them, so setCategory and the actions only work on an instance built that way.
 */
package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldabex.sshcommander.adapter.CategoryListAdapter;
import com.caldabex.sshcommander.base.SshCommanderActivity;
import com.caldabex.sshcommander.d.f.CategoryDialogs;
import com.caldabex.sshcommander.d.f.OnCategoryRenamedListener;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import java.text.MessageFormat;

/**
 * Swipeable category row. setActivityAndListener must be called before the delete or rename buttons
 * are used, since both hand these fields on.
 */
public class CategoryItemView extends FrameLayout {

    // Models
    private SshCommandCategory category;
    private SshCommanderActivity activity;
    private CategoryListAdapter listener;

    // Views
    TextView labelView;
    TextView commandCountView;
    View reorderView;
    View deleteButton;
    View renameButton;
    View closeButton;
    SwipeLayout swipeLayout;

    public CategoryItemView(Context context) {
        super(context);
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivityAndListener(SshCommanderActivity activity, CategoryListAdapter listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Animated close of the swiped-open row, used by the close button and after a rename.
     */
    void closeSwipe() {
        swipeLayout.close(true);
    }

    void onRowClick() {

    }

    /**
     * Does nothing until setCategory has run; the adapter goes to the dialog as its listener.
     */
    void deleteCategory() {
        if (category != null) {
            CategoryDialogs.showDeleteCategoryDialog(activity, category, listener);
        }
    }

    void renameCategory() {
        if (category != null) {
            // The callback closes the swipe before notifying the adapter, so the row is back at
            // rest when the list reacts.
            CategoryDialogs.showRenameCategoryDialog(activity, category, new OnCategoryRenamedListener() {
                @Override
                public void onCategoryRenamed() {
                    closeSwipe();
                    listener.onCategoryRenamed();
                }
            });
        }
    }

    public void setCategory(final SshCommandCategory category) {
        this.category = category;
        // category must not be null here, because its label is read at once, unlike the null
        // checks in the actions.
        labelView.setText(category.getLabel());
        // The resource string is used as a MessageFormat pattern, so any {0} in it receives the
        // count, grouped for the default locale: 1234 becomes 1,234 in an English locale.
        String totalCmd = getContext().getString(2131558474);
        commandCountView.setText(MessageFormat.format(totalCmd, category.getNumberOfCommands()));
    }

    public View getReorderView() {
        return reorderView;
    }
}
