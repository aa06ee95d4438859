/*
 * Retrofit converter factory that serializes request bodies and parses response bodies with
 * fastjson. Settings sit in mutable fields, changed through chaining setters on an instance from
 * create(). Each call to responseBodyConverter or requestBodyConverter passes the current values
 * into a new converter, so a setter affects only converters made after it.
 */
package com.bratatro.yue.request.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义 FastJson  解析，可根据需要指定 FastJson 特性
 *
 */
public class FastJsonConverterFactory extends Converter.Factory {

    /**
     * Defaults are the global parser config and fastjson's default feature mask; the three fields
     * left null make the converters skip or empty those options.
     */
    private ParserConfig parserConfig = ParserConfig.getGlobalInstance();
    private Feature[] parserFeatures;
    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;
    private int parserFeature = JSON.DEFAULT_PARSER_FEATURE;

    /**
     * Private, so instances come only from create().
     */
    private FastJsonConverterFactory() {
    }

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    /**
     * 只负责解析响应体
     *
     * @param type         响应体的类型
     * @param annotations  方法的注解
     * @param retrofit     Retrofit对象
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Never returns null, so Retrofit sends every response type to this factory; the type is
        // passed on, but the annotations are not looked at.
        return new FastJsonResponseBodyConverter<>(type, parserConfig, parserFeature, parserFeatures);
    }

    /**
     * 只负责序列化请求体
     *
     * @param type              请求体的类型
     * @param parameterAnnotations 方法参数的注解
     * @param methodAnnotations    方法的注解
     * @param retrofit          Retrofit对象
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Accepts every request type as well; type is unused because fastjson serializes from the
        // runtime value.
        return new FastJsonRequestBodyConverter<>(serializeConfig, serializerFeatures);
    }

    public ParserConfig getParserConfig() {
        return parserConfig;
    }

    public FastJsonConverterFactory setParserConfig(ParserConfig parserConfig) {
        this.parserConfig = parserConfig;
        return this;
    }

    public int getParserFeature() {
        return parserFeature;
    }

    /**
     * set defaultParserFeature
     *
     * @see JSON#DEFAULT_PARSER_FEATURE
     */
    public FastJsonConverterFactory setParserFeature(int parserFeature) {
        // A bit mask of fastjson Feature flags, passed unchanged into each response converter
        // created afterwards.
        this.parserFeature = parserFeature;
        return this;
    }

    public Feature[] getParserFeatures() {
        return parserFeatures;
    }

    public FastJsonConverterFactory setParserFeatures(Feature[] parserFeatures) {
        this.parserFeatures = parserFeatures;
        return this;
    }

    public SerializeConfig getSerializeConfig() {
        return serializeConfig;
    }

    public FastJsonConverterFactory setSerializeConfig(SerializeConfig serializeConfig) {
        this.serializeConfig = serializeConfig;
        return this;
    }

    public SerializerFeature[] getSerializerFeatures() {
        return serializerFeatures;
    }

    public FastJsonConverterFactory setSerializerFeatures(SerializerFeature[] serializerFeatures) {
        this.serializerFeatures = serializerFeatures;
        return this;
    }

}
