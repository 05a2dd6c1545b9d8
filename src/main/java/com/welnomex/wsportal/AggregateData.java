package com.welnomex.wsportal;

/**
 * An AggregateData object is for monitoring the performance of one or multiple methods. The number of calls
 * and the total processing time of these calls are added up.
 */
public class AggregateData {

	public static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo\n\n\n(C) Copyright ExampleCo Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n\n@(#)42   1.1   ppe.probe/src/java/com/welnomex/wsportal/AggregateData.java, am_ppe.probe, claret, 20060328161511 1/25/05 12:42:29\n";

	int count = 0;
	long totalTime = 0;
	boolean enabled = false;

	String type;

	/**
	 * Constructor
	 * 
	 * @param _type the type description of the aggregate data
	 */
	public AggregateData(String _type) {
		type = _type;
	}

	/**
	 * Start the timer specifically for this aggregate data. A timer must be started explicitly before it is stopped with endTimer().
	 * 
	 * @return the start time in milliseconds
	 */
	public long startTimer() {
		return System.currentTimeMillis();
	}

	/**
	 * Stop a timer and add the timer to the aggregated total 
	 * @param timer
	 */
	public void endTimer(long timer) {
		// timer must be a value returned by startTimer(), because the elapsed time is the
		// difference of two System.currentTimeMillis() readings. For example, starting at 5000 and
		// ending at 5120 adds 120 ms and counts one call.
		totalTime += System.currentTimeMillis() - timer;
		count ++;
	}

	/**
	 * Enable/disable this aggregate data module.
	 * @param flag
	 */
	public void setEnabled(boolean flag) {
		enabled = flag;
	}

	/**
	 * Clear the aggregated data saved for this module 
	 */
	public void clear() {
		// Only the totals are reset; the enabled flag and the type keep their values.
		count = 0;
		totalTime = 0;
	}

	/**
	 * @return true if this module is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Aggregate data for ");
		// A null type is appended as the text "null".
		buf.append(type);
		buf.append(": count=");
		buf.append(count);
		buf.append(", totalTime=");
		buf.append(totalTime);
		return buf.toString();
	}

}
