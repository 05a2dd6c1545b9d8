// Stand-in for WebSphere's StatisticImpl: the common part of a PMI statistic sample.
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiDataInfo;

public abstract class StatisticImpl implements Statistic {
    private int type;
    private String name;
    private String unit;
    private long startTime;
    private long lastSampleTime;

    public StatisticImpl(int type, String name, String unit, long startTime, long lastSampleTime) {
        this.type = type;
        this.name = name;
        this.unit = unit;
        this.startTime = startTime;
        this.lastSampleTime = lastSampleTime;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLastSampleTime() {
        return lastSampleTime;
    }

    public PmiDataInfo getDataInfo() {
        return new PmiDataInfo(type);
    }
}
