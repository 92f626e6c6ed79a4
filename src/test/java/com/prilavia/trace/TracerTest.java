/*
 * Tests Tracer: one instance per name, levels taken from the <name>.trace setting and used to
 * filter messages, a tracer made before initialization receiving its level change through a
 * callback, refusal of unknown level names and of messages at ALL, and the slf4j backend switch.
 * Config is reset before each test, and initialize supplies a single property.
 */
package com.prilavia.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.prilavia.config.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class TracerTest
{
    @Before
    public void resetConfig()
    {
        Config.reset(null);
    }

    private static void initialize(String name, String value)
    {
        Properties props = new Properties();
        props.setProperty(name, value);
        Config.initializeEnvironment(props);
    }

    @Test
    public void testGetGivesOneTracerPerName()
    {
        assertSame(Tracer.get("tracertest.one"), Tracer.get("tracertest.one"));
        assertNotSame(Tracer.get("tracertest.one"), Tracer.get("tracertest.two"));
    }

    @Test
    public void testConfiguredLevelFiltersMessages()
    {
        initialize("tracertest.filter.trace", "finer");
        Tracer tracer = Tracer.get("tracertest.filter");
        assertEquals(Tracer.Level.FINER, tracer.getLevel());
        // addTo fetches the logger with create false, so this works only because Tracer.get has
        // already made the JUL logger for the name.
        CapturingHandler handler = CapturingHandler.addTo("tracertest.filter");

        // Expected: VERBOSE and SEVERE pass a FINER threshold and FINEST is dropped; messages are
        // compared in the order they were published.
        tracer.log("written", Tracer.Level.VERBOSE);
        tracer.log("dropped", Tracer.Level.FINEST);
        tracer.log("severe", Tracer.Level.SEVERE);
        assertEquals(Arrays.asList("written", "severe"), new ArrayList<String>(handler.messages));
    }

    @Test
    public void testTracerMadeBeforeInitializationFollowsChange()
    {
        // The tracer exists before initialization, so initializing with severe must fire its
        // callback exactly once, with SEVERE.
        Tracer tracer = Tracer.get("tracertest.follow");
        final List<Tracer.Level> changes = new ArrayList<Tracer.Level>();
        tracer.setLevelChangeCallback(new Tracer.LevelChangeCallback()
        {
            public void onLevelChange(Tracer.Level level)
            {
                changes.add(level);
            }
        });

        initialize("tracertest.follow.trace", "severe");
        assertEquals(Arrays.asList(Tracer.Level.SEVERE), changes);
        assertEquals(Tracer.Level.SEVERE, tracer.getLevel());
    }

    @Test
    public void testInvalidLevelsRefused()
    {
        try
        {
            Tracer.getLevel("loud");
            fail("an unknown level name must be refused");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            // ALL is accepted as a level name but refused as the level of a logged message.
            Tracer.create().log("message", Tracer.Level.ALL);
            fail("a message at ALL must be refused");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void testSlf4jLoggerSetsLevel()
    {
        Properties props = new Properties();
        props.setProperty("nv.trace.useslf4j", "true");
        props.setProperty("tracertest.slf4j.trace", "severe");
        Config.initializeEnvironment(props);

        // slf4j-simple logs at info by default, which the tracer takes as CONFIG
        Tracer tracer = Tracer.get("tracertest.slf4j");
        // Although tracertest.slf4j.trace is severe, the expected level is CONFIG, and no JUL
        // logger is made through TraceLoggerFactory for the name.
        assertEquals(Tracer.Level.CONFIG, tracer.getLevel());
        assertNull(TraceLoggerFactory.getInstance().getLogger("tracertest.slf4j", false));
    }
}
