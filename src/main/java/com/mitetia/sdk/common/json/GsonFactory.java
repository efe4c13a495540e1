/*
 * Lazily builds two shared Gson instances that both use a UTC date adapter and a polymorphic Event
 * adapter. The first escapes HTML and writes each Event's class name under internalType; the
 * second disables HTML escaping and omits that key. Reading an Event looks up internalType and
 * hands the JSON back to Gson with the named class, so Event JSON can be read back only if it
 * carries that key.
 */
package com.mitetia.sdk.common.json;

import com.mitetia.sdk.common.FsLog;
import com.mitetia.sdk.common.events.model.Event;
import com.mitetia.sdk.common.constants.LogTags;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GsonFactory {
    public static final String INTERNAL_TYPE_KEY = "internalType";
    private static Gson gson;
    private static Gson gsonNoHtmlEscaping;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateAdapter())
                    .registerTypeAdapter(Event.class, new EventTypeAdapter(true))
                    .create();
        }

        return gson;
    }

    /**
     * Millisecond precision with a literal Z; the adapter sets the formatter to UTC so that the Z
     * is accurate.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so both methods are
     * synchronized on the one formatter each adapter holds.
     */
    private static class DateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
        private final DateFormat dateFormat;

        public DateAdapter() {
            // A fixed locale keeps the output independent of the device's default locale.
            dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.CANADA);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            try {
                return dateFormat.parse(jsonElement.getAsString());
            } catch (ParseException e) {
                // Wrapped so callers see Gson's usual parse failure type.
                throw new JsonParseException(e);
            }
        }

        @Override
        public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(dateFormat.format(date));
        }
    }

    public static Gson getGsonNoHtmlEscaping() {
        if (gsonNoHtmlEscaping == null) {
            gsonNoHtmlEscaping = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateAdapter())
                    .registerTypeAdapter(Event.class, new EventTypeAdapter(false))
                    .disableHtmlEscaping()
                    .create();
        }
        return gsonNoHtmlEscaping;
    }

    /**
     * Raw interfaces, registered only for Event.class; the cast to Event in serialize relies on
     * that registration.
     */
    private static class EventTypeAdapter implements JsonDeserializer, JsonSerializer {

        boolean includeInternalType = true;

        public EventTypeAdapter(boolean includeTypePropertyForCommon) {
            this.includeInternalType = includeTypePropertyForCommon;
        }

        public Event deserializeEvent(JsonElement element, Type arg1,
                                      JsonDeserializationContext ctx) {

            JsonObject obj = element.getAsJsonObject();
            JsonElement type = obj.get(INTERNAL_TYPE_KEY);
            // Untagged JSON is logged and yields null instead of an exception; loadEvents in
            // EventDatabase counts such rows as bad and deletes them.
            if(type == null){
                FsLog.logDetail(FsLog.LogLevel.WARN, LogTags.EVENTS, "Error de-serializing event object:" + obj.toString());
                return null;
            }

            String typeName = type.getAsString();

            try {
                Class<?> clazz = Class.forName(typeName);

                // Deserializing as the concrete class rather than Event keeps Gson from routing
                // back into this adapter.
                return ctx.deserialize(element, clazz);
            } catch (ClassNotFoundException e) {
                    throw new JsonParseException("Unknown element type: " + typeName, e);
            }
        }

        public JsonElement serializeEvent(Event element, Type arg1,
                                          JsonSerializationContext ctx) {
            // Serializing with the runtime class both picks up subclass fields and avoids
            // recursing into this adapter.
            JsonObject result = ctx.serialize(element, element.getClass()).getAsJsonObject();
            if(includeInternalType) {
                // Only the escaping instance adds this key, so output of getGsonNoHtmlEscaping
                // cannot be deserialized back into an Event by either instance.
                result.add(INTERNAL_TYPE_KEY, new JsonPrimitive(element.getClass().getCanonicalName()));
            }
            return result;
        }

        @Override
        public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            return deserializeEvent(jsonElement, type, jsonDeserializationContext);
        }

        @Override
        public JsonElement serialize(Object o, Type type, JsonSerializationContext jsonSerializationContext) {
            return serializeEvent((Event)o, type, jsonSerializationContext);
        }
    }
}
