// Stand-in for WebSphere's WASSystem: the web container's system properties, such as its listener lists.
package com.ibm.ws.webcontainer.util;

import java.util.Properties;

public class WASSystem {
    private static Properties systemProperties = new Properties();

    public static String getProperty(String key) {
        return systemProperties.getProperty(key);
    }
}
