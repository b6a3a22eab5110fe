/*
 * Downloads a file from a URL into the app's external Downloads directory, then opens it in a
 * viewer. download first checks write-storage permission; without it, it asks Cordova and resumes
 * in onRequestPermissionResult. The nested AsyncTask copies the bytes on a background thread. Back
 * on the main thread, it stores the file through setFile and opens it, or reports an empty-file
 * error.
 */
package com.cyroro.plugin.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

class DownloadableFile extends PrivateFile {

    private final String url;

    public DownloadableFile (String url, String type) {
        super(type);
        this.url = url;
    }

    public void download () {
        if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDownload();
            return;
        }

        // The answer comes back through onRequestPermissionResult tagged with
        // DOWNLOAD_REQUEST_CODE, which then starts the download or reports denial.
        cordova.requestPermission(this, DOWNLOAD_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void startDownload () {
        String fileName = getFileName();
        new DownloadableFile.DownloadFileTask(this, this.context).execute(this.url, fileName);
    }

    private String getFileName () {
        String[] urlParts = this.url.split("/");
        return urlParts[urlParts.length - 1];
    }

    @Override
    public void onRequestPermissionResult (int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes belong to other requests and are ignored here.
        if (requestCode != DOWNLOAD_REQUEST_CODE) return;

        // An empty grantResults, which a cancelled request produces, is treated the same as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownload();
            return;
        }

        sendPluginError(ErrorCode.UTILS_DOWNLOAD_FILE_NO_PERMISSION.toString());
    }

    private static class DownloadFileTask extends AsyncTask<String, Void, File> {

        private static final int KILOBYTE = 1024;

        /**
         * Weak references so the queued task does not keep the file object or the Context
         * reachable while it runs.
         */
        private final WeakReference<DownloadableFile> dfReference;

        private final WeakReference<Context> contextReference;

        DownloadFileTask (DownloadableFile downloadableFile, Context context) {
            this.dfReference = new WeakReference<>(downloadableFile);
            this.contextReference = new WeakReference<>(context);
        }

        /**
         * Copies in 1 KB chunks until read returns -1; on an IOException it reports the error and
         * returns, leaving the file empty or partly written for onPostExecute to judge.
         */
        public void populateFileData (String fileUrl, File file) {
            try (InputStream is = new URL(fileUrl).openStream();
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] byteArray = new byte[KILOBYTE];
                int byteRead;

                while ((byteRead = is.read(byteArray)) != -1) {
                    fos.write(byteArray, 0, byteRead);
                }
            } catch (IOException e) {
                this.dfReference.get().sendPluginError(ErrorCode.UTILS_DOWNLOAD_FILE_CREATE.toString());
            }
        }

        @Override
        protected File doInBackground (String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            Context context = this.contextReference.get();

            File path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(path, fileName);

            populateFileData(fileUrl, file);

            return file;
        }

        @Override
        protected void onPostExecute (File file) {
            DownloadableFile downloadableFile = this.dfReference.get();

            // Length 0 covers both an empty response and a file that was never created, since a
            // missing file reports length 0.
            if (file.length() > 0) {
                downloadableFile.setFile(file);
                downloadableFile.open();
            } else {
                downloadableFile.sendPluginError(ErrorCode.UTILS_DOWNLOAD_FILE_EMPTY.toString());
            }
        }
    }
}
