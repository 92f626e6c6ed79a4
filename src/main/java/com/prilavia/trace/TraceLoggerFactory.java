package com.prilavia.trace;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes the java.util.logging loggers that tracers bind. Tracers filter by their own level, so
 * the loggers let every level through to the console.
 */
public final class TraceLoggerFactory
{
    private static final TraceLoggerFactory instance = new TraceLoggerFactory();

    /**
     * Strong references: the LogManager holds loggers weakly and would drop their settings.
     */
    private final Map<String, Logger> loggers = new HashMap<String, Logger>();

    /**
     * @return The factory.
     */
    public static final TraceLoggerFactory getInstance()
    {
        return instance;
    }

    /**
     * Gets the logger for name.
     * 
     * @param name The logger name
     * @param create Whether to create the logger when absent
     * @return The logger, or null when absent and create is false.
     */
    public final synchronized Logger getLogger(String name, boolean create)
    {
        Logger logger = loggers.get(name);
        // A logger is set up only when created here; with create false, a name never created here
        // returns null.
        if (logger == null && create)
        {
            logger = Logger.getLogger(name);
            logger.setLevel(Level.ALL);
            // Without parent handlers, the root logger's console handler would print each record a
            // second time.
            logger.setUseParentHandlers(false);
            Handler handler = new ConsoleHandler();
            // ConsoleHandler defaults to INFO, so it must be opened to ALL as well.
            handler.setLevel(Level.ALL);
            logger.addHandler(handler);
            loggers.put(name, logger);
        }
        return logger;
    }
}
