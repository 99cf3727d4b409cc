/*
 * Joins several MP4 files into one, in the order given, using mp4parser. Each path is parsed into
 * a Movie, and its sound and video tracks are sorted into two lists. Each list is appended into a
 * single track and written to the output path. Only after a successful write are the inputs
 * deleted and their paths passed to the media scanner. Any exception is caught and printed, so a
 * failure before writing leaves all inputs in place.
 */
package elvitec.com.noteandmotion.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import elvitec.com.noteandmotion.global.MyApplication;

/**
 * des: 视频拼接
 */
public class MyVideoSplicing {
    /**
     * Input paths in playback order; the same order sets where each clip lands in the output.
     */
    private String[] videoUris;
    private String output;
    private Context context;

    public MyVideoSplicing(Context context, String[] videoUris, String output) {
        this.context = context;
        this.videoUris = videoUris;
        this.output = output;
    }

    public void videoSplice() {
        try {
            List<Movie> list = new ArrayList<>();
            for (String str : videoUris) {
                list.add(MovieCreator.build(str));
            }
            List<Track> videoTrackList = new LinkedList<>();
            List<Track> audioTrackList = new LinkedList<>();

            // Tracks whose handler is neither "soun" nor "vide", such as subtitles or hints, are
            // dropped.
            for (Movie movie : list) {
                for (Track track : movie.getTracks()) {
                    if (track.getHandler().equals("soun")) {
                        audioTrackList.add(track);
                    }
                    if (track.getHandler().equals("vide")) {
                        videoTrackList.add(track);
                    }
                }
            }

            Movie result = new Movie();

            // A kind with no tracks is skipped, so silent inputs give an output with no audio
            // track.
            if (!audioTrackList.isEmpty()) {
                result.addTrack(new AppendTrack(audioTrackList.toArray(new Track[audioTrackList.size()])));
            }
            if (!videoTrackList.isEmpty()) {
                result.addTrack(new AppendTrack(videoTrackList.toArray(new Track[videoTrackList.size()])));
            }

            Container build = new DefaultMp4Builder().build(result);
            FileChannel fc = new RandomAccessFile(output, "rw").getChannel();
            try {
                build.writeContainer(fc);
            } finally {
                fc.close();
            }

            // This loop is reached only when the build and write above threw nothing, because any
            // exception jumps to the catch.
            for (int i = 0; i < videoUris.length; i++) {
                deleteFile(videoUris[i]);
                // Rescanning the deleted paths lets the media index drop them.
                MediaScannerConnection.scanFile(MyApplication.getContext(), new String[]{(videoUris[i])},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {//刷新内容提供者的多媒体资源
                                // The uri is null for a file that is gone, as these deleted inputs are.
                                Log.i("videoUrl", path + "=----=" + uri + "----");
                            }
                        });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the path is a regular file that was deleted; a directory or a missing
     * path gives false.
     */
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            // 删除文件
            return file.delete();
        }
        return false;
    }


}
