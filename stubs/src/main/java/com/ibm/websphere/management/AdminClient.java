// Stand-in for WebSphere's AdminClient: a connection to a server's MBeans.
package com.ibm.websphere.management;

import java.util.Set;
import javax.management.ObjectName;
import javax.management.QueryExp;

public interface AdminClient {
    ObjectName getServerMBean();

    Set queryNames(ObjectName name, QueryExp query);
}
