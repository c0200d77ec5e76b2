/*
 * Reuses the base-library factory unchanged, passing the name prefix through.
 */
package com.sina.snlogman.slog;

/**
 * 日志线程工厂，线程名为前缀加序号（与 snbaselib 的同名类相同）
 */
public class SlogThreadFactory extends com.sina.snbaselib.slog.SlogThreadFactory {

    public SlogThreadFactory(String namePrefix) {
        super(namePrefix);
    }
}
