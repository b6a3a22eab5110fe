/*
 * Writes Base64-encoded content to a file in the app's Downloads directory and opens it. The name
 * is either the caller's or a timestamped one from generateFileName, and the type string becomes
 * the extension. As in DownloadableFile, a missing write-storage permission is requested first,
 * and decoding resumes in onRequestPermissionResult.
 */
package com.cyroro.plugin.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class EncodedFile extends PrivateFile {

    String fileName;
    String base64String;

    public EncodedFile (String base64String, String type) {
        super(type);
        this.base64String = base64String;
        this.fileName = generateFileName();
    }

    public EncodedFile (String base64String, String fileName, String type) {
        super(type);
        this.base64String = base64String;
        this.fileName = fileName;
    }

    public void decode () {
        if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDecode();
            return;
        }

        cordova.requestPermission(this, DECODE_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void startDecode () {
        try {
            File path = getFilePath();
            path.mkdirs();

            // Name and extension are joined with a dot, e.g. "report" and "pdf" give "report.pdf".
            File file = new File(path, this.fileName + "." + this.type);

            // The separator is appended so a sibling folder whose name merely starts with the same
            // text does not pass; a name such as "../x" resolves outside the directory and is
            // rejected.
            String basePath = path.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("File is outside of the download directory");
            }

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // Malformed Base64 makes decode throw IllegalArgumentException, which the catch
                // below turns into the decode error.
                outputStream.write(Base64.decode(this.base64String, Base64.NO_WRAP));
                outputStream.flush();
            }

            setFile(file);
            open();
        } catch (Exception e) {
            sendPluginError(ErrorCode.UTILS_DOWNLOAD_BLOB_DECODE.toString());
        }
    }

    @Override
    public void onRequestPermissionResult (int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != DECODE_REQUEST_CODE) return;

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDecode();
            return;
        }

        sendPluginError(ErrorCode.UTILS_DOWNLOAD_FILE_NO_PERMISSION.toString());
    }
}
