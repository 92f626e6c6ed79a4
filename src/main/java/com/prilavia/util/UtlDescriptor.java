package com.prilavia.util;

/**
 * Base of descriptor strings of the form [type]://[config].
 */
public abstract class UtlDescriptor {
    private static final String TYPE_MARKER = "://";

    /**
     * The type part of the descriptor
     */
    public final String type;

    /**
     * The config part of the descriptor, everything after the type marker
     */
    public final String config;

    /**
     * Creates a descriptor from its parts.
     */
    protected UtlDescriptor(String type, String config) {
        this.type = type;
        this.config = config;
    }

    /**
     * Parses a descriptor, splitting it at the first "://".
     */
    protected UtlDescriptor(String descriptor) throws IllegalArgumentException {
        int index = descriptor.indexOf(TYPE_MARKER);
        // type is required and config cannot be empty
        if (index <= 0 || index + TYPE_MARKER.length() == descriptor.length()) {
            throw new IllegalArgumentException("Descriptor must of of format [type]://[config], but was '"
                + descriptor + "'");
        }
        this.type = descriptor.substring(0, index);
        this.config = descriptor.substring(index + TYPE_MARKER.length());
    }
}
