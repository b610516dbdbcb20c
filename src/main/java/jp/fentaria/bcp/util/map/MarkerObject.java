/*
 * Base class for a map marker that exists in two stages: first MarkerOptions, built in the
 * constructor, and then a GoogleMap Marker, created once by setupMarker. The options hold the
 * position, title and icon, and the anchor at (0.5, 0.5) centres the icon on the point. show, hide
 * and remove act only on the live marker, so they do nothing before setupMarker or after remove.
 * After remove, setupMarker can add the marker again. Subclasses supply the type.
 */
package jp.fentaria.bcp.util.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import jp.fentaria.bcp.model.map.MarkerType;

public abstract class MarkerObject {

    protected final Context context;

    protected final MarkerOptions markerOpt;

    private Marker marker;

    private final String uniqueId;

    /**
     * Zero means no icon has been chosen, so the map's default marker image is used.
     */
    private int iconDrawableId = 0;

    MarkerObject(Context context, String uniqueId, double latitude, double longitude) {
        this.context = context.getApplicationContext();

        markerOpt = new MarkerOptions();
        markerOpt.anchor(0.5f, 0.5f);
        markerOpt.position(new LatLng(latitude, longitude));

        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setIcon(int drawableId) {
        this.iconDrawableId = drawableId;
    }

    /**
     * デフォルトのタイトルを設定します
     */
    public void setTitle(String title) {
        markerOpt.title(title);
    }

    public MarkerOptions getMarkerOption() {
        return markerOpt;
    }

    /**
     * MarkerObjectとMarkerを結びつけ、実際に表示させます
     */
    public void setupMarker(GoogleMap map) {
        // The null check keeps repeated calls from adding duplicate markers; icon or option
        // changes made after the marker exists must be applied to the Marker directly.
        if (marker == null) {

            if (iconDrawableId != 0) {
                markerOpt.icon(BitmapDescriptorFactory.fromResource(iconDrawableId));
            }

            marker = map.addMarker(getMarkerOption());
        }
    }

    public Marker getMarker() {
        return marker;
    }

    public abstract MarkerType getType();

    public double getLatitude() {
        return markerOpt.getPosition().latitude;
    }


    public double getLongitude() {
        return markerOpt.getPosition().longitude;
    }

    /**
     * マーカーを表示します。
     */
    public void show() {
        if (marker != null) {
            marker.setVisible(true);
        }
    }

    /**
     * マーカーを非表示にします。
     */
    public void hide() {
        if (marker != null) {
            marker.setVisible(false);
        }
    }

    /**
     * マーカーを削除します。
     */
    public void remove() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }
}
