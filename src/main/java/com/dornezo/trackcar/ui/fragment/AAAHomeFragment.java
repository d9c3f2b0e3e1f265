/*
 * Registers on EventBus from onCreate to onDestroy rather than only while visible, so it hears
 * device switches while hidden behind another tab. initViews and each PostMessage 101 call
 * showDevice, which re-reads the current device from the database and fills the header. onClick
 * acts only for the view with id first, opening a tracking page through MainActivity.openPage.
 */
package com.dornezo.trackcar.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dornezo.trackcar.MainActivity;
import com.dornezo.trackcar.R;
import com.dornezo.trackcar.bean.PostMessage;
import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.dornezo.trackcar.ui.base.BaseFragment;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home screen: the current device, and the tiles of the app's pages. Only the first tile, the
 * tracking page, has a page in this program; the layout keeps the others gone.
 */
public class AAAHomeFragment extends BaseFragment implements View.OnClickListener {
    RelativeLayout first;
    RelativeLayout second;
    RelativeLayout third;
    RelativeLayout fourth;
    RelativeLayout fifth;
    RelativeLayout sixth;
    RelativeLayout seventh;
    RelativeLayout eighth;
    RelativeLayout ninth;
    LinearLayout llColumnFirst;
    LinearLayout llColumnSecond;
    LinearLayout llColumnThird;
    ImageView deviceHeadPortrait;
    TextView deviceNickname;
    TextView deviceImei;
    TextView deviceInformation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aaa_fragment_home;
    }

    @Override
    protected TitleBar initTitle() {
        TitleBar titleBar = super.initTitle();
        titleBar.setTitle(R.string.home);
        // A tab is not on the back stack, so the inherited back arrow and its listener are
        // cleared.
        titleBar.setLeftImageResource(0);
        titleBar.setLeftClickListener(null);
        return titleBar;
    }

    @Override
    protected void initViews() {
        showDevice();
    }

    private void showDevice() {
        AAADeviceModel device = getTrackDeviceModel();
        // With no stored devices the header keeps what its layout shows.
        if (device == null) {
            return;
        }
        Drawable pigeon = ContextCompat.getDrawable(mActivity, R.mipmap.ic_default_pigeon_marker);
        // The pigeon drawable serves both as the placeholder while loading and as the image when
        // loading fails.
        Glide.with(this).load(device.getHeadPic()).placeholder(pigeon).error(pigeon).into(deviceHeadPortrait);
        deviceNickname.setText(TextUtils.isEmpty(device.getDeviceName()) ? device.getDeviceImei() : device.getDeviceName());
        deviceImei.setText(getString(R.string.device_imei, device.getDeviceImei()));
        // Fills two arguments: online or offline text, then the GPS time with null replaced by an
        // empty string so the text never reads "null".
        deviceInformation.setText(getString(R.string.home_device_information,
                getString(device.isOnlineStatus() ? R.string.online : R.string.offline),
                device.getLastGpsTime() == null ? "" : device.getLastGpsTime()));
    }

    /**
     * MAIN delivers on the UI thread whatever thread posted, so showDevice may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(PostMessage message) {
        if (101 == message.getType()) {
            showDevice();
        }
    }

    @Override
    public void onClick(View view) {
        // MainActivity picks the AMap or Google tracking page by the device's language and adds it
        // to the back stack, so back closes it.
        if (view.getId() == R.id.first) {
            ((MainActivity) mActivity).openPage(MainActivity.newTrackingPage(mActivity));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before the fragment is torn down stops further messages from reaching it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
