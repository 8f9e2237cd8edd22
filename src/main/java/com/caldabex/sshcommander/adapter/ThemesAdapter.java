/*
 * Lists ThemesItem entries as cards with four colour swatches and light and dark buttons, and
 * saves the chosen theme name into AppSettings. onBindViewHolder colours the title and swatches,
 * marks the row whose light or dark name equals the saved default theme, and wires the two buttons
 * to applyTheme, which stores that name and tells the fragment to return to the main screen. The
 * list comes from setThemes; until it is called, there are no rows.
 */
package com.caldabex.sshcommander.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.database.themes.ThemesItem;
import com.caldabex.sshcommander.fragments.ThemesFragment;

import java.util.List;

import me.zhanghai.android.materialprogressbar.R;

public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.ThemeViewHolder> {

    private ThemesFragment fragment;
    private AppSettings    presenter;
    private List<ThemesItem> themes;
    private String purchasedIds;

    public ThemesAdapter(ThemesFragment fragment, AppSettings presenter) {
        this.fragment = fragment;
        this.presenter = presenter;
        String idPurchased = presenter.idPurchased().get();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against parent but not attached, because RecyclerView attaches the
        // holder's view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131296327, parent, false);
        return new ThemeViewHolder(view);

    }

    private void applyTheme(String themeName) {
        // Stores the light or dark type name, not the display name shown in the title.
        presenter.edit().defaultApplicationTheme().put(themeName).apply();
        fragment.returnToMainScreen();
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        final ThemesItem theme = getTheme(position);
        // getTheme returns null only when no list is set, and getItemCount is then 0 as well.
        if (theme == null)
            return;

        holder.title.setText(theme.getThemeName());
        // The title and the primary swatch share the theme's first colour; the accent and text
        // swatches get the same two resource colours on every row.
        holder.title.setTextColor(themeColor(theme.getResColor1()));
        ((GradientDrawable) holder.primaryColorView.getBackground()).setColor(themeColor(theme.getResColor1()));
        ((GradientDrawable) holder.secondaryColorView.getBackground()).setColor(themeColor(theme.getResColor2()));
        ((GradientDrawable) holder.accentColorView.getBackground()).setColor(fragment.getResources().getColor(2130968674));
        ((GradientDrawable) holder.textColorView.getBackground()).setColor(fragment.getResources().getColor(2130968670));
        // Both visibilities are set on every bind, so a recycled row never keeps an earlier state.
        // Only the row of the theme in use shows the badge.
        String current = presenter.defaultApplicationTheme().get();
        holder.lightCheck.setVisibility(View.GONE);
        // If the saved default equals this item's dark name, the second test matches and the badge
        // is shown; a name belonging to any other item leaves it GONE. current is dereferenced, so
        // the setting must hold a non-null value.
        holder.selectedBadge.setVisibility(current.equals(theme.getTypeLight()) || current.equals(theme.getTypeDark()) ? View.VISIBLE : View.GONE);
        // New listeners on each bind capture this row's theme, so a recycled holder never applies
        // the theme it showed before.
        holder.lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme(theme.getTypeLight());
            }
        });
        holder.darkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme(theme.getTypeDark());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    public ThemesItem getTheme(int position) {
        // With a list set, a position outside it throws from List.get instead of returning null.
        return themes == null ? null : themes.get(position);
    }

    /**
     * The theme colours are attribute ids, so they are resolved in the current theme.
     */
    private int themeColor(int attr) {
        TypedValue value = new TypedValue();
        // resolveAttribute with resolveRefs true follows references, so value.data holds the final
        // colour; this needs the fragment to be attached to an activity.
        fragment.getActivity().getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public void setPurchasedIds(String purchasedIds) {
        this.purchasedIds = purchasedIds;
    }

    public void setFilter(String stringFilter) {

    }

    public void setThemes(List<ThemesItem> themesList) {
        // The list is kept by reference and every row is rebound.
        themes = themesList;
        notifyDataSetChanged();
    }

    /**
     * Finds each child view once per holder, so binding only sets values.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        View   primaryColorView;
        View   secondaryColorView;
        View   accentColorView;
        View   textColorView;
        View   lightCheck;
        View   lightButton;
        View   darkButton;
        View   selectedBadge;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            TextView description = (TextView) itemView.findViewById(2131165551);

            primaryColorView = itemView.findViewById(2131165251);
            secondaryColorView = itemView.findViewById(2131165252);
            accentColorView = itemView.findViewById(2131165253);
            textColorView = itemView.findViewById(2131165254);
            lightCheck = itemView.findViewById(2131165595);
            lightButton = itemView.findViewById(2131165345);
            darkButton = itemView.findViewById(2131165270);
            selectedBadge = itemView.findViewById(2131165224);
            // The rows' swatches come from one drawable resource and share its state: each gets its own
            // before it is coloured, or every swatch shows the last colour set.
            for (View swatch : new View[] {primaryColorView, secondaryColorView, accentColorView, textColorView})
                swatch.getBackground().mutate();
        }
    }
}
