/*
 * Common description of a statistic: name, description, unit and start and last-sample times.
 */
package com.welnomex.was.monitoring;

public interface CynStat
{
    String getName();

    String getDescription();

    String getUnit();

    long getStartTime();

    long getLastSampleTime();
}
