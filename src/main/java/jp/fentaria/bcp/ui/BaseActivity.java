/*
 * Base for the app's screens. On create it adds the API fragment. On resume it finishes the screen
 * when the user is not logged in, except on the login, user-info-change and code-pick screens, and
 * forwards resume and pause to the optional banner. A subclass binds the views and then calls
 * onAfterViews, which loads settings and checks for Google Play services. The dialog and toast
 * helpers build their UI directly, and pushProgress/popProgress share one progress dialog through
 * a count. The active and destroyed flags let asynchronous work check whether the screen can still
 * be updated.
 */
package jp.fentaria.bcp.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.ui.ad.BannarView;
import jp.fentaria.bcp.ui.frag.ApiFragment;
import jp.fentaria.bcp.util.Setting;
import jp.fentaria.bcp.util.Util;

import junit.framework.Assert;

/**
 * アプリの画面/アクティビティの基本クラス
 */
public abstract class BaseActivity extends Activity
{
    /**
     * Set by a subclass's view binding and left null for screens without an ad view, so every use
     * here checks for null.
     */
    protected BannarView bannarView = null;

    /**
     * Static, so one Setting is shared by all activities in the process; getSetting creates it
     * lazily with the first activity that asks.
     */
    private static Setting setting = null;
    private ProgressDialog  progressDialog = null;

    private boolean destroyed = false;
    private boolean active = false;

    /**
     * Number of outstanding pushProgress calls; the dialog exists only while this is above zero.
     */
    private int progressNum = 0;

    boolean enableAnalytics = false;

    // ------------------------------------------------------------
    // Activity overrides

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // API呼び出し用のフラグメントが無ければ追加する
        if (getAPI() == null)
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(new ApiFragment(), ApiFragment.TAG);
            transaction.commit();
        }

        // 画面の常時点灯を解除しておく
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected boolean isAnalyticsExist(){
        // True unless isForcingFinish says the screen is about to be closed for lack of login.
        return (isForcingFinish() == false);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }


    @Override
    protected void onStop()
    {
        super.onStop();

    }

    /**
     * True when the user is not logged in and this screen is not one of the three allowed before
     * login; onResume then finishes it. For example, a logged-out user resuming LoginActivity gets
     * false, while any other screen gets true.
     */
    private boolean isForcingFinish()
    {
        // ログイン入力画面かユーザ情報変更画面はスルーで
        return (this instanceof LoginActivity == false)
                && (this instanceof UserInfomationChangeActivity == false)
                && (this instanceof CodePickActivity == false)
                && (getSetting().isLogin() == false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Set before the login check, so a screen finished here still reports active until
        // onPause.
        active = true;

        if( isForcingFinish())
        {
            // Returning early skips the banner resume for a screen that is closing.
            finish();
            return;
        }

        if( bannarView != null ) {
            bannarView.onActivityResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Cleared on every pause, so isActiveActivity is true only between onResume and onPause.
        active = false;

        if( bannarView != null ) {
            bannarView.onActivityPause();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dismissed here so a dialog left up by unbalanced pushProgress calls does not outlive the
        // window.
        if( progressDialog != null )
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Set before the parent call, so isExist already reports false during teardown.
        destroyed = true;

        super.onDestroy();
    }

    // ------------------------------------------------------------
    // onTouchEvent

    /**
     * システムキーボードを外すために、仕掛ける
     *
     * @param ev タッチイベント
     * @return 常にfalse
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // キーボード隠す
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // If R.id.main is present but is not a LinearLayout, this cast throws; if it is absent,
        // nothing happens.
        View v = ((LinearLayout)findViewById(R.id.main));
        if (v != null)
        {
            // Hides the keyboard and moves focus to the main layout so the edited field loses
            // focus; the event is still left unconsumed.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            v.requestFocus();
        }
        return false;
    }

    // ------------------------------------------------------------
    // Public methods

    /**
     * アクションバーのカスタムビュー指定
     * @param iconResId
     * @param layoutResId
     */
    protected void setActionbarCustomView(int iconResId, int layoutResId){
        ActionBar actionBar = getActionBar();

        // Replaces all display options, so the title is hidden and only home and the custom view
        // show.
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        // Keeps the custom view away from the right edge by the outer group margin.
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_group_outer);

        //カスタムビュー
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(layoutResId, null);
        // Zero means the current icon is kept.
        if( iconResId != 0 ) {
            actionBar.setIcon(iconResId);
        }
        actionBar.setCustomView(view, lp);
    }


    /**
     * アクションバーのタイトル設定
     * @param iconResId
     * @param title
     * @param setDisplayShowHomeEnabled
     */
    protected void setActionbarTitle(int iconResId, String title, boolean setDisplayShowHomeEnabled){
        ActionBar actionBar = getActionBar();
        // This clears every other display flag, including home; the next line turns home back on
        // only when asked.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowHomeEnabled(setDisplayShowHomeEnabled);
        if( iconResId != 0 ) {
            actionBar.setIcon(iconResId);
        }

        actionBar.setTitle(title);
    }

    public BannarView getBannarView(){
        return bannarView;
    }

    public ApiFragment getAPI()
    {
        // Returns null until the transaction added in onCreate has been executed.
        return (ApiFragment)getFragmentManager().findFragmentByTag(ApiFragment.TAG);
    }

    public synchronized Setting getSetting()
    {
        // Built once with this activity as context; later calls from any activity return the same
        // object.
        if (setting == null)
        {
            setting = new Setting(this);
        }
        return setting;
    }

    /** ビュー生成後の共通処理 */
    public void onAfterViews()
    {
        // Called only for its side effect of creating the shared Setting if needed.
        getSetting();

        // サービスがある事を確認（あった方がよい）
        if (existAppServices() == false)
        {
            // Without Play services the screen offers only a shutdown button, which finishes this
            // activity.
            showShutdownDialog(R.string.error_playservice_notfound);
        }
    }

    protected boolean existAppServices()
    {
        int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS, such as a missing or outdated service, counts as absent.
        return (res == ConnectionResult.SUCCESS);
    }

    public void showShutdownDialog(final int messageId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.shutdown, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closes only this activity.
                finish();
            }
        });
        builder.show();
    }

    public void showAlertDialog(int messageId)
    {
        // In the UI-thread subclasses this dispatches to their String override, which posts again.
        showAlertDialog(getString(messageId));
    }

    public void showAlertDialog(String message)
    {
        AlertDialog.Builder builder = Util.newAlertBuilder(this);
        builder.setMessage(message);
        // A null listener means OK just closes the dialog.
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    // ------------------------------------------------------------
    // GPS

    public boolean isDeviceGpsSensorEnable()
    {
        return Util.isDeviceGpsSensorEnable(this);
    }

    public void showGpsAlertDialog(DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = Util.newAlertBuilder(this);
        builder.setMessage("GPSが無効になっています。\n設定有効にしてください。");
        builder.setPositiveButton("設定", listener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * The positive button runs the caller's listener; cancel finishes this activity.
     */
    public void showPositiveOrShutdownAlertDialog(int messageId, int positiveButtonTextId, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = Util.newAlertBuilder(this);
        builder.setMessage(messageId);
        builder.setPositiveButton(positiveButtonTextId, positiveListener);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    // ------------------------------------------------------------
    // DialogFactory

    public ProgressDialog newProgressDialog()
    {
        // Themed with the app's progress style, and touches outside do not dismiss it;
        // pushProgress also makes it non-cancelable, which blocks the back key.
        ProgressDialog dialog = new ProgressDialog(this, R.style.App_Dialog_Progress);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // ------------------------------------------------------------

    /**
     * カスタムタブ設定
     *
     * @param tab カスタムにするタブ
     * @return カスタムビューを設定したタブ
     */
    protected ActionBar.Tab setupCustomTab(ActionBar.Tab tab)
    {
        // Copies the tab's icon and text into the tab_icon and tab_text views of the custom
        // layout, then returns the same tab for chaining.
        View view = View.inflate(this, R.layout.tab_custom, null);

        AQuery aq = new AQuery(view);
        aq.id(R.id.tab_icon).image(tab.getIcon());
        aq.id(R.id.tab_text).text(tab.getText());

        tab.setCustomView(view);
        return tab;
    }
    // ------------------------------------------------------------
    // Activity status

    /**
     * アクティブフラグ (非同期処理との絡み)
     * @return true:アクティブあり / false:アクティブなし
     */
    public boolean isActiveActivity()
    {
        return active;
    }

    /**
     * 生存フラグ (非同期処理との絡み)
     * @return 存在する = true / 存在しない = false (finish()かdestroy()されたコンテキスト)
     */
    public boolean isExist()
    {
        // A finishing activity counts as gone even before onDestroy sets destroyed.
        if( isFinishing() )
        {
            return false;
        }

        return (destroyed == false);
    }

    // ------------------------------------------------------------

    public void pushProgress()
    {
        // Only the first of nested calls creates and shows the dialog; later ones just count. For
        // example, push, push, pop leaves the count at 1 and the dialog up, and the next pop
        // dismisses it.
        if (progressNum == 0)
        {
            progressDialog = newProgressDialog();
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.common_progressbackground));
            progressDialog.show();
        }

        progressNum++;
    }

    public void pushProgressMessage(String message)
    {
        // When a dialog is already up, its text is not changed, so message applies only to the
        // first push.
        if (progressNum == 0)
        {
            progressDialog = newProgressDialog();
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }

        progressNum++;
    }

    public void popProgress()
    {
        // The decrement runs inside the assertion call, which JUnit always evaluates; more pops
        // than pushes throw AssertionFailedError.
        Assert.assertTrue(--progressNum >= 0);

        // The null check covers a dialog already cleared by onDestroy.
        if ((progressNum == 0) && (progressDialog != null))
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // ------------------------------------------------------------
    // Toast

    public void toast(String text, boolean isShort)
    {
        // isShort picks LENGTH_SHORT, otherwise LENGTH_LONG.
        Toast.makeText(this, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    // ------------------------------------------------------------
    // Accessor

    public BaseActivity getSelf()
    {
        // Lets anonymous listeners reach the activity without the qualified BaseActivity.this
        // form.
        return this;
    }

    // ------------------------------------------------------------
}
