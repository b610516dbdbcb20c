/*
 * Map marker for one member of an incident, identified by the member's user id. The icon and
 * MarkerType depend on whether the incident is a safety check and whether the user's message
 * contains "機関"; they are chosen in the constructor and chosen again on every update. Visibility
 * follows isLocationEnable, which requires a valid, accurate location, no position error and a
 * marker that has not escaped.
 */
package jp.fentaria.bcp.util.map;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.model.incident.IncidentType;
import jp.fentaria.bcp.model.incident.MissionUserInfomationModel;
import jp.fentaria.bcp.model.map.MarkerType;
import jp.fentaria.bcp.ui.map.MapSettingFragment;

public class MemberMarkerObject extends MarkerObject {

    /**
     * Shared by all instances, so each icon resource is turned into a BitmapDescriptor only once.
     */
    static Map<Integer, BitmapDescriptor> descMap = new HashMap<Integer, BitmapDescriptor>();

    MarkerType type;

    boolean escaped = false;
    boolean positionError = false;
    MissionUserInfomationModel user;

    public MemberMarkerObject(Context context, Incident incident, MissionUserInfomationModel user) {
        super(context, user.userId, 0, 0);
        this.user = user;
        type = MarkerType.GROUP_MEMBER;

        if (incident.isAnpi()) {
            // 安否確認、グループマーカー（個人）
            setIcon(R.drawable.map_ippanjin);
        } else {
            // 安否確認以外、人
            if (user.message.contains("機関")) {
                //　機関マーカ
                setIcon(R.drawable.map_kikan);
                type = MarkerType.GROUP_KIKAN_IN;
            }else {
                setIcon(R.drawable.map_human);
            }
        }
        setTitle(user.name);

        update(incident, user);
    }

    public boolean isLocationEnable() {
        return !positionError && !escaped && user != null && user.loc != null && user.loc.valid() && !user.loc.inaccuracy;
    }

    public boolean isEscaped() {
        return escaped;
    }

    public void escape() {
        escaped = true;
        // escape only hides the marker; a later show or update sets escaped back to false.
        hide();
    }

    public void update(Incident incident, MissionUserInfomationModel user) {
        this.user = user;

        // An inaccurate location returns early and leaves the position, icon and flags unchanged;
        // a null loc carries on to newLatlng.
        if(user.loc != null && user.loc.inaccuracy) {
            return;
        }

        LatLng latlng = MapSettingFragment.newLatlng(user.loc, user.modifiedGpsDate);

        // positionError is true when newLatlng returns null, and in that case the live marker is
        // also hidden below.
        positionError = latlng == null;
        escaped = false;

        // アイコンをセット
        int iconId = 0;
        if (incident.getType() == IncidentType.Anpi) {
            // 安否確認、グループマーカー（個人）
            iconId = R.drawable.map_ippanjin;
            type = MarkerType.GROUP_MEMBER;
        } else {
            // 安否確認以外、人
            if (user.message.contains("機関")) {
                //　機関マーカ
                iconId = R.drawable.map_kikan;
                type = MarkerType.GROUP_KIKAN_IN;
            }else {
                iconId = R.drawable.map_human;
                type = MarkerType.GROUP_MEMBER;
            }
        }

        // アイコンの更新処理
        BitmapDescriptor desc = descMap.get(iconId);
        if (desc == null) {
            desc = BitmapDescriptorFactory.fromResource(iconId);
            descMap.put(iconId, desc);
        }
        markerOpt.icon(desc);
        // Recording the id as well means a first setupMarker later on applies the same icon.
        setIcon(iconId);
        if (getMarker() != null) {
            getMarker().setIcon(desc);
        }

        // 座標のアップデート
        if (markerOpt != null && latlng != null) {
            markerOpt.position(latlng);
        }
        // If a live marker exists, a usable location moves it; otherwise the marker is hidden.
        if (getMarker() != null) {
            if (latlng != null) {
                getMarker().setPosition(new LatLng(user.loc.latitude, user.loc.longitude));
            } else {
                getMarker().setVisible(false);
            }
        }
    }

    @Override
    public void show() {
        // Clearing escaped first lets show undo escape; the marker still stays hidden while the
        // location is unusable.
        escaped = false;
        if (isLocationEnable()) {
            super.show();
        } else {
            super.hide();
        }
    }

    public String getUserId() {
        return user.userId;
    }

    @Override
    public MarkerType getType() {
        return type;
    }

}
