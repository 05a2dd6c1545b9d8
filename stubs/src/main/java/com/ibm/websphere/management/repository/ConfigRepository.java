// Stand-in for WebSphere's ConfigRepository: extracts documents from the configuration repository.
package com.ibm.websphere.management.repository;

public interface ConfigRepository {
    DocumentContentSource extract(String uri) throws Exception;
}
