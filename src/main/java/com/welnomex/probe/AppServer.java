/*
 * Application-server plug-in contract. ProbeSystem calls initialize once at registration,
 * ProbeController calls setProbeEnabled on start and stop, and ProbeUtils.getUserId consults
 * getUserId before falling back to the container's remote user.
 */
package com.welnomex.probe;

import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.Transport;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public interface AppServer {

    void initialize();

    String getAppServerPlatform();

    String getUserId(HttpServletRequest req);

    void setProbeEnabled(boolean flag);

    AppServerInfo getAppServerInfo();

    Object[] getDataSources();

    Transport[] getTrasportArray();

    HashMap getThreadPoolSizes();

    PerfSummary getPerfSummary(boolean populate);
}
