/*
 * Holds one geocoding result entry. It is valid only when geometry and its location are both
 * present, matching the nested JSON in the class comment.
 */
package jp.fentaria.bcp.model.map.google;

import jp.fentaria.bcp.model.Model;

/**
 * 地点ポイントモデル
 *      json => {"results":[{"geometry":{"location":{"lat":35.7054685,"lng":139.7483776}}}]}
 */
public class GoogleGeoPointModel extends Model {
    public GoogleGeometry geometry;

    @Override
    public boolean valid() {
        return geometry != null && geometry.valid();
    }
}
