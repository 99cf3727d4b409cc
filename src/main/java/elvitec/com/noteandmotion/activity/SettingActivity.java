/*
 * onCreate makes the activity the click listener of five views. onClick maps the clicked view's id
 * to the number passed as the "flag" extra to the next screen.
 */
package elvitec.com.noteandmotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import elvitec.com.noteandmotion.R;

/**
 * Settings: account, tags, about and contact, each opening ChangeUserInfoActivity with its flag.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.account_tv).setOnClickListener(this);
        findViewById(R.id.tags_tv).setOnClickListener(this);
        findViewById(R.id.about_tv).setOnClickListener(this);
        findViewById(R.id.contact_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int flag;
        switch (v.getId()) {
            case R.id.account_tv:
                flag = 1;
                break;
            case R.id.tags_tv:
                flag = 2;
                break;
            case R.id.about_tv:
                flag = 3;
                break;
            case R.id.contact_tv:
                flag = 4;
                break;
            // Among the registered views only back_iv reaches this branch, so back closes the
            // settings screen.
            default:
                finish();
                return;
        }
        // The flag tells the started screen which row was chosen: account 1, tags 2, about 3,
        // contact 4. Settings stays below it in the back stack.
        startActivity(new Intent(this, ChangeUserInfoActivity.class).putExtra("flag", flag));
    }
}
