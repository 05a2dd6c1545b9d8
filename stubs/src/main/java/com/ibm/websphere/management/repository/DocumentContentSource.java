// Stand-in for WebSphere's DocumentContentSource: the content of a repository document.
package com.ibm.websphere.management.repository;

import java.io.IOException;
import java.io.InputStream;

public interface DocumentContentSource {
    InputStream getSource() throws IOException;
}
