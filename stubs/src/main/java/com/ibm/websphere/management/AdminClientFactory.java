// Stand-in for WebSphere's AdminClientFactory: an AdminClient over the same server's AdminService.
package com.ibm.websphere.management;

import java.util.Properties;

public class AdminClientFactory {
    /**
     * Ignores props and returns the local AdminService. WebSphere instead connects to the process
     * the properties name.
     */
    public static AdminClient createAdminClient(Properties props) {
        return AdminServiceFactory.getAdminService();
    }
}
