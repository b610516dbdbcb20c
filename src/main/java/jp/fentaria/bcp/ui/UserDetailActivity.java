/*
 * Builds a three-tab screen of user details, received incident history and settings, and keeps the
 * local incident store in step with the server. Each tab's listener creates its fragment on first
 * selection and detaches and reattaches it on later switches. On creation it fetches the Firebase
 * messaging token, stores it in the user preferences and posts it to the server. Once views are
 * ready it requests incident histories newer than the user's stored update time, writes them to
 * IncidentDatabase, records the last unique id in the settings and asks the history fragment to
 * reload.
 */
package jp.fentaria.bcp.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.game.util.GameUtil;
import com.eaglesakura.lib.android.game.util.LogUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.VoidModel;
import jp.fentaria.bcp.model.company.CompanySummaryModel;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.incident.IncidentModel;
import jp.fentaria.bcp.model.incident.IncidentModelList;
import jp.fentaria.bcp.model.user.UserDetailModel;
import jp.fentaria.bcp.ui.incident.IncidentSummaryFragment;
import jp.fentaria.bcp.ui.usr.UserDetailFragment;
import jp.fentaria.bcp.ui.usr.UserDetailSettingFragment;
import jp.fentaria.bcp.util.Util;

public class UserDetailActivity extends BaseActivity {
    /**
     * Stays null until the history tab is first selected, so the history response handlers check
     * it before asking for a reload.
     */
    IncidentSummaryFragment historyFragment;

    UserDetailFragment userInfomationFragment;

    UserDetailSettingFragment userInfomationSettingFragment;

    /**
     * Copied from the stored user's lastHistoriesUpdate in connectIncidentHistory and passed to
     * the history requests; it is null until that method runs.
     */
    Date lastDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tab navigation mode is needed for the tabs added below to appear as a tab bar.
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Tabs are added in the order TOP, history, settings; ActionBar selects the first tab
        // added, so the TOP tab's onTabSelected runs and creates the user fragment.
        initializeUserTab();
        initializeHistoryTab();
        initializeSettingTab();
        updateGcmToken();
    }

    /**
     * The token is fetched asynchronously, so everything that uses it happens inside the
     * completion listener rather than after getToken returns.
     */
    void updateGcmToken() {
        try {
            pushProgress();

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed token task ends here quietly, with nothing stored and nothing sent.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    String registerId = task.getResult();
                    LogUtil.log("GCM Registered :: " + registerId);
                    // An empty token is rejected before it can overwrite the stored one.
                    if (GameUtil.isEmpty(registerId)) {
                        throw new IllegalArgumentException("register id is null");
                    }
                    // GCMのトークンをユーザー設定に保存する
                    getSetting().getUserPref().gcmToken().put(registerId);
                    LogUtil.log("update Gcm Token");
                    // A null request starts a fresh send; only the retry path passes a saved
                    // RequestSave back in.
                    sendNewGcmRegisterId(null);
                }
            });
        } finally {
            popProgress();
        }
    }

    /**
     * The token sent is read from getSetting().getGcmToken() rather than taken as a parameter, so
     * this must run after the token has been put into the user preferences.
     */
    void sendNewGcmRegisterId(final RequestSave request) {
        ProgressModelRequestListener<VoidModel> listener = new ProgressModelRequestListener<VoidModel>(this, request) {
            @Override
            protected void onRetryStart(RequestSave request, ApiErrorModel error, VolleyError volley_error) {
                // A retry re-enters this method with the saved request, which builds a new
                // listener and sends the stored token again.
                sendNewGcmRegisterId(request);
            }

            @Override
            public void onSuccessResponse(VoidModel response) {
                // do nothing
            }
        };

        // GCM RegisterIdの更新をHttp経由で投稿する
        listener.setRequest(getAPI().getUserAPI().refreshGcmToken(listener, getSetting().getGcmToken())).showDialog();
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // The history sync waits for onAfterViews so that the fragments and views it may update
        // exist.
        connectIncidentHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void connectIncidentAreaHistory() {
        ProgressModelRequestListener<IncidentModel[]> listener = new ProgressModelRequestListener<IncidentModel[]>(this, null) {
            @Override
            protected void onRetryStart(RequestSave request, ApiErrorModel error, VolleyError volley_error) {
            }

            @Override
            protected boolean isAutoRetry() {
                return true;
            }

            @Override
            public void onSuccessResponse(IncidentModel[] response) {
                // Opens its own database handle per response and releases it with dispose further
                // down.
                IncidentDatabase dbIncident = new IncidentDatabase(getSelf(), DBType.Read);
                dbIncident.update(response);

                // DB内のデータを特定する文字列を更新
                getSetting().setLastReplyIncident(dbIncident.lastuniqueId());

                // A reload happens only when the response has at least one incident and the
                // history fragment exists and is added; in any other case the next tab selection
                // shows the stored data.
                if (historyFragment != null && response.length > 0 && historyFragment.isAdded()) {
                    LogUtil.log("history updated!");
                    historyFragment.loadHistoryData();
                } else {
                    LogUtil.log("not notify");
                }

                dbIncident.dispose();
                onResume();
            }
        };

        listener.setMessage(getString(R.string.common_network_progress));
        listener.setRequest(getAPI().getIncidentAPI().getAreaHistories(listener, lastDate));
    }

    void connectIncidentHistory() {
        ProgressModelRequestListener<IncidentModelList> listener = new ProgressModelRequestListener<IncidentModelList>(this, null) {
            @Override
            protected void onRetryStart(RequestSave request, ApiErrorModel error, VolleyError volley_error) {
            }

            @Override
            protected boolean isAutoRetry() {
                return true;
            }

            @Override
            public void onSuccessResponse(IncidentModelList response) {
                IncidentDatabase dbIncident = new IncidentDatabase(getSelf(), DBType.Read);
                // Converts the list to an array to reuse the same update(IncidentModel[]) path as
                // the area history.
                dbIncident.update(response.incidents.toArray(new IncidentModel[0]));

                // DB内のデータを特定する文字列を更新
                getSetting().setLastReplyIncident(dbIncident.lastuniqueId());
                dbIncident.dispose();

                // An empty incidents list skips the reload, just as an empty array does in the
                // area history handler.
                if (historyFragment != null && response.incidents.size() > 0 && historyFragment.isAdded()) {
                    LogUtil.log("history updated!");
                    historyFragment.loadHistoryData();
                } else {
                    LogUtil.log("not notify");
                }
                onResume();
            }
        };

        // Reads the stored user and company together so both can be saved back unchanged apart
        // from the timestamp.
        User userInfo = UserDatabase.loadSelf(getSelf(), getSetting());
        // データベースのデータを取得する
        UserDetailModel userData = userInfo.getUserDetailModel();
        // lastDate must be read before the timestamp is overwritten below; otherwise the request
        // would ask for histories newer than the present time. For example, with a stored 09:00
        // the request uses 09:00 and the stored value then becomes the current time.
        lastDate = userData.lastHistoriesUpdate;

        listener.setRequest(getAPI().getIncidentAPI().getHistories(listener, lastDate));

        CompanySummaryModel companyInfo = userInfo.getCompanyModel();

        //更新したので現在時刻のタイムスタンプを入れる
        userData.lastHistoriesUpdate = new Date(System.currentTimeMillis());
        getSetting().onUpdateUser(userData, companyInfo);
    }

    void initializeUserTab() {
        final ActionBar actionBar = getActionBar();
        ActionBar.Tab tab = actionBar.newTab();
        // Unselecting detaches the fragment instead of removing it, so its state survives while
        // another tab is shown and is restored by attach.
        tab.setIcon(R.drawable.tab_user).setText("TOP").setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

                if (userInfomationFragment != null) {
                    ft.detach(userInfomationFragment);
                }
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

                // Every tab selection resumes the banner; bannarView is null until the layout has
                // been bound.
                if (bannarView != null) {
                    bannarView.onActivityResume();
                }

                if (userInfomationFragment == null) {
                    userInfomationFragment = Util.newFragment(UserDetailFragment.class);
                    // replace on first creation clears whatever another tab left in R.id.content,
                    // and the tag lets the fragment be found by its class's TAG.
                    ft.replace(R.id.content, userInfomationFragment, UserDetailFragment.TAG);
                } else {
                    ft.attach(userInfomationFragment);
                }
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        });
        actionBar.addTab(setupCustomTab(tab));
    }

    void initializeHistoryTab() {
        final ActionBar actionBar = getActionBar();
        ActionBar.Tab tab = actionBar.newTab();
        // Follows the same create-then-attach pattern as the TOP tab, and the historyFragment it
        // creates is the one that incident responses reload.
        tab.setIcon(R.drawable.tab_incident).setText("受信履歴").setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                if (historyFragment != null) {
                    ft.detach(historyFragment);
                }
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

                if (bannarView != null) {
                    bannarView.onActivityResume();
                }

                if (historyFragment == null) {
                    historyFragment = Util.newFragment(IncidentSummaryFragment.class);
                    ft.replace(R.id.content, historyFragment, IncidentSummaryFragment.TAG);
                } else {
                    ft.attach(historyFragment);
                }
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        });
        actionBar.addTab(setupCustomTab(tab));
    }

    void initializeSettingTab() {
        final ActionBar actionBar = getActionBar();
        ActionBar.Tab tab = actionBar.newTab();
        // Follows the same create-then-attach pattern; the settings fragment is kept for the
        // activity's lifetime once created.
        tab.setIcon(android.R.drawable.ic_menu_preferences).setText("設定").setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                if (userInfomationSettingFragment != null) {
                    ft.detach(userInfomationSettingFragment);
                }
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

                if (bannarView != null) {
                    bannarView.onActivityResume();
                }

                if (userInfomationSettingFragment == null) {
                    userInfomationSettingFragment = Util.newFragment(UserDetailSettingFragment.class);
                    ft.replace(R.id.content, userInfomationSettingFragment, UserDetailSettingFragment.TAG);
                } else {
                    ft.attach(userInfomationSettingFragment);
                }
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        });
        actionBar.addTab(setupCustomTab(tab));
    }
}
