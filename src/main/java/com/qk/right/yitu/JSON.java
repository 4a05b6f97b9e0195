package com.qk.right.yitu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.google.gson.internal.bind.SqlDateTypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.Map;

import unnamed.GsonFactory;

/**
 * JSON工具类
 */
public class JSON {

    public Gson gson;
    public boolean isLenientOnJson = false;
    public DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();
    public SqlDateTypeAdapter sqlDateTypeAdapter = new SqlDateTypeAdapter();

    public JSON() {
        gson = createGson()
                .registerTypeAdapter(java.util.Date.class, dateTypeAdapter)
                .registerTypeAdapter(java.sql.Date.class, sqlDateTypeAdapter)
                .create();
    }

    /**
     * 获取Gson
     * @return Gson
     */
    public Gson getGson() {
        return gson;
    }

    /**
     * 设置Gson
     * @param gson Gson
     * @return JSON 对象
     */
    public JSON setGson(Gson gson) {
        this.gson = gson;
        return this;
    }

    /**
     * 设置JSON在解析JSON时是否为宽松模式
     * @param lenientOnJson true 宽松模式，
     *                      false 默认
     * @return JSON
     */
    public JSON setLenientOnJson(boolean lenientOnJson) {
        isLenientOnJson = lenientOnJson;
        return this;
    }

    /**
     * 初始化一个 Gson
     * @return Gson
     */
    public static GsonBuilder createGson() {
        GsonFactory factory = new GsonFactory();
        GsonBuilder builder = factory.createBuilder();
        return builder;
    }

    /**
     * 解析json为指定类型对象
     * @param body 字符串json
     * @param returnType 类型对象Class
     * @param <T> T
     * @return 指定类型对象
     */
    public <T> T deserialize(String body, Type returnType) {
        try {
            if (isLenientOnJson) {
                JsonReader jsonReader = new JsonReader(new StringReader(body));
                jsonReader.setLenient(true);
                return gson.fromJson(jsonReader, returnType);
            } else {
                return gson.fromJson(body, returnType);
            }
        } catch (JsonParseException e) {
            // Fallback processing when failed to parse JSON form response body:
            // return the response body string directly for the String return type.
            if (returnType.equals(String.class))
                return (T) body;
            throw e;
        }
    }

    /**
     * 序列化一个对象为json字符串
     * @param obj Object
     * @return String
     */
    public String serialize(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * 根据discriminator值获取指定类型的Class
     * @param classByDiscriminatorValue Map
     * @param discriminatorValue discriminatorValue
     * @param <T> T
     * @return Class
     */
    public static <T> Class<? extends T> getClassByDiscriminator(
            Map<String, Class<? extends T>> classByDiscriminatorValue,
            String discriminatorValue) {
        Class<? extends T> clazz = (Class<? extends T>) classByDiscriminatorValue
                .get(discriminatorValue.toUpperCase());
        if (clazz == null)
            throw new IllegalArgumentException("cannot determine model class of name: <" + discriminatorValue
                    + ">");
        return clazz;

    }

    /**
     * 根据discriminator 从JsonElement 中获取 discriminatorValue
     * @param readElement JsonElement
     * @param discriminator discriminator
     * @return String
     */
    public static String getDiscriminatorValue(JsonElement readElement, String discriminator) {
        JsonElement element = readElement.getAsJsonObject().get(discriminator);
        if (null == element)
            throw new IllegalArgumentException("missing discriminator field: <" + discriminator + ">");
        return element.getAsString();
    }
}
