/*
 * Plain holder for one price bar: start and end dates, open, high, low, close and volume.
 */
package com.ixvimex.portfolio.data;

import java.util.Date;

public class HistoryPrice {
    public Date date;
    public Date endDate;
    public double open;
    public double high;
    public double low;
    public double close;
    public double volume;
}
