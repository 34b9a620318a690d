/*
 * Null-safe equality: two nulls are equal, a single null is unequal, otherwise a.equals(b)
 * decides.
 */
package com.ixvimex.livedata.network;

public class Objects {
    public static boolean equals(Object a, Object b) {
        return (a == null) ? (b == null) : (b != null && a.equals(b));
    }
}
