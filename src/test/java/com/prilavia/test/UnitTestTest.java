/*
 * Checks UnitTest's helpers: the testbed root is target/testbed under the project base directory
 * and survives a finalize and re-initialize that empties rdat, and group filtering enables "unit"
 * and "Any" but not "perf".
 */
package com.prilavia.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

@UnitTest.RunIn(group = "unit")
public class UnitTestTest extends UnitTest {
    @Test
    public void testTestbedRootWithEmptiedDataDirectory() throws Exception {
        File root = new File(getProjectBaseDirectory(), "target/testbed").getCanonicalFile();
        assertEquals(root, getTestbedRoot());

        File stale = new File(root, "rdat/stale");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        // The stale file under rdat must be gone once the unit test is finalized and initialized
        // again.
        finalizeUnitTest();
        initializeUnitTest();
        assertEquals(root, getTestbedRoot());
        assertFalse(stale.exists());
    }

    @Test
    public void testEnabledGroups() {
        assertTrue(isTestInEnabledGroups("unit"));
        assertTrue(isTestInEnabledGroups("Any"));
        assertFalse(isTestInEnabledGroups("perf"));
    }
}
