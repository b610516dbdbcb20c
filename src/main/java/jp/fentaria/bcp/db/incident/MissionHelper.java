/*
 * Serves one incident's mission: it caches the MissionModel loaded from IncidentDatabase, sends
 * the user's reply to the server, and writes returned missions back. lock guards both missionCache
 * and updateNum. getMissionCache loads the mission lazily under that lock, and writeDatabase
 * replaces the cached mission and bumps the count, so callers can compare counts to spot new data.
 * requestUpdate asserts that it runs on the UI thread and writeDatabase asserts that it does not.
 * Server results reach the MissionListener, which is left to decide whether to call writeDatabase.
 */
package jp.fentaria.bcp.db.incident;

import android.content.Context;
import android.location.Location;

import com.android.volley.VolleyError;
import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.game.thread.UIHandler;
import com.eaglesakura.lib.android.game.util.GameUtil;
import com.eaglesakura.lib.android.game.util.LogUtil;

import jp.fentaria.bcp.api.IncidentAPI;
import jp.fentaria.bcp.api.ProgressModelRequestListener;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.api.request.ModelRequest;
import jp.fentaria.bcp.api.request.ModelResponseListener;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.incident.MailModel;
import jp.fentaria.bcp.model.incident.MissionModel;
import jp.fentaria.bcp.model.incident.MissionReplyModel;
import jp.fentaria.bcp.ui.BaseActivity;
import jp.fentaria.bcp.util.Setting;
import jp.fentaria.bcp.util.Util;

import junit.framework.Assert;

/**
 * Missionの共用化を図るHelperクラス。
 */
public class MissionHelper {
    final
    Context context;
    final
    Setting setting;
    final
    String incidentId;

    /**
     * Null means not loaded, and the next getMissionCache call reads the database.
     */
    MissionModel missionCache = null;

    final Object lock = new Object();

    /**
     * Counts successful writeDatabase calls; a null mission does not increase it.
     */
    int updateNum;

    public MissionHelper(Context context, Setting setting, String incidentId) {
        this.context = context;
        this.setting = setting;
        this.incidentId = incidentId;
    }


    /**
     * 現在のアップデート数を取得する。
     */
    public int getUpdateNum() {
        synchronized (lock) {
            return updateNum;
        }
    }

    /**
     * 同期して取得する。
     *
     * @param cacheRefresh trueの場合はキャッシュを破棄して読み直す
     */
    public MissionModel getMissionCache(boolean cacheRefresh) {
        // The lock is released before the reload, so a writeDatabase landing in between fills the
        // cache and the reload is skipped.
        synchronized (lock) {
            if (cacheRefresh) {
                missionCache = null;
            }
        }
        return getMissionCache();
    }

    /**
     * 同期して取得する。
     */
    public MissionModel getMissionCache() {
        synchronized (lock) {
            if (missionCache == null) {
                // Loading while holding the lock lets concurrent callers share one read, and
                // dispose runs even if loadMission throws; a null result stays null and is retried
                // on the next call.
                IncidentDatabase db = new IncidentDatabase(context, DBType.Read);
                try {
                    missionCache = db.loadMission(incidentId);
                } finally {
                    db.dispose();
                }
            }
            return missionCache;
        }
    }

    private ModelResponseListener<MissionModel> newMissionListener(final MissionListener listener, final Location location, final RequestSave save) {
        // When the context is a BaseActivity, the progress listener drives retries through
        // onRetryStart, which resends with the same save.
        if (context instanceof BaseActivity) {
            return new ProgressModelRequestListener<MissionModel>((BaseActivity) context, save) {
                @Override
                public void onSuccessResponse(MissionModel response) {
                    listener.onMissionUpdated(MissionHelper.this, response);
                }

                @Override
                protected void onRetryStart(RequestSave save, ApiErrorModel error, VolleyError volleyError) {
                    requestUpdate(listener, location, save);
                }

                @Override
                protected boolean isAutoRetry() {
                    return listener.isAutoRetry();
                }
            };
        }

        // Reusing the caller's save keeps the error count across retries; the first call starts a
        // new one.
        final RequestSave errors = save != null ? save : new RequestSave();
        return new ModelResponseListener<MissionModel>() {
            @Override
            public void onSuccessResponse(MissionModel response) {
                listener.onMissionUpdated(MissionHelper.this, response);
            }

            @Override
            public void onErrorResponse(ApiErrorModel error, VolleyError volleyError) {
                // Errors marked norestore stop here; while the listener asks for automatic retries,
                // any other error sends the reply again 1 to 10 seconds later, up to the tenth error.
                if (error.norestore || !listener.isAutoRetry() || errors.isRetryOver())
                    return;

                // The error is counted before scheduling. For example, a random value of 0.5 gives
                // a delay of 1000 + 4500 = 5500 ms.
                errors.incError();
                UIHandler.postDelayedUI(new Runnable() {
                    @Override
                    public void run() {
                        requestUpdate(listener, location, errors);
                    }
                }, 1000 + (int) (9000 * Math.random()));
            }

            @Override
            public void onFinished() {

            }
        };
    }

    private boolean isSharedMyLocation(MissionReplyModel mrm) {
        return mrm.selfLocation != null;
    }

    private void requestUpdate(final MissionListener listener, Location location, RequestSave save) {
        // Fails with an assertion error when called off the UI thread, because UIHandler retries
        // and dialogs come back here.
        Assert.assertTrue(GameUtil.isUIThread());

        /*** 送信設定を構築 ***/
        MissionReplyModel selfModel = new MissionReplyModel();

        //災害IDを格納
        selfModel.uniqueId = incidentId;

        //パケットにタイプをセット
        IncidentDatabase idb = new IncidentDatabase(context, DBType.Read);
        // The reply type depends on the newest-indexed mail, so at least one stored mail is
        // required; an empty array throws here.
        MailModel[] emails = idb.loadMails(incidentId);
        idb.dispose();

        //地震発生メール
        if (emails[emails.length - 1].title.indexOf("地震") != -1) {
            // "1" when the last mail's title contains the earthquake word, otherwise "0".
            selfModel.anpiType = "1";
        } else {
            selfModel.anpiType = "0";
        }

        /** 緯度経度をセットする場合は、GPSセンサーの有効性も合わせてセットする **/
        if (location != null) {
            // This checks the freshly built selfModel, so the location is attached only if
            // MissionReplyModel starts with a non-null selfLocation.
            if (isSharedMyLocation(selfModel))
                selfModel.selfLocation = Util.newModel(location, Util.isDeviceGpsSensorEnable(context));
        }

        // locationがnullの場合、セルフロケーションに明示的にnullを設定するようにする
        if (location == null) {
            selfModel.selfLocation = null;
        }


        LogUtil.log("service selfLocation :: " + selfModel.selfLocation);

        /*** ユーザIDを格納 ***/
        selfModel.userId = UserDatabase.loadSelf(context, setting).getUniqueId();
        //リスナを作成
        IncidentAPI api = new IncidentAPI(context, setting);

        // The same save is passed on so that retries started from this listener keep counting
        // errors.
        ModelResponseListener<MissionModel> result = newMissionListener(listener, location, save);

        //レスポンス呼び出し
        ModelRequest<MissionModel> request = api.replyMission(
                result,
                selfModel);


        // show dialog
        if (listener.isDialogShowing() && result instanceof ProgressModelRequestListener) {
            ((ProgressModelRequestListener) result).setRequest(request).showDialog();
        }

    }

    public void requestUpdate(final MissionListener listener, Location location) {
        // A public call always starts a new error count.
        requestUpdate(listener, location, null);
    }


    public void writeDatabase(MissionModel mission) {
        // Database writes must happen off the UI thread; the assertion fails otherwise.
        Assert.assertFalse(GameUtil.isUIThread());

        if (mission == null) {
            return;
        }
        IncidentDatabase db = new IncidentDatabase(context, DBType.Write);
        //DBに書き込む
        db.update(mission);
        db.dispose();

        // The cache is set only after the database write, so readers never see a mission that has
        // not been stored.
        synchronized (lock) {
            missionCache = mission;
            ++updateNum;
        }
    }

    public interface MissionListener {
        void onMissionUpdated(MissionHelper self, MissionModel mission);

        /**
         * エラーの場合、自動的にリトライする場合はtrue
         */
        boolean isAutoRetry();

        /**
         * リトライ中にダイアログを表示してよいか
         */
        boolean isDialogShowing();
    }

}
