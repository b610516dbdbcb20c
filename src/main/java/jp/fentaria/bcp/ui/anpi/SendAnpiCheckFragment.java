/*
 * Drives the screen that starts a safety confirmation (anpi) for one group. loadAnpiMessagelData
 * fetches the default message, the group names, the groups already confirmed and the user's
 * rights. It fills the message view and the group spinner, keeps the confirmed groups in
 * pendingGroup, saves the rights, and closes the screen when the user may not start a
 * confirmation. The two check views act as one either-or choice between training and a live run.
 * onSendAnpiCheck builds a SafetyConfirmModel from the views; sendAnpi posts it, after a warning
 * dialog when the group is in pendingGroup, and closes the activity on success.
 */
package jp.fentaria.bcp.ui.anpi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.eaglesakura.lib.android.game.util.GameUtil;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.company.CompanySummaryModel;
import jp.fentaria.bcp.model.company.DefaultMessageModel;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.error.ErrorType;
import jp.fentaria.bcp.model.push.SafetyConfirmModel;
import jp.fentaria.bcp.model.user.UserDetailModel;
import jp.fentaria.bcp.ui.SendAnpiCheckActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.Util;

public class SendAnpiCheckFragment extends BaseFragment {
    /**
     * Bound to R.id.sendanpi by the subclass and set to null when the view is destroyed;
     * onUserInputed enables it only while the message has visible text.
     */
    Button completeButton;

    /**
     * Holds response.groupNames in the order received; its selected item becomes data.group_name.
     */
    Spinner groupselector;

    //選択済みグループ
    List<String> pendingGroup = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null RequestSave starts a fresh request; retries pass their own save back in through
        // onRetryStart.
        loadAnpiMessagelData(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The listener carries the save, so a retry can call this method again with the same state;
     * the request uses the stored user's company code and unique id.
     */
    public void loadAnpiMessagelData(final RequestSave save) {
        ProgressModelRequestListener<DefaultMessageModel> listener = new ProgressModelRequestListener<DefaultMessageModel>(this, save) {

            @Override
            public void onSuccessResponse(DefaultMessageModel response) {
                AQuery aq = new AQuery(getBaseActivity());
                // The cast needs the host activity to be a SendAnpiCheckActivity.
                String messageText = ((SendAnpiCheckActivity) getActivity()).getDefaultMessage();
                //自動送信メッセージあり
                if (TextUtils.isEmpty(messageText)) {
                    aq.id(R.id.message).text(response.message);
                } else {
                    // For a response message "A" and an activity message "B", the view shows "A",
                    // a blank line, then "B".
                    messageText = response.message + "\n\n" + messageText;
                    aq.id(R.id.message).text(messageText);
                }

                //グループ選択肢の設定
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.view_custom_spinneritem);
                // The closed spinner and its drop-down list use separate item layouts.
                adapter.setDropDownViewResource(R.layout.view_custom_spinnerdropdown);
                for (String groupName : response.groupNames) {
                    adapter.add(groupName);
                }
                groupselector.setAdapter(adapter);

                //選択済みグループ
                pendingGroup = response.pendingGroupNames;

                //現在のユーザー権限状態を保存
                User self = UserDatabase.loadSelf(getActivity(), getSetting());
                // Only the two permission flags change; the company model is passed back unchanged
                // when the user is saved.
                UserDetailModel detail = self.getUserDetailModel();
                detail.isAnswerAuth = response.isAnswerAuth;
                detail.isSafetyConfirmation = response.isSafetyConfirmation;
                CompanySummaryModel company = self.getCompanyModel();
                getSetting().onUpdateUser(detail, company);

                //安否確認権限がなければ安否確認画面は無意味
                if (!response.isSafetyConfirmation) {
                    // The dialog cannot be cancelled, so OK, which finishes the activity, is the
                    // only way out.
                    AlertDialog.Builder builder = Util.newAlertBuilder(getActivity());
                    builder.setMessage("安否確認を発動する権限がありません。");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getBaseActivity().finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }

            @Override
            protected void onRetryStart(RequestSave save, ApiErrorModel apiModel, VolleyError error) {
                // A retry runs the whole load again, re-reading the user and rebuilding the
                // adapter.
                loadAnpiMessagelData(save);
            }

            @Override
            protected void onRetryCanceled() {
                // With no data loaded the screen has nothing to show, so cancelling the retry
                // closes it.
                getBaseActivity().finish();
            }
        };
        User self = UserDatabase.loadSelf(getBaseActivity(), getSetting());
        // The message is set before showDialog so the progress dialog shows it.
        listener.setMessage(getString(R.string.common_network_progress));
        listener.setRequest(getAPI().getGroupAPI().getAnpiMessage(listener, self.getCompanyCode(), self.getUniqueId())).showDialog();
    }


    //チェックボックス：YesくんれんNo本番
    public void onCheckKunren(View v) {
        // A click on a view that is already checked changes nothing, so exactly one of the pair
        // stays checked; a click on the unchecked one checks it and clears the other.
        AQuery aq = new AQuery(getView());
        CheckedTextView checkView = (CheckedTextView) v;
        if (!checkView.isChecked()) {
            checkView.setChecked(true);
            CheckedTextView otherView = (CheckedTextView) aq.id(R.id.check_honban).getView();
            otherView.setChecked(false);
        }
    }

    //チェックボックス：YesくんれんNo本番
    public void onCheckHonban(View v) {
        // Mirror of onCheckKunren with the two views swapped.
        AQuery aq = new AQuery(getView());
        CheckedTextView checkView = (CheckedTextView) v;
        if (!checkView.isChecked()) {
            checkView.setChecked(true);
            CheckedTextView otherView = (CheckedTextView) aq.id(R.id.check_kunren).getView();
            otherView.setChecked(false);
        }

    }


    //完了ボタンをクリックで決定
    public void onSendAnpiCheck(View v) {
        // A null save means a new send with no earlier request state.
        startSendAnpiCheck(null);
    }

    /**
     * Reads all values from the current views, so it must run while the fragment's view exists.
     */
    public void startSendAnpiCheck(final RequestSave save) {
        //リクエストモデル作成
        final SafetyConfirmModel data = new SafetyConfirmModel();

        User self = UserDatabase.loadSelf(getBaseActivity(), getSetting());

        AQuery aq = new AQuery(getView());
        //クエリパラメータ
        data.id = self.getUniqueId();
        data.company_code = self.getCompanyCode();
        CheckedTextView checkView = (CheckedTextView) aq.id(R.id.check_kunren).getView();
        if (checkView.isChecked()) {
            // Only the training view is read: checked gives "1", anything else gives "0", whatever
            // the live view shows.
            data.training = "1";//訓練　
        } else {
            data.training = "0";//本番
        }
        // Sends the message text as it stands, including any edits the user made to the loaded
        // text.
        data.message = ((SpannableStringBuilder) aq.id(R.id.message).getText()).toString();
        // getSelectedItem returns null while the spinner has no items: there is no group to send to.
        if (groupselector.getSelectedItem() == null) {
            // Nothing is sent; the user only sees the group-not-found text.
            getBaseActivity().showAlertDialog(ErrorType.GROUP_NOT_FOUND.messageText());
            return;
        }
        // The spinner item is the group name string, so toString gives it unchanged.
        data.group_name = groupselector.getSelectedItem().toString();

        //既に安否確認されたことがあるグループを選択したら、警告
        if (pendingGroup.contains(groupselector.getSelectedItem().toString())) {
            //警告表示
            AlertDialog.Builder builder = Util.newAlertBuilder(getActivity());
            // OK sends anyway; the null listener on cancel just closes the dialog and sends
            // nothing.
            builder.setMessage(R.string.group_notfound);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // data is built before the dialog opens, so the values sent are the ones read
                    // when the button was pressed.
                    sendAnpi(data);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            //安否確認
            sendAnpi(data);
        }

        //※結果を受け取って、FinishActivityとする！
    }

    /**
     * Newlines are removed and the text trimmed before the check; for "\n  \n" this leaves "", so
     * the button stays disabled, while " a\n" becomes "a" and enables it.
     */
    void onUserInputed() {
        // Finds the message view through the activity, unlike the other methods, which search the
        // fragment's view.
        AQuery aq = new AQuery(getActivity());
        String text = aq.id(R.id.message).getText().toString();
        boolean isValid = false;
        if (GameUtil.isEmpty(text) == false) {
            text = text.replaceAll("\n", "");
            text = text.trim();
            if (GameUtil.isEmpty(text) == false) {
                isValid = true;
            }
        }
        completeButton.setEnabled(isValid);
    }


    /**
     * Called after every change to the message text, including text set when the data loads.
     */
    void editedMessage() {
        onUserInputed();
    }


    //安否確認を発動
    void sendAnpi(final SafetyConfirmModel data) {
        // No RequestSave is passed, so a failed send is not resumed from saved state.
        ProgressModelRequestListener<SafetyConfirmModel> listener = new ProgressModelRequestListener<SafetyConfirmModel>(this, null) {
            @Override
            public void onSuccessResponse(SafetyConfirmModel response) {
                // On success the activity closes, ending the flow.
                getBaseActivity().finish();
            }

            @Override
            protected void onRetryStart(RequestSave save, ApiErrorModel apiModel, VolleyError error) {
                // A failure never resends: GROUP_NOT_FOUND shows its own message, and any other
                // error shows the network-failure alert.
                if (apiModel.errorType == ErrorType.GROUP_NOT_FOUND) {
                    getBaseActivity().showAlertDialog(ErrorType.GROUP_NOT_FOUND.messageText());
                } else {
                    getBaseActivity().showAlertDialog(R.string.common_networkfail);
                }
            }
        };
        listener.setMessage(getString(R.string.common_network_progress));
        listener.setRequest(getAPI().getAnpiAPI().sendAnpiCheck(listener, data)).showDialog();
    }

}
