/*
 * Abstract comparator base that holds one direction flag, fixed at construction. Each protected
 * helper applies that flag to strings, booleans, ints or doubles by swapping the operand order.
 * Subclasses call these helpers so that all of them share the same ascending or descending rule.
 */
package com.ixvimex.portfolio.ui.main.sort;

import android.text.TextUtils;

import java.util.Comparator;

public abstract class BaseComparator<T> implements Comparator<T> {

    private boolean mASC = true;

    public BaseComparator(boolean asc) {
        mASC = asc;
    }

    /**
     * Null and empty strings count as equal to each other and as smaller than any non-empty
     * string. Ascending therefore puts them first and descending puts them last. Two non-empty
     * strings use String.compareTo, which is case-sensitive.
     */
    protected final int compareString(String lhs, String rhs) {
        int ret = -1;
        boolean le = TextUtils.isEmpty(lhs);
        boolean re = TextUtils.isEmpty(rhs);
        if (le && re) {
            ret = 0;
        }
        else if (le) {
            ret = mASC ? -1 : 1;
        }
        else if (re) {
            ret = mASC ? 1 : -1;
        }
        else {
            ret = mASC ? lhs.compareTo(rhs) : rhs.compareTo(lhs);
        }
        return ret;
    }

    protected final int compareBoolean(boolean lhs, boolean rhs) {
        return mASC ? Boolean.compare(lhs, rhs) : Boolean.compare(rhs, lhs);
    }

    protected final int compareInteger(int lhs, int rhs) {
        return mASC ? lhs - rhs : rhs - lhs;
    }

    protected final int compareDouble(double lhs, double rhs) {
        return mASC ? Double.compare(lhs, rhs) : Double.compare(rhs, lhs);
    }
}
