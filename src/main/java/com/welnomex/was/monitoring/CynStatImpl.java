/*
 * Abstract base that holds the five shared CynStat values, fixed at construction. Subclasses call
 * the protected constructor and add their own figures.
 */
package com.welnomex.was.monitoring;

public abstract class CynStatImpl implements CynStat
{
    private String name_;
    private String description_;
    private String unit_;
    private long startTime_;
    private long lastSampleTime_;

    /**
     * The time values are stored as given. Their unit is not defined in this class.
     */
    protected CynStatImpl(String name, String description, String unit,
                          long startTime, long lastSampleTime)
    {
        name_ = name;
        description_ = description;
        unit_ = unit;
        startTime_ = startTime;
        lastSampleTime_ = lastSampleTime;
    }

    public String getName()
    {
        return name_;
    }

    public String getDescription()
    {
        return description_;
    }

    public String getUnit()
    {
        return unit_;
    }

    public long getStartTime()
    {
        return startTime_;
    }

    public long getLastSampleTime()
    {
        return lastSampleTime_;
    }
}
