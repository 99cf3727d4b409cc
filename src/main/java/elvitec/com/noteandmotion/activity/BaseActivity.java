/*
 * Common base for the app's screens: it registers each instance with ActivityUtils on create and
 * removes it on destroy, hides the title bar and locks the screen to portrait.
 */
package elvitec.com.noteandmotion.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import elvitec.com.noteandmotion.tools.ActivityUtils;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, and subclasses only call that after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ActivityUtils.addActivity(this);

        // 设置为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.removeActivity(this);
    }
}
