/*
 * Prints Spotify popularity, or NaN when none is found, for two sample artists, but only when step
 * is 0.
 */
package nl.qualaria.ia.spotify;

public class Test {

	private static void mytest() {
		System.out.println(SpotifyAPI.getPopularity("cher"));
		System.out.println(SpotifyAPI.getPopularity("2+Chainz"));
	}
	
	// ========================================================================
	
	public static void main(String[] args) {
		
		// With step 1 the default branch runs, so nothing is fetched.
		int step = 1;

		switch (step) {
			case 0: mytest(); break;
			default: break;
		}

	}
}
