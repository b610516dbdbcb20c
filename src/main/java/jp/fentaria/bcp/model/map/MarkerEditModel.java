/*
 * Holds a marker edit request whose required fields depend on the mode.
 */
package jp.fentaria.bcp.model.map;

import jp.fentaria.bcp.model.EditMode;
import jp.fentaria.bcp.model.Model;

/**
 * Markerの編集データ
 */
public class MarkerEditModel extends Model {

    public EditMode mode;

    public String uniqueId;

    public MarkerType type;

    public String shikuchousonId;

    public double latitude = 0;

    public double longitude = 0;

    @Override
    public boolean valid() {
        if (mode == null) return false;

        // ADD needs both coordinates above 0, a type and a non-empty shikuchousonId, so
        // coordinates left at their 0 defaults fail. Every other mode needs only uniqueId.
        if (mode == EditMode.ADD) {
            return latitude > 0 && longitude > 0 && type != null && !isEmpty(shikuchousonId);
        } else {
            return !isEmpty(uniqueId);
        }
    }
}
