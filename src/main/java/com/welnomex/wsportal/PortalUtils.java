/*
 * Static helpers for PortalPmi. They turn accumulated counts and total times into per-operation
 * averages and write them as PROBE_PORTAL_PMI log records. They also derive the enable switches
 * from probe properties and forward portlet and page boundaries to ProbeUtils. Each send*Pmi reads
 * the data object's fields directly, divides total by count only where the count is positive, and
 * hands the results to a private send*Data method. That method packs them into one record through
 * sendPmiRecord. The request helpers build the URL and URI strings that PortalPmi uses as
 * measurement URLs and fallback page titles.
 */
package com.welnomex.wsportal;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class PortalUtils {
	public static final String COPYRIGHT = "" //$NON-NLS-1$
		+ "Licensed Materials - Property of Acme Systems\n\n" //$NON-NLS-1$
		+ "\n" //$NON-NLS-1$
		+ "(C) Copyright Acme Systems Inc. 2005 All Rights Reserved.\n" //$NON-NLS-1$
		+ "\n" //$NON-NLS-1$
		+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
		+ "disclosure restricted by GSA ADP Schedule Contract with Acme Systems Inc.\n" //$NON-NLS-1$
		+ "\n" //$NON-NLS-1$
		+ "@(#)10   1.4   ppe.probe/src/java/com/welnomex/wsportal/PortalUtils.java, am_ppe.probe, claret, 20060328161511 1/25/05 12:40:02\n"; //$NON-NLS-1$
    
    /**
	 * To send login PMI data
	 */ 
	private static void sendLoginData(int count, long avg_time ) {
		// A single-operation record: one count and its average.
		sendPmiRecord("Login", new int[] {count}, new long[] {avg_time});
	}
	
	/**
	 * To send Access Control PMI data
	 */
	private static void sendAccessControlData(int count, long avg_time) {
		sendPmiRecord("AccessControl", new int[] {count}, new long[] {avg_time});
	}
	
	/**
	 * To send Credential Vault PMI Data
	 */
	private static void sendCredentialVaultData(int getCredentialCount,
													   long getCredentialAvgTime,
													   int setCredentialBinaryCount,
													   long setCredentialBinaryAvgTime,
													   int setCredentialUserPasswordCount,
													   long setCredentialUserPasswordAvgTime,
													   int createSlotCount,
													   long createSlotAvgTime,
													   int deleteSlotCount,
													   long deleteSlotAvgTime 
	) {
		// The two arrays list operations in the same order, so element i of each describes the
		// same operation in the logged record.
		sendPmiRecord("CredentialVault", new int[] {getCredentialCount, setCredentialBinaryCount, setCredentialUserPasswordCount, createSlotCount, deleteSlotCount},
				new long[] {getCredentialAvgTime, setCredentialBinaryAvgTime, setCredentialUserPasswordAvgTime, createSlotAvgTime, deleteSlotAvgTime});
	}
	
	/**
	 * To send Content Access PMI Data
	 */
	private static void sendContentAccessData(int getInputStreamCount,
													 long getInputStreamAvgTime,
													 int getMarkupCount,
													 long getMarkupAvgTime,
													 int getURLCount,
													 long getURLAvgTime,
													 int includeCount,
													 long includeAvgTime
	) {
		// Same pairing rule as for credential vault, over four operations.
		sendPmiRecord("ContentAccess", new int[] {getInputStreamCount, getMarkupCount, getURLCount, includeCount},
				new long[] {getInputStreamAvgTime, getMarkupAvgTime, getURLAvgTime, includeAvgTime});
	}

	/**
	 * To send Gateway Servlet PMI data
	 */
	private static void sendGatewayServletData(int count, long avg_time ) {
		sendPmiRecord("GatewayServlet", new int[] {count}, new long[] {avg_time});
	}
	
	/**
	 * To send ModelBuilding PMI data
	 */
	private static void sendModelBuildingData(int count, long avg_time ) {
		sendPmiRecord("ModelBuilding", new int[] {count}, new long[] {avg_time});
	}

	
	/**
	 * To send Page Loading PMI data
	 */
	private static void sendPageLoadingData(int count, long avg_time) {
		sendPmiRecord("PageLoading", new int[] {count}, new long[] {avg_time});
	}

	/**
	 * To indicate the start of Portlet time measurement 
	 */
	static void startPortletRequest(String funcName , String className, String url, String userId) {
		// PORTLET is the category handed to ProbeUtils. Page boundaries use PAGE, so both kinds
		// share one begin/end pair of calls.
		ProbeUtils.beginPortalRequest("PORTLET", funcName, className, url, userId);
	}
	
	/**
	 * To indicate the end of Portlet time measurement
	 */
	static void endPortletRequest(String funcName) {
		// Ending a measurement needs only the category and the function name.
		ProbeUtils.endPortalRequest("PORTLET", funcName);
	}
	
	/**
	 * To indicate the start of Page time measurement
	 */
	static void startPortalPageRequest(String funcName, String className, String url, String userId) {
		ProbeUtils.beginPortalRequest("PAGE", funcName, className, url, userId);
	}
	
	/**
	 * To indicate the end of Page time measurement
	 */
	static void endPortalPageRequest(String funcName) {
		ProbeUtils.endPortalRequest("PAGE", funcName);
	}
	
	public static int getServletDepth() {
		return CommandAgent.getServletDepth();
	}

	
	/**
	 * Builds one log argument array: the type first, then one count/average text per operation.
	 * Example: type Login with counts {4} and averages {25} gives [Login, count=4 avg=25 ms].
	 * avgTimes must be at least as long as counts, because the loop over counts indexes it.
	 */
	private static void sendPmiRecord(String type, int[] counts, long[] avgTimes) {
		Object[] args = new Object[counts.length + 1];
		args[0] = type;
		for (int i = 0; i < counts.length; i++)
			args[i + 1] = "count=" + counts[i] + " avg=" + avgTimes[i] + " ms";
		ProbeLogger.getInstance().writeLog(0, "PROBE_PORTAL_PMI", args);
	}

	/**
	 * A property can only narrow the probe-wide flag, never widen it. Probe off gives false
	 * whatever the property says. Probe on with the property unset gives true. Probe on with the
	 * value true, in any letter case, gives true, and any other value gives false. A null name
	 * always gives false.
	 */
	public static boolean isEnabled(String property_name, boolean probeEnabled) {

		if (property_name == null)
			return false;

		String value = ProbeSystem.getProperties().getProperty(property_name);

		if (value != null) {
			if (probeEnabled) {
				return Boolean.valueOf(value).booleanValue();
			} else {
				return probeEnabled;
			}
		} else {
			return probeEnabled;
		}
	}
    
	/**
	 * send user login data to central server
	 * @param data - aggregated PMI data
	 */
	public static void sendLoginPmi( AuthAcData data ){
		
		// The count check avoids dividing by zero and suppresses empty records. The division
		// truncates: a total of 1003 over a count of 4 gives 250.
		if (data.count > 0) {
	   	 long avgTime = data.totalTime / data.count;
		 sendLoginData(data.count, avgTime);
		}
		
	}
	
	/**
	 * send access control data to central server
	 * @param data - aggregated PMI data
	 */
	public static void sendAccessControlPmi(AuthAcData data) {

		// Same rule as sendLoginPmi: nothing is logged for an interval with no timings.
		if ( data.count > 0 ) {
	   	 long avgTime = data.totalTime / data.count;
		 sendAccessControlData(data.count, avgTime);
		}
	}
	
	/**
	 * send credential vault data to central server
	 * @param data - aggregated PMI data
	 */
	public static void sendCredentialVaultPmi(CredentialVaultData data) {
		long getCredentialAvgTime = 0;
		long setCredentialBinaryAvgTime = 0;
		long setCredentialUserPasswordAvgTime = 0;
		long createSlotAvgTime = 0;
		long deleteSlotAvgTime = 0;
		boolean hasData = false;
		
		// Averages are worked out per operation. One non-zero count is enough to send the whole
		// record, and idle operations are reported as count 0, avg 0.
		if ( data.getCredentialCount > 0 ){
			getCredentialAvgTime = (data.getCredentialTotalTime/data.getCredentialCount);
			hasData = true;
		}
		
		if (data.setCredentialBinaryCount > 0) {
			setCredentialBinaryAvgTime = data.setCredentialBinaryTotalTime/data.setCredentialBinaryCount;
			hasData = true;
		}
		
		if (data.setCredentialUserPasswordCount > 0) {
			setCredentialUserPasswordAvgTime = data.setCredentialUserPasswordTotalTime/data.setCredentialUserPasswordCount;
			hasData = true;
		}
		
		if (data.createSlotCount > 0) {
			createSlotAvgTime = data.createSlotTotalTime/data.createSlotCount;
			hasData = true;
		}
		
		if ( data.deleteSlotCount > 0 ){
			deleteSlotAvgTime = data.deleteSlotTotalTime/data.deleteSlotCount;
			hasData = true;
		}
		
		// An interval in which all five counts are zero sends nothing.
		if (hasData) {
			
			sendCredentialVaultData(data.getCredentialCount,
					                getCredentialAvgTime,
					                data.setCredentialBinaryCount,
					                setCredentialBinaryAvgTime,
					                data.setCredentialUserPasswordCount,
					                setCredentialUserPasswordAvgTime,
					                data.createSlotCount,
					                createSlotAvgTime,
									data.deleteSlotCount,
									deleteSlotAvgTime );
		}
		
	}
	
	
	/**
	 * send content access PMI data to central server
	 * @param data - aggregated PMI data
	 */
	public static void sendContentAccessPmi(ContentAccessData data) {
		long getInputStreamAvgTime = 0;
		long getMarkupAvgTime = 0;
		long getURLAvgTime = 0;
		long includeAvgTime = 0;
		boolean hasData = false;
		
		
		// Same per-operation rule as credential vault. Any one positive count sends all four
		// pairs, with idle ones reported as zero.
		if (data.getInputStreamCount > 0) {
			getInputStreamAvgTime = data.getInputStreamTotalTime/data.getInputStreamCount;
			hasData = true;
		}
		
		if (data.getMarkupCount > 0) {
			getMarkupAvgTime = data.getMarkupTotalTime/data.getMarkupCount;
			hasData = true;
		}
		
		if (data.getURLCount > 0) {
			getURLAvgTime = data.getURLTotalTime/data.getURLCount;
			hasData = true;
		}
		
		if (data.includeCount > 0) {
			includeAvgTime = data.includeTotalTime/data.includeCount;
			hasData = true;
		}
		
		if (hasData) {
			sendContentAccessData(data.getInputStreamCount,
								  getInputStreamAvgTime,
								  data.getMarkupCount,
								  getMarkupAvgTime,
								  data.getURLCount,
								  getURLAvgTime,
								  data.includeCount,
								  includeAvgTime);
			
		}
	}
	

	/**
	 * send Gateway servlet data to central server
	 * @param data - aggregated PMI data
	 */
	public static void sendGatewayServletPmi( AggregateData data ){
		
		// Same rule as sendLoginPmi: skipped when nothing was timed, otherwise the truncated
		// average is sent.
		if (data.count > 0) {
	   	 long avgTime = data.totalTime / data.count;
		 sendGatewayServletData(data.count, avgTime);
		}
		
	}
	
	
	/**
	 * send ModelBuilding data to central server
	 * @param data - aggregated PMI data
	 */
	public static void sendModelBuildingPmi( AggregateData data ){
		
		// Skipped when the model building count is zero, otherwise sends the truncated average.
		if (data.count > 0) {
	   	 long avgTime = data.totalTime / data.count;
		 sendModelBuildingData(data.count, avgTime);
		}
		
	}
	

	/**
	 * send page loading data to central server
	 * @param data - aggregated PMI data
	 */
	public static void sendPageLoadingPmi( AggregateData data ){
		
		// Skipped when the page loading count is zero, otherwise sends the truncated average.
		if (data.count > 0) {
	   	 long avgTime = data.totalTime / data.count;
		 sendPageLoadingData(data.count, avgTime);
		}
		
	}
	
      /**
     * dump all request attributes to standard output
     */
    public static void dumpAttributes(  HttpServletRequest request ) {
		
		// Prints to standard output, not the probe log. Each attribute name is cast to String.
		Enumeration attributeNames =  request.getAttributeNames();

		if ( attributeNames != null ) {
			String name = null;
			Object value = null;
			
			System.out.println("====================== dump attributes ===================");
			while ( attributeNames.hasMoreElements() ) {
				name = (String)attributeNames.nextElement();
				value = request.getAttribute(name);
				System.out.println("Attribute name: " + name);
				System.out.println("Attribute value: "+ value);
			}
			
			System.out.println("====================== end dump =========================");
			
		}
	
	}

    
    public static String getURLString(HttpServletRequest request) {
    	StringBuffer url = request.getRequestURL();

    	if (url == null) {
    		return null;
    	}
    	
    	String queryString = request.getQueryString();
    	if (queryString != null) {
    		url.append('?');
    		url.append(queryString);
    	}
    	return url.toString();
    	
    }
    
    public static String getURI(HttpServletRequest request) {
    	// Unlike getURLString, keeps only the path without scheme or host: /wps/portal with query
    	// a=1 gives /wps/portal?a=1. PortalPmi.enterPage uses it as the last-resort page title.
    	String url = request.getRequestURI();

    	if (url == null) {
    		return null;
    	}
    	
    	String queryString = request.getQueryString();
    	if (queryString != null) {
    		url = url + "?" + queryString;
    	}
    	return url;
    	
    }
}
