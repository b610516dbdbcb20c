/*
 * Extends a Volley request so that it yields a typed model and reports through a
 * ModelResponseListener. The server body is first decoded as an ApiPayloadModel envelope. Only a
 * valid SUCCESS envelope has its modelJson decoded into the requested class, and anything else
 * becomes a VolleyError. Both deliverResponse and deliverError go through the inner
 * ListenerWrapper, which turns errors into an ApiErrorModel and calls onFinished after either
 * outcome. A body set with setPostBody or setPostModel overrides form params and their content
 * type. When the app_debug flag is on, each response and error is also written to files on
 * external storage.
 */
package jp.fentaria.bcp.api.request;

import android.content.Context;
import android.os.Environment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eaglesakura.lib.android.game.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.BaseAPI;
import jp.fentaria.bcp.model.ApiPayloadModel;
import jp.fentaria.bcp.model.ApiStatus;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.model.error.ErrorType;
import jp.fentaria.bcp.util.JSON;

/**
 * Volleyでモデルを直接取得するためのRequest
 *
 * @param <T> 取得結果型
 */
public class ModelRequest<T> extends Request<T> {

    public static final int POLICY_TIMEOUT_MS = 30 * 1000;

    public static final int POLICY_RETRY = 5;

    public static final float POLICY_BACKOFF = 1.5f;

    /**
     * Maps each body kind to the MIME string that getBodyContentType returns once a body type has
     * been set.
     */
    public static enum ContentType {
        JSON {
            @Override
            public String getContentType() {
                return "application/json";
            }
        },
        Text {
            @Override
            public String getContentType() {
                return "text/plain";
            }
        },
        ;

        public abstract String getContentType();
    }

    public String[] arr;

    public String[] arrCOM;

    public String[] arrFIR;

    public String[] arrVAR;

    /**
     * レスポンス通知先
     */
    ModelResponseListener<T> listener;

    /**
     * ラッパー
     */
    ListenerWrapper wrapper;

    /**
     * Supplies the request headers and the Context used for debug export.
     */
    BaseAPI api;

    /**
     * Target type for the modelJson part of a successful payload.
     */
    Class<T> modelclass;

    public ModelRequest(BaseAPI api, Class<T> clazz, int method, String url, ModelResponseListener<T> listener) {
        // The wrapper is an inner-class instance and needs this, so it cannot be passed to super.
        // deliverError hands errors to it instead.
        super(method, url, null);
        // Volley waits 30 s, then 75 s, then 187.5 s, because each timeout grows by 1.5 times
        // itself. It allows up to 5 retries after the first try; a POST is never resent.
        setRetryPolicy(new DefaultRetryPolicy(POLICY_TIMEOUT_MS, method == Method.POST ? 0 : POLICY_RETRY, POLICY_BACKOFF));
        this.listener = listener;
        this.wrapper = new ListenerWrapper();
        this.api = api;
        this.modelclass = clazz;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Volley calls this both for network failures and for Response.error results from
        // parseNetworkResponse, so both paths reach the same ApiErrorModel conversion.
        wrapper.onErrorResponse(error);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The API object is asked for headers on every call, so changes made there apply to
        // requests not yet sent.
        return api.getHeaders();
    }

    @Override
    public int compareTo(Request<T> another) {
        // The queue orders pending requests by priority, then by submission order.
        return super.compareTo(another);
    }

    Map<String, String> params = null;

    /**
     * Creates the map on first use, and a repeated key keeps only its last value.
     */
    public void putParam(String key, String value) {
        if(params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        // When a raw body is set, form params are hidden so Volley's form encoding never mixes
        // with it.
        if (postBody != null) {
            return null;
        } else {
            return params;
        }
    }

    byte[] postBody = null;

    ContentType contentType;

    public void setPostBody(byte[] data, ContentType type) {
        // Replaces any earlier body and type; a null data array sends getBody back to the params
        // while keeping the given content type.
        this.postBody = data;
        this.contentType = type;
    }

    public void setPostModel(Object model) {
        this.postBody = BaseAPI.model2bytes(model);
        this.contentType = ContentType.JSON;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A raw body wins; otherwise Volley's base implementation form-encodes getParams(),
        // returning null when there are none.
        if (postBody != null) {
            return postBody;
        } else {
            return super.getBody();
        }
    }

    @Override
    public String getBodyContentType() {
        // Without a set type, Volley's default form-encoded content type is used, matching the
        // body built from params.
        if (contentType != null) {
            return contentType.getContentType();
        } else {
            return super.getBodyContentType();
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The raw bytes are exported before decoding, so a debug copy exists even when parsing
        // fails.
        exportResp(api.getContext(), response.data, null);
        try {
            ApiPayloadModel payload = JSON.decode(new ByteArrayInputStream(response.data), ApiPayloadModel.class);

            // Example: a valid envelope with any status other than SUCCESS is not decoded here; it
            // becomes an error that carries the whole NetworkResponse, so ListenerWrapper can read
            // the server's error model from its data.
            if (payload.valid() && payload.status == ApiStatus.SUCCESS) {
                T result = JSON.decode(payload.modelJson, modelclass);

                // A null model after a SUCCESS status counts as a failure, and the URL and raw
                // body are logged to trace it.
                if (result == null) {
                    LogUtil.log("null :: " + getUrl());
                    LogUtil.log("null :: resp[" + new String(response.data) + "]");
                    return Response.error(new VolleyError("Model is null"));
                } else {
                    return Response.success(result, getCacheEntry());
                }
            } else {
                return Response.error(new VolleyError(response));
            }
        } catch (Exception e) {
            // Malformed JSON or any other exception yields an error without a network response,
            // which ListenerWrapper turns into the MODEL_NOT_RECEIVED fallback.
            LogUtil.log(e);
            return Response.error(new VolleyError("Unknown Error"));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Success also passes through the wrapper, so onFinished follows onSuccessResponse.
        wrapper.onSuccessResponse(response);
    }

    private String getAPIName() {
        // Example: for .../1/checkuser?id=abc the text from the last slash is /checkuser?id=abc,
        // and cutting at the question mark leaves /checkuser, which names the debug folder.
        String url = getUrl();
        url = url.substring(url.lastIndexOf("/"));
        if(url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }

        return url;
    }

    protected Context getContext() {
        return api.getContext();
    }

    /**
     * HTTP通信内容をログファイルにエクスポートする
     */
    protected void exportResp(Context context, byte[] data, VolleyError error) {
        // Export runs only when the app_debug boolean resource is true; otherwise storage is not
        // touched.
        boolean debug = context.getResources().getBoolean(R.bool.app_debug);
        if(!debug) {
            return;
        }

        try {
            File rootDir = new File(Environment.getExternalStorageDirectory(), "megumi");

            File apiDir = new File(rootDir, getAPIName());
            // Files go to megumi/<API name> under external storage, and mkdirs does nothing if the
            // folder already exists.
            apiDir.mkdirs();

            // One millisecond timestamp prefixes every file of a single export, tying the meta,
            // body, success and error files together. A server-reported error produces two such
            // sets, one from parsing and one from the error handler.
            String baseName = "" + System.currentTimeMillis();
            File metaFile = new File(apiDir, String.format("%s.meta.txt", baseName));

            String meta = "";
            meta += "Headers=" + getHeaders().toString() + "\n";
            meta += "Request=" + getUrl() + "\n";

            meta += "method=";
            // Only GET and POST are named; any other method leaves the value empty with no line
            // break after it.
            switch(getMethod()) {
                case Method.GET:
                    meta += "GET\n";
                    break;
                case Method.POST:
                    meta += "POST\n";
                    break;
                default:
                    break;
            }

            if(error != null) {
                if(error.networkResponse != null) {
                    meta += "status=" + error.networkResponse.statusCode + "\n";
                }
            }


            FileOutputStream metaOutput = new FileOutputStream(metaFile);
            metaOutput.write(meta.getBytes());
            metaOutput.flush();
            metaOutput.close();

            // The request body is saved only when one was set with setPostBody or setPostModel;
            // form params are not exported.
            if(postBody != null) {
                File requestFile = new File(apiDir, String.format("%s.body.json", baseName));
                FileOutputStream output = new FileOutputStream(requestFile);
                output.write(postBody);
                output.flush();
                output.close();
            }

            if(data != null) {
                File successFile = new File(apiDir, String.format("%s.success.json", baseName));
                FileOutputStream output = new FileOutputStream(successFile);
                output.write(data);
                output.flush();
                output.close();
            }

            if(error != null && error.networkResponse != null && error.networkResponse.data != null) {
                File errorFile = new File(apiDir, String.format("%s.error.json", baseName));
                FileOutputStream output = new FileOutputStream(errorFile);
                output.write(error.networkResponse.data);
                output.flush();
                output.close();
            }

        } catch (Exception e) {
            // Any failure, including a header lookup error or missing storage access, is logged
            // and swallowed, so export never changes the request's outcome.
            LogUtil.log(e);
        }
    }

    /**
     * エラーを捕捉する
     */
    class ListenerWrapper implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The error's own response, if any, is exported before conversion.
            exportResp(api.getContext(), null, error);

            ApiErrorModel errModel = null;
            LogUtil.log("error handle :: " + getUrl());
            LogUtil.log("Volley :: " + error.getMessage());
            try {
                // When the error has no network response, reading its data throws here and is
                // caught, leaving errModel null.
                ApiPayloadModel payload = JSON.decode(new String(error.networkResponse.data), ApiPayloadModel.class);
                LogUtil.log("Error Model :: " + payload.modelJson);
                errModel = JSON.decode(payload.modelJson, ApiErrorModel.class);
            } catch (Exception e) {
                LogUtil.log(e);
            }

            if (errModel == null) {
                // Fallback used when the server sent no usable error model; its message comes from
                // the error type, and norestore is set to true.
                errModel = new ApiErrorModel();
                errModel.errorType = ErrorType.MODEL_NOT_RECEIVED;
                errModel.message = errModel.errorType.messageText();
                errModel.norestore = true;
            }

            LogUtil.log(String.format("ErrorType(%s):%s", errModel.errorType.name(), errModel.message));

            // The raw VolleyError is passed along with the model, and onFinished is always called
            // after the error callback.
            listener.onErrorResponse(errModel, error);
            listener.onFinished();
        }

        public void onSuccessResponse(T response) {
            listener.onSuccessResponse(response);
            listener.onFinished();
        }
    }
}
