/*
 * Highlights parts of a TextView's text by attaching color and absolute-size spans; sizes are
 * given in sp and converted to pixels. styleTexts marks several fragments, searching for each one
 * from the end of the previously marked match, and collects them as StyleModel entries before
 * applying the spans. styleText marks only the first occurrence of a single fragment, also applies
 * a typeface style, and falls back to plain text when the fragment is missing. getSpan does the
 * search for styleTexts and signals a miss with a start of -1.
 */
package com.melvidor.gps365.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置textview 显示部分文字颜色
 */
public class TextStyleUtils {

    /**
     * 设置文本颜色
     *
     * @param tv      控件
     * @param size    部分文字字体大小
     * @param color   部分文字顔色
     * @param content 总的文本内容
     * @param msgs    部分文字内容
     */
    public static void styleTexts(TextView tv, int size, int color, String content, String... msgs) {
        // A null view, content or array sets nothing, leaving the TextView's old text in place.
        if (tv == null || content == null || msgs == null) {
            return;
        }

        List<StyleModel> list = new ArrayList<>();
        // 创建一个 SpannableStringBuilder 对象
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        for (int i = 0; i < msgs.length; i++) {
            String msg = msgs[i];
            // Null fragments are skipped without moving the search position.
            if (msg == null) {
                continue;
            }
            StyleModel model;
            if (i == 0) {
                model = getSpan(size, color, content, msg, 0);
            } else {
                // Searching from the end of the last kept match lets a repeated fragment hit its
                // next occurrence: content "1a1" with msgs "1", "1" marks 0-1, then 2-3. A
                // fragment that is not found does not move the search position.
                model = getSpan(size, color, content, msg, list.isEmpty() ? 0 : list.get(list.size() - 1).getEnd());
            }

            // A miss returns start -1 and is dropped. A fragment that lies before the previous
            // match is not found from that position and stays unstyled.
            if (model.start >= 0) {
                list.add(model);
            }
        }
        // 为 SpannableStringBuilder 设置字体大小和颜色
        for (StyleModel span : list) {
            // Kept entries already have start >= 0; this check also keeps each span's end within
            // the builder's text.
            if (span.start >= 0 && span.end <= builder.length()) {
                builder.setSpan(span.getAbsoluteSizeSpan(), span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(span.getForegroundColorSpan(), span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // 将 SpannableStringBuilder 设置到 TextView
        tv.setText(builder);
    }

    public static void styleText(TextView tv, int size, int color, String content, String msg) {
        // Typeface.NORMAL adds a style span that leaves the weight unchanged.
        styleText(tv, size, color, content, msg, Typeface.NORMAL);
    }

    public static void styleText(TextView tv, int size, int color, String content, String msg, int textStyle) {
        if (tv == null || content == null || msg == null) {
            // With a null fragment the content is still shown, unstyled; only a null view or null
            // content leaves the view untouched.
            if (tv != null && content != null) {
                tv.setText(content);
            }
            return;
        }
        // 查找 msg 在文本中的位置
        int start = content.indexOf(msg);
        int end = start + msg.length();
        // indexOf finds only the first occurrence; if the fragment is missing, the plain content
        // is shown.
        if (start < 0) {
            tv.setText(content);
            return;
        }
        // 创建一个 SpannableStringBuilder 对象
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // 创建 ForegroundColorSpan，指定颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // 字体大小
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ConvertUtils.sp2px(size));
        // 字体样式
        StyleSpan styleSpan = new StyleSpan(textStyle);
        // 为 SpannableStringBuilder 设置颜色、字体大小和样式
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(absoluteSizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 将 SpannableStringBuilder 设置到 TextView
        tv.setText(builder);
    }

    private static StyleModel getSpan(int size, int color, String content, String msg, int startPosition) {
        // Invalid input yields an entry with start -1, which styleTexts discards.
        if (content == null || msg == null || startPosition < 0 || startPosition > content.length()) {
            return new StyleModel(new ForegroundColorSpan(color), new AbsoluteSizeSpan(ConvertUtils.sp2px(size)), -1, -1);
        }
        int start = content.indexOf(msg, startPosition);
        int end = start + msg.length();
        // 创建 ForegroundColorSpan，指定颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // 字体大小
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ConvertUtils.sp2px(size));
        return new StyleModel(colorSpan, absoluteSizeSpan, start, end);
    }

    /**
     * Holds one fragment's spans and its half-open range [start, end) in the content.
     */
    private static class StyleModel {
        private final ForegroundColorSpan foregroundColorSpan;
        private final AbsoluteSizeSpan absoluteSizeSpan;
        private final int start;
        private final int end;

        public StyleModel(ForegroundColorSpan foregroundColorSpan, AbsoluteSizeSpan absoluteSizeSpan, int start, int end) {
            this.foregroundColorSpan = foregroundColorSpan;
            this.absoluteSizeSpan = absoluteSizeSpan;
            this.start = start;
            this.end = end;
        }

        public ForegroundColorSpan getForegroundColorSpan() {
            return foregroundColorSpan;
        }

        public AbsoluteSizeSpan getAbsoluteSizeSpan() {
            return absoluteSizeSpan;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

}
