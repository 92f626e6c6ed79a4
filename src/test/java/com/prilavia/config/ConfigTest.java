/*
 * Tests Config's life cycle through the PREBOOTSTRAP, BOOTSTRAP and INITIALIZED states: bootstrap
 * reads from system properties, initialization that reports or refuses changed bootstrap reads,
 * layering of bootstrap, repository entity and supplied values, the duplicate-initialization
 * guard, tuning flags, data and logs directories, and trace-level parsing. Each test starts from a
 * reset Config. Each test ends by resetting Config with a clone of the system properties taken
 * before it ran, and by turning the duplicate allowance off again.
 */
package com.prilavia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prilavia.test.UnitTest;
import com.prilavia.trace.Tracer;

import java.io.File;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

@UnitTest.RunIn(group = "unit")
public class ConfigTest extends UnitTest {
    private Properties savedSystemProperties;

    @Before
    public void resetConfig() {
        // The clone is taken before a test sets any configtest.* property, so the reset after the
        // test receives the table as it was beforehand.
        savedSystemProperties = (Properties) System.getProperties().clone();
        Config.reset(null);
    }

    @After
    public void restoreConfig() {
        Config.reset(savedSystemProperties);
        // testDuplicateInitializationGuardAndReset turns the allowance on, and the other tests
        // rely on a second initialization still being refused.
        Config.allowDuplicateEnvironmentInitialization(false);
    }

    /**
     * Arguments alternate name, value; an odd count makes namesAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static Properties props(String... namesAndValues) {
        Properties props = new Properties();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            props.setProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return props;
    }

    @Test
    public void testInitializationReportsBootstrapReadThatChanged() {
        System.setProperty("configtest.port", "8080");
        assertEquals(8080, Config.getValue("configtest.port", 0));
        assertEquals(Config.State.BOOTSTRAP, Config.getState());

        // The returned set holds each name read during bootstrap whose value the supplied props
        // changed: configtest.port, read as 8080, is now 9090.
        Set<String> changed = Config.initializeEnvironment(props("configtest.port", "9090"));
        assertEquals(Config.State.INITIALIZED, Config.getState());
        assertTrue(changed.contains("configtest.port"));
        assertEquals(9090, Config.getValue("configtest.port", 0));
    }

    @Test
    public void testErrOnEarlyAccessThrowsAndStaysInBootstrap() {
        System.setProperty("configtest.port", "8080");
        Config.getValue("configtest.port", 0);
        try {
            // With nv.config.erronearlyaccess true, the same change becomes an
            // IllegalStateException, and initialization does not take place.
            Config.initializeEnvironment(props("configtest.port", "9090", "nv.config.erronearlyaccess", "true"));
            fail("a changed bootstrap read must throw");
        } catch (IllegalStateException expected) {
        }
        assertEquals(Config.State.BOOTSTRAP, Config.getState());
    }

    @Test
    public void testLayeringBootstrapThenEntityThenSuppliedProps() {
        System.setProperty("configtest.a", "bootstrap");
        System.setProperty("configtest.b", "bootstrap");
        System.setProperty("configtest.c", "bootstrap");
        // Precedence is checked one name at a time: a is set only at bootstrap, b is overridden by
        // the entity, and c is overridden again by the supplied props.
        Properties entity = Config.getRepository().getSimpleEntity(Config.CONFIG_ENVENTITY_FULLNAME).getProperties();
        entity.setProperty("configtest.b", "entity");
        entity.setProperty("configtest.c", "entity");

        Config.initializeEnvironment(props("configtest.c", "supplied"));
        assertEquals("bootstrap", Config.getValue("configtest.a"));
        assertEquals("entity", Config.getValue("configtest.b"));
        assertEquals("supplied", Config.getValue("configtest.c"));
    }

    @Test
    public void testDuplicateInitializationGuardAndReset() {
        Config.initializeEnvironment();
        try {
            Config.initializeEnvironment();
            fail("a second initialization must throw");
        } catch (IllegalStateException expected) {
        }

        Config.reset(null);
        assertEquals(Config.State.PREBOOTSTRAP, Config.getState());
        // After reset, with duplicates allowed, two initializations in a row succeed and the later
        // supplied value is the one read.
        Config.allowDuplicateEnvironmentInitialization(true);
        Config.initializeEnvironment();
        Config.initializeEnvironment(props("configtest.a", "again"));
        assertEquals("again", Config.getValue("configtest.a"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void testNullNameRefused() {
        Config.getValue(null, 0);
    }

    @Test
    public void testTuningNewNameWinsAndChecksFollow() {
        // Both tuning names are set; the expectations say nv.tuning.performance wins, so the
        // latency flag is on.
        System.setProperty("nv.tuning.performance", "latency");
        System.setProperty("nv.optimizefor", "throughput");
        // the cached flags are computed when the bootstrap environment loads at the first read
        assertTrue(Config.hasValue("nv.optimizefor"));
        assertTrue(Config.tuneForLatency());
        assertFalse(Config.tuneForThroughput());
        assertFalse(Config.checked());

        // With "Latency" in capitals the test expects neither tuning flag, and checked() then
        // turns true.
        Config.initializeEnvironment(props("nv.tuning.performance", "Latency"));
        assertFalse(Config.tuneForLatency());
        assertFalse(Config.tuneForThroughput());
        assertTrue(Config.checked());
    }

    @Test
    public void testDataAndLogsDirectories() throws Exception {
        // Default data directory is rdat under the canonical testbed root; logs is that path plus
        // "/logs" and must exist on disk.
        String data = new File(getTestbedRoot(), "rdat").getCanonicalPath();
        assertEquals(data, Config.getDataDirectory());
        assertEquals(data + "/logs", Config.getLogsDirectory());
        assertTrue(new File(data, "logs").isDirectory());

        Config.initializeEnvironment(props("nv.data.directory", "relative"));
        // A relative data directory resolves against the testbed root and is compared as an
        // absolute, not canonical, path.
        assertEquals(new File(getTestbedRoot(), "relative").getAbsolutePath(), Config.getDataDirectory(false));
    }

    @Test
    public void testTraceLevelFallsBackOnInvalidValue() {
        // "loud" is no level name, so the default WARNING comes back; lower-case "finer" parses to
        // FINER.
        Config.initializeEnvironment(props("configtest.trace", "loud", "configtest2.trace", "finer"));
        assertEquals(Tracer.Level.WARNING, Config.getTraceLevel("configtest.trace", Tracer.Level.WARNING));
        assertEquals(Tracer.Level.FINER, Config.getTraceLevel("configtest2.trace", Tracer.Level.WARNING));
    }
}
