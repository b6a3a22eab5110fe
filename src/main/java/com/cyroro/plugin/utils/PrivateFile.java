/*
 * Base for classes that produce a local file and open it in another app. At construction it takes
 * the Context and Cordova interface from Utils and keeps the type, which serves as the file
 * extension. setFile must store the file before open runs. open builds a content URI through
 * FileProvider and launches a view intent whose MIME type comes from the type. The two request
 * codes keep the download and decode permission requests apart.
 */
package com.cyroro.plugin.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.cordova.CordovaInterface;

class PrivateFile extends Utils {
    Context context;
    CordovaInterface cordova;
    String type;

    private File file;

    /**
     * Distinct codes let each subclass's onRequestPermissionResult ignore results meant for the
     * other.
     */
    final int DOWNLOAD_REQUEST_CODE = 4183;
    final int DECODE_REQUEST_CODE = 4184;


    public PrivateFile (String type) {
        this.type = type;
        this.context = getContext();
        this.cordova = getCordovaInterface();
    }

    private String getMimeType() {
        String mimeType;
        String extension = type.toLowerCase();

        switch(extension) {
            case "pdf":
                mimeType = "application/pdf";
                break;
            case "doc":
                mimeType = "application/msword";
                break;
            case "docx":
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case "xls":
                mimeType = "application/vnd.ms-excel";
                break;
            case "jpg":
                mimeType = "image/jpeg";
                break;
            default:
                mimeType = "application/*";
                break;
        }

        return mimeType;
    }

    void open () {
        // The authority is the package name plus ".provider" and must match a declared provider;
        // FileProvider throws IllegalArgumentException if the file lies outside that provider's
        // configured paths.
        String authority = context.getPackageName() + ".provider";
        Uri fileUri = FileProvider.getUriForFile(context, authority, file);

        Intent openFile = new Intent(Intent.ACTION_VIEW);
        openFile.setDataAndType(fileUri, getMimeType());

        openFile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The grant flags let the receiving app read and write through the content URI without its
        // own storage permission.
        openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openFile.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            mActivity.startActivity(openFile);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the intent for this URI and MIME type.
            sendPluginError(ErrorCode.UTILS_DOWNLOAD_FILE_NO_APP_FOUND.toString());
        }
    }

    void setFile (File file) {
        this.file = file;
    }

    File getFilePath () {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * The name has second precision, "downloaded_file_" followed by 14 digits in yyyyMMddHHmmss
     * form, so two calls within the same second give the same name.
     */
    String generateFileName () {
        Calendar timestamp = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return "downloaded_file_" + date.format(timestamp.getTime());
    }
}
