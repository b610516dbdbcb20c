package jp.fentaria.bcp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.util.Util;

/**
 * 回答参照/詳細
 */
public class AnswerReferenceDetailActivity extends BaseActivity {

  // ------------------------------------------------------------
  // Fields (static)

  /**
   * Intent extra keys under which newIntent carries the answer to show, so each instance keeps
   * its own; read through the getters below.
   */
  static final String EXTRA_INCIDENT_UNIQUEID = "EXTRA_INCIDENT_UNIQUEID";
  static final String EXTRA_PERSONS_USERID = "EXTRA_PERSONS_USERID";
  static final String EXTRA_INCIDENT_ISFINISHED = "EXTRA_INCIDENT_ISFINISHED";

  // ------------------------------------------------------------
  // Activity overrides

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setActionbarTitle(R.drawable.tab_reply, "回答参照", false);

  }

  // ------------------------------------------------------------
  @Override
  protected void onResume() {
    super.onResume();

    // Ads are considered only when the company setting does not hide them. When they are hidden,
    // the banner state is left untouched.
    boolean canAd = !UserDatabase.loadSelf(this, getSetting()).getCompanyModel().isAdHidden;

    if (canAd) {
      // The banner is enabled only for a finished incident and disabled otherwise. This is
      // re-evaluated on every resume.
      if (getIntent().getBooleanExtra(EXTRA_INCIDENT_ISFINISHED, false)) {
        bannarView.setBannarEnable(true);
      } else {
        bannarView.setBannarEnable(false);
      }
    }
  }

  // ------------------------------------------------------------
  // Public methods

  /**
   * 回答参照画面 呼び出し
   * @param context
   * @param incidentUniqueId
   * @param personsUserId
   * @param incidentIsFinished
   * @return 回答参照詳細画面のインテント
   */
  public static Intent newIntent(Context context, String incidentUniqueId,
      String personsUserId, boolean incidentIsFinished) {
    Intent intent = new Intent(context,
        Util.annotation(AnswerReferenceDetailActivity.class));
    intent.putExtra(EXTRA_INCIDENT_UNIQUEID, incidentUniqueId);
    intent.putExtra(EXTRA_PERSONS_USERID, personsUserId);
    intent.putExtra(EXTRA_INCIDENT_ISFINISHED, incidentIsFinished);
    return intent;
  }

  /**
   * 事案ユニークID 取得
   * @return 取得された文字列
   */
  public String getIncidentUniqueId() {
    return getIntent().getStringExtra(EXTRA_INCIDENT_UNIQUEID);
  }

  /**
   * 社員ユーザID 取得
   * @return 取得された文字列
   */
  public String getPersonsUserId() {
    return getIntent().getStringExtra(EXTRA_PERSONS_USERID);
  }

}
