/*
 * Wraps Gson for JSON parsing and serialising, turning parse failures into null instead of
 * exceptions. A shared INSTANCE serves parse, toString and getGson, and rebuild can replace it. A
 * separate MAP_INSTANCE turns a top-level JSON object into a HashMap whose values stay JsonElement
 * trees.
 */
package com.sina.snbaselib;

import androidx.arch.core.util.Function;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GsonUtil {
    private static Gson INSTANCE = new Gson();

    private static Gson MAP_INSTANCE = new GsonBuilder()
            .registerTypeAdapter(new TypeToken<HashMap<String, Object>>(){}.getType(),
                    new JsonDeserializer<HashMap<String, Object>>(){
                        @Override
                        public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

                            // Values are stored as JsonElement, not converted to Java types; input
                            // that is not a JSON object makes getAsJsonObject throw, and
                            // fromJsonToMap turns that into null.
                            HashMap map = new HashMap<>();

                            JsonObject object = json.getAsJsonObject();
                            Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
                            for(Map.Entry<String, JsonElement> entry : entrySet){
                                map.put(entry.getKey(), entry.getValue());
                            }

                            return map;
                        }
                    }).create();

    public static <T> T parse(String json, Class<T> clazz) {
        if(json != null) {
            try {
                return INSTANCE.fromJson(json, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static <T> T parse(byte[] json, Class<T> clazz) {
        T t = null;
        try {
            // Bytes are decoded as UTF-8; a null array throws, and the exception is caught, so the
            // result is null.
            String jsonString = new String(json, "utf-8");
            t = parse(jsonString, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> T parse(String json, Type type) {
        if(json != null) {
            try {
                return INSTANCE.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String toString(Object object) {
        return INSTANCE.toJson(object);
    }

    public static Gson getGson() {
        return INSTANCE;
    }

    public static void rebuild(Function<GsonBuilder, Void> function) {
        // Starts from a copy of the current configuration, lets the function add to it, then swaps
        // in the new instance. Gson objects obtained earlier from getGson keep the old setup, and
        // MAP_INSTANCE is not affected.
        GsonBuilder builder = INSTANCE.newBuilder();
        function.apply(builder);
        INSTANCE = builder.create();
    }

    public static Map fromJsonToMap(String json){
        // Null or empty input returns null, as does any parse failure below.
        if(SNTextUtils.isEmpty(json)){
            return null;
        }

        Map map = null;
        try{
            map = MAP_INSTANCE.fromJson(json,new TypeToken<HashMap<String, Object>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
}
