/*
 * Read-only view of one connection pool's name, capacity, wait and failure figures.
 */
package com.welnomex.command.monitoring;

public interface ConnectionPoolInfo
{
    String getName();

    int getMaxCapacity();

    int getWaitersCount();

    int getAverageWaitTime();

    int getFailuresCount();

    double getPercentUsed();

    int getActiveConnectionsCount();
}
