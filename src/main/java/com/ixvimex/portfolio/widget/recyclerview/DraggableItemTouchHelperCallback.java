package com.ixvimex.portfolio.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Vertical drag without swipe. A drag starts only through ItemTouchHelper.startDrag (a long press
 * does not start one), and each move is handed to the adapter.
 */
public final class DraggableItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final DraggableRecyclerViewAdapter mAdapter;

    public DraggableItemTouchHelperCallback(DraggableRecyclerViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A holder that wants to know is told when it is picked up for dragging.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG
                && viewHolder instanceof DraggableRecyclerViewHolder) {
            ((DraggableRecyclerViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
