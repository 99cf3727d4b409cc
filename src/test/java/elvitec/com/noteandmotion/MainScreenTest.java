/*
 * Drives the main screen under Robolectric, starting from Pages.tryIt. The tests open the drawer,
 * add tags through the new-tag dialog, rename the user from account settings, swipe-delete tags on
 * the tags settings page, and read the about and contact pages. setting() follows started intents
 * from MainActivity to SettingActivity to ChangeUserInfoActivity, building each with Robolectric.
 * Dialogs are taken from ShadowDialog.getLatestDialog, so each helper reads the newest dialog
 * right after the click that opened it.
 */
package elvitec.com.noteandmotion;

import static elvitec.com.noteandmotion.Pages.tryIt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import elvitec.com.noteandmotion.activity.ChangeUserInfoActivity;
import elvitec.com.noteandmotion.activity.SettingActivity;
import elvitec.com.noteandmotion.tools.SpUtils;

/** J7 settings and J8 manage tags, from "try it" on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newTagIsListedAndTappingItSwitchesTheTitle() {
        MainActivity main = tryIt().get();
        main.findViewById(R.id.openmenu_iv).performClick();
        View window = main.getWindow().getDecorView();
        // The drawer animates. Each frame idles the looper for 16 ms and draws the window once
        // into a 1x1 bitmap, so 60 frames give about 960 ms for the drawer to finish opening.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        newTag(main, "Maths");
        ListView tags = (ListView) main.findViewById(R.id.tags_lv);
        assertEquals(1, tags.getAdapter().getCount());
        shadowOf(tags).performItemClick(0);
        assertEquals("Maths", ((TextView) main.findViewById(R.id.topTitle_tv)).getText().toString());
        // A new tag holds no notes, so after switching to it the notes list must be empty.
        assertEquals(0, ((ListView) main.findViewById(R.id.notes_rc)).getAdapter().getCount());
    }

    @Test
    public void newTagRefusesAnEmptyOrRepeatedName() {
        MainActivity main = tryIt().get();
        newTag(main, "Maths");
        // An empty name and a repeated name are each refused with their own toast, and neither
        // adds a row.
        newTag(main, "");
        assertEquals(app.getString(R.string.tag_not_empty), ShadowToast.getTextOfLatestToast());
        newTag(main, "Maths");
        assertEquals(app.getString(R.string.repeat_tag_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) main.findViewById(R.id.tags_lv)).getAdapter().getCount());
    }

    @Test
    public void accountRenamesTheUserAndTheDrawerShowsIt() {
        // The email is stored before tryIt, so the account screen reads it when it opens.
        SpUtils.putString(app, "user_email", "ann@example.org");
        ActivityController<MainActivity> main = tryIt();
        ChangeUserInfoActivity account = setting(main.get(), R.id.account_tv);
        assertEquals("ann@example.org", text(account, R.id.userEmail_tv));

        account.findViewById(R.id.accountPen_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newtagDialog_et)).setText("Ann");
        dialog.findViewById(R.id.newtagDialogOk_tv).performClick();
        assertEquals("Ann", text(account, R.id.accountName_tv));

        // Pausing and resuming the main screen is what makes the drawer show the new name.
        main.pause().resume();
        assertEquals("Ann", text(main.get(), R.id.userName_tv));
    }

    @Test
    public void tagsSwipeDeletesATagButNotTheLast() {
        ActivityController<MainActivity> main = tryIt();
        newTag(main.get(), "Maths");
        newTag(main.get(), "Music");
        ChangeUserInfoActivity tags = setting(main.get(), R.id.tags_tv);
        ListView list = (ListView) tags.findViewById(R.id.tags_lv);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        swipeDelete(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        // text(row) reads the first TextView inside the row's content view.
        assertEquals("Music", text((ViewGroup) list.getChildAt(0)));

        // Swiping the last remaining tag gives this toast, and the count stays at 1.
        swipeDelete(list, 0);
        assertEquals("该标签禁止删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aboutShowsTheVersionAndContactItsText() {
        MainActivity main = tryIt().get();
        ChangeUserInfoActivity about = setting(main, R.id.about_tv);
        assertTrue(text(about, R.id.aboutHypenVersion_tv).endsWith("1.0.0"));
        ChangeUserInfoActivity contact = setting(main, R.id.contact_tv);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.contactUs_tv).getVisibility());
        assertEquals(app.getString(R.string.contact_text), text(contact, R.id.contactUs_tv));
    }

    private static void newTag(MainActivity main, String name) {
        main.findViewById(R.id.newBuild_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newtagDialog_et)).setText(name);
        dialog.findViewById(R.id.newtagDialogOk_tv).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens settings from the drawer, then one of its entries. */
    private static ChangeUserInfoActivity setting(MainActivity main, int entry) {
        main.findViewById(R.id.setting_iv).performClick();
        // getNextStartedActivity returns the intent MainActivity started, which is then checked
        // and used to build SettingActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        setting.findViewById(entry).performClick();
        return Robolectric.buildActivity(ChangeUserInfoActivity.class, shadowOf(setting).getNextStartedActivity())
                .setup().visible().get();
    }

    /** Swipes the row left, as a finger does, and taps the delete item it shows. */
    private static void swipeDelete(ListView list, int position) {
        // The list is measured and laid out at 480x800 so it has child rows with real bounds to
        // touch; getChildAt indexes those rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The finger goes down at x=400, moves to 250 and lifts at 100: a 300 px leftward drag
        // over 100 ms on the row's middle line.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, y, 0));
        ShadowLooper.idleMainLooper();
        // A second layout picks up the row's swiped state before it is read.
        list.layout(0, 0, 480, 800);
        ViewGroup swiped = (ViewGroup) list.getChildAt(position);
        // A swiped row holds two children, its content and then the Delete item.
        assertEquals(2, swiped.getChildCount());
        View delete = swiped.getChildAt(1);
        assertEquals("Delete", ((TextView) delete).getText().toString());
        delete.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(ViewGroup row) {
        // The row's first child is its content group, and the tag name is that group's first
        // child.
        View content = row.getChildAt(0);
        return ((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString();
    }
}
