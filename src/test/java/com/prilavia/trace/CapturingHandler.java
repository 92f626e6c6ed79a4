package com.prilavia.trace;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Test helper: collects the messages published to the JUL logger it is added to.
 */
public class CapturingHandler extends Handler {
    /**
     * A blocking queue lets tests wait for messages published from other threads, such as the
     * stats output.
     */
    public final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();

    /** Adds a new handler to the tracer logger of that name. */
    public static CapturingHandler addTo(String loggerName) {
        CapturingHandler handler = new CapturingHandler();
        // create is false: the logger must already exist, or getLogger returns null and this
        // throws NullPointerException.
        TraceLoggerFactory.getInstance().getLogger(loggerName, false).addHandler(handler);
        return handler;
    }

    @Override
    public void publish(LogRecord record) {
        // Keeps only the raw message, without level or formatting.
        messages.add(record.getMessage());
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
