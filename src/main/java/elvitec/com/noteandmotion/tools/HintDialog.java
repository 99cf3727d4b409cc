/*
 * A dialog that shows either a Bluetooth device list (type 0) or a count of note pages to import
 * (type 1), chosen once in onCreate. In onCreate it also sizes its window from the dp width and
 * height it was built with. OK and cancel taps are handed to the listeners given through
 * setListener and setCancelListener, so both must be set before the user can tap. Tapping a device
 * row stores that device's address, which callers then read with getMacAdress.
 */
package elvitec.com.noteandmotion.tools;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.adapter.BleDevicesAdapter;

public class HintDialog extends Dialog {
    private Context mContext;
    private BtnClickListener listener;
    private TextView bgCancel_tv;
    private TextView bgOk_tv;
    private BtnCancelClickListener cancelListener;
    private ListView device_lv;
    private TextView importPage_tv;
    private BleDevicesAdapter bleAdapter = null;
    /**
     * Width and height in dp; onCreate converts them to pixels for the window.
     */
    private int mwidth;
    private int mheight;
    /**
     * Only shown when type is 1, and read once in onCreate, so it must be set before the dialog is
     * first shown.
     */
    private int pageNumber;

    public interface BtnClickListener {
        void onOkClick(View v);
    }

    /**
     * Address of the last tapped device; stays null until a row is tapped.
     */
    private String macAdress;
    private int type;// type为0时为选择蓝牙设备，为1时显示是否同步的笔记页数

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Without a page number, pageNumber stays 0 unless setPageNumber is called before the dialog
     * is shown.
     */
    public HintDialog(Context context, int themeResId, int mwidth, int mheight, BleDevicesAdapter bleAdapter, int type) {
        super(context, themeResId);
        this.mwidth = mwidth;
        this.mheight = mheight;
        this.mContext = context;
        this.bleAdapter = bleAdapter;
        this.type = type;
    }

    public HintDialog(Context context, int themeResId, int mwidth, int mheight, BleDevicesAdapter bleAdapter, int type, int pageNumber) {
        super(context, themeResId);
        this.mwidth = mwidth;
        this.mheight = mheight;
        this.mContext = context;
        this.bleAdapter = bleAdapter;
        this.type = type;
        this.pageNumber = pageNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_device_layout, null);
        setContentView(view);

        device_lv = view.findViewById(R.id.device_lv);
        bgCancel_tv = view.findViewById(R.id.DialogCancel_tv);
        bgOk_tv = view.findViewById(R.id.DialogOk_tv);
        importPage_tv = view.findViewById(R.id.importPage_tv);

        // The listener field is read at click time, so it may be set after construction as long as
        // that happens before the tap.
        bgCancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelListener.onCancelClick(view);
            }
        });
        bgOk_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOkClick(v);
            }
        });
        device_lv = view.findViewById(R.id.device_lv);
        // A type other than 0 or 1 matches neither branch, so the views keep the visibility and
        // text from the layout.
        if (type == 0) {
            device_lv.setVisibility(View.VISIBLE);
            importPage_tv.setVisibility(View.GONE);
            bgOk_tv.setText(R.string.ok);
            bgCancel_tv.setText(R.string.cancel);
        } else if (type == 1) {
            device_lv.setVisibility(View.GONE);
            importPage_tv.setVisibility(View.VISIBLE);
            // With pageNumber 3 the text is "3" followed directly by the notes string, with no
            // separator added.
            importPage_tv.setText(pageNumber + mContext.getString(R.string.notes));
            bgOk_tv.setText(R.string.import_note_ok);
            bgCancel_tv.setText(R.string.import_note_later);
        }
        // With no adapter the list stays empty, and the item click handler below never fires.
        if (bleAdapter != null) {
            device_lv.setAdapter(bleAdapter); // 刷新列表
        }


        // 为listView添加点击事件
        device_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取点击的手机蓝牙
                BluetoothDevice device = bleAdapter.getDevice(position);
                macAdress = device.getAddress();
                setMacAdress(macAdress);
                Log.i("clickdevice", device.getAddress());
                // The tapped position is passed to the adapter, and the list is then redrawn so
                // the change shows.
                bleAdapter.clearSelection(position);
                bleAdapter.notifyDataSetChanged();

            }
        });


        // 获取对话框所在的窗体
        Window dialogWindow = getWindow();
        // 获取窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // dp is converted to px so that the same size looks alike on screens of different density;
        // the attributes are applied after setContentView.
        lp.height = DensityUtil.dip2px(mContext, mheight);
        lp.width = DensityUtil.dip2px(mContext, mwidth);
        // 设置窗体属性
        dialogWindow.setAttributes(lp);




    }

    /**
     * Called on every OK tap; replacing it later changes the handler for the next tap.
     */
    public void setListener(BtnClickListener listener) {
        this.listener = listener;
    }

    public void setCancelListener(BtnCancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    public void setMacAdress(String macAdress) {
        this.macAdress = macAdress;
    }

    public String getMacAdress() {
        return macAdress;
    }

    public interface BtnCancelClickListener {
        void onCancelClick(View v);
    }

}
