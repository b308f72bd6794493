/*
 * Builds a request signature: each map entry becomes key=value, the entries are joined with "&",
 * and the joined text is MD5-hashed as UTF-8 and returned as uppercase hex.
 */
package com.melvidor.gps365.util;

import java.security.MessageDigest;
import java.util.Map;

public class SignUtil {


    public static String createSign(Map<String, String> mapeData){
        StringBuffer sb=new StringBuffer();

        // Entries follow the map's iteration order, so the caller must supply the order the server
        // expects, such as a sorted map.
        for(Map.Entry<String,String> entry:mapeData.entrySet()){
            String keyString=entry.getKey();
            String valueString=entry.getValue();
            sb.append(keyString+"="+valueString+"&");
        }

        // Drops the trailing "&". An empty map gives lastIndexOf -1, which is clamped to 0, so the
        // empty text is hashed.
        return MD5Encode(sb.substring(0,Math.max(0,sb.lastIndexOf("&"))),"utf-8").toUpperCase();

    }
    private static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    private static String byteToHexString(byte b) {
        int n = b;
        // Maps a signed byte to 0–255 before splitting it into two hex digits: -1 becomes 255,
        // giving "ff".
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String MD5Encode(String origin, String charsetname) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset name falls back to the platform's default encoding.
            if (charsetname == null || "".equals(charsetname)) {
                resultString = byteArrayToHexString(md.digest(resultString
                        .getBytes()));
            }else {
                resultString = byteArrayToHexString(md.digest(resultString
                        .getBytes(charsetname)));
            }
        } catch (Exception exception) {

        }
        return resultString;
    }

    private static final String hexDigits[] = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

}
