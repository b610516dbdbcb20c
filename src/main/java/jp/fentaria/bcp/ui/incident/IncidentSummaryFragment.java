/*
 * Lists incident summaries in a ListView and refreshes them from the server on every resume.
 * connectIncidentHistory requests histories since the stored lastHistoriesUpdate and records the
 * new update time right away. On success it saves the incidents to IncidentDatabase and copies the
 * server's flags onto the stored user. loadHistoryData then reads the summaries into incidentLogs,
 * and setupHistoryUI attaches the adapter or tells it the rows changed. updateIncidentView fills
 * one summary card and is used both by the adapter rows and by IncidentDetailFragment for its
 * header. Progress is shown with pushProgress and popProgress calls, and each request and local
 * load pushes once and pops once.
 */
package jp.fentaria.bcp.ui.incident;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.game.util.GameUtil;
import com.eaglesakura.lib.android.game.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.company.CompanySummaryModel;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.incident.IncidentModel;
import jp.fentaria.bcp.model.incident.IncidentModelList;
import jp.fentaria.bcp.model.user.UserDetailModel;
import jp.fentaria.bcp.ui.IncidentDetailActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.Util;

/**
 * Historyタブの中身。
 * <p/>
 */
public class IncidentSummaryFragment extends BaseFragment {

    public static final String TAG = IncidentSummaryFragment.class.getSimpleName();

    /**
     * Request code for opening an incident preview from onIncidentClicked; resultIncidentDetail
     * does nothing with the result.
     */
    static final int REQUEST_OPEN_INCIDENT = 12547;

    ListView list;

    /**
     * Holds a separate IncidentSummaryFragment instance made by Util.newFragment; only its
     * isAdded() state is read in onSuccessResponse.
     */
    IncidentSummaryFragment historyFragment;

    /**
     * Replaced as a whole by loadHistoryData; the adapter reads the field at each call, so the new
     * list shows after notifyDataSetChanged.
     */
    List<Incident> incidentLogs = new ArrayList<Incident>();
    /**
     * Previous update time sent with the histories request, copied from the user's
     * lastHistoriesUpdate.
     */
    Date lastDate = null;

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.card_incidentsummary, null);
            }

            // The self user is read from the database every time a row is bound. showNextMark true
            // shows the next mark.
            updateIncidentView(IncidentSummaryFragment.this, (ViewGroup) convertView, incidentLogs.get(position), true, UserDatabase.loadSelf(getActivity(), getSetting()));

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return incidentLogs.get(position);
        }

        @Override
        public int getCount() {
            return incidentLogs.size();
        }
    };

    public IncidentSummaryFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    void onAfterViews() {
        setupHistoryUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume also refreshes the list after returning from an incident
        // preview.
        connectIncidentHistory();
    }

    private void startUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        this.startActivity(intent);
    }

    /**
     * 現在のデータベースから履歴データをリストアップする。
     */
    public void loadHistoryData() {
        try {
            // The finally block pops this progress even when loading or setupHistoryUI throws.
            pushProgress();

            {
                // 履歴リストの取得
                IncidentDatabase db = new IncidentDatabase(getActivity(), DBType.Read);
                try {
                    // If the query fails, the previous incidentLogs stay in place and the error is
                    // only logged.
                    incidentLogs = db.listIncidentsSummary();
                } catch (Exception e) {
                    LogUtil.log(e);
                } finally {
                    db.dispose();
                }
            }

            // UIをアップデート
            setupHistoryUI();
        } finally {
            popProgress();
        }
    }

    /**
     * 履歴をサーバーから取得する
     */
    void connectIncidentHistory() {
        // Popped either in onSuccessResponse or in onRetryStart before the retry pushes again.
        pushProgress();
        historyFragment = Util.newFragment(IncidentSummaryFragment.class);

        ProgressModelRequestListener<IncidentModelList> listener = new ProgressModelRequestListener<IncidentModelList>(IncidentSummaryFragment.this, null) {
            @Override
            public void onSuccessResponse(IncidentModelList response) {
                LogUtil.log("history updated!" + response);

                // 履歴データを保存
                {
                    IncidentDatabase db = new IncidentDatabase(IncidentSummaryFragment.this.getActivity(), DBType.Read);
                    // The incidents are saved before loadHistoryData runs, so the reload reads the
                    // stored data rather than the response.
                    db.update(response.incidents.toArray(new IncidentModel[0]));
                    db.dispose();

                    // ユーザー情報を更新
                    User user = UserDatabase.loadSelf(IncidentSummaryFragment.this.getActivity(), IncidentSummaryFragment.this.getSetting());
                    // Copies the server's answer-authority, safety-confirmation and ad-hidden
                    // flags onto the stored user through onUpdateUser.
                    UserDetailModel model = user.getUserDetailModel();
                    model.isAnswerAuth = response.isAnswerAuth;
                    model.isSafetyConfirmation = response.isSafetyConfirmation;
                    CompanySummaryModel companyModel = user.getCompanyModel();
                    companyModel.isAdHidden = response.isAdHidden;
                    IncidentSummaryFragment.this.getSetting().onUpdateUser(model, companyModel);
                }

                // Both branches reload from the database; only the else branch replaces
                // historyFragment. For example, an empty incidents list always takes the else
                // branch.
                if (historyFragment != null && response.incidents.size() > 0 && historyFragment.isAdded()) {
                    // 更新処理
                    LogUtil.log("history updated!");
                    IncidentSummaryFragment.this.loadHistoryData();
                } else {
                    // 初期化処理だったので作り直し
                    historyFragment = Util.newFragment(IncidentSummaryFragment.class);
                    IncidentSummaryFragment.this.loadHistoryData();
                }
                IncidentSummaryFragment.this.popProgress();
            }

            @Override
            protected boolean isAutoRetry() {
                return true;
            }

            @Override
            protected void onRetryStart(RequestSave req, ApiErrorModel errorModel, VolleyError error) {
                // The pending progress is popped before connectIncidentHistory pushes its own,
                // which keeps pushes and pops balanced across retries.
                IncidentSummaryFragment.this.popProgress();
                IncidentSummaryFragment.this.connectIncidentHistory();
            }
        };

        User user = UserDatabase.loadSelf(getActivity(), getSetting());
        UserDetailModel model = user.getUserDetailModel();
        // Read before it is overwritten below, so the request carries the previous update time.
        lastDate = model.lastHistoriesUpdate;

        listener.setMessage(getString(R.string.common_network_progress));
        listener.setRequest(getAPI().getIncidentAPI().getHistories(listener, lastDate));

        CompanySummaryModel companyModel = user.getCompanyModel();
        // The new time is saved as soon as the request is queued, before any response arrives.
        model.lastHistoriesUpdate = new Date(System.currentTimeMillis());// 更新完了日付の書き込み
        getSetting().onUpdateUser(model, companyModel);
    }

    /**
     * 履歴情報をリフレッシュする。
     */
    void setupHistoryUI() {
        // Needs list to be bound. The first call attaches the adapter and later calls tell the list
        // its rows changed.
        if (list.getAdapter() == null) {
            // list must already be bound from the layout before this runs.
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 選択した履歴情報を開く。
     */
    void onIncidentClicked(Incident incident) {
        // ログ内容を開く
        // 履歴内容をプレビュー
        Intent intent = IncidentDetailActivity.newIncidentPreviewIntent(getActivity(), incident, false, false);
        // The result returns under REQUEST_OPEN_INCIDENT.
        startActivityForResult(intent, REQUEST_OPEN_INCIDENT);
    }

    void resultIncidentDetail(int result, Intent data) {
    }

    /**
     * 履歴概要の見た目を設定する。
     * <p/>
     *
     * @param showNextMark 次へマークを表示するか否か
     */
    public static void updateIncidentView(Fragment self, ViewGroup view, Incident incident, boolean showNextMark, User user) {
        // Also used by the detail screen with showNextMark false. Every field is set on each call
        // because rows are recycled.
        AQuery q = new AQuery(view);

        // 日付の設定
        q.id(R.id.incident_modified).text(Util.toString(incident.getModified()));

        // 概略の設定
        q.id(R.id.incident_title).text(incident.getOverview());

        // 発信元の設定
        String senderTodoufuken = incident.getSenderTodoufukenName();
        String senderShikuchouson = incident.getSenderShikuchousonName();

        // percent情報
        String percentOfResponses = incident.getPercentOfResponses();

        // The sender shows only when both names are non-empty, joined by one space, for example "A
        // B"; otherwise the text is cleared.
        if (!(GameUtil.isEmpty(senderTodoufuken)) && !(GameUtil.isEmpty(senderShikuchouson))) {
            q.id(R.id.incident_sender).text(String.format("%s %s", senderTodoufuken, senderShikuchouson));
        } else {
            q.id(R.id.incident_sender).text("");
        }

        // The rate and its label show only for a non-empty value when the user has answer
        // authority; without a stored user they stay hidden.
        if (percentOfResponses != null && !percentOfResponses.isEmpty() && user != null && user.getAnswerAuth()) {
            // 回答率の設定
            q.id(R.id.incident_percent).visible();
            q.id(R.id.incident_answer_num).visible();
            q.id(R.id.incident_percent).text(percentOfResponses);
        } else {
            q.id(R.id.incident_percent).gone();
            q.id(R.id.incident_answer_num).gone();
        }

        // ビューの背景設定
        q.id(R.id.view_history_row).background(incident.getBackground());

        // アイコンの設定
        q.id(R.id.incident_type_icon).image(incident.getIncidentDrawableId());
        q.id(R.id.incident_readed_icon).image(incident.getMailInfoDrawableId());

        // Rows pass true to show the next mark; the detail screen passes false to hide it.
        q.id(R.id.nextmark).visibility(showNextMark ? View.VISIBLE : View.GONE);
    }

}
