/*
 * Creates the check log file and appends records to it. Network and WebView records both go
 * through one private append, which opens the file, writes the line and a newline, and closes it
 * again on every call.
 */
package com.calridex.agent.android.harvest.checklog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 校验日志文件：每条记录一行，追加写入
 */
public class FileUtils {

    public static void makeFilePath(String dir, String name) {
        File file = new File(dir, name);
        try {
            // mkdirs runs first so createNewFile does not fail on a missing directory.
            // createNewFile leaves an existing file untouched.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeNetData(String path, String line) {
        append(path, line);
    }

    public static void writeWebViewData(String path, String line) {
        append(path, line);
    }

    private static void append(String path, String line) {
        // The true flag opens the file for appending. I/O failures are printed and dropped, so a
        // lost record never reaches the caller.
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
