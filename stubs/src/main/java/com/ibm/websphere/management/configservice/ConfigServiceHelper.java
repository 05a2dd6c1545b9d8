// Stand-in for WebSphere's ConfigServiceHelper: reads the config data id off a config object's name.
package com.ibm.websphere.management.configservice;

import javax.management.ObjectName;

public class ConfigServiceHelper {
    public static ConfigDataId getConfigDataId(ObjectName configObject) {
        return new ConfigDataId(configObject.getKeyProperty("_Websphere_Config_Data_Id"));
    }
}
