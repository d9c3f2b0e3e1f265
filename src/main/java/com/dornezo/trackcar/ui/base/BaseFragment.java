package com.dornezo.trackcar.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dornezo.trackcar.R;
import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.dornezo.trackcar.dbflow.AAAUserModel;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A screen of the app: a title bar above the getLayoutId() layout, whose views ButterKnife binds
 * before initViews() and the initListeners() hook run. It also reads the logged-in user and the
 * user's devices from the database.
 */
public abstract class BaseFragment extends Fragment {
    protected final Gson mGson = new Gson();
    protected FragmentActivity mActivity;
    private Unbinder mUnbinder;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    public void initListeners() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // A page opened over the tabs hides them and takes their touches.
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        root.addView(initTitle());
        root.addView(inflater.inflate(getLayoutId(), root, false), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mUnbinder = ButterKnife.bind(this, root);
        initViews();
        initListeners();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    /** The default title has a back arrow that closes the page. */
    protected TitleBar initTitle() {
        TitleBar titleBar = new TitleBar(getContext());
        titleBar.setLeftImageResource(R.mipmap.ic_back);
        titleBar.setLeftClickListener(v -> mActivity.getSupportFragmentManager().popBackStack());
        return titleBar;
    }

    protected void showMessage(int resId) {
        Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
    }

    /** Closes the loading dialog; the screens of this program show none. */
    protected void dismisDialog() {
    }

    protected AAAUserModel getTrackUserModel() {
        return SQLite.select().from(AAAUserModel.class).querySingle();
    }

    protected List<AAADeviceModel> getTrackDeviceList() {
        return SQLite.select().from(AAADeviceModel.class).queryList();
    }

    /** The user's current device, else the first device. */
    protected AAADeviceModel getTrackDeviceModel() {
        AAAUserModel user = getTrackUserModel();
        List<AAADeviceModel> devices = getTrackDeviceList();
        for (AAADeviceModel device : devices) {
            if (user != null && device.getDeviceImei().equals(user.getDeviceImei())) {
                return device;
            }
        }
        return devices.isEmpty() ? null : devices.get(0);
    }
}
