/*
 * Extends the command-level web component, the element type of Application.getWebAppComponents,
 * with servlet counts, reloads, errors, requests and response time; getServlets returns a raw Set.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

import java.util.Set;

public interface WebAppComponent extends com.welnomex.command.monitoring.WebAppComponent
{
    Set getServlets();

    String getName();

    CynCountStat getNumLoadedServlets();

    CynCountStat getNumReloads();

    CynCountStat getNumErrors();

    CynTimeStat getAverageResponseTime();

    CynRangeStat getConcurrentRequests();

    CynCountStat getTotalRequests();
}
