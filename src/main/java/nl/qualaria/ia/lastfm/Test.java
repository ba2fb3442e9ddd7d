/*
 * A manual run of each LastfmAPI call that prints the results through their toString methods. Step
 * is set to 0, so printing the token under case 1 only happens if that value is changed. Every
 * call fetches the token again through Utils.getLastfmToken.
 */
package nl.qualaria.ia.lastfm;

import nl.qualaria.ia.Utils;

public class Test {

    private static void mytest() {
        System.out.println(LastfmAPI.getStats(Utils.getLastfmToken(), "cher"));
        // The space replaces "+" because LastfmAPI encodes values, whereas the Echo Nest test
        // sends "2+Chainz" unchanged.
        System.out.println(LastfmAPI.getStats(Utils.getLastfmToken(), "2+Chainz".replace("+", " ")));
        System.out.println(LastfmAPI.getTopArtistsFromTag(Utils.getLastfmToken(), "disco"));
        // This call and the hyped-artists call below page through every chart page, so each one
        // makes several requests.
        System.out.println(LastfmAPI.getTopArtists(Utils.getLastfmToken()));
        System.out.println(LastfmAPI.getHypedArtists(Utils.getLastfmToken()));
        System.out.println(LastfmAPI.getTopTags(Utils.getLastfmToken()));
        System.out.println(LastfmAPI.getTopTagsFromArtist(Utils.getLastfmToken(), "cher"));
    }

    public static void main(String[] args) {
        int step = 0;
        switch (step) {
            case 0:
                mytest();
                break;
            case 1:
                System.out.println(Utils.getLastfmToken());
                break;
        }
    }
}
