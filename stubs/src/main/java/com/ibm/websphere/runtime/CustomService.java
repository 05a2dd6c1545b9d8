// Stand-in for WebSphere's CustomService: a service the server starts and stops with itself.
package com.ibm.websphere.runtime;

import java.util.Properties;

public interface CustomService {
    void initialize(Properties configProperties) throws Exception;

    void shutdown() throws Exception;
}
