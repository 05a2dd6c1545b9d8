// Stand-in for WebSphere's ApplicationDeployment config model: where an application's binaries live.
package com.ibm.websphere.models.config.appdeployment;

public interface ApplicationDeployment {
    String getBinariesURL();
}
