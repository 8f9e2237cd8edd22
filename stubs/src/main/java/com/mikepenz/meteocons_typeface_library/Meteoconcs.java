// A small stand-in for the Meteocons typeface of Iconics (com.mikepenz:meteocons-typeface), which no
// registry serves; written from the app's calls (IconCache registers it with Iconics). Its own small
// set of weather icons, prefix "met", drawn from fonts/meteocons-stand-in.ttf, a copy of DejaVu Sans
// (see stubs/DejaVu-font-copyright.txt), using that font's weather symbols.
package com.mikepenz.meteocons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class Meteoconcs implements ITypeface {
    private static final String TTF_FILE = "fonts/meteocons-stand-in.ttf";
    private static Typeface typeface = null;
    private static HashMap<String, Character> chars;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (chars == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) {
                map.put(icon.name(), icon.character);
            }
            chars = map;
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return "met";
    }

    @Override
    public String getFontName() {
        return "Meteocons";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new ArrayList<>();
        for (Icon icon : Icon.values()) {
            icons.add(icon.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "DejaVu fonts team";
    }

    @Override
    public String getUrl() {
        return "https://dejavu-fonts.github.io/";
    }

    @Override
    public String getDescription() {
        return "Weather symbols of DejaVu Sans";
    }

    @Override
    public String getLicense() {
        return "Bitstream Vera Fonts Copyright / DejaVu changes are in public domain";
    }

    @Override
    public String getLicenseUrl() {
        return "https://dejavu-fonts.github.io/License.html";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    /**
     * This stub holds only nine icons, each a DejaVu Sans symbol, where the Meteocons font has
     * many more. A Meteocons icon name that is missing here makes Icon.valueOf in getIcon throw
     * IllegalArgumentException.
     */
    public enum Icon implements IIcon {
        met_sun('\u2600'),
        met_cloud('\u2601'),
        met_umbrella('\u2602'),
        met_snowman('\u2603'),
        met_thunderstorm('\u2608'),
        met_rain('\u2614'),
        met_moon('\u263E'),
        met_lightning('\u26A1'),
        met_snowflake('\u2744');

        char character;

        Icon(char character) {
            this.character = character;
        }

        public String getFormattedName() {
            return "{" + name() + "}";
        }

        public char getCharacter() {
            return character;
        }

        public String getName() {
            return name();
        }

        private static ITypeface typeface;

        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new Meteoconcs();
            }
            return typeface;
        }
    }
}
