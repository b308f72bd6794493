package com.melvidor.gps365.util;

import org.json.JSONArray;

import java.lang.reflect.Field;
import java.util.List;

public class JsonUtil {

    /** 删除 index 处元素（API 19 以下 JSONArray 没有 remove，改其内部列表）。 */
    public static void removeFromJsonArray(JSONArray array, int index) {
        try {
            Field values = JSONArray.class.getDeclaredField("values");
            values.setAccessible(true);
            ((List<?>) values.get(array)).remove(index);
        } catch (Exception e) {
            array.remove(index);
        }
    }
}
