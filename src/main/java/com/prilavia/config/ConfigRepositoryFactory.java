package com.prilavia.config;

/**
 * Hands out the default configuration repository, an in-memory one.
 */
public final class ConfigRepositoryFactory {
    /**
     * Built with the class, so getInstance needs no lock.
     */
    private static final ConfigRepositoryFactory instance = new ConfigRepositoryFactory();

    private IConfigRepository defaultRepository;

    /**
     * @return The factory.
     */
    public static final ConfigRepositoryFactory getInstance() {
        return instance;
    }

    /**
     * @return The default repository, made on first use.
     */
    public final synchronized IConfigRepository getDefaultRepository() {
        // Synchronized so that threads racing on the first call share one repository.
        if (defaultRepository == null) {
            defaultRepository = new InMemoryConfigRepository();
        }
        return defaultRepository;
    }

    /**
     * Drops the default repository, so the next getDefaultRepository makes a new, empty one.
     */
    public final synchronized void resetDefaultRepository() {
        // Entities of the dropped repository are not carried over; callers holding the old
        // reference keep using it.
        defaultRepository = null;
    }
}
