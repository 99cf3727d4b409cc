/*
 * A settings screen that shows one of four sections, chosen by the int extra "flag" in its
 * starting intent. Flag 1 shows the account name and email from SpUtils and lets the user edit the
 * name in a dialog. Flag 2 lists tag names read from Realm in a swipe list that offers deletion.
 * Flag 3 shows an about panel with a link and the app version, and flag 4 shows contact details. A
 * single onClick handles the activity's views and also the rename dialog's buttons. Tag removal
 * goes through deleteTag, which deletes in Realm and refills the lists the adapter shows.
 */
package elvitec.com.noteandmotion.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.adapter.TagsListAdapter;
import elvitec.com.noteandmotion.entry.TagModel;
import elvitec.com.noteandmotion.global.MyApplication;
import elvitec.com.noteandmotion.tools.AppVersion;
import elvitec.com.noteandmotion.tools.DensityUtil;
import elvitec.com.noteandmotion.tools.SpUtils;

public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * ButterKnife.bind in onCreate assigns these fields, so they stay null until that call. They
     * are package-private so the binder can reach them.
     */
    @Bind(R.id.settingTitle_tv)
    TextView settingTitle_tv;
    @Bind(R.id.back_iv)
    ImageView back_iv;

    @Bind(R.id.changeAcount_ll)
    LinearLayout changeAcount_ll;
    @Bind(R.id.accountPen_iv)
    ImageView accountPen_iv;
    @Bind(R.id.accountName_tv)
    TextView accountName_tv;
    @Bind(R.id.userEmail_tv)
    TextView userEmail_tv;

    @Bind(R.id.contactUs_ll)
    LinearLayout contactUs_ll;
    @Bind(R.id.contactUs_tv)
    TextView contactUs_tv;

    @Bind(R.id.aboutHypen_fl)
    FrameLayout aboutHypen_fl;
    @Bind(R.id.aboutHypen_tv)
    TextView aboutHypen_tv;
    @Bind(R.id.aboutHypenVersion_tv)
    TextView aboutHypenVersion_tv;

    @Bind(R.id.tags_lv)
    SwipeMenuListView tags_lv;

    @Bind(R.id.oneTag_ll)
    LinearLayout oneTag_ll;
    @Bind(R.id.oneTagName_tv)
    TextView oneTagName_tv;



    @Bind(R.id.agreement_tv)
    TextView agreement_tv;



    /**
     * Selects the section. Any value other than 1 to 4, including the default 0 when the extra is
     * missing, sets up none of the four sections.
     */
    private int flag = 0;

    /**
     * The adapter holds the tagsData list object, so that list is only cleared and refilled, never
     * replaced. tagModels, by contrast, is replaced on every reload.
     */
    private List<String> tagsData = new ArrayList<>();
    private List<TagModel> tagModels = new ArrayList<>();

    /**
     * A new rename dialog and new views are created on every tap on accountPen_iv. onClick reads
     * these fields, so they are null until the dialog first opens.
     */
    private Dialog newNameDialog;
    private EditText newtagDialog_et;
    private TextView newtagDialogCancel_tv,newtagDialogOk_tv,dialogTitle_tv;
    /**
     * Created only in the flag 2 branch. deleteTag relies on it and is only reachable from that
     * branch's menu.
     */
    private TagsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_info);
        // This must follow setContentView so that the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", 0);

        // The back and agreement taps work in every section.
        back_iv.setOnClickListener(this);
        agreement_tv.setOnClickListener(this);

        if (flag == 1) {//show the user's name and email; the name can be changed.
            changeAcount_ll.setVisibility(View.VISIBLE);
            settingTitle_tv.setText(R.string.account_title);

            accountPen_iv.setOnClickListener(this);

            // Both values fall back to an empty string when nothing is stored, so a first run
            // shows blank fields.
            String localUserName = SpUtils.getString(this, "user_name", "");
            accountName_tv.setText(localUserName);

            String localUserEmail = SpUtils.getString(this, "user_email", "");
            userEmail_tv.setText(localUserEmail);

        } else if (flag == 2) {
            settingTitle_tv.setText(R.string.tag_title);
            tags_lv.setVisibility(View.VISIBLE);

            // Names are added in the order of the detached copies, so list row i shows tagModels
            // entry i.
            tagModels = queryAllTagModels();
            for (int i = 0; i < tagModels.size(); i++) {
                tagsData.add(tagModels.get(i).getTagName());
            }
            // Menus come from creator and open only when a row is swiped left.
            tags_lv.setMenuCreator(creator);
            tags_lv.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
            adapter = new TagsListAdapter(this, tagsData);

            tags_lv.setAdapter(adapter);
            tags_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                    if (index == 0) {

                        // Deletion is only offered while more than one tag exists. With two tags
                        // the user confirms in a dialog; with one tag a short toast appears and
                        // nothing is deleted.
                        if (tagModels.size()>1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUserInfoActivity.this);

                            builder.setMessage(R.string.confirm_delete);
                            builder.setTitle(R.string.hint);
                            // position is final so the confirm button can still pass it to
                            // deleteTag after the dialog is answered.
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    deleteTag(position);
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }else {
                            Toast.makeText(ChangeUserInfoActivity.this,"该标签禁止删除",Toast.LENGTH_SHORT).show();
                        }
                        Log.i("fff", "delete");
                    }
                    // Returning false lets the list close the open menu after the click.
                    return false;
                }
            });

        } else if (flag == 3) {

            settingTitle_tv.setText(R.string.about_hypen_title);
            aboutHypen_fl.setVisibility(View.VISIBLE);
            // The stored chinese_version flag picks which of two background drawables the panel
            // uses.
            if (SpUtils.getBoolean(ChangeUserInfoActivity.this, "chinese_version")) {
                aboutHypen_fl.setBackground(getResources().getDrawable(R.drawable.about_hypen));
            }else {
                aboutHypen_fl.setBackground(getResources().getDrawable(R.drawable.about_hypen_english));
            }
            // The text is HTML containing a link. setMovementMethod on the next line is what makes
            // the link respond to taps.
            aboutHypen_tv.setText(Html.fromHtml("<font color='#2dbfbe'>" + "<a href='http://www.company.example' style='text-decoration:none; color:#2dbfbe'>" + "www.company.example" + "</a>"));
            aboutHypen_tv.setMovementMethod(LinkMovementMethod.getInstance());

            // Shows the localized version label, a colon and the name returned by
            // AppVersion.getAppVersionName.
            aboutHypenVersion_tv.setText(getString(R.string.version) + ": " + AppVersion.getAppVersionName(ChangeUserInfoActivity.this));

        } else if (flag == 4) {
            settingTitle_tv.setText(R.string.contact_title);
            contactUs_ll.setVisibility(View.VISIBLE);
            contactUs_tv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Deletes the tag at a list position and reloads both lists. The position is applied as an
     * index into a fresh findAll result, and the delete runs inside executeTransaction because
     * Realm only allows writes there. The reload runs on the same thread while the write is open,
     * so its query already leaves out the deleted object, and notifyDataSetChanged redraws from
     * the refilled tagsData. Example: if the query returns A, B, C and position is 1, B is deleted
     * and the rows become A, C.
     */
    private void deleteTag(final int position) {
        Realm realm = Realm.getDefaultInstance();

        final RealmResults<TagModel> tags = realm.where(TagModel.class).findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                tags.deleteFromRealm(position);
                // tagsData has to be cleared in place rather than reassigned, because the adapter
                // keeps a reference to that same list.
                tagModels.clear();
                tagsData.clear();

                tagModels = queryAllTagModels();
                for (int i = 0; i < tagModels.size(); i++) {
                    tagsData.add(tagModels.get(i).getTagName());
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Closes this method's instance only after the transaction has finished.
        realm.close();
    }

    // 查询所有标签实体
    public List<TagModel> queryAllTagModels(){
        // Returns detached copies of every stored TagModel; an empty store gives an empty list.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<TagModel> allTag = realm.where(TagModel.class).findAll();
        // Copying detaches the objects, so they can be read outside a transaction and after the
        // instance is closed.
        List<TagModel> allTagData =  realm.copyFromRealm(allTag);
        realm.close();
        return allTagData;
    }

    /**
     * Each row gets a menu with only this delete item, so index 0 in the menu listener always
     * means delete.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));

            // The item width comes from DensityUtil.dip2px applied to 90 for this activity.
            deleteItem.setWidth(DensityUtil.dip2px(ChangeUserInfoActivity.this, 90));
            deleteItem.setTitle(getString(R.string.delete));
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    public void onClick(View v) {
        // The dialog button cases can only fire after showBuildNewTagDialog has created those
        // views and attached this listener.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.agreement_tv:
                Intent intent = new Intent(ChangeUserInfoActivity.this,AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.accountPen_iv:
                showBuildNewTagDialog();
                break;
            case R.id.newtagDialogOk_tv:
                // An empty entry leaves the stored name as it is. Any other text, even spaces
                // only, replaces both the shown name and the user_name value, and the dialog
                // closes either way.
                String newUserName = newtagDialog_et.getText().toString();
                if (!newUserName.equals("")) {
                    accountName_tv.setText(newUserName);
                    SpUtils.putString(ChangeUserInfoActivity.this,"user_name",newUserName);

                }
                newNameDialog.dismiss();
                break;
            case R.id.newtagDialogCancel_tv:
                newNameDialog.dismiss();
                break;
        }
    }

    /**
     * Builds and shows a fresh dialog from newtagdialog_layout on every call, using the new_name
     * string as both hint and title. Both buttons point to this activity's onClick. The fields set
     * here are what onClick reads later, so each call replaces the references to any earlier
     * dialog.
     */
    private void showBuildNewTagDialog(){
        newNameDialog = new Dialog(ChangeUserInfoActivity.this,R.style.dialogBg);
        View v = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.newtagdialog_layout, null);
        newtagDialogOk_tv = (TextView) v.findViewById(R.id.newtagDialogOk_tv);
        newtagDialogCancel_tv = (TextView) v.findViewById(R.id.newtagDialogCancel_tv);
        newtagDialogOk_tv.setOnClickListener(this);
        newtagDialogCancel_tv.setOnClickListener(this);

        newtagDialog_et = (EditText) v.findViewById(R.id.newtagDialog_et);
        newtagDialog_et.setHint(R.string.new_name);


        dialogTitle_tv = (TextView) v.findViewById(R.id.dialogTitle_tv);
        dialogTitle_tv.setText(R.string.new_name);

        newNameDialog.setContentView(v);
        newNameDialog.show();
    }

}
