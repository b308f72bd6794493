/*
 * Masks the digits in the middle of a phone number for display, as one shared
 * TransformationMethod; the underlying text is left unchanged and only what the view shows is
 * replaced.
 */
package com.melvidor.gps365.util;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * 将手机号中间部分的数字显示为 *
 */
public class PhoneMaskTransformationMethod implements TransformationMethod {

    // 单例
    private static final PhoneMaskTransformationMethod INSTANCE = new PhoneMaskTransformationMethod();

    public static PhoneMaskTransformationMethod get() {
        return INSTANCE;
    }

    private PhoneMaskTransformationMethod() {
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (source == null) {
            return "";
        }

        String classicName = source.toString();
        int length = classicName.length();

        if (length <= 7) {
            return classicName;
        }

        // Length is at least 8 here, so maskStart is always 3 and maskEnd always 4; e.g.
        // "13812345678" (11 chars) keeps "138", masks indexes 3 to 6 and yields "138****5678".
        int maskStart = Math.min(3, length);
        int maskEnd = Math.min(4, length - maskStart);

        StringBuilder fullName = new StringBuilder(length);
        fullName.append(classicName, 0, maskStart);
        for (int i = maskStart; i < length - maskEnd; i++) {
            char c = classicName.charAt(i);
            // Only digits become '*', so spaces or dashes in the masked middle stay visible.
            fullName.append(Character.isDigit(c) ? '*' : c);
        }
        if (maskEnd > 0) {
            fullName.append(classicName, length - maskEnd, length);
        }
        return fullName.toString();
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceName, boolean focused, int direction, Rect previouslyFocusedRect) {

    }
}
