/*
 * CynStat that adds count, total, mean, min and max values.
 */
package com.welnomex.was.monitoring;

public interface CynTimeStat extends CynStat
{
    long getCount();

    long getTotal();

    double getMean();

    long getMin();

    long getMax();
}
