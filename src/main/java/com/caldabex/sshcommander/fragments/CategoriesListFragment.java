/*
 * Shows the command categories in a scrolling list and lets the user add new ones. setupViews
 * builds the list and its adapter, then loads the categories. loadCategories fetches them through
 * CategoryDialogs and passes them to onCategoriesLoaded, which replaces the adapter's items.
 * Adding a category through the dialog calls back onCategoryAdded, which reloads the whole list.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.BaseFragment;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.adapter.CategoryListAdapter;
import com.caldabex.sshcommander.d.ItemSpacingDecoration;
import com.caldabex.sshcommander.d.f.CategoryDialogs;
import com.caldabex.sshcommander.d.f.OnCategoryAddedListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

public class CategoriesListFragment extends BaseFragment implements OnCategoryAddedListener {

    SuperRecyclerView recyclerView;
    View fab;
    private CategoryListAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onResume() {
        super.onResume();

        // The options menu is switched off on every resume, so this screen contributes no menu
        // items.
        setHasOptionsMenu(false);
    }

    void onCategoriesLoaded(List<SshCommandCategory> categories) {
        adapter.setItems(categories);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The inherited barShown flag is read back from the key that onSaveInstanceState
            // writes, so its value survives recreation of the fragment.
            barShown = savedInstanceState.getBoolean("fab_disabled");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("fab_disabled", barShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getTitle() {
        return "CategoriesListFragment";
    }

    void setupViews() {
        // Tells RecyclerView that changes to the items never resize the list view itself, so it
        // can skip relayout of the container when items change.
        recyclerView.getRecyclerView().setHasFixedSize(true);

        // Every LayoutParams this manager produces through generateDefaultLayoutParams() spans the full width and wraps the
        // item's height.
        layoutManager = new LinearLayoutManager(getSshActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };

        recyclerView.setLayoutManager(layoutManager);

        adapter = new CategoryListAdapter(getSshActivity(),
                recyclerView.getRecyclerView());
        recyclerView.setAdapter(adapter);
        // getDimension returns pixels as a float. The cast drops any fraction, so for example 8.75
        // becomes 8 pixels of spacing.
        recyclerView.addItemDecoration(new ItemSpacingDecoration((int) getResources().getDimension(R.dimen.spacing)));
        recyclerView.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        recyclerView.getRecyclerView().addOnScrollListener(getScrollListener());
        // This call has to come last, because onCategoriesLoaded calls adapter.setItems and needs
        // the adapter created above.
        loadCategories();
    }

    @Override
    public void onCategoryAdded() {
        loadCategories();
    }

    void showAddCategoryDialog() {
        // The current item count is passed to the dialog, along with this fragment as the listener
        // that onCategoryAdded is called on.
        CategoryDialogs.showAddCategoryDialog(getSshActivity(), adapter.getItemCount(), this);
    }

    void loadCategories() {
        onCategoriesLoaded(CategoryDialogs.loadCategories(getSshActivity(), true));
    }
}
