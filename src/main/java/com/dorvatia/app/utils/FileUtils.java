/*
 * Builds an HTML asset path by appending the file name to the app_html_path string resource.
 */
package com.dorvatia.app.utils;

import android.content.Context;

import com.dorvatia.app.R;

public class FileUtils {
    public static String getHtmlAssetsFilePath(Context context, String filename) {
        return context.getString(R.string.app_html_path).concat(filename);
    }
}
