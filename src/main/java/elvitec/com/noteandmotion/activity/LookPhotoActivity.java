/*
 * Shows the pages of one note group in a swipeable pager and acts on the page in view: edit,
 * recognise, share, move to another tag, or delete. initView reads the group's date and tag from
 * the intent, queries the matching NoteModel records and seeds per-page state (index, id, image
 * bytes, background, recognition flag), which onPageSelected refreshes on each swipe. The click
 * handlers read that state, so they act on the page last selected, or on the opening page before
 * any swipe. Moving goes through MovePhotoTagActivity and comes back in onActivityResult; moving
 * and deleting both write to Realm in one transaction and then close the screen.
 */
package elvitec.com.noteandmotion.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.realm.Realm;

import java.util.List;
import java.util.UUID;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.adapter.PhototAdapter;
import elvitec.com.noteandmotion.entry.FileModel;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.global.MyApplication;
import elvitec.com.noteandmotion.tools.DensityUtil;
import elvitec.com.noteandmotion.tools.PhotoViewPager;
import elvitec.com.noteandmotion.tools.SpUtils;
import elvitec.com.noteandmotion.tools.TimeTools;

/**
 * 照片详情
 */
public class LookPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the storage permission asked for before sharing.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;
    @Bind(R.id.settingTitle_tv)
    TextView settingTitle_tv;
    @Bind(R.id.back_iv)
    ImageView back_iv;
    @Bind(R.id.pen_iv)
    ImageView pen_iv;
    @Bind(R.id.recognition_iv)
    ImageView recognition_iv;
    @Bind(R.id.share_iv)
    ImageView share_iv;
    @Bind(R.id.move_iv)
    ImageView move_iv;
    @Bind(R.id.delete_iv)
    ImageView delete_iv;
    /**
     * Pager that shows one NoteModel per page; it is looked up with findViewById rather than
     * bound, and setCanvasSize resizes it.
     */
    private PhotoViewPager photoViewPager;


    /**
     * tagName and photoTime pick the group shown and stay fixed while swiping; noteBg, noteReg and
     * noteId describe the page in view and are reset by onPageSelected.
     */
    private String tagName;
    private int noteBg;
    /**
     * Recognition flag of the page in view: only 1 enables the recognition button, and the intent
     * default of 2 leaves it disabled.
     */
    private int noteReg;
    private String photoTime;
    private String noteId;

    private int pagePosition;   //  前一页传来的数据的位置
    private int signaturePadHeight;  // 画布的高，根据窗口实际显示的高度来算出画布的高度
    private int signaturePadWidth;
    /**
     * Screen height left for the pager after the fixed allowance in setCanvasSize is taken off.
     */
    private int remindHeight;
    /**
     * Live query result from initView; the pager's adapter and the per-page lookups index into it
     * by position.
     */
    private List<NoteModel> noteModels;
    private PhototAdapter phototAdapter;
    /**
     * Image of the page in view, refreshed on each page change; a move copies it into the new
     * note.
     */
    private byte[] bytes;
    private String noteContent;

    /**
     * Request code for picking a destination tag; onActivityResult acts only on this code.
     */
    private final int GET_TAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_photo);
        // Binding must come after setContentView, since the views are looked up in the layout it
        // inflates, and before initView, which uses the bound fields at once.
        ButterKnife.bind(this);

        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        settingTitle_tv.setText(getIntent().getStringExtra("photoTime"));
        back_iv.setOnClickListener(this);
        pen_iv.setOnClickListener(this);
        recognition_iv.setOnClickListener(this);
        share_iv.setOnClickListener(this);
        move_iv.setOnClickListener(this);
        delete_iv.setOnClickListener(this);
        // The pager must be found before setCanvasSize runs, since that method resizes it through
        // its layout params.
        photoViewPager = (PhotoViewPager) findViewById(R.id.photoViewPager);


        // 设置画布大小 比例
        if (SpUtils.getBoolean(this, "hypen_isa5")) {   // a5
            setCanvasSize(148, 210);
        } else {   // a4
            setCanvasSize(210, 297);
        }

        // 获取传来的数据
        pagePosition = getIntent().getIntExtra("position", 0);
        // The note id comes in under the key "photoId"; the pen and recognition handlers send it
        // on as "noteId".
        noteId = getIntent().getStringExtra("photoId");
        tagName = getIntent().getStringExtra("tagName");
        noteBg = getIntent().getIntExtra("noteBg", 0);
        noteReg = getIntent().getIntExtra("noteReg", 2);
        photoTime = getIntent().getStringExtra("photoTime");

        Log.i("note", noteId + "///" + photoTime + "///" + tagName);

        // 判断识别图标是否需要显示
        if (noteReg == 1) {
            recognition_iv.setImageResource(R.drawable.recognition);
        } else {
            recognition_iv.setImageResource(R.drawable.recognition_disable);
        }

        // A page belongs to the group when its fileCreateDate equals photoTime and its fileTagName
        // equals tagName; the order of this result is the pager's page order.
        noteModels = Realm.getDefaultInstance().where(NoteModel.class)
                .equalTo("fileCreateDate", photoTime)
                .equalTo("fileTagName", tagName)
                .findAll();


        // 记录当前页的图片数据
        bytes = noteModels.get(pagePosition).getNoteImg();

        noteContent = noteModels.get(pagePosition).getNoteContent();

        // The adapter gets the same list, so page n of the pager is noteModels.get(n), the index
        // the listener below uses.
        phototAdapter = new PhototAdapter(this, noteModels);
        photoViewPager.setAdapter(phototAdapter);
        photoViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        // Registered after setCurrentItem, so no call reports the opening page; its fields come
        // from the intent and the query above instead.
        photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("position", position + "---current" + "---position");
                // Refreshes the per-page fields from the newly selected note, e.g. swiping to page
                // 2 sets noteId, bytes, noteBg and noteReg from noteModels.get(2), so the buttons
                // then act on that note.
                pagePosition = position;
                bytes = noteModels.get(position).getNoteImg();
                noteId = noteModels.get(position).getNoteId();
                noteBg = noteModels.get(position).getNoteBg();
                noteReg = noteModels.get(position).getNoteReg();

                // 判断识别图标是否需要显示
                if (noteReg == 1) {
                    recognition_iv.setImageResource(R.drawable.recognition);
                } else {
                    recognition_iv.setImageResource(R.drawable.recognition_disable);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置画布大小，最后计算出横向和纵向什么样的效果才合适
     *
     * @param w 画布横向比例
     * @param h 画布纵向比例
     */
    private void setCanvasSize(int w, int h) {
        // Fits a w:h page into the screen at full width first, e.g. A4 on a 1080 px wide screen
        // gives 1080*297/210 = 1527 px high; multiplying before dividing keeps the integer result
        // close, and the remainder is dropped.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        signaturePadWidth = wm.getDefaultDisplay().getWidth();
        // 计算画布大小
        signaturePadHeight = signaturePadWidth * h / w;
        // 可以显示的高度，根据实际显示图片的区域来设
        remindHeight = wm.getDefaultDisplay().getHeight() - DensityUtil.dip2px(MyApplication.getContext(), 120);
        Log.i("signaturePadWidth", remindHeight + "----" + signaturePadHeight);
        // 如果可显示的高度比原画布高度还小，就把整个画布缩小成可以显示的大小
        if (remindHeight < signaturePadHeight) {
            signaturePadHeight = remindHeight;
            signaturePadWidth = remindHeight * w / h;
        }

        // The cast holds only while the pager's parent in activity_look_photo is a LinearLayout;
        // setting the params back makes the new size take effect.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoViewPager.getLayoutParams();
        layoutParams.height = signaturePadHeight;
        layoutParams.width = signaturePadWidth;
        photoViewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.pen_iv:  // 返回手写画面
                Intent writeIntent = new Intent(this, BuildNewPageActivity.class);
                writeIntent.putExtra("tagName", tagName);
                writeIntent.putExtra("noteId", noteId);
                // "11" is the flag value passed to the handwriting screen; the page position sent
                // is the page shown now, the one noteId names.
                writeIntent.putExtra("flag", "11");
                writeIntent.putExtra("noteBg", noteBg);
                writeIntent.putExtra("pagePosition", pagePosition);
                writeIntent.putExtra("photoTime", photoTime);
                startActivity(writeIntent);
                // This screen closes behind the handwriting screen, so going back from there does
                // not return to this page list.
                finish();
                break;
            case R.id.recognition_iv:
                // With the flag off the tap does nothing; the greyed icon set in initView and
                // onPageSelected marks that state.
                if (noteReg == 1) {
                    Intent intent = new Intent(this, RecognitionActivity.class);
                    intent.putExtra("noteId", noteId);
                    startActivity(intent);
                }
                break;
            case R.id.share_iv:
                sharePic();
                break;
            case R.id.move_iv:
                Intent intent = new Intent(this, MovePhotoTagActivity.class);
                // The chosen tag comes back in onActivityResult under request code GET_TAG.
                startActivityForResult(intent, GET_TAG);
                break;
            case R.id.delete_iv:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.confirm_delete);
                builder.setTitle(R.string.hint);
                // Only the positive button deletes; cancelling or dismissing the dialog leaves the
                // note alone.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deletePhoto();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press in the tag list returns RESULT_CANCELED and skips the move; a picked tag
        // arrives in the "newTag" extra.
        if (requestCode == GET_TAG && resultCode == RESULT_OK) {
            final String newTag = data.getStringExtra("newTag");
            Log.i("newTag", newTag);
            final Realm mRealm = Realm.getDefaultInstance();

            // A move is a delete plus re-create in one transaction: a new folder record dated
            // today and a new note with the cached image and the old note's strokes, background
            // and recognition flag are added under new random ids, then the old note is removed.
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Looks up the note in view by noteId, which onPageSelected keeps in step with
                    // the pager.
                    NoteModel noteModel = mRealm.where(NoteModel.class)
                            .equalTo("noteId", noteId)
                            .findFirst();

                    // 拿到文件夹的model
                    FileModel fileModel = realm.createObject(FileModel.class, UUID.randomUUID().toString());
                    fileModel.setTagName(newTag);
                    fileModel.setFileCreateDate(TimeTools.getDayTime());

                    Log.i("add", newTag + "---" + TimeTools.getDayTime());
                    // 拿到note的model
                    NoteModel noteModelAdd = realm.createObject(NoteModel.class, UUID.randomUUID().toString());
                    noteModelAdd.setNoteImg(bytes);
                    // Copying the folder's date onto the note keeps the pair matching, since pages
                    // are grouped by date and tag name together, as the query in initView shows.
                    noteModelAdd.setFileCreateDate(fileModel.getFileCreateDate());
                    noteModelAdd.setFileTagName(newTag);
                    noteModelAdd.setNoteContent(noteModel.getNoteContent());
                    noteModelAdd.setNoteBg(noteModel.getNoteBg());
                    noteModelAdd.setNoteBgImg(noteModel.getNoteBgImg());
                    noteModelAdd.setNoteReg(noteModel.getNoteReg());
                    // The old note is read for its fields before it is deleted; after
                    // deleteFromRealm its getters can no longer be used.
                    noteModel.deleteFromRealm();

                    realm.copyToRealmOrUpdate(fileModel);
                    realm.copyToRealmOrUpdate(noteModelAdd);

                    Toast.makeText(LookPhotoActivity.this, R.string.move_success, Toast.LENGTH_SHORT).show();

                }
            });
            // executeTransaction runs and commits on this thread before returning, so the instance
            // can be closed right after.
            mRealm.close();
            // The page shown has left this tag, so the screen closes as it does after a delete.
            finish();

        }
    }

    /**
     * 删除当前图片
     */
    private void deletePhoto() {
        // Deletes the note in view by noteId in one transaction; finish() inside it only asks for
        // the screen to close, the delete commits when execute returns, and the instance is closed
        // after that.
        final Realm mRealm = Realm.getDefaultInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                NoteModel noteModel = mRealm.where(NoteModel.class)
                        .equalTo("noteId", noteId)
                        .findFirst();
                noteModel.deleteFromRealm();
                finish();

            }
        });
        mRealm.close();
    }

    /**
     * 分享图片跳转
     */
    private void sharePic() {
        // Without the storage permission this tap only asks for it, with code
        // EXTERNAL_STORAGE_REQ_CODE, and shares nothing; both branches make the same request, the
        // rationale branch showing a toast first.
        if (ContextCompat.checkSelfPermission(LookPhotoActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(LookPhotoActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 提示用户后再申请权限
                Toast.makeText(LookPhotoActivity.this, "please give me the permission", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(LookPhotoActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        EXTERNAL_STORAGE_REQ_CODE);
            } else {
                ActivityCompat.requestPermissions(LookPhotoActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        EXTERNAL_STORAGE_REQ_CODE);
            }
        } else {
            // Permission has already been granted
            photoViewPager.setDrawingCacheEnabled(true);
            // The drawing cache holds what the pager shows, that is the page in view; it is copied
            // before the cache is turned off, since turning it off discards the cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(photoViewPager.getDrawingCache());// 获得图片
            photoViewPager.setDrawingCacheEnabled(false);

            if (bitmap != null) {// 若存在，则跳转到发送界面
                // The capture is saved into the device's image store and shared by the returned
                // URI, with an image type and a subject line.
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);
                share_intent.setType("image/*");
                share_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_to));
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(share_intent);
            }
        }
    }
}
