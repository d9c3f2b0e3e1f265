package com.dornezo.trackcar.ui.fragment;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.dornezo.trackcar.R;
import com.dornezo.trackcar.ui.base.BaseFragment_ViewBinding;

/**
 * Binds the map, drawer, message and count-down views and the seven map buttons of
 * AAAMonitorFragment, and sends clicks on the drawer's cancel and confirm and on the camera, map-
 * type and zoom buttons to its onClick. Each binder can be unbound only once.
 */
public class AAAMonitorFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AAAMonitorFragment target;

    /**
     * Binder-side copies of the clickable views, kept so unbind can still remove their listeners.
     */
    private View[] clickViews;

    public AAAMonitorFragment_ViewBinding(final AAAMonitorFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing from the layout or the
        // view is not of the field's type, so a layout change fails at bind time.
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
        target.mMessageContent = Utils.findRequiredViewAsType(source, R.id.message_content, "field 'mMessageContent'", TextView.class);
        target.mMobileBtn = Utils.findRequiredViewAsType(source, R.id.tracking_mobile_btn, "field 'mMobileBtn'", ImageButton.class);
        target.mCarBtn = Utils.findRequiredViewAsType(source, R.id.tracking_car_btn, "field 'mCarBtn'", ImageButton.class);
        target.mMapTypeBtn = Utils.findRequiredViewAsType(source, R.id.tracking_map_type_btn, "field 'mMapTypeBtn'", ImageButton.class);
        target.mZoomInBtn = Utils.findRequiredViewAsType(source, R.id.tracking_zoom_in_btn, "field 'mZoomInBtn'", ImageButton.class);
        target.mZoomOutBtn = Utils.findRequiredViewAsType(source, R.id.tracking_zoom_out_btn, "field 'mZoomOutBtn'", ImageButton.class);
        target.mDistanceBtn = Utils.findRequiredViewAsType(source, R.id.tracking_distance_btn, "field 'mDistanceBtn'", ImageButton.class);
        target.mLocusBtn = Utils.findRequiredViewAsType(source, R.id.tracking_locus_btn, "field 'mLocusBtn'", ImageButton.class);
        target.mCountDownText = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'mCountDownText'", TextView.class);

        // One debouncing listener serves every clickable view; target.onClick tells them apart by id.
        View.OnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        clickViews = new View[]{
                Utils.findRequiredView(source, R.id.cancel, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.confirm, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_map_type_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_zoom_in_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_zoom_out_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_mobile_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_distance_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_car_btn, "method 'onClick'")
        };
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
    }

    @Override
    public void unbind() {
        AAAMonitorFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDrawerLayout = null;
        target.mRecyclerView = null;
        target.mMapView = null;
        target.mMessageContent = null;
        target.mMobileBtn = null;
        target.mCarBtn = null;
        target.mMapTypeBtn = null;
        target.mZoomInBtn = null;
        target.mZoomOutBtn = null;
        target.mDistanceBtn = null;
        target.mLocusBtn = null;
        target.mCountDownText = null;

        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews = null;

        super.unbind();
    }
}
