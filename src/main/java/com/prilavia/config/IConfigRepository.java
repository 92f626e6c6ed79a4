package com.prilavia.config;

/**
 * A configuration repository: simple entities kept in named containers, each addressed by its full
 * name "<container>/<entity>".
 */
public interface IConfigRepository {
    /**
     * @return The entity of that full name, or null.
     */
    public IConfigSimpleEntity getSimpleEntity(String fullName);

    /**
     * @return The new container of that name.
     */
    public IConfigSimpleEntityContainer createSimpleEntityContainer(String name) throws EConfigException;
}
