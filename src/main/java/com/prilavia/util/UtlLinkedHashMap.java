package com.prilavia.util;

import java.util.LinkedHashMap;

/**
 * A LinkedHashMap: iteration follows insertion order.
 */
public final class UtlLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    /**
     * LinkedHashMap is Serializable, so the version is fixed here.
     */
    private static final long serialVersionUID = 1L;
}
