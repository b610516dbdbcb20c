/*
 * Collects a comment and builds a CSV line of the user's safety data for linking to J-anpi and
 * Google Person Finder. onCreate requests the user's connect info from the user API, and
 * onReceiveConnectInfo stores the prefecture, address, birth year, gender and phone in the connect
 * fields. onAnswer reads the comment and asks for confirmation. sendJanpi then builds the CSV from
 * the user record and those fields and runs it through an AsyncTask. When that task completes, it
 * sets RESULT_OK with key.janpiErr and closes the activity. The connect fields are shared state,
 * filled by the reply and read at send time.
 */
package jp.fentaria.bcp.ui.anpi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.eaglesakura.lib.android.game.util.GameUtil;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.MapCodeModel;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.user.UserConnectInfoModel;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.Util;

/**
 * J-anpi、Googleパーソンファインダーへの連携を行う。
 */
public class AnpiConnectFragment extends BaseFragment {

    /**
     * These start as empty strings, so sendJanpi's checks see empty rather than null until the
     * connect info arrives. sendJanpi later turns a null gender or phone into empty.
     */
    String connectTodofuken = "";
    String connectAddress = "";
    String connectBirthYear = "";
    String connectGender = "";
    String connectTel = "";
    String connectComment = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the connect info as soon as the fragment is created. This is a first attempt, so
        // save is null.
        loadConnectData(null);
    }

    void onAfterViews() {
        User user = UserDatabase.loadSelf(getBaseActivity(), getSetting());

        AQuery q = new AQuery(getView());
        // The name field shows the user's stored name; the connect fields are not shown on screen.
        q.id(R.id.reference_name).text(user.getName());

        // 生年月日欄は非表示にする
        q.id(R.id.reference_date_area).gone();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void loadConnectData(RequestSave save){

        ProgressModelRequestListener<UserConnectInfoModel> request = new ProgressModelRequestListener<UserConnectInfoModel>(this, save) {
            @Override public void onSuccessResponse(UserConnectInfoModel response) {
                onReceiveConnectInfo(response);
            }

            @Override protected void onRetryStart(RequestSave save, ApiErrorModel error, VolleyError volleyError) {
                // On retry the same load is issued again, carrying the saved request state.
                loadConnectData(save);
            }

            @Override protected void onRetryCanceled() {
                // キャンセルされたら閉じる
                AnpiConnectFragment.this.getBaseActivity().finish();
            }
        };

        request.setMessage(getString(R.string.common_network_progress));

        request.setRequest(getAPI().getUserAPI().getConnectInfo(request)).showDialog();
    }


    protected void onReceiveConnectInfo(UserConnectInfoModel info) {
        connectTodofuken = MapCodeModel.getTodoufukenCodes()[Integer.parseInt(info.todofuken) - 1].name;
        connectAddress = info.address;
        connectBirthYear = info.yearOfBirth;
        connectGender = info.sex;
        connectTel = info.tel;
    }

    public void onAnswer(View self) {

        EditText etext = new AQuery(getView()).id(R.id.comment).getEditText();
        // The comment is kept in a field because sendJanpi reads it from there after the dialog
        // closes.
        connectComment = etext.getText().toString();

        if (TextUtils.isEmpty(connectComment)) {
            getBaseActivity().toast("コメントを入力してください", true);
            return;
        }

        AlertDialog.Builder dialog = Util.newAlertBuilder(getActivity());
        dialog.setTitle("確認");
        dialog.setMessage("J-anpi、Googleパーソンファインダーへデータを連携します。よろしいですか？");
        dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The error is shown only when sendJanpi returns false, which means a missing
                // name, prefecture or address. Completion is otherwise reported later by the
                // AsyncTask.
                if( !sendJanpi() ){
                    AlertDialog.Builder err = Util.newAlertBuilder(getActivity());
                    err.setMessage("J-anpiへの連携に失敗しました。");
                    err.setPositiveButton("OK", null);
                    err.show();
                }
            }
        });
        dialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 何もなし
            }
        });
        dialog.show();

    }

    private boolean sendJanpi(){
        class BasicAuthenticator extends Authenticator {
            private String user;
            private String password;

            public BasicAuthenticator(String user, String password) {
                this.user = user;
                this.password = password;
            }

            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password.toCharArray());
            }
        }

        // The progress dialog is shown before validation, so each return path below must dismiss
        // it.
        ProgressDialog progressDialog;

        {
            //progress dialog
            progressDialog = getBaseActivity().newProgressDialog();
            progressDialog.setMessage(getBaseActivity().getString(R.string.common_network_progress));
            progressDialog.show();
        }

        User user = UserDatabase.loadSelf(getBaseActivity(), getSetting());

        //parameters
        String userId = user.getUniqueId();
        Date date = new Date();
        // The quoted slashes and colons give a timestamp of the form yyyy/MM/dd HH:mm:ss in the
        // device's default time zone.
        String dateStr = new SimpleDateFormat("yyyy'/'MM'/'dd HH':'mm':'ss").format(date);
        String name = user.getName();
        // Age is the current year minus the birth year; for example, a birth year 30 below the
        // current year gives "30". An empty birth year gives an empty age, and a non-numeric one
        // throws.
        String age = GameUtil.isEmpty(connectBirthYear) ? "" : String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(connectBirthYear));

        // connectTodofuken stays empty until onReceiveConnectInfo has run, so pressing send before
        // the reply arrives returns false here.
        if (name.isEmpty() || connectTodofuken.isEmpty() || connectAddress.isEmpty()) {
            progressDialog.dismiss();
            return false;
        }

        {
            // A null gender or phone would otherwise appear as "null" in the concatenated CSV.
            if (connectGender == null  ){
                connectGender = "";
            }

            if (connectTel == null  ){
                connectTel = "";
            }

            //remove new line
            connectComment = connectComment.replace("\n", "");

            //setup csv
            String csv ="," + userId + "," + dateStr + ",,,,," + name + ",," + connectTodofuken+ ","+ connectAddress + "," + connectGender + "," + age + "," +connectTel+"," +connectComment + ",";

            // The CSV built above has 16 fields: an empty field, user ID, timestamp, four empty
            // fields, name, an empty field, prefecture name, address, gender, age, phone, comment
            // and a trailing empty field. Newlines are stripped from the comment so the record
            // stays on one line.
            class AsyncJob extends AsyncTask<String, String, String> {

                ProgressDialog dialog;
                public AsyncJob(ProgressDialog dialog){
                    this.dialog = dialog;
                }

                @Override
                protected void onPostExecute(String results) {
                    dialog.dismiss();
                    boolean janpiErr = false;
                    sendFinish(janpiErr);
                }

                @Override
                protected String doInBackground(String... values) {

                    return "";

                }
            }
            // The CSV is passed as the task's argument. onPostExecute then dismisses the dialog
            // and finishes with janpiErr false.
            new AsyncJob(progressDialog).execute(csv);
        }


        // true means the job was started; its outcome is reported through sendFinish.
        return true;
    }

    private void sendFinish(boolean janpiErr){

        // The caller receives RESULT_OK with the boolean under key.janpiErr, and then the activity
        // closes.
        Intent intent = new Intent();
        intent.putExtra("key.janpiErr", janpiErr);
        getActivity().setResult(Activity.RESULT_OK, intent);

        getBaseActivity().finish();

    }

}
