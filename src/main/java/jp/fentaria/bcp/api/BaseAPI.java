/*
 * Common base for the API classes: it builds endpoint URLs from a base URL in resources, keeps
 * per-instance headers describing the device and app version, and owns one request queue shared by
 * every instance. Subclasses build URLs with getApiURL and add requests to getApiRequests.
 * getHeaders re-reads the token and user id from Setting on each call. cleanUp stops the shared
 * queue for all instances, and the next constructor call creates a new one.
 */
package jp.fentaria.bcp.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.eaglesakura.lib.android.game.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.util.JSON;
import jp.fentaria.bcp.util.Setting;

/**
 * API実行の基礎クラス
 */
public class BaseAPI {

    /**
     * アクセストークンを指定するHTTPヘッダ
     */
    public static final String APIHEADER_ACCESSTOKEN = "access_token";

    /**
     * クライアントAPIバージョン
     */
    public static final String APIHEADER_APPVERSION_CODE = "appversion_code";

    public static final String APIHEADER_APPVERSION_NAME = "appversion_name";

    /**
     * プラットフォームバージョンを指定するHTTPヘッダ
     */
    public static final String APIHEADER_PLATFORMINFO = "platform";

    /**
     * ユーザID
     */
    public static final String APIHEADER_USERID = "userid";

    static final int POST = Request.Method.POST;

    static final int GET = Request.Method.GET;

    final Context context;

    protected final Setting setting;

    /**
     * APIリクエストへ一律で挿入されるヘッダ
     */
    final Map<String, String> headers = new HashMap<>();

    /**
     * 通信の管理を行う
     */
    private static RequestQueue apiRequests;

    /**
     * APIのベースとなるURL
     */
    private static String baseUrl;

    public BaseAPI(Context context, Setting setting) {
        // The stored application context is the one used to build the static queue, so the queue
        // holds no reference to the caller's activity or service.
        this.context = context.getApplicationContext();
        this.setting = setting;

        // Example: device "foo", hardware "bar" and SDK 23 give "foo/bar/API23".
        headers.put("platform", Build.DEVICE + "/" + Build.HARDWARE + "/API" + Build.VERSION.SDK_INT);

        // If the package lookup fails, the version headers are left out and construction
        // continues.
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            headers.put(BaseAPI.APIHEADER_APPVERSION_NAME, pkg.versionName);
            headers.put(BaseAPI.APIHEADER_APPVERSION_CODE, String.valueOf(pkg.versionCode));
        } catch (Exception e) {
        }

        // The queue is static, so only the first instance creates and starts it; later instances
        // reuse it until cleanUp clears it.
        if (apiRequests == null) {
            apiRequests = Volley.newRequestQueue(this.context);
            apiRequests.start();
        }
    }

    /**
     * リソース設定済み
     *
     * @return
     */
    public Context getContext() {
        return context;
    }

    public Map<String, String> getHeaders() {
        // Changes saved in Setting apply to the next call because both values are re-read here
        // each time.
        headers.put(APIHEADER_ACCESSTOKEN, setting.getApiToken());
        headers.put(APIHEADER_USERID, setting.getUserId());

        // アクセストークンはログに出さない
        Map<String, String> logged = new HashMap<>(headers);
        logged.remove(APIHEADER_ACCESSTOKEN);
        LogUtil.log("ApiHeader :: " + logged.toString());
        return headers;
    }

    /**
     * このAPIで利用しているAPIリクエストQueue
     *
     * @return
     */
    public RequestQueue getApiRequests() {
        return apiRequests;
    }

    /**
     * すべての通信で関連するすべてのAPIRequestQueueを取得する
     *
     * @return
     */
    public static RequestQueue getOriginalApiRequests() {
        return apiRequests;
    }

    /**
     * 何かあった場合の後始末
     */
    public synchronized void cleanUp() {
        // Because the queue is static, this stops requests for every API instance, not just this
        // one.
        if (apiRequests != null) {
            apiRequests.stop();
            apiRequests = null;
        }
    }

    public static byte[] model2bytes(Object obj) {
        return JSON.encodeOrNull(obj).getBytes();
    }

    public Map<String, String> newArguments() {
        return new HashMap<>();
    }

    /**
     * 対象のURLを取得する
     *
     * @param partOfURL URLのうち、サーバに依存する部分を除いたもの
     * @return
     */
    protected String getApiURL(String partOfURL) {
        return getApiURL(partOfURL, null);
    }


    /**
     * API URLを構築する
     *
     * @param partOfURL APIの一部で、サーバに依存しない部分
     * @param args      クエリパラメータ
     * @return
     */
    protected String getApiURL(String partOfURL, Map<String, String> args) {
        String result = partOfURL;

        // URL完全版が指定されていたら、一部URLを潰す
        if (!result.startsWith("http")) {
            // Read from resources once, then cached statically for all instances.
            if (baseUrl == null) {
                baseUrl = context.getString(R.string.api_baseurl);
            }

            result = (baseUrl) + result;
        }

        // Example: "1/manuals" with {company_code=A1} becomes base + "1/manuals?company_code=A1";
        // with several entries the pairs follow HashMap iteration order, joined by "&" with no
        // trailing separator.
        if (args != null && !args.isEmpty()) {
            result += "?";

            Iterator<Map.Entry<String, String>> iterator = args.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();

                result += entry.getKey() + "=" + entry.getValue();

                if (iterator.hasNext()) {
                    result += "&";
                }
            }
        }

        return result;
    }

    public void onDestroy() {

    }
}
