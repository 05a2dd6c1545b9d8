// Stand-in for WebSphere's ConfigRepositoryFactory: no host here provides a repository, so it has none.
package com.ibm.websphere.management.repository;

public class ConfigRepositoryFactory {
    private static ConfigRepository repository;

    public static ConfigRepository getConfigRepository() {
        return repository;
    }
}
