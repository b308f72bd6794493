/*
 * Restricts device names to ASCII letters, digits and CJK ideographs from two Unicode blocks, both
 * while typing and on submit. inputFilter and applyTo strip disallowed characters from each edit
 * of an EditText. validate checks the trimmed length and pattern of the final string and returns a
 * ValidationResult holding either the trimmed name or a localized error message.
 */
package com.melvidor.gps365.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.melvidor.gps365.R;

import java.util.regex.Pattern;

/**
 * @description 设备名称校验工具类，仅允许中英文和数字，不允许空格或其他特殊字符
 */
public final class DeviceNameValidator {
    /**
     * The ranges are CJK Unified Ideographs U+4E00 to U+9FA5 and Extension A U+3400 to U+4DBF,
     * plus a-z, A-Z and 0-9. isAllowedCodePoint lists the same ranges, so typed input and final
     * validation agree.
     */
    private static final Pattern ALLOWED_PATTERN = Pattern.compile(
            "^[\\u4e00-\\u9fa5\\u3400-\\u4dbfa-zA-Z0-9]+$");
    private DeviceNameValidator() {
    }

    /**
     * Exactly one of normalizedName and errorMessage is set: valid results carry the trimmed name,
     * invalid ones carry the message.
     */
    public static final class ValidationResult {
        private final boolean valid;
        private final String normalizedName;
        private final String errorMessage;

        private ValidationResult(boolean valid, String normalizedName, String errorMessage) {
            this.valid = valid;
            this.normalizedName = normalizedName;
            this.errorMessage = errorMessage;
        }

        static ValidationResult valid(String normalizedName) {
            return new ValidationResult(true, normalizedName, null);
        }

        static ValidationResult invalid(String errorMessage) {
            return new ValidationResult(false, null, errorMessage);
        }

        public boolean isValid() {
            return valid;
        }

        public String getNormalizedName() {
            return normalizedName;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    public static InputFilter inputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Returning null tells Android to keep the inserted text unchanged; deletions
                // arrive with an empty source.
                if (source == null || source.length() == 0) {
                    return null;
                }

                StringBuilder filtered = new StringBuilder();
                // Steps by code point so a surrogate pair is read as one character and dropped
                // whole. Every allowed code point is in the Basic Multilingual Plane, so filtered
                // lengths compare directly with end - start.
                for (int i = start; i < end; i += Character.charCount(Character.codePointAt(source, i))) {
                    int codePoint = Character.codePointAt(source, i);
                    if (isAllowedCodePoint(codePoint)) {
                        filtered.appendCodePoint(codePoint);
                    }
                }

                // Example: pasting "ab c!" keeps "abc", which is returned as the replacement;
                // pasting "!!" returns an empty string, so nothing is inserted.
                if (filtered.length() == end - start) {
                    return null;
                }

                if (filtered.length() == 0) {
                    return "";
                }

                return filtered;
            }
        };
    }

    public static void applyTo(EditText editText, int maxLength) {
        if (editText == null) {
            return;
        }
        // Replaces any filters already on the EditText; the character filter runs before the
        // length cap.
        InputFilter[] filters = new InputFilter[]{
                inputFilter(),
                new InputFilter.LengthFilter(maxLength)
        };
        editText.setFilters(filters);
    }

    public static ValidationResult validate(Context context, String deviceName,
                                            int minLength, int maxLength) {
        // Whitespace-only names fail as input errors before the length check.
        if (TextUtils.isEmpty(deviceName) || deviceName.trim().isEmpty()) {
            return ValidationResult.invalid(context.getString(R.string.input_error));
        }

        String normalizedName = deviceName.trim();
        // Length counts UTF-16 chars after trimming; with min 1 and max 10, " abc " passes as
        // "abc".
        int length = normalizedName.length();
        if (length < minLength || length > maxLength) {
            return ValidationResult.invalid(context.getString(R.string.input_error));
        }

        if (!ALLOWED_PATTERN.matcher(normalizedName).matches()) {
            return ValidationResult.invalid(context.getString(R.string.device_name_format_error));
        }

        return ValidationResult.valid(normalizedName);
    }

    private static boolean isAllowedCodePoint(int codePoint) {
        return (codePoint >= 0x61 && codePoint <= 0x7A)
                || (codePoint >= 0x41 && codePoint <= 0x5A)
                || (codePoint >= 0x30 && codePoint <= 0x39)
                || (codePoint >= 0x4E00 && codePoint <= 0x9FA5)
                || (codePoint >= 0x3400 && codePoint <= 0x4DBF);
    }
}
