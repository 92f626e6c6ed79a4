package com.prilavia.config;

import java.util.Properties;

/**
 * A configuration entity holding a table of properties.
 */
public interface IConfigSimpleEntity {
    /**
     * @return The entity's own properties table; changes to it are kept.
     */
    public Properties getProperties();
}
