/*
 * Shows the user's devices on an AMap map, keeps their positions current and draws the track each
 * one has made since midnight. initViews sets things up in order: it reads the current device,
 * builds the drawer list, starts phone location, creates the map, loads the device list, requests
 * each device's history in pages of 20, and adds one marker per device. From onResume, a Timer
 * posts message 1 to mHandler every second, and on every 15th tick the handler requests the latest
 * location of each selected device. The replies move markers and extend polylines. mItemList,
 * mLatLngItemList and tracks are parallel lists that share the same index, and trackMap collects
 * the track points for each IMEI.
 */
package com.dornezo.trackcar.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.dornezo.trackcar.R;
import com.dornezo.trackcar.bean.AAABaseResponseBean;
import com.dornezo.trackcar.bean.AAARequestBean;
import com.dornezo.trackcar.bean.AAATrackModel;
import com.dornezo.trackcar.bean.AMapMovementTrack;
import com.dornezo.trackcar.bean.ListResponseBean;
import com.dornezo.trackcar.bean.PostMessage;
import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.dornezo.trackcar.dbflow.AAAUserModel;
import com.dornezo.trackcar.ui.adapter.DeviceSelectorAdapter;
import com.dornezo.trackcar.ui.base.BaseFragment;
import com.dornezo.trackcar.utils.AAAStringUtils;
import com.dornezo.trackcar.utils.BitmapBlobUtils;
import com.dornezo.trackcar.utils.CarGpsRequestUtils;
import com.dornezo.trackcar.utils.NewMapUtils;
import com.dornezo.trackcar.utils.PermissionUtils;
import com.dornezo.trackcar.utils.TransformImageAppearance;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import butterknife.BindView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reverse-geocode callbacks fill the message bar with an address, and onClick dispatches by view
 * id for the drawer's cancel and confirm buttons and for the map control buttons.
 */
@Page(name = "MonitorStation", anim = CoreAnim.none)
public class AAAMonitorFragment extends BaseFragment implements GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {

    /**
     * Filled from getTrackDeviceList; its order defines the index used by mLatLngItemList, tracks
     * and statusList.
     */
    private final List<AAADeviceModel> mItemList = new ArrayList<>();  // 所有的归属设备数据
    /**
     * Holds the converted last position of each device at the same index as mItemList; a device
     * without a fix gets (0,0) so the indices stay aligned.
     */
    private final List<LatLng> mLatLngItemList = new ArrayList<>();

    // region 按钮类
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    /**
     * Lists every device with a selection toggle inside the drawer; toggles change isSelected on
     * the models, which decides what is drawn.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.map_view)
    MapView mMapView;

    /**
     * Shows the name (or the IMEI when the name is empty) of the device in focus, later followed
     * by ":" and its address or position description.
     */
    @BindView(R.id.message_content)
    TextView mMessageContent;
    /**
     * The mobile, car and distance buttons act as a mutually exclusive mode; their selected state
     * decides whether location updates move the camera to the phone, show the current device, or
     * refit the bounds.
     */
    @BindView(R.id.tracking_mobile_btn)
    ImageButton mMobileBtn;
    @BindView(R.id.tracking_car_btn)
    ImageButton mCarBtn;
    @BindView(R.id.tracking_map_type_btn)
    ImageButton mMapTypeBtn;
    @BindView(R.id.tracking_zoom_in_btn)
    ImageButton mZoomInBtn;
    @BindView(R.id.tracking_zoom_out_btn)
    ImageButton mZoomOutBtn;
    @BindView(R.id.tracking_distance_btn)
    ImageButton mDistanceBtn;
    @BindView(R.id.tracking_locus_btn)
    ImageButton mLocusBtn;
    /**
     * Shows the seconds until the next poll, computed from countDown in the tick branch of
     * mHandler.
     */
    @BindView(R.id.tv_count_down)
    TextView mCountDownText;
    // endregion

    private Context mContext;

    private DeviceSelectorAdapter adapter;

    /**
     * Counts one-second ticks. The tick branch tests the old value mod 15 and then displays 15
     * minus the new value mod 15. Trace: old 0 polls and shows 14; old 14 does not poll and shows
     * 15; old 15 polls again and shows 14.
     */
    private long countDown = 0l;

    /**
     * Marker of the current device; the car button needs it, and it is set when that device's icon
     * loads, when the drawer redraws the map, or on event 101.
     */
    private Marker mMarker;                  // 当前设备的 marker
    private Marker mMobileMarker;            // 移动设备标记
    /**
     * Marker whose position the latest reverse geocode was issued for; onRegeocodeSearched only
     * applies a result that matches it.
     */
    private Marker mSearchMarker;            // 点击显示提示 Marker

    /**
     * Converted position of the current device; it is updated by each location reply for that
     * device.
     */
    private LatLng mLatLng;                  // 当前设备经纬度
    /**
     * Last successful phone fix; it stays null until locationListener receives a fix with error
     * code 0.
     */
    private LatLng mMobileLatLng;            // 移动设备经纬度

    /**
     * Scratch list used in the 1002 branch to hold the two ends of one new polyline segment; it is
     * cleared right after the segment is drawn.
     */
    private final List<LatLng> latLngs = new ArrayList<>();
    /**
     * Holds one AMapMovementTrack per device at the same index as mItemList, with its marker, last
     * position, colour and arrow texture.
     */
    private final List<AMapMovementTrack> tracks = new ArrayList<>(); //所有图层的marker
    /**
     * Snapshot of every device's selection taken when the drawer opens, used to undo changes on
     * cancel and to tell whether the current device was shown.
     */
    private final List<Boolean> statusList = new ArrayList<>();  // 打开抽屉时设备的选中状态

    /**
     * Converted positions of selected devices with a known fix; showLatLngBounds fits the camera
     * to these plus the phone.
     */
    private final List<LatLng> shownLatLgnList = new ArrayList<>();       //显示的经纬度

    /**
     * History and live points per IMEI, stored with raw (unconverted) coordinates; initTrack
     * replays them onto the map.
     */
    private final Map<String, List<AAATrackModel>> trackMap = new HashMap<>(); // 所有设备的轨迹

    /**
     * Only the confirm button sets this to true; onDrawerClosed reads it to keep or undo the
     * selection changes.
     */
    private boolean isChanged = false;

    /**
     * Zoom level used by the mobile and car buttons.
     */
    private final int zoomLevel = 17;

    private AMap mAMap;                    // 地图

    private UiSettings mUiSettings;         // 地图选项

    /**
     * Small icon for intermediate track points, built once in initBitmapDes.
     */
    private BitmapDescriptor bitmapDes = null;

    private AMapLocationClientOption locationOption;
    private AMapLocationClient locationClient;
    /**
     * Requested with request code 10003 before locating; onRequestPermissionsResult checks the
     * same code.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE

    };
    /**
     * Kept from onCreate because the MapView is only created later in initViews, which needs this
     * bundle.
     */
    private Bundle mSavedInstanceState;

    /**
     * A cancelled Timer cannot be scheduled again, so onResume always creates a new one and
     * onPause cancels it.
     */
    private Timer mTimer;    // 15s 后进行定位  同时 倒计时
    /**
     * Device currently in focus, read from getTrackDeviceModel; event 101 replaces it with the
     * matching track's model.
     */
    private AAADeviceModel mDeviceModel;

    /**
     * Builds the whole info window view. The phone marker gets fixed text, a marker with no
     * attached object gets empty text, and every other marker shows the status of the device model
     * it carries.
     */
    private final AMap.InfoWindowAdapter mInfoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            View infoWindow = LayoutInflater.from(getContext()).inflate(R.layout.amap_info_window_layout, null);
            TextView address = infoWindow.findViewById(R.id.amap_info_window_address);
            // The phone marker carries no device object, so it is checked first.
            if (marker.equals(mMobileMarker)) {
                address.setText(R.string.tracking_my_address);
            } else {
                if (marker.getObject() == null) {
                    address.setText("");
                    return infoWindow;
                }
                AAADeviceModel model = (AAADeviceModel) marker.getObject();
                String info;
                // Device type 2 shows only online or offline. For other types: offline first, then
                // motion status exactly 1 means moving, and any other value (including null) means
                // still.
                if (model.getDeviceType() == 2) {//鸽子
                    info = model.isOnlineStatus() ? getString(R.string.online) : getString(R.string.offline);
                } else {
                    if (!model.isOnlineStatus()) {
                        info = getString(R.string.offline);
                    } else if (model.getLastMotionStatus() == null || model.getLastMotionStatus() != 1L) {
                        info = getString(R.string.device_motionless);
                    } else {
                        info = getString(R.string.device_sport);
                    }
                }
                // Shows the engine as on only when the device is online and its engine status is
                // exactly 1; a null status counts as off.
                String engine = (model.isOnlineStatus() && model.getEngineStatus() != null && model.getEngineStatus() == 1) ? getString(R.string.on) : getString(R.string.off);
                float vol;
                // Voltage text that is empty or the literal "null" gives 0. A parsed value is
                // clamped to 0..100, and text that fails to parse gives 0. For example, "105.3"
                // becomes 100.0, "-2" becomes 0.0 and "abc" becomes 0.
                if (TextUtils.isEmpty(model.getLastDeviceVol()) || model.getLastDeviceVol().equals("null")) {
                    vol = 0f;
                } else {
                    try {
                        vol = Float.parseFloat(model.getLastDeviceVol());
                        if (vol < 0) {
                            vol = 0.00f;
                        } else if (vol > 100) {
                            vol = 100.0f;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        vol = 0f;
                    }
                }
                // The two templates take their arguments in different orders; type 2 starts with
                // the IMEI, while other types start with the status text. Null times become empty
                // strings.
                if (model.getDeviceType() != 2) {
                    address.setText(getString(R.string.tracking_device_info_track_new,
                            info,
                            engine,
                            String.valueOf(vol),
                            model.getLastGpsTime() != null ? model.getLastGpsTime() : "",
                            AAAStringUtils.getSpeed(model.getLastSpeed()),
                            AAAStringUtils.directionDescription(mContext, model.getHeading()),
                            model.getDeviceName(),
                            model.getDeviceImei(),
                            model.getWeather()));
                } else {
                    //鸽子
                    address.setText(getString(R.string.tracking_device_info_of_pigeon_new,
                            model.getDeviceImei(),
                            info,
                            String.valueOf(vol),
                            model.getLastGpsTime() == null ? "" : model.getLastGpsTime(),
                            model.getLastLocationTime() == null ? "" : model.getLastLocationTime(),
                            model.getDeviceName(),
                            model.getWeather() != null ? model.getWeather() : "",
                            String.valueOf(model.getLastLocationType())));
                }
            }

            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    /**
     * Tapping an open info window simply closes it.
     */
    private final AMap.OnInfoWindowClickListener mInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            marker.hideInfoWindow();
        }
    };

    /**
     * A tap on the phone marker hides the message bar. A tap on any other marker shows that
     * device's name or IMEI and starts a reverse geocode of the marker position. Returning false
     * keeps the map's default marker click behaviour.
     */
    private final AMap.OnMarkerClickListener mMarkerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.equals(mMobileMarker)) {
                mMessageContent.setVisibility(View.GONE);
            } else {
                // Track point markers also carry device models (set in initTrack and the 1002
                // branch), so tapping them also shows their text.
                AAADeviceModel device = (AAADeviceModel) marker.getObject();
                mMessageContent.setVisibility(View.VISIBLE);
                String content = TextUtils.isEmpty(device.getDeviceName()) ? device.getDeviceImei() : device.getDeviceName();
                mMessageContent.setText(content);
                mSearchMarker = marker;
                searchLocation(marker.getPosition());
            }
            return false;
        }
    };

    /**
     * Decodes the sub_marker image and resizes it with 24 before wrapping it as a descriptor for
     * the small track-point markers.
     */
    private void initBitmapDes() {
        bitmapDes = BitmapDescriptorFactory.fromBitmap(TransformImageAppearance.resizeBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sub_marker), 24));
    }

    /**
     * Gives each device IMEI an empty point list. Later lookups use Objects.requireNonNull, so an
     * IMEI missing here throws inside the handler and is caught there; devices sharing an IMEI
     * share one list.
     */
    private void initTrackMap() {
        for (AAADeviceModel deviceModel : mItemList) {
            trackMap.put(deviceModel.getDeviceImei(), new ArrayList<>());
        }
    }

    /**
     * Requests one history page for today: the start is today's local date with 00:00:00 appended,
     * the end is the current local time, and the page size is 20. logId is the paging cursor, 0
     * for the first page and the last item's logId after that; replies go to mHandler.
     */
    private void getHistoryLocation(long logId, String imei) {
        AAAUserModel model = getTrackUserModel();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long date = new Date().getTime();
        String end = dateTimeFormat.format(date);
        String start = dateFormat.format(date);
        CarGpsRequestUtils.getLastDeviceConfigTrack(model, imei, start + " 00:00:00", end, logId, 20, mHandler);
    }

    /**
     * On success, stores the fix, refits the camera in distance mode, and redraws the phone
     * marker; failed or null results are ignored.
     */
    private final AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mMobileLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (mAMap != null && mDistanceBtn.isSelected()) {
                    showLatLngBounds();
                }
                refreshMobileOverlay(mMobileLatLng);
            }
        }
    };

    /**
     * The drawer is locked closed, so it is opened only from code through the title bar action.
     */
    private void initDrawerLayout() {
        // 关闭右边侧滑
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // 添加侧滑监听器
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Takes a fresh snapshot of each device's selection; onDrawerClosed clears it
                // again, so it only holds values while the drawer is open.
                isChanged = false;
                for (AAADeviceModel model : mItemList) {
                    statusList.add(model.isSelected());
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // After confirm, the new selection is kept and the map is redrawn. After a cancel
                // or a swipe close, each flag is restored from the snapshot. In both cases the
                // position lists are then rebuilt from the flags.
                if (isChanged) {
                    statusList.clear();
                    onShownStatusChanged();
                } else {
                    // 恢复原来状态
                    for (int i = 0; i < statusList.size(); i++) {
                        mItemList.get(i).setSelected(statusList.get(i));
                    }
                    statusList.clear();
                }
                initLatLngList();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    /**
     * Must run after initAdapter, which creates the adapter set here.
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Both the row and its iv_select child toggle selection by flipping the view's selected state
     * and copying it to the model. The current device cannot be hidden if it was shown when the
     * drawer opened; statusList is only filled while the drawer is open, which is when rows can be
     * tapped.
     */
    private void initAdapter() {
        adapter = new DeviceSelectorAdapter(mItemList);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (mItemList.get(position).getDeviceImei().equals(mDeviceModel.getDeviceImei()) && statusList.get(position)) {
                showMessage(R.string.selected_device_cannot_be_hidden);
                return;
            }
            ImageView ivSelect = view.findViewById(R.id.iv_select);
            mItemList.get(position).setSelected(!ivSelect.isSelected());
            ivSelect.setSelected(!ivSelect.isSelected());
        });
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_select) {
                if (mItemList.get(position).getDeviceImei().equals(mDeviceModel.getDeviceImei()) && statusList.get(position)) {
                    showMessage(R.string.selected_device_cannot_be_hidden);
                    return;
                }
                mItemList.get(position).setSelected(!view.isSelected());
                view.setSelected(!view.isSelected());
            }
        });
    }

    /**
     * mDeviceModel must be set before the adapter handlers and the message text in initViews use
     * it.
     */
    private void initDatas() {
        mDeviceModel = getTrackDeviceModel();
    }

    /**
     * Requires mAMap, so initViews calls this after initMap.
     */
    @Override
    public void initListeners() {
        mAMap.setInfoWindowAdapter(mInfoWindowAdapter);
        mAMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
        mAMap.setOnMarkerClickListener(mMarkerClickListener);
    }

    /**
     * Removes the back arrow and its click handling, and adds a list action that opens the drawer
     * at the end side.
     */
    @Override
    protected TitleBar initTitle() {
        TitleBar titleBar = super.initTitle();

        titleBar.setTitle(R.string.monitor);

        titleBar.setLeftImageResource(0);
        titleBar.setLeftClickListener(null);

        titleBar.addAction(new TitleBar.ImageAction(R.mipmap.ic_list_white_normal) {
            @Override
            public void performAction(View view) {
                mDrawerLayout.openDrawer(Gravity.END);
            }
        });

        return titleBar;
    }

    /**
     * Reloads all devices, then rebuilds the position lists from their last coordinates and
     * selection flags.
     */
    private void initItems() {
        mItemList.clear();
        mItemList.addAll(getTrackDeviceList());
        initLatLngList();
    }

    /**
     * Rebuilds both lists in mItemList order. A device lacking a latitude or longitude gets (0,0)
     * in mLatLngItemList and is left out of shownLatLgnList even when selected.
     */
    private void initLatLngList() {
        shownLatLgnList.clear();
        mLatLngItemList.clear();
        for (AAADeviceModel model : mItemList) {
            if (model.getLastLatitude() != null && model.getLastLongitude() != null) {
                LatLng latLng = convertLatLng(new LatLng(model.getLastLatitude(), model.getLastLongitude()));
                mLatLngItemList.add(latLng);
                if (model.isSelected()) {
                    shownLatLgnList.add(latLng);
                }
            } else {
                mLatLngItemList.add(new LatLng(0, 0));
            }
        }
    }

    /**
     * Converts from GPS coordinates to the map's coordinate system; stored device and track
     * coordinates are raw, so every drawing path converts them first.
     */
    private LatLng convertLatLng(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter(getContext());
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(latLng.latitude, latLng.longitude));
        return converter.convert();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aaa_fragment_monitor;
    }

    /**
     * The EventBus registration here is paired with the unregistration in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * Order matters here. The location client must exist before startLocation, the map must exist
     * before markers, listeners and overlays are added, and the device list must be loaded before
     * history requests and initTrackMap. refreshOverlay assumes tracks is still empty, so that its
     * indices match mItemList.
     */
    @Override
    protected void initViews() {
        mContext = getContext();

        initDatas() ;

        initAdapter();
        initRecyclerView();
        initDrawerLayout();
        initBitmapDes();

        initLocation();
        startLocation();         //开启定位
        initMap(mSavedInstanceState); //初始化地图

        // Does nothing while mMobileLatLng is still null; the phone marker then first appears from
        // locationListener.
        refreshMobileOverlay(mMobileLatLng);

        initItems(); //初始化所有设备

        for (AAADeviceModel model : mItemList) {
            getHistoryLocation(0L, model.getDeviceImei());
        }

        initTrackMap();
        initListeners();
        refreshOverlay(); //给地图添加所有图层

        // Joins the two resource formats with a comma and fills them with the current device's
        // IMEI and name; an empty name is shown as the text "null".
        mMessageContent.setText(String.format(getString(R.string.device_imei) + "," + getString(R.string.device_nickname),
                mDeviceModel.getDeviceImei(),
                TextUtils.isEmpty(mDeviceModel.getDeviceName()) ? "null" : mDeviceModel.getDeviceName()));
    }

    // 消息处理
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            try {
                switch (message.what) {
                    case 1: {
                        // Polls only on ticks where the old counter is a multiple of 15, and
                        // requests the latest location of each selected device separately.
                        if (countDown++ % 15 == 0) {
                            if (mDeviceModel != null) {
                                AAAUserModel model = getTrackUserModel();
                                for (AAADeviceModel itemDeviceModel : mItemList) {
                                    if (itemDeviceModel.isSelected()) {
                                        CarGpsRequestUtils.getLastLocation(model, itemDeviceModel.getDeviceImei(), mHandler);
                                    }
                                }
                            }
                        }
                        mCountDownText.setText(getString(R.string.tracking_count_down, 15 - (countDown % 15)));
                        break;
                    }
                    // Treats obj as one device's latest state. The request JSON gives the IMEI
                    // that was asked for, and data is re-serialized into a device model.
                    case 1002: {
                        if (message.obj != null) {
                            AAABaseResponseBean model = (AAABaseResponseBean) message.obj;
                            if (model.getCode() == 0) {
                                AAARequestBean requestBean = mGson.fromJson(model.getRequestObject(), AAARequestBean.class);
                                AAADeviceModel deviceModel = mGson.fromJson(mGson.toJson(model.getData()), AAADeviceModel.class);
                                // The current device's stored model is updated field by field and
                                // saved, so the saved record keeps its other fields.
                                if (mDeviceModel != null && TextUtils.equals(requestBean.getDeviceImei(), mDeviceModel.getDeviceImei())) {
                                    // 更新当前设备数据
                                    mDeviceModel.setLastLatitude(deviceModel.getLastLatitude());
                                    mDeviceModel.setLastLongitude(deviceModel.getLastLongitude());
                                    mDeviceModel.setLastGpsTime(deviceModel.getLastGpsTime());
                                    mDeviceModel.setLastSpeed(deviceModel.getLastSpeed());
                                    mDeviceModel.setLastMotionStatus(deviceModel.getLastMotionStatus());
                                    mDeviceModel.setLastDeviceVol(deviceModel.getLastDeviceVol());

                                    mDeviceModel.setHeading(deviceModel.getHeading());
                                    mDeviceModel.setOdometer(deviceModel.getOdometer());
                                    mDeviceModel.setOnlineStatus(deviceModel.isOnlineStatus());

                                    mDeviceModel.setEngineStatus(deviceModel.getEngineStatus());
                                    mDeviceModel.setAirConditionStatus(deviceModel.getAirConditionStatus());
                                    mDeviceModel.setDoorStatus(deviceModel.getDoorStatus());
                                    mDeviceModel.setHeadlightStatus(deviceModel.getHeadlightStatus());

                                    mDeviceModel.setLastLocationType(deviceModel.getLastLocationType());
                                    // 保存到数据库
                                    mDeviceModel.save();
                                }

                                // The new position, converted for drawing; the track points added
                                // below keep the raw values.
                                LatLng latLng = convertLatLng(new LatLng(deviceModel.getLastLatitude(), deviceModel.getLastLongitude()));
                                for (int i = 0; i < tracks.size(); i++) {
                                    // Finds the track for this IMEI. The stored marker options are
                                    // moved too, so onShownStatusChanged re-adds the marker at the
                                    // new position.
                                    if (deviceModel.getDeviceImei().equals(tracks.get(i).getDeviceModel().getDeviceImei())) {
                                        tracks.get(i).getMarker().getOptions().position(latLng);
                                        tracks.get(i).getMarker().setPosition(latLng);
                                        tracks.get(i).getMarker().setObject(deviceModel);
                                        tracks.get(i).updateDeviceModel(deviceModel);

                                        // For the current device, in car mode the info window is
                                        // re-shown and the bar gets the server's position
                                        // description or, failing that, a reverse geocode.
                                        // Otherwise the window of the last searched marker is
                                        // re-shown.
                                        if (requestBean.getDeviceImei().equals(mDeviceModel.getDeviceImei())) {
                                            mLatLng = latLng;
                                            if (mCarBtn.isSelected()) {
                                                mMarker.showInfoWindow();
                                                String device;
                                                if (TextUtils.isEmpty(deviceModel.getDeviceName())) {
                                                    device = deviceModel.getDeviceImei();
                                                } else {
                                                    device = deviceModel.getDeviceName();
                                                }
                                                mMessageContent.setText(device);
                                                if (!TextUtils.isEmpty(deviceModel.getLastPositionDesc())) {
                                                    mMessageContent.setText(String.format("%s:%s", device, deviceModel.getLastPositionDesc()));
                                                } else {
                                                    mSearchMarker = mMarker;
                                                    searchLocation(mLatLng);
                                                }
                                            } else if (mSearchMarker != null) {
                                                mSearchMarker.showInfoWindow();
                                            }
                                        }

                                        // An unchanged position draws nothing new; continue moves
                                        // on to the next track.
                                        if (tracks.get(i).getLatLng().latitude == latLng.latitude && tracks.get(i).getLatLng().longitude == latLng.longitude) {
                                            continue;
                                        }

                                        // Drops a marker at the previous position. If the track
                                        // has only its initial point and no history, that point is
                                        // the start, so it gets the driving start icon; otherwise
                                        // it gets the small dot. The marker carries the previous
                                        // model for its info window.
                                        if (tracks.get(i).getLatLngs().size() == 1 && Objects.requireNonNull(trackMap.get(deviceModel.getDeviceImei())).size() == 0) {
                                            mAMap.addMarker(new MarkerOptions().position(tracks.get(i).getLatLng())
                                                    .icon(BitmapDescriptorFactory.fromBitmap(NewMapUtils.getDrivingMarkerIcon(getResources(), 0)))
                                            ).setObject(tracks.get(i).getPreviousDeviceModel());
                                        } else {
                                            mAMap.addMarker(new MarkerOptions().anchor(0.5F, 0.5F)
                                                    .icon(bitmapDes)
                                                    .position(tracks.get(i).getLatLng())).setObject(tracks.get(i).getPreviousDeviceModel());
                                        }
                                        // Appends the new point with raw coordinates to trackMap,
                                        // so a later redraw by initTrack includes this live
                                        // movement.
                                        List<AAATrackModel> trackList = Objects.requireNonNull(trackMap.get(deviceModel.getDeviceImei()));
                                        AAATrackModel track = new AAATrackModel();
                                        track.setDeviceImei(deviceModel.getDeviceImei());
                                        track.setLat(deviceModel.getLastLatitude());
                                        track.setLng(deviceModel.getLastLongitude());
                                        track.setWeather(deviceModel.getWeather());
                                        track.setDeviceVol(deviceModel.getLastDeviceVol());
                                        track.setLocationType(deviceModel.getLastLocationType());
                                        track.setMotionStatus(deviceModel.getLastMotionStatus());
                                        trackList.add(track);
                                        // Draws one segment from the old to the new position in
                                        // the track's colour and texture, width 15, then stores
                                        // the new position as the track's current one.
                                        tracks.get(i).updateLatLngs(latLng);
                                        latLngs.add(tracks.get(i).getLatLng());

                                        tracks.get(i).setLatLng(latLng);
                                        latLngs.add(latLng);
                                        mAMap.addPolyline(new PolylineOptions().addAll(latLngs)
                                                .color(tracks.get(i).getColor())
                                                .setCustomTexture(tracks.get(i).getCustomTexture())
                                                .width(15f));
                                        latLngs.clear();
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // A null obj or code -88 shows the unknown-request message, codes 0 and 1
                    // carry a history page, and any other code shows the error tips.
                    case 1031: {
                        if (message.obj == null) {
                            // 请求失败，提示
                            showMessage(R.string.request_unkonow_prompt);
                            dismisDialog();
                        } else {
                            AAABaseResponseBean model = (AAABaseResponseBean) message.obj;
                            if (model.getCode() == -88) {
                                // 请求失败，提示
                                showMessage(R.string.request_unkonow_prompt);
                                dismisDialog();
                            } else if (model.getCode() == 0 || model.getCode() == 1) {
                                ListResponseBean listResponse = mGson.fromJson(mGson.toJson(model.getData()), ListResponseBean.class);
                                String imei = mGson.fromJson(model.getRequestObject(), AAARequestBean.class).getDeviceImei();
                                List<AAATrackModel> trackLists = Objects.requireNonNull(trackMap.get(imei));
                                List<?> list = listResponse == null ? null : listResponse.getList();
                                // An empty page ends paging, and whatever has been collected for
                                // the IMEI is drawn.
                                if (list == null || list.size() == 0) {
                                    dismisDialog();
                                    if (trackLists.size() != 0) {
                                        initTrack(trackLists, imei);
                                    }
                                } else {
                                    for (Object object : list) {
                                        AAATrackModel trackModel = mGson.fromJson(mGson.toJson(object), AAATrackModel.class);
                                        trackLists.add(trackModel);
                                    }
                                    // 每页 20 条，满一页时继续查询下一页
                                    if (list.size() == 20 && trackLists.get(trackLists.size() - 1).getLogId() != null) {
                                        getHistoryLocation(trackLists.get(trackLists.size() - 1).getLogId(), imei);
                                    } else {
                                        dismisDialog();
                                        initTrack(trackLists, imei);
                                    }
                                }
                            } else {
                                // 提示请求错误
                                showMessage(R.string.request_error_tips);
                                dismisDialog();
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    /**
     * MapView.onCreate must receive the saved state before getMap is used; the map starts as a
     * normal map, has no my-location button, and shows the scale.
     */
    private void initMap(Bundle savedInstanceState) {
        // 显示地图
        mMapView.onCreate(savedInstanceState);
        // 初始化地图变量
        mAMap = mMapView.getMap();

        mUiSettings = mAMap.getUiSettings();

        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);

        mUiSettings.setMyLocationButtonEnabled(false); // 隐藏定位按钮

        // region 地图操作选项
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setZoomPosition(1);
        // endregion
    }

    /**
     * Builds the client with the default options and this fragment's listener; startLocation later
     * begins the fix.
     */
    private void initLocation() {
        try {
            locationClient = new AMapLocationClient(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);

    }

    /**
     * Location starts in the success callback. When permissions have to be requested instead,
     * onRequestPermissionsResult calls this again for code 10003.
     */
    private void startLocation() {
        if (getContext() != null) {
            PermissionUtils.checkAndRequestMorePermissions(getContext(),
                    needPermissions, 10003,
                    new PermissionUtils.PermissionRequestSuccessCallBack() {
                        @Override
                        public void onHasPermission() {
                            locationClient.setLocationOption(locationOption);
                            locationClient.startLocation();
                        }
                    });
        }
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Nulls the client and options so that later stopLocation calls skip it.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Configures a single high-accuracy fix that is not GPS-first and includes an address; since
     * it is one-shot, the mobile button calls startLocation again to refresh. setLocationProtocol
     * is a static setting, not a property of this option object.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mDefaultOption = new AMapLocationClientOption();
        mDefaultOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mDefaultOption.setGpsFirst(false);       // 设置是否gps优先
        mDefaultOption.setHttpTimeOut(30000);           // 设置网络请求超时时间
        mDefaultOption.setInterval(300000L);        // 设置定位间隔
        mDefaultOption.setNeedAddress(true);            // 设置是否返回逆地理地址信息
        mDefaultOption.setOnceLocation(true);           // 设置是否单次定位
        mDefaultOption.setOnceLocationLatest(false);    // 设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); // 设置网络请求的协议
        mDefaultOption.setSensorEnable(false);        // 设置是否使用传感器
        mDefaultOption.setWifiScan(true);             // 设置是否开启wifi扫描
        mDefaultOption.setLocationCacheEnable(true);  // 设置是否使用缓存定位
        return mDefaultOption;
    }

    /**
     * Replaces the phone marker with a new one at latLng; a null latLng leaves everything as it
     * is. In mobile mode, the camera centres on it and its info window opens.
     */
    private void refreshMobileOverlay(LatLng latLng) {
        if (latLng != null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .draggable(false)
                    .title("")
                    .snippet("")
                    .setInfoWindowOffset(0, -2);
            if (mMobileMarker != null) {
                mMobileMarker.remove();
            }

            if (mAMap != null) {
                mMobileMarker = mAMap.addMarker(markerOptions);
                if (mMobileBtn.isSelected()) {
                    mAMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    mMobileMarker.showInfoWindow();
                }
            }

        }
    }

    /**
     * For each device index, adds a marker at the converted position with the default pigeon icon
     * and the device as its object, and records a track with that position, a colour and an arrow
     * texture tinted with that colour. The head picture then loads asynchronously and replaces the
     * icon.
     */
    private void refreshOverlay() {
        for (int i = 0; i < mLatLngItemList.size(); i++) {
            final MarkerOptions options = new MarkerOptions()
                    .position(mLatLngItemList.get(i))
                    .draggable(false)
                    .title("")
                    .snippet("")
                    .setInfoWindowOffset(0, -2)
                    .setFlat(false);

            final Marker marker = mAMap.addMarker(options);
            View v = LayoutInflater.from(mContext).inflate(R.layout.map_tracking_icon_layout, null);
            ImageView image = v.findViewById(R.id.map_tracking_icon);
            image.setImageResource(R.mipmap.ic_default_pigeon_marker);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapBlobUtils.convertViewToBitmap(v));

            marker.setIcon(bitmapDescriptor);
            marker.setObject(mItemList.get(i));
            tracks.add(new AMapMovementTrack()
                    .marker(marker)
                    .deviceModel(mItemList.get(i))
                    .latLng(mLatLngItemList.get(i))
                    .initLatLng(mLatLngItemList.get(i))
                    .initColor()
                    .bitmapDescriptor(bitmapDescriptor));

            ImageView customImage = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.aaa_amap_custom_texture, null);

            customImage.setImageResource(R.mipmap.arrow_up_new);
            customImage.setColorFilter(tracks.get(i).getColor(), PorterDuff.Mode.SRC_ATOP);
            tracks.get(i).setCustomTexture(BitmapDescriptorFactory.fromView(customImage));

            {
                final int index = i;
                customizeMarkerIcon(mItemList.get(i).getHeadPic(), new OnMarkerIconLoadListener() {
                    @Override
                    public void markerIconLoadingFinished(View view) {
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapBlobUtils.convertViewToBitmap(view));
                        options.icon(bitmapDescriptor);
                        AAADeviceModel model = getTrackDeviceModel();
                        if (model != null) {
                            // The current device's mMarker and mLatLng are set only once its icon
                            // load finishes, or by drawer or event handling; until then the car
                            // button only shows no_device_gps_tips.
                            if (TextUtils.equals(mItemList.get(index).getDeviceImei(), model.getDeviceImei())) {
                                mMarker = marker;
                                mLatLng = mLatLngItemList.get(index);
                            }
                        }
                        marker.setIcon(bitmapDescriptor);
                        // The marker object is set again here. The marker click, info window and
                        // car button all cast getObject() to a device.
                        marker.setObject(mItemList.get(index));
                        // Stores the loaded icon on the first track with the same IMEI.
                        for (AMapMovementTrack track : tracks) {
                            if (mItemList.get(index).getDeviceImei().equals(track.getDeviceModel().getDeviceImei())) {
                                track.setBitmapDescriptor(bitmapDescriptor);
                                break;
                            }
                        }
                    }
                });
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a marker icon from a locally saved head picture in the external "headPic" directory.
     * The part of the URL after ".com/" is used as the file name. If that marker text is missing,
     * the directory is empty, or no file matches, the default pigeon image is set as the
     * background.
     */
    private BitmapDescriptor getBitmapDescriptor(String url) {
        BitmapDescriptor bitmapDescriptor = null;

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View viewIcon = mInflater.inflate(R.layout.map_tracking_icon_layout, null);
        ImageView image = viewIcon.findViewById(R.id.map_tracking_icon);

        String[] strings = url.split(".com/");
        if (strings.length > 1) {
            String fileName = strings[1];
            boolean isHas = false;
            File headUrl = mActivity.getExternalFilesDir("headPic").getAbsoluteFile();
            File[] files = headUrl.listFiles();
            if (files == null || files.length == 0) {
                image.setBackgroundResource(R.mipmap.ic_default_pigeon_marker);
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(viewIcon));
                return bitmapDescriptor;
            }
            for (File f : files) {
                if (f.getName().equals(fileName)) {
                    String realUrl = headUrl.getPath() + "/" + fileName;
                    image.setImageBitmap(BitmapFactory.decodeFile(realUrl));
                    isHas = true;
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(viewIcon));
                    break;
                }
            }
            if (!isHas) {
                image.setBackgroundResource(R.mipmap.ic_default_pigeon_marker);
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(viewIcon));
            }
        } else {
            image.setBackgroundResource(R.mipmap.ic_default_pigeon_marker);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(viewIcon));
        }
        return bitmapDescriptor;
    }

    /**
     * The icon view starts with the default pigeon image. Glide loads the URL without disk
     * caching; on success the image is replaced. On failure or success the same view is handed to
     * the listener, so the marker gets an icon either way. Returning false leaves Glide's own
     * handling unchanged.
     */
    private void customizeMarkerIcon(String url, final OnMarkerIconLoadListener listener) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        final View viewIcon = mInflater.inflate(R.layout.map_tracking_icon_layout, null);
        final ImageView image = viewIcon.findViewById(R.id.map_tracking_icon);
        image.setImageResource(R.mipmap.ic_default_pigeon_marker);
        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        listener.markerIconLoadingFinished(viewIcon);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        image.setImageBitmap(resource);
                        listener.markerIconLoadingFinished(viewIcon);
                        return false;
                    }
                })
                .preload();
    }

    /**
     * Measures the view unconstrained, lays it out at its measured size, and returns its drawing
     * cache as the bitmap.
     */
    static public Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Fits the camera around the selected devices' positions and the phone's position, with a
     * margin_40 padding.
     */
    private void showLatLngBounds() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng point : shownLatLgnList) {
            boundsBuilder.include(point);
        }

        if (mMobileLatLng != null) {
            boundsBuilder.include(mMobileLatLng);
        }

        if (mAMap != null) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), getResources().getDimensionPixelOffset(R.dimen.margin_40)));
        }
    }

    /**
     * Clears every overlay, re-adds a plain phone marker, then for each selected device re-adds
     * its marker from the stored options and redraws its whole track from trackMap; hidden devices
     * get nothing. The track entries get the new markers, and mMarker follows the current device.
     */
    private void onShownStatusChanged() {
        mAMap.clear();
        mMobileMarker = mAMap.addMarker(new MarkerOptions().position(mMobileLatLng));
        for (int i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i).isSelected()) {
                Marker marker = mAMap.addMarker(tracks.get(i).getMarker().getOptions());
                marker.setObject(tracks.get(i).getDeviceModel());
                tracks.get(i).setMarker(marker);
                initTrack(Objects.requireNonNull(trackMap.get(mItemList.get(i).getDeviceImei())), mItemList.get(i).getDeviceImei());
                if (mItemList.get(i).getDeviceImei().equals(mDeviceModel.getDeviceImei())) {
                    mMarker = marker;
                }
            }
        }
    }

    /**
     * Issues an asynchronous reverse geocode; the result goes to onRegeocodeSearched. Radius 0 is
     * used, and "autonavi" marks the point as already being in the map's coordinate system, which
     * matches the converted marker positions passed here.
     */
    private void searchLocation(LatLng latLng) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(getContext());
        geocodeSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude),
                0f, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.cancel:
                mDrawerLayout.closeDrawers();
                break;
            // isChanged is set before closing, so onDrawerClosed keeps the new selection.
            case R.id.confirm:
                isChanged = true;
                mDrawerLayout.closeDrawers();
                break;
            // The button's selected state records satellite mode; each click flips it.
            case R.id.tracking_map_type_btn: {
                if (view.isSelected()) {
                    view.setSelected(false);
                    mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
                } else {
                    view.setSelected(true);
                    mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                }
                break;
            }
            case R.id.tracking_zoom_in_btn: {
                mAMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;
            }
            case R.id.tracking_zoom_out_btn: {
                mAMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;
            }
            // Selects mobile mode, zooms to level 17 and centres on the last phone fix if there is
            // one, then requests a fresh fix, which recentres again through refreshMobileOverlay.
            case R.id.tracking_mobile_btn: {
                mMessageContent.setVisibility(View.GONE);
                mCarBtn.setSelected(false);
                mMobileBtn.setSelected(true);
                mDistanceBtn.setSelected(false);
                mUiSettings.setScrollGesturesEnabled(true);
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                if (mMobileLatLng != null) {
                    mAMap.moveCamera(CameraUpdateFactory.newLatLng(mMobileLatLng));
                    mMobileMarker.showInfoWindow();
                }
                startLocation();
                break;
            }
            // Selects distance mode; later phone fixes also refit the bounds while this button
            // stays selected.
            case R.id.tracking_distance_btn: {
                mMessageContent.setVisibility(View.GONE);
                mCarBtn.setSelected(false);
                mMobileBtn.setSelected(false);
                mDistanceBtn.setSelected(true);
                mUiSettings.setScrollGesturesEnabled(true);
                showLatLngBounds();
                break;
            }
            // Needs both a position and a marker for the current device. It centres, opens the
            // info window, shows the device name and starts a reverse geocode for the address
            // text.
            case R.id.tracking_car_btn: {
                if (mLatLng != null && mMarker != null) {
                    mCarBtn.setSelected(true);
                    mMobileBtn.setSelected(false);
                    mDistanceBtn.setSelected(false);
                    mUiSettings.setScrollGesturesEnabled(true);
                    mMessageContent.setVisibility(View.VISIBLE);
                    mAMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
                    mMarker.showInfoWindow();
                    // Zoom is set after centering, to level 17 (zoomLevel), the same level the
                    // phone view uses.
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    AAADeviceModel device = (AAADeviceModel) mMarker.getObject();
                    mMessageContent.setVisibility(View.VISIBLE);
                    String content = TextUtils.isEmpty(device.getDeviceName()) ? device.getDeviceImei() : device.getDeviceName();
                    mMessageContent.setText(content);
                    mSearchMarker = mMarker;
                    searchLocation(mLatLng);
                } else {
                    showMessage(R.string.no_device_gps_tips);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * searchLocation only issues reverse queries, so forward geocode results never need handling.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * Reverse-geocode results arrive asynchronously. The text is applied only if the queried point
     * still equals the position of the last marker searched, so a late result for an earlier
     * marker is dropped. A failed search (rCode other than 1000) carries no address and leaves the
     * text as it is.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode != 1000) {
            return;
        }
        LatLng latLng = new LatLng(result.getRegeocodeQuery().getPoint().getLatitude(),
                result.getRegeocodeQuery().getPoint().getLongitude());
        String text = result.getRegeocodeAddress().getFormatAddress();
        // The comparison is exact double equality with the marker's current position, so a marker
        // that moved after the query also causes the result to be ignored.
        if (mSearchMarker.getPosition().longitude == latLng.longitude && mSearchMarker.getPosition().latitude == latLng.latitude) {
            AAADeviceModel device = (AAADeviceModel) mSearchMarker.getObject();
            String deviceName = TextUtils.isEmpty(device.getDeviceName()) ? device.getDeviceImei() : device.getDeviceName();
            if (TextUtils.isEmpty(text)) {
                mMessageContent.setText(String.format("%s:%s", deviceName, getString(R.string.tracking_address_not_find)));
            } else {
                mMessageContent.setText(String.format("%s:%s", deviceName, text));
            }
        }
    }

    /**
     * Only code 10003 is handled; a grant retries startLocation, and a refusal shows a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10003) {
            if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                startLocation();
            } else {
                showMessage(R.string.no_amap_permission);
            }
        }
    }

    /**
     * Event type 101 makes the device from getTrackDeviceModel current. The drawer closes, its
     * stored track is drawn, and if it was hidden it is selected, added to the bounds list and
     * given a new marker. The list is then refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(PostMessage message) {
        if (101 == message.getType()) {
            mDrawerLayout.closeDrawers(); //关闭抽屉
            AAADeviceModel model = getTrackDeviceModel();

            for (int i = 0; i < mItemList.size(); i++) {
                if (model.getDeviceImei().equals(mItemList.get(i).getDeviceImei())) {
                    // The focus fields are taken from the matching track entry, so they reflect
                    // the latest live updates.
                    mDeviceModel = tracks.get(i).getDeviceModel();
                    mMarker = tracks.get(i).getMarker();
                    mLatLng = tracks.get(i).getLatLng();

                    initTrack(Objects.requireNonNull(trackMap.get(mItemList.get(i).getDeviceImei())), mItemList.get(i).getDeviceImei());

                    if (!mItemList.get(i).isSelected()) {
                        mItemList.get(i).setSelected(true);
                        shownLatLgnList.add(tracks.get(i).getLatLng());
                        mMarker = mAMap.addMarker(tracks.get(i).getMarker().getOptions());
                        tracks.get(i).setMarker(mMarker);
                        mMarker.setObject(tracks.get(i).getDeviceModel());
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Restarts polling with an immediate first tick and a 1000 ms period. The Timer thread only
     * posts message 1, so all view work happens in mHandler. When no mode is selected, distance
     * mode is chosen and the camera fits the bounds.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);

            }
        }, 0, 1000);

        if (!mMobileBtn.isSelected() && !mCarBtn.isSelected() && !mDistanceBtn.isSelected()) {
            mDistanceBtn.setSelected(true);
            showLatLngBounds();
        }
    }

    /**
     * Stops polling while the fragment is not visible; onResume creates a new timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * The MapView keeps its own state in the same bundle that onCreate later passes back to
     * initMap.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Location is stopped before the client is destroyed. The map is cleared and destroyed, and
     * EventBus is unregistered before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        stopLocation();//停止定位
        destroyLocation();//销毁定位

        if (mAMap != null) {
            mAMap.clear();
            mAMap.setMyLocationEnabled(false);
        }

        if (mMapView != null) {
            mMapView.onDestroy();
        }

        // Nulling the view makes the null checks in onResume and onPause skip it after
        // destruction.
        mMapView = null;

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 初始化路径
     *
     * @param deviceTracks 轨迹
     * @param deviceImei   设备 imei
     */
    private void initTrack(final List<AAATrackModel> deviceTracks, final String deviceImei) {
        // Redraws one device's stored points. The first point gets the start icon, middle points
        // get small dots, and the last point gets no marker, since the device marker stands there.
        // One polyline joins them all. Trace for 3 points: a start marker at p0, a dot at p1, and
        // a line through p0, p1 and p2.
        List<LatLng> list = new ArrayList<>();
        int deviceType = 0;
        String deviceName = "";

        // Type and name come from the first device with this IMEI; if none matches, they stay 0
        // and "".
        for (AAADeviceModel deviceModel : mItemList) {
            if (deviceModel.getDeviceImei().equals(deviceImei)) {
                deviceType = deviceModel.getDeviceType();
                deviceName = deviceModel.getDeviceName();
                break;
            }
        }

        BitmapDescriptor texture = null;

        // Each point gets its own device model built from the point's fields, so tapping a track
        // marker shows the state recorded at that point.
        for (int i = 0; i < deviceTracks.size(); i++) {
            AAADeviceModel deviceModel = new AAADeviceModel();
            deviceModel.setLastDeviceVol(deviceTracks.get(i).getDeviceVol());
            deviceModel.setHeading(deviceTracks.get(i).getHeading());
            deviceModel.setLastGpsTime(deviceTracks.get(i).getGpsTime());
            deviceModel.setEngineStatus(deviceTracks.get(i).getAccStatus());
            deviceModel.setDeviceImei(deviceTracks.get(i).getDeviceImei());
            deviceModel.setLastLocationType(deviceTracks.get(i).getLocationType());
            deviceModel.setOnlineStatus(deviceTracks.get(i).isOnlineStatus());
            deviceModel.setLastMotionStatus(deviceTracks.get(i).getMotionStatus());
            deviceModel.setWeather(deviceTracks.get(i).getWeather());
            deviceModel.setDeviceType(deviceType);
            deviceModel.setDeviceName(deviceName);
            LatLng latLng = convertLatLng(new LatLng(deviceTracks.get(i).getLat(), deviceTracks.get(i).getLng()));
            list.add(latLng);
            if (i == 0) {
                mAMap.addMarker(new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(NewMapUtils.getDrivingMarkerIcon(getResources(), 0)))
                ).setObject(deviceModel);
            } else {
                if (i < deviceTracks.size() - 1) {
                    mAMap.addMarker(new MarkerOptions().position(latLng)
                            .icon(bitmapDes).anchor(0.5F, 0.5F)
                    ).setObject(deviceModel);
                }
            }

            // The texture is looked up by the index of the IMEI in mItemList, which matches
            // tracks; it stays null if the IMEI is not listed.
            if (texture == null) {
                for (int j = 0; j < mItemList.size(); j++) {
                    if (mItemList.get(j).getDeviceImei().equals(deviceImei)) {
                        texture = tracks.get(j).getCustomTexture();
                        break;
                    }
                }
            }
        }
        // No colour is set on this polyline, only width 15 and the device's arrow texture; an
        // empty point list still adds a polyline with no points.
        mAMap.addPolyline(new PolylineOptions()
                .width(15f)
                .setCustomTexture(texture)
                .addAll(list));
    }

    /**
     * 监听自定义信息图标的加载
     */
    public interface OnMarkerIconLoadListener {
        /**
         * 图标加载完成的监听
         */
        void markerIconLoadingFinished(View view);
    }
}
