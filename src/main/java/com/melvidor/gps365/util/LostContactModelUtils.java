/*
 * Decides whether a device model matches a model list taken from configuration, used to choose the
 * lost-contact layout.
 */
package com.melvidor.gps365.util;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;

import java.util.Locale;

/**
 * 失联/应急联系人界面：按型号判断是否使用失联布局。
 */
public final class LostContactModelUtils {

    private LostContactModelUtils() {
    }

    /**
     * @param deviceModel 设备型号
     * @param modelsConfig 配置串；{@code "*"} 或 {@code "ALL"} 表示全部机型；以 {@code *} 结尾的项按前缀匹配；空则不匹配
     */
    public static boolean isLostContactLayout(@Nullable String deviceModel, @Nullable String modelsConfig) {
        // A blank config matches nothing, even for a known model.
        if (StringUtils.isTrimEmpty(modelsConfig)) {
            return false;
        }
        String config = modelsConfig.trim();
        // The wildcard check comes before the model check, so "*" or "all" match even a null or
        // blank model.
        if ("*".equals(config) || "ALL".equalsIgnoreCase(config)) {
            return true;
        }
        if (deviceModel == null) {
            return false;
        }
        String model = deviceModel.trim();
        if (model.isEmpty()) {
            return false;
        }

        // Both sides are uppercased with Locale.ROOT, so matching ignores case the same way on
        // every locale.
        String modelUpper = model.toUpperCase(Locale.ROOT);
        // Commas, semicolons, pipes and whitespace all separate items: "A1, B2*;C3" gives "A1",
        // "B2*" and "C3". A leading separator produces an empty first item, which is skipped.
        String[] tokens = config.split("[,;|\\s]+");
        for (String token : tokens) {
            if (token == null) {
                continue;
            }
            String t = token.trim();
            if (t.isEmpty()) {
                continue;
            }
            String tUpper = t.toUpperCase(Locale.ROOT);
            if (tUpper.endsWith("*")) {
                // "B2*" matches "b200"; a lone "*" inside a list has an empty prefix and matches
                // nothing.
                String prefix = tUpper.substring(0, tUpper.length() - 1);
                if (!prefix.isEmpty() && modelUpper.startsWith(prefix)) {
                    return true;
                }
            } else if (modelUpper.equals(tUpper)) {
                return true;
            }
        }
        return false;
    }
}
