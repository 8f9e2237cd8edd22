/*
 * Loads typefaces from the app's fonts asset folder and caches them by file name, so each file is
 * read at most once after a successful load. Both lookup and insert run while holding the map's
 * lock.
 */
package com.afollestad.materialdialogs.i;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class c_2 {
    private static final SimpleArrayMap<String, Typeface> a = new SimpleArrayMap<>();

    public static Typeface a(Context context, String fontFileName) {
        Typeface typeface;
        synchronized (a) {
            if (a.containsKey(fontFileName)) {
                typeface = a.get(fontFileName);
            } else {
                try {
                    // For example, "x.ttf" is read from fonts/x.ttf.
                    typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", fontFileName));
                    a.put(fontFileName, typeface);
                } catch (RuntimeException e) {
                    // A failed load returns null and is not cached, so the next call for the same
                    // name tries again.
                    typeface = null;
                }
            }
        }
        return typeface;
    }
}
