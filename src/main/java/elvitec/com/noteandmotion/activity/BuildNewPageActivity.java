/*
 * Runs one handwriting page, drawing strokes into the SignatureView canvas_pv from touch or, once
 * a pen MAC address is stored, from DigitalNoteController point callbacks; both paths set
 * hasContent. A pen page-number callback fetches that page's background and answer from the
 * server, stores the current drawing in Realm through addPicToDB when the page number is above 1,
 * and clears the canvas 1500 ms later. Saving writes the drawing, background and stroke JSON as
 * new records, first deleting the old note when the screen was opened for editing (flag "11").
 * Submitting sends up to eight stroke groups to the recognition URL and shows the collected
 * answers against the server answer after a fixed delay. A MediaProjection screen recorder with a
 * timer in mTimerTv records the session in segments, which stopRecorder merges two at a time.
 */
package elvitec.com.noteandmotion.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.dalnolio.digitalNote.BluetoothLeService;
import com.dalnolio.digitalNote.DigitalNoteController;
import com.dalnolio.digitalNote.DigitalNoteControllerCallBack;
import com.tencent.bugly.crashreport.CrashReport;
import com.cyvevo.screenrecord.AudioConfig;
import com.cyvevo.screenrecord.OnScreenRecordListener;
import com.cyvevo.screenrecord.ScreenRecorder;
import com.cyvevo.screenrecord.VideoConfig;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.adapter.PenColorAdapter;
import elvitec.com.noteandmotion.entry.FileModel;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.entry.UploadPointBean;
import elvitec.com.noteandmotion.entry.WordsDistinguishBean;
import elvitec.com.noteandmotion.global.MyApplication;
import elvitec.com.noteandmotion.http.UrlManage;
import elvitec.com.noteandmotion.tools.DensityUtil;
import elvitec.com.noteandmotion.tools.ExamResultDialog;
import elvitec.com.noteandmotion.tools.ImageUtils;
import elvitec.com.noteandmotion.tools.MyVideoSplicing;
import elvitec.com.noteandmotion.tools.PaletteView;
import elvitec.com.noteandmotion.tools.SpUtils;
import elvitec.com.noteandmotion.tools.TimeTools;

/**
 * Acts as the click listener for the toolbar and for the radio buttons of all three popups, so
 * every one of those clicks goes through the single onClick switch. handleMessage and
 * onUndoRedoStatusChanged do nothing.
 */
public class BuildNewPageActivity extends BaseActivity implements View.OnClickListener,

        PaletteView.Callback, Handler.Callback, OnScreenRecordListener {


    /**
     * Request code for the startup request covering storage, microphone and camera.
     * onRequestPermissionsResult reads the results in that same order.
     */
    private final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    /**
     * Set by touch, pen points and background picks, and cleared when the canvas is wiped. The
     * save button writes to Realm only while this is true.
     */
    private boolean hasContent = false;

    /**
     * Stays null unless initView's delayed task finds a stored MAC address. onDestroy checks it
     * for null before unregistering.
     */
    private DigitalNoteController controller = null;
    /**
     * Filled only in edit mode with the stroke components parsed from the saved note. The same
     * list is handed to canvas_pv.
     */
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean = new ArrayList<>();

    /**
     * Receives pen events from the controller. The connection and point handlers post their view
     * work with runOnUiThread.
     */
    private DigitalNoteControllerCallBack controllerCallBack = new DigitalNoteControllerCallBack() {
        int i = 0;

        @Override
        public void onConnectStatusChanged(String connectionStatus) {
            super.onConnectStatusChanged(connectionStatus);
            Log.i("wakkk", connectionStatus + "//");
            // The pen is switched to real-time mode once GATT services are discovered. A
            // disconnect is only logged.
            if (connectionStatus.equals(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controller.setRealTimeMode();
                    }
                });
            } else if (connectionStatus.equals(BluetoothLeService.ACTION_GATT_DISCONNECTED)) {
            }
        }

        // Pen coordinates and pressure are passed unchanged to canvas_pv.hypenRealtimEvent. Each
        // point also switches the save icon to its active image and marks the page dirty.
        @Override
        public void getRealTimeXYP(final int x, final int y, final int p) {
            super.getRealTimeXYP(x, y, p);
            Log.i("point", x + "--Y--" + y + "--P--" + p);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    canvas_pv.hypenRealtimEvent(x, y, p);
                    save_iv.setImageResource(R.drawable.storage_icon);
                    hasContent = true;
                }
            });
        }

        @Override
        public void getPageNumberCallback(final int pageNumber) {
            super.getPageNumberCallback(pageNumber);

            Log.i("pagenumber", pageNumber + "---页");

            // The controller's handler was made on the UI thread, so this runs there. The HUD is
            // dismissed by the delayed runnable below, or by getBitmap if that is called.
            downloadHUD = KProgressHUD.create(BuildNewPageActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setDetailsLabel("试卷获取中……")
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();

            // Starts the background request for this page. Its success handler then sends
            // getPageAnswer for the same page code.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    httpGetPageBg(pageNumber);
                }
            });


            // For page numbers above 1, the strokes drawn so far are stored as a note before the
            // delayed clear. For example, turning to page 3 saves the current canvas, while page 1
            // or below saves nothing.
            if (pageNumber > 1) {
                addPicToDB();
            }
            // The canvas is cleared after 1500 ms. addPicToDB has already captured the bitmap
            // synchronously, so the clear cannot erase unsaved strokes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadHUD.dismiss();
                    canvas_pv.clearCanvas();
                    canvas_pv.clearListCompentsBean();
                    hasContent = false;
                    // For pages 1 to 10, a bundled drawable named "jean" plus the number (jean3
                    // for page 3) becomes the background and tempBitmapBg at the 1500 ms mark. A
                    // server image that arrives after that replaces it again through getBitmap.
                    if (pageNumber > 0 && pageNumber < 11) {
                        int identifier = getResources().getIdentifier("jean" + pageNumber, "drawable", getPackageName());
                        tempBitmapBg = ImageUtils.drawableToBitmap(getResources().getDrawable(identifier));
                        canvas_pv.setBackground(new BitmapDrawable(tempBitmapBg));
                    }
                }
            }, 1500);
        }

        @Override
        public void getButtonCallback(String noteID) {
            super.getButtonCallback(noteID);
            Log.i("buttonback", noteID + "---");
        }
    };
    private int width;
    private int height;
    /**
     * Canvas size in pixels set by setCanvasSize. The width starts as the screen width and shrinks
     * only when the height has to be capped.
     */
    private int signaturePadWidth;
    private int signaturePadHeight;
    private PopupWindow mPopupWindow;
    private GridView penColor_gv;
    private SeekBar penWidth_sk;
    private TextView penWidth_tv;
    private PenColorAdapter penColorAdapter;
    private int tempPaperNumber = 0;
    /**
     * Created fresh on each page-number callback. getBitmap's success and the 1500 ms runnable
     * both dismiss whichever HUD is the latest.
     */
    private KProgressHUD downloadHUD;
    @Bind(R.id.line)
    View line;
    @Bind(R.id.line1)
    View line1;
    @Bind(R.id.bgSet_iv)
    ImageView bgSet_iv;
    @Bind(R.id.canvas_pv)
    SignatureView canvas_pv;
    @Bind(R.id.save_iv)
    ImageView save_iv;
    @Bind(R.id.startRecord_iv)
    ImageView startRecord_iv;
    @Bind(R.id.onRecord_ll)
    LinearLayout onRecord_ll;
    @Bind(R.id.stopRecord_iv)
    ImageView stopRecord_iv;
    @Bind(R.id.micPhone_iv)
    ImageView micPhone_iv;
    @Bind(R.id.penSet_iv)
    ImageView penSet_iv;
    @Bind(R.id.eraseSet_iv)
    ImageView eraseSet_iv;
    @Bind(R.id.tiemToday_tv)
    TextView tiemToday_tv;
    @Bind(R.id.commitAnswer_tv)
    TextView commitAnswer_tv;
    @Bind(R.id.signature_pad_root_fl)
    FrameLayout signature_pad_root_fl;
    @Bind(R.id.title_ll)
    LinearLayout title_ll;
    @Bind(R.id.bottom_ll)
    LinearLayout bottom_ll;
    @Bind(R.id.suspen_iv)
    ImageView suspen_iv;

    private String tagName;
    /**
     * Only "11" changes behaviour: initView restores the note from Realm, and saving deletes the
     * old record by noteId before writing a new one.
     */
    private String flag;// 11修改 12新建

    /**
     * Page answer from getPageAnswer. It stays null until a request returns ret 1 and is passed as
     * it stands to the result dialog.
     */
    private String rightAnswer;

    private KProgressHUD saveProgress;
    private KProgressHUD recogPorgress;
    /**
     * False while the system microphone is muted by micPhone_iv. onDestroy reads it to unmute.
     */
    private boolean isRecordMic = true;//麦克风录制

    private ExamResultDialog examResultDialog;
    private String yourAnswer = "";

    /**
     * One slot per question, indexed by question number minus one. The commit branch replaces it
     * with a new array so earlier results do not carry over.
     */
    private String[] yourAnswers = new String[8];
    File photoFile;// 照片文件

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Current background as a bitmap, so addPicToDB can store it. It is set by page callbacks,
     * downloads, camera and gallery results, and by edit mode.
     */
    private Bitmap tempBitmapBg;// 保存要换得背景

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind has to run after setContentView so the binder finds the views that
        // initView and setCanvasSize use next.
        setContentView(R.layout.activity_build_new_page);
        ButterKnife.bind(this);
        mMediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService
                (Context.MEDIA_PROJECTION_SERVICE);

        initView();

        // Fixed file that the crop screen writes its photo to. The request-code-100 branch of
        // onActivityResult reads it back.
        photoFile = new File(getExternalFilesDir("img"), "scan.jpg");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pen and eraser are created only while canvas_pv reports no eraser, so later resumes
        // keep the tools already set.
        if (canvas_pv.getEraser() == null) {
            canvas_pv.initPencilOrEraser();
        }


    }

    private void initView() {

        tagName = getIntent().getStringExtra("tagName");
        flag = getIntent().getStringExtra("flag");
        if (flag == null) {
            flag = "12";
        }

        noteId = getIntent().getStringExtra("noteId");
        tiemToday_tv.setText(TimeTools.getDayTime());
        line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        line1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        save_iv.setOnClickListener(this);
        startRecord_iv.setOnClickListener(this);
        micPhone_iv.setOnClickListener(this);
        penSet_iv.setOnClickListener(this);
        eraseSet_iv.setOnClickListener(this);
        bgSet_iv.setOnClickListener(this);
        stopRecord_iv.setOnClickListener(this);
        suspen_iv.setOnClickListener(this);
        commitAnswer_tv.setOnClickListener(this);
        // Built once here and shown only from the save branch, just before the activity finishes.
        saveProgress = KProgressHUD.create(BuildNewPageActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDetailsLabel("保存中...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);


        // The ratio comes from paper sizes in millimetres, used only as a ratio: A5 148:210 when
        // the stored flag is set, otherwise A4 210:297.
        if (SpUtils.getBoolean(BuildNewPageActivity.this, "hypen_isa5") == true) {
            setCanvasSize(148, 210);
        } else {
            setCanvasSize(210, 297);
        }

        // A missing address has to come back as an empty string rather than null, since the
        // delayed task calls equals on it. The setup waits 2000 ms, and onDestroy's
        // removeCallbacksAndMessages drops it if the screen closes first.
        final String macAddress = SpUtils.getString(this, "mac_address");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!macAddress.equals("")) {
                    controller = new DigitalNoteController();
                    controller.prepareDigitalNoteControllerServices(BuildNewPageActivity.this,
                            controllerCallBack, macAddress);
                    controller.setRealTimeMode();
                }
            }
        }, 2000);

        // All three permissions are requested together under MY_PERMISSIONS_REQUEST_STORAGE, even
        // though only storage is checked here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                    .permission.RECORD_AUDIO, Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_STORAGE);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(BuildNewPageActivity.this, R.string.deny_write_permission, Toast.LENGTH_SHORT).show();
            }
        }

        // Returning false leaves the touch to canvas_pv for drawing. This listener only marks the
        // page dirty and lights the save icon.
        canvas_pv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                save_iv.setImageResource(R.drawable.storage_icon);
                hasContent = true;
                return false;
            }
        });

        // In edit mode the notes are matched by creation date and tag name from the intent.
        // pagePosition, defaulting to 0, then picks the page to restore.
        if (flag.equals("11")) {
            noteModels = Realm.getDefaultInstance()
                    .where(NoteModel.class)
                    .equalTo("fileCreateDate", getIntent().getStringExtra("photoTime"))
                    .equalTo("fileTagName", tagName)
                    .findAll();

            oldPhotoBytes = noteModels.get(getIntent().getIntExtra("pagePosition", 0)).getNoteImg();
        }

        // oldPhotoBytes is set only in edit mode, so a new page skips all of the restoring below.
        if (oldPhotoBytes != null) {
            noteBg = getIntent().getIntExtra("noteBg", 0);
            bgFlag = noteBg;
            Log.i("bg", "-------0-----" + noteBg);
            // The bgFlag codes map to the popup's backgrounds: 2 light gray, 3 light yellow, 4
            // bg04, 5 bg03. Code 1, plain, keeps the layout default.
            switch (noteBg) {
                case 1:


                    break;
                case 2:
                    canvas_pv.setBackground(getResources().getDrawable(R.color.lightGray));
                    break;
                case 3:
                    canvas_pv.setBackground(getResources().getDrawable(R.color.lightYellow));
                    break;
                case 4:
                    canvas_pv.setBackground(getResources().getDrawable(R.drawable.bg04_max));
                    break;
                case 5:
                    canvas_pv.setBackground(getResources().getDrawable(R.drawable.bg03_max));
                    break;

            }
            // A stored background image overrides the colour or pattern just chosen from noteBg,
            // and also becomes tempBitmapBg so a later save keeps it.
            if (noteModels
                    .get(getIntent().getIntExtra("pagePosition", 0)).getNoteBgImg() != null) {
                canvas_pv.setBackground(new BitmapDrawable(ImageUtils.Bytes2Bitmap
                        (noteModels.get(getIntent().getIntExtra("pagePosition", 0)).getNoteBgImg())));
                tempBitmapBg = ImageUtils.Bytes2Bitmap
                        (noteModels.get(getIntent().getIntExtra("pagePosition", 0)).getNoteBgImg());
            }
            canvas_pv.setBitmap(ImageUtils.Bytes2Bitmap(oldPhotoBytes));
            // The content is the JSON that getJsonContent wrote. Only the first input unit's
            // components are restored onto the canvas.
            Gson gson = new Gson();
            String content = noteModels
                    .get(getIntent().getIntExtra("pagePosition", 0)).getNoteContent().toString();

            Log.i("content", content);
            UploadPointBean.TextInputBean textInputBean = gson.fromJson(content, UploadPointBean.TextInputBean.class);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            listCompentsBean = textInputBean.getInputUnits().get(0).getComponents();
            Log.i("content", listCompentsBean + "//" + textInputBean.getInputUnits().get(0).getTextInputType() + "//");
            canvas_pv.setListCompentsBean(textInputBean.getInputUnits().get(0).getComponents());
        }
    }

    /**
     * Screen height left for the canvas once the bars and toolbars are subtracted, computed in
     * setCanvasSize and handed to canvas_pv.
     */
    private int remindHeight;

    /**
     * Fits a wr:hr page to the screen: full width first, then the matching height, and if that is
     * taller than remindHeight the height is capped and the width rescaled. For example, a 1080 px
     * wide screen with A4 gives a height of 1080*297/210 = 1527. If remindHeight is 1400, the page
     * becomes 1400 high and 1400*210/297 = 989 wide, with integer division.
     */
    private void setCanvasSize(int wr, int hr) {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        signaturePadWidth = windowManager.getDefaultDisplay().getWidth();
        signaturePadHeight = signaturePadWidth * hr / wr;
        // The real display height from getHasVirtualKey minus the app display height from
        // getNoHasVirtualKey is the navigation bar height. It is subtracted together with the
        // status bar and both toolbars; for example, 2160 - 2040 gives 120 px.
        remindHeight = windowManager.getDefaultDisplay().getHeight() - bottom_ll
                .getHeight() - title_ll.getHeight() - getBarHeight() - (getHasVirtualKey() - getNoHasVirtualKey());
        Log.i("signaturePadWidth", remindHeight + "----" + signaturePadHeight);
        if (remindHeight < signaturePadHeight) {
            signaturePadHeight = remindHeight;
            signaturePadWidth = remindHeight * wr / hr;
        }
        FrameLayout.LayoutParams canvasParam = (FrameLayout.LayoutParams) canvas_pv.getLayoutParams();
        canvasParam.height = signaturePadHeight;
        canvasParam.width = signaturePadWidth;
        canvas_pv.setLayoutParams(canvasParam);
        canvas_pv.setRemindHeight(remindHeight);
        canvas_pv.setScreenHeight(signaturePadHeight);
        canvas_pv.setScreenWidth(signaturePadWidth);
        Log.i("signaturePadWidth", signaturePadWidth + "--宽高--" + signaturePadHeight);
    }

    /**
     * Runs once the window has focus, when view positions and heights are laid out. It fires again
     * on later focus changes, so canvas_pv's offsets are reset each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        int[] windowLocation = new int[2];
        canvas_pv.getLocationInWindow(windowLocation);
        Log.i("signaturePadWidth", windowLocation[0] + "--当前窗口坐标--" + windowLocation[1]);

        int[] screenLocation = new int[2];
        canvas_pv.getLocationOnScreen(screenLocation);
        Log.i("signaturePadWidth", screenLocation[0] + "--整个屏幕坐标--" + screenLocation[1]);

        int result = 0;
        // Status bar height from the system dimen, or 0 when the dimen is missing. getBarHeight
        // uses -1 for the same case.
        int resourceId = this.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        Log.i("tttheight", result + "---");
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        Log.i("tttscreenwidth", screenWidth + "--screenHeight" + screenHeight);
        canvas_pv.setViewToTop(signature_pad_root_fl.getTop());
        // setDrawTest gets the screen height left below the canvas: the full height minus the
        // bottom bar, title bar, canvas, status bar and two divider heights.
        canvas_pv.setDrawTest(screenHeight - (bottom_ll
                .getHeight() + title_ll.getHeight() + canvas_pv.getHeight() + result + line.getHeight() * 2));

        Log.i("bottom_llheight", bottom_ll.getHeight() + "---" + title_ll.getHeight() + "---" + canvas_pv.getHeight());
        Log.i("tttheight0", (canvas_pv.getTop() + 40 + result) + "---" + canvas_pv.getTop() + "---signature_pad_root_fl:" + signature_pad_root_fl.getTop());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            // Results follow the request order: 0 storage, 1 microphone, 2 camera. Only the first
            // denied permission gets a toast.
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(BuildNewPageActivity.this, R.string.deny_write_per, Toast.LENGTH_LONG).show();
                } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(BuildNewPageActivity.this, R.string.deny_mic_per, Toast.LENGTH_LONG).show();
                } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(BuildNewPageActivity.this, R.string.deny_camera_per, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 111) {
            // Code 111 comes from the camera-only request in the bg06_rb branch. When it is
            // granted, the crop screen opens just as if the button had been pressed with
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                BuildNewPageActivity.this.startActivityForResult(CropActivity.getJumpIntent
                        (BuildNewPageActivity.this, false, photoFile), 100);
            } else {
                Toast.makeText(BuildNewPageActivity.this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets or clears only the light-status-bar flag, which gives the status bar dark icons, and
     * keeps every other visibility flag as it was.
     */
    public void setLightStatusBar(Window window, boolean isDarkFont) {
        View decor = window.getDecorView();
        int uiOptions = decor.getSystemUiVisibility();
        if (isDarkFont) {
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(uiOptions);
    }

    /**
     * Expects JSON with ret 1 and a data string holding url. The answer request follows any reply
     * that parses and has a ret, whatever its value, but not a network error or an unparsable
     * body. The request is retried up to 3 times.
     */
    private void httpGetPageBg(final int pageCode) {
        HttpParams params = new HttpParams();
        params.put("code", pageCode);

        OkGo.<String>post(UrlManage.getPageBgUrl)
                .params(params)
                .tag(this)
                .retryCount(3)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("json", response.body() + "//页");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("ret") == 1) {
                                try {
                                    // data arrives as a JSON string, so it is parsed a second time
                                    // to read url. A failure here is caught locally, so
                                    // getPageAnswer is still called.
                                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                    getBitmap(dataObject.getString("url"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            getPageAnswer(pageCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.i("json", response.body() + "//");
                    }
                });
    }

    private void getPageAnswer(final int pageCode) {
        HttpParams params = new HttpParams();
        params.put("code", pageCode);

        OkGo.<String>post(UrlManage.getPageAnswerUrl)
                .params(params)
                .tag(this)
                .retryCount(3)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("json", response.body() + "//页");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // rightAnswer changes only when ret is 1. Otherwise the answer from an
                            // earlier page stays in place.
                            if (jsonObject.getInt("ret") == 1) {
                                try {
                                    rightAnswer = jsonObject.getString("data");
                                    Log.i("ttt",rightAnswer+"---");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.i("json", response.body() + "//");
                    }
                });
    }

    /**
     * Only a successful download dismisses downloadHUD and sets tempBitmapBg. After a failure, the
     * HUD is left to the 1500 ms runnable in the page callback.
     */
    public void getBitmap(final String url) {
        OkGo.<Bitmap>get(url)
                .tag(this)
                .execute(new BitmapCallback() {

                    @Override
                    public void onSuccess(Response<Bitmap> response) {

                        downloadHUD.dismiss();
                        tempBitmapBg = response.body();
                        canvas_pv.setBackground(new BitmapDrawable(response.body()));
                    }
                });
    }

    /**
     * Creates a new FileModel and NoteModel with random UUID keys in one synchronous transaction,
     * so each call adds records rather than updating old ones. Because the canvas bitmap is read
     * here, callers must call this before clearing the canvas.
     */
    public void addPicToDB() {

        final Realm mRealm = Realm.getDefaultInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                FileModel fileModel = realm.createObject(FileModel.class, UUID.randomUUID()
                        .toString());

                fileModel.setTagName(tagName);
                fileModel.setFileCreateDate(TimeTools.getDayTime());

                Log.i("add", tagName + "---" + TimeTools.getDayTime());

                NoteModel noteModel1 = realm.createObject(NoteModel.class, UUID.randomUUID()
                        .toString());
                noteModel1.setNoteImg(ImageUtils.Bitmap2Bytes(canvas_pv.getSignatureBitmap()));
                noteModel1.setFileCreateDate(fileModel.getFileCreateDate());
                noteModel1.setFileTagName(tagName);
                noteModel1.setNoteBg(bgFlag);

                // With no background bitmap, only the bgFlag code records the background.
                if (tempBitmapBg != null) {
                    noteModel1.setNoteBgImg(ImageUtils.Bitmap2Bytes(tempBitmapBg));
                }


                // The note is marked 1 when canvas_pv allows recognition and 2 otherwise. The
                // strokes are stored as zh_CN JSON.
                if (canvas_pv.isCanRecognition()) {
                    noteModel1.setNoteReg(1);
                } else {
                    noteModel1.setNoteReg(2);
                }
                noteModel1.setNoteContent(getJsonContent(canvas_pv.getListCompentsBean(), "zh_CN"));
                realm.copyToRealmOrUpdate(fileModel);
                realm.copyToRealmOrUpdate(noteModel1);
            }
        });
        // The transaction has already finished, so closing this Realm instance here does not cut
        // off the write.
        mRealm.close();
    }

    /**
     * Sends one question's strokes as en_US JSON, with up to 3 retries, and stores the reply in
     * yourAnswers. Several calls can be in flight at once, each writing only its own slot.
     */
    private void RecognitionHttpSample(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean>
                                               listCompentsBean, final int questionNumber) {
        HttpParams params = new HttpParams();
        params.put("applicationKey", "YOUR_APPLICATION_KEY");
        params.put("textInput", getJsonContent(listCompentsBean, "en_US"));


        OkGo.<String>post(UrlManage.knowWords)
                .params(params)
                .tag(this)
                .retryCount(3)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("json", response.body() + "//");
                        Gson gson = new Gson();
                        WordsDistinguishBean wordsDistinguishBean = gson.fromJson(response.body(),
                                WordsDistinguishBean.class);
                        try {
                            String wordResult = wordsDistinguishBean.getResult()
                                    .getTextSegmentResult()
                                    .getCandidates()
                                    .get(0)
                                    .getLabel()
                                    .replace('\n', '\t');
                            Log.i("json", wordResult + "----" + questionNumber);
                            // The first candidate's label, with newlines turned into tabs, goes in
                            // slot questionNumber - 1; for example, question 3 fills index 2.
                            yourAnswers[questionNumber - 1] = wordResult;
                        } catch (Throwable throwable) {
                            // Any missing part of the reply, such as a null result or no
                            // candidates, ends up here and is reported to CrashReport with the
                            // body attached. That question's slot stays null.
                            CrashReport.postCatchedException(new Throwable(response.body().toString(), throwable));
                        }

                    }


                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.i("json", response.body() + "//");
                    }
                });
    }

    /**
     * Shows the answers collected so far next to rightAnswer. recogPorgress must already exist,
     * which the commit branch ensures before posting this.
     */
    private void showExamDialog() {

        recogPorgress.dismiss();
        examResultDialog = new ExamResultDialog(this, R.style.dialogBg, 330, 420, yourAnswers, rightAnswer);
        examResultDialog.setCancelListener(new ExamResultDialog.BtnCancelClickListener() {
            @Override
            public void onCancelClick(View v) {
                examResultDialog.dismiss();
            }
        });
        examResultDialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pausing stops the recorder, which closes the current segment file. Resuming asks for
            // a new screen capture, so each resume adds a new segment to paths.
            case R.id.suspen_iv:
                if (isStopRecorad) {
                    suspen_iv.setImageResource(R.drawable.suspend_icon);
                    isStopRecorad = false;
                    resumeRecordCountTime();
                    requestScreenRecord();
                } else {
                    suspen_iv.setImageResource(R.drawable.continue_icon);
                    isStopRecorad = true;
                    pauseRecordCountTime();
                    stopRecorder();
                }
                break;
            // Opening the eraser closes any popup already showing instead of opening its own.
            // Either way the eraser is set to width 30 and switched on.
            case R.id.eraseSet_iv:
                eraseSet_iv.setImageResource(R.drawable.erase_activation_icon);
                penSet_iv.setImageResource(R.drawable.pen_default_icon);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    bgSet_iv.setImageResource(R.drawable.add_default_icon);
                } else {
                    initErasePopupWindow();
                }
                canvas_pv.setErasePaint(30);
                canvas_pv.setErase(true);

                break;
            case R.id.commitAnswer_tv:


                // Created on each submit and dismissed by showExamDialog when the fixed delay
                // ends.
                recogPorgress = KProgressHUD.create(BuildNewPageActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setDetailsLabel("交卷中……")
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();


                // 识别操作
                yourAnswers = new String[8];
                // Each non-empty stroke group, one per question from 1 to 8, is sent on its own.
                // Empty groups leave their slot null.
                if (canvas_pv.getListCompentsBean1().size() > 0) {
                    RecognitionHttpSample(canvas_pv.getListCompentsBean1(), 1);
                }


                if (canvas_pv.getListCompentsBean2().size() > 0) {
                    RecognitionHttpSample(canvas_pv.getListCompentsBean2(), 2);
                }


                if (canvas_pv.getListCompentsBean3().size() > 0) {
                    RecognitionHttpSample(canvas_pv.getListCompentsBean3(), 3);
                }

                if (canvas_pv.getListCompentsBean4().size() > 0) {
                    RecognitionHttpSample(canvas_pv.getListCompentsBean4(), 4);
                }


                if (canvas_pv.getListCompentsBean5().size() > 0) {
                    RecognitionHttpSample(canvas_pv.getListCompentsBean5(), 5);
                }


                if (canvas_pv.getListCompentsBean6().size() > 0) {
                    RecognitionHttpSample(canvas_pv.getListCompentsBean6(), 6);
                }

                if (canvas_pv.getListCompentsBean7().size() > 0) {
                    RecognitionHttpSample(canvas_pv.getListCompentsBean7(), 7);
                }

                if (canvas_pv.getListCompentsBean8().size() > 0) {
                    RecognitionHttpSample(canvas_pv.getListCompentsBean8(), 8);
                }

                // The dialog opens after a fixed 3500 ms, whether or not every recognition reply
                // has come back by then.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showExamDialog();
                    }
                }, 3500);

                break;
            // The bgFlag codes 1 to 5 set in these branches are what addPicToDB stores and
            // initView reads back in edit mode. These branches leave tempBitmapBg as it is.
            case R.id.bg01_rb:
                canvas_pv.setBackground(getResources().getDrawable(R.color.white));
                bgFlag = 1;
                save_iv.setImageResource(R.drawable.storage_icon);
                hasContent = true;
                break;
            case R.id.bg02_rb:
                canvas_pv.setBackground(getResources().getDrawable(R.color.lightGray));
                bgFlag = 2;
                save_iv.setImageResource(R.drawable.storage_icon);
                hasContent = true;
                break;
            case R.id.bg03_rb:
                canvas_pv.setBackground(getResources().getDrawable(R.color.lightYellow));
                bgFlag = 3;
                save_iv.setImageResource(R.drawable.storage_icon);
                hasContent = true;
                break;
            case R.id.bg04_rb:
                canvas_pv.setBackground(getResources().getDrawable(R.drawable.bg04_max));
                bgFlag = 4;
                hasContent = true;
                save_iv.setImageResource(R.drawable.storage_icon);
                break;
            case R.id.bg05_rb:
                canvas_pv.setBackground(getResources().getDrawable(R.drawable.bg03_max));
                bgFlag = 5;
                save_iv.setImageResource(R.drawable.storage_icon);
                hasContent = true;
                break;
            // The camera photo needs CAMERA permission. Without it, the request goes out with code
            // 111 and continues in onRequestPermissionsResult. Both photo branches come back under
            // request code 100.
            case R.id.bg06_rb:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager
                        .PERMISSION_GRANTED) {
                    startActivityForResult(CropActivity.getJumpIntent(BuildNewPageActivity.this, false, photoFile), 100);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                            .CAMERA}, 111);
                }
                break;
            case R.id.bg07_rb:
                startActivityForResult(CropActivity.getJumpIntent(BuildNewPageActivity.this, true, photoFile), 100);
                break;
            // Tapping while any popup is showing only closes it. Otherwise the background popup
            // opens.
            case R.id.bgSet_iv:
                bgSet_iv.setImageResource(R.drawable.add_activation_icon);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    bgSet_iv.setImageResource(R.drawable.add_default_icon);
                } else {
                    initBgPopunWindow();
                    bgSet_iv.setImageResource(R.drawable.add_activation_icon);
                }
                break;
            // The timer starts and the window goes fullscreen before the system capture dialog.
            // Recording itself begins only once onActivityResult gets permission.
            case R.id.startRecord_iv:
                startCountTime();
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                requestScreenRecord();
                break;
            case R.id.stopRecord_iv:
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                startRecord_iv.setVisibility(View.VISIBLE);
                onRecord_ll.setVisibility(View.GONE);
                stopRecorder();
                stopRecordCountTime();
                // flagStop 1 tells the media-scan callback in onRecordStop to clear paths and
                // filePath, so the next recording starts with no segments.
                flagStop = 1;
                suspen_iv.setImageResource(R.drawable.suspend_icon);
                mTimerTv.setVisibility(View.GONE);
                Toast.makeText(MyApplication.getContext(), R.string.hintSaveVideo, Toast.LENGTH_SHORT).show();

                break;
            // Wipes strokes and stored components, and returns the save icon to its close image
            // because nothing is left to save.
            case R.id.deleteAll_btn:
                canvas_pv.clearCanvas();
                canvas_pv.clearListCompentsBean();
                hasContent = false;
                save_iv.setImageResource(R.drawable.close_icon);
                break;
            // If a popup is showing, it closes and the pen keeps the last width picked. Otherwise
            // the pen popup opens at the saved width. Both paths then switch to pen mode with
            // erase off.
            case R.id.penSet_iv:
                penSet_iv.setImageResource(R.drawable.pen_activation_icon);
                eraseSet_iv.setImageResource(R.drawable.erase_default_icon);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    bgSet_iv.setImageResource(R.drawable.add_default_icon);
                    // When the pen popup closes, the stroke width stays the one picked on the seek
                    // bar. When it opens, the width comes from the seek bar too.
                    canvas_pv.setStrokeWidth(penWidth);
                } else {
                    initPenPopunWindow();
                    canvas_pv.setStrokeWidth(penWidth_sk.getProgress());

                }
                canvas_pv.setPenPaint();
                canvas_pv.setErase(false);
                break;
            // Eraser sizes pair a paint width with an erase size: 01 is 30/30, 02 is 50/40 and 03
            // is 70/50. Each one turns erase off and on again after setting the values.
            case R.id.eraseWidth01_rb:
                canvas_pv.setErasePaint(30);
                canvas_pv.setEraseSize(30);
                canvas_pv.setErase(false);
                canvas_pv.setErase(true);
                break;
            case R.id.eraseWidth02_rb:
                canvas_pv.setEraseSize(40);
                canvas_pv.setErasePaint(50);
                canvas_pv.setErase(false);
                canvas_pv.setErase(true);
                break;
            case R.id.eraseWidth03_rb:
                canvas_pv.setEraseSize(50);
                canvas_pv.setErasePaint(70);
                canvas_pv.setErase(false);
                canvas_pv.setErase(true);
                break;

            // With unsaved content, edit mode first deletes the old note by noteId and the page is
            // then written as new records. The activity finishes whether or not anything was
            // saved.
            case R.id.save_iv:
                if (hasContent == true) {
                    if (flag.equals("11")) {
                        deleteOldphoto();
                    }
                    saveProgress.show();
                    addPicToDB();

                }
                // The recording count is stopped whenever the timer label holds text.
                if (!mTimerTv.getText().equals("")) {
                    stopRecordCountTime();
                }
                finish();
                break;
            // Muting is done through the system AudioManager, so it affects the microphone for the
            // whole device until it is unmuted.
            case R.id.micPhone_iv:
                if (isRecordMic) {
                    isRecordMic = false;
                    micPhone_iv.setImageResource(R.drawable.microphone_default_icon);
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The recording takes silence from the muted microphone; onDestroy unmutes it.
                    audioManager.setMicrophoneMute(true);
                } else {
                    isRecordMic = true;
                    micPhone_iv.setImageResource(R.drawable.microphone29_activation_icon);
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMicrophoneMute(false);
                }
                break;
        }
    }

    /**
     * Elapsed recording time in ms. Each timer tick adds 1000, and stopRecordCountTime resets it
     * to 0.
     */
    private long curTime = 0;// 计时
    /**
     * True while suspen_iv has paused the recording.
     */
    private boolean isStopRecorad = false;//结束录屏

    /**
     * Deletes the note whose noteId came from the intent. If no note matches, nothing is removed
     * and the save still adds a new note.
     */
    private void deleteOldphoto() {


        final Realm mRealm = Realm.getDefaultInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                final NoteModel model = (NoteModel) mRealm.where(NoteModel.class).equalTo("noteId", noteId)
                        .findFirst();
                if (model != null) {
                    model.deleteFromRealm();
                    finish();
                }
            }

        });
        mRealm.close();
    }

    private String noteId;

    private List<NoteModel> noteModels;
    private byte[] oldPhotoBytes;
    private int noteBg;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused capture request returns without starting anything. The timer started by
        // startRecord_iv keeps running.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode != Activity.RESULT_OK) return;
            MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection == null) {
                Log.e("record", "录屏初始化失败");
                return;
            }
            VideoConfig videoConfig = VideoConfig.builder().create();
            AudioConfig audioConfig = AudioConfig.builder().create();
            if (videoConfig == null || audioConfig == null) {
                Log.i("record", "录屏参数配置错误");
                mediaProjection.stop();
                return;
            }
            // Segments go to a HYPENote folder on external storage. If the folder can't be
            // created, the recording is cancelled.
            File dir = getSavingDir();
            if (!dir.exists() && !dir.mkdirs()) {
                cancelRecorder();
                return;
            }
            // 防止如果有存在名字相同的视频
            filePath = new File(dir, "" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            // Each segment path is queued in paths so stopRecorder can merge them. The file names
            // are millisecond timestamps, so two segments do not share a name.
            paths.add(filePath);
            mRecorder = new ScreenRecorder(videoConfig, audioConfig, 1, mediaProjection, filePath);
            mRecorder.setScreenRecordListener(this);
            startRecorder();
        } else if (requestCode == PHOTO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The first path in the returned list is downsampled to the canvas size and
                // becomes both the background and tempBitmapBg.
                String fileString = data.getStringArrayListExtra("result").get(0);
                tempBitmapBg = ImageUtils.getSmallBitmap(fileString,
                        canvas_pv.getWidth(), canvas_pv.getHeight());
                canvas_pv.setBackground(new BitmapDrawable(tempBitmapBg));
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String fileString = data.getStringExtra("result");

                tempBitmapBg = ImageUtils.getSmallBitmap(fileString,
                        canvas_pv.getWidth(), canvas_pv.getHeight());

                canvas_pv.setBackground(new BitmapDrawable(tempBitmapBg));
            }
        } else if (requestCode == 100) {
            // Code 100 is the crop screen. A result counts only if photoFile exists afterwards.
            if (resultCode == Activity.RESULT_OK && photoFile.exists()) {
                tempBitmapBg = ImageUtils.getSmallBitmap(photoFile.getPath(),
                        canvas_pv.getWidth(), canvas_pv.getHeight());
                canvas_pv.setBackground(new BitmapDrawable(tempBitmapBg));
            }

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onUndoRedoStatusChanged() {
    }

    private boolean isPause = false;
    @Bind(R.id.mTimerTv)
    TextView mTimerTv;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Created on the UI thread, so messages sent from the timer thread and every postDelayed task
     * run there. Message 101 carries the elapsed milliseconds as a Long.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                long time = (long) msg.obj;
                mTimerTv.setText(TimeTools.getCountTimeByLong(time));
                Log.i("time-text", TimeTools.getCountTimeByLong(time) + "---" + time);
                if (time <= 0) {
                    mTimer.cancel();
                    curTime = 0;
                    Toast.makeText(MyApplication.getContext(), R.string.finish, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Cancels and nulls both the timer and its task so initTimer can build fresh ones, because a
     * cancelled java.util.Timer cannot be scheduled again.
     */
    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 初始化录屏计时
     */

    public void initTimer() {
        // Each tick runs on the Timer's own thread, so it only adds 1000 to curTime and hands the
        // value to mHandler instead of touching views.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                curTime += 1000;
                Message msg = new Message();
                msg.what = 101;
                msg.obj = curTime;
                mHandler.sendMessage(msg);
            }
        };
        mTimer = new Timer();
    }

    private String date = "";//  视频保存名字

    /**
     * Saves a timestamped name under "videoName" in SpUtils. Segment files get their own timestamp
     * names in onActivityResult. curTime is not reset here.
     */
    private void startCountTime() {
        mTimerTv.setVisibility(View.VISIBLE);
        mTimerTv.setText("");
        date = System.currentTimeMillis() + ".mp4";
        Log.i("dateeeee", date);
        SpUtils.putString(MyApplication.getContext(), "videoName", date);

        destroyTimer();
        initTimer();
        // The first tick fires at once, so starting from 0 the label shows 1000 ms straight away
        // and then 2000 ms one second later.
        mTimer.schedule(mTimerTask, 0, 1000);


        startRecord_iv.setVisibility(View.GONE);
        onRecord_ll.setVisibility(View.VISIBLE);

    }

    /**
     * Does nothing before the first tick or while not paused. Otherwise a new timer carries on
     * from the stored curTime.
     */
    private void resumeRecordCountTime() {
        if (curTime == 0)
            return;
        if (isPause) {
            destroyTimer();
            initTimer();
            mTimer.schedule(mTimerTask, 0, 1000);
            isPause = false;

        }

    }

    /**
     * Cancels only the Timer. curTime keeps its value so resume can carry on from it.
     */
    private void pauseRecordCountTime() {
        if (!isPause) {
            isPause = true;
            mTimer.cancel();
        }
    }

    /**
     * Zeroes curTime so the next start counts from 0, then cancels the timer.
     */
    private void stopRecordCountTime() {

        curTime = 0;
        mTimer.cancel();
    }

    /**
     * Ids looked up in the eraser popup, in the same order as eraseButtons. The 6 entries match
     * that array's length.
     */
    private int[] eraseButtonName = {
            R.id.revoke_btn,
            R.id.withdraw_btn,
            R.id.deleteAll_btn,
            R.id.eraseWidth01_rb,
            R.id.eraseWidth02_rb,
            R.id.eraseWidth03_rb,
    };
    private RadioButton[] eraseButtons = new RadioButton[6];


    /**
     * 初始化这个Popunwindow
     */
    protected void initErasePopupWindow() {
        // Builds a new popup on each call and stores it in mPopupWindow, which the pen and
        // background popups share. The toolbar branches therefore close whichever popup is
        // showing.
        View popupLayout = LayoutInflater.from(this).inflate(R.layout.pop_erase_layout, null);
        // set the popup window's width & height
        mPopupWindow = new PopupWindow(popupLayout, (int) DensityUtil.dip2px
                (MyApplication.getContext(), 250),
                (int) DensityUtil.dip2px
                        (MyApplication.getContext(), 60), true);

        mPopupWindow.setContentView(popupLayout);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);

        for (int i = 0; i < eraseButtonName.length; i++) {
            eraseButtons[i] = (RadioButton) popupLayout.findViewById(eraseButtonName[i]);
            eraseButtons[i].setOnClickListener(this);
        }

        // show the popup window
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_build_new_page, null);
        //设置Gravity，让它显示在底部
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, (int) DensityUtil.dip2px
                (MyApplication.getContext(), 70));

    }

    /**
     * Last pen width picked, 6 by default. It sets the slider when the pen popup reopens and the
     * stroke width when the popup is closed.
     */
    private int penWidth = 6;
    /**
     * Indexed by the grid position in the pen popup, so the order of these 24 entries must match
     * the adapter's items.
     */
    private int[] colorId = {
            R.color.penColor01,
            R.color.penColor02,
            R.color.penColor03,
            R.color.penColor04,
            R.color.penColor05,
            R.color.penColor06,
            R.color.penColor07,
            R.color.penColor08,
            R.color.penColor09,
            R.color.penColor10,
            R.color.penColor11,
            R.color.penColor12,
            R.color.penColor13,
            R.color.penColor14,
            R.color.penColor15,
            R.color.penColor16,
            R.color.penColor17,
            R.color.penColor18,
            R.color.penColor19,
            R.color.penColor20,
            R.color.penColor21,
            R.color.penColor22,
            R.color.penColor23,
            R.color.penColor24
    };

    /**
     * 初始化笔的这个Popunwindow
     */
    protected void initPenPopunWindow() {
        View popupLayout = LayoutInflater.from(this).inflate(R.layout.pop_pen_layout, null);
        // set the popup window's width & height
        mPopupWindow = new PopupWindow(popupLayout, (int) DensityUtil.dip2px
                (MyApplication.getContext(), 300),
                (int) DensityUtil.dip2px
                        (MyApplication.getContext(), 165), true);

        mPopupWindow.setContentView(popupLayout);
        penColor_gv = (GridView) popupLayout.findViewById(R.id.penColor_gv);
        penWidth_sk = (SeekBar) popupLayout.findViewById(R.id.penWidth_sk);
        // The slider starts at the saved width. The label here shows penWidth itself, while
        // onProgressChanged shows progress + 1.
        penWidth_sk.setProgress(penWidth);
        penWidth_tv = (TextView) popupLayout.findViewById(R.id.penWidth_tv);
        penWidth_tv.setText(getResources().getText(R.string.pen_width) + " " + penWidth);
        penWidth_sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                canvas_pv.setStrokeWidth(progress);
                // The label shows progress + 1, while the stroke width and penWidth take progress
                // itself. For example, a slider at 5 shows 6 and draws with width 5.
                penWidth_tv.setText("" + getResources().getText(R.string.pen_width) + (progress + 1));
                Log.i("penwidth", progress + ">>>");
                penWidth = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        penColorAdapter = new PenColorAdapter(this);
        penColor_gv.setAdapter(penColorAdapter);
        penColor_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i("color", colorId[position] + "//");
                // The colour is applied to the canvas at once, and the adapter is told the
                // position so the selected cell is drawn as selected.
                canvas_pv.setPenColor(getResources().getColor(colorId[position]));
                penColorAdapter.setSelectedPosition(position);
                penColorAdapter.notifyDataSetChanged();
            }
        });
        // show the popup window
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_build_new_page, null);
        //设置Gravity，让它显示在底部
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, (int) DensityUtil.dip2px
                (MyApplication.getContext(), 70));

    }

    /**
     * Ids looked up in the background popup, in the same order as bgRadioButtons. The 7 entries
     * match that array's length.
     */
    private int[] bgButtonName = {
            R.id.bg01_rb,
            R.id.bg02_rb,
            R.id.bg03_rb,
            R.id.bg04_rb,
            R.id.bg05_rb,
            R.id.bg06_rb,
            R.id.bg07_rb
    };
    private RadioButton[] bgRadioButtons = new RadioButton[7];
    /**
     * Background code of the last colour or pattern picked, from 1 to 5. The default is 1, the
     * plain background.
     */
    private int bgFlag = 1;

    /**
     * 初始化背景的这个Popunwindow
     */
    protected void initBgPopunWindow() {
        // Builds the background popup fresh, like the other popups. Its buttons route to the
        // bg01_rb to bg07_rb branches of onClick.
        View popupLayout = LayoutInflater.from(this).inflate(R.layout.pop_bg_layout, null);
        // set the popup window's width & height
        mPopupWindow = new PopupWindow(popupLayout, (int) DensityUtil.dip2px
                (MyApplication.getContext(), 260),
                (int) DensityUtil.dip2px
                        (MyApplication.getContext(), 120), true);
        mPopupWindow.setContentView(popupLayout);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);


        for (int i = 0; i < bgButtonName.length; i++) {
            bgRadioButtons[i] = (RadioButton) popupLayout.findViewById(bgButtonName[i]);
            bgRadioButtons[i].setOnClickListener(this);
        }

        // show the popup window
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_build_new_page, null);
        //设置Gravity，让它显示在底部
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, (int) DensityUtil.dip2px
                (MyApplication.getContext(), 70));

    }


    /**
     * Reads the full display height, including any navigation bar, by calling getRealMetrics
     * through reflection. It returns 0 if the call fails, which makes setCanvasSize's
     * navigation-bar term negative.
     */
    private int getHasVirtualKey() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        int realHeight = 0;

        try {
            Class displayClass = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realHeight;
    }

    //没有虚拟按键的返回屏幕高度
    public int getNoHasVirtualKey() {
        // Display height as reported to the app, which leaves out the navigation bar.
        int noHasVirtualKeyHeight = getWindowManager().getDefaultDisplay().getHeight();
        return noHasVirtualKeyHeight;
    }

    //获取状态栏高度
    public int getBarHeight() {
        // Returns -1 when the dimen is missing, so setCanvasSize then subtracts -1 and gains one
        // pixel.
        int result = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Segment files not yet merged. stopRecorder merges the first two whenever more than one is
     * present.
     */
    private List<String> paths = new ArrayList<>();
    private int flagStop = 0;
    private String filePath;
    private MediaProjectionManager mMediaProjectionManager;
    private ScreenRecorder mRecorder;
    /**
     * Request codes for onActivityResult. Codes 100 and 111, for the crop screen and the camera
     * permission, are written inline instead.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 101;
    private static final int PHOTO_REQUEST_CODE = 102;
    private static final int REQUEST_CAMERA_CODE = 103;

    /**
     * Wraps the strokes as one MULTI_LINE_TEXT input unit with CURSIVE and TEXT parameters in the
     * given language. The same shape is stored in Realm as zh_CN and sent for recognition as
     * en_US.
     */
    private String getJsonContent(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean>
                                          listCompentsBean, String language) {
        Gson gson = new Gson();
        UploadPointBean.TextInputBean.InputUnitsBean inputUnitsBean = new UploadPointBean.TextInputBean
                .InputUnitsBean("MULTI_LINE_TEXT", listCompentsBean);
        List<UploadPointBean.TextInputBean.InputUnitsBean> listInputunits = new ArrayList<>();
        listInputunits.add(inputUnitsBean);
        UploadPointBean.TextInputBean.TextParameterBean textParameterBean = new UploadPointBean.TextInputBean
                .TextParameterBean("CURSIVE", language, "TEXT");

        String json = gson.toJson(new UploadPointBean.TextInputBean(textParameterBean, listInputunits));
        Log.i("json", json);
        return json;
    }

    /**
     * The answer to the system capture dialog comes back in onActivityResult under
     * REQUEST_MEDIA_PROJECTION. Before Lollipop, only a toast is shown.
     */
    private void requestScreenRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                    getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();

            startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
        } else {
            Toast.makeText(this, "版本过低,无法截屏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static because it depends only on external storage. Both new segments and merged files go to
     * this folder.
     */
    private static File getSavingDir() {
        return new File(Environment.getExternalStorageDirectory(), "HYPENote");
    }

    /**
     * Does nothing without a recorder, which onActivityResult creates just before calling this.
     */
    private void startRecorder() {
        if (mRecorder == null) return;
        mRecorder.start();
    }

    /**
     * quit closes the current segment and the recorder field is cleared. With two or more paths,
     * the first two are merged into a new timestamped file that is appended. For example, [a, b]
     * becomes [c], and [a, b, x] becomes [x, c].
     */
    private void stopRecorder() {
        if (mRecorder != null) {
            mRecorder.quit();
        }
        mRecorder = null;
        if (paths.size() == 1) {

        } else if (paths.size() > 1) {
            // 多段录屏时合并前两段
            filePath = new File(getSavingDir(), "" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            // filePath now points at the merged file, which is the path onRecordStop later scans.
            mergeVideo(paths.get(0), paths.get(1), filePath);
            paths.remove(0);
            paths.remove(0);
            paths.add(filePath);
        }
    }

    /**
     * Does nothing when no recorder exists. Otherwise it tells the user and goes through the
     * normal stop and merge path.
     */
    private void cancelRecorder() {
        if (mRecorder == null) return;
        Toast.makeText(this, "权限获取失败，录屏取消", Toast.LENGTH_SHORT).show();
        stopRecorder();
    }

    /**
     * Splices the two segments into saveName through MyVideoSplicing, with firstPath first in the
     * output.
     */
    public void mergeVideo(String firstPath, String secondPath, String saveName) {  //合并视频
        String[] videoPart = {firstPath, secondPath};
        MyVideoSplicing videoSplicing = new MyVideoSplicing(BuildNewPageActivity.this, videoPart, saveName);
        videoSplicing.videoSplice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here closes any active segment before the screen goes away.
        stopRecorder();
        // The timer, the delayed tasks and the pen connection end with the screen.
        destroyTimer();
        mHandler.removeCallbacksAndMessages(null);
        if (controller != null) {
            controller.unregisterReceiver(this);
        }
        // Restores the microphone only when this screen muted it.
        if (!isRecordMic) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
        }
    }

    /**
     * Recorder start and progress callbacks only log.
     */
    @Override
    public void onRecordStart() {
        Log.e("record", "onRecordStart");
    }

    @Override
    public void onRecording(long timeInMillis) {
        Log.e("record", "onRecording");
    }

    /**
     * stopRecorder is posted with runOnUiThread so it works on paths and the recorder on the same
     * thread as the button handlers.
     */
    @Override
    public void onRecordStop(Throwable error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopRecorder();

            }
        });
        if (error != null) {
            Log.i("record", "合并失败");
        } else {
            // On success, filePath is scanned so the video appears to media apps. After the stop
            // button sets flagStop, the scan callback also clears the segment list and filePath
            // for the next recording.
            MediaScannerConnection.scanFile(this, new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (flagStop == 1) {
                                paths.clear();
                                filePath = "";
                                flagStop = 0;
                            }
                        }
                    });
        }
    }

}
