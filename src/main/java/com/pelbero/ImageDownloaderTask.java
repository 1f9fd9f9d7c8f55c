/*
 * Works in one of two modes, chosen by the constructor. Given an ImageView, it reuses a cached
 * file when one exists and then shows the result in that view, hiding the view when the result is
 * null. Given isJustDownload true, it downloads every time, overwrites the cached file and touches
 * no view. Both modes share one static cache directory, and the file-name scheme lets other code
 * find a downloaded image without this class.
 */
package com.pelbero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Downloads an image URL into the app cache directory, in a file named by the URL's hashCode.
 * Yields the file's Uri, or null when the URL or the download fails or the data is no image.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Uri> {
    ImageView imageView;
    /**
     * Static, so all instances share it; each constructor resets it from the context and creates
     * the directory if it is missing.
     */
    private static File cacheDir;
    Boolean isJustDownload=false;


    public ImageDownloaderTask(ImageView imageView, Context context) {
        this.imageView = imageView;
        ImageDownloaderTask.cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
    /**
     * Leaves imageView null, which is why onPostExecute skips the view when isJustDownload is
     * true.
     */
    public ImageDownloaderTask(Boolean isJustDownload, Context context) {
        this.isJustDownload = isJustDownload;
        ImageDownloaderTask.cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }


    @Override
    protected Uri doInBackground(String... params) {
        // Only the first URL passed to execute is used.
        return downloadBitmap(params[0]);
    }

    Uri downloadBitmap(String src) {
        // hashCode may be negative, so the file name can begin with a minus sign.
        String filename = String.valueOf(src.hashCode());
        File file = new File(cacheDir, filename);
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        FilterInputStream bufferedStream = null;
        // The Uri is built before any download, so an existing file is returned at once without
        // network access.
        Uri retUri = Uri.fromFile(file);
        ByteArrayBuffer buffer = new ByteArrayBuffer(50);
        Bitmap bitmap = null;

        if (!file.exists() || isJustDownload) {
            try {
                // Only spaces are percent-encoded; all other characters go into the URL unchanged.
                String encodedSrc = src.replace(" ", "%20");
                URL myFileUrl = new URL(encodedSrc);
                conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                bufferedStream = new FlushedInputStream(is);
                int current;
                // Reads one byte at a time into a buffer that starts at 50 bytes and grows as
                // needed.
                while ((current = bufferedStream.read()) != -1) {
                    buffer.append((byte) current);
                }
                byte[] imageData = buffer.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                // Data that is no image, such as an error page, decodes to null.
                if (bitmap == null)
                    return null;
                os = new FileOutputStream(file);
                // The image is re-encoded as JPEG at quality 100, so the cached file is JPEG
                // whatever format the server sent.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os))
                    throw new IOException("image not written");
            } catch (MalformedURLException e) {
                return null;
            } catch (IOException e) {
                // A partly written file would pass for a cached image later.
                if (os != null) file.delete();
                return null;
            } finally {
                try {
                    if (os != null) os.close();
                    if (is != null) is.close();
                    if (bufferedStream != null) bufferedStream.close();
                } catch (IOException e) {
                }
                if (conn != null) conn.disconnect();
                buffer.clear();
                if (bitmap != null) bitmap.recycle();
            }
        }
        return retUri;
    }

    @Override
    protected void onPostExecute(Uri result) {
        super.onPostExecute(result);
        // Download-only tasks have no view to update; in view mode a null result hides the view.
        if(!isJustDownload){
        if (result == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageURI(result);
            imageView.setVisibility(View.VISIBLE);
        }
        }
    }
}
