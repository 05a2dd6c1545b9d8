// Stand-in for WebSphere's RangeStatisticImpl: a PMI gauge with water marks and a time integral.
package com.ibm.websphere.pmi.stat;

public class RangeStatisticImpl extends StatisticImpl {
    private long current;
    private long lowWaterMark;
    private long highWaterMark;
    private double integral;

    public RangeStatisticImpl(String name, String unit, long startTime, long lastSampleTime, long current,
            long lowWaterMark, long highWaterMark, double integral) {
        super(5, name, unit, startTime, lastSampleTime);
        this.current = current;
        this.lowWaterMark = lowWaterMark;
        this.highWaterMark = highWaterMark;
        this.integral = integral;
    }

    public long getCurrent() {
        return current;
    }

    public long getLowWaterMark() {
        return lowWaterMark;
    }

    public long getHighWaterMark() {
        return highWaterMark;
    }

    public double getIntegral() {
        return integral;
    }

    public double getMean() {
        long interval = getLastSampleTime() - getStartTime();
        return interval > 0 ? integral / interval : current;
    }
}
