/*
 * A concrete SshIconView that inflates view_iconic_item into itself, binds the rounded background
 * and the icon image, and applies the oval center-crop style. It takes the shared icon cache in
 * its constructor. Inflation runs once, guarded by the inflated flag, with the same notifier
 * registration as the other views in this package.
 */
package com.caldabex.sshcommander.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.d.h.SharedIconCache;
import com.makeramen.roundedimageview.RoundedImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SshIconView_ extends SshIconView
  implements HasViews, OnViewChangedListener {


  private boolean inflated = false;

  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();



  public SshIconView_(Context context) {
    super(context);
    initInjection();
  }

  public SshIconView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    initInjection();
  }

  public SshIconView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initInjection();
  }


  private void initInjection() {
    OnViewChangedNotifier injectionHelper0_ = injectionHelper;

    OnViewChangedNotifier oldHelper_ = OnViewChangedNotifier.replaceNotifier(injectionHelper0_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Fetched at construction, so the cache is set before the layout is inflated and bound.
    iconProvider = SharedIconCache.getInstance(getContext());
    OnViewChangedNotifier.replaceNotifier(oldHelper_);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    roundedBackground = (RoundedImageView) finder.internalFindViewById(R.id.roundedImage);
    iconView = (ImageView) finder.internalFindViewById(R.id.imageView);
    // Runs after both views are found, because applyStyle configures roundedBackground directly.
    applyStyle();
  }

  @Override
  public void onFinishInflate() {
    if (!inflated) {
      inflated = true;
      inflate(getContext(), R.layout.view_iconic_item, this);
      injectionHelper.notifyViewChanged(this);
    }
    super.onFinishInflate();

  }

}
