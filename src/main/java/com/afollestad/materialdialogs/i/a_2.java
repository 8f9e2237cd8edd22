/*
 * Static helpers that read single values from the current theme, derive colors from them, and show
 * or hide the soft keyboard for a MaterialDialog's input field. Each theme reader obtains a
 * one-attribute TypedArray, reads index 0 with a fallback, and recycles the array in a finally
 * block, so the array is released on every return path. The color helpers build on each other:
 * a(int) classifies a color as dark by weighted luminance, and a(int, float) rescales its alpha.
 * Together they produce the hint color and the disabled color of generated state lists.
 */
package com.afollestad.materialdialogs.i;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class a_2 {
    /**
     * Only the alpha channel is scaled and RGB is kept. For example, an opaque color (alpha 255)
     * with factor 0.3 gets alpha round(76.5) = 77.
     */
    public static int a(int color, float factor) {
        return Color.argb(Math.round(((float) Color.alpha(color)) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    // Black hint on a dark primary text color, white hint otherwise
    public static int a(Context context) {
        // If the attribute does not resolve, d() yields 0, whose RGB is black, so a(int) reports
        // dark and the hint becomes black. In every case the result carries alpha 77 of 255.
        return a(a(d(context, 16842806)) ? -16777216 : -1, 0.3f);
    }

    public static ColorStateList a(Context context, int attr, ColorStateList fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        ColorStateList colorStateList;
        try {
            TypedValue value = a.peekValue(0);
            if (value == null) {
                // Returns inside the try still pass through the finally, so the array is recycled
                // on these early exits too.
                return fallback;
            }
            // Plain color values get a generated enabled/disabled state list
            if (value.type >= 28 && value.type <= 31) {
                return a(context, value.data);
            }
            // Any other value type, such as a resource reference, is resolved by
            // getColorStateList, and a null result falls through to the fallback below.
            colorStateList = a.getColorStateList(0);
        } finally {
            a.recycle();
        }
        if (colorStateList != null) {
            return colorStateList;
        }
        return fallback;
    }

    /**
     * These codes must match the decoding in a(Context, int, GravityEnum): CENTER is 1, END is 2,
     * and anything else, START included, is 0.
     */
    private static int a(GravityEnum gravity) {
        switch (gravity) {
            case CENTER:
                return 1;
            case END:
                return 2;
            default:
                return 0;
        }
    }

    public static int a(Context context, int attr, int fallBackValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            int color = a.getColor(0, fallBackValue);
            return color;
        } finally {
            a.recycle();
        }
    }

    /**
     * A textColor of 0 means the theme color read by d() is used; any nonzero value, even a fully
     * transparent one, is used as given.
     */
    public static ColorStateList a(Context context, int textColor) {
        int defaultColor = d(context, 16842806);
        if (textColor != 0) {
            defaultColor = textColor;
        }
        // State sets are tested in order, so the single-state set is checked before the empty set,
        // which matches any state. The 40%-alpha color therefore applies only in that one state;
        // for an opaque color the alpha becomes 102.
        return new ColorStateList(new int[][]{new int[]{-16842910}, new int[0]}, new int[]{a(defaultColor, 0.4f), defaultColor});
    }

    /**
     * Returns null when the theme has no drawable for the attribute.
     */
    public static Drawable f(Context context, int attr) {
        return a(context, attr, (Drawable) null);
    }

    private static Drawable a(Context context, int attr, Drawable def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            Drawable drawable = a.getDrawable(0);
            if (drawable == null) {
                drawable = def;
            }
            return drawable;
        } finally {
            a.recycle();
        }
    }

    public static GravityEnum a(Context context, int attr, GravityEnum fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // The fallback is encoded to its integer code so it goes through the same decoding as
            // a themed value. Any code other than 1 or 2 decodes to START.
            int value = a.getInt(0, a(fallback));
            if (value == 1) {
                return GravityEnum.CENTER;
            }
            if (value != 2) {
                return GravityEnum.START;
            }
            return GravityEnum.END;
        } finally {
            a.recycle();
        }
    }

    public static boolean a(Context context, int attr, boolean def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            boolean z = a.getBoolean(0, def);
            return z;
        } finally {
            a.recycle();
        }
    }

    public static boolean c(Context context, int attr) {
        return a(context, attr, false);
    }

    /**
     * Returns 0 when the theme does not set the attribute.
     */
    public static int d(Context context, int attr) {
        return a(context, attr, 0);
    }

    private static int b(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            int val = a.getDimensionPixelSize(0, fallback);
            return val;
        } finally {
            a.recycle();
        }
    }

    /**
     * The fallback of -1 lets callers tell an unset attribute from a real size.
     */
    public static int e(Context context, int attr) {
        return b(context, attr, -1);
    }

    /**
     * Example: white (255, 255, 255) gives 1 - 1 = 0 and is not dark. Black gives 1 and is dark. A
     * grey of 128 gives 1 - 128/255 ≈ 0.498 and is not dark.
     */
    public static boolean a(int color) {
        return 1.0d - (((0.299d * ((double) Color.red(color))) + (0.587d * ((double) Color.green(color)))) + (0.114d * ((double) Color.blue(color)))) / 255.0d >= 0.5d;
    }

    public static void a(View view, Drawable d) {
        // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(d);
        } else {
            view.setBackground(d);
        }
    }

    /**
     * Does nothing unless materialDialog.getInputEditText() is non-null. Uses the focused view's window token,
     * else g()'s, and skips when no token is attached.
     */
    public static void a(DialogInterface dialog, MaterialDialog.Builder builder) {
        MaterialDialog materialDialog = (MaterialDialog) dialog;
        if (materialDialog.getInputEditText() != null) {
            InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService("input_method");
            // getSystemService may return null, so hiding is skipped in that case.
            if (imm != null) {
                View currentFocus = materialDialog.getCurrentFocus();
                IBinder windowToken;
                if (currentFocus != null) {
                    windowToken = currentFocus.getWindowToken();
                } else {
                    // With nothing focused, the dialog's own view supplies the token. A view that
                    // is not attached has a null token, which skips hiding.
                    windowToken = materialDialog.getView().getWindowToken();
                }
                if (windowToken != null) {
                    imm.hideSoftInputFromWindow(windowToken, 0);
                }
            }
        }
    }

    public static void b(DialogInterface dialog, final MaterialDialog.Builder builder) {
        final MaterialDialog materialDialog = (MaterialDialog) dialog;
        if (materialDialog.getInputEditText() != null) {
            // Posting to the input field defers the focus request and showSoftInput until the
            // view's queue runs the task, after this call returns. The field is looked up again
            // inside run.
            materialDialog.getInputEditText().post(new Runnable() {
                @Override
                public void run() {
                    materialDialog.getInputEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService("input_method");
                    if (imm != null) {
                        imm.showSoftInput(materialDialog.getInputEditText(), 1);
                    }
                }
            });
        }
    }

    public static String g(Context context, int attr) {
        TypedValue typedvalueattr = new TypedValue();
        // resolveRefs is true, so a reference is followed to its final value before that value's
        // string is read and cast.
        context.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return (String) typedvalueattr.string;
    }

    public static int b(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Tests membership with equals(), each array element being the receiver. A null or empty array
     * gives false without looking at item.
     */
    public static <T> boolean a(T item, T[] items) {
        if (items == null || items.length == 0) {
            return false;
        }
        for (T item2 : items) {
            if (item2.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
