/*
 * Lists BLE scan results as BatteryEntity rows, keeping one row per device address. add updates
 * the row for a repeated address instead of appending a second one. getView recycles rows through
 * a ViewHolder kept in the view's tag and fills in the name and signal text for each position.
 */
package com.sysavel.smartpower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.entity.BatteryEntity;

import smartpower.topband.lib_ble.BaseUtil;

public class BleListAdapter extends IBaseAdapter<BatteryEntity> {
    private int mPaddingL;
    private int mPaddingT;
    private int mPaddingR;
    private int mPaddingB;


    public BleListAdapter(Context context) {
        super(context);
    }

    @Override
    public void add(BatteryEntity item) {
        if (getData() != null) {
            for (BatteryEntity data : getData()) {
                if (data.getBluetoothDevice().getAddress().equals(item.getBluetoothDevice().getAddress())) {
                    data.setBluetoothDevice(item.getBluetoothDevice());
                    notifyDataSetChanged();
                    return;
                }
            }
            // Reached when no stored row has the same address, including when the list is empty.
            super.add(item);
        } else {
            // With no backing list yet, the first item goes straight to the base adapter.
            super.add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_ble_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both text fields are rebound on every call, because a recycled row still shows the
        // previous item's values.
        initializeViews(getItem(position), viewHolder);
        return convertView;
    }

    private void initializeViews(BatteryEntity batteryEntity, ViewHolder holder) {
        // The name is hex-encoded and then passed to BaseUtil.decode before display. A device
        // that reports no name is shown with an empty one.
        String name = batteryEntity.getBluetoothDevice().getName();
        holder.textName.setText("Name:"+BaseUtil.decode(BaseUtil.bytes2HexString2((name == null ? "" : name).getBytes())));
        // Despite its id, text_mac shows the signal strength, not the address.
        holder.textSignal.setText((context.getString(R.string.signal) + batteryEntity.getRssi() + "dB"));
    }

    protected class ViewHolder {
        private TextView textName;
        private TextView textSignal;

        public ViewHolder(View view) {
            textName = view.findViewById(R.id.text_name);
            textSignal = view.findViewById(R.id.text_mac);
        }
    }
}
