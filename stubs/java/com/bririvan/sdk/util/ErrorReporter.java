// Stand-in for the outside part of the bririvan ad SDK: keeps crash reports in a file in the
// app's own files folder (it sends them nowhere).
package com.bririvan.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class ErrorReporter {
    private static final String CRASH_FILE = "bririvan_crash.log";

    public static String getCrashPath(Context context) {
        return new File(context.getFilesDir(), CRASH_FILE).getAbsolutePath();
    }

    /** Appends the report to the file at path; a report that cannot be written is dropped. */
    public static void write(String path, String report) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path, true), Charset.forName("UTF-8"));
            writer.write(report);
            writer.write("\n");
        } catch (IOException e) {
            Logger.error("crash report not written: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
