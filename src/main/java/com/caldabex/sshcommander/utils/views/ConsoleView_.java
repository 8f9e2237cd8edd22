/*
 * A concrete ConsoleView that inflates view_console into itself, binds consoleTextView, creates
 * the gesture detector and gives the view an AppSettings in its constructor. Every appendOutput
 * call is posted to the UI thread, so SSH callbacks from other threads can write output safely
 * with respect to the TextView. Inflation runs once, guarded by the inflated flag, as in the other
 * views here.
 */
package com.caldabex.sshcommander.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppSettings;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsoleView_ extends ConsoleView
  implements HasViews, OnViewChangedListener {


  private boolean inflated = false;

  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();



  public ConsoleView_(Context context) {
    super(context);
    initInjection();
  }

  public ConsoleView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    initInjection();
  }

  public ConsoleView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initInjection();
  }


  private void initInjection() {
    OnViewChangedNotifier injectionHelper0_ = injectionHelper;

    OnViewChangedNotifier oldHelper_ = OnViewChangedNotifier.replaceNotifier(injectionHelper0_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Set in the constructor, before inflation, so scheduleHide can read settings however early it
    // runs.
    this.preferences = new AppSettings(getContext());
    OnViewChangedNotifier.replaceNotifier(oldHelper_);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    outputView = (TextView) finder.internalFindViewById(R.id.consoleTextView);
    // The detector exists once the layout is bound; calling init() later builds a new one.
    initGestures();
  }

  @Override
  protected void appendOutput(final String msg) {
    // Delay 0, posted to the main thread. clearOutput and runCommand replace the buffer directly,
    // but these queued appends land in whichever buffer is current when they run.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ConsoleView_.super.appendOutput(msg);
      }
    }, 0L);
  }

  @Override
  public void onFinishInflate() {
    if (!inflated) {
      inflated = true;
      inflate(getContext(), R.layout.view_console, this);
      injectionHelper.notifyViewChanged(this);
    }
    super.onFinishInflate();

  }

}
