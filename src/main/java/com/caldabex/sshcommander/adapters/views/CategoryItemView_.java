/*
 * Builds a CategoryItemView from a layout resource and wires its children through the
 * AndroidAnnotations view API. The constructor registers this view on its own notifier. buildView
 * then calls onFinishInflate, which inflates the layout once and fires the notifier, so
 * onViewChanged can look up each child by id, store it in the parent's fields and attach the click
 * handlers. A view constructed in code never gets onFinishInflate from the framework, so rows must
 * come from buildView or their fields stay null.
 */
package com.caldabex.sshcommander.adapters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.caldabex.sshcommander.R;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryItemView_ extends CategoryItemView
    implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so that inflation and injection run at most once, even if the
     * callback runs again.
     */
    private boolean initialized = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public CategoryItemView_(Context context) {
        super(context);
        initInjections();
    }

    public CategoryItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInjections();
    }

    public CategoryItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInjections();
    }


    public static CategoryItemView buildView(Context context) {
        CategoryItemView_ categoryItemView_ = new CategoryItemView_(context);
        categoryItemView_.onFinishInflate();
        return categoryItemView_;
    }

    private void initInjections() {
        // Makes injector the current notifier only for the registration, so this listener lands on
        // this view's own notifier; the previous one is then restored.
        OnViewChangedNotifier temp = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(temp);
    }


    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong view type for an id fails with ClassCastException where the
        // caller assigns it.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        labelView = (TextView) finder.internalFindViewById(R.id.txtCategoryLabel);
        commandCountView = (TextView) finder.internalFindViewById(R.id.txtNumberOfCommands);
        reorderView = (View) finder.internalFindViewById(R.id.imgReorderCategory);
        // The child with id btnRunCategory is kept as deleteButton and triggers deleteCategory;
        // the one with id btnDeleteCategory is kept as renameButton and triggers renameCategory.
        deleteButton = (View) finder.internalFindViewById(R.id.btnRunCategory);
        renameButton = (View) finder.internalFindViewById(R.id.btnDeleteCategory);
        closeButton = (View) finder.internalFindViewById(R.id.btnCancelChanges);
        swipeLayout = (SwipeLayout) finder.internalFindViewById(R.id.swipeLayoutCategory);
        View linearMain = finder.internalFindViewById(R.id.linearMain);
        View btnRunCategory = deleteButton;
        // A handler is attached only when its id exists in the inflated layout; a missing button
        // leaves its field null and gets no listener.
        if (btnRunCategory != null) {
            btnRunCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteCategory();
                }
            });
        }
        View btnDeleteCategory = renameButton;
        if (btnDeleteCategory != null) {
            btnDeleteCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    renameCategory();
                }
            });
        }
        View btnCancelChanges = closeButton;
        if (btnCancelChanges != null) {
            btnCancelChanges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSwipe();
                }
            });
        }
        if (linearMain != null) {
            linearMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRowClick();
                }
            });
        }
    }

    @Override
    public void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            // Passing this as root attaches the inflated children directly to this view before the
            // notifier looks them up.
            inflate(getContext(), 2131296315,  this);
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
