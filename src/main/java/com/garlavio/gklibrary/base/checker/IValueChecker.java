/*
 * Predicate that decides whether a value may be kept; true keeps it.
 */
package com.garlavio.gklibrary.base.checker;

/**
 * 缓存前检查一条结果是否可用
 */
public interface IValueChecker<V> {
    boolean isValid(V value);
}
