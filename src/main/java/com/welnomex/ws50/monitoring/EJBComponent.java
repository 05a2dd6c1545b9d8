/*
 * Extends the command-level EJB component, the element type of Application.getEJBComponents, with
 * PMI statistics for one bean: instance pool ranges and counts, lifecycle counters for creates,
 * removes, activations, passivations, loads and stores, message counts, and the matching time
 * statistics.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

public interface EJBComponent extends com.welnomex.command.monitoring.EJBComponent
{
    String getName();

    int getType();

    /**
     * Each entry carries one method's invocations, response time and concurrent requests; see
     * EJBMethod.
     */
    EJBMethod[] getMethods();

    CynRangeStat getPoolSize();

    CynTimeStat getAvgDrainSize();

    CynCountStat getDrainsFromPool();

    CynCountStat getReturnsDiscarded();

    CynCountStat getReturnsToPool();

    CynCountStat getGetsFound();

    CynCountStat getGetsFromPool();

    CynRangeStat getActiveMethods();

    CynTimeStat getAvgRemoveTime();

    CynTimeStat getAvgCreateTime();

    CynTimeStat getAvgMethodRT();

    CynCountStat getTotalMethodCalls();

    CynRangeStat getConcurrentLives();

    CynRangeStat getReadyBeans();

    CynCountStat getNumDestroys();

    CynCountStat getNumInstantiates();

    CynCountStat getNumRemoves();

    CynCountStat getNumCreates();

    CynCountStat getNumActivates();

    CynCountStat getNumPassivates();

    CynCountStat getNumLoads();

    CynCountStat getNumStores();

    CynCountStat getMessageCount();

    CynCountStat getMessageBackOutCount();

    CynRangeStat getServerSessionUsage();

    CynTimeStat getAvgSrvSessionWaitTime();

    CynTimeStat getActivationTime();

    CynTimeStat getPassivationTime();

    CynTimeStat getLoadTime();

    CynTimeStat getStoreTime();
}
