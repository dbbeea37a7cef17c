/*
 * Stand-in for the outside servers the app talks to, none of which can be had: the weather
 * JSON-RPC service (getAllCities, getPopularCities, getLocation, getMapData, getWeatherData), the
 * push configuration (savePushConfiguration), the splash ad server with its image, and the Kropka,
 * Gemius and Garvevo statistics collectors. Weather answers are computed from the request, the
 * date and the cities in stubs/server/cities.csv. Hits are counted per kind and served as a JSON
 * object at GET /stand-in/hits; saved push subscriptions (udid -> subscriptions) at
 * GET /stand-in/subscriptions. GET /stand-in/stop stops it (tests in other sandboxes hold no handle).
 *
 * Run from the repository root (JDK only): java stubs/server/StandInServer.java 18089
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final String CITIES_FILE = "stubs/server/cities.csv";
    private static final int POPULAR_CITIES = 10;
    /** Days with the four parts of the day (the day buttons), days in all (the long-term view). */
    private static final int HOURLY_DAYS = 6;
    private static final int FORECAST_DAYS = 14;
    /** Days the map's day selector shows. */
    private static final int MAP_DAYS = 7;
    private static final String SPLASH_IMAGE_PATH = "/stand-in/splash.png";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final String[] WEEKDAYS = {"poniedziałek", "wtorek", "środa", "czwartek",
            "piątek", "sobota", "niedziela"};
    private static final String[] PARTS = {"noc", "rano", "poludnie", "wieczor"};
    private static final float[] PART_TEMP = {-4f, -1f, 4f, 1f};
    // Status keys the app has icons for, by cloud level (0-4); wet ones from level 2 up
    private static final String[] DRY = {"Słonecznie", "Prawie bezchmurnie",
            "Zachmurzenie umiarkowane", "Duże zachmurzenie", "Całkowite zachmurzenie"};
    private static final String[] RAIN = {"Zachmurzenie umiarkowane, deszczowo",
            "Duże zachmurzenie, deszczowo", "Całkowite zachmurzenie, deszczowo"};
    private static final String[] SNOW = {"Zachmurzenie umiarkowane, śnieg",
            "Duże zachmurzenie, śnieg", "Całkowite zachmurzenie, śnieg"};
    private static final String[] SLEET = {"Zachmurzenie umiarkowane, śnieg z deszczem",
            "Duże zachmurzenie, śnieg z deszczem", "Całkowite zachmurzenie, śnieg z deszczem"};

    private final HttpServer mServer;
    private final List<String[]> mCities = new ArrayList<>();
    private final Map<String, Integer> mHits = new TreeMap<>();
    private final Map<String, String> mSubscriptions = new TreeMap<>();
    private final byte[] mSplashImage;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Stand-in server listening on http://127.0.0.1:" + args[0]);
    }

    /** Listens on 127.0.0.1:port until stop(). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    private StandInServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(CITIES_FILE), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                mCities.add(line.split(";"));
            }
        }
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, new Color(0xFF, 0xC1, 0x07).getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        mSplashImage = png.toByteArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("POST")) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                if (path.equals("/v1/events")) {
                    count("garvevo");
                    reply(ex, 200, null, null);
                } else {
                    reply(ex, 200, "application/json", rpc(body));
                }
            } else if (path.equals("/stand-in/hits")) {
                reply(ex, 200, "application/json", toJson(mHits));
            } else if (path.equals("/stand-in/subscriptions")) {
                reply(ex, 200, "application/json", toJson(mSubscriptions));
            } else if (path.equals("/stand-in/stop")) {
                reply(ex, 200, null, null);
                new Thread(this::stop).start();
            } else if (path.equals(SPLASH_IMAGE_PATH)) {
                count("splashImage");
                reply(ex, 200, "image/png", mSplashImage);
            } else if (path.startsWith("/_s/csr-005/")) {
                count("splash");
                String image = "http://" + ex.getRequestHeaders().getFirst("Host") + SPLASH_IMAGE_PATH;
                reply(ex, 200, "application/json", obj("top", obj("ver", 1, "image", image,
                        "bg", "#1565C0", "time", "2")));
            } else if (path.startsWith("/_s/kropka/")) {
                count("kropka");
                count("kropka/" + kropkaEvent(ex.getRequestURI().getRawQuery()));
                reply(ex, 200, null, null);
            } else {
                count("gemius");
                reply(ex, 200, null, null);
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    /** The VE (event name) parameter of a Kropka hit, or its RT (hit type) when it has none. */
    private static String kropkaEvent(String query) {
        String type = "";
        for (String param : (query == null ? "" : query).split("&")) {
            if (param.startsWith("VE=")) {
                return param.substring(3);
            }
            if (param.startsWith("RT=")) {
                type = param.substring(3);
            }
        }
        return type;
    }

    // ---- JSON-RPC ----

    @SuppressWarnings("unchecked")
    private Object rpc(String body) {
        Map<String, Object> call = (Map<String, Object>) new Parser(body).value();
        String method = (String) call.get("method");
        Map<String, Object> params = (Map<String, Object>) call.get("params");
        count(method);
        Object result;
        switch (method) {
            case "getAllCities":
                result = places(mCities);
                break;
            case "getPopularCities":
                result = places(mCities.subList(0, POPULAR_CITIES));
                break;
            case "getLocation":
                result = place(nearest(num(params, "lat"), num(params, "lng")));
                break;
            case "getMapData":
                result = mapData((Map<String, Object>) params.get("southwest"),
                        (Map<String, Object>) params.get("northeast"), (int) num(params, "limit"));
                break;
            case "getWeatherData":
                result = weatherData((List<Object>) params.get("cities"));
                break;
            case "savePushConfiguration":
                mSubscriptions.put(String.valueOf(params.get("udid")), String.valueOf(params.get("subscriptions")));
                result = true;
                break;
            default:
                return obj("jsonrpc", "2.0", "id", call.get("id"), "error", obj("code", -32601,
                        "message", "Method not found: " + method));
        }
        // "result" last: getLocation's parser reads nothing after it
        return obj("jsonrpc", "2.0", "id", call.get("id"), "result", result);
    }

    private static double num(Map<String, Object> map, String name) {
        return ((Number) map.get(name)).doubleValue();
    }

    private static Json place(String[] c) {
        return obj("id", Long.parseLong(c[0]), "city", c[1], "region", c[2], "country", c[3],
                "lat", Double.parseDouble(c[4]), "lng", Double.parseDouble(c[5]));
    }

    private static List<Json> places(List<String[]> cities) {
        List<Json> list = new ArrayList<>();
        for (String[] c : cities) {
            list.add(place(c));
        }
        return list;
    }

    private String[] nearest(double lat, double lng) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] c : mCities) {
            // equirectangular distance is enough to rank places this close together
            double dLat = Double.parseDouble(c[4]) - lat;
            double dLng = (Double.parseDouble(c[5]) - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = c;
            }
        }
        return best;
    }

    private List<Json> mapData(Map<String, Object> sw, Map<String, Object> ne, int limit) {
        List<Json> list = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (String[] c : mCities) {
            double lat = Double.parseDouble(c[4]);
            double lng = Double.parseDouble(c[5]);
            if (list.size() == limit || lat < num(sw, "lat") || lat > num(ne, "lat")
                    || lng < num(sw, "lng") || lng > num(ne, "lng")) {
                continue;
            }
            List<Json> days = new ArrayList<>();
            for (int d = 0; d < MAP_DAYS; d++) {
                LocalDate date = today.plusDays(d);
                Weather w = day(c, date);
                Weather midday = part(c, date, 2);
                days.add(obj("temp", Math.round(midday.temp), "allergy", allergy(c, date),
                        "clouds", w.clouds, "drive", w.snow > 0 ? 3 : w.rain > 0 ? 2 : 1,
                        "rainfallAmount", w.rain, "tempMax", w.tempMax, "status", w.status,
                        "periodName", weekday(date), "date", DATE.format(date)));
            }
            list.add(obj("lat", lat, "lng", lng, "city", c[1], "data", days));
        }
        return list;
    }

    private Json weatherData(List<Object> ids) {
        Map<String, Object> result = new LinkedHashMap<>();
        LocalDate today = LocalDate.now();
        for (Object id : ids) {
            String[] c = city(String.valueOf(id));
            if (c == null) {
                continue;
            }
            List<Json> periods = new ArrayList<>();
            for (int d = 0; d < FORECAST_DAYS; d++) {
                LocalDate date = today.plusDays(d);
                double[] sun = sunriseSunset(c, date);
                periods.add(period(day(c, date), date, "DAY", weekday(date),
                        "sunrise", time(sun[0]), "sunset", time(sun[1])));
                if (d < HOURLY_DAYS) {
                    for (int p = 0; p < PARTS.length; p++) {
                        periods.add(period(part(c, date, p), date, "HOUR", PARTS[p]));
                    }
                }
            }
            // the container of a location's periods; the app keeps only what it holds
            result.put(c[0], obj("date", DATE.format(today), "periodType", "NONE",
                    "periodName", "none", "periods", periods));
        }
        return new Json(toJson(result));
    }

    private String[] city(String id) {
        for (String[] c : mCities) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static Json period(Weather w, LocalDate date, String type, String name, Object... extra) {
        Object[] fields = {"date", DATE.format(date), "periodType", type, "periodName", name,
                "humidity", w.humidity, "pressure", w.pressure, "pressureTend", w.pressureTend,
                "rainfallAmount", w.rain, "rainfallProb", w.rainProb, "snow", w.snowCover,
                "snowfallAmount", w.snow, "snowfallProb", w.snowProb, "status", w.status,
                "tempMax", w.tempMax, "tempMin", w.tempMin, "tempRealFeel", Math.round(w.feel),
                "waterTemp", w.waterTemp, "windDir", w.windDir, "windSpeed", w.windSpeed};
        Object[] all = new Object[fields.length + extra.length];
        System.arraycopy(fields, 0, all, 0, fields.length);
        System.arraycopy(extra, 0, all, fields.length, extra.length);
        return obj(all);
    }

    // ---- weather, derived from the city and the date ----

    private static final class Weather {
        float temp, tempMax, tempMin, feel, rain, snow, snowCover, waterTemp;
        int clouds, humidity, pressure, pressureTend, rainProb, snowProb, windDir, windSpeed;
        String status;
    }

    private static Random random(String[] c, LocalDate date, int salt) {
        return new Random(Long.parseLong(c[0]) * 1000003L + date.toEpochDay() * 101L + salt);
    }

    /**
     * The city's mean temperature that day: the season, the latitude, the day's swing over the
     * whole country and a little of the city's own.
     */
    private static float mean(String[] c, LocalDate date) {
        double season = 8 - 11 * Math.cos(2 * Math.PI * (date.getDayOfYear() - 20) / 365.25);
        double north = (Double.parseDouble(c[4]) - 52) * 0.6;
        double swing = new Random(date.toEpochDay()).nextGaussian() * 3 + random(c, date, 9).nextGaussian();
        return (float) (season - north + swing);
    }

    /** One part of the day (0 night ... 3 evening). */
    private static Weather part(String[] c, LocalDate date, int part) {
        Random day = random(c, date, 7);
        Random r = random(c, date, part);
        Weather w = new Weather();
        w.temp = round(mean(c, date) + PART_TEMP[part] + (float) r.nextGaussian());
        w.tempMax = w.temp;
        w.tempMin = round(w.temp - 1);
        w.clouds = Math.max(0, Math.min(100, day.nextInt(101) + r.nextInt(41) - 20));
        w.windSpeed = 2 + day.nextInt(25) + r.nextInt(6);
        w.windDir = day.nextInt(360);
        w.pressure = 1013 + (int) (day.nextGaussian() * 8) - (w.clouds - 50) / 10;
        w.pressureTend = day.nextInt(3) - 1;
        w.humidity = Math.min(100, 45 + w.clouds / 2 + (part == 0 ? 10 : 0));
        w.feel = w.temp - w.windSpeed / 10f;
        w.waterTemp = round(Math.max(1f, mean(c, date) + 2));
        int chance = w.clouds - 30;
        boolean wet = w.clouds >= 40 && r.nextInt(100) < chance;
        float amount = wet ? round(0.2f + r.nextInt(50) / 10f) : 0f;
        boolean rain = wet && w.temp > -1;
        boolean snow = wet && w.temp < 2;
        w.rain = rain ? amount : 0f;
        w.snow = snow ? amount : 0f;
        w.rainProb = Math.max(0, rain ? chance + 20 : chance / 2);
        w.snowProb = Math.max(0, snow ? chance + 20 : 0);
        w.snowCover = w.temp < 0 ? round(day.nextInt(30)) : 0f;
        w.status = status(w.clouds, w.rain > 0, w.snow > 0);
        return w;
    }

    /** The whole day, summed up from its four parts. */
    private static Weather day(String[] c, LocalDate date) {
        Weather w = part(c, date, 2);
        float rain = 0, snow = 0;
        int clouds = 0;
        for (int p = 0; p < PARTS.length; p++) {
            Weather pw = part(c, date, p);
            w.tempMax = Math.max(w.tempMax, pw.temp);
            w.tempMin = Math.min(w.tempMin, pw.temp);
            rain += pw.rain;
            snow += pw.snow;
            clouds += pw.clouds;
            w.rainProb = Math.max(w.rainProb, pw.rainProb);
            w.snowProb = Math.max(w.snowProb, pw.snowProb);
        }
        w.clouds = clouds / PARTS.length;
        w.rain = round(rain);
        w.snow = round(snow);
        w.status = status(w.clouds, rain > 0, snow > 0);
        return w;
    }

    private static String status(int clouds, boolean rain, boolean snow) {
        int level = Math.min(4, clouds / 20);
        if (!rain && !snow) {
            return DRY[level];
        }
        String[] wet = rain && snow ? SLEET : rain ? RAIN : SNOW;
        return wet[Math.max(2, level) - 2];
    }

    private static int allergy(String[] c, LocalDate date) {
        int month = date.getMonthValue();
        return month >= 4 && month <= 8 ? 1 + random(c, date, 11).nextInt(3) : 0;
    }

    /** Local sunrise and sunset hours from the city's position and the day of the year. */
    private static double[] sunriseSunset(String[] c, LocalDate date) {
        double lat = Math.toRadians(Double.parseDouble(c[4]));
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
        double halfDay = Math.toDegrees(Math.acos(-Math.tan(lat) * Math.tan(declination))) / 15;
        double zone = ZoneId.of("Europe/Warsaw").getRules().getOffset(date.atTime(12, 0)).getTotalSeconds() / 3600.0;
        double noon = 12 - Double.parseDouble(c[5]) / 15 + zone;
        return new double[] {noon - halfDay, noon + halfDay};
    }

    private static String time(double hours) {
        int minutes = (int) Math.round(hours * 60);
        return String.format(Locale.ROOT, "%d:%02d", minutes / 60, minutes % 60);
    }

    private static String weekday(LocalDate date) {
        return WEEKDAYS[date.getDayOfWeek().getValue() - 1];
    }

    private static float round(float value) {
        return Math.round(value * 10) / 10f;
    }

    // ---- HTTP and JSON ----

    private void count(String kind) {
        Integer n = mHits.get(kind);
        mHits.put(kind, n == null ? 1 : n + 1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body == null ? null : body instanceof byte[] ? (byte[]) body
                : body.toString().getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type",
                    type.startsWith("image") ? type : type + "; charset=UTF-8");
        }
        ex.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
        ex.close();
    }

    /** JSON text that is written as it is. */
    private static final class Json {
        final String text;

        Json(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static Json obj(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return new Json(toJson(map));
    }

    private static String toJson(Object value) {
        if (value == null || value instanceof Json || value instanceof Boolean || value instanceof Number) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(toJson(String.valueOf(e.getKey())))
                        .append(':').append(toJson(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                sb.append(sb.length() == 0 ? "[" : ",").append(toJson(item));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char ch : value.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    /** Reads a request body: objects, arrays, strings, numbers (as Double), true, false, null. */
    private static final class Parser {
        private final String mText;
        private int mPos;

        Parser(String text) {
            mText = text;
        }

        Object value() {
            skipSpace();
            char ch = mText.charAt(mPos);
            if (ch == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                mPos++;
                skipSpace();
                if (mText.charAt(mPos) == '}') {
                    mPos++;
                    return map;
                }
                do {
                    String name = (String) value();
                    skipSpace();
                    mPos++; // ':'
                    map.put(name, value());
                    skipSpace();
                } while (mText.charAt(mPos++) == ',');
                return map;
            }
            if (ch == '[') {
                List<Object> list = new ArrayList<>();
                mPos++;
                skipSpace();
                if (mText.charAt(mPos) == ']') {
                    mPos++;
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (mText.charAt(mPos++) == ',');
                return list;
            }
            if (ch == '"') {
                StringBuilder sb = new StringBuilder();
                mPos++;
                while ((ch = mText.charAt(mPos++)) != '"') {
                    if (ch == '\\') {
                        ch = mText.charAt(mPos++);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16);
                            mPos += 4;
                        } else if ("bfnrt".indexOf(ch) >= 0) {
                            ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                        }
                    }
                    sb.append(ch);
                }
                return sb.toString();
            }
            int start = mPos;
            while (mPos < mText.length() && ",}] \t\r\n".indexOf(mText.charAt(mPos)) < 0) {
                mPos++;
            }
            String word = mText.substring(start, mPos);
            return word.equals("null") ? null : word.equals("true") ? Boolean.TRUE
                    : word.equals("false") ? Boolean.FALSE : (Object) Double.valueOf(word);
        }

        private void skipSpace() {
            while (Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
        }
    }
}
