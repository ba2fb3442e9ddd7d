/*
 * Queries the Last.fm 2.0 web service. It builds URLs that carry the method name and API key,
 * fetches XML through Utils.fetchUrl, and walks the DOM into Artist, Stats and Tag values. The
 * chart calls read paging attributes from the first response, request each remaining page, and
 * join the results. Artist and chart-tag names are cut out of their last.fm URLs by removing the
 * URL prefix, while an artist's top tags come from the name and count elements.
 */
package nl.qualaria.ia.lastfm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import nl.qualaria.ia.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LastfmAPI {
    /**
     * The endpoint ends in "/" and every method path starts with "/", so built URLs contain
     * "//2.0/".
     */
    public static final String END_POINT = "http://ws.audioscrobbler.com/";

    public enum API_METHOD {
        /**
         * Each path already holds "?method=...", so getUrl can add the key and every parameter
         * with "&".
         */
        INFO("/2.0/?method=artist.getinfo"),
        TOPTAGS("/2.0/?method=chart.gettoptags"),
        TOPARTISTS("/2.0/?method=chart.gettopartists"),
        HYPEDARTISTS("/2.0/?method=chart.gethypedartists"),
        TAG_TOPARTISTS("/2.0/?method=tag.gettopartists"),
        ARTIST_TOPTAGS("/2.0/?method=artist.gettoptags");

        private String url;

        API_METHOD(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Holds just the artist string; toString returns it, so printed lists show the names.
     */
    public static class Artist {
        private String artist;

        public Artist(String artist) {
            this.artist = artist;
        }

        public String getArtist() {
            return artist;
        }

        @Override
        public String toString() {
            return getArtist();
        }
    }

    /**
     * Holds a tag name with its reach and taggings counts; the parsers fill in -1 or 0 when a
     * count is absent.
     */
    public static class Tag {
        private String tag;
        private int reach;
        private int taggings;

        public Tag(String tag, int reach, int taggings) {
            this.tag = tag;
            this.reach = reach;
            this.taggings = taggings;
        }

        public int getReach() {
            return reach;
        }

        public String getTag() {
            return tag;
        }

        public int getTaggings() {
            return taggings;
        }

        @Override
        public String toString() {
            return "(" + getTag() + ": " + getReach() + " - " + getTaggings() + ")";
        }
    }

    /**
     * toString prints only "listeners - playcount" and leaves out the artist name from Artist.
     */
    public static class Stats extends Artist {
        private int listeners;
        private int playcount;

        public Stats(String artist, int listeners, int playcount) {
            super(artist);
            this.listeners = listeners;
            this.playcount = playcount;
        }

        public int getListeners() {
            return listeners;
        }

        public int getPlaycount() {
            return playcount;
        }

        @Override
        public String toString() {
            return getListeners() + " - " + getPlaycount();
        }
    }

    public static Stats getStats(String accessToken, String artist) {
        // The returned Stats carries the artist string passed in, not a name read from the
        // response.
        Document doc = fetch(API_METHOD.INFO, accessToken, new String[]{"artist", "autocorrect"}, new String[]{artist, "1"});
        return parseStats(doc.getElementsByTagName("stats"), artist);
    }

    public static List<Artist> getTopArtistsFromTag(String accessToken, String tag) {
        Document doc = fetch(API_METHOD.TAG_TOPARTISTS, accessToken, new String[]{"tag"}, new String[]{tag});
        return parseTopArtistsFromTag(doc.getElementsByTagName("topartists"));
    }

    public static List<Tag> getTopTagsFromArtist(String accessToken, String artist) {
        Document doc = fetch(API_METHOD.ARTIST_TOPTAGS, accessToken, new String[]{"artist"}, new String[]{artist});
        return parseTopTagsFromArtist(doc.getElementsByTagName("toptags"));
    }

    public static List<Artist> getTopArtists(String accessToken) {
        return parseAllArtists(accessToken, API_METHOD.TOPARTISTS);
    }

    public static List<Artist> getHypedArtists(String accessToken) {
        return parseAllArtists(accessToken, API_METHOD.HYPEDARTISTS);
    }

    /**
     * The first request sends no paging parameters. The page, perPage and totalPages attributes
     * are then read from the first artists element, and the later pages are requested with
     * limit=perPage. For example, with page=1 and totalPages=3 the loop runs for 1 and 2 and
     * fetches pages 2 and 3. With totalPages=1 there are no further requests.
     */
    public static List<Artist> parseAllArtists(String accessToken, API_METHOD method) {
        Document doc = fetch(method, accessToken, new String[0], new String[0]);
        // NodeList.item(0) returns null when there is no artists element, and then getAttributes
        // throws NullPointerException; a missing attribute fails the same way.
        NamedNodeMap attributes = doc.getElementsByTagName("artists").item(0).getAttributes();

        int page = Integer.parseInt(attributes.getNamedItem("page").getNodeValue());
        int perPage = Integer.parseInt(attributes.getNamedItem("perPage").getNodeValue());
        int totalPages = Integer.parseInt(attributes.getNamedItem("totalPages").getNodeValue());
        int total = Integer.parseInt(attributes.getNamedItem("total").getNodeValue());

        List<Artist> allArtists = parseArtists(doc.getElementsByTagName("artists"));
        for (int currentPage = page; currentPage < totalPages; currentPage++) {
            // Concatenation runs left to right, so the int sum comes first: with currentPage=1, 1
            // + 1 + "" gives "2".
            doc = fetch(method, accessToken, new String[]{"page", "limit"}, new String[]{currentPage + 1 + "", perPage + ""});
            allArtists.addAll(parseArtists(doc.getElementsByTagName("artists")));
        }

        return allArtists;
    }

    public static List<Tag> getTopTags(String accessToken) {
        return parseAllTags(accessToken, API_METHOD.TOPTAGS);
    }

    /**
     * Pages through the chart in the same way as parseAllArtists, but reads its attributes and
     * entries from the tags element.
     */
    public static List<Tag> parseAllTags(String accessToken, API_METHOD method) {
        Document doc = fetch(method, accessToken, new String[0], new String[0]);
        NamedNodeMap attributes = doc.getElementsByTagName("tags").item(0).getAttributes();

        int page = Integer.parseInt(attributes.getNamedItem("page").getNodeValue());
        int perPage = Integer.parseInt(attributes.getNamedItem("perPage").getNodeValue());
        int totalPages = Integer.parseInt(attributes.getNamedItem("totalPages").getNodeValue());
        int total = Integer.parseInt(attributes.getNamedItem("total").getNodeValue());

        List<Tag> allTags = parseTags(doc.getElementsByTagName("tags"));
        for (int currentPage = page; currentPage < totalPages; currentPage++) {
            doc = fetch(method, accessToken, new String[]{"page", "limit"}, new String[]{currentPage + 1 + "", perPage + ""});
            allTags.addAll(parseTags(doc.getElementsByTagName("tags")));
        }
        return allTags;
    }

    public static Document fetch(API_METHOD method, String accessToken, String[] keys, String[] values) {
        String url = getUrl(method, accessToken, keys, values);
        return filterErrorResponse(Utils.fetchUrl(url));
    }

    public static String getUrl(API_METHOD method, String accessToken, String[] keys, String[] values) {
        StringBuilder sb = new StringBuilder(END_POINT).append(method.getUrl()).append("&api_key=").append(accessToken);
        try {
            for (int i = 0; i < keys.length; i++) {
                sb.append("&").append(keys[i]).append("=").append(URLEncoder.encode(values[i], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private static Document filterErrorResponse(Document doc) {
        return doc;
    }

    /**
     * Counts start at 0 and stay there when a child is missing. If there are several stats
     * elements, later values overwrite earlier ones. A value that is not numeric or is above
     * Integer.MAX_VALUE throws NumberFormatException.
     */
    public static Stats parseStats(NodeList items, String artist) {
        int listeners = 0;
        int playcount = 0;
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            NodeList childNodes = item.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node n = childNodes.item(j);
                String name = n.getNodeName();
                String value = Utils.getTextContent(n);
                if ("listeners".equals(name)) {
                    listeners = Integer.parseInt(value);
                } else if ("playcount".equals(name)) {
                    playcount = Integer.parseInt(value);
                }
            }
        }
        return new Stats(artist, listeners, playcount);
    }

    public static List<Artist> parseTopArtistsFromTag(NodeList items) {
        return parseArtists(items);
    }

    public static List<Artist> parseArtists(NodeList items) {
        List<Artist> artists = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            NodeList childNodes = item.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node n = childNodes.item(j);
                String name = n.getNodeName();
                if ("artist".equals(name)) {
                    NodeList subNodes = n.getChildNodes();
                    for (int k = 0; k < subNodes.getLength(); k++) {
                        Node subNode = subNodes.item(k);
                        String subName = subNode.getNodeName();
                        String value = Utils.getTextContent(subNode);
                        if ("url".equals(subName)) {
                            artists.add(new Artist(value.replace("http://www.last.fm/music/", "")));
                        }
                    }
                }
            }
        }
        return artists;
    }

    /**
     * The name becomes the tag and count becomes taggings. Reach is never set and stays -1;
     * taggings stays -1 without a count, and the tag stays null without a name.
     */
    public static List<Tag> parseTopTagsFromArtist(NodeList items) {
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            NodeList childNodes = item.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node n = childNodes.item(j);
                String name = n.getNodeName();
                if ("tag".equals(name)) {
                    NodeList subNodes = n.getChildNodes();
                    String tag = null;
                    int reach = -1;
                    int taggings = -1;
                    for (int k = 0; k < subNodes.getLength(); k++) {
                        Node subNode = subNodes.item(k);
                        String subName = subNode.getNodeName();
                        String value = Utils.getTextContent(subNode);
                        if ("name".equals(subName)) {
                            tag = value;
                        } else if ("count".equals(subName)) {
                            taggings = Integer.parseInt(value);
                        }
                    }
                    tags.add(new Tag(tag, reach, taggings));
                }
            }
        }
        return tags;
    }

    /**
     * The tag name comes from the url with the tag-URL prefix removed, and reach and taggings
     * default to 0 when absent.
     */
    public static List<Tag> parseTags(NodeList items) {
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            NodeList childNodes = item.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node n = childNodes.item(j);
                String name = n.getNodeName();
                if ("tag".equals(name)) {
                    NodeList subNodes = n.getChildNodes();
                    String tag = null;
                    int reach = 0;
                    int taggings = 0;
                    for (int k = 0; k < subNodes.getLength(); k++) {
                        Node subNode = subNodes.item(k);
                        String subName = subNode.getNodeName();
                        String value = Utils.getTextContent(subNode);
                        if ("url".equals(subName)) {
                            tag = value.replace("http://www.last.fm/tag/", "");
                        } else if ("reach".equals(subName)) {
                            reach = Integer.parseInt(value);
                        } else if ("taggings".equals(subName)) {
                            taggings = Integer.parseInt(value);
                        }
                    }
                    tags.add(new Tag(tag, reach, taggings));
                }
            }
        }
        return tags;
    }
}
