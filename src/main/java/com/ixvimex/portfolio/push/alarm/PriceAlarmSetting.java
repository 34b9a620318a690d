/*
 * Room table row for one price alarm: the trading pair and market, the target price kept as text,
 * the direction, the creation time in seconds, and a server-confirmation flag.
 */
package com.ixvimex.portfolio.push.alarm;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity
public class PriceAlarmSetting {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String base;
    public String quote;
    public String market;
    public String price;
    public int alarmway; // 1(falling below price), 2(exceeding price)
    public int times;
    public int valid; // 0(false), 1(true)
}
