/*
 * Shows a fixed list of ten colour themes in a grid through ThemesAdapter, each with light and
 * dark style names, marked with the purchased ids read from settings. setupViews does the work and
 * needs recyclerView and settings already assigned, which a subclass does before calling it; each
 * call rebuilds the list, adapter and layout manager. Afterwards refreshThemes, also fired by a
 * RefreshEvent, re-reads the purchased ids, and onConfigurationChanged changes only the column
 * count. returnToMainScreen restarts the main activity on the themes tab.
 */
package com.caldabex.sshcommander.fragments;

import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.activities.FarCommanderActivity_;
import com.caldabex.sshcommander.adapter.ThemesAdapter;
import com.caldabex.sshcommander.base.BaseFragment;
import com.caldabex.sshcommander.base.MainTab;
import com.caldabex.sshcommander.database.themes.ThemesItem;
import com.caldabex.sshcommander.d.ItemSpacingDecoration;
import com.caldabex.sshcommander.events.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

public class ThemesFragment extends BaseFragment
{
    /**
     * Kept so a rotation can change the column count in place instead of rebuilding the grid; null
     * until setupViews runs.
     */
    private GridLayoutManager layoutManager;

    /**
     * Only ORIENTATION_PORTRAIT selects the portrait count; landscape and any other value, such as
     * ORIENTATION_UNDEFINED, fall through to the landscape count.
     */
    private int spanCountFor(int orientation)
    {
        return getResources().getInteger(orientation == Configuration.ORIENTATION_PORTRAIT
                                         ? R.integer.theme_span_count_portrait : R.integer.theme_span_count_landscape);
    }

    private List<ThemesItem> themes;

    /**
     * Replaces the list on each call, so calling it again does not duplicate entries, and list
     * order is grid order. Every entry shares the same two background attrs and differs only in
     * primary colours, names and style names. The teal entry is the only one passing null as its
     * last argument; the other nine pass a string.
     */
    private void loadThemes()
    {
        themes = new ArrayList<>();
        themes.add(new ThemesItem(getString(R.string.theme_name_teal),
                                  R.attr.attr_primary_color_teal,
                                  R.attr.attr_primary_dark_color_teal,
                                  R.attr.attr_bg_color,
                                  R.attr.attr_bg_color_dark,
                                  "Theme.Teal.Light",
                                  "Theme.Teal.Dark",null));
        themes.add(new ThemesItem(getString(R.string.theme_name_amber),
                                  R.attr.attr_primary_color_amber,
                                  R.attr.attr_primary_dark_color_amber,
                                  R.attr.attr_bg_color,
                                  R.attr.attr_bg_color_dark,
                                  "Theme.Amber.Light",
                                  "Theme.Amber.Dark","theme_color_amber"));
        themes.add(new ThemesItem(getString(R.string.theme_name_blue),
                                  R.attr.attr_primary_color_blue,
                                  R.attr.attr_primary_dark_color_blue,
                                  R.attr.attr_bg_color,
                                  R.attr.attr_bg_color_dark,
                                  "Theme.Blue.Light",
                                  "Theme.Blue.Dark","theme_color_blue"));
        themes.add(new ThemesItem(getString(R.string.theme_name_red),
                                  R.attr.attr_primary_color_red,
                                  R.attr.attr_primary_dark_color_red,
                                  R.attr.attr_bg_color,
                                  R.attr.attr_bg_color_dark,
                                  "Theme.Red.Light",
                                  "Theme.Red.Dark","theme_color_red"));
        themes.add(new ThemesItem(getString(R.string.theme_name_orange),
                                  R.attr.attr_primary_color_orange,
                                  R.attr.attr_primary_dark_color_orange,
                                  R.attr.attr_bg_color,
                                  R.attr.attr_bg_color_dark,
                                  "Theme.Orange.Light",
                                  "Theme.Orange.Dark","theme_color_orange"));
        themes.add(new ThemesItem(getString(R.string.theme_name_lime),
                                  R.attr.attr_primary_color_lime,
                                  R.attr.attr_primary_dark_color_lime,
                                  R.attr.attr_bg_color,
                                  R.attr.attr_bg_color_dark,
                                  "Theme.Lime.Light",
                                  "Theme.Lime.Dark","theme_color_lime"));
        themes.add(new ThemesItem(getString(R.string.theme_name_pink),
                                  R.attr.attr_primary_color_pink,
                                  R.attr.attr_primary_dark_color_pink,
                                  R.attr.attr_bg_color,
                                  R.attr.attr_bg_color_dark,
                                  "Theme.Pink.Light",
                                  "Theme.Pink.Dark","theme_color_pink"));
        themes.add(new ThemesItem(getString(R.string.theme_name_purple),
                                  R.attr.attr_primary_color_purple,
                                  R.attr.attr_primary_dark_color_purple,
                                  R.attr.attr_bg_color,
                                  R.attr.attr_bg_color_dark,
                                  "Theme.Purple.Light",
                                  "Theme.Purple.Dark","theme_color_purple"));
        themes.add(new ThemesItem(getString(R.string.theme_name_grey),
                                  R.attr.attr_primary_color_grey,
                                  R.attr.attr_primary_dark_color_grey,
                                  R.attr.attr_bg_color,
                                  R.attr.attr_bg_color_dark,
                                  "Theme.Grey.Light",
                                  "Theme.Grey.Dark","theme_color_grey"));
        themes.add(new ThemesItem(getString(R.string.theme_name_brown),
                                  R.attr.attr_primary_color_brown,
                                  R.attr.attr_primary_dark_color_brown,
                                  R.attr.attr_bg_color,
                                  R.attr.attr_bg_color_dark,
                                  "Theme.Brown.Light",
                                  "Theme.Brown.Dark","theme_color_brown"));
    }

    /**
     * Null until setupViews runs; refreshThemes checks this before touching it.
     */
    private ThemesAdapter adapter;

    @Override
    public String getTitle()
    {
        // A fixed literal, the same whatever the device language.
        return "ThemesFragment";
    }

    /**
     * Package-private so the subclass in the same package can assign it from the inflated layout
     * before setupViews runs.
     */
    RecyclerView recyclerView;

    void setupViews()
    {
        loadThemes();
        adapter = new ThemesAdapter(this,settings);
        // Purchased ids are set before the list is handed over, so the first bind already sees
        // them.
        adapter.setPurchasedIds(settings.idPurchased().get());
        recyclerView.setHasFixedSize(true);
        // The column count is taken from the orientation at setup time; onConfigurationChanged
        // updates it later.
        layoutManager = new GridLayoutManager(getSshActivity(), spanCountFor(getResources().getConfiguration().orientation));
        recyclerView.setLayoutManager(layoutManager);
        // getDimension returns pixels as a float and the cast truncates, so a spacing of 10.5 px
        // becomes 10.
        recyclerView.addItemDecoration(new ItemSpacingDecoration((int)getResources().getDimension(R.dimen.theme_list_item_spacing)));
        recyclerView.setAdapter(adapter);
        adapter.setThemes(themes);
    }

    public void returnToMainScreen()
    {
        // Restarts the main activity on the themes tab and then finishes the current activity.
        FarCommanderActivity_.builder(this)
                   .extra("com.farcommander.EXTRA_INIT_VIEW", MainTab.THEMES)
                   .start();
        // Zero for both resource ids disables the enter and exit animations, so the switch shows
        // no transition.
        getSshActivity().overridePendingTransition(0, 0);
        getSshActivity().finish();
    }

    public void refreshThemes()
    {
        // Skips the work when the views are not set up yet, for example if an event arrives before
        // setupViews.
        if (adapter != null)
        {
            adapter.setPurchasedIds(settings.idPurchased().get());
            // Redraws every item, since any theme's purchased state may have changed.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For example, turning the device to landscape sets the landscape span count, and the grid
     * lays out again with the same adapter and data.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Depends on setupViews having run, since layoutManager is assigned only there.
        layoutManager.setSpanCount(spanCountFor(newConfig.orientation));
    }

    /**
     * Handler for RefreshEvent; it only re-reads the purchased ids and leaves the theme list as it
     * is.
     */
    public void onEvent(RefreshEvent event)
    {
        refreshThemes();
    }
}
