/*
 * With Slog switched on and initialised, an info entry must end up in the file "autoTestLog" under
 * LogUtil's log directory after archiveLog; the file is polled up to 50 times at 100 ms because
 * writing finishes later. The switch is turned off again at the end.
 */
package com.sina.snlogman.slog;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SlogTest {

    @Test
    public void switchedOnSlogAppendsTheLineToItsFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reports 100000 blocks total, free and available for the log directory, so it shows free
        // space under Robolectric.
        ShadowStatFs.registerStats(LogUtil.getLogDirectory(), 100000, 100000, 100000);
        // The switch is set before init and before the log call.
        Slog.setSwitchOn(true, false);
        Slog.init(RuntimeEnvironment.getApplication());
        Slog.i(LogType.BIZ_SIMA, "tag", "event payload");
        Slog.archiveLog();

        File file = new File(LogUtil.getLogDirectory(), "autoTestLog");
        String text = "";
        for (int i = 0; i < 50 && !text.contains("event payload"); i++) {
            Thread.sleep(100);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.contains("event payload"));
        Slog.setSwitchOn(false, false);
    }
}
