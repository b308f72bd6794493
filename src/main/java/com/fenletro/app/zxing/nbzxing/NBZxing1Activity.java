/*
 * Hosts the CusScanView camera scanner and adds an album path that decodes the picked image with
 * ZXing in this activity. The album button starts a gallery pick with request code 1.
 * onActivityResult loads the chosen image at full size, builds a TRY_HARDER MultiFormatReader and
 * runs decodeAlbumBitmapWithVariants, which tries rotations and an enlarged copy through
 * decodeHybridThenGlobal. Decoded text goes to CusScanView.handleDecodedResult, so album and
 * camera results follow the same checks and routing. If the image cannot be read or decoded, or
 * any error is thrown, only the scan_fail toast is shown.
 */
package com.fenletro.app.zxing.nbzxing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.cameraview.AspectRatio;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.fenletro.app.zxing.camera.BitmapLuminanceSource;
import com.melvidor.gps365.R;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * 启动方式：startActivity(new Intent(context, NBZxing1Activity.class));就这么简单
 */
public class NBZxing1Activity extends AppCompatActivity {
    /**
     * Bound in onCreate and used by change to switch the preview ratio.
     */
    private CusScanView zxingview;

    /**
     * Returns a new rotated bitmap, or the same object for 0 degrees. Callers compare identity
     * before recycling.
     */
    private static Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (degrees == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The full source area is drawn through the rotation matrix. The filter flag smooths the
        // pixels, and the 90 and 270 degree cases swap width and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Tries HybridBinarizer first, which thresholds each local block, then
     * GlobalHistogramBinarizer, which uses one threshold for the whole image. Returns null when
     * neither finds a code.
     */
    private static Result decodeHybridThenGlobal(MultiFormatReader reader, Bitmap bitmap) {
        try {
            // The reader is reset before each attempt, so state from an earlier decode does not
            // carry into this one.
            reader.reset();
            return reader.decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
        } catch (NotFoundException ignored) {
            try {
                reader.reset();
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(new BitmapLuminanceSource(bitmap))));
            } catch (NotFoundException e) {
                return null;
            }
        }
    }

    /**
     * Order of attempts: the original image, then 90, 180 and 270 degrees. If the larger side is
     * under 1600 pixels, an enlarged copy is then tried the same way. Each step uses both
     * binarizers, and the first hit wins.
     */
    private static Result decodeAlbumBitmapWithVariants(Bitmap source, MultiFormatReader reader) {
        Result r = decodeHybridThenGlobal(reader, source);
        if (r != null) {
            return r;
        }
        int[] angles = new int[]{90, 180, 270};
        for (int angle : angles) {
            Bitmap rotated = rotateBitmap(source, angle);
            // Guards against recycling the caller's bitmap if the same object comes back.
            if (rotated == source) {
                continue;
            }
            try {
                r = decodeHybridThenGlobal(reader, rotated);
                if (r != null) {
                    return r;
                }
            } finally {
                // The finally block recycles each rotated copy even when its result is returned,
                // because only the decoded Result is kept.
                rotated.recycle();
            }
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int maxDim = Math.max(w, h);
        // Example: 700x500 becomes 1400x1000. 1500x300 becomes 2400x600, because each side is
        // doubled and capped at 2400. An image of 1600 pixels or more on its larger side skips
        // this stage.
        if (maxDim > 0 && maxDim < 1600) {
            int sw = Math.min(w * 2, 2400);
            int sh = Math.min(h * 2, 2400);
            if (sw > w && sh > h) {
                Bitmap scaled = Bitmap.createScaledBitmap(source, sw, sh, true);
                try {
                    r = decodeHybridThenGlobal(reader, scaled);
                    if (r != null) {
                        return r;
                    }
                    for (int angle : angles) {
                        Bitmap rotated = rotateBitmap(scaled, angle);
                        if (rotated == scaled) {
                            continue;
                        }
                        try {
                            r = decodeHybridThenGlobal(reader, rotated);
                            if (r != null) {
                                return r;
                            }
                        } finally {
                            rotated.recycle();
                        }
                    }
                } finally {
                    // Bitmap.createScaledBitmap can return the source unchanged, so the source is
                    // never recycled here.
                    if (scaled != source) {
                        scaled.recycle();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Even values switch the preview to 1:1 and odd values to 16:9. It counts taps on change.
     */
    private int ratioToggleCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_zxing1);
        zxingview = (CusScanView) findViewById(R.id.zxingview1);
        // Ties the camera scanner to this activity's lifecycle before the rest of the setup.
        zxingview.synchLifeStart(this);


        initView();
    }

    public static void startSelf(Context context) {
        Intent act = new Intent(context, NBZxing1Activity.class);
        context.startActivity(act);
    }

    public void initView() {
        setTitle(getString(R.string.search_qr));

        TextView btnAlbum = findViewById(R.id.btnAlbum);
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开系统相册选择图片
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // The request code 1 must match the check in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Keeps full resolution for small codes. An OutOfMemoryError is caught below
                    // and shown as a failed scan.
                    options.inSampleSize = 1;
                    Bitmap rawBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    if (inputStream != null) {
                        // The stream is closed as soon as the bitmap is decoded, because all later
                        // work uses the bitmap.
                        inputStream.close();
                    }
                    if (rawBitmap == null) {
                        Toast.makeText(this, getString(R.string.scan_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
                    // TRY_HARDER makes ZXing search more slowly but more thoroughly, on top of the
                    // rotation and scaling retries.
                    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                    MultiFormatReader reader = new MultiFormatReader();
                    reader.setHints(hints);
                    Result result = decodeAlbumBitmapWithVariants(rawBitmap, reader);
                    if (result != null) {
                        // The same view as zxingview. handleDecodedResult checks and routes the
                        // text just like a camera result.
                        CusScanView zvQr = (CusScanView) findViewById(R.id.zxingview1);
                        zvQr.handleDecodedResult(result.getText());
                    } else {
                        Toast.makeText(this, getString(R.string.scan_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception | OutOfMemoryError e) {
                    Toast.makeText(this, getString(R.string.scan_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void change(View view) {
        // The view starts at 16:9, so the first tap (count 0) gives 1:1.
        if (ratioToggleCount % 2 == 0) {
            //1:1
            zxingview.setAspectRatio(AspectRatio.of(1, 1));
        } else {
            //16:9
            zxingview.setAspectRatio(AspectRatio.of(16, 9));
        }
        ratioToggleCount ++;
    }
}
