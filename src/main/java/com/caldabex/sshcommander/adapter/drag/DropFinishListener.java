/*
 * Last step of the drop sequence: once the animations awaited by ScrollToPositionRunnable finish,
 * it rebinds the dropped item at its current position.
 */
package com.caldabex.sshcommander.adapter.drag;

import android.support.v7.widget.RecyclerView;

class DropFinishListener implements RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
  final ScrollToPositionRunnable runnable;

  DropFinishListener(ScrollToPositionRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onAnimationsFinished() {
    DropAnimationListener listener = runnable.listener;
    listener.adapter.notifyItemChanged(listener.adapter.getPositionForId(listener.id));
  }
}
