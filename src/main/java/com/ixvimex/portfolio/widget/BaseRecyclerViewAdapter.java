package com.ixvimex.portfolio.widget;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter over one list of items. Subclasses fill and reorder the list through getList() and
 * fire mOnItemClickListener from their rows.
 */
public abstract class BaseRecyclerViewAdapter<D, VH extends BaseRecyclerViewAdapter.BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final List<D> mList = new ArrayList<>();

    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Inflates a row layout with the RecyclerView's layout params, without attaching it.
     */
    protected View inflate(ViewGroup parent, @LayoutRes int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public D getItem(int position) {
        return mList.get(position);
    }

    /**
     * The backing list itself; changes show after a notify call.
     */
    protected List<D> getList() {
        return mList;
    }

    /**
     * A read-only view of the items.
     */
    public List<D> getItemList() {
        return Collections.unmodifiableList(mList);
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    /**
     * Binds the subclass's @BindView fields through its checked-in _ViewBinding class.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
