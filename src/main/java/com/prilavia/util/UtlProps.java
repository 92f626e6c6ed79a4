package com.prilavia.util;

import java.util.Properties;

/**
 * Typed reads from a Properties table. Each returns the default when the name is absent; a value
 * that does not parse as the type throws NumberFormatException.
 */
public final class UtlProps {
    /**
     * @return The value of name, or null when absent.
     */
    public static final String getValue(Properties props, String name) {
        return props.getProperty(name);
    }

    /**
     * @return The value of name, or defValue when absent.
     */
    public static final String getValue(Properties props, String name, String defValue) {
        // defValue only when absent; an empty value is returned as an empty string.
        return props.getProperty(name, defValue);
    }

    /**
     * @return The value of name as a byte, or defValue when absent.
     */
    public static final byte getValue(Properties props, String name, byte defValue) {
        String value = props.getProperty(name);
        // Out-of-range values throw rather than wrap: "200" gives NumberFormatException.
        return value != null ? Byte.parseByte(value) : defValue;
    }

    /**
     * @return The value of name as a short, or defValue when absent.
     */
    public static final short getValue(Properties props, String name, short defValue) {
        String value = props.getProperty(name);
        return value != null ? Short.parseShort(value) : defValue;
    }

    /**
     * @return The value of name as an int, or defValue when absent.
     */
    public static final int getValue(Properties props, String name, int defValue) {
        String value = props.getProperty(name);
        // Decimal with optional sign only: "0x10" or " 8" with a space throws.
        return value != null ? Integer.parseInt(value) : defValue;
    }

    /**
     * @return The value of name as a long, or defValue when absent.
     */
    public static final long getValue(Properties props, String name, long defValue) {
        String value = props.getProperty(name);
        // One past the range, "9223372036854775808", throws.
        return value != null ? Long.parseLong(value) : defValue;
    }

    /**
     * @return The value of name as a float, or defValue when absent.
     */
    public static final float getValue(Properties props, String name, float defValue) {
        String value = props.getProperty(name);
        // Unlike the integer reads, this trims whitespace and accepts "NaN", "Infinity" and a
        // trailing "f".
        return value != null ? Float.parseFloat(value) : defValue;
    }

    /**
     * @return The value of name as a double, or defValue when absent.
     */
    public static final double getValue(Properties props, String name, double defValue) {
        String value = props.getProperty(name);
        return value != null ? Double.parseDouble(value) : defValue;
    }

    /**
     * @return True when the value of name is "true" ignoring case, defValue when absent.
     */
    public static final boolean getValue(Properties props, String name, boolean defValue) {
        String value = props.getProperty(name);
        // Never throws: any value other than "true", ignoring case, gives false, not defValue.
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }
}
