package com.prilavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

public class UtlAddressDescriptorTest {
    @Test
    public void testParseWithDefaultProps() {
        HashMap<String, Object> defaults = new HashMap<String, Object>();
        defaults.put("timeout", "10");
        defaults.put("user", "guest");
        // Parsed props win over defaults, so user is ann, not guest; timeout comes from the
        // defaults, and the defaults map itself keeps guest.
        UtlAddressDescriptor descriptor = UtlAddressDescriptor.parse("tcp://host:80&user=ann", defaults);

        assertEquals("tcp", descriptor.type);
        assertEquals("host:80", descriptor.address);
        assertEquals("ann", descriptor.props.get("user"));
        assertEquals("10", descriptor.props.get("timeout"));
        assertEquals("guest", defaults.get("user"));
    }

    @Test
    public void testUnparsableDescriptorsRefused() {
        // Refused in turn: no "://" at all, an empty config, a config holding only "&", and a prop
        // with no "=".
        String[] invalid = { "host:80", "tcp://", "tcp://&", "tcp://host&user" };
        for (String descriptor : invalid) {
            try {
                UtlAddressDescriptor.parse(descriptor, null);
                fail("parsed '" + descriptor + "'");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void testIsValidRefusals() {
        assertTrue(UtlAddressDescriptor.isValid("tcp://host:80&user=ann&password=x"));
        // isValid throws IllegalArgumentException for these rather than returning false: an empty
        // type, config, address, name or value, and a prop with no "=".
        String[] invalid = { "://host", "tcp://", "tcp://&user=ann", "tcp://host&=ann", "tcp://host&user=&password=x",
            "tcp://host&user", "tcp://host&user=" };
        for (String descriptor : invalid) {
            try {
                UtlAddressDescriptor.isValid(descriptor);
                fail("accepted '" + descriptor + "'");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void testStringsAndCopy() {
        UtlAddressDescriptor descriptor = UtlAddressDescriptor.parse("tcp://host:80&dbPassword=secret", null);
        assertEquals("tcp://host:80", descriptor.toShortString());
        assertEquals("tcp://host:80&dbPassword=secret", descriptor.toFullString());
        assertEquals("tcp://host:80&dbPassword=<sanitized>", descriptor.toPasswordSanitizedFullString());

        // The copy is equal to the original but holds its own props map.
        UtlAddressDescriptor copy = descriptor.copy();
        assertEquals(descriptor, copy);
        assertNotSame(descriptor.props, copy.props);
        // Comparing with a String gives false rather than an exception.
        assertFalse(descriptor.equals("tcp://host:80"));

        HashMap<String, Object> defaults = new HashMap<String, Object>();
        defaults.put("b", "2");
        defaults.put("c", "3");
        HashSet<UtlAddressDescriptor> set = new HashSet<UtlAddressDescriptor>();
        set.add(UtlAddressDescriptor.parse("tcp://host&b=2&c=3&d=4", null));
        // Here the defaults b=2 and c=3 plus d=4 make the same props as the explicit string, so
        // the two descriptors must match in both hashCode and equals for contains to find it.
        assertTrue(set.contains(UtlAddressDescriptor.parse("tcp://host&d=4", defaults)));
    }
}
