/*
 * Decides whether a device model matches a rule string made of exact names and trailing-*
 * prefixes, ignoring case. A blank rule, "*" or "ALL" matches every model, even a null one,
 * because those checks run before the model is examined.
 */
package com.melvidor.gps365.util;

import com.blankj.utilcode.util.StringUtils;

import java.util.Locale;

/**
 * 地图浅色模式 logo 黑/白切换的型号匹配。<br>
 * 支持多个规则，用逗号/分号/竖线/空白分隔；<br>
 * 例如：AM06A*，表示支持以AM06A开头的型号;<br>
 * 前缀通配请用结尾 {@code *}，例如 {@code LIN-*} 匹配 {@code LIN-A20} 等。<br>
 * 不以 * 结尾的规则表示只支持这一个型号；<br>
 * 规则为 "ALL"、单字符 {@code *} 或为空时表示全部型号。<br>
 */
public final class MapLightModelUtils {

    private MapLightModelUtils() {
    }

    /**
     * @param deviceModel    设备型号
     * @param supportRuleRaw 型号规则，为空表示全部支持
     * @return true 表示该型号支持地图浅色模式的黑/白 logo 切换
     */
    public static boolean supportsMapLight(String deviceModel, String supportRuleRaw) {
        if (StringUtils.isTrimEmpty(supportRuleRaw)) {
            return true;
        }
        String rules = supportRuleRaw.trim();
        // These count as match-all only as the whole trimmed rule; inside a list, "ALL" is
        // compared as an ordinary model name, and a lone "*" leaves an empty prefix that is
        // skipped.
        if ("*".equals(rules) || "ALL".equalsIgnoreCase(rules)) {
            return true;
        }
        if (deviceModel == null) {
            return false;
        }
        String model = deviceModel.trim();
        if (model.isEmpty()) {
            return false;
        }
        String modelUpper = model.toUpperCase(Locale.ROOT);
        // 按逗号、分号、竖线或空白分割规则
        String[] tokens = rules.split("[,;|\\s]+");
        for (String token : tokens) {
            if (token == null) {
                continue;
            }
            String t = token.trim();
            if (t.isEmpty()) {
                continue;
            }
            String tUpper = t.toUpperCase(Locale.ROOT);
            // Example: rules "am06a*;LIN-X1" and model " am06a-pro " give prefix "AM06A", which
            // "AM06A-PRO" starts with, so the result is true.
            if (tUpper.endsWith("*")) {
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
