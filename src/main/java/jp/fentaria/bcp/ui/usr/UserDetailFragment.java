/*
 * Shows the signed-in user's own details each time the fragment resumes. The user record is read
 * from the local user database, and AQuery fills in the name, ID, company name, company label and
 * logo, the safety-confirmation button and the button area. onResume calls loadSelfDetail, which
 * calls updateUserDetailUI; the underscore subclass runs the first on a background thread and
 * posts the second to the UI thread. The manual button requests the manual list for the user's
 * company code. The result either opens the manual screen or shows an alert that nothing is
 * registered, and a retry calls loadManualData again with the saved request.
 */
package jp.fentaria.bcp.ui.usr;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.android.volley.VolleyError;
import com.androidquery.AQuery;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.manual.ManualListModel;
import jp.fentaria.bcp.ui.DisasterManualActivity;
import jp.fentaria.bcp.ui.GroupDetailActivity;
import jp.fentaria.bcp.ui.anpi.AnpiButtonAction;
import jp.fentaria.bcp.ui.frag.BaseFragment;
import jp.fentaria.bcp.util.Util;

/**
 * 自分の詳細情報を表示する
 */
public class UserDetailFragment extends BaseFragment {
    public static final String TAG = UserDetailFragment.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the screen reflects the stored record each time the fragment
        // returns to the foreground.
        loadSelfDetail();
    }

    /**
     * Compared against the user record's parent and own company codes to pick the displayed
     * company name and logo.
     */
    static final String OME_COMPANY_CODE = "170400000";
    static final String KAMEYA_COMPANY_CODE = "170400026";
    static final String NAGOYA_COMPANY_CODE = "220100000";
    static final String MATSUMOTO_COMPANY_CODE = "110300000";
    static final String YAMAGUCHI_COMPANY_CODE = "359900000";

    /**
     * The subclass overrides this to run on a background thread and overrides updateUserDetailUI
     * to run on the UI thread, so calling it returns before any view is touched.
     */
    void loadSelfDetail() {
        // 自分の情報を読み込んでいく
        updateUserDetailUI();
    }

    void updateUserDetailUI() {

        // In the subclass this runs inside the UI-thread task, so the database read happens on the
        // UI thread.
        User currentUser = UserDatabase.loadSelf(getActivity(), getSetting());

        // AQuery binds to the fragment's root view, so this needs the view produced by
        // onCreateView to exist.
        AQuery query = new AQuery(getView());

        // 名前や個人ID等を設定する
        query.id(R.id.userinfo_name).text(currentUser.getName());
        query.id(R.id.userinfo_id).text(currentUser.getUniqueId());
        query.id(R.id.userinfo_companyName).text(currentUser.getCompanyName());

        // 会社情報を表示する
        if (currentUser.getParentCompanyCode().equals(OME_COMPANY_CODE)) {
            // 特定の子会社だけは自社名を表示する
            if (currentUser.getCompanyCode().equals(KAMEYA_COMPANY_CODE)) {
                // Example: a parent code equal to OME_COMPANY_CODE with an own code equal to
                // KAMEYA_COMPANY_CODE shows the user's own company name. The same parent with any
                // other own code, or any other parent, shows the parent company name.
                query.id(R.id.companyinfo_name).text(currentUser.getCompanyName());
            } else {
                query.id(R.id.companyinfo_name).text(currentUser.getParentCompanyName());
            }
        } else {
            query.id(R.id.companyinfo_name).text(currentUser.getParentCompanyName());
        }

        // The logo is chosen by parent code first. Only the MATSUMOTO_COMPANY_CODE and
        // OME_COMPANY_CODE parents split further on the own company code, and any unmatched parent
        // falls back to logo_login.
        if (currentUser.getParentCompanyCode().equals(NAGOYA_COMPANY_CODE)) {
            query.id(R.id.comapnyinfo_icon).image(R.drawable.nagoya_logo);
        } else if (currentUser.getParentCompanyCode().equals(MATSUMOTO_COMPANY_CODE)) {
            // Example: parent and own code both equal to MATSUMOTO_COMPANY_CODE give
            // matsumoto_logo, while the same parent with any other own code gives
            // matsumoto_member_logo.
            if (currentUser.getCompanyCode().equals(MATSUMOTO_COMPANY_CODE)) {
                query.id(R.id.comapnyinfo_icon).image(R.drawable.matsumoto_logo);
            } else {
                query.id(R.id.comapnyinfo_icon).image(R.drawable.matsumoto_member_logo);
            }
        } else if (currentUser.getParentCompanyCode().equals(YAMAGUCHI_COMPANY_CODE)) {
            query.id(R.id.comapnyinfo_icon).image(R.drawable.yamaguchi_logo);
        } else if (currentUser.getParentCompanyCode().equals(OME_COMPANY_CODE)) {
            // 特定の子会社の時だけ特例扱う
            if (currentUser.getCompanyCode().equals(KAMEYA_COMPANY_CODE)) {
                query.id(R.id.comapnyinfo_icon).image(R.drawable.kameya_logo);
            } else {
                query.id(R.id.comapnyinfo_icon).image(R.drawable.logo_login);
            }
        } else {
            query.id(R.id.comapnyinfo_icon).image(R.drawable.logo_login);
        }

        // 安否確認ボタンの表示を切り替える
        if(currentUser.getSafetyConfirmation()){
            // Two different ids are used: anpi_button is shown or hidden, while the click handler
            // is attached to v_anpi_button.
            query.id(R.id.anpi_button).visible();
            query.id(R.id.v_anpi_button).clicked(new AnpiButtonAction());
        }else{
            query.id(R.id.anpi_button).gone();
        }

        // 作成されたユーザーならボタン領域を消す
        if (currentUser.getCreatedUser()) {
            // No branch makes button_area visible again, so once hidden it stays hidden for the
            // life of this view.
            query.id(R.id.button_area).gone();
        }
    }

    public void onGroupList(View v) {
        startActivity(new Intent(getActivity(), Util.annotation(GroupDetailActivity.class)));
    }

    public void onManual(View v) {
        // Null means a fresh request with no saved retry state.
        loadManualData(null);

    }

    /**
     * Called both from onManual with null and from onRetryStart with the saved request; each call
     * builds a new listener and a new request.
     */
    public void loadManualData(final RequestSave retrySave) {
        ProgressModelRequestListener<ManualListModel> listener = new ProgressModelRequestListener<ManualListModel>(this, retrySave) {
            @Override
            public void onSuccessResponse(ManualListModel responseModel) {

                // A count of 0 means there is nothing to open, so an alert is shown instead of the
                // manual screen.
                if (responseModel.manualCnt != 0) {
                    Intent intent = DisasterManualActivity.newIntent(UserDetailFragment.this.getView().getContext(),
                            responseModel);
                    UserDetailFragment.this.startActivity(intent);
                } else {
                    AlertDialog.Builder builder = Util.newAlertBuilder(UserDetailFragment.this.getActivity());
                    builder.setMessage(UserDetailFragment.this.getString(R.string.manual_not_entry));
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }

            @Override
            protected void onRetryStart(RequestSave save, ApiErrorModel error, VolleyError volleyError) {
                // A retry re-enters loadManualData with the saved request, and the subclass posts
                // that call to the UI thread.
                loadManualData(save);
            }

            @Override
            protected void onRetryCanceled() {

            }
        };

        // ユーザ情報から会社コードを取得する
        User user = UserDatabase.loadSelf(getActivity(), getSetting());

        listener.setMessage(getString(R.string.common_network_progress));
        // The API call is given this listener, the returned request is attached to the listener,
        // and the progress dialog with the message set above is shown.
        listener.setRequest(getAPI().getGroupAPI().getManuals(listener, user.getCompanyCode())).showDialog();
    }

}
