package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.ui.map.MapSettingFragment;

/**
 * The issuer's map tab shows where the members who answered with a position are.
 */
public class IncidentMapTest extends AppTestBase {

    /** A member answers with the GPS switch on at the given position, or off-position when latitude is null. */
    static void answerAt(String incident, String id, String password, Double latitude, Double longitude) throws Exception {
        Activity detail = openIncident(home(id, password), incident);
        Activity reply = openReply(detail);
        grantLocation();
        click(reply, R.id.gps_switch);
        runStartedService();
        if (latitude != null) {
            moveTo(latitude, longitude);
        }
        click(reply, R.id.answer);
        if (latitude == null) {
            ok();
        }
        back(detail, reply);
    }

    /** The issuer opens the incident's map tab; the map it shows. */
    static GoogleMap issuerMap(String incident) {
        Activity detail = openIncident(home("admin@example.jp", "admin1234"), incident);
        assertEquals("マップ", detail.getActionBar().getTabAt(1).getText());
        tab(detail, 1);
        return ((MapFragment) detail.getFragmentManager().findFragmentByTag(MapSettingFragment.MAP_TAG)).getMap();
    }

    static List<Marker> visible(GoogleMap map) {
        List<Marker> result = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) {
                result.add(marker);
            }
        }
        return result;
    }

    @Test
    public void issuerSeesTheMemberWhereSheAnsweredAndHisOwnPosition() throws Exception {
        String incident = issueCheck();
        answerAt(incident, "hanako@example.jp", "hanako1234", 35.6812, 139.7671);

        moveTo(35.6895, 139.6917);
        GoogleMap map = issuerMap(incident);

        List<Marker> markers = visible(map);
        assertEquals(1, markers.size());
        assertEquals("佐藤 花子", markers.get(0).getTitle());
        assertEquals(35.6812, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(139.7671, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(R.drawable.map_ippanjin, markers.get(0).getIcon().getResourceId());
        assertTrue(map.isMyLocationEnabled());
        assertEquals(35.6895, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(139.6917, map.getCameraPosition().target.longitude, 1e-9);
    }

    /** Answers without a usable position (none yet with GPS on, or no answer at all) put no marker up. */
    @Test
    public void noMarkerForAnInaccurateOrMissingPosition() throws Exception {
        String incident = issueCheck();
        answerAt(incident, "hanako@example.jp", "hanako1234", null, null);

        GoogleMap map = issuerMap(incident);

        assertEquals(new ArrayList<Marker>(), visible(map));
    }
}
