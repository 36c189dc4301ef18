/*
 * Downloads one file over HTTP on a background thread into update.apk in the app's external files
 * directory, reporting percent progress to the main thread. On success it hands the file to the
 * package installer through a FileProvider content URI. The returned File is also the success
 * flag: doInBackground returns null for any response other than 200 or for any exception, and
 * onPostExecute then shows a toast instead of starting the installer. XupdateDialog.proBar must
 * exist before progress arrives, because onProgressUpdate writes to it directly.
 */
package com.dorsatix.store.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载安装包，进度显示在 XupdateDialog.proBar 上，下载完成后打开安装界面
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {

    private final Context context;

    public DownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... urls) {
        // Fixed name, so each download overwrites the previous one.
        File file = new File(context.getExternalFilesDir(null), "update.apk");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The file has not been opened yet, so an earlier download stays untouched.
                return null;
            }
            // This is -1 when the server sends no length; then no progress is published and the
            // bar stays where it was.
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // Multiplies before dividing, in long arithmetic. For example, 8192 of
                        // 100000 bytes gives 819200 / 100000 = 8 percent, and the last chunk gives
                        // exactly 100.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        XupdateDialog.proBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // 通过 FileProvider 把安装包交给系统安装程序
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; the new-task flag is needed
        // because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

