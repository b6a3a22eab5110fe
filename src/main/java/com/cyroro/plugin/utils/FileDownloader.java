/*
 * Streams the body of a URL into a given file over HttpURLConnection, reading in 1 MB chunks. The
 * method is static and holds no state. Failures are logged and then rethrown unchanged, so the
 * caller decides how to report them.
 */
package com.cyroro.plugin.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
    private static final String TAG = "FileDownloader";

    private static final int MEGABYTE = 1024 * 1024;
    public static void downloadFile(String fileUrl, File file) throws IOException {
        try {

            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // If the server answers with an error status, getInputStream throws, and that
            // exception lands in the catch blocks below.
            urlConnection.connect();

            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // The loop ends when read returns -1 at end of stream; only the bytes actually
                // read are written each pass.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadFile() error" + e.getMessage());
            Log.e(TAG, "downloadFile() error" + e.getStackTrace());
            throw e;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadFile() error" + e.getMessage());
            Log.e(TAG, "downloadFile() error" + e.getStackTrace());
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "downloadFile() error" + e.getMessage());
            Log.e(TAG, "downloadFile() error" + e.getStackTrace());
            throw e;
        }
    }
}
