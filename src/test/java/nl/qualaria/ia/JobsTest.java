/*
 * Checks the clients' main methods and the LastfmAPI and SpotifyAPI calls against a local
 * MusicApiStub server, comparing printed output or returned values with fixed text. The server
 * starts once, on a free port, before all tests. It is set as the JVM-wide HTTP proxy so that the
 * code's plain http requests reach it, and it stops after the last test. System.out and the proxy
 * properties are process-wide, so the tests assume they run one at a time.
 */
package nl.qualaria.ia;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.function.Consumer;

import nl.qualaria.ia.echonest.EchoNestClient;
import nl.qualaria.ia.lastfm.LastfmAPI;
import nl.qualaria.ia.lastfm.LastfmClient;
import nl.qualaria.ia.spotify.SpotifyAPI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.MusicApiStub;

/** Each job through the programs' own code, against the stand-in for the three services (stubs/artists.tsv). */
public class JobsTest {
    private static HttpServer server;

    @BeforeClass
    public static void startStandIn() throws IOException {
        // Port 0 lets the operating system choose a free port; the real one is read back from the
        // server's address.
        server = MusicApiStub.start(0);
        // These properties affect only http URLs; https requests would use https.proxyHost and
        // bypass the server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.getAddress().getPort() + "");
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop(0);
    }

    /**
     * Captures what a main method prints by swapping System.out for an in-memory buffer. The
     * finally block restores the real stream even when main throws, so later tests still print
     * normally.
     */
    private static String run(Consumer<String[]> main, String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            main.accept(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void topArtistsOverEveryPage() {
        // Twelve artists at the stub's default of five per page span three pages, so the full list
        // appears only if every page is read.
        assertEquals("Daft+Punk\nKendrick+Lamar\nMadonna\nABBA\nLil+Wayne\nBee+Gees\nKylie+Minogue\nCher\nDonna+Summer\n2+Chainz\nGloria+Gaynor\nChic\n",
                run(LastfmClient::main, "11"));
    }

    @Test
    public void hypedArtistsOverEveryPage() {
        assertEquals("Kendrick+Lamar\n2+Chainz\nDaft+Punk\nLil+Wayne\nMadonna\nKylie+Minogue\nABBA\nBee+Gees\nCher\nDonna+Summer\nGloria+Gaynor\nChic\n",
                run(LastfmClient::main, "12"));
    }

    @Test
    public void artistStats() {
        assertEquals("1650000\t39000000\n", run(LastfmClient::main, "21", "Cher"));
        assertEquals("1120000\t52000000\n", run(LastfmClient::main, "21", "2+Chainz"));
    }

    @Test
    public void artistTags() {
        assertEquals("pop\t100\ndisco\t64\ndance\t41\n80s\t30\n", run(LastfmClient::main, "31", "Cher"));
    }

    @Test
    public void topTagsChartOverEveryPage() {
        // Each entry reads tag, reach and taggings, ordered by taggings from highest to lowest, as
        // the stub totals them over all artists.
        assertEquals("[(disco: 8 - 577), (pop: 5 - 472), (hip-hop: 3 - 290), (rap: 3 - 288), (dance: 4 - 287), (70s: 4 - 212), "
                + "(soul: 4 - 148), (electronic: 2 - 135), (funk: 2 - 130), (trap: 2 - 98), (80s: 2 - 92)]",
                LastfmAPI.getTopTags(Utils.getLastfmToken()).toString());
    }

    @Test
    public void tagTopArtists() {
        assertEquals("[Donna+Summer, Bee+Gees, Chic, Gloria+Gaynor, ABBA, Cher, Kylie+Minogue, Daft+Punk]",
                LastfmAPI.getTopArtistsFromTag(Utils.getLastfmToken(), "disco").toString());
    }

    @Test
    public void echoNestFamiliarityAndHotness() {
        assertEquals("0.803\n", run(EchoNestClient::main, "21", "Cher"));
        assertEquals("0.735\n", run(EchoNestClient::main, "22", "2+Chainz"));
    }

    @Test
    public void spotifyPopularity() {
        assertEquals(0.71, SpotifyAPI.getPopularity("cher"), 0);
    }

    @Test
    public void unknownArtistGivesTheDefaults() {
        assertEquals("0\t0\n", run(LastfmClient::main, "21", "Nobody"));
        assertEquals("NaN\n", run(EchoNestClient::main, "22", "Nobody"));
        // With a delta, JUnit counts NaN as equal to NaN, so this passes only when getPopularity
        // really gives NaN.
        assertEquals(Double.NaN, SpotifyAPI.getPopularity("Nobody"), 0);
    }

    @Test
    public void clientWithoutStepPrintsNothing() {
        assertEquals("", run(LastfmClient::main));
        assertEquals("", run(EchoNestClient::main));
    }
}
