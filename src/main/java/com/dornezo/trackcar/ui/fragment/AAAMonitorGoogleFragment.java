/*
 * Shows the user's tracked devices and the phone's own position on a Google map, refreshing device
 * positions every 15 seconds and drawing each device's path for the current day. initViews
 * prepares the device list, drawer, adapter and location request, then asks for the map;
 * onMapReady draws one marker per device and one for the phone, then requests today's history
 * pages. mHandler receives one-second timer ticks (what 1), latest-position replies (1002) and
 * history pages (1031). The tracks list is filled in the same order as mItemList, and it holds
 * each device's marker, last point and line colour. Device positions pass through convertLatLng
 * before they are drawn. The drawer lets the user pick which devices are shown, and confirming it
 * redraws the whole map through onShownStatusChanged.
 */
package com.dornezo.trackcar.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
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

import com.amap.api.maps.CoordinateConverter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.dornezo.trackcar.R;
import com.dornezo.trackcar.bean.AAABaseResponseBean;
import com.dornezo.trackcar.bean.AAARequestBean;
import com.dornezo.trackcar.bean.AAATrackModel;
import com.dornezo.trackcar.bean.GoogleMapMovementTrack;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onClick handles the drawer's cancel and confirm buttons and the map buttons, and onMapReady
 * receives the map that initMap requests.
 */
@Page(name = "GoogleMonitor", anim = CoreAnim.none)
public class AAAMonitorGoogleFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Zoom level that the car and phone buttons apply after centring the camera.
     */
    private final float zoomLevel = 17.0f;

    /**
     * Permissions asked for in startLocation with request code 10003, the same code that
     * onRequestPermissionsResult checks.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * Devices from getTrackDeviceList. Each item's selected flag decides whether the device is
     * shown on the map, and its index lines up with mLatLngItemList and tracks.
     */
    private final List<AAADeviceModel> mItemList = new ArrayList<>();

    /**
     * One converted position per mItemList entry, or (0,0) for a device with no last fix, so that
     * index i always refers to device i.
     */
    private final List<LatLng> mLatLngItemList = new ArrayList<>();
    private Context mContext;
    private UiSettings mUiSettings;
    /**
     * Count of one-second ticks. It is tested before it is incremented, so position requests go
     * out on ticks where the old value is 0, 15, 30 and so on.
     */
    private long countDown = 0;
    /**
     * Per-device marker, icon, colour, last point and point list, appended in refreshOverlay in
     * mItemList order and then read by index.
     */
    private final List<GoogleMapMovementTrack> tracks = new ArrayList<>();
    /**
     * Set by the confirm button (true) or the cancel button (false) just before the drawer closes;
     * onDrawerClosed reads it to decide between redrawing and restoring.
     */
    private boolean isChanged = false;
    /**
     * Snapshot of every device's selected flag, taken when the drawer opens. Cancel restores the
     * flags from it, and the adapter reads it to protect the focused device.
     */
    private final List<Boolean> statusList = new ArrayList<>();
    /**
     * Converted positions of shown devices that have a fix; showLatLngBounds fits the camera
     * around them.
     */
    private final List<LatLng> shownLatLgnList = new ArrayList<>();
    private AAADeviceModel mDeviceModel;
    /**
     * Track points per IMEI: today's history pages plus every new position seen afterwards.
     * onShownStatusChanged replays them when the map is redrawn.
     */
    private final Map<String, List<AAATrackModel>> trackMap = new HashMap<>();
    /**
     * Small icon for intermediate track points, built in onMapReady before any track is drawn.
     */
    private BitmapDescriptor bitmapDes = null;
    /**
     * Set in onMapReady. Until then the drawer action and the car, phone and distance buttons do
     * nothing.
     */
    private boolean mapIsReady = false;
    /**
     * Last phone fix as the location provider reported it; it is converted each time it is drawn.
     */
    private LatLng mMobileLatLng;
    TextView mCountDownText;
    ImageButton mMobileBtn;
    ImageButton mDistanceBtn;
    ImageButton mCarBtn;
    private DeviceSelectorAdapter adapter;
    private Marker mMobileMarker;
    private GoogleMap mMap;
    /**
     * Converted position of the focused device that the car button centres on. It stays null until
     * that device has a marker icon or a position report.
     */
    private LatLng mLatLng;
    private Timer mTimer;
    DrawerLayout mDrawerLayout;
    /**
     * Marker of the focused device (mDeviceModel) whose info window the car button opens.
     */
    private Marker mMarker;
    TextView mMessageContent, mDistanceMessage;
    RecyclerView mRecyclerView;
    /**
     * Marker last shown in the message bar, whose info window is reopened when the focused device
     * moves but the car button is not selected.
     */
    private Marker mSearchMarker;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;

    public AAAMonitorGoogleFragment() {
    }

    /**
     * Registers for EventBus so onReceiveMessage gets PostMessage events; onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected TitleBar initTitle() {
        TitleBar titleBar = super.initTitle();
        titleBar.setTitle(R.string.monitor);
        titleBar.setLeftImageResource(0);
        // The drawer only opens after the map is ready, because closing it may redraw the map
        // through mMap.
        titleBar.addAction(new TitleBar.ImageAction(R.mipmap.ic_list_white_normal) {
            @Override
            public void performAction(View view) {
                if (mapIsReady) {
                    mDrawerLayout.openDrawer(Gravity.END);
                }
            }
        });
        return titleBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aaa_fragment_tracking_google;
    }

    /**
     * Order matters here. The adapter must exist before the RecyclerView takes it. initLocation
     * builds the client and request that startLocation uses. initItems fills mItemList before
     * initTrackMap creates one empty list per IMEI.
     */
    @Override
    protected void initViews() {
        mContext = getContext();
        mDistanceMessage.setVisibility(View.GONE);
        initAdapter();
        initRecyclerView();
        initDrawerLayout();
        initLocation();
        initMap();
        startLocation();
        initItems();
        initTrackMap();
        initDatas();
    }

    private void initMessageContent() {
        // Two resource strings are joined with a comma into one format that takes the IMEI and
        // then the name. An empty name is shown as the text "null".
        mMessageContent.setText(String.format(getString(R.string.device_imei) + "," + getString(R.string.device_nickname), mDeviceModel.getDeviceImei(), TextUtils.isEmpty(mDeviceModel.getDeviceName()) ? "null" : mDeviceModel.getDeviceName()));
    }

    private void initBitmapDes() {
        // The sub_marker image is decoded and passed through resizeBitmap with 24, and the result
        // becomes the icon for points between a track's start and end.
        Bitmap srcBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.sub_marker);
        srcBmp = TransformImageAppearance.resizeBitmap(srcBmp, 24);
        bitmapDes = BitmapDescriptorFactory.fromBitmap(srcBmp);
    }

    private void initDrawerLayout() {
        // Locked closed, so a swipe cannot open the drawer; only the title-bar action's openDrawer
        // call does.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each time the drawer opens, isChanged is reset and the current selected flags
                // are recorded, so cancel can undo any toggles made inside the drawer.
                isChanged = false;
                for (AAADeviceModel itemModel : mItemList) {
                    statusList.add(itemModel.isSelected());
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // On confirm, the snapshot is dropped and the map is rebuilt for the new
                // selection. On cancel, each flag is restored from the snapshot by index.
                if (isChanged) {
                    statusList.clear();
                    onShownStatusChanged();
                } else {
                    for (int i = 0; i < statusList.size(); i++) {
                        mItemList.get(i).setSelected(statusList.get(i));
                    }
                    statusList.clear();
                }
                // The shown-position list is recomputed from the final flags in both cases, and
                // the adapter redraws its check marks.
                initLatLngList();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
    }

    private void initAdapter() {
        adapter = new DeviceSelectorAdapter(mItemList);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The focused device cannot be hidden while it was shown when the drawer opened.
            // Otherwise the model's flag is set from the opposite of the check view's current
            // state, and the view is flipped to match.
            if (mItemList.get(position).getDeviceImei().equals(mDeviceModel.getDeviceImei()) && statusList.get(position)) {
                showMessage(R.string.selected_device_cannot_be_hidden);
            } else {
                ImageView ivSelect = view.findViewById(R.id.iv_select);
                mItemList.get(position).setSelected(!ivSelect.isSelected());
                ivSelect.setSelected(!ivSelect.isSelected());
            }
        });
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.iv_select:
                    // Same rule as a row click, applied when the check icon itself is tapped.
                    if (mItemList.get(position).getDeviceImei().equals(mDeviceModel.getDeviceImei()) && statusList.get(position)) {
                        showMessage(R.string.selected_device_cannot_be_hidden);
                    } else {
                        mItemList.get(position).setSelected(!view.isSelected());
                        view.setSelected(!view.isSelected());
                    }
                default:
            }
        });
    }

    protected void initDatas() {
        // The focused device is taken from getTrackDeviceModel. Its IMEI decides which marker the
        // car button and position reports treat as focused.
        mDeviceModel = getTrackDeviceModel();
    }

    private void initTrackMap() {
        // One empty list per IMEI. Later lookups wrap trackMap.get in Objects.requireNonNull, so a
        // reply for an IMEI not in mItemList throws, and mHandler's catch prints it.
        for (AAADeviceModel deviceModel : mItemList) {
            trackMap.put(deviceModel.getDeviceImei(), new ArrayList<>());
        }
    }

    protected void initItems() {
        // The list is replaced, not merged, and every device starts shown, so the first shown list
        // holds every device with a fix.
        mItemList.clear();
        mItemList.addAll(getTrackDeviceList());
        for (AAADeviceModel deviceModel : mItemList) {
            deviceModel.setSelected(true);
        }
        initLatLngList();
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // The map fragment is a child declared in the layout; getMapAsync later delivers the map
        // to onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.tracking_google_map);
        mapFragment.getMapAsync(this);
    }

    private void initLocation() {
        mLocationRequest = new LocationRequest();
        // 5 * 60 * 1000 = 300000 ms for the interval, the fastest interval and the maximum wait,
        // so phone fixes arrive at most once every five minutes.
        mLocationRequest.setInterval(5 * 60 * 1000);
        mLocationRequest.setMaxWaitTime(5 * 60 * 1000);
        mLocationRequest.setFastestInterval(5 * 60 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        SettingsClient client = LocationServices.getSettingsClient(Objects.requireNonNull(mContext));
        client.checkLocationSettings(builder.build());
        // The fused client is kept in a field because startLocation and stopLocation need the same
        // instance to add and remove mLocationCallback.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(Objects.requireNonNull(mContext));
    }


    /**
     * 刷新地图手机中心点标记
     */
    private void refreshMobileOverlay(LatLng mobileLatLng) {
        // The argument only gates the call. The marker is placed at the field mMobileLatLng, which
        // every caller passes in, after converting it.
        if (mobileLatLng != null && mMap != null) {
            LatLng latLng = convertLatLng(mMobileLatLng);
            // The old phone marker is removed first so that only one phone marker exists at a
            // time.
            if (mMobileMarker != null) {
                //删除当前Marker
                mMobileMarker.remove();
            }
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .draggable(false)
                    .title("")
                    .snippet("");
            mMobileMarker = mMap.addMarker(markerOptions);
            // The camera follows the phone only while the phone button is selected.
            if (mMobileBtn.isSelected()) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMobileMarker.showInfoWindow();
            }
        }
    }

    /**
     * 刷新地图标记
     */
    private void refreshOverlay() {
        if (mMap != null) {
            // Runs once per entry of mLatLngItemList, including (0,0) placeholders, so every
            // device gets a marker and a tracks entry at the same index.
            for (int i = 0; i < mLatLngItemList.size(); i++) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(mLatLngItemList.get(i))
                        .draggable(false)
                        .title("")
                        .snippet("");

                markerOptions.flat(false);
                final AAADeviceModel model = getTrackDeviceModel();
                Marker marker = mMap.addMarker(markerOptions);
                // i is copied into a final j so the image callback, which may run later, still
                // refers to this device.
                final int j = i;
                View markerView = getLayoutInflater().inflate(R.layout.marker_avator_view, null);
                ImageView ivPortrait = markerView.findViewById(R.id.ivPortrait);
                ivPortrait.setImageResource(R.mipmap.ic_default_pigeon_marker);
                // The default pigeon image is rendered to a bitmap so the marker has an icon right
                // away, before the head picture loads.
                final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BitmapBlobUtils.convertViewToBitmap(markerView));
                marker.setIcon(descriptor);
                // Each new track starts with its current position as both last point and first
                // point, and gets its own colour from initColor.
                tracks.add(new GoogleMapMovementTrack().deviceModel(mItemList.get(i)).lastLatLgn(mLatLngItemList.get(i)).initLatLngs(mLatLngItemList.get(i)).bitmapDescriptor(descriptor).initColor().marker(marker));
                marker.setTag(mItemList.get(i));
                // Once the head picture has loaded, or failed to load, the rendered view replaces
                // the marker's icon.
                customMarker(mItemList.get(i).getHeadPic(), loadedView -> {
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapBlobUtils.convertViewToBitmap(loadedView));
                    marker.setIcon(bitmapDescriptor);
                    // mMarker and mLatLng for the focused device are set here, or by a position
                    // report for it. Until then, the car button reports that there is no GPS fix.
                    if (model != null && TextUtils.equals(mItemList.get(j).getDeviceImei(), model.getDeviceImei())) {
                        mMarker = marker;
                        mLatLng = mLatLngItemList.get(j);
                    }
                    marker.setTag(mItemList.get(j));
                    // The photo icon is also stored in the device's track, so onShownStatusChanged
                    // redraws the marker with it rather than the default image.
                    for (GoogleMapMovementTrack movementTrack : tracks) {
                        if (movementTrack.getDeviceModel().getDeviceImei().equals(mItemList.get(j).getDeviceImei())) {
                            movementTrack.setBitmapDescriptor(bitmapDescriptor);
                            break;
                        }
                    }
                });
            }
        }
    }

    private void customMarker(String image, OnMarkerImageLoadedListener listener) {
        // Each call inflates its own marker view preset with the default image, which is what the
        // listener receives if loading fails.
        View markerView = getLayoutInflater().inflate(R.layout.marker_avator_view, null);
        ImageView ivPortrait = markerView.findViewById(R.id.ivPortrait);
        ivPortrait.setImageResource(R.mipmap.ic_default_pigeon_marker);
        // preload fetches the bitmap without a view target; the listener places it into the
        // portrait and passes the view on.
        Glide.with(mContext).asBitmap()
                .load(image)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Failure still reports the view, so the marker ends up with the default
                        // image instead of waiting forever.
                        listener.onMarkerImageLoaded(markerView);
                        // Returning false leaves Glide's own handling of the result in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        ivPortrait.setImageBitmap(resource);
                        listener.onMarkerImageLoaded(markerView);
                        return false;
                    }
                })
                .preload();
    }

    /**
     * This fits the camera around the shown devices plus the phone fix, with margin_24 as padding.
     * Nothing moves while no shown device has a fix and there is no phone fix.
     */
    private void showLatLngBounds() {
        if (mMap != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // LatLngBounds.Builder.build throws IllegalStateException when no point was included,
            // so the camera only moves when at least one point exists.
            if (shownLatLgnList.size() != 0 || mMobileLatLng != null) {
                for (LatLng latLng : shownLatLgnList) {
                    builder.include(latLng);
                }
                if (mMobileLatLng != null) {
                    // Shown positions are already converted, while the phone fix is stored raw, so
                    // only the phone fix is converted here.
                    builder.include(convertLatLng(mMobileLatLng));
                }
                // The margin_24 dimension becomes the padding in pixels between the bounds and the
                // map edges.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDimensionPixelOffset(R.dimen.margin_24)));
            }
        }
    }

    private void searchLocation(Marker marker) {
        try {
            // Only markers tagged with an AAADeviceModel show text. The phone marker has no tag,
            // and a wrong tag type is caught below.
            AAADeviceModel model = (AAADeviceModel) marker.getTag();
            if (model != null) {
                mMessageContent.setVisibility(View.VISIBLE);
                // The bar shows the name, or the IMEI when the name is empty. When a last position
                // description exists it is appended after a colon, for example "Car:" followed by
                // that description.
                String content = TextUtils.isEmpty(model.getDeviceName()) ? model.getDeviceImei() : model.getDeviceName();
                mMessageContent.setText(content);
                if (!TextUtils.isEmpty(model.getLastPositionDesc())) {
                    mMessageContent.setText(String.format("%s:%s", content, model.getLastPositionDesc()));
                }
                mSearchMarker = marker;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLocation() {
        // Location is only requested when Google Play services are available.
        if (GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
            // The callback runs only when every permission is already granted. Otherwise the
            // answer arrives in onRequestPermissionsResult under code 10003, which calls this
            // method again.
            PermissionUtils.checkAndRequestMorePermissions(mContext, needPermissions, 10003, new PermissionUtils.PermissionRequestSuccessCallBack() {
                @SuppressLint("MissingPermission")
                @Override
                public void onHasPermission() {
                    // Request location updates
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
                }
            });
        }
    }

    private void stopLocation() {
        if (mFusedLocationClient != null) {
            // Stops the updates that startLocation began with the same callback object.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mapIsReady is set first, which enables the title action and the buttons.
        mapIsReady = true;
        initMessageContent();
        // mMap is assigned before refreshOverlay and refreshMobileOverlay, which both do nothing
        // while it is null.
        mMap = googleMap;
        mMap.setIndoorEnabled(false);
        // The point icon is built before any history arrives, because initTrack and position
        // reports use bitmapDes.
        initBitmapDes();
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setIndoorLevelPickerEnabled(false);
        mUiSettings.setMapToolbarEnabled(false);

        mMap.setInfoWindowAdapter(mInfoWindowAdapter);
        mMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
        mMap.setOnMarkerClickListener(mMarkerClickListener);
        refreshOverlay();
        refreshMobileOverlay(mMobileLatLng);
        // Fitting bounds with padding needs the map to have been laid out, so it waits for the
        // loaded callback.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                showLatLngBounds();
            }
        });
        // A log id of 0 with no IMEI asks for the first history page of every device.
        getHistoryLocation(0, null);
    }

    /**
     * 自定义google地图infoWindow
     */
    private final GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

        @Override
        public View getInfoWindow(Marker marker) {
            // The whole window is replaced by the inflated layout. The phone marker gets a fixed
            // text, and device markers are described from their AAADeviceModel tag.
            View view = LayoutInflater.from(mContext).inflate(R.layout.amap_info_window_layout, null);
            TextView amapInfoWindowAddress = view.findViewById(R.id.amap_info_window_address);
            if (marker.equals(mMobileMarker)) {
                amapInfoWindowAddress.setText(R.string.tracking_my_address);
            } else {
                if (marker.getTag() == null) {
                    amapInfoWindowAddress.setText("");
                } else {
                    AAADeviceModel deviceModel = (AAADeviceModel) (marker.getTag());
                    String motionStatus;
                    // Devices whose type is not 2 report moving (online and motion status 1),
                    // still (online otherwise) or offline. Type 2 only reports online or offline.
                    if (deviceModel.getDeviceType() != 2) {
                        //运动
                        if (deviceModel.isOnlineStatus() && deviceModel.getLastMotionStatus() != null && deviceModel.getLastMotionStatus() == 1) {
                            motionStatus = getString(R.string.device_sport);
                        } else if (deviceModel.isOnlineStatus()) {
                            motionStatus = getString(R.string.device_motionless);
                        } else {
                            motionStatus = getString(R.string.offline);
                        }
                    } else {
                        motionStatus = getString(deviceModel.isOnlineStatus() ? R.string.online : R.string.offline);
                    }
                    String acc;
                    // ACC is shown as on only when the device is online and its engine status is
                    // 1; a null engine status counts as off.
                    if (deviceModel.isOnlineStatus() && deviceModel.getEngineStatus() != null && deviceModel.getEngineStatus() == 1) {
                        acc = getString(R.string.on);
                    } else {
                        acc = getString(R.string.off);
                    }
                    float vol = 0f;
                    // The voltage text is parsed and clamped to 0..100. For example "-3" becomes 0
                    // and "120.5" becomes 100, while an unparsable text leaves 0.
                    if (!TextUtils.isEmpty(deviceModel.getLastDeviceVol()) && !deviceModel.getLastDeviceVol().equals("null")) {
                        try {
                            vol = Float.parseFloat(deviceModel.getLastDeviceVol());
                            if (vol < 0) {
                                vol = 0f;
                            } else if (vol > 100) {
                                vol = 100f;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The two format strings take their arguments in different orders, so an
                    // argument change must match the chosen string resource.
                    if (deviceModel.getDeviceType() != 2) {
                        amapInfoWindowAddress.setText(getString(R.string.tracking_device_info_track_new,
                                motionStatus,
                                acc,
                                String.valueOf(vol),
                                deviceModel.getLastGpsTime() == null ? "" : deviceModel.getLastGpsTime(),
                                AAAStringUtils.getSpeed(deviceModel.getLastSpeed()),
                                AAAStringUtils.directionDescription(mContext, deviceModel.getHeading()),
                                deviceModel.getDeviceName(),
                                deviceModel.getDeviceImei(),
                                deviceModel.getWeather() != null ? deviceModel.getWeather() : ""));
                    } else {
                        amapInfoWindowAddress.setText(getString(
                                R.string.tracking_device_info_of_pigeon_new,
                                deviceModel.getDeviceImei(),
                                motionStatus,
                                String.valueOf(vol),
                                deviceModel.getLastGpsTime() == null ? "" : deviceModel.getLastGpsTime(),
                                deviceModel.getLastLocationTime() == null ? "" : deviceModel.getLastLocationTime(),
                                deviceModel.getDeviceName(),
                                deviceModel.getWeather() != null ? deviceModel.getWeather() : "",
                                String.valueOf(deviceModel.getLastLocationType())
                        ));
                    }
                }
            }
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };
    /**
     * 自定义google地图infoWindow点击监听
     */
    private final GoogleMap.OnInfoWindowClickListener mInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Tapping the info window just closes it.
            marker.hideInfoWindow();
        }
    };
    /**
     * google地图点击监听
     */
    private final GoogleMap.OnMarkerClickListener mMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Tapping the phone marker hides the message bar; tapping any other marker puts its
            // text there.
            if (marker.equals(mMobileMarker)) {
                mMessageContent.setVisibility(View.GONE);
            } else {
                searchLocation(marker);
            }
            // Returning false keeps the map's default behaviour of centring on the marker and
            // opening its info window.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // isChanged is set before closeDrawers so that onDrawerClosed sees the choice.
                isChanged = false;
                mDrawerLayout.closeDrawers();
                break;
            case R.id.confirm:
                isChanged = true;
                mDrawerLayout.closeDrawers();
                break;
            case R.id.tracking_google_car_btn:
                // Without a position for the focused device there is nothing to centre on, so a
                // tip is shown and the button states stay as they are.
                if (mLatLng == null) {
                    showMessage(R.string.no_device_gps_tips);
                    return;
                }
                if (mapIsReady) {
                    mCarBtn.setSelected(true);
                    mMobileBtn.setSelected(false);
                    mDistanceBtn.setSelected(false);
                    if (mUiSettings != null) {
                        mUiSettings.setScrollGesturesEnabled(true);
                    }
                    mMessageContent.setVisibility(View.VISIBLE);
                    // The camera is centred first and zoomed second, so the final view is level 17
                    // around the device.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    mMarker.showInfoWindow();
                    searchLocation(mMarker);
                }
                break;
            case R.id.tracking_google_mobile_btn:
                if (mapIsReady) {
                    mMessageContent.setVisibility(View.GONE);
                    mCarBtn.setSelected(false);
                    mMobileBtn.setSelected(true);
                    mDistanceBtn.setSelected(false);
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    if (mUiSettings != null) {
                        mUiSettings.setScrollGesturesEnabled(true);
                    }
                    // With no phone fix yet, the camera only zooms; startLocation is called again
                    // so a fix can arrive.
                    if (mMobileLatLng != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(convertLatLng(mMobileLatLng)));
                        mMobileMarker.showInfoWindow();
                    }
                    startLocation();
                }
                break;
            case R.id.tracking_google_distance_btn:
                if (mapIsReady) {
                    mMessageContent.setVisibility(View.GONE);
                    mCarBtn.setSelected(false);
                    mMobileBtn.setSelected(false);
                    mDistanceBtn.setSelected(true);
                    if (mUiSettings != null) {
                        mUiSettings.setScrollGesturesEnabled(true);
                    }
                    // Distance mode fits both the shown devices and the phone. Later phone fixes
                    // refit it while this button is selected.
                    showLatLngBounds();
                }
                break;
            case R.id.tracking_google_zoom_in_btn:
                if (mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.zoomIn());
                }
                break;
            case R.id.tracking_google_zoom_out_btn:
                if (mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.zoomOut());
                }
                break;
            case R.id.tracking_google_map_type_btn:
                // The button's own selected state toggles the map between normal and hybrid.
                if (v.isSelected()) {
                    v.setSelected(false);
                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                } else {
                    v.setSelected(true);
                    if (mMap != null) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                }
                break;
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10003 is the code used in startLocation; a full grant restarts the location request.
        if (requestCode == 10003) {
            if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                startLocation();
            } else {
                showMessage(R.string.no_amap_permission);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any earlier timer is cancelled so that only one timer ticks. Each tick posts message 1
        // every 1000 ms, so the work runs on mHandler's thread instead of the timer thread.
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
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ticks and polling stop while the page is paused; countDown keeps its value across the
        // pause.
        if (mTimer != null) mTimer.cancel();
        mTimer = null;
    }

    @Override
    public void onDestroy() {
        // Location updates are removed and mMap is cleared before unregistering from EventBus.
        stopLocation();
        mMap = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Only the first location of a batch is used, and it is stored raw.
            if (locationResult != null && locationResult.getLocations().size() > 0) {
                mMobileLatLng = new LatLng(locationResult.getLocations().get(0).getLatitude(), locationResult.getLocations().get(0).getLongitude());
                if (mMap != null) {
                    // In distance mode the bounds are refit to include the new fix before the
                    // phone marker moves.
                    if (mDistanceBtn.isSelected()) {
                        showLatLngBounds();
                    }
                }
                refreshMobileOverlay(mMobileLatLng);
            }
        }
    };

    /**
     * WGS84-》GCJ02
     */
    private LatLng convertLatLng(LatLng latLng) {
        // A new AMap converter is created for each call. The point is treated as GPS coordinates
        // and the AMap result is copied into a Google LatLng.
        CoordinateConverter converter = new CoordinateConverter(mContext);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new com.amap.api.maps.model.LatLng(latLng.latitude, latLng.longitude));
        com.amap.api.maps.model.LatLng converted = converter.convert();
        return new LatLng(converted.latitude, converted.longitude);
    }

    /**
     * 获取设备位置信息
     */
    private final Handler mHandler = new Handler(msg -> {
        try {
            switch (msg.what) {
                case 1:
                    // Example: on the first tick countDown is 0, so requests go out and it becomes
                    // 1, and the label shows 15 - 1 = 14. The label counts down to 1, shows 15 on
                    // the fifteenth tick, and requests go out again on the sixteenth.
                    if (countDown++ % 15 == 0) {
                        if (mDeviceModel != null) {
                            AAAUserModel userModel = getTrackUserModel();
                            for (AAADeviceModel deviceModel : mItemList) {
                                // One latest-position request goes out per device, and this
                                // handler is passed so each reply can be posted back here.
                                CarGpsRequestUtils.getLastLocation(userModel, deviceModel.getDeviceImei(), this.mHandler);
                            }
                        }
                    }
                    mCountDownText.setText(getString(R.string.tracking_count_down, (15 - (countDown % 15))));
                    break;
                case 1002:
                    //最新消息
                    if (msg.obj != null) {
                        AAABaseResponseBean responseBean = (AAABaseResponseBean) msg.obj;
                        // Only code 0 is handled. The request object is parsed to learn which IMEI
                        // the reply belongs to.
                        if (responseBean.getCode() == 0) {
                            AAARequestBean requestBean = mGson.fromJson(responseBean.getRequestObject(), AAARequestBean.class);
                            AAADeviceModel deviceModel = mGson.fromJson(mGson.toJson(responseBean.getData()), AAADeviceModel.class);
                            // Only the focused device's stored record is updated field by field
                            // and saved; other devices change only on the map.
                            if (mDeviceModel != null && TextUtils.equals(requestBean.getDeviceImei(), mDeviceModel.getDeviceImei())) {
                                //更新数据库数据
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
                                mDeviceModel.save();
                            }
                            //转换为google坐标系
                            LatLng latLng = convertLatLng(new LatLng(deviceModel.getLastLatitude(), deviceModel.getLastLongitude()));
                            List<LatLng> latLngs = new ArrayList<>();
                            // The track is found by IMEI. Its marker moves to the new point and
                            // its tag takes the new state, so the info window shows fresh data.
                            for (int i = 0; i < tracks.size(); i++) {
                                if (deviceModel.getDeviceImei().equals(tracks.get(i).getDeviceModel().getDeviceImei())) {
                                    tracks.get(i).getMarker().setPosition(latLng);
                                    tracks.get(i).getMarker().setTag(deviceModel);
                                    tracks.get(i).updateDeviceModel(deviceModel);
                                    // mLatLng and mMarker follow the focused device so the car
                                    // button centres on its newest position. The camera follows
                                    // only while the car button is selected.
                                    if (requestBean.getDeviceImei().equals(mDeviceModel.getDeviceImei())) {
                                        mMarker = tracks.get(i).getMarker();
                                        mLatLng = latLng;
                                        // The focus fields above are set just before this test, so
                                        // the camera follows, and the message bar updates,
                                        // whenever the car button is selected.
                                        if (mCarBtn.isSelected() && mMarker == tracks.get(i).getMarker()) {
                                            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                            tracks.get(i).getMarker().showInfoWindow();
                                            searchLocation(tracks.get(i).getMarker());
                                        } else if (mSearchMarker != null) {
                                            mSearchMarker.showInfoWindow();
                                        }
                                    }
                                    // A new point is recorded when latitude or longitude differs
                                    // from the last one.
                                    if (tracks.get(i).getLastLatLng().latitude != latLng.latitude || tracks.get(i).getLastLatLng().longitude != latLng.longitude) {
                                        // If the track still holds only its first point and there
                                        // was no history for the device, the old position gets the
                                        // start icon (driving icon 0). Otherwise it gets the small
                                        // point icon. The tag keeps the state from before this
                                        // report.
                                        if (tracks.get(i).getLatLngs().size() == 1 && Objects.requireNonNull(trackMap.get(tracks.get(i).getDeviceModel().getDeviceImei())).size() == 0) {
                                            mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(NewMapUtils.getDrivingMarkerIcon(getResources(), 0))).position(tracks.get(i).getLastLatLng())).setTag(tracks.get(i).getPreviousDeviceModel());
                                        } else {
                                            mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(tracks.get(i).getLastLatLng()).icon(bitmapDes)).setTag(tracks.get(i).getPreviousDeviceModel());
                                        }
                                        // The stored point keeps raw coordinates, because
                                        // initTrack converts them again when the map is redrawn.
                                        List<AAATrackModel> trackModels = Objects.requireNonNull(trackMap.get(deviceModel.getDeviceImei()));
                                        AAATrackModel trackModel = new AAATrackModel();
                                        trackModel.setDeviceImei(deviceModel.getDeviceImei());
                                        trackModel.setLat(deviceModel.getLastLatitude());
                                        trackModel.setLng(deviceModel.getLastLongitude());
                                        trackModel.setWeather(deviceModel.getWeather());
                                        trackModel.setDeviceVol(deviceModel.getLastDeviceVol());
                                        trackModel.setLocationType(deviceModel.getLastLocationType());
                                        trackModel.setMotionStatus(deviceModel.getLastMotionStatus());
                                        trackModels.add(trackModel);
                                        tracks.get(i).updateLatLngs(latLng);
                                        // The segment runs from the previous last point to the new
                                        // point in the track's colour, width 15. Only after that
                                        // is the last point replaced.
                                        latLngs.add(tracks.get(i).getLastLatLng());
                                        latLngs.add(latLng);
                                        tracks.get(i).setLastLatLng(latLng);
                                        mMap.addPolyline(new PolylineOptions().addAll(latLngs).width(15).color(tracks.get(i).getColor()));
                                        latLngs.clear();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 1031:
                    if (msg.obj != null) {
                        AAABaseResponseBean responseBean = (AAABaseResponseBean) msg.obj;
                        // Code -88 and a missing reply show the unknown-error prompt, codes 0 and
                        // 1 are handled as data, and any other code shows the request error.
                        if (responseBean.getCode() != -88) {
                            if (responseBean.getCode() == 1 || responseBean.getCode() == 0) {
                                ListResponseBean listResponse = mGson.fromJson(mGson.toJson(responseBean.getData()), ListResponseBean.class);
                                AAARequestBean requestBean = mGson.fromJson(responseBean.getRequestObject(), AAARequestBean.class);
                                String deviceImei = requestBean.getDeviceImei();
                                List<AAATrackModel> trackModels = Objects.requireNonNull(trackMap.get(deviceImei));
                                // A raw List is read, and each element is turned back into JSON
                                // and parsed into AAATrackModel.
                                List models = listResponse == null ? null : listResponse.getList();
                                if (models != null && models.size() != 0) {
                                    for (Object o : models) {
                                        trackModels.add(mGson.fromJson(mGson.toJson(o), AAATrackModel.class));
                                    }
                                    // Pages hold 20 entries. A full page whose last entry has a
                                    // log id asks for the next page from that id; a short or empty
                                    // page draws everything collected. For example, 45 points
                                    // arrive as 20, 20 and 5, and are drawn once after the third
                                    // page.
                                    if (models.size() == 20 && trackModels.get(trackModels.size() - 1).getLogId() != null) {
                                        getHistoryLocation(trackModels.get(trackModels.size() - 1).getLogId(), deviceImei);
                                    } else {
                                        dismisDialog();
                                        initTrack(trackModels, deviceImei);
                                    }
                                } else {
                                    dismisDialog();
                                    initTrack(trackModels, deviceImei);
                                }
                            } else {
                                showMessage(R.string.request_error_tips);
                                dismisDialog();
                            }
                        } else {
                            showMessage(R.string.request_unkonow_prompt);
                            dismisDialog();
                        }
                    } else {
                        showMessage(R.string.request_unkonow_prompt);
                        dismisDialog();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false lets the Handler's own handleMessage run as well; a plain Handler's does
        // nothing.
        return false;
    });

    private void onShownStatusChanged() {
        // Every marker and line is removed, and then the phone marker and all shown devices are
        // rebuilt from stored state. Hidden devices are simply not added back.
        mMap.clear();
        if (mMobileLatLng != null) {
            mMobileMarker = mMap.addMarker(new MarkerOptions().position(convertLatLng(mMobileLatLng)));
        }
        // Index i addresses mItemList and tracks together, which relies on both being in the same
        // order.
        for (int i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i).isSelected()) {
                Marker marker = mMap.addMarker(new MarkerOptions().icon(tracks.get(i).getBitmapDescriptor()).position(tracks.get(i).getLastLatLng()));
                marker.setTag(tracks.get(i).getDeviceModel());
                tracks.get(i).setMarker(marker);
                // Each shown device's whole path for today is replayed from trackMap, including
                // points added by position reports.
                initTrack(Objects.requireNonNull(trackMap.get(mItemList.get(i).getDeviceImei())), mItemList.get(i).getDeviceImei());
                // The focused device's new marker becomes mMarker, so the car button opens a
                // marker that still exists on the map.
                if (mItemList.get(i).getDeviceImei().equals(mDeviceModel.getDeviceImei())) {
                    mMarker = marker;
                }
            }
        }
    }

    private void initLatLngList() {
        shownLatLgnList.clear();
        mLatLngItemList.clear();
        for (AAADeviceModel itemModel : mItemList) {
            // A device without a fix still takes a (0,0) slot so that indexes stay aligned. Only
            // selected devices with a fix count toward the camera bounds.
            if (itemModel.getLastLatitude() != null && itemModel.getLastLongitude() != null) {
                LatLng latLng = convertLatLng(new LatLng(itemModel.getLastLatitude(), itemModel.getLastLongitude()));
                mLatLngItemList.add(latLng);
                if (itemModel.isSelected()) {
                    shownLatLgnList.add(latLng);
                }
            } else {
                mLatLngItemList.add(new LatLng(0, 0));
            }
        }
    }

    private void initTrack(List<AAATrackModel> models, String imei) {
        List<LatLng> latLngs = new ArrayList<>();
        int deviceType = 0;
        String deviceName = null;
        // Name and type come from the matching list entry, so the per-point info windows are
        // described like the live device; the type stays 0 if no entry matches.
        for (AAADeviceModel deviceModel : mItemList) {
            if (deviceModel.getDeviceImei().equals(imei)) {
                deviceName = deviceModel.getDeviceName();
                deviceType = deviceModel.getDeviceType();
                break;
            }
        }
        int color = -1;
        for (int i = 0; i < models.size(); i++) {
            // Each point gets its own AAADeviceModel built from that history entry and tagged on
            // its marker, so tapping a point shows the state recorded at that time.
            AAADeviceModel deviceModel = new AAADeviceModel();
            deviceModel.setLastDeviceVol(models.get(i).getDeviceVol());
            deviceModel.setHeading(models.get(i).getHeading());
            deviceModel.setLastGpsTime(models.get(i).getGpsTime());
            deviceModel.setEngineStatus(models.get(i).getAccStatus());
            deviceModel.setDeviceImei(models.get(i).getDeviceImei());
            deviceModel.setLastLocationType(models.get(i).getLocationType());
            deviceModel.setOnlineStatus(models.get(i).isOnlineStatus());
            deviceModel.setLastMotionStatus(models.get(i).getMotionStatus());
            deviceModel.setWeather(models.get(i).getWeather());
            deviceModel.setDeviceType(deviceType);
            deviceModel.setDeviceName(deviceName);
            LatLng latLng = convertLatLng(new LatLng(models.get(i).getLat(), models.get(i).getLng()));
            latLngs.add(latLng);
            // The first point gets the start icon and middle points get the small icon. The last
            // point gets no marker because the device's own marker stands there.
            if (i == 0) {
                mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(NewMapUtils.getDrivingMarkerIcon(getResources(), 0)))).setTag(deviceModel);
            } else if (i < models.size() - 1) {
                mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(bitmapDes)
                        .anchor(0.5f, 0.5f)).setTag(deviceModel);
            }
            // The colour is read from the tracks entry at the device's index in mItemList. With an
            // empty list it stays -1, and the line then has no points.
            if (i == models.size() - 1) {
                for (int j = 0; j < mItemList.size(); j++) {
                    if (mItemList.get(j).getDeviceImei().equals(imei)) {
                        color = tracks.get(j).getColor();
                        break;
                    }
                }
            }
        }
        List<PatternItem> items = Arrays.asList(
                new Dot(),
                new Dash(20f),
                new Gap(10f)
        );
        // All converted points are joined into one line of width 15.
        mMap.addPolyline(new PolylineOptions().width(15)
                .color(color).addAll(latLngs));
    }

    private void getHistoryLocation(long logId, String originImei) {
        AAAUserModel userModel = getTrackUserModel();
        // The history window runs from local midnight today (the date followed by " 00:00:00") up
        // to the current time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long time = new Date().getTime();
        String endTime = df.format(time);
        String startTime = format.format(time) + " 00:00:00";
        // Without a log id or IMEI, the first page (id 0, 20 entries) is requested for every
        // device. Otherwise the next 20 entries are requested for that one device, starting from
        // the given log id.
        if (logId == 0 || originImei == null) {
            for (AAADeviceModel deviceModel : mItemList) {
                CarGpsRequestUtils.getLastDeviceConfigTrack(userModel, deviceModel.getDeviceImei(), startTime, endTime, 0, 20, mHandler);
            }
        } else {
            CarGpsRequestUtils.getLastDeviceConfigTrack(userModel, originImei, startTime, endTime, logId, 20, mHandler);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(PostMessage postMessage) {
        // On type 101 the drawer is closed as a cancel, and focus moves to the device that
        // getTrackDeviceModel now returns.
        if (101 == postMessage.getType()) {
            isChanged = false;
            mDrawerLayout.closeDrawers();
            AAADeviceModel deviceModel = getTrackDeviceModel();
            for (int i = 0; i < mItemList.size(); i++) {
                if (mItemList.get(i).getDeviceImei().equals(deviceModel.getDeviceImei())) {
                    // The focus fields are taken from that device's track, so the car button
                    // centres on its last drawn point.
                    mDeviceModel = tracks.get(i).getDeviceModel();
                    mMarker = tracks.get(i).getMarker();
                    mLatLng = tracks.get(i).getLastLatLng();
                    // A hidden device is made shown again and its last point is added to the
                    // bounds list before the map is redrawn.
                    if (!mItemList.get(i).isSelected()) {
                        mItemList.get(i).setSelected(true);
                        shownLatLgnList.add(tracks.get(i).getLastLatLng());
                    }
                    onShownStatusChanged();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private interface OnMarkerImageLoadedListener {
        /**
         * Receives the inflated marker view after the head picture has been placed in it or has
         * failed to load; the view is ready to render into a marker bitmap.
         */
        void onMarkerImageLoaded(View markerView);
    }
}
