/*
 * Exercises the page editor: drawing and saving, the pen, eraser and background popups, and a
 * connected pen that draws and turns pages. It also covers editing a stored page, screen recording
 * and what happens when permissions are refused. Pages helpers set up a main screen and a fresh
 * editor, and notes() reads stored pages back from Realm. Native graphics mode gives the canvas
 * bitmap real pixels, which run and opaque inspect by position and colour. Popups are reached
 * through Windows.find. Activities started for a result are built from their intent, and
 * receiveResult passes each result back along the chain.
 */
package elvitec.com.noteandmotion.activity;

import static elvitec.com.noteandmotion.Pages.newPage;
import static elvitec.com.noteandmotion.Pages.stroke;
import static elvitec.com.noteandmotion.Pages.tryIt;
import static elvitec.com.noteandmotion.Pages.write;
import static elvitec.com.noteandmotion.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import elvitec.com.noteandmotion.MainActivity;
import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.Windows;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.tools.PhotoViewPager;
import elvitec.com.noteandmotion.tools.SpUtils;
import io.realm.Realm;
import standin.ExamServer;
import standin.ScreenCaptureGrant;
import standin.StandInPen;

/** J11 write a page, J12 pen tools, J14 edit a page, J19 record the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuildNewPageActivityTest {

    /**
     * Used for resources, permission grants, preferences and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawnPageIsSavedUnderTheTagAndAnEmptyOneIsNot() {
        ActivityController<MainActivity> main = tryIt();
        BuildNewPageActivity empty = newPage(main.get()).get();
        // Saving an untouched page closes the editor without adding a note.
        empty.findViewById(R.id.save_iv).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(0, notes().size());

        // After write, one note is stored under the default tag, its strokes kept as JSON, and the
        // main list shows it.
        write(main, 0);
        List<NoteModel> notes = notes();
        assertEquals(1, notes.size());
        assertEquals("Notes", notes.get(0).getFileTagName());
        assertTrue(notes.get(0).getNoteContent().contains("\"type\":\"stroke\""));
        assertEquals(1, ((android.widget.ListView) main.get().findViewById(R.id.notes_rc)).getAdapter().getCount());
    }

    @Test
    public void penColourAndWidthShapeTheNextStroke() {
        BuildNewPageActivity page = newPage(tryIt().get()).get();
        SignatureView canvas = (SignatureView) page.findViewById(R.id.canvas_pv);
        int colour = app.getResources().getColor(R.color.penColor06);

        page.findViewById(R.id.penSet_iv).performClick();
        GridView colours = (GridView) Windows.find(R.id.penColor_gv);
        // The colour grid offers 24 pens, and position 5 is expected to be the sixth colour,
        // penColor06.
        assertEquals(24, colours.getAdapter().getCount());
        colours.performItemClick(null, 5, 5);
        ((SeekBar) Windows.find(R.id.penWidth_sk)).setProgress(24);
        page.findViewById(R.id.penSet_iv).performClick();
        stroke(canvas, 20, 60, 200, 60);
        // Counts the coloured pixels down column 110 from y 20 to 100, which crosses the stroke
        // drawn at y 60, giving its thickness in pixels.
        int thick = run(canvas.getSignatureBitmap(), 110, 20, 100, colour);

        page.findViewById(R.id.penSet_iv).performClick();
        ((SeekBar) Windows.find(R.id.penWidth_sk)).setProgress(3);
        page.findViewById(R.id.penSet_iv).performClick();
        stroke(canvas, 20, 160, 200, 160);
        int thin = run(canvas.getSignatureBitmap(), 110, 120, 200, colour);

        assertTrue("thick " + thick, thick >= 8);
        // The thin stroke must show at all and be under half the thick one. With a 20-pixel thick
        // stroke, thin may be 1 to 9.
        assertTrue("thin " + thin + " thick " + thick, thin > 0 && thin < thick / 2);
    }

    @Test
    public void eraserClearsWhatItPassesAndDeleteAllClearsThePage() {
        BuildNewPageActivity page = newPage(tryIt().get()).get();
        SignatureView canvas = (SignatureView) page.findViewById(R.id.canvas_pv);
        stroke(canvas, 20, 60, 200, 60);
        stroke(canvas, 20, 120, 200, 120);
        // Both horizontal strokes cross column 110, and the first is checked before erasing.
        assertTrue(opaque(canvas.getSignatureBitmap(), 110, 60));

        page.findViewById(R.id.eraseSet_iv).performClick();
        // The eraser runs down column 110 from y 20 to 100, through the stroke at y 60 but short
        // of the one at y 120.
        stroke(canvas, 110, 20, 110, 100);
        assertFalse(opaque(canvas.getSignatureBitmap(), 110, 60));
        assertTrue(opaque(canvas.getSignatureBitmap(), 110, 120));

        // Delete-all is found in a window open after the eraser button was tapped. Once the page
        // is cleared, the save button turns back into the close icon an untouched page has.
        Windows.find(R.id.deleteAll_btn).performClick();
        assertTrue(canvas.isBitmapEmpty());
        assertEquals(R.drawable.close_icon, icon(page, R.id.save_iv));
    }

    @Test
    public void backgroundsAreSetAndSavedWithThePage() throws Exception {
        ActivityController<MainActivity> main = tryIt();
        BuildNewPageActivity page = newPage(main.get()).get();
        SignatureView canvas = (SignatureView) page.findViewById(R.id.canvas_pv);
        page.findViewById(R.id.bgSet_iv).performClick();
        Windows.find(R.id.bg02_rb).performClick();
        // Each colour option repaints the canvas background at once.
        assertEquals(app.getResources().getColor(R.color.lightGray), ((ColorDrawable) canvas.getBackground()).getColor());
        Windows.find(R.id.bg03_rb).performClick();
        assertEquals(app.getResources().getColor(R.color.lightYellow), ((ColorDrawable) canvas.getBackground()).getColor());
        page.findViewById(R.id.save_iv).performClick();
        ShadowLooper.idleMainLooper();
        // The stored background number matches the last option picked, bg03.
        assertEquals(3, notes().get(0).getNoteBg());

        // With the camera already allowed, the camera option starts CropActivity straight away
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page = newPage(main.get()).get();
        page.findViewById(R.id.bgSet_iv).performClick();
        Windows.find(R.id.bg06_rb).performClick();
        // The editor hands the camera work to CropActivity, which asks the camera app for a
        // picture written to the file named in EXTRA_OUTPUT.
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        CropActivity camera = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        Intent take = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        // Writes the picture where the camera app would, before telling CropActivity that the
        // capture succeeded.
        picture(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(camera).receiveResult(take, Activity.RESULT_OK, null);
        // CropActivity's own result is forwarded to the editor, which must then show the picture
        // as the canvas background.
        shadowOf(page).receiveResult(crop, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertTrue(page.findViewById(R.id.canvas_pv).getBackground() instanceof BitmapDrawable);
        stroke(page.findViewById(R.id.canvas_pv), 20, 60, 200, 60);
        page.findViewById(R.id.save_iv).performClick();
        ShadowLooper.idleMainLooper();
        // The second note keeps the picture's bytes as its background image.
        assertNotNull(notes().get(1).getNoteBgImg());
    }

    @Test
    public void galleryPictureBecomesTheBackground() throws Exception {
        BuildNewPageActivity page = newPage(tryIt().get()).get();
        page.findViewById(R.id.bgSet_iv).performClick();
        Windows.find(R.id.bg07_rb).performClick();
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        CropActivity gallery = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        // The gallery option makes CropActivity ask for content with GET_CONTENT. The chosen file
        // comes back as the result's data URI.
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File chosen = new File(app.getCacheDir(), "chosen.png");
        picture(chosen);
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        shadowOf(page).receiveResult(crop, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(page.findViewById(R.id.canvas_pv).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void knownPenDrawsInRealTimeAndAPageTurnStoresThePage() throws Exception {
        StandInPen pen = new StandInPen("C0:FF:EE:00:00:03", "HyPen A5", "A5_V2.1").start(app);
        ExamServer exams = new ExamServer().serveApp();
        // The pen and the exam server run for the whole test and are stopped in the finally block,
        // even when an assertion fails.
        try {
            // Stores the pen's address and model flag before the editor opens, so it starts up
            // treating this pen as known.
            SpUtils.putString(app, "mac_address", "C0:FF:EE:00:00:03");
            SpUtils.putBoolean(app, "hypen_isa5", true);
            ActivityController<BuildNewPageActivity> screen = newPage(tryIt().get());
            final BuildNewPageActivity page = screen.get();
            // Two seconds of main-looper time let the editor bind to the pen's service and connect
            // before the pen draws.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            int[][] stroke = new int[20][];
            for (int i = 0; i < 20; i++) {
                // The twenty points step x by 300 from 3000 to 8700 and y by 100 from 6000 to
                // 7900. The third value is 700 on every point except the last, where it is 0.
                stroke[i] = new int[]{3000 + 300 * i, 6000 + 100 * i, i == 19 ? 0 : 700};
            }
            pen.draw(stroke);
            final SignatureView canvas = (SignatureView) page.findViewById(R.id.canvas_pv);
            until(() -> !canvas.isBitmapEmpty());
            // A drawn page turns the save button into the storage icon.
            assertEquals(R.drawable.storage_icon, icon(page, R.id.save_iv));

            pen.turnPage(2);
            // Turning to another page stores the drawn page as a note.
            until(() -> notes().size() == 1);
            // After a further 1.6 seconds the canvas is cleared and shows the jean2 background.
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
            assertTrue(canvas.isBitmapEmpty());
            Bitmap jean2 = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.jean2)).getBitmap();
            assertTrue(((BitmapDrawable) canvas.getBackground()).getBitmap().sameAs(jean2));

            // Closing the screen lets go of the pen's service.
            screen.pause().stop().destroy();
            assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        } finally {
            pen.stop();
            exams.stop();
        }
    }

    @Test
    public void editAfterASwipeReplacesThePageSwipedTo() {
        ActivityController<MainActivity> main = tryIt();
        // Two pages are written, so the pager has a second page to swipe to.
        write(main, 0);
        write(main, 60);
        List<NoteModel> before = notes();
        // The extras describe the first stored page at position 0.
        Intent look = new Intent(app, LookPhotoActivity.class).putExtra("photoTime", before.get(0).getFileCreateDate())
                .putExtra("photoId", before.get(0).getNoteId()).putExtra("tagName", "Notes").putExtra("position", 0)
                .putExtra("noteReg", before.get(0).getNoteReg()).putExtra("noteBg", before.get(0).getNoteBg());
        LookPhotoActivity photos = Robolectric.buildActivity(LookPhotoActivity.class, look).setup().visible().get();
        ((PhotoViewPager) photos.findViewById(R.id.photoViewPager)).setCurrentItem(1);
        // The pen button is tapped after the swipe, so the editor must load the second page rather
        // than the one in the extras.
        photos.findViewById(R.id.pen_iv).performClick();
        BuildNewPageActivity edit = Robolectric.buildActivity(BuildNewPageActivity.class,
                shadowOf(photos).getNextStartedActivity()).setup().visible().get();
        SignatureView canvas = (SignatureView) edit.findViewById(R.id.canvas_pv);
        // The editor's canvas starts as the second page's stored image, decoded from its bytes.
        assertTrue(canvas.getSignatureBitmap().sameAs(
                android.graphics.BitmapFactory.decodeByteArray(before.get(1).getNoteImg(), 0, before.get(1).getNoteImg().length)));
        stroke(canvas, 20, 200, 200, 200);
        edit.findViewById(R.id.save_iv).performClick();
        ShadowLooper.idleMainLooper();

        List<NoteModel> after = notes();
        assertEquals(2, after.size());
        // The first page keeps its id, while the second is stored again under a new id.
        assertEquals(before.get(0).getNoteId(), after.get(0).getNoteId());
        assertFalse(before.get(1).getNoteId().equals(after.get(1).getNoteId()));
        // Splitting on the quoted word counts its occurrences: two strokes give three pieces, and
        // 3 - 1 = 2, the old stroke plus the new one.
        assertEquals(2, after.get(1).getNoteContent().split("\"stroke\"").length - 1);
    }

    @Test
    public void recordingStartsPausesResumesAndStops() throws Exception {
        ActivityController<BuildNewPageActivity> screen = newPage(tryIt().get());
        BuildNewPageActivity page = screen.get();
        page.findViewById(R.id.startRecord_iv).performClick();
        // The recording bar shows at once, before the capture is allowed.
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.onRecord_ll).getVisibility());
        // Frames are written only after the screen-capture request is answered with a grant.
        grantCapture(page);
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "HYPENote");
        // Waits until frames of the first segment are logged as written.
        until(() -> recorded() == 1);
        // The microphone button mutes the microphone, not the system sounds, until the screen closes.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        page.findViewById(R.id.micPhone_iv).performClick();
        assertTrue(audio.isMicrophoneMute());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));

        page.findViewById(R.id.suspen_iv).performClick();
        ShadowLooper.idleMainLooper();
        // Pausing swaps the button to the continue icon.
        assertEquals(R.drawable.continue_icon, icon(page, R.id.suspen_iv));
        page.findViewById(R.id.suspen_iv).performClick();
        // Resuming asks for screen capture again, and a second segment starts.
        grantCapture(page);
        until(() -> recorded() == 2);

        page.findViewById(R.id.stopRecord_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.startRecord_iv).getVisibility());
        assertEquals(app.getString(R.string.hintSaveVideo), ShadowToast.getTextOfLatestToast());
        // The pause split the recording into two files, each of which holds data.
        assertEquals(2, dir.listFiles().length);
        for (File segment : dir.listFiles()) {
            assertTrue(segment.length() > 0);
        }
        screen.pause().stop().destroy();
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void deniedPermissionsAreToldAndNothingStarts() {
        BuildNewPageActivity page = newPage(tryIt().get()).get();
        // The editor asks for permissions as soon as it opens, and Robolectric records that
        // request as a started intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivity().getAction());
        // All three permissions are refused under request code 1, and the latest toast is the
        // storage refusal.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.deny_write_per), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.bgSet_iv).performClick();
        Windows.find(R.id.bg06_rb).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivity().getAction());
        // The camera background asks again under request code 111. Refusing shows a literal
        // message and starts no CropActivity.
        page.onRequestPermissionsResult(111, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("CAMERA PERMISSION DENIED", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        page.findViewById(R.id.startRecord_iv).performClick();
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        // A cancelled capture request leaves no recordings folder, and listFiles gives null for a
        // folder that does not exist.
        shadowOf(page).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(new File(android.os.Environment.getExternalStorageDirectory(), "HYPENote").listFiles());
    }

    /** Segments whose frames have reached the recorder's file, as the screen's listener logs them. */
    private static int recorded() {
        int segments = 0;
        // framed starts false, so an onRecording logged before any onRecordStart also counts.
        boolean framed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("record")) {
            // Only the first onRecording after each onRecordStart counts, so one segment's many
            // frames count once. For example, start, recording, recording, start, recording gives
            // 2.
            if (item.msg.equals("onRecordStart")) {
                framed = false;
            } else if (item.msg.equals("onRecording") && !framed) {
                framed = true;
                segments++;
            }
        }
        return segments;
    }

    private static void grantCapture(BuildNewPageActivity page) {
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        // ScreenCaptureGrant supplies the result data that a granted capture request returns.
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new ScreenCaptureGrant().resultIntent());
    }

    private static void picture(File file) throws Exception {
        // A 60 by 80 picture in one solid colour is enough for the app to decode and use as a
        // background.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // Creates the parent folders in case the target file's folder does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality argument, and try-with-resources closes the file before the
            // app reads it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static List<NoteModel> notes() {
        // Reads the default Realm on the calling thread, and the tests index the results by
        // position.
        return Realm.getDefaultInstance().where(NoteModel.class).findAll();
    }

    private static int icon(Activity activity, int id) {
        // Gives the resource id the icon's drawable was created from, so tests compare icons by
        // id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** How many pixels of the column, between the two heights, are drawn in about the colour (anti-aliased edges included). */
    private static int run(Bitmap bitmap, int x, int fromY, int toY, int colour) {
        int count = 0;
        for (int y = fromY; y < toY; y++) {
            int pixel = bitmap.getPixel(x, y);
            // Takes the sum of the red, green and blue differences and ignores the colour's alpha.
            // For example, pixel (200, 10, 10) against colour (210, 0, 0) gives 10 + 10 + 10 = 30,
            // which is under 80.
            int distance = Math.abs(((pixel >> 16) & 0xFF) - ((colour >> 16) & 0xFF))
                    + Math.abs(((pixel >> 8) & 0xFF) - ((colour >> 8) & 0xFF)) + Math.abs((pixel & 0xFF) - (colour & 0xFF));
            // Alpha over 100 skips faint edge pixels, while a distance limit of 80 still lets
            // blended edge pixels count.
            if (Color.alpha(pixel) > 100 && distance < 80) {
                count++;
            }
        }
        return count;
    }

    private static boolean opaque(Bitmap bitmap, int x, int y) {
        // Any alpha above zero counts, so even a faint remnant of a stroke reads as drawn.
        return Color.alpha(bitmap.getPixel(x, y)) > 0;
    }
}
