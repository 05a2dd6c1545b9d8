/*
 * Static hooks that run before and after servlet, EJB, JMS, MQ, JDBC, JCA and JNDI calls, and
 * report each call to the probe. Every hook except beforeDatasource first checks that the probe is
 * enabled and returns at once if it is not. A "before" hook takes names such as the queue, bean,
 * SQL text or JNDI name from its arguments and opens a request through ProbeUtils; servlet hooks
 * go to ProbeListener instead. The matching "after" hook closes that request, mostly passing
 * nulls, and the MQ "after" hooks also hand the elapsed time to SRDataParser. Most hooks catch
 * every Throwable and log it, so a probe failure does not reach the instrumented call.
 */
package com.welnomex.ws5;

import com.welnomex.probe.Logger;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.probe.sr.RawMQData;
import com.welnomex.probe.sr.SRDataParser;
import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.websphere.csi.EJBKey;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.Name;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no instance state: callers use only the static hooks.
 */
public class WSRequestProcessor {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n\n(C) Copyright Examplesoft Corp. 2005 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n\n@(#)47   1.7   ppe.probe/src/java/com/welnomex/ws5/WSRequestProcessor.java, am_ppe.probe, claret, 20060328161511 2/16/05 23:29:42\n";
	private static Hashtable queueNameCache = new Hashtable();

	/**
	 * Reads the request, response and servlet class name from the map keys "request", "response"
	 * and "servletclsName". A missing key passes null on, and a value of the wrong type throws
	 * ClassCastException, which the catch below logs.
	 */
	public static void beforeSERVLETRequest(String className, String methodName, Map params) {
		if (!isProbeEnabled())
			return;
		try {
			debug("############# WSRequestProcessor.beforeSERVLETRequest() STARTS #############");
			debug("**WSRequestProcessor.beforeSERVLETRequest(): classname=" + className + " methodName=" + methodName + " uri=" + params);

			HttpServletRequest httpRequest = (HttpServletRequest)params.get("request");
			HttpServletResponse httpResponse = (HttpServletResponse)params.get("response");

			String servletClsName = (String)params.get("servletclsName");
			ProbeListener.processServletStart(httpRequest, httpResponse, servletClsName);
		} catch (Throwable e) {
			Logger.log(e);
		}
		if (ProbeLogger.isDebug())
			debug("############# WSRequestProcessor.beforeSERVLETRequest() ENDS #############");
	}

	/**
	 * Closing counterpart of beforeSERVLETRequest: it reads the same three map keys and passes
	 * them to ProbeListener.processServletFinish.
	 */
	public static void afterSERVLETRequest(String className, String methodName, Map params) {
		if (!isProbeEnabled())
			return;
		try {
			debug("############# WSRequestProcessor.afterSERVLETRequest() STARTS #############");
			debug("**WSRequestProcessor.afterSERVLETRequest(): classname=" + className + " methodName=" + methodName + " uri=" + params);

			HttpServletRequest httpRequest = (HttpServletRequest)params.get("request");
			HttpServletResponse httpResponse = (HttpServletResponse)params.get("response");

			String servletClsName = (String)params.get("servletclsName");
			ProbeListener.processServletFinish(httpRequest, httpResponse, servletClsName);
		} catch (Throwable e) {
			Logger.log(e);
		}
		if (ProbeLogger.isDebug())
			debug("############# WSRequestProcessor.afterSERVLETRequest() ENDS #############");
	}

	/**
	 * Ignores className and methodName and takes the bean class and method from ejbMethodInfo,
	 * with key.toString() as the third value. A null ejbMethodInfo or key throws inside the try,
	 * so no EJB request is begun.
	 */
	public static void beforeEJBRequest(String className, String methodName, EJBMethodInfoImpl ejbMethodInfo, EJBKey key) {
		if (!isProbeEnabled())
			return;

		try {
			String clsName = ejbMethodInfo.getBeanClassName();
			String methName = ejbMethodInfo.getMethodName();
			String keyStr = key.toString();
			debug("ClassName = " + clsName + ", Method Name = " + methName + " KEY = " + keyStr);

			ProbeUtils.beginEJBRequest(clsName, methName, keyStr);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * Takes no details: it ends the EJB request with nulls for every field.
	 */
	public static void afterEJBRequest(String className, String methodName) {
		if (!isProbeEnabled())
			return;
		try {
			ProbeUtils.endEJBRequest(null, null, null);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * Handles only a queue sender's send, recorded as JMS_SEND, and a queue browser's
	 * getEnumeration, recorded as JMS_BROWSE. Any other class and method pair is logged as
	 * unknown, and no request is begun. The value passed as provUrl is the provider name read from
	 * the connection metadata of the "qtconnHdl" entry.
	 */
	public static void beforeJMSRequest(String className, String methodName, Queue queue, Map connMap) {
		if (!isProbeEnabled())
			return;
		try {
			if (className.equals("com.ibm.ejs.jms.JMSQueueSenderHandle") && methodName.equals("send")) {
				Connection conn = (Connection)connMap.get("qtconnHdl");
				String provUrl = conn.getMetaData().getJMSProviderName();
				String queueName = queue.getQueueName();
				if (ProbeLogger.isDebug())
					debug("queueName = " + queueName + ", provUrl = " + provUrl);

				ProbeUtils.beginJMSRequest(ProbeUtils.JMS_SEND, queueName, provUrl);
			} else if (className.equals("com.ibm.ejs.jms.JMSQueueBrowserHandle") && methodName.equals("getEnumeration")) {
				Connection conn = (Connection)connMap.get("qtconnHdl");
				String provUrl = conn.getMetaData().getJMSProviderName();
				String queueName = queue.getQueueName();
				if (ProbeLogger.isDebug())
					debug("queueName = " + queueName + ", provUrl = " + provUrl);

				ProbeUtils.beginJMSRequest(ProbeUtils.JMS_BROWSE, queueName, provUrl);
			} else {
				log("Unknown Method Name " + className + "." + methodName);
			}
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * Records every call as JMS_RECEIVE, whatever className is. The destination name comes from
	 * qMap under "qt". The connection sits two maps deep: sessionMap "qtSessionhdlMap", then
	 * "qtconnHdl". Failures are written by printStackTrace rather than by Logger.
	 */
	public static void beforeJMSRequest(String className, String methodName, Map qMap, Map sessionMap) {
		if (!isProbeEnabled())
			return;
		try {
			String qtName = (String)qMap.get("qt");
			Map connMap = (Map)sessionMap.get("qtSessionhdlMap");
			Connection conn = (Connection)connMap.get("qtconnHdl");
			String provUrl = conn.getMetaData().getJMSProviderName();
			if (ProbeLogger.isDebug())
				debug("qtName = " + qtName + ", provUrl = " + provUrl);

			ProbeUtils.beginJMSRequest(ProbeUtils.JMS_RECEIVE, qtName, provUrl);
		} catch (Throwable e) {
			log("BCM : Going to throw Execption in beforeJMSRequest() function");
			e.printStackTrace();
		}
	}

	/**
	 * Records every call as JMS_PUBLISH and passes the topic name in the queue name slot.
	 */
	public static void beforeJMSRequest(String className, String methodName, Topic topic, Map connMap) {
		if (!isProbeEnabled())
			return;
		try {
			Connection conn = (Connection)connMap.get("qtconnHdl");
			String provUrl = conn.getMetaData().getJMSProviderName();
			String queueName = topic.getTopicName();
			if (ProbeLogger.isDebug())
				debug("queueName = " + queueName + ", provUrl = " + provUrl);

			ProbeUtils.beginJMSRequest(ProbeUtils.JMS_PUBLISH, queueName, provUrl);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * Picks the end type from the class and method pair so that it matches the type the begin
	 * overloads recorded: send, receive, browse or publish. Unmatched pairs are logged as unknown,
	 * and nothing is ended.
	 */
	public static void afterJMSRequest(String className, String methodName) {
		if (!isProbeEnabled())
			return;
		try {
			if (className.equals("com.ibm.ejs.jms.JMSQueueSenderHandle") && methodName.equals("send")) {
				ProbeUtils.endJMSRequest(ProbeUtils.JMS_SEND, null, null);
			} else if (className.equals("com.ibm.ejs.jms.JMSMessageConsumerHandle") && methodName.equals("receive")) {
				ProbeUtils.endJMSRequest(ProbeUtils.JMS_RECEIVE, null, null);
			} else if (className.equals("com.ibm.ejs.jms.JMSQueueBrowserHandle") && methodName.equals("getEnumeration")) {
				ProbeUtils.endJMSRequest(ProbeUtils.JMS_BROWSE, null, null);
			} else if (className.equals("com.ibm.ejs.jms.JMSTopicPublisherHandle") && methodName.equals("publish")) {
				ProbeUtils.endJMSRequest(ProbeUtils.JMS_PUBLISH, null, null);
			} else {
				log("Unknown Method Name " + className + "." + methodName);
			}

		} catch (Throwable e) {
			Logger.log(e);
		}
	}
	private static long start_time = 0;

	/**
	 * The GET variant. It has no try/catch, so a null msgoptions throws NullPointerException into
	 * the instrumented call.
	 */
	public static void beforeMQRequest(String className, String methodName, Object mqObject, MQGetMessageOptions msgoptions, String qname, String qmgr) {
		byte reqType = 0;
		if (!isProbeEnabled())
			return;
		int subType = msgoptions.options;
		// If any of the option bits 16, 32 or 2048 is set, the type is 13, otherwise 7. For
		// example, options 48 gives 48 & 16 = 16, so 13, and options 4 matches no bit, so 7.
		if (((subType & 16) == 16) || ((subType & 32) == 32) || ((subType & 2048) == 2048))
			reqType = 13;
		else {
			reqType = 7;
		}

		if (ProbeLogger.isDebug()) {
			debug("beforeMQRequest GET: qname =" + qname + " and qmgr = " + qmgr);
		}

		ProbeUtils.beginMQRequest(qmgr, qname, reqType);
	}

	/**
	 * The PUT variant. The class name "com.ibm.mq.MQQueue" selects type 10, and any other class
	 * selects 11.
	 */
	public static void beforeMQRequest(String className, String methodName, Object mqObject, String qname, String qmgr) {
		if (!isProbeEnabled())
			return;
		byte reqType = 0;

		if ("com.ibm.mq.MQQueue".equals(className))
			reqType = 10;
		else {
			reqType = 11;
		}

		if (ProbeLogger.isDebug()) {
			debug("beforeMQRequest PUT: qname =" + qname + " and qmgr = " + qmgr);
		}

		ProbeUtils.beginMQRequest(qmgr, qname, reqType);
	}

	/**
	 * Takes the queue manager name from the "qmgr" key and delegates. The delegate checks again
	 * that the probe is enabled.
	 */
	public static void beforeMQRequest(String className, String methodName, Map mgrMap) {
		if (!isProbeEnabled())
			return;
		String qmgr = (String)mgrMap.get("qmgr");
		beforeMQRequest(className, methodName, qmgr);
	}

	/**
	 * Maps the MQ verb in methodName to a type code. A name that matches none keeps 0, the same
	 * code as MQBACK. The queue name is always passed as null.
	 */
	public static void beforeMQRequest(String className, String methodName, String qmgr) {
		if (!isProbeEnabled())
			return;
		byte reqType = 0;
		if ("MQBACK".equals(methodName))
			reqType = 0;
		else if ("MQBEGIN".equals(methodName))
			reqType = 1;
		else if ("MQOPEN".equals(methodName))
			reqType = 9;
		else if ("MQINQ".equals(methodName))
			reqType = 8;
		else if ("MQCLOSE".equals(methodName))
			reqType = 2;
		else if ("MQCMIT".equals(methodName))
			reqType = 3;
		else if ("MQCONN".equals(methodName))
			reqType = 4;
		else if ("MQCONNX".equals(methodName))
			reqType = 5;
		else if ("MQDISC".equals(methodName))
			reqType = 6;
		if (ProbeLogger.isDebug())
			debug("beforeMQRequest : queueName = null and reqType = " + reqType);

		ProbeUtils.beginMQRequest(qmgr, null, reqType);
	}

	/**
	 * Works out the type again from the same option bits as beforeMQRequest, so the begin and end
	 * calls agree. It then reports the time since the caller-supplied startTime, in milliseconds;
	 * for example, a startTime 250 ms before now records 250.
	 */
	public static void afterMQRequest(String className, String methodName, long startTime, Object mqObject, MQGetMessageOptions msgoptions, String qname, String qmgr) {
		if (!isProbeEnabled())
			return;
		int subType = msgoptions.options;
		byte reqType = 0;
		if (ProbeLogger.isDebug()) {
			debug("afterMQRequest : subType = " + subType);
		}
		if (((subType & 16) == 16) || ((subType & 32) == 32) || ((subType & 2048) == 2048))
			reqType = 13;
		else {
			reqType = 7;
		}

		if (ProbeLogger.isDebug()) {
			debug("afterMQRequest GET: qname = " + qname + " and qmgr = " + qmgr);
		}

		ProbeUtils.endMQRequest(qmgr, qname, reqType, mqObject);
		SRDataParser.getInstance().addMQData(new RawMQData(reqType, qname, qmgr, System.currentTimeMillis() - startTime));
	}

	/**
	 * Closing counterpart of the PUT variant, with the same rule: MQQueue gives 10, anything else
	 * 11.
	 */
	public static void afterMQRequest(String className, String methodName, long startTime, Object mqObject, String qname, String qmgr) {
		if (!isProbeEnabled())
			return;
		byte reqType = 0;

		if ("com.ibm.mq.MQQueue".equals(className))
			reqType = 10;
		else {
			reqType = 11;
		}

		if (ProbeLogger.isDebug()) {
			debug("afterMQRequest GET: qname = " + qname + " and qmgr = " + qmgr);
		}

		ProbeUtils.endMQRequest(qmgr, qname, reqType, mqObject);
		SRDataParser.getInstance().addMQData(new RawMQData(reqType, qname, qmgr, System.currentTimeMillis() - startTime));
	}

	/**
	 * Reads "qmgr" from the map and delegates to the String overload below.
	 */
	public static void afterMQRequest(String className, String methodName, long startTime, Map mgrMap) {
		if (!isProbeEnabled())
			return;
		String qmgr = (String)mgrMap.get("qmgr");
		afterMQRequest(className, methodName, startTime, qmgr);
	}

	/**
	 * Uses the same verb-to-type table as the begin overload. Unlike the GET and PUT variants, it
	 * adds the timing data before it ends the probe request.
	 */
	public static void afterMQRequest(String className, String methodName, long startTime, String qmgr) {
		if (!isProbeEnabled())
			return;
		byte reqType = 0;
		if ("MQBACK".equals(methodName))
			reqType = 0;
		else if ("MQBEGIN".equals(methodName))
			reqType = 1;
		else if ("MQOPEN".equals(methodName))
			reqType = 9;
		else if ("MQINQ".equals(methodName))
			reqType = 8;
		else if ("MQCLOSE".equals(methodName))
			reqType = 2;
		else if ("MQCMIT".equals(methodName))
			reqType = 3;
		else if ("MQCONN".equals(methodName))
			reqType = 4;
		else if ("MQCONNX".equals(methodName))
			reqType = 5;
		else if ("MQDISC".equals(methodName))
			reqType = 6;
		if (ProbeLogger.isDebug())
			debug("afterMQRequest : queueName = null and reqType = " + reqType);

		SRDataParser.getInstance().addMQData(new RawMQData(reqType, null, qmgr, System.currentTimeMillis() - startTime));
		ProbeUtils.endMQRequest(qmgr, null, reqType, null);
	}

	/**
	 * Runs whether or not the probe is enabled. If any argument is null, it returns and changes
	 * nothing. When the adapter's factory class, with surrounding whitespace trimmed, equals the
	 * given class name, it writes mcf into props as "dataSourceName". The caller's Properties
	 * object is changed in place.
	 */
	public static void beforeDatasource(String className, String methodName, ResourceAdapterDD radapter, Properties props, String mcf) {
		try {
			if (radapter == null)
				return;
			if (props == null)
				return;
			if (mcf == null)
				return;
			if (radapter.getManagedConnectionFactoryClass().trim().equals("com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl"))
				props.setProperty("dataSourceName", mcf);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * Replaces a null data source name with a single space before it begins the SQL request. The
	 * SQL text in val is passed on as given.
	 */
	public static void beforeJdbcStatement(String className, String methodName, String val, String DS) {
		if (!isProbeEnabled())
			return;
		try {
			if (DS == null)
				DS = " ";
			ProbeUtils.beginSQLRequest(val, DS);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	public static void afterJdbcStatement(String className, String methodName) {
		if (!isProbeEnabled())
			return;
		try {
			ProbeUtils.endSQLRequest(null, null);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * Joins the EIS product name and version with one space: "X" and "2" give "X 2", and a null
	 * part becomes the text "null". The first argument is a single space.
	 */
	public static void beforeJcaExecute(String className, String methodName, String eisproductname, String eisproductversion) {
		if (!isProbeEnabled())
			return;
		try {
			String eisname = eisproductname + " " + eisproductversion;
			ProbeUtils.beginJCARequest(" ", eisname);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	public static void afterJcaExecute(String className, String methodName) {
		if (!isProbeEnabled())
			return;
		try {
			ProbeUtils.endJCARequest(null, null);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * Takes the provider location from the system property java.naming.provider.url, which is null
	 * when unset.
	 */
	public static void beforeJndiLookupS(String className, String methodName, String jndiName) {
		if (!isProbeEnabled())
			return;
		try {
			String lurl = System.getProperty("java.naming.provider.url");
			ProbeUtils.beginJNDIRequest(jndiName, lurl);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	public static void afterJndiLookupS(String className, String methodName) {
		if (!isProbeEnabled())
			return;
		try {
			ProbeUtils.endJNDIRequest(null, null);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * A null Name begins the request with a null name instead of failing.
	 */
	public static void beforeJndiLookupN(String className, String methodName, Name name) {
		if (!isProbeEnabled())
			return;
		try {
			String val = null;

			if (name != null)
				val = name.toString();

			String lurl = System.getProperty("java.naming.provider.url");
			ProbeUtils.beginJNDIRequest(val, lurl);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	public static void afterJndiLookupN(String className, String methodName) {
		if (!isProbeEnabled())
			return;
		try {
			ProbeUtils.endJNDIRequest(null, null);
		} catch (Throwable e) {
			Logger.log(e);
		}
	}

	/**
	 * Delegates to ProbeSystem, so every hook that checks it follows the same global switch.
	 */
	public static boolean isProbeEnabled() {
		return ProbeSystem.isProbeEnabled();
	}

	/**
	 * Info messages use level 0 and their own message key. debug below uses level 1 and a separate
	 * key.
	 */
	public static void log(String logMessage) {
		Logger.log(0, "PROBE_WS5_REQUESTPROCESSOR_INFO", new Object[] { logMessage });
	}

	private static void debug(String logMessage) {
		Logger.log(1, "PROBE_WS5_REQUESTPROCESSOR_DEBUG", new Object[] { logMessage });
	}
}
