/*
 * Null-tolerant map helpers: an emptiness test that counts null as empty, and an in-place filter
 * that drops entries whose value is null or rejected by an IValueChecker.
 */
package com.garlavio.gklibrary.util;

import com.garlavio.gklibrary.base.checker.IValueChecker;

import java.util.Iterator;
import java.util.Map;

public class MapUtil {

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 原地去掉值为 null 或检查不通过的项
     */
    public static <K, V> void removeNullValueElement(Map<K, V> map, IValueChecker<V> checker) {
        if (map == null) {
            return;
        }
        // Removing through the entry-set iterator is what allows deletion during the loop;
        // map.remove here would throw ConcurrentModificationException.
        for (Iterator<Map.Entry<K, V>> it = map.entrySet().iterator(); it.hasNext(); ) {
            V value = it.next().getValue();
            // A null checker keeps every non-null value.
            if (value == null || (checker != null && !checker.isValid(value))) {
                it.remove();
            }
        }
    }
}
