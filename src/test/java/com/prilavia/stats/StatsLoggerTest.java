/*
 * Checks that a StatsLogger's periodic output can be stopped and started again, each run
 * delivering the header and the callback's text to the statsloggertest logger within five seconds.
 */
package com.prilavia.stats;

import static org.junit.Assert.assertEquals;

import com.prilavia.config.Config;
import com.prilavia.trace.CapturingHandler;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

public class StatsLoggerTest {
    @Before
    public void resetConfig() {
        Config.reset(null);
        // The stats logger runs against an initialized environment with no supplied properties.
        Config.initializeEnvironment();
    }

    @Test
    public void testPeriodicOutputStopsAndRestarts() throws Exception {
        StatsLogger statsLogger = new StatsLogger("sample", "statsloggertest", new StatsLogger.Callback() {
            public void init() {
            }

            public void get(StringBuilder buf) {
                buf.append("count=1");
            }

            public void before() {
            }

            public void after() {
            }
        });
        // addTo asks for the logger with create false and calls addHandler on the result, so it
        // throws NullPointerException unless constructing the StatsLogger already made that
        // logger.
        CapturingHandler handler = CapturingHandler.addTo("statsloggertest");

        statsLogger.startPeriodicOutput(1);
        assertEquals("[ <sample> STATS]\ncount=1", handler.messages.poll(5, TimeUnit.SECONDS));
        statsLogger.stopPeriodicOutput();

        // Emptying the queue makes the second poll see only output from the restarted run.
        handler.messages.clear();
        statsLogger.startPeriodicOutput(1);
        assertEquals("[ <sample> STATS]\ncount=1", handler.messages.poll(5, TimeUnit.SECONDS));
        statsLogger.stopPeriodicOutput();
    }
}
