/*
 * Parses a reply wrapped in the BaseResult envelope. The body is read as text and parsed as an
 * envelope, and its server time is recorded. On success the envelope itself, or else its data
 * field, is parsed into the target type; a failed code becomes a CodeErrorException. If fastjson
 * throws JSONException along the way, the whole text is parsed as the target type instead.
 */
package com.bratatro.yue.request.converter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.bratatro.yue.request.BaseResult;
import com.github.carecluse.superutil.CacheDiskUtils;
import com.github.carecluse.superutil.JsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 自定义 FastJson 解析器
 *
 */
final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private Type type;

    private ParserConfig parserConfig;

    private int parserFeature;

    private Feature[] parserFeatures;

    private static final Feature[] EMPTY_FEATURES = new Feature[0];

    FastJsonResponseBodyConverter(Type type,
                                  ParserConfig parserConfig, int parserFeature, Feature... parserFeatures) {
        this.type = type;
        this.parserConfig = parserConfig;
        this.parserFeature = parserFeature;
        this.parserFeatures = parserFeatures;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return parseBody(value);
    }

    public T parseBody(ResponseBody responseBody) throws IOException {
        String json = responseBody.string();
        try {
            BaseResult result;
            // noinspection ConstantConditions
            if (type instanceof Class && (type == BaseResult.class || ((Class) type).getSuperclass() == BaseResult.class)) {
                result = JSON.parseObject(json, type);
            } else {
                result = JSON.parseObject(json, BaseResult.class);
            }

            if (result == null) {
                // A null parse is treated as not an envelope, so the catch below parses the whole
                // text as the target type.
                throw new JSONException("");
            }
            if (result.systemTime > 0) {
                // Stores server minus local milliseconds, e.g. server 1000500 and local 1000000
                // store 500; a reply without systemTime leaves the stored value unchanged.
                CacheDiskUtils.getInstance().put("system_time_difference", Long.valueOf(result.systemTime - System.currentTimeMillis()));
            }
            if (result.isSuccess()) {
                if (type instanceof Class && (type == BaseResult.class || ((Class) type).getSuperclass() == BaseResult.class)) {
                    return (T) result;
                }
                String dataJson = JsonUtils.parseObject(json).getString("data");
                if (TextUtils.isEmpty(dataJson)) {
                    // Not a JSONException, so it bypasses the fallback and reaches the caller with
                    // code 399.
                    throw new CodeErrorException(BaseResult.FUTILITY_DATA_ERROR);
                }
                T model;
                try {
                    model = JSON.parseObject(dataJson, type, parserConfig, parserFeature,
                            parserFeatures != null ? parserFeatures : EMPTY_FEATURES);
                } catch (JSONException e) {
                    // Passes to the outer catch, so a data field that cannot be parsed leads to
                    // parsing the whole text as the target type.
                    throw e;
                }
                return model;

            } else {
                // Also bypasses the fallback, carrying the server's code and message.
                throw new CodeErrorException(result);
            }
        } catch (JSONException e) {
            // 不是统一格式时按整体解析
            return JSON.parseObject(json, type, parserConfig, parserFeature,
                    parserFeatures != null ? parserFeatures : EMPTY_FEATURES);
        } finally {
            // Closes the body on every path, including a fallback parse that throws.
            responseBody.close();
        }
    }

}
