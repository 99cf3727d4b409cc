/*
 * Shows the locally stored note tags in a list, lets the user add a tag through a small dialog,
 * and reports a tapped tag name to the host activity. The host must implement Callbacks, which
 * onAttach checks. onResume then reloads every tag from Realm into tagsData, the list that backs
 * the adapter, so list positions index straight into tagsData. The fragment is the click listener
 * for its own buttons and for the dialog's buttons, so onClick dispatches on view id across both
 * layouts. A new tag goes into tagsData for display and into Realm for storage.
 */
package elvitec.com.noteandmotion.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.activity.SettingActivity;
import elvitec.com.noteandmotion.adapter.TagsListAdapter;
import elvitec.com.noteandmotion.entry.TagModel;
import elvitec.com.noteandmotion.global.MyApplication;
import elvitec.com.noteandmotion.tools.SpUtils;

public class TagManageFragment extends Fragment implements View.OnClickListener {

    private ImageView setting_iv, newBuild_iv;
    private TextView userName_tv, newtagDialogOk_tv, newtagDialogCancel_tv;
    private ListView tags_lv;
    /**
     * Set in onAttach and cleared in onDetach, so it can only be used while the fragment is
     * attached.
     */
    private Callbacks mCallbacks; //回调接口
    private Dialog newTagDialog;
    private EditText newtagDialog_et;
    /**
     * Tag names shown by the adapter; the same list object is cleared and refilled on every
     * resume.
     */
    private List<String> tagsData = new ArrayList<>();
    private List<TagModel> fileModels = new ArrayList<>();
    private TagsListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tagmanage_layout, container, false);
        setting_iv = view.findViewById(R.id.setting_iv);
        newBuild_iv = view.findViewById(R.id.newBuild_iv);
        userName_tv = view.findViewById(R.id.userName_tv);
        setting_iv.setOnClickListener(this);
        newBuild_iv.setOnClickListener(this);
        tags_lv = view.findViewById(R.id.tags_lv);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here makes the cast below and the later item-click callback valid.
        if (!(activity instanceof TagManageFragment.Callbacks)) {
            throw new IllegalStateException("BookListFragment 所在的Activity必须实现Callbacks接口！");
        }
        mCallbacks = (TagManageFragment.Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * @see 标签管理界面的数据回调接口
     */
    public interface Callbacks {

        void onItemSelected(String tagName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored user name, passing the stored email as the fallback value for that
        // lookup.
        userName_tv.setText(SpUtils.getString(MyApplication.getContext(), "user_name", SpUtils.getString(MyApplication.getContext(), "user_email")));

        fileModels.clear();
        tagsData.clear();
        // The tags are reloaded on each resume, so tags stored while the fragment was away appear
        // when it returns.
        fileModels = queryAllTagModels();
        for (int i = 0; i < fileModels.size(); i++) {
            tagsData.add(fileModels.get(i).getTagName());
        }

        // A new adapter is built on each resume around the refilled tagsData.
        adapter = new TagsListAdapter(MyApplication.getContext(), tagsData);
        tags_lv.setAdapter(adapter);

        tags_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes tagsData directly, because tagsData is the list the adapter was
                // built from.
                mCallbacks.onItemSelected(tagsData.get(position));
            }
        });
    }

    //查询本地全部标签
    public List<TagModel> queryAllTagModels() {
        // Returns detached copies so callers can read them outside a Realm transaction and after
        // the instance opened here is closed.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<TagModel> realmResults = realm.where(TagModel.class).findAll();
        List<TagModel> tags = realm.copyFromRealm(realmResults);
        realm.close();
        return tags;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_iv:
                Intent intent = new Intent(MyApplication.getContext(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.newBuild_iv:
                showBuildNewTagDialog();
                break;
            // The dialog buttons reach this switch because showBuildNewTagDialog registers this
            // fragment as their listener.
            case R.id.newtagDialogCancel_tv:
                newTagDialog.dismiss();
                break;
            case R.id.newtagDialogOk_tv:
                String newTagName = newtagDialog_et.getText().toString();
                // The duplicate test is an exact, case-sensitive match against the shown names, so
                // "Work" and "work" are both accepted.
                if (tagsData.contains(newTagName)) {
                    Toast.makeText(MyApplication.getContext(), R.string.repeat_tag_hint, Toast.LENGTH_SHORT).show();
                } else if (newTagName.equals("")) {
                    Toast.makeText(MyApplication.getContext(), R.string.tag_not_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // On either rejection above the dialog stays open so the user can edit the
                    // text; only an accepted name is shown, stored and then the dialog closed.
                    tagsData.add(newTagName);
                    adapter.notifyDataSetChanged();
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // Each tag gets a random UUID string as its primary key, so a tag's identity
                    // does not depend on its name.
                    TagModel tagModel = realm.createObject(TagModel.class, UUID.randomUUID().toString());
                    tagModel.setTagName(newTagName);
                    realm.commitTransaction();
                    realm.close();
                    newTagDialog.dismiss();
                }
                break;
        }
    }

    //创建新的标签对话框
    private void showBuildNewTagDialog() {
        // A fresh dialog is built on each click; newTagDialog refers to the latest one, which the
        // OK and Cancel branches dismiss.
        newTagDialog = new Dialog(getActivity(), R.style.dialogBg);
        View newTagDialogView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.newtagdialog_layout, null);
        newtagDialogOk_tv = newTagDialogView.findViewById(R.id.newtagDialogOk_tv);
        newtagDialogCancel_tv = newTagDialogView.findViewById(R.id.newtagDialogCancel_tv);
        newtagDialogOk_tv.setOnClickListener(this);
        newtagDialogCancel_tv.setOnClickListener(this);
        newtagDialog_et = newTagDialogView.findViewById(R.id.newtagDialog_et);
        newTagDialog.setContentView(newTagDialogView);
        newTagDialog.show();
    }
}
