package elvitec.com.noteandmotion.activity;

import static elvitec.com.noteandmotion.Pages.newPage;
import static elvitec.com.noteandmotion.Pages.tryIt;
import static elvitec.com.noteandmotion.Pages.write;
import static elvitec.com.noteandmotion.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import elvitec.com.noteandmotion.MainActivity;
import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.Windows;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.tools.SpUtils;
import io.realm.Realm;
import standin.ExamServer;
import standin.RecognitionServer;
import standin.StandInPen;

/** J18 recognise handwriting, J20 the exam check and J11's page paper, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognitionAndExamTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RecognitionServer recognition;
    private ExamServer exams;

    @Before
    public void startServers() throws Exception {
        // serveApp points the app's UrlManage addresses at each server, so it must run before any
        // screen sends a request.
        recognition = new RecognitionServer().serveApp();
        exams = new ExamServer().serveApp();
    }

    @After
    public void stopServers() {
        recognition.stop();
        exams.stop();
    }

    @Test
    public void recognisedTextShowsAndIsCopiedAndShared() throws Exception {
        final RecognitionActivity recognise = recogniseAWrittenPage();
        until(() -> "A".equals(text(recognise, R.id.recognition_tv)));
        recognise.findViewById(R.id.recognitionCopy_btn).performClick();
        assertEquals("A", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        recognise.findViewById(R.id.recognitionShare_btn).performClick();
        // The share button starts a chooser, whose EXTRA_INTENT carries the actual ACTION_SEND
        // with the recognised text.
        Intent chooser = shadowOf(recognise).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("A", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedRecognitionEndsTheSpinnerAndSaysSo() throws Exception {
        // The server is stopped before the request, so the connection fails; the test expects the
        // failure toast, and the progress dialog must be dismissed rather than left showing.
        recognition.stop();
        recogniseAWrittenPage();
        until(() -> app.getString(R.string.recognition_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageTurnFetchesThePaperAndTheExamIsScored() throws Exception {
        StandInPen pen = new StandInPen("C0:FF:EE:00:00:04", "HyPen A5", "A5_V2.1").start(app);
        // The finally block stops the pen even when an assertion fails.
        try {
            final BuildNewPageActivity page = knownPen(pen);
            final SignatureView canvas = (SignatureView) page.findViewById(R.id.canvas_pv);
            pen.turnPage(12);
            until(() -> exams.asked().size() == 2 && canvas.getBackground() instanceof BitmapDrawable);
            // Advancing the main looper's clock runs posted and delayed UI work before the pixel
            // is read.
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
            assertEquals(0xFFE8EAF6, ((BitmapDrawable) canvas.getBackground()).getBitmap().getPixel(5, 5));

            List<int[]> answers = new ArrayList<>();
            // Four strokes go into answer areas; the second and third share an x and start only
            // 200 units apart in y.
            box(answers, 12147, 3667);
            box(answers, 10470, 6260);
            box(answers, 10470, 6460);
            box(answers, 14298, 8898);
            pen.draw(answers.toArray(new int[0][]));
            until(() -> canvas.getListCompentsBean3().size() == 1);
            page.findViewById(R.id.commitAnswer_tv).performClick();
            until(() -> recognition.answered() == 3);
            // The short sleep lets recognition threads post their results to the main looper
            // before it is idled.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);

            Dialog result = ShadowDialog.getLatestDialog();
            // Against the key A B C D A B C D, the answers A, B, A and - match only in the first
            // two places, so two of eight are right and 2 × 100 / 8 gives 25/100.
            assertEquals("A\tB\tC\tD\tA\tB\tC\tD", text(result, R.id.rightAnswer_tv));
            assertEquals("A\t", text(result, R.id.yourAnswer1_tv));
            assertEquals("B\t", text(result, R.id.yourAnswer2_tv));
            assertEquals("A\t", text(result, R.id.yourAnswer3_tv));
            assertEquals("-\t", text(result, R.id.yourAnswer4_tv));
            assertEquals("25/100", text(result, R.id.paperScore_tv));
            assertEquals("2/8题", text(result, R.id.paperResult_tv));

            // The page cleared and handed in again: no answer is left from the first time.
            result.dismiss();
            // The erase window's deleteAll_btn lives outside the page's own views, so it is found
            // through Windows.find.
            page.findViewById(R.id.eraseSet_iv).performClick();
            Windows.find(R.id.deleteAll_btn).performClick();
            page.findViewById(R.id.commitAnswer_tv).performClick();
            ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);
            assertEquals("-\t", text(ShadowDialog.getLatestDialog(), R.id.yourAnswer1_tv));
        } finally {
            pen.stop();
        }
    }

    @Test
    public void unknownPageCodeGetsNoPaper() throws Exception {
        StandInPen pen = new StandInPen("C0:FF:EE:00:00:05", "HyPen A5", "A5_V2.1").start(app);
        try {
            BuildNewPageActivity page = knownPen(pen);
            SignatureView canvas = (SignatureView) page.findViewById(R.id.canvas_pv);
            Drawable before = canvas.getBackground();
            pen.turnPage(13);
            until(() -> exams.asked().size() == 2);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
            // The second recorded request is the answers request for code 13, so the background
            // request came first.
            assertEquals("/api/paper/answers 13", exams.asked().get(1));
            // assertSame proves that no new drawable was set, not merely one that looks the same.
            assertSame(before, canvas.getBackground());
        } finally {
            pen.stop();
        }
    }

    /** A page written with the finger, looked at, and its recognition asked for from its screen. */
    private RecognitionActivity recogniseAWrittenPage() {
        // write(main, 0) writes on the main screen and stores a NoteModel in Realm, which must be
        // marked for recognition with noteReg 1.
        ActivityController<MainActivity> main = tryIt();
        write(main, 0);
        NoteModel note = Realm.getDefaultInstance().where(NoteModel.class).findFirst();
        assertEquals(1, note.getNoteReg());
        Intent look = new Intent(app, LookPhotoActivity.class).putExtra("photoTime", note.getFileCreateDate())
                .putExtra("photoId", note.getNoteId()).putExtra("tagName", "Notes").putExtra("noteReg", 1);
        LookPhotoActivity photos = Robolectric.buildActivity(LookPhotoActivity.class, look).setup().get();
        photos.findViewById(R.id.recognition_iv).performClick();
        // The recognition screen is built from the Intent the viewer started, so it gets exactly
        // the extras the app passes.
        return Robolectric.buildActivity(RecognitionActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
    }

    /** The new-page screen with the stand-in pen known (connected before) and connected again. */
    private BuildNewPageActivity knownPen(StandInPen pen) {
        // Saving the pen's address and the A5 flag makes the new-page screen treat this pen as
        // known and connect to it again.
        SpUtils.putString(app, "mac_address", pen.address());
        SpUtils.putBoolean(app, "hypen_isa5", true);
        BuildNewPageActivity page = newPage(tryIt().get()).get();
        // Two seconds on the main looper's clock let the reconnection's posted steps run before
        // the caller turns pages.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return page;
    }

    /** One stroke of five pressed points inside an answer box, then the pen lifts. */
    private static void box(List<int[]> points, int x, int y) {
        for (int i = 0; i < 5; i++) {
            // Each point is {x, y, pressure}: box(points, 12147, 3667) adds (12147,3667) through
            // (12307,3747) at pressure 600.
            points.add(new int[]{x + 40 * i, y + 20 * i, 600});
        }
        // This pressure-0 point, here (12347,3767), ends the stroke.
        points.add(new int[]{x + 200, y + 100, 0});
    }

    private static String text(android.app.Activity activity, int id) {
        // This throws ClassCastException if the view is not a TextView, or NullPointerException if
        // the id is absent.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
