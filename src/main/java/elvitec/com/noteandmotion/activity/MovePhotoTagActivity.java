/*
 * Shows every stored tag name in a list and hands the tapped one back to the screen that started
 * it. onResume reads all TagModel records into a detached list and rebuilds the names from it, so
 * a row's position matches the index into tagsData used by the click listener. Tapping a row sets
 * RESULT_OK with the name under the key "newTag" and closes; the back button closes without a
 * result, so the caller gets RESULT_CANCELED.
 */
package elvitec.com.noteandmotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.adapter.TagsListAdapter;
import elvitec.com.noteandmotion.entry.TagModel;
import elvitec.com.noteandmotion.global.MyApplication;

/**
 * 照片或笔记移动到其他文件夹
 */
public class MovePhotoTagActivity extends BaseActivity {
    @Bind(R.id.settingTitle_tv)
    TextView settingTitle_tv;
    @Bind(R.id.back_iv)
    ImageView back_iv;
    @Bind(R.id.tags_lv)
    ListView tags_lv;
    /**
     * Tag names in query order; a row's position in the list is its index here.
     */
    private List<String> tagsData = new ArrayList<>();
    private List<TagModel> fileModels = new ArrayList<>();
    private TagsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_photo_tag);
        ButterKnife.bind(this);

        tags_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                back(tagsData.get(position));
            }
        });

        settingTitle_tv.setText("Tags");
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The key "newTag" must match what the caller reads from the returned intent.
     */
    private void back(String newTag) {
        Intent intent = new Intent();
        intent.putExtra("newTag", newTag);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 查询所有标签文件夹
     */
    public List<TagModel> queryAllTagModels() {
        final Realm mRealm = Realm.getDefaultInstance();
        RealmResults<TagModel> result = mRealm.where(TagModel.class)
                .findAll();
        // Copies out of Realm, so the returned list is a detached snapshot that does not update
        // live and outlasts the instance.
        List<TagModel> tags = mRealm.copyFromRealm(result);
        mRealm.close();
        return tags;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so tags added elsewhere show up; clearing tagsData
        // first keeps the names from piling up across resumes.
        fileModels.clear();
        tagsData.clear();
        fileModels = queryAllTagModels();
        for (int i = 0; i < fileModels.size(); i++) {
            tagsData.add(fileModels.get(i).getTagName());
        }
        adapter = new TagsListAdapter(MyApplication.getContext(), tagsData);
        tags_lv.setAdapter(adapter);
    }
}
