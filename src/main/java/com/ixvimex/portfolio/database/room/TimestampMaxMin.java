/*
 * Holds the newest and oldest timestamps, as queryMaxMinTimestamp returns.
 */
package com.ixvimex.portfolio.database.room;

public class TimestampMaxMin {
    public long maxTimestamp;
    public long minTimestamp;
}
