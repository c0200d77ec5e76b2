/*
 * Maps a network exception to an error code from 900 to 905, or to -1 when it is not an
 * IOException.
 */
package com.calridex.agent.android.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * 网络异常对应的错误码
 */
public class ExceptionHelper {
    public static final int UNKNOWN = -1;
    public static final int UNKNOWN_HOST = 900;
    public static final int TIMEOUT = 901;
    public static final int CONNECT_FAILED = 902;
    public static final int SSL_FAILED = 903;
    public static final int BAD_URL = 904;
    public static final int IO_FAILED = 905;

    /**
     * The checks run from most to least specific. Every exception type tested above IOException is
     * a subclass of it, so moving the IOException check up would give 905 for all of them. A null
     * exception matches nothing and gives -1.
     */
    public static int exceptionToErrorCode(Exception e) {
        if (e instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        } else if (e instanceof SocketTimeoutException) {
            return TIMEOUT;
        } else if (e instanceof ConnectException) {
            return CONNECT_FAILED;
        } else if (e instanceof SSLException) {
            return SSL_FAILED;
        } else if (e instanceof MalformedURLException) {
            return BAD_URL;
        } else if (e instanceof IOException) {
            return IO_FAILED;
        }
        return UNKNOWN;
    }
}
