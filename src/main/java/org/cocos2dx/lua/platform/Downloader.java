/*
 * Downloads a file with a progress dialog and hands it to the package installer.
 * showDownloadDialog creates the dialog and starts a worker thread. download streams the response
 * into the app's external files directory and updates the dialog's percentage. finish returns to
 * the UI thread, dismisses the dialog, and then shows a failure toast or starts the installer. Any
 * IOException, including a non-200 status, ends as a null file and so as the toast.
 */
package org.cocos2dx.lua.platform;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lua.AppActivity;

/**
 * Downloads a package with a progress dialog, then hands it to the package installer.
 */
public class Downloader {
    private final AppActivity activity;
    private final String url;
    private ProgressDialog dialog;

    public Downloader(AppActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @SuppressWarnings("deprecation")
    public void showDownloadDialog() {
        dialog = new ProgressDialog(activity);
        dialog.setTitle("下载");
        dialog.setMessage(url);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // Not cancelable, so the dialog stays up until finish dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = download();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // finish also runs after an IOException, with null, so the dialog is dismissed in
                // that case as well.
                finish(file);
            }
        }).start();
    }

    /** Saves the url under its last path segment in the app's external files. */
    private File download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            int length = connection.getContentLength();
            // The name is the URL's last path segment, so ".../files/game.apk" is saved as
            // game.apk, overwriting any earlier file of that name.
            File file = new File(activity.getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        // done is a long, so done * 100 cannot overflow an int; 50000 of 100000
                        // bytes gives 50. When the server sends no length, getContentLength
                        // returns -1 and the bar stays at 0.
                        dialog.setProgress((int) (done * 100 / length));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    private void finish(final File file) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (file == null) {
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // The authority has to match a FileProvider declared for this package, and the
                // read grant below lets the installer open the content URI.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(install);
            }
        });
    }
}
