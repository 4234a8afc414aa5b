/*
 * Keeps the whole response in memory before anything reaches the listener. Null is the failure
 * signal that doInBackground passes to onPostExecute.
 */
package com.weldanix.clientlib.network.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one URL whole off the main thread, then hands the bytes to the listener on the main
 * thread. A failed download shows a toast and does not reach the listener.
 */
public class DownloadTask extends AsyncTask<String, Void, byte[]> {

    private Context context;
    private DownloadListener listener;

    public DownloadTask(Context context) {
        this.context = context;
    }

    /**
     * Read only in onPostExecute, so it must be set before the download ends; with no listener,
     * the bytes are dropped without notice.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected byte[] doInBackground(String... urls) {
        // Only the first URL passed to execute is read. Try-with-resources closes the stream on
        // both the success path and the IOException path.
        try (InputStream in = new URL(urls[0]).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        if (bytes == null) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
        } else if (listener != null) {
            listener.onDownloaded(bytes);
        }
    }

    public interface DownloadListener {
        void onDownloaded(byte[] bytes);
    }
}
