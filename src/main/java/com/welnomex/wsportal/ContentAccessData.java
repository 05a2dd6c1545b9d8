package com.welnomex.wsportal;

import com.welnomex.probe.log.ProbeLogger;

/**
 * This class stores performance data for the content access calls:<BR>
 * getInputStream(), getMarkup(), getURL() and include().
 */
public class ContentAccessData {

	public static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo\n\n\n(C) Copyright ExampleCo Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n\n@(#)07   1.3   ppe.probe/src/java/com/welnomex/wsportal/ContentAccessData.java, am_ppe.probe, claret, 20060328161511 1/10/05 15:55:07\n";

	// all timers
	int getInputStreamCount = 0;
    long getInputStreamTotalTime = 0;
    int getMarkupCount = 0;
    long getMarkupTotalTime = 0;
    int getURLCount = 0;
    long getURLTotalTime = 0;
    int includeCount = 0;
    long includeTotalTime = 0;
    
	boolean enabled = false;

	/**
	 * These ids are the only values endTimer() counts. They are compile-time constants so they can
	 * serve as case labels. A new monitored method needs a constant, a pair of fields, a case, a
	 * reset in clear() and a line in toString().
	 */
	public final static byte GET_INPUTSTREAM = 21;
	public final static byte GET_MARKUP      = 22;
	public final static byte GET_URL         = 23;
	public final static byte INCLUDE         = 24;

	/**
	 * Enable/disable this ACD module
	 * @param flag 
	 */
	public void setEnabled(boolean flag) {
		enabled = flag;
	}

	/**
	 * @return true if this ACD module is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

    /**
     * Start the timer 
     * @return timer
     */
    public long startTimer() {
        return System.currentTimeMillis();
    }

	/**
	 * Stop a timer and add the timer to the aggregated total of the ACD
	 * @param methodId one of the following: GET_INPUTSTREAM, GET_MARKUP, GET_URL, INCLUDE
	 * @param timer
	 */
	public void endTimer(byte methodId, long timer) {
		// Each methodId feeds its own count and total, so different kinds of call never mix. A
		// getMarkup() call lasting 40 ms adds 1 to getMarkupCount and 40 to getMarkupTotalTime,
		// and changes nothing else.
		switch(methodId) {
			case GET_INPUTSTREAM:
				getInputStreamCount ++;
				getInputStreamTotalTime += System.currentTimeMillis() - timer;
				break;
			case GET_MARKUP:
				getMarkupCount ++;
				getMarkupTotalTime += System.currentTimeMillis() - timer;
				break;
			case GET_URL:
				getURLCount ++;
				getURLTotalTime += System.currentTimeMillis() - timer;
				break;
			case INCLUDE:
				includeCount ++;
				includeTotalTime += System.currentTimeMillis() - timer;
				break;
			// An unknown id changes no counter and is only logged with its numeric value. This
			// includes a CredentialVaultData id from 11 to 15.
			default:
                ProbeLogger.getInstance().writeLog(-1, "PROBE_WSPORTAL_CONTENTACCESSDATA_ENDTIMER", new Object[] {String.valueOf(methodId)});
		}

	}

	/**
	 * Clear the data in the ACD object.
	 */
	public void clear() {
        getInputStreamCount = 0;
        getInputStreamTotalTime = 0;
        getMarkupCount = 0;
        getMarkupTotalTime = 0;
        getURLCount = 0;
        getURLTotalTime = 0;
        includeCount = 0;
        includeTotalTime = 0;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("com.welnomex.wsportal.ContentAccessData:");
		buf.append("\ngetInputStreamCount=");
		buf.append(getInputStreamCount);
		buf.append("\ngetInputStreamTotalTime=");
		buf.append(getInputStreamTotalTime);
		buf.append("\ngetMarkupCount=");
		buf.append(getMarkupCount);
		buf.append("\ngetMarkupTotalTime=");
		buf.append(getMarkupTotalTime);
		buf.append("\ngetURLCount=");
		buf.append(getURLCount);
		buf.append("\ngetURLTotalTime=");
		buf.append(getURLTotalTime);
		buf.append("\nincludeCount=");
		buf.append(includeCount);
		buf.append("\nincludeTotalTime=");
		buf.append(includeTotalTime);
		return buf.toString();
	}

}
