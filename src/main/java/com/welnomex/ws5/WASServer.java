/*
 * Gathers descriptive and sizing facts about the running WebSphere application server for a probe:
 * node and process names, product edition and version, deployed module counts, data source and
 * thread pool sizes, HTTP transports and loaded binaries. Most facts come from JMX queries through
 * JMXDelegate, with system properties and version files on disk as fallbacks. Counts of EJB and
 * web modules come from MonitoringAdapter once initialize has set it, and from the server's
 * deployedObjects attribute before that. Many getters cache their first result in instance fields
 * and return it without querying again. getAppServerInfo bundles several getters into one
 * AppServerInfoImpl, and setProbeEnabled toggles optional driver, mail and portal monitoring
 * through reflection.
 */
package com.welnomex.ws5;

import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.AppServerInfoImpl;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.RemoteFileImpl;
import com.welnomex.command.runtime.RemoteFileSystem;
import com.welnomex.command.runtime.Transport;
import com.welnomex.command.runtime.TransportImpl;
import com.welnomex.common.xml.XMLWasUtil;
import com.welnomex.mail.CynMailListener;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.ws5.monitoring.MonitoringAdapter;
import com.welnomex.wsportal.PortalPmi;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.webcontainer.WebContainer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

/**
 * Each instance keeps its own caches in the fields below; the constructor binds the admin service,
 * web container and JMX delegate, while initialize must run before the PMI-based counts and the
 * performance methods return adapter data.
 */
public class WASServer implements AppServer {
    public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor\n\n" +
                                           "\n" +
                                           "(C) Copyright Sample Vendor 2005 All Rights Reserved.\n" +
                                           "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n" +
                                           "\n" +
                                           "@(#)46   1.4   ppe.probe/src/java/com/welnomex/ws5/WASServer.java, am_ppe.probe, claret 12/14/04 16:01:09\n";
    private Hashtable dataSources;
    private AdminService adminService;
    private WebContainer webContainer;
    private String workSpaceID = "welnomex";
    private Hashtable prefTbl = new Hashtable();
    /**
     * Static and set to true, so every logMessage call writes its text at level 0 under the
     * message key.
     */
    static private boolean debug = true;
    /**
     * Source of nearly every server fact here; assigned in the constructor and again in
     * initialize.
     */
    private JMXDelegate jmx;
    /**
     * Null until initialize assigns it; while null, EJB and servlet counts fall back to
     * deployedObjects and the performance getters return null.
     */
    private MonitoringAdapter pmiAdapter;
    /**
     * Cache for getTransports; a null or empty list means the transports are read again on the
     * next call.
     */
    private ArrayList transports_ = null;
    private String prodName_ = null;
    private String prodEdition_ = null;
    private String prodVersion_ = null;
    private String startupDir_ = null;
    /**
     * The value -1 marks the connection pool count as not yet computed, since 0 is a valid count.
     */
    private int connPoolSize_ = -1;
    /**
     * Array copy of the transports; stays null until at least one transport is found.
     */
    private Transport transportsArr_[] = null;
    /**
     * Flat name/size pairs built once by getDataSources.
     */
    private String dataSourceSizes_[] = null;
    private HashMap threadPoolSizes_ = null;
    /**
     * Keeps a failing EAR count from logging its message more than once per instance.
     */
    private boolean numOfEARSExcLogged_ = false;
    /**
     * Set after the mail listener is registered so that enabling again does not register a second
     * listener.
     */
    private boolean mailListenerRegistered_ = false;
    /**
     * Profile part of the version 6 server name; set to 'default' when the reflective lookup
     * fails.
     */
    private String profileName = null;
    private String _nodeName = null;
    private String _appServerName = null;

    /**
     * Binds the admin service, web container and JMX delegate eagerly; the monitoring adapter is
     * left for initialize.
     */
    public WASServer() {
        adminService = AdminServiceFactory.getAdminService();
        webContainer = WebContainer.getWebContainer();
        jmx = JMXDelegate.getInstance();
    }

    /**
     * Sets up the PMI adapter and primes the data source cache; any exception is logged at level
     * -2 and swallowed, so fields assigned before the failure keep their values.
     */
    public void initialize() {
        try {
            jmx = JMXDelegate.getInstance();
            pmiAdapter = MonitoringAdapter.getInstance();
            // The returned pools are not kept by this class.
            pmiAdapter.getJDBCConnectionPools();
            // Fills dataSourceSizes_, so later getDataSources calls return that cached array
            // without new JMX queries.
            getDataSources();
        }
        catch (Exception e) {
            String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
            ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { e });
        }
    }

    /**
     * Returns the node name from the admin service, cached after the first lookup;
     * processDataSourceScope compares config path segments against this value.
     */
    public String getAdminServerName() {
        if (_nodeName == null)
            _nodeName = adminService.getNodeName();
        return _nodeName;
    }

    public int getAdminServerPort() {
        return jmx.getAdminServerPort();
    }
    
    /**
     * An explicit isPortal probe property wins whenever present and is parsed with
     * Boolean.valueOf, so any text other than 'true' in any case, such as 'yes', means false.
     * Without that property, both system properties must be set for a portal result.
     */
    private boolean isPortal() {
        String pzn_root = System.getProperty("pzn.root.dir"); 
        String transform_path = System.getProperty("com.ibm.transform.installpath"); 
        String isPortalStr = ProbeSystem.getProperties().getProperty("isPortal");
        boolean isPortal = false;
        if (isPortalStr != null) {
            isPortal = Boolean.valueOf(isPortalStr).booleanValue();
            return isPortal;
        }
        if (pzn_root != null && transform_path != null)
            return true;
        else
            return false;
    }

    /**
     * Returns the platform code 'WS,P' for a portal server and 'WS' otherwise, logging which one
     * at level 0 on each call.
     */
    public String getAppServerPlatform() {
        if (isPortal()) {
            String logKey = "PROBE_WS_WASSERVER_MESSAGE";
            ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { "This is a WebSphere Portal " +
                                                                         "Server" });
            return "WS,P";
        }
        else {
            String logKey = "PROBE_WS_WASSERVER_MESSAGE";
            ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { "This is a WebSphere Server" });
            return "WS";
        }
    }

    /**
     * No cluster lookup is done; the result is null on every call.
     */
    public String getClusterName() {
        return null;
    }

    /**
     * Returns the AppServer's name.
     */
    public String getAppServerName() {
        // Fills prodVersion_ first, because its leading character picks the naming scheme below.
        if (prodVersion_ == null)
            getProductVersion();
        // Versions starting with '6' return the process name followed by the profile name in
        // parentheses, e.g. srv(prof); every other version returns the bare process name.
        if (prodVersion_.startsWith("6")) {
            if (profileName == null) {
                try {
                    // The profile class is loaded by name at run time, so the code needs no
                    // compile-time link to it; any Throwable, a missing class included, leads to
                    // the name 'default'.
                    Class profCl = Class.forName("com.ibm.ws.profile.WSProfile");
                    Method getProfileNameMeth = 
                        profCl.getMethod("getProfileName",File.class);
                    profileName = 
                        (String)getProfileNameMeth.invoke(profCl, new File(System.getProperty("user.install.root")));
                } catch (Throwable e) {
                    profileName="default";
                }
            }
            // Only the profile name is cached here; the process name is fetched from the admin
            // service on each call, unlike the other branch.
            return adminService.getProcessName()+"("+profileName+")";
            
        }
        else {
            if (_appServerName == null)
                _appServerName = adminService.getProcessName();
            return _appServerName;
        }
    }

    /**
     * Builds RemoteFile entries for the JMX root binaries and, unless depth is 1, for each class
     * path entry as well, using canonical paths to drop duplicates across both sources.
     */
    public ArrayList getRootBinaries(int depth) {
        ArrayList result = new ArrayList();
        try {
            Set libSet = jmx.getRootBinaries();
            // Keyed by canonical path, so two spellings of one file such as lib/../lib/x.jar and
            // lib/x.jar count once; the RemoteFile is still built from the spelling seen first.
            HashMap FilesProcessed = new HashMap();
            if (libSet.size() > 0) {
                for (Iterator libIter = libSet.iterator(); libIter.hasNext(); ) {
                    String libPath = (String)libIter.next();
                    String FullFileName = new File(libPath).getCanonicalPath();
                    if (FilesProcessed.containsKey(FullFileName) == false) {
                        result.add(RemoteFileSystem.getRemoteFile(libPath, depth));
                        FilesProcessed.put(FullFileName, FullFileName);
                    }
                }
            }
            // A depth of 1 limits the result to the root binaries and skips the class path.
            if (depth != 1) {
                String classPath = System.getProperty("java.class.path");
                // Splits the class path on the platform separator, ':' on Unix-like systems and
                // ';' on Windows.
                StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);
                while (tok.hasMoreTokens()) {
                    String pathEntry = tok.nextToken();
                    String FullFileName = new File(pathEntry).getCanonicalPath();
                    if (FilesProcessed.containsKey(FullFileName) == false) {
                        result.add(RemoteFileSystem.getRemoteFile(pathEntry, depth));
                        FilesProcessed.put(FullFileName, FullFileName);
                    }
                }
            }
        }
        catch (Exception exc) {
            // Any failure, such as getCanonicalPath throwing, ends the scan; entries added before
            // it are still returned.
            String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
            ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { exc });
        }
        return result;
    }

    /**
     * Looks up key=value in a comma-separated string; e.g. key 'port' in 'host=a, port= 80' yields
     * '80' after trimming. indexOf is used, so the key may sit anywhere inside a token; a token
     * with nothing after '=' is passed over, and null comes back when no token matches.
     */
    private String getValue(String key, String desc) {
        String result = null;
        if (desc != null && desc.length() > 0) {
            StringTokenizer tok = new StringTokenizer(desc, ",");
            String actKey = key + "=";
            while (tok.hasMoreTokens()) {
                String nameVal = tok.nextToken();
                if (nameVal != null) {
                    int ind = nameVal.indexOf(actKey);
                    if (ind == -1)
                        continue;
                    int valInd = ind + actKey.length();
                    if (nameVal.length() > valInd) {
                        result = nameVal.substring(valInd).trim();
                        break;
                    } /* endif */
                } /* endif */
            } /* endwhile more tokens */
        } /* endif length > 0 */

        return result;

    }

    /**
     * Searches for a file whose name ends with libName, first under
     * <user.install.root>/installedApps/<node>, then the whole user install root, then the WAS
     * install root, returning the first absolute path found or null.
     */
    private String getLibPath(String libName) {
        String nodeName = adminService.getNodeName();
        String result = null;

        if (libName == null || libName.equals(""))
            return null;

        String userInstallRoot = System.getProperty("user.install.root");
        String wasInstallRoot = System.getProperty("was.install.root");
        if (userInstallRoot != null && !userInstallRoot.equals("") && userInstallRoot.length() > 0) {
            String appDir =
                (userInstallRoot.charAt(userInstallRoot.length() - 1) == File.separatorChar ? userInstallRoot : userInstallRoot + File.separatorChar);
            appDir += "installedApps" + File.separatorChar + nodeName;
            File actDir = new File(appDir);
            if (actDir.exists() && actDir.isDirectory()) {
                result = searchFile(actDir, libName);
                if (result != null)
                    return result;
            }
            // The whole user install root is searched next, which covers the installedApps subtree
            // again when the first search found nothing.
            File userInstDir = new File(userInstallRoot);
            if (userInstDir.exists()) {
                result = searchFile(userInstDir, libName);
                if (result != null)
                    return result;
            }
        }
        if (wasInstallRoot != null && !wasInstallRoot.equals("")) {
            File wasInstDir = new File(wasInstallRoot);
            if (wasInstDir.exists()) {
                result = searchFile(wasInstDir, libName);
                if (result != null)
                    return result;
            }
        }

        return result;
    }

    /**
     * Checks every direct child of dir before descending, then searches the subdirectories one at
     * a time, depth-first, in listFiles order, which the platform does not guarantee; returns the
     * first hit or null.
     */
    private String searchFile(File dir, String libName) {
        String result = null;

        if (dir != null && dir.isDirectory()) {
            File[] childFiles = dir.listFiles();
            // listFiles gives null when the directory cannot be read; that case counts as not
            // found.
            if (childFiles == null)
                return result;
            ArrayList childDir = new ArrayList(30);
            for (int i = 0; i < childFiles.length; i++) {
                String tempName = childFiles[i].getName();
                // Suffix match, so 'db.jar' also matches 'mydb.jar', and a directory whose name
                // ends with libName is returned as well.
                if (tempName.endsWith(libName)) {
                    try {
                        return childFiles[i].getAbsolutePath();
                    }
                    catch (Exception ignore) {
                        String logKey =
                            "PROBE_WS_WASSERVER_EXCEPTION";
                        ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { ignore });
                    }

                }
                if (childFiles[i].isDirectory())
                    childDir.add(childFiles[i]);
            }
            if (childDir.size() > 0) {
                for (Iterator iter = childDir.iterator(); iter.hasNext(); ) {
                    File locDir = (File)iter.next();
                    String temp = searchFile(locDir, libName);
                    if (temp != null) {
                        result = temp;
                        break;
                    }
                }
            }

        } else
            return null;

        return result;
    }

    /**
     * Accepts several names joined by '|'. The first becomes the returned RemoteFile, and an array
     * of all of them, the first included, is attached to it with setFiles; e.g. 'a|b|c' returns
     * a's file holding [a, b, c]. The inner loop consumes every remaining token, so the outer loop
     * runs once, and a name with no tokens gives null.
     */
    public RemoteFile getRemoteFile(String filename, int depth) {
        StringTokenizer st = new StringTokenizer(filename, "|");
        RemoteFile result = null;

        while (st.hasMoreTokens()) {
            result = RemoteFileSystem.getRemoteFile(st.nextToken(), depth);
            // countTokens counts only the tokens left after the first, so adding 1 makes room for
            // slot 0.
            RemoteFileImpl[] rf = new RemoteFileImpl[st.countTokens() + 1];
            int i = 1;
            rf[0] = (RemoteFileImpl)result;
            while (st.hasMoreTokens()) {
                rf[i++] = (RemoteFileImpl)RemoteFileSystem.getRemoteFile(st.nextToken(), depth);
            }
            ((RemoteFileImpl)result).setFiles(rf);
        }
        return result;
    }

    /**
     * Passes straight through to RemoteFileSystem, including the MD5 choice.
     */
    public RemoteFile getRemoteFile(RemoteFile file, int depth, boolean performMD5) {
        return RemoteFileSystem.getRemoteFile(file, depth, performMD5);
    }


    public void dumpInfo() {

    }

    public void dumpServerInfo() {
    }
    
    /**
     * Records one data source in ht under the name in size[0], with the scope taken from its
     * config path, and keeps the narrowest scope seen for each name.
     */
    private void processDataSourceScope(ObjectName dataSrcObj, Hashtable ht, String[] size) {
        String id = dataSrcObj.getKeyProperty("_Websphere_Config_Data_Id");
        int loc = id.lastIndexOf(':');
        // The config id is a path followed by ':' and a suffix; only the part before the last ':'
        // is split on '/'.
        String configPath = id.substring(0,loc);
        StringTokenizer st = new StringTokenizer(configPath, "/");
        // e.g. x/c/y/n/z/s gives six segments; below, index 3 (n) must equal the node name and
        // index 5 (s) the process name.
        String[] segments =  new String[st.countTokens()];
        for (int i = 0; i< segments.length; i++) {
            if (st.hasMoreTokens()) {
                segments[i] = st.nextToken();
            }
            else
                break;
        }
        // The number of path segments in the config id decides the scope:
        // 6 segments -> server, 4 segments -> node, otherwise cell.
        // Entries of other servers or nodes are skipped; a narrower scope wins.
        int scope = DataSourceSize.SCOPE_CELL;
        if (segments.length == 6) {
            if (!(segments[5].equals(adminService.getProcessName())))
                return;
            if (!(segments[3].equals(this.getAdminServerName())))
                return;
            scope = DataSourceSize.SCOPE_SERVER;
        }
        if (segments.length == 4) {
            if (!(segments[3].equals(this.getAdminServerName())))
                return;
            scope = DataSourceSize.SCOPE_NODE;
        }
        // The scope constants rise from cell 1 to server 3, so replacing only on a strictly larger
        // scope keeps a server entry over a node or cell entry of the same name; e.g. cell size 10
        // then server size 20 keeps 20, while for equal scopes the first entry seen stays.
        DataSourceSize dss = (DataSourceSize)ht.get(size[0]);
        if (dss == null) 
            ht.put(size[0], new DataSourceSize(scope,size[1]));
        else {
            if (dss.getScope() < scope) {
                ht.put(size[0], new DataSourceSize(scope,size[1]));
            }
        }
    }

    /**
     * Returns Data Sources of the AppServer.
     */
    public Object[] getDataSources() {
        // Returns a flat array that alternates name and maximum pool size, e.g. {nameA, 10, nameB,
        // 0}; the result is cached after the first call even when empty.
        if (dataSourceSizes_ != null)
            return dataSourceSizes_;
            
        // These are configuration objects, so entries for other nodes or servers appear and are
        // filtered out by processDataSourceScope.
        ObjectName[] dataSrcObjs = jmx.getMBeanServerConfigObjects("DataSource");
        ObjectName[] was40DataSrcObjs = jmx.getMBeanServerConfigObjects("WAS40DataSource");
        ArrayList resultList = new ArrayList();
        Hashtable ht = new Hashtable();
        for (int i = 0; i < dataSrcObjs.length; i++) {
            if (dataSrcObjs[i] != null) {                
                String[] size = getDBPoolSize(dataSrcObjs[i]);
                // For current data sources the name or jndiName attribute is preferred, and the
                // display name key property is only a fallback.
                if (size[0] == null) 
                    size[0] = dataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
                if (size[0] != null) {
                    processDataSourceScope(dataSrcObjs[i], ht, size);
                }
            }
        }

        for (int i = 0; i < was40DataSrcObjs.length; i++) {

            if (was40DataSrcObjs[i] != null) {
                String[] size = getDBPoolSize(was40DataSrcObjs[i]);
                // For the older type the display name key property wins over the attributes
                // whenever it is present, the reverse of the loop above.
                String nm = 
                    was40DataSrcObjs[i].getKeyProperty("_Websphere_Config_Data_Display_Name");
                if (nm != null)
                    size[0] = nm;
                if (size[0] != null) {
                    processDataSourceScope(was40DataSrcObjs[i], ht, size);
                }
            }
        }
        
        // Hashtable enumeration order is not defined, so pair order can vary between runs, but
        // each name is followed directly by its size.
        for (Enumeration e = ht.keys(); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            String size = ((DataSourceSize)ht.get(name)).getSize();
            resultList.add(name);
            resultList.add(size);
        }
        
        String result[] = new String[resultList.size()];
        resultList.toArray(result);
        dataSourceSizes_ = result;

        return result;
    }

    /**
     * Returns {name, maxPoolSize}; a slot stays null when its attribute is absent. The name and
     * jndiName attributes both write slot 0, so whichever comes later in the list wins.
     */
    private String[] getDBPoolSize(ObjectName dataSrcObj) {
        String size[] = new String[2];

        if (dataSrcObj == null)
            return size;
        try {
            AttributeList attList = jmx.getConfigObjAttributes(dataSrcObj, null);
            if (attList != null) {

                for (Iterator iter = attList.iterator(); iter.hasNext(); ) {
                    Attribute att = (Attribute)iter.next();
                    if (att == null)
                        continue;
                    String attName = att.getName();
                    if (attName != null) {
                        if (attName.equalsIgnoreCase("connectionPool")) {
                            AttributeList connList = (AttributeList)att.getValue();
                            // The connection pool value is itself an attribute list;
                            // maxConnections and maximumPoolSize are read as the same setting.
                            for (Iterator connIter = connList.iterator();
                                 connIter.hasNext(); ) {
                                Attribute connAtt =
                                    (Attribute)connIter.next();
                                String connAttName =
                                    connAtt.getName();
                                if (connAttName != null &&
                                    (connAttName.equalsIgnoreCase("maxConnections") ||
                                     connAttName.equalsIgnoreCase("maximumPoolSize"))) {
                                    Integer maxConnVal =
                                        (Integer)connAtt.getValue();
                                    if (maxConnVal != null) {
                                        size[1] =
                                            maxConnVal.toString();
                                    } else {
                                        // A present but null pool size is reported as '0' instead
                                        // of being left null.
                                        size[1] = "0";
                                    }
                                    // only the first matching pool size attribute is used
                                    break;
                                }
                            }
                        } else if (attName.equalsIgnoreCase("name")) {
                            size[0] = (String)att.getValue();
                        } else if (attName.equalsIgnoreCase("jndiName")) {
                            size[0] = (String)att.getValue();
                        }
                    }
                }

            }
        }
        catch (Exception exc) {
            // A failure such as an unexpected attribute type is logged, and the partly filled pair
            // is still returned.
            String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
            ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { "Exception in getDataSource size " +
                                                                          exc.getMessage() });
        }
        return size;

    }

    /**
     * Returns the number of Connection Pools in the AppServer.
     */
    public int getNumberOfConnectionPools() {
        // Counts runtime data source MBeans of both kinds, not the scope-filtered config objects
        // that getDataSources uses, and caches the total.
        if (connPoolSize_ != -1)
            return connPoolSize_;

        ObjectName[] dataSrcObjs =
            jmx.getMBeanObjects(JMXDelegate.DATASOURCE);
        ObjectName[] was40DataSrcObjs =
            jmx.getMBeanObjects(JMXDelegate.DATASOURCE_WAS40);
        int result = dataSrcObjs.length + was40DataSrcObjs.length;
        connPoolSize_ = result;
        return result;
    }

    /**
     * Returns the number of EARs on the AppServer.
     */
    public int getNumberOfEARs() {
        // Not cached: each call counts the root binaries set afresh, the same JMX call that feeds
        // getRootBinaries.
        int size = 0;
        try {
            Set libSet = jmx.getRootBinaries();
            size = libSet.size();
        }
        catch (Exception e) {
            // size is still 0 when the call fails, and the flag limits the log to the first
            // failure per instance.
            if ((size == 0) && (!numOfEARSExcLogged_)) {
                logMessage(e.getMessage());
                numOfEARSExcLogged_ = true;
            }
        }

        return size;
    }

    /**
     * Returns the number of EJBs on the AppServer.
     */
    public int getNumberOfEJBs() {
        // Without the adapter, counts deployed object names containing TYPE=EJBMODULE in any case;
        // with it, uses the adapter's EJB count cast to int.
        int size = 0;

        if (pmiAdapter == null) {
            AttributeList attList =
                jmx.getAttributes(JMXDelegate.SERVER, new String[] {
                                  "deployedObjects" },
                                  true);
            for (Iterator iter = attList.iterator(); iter.hasNext(); ) {

                Attribute att = (Attribute)iter.next();
                // Each attribute value is read as an array of object name strings; a null array
                // adds nothing.
                String[] attVals = (String[])att.getValue();

                if (attVals != null)

                    for (int k = 0; k < attVals.length; k++) {
                        if (attVals[k].toUpperCase().indexOf("TYPE=EJBMODULE") != -1) {
                            size++;
                        }
                    }
            }

            // This branch returns here, so the method ends at this return when no adapter is set.
            logMessage("s# of EJBs: " + size);
            return size;
        } else {
            size = (int)pmiAdapter.getEJBCount();
        }

        return size;
    }


    /**
     * Returns the web container thread pool size
     */
    public int getWebContainerPoolSize() {
        try {
            // Reads the maximum from the web container's configured thread pool; any exception
            // along the chain is logged and 0 is returned.
            return webContainer.getConfiguration().getThreadPool().getValueMaximumSize();
        }
        catch (Exception ignore) {
            String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
            ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { "getWebContainerPoolSize did not " +
                                                                          "succeed, exception: " +
                                                                          ignore.getMessage() +
                                                                          ignore });
        }
        return 0;
    }

    /**
     * Returns the maximum size of the ORB thread pool, or 0 if not found.
     */
    public int getOrbPoolSize() {
        // Scans every thread pool MBean for the name ORB.thread.pool in any case; when several
        // match, the last one read sets the result, and 0 remains when none match or the value is
        // null.
        int result = 0;
        ObjectName[] mbeanObjs =
            jmx.getMBeanObjects(JMXDelegate.THREAD_POOL);
        for (int i = 0; i < mbeanObjs.length; i++) {
            String prop = mbeanObjs[i].getKeyProperty("name");
            if (prop != null && prop.equalsIgnoreCase("ORB.thread.pool")) {

                AttributeList attList = jmx.getAttributes(mbeanObjs[i], new String[] {
                                                          "maximumSize" },
                                                          true);
                if (attList.size() > 0) {
                    // Only the first attribute is read, since maximumSize is the only one
                    // requested.
                    Integer temp = (Integer)((Attribute)(attList.get(0))).getValue();
                    if (temp != null) {
                        result = temp.intValue();
                    }
                }

            }
        }
        logMessage("OrbPoolSize: " + result);
        return result;
    }

    /**
     * Returns the number of Servlets on the AppServer.
     */
    public int getNumberOfServlets() {
        // Counts web modules: TYPE=WEBMODULE entries when no adapter is set, otherwise the
        // adapter's web app count cast to int.
        int size = 0;
        if (pmiAdapter == null) {
            AttributeList attList =
                jmx.getAttributes(JMXDelegate.SERVER, new String[] {
                                  "deployedObjects" },
                                  true);
            for (Iterator iter = attList.iterator(); iter.hasNext(); ) {

                Attribute att = (Attribute)iter.next();

                String[] attVals = (String[])att.getValue();

                if (attVals != null)

                    for (int k = 0; k < attVals.length; k++) {
                        if (attVals[k].toUpperCase().indexOf("TYPE=WEBMODULE") != -1) {
                            size++;
                        }
                    }
            }
            logMessage("s# of Servlets: " + size);
            return size;
        } else {
            size = (int)pmiAdapter.getWebAppCount();

        }
        return size;

    }

    /**
     * Returns the AppServer's product edition.
     */
    public String getProductEdition() {
        // Reduces the serverVersion text to 'AE' when it contains 'Enterprise' and to ''
        // otherwise; a null value stays null and is cached as null, so the lookup runs again on
        // the next call.
        if (prodEdition_ != null)
            return prodEdition_;


        String result = "";
        AttributeList attList =
            jmx.getAttributes(JMXDelegate.SERVER, new String[] {
                              "serverVersion" },
                              false);

        // Only the first returned attribute is read.
        for (Iterator iter = attList.iterator(); iter.hasNext(); ) {

            Attribute att = (Attribute)iter.next();
            result = (String)att.getValue();
            break;
        }

        if (result != null) {
            if (result.indexOf("Enterprise") != -1)
                result = "AE";
            else
                result = "";
        }
        prodEdition_ = result;
        logMessage("Product Edition : " + prodEdition_);
        return result;
    }

    /**
     * Returns the product name.
     */
    public String getProductName() {

        if (prodName_ != null)
            return prodName_;

        // A fixed product name with no lookup.
        prodName_ = "IBM WebSphere Application Server";

        logMessage("Product Name: " + prodName_);
        return prodName_;
    }

    /**
     * Returns the product version.
     */
    public String getProductVersion() {
        // Parses the serverVersion report line by line: after a line starting 'Installed Product'
        // the next line is skipped, and if the following line names the application server, the
        // first later line containing VERSION gives its second space-separated word. E.g. lines
        // 'Installed Product', '---', 'Name IBM WebSphere Application Server', 'Version 6.0.2'
        // yield '6.0.2'.
        if (prodVersion_ != null)
            return prodVersion_;

        String tresult = null;
        try {
            String result = null;

            AttributeList attList =
                jmx.getAttributes(JMXDelegate.SERVER, new String[] {
                                  "serverVersion" },
                                  false);

            for (Iterator iter = attList.iterator(); iter.hasNext(); ) {

                Attribute att = (Attribute)iter.next();
                result = (String)att.getValue();
                break;
            }
            if (result != null) {

                StringTokenizer tokenizer = new StringTokenizer(result, "\n");
                // On OS/400 the loops keep reading after a match, so a later matching block
                // overwrites tresult; on other systems the first match ends the scan.
                while (tokenizer.hasMoreTokens() &&
                       (tresult == null ||
                        System.getProperty("os.name").compareTo("OS/400") == 0)) {
                    String str = tokenizer.nextToken().toString();
                    if (str.startsWith("Installed Product")) {
                        tokenizer.nextToken(); //discard the line after the header
                        // These nextToken calls do not check hasMoreTokens, so a report ending
                        // early throws, and the catch below passes control to the file fallback.
                        if (tokenizer.nextToken().toString().toUpperCase().indexOf("IBM WEBSPHERE APPLICATION SERVER") >
                            -1) {
                            while (tokenizer.hasMoreTokens() &&
                                   (tresult == null ||
                                    System.getProperty("os.name").compareTo("OS/400") == 0)) {
                                String ver = tokenizer.nextToken().toString();
                                if (ver.toUpperCase().indexOf("VERSION") > -1) {
                                    StringTokenizer st =
                                        new StringTokenizer(ver, " ");
                                    //skip the label
                                    st.nextToken();
                                    //the next token is the version number
                                    tresult = st.nextToken().toString();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // fall back to the version files below
        }
        if (tresult == null || tresult.length() == 0) {
            // revert to other means of getting product vrsn.
            String file = System.getProperty("was.version.dir");
            if (file == null) {
                file =
                        System.getProperty("was.install.root") + File.separator +
                        "properties" + File.separator + "version";
            }

            // use ND.product when BASE.product is missing
            try {
                File f =
                    new File(file + File.separator + "BASE.product");
                if (!(f.exists()))
                    file =
                            file + File.separator + "ND.product";
                else file = f.getPath();
            }
            catch (Exception e) {
                // A failure while checking the file caches '5.0' as the version and returns it at
                // once.
                prodVersion_ = "5.0";
                return prodVersion_;
            }

            // Reads version and build from the product XML; a missing version becomes '5.0' and a
            // build is appended, e.g. 6.1.0 with build b1 gives 6.1.0-build-b1.
            XMLWasUtil xmlver = new XMLWasUtil(file, "version");
            tresult = xmlver.getVersion();
            if (tresult == null) {
                tresult = "5.0";
            }

            if (xmlver.getBuild() != null)
                tresult = tresult + "-build-" + xmlver.getBuild();
        }

        // Cached from here on; getAppServerName relies on its first character.
        prodVersion_ = tresult;
        logMessage("Product Version : " + prodVersion_);
        return prodVersion_;
    }

    /**
     * Returns the absolute startup directory of the AppServer.
     */
    public String getStartupDirectory() {
        if (startupDir_ != null)
            return startupDir_;

        // Uses the JVM working directory, cached on the first call.
        startupDir_ = System.getProperty("user.dir");
        logMessage(" startup.dir prop: " + startupDir_);
        return startupDir_;
    }

    /**
     * Array form of getTransports, cached once non-empty; while no transports are found it returns
     * null and tries again on the next call.
     */
    public synchronized Transport[] getTrasportArray() {
        if (transportsArr_ != null)
            return transportsArr_;

        ArrayList transportList = getTransports();
        if (transportList == null || transportList.size() == 0)
            return transportsArr_;
        int size = transportList.size();
        Transport[] transports = new Transport[size];
        int i = 0;
        for (Iterator iter = transportList.iterator(); iter.hasNext(); ) {
            transports[i] = (Transport)iter.next();
            i++;
        }
        transportsArr_ = transports;
        return transportsArr_;

    }

    /**
     * Builds the distinct HTTP transports from Transport config objects whose data type is
     * HTTPTransport; synchronized on this instance, like getTrasportArray, which calls it.
     */
    public synchronized ArrayList getTransports() {
        // An empty cached list is rebuilt on each call, so a server that first reports no
        // transports is queried again.
        if (transports_ != null && transports_.size() > 0)
            return transports_;

        transports_ = new ArrayList();
        // The HashSet drops duplicates, so which transports count as equal depends on
        // TransportImpl's equals and hashCode.
        HashSet set = new HashSet();
        try {
            ObjectName[] tranConfObjs =
                jmx.getMBeanServerConfigObjects("Transport");
            if (tranConfObjs == null || tranConfObjs.length <= 0) {
                logMessage("No Transport Object returned");
            } else {
                for (int i = 0; i < tranConfObjs.length; i++) {
                    if (tranConfObjs[i] != null) {
                        String transType =
                            tranConfObjs[i].getKeyProperty("_Websphere_Config_Data_Type");
                        if (transType != null &&
                            transType.equalsIgnoreCase("HTTPTransport")) {
                            AttributeList attList =
                                jmx.getConfigObjAttributes(tranConfObjs[i], null);
                            if (attList != null) {
                                String host = null;
                                String scheme = null;
                                int port = 0;
                                for (Iterator iter = attList.iterator(); iter.hasNext(); ) {
                                    Attribute attr = (Attribute)iter.next();
                                    String attName = attr.getName();
                                    Object attVal = attr.getValue();
                                    if (attVal != null &&
                                        attName != null) {
                                        // sslEnabled sets the scheme: true gives https and false
                                        // gives http.
                                        if (attName.equalsIgnoreCase("sslEnabled")) {
                                            Boolean sslBool =
                                                (Boolean)attVal;
                                            if (sslBool.booleanValue() ==
                                                true) {
                                                scheme = "https";
                                            } else {
                                                scheme = "http";
                                            }
                                        } else if (attName.equalsIgnoreCase("address")) {
                                            AttributeList addList =
                                                (AttributeList)attVal;
                                            for (Iterator aiter =
                                                 addList.iterator();
                                                 aiter.hasNext(); ) {
                                                Attribute addAtt =
                                                    (Attribute)aiter.next();
                                                String addName =
                                                    addAtt.getName();
                                                if (addName != null) {
                                                    if (addName.equalsIgnoreCase("host")) {
                                                        String hostVal =
                                                            (String)addAtt.getValue();
                                                        if (hostVal != null) {
                                                            host =
                                                                    hostVal;
                                                            // An empty host is stored as the wildcard '*'.
                                                            if (host.length() ==
                                                                0) {
                                                                host =
                                                                        "*";
                                                            }
                                                        } else {
                                                            // A null host value falls back to the node name from
                                                            // getAdminServerName.
                                                            host =
                                                                    getAdminServerName();
                                                        }
                                                    } else if (addName.equalsIgnoreCase("port")) {
                                                        Integer portVal =
                                                            (Integer)addAtt.getValue();
                                                        if (portVal != null) {
                                                            port =
                                                                    portVal.intValue();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Objects lacking either sslEnabled or a host entry are skipped,
                                // while a missing port leaves 0.
                                if (host != null &&
                                    scheme != null) {
                                    Transport trs =
                                        new TransportImpl(host,
                                                          port,
                                                          scheme);
                                    // This check only decides whether to log; add on a HashSet
                                    // ignores a duplicate anyway.
                                    if (!(set.contains(trs))) {
                                        logMessage("Host: " +
                                                   host +
                                                   " Port: " +
                                                   port +
                                                   " Scheme: " +
                                                   scheme);
                                        set.add(trs);
                                    }
                                }
                            } else {
                                logMessage("No attributes returned for obj: " +
                                           tranConfObjs[i]);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exc) {
            // The exception is logged, and the transports gathered before it are still returned.
            String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
            ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { "Exception in getTransports: " +
                                                                          exc.getMessage() });
        }
        // Refills the same list object from the set; order follows HashSet iteration, which is not
        // defined.
        transports_.clear();
        transports_.addAll(set);
        return transports_;
    }

    /**
     * Stops the AppServer.
     */
    public void stopServer(boolean levelChange) {
        // Only a level change stops the native side; with false the call does nothing.
        if (levelChange) {
            logMessage(" Stopping Server.. ");
            ProbeSystem.stopNative();
        }

    }

    public PerfSummary getPerfSummary(boolean populate) {
        // Null until initialize has assigned the adapter.
        if (pmiAdapter != null)
            return pmiAdapter.getPerfSummary(populate);
        else
            return null;
    }

    public PerfSnapshot getPerfSnapshot() {
        if (pmiAdapter != null)
            return pmiAdapter.getPerfSnapShot();
        else
            return null;
    }

    public MonitoringFacade getMonitoringFacade() {
        // May be null for the same reason as the performance getters above.
        return pmiAdapter;
    }

    /**
     * Collects the product facts, module counts, pool count and transports in one object and logs
     * the elapsed milliseconds; the EAR, servlet and EJB counts are not cached, so each call
     * queries them again. Java locks are reentrant, so the nested synchronized transport calls on
     * this instance do not block.
     */
    public synchronized AppServerInfo getAppServerInfo() {
        long stime = System.currentTimeMillis();
        AppServerInfoImpl result = new AppServerInfoImpl();
        result.setProductName(getProductName());
        result.setProductEdition(getProductEdition());
        result.setProductVersion(getProductVersion());
        result.setStartupDirectory(getStartupDirectory());
        result.setNumberOfEARs(getNumberOfEARs());
        result.setNumberOfServlets(getNumberOfServlets());
        result.setNumberOfEJBs(getNumberOfEJBs());
        result.setNumberOfConnectionPools(getNumberOfConnectionPools());
        result.setTransports(getTrasportArray());
        String logKey = "PROBE_WS_WASSERVER_MESSAGE";
        ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { "Total time taken in " +
                                                                     "getAppServerInfo: " +
                                                                     (System.currentTimeMillis() -
                                                                      stime) });
        return result;
    }

    /**
     * Maps each named thread pool MBean to its maximumSize, keeping the first size seen for a
     * repeated name while later ones are only logged; pools with no name or no size are left out,
     * and the map is cached even when empty.
     */
    public HashMap getThreadPoolSizes() {
        if (threadPoolSizes_ != null)
            return threadPoolSizes_;

        HashMap result = new HashMap();
        ObjectName[] mbeanObjs =
            jmx.getMBeanObjects(JMXDelegate.THREAD_POOL);
        for (int i = 0; i < mbeanObjs.length; i++) {
            String prop = mbeanObjs[i].getKeyProperty("name");
            if (prop != null) {

                AttributeList attList = jmx.getAttributes(mbeanObjs[i], new String[] {
                                                          "maximumSize" },
                                                          true);
                if (attList.size() > 0) {
                    Integer size = (Integer)((Attribute)(attList.get(0))).getValue();
                    if (size != null) {
                        if (!(result.containsKey(prop))) {
                            result.put(prop, size);
                        }

                        logMessage("WAS ThreadPool Name: " + prop +
                                   " Size: " + size);
                    }
                }

            }
        }
        threadPoolSizes_ = result;
        return result;
    }

    /**
     * Toggles three optional monitors in turn: each reflective block swallows its own Throwable,
     * so a missing Oracle driver or mail class does not stop the steps after it, and only a
     * failure in the portal step reaches the outer log.
     */
    public void setProbeEnabled(boolean flag) {
        try {
            try {
                Class oraStmtCl = 
                    Class.forName("oracle.jdbc.driver.OracleStatement");
                Method probeEnableMeth =
                    oraStmtCl.getMethod("setProbeEnabled", boolean.class);
                probeEnableMeth.invoke(oraStmtCl,
                                       new Boolean(flag));
                String logKey =
                    "PROBE_WS_WASSERVER_MESSAGE";
                ProbeLogger.getInstance().writeLog(0,
                                                   logKey,
                                                   new Object[] { "### enabled " +
                                                                  "Oracle SQL " +
                                                                  "Driver " +
                                                                  "Monitoring" });

            } catch (Throwable exc) {
            }
            try {
                Class cls = Class.forName("javax.mail.Transport");
                Method probeEnableMeth =
                    cls.getMethod("setProbeEnabled", boolean.class);
                probeEnableMeth.invoke(cls,
                                       new Boolean(flag));
                // The listener is registered at most once per instance and only when enabling;
                // nothing here unregisters it when monitoring is turned off.
                if (flag && !mailListenerRegistered_) {
                    Class intCls =
                        Class.forName("javax.mail.InternalMailListener");
                    // The parameter type is loaded by name so that getMethod matches the exact
                    // signature without a compile-time reference to it.
                    Method regMeth =
                        cls.getMethod("registerInternalMailListener",
                                      new Class[] { intCls });
                    regMeth.invoke(cls,
                                   new Object[] { new CynMailListener() });
                    mailListenerRegistered_ = true;
                    String logKey =
                        "PROBE_WS_WASSERVER_MESSAGE";
                    ProbeLogger.getInstance().writeLog(0,
                                                       logKey,
                                                       new Object[] { "### enabled " +
                                                                      "JavaMail " +
                                                                      "Monitoring" });
                }
            } catch (Throwable exc) {
            }
            PortalPmi.getInstance().setEnabled(flag);
        } catch (Throwable ignore) {
            String logKey = "PROBE_WS_WASSERVER_EXCEPTION";
            ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] { ignore });
        }
    }

    /**
     * Returns the application install root of the AppServer.
     */
    public String getAppInstallRoot() {
        // Delegates to JMXDelegate with no caching.
        return jmx.getAppInstallRoot();
    }

    private void logMessage(String msg) {
        // With debug true, every message is logged at level 0 under the message key.
        if (debug) {
            String logKey = "PROBE_WS_WASSERVER_MESSAGE";
            ProbeLogger.getInstance().writeLog(0, logKey, new Object[] { msg });
        }
    }

    /**
     * Logs the names and any null services, then calls most getters in turn, filling their caches
     * as a side effect; stopServer(false) does nothing.
     */
    private void testMethod() {
        logMessage("Admin Server Name: " + getAdminServerName());
        logMessage("AppSever Name: " + getAppServerName());
        if (adminService == null)
            logMessage("Admin Service null");
        if (webContainer == null)
            logMessage("webContainer Service null");
        else if (webContainer.getConfiguration() == null)
            logMessage("webContainer.getConfiguration() Service null");
        else {
            if (webContainer.getConfiguration().getServer() == null)
                logMessage("Server is null");
        }


        getStartupDirectory();
        getWebContainerPoolSize();
        getAdminServerName();
        getAppServerName();
        getNumberOfEARs();
        getNumberOfEJBs();
        getNumberOfServlets();
        getProductEdition();
        getProductName();
        getProductVersion();
        getDataSources();
        getNumberOfConnectionPools();
        getOrbPoolSize();
        stopServer(false);
        getAdminServerPort();
        getTransports();
        getRootBinaries(15);
    }

    // ------------------------ internal classes
    // ---------------------
    class DataSourceSize {
        /**
         * A larger value means a narrower scope; processDataSourceScope relies on this order when
         * choosing which entry to keep.
         */
        public static final int SCOPE_SERVER = 3;
        public static final int SCOPE_NODE   = 2;
        public static final int SCOPE_CELL   = 1;
        
        public int _scope;
        public String _size;
        
        /**
         * Holds the scope of the config entry and its pool size text, which may be null.
         */
        public DataSourceSize(int scope, String size) {
            _scope = scope;
            _size = size;
        }
        public int getScope() {
            return _scope;   
        }
        public String getSize() {
            return _size;   
        }
    }

    /**
     * No user lookup is done; null is returned for every request.
     */
    public String getUserId(HttpServletRequest req) {
        return null;
    }

}
