/*
 * CynStat that adds a single count value.
 */
package com.welnomex.was.monitoring;

public interface CynCountStat extends CynStat
{
    long getCount();
}
