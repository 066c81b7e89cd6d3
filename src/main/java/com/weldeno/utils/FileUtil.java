/*
 * Reads and writes a single-line id in a private app file. readDeviceFile returns the trimmed
 * first line or null, and saveDeviceFilePath overwrites the whole file with the given text. Both
 * log I/O errors instead of throwing them, and both close their stream through the shared helper.
 */
package com.weldeno.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the device id in a file under the app's files directory.
 */
public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();
    private static final String DEVICE_FILE = "rallero_device";

    /**
     * The saved device id, or null when there is none.
     */
    public static String readDeviceFile(Context context) {
        File file = new File(context.getFilesDir(), DEVICE_FILE);
        // A missing file, or a directory with that name, means there is no id yet.
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String id = reader.readLine();
            // Blank or whitespace-only content counts as no id, so callers get null rather than
            // "".
            return id == null || id.trim().isEmpty() ? null : id.trim();
        } catch (IOException e) {
            LogUtil.errorLog(TAG, "readDeviceFile:" + e.getMessage());
            return null;
        } finally {
            close(reader);
        }
    }

    public static void saveDeviceFilePath(Context context, String deviceId) {
        FileOutputStream out = null;
        try {
            // FileOutputStream without append replaces earlier content, so only the latest id is
            // kept.
            out = new FileOutputStream(new File(context.getFilesDir(), DEVICE_FILE));
            out.write(deviceId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.errorLog(TAG, "saveDeviceFilePath:" + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * Null is ignored and close errors are dropped, so cleanup never hides the caller's result.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
