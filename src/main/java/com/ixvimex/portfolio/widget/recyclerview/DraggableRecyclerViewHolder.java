/*
 * Lets a view holder react when its item is selected.
 */
package com.ixvimex.portfolio.widget.recyclerview;

public interface DraggableRecyclerViewHolder {

    /**
     * Notice item selected
     */
    void onItemSelected();

}
