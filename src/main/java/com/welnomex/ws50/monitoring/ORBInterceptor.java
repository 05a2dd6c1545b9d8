/*
 * One ORB interceptor's name and its processing time statistic.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynTimeStat;

public interface ORBInterceptor
{
    String getName();

    CynTimeStat getProcessingTime();
}
