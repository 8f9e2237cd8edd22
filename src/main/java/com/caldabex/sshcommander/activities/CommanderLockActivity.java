/*
 * Shows the app's PIN lock screen on top of AppLockCompatActivity with a six-digit PIN. onCreate
 * applies the user's theme, tints the filled PIN dots with the accent color, uses a separate
 * empty-dot drawable for dark themes and hides the forgot-PIN view. onBackPressed decides whether
 * back closes only this screen or every activity in the task.
 */
package com.caldabex.sshcommander.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.d.ThemeUtils;
import com.caldabex.sshcommander.utils.security.AppLockCompatActivity;
import com.github.omadahealth.lollipin.lib.views.PinCodeRoundView;

import java.util.Arrays;
import java.util.List;

public class CommanderLockActivity extends AppLockCompatActivity {
    @Override
    public List<Integer> getValidTypes() {
        // Step types in which back behaves normally; onBackPressed checks stepType against this
        // list.
        return Arrays.asList(2, 1, 0, 3);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    public int getPinLength() {
        return 6;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppSettings settings = new AppSettings(this);
        // The theme is applied before super.onCreate, because the pin views are looked up right
        // after it and must already use the theme.
        ThemeUtils.applyThemeToActivity(this, settings);
        super.onCreate(savedInstanceState);
        PinCodeRoundView pinRoundView = (PinCodeRoundView) findViewById(R.id.pin_code_round_view);
        GradientDrawable fullDrawable = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.shape_round_pin);

        if (fullDrawable != null) {
            TypedValue typedValue = new TypedValue();
            int color;
            // The accent comes from the theme attribute, with the colorAccent resource as fallback
            // when the attribute cannot be resolved.
            if (getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true)) {
                color = typedValue.data;
            } else {
                color = getResources().getColor(R.color.colorAccent);
            }
            fullDrawable.setColor(color);
            fullDrawable.setDither(true);
            pinRoundView.setFullDotDrawable(fullDrawable);
        }

        if (ThemeUtils.isDarkTheme(settings))
            pinRoundView.setEmptyDotDrawable(ContextCompat.getDrawable
                    (this, R.drawable.shape_round_pin_empty));

        // Redraws the dots with none filled, so the new drawables show at once.
        pinRoundView.refresh(0);
        if (forgotPinView != null) forgotPinView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Outside the listed step types, back finishes every activity in the task with
        // finishAffinity. Inside them, when getType() returns 4 the PIN challenge is marked
        // cancelled and ACTION_CANCELLED is broadcast locally before the normal back handling.
        if (getValidTypes().contains(stepType)) {
            if (4 == getType()) {
                appLock.getAppLock().setPinChallengeCancelled(true);

                //Broadcast the cancellation
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction(AppLockCompatActivity.ACTION_CANCELLED));
            }
            super.onBackPressed();
        } else {
            android.support.v4.app.ActivityCompat.finishAffinity(this);
        }
    }

    @Override
    public void onForgotPin() {
    }

    @Override
    public void onAttempt(int attempts) {
    }

    @Override
    public void onFinished(int attempts) {
    }
}
