/*
 * Lists nearby Bluetooth lock devices by name. Two static LinkedLists are shared by every instance
 * of this adapter. updateData stamps each reported device with the current time and merges it into
 * mAddStatusList, replacing the entry with the same address and dropping entries whose last stamp
 * is 5000 ms or older. getView renders rows from mDataList instead of the list given to the
 * constructor, marking devices in setting mode with R.string.ketianjia.
 */
package com.evdavan.william.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdavan.william.evdavan.R;
import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;

import java.util.LinkedList;
import java.util.List;

public class LocksNearAdapter extends ArrayAdapter<ExtendedBluetoothDevice> {

    private int      resource;
    private Context mContext;

    /**
     * Static, so the contents outlive any one adapter and are seen by every instance; getView
     * indexes this list even though the row count comes from the list given to ArrayAdapter.
     */
    public static LinkedList<ExtendedBluetoothDevice> mDataList = new LinkedList<>();
    public static LinkedList<ExtendedBluetoothDevice> mAddStatusList = new LinkedList<>();

    private LocksNearAdapter.onLockItemClick mListener;//锁列表点击事件监听

    public LocksNearAdapter(Context context, int resource, List<ExtendedBluetoothDevice> list) {
        super(context, resource, list);
        this.mContext = context;
        this.resource = resource;
    }

    /**
     * Null devices are ignored; each other device is stamped and merged into mAddStatusList.
     */
    public void updateData(ExtendedBluetoothDevice device) {
        if (device!=null)addOrSortLock(device);
    }

    private void addOrSortLock(ExtendedBluetoothDevice deviceInfo) {

        int length = mAddStatusList.size();
        boolean isSame = false;

        // The stamp is wall-clock milliseconds and is later compared against
        // System.currentTimeMillis() to judge staleness.
        deviceInfo.setDate(System.currentTimeMillis());

        if(length > 0) {
            // Example: the list holds A stamped 6 s ago and B stamped 1 s ago, and B is reported
            // again. At i=0, A has a different address and is stale, so it is removed and i steps
            // back to recheck index 0, which is now B. B matches and is replaced. The result is
            // just the new B. The loop keeps scanning after a match, so later stale entries are
            // still pruned.
            for (int i = 0; i < length; i++) {//update device
                ExtendedBluetoothDevice bean = mAddStatusList.get(i);
                if (deviceInfo.getAddress().equals(bean.getAddress())) {
                    isSame = true;
                    mAddStatusList.set(i, deviceInfo);
                } else {
                    if (System.currentTimeMillis() - bean.getDate() >= 5000) {//移除5秒以上没收到信号的设备
                        mAddStatusList.remove(i);
                        length = mAddStatusList.size();
                        i--;
                    }
                }
            }
            // A device whose address matched no entry is appended at the end, so list order
            // follows first arrival.
            if (!isSame) {
                mAddStatusList.add(deviceInfo);
            }
        } else {
            mAddStatusList.add(deviceInfo);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExtendedBluetoothDevice itemData = null;
        try {
            // A position beyond mDataList is swallowed, giving a row with no name.
            itemData = mDataList.get(position);
        } catch (Exception e) {
        }

        View view = LayoutInflater.from(this.getContext()).inflate(
                resource, null);
        LocksNearAdapter.ViewHolder holder = new LocksNearAdapter.ViewHolder();
        view.setTag(holder);
        holder.tv_nam = (TextView) view.findViewById(R.id.tv_nam);

        if (itemData != null) {
            try {
                // Devices in setting mode get "----" followed by R.string.ketianjia after their
                // name; other devices show the name alone.
                holder.tv_nam.setText(itemData.getName() + (itemData.isSettingMode()?"----"+mContext.getString(R.string.ketianjia):""));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return view;
    }

    class ViewHolder {
        TextView tv_nam;
    }

    /**
     * Single-method callback that receives the device of a row.
     */
    public interface onLockItemClick{
        void onClick(ExtendedBluetoothDevice lockInfo);
    }
}
