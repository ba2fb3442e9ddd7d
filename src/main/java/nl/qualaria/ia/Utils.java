/*
 * Static helpers for the rest of the code. fetchUrl parses the XML at a URL into a DOM Document
 * and wraps any failure in an unchecked exception. The token getters read API keys from the
 * environment and give null when a variable is unset.
 */
package nl.qualaria.ia;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Utils {
    public static Document fetchUrl(String url) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Turning this feature on makes parse fail on any document with a DOCTYPE, so no DTD
            // or external entity is read.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(url);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getTextContent(Node n) {
        return n.getTextContent();
    }

    public static String getLastfmToken() {
        return System.getenv("LASTFM_TOKEN");
    }

    public static String getEchoNestToken() {
        return System.getenv("ECHONEST_TOKEN");
    }
}
