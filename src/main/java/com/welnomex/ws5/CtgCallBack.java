/*
 * Instruments gateway ECI calls by hooking the points where a request is written, read back and
 * has its return code fetched, on both the client (ECIRequest) and server (ServerECIRequest)
 * sides. Before a send it saves the caller's commarea array and prepends an 11-byte ASCII token
 * built from a 4-byte value got from ProbeUtils, growing every length field to match. After the
 * reply is read it puts the saved array back and copies the reply into it minus the token. State
 * passes between the hooks through three public fields looked up by reflection on the request
 * (cdnStartTime, cdnEndGpsCalled, cdnOrigCommarea), and through a per-thread map of gateway URLs
 * that beforeRealInstance fills and afterGetRc reads when it reports the elapsed time. Each hook
 * does nothing unless the probe is enabled, and logs any failure rather than rethrowing it.
 */
package com.welnomex.ws5;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;
import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGatewayInterface;
import com.ibm.ctg.server.ServerECIRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class is called by the CICS Transaction Gateway for Java
 */

public class CtgCallBack
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n" +
		"\n" +
		"\n" +
		"(C) Copyright IBM Corp. 2005 All Rights Reserved.\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp." + "\n";
	public static final String ID = "@(#) @(#)41   1.4.1.5   ppe.probe/src/java/com/welnomex/ws5/CtgCallBack.java, am_ppe.probe, claret, 20060328161511 12/19/05 11:05:34";
	public static final String MAINT = "@(#) 137592[133916],141510,PK15160,146130";
    
   // Gateway URL per thread, recorded in beforeRealInstance()
   private static Map gateways = new WeakHashMap();

    /**
     * Size of the inserted token: the 3-character eye catcher plus two hex digits for each of the
     * 4 token bytes, 3 + 4 * 2 = 11. The read-side hooks subtract exactly this much, so it must
     * match what buildGpsToken produces.
     */
    private final static int GPS_TOKEN_LENGTH = 11;

	/**
	 * Client hook run before an ECIRequest is sent. For the listed call types it starts a GPS
	 * request and prefixes the token to the commarea, and for every call type it records the start
	 * time that afterGetRc later consumes. The untouched commarea array is saved first so
	 * afterReadObject can hand it back to the caller.
	 */
	public static void beforeWriteObject(String classname, String methodname, ECIRequest eci) 
   {
        debug("Entering CtgCallBack.beforeWriteObject() ClassName = " + classname + "\nMethodName = " + methodname);   

		if (ProbeSystem.isProbeEnabled()) 
        {
			try 
            {
                // A null request becomes an exception so that the shared catch logs it; nothing
                // else in the hook runs.
                if (eci == null)
                   {
                    throw new Exception("No modification because ECIRequest is null.");
                }

				// The request is logged before any change, so the debug trace shows the caller's
				// own values and commarea.
				debug("Original ECIRequest.Call_Type = " + eci.Call_Type);
				debug("Original ECIRequest.Transid   = " + eci.Transid);
				debug("Original ECIRequest.Commarea_Length = " + eci.Commarea_Length);
				if (eci.Commarea != null)
                {
					debug("Original ECIRequest.commarea[] length = " + eci.Commarea.length);
				}
                else 
                {
					debug("Original ECIRequest.commarea[] is null ");
				}   // else
                
				if (eci.isCommareaInboundLength())
                {
					debug("Commarea inbound length request = " + eci.getCommareaInboundLength());
				}
                else 
                {
					debug("Commarea inbound length not requested");
				}   // else
                
				if (eci.isCommareaOutboundLength())
                {
					debug("Commarea outbound length request = " + eci.getCommareaOutboundLength());
				}
                else 
                {
					debug("Commarea outbound length not requested");
				}   // else
                
				dumpCommarea(eci.Commarea);

				// Returning here leaves the three reflective fields as they were, so no token is
				// added and no timing starts for this flow.
				if (eci.Extend_Mode == 2 && eci.Program == null)
               {	//If it's eci extend commit mode
					debug("In beforeWriteObject: not handle eci extend commit mode");
					return;
				}   // if
                
            // getField finds only public fields and throws NoSuchFieldException when the request
            // class lacks them, which sends control to the catch with the commarea unchanged.
            Class aClass = eci.getClass();
            Field cdnStartTime = aClass.getField("cdnStartTime");
            Field cdnEndGpsCalled = aClass.getField("cdnEndGpsCalled");
            Field cdnOrigCommarea = aClass.getField("cdnOrigCommarea");

                // Make sure these are reset appropriately
            cdnStartTime.setLong(eci,0);
            cdnEndGpsCalled.setBoolean(eci,true);
            // Keeps a reference to the caller's array; the token goes into a fresh array below, so
            // this one stays intact for afterReadObject to restore.
            cdnOrigCommarea.set(eci,eci.Commarea);
				switch (eci.Call_Type) 
                {
					case 1:
					case 2:
					case 5:
					case 6:
					case 8:
					case 7:
					case 13:
					case 12:
						/*
						 * Check commarea length and issue gps request.
						 */
						int checkedLength = eci.Commarea_Length;
						// The outbound length, when the request sets one, is what gets checked
						// against the limit. For example, Commarea_Length 100 with an outbound
						// length of 32489 still gets a token, while 32490 skips the token but
						// still records the start time.
						if (eci.isCommareaOutboundLength())	{
							checkedLength = eci.getCommareaOutboundLength();
						}
						if (checkedLength <= 32489)
                  {
                     // Once this call returns, the end flag is cleared, so afterGetRc knows to
                     // call endGpsRequest and then set the flag back.
                     ProbeUtils.startGpsRequest();
						    cdnEndGpsCalled.setBoolean(eci,false);
                     debug("CtgCallBack.beforeWriteObject(): startGpsInvokeRequest() called.");

						    byte[] pv = ProbeUtils.getGpsToken();

						    if (pv == null)
                    {
							    throw new Exception("GPS Token is null.");
                    }   // if

						    // buildGpsToken relies on exactly 4 bytes to yield GPS_TOKEN_LENGTH
						    // bytes. Any other size aborts before the commarea is touched,
						    // although the GPS request has already been started and the end flag
						    // cleared.
						    if (pv.length != 4)	{
							    throw new Exception("GPS Token length != 4. Length = " + pv.length);
                     }   // if

						    // Need to convert to hex string before inserting into the commarea
						    byte[] tokenArray = buildGpsToken(pv);

						    // Need to insert the gps token into the outbound commarea
						    ByteArrayOutputStream myBAStream = new ByteArrayOutputStream();
						    if (tokenArray != null)
                    {
							    myBAStream.write(tokenArray, 0, tokenArray.length);
							    // Every length the request carries grows by the token size so that
							    // the whole prefixed buffer is sent. For example, a 100-byte
							    // commarea with Commarea_Length 100 becomes 111 bytes with
							    // Commarea_Length 111, and afterReadObject later subtracts the
							    // same 11.
							    eci.Commarea_Length += tokenArray.length;

							    if (eci.isCommareaOutboundLength())
							    {
								    eci.setCommareaOutboundLength(eci.getCommareaOutboundLength() + tokenArray.length);	
							    } //if

							    if (eci.isCommareaInboundLength())
							    {
								    eci.setCommareaInboundLength(eci.getCommareaInboundLength() + tokenArray.length);	
							    } //if

							    // With a null commarea the request still sends a buffer that holds
							    // only the token.
							    if (eci.Commarea != null)
                        {
								    myBAStream.write(eci.Commarea, 0, eci.Commarea.length);
							    }   // if
								
							    // The request now points at the new prefixed array; the caller's
							    // array saved above is not written to here.
							    eci.Commarea = myBAStream.toByteArray();
							    info("GPS token inserted: " + new String(tokenArray));
						    } else {
							    error("Failed to obtain token, token is null.");
						    }   // else
					    }   // if
					    else 
                  {
						    info("Commarea length exceeded limit. No GPS token added.");
					    } // else
                    
					    // Timing starts only after the token work, and it is set on both the
					    // inserted and the over-limit paths.
					    cdnStartTime.setLong(eci,System.currentTimeMillis());
					break;
					default:
						cdnStartTime.setLong(eci,System.currentTimeMillis());
						break;
				}   // switch
                
			}   // try
			catch (Throwable eeei) 
            {
            	warn("CtgCallBack.beforeWriteObject(): " + eeei.toString());
				// Any failure, including a bad token or a missing reflective field, is logged and
				// the call proceeds with whatever changes were already made to the request.
				error(eeei);
			}   // catch
            
		}   // if
		
        debug("Exiting CtgCallBack.beforeWriteObject() ClassName = " + classname + "\nMethodName = " + methodname);
	}   // beforeWriteObject()


   //afterWriteObject is called after the write is completed.
	public static void afterWriteObject(String classname, String methodname, ECIRequest eci) 
   {
      // Logs the request as it was sent, including any token-prefixed commarea, without modifying
      // anything; failures are logged at info and error level.
      debug("Entering CtgCallBack.afterWriteObject() ClassName = "+classname+"\nMethodName = "+methodname);

		if (ProbeSystem.isProbeEnabled())
      {
			try 
         {
				if (eci == null)
               throw new Exception("Input ECIRequest is null.");
               
				debug("ECIRequest.Call_Type = " + eci.Call_Type);
				debug("ECIRequest.Transid   = " + eci.Transid);
				debug("ECIRequest.Commarea_Length = " + eci.Commarea_Length);
				if (eci.Commarea != null) 
            {
					debug("ECIRequest.commarea[] length = " + eci.Commarea.length);
				}
            else 
            {
					debug("ECIRequest.commarea[] is null ");
				}   // else
                
				if (eci.isCommareaInboundLength()) 
            {
					debug("Commarea inbound length request = " + eci.getCommareaInboundLength());
				}
            else 
            {
					debug("Commarea inbound length not requested");
				}   // else
                
				if (eci.isCommareaOutboundLength())
            {
					debug("Commarea outbound length request = " + eci.getCommareaOutboundLength());
				}
            else 
            {
					debug("Commarea outbound length not requested");
				}   // else
                
				dumpCommarea(eci.Commarea);
			} 
			catch (Throwable ex) 
         {
				info("CtgCallBack.afterWriteObject(): " + ex.toString());
				error(ex);
			}   // try/catch
		}   // if

		debug("Exiting CtgCallBack.afterWriteObject() ClassName = "+classname+"\nMethodName = "+methodname);
	}   // afterWriteObject()


	/**
	 * Client hook after the reply is read. It swaps the saved caller array back into the request
	 * and, when the reply starts with the eye catcher, moves the reply bytes after the token into
	 * it and lowers every length by GPS_TOKEN_LENGTH. For call types outside the list, the saved
	 * array is put back and the reply array is not copied into it.
	 */
	public static void afterReadObject(String classname, String methodname, ECIRequest eci) {
		debug("Entering CtgCallBack.afterReadObject() ClassName = " + classname + "\nMethodName = " + methodname);   

		if (ProbeSystem.isProbeEnabled()) {
			try {
				if (eci == null)
					throw new Exception("No modification because input ECIRequest is null.");

				debug("Inbound ECIRequest.Call_Type = " + eci.Call_Type);
				debug("Inbound ECIRequest.Transid   = " + eci.Transid);
				debug("Inbound ECIRequest.Commarea_Length = " + eci.Commarea_Length);
				if (eci.Commarea != null)
					debug("Inbound ECIRequest.commarea[] length = " + eci.Commarea.length);
				else 
					debug("Inbound ECIRequest.commarea[] is null ");
					
				if (eci.isCommareaInboundLength())
					debug("Commarea inbound length request = " + eci.getCommareaInboundLength());
				else 
					debug("Commarea inbound length not requested");
					
				if (eci.isCommareaOutboundLength())
					debug("Commarea outbound length request = " + eci.getCommareaOutboundLength());
				else 
					debug("Commarea outbound length not requested");
				
				dumpCommarea(eci.Commarea);

				if (eci.Extend_Mode == 2 && eci.Program == null) {	//If it's eci extend commit mode

					debug("In afterReadObject: not handle eci extend commit mode");
					return;
				}

            Class aClass = eci.getClass();
            // These lookups keep no result but still throw NoSuchFieldException if the fields are
            // absent, ending the hook before the commarea is swapped.
            aClass.getField("cdnStartTime");
            aClass.getField("cdnEndGpsCalled");
            Field cdnOrigCommarea = aClass.getField("cdnOrigCommarea");

				// Restore the client copy of the commarea to its former glory

				byte[] newCommarea = eci.Commarea;
				// The reply array is held in newCommarea while the array saved by
				// beforeWriteObject goes back into the request.
				eci.Commarea = (byte[])cdnOrigCommarea.get(eci);

				dumpCommarea(newCommarea);
				
				switch (eci.Call_Type) {
				case 1:
				case 2:
				case 5:
				case 6:
				case 8:
				case 7:
				case 13:
				case 12:

						/*
						 * Remove the token from the inbound commarea.
						 */
					
						if (hasGpsToken(newCommarea))	{
							debug("Removing Token from Commarea.");
							// The match rests on the eye catcher, and on a match every length
							// drops by 11. For example, a reply with Commarea_Length 111 is set
							// back to 100, and an outbound or inbound length of 111 likewise
							// becomes 100.
							eci.Commarea_Length -= GPS_TOKEN_LENGTH;
							debug("Restored to original Commarea_Length of = " + eci.Commarea_Length);
							if (eci.isCommareaOutboundLength())	{
								int newCAOutbound = eci.getCommareaOutboundLength();
								eci.setCommareaOutboundLength(newCAOutbound - GPS_TOKEN_LENGTH);
								debug("Restored to original Commarea Outbound Length of = " + eci.getCommareaOutboundLength());								
							}
							if (eci.isCommareaInboundLength()) {
								int newCAInbound = eci.getCommareaInboundLength();
								eci.setCommareaInboundLength(newCAInbound - GPS_TOKEN_LENGTH);
								debug("Restored to original Commarea Inbound Length of = " + eci.getCommareaInboundLength());								
							}

							// We cannot assume that the result commarea is the same one we sent - the commarea
							// length may have been truncated. Check if we can fit our bits back into the
							// commarea. If we can't then convert into a byte array and recopy.
							if (eci.Commarea != null && eci.Commarea_Length <= eci.Commarea.length &&
									(!eci.isCommareaInboundLength() ||
									(eci.getCommareaInboundLength() <= eci.Commarea.length))) {
								// The copy is made in place when the saved array can hold
								// Commarea_Length and any inbound length. For example, a 100-byte
								// saved array and a 111-byte reply receive reply bytes 11 to 110
								// at offsets 0 to 99, so the caller's own array object carries the
								// result.
								System.arraycopy(newCommarea, GPS_TOKEN_LENGTH, eci.Commarea, 0, newCommarea.length - GPS_TOKEN_LENGTH);
							}
							else { // Need to try again
								ByteArrayOutputStream myBAStream = new ByteArrayOutputStream();
								// Here the saved array is null or too small, so a new array
								// holding the reply minus its first 11 bytes replaces it, and the
								// caller then sees a different array object.
								myBAStream.write(newCommarea, GPS_TOKEN_LENGTH, newCommarea.length - GPS_TOKEN_LENGTH);
								eci.Commarea = myBAStream.toByteArray();
							}
						} else {
							debug("Commarea does not contain token.");
						}
						
						dumpCommarea(eci.Commarea);
						
						break;
					default:  // Take no action - let the thing fly
				}
			}
			catch (Throwable eeei) {
            	warn("CtgCallBack.afterReadObject(): " + eeei.toString());
				error(eeei);
			}
		}
		
		debug("Exiting CtgCallBack.afterReadObject() ClassName = " + classname + "\nMethodName = " + methodname);   
	}



   //After we get the return code, we report the call through ProbeUtils.ctgSRCall
   //with the time elapsed since cdnStartTime, then set cdnStartTime to 0
	public static void afterGetRc(String classname, String methodname, ECIRequest eci) 
   {
		debug("Entering CtgCallBack.afterGetRc() ClassName = "+classname+"\nMethodName = "+methodname);

		if (ProbeSystem.isProbeEnabled())
      {
			try 
         {
				if (eci == null)
               throw new Exception("No modification because input ECIRequest is null.");

            Class aClass = eci.getClass();
            Field cdnStartTime = aClass.getField("cdnStartTime");
            Field cdnEndGpsCalled = aClass.getField("cdnEndGpsCalled");

				// The flag is false only after a before-hook has started a GPS request. Setting it
				// back to true after endGpsRequest keeps a repeated afterGetRc on the same request
				// from ending that request twice.
				boolean endGpsCalled = cdnEndGpsCalled.getBoolean(eci);

				if (endGpsCalled == false) {
					
					// This return also skips the duration report below for this request.
					if (eci.Extend_Mode == 2 && eci.Program == null) {	//If it's eci extend commit mode

						debug("In beforeWriteObject: not handle eci extend commit mode");
						return;
					}

					ProbeUtils.endGpsRequest();
					cdnEndGpsCalled.setBoolean(eci,true);
                debug("CtgCallBack.afterGetRc(): endGpsInvokeRequest() called.");
            
                debug("Inbound ECIRequest.Call_Type = " + eci.Call_Type);
                debug("Inbound ECIRequest.Transid   = " + eci.Transid);
                debug("Inbound ECIRequest.Commarea_Length = " + eci.Commarea_Length);
                if (eci.Commarea != null)
                  debug("Inbound ECIRequest.commarea[] length = " + eci.Commarea.length);
                else 
                  debug("Inbound ECIRequest.commarea[] is null");
                if (eci.isCommareaInboundLength())
                  debug("Commarea inbound length request = " + eci.getCommareaInboundLength());
                else 
                  debug("Commarea inbound length not requested");
                if (eci.isCommareaOutboundLength())
                  debug("Commarea outbound length request = " + eci.getCommareaOutboundLength());
                else 
                  debug("Commarea outbound length not requested");
                dumpCommarea(eci.Commarea);
				}

				String url = null;

				long startTime = cdnStartTime.getLong(eci);

				// A start time of 0 means none was recorded or it has already been reported, so
				// each recorded start leads to at most one ctgSRCall.
				if(startTime != 0)
            {
					try 
               {
						synchronized (gateways) 
                  {
							// The URL is looked up by the current thread, so it is whatever
							// beforeRealInstance last stored on this thread, or null if nothing
							// was stored there.
							url = (String)gateways.get(Thread.currentThread());
						}   //synchronized (gateways)

						long duration = System.currentTimeMillis() - startTime;

						debug("CtgCallBack.afterGetRc(): Before calling ProbeUtils.ctgSRCall");
						debug("  url    = " + url);
						debug("  Server = " + eci.Server);
						debug("  Program  = " + eci.Program);
						debug("  Duration = " + duration);
						// Missing server or program names are replaced by "UNKNOWN" so that
						// ctgSRCall always receives names; url itself may still be null.
						if(eci.Server != null && eci.Program != null)
							ProbeUtils.ctgSRCall(url, eci.Server, eci.Program, duration);
						else if(eci.Server == null && eci.Program != null)
							ProbeUtils.ctgSRCall(url, "UNKNOWN", eci.Program, duration);
						else if(eci.Server != null && eci.Program == null)
							ProbeUtils.ctgSRCall(url, eci.Server, "UNKNOWN", duration);
						else 
							ProbeUtils.ctgSRCall(url, "UNKNOWN", "UNKNOWN", duration);

						cdnStartTime.setLong(eci,0);
					} // try 
               
					catch (Throwable eeei)
               {
                  warn("CtgCallBack.afterGetRc(): " + eeei.toString());
						error(eeei);
						// The start time is cleared on failure too, so a later call on the same
						// request does not report a stale duration.
						cdnStartTime.setLong(eci,0);
					}   // catch (Throwable eeei)
				}   // if(startTime != 0)
			} // try
			catch (Throwable exxx)
         {
            warn("CtgCallBack.afterGetRc(): " + exxx.toString());
				error(exxx);
			} // catch
		}   // if

		debug("Exiting CtgCallBack.afterGetRc() ClassName = "+classname+"\nMethodName = "+methodname);

	}

	public static void beforeRealInstance(String classname, String methodname, JavaGatewayInterface jGateway, String url, int port)
   {
      debug("Entering CtgCallBack.beforeRealInstance() ClassName = " + classname + "\nMethodName = " + methodname);
		if (ProbeSystem.isProbeEnabled())
      {
			try 
         {
				if (jGateway == null)
               throw new Exception("No modification because input hash table is null.");

          debug("CtgCallBack.beforeRealInstance(): url  = " + url);
          debug("CtgCallBack.beforeRealInstance(): port = " + port);

					synchronized (gateways)
               {
                  // Derive the protocol from the gateway class name
                  
                  String fullclassname = jGateway.getClass().getName();
                  String protocol = fullclassname.substring(fullclassname.lastIndexOf('.')  + 1,
                                                            fullclassname.indexOf("JavaGateway")).toLowerCase();

                  String value = protocol + "://" + url + ":" + port;

						// Keys are threads in a WeakHashMap, so an entry lasts until its thread is
						// collected and is overwritten by the next gateway created on that thread.
						// Both the write and the read in afterGetRc hold the map's own lock.
						gateways.put(Thread.currentThread(),value);
                  
                  debug("CtgCallBack.beforeRealInstance(): value = "+value);
				}   // synchronized (gateways)
            
			}
         catch (Throwable exxx)
         {
            warn("CtgCallBack.beforeRealInstance(): " + exxx.toString());
				error(exxx);
			}   // catch
		}   // if
      
      debug("Exiting CtgCallBack.beforeRealInstance() ClassName = " + classname + "\nMethodName = " + methodname);
	}   // beforeRealInstance()



   /*
      This method inserts a GPS token into the commarea of a ServerECIRequest.
   */
	public static void beforeExecuteECI(String classname, String methodname, ServerECIRequest serverEci)
   {
     // Server-side counterpart of beforeWriteObject: the same save, reset, length check, token
     // prefix and timing, but over a wider set of call types and with no extend-mode exit.
     debug("Entering CtgCallBack.beforeExecuteECI() ClassName = " + classname + "\nMethodName = " + methodname);   
		if (ProbeSystem.isProbeEnabled())
      {
			try 
         {
				if (serverEci == null)
               throw new Exception("No modification because input ServerECIRequest is null.");

				debug("Original ECIRequest.Call_Type = " + serverEci.Call_Type);
				debug("Original ECIRequest.Transid   = " + serverEci.Transid);
				debug("Original ECIRequest.Commarea_Length = " + serverEci.Commarea_Length);
				if (serverEci.Commarea != null) 
            {
					debug("Inbound ECIRequest.commarea[] length = " + serverEci.Commarea.length);
				}
            else 
            {
					debug("Inbound ECIRequest.commarea[] is null");
				}   // else
                
				if (serverEci.isCommareaInboundLength())
               {
					debug("Commarea inbound length request = " + serverEci.getCommareaInboundLength());
				}  // if
            else 
            {
					debug("Commarea inbound length not requested");
				}   // else
                
				if (serverEci.isCommareaOutboundLength()) 
            {
					debug("Commarea outbound length request = " + serverEci.getCommareaOutboundLength());
				}
            else 
            {
					debug("Commarea outbound length not requested");
				}   // else

            // As on the client, missing public fields make getField throw, and the hook stops
            // before the commarea is changed.
            Class aClass = serverEci.getClass();
            Field cdnStartTime = aClass.getField("cdnStartTime");
            Field cdnEndGpsCalled = aClass.getField("cdnEndGpsCalled");

            // Make sure these are reset appropriately
            cdnStartTime.setLong(serverEci,0);
            cdnEndGpsCalled.setBoolean(serverEci,true);
            Field cdnOrigCommarea = aClass.getField("cdnOrigCommarea");
            // The array is saved before the switch so that afterExecuteECI can restore the
            // caller's array whichever path is taken below.
            cdnOrigCommarea.set(serverEci,serverEci.Commarea);
            
				// Update the inbound commarea for the sake of keeping metrics
				
				switch (serverEci.Call_Type) 
            {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 8:
					case 7:
					case 11:
					case 10:
					case 13:
					case 12:
						/*
						 * Check commarea length and issue gps request.
						 */
						int checkedLength = serverEci.Commarea_Length;
						if (serverEci.isCommareaOutboundLength())	{
							checkedLength = serverEci.getCommareaOutboundLength();
						}
						// Same limit as on the client path: the outbound length, if present, is
						// compared with 32489, and larger requests are only timed.
						if (checkedLength <= 32489)
                  {
                     ProbeUtils.startGpsRequest();
						   cdnEndGpsCalled.setBoolean(serverEci,false);
                     debug("CtgCallBack.beforeExecuteECI(): startGpsInvokeRequest() called.");

						    byte[] pv = ProbeUtils.getGpsToken();
  
						    if (pv == null)
                    {
							    throw new Exception("GPS Token is null.");
                    }   // if

						    if (pv.length != 4)	{
							    throw new Exception("GPS Token length != 4. Length = " + pv.length);
                     }   // if

						    // Need to convert to hex string before inserting into the commarea
						    byte[] tokenArray = buildGpsToken(pv);

						    info("Local flow token string = " + new String(tokenArray));

						    // Need to insert the gps token into the outbound commarea
						    ByteArrayOutputStream myBAStream = new ByteArrayOutputStream();
						    if (tokenArray != null)
                    {
							    myBAStream.write(tokenArray, 0, tokenArray.length);
							    // Lengths grow by 11 as on the client; afterExecuteECI lowers them
							    // by the same amount once it finds the eye catcher.
							    serverEci.Commarea_Length += tokenArray.length;

							    if (serverEci.isCommareaOutboundLength())
							    {
								    serverEci.setCommareaOutboundLength(serverEci.getCommareaOutboundLength() + tokenArray.length);	
							    } //if

							    if (serverEci.isCommareaInboundLength())
							    {
								    serverEci.setCommareaInboundLength(serverEci.getCommareaInboundLength() + tokenArray.length);	
							    } //if

							    if (serverEci.Commarea != null)
                        {
								    myBAStream.write(serverEci.Commarea, 0, serverEci.Commarea.length);
							    }   // if
								
							    serverEci.Commarea = myBAStream.toByteArray();
							    info("GPS token inserted: " + new String(tokenArray));
						    }
						    else
                     {
							    error("Failed to obtain token, token is null.");
						    }   // else
					    }   // if
					    else
                  {
						    info("CommArea length exceeded limit. No GPS token added.");
					    }   // else

                    // The dump shows the commarea after insertion, so when a token was added it
                    // appears as the first 11 bytes.
                    dumpCommarea(serverEci.Commarea);
					    cdnStartTime.setLong(serverEci,System.currentTimeMillis());
					break;
					default:
						info("CtgCallBack. Not inserting GPS token since call type is: " + serverEci.Call_Type);
						cdnStartTime.setLong(serverEci,System.currentTimeMillis());
						break;
				}   // switch
                
			}   // try
			catch (Throwable eeei)
            {
            	warn("CtgCallBack.beforeExecuteECI(): " + eeei.toString());
				error(eeei);
			}   // catch
		}   // if
        
      debug("Exiting CtgCallBack.beforeExecuteECI() ClassName = " + classname + "\nMethodName = " + methodname);   
	}   // beforeExecuteECI()


	/**
	 * Server-side counterpart of afterReadObject. It restores the saved array and strips the token
	 * whenever the reply begins with the eye catcher, with no check of call type.
	 */
	public static void afterExecuteECI(String classname, String methodname, ServerECIRequest serverEci)
   {
      debug("Entering CtgCallBack.afterExecuteECI() ClassName = " + classname + "\nMethodName = " + methodname);
		if (ProbeSystem.isProbeEnabled())
      {
			try
         {
				if (serverEci == null)
               throw new Exception("Input ServerECIRequest is null.");

				debug("Inbound ECIRequest.Commarea_Length = " + serverEci.Commarea_Length);
				if (serverEci.Commarea != null) 
            {
					debug("Inbound ECIRequest.commarea[] length = " + serverEci.Commarea.length);
				}
            else
            {
					debug("Inbound ECIRequest.commarea[] is null ");
				}   // else
                
				if (serverEci.isCommareaInboundLength())
               {
					debug("Commarea inbound length request = " + serverEci.getCommareaInboundLength());
				}   // if
            else 
            {
					debug("Commarea inbound length not requested");
				}   // else
                
				if (serverEci.isCommareaOutboundLength())
            {
					debug("Commarea outbound length request = " + serverEci.getCommareaOutboundLength());
				}   // if
            else 
            {
					debug("Commarea outbound length not requested");
				}   // else
                
				dumpCommarea(serverEci.Commarea);

            Class aClass = serverEci.getClass();
            // As in afterReadObject, these lookups only confirm that the fields exist, throwing if
            // they do not.
            aClass.getField("cdnStartTime");
            aClass.getField("cdnEndGpsCalled");
            Field cdnOrigCommarea = aClass.getField("cdnOrigCommarea");

				// Restore the client copy of the commarea to its former glory

				byte[] newCommarea = serverEci.Commarea;
				// The reply array is kept while the array saved by beforeExecuteECI goes back into
				// the request.
				serverEci.Commarea = (byte[])cdnOrigCommarea.get(serverEci);

				dumpCommarea(newCommarea);
				
						/*
						 * Remove the token from the inbound commarea.
						 */
					
						if (hasGpsToken(newCommarea))	{
							debug("Removing Token from Commarea.");
							serverEci.Commarea_Length -= GPS_TOKEN_LENGTH;
							debug("Restored to original Commarea_Length of = " + serverEci.Commarea_Length);
							if (serverEci.isCommareaOutboundLength())	{
								int newCAOutbound = serverEci.getCommareaOutboundLength();
								serverEci.setCommareaOutboundLength(newCAOutbound - GPS_TOKEN_LENGTH);
								debug("Restored to original Commarea Outbound Length of = " + serverEci.getCommareaOutboundLength());								
							}
							if (serverEci.isCommareaInboundLength()) {
								int newCAInbound = serverEci.getCommareaInboundLength();
								serverEci.setCommareaInboundLength(newCAInbound - GPS_TOKEN_LENGTH);
								debug("Restored to original Commarea Inbound Length of = " + serverEci.getCommareaInboundLength());								
							}

							// We cannot assume that the result commarea is the same one we sent - the commarea
							// length may have been truncated. Check if we can fit our bits back into the
							// commarea. If we can't then convert into a byte array and recopy.
							if (serverEci.Commarea != null && serverEci.Commarea_Length <= serverEci.Commarea.length &&
									(!serverEci.isCommareaInboundLength() ||
									(serverEci.getCommareaInboundLength() <= serverEci.Commarea.length))) {
								// The copy goes into the caller's saved array in place when it is
								// large enough for the restored lengths; otherwise a new array
								// replaces it below.
								System.arraycopy(newCommarea, GPS_TOKEN_LENGTH, serverEci.Commarea, 0, newCommarea.length - GPS_TOKEN_LENGTH);
							}
							else { // Need to try again
								ByteArrayOutputStream myBAStream = new ByteArrayOutputStream();
								myBAStream.write(newCommarea, GPS_TOKEN_LENGTH, newCommarea.length - GPS_TOKEN_LENGTH);
								serverEci.Commarea = myBAStream.toByteArray();
							}
						} else {
							debug("Commarea does not contain token.");
						}
						
						dumpCommarea(serverEci.Commarea);
				
			}
			catch (Throwable eeei) {
            	// Failures here are logged at info and error level, and the request keeps whatever
            	// state it had reached.
            	info("CtgCallBack.afterExecuteECI(): " + eeei.toString());
				error(eeei);
			}   // catch
		}   // if
		
      debug("Exiting CtgCallBack.afterExecuteECI() ClassName = " + classname + "\nMethodName = " + methodname);
	}
    
	

	/**
	 * Produces "cYn" followed by two upper-case hex digits per input byte, as ASCII bytes. For
	 * example, the input {0x0A, 0xFF, 0x00, 0x7B} gives "cYn0AFF007B", which is 11 bytes; only a
	 * 4-byte input yields GPS_TOKEN_LENGTH.
	 */
	private static byte[] buildGpsToken(byte[] token) throws UnsupportedEncodingException, IOException {
  
  	String pvString = "cYn";  // eye catcher
				
		
		ByteArrayInputStream tmpArray = new ByteArrayInputStream(token);
		DataInputStream tmpIS = new DataInputStream(tmpArray);
						
		for(int i=0; i<token.length; i++) {
			int tmpInt = tmpIS.readUnsignedByte();
			String tmpString = Integer.toHexString(tmpInt).toUpperCase();
			// Integer.toHexString drops leading zeros, so values below 16 get a 0 prefix to keep
			// every byte two characters wide; without it, 0x0A would become just A and the token
			// would come out shorter than 11 bytes.
			if(tmpString.length() < 2) {
				tmpString = "0" + tmpString;	
			}
			pvString += tmpString;
		}
					
		return pvString.getBytes("ASCII");
	}
    

	/**
	 * Returns true when the first three bytes equal the ASCII eye catcher, and false for null or
	 * for arrays shorter than 3. Nothing after the eye catcher is examined, so the callers strip
	 * 11 bytes on that match.
	 */
	private static boolean hasGpsToken(byte[] commarea) throws UnsupportedEncodingException {

  	String pvString = "cYn";  // eye catcher
		if (commarea == null)
			return false;
		if (commarea.length < 3)
			return false;

		byte[] eyeCatcher = pvString.getBytes("ASCII");
		byte[] chkCatcher = { commarea[0], commarea[1], commarea[2] };
		
		for (int i = 0; i < 3; i++) {
			if (eyeCatcher[i] != chkCatcher[i]) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Writes a hex dump of the first bytes of the commarea, up to 512 of them and 16 per line, to
	 * the debug log, and swallows any failure raised while formatting it.
	 */
	private static void dumpCommarea(byte[] commarea)
	{
		try {
			if (commarea == null) {
				debug("CtgCallBack.dumpCommarea: commarea is null.");
				return;
			} 
			ByteArrayInputStream tmpArray = new ByteArrayInputStream(commarea);
			DataInputStream tmpIS = new DataInputStream(tmpArray);
			int i=0;
            
      StringBuffer strBuf = new StringBuffer(1100);
           
			for(i=0; i<=commarea.length-1; i++)
			{
				int sc = tmpIS.readUnsignedByte();
				
				String scString = Integer.toHexString(sc).toUpperCase();
				
				// pad beginning of string with 0
				if (scString.length() < 2) {
					scString= "0" + scString;
				}
          // wrap the output after 16 bytes,
          // else just append with a space between the bytes,
          // so we get output in the following format:
          // 00 11 22 33 44 55 66 77 88 99 AA BB CC DD EE FF
          // <newline>00 00 FF FE ....
				if(i%16 == 0) {
					strBuf= strBuf.append("\n" + " " + scString);
				} else {
					strBuf= strBuf.append(" " + scString);
				}	
          // we will dump only the first 512 bytes
				if(i>=511) break;
			}
			// The count shown is the loop index at exit: a 20-byte array prints Dumped 20 of 20,
			// and an empty array prints Dumped 0 of 0.
			strBuf= strBuf.append("\n\n Dumped " + i + " of " + commarea.length);
			
			debug(strBuf.toString());
			strBuf = null;  // clear it before next use so Garbage is cleaned up
			
		} catch (Throwable t) {
         debug("CtgCallBack.dumpCommarea: " + t.toString());
		}
	}    

    /**
     * The logging helpers share one message key, except the error variants, and differ only in the
     * level code they pass to ProbeLogger; log and info pass the same code.
     */
    public static void log(String logMessage)
    {
      String logKey = "PROBE_WS_CTGCALLBACK_MESSAGE";
      ProbeLogger.getInstance().writeLog(0, logKey, new Object[]{logMessage});
    }
    /**
     * All the hooks' entry and exit traces, field listings and commarea dumps go through this
     * level.
     */
    public static void debug(String logMessage)
    {
      String logKey = "PROBE_WS_CTGCALLBACK_MESSAGE";
      ProbeLogger.getInstance().writeLog(1, logKey, new Object[]{logMessage});
    }
    public static void warn(String logMessage)
    {
      String logKey = "PROBE_WS_CTGCALLBACK_MESSAGE";
      ProbeLogger.getInstance().writeLog(-1, logKey, new Object[]{logMessage});
    }
    public static void info(String logMessage)
    {
      String logKey = "PROBE_WS_CTGCALLBACK_MESSAGE";
      ProbeLogger.getInstance().writeLog(0, logKey, new Object[]{logMessage});
    }
    /**
     * Both error overloads use the exception key at the same level; the Throwable overload hands
     * the exception object itself to the logger rather than its text.
     */
    public static void error(String errorMessage)
    {
      String logKey = "PROBE_WS_CTGCALLBACK_EXCEPTION";
      ProbeLogger.getInstance().writeLog(-2, logKey, new Object[]{errorMessage});
    }
    public static void error(Throwable errorMessage)
    {
      String logKey = "PROBE_WS_CTGCALLBACK_EXCEPTION";
      ProbeLogger.getInstance().writeLog(-2, logKey, new Object[]{errorMessage});
    }

    
    private static boolean myGetReplyReturnedInvalidDataLength(ECIRequest eci) {

		return (eci.Cics_Rc == -1) &&
			((eci.Call_Type == 3) ||
			 (eci.Call_Type == 4) ||
			 (eci.Call_Type == 5) ||
			 (eci.Call_Type == 6));
		
	}

}   // class CtgCallBack
