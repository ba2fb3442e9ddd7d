/*
 * A command-line front end for LastfmAPI. The first argument picks an action: 11 prints top
 * artists, 12 hyped artists, 21 an artist's listeners and playcount, and 31 an artist's tags.
 * Actions 21 and 31 read the artist from the second argument and print tab-separated lines. Codes
 * 1, 2, 3, and any missing or non-numeric first argument, do nothing.
 */
package nl.qualaria.ia.lastfm;

import java.util.List;

import nl.qualaria.ia.Utils;

public class LastfmClient {
    /**
     * Read once, when the class is initialised, and shared by every action.
     */
    private static final String ABELLOGIN_TOKEN = Utils.getLastfmToken();

    public static void getTopArtists() {
        List<LastfmAPI.Artist> allArtists = LastfmAPI.getTopArtists(ABELLOGIN_TOKEN);
        for (LastfmAPI.Artist artist : allArtists) {
            System.out.println(artist.getArtist());
        }
    }

    public static void getHypedArtists() {
        List<LastfmAPI.Artist> allArtists = LastfmAPI.getHypedArtists(ABELLOGIN_TOKEN);
        for (LastfmAPI.Artist artist : allArtists) {
            System.out.println(artist.getArtist());
        }
    }

    public static void getArtistStats(String artist){
        // "+" becomes a space because getUrl encodes values itself; "2+Chainz" turns into "2
        // Chainz" and goes out as "2+Chainz", while a kept "+" would go out as "%2B".
        artist = artist.replace("+", " ");
        LastfmAPI.Stats stats = LastfmAPI.getStats(ABELLOGIN_TOKEN, artist);
        System.out.println(stats.getListeners()+"\t"+stats.getPlaycount());
    }

    public static void getArtistTags(String artist){
        artist = artist.replace("+", " ");
        List<LastfmAPI.Tag> topTags = LastfmAPI.getTopTagsFromArtist(ABELLOGIN_TOKEN, artist);
        for (LastfmAPI.Tag tag : topTags) {
            // Taggings is -1 for a tag whose response had no count element.
            System.out.println(tag.getTag()+"\t"+tag.getTaggings());
        }
    }

    public static void main(String[] args) {
        // Stays -1 when args is empty or not a number, so the switch matches no case.
        int step = -1;
        try {
            step = Integer.parseInt(args[0]);
        } catch (Exception e) {
        }
        switch (step) {
            case 1:
                break;
            case 11:
                getTopArtists();
                break;
            case 12:
                getHypedArtists();
                break;
            case 2:
                break;
            case 21:
                getArtistStats(args[1]);
                break;
            case 3:
                break;
            case 31:
                getArtistTags(args[1]);
                break;
        }
    }
}
