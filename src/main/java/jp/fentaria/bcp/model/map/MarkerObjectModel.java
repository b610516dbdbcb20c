/*
 * Identifies a marker for opening by uniqueId, type and coordinates.
 */
package jp.fentaria.bcp.model.map;

import java.util.UUID;

import jp.fentaria.bcp.model.Model;

/**
 * Markerを開く時に渡すデータ
 */
public class MarkerObjectModel extends Model {

    public String uniqueId;

    public MarkerType type;

    public double latitude = 0;

    public double longitude = 0;

    @Override
    public boolean valid() {
        // A coordinate of exactly 0, as by default, fails.
        if (latitude == 0 || longitude == 0 ||  type == null) return false;
        return !(uniqueId == null || uniqueId.isEmpty());
    }

    @Deprecated
    public String genUUID(){
        // The same coordinates and type always give the same UUID; a null type throws here.
        String s = String.format("%s-%s-%s", String.valueOf(latitude),String.valueOf(longitude),type.name());
        return UUID.nameUUIDFromBytes(s.getBytes()).toString();
    }
}
