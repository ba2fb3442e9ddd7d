package nl.qualaria.ia.spotify;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import nl.qualaria.ia.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Simple interface for Spotify's APIs.
 * 
 * Support is minimal, used mainly for retrieving artist's popularity.
 * 
 */
public class SpotifyAPI {
	
	public static final String END_POINT = "http://ws.spotify.com";
	
	/**
	 * The API functions available.
	 */
	public static enum API_METHOD {
		
		/**
		 * Popularity of context-free search.
		 */
		POPULARITY("/search/1/artist?");

		/**
		 * API mapping for each type.
		 */
		private String url;

		private API_METHOD(String url) { this.url = url; }
		public String getUrl() { return url; } 
	}
	
	// ========================================================================
	
	/**
	 * Returns the popularity for the given music artist, or NaN if none is found.
	 */
	public static double getPopularity(String artist) {
		Document doc = fetch(API_METHOD.POPULARITY, new String[] { "q" }, new String[] { "artist:" + artist });
		return parsePopularity(doc.getElementsByTagName("artist"), artist);
	}
	
	// ========================================================================
	
	/**
	 * Main method to query the Spotify API.
	 */
	public static Document fetch(API_METHOD method, String[] keys, String[] values) {
		// Values go in unencoded, so "2+Chainz" reaches the query with its '+' as typed; callers
		// must supply text already fit for a URL.
		String url = getUrl(method, keys, values, false);
		return filterErrorResponse(Utils.fetchUrl(url));
	}
	
	/**
	 * Hook for filtering error responses; currently returns the document unchanged.
	 */
	private static Document filterErrorResponse(Document doc) {
		return doc;
	}
	
	/** Ex. http://ws.spotify.com/search/1/artist?&q=artist:Cher */
	public static String getUrl(API_METHOD method, String[] keys, String[] values, boolean doEncoding) {
		StringBuilder sb = new StringBuilder(END_POINT).append(method.getUrl());
		try {
			for (int i = 0; i < keys.length; i++) {
				// Keys and values pair by index, so values needs at least keys.length entries.
				// Each pair starts with '&', giving "?&q=..." after the method path.
				sb.append("&").append(keys[i]).append("=").append(doEncoding ? URLEncoder.encode(values[i], "UTF-8") : values[i]);
			}
		} catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
		return sb.toString();
	}
	
	// ========================================================================
	
	/**
	 * Parses popularity in the response.
	 */
	public static double parsePopularity(NodeList items, String artist) {
		for (int i = 0; i < items.getLength(); i++) {
			Node item = items.item(i);
			NodeList children = item.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				String name = child.getNodeName();
				String value = Utils.getTextContent(child);
				// The first popularity child of the first artist that has one wins. Non-numeric
				// text makes parseDouble throw.
				if ("popularity".equals(name)) return Double.parseDouble(value);
			}
		}
		// Reached when there are no artist elements or none of them carries a popularity child.
		return Double.NaN;
	}
	
}
