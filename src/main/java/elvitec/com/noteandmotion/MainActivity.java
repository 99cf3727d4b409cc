/*
 * Main screen that lists the saved note pages for the selected tag and imports pages from a
 * Bluetooth LE note device. The user scans for devices and picks one through a popup and a dialog,
 * and that choice creates the controller; connection state, file count and device version then
 * arrive through controllCallBack. An import asks the device for its newest file, replays the
 * points on sp_copy_canvas, and addPicToDB stores the drawn image plus the stroke JSON in Realm.
 * It then deletes the file on the device and requests the next one until totalImporPages reaches
 * zero. Realm queries by tag rebuild the list in onItemSelected, in onResume and after the last
 * imported page.
 */
package elvitec.com.noteandmotion;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalnolio.digitalNote.BluetoothLeService;
import com.dalnolio.digitalNote.DigitalNoteController;
import com.dalnolio.digitalNote.DigitalNoteControllerCallBack;
import com.dalnolio.digitalNoteLE.DigitalNoteScanner;
import com.dalnolio.digitalNoteLE.DigitalNoteScannerCallBack;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import elvitec.com.noteandmotion.activity.BaseActivity;
import elvitec.com.noteandmotion.activity.BuildNewPageActivity;
import elvitec.com.noteandmotion.activity.SignatureView;
import elvitec.com.noteandmotion.adapter.BleDevicesAdapter;
import elvitec.com.noteandmotion.adapter.MainPhotosAdapter;
import elvitec.com.noteandmotion.entry.FileModel;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.entry.UploadPointBean;
import elvitec.com.noteandmotion.fragment.TagManageFragment;
import elvitec.com.noteandmotion.global.MyApplication;
import elvitec.com.noteandmotion.tools.DensityUtil;
import elvitec.com.noteandmotion.tools.HintDialog;
import elvitec.com.noteandmotion.tools.ImageUtils;
import elvitec.com.noteandmotion.tools.SpUtils;
import elvitec.com.noteandmotion.tools.TimeTools;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,TagManageFragment.Callbacks {
    /**
     * Filled by ButterKnife.bind in onCreate; these fields are null before that call.
     */
    @Bind(R.id.openmenu_iv)
    ImageView openmenu_iv;
    @Bind(R.id.connectDevice_iv)
    ImageView connectDevice_iv;
    @Bind(R.id.buildNewPage_iv)
    ImageView buildNewPage_iv;
    @Bind(R.id.notes_rc)
    ListView notes_rc;

    @Bind(R.id.topTitle_tv)
    TextView topTitle_tv;
    /**
     * Found by id in onCreate. The menu button opens the drawer, and it is closed on tag selection
     * and in onStop.
     */
    public DrawerLayout drawerLayout;

    //连接设备的弹窗
    private PopupWindow mPopupWindow;
    /**
     * Views of the connect popup, reassigned each time initPopuptWindow inflates a new popup;
     * onFileCountNotify also writes the file count into importPage_tv.
     */
    LinearLayout disconnect_ll;
    TextView connect_tv, disconnect_tv, reName_tv, importPage_tv;
    /**
     * Recreated on every list refresh rather than updated in place.
     */
    private MainPhotosAdapter mainPhotosAdapter;

    /**
     * Canvas that the imported points are drawn on. Its bitmap is what addPicToDB saves, and
     * setCanvasSize sets its size from the device's paper format.
     */
    private SignatureView sp_copy_canvas;
    /**
     * True from GATT services discovery until a disconnect; it decides which popup layout the
     * connect button opens.
     */
    private boolean isConnect = false;
    /**
     * MAC address chosen in the device dialog; it is stored in preferences once services are
     * discovered.
     */
    private String address;
    /**
     * Request code that onRequestPermissionsResult matches for the location permission.
     */
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Created in onCreate with scanCallback; a scan starts only in searchBluetoothDevices.
     */
    private DigitalNoteScanner scanner = null;
    /**
     * Collects scan results and is replaced by a fresh instance before each connect attempt.
     * scanCallback reads this field at each callback, so results go to whichever instance it holds
     * at that moment.
     */
    private BleDevicesAdapter bleAdapter;

    /**
     * Request code for the system intent that asks to turn Bluetooth on.
     */
    private static final int OPEN_BLUETOOTH = 2;
    /**
     * Null until the user confirms a device in the scan dialog; each confirmation creates a new
     * controller.
     */
    private DigitalNoteController controller = null;

    private List<FileModel> fileModels = new ArrayList<>();
    /**
     * Maps a file creation date to its notes. LinkedHashMap keeps the order in which the FileModel
     * query returned the dates, and the adapter receives that order.
     */
    private Map<String, List<NoteModel>> noteMaps = new LinkedHashMap<>();

    /**
     * Tag whose pages are listed; it is also stamped on every imported page.
     */
    private String topTagString;
    /**
     * Set by setCanvasSize and passed to the canvas as its pixel size.
     */
    private int signaturePadHeight;
    private int signaturePadWidth;
    /**
     * Screen height left for the canvas after the toolbar, status bar and navigation bar are taken
     * away.
     */
    private int remindHeight;
    /**
     * Rename dialog and its views, rebuilt on each showRenameDialog call.
     */
    private Dialog newNameDialog;
    private EditText newtagDialog_et;
    private TextView dialogTitle_tv;
    private TextView newtagDialogOk_tv;
    private TextView newtagDialogCancel_tv;
    /**
     * Spinner shown during an import; null until the first import starts, which is why later uses
     * check it.
     */
    private KProgressHUD downloadHUD;
    private HintDialog hintDialog;
    /**
     * Offers to import when the device reports files; hintDialog is the device selection dialog.
     */
    private HintDialog importDialog;
    /**
     * Pressure of the point being processed in the current batch.
     */
    private float currentPointP;
    /**
     * Adds each scanned device that reports a name to bleAdapter and refreshes the list; devices
     * without a name are dropped.
     */
    private DigitalNoteScannerCallBack scanCallback = new DigitalNoteScannerCallBack() {
        @Override
        public void onBLeDeviceFound(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            super.onBLeDeviceFound(bluetoothDevice, rssi, scanRecord);
            if (bluetoothDevice.getName() != null) {
                // Logs address, name, signal strength and the raw scan record as hex.
                Log.i("result", bluetoothDevice.getAddress() + "==" + bluetoothDevice.getName() + "==>>" + rssi + "==" + byteArrayToHexStr(scanRecord) + "==>>>" + byteArrayToHexStr(scanRecord).length() + "???????");
                bleAdapter.addDevice(bluetoothDevice, rssi);
                bleAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Receives connection state, device version, file count and uploaded point batches from the
     * controller.
     */
    private DigitalNoteControllerCallBack controllCallBack = new DigitalNoteControllerCallBack() {

        int count = 0;

        @Override
        public void onConnectStatusChanged(String state) {
            super.onConnectStatusChanged(state);
            Log.i("statusDevice", state);
            // Only the services-discovered state marks the device as connected; apart from a
            // disconnect, other states are only logged.
            if (state.equals(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED)) {
                Log.i("statusDevice", state + "/////");
                isConnect = true;
                // The icon change must run on the UI thread. The file count and version queries
                // are also sent from there, and their answers are handled by onFileCountNotify and
                // onBLEVersionRead.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectDevice_iv.setImageResource(R.drawable.a5_activation_icon);
                        controller.queryFileCount();
                        controller.queryBleVerision();
                    }
                });
                // Only a non-empty address is remembered under mac_address.
                if (!address.equals("")) {
                    SpUtils.putString(MainActivity.this, "mac_address", address);
                }
            } else if (state.equals(BluetoothLeService.ACTION_GATT_DISCONNECTED)) {
                isConnect = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectDevice_iv.setImageResource(R.drawable.a5_default_icon);
                    }
                });
            }
        }

        @Override
        public void onBLEVersionRead(final String version) {
            super.onBLEVersionRead(version);

            Log.i("bleversion", version + "----bleversion----");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A4 is tested first, so a version string that contains both tokens counts as
                    // A4, and any other string also falls back to A4 size. The number pairs are
                    // the A4 and A5 paper proportions given to setCanvasSize, and hypen_isa5
                    // records which format was chosen.
                    if (version.contains("A4")) {
                        SpUtils.putBoolean(MyApplication.getContext(), "hypen_isa5", false);
                        setCanvasSize(210, 297);
                    } else if (version.contains("A5")) {
                        setCanvasSize(148, 210);
                        SpUtils.putBoolean(MyApplication.getContext(), "hypen_isa5", true);
                    } else {
                        //其他类型
                        SpUtils.putBoolean(MyApplication.getContext(), "hypen_isa5", false);
                        setCanvasSize(210, 297);
                    }
                }
            });
        }

        @Override
        public void onFileCountNotify(final int fileCount) {
            super.onFileCountNotify(fileCount);
            Log.i("statusDevice", fileCount + "/////");
            // Pages left to import; addPicToDB counts this down to know when the import is
            // finished.
            totalImporPages = fileCount;
            importPage_tv.setText(getResources().getString(R.string.import_notes) + " " + fileCount);
            //初始弹框界面
            if (fileCount > 0) {
                importDialog = new HintDialog(MainActivity.this, R.style.dialogBg, 300, 191, bleAdapter, 1, fileCount);
                importDialog.setListener(new HintDialog.BtnClickListener() {
                    @Override
                    public void onOkClick(View v) {
                        importDialog.dismiss();
                        downloadHUD = KProgressHUD.create(MainActivity.this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setDetailsLabel(getString(R.string.downloading))
                                .setCancellable(true)
                                .setAnimationSpeed(2)
                                .setDimAmount(0.5f)
                                .show();
                        upLoadFile();

                    }
                });
                importDialog.setCancelListener(new HintDialog.BtnCancelClickListener() {
                    @Override
                    public void onCancelClick(View v) {
                        importDialog.dismiss();
                    }
                });
                importDialog.show();
            }
        }

        @Override
        public void uploadModelwithPointArray(final int[] xs, final int[] ys, final int[] pressures, final int count) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                                Log.i("timeee", System.currentTimeMillis() + "---3---" + count);
                    // Pressure marks the strokes: zero to nonzero starts a stroke, nonzero to
                    // nonzero appends the point, and nonzero to zero closes the stroke into a
                    // ComponentsBean. Example: pressures 0, 40, 55, 0 start a stroke at the 40,
                    // append the 55 point and close the stroke at the last 0, so it holds that one
                    // point.
                    for (int i = 0; i < count; i++) {
                        sp_copy_canvas.hypenRealtimEvent(xs[i], ys[i], pressures[i]);
                        currentPointP = pressures[i];
                        if (lastPointP == 0 && currentPointP != 0) {
                            lastPointP = currentPointP;
                        } else if (lastPointP != 0 && currentPointP == 0) {//一笔结束
                            lastPointP = currentPointP;

                            UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean bean = new UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean("stroke", xList, yList);
                            listCompentsBean.add(bean);
                            xList.clear();
                            yList.clear();

                        } else if (lastPointP != 0 && currentPointP != 0) {//一笔中间
                            lastPointP = currentPointP;
                            xList.add(xs[i] + "");
                            yList.add(ys[i] + "");
                        }
                    }
                                Log.i("timeee", System.currentTimeMillis() + "---4---");
                    // The page is saved after the whole batch even if a stroke is still open. In
                    // that case lastPointP, xList and yList carry the open stroke into the next
                    // batch.
                    addPicToDB();
                }
            });
        }

        @Override
        public void onFileTransferResult(boolean ret) {
            // The transfer result is only logged.
            super.onFileTransferResult(ret);
            Log.i("statusDevice", ret + "//");
        }

    };

    private int totalImporPages = 0;
    /**
     * Pressure of the previous point, kept across batches; 0 means no stroke is open.
     */
    private float lastPointP = 0;
    /**
     * Coordinates of the open stroke, stored as strings for the JSON.
     */
    List<String> xList = new ArrayList<>();
    List<String> yList = new ArrayList<>();
    /**
     * Strokes of the current page; addPicToDB empties this list once it has serialized them.
     */
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean = new ArrayList<>();

    /**
     * Binding has to come after setContentView so that the ids resolve against the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        openmenu_iv.setOnClickListener(this);
        connectDevice_iv.setOnClickListener(this);
        buildNewPage_iv.setOnClickListener(this);
        sp_copy_canvas = (SignatureView) findViewById(R.id.sp_copy_canvas);

        //获取读取位置信息的权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // BLE scanning needs location permission on Android; a denial only produces a toast in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        }

        bleAdapter = new BleDevicesAdapter(this);
        scanner = new DigitalNoteScanner(this, scanCallback);
    }


    /**
     * Called when a tag is chosen in the drawer. It closes the drawer, shows the tag as the title
     * and rebuilds the list from each FileModel with that tag, collecting the notes with the same
     * creation date and tag. Two files with the same date share one key, and the later put
     * replaces the earlier entry with an equal query result.
     */
    @Override
    public void onItemSelected(String tags) {
        noteMaps.clear();
        Log.i("tags", tags + "////");
        drawerLayout.closeDrawer(Gravity.LEFT);
        topTitle_tv.setText(tags);
        topTagString = tags;

        Realm realm = Realm.getDefaultInstance();
        fileModels = realm.where(FileModel.class).equalTo("tagName", tags).findAll();
        for (int i = 0; i < fileModels.size(); i++) {
            RealmResults<NoteModel> notes = realm.where(NoteModel.class).equalTo("fileCreateDate", fileModels.get(i).getFileCreateDate()).equalTo("fileTagName", topTagString).findAll();
            noteMaps.put(fileModels.get(i).getFileCreateDate(), notes);
        }
        mainPhotosAdapter = new MainPhotosAdapter(this, noteMaps, topTagString);
        notes_rc.setAdapter(mainPhotosAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.controller != null) {
            this.controller.setUploadMode();
            this.controller.askNewestFileTransfer();
        }
        topTagString=topTitle_tv.getText().toString();
        noteMaps.clear();
        Realm realm = Realm.getDefaultInstance();
        fileModels = realm.where(FileModel.class).equalTo("tagName", topTagString).findAll();
        Log.i("onresum", topTagString + "/////");
        for (int i = 0; i < fileModels.size(); i++) {
            RealmResults<NoteModel> notes = realm.where(NoteModel.class).equalTo("fileCreateDate", fileModels.get(i).getFileCreateDate()).equalTo("fileTagName", topTagString).findAll();
            noteMaps.put(fileModels.get(i).getFileCreateDate(), notes);
        }
        mainPhotosAdapter = new MainPhotosAdapter(this, noteMaps, topTagString);
        notes_rc.setAdapter(mainPhotosAdapter);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the toolbar buttons, the connect popup entries and the rename dialog
        // buttons, which are told apart by view id.
        switch (v.getId()) {
            case R.id.openmenu_iv://打开侧菜单
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.connectDevice_iv:
                //连接按钮的弹框
                if (isConnect) {
                    initPopuptWindow(2, 160, 128);
                    controller.queryFileCount();
                } else {
                    initPopuptWindow(1, 100, 50);
                }
                // Anchored below the button and shifted 60 dp to the left.
                mPopupWindow.showAsDropDown(v, -DensityUtil.dip2px(this, 60), 0);
                break;
            case R.id.buildNewPage_iv:
                Intent createNewPageIntent = new Intent(this, BuildNewPageActivity.class);
                // A new page inherits the current tag.
                createNewPageIntent.putExtra("tagName", topTagString);
                startActivity(createNewPageIntent);
                break;
            case R.id.connect_tv:
                // A fresh adapter is made before scanning, so the device dialog starts without the
                // previous scan's devices.
                if (bleAdapter != null) {
                    bleAdapter.clear();
                    bleAdapter = new BleDevicesAdapter(this);
                }
                connectDeviceTask();
                mPopupWindow.dismiss();
                break;
            case R.id.importPage_tv:
                mPopupWindow.dismiss();
                upLoadFile();
                break;

            case R.id.disconnect_tv:
                Log.i("onClick", "disconnect_tv");
                mPopupWindow.dismiss();
                // The flag and icon are reset here directly rather than in the disconnected
                // callback.
                controller.digitalNoteDisconnect();
                isConnect = false;
                connectDevice_iv.setImageResource(R.drawable.a5_default_icon);

                break;
            case R.id.reName_tv:
                showRenameDialog();

                break;
            //    点击OK按钮，修改设备名
            case R.id.newtagDialogOk_tv:
                String newTagName = newtagDialog_et.getText().toString().trim();
                // A name that is empty after trimming only shows an error. The dialog is dismissed
                // in both cases.
                if (newTagName.equals("") || newTagName == null) {
                    Toast.makeText(MainActivity.this, R.string.main_rename_device_hint_error, Toast.LENGTH_SHORT).show();
                } else {
                    controller.setA5DigitalNoteName(newTagName);
                    Toast.makeText(MainActivity.this, R.string.main_rename_device_hint, Toast.LENGTH_SHORT).show();
                }
                newNameDialog.dismiss();
                break;
            //    点击cancel按钮
            case R.id.newtagDialogCancel_tv:
                newNameDialog.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Reuses the tag-name dialog layout with device-name texts; its OK and cancel buttons route
     * back to onClick.
     */
    private void showRenameDialog() {
        newNameDialog = new Dialog(this, R.style.dialogBg);
        View view = View.inflate(MyApplication.getContext(), R.layout.newtagdialog_layout, null);
        newtagDialogOk_tv = ((TextView) view.findViewById(R.id.newtagDialogOk_tv));
        newtagDialogCancel_tv = ((TextView) view.findViewById(R.id.newtagDialogCancel_tv));
        newtagDialogOk_tv.setOnClickListener(this);
        newtagDialogCancel_tv.setOnClickListener(this);
        newtagDialog_et = ((EditText) view.findViewById(R.id.newtagDialog_et));
        newtagDialog_et.setHint(R.string.new_device_name_input);
        dialogTitle_tv = (TextView) view.findViewById(R.id.dialogTitle_tv);
        dialogTitle_tv.setText(R.string.new_device_name_input);
        newNameDialog.setContentView(view);
        newNameDialog.show();

    }

    /**
     * Three outcomes: with no adapter a toast is shown; with Bluetooth on, a scan starts and the
     * device dialog opens; with Bluetooth off, the system is asked to turn it on.
     */
    private void connectDeviceTask() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "您的设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }
        /*See if bluetooth is turned on
		 * */
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            /*If bluetooth is turned on
			 * */
            searchBluetoothDevices();
            // bleAdapter is handed to the dialog while the scan just started keeps adding devices
            // to it.
            hintDialog = new HintDialog(MainActivity.this, R.style.dialogBg, 300, 191, bleAdapter, 0);
            hintDialog.setCancelListener(new HintDialog.BtnCancelClickListener() {
                @Override
                public void onCancelClick(View v) {
                    hintDialog.dismiss();
                }
            });
            hintDialog.setListener(new HintDialog.BtnClickListener() {
                @Override
                public void onOkClick(View v) {
                    // Appending "" turns a null selection into the text "null", which the check
                    // below rejects. Only a real address builds a new controller and starts the
                    // connection.
                    address = hintDialog.getMacAdress() + "";
                    Log.i("address", address);
                    if (address.equals("null")) {
                        Toast.makeText(MainActivity.this, R.string.main_select_device, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    controller = new DigitalNoteController();
                    controller.prepareDigitalNoteControllerServices(MainActivity.this, controllCallBack, address);
                    hintDialog.dismiss();
                }
            });
            hintDialog.show();
        } else {
        /*If bluetooth is not turned on
		 * */
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, OPEN_BLUETOOTH);
        }
    }

    /**
     * Full physical display height in pixels, read by calling Display.getRealMetrics through
     * reflection; any failure leaves 0.
     */
    private int getHasVirtualKey() {
        int dpi = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * 获取无虚拟键的高度
     */
    public int getNoHasVirtualKey() {
        // Height available to the app without the navigation bar, so subtracting it from
        // getHasVirtualKey gives that bar's height.
        int dpi = 0;

        dpi = getWindowManager().getDefaultDisplay().getHeight();
        return dpi;
    }

    /**
     * Looks up the system status_bar_height dimension and returns -1 when the resource is missing.
     */
    public int getBarHeight() {
        int result = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Empties the device list and starts a scan with a scan period of 5000; results arrive in
     * scanCallback.
     */
    private void searchBluetoothDevices() {
        bleAdapter.clear();
        bleAdapter.notifyDataSetChanged();
        scanner.setScanPeriod(5000);
        if (scanner.discoverDevice()) {
            Log.i("bluetooth", "scanner.discoverDevice()");

        }
    }

    /**
     * Walks BLE advertising data as a series of structures, each a length byte, a type byte and
     * length-1 data bytes. Known types fill ParsedAd, and bytes a case does not read are skipped
     * by moving the position, so the next structure starts in the right place. Example: 02 01 06
     * gives length 2, type 0x01 and flags 0x06, with length ending at 0.
     */
    public ParsedAd parseData(byte[] advertisedData) {
        ParsedAd parsedAd = new ParsedAd();
        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        // Stops when two bytes or fewer remain or when a zero length byte appears, which marks
        // padding.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) break;

            byte type = buffer.get();
            // the length field includes the type byte
            length--;
            switch (type) {
                case 0x01: // Flags
                    parsedAd.flags = buffer.get();
                    length--;
                    break;
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    while (length >= 2) {
                        // 16-bit and 32-bit UUIDs are widened into the Bluetooth base UUID by
                        // placing them in the first eight hex digits.
                        parsedAd.uuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;
                case 0x04: // Partial list of 32 - bit UUIDs
                case 0x05: // Complete list of 32 - bit UUIDs
                    while (length >= 4) {
                        parsedAd.uuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getInt())));
                        length -= 4;
                    }
                    break;
                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (length >= 16) {
                        // Little-endian data stores the low half of the 128-bit UUID first.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        parsedAd.uuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;
                case 0x08: // Short local device name
                case 0x09: // Complete local device name
                    // The name takes all the remaining data bytes, decoded with the platform
                    // default charset.
                    byte sb[] = new byte[length];
                    buffer.get(sb, 0, length);
                    length = 0;
                    parsedAd.localName = new String(sb).trim();
                    break;
                case (byte) 0x14: // List of 16-bit Service Solicitation UUIDs
                    while (length >= 2) {
                        parsedAd.uuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;
                case 0x15: // List of 128-bit Service Solicitation UUIDs
                    while (length >= 16) {
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        parsedAd.uuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;
                // (byte)0xffffffff is the type byte 0xFF. Only the two-byte company id, read
                // little-endian, is kept, and the rest of the payload is skipped below.
                case (byte) 0xffffffff: // Manufacturer Specific data
                    parsedAd.manufacturer = buffer.getShort();

                    if (parsedAd.manufacturer == 17488) {
                        Log.i("ttttt", "fffffff");
                    }
                    length -= 2;
                    break;
            }

            // Skips the unread payload, including whole structures of types with no case.
            if (length > 0) {
                buffer.position(buffer.position() + length);
            }
        }
        return parsedAd;
    }


    /**
     * Result of parseData; uuids starts empty and collects entries from every UUID structure.
     */
    class ParsedAd {
        private byte flags;
        private String localName;
        private short manufacturer;
        private List<UUID> uuids;

        public ParsedAd() {
            uuids = new ArrayList<UUID>();
        }
    }


    /**
     * Each byte becomes two uppercase hex digits, high nibble first, and masking with 0xFF keeps
     * negative bytes in 0-255. Example: {0x0A, (byte)0xFF} gives "0AFF". A null array returns null
     * and an empty array returns an empty string.
     */
    public static String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Fits the paper proportion into the screen, filling the full width unless the height runs
     * out. Example: width 1080 with A4 gives 1080*297/210 = 1527. If the remaining height is 1488,
     * the height becomes 1488 and the width 1488*210/297 = 1052, using integer division.
     */
    private void setCanvasSize(int signaturePadBestWidth, int signaturePadBestHeight) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        signaturePadWidth = wm.getDefaultDisplay().getWidth();
        signaturePadHeight = signaturePadWidth * signaturePadBestHeight / signaturePadBestWidth;
        // Display height minus 120 dp for the toolbar, the status bar and the navigation bar. A
        // missing status bar resource subtracts -1, which adds one pixel.
        remindHeight = wm.getDefaultDisplay().getHeight() - DensityUtil.dip2px(MyApplication.getContext(), 120) - getBarHeight()
                - (getHasVirtualKey() - getNoHasVirtualKey());
        Log.i("signaturePadWidth", remindHeight + "----" + signaturePadHeight);
        if (remindHeight < signaturePadHeight) {//优先高可用
            signaturePadHeight = remindHeight;
            signaturePadWidth = signaturePadHeight * signaturePadBestWidth / signaturePadBestHeight;
        }
        Log.i("signaturePadWidth", remindHeight + "----" + signaturePadHeight);
        //图片大小
        sp_copy_canvas.setScreenHeight(signaturePadHeight);
        sp_copy_canvas.setScreenWidth(signaturePadWidth);
    }
    /**
     * 将当前页的图片和笔画数据保存到realm
     */

    public void addPicToDB() {
        // The page's image and strokes are taken here, on the UI thread, before the transaction
        // runs on its own thread; the next page's strokes then start from an empty list.
        final byte[] noteImg = ImageUtils.Bitmap2Bytes(ImageUtils.convertViewToBitmap(sp_copy_canvas));
        final String noteContent = getJsonContent();
        listCompentsBean.clear();
        Realm realm = Realm.getDefaultInstance();
        // The write runs on a Realm background thread; onSuccess and onError are delivered back on
        // this thread.
        realm.executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(Realm realm) {
                // Each page gets a new FileModel and NoteModel with random UUID keys, linked by
                // the same creation date and the current tag.
                FileModel fileModel = realm.createObject(FileModel.class, UUID.randomUUID().toString());
                fileModel.setTagName(topTagString);
                fileModel.setFileCreateDate(TimeTools.getDayTime());
                Log.i("add", topTagString + "---" + TimeTools.getDayTime());

                NoteModel noteModel = realm.createObject(NoteModel.class, UUID.randomUUID().toString());
                noteModel.setNoteImg(noteImg);
                noteModel.setFileCreateDate(fileModel.getFileCreateDate());
                noteModel.setFileTagName(topTagString);
                noteModel.setNoteBg(1);
                noteModel.setNoteReg(1);
                noteModel.setNoteContent(noteContent);
                realm.copyToRealmOrUpdate(fileModel);
                realm.copyToRealmOrUpdate(noteModel);

                Log.i("statusDevice", "add///totalImporPages");

            }

        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The device file is deleted only after the page is stored, and only then is the
                // next file requested, so pages are imported one at a time.
                controller.crcCheckSuccessDeleteFile();
                totalImporPages--;
                Log.i("statusDevice", totalImporPages + "add success///totalImporPages");
                if (downloadHUD != null) {
                    downloadHUD.setDetailsLabel("剩" + totalImporPages + "页");
                }
                // While pages remain, the canvas is cleared and the UI thread pauses 200 ms before
                // the next file is requested. At zero the spinner closes and the list is reloaded
                // for the current tag.
                if (totalImporPages > 0) {
                    sp_copy_canvas.clearCanvas();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    controller.askNewestFileTransfer();
                } else {

                    if (downloadHUD != null && downloadHUD.isShowing()) {
                        downloadHUD.dismiss();
                    }
                    Realm realm = Realm.getDefaultInstance();
                    fileModels = realm.where(FileModel.class).equalTo("tagName", topTagString).findAll();
                    for (int i = 0; i < fileModels.size(); i++) {
                        RealmResults<NoteModel> notes = realm.where(NoteModel.class).equalTo("fileCreateDate", fileModels.get(i).getFileCreateDate()).equalTo("fileTagName", topTagString).findAll();
                        noteMaps.put(fileModels.get(i).getFileCreateDate(), notes);
                    }
                    mainPhotosAdapter = new MainPhotosAdapter(MainActivity.this, noteMaps, topTagString);
                    notes_rc.setAdapter(mainPhotosAdapter);
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            }

        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // Transaction failed, and did automatically rollback
                Log.i("mainactivity", "Transaction was a error.");
            }

        });

    }

    /**
     * Starts an import: it clears the canvas, switches the device to upload mode and requests the
     * newest file, pausing the UI thread 300 ms before each of the two commands. The file then
     * arrives through uploadModelwithPointArray.
     */
    private void upLoadFile() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sp_copy_canvas.clearCanvas();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                controller.setUploadMode();
                Log.i("timeee", System.currentTimeMillis() + "---1");
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                controller.askNewestFileTransfer();
                Log.i("timeee", System.currentTimeMillis() + "---2");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denied location permission only shows a toast.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION
                && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(MainActivity.this, R.string.deny_location_premission, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Both overrides leave the bundle empty and skip the superclass call, so nothing is saved for
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }


    /**
     * Leaving the screen puts the device into real-time mode; onResume switches it back to upload
     * mode.
     */
    @Override
    protected void onStop() {
        super.onStop();
        drawerLayout.closeDrawer(Gravity.LEFT);
        if (this.controller != null) {
            this.controller.setRealTimeMode();
        }
    }

    /**
     * Builds a new popup on every call. Mode 1 shows only connect and mode 2 only the disconnect
     * group, while focusable and outside-touchable let a tap outside the popup close it.
     */
    private void initPopuptWindow(int connectMode, int width, int height) {

        View contentView = LayoutInflater.from(this).inflate(R.layout.connectpopwindow_layout, null);//你需要添加菜单的布局

        mPopupWindow = new PopupWindow(contentView, DensityUtil.dip2px(this, width), DensityUtil.dip2px(this, height));//width,height 为你的布局文件的大小
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        connect_tv = ((TextView) contentView.findViewById(R.id.connect_tv));
        connect_tv.setOnClickListener(this);
        importPage_tv = ((TextView) contentView.findViewById(R.id.importPage_tv));
        importPage_tv.setOnClickListener(this);
        disconnect_tv = ((TextView) contentView.findViewById(R.id.disconnect_tv));
        disconnect_tv.setOnClickListener(this);
        reName_tv = ((TextView) contentView.findViewById(R.id.reName_tv));
        reName_tv.setOnClickListener(this);
        disconnect_ll = ((LinearLayout) contentView.findViewById(R.id.disconnect_ll));
        if (connectMode == 1) {
            disconnect_ll.setVisibility(View.GONE);
            connect_tv.setVisibility(View.VISIBLE);
        } else if (connectMode == 2) {
            connect_tv.setVisibility(View.GONE);
            disconnect_ll.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wraps the collected strokes into one MULTI_LINE_TEXT input unit with CURSIVE, zh_CN and TEXT
     * parameters and serializes it with Gson. It reads listCompentsBean as it stands, so it has to
     * run before that list is cleared.
     */
    private String getJsonContent() {
        Gson gson = new Gson();
        UploadPointBean.TextInputBean.InputUnitsBean inputUnitsBean = new UploadPointBean.TextInputBean.InputUnitsBean("MULTI_LINE_TEXT", listCompentsBean);
        List<UploadPointBean.TextInputBean.InputUnitsBean> inputUnits = new ArrayList<>();
        inputUnits.add(inputUnitsBean);
        UploadPointBean.TextInputBean.TextParameterBean textParameterBean = new UploadPointBean.TextInputBean.TextParameterBean("CURSIVE", "zh_CN", "TEXT");
        UploadPointBean.TextInputBean textInputBean = new UploadPointBean.TextInputBean(textParameterBean, inputUnits);
        String json = gson.toJson(textInputBean);
        return json;

    }
}
