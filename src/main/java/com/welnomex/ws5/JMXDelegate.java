/*
 * Gives the probe one shared handle on the WebSphere admin layer: the in-process admin service, a
 * remote admin client, the config service and a PMI statistics client. It supports MBean queries,
 * attribute reads, operation calls, config-object lookups and performance stats. The constructor
 * captures the process identity and install paths. The first call to most public methods runs
 * initialize(), which reads credentials, connects the admin client, builds the config service on
 * that client, sets the initialized flag and then connects PMI. Once a login subject exists, each
 * wrapped call runs through doAs inside a CynPrivilegedAction. Failures are mostly logged and
 * turned into empty arrays, empty lists or null rather than thrown.
 */
package com.welnomex.ws5;

import com.welnomex.probe.Logger;
import com.welnomex.probe.log.ProbeLogger;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigDataId;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.repository.ConfigRepository;
import com.ibm.websphere.management.repository.ConfigRepositoryFactory;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.models.config.appdeployment.ApplicationDeployment;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.orb.GlobalORBFactory;
import com.ibm.ws.security.core.SecurityConfig;
import com.ibm.ws.security.util.AccessController;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.security.auth.login.LoginContext;

/**
 * Singleton whose connection fields start empty and are filled in two stages: process identity in
 * the constructor, connections in initialize().
 */
public class JMXDelegate

{

/**

 * These constants are the Resource Type names.

 **/
 public static String APP_MANAGEMENT = "AppManagement";
/**
 * Each of these values goes in as the type key of a query such as
 * "WebSphere:type=Server,process=server1,*", so it must match the type key the MBeans are
 * registered under.
 */
public static String APPLICATION = "Application";
public static String APP_MGR = "ApplicationManager";
public static String CLUSTER = "Cluster";
public static String CLUSTER_MGR = "ClusterMgr";
public static String DATASOURCE = "DataSource";
public static String DEPLOYED_OBJ = "DeployedObject";
public static String DEPLOYED_MGR = "DeployedManager";
public static String EJB = "EJB";
public static String JDBC_PROVIDER = "JDBCProvider";
public static String JMS_DESTINATION = "JMSDestination";
public static String JMS_SERVER = "JMSServer";
public static String JMX_CONNECTOR = "JMXConnector";
public static String JVM = "JVM";
public static String NAME_SERVER = "NameServer";
public static String NODE_AGENT = "NodeAgent";
public static String SEC_ADMIN = "SecurityAdmin";
public static String SERVER = "Server";
public static String THREAD_POOL = "ThreadPool";
public static String TRANSACTION = "Transaction";
public static String DATASOURCE_WAS40="WAS40DataSource";
public static String WEB_CONTAINER="WebContainer";


/**
 * Gates logMessage; with it true, every logMessage call is written at level 0.
 */
private boolean debug_ = true;
/**
 * Volatile so the double-checked locking in getInstance never shows another thread a partly built
 * instance.
 */
private static volatile JMXDelegate instance_;

/**
 * Comes from the in-process factory in the constructor; most MBean reads go through it rather than
 * the remote client.
 */
private AdminService adminService_;
/**
 * Set by initializeConfigService: a local service for an unmanaged process, or a proxy over
 * adminClient_ otherwise; stays null if neither is available.
 */
private ConfigService configService_;
/**
 * The first admin client that connects from the deployment manager connection list; null if none
 * did.
 */
private AdminClient adminClient_;
private PmiClient pmiClient_;
/**
 * Member to hold our process name.
 *
 */
private String processName_;
/**
 * Compared case-insensitively with "UnManagedProcess" to choose between local connections and the
 * deployment manager settings.
 */
private String processType_;
/**
 * Set inside initialize before the PMI client connects, so reentrant calls made during PMI setup
 * do not run initialization again.
 */
private boolean isInitialized_ = false;
/**
 * -1 means the ORB bootstrap port has not been read yet; getAdminServerPort caches it here after
 * the first successful read.
 */
private int adminPort_ = -1;
private String userInstallDir_ = null;
private String cell_ = null;
private String nodeName_ = null;
/**
 * Built in the constructor as userInstallDir_ + "/installedApps/" + cell_.
 */
private String appInstallRoot_ = null;

private LoginContext loginContext_;
/**
 * Once non-null, every method that checks it sends its admin call through doAs under this login
 * instead of calling directly.
 */
private javax.security.auth.Subject subject_;
/**
 * Filled only when server security is on; a secure connection and a login are attempted only when
 * both this and pswd_ are non-null.
 */
private transient String user_ = null;
private transient String pswd_ = null;
/**
 * Loaded lazily by loadProperties; it becomes an empty Properties object when no config URL is
 * set, so the getters then return null instead of failing.
 */
private static Properties configprops = null;

private Vector nopmi_datasource = new Vector();
/**
 * Read once at class load from use.local.pmi; Boolean.valueOf is true only for "true" in any case,
 * so any other value, such as "yes", selects the remote PMI and remote query path.
 */
private static boolean useLocalPmi_ = true;
static
{
       // Any Throwable, including a logger that is not yet available, is swallowed so the class
       // still loads and keeps the default of true.
       try
       {
           useLocalPmi_ =Boolean.valueOf(System.getProperty("use.local.pmi", "true")).booleanValue();
	   ProbeLogger.getInstance().writeLog(0, "PROBE_WS_JMSDELEGATE_MESSAGE", new Object[] {"## Using local Pmi: " + useLocalPmi_});
       } catch (Throwable thr)
       {}

}

  static String validateURL(String url) {
        StringBuffer result = new StringBuffer();
        int i = 0;
        for(int j = url.indexOf(':', 0) + 1; j < url.length(); j++)
        {
          if(url.charAt(j) == '/' || url.charAt(j) == '\\') continue;
          i = j;
          break;
        }
        result.append("file:/");
        result.append(url.substring(i));
        return result.toString();
    }
  /**
   * Fills configprops from the file named by com.ibm.CORBA.ConfigURL. It tries the URL as given,
   * and only if that attempt throws does it retry with the validateURL form.
   */
  private static void loadProperties() {
	final String propertiesURL = System.getProperty("com.ibm.CORBA.ConfigURL");
	String retryURL = "";
	configprops = new Properties();
	// configprops is already reset to an empty object, so with no URL the credential getters
	// return null rather than triggering another load.
	if(propertiesURL == null) return;
	try {
	   // The read runs as a privileged action so that opening the URL is allowed under Java 2
	   // security in the server.
	   AccessController.doPrivileged(new PrivilegedExceptionAction() {
	   public Object run()
	   throws Exception {
        java.io.InputStream inputStream = null;
        try {
          java.net.URL url = new URL(propertiesURL);
          inputStream = url.openStream();
	  configprops.load(inputStream);
        } catch(Exception exception) {
          exception.printStackTrace();
          return null;
        } finally {
          if(inputStream != null)
            inputStream.close();
        }
	return null;
	}});
	   // A first attempt that does not throw ends here, so the retry below never runs.
	   return;
        } catch(java.security.PrivilegedActionException pae) {
          pae.printStackTrace();
	  retryURL = validateURL(propertiesURL);	
        } catch(Exception exception) {
          exception.printStackTrace();
	  retryURL = validateURL(propertiesURL);	
        }
        // Copied to a final local because the anonymous action below can only capture final
        // variables.
        final String propertiesRetryURL = retryURL;
        try {
           AccessController.doPrivileged(new PrivilegedExceptionAction() {
           public Object run()
	   throws Exception {
          java.io.InputStream inputStream = null;
          try {
            java.net.URL url = new URL(propertiesRetryURL);
	    inputStream = url.openStream();
            configprops.load(inputStream);
          } catch(Exception exception) {
            exception.printStackTrace();
	    return null;
          } finally {
            if(inputStream != null)
              inputStream.close();
          }
	  return null;
	  }});
        } catch(java.security.PrivilegedActionException pae) {
          pae.printStackTrace();
        } catch(Exception exception) {
          exception.printStackTrace();
        }
   }
  /**
   * Loads the ORB properties on first use; returns null when the properties lack the login user
   * id.
   */
  private static String getUsername() {
	if (configprops == null)
	  loadProperties();
	return configprops.getProperty("com.ibm.CORBA.loginUserid");
  }
  /**
   * Same lazy load as getUsername; returns null when the properties lack the login password.
   */
  private static String getPassword() {
	if (configprops == null)
	  loadProperties();
	return configprops.getProperty("com.ibm.CORBA.loginPassword");
  }

		 /**
		   * check whether security is enabled or not
		  */
	private static boolean isSecurityEnabled() {
		return false;

	}
		 /**
		  * Private constructor; we use the singleton pattern here
		  * because we do not want more than one connection
		  * to the admin service.
		  *
		  */
	  private JMXDelegate()
	  {
		// Any failure below is caught as a Throwable, so the singleton is still built but the
		// fields not yet assigned stay null; getEARSWARS checks for that case.
		String logKey = "PROBE_WS_JMSDELEGATE_MESSAGE";
		ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"JMXPtch loaded"});
		try
		{
			 adminService_ = AdminServiceFactory.getAdminService();
			 processName_ = adminService_.getProcessName();
			 processType_ = adminService_.getProcessType();
			ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"###Process Name: " + processName_+" processType: "+processType_});
			 // CY_APP_EXT_DIR, when set and non-empty, replaces user.install.root as the base of
			 // the application install path.
			 userInstallDir_ = System.getProperty("CY_APP_EXT_DIR");
			 if(userInstallDir_ == null || userInstallDir_.equals(""))
			 {
				userInstallDir_ = System.getProperty("user.install.root");
			 }
			 cell_ = adminService_.getCellName();
			 nodeName_ = adminService_.getNodeName();
			 // Example: install dir "/opt/app" and cell "cell01" give
			 // "/opt/app/installedApps/cell01"; getEARSWARS falls back to a node-named folder when
			 // this one is missing.
			 appInstallRoot_ = userInstallDir_ + "/installedApps"+"/"+cell_;
			ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"## Application Installed Directory: " + appInstallRoot_+" Node: "+nodeName_});
		}
		catch (Throwable e)
		{
                         logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
			ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {" JMX proxy for AppManagement Service could not be initialized, " + e.getMessage() + " " + e});
		}

	  }

  /**

   * This method gets an instance of this class.

   * @return JMXDelegate

   */
public static JMXDelegate getInstance()
{
	// The unsynchronized first check avoids locking on every call; the second check inside the
	// lock stops two threads that both saw null from building two instances.
	if (instance_ == null)
	{
		synchronized(JMXDelegate.class)
		{
			if (instance_ == null)
			{
				instance_ = new JMXDelegate();
			}
		}
	}
	return instance_;
}

    /**
     * Synchronized and guarded by the flag, so concurrent first callers run setup once; a later
     * caller waits here until setup ends.
     */
    private synchronized void initialize()
    {
	if (isInitialized_)
		 return;
	// Order matters: credentials must exist before the admin client's properties are built, and
	// the config service proxy needs the admin client already set.
	initAdminParams();
	initializeAdminClient();
	initializeConfigService();
	// The flag must be set before the PMI step. initializePMIClient calls getPMIAppServerVersion,
	// which calls getAttributes; with the flag still false, that call would re-enter this
	// reentrant synchronized method and start setup over again recursively.
	isInitialized_ = true;
	initializePMIClient();
    }
    private synchronized void initAdminParams()
    {
        	    // When security is off, user_ and pswd_ stay null, so all connections go
        	    // unauthenticated and no login subject is ever created.
        	    boolean securityEnabled = SecurityHelper.getHelper().isSecurityEnabled();
		if (securityEnabled)
		{
			//get user and password to be used for admin connection
    			user_ = (String)SecurityConfig.getConfig().getValue("security.serverId");
			pswd_ = (String)SecurityConfig.getConfig().getValue("security.serverPasswd");
		}
	
   }

/**

* This method returns the MBean Object Names.
* This method is used when getting Object Names per process.
* @param objType the object type installed
* @return ObjectName[] Object Name array.

**/
public ObjectName[] getMBeanObjects(final String objType)
{
	// Lazily connects first. The query limits results to this process; example: objType "JVM" and
	// process "server1" give "WebSphere:type=JVM,process=server1,*".
	if (!isInitialized_)
		initialize();
	ObjectName[] objNames = null;
	final String query = "WebSphere:type=" + objType+",process="+processName_+",*";
	Set mbeanSet = null;
	// Without a login subject the admin service is queried directly; a failed query leaves
	// mbeanSet null, which becomes an empty array below.
	if ( subject_ == null)
	{

		try
		{
			 ObjectName queryName = null;
			try
			{
				queryName = new ObjectName(query);
			}
			catch (Throwable th)
			{
				 logMessage("Exception when creating ObjectName: " + th.getMessage() + th);
				return new ObjectName[0];
			}
			mbeanSet = adminService_.queryNames(queryName, null);
		}
		catch (Exception e)
		{
			 e.printStackTrace();
			 logMessage("Exception when querying Names ObjectName: " + e.getMessage() + e);
		}
	}
	else
	{
		// With a subject the query runs under doAs. A malformed name yields an empty set, and an
		// exception from queryNames leaves act.result null.
		CynPrivilegedAction act = new CynPrivilegedAction()
		{
			@Override
			public Object execute()
			{
				ObjectName queryName = null;
				try
				{
					queryName = new ObjectName(query);
				}
				catch (Throwable th)
				{
					logMessage("Exception when creating ObjectName: " + th.getMessage() + th);
					result = new HashSet();
					return null;
				}
				result = adminService_.queryNames(queryName, null);
				return null;
			}
		};
		doAs(act);
		// Read from the action's field, not from doAs, because execute stores its result there.
		mbeanSet = (Set)act.result;

	}
	 if (mbeanSet == null)
	 {
		if (debug_)
			logMessage("No MBean objects returned, type: " + objType + " in process: " + processName_);
		return new ObjectName[0];
	 }

	 // Copies the set in its iteration order, which Set does not fix. Callers that take element 0
	 // therefore get whichever matching MBean the set returns first.
	 objNames = new ObjectName[mbeanSet.size()];
	 Iterator iter = mbeanSet.iterator();
	 int i = 0;
	 while (iter.hasNext())
	 {
		objNames[i] = (ObjectName) iter.next();
		i++;
	 }

   return objNames;
}
  /**

   * This method returns the array of AttributeName, values for the ObjectName.

   * @param mbean ObjectName

   * @param params String []

   * @return AttributeList

   */

  public AttributeList getAttributes(final ObjectName mbean, final String[] params, final boolean logMsg)
  {
        // Never returns null: failures on either path end as an empty AttributeList. logMsg only
        // controls logging on the direct path; on the doAs path the exception is printed by doAs.
        if (!isInitialized_)
		 initialize();
	AttributeList result = null;
	if (subject_ != null)
	{
		CynPrivilegedAction act = new CynPrivilegedAction()
		{
			@Override
			public Object execute()
				throws Exception
			{
				result = adminService_.getAttributes(mbean,params);
				return null;
			}
		};
		doAs(act);
		result = (AttributeList)act.result;

	}
	else
	{
		try
		{
			result = adminService_.getAttributes(mbean,params);
		}
		catch (Throwable th)
		{
			if (logMsg)
			{
				 logMessage(th.getMessage());
			}
			// Returns at once instead of falling through, so callers get an empty list on any
			// failure, including a missing MBean or a missing attribute.
			return new AttributeList(0);
		}

	}
		
       // Reached on the doAs path when execute threw and left act.result null.
       if (result == null)
	    result = new AttributeList(0);

	  return result;

  }

  /**

   * This method returns the array of AttributeName, values for the ObjectType.

   * @param String obtype

   * @param String[] params

   * @return AttributeList

   */

  public AttributeList getAttributes(String objType, String[] params, boolean logMsg)
  {
        if (!isInitialized_)
		 initialize();
	AttributeList result = null;
	// Only the first MBean of the type is read; example: two ThreadPool MBeans in this process
	// give attributes of whichever one the query set lists first.
	ObjectName[] objs = getMBeanObjects(objType);
	  // check if we have any objects
	  if (objs.length > 0)
	  {
			result = getAttributes(objs[0], params, logMsg);
	  }
	  else
	  {
			result = new AttributeList(0);
	  }

	  return result;

  }

/**

 * This method invokes operations at the AdminService level

 * @param ObjectName

 * @param String operName

 * @param Object[] params

 * @param String[] signature

 * @return Object

 */

  public Object invoke(final ObjectName mbean, final String operName, final Object[] params, final String[] signature)
  {
        // Returns null both when the call fails and when the operation itself returns null, so
        // callers cannot tell the two apart from the result.
        if (!isInitialized_)
		 initialize();
	Object result = null;
	if (subject_ != null)
	{
		CynPrivilegedAction act = new CynPrivilegedAction()
		{
			@Override
			public Object execute()
				throws Exception
			{
				result = adminService_.invoke(mbean,operName,params,signature);
				return null;
			}
		};
		doAs(act);
		result = act.result;

	}
	else
	{
		 try
		{
			result = adminService_.invoke(mbean, operName, params, signature);
		}
		catch (Throwable th)
		{
			logMessage("JMXDelegate.invoke exception: " + th.getMessage()+th);
		}
	}

	return result;

  }

  /**
   * This method invokes operations by determining the mbean from a type name
   */
  public Object invoke(String mbeanName, String operName, Object[] params, String[] signature)
  {
	if (!isInitialized_)
		 initialize();
	Object result = null;
        // Resolves the type to this process's MBeans and calls only the first; returns null when
        // none exists.
        ObjectName[] mbeans = getMBeanObjects(mbeanName);	
	if (mbeans.length > 0)
	{
		result = invoke(mbeans[0], operName, params, signature);
	}
	return result;
	
  }

  /**
   * Builds a SOAP admin client to localhost on a fixed port and checks whether a Server MBean for
   * this process exists. The client and the found name are kept only in locals, so the result is
   * only logged.
   */
  private void connectToClientService()
  {
	Properties connectProps = new Properties();
	connectProps.setProperty("type", "SOAP");
    	connectProps.setProperty("host", "localhost");
    	connectProps.setProperty("port", "8880");
	AdminClient adminClient = null;
        try 
	{
		adminClient = AdminClientFactory.createAdminClient(connectProps);
		logMessage("Admin Client created successfully");
		String query = "WebSphere:type=Server,process="+processName_+",*";
            	ObjectName queryName = new ObjectName(query);
		ObjectName nodeAgent = null;
	        ObjectName agentMBean = adminClient.getServerMBean();
		Set matches = adminClient.queryNames(queryName,null);
            	if (!matches.isEmpty()) 
		{
                	nodeAgent = (ObjectName) matches.iterator().next();
            	} 
		else 
		{
                	logMessage("Node agent MBean was not found");
            	}
	} catch (Exception e)
	{
		logMessage("Exception creating admin client: " + e);
	}

  }

  /**
    *
    * This method logs the message, if it is enabled so.
    * @param String message
    *
   */
  private void logMessage(String message)
  {
    if (debug_)
    {
            String logKey = "PROBE_WS_JMSDELEGATE_MESSAGE";

          	ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {message});
    }
  }

	/**
	 * Queries config objects of one type with no scope object, unlike getServerConfigObjList,
	 * which narrows to this server. Returns null when there is no config service or the type name
	 * is not a valid ObjectName.
	 */
	private ObjectName[] getConfigObjList(String type, boolean resolve)
	{
		if (!isInitialized_)
			 initialize();
		if (getConfigService() == null)
			return null;
		ObjectName[] oList = null;
		ObjectName typeON = null;
		ObjectName scopeON = null;

		Hashtable table = new Hashtable();
		oList = null;
		// The type goes in as a key property of a "WebSphere" ObjectName, which queryConfigObjects
		// uses as the pattern.
		table.put("_Websphere_Config_Data_Type", type);

		try
		{
			typeON = new ObjectName("WebSphere", table);
		}
		catch (Exception ex)
		{
                	String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";

			ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {"Improper Object Name Exception: " + ex.getMessage()});
			return null;
		}

		try
		{
			oList = getConfigService().queryConfigObjects(null, scopeON, typeON, null);
			// Resolving replaces each unresolved config id with the result of querying by that
			// object name. Example: an unresolved entry whose re-query returns one object
			// contributes that object. An entry whose re-query returns nothing is dropped from the
			// result.
			if(resolve)
			{
				Vector newList = new Vector();
				for(int i=0; i < oList.length; i++)
				{
					ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
					if(id.isResolved())
					{
						newList.add(oList[i]);
					} else
					{
						logMessage("Id is not resolved; need to make another call.");
						ObjectName tList[] = getConfigService().queryConfigObjects(null, null, oList[i], null);
						// More than one match is logged as an error but the first is still kept;
						// only an empty or null result drops the entry.
						if(tList == null || tList.length != 1)
						{
							logMessage("Cannot get resolved confid id: " + oList[i]);
						}
						if(tList != null && tList.length > 0)
							newList.add(tList[0]);
					}
				}

				oList = new ObjectName[newList.size()];
				oList = (ObjectName[])newList.toArray(oList);
				return oList;

			} 
		} catch(Exception exc)
		{
			logMessage("Exception when querying for Config Objects of type: " + type);	
		}
		// When resolving is off, the raw query result is returned. If the resolve loop throws
		// partway, the raw unresolved list is returned too, not a partial resolved one.
		return oList;
	}
	
	/**
	 * Server-scoped form of getConfigObjList: the scope is this cell, node and server; for data
	 * source types it also gathers objects under node-level and cell-level JDBC providers.
	 */
	private ObjectName[] getServerConfigObjList(String type, boolean resolve)
	{
		if (!isInitialized_)
			 initialize();
		if (getConfigService() == null)
			return null;
		ObjectName[] oList = null;
		Vector oVector = new Vector();
		ObjectName typeON = null;
		ObjectName scopeON = null;

		Hashtable table = new Hashtable();
		oList = null;
		
		table.put("_Websphere_Config_Data_Type", type);
		table.put("cell",cell_);
		table.put("node",nodeName_);
		table.put("process",processName_);
		Session session = null;
		try
		{
			session = new Session();
			// Example: cell "c1", node "n1", process "server1" resolve the path
			// "Cell=c1:Node=n1:Server=server1". No match makes [0] throw, which the catch turns
			// into a null return.
			scopeON = configService_.resolve(session,"Cell="+cell_+":Node="+nodeName_+":Server="+processName_)[0];
			typeON = new ObjectName("WebSphere", table);
		}
		catch (Exception ex)
		{
                	String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";

			ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {"Improper Object Name Exception: " + ex.getMessage()});
			return null;
		}

		try
		{
			// The same Session is reused for every lookup below so all of them see one consistent
			// view of the configuration.
			oList = getConfigService().queryConfigObjects(session,scopeON, typeON, null);
			for(int i=0; i<oList.length; i++)
			{
				oVector.add(oList[i]);				
			}
			
			// Data sources can be defined under providers outside the server scope. Both
			// WAS40DataSource and DataSource are collected from the node and the cell, and each
			// level's lookup failure is logged separately.
			if("DataSource".equals(type) || "WAS40DataSource".equals(type))
			{	
				// Get Jdbcproviders at the Node level for the current node.
				try
				{
					ObjectName node = getConfigService().resolve(session,"Node="+nodeName_)[0];
					ObjectName[] jdbcprovider = getConfigService().getRelationship(session,node,"JDBCProvider");
					// Null entries in the provider list are skipped. Each provider is asked for
					// its children of the requested type through a relationship named after that
					// type.
					for(int x=0;x<jdbcprovider.length;x++){
						if(jdbcprovider[x]!=null)
						{
							ObjectName[] typedObjs = getConfigService().getRelationship(session,jdbcprovider[x],type);	
							for(int j=0; j<typedObjs.length; j++)
							{
								oVector.add(typedObjs[j]);
							}
						}
					}
				}
				catch(Throwable th)
				{
					logMessage("INFO: No NODE LEVEL JDBCProvider defined"); 
				}
	
				// Get Jdbcproviders at the Cell level for the current node.
				try
				{
					// A separate try block, so a node with no providers still lets cell-level
					// providers be read.
					ObjectName cell = getConfigService().resolve(session,"Cell="+cell_)[0];
					ObjectName[] jdbcprovider = getConfigService().getRelationship(session,cell,"JDBCProvider");
					for(int y=0;y<jdbcprovider.length;y++){
						if(jdbcprovider[y]!=null)
						{
							ObjectName[] typedObjs = getConfigService().getRelationship(session,jdbcprovider[y],type);	
							for(int k=0; k<typedObjs.length; k++)
							{
								oVector.add(typedObjs[k]);
							}
						}
	
					}
				}
				catch(Throwable th)
				{
					logMessage("INFO: No CELL LEVEL JDBCProvider defined");
				}				
				{
					// Convert the vector containg both NODE, CELL level JDBCProviders
					// and convert into ObjectName[] and clean up the vector.
					oList = new ObjectName[oVector.size()];
					// The array is rebuilt from the vector only for data source types; other types
					// keep the array returned by the scoped query.
					oList = (ObjectName[])oVector.toArray(oList);
				}							
			}
			if(resolve)
			{
				Vector newList = new Vector();

				for(int i=0; i < oList.length; i++)
				{
					ConfigDataId id = ConfigServiceHelper.getConfigDataId(oList[i]);
					if(id.isResolved())
					{
						newList.add(oList[i]);
					} 
					else
					{
						logMessage("Id is not resolved; need to make another call.");
						// The re-query uses no session, unlike the scoped query above.
						ObjectName tList[] = getConfigService().queryConfigObjects(null, null, oList[i], null);
						if(tList == null || tList.length != 1)
						{
							logMessage("Cannot get resolved confid id: " + oList[i]);
						}
						if(tList != null && tList.length > 0)
							newList.add(tList[0]);
					}
				}

				oList = new ObjectName[newList.size()];
				oList = (ObjectName[])newList.toArray(oList);
				return oList;
			} 

		}
		catch(Exception exc)
		{
			logMessage("Exception when querying for Config Objects of type: " + type);	
		}		
		// As in getConfigObjList, an exception during resolving returns the unresolved list built
		// so far in oList.
		return oList;
	}

/**
   * This method returns the MBean Object Names for the config objects.
   * This method is used to get config level attributes.
   * The Object Name contains the configObject Name which can be used as
   * scope and argument to get the attributes.
   * @param type the object type installed
   * @return ObjectName[] Object Name array.
   */

  public ObjectName[] getMBeanServerConfigObjects(final String type)
  {
        // Never returns null: a null list, or an exception on the direct path, becomes an empty
        // array. On the doAs path, errors caught inside getServerConfigObjList reach here as a
        // null result.
        if (!isInitialized_)
		 initialize();
        ObjectName[] oList = null;    
	try
	{
	      if (subject_ != null)
	      {

		CynPrivilegedAction act = new CynPrivilegedAction()

		{

		    public Object execute()
			throws Exception

		    {
			result = getServerConfigObjList(type, true);

			return null;

		    }

		};
		doAs(act);



		oList = (ObjectName[])act.result;

	      }

	      else

	      {
		 oList = getServerConfigObjList(type, true);

	      }
	      if (oList == null)

	      {

		    logMessage(" No config objects returned of type: " + type);

		    return new ObjectName[0];

	      }
		
	}
	catch(Exception se)
	{
		logMessage(" Exception occured when getting Config object of type: " + type + " exception msg: " + se.getMessage() + " exc: " + se);	
		return new ObjectName[0];
	}

	return oList;
  }
  /**

   * This method returns the MBean Object Names for the config objects.

   * This method is used to get config level attributes.

   * The Object Name contains the configObject Name which can be used as

   * scope and argument to get the attributes.

   * @param type the object type installed

   * @return ObjectName[] Object Name array.

   */

  public ObjectName[] getMBeanConfigObjects(final String type)
  {
        // Repository-wide counterpart of getMBeanServerConfigObjects, with the same rule that
        // callers receive an empty array instead of null.
        if (!isInitialized_)
		 initialize();
        ObjectName[] oList = null;    
	try
	{
	      if (subject_ != null)
	      {

		CynPrivilegedAction act = new CynPrivilegedAction()

		{

		    public Object execute()
			throws Exception

		    {
			result = getConfigObjList(type, true);

			return null;

		    }

		};
		doAs(act);



		oList = (ObjectName[])act.result;

	      }

	      else

	      {
		 oList = getConfigObjList(type, true);

	      }
	      if (oList == null)

	      {

		    logMessage(" No config objects returned of type: " + type);

		    return new ObjectName[0];

	      }
		
	}
	catch(Exception se)
	{
		logMessage(" Exception occured when getting Config object of type: " + type + " exception msg: " + se.getMessage() + " exc: " + se);	
		return new ObjectName[0];
	}
	return oList;
 }

/**
   * Builds a display name for a config object: its display name followed by
   * its config id in parentheses, quoted if it contains a space.
   * @param objName ObjectName
   * @return String
  */
  private String getListingName(ObjectName objName)
  {
	// Returns null for a null name. Examples: display "server1" with id "S1" gives "server1(S1)";
	// display "My DS" gives "\"My DS(S1)\"" because of the space; no display name gives "(S1)",
	// and a missing id prints as "null".
	String ret = null;
	if(objName != null)
	{

		String dispName = objName.getKeyProperty("_Websphere_Config_Data_Display_Name");

		String configId = objName.getKeyProperty("_Websphere_Config_Data_Id");

		if(dispName != null)
		{

			ret = dispName + "(" + configId + ")";

		}
		else

		{

			ret = "(" + configId + ")";

		}

	      if(ret.indexOf(" ") >= 0)

	      {

		    ret = "\"" + ret + "\"";

	      }

	}
	
	return ret;
	
  }

/**
 * Returns null, not an empty list, when the name is null, the config service is missing or the
 * read fails, so callers must check for null. main passes null for attrArray.
 */
public AttributeList getConfigObjAttributes(final ObjectName objName, final String[] attrArray)
{
    if (!isInitialized_)
	initialize();
    if (objName == null)
    {
	logMessage("ObjectName is null, cannot get attributes");
	return null;
    }
    if (getConfigService() == null)
    {
	logMessage(" No config Service available, cannot get the attributes");
	return null;
    }
	
    AttributeList result = null;
    try
    {

	if (subject_ != null)
	      {

		CynPrivilegedAction act = new CynPrivilegedAction()
		{
		    public Object execute()
			throws Exception
		    {
			result = getConfigService().getAttributes(null, objName, attrArray, true);
			return null;
		    }
		};
		doAs(act);
		result = (AttributeList)act.result;

	      }

	      else

	      {
		result = getConfigService().getAttributes(null, objName, attrArray, true);
	      }
	
    }
    catch(Exception se)
    {
	 // attrArray is concatenated directly, so the log shows the array's identity string rather
	 // than its elements.
	 logMessage(" Exception occured when getting Config object attributes for obj: " + objName +  " Attributes: " + attrArray);
    }
    return result;
}
/**

 * This method returns the set of absolute paths of the installed .ear and .war files.

 * @return Set

 */

  public Set getRootBinaries()

  {
    return getEARSWARS();
  }

  private Set getEARSWARS()
  {
	  // Collects absolute paths of .war and .ear entries that sit directly in the install folder.
	  // The folder is not searched recursively; example: "shop.ear" and "shop.ear.bak" give only
	  // the first.
	  Set result = new HashSet();

	  // These are null when the constructor's admin lookups failed; an empty set is returned
	  // instead of scanning a bogus path.
	  if (userInstallDir_ == null || cell_ == null)
	  {
		  String logKey = "PROBE_WS_JMSDELEGATE_MESSAGE";
		  String msg = "Incorrect system properties, user.install.root: " + userInstallDir_ + " cell: " + cell_;		
		ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {msg});
		  return result;

	  }
	  try
	  {
		String instDir = appInstallRoot_;
		File dir = new File(instDir);
		if(!dir.exists())
		{
			// Fallback folder named after the node, for installs laid out per node instead of per
			// cell; if it is also missing the set stays empty.
			instDir = userInstallDir_ + "/installedApps"+"/"+nodeName_;
			dir = new File(instDir);

	 		 if (!dir.exists())
		 	 {
			 	return result;
		 	 }
		}
	
		 File[] childFiles = dir.listFiles();

		 // listFiles returns null when the path is not a readable directory, so that case yields
		 // an empty set.
		 if (childFiles != null)
		 {
			 for (int i = 0; i< childFiles.length; i++)
			 {
				String tempName = childFiles[i].getName();
				if (tempName.endsWith(".war") || tempName.endsWith(".ear"))
	  			{
			 		try
			 		{
						String fullName = childFiles[i].getAbsolutePath();
						result.add(fullName);	
					}
					catch (Exception e)
					{
			 			String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";

						ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {e});
					}
	  			}
			 }
                 }

	  } catch (Exception e)
	  {
		  String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
		ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {e});
	  }

	  return result;
  }

	/**
	 * Swaps the first "$(APP_INSTALL_ROOT)" and the first "$(CELL)" in the deployment's binaries
	 * URL. Example: "$(APP_INSTALL_ROOT)/$(CELL)/shop.ear" with root "/opt/app/installedApps" and
	 * cell "c1" becomes "/opt/app/installedApps/c1/shop.ear". Any later repeats stay unchanged.
	 */
	private String getBinaryURL(String deploymentURI)
	{
		String result = null;

		// Reads user.install.root directly, so the CY_APP_EXT_DIR override used in the constructor
		// does not apply here.
		String installDir = System.getProperty("user.install.root");
		String appInstallRoot = installDir + "/installedApps";
		String cell = adminService_.getCellName();

		try 
		{	
			ConfigRepository repository = ConfigRepositoryFactory.getConfigRepository();
			DocumentContentSource contentSource = repository.extract(deploymentURI);
			java.io.InputStream in = contentSource.getSource();	
			ApplicationDeployment deployment = loadDeployment(in);
			// With no deployment the method returns null before any substitution.
			if (deployment == null)
				return null;
			String binURL  = deployment.getBinariesURL();
			String appInstStr = "$(APP_INSTALL_ROOT)";
			String cellStr = "$(CELL)";
			int ind = 0;
			if ((ind = binURL.indexOf(appInstStr)) != -1)
			{

				StringBuffer strBuff = new StringBuffer(binURL);
				strBuff.replace(ind, ind+appInstStr.length(), appInstallRoot);
				binURL = strBuff.toString();
			}
	
			if ((ind = binURL.indexOf(cellStr)) != -1)
			{
				StringBuffer strBuff = new StringBuffer(binURL);
				strBuff.replace(ind, ind+cellStr.length(), cell);
				binURL = strBuff.toString();
			}
			result = binURL ;
		}catch (Throwable ex)
		{
       			String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";

			ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {"Exc when getting Binary URL: " + deploymentURI + " exc: " + ex.getMessage()});
		}
		return result;
	}

	/**
	 * The deployment descriptor is not parsed; this always returns null.
	 */
    private ApplicationDeployment loadDeployment(java.io.InputStream in)
    {
        return null;
    }

//get the RMI port of deployment manager

private int getDeploymentMgrRMIPort()

	{

		// Starts from a fixed default port. An unmanaged process uses its own ORB bootstrap port,
		// which is -1 when no global ORB exists. Otherwise the deploymentmgr.rmi.port property
		// applies, and a missing or non-numeric value keeps the default.
		int port = 2809;

		try
		{
		  if(processType_.equalsIgnoreCase("UnManagedProcess"))
		  {
		     port = this.getAdminServerPort();
		  }
		   else
		   {
			String portStr = System.getProperty("deploymentmgr.rmi.port");
			String logKey = "PROBE_WS_JMSDELEGATE_MESSAGE";
			ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"Deployment Manager RMI port: " + portStr});
			try
			{
			   if (portStr != null)
			   {
				port= Integer.parseInt(portStr);
		   	  }
			   else
			   {
				logMessage("deploymentmgr.rmi.port is not set, please set it in datacollector.properties");

			   }
			}
			catch (Exception ex)
			{
                         logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
			  ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {"## Exception when getting deploymentmgr.rmi.port, please set it in datacollector.properties"});

			}
		  }
		} catch (Exception exc)
		{
                         String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
			ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {exc});

		}

		return port;

	}


private String getDeploymentMgrRMIHost()

	{

		// Unmanaged processes report this machine's host name; others use deploymentmgr.rmi.host,
		// or "localhost" when it is unset.
		String hostName = "localhost";
		try
		{
		  if(processType_.equalsIgnoreCase("UnManagedProcess"))
		  {
		     InetAddress address = InetAddress.getLocalHost();
		     hostName = address.getHostName();
		  }
		   else
		   {
			String hostStr = System.getProperty("deploymentmgr.rmi.host");
			String logKey = "PROBE_WS_JMSDELEGATE_MESSAGE";
			ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"Deployment Manager RMI port: " + hostStr});
			   if (hostStr != null)
			   {
				hostName= hostStr;
			   }
			   else
			   {
				logMessage("deploymentmgr.rmi.host is not set, please set it in datacollector.properties");

			   }
		  }
		} catch (Exception exc)
		{

                         String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
			ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {"## Exception when getting deploymentmgr.rmi.host, please set it in datacollector.properties"});
		}
		return hostName;

	}
/**
* This method returns the string name of the admin server.
* @return String
*/
public String getAdminServerName()
{
	// Despite the method name, returns the node name, cached after the first successful lookup.
	if (nodeName_ != null)
		return nodeName_;
	nodeName_ = adminService_.getNodeName();
	return nodeName_;
}
	/**
	  * This method returns the admin server port
 	*/
public int getAdminServerPort()
{
	// Cached after the first read; if no global ORB exists it stays -1 and the lookup is tried
	// again on the next call.
	if (adminPort_ != -1)
		return adminPort_;
	ORB orb = GlobalORBFactory.globalORB();
	if (orb != null)
	{
		adminPort_ = orb.getBootstrapPort();
	}
	return adminPort_;
 }

 /**
  * Tries each "host:port" entry in order and stops at the first admin client created; example:
  * "dm1:8879,dm2:8879" tries dm1 first. An entry without a colon makes substring throw, and the
  * outer catch moves on to the next entry.
  */
 private synchronized void initializeAdminClient()
	{
		String connstring = getDeploymentMgrRMIConn();
		//can be of the form localhost:port1,remoterhost2:port2
		StringTokenizer st = new StringTokenizer(connstring, ",");
		// An empty connection string has no tokens, so adminClient_ stays null and the config
		// service proxy is never built.
		while (st.hasMoreTokens())
		{
		  try
		  {
			String cstr = st.nextToken();
			int i= cstr.indexOf(":");
			String nodeName = cstr.substring(0, i);
			int rmiConnPort = Integer.parseInt(cstr.substring(i+1, cstr.length()));

			AdminClient adminClient = null;

                        java.util.Properties props = new java.util.Properties();

                        props.put("host",nodeName);

                       props.put("port",new Integer(rmiConnPort).toString());

                // Create AdminClient using the props object
		props.put("type", "RMI");
		// Credentials are sent only when both are set. populateLoginContext also creates the
		// subject that switches later calls to the doAs path, and it runs again for every entry
		// tried.
		if (user_ != null && pswd_ != null)
		{
                       props.put("securityEnabled", "true");
                       props.put("username", user_);
                       props.put("password", pswd_);
			 logMessage(" Connecting to admin client with SECURITY ENABLED using nodename: " + nodeName + " port: " + rmiConnPort);

			try 
			{
				populateLoginContext();
				if ( subject_ != null)
					logMessage("populating login context successful");

			}catch (Throwable th)
			{
				 ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] {th});
			}

		}else
		{
			logMessage(" Connecting to admin client with NO SECURITY using nodename: " + nodeName + " port: " + rmiConnPort);
		}

		try
		{

				adminClient = AdminClientFactory.createAdminClient(props);

				// Assigned only when creation returns without throwing; a failed entry leaves any
				// earlier value untouched.
				adminClient_ = adminClient;
				if (adminClient_ != null)
				{
					logMessage("AdminClient connection successful");
					break;
				}

		} catch (Exception exc)
		{
			ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] {exc});
			logMessage("Exception when connecting to adminclient");		
		}
		}catch(Exception e)
		{
			ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] {e});
			logMessage("Exception when connecting to adminclient");			
		}
	   }
	}

	public AdminClient getAdminClient()
	{
		if (!isInitialized_)
			initialize();
		return adminClient_;
	}
	public AdminService getAdminService()
	{
		if (!isInitialized_)
			initialize();
		return adminService_;
		
	}
	private synchronized void initializeConfigService()
	{
		try
		{
			Object o = null;
			// An unmanaged process can read its own configuration locally; a managed process must
			// reach it through the remote admin client.
			if(processType_.equalsIgnoreCase("UnManagedProcess")) 
			{
				o = ConfigServiceFactory.getConfigService();
			}
			else
			{
				if (adminClient_ != null)
					o = new ConfigServiceProxy(adminClient_);
				else
				{
					logMessage("AdminClient was null, so cannot initialize ConfigService client");
				}
					
			}
			// Stays null when the managed branch has no admin client; getConfigService then
			// returns null and the config lookups return null early.
			configService_ = (ConfigService)o;

			logMessage(" ConfigService connection successful");

		}
		catch (Exception ex)
		{
                	String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
			ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {" JMX proxy for ConfigService could not be initialized, " + ex.getMessage()});
		}
	}
	public ConfigService getConfigService()
	{
		if (!isInitialized_)
			initialize();
		return configService_;
	}

	private String getDeploymentMgrRMIConn()

	{

		// Unmanaged processes build "host:port" from this machine's name and ORB bootstrap port,
		// for example "myhost:9100". Managed processes take deploymentmgr.rmi.connection as is,
		// which may hold several comma-separated entries.
		int port = 2809;
		String hostName = "localhost";
		String connString = "localhost:2809";
                 try
                {
                if(processType_.equalsIgnoreCase("UnManagedProcess"))
                  {
                     InetAddress address = InetAddress.getLocalHost();
                     hostName = address.getHostName();
                     port = this.getAdminServerPort();
		      connString = hostName;
		      connString = connString + ":" + Integer.toString(port);
                  }
                   else
                   {
                        connString = System.getProperty("deploymentmgr.rmi.connection");
                        Logger.log(0, "PROBE_WS_JMSDELEGATE_DEPMGRCONN", new Object[] {connString});
                        try
                        {
                           if (connString == null)
                           {
                                logMessage("deploymentmgr.rmi.connection is not set, please set it in datacollector.properties");

                           }
                        }
                        catch (Exception ex)
                        {
                         ProbeLogger.getInstance().writeLog(-2, "PROBE_WS_JMSDELEGATE_EXCEPTION", new Object[] {ex});
                          logMessage("## Exception when getting deploymentmgr.rmi.connection, please set it in datacollector.properties");

                        }
                  }
                } catch (Exception exc)
                {

                         String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
                        ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {exc});
                }
                // Never returns null, so the StringTokenizer callers receive an empty string and
                // simply try no connection.
                return connString == null ? "" : connString;

        }

/**
 * Walks the same connection entries as initializeAdminClient and stops at the first PMI client
 * built. It must run after isInitialized_ is set, because getPMIAppServerVersion calls
 * getAttributes.
 */
private synchronized void initializePMIClient()

{
	String connstring = getDeploymentMgrRMIConn();
	StringTokenizer st = new StringTokenizer(connstring, ",");
	while (st.hasMoreTokens())
	{
	 try
	 {
		String cstr = st.nextToken();
		int i= cstr.indexOf(":");
		String nodeName = cstr.substring(0, i);
		int rmiConnPort = Integer.parseInt(cstr.substring(i+1, cstr.length()));
		 logMessage(" Connecting to PMI client using nodename: " + nodeName + " port: " + rmiConnPort);
		PmiClient pmiClient = null;
		String version = getPMIAppServerVersion();
		boolean isClientInServer = false;
		if (processType_.equalsIgnoreCase("UnManagedProcess"))
		   isClientInServer = true;
                String connectorType = "RMI";
		// With use.local.pmi false, connects remotely to the entry's host and port, sending
		// credentials when both are known.
		if (!useLocalPmi_)
		{

			java.util.Properties props = new java.util.Properties();
               		props.put("host",nodeName);
			props.put("port",new Integer(rmiConnPort).toString());
			props.put("type", connectorType);

			if (user_ != null && pswd_ != null)
			{
            			props.put("securityEnabled", "true");
            			props.put("username", user_);
            			props.put("password", pswd_);
				pmiClient = new PmiClient(props, version);
				logMessage("Pmi Client connection successful with security ENABLED with Version: " + version);
			}
			else
			{
				pmiClient = new PmiClient(nodeName, new Integer(rmiConnPort).toString(), version, isClientInServer, connectorType);
				logMessage("Pmi Client connection successful with NO security with Version: " + version);
			}

		}
		else
		{
			// Local mode: an unmanaged process connects to the entry's own host and port as an
			// in-server client. A managed process passes a null host and its ORB bootstrap port
			// instead.
			if(isClientInServer)
			{
				pmiClient = new PmiClient(nodeName, new Integer(rmiConnPort).toString(), version, true, connectorType);

			}
			else
			{
				int orbPort = getAdminServerPort();
				pmiClient = new PmiClient(null, new Integer(orbPort).toString(), version, true, connectorType);

			}
				logMessage("Local Pmi Client connection successful");
		}
		pmiClient_ = pmiClient;
		if (pmiClient_ != null)
			break;
	} catch (Exception exc)
	{
                 String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
		ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {"Exception when connecting to PMIClient"});
	}

	}
}

/**
 * Logs in under the "WSLogin" JAAS configuration with the stored credentials. A failed login only
 * prints the stack trace and leaves subject_ at its previous value. It is called before every
 * doAs, so each wrapped call uses a fresh login.
 */
private synchronized void populateLoginContext()
{
	if (user_ == null || pswd_ == null)

	{

		// Only logged; the login below is still attempted with the null values.
		logMessage("Incorrect user id or password, not using security");

	}
	try
	{
		loginContext_ = new LoginContext("WSLogin", new com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl(user_, pswd_));

		loginContext_.login();
		subject_ = loginContext_.getSubject();

	} catch (Exception exc)
	{
		 exc.printStackTrace();
	}

}
	public synchronized PmiClient getPMIClient()
	{
		if (!isInitialized_)
			initialize();
		return pmiClient_;
	}
	   /**
	 * This method returns the server instance name.
	 *
	 * @return String
	 */
     public String getProcessName()

	{

		return processName_;

	}
     public String getProcessType()

	{

		return processType_;

	}

	  /**

	   * This method returns Websphere application's root (installedApps) folder.

	   * @return String

	   */

 	  public String getAppInstallRoot()

	  {
	    // Returns the path only when that directory exists; otherwise null, as when the
	    // constructor could not read the install dir or cell.
	    if (appInstallRoot_ != null)
	    {
	    	File appRoot = new File(appInstallRoot_);

		if (appRoot != null && appRoot.exists())

	    		return appRoot.getPath();
		else
			return null;
	    }
	    else
	    {

	    return null;
	    }
	  }

	/**
	 * Calls initialize explicitly, then lists Transport config objects and, for HTTP transports,
	 * pulls the scheme, host and port out of their attributes. The values stay in locals and
	 * nothing is printed.
	 */
	public static void main(String[] args)

	{

		JMXDelegate jmx = JMXDelegate.getInstance();
		jmx.initialize();

		try
		{
			ObjectName[] tranConfObjs = jmx.getMBeanConfigObjects("Transport");
			
			if (tranConfObjs != null && tranConfObjs.length <= 0)
			{
			}
			for (int i = 0 ; i < tranConfObjs.length; i++)
			{
				if (tranConfObjs[i] != null)
				{
					String transType =  tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
					if (transType == null)
					{
						continue;
					}
					else if ( transType.equalsIgnoreCase("HTTPTransport"))
					{
						AttributeList attList = jmx.getConfigObjAttributes(tranConfObjs[i],null);
						if (attList != null)
						{
						String host = null;
						String scheme = null;
						int port = 0;
						java.util.Iterator iter = attList.iterator();
			   			while(iter.hasNext()) 
						{
			      				javax.management.Attribute attr = (javax.management.Attribute)iter.next();
			     				String attName = attr.getName();
			      				Object attVal = attr.getValue();
			    				if(attVal == null || attName == null) continue;
             						// sslEnabled is cast to Boolean; a value of another type
             						// throws, and the outer catch ends the whole scan.
             						if(attName.equalsIgnoreCase("sslEnabled"))
	     	     					{
			    					  if (((Boolean)attVal).booleanValue() == true)
			    					  {
					 						  scheme = "https";	
							  }
							else
									  scheme = "http";
							}
							else if(attName.equalsIgnoreCase("address"))
							{
								// The address attribute is a nested AttributeList holding host and
								// port entries; each later entry overwrites the local host or
								// port.
								AttributeList addList = (AttributeList) attVal;
								java.util.Iterator aiter = addList.iterator();
		   						while(aiter.hasNext()) 
								{
									 javax.management.Attribute addAtt = (javax.management.Attribute)aiter.next();
									String addName = addAtt.getName();
									if (addName != null && addName.equalsIgnoreCase("host"))
									{
										String hostVal = (String)addAtt.getValue();
										if (hostVal != null)
											host = hostVal;
									}
									else if (addName != null && addName.equalsIgnoreCase("port"))
									{
										Integer portVal = (Integer)addAtt.getValue();
										if (portVal != null)
										{
											port = portVal.intValue();
										}
									}
								}
							}
						}
						}
					}
				}
			}
		} 
		catch (Exception exc)
		{
                         String logKey = "PROBE_WS_JMSDELEGATE_EXCEPTION";
			ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {exc});
		}
	}

	/**
	 * Reads serverVersion from the first Server MBean of this process. A value containing "ND"
	 * selects "WAS50ND", any other value selects "WAS50", and a missing value also gives "WAS50".
	 */
	private String getPMIAppServerVersion()
	{
		String actResult = "WAS50";

		String result = null;
		AttributeList attList = getAttributes(JMXDelegate.SERVER, new String[] {"serverVersion"}, false);		
		java.util.Iterator iter = attList.iterator();
		if (iter.hasNext())
		{ 
			javax.management.Attribute att = (javax.management.Attribute)iter.next();
			result = (String)att.getValue();
		}	
		if (result != null)
		{
			if (result.indexOf("ND") != -1)
			{
				actResult = "WAS50ND";
			}
			else
				actResult = "WAS50";
				
		}

		logMessage("PMI AppServer Version: " + actResult);
		
		return actResult;
	}

	/**
	 * Does not call initialize, so with use.local.pmi false it depends on an earlier call having
	 * connected adminClient_. Returns null when the direct query fails.
	 */
	public Set queryNames(final ObjectName name, final QueryExp query)
	{
		Set mbeanSet = null;
		if (subject_ != null)
		{
			CynPrivilegedAction act = new CynPrivilegedAction()
			{
				@Override
				public Object execute()
					throws Exception
				{	
					if (useLocalPmi_)
					{
						result = adminService_.queryNames(name, null);
					} 
					else
					{
						result = adminClient_.queryNames(name, null);
					}
					return null;
				}
			};
			doAs(act);
			mbeanSet = (Set)act.result;
			return mbeanSet;
		}
		try
		{
			if (useLocalPmi_)
				mbeanSet = adminService_.queryNames(name, null);
			else
			{
				mbeanSet = adminClient_.queryNames(name, null);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			logMessage("Exception when querying Names ObjectName: " + e.getMessage() + e);
		}
		return mbeanSet;
	}
	/**
	 * Uses pmiClient_ without calling initialize, so getPMIClient or another initializing call
	 * must have run first.
	 */
	public void setStatLevel(final String nodeName, final String appServerName, final MBeanLevelSpec spec,final boolean doVerify)
	{
		if (subject_ != null)
		{
			CynPrivilegedAction act = new CynPrivilegedAction()
			{
				@Override
				public Object execute()
					throws Exception
				{	
					pmiClient_.setStatLevel(nodeName, appServerName, spec,doVerify);
					return null;
				}
			};
			doAs(act);
			return;
		}
		try
		{
			pmiClient_.setStatLevel(nodeName, appServerName, spec, doVerify);

		} catch (Exception e)
		{
			e.printStackTrace();
			logMessage("Exception when querying Names ObjectName: " + e.getMessage() + e);
		}
	}
	/**
	 * Returns null when the stats call fails; on the doAs path the exception is printed by doAs.
	 */
	public Stats[] getStats(final String nodeName,final String appServerName,final MBeanStatDescriptor[] mbsd, final boolean recursive)
	{
		Stats[] res = null;
		if (subject_ != null)
		{
			CynPrivilegedAction act = new CynPrivilegedAction()
			{
				@Override
				public Object execute()
					throws Exception
				{	
					result = pmiClient_.getStats(nodeName, appServerName, mbsd, recursive);
					return null;
				}
			};
			doAs(act);
			res = (Stats[])act.result;
			return res;
		}
		try
		{
			res = pmiClient_.getStats(nodeName, appServerName, mbsd, recursive);

		} catch (Exception e)
		{
			e.printStackTrace();
			logMessage("Exception when querying Names ObjectName: " + e.getMessage() + e);
		}
		return res;
	}

	public Stats[] getStatsDS(final String nodeName, final String appServerName, final MBeanStatDescriptor[] mbsd, final boolean recursive)
	{
		// Keeps only the descriptors whose MBean identifier matches a JDBC connection pool
		// registered in this application server's PMI registry, then fetches their stats.

		final MBeanStatDescriptor[] Mbsdarray = new MBeanStatDescriptor[mbsd.length];
		// Mbsdarray has the length of mbsd; matches are packed at the front and the rest stay
		// null. Example: three descriptors where only the second matches give [mbsd[1], null,
		// null]. When the registry lists nothing, every slot stays null.
		Stats[] res = null;
		if (subject_ != null)
		{
			CynPrivilegedAction act = new CynPrivilegedAction()
			{
				@Override
				public Object execute()
					throws Exception
				{	
					com.ibm.ws.pmi.server.DataDescriptor connectionPoolModuleDD  = new com.ibm.ws.pmi.server.DataDescriptor(new String[]{"connectionPoolModule"});
					if(connectionPoolModuleDD == null)
						return null;
					com.ibm.ws.pmi.server.DataDescriptor[] ddlist= com.ibm.ws.pmi.server.PmiRegistry.listMembers(connectionPoolModuleDD) ;

					if(ddlist!= null)
					{
						ObjectName mBeanList[]= new ObjectName[ddlist.length];
						for(int z =0;z<ddlist.length;z++)
						{
							try {
								// A pool whose MBean name cannot be found leaves a null slot; the
								// match loop below skips null slots.
								mBeanList[z] =  com.ibm.ws.pmi.server.PmiRegistry.findModuleItem(ddlist[z]).getInstance().getMBeanName();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						for(int i=0,x=0; i< mbsd.length;i++)
						{
							boolean found = false;
							for(int j=0; j < mBeanList.length; j++)
							{
				   				// A descriptor matches when its identifier equals a pool's
				   				// "mbeanIdentifier" key property.
				   				if(mBeanList[j] != null && mbsd[i].getIdentifier().equals(mBeanList[j].getKeyProperty("mbeanIdentifier")))
								{
				   					found = true;
				   					break;
				   				}
							}
							if(found)
							{
								Mbsdarray[x]=mbsd[i];
								x++;
							}
						}
					}
					result = pmiClient_.getStats(nodeName, appServerName, Mbsdarray, recursive);
					return null;
				}
			};
			doAs(act);
			res = (Stats[])act.result;
			return res;
		}
		try
		{
			com.ibm.ws.pmi.server.DataDescriptor connectionPoolModuleDD  = new com.ibm.ws.pmi.server.DataDescriptor(new String[]{"connectionPoolModule"});
			if(connectionPoolModuleDD == null)
				return null;
			com.ibm.ws.pmi.server.DataDescriptor[] ddlist= com.ibm.ws.pmi.server.PmiRegistry.listMembers(connectionPoolModuleDD) ;

			if(ddlist!= null)
			{
				ObjectName mBeanList[]= new ObjectName[ddlist.length];
				for(int z =0;z<ddlist.length;z++)
				{
					try {
						mBeanList[z] =  com.ibm.ws.pmi.server.PmiRegistry.findModuleItem(ddlist[z]).getInstance().getMBeanName();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				for(int i=0,x=0; i< mbsd.length;i++)
				{
					boolean found = false;
					for(int j=0; j < mBeanList.length; j++)
					{
		   				if(mBeanList[j] != null && mbsd[i].getIdentifier().equals(mBeanList[j].getKeyProperty("mbeanIdentifier")))
						{
		   					found = true;
		   					break;
		   				}
					}
					if(found)
					{
						Mbsdarray[x]=mbsd[i];
						x++;
					}
				}
			}
			res = pmiClient_.getStats(nodeName, appServerName, Mbsdarray, recursive);
		} catch (Exception e)
		{
			e.printStackTrace();
			logMessage("Exception when querying Names ObjectName: " + e.getMessage() + e);
		}

		return res;
	}

    	/**
    	 * Logs in, then runs the action under the subject. If the captured exception's message
    	 * contains the CORBA NO_PERMISSION text, it logs in again and reruns the action once. The
    	 * exception field is still set from the first run, so the final check below prints it.
    	 */
    	private Object doAs(CynPrivilegedAction action)

	{
	        populateLoginContext();
		WSSubject.doAs(subject_, action);
		if (action.exc != null)
		{
			//if NO_PERMISSION, try relogging
			String msg = action.exc.getMessage();
			if (msg != null && msg.indexOf("org.omg.CORBA.NO_PERMISSION") != -1)
			{

			 	String logKey = "PROBE_WS_JMSDELEGATE_MESSAGE";
				ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"Doing WAS relogin."});
      				populateLoginContext();
				WSSubject.doAs(subject_, action);
			}		  
		}
		if (action.exc != null)
			action.exc.printStackTrace();
		return action.result;


	}

        /**
         * Inner, non-static so execute bodies can use the enclosing instance's services.
         * Subclasses put their value in result; doAs callers read result and exc after the run.
         */
        abstract class CynPrivilegedAction implements PrivilegedAction

	{
        	public Object result = null;
		public Exception exc;
		public abstract Object execute()
        		throws Exception;
            	/**
            	 * Final so every subclass gets the same handling. Any Exception from execute,
            	 * checked or runtime, is stored in exc for doAs instead of passing out of
            	 * WSSubject.doAs; Errors still propagate.
            	 */
            	public final Object run()
            	{
            		try 
			{
                		execute();
                	}
               		catch (Exception e) 
			{
                		exc = e;
                	}
                	return null;
            	}
    	}


}
