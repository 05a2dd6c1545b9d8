/*
 * Collects portal timing measurements in one shared instance and forwards them from a background
 * loop at a fixed interval. Request-handling code calls paired doPre/doPost methods that start and
 * stop timers on per-area data objects: login, authorization, credential vault, content access,
 * gateway servlet, model building and page loading. enterPortlet/exitPortlet and
 * enterPage/exitPage pass portlet and page boundaries straight to PortalUtils instead. On each
 * pass the run loop locks each data object, hands it to PortalUtils for sending and clears it, so
 * each record covers one interval. Every measurement method checks isAlive() first, so nothing is
 * recorded before this thread is started or after its loop ends.
 */
package com.welnomex.wsportal;

import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;

import javax.servlet.http.HttpServletRequest;

public class PortalPmi extends Thread {
	public final static String COPYRIGHT = "" //$NON-NLS-1$
		+ "Licensed Materials - Property of Acme Systems\n\n" //$NON-NLS-1$
		+ "\n" //$NON-NLS-1$
		+ "(C) Copyright Acme Systems Inc. 2005 All Rights Reserved.\n" //$NON-NLS-1$
		+ "\n" //$NON-NLS-1$
		+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
		+ "disclosure restricted by GSA ADP Schedule Contract with Acme Systems Inc.\n" //$NON-NLS-1$
		+ "\n" //$NON-NLS-1$
		+ "@(#)09   1.4   ppe.probe/src/java/com/welnomex/wsportal/PortalPmi.java, am_ppe.probe, claret, 20060328161511 1/25/05 12:39:52\n"; //$NON-NLS-1$
		
	/**
	 * Milliseconds slept between flushes. It stays 0 until initialize reads
	 * portal.publishing.frequency, which defaults to 60000 (one minute).
	 */
	private int _sleepInterval = 0;

    /**
     * Accumulators shared by two sides: request threads add timings to them, and the run thread
     * sends and clears them. Both sides lock on the object itself.
     */
    private AuthAcData _loginPmi = new AuthAcData();
    private AuthAcData _acPmi = new AuthAcData();
    private CredentialVaultData _credentialVaultPmi = new CredentialVaultData();
    private ContentAccessData _contentAccessPmi = new ContentAccessData();
    /**
     * The gateway servlet, model building and page loading aggregates are created in the
     * constructor, each with the name of its area.
     */
    private AggregateData _portalGatewayServletPmi;
    private AggregateData _portalModelBuildingPmi;
    private AggregateData _portalPageLoadingPmi;
    
    /**
     * Assigned inside the constructor, not in getInstance, so it already points at the new object
     * while initialize runs.
     */
    private static PortalPmi _singleton = null;

    /**
     * Master switch. When it is false the run loop skips sending, and through
     * PortalUtils.isEnabled it also caps every sub-switch.
     */
    private boolean _enabled = false;
    /**
     * Gates enterPortlet/exitPortlet and enterPage/exitPage. These areas have no data object of
     * their own, so plain flags hold their on/off state.
     */
    private boolean _portletEnabled = false;
    private boolean _portalPageEnabled = false;
    
    /**
     * Consulted only by enterPage when the caller gives no page title. When it is null, enterPage
     * goes straight to the URI fallback.
     */
    private RequestMapper mapper;
    
    private PortalPmi(){
    	_singleton = this;
    	_portalGatewayServletPmi = new AggregateData("GatewayServlet");
    	_portalModelBuildingPmi = new AggregateData("ModelBuilding");
    	_portalPageLoadingPmi = new AggregateData("PageLoading");
    }

    /**
     * Reads the flush interval and derives every switch from the probe-wide flag. Example: with
     * the probe enabled, setting portal.pmi.authorization.enable to false turns off only
     * authorization, and leaving a property unset makes that area follow the probe flag. With the
     * probe disabled, every switch is off whatever the properties say.
     */
    private void initialize() {
        _sleepInterval = ProbeSystem.getIntegerProperty("portal.publishing.frequency", 60000);
 
        _enabled = ProbeSystem.isProbeEnabled();
        _loginPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authentication.enable", _enabled));
        _acPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authorization.enable", _enabled));
        _credentialVaultPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.credentialvault.enable", _enabled));
        _contentAccessPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.contentaccess.enable", _enabled));
        _portalGatewayServletPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.gatewayservlet.enable", _enabled));
        _portalModelBuildingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.modelbuilding.enable", _enabled));
        _portalPageLoadingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.pageloading.enable", _enabled));
        
        _portletEnabled = PortalUtils.isEnabled("portal.pmi.portlet.enable", _enabled);
        _portalPageEnabled = PortalUtils.isEnabled("portal.pmi.page.enable", _enabled);
    }

    /**
     * Creates and initializes the single instance on first use. The method is synchronized so that
     * concurrent first callers cannot build two. The returned thread is not started here, and
     * until it is, every measurement method does nothing.
     */
    public synchronized static PortalPmi getInstance() {
    	if (_singleton == null) {
    		PortalPmi pmi = new PortalPmi();
    		pmi.initialize();
    	
    	}
        return _singleton;
    }

    /**
     * To send data to the probe server
     */
    public void run() {
    	// A flush happens before the first sleep. A started thread therefore sends at once when
    	// enabled, and then again after every _sleepInterval milliseconds.
    	while(true) {
    		
    		if (isDebug()) {
    			debug("Portal Pmi is alive ? = " + isAlive());
    		}
    	
    		if (_enabled){
    			send2PS();
    		}
    		try {
    			Thread.sleep(_sleepInterval);
    		} catch (InterruptedException e) {
    			// if being interrupted --- should quit forever
    			String logKey = "PROBE_WS_PORTALPMI_EXCEPTION";
    			ProbeLogger.getInstance().writeLog(0, logKey, new Object[]{e});
    			// Interruption is the only way out of the loop. Once run returns, isAlive() is
    			// false and all doPre/doPost and enter/exit calls stop recording.
    			break;
    		}
    	}
    
    }

    
    /**
     * turn on or off the whole Portal Pmi and individual subpmis
     */
    public void setEnabled(boolean flag) {
        // Repeats the derivation from initialize, so a change made at runtime keeps the same
        // property overrides. Turning the master switch back on restores each area to the value of
        // its property.
        _enabled = flag;
        _loginPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authentication.enable", _enabled));
        _acPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.authorization.enable", _enabled));
        _credentialVaultPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.credentialvault.enable", _enabled));
        _contentAccessPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.contentaccess.enable", _enabled));
        _portalGatewayServletPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.gatewayservlet.enable", _enabled));
        _portalModelBuildingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.modelbuilding.enable", _enabled));
        _portalPageLoadingPmi.setEnabled(PortalUtils.isEnabled("portal.pmi.pageloading.enable", _enabled));

        _portletEnabled = PortalUtils.isEnabled("portal.pmi.portlet.enable", _enabled);
        _portalPageEnabled = PortalUtils.isEnabled("portal.pmi.page.enable", _enabled);
    }
    
    /**
     * send PMI data to the probe server
     */
    private void send2PS() {      	
    	// Each area is sent and cleared inside one lock. This keeps a doPost call on a request
    	// thread from adding a timing between the send and the clear, where it would be lost.
    	if (_loginPmi.isEnabled()) {
        	if (isDebug()) {
    			debug("sending user login record: " + _loginPmi.toString());
    		}
        	synchronized(_loginPmi){
        		PortalUtils.sendLoginPmi(_loginPmi);
        		_loginPmi.clear();
        	}        	
        }
    	
    	if (_acPmi.isEnabled() ) {
    		if (isDebug()) {
    			debug("sending access control record: "+ _acPmi.toString());
    		}
    		synchronized(_acPmi){
    			PortalUtils.sendAccessControlPmi(_acPmi);
    			_acPmi.clear();
    		}    		    		
    	}
        
		if ( _credentialVaultPmi.isEnabled()) {
    		if (isDebug()) {
    			debug("sending credential vault record: "+ _credentialVaultPmi.toString());
    		}
    		synchronized(_credentialVaultPmi){
    			PortalUtils.sendCredentialVaultPmi(_credentialVaultPmi);
    			_credentialVaultPmi.clear();
    		}
    	}

    	if (_contentAccessPmi.isEnabled()) {
    		if (isDebug()) {
    			debug("sending content access record: "+ _contentAccessPmi.toString());
    		}
    		synchronized(_contentAccessPmi){ 
    			PortalUtils.sendContentAccessPmi(_contentAccessPmi);
    			_contentAccessPmi.clear();
    		}   		
    	}    
    	
    	if (_portalGatewayServletPmi.isEnabled()) {
		    if (isDebug()) {
		    	debug("sending gateway servlet record: " + _portalGatewayServletPmi.toString());
		    }
		    synchronized(_portalGatewayServletPmi) {
		    	PortalUtils.sendGatewayServletPmi(_portalGatewayServletPmi);
		    	_portalGatewayServletPmi.clear();
		    }
	    }
    	    	    	
    	if (_portalModelBuildingPmi.isEnabled()) {
		    if (isDebug()) {
		    	debug("sending model building record: " + _portalModelBuildingPmi.toString());
		    }
		    synchronized (_portalModelBuildingPmi) {
		    	PortalUtils.sendModelBuildingPmi(_portalModelBuildingPmi);
		    	_portalModelBuildingPmi.clear();
		    }
	    }
    	
    	if (_portalPageLoadingPmi.isEnabled()) {
		    if (isDebug()) {
		    	debug("sending page loading record: " + _portalPageLoadingPmi.toString());
		    }
		    synchronized (_portalPageLoadingPmi) {
		    	PortalUtils.sendPageLoadingPmi(_portalPageLoadingPmi);
		    	_portalPageLoadingPmi.clear();
		    }
	    }
    }
    
    /**
     * get user Login subPmi
     */
    public AuthAcData getLoginPmi() {
        // Returns the live accumulator, which the run thread clears on every flush.
        return _loginPmi;
    }
    
    /**
     * get access control sub Pmi
     */
    public AuthAcData getAccessControlPmi() {
    	return _acPmi;
    	
    }
    /**
     * get Credential Vault sub Pmi 
     */
    public CredentialVaultData getCredentialVaultPmi(){
       	return _credentialVaultPmi;
    }
    
    /**
     * get Content Access sub Pmi
     */
    public ContentAccessData getContentAccessPmi(){
    	return _contentAccessPmi;
    }
      
    public boolean isDebug(){
    	return ProbeLogger.isDebug();
    }
    
    /**
     * Logs at level 1 under PROBE_WAS_PORTAL_DEBUG, with the message as the only argument.
     */
    public void debug(String msg){
    	ProbeLogger.getInstance().writeLog(1,
				"PROBE_WAS_PORTAL_DEBUG", new String[]{msg});
    }
    
    /**
     * retrive current time stamp for measurement
     */
    public long doPreLogin(){
    	
    	// Returns the timer's start value for the caller to hand back to doPostLogin. Returns 0
    	// when the thread is not running or login timing is off. startTimer is called here without
    	// the lock that doPostLogin takes around endTimer.
    	if (isAlive()) {
    		
    		if (_loginPmi.isEnabled()){
    			
    			long startTime = _loginPmi.startTimer();
    			
    			if (isDebug()) {
    				debug("LoginUser : doPreLogin at " + startTime);
    			}
    			return startTime;
    		}
    		
    	} else {
    		if (isDebug()) {
    			debug("PortalPmi is down");
    		}
    	}
    	return 0;
 	
    }
     
    /**
     * measure the time spent to do the login 
     * @param startTime time stamp returned by doPreLogin
     */
    public void doPostLogin(long startTime){
 
    	if (isAlive()) {
    		
    		if (_loginPmi.isEnabled()){
    			
    			// Locks against send2PS, so that each recorded timing lands entirely before or
    			// after a send-and-clear.
    			synchronized (_loginPmi) {
    				_loginPmi.endTimer(startTime);
    			}
    			if (isDebug()) {
    				debug("LoginUser : doPostLogin : " + _loginPmi.toString());
    			}
    		}
    	
    	} else {
    		if (isDebug()) {
    			debug("PortalPmi is down");
    		}
    	}
    
    	
    }

   /**
    * Same pattern as doPreLogin, on the authorization accumulator: the start value on success, 0
    * otherwise.
    */
   public long doPreAuthorization(){
	   if (isAlive()) {
		   if (_acPmi.isEnabled()){

			   long startTime = _acPmi.startTimer();

			   if (isDebug()) {
				   debug("AccessControlImpl : doPreAuthorization at " + startTime );
			   }

			    return startTime;
		   }

	   }  else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }

	   return 0;
   }
    
   /**
    * startTime is the value doPreAuthorization returned. endTimer runs under the same lock that
    * send2PS takes.
    */
   public void doPostAuthorization(long startTime){
	 
	   if (isAlive()) {
		   if ( _acPmi.isEnabled()){
			
			   synchronized (_acPmi) {
				   _acPmi.endTimer(startTime);
			   }
			   if (isDebug()) {
				   debug("AccessControlImpl : doPostAuthorization : " + _acPmi.toString());
			   }
		   }

	   } else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }

   }

  
   /**
    * Starts a credential vault timing. Returns 0 when the thread is down or this area is disabled.
    */
   public long doPreCredentialVault(){
	   if (isAlive()) {
		   if (_credentialVaultPmi.isEnabled()){

			   long startTime = _credentialVaultPmi.startTimer();

			   
			   if (isDebug()) {
				   debug("CredentialVaultServiceProvider : doPreCredentialVault at " + startTime);
			   }
			   return  startTime;

		   }
	   }
	   else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }
	   
	   return 0;
   }
   
   /**
    * methodId is passed to endTimer unchanged to pick which operation's count and total are
    * updated. On the send side these are reported as get credential, set binary, set
    * user/password, create slot and delete slot.
    */
   public void doPostCredentialVault(byte methodId, long startTime){
	   
	   if (isAlive()) {
		   if (_credentialVaultPmi.isEnabled()){
			   
			   synchronized (_credentialVaultPmi) {
				   _credentialVaultPmi.endTimer(methodId, startTime);
			   }
			   
			   if (isDebug()) {
				   debug("CredentialVaultServiceProvider : doPostCredentialVault : " + _credentialVaultPmi.toString());
			   }
			   
		   }
	   }
	   else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }
   }
	   
	   
   /**
    * Starts a content access timing. Returns 0 when the thread is down or this area is disabled.
    */
   public long doPreContentAccess(){
	  
	   if (isAlive()) {
		   if (_contentAccessPmi.isEnabled()){
			  
			   long startTime = _contentAccessPmi.startTimer();

			   if (isDebug()) {
				   debug("ContentAccessServiceImpl : doPreContentAccess at " + startTime);
			   }

			    return startTime;
		   }
	   }
	   else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }
	   
	   return 0;
   }
   
   /**
    * methodId is passed to endTimer unchanged. PortalUtils reports content access as four
    * operations: input stream, markup, URL and include.
    */
   public void doPostContentAccess(byte methodId, long startTime){
	   if (isAlive()) {
		   if (_contentAccessPmi.isEnabled()){
			   
			   synchronized (_contentAccessPmi) {
				   _contentAccessPmi.endTimer(methodId, startTime);
			   }
			   
			   if (isDebug()) {
				   debug("CredentialVaultServiceProvider : doPostContentAccess : " + _contentAccessPmi.toString());
			   }
			   
		   }
	   }
	   else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }
   }
	   
	   
   /**
    * Looks up the user id and the full URL with its query string from the request. It then opens a
    * PORTLET measurement, using the title as the function name and passing the class name.
    */
   public void enterPortlet(HttpServletRequest request,String title, String className){
	   if (isAlive()) {
    	if (_portletEnabled) {
    		String userId = ProbeUtils.getUserId(request);
    		String url = PortalUtils.getURLString(request);
    		
    		if (isDebug()) {
    			debug("Portlet : enterPortlet, title = "+ title + ", class name = " + className 
    				+ ", url = " + url);
    		}
    		PortalUtils.startPortletRequest(title, className,  url, userId);
    	}
	   }
	   else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }

   }
   
   /**
    * Overload for callers that already hold the URL and user id, so no request lookup is done.
    */
   public void enterPortlet(String url,String title, String className, String userId){
	   if (isAlive()) {
    	if (_portletEnabled) {
     		
    		
    		if (isDebug()) {
    			debug("Portlet : enterPortlet, title = "+ title + ", class name = " + className 
    				+ ", url = " + url);
    		}
    		PortalUtils.startPortletRequest(title, className,  url, userId);
    	}
	   }
	   else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }

   }

   /**
    * Closes a PORTLET measurement, passing only the title.
    */
   public void exitPortlet(String title) {
	   if (isAlive()) {
	   		if (_portletEnabled) {
	   			
	   			if(isDebug()) {
	   				debug("Portlet : exitPortlet, title = "+ title );
	   			}
	   			
	   			PortalUtils.endPortletRequest(title);
	   		}
	   }
	   else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }

   }
   
   /**
    * The title falls back in order: the caller's title, then the mapper's CRS value, then the
    * request URI with its query. Example: an empty title with no mapper, for URI /portal/home with
    * query p=2, gives the title /portal/home?p=2. The resolved title is passed as both the
    * function name and the class name.
    */
   public void enterPage(HttpServletRequest request,String pageTitle){
	   
	   if (isAlive()) {
    	if (_portalPageEnabled) {
    		String userId = ProbeUtils.getUserId(request);
    		String url = PortalUtils.getURLString(request);
    		
    		if (pageTitle == null || pageTitle.length() == 0) {
    			
    			if (mapper != null) {
    				MappedRequest map = mapper.mapRequest(null,request);
    				pageTitle = map.getCRS();
    			}
    		}
    		
    		if (pageTitle == null || pageTitle.length() == 0) {
    			pageTitle = PortalUtils.getURI(request);
    		}
    		
    		if (isDebug()) {
    			debug("screens.default.render : enterPage, title = "+ pageTitle + ", url = " + url);
    		}
    		
    		PortalUtils.startPortalPageRequest(pageTitle, pageTitle, url, userId);
    	}
	   }
	   else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }
   }
   
   /**
    * Closes a PAGE measurement, passing the page title as the function name.
    */
   public void exitPage(String pageTitle){
	   if (isAlive()) {
	    	if (_portalPageEnabled) {
	    		
	    		if(isDebug()) {
	   				debug("screens.default.render : exitPage, title = "+ pageTitle );
	    		}
	    		
	    		PortalUtils.endPortalPageRequest(pageTitle);

	    }
	   }
	   else {
		   if (isDebug()) {
			   debug("PortalPmi is down");
		   }
	   }
	   
   }
   
   /**
    * Replaces any mapper set before. Passing null turns off the mapper step in enterPage.
    */
   public void setRequestMapper(RequestMapper mapper) {
	   this.mapper = mapper;
   }
   
   /**
    * Loads the mapper by reflection, so the class needs a public no-argument constructor. Any
    * failure, including a class that is not a RequestMapper, is printed and leaves the previous
    * mapper in place. A null name is ignored.
    */
   public void setRequestMapper(String className) {
	   if (className != null) {
		   try {
			   this.mapper = (RequestMapper)Class.forName(className).newInstance();
		   }
		   catch(Exception e) {
			   e.printStackTrace();
		   }
	   }
   }
   
   /**
    * Ends a gateway servlet timing. No start method exists for it in this class, so startTime
    * comes from the caller.
    */
   public void doPostDoGet(long startTime) {
	   if (isAlive()) {
		   if (_portalGatewayServletPmi.isEnabled()) {
			   synchronized(_portalGatewayServletPmi) {
				   _portalGatewayServletPmi.endTimer(startTime);
			   }
			   if (isDebug()) {
				   debug("GatewayServlet : doPostDoGet : " + _portalGatewayServletPmi.toString());
			   }
		   }
		  
	   }
	   else {
		   if (isDebug()) {
			   debug("GatewayServletPmi is down");
		   }
	   }
   }
   
   /**
    * Ends a model building timing under the aggregate's lock, using a startTime supplied by the
    * caller.
    */
   public void doPostPrepare(long startTime) {
	   if (isAlive()) {
		   if (_portalModelBuildingPmi.isEnabled()) {
			   synchronized(_portalModelBuildingPmi) {
				   _portalModelBuildingPmi.endTimer(startTime);
			   }
			   if (isDebug()) {
				   debug("ModelBuilding : doPostPrepare : " + _portalModelBuildingPmi.toString());
			   }
		   }
		   
	   }
	   else {
		   if (isDebug()) {
			   debug("ModelBuildingPmi is down");
		   }
	   }
		   
  }
   
   /**
    * Ends a page loading timing under the aggregate's lock, using a startTime supplied by the
    * caller.
    */
   public void doPostReload(long startTime) {
	   if (isAlive()) {
		   if (_portalPageLoadingPmi.isEnabled()) {
			   synchronized (_portalPageLoadingPmi) {
				   _portalPageLoadingPmi.endTimer(startTime);
			   }
			   if (isDebug()) {
				   debug("Page Loading : doPostReload : " + _portalPageLoadingPmi.toString());
			   }
		   }
	   }
	   else {
		   if (isDebug()) {
			   debug("PageLoadingPmi is down");
		   }
	   }
   }
}
