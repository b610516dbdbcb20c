/*
 * Drives the home screen's employee list against the `server` stub. The first test changes a user
 * on the server after login, then opens the list. It checks that each member row shows the
 * member's role text and a chevron, that the locally stored self record now has the server's
 * changes, and that one member's roles screen lists every role. The second test sets each user's
 * roles JSON to check three things: how the first role builds the row text, whether a row can be
 * tapped, and what the roles screen lists.
 */
package jp.fentaria.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import java.util.List;

import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.ui.GroupDetailActivity_;
import jp.fentaria.bcp.ui.GroupDetailRolesActivity_;
import jp.fentaria.bcp.util.Setting;

/**
 * The employee list from the home screen, and one member's roles.
 */
public class EmployeeListTest extends AppTestBase {

    @Test
    public void listsMembersRefreshesSelfAndOpensRoles() {
        Activity home = home("hanako@example.jp", "hanako1234");
        // Meanwhile the company renamed hanako and let her issue safety checks.
        server.user("hanako@example.jp").name = "佐藤 花子(総務)";
        server.user("hanako@example.jp").isSafetyConfirmation = true;

        click(home, R.id.grouplist);
        Activity list = next(home);

        assertEquals(GroupDetailActivity_.class, list.getClass());
        assertEquals(List.of(List.of("山田 一郎：災害対策本部長", "＞"), List.of("佐藤 花子(総務)：班長", "＞"), List.of("鈴木 次郎")),
                Screens.rows(list));
        // The stored self record now carries the name and right the server changed after login, so
        // these values reached the local database by the time the list was shown.
        User self = UserDatabase.loadSelf(list, new Setting(list));
        assertEquals("佐藤 花子(総務)", self.getName());
        assertTrue(self.getSafetyConfirmation());
        assertEquals("株式会社めぐみ商事", self.getCompanyName());
        assertTrue(list.findViewById(R.id.v_anpi_button).isShown());

        // Row 0 is the member with two roles, so the roles screen shows one row per role in the
        // server's order.
        Activity roles = openRow(list, 0);

        assertEquals(GroupDetailRolesActivity_.class, roles.getClass());
        assertEquals("山田 一郎", text(roles, R.id.roles_name));
        assertEquals(List.of(List.of("災害対策本部長"), List.of("連絡責任者")), Screens.rows(roles));
    }

    @Test
    public void rolesStringGivesRowTextClickabilityAndRoleList() {
        // Only the first entry of each roles array reaches the list row. The empty array below
        // leaves the bare name, with no chevron and no tap.
        server.user("admin@example.jp").roles = "[{\"id\":\"9\",\"name\":\"班長\"}]";
        server.user("hanako@example.jp").roles =
                "[{\"id\":\"3\",\"name\":\"救護\"},{\"id\":\"4\",\"name\":\"消火\"},{\"id\":\"5\",\"name\":\"連絡\"}]";
        server.user("jiro@example.jp").roles = "[]";
        Activity home = home("jiro@example.jp", "jiro1234");
        click(home, R.id.grouplist);
        Activity list = next(home);

        assertEquals(List.of(List.of("山田 一郎：班長", "＞"), List.of("佐藤 花子：救護", "＞"), List.of("鈴木 次郎")), Screens.rows(list));
        // The login screen's storage permission request is still queued: drop it first.
        while (shadowOf(list).getNextStartedActivity() != null) {
        }
        // Row 2 has no roles, so the tap must start nothing. Draining the queue first makes the
        // null check below mean exactly that.
        clickRow(list, 2);
        assertNull(shadowOf(list).getNextStartedActivity());

        Activity roles = openRow(list, 1);
        assertEquals("佐藤 花子", text(roles, R.id.roles_name));
        assertEquals(List.of(List.of("救護"), List.of("消火"), List.of("連絡")), Screens.rows(roles));

        // Roles given by id alone give no role text, and the list and the member's roles still show.
        server.user("admin@example.jp").roles = "[{\"id\":\"3\"},{\"id\":\"4\"}]";
        // The list picks up the id-only roles after coming back. The name then stands alone, yet
        // the row keeps its chevron, opens, and shows an empty roles list.
        back(list, roles);
        assertEquals(List.of("山田 一郎", "＞"), Screens.rows(list).get(0));
        assertEquals(List.of(), Screens.rows(openRow(list, 0)));
    }
}
