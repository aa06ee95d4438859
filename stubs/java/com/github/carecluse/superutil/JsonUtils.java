// Stand-in for carecluse superutil's JsonUtils (library not served), written from this app's callers: JSON on
// fastjson: parse into a class (parseObject), serialise (toJSONString), parse into a JSONObject
// (parseObject(json)).
package com.github.carecluse.superutil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }

    public static JSONObject parseObject(String json) {
        return JSON.parseObject(json);
    }
}
