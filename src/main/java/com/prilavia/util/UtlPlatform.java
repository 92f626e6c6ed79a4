package com.prilavia.util;

/**
 * Platform helpers.
 */
public final class UtlPlatform {
    /**
     * @return True when the platform names Windows; a null platform is taken from the JVM's
     *         os.name.
     */
    public static final boolean isWindowsPlatform(String platform) {
        String name = platform != null ? platform : System.getProperty("os.name", "");
        // Prefix match ignoring case: "Windows 10" and "win32" both count. toLowerCase uses the
        // default locale.
        return name.toLowerCase().startsWith("win");
    }
}
