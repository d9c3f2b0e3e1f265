/*
 * Part of the AMap and Google Maps stand-ins (no renderer can run here): the state both maps keep
 * instead of drawing tiles (markers, polylines, camera target and zoom, map type) and the info
 * window they show in their host view. Because there is nothing to touch, clickMarker lets a run
 * tap a marker; a shown info window is a view and is tapped like any view.
 */
package standin;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class MapModel<M extends MapMarker<L>, L, P> {
    protected final FrameLayout host;
    private final List<M> markers = new ArrayList<>();
    private final List<P> polylines = new ArrayList<>();
    private View infoWindow;
    private int mapType = 1;
    L target;
    float zoom = 10f;

    protected MapModel(FrameLayout host) {
        this.host = host;
    }

    /** The window the map's adapter makes for the marker, or null. */
    protected abstract View infoWindowOf(M marker);

    protected abstract void onInfoWindowClick(M marker);

    /** True when the map's listener took the tap. */
    protected abstract boolean onMarkerClick(M marker);

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void moveCamera(CameraChange<L> change) {
        change.applyTo(this);
    }

    public L getCameraTarget() {
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    protected M add(M marker) {
        markers.add(marker);
        return marker;
    }

    protected List<M> markers() {
        return new ArrayList<>(markers);
    }

    public void addPolyline(P polyline) {
        polylines.add(polyline);
    }

    public List<P> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void clear() {
        hideInfoWindow(null);
        markers.clear();
        polylines.clear();
    }

    /** A tap on the marker: the listener first, then the info window unless it took the tap. */
    public void clickMarker(M marker) {
        if (!onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    void removeMarker(MapMarker<L> marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    @SuppressWarnings("unchecked")
    void showInfoWindow(MapMarker<L> marker) {
        hideInfoWindow(null);
        View view = markers.contains(marker) ? infoWindowOf((M) marker) : null;
        if (view == null) {
            return;
        }
        view.setTag(marker);
        view.setOnClickListener(v -> onInfoWindowClick((M) marker));
        infoWindow = view;
        host.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Hides the window of the given marker, or whatever window is shown when marker is null. */
    void hideInfoWindow(MapMarker<L> marker) {
        if (infoWindow != null && (marker == null || infoWindow.getTag() == marker)) {
            host.removeView(infoWindow);
            infoWindow = null;
        }
    }
}
