/*
 * Turns a Tag into a JSON object with exactly five keys, passing each field back to the Gson
 * context so nested values go through whatever adapters that Gson instance has registered.
 */
package com.dalrera.android.services.core.remote.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.dalrera.android.services.core.internal.data.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Type;

public class TagSerializer implements JsonSerializer<Tag> {

    private static final Logger log = LoggerFactory.getLogger(TagSerializer.class);

    @Override
    public JsonElement serialize(Tag src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("ts", context.serialize(src.ts));
        jsonObject.add("type", context.serialize(src.type));
        jsonObject.add("key", context.serialize(src.key));
        jsonObject.add("value", context.serialize(src.value));
        // The kvStore field goes out under the shorter key kv, while the other four keep their own
        // names.
        jsonObject.add("kv", context.serialize(src.kvStore));
        return jsonObject;
    }
}
