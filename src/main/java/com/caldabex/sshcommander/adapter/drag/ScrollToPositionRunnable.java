/*
 * Posted by DropAnimationListener; when run, it waits for the current item animations to finish
 * and then hands off to DropFinishListener.
 */
package com.caldabex.sshcommander.adapter.drag;

class ScrollToPositionRunnable implements Runnable {
  final DropAnimationListener listener;

  ScrollToPositionRunnable(DropAnimationListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.recyclerView.getItemAnimator().isRunning(new DropFinishListener(ScrollToPositionRunnable.this));
  }
}
