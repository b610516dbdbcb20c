/*
 * Wraps the results array of a Google Geocoding response and turns it into a LocationModel.
 */
package jp.fentaria.bcp.model.map.google;

import jp.fentaria.bcp.model.LocationModel;
import jp.fentaria.bcp.model.Model;

/**
 * Google Geocoding APIを使った際に受け取る値
 */
public class GoogleGeocodingResultModel extends Model {

    public GoogleGeoPointModel[] results;

    @Override
    public boolean valid() {
        return results != null;
    }

    public static LocationModel pickLocation(GoogleGeocodingResultModel model){
        LocationModel loc = new LocationModel();
        // A null model or an empty results array yields a location flagged inaccurate, with
        // coordinates left as LocationModel sets them. Otherwise only the first result is used.
        if (model == null || model.results.length == 0) {
            loc.inaccuracy = true;  //エラーで設定
            return loc;
        }
        loc.latitude = model.results[0].geometry.location.lat;
        loc.longitude = model.results[0].geometry.location.lng;
        return loc;
    }
}
