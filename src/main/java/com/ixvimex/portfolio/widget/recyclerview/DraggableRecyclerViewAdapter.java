package com.ixvimex.portfolio.widget.recyclerview;

/**
 * Implemented by adapters whose items can be reordered by dragging.
 */
public interface DraggableRecyclerViewAdapter {

    /**
     * Called when an item is moved from one position to another
     */
    boolean onItemMove(int fromPosition, int toPosition);

}
