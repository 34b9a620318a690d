package com.ixvimex.portfolio.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Notified when a drag should start for a particular view holder.
 */
public interface OnStartDragListener {

    /**
     * Notice drag starting
     * @param viewHolder the view holder being dragged
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
