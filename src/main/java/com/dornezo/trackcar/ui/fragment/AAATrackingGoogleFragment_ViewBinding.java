package com.dornezo.trackcar.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dornezo.trackcar.R;
import com.dornezo.trackcar.ui.base.BaseFragment_ViewBinding;

/**
 * Binds the Google layout's views of AAATrackingGoogleFragment, and sends clicks on its seven map
 * buttons to its onClick. Each binder can be unbound only once.
 */
public class AAATrackingGoogleFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AAATrackingGoogleFragment target;

    /**
     * Binder-side copies of the clickable views, kept so unbind can still remove their listeners.
     */
    private View[] clickViews;

    public AAATrackingGoogleFragment_ViewBinding(final AAATrackingGoogleFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing from the layout or the
        // view is not of the field's type, so a layout change fails at bind time.
        target.ivRefresh = Utils.findRequiredViewAsType(source, R.id.ivRefresh, "field 'ivRefresh'", ImageView.class);
        target.mCountDownText = Utils.findRequiredViewAsType(source, R.id.tracking_google_count_down_text, "field 'mCountDownText'", TextView.class);
        target.mCarBtn = Utils.findRequiredViewAsType(source, R.id.tracking_google_car_btn, "field 'mCarBtn'", ImageButton.class);
        target.mDistanceBtn = Utils.findRequiredViewAsType(source, R.id.tracking_google_distance_btn, "field 'mDistanceBtn'", ImageButton.class);
        target.mMobileBtn = Utils.findRequiredViewAsType(source, R.id.tracking_google_mobile_btn, "field 'mMobileBtn'", ImageButton.class);
        target.mMessageContent = Utils.findRequiredViewAsType(source, R.id.tracking_google_message_content, "field 'mMessageContent'", TextView.class);
        target.mDistenceText = Utils.findRequiredViewAsType(source, R.id.tracking_google_distence_text, "field 'mDistenceText'", TextView.class);

        // One debouncing listener serves every clickable view; target.onClick tells them apart by id.
        View.OnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        clickViews = new View[]{
                Utils.findRequiredView(source, R.id.tracking_google_car_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_mobile_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_distance_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_map_type_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_zoom_out_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_zoom_in_btn, "method 'onClick'"),
                Utils.findRequiredView(source, R.id.tracking_google_locus_btn, "method 'onClick'")
        };
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
    }

    @Override
    public void unbind() {
        AAATrackingGoogleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivRefresh = null;
        target.mCountDownText = null;
        target.mCarBtn = null;
        target.mDistanceBtn = null;
        target.mMobileBtn = null;
        target.mMessageContent = null;
        target.mDistenceText = null;

        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews = null;

        super.unbind();
    }
}
