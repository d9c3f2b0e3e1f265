/*
 * Shows one tracked device and the phone on an AMap map, polls the device's last position and
 * draws the current day's movement history as a textured polyline with a marker per point.
 * initViews runs a fixed setup order: device model and icon, location client, map, markers and
 * listeners, then the first history page. The Handler mHandler is the hub: it receives timer ticks
 * (what 1), last-location replies (1002) and history pages (1031). A Timer started in onResume
 * posts a tick each second, and every fifteenth tick asks for the last location; a changed
 * position then triggers a history fetch that continues from the last stored logId. The device
 * marker and its AMapMovementTrack wrapper, mLatLng and trackModels are state shared by the button
 * handlers, the info window adapter and the reverse-geocode results.
 */
package com.dornezo.trackcar.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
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
import com.amap.api.maps.AMapUtils;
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
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.socks.library.KLog;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.enums.CoreAnim;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.dornezo.trackcar.R;
import com.dornezo.trackcar.bean.AAABaseResponseBean;
import com.dornezo.trackcar.bean.AAARequestBean;
import com.dornezo.trackcar.bean.AAATrackModel;
import com.dornezo.trackcar.bean.AMapMovementTrack;
import com.dornezo.trackcar.bean.GpsBean;
import com.dornezo.trackcar.bean.ListResponseBean;
import com.dornezo.trackcar.dbflow.AAADeviceModel;
import com.dornezo.trackcar.ui.base.BaseFragment;
import com.dornezo.trackcar.utils.AAAStringUtils;
import com.dornezo.trackcar.utils.BitmapBlobUtils;
import com.dornezo.trackcar.utils.CarGpsRequestUtils;
import com.dornezo.trackcar.utils.NewMapUtils;
import com.dornezo.trackcar.utils.PermissionUtils;
import com.dornezo.trackcar.utils.PositionUtils;
import com.dornezo.trackcar.utils.TransformImageAppearance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import butterknife.BindView;
import butterknife.OnClick;

@Page(name = "trackFragment", anim = CoreAnim.none)
public class AAATrackingFragment extends BaseFragment implements GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, ActionSheet.ActionSheetListener {
    /**
     * Set in onCreate and used for inflating views, creating the location client and coordinate
     * converter, and starting geocode searches.
     */
    private Context mContext;

    @BindView(R.id.tracking_count_down_text)
    TextView mCountDownText;

    /**
     * Number of timer ticks handled so far; case 1 of mHandler uses it modulo 15 both to decide
     * when to poll and to show the seconds left.
     */
    private long countDown = 0;

    private AMap mAMap;
    private UiSettings mUiSettings;

    /**
     * Device position in map coordinates. It starts from the stored last latitude and longitude,
     * or 0,0 when either is missing, and is replaced by each polled position for the current
     * device.
     */
    private LatLng mLatLng;
    /**
     * Phone position from the location client; null until the first successful fix, so callers
     * check it before use.
     */
    private LatLng mMobileLatLng;
    /**
     * Kept so that initViews can hand it to MapView.onCreate.
     */
    private Bundle mSavedInstanceState;

    @BindView(R.id.tracking_car_btn)
    ImageButton mCarBtn;

    @BindView(R.id.tracking_distance_btn)
    ImageButton mDistanceBtn;

    @BindView(R.id.tracking_mobile_btn)
    ImageButton mMobileBtn;

    @BindView(R.id.tracking_map_type_btn)
    ImageButton mMapTypeBtn;

    @BindView(R.id.tracking_zoom_in_btn)
    ImageButton mZoomInBtn;

    @BindView(R.id.tracking_zoom_out_btn)
    ImageButton mZoomOutBtn;

    @BindView(R.id.map)
    MapView mMapView;
    @BindView(R.id.tracking_message_box)
    TextView mMessageContent;

    @BindView(R.id.tracking_distance_display)
    TextView tvDistantDisplay;

    @BindView(R.id.ivRefresh)
    ImageView ivRefresh;

    /**
     * Single phone marker, replaced on each fix; the info window adapter and the marker click
     * listener compare markers against it to tell phone from device.
     */
    private Marker mMobileMarker;

    private AAADeviceModel mDeviceModel;

    /**
     * Posts a tick to mHandler every second while the fragment is resumed; onPause cancels it and
     * sets it to null.
     */
    private Timer mTimer;

    /**
     * Zoom applied by the car and phone buttons.
     */
    private final float zoomLevel = 17;

    /**
     * All history points received so far, in arrival order. The last one's logId is the cursor for
     * the next history request, and its position is where the next polyline segment starts.
     */
    private final List<AAATrackModel> trackModels = new ArrayList<>();

    /**
     * Small icon shared by every track point except the very first.
     */
    private BitmapDescriptor bitmapDes = null;

    /**
     * Wraps the device marker with its current position, model, icon and polyline texture; built
     * in refreshOverlay and read by history drawing, poll replies and geocode results.
     */
    private AMapMovementTrack aMapMovementTrack;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        mContext = getContext();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aaa_fragment_tracking;
    }

    @Override
    protected TitleBar initTitle() {
        TitleBar titleBar = super.initTitle();
        titleBar.setTitle(R.string.home_tracking);
        return titleBar;
    }

    @Override
    protected void initViews() {
        ivRefresh.setVisibility(View.GONE);
        // Order matters: initDatas loads mDeviceModel, which later steps read; initLocation must
        // create the client before startLocation uses it; and initMap must create mAMap before
        // markers and listeners are added.
        initDatas();
        initLocation();
        startLocation();
        initMap(mSavedInstanceState);
        // Usually returns at once, because the fix arrives later through locationListener and
        // mMobileLatLng is still null at this point.
        refreshMobileOverlay(mMobileLatLng);
        // initItems sets mLatLng, which refreshOverlay needs as the device marker's position.
        initItems();
        initListeners();
        refreshOverlay();

        tvDistantDisplay.setVisibility(View.VISIBLE);
        // Joins two format strings with a comma and fills them with the IMEI and the nickname; an
        // empty nickname shows the literal text null.
        mMessageContent.setText(String.format(getString(R.string.device_imei) + "," + getString(R.string.device_nickname), mDeviceModel.getDeviceImei(), TextUtils.isEmpty(mDeviceModel.getDeviceName()) ? "null" : mDeviceModel.getDeviceName()));
        // Runs last because initTrack reads the polyline texture from aMapMovementTrack, which
        // refreshOverlay creates; logId 0 is also what the poll handler sends when no history is
        // stored.
        getHistoryLocation(0);
    }

    @SuppressLint("SimpleDateFormat")
    private void getHistoryLocation(long logId) {
        DateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat date = new SimpleDateFormat("yyyy-MM-dd");

        long currentTimeMillis = new Date().getTime();
        String endTime = time.format(currentTimeMillis);
        // The date part plus a fixed midnight time means the window always begins at the start of
        // the current local day.
        String startTime = date.format(currentTimeMillis) + " 00:00:00";

        CarGpsRequestUtils.getLastDeviceConfigTrack(getTrackUserModel(), mDeviceModel.getDeviceImei(), startTime, endTime, logId, 20, mHandler);
    }

    /**
     * bitmapDes and mDeviceModel must exist before any marker or track is drawn.
     */
    private void initDatas() {
        bitmapDes = initBitmapDes();
        mDeviceModel = getTrackDeviceModel();
    }

    @Override
    public void initListeners() {
        mAMap.setInfoWindowAdapter(mInfoWindowAdapter);
        mAMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
        mAMap.setOnMarkerClickListener(mMarkerClickListener);
    }

    private void initItems() {
        // If either coordinate is missing, the device sits at 0,0 without conversion instead of
        // passing nulls to LatLng.
        if (mDeviceModel.getLastLatitude() == null || mDeviceModel.getLastLongitude() == null) {
            mLatLng = new LatLng(0d, 0d);
        } else {
            mLatLng = convertLatLng(new LatLng(mDeviceModel.getLastLatitude(), mDeviceModel.getLastLongitude()));
        }
    }

    /**
     * Turns a GPS coordinate from the device or its history into the map's coordinate system with
     * the SDK converter. Every device position passes through here before it is drawn, while phone
     * fixes are used as received.
     */
    private LatLng convertLatLng(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter(mContext);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(latLng.latitude, latLng.longitude));
        return converter.convert();
    }

    /**
     * Must run before anything touches mAMap; passing on the saved state lets the MapView restore
     * itself.
     */
    private void initMap(Bundle saveInstanceState) {
        mMapView.onCreate(saveInstanceState);

        mAMap = mMapView.getMap();
        mUiSettings = mAMap.getUiSettings();


        // Starting zoom is 15; the car and phone buttons later zoom to zoomLevel, which is 17.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        //设置地图图层类型
        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // 关闭定位按钮
        mUiSettings.setMyLocationButtonEnabled(false);
        // 开启倾斜手势控制
        mUiSettings.setTiltGesturesEnabled(true);

        mUiSettings.setScaleControlsEnabled(true);

        //禁用地图上的缩放图片
        mUiSettings.setZoomControlsEnabled(false);
        //设置缩放按钮显示在地图右侧
        mUiSettings.setZoomPosition(1);
    }

    /**
     * Creates the SDK location client and attaches the option and the listener; startLocation only
     * triggers a fix.
     */
    private void initLocation() {
        try {
            locationClient = new AMapLocationClient(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Decodes the sub_marker resource and resizes it with 24 as the size argument, giving the icon
     * shared by every non-first track point.
     */
    private BitmapDescriptor initBitmapDes() {
        return BitmapDescriptorFactory.fromBitmap(TransformImageAppearance.resizeBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sub_marker), 24));
    }


    /**
     * Draws the phone marker at latLng and updates the distance text; a null position leaves
     * everything unchanged.
     */
    private void refreshMobileOverlay(LatLng latLng) {
        if (latLng == null) {
            return;
        }

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng) // 坐标定义
                .draggable(false) // 设置是否可拖拽
                .title("") // 设置标题，标题起到去掉默认标识的作用
                .snippet("") // 设置标题内容
                .setInfoWindowOffset(0, -2); // 设置信息窗口偏移量


        // Removing the previous marker first keeps a single phone marker on the map.
        if (mMobileMarker != null) {
            mMobileMarker.remove();
        }

        if (mAMap != null) {
            mMobileMarker = mAMap.addMarker(markerOptions);
            // The camera follows the phone only while the phone button is selected.
            if (mMobileBtn.isSelected()) {
                mAMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMobileMarker.showInfoWindow();
            }
            refreshLine();
        }
    }

    /**
     * Callback through which customizeMarkerIcon hands back the inflated marker view once the head
     * picture load ends.
     */
    public interface OnMarkerIconLoadListener {
        void markerIconLoadingFinished(View markerView);
    }

    /**
     * Inflates the tracking icon layout with the default image, then loads the device head picture
     * with Glide. On success the image is swapped in; success and failure both pass the view to
     * the listener, so the caller redraws the icon either way.
     */
    private void customizeMarkerIcon(OnMarkerIconLoadListener listener) {
        final AAADeviceModel trackDeviceModel = getTrackDeviceModel();

        final View customMarkerView = LayoutInflater.from(mContext).inflate(R.layout.map_tracking_icon_layout, null);
        final ImageView customMarkerImageView = customMarkerView.findViewById(R.id.map_tracking_icon);
        customMarkerImageView.setImageResource(R.mipmap.ic_default_pigeon_marker);
        Glide.with(mContext)
                .asBitmap()
                .load(trackDeviceModel.getHeadPic())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        listener.markerIconLoadingFinished(customMarkerView);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        customMarkerImageView.setImageBitmap(resource);
                        listener.markerIconLoadingFinished(customMarkerView);
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    }
                });
    }

    /**
     * Adds the device marker at mLatLng, builds aMapMovementTrack around it, and prepares the
     * arrow texture that initTrack uses for the polylines.
     */
    private void refreshOverlay() {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(mLatLng) // 坐标定义
                .draggable(false) // 设置是否可拖拽
                .title("") // 设置标题，标题起到去掉默认标识的作用
                .snippet("") // 设置标题内容
                .setInfoWindowOffset(0, -2); // 设置信息窗口偏移量

        final Marker marker = mAMap.addMarker(markerOptions);

        View markerView = LayoutInflater.from(mContext).inflate(R.layout.map_tracking_icon_layout, null);
        ImageView markerImage = markerView.findViewById(R.id.map_tracking_icon);
        markerImage.setImageResource(R.mipmap.ic_default_pigeon_marker);
        // The view is turned into a bitmap at once, so the marker shows the default icon while the
        // head picture loads.
        final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapBlobUtils.convertViewToBitmap(markerView));
        marker.setIcon(bitmapDescriptor);

        // The wrapper starts with mLatLng as both its current and its initial position; later poll
        // replies compare against the current one.
        aMapMovementTrack = new AMapMovementTrack().latLng(mLatLng).deviceModel(mDeviceModel).initLatLng(mLatLng).bitmapDescriptor(bitmapDescriptor).marker(marker);

        // An arrow image tinted with the track's colour becomes the polyline texture.
        ImageView textureView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.aaa_amap_custom_texture, null);
        textureView.setImageResource(R.mipmap.arrow_up_new);
        textureView.setColorFilter(aMapMovementTrack.getColor(), PorterDuff.Mode.SRC_ATOP);
        aMapMovementTrack.setCustomTexture(BitmapDescriptorFactory.fromView(textureView));

        // Runs when the head picture load ends; both the marker and the wrapper take the new icon.
        customizeMarkerIcon(new OnMarkerIconLoadListener() {
            @Override
            public void markerIconLoadingFinished(View markerView) {
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapBlobUtils.convertViewToBitmap(markerView));
                marker.setIcon(bitmapDescriptor);
                AAADeviceModel aaaDeviceModel = getTrackDeviceModel();
                // The device model is attached once the icon load finishes, unless the car button
                // or a tap on the marker attached it first.
                marker.setObject(aaaDeviceModel);
                aMapMovementTrack.setBitmapDescriptor(bitmapDescriptor);
            }
        });
    }

    /**
     * Fits the camera to the device, plus the phone when its position is known, with a margin_40
     * padding; with only the device the bounds hold a single point.
     */
    private void showLatLngBounds() {
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        latLngBoundsBuilder.include(mLatLng);
        if (mMobileLatLng != null) {
            latLngBoundsBuilder.include(mMobileLatLng);
        }

        if (mAMap != null) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), getResources().getDimensionPixelOffset(R.dimen.margin_40)));
        }
    }

    /**
     * Starts an asynchronous reverse geocode of the point with radius 0 in the map's coordinate
     * type. The answer arrives in onRegeocodeSearched, which uses it only if it still matches the
     * device marker's position.
     */
    private void searchLocation(LatLng latLng) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(mContext);
        geocodeSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 0F, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }


    /**
     * High-accuracy one-shot fixes with address, a 30000 ms network timeout and a 1000 * 60 * 5 =
     * 300000 ms interval. Because the fix is one-shot, each startLocation yields one fix, and the
     * phone button calls startLocation again to refresh.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(false);
        mOption.setHttpTimeOut(30000);
        mOption.setInterval(1000 * 60 * 5);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(true);
        mOption.setOnceLocationLatest(false);
        // Called on the class rather than on mOption, so the protocol setting is not part of this
        // option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    /**
     * Requests needPermissions under code 10003, the code that onRequestPermissionsResult checks
     * before calling this method again when the grant succeeds.
     */
    private void startLocation() {
        // Without a context nothing is requested.
        if (mContext != null) {
            PermissionUtils.checkAndRequestMorePermissions(mContext, needPermissions, 10003, new PermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                    //设置定位参数
                    locationClient.setLocationOption(locationOption);
                    // 启动定位
                    locationClient.startLocation();
                }
            });
        }
    }

    /**
     * The null check covers a client that was never created or was already destroyed.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Clears both fields, so later stopLocation calls see null and do nothing.
     */
    private void destroyLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Shows the straight-line distance in meters between device and phone. The value is truncated
     * to whole meters before formatting, so 1234.7 m becomes 1234. Nothing changes until both
     * positions are known.
     */
    private void refreshLine() {
        if (mMobileLatLng == null || mLatLng == null) return;

        double mapDistance = AMapUtils.calculateLineDistance(mLatLng, mMobileLatLng);
        String distance = AAAStringUtils.getMapDistance((long) mapDistance);
        tvDistantDisplay.setText(getString(R.string.tracking_distance, distance));
    }

    /**
     * Offers the four navigation targets in a bottom sheet; the choice comes back in
     * onOtherButtonClick.
     */
    public void onLocus(View view) {
        ActionSheet.createBuilder(getContext(), Objects.requireNonNull(getActivity()).getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(getString(R.string.gaode_map), getString(R.string.baidu_map), getString(R.string.tencent_map), getString(R.string.google_map))
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Indexes follow the order of the button titles. Only index 1 has its coordinate converted by
     * gcj02_To_Bd09 before navigation; the others get mLatLng as it is, and any other index does
     * nothing.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (mLatLng == null) {
            showMessage(R.string.no_device_gps_tips);
        } else {
            switch (index) {
                case 0:
                case 2:
                case 3:
                    NewMapUtils.naviMap(mActivity, mLatLng.latitude, mLatLng.longitude, index);
                    break;
                case 1:
                    GpsBean gpsBean = PositionUtils.gcj02_To_Bd09(mLatLng.latitude, mLatLng.longitude);
                    NewMapUtils.naviMap(mActivity, gpsBean.getWgLat(), gpsBean.getWgLon(), index);
                    break;
            }
        }

    }

    /**
     * Each of the car, phone and distance buttons selects itself and clears the other two, which
     * fixes the camera mode used by the phone marker and the location listener; the remaining
     * buttons act on the map only.
     */
    @OnClick({R.id.tracking_car_btn, R.id.tracking_mobile_btn, R.id.tracking_distance_btn, R.id.tracking_locus_btn, R.id.tracking_map_type_btn, R.id.tracking_zoom_in_btn, R.id.tracking_zoom_out_btn})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tracking_car_btn:
                // Needs both the device position and the wrapper built in refreshOverlay.
                if (mLatLng == null || aMapMovementTrack == null) {
                    showMessage(R.string.no_device_gps_tips);
                    return;
                }
                mCarBtn.setSelected(true);
                mMobileBtn.setSelected(false);
                mDistanceBtn.setSelected(false);
                mUiSettings.setScrollGesturesEnabled(true);

                mMessageContent.setVisibility(View.VISIBLE);

                mAMap.animateCamera(CameraUpdateFactory.newLatLng(mLatLng));
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                aMapMovementTrack.getMarker().showInfoWindow();

                // Uses the marker's stored model if there is one, otherwise the current device
                // model, which is then stored so that the info window and the geocode result read
                // the same model.
                AAADeviceModel aaaDeviceModel = aMapMovementTrack.getMarker().getObject() == null ? getTrackDeviceModel() : (AAADeviceModel) aMapMovementTrack.getMarker().getObject();
                if (aMapMovementTrack.getMarker().getObject() == null) {
                    aMapMovementTrack.getMarker().setObject(aaaDeviceModel);
                }
                String tips = TextUtils.isEmpty(aaaDeviceModel.getDeviceName()) ? aaaDeviceModel.getDeviceImei() : aaaDeviceModel.getDeviceName();
                mMessageContent.setText(tips);

                // A stored position description is shown directly; otherwise a reverse geocode
                // fills in the address later.
                if (!TextUtils.isEmpty(aaaDeviceModel.getLastPositionDesc())) {
                    mMessageContent.setText(String.format("%s:%s", tips, aaaDeviceModel.getLastPositionDesc()));
                } else {
                    searchLocation(mLatLng);
                }
                break;

            case R.id.tracking_mobile_btn:
                mMessageContent.setVisibility(View.GONE);
                mCarBtn.setSelected(false);
                mMobileBtn.setSelected(true);
                mDistanceBtn.setSelected(false);
                mUiSettings.setScrollGesturesEnabled(true);

                // Without a fix the camera only zooms; startLocation then asks for a fresh
                // one-shot fix.
                if (mMobileLatLng != null) {
                    mAMap.animateCamera(CameraUpdateFactory.newLatLng(mMobileLatLng));
                    mMobileMarker.showInfoWindow();
                }
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                startLocation();
                break;
            case R.id.tracking_distance_btn:
                mMessageContent.setVisibility(View.GONE);
                mCarBtn.setSelected(false);
                mMobileBtn.setSelected(false);
                mDistanceBtn.setSelected(true);
                mUiSettings.setScrollGesturesEnabled(true);
                showLatLngBounds();
                break;

            case R.id.tracking_locus_btn:
                onLocus(v);
                break;

            // The button's selected flag doubles as the map-type state: selected shows satellite,
            // cleared shows normal.
            case R.id.tracking_map_type_btn:
                if (v.isSelected()) {
                    v.setSelected(false);
                    mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
                } else {
                    v.setSelected(true);
                    mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                }
                break;
            case R.id.tracking_zoom_in_btn:
                mAMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.tracking_zoom_out_btn:
                mAMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // A failed search (code other than 1000) carries no address and leaves the text as it is.
        if (rCode != 1000) {
            return;
        }
        // The query point is read back from the result so the answer can be matched to the marker
        // it was asked for.
        LatLng queryLatLng = new LatLng(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude(), regeocodeResult.getRegeocodeQuery().getPoint().getLongitude());

        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
        String resultAddress = regeocodeAddress.getFormatAddress();

        // Exact equality with the device marker's current position, so a result for an older
        // position or for a track-point marker is dropped.
        if (aMapMovementTrack.getMarker().getPosition().longitude == queryLatLng.longitude && aMapMovementTrack.getMarker().getPosition().latitude == queryLatLng.latitude) {
            AAADeviceModel aaaDeviceModel = (AAADeviceModel) aMapMovementTrack.getMarker().getObject();
            String tips = TextUtils.isEmpty(aaaDeviceModel.getDeviceName()) ? aaaDeviceModel.getDeviceImei() : aaaDeviceModel.getDeviceName();

            if (TextUtils.isEmpty(resultAddress)) {
                mMessageContent.setText(String.format("%s:%s", tips, getString(R.string.tracking_address_not_find)));
            } else {
                mMessageContent.setText(String.format("%s:%s", tips, resultAddress));
            }
        }
    }

    /**
     * Tapping an open info window closes it.
     */
    private final AMap.OnInfoWindowClickListener mInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            marker.hideInfoWindow();
        }
    };

    /**
     * Builds the whole info window. The phone marker gets a fixed label and a marker without a
     * model gets empty text; a marker with a model gets a status summary whose format depends on
     * whether the device type is 2.
     */
    private final AMap.InfoWindowAdapter mInfoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.amap_info_window_layout, null);
            TextView markerDescription = view.findViewById(R.id.amap_info_window_address);

            if (marker.equals(mMobileMarker)) {
                markerDescription.setText(R.string.tracking_my_address);
            } else {
                if (marker.getObject() == null) {
                    markerDescription.setText("");
                } else {
                    AAADeviceModel deviceModel = (AAADeviceModel) marker.getObject();
                    int deviceType = deviceModel.getDeviceType();

                    String motionStr;
                    // Type 2 reports only online or offline. Other types report offline, or, when
                    // online, moving if the motion status is 1 and still otherwise.
                    if (deviceType == 2) {
                        motionStr = deviceModel.isOnlineStatus() ? getString(R.string.online) : getString(R.string.offline);
                    } else {
                        if (!deviceModel.isOnlineStatus()) {
                            motionStr = getString(R.string.offline);
                        } else {
                            if (deviceModel.getLastMotionStatus() != null && deviceModel.getLastMotionStatus() == 1) {
                                motionStr = getString(R.string.device_sport);
                            } else {
                                motionStr = getString(R.string.device_motionless);
                            }
                        }
                    }

                    String engineStr;
                    // The engine reads on only when the device is online and its engine status is
                    // 1; null or any other value reads off.
                    if (deviceModel.isOnlineStatus() && deviceModel.getEngineStatus() != null && deviceModel.getEngineStatus() == 1) {
                        engineStr = getString(R.string.on);
                    } else {
                        engineStr = getString(R.string.off);
                    }

                    // Battery value from the stored string: missing, empty or "null" stays 0, and
                    // text that fails to parse stays 0. A number is clamped to 0..100, so -5
                    // becomes 0 and 130 becomes 100.
                    float electricityValue = 0;
                    if (!TextUtils.isEmpty(deviceModel.getLastDeviceVol()) && !deviceModel.getLastDeviceVol().equals("null")) {
                        try {
                            electricityValue = Float.parseFloat(deviceModel.getLastDeviceVol());
                            if (electricityValue < 0) {
                                electricityValue = 0;
                            } else if (electricityValue > 100) {
                                electricityValue = 100;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    if (deviceModel.getDeviceType() != 2) {
                        markerDescription.setText(getString(R.string.tracking_device_info_track_new,
                                motionStr,
                                engineStr,
                                String.valueOf(electricityValue),
                                deviceModel.getLastGpsTime() == null ? "" : deviceModel.getLastGpsTime(),
                                AAAStringUtils.getSpeed(deviceModel.getLastSpeed()),
                                AAAStringUtils.directionDescription(mContext, deviceModel.getHeading()),
                                deviceModel.getDeviceName(),
                                deviceModel.getDeviceImei(),
                                deviceModel.getWeather()
                        ));
                    } else {
                        // The last argument is the point's TId, or the count of stored history
                        // points when TId is 0.
                        markerDescription.setText(getString(R.string.tracking_device_info_of_pigeon,
                                deviceModel.getDeviceImei(),
                                motionStr,
                                String.valueOf(electricityValue),
                                deviceModel.getLastGpsTime() == null ? "" : deviceModel.getLastGpsTime(),
                                deviceModel.getLastLocationTime() == null ? "" : deviceModel.getLastLocationTime(),
                                deviceModel.getDeviceName(),
                                deviceModel.getWeather() == null ? "" : deviceModel.getWeather(),
                                String.valueOf(deviceModel.getLastLocationType()),
                                deviceModel.getTId() == 0 ? trackModels.size() : deviceModel.getTId()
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
     * Only request code 10003, used by startLocation, is handled here: a grant retries
     * startLocation and a refusal shows a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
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
     * The phone marker hides the message box. Any other marker shows its name and starts a reverse
     * geocode of its position. Returning false lets the map carry on with its default handling of
     * the tap.
     */
    private final AMap.OnMarkerClickListener mMarkerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.equals(mMobileMarker)) {
                mMessageContent.setVisibility(View.GONE);
            } else {
                // The device marker has no model until its icon loads; the current device model
                // is stored on it, as the car button does.
                if (marker.getObject() == null) {
                    marker.setObject(getTrackDeviceModel());
                }
                AAADeviceModel aaaDeviceModel = (AAADeviceModel) marker.getObject();
                mMessageContent.setVisibility(View.VISIBLE);
                String tips = TextUtils.isEmpty(aaaDeviceModel.getDeviceName()) ? aaaDeviceModel.getDeviceImei() : aaaDeviceModel.getDeviceName();
                mMessageContent.setText(tips);
                searchLocation(marker.getPosition());
            }
            return false;
        }
    };


    /**
     * Appends one history page to trackModels, adds a marker for each point carrying a per-point
     * device model, and draws one textured polyline through the page.
     */
    private void initTrack(List<AAATrackModel> dataSource, boolean isFirst) {
        List<LatLng> coordinates = new ArrayList<>();

        // Starting from the converted last stored point joins the new segment to the end of the
        // previous one; this read happens before the loop appends the new points.
        if (!isFirst) {
            coordinates.add(
                    convertLatLng(
                            new LatLng(
                                    trackModels.get(trackModels.size() - 1).getLat(),
                                    trackModels.get(trackModels.size() - 1).getLng()
                            )
                    )
            );
        }

        // Type and name come from the current device, since history rows do not supply them here.
        int deviceType = mDeviceModel.getDeviceType();
        String deviceName = mDeviceModel.getDeviceName();
        BitmapDescriptor texture = null;

        for (AAATrackModel model : dataSource) {
            trackModels.add(model);
            AAADeviceModel pointModel = new AAADeviceModel();
            pointModel.setDeviceImei(model.getDeviceImei());
            pointModel.setDeviceType(deviceType);
            pointModel.setDeviceName(deviceName);
            pointModel.setLastDeviceVol(model.getDeviceVol());
            pointModel.setHeading(model.getHeading());
            pointModel.setLastGpsTime(model.getGpsTime());
            pointModel.setOnlineStatus(model.isOnlineStatus());
            pointModel.setLastLocationType(model.getLocationType());
            pointModel.setWeather(model.getWeather());
            pointModel.setLastLocationTime(model.getLogTime());
            pointModel.setEngineStatus(model.getAccStatus());
            pointModel.setLastMotionStatus(model.getMotionStatus());
            // TId is the point's 1-based position in trackModels, because the point was just
            // appended; the third point ever received gets 3.
            pointModel.setTId(trackModels.size());
            LatLng latLng = convertLatLng(new LatLng(model.getLat(), model.getLng()));
            coordinates.add(latLng);

            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
            Marker marker;
            // Only the very first point of all history gets driving icon 0; each later point, in
            // this page or later ones, gets the small centred bitmapDes.
            if (isFirst) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(NewMapUtils.getDrivingMarkerIcon(getResources(), 0)));
                marker = mAMap.addMarker(markerOptions);
            } else {
                markerOptions.icon(bitmapDes).anchor(0.5f, 0.5f);
                marker = mAMap.addMarker(markerOptions);
            }
            marker.setObject(pointModel);

            // The texture is fetched only when at least one point arrives; for an empty page it
            // stays null.
            if (texture == null) {
                texture = aMapMovementTrack.getCustomTexture();
            }

            isFirst = false;
        }

        // One polyline per page, width 15, through the joining point and this page's points.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(15);
        polylineOptions.setCustomTexture(texture);
        polylineOptions.addAll(coordinates);
        mAMap.addPolyline(polylineOptions);
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so ticks posted from the Timer
     * thread and request replies update views on that looper. An exception while handling a
     * message is printed and swallowed, and returning false adds nothing further.
     */
    private Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // timer tick: request the last location every 15 ticks
                        if (countDown++ % 15 == 0) {
                            if (mDeviceModel != null) {
                                CarGpsRequestUtils.getLastLocation(getTrackUserModel(), mDeviceModel.getDeviceImei(), mHandler);
                            }
                        }
                        // countDown has already been incremented, so after the first tick (0 then
                        // 1) the text shows 14, and just before the next poll it shows 15. With
                        // one tick per second, requests go out on ticks 1, 16, 31 and so on.
                        mCountDownText.setText(getString(R.string.tracking_count_down, 15 - (countDown % 15)));
                        break;
                    // Last-location reply: code 0 carries the device data and the original
                    // request, both read through mGson.
                    case 1002:
                        if (msg.obj == null) {
                            break;
                        }

                        AAABaseResponseBean responseBean = (AAABaseResponseBean) msg.obj;

                        if (responseBean.getCode() == 0) {
                            AAARequestBean requestBean = mGson.fromJson(responseBean.getRequestObject(), AAARequestBean.class);

                            // The data is serialized back to JSON and parsed again to get a typed
                            // model.
                            AAADeviceModel deviceModel = mGson.fromJson(mGson.toJson(responseBean.getData()), AAADeviceModel.class);
                            LatLng latLng = convertLatLng(new LatLng(deviceModel.getLastLatitude(), deviceModel.getLastLongitude()));
                            // Only a reply for the device held by the wrapper moves the marker;
                            // both the marker's options and the marker itself take the new
                            // position.
                            if (deviceModel.getDeviceImei().equals(aMapMovementTrack.getDeviceModel().getDeviceImei())) {
                                aMapMovementTrack.getMarker().getOptions().position(latLng);
                                aMapMovementTrack.getMarker().setPosition(latLng);

                                aMapMovementTrack.getMarker().setObject(deviceModel);
                                aMapMovementTrack.updateDeviceModel(deviceModel);
                                aMapMovementTrack.getMarker().showInfoWindow();

                                // mLatLng follows only replies whose request was for the current
                                // device, and the message box is refreshed only in car mode.
                                if (requestBean.getDeviceImei().equals(mDeviceModel.getDeviceImei())) {
                                    mLatLng = latLng;
                                    if (mCarBtn.isSelected()) {
                                        String tips = TextUtils.isEmpty(deviceModel.getDeviceName()) ? deviceModel.getDeviceImei() : deviceModel.getDeviceName();
                                        mMessageContent.setText(tips);
                                        if (TextUtils.isEmpty(deviceModel.getLastPositionDesc())) {
                                            searchLocation(mLatLng);
                                        } else {
                                            mMessageContent.setText(String.format("%s:%s", tips, deviceModel.getLastPositionDesc()));
                                        }
                                    }
                                }

                                // This runs only when latitude or longitude differs from the
                                // stored track position. It then fetches history after the last
                                // stored logId (0 when nothing is stored) to extend the polyline,
                                // and moves the stored position.
                                if (aMapMovementTrack.getLatLng().latitude != latLng.latitude || aMapMovementTrack.getLatLng().longitude != latLng.longitude) {
                                    if (trackModels.size() != 0) {
                                        getHistoryLocation(trackModels.get(trackModels.size() - 1).getLogId());
                                    } else {
                                        getHistoryLocation(0);
                                    }
                                    // Moving the stored position means a later poll with the same
                                    // position skips the history fetch.
                                    aMapMovementTrack.updateLatLngs(latLng);
                                    aMapMovementTrack.setLatLng(latLng);
                                }
                            }
                        }
                        break;
                    // History page reply: null or code -88 shows the unknown-error prompt, codes 0
                    // and 1 are processed, and any other code shows a request error; each failure
                    // path closes the dialog.
                    case 1031:
                        if (msg.obj == null) {
                            showMessage(R.string.request_unkonow_prompt);
                            dismisDialog();
                        } else {
                            AAABaseResponseBean historyResponse = (AAABaseResponseBean) msg.obj;

                            if (historyResponse.getCode() == -88) {
                                showMessage(R.string.request_unkonow_prompt);
                                dismisDialog();
                            } else if (historyResponse.getCode() == 0 || historyResponse.getCode() == 1) {
                                ListResponseBean listResponse = mGson.fromJson(mGson.toJson(historyResponse.getData()), ListResponseBean.class);

                                List<AAATrackModel> pageTracks = new ArrayList<>();
                                // Each row is serialized again and parsed into an AAATrackModel; a
                                // missing or empty list gives an empty page.
                                List rows = listResponse == null ? null : listResponse.getList();
                                if (rows != null && rows.size() > 0) {
                                    for (Object row : rows) {
                                        pageTracks.add(mGson.fromJson(mGson.toJson(row), AAATrackModel.class));
                                    }
                                }

                                // Computed before initTrack, which appends the page to
                                // trackModels.
                                boolean isFirst = trackModels.size() == 0;
                                initTrack(pageTracks, isFirst);

                                // A full page of 20 may have more behind it, so the next page is
                                // requested from its last logId; a shorter page, or a null last
                                // logId, ends paging.
                                if (pageTracks.size() == 20) {
                                    if (pageTracks.get(pageTracks.size() - 1).getLogId() != null) {
                                        getHistoryLocation(pageTracks.get(pageTracks.size() - 1).getLogId());
                                    }
                                }
                            } else {
                                showMessage(R.string.request_error_tips);
                                dismisDialog();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    /**
     * Measures the view with no size limit, lays it out at its measured size and returns its
     * drawing cache as a bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Resumes the map, replaces any running timer with one that posts a tick to mHandler every
     * 1000 ms from now on, and selects distance mode if no mode is selected yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mMapView) {
            mMapView.onResume();
        }

        // Cancelling first leaves only one timer posting ticks.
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
     * Cancelling the timer stops ticks, and with them the polling, while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
        if (null != mMapView) {
            mMapView.onPause();
        }
    }

    /**
     * The MapView stores its own state in the same bundle that initMap later hands back to
     * MapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * Created in initLocation and set to null by destroyLocation.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    /**
     * A successful fix (error code 0) sets mMobileLatLng, refits the camera in distance mode, and
     * redraws the phone marker and the distance; null or failed results are ignored.
     */
    private final AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                KLog.d("Latitude: " + aMapLocation.getLatitude() + "\nLongitude: " + aMapLocation.getLongitude());
                mMobileLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (mAMap != null && mDistanceBtn.isSelected()) {
                    showLatLngBounds();
                }
                refreshMobileOverlay(mMobileLatLng);
            }
        }
    };

    /**
     * The location client is stopped and released first; then the map is cleared and the MapView
     * destroyed before its reference is dropped.
     */
    @Override
    public void onDestroy() {
        stopLocation();
        destroyLocation();
        if (mAMap != null) {
            mAMap.clear();
            mAMap.setMyLocationEnabled(false);
        }
        if (null != mMapView) {
            mMapView.onDestroy();
        }
        mMapView = null;
        super.onDestroy();
    }

    /**
     * Permissions requested together by startLocation under code 10003.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

}
