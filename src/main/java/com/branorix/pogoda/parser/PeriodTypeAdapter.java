/*
 * Gson adapter that writes a PeriodType as its enum constant name and reads one back through
 * PeriodType.fromName.
 */
package com.branorix.pogoda.parser;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.branorix.pogoda.model.PeriodType;

import java.io.IOException;

public class PeriodTypeAdapter extends TypeAdapter<PeriodType> {

    @Override
    public void write(JsonWriter out, PeriodType value) throws IOException {
        out.value(value.name());
    }

    @Override
    public PeriodType read(JsonReader in) throws IOException {
        // nextString accepts only a string or number token, so a JSON null here throws.
        final String type = in.nextString();
        return PeriodType.fromName(type);
    }

}
