package com.dornezo.trackcar.ui.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dornezo.trackcar.R;
import com.dornezo.trackcar.dbflow.AAADeviceModel;

import java.util.List;

/**
 * One row per device: its name (else its IMEI), its IMEI, and iv_select showing whether the device
 * is selected; a tap on iv_select goes to the item-child listener.
 */
public class DeviceSelectorAdapter extends BaseQuickAdapter<AAADeviceModel, BaseViewHolder> {

    public DeviceSelectorAdapter(List<AAADeviceModel> data) {
        super(R.layout.item_device_selector, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AAADeviceModel item) {
        helper.setText(R.id.tv_device_name, TextUtils.isEmpty(item.getDeviceName()) ? item.getDeviceImei() : item.getDeviceName())
                .setText(R.id.tv_device_imei, item.getDeviceImei())
                .addOnClickListener(R.id.iv_select)
                .getView(R.id.iv_select).setSelected(item.isSelected());
    }
}
