/*
 * Checks that MyVideoSplicing joins two bundled MP4 clips into one file whose video lasts as long
 * as both together, keeps two tracks and deletes the input files.
 */
package elvitec.com.noteandmotion.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class MyVideoSplicingTest {

    @Test
    public void joinsTwoSegmentsIntoOneAsLongAsBoth() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String first = copy("part1.mp4", dir);
        String second = copy("part2.mp4", dir);
        // The expected length is the sum of the inputs' video durations; it is read before
        // splicing because splicing deletes the inputs.
        double expected = seconds(first) + seconds(second);
        String joined = new File(dir, "joined.mp4").getAbsolutePath();

        new MyVideoSplicing(RuntimeEnvironment.getApplication(), new String[]{first, second}, joined).videoSplice();

        // Within 0.05 s, the joined video's duration must equal that sum.
        assertEquals(expected, seconds(joined), 0.05);
        assertEquals(2, MovieCreator.build(joined).getTracks().size());
        // Splicing consumes its inputs, so both segment files must be gone afterwards.
        assertFalse(new File(first).exists());
        assertFalse(new File(second).exists());
    }

    private static String copy(String name, File dir) throws Exception {
        File file = new File(dir, name);
        try (InputStream in = MyVideoSplicingTest.class.getResourceAsStream("/video/" + name)) {
            // REPLACE_EXISTING overwrites any copy left in the cache by an earlier run; a missing
            // resource gives a null stream, and the copy then throws.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getAbsolutePath();
    }

    /** The video track's duration. */
    private static double seconds(String path) throws Exception {
        Movie movie = MovieCreator.build(path);
        for (Track track : movie.getTracks()) {
            if (track.getHandler().equals("vide")) {
                // Duration is counted in timescale units: a duration of 90000 at a timescale of
                // 30000 is 3.0 s.
                return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
        }
        // A file with no track whose handler is "vide" fails the test here.
        throw new AssertionError("no video track in " + path);
    }
}
