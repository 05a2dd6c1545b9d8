/*
 * Carries EJB and web application counts plus connection pool views, all fixed at construction.
 */
package com.welnomex.command.monitoring;

public class PerfSummary
{
    private int ejbCount_;
    private int webAppCount_;
    /**
     * Stored and returned by reference, without a copy.
     */
    private ConnectionPoolInfo[] connectionPools_;

    public PerfSummary(int ejbCount, int webAppCount, ConnectionPoolInfo[] connectionPools)
    {
        ejbCount_ = ejbCount;
        webAppCount_ = webAppCount;
        connectionPools_ = connectionPools;
    }

    public int getEJBCount()
    {
        return ejbCount_;
    }

    public int getWebAppCount()
    {
        return webAppCount_;
    }

    public ConnectionPoolInfo[] getConnectionPools()
    {
        return connectionPools_;
    }
}
