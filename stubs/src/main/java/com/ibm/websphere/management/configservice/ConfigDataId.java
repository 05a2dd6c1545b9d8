// Stand-in for WebSphere's ConfigDataId: a config object's repository id.
package com.ibm.websphere.management.configservice;

public class ConfigDataId {
    private String id;

    public ConfigDataId(String id) {
        this.id = id;
    }

    public boolean isResolved() {
        return id != null;
    }
}
