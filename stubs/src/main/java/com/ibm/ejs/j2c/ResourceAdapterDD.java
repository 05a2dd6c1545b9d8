// Stand-in for WebSphere's ResourceAdapterDD: a resource adapter's deployment descriptor.
package com.ibm.ejs.j2c;

public class ResourceAdapterDD {
    private String managedConnectionFactoryClass;

    public ResourceAdapterDD(String managedConnectionFactoryClass) {
        this.managedConnectionFactoryClass = managedConnectionFactoryClass;
    }

    public String getManagedConnectionFactoryClass() {
        return managedConnectionFactoryClass;
    }
}
