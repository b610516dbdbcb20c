/*
 * Shows the employee list for the signed-in user's company, hosted in a GroupDetailFragment. Each
 * resume requests the group detail for the user's own company code, with a progress dialog. A
 * failure can be retried, which calls loadGroupDetailData again with the saved request state.
 * Cancelling the retry closes the screen. On success, onReceiveDetail builds the user list for the
 * fragment. If the user appears among the members, it also refreshes the stored profile and
 * company info.
 */
package jp.fentaria.bcp.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.company.CompanySummaryModel;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.group.GroupDetailModel;
import jp.fentaria.bcp.model.user.UserDetailModel;
import jp.fentaria.bcp.ui.group.GroupDetailFragment;
import jp.fentaria.bcp.util.Util;

public class GroupDetailActivity extends BaseActivity {

    GroupDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailFragment = Util.newFragment(GroupDetailFragment.class);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content, detailFragment, GroupDetailFragment.TAG);
        transaction.commit();

        setActionbarTitle(R.drawable.tab_groupsummary, "従業員一覧", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // null means a fresh request with no saved retry state; the list is reloaded on every
        // resume.
        loadGroupDetailData(null);
    }

    public void loadGroupDetailData(RequestSave saved) {
        // Listener shared by success, retry and cancel; saved carries earlier request state into
        // the retried call.
        ProgressModelRequestListener<GroupDetailModel> request = new ProgressModelRequestListener<GroupDetailModel>(this, saved) {
            @Override
            public void onSuccessResponse(GroupDetailModel response) {
                onReceiveDetail(response);
            }

            @Override
            protected void onRetryStart(RequestSave saved, ApiErrorModel errorModel, VolleyError error) {
                loadGroupDetailData(saved);
            }

            @Override
            protected void onRetryCanceled() {
                finish();
            }
        };
        // The company code comes from the locally stored self user.
        User self = UserDatabase.loadSelf(this, getSetting());
        request.setMessage(getString(R.string.common_network_progress));
        // The progress message is set before showDialog displays it while the request runs.
        request.setRequest(getAPI().getGroupAPI().getGroupDetail(request, self.getCompanyCode()))
                .showDialog();
    }

    protected void onReceiveDetail(GroupDetailModel group) {
        if (detailFragment != null) {
            List<UserDetailModel> users;
            // Without members, the list holds just the user's own stored profile, so the fragment
            // never gets an empty list from this path.
            if (group.members != null) {
                users = Util.convert(group.members);
            } else {
                users = new ArrayList<UserDetailModel>();
                users.add(0, UserDatabase.loadSelfModel(this, getSetting()));
            }
            User self = UserDatabase.loadSelf(this, getSetting());
            // 自分自身の情報が含まれていれば保存済みのユーザー情報を更新する
            for (int i=0; group.members != null && i<group.members.length; i++) {
                // Compares each member's userId with the stored user's unique id; only the first
                // match is applied, because of the break.
                if (group.members[i].userId.equals(self.getUniqueId())) {
                    UserDetailModel selfModel = self.getUserDetailModel();
                    selfModel.name = group.members[i].name;
                    selfModel.isAnswerAuth = group.members[i].isAnswerAuth;
                    selfModel.isSafetyConfirmation = group.members[i].isSafetyConfirmation;
                    CompanySummaryModel companyModel = self.getCompanyModel();
                    companyModel.companyName = group.name;
                    companyModel.isAdHidden = group.isAdHidden;
                    // Saves the updated name, permission flags, company name and ad flag. The
                    // fragment's onResume is then called again so it runs its resume steps after
                    // the stored data has changed.
                    getSetting().onUpdateUser(selfModel, companyModel);
                    detailFragment.onResume();
                    break;
                }
            }
            // The list goes to the fragment after any self update.
            detailFragment.updateUsers(users);
        }
    }

}
