package com.dornezo.trackcar.ui.fragment;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dornezo.trackcar.R;
import com.dornezo.trackcar.ui.base.BaseFragment_ViewBinding;

/**
 * Binds the Google layout's views of AAAMonitorGoogleFragment, and sends clicks on the drawer's
 * cancel and confirm and on the camera, map-type and zoom buttons to its onClick. Each binder can
 * be unbound only once.
 */
public class AAAMonitorGoogleFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AAAMonitorGoogleFragment target;

    /**
     * Binder-side copies of the clickable views, kept so unbind can still remove their listeners.
     */
    private View[] clickViews;

    public AAAMonitorGoogleFragment_ViewBinding(final AAAMonitorGoogleFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing from the layout or the
        // view is not of the field's type, so a layout change fails at bind time.
        target.mCountDownText = Utils.findRequiredViewAsType(source, R.id.tracking_google_count_down_text, "field 'mCountDownText'", TextView.class);
        target.mMobileBtn = Utils.findRequiredViewAsType(source, R.id.tracking_google_mobile_btn, "field 'mMobileBtn'", ImageButton.class);
        target.mDistanceBtn = Utils.findRequiredViewAsType(source, R.id.tracking_google_distance_btn, "field 'mDistanceBtn'", ImageButton.class);
        target.mCarBtn = Utils.findRequiredViewAsType(source, R.id.tracking_google_car_btn, "field 'mCarBtn'", ImageButton.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mMessageContent = Utils.findRequiredViewAsType(source, R.id.tracking_google_message_content, "field 'mMessageContent'", TextView.class);
        target.mDistanceMessage = Utils.findRequiredViewAsType(source, R.id.tracking_google_distence_text, "field 'mDistanceMessage'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);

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
                Utils.findRequiredView(source, R.id.tracking_google_car_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_mobile_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_distance_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_zoom_in_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_zoom_out_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_map_type_btn, "method 'onClick'")
        };
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
    }

    @Override
    public void unbind() {
        AAAMonitorGoogleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCountDownText = null;
        target.mMobileBtn = null;
        target.mDistanceBtn = null;
        target.mCarBtn = null;
        target.mDrawerLayout = null;
        target.mMessageContent = null;
        target.mDistanceMessage = null;
        target.mRecyclerView = null;

        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews = null;

        super.unbind();
    }
}
