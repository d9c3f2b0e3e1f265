/*
 * Part of the AMap and Google Maps stand-ins: a marker's position and its info window, shown by
 * the map it was added to.
 */
package standin;

public abstract class MapMarker<L> {
    private final MapModel<?, L, ?> map;
    private L position;

    protected MapMarker(MapModel<?, L, ?> map, L position) {
        this.map = map;
        this.position = position;
    }

    public L getPosition() {
        return position;
    }

    public void setPosition(L position) {
        this.position = position;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
