// Stand-in for WebSphere's config Session: a handle for a configuration workspace.
package com.ibm.websphere.management;

public class Session {
    public Session() {
    }
}
