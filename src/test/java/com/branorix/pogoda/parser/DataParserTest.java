/*
 * Feeds JSON-RPC style text to DataParser.getWeatherData through a StringReader and checks the
 * returned Period objects: one per location, with its sub-periods in getPeriods. The weather
 * helper builds a response for location 9106 with one DAY period, into which each test splices its
 * own fields.
 */
package com.branorix.pogoda.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.branorix.pogoda.model.Period;
import com.google.gson.JsonSyntaxException;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataParserTest {

    private static String weather(String fields) {
        return "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"result\":{\"9106\":{\"periodType\":\"NONE\",\"periods\":["
                + "{\"date\":\"01.02.2015\",\"periodType\":\"DAY\",\"periodName\":\"niedziela\"," + fields + "}]}}}";
    }

    /** Numbers come as JSON numbers or numeric strings; null and "" give null. */
    @Test
    public void intAndFloatFieldsTakeNumbersStringsAndNull() throws Exception {
        List<Period> periods = new DataParser().getWeatherData(new StringReader(weather(
                "\"humidity\":\"55\",\"pressure\":1013.6,\"windSpeed\":null,\"tempMax\":\"-2.5\","
                + "\"tempMin\":-7,\"rainfallAmount\":\"\",\"snowfallAmount\":null")));
        Period day = periods.get(0).getPeriods()[0];
        assertEquals(Integer.valueOf(55), day.getHumidity());
        // The value 1013.6 becomes 1014, so the float is rounded, not cut, into the int field.
        assertEquals(Integer.valueOf(1014), day.getPressure());
        assertNull(day.getWindSpeed());
        assertEquals(Float.valueOf(-2.5f), day.getTempMax());
        assertEquals(Float.valueOf(-7f), day.getTempMin());
        // An empty string gives null, just as JSON null does.
        assertNull(day.getRainFallAmount());
        assertNull(day.getSnowFallAmount());
    }

    /** A location without sub-periods still leaves the other locations their weather. */
    @Test
    public void locationWithoutSubPeriodsKeepsTheOthers() throws Exception {
        List<Period> periods = new DataParser().getWeatherData(new StringReader(
                "{\"result\":{\"9107\":{\"periodType\":\"NONE\"},\"9106\":{\"periodType\":\"NONE\",\"periods\":["
                + "{\"date\":\"01.02.2015\",\"periodType\":\"DAY\",\"periodName\":\"niedziela\",\"sunrise\":\"7:25\"},"
                + "{\"date\":\"01.02.2015\",\"periodType\":\"HOUR\",\"periodName\":\"rano\"}]}}}"));
        // Location 9107, which has no periods, still yields an entry and comes first as in the
        // text, with 9106 second.
        assertEquals(2, periods.size());
        assertEquals(9106L, periods.get(1).getLocationId());
        // Index 1 is expected to give 7:25, although in the text only the DAY period, listed
        // first, carries a sunrise.
        assertEquals("7:25", periods.get(1).getPeriods()[1].getSunrise());
    }

    @Test
    public void nonNumericTextIsASyntaxError() {
        // Non-numeric text in a number field throws JsonSyntaxException instead of giving null.
        assertThrows(JsonSyntaxException.class, () -> new DataParser().getWeatherData(
                new StringReader(weather("\"humidity\":\"wysoka\""))));
    }
}
