/*
 * Holds one sample of server monitoring state, taken at a given time, as runtime, transaction, ORB
 * and per-resource arrays. Every value is set once in the constructor, and no setters exist. The
 * arrays are stored and returned by reference, so any change made through a getter's result is
 * seen by every later caller.
 */
package com.welnomex.command.monitoring;

import com.welnomex.ws50.monitoring.Application;
import com.welnomex.ws50.monitoring.Connector;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.JDBCConnectionPool;
import com.welnomex.ws50.monitoring.JTARuntime;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ServerRuntime;
import com.welnomex.ws50.monitoring.ServletSession;

public class PerfSnapshot
{
    /**
     * The sample time exactly as the caller passed it. Its unit is not defined in this class.
     */
    private long time_;
    private ServerRuntime serverRuntime_;
    private JTARuntime jtaRuntime_;
    private ORBData orbData_;
    private JDBCConnectionPool[] connectionPools_;
    private Connector[] connectors_;
    private ExecuteQueue[] executeQueues_;
    private ServletSession[] servletSessions_;
    private Application[] applications_;

    /**
     * The arrays are kept as passed, not copied. Null is accepted, and the matching getter then
     * returns null.
     */
    public PerfSnapshot(long time, ServerRuntime serverRuntime, JTARuntime jtaRuntime,
                        ORBData orbData, JDBCConnectionPool[] connectionPools,
                        Connector[] connectors, ExecuteQueue[] executeQueues,
                        ServletSession[] servletSessions, Application[] applications)
    {
        time_ = time;
        serverRuntime_ = serverRuntime;
        jtaRuntime_ = jtaRuntime;
        orbData_ = orbData;
        connectionPools_ = connectionPools;
        connectors_ = connectors;
        executeQueues_ = executeQueues;
        servletSessions_ = servletSessions;
        applications_ = applications;
    }

    public long getTime()
    {
        return time_;
    }

    public ServerRuntime getServerRuntime()
    {
        return serverRuntime_;
    }

    public JTARuntime getJTARuntime()
    {
        return jtaRuntime_;
    }

    public ORBData getORBData()
    {
        return orbData_;
    }

    public JDBCConnectionPool[] getConnectionPools()
    {
        return connectionPools_;
    }

    public Connector[] getConnectors()
    {
        return connectors_;
    }

    public ExecuteQueue[] getExecuteQueues()
    {
        return executeQueues_;
    }

    public ServletSession[] getServletSessions()
    {
        return servletSessions_;
    }

    public Application[] getApplications()
    {
        return applications_;
    }
}
