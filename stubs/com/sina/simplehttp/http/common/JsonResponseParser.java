// Stand-in for the maker's HTTP library (not to be had): parses a JSON reply into a bean with Gson.
package com.sina.simplehttp.http.common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonResponseParser {
    private static final Gson GSON = new Gson();

    public Object parse(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
