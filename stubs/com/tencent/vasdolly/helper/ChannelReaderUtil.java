// Stand-in for VasDolly's ChannelReaderUtil (not served here): reads the channel name written into
// the installed package file, here the comment of the APK's zip end record; null when there is none.
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class ChannelReaderUtil {
    private static final int END_RECORD_SIZE = 22;
    private static final int END_RECORD_SIGNATURE = 0x06054b50;

    public static String getChannel(Context context) {
        if (context == null || context.getApplicationInfo() == null || context.getApplicationInfo().sourceDir == null) {
            return null;
        }
        File apk = new File(context.getApplicationInfo().sourceDir);
        if (!apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // The end record is the last record; its comment (at most 65535 bytes) follows it.
            for (long pos = length - END_RECORD_SIZE; pos >= Math.max(0, length - END_RECORD_SIZE - 0xFFFF); pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) != END_RECORD_SIGNATURE) {
                    continue;
                }
                file.seek(pos + END_RECORD_SIZE - 2);
                int commentLength = Short.reverseBytes(file.readShort()) & 0xFFFF;
                if (commentLength == 0 || pos + END_RECORD_SIZE + commentLength != length) {
                    return null;
                }
                byte[] comment = new byte[commentLength];
                file.readFully(comment);
                String channel = new String(comment, StandardCharsets.UTF_8).trim();
                return channel.isEmpty() ? null : channel;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
