package com.prilavia.trace;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the process's tracers by name.
 */
public final class TracerRegistry
{
    private static final TracerRegistry instance = new TracerRegistry();

    private final ConcurrentHashMap<String, Tracer> tracers = new ConcurrentHashMap<String, Tracer>();

    /**
     * @return The registry.
     */
    public static final TracerRegistry getInstance()
    {
        return instance;
    }

    /**
     * @return The tracer of that name, or null.
     */
    public final Tracer get(String name)
    {
        return tracers.get(name);
    }

    /**
     * Registers a tracer unless one is already held for the name.
     * 
     * @return The tracer the registry holds for the name, the first one put.
     */
    public final Tracer put(String name, Tracer tracer)
    {
        // When threads race, every caller gets the first tracer put; the others' tracers are
        // dropped.
        Tracer existing = tracers.putIfAbsent(name, tracer);
        return existing != null ? existing : tracer;
    }

    /**
     * Drops all tracers, so that new ones read the current environment.
     */
    public final void clear()
    {
        // Tracers already handed out stay with their holders; get returns null for their names
        // until a new put.
        tracers.clear();
    }
}
