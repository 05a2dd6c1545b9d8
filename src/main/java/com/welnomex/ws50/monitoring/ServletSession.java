/*
 * Statistics of one session manager: sessions created, invalidated and discarded, live and active
 * ranges, affinity breaks, and time statistics for lifetimes and for reading and writing sessions
 * externally. getPerfSnapShot collects one per SessionManager MBean that returns stats.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

public interface ServletSession
{
    String getName();

    CynCountStat getActivateForNonExistSessions();

    CynCountStat getInvalidatedViaTimeout();

    CynTimeStat getTimeSinceLastActivated();

    CynCountStat getAffinityBreaks();

    CynTimeStat getExternalWriteSize();

    CynTimeStat getExternalWriteTime();

    CynTimeStat getExternalReadSize();

    CynTimeStat getExternalReadTime();

    CynCountStat getCacheDiscards();

    CynCountStat getNoRoomForNewSessions();

    CynRangeStat getLiveSessions();

    CynRangeStat getActiveSessions();

    CynTimeStat getSessionLifeTime();

    CynCountStat getInvalidatedSessions();

    CynCountStat getCreatedSessions();

    CynTimeStat getSerializableSessObjSize();
}
