package com.welnomex.wsportal;

/**
 * This class stores performance related data for user login and authorization checking.
 */
public class AuthAcData {

	public static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo\n\n\n(C) Copyright ExampleCo Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n\n@(#)06   1.3   ppe.probe/src/java/com/welnomex/wsportal/AuthAcData.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:39:18\n";

	int count = 0;
	long totalTime = 0;
	boolean enabled = false;

	/**
	 * Constructor
	 */
	public AuthAcData() {}

    /**
     * Start the timer 
     * @return timer
     */
    public long startTimer() {
        return System.currentTimeMillis();
    }

	/**
	 * Stop a timer and add the timer to the aggregated total of the ACD
	 * @param timer
	 */
	public void endTimer(long timer) {
		// timer must come from startTimer(). Two calls taking 30 and 70 ms leave count=2 and
		// totalTime=100, so the mean of 50 ms is totalTime / count, usable only when count is
		// above zero.
		totalTime += System.currentTimeMillis() - timer;
		count++;
	}

	/**
	 * Enable/disable this ACD module
	 * @param flag
	 */
	public void setEnabled(boolean flag) {
		// The flag is only stored here; endTimer() adds to the totals whether it is set or not.
		enabled = flag;
	}

	/**
	 * Clear the data in the ACD object.
	 */
	public void clear() {
        // The enabled state survives a clear.
        count = 0;
        totalTime = 0;
	}

	/**
	 * @return true if this ACD module is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("com.welnomex.wsportal.AuthAcData: ");
        buf.append("count=");
        buf.append(count);
        buf.append(", totalTime=");
        buf.append(totalTime);
        return buf.toString();
    }

}
