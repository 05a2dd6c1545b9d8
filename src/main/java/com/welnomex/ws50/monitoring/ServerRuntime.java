/*
 * Server-wide runtime figures: JVM uptime and memory, with total memory as a range, plus system
 * free memory and CPU utilization as count and time statistics.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

public interface ServerRuntime
{
    String getName();

    CynCountStat getJVMUpTime();

    CynCountStat getJVMUsedMemory();

    CynCountStat getJVMFreeMemory();

    CynRangeStat getJVMTotalMemory();

    CynCountStat getSystemFreeMemory();

    CynTimeStat getSystemAvgCPUUtilization();

    CynCountStat getSystemCPUUtilization();
}
