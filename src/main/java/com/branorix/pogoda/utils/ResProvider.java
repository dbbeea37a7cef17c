/*
 * Maps weather data to Android resource IDs and labels: wind angles to arrow drawables and compass
 * abbreviations, temperatures to background drawables and colour resources, and forecast
 * description strings to large and small icons for day or night. The lookup tables are static
 * TreeMaps filled once in static initializers and only read afterwards. Numeric lookups go through
 * getFloorEntryValue, which picks the entry with the greatest key not above the input, so each key
 * marks the lower edge of a band. Description lookups try the table for the requested part of day
 * first and fall back to the other one. When callers omit the day/night flag, isNight derives it
 * from the device clock.
 */
package com.branorix.pogoda.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.branorix.pogoda.logger.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import pl.privozo.pogoda.R;

/**
 * Static-only utility; the private constructor at the end prevents instances.
 */
public class ResProvider {

    /**
     * Log tag used when a description has no matching icon.
     */
    private static final String TAG = ResProvider.class.getSimpleName();

    /**
     * Keys are the lower edges of angle bands in degrees, and lookup takes the floor entry, so 100
     * falls under key 69 and 360 under key 338. The key 0 means a floor entry exists for every
     * accepted angle from 0 to 360.
     */
    static private final TreeMap<Integer, Integer> sDirectionIcons = new TreeMap<Integer, Integer>();
    static {
        sDirectionIcons.put(0, R.drawable.wind_direction_south);
        sDirectionIcons.put(23, R.drawable.wind_direction_south_west);
        sDirectionIcons.put(69, R.drawable.wind_direction_west);
        sDirectionIcons.put(113, R.drawable.wind_direction_north_west);
        sDirectionIcons.put(159, R.drawable.wind_direction_north);
        sDirectionIcons.put(203, R.drawable.wind_direction_north_east);
        sDirectionIcons.put(249, R.drawable.wind_direction_east);
        sDirectionIcons.put(293, R.drawable.wind_direction_south_east);
        sDirectionIcons.put(338, R.drawable.wind_direction_south);
    }

    /**
     * Uses the same floor scheme with its own band edges: 100 resolves to key 65 and gives "E",
     * and 340 resolves to key 335 and gives "N". Both 0 and 335 map to "N", so the north band
     * covers both ends of the circle.
     */
    static private final TreeMap<Integer, String> sDirectionNames = new TreeMap<Integer, String>();
    static {
        sDirectionNames.put(0, "N");
        sDirectionNames.put(25, "NE");
        sDirectionNames.put(65, "E");
        sDirectionNames.put(115, "SE");
        sDirectionNames.put(165, "S");
        sDirectionNames.put(205, "SW");
        sDirectionNames.put(245, "W");
        sDirectionNames.put(295, "NW");
        sDirectionNames.put(335, "N");
    }

    /**
     * Temperature bands keyed by their lower edge. The Integer.MIN_VALUE key gives every int a
     * floor entry. Traced: 15 resolves to key 10, -5 to key -9, -10 to key -19, and -25 to
     * Integer.MIN_VALUE.
     */
    static private final TreeMap<Integer, Integer> sBackgrounds = new TreeMap<Integer, Integer>();
    static {
        sBackgrounds.put(+20, R.drawable.bg_temp_plus_20);
        sBackgrounds.put(+10, R.drawable.bg_temp_plus_10_19);
        sBackgrounds.put(+1, R.drawable.bg_temp_plus_1_9);
        sBackgrounds.put(0, R.drawable.bg_temp_0);
        sBackgrounds.put(-9, R.drawable.bg_temp_minus_1_9);
        sBackgrounds.put(-19, R.drawable.bg_temp_minus_10_19);
        sBackgrounds.put(Integer.MIN_VALUE, R.drawable.bg_temp_minus_20);
    }

    /**
     * Uses the same band edges as sBackgrounds, so the colour and background picked for one
     * temperature always come from the same band.
     */
    static private final TreeMap<Integer, Integer> sColors = new TreeMap<Integer, Integer>();
    static {
        sColors.put(+20, R.color.temp_color_plus_20_35);
        sColors.put(+10, R.color.temp_color_plus_10_19);
        sColors.put(+1, R.color.temp_color_plus_1_9);
        sColors.put(0, R.color.temp_color_0);
        sColors.put(-9, R.color.temp_color_minus_1_9);
        sColors.put(-19, R.color.temp_color_minus_10_19);
        sColors.put(Integer.MIN_VALUE, R.color.temp_color_minus_20_35);
    }

    /**
     * Day large icons keyed by exact description text. Matching is case- and diacritic-sensitive,
     * so any spelling variation misses here and falls through to the night table or to 0.
     */
    private static Map<String, Integer> sDayIcons = new TreeMap<String, Integer>();
    static {
        sDayIcons.put("Słonecznie", R.drawable.weather_icons_big01);
        sDayIcons.put("Prawie bezchmurnie", R.drawable.weather_icons_big02);
        sDayIcons.put("Zachmurzenie umiarkowane", R.drawable.weather_icons_big03);
        sDayIcons.put("Duże zachmurzenie", R.drawable.weather_icons_big04);
        sDayIcons.put("Całkowite zachmurzenie", R.drawable.weather_icons_big05);
        sDayIcons.put("Przelotny deszcz", R.drawable.weather_icons_big10);
        sDayIcons.put("Zachmurzenie umiarkowane, deszczowo", R.drawable.weather_icons_big11);
        sDayIcons.put("Duże zachmurzenie, deszczowo", R.drawable.weather_icons_big12);
        sDayIcons.put("Całkowite zachmurzenie, deszczowo", R.drawable.weather_icons_big13);
        sDayIcons.put("Małe zachmurzenie, ulewa", R.drawable.weather_icons_big17);
        sDayIcons.put("Całkowite zachmurzenie, ulewy", R.drawable.weather_icons_big18);
        sDayIcons.put("Umiarkowane zachmurzenie, ulewy", R.drawable.weather_icons_big19);
        sDayIcons.put("Duże zachmurzenie, ulewy", R.drawable.weather_icons_big20);
        sDayIcons.put("Małe zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_big24);
        sDayIcons.put("Zachmurzenie umiarkowane, śnieg z deszczem", R.drawable.weather_icons_big25);
        sDayIcons.put("Duże zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_big26);
        sDayIcons.put("Całkowite zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_big27);
        sDayIcons.put("Zachmurzenie małe, śnieg", R.drawable.weather_icons_big31);
        sDayIcons.put("Zachmurzenie umiarkowane, śnieg", R.drawable.weather_icons_big32);
        sDayIcons.put("Duże zachmurzenie, śnieg", R.drawable.weather_icons_big33);
        sDayIcons.put("Całkowite zachmurzenie, śnieg", R.drawable.weather_icons_big34);
        sDayIcons.put("Gołoledź", R.drawable.weather_icons_big38);
        sDayIcons.put("Prawie bezchmurnie, możliwe burze", R.drawable.weather_icons_big39);
        sDayIcons.put("Umiarkowane zachmurzenie, burzowo", R.drawable.weather_icons_big41);
        sDayIcons.put("Duże zachmurzenie, burzowo", R.drawable.weather_icons_big43);
        sDayIcons.put("Całkowite zachmurzenie, burze", R.drawable.weather_icons_big45);
        sDayIcons.put("Umiarkowane zachmurzenie, burze śnieżne", R.drawable.weather_icons_big46);
        sDayIcons.put("Duże zachmurzenie, burze śnieżne", R.drawable.weather_icons_big48);
        sDayIcons.put("Zachmurzenie całkowite, burze śnieżne", R.drawable.weather_icons_big50);
        sDayIcons.put("Duże opady śniegu", R.drawable.weather_icons_big51);

    }

    /**
     * Small-size counterpart of sDayIcons with the same keys.
     */
    private static Map<String, Integer> sDaySmallIcons = new TreeMap<String, Integer>();
    static {
        sDaySmallIcons.put("Słonecznie", R.drawable.weather_icons_small01);
        sDaySmallIcons.put("Prawie bezchmurnie", R.drawable.weather_icons_small02);
        sDaySmallIcons.put("Zachmurzenie umiarkowane", R.drawable.weather_icons_small03);
        sDaySmallIcons.put("Duże zachmurzenie", R.drawable.weather_icons_small04);
        sDaySmallIcons.put("Całkowite zachmurzenie", R.drawable.weather_icons_small05);
        sDaySmallIcons.put("Przelotny deszcz", R.drawable.weather_icons_small10);
        sDaySmallIcons.put("Zachmurzenie umiarkowane, deszczowo", R.drawable.weather_icons_small11);
        sDaySmallIcons.put("Duże zachmurzenie, deszczowo", R.drawable.weather_icons_small12);
        sDaySmallIcons.put("Całkowite zachmurzenie, deszczowo", R.drawable.weather_icons_small13);
        sDaySmallIcons.put("Małe zachmurzenie, ulewa", R.drawable.weather_icons_small17);
        sDaySmallIcons.put("Całkowite zachmurzenie, ulewy", R.drawable.weather_icons_small18);
        sDaySmallIcons.put("Umiarkowane zachmurzenie, ulewy", R.drawable.weather_icons_small19);
        sDaySmallIcons.put("Duże zachmurzenie, ulewy", R.drawable.weather_icons_small20);
        sDaySmallIcons.put("Małe zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_small24);
        sDaySmallIcons.put("Zachmurzenie umiarkowane, śnieg z deszczem", R.drawable.weather_icons_small25);
        sDaySmallIcons.put("Duże zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_small26);
        sDaySmallIcons.put("Całkowite zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_small27);
        sDaySmallIcons.put("Zachmurzenie małe, śnieg", R.drawable.weather_icons_small31);
        sDaySmallIcons.put("Zachmurzenie umiarkowane, śnieg", R.drawable.weather_icons_small32);
        sDaySmallIcons.put("Duże zachmurzenie, śnieg", R.drawable.weather_icons_small33);
        sDaySmallIcons.put("Całkowite zachmurzenie, śnieg", R.drawable.weather_icons_small34);
        sDaySmallIcons.put("Gołoledź", R.drawable.weather_icons_small38);
        sDaySmallIcons.put("Prawie bezchmurnie, możliwe burze", R.drawable.weather_icons_small39);
        sDaySmallIcons.put("Umiarkowane zachmurzenie, burzowo", R.drawable.weather_icons_small41);
        sDaySmallIcons.put("Duże zachmurzenie, burzowo", R.drawable.weather_icons_small43);
        sDaySmallIcons.put("Całkowite zachmurzenie, burze", R.drawable.weather_icons_small45);
        sDaySmallIcons.put("Umiarkowane zachmurzenie, burze śnieżne", R.drawable.weather_icons_small46);
        sDaySmallIcons.put("Duże zachmurzenie, burze śnieżne", R.drawable.weather_icons_small48);
        sDaySmallIcons.put("Zachmurzenie całkowite, burze śnieżne", R.drawable.weather_icons_small50);
        sDaySmallIcons.put("Duże opady śniegu", R.drawable.weather_icons_small51);
    }

    /**
     * Night large icons. The key set differs from the day table: some descriptions appear only
     * here and some only in the day table, and several keys share the day entry's drawable. The
     * fallback in big relies on this overlap.
     */
    private static Map<String, Integer> sNightIcons = new TreeMap<String, Integer>();
    static {
        sNightIcons.put("Całkowite zachmurzenie", R.drawable.weather_icons_big05);
        sNightIcons.put("Prawie bezchmurna noc", R.drawable.weather_icons_big06);
        sNightIcons.put("Zachmurzenie umiarkowane", R.drawable.weather_icons_big07);
        sNightIcons.put("Duże zachmurzenie", R.drawable.weather_icons_big08);
        sNightIcons.put("Bezchmurna noc", R.drawable.weather_icons_big09);
        sNightIcons.put("Całkowite zachmurzenie, deszczowo", R.drawable.weather_icons_big13);
        sNightIcons.put("Przelotny deszcz", R.drawable.weather_icons_big14);
        sNightIcons.put("Zachmurzenie umiarkowane, deszczowo", R.drawable.weather_icons_big15);
        sNightIcons.put("Duże zachmurzenie, deszczowo", R.drawable.weather_icons_big16);
        sNightIcons.put("Całkowite zachmurzenie, ulewy", R.drawable.weather_icons_big18);
        sNightIcons.put("Małe zachmurzenie, ulewy", R.drawable.weather_icons_big21);
        sNightIcons.put("Zachmurzenie umiarkowane, ulewy", R.drawable.weather_icons_big22);
        sNightIcons.put("Duże zachmurzenie, ulewy", R.drawable.weather_icons_big23);
        sNightIcons.put("Całkowite zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_big27);
        sNightIcons.put("Małe zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_big28);
        sNightIcons.put("Zachmurzenie umiarkowane, śnieg z deszczem", R.drawable.weather_icons_big29);
        sNightIcons.put("Duże zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_big30);
        sNightIcons.put("Całkowite zachmurzenie, śnieg", R.drawable.weather_icons_big34);
        sNightIcons.put("Zachmurzenie małe, śnieg", R.drawable.weather_icons_big35);
        sNightIcons.put("Zachmurzenie umiarkowane, śnieg", R.drawable.weather_icons_big36);
        sNightIcons.put("Zachmurzenie duże, śnieg", R.drawable.weather_icons_big37);
        sNightIcons.put("Gołoledź", R.drawable.weather_icons_big38);
        sNightIcons.put("Prawie bezchmurnie, możliwe burze", R.drawable.weather_icons_big40);
        sNightIcons.put("Umiarkowane zachmurzenie, burzowo", R.drawable.weather_icons_big42);
        sNightIcons.put("Duże zachmurzenie, burzowo", R.drawable.weather_icons_big44);
        sNightIcons.put("Całkowite zachmurzenie, burze", R.drawable.weather_icons_big45);
        sNightIcons.put("Duże zachmurzenie, burze śnieżne", R.drawable.weather_icons_big49);
        sNightIcons.put("Zachmurzenie całkowite, burze śnieżne", R.drawable.weather_icons_big50);
        sNightIcons.put("Duże opady śniegu", R.drawable.weather_icons_big51);
    }

    /**
     * Small-size counterpart of sNightIcons with the same keys.
     */
    private static Map<String, Integer> sNightSmallIcons = new TreeMap<String, Integer>();
    static {
        sNightSmallIcons.put("Całkowite zachmurzenie", R.drawable.weather_icons_small05);
        sNightSmallIcons.put("Prawie bezchmurna noc", R.drawable.weather_icons_small06);
        sNightSmallIcons.put("Zachmurzenie umiarkowane", R.drawable.weather_icons_small07);
        sNightSmallIcons.put("Duże zachmurzenie", R.drawable.weather_icons_small08);
        sNightSmallIcons.put("Bezchmurna noc", R.drawable.weather_icons_small09);
        sNightSmallIcons.put("Całkowite zachmurzenie, deszczowo", R.drawable.weather_icons_small13);
        sNightSmallIcons.put("Przelotny deszcz", R.drawable.weather_icons_small14);
        sNightSmallIcons.put("Zachmurzenie umiarkowane, deszczowo", R.drawable.weather_icons_small15);
        sNightSmallIcons.put("Duże zachmurzenie, deszczowo", R.drawable.weather_icons_small16);
        sNightSmallIcons.put("Całkowite zachmurzenie, ulewy", R.drawable.weather_icons_small18);
        sNightSmallIcons.put("Małe zachmurzenie, ulewy", R.drawable.weather_icons_small21);
        sNightSmallIcons.put("Zachmurzenie umiarkowane, ulewy", R.drawable.weather_icons_small22);
        sNightSmallIcons.put("Duże zachmurzenie, ulewy", R.drawable.weather_icons_small23);
        sNightSmallIcons.put("Całkowite zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_small27);
        sNightSmallIcons.put("Małe zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_small28);
        sNightSmallIcons.put("Zachmurzenie umiarkowane, śnieg z deszczem", R.drawable.weather_icons_small29);
        sNightSmallIcons.put("Duże zachmurzenie, śnieg z deszczem", R.drawable.weather_icons_small30);
        sNightSmallIcons.put("Całkowite zachmurzenie, śnieg", R.drawable.weather_icons_small34);
        sNightSmallIcons.put("Zachmurzenie małe, śnieg", R.drawable.weather_icons_small35);
        sNightSmallIcons.put("Zachmurzenie umiarkowane, śnieg", R.drawable.weather_icons_small36);
        sNightSmallIcons.put("Zachmurzenie duże, śnieg", R.drawable.weather_icons_small37);
        sNightSmallIcons.put("Gołoledź", R.drawable.weather_icons_small38);
        sNightSmallIcons.put("Prawie bezchmurnie, możliwe burze", R.drawable.weather_icons_small40);
        sNightSmallIcons.put("Umiarkowane zachmurzenie, burzowo", R.drawable.weather_icons_small42);
        sNightSmallIcons.put("Duże zachmurzenie, burzowo", R.drawable.weather_icons_small44);
        sNightSmallIcons.put("Całkowite zachmurzenie, burze", R.drawable.weather_icons_small45);
        sNightSmallIcons.put("Duże zachmurzenie, burze śnieżne", R.drawable.weather_icons_small49);
        sNightSmallIcons.put("Zachmurzenie całkowite, burze śnieżne", R.drawable.weather_icons_small50);
        sNightSmallIcons.put("Duże opady śniegu", R.drawable.weather_icons_small51);
    }

    /**
     * Returns a drawable resource id for a description. It looks in the table for the requested
     * part of day first and then in the other, so text known only to the day table still gets an
     * icon at night. Unknown text is logged at debug level and yields 0, which callers must treat
     * as no icon. description must be non-null because trim is called on it.
     */
    public static int big(String description, boolean isNight) {
        // Trimming lets text with surrounding whitespace still match the table keys exactly.
        String key = description.trim();
        Integer id;
        if (isNight) {
            id = sNightIcons.get(key);
            if (id == null) {
                id = sDayIcons.get(key);
            }
        } else {
            id = sDayIcons.get(key);
            if (id == null) {
                id = sNightIcons.get(key);
            }
        }
        // Substituting 0 lets the Integer be unboxed in the return without a NullPointerException
        // when both tables miss.
        if (id == null) {
            Logger.d(TAG, "No big icon. night: %s, status: %s", isNight, description);
            id = 0;
        }
        return id;
    }

    /**
     * Reads the device clock through isNight, so the same description can give different icons
     * depending on when this is called.
     */
    public static int big(String description) {
        return big(description, isNight());
    }

    /**
     * Same two-table lookup as big, but against the small-icon tables, with the same 0-and-log
     * result on a miss.
     */
    public static int small(String description, boolean isNight) {
        String key = description.trim();
        Integer id;
        if (isNight) {
            id = sNightSmallIcons.get(key);
            if (id == null) {
                id = sDaySmallIcons.get(key);
            }
        } else {
            id = sDaySmallIcons.get(key);
            if (id == null) {
                id = sNightSmallIcons.get(key);
            }
        }
        if (id == null) {
            Logger.d(TAG, "No small icon. night: %s, status: %s", isNight, description);
            id = 0;
        }
        return id;
    }

    public static int small(String description) {
        return small(description, isNight());
    }

    static private DateProvider sDateProvider = new DateProvider();

    /**
     * Rejects angles outside 0 to 360 inclusive with IllegalArgumentException. Any accepted angle
     * always finds a floor entry because the table starts at key 0.
     */
    static public int windDirectionIcon(int degree) {
        if (degree < 0 || degree > 360) {
            throw new IllegalArgumentException(
                    "Expected angle in range <0-360>, but got: " + degree
            );
        }
        return getFloorEntryValue(sDirectionIcons, degree);
    }

    /**
     * Same range rule as windDirectionIcon; returns the compass abbreviation for the angle's band.
     */
    static public String windDirectionName(int degree) {
        if (degree < 0 || degree > 360) {
            throw new IllegalArgumentException(
                    "Expected angle in range <0-360>, but got: " + degree
            );
        }
        return getFloorEntryValue(sDirectionNames, degree);
    }

    /**
     * Precedence is night with snow, then night with rain, then plain night, then rain, then snow,
     * then the temperature band. At night snow wins over rain, while by day rain wins. Temperature
     * matters only for dry daytime conditions: temp 25 with no rain, no snow and not night
     * resolves to key 20 and returns bg_temp_plus_20.
     */
    public static int getBgId(int temp, boolean isRain, boolean isSnow, boolean night) {
        if (night && isSnow) {
            return R.drawable.bg_night_snow;
        }

        if (night && isRain) {
            return R.drawable.bg_night_rain;
        }

        if (night) {
            return R.drawable.bg_night;
        }

        if (isRain) {
            return R.drawable.bg_rain;
        }

        if (isSnow) {
            return R.drawable.bg_snow;
        }

        return getFloorEntryValue(sBackgrounds, temp);
    }

    /**
     * Resolves the id through getBgId and loads the drawable through the context's resources, so
     * context must be non-null.
     */
    public static Drawable getBgDrawable(Context context, int temp, boolean isRain, boolean isSnow, boolean night) {
        int bgId = getBgId(temp, isRain, isSnow, night);
        return context.getResources().getDrawable(bgId);
    }

    /**
     * Night overrides everything, then precipitation, then the temperature band from sColors. For
     * example, -3 in daytime without precipitation resolves to key -9.
     */
    public static int getColorId(int temp, boolean rainOrSnow, boolean night) {
        if (night) {
            return R.color.night;
        }

        if (rainOrSnow) {
            return R.color.rain_snow;
        }

        return getFloorEntryValue(sColors, temp);
    }

    /**
     * Resolves the colour resource through getColorId and converts it to a colour value through
     * the context's resources.
     */
    public static int getColor(Context context, int temp, boolean rainOrSnow, boolean night) {
        int colorId = getColorId(temp, rainOrSnow, night);
        return context.getResources().getColor(colorId);
    }

    /**
     * Night is hour 21 through 5 in the device's default time zone, because HOUR_OF_DAY runs from
     * 0 to 23 and the test is above 20 or below 6. So 20:59 counts as day, 21:00 as night, and
     * 06:00 as day again.
     */
    public static boolean isNight() {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(new Date());
        int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
        return currentHour > 20 || currentHour < 6;
    }

    /**
     * Returns the value under the greatest key less than or equal to key. On API 9 and later it
     * uses TreeMap.floorEntry, which returns null when no key qualifies, so getValue would then
     * throw. Every map passed here has a key at or below any input its callers accept. Below API 9
     * a linear scan gives the same result.
     */
    private static <V> V getFloorEntryValue(TreeMap<Integer, V> m, Integer key) {
        if (Build.VERSION.SDK_INT >= 9)
            return m.floorEntry(key).getValue();
        else {
            // emulate pre-API9 behavior:
            // find the greatest key that is less or equal to the given key
            Integer floorKey = Integer.MIN_VALUE;
            // The scan keeps the largest key not above the input. It does not depend on iteration
            // order, although TreeMap iterates keys in ascending order.
            for (Integer k : m.keySet()) {
                if (k <= key && floorKey < k) {
                    floorKey = k;
                }
            }
            // If no key qualifies, floorKey stays Integer.MIN_VALUE, and the result is whatever is
            // stored under that key, or null.
            return m.get(floorKey);
        }
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private ResProvider() {
    }
}
