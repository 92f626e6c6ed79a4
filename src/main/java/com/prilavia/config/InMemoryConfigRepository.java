package com.prilavia.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A configuration repository held in memory: it lasts as long as the process, or until the
 * factory's default repository is reset.
 */
final class InMemoryConfigRepository implements IConfigRepository {
    /**
     * Keyed by full name "<container>/<entity>" and guarded by this repository's monitor.
     */
    private final Map<String, IConfigSimpleEntity> entities = new HashMap<String, IConfigSimpleEntity>();

    private static final class SimpleEntity implements IConfigSimpleEntity {
        /**
         * Handed out as is, so callers' edits change the stored entity.
         */
        private final Properties props = new Properties();

        @Override
        public final Properties getProperties() {
            return props;
        }
    }

    /**
     * Inner, not static: its entities go into the enclosing repository's map.
     */
    private final class SimpleEntityContainer implements IConfigSimpleEntityContainer {
        private final String name;

        SimpleEntityContainer(String name) {
            this.name = name;
        }

        @Override
        public final IConfigSimpleEntity createEntity(String entityName) throws EConfigException {
            String fullName = name + "/" + entityName;
            // Same monitor as getSimpleEntity, so the check and the put are atomic across all
            // containers.
            synchronized (InMemoryConfigRepository.this) {
                // Two containers of one name share full names, so creating the same entity through
                // either fails here.
                if (entities.containsKey(fullName)) {
                    throw new EConfigException("entity '" + fullName + "' already exists");
                }
                IConfigSimpleEntity entity = new SimpleEntity();
                entities.put(fullName, entity);
                return entity;
            }
        }
    }

    @Override
    public final synchronized IConfigSimpleEntity getSimpleEntity(String fullName) {
        return entities.get(fullName);
    }

    @Override
    public final IConfigSimpleEntityContainer createSimpleEntityContainer(String name) {
        // A container holds no state of its own: its entities are kept here by full name.
        return new SimpleEntityContainer(name);
    }
}
