package com.dornezo.trackcar.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.dornezo.trackcar.R;
import com.dornezo.trackcar.ui.base.BaseFragment_ViewBinding;

/**
 * Binds the map, message, count-down and distance views and the map buttons of
 * AAATrackingFragment, and sends clicks on its seven map buttons to its onClick. Each binder can
 * be unbound only once.
 */
public class AAATrackingFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AAATrackingFragment target;

    /**
     * Binder-side copies of the clickable views, kept so unbind can still remove their listeners.
     */
    private View[] clickViews;

    public AAATrackingFragment_ViewBinding(final AAATrackingFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing from the layout or the
        // view is not of the field's type, so a layout change fails at bind time.
        target.mCountDownText = Utils.findRequiredViewAsType(source, R.id.tracking_count_down_text, "field 'mCountDownText'", TextView.class);
        target.mCarBtn = Utils.findRequiredViewAsType(source, R.id.tracking_car_btn, "field 'mCarBtn'", ImageButton.class);
        target.mDistanceBtn = Utils.findRequiredViewAsType(source, R.id.tracking_distance_btn, "field 'mDistanceBtn'", ImageButton.class);
        target.mMobileBtn = Utils.findRequiredViewAsType(source, R.id.tracking_mobile_btn, "field 'mMobileBtn'", ImageButton.class);
        target.mMapTypeBtn = Utils.findRequiredViewAsType(source, R.id.tracking_map_type_btn, "field 'mMapTypeBtn'", ImageButton.class);
        target.mZoomInBtn = Utils.findRequiredViewAsType(source, R.id.tracking_zoom_in_btn, "field 'mZoomInBtn'", ImageButton.class);
        target.mZoomOutBtn = Utils.findRequiredViewAsType(source, R.id.tracking_zoom_out_btn, "field 'mZoomOutBtn'", ImageButton.class);
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMapView'", MapView.class);
        target.mMessageContent = Utils.findRequiredViewAsType(source, R.id.tracking_message_box, "field 'mMessageContent'", TextView.class);
        target.tvDistantDisplay = Utils.findRequiredViewAsType(source, R.id.tracking_distance_display, "field 'tvDistantDisplay'", TextView.class);
        target.ivRefresh = Utils.findRequiredViewAsType(source, R.id.ivRefresh, "field 'ivRefresh'", ImageView.class);

        // One debouncing listener serves every clickable view; target.onClick tells them apart by id.
        View.OnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        clickViews = new View[]{
                Utils.findRequiredView(source, R.id.tracking_car_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_mobile_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_distance_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_locus_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_map_type_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_zoom_in_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_zoom_out_btn, "method 'onClick'")
        };
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
    }

    @Override
    public void unbind() {
        AAATrackingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCountDownText = null;
        target.mCarBtn = null;
        target.mDistanceBtn = null;
        target.mMobileBtn = null;
        target.mMapTypeBtn = null;
        target.mZoomInBtn = null;
        target.mZoomOutBtn = null;
        target.mMapView = null;
        target.mMessageContent = null;
        target.tvDistantDisplay = null;
        target.ivRefresh = null;

        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews = null;

        super.unbind();
    }
}
