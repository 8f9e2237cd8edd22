/*
 * Drag-reorderable list of SSH command categories, where rows can only be dragged by their reorder
 * handle. Each swap moves the item in memory, and a drop writes every category's new order to the
 * database on a background thread. The adapter also acts as the rename and delete listener of each
 * row view, refreshing or removing rows when those events arrive.
 */
package com.caldabex.sshcommander.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.caldabex.sshcommander.adapters.views.CategoryItemView;
import com.caldabex.sshcommander.adapters.views.CategoryItemView_;
import com.caldabex.sshcommander.adapters.views.DraggableView;
import com.caldabex.sshcommander.base.SshCommanderActivity;
import com.caldabex.sshcommander.database.objects.SshCommandCategory;
import com.caldabex.sshcommander.d.f.OnCategoryDeletedListener;
import com.caldabex.sshcommander.d.f.OnCategoryRenamedListener;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseItemAdapter<SshCommandCategory, CategoryItemView> implements OnCategoryDeletedListener, OnCategoryRenamedListener {
    private SshCommanderActivity activity;

    public CategoryListAdapter(SshCommanderActivity activity, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
    }

    @Override
    public int getPositionForId(long id) {
        // When no category has the id, the loop ends with position equal to the size, for example
        // 3 for three items, which is one past the last row.
        int position = 0;
        for (SshCommandCategory category : this.items) {
            if (id == category.getId()) {
                return position;
            }
            position++;
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Database ids replace positions, so a row keeps its identity while it moves during a
        // drag.
        return this.items.get(position).getId();
    }

    @Override
    public void bindItemViewHolder(DraggableView<CategoryItemView> holder, int position) {
        CategoryItemView view = holder.getContentView();
        // Drag must be enabled before the super call, because bindItem only hides the dragged row
        // on holders with drag enabled. The row's own long-click is cleared so that only the
        // reorder handle starts a drag.
        holder.enableDrag();
        view.setOnLongClickListener(null);
        view.getReorderView().setOnLongClickListener(holder);
        super.bindItemViewHolder(holder, position);
        view.setCategory(this.items.get(position));
    }

    @Override
    protected CategoryItemView createItemView(ViewGroup parent, int viewType) {
        CategoryItemView categoryListItemRow = CategoryItemView_.buildView(parent.getContext());
        categoryListItemRow.setActivityAndListener(this.activity, this);
        return categoryListItemRow;
    }

    @Override
    public boolean canSwap(int fromPosition, int toPosition) {
        // This moves the item rather than swapping it. Moving from 0 to 2 on [A, B, C] removes A,
        // leaving [B, C], then inserts it at 2, giving [B, C, A].
        this.items.add(toPosition, this.items.remove(fromPosition));
        return true;
    }

    @Override
    public int getRealItemCount() {
        return this.items.size();
    }

    @Override
    public void onItemDropped() {
        super.onItemDropped();
        saveOrder();
    }

    private void saveOrder() {
        // Runs off the UI thread over a copy of the list. Each row's order becomes its index, e.g. the
        // third row gets 2.
        final List<SshCommandCategory> rows = new ArrayList<>(this.items);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < rows.size(); i++) {
                    SshCommandCategory aRow = rows.get(i);
                    aRow.setOrder(i);
                    aRow.save(CategoryListAdapter.this.activity.getDatabaseHelper());
                }
            }
        }).start();
    }

    @Override
    public void onCategoryRenamed() {
        notifyDataSetChanged();
    }

    @Override
    public void onCategoryDeleted(SshCommandCategory category) {
        if (category != null) {
            // Removal matches by the category's equals(), then every row is rebound.
            this.items.remove(category);
            notifyDataSetChanged();
        }
    }
}
