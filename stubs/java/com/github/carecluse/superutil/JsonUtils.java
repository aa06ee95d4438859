// Stand-in for carecluse superutil's com.github.carecluse.superutil.JsonUtils (library not served), written
// from this app's callers: JSON on fastjson: parse into a class (parseObject), serialise (b), parse into a
// JSONObject (c). The letter names are the only names the app has for those two.
package com.github.carecluse.superutil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String b(Object object) {
        return JSON.toJSONString(object);
    }

    public static JSONObject c(String json) {
        return JSON.parseObject(json);
    }
}
