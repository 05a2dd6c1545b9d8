/*
 * Adds up call counts and elapsed milliseconds for five credential vault operations, each kept in
 * its own counter and total. A caller takes a start value from startTimer, runs the operation,
 * then passes that value with one of the byte ids to endTimer. endTimer adds the elapsed time and
 * increments the counter for that id. The enabled flag is only stored and returned; none of the
 * timing methods read it. clear zeroes the figures, and toString reports them.
 */
package com.welnomex.wsportal;

import com.welnomex.probe.log.ProbeLogger;

/**
 * Calls to CredentialVault are monitored using a CredentialVaultData object. The following methods are monitored:
 *  - getCredential()
 *  - setCredential() for binary credentials
 *  - setCredential() for user/password credentials
 *  - createSlot()
 *  - deleteSlot()
 */
public class CredentialVaultData {

	public static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo\n\n\n(C) Copyright ExampleCo Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n\n@(#)08   1.4   ppe.probe/src/java/com/welnomex/wsportal/CredentialVaultData.java, am_ppe.probe, claret, 20060328161511 1/10/05 15:55:09\n";

	// all timers
	int getCredentialCount = 0;
    /**
     * Each operation has a count and total pair. endTimer updates both together and clear zeroes
     * both, so a total divided by its count gives the mean time per call.
     */
    long getCredentialTotalTime = 0;
    int setCredentialBinaryCount = 0;
    long setCredentialBinaryTotalTime = 0;
    int setCredentialUserPasswordCount = 0;
    long setCredentialUserPasswordTotalTime = 0;
    int createSlotCount = 0;
    long createSlotTotalTime = 0;
    int deleteSlotCount = 0;
    long deleteSlotTotalTime = 0;
    
	/**
	 * Only setEnabled and isEnabled touch this flag. endTimer records calls whether it is true or
	 * false, and clear leaves it as it is.
	 */
	boolean enabled = false;

	/**
	 * These ids are the case labels in endTimer, so each value must stay distinct; a repeated
	 * value would not compile.
	 */
	public final static byte GET_CREDENTIAL              = 11;
	public final static byte SET_CREDENTIAL_BINARY       = 12;
	public final static byte SET_CREDENTIAL_USERPASSWORD = 13;
	public final static byte CREATE_SLOT                 = 14;
	public final static byte DELETE_SLOT                 = 15;

    /**
     * Start the timer 
     * @return timer
     */
    public long startTimer() {
        // The result is a wall-clock reading in milliseconds, meaningful only as the timer
        // argument to endTimer.
        return System.currentTimeMillis();
    }

	/**
	 * Stop a timer and add the timer to the aggregated total of the ACD
	 * @param methodId one of the methods CredentialVaultData monitors
	 * @param timer
	 */
	public void endTimer(byte methodId, long timer) {
		// For example, with a start value of 1000 and a current time of 1250, GET_CREDENTIAL adds
		// 1 to getCredentialCount and 250 to getCredentialTotalTime.
		switch(methodId) {
			case GET_CREDENTIAL:
				getCredentialCount ++;
				getCredentialTotalTime += System.currentTimeMillis() - timer;
				break;
			case SET_CREDENTIAL_BINARY:
				setCredentialBinaryCount ++;
				setCredentialBinaryTotalTime += System.currentTimeMillis() - timer;
				break;
			case SET_CREDENTIAL_USERPASSWORD:
				setCredentialUserPasswordCount ++;
				setCredentialUserPasswordTotalTime += System.currentTimeMillis() - timer;
				break;
			case CREATE_SLOT:
				createSlotCount ++;
				createSlotTotalTime += System.currentTimeMillis() - timer;
				break;
			case DELETE_SLOT:
				deleteSlotCount ++;
				deleteSlotTotalTime += System.currentTimeMillis() - timer;
				break;
			// An unknown id changes no counter; the id is only logged as text, for example "99".
			default:
                ProbeLogger.getInstance().writeLog(-1, "PROBE_WSPORTAL_CREDENTIALVAULTDATA_ENDTIMER", new Object[] {String.valueOf(methodId)});
		}

	}

	/**
	 * Enable/disable this ACD object.
	 * @param flag
	 */
	public void setEnabled(boolean flag) {
		enabled = flag;
	}

	/**
	 * @return true if this ACD object is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Clear the data in the ACD object.
	 */
	public void clear() {
        getCredentialCount = 0;
        getCredentialTotalTime = 0;
        setCredentialBinaryCount = 0;
        setCredentialBinaryTotalTime = 0;
        setCredentialUserPasswordCount = 0;
        setCredentialUserPasswordTotalTime = 0;
        createSlotCount = 0;
        createSlotTotalTime = 0;
        deleteSlotCount = 0;
        deleteSlotTotalTime = 0;	
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		// The header is followed by one name=value line per field, each count before its total, in
		// the same order as the ids.
		buf.append("com.welnomex.wsportal.CredentialVaultData:");
		buf.append("\ngetCredentialCount=");
		buf.append(getCredentialCount);
		buf.append("\ngetCredentialTotalTime=");
		buf.append(getCredentialTotalTime);
		buf.append("\nsetCredentialBinaryCount=");
		buf.append(setCredentialBinaryCount);
		buf.append("\nsetCredentialBinaryTotalTime=");
		buf.append(setCredentialBinaryTotalTime);
		buf.append("\nsetCredentialUserPasswordCount=");
		buf.append(setCredentialUserPasswordCount);
		buf.append("\nsetCredentialUserPasswordTotalTime=");
		buf.append(setCredentialUserPasswordTotalTime);
		buf.append("\ncreateSlotCount=");
		buf.append(createSlotCount);
		buf.append("\ncreateSlotTotalTime=");
		buf.append(createSlotTotalTime);
		buf.append("\ndeleteSlotCount=");
		buf.append(deleteSlotCount);
		buf.append("\ndeleteSlotTotalTime=");
		buf.append(deleteSlotTotalTime);
		return buf.toString();
	}

}
