/*
 * Fetches one URL on a worker thread, decodes it to a Bitmap and sets that on the ImageView given
 * at construction, back on the main thread.
 */
package com.cyrino.de;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Downloads and decodes a picture off the main thread and sets it on the given ImageView. */
public class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public DownloadBitmapTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is used; further arguments are ignored, and an empty call throws.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("DownloadBitmapTask", "download failed: " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread; a null from an undecodable body or a failed download reaches
        // the view unchecked.
        imageView.setImageBitmap(bitmap);
    }
}
