/*
 * View holder for the drag-reorder adapter. Once enableDrag has been called, a long click starts a
 * drag, and the drag shadow is drawn by a FrameShadowBuilder anchored at the touch point.
 */
package com.caldabex.sshcommander.adapters.views;

import android.graphics.Point;
import android.view.View;

import com.caldabex.sshcommander.adapter.drag.DragReorderAdapter;
import com.caldabex.sshcommander.adapter.drag.FrameShadowBuilder;

public class DraggableView<V extends View> extends DragReorderAdapter.DragViewHolder implements View.OnLongClickListener
{
	
	private V contentView;
	/**
	 * Drag starts off, and enableDrag is the only place that sets it, so once it is on it stays on
	 * for the life of the holder.
	 */
	private boolean dragEnabled = false;
	
	public DraggableView(DragReorderAdapter adapter, V contentView)
	{
		super(adapter, contentView);
		this.contentView = contentView;
	}
	
	public void enableDrag()
	{
		dragEnabled = true;
	}
	
	public V getContentView()
	{
		return contentView;
	}
	
	public boolean isDragEnabled()
	{
		return dragEnabled;
	}
	
	@Override
	public View.DragShadowBuilder createShadowBuilder(View view, Point touchPoint)
	{
		return new FrameShadowBuilder(view, touchPoint);
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		if (dragEnabled)
		{
			beginDrag();
		}
		// Returning the flag marks the long click as consumed only when a drag actually began;
		// otherwise the event is left for other handlers.
		return dragEnabled;
	}
	
}
