/*
 * Robolectric tests of the ad banner on the incident detail screen, plus a plain unit test of
 * AdDataModel.filter. issueAndOpen has a check issued by another Device over HTTP, optionally
 * finished on the stub server, then logs this user in and opens the first history row. The banner
 * checks move time forward with the shadow main looper and read the next ACTION_VIEW intent
 * through assertLinkOpened.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.fentaria.bcp.model.ad.AdDataModel;
import jp.fentaria.bcp.ui.IncidentDetailActivity;
import jp.fentaria.bcp.util.Setting;

/**
 * The ad banner on a finished incident's screen shows the ads for the user's municipality.
 */
public class AdBannerTest extends AppTestBase {

    @Test
    public void finishedIncidentShowsOwnMunicipalitysAdAndTapOpensItsLink() throws Exception {
        // Company 100000000's check is issued by the admin account and then finished, so the
        // banner should show.
        Activity detail = issueAndOpen("hanako@example.jp", "hanako1234", "100000000", true);
        ImageView banner = detail.findViewById(R.id.ad_image);

        assertTrue(banner.isShown());
        // A BitmapDrawable shows that an image was actually loaded into the banner.
        assertTrue(banner.getDrawable() instanceof BitmapDrawable);
        banner.performClick();
        assertLinkOpened("https://example.org/chiyoda");
        // A minute later the banner rotates, round robin, through the filtered ads: 大阪市's never comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Screens.idle();
        banner.performClick();
        assertLinkOpened("https://example.org/chiyoda");
        // Leaving the screen and coming back keeps the rotation going.
        Object shown = banner.getDrawable();
        // Pausing and resuming the screen stands in for leaving it and coming back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Screens.idle();
        // A different drawable object after the resume shows the rotation kept running.
        assertNotSame(shown, banner.getDrawable());
    }

    @Test
    public void noBannerWhileIncidentOpenOrWhenCompanyHidesAds() throws Exception {
        // The same company, but with the incident left open, so no banner is expected.
        Activity open = issueAndOpen("hanako@example.jp", "hanako1234", "100000000", false);
        assertFalse(open.findViewById(R.id.ad_image).isShown());

        // For company 200000000 the user issues the check themselves, and it is finished.
        Activity hidden = issueAndOpen("osaka@example.jp", "osaka1234", "200000000", true);
        assertEquals("osaka@example.jp", new Setting(hidden).getUserId());
        // This confirms the incident is finished, so the hidden banner comes from the company
        // setting and not from the incident's state.
        assertTrue(((IncidentDetailActivity) hidden).getIncident().isFinished());
        ImageView banner = hidden.findViewById(R.id.ad_image);
        assertFalse(banner.isShown());
        // No drawable at all means no image was loaded while the banner was hidden.
        assertNull(banner.getDrawable());
    }

    @Test
    public void filterKeepsOnlyAdsTargetedAtTheMunicipality() {
        AdDataModel chiyoda = ad("131016");
        AdDataModel osaka = ad("271004");
        AdDataModel both = ad("271004", "131016");
        // No target list (null), so filter always drops it.
        AdDataModel untargeted = new AdDataModel();
        List<AdDataModel> ads = new ArrayList<>(Arrays.asList(chiyoda, osaka, both, untargeted));

        AdDataModel.filter(Collections.singletonList("131016"), ads);
        // chiyoda and both share "131016" and keep their order; osaka and untargeted are removed.
        assertEquals(Arrays.asList(chiyoda, both), ads);

        // A company without a municipality gets no ads.
        AdDataModel.filter(Collections.singletonList(null), ads);
        assertTrue(ads.isEmpty());
    }

    static AdDataModel ad(String... shikuchousonIds) {
        AdDataModel ad = new AdDataModel();
        // Arrays.asList gives a fixed-size list, which filter only reads.
        ad.shikuchousonIds = Arrays.asList(shikuchousonIds);
        return ad;
    }

    /**
     * The user's company issues a check (finished by its console if asked); the user logs in and
     * opens it from the history tab.
     */
    Activity issueAndOpen(String id, String password, String companyCode, boolean finished) throws Exception {
        // Only company 100000000 issues through the admin account; any other company's user issues
        // the check with their own login.
        String issuer = companyCode.equals("100000000") ? "admin@example.jp" : id;
        String issuerPassword = companyCode.equals("100000000") ? "admin1234" : password;
        // sendCheck returns the uniqueId of the first incident in the issuer's histories.
        String uniqueId = device(issuer, issuerPassword).sendCheck("全社員", true, "訓練です。");
        if (finished) {
            server.finishIncident(uniqueId);
        }
        Activity home = home(id, password);
        tab(home, 1);
        // Tab 1 is the history tab; row 0 opens the first incident listed.
        return openRow(home, 0);
    }
}
