/*
 * Reports servlet service errors from the WebSphere web container to the probe. When the probe is
 * enabled, each service error's text goes to CommandAgent.errorHttpRequest. Init, denied and
 * destroy events are accepted and dropped.
 */
package com.welnomex.ws5;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.ProbeSystem;
import com.ibm.websphere.servlet.event.ServletErrorEvent;
import com.ibm.websphere.servlet.event.ServletErrorListener;

/**
 * ProbeErrorListener receives servlet errors from the
 * WebSphere 5 runtime, and reports service errors to the probe.
 * register using System Property listeners.servlet.error =
 * com.welnomex.ws5.ProbeErrorListener
 */
public class ProbeErrorListener implements ServletErrorListener {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" +
	"\n(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"+
	"@(#)43   1.3   ppe.probe/src/java/com/welnomex/ws5/ProbeErrorListener.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:37:06\n";

	private static final String COPYRIGHT_WELNOMEX="(c) 2003 Welnomex Systems Corp.  All Rights Reserved";

	public void onServletServiceError(ServletErrorEvent errorEvent)
	{
		if(ProbeSystem.isProbeEnabled())
		{
			// The first two arguments are passed as null, so the error's toString text is the only
			// description of the failure that gets reported.
			CommandAgent.errorHttpRequest(null, null, errorEvent.getError().toString());
		}
	}

	public void onServletInitError(ServletErrorEvent errorEvent) {
	}

	public void onServletServiceDenied(ServletErrorEvent errorEvent) {
	}

	public void onServletDestroyError(ServletErrorEvent errorEvent) {
	}

} // end class
