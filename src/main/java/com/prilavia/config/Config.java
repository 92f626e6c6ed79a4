/*
 * Holds process-wide configuration as static state that moves through three stages: before
 * bootstrap, bootstrap and initialized. The first read loads a bootstrap property set from Env and
 * moves to BOOTSTRAP. initializeEnvironment then layers the bootstrap environment, the
 * repository's environment entity and any caller properties into the full set, publishes it back
 * to Env, and switches reads to it. Names read before initialization are recorded so that values
 * that later differ can be reported, or rejected when nv.config.erronearlyaccess is set. Tuning
 * flags are cached from the current set when bootstrap starts and at initialization, and the reset
 * methods return everything to the pre-bootstrap stage.
 */
package com.prilavia.config;

import com.prilavia.env.Env;
import com.prilavia.trace.Tracer;
import com.prilavia.trace.TracerRegistry;
import com.prilavia.util.UtlLinkedHashMap;
import com.prilavia.util.UtlPlatform;
import com.prilavia.util.UtlProps;
import com.prilavia.util.UtlThrowable;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class Config {
    /**
     * Stages in order of progress; env() uses the current stage to choose which Properties table
     * reads see, and only PREBOOTSTRAP causes a load.
     */
    public static enum State {
        PREBOOTSTRAP,
        BOOTSTRAP,
        INITIALIZED
    }

    /**
     * updateCachedProps matches these with valueOf, which is case-sensitive, so a setting of
     * "LATENCY" is invalid and falls back to none.
     */
    public static enum PerformanceTuning {
        none,
        latency,
        throughput,
    }

    private static final String CONFIG_ENVCONTAINER_NAME = "/env";
    private static final String CONFIG_ENVENTITY_NAME = "default";

    /**
     * Properties available during bootstrap. Those accessed during bootstrap that
     * change after initialization are reported.
     */
    private static final Properties bootstrapEnv = new Properties();
    /**
     * Names read through getValue while the state is not INITIALIZED; getValue is not synchronized
     * on the class, so this set is synchronized itself.
     */
    private static final Set<String> bootstrapEnvAccessed = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Filled only while debugEarlyAccess is true; a later read of the same name overwrites the
     * earlier trace, so it holds the last bootstrap access.
     */
    private static final Map<String, String> bootstrapEnvAccessedStackTraces = Collections
        .synchronizedMap(new HashMap<String, String>());

    /**
     * The full set of environment properties made available post-bootstrapping
     */
    private static final Properties env = new Properties();

    /**
     * Checked by initializeEnvironment and changeable only before the state reaches INITIALIZED.
     */
    private static boolean allowDuplicateEnvironmentInitialization = false;
    /**
     * Stack trace of the most recent initializer, printed in the duplicate-initialization error.
     */
    private static String lastInitializerThreadContext = null;

    /**
     * The current state.
     */
    private static State state = State.PREBOOTSTRAP;
    /**
     * Every state transition in this class goes through this setter.
     */
    private static final void state(State val) {
        state = val;
    }

    /**
     * Cached configuration values
     */
    private static boolean debugEarlyAccess = false;
    private static boolean checked = false;
    /**
     * Stays null when neither tuning key is set, in which case both tuneForLatency and
     * tuneForThroughput return false.
     */
    private static PerformanceTuning performanceTuning;
    private static boolean conserveMemory = false;
    private static boolean conserveCPU = false;
    private static boolean disableDisruptorWaitStrategyOptimizations = false;

    /**
     * Resolves to "/env/default"; getRepository makes sure this entity exists before
     * initializeEnvironment reads its properties.
     */
    public static final String CONFIG_ENVENTITY_FULLNAME = CONFIG_ENVCONTAINER_NAME + "/" + CONFIG_ENVENTITY_NAME;

    /**
     * Copies only entries whose value is a String; entries of any other type are dropped.
     */
    private static final Properties toProps(Map<String, Object> map) {
        Properties props = new Properties();
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                props.setProperty(key, (String) value);
            }
        }
        return props;
    }

    /**
     * Builds the map handed to Env.setEnvironment from every property name and its string value.
     */
    private static final Map<String, Object> toMap(Properties props) {
        Map<String, Object> map = new UtlLinkedHashMap<String, Object>();

        Enumeration<?> e = props.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            map.put(key, props.getProperty(key));
        }
        return map;
    }

    /**
     * Returns a new HashSet, so callers of getPropertyNames get a snapshot that later changes to
     * the table do not affect.
     */
    private static final Set<String> keysAsSet(Properties props) {
        Set<String> set = new HashSet<String>();

        Enumeration<?> e = props.propertyNames();
        while (e.hasMoreElements()) {
            set.add((String) e.nextElement());
        }
        return set;
    }

    /**
     * Each flag prefers its nv.tuning.* key, then an alternate key, then a default. The reads go
     * through hasValue and getValue, so during bootstrap these names are recorded as early
     * accesses like any other.
     */
    private static final synchronized void updateCachedProps() {
        debugEarlyAccess = hasValue("nv.config.debugearlyaccess") ? getValue(
            "nv.config.debugearlyaccess", false) : false;
        // For example, nv.tuning.performance=latency together with nv.optimizefor=throughput
        // yields latency, because the first key wins.
        String performanceTuningStr = hasValue("nv.tuning.performance") ? getValue("nv.tuning.performance")
            : hasValue("nv.optimizefor") ? getValue("nv.optimizefor") : null;
        // An absent setting gives null, while an unparsable one gives none and prints a warning.
        try {
            performanceTuning = performanceTuningStr != null ? PerformanceTuning.valueOf(performanceTuningStr) : null;
        } catch (Exception e) {
            performanceTuning = PerformanceTuning.none;
            System.err.println("Invalid global performance tuning setting '" + performanceTuningStr
                + "'. Defaulting to none");
        }
        conserveMemory = hasValue("nv.tuning.memory.conserve") ? getValue("nv.tuning.memory.conserve", false)
            : hasValue("nv.optimizeMemoryUsage") ? getValue("nv.optimizeMemoryUsage", false) : false;
        disableDisruptorWaitStrategyOptimizations = hasValue("nv.tuning.disabledisruptorwaitstrategyoptimizations") ? getValue(
            "nv.tuning.disabledisruptorwaitstrategyoptimizations", false)
            : hasValue("nv.disabledisruptorwaitstrategyoptimizations") ? getValue(
                "nv.disabledisruptorwaitstrategyoptimizations", false) : false;
        conserveCPU = hasValue("nv.tuning.cpu.conserve") ? getValue("nv.tuning.cpu.conserve", false)
            : hasValue("nv.conservecpu") ? getValue("nv.conservecpu", false) : false;
        // Must run after performanceTuning and conserveMemory are set, because these helpers read
        // the cached fields. For example, nv.tuning.performance=throughput with no checked key
        // makes checked false.
        boolean defaultCheckedValue = !optimizeForLatency() && !optimizeForThroughput() && !conserveMemory();
        checked = hasValue("nv.tuning.checked") ? getValue("nv.tuning.checked", defaultCheckedValue)
            : hasValue("nv.checked") ? getValue("nv.checked", defaultCheckedValue) : defaultCheckedValue;
    }

    /**
     * Sets BOOTSTRAP before updateCachedProps so that the nested reads inside it return
     * bootstrapEnv instead of loading again.
     */
    private static final Properties env() {
        switch (state) {
        case PREBOOTSTRAP:
            // Adds to whatever bootstrapEnv already holds; resetEnvironment empties it so a new
            // bootstrap starts from scratch.
            bootstrapEnv.putAll(toProps(Env.getBootstrapEnvironment()));
            Config.state(State.BOOTSTRAP);
            updateCachedProps();
            return bootstrapEnv;
        case BOOTSTRAP:
            return bootstrapEnv;
        case INITIALIZED:
            return env;
        default:
            throw new InternalError("unknown state '" + state + "'");
        }
    }

    /**
     * A name counts as changed when it is present in only one table or its values differ. Names
     * absent from both are skipped. For example, a=1 at bootstrap and a=2 after initialization
     * adds "a".
     */
    private static final void getChangedPropertiesBetweenBootstrapAndInitializedEnv(Set<String> changedProps) {
        // A copy, since reads on other threads can still add names while this runs.
        for (String propName : bootstrapEnvAccessed.toArray(new String[0])) {
            if (bootstrapEnv.containsKey(propName) == env.containsKey(propName)
                && (!bootstrapEnv.containsKey(propName) || bootstrapEnv.getProperty(propName).equals(
                    env.getProperty(propName)))
                && (!env.containsKey(propName) || env.getProperty(propName).equals(bootstrapEnv.getProperty(propName)))) {
                continue;
            }

            changedProps.add(propName);
        }
    }

    /**
     * Throws once the state is INITIALIZED, so this must be called before the first
     * initialization.
     */
    public static final synchronized void allowDuplicateEnvironmentInitialization(boolean val) {
        if (state == State.INITIALIZED) {
            throw new IllegalStateException("config environment has already been initialized");
        }
        allowDuplicateEnvironmentInitialization = val;
    }

    /*
     * Initializes the default environment.
     */
    public static final synchronized Set<String> initializeEnvironment(Properties props) {
        // Without the allowance, a second call prints both initializers' stack traces and fails.
        if (!allowDuplicateEnvironmentInitialization && state == State.INITIALIZED) {
            String thisInitializerThreadContext = UtlThrowable.prepareStackTrace(new Exception(
                "Initializing Thread: " + Thread.currentThread().getName()));
            String err = "*****\nFATAL ERROR: Duplicate initialization of configuration environment: [\n"
                + "Last inititializer:\n" + lastInitializerThreadContext + "'\n" + "This initializer:\n"
                + thisInitializerThreadContext + "\n" + "]\n" + "*****";
            System.err.println(err);
            throw new IllegalStateException(err);
        }
        // Captured before loading, so the next duplicate call can show where this one came from.
        lastInitializerThreadContext = UtlThrowable.prepareStackTrace(new Exception("Initializing Thread: "
            + Thread.currentThread().getName()));
        // Later putAll calls overwrite earlier ones: bootstrap values, then repository values,
        // then caller values. env is not cleared first, so on an allowed re-initialization, keys
        // from the previous round survive unless overwritten.
        env.putAll(toProps(Env.getBootstrapEnvironment()));
        // getRepository creates the environment entity if it is missing, so the lookup here finds
        // it.
        env.putAll(getRepository().getSimpleEntity(CONFIG_ENVENTITY_FULLNAME).getProperties());
        if (props != null) {
            env.putAll(props);
        }
        Env.setEnvironment(toMap(env));

        Set<String> changedProps = new HashSet<String>();
        if (bootstrapEnv != null) {
            // Read straight from the merged table through UtlProps rather than getValue, so this
            // lookup is not recorded as an early access.
            boolean dumpIfPropsChanged = UtlProps.getValue(env, "nv.config.erronearlyaccess", false);
            getChangedPropertiesBetweenBootstrapAndInitializedEnv(changedProps);
            if (changedProps.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("*****\n").append(dumpIfPropsChanged ? "FATAL ERROR" : "WARNING")
                    .append(
                        ": The following properties were accessed during the bootstrap state but changed after initialization of the configuration environment:")
                    .append("\n");
                for (String propName : changedProps) {
                    sb.append("..." + propName).append(" (").append(bootstrapEnv.getProperty(propName)).append("->")
                        .append(env.getProperty(propName)).append(")\n");
                    // debugEarlyAccess still holds its bootstrap-time value here, because
                    // updateCachedProps runs only after the state switch.
                    if (debugEarlyAccess) {
                        sb.append("......").append(" was last accessed during bootstrap at ")
                            .append(bootstrapEnvAccessedStackTraces.get(propName)).append("\n");
                    }
                }
                sb.append("*****");
                System.err.println(sb.toString());
                // Throwing here leaves the state short of INITIALIZED, although env and Env
                // already hold the merged values.
                if (dumpIfPropsChanged) {
                    throw new IllegalStateException(
                        "some properties were accessed during the bootstrap state but changed after initialization of the configuration environment");
                }
            }
        }
        // From here on, env() returns the merged table and getValue stops recording accesses.
        state(State.INITIALIZED);

        // reset tracing configuration.
        TracerRegistry.getInstance().clear();

        // update cached props
        updateCachedProps();
        // Holds the names reported above; it is empty when nothing changed.
        return changedProps;
    }

    public static final void initializeEnvironment() {
        initializeEnvironment(null);
    }

    public static final State getState() {
        return state;
    }

    /**
     * A missing property or one Tracer.getLevel rejects leaves defaultLevel as the result.
     */
    public static final Tracer.Level getTraceLevel(String prop, Tracer.Level defaultLevel) {
        Tracer.Level level = defaultLevel;
        String levelStr = Config.getValue(prop);
        if (levelStr != null) {
            try {
                level = Tracer.getLevel(levelStr);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
        return level;
    }

    public static final Tracer.Level getTraceLevel(String prop) {
        return getTraceLevel(prop, Tracer.defaultLevel);
    }

    public static final void setTraceLevel(Tracer tracer, String prop, Tracer.Level defaultLevel) {
        tracer.setLevel(Config.getTraceLevel(prop, defaultLevel));
    }

    /**
     * Uses the tracer's current level as the default, so an absent or invalid property leaves the
     * tracer unchanged.
     */
    public static final void setTraceLevel(Tracer tracer, String prop) {
        Config.setTraceLevel(tracer, prop, tracer.getLevel());
    }

    /**
     * Like every read, this triggers bootstrap on first use, but it does not record any name as
     * early-accessed.
     */
    public static final Set<String> getPropertyNames() {
        return keysAsSet(env());
    }

    /**
     * Copies the current table into the caller's table, overwriting keys the two share.
     */
    public static final Properties getPropertiesTo(Properties props) {
        if (props == null) {
            throw new IllegalArgumentException("supplied properties table cannot be null");
        }
        props.putAll(env());
        return props;
    }

    public static final Properties getPropertiesCopy() {
        return getPropertiesTo(new Properties());
    }

    /**
     * Unlike getValue, this does not add to bootstrapEnvAccessed, so a presence check alone is
     * never reported as an early access.
     */
    public static final boolean hasValue(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        return env().containsKey(name);
    }

    public static final byte getValue(String name, byte defValue) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        // The state is read before env(). On the very first read, the name is recorded while
        // debugEarlyAccess is still false, because the cached flags load only inside env(), so
        // that read's trace is not captured.
        if (state != State.INITIALIZED) {
            bootstrapEnvAccessed.add(name);
            if (debugEarlyAccess) {
                bootstrapEnvAccessedStackTraces.put(name, UtlThrowable.prepareStackTrace(new Exception()));
            }
        }
        // Parsing and defaulting are delegated to UtlProps; the overloads below differ only in the
        // value type.
        return UtlProps.getValue(env(), name, defValue);
    }

    public static final short getValue(String name, short defValue) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (state != State.INITIALIZED) {
            bootstrapEnvAccessed.add(name);
            if (debugEarlyAccess) {
                bootstrapEnvAccessedStackTraces.put(name, UtlThrowable.prepareStackTrace(new Exception()));
            }
        }
        return UtlProps.getValue(env(), name, defValue);
    }

    public static final int getValue(String name, int defValue) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (state != State.INITIALIZED) {
            bootstrapEnvAccessed.add(name);
            if (debugEarlyAccess) {
                bootstrapEnvAccessedStackTraces.put(name, UtlThrowable.prepareStackTrace(new Exception()));
            }
        }
        return UtlProps.getValue(env(), name, defValue);
    }

    public static final long getValue(String name, long defValue) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (state != State.INITIALIZED) {
            bootstrapEnvAccessed.add(name);
            if (debugEarlyAccess) {
                bootstrapEnvAccessedStackTraces.put(name, UtlThrowable.prepareStackTrace(new Exception()));
            }
        }
        return UtlProps.getValue(env(), name, defValue);
    }

    public static final float getValue(String name, float defValue) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (state != State.INITIALIZED) {
            bootstrapEnvAccessed.add(name);
            if (debugEarlyAccess) {
                bootstrapEnvAccessedStackTraces.put(name, UtlThrowable.prepareStackTrace(new Exception()));
            }
        }
        return UtlProps.getValue(env(), name, defValue);
    }

    public static final double getValue(String name, double defValue) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (state != State.INITIALIZED) {
            bootstrapEnvAccessed.add(name);
            if (debugEarlyAccess) {
                bootstrapEnvAccessedStackTraces.put(name, UtlThrowable.prepareStackTrace(new Exception()));
            }
        }
        return UtlProps.getValue(env(), name, defValue);
    }

    public static final boolean getValue(String name, boolean defValue) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (state != State.INITIALIZED) {
            bootstrapEnvAccessed.add(name);
            if (debugEarlyAccess) {
                bootstrapEnvAccessedStackTraces.put(name, UtlThrowable.prepareStackTrace(new Exception()));
            }
        }
        return UtlProps.getValue(env(), name, defValue);
    }

    /**
     * Passes null as the default, so an absent name returns null.
     */
    public static final String getValue(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (state != State.INITIALIZED) {
            bootstrapEnvAccessed.add(name);
            if (debugEarlyAccess) {
                bootstrapEnvAccessedStackTraces.put(name, UtlThrowable.prepareStackTrace(new Exception()));
            }
        }
        return UtlProps.getValue(env(), name, null);
    }

    public static final String getValue(String name, String defValue) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (state != State.INITIALIZED) {
            bootstrapEnvAccessed.add(name);
            if (debugEarlyAccess) {
                bootstrapEnvAccessedStackTraces.put(name, UtlThrowable.prepareStackTrace(new Exception()));
            }
        }
        return UtlProps.getValue(env(), name, defValue);
    }

    /**
     * Returns null when NVPLATFORM is unset, and isWindowsPlatform passes that null on to
     * UtlPlatform.
     */
    public static final String getPlatform() {
        return getValue("NVPLATFORM", null);
    }

    public static final boolean isWindowsPlatform() {
        return UtlPlatform.isWindowsPlatform(getPlatform());
    }

    /**
     * Defaults to "." (the working directory). The directory helpers below are plain string
     * concatenations; for example, NVROOT=/opt/x gives /opt/x/bin/java/lib/unmanaged.
     */
    public static final String getRootDirectory() {
        return getValue("NVROOT", ".");
    }

    public static final String getBinDirectory() {
        return getRootDirectory() + "/bin";
    }

    public static final String getConfigDirectory() {
        return getRootDirectory() + "/conf";
    }

    public static final String getJavaLibDirectory() {
        return getRootDirectory() + "/bin/java/lib";
    }

    public static final String getUnmanagedJavaLibDirectory() {
        return getJavaLibDirectory() + "/unmanaged";
    }

    /**
     * When the setting is unset, the result is the root plus "/rdat", unresolved. An absolute
     * setting is used as is, and a relative one is resolved against the root and returned
     * absolute. For example, NVROOT=/opt/x with nv.data.directory=data gives /opt/x/data.
     */
    public static final synchronized String getDataDirectory(boolean createIfAbsent) {
        File dir;
        String dirname = getValue("nv.data.directory", null);
        if (dirname == null) {
            dirname = getRootDirectory() + "/rdat";
            dir = new File(dirname);
        } else if (new File(dirname).isAbsolute()) {
            dir = new File(dirname);
        } else {
            dir = new File(getRootDirectory(), dirname);
            dirname = dir.getAbsolutePath();
        }

        if (!dir.exists()) {
            if (createIfAbsent) {
                // The result of mkdirs is not checked; the path is returned whether or not
                // creation succeeded.
                dir.mkdirs();
            }

        } else if (!dir.isDirectory()) {
            System.err.println("configured data directory is actually a file!");
            // A regular file at the configured path ends the whole process rather than throwing.
            System.exit(1);
        }
        return dirname;
    }

    public static final String getDataDirectory() {
        return getDataDirectory(true);
    }

    /**
     * Follows the same rules as the data directory, with paths relative to the data directory.
     * Because getDataDirectory() is called with creation enabled, resolving the logs path creates
     * the data directory even when createIfAbsent is false.
     */
    public static final String getLogsDirectory(boolean createIfAbsent) {
        File dir;
        String dirname = getValue("nv.log.directory", null);
        if (dirname == null) {
            dirname = getDataDirectory() + "/logs";
            dir = new File(dirname);
        } else if (new File(dirname).isAbsolute()) {
            dir = new File(dirname);
        } else {
            dir = new File(getDataDirectory(), dirname);
            dirname = dir.getAbsolutePath();
        }

        if (!dir.exists()) {
            if (createIfAbsent) {
                dir.mkdirs();
            }
        } else if (!dir.isDirectory()) {
            System.err.println("configured log directory is actually a file!");
            System.exit(1);
        }
        return dirname;
    }

    public static final String getLogsDirectory() {
        return getLogsDirectory(true);
    }

    /**
     * These accessors return cached values from the last updateCachedProps. Before any
     * configuration read, they hold the field defaults.
     */
    public static final boolean checked() {
        return Config.checked;
    }

    public static final boolean tuneForLatency() {
        return performanceTuning == PerformanceTuning.latency;
    }

    /**
     * An alias of tuneForLatency; optimizeForThroughput below likewise aliases tuneForThroughput.
     */
    public static final boolean optimizeForLatency() {
        return tuneForLatency();
    }

    public static final boolean tuneForThroughput() {
        return performanceTuning == PerformanceTuning.throughput;
    }

    public static final boolean optimizeForThroughput() {
        return tuneForThroughput();
    }

    @Deprecated
    public static final boolean optimizeMemoryUsage() {
        return Config.conserveMemory;
    }

    public static final boolean conserveMemory() {
        return Config.conserveMemory;
    }

    public static final boolean conserveCPU() {
        return Config.conserveCPU;
    }

    public static final boolean disableDisruptorWaitStrategyOptimizations() {
        return Config.disableDisruptorWaitStrategyOptimizations;
    }

    /**
     * Creates the /env container and its default entity on first use, and wraps EConfigException
     * in an unchecked exception.
     */
    public static final synchronized IConfigRepository getRepository() {
        IConfigRepository repo = ConfigRepositoryFactory.getInstance().getDefaultRepository();
        IConfigSimpleEntity repoEnv = repo.getSimpleEntity(CONFIG_ENVENTITY_FULLNAME);
        if (repoEnv == null) {
            try {
                repo.createSimpleEntityContainer(CONFIG_ENVCONTAINER_NAME).createEntity(CONFIG_ENVENTITY_NAME);
            } catch (EConfigException e) {
                throw new RuntimeException("Failed to create environment container in configuration repository", e);
            }
        }
        return repo;
    }

    /**
     * Leaves the cached flags, lastInitializerThreadContext and the duplicate allowance untouched.
     * The flags are recomputed at the next bootstrap, which the next read triggers.
     */
    public static final synchronized void resetEnvironment() {
        env.clear();
        bootstrapEnv.clear();
        bootstrapEnvAccessed.clear();
        bootstrapEnvAccessedStackTraces.clear();
        state(State.PREBOOTSTRAP);
    }

    public static final synchronized void resetRepository() {
        ConfigRepositoryFactory.getInstance().resetDefaultRepository();
    }

    /**
     * System properties are replaced only when a table is supplied. The repository is reset before
     * the environment, so the next read starts a new bootstrap against a fresh repository.
     */
    public static final synchronized void reset(Properties systemProperties) {
        if (systemProperties != null) {
            System.setProperties(systemProperties);
        }
        resetRepository();
        resetEnvironment();
    }
}
