/*
 * Runs after a drop's item animations end and refreshes the dropped item if its view holder
 * already sits at the item's current position or is not on screen; otherwise it posts a
 * ScrollToPositionRunnable to wait for the next round of animations.
 */
package com.caldabex.sshcommander.adapter.drag;

import android.support.v7.widget.RecyclerView;

class DropAnimationListener implements RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
  final DragReorderAdapter adapter;
  final long               id;
  final RecyclerView       recyclerView;

  DropAnimationListener(DragReorderAdapter adapter, long id, RecyclerView recyclerView) {
    this.adapter = adapter;
    this.id = id;
    this.recyclerView = recyclerView;
  }

  @Override
  public void onAnimationsFinished() {
    int position = adapter.getPositionForId(id);
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId(id);
    if (holder == null || holder.getAdapterPosition() == position) {
      adapter.notifyItemChanged(adapter.getPositionForId(id));
    } else {
      recyclerView.post(new ScrollToPositionRunnable(DropAnimationListener.this));
    }
  }
}
