/*
 * Pager adapter with one page per category plus one page for all commands; the all page gets
 * category id -1. The all page sits first or last depending on showAll, and getItem and
 * getPageTitle use the same mapping from position to list index. Each setCategories call reports
 * every page as changed, so the pager rebuilds its fragments and titles.
 */
package com.caldabex.sshcommander.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.fragments.CommandListWithArgs;
import com.caldabex.sshcommander.fragments.FarTerminalCommandsListFragment_;

import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    private List<SshCommandCategory> categories;
    private Context context;
    private boolean showAll;
    private boolean useTerminal;

    public CategoryPagerAdapter(FragmentManager fm, Context context, boolean showAll, boolean useTerminal) {
        super(fm);
        this.context = context;
        this.showAll = showAll;
        this.useTerminal = useTerminal;
    }

    @Override
    public int getCount() {
        // The extra page is the all-commands page, so there is still one page when no categories
        // are set.
        return (this.categories != null ? this.categories.size() : 0) + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every fragment after
        // notifyDataSetChanged, so a new category list replaces the old pages.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // With showAll the "all" page comes last, otherwise first
        int index = position - 1;
        int allPosition = 0;
        if (this.showAll) {
            allPosition = this.categories != null ? this.categories.size() : 0;
            index = position;
        }
        int categoryId;
        // Example with three categories: with showAll, positions 0 to 2 map to indexes 0 to 2 and
        // position 3 is the all page. Without showAll, position 0 is the all page and position 2
        // maps to index 1.
        if (position != allPosition && index >= 0 && index < this.categories.size()) {
            categoryId = this.categories.get(index).getId();
        } else {
            categoryId = -1;
        }
        // useTerminal picks the fragment type, and both types receive the same category id.
        if (this.useTerminal) {
            FarTerminalCommandsListFragment_.CommandsListFragmentBuilder_ builder = FarTerminalCommandsListFragment_.builder();
            builder.setCategory(categoryId);
            return builder.build();
        }
        CommandListWithArgs.CommandListBuilder builder2 = CommandListWithArgs.newBuilder();
        builder2.withCategory(categoryId);
        return builder2.build();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = this.context.getString(R.string.all);
        int index = position - 1;
        int allPosition = 0;
        if (this.showAll) {
            allPosition = this.categories != null ? this.categories.size() : 0;
            index = position;
        }
        // This uses the same mapping as getItem, so each page's title matches its fragment; the
        // all page gets the "all" string.
        if (position != allPosition && index >= 0 && index < this.categories.size()) {
            return this.categories.get(index).getLabel();
        }
        return title;
    }

    public void setCategories(List<SshCommandCategory> categories, boolean showAll) {
        this.categories = categories;
        // The showAll given here replaces the value set in the constructor.
        this.showAll = showAll;
        notifyDataSetChanged();
    }
}
