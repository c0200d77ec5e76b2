/*
 * Small helpers: running a command through PrivacyHook.exec and collecting its standard output,
 * and turning null into an empty string.
 */
package com.calridex.agent.android.util;

import com.sina.heimao.hook.PrivacyHook;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Util {

    /**
     * 执行命令，返回它的标准输出；命令无法执行时返回 ""
     */
    public static String execCmd(String cmd) {
        StringBuilder output = new StringBuilder();
        try {
            Process process = PrivacyHook.exec(Runtime.getRuntime(), cmd);
            // Output is read to its end before waitFor. Every line, including the last, gets a
            // trailing newline. Standard error is not read.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            }
            process.waitFor();
        } catch (Exception e) {
            // Any failure, including an interrupted wait, discards the output read so far and
            // returns "".
            return "";
        }
        return output.toString();
    }

    /**
     * null 换成 ""
     */
    public static String replaceNullorEmpty(String value) {
        // Only null is replaced. An empty string passes through unchanged.
        return value == null ? "" : value;
    }
}
