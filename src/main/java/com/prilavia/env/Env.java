package com.prilavia.env;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * The process environment that lower layers read before and after the configuration environment
 * is initialized. Until setEnvironment is called, values come from the bootstrap environment.
 */
public final class Env {
    /**
     * Told when a value registered through getValue(name, callback) changes with setEnvironment.
     */
    public static interface PropertyChangeCallback {
        void onPropertyChange(String name, Object oldValue, Object newValue);
    }

    /**
     * Null until setEnvironment. While null, lookup reads system properties, then OS variables.
     * Guarded by the class monitor.
     */
    private static Map<String, Object> environment = null;
    /**
     * Lists are never deduplicated: a callback registered twice for a name is called twice.
     */
    private static final Map<String, List<PropertyChangeCallback>> callbacks = new HashMap<String, List<PropertyChangeCallback>>();

    /**
     * Built afresh at each call: the OS environment variables overlaid by the JVM's system
     * properties, so a system property wins over a variable of the same name.
     */
    public static final Map<String, Object> getBootstrapEnvironment() {
        Map<String, Object> bootstrap = new HashMap<String, Object>(System.getenv());
        Properties systemProperties = System.getProperties();
        for (String name : systemProperties.stringPropertyNames()) {
            bootstrap.put(name, systemProperties.getProperty(name));
        }
        return bootstrap;
    }

    /**
     * Reads one name as getBootstrapEnvironment would give it while no environment is set, without
     * building the whole map.
     */
    private static final Object lookup(String name) {
        // A set environment replaces bootstrap entirely: a name absent from it reads null even
        // when a system property holds it.
        if (environment != null) {
            return environment.get(name);
        }
        // System property first, the same order in which getBootstrapEnvironment overlays them.
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }

    /**
     * Makes the environment what getValue reads, and calls the callbacks of each registered name
     * whose value differs between the old and the new environment.
     */
    public static final synchronized void setEnvironment(Map<String, Object> newEnvironment) {
        // The first change compares against bootstrap values, so names read during bootstrap still
        // report.
        Map<String, Object> oldEnvironment = environment != null ? environment : getBootstrapEnvironment();
        // The map is held, not copied; later edits to it are seen by getValue but call no
        // callbacks.
        environment = newEnvironment;
        for (Map.Entry<String, List<PropertyChangeCallback>> entry : callbacks.entrySet()) {
            String name = entry.getKey();
            Object oldValue = oldEnvironment.get(name);
            Object newValue = newEnvironment.get(name);
            // A name absent from both maps compares equal and is skipped. Callbacks run under the
            // class lock, which a callback's own getValue re-enters.
            if (!Objects.equals(oldValue, newValue)) {
                for (PropertyChangeCallback callback : entry.getValue()) {
                    callback.onPropertyChange(name, oldValue, newValue);
                }
            }
        }
    }

    /**
     * @return The value of name, or null when absent.
     */
    public static final synchronized String getValue(String name) {
        Object value = lookup(name);
        // Non-string values are returned through toString.
        return value != null ? value.toString() : null;
    }

    /**
     * @return The value of name, or null when absent; callback is told of later changes to it.
     */
    public static final synchronized String getValue(String name, PropertyChangeCallback callback) {
        List<PropertyChangeCallback> list = callbacks.get(name);
        if (list == null) {
            list = new ArrayList<PropertyChangeCallback>();
            callbacks.put(name, list);
        }
        // Kept even when the name is absent now, so the callback hears when a value appears.
        list.add(callback);
        return getValue(name);
    }

    /**
     * @return True when the value of name is "true" ignoring case, defValue when absent.
     */
    public static final boolean getValue(String name, boolean defValue) {
        String value = getValue(name);
        // Any value other than "true" gives false, not defValue; only absence gives the default.
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }
}
