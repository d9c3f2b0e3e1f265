/*
 * refresh rebuilds the list from the database each time and marks the one row whose IMEI matches
 * the current device. switchDevice saves the user row, then posts 101, then refreshes, so
 * subscribers that re-read the database on 101 see the new choice. The adapter wraps mDevices
 * itself, so refilling that list and calling notifyDataSetChanged is enough to redraw.
 */
package com.dornezo.trackcar.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dornezo.trackcar.R;
import com.dornezo.trackcar.bean.PostMessage;
import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.dornezo.trackcar.dbflow.AAAUserModel;
import com.dornezo.trackcar.ui.adapter.DeviceSelectorAdapter;
import com.dornezo.trackcar.ui.base.BaseFragment;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's devices, the current one marked. A tap makes that device current, saves it on the
 * user and tells the other screens with PostMessage 101.
 */
public class AAADeviceListFragment extends BaseFragment {
    /**
     * Filled by the ButterKnife bind in BaseFragment.onCreateView, which runs before initViews
     * uses it.
     */
    RecyclerView mRecyclerView;

    private final List<AAADeviceModel> mDevices = new ArrayList<>();
    private DeviceSelectorAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aaa_fragment_device_list;
    }

    @Override
    protected TitleBar initTitle() {
        TitleBar titleBar = super.initTitle();
        titleBar.setTitle(R.string.devices);
        // A tab is not on the back stack, so the inherited back arrow and its listener are
        // cleared.
        titleBar.setLeftImageResource(0);
        titleBar.setLeftClickListener(null);
        return titleBar;
    }

    @Override
    protected void initViews() {
        adapter = new DeviceSelectorAdapter(mDevices);
        // A tap on the row and a tap on its iv_select icon both switch the device.
        adapter.setOnItemClickListener((adapter, view, position) -> switchDevice(position));
        adapter.setOnItemChildClickListener((adapter, view, position) -> switchDevice(position));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        refresh();
    }

    private void refresh() {
        AAADeviceModel current = getTrackDeviceModel();
        mDevices.clear();
        mDevices.addAll(getTrackDeviceList());
        for (AAADeviceModel device : mDevices) {
            // At most one row ends selected: with devices A, B and C and B current, only B is
            // true; with no devices, current is null and the loop has nothing to visit.
            device.setSelected(current != null && device.getDeviceImei().equals(current.getDeviceImei()));
        }
        adapter.notifyDataSetChanged();
    }

    private void switchDevice(int position) {
        AAAUserModel user = getTrackUserModel();
        user.setDeviceImei(mDevices.get(position).getDeviceImei());
        // Saving before the post matters, because receivers find the current device by re-reading
        // this row.
        user.save();
        EventBus.getDefault().post(new PostMessage(101));
        refresh();
    }
}
