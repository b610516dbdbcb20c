/*
 * Holds the geometry part of a geocoding result; it is valid once location is present.
 */
package jp.fentaria.bcp.model.map.google;

import jp.fentaria.bcp.model.Model;

public class GoogleGeometry extends Model {
    public GoogleLocation location;

    @Override
    public boolean valid() {
        return location != null;
    }
}
