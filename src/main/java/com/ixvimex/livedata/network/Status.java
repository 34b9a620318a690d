/*
 * Three constants, SUCCESS, ERROR and LOADING, with no fields or behavior.
 */
package com.ixvimex.livedata.network;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
