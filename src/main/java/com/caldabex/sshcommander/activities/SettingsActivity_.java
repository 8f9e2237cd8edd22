/*
 * Activity subclass that wires SettingsActivity through AndroidAnnotations helpers. onCreate first
 * swaps in its own view notifier so that injectDependencies can register this activity with it and
 * set up settings, the event bus and the database before the parent's onCreate runs. Setting the
 * layout fires onViewChanged, which looks up every view, binds the four click actions and then
 * calls setupViews. The subclass also moves work between threads: loadRemotes runs in the
 * background, while populateRemotes and both toast methods are posted to the UI thread.
 */
package com.caldabex.sshcommander.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class SettingsActivity_
  extends SettingsActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Notifier that calls onViewChanged each time a content view is set.
   */
  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
  
  private void injectDependencies(Bundle savedInstanceState)
  {
    this.settings = new AppSettings(this);
    // Registers with whichever notifier is current; onCreate makes that viewInjector before
    // calling this, so that it is the one that later calls onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.eventBus = AppEventBus.getInstance(this);
    initDatabase();
  }
  
  /**
   * Entry point for building an intent that opens this screen.
   */
  public static IntentBuilder_ intentFor(Context context)
  {
    return new IntentBuilder_(context);
  }
  
  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    return findViewById(id);
  }
  
  /**
   * Assigns every view field by resource id, then calls setupViews, which reads those fields and
   * so must come last.
   */
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.toolbar = ((Toolbar)hasViews.internalFindViewById(2131165408));
    this.versionText = ((TextView)hasViews.internalFindViewById(2131165237));
    this.autoCardFlipSwitch = ((SwitchCompat)hasViews.internalFindViewById(2131165555));
    this.launchButtonCardSwitch = ((SwitchCompat)hasViews.internalFindViewById(2131165560));
    this.showAllTabAtEndSwitch = ((SwitchCompat)hasViews.internalFindViewById(2131165554));
    this.remoteEnabledSwitch = ((SwitchCompat)hasViews.internalFindViewById(2131165556));
    this.forcePasswordSwitch = ((SwitchCompat)hasViews.internalFindViewById(2131165558));
    this.remoteSpinner = ((Spinner)hasViews.internalFindViewById(2131165542));
    this.showCommandOnCardSwitch = ((SwitchCompat)hasViews.internalFindViewById(2131165559));
    this.lockSwitch = ((SwitchCompat)hasViews.internalFindViewById(2131165561));
    this.checkHostFingerprintSwitch = ((SwitchCompat)hasViews.internalFindViewById(2131165557));
    this.numberPicker = ((ScrollableNumberPicker)hasViews.internalFindViewById(2131165576));
    // The four clickable rows may be absent from the layout, so each one gets its handler only
    // when it is found.
    Object backupView = hasViews.internalFindViewById(2131165232);
    Object restoreView = hasViews.internalFindViewById(2131165505);
    Object licensesView = hasViews.internalFindViewById(2131165344);
    Object feedbackView = hasViews.internalFindViewById(2131165552);
    if (backupView != null) {
      ((View)backupView).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SettingsActivity_.this.backupDatabase();
        }
      });
    }
    if (restoreView != null) {
      ((View)restoreView).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SettingsActivity_.this.restoreDatabase();
        }
      });
    }
    if (licensesView != null) {
      ((View)licensesView).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SettingsActivity_.this.openSourceLicenses();
        }
      });
    }
    if (feedbackView != null) {
      ((View)feedbackView).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SettingsActivity_.this.sendFeedback();
        }
      });
    }
    setupViews();
  }
  
  /**
   * Posts the call to the main thread, because loadRemotes invokes it from a background thread and
   * adapters must be set on the UI thread.
   */
  @Override
  void populateRemotes(final List<SshRemote> remotes)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        SettingsActivity_.super.populateRemotes(remotes);
      }
    }, 0L);
  }
  
  /**
   * Posted to the main thread so callers on any thread can show a toast.
   */
  @Override
  public void showLongToast(final String message)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        SettingsActivity_.super.showLongToast(message);
      }
    }, 0L);
  }
  
  @Override
  public void showToast(final String message)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        SettingsActivity_.super.showToast(message);
      }
    }, 0L);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The previous notifier is kept and restored after super.onCreate, so registration during
    // injection reaches only this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Each setContentView overload calls viewInjector.notifyViewChanged(this) after the content is set, so view
    // lookup happens only once a layout exists.
    setContentView(2131296293);
  }
  
  @Override
  public void setContentView(int layoutResId)
  {
    // The content must be set before notifying, or every view lookup in onViewChanged would return
    // null.
    super.setContentView(layoutResId);
    this.viewInjector.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.viewInjector.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.viewInjector.notifyViewChanged(this);
  }
  
  /**
   * Runs the database query off the main thread under an empty id and serial with no delay.
   */
  @Override
  void loadRemotes()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          SettingsActivity_.super.loadRemotes();
          return;
        }
        catch (Throwable e)
        {
          // Hands any error to the default uncaught-exception handler, so it is processed like an
          // uncaught exception rather than being lost inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  /**
   * Intent builder targeting SettingsActivity_, which can start it for a result from a support
   * fragment or from an activity.
   */
  public static class IntentBuilder_
    extends ActivityIntentBuilder<IntentBuilder_>
  {
    private Fragment fragment;
    
    public IntentBuilder_(Context context)
    {
      super(context, SettingsActivity_.class);
    }
    
    /**
     * Prefers the fragment when one is set; otherwise an Activity context starts for a result with
     * the last options, and any other context can only start the activity, so no result comes
     * back. Returns a starter bound to the context.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      Fragment supportFragment = this.fragment;
      if (supportFragment != null) {
        supportFragment.startActivityForResult(this.intent, requestCode);
      } else {
        Context context = this.context;
        if ((context instanceof Activity)) {
          android.support.v4.app.ActivityCompat.startActivityForResult((Activity)context, this.intent, requestCode, this.lastOptions);
        } else {
          context.startActivity(this.intent);
        }
      }
      return new PostActivityStarter(this.context);
    }
  }
}
