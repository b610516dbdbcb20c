/*
 * Tests the disaster-manual screen opened from home. It lists the company's manual files. Tapping
 * one queues a DownloadManager request for the stub server's download URL, saved under Download
 * with the file's listed name, and shows a toast. A company without manuals gets an alert instead
 * and stays on home.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import jp.fentaria.bcp.ui.DisasterManualActivity_;

/**
 * The disaster manuals from the home screen, and the download of one.
 */
public class ManualTest extends AppTestBase {

    @Test
    public void listsManualsAndEnqueuesTheDownload() throws Exception {
        Activity home = home("hanako@example.jp", "hanako1234");
        click(home, R.id.manual);
        Activity manuals = next(home);

        assertEquals(DisasterManualActivity_.class, manuals.getClass());
        assertEquals(List.of(List.of("防災マニュアル.pdf", "＞"), List.of("緊急連絡先一覧.txt", "＞")), Screens.rows(manuals));

        // Tapping the first row must queue exactly one request, read back from Robolectric's
        // DownloadManager shadow.
        clickRow(manuals, 0);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) manuals.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        String url = "http://127.0.0.1:" + stubserver.ApiServer.DEFAULT_PORT
                + "/fileDownload?key=4daffb56-b835-4988-a42a-e11b812144c3";
        assertEquals(url, request.getUri().toString());
        // The destination keeps the name shown in the row, so the saved file matches what the
        // member tapped.
        assertTrue(request.getDestination().toString().endsWith("/Download/防災マニュアル.pdf"));
        assertEquals("ダウンロードを開始しました。", ShadowToast.getTextOfLatestToast());
        // What DownloadManager fetches from there, with no headers, is the manual's file.
        try (InputStream in = new URL(url).openStream()) {
            // Five bytes are enough to see the PDF signature at the start of the file.
            assertTrue(new String(in.readNBytes(5)).startsWith("%PDF"));
        }
    }

    @Test
    public void companyWithoutManualsShowsNoticeAndStays() {
        // This account's company has no manuals in the stub data.
        Activity home = home("osaka@example.jp", "osaka1234");
        // The login screen's storage permission request is still queued: drop it first.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        click(home, R.id.manual);

        // The notice appears in place of the list screen, and no activity is started.
        assertEquals(home.getString(R.string.manual_not_entry), alert());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
