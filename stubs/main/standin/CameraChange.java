/*
 * Part of the AMap and Google Maps stand-ins: a camera update, a new target and or zoom.
 */
package standin;

public class CameraChange<L> {
    private final L target;
    private final Float zoom;
    private final float zoomBy;

    public CameraChange(L target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    void applyTo(MapModel<?, L, ?> map) {
        if (target != null) {
            map.target = target;
        }
        map.zoom = (zoom != null ? zoom : map.zoom) + zoomBy;
    }
}
