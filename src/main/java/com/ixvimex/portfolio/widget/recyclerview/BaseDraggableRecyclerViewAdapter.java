package com.ixvimex.portfolio.widget.recyclerview;

import com.ixvimex.portfolio.widget.BaseRecyclerViewAdapter;

import java.util.List;

/**
 * A list adapter whose rows can be reordered by dragging: a move shifts the item within the
 * backing list.
 */
public abstract class BaseDraggableRecyclerViewAdapter<D, VH extends BaseRecyclerViewAdapter.BaseViewHolder>
        extends BaseRecyclerViewAdapter<D, VH> implements DraggableRecyclerViewAdapter {

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        List<D> list = getList();
        list.add(toPosition, list.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}
