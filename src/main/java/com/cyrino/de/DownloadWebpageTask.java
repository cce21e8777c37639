/*
 * Fetches one URL's whole body on a worker thread, decodes it as UTF-8 text and passes it to the
 * callback on the main thread.
 */
package com.cyrino.de;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the first URL's body as text off the main thread and hands it to the DownloadInterface on
 * the main thread. A failed download hands on nothing, so the screen keeps what it showed.
 */
public class DownloadWebpageTask extends AsyncTask<String, Void, String> {

    private final MainActivity.DownloadInterface callback;

    public DownloadWebpageTask(MainActivity.DownloadInterface callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only urls[0] is read, and the whole body is held in memory at once.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An HTTP error status such as 404 makes openStream throw as well, so an id the server
            // does not know ends here.
            Log.w("DownloadWebpageTask", "download failed: " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            callback.onPostExecute(result);
        }
    }
}
