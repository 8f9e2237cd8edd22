/*
 * Applies the user's theme, stored in AppSettings as a style resource name, to an activity. It
 * then tints the system bars. The theme is set first, then on KitKat and later the status bar is
 * made translucent. Finally both bars are tinted with the theme's colorPrimaryDark, or with a
 * fixed color resource if that attribute does not resolve.
 */
package com.caldabex.sshcommander.d;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppSettings;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ThemeUtils {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setStatusBarTranslucent(Window window, boolean makeTranslucent) {
        // making layout for KITKAT devices go edge to edge
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.flags =
                makeTranslucent ? winParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        : winParams.flags & ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
    }

    private static int themeResourceId(Activity activity, AppSettings appSettings){
        String theme = appSettings.defaultApplicationTheme().get();
        // getIdentifier returns 0 when no style of that name exists, so an unknown name falls back
        // to Theme_Blue.
        int themeResId = activity.getResources().getIdentifier(theme, "style", activity.getPackageName());
        if(themeResId > 0)
            return themeResId;
        else
            return R.style.Theme_Blue;
    }

    private static void applyTheme(Activity activity, AppSettings appSettings){
        activity.setTheme(themeResourceId(activity, appSettings));
    }

    public static boolean isDarkTheme(AppSettings appSettings){
        String theme = appSettings.defaultApplicationTheme().get();
        // Only the name's suffix is checked, not the resolved style. For example,
        // "Theme.Blue.Dark" counts as dark.
        return theme != null && theme.endsWith(".Dark");
    }

    public static void applyThemeToActivity(Activity activity, AppSettings appSettings){
        // The theme must be set before resolveAttribute below, so that colorPrimaryDark is read
        // from the chosen theme.
        applyTheme(activity, appSettings);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setStatusBarTranslucent(activity.getWindow(), true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        TypedValue typedValue = new TypedValue();
        int color;
        // With resolveRefs set to true, references are followed, so typedValue.data holds the
        // final color value.
        if(activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true))
            color = typedValue.data;
        else
            color = activity.getResources().getColor(R.color.Primary500Dark);
        tintManager.setStatusBarTintColor(color);
    }
}
