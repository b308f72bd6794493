/*
 * Turns taps on an EditText's left or right compound drawable into listener callbacks, and offers
 * static helpers that convert between resources, Bitmaps and Drawables or decode an image file.
 * The constructor installs its own touch listener on the EditText, which replaces any listener set
 * earlier. When a finger lifts, the handler tests the left drawable's hit zone before the right
 * one.
 */
package com.melvidor.gps365.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DrawableUtil {
    /**
     * Indices into getCompoundDrawables(), whose array is ordered left, top, right, bottom.
     */
    private final int LEFT = 0;
    private final int RIGHT = 2;

    private EditText mTextView;
    private OnDrawableListener listener;

    public DrawableUtil(EditText v, OnDrawableListener listener) {
        this.mTextView = v;
        v.setOnTouchListener(mOnTouchListener);
        this.listener = listener;
    }

    public interface OnDrawableListener {
        void onLeft(View v, Drawable left);

        void onRight(View v, Drawable right);
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Only finger-up is handled; returning false for every other action leaves focus and
            // cursor handling to the EditText.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener == null) return false;
                Drawable left = mTextView.getCompoundDrawables()[LEFT];
                // The left zone runs from the view's left edge to the drawable's width, with
                // padding not counted: a 48px-wide icon catches taps at x from 0 to 48.
                if (left != null && event.getX() <=
                        left.getBounds().width()) {
                    listener.onLeft(v, left);
                    // Returning true consumes the tap, so the EditText does not act on it as well.
                    return true;
                }
                Drawable right = mTextView.getCompoundDrawables()[RIGHT];
                // The right zone is measured back from the view's width: a view 600 wide with a
                // 48px icon catches x at 552 or more. If the zones overlap, the left callback wins
                // because it is checked first.
                if (right != null && event.getX() >=
                        (mTextView.getWidth() - right.getBounds().width())) {
                    listener.onRight(v, right);
                    return true;
                }

            }
            return false;
        }
    };

    public static Bitmap getBitmapFormResources(Context context, int resid) {
        return BitmapFactory.decodeResource(context.getResources(), resid);
    }

    public static Drawable getDrawableFromResources(Context context, int resid) {

        return context.getResources().getDrawable(resid);
    }

    public static Drawable getDrawbleFormBitmap(Context context, Bitmap bmp) {
        Drawable d = new BitmapDrawable(context.getResources(), bmp);
        return d;
    }

    public static Bitmap getBitmapFormDrawable(Context context, Drawable d) {
        // The drawable must report a positive intrinsic size. Translucent drawables get ARGB_8888
        // so alpha is kept; opaque ones use RGB_565 at half the memory.
        Bitmap bmp = Bitmap.createBitmap(d.getIntrinsicWidth(),
                d.getIntrinsicHeight(), d.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        // draw() paints into the drawable's bounds, so they are set to fill the new bitmap. This
        // overwrites any bounds the caller had set.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        return bmp;
    }

    /**
     * The argument is a filesystem path. A missing file gives null, and decodeStream also gives
     * null for data it cannot decode. Errors while closing the stream are ignored.
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            try {
                return BitmapFactory.decodeStream(fis);
            } finally {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
