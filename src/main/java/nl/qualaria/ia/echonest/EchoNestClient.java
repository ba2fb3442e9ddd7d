/*
 * A command-line entry that prints an artist's Echo Nest familiarity (step 21) or hotness (step
 * 22). The first argument picks the step and the second is the artist name. The token is loaded
 * once from Utils.
 */
package nl.qualaria.ia.echonest;

import nl.qualaria.ia.Utils;

public class EchoNestClient {
    private static final String ABELLOGIN_TOKEN = Utils.getEchoNestToken();

    public static void getArtistHotness(String artist){
        System.out.println(EchoNestAPI.getHotness(ABELLOGIN_TOKEN, artist));
    }
    public static void getArtistFamiliarity(String artist){
        System.out.println(EchoNestAPI.getFamiliarity(ABELLOGIN_TOKEN, artist));
    }
    public static void main(String[] args) {
        // Stays -1 when the first argument is missing or not a number, so no case matches and
        // nothing runs.
        int step = -1;
        try {
            step = Integer.parseInt(args[0]);
        } catch (Exception e) {
        }
        switch (step) {
            case 2:
                break;
            case 21:
                // Steps 21 and 22 need a second argument; without it, args[1] throws
                // ArrayIndexOutOfBoundsException.
                getArtistFamiliarity(args[1]);
                break;
            case 22:
                getArtistHotness(args[1]);
                break;
            case 32:
                break;
        }
    }
}
