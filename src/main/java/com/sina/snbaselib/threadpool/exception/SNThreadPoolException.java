/*
 * Unchecked exception built either from a message or by wrapping another throwable as its cause.
 */
package com.sina.snbaselib.threadpool.exception;

public class SNThreadPoolException extends RuntimeException {

    public SNThreadPoolException(String message) {
        super(message);
    }

    public SNThreadPoolException(Throwable cause) {
        super(cause);
    }
}
