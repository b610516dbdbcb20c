/*
 * Builds the MapFragment used for the map view and turns a location model into map coordinates.
 * MAP_TAG is the tag MapInterfaceFragment uses to find that fragment.
 */
package jp.fentaria.bcp.ui.map;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import jp.fentaria.bcp.model.LocationModel;
import jp.fentaria.bcp.ui.BaseActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;

public class MapSettingFragment extends BaseFragment {
    public static final String MAP_TAG = MapFragment.class.getSimpleName();

    /**
     * マップに対する設定を反映させてMapFragmentを生成する
     */
    public static MapFragment newMapFragment(BaseActivity activity) {
        GoogleMapOptions options = new GoogleMapOptions();
        options.zOrderOnTop(false);
        options.compassEnabled(true);
        options.zoomControlsEnabled(false);

        // 初期カメラ位置
        options.camera(new CameraPosition(new LatLng(35.713869, 139.773513), 15, 0, 0));

        return MapFragment.newInstance(options);
    }

    /**
     * Returns null when the date or model is missing or the location is flagged inaccurate. The
     * date only has to be non-null; its value is never read.
     */
    public static LatLng newLatlng(LocationModel model, Date dt) {
        // 日付が設定されていない場合はnull
        if (dt == null) {
            return null;
        }

        if (model == null) {
            return null;
        }

        // 位置が不正確な場合は表示しない。
        if (model.inaccuracy) {
            return null;
        }

        return new LatLng(model.latitude, model.longitude);
    }
}
