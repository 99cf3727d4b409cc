/*
 * Connects a StandInPen to MainActivity through the connect popup and device dialog, renames the
 * pen, disconnects it and imports its two pages. The tests check SpUtils values, the connect icon,
 * Realm rows and the commands the pen received. @Before starts a pen with pages of 20 and 30
 * points and opens the main screen through Pages.tryIt; @After stops the pen. scan() opens the
 * device dialog and waits for the one advertised pen, connect() picks it and waits until its
 * address is saved, and rename() uses the popup's rename entry.
 */
package elvitec.com.noteandmotion;

import static elvitec.com.noteandmotion.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import elvitec.com.noteandmotion.entry.FileModel;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.tools.SpUtils;
import io.realm.Realm;
import standin.StandInPen;

/** J9 connect the pen and J10 import its pages, from the main screen, with the stand-in pen. */
@RunWith(RobolectricTestRunner.class)
public class PenOnMainScreenTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:02";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInPen pen;
    private MainActivity main;

    @Before
    public void start() {
        pen = new StandInPen(ADDRESS, "HyPen A5", "A5_V2.1").addPage(stroke(20, 3000)).addPage(stroke(30, 9000)).start(app);
        main = Pages.tryIt().get();
    }

    @After
    public void stop() {
        pen.stop();
    }

    @Test
    public void connectRenameAndDisconnect() throws Exception {
        Dialog devices = scan();
        shadowOf((ListView) devices.findViewById(R.id.device_lv)).performItemClick(0);
        devices.findViewById(R.id.DialogOk_tv).performClick();
        // The wait needs both the saved address and the hypen_isa5 flag; idling the looper then
        // lets the icon switch to the activation drawable.
        until(() -> ADDRESS.equals(SpUtils.getString(app, "mac_address")) && SpUtils.getBoolean(app, "hypen_isa5"));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.a5_activation_icon, icon());
        // Connecting opens a further dialog after the device list. It is dismissed here so the
        // rename dialog opened next is the latest.
        until(() -> ShadowDialog.getLatestDialog() != devices);
        ShadowDialog.getLatestDialog().dismiss();

        rename("Desk pen");
        until(() -> "Desk pen".equals(pen.name()));

        main.findViewById(R.id.connectDevice_iv).performClick();
        Windows.find(R.id.disconnect_tv).performClick();
        // After disconnect the icon must return to the default drawable.
        assertEquals(R.drawable.a5_default_icon, icon());
    }

    @Test
    public void importStoresEveryPageUnderTheTagAndTheListShowsThem() throws Exception {
        connect();
        // The import offer is the latest dialog once it has importPage_tv and is showing.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.importPage_tv) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer text is the page count, 2, followed by the notes string.
        assertEquals("2" + app.getString(R.string.notes), ((TextView) offer.findViewById(R.id.importPage_tv)).getText().toString());
        offer.findViewById(R.id.DialogOk_tv).performClick();

        // The wait needs both pages removed from the pen and the notes list filled.
        until(() -> pen.pages().isEmpty() && ((ListView) main.findViewById(R.id.notes_rc)).getAdapter().getCount() == 1);
        List<NoteModel> notes = Realm.getDefaultInstance().where(NoteModel.class).findAll();
        assertEquals(2, notes.size());
        for (NoteModel note : notes) {
            assertEquals("Notes", note.getFileTagName());
            assertNotNull(note.getNoteImg());
            assertTrue(note.getNoteContent().contains("\"type\":\"stroke\""));
        }
        assertEquals(2, Realm.getDefaultInstance().where(FileModel.class).equalTo("tagName", "Notes").findAll().size());
        // Commands with 0x39 first and 0 third are counted, and two are expected for the two
        // imported pages.
        int deletes = 0;
        for (byte[] command : pen.commands()) {
            if (command[0] == 0x39 && command[2] == 0) {
                deletes++;
            }
        }
        assertEquals(2, deletes);
    }

    @Test
    public void connectWithoutAPickAndRenameWithoutANameAreRefused() throws Exception {
        Dialog devices = scan();
        // Ok with no device picked must toast and keep the dialog open.
        devices.findViewById(R.id.DialogOk_tv).performClick();
        assertEquals(app.getString(R.string.main_select_device), ShadowToast.getTextOfLatestToast());
        assertTrue(devices.isShowing());
        devices.dismiss();

        connect();
        rename("");
        assertEquals(app.getString(R.string.main_rename_device_hint_error), ShadowToast.getTextOfLatestToast());
        // No callback reports an empty rename, so the test waits 200 ms before checking that the
        // pen's name is unchanged.
        Thread.sleep(200);
        assertEquals("HyPen A5", pen.name());
    }

    /** Taps connect and waits until the scan lists the pen by its name. */
    private Dialog scan() throws Exception {
        main.findViewById(R.id.connectDevice_iv).performClick();
        Windows.find(R.id.connect_tv).performClick();
        final Dialog devices = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) devices.findViewById(R.id.device_lv);
        pen.advertise();
        // The wait is for exactly one row, the advertised pen.
        until(() -> list.getAdapter().getCount() == 1);
        // getView builds the row to read the device name shown in it.
        assertEquals("HyPen A5", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_name)).getText().toString());
        return devices;
    }

    private void connect() throws Exception {
        Dialog devices = scan();
        shadowOf((ListView) devices.findViewById(R.id.device_lv)).performItemClick(0);
        devices.findViewById(R.id.DialogOk_tv).performClick();
        until(() -> ADDRESS.equals(SpUtils.getString(app, "mac_address")));
    }

    private void rename(String name) {
        main.findViewById(R.id.connectDevice_iv).performClick();
        Windows.find(R.id.reName_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newtagDialog_et)).setText(name);
        dialog.findViewById(R.id.newtagDialogOk_tv).performClick();
    }

    private int icon() {
        return shadowOf(((ImageView) main.findViewById(R.id.connectDevice_iv)).getDrawable()).getCreatedFromResId();
    }

    /** A page of one stroke, pen up on its last point. */
    private static int[][] stroke(int count, int x) {
        int[][] points = new int[count][];
        for (int i = 0; i < count; i++) {
            // Worked: stroke(20, 3000) starts at (3000, 4000, 500) and ends at (3209, 4133, 0),
            // pen-up on the last point.
            points[i] = new int[]{x + 11 * i, 4000 + 7 * i, i == count - 1 ? 0 : 500};
        }
        return points;
    }
}
