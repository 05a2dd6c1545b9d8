/*
 * Range statistic that stores the values it is given. It does not derive the mean from the
 * integral or check that the low mark is at most the high mark. Only current can change later,
 * through setCurrent.
 */
package com.welnomex.was.monitoring;

public class CynRangeStatImpl extends CynStatImpl implements CynRangeStat
{
    private long current_;
    private long lowWaterMark_;
    private long highWaterMark_;
    private double integral_;
    private double mean_;

    public CynRangeStatImpl(String name, String description, String unit,
                            long startTime, long lastSampleTime, long current,
                            long lowWaterMark, long highWaterMark,
                            double integral, double mean)
    {
        super(name, description, unit, startTime, lastSampleTime);
        current_ = current;
        lowWaterMark_ = lowWaterMark;
        highWaterMark_ = highWaterMark;
        integral_ = integral;
        mean_ = mean;
    }

    public long getCurrent()
    {
        return current_;
    }

    /**
     * Replaces current alone. The low and high water marks are not adjusted to include the new
     * value.
     */
    public void setCurrent(long current)
    {
        current_ = current;
    }

    public long getLowWaterMark()
    {
        return lowWaterMark_;
    }

    public long getHighWaterMark()
    {
        return highWaterMark_;
    }

    public double getIntegral()
    {
        return integral_;
    }

    public double getMean()
    {
        return mean_;
    }
}
