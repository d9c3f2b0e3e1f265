/*
 * Binds the fragment's RecyclerView field from its inflated layout after the base class binds its
 * own views, and clears that field again on unbind.
 */
package com.dornezo.trackcar.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.dornezo.trackcar.R;
import com.dornezo.trackcar.ui.base.BaseFragment_ViewBinding;

public class AAADeviceListFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AAADeviceListFragment target;

    public AAADeviceListFragment_ViewBinding(AAADeviceListFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AAADeviceListFragment target = this.target;
        // A second unbind call fails here because target is nulled on the first, so bindings are
        // cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;

        super.unbind();
    }
}
