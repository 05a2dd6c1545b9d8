/*
 * ORB statistics of one server: concurrent and total requests, lookup time, and per-interceptor
 * processing times through getORBInterceptors.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

public interface ORBData
{
    String getName();

    ORBInterceptor[] getORBInterceptors();

    CynRangeStat getConcurrentRequests();

    CynCountStat getTotalRequests();

    CynTimeStat getLookupTime();
}
