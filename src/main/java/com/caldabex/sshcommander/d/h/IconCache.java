package com.caldabex.sshcommander.d.h;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.meteocons_typeface_library.Meteoconcs;
import com.mikepenz.octicons_typeface_library.Octicons;

/**
 * Caches icon drawables by icon name plus color. drawableCache is null until initCache runs.
 */
public class IconCache {

    private LruCache<String, Drawable> drawableCache;

    /**
     * Draws "faw_qq" in the same color. Returns null if this also throws.
     */
    private Drawable loadFallbackIcon(Context context, int color){
        Drawable d = null;
        try {
        d = new IconicsDrawable(context, "faw_qq").color(color).sizeDp(32);
        }catch(Exception ex){
        }
        return d;
    }

    private Drawable getCachedIcon(String key){
        if(key == null)
            return null;
        return drawableCache.get(key);
    }

    /**
     * An existing entry is never overwritten.
     */
    private void cacheIcon(String key, Drawable icon){
        if(getCachedIcon(key) == null)
            drawableCache.put(key, icon);
    }

    public Drawable getIcon(Context context, String iconName, int color){
        // The key is a plain concatenation: "faw_qq" and -1 give "faw_qq-1".
        String iconKey =  iconName + color;
        Drawable d = getCachedIcon(iconKey);

        // A failed load is not cached, so the next call tries again.
        if(d == null){
            try {
                d = new IconicsDrawable(context, iconName).color(color).sizeDp(32);
                cacheIcon(iconKey, d);
            } catch (Exception e) {
                d = loadFallbackIcon(context, color);
            }
        }

        return d;
    }

    void initCache(){
        // The cache size is measured in the number of icons.
        drawableCache = new LruCache<String, Drawable>(100);
    }

    /**
     * Call this before getIcon, so these fonts are registered with Iconics.
     */
    public void registerIconFonts(){
        Iconics.registerFont(new Meteoconcs());
        // GitHub
        Iconics.registerFont(new Octicons());
        // Material community designs
        Iconics.registerFont(new CommunityMaterial());
        // Google material designs
        Iconics.registerFont(new GoogleMaterial());
        // Font awesome
        Iconics.registerFont(new FontAwesome());
    }
}
