/*
 * Logs statistics periodically from a daemon thread. The thread wakes every interval seconds,
 * writes a header plus the Callback's text into a reused buffer, calls before(), logs the buffer
 * at INFO through the Tracer named at construction, then calls after(). startPeriodicOutput starts
 * a thread only when none is running. stopPeriodicOutput zeroes the interval, interrupts the
 * thread and waits for it to end; the thread then clears its field so output can be started again.
 */
package com.prilavia.stats;

import com.prilavia.trace.Tracer;

/**
 * A framework for regularly logging periodic statistics.
 */
public final class StatsLogger {
    public static interface Callback {
        void init();
        void get(StringBuilder buf);
        void before();
        void after();
    }
    private final String name;
    private final String prefix;
    private final Tracer tracer;
    private final Callback cb;
    private Thread thread;
    private int interval;

    private final class StatisticsLoggerThread extends Thread {
        private final StringBuilder sb = new StringBuilder();

        StatisticsLoggerThread() {
            this.setName("X-Stats-Logger [" + name + "]");
        }

        @Override
        public final void run() {
            cb.init();
            // A zero or negative interval skips the loop, so the thread only runs init() and then
            // exits.
            while (interval > 0) {
                try {
                    // Interval is in seconds; for example, 5 gives a 5000 ms sleep per cycle.
                    Thread.sleep(interval * 1000);
                    sb.append(prefix);
                    cb.get(sb);
                    cb.before();
                    tracer.log(sb.toString(), Tracer.Level.INFO);
                    cb.after();
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the loop on the next check.
                    interval = 0;
                } finally {
                    // Reset in finally so every cycle, including an interrupted one, starts with
                    // an empty buffer.
                    sb.setLength(0);
                }
            }
            thread = null;
        }
    }

    public StatsLogger(String name, String logger, Callback cb) {
        this.name = name;
        this.prefix = "[ <" + name + "> STATS]\n";
        this.tracer = Tracer.get(logger);
        this.cb = cb;
    }

    /**
     * gets the tracer for the logger 
     */
    public final Tracer tracer() {
        return tracer;
    }
    /**
     * Starts periodic output of statistics to the log.
     */
    public final void startPeriodicOutput(int interval) {
        if (thread == null) {
            this.interval = interval;
            thread = new StatisticsLoggerThread();
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Stops periodic output of statistics to the log.
     */
    public final void stopPeriodicOutput() {
        // Copied to a local because the logger thread sets the field to null when it exits.
        final Thread thread = this.thread;
        if (thread != null) {
            interval = 0;
            thread.interrupt();
            // Skips the join when called from the logger thread itself, for example from a
            // callback, since a thread joining itself would wait forever.
            if (Thread.currentThread() != thread) {
                // Retries the join when the caller is interrupted, so this method returns only
                // after the logger thread has ended.
                while (true) {
                    try {
                        thread.join();
                        break;
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
}
