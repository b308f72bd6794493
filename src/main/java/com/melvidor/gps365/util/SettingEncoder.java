/*
 * Converts a tag's settings to and from a 14-character text code. Layout: one hex digit of
 * strength, one hex digit of function flags (power 1, shake 2, light 4, sound 8), two hex digits
 * of signal, four digits of start time HHMM, four digits of end time HHMM, and two hex digits of
 * fence. Times are copied as decimal digits, not converted to hex, and isValidSetting mirrors this
 * by parsing them in base 10. decodeSetting writes into the caller's TagInfo and falls back to
 * fixed defaults on bad input.
 */
package com.melvidor.gps365.util;

import android.text.TextUtils;

import com.melvidor.gps365.model.TagInfo;

/**
 * 设置指令编码工具类
 */
public class SettingEncoder {

    /**
     * 将标签设置编码为十六进制字符串
     * 
     * @param setting 标签设置信息
     * @return 十六进制编码字符串
     */
    public static String encodeSetting(TagInfo setting) {
        if (setting == null) {
            // A null setting gets a fixed code that reads, by this layout: strength F, power flag
            // only, signal FF, 00:00 to 23:59, fence off.
            return "F1FF0000235900";
        }
        
        StringBuilder sb = new StringBuilder();
        
        // 1. 强度 (十六进制)
        String sosLevel = setting.getStrength();
        // Strength and signal must be decimal integer text, or parseInt throws
        // NumberFormatException, which is not caught here. The code stays 14 characters only for
        // strength 0–15 and signal 0–255, since larger values emit extra hex digits.
        int soundLevel = TextUtils.isEmpty(sosLevel) ? 0 : Integer.parseInt(sosLevel);
        sb.append(Integer.toHexString(soundLevel).toUpperCase());
        
        // 2. 功能位 (1位十六进制)
        int functionBits = 0;
        // Flags combine by bit: power and sound on give 0x01 | 0x08 = 9, written "9".
        if ("1".equals(setting.getPower())) functionBits |= 0x01;
        if ("1".equals(setting.getShake())) functionBits |= 0x02;
        if ("1".equals(setting.getLight())) functionBits |= 0x04;
        if ("1".equals(setting.getSound())) functionBits |= 0x08;
        sb.append(String.format("%X", functionBits));
        
        // 3. 信号强度 (1字节)
        String signalStr = setting.getSignal();
        int signalValue = TextUtils.isEmpty(signalStr) ? 0 : Integer.parseInt(signalStr);
        sb.append(String.format("%02X", signalValue));
        
        // 4. 开始时间 (时间格式 HHMM)
        String startTime = setting.getStartTime();
        if (TextUtils.isEmpty(startTime)) {
            startTime = "0000";
        } else {
            // Colons are removed and short values left-padded, so "8:30" becomes "830" and then
            // "0830". Values longer than four characters are kept as they are and lengthen the
            // code.
            startTime = startTime.replace(":", "");
        }
        // 确保时间格式为4位
        while (startTime.length() < 4) {
            startTime = "0" + startTime;
        }
        sb.append(startTime);
        
        // 5. 结束时间 (时间格式 HHMM)
        String endTime = setting.getEndTime();
        if (TextUtils.isEmpty(endTime)) {
            // A missing end time defaults to the end of the day, matching setDefaultValues.
            endTime = "2359";
        } else {
            endTime = endTime.replace(":", "");
        }
        // 确保时间格式为4位
        while (endTime.length() < 4) {
            endTime = "0" + endTime;
        }
        sb.append(endTime);
        
        // 6. 电子围栏 (1字节)
        int fenceValue = "1".equals(setting.getFence()) ? 1 : 0;
        sb.append(String.format("%02X", fenceValue));
        
        // Example: strength 10, power, shake and sound on, signal 128, 08:30 to 18:45, fence off
        // encodes to "AB800830184500".
        return sb.toString();
    }
    
    /**
     * 从十六进制字符串解码设置信息
     * 
     * @param hexString 十六进制编码字符串
     * @param setting 标签设置信息对象
     */
    public static void decodeSetting(String hexString, TagInfo setting) {
        // Empty input or a null target leaves the target unchanged, while a wrong length resets it
        // to defaults.
        if (TextUtils.isEmpty(hexString) || setting == null) {
            return;
        }
        
        // 确保长度为14个字符（7字节）
        if (hexString.length() != 14) {
            setDefaultValues(setting);
            return;
        }
        
        // A parse failure partway through still resets every field, since setDefaultValues
        // overwrites all of them.
        try {
            // 1. 强度 (1位十六进制)
            int sosLevel = Integer.parseInt(hexString.substring(0, 1), 16);
            setting.setStrength(String.valueOf(sosLevel));
            
            // 2. 功能位 (1位十六进制)
            int functionBits = Integer.parseInt(hexString.substring(1, 2), 16);
            setting.setPower((functionBits & 0x01) != 0 ? "1" : "0");
            setting.setShake((functionBits & 0x02) != 0 ? "1" : "0");
            setting.setLight((functionBits & 0x04) != 0 ? "1" : "0");
            setting.setSound((functionBits & 0x08) != 0 ? "1" : "0");
            
            // 3. 信号强度 (1字节)
            int signalValue = Integer.parseInt(hexString.substring(2, 4), 16);
            setting.setSignal(String.valueOf(signalValue));
            
            // 4. 开始时间 (时间格式 HHMM)
            String startTime = hexString.substring(4, 8);
            if (startTime.length() == 4) {
                // The time digits are split and rejoined with a colon, so "0830" gives "08:30".
                // They are not checked as a valid time.
                String hour = startTime.substring(0, 2);
                String minute = startTime.substring(2, 4);
                setting.setStartTime(hour + ":" + minute);
            } else {
                setting.setStartTime(startTime);
            }
            
            // 5. 结束时间 (时间格式 HHMM)
            String endTime = hexString.substring(8, 12);
            if (endTime.length() == 4) {
                String hour = endTime.substring(0, 2);
                String minute = endTime.substring(2, 4);
                setting.setEndTime(hour + ":" + minute);
            } else {
                setting.setEndTime(endTime);
            }
            
            // 6. 电子围栏 (1字节)
            int fence = Integer.parseInt(hexString.substring(12, 14), 16);
            // Only the low bit of the fence byte counts, so "03" decodes as on.
            setting.setFence((fence & 0x01) != 0 ? "1" : "0");
            
        } catch (NumberFormatException e) {
            // 解析错误时设置默认值
            setDefaultValues(setting);
        }
    }
    
    /**
     * 设置默认值
     */
    private static void setDefaultValues(TagInfo setting) {
        setting.setStrength("0");
        setting.setPower("0");
        setting.setShake("0");
        setting.setLight("0");
        setting.setSound("0");
        setting.setSignal("0");
        setting.setStartTime("00:00");
        setting.setEndTime("23:59");
        setting.setFence("0");
    }
    
    /**
     * 创建示例设置信息
     * 
     * @return 编码后的十六进制字符串
     */
    public static String createExampleSetting() {
        TagInfo setting = new TagInfo();
        // Encodes to "F1FF0000235901": strength F, power flag 1, signal FF, times 0000 and 2359,
        // fence 01.
        setting.setStrength("15");        // 0x0F
        setting.setPower("1");
        setting.setShake("0");
        setting.setLight("0");
        setting.setSound("0");
        setting.setSignal("255");         // 信号强度: 0xFF
        setting.setStartTime("00:00");    // 开始时间: 0000
        setting.setEndTime("23:59");      // 结束时间: 2359
        setting.setFence("1");            // 电子围栏: 1=开启
        
        return encodeSetting(setting);
    }
    
    /**
     * 测试编码和解码功能
     */
    public static void testEncodeDecode() {
        // 创建测试数据
        TagInfo setting = new TagInfo();
        setting.setStrength("10");        // 0x0A
        setting.setPower("1");
        setting.setShake("1");
        setting.setLight("0");
        setting.setSound("1");
        setting.setSignal("128");         // 信号强度: 0x80
        setting.setStartTime("08:30");    // 开始时间: 0830
        setting.setEndTime("18:45");      // 结束时间: 1845
        setting.setFence("0");            // 电子围栏: 0=关闭
        
        // 编码
        String encoded = encodeSetting(setting);
        System.out.println("Encoded: " + encoded);
        System.out.println("Length: " + encoded.length());
        System.out.println("Valid: " + isValidSetting(encoded));
        
        // 解码
        TagInfo decodedSetting = new TagInfo();
        // Decoding the encoded text should give back the same field values, with times restored to
        // HH:MM form.
        decodeSetting(encoded, decodedSetting);
        
        // 输出解码结果
        System.out.println("Decoded - Strength: " + decodedSetting.getStrength());
        System.out.println("Decoded - Power: " + decodedSetting.getPower());
        System.out.println("Decoded - Shake: " + decodedSetting.getShake());
        System.out.println("Decoded - Light: " + decodedSetting.getLight());
        System.out.println("Decoded - Sound: " + decodedSetting.getSound());
        System.out.println("Decoded - Signal: " + decodedSetting.getSignal());
        System.out.println("Decoded - StartTime: " + decodedSetting.getStartTime());
        System.out.println("Decoded - EndTime: " + decodedSetting.getEndTime());
        System.out.println("Decoded - Fence: " + decodedSetting.getFence());
    }
    
    /**
     * 检查编码字符串是否有效
     * 
     * @param hexString 编码字符串
     * @return 是否有效
     */
    public static boolean isValidSetting(String hexString) {
        if (TextUtils.isEmpty(hexString)) {
            return false;
        }
        
        // 检查长度是否为14个字符（7字节）
        if (hexString.length() != 14) {
            return false;
        }
        
        // 检查各字段能否解析（时间字段按十进制）
        try {
            Integer.parseInt(hexString.substring(0, 1), 16);  // 1. 强度
            Integer.parseInt(hexString.substring(1, 2), 16);  // 2. 功能位
            Integer.parseInt(hexString.substring(2, 4), 16);  // 3. 信号强度
            // Time fields are parsed in base 10, so a hex letter there makes the code invalid,
            // even though decodeSetting copies times without parsing them.
            Integer.parseInt(hexString.substring(4, 8), 10);  // 4. 开始时间
            Integer.parseInt(hexString.substring(8, 12), 10); // 5. 结束时间
            Integer.parseInt(hexString.substring(12, 14), 16); // 6. 电子围栏
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
