/*
 * Base class for JUnit 4 tests. Once per class, it sets up the testbed directory named by the
 * NVROOT property when that property is not already set, and it clears the property afterwards.
 * Before each test, an assumption skips the test unless the class's RunIn group is enabled by the
 * comma-separated nv.test.groups property. A TestWatcher rule prints start, success, failure and
 * skip lines with durations in seconds. The testDesc, testSuccess and testFailure helpers print
 * numbered check results to standard output.
 */
package com.prilavia.test;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.AssumptionViolatedException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

public abstract class UnitTest {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface RunIn {
        public String group();
    }

    static {
        // always enable unsupported features in tests
        System.setProperty("nv.enable.unsupported", "true");
    }

    private static boolean verbose = false;
    /**
     * Holds lowercased group names; for example, nv.test.groups=Fast,all yields {fast, all}.
     */
    private static final HashSet<String> enabledTestGroups;
    /**
     * Cached after the first class setup, so environment detection runs once per JVM.
     */
    private static Boolean inMavenOrIDE = null;

    /**
     * Records whether this setup set NVROOT, so finalizeUnitTest removes only a value it created.
     */
    private static boolean testBedRootWasSet;

    static {
        enabledTestGroups = new HashSet<String>();
        String commaSeparatedEnabledTestGroups = System.getProperty("nv.test.groups", null);
        if (commaSeparatedEnabledTestGroups != null) {
            StringTokenizer tokenizer = new StringTokenizer(commaSeparatedEnabledTestGroups, ",", false);
            while (tokenizer.hasMoreTokens()) {
                enabledTestGroups.add(tokenizer.nextToken().toLowerCase());
            }
        }
    }

    private static boolean isEclipse() {
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Examines the bottom stack frame, the thread's entry point; the match must occur after
        // the first character.
        return stack[stack.length - 1].toString().indexOf("eclipse") > 0;
    }

    private static boolean isIntelliJ() {
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        return stack[stack.length - 1].toString().contains("intellij");
    }

    private static boolean isMavenSurefire() {
        return System.getProperties().containsKey("surefire.test.class.path");
    }

    /**
     * Deletes depth first, because a directory can only be removed once empty; results of delete()
     * are ignored, so failures leave entries behind without notice.
     */
    private static void deleteDirectory(final File dir) throws IOException {
        final File[] entries = dir.listFiles();
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].isDirectory()) {
                    deleteDirectory(entries[i]);
                } else {
                    entries[i].delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Uses the basedir property when present, otherwise the working directory.
     */
    protected static File getProjectBaseDirectory() {
        final String basedir = System.getProperty("basedir");
        if (basedir != null) {
            return new File(basedir);
        } else {
            return new File(".");
        }
    }

    protected static void configureForInMemoryConfigRepo(Class<?> testClass) {
    }

    /**
     * Checks whether a test is in one of the <code>enabledTestgroups</code>
     * 
     * @return true if test is in <code>group</code> or Group ANY; false otherwise
     */
    protected static boolean isTestInEnabledGroups(String testGroup) {
        // With "all" enabled every test runs, including classes without RunIn; otherwise group
        // "any" always runs, and a class without the annotation (null group) is skipped.
        boolean ret = enabledTestGroups.contains("all");
        if (!ret && testGroup != null) {
            ret = testGroup.equalsIgnoreCase("any") || enabledTestGroups.contains(testGroup.toLowerCase());
        }
        return ret;
    }

    private boolean isTestInEnabledGroups() {
        String testGroup = null;
        RunIn runInAnnotation = this.getClass().getAnnotation(RunIn.class);
        if (runInAnnotation != null) {
            testGroup = runInAnnotation.group();
        }
        return isTestInEnabledGroups(testGroup);

    }

    /**
     * Prints without a newline, so testSuccess or testFailure completes the line;
     * testDesc("parse") then testSuccess("x") prints "#1-parseOK [x]".
     */
    protected void testDesc(String s) {
        System.out.print("#" + ++counter + "-" + s);
    }

    protected static void testSuccess(String s) {
        System.out.println("OK [" + s + "]");
    }

    protected static void testFailure(String s) {
        System.out.println("FAIL [" + s + "]");
        // Throws Error rather than Exception, so a caller catching Exception does not swallow the
        // failure.
        throw new Error(s);
    }

    protected static boolean verbose() {
        return verbose;
    }

    protected static void setVerbose(boolean verbose) {
        UnitTest.verbose = verbose;
    }

    protected static File getTestbedRoot() {
        return new File(System.getProperty("NVROOT"));
    }

    @BeforeClass
    public static void initializeUnitTest() throws IOException {
        if (System.getProperty("NVROOT") == null) {
            File testRoot = getProjectBaseDirectory().getCanonicalFile();
            if (inMavenOrIDE == null) {
                inMavenOrIDE = isEclipse() || isIntelliJ() || isMavenSurefire();
            }
            if (inMavenOrIDE) {
                // Under an IDE or Surefire the testbed goes in target/testbed when a target
                // directory exists.
                if (new File(testRoot, "target").exists()) {
                    testRoot = new File(testRoot, "target/testbed");
                }
                System.setProperty("nv.data.directory", new File(testRoot, "rdat").getCanonicalPath());
            }
            System.setProperty("NVROOT", testRoot.getCanonicalPath());
            testBedRootWasSet = true;
            // create the test root and clear any previous data directory
            if (!testRoot.exists()) {
                testRoot.mkdirs();
            }
            final File rdat = new File(testRoot, "rdat");
            // Removes data left by an earlier run, but only when this setup chose the root.
            if (rdat.exists()) {
                deleteDirectory(rdat);
            }
        }
        // Re-read at every class setup; any value other than a case-insensitive "true" gives
        // false.
        verbose = new Boolean(System.getProperty("nv.test.verbose", "false"));
    }

    @Before
    public void shouldTestRun() {
        // A failed assumption makes JUnit report the test as skipped, which reaches the watcher's
        // skipped().
        Assume.assumeTrue(isTestInEnabledGroups());
    }

    private int counter = 0;

    @AfterClass
    public static void finalizeUnitTest() {
        if (testBedRootWasSet) {
            System.clearProperty("NVROOT");
            testBedRootWasSet = false;
        }
    }

    @Rule
    public TestName testcaseName = new TestName();

    @Rule
    public TestWatcher watcher = new TestWatcher() {
        // Set when the rule is created with the test instance, so durations run from then and are
        // truncated to whole seconds; for example, 12,700 ms prints 12s.
        private long startTime = System.currentTimeMillis();

        private long testDuration() {
            return (System.currentTimeMillis() - startTime) / 1000;
        }

        @Override
        protected void starting(Description description) {
            if (verbose()) {
                System.out.println("STARTING testcase " + description.getMethodName());
            }
        }

        @Override
        protected void succeeded(Description description) {
            if (!verbose()) {
                if (System.currentTimeMillis() - startTime > 10 * 1000) {
                }
            }
            System.out.println("FINISHED testcase " + description.getMethodName() + " [SUCCESS] (" + testDuration() + "s)");
        }

        @Override
        protected void failed(Throwable e, Description description) {
            System.out.println("FAILED testcase " + description.getMethodName() + "[FAILED" + (e != null ? " (" + e.getMessage() + ")]" : "]")
                    + testDuration() + "s)");
        }

        @Override
        protected void skipped(AssumptionViolatedException e, Description description) {
            System.out.println("SKIPPED testcase " + description.getMethodName() + "[SKIPPED" + (e != null ? " (" + e.getMessage() + ")]" : "]"));
        }
    };
}
