/*
 * Downloads a URL to a named file in the app download directory, in one of two ways. The first
 * copies the raw bytes through a shared OkHttp client; the second decodes an image through Glide
 * and saves it again as JPEG. Both run asynchronously and report through DownloadCallback with the
 * saved file and the source URL, and the callback may be null. The single-argument overloads take
 * the file name from the URL via URLUtils.
 */
package com.melvidor.gps365.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melvidor.gps365.api.NetWorkManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {
    public static final String TAG = "DownloadUtils";
    /**
     * Taken once from NetWorkManager when the class loads, so every download shares its
     * configuration.
     */
    private static OkHttpClient client = NetWorkManager.getInstance().getOkHttpClient();

    public interface DownloadCallback {
        void onSuccess(File file, String imageUrl);

        void onFailure(Exception e);
    }

    public static void downloadFile(String imageUrl, DownloadCallback callback) {
        downloadFile(imageUrl, URLUtils.getFileNameFromURL(imageUrl), callback);
    }

    public static void downloadFile(String fileUrl, String fileName, DownloadCallback callback) {
        com.blankj.utilcode.util.LogUtils.i(TAG, "downloadFile url " + fileUrl + "  fileName " + fileName);
        Request request = new Request.Builder()
                .url(fileUrl)
                .build();
        // The directory is created before the request is queued, so the write in onResponse has a
        // place to go.
        com.blankj.utilcode.util.FileUtils.createOrExistsDir(PathUtils.getDownloadDir());
        // enqueue returns at once, and both OkHttp callbacks run on a worker thread rather than
        // the main thread, so UI work in DownloadCallback must be posted back.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // An error status such as 404 closes the response and is reported as an
                    // IOException naming it.
                    response.close();
                    if (callback != null) {
                        callback.onFailure(new IOException("Unexpected code " + response));
                    }
                } else {
                    InputStream inputStream = response.body().byteStream();
                    File file = new File(PathUtils.getDownloadDir(), fileName);
                    // The body stream is copied straight into the file; a write failure is
                    // reported with the target path.
                    if (!FileIOUtils.writeFileFromIS(file, inputStream)) {
                        if (callback != null)
                            callback.onFailure(new IOException("Failed to write " + file));
                    } else if (callback != null)
                        callback.onSuccess(file, fileUrl);
                }
            }
        });
    }

    public static void downloadImage(String imageUrl, DownloadCallback callback) {
        downloadImage(imageUrl, URLUtils.getFileNameFromURL(imageUrl), callback);
    }

    public static void downloadImage(String imageUrl, String fileName, DownloadCallback callback) {
        try {
            String downloadPath = PathUtils.getDownloadDir();
            com.blankj.utilcode.util.FileUtils.createOrExistsDir(PathUtils.getDownloadDir());
            RequestManager requestManager = Glide.with(Utils.getApp());
            RequestOptions options = new RequestOptions();
            // DiskCacheStrategy.ALL lets Glide keep both the original data and the decoded image
            // in its disk cache.
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            RequestBuilder<Drawable> drawableRequestBuilder = requestManager.load(imageUrl);
            drawableRequestBuilder.addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The drawable is encoded again as JPEG under fileName whatever that name's
                    // extension, and onSuccess fires after the save call.
                    Bitmap bitmap = DrawableUtil.getBitmapFormDrawable(Utils.getApp(), resource);
                    File pictureFile = new File(downloadPath, fileName);
                    ImageUtils.save(bitmap, pictureFile, Bitmap.CompressFormat.JPEG);
                    if (callback != null) {
                        callback.onSuccess(pictureFile, imageUrl);
                    }
                    // Returning false lets Glide continue its normal handling of the result.
                    return false;
                }
            });
            // submit starts the load without a view, so the listener is the only place the result
            // arrives; exceptions thrown during setup are only printed.
            drawableRequestBuilder.apply(options).submit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
