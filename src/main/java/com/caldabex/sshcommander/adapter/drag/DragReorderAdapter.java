/*
 * Adds drag-to-reorder to a sectioned RecyclerView adapter using the platform drag-and-drop API. A
 * DragViewHolder starts a drag that carries a DragState with the item's stable id and shadow
 * metrics, and the RecyclerView's drag listener follows it: it rebinds the item on start, moves it
 * with notifyItemMoved once item animations finish when the pointer is over another allowed
 * position, scrolls near the edges, and refreshes the item after the drop. Touches recorded by the
 * item touch listener give the grab point inside the row. Subclasses decide which moves are
 * allowed and map ids to positions.
 */
package com.caldabex.sshcommander.adapter.drag;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import com.caldabex.sshcommander.adapter.SectionedRecyclerAdapter;

import java.lang.ref.WeakReference;

public abstract class DragReorderAdapter<VH extends DragReorderAdapter.DragViewHolder> extends SectionedRecyclerAdapter<VH> implements View.OnDragListener, RecyclerView.OnItemTouchListener {
  /**
   * Scroll step for each auto-scroll call: two density-independent pixels in pixels, for example 4
   * px at density 2.0.
   */
  private final int scrollMargin = (int) (1f * 2 * Resources.getSystem().getDisplayMetrics().density);
  /**
   * Id of the item being dragged, or -1 when no drag is running.
   */
  private       long draggedId   = -1;

  private final Handler  handler    = new Handler(Looper.getMainLooper());
  /**
   * Latest pointer position waiting for a swap; non-null means a finished-animation callback is
   * already queued, so further moves only update it.
   */
  private       PointF   lastTouch  = null;
  private final PointF   startPoint = new PointF();
  private final PointF   currentPoint = new PointF();
  private final Point    touchPoint = new Point();
  private       int      scrollState = RecyclerView.SCROLL_STATE_IDLE;
  private       DragState dragging;

  private final WeakReference<RecyclerView> recyclerViewRef;

  /**
   * Keeps auto-scrolling while the pointer rests near an edge: when a scroll settles, and after
   * each scroll step, scrollIfDragging repeats autoScroll from the last drag point.
   */
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      scrollState = newState;
      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        scrollIfDragging(recyclerView);
      }
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          scrollIfDragging(recyclerView);
        }
      });
    }
  };

  public DragReorderAdapter(RecyclerView recyclerView) {
    this.recyclerViewRef = new WeakReference<>(recyclerView);

    recyclerView.setOnDragListener(this);
    recyclerView.setOnScrollListener(scrollListener);

    recyclerView.addOnItemTouchListener(this);
    // Stable ids are required because the drag is tracked by item id through
    // findViewHolderForItemId.
    setHasStableIds(true);
  }

  public DragReorderAdapter() {
    this.recyclerViewRef = null;
  }

  public long getDraggedId() {
    return draggedId;
  }

  public Point getTouchPoint() {
    return new Point(touchPoint.x, touchPoint.y);
  }

  public abstract boolean canSwap(int from, int to);

  /**
   * Must return the current position of the item with this id, because positions change during the
   * drag.
   */
  public abstract int getPositionForId(long id);

  private void scrollIfDragging(RecyclerView recyclerView) {
    if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
      return;
    }

    if (!currentPoint.equals(0, 0)) {
      if (dragging != null) {
        autoScroll(recyclerView, currentPoint.x, currentPoint.y, dragging);
      }
    }
  }

  // Called when the dragged item is dropped.
  public void onItemDropped() {
  }

  @Override
  public boolean onDrag(View v, DragEvent event) {
    if (v == recyclerViewRef.get()) {
      final RecyclerView recyclerView = (RecyclerView) v;

      DragState state = (DragState) event.getLocalState();

      final long id = state.id;

      switch (event.getAction()) {
        case DragEvent.ACTION_DRAG_STARTED:
          // Recording the id and rebinding the row lets the binding code see the dragged item
          // through getDraggedId.
          draggedId = id;
          final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId(id);
          if (holder != null) {
            notifyItemChanged(holder.getAdapterPosition());
          }
          break;
        case DragEvent.ACTION_DRAG_LOCATION:

          float touchX = event.getX();
          float touchY = event.getY();

          int overPos = -1;
          int draggedPos = getPositionForId(id);

          View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
          if (view != null) {
            overPos = recyclerView.getChildViewHolder(view).getAdapterPosition();
          }

          // A swap is considered only when the pointer is over a row other than the dragged one.
          if (overPos >= 0 && draggedPos != overPos) {
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            boolean needsListener = false;
            if (lastTouch == null) {
              lastTouch = new PointF();
              needsListener = true;
            }
            lastTouch.x = touchX;
            lastTouch.y = touchY;
            if (needsListener) {
              // Swap once the running item animations are done, using the latest touch position.
              itemAnimator.isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                  if (lastTouch == null) {
                    return;
                  }
                  int draggedPos = getPositionForId(id);
                  View view = recyclerView.findChildViewUnder(lastTouch.x, lastTouch.y);
                  if (view != null) {
                    int overPos = recyclerView.getChildViewHolder(view).getAdapterPosition();
                    if (canSwap(draggedPos, overPos)) {
                      // Moves that involve position 0 scroll to the top first; with draggedPos 3
                      // and overPos 0, scrollToPosition(0) runs and then notifyItemMoved(3, 0).
                      if (draggedPos == 0 || overPos == 0) {
                        recyclerView.scrollToPosition(0);
                      }
                      notifyItemMoved(draggedPos, overPos);
                    }
                  }
                  lastTouch = null;
                }
              });
            }
          }

          recyclerView.setOnScrollListener(scrollListener);

          currentPoint.set(touchX, touchY);
          dragging = state;

          autoScroll(recyclerView, touchX, touchY, state);
          break;
        case DragEvent.ACTION_DROP:
          onItemDropped();
          break;
        case DragEvent.ACTION_DRAG_ENDED:
          draggedId = -1;
          startPoint.set(0, 0);
          currentPoint.set(0, 0);
          dragging = null;
          recyclerView.getItemAnimator().isRunning(new DropAnimationListener(this, id, recyclerView));
          break;
      }
    }

        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Records every touch without intercepting it, so beginDrag knows where in the list the
        // finger is.
        this.touchPoint.set((int) motionEvent.getX(), (int) motionEvent.getY());
        return false;
    }

    private void autoScroll(RecyclerView recyclerView, float touchX, float touchY, DragState state) {
        // Example: with touchOffset.y 20, a pointer above y 20 scrolls up; with a shadow height of
        // 100, a pointer below the list height minus 80 scrolls down. Either case drops the
        // pending swap and any queued handler messages.
        if (recyclerView.canScrollVertically(-1) && touchY < state.touchOffset.y) {
            handler.removeCallbacksAndMessages(null);
            lastTouch = null;
            recyclerView.scrollBy(0, -scrollMargin);
        } else if (recyclerView.canScrollVertically(1) &&
                touchY > recyclerView.getHeight() - (state.shadowSize.y - state.touchOffset.y)) {
            handler.removeCallbacksAndMessages(null);
            lastTouch = null;
            recyclerView.scrollBy(0, scrollMargin);
        }
    }

    /**
     * Copy of the drag's item id, shadow size and grab point, carried as the drag's local state.
     */
    private static final class DragState {
        final long  id;
        final Point shadowSize;
        final Point touchOffset;

        public DragState(long id, Point shadowSize, Point touchOffset) {
            this.id = id;
            this.shadowSize = new Point(shadowSize);
            this.touchOffset = new Point(touchOffset);
        }
    }

    public static abstract class DragViewHolder extends RecyclerView.ViewHolder {
        final DragReorderAdapter<?> owner;

        public void beginDrag() {
            Point touchPoint = owner.getTouchPoint();
            // Converts the list-level touch to coordinates inside the row, clamped at 0; for
            // example, touch y 250 in a row at y 200 gives an offset of 50.
            touchPoint.x = Math.max(touchPoint.x - (int) itemView.getX(), 0);
            touchPoint.y = Math.max(touchPoint.y - (int) itemView.getY(), 0);
            startDragWithShadow(createShadowBuilder(itemView, touchPoint));
        }

        public DragViewHolder(DragReorderAdapter<?> owner, View itemView) {
            super(itemView);
            this.owner = owner;
        }

        public abstract View.DragShadowBuilder createShadowBuilder(View page, Point touchPoint);

        public void startDragWithShadow(View.DragShadowBuilder shadowBuilder) {
            Point shadowSize = new Point();
            Point touchOffset = new Point();
            shadowBuilder.onProvideShadowMetrics(shadowSize, touchOffset);

            // The DragState travels as local state, so onDrag can read the id and shadow metrics.
            itemView.startDrag(null, shadowBuilder, new DragState(getItemId(), shadowSize, touchOffset), 0);
            owner.notifyItemChanged(getAdapterPosition());
        }
    }
}
