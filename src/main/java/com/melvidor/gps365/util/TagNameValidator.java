/*
 * Checks a tag name against rules applied in order (empty, forbidden punctuation, length, then
 * duplicates) and returns the first failure as a ValidationResult. The result holds a localized
 * message taken from the given context. The length limit depends on whether the trimmed name
 * contains any character matched by the CJK pattern. The duplicate check compares names
 * case-insensitively against a list supplied by the caller and skips the tag being edited.
 */
package com.melvidor.gps365.util;

import android.content.Context;
import android.text.TextUtils;

import com.melvidor.gps365.R;
import com.melvidor.gps365.model.TagInfo;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 标签名称校验工具类 统一不同页面的标签名称校验逻辑
 */
public class TagNameValidator {

    // 特殊字符正则表达式（除了中文）
    private static final Pattern SPECIAL_CHARS_PATTERN =
            Pattern.compile("[!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>/?`~]");

    // 中文检测正则表达式
    private static final Pattern CHINESE_PATTERN =
            Pattern.compile("[\\u4e00-\\u9fa5\\u3400-\\u4dbf\\x{20000}-\\x{2a6df}\\x{2a700}-\\x{2b73f}\\x{2b740}-\\x{2b81f}\\x{2b820}-\\x{2ceaf}\\uf900-\\ufaff\\u3300-\\u33ff\\ufe30-\\ufe4f\\uf900-\\ufaff\\u3300-\\u33ff\\ufe30-\\ufe4f]");

    /**
     * 校验标签名称
     *
     * @param context        上下文
     * @param name           标签名称
     * @param existingTags   现有设备列表（编辑模式时传入，创建时传null）
     * @param currentEditTag 当前编辑的标签（编辑模式时传入，创建时传null）
     * @return ValidationResult 包含是否有效和错误信息
     */
    public static ValidationResult validateTagName(Context context, String name, List<TagInfo> existingTags, TagInfo currentEditTag) {
        // 空值校验
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return new ValidationResult(false, context.getString(R.string.tag_name_empty));
        }

        // All later checks use the trimmed copy, so leading or trailing spaces never count toward
        // the length or the duplicate check.
        String trimmedName = name.trim();

        // 特殊字符校验
        if (SPECIAL_CHARS_PATTERN.matcher(trimmedName).find()) {
            // find() rejects a name that contains even one listed ASCII punctuation mark,
            // including the underscore, hyphen, comma and period. Spaces inside the name are
            // allowed.
            return new ValidationResult(false, context.getString(R.string.tag_name_contains_special_chars));
        }

        // 长度校验（中文限制15，其他语言限制30）
        if (isChineseText(trimmedName)) {
            // A single CJK character anywhere lowers the limit for the whole name from 30 to 15.
            // length() counts UTF-16 units, so a character from the supplementary ranges uses 2 of
            // them. Example: "ab测试" has length 4 and passes.
            if (trimmedName.length() > 15) {
                return new ValidationResult(false, context.getString(R.string.tag_name_too_long_chinese));
            }
        } else {
            if (trimmedName.length() > 30) {
                return new ValidationResult(false, context.getString(R.string.tag_name_too_long_other));
            }
        }

        // 重名验证（如果有现有设备列表）
        if (isDuplicateName(trimmedName, existingTags, currentEditTag)) {
            return new ValidationResult(false, context.getString(R.string.tag_name_already_exists));
        }

        return new ValidationResult(true, null);
    }

    /**
     * 检测字符串是否包含中文字符
     *
     * @param text 待检测文本
     * @return 是否包含中文字符
     */
    private static boolean isChineseText(String text) {
        return CHINESE_PATTERN.matcher(text).find();
    }

    /**
     * 检查是否存在重复名称
     *
     * @param name           标签名称
     * @param existingTags   现有设备列表
     * @param currentEditTag 当前编辑的标签（编辑模式时传入，创建时传null）
     * @return 是否存在重复名称
     */
    private static boolean isDuplicateName(String name, List<TagInfo> existingTags, TagInfo currentEditTag) {
        if (existingTags == null || existingTags.isEmpty()) {
            return false;
        }

        // Example in edit mode: renaming tag X to its own current name in a different case passes,
        // because the entry matching X by both num and mac is skipped.
        for (TagInfo tag : existingTags) {
            // 编辑模式下，排除当前正在编辑的标签
            if (currentEditTag != null &&
                    tag.getNum().equals(currentEditTag.getNum()) &&
                    tag.getMac().equals(currentEditTag.getMac())) {
                continue;
            }

            // 检查名称是否重复（不区分大小写）
            if (name.equalsIgnoreCase(tag.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 校验结果类
     */
    public static class ValidationResult {
        /**
         * The dialog reads the message only when isValid() is false; valid results carry null.
         */
        private final boolean isValid;
        private final String errorMessage;

        public ValidationResult(boolean isValid, String errorMessage) {
            this.isValid = isValid;
            this.errorMessage = errorMessage;
        }

        public boolean isValid() {
            return isValid;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
