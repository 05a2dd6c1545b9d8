/*
 * Transaction statistics of one server, kept as local and global pairs: counts of transactions
 * begun, committed, rolled back and timed out, active counts, optimizations and global
 * involvement, and time statistics for commit, prepare, before-completion and whole-transaction
 * durations.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynTimeStat;

public interface JTARuntime
{
    String getName();

    CynCountStat getLocalTransTimeout();

    CynCountStat getGlobalTransTimeout();

    CynCountStat getLocalTransRolledBack();

    CynCountStat getGlobalTransRolledBack();

    CynCountStat getLocalTransCommitted();

    CynCountStat getGlobalTransCommitted();

    CynCountStat getNumOptimizations();

    CynTimeStat getLocalCommitDuration();

    CynTimeStat getLocalBeforeCompletionDuration();

    CynTimeStat getGlobalCommitDuration();

    CynTimeStat getGlobalPrepareDuration();

    CynTimeStat getGlobalBeforeCompletionDuration();

    CynTimeStat getLocalTranDuration();

    CynTimeStat getGlobalTranDuration();

    CynCountStat getActiveLocalTrans();

    CynCountStat getActiveGlobalTrans();

    CynCountStat getLocalTransBegun();

    CynCountStat getGlobalTransInvolved();

    CynCountStat getGlobalTransBegun();
}
