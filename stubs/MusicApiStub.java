/*
 * Stand-in server for the three music web services that the back end asks: Last.fm's API 2.0,
 * The Echo Nest's API v4 and Spotify's metadata search, none of which can be reached here.
 * It answers only the calls that the code makes, in the XML shapes that its parsers read,
 * computed from the data in stubs/artists.tsv. The programs reach it through the JVM's proxy
 * settings, -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Start it from the project root: java stubs/MusicApiStub.java [PORT]
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MusicApiStub {
    private static final String FAILED = "<lfm status=\"failed\"><error code=\"6\">The artist you supplied could not be found</error></lfm>";

    private final List<Map<String, String>> artists = new ArrayList<>();

    public static HttpServer start(int port) throws IOException {
        MusicApiStub stub = new MusicApiStub();
        List<String> lines = Files.readAllLines(Paths.get("stubs", "artists.tsv"));
        String[] columns = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t");
            Map<String, String> artist = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                artist.put(columns[i], values[i]);
            }
            stub.artists.add(artist);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).getAddress().getPort();
        System.out.println("Stand-in for Last.fm, The Echo Nest and Spotify listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String xml = null;
        if (path.equals("/2.0/")) {
            xml = lastfm(query);
        } else if (path.matches("/api/v4/artist/(hotttnesss|familiarity)")) {
            xml = echoNest(path.substring(path.lastIndexOf('/') + 1), find(query.get("name")));
        } else if (path.equals("/search/1/artist")) {
            xml = spotify(query.get("q").replaceFirst("^artist:", "").toLowerCase());
        }
        byte[] body = (xml == null ? "Not found" : xml).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(xml == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String lastfm(Map<String, String> query) {
        // The stub never checks api_key, whereas Last.fm answers a missing or unknown key with
        // error 10 instead of data.
        String method = query.getOrDefault("method", "");
        Map<String, String> artist = find(query.get("artist"));
        switch (method) {
            case "artist.getinfo":
                return artist == null ? FAILED : "<lfm status=\"ok\"><artist><name>" + artist.get("name") + "</name><url>" + artistUrl(artist)
                        + "</url><stats><listeners>" + artist.get("listeners") + "</listeners><playcount>" + artist.get("playcount")
                        + "</playcount></stats></artist></lfm>";
            case "chart.gettopartists":
            case "chart.gethypedartists":
                return page("artists", sorted(artists, method.contains("hyped") ? "hype" : "listeners"), query, MusicApiStub::artistXml);
            case "chart.gettoptags":
                Map<String, int[]> chart = new LinkedHashMap<>();
                for (Map<String, String> a : artists) {
                    tags(a).forEach((tag, count) -> {
                        int[] figures = chart.computeIfAbsent(tag, t -> new int[2]);
                        figures[0]++;
                        figures[1] += count;
                    });
                }
                List<String> names = new ArrayList<>(chart.keySet());
                names.sort(Comparator.comparingInt(tag -> -chart.get(tag)[1]));
                return page("tags", names, query, tag -> "<tag><name>" + tag + "</name><url>http://www.last.fm/tag/" + URLEncoder.encode(tag, UTF_8)
                        + "</url><reach>" + chart.get(tag)[0] + "</reach><taggings>" + chart.get(tag)[1] + "</taggings></tag>");
            case "tag.gettopartists":
                String tag = query.get("tag");
                // Last.fm's tag.getTopArtists pages its results, but this stub ignores page and
                // limit and returns every tagged artist at once, with no paging attributes.
                List<Map<String, String>> tagged = artists.stream().filter(a -> tags(a).containsKey(tag))
                        .sorted(Comparator.comparingInt(a -> -tags(a).get(tag))).collect(Collectors.toList());
                return "<lfm status=\"ok\"><topartists tag=\"" + tag + "\">" + tagged.stream().map(MusicApiStub::artistXml).collect(Collectors.joining())
                        + "</topartists></lfm>";
            case "artist.gettoptags":
                if (artist == null) {
                    return FAILED;
                }
                StringBuilder sb = new StringBuilder("<lfm status=\"ok\"><toptags artist=\"" + artist.get("name") + "\">");
                tags(artist).entrySet().stream().sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                        .forEach(t -> sb.append("<tag><name>" + t.getKey() + "</name><count>" + t.getValue() + "</count></tag>"));
                return sb.append("</toptags></lfm>").toString();
            default:
                return "<lfm status=\"failed\"><error code=\"3\">Invalid Method - No method with that name in this package</error></lfm>";
        }
    }

    /**
     * The Echo Nest answered in JSON unless format=xml was given, and it required an api_key. This
     * stub ignores both parameters and always answers in XML.
     */
    private static String echoNest(String field, Map<String, String> artist) {
        if (artist == null) {
            return "<response><status><code>5</code><message>The Identifier specified does not exist</message></status></response>";
        }
        return "<response><status><code>0</code><message>Success</message></status><artist><name>" + artist.get("name") + "</name><"
                + field + ">" + artist.get(field) + "</" + field + "></artist></response>";
    }

    private String spotify(String name) {
        StringBuilder sb = new StringBuilder("<artists>");
        for (Map<String, String> artist : sorted(artists, "popularity")) {
            if (artist.get("name").toLowerCase().contains(name)) {
                sb.append("<artist><name>" + artist.get("name") + "</name><popularity>" + artist.get("popularity") + "</popularity></artist>");
            }
        }
        return sb.append("</artists>").toString();
    }

    private Map<String, String> find(String name) {
        return artists.stream().filter(a -> a.get("name").equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private static List<Map<String, String>> sorted(List<Map<String, String>> artists, String column) {
        return artists.stream().sorted(Comparator.comparingDouble(a -> -Double.parseDouble(a.get(column)))).collect(Collectors.toList());
    }

    private static Map<String, Integer> tags(Map<String, String> artist) {
        Map<String, Integer> tags = new LinkedHashMap<>();
        for (String tag : artist.get("tags").split(",")) {
            String[] parts = tag.split(":");
            tags.put(parts[0], Integer.parseInt(parts[1]));
        }
        return tags;
    }

    private static String artistUrl(Map<String, String> artist) {
        return "http://www.last.fm/music/" + URLEncoder.encode(artist.get("name"), UTF_8);
    }

    private static String artistXml(Map<String, String> artist) {
        return "<artist><name>" + artist.get("name") + "</name><url>" + artistUrl(artist) + "</url></artist>";
    }

    private static <T> String page(String element, List<T> items, Map<String, String> query, Function<T, String> xml) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        // A missing limit defaults to 5 here, whereas Last.fm's chart and tag methods return 50
        // per page by default.
        int limit = Integer.parseInt(query.getOrDefault("limit", "5"));
        StringBuilder sb = new StringBuilder("<lfm status=\"ok\"><" + element + " page=\"" + page + "\" perPage=\"" + limit + "\" totalPages=\""
                + (items.size() + limit - 1) / limit + "\" total=\"" + items.size() + "\">");
        for (int i = (page - 1) * limit; i < Math.min(page * limit, items.size()); i++) {
            sb.append(xml.apply(items.get(i)));
        }
        return sb.append("</" + element + "></lfm>").toString();
    }
}
