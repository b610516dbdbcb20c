/*
 * Shows the roles of one group member. onCreate puts a GroupDetailRolesFragment in R.id.content,
 * and each onResume writes the member name from the intent and requests the group detail for the
 * signed-in user's company code. On success, onReceiveDetail finds the member whose userId matches
 * the intent extra, splits that member's roles text into role names and hands them to the
 * fragment. A retry calls loadGroupDetailData again with the retry RequestSave, and a cancelled
 * retry finishes the activity. newIntent fills the two extras the other methods read.
 */
package jp.fentaria.bcp.ui;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.group.GroupDetailModel;
import jp.fentaria.bcp.model.user.UserDetailModel;
import jp.fentaria.bcp.ui.group.GroupDetailRolesFragment;
import jp.fentaria.bcp.util.Util;

public class GroupDetailRolesActivity
        extends BaseActivity {
    /**
     * Created in onCreate; onReceiveDetail does nothing while it is null.
     */
    GroupDetailRolesFragment rolesFragment;
    /**
     * Intent extra keys under which newIntent carries the member, so each instance keeps its own.
     */
    static final String EXTRA_ROLE_USERID = "EXTRA_ROLE_USERID";
    static final String EXTRA_ROLE_USERNAME = "EXTRA_ROLE_USERNAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rolesFragment = Util.newFragment(GroupDetailRolesFragment.class);
        FragmentTransaction t = getFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container and tags the new one so it can
        // be found by GroupDetailRolesFragment.TAG.
        t.replace(R.id.content, rolesFragment, GroupDetailRolesFragment.TAG);
        t.commit();

        setActionbarTitle(R.drawable.tab_groupsummary,"役割",false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AQuery q =new AQuery(this);
        // Runs on every resume, so the name always comes from the current intent; a missing extra
        // gives null text.
        q.id(R.id.roles_name).text(getIntent().getStringExtra(EXTRA_ROLE_USERNAME));
        // Null means no earlier request to resume; onRetryStart passes the saved retry request
        // back through this same method.
        loadGroupDetailData(null);
    }


    public void loadGroupDetailData(RequestSave save){
        ProgressModelRequestListener<GroupDetailModel> requestListener = new ProgressModelRequestListener<GroupDetailModel>(this, save) {
            @Override
            public void onSuccessResponse(GroupDetailModel model) {
                GroupDetailRolesActivity.this.onReceiveDetail(model);
            }

            @Override
            protected void onRetryStart(RequestSave retry, ApiErrorModel error, VolleyError volley) {
                GroupDetailRolesActivity.this.loadGroupDetailData(retry);
            }

            @Override
            protected void onRetryCanceled() {
                GroupDetailRolesActivity.this.finish();
            }
        };
        // The company code of the signed-in user selects the group; self is dereferenced, so
        // loadSelf must return a user here.
        User self = UserDatabase.loadSelf(this, getSetting());
        requestListener.setMessage(getString(R.string.common_network_progress));
        // The progress message is set before showDialog, so the dialog opens with that text while
        // the request runs.
        requestListener.setRequest(getAPI().getGroupAPI().getGroupDetail(requestListener,self.getCompanyCode())).showDialog();
    }

    /**
     * 詳細を受信後にメイン画面の操作を行う
     */
    protected void onReceiveDetail(GroupDetailModel model) {
        if (rolesFragment != null){
            // Starts from a blank model, which is replaced by the first member whose userId equals
            // the extra.
            UserDetailModel roleUser =new UserDetailModel() ;
            String roleUserId = getIntent().getStringExtra(EXTRA_ROLE_USERID);
            for(int i=0;i <model.members.length;i++){
                if(model.members[i].userId.equals(roleUserId)){
                    roleUser =model.members[i];
                    break;
                }
            }
            List<String> roles = new ArrayList<>();
            // Strips brackets, braces and quotes, then splits on commas:
            // [{"id":"7","name":"Chief"}] becomes id:7,name:Chief and then the items "id:7" and
            // "name:Chief".
            String[] stringArray = roleUser.roles.replace("[", "").replace("]", "").replace("{","").replace("}","").replace("\"","").split(",");
            // Reads pairs and keeps every second item minus its first five characters, so
            // "name:Lead" gives "Lead". An odd trailing item or one shorter than five characters is
            // skipped, an empty string yields no roles, and a comma inside a value shifts the pairs.
            for (int rolesids = 0; rolesids + 1 < stringArray.length; rolesids+=2) {
                if (stringArray[rolesids+1].length() >= 5) {
                    roles.add(stringArray[rolesids+1].substring(5));
                }
            }
            // The list may be empty when no item qualifies.
            rolesFragment.updateRoles(roles);
        }
    }

    /**
     * Builds the intent for the class returned by Util.annotation, carrying both extras that
     * onResume and onReceiveDetail read.
     */
    public static Intent newIntent(Context context,String userid,String username) {
        Intent intent = new Intent(context, Util.annotation(GroupDetailRolesActivity.class));
        intent.putExtra(EXTRA_ROLE_USERID, userid);
        intent.putExtra(EXTRA_ROLE_USERNAME, username);
        return intent;
    }


}
