package com.melvidor.gps365.util;

import java.util.regex.Pattern;

public class VerifyUtil {

    /** 与修改密码页相同的需要过滤的字符 */
    private static final Pattern SPECIAL = Pattern.compile(
            "[`~*#&!$%^&()=|{}':;'\\[\\]<>/?~！#￥%……&*（）——|{}【】‘；：”“’。，、？ ]");

    /** 密码不含特殊字符时返回 true。 */
    public static boolean check(String password) {
        return password != null && !SPECIAL.matcher(password).find();
    }
}
