/*
 * Runs the safety-status reply form for one incident and sends the answers to the server. Four
 * groups of radio-style buttons each set a string code field, and the GPS switch starts or stops
 * GetLocationService. onAfterViews restores earlier answers from the mission cache by calling the
 * same handlers a tap would. onAnswer checks the GPS state and may show a dialog, reply builds an
 * AnpireplyModel, and setListener sends it; on success the incident is recorded and sendFinish
 * closes the activity. sendJanpi and AsyncJob build a comma-separated record from a profile
 * response and POST it in Shift_JIS, then finish the same way.
 */
package jp.fentaria.bcp.ui.anpi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.core.content.PermissionChecker;

import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.game.util.LogUtil;

import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.incident.MissionHelper;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.LocationModel;
import jp.fentaria.bcp.model.MapCodeModel;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.incident.AnpireplyModel;
import jp.fentaria.bcp.model.incident.JanpiConnectModel;
import jp.fentaria.bcp.model.incident.MailModel;
import jp.fentaria.bcp.model.incident.MissionUserInfomationModel;
import jp.fentaria.bcp.service.GetLocationService;
import jp.fentaria.bcp.ui.AnpiReplyActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.Util;

/**
 * 状況入力フラグメント
 */
public class AnpiReplyFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Answer codes, sent as they are in the reply model. Each group starts at "0", so a group the
     * user never touches is sent as its first option. The handlers below map selfState to 0–1,
     * familyState to 0–2, gotoOffice to 0–1 and homeState to 0–4.
     */
    String selfState = "0";
    String familyState = "0";
    String gotoOffice = "0";
    String homeState = "0";
    /**
     * The GPS switch. onAfterViews and onResume call methods on it, so it must refer to the switch
     * before either runs.
     */
    Switch sw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up the signed-in user's row among the cached mission persons and replays the saved
     * answers through the button handlers, so buttons, colours and fields all match. If there is
     * no matching row, the defaults of "0" stay in place.
     */
    void onAfterViews() {
        MissionHelper helper = new MissionHelper(getBaseActivity(), getSetting(), ((AnpiReplyActivity) getActivity()).getIncidentUniqueId());
        List<MissionUserInfomationModel> list = helper.getMissionCache().persons;
        User user = UserDatabase.loadSelf(getBaseActivity(), getSetting());

        // Linear scan that stops at the first row whose userId equals the user's unique id. Other
        // rows with the same id are ignored.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).userId != null && list.get(i).userId.equals(user.getUniqueId())) {
                // A row is restored only when it has a selfState. A code outside the listed values
                // leaves that group's buttons and field as they were. For example, familyState "2"
                // calls onKazokuMikakunin, which lights that button and sets familyState to "2".
                if (list.get(i).selfState != null) {
                    //自身の状態
                    if(list.get(i).selfState.equals("0")) onJishinMukizu(getView());
                    else if(list.get(i).selfState.equals("1")) onJishinFusyou(getView());

                    //家族の状態
                    if(list.get(i).familyState.equals("0")) onKazokuMukizu(getView());
                    else if(list.get(i).familyState.equals("1")) onKazokuFusyou(getView());
                    else if(list.get(i).familyState.equals("2")) onKazokuMikakunin(getView());
                    
                    //登所の可否
                    if(list.get(i).gotoOffice.equals("0")) onKanou(getView());
                    else if(list.get(i).gotoOffice.equals("1")) onFukanou(getView());
                    
                    //自宅の状態
                    if(list.get(i).homeState.equals("0")) onKaokuNashi(getView());
                    else if(list.get(i).homeState.equals("1")) onKaokuKeibi(getView());
                    else if(list.get(i).homeState.equals("2")) onKaokuSonkai(getView());
                    else if(list.get(i).homeState.equals("3")) onKaokuZenkai(getView());
                    else if(list.get(i).homeState.equals("4")) onKaokuMikakunin(getView());

                    //コメント
                    AQuery aq = new AQuery(getView());
                    // Restores the free-text comment saved with the earlier answer.
                    aq.id(R.id.comment).text(list.get(i).message);

                    // The switch shows whether a location was stored with the earlier answer. No
                    // listener is attached yet, so this does not start the service or run the
                    // permission check. onResume starts the service afterwards if the switch ended
                    // up checked.
                    if (list.get(i).loc == null) {
                        sw.setChecked(false);
                    } else {
                        sw.setChecked(true);
                    }
                }
                break;
            }
        }

        // Attached only after the restore, so the restore's setChecked calls do not reach
        // onCheckedChanged. From here on, user toggles drive the location service.
        sw.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes location updates on return to the screen when the switch is on. This pairs with
        // the unconditional stop in onPause.
        if (sw.isChecked()) {      //GPS機能のチェックがオンだったら
            GetLocationService.startService(getBaseActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the service on every pause, so location updates never continue while the form is
        // off screen. onDestroy stops it again.
        GetLocationService.stopService(getBaseActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GetLocationService.stopService(getBaseActivity());
    }

    /**
     * 【自身の状況】無事・異常ないを選択
     *
     * @param view
     */
    public void onJishinMukizu(View view) {
        // Handlers in each group use the same pattern: the clickable flag marks the selection. The
        // chosen button becomes unclickable and shows the "on" drawable in white, and its siblings
        // become clickable and show "off" in black. The isClickable guard makes a repeat call for
        // the already chosen option do nothing. The view is taken from getView() rather than the
        // parameter, so onAfterViews can call these directly.
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.jishin_mukizu).getButton().isClickable()) {
            aq.id(R.id.jishin_mukizu).getButton().setClickable(false);
            aq.id(R.id.jishin_mukizu).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.jishin_mukizu).textColor(Color.WHITE);

            aq.id(R.id.jishin_fusyou).getButton().setClickable(true);
            aq.id(R.id.jishin_fusyou).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.jishin_fusyou).textColor(Color.BLACK);

            selfState = "0";
        }
    }

    /**
     * 【自身の状況】異常あり・不調を選択
     *
     * @param view
     */
    public void onJishinFusyou(View view) {
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.jishin_fusyou).getButton().isClickable()) {
            aq.id(R.id.jishin_fusyou).getButton().setClickable(false);
            aq.id(R.id.jishin_fusyou).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.jishin_fusyou).textColor(Color.WHITE);

            aq.id(R.id.jishin_mukizu).getButton().setClickable(true);
            aq.id(R.id.jishin_mukizu).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.jishin_mukizu).textColor(Color.BLACK);

            selfState = "1";
        }
    }

    /**
     * 【家族の状況】無事・異常ないを選択
     *
     * @param view
     */
    public void onKazokuMukizu(View view) {
        // Three-way group. Each handler resets the other two buttons, so adding an option means
        // changing every handler in the group.
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.kazoku_mukizu).getButton().isClickable()) {
            aq.id(R.id.kazoku_mukizu).getButton().setClickable(false);
            aq.id(R.id.kazoku_mukizu).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.kazoku_mukizu).textColor(Color.WHITE);

            aq.id(R.id.kazoku_fusyou).getButton().setClickable(true);
            aq.id(R.id.kazoku_fusyou).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.kazoku_fusyou).textColor(Color.BLACK);

            aq.id(R.id.kazoku_mikakunin).getButton().setClickable(true);
            aq.id(R.id.kazoku_mikakunin).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.kazoku_mikakunin).textColor(Color.BLACK);

            familyState = "0";
        }
    }

    /**
     * 【家族の状況】異常あり・不調を選択
     *
     * @param view
     */
    public void onKazokuFusyou(View view) {
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.kazoku_fusyou).getButton().isClickable()) {
            aq.id(R.id.kazoku_fusyou).getButton().setClickable(false);
            aq.id(R.id.kazoku_fusyou).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.kazoku_fusyou).textColor(Color.WHITE);

            aq.id(R.id.kazoku_mukizu).getButton().setClickable(true);
            aq.id(R.id.kazoku_mukizu).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.kazoku_mukizu).textColor(Color.BLACK);

            aq.id(R.id.kazoku_mikakunin).getButton().setClickable(true);
            aq.id(R.id.kazoku_mikakunin).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.kazoku_mikakunin).textColor(Color.BLACK);

            familyState = "1";
        }
    }

    /**
     * 【家族の状況】未確認を選択
     *
     * @param view
     */
    public void onKazokuMikakunin(View view) {
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.kazoku_mikakunin).getButton().isClickable()) {
            aq.id(R.id.kazoku_mikakunin).getButton().setClickable(false);
            aq.id(R.id.kazoku_mikakunin).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.kazoku_mikakunin).textColor(Color.WHITE);

            aq.id(R.id.kazoku_mukizu).getButton().setClickable(true);
            aq.id(R.id.kazoku_mukizu).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.kazoku_mukizu).textColor(Color.BLACK);

            aq.id(R.id.kazoku_fusyou).getButton().setClickable(true);
            aq.id(R.id.kazoku_fusyou).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.kazoku_fusyou).textColor(Color.BLACK);

            familyState = "2";
        }
    }

    /**
     * 【登所の可否】可能を選択
     *
     * @param view
     */
    public void onKanou(View view) {
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.kanou).getButton().isClickable()) {
            aq.id(R.id.kanou).getButton().setClickable(false);
            aq.id(R.id.kanou).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.kanou).textColor(Color.WHITE);

            aq.id(R.id.fuka).getButton().setClickable(true);
            aq.id(R.id.fuka).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.fuka).textColor(Color.BLACK);

            gotoOffice = "0";
        }
    }

    /**
     * 【登所の可否】不可を選択
     *
     * @param view
     */
    public void onFukanou(View view) {
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.fuka).getButton().isClickable()) {
            aq.id(R.id.fuka).getButton().setClickable(false);
            aq.id(R.id.fuka).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.fuka).textColor(Color.WHITE);

            aq.id(R.id.kanou).getButton().setClickable(true);
            aq.id(R.id.kanou).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.kanou).textColor(Color.BLACK);

            gotoOffice = "1";
        }
    }

    /**
     * 【家屋の状況】被害無しを選択
     *
     * @param view
     */
    public void onKaokuNashi(View view) {
        // Five-way group for the home. Each of the five handlers resets the other four buttons and
        // writes its own code, from "0" here to "4" for onKaokuMikakunin.
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.nashi).getButton().isClickable()) {
            aq.id(R.id.nashi).getButton().setClickable(false);
            aq.id(R.id.nashi).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.nashi).textColor(Color.WHITE);

            aq.id(R.id.keibi).getButton().setClickable(true);
            aq.id(R.id.keibi).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.keibi).textColor(Color.BLACK);

            aq.id(R.id.sonkai).getButton().setClickable(true);
            aq.id(R.id.sonkai).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.sonkai).textColor(Color.BLACK);

            aq.id(R.id.zenkai).getButton().setClickable(true);
            aq.id(R.id.zenkai).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.zenkai).textColor(Color.BLACK);

            aq.id(R.id.home_mikakunin).getButton().setClickable(true);
            aq.id(R.id.home_mikakunin).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.home_mikakunin).textColor(Color.BLACK);

            homeState = "0";
        }
    }

    /**
     * 【家屋の状況】軽微を選択
     *
     * @param view
     */
    public void onKaokuKeibi(View view) {
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.keibi).getButton().isClickable()) {
            aq.id(R.id.keibi).getButton().setClickable(false);
            aq.id(R.id.keibi).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.keibi).textColor(Color.WHITE);

            aq.id(R.id.nashi).getButton().setClickable(true);
            aq.id(R.id.nashi).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.nashi).textColor(Color.BLACK);

            aq.id(R.id.sonkai).getButton().setClickable(true);
            aq.id(R.id.sonkai).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.sonkai).textColor(Color.BLACK);

            aq.id(R.id.zenkai).getButton().setClickable(true);
            aq.id(R.id.zenkai).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.zenkai).textColor(Color.BLACK);

            aq.id(R.id.home_mikakunin).getButton().setClickable(true);
            aq.id(R.id.home_mikakunin).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.home_mikakunin).textColor(Color.BLACK);

            homeState = "1";
        }
    }

    /**
     * 【家屋の状況】損壊を選択
     *
     * @param view
     */
    public void onKaokuSonkai(View view) {
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.sonkai).getButton().isClickable()) {
            aq.id(R.id.sonkai).getButton().setClickable(false);
            aq.id(R.id.sonkai).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.sonkai).textColor(Color.WHITE);

            aq.id(R.id.nashi).getButton().setClickable(true);
            aq.id(R.id.nashi).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.nashi).textColor(Color.BLACK);

            aq.id(R.id.keibi).getButton().setClickable(true);
            aq.id(R.id.keibi).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.keibi).textColor(Color.BLACK);

            aq.id(R.id.zenkai).getButton().setClickable(true);
            aq.id(R.id.zenkai).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.zenkai).textColor(Color.BLACK);

            aq.id(R.id.home_mikakunin).getButton().setClickable(true);
            aq.id(R.id.home_mikakunin).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.home_mikakunin).textColor(Color.BLACK);

            homeState = "2";
        }
    }

    /**
     * 【家屋の状況】全壊を選択
     *
     * @param view
     */
    public void onKaokuZenkai(View view) {
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.zenkai).getButton().isClickable()) {
            aq.id(R.id.zenkai).getButton().setClickable(false);
            aq.id(R.id.zenkai).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.zenkai).textColor(Color.WHITE);

            aq.id(R.id.nashi).getButton().setClickable(true);
            aq.id(R.id.nashi).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.nashi).textColor(Color.BLACK);

            aq.id(R.id.keibi).getButton().setClickable(true);
            aq.id(R.id.keibi).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.keibi).textColor(Color.BLACK);

            aq.id(R.id.sonkai).getButton().setClickable(true);
            aq.id(R.id.sonkai).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.sonkai).textColor(Color.BLACK);

            aq.id(R.id.home_mikakunin).getButton().setClickable(true);
            aq.id(R.id.home_mikakunin).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.home_mikakunin).textColor(Color.BLACK);

            homeState = "3";
        }
    }

    /**
     * 【家屋の状況】未確認を選択
     *
     * @param view
     */
    public void onKaokuMikakunin(View view) {
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.home_mikakunin).getButton().isClickable()) {
            aq.id(R.id.home_mikakunin).getButton().setClickable(false);
            aq.id(R.id.home_mikakunin).background(R.drawable.button_custom_radio_on);
            aq.id(R.id.home_mikakunin).textColor(Color.WHITE);

            aq.id(R.id.nashi).getButton().setClickable(true);
            aq.id(R.id.nashi).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.nashi).textColor(Color.BLACK);

            aq.id(R.id.keibi).getButton().setClickable(true);
            aq.id(R.id.keibi).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.keibi).textColor(Color.BLACK);

            aq.id(R.id.sonkai).getButton().setClickable(true);
            aq.id(R.id.sonkai).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.sonkai).textColor(Color.BLACK);

            aq.id(R.id.zenkai).getButton().setClickable(true);
            aq.id(R.id.zenkai).background(R.drawable.button_custom_radio_off);
            aq.id(R.id.zenkai).textColor(Color.BLACK);

            homeState = "4";
        }
    }

    /**
     * GPS-ONOFFチェックボタン
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Runtime location permission exists from API 23. Without it the switch is turned back
        // off. That setChecked(false) re-enters this method once with isChecked false and stops
        // there, because the state no longer changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
                getBaseActivity().toast(getString(R.string.permission_location), true);
                compoundButton.setChecked(false);
            } else {
                // With the permission granted, the switch state drives the service directly.
                if (isChecked) {
                    GetLocationService.startService(getBaseActivity());
                } else {
                    GetLocationService.stopService(getBaseActivity());
                }
            }
        } else {
            // Below API 23, location permission is granted at install time, so no runtime check is
            // made.
            if (isChecked) {
                GetLocationService.startService(getBaseActivity());
            } else {
                GetLocationService.stopService(getBaseActivity());
            }
        }
    }

    /**
     * ・anpiデータベースに入力したデータを登録
     *
     * @param view
     */
    public void onAnswer(View view) {
        // Handler for the answer button, with three outcomes. If the switch is on but the device's
        // GPS is off, only an alert is shown and nothing is sent. If the switch is on and GPS is
        // on, the answer is sent at once. If the switch is off, a warning is shown and the answer
        // is sent after OK. reply always gets null, so a new request is made each time.
        AQuery aq = new AQuery(getView());

        if (aq.id(R.id.gps_switch).isChecked()) {   //GPSがONになっているとき
            if (!Util.isDeviceGpsSensorEnable(getBaseActivity())) { //端末でGPS機能がOFFの場合
                AlertDialog.Builder builder = Util.newAlertBuilder(getActivity());
                builder.setMessage("GPS機能が許可されていません。");
                builder.setPositiveButton("OK", null);
                builder.show();
            } else {  //端末でGPS機能がONの場合
                reply(null);
            }

        } else {         //GPSがOFFになっているとき
            AlertDialog.Builder builder = Util.newAlertBuilder(getActivity());
            builder.setMessage("GPS情報の送信が無効になっています。\nあなたの現在位置が共有されません。");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    reply(null);
                }
            });
            builder.show();
        }
    }

    /**
     * Builds the reply from the four codes, the comment, the user and the incident. It then sends
     * the reply through setListener, either at once or after the no-location dialog is confirmed.
     */
    private void reply(RequestSave save) {
        AnpireplyModel model = new AnpireplyModel();
        User user = UserDatabase.loadSelf(getBaseActivity(), getSetting());
        AQuery aq = new AQuery(getView());

        //アンケートの種類を取得
        IncidentDatabase db = new IncidentDatabase(getActivity(), DBType.Read);
        // Mails for the current incident; the last element is taken as the latest. The database is
        // disposed straight away because only the returned array is used afterwards.
        MailModel[] mails = db.loadMails(((AnpiReplyActivity) getActivity()).getIncidentUniqueId());
        db.dispose();

        String anpiType = "0";              //アンケートの種類
        // The survey type depends only on the last mail's title. A title containing 地震
        // (earthquake) gives "1", and any other title keeps "0".
        String lastMailTitle = mails[mails.length - 1].title;
        if (lastMailTitle.indexOf("地震") != -1) {         //件名に「地震」の文字があれば地震災害関連のアンケート・それ以外の災害であれば通常のアンケート
            anpiType = "1";
        }

        model.id = user.getUniqueId();
        model.uniqueId = ((AnpiReplyActivity) getActivity()).getIncidentUniqueId();
        model.company_code = user.getCompanyCode();
        model.anpiType = anpiType;
        model.selfState = selfState;
        model.familyState = familyState;
        model.gotoOffice = gotoOffice;
        model.homeState = homeState;
        // The comment is read from the EditText at send time, not from the value restored in
        // onAfterViews.
        model.message = aq.id(R.id.comment).getEditText().getText().toString();

        // The location is read from the activity at this moment. When it is missing, inaccuracy is
        // set to true, latitude and longitude are left unset, and the user must confirm before the
        // reply is still sent. With the switch off, selfLocation is not set here.
        if (aq.id(R.id.gps_switch).isChecked()) {      //GPS機能がONの場合となるとき
            model.selfLocation = new LocationModel();
            Location loc = ((AnpiReplyActivity) getActivity()).getLocation();

            if (loc != null) {          //現在位置情報の取得に成功した場合
                model.selfLocation.inaccuracy = false;
                model.selfLocation.latitude = loc.getLatitude();
                model.selfLocation.longitude = loc.getLongitude();

                setListener(save, model);

            } else {                  //現在位置情報の取得に失敗した場合
                model.selfLocation.inaccuracy = true;

                AlertDialog.Builder builder = Util.newAlertBuilder(getActivity());
                builder.setMessage("あなたの現在位置を取得出来ませんでした。");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // save and model are captured by the listener, so the reply sent after OK
                        // is the one built before the dialog opened.
                        setListener(save, model);
                    }
                });
                builder.show();
            }

        } else {    //GPS機能がOFFの場合
            setListener(save, model);
        }
    }

    /**
     * Wraps the anpiReply API call in a progress listener whose dialog shows the network-progress
     * message. On success, the incident id is stored as the last replied incident and the activity
     * is closed with hasError false. When a retry starts, a network-failure alert is shown.
     */
    private void setListener(RequestSave save, AnpireplyModel model) {
        ProgressModelRequestListener<JanpiConnectModel> listener = new ProgressModelRequestListener<JanpiConnectModel>(this, save) {
            @Override
            public void onSuccessResponse(JanpiConnectModel response) {
                AnpiReplyFragment.this.getSetting().setLastReplyIncident(((AnpiReplyActivity) AnpiReplyFragment.this.getActivity()).getIncidentUniqueId());

                AnpiReplyFragment.this.sendFinish(false);
            }

            @Override
            protected void onRetryStart(RequestSave save, ApiErrorModel errorModel, VolleyError error) {
                AnpiReplyFragment.this.getBaseActivity().showAlertDialog(R.string.common_networkfail);
            }
        };
        listener.setMessage(getString(R.string.common_network_progress));
        // setRequest takes the request built from the same listener, so responses reach the
        // callbacks above. showDialog then shows the progress dialog.
        listener.setRequest(getAPI().getAnpiAPI().anpiReply(listener,
                model)).showDialog();
    }

    /**
     * Builds one comma-separated record from the profile fields in the response and the form
     * comment, then starts AsyncJob to POST it. If name, prefecture or address is empty, it
     * returns false without sending. The progress dialog is dismissed here on that path, and by
     * AsyncJob.onPostExecute otherwise.
     */
    private boolean sendJanpi(JanpiConnectModel response) {
        ProgressDialog dialog = getBaseActivity().newProgressDialog();
        dialog.setMessage(getBaseActivity().getString(R.string.common_network_progress));
        dialog.show();

        //CSVデータの作成
        String id = UserDatabase.loadSelf(getBaseActivity(), getSetting()).getUniqueId();
        Date date = new Date();
        // Default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd HH':'mm':'ss");
        String time = sdf.format(date);
        String name = response.name;
        String prefecture = MapCodeModel.getTodoufukenCodes()[Integer.parseInt(response.todofuken) - 1].name;
        String address = response.address;
        String gender = response.sex;
        String age = String.valueOf(response.age);
        String tel = response.tel;

        if (name.isEmpty() || prefecture.isEmpty() || address.isEmpty()) {
            dialog.dismiss();
            return false;
        }
        // Null gender or tel become empty strings, so the concatenation below does not write the
        // text "null".
        if (gender == null) gender = "";
        if (tel == null) tel = "";

        AQuery aq = new AQuery(getView());
        String comment;             //コメント
        // In training mode, the comment gets a sample-data prefix and the name's first character
        // is replaced with U+25EF. The name is known to be non-empty at this point. A phone number
        // longer than four characters loses its last four: "0312345678" becomes "031234".
        if (((AnpiReplyActivity) getActivity()).isTraining()) { //テストチェックのとき
            comment = "【テスト用のサンプルデータです】" + aq.id(R.id.comment).getEditText().getText().toString();
            StringBuilder sb = new StringBuilder(name);
            sb.setCharAt(0, '\u25ef');
            name = sb.toString();

            if (tel.length() > 4) {
                sb = new StringBuilder(tel);
                tel = sb.substring(0, tel.length() - 4);
            }

        } else {//テストチェックでないとき
            comment = aq.id(R.id.comment).getEditText().getText().toString();
        }

        // Field order: an empty first field, id, time, four empty fields, name, an empty field,
        // prefecture, address, gender, age, tel, the comment and an empty last field. Newlines are
        // removed from the comment so the record stays on one line.
        String param = "," + id + "," + time + ",,,,," + name + ",," + prefecture + ","
                + address + "," + gender + "," + age + "," + tel + "," + comment.replace("\n", "") + ",";

        new AsyncJob(dialog).execute(param);
        return true;
    }

    /**
     * Sends the record off the main thread. It always returns an empty string, and on completion
     * it closes the activity whatever the outcome of the POST.
     */
    private class AsyncJob extends AsyncTask<String, String, String> {
        ProgressDialog dialog;

        public AsyncJob(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The endpoint, its key and the basic-auth credentials all come from string resources.
            String urlStr = getString(R.string.janpi_api_url) + "?key=" + getString(R.string.janpi_api_key);
            String id = getString(R.string.janpi_basic_auth_id);
            String pass = getString(R.string.janpi_basic_auth_pw);
            String param = strings[0];
            // The body is encoded as Shift_JIS, not the platform default charset.
            String enc = "Shift_JIS";

            try {
                URL url = new URL(urlStr);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                // 認証情報を渡す
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(id, pass.toCharArray());
                    }
                });

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                // getOutputStream opens the connection. The stream is closed before
                // getResponseCode, which completes the request and waits for the status.
                OutputStream os = connection.getOutputStream();
                os.write(param.getBytes(enc));
                os.flush();
                os.close();

                LogUtil.log("Response : " + Integer.toString(connection.getResponseCode()));
                connection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so it is safe to dismiss the dialog and finish the activity
            // here.
            dialog.dismiss();
            sendFinish(false);
        }
    }

    /**
     * Returns RESULT_OK to the caller with the flag under "key.janpiErr", then finishes the
     * activity. Every caller shown passes false.
     */
    private void sendFinish(boolean hasError) {
        Intent intent = new Intent();
        intent.putExtra("key.janpiErr", hasError);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getBaseActivity().finish();
    }
}
