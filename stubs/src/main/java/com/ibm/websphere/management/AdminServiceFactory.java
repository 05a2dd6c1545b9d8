// Stand-in for WebSphere's AdminServiceFactory: hands out the process's AdminService.
package com.ibm.websphere.management;

public class AdminServiceFactory {
    private static AdminService adminService;

    /**
     * Null until setAdminService is called. In a running WebSphere server, this returns the
     * process's own service.
     */
    public static AdminService getAdminService() {
        return adminService;
    }

    public static void setAdminService(AdminService service) {
        adminService = service;
    }
}
