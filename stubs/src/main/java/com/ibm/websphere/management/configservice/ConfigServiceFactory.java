// Stand-in for WebSphere's ConfigServiceFactory: a ConfigService over the process's AdminService.
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.AdminServiceFactory;

public class ConfigServiceFactory {
    public static ConfigService getConfigService() {
        return new ConfigServiceProxy(AdminServiceFactory.getAdminService());
    }
}
