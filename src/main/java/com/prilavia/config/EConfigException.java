package com.prilavia.config;

/**
 * Thrown when the configuration repository cannot carry out a change.
 */
public class EConfigException extends Exception {
    /**
     * Exception is Serializable, so the version is fixed here.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with a message.
     */
    public EConfigException(String message) {
        super(message);
    }
}
