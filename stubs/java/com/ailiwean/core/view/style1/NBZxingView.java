// Stand-in for the NBZxing scan view (com.ailiwean.core), a camera scanner no registry here serves:
// this host has no camera, so it is a plain FrameLayout that reads nothing live; parseFile decodes
// a picture with zxing core and hands the text (or null) to resultBackFile.
package com.ailiwean.core.view.style1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ailiwean.core.Result;
import com.ailiwean.core.zxing.ScanTypeConfig;
import com.google.android.cameraview.AspectRatio;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public abstract class NBZxingView extends FrameLayout {
    private AspectRatio aspectRatio;

    public NBZxingView(Context context) { super(context); }

    public NBZxingView(Context context, AttributeSet attrs) { super(context, attrs); }

    public NBZxingView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /** A code read by the camera (never called here: there is no camera). */
    public abstract void resultBack(Result result);

    /** The code read by parseFile, or null when the picture holds none. */
    public void resultBackFile(com.ailiwean.core.zxing.core.Result result) {}

    public ScanTypeConfig configScanType() { return ScanTypeConfig.HIGH_FREQUENCY; }

    public boolean isSupportBlackEdgeQrScan() { return false; }

    public AspectRatio provideAspectRatio() { return AspectRatio.of(16, 9); }

    public void setAspectRatio(AspectRatio ratio) { aspectRatio = ratio; }

    public AspectRatio getAspectRatio() { return aspectRatio != null ? aspectRatio : provideAspectRatio(); }

    /** Ties the camera to the activity's life cycle: there is no camera here. */
    public void synchLifeStart(AppCompatActivity activity) {}

    public void parseFile(String path) {
        String text = null;
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm != null) {
            int w = bm.getWidth(), h = bm.getHeight();
            int[] pixels = new int[w * h];
            bm.getPixels(pixels, 0, w, 0, 0, w, h);
            LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            text = decode(source);
            if (text == null && isSupportBlackEdgeQrScan()) text = decode(source.invert());
        }
        resultBackFile(text == null ? null : new com.ailiwean.core.zxing.core.Result(text));
    }

    private String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (configScanType() == ScanTypeConfig.ONLY_QR_CODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
