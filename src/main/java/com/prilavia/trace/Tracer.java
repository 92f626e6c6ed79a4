package com.prilavia.trace;

import cern.colt.function.ObjectProcedure;
import cern.colt.list.ObjectArrayList;

import com.prilavia.env.Env;
import com.prilavia.util.UtlProps;
import com.prilavia.util.UtlThrowable;

import java.util.Properties;
import java.util.logging.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * The {@link Tracer} class provides the main facility for tracing output and logging. To enable tracing inside applications,
 * declare a Tracer against an existing java.util.logging.Logger. Next, enable tracing for the messages you want the Tracer
 * to process. Finally, you are ready to print the message to the Logger.
 * 
 */
public final class Tracer
{
    /**
     * Tracer log levels, in descending order.
     */
    public static enum Level
    {
        /**
         * Higher val means more severe. Aliases share a value: DIAGNOSE, VERBOSE and DEBUG equal
         * FINE (600), FINER (500) and FINEST (400).
         */
        OFF(Integer.MAX_VALUE),
        SEVERE(1000),
        WARNING(900),
        INFO(800),
        CONFIG(700),
        FINE(600),
        DIAGNOSE(FINE.val),
        FINER(500),
        VERBOSE(FINER.val),
        FINEST(400),
        DEBUG(FINEST.val),
        ALL(Integer.MIN_VALUE);

        /** Level value */
        public final int val;

        /**
         * Constructor.
         * 
         * @param val The integer value for this level
         */
        Level(int val)
        {
            this.val = val;
        }

        /**
         * Compares values, so FINE.isEqual(DIAGNOSE) is true although the constants differ.
         */
        final boolean isEqual(Level level)
        {
            return level.val == val;
        }
    }

    private final ObjectArrayList loggers = new ObjectArrayList();

    private Level level;

    /**
     * The level used by tracers that have no configured level.
     */
    public static final Level defaultLevel;

    static
    {
        // Defaults to CONFIG; an unparseable value is printed and CONFIG is kept.
        String defaultLevelStr = Env.getValue("nv.trace.defaultLevel");
        Level defaultLevelVal = Level.CONFIG;
        if (defaultLevelStr != null)
        {
            try
            {
                defaultLevelVal = getLevel(defaultLevelStr);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        defaultLevel = defaultLevelVal;
    }

    /**
     * Follows later changes to the <name>.trace property.
     */
    private final class TraceLevelPropertyChangeCallback implements Env.PropertyChangeCallback
    {
        @Override
        public final void onPropertyChange(String name, Object oldValue, Object newValue)
        {
            // With no new value the tracer returns to defaultLevel. Non-string values are ignored,
            // and an invalid name leaves the level as it was.
            if (newValue == null)
            {
                Tracer.this.setLevel(defaultLevel);
            }
            else if (newValue instanceof String)
            {
                try
                {
                    Tracer.this.setLevel((String) newValue);
                }
                catch (IllegalArgumentException e)
                {
                    System.err.println("Invalid trace level configured for the " +
                                       "'" + name + "' tracer.\nStack Trace:" + UtlThrowable.prepareStackTrace(e));
                }
            }
        }
    }

    /**
     * Constructor.
     * <p>
     * The trace level is taken from the <code>&lt;name&gt;.trace</code> property if set, otherwise the given default level
     * is used.
     * 
     * @param name The tracer name.
     * @param defaultLevel The level to use if not configured for this tracer.
     */
    private Tracer(String name, Level defaultLevel)
    {
        // Get the trace level property to see if the tracer is currently enabled
        String levelStr = Env.getValue(name + ".trace", new TraceLevelPropertyChangeCallback());
        Level level = null;

        try
        {
            level = (levelStr != null) ? getLevel(levelStr) : defaultLevel;
        }
        catch (IllegalArgumentException e)
        {
            level = defaultLevel;
            System.err.println("Invalid trace level configured for the " +
                               "'" + name + "' tracer.\nStack Trace:" + UtlThrowable.prepareStackTrace(e));
        }
        // The level is set before binding because binding an slf4j logger replaces it with the
        // level that logger is configured for.
        setLevel(level);
        bind(name);
    }

    /**
     * No logger is bound here, so log writes nothing until bind is called.
     */
    private Tracer(Level level)
    {
        setLevel(level);
    }

    /**
     * Gets a tracer by name
     * 
     * @param name - The tracer name.
     * @return The named Tracer.
     */
    public final static Tracer get(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("tracer name cannot be null");
        }
        // One tracer per name, created with defaultLevel on first use.
        Tracer tracer = TracerRegistry.getInstance().get(name);
        if (tracer == null)
        {
            tracer = TracerRegistry.getInstance().put(name, new Tracer(name, defaultLevel));
        }
        return tracer;
    }
    /**
     * Creates a tracer 
     * 
     * @param level - The tracer level.
     * @return The new Tracer.
     */
    public final static Tracer create(Level level)
    {
        return new Tracer(level);
    }
    /**
     * Creates a tracer with the default level
     * @return The new Tracer.
     */
    public final static Tracer create()
    {
        return create(defaultLevel);
    }

    private final boolean useSlf4j()
    {
        // Read on every bind, so a change affects only loggers bound afterwards.
        return Env.getValue("nv.trace.useslf4j", false);
    }

    /**
     * Names match ignoring case, so "Foo" and "foo" are one logger. Callers hold the loggers lock.
     * Returns -1 when absent.
     */
    private final int findLogger(String name)
    {
        // check logger name already present (either as a slf4j or JUL logger)
        final Object[] elements = loggers.elements();
        for (int i = 0; i < loggers.size(); i++)
        {
            if (elements[i] instanceof Logger)
            {
                if (((Logger) elements[i]).getName().equalsIgnoreCase(name))
                {
                    return i;
                }
            }
            else
            {
                if (((java.util.logging.Logger) elements[i]).getName().equalsIgnoreCase(name))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Registers a change callback for tracer level
     * 
     * @param cb - The callback
     * @return The tracer
     */
    public final Tracer setLevelChangeCallback(LevelChangeCallback cb)
    {
        this.levelChangeCallback = cb;
        return this;
    }

    /**
     * The tracer level change callback interface
     */
    public interface LevelChangeCallback
    {
        public void onLevelChange(Level level);
    }

    private LevelChangeCallback levelChangeCallback;

    /**
     * Gets the tracer level known by the specified name.
     * 
     * @param name The name
     * 
     * @return The known tracer level.
     */
    public static Level getLevel(String name)
    {
        // Matching ignores case, and aliases resolve to the base constant: "diagnose" gives FINE,
        // not DIAGNOSE. Unknown names throw IllegalArgumentException; a null name throws
        // NullPointerException.
        if (name.compareToIgnoreCase("off") == 0)
        {
            return Level.OFF;
        }
        else if (name.compareToIgnoreCase("severe") == 0)
        {
            return Level.SEVERE;
        }
        else if (name.compareToIgnoreCase("warn") == 0 || name.compareToIgnoreCase("warning") == 0)
        {
            return Level.WARNING;
        }
        else if (name.compareToIgnoreCase("info") == 0)
        {
            return Level.INFO;
        }
        else if (name.compareToIgnoreCase("config") == 0)
        {
            return Level.CONFIG;
        }
        else if (name.compareToIgnoreCase("fine") == 0 || name.compareToIgnoreCase("diagnose") == 0)
        {
            return Level.FINE;
        }
        else if (name.compareToIgnoreCase("finer") == 0 || name.compareToIgnoreCase("verbose") == 0)
        {
            return Level.FINER;
        }
        else if (name.compareToIgnoreCase("finest") == 0 || name.compareToIgnoreCase("debug") == 0)
        {
            return Level.FINEST;
        }
        else if (name.compareToIgnoreCase("all") == 0)
        {
            return Level.ALL;
        }
        throw new IllegalArgumentException("Invalid trace level [" + name + "]");
    }

    /**
     * Gets the tracer level from the specified properties. If the tracer level is not found within the specified properties, then
     * the default trace level is used.
     * 
     * @param props The properties
     * @param prop The property name
     * @param defLevel The default tracer level
     * 
     * @return The tracer level.
     */
    public static Level getLevel(Properties props, String prop, Level defLevel)
    {
        Level level = defLevel;
        String value;
        // A missing or unknown value yields defLevel without error.
        if ((value = UtlProps.getValue(props, prop)) != null)
        {
            try
            {
                level = getLevel(value);
            }
            catch (IllegalArgumentException e)
            {
                // ignored - use default on unknown level
            }
        }
        return level;
    }

    /**
     * Gets the tracer level from the specified properties. If the tracer level is not found within the specified properties, then
     * the default trace level is used.
     * 
     * @param props The properties
     * @param prop The property name
     * 
     * @return The tracer level.
     */
    public static Level getLevel(Properties props, String prop)
    {
        return getLevel(props, prop, defaultLevel);
    }

    /**
     * Gets the tracer level from the specified logger
     * 
     * @param logger The logger
     * 
     * @return The tracer level.
     */
    public static Level getLevel(Logger logger)
    {
        //@formatter:off
        return logger.isTraceEnabled( ) ? Level.DEBUG 
        	: logger.isDebugEnabled( ) ? Level.VERBOSE 
        	: logger.isInfoEnabled( ) ? Level.CONFIG
        	: logger.isWarnEnabled( ) ? Level.WARNING 
        	: 	Level.SEVERE; 
        //@formatter:on
    }

    /**
     * Explicitly sets this trace level.
     * 
     * @param level The trace level
     */
    public final void setLevel(Level level)
    {
        // Compared by reference, so setting the same constant again notifies nobody, while FINE to
        // DIAGNOSE does notify although the value is unchanged. Level must not be null, since the
        // switches below read its value.
        if (this.level != level)
        {
            this.level = level;

            // update debug and trace switches
            debug = isEnabled(Level.DEBUG);
            // At CONFIG all three switches are false. At FINE only fine is true, at FINER fine and
            // verbose are true, and at FINEST or ALL all three are true.
            fine = isEnabled(Level.FINE);
            verbose = isEnabled(Level.VERBOSE);

            // notify configured level change listeners of change
            if (levelChangeCallback != null)
            {
                // Called synchronously on the thread that changed the level.
                levelChangeCallback.onLevelChange(level);
            }
        }
    }

    /**
     * Explicitly sets this tracer's level.
     * 
     * @param level The trace level name
     */
    public final void setLevel(String level)
    {
        setLevel(getLevel(level));
    }

    /**
     * Explicitly sets the tracer level from the specified properties.
     * 
     * @param props The properties
     * @param prop The property name
     */
    public final void setLevel(Properties props, String prop)
    {
        if (UtlProps.getValue(props, prop) != null)
        {
            // The current level is the fallback, so an unknown value leaves it unchanged.
            setLevel(getLevel(props, prop, level));
        }
    }

    /**
     * Gets this tracer's level.
     * 
     * @return Returns the level.
     */
    public final Level getLevel()
    {
        return level;
    }

    /**
     * Checks if a trace level is enabled for this tracer. For a tracer to be enabled, the trace level passed to this method must
     * be greater than or equal to the tracer's currently configured level.
     * 
     * @param level The level to query for if logging is suppressed for
     * 
     * @return True if logging can be performed for the specified trace level, false otherwise.
     */
    public final boolean isEnabled(Level level)
    {
        // E.g. at CONFIG (700), INFO (800) is enabled and FINE (600) is not. A tracer at OFF
        // enables no level that log accepts; one at ALL enables every level.
        return level.val >= this.level.val;
    }

    @Deprecated
    public final void setPrefix(String prefix)
    {}

    private final void bind(Object logger)
    {
        final ObjectArrayList loggers = this.loggers;
        synchronized (loggers)
        {
            loggers.add(logger);
            // update level based on how the slf4j logger is configured
            if (logger instanceof Logger)
            {
                final Logger log = (Logger) logger;
                // Maps slf4j's enabled levels onto tracer levels: trace gives DEBUG, debug gives
                // VERBOSE, info gives CONFIG, warn gives WARNING, and otherwise SEVERE. JUL
                // loggers leave the level untouched.
                setLevel(getLevel(log));
            }
        }
    }

    final void bind(java.util.logging.Logger logger)
    {
        bind((Object) logger);
    }

    final void bind(Logger logger)
    {
        bind((Object) logger);
    }

    /**
     * Binds a new logger to this tracer.
     * 
     * @param name The logger name.
     */
    public final void bind(String name)
    {
        final ObjectArrayList loggers = this.loggers;
        // skip if logger already present
        synchronized (loggers)
        {
            // Lookup and add happen under one lock, so concurrent binds of a name add it once.
            if (findLogger(name) < 0)
            {
                if (useSlf4j())
                {
                    bind(LoggerFactory.getLogger(name));
                }
                else
                {
                    bind(TraceLoggerFactory.getInstance().getLogger(name, true));
                }
            }
        }
    }

    /**
     * Removes a logger from this tracer
     * 
     * @param name - The logger name
     */
    public final void unbind(String name)
    {
        final ObjectArrayList loggers = this.loggers;
        synchronized (loggers)
        {
            int idx;
            if ((idx = findLogger(name)) >= 0)
            {
                // Both bounds are inclusive, so this removes just the element at idx.
                loggers.removeFromTo(idx, idx);
            }
        }
    }

    /*
     * Switches telling whether the corresponding level is enabled, updated on each level change.
     */
    public boolean debug;

    public boolean fine;

    public boolean verbose;

    /**
     * Logs a message to the loggers bound to this {@link Tracer}. Nothing is logged if the message level is below the tracer's
     * level. The level may not be <code>All</code> or <code>Off</code>.
     * 
     * @param msg The message to log with the tracer.
     * @param level The trace level of the message.
     */
    public final void log(final String msg, final Level level)
    {

        // Checked by value; only OFF and ALL carry these extremes.
        if (level.val >= Level.OFF.val || level.val <= Level.ALL.val)
        {
            throw new IllegalArgumentException("Level of a trace message cannot be ALL or OFF");
        }

        // only print if log level is lower or equal to the current tracer level
        if (level.val >= this.level.val)
        {
            // Under the loggers lock, so a concurrent bind or unbind cannot shift the list mid-iteration.
            synchronized (loggers)
            {
                loggers.forEach(new ObjectProcedure()
                {
                    public final boolean apply(Object element)
                    {
                        if (element instanceof java.util.logging.Logger)
                        {
                            final java.util.logging.Logger logger = (java.util.logging.Logger) element;

                            // The switch is on the constant, so each alias needs its own case label.
                            switch (level)
                            {
                                case SEVERE:
                                    logger.severe(msg);
                                    break;
                                case WARNING:
                                    logger.warning(msg);
                                    break;
                                case INFO:
                                    logger.info(msg);
                                    break;
                                case CONFIG:
                                    logger.config(msg);
                                    break;
                                case FINE:
                                case DIAGNOSE:
                                    logger.fine(msg);
                                    break;
                                case FINER:
                                case VERBOSE:
                                    logger.finer(msg);
                                    break;
                                case FINEST:
                                case DEBUG:
                                    logger.finest(msg);
                                    break;
                                default:
                                    throw new InternalError("Unknown log level [" + level.toString() + "]");
                            }
                            // flush the handlers
                            final Handler[] handlers = logger.getHandlers();
                            for (int i = 0; i < handlers.length; i++)
                            {
                                handlers[i].flush();
                            }
                        }
                        else
                        {
                            final Logger slf4j = (Logger) element;

                            switch (level)
                            {
                                case SEVERE:
                                    slf4j.error(msg);
                                    break;
                                case WARNING:
                                    slf4j.warn(msg);
                                    break;
                                case INFO:
                                    slf4j.info(msg);
                                    break;
                                // slf4j has no config or finer level: CONFIG logs at info, and FINE
                                // and FINER both log at debug.
                                case CONFIG:
                                    slf4j.info(msg);
                                    break; // there is no config level in slf4j
                                case FINE:
                                case DIAGNOSE:
                                    slf4j.debug(msg);
                                    break;
                                case FINER:
                                case VERBOSE:
                                    slf4j.debug(msg);
                                    break; // there is no finer level in slf4j
                                case FINEST:
                                case DEBUG:
                                    slf4j.trace(msg);
                                    break;
                                default:
                                    throw new InternalError("Unknown log level [" + level.toString() + "]");
                            }
                        }
                        // Returning true keeps the iteration going over every bound logger.
                        return true;
                    }
                });
            }
        }
    }
}
