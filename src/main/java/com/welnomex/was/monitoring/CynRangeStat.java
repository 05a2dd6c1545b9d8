/*
 * CynStat that adds current, low, high, integral and mean values.
 */
package com.welnomex.was.monitoring;

public interface CynRangeStat extends CynStat
{
    long getCurrent();

    long getLowWaterMark();

    long getHighWaterMark();

    double getIntegral();

    double getMean();
}
