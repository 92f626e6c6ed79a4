package com.prilavia.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Throwable helpers.
 */
public final class UtlThrowable {
    /**
     * @return The stack trace of the throwable as printed by printStackTrace.
     */
    public static final String prepareStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // Includes causes and suppressed exceptions as printStackTrace prints them; a null
        // throwable throws NullPointerException.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
