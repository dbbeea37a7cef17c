/*
 * Gson adapter that writes a PeriodName as its getPeriodName string and reads one back through
 * PeriodName.fromName.
 */
package com.branorix.pogoda.parser;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.branorix.pogoda.model.PeriodName;

import java.io.IOException;

public class PeriodNameAdapter extends TypeAdapter<PeriodName> {

    @Override
    public void write(JsonWriter out, PeriodName value) throws IOException {
        out.value(value.getPeriodName());
    }

    @Override
    public PeriodName read(JsonReader in) throws IOException {
        // nextString accepts only a string or number token, so a JSON null here throws.
        final String key = in.nextString();
        return PeriodName.fromName(key);
    }

}
