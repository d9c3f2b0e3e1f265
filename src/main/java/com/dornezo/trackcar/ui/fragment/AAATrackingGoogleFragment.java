/*
 * Shows one tracked device on a Google map next to the phone's own position, and keeps both
 * current. initViews reads the device, prepares fused location updates and asks for the map;
 * onMapReady then draws the device marker and the phone marker, fits the camera and requests
 * today's history. A one-second timer posts message 1 to mHandler, which polls the device's last
 * location on every fifteenth tick; replies (1002) move the device marker and extend the green
 * track, while history pages (1031) accumulate in trackModels until initTrack draws them. Raw GPS
 * coordinates pass through convertLatLng before any drawing, and the car, phone and distance
 * buttons pick one camera mode through their selected state.
 */
package com.dornezo.trackcar.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.CoordinateConverter;
import com.baoyz.actionsheet.ActionSheet;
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
import com.dornezo.trackcar.bean.GpsBean;
import com.dornezo.trackcar.bean.ListResponseBean;
import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.dornezo.trackcar.dbflow.AAAUserModel;
import com.dornezo.trackcar.ui.base.BaseFragment;
import com.dornezo.trackcar.utils.AAAStringUtils;
import com.dornezo.trackcar.utils.BitmapBlobUtils;
import com.dornezo.trackcar.utils.CarGpsRequestUtils;
import com.dornezo.trackcar.utils.MapUtils;
import com.dornezo.trackcar.utils.NewMapUtils;
import com.dornezo.trackcar.utils.PermissionUtils;
import com.dornezo.trackcar.utils.PositionUtils;
import com.dornezo.trackcar.utils.TransformImageAppearance;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import butterknife.BindView;

/**
 * Handles its own button clicks, the map-ready callback and the choice made in the navigation
 * action sheet.
 */
@Page(name = "trackingGoogleFragment", anim = CoreAnim.none)
public class AAATrackingGoogleFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback, ActionSheet.ActionSheetListener {

    /**
     * Hidden in initViews; nothing in this class shows it again.
     */
    @BindView(R.id.ivRefresh)
    ImageView ivRefresh;

    /**
     * Shows the seconds left until the next last-location poll, refreshed on each timer tick
     * through message 1.
     */
    @BindView(R.id.tracking_google_count_down_text)
    TextView mCountDownText;
    /**
     * The car, distance and phone buttons act as one exclusive mode selector through isSelected:
     * onClick selects exactly one of them. The location callback reads the distance button,
     * refreshMobileOverlay reads the phone button and message 1002 reads the car button to decide
     * whether the camera follows.
     */
    @BindView(R.id.tracking_google_car_btn)
    ImageButton mCarBtn;
    @BindView(R.id.tracking_google_distance_btn)
    ImageButton mDistanceBtn;
    @BindView(R.id.tracking_google_mobile_btn)
    ImageButton mMobileBtn;
    /**
     * Shows the IMEI and nickname after map setup, then the selected device's name or IMEI with
     * its position description; hidden in phone and distance modes.
     */
    @BindView(R.id.tracking_google_message_content)
    TextView mMessageContent;
    /**
     * Shows the device-to-phone distance in distance mode, or a placeholder text while the phone
     * position is unknown.
     */
    @BindView(R.id.tracking_google_distence_text)
    TextView mDistenceText;

    /**
     * Taken from getContext in initViews; initLocation wraps it in requireNonNull, so that call
     * throws if the fragment has no context.
     */
    private Context mContext;
    /**
     * Null until onMapReady and reset to null in onDestroy; most drawing methods return early
     * while it is null.
     */
    private GoogleMap mMap;
    private UiSettings mUiSettings;

    private AAADeviceModel mDeviceModel;
    /**
     * Zoom level applied by the car and phone buttons after centering.
     */
    private final float zoomLevel = 17f;
    /**
     * Latest raw phone fix from the fused provider, stored unconverted; every reader passes it
     * through convertLatLng first. Stays null until the first location result.
     */
    private LatLng mMobileLatLng;
    /**
     * Device position already passed through convertLatLng. It stays null until the marker image
     * callback or a 1002 reply sets it, and while it is null the car button and the navigation
     * sheet only show a tip.
     */
    private LatLng mLatLng;

    /**
     * Set in onMapReady; the car, phone and distance buttons do nothing before it is true.
     */
    private boolean mapIsReady = false;

    /**
     * Parallel lists: entry i of mLatLngItemList is the position of entry i of mItemList, and
     * refreshOverlay reads both with the same index. initItems fills each with exactly one entry
     * for mDeviceModel.
     */
    private List<AAADeviceModel> mItemList = new ArrayList<>();
    private List<LatLng> mLatLngItemList = new ArrayList<>();
    private Timer mTimer;
    /**
     * Counts timer ticks. onPause does not reset it, so the fifteen-tick poll cycle resumes where
     * it stopped.
     */
    private long countDown = 0;
    /**
     * State of the live device marker: the marker, its icon, the last drawn point and the points
     * so far. refreshOverlay replaces it for each item, so with one item it belongs to
     * mDeviceModel; message 1002 extends it.
     */
    private GoogleMapMovementTrack movementTrack = new GoogleMapMovementTrack();
    /**
     * History records gathered across pages by message 1031, in arrival order; initTrack draws
     * them and the info window uses their count.
     */
    private final List<AAATrackModel> trackModels = new ArrayList<>();
    /**
     * Phone marker, removed and re-added on each refresh so that only one exists.
     */
    private Marker mMobileMarker;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;

    /**
     * Small dot icon for intermediate track points, built in onMapReady.
     */
    private BitmapDescriptor bitmapDes = null;
    /**
     * Requested with code 10003 in startLocation; onRequestPermissionsResult matches the same
     * code.
     */
    protected String[] needPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected int getLayoutId() {
        return R.layout.aaa_fragment_tracking_google;
    }


    /**
     * Order matters: initDatas must set mDeviceModel before initItems lists it, and initLocation
     * must build the client and the request before startLocation uses them. The map arrives later
     * through onMapReady, which reads the lists that initItems fills.
     */
    @Override
    protected void initViews() {
        mContext = getContext();
        ivRefresh.setVisibility(View.GONE);
        initDatas();
        initLocation();
        initMap();
        startLocation();
        initItems();
    }


    @Override
    protected TitleBar initTitle() {
        TitleBar titleBar = super.initTitle();
        titleBar.setTitle(R.string.home_tracking);
        return titleBar;
    }


    /**
     * Loads the tracked device; the rest of the screen needs it set first.
     */
    protected void initDatas() {
        mDeviceModel = getTrackDeviceModel();
    }

    /**
     * Rebuilds both parallel lists from scratch. A device with no stored coordinates gets a 0,0
     * entry that is added without conversion, so the marker and the camera bounds then include
     * that point.
     */
    protected void initItems() {
        mItemList.clear();
        mItemList.add(mDeviceModel);

        mLatLngItemList.clear();
        for (AAADeviceModel deviceModel : mItemList) {
            if (deviceModel.getLastLatitude() != null && deviceModel.getLastLongitude() != null) {
                LatLng latLng = new LatLng(deviceModel.getLastLatitude(),
                        deviceModel.getLastLongitude());
                mLatLngItemList.add(convertLatLng(latLng));
            } else {
                mLatLngItemList.add(new LatLng(0.00, 0.00));
            }
        }
    }

    /**
     * Joins the two format resources with a comma into one format string and fills it with the
     * IMEI and nickname; an empty nickname shows as the literal text null.
     */
    private void initMessageContent() {
        String message = String.format(getString(R.string.device_imei) + ","
                        + getString(R.string.device_nickname)
                , mDeviceModel.getDeviceImei(), TextUtils.isEmpty(mDeviceModel.getDeviceName()) ? "null" : mDeviceModel.getDeviceName());
        mMessageContent.setText(message);
    }

    /**
     * getMapAsync calls onMapReady on this fragment once the map exists; map calls elsewhere wait
     * for that.
     */
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.tracking_google_map);
        mapFragment.getMapAsync(this);

    }

    /**
     * Scales the sub_marker image to size 24 through TransformImageAppearance; the result serves
     * every intermediate track point, from history and from live updates alike.
     */
    private BitmapDescriptor initBitmapDes() {
        Bitmap smallMarker = BitmapFactory.decodeResource(getResources(),
                R.mipmap.sub_marker);
        return BitmapDescriptorFactory.fromBitmap(
                TransformImageAppearance.resizeBitmap(smallMarker, 24));
    }

    /**
     * Interval, maximum wait and fastest interval are all 1000 * 60 * 5 = 300000 ms, so the phone
     * position updates at most about every five minutes, at high accuracy. The settings check uses
     * the same request, and the fused client is kept for startLocation and stopLocation.
     */
    @SuppressLint("RestrictedApi")
    private void initLocation() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000 * 60 * 5);
        mLocationRequest.setMaxWaitTime(1000 * 60 * 5);
        mLocationRequest.setFastestInterval(1000 * 60 * 5);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        LocationServices.getSettingsClient(Objects.requireNonNull(mContext))
                .checkLocationSettings(builder.build());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(Objects.requireNonNull(mContext));
    }

    /**
     * Takes the first location of each batch. In distance mode the camera refits to include the
     * new point before the phone marker is redrawn; locations that arrive before onMapReady are
     * only stored.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);
            if (locationResult != null && locationResult.getLocations().size() > 0) {
                mMobileLatLng = new LatLng(locationResult.getLocations().get(0).getLatitude(),
                        locationResult.getLocations().get(0).getLongitude());
                if (mMap != null && mDistanceBtn.isSelected()) {
                    showLatLngBounds();
                }
                refreshMobileOverlay(mMobileLatLng);
            }

        }
    };

    /*** 刷新移动图标 */
    private void refreshMobileOverlay(LatLng desLatLng) {
        if (desLatLng == null || mMap == null) {
            return;
        }

        final LatLng latLng = convertLatLng(mMobileLatLng);
        if (mMobileMarker != null) {
            mMobileMarker.remove();
        }
        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .draggable(false).title("").snippet("");
        mMobileMarker = mMap.addMarker(markerOptions);
        if (mMobileBtn.isSelected()) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMobileMarker.showInfoWindow();
        }
    }

    /*** 刷新在线设备图标 */
    private void refreshOverlay() {
        if (mMap == null) {
            return;
        }
        for (int i = 0; i < mLatLngItemList.size(); i++) {
            final LatLng latLng = mLatLngItemList.get(i);
            MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                    .draggable(false).title("").snippet("");
            markerOptions.flat(false);
            final Marker marker = mMap.addMarker(markerOptions);
            // The tag lets searchLocation and the info window read the device model back from the
            // marker.
            marker.setTag(mItemList.get(i));
            View markerView = getLayoutInflater().inflate(R.layout.marker_avator_view, null);
            // 设置头像
            final ImageView ivPortrait = markerView.findViewById(R.id.ivPortrait);
            ivPortrait.setImageResource(R.mipmap.ic_default_pigeon_marker);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BitmapBlobUtils.convertViewToBitmap(markerView));
            marker.setIcon(descriptor);
            movementTrack = new GoogleMapMovementTrack()
                    .deviceModel(mDeviceModel)
                    .marker(marker)
                    .initLatLngs(latLng)
                    .bitmapDescriptor(descriptor)
                    .lastLatLgn(latLng);
            // Copied into a final local so the image callback can index the lists later.
            final int index = i;
            customMarker(mItemList.get(i).getHeadPic(), new OnMarkerImageLoadedListener() {
                @Override
                public void onMarkerImageLoaded(View loadedView) {
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapBlobUtils.convertViewToBitmap(loadedView));
                    marker.setIcon(bitmapDescriptor);
                    AAADeviceModel deviceModel = getTrackDeviceModel();
                    if (deviceModel != null && TextUtils.equals(mItemList.get(index).getDeviceImei(), deviceModel.getDeviceImei())) {
                        mLatLng = mLatLngItemList.get(index);
                    }
                    marker.setTag(mItemList.get(index));
                    movementTrack.setBitmapDescriptor(bitmapDescriptor);
                }
            });
        }
    }

    /**
     * Inflates a fresh view on each call so parallel loads never share an ImageView. preload
     * starts the load without a view target, and the listener hands back the view in both
     * outcomes.
     */
    private void customMarker(String headPic, OnMarkerImageLoadedListener listener) {
        View markerView = getLayoutInflater().inflate(R.layout.marker_avator_view, null);
        // 设置头像
        final ImageView ivPortrait = markerView.findViewById(R.id.ivPortrait);
        ivPortrait.setImageResource(R.mipmap.ic_default_pigeon_marker);
        Glide.with(this)
                .asBitmap()
                .load(headPic)
                .listener(new RequestListener<Bitmap>() {
                    // Failure still delivers the marker view, with the default image already set,
                    // so the marker icon is rebuilt either way. Returning false leaves Glide's
                    // normal handling in place.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        listener.onMarkerImageLoaded(markerView);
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
     * Measuring with UNSPECIFIED lets the view take its natural size, and layout sizes it to that
     * before the drawing cache is captured as the bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Fits the camera to every device point, plus the converted phone position when one is known.
     */
    private void showLatLngBounds() {
        if (mMap == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : mLatLngItemList) {
            builder.include(latLng);
        }
        if (mMobileLatLng != null) {
            builder.include(convertLatLng(mMobileLatLng));
        }
        // newLatLngBounds with padding needs the map to have been laid out, so the first fit waits
        // for onMapLoaded in onMapReady. The builder always has at least one point, because
        // initItems adds one entry per device.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build()
                , getResources().getDimensionPixelOffset(R.dimen.margin_24)));
    }

    /**
     * 查找定位
     */
    private void searchLocation(Marker marker) {
        // Shows the nickname, or the IMEI when the nickname is empty, followed by a colon and the
        // position description when one exists, as in name:description. The catch covers a marker
        // whose tag is not a device model.
        try{
            AAADeviceModel deviceModel = (AAADeviceModel) marker.getTag();
            if (deviceModel != null) {
                mMessageContent.setVisibility(View.VISIBLE);
                String showContent = TextUtils.isEmpty(deviceModel.getDeviceName())
                        ? deviceModel.getDeviceImei()
                        : deviceModel.getDeviceName();
                mMessageContent.setText(showContent);
                if (!TextUtils.isEmpty(deviceModel.getLastPositionDesc())) {
                    mMessageContent.setText(String.format("%s:%s", showContent, deviceModel.getLastPositionDesc()));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Asks for the device's track from midnight today up to now, twenty records per page; the
     * reply comes back to mHandler, whose 1031 branch gathers the pages. A call at 14:05:30 covers
     * 00:00:00 to 14:05:30 of that day.
     */
    private void getHistoryLocation(long logId) {
        AAAUserModel user = getTrackUserModel();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long now = new Date().getTime();
        String end = dateTimeFormat.format(now);
        String start = dateFormat.format(now) + " 00:00:00";
        // logId 0 requests the first page. Later calls pass the logId of the last record received.
        CarGpsRequestUtils.getLastDeviceConfigTrack(user, mDeviceModel.getDeviceImei(), start, end, logId, 20, mHandler);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Without Play Services nothing is requested and the phone marker never appears. A grant
        // reported to onRequestPermissionsResult with code 10003 calls this method again.
        if (GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
            // 无 Google 服务，无法使用 google 定位
            return;
        }
        PermissionUtils.checkAndRequestMorePermissions(mContext, needPermissions, 10003, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
            }
        });

    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Removes the updates registered through mLocationCallback; onDestroy calls this.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }

    }

    /**
     * Turns each history record into a device model for its marker tag, copying type and nickname
     * from mDeviceModel and numbering tId from 1. The first point gets the NewMapUtils driving
     * icon, middle points the small dot and the last point no marker; one solid green line of
     * width 15 joins all of them. With three records, index 0 gets the driving icon, index 1 a dot
     * and index 2 only the line.
     */
    private void initTrack() {
        List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < trackModels.size(); i++) {
            AAADeviceModel deviceModel = new AAADeviceModel();
            deviceModel.setDeviceImei(trackModels.get(i).getDeviceImei());
            deviceModel.setDeviceType(mDeviceModel.getDeviceType());
            deviceModel.setDeviceName(mDeviceModel.getDeviceName());
            deviceModel.setLastDeviceVol(trackModels.get(i).getDeviceVol());
            deviceModel.setHeading(trackModels.get(i).getHeading());
            deviceModel.setLastGpsTime(trackModels.get(i).getGpsTime());
            deviceModel.setOnlineStatus(trackModels.get(i).isOnlineStatus());
            deviceModel.setLastLocationType(trackModels.get(i).getLocationType());
            deviceModel.setWeather(trackModels.get(i).getWeather());
            deviceModel.setLastLocationTime(trackModels.get(i).getLogTime());
            deviceModel.setEngineStatus(trackModels.get(i).getAccStatus());
            deviceModel.setLastMotionStatus(trackModels.get(i).getMotionStatus());
            deviceModel.setTId(i + 1);
            LatLng latLng = convertLatLng(new LatLng(trackModels.get(i).getLat(), trackModels.get(i).getLng()));
            latLngs.add(latLng);
            if (i == 0) {
                mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(NewMapUtils.getDrivingMarkerIcon(getResources(), 0)))).setTag(deviceModel);
            } else if (i < trackModels.size() - 1) {
                mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(bitmapDes)
                        .anchor(0.5f, 0.5f)).setTag(deviceModel);
            }
        }
        List<PatternItem> pattern = Arrays.asList(
                new Dot(), new Dash(20), new Gap(10));
        mMap.addPolyline(new PolylineOptions()
                .width(15.0f)
                .color(Color.argb(255, 0, 150, 0))
                .addAll(latLngs));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mapIsReady and the message text are set first; refreshOverlay and refreshMobileOverlay
        // then draw with mMap, so it must be assigned before them.
        mapIsReady = true;
        initMessageContent();
        mMap = googleMap;
        mMap.setIndoorEnabled(false);
        // bitmapDes must exist before initTrack and message 1002 use it. Both can only run after
        // getHistoryLocation in onMapReady or after mMap is set.
        bitmapDes = initBitmapDes();
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setIndoorLevelPickerEnabled(false);
        mUiSettings.setMapToolbarEnabled(false);
        //设置infowindow点击处理
        mMap.setInfoWindowAdapter(mInfoWindowAdapter);
        mMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
        mMap.setOnMarkerClickListener(mMarkerClickListener);
        refreshOverlay();
        refreshMobileOverlay(mMobileLatLng);
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                showLatLngBounds();
            }
        });
        getHistoryLocation(0L);//获取历史轨迹
    }

    @Override
    public void onClick(View v) {
        // The car, phone and distance cases each select their own button, clear the other two and
        // re-enable scroll gestures.
        switch (v.getId()) {
            case R.id.tracking_google_car_btn:
                // Without a device position the car mode cannot center, so only a tip is shown.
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
                    // Centering first and zooming second keeps the device in the middle at zoom
                    // 17.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    // movementTrack's marker is the live device marker that refreshOverlay
                    // created.
                    movementTrack.getMarker().showInfoWindow();
                    searchLocation(movementTrack.getMarker());
                }
                break;
            case R.id.tracking_google_mobile_btn:
                //我的地址
                if (mapIsReady) {
                    mMessageContent.setVisibility(View.GONE);
                    mCarBtn.setSelected(false);
                    mMobileBtn.setSelected(true);
                    mDistanceBtn.setSelected(false);
                    if (mUiSettings != null) {
                        mUiSettings.setScrollGesturesEnabled(true);
                    }
                    // Recenters on the phone only when its position is known, then asks for
                    // location updates again.
                    if (mMobileLatLng != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(convertLatLng(mMobileLatLng)));
                        mMobileMarker.showInfoWindow();
                    }
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    startLocation();
                }
                break;
            case R.id.tracking_google_distance_btn:
                if (mapIsReady) {
                    mMessageContent.setVisibility(View.GONE);
                    mCarBtn.setSelected(false);
                    mMobileBtn.setSelected(false);
                    mDistanceBtn.setSelected(true);
                    // The placeholder stays unless the phone position is known; the distance from
                    // the device to the converted phone position is cut to a whole number before
                    // formatting.
                    mDistenceText.setText(R.string.seal_add_text);

                    if (mMobileLatLng != null) {
                        long distance = (long) MapUtils.getDistance(mLatLng, convertLatLng(mMobileLatLng));
                        mDistenceText.setText(getString(R.string.tracking_distance, AAAStringUtils.getMapDistance(distance)));
                    }
                    if (mUiSettings != null) {
                        mUiSettings.setScrollGesturesEnabled(true);
                    }
                    showLatLngBounds();
                }
                break;
            case R.id.tracking_google_map_type_btn:
                // The button's own selected state records the map type: selected means hybrid,
                // unselected means normal.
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
            case R.id.tracking_google_zoom_out_btn:
                if (mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.zoomOut());
                }
                break;
            case R.id.tracking_google_zoom_in_btn:
                if (mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.zoomIn());
                }
                break;
            case R.id.tracking_google_locus_btn:
                ActionSheet.createBuilder(mContext, getChildFragmentManager())
                        .setCancelButtonTitle(getString(R.string.cancel))
                        .setOtherButtonTitles(getString(R.string.gaode_map), getString(R.string.baidu_map), getString(R.string.tencent_map), getString(R.string.google_map))
                        .setCancelableOnTouchOutside(true)
                        .setListener(this)
                        .show();
                break;
            default:
                break;
        }

    }

    /**
     * 地图marker点击监听
     */
    private GoogleMap.OnMarkerClickListener mMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.equals(mMobileMarker)) {
                mMessageContent.setVisibility(View.GONE);
            } else {
                searchLocation(marker);
            }
            return false;
        }
    };

    /**
     * infowindow点击监听
     */
    private GoogleMap.OnInfoWindowClickListener mInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        // Tapping the window only closes it.
        @Override
        public void onInfoWindowClick(Marker marker) {
            //隐藏InfoWindow
            marker.hideInfoWindow();
        }
    };


    /**
     * 自定义infowindow窗口
     */
    private GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            View infoWindow = LayoutInflater.from(mContext).inflate(
                    R.layout.amap_info_window_layout, null);
            TextView amapInfoWindowAddress = infoWindow
                    .findViewById(R.id.amap_info_window_address);
            if (marker.equals(mMobileMarker)) {
                amapInfoWindowAddress.setText(R.string.tracking_my_address);
            } else {
                Object tag = marker.getTag();
                if (tag == null) {
                    amapInfoWindowAddress.setText("");
                } else {
                    AAADeviceModel deviceModel = (AAADeviceModel) marker.getTag();
                    int deviceType = deviceModel.getDeviceType();
                    String movement = "";
                    // Type 2 shows only online or offline. Other types show the device_sport text
                    // when online with motion status 1, device_motionless when online otherwise,
                    // and offline when not online.
                    if (deviceType == 2) {
                        movement = deviceModel.isOnlineStatus() ? getString(R.string.online) : getString(R.string.offline);
                    } else {
                        movement = deviceModel.isOnlineStatus() && deviceModel.getLastMotionStatus() != null && deviceModel.getLastMotionStatus() == 1
                                ? getString(R.string.device_sport)
                                : deviceModel.isOnlineStatus()
                                ? getString(R.string.device_motionless)
                                : getString(R.string.offline);
                    }
                    // 电量
                    float devicePower = 0.00f;
                    // Engine reads on only while online with engine status 1; an offline device
                    // always shows off.
                    String engine = deviceModel.isOnlineStatus() && deviceModel.getEngineStatus() != null &&
                            deviceModel.getEngineStatus() == 1
                            ? getString(R.string.on) : getString(R.string.off);
                    // The battery value is parsed from text and clamped to 0..100; an empty value,
                    // the text null or a parse failure leaves 0.0. For example 105.5 shows as
                    // 100.0 and -3 as 0.0.
                    if (!TextUtils.isEmpty(deviceModel.getLastDeviceVol()) &&
                            !deviceModel.getLastDeviceVol().equals("null")) {
                        try {
                            devicePower = Float.parseFloat(deviceModel.getLastDeviceVol());

                            // 设置下限
                            if (devicePower < 0f)
                                devicePower = 0f;
                            // 设置上限
                            if (devicePower > 100f)
                                devicePower = 100f;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String content;
                    // Types other than 2 get motion, engine, battery, GPS time, speed, heading
                    // text, nickname, IMEI and weather; type 2 uses its own format.
                    if (deviceModel.getDeviceType() != 2){
                        content = getString(R.string.tracking_device_info_track_new, movement, engine,
                                String.valueOf(devicePower),
                                deviceModel.getLastGpsTime() != null ? deviceModel.getLastGpsTime() : "",
                                AAAStringUtils.getSpeed(deviceModel.getLastSpeed()),
                                AAAStringUtils.directionDescription(mContext,deviceModel.getHeading()),
                                deviceModel.getDeviceName(), deviceModel.getDeviceImei(),deviceModel.getWeather());
                    }else {
                        // For type 2 the last argument is tId, but a tId of 0 shows the number of
                        // loaded history records instead; markers from initTrack carry 1 to n.
                        // With 57 records loaded, a model with tId 0 shows 57.
                        content = getString(R.string.tracking_device_info_of_pigeon, deviceModel.getDeviceImei(),movement,
                                String.valueOf(devicePower),
                                deviceModel.getLastGpsTime() == null ? "" : deviceModel.getLastGpsTime(),
                                deviceModel.getLastLocationTime() == null? "" : deviceModel.getLastLocationTime(),
                                deviceModel.getDeviceName(),
                                deviceModel.getWeather() != null ? deviceModel.getWeather() : "",
                                String.valueOf(deviceModel.getLastLocationType()),
                                deviceModel.getTId() == 0 ? trackModels.size() : deviceModel.getTId());
                    }

                    amapInfoWindowAddress.setText(content);
                }
            }
            return infoWindow;
        }

        // Not consulted while getInfoWindow returns a view.
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10003 matches the request made in startLocation; a grant starts updates, a refusal
        // shows a tip.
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
        // Any previous timer is cancelled first so that two never tick together. The task runs on
        // the Timer's background thread with no delay and then every 1000 ms, so it only posts
        // message 1 and leaves the views to mHandler.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 每秒刷新倒计时
                mHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and dropping the timer stops polling while hidden; onResume starts a new one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    @Override
    public void onDestroy() {
        // Location updates stop and the map reference is dropped before the base class tears down.
        stopLocation();
        mMap = null;
        super.onDestroy();
    }

    /**
     * Nothing to do on dismissal; choices arrive in onOtherButtonClick.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Each choice opens MapUtils.naviMap with the device position and the chosen index.
        if (mLatLng == null) {
            showMessage(R.string.no_device_gps_tips);
            return;
        }
        // index follows the order of the titles in onClick: 0 AMap, 1 Baidu, 2 Tencent, 3 Google.
        // mLatLng is already converted to GCJ-02, which all but Baidu take; Baidu takes BD-09.
        switch (index) {
            case 0:
                MapUtils.naviMap(mActivity, mLatLng.latitude, mLatLng.longitude, index);
                break;
            case 1:
                // Only this case converts; GpsBean returns the converted pair through getWgLat and
                // getWgLon.
                GpsBean gpsBean = PositionUtils.gcj02_To_Bd09(mLatLng.latitude, mLatLng.longitude);
                MapUtils.naviMap(mActivity, gpsBean.getWgLat(), gpsBean.getWgLon(), index);
                break;
            case 2:
            case 3:
                MapUtils.naviMap(mActivity, mLatLng.latitude, mLatLng.longitude, index);
                break;
        }
    }

    /**
     * Looks in the headPic folder of the app's external files for a file named path; listFiles
     * returns null when the folder cannot be listed, which the check skips.
     */
    private void getLocalImageFile(String path) {
        File folder = mActivity.getExternalFilesDir("headPic").getAbsoluteFile();
        File[] files = folder.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                if (file.getName().equals(path)) {
                    break;
                }
            }
        }
    }

    /**
     * A new AMap converter is made on each call and treats the input as GPS coordinates; the
     * result is copied into a Google Maps LatLng, since the two libraries have separate LatLng
     * types.
     */
    private LatLng convertLatLng(LatLng latLng) {
        CoordinateConverter coordinateConverter = new CoordinateConverter(mContext);
        coordinateConverter.from(CoordinateConverter.CoordType.GPS);
        coordinateConverter.coord(new com.amap.api.maps.model.LatLng(latLng.latitude, latLng.longitude));
        com.amap.api.maps.model.LatLng converted = coordinateConverter.convert();
        return new LatLng(converted.latitude, converted.longitude);
    }

    /**
     * Receives the marker view once its head picture has loaded or failed.
     */
    private interface OnMarkerImageLoadedListener {
        void onMarkerImageLoaded(View markerView);
    }

    /**
     * Handles three messages: 1 for timer ticks, 1002 for last-location replies and 1031 for
     * history pages. Any exception inside is printed and dropped, so a bad reply leaves the map as
     * it was.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // The poll fires when the count before incrementing is a multiple of 15,
                        // that is on ticks 0, 15, 30 and so on. The label then counts 14 down to
                        // 1, shows 15, and the next tick polls again.
                        if (countDown++ % 15 == 0 && mDeviceModel != null) {
                            CarGpsRequestUtils.getLastLocation(getTrackUserModel(), mDeviceModel.getDeviceImei(), mHandler);
                        }
                        mCountDownText.setText(getString(R.string.tracking_count_down, 15 - countDown % 15));
                        break;
                    case 1002:
                        if (msg.obj != null) {
                            AAABaseResponseBean baseResponseBean = (AAABaseResponseBean) msg.obj;
                            if (baseResponseBean.getCode() == 0) {
                                // Round-tripping through Gson turns the generic data object into a
                                // device model.
                                AAADeviceModel deviceModel = mGson.fromJson(mGson.toJson(baseResponseBean.getData()), AAADeviceModel.class);
                                LatLng deviceLatLng = convertLatLng(new LatLng(deviceModel.getLastLatitude(), deviceModel.getLastLongitude()));
                                List<LatLng> latLngs = new ArrayList<LatLng>();
                                // Updates need the live marker from refreshOverlay; a reply that
                                // arrives before it exists is dropped.
                                if(movementTrack != null && movementTrack.getMarker() != null){
                                    movementTrack.getMarker().setPosition(deviceLatLng);
                                    movementTrack.getMarker().setTag(deviceModel);
                                    movementTrack.updateDeviceModel(deviceModel);
                                    movementTrack.getMarker().showInfoWindow();
                                    mLatLng = deviceLatLng;
                                    // A new track segment is added when latitude or longitude
                                    // differs from the last drawn point.
                                    if (movementTrack.getLastLatLng().latitude != deviceLatLng.latitude
                                            || movementTrack.getLastLatLng().longitude != deviceLatLng.longitude) {
                                        // The first move with no history drawn marks the old point
                                        // with the driving icon; later moves, or moves after
                                        // history, leave a dot there. With last point A and new
                                        // point B, a marker goes at A and a segment from A to B is
                                        // drawn.
                                        if (movementTrack.getLatLngs().size() == 1 && trackModels.size() == 0) {
                                            mMap.addMarker(new MarkerOptions()
                                                    .icon(BitmapDescriptorFactory.fromBitmap(NewMapUtils.getDrivingMarkerIcon(getResources(), 0)))
                                                    .position(movementTrack.getLastLatLng())).setTag(movementTrack.getPreviousDeviceModel());
                                        } else {
                                            mMap.addMarker(new MarkerOptions()
                                                    .icon(bitmapDes)
                                                    .anchor(0.5f, 0.5f)
                                                    .position(movementTrack.getLastLatLng())).setTag(movementTrack.getPreviousDeviceModel());
                                        }
                                        latLngs.add(movementTrack.getLastLatLng());
                                        latLngs.add(deviceLatLng);
                                        // Both the point list and the last point advance, so the
                                        // next reply draws on from B.
                                        movementTrack.updateLatLngs(deviceLatLng);
                                        movementTrack.setLastLatLng(deviceLatLng);
                                        mMap.addPolyline(new PolylineOptions()
                                                .addAll(latLngs)
                                                .width(15.0f)
                                                .color(Color.argb(255, 0, 150, 0)));
                                    }
                                    // Car mode keeps the camera on the device and refreshes the
                                    // message line.
                                    if (mCarBtn.isSelected()) {
                                        mMap.moveCamera(CameraUpdateFactory.newLatLng(deviceLatLng));
                                        searchLocation(movementTrack.getMarker());
                                    }
                                    latLngs.clear();
                                }
                            }
                        }
                        break;
                    case 1031:
                        // A null reply and code -88 are both treated as a failed request.
                        if (msg.obj == null) {
                            // 网络请求异常
                            showMessage(R.string.request_unkonow_prompt);
                            dismisDialog();
                        } else {
                            AAABaseResponseBean baseResponseBean = (AAABaseResponseBean) msg.obj;
                            if (baseResponseBean.getCode() == -88) {
                                showMessage(R.string.request_unkonow_prompt);
                                dismisDialog();
                            } else if (baseResponseBean.getCode() == 0
                                    || baseResponseBean.getCode() == 1) {
                                // Codes 0 and 1 both carry a page of records.
                                ListResponseBean listResponseBean = mGson.fromJson(mGson.toJson(baseResponseBean.getData()), ListResponseBean.class);
                                mGson.fromJson(baseResponseBean.getRequestObject(), AAARequestBean.class).getDeviceImei();

                                List<?> list = listResponseBean == null ? null : listResponseBean.getList();
                                // An empty page ends paging: history gathered so far is drawn, and
                                // with none nothing is drawn.
                                if (list == null || list.size() == 0) {
                                    dismisDialog();
                                    if (trackModels.size() != 0) {
                                        initTrack();
                                    }
                                } else {
                                    for (Object obj : list) {
                                        // Each raw list item is converted through Gson into a
                                        // track record and appended.
                                        AAATrackModel trackModel = mGson.fromJson(mGson.toJson(obj), AAATrackModel.class);
                                        trackModels.add(trackModel);
                                    }
                                    // A full page of 20 (the page size passed in
                                    // getHistoryLocation) with a logId means more history may
                                    // follow. The last logId is the cursor for the next page, and
                                    // drawing waits until a short or empty page arrives.
                                    if (list.size() == 20
                                            && trackModels.get(trackModels.size() - 1).getLogId() != null) {
                                        getHistoryLocation(trackModels.get(trackModels.size() - 1).getLogId());
                                    } else {
                                        dismisDialog();
                                        initTrack();
                                    }
                                }
                            } else {
                                showMessage(R.string.request_error_tips);
                                dismisDialog();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

}
