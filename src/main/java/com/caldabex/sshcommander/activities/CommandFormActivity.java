/*
 * Builds a form that creates a new SSH command or edits the one whose id is in editId, and stores
 * it with its icon, colors, launch check and category links through the database helper.
 * loadCommand reads the command and its linked categories, then populateFields adds one
 * CommandLineView per stored line and colors the icon swatches. validateAndSave joins the edited
 * lines, copies the form into command and calls saveToDatabase, which writes the command, adds and
 * prunes category links and closes the form. Picker dialogs report back through the listener
 * methods, which update the icon view, the swatches and selectedCategories.
 */
package com.caldabex.sshcommander.activities;

import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.SshCommanderActivity;
import com.caldabex.sshcommander.base.ThemeColor;
import com.caldabex.sshcommander.database.objects.OrganizerCategoryCommand;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.fragments.ColorPickerDialogWithArgs;
import com.caldabex.sshcommander.fragments.IconPickerGridFragment;
import com.caldabex.sshcommander.d.SshTextUtils;
import com.caldabex.sshcommander.d.f.CategoryDialogs;
import com.caldabex.sshcommander.d.f.OnCategoriesSelectedListener;
import com.caldabex.sshcommander.d.f.OnCategoryAddedListener;
import com.caldabex.sshcommander.d.g.OnValueSetListener;
import com.caldabex.sshcommander.d.h.OnStringSelectedListener;
import com.caldabex.sshcommander.utils.views.CommandLineView;
import com.caldabex.sshcommander.utils.views.CommandLineView_;
import com.caldabex.sshcommander.utils.views.SshIconView;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ssh command form actiivty, to create or edit a command
 */
public class CommandFormActivity extends SshCommanderActivity implements OnValueSetListener, OnStringSelectedListener, OnCategoryAddedListener, OnCategoriesSelectedListener, CommandLineView.CommandLineListener {

    //-1 when a new command is created
    public int editId = -1;

    /**
     * Field bindings below stay null until CommandFormActivity_.onViewChanged(finder) runs, which happens
     * before initForm.
     */
    EditText labelEdit;

    /**
     * Parent layout of the command line rows; addCommandLine and onSubmit change it together with
     * commandLineViews, so both list the same views in the same order.
     */
    LinearLayout commandContainer;

    SwitchCompat needToCheckSwitch;

    TextView categoriesLabel;

    /**
     * Holds the chosen icon and both colors; validateAndSave reads all three from it, while the
     * two swatches below only mirror its colors.
     */
    SshIconView iconView;

    /**
     * Round swatches set up by configureIconView; clicking one opens the color picker for the
     * background or the icon color.
     */
    RoundedImageView iconBackgroundView;

    RoundedImageView iconColorView;

    /**
     * Every category offered by the picker, refreshed by loadCategories.
     */
    private List<SshCommandCategory> allCategories;
    /**
     * The command's current category links; it stays null if the link query fails, and both
     * updateCategoryText and saveToDatabase then treat it as no selection.
     */
    private List<SshCommandCategory> selectedCategories;

    /**
     * The entity the form edits; loadCommand never leaves it null, because a missing id or a query
     * failure falls back to a new SshCommand.
     */
    private SshCommand command;
    /**
     * Number of commands in the table when the form loaded, used as the position of a new command
     * and as the order of each saved category link; with 7 stored commands a new one gets order 7.
     */
    private int order = 0;
    /**
     * Integer.MAX_VALUE until loadCategories first runs, then the size of allCategories; it is
     * passed to the add-category dialog.
     */
    private int categoryCount = Integer.MAX_VALUE;
    private List<CommandLineView> commandLineViews = new ArrayList<CommandLineView>();

    //region UI Helpers
    private void updateCategoryText() {
        // A null and an empty selection both show the placeholder prompt.
        if (selectedCategories == null || selectedCategories.isEmpty())
            categoriesLabel.setText(R.string.lbl_select_categories);
        else {
            StringBuilder builder = new StringBuilder();
            for (SshCommandCategory category : selectedCategories) {
                builder.append(category.getLabel());
                builder.append("\n");
            }
            // trim drops the newline the loop adds after the last label, so "Work" and "Home" give
            // "Work\nHome".
            categoriesLabel.setText(builder.toString().trim());
        }
    }

    /**
     * Makes a swatch an oval, center-cropped image; mutateBackground(true) makes RoundedImageView
     * round the background too, so the color fills only the oval. Red stays only until
     * populateFields sets the real color.
     */
    private void configureIconView(RoundedImageView iconView) {
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.mutateBackground(true);
        iconView.setBackgroundColor(Color.RED);//Defaults to red
        iconView.setOval(true);
    }
    //endregion

    //region UI Actions
    private void addCommandLine(String command, boolean removable) {
        // Adds the view to both the layout and commandLineViews and sets its text only when
        // non-empty. Only removable rows get this activity as listener, so only they can reach
        // onSubmit; the first row from populateFields gets none and cannot be removed.
        CommandLineView view = CommandLineView_.create(this);
        commandContainer.addView(view);
        commandLineViews.add(view);
        if (!TextUtils.isEmpty(command)) view.setCommandText(command);
        if (removable) view.setCommandLineListener(CommandFormActivity.this);
    }

    void addCategory() {
        // Passes the current category count and this activity, whose onCategoryAdded reloads the
        // list once a category is created.
        CategoryDialogs.showAddCategoryDialog(this, categoryCount, this);
    }

    void addEmptyCommandLine() {
        // Rows the user adds are always removable.
        addCommandLine(null, true);
    }

    void showBackgroundColorPicker() {
        // The BACKGROUND_COLOR type comes back in onValueSet and routes the picked color to the
        // icon background.
        ColorPickerDialogWithArgs.ColorPickerDialogBuilder colorBuilder = ColorPickerDialogWithArgs.newBuilder();
        colorBuilder.withColorType(ThemeColor.BACKGROUND_COLOR);
        ColorPickerDialogWithArgs picker = (ColorPickerDialogWithArgs) colorBuilder.build();
        picker.show(getSupportFragmentManager(), "ColorPicker");
    }

    void closeForm() {
        finish();
    }

    void showDeleteDialog() {
        // Confirming deletes the stored row only when editing; for a new command it just closes
        // the form. The delete runs inside the dialog callback, not through the background
        // executor used for saving.
        new MaterialDialog.Builder(this).content(getString(R.string.lbl_delete_command)).positiveText(R.string.msg_delete_command)
                .negativeText(R.string.btn_delete)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (editId != -1) {
                            command.delete(databaseHelper);
                        }
                        finish();//Close
                    }
                })
                .theme(getDialogTheme())
                .show();
    }

    void showIconPicker() {
        // The chosen icon key comes back through onStringSelected.
        IconPickerGridFragment fragment = (IconPickerGridFragment) IconPickerGridFragment.builder().build();
        fragment.show(getSupportFragmentManager(), "IconPicker");
    }

    void showIconColorPicker() {
        ColorPickerDialogWithArgs.ColorPickerDialogBuilder colorBuilder = ColorPickerDialogWithArgs.newBuilder();
        colorBuilder.withColorType(ThemeColor.ICON_COLOR);
        ColorPickerDialogWithArgs picker = (ColorPickerDialogWithArgs) colorBuilder.build();
        picker.show(getSupportFragmentManager(), "ColorPicker");
    }

    void validateAndSave() {
        boolean incomplete = false;
        String label = labelEdit.getText().toString();
        StringBuilder fullCommand = new StringBuilder();
        boolean first = true;
        // Joins the trimmed lines with the "@fcnl@" marker, so "ls" and " pwd " become
        // "ls@fcnl@pwd"; a blank label or a blank or null line stops the loop and marks the form
        // incomplete.
        for (CommandLineView lineView : commandLineViews) {
            if (!first) fullCommand.append("@fcnl@");

            String cmd = lineView.getCommand();
            if (cmd != null)
                cmd = cmd.trim();

            if (TextUtils.isEmpty(label.trim()) || TextUtils.isEmpty(cmd)) {
                incomplete = true;
                break;
            }

            fullCommand.append(cmd);
            first = false;
        }

        // The label is checked again here because an empty list of rows never enters the loop; a
        // labeled form with no rows then saves empty command text.
        if (TextUtils.isEmpty(label.trim()) || incomplete) {
            showLongToast(getString(R.string.msg_complete_all_fields));
        } else {
            //Save
            command.setLabel(label);
            command.setCommand(fullCommand.toString());
            // Only a new command gets an order; an edited one keeps its position.
            if (editId == -1)
                command.setOrder(order);

            command.setCommandIcon(iconView.getCurrentIconicsRef());
            command.setCommandIconBackgroundColor(iconView.getIconBackgroundColor());
            command.setCommandIconColor(iconView.getIconColor());
            command.setNeedToChekBeforeLaunch(needToCheckSwitch.isChecked());

            // The chosen colors become the defaults that populateFields applies to the next new
            // command.
            settings.edit().previousColorIcon().put(iconView.getIconColor()).apply();
            settings.edit().previousColorBackground().put(iconView.getIconBackgroundColor()).apply();

            //Finally
            saveToDatabase();
        }
    }

    void selectCategories() {
        // The picker gets both lists; its result arrives in onCategoriesSelected.
        CategoryDialogs.showCategoryPicker(this, allCategories, selectedCategories, this);
    }
    //endregion

    //region ORM Actions
    void loadCommand() {
        try {
            if (editId != -1) {
                // queryForId gives null when no row has this id, which the check after the try
                // block handles.
                command = (SshCommand) databaseHelper.getSshCommandDao().queryForId(editId);
            } else {
                command = new SshCommand();
                command.setNeedToChekBeforeLaunch(false);

            }
            // Counted for both new and edited commands, but used as the command order only for new
            // ones; saveToDatabase also gives it to every link it writes.
            order = (int) databaseHelper.getSshCommandDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            command = new SshCommand();
        }
        // An edit id whose command no longer exists opens an empty form.
        if (command == null) command = new SshCommand();

        try {
            QueryBuilder<OrganizerCategoryCommand, Integer> organizerQB =
                    getDatabaseHelper().getOrganizerCategoryCommandDao().queryBuilder();

            // Links are matched on the edit id, so a new form (-1) finds none here; if the query
            // fails, selectedCategories keeps its previous value, which is null on first load.
            organizerQB.where().eq("command_id", editId);

            QueryBuilder<SshCommandCategory, Integer> categoryQB =
                    getDatabaseHelper().getSshCommandCategoryDao().queryBuilder();
            // Joining categories with the filtered link rows returns only the categories linked to
            // this command.
            selectedCategories = categoryQB.join(organizerQB).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }


        // loadCategories runs before populateFields so the form is filled after command,
        // selectedCategories and allCategories are all set.
        loadCategories();
        populateFields();
    }

    void loadCategories() {
        allCategories = CategoryDialogs.loadCategories(this, false);
        categoryCount = allCategories.size();
    }

    void saveToDatabase() {
        // The command is saved first so the link rows written next refer to a stored command.
        command.save(databaseHelper);
        if (selectedCategories != null) {
            for (SshCommandCategory category : selectedCategories) {
                // Each selected category gets a link row with the current order, including
                // categories that were already linked.
                new OrganizerCategoryCommand(category, command, order).save(getDatabaseHelper());
            }
        }
        if (editId != -1) {//Remove old associations
            try {
                DeleteBuilder<OrganizerCategoryCommand, Integer> deleteBuilder = getDatabaseHelper().getOrganizerCategoryCommandDao().deleteBuilder();
                // Deletes this command's links whose category is no longer selected, keeping the
                // rows just written; with no selection every link of the command is deleted.
                if (selectedCategories != null && !selectedCategories.isEmpty())
                    deleteBuilder.where().eq("command_id", command)
                            .and().notIn("category_id", selectedCategories);
                else
                    deleteBuilder.where().eq("command_id", command);

                deleteBuilder.delete();
            } catch (Exception ex) {
                // A failure here is only printed and the form still closes.
                ex.printStackTrace();
            }
        }
        // The subclass posts closeForm to the UI thread, because this method runs on a background
        // thread.
        closeForm();
    }
    //endregion

    //region UI Initialization
    void initForm() {
        // initForm runs from onViewChanged, after every view field is bound.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // loadCommand only queues the background load, so the calls below run before it ends, and
        // that load calls loadCategories again.
        loadCommand();//Async
        loadCategories();
        configureIconView(iconBackgroundView);
        configureIconView(iconColorView);
    }

    void populateFields() {
        // The title is only set when getSupportActionBar() returns non-null.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(editId == -1 ?
                    getString(R.string.lbl_create_command) : command.getLabel());

        labelEdit.setText(command.getLabel());
        // Each stored line becomes one row; only the first row is added without a remove listener.
        String[] commands = SshTextUtils.splitLines(command.getCommand());
        boolean first = true;
        for (String cmd : commands) {
            addCommandLine(cmd, !first);
            first = false;
        }
        needToCheckSwitch.setChecked(command.isNeedToChekBeforeLaunch());
        // An edited command shows its stored icon and colors; a new one starts from resetIcon.
        if (editId != -1)
            iconView.setIconAndBackground(command.getCommandIcon(),
                    command.getCommandIconColor(),
                    command.getCommandIconBackgroundColor());
        else iconView.resetIcon();

        //Manage previous colors
        if (editId == -1 && settings.previousColorBackground().get() != -1 &&
                settings.previousColorIcon().get() != -1) {
            // Reached only for a new command when neither saved color is -1, which marks an unset
            // color; both the swatches and iconView then start from the colors saved by the last
            // successful save.
            iconBackgroundView.setBackgroundColor(settings.previousColorBackground().get());
            iconColorView.setBackgroundColor(settings.previousColorIcon().get());
            iconView.setBackgroundColor(settings.previousColorBackground().get());
            iconView.setIconColor(settings.previousColorIcon().get());
        } else {
            // Otherwise the swatches copy whatever colors iconView now holds.
            iconBackgroundView.setBackgroundColor(iconView.getIconBackgroundColor());
            iconColorView.setBackgroundColor(iconView.getIconColor());
        }

        updateCategoryText();
    }
    //endregion

    //region Custom listeners
    @Override
    public void onValueSet(ThemeColor themeColor, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; "#FF0000"
        // gives 0xFFFF0000. ICON_COLOR changes the icon's color, any other type the background,
        // and the matching swatch takes the same color.
        int colorInt = Color.parseColor(color);
        ImageView target;
        if (themeColor == ThemeColor.ICON_COLOR) {
            iconView.setIconColor(colorInt);
            target = iconColorView;
        } else {
            iconView.setBackgroundColor(colorInt);
            target = iconBackgroundView;
        }
        target.setBackgroundColor(colorInt);
    }

    @Override
    public void onSubmit(CommandLineView view) {
        // Removing the view from both the layout and the list keeps them in step; a null view is
        // ignored.
        if (view != null) {
            commandContainer.removeView(view);
            commandLineViews.remove(view);
        }
    }

    @Override
    public void onStringSelected(String iconKey) {
        // A null key leaves the current icon unchanged.
        if (iconKey != null)
            iconView.setIcon(iconKey);
    }

    @Override
    public void onCategoriesSelected(List<SshCommandCategory> categories) {
        // The new selection is only kept in memory until validateAndSave stores it.
        selectedCategories = categories;
        updateCategoryText();
    }
    //endregion

    //region Activity Methods
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // The delete item is shown only when editing a stored command.
            if (editId != -1) {
                menu.findItem(R.id.menu_delete).setVisible(true);
            } else {
                menu.findItem(R.id.menu_delete).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCategoryAdded() {
        // Reloading lets the picker and categoryCount include the category just added.
        loadCategories();
    }

    @Override
    public String getScreenTitle() {
        return "CommandFormActivity";
    }

    //endregion
}
