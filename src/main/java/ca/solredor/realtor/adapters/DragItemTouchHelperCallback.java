/*
 * Connects a RecyclerView's ItemTouchHelper to an ItemDragHelperAdapter, so rows can be reordered
 * by long-press and vertical drag, with each move handed to the adapter's onItemMove.
 */
package ca.solredor.realtor.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Simple callback methods for an item touch helper adapter.
 */
public class DragItemTouchHelperCallback extends ItemTouchHelper.Callback {

	private final ItemDragHelperAdapter adapter;

	public DragItemTouchHelperCallback(ItemDragHelperAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Defines the drag-and-movement behavior
	 **/
	@Override
	public int getMovementFlags(RecyclerView recyclerView,
	                            RecyclerView.ViewHolder viewHolder) {

		final int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
		// Swipe directions are declared, but isItemViewSwipeEnabled returns false, so no swipe
		// starts from touch and the empty onSwiped is not reached that way.
		final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

		return makeMovementFlags(dragFlags, swipeFlags);
	}

	/**
	 * Defines an action to perform when moving an item
	 **/
	@Override
	public boolean onMove(RecyclerView recyclerView,
	                      RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// The adapter's return value tells the helper whether the move took place.
		return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

}
