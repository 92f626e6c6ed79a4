package com.prilavia.config;

/**
 * A named container of simple entities.
 */
public interface IConfigSimpleEntityContainer {
    /**
     * @return The new entity, whose full name is "<container>/<name>".
     */
    public IConfigSimpleEntity createEntity(String name) throws EConfigException;
}
