// Stand-in for the app's own weather server (the hosts of the "WEATHER_ITALY_SRVS" server list, and the
// Firestore document store): a small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free
// port. It answers every URL the app builds (with or without the leading /api), computed from the request's query and
// form parameters and the data set italy.json (see WeatherData). Images are plain PNGs generated on request.
// The data set is read from the file named by the system property weatherserver.data, else from
// stubs/server/italy.json under the working directory, else from the class path resource /italy.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeatherServer {

    static final String DATA_PROPERTY = "weatherserver.data";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final WeatherData data;

    private WeatherServer(HttpServer http, ExecutorService executor, WeatherData data) {
        this.http = http;
        this.executor = executor;
        this.data = data;
    }

    // Binds 127.0.0.1 on a free port and starts serving.
    public static WeatherServer start() {
        try {
            WeatherData data = new WeatherData(readData());
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "weather-server");
                t.setDaemon(true);
                return t;
            });
            WeatherServer server = new WeatherServer(http, executor, data);
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // "127.0.0.1:<port>", the form the app's server list takes.
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public String url() {
        return "http://" + host();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        WeatherServer server = start();
        System.out.println(server.host());
        Thread.currentThread().join();
    }

    private static JsonObject readData() throws IOException {
        String property = System.getProperty(DATA_PROPERTY);
        Path file = property != null && !property.isEmpty() ? Paths.get(property) : Paths.get("stubs", "server", "italy.json");
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        InputStream in = WeatherServer.class.getResourceAsStream("/italy.json");
        if (in == null) {
            throw new IOException("weather server data not found: " + file.toAbsolutePath() + " or /italy.json");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---- requests ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, JsonElement element) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(JsonElement element) {
        return json(200, element);
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return json(status, o);
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = new HashMap<>();
            parseParameters(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parseParameters(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (hostHeader != null && !hostHeader.isEmpty() ? hostHeader : host());
            reply = route(exchange.getRequestURI().getPath(), params, base);
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // Query and form fields; the first value of a repeated field wins over later ones, form over query.
    private static void parseParameters(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        Map<String, String> found = new HashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            found.putIfAbsent(key, value);
        }
        params.putAll(found);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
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

    private Reply route(String path, Map<String, String> p, String base) {
        if (path.startsWith("/firestore/")) {
            return firestore(path.substring("/firestore/".length()), base);
        }
        if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length());
            return name.endsWith("_map.png") ? image(name, 300, 360) : image(name, 160, 120);
        }
        String route = path;
        while (route.startsWith("/api/")) {
            route = route.substring(4);
        }
        if (route.startsWith("/icons/countryflags/")) {
            return image("flag_" + route.substring("/icons/countryflags/".length()), 48, 32);
        }
        switch (route) {
            case "/indexstore.php":
                return api(p.get("api"), p, base);
            case "/weatherdata.php":
                return json(data.forecasts(p.get("cityid"), false));
            case "/weatherhourlydata.php":
                return json(data.forecasts(p.get("cityid"), true));
            case "/mapdata.php":
                return json(data.mapData(base));
            case "/maps.php":
                return json(data.maps(base));
            case "/configurationdata.php":
                return json(data.configuration(base));
            case "/locations.php":
                return json(data.locations(p.get("city"), p.get("lat"), p.get("long")));
            case "/lookupfornearbycity.php":
                return json(data.lookupNearby(p.get("city")));
            case "/infos/technicalmaps.php":
                return json(data.technicalMaps(base));
            case "/infos/articleslist.php":
                return json(data.articles(p.getOrDefault("cat", p.get("category")), base));
            case "/infos/articledetails.php":
                return orNotFound(data.articleDetails(articleId(p), base), "article not found");
            case "/infos/alertdetail.php":
                return json(data.alertDetails(base));
            case "/information/weatherdetail.php":
                return p.containsKey("cityid")
                        ? orNotFound(data.weatherDetail(p.get("cityid"), base), "city not found")
                        : orNotFound(data.articleDetails(articleId(p), base), "article not found");
            case "/likes/add_like.php":
                return orNotFound(data.addLike(articleId(p)), "article not found");
            case "/comments/commentslist.php":
                return orNotFound(data.comments(articleId(p)), "article not found");
            case "/comments/addcom.php":
                return orNotFound(data.addComment(articleId(p), p.getOrDefault("name", p.get("usrid")),
                        p.getOrDefault("comment", p.get("text"))), "article not found");
            case "/notifycities.php":
                return json(data.notifyCities(p.get("uid"), p.get("fcmtoken"), p.get("cities"), p.get("countries")));
            case "/search":
                return p.containsKey("name") ? json(data.geocode(p.get("name"))) : json(data.locate(p.get("lat"), p.get("lon")));
            case "/interactivemap.php":
                return forecastPage();
            case "/alertsmap.php":
            case "/alertmap.php":
                return alertPage(p);
            case "/searchmap.php":
                return searchPage(p);
            case "/myprivacyen.php":
                return html("Privacy", "<p>This stand-in server keeps no personal data.</p>");
            case "/terms.php":
                return html("Terms", "<p>Forecasts of this stand-in server are computed, not observed.</p>");
            default:
                return error(404, "no such page: " + path);
        }
    }

    private static String articleId(Map<String, String> p) {
        return p.getOrDefault("articleid", p.getOrDefault("id", p.get("article")));
    }

    private static Reply orNotFound(JsonElement element, String message) {
        return element == null ? error(404, message) : json(element);
    }

    // /indexstore.php: the reply of each api value.
    private Reply api(String api, Map<String, String> p, String base) {
        if (api == null) {
            return error(400, "api missing");
        }
        String cityId = p.getOrDefault("cityid", p.get("id"));
        switch (api) {
            case "appconfiguration":
                return json(data.configuration(base));
            case "cityforecast":
                return json(data.forecasts(cityId, false));
            case "cityhourlyforecast":
                return json(data.forecasts(cityId, true));
            case "countryforecast":
                return json(data.mapData(base));
            case "countrycities":
                return json(data.countryCities());
            case "countrylocalarticles":
                return json(data.articles("LOCAL", base));
            case "countryregionarticles":
                return json(data.articles("REGION", base));
            case "countryworldarticles":
                return json(data.articles("WORLD", base));
            case "countryalerts":
                return json(data.countryAlerts());
            case "countrytechnicalmaps":
                return json(data.technicalMaps(base));
            default:
                return error(400, "unknown api: " + api);
        }
    }

    // /firestore/<collection>/<document>: {data: "<the api reply as JSON text>"}, or 404.
    private Reply firestore(String rest, String base) {
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return error(404, "no such document");
        }
        JsonElement document = data.document(decode(rest.substring(0, slash)), decode(rest.substring(slash + 1)), base);
        if (document == null) {
            return error(404, "no such document");
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("data", GSON.toJson(document));
        return json(fields);
    }

    // A plain PNG whose colour follows from the file name.
    private static Reply image(String name, int width, int height) {
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    // The alert map pages (WebView): the current alerts, and the cities the app posted.
    private Reply alertPage(Map<String, String> p) {
        StringBuilder body = new StringBuilder("<h1>Weather alerts</h1><ul>");
        for (JsonElement e : data.countryAlerts()) {
            JsonObject a = e.getAsJsonObject();
            body.append("<li class=\"level").append(a.get("level").getAsInt()).append("\">")
                    .append(escape(a.get("categorytext").getAsString())).append(" (")
                    .append(escape(a.get("leveltext").getAsString())).append(", ")
                    .append(escape(a.get("validity").getAsString())).append(")</li>");
        }
        body.append("</ul>");
        String cities = p.get("cities");
        if (cities != null && !cities.isEmpty()) {
            body.append("<p id=\"cities\">").append(escape(cities.replace("|", ", "))).append("</p>");
        }
        return html("Weather alerts", body.toString());
    }

    // The interactive map page (WebView): today's noon forecast of every city.
    private Reply forecastPage() {
        StringBuilder body = new StringBuilder("<h1>Today</h1><ul>");
        for (JsonElement e : data.mapData("").getAsJsonArray("forecasts")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject noon = f.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("cds").get(1).getAsJsonObject();
            body.append("<li id=\"city").append(f.get("cityid").getAsString()).append("\">")
                    .append(escape(f.get("name").getAsString())).append(": ").append(escape(noon.get("sm").getAsString()))
                    .append(", ").append(noon.get("tp").getAsString()).append("&deg;</li>");
        }
        body.append("</ul>");
        return html("Forecast map", body.toString());
    }

    // The city search map page (WebView): updateMapWithLocation(lon, lat) reports the cities nearest to the point
    // through Android.onLocationSelected(lat, lon, ["name;lon;lat", ...]).
    private Reply searchPage(Map<String, String> p) {
        StringBuilder cities = new StringBuilder("[");
        for (JsonElement e : data.lookupNearby(null)) {
            JsonObject c = e.getAsJsonObject();
            if (cities.length() > 1) {
                cities.append(',');
            }
            cities.append("[").append(GSON.toJson(c.get("name_EN").getAsString())).append(',')
                    .append(c.get("longitude").getAsDouble()).append(',').append(c.get("latitude").getAsDouble()).append(']');
        }
        cities.append(']');
        String script = "var cities=" + cities + ";"
                + "function updateMapWithLocation(lon,lat){"
                + "var s=cities.slice().sort(function(a,b){return (a[1]-lon)*(a[1]-lon)+(a[2]-lat)*(a[2]-lat)"
                + "-(b[1]-lon)*(b[1]-lon)-(b[2]-lat)*(b[2]-lat);}).slice(0,5);"
                + "var r=s.map(function(c){return c[0]+';'+c[1]+';'+c[2];});"
                + "if(window.Android){Android.onLocationSelected(lat,lon,r);}}";
        String body = "<h1>" + escape(p.getOrDefault("cityname", "")) + "</h1><script>" + script
                + "</script>";
        Double lat = WeatherData.parseDouble(p.get("lat"));
        Double lon = WeatherData.parseDouble(p.get("lon"));
        if (lat != null && lon != null) {
            body += "<script>updateMapWithLocation(" + lon + "," + lat + ");</script>";
        }
        return html("City map", body);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
