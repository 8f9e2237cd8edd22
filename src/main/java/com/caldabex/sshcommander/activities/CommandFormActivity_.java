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

/**
 * Wires this form to its layout, menu and intent extras, and routes its load, save and UI calls
 * through the d.a.a helpers.
 */
public final class CommandFormActivity_ extends CommandFormActivity
        implements d.a.a.e.a_2, d.a.a.e.b_2 {
    private final d.a.a.e.c_2 viewHelper = new d.a.a.e.c_2();

    public static IntentBuilder create(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder create(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    @Override
    public <T extends View> T a(int ressourceId) {
        return (T) findViewById(ressourceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is swapped in around initialize and super.onCreate, then restored afterwards.
        d.a.a.e.c_2 previousHelper = d.a.a.e.c_2.a(viewHelper);
        // initialize runs before super.onCreate so settings, editId and the database are ready
        // first.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        d.a.a.e.c_2.a(previousHelper);
        // Every setContentView overload calls viewHelper.a(this). a(finder) then binds the fields
        // and calls initForm.
        setContentView(2131296284);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131361792, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These numeric ids must stay in step with the inflated menu.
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
        viewHelper.a((d.a.a.e.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.a((d.a.a.e.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.a((d.a.a.e.a_2) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are read again so editId follows a replaced intent.
        injectExtras();
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // Without the extra, editId stays -1 and the form opens in create mode.
        if (extras != null && extras.containsKey("extra_edit_id")) {
            editId = extras.getInt("extra_edit_id");
        }
    }

    private void initialize(final Bundle savedInstanceState) {
        settings = new AppSettings(this);
        d.a.a.e.c_2.a((d.a.a.e.b_2) this);
        eventBus = AppEventBus.getInstance(this);
        SharedIconCache.getInstance(this);
        injectExtras();
        initDatabase();
    }

    @Override
    public void a(d.a.a.e.a_2 finder) {
        toolbar = (android.support.v7.widget.Toolbar) finder.a(2131165408);
        labelEdit = (android.widget.EditText) finder.a(2131165384);
        commandContainer = (android.widget.LinearLayout) finder.a(2131165362);
        needToCheckSwitch = (android.support.v7.widget.SwitchCompat) finder.a(2131165401);
        categoriesLabel = (android.widget.TextView) finder.a(2131165357);
        iconView = (com.caldabex.sshcommander.utils.views.SshIconView) finder.a(2131165399);
        iconBackgroundView = (com.makeramen.roundedimageview.RoundedImageView) finder.a(2131165381);
        iconColorView = (com.makeramen.roundedimageview.RoundedImageView) finder.a(2131165382);
        View addLineView = finder.a(2131165352);
        View addCategoryView = finder.a(2131165220);
        View categoryWrapperView = finder.a(2131165244);
        // Each view is optional. A view absent from the layout gets no listener.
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
                    pickCategories();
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
        // initForm runs only after all fields are bound, because it uses toolbar and the icon
        // views.
        initForm();
    }

    @Override
    void closeForm() {
        // closeForm, populateFields and showLongToast touch views and are routed through
        // d.a.a.b_2.a. loadCommand and saveToDatabase, which call them, go through d.a.a.a_2.a.
        d.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                CommandFormActivity_.super.closeForm();
            }
        }, 0L);
    }

    @Override
    void saveToDatabase() {
        d.a.a.a_2.a(new d.a.a.a_2.b_2("", 0L, "") {
            @Override
            public void a() {
                try {
                    CommandFormActivity_.super.saveToDatabase();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught handler, so load or save
                    // errors are not silently lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void populateFields() {
        d.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                CommandFormActivity_.super.populateFields();
            }
        }, 0L);
    }

    @Override
    public void showLongToast(final String msg) {
        d.a.a.b_2.a("", new Runnable() {
            @Override
            public void run() {
                CommandFormActivity_.super.showLongToast(msg);
            }
        }, 0L);
    }

    @Override
    void loadCommand() {
        d.a.a.a_2.a(new d.a.a.a_2.b_2("", 0L, "") {
            @Override
            public void a() {
                try {
                    CommandFormActivity_.super.loadCommand();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for this form. Callers put "extra_edit_id" in it to edit an
     * existing command.
     */
    public static class IntentBuilder extends d.a.a.c.a_2<IntentBuilder> {
        private Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, CommandFormActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.c(), CommandFormActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public d.a.a.c.f a(int requestCode) {
            // A fragment launch comes first, then an Activity with a request code. Any other
            // context starts the activity with no request code.
            if (fragment_ != null) {
                fragment_.a(b, requestCode);
            } else if (a instanceof Activity) {
                android.support.v4.app.a_2.a((Activity) a, b, requestCode, c);
            } else {
                a.startActivity(b);
            }
            return new d.a.a.c.f(a);
        }
    }
}
