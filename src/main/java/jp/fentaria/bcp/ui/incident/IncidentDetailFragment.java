/*
 * Shows the mails linked to one incident in a list and sets up the action buttons of the incident
 * detail screen. updateDatas reads the incident id from the fragment arguments and loads that
 * incident's mails from IncidentDatabase into the shared mails array. It then calls updateViews,
 * which binds mailAdapter to the list and shows, hides or disables buttons based on the self user
 * and the incident held by the hosting activity. Button handlers open other screens using the
 * mission's uniqueId, and the reply screen's result comes back through resultIncidentDetail as a
 * dialog. The host must be an IncidentDetailActivity, because getIncident and getMission cast
 * getActivity() to it.
 */
package jp.fentaria.bcp.ui.incident;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.game.util.GameUtil;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.incident.MailModel;
import jp.fentaria.bcp.model.incident.MissionModel;
import jp.fentaria.bcp.ui.AnpiAddMessageActivity;
import jp.fentaria.bcp.ui.AnpiReplyActivity;
import jp.fentaria.bcp.ui.AnswerReferenceActivity;
import jp.fentaria.bcp.ui.IncidentDetailActivity;
import jp.fentaria.bcp.ui.SendAnpiCheckActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.Util;

/**
 * 詳細画面。
 * <p/>
 */
public class IncidentDetailFragment extends BaseFragment {

    /**
     * Key under which createInstanceArgment stores the incident id and updateDatas reads it back.
     */
    static final String ARG_INCIDENT_ID = "ARG_INCIDENT_ID";

    /**
     * ここからJ-anpiを連携する時に利用する。
     */
    private static final int REQUEST_OPEN_ANPIREPLY = 0;
    public static final String TAG = IncidentDetailFragment.class.getSimpleName();

    /**
     * Bound to the layout's android.R.id.list view when the view is created and cleared when it is
     * destroyed; updateViews needs it non-null.
     */
    ListView list;

    /**
     * 関連したメール
     */
    private MailModel mails[];

    public IncidentDetailFragment() {
    }

    /**
     * Rows read the mails field at call time, so a new array from updateDatas appears after
     * notifyDataSetChanged; getCount needs mails to be non-null.
     */
    private final BaseAdapter mailAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mails.length;
        }

        @Override
        public Object getItem(int i) {
            return getMail(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled card_mail views are reused as they are; updateMailView sets title,
            // timestamp and body on each bind, so no text from an earlier mail stays.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.card_mail, null);
            }

            updateMailView(getMail(position), (ViewGroup) view);
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false makes every mail row non-clickable and non-selectable.
            return false;
        }
    };

    public void onResume() {
        super.onResume();
    }

    void onAfterViews() {
        // Loading is skipped when there is no activity, because updateDatas and updateViews both
        // need getActivity().
        if (isDetachedActivity()) {
            return;
        }
        updateDatas();
    }

    /**
     * Activityが消滅しているか
     */
    protected boolean isDetachedActivity() {
        return isDetached() || getActivity() == null;
    }

    /**
     * データを最新の状態に更新する。
     */
    public void updateDatas() {
        // Returns unless isExist() reports true.
        if (!isExist() == true) {
            return;
        }

        String incidentId = getArguments().getString(ARG_INCIDENT_ID);
        // With no incident id there is nothing to show, so the hosting activity is closed instead.
        if (GameUtil.isEmpty(incidentId)) {
            getActivity().finish();
            return;
        }

        // The database is disposed right after the load; the mails array is used after that.
        IncidentDatabase db = new IncidentDatabase(getActivity(), DBType.Read);
        mails = db.loadMails(incidentId);
        db.dispose();

        updateViews();
    }

    /**
     * 全てのViewを最新の状態に更新する。
     */
    void updateViews() {
        if (isDetachedActivity()) {
            return;
        }

        // self may be null; every use below checks it, so with no stored user the anpi button
        // visibility is left unchanged.
        User self = UserDatabase.loadSelf(getActivity(), getSetting());
        Incident incident = getIncident();

        // The first call attaches the adapter. Later calls tell the list its rows changed.
        if (list.getAdapter() == null) {
            list.setAdapter(mailAdapter);
        } else {
            mailAdapter.notifyDataSetChanged();
        }

        AQuery q = new AQuery(getBaseActivity());

        if (self != null) {
            if (self.getSafetyConfirmation()) {
                q.id(R.id.anpi_button).visible();
            } else {
                q.id(R.id.anpi_button).gone();
            }
        }

        // Anpi incidents get the add-message action and the others get the safety-check send
        // action. The anpi checks below only disable or hide, so any single match is enough; for
        // example, a finished incident that still has a response rate keeps answer_input disabled.
        if (incident.isAnpi()) {
            // 安否確認チャットの場合
            q.id(R.id.v_anpi_button).getButton().setText("追加メッセージ (送信画面)");
            q.id(R.id.v_anpi_button).clicked(addMessageListener);

            if (incident.isFinished()) {
                // 回答が終了していれば、変更できないようにしてしまう。
                q.id(R.id.answer_input).enabled(false);
                q.id(R.id.v_anpi_button).enabled(false);
            }

            if (incident.getPercentOfResponses() == null) {
                // 集計結果が出てこない場合は、回答結果を見られない＆回答できないようにする。
                q.id(R.id.answer_reference).enabled(false);
                q.id(R.id.answer_input).enabled(false);
                q.id(R.id.v_anpi_button).enabled(false);
            }

            if (self != null && self.getCreatedUser()) {
                // 発信ユーザーの場合は、自分に回答入力させない
                q.id(R.id.answer_input).enabled(false);
                q.id(R.id.answer_reference).gone();
            }
        } else {
            // メッセージフラグメントの場合は、回答入力フォームをリストから排除
            q.id(R.id.answer_info).gone();
            q.id(R.id.v_anpi_button).clicked(sendAnpiCheckListener);

            if (incident.isInfo()) {
                // 安否確認ではない、Infoの場合は追加メッセージボタンを非表示
                q.id(R.id.anpiConfirmation).gone();
            }
        }

        // サマリの設定
        IncidentSummaryFragment.updateIncidentView(this, (ViewGroup) getView(), incident, false, self);
    }

    /**
     * 詳細viewを設定する
     */
    public static void updateMailView(MailModel mail, View view) {
        AQuery q = new AQuery(view);

        q.id(R.id.maillist_subject).text(mail.title);
        q.id(R.id.maillist_timestamp).text(Util.toString(mail.date));
        q.id(R.id.maillist_body).text(mail.message);
    }

    /**
     * 該当位置のメールを取得
     */
    MailModel getMail(int position) {
        // Positions given by the adapter stay below mails.length.
        return mails[position];
    }

    /**
     * アクティビティから詳細情報を取得する。
     */
    MissionModel getMission() {
        if (getActivity() == null) {
            return null;
        }
        // Returns null when there is no activity; otherwise the activity must be an
        // IncidentDetailActivity.
        return ((IncidentDetailActivity) getActivity()).getMission();
    }

    /**
     * Fragmentの引数を生成する
     */
    public static Bundle createInstanceArgment(String incidentId) {
        // The bundle is meant for setArguments, and updateDatas later reads the id from it under
        // ARG_INCIDENT_ID.
        Bundle result = new Bundle();
        result.putString(ARG_INCIDENT_ID, incidentId);
        return result;
    }

    /**
     * アクティビティから詳細情報を取得する。
     */
    Incident getIncident() {
        // ホスティングActivityから取得
        return ((IncidentDetailActivity) getActivity()).getIncident();
    }

    /**
     * 追加メッセージボタンを無理やり作成。
     */
    View.OnClickListener addMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 追加メッセージボタン → 送信ウィンドウ
            Intent intent = AnpiAddMessageActivity.newIntent(v.getContext(), getMission().uniqueId);
            startActivity(intent);
        }
    };

    /**
     * 安確チェック。
     */
    View.OnClickListener sendAnpiCheckListener = new View.OnClickListener() {
        // The newest mail is taken as the last array element; with three mails, the message at
        // index 2 is sent. At least one mail must be loaded.
        @Override
        public void onClick(View v) {
            // 最新メールの本文で安否確認送信画面を開く
            Intent intent = SendAnpiCheckActivity.newIntent(v.getContext(), mails[mails.length - 1].message);
            startActivity(intent);
        }
    };

    /**
     * 回答集計ボタンが押された場合の処理
     */
    public void onAnswerReference(View view) {
        startActivity(AnswerReferenceActivity.newIntent(view.getContext(), getMission().uniqueId));
    }

    /**
     * 回答入力ボタンが押された
     */
    public void onAnswerInput(View view) {
        // 回答入力はJANPiへ連携する
        Intent intent = AnpiReplyActivity.newIntent(view.getContext(), getMission().uniqueId, getIncident().isTraining());
        // Request code 0 sends the result through onActivityResult to resultIncidentDetail.
        startActivityForResult(intent, REQUEST_OPEN_ANPIREPLY);
    }

    void resultIncidentDetail(int result, Intent data) {
        // Any result other than RESULT_OK shows nothing; an OK result must carry extras.
        if (result == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();

            // 状態通知
            AlertDialog.Builder builder = Util.newAlertBuilder(getActivity());
            // A true key.janpiErr means the answer was sent but not linked to J-anpi, so the
            // longer warning replaces the plain completion message.
            if (bundle.getBoolean("key.janpiErr")) {
                // 回答入力エラーが起きてたら警告
                builder.setMessage(
                        "回答を送信しました。\n\n" +
                                "コメント未入力のため、J-anpiへは連携できませんでした。J-anpiへ連携するには再度回答入力してください。"
                );
            } else {
                // 回答入力完了メッセージ
                builder.setMessage("回答を送信しました。");
            }

            builder.setPositiveButton("OK", null);
            builder.show();
        }
    }
}
