/*
 * Checks the page viewer and the main list's day rows, using pages written with Pages.write and
 * then re-dated onto two days. One page falls on the earlier day and two on the later. open lays
 * out the main list, taps a page in a day's grid and builds LookPhotoActivity from the intent that
 * tap starts. The tests then share, move or delete the shown page. They read the outcome from
 * Realm, from started intents and from the main list after a pause and resume.
 */
package elvitec.com.noteandmotion.activity;

import static elvitec.com.noteandmotion.Pages.tryIt;
import static elvitec.com.noteandmotion.Pages.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import elvitec.com.noteandmotion.MainActivity;
import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.entry.FileModel;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.tools.PhotoViewPager;
import io.realm.Realm;
import standin.MediaStoreStandIn;

/** J13 look at pages, J15 share, J16 move and J17 delete, with pages the app stored. */
@RunWith(RobolectricTestRunner.class)
public class LookPhotoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listGroupsByDateAndThePagerPagesThroughTheDay() {
        ActivityController<MainActivity> main = threePagesOnTwoDays();
        ListView list = (ListView) main.get().findViewById(R.id.notes_rc);
        // One row per day, not one per page.
        assertEquals(2, list.getAdapter().getCount());

        LookPhotoActivity look = open(main.get(), "2026-01-05", 0);
        PhotoViewPager pager = (PhotoViewPager) look.findViewById(R.id.photoViewPager);
        // The pager holds only the tapped day's two pages.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void shareSendsThePageImage() throws Exception {
        ActivityController<MainActivity> main = threePagesOnTwoDays();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sharing needs storage permission and a content provider for the media authority, where
        // the app stores the image it sends.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        LookPhotoActivity look = open(main.get(), "2026-01-05", 0);
        look.findViewById(R.id.share_iv).performClick();
        Intent send = shadowOf(look).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        // The shared URI must resolve through the content resolver to bytes that decode as an
        // image.
        assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(image)));
    }

    @Test
    public void moveTakesThePageToTheOtherTagWithItsStrokes() {
        ActivityController<MainActivity> main = threePagesOnTwoDays();
        // Adds a second tag, Work, as the move's target. Realm's createObject takes work as its
        // primary key.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.createObject(
                elvitec.com.noteandmotion.entry.TagModel.class, "work").setTagName("Work"));
        LookPhotoActivity look = open(main.get(), "2026-01-05", 1);
        // The second page of the later day. Its strokes are copied to a string before the move.
        NoteModel before = Realm.getDefaultInstance().where(NoteModel.class).equalTo("fileCreateDate", "2026-01-05").findAll().get(1);
        String strokes = before.getNoteContent();

        look.findViewById(R.id.move_iv).performClick();
        Intent pick = shadowOf(look).getNextStartedActivity();
        MovePhotoTagActivity tags = Robolectric.buildActivity(MovePhotoTagActivity.class, pick).setup().get();
        // Row 0 of the tag list is expected to be Work, the tag the assertions look in.
        shadowOf((ListView) tags.findViewById(R.id.tags_lv)).performItemClick(0);
        // The picker's result is handed to the viewer with receiveResult, after which the viewer
        // must be finishing.
        shadowOf(look).receiveResult(pick, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertTrue(look.isFinishing());

        List<NoteModel> moved = Realm.getDefaultInstance().where(NoteModel.class).equalTo("fileTagName", "Work").findAll();
        assertEquals(1, moved.size());
        assertEquals(strokes, moved.get(0).getNoteContent());
        // Strokes, reg and background move with the page unchanged.
        assertEquals(before.getNoteReg(), moved.get(0).getNoteReg());
        assertEquals(before.getNoteBg(), moved.get(0).getNoteBg());
        // Pausing and resuming reloads the main screen. Two pages remain under the current tag,
        // and one shows once Work is selected.
        main.pause().resume();
        assertEquals(2, countPages(main.get()));
        main.get().onItemSelected("Work");
        assertEquals(1, countPages(main.get()));
    }

    @Test
    public void deleteRemovesThePageOnlyWhenConfirmed() {
        ActivityController<MainActivity> main = threePagesOnTwoDays();
        LookPhotoActivity look = open(main.get(), "2026-01-05", 0);
        look.findViewById(R.id.delete_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, Realm.getDefaultInstance().where(NoteModel.class).findAll().size());

        look.findViewById(R.id.delete_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, Realm.getDefaultInstance().where(NoteModel.class).findAll().size());
        // Confirming deletes the shown page and closes the viewer.
        assertTrue(look.isFinishing());
        main.pause().resume();
        assertEquals(2, countPages(main.get()));
    }

    @Test
    public void rowsReusedBetweenADayWithPagesAndADayWithoutShowTheirOwn() {
        ActivityController<MainActivity> main = threePagesOnTwoDays();
        // Deleting the only page of the earlier day leaves that day's row with no pages.
        LookPhotoActivity look = open(main.get(), "2026-01-04", 0);
        look.findViewById(R.id.delete_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        main.pause().resume();
        ListView list = (ListView) main.get().findViewById(R.id.notes_rc);
        ListAdapter days = list.getAdapter();
        // The adapter's items are the day strings, so the empty day's position is looked up rather
        // than assumed.
        int empty = "2026-01-04".equals(days.getItem(0)) ? 0 : 1;

        // A fresh row built for the empty day hides its title.
        View row = days.getView(empty, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.tags_tv).getVisibility());
        // Reusing that row for the day with pages shows the title again, so no visibility sticks
        // from the empty day.
        days.getView(1 - empty, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tags_tv).getVisibility());
        days.getView(empty, row, list);
        // Reused once more for the empty day, the grid keeps no adapter left over from the day
        // with pages.
        assertNull(((GridView) row.findViewById(R.id.photo_my_GV)).getAdapter());
    }

    /** Three pages written today; the first one is then dated as if written on 2026-01-04. */
    private ActivityController<MainActivity> threePagesOnTwoDays() {
        ActivityController<MainActivity> main = tryIt();
        write(main, 0);
        write(main, 20);
        write(main, 40);
        // Files and notes are matched by their position in each query, so the first of each gets
        // the earlier day and the other two the later one, all in one transaction.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            List<FileModel> files = realm.where(FileModel.class).findAll();
            List<NoteModel> notes = realm.where(NoteModel.class).findAll();
            files.get(0).setFileCreateDate("2026-01-04");
            notes.get(0).setFileCreateDate("2026-01-04");
            for (int i = 1; i < 3; i++) {
                files.get(i).setFileCreateDate("2026-01-05");
                notes.get(i).setFileCreateDate("2026-01-05");
            }
        });
        // Pausing and resuming makes the main screen reload its list with the new dates.
        main.pause().resume();
        return main;
    }

    /** Taps a page of the day in the main list and opens the screen it starts. */
    private static LookPhotoActivity open(MainActivity main, String day, int page) {
        ListView list = (ListView) main.findViewById(R.id.notes_rc);
        // Measuring and laying out the list in a 320 by 2000 area makes it create the row views
        // the loop reads.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        for (int row = 0; row < list.getChildCount(); row++) {
            ViewGroup item = (ViewGroup) list.getChildAt(row);
            if (day.equals(((android.widget.TextView) item.findViewById(R.id.tags_tv)).getText().toString())) {
                GridView grid = (GridView) item.findViewById(R.id.photo_my_GV);
                // populateItems creates the grid's child views, so there is one to pass to the
                // click.
                shadowOf(grid).populateItems();
                // The page index is passed as both the position and the id.
                grid.performItemClick(grid.getChildAt(page), page, page);
                Intent next = shadowOf(main).getNextStartedActivity();
                // Runs what the tap posted before the viewer is built.
                ShadowLooper.idleMainLooper();
                return Robolectric.buildActivity(LookPhotoActivity.class, next).setup().visible().get();
            }
        }
        // Reached when no laid-out row shows the day.
        throw new AssertionError("no row for " + day);
    }

    private static int countPages(MainActivity main) {
        // Counts the notes under the tag shown in the main screen's title.
        return Realm.getDefaultInstance().where(NoteModel.class)
                .equalTo("fileTagName", ((android.widget.TextView) main.findViewById(R.id.topTitle_tv)).getText().toString())
                .findAll().size();
    }
}
