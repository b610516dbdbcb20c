/*
 * Holds the latitude and longitude pair of a geocoding result; valid() accepts any values.
 */
package jp.fentaria.bcp.model.map.google;

import jp.fentaria.bcp.model.Model;

public class GoogleLocation extends Model {
    public double lat;
    public double lng;

    @Override
    public boolean valid() {
        return true;
    }
}
