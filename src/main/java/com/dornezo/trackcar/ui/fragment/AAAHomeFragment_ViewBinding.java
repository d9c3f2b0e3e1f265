/*
 * Wires the home fragment's views to its fields and routes clicks on nine RelativeLayout tiles to
 * the fragment's single onClick method. The constructor runs after the base binding, looks up each
 * required view in the source layout, and keeps a private reference to every clickable tile so
 * unbind can detach its listener later. Unbind may run only once: it nulls the fragment's fields,
 * removes the listeners, then lets the base class clear its own bindings.
 */
package com.dornezo.trackcar.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dornezo.trackcar.R;
import com.dornezo.trackcar.ui.base.BaseFragment_ViewBinding;

public class AAAHomeFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AAAHomeFragment target;

    /**
     * Private copies of the nine clickable tiles, kept so unbind can still remove their listeners
     * after the fragment's own fields have been nulled.
     */
    private View first;
    private View second;
    private View third;
    private View fourth;
    private View fifth;
    private View sixth;
    private View seventh;
    private View eighth;
    private View ninth;

    /**
     * target is final because each anonymous click listener captures it; source is the root view
     * searched for every id, and a missing id or a view of the wrong type throws, so the layout
     * must contain all sixteen ids used below.
     */
    public AAAHomeFragment_ViewBinding(final AAAHomeFragment target, View source) {
        super(target, source);

        this.target = target;

        // view is reused for each clickable tile: it is looked up once, cast for the fragment
        // field, stored privately, then given a listener.
        View view;
        view = Utils.findRequiredView(source, R.id.first, "field 'first' and method 'onClick'");
        target.first = Utils.castView(view, R.id.first, "field 'first'", RelativeLayout.class);
        first = view;
        // The debouncing listener suppresses rapid repeat clicks; whichever tile is tapped, the
        // fragment's onClick receives that tile as v, so any per-tile behavior depends on that
        // argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.second, "field 'second' and method 'onClick'");
        target.second = Utils.castView(view, R.id.second, "field 'second'", RelativeLayout.class);
        second = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.third, "field 'third' and method 'onClick'");
        target.third = Utils.castView(view, R.id.third, "field 'third'", RelativeLayout.class);
        third = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fourth, "field 'fourth' and method 'onClick'");
        target.fourth = Utils.castView(view, R.id.fourth, "field 'fourth'", RelativeLayout.class);
        fourth = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fifth, "field 'fifth' and method 'onClick'");
        target.fifth = Utils.castView(view, R.id.fifth, "field 'fifth'", RelativeLayout.class);
        fifth = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sixth, "field 'sixth' and method 'onClick'");
        target.sixth = Utils.castView(view, R.id.sixth, "field 'sixth'", RelativeLayout.class);
        sixth = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.seventh, "field 'seventh' and method 'onClick'");
        target.seventh = Utils.castView(view, R.id.seventh, "field 'seventh'", RelativeLayout.class);
        seventh = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.eighth, "field 'eighth' and method 'onClick'");
        target.eighth = Utils.castView(view, R.id.eighth, "field 'eighth'", RelativeLayout.class);
        eighth = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The ninth tile is the last one wired to onClick; adding a tile means a new private
        // field, a block like this one, and matching nulling and detaching steps in unbind.
        view = Utils.findRequiredView(source, R.id.ninth, "field 'ninth' and method 'onClick'");
        target.ninth = Utils.castView(view, R.id.ninth, "field 'ninth'", RelativeLayout.class);
        ninth = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The remaining seven views are plain fields with no listeners, so they need no private
        // copy and are only nulled on unbind.
        target.llColumnFirst = Utils.findRequiredViewAsType(source, R.id.ll_column_first, "field 'llColumnFirst'", LinearLayout.class);
        target.llColumnSecond = Utils.findRequiredViewAsType(source, R.id.ll_column_second, "field 'llColumnSecond'", LinearLayout.class);
        target.llColumnThird = Utils.findRequiredViewAsType(source, R.id.ll_column_third, "field 'llColumnThird'", LinearLayout.class);
        target.deviceHeadPortrait = Utils.findRequiredViewAsType(source, R.id.iv_headPortrait, "field 'deviceHeadPortrait'", ImageView.class);
        target.deviceNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'deviceNickname'", TextView.class);
        target.deviceImei = Utils.findRequiredViewAsType(source, R.id.tv_imei, "field 'deviceImei'", TextView.class);
        target.deviceInformation = Utils.findRequiredViewAsType(source, R.id.tv_information, "field 'deviceInformation'", TextView.class);
    }

    @Override
    public void unbind() {
        // Reading target into a local before nulling the field lets this call still clear the
        // fragment's fields, while a repeated call finds null and throws.
        AAAHomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.first = null;
        target.second = null;
        target.third = null;
        target.fourth = null;
        target.fifth = null;
        target.sixth = null;
        target.seventh = null;
        target.eighth = null;
        target.ninth = null;
        target.llColumnFirst = null;
        target.llColumnSecond = null;
        target.llColumnThird = null;
        target.deviceHeadPortrait = null;
        target.deviceNickname = null;
        target.deviceImei = null;
        target.deviceInformation = null;

        // Listeners are detached through the private copies because the target fields were already
        // nulled above; this also drops each listener's captured reference to the fragment.
        first.setOnClickListener(null);
        first = null;
        second.setOnClickListener(null);
        second = null;
        third.setOnClickListener(null);
        third = null;
        fourth.setOnClickListener(null);
        fourth = null;
        fifth.setOnClickListener(null);
        fifth = null;
        sixth.setOnClickListener(null);
        sixth = null;
        seventh.setOnClickListener(null);
        seventh = null;
        eighth.setOnClickListener(null);
        eighth = null;
        ninth.setOnClickListener(null);
        ninth = null;

        // The base class clears its own bindings last, after this subclass's views and listeners
        // are released.
        super.unbind();
    }
}
