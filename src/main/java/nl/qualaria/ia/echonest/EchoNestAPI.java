/*
 * Builds Echo Nest v4 request URLs, fetches each one as an XML DOM document through
 * Utils.fetchUrl, and reads one numeric score from the artist element. getHotness and
 * getFamiliarity both send api_key, format=xml and name, then hand the document's artist elements
 * to the matching parser. Each parser returns the first matching child's value as a double, or NaN
 * when there is none.
 */
package nl.qualaria.ia.echonest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import nl.qualaria.ia.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchoNestAPI {
    public static final String END_POINT = "http://developer.echonest.com/api/v4";

    public enum API_METHOD {
        /**
         * Each path ends in "?", and getUrl puts "&" before every parameter, so URLs take the form
         * ".../artist/hotttnesss?&api_key=...".
         */
        HOTNESS("/artist/hotttnesss?"),
        FAMILIARITY("/artist/familiarity?");

        private String url;

        API_METHOD(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
    
    public static double getHotness(String accessToken, String artist) {
        Document doc = fetch(API_METHOD.HOTNESS, new String[]{"api_key", "format", "name"}, new String[]{accessToken, "xml", artist});
        return parseHotness(doc.getElementsByTagName("artist"), artist);
    }

    public static double getFamiliarity(String accessToken, String artist) {
        Document doc = fetch(API_METHOD.FAMILIARITY, new String[]{"api_key", "format", "name"}, new String[]{accessToken, "xml", artist});
        return parseFamiliarity(doc.getElementsByTagName("artist"), artist);
    }

    public static Document fetch(API_METHOD method, String[] keys, String[] values) {
        // Encoding is turned off here, so artist names are sent exactly as given and must already
        // be in query-string form, such as "2+Chainz".
        String url = getUrl(method, keys, values, false);
        return filterErrorResponse(Utils.fetchUrl(url));
    }

    private static Document filterErrorResponse(Document doc) {
        return doc;
    }

    /**
     * Pairs keys[i] with values[i], so values must be at least as long as keys. For example,
     * HOTNESS with keys {api_key, format, name} and values {k, xml, cher} gives END_POINT +
     * "/artist/hotttnesss?&api_key=k&format=xml&name=cher".
     */
    public static String getUrl(API_METHOD method, String[] keys, String[] values, boolean doEncoding) {
        StringBuilder sb = new StringBuilder(END_POINT).append(method.getUrl());
        try {
            for (int i = 0; i < keys.length; i++) {
                sb.append("&").append(keys[i]).append("=").append(doEncoding ? URLEncoder.encode(values[i], "UTF-8") : values[i]);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the Java platform, so this only wraps the checked
            // exception.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * Looks only at the direct children of each artist element and returns at the first one named
     * hotttnesss. It returns NaN when nothing matches, and throws NumberFormatException when the
     * text is not a number.
     */
    public static double parseHotness(NodeList items, String artist) {
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            NodeList childNodes = item.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node n = childNodes.item(j);
                String name = n.getNodeName();
                String value = Utils.getTextContent(n);
                if ("hotttnesss".equals(name)) {
                    return Double.parseDouble(value);
                }
            }
        }
        return Double.NaN;
    }

    /**
     * Follows the same scan as parseHotness, but for the familiarity child.
     */
    public static double parseFamiliarity(NodeList items, String artist) {
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            NodeList childNodes = item.getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node n = childNodes.item(j);
                String name = n.getNodeName();
                String value = Utils.getTextContent(n);
                if ("familiarity".equals(name)) {
                    return Double.parseDouble(value);
                }
            }
        }
        return Double.NaN;
    }
}
