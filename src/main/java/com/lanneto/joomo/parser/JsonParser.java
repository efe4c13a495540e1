package com.lanneto.joomo.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gson wrapper: parses a response into the class it was made for, and writes objects as JSON.
 * Dates are read with the given format.
 */
public class JsonParser<T> {

    private final Class<T> mClass;
    private final Gson mGson;

    public JsonParser(Class<T> clazz) {
        this(clazz, null);
    }

    public JsonParser(Class<T> clazz, String dateFormat) {
        mClass = clazz;
        mGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer(dateFormat)).create();
    }

    public T parse(String json) {
        return mGson.fromJson(json, mClass);
    }

    public String create(Object object) {
        return mGson.toJson(object);
    }

    /**
     * Reads a date written in the given format; without one, or when the text does not match it,
     * a number is taken as milliseconds and null is returned for anything else.
     */
    public static class DateDeserializer implements JsonDeserializer<Date> {

        private final String mDateFormat;

        public DateDeserializer() {
            this(null);
        }

        public DateDeserializer(String dateFormat) {
            mDateFormat = dateFormat;
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String text = json.getAsString();
            if (mDateFormat != null) {
                try {
                    return new SimpleDateFormat(mDateFormat, Locale.US).parse(text);
                } catch (ParseException e) {
                    // falls through to a numeric date
                }
            }
            try {
                return new Date(Long.parseLong(text));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
