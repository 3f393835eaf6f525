/*
 * Reads and writes JSON with one Gson instance shared by all calls, which Gson allows across
 * threads. Each fromJson takes text or a parsed JsonElement and a target given as a Class, Type or
 * TypeToken. It turns any exception from Gson into a DataParseError, so callers handle one checked
 * type.
 */
package com.valrivel.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;

import java.lang.reflect.Type;

/**
 * Gson 工具: one shared Gson; any failure to read JSON becomes a DataParseError.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    private GsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws DataParseError {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            throw new DataParseError(e);
        }
    }

    /**
     * A Type keeps generic arguments that a Class loses, such as a List of a model class, as
     * VCRequest does with its type argument.
     */
    public static <T> T fromJson(String json, Type type) throws DataParseError {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            throw new DataParseError(e);
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> token) throws DataParseError {
        try {
            return gson.fromJson(json, token.getType());
        } catch (Exception e) {
            throw new DataParseError(e);
        }
    }

    public static <T> T fromJson(JsonElement json, Type type) throws DataParseError {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            throw new DataParseError(e);
        }
    }

    public static <T> T fromJson(JsonElement json, TypeToken<T> token) throws DataParseError {
        try {
            return gson.fromJson(json, token.getType());
        } catch (Exception e) {
            throw new DataParseError(e);
        }
    }

    /**
     * Writing is not wrapped: an exception from Gson reaches the caller unchanged.
     */
    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static String toJson(Object obj, Type type) {
        return gson.toJson(obj, type);
    }
}
