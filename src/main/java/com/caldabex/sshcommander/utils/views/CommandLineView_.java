/*
 * A concrete CommandLineView that builds its own content: it inflates view_command_line into
 * itself, finds the input and both buttons by id, attaches their click handlers and runs
 * initLayout. Each constructor registers the view with its private OnViewChangedNotifier.
 * onFinishInflate inflates once, then notifies that helper, which calls onViewChanged to do the
 * binding. create() is for construction from code: it calls onFinishInflate directly because no
 * XML inflater will.
 */
package com.caldabex.sshcommander.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.caldabex.sshcommander.R;
import com.mikepenz.iconics.view.IconicsImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommandLineView_ extends CommandLineView
    implements HasViews, OnViewChangedListener {


    private boolean inflated = false;

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();



    public CommandLineView_(Context context) {
        super(context);
        initInjection();
    }

    public CommandLineView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInjection();
    }

    public CommandLineView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInjection();
    }

    public static CommandLineView create(Context context) {
        CommandLineView_ instance_ = new CommandLineView_(context);

        instance_.onFinishInflate();

        return instance_;
    }

    /**
     * Swaps in this view's own notifier while registering, then restores the previous one. This
     * way the registration lands on injectionHelper and does not leak into whatever notifier was
     * current.
     */
    private void initInjection() {
        OnViewChangedNotifier injectionHelper0_ = injectionHelper;

        OnViewChangedNotifier oldHelper_ = OnViewChangedNotifier.replaceNotifier(injectionHelper0_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(oldHelper_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        commandInput = (EditText) finder.internalFindViewById(R.id.commandInput);
        insertButton = (IconicsImageView) finder.internalFindViewById(R.id.insertHistory);
        submitButton = (IconicsImageView) finder.internalFindViewById(R.id.submitCommand);
        // A layout without one of these buttons leaves that field null and attaches no click
        // handler for it.
        if (insertButton != null) {
            insertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    insertText();
                }
            });
        }
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fireSubmit();
                }
            });
        }
        // Runs last because it sets the layout params and hides submitButton, which must already
        // be found.
        initLayout();
    }

    @Override
    public void onFinishInflate() {
        // onFinishInflate can run both from create() and from the framework after XML inflation.
        // The flag keeps the layout from being inflated twice, which would add duplicate children.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_command_line, this);
            injectionHelper.notifyViewChanged(this);
        }
        super.onFinishInflate();

    }
}
