package com.melvidor.gps365.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络图片：静态方法下载设备图标等；作为 ImageView 时 setImageURL 显示网络图片。
 * 下载走 okhttputils，User-Agent 为 Config.AGENT，回调在主线程，失败时回调 null。
 */
public class ImageUtil extends ImageView {

    public interface ImageCallback {
        void onCallbackOfImage(Bitmap bm);
    }

    public ImageUtil(Context context) {
        super(context);
    }

    public ImageUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(String url) {
        getWebPicture(getContext(), url, "", 0, bm -> {
            if (bm != null) {
                setImageBitmap(bm);
            }
        });
    }

    /** 下载设备图标并存为 chat 目录下的 imei.ads（自定义地图图标）。 */
    public static void getWebPicture(Context context, String url, String imei, int type) {
        final String path = IOUtils.DataLoc(context, "chat") + "/" + imei + ".ads";
        getWebPicture(context, url, imei, type, bm -> {
            if (bm != null) {
                saveBitmap(bm, path);
            }
        });
    }

    public static void getWebPicture(Context context, String url, String name, int type, final ImageCallback callback) {
        OkHttpUtils.get().url(url).addHeader("User-Agent", Config.AGENT).build()
                .connTimeOut(Config.TIMEOUT).readTimeOut(Config.RTIMEOUT)
                .execute(new Callback<Bitmap>() {
                    @Override
                    public Bitmap parseNetworkResponse(Response response, int id) {
                        return BitmapFactory.decodeStream(response.body().byteStream());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onCallbackOfImage(null);
                    }

                    @Override
                    public void onResponse(Bitmap bm, int id) {
                        callback.onCallbackOfImage(bm);
                    }
                });
    }

    /** 在调用线程同步下载，成功时也存为 imei.ads；失败返回 null。 */
    public static Bitmap getWebPictureMainThread(Context context, String url, String imei, int type) {
        Request request = new Request.Builder().url(url).addHeader("User-Agent", Config.AGENT).build();
        try (Response response = OkHttpUtils.getOkHttpClient().newCall(request).execute()) {
            InputStream in = response.body().byteStream();
            Bitmap bm = response.isSuccessful() ? BitmapFactory.decodeStream(in) : null;
            if (bm != null) {
                saveBitmap(bm, IOUtils.DataLoc(context, "chat") + "/" + imei + ".ads");
            }
            return bm;
        } catch (Exception e) {
            IOUtils.log(context, "getWebPictureMainThread " + e);
            return null;
        }
    }

    /** 存为 PNG；bitmap 为 null 时不做任何事。 */
    /** 读取 raw 资源图标（不按屏幕密度缩放），读完关闭流 */
    public static Bitmap decodeRaw(Resources res, int id) {
        InputStream is = res.openRawResource(id);
        try {
            return new BitmapDrawable(is).getBitmap();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            IOUtils.log("saveBitmap " + e);
        }
    }
}
