/*
 * Binds CommandFormActivity to its layout, menu and intent extras, and runs its loading and saving
 * on a background executor while posting view work to the UI thread. onCreate sets up settings,
 * the event bus, the icon cache, editId and the database before the parent's onCreate, then sets
 * the content view, which leads through onViewChanged to the bound fields, the click listeners and
 * initForm. The overridden loadCommand and saveToDatabase wrap the parent's code in background
 * tasks, and closeForm, populateFields and showLongToast post the parent's code to the UI thread.
 * IntentBuilder starts the form from an activity, a fragment or any other context.
 */
package com.caldabex.sshcommander.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.d.h.SharedIconCache;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires this form to its layout, menu and intent extras, and routes its load, save and UI calls
 * through the AndroidAnnotations API helpers.
 */
public final class CommandFormActivity_ extends CommandFormActivity
        implements HasViews, OnViewChangedListener {
    /**
     * Notifier owned by this instance; the listener that initialize registers is added to it
     * because it is installed as the current notifier at that moment.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    /**
     * Builds the intent for starting the form from a context; the fragment overload below lets a
     * result go back to the fragment.
     */
    public static IntentBuilder create(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder create(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int ressourceId) {
        // The found view is cast to whatever type the caller expects.
        return (T) findViewById(ressourceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current one so the registration inside
        // initialize adds this activity to viewHelper, then restores the previous notifier once
        // the parent's onCreate has run.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // initialize runs before super.onCreate, so settings, eventBus, editId and the database
        // are set before the parent's onCreate.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Every setContentView overload calls viewHelper.notifyViewChanged(this). onViewChanged(finder) then binds the fields
        // and calls initForm.
        setContentView(2131296284);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is then adjusted by onPrepareOptionsMenu, which shows the delete item
        // only when editing.
        getMenuInflater().inflate(2131361792, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One menu id saves the form and the other opens the delete dialog; any other item goes to
        // the parent.
        switch (item.getItemId()) {
            case 2131165448: {
                validateAndSave();
                return true;
            }
            case 2131165445: {
                showDeleteDialog();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so the lookups in onViewChanged find
        // the new views.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras lets editId follow a new intent; nothing reloads the form here.
        super.setIntent(newIntent);
        injectExtras();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // Without the extra, editId stays -1 and the form creates a new command.
        if (extras != null && extras.containsKey("extra_edit_id")) {
            editId = extras.getInt("extra_edit_id");
        }
    }

    private void initialize(final Bundle savedInstanceState) {
        // settings is set here because populateFields and validateAndSave read saved colors from
        // it.
        settings = new AppSettings(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        eventBus = AppEventBus.getInstance(this);
        SharedIconCache.getInstance(this);
        injectExtras();
        initDatabase();
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Each field is looked up in the content view; a view that is not found leaves its field
        // null and gets no click listener below.
        toolbar = (android.support.v7.widget.Toolbar) finder.internalFindViewById(2131165408);
        labelEdit = (android.widget.EditText) finder.internalFindViewById(2131165384);
        commandContainer = (android.widget.LinearLayout) finder.internalFindViewById(2131165362);
        needToCheckSwitch = (android.support.v7.widget.SwitchCompat) finder.internalFindViewById(2131165401);
        categoriesLabel = (android.widget.TextView) finder.internalFindViewById(2131165357);
        iconView = (com.caldabex.sshcommander.utils.views.SshIconView) finder.internalFindViewById(2131165399);
        iconBackgroundView = (com.makeramen.roundedimageview.RoundedImageView) finder.internalFindViewById(2131165381);
        iconColorView = (com.makeramen.roundedimageview.RoundedImageView) finder.internalFindViewById(2131165382);
        View addLineView = finder.internalFindViewById(2131165352);
        View addCategoryView = finder.internalFindViewById(2131165220);
        View categoryWrapperView = finder.internalFindViewById(2131165244);
        if (iconView != null) {
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIconPicker();
                }
            });
        }
        if (addLineView != null) {
            addLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addEmptyCommandLine();
                }
            });
        }
        if (iconBackgroundView != null) {
            iconBackgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBackgroundColorPicker();
                }
            });
        }
        if (iconColorView != null) {
            iconColorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIconColorPicker();
                }
            });
        }
        if (addCategoryView != null) {
            addCategoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addCategory();
                }
            });
        }
        if (categoryWrapperView != null) {
            categoryWrapperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectCategories();
                }
            });
        }
        // initForm runs last, once every field and listener is in place.
        initForm();
    }

    @Override
    void closeForm() {
        // closeForm, populateFields and showLongToast touch views and are routed through
        // UiThreadExecutor.runTask. loadCommand and saveToDatabase, which call them, go through BackgroundExecutor.execute.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CommandFormActivity_.super.closeForm();
            }
        }, 0L);
    }

    @Override
    void saveToDatabase() {
        // Runs the parent's save on a background thread; any Throwable goes to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CommandFormActivity_.super.saveToDatabase();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void populateFields() {
        // Posts the parent's view updates to the UI thread, because loadCommand calls this from a
        // background task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CommandFormActivity_.super.populateFields();
            }
        }, 0L);
    }

    @Override
    public void showLongToast(final String msg) {
        // validateAndSave calls this, and posting it keeps the toast on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CommandFormActivity_.super.showLongToast(msg);
            }
        }, 0L);
    }

    @Override
    void loadCommand() {
        // Runs the parent's database reads on a background thread; its call to populateFields is
        // posted back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CommandFormActivity_.super.loadCommand();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
        /**
         * Null when the builder was made from a plain context.
         */
        private Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, CommandFormActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so the
            // result goes back to it.
            super(fragment.getActivity(), CommandFormActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the activity itself so its onActivityResult gets the result; an
            // Activity context goes through ActivityCompat with the last options; any other
            // context uses plain startActivity, and the request code is dropped.
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }
}
