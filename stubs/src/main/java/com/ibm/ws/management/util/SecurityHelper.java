// Stand-in for WebSphere's SecurityHelper: tells whether administrative security is on.
package com.ibm.ws.management.util;

public class SecurityHelper {
    private static final SecurityHelper helper = new SecurityHelper();

    private volatile boolean securityEnabled;

    public static SecurityHelper getHelper() {
        return helper;
    }

    /**
     * Starts false and changes only through the setter; WebSphere reads this from the security
     * configuration.
     */
    public boolean isSecurityEnabled() {
        return securityEnabled;
    }

    public void setSecurityEnabled(boolean enabled) {
        securityEnabled = enabled;
    }
}
