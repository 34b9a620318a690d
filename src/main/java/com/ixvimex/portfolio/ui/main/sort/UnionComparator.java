/*
 * Chains comparators in the order they were added. compare returns the first non-zero result, and
 * returns 0 when every comparator ties or the chain is empty. add returns this so calls can be
 * chained; the sort manager uses this to put favorites ahead of a secondary key.
 */
package com.ixvimex.portfolio.ui.main.sort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class UnionComparator<T> implements Comparator<T> {

    private List<Comparator<T>> mList = new ArrayList<>();

    public UnionComparator() { }

    @Override
    public int compare(T lhs, T rhs) {
        int ret = 0;
        if (!mList.isEmpty()) {
            int r = 0;
            boolean found = false;
            for (Comparator<T> comparator : mList) {
               r = comparator.compare(lhs, rhs);
               if (0 != r) {
                   found = true;
                   break;
               }
            }
            if (found) {
                ret = r;
            }
        }
        return ret;
    }

    public UnionComparator add(Comparator<T> comparator) {
        mList.add(comparator);
        return this;
    }
}
