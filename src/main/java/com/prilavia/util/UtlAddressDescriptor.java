package com.prilavia.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Utility class representing a parts of a descriptor string of the form: [type]://[address]&[prop1name]=[prop1val]&[prop2name]=[prop2val](,...)
 */
public final class UtlAddressDescriptor extends UtlDescriptor {
    /**
     * Not final: it can be replaced through setConnectorDescriptor. copy() copies it recursively,
     * and equals ignores it.
     */
    private UtlAddressDescriptor connectorDescriptor;

    /**
     * The address part of the descriptor
     */
    public final String address;

    /**
     * A String hash on key/value properties
     */
    public final HashMap<String, Object> props;

    /**
     * Private constructor.
     * 
     * @param type
     *            The type of the descriptor
     * @param config
     *            The config part of the descriptor
     * @param address
     *            The address portion of the descriptor
     * @param props
     *            The properties portion of the descriptor
     */
    private UtlAddressDescriptor(
        String type,
        String config,
        String address,
        HashMap<String, Object> props,
        UtlAddressDescriptor connectorDescriptor) {
        super(type, config);
        this.address = address;
        this.props = props;
        this.connectorDescriptor = connectorDescriptor;
    }

    /**
     * Private constructor.
     * 
     * @param descriptor
     *            The descriptor to parse
     * @param props
     *            Default properties (copied, then overridden by properties in the descriptor)
     */
    @SuppressWarnings("unchecked")
    private UtlAddressDescriptor(String descriptor, HashMap<String, Object> props) throws IllegalArgumentException {
        // The superclass constructor splits off the type and sets config, which everything below
        // parses.
        super(descriptor);

        // StringTokenizer skips empty tokens, so "h&&k=v" parses like "h&k=v". For "host:80&k=v"
        // the address is "host:80" and props hold k=v.
        StringTokenizer tokenizer = new StringTokenizer(config, "&", false);

        // look for properties
        if (tokenizer.countTokens() > 0) {
            address = tokenizer.nextToken();
            // Defaults are cloned so the caller's map is never changed. A descriptor property with
            // the same name as a default replaces it.
            this.props = props == null ? new HashMap<String, Object>() : (HashMap<String, Object>) props.clone();
            while (tokenizer.hasMoreTokens()) {
                String propVal = tokenizer.nextToken();
                // Empty tokens are skipped here too, so "=v" gives one token and is rejected,
                // while "k=v=w" gives three and is rejected.
                StringTokenizer propValTokenizer = new StringTokenizer(propVal, "=", false);
                if (propValTokenizer.countTokens() != 2) {
                    throw new IllegalArgumentException("Property specifiers must be of the form 'name=value'");
                }

                String prop = propValTokenizer.nextToken();
                String val = propValTokenizer.nextToken();
                // Values are always stored as Strings. With a duplicate name, the later property
                // wins.
                this.props.put(prop, val);
            }
        } else {
            // Reached when config has no characters other than '&'.
            throw new IllegalArgumentException("Address portion in descriptor cannot be empty");
        }
    }

    /**
     * Parses a descriptor into its corresponding parts
     * 
     * @param descriptor
     *            The descriptor to parse
     * @param defaultProps
     *            Default props to use (will be overridden by props in address descriptor as applicable)
     * @return The parsed address
     * @throw IllegalArgumentException If address cannot be parsed
     */
    public static UtlAddressDescriptor parse(String descriptor, HashMap<String, Object> defaultProps)
        throws IllegalArgumentException {
        return new UtlAddressDescriptor(descriptor, defaultProps);
    }

    /**
     * Validates a descriptor
     * 
     * @param descriptor
     *            The descriptor to validate
     * @return true if the descriptor is valid
     * @throw IllegalArgumentException If address is invalid
     */
    public static boolean isValid(CharSequence descriptor) {
        // look for type marker
        int index = -1;
        // Finds the first "://" by hand because the input is a CharSequence with no indexOf. index
        // is the position of its ':'.
        for (int i = 0, matched = 0; i < descriptor.length(); i++) {
            if (descriptor.charAt(i) == "://".charAt(matched)) {
                matched++;
            } else {
                matched = 0;
            }
            if (matched == "://".length()) {
                index = i - "://".length() + 1;
                break;
            }
        }

        // type is required and config cannot be empty
        if (index <= 0 || index + "://".length() == descriptor.length()) {
            throw new IllegalArgumentException("Descriptor must of of format [type]://[config], but was '"
                + descriptor + "'");
        }

        // look for property markers
        int firstPropIndex = -1;
        // An '&' directly after the marker means an empty address. An '&' as the last character is
        // passed over and does not start the property section.
        for (int i = index + "://".length(); i < descriptor.length(); i++) {
            if (descriptor.charAt(i) == '&') {
                if (i == index + "://".length()) {
                    throw new IllegalArgumentException("Address portion in descriptor cannot be empty");
                } else if (i + 1 < descriptor.length()) {
                    firstPropIndex = i + 1;
                    break;
                }
            }
        }

        // A key/value state machine over the property section. Every key and value must be
        // non-empty, and each '=' and '&' must come in alternation.
        if (firstPropIndex >= 0 && firstPropIndex < descriptor.length()) {
            boolean inKey = true;
            int currentValueIndex = firstPropIndex;
            for (int k = firstPropIndex; k < descriptor.length(); k++) {
                int c = descriptor.charAt(k);
                if (inKey) {
                    if (c == '=') {
                        if (k == currentValueIndex) {
                            throw new IllegalArgumentException("Unexpected '=' at index " + k
                                + ", property specifiers must be of the form 'name=value'");
                        }
                        inKey = false;
                        currentValueIndex = k + 1;
                    } else if (c == '&') {
                        throw new IllegalArgumentException("Unexpected '&' at index " + k
                            + ", property specifiers must be of the form 'name=value'");
                    }
                } else {
                    if (c == '&') {
                        if (k == currentValueIndex) {
                            throw new IllegalArgumentException("Unexpected '&' at index " + k
                                + ", property specifiers must be of the form 'name=value'");
                        }
                        inKey = true;
                        currentValueIndex = k + 1;
                    } else if (c == '=') {
                        throw new IllegalArgumentException("Unexpected '=' at index " + k
                            + ", property specifiers must be of the form 'name=value'");
                    }
                }
            }
            // The last property also needs its '=' and a non-empty value; a trailing '&' is passed over.
            if (inKey ? currentValueIndex < descriptor.length() : currentValueIndex == descriptor.length()) {
                throw new IllegalArgumentException("Unexpected end of descriptor"
                    + ", property specifiers must be of the form 'name=value'");
            }
        }
        // This method never returns false: an invalid descriptor always ends in an exception.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof UtlAddressDescriptor)) {
            return false;
        }
        UtlAddressDescriptor other = (UtlAddressDescriptor) o;
        // Only type, address and props take part. config and the connector descriptor do not.
        return other.type.equals(this.type) && other.address.equals(this.address)
            && other.props.equals(this.props);
    }

    /**
     * @return A hash code built from the type, address and properties.
     */
    @Override
    public final int hashCode() {
        // props.hashCode, not props.toString: equal maps can list their entries in different orders.
        return (this.type + this.address).hashCode() * 31 + this.props.hashCode();
    }

    /**
     * Sets a connector descriptor.
     * 
     * @param connectorDescriptor
     *            The connector descriptor
     */
    public final void setConnectorDescriptor(UtlAddressDescriptor connectorDescriptor) {
        this.connectorDescriptor = connectorDescriptor;
    }

    /**
     * @return The connector descriptor for this address if any.
     */
    public final UtlAddressDescriptor getConnectorDescriptor() {
        return connectorDescriptor;
    }

    /**
     * Returns a short descriptor string without any properties.
     * 
     * @return A short string
     */
    public final String toShortString() {
        StringBuilder sb = new StringBuilder();
        appendShortStringTo(sb);
        return sb.toString();
    }

    /**
     * Appends the short string to the passed in appendable.
     * 
     * @param appendable
     *            The appendable to append to
     */
    public final void appendShortStringTo(Appendable appendable) {
        try {
            // Appendable.append declares IOException, so it is rethrown unchecked to keep this
            // method free of checked exceptions.
            appendable.append(type).append("://").append(address);
        } catch (IOException e) {
            throw new RuntimeException("Error appending descriptor: " + e.getMessage(), e);
        }
    }

    /**
     * Returns a full descriptor string with properties.
     * 
     * @param stringInPropsToSanitize
     *            An optional string in property names to sanitize
     * @return A full string
     */
    public final String toFullString(String stringInPropsToSanitize) {
        // The full string is the short string followed by "&name=value" for each property.
        StringBuilder sb = new StringBuilder(toShortString());
        appendFullStringTo(sb, stringInPropsToSanitize);
        return sb.toString();
    }

    /**
     * Returns a full descriptor string with properties.
     * 
     * @return A full string
     */
    public final String toFullString() {
        return toFullString(null);
    }

    /**
     * Returns a full descriptor string with properties with passwords sanitized.
     * 
     * @return A full string
     */
    public final String toPasswordSanitizedFullString() {
        return toFullString("password");
    }

    /**
     * Appends the full string to the passed in appendable with optional support for sanitizing property names containing
     * a certain string.
     * 
     * @param appendable
     *            The appendable to append to
     * @param stringInPropsToSanitize
     *            An optional string in property names to sanitize
     */
    public final void appendFullStringTo(Appendable appendable, String stringInPropsToSanitize) {
        if (props != null) {
            // HashMap order is unspecified, so properties can come out in a different order than
            // they were parsed.
            for (Iterator<String> iterator = props.keySet().iterator(); iterator.hasNext();) {
                String key = iterator.next();
                Object val = props.get(key);
                // Only String values are written. Non-String values, for example from default
                // props, are left out.
                if (val instanceof String) {
                    try {
                        // The match is a case-insensitive substring test, so "dbPassword" with
                        // "password" gives "&dbPassword=<sanitized>".
                        if (stringInPropsToSanitize != null
                            && key.toLowerCase().contains(stringInPropsToSanitize.toLowerCase())) {
                            appendable.append("&").append(key).append("=").append("<sanitized>");
                        } else {
                            appendable.append("&").append(key).append("=").append((String) val);
                        }
                    } catch (IOException e) {
                        throw new RuntimeException("Error appending descriptor: " + e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Appends the full string to the passed in appendable.
     * 
     * @param appendable
     *            The appendable to append to
     */
    public final void appendFullStringTo(Appendable appendable) {
        appendFullStringTo(appendable, null);
    }

    /**
     * Makes a copy of this address.
     * 
     * @return A copy of the address
     */
    public final UtlAddressDescriptor copy() {
        UtlAddressDescriptor copiedConnectorDescriptor = null;
        if (connectorDescriptor != null) {
            copiedConnectorDescriptor = connectorDescriptor.copy();
        }
        // The props map is new, but its value objects are shared with this descriptor.
        return new UtlAddressDescriptor(type, config, address, new HashMap<String, Object>(props),
            copiedConnectorDescriptor);
    }
}
