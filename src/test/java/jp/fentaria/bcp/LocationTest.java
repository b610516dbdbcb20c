/*
 * Checks two things with location permission granted. Turning the reply screen's GPS switch on
 * starts GetLocationService_. An answer sent after two position updates is stored at the server
 * with the later position, the inaccuracy flag false and a GPS time set.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;

import java.util.Map;

import jp.fentaria.bcp.service.GetLocationService_;

/**
 * With the GPS switch on, the location service follows the device's position and the reply
 * carries it.
 */
public class LocationTest extends AppTestBase {

    @Test
    public void replyCarriesThePositionTheServiceTook() throws Exception {
        String incident = issueCheck();
        Activity detail = openIncident(home("hanako@example.jp", "hanako1234"), incident);
        Activity reply = openReply(detail);

        grantLocation();
        click(reply, R.id.gps_switch);
        assertEquals(GetLocationService_.class, runStartedService().getClass());
        // Two fixes are fed so the stored answer shows that the latest one wins over the first.
        moveTo(35.6800, 139.7600);
        moveTo(35.6812, 139.7671);
        click(reply, R.id.answer);

        // With a position at hand, sending raises no alert on the reply screen.
        assertNull(alert());
        back(detail, reply);
        assertEquals("回答を送信しました。", alert());
        Map<String, Object> answer = server.storedAnswer(incident, "hanako@example.jp");
        Map<?, ?> loc = (Map<?, ?>) answer.get("loc");
        assertEquals(35.6812, (Double) loc.get("latitude"), 1e-9);
        assertEquals(139.7671, (Double) loc.get("longitude"), 1e-9);
        assertEquals(false, loc.get("inaccuracy"));
        assertNotNull(answer.get("gpsDate"));
    }
}
