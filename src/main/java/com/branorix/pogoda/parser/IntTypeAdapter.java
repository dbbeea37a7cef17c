package com.branorix.pogoda.parser;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Registered for both int and Integer. Reads what FloatTypeAdapter reads ("12", "12.6"), rounding
 * a fraction. JSON null and an empty string give null, which Gson leaves unset on an int
 * field, so a primitive keeps its default 0.
 */
public class IntTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        Float value = new FloatTypeAdapter().read(in);
        return value == null ? null : Math.round(value);
    }

}
