// Stand-in for WebSphere's EJBKey: an EJB instance's primary key.
package com.ibm.websphere.csi;

public class EJBKey {
    private Object primaryKey;

    public EJBKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String toString() {
        return String.valueOf(primaryKey);
    }
}
