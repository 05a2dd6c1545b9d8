// Stand-in for WebSphere's PMI Stats: a named set of statistics with nested sub-stats.
package com.ibm.websphere.pmi.stat;

public class Stats {
    private String name;
    private Statistic[] statistics;
    private Stats[] subStats;

    public Stats(String name, Statistic[] statistics, Stats[] subStats) {
        this.name = name;
        this.statistics = statistics;
        this.subStats = subStats;
    }

    public String getName() {
        return name;
    }

    public Statistic[] getStatistics() {
        return statistics;
    }

    public Stats[] getSubStats() {
        return subStats;
    }
}
