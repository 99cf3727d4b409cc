/*
 * Backs a list of Bluetooth devices found by a scan. Devices are kept in the order they were first
 * reported, with no duplicates, and the latest signal strength for each is recorded. addDevice
 * fills the list, getDevice and getItem read it back by position, and getView draws each row's
 * trimmed name. getView also shows the status icon only on the row whose position equals the
 * stored selection, which clearSelection sets. The adapter never requests a redraw itself, so
 * changes appear only when the list view rebinds its rows.
 */
package elvitec.com.noteandmotion.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import elvitec.com.noteandmotion.R;

public class BleDevicesAdapter extends BaseAdapter {
    private static final String TAG = "BleDevicesAdapter";
    private static final boolean D = false;
    /**
     * Holds the most recent signal strength per device and is overwritten on each report for that
     * device.
     */
    private final HashMap<BluetoothDevice, Integer> rssiMap = new HashMap<>();
    ArrayList<Boolean> list = new ArrayList<Boolean>();
    //标记选中的position
    int listClickedItemIndex = -1;
    /**
     * Position of the row that shows the status icon; -1 matches no row, so no icon is shown until
     * clearSelection sets a position.
     */
    private int selectedPosition = -1;// 初始值为-1
    // Devices found through Bluetooth Devices discovery.
    private final ArrayList<BluetoothDevice> leDevices;
    private final LayoutInflater inflater;

    public BleDevicesAdapter(Context context) {
        leDevices = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Adds a found device to the list.
     *
     * @param device Found bluetooth device.
     * @param rssi   received signal strength indication.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        // A device that is reported again keeps the row it got first, so repeated scan results
        // never add duplicate rows.
        if (!leDevices.contains(device)) {
            leDevices.add(device);
        }
        // Runs even for known devices, so a device reported at -70 and then -55 ends up mapped to
        // -55.
        rssiMap.put(device, rssi);
    }

    /**
     * Gets the bluetooth device specified by position.
     *
     * @param position List's position used to specify the device.
     * @return A bluetooth Device.
     */
    public BluetoothDevice getDevice(int position) {
        return leDevices.get(position);
    }

    /**
     * Clear the list of devices.
     */
    public void clear() {
        // Empties only the device list; the selected position is left as it was.
        leDevices.clear();
    }

    @Override
    public int getCount() {
        return leDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return leDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bluetooth_scan_view, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.deviceConnectStatus = (ImageView) convertView.findViewById(R.id.device_status_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The name can be null for devices that report none; both null and empty names fall back
        // to the placeholder text.
        final String deviceName = leDevices.get(position).getName();
        if (deviceName != null && deviceName.length() > 0)
            viewHolder.deviceName.setText(deviceName.trim());
        else
            viewHolder.deviceName.setText("Unknow device");
        // Both branches are needed because a recycled row may still show the icon from the
        // position it held before.
        if(selectedPosition == position){
            viewHolder.deviceConnectStatus.setVisibility(View.VISIBLE);
        }else{
            viewHolder.deviceConnectStatus.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Sets rather than clears the selection: passing a row position marks that row, and passing -1
     * hides every icon.
     */
    public void clearSelection(int clickPosition) {
        selectedPosition = clickPosition;
    }


    // View Holder pattern, general ListView optimization technique.
    private static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        TextView deviceRssi;
        ImageView deviceConnectStatus;
    }
}
