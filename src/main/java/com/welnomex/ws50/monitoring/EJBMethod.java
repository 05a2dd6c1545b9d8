/*
 * Statistics of one EJB method, reached through EJBComponent.getMethods: call count, response time
 * and concurrency.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

public interface EJBMethod
{
    String getName();

    CynCountStat getInvocations();

    CynTimeStat getResponseTime();

    CynRangeStat getConcurrentRequests();
}
