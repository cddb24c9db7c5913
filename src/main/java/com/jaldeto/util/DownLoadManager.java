/*
 * Streams a file over HTTP into a download folder under the app's files directory, reports
 * progress to a ProgressDialog, and returns the saved file. The call blocks until the whole body
 * has been read.
 */
package com.jaldeto.util;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import idiom.Application;

public class DownLoadManager {

    /**
     * 下载新版本安装包到 files/download/
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // Progress is counted in bytes against the length the server reports.
            pd.setMax(conn.getContentLength());
            File dir = new File(Application.getInstance().getFilesDir(), "download");
            dir.mkdirs();
            // The file is named after the last URL path segment, e.g. /pkg/app.apk saves as
            // app.apk, and an existing file of that name is overwritten.
            File file = new File(dir, url.getPath().substring(url.getPath().lastIndexOf('/') + 1));
            try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                int total = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                }
            }
            return file;
        } finally {
            // disconnect runs on success and on every failure, a non-200 response included.
            conn.disconnect();
        }
    }
}
