/*
 * Shows the safety-confirmation mails already stored for one incident and sends a new message for
 * it. updateDatas reads the incident ID from AnpiAddMessageActivity, loads that incident's mails
 * from IncidentDatabase into the shared mails array, and updateViews hands the array to the list
 * through mailAdapter. startAddMessage builds an AddMessageModel from the signed-in user, the
 * incident ID and the message field, then posts it through the anpi API. A successful reply closes
 * the activity. The list field must be bound before updateViews runs.
 */
package jp.fentaria.bcp.ui.anpi;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.game.util.GameUtil;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.incident.AddMessageModel;
import jp.fentaria.bcp.model.incident.MailModel;
import jp.fentaria.bcp.ui.AnpiAddMessageActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.Util;

/**
 * 過去の安否メッセージと、新しい安否メッセージを表示する。
 */
public class AnpiAddMessageFragment extends BaseFragment {

    /**
     * Bound from the layout by the subclass; updateViews needs it to be non-null.
     */
    ListView list;

    /**
     * Replaced as a whole by each updateDatas call. The adapter reads rows straight from it, so
     * its length is the row count.
     */
    private MailModel[] mails;

    /**
     * Adapter over mails that refills recycled card_mail views. Rows are display-only because
     * isEnabled returns false for every position.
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
            // Positions double as IDs because rows have no other stable key.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflated only when the list offers no recycled view; otherwise the old card is
                // refilled in place.
                convertView = View.inflate(getActivity(), R.layout.card_mail, null);
            }

            updateMailView(getMail(position), (ViewGroup) convertView);
            return convertView;
        }

        @Override
        public boolean isEnabled(int i) {
            return false;
        }
    };

    public AnpiAddMessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void onAfterViews() {
        updateDatas();
    }

    public void updateDatas() {

        // Stops before touching the activity or the database when isExist is false.
        if (!isExist()) {
            return ;
        }

        // 対象の災害IDがなければ画面を閉じる
        String uniqId = ((AnpiAddMessageActivity) getActivity()).getIncidentUniqueId();
        if (GameUtil.isEmpty(uniqId)) {
            getActivity().finish();
            return;
        }

        // データベースからメール一覧を読み込む
        IncidentDatabase dbm = new IncidentDatabase(getActivity(), DBType.Read);
        // The database handle is opened read-only and disposed right after loading, before the
        // view update.
        mails = dbm.loadMails(uniqId);
        dbm.dispose();

        updateViews();
    }

    void updateViews() {
        // The first call attaches the adapter. Later calls tell the list its rows changed, which
        // picks up the replaced mails array without reattaching.
        if (list.getAdapter() == null) {
            list.setAdapter(mailAdapter);
        } else {
            mailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Static, so any card_mail view can be filled from a mail. It sets the subject, the date
     * formatted by Util.toString and the body, each looked up by ID inside target.
     */
    public static void updateMailView(MailModel mail, View target) {
        AQuery q = new AQuery(target);
        q.id(R.id.maillist_subject).text(mail.title);
        q.id(R.id.maillist_timestamp).text(Util.toString(mail.date));
        q.id(R.id.maillist_body).text(mail.message);

    }

    /**
     * Reads by position without a bounds check. Positions come from the adapter, which reports
     * mails.length rows.
     */
    MailModel getMail(int position) {
        return mails[position];
    }

    /**
     * メッセージの追加ボタンが押された時の処理。
     */
    public void onAddMessage(View self) {
        // Starts the send with no saved request, so this is a first attempt rather than a retry.
        startAddMessage(null);
    }

    public void startAddMessage(RequestSave save) {
        AddMessageModel addMessage = new AddMessageModel();

        // The sender fields come from the signed-in user record, and the message text comes from
        // the message field in this fragment's view.
        User user = UserDatabase.loadSelf(getBaseActivity(), getSetting());
        AQuery query = new AQuery(getView());

        MailModel[] mailList = mails;
        // The type is "1" when the title of the last loaded mail contains 地震 and "0" otherwise,
        // also while no mail is loaded.
        String incidentType = mailList != null && mailList.length > 0 && mailList[mailList.length - 1].title.indexOf("地震") != -1 ? "1" : "0";
        addMessage.id = user.getUniqueId();
        addMessage.company_code = user.getCompanyCode();
        addMessage.company_name = user.getCompanyName();
        // The incident ID is read again from the activity, the same source updateDatas used for
        // loading.
        addMessage.uniqueId = ((AnpiAddMessageActivity) getActivity()).getIncidentUniqueId();
        addMessage.message = ((SpannableStringBuilder) query.id(R.id.message).getText()).toString();
        addMessage.anpiType = incidentType;

        ProgressModelRequestListener<AddMessageModel> request = new ProgressModelRequestListener<AddMessageModel>(this, save) {
            @Override
            public void onSuccessResponse(AddMessageModel response) {
                // A successful post closes the screen.
                AnpiAddMessageFragment.this.getBaseActivity().finish();
            }

            @Override protected void onRetryStart(RequestSave save, ApiErrorModel error, VolleyError volleyError) {
                // On a retry the request is not sent again here; the user is shown the
                // network-failure alert instead.
                AnpiAddMessageFragment.this.getBaseActivity().showAlertDialog(R.string.common_networkfail);
            }
        };
        request.setMessage(getString(R.string.common_network_progress));
        // The listener receives the Volley request returned by anpiAddMessage, then shows the
        // progress dialog with the message set above.
        request.setRequest(getAPI().getAnpiAPI().anpiAddMessage(request, addMessage)).showDialog();
    }
}
