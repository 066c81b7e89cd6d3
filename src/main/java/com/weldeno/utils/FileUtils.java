/*
 * Appends one timestamped line to a per-day log file in a muu subfolder of the app's external
 * cache directory, creating the folder on demand. The file is named from TimeUtils.getDateString
 * plus _log.log. Each line holds the date-time string, five spaces, the content and a newline.
 * Write errors are logged, not thrown.
 */
package com.weldeno.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    public static void saveLogToDevice(Context context, String saveContent) {
        String path = context.getExternalCacheDir() + "/muu/";
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        String saveName = path + TimeUtils.getDateString() + "_log.log";
        File saveFile = new File(saveName);

        FileOutputStream fileOutputStream = null;
        try {
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            // Append mode keeps earlier lines from the same day; the bytes use the platform's
            // default charset.
            fileOutputStream = new FileOutputStream(saveFile, true);
            String str = TimeUtils.getDateTimeString() + "     " + saveContent + "\n";
            fileOutputStream.write(str.getBytes());
            fileOutputStream.flush();
        } catch (IOException e) {
            LogUtil.errorLog(TAG, "writeFile error:" + e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


}
