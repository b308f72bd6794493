/*
 * Wraps two preference stores. Per-notice flags go to the SPUtils file "MySPUtils" under keys that
 * include the stored userName. The privacy, service-notice and address-type settings go through
 * the application's SharedPreferenceUtil. It also validates customer keys and derives the
 * address-type setting from a key's prefix or validity.
 */
package com.melvidor.gps365.util;

import com.blankj.utilcode.util.SPUtils;
import com.melvidor.gps365.MelviDorApplication;

public class MySPUtils {

    private static final String SP_KEY_NOTICE_STATUS_KEY = "sp_key_notice_status_key";
    private static final String SP_KEY_MAP_ADDRESS_TYPE_SELECTION = "sp_key_map_address_type_selection";
    private static final String SP_KEY_ALREADY_READ_PRIVACY_KEY = "sp_key_already_read_privacy_key";


    /**
     * Example: userName "u1" and id "42" give "notice_status_u1_42"; with no stored userName the
     * key becomes "notice_status__42", shared by every session without one.
     */
    private static String getNoticeKey(String name){
        return "notice_status_" + getUserId() + "_" + name;
    }

    public static void updateNoticeQueryStatus(String id){
        getSPUtils().put(getNoticeKey(id), true);
    }

    public static boolean isShownOfNotice(String id) {
        return getSPUtils().getBoolean(getNoticeKey(id), false);
    }

    /**
     * The literal "isprivacy" key is separate from SP_KEY_ALREADY_READ_PRIVACY_KEY, so this flag
     * and the read-privacy flag are independent.
     */
    public static boolean isShowPrivacyPolicy(){
        return getAppSharedPreferences().getBoolean("isprivacy");
    }

    public static void setShowPrivacyPolicy(boolean is){
        getAppSharedPreferences().putBoolean("isprivacy",is);
    }

    private static SPUtils getSPUtils(){
        return SPUtils.getInstance("MySPUtils");
    }

    private static SharedPreferenceUtil getAppSharedPreferences(){
        return MelviDorApplication.getSharedPreferenceUtil();
    }
    public static String getUserId() {
        try {
            // A missing name or any exception yields "", so key building never receives null.
            String userName = getAppSharedPreferences().getString("userName");
            return userName == null ? "" : userName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void setReadPrivacyPolicy(boolean isRead) {
        getAppSharedPreferences().putBoolean(SP_KEY_ALREADY_READ_PRIVACY_KEY, isRead);
    }

    public static boolean isReadPrivacyPolicy() {
        return getAppSharedPreferences().getBoolean(SP_KEY_ALREADY_READ_PRIVACY_KEY);
    }

    /**
     * 是否已经显示过服务公告
     * @return
     */
    public static boolean isShowNoticeDialog() {
        return getAppSharedPreferences().getBoolean(SP_KEY_NOTICE_STATUS_KEY);
    }

    /**
     * 保存是否已经显示过服务公告
     */
    public static void setShowNoticeDialog(boolean isShowed) {
        getAppSharedPreferences().putBoolean(SP_KEY_NOTICE_STATUS_KEY, isShowed);
    }

    /**
     * 保存地址转换选择
     * 0：默认
     */
    public static void saveMapAddressTypeSelection(int selection) {
        getAppSharedPreferences().putInt(SP_KEY_MAP_ADDRESS_TYPE_SELECTION, selection);
    }

    public static int getMapAddressTypeSelection() {
        return getAppSharedPreferences().getInt(SP_KEY_MAP_ADDRESS_TYPE_SELECTION, 0);
    }

    /**
     * 是否为6位年月格式的字符串（yyyyMM，年 2000-2099，月 1-12）
     */
    private static boolean isDateFormat(String input) {
        // Examples: "200601" is true; "209913" fails on the month; "199912" fails on the year;
        // "20A601" makes parseInt throw and returns false.
        if (input == null || input.trim().isEmpty()) {
            return false;
        }
        input = input.trim();

        // 必须 6 位
        if (input.length() != 6) {
            return false;
        }

        try {
            // 全是数字
            Integer.parseInt(input);

            int year = Integer.parseInt(input.substring(0, 4));
            int month = Integer.parseInt(input.substring(4, 6));

            // 年：2000-2099 月：1-12
            if (year < 2000 || year > 2099) {
                return false;
            }
            if (month < 1 || month > 12) {
                return false;
            }

            return true;

        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 有效ggkey： customerKey == null → false customerKey.length() <= 30 → false 满足格式 200601 的 六位的时间字符串
     * → false 其他所有情况 → true
     *
     * @param customerKey
     * @return
     */
    public static boolean isValidCustomerKey(String customerKey) {
        if (customerKey == null || customerKey.trim().isEmpty()) {
            return false;
        }

        // Length is measured after trimming, so a key needs at least 31 characters between its
        // first and last non-space characters.
        customerKey = customerKey.trim();
        // 规则1: 长度 <= 30 直接无效
        if (customerKey.length() <= 30) {
            return false;
        }

        // 规则2: 满足 6位日期格式 直接无效
        if (isDateFormat(customerKey)) {
            return false;
        }

        // 剩下的全部有效
        return true;
    }


    // 根据ggkey自动设置地图地址类型
    public static void autoSetAddressOptionByGgkey(String ggkey) {
        // Order matters: an "HE" key longer than 2 gets type 1 before the "AI" test runs. An "AI"
        // key shorter than 35 falls through to isValidCustomerKey, so a 32-character one gets 1
        // and a 20-character one saves nothing. The prefixes are tested on the untrimmed key, so a
        // leading space defeats both.
        if (ggkey == null || ggkey.length() <= 2) return;

        // HE 开头：地址类型 1
        if (ggkey.startsWith("HE")) {
            MySPUtils.saveMapAddressTypeSelection(1);
            return;
        }

        // AI 开头且长度 >= 35：地址类型 2
        if (ggkey.length() >= 35 && ggkey.startsWith("AI")) {
            MySPUtils.saveMapAddressTypeSelection(2);
            return;
        }

        // 有效的ggkey：地址类型 1
        if( isValidCustomerKey(ggkey) == true ){
            MySPUtils.saveMapAddressTypeSelection(1);
        }
        // 其他不自动设置
    }
}
