/*
 * Unchecked exception that carries only a message.
 */
package com.sina.snbaselib.threadpool.exception;

public class SNServiceException extends RuntimeException {

    public SNServiceException(String message) {
        super(message);
    }
}
