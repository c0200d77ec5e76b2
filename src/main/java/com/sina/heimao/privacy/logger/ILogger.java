/*
 * Receives each LogInfo built for an intercepted privacy call.
 */
package com.sina.heimao.privacy.logger;

public interface ILogger {
    void log(LogInfo logInfo);
}
